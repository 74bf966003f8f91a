package com.pelrario.ghostinphotoprank.utils;

import android.view.MotionEvent;

/**
 * Follows the fingers on a sticker: one finger drags it, two also pinch-scale and rotate it. The
 * gesture starts again from the sticker's current placement whenever a finger goes down or up,
 * so changing the number of fingers makes no jump.
 */
public class StickerGesture {

    /**
     * The touch as read from the last event: the centre of the fingers still down, their count,
     * and for two or more, the distance and angle (radians) between the first two.
     */
    public static class Info {
        float x, y, span, angle;
        int count;

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public int getCount() {
            return count;
        }
    }

    private final Info info = new Info();
    private final Info start = new Info();
    private final StickerItem.Placement placement = new StickerItem.Placement();
    private float startX, startY, startScale, startRotation;

    public Info read(MotionEvent event) {
        // A finger being lifted is still in its own event; it is left out.
        int lifted = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float[] xs = new float[2], ys = new float[2];
        float sumX = 0, sumY = 0;
        int n = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == lifted) continue;
            if (n < 2) {
                xs[n] = event.getX(i);
                ys[n] = event.getY(i);
            }
            sumX += event.getX(i);
            sumY += event.getY(i);
            n++;
        }
        info.count = n;
        info.x = sumX / n;
        info.y = sumY / n;
        info.span = (float) Math.hypot(xs[1] - xs[0], ys[1] - ys[0]);
        info.angle = (float) Math.atan2(ys[1] - ys[0], xs[1] - xs[0]);
        return info;
    }

    /**
     * Call after read. Returns where item goes for a move, or null when the gesture (re)starts
     * from item on a finger going down or up.
     */
    public StickerItem.Placement follow(int action, StickerItem item) {
        if (action != MotionEvent.ACTION_MOVE) {
            start.x = info.x;
            start.y = info.y;
            start.span = info.span;
            start.angle = info.angle;
            start.count = info.count;
            startX = item.getCenterX();
            startY = item.getCenterY();
            startScale = item.getScaleX();
            startRotation = item.getRotation();
            return null;
        }
        float scale = startScale, rotation = startRotation;
        if (info.count > 1 && start.count > 1 && start.span > 0) {
            scale *= info.span / start.span;
            rotation += info.angle - start.angle;
        }
        placement.setValuesWithFlags(startX + info.x - start.x, startY + info.y - start.y,
                true, scale, false, scale, scale, true, rotation);
        return placement;
    }
}
