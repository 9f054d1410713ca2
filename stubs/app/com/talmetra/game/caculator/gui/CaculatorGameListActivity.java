/* Stand-in: the CaculatorGameListActivity screen, which this project does not have; shows its name and extras (see StandInScreen). */
package com.talmetra.game.caculator.gui;

import com.norsario.scanner.act.StandInScreen;

public class CaculatorGameListActivity extends StandInScreen {
}
