/*
 * Draws a color bitmap, optionally inside the inherited button frame, and lets the user pick a
 * color by touching or dragging over it. Layout rectangles are rebuilt in onSizeChanged. Touches
 * go from onTouchEvent to clicked, which samples the bitmap under a point shifted away from the
 * finger, lightens that pixel into mColor and moves the selector marker. The selector is kept both
 * in view pixels (mSelector) and as a fraction of the color rectangle (mSelectorFloat), so it can
 * be re-placed after a resize. When locked, only the lock icon is drawn and a release goes to the
 * locked click listener instead.
 */
package ch.garmevio.common.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

public class ColorPicker extends ButtonComponent {

	// Visuals
	private Rect mColorsRect;
	private Rect mLockRect;
	private Rect mSelectorRect;
	private Bitmap mColorsBitmap;
	private Bitmap mWhiteLockBitmap;
	private Bitmap mSelectorBitmap;
	private Bitmap mSelectorArrowBitmap;
	
	// Data
	private boolean mDrawButtonComponent = true;
	private int mColor; 
	private boolean mLocked;
	/**
	 * Selector center in view pixels; null until a touch or setSelectorPosition places it, and
	 * while null no marker is drawn.
	 */
	private Point mSelector;
	/**
	 * Raw finger position of the current gesture, used as the far corner of the arrow; cleared on
	 * release or cancel.
	 */
	private PointF mCurTouchPos;
	/**
	 * Selector as a fraction of the color rectangle, from which mSelector is recomputed after a
	 * resize.
	 */
	private PointF mSelectorFloat;
	private View.OnClickListener mLockedClickListener;
	
	
	public ColorPicker(Context context) {
		this(context, null);
	}	
	
	public ColorPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Images are looked up by name at runtime, so all four drawables must exist in the host
		// app's package.
		int id = getResources().getIdentifier("color_picker", "drawable", mContext.getPackageName());
		mColorsBitmap = BitmapFactory.decodeResource(mContext.getResources(), id);
		
		id = getResources().getIdentifier("color_picker_whitelock", "drawable", mContext.getPackageName());
		mWhiteLockBitmap = BitmapFactory.decodeResource(mContext.getResources(), id);
		
		id = getResources().getIdentifier("color_picker_selector", "drawable", mContext.getPackageName());
		mSelectorBitmap = BitmapFactory.decodeResource(mContext.getResources(), id);
		
		id = getResources().getIdentifier("color_picker_arrow", "drawable", mContext.getPackageName());
		mSelectorArrowBitmap = BitmapFactory.decodeResource(mContext.getResources(), id);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		PointF old_size_selection = null;
		// The old position is saved as a fraction only on a real resize with both sizes non-zero;
		// setDrawButtonComponent passes 0 as the old size, so it skips this.
		if (w != 0 && h != 0 && oldw != 0 && oldh != 0 && mSelectorRect != null && mColorsRect != null){
			old_size_selection = getSelectorPosition();
		}
		
		// Generate rectangles
		mColorsRect = new Rect(mVisibleRect);
		// With the frame drawn, the colors are inset by 10% of the width on each side: a 200 px
		// area gives a 20 px inset and a 160 px rectangle.
		if (mDrawButtonComponent == true){
			int dec = (int)(mColorsRect.width() * 0.1f);
			
			mColorsRect.left += dec;
			mColorsRect.top += dec;
			mColorsRect.right -= dec;
			mColorsRect.bottom -= dec;
			
		}
		
		calculateSelectorIntFromFloat();
		
		mLockRect = new Rect(mVisibleRect);
		// Cutting 40% from each side leaves the middle 20% for the lock: 200 px gives an 80 px
		// inset and a 40 px icon.
		int dec = (int)(mLockRect.width() * 0.4f);
		
		mLockRect.left += dec;
		mLockRect.top += dec;
		mLockRect.right -= dec;
		mLockRect.bottom -= dec;
		
		mSelectorRect = new Rect(mLockRect);
		// The marker keeps half the lock's width, so a 40 px lock gives a 20 px marker; onDraw
		// moves it to the selector.
		dec = (int)(mSelectorRect.width() * 0.25f);
		
		mSelectorRect.left += dec;
		mSelectorRect.top += dec;
		mSelectorRect.right -= dec;
		mSelectorRect.bottom -= dec;
		
