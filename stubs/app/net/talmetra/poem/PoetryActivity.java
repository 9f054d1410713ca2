/* Stand-in: the PoetryActivity screen, which this project does not have; shows its name and extras (see StandInScreen). */
package net.talmetra.poem;

import com.norsario.scanner.act.StandInScreen;

public class PoetryActivity extends StandInScreen {
}
