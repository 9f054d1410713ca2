package net.talmetra.poem;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An image span that ClickableMovementMethod reports taps on, with the span's start and end in
 * the text.
 */
public abstract class ClickableImageSpan extends ImageSpan {
	public ClickableImageSpan(Drawable b) {
		super(b);
	}

	public abstract void onClick(int start, int end);
}
