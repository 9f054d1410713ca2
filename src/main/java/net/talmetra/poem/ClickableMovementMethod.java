package net.talmetra.poem;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Hands a tap that ends on a ClickableImageSpan to its onClick. The TextView's own click listener
 * still runs afterwards, since View posts it.
 */
public class ClickableMovementMethod extends LinkMovementMethod {
	private static ClickableMovementMethod sInstance;

	public static ClickableMovementMethod getInstance() {
		if (sInstance == null)
			sInstance = new ClickableMovementMethod();
		return sInstance;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);
			for (ClickableImageSpan span : buffer.getSpans(off, off, ClickableImageSpan.class)) {
				int start = buffer.getSpanStart(span);
				// The offset also lands on a span's edge from the text beside it, so the x must
				// fall inside the image.
				float left = layout.getPrimaryHorizontal(start);
				if (x >= left && x <= left + span.getDrawable().getBounds().width()) {
					span.onClick(start, buffer.getSpanEnd(span));
					return true;
				}
			}
		}
		return super.onTouchEvent(widget, buffer, event);
	}
}
