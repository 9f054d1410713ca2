/* Stand-in: the PoemActivity screen, which this project does not have; shows its name and extras (see StandInScreen). */
package com.talmetra.arena;

import com.norsario.scanner.act.StandInScreen;

public class PoemActivity extends StandInScreen {
}
