/*
 * Lets the user pick a colour by touching a colours bitmap drawn inside the button background.
 * onSizeChanged derives three nested squares from mVisibleRect: the colours area, a smaller
 * centred lock area, and the selector size. onDraw shows either the lock image or the colours
 * bitmap with a selector mark on the last touch. Each touch maps to a bitmap pixel, which becomes
 * a lightened mColor, and then mListener is notified. The selector can be saved and restored as
 * fractions of the colours area and is converted to pixels once that area exists.
 */
package ch.garmevio.ledflashlight.core.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import ch.garmevio.common.components.ButtonComponent;
import ch.garmevio.ledflashlight.core.R;

public class ColorPicker extends ButtonComponent {

	private Bitmap mColorsBitmap;
	private Bitmap mWhiteLockBitmap;
	private Bitmap mSelectorBitmap;
	private int mColor;

	private Rect mLockRect;
	private Rect mColorsRect;
	private Rect mSelectorRect;
	private Point mSelector;
	/**
	 * Keeps a restored position as fractions, so it can be converted to pixels after each layout.
	 */
	private PointF mSelectorFloat;
	private boolean mLocked;

	public ColorPicker(Context context) {
		this(context, null);
	}

	public ColorPicker(Context context, AttributeSet attrs) {
		super(context, attrs);

		mColorsBitmap = BitmapFactory.decodeResource(mContext.getResources(),
			R.drawable.colors);

		mWhiteLockBitmap = BitmapFactory.decodeResource(mContext.getResources(),
			R.drawable.whitelock);

		mSelectorBitmap = BitmapFactory.decodeResource(mContext.getResources(),
			R.drawable.selector);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Insets the square by 10 % per side; a 200-pixel square gives rw=20 and a 160-pixel
		// colours area.
		mColorsRect = new Rect(mVisibleRect);
		int rw = (int) (mColorsRect.width() * 0.10f);
		mColorsRect.left += rw;
		mColorsRect.top += rw;
		mColorsRect.right -= rw;
		mColorsRect.bottom -= rw;
		// This conversion covers a setSelectorPosition call made before the first layout.
		calculateSelectorIntFromFloat();

		mLockRect = new Rect(mVisibleRect);
		// Insets the square by 40 % per side; 200 pixels gives rw=80 and a centred 40-pixel lock
		// square. The selector square is then 25 % smaller per side, 20 pixels.
		rw = (int) (mLockRect.width() * 0.40f);
		mLockRect.left += rw;
		mLockRect.top += rw;
		mLockRect.right -= rw;
		mLockRect.bottom -= rw;

		mSelectorRect = new Rect(mLockRect);
		rw = (int) (mSelectorRect.width() * 0.25f);
		mSelectorRect.left += rw;
		mSelectorRect.top += rw;
		mSelectorRect.right -= rw;
		mSelectorRect.bottom -= rw;
	}

