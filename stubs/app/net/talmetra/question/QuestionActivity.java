/* Stand-in: the QuestionActivity screen, which this project does not have; shows its name and extras (see StandInScreen). */
package net.talmetra.question;

import com.norsario.scanner.act.StandInScreen;

public class QuestionActivity extends StandInScreen {
}
