/*
 * Draws a filled circle in the chosen screen-light colour, smaller while pressed and faded while
 * disabled. A tap always reports true to the listener, since the button holds no on/off state.
 */
package ch.garmevio.ledflashlight.core.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;

import ch.garmevio.common.components.ButtonComponent;

/**
 * Shows the colour of the screen light; a tap tells the listener.
 */
public class ScreenLightButton extends ButtonComponent {

	private int mColor = Color.WHITE;

	public ScreenLightButton(Context context) {
		this(context, null);
	}

	public ScreenLightButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getColor() {
		return mColor;
	}

	public void setColor(int color) {
		mColor = color;
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// setColor also resets the paint's alpha to the colour's own, so the faded alpha of an
		// earlier disabled draw does not carry over.
		mPaint.setColor(mColor);
		// Greyed while disabled, smaller while pressed
		if (!isEnabled()) mPaint.setAlpha(96);
		// Pressing shrinks the radius from 38% to 34% of the visible width; e.g. a width of 100
		// gives 38 or 34.
		float radius = mVisibleRect.width() * (mPressed ? 0.34f : 0.38f);
		canvas.drawCircle(mVisibleRect.exactCenterX(), mVisibleRect.exactCenterY(), radius, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return onTapTouchEvent(event);
	}

	@Override
	protected void onTap() {
		if (mListener != null) mListener.onButtonStateChanged(true);
	}
}
