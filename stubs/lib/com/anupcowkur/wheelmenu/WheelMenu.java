// Small replacement for WheelMenu (com.anupcowkur.wheelmenu): an ImageView showing a wheel of
// divisions that turns with a finger dragged round its centre and snaps to a division on release.
// Divisions are numbered clockwise from 0 at the top; the selected one is the division standing at
// the place of the "top" division (0, or the one set by setAlternateTopDiv), which is also the first
// selection. Each change of selection goes to the WheelChangeListener.
package com.anupcowkur.wheelmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class WheelMenu extends ImageView {

    public interface WheelChangeListener {
        void onSelectionChange(int selectedPosition);
    }

    private WheelChangeListener wheelChangeListener;
    private int divCount = 1;
    private int topDiv;
    private int selectedPosition;
    /** How far the wheel is turned, in degrees clockwise. */
    private float rotation;
    private float lastTouchAngle;

    public WheelMenu(Context context) {
        super(context);
    }

    public WheelMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDivCount(int divCount) {
        this.divCount = divCount;
        topDiv = 0;
        rotation = 0;
        selectedPosition = 0;
        invalidate();
    }

    /** Ignored unless the division exists, so it goes after setDivCount. */
    public void setAlternateTopDiv(int newTopDiv) {
        if (newTopDiv < 0 || newTopDiv >= divCount) {
            return;
        }
        topDiv = newTopDiv;
        selectedPosition = divisionAtTop();
    }

    public void setWheelImage(int drawableId) {
        setImageResource(drawableId);
    }

    public void setWheelChangeListener(WheelChangeListener listener) {
        this.wheelChangeListener = listener;
    }

    private float divAngle() {
        return 360f / divCount;
    }

    private int divisionAtTop() {
        int turned = Math.round(rotation / divAngle());
        return ((topDiv - turned) % divCount + divCount) % divCount;
    }

    /** The angle of a point round the centre, in degrees clockwise from the top. */
    private float angleOf(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(x - getWidth() / 2f, getHeight() / 2f - y));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchAngle = angleOf(event.getX(), event.getY());
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float angle = angleOf(event.getX(), event.getY());
                float delta = angle - lastTouchAngle;
                if (delta > 180) {
                    delta -= 360;
                } else if (delta < -180) {
                    delta += 360;
                }
                lastTouchAngle = angle;
                rotation = (rotation + delta) % 360;
                invalidate();
                int division = divisionAtTop();
                if (division != selectedPosition) {
                    selectedPosition = division;
                    if (wheelChangeListener != null) {
                        wheelChangeListener.onSelectionChange(division);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                rotation = Math.round(rotation / divAngle()) * divAngle();
                invalidate();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saved = canvas.save();
        canvas.rotate(rotation, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
