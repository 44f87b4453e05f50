package ch.garmevio.common.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import shared.common.core.R;

import ch.garmevio.common.tools.Tools;

/**
 * Provide a seekbar
 */
public class SmartSeekBar extends View {
    private Paint     paint;   // Paint object used to draw the seekbar
    private double    position; // Position between 0.0 and 1.0
    private int       orientation; // 0 for horizontal, 1 for vertical
    /**
     * Half the bar's thickness in pixels. Both ends of the knob track are inset by this amount.
     */
    private float     radius;
    private float     strokeWidth;
    private RectF     bounds;
    private PointF    knobPoint = new PointF();
    private boolean   reverseDirection;
    protected int     backgroundColor; // Color of the background
    private int       endingColor;     // Color at the end of the seek bar
    private int       knobColor;       // Color of the knob
    private Drawable  minDrawable;     // Drawable put at the end of the range (min value)
    private Drawable  maxDrawable;     // Drawable put at the other end of the range (max value)
    private Rect      minDrawableBounds;
    private Rect      maxDrawableBounds;
    private OnChangeListener changeListener;
    private OnClickedOutListener clickedOutListener;


    public SmartSeekBar(Context context) {
        this(context, null);
    }

    public SmartSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartSeekBar(Context context, AttributeSet attrs, int defStyle) {
        // Handle focus here as well, so the view keeps receiving touches after it gains focus.
        super(context, attrs);

        // Retrieve the attributes from the xml
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SmartSeekBar, defStyle, 0);

        minDrawable      = a.getDrawable(R.styleable.SmartSeekBar_minDrawable);
        maxDrawable      = a.getDrawable(R.styleable.SmartSeekBar_maxDrawable);
        reverseDirection = a.getBoolean(R.styleable.SmartSeekBar_reverseDirection, false);
        backgroundColor  = a.getColor(R.styleable.SmartSeekBar_backgroundColor, 0x40000000);
        endingColor      = a.getColor(R.styleable.SmartSeekBar_endingColor,     0x80000000);
        knobColor        = a.getColor(R.styleable.SmartSeekBar_knobColor,       0xffffffff);

        a.recycle();