	// Draw
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mLocked) {
			BitmapDrawable wl = new BitmapDrawable(mWhiteLockBitmap);
			wl.setBounds(mLockRect);
			wl.setFilterBitmap(true);
			wl.setAntiAlias(true);
			wl.draw(canvas);
		} else {
			BitmapDrawable cb = new BitmapDrawable(mColorsBitmap);
			cb.setBounds(mColorsRect);
			cb.setFilterBitmap(true);
			cb.setAntiAlias(true);
			cb.draw(canvas);
			if (mSelector != null) {
				int dx = mSelector.x - mSelectorRect.centerX();
				int dy = mSelector.y - mSelectorRect.centerY();
				// Moves the rect in place so its centre lands on mSelector; its size is kept, so
				// each draw only moves it again.
				mSelectorRect.offset(dx, dy);
				BitmapDrawable selector = new BitmapDrawable(mSelectorBitmap);
				selector.setBounds(mSelectorRect);
				selector.setFilterBitmap(true);
				selector.setAntiAlias(true);
				selector.draw(canvas);
			}
		}
	}

	// --------------------------------------------------------------------------------------
	// Touch handling

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		// Both ACTION_DOWN and ACTION_MOVE pick a colour; every other action is reported as
		// unhandled.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			clicked(event.getX(), event.getY());
			handled = true;
		} else {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				clicked(event.getX(), event.getY());
				handled = true;
			} else
				handled = false;
		}
		return handled;
	}

	private void clicked(float x, float y) {
		if (isEnabled() && !mLocked) {
			Activity a = null;
			Context con = getContext();
			if (con instanceof Activity)
				a = (Activity) con;
			if (a != null) {
				DisplayMetrics m = new DisplayMetrics();
				a.getWindowManager().getDefaultDisplay().getMetrics(m);
				// Multiplying by dots per inch shifts the sampled point up and left by the same
				// physical distance on any screen density. This is only done when the context is
				// an Activity.
				float adx = -0.31496063f * m.xdpi, ady = -0.11811024f * m.ydpi;
				x += adx;
				y += ady;
			}
			// Map the touch point to a pixel of the colors bitmap
			float ix = x;
			float iy = y;
			ix -= mColorsRect.left;
			iy -= mColorsRect.top;
			// Divides by the screen-to-bitmap scale; with a 160-pixel area and a 320-pixel bitmap
			// the scale is 0.5, so an offset of 40 becomes pixel 80.
			ix /= (float) mColorsRect.width() / (float) mColorsBitmap.getWidth();
			iy /= (float) mColorsRect.height()
					/ (float) mColorsBitmap.getHeight();
			// getPixel throws for coordinates outside the bitmap; the exception is caught, so
			// mColor keeps its previous value.
			try {
				int colorAt = mColorsBitmap.getPixel(Math.round(ix), Math.round(iy));
				int alpha = ((colorAt & 0xff000000) >> 24) & 0xff;
				// Pixels with alpha of 64 or less are ignored; the colour is made fully opaque
				// before lightening.
				if (alpha > 64)
					mColor = forceLighterColor(0xff000000 | colorAt);
			} catch (Exception e) {
			}

			// The selector sits at the shifted point, clamped to the view bounds.
			mSelector = new Point(Math.round(x), Math.round(y));
			if (mSelector.x < 0)
				mSelector.x = 0;
			if (mSelector.x > getWidth())
				mSelector.x = getWidth();
			if (mSelector.y < 0)
				mSelector.y = 0;
			if (mSelector.y > getHeight())
				mSelector.y = getHeight();
			invalidate();
			if (mListener != null)
				mListener.onButtonStateChanged(false);
		}
	}

	public void setLocked(boolean locked) {
		mLocked = locked;
		invalidate();
	}

	public int getColor() {
		return mColor;
	}

	public void setColor(int color) {
		mColor = color;
		invalidate();
	}

	public PointF getSelectorPosition() {
		return calculateSelectorFloatFromInt();
	}

	public void setSelectorPosition(PointF cp) {
		if (cp != null) {
			mSelectorFloat = new PointF(cp.x, cp.y);
			calculateSelectorIntFromFloat();
		} else
			mSelector = null;
		invalidate();
	}

	/**
	 * Scales the channels so the largest one reaches 255, keeping their proportions; for example,
	 * (100, 50, 0) becomes (255, 127, 0). Colours with a channel already at 255 are returned
	 * unchanged, and black gives a ratio of 0 and becomes white.
	 */
	private int forceLighterColor(int color) {
		int limit = 0xff, lowerLimit = 0x4d;
		int r = Color.red(color), g = Color.green(color), b = Color.blue(color);
		if (r < limit && g < limit && b < limit) {
			double mx = Math.max(Math.max(r, g), b);
			double ratio = mx / 255.0;
			r = (int) (r / ratio);
			g = (int) (g / ratio);
			b = (int) (b / ratio);
			if (r < lowerLimit && g < lowerLimit && b < lowerLimit || ratio <= 0)
				r = g = b = limit;
			color = Color.rgb(r, g, b);

		}
		return color;
	}

	private void calculateSelectorIntFromFloat() {
		if (mColorsRect != null && mSelectorFloat != null)
			mSelector = new Point((int) (mColorsRect.left + mColorsRect.width() * mSelectorFloat.x),
				(int) (mColorsRect.top + mColorsRect.height() * mSelectorFloat.y));
	}

	private PointF calculateSelectorFloatFromInt() {
		if (mColorsRect != null && mSelector != null)
			return new PointF((float) (mSelector.x - mColorsRect.left)
					/ (float) mColorsRect.width(), (float) (mSelector.y - mColorsRect.top)
					/ (float) mColorsRect.height());
		// Returned when there is no selector or no layout yet.
		return new PointF(-1, -1);
	}
}
