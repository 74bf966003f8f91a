/*
 * Keeps a bitmap with its centre, scales and angle. updateMatrix turns these into one matrix,
 * which draw applies and containsPoint inverts, so hit tests match what is drawn. Layouts come in
 * through setTransform or through setLayout, which draggable and locked gate, and getTransform
 * exports the current state in the same form.
 */
package com.pelrario.ghostinphotoprank.path;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/**
 * A bitmap drawn centred on (centerX, centerY), scaled and rotated (angle in degrees) about its
 * centre. A highlighted item gets a border.
 */
public class StickerItem {
    private final Bitmap bitmap;
    /**
     * Bitmap filtering and anti-aliasing smooth scaled and rotated edges; applyColors also stores
     * its tint on this paint.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    /**
     * One matrix is reused and rebuilt for each draw and each hit test.
     */
    private final Matrix matrix = new Matrix();
    /**
     * draggable starts false, so setLayout ignores every layout until setDraggable(true).
     */
    private float centerX, centerY, scaleX = 1, scaleY = 1, angle;
    private boolean highlighted, draggable, locked;

    public StickerItem(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getAngle() {
        return angle;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    /**
     * A non-draggable item ignores gestures.
     */
    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    /**
     * A locked item can still be dragged but keeps its scale and angle.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    void moveTo(float x, float y) {
        centerX = x;
        centerY = y;
    }

    /**
     * Puts the bitmap's top-left corner, at natural size, on position; resetTransform also drops
     * scale and rotation.
     */
    public void placeAt(int[] position, boolean resetTransform) {
        if (resetTransform) {
            scaleX = scaleY = 1;
            angle = 0;
        }
        // Example: a 200x100 bitmap with position (10,20) gets its centre at (110,70); the natural
        // size is used, so an unreset scale or angle puts the drawn corner elsewhere.
        moveTo(position[0] + bitmap.getWidth() / 2f, position[1] + bitmap.getHeight() / 2f);
    }

    public FrameSticker.StickerLayout getTransform() {
        FrameSticker.StickerLayout layout = new FrameSticker.StickerLayout();
        // Uniform scale is flagged off and separate scales on, so applying this layout restores
        // each axis and the angle exactly.
        layout.set(centerX, centerY, false, 1, true, scaleX, scaleY, true, angle);
        return layout;
    }

    public void setTransform(FrameSticker.StickerLayout layout) {
        moveTo(layout.x, layout.y);
        // Separate scales win when both flags are set; the position is applied in every case.
        if (layout.updateScaleXY) {
            scaleX = layout.scaleX;
            scaleY = layout.scaleY;
        } else if (layout.updateScale) {
            scaleX = scaleY = layout.scale;
        }
        if (layout.updateAngle) {
            angle = layout.angle;
        }
    }

    /**
     * @return whether the item changed.
     */
    public boolean setLayout(FrameSticker.StickerLayout layout) {
        if (!draggable) {
            return false;
        }
        if (locked) {
            // A locked item takes only the position and ignores the layout's scale and angle.
            moveTo(layout.x, layout.y);
        } else {
            setTransform(layout);
        }
        return true;
    }

    private Matrix updateMatrix() {
        // The order matters: the bitmap's centre goes to the origin, is scaled and rotated there,
        // then moved to (centerX, centerY); other orders would scale and rotate about the top-left
        // corner.
        matrix.setTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postScale(scaleX, scaleY);
        matrix.postRotate(angle);
        matrix.postTranslate(centerX, centerY);
        return matrix;
    }

    public boolean containsPoint(float x, float y) {
        Matrix inverse = new Matrix();
        // Mapping the point back into bitmap pixels turns the rotated-rectangle test into a bounds
        // check. Example: 100x100 at centre (200,200), scale 2: (290,200) maps to (95,50), inside;
        // (310,200) maps to (105,50), outside.
        updateMatrix().invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        // The edges count as inside.
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    public boolean containsDownPoint(float x, float y) {
        return containsPoint(x, y);
    }

    public boolean containsUpPoint(float x, float y) {
        return containsPoint(x, y);
    }

    /**
     * Tints the bitmap with the first colour.
     */
    public void applyColors(Resources resources, int[] colors) {
        // Only colors[0] is used; SRC_ATOP keeps the bitmap's alpha, so transparent pixels stay
        // transparent.
        paint.setColorFilter(new PorterDuffColorFilter(colors[0], PorterDuff.Mode.SRC_ATOP));
    }

    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(updateMatrix());
        canvas.drawBitmap(bitmap, 0, 0, paint);
        if (highlighted) {
            Paint border = new Paint();
            border.setStyle(Paint.Style.STROKE);
            border.setColor(Color.WHITE);
            // The border is drawn in bitmap pixels, so its width is divided by the larger scale to
            // stay about 3 px on screen; at scale 2 it is 1.5.
            border.setStrokeWidth(3 / Math.max(scaleX, scaleY));
            canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), border);
        }
        canvas.restore();
    }
}
