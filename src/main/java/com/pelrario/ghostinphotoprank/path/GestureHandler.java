/*
 * Reads each MotionEvent into one reused TouchPoint. On a down it asks the listener which item is
 * hit and anchors its layout together with the fingers' centre, span and angle. Each move builds a
 * layout from that anchor plus the centre's displacement, the span ratio and the angle change, and
 * offers it through onItemTouch. Pointer downs and ups re-anchor, so changing the finger count
 * continues the gesture without a jump. The item, moved flag and anchors carry over between events
 * until the next down resets them.
 */
package com.pelrario.ghostinphotoprank.path;

import android.view.MotionEvent;

/**
 * Turns touch events into moves of the touched item: one finger drags it, two fingers also scale
 * and rotate it. A touch that ends where it started, with one finger, is a tap.
 */
public class GestureHandler {
    /**
     * Pixels the fingers' centre may move from the down point on either axis and still count as a
     * tap. Example: down at (100,100), then (115,118) is still a tap, but (121,100) is a move.
     */
    private static final float TAP_SLOP = 20;

    private final StickerTouchListener listener;
    /**
     * The same object is passed to every listener call, so its values are overwritten by the next
     * event.
     */
    private final TouchPoint touch = new TouchPoint();
    /**
     * start is the item's layout at the last anchor; layout is the reused output handed to
     * onItemTouch.
     */
    private final FrameSticker.StickerLayout start = new FrameSticker.StickerLayout();
    private final FrameSticker.StickerLayout layout = new FrameSticker.StickerLayout();
    private Object item;
    private float downX, downY, startX, startY, startSpan, startAngle;
    private boolean moved;

    public GestureHandler(StickerTouchListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        touch.read(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The item may be null; onItemDown, bringToFront, onItemDrag and onItemUp are
                // still called with null.
                item = listener.findItemAt(touch);
                moved = false;
                downX = touch.getX();
                downY = touch.getY();
                listener.onItemDown(item, touch);
                listener.bringToFront(item, touch);
                anchor();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // Adding or lifting a finger rules out a tap and re-anchors, because the centre,
                // span and angle jump when the finger count changes, which would make the item
                // leap.
                moved = true;
                anchor();
                break;
            case MotionEvent.ACTION_MOVE:
                // Measured from the down point, not the last anchor; once set, moved stays true
                // for the rest of the gesture.
                if (Math.abs(touch.getX() - downX) > TAP_SLOP || Math.abs(touch.getY() - downY) > TAP_SLOP) {
                    moved = true;
                }
                if (item != null && moved) {
                    // startSpan > 0 also requires two separated fingers at the anchor. Example:
                    // anchor span 200 and current span 300 give factor 1.5; anchor angle 10° and
                    // current 40° give a turn of 30°.
                    boolean two = touch.getNumTouchPoints() >= 2 && startSpan > 0;
                    float factor = two ? span() / startSpan : 1;
                    float turn = two ? angle() - startAngle : 0;
                    // The new centre is the anchored centre plus how far the fingers' centre has
                    // moved since the anchor.
                    layout.set(start.x + touch.getX() - startX, start.y + touch.getY() - startY,
                            start.updateScale, start.scale * factor, start.updateScaleXY,
                            start.scaleX * factor, start.scaleY * factor, start.updateAngle, start.angle + turn);
                    listener.onItemTouch(item, layout, touch);
                }
                // Called on every move, including those still within the slop and those whose
                // touch began on no item.
                listener.onItemDrag(item, touch);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.onItemUp(item, touch);
                // A cancelled gesture never counts as a tap.
                if (!moved && item != null && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    listener.onItemTap(item, touch);
                }
                // Cleared so that stray pointer events after the gesture re-anchor without
                // touching the finished item.
                item = null;
                break;
        }
        return true;
    }

