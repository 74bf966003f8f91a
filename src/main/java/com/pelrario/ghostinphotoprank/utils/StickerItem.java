/*
 * Models one sticker drawn on a canvas: a bitmap with its centre, per-axis scale, rotation in
 * radians, and the box left/top/right/bottom derived from them. initPosition must run first, since
 * it records the bitmap size, the screen extent for the current orientation and the offset used by
 * the first placement. It then calls place, which rejects a box lying entirely within 100 px of,
 * or beyond, any screen edge and otherwise stores the pose. placeFrom sends a Placement through
 * the same check. drawSticker rotates the canvas about the box centre, draws an optional border
 * with corner icons, and records the icons' screen bounds for hitsLeftIcon and hitsRightIcon.
 */
package com.pelrario.ghostinphotoprank.utils;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.EmbossMaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;

public class StickerItem {

    private Bitmap bitmap;
    private Bitmap leftIcon;
    private Bitmap rightIcon;
    /**
     * flags starts at 1, which leaves bit 0x2 clear; placeFrom reads that bit to choose its scale
     * source. width and height are filled by initPosition.
     */
    private int flags = 1, height, width;
    /**
     * Used as the x extent and the y extent respectively by place and initPosition, as set by
     * updateScreenSize.
     */
    private int screenLongSide;
    private int screenShortSide;
    /**
     * Gap between the sticker box and its border; drawSticker adds a further 20 px.
     */
    private int padding = 12;
    private int alpha = 255;
    private String text;
    private Paint paint;
    /**
     * rotation is in radians; drawSticker converts it to degrees.
     */
    private float centerX, centerY, scaleX, scaleY, rotation, left, top, right, bottom;
    private int shape;
    private Matrix matrix;
    private boolean selected, showBorder;
    private int strokeWidth, color = -1;
    /**
     * Two-element [left, top] from initPosition; the first accepted place puts the bitmap's
     * top-left corner there.
     */
    int[] offset;
    /**
     * Icon rectangles in screen coordinates after rotation; null until a bordered draw that
     * includes the icon.
     */
    private RectF leftIconBounds, rightIconBounds;
    /**
     * True from construction until the first accepted place. While true, place substitutes a box
     * built from offset at scale 1.
     */
    private boolean needsInit;
    private boolean clipEnabled = true;
    private RectF clipBounds;

    public int getAlpha() {
        return alpha;
    }

