package ch.garmevio.ledflashlight.core.components;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import ch.garmevio.common.components.ButtonComponent;

/**
 * The LED switch. A tap asks the listener for the opposite of the shown state; the shown state
 * changes only through setLedOnSilent, once the LED really switched.
 */
public class LedButton extends ButtonComponent {

	private static final int COLOR_ON = 0xFFFFD600;
	private static final int COLOR_OFF = 0xFF1E232B;
	private static final int COLOR_PRESSED = 0xFF3C4656;

	private boolean mLedOn;

	public LedButton(Context context) {
		this(context, null);
	}

	public LedButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLedOnSilent(boolean on) {
		mLedOn = on;
		invalidate();
	}

	/**
	 * Drawn dimmed while the dark overlay is up.
	 */
	public void setHalfVisibleMode(boolean half) {
		setAlpha(half ? 0.5f : 1.0f);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.setColor(mLedOn ? COLOR_ON : mPressed ? COLOR_PRESSED : COLOR_OFF);
		canvas.drawCircle(mVisibleRect.exactCenterX(), mVisibleRect.exactCenterY(), mVisibleRect.width() * 0.38f, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return onTapTouchEvent(event);
	}

	@Override
	protected void onTap() {
		if (mListener != null) mListener.onButtonStateChanged(!mLedOn);
	}
}