    /**
     * Restarts the gesture from the item's current layout and the current fingers.
     */
    private void anchor() {
        if (item != null) {
            // Only with an item; otherwise start keeps stale values, which go unused because moves
            // need an item.
            listener.updateLayout(item, start);
        }
        startX = touch.getX();
        startY = touch.getY();
        startSpan = span();
        startAngle = angle();
    }

    private float span() {
        if (touch.getNumTouchPoints() < 2) {
            return 0;
        }
        // Only the first two fingers count toward span and angle; any further fingers affect only
        // the centre.
        return (float) Math.hypot(touch.getXs()[1] - touch.getXs()[0], touch.getYs()[1] - touch.getYs()[0]);
    }

    private float angle() {
        if (touch.getNumTouchPoints() < 2) {
            return 0;
        }
        // atan2 gives degrees in (-180, 180]; a turn across that boundary differs by 360, which
        // draws the same orientation.
        return (float) Math.toDegrees(Math.atan2(touch.getYs()[1] - touch.getYs()[0], touch.getXs()[1] - touch.getXs()[0]));
    }

    /**
     * The fingers on the screen: their positions and pressures, and their middle as (x, y).
     */
    public static class TouchPoint {
        /**
         * Fingers beyond ten are dropped from the positions and from the centre.
         */
        private static final int MAX_POINTS = 10;
        private final float[] xs = new float[MAX_POINTS];
        private final float[] ys = new float[MAX_POINTS];
        private final float[] pressures = new float[MAX_POINTS];
        private int count;
        private float x, y;
        private boolean down;

        void read(MotionEvent event) {
            int action = event.getActionMasked();
            // a finger going up is still in its event: leave it out
            int leaving = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
            count = 0;
            x = y = 0;
            for (int i = 0; i < event.getPointerCount() && count < MAX_POINTS; i++) {
                if (i == leaving) {
                    continue;
                }
                xs[count] = event.getX(i);
                ys[count] = event.getY(i);
                pressures[count] = event.getPressure(i);
                x += xs[count];
                y += ys[count];
                count++;
            }
            // The average of the fingers kept, e.g. (0,0) and (100,50) give (50,25); a pointer up
            // always leaves at least one finger, so count is not 0 there.
            x /= count;
            y /= count;
            down = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        }

        public void set(TouchPoint other) {
            // All ten slots are copied, so the copy stays as it is when the source reads a later
            // event.
            System.arraycopy(other.xs, 0, xs, 0, MAX_POINTS);
            System.arraycopy(other.ys, 0, ys, 0, MAX_POINTS);
            System.arraycopy(other.pressures, 0, pressures, 0, MAX_POINTS);
            count = other.count;
            x = other.x;
            y = other.y;
            down = other.down;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public boolean isDown() {
            return down;
        }

        public float[] getXs() {
            // Returns the live array, not a copy; only the first getNumTouchPoints entries belong
            // to the current event.
            return xs;
        }

        public float[] getYs() {
            return ys;
        }

        public float[] getPressures() {
            return pressures;
        }

        public int getNumTouchPoints() {
            return count;
        }
    }

    /**
     * What GestureHandler asks of the view holding the items.
     */
    public interface StickerTouchListener {
        /** Fills layout with the item's current position, scale and angle. */
        void updateLayout(Object item, FrameSticker.StickerLayout layout);

        /** The item under the touch, or null. */
        Object findItemAt(TouchPoint touchPoint);

        void onItemTap(Object item, TouchPoint touchPoint);

        boolean onItemDown(Object item, TouchPoint touchPoint);

        /** Each move; item is null when the touch began on no item. */
        void onItemDrag(Object item, TouchPoint touchPoint);

        boolean onItemUp(Object item, TouchPoint touchPoint);

        /** Asks the item to take layout; returns whether it changed. */
        boolean onItemTouch(Object item, FrameSticker.StickerLayout layout, TouchPoint touchPoint);

        void bringToFront(Object item, TouchPoint touchPoint);
    }
}