    public float getRotation() {
        return rotation;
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

    /**
     * Builds the box from a centre and scales using the bitmap size halved with integer division,
     * so a 101 px width gives a half width of 50. Example with a 1080 px x extent and half width
     * 100 at scale 1: centre 1000 gives left 900, which is accepted since 900 ≤ 980. Centre 1100
     * gives left 1000, which is rejected; the method returns false and no field changes.
     */
    private boolean place(float newCenterX, float newCenterY, float newScaleX, float newScaleY, float newRotation) {
        float halfWidth = width / 2;
        float scaledHalfWidth = halfWidth * newScaleX;
        float halfHeight = height / 2;
        halfHeight *= newScaleY;
        float newLeft = newCenterX - scaledHalfWidth;
        float newTop = newCenterY - halfHeight;
        float newRight = newCenterX + scaledHalfWidth;
        float newBottom = newCenterY + halfHeight;
        // Reject positions that would push the sticker (almost) off screen
        if (newLeft > screenLongSide - 100.0f) return false;
        if (newRight < 100.0f) return false;
        if (newTop > screenShortSide - 100.0f) return false;
        if (newBottom < 100.0f) return false;
        centerX = newCenterX;
        centerY = newCenterY;
        scaleX = newScaleX;
        scaleY = newScaleY;
        rotation = newRotation;
        left = newLeft;
        top = newTop;
        right = newRight;
        bottom = newBottom;
        // On the first accepted call the requested position and scale are replaced: the box takes
        // the bitmap's own size with its top-left at offset. For example, offset {40, 60} and a
        // 200x100 bitmap give the box 40,60 to 240,160 and centre 140,110. The requested rotation
        // is kept.
        if (needsInit) {
            right = bitmap.getWidth();
            bottom = bitmap.getHeight();
            left = offset[0];
            top = offset[1];
            right += left;
            bottom += top;
            centerX = 0.5f*(right - left) + left;
            centerY = 0.5f*(bottom - top) + top;
            scaleX = 1;
            scaleY = 1;
        }
        needsInit = false;
        return true;
    }

    /**
     * Tests clipBounds when clipping is on and a clip rectangle exists; otherwise it tests the box
     * before rotation, not the rotated outline that is drawn. Coordinates are truncated to int
     * first.
     */
    public boolean containsPoint(float x, float y) {
        if (clipEnabled && clipBounds != null) {
            return clipBounds.contains((int) x, (int) y);
        }
        return (x >= left) && (x <= right)
                && (y >= top) && (y <= bottom);
    }

    /**
     * Landscape puts the larger display dimension in screenLongSide, portrait the smaller, so
     * screenLongSide follows the x axis: 1080x1920 in portrait gives 1080 and 1920.
     */
    private void updateScreenSize(Resources resources){
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        screenLongSide = (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ?
                Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels) :
                Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        screenShortSide = (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ?
                Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) :
                Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    public void drawSticker(Canvas canvas) {
        // Each branch restores this saved state, the null-bitmap one included, so the clip and
        // rotation do not carry into later drawing on the canvas.
        canvas.save();
        float midX = (right + left) / 2.0f;
        float midY = (bottom + top) / 2.0f;

        if(bitmap == null){
            canvas.restore();
        }else {
            Rect bound = new Rect((int) left, (int) top, (int) right, (int) bottom);


            if (clipEnabled && clipBounds != null) {
                canvas.clipRect(clipBounds);
            }
            // Rotates about the box centre; 0.5 rad becomes about 28.6 degrees.
            canvas.translate(midX, midY);
            canvas.rotate(rotation * 180 / (float) Math.PI);
            canvas.translate(-midX, -midY);


            // matrix repeats the canvas transform so rectangles laid out in unrotated coordinates
            // can be mapped to where they appear on screen.
            matrix.reset();
            matrix.preTranslate(midX, midY);
            matrix.preRotate(rotation * 180 / (float) Math.PI);
            matrix.preTranslate(-midX, -midY);
            if (isShowBorder()) {
                // This local paint shadows the field for the border only; the bitmap below is
                // drawn with the field paint that carries alpha.
                Paint paint = new Paint();
                paint.setColor(color);
                paint.setMaskFilter(new EmbossMaskFilter(new float[]{0f, 1f, .5f}, 0.8f, 3f, 3f));
                paint.setStrokeWidth(strokeWidth);
                paint.setStyle(Paint.Style.STROKE);

                Path shapePath = new Path();

                if (shape == 0) {
                    // The border sits padding + 20 = 32 px outside the box on each side, so a box
                    // left of 100 gives a border left of 68.
                    Rect rect = new Rect((int) left - padding - 20, (int) top - padding - 20, (int) right + padding + 20, (int) bottom + padding + 20);
                    canvas.drawRect(rect, paint);
                    if (leftIcon != null) {
                        // Each icon is a square as wide as the icon, centred on a top corner of
                        // the border. It is drawn on the rotated canvas, then mapRect turns its
                        // rectangle into the axis-aligned bounds of its rotated position.
                        leftIconBounds = new RectF(rect.left - leftIcon.getWidth() / 2, rect.top - leftIcon.getWidth() / 2, rect.left + leftIcon.getWidth() / 2, rect.top + leftIcon.getWidth() / 2);
                        canvas.drawBitmap(leftIcon, null, leftIconBounds, null);
                        matrix.mapRect(leftIconBounds);
                    }
                    if (rightIcon != null) {
                        rightIconBounds = new RectF(rect.right - rightIcon.getWidth() / 2, rect.top - rightIcon.getWidth() / 2, rect.right + rightIcon.getWidth() / 2, rect.top + rightIcon.getWidth() / 2);
                        canvas.drawBitmap(rightIcon, null, rightIconBounds, null);
                        matrix.mapRect(rightIconBounds);
                    }
                }

                if (shape != 0) {
                    canvas.drawPath(shapePath, paint);
                }
            }
            // Alpha (0 to 255) applies only to the sticker bitmap, which is stretched into the box
            // truncated to ints.
            paint.setAlpha(alpha);
            canvas.drawBitmap(bitmap, null, bound, paint);
            canvas.restore();
        }
    }

    /**
     * Neither sizes nor places the sticker; needsInit stays true until initPosition leads to an
     * accepted place.
     */
    public StickerItem(Bitmap bitmap, Resources resources){
        shape = 0;
        paint = new Paint();
        matrix = new Matrix();
        clipEnabled = true;
        cornerRadius = 10;
        this.bitmap = bitmap;
        this.needsInit = true;
        updateScreenSize(resources);
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    private float cornerRadius;

    public String getText() {
        return text;
    }

    public boolean isShowBorder() {
        return showBorder;
    }

    /**
     * Relies on bounds from the latest bordered draw that included this icon, so it returns false
     * until such a draw has happened.
     */
    public boolean hitsRightIcon(float x, float y) {
        if (rightIconBounds != null) {
            return rightIconBounds.contains((int) x, (int) y);
        } else {
            return false;
        }
    }

    public boolean hitsLeftIcon(float x, float y) {
        if (leftIconBounds != null) {
            return leftIconBounds.contains((int) x, (int) y);
        } else {
            return false;
        }
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Refreshes the screen and bitmap sizes, picks a target pose and passes it to place with
     * rotation 0, so any earlier rotation is cleared.
     */
    public void initPosition(Resources resources, int[] offsets) {
        updateScreenSize(resources);
        offset = offsets;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        float x,y,sx,sy;


        // First placement picks a random centre at least 100 px inside each edge and a random
        // uniform scale. A 1920x1080 landscape screen with a 400x300 bitmap gives maxscale 4.8 and
        // a scale in [0.2, 1.64). These values only have to pass place's margin check, because
        // place then swaps in the offset box at scale 1.
        if (needsInit == true) {
            x = ((float) (Math.random() * (screenLongSide-200)) + 100);
            y = ((float) (Math.random() * (screenShortSide-200)) + 100);

            float maxscale = (float) Math.max(this.screenLongSide, this.screenShortSide) / (float) Math.max(this.width, this.height);
            sx = sy = (float) (0.2 + Math.random() * maxscale * 0.3);

        } else {
            //重新放置时位置不变
            x = centerX;
            y = centerY;
            sx = scaleX;
            sy = scaleY;

            // Later calls keep the centre and scale but move the centre to 100 px from an edge
            // when the old box lies past it, e.g. after the screen turns: left 1500 with a 1080 px
            // x extent sets the centre x to 980.
            if (right < 100) {
                x = 100;
            } else if (left > screenLongSide - 100) {
                x = screenLongSide - 100;
            }
            if (bottom < 100) {
                y = 100;
            } else if (top > screenShortSide - 100) {
                y = screenShortSide - 100;
            }
        }
        place(x, y, sx, sy, 0);
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setRightIcon(Bitmap icon) {
        rightIcon = icon;
    }

    public void setLeftIcon(Bitmap icon) {
        leftIcon = icon;
    }

    /**
     * With bit 0x2 of flags clear, both axes use placement.getScaleX(); with it set, x uses
     * getScaleY() and y uses getScaleZ(). Returns place's result, which is false when the pose
     * fails the margin check.
     */
    public boolean placeFrom(StickerItem.Placement placement) {
        float posX = placement.getX();
        float posY = placement.getY();
        float sx = (flags & 0x2) != 0 ? placement.getScaleY() : placement.getScaleX();
        float sy = (flags & 0x2) != 0 ? placement.getScaleZ() : placement.getScaleX();
        float angle = placement.getRotation();
        return place(posX, posY, sx, sy, angle);
    }

    public void setCornerRadius(float radius) {
        cornerRadius = radius;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Value holder whose getters return defaults (scale 1, rotation 0) unless the matching has
     * flag is set; getScaleZ is gated by hasScaleY.
     */
    public static class Placement {
        boolean hasRotation;
        boolean hasScaleX;
        boolean hasScaleY;
        float x;
        float scaleX;
        float scaleY;
        float scaleZ;
        float rotation;
        float y;

        public float getRotation() {
            if (!hasRotation) {
                return 0.0F;
            }
            return rotation;
        }

        public float getScaleX() {
            if (!hasScaleX) {
                return 1.0F;
            }
            return scaleX;
        }

        public float getScaleY() {
            if (!hasScaleY) {
                return 1.0F;
            }
            return scaleY;
        }

        public float getScaleZ() {
            if (!hasScaleY) {
                return 1.0F;
            }
            return scaleZ;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }


        /**
         * A zero scale is stored as 1. The has flags are left unchanged, so on a fresh Placement
         * the scale and rotation getters still return 1 and 0 after this call.
         */
        protected void setValues(float newX, float newY,
                                 float newScaleX, float newScaleY, float newScaleZ, float newRotation
        ) {
            x = newX;
            y = newY;
            if(newScaleX == 0){
                scaleX = 1.0f;
            }else {
                scaleX = newScaleX;
            }
            if(newScaleY == 0){
                scaleY = 1.0f;
            }else {
                scaleY = newScaleY;
            }
            if(newScaleZ == 0){
                scaleZ = 1.0f;
            }else {
                scaleZ = newScaleZ;
            }

            rotation = newRotation;
        }

        /**
         * Sets the flags together with the values. With hasScaleY false, both getScaleY and
         * getScaleZ return 1 whatever values are passed; zero scales are again stored as 1.
         */
        public void setValuesWithFlags(float newX, float newY, boolean hasScaleX,
                                       float newScaleX, boolean hasScaleY, float newScaleY, float newScaleZ, boolean hasRotation,
                                       float newRotation)
        {
            x = newX;
            y = newY;
            this.hasScaleX = hasScaleX;
            if(newScaleX == 0) {
                scaleX = 1.0f;
            }else {
                scaleX = newScaleX;
            }

            this.hasScaleY = hasScaleY;
            if(newScaleY == 0){
                scaleY = 1.0f;
            }else {
                scaleY = newScaleY;
            }

            if(newScaleZ == 0){
                scaleZ = 1.0f;
            }else {
                scaleZ = newScaleZ;
            }

            this.hasRotation = hasRotation;
            rotation = newRotation;
        }
    }
}
