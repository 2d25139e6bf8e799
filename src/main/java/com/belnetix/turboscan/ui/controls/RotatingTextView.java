/*
 * Draws a TextView's text turned by a stored angle. At 90 or -90 it measures with the width and
 * height specs swapped and draws the layout by hand on a rotated canvas. At 180 or -180 it rotates
 * the normal drawing in place, and any other angle draws unrotated.
 */
package com.belnetix.turboscan.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class RotatingTextView extends TextView {
    /**
     * Only 0, 90, -90, 180 and -180 change measuring or drawing; other values act like 0.
     */
    private int rotationAngle;

    public RotatingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.rotationAngle = 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if ((this.rotationAngle != 90) && (this.rotationAngle != -90)) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Text is laid out against the height limit as if it were the width. For example, a
            // parent offering 100 wide by 300 tall lets a line measure up to 300 wide; a result of
            // 250 by 40 is then reported as 40 by 250.
            super.onMeasure(heightMeasureSpec, widthMeasureSpec);
            this.setMeasuredDimension(this.getMeasuredHeight(), this.getMeasuredWidth());
        }
    }

    /**
     * Stores the angle, then remeasures and redraws.
     */
    public void setRotationAngle(int angle) {
        this.rotationAngle = angle;
        // A layout pass is needed because a quarter turn swaps the measured size, and invalidate
        // alone would redraw at the old size.
        this.requestLayout();
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A half turn draws the text upside down about the view's centre.
        if ((this.rotationAngle == 180) || (this.rotationAngle == -180)) {
            canvas.save();
            canvas.rotate(180f, this.getWidth() / 2f, this.getHeight() / 2f);
            super.onDraw(canvas);
            canvas.restore();
        } else if ((this.rotationAngle != 90) && (this.rotationAngle != -90)) {
            super.onDraw(canvas);
        } else {
            // The colour and drawable state are set by hand because the layout is drawn directly,
            // not through super.onDraw.
            TextPaint paint = this.getPaint();
            paint.setColor(this.getCurrentTextColor());
            paint.drawableState = this.getDrawableState();
            canvas.save();
            if (this.rotationAngle == 90) {
                // After this translate and rotate, a text point (x, y) lands at (width - y, x), so
                // the text starts at the top right and runs downward.
                canvas.translate(this.getWidth(), 0f);
                canvas.rotate(90f);
            } else if (this.rotationAngle == -90) {
                // Here (x, y) lands at (y, height - x), so the text starts at the bottom left and
                // runs upward.
                canvas.translate(0f, this.getHeight());
                canvas.rotate(-90f);
            }

            canvas.translate(this.getCompoundPaddingLeft(), this.getExtendedPaddingTop());
            this.getLayout().draw(canvas);
            canvas.restore();
        }
    }
}
