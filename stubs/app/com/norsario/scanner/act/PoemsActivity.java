/* Stand-in: the PoemsActivity screen, which this project does not have; shows its name and extras (see StandInScreen). */
package com.norsario.scanner.act;

public class PoemsActivity extends StandInScreen {
}
