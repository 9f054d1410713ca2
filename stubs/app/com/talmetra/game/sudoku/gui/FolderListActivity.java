/* Stand-in: the FolderListActivity screen, which this project does not have; shows its name and extras (see StandInScreen). */
package com.talmetra.game.sudoku.gui;

import com.norsario.scanner.act.StandInScreen;

public class FolderListActivity extends StandInScreen {
}
