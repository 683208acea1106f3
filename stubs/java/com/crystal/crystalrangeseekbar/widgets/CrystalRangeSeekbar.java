// Stand-in for CrystalRangeSeekbar (library not served by any registry): a track with two thumbs; dragging one changes its value within min..max.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;

import java.util.Arrays;

public class CrystalRangeSeekbar extends View {

    // Values of the data_type attribute (stubs/res/values/attrs.xml).
    private static final int DATA_TYPE_LONG = 0;
    private static final int DATA_TYPE_DOUBLE = 1;
    private static final int DATA_TYPE_INTEGER = 2;
    private static final int DATA_TYPE_FLOAT = 3;

    private static final int THUMB_NONE = 0;
    private static final int THUMB_MIN = 1;
    private static final int THUMB_MAX = 2;

    private float minValue = 0f;
    private float maxValue = 100f;
    private float selectedMinValue;
    private float selectedMaxValue;
    private int dataType = DATA_TYPE_INTEGER;

    private int pressedThumb = THUMB_NONE;
    private final float thumbRadius;
    private final float barHeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private OnRangeSeekbarChangeListener onRangeSeekbarChangeListener;

    public CrystalRangeSeekbar(Context context) {
        this(context, null);
    }

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        barHeight = 4 * density;

        // The attributes are the app's (declared in stubs/res), so their ids are looked up by name.
        String[] names = {"min_value", "max_value", "min_start_value", "max_start_value", "data_type"};
        Resources resources = context.getResources();
        int[] ids = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            ids[i] = resources.getIdentifier(names[i], "attr", context.getPackageName());
        }
        int[] sortedIds = ids.clone();
        Arrays.sort(sortedIds);
        TypedArray a = context.obtainStyledAttributes(attrs, sortedIds);
        minValue = a.getFloat(Arrays.binarySearch(sortedIds, ids[0]), minValue);
        maxValue = a.getFloat(Arrays.binarySearch(sortedIds, ids[1]), maxValue);
        dataType = a.getInt(Arrays.binarySearch(sortedIds, ids[4]), dataType);
        selectedMinValue = normalize(a.getFloat(Arrays.binarySearch(sortedIds, ids[2]), minValue));
        selectedMaxValue = normalize(a.getFloat(Arrays.binarySearch(sortedIds, ids[3]), maxValue));
        a.recycle();
        if (selectedMaxValue < selectedMinValue) {
            selectedMaxValue = selectedMinValue;
        }
    }

    /** The listener is told the current values right away, then on every thumb move. */
    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        onRangeSeekbarChangeListener = listener;
        notifyValues();
    }

    private float normalize(float value) {
        value = Math.max(minValue, Math.min(value, maxValue));
        if (dataType == DATA_TYPE_INTEGER || dataType == DATA_TYPE_LONG) {
            value = Math.round(value);
        }
        return value;
    }

    private Number asNumber(float value) {
        switch (dataType) {
            case DATA_TYPE_LONG:
                return (long) Math.round(value);
            case DATA_TYPE_DOUBLE:
                return (double) value;
            case DATA_TYPE_FLOAT:
                return value;
            default:
                return Math.round(value);
        }
    }

    private void notifyValues() {
        if (onRangeSeekbarChangeListener != null) {
            onRangeSeekbarChangeListener.valueChanged(asNumber(selectedMinValue), asNumber(selectedMaxValue));
        }
    }

    private float barLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float barRight() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float xOf(float value) {
        float range = maxValue - minValue;
        float fraction = range == 0f ? 0f : (value - minValue) / range;
        return barLeft() + fraction * (barRight() - barLeft());
    }

    private float valueAt(float x) {
        float width = barRight() - barLeft();
        float fraction = width <= 0f ? 0f : Math.max(0f, Math.min((x - barLeft()) / width, 1f));
        return normalize(minValue + fraction * (maxValue - minValue));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (thumbRadius * 8) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(thumbRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float minX = xOf(selectedMinValue);
        float maxX = xOf(selectedMaxValue);

        // Colors are fixed here; the library takes the bar, highlight and thumb colors from its
        // attributes.
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(barHeight);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(barLeft(), centerY, barRight(), centerY, paint);
        paint.setColor(Color.DKGRAY);
        canvas.drawLine(minX, centerY, maxX, centerY, paint);

        paint.setColor(Color.BLACK);
        canvas.drawCircle(minX, centerY, thumbRadius, paint);
        canvas.drawCircle(maxX, centerY, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The thumb nearest to the touch is taken; on a tie, the side the touch is on.
                float toMin = Math.abs(event.getX() - xOf(selectedMinValue));
                float toMax = Math.abs(event.getX() - xOf(selectedMaxValue));
                if (toMin < toMax || (toMin == toMax && event.getX() < xOf(selectedMinValue))) {
                    pressedThumb = THUMB_MIN;
                } else {
                    pressedThumb = THUMB_MAX;
                }
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                moveThumb(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveThumb(event.getX());
                pressedThumb = THUMB_NONE;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** A thumb cannot pass the other one. */
    private void moveThumb(float x) {
        float value = valueAt(x);
        if (pressedThumb == THUMB_MIN) {
            selectedMinValue = Math.min(value, selectedMaxValue);
        } else if (pressedThumb == THUMB_MAX) {
            selectedMaxValue = Math.max(value, selectedMinValue);
        } else {
            return;
        }
        invalidate();
        notifyValues();
    }
}
