/*
 * A compound view that inflates eight vertical sliders, joins the centres of neighbouring slider
 * thumbs with white lines drawn into an image view, and reports each slider's position as an
 * inverted fraction through values. Every constructor runs init first, which looks up the child
 * views, so the attribute setters that follow have views to act on. When a slider's progress
 * changes, and once after the first layout, the lines are redrawn and then the registered listener
 * is notified. Text rows above and below the sliders, an info message toggled by a button, and a
 * reset action are also managed here.
 */
package com.lornetec.motionbox.components

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.lornetec.motionbox.R

@Suppress("NAME_SHADOWING")
class WarperView : ConstraintLayout {

    companion object {
        /**
         * The count is fixed at 8; init fills indices 0 to 7 by hand from matching layout ids, so
         * changing it also needs matching ids and init lines.
         */
        fun getSectionCount() = 8
    }

    /**
     * Entries stay null until init fills them, which is why every use goes through a safe call.
     */
    private val sliders: Array<VerticalSeekBar?> = arrayOfNulls<VerticalSeekBar>(getSectionCount())
    private val durationTextViews: Array<TextView?> = arrayOfNulls(getSectionCount())
    private val timeTextViews: Array<TextView?> = arrayOfNulls(getSectionCount())
    private var warperLineImageView: ImageView? = null
    private var topTextsLayout: View? = null
    private var bottomTextsLayout: View? = null
    private var infoTextView: TextView? = null
    /**
     * Flipped by the info button; it starts false, so the first tap shows the info text.
     */
    private var isInfoShowing = false
    private var sliderValueChangedListener: OnSliderValueChangedListener? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // init must come before the attribute reads, because setInfoMessage and setSlidersThumb
        // use safe calls on views that init looks up, and would do nothing without them.
        init()
        val ta = context.obtainStyledAttributes(attrs, R.styleable.WarperView)
        try {
            val infoMessage = ta.getString(R.styleable.WarperView_infoMessage)
            // With no color attribute the text color is set to transparent, so the message cannot
            // be seen.
            val infoMessageColor = ta.getColor(R.styleable.WarperView_infoMessageColor, Color.TRANSPARENT)
            if (infoMessage != null) setInfoMessage(infoMessage)
            setInfoMessageColor(infoMessageColor)

            val slidersThumb = ta.getDrawable(R.styleable.WarperView_slidersThumb)
            if (slidersThumb != null) {
                setSlidersThumb(slidersThumb)
            }
        } catch (e: Exception) {
            // Any failure is printed and the attributes after it are skipped; finally still
            // recycles the TypedArray.
            e.printStackTrace()
        } finally {
            ta.recycle()
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Same attribute handling as the two-argument constructor.
        init()
        val ta = context.obtainStyledAttributes(attrs, R.styleable.WarperView)
        try {
            val infoMessage = ta.getString(R.styleable.WarperView_infoMessage)
            val infoMessageColor = ta.getColor(R.styleable.WarperView_infoMessageColor, Color.TRANSPARENT)
            if (infoMessage != null) setInfoMessage(infoMessage)
            setInfoMessageColor(infoMessageColor)

            val slidersThumb = ta.getDrawable(R.styleable.WarperView_slidersThumb)
            if (slidersThumb != null) {
                setSlidersThumb(slidersThumb)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            ta.recycle()
        }
    }

    /**
     * Each slider gives 1 minus progress over maxProgress, so the top of the slider is low and the
     * bottom is high. For example, progress 30 of 100 gives 0.7, and a null slider counts as 50 of
     * 100, giving 0.5.
     */
    val values: FloatArray get() {
        val result = FloatArray(sliders.size)
        for (i in 0 until sliders.size) {
            val progress = sliders[i]?.progress?.toFloat() ?: 50f
            val maxProgress = sliders[i]?.maxProgress?.toFloat() ?: 100f
            val ratio = progress / maxProgress
            var value = 1f - ratio
            // A floor of 0.05 means no section reads as zero; progress 100 of 100 gives 0, which
            // becomes 0.05.
            if (value < 0.05f) value = 0.05f
            result[i] = value
        }
        return result
    }

    fun setOnSliderValueChangedListener(listener: OnSliderValueChangedListener) {
        this.sliderValueChangedListener = listener
    }

    private fun init() {
        View.inflate(context, R.layout.component_warper_view, this)
        // The cast throws if the id is missing or is not a VerticalSeekBar, so the layout must
        // contain all eight slider ids.
        sliders[0] = findViewById<View>(R.id.warper_slider1) as VerticalSeekBar
        sliders[1] = findViewById<View>(R.id.warper_slider2) as VerticalSeekBar
        sliders[2] = findViewById<View>(R.id.warper_slider3) as VerticalSeekBar
        sliders[3] = findViewById<View>(R.id.warper_slider4) as VerticalSeekBar
        sliders[4] = findViewById<View>(R.id.warper_slider5) as VerticalSeekBar
        sliders[5] = findViewById<View>(R.id.warper_slider6) as VerticalSeekBar
        sliders[6] = findViewById<View>(R.id.warper_slider7) as VerticalSeekBar
        sliders[7] = findViewById<View>(R.id.warper_slider8) as VerticalSeekBar
        durationTextViews[0] = findViewById(R.id.warper_duration_text1)
        durationTextViews[1] = findViewById(R.id.warper_duration_text2)
        durationTextViews[2] = findViewById(R.id.warper_duration_text3)
        durationTextViews[3] = findViewById(R.id.warper_duration_text4)
        durationTextViews[4] = findViewById(R.id.warper_duration_text5)
        durationTextViews[5] = findViewById(R.id.warper_duration_text6)
        durationTextViews[6] = findViewById(R.id.warper_duration_text7)
        durationTextViews[7] = findViewById(R.id.warper_duration_text8)
        timeTextViews[0] = findViewById(R.id.warper_time_text1)
        timeTextViews[1] = findViewById(R.id.warper_time_text2)
        timeTextViews[2] = findViewById(R.id.warper_time_text3)
        timeTextViews[3] = findViewById(R.id.warper_time_text4)
        timeTextViews[4] = findViewById(R.id.warper_time_text5)
        timeTextViews[5] = findViewById(R.id.warper_time_text6)
        timeTextViews[6] = findViewById(R.id.warper_time_text7)
        timeTextViews[7] = findViewById(R.id.warper_time_text8)
        warperLineImageView = findViewById(R.id.warper_line_imageview)
        topTextsLayout = findViewById(R.id.warper_time_texts_layout)
        bottomTextsLayout = findViewById(R.id.warper_duration_texts_layout)

        for (i in 0 until sliders.size) {
            // Redraw comes before the callback, so the listener is called after the new lines are
            // in place.
            sliders[i]?.setOnProgressChangedListener(object : VerticalSeekBar.OnProgressChangedListener {
                override fun onProgressChanged(seekBar: VerticalSeekBar, progress: Int) {
                    drawLines()

                    if (sliderValueChangedListener != null) sliderValueChangedListener!!.onSliderValueChanged()
                }
            })
        }

        // Draw the lines once after the first layout, then stop listening
        addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                drawLines()

                if (sliderValueChangedListener != null) sliderValueChangedListener!!.onSliderValueChanged()

                // Removing itself after the first call means later layout passes do not redraw or
                // notify; after that, only slider changes do.
                removeOnLayoutChangeListener(this)
            }
        })

        val resetSlidersText = findViewById<TextView>(R.id.warper_reset_sliders_text)
        val infoButton = findViewById<ImageButton>(R.id.warper_info_button)
        infoTextView = findViewById(R.id.warper_info_text)

        // Resetting puts every slider at progress 50.
        resetSlidersText.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                resetSliders()
            }
        })

        infoButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The view is made INVISIBLE rather than GONE, so it keeps its place in the
                // layout.
                if (isInfoShowing) {
                    infoTextView!!.visibility = View.INVISIBLE
                    isInfoShowing = false
                } else {
                    infoTextView!!.visibility = View.VISIBLE
                    isInfoShowing = true
                }
            }
        })
    }

    private fun drawLines() {
        // Bitmap.createBitmap rejects a zero width or height, so nothing is drawn before the image
        // view is laid out; the first layout draws the lines.
        if (warperLineImageView != null && warperLineImageView!!.width > 0 && warperLineImageView!!.height > 0) {
            // A fresh bitmap is made on every call and replaces the old image, so earlier lines
            // never need erasing.
            val bitmap = Bitmap.createBitmap(warperLineImageView!!.width, warperLineImageView!!.height, Bitmap.Config.ARGB_4444)
            val canvas = Canvas(bitmap)
            warperLineImageView!!.setImageBitmap(bitmap)

            // The stroke is 2 dp converted to pixels for the display, for example 6 px at density
            // 3.
            var paint = Paint()
            paint.pathEffect = null
            paint.color = Color.WHITE
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, resources.displayMetrics)

            var androidPath = android.graphics.Path()

            // Connect the thumb centers of neighbouring sliders
            for (i in 0 until sliders.size - 1) {
                val slider1 = sliders[i]
                val slider2 = sliders[i + 1]
                val x0 = (slider1?.x ?: 0f) + (slider1?.width ?: 0) * .5f
                val y0 = slider1?.thumb?.bounds?.centerY() ?: 0
                val x1 = (slider2?.x ?: 0f) + (slider2?.width ?: 0) * .5f
                val y1 = slider2?.thumb?.bounds?.centerY() ?: 0
                androidPath.moveTo(x0, y0.toFloat())
                androidPath.lineTo(x1, y1.toFloat())
            }

            androidPath.close()

            canvas.drawPath(androidPath, paint)
        }
    }

    fun setInfoMessage(infoMessage: String) {
        infoTextView?.text = infoMessage
    }

    fun setInfoMessageColor(color: Int) {
        infoTextView?.setTextColor(color)
    }

    fun setSlidersThumb(thumb: Drawable) {
        for (i in 0 until sliders.size) {
            // Each slider gets its own mutated copy, so state changes on one thumb do not affect
            // the others. The !! throws if the drawable has no constant state.
            sliders[i]?.thumb = thumb.constantState!!.newDrawable().mutate()
        }
    }

    fun resetSliders() {
        for (i in 0 until sliders.size) {
            val slider = sliders[i]
            // 50 is the midpoint when maxProgress is 100, which values reports as 0.5.
            slider?.progress = 50
        }
    }

    /**
     * texts needs at least getSectionCount() entries, or indexing throws. Any extra entries are
     * ignored.
     */
    fun setBottomTexts(texts: Array<String?>) {
        for (i in 0 until durationTextViews.size) {
            durationTextViews[i]?.text = texts[i]
        }
    }

    /**
     * Fills the row above the sliders; like setBottomTexts, it needs at least getSectionCount()
     * entries.
     */
    fun setTopTexts(texts: Array<String?>) {
        for (i in 0 until timeTextViews.size) {
            timeTextViews[i]?.text = texts[i]
        }
    }

    fun showTexts() {
        // Both rows change together, and only when both were found in the layout.
        if (topTextsLayout != null && bottomTextsLayout != null) {
            topTextsLayout?.visibility = View.VISIBLE
            bottomTextsLayout?.visibility = View.VISIBLE
        }
    }

    fun hideTexts() {
        if (topTextsLayout != null && bottomTextsLayout != null) {
            topTextsLayout?.visibility = View.INVISIBLE
            bottomTextsLayout?.visibility = View.INVISIBLE
        }
    }

    /**
     * Enabled state goes only to the sliders; the reset text and the info button keep responding.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        sliders.forEach {
            it?.isEnabled = enabled
        }
    }

    /**
     * The callback carries no data; read values to get the current slider positions.
     */
    interface OnSliderValueChangedListener {
        fun onSliderValueChanged()
    }
}
