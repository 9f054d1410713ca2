/* Stand-in: the ZuoWenUI screen, which this project does not have; shows its name and extras (see StandInScreen). */
package com.norsario.scanner.act;

public class ZuoWenUI extends StandInScreen {
}
