package ch.garmevio.ledflashlight.core.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import ch.garmevio.common.components.ButtonComponent;

/**
 * A small dark button that shows its content description as its word. A tap calls the click
 * listener, which ButtonComponent keeps away from View.
 */
public class BlackButton extends ButtonComponent {

	public BlackButton(Context context) {
		this(context, null);
	}

	public BlackButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect area = new Rect(0, 0, getWidth(), getHeight());
		float corner = getHeight() * 0.1f;
		mPaint.setColor(mPressed ? 0xFF3C4656 : 0xFF14171C);
		canvas.drawRoundRect(new RectF(area), corner, corner, mPaint);
		if (getContentDescription() != null)
			drawWord(canvas, getContentDescription(), isEnabled() ? 0xFFFFFFFF : 0xFF707070, area);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return onTapTouchEvent(event);
	}

	@Override
	protected void onTap() {
		if (mClickListener != null) mClickListener.onClick(this);
	}
}
