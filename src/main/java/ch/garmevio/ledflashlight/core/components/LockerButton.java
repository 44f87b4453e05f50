/*
 * A round, drawn button that toggles between unlocked and locked and draws its word inside. A tap
 * reaches onTap through the inherited tap handling, which calls click.
 */
package ch.garmevio.ledflashlight.core.components;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import ch.garmevio.common.components.ButtonComponent;

/**
 * Locks the colour picker. State 1 is unlocked, any other value locked; the listener hears true
 * for locked.
 */
public class LockerButton extends ButtonComponent {

	private static final int UNLOCKED = 1;
	private static final int LOCKED = 2;

	private int mState = UNLOCKED;

	public LockerButton(Context context) {
		this(context, null);
	}

	public LockerButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getState() {
		return mState;
	}

	// Tells no listener
	public void setState(int state) {
		mState = state;
		invalidate();
	}

	public void click() {
		setState(mState == UNLOCKED ? LOCKED : UNLOCKED);
		// click changes the state first and reports afterwards, so the listener already sees the
		// new state; e.g. from 2, or any other locked value, it goes to 1 and the listener hears
		// false.
		if (mListener != null) mListener.onButtonStateChanged(mState != UNLOCKED);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		boolean locked = mState != UNLOCKED;
		mPaint.setColor(locked ? 0xFFFFB300 : mPressed ? 0xFF3C4656 : 0xFF1E232B);
		canvas.drawCircle(mVisibleRect.exactCenterX(), mVisibleRect.exactCenterY(), mVisibleRect.width() * 0.38f, mPaint);
		// Locked draws black text on amber; unlocked draws white text, or grey when disabled.
		drawWord(canvas, locked ? "Locked" : "Lock", locked ? 0xFF000000 : isEnabled() ? 0xFFFFFFFF : 0xFF808080, mVisibleRect);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return onTapTouchEvent(event);
	}

	@Override
	protected void onTap() {
		click();
	}
}
