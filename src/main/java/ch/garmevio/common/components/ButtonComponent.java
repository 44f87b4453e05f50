/*
 * Draws a button as the largest square centred in the view and tracks whether a finger is
 * currently pressing it. onSizeChanged computes that square into mVisibleRect, and onDraw paints
 * the shared background bitmap into it; subclasses draw their own art on top. Every touch goes
 * through trackPress, which keeps mPressed current, and onTapTouchEvent builds tap detection on
 * it. Listeners are only stored here, for subclasses to call.
 */
package ch.garmevio.common.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ch.garmevio.ledflashlight.core.R;

public class ButtonComponent extends View {

	protected Context mContext;
	protected boolean mPressed;
	protected Paint mPaint;
	protected TextPaint mTextPaint;

	/**
	 * Static, so the first instance decodes it and every later instance reuses the same bitmap.
	 */
	private static Bitmap mBigButtonBg;

	protected View.OnClickListener mClickListener;
	protected OnButtonStateChangeListener mListener;

	/**
	 * Null until the first onSizeChanged, and onDraw depends on it being set.
	 */
	protected Rect mVisibleRect;

	public ButtonComponent(Context context) {
		this(context, null);
	}

	public ButtonComponent(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		setFocusable(true);
		setFocusableInTouchMode(true);

		if (mBigButtonBg == null)
			mBigButtonBg = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.bigbuttonbg);

		mPaint = new Paint();
		mPaint.setFilterBitmap(true);
		mPaint.setAntiAlias(true);
		mTextPaint = new TextPaint();
		mTextPaint.setAntiAlias(true);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// For w=300, h=200 this gives Rect(50, 0, 250, 200), a 200-pixel square centred
		// horizontally.
		if (w > h)
			mVisibleRect = new Rect((w - h) / 2, 0, (w - h) / 2 + h, h);
		else
			mVisibleRect = new Rect(0, (h - w) / 2, w, (h - w) / 2 + w);
	}

	// Draw
	@Override
	protected synchronized void onDraw(Canvas canvas) {

		// Layer 0 - Big button background
		BitmapDrawable bbbg = new BitmapDrawable(mBigButtonBg);
		bbbg.setBounds(mVisibleRect);
		bbbg.setFilterBitmap(true);
		bbbg.setAntiAlias(true);
		bbbg.draw(canvas);

	}

	/**
	 * For the subclasses that have no art: draws the word in the middle of the area, at most 70 % of
	 * its width.
	 */
	protected void drawWord(Canvas canvas, CharSequence word, int color, Rect area) {
		mTextPaint.setColor(color);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		// Starts at a quarter of the area height; for example, an area 200 pixels high gives a
		// text size of 50.
		mTextPaint.setTextSize(area.height() * 0.25f);
		float width = mTextPaint.measureText(word, 0, word.length());
		// If the word is too wide, the size is scaled so the word fills exactly 70 %; a 180-pixel
		// word in a 200-pixel area is scaled by 140/180.
		if (width > area.width() * 0.7f)
			mTextPaint.setTextSize(mTextPaint.getTextSize() * area.width() * 0.7f / width);
		// Ascent is negative and descent is positive, so subtracting half their sum moves the
		// baseline until the glyphs are centred vertically.
		canvas.drawText(word, 0, word.length(), area.exactCenterX(),
				area.exactCenterY() - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
	}

	/*
	 * Register an interface to be notified of events in this view.
	 */
	public interface OnButtonStateChangeListener {
		public void onButtonStateChanged(boolean on);
	}

	public void setOnButtonStateChangeListener(OnButtonStateChangeListener l) {
		mListener = l;
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// super is not called, so the listener is only reachable through mClickListener.
		mClickListener = l;
	}

	// --------------------------------------------------------------------------------------
	// Touch handling // This should be implemented by subclasses!
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;

		trackPress(event);

		return handled;
	}

	/**
	 * For the subclasses that are tapped, as their onTouchEvent: a disabled button ignores
	 * touches, and a release while pressed calls onTap.
	 */
	protected boolean onTapTouchEvent(MotionEvent event) {
		if (!isEnabled()) return false;
		// This must be read before trackPress, because trackPress clears mPressed on ACTION_UP.
		boolean tap = event.getAction() == MotionEvent.ACTION_UP && mPressed;
		trackPress(event);
		invalidate();
		if (tap) onTap();
		return true;
	}

	protected void onTap() {
	}

	private void trackPress(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			mPressed = false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mPressed = true;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			mPressed = false;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// A move keeps the button pressed only while the finger stays inside the view, so
			// dragging out and releasing gives no tap.
			mPressed = (event.getX() >= 0) && (event.getY() >= 0)
					&& (event.getX() < getWidth()) && (event.getY() < getHeight());
		}
	}

}
