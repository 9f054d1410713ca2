/* Stand-in: the CommentActivity screen, which this project does not have; shows its name and extras (see StandInScreen). */
package net.talmetra.comment;

import com.norsario.scanner.act.StandInScreen;

public class CommentActivity extends StandInScreen {
}
