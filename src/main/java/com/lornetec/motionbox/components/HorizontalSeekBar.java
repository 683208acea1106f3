/*
 * Draws a horizontal slider: a background bar centred vertically, with a square thumb on top whose
 * left edge moves in proportion to progress over the max. Progress comes from XML attributes, from
 * setProgress or from touch. Each of these repositions the thumb through setThumbBounds and then
 * invalidates to redraw. setProgress and touch also notify the listener. onSizeChanged recomputes
 * the bounds of both drawables, because those bounds depend on the view's size and padding. With
 * jumping disabled, a press away from the thumb is ignored. Otherwise a press anywhere moves the
 * thumb under the finger.
 */
package com.lornetec.motionbox.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.lornetec.motionbox.R;

/**
 * HorizontalSeekBar
 * Custom view that provide Horizontal Seek Bar with Thumb and ProgressBackground
 *
 *
 */

public class HorizontalSeekBar extends View {

	@Nullable
	private Drawable mThumb = null;
	private float mProgress = 0;
	private float mMaxProgress = 100;
	/**
	 * Thickness of the background bar in pixels.
	 */
	private int mProgressBackgroundWidth = 8;
	@Nullable private Drawable mProgressBackgorundDrawable = null;
	@Nullable
	private OnProgressChangedListener progressChangedListener = null;
	@NonNull
	private RectF touchAllowedArea = new RectF();
	/**
	 * When false, only a press on the thumb, plus a small slop, can start a drag.
	 */
	private boolean isJumpEnabled = true;

	public HorizontalSeekBar(Context context) {
		super(context);
	}

	public HorizontalSeekBar(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalSeekBar);
		mProgress = a.getInt(R.styleable.HorizontalSeekBar_progress, 0);
		mMaxProgress = a.getInt(R.styleable.HorizontalSeekBar_max, 100);
		isJumpEnabled = a.getBoolean(R.styleable.HorizontalSeekBar_jumpEnabled, true);
		mProgressBackgroundWidth = a.getDimensionPixelSize(R.styleable.HorizontalSeekBar_progressBackgroundWidth, 8);

		Drawable thumbDrawable = a.getDrawable(R.styleable.HorizontalSeekBar_thumbDrawable);
		if (thumbDrawable != null) {
			setThumb(thumbDrawable);
		}