		if (old_size_selection != null){
			setSelectorPosition(old_size_selection);
		}

	}	
	
	@Override
	protected synchronized void onDraw(Canvas canvas) {		
		if (mDrawButtonComponent == true){
			super.onDraw(canvas);
		}
		
		if (mLocked == true){
			
			BitmapDrawable lock = new BitmapDrawable(mWhiteLockBitmap);
			lock.setBounds(mLockRect);
			lock.setFilterBitmap(true);
			lock.setAntiAlias(true);
			lock.draw(canvas);
			
		} else {
			
			BitmapDrawable colors = new BitmapDrawable(mColorsBitmap);
			
			if (isEnabled() == false){
				ColorMatrix cm = new ColorMatrix();
        	    cm.setSaturation(0);
        	    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
        	    colors.setColorFilter(filter);   	
			}
			
			colors.setBounds(mColorsRect);
			colors.setFilterBitmap(true);
			colors.setAntiAlias(true);
			colors.draw(canvas);	
			
			if (mSelector != null){
				
				// The marker rectangle is shifted in place by the distance from its current center
				// to the selector, so it stays centered without being rebuilt.
				int dx = mSelector.x - mSelectorRect.centerX();
				int dy = mSelector.y - mSelectorRect.centerY();
				mSelectorRect.offset(dx, dy);
				
				BitmapDrawable selector = new BitmapDrawable(mSelectorBitmap);
				selector.setBounds(mSelectorRect);
				selector.setFilterBitmap(true);
				selector.setAntiAlias(true);
				selector.draw(canvas);
				
				if (mCurTouchPos != null){
					
					BitmapDrawable arrow = new BitmapDrawable(mSelectorArrowBitmap);
					// The arrow spans from the selector to the raw finger position, joining the
					// shifted pick point to the finger.
					arrow.setBounds(new Rect(mSelector.x, mSelector.y, (int)mCurTouchPos.x, (int)mCurTouchPos.y));
					arrow.setFilterBitmap(true);
					arrow.setAntiAlias(true);
					arrow.draw(canvas);
					
				}
				
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// DOWN and MOVE pick; UP ends the arrow when unlocked but fires the locked listener when
		// locked; CANCEL ends the arrow; other actions are reported as not handled.
		boolean res = true;
		
		if (event.getAction() == MotionEvent.ACTION_CANCEL){
			clickedOut();
			
		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			clicked(event.getX(), event.getY());

		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (mLocked == false){
				clickedOut();
				
			} else {
				if (mLockedClickListener != null){
					mLockedClickListener.onClick(this);
				}
			}
			
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			clicked(event.getX(), event.getY());
			
		} else {
			res = false;
		}
		
		return res;
	}
	
	private void clicked(float x, float y){
		if (isEnabled() == true && mLocked == false){
			
			mCurTouchPos = new PointF(x, y);
			
			// Shift the pick point up and left of the finger (0.8 cm / 0.3 cm)
			Context context = getContext();
			Activity activity = null;
			// The shift needs display metrics from an Activity; with any other context the pick
			// point is the finger itself.
			if (context instanceof Activity){
				activity = ((Activity)context);
			}
			
			if (activity != null){			
				DisplayMetrics metrics = new DisplayMetrics();    
				activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);			
				// Centimeters become inches and then pixels: at 254 dpi the shift is -80 px in x
				// and -30 px in y.
				float offset_x = (-0.8f / 2.54f) * metrics.xdpi;
				float offset_y = (-0.3f / 2.54f) * metrics.ydpi;
				x += offset_x;
				y += offset_y;
			}

			float inColorsX = x - mColorsRect.left;
			float inColorsY = y - mColorsRect.top;
			
			// Maps view pixels to bitmap pixels: a 200 px rectangle over a 100 px bitmap gives a
			// scale of 2, so a point 50 px in reads pixel 25.
			inColorsX /= (float)mColorsRect.width() / (float)mColorsBitmap.getWidth();
			inColorsY /= (float)mColorsRect.height() / (float)mColorsBitmap.getHeight();
		
			try {
				// Points off the bitmap make getPixel throw and the catch keeps the previous
				// color; pixels with alpha 64 or less also keep it, while accepted ones are made
				// opaque before lightening.
				int color = mColorsBitmap.getPixel(Math.round(inColorsX), Math.round(inColorsY));
				int alpha = ((color & 0xFF000000) >> 24) & 0xFF;
				if (alpha > 64){
					mColor = 0xFF000000 | color;
					mColor = forceLighterColor(mColor);
				}
			} catch (Exception e){	
			}
			
			mSelector = new Point(Math.round(x), Math.round(y));

			// The marker is clamped to the whole view, not the color rectangle, so it can rest on
			// the frame.
			if (mSelector.x < 0) mSelector.x = 0;
			if (mSelector.x > getWidth()) mSelector.x = getWidth();
			
			if (mSelector.y < 0) mSelector.y = 0;
			if (mSelector.y > getHeight()) mSelector.y = getHeight();
			
			invalidate();
			
			if (mListener != null){
				mListener.onButtonStateChanged(false);
			}
			
		}
		
	}
	
	private void clickedOut(){
		mCurTouchPos = null;
		invalidate();
	}
	
	public void setLocked(boolean locked){
		mLocked = locked;
		invalidate();
	}
	
	public int getColor(){
		return mColor;
	}
	
	/**
	 * Only the reported color changes; the marker does not move to match it.
	 */
	public void setColor(int color){
		mColor = color;
		invalidate();
	}
	
	/**
	 * Returns (-1, -1) when no selector or layout exists yet.
	 */
	public PointF getSelectorPosition(){
		return calculateSelectorFloatFromInt();
	}

	public void setSelectorPosition(PointF selector){
		if (selector != null){
			mSelectorFloat = new PointF(selector.x, selector.y);
			calculateSelectorIntFromFloat();			
		} else {
			mSelector = null;
		}
		
		invalidate();
	}
	
	public void setLockedClickListener(View.OnClickListener l){
		mLockedClickListener = l;
	}

	/**
	 * Scales the channels so the largest reaches about 255; a color with any channel already at
	 * 255 is returned as is. For (100, 50, 25) koeff is 100/255 and the truncating divisions give
	 * (255, 127, 63). Black has koeff 0, each 0/0.0 is NaN and casts to 0, and the koeff check
	 * turns it white.
	 */
	private int forceLighterColor(int source){
		
		int limit = 255;
		int lowerLimit = 77;
		
		int red = Color.red(source);
		int green = Color.green(source);
		int blue = Color.blue(source);
		
		if (red < limit && green < limit && blue < limit){

			double koeff = 1.0;

			int biggest = red;
			if (green > biggest) biggest = green;
			if (blue > biggest) biggest = blue;
			
			koeff = (double)biggest / 255.0;

			red /= koeff;
			green /= koeff;
			blue /= koeff;
			
			if ((red < lowerLimit && green < lowerLimit && blue < lowerLimit) || koeff <= 0){
				red = green = blue = 255;
			}
			
			return Color.rgb(red, green, blue);
			
		} else {
			return source;
		}
	}
	
	/**
	 * Does nothing until both the rectangle and a fraction exist; fraction 0.5 in a rectangle from
	 * 20 to 180 gives x = 20 + 160 * 0.5 = 100.
	 */
	private void calculateSelectorIntFromFloat(){
		if (mColorsRect != null && mSelectorFloat != null){
			mSelector = new Point(
					(int)(mColorsRect.left + mColorsRect.width() * mSelectorFloat.x), 
					(int)(mColorsRect.top + mColorsRect.height() * mSelectorFloat.y)
			);		
		}
	}
	
	private PointF calculateSelectorFloatFromInt(){
		if (mColorsRect != null && mSelector != null){
			return new PointF(
					(float)(mSelector.x - mColorsRect.left) / (float)mColorsRect.width(),
					(float)(mSelector.y - mColorsRect.top) / (float)mColorsRect.height()
			);
		} else {
			return new PointF(-1, -1);
		}
	}
	
	/**
	 * Rebuilds the rectangles at the current size; the zero old size makes the selector come back
	 * from its stored fraction, not its pixel position.
	 */
	public void setDrawButtonComponent(boolean draw){
		mDrawButtonComponent = draw;
		onSizeChanged(getWidth(), getHeight(), 0, 0);
		invalidate();
	}
	
}
