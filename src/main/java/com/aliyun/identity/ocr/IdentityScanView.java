/*
 * Draws a dim overlay over the whole view except a card-shaped rectangle, and draws the hole
 * picture inside that rectangle. Callers set the rectangle's top-left corner. autoLayout derives
 * its width and height from the view's width, and onSizeChanged reruns it whenever the size
 * changes. onDraw paints four dim bands around the hole (above, below, left and right) instead of
 * one full rectangle, so the hole itself is never painted. setHoleLeft and setHoleTop do not
 * redraw, so a caller that changes the margin after layout must call autoLayout and refresh
 * itself.
 */
package com.aliyun.identity.ocr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Dims the screen around a card-shaped hole and draws the hole picture in it.
 */
public class IdentityScanView extends FrameLayout {
    // width to height of an ID card (85.6 mm x 54 mm)
    private static final float CARD_RATIO = 85.6f / 54f;

    private final Paint dimPaint = new Paint();
    private Drawable holePicture;
    private float holeLeft;
    private float holeTop;
    private float holeWidth;
    private float holeHeight;

    public IdentityScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(0x99000000);
        // A FrameLayout skips onDraw by default, so without this the dim bands and the hole
        // picture would never appear.
        setWillNotDraw(false);
    }

    public void setHolePicture(Drawable holePicture) {
        this.holePicture = holePicture;
        invalidate();
    }

    public void setHoleLeft(float holeLeft) {
        this.holeLeft = holeLeft;
    }

    public void setHoleTop(float holeTop) {
        this.holeTop = holeTop;
    }

    /**
     * Sizes the hole to the view's width less the left margin on both sides, in the card's ratio.
     */
    public void autoLayout() {
        // Example: a 1080 px wide view with holeLeft 60 gives holeWidth 960 and holeHeight 960 /
        // (85.6 / 54), about 605.6. A margin wider than half the view clamps the width to 0, which
        // leaves a zero-size hole.
        holeWidth = Math.max(0, getWidth() - 2 * holeLeft);
        holeHeight = holeWidth / CARD_RATIO;
    }

    public void refresh() {
        invalidate();
    }

    public void stopScanAnimation() {
        clearAnimation();
    }

    public float getHoleLeft() {
        return holeLeft;
    }

    public float getHoleTop() {
        return holeTop;
    }

    public float getHoleWidth() {
        return holeWidth;
    }

    public float getHoleHeight() {
        return holeHeight;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        autoLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float right = holeLeft + holeWidth;
        float bottom = holeTop + holeHeight;
        canvas.drawRect(0, 0, getWidth(), holeTop, dimPaint);
        canvas.drawRect(0, bottom, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(0, holeTop, holeLeft, bottom, dimPaint);
        canvas.drawRect(right, holeTop, getWidth(), bottom, dimPaint);
        if (holePicture != null) {
            // The bounds are truncated to int, so the picture can stop up to a pixel short of the
            // float edges of the dim bands.
            holePicture.setBounds((int) holeLeft, (int) holeTop, (int) right, (int) bottom);
            holePicture.draw(canvas);
        }
    }
}