        // Initializations
        setFocusable(true);
        setFocusableInTouchMode(true);
        paint  = new Paint();
        paint.setAntiAlias(true);
        bounds = new RectF();
        minDrawableBounds = new Rect();
        maxDrawableBounds = new Rect();
    }



    /**
     * Convert the position (in [minimum,maximum]) into a point that can be used to draw stuff on the screen
     * @param position to convert (converted to point)
     * @param result     where the point is stored
     */
    private void positionToPoint(double position, PointF result) {
        // Pixel coordinate along the bar. The other axis is always the bar's centre line.
        double coordinate;

        // Check the position
        position = Tools.clamp(position, getMin(), getMax());

        // Convert to [0,1] (if necessary, invert)
        if(reverseDirection) {
            // This mirrors the position within the 0..1 range. For example, 0.25 becomes 0.75.
            coordinate = 1.0 - (position - getMin());
        } else {
            coordinate = position;
        }

        // Compute the position
        coordinate = radius + (coordinate - getMin()) * ((
                (   (orientation == 0) ?
                        (bounds.right)  :
                        (bounds.bottom) ) - radius - radius) / (getMax() - getMin()) );

        // Return the result
        if(orientation == 0) {
            result.x = (float) coordinate;
            result.y = radius;
        } else {
            result.x = radius;
            result.y = (float) coordinate;
        }
    }


    /**
     * @return the maximum allowed value for the position of the SmartSeekBar
     */
    public double getMax() {
        return 1.0;
    }


    /**
     * @return the minimum allowed value for the position of the SmartSeekBar
     */
    public double getMin() {
        return 0.0;
    }


    /**
     *
     * @return the current position
     */
    public double getPosition() {
        return position;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Draw the background
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.FILL);
        // Drawing order matters: background first, then end rings, then drawables, then the knob
        // last so it stays on top.
        canvas.drawRoundRect(bounds, radius, radius, paint);

        // Draw rounds at the ends
        paint.setColor(endingColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        positionToPoint(getMin(), knobPoint);
        // Shrinking the circle by half the stroke keeps the whole stroke inside the bar.
        canvas.drawCircle(knobPoint.x, knobPoint.y, radius - strokeWidth / 2, paint);
        positionToPoint(getMax(), knobPoint);
        canvas.drawCircle(knobPoint.x, knobPoint.y, radius - strokeWidth / 2, paint);

        // Draw the drawable, if not null
        if(minDrawable != null) {
            minDrawable.setBounds(minDrawableBounds);
            minDrawable.draw(canvas);
        }
        if(maxDrawable != null) {
            maxDrawable.setBounds(maxDrawableBounds);
            maxDrawable.draw(canvas);
        }

        // Draw the knob
        paint.setColor(knobColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        positionToPoint(position, knobPoint);
        canvas.drawCircle(knobPoint.x, knobPoint.y, radius - strokeWidth / 2, paint);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Compute the bounds, radius & stroke width
        bounds.set(0, 0, w, h);
        // A square view counts as vertical.
        orientation = (w > h) ? 0 : 1;
        // The integer division happens before the value is converted to float, so h = 41 gives a
        // radius of 20.
        radius = (orientation == 0) ? (h / 2) : (w / 2);
        strokeWidth = radius / 8.0f;

        // Place the drawables (update the bounds of the min & max drawables)
        if(orientation == 0) {
            // Drawables fill 65% of the bar thickness and are centred in the end square. With h =
            // 40 the min rectangle is (7,7,33,33). With w = 200 the max rectangle is shifted by
            // 160 to (167,7,193,33).
            double diameter = h * 0.65;
            double offset   = (h - diameter) / 2;
            minDrawableBounds.set((int) offset, (int) offset, (int) (offset + diameter), (int) (offset + diameter));
            maxDrawableBounds.set(minDrawableBounds);
            maxDrawableBounds.offset(w - h, 0);
        } else {
            double diameter = w * 0.65;
            double offset   = (w - diameter) / 2;
            minDrawableBounds.set((int) offset, (int) offset, (int) (offset + diameter), (int) (offset + diameter));
            maxDrawableBounds.set(minDrawableBounds);
            maxDrawableBounds.offset(0, h - w);
        }
        // Swapping the rectangles puts the min drawable at the right or bottom end. This matches
        // the reversed mapping.
        if(reverseDirection) {
            Rect tmp = minDrawableBounds;
            minDrawableBounds = maxDrawableBounds;
            maxDrawableBounds = tmp;
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // User just touched the view, compute the new position from the touch point and update the view
                setPosition(pointToPosition(event.getX(), event.getY()));
                // Consuming ACTION_DOWN is what makes the later MOVE and UP events arrive.
                return true;
            case MotionEvent.ACTION_MOVE:
                // User is dragging on the view, compute the new position from the touch point and update the view
                setPosition(pointToPosition(event.getX(), event.getY()));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The end of a touch is consumed only when someone listens for it.
                if(clickedOutListener != null) {
                    clickedOutListener.onClickedOut(this);
                    return true;
                } else {
                    return false;
                }
        }
        return false;
    }


    /**
     * Set the maxDrawable positioned at the right/bottom end of the view.
     *
     * @param newMaxDrawable to set
     */
    public void setMaxDrawable(Drawable newMaxDrawable) {
        maxDrawable = newMaxDrawable;
        invalidate();
    }


    /**
     * Set the minDrawable positioned at the left/top end of the view.
     *
     * @param newMinDrawable to set
     */
    public void setMinDrawable(Drawable newMinDrawable) {
        minDrawable = newMinDrawable;
        invalidate();
    }


    public void setOnClickedOutListener(OnClickedOutListener l) {
        clickedOutListener = l;
    }


    public void setOnSmartSeekBarChangeListener(OnChangeListener l) {
        changeListener = l;
    }


    /**
     * Change the position of the SmartSeekBar, limited by the minimum and maximum
     * @param newPosition to set
     */
    public void setPosition(double newPosition) {
        // Bound the position
        newPosition = Tools.clamp(newPosition, getMin(), getMax());

        // The position is clamped before the comparison, so repeated out-of-range values fire no
        // callback. The listener runs only on a real change.
        if(position != newPosition) {
            // Position has changed, update and invalidate
            position = newPosition;
            invalidate();

            // Warn the listener, if any
            if(changeListener != null) {
                changeListener.onPositionChanged(position);
            }
        }
    }


    /**
     * Convert a point on the screen to a point that can be used as the position of the SmartSeekBar
     * @param x horizontal coordinate of the point
     * @param y vertical coordinate of the point
     * @return the position
     */
    private double pointToPosition(float x, float y) {
        double position;

        // Compute the size of the matching position range (as a double)
        double sizeOfPositionRange = ((
                (   (orientation == 0) ?
                        (bounds.right)  :
                        (bounds.bottom) ) - radius - radius) / (getMax() - getMin()) );

        // Convert from screen point to position
        if(orientation == 0) {
            position = (x - radius) / sizeOfPositionRange + getMin();
        } else {
            position = (y - radius) / sizeOfPositionRange + getMin();
        }

        // Check the position
        position = Tools.clamp(position, getMin(), getMax());

        // Reverse the position, if necessary
        if(reverseDirection) {
            position = 1 - (position - getMin());
        }

        return position;
    }


    /**
     * Interface definition for a callback to be invoked whenever the position of the SmartSeekBar changes.
     */
    public interface OnChangeListener {
        void onPositionChanged(double newPosition);
    }


    /**
     * Interface definition for a callback to be invoked whenever a touch on the SmartSeekBar ends.
     */
    public interface OnClickedOutListener {
        void onClickedOut(View v);
    }
}
