/*
 * Numeric text field that draws a prefix before its value and a suffix after it, and keeps the
 * value from being empty or starting with a redundant zero. The prefix is a text-only drawable set
 * as the start compound drawable. The suffix is painted in onDraw just past the measured prefix
 * and value. Both use one shared paint and the first-line baseline that onDraw records. With
 * protection from zero set, a zero or unparsable value blocks closing the keyboard and the done
 * action.
 */
package com.lornetec.motionbox.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.support.v7.widget.AppCompatEditText
import android.text.InputType
import android.text.TextPaint
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Toast

import com.lornetec.motionbox.R

class ExtendedEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    /**
     * Refreshed on each onDraw and read by TagDrawable.draw to align the prefix.
     */
    private var mLine0Baseline: Int = 0
    private var mTextPaint: TextPaint
    private var mSuffix: String? = ""
    private var mPrefix: String? = ""
    private var line0bounds: Rect
    private var isFlexibleContentSize: Boolean = false
    private var isProtectionFromZeroEnabled: Boolean = false
    /**
     * Text size in pixels at construction, which is also the prefix drawable's height.
     */
    private var mFontHeight: Float = 0.toFloat()
    private var prefixDrawable: TagDrawable? = null

    init {
        mTextPaint = TextPaint()
        line0bounds = Rect()
        val a = context.obtainStyledAttributes(attrs, R.styleable.ExtendedEditText)
        try {
            mSuffix = a.getString(R.styleable.ExtendedEditText_suffix)
            mPrefix = a.getString(R.styleable.ExtendedEditText_prefix)
            isFlexibleContentSize = a.getBoolean(R.styleable.ExtendedEditText_flexibleContentSize, false)
            isProtectionFromZeroEnabled = a.getBoolean(R.styleable.ExtendedEditText_protectionFromZero, false)
        } finally {
            a.recycle()
        }

        mFontHeight = this.textSize
        mTextPaint.color = this.currentTextColor
        mTextPaint.isAntiAlias = true
        mTextPaint.textSize = mFontHeight
        mTextPaint.typeface = Typeface.create("sans-serif-condensed", Typeface.BOLD)
        mTextPaint.textAlign = Paint.Align.LEFT

        // Only a non-empty prefix gets a drawable; a null or empty one leaves the start drawable
        // unset.
        if (mPrefix?.isEmpty() == false) {
            prefixDrawable = TagDrawable()
            prefixDrawable?.setText(mPrefix)
            this.setCompoundDrawablesRelative(prefixDrawable, null, null, null)
        }
    }

    fun setSuffix(text: String) {
        mSuffix = text
    }

    override fun setOnClickListener(l: View.OnClickListener?) {
        super.setOnClickListener(l)
        // When the field holds just "0", the cursor goes after it.
        if (text?.length == 1 && text?.first() == '0') {
            setSelection(1)
        }
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        // A cursor at the start of a lone "0" is moved behind it, and the early return keeps super
        // from seeing that position.
        if (selStart == 0 && selEnd == 0) {
            if (text?.length == 1 && text?.first() == '0') {
                setSelection(1)
                return
            }
        }
        super.onSelectionChanged(selStart, selEnd)
    }

    override fun onTextChanged(text: CharSequence, start: Int, lengthBefore: Int, lengthAfter: Int) {
        // An emptied field becomes "0". A leading zero is dropped when more characters follow and
        // there is no decimal point, so "05" becomes "5" with the cursor at 1, while "0.5" is
        // kept.
        if (text.isEmpty()) {
            setText("0")
            setSelection(1)
        } else if (text[0] == '0' && text.length > 1 && !text.contains(".")) {
            val newString = text.toString().substring(1)
            setText(newString)
            // text.length - 1 is the length after dropping one character, so the cursor lands at
            // the end.
            setSelection(text.length - 1)
        }
        super.onTextChanged(text, start, lengthBefore, lengthAfter)

        if (isFlexibleContentSize) {
            hint = this.text.toString() + (mSuffix ?: "") + (mPrefix ?: "")
        }
    }

    override fun setTypeface(typeface: Typeface) {
        super.setTypeface(typeface)
        postInvalidate()
    }

    override fun onDraw(c: Canvas) {
        // Fetch the text baseline so that the prefix label is in line with first text line.
        mLine0Baseline = getLineBounds(0, line0bounds)

        super.onDraw(c)
        // The suffix x is the width of prefix plus value in the shared paint, shifted by the left
        // padding. For example, a width of 50 with padding 8 starts the suffix at 58.
        val valueLength = mTextPaint.measureText((prefixDrawable?.text ?: "") + text.toString())
        c.drawText(mSuffix ?: "", valueLength + paddingLeft, mLine0Baseline.toFloat(), mTextPaint)
    }

    override fun setTextColor(color: Int) {
        super.setTextColor(color)
        // Keeps the drawn prefix and suffix the same color as the value.
        mTextPaint.color = color
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ENTER) && event.action == KeyEvent.ACTION_UP) {
            // The trimmed text is parsed, and anything unparsable counts as 0.
            val value = try {
                text.toString().trim().toFloat()
            } catch (ignore: NumberFormatException) {
                0f
            }

            // The input type must equal plain number or number with decimal exactly, or the check
            // is skipped. Returning true consumes the key.
            if (value == 0f && (inputType == InputType.TYPE_CLASS_NUMBER || inputType == (InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)) && isProtectionFromZeroEnabled) {
                Toast.makeText(this.context, "Value cannot be 0.", Toast.LENGTH_SHORT).show()
                return true
            } else {
                clearFocus()
                return super.onKeyPreIme(keyCode, event)
            }
        } else {
            return super.onKeyPreIme(keyCode, event)
        }
    }

    /**
     * Only IME_ACTION_DONE is acted on; other actions return without reaching super.
     */
    override fun onEditorAction(actionCode: Int) {
        val value = try {
            text.toString().trim().toFloat()
        } catch (ignore: NumberFormatException) {
            0f
        }

        if (actionCode == EditorInfo.IME_ACTION_DONE) {
            if (value == 0f && (inputType == InputType.TYPE_CLASS_NUMBER || inputType == (InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)) && isProtectionFromZeroEnabled) {
                Toast.makeText(this.context, "Value cannot be 0.", Toast.LENGTH_SHORT).show()
            } else {
                super.onEditorAction(actionCode)
                clearFocus()
            }
        }
    }

    /**
     * Draws the prefix on the first line's baseline, offset by the canvas clip top.
     */
    private inner class TagDrawable : Drawable() {

        internal var text: String? = ""

        fun setText(text: String?) {
            this.text = text
            // Bounds match the text width and font height, which sizes the space reserved before
            // the value.
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            invalidateSelf()
        }

        override fun draw(canvas: Canvas) {
            canvas.drawText(text!!, 0f,
                    mLine0Baseline + canvas.clipBounds.top.toFloat(), mTextPaint)
        }

        override fun getIntrinsicHeight(): Int {
            return mFontHeight.toInt()
        }

        override fun getIntrinsicWidth(): Int {
            return mTextPaint.measureText(text).toInt()
        }

        override fun setAlpha(alpha: Int) { /* Do nothing */
        }

        override fun setColorFilter(colorFilter: ColorFilter?) { /* Do nothing */
        }

        override fun getOpacity(): Int {
            return PixelFormat.TRANSLUCENT
        }
    }

}