		Drawable progressBackgroundDrawable = a.getDrawable(R.styleable.HorizontalSeekBar_progressBackgroundDrawable);
		if (progressBackgroundDrawable != null) {
			setProgressBackgorundDrawable(progressBackgroundDrawable);
		}
		// The styled attributes must be recycled after reading and not used afterwards.
		a.recycle();
	}

	public HorizontalSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalSeekBar);
		mProgress = a.getInt(R.styleable.HorizontalSeekBar_progress, 0);
		mMaxProgress = a.getInt(R.styleable.HorizontalSeekBar_max, 100);
		isJumpEnabled = a.getBoolean(R.styleable.HorizontalSeekBar_jumpEnabled, true);
		// Here the default bar thickness is 10 px, while the two-argument constructor uses 8 px.
		mProgressBackgroundWidth = a.getDimensionPixelSize(R.styleable.HorizontalSeekBar_progressBackgroundWidth, 10);

		Drawable thumbDrawable = a.getDrawable(R.styleable.HorizontalSeekBar_thumbDrawable);
		if (thumbDrawable != null) {
			setThumb(thumbDrawable);
		}

		Drawable progressBackgroundDrawable = a.getDrawable(R.styleable.HorizontalSeekBar_progressBackgroundDrawable);
		if (progressBackgroundDrawable != null) {
			setProgressBackgorundDrawable(progressBackgroundDrawable);
		}
		a.recycle();
	}

	public void setOnProgressChangedListener(OnProgressChangedListener listener){
		progressChangedListener = listener;
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The background is drawn first so that the thumb is painted on top of it.
		if (mProgressBackgorundDrawable != null) {
			mProgressBackgorundDrawable.draw(canvas);
		}

		if (mThumb != null) {
			mThumb.draw(canvas);
		}
	}


	public void setProgressBackgorundDrawable(Drawable progressBackgorundDrawable){
		mProgressBackgorundDrawable = progressBackgorundDrawable;
		setProgressBackgorundBounds();
		invalidate();
	}

	public void setThumb(@Nullable Drawable thumb) {
		mThumb = thumb;
		setThumbBounds();
		invalidate();
	}

	@Nullable
	public Drawable getThumb() {
		return mThumb;
	}

	public void setProgress(@FloatRange(from = 0) float progress) {
		if (progress > mMaxProgress) {
			// Values above the max wrap around by modulo: with a max of 100, 250 becomes 50. A
			// value equal to the max is kept as it is.
			mProgress = progress % mMaxProgress;
		} else {
			mProgress = progress;
		}

		setThumbBounds();

		if(progressChangedListener != null){
			progressChangedListener.onProgressChanged(this, mProgress);
		}

		invalidate();
	}

	@FloatRange(from = 0)
	public float getProgress(){
		return mProgress;
	}

	/**
	 * Progress is not rescaled, so the thumb moves to the new ratio. With progress 50, raising the
	 * max from 100 to 200 moves the thumb from half to a quarter of the track.
	 */
	public void setMaxProgress(@FloatRange(from = 0) float maxProgress) {
		mMaxProgress = maxProgress;
		setThumbBounds();
		invalidate();
	}

	@FloatRange(from = 0)
	public float getMaxProgress(){
		return mMaxProgress;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		setThumbBounds();
		setProgressBackgorundBounds();
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no thumb set, a press or move leaves this at 0, so progress resets to 0.
		float newProgress = 0;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// throw away if its the thumb is not touched
				if (getThumb() != null) {
					// A 2 dp slop, converted to pixels for the current screen density.
					float clickTouchSlopPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());

					touchAllowedArea.top = 0;
					touchAllowedArea.bottom = getHeight();
					touchAllowedArea.left = getThumb().getBounds().left - clickTouchSlopPixels;
					touchAllowedArea.right = getThumb().getBounds().right + clickTouchSlopPixels;

					// Returning false from a press tells Android that the view does not want the
					// rest of this gesture.
					if (!isJumpEnabled && !touchAllowedArea.contains((int) event.getX(), (int) event.getY())) {
						return false;
					}
				}
				// falls through to update the position like a move
			case MotionEvent.ACTION_MOVE:
				if (getThumb() != null) {
					int thumbWidth = getThumb().getBounds().width();
					float thumbHalf = thumbWidth * .5f;
					// The thumb's left edge can travel over the width minus the padding minus one
					// thumb width.
					int widthWithoutPadding = getWidth() - getPaddingLeft() - getPaddingRight() - thumbWidth;
					float progressRatio;
					float realMax = widthWithoutPadding;

					// progress available, get touched X
					if (event.getX() < thumbHalf + getPaddingLeft()) {
						progressRatio = 0;
					} else if (event.getX() > getWidth() - (thumbHalf + getPaddingRight())) {
						progressRatio = 1;
					} else {
						// Example: width 300, no padding, thumb 40 gives thumbHalf 20 and a track
						// of 260. A touch at x 150 gives (150 - 20) / 260 = 0.5, which is progress
						// 50 at max 100. A touch below x 20 clamps to 0, and one above 280 clamps
						// to 1.
						progressRatio = (event.getX() - (thumbHalf + getPaddingLeft())) / realMax;
					}

					newProgress = progressRatio * mMaxProgress;
				}
				break;
			// Other actions, such as lifting the finger, only redraw and leave progress unchanged.
			default:
				invalidate();
				return true;
		}

		// Touch sets the field directly and skips setProgress, so no modulo is applied. The ratio
		// is already clamped to the range 0 to 1.
		mProgress = newProgress;
		setThumbBounds();

		if(progressChangedListener != null){
			progressChangedListener.onProgressChanged(this, mProgress);
		}
		invalidate();

		return true;
	}


	private void setThumbBounds() {
		int horizontalPaddings = getPaddingLeft() + getPaddingRight();
		int verticalPaddings = getPaddingTop() + getPaddingBottom();

		int availableWidth = getWidth() - horizontalPaddings;
		int availableHeight = getHeight() - verticalPaddings;

		// The thumb is square, with its side equal to the padded height. onTouchEvent reads this
		// width back from the thumb's bounds.
		int thumbWidth = availableHeight;

		float realMin = 0;
		float realMax = availableWidth - thumbWidth;
		float progressRatio = mProgress / mMaxProgress;
		// Example: width 300, height 40, no padding gives a square 40 px thumb and realMax 260.
		// Progress 25 of 100 puts the thumb at left 65 and right 105.
		float realPos = realMin + (realMax - realMin) * progressRatio;
		float thumbLeft =  realPos + getPaddingLeft();

		if (mThumb != null) {
			mThumb.setBounds((int) thumbLeft, getPaddingTop(), (int) thumbLeft + thumbWidth, getHeight() - getPaddingBottom());
		}
	}

	private void setProgressBackgorundBounds() {
		int availableHeight = getHeight() - getPaddingBottom() - getPaddingTop();
		float topMiddle = getHeight() * .5f;
		
		if (mProgressBackgorundDrawable != null) {
			// The bar is inset by half a thumb width on each side, so its ends sit under the
			// thumb's centre at 0 and at max. It is centred on half the view height, with
			// mProgressBackgroundWidth as its thickness.
			mProgressBackgorundDrawable.setBounds(
					(int) (getPaddingLeft() + availableHeight * 0.5f),
					(int) (topMiddle - mProgressBackgroundWidth * 0.5f),
					(int) (getWidth() - (getPaddingRight() +  availableHeight *0.5f)),
					(int) (topMiddle + mProgressBackgroundWidth * 0.5f));
		}
	}

	/**
	 * Called after setProgress and after each press or move, with the stored progress.
	 */
	public interface OnProgressChangedListener {
		void onProgressChanged(HorizontalSeekBar seekBar, float progress);
	}
}
