// Stand-in for WheelPicker (library not served by any registry): a vertical wheel of items; dragging it selects the item that settles in the middle.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private List<?> data = new ArrayList<>();
    private int selectedItemPosition = 0;
    private int currentItemPosition = 0;
    /** Position (in items, fractional while dragging) that sits in the middle of the wheel. */
    private float scrollPosition = 0f;

    private boolean curved = false;
    private boolean indicator = false;
    private boolean atmospheric = false;
    private int indicatorColor = Color.BLACK;
    private int indicatorSize = 1;
    private int visibleItemCount = 7;
    private int itemTextColor = Color.GRAY;
    private int selectedItemTextColor = Color.BLACK;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int textItemHeight;

    private float downY;
    private float downPosition;

    private OnItemSelectedListener onItemSelectedListener;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
                context.getResources().getDisplayMetrics()));
        textItemHeight = (int) Math.ceil(paint.getTextSize() * 1.6f);
    }

    public void setData(List<?> data) {
        this.data = data == null ? new ArrayList<>() : data;
        setSelectedItemPosition(selectedItemPosition);
        requestLayout();
    }

    public int getSelectedItemPosition() {
        return selectedItemPosition;
    }

    /** Moves the wheel to the position without calling the listener. */
    public void setSelectedItemPosition(int position) {
        position = Math.max(0, Math.min(position, data.size() - 1));
        selectedItemPosition = position;
        currentItemPosition = position;
        scrollPosition = position;
        invalidate();
    }

    public int getCurrentItemPosition() {
        return currentItemPosition;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public boolean isCurved() {
        return curved;
    }

    public void setCurved(boolean curved) {
        this.curved = curved;
        invalidate();
    }

    public boolean isIndicator() {
        return indicator;
    }

    public void setIndicator(boolean indicator) {
        this.indicator = indicator;
        invalidate();
    }

    public int getIndicatorColor() {
        return indicatorColor;
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public int getIndicatorSize() {
        return indicatorSize;
    }

    public void setIndicatorSize(int size) {
        indicatorSize = size;
        invalidate();
    }

    public int getVisibleItemCount() {
        return visibleItemCount;
    }

    public void setVisibleItemCount(int count) {
        visibleItemCount = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    public boolean isAtmospheric() {
        return atmospheric;
    }

    public void setAtmospheric(boolean atmospheric) {
        this.atmospheric = atmospheric;
        invalidate();
    }

    public int getSelectedItemTextColor() {
        return selectedItemTextColor;
    }

    public void setSelectedItemTextColor(int color) {
        selectedItemTextColor = color;
        invalidate();
    }

    private float itemHeight() {
        int inner = getHeight() - getPaddingTop() - getPaddingBottom();
        return inner > 0 ? (float) inner / visibleItemCount : textItemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = paint.getTextSize();
        for (Object item : data) {
            textWidth = Math.max(textWidth, paint.measureText(String.valueOf(item)));
        }
        int width = (int) Math.ceil(textWidth * 1.5f) + getPaddingLeft() + getPaddingRight();
        int height = textItemHeight * visibleItemCount + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = itemHeight();
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Items up to this far from the middle (in items) are drawn; the wheel's rim is there.
        float reach = visibleItemCount / 2f + 0.5f;
        Paint.FontMetrics metrics = paint.getFontMetrics();

        int first = Math.max(0, (int) Math.floor(scrollPosition - reach));
        int last = Math.min(data.size() - 1, (int) Math.ceil(scrollPosition + reach));
        for (int i = first; i <= last; i++) {
            float distance = i - scrollPosition;
            if (Math.abs(distance) > reach) {
                continue;
            }
            float y = centerY + distance * itemHeight;
            float scale = 1f;
            // The curve here only squashes each item vertically; the library turns items in 3D.
            if (curved) {
                double angle = distance / reach * Math.PI / 2;
                y = centerY + (float) Math.sin(angle) * reach * itemHeight;
                scale = (float) Math.cos(angle);
            }
            paint.setColor(i == currentItemPosition ? selectedItemTextColor : itemTextColor);
            if (atmospheric) {
                paint.setAlpha((int) (255 * Math.max(0f, 1f - Math.abs(distance) / reach)));
            }
            canvas.save();
            canvas.scale(1f, scale, centerX, y);
            canvas.drawText(String.valueOf(data.get(i)), centerX, y - (metrics.ascent + metrics.descent) / 2, paint);
            canvas.restore();
        }

        if (indicator) {
            paint.setColor(indicatorColor);
            paint.setStrokeWidth(indicatorSize);
            float top = centerY - itemHeight / 2;
            float bottom = centerY + itemHeight / 2;
            canvas.drawLine(getPaddingLeft(), top, getWidth() - getPaddingRight(), top, paint);
            canvas.drawLine(getPaddingLeft(), bottom, getWidth() - getPaddingRight(), bottom, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || data.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                downY = event.getY();
                downPosition = scrollPosition;
                return true;
            case MotionEvent.ACTION_MOVE:
                dragTo(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragTo(event.getY());
                // Release snaps straight to the nearest item and tells the listener at once; the
                // library's wheel instead flings on with the release speed and settles later.
                settle();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Dragging up brings later items to the middle. */
    private void dragTo(float y) {
        scrollPosition = downPosition + (downY - y) / itemHeight();
        scrollPosition = Math.max(0f, Math.min(scrollPosition, data.size() - 1));
        currentItemPosition = Math.round(scrollPosition);
        invalidate();
    }

    private void settle() {
        int position = Math.round(scrollPosition);
        scrollPosition = position;
        currentItemPosition = position;
        invalidate();
        if (position != selectedItemPosition) {
            selectedItemPosition = position;
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(this, data.get(position), position);
            }
        }
    }
}
