/* Stand-in: the VideoTrain screen, which this project does not have; shows its name and extras (see StandInScreen). */
package net.talmetra.video;

import com.norsario.scanner.act.StandInScreen;

public class VideoTrain extends StandInScreen {
}
