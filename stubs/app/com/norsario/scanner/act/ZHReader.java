/* Stand-in: the ZHReader screen, which this project does not have; shows its name and extras (see StandInScreen). */
package com.norsario.scanner.act;

public class ZHReader extends StandInScreen {
}
