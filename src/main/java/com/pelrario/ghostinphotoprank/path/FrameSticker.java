package com.pelrario.ghostinphotoprank.path;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.net.Uri;

/**
 * The photo in one slot of a frame: drawn behind the frame, clipped to the slot's outline, and
 * hit only inside that outline.
 */
public class FrameSticker {
    private final StickerItem photo;
    private Path path = new Path();
    private RectF frameRect, mappedRect;
    private Uri imageUri;

    public FrameSticker(Bitmap bitmap, Resources resources) {
        photo = new StickerItem(bitmap);
    }

    public float getCenterX() {
        return photo.getCenterX();
    }

    public float getCenterY() {
        return photo.getCenterY();
    }

    public float getScaleX() {
        return photo.getScaleX();
    }

    public float getScaleY() {
        return photo.getScaleY();
    }

    public float getAngle() {
        return photo.getAngle();
    }

    public void setScaleX(float scaleX) {
        photo.setScaleX(scaleX);
    }

    public void setScaleY(float scaleY) {
        photo.setScaleY(scaleY);
    }

    public void setDraggable(boolean draggable) {
        photo.setDraggable(draggable);
    }

    public boolean setLayout(StickerLayout layout) {
        return photo.setLayout(layout);
    }

    /**
     * The slot in frame bitmap pixels.
     */
    public void setFrameRect(RectF frameRect) {
        this.frameRect = frameRect;
    }

    /**
     * The slot in view coordinates.
     */
    public void setMappedRect(RectF mappedRect) {
        this.mappedRect = mappedRect;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    /**
     * Slot photos lie behind the frame.
     */
    public boolean isOnTop() {
        return false;
    }

    public Path getPath() {
        return path;
    }

    /**
     * Centres the photo in the mapped slot rect and clips it there.
     */
    public void loadDefault(Resources resources) {
        loadInBounds(resources, mappedRect);
    }

    public void loadInBounds(Resources resources, RectF bounds) {
        Path rect = new Path();
        rect.addRect(bounds, Path.Direction.CW);
        loadInPath(resources, bounds, rect);
    }

    /**
     * Centres the photo in bounds and clips it to path.
     */
    public void loadInPath(Resources resources, RectF bounds, Path path) {
        this.path = path;
        photo.moveTo(bounds.centerX(), bounds.centerY());
    }

    public boolean containsPoint(float x, float y) {
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        Region region = new Region();
        region.setPath(path, new Region((int) Math.floor(bounds.left), (int) Math.floor(bounds.top),
                (int) Math.ceil(bounds.right), (int) Math.ceil(bounds.bottom)));
        return region.contains((int) x, (int) y);
    }

    public void draw(Canvas canvas) {
        canvas.save();
        canvas.clipPath(path);
        photo.draw(canvas);
        canvas.restore();
    }

    /**
     * A position, scale and angle for an item, with flags saying which of uniform scale, separate
     * x/y scales and angle apply.
     */
    public static class StickerLayout {
        float x, y, scale, scaleX, scaleY, angle;
        boolean updateScale, updateScaleXY, updateAngle;

        public void set(float x, float y, boolean updateScale, float scale, boolean updateScaleXY,
                        float scaleX, float scaleY, boolean updateAngle, float angle) {
            this.x = x;
            this.y = y;
            this.updateScale = updateScale;
            this.scale = scale;
            this.updateScaleXY = updateScaleXY;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.updateAngle = updateAngle;
            this.angle = angle;
        }
    }
}
