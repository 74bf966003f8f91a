/*
 * Custom view that shows a photo scaled to fit, with a stack of movable sticker items drawn around
 * it and tappable placeholder markers on top. GestureHandler reports touches back through the
 * StickerTouchListener methods. findItemAt picks the item, updateLayout reads its transform, and
 * onItemTouch writes the new one back. The placeholders are built once, on the first unlocked
 * draw, from PhotoFrameConfig points for the page given to setPageInfo. A tap on one that is not
 * yet placed goes to the OnButtonClickListener. onDraw also computes imageRect, which
 * getFinalBitmap and toViewPoint depend on, so those need a prior draw with a source bitmap set.
 */
package com.pelrario.ghostinphotoprank.path;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelrario.ghostinphotoprank.data.PhotoFrameConfig;

import java.util.ArrayList;

public class StickerViewPath
        extends View
        implements GestureHandler.StickerTouchListener {
    /**
     * Holds FrameSticker, StickerItem and BitmapSticker objects in drawing order. Later entries
     * are drawn above earlier ones in their layer and are hit-tested first.
     */
    private ArrayList<Object> items = new ArrayList<>();
    /**
     * Receives every touch that onTouchEvent does not consume for a placeholder.
     */
    private GestureHandler gestureHandler = new GestureHandler(this);
    private Bitmap sourceBitmap;
    /**
     * Copy of the latest touch, read only by the debug overlay in drawTouchPoints.
     */
    private GestureHandler.TouchPoint touchState = new GestureHandler.TouchPoint();
    /**
     * Change this boolean to test touch points rects.
     */
    private boolean showTouchPoints = false;
    // transform mode bits passed to the sticker layout
    private int flags = 1;
    private Paint paint = new Paint();
    /**
     * View-pixel area where the photo is shown. It stays null until onDraw runs with a source
     * bitmap.
     */
    private Rect imageRect = null;

    public RectF imageBounds = new RectF();
    /**
     * Placeholder markers, whose list position is one less than their own index field.
     */
    public ArrayList<Sticker> stickers = new ArrayList<>();
    private int pageIndex;
    private Bitmap stickerBitmap;
    /**
     * Set once the frame points have loaded, so the placeholders are built a single time.
     */
    private boolean pointsLoaded = false;
    /**
     * Supplied by setPageInfo and overwritten with the canvas size while the placeholders are
     * built, so it must be non-null before the first unlocked draw.
     */
    private Point canvasSize;

    private OnTapListener tapListener;
    private StickerEventListener host;
    private int drawColor = Color.RED;
    private int strokeWidth = 10;

    /**
     * One paint is shared by the whole drawnPath, so a color change recolors strokes already
     * drawn.
     */
    public Paint pathPaint;
    public Path drawnPath;
    /**
     * When true, onDraw neither loads nor draws the placeholders.
     */
    public boolean locked = false;

    /**
     * Debug overlay for at most two pointers. Each circle has a radius of pressure times 40, so a
     * pressure of 0.5 gives 20px, and two pointers are joined by a line.
     */
    private void drawTouchPoints(Canvas canvas) {
        if (touchState.isDown()) {
            paint.setColor(Color.GREEN);
            paint.setStrokeWidth(1);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);

            float xs[] = touchState.getXs();
            float ys[] = touchState.getYs();

            float pressures[] = touchState.getPressures();

            int numberOfDraws = Math.min(touchState.getNumTouchPoints(), 2);
            for (int i = 0; i < numberOfDraws; i++) {
                canvas.drawCircle(xs[i], ys[i], pressures[i] * 20.0f * 2, paint);
            }

            if (numberOfDraws == 2) {
                paint.setStrokeWidth(2);
                canvas.drawLine(xs[0], ys[0], xs[1], ys[1], paint);
            }
        }
    }

    /**
     * Copies the item's current centre, scale and angle into the layout that GestureHandler works
     * from. The scale argument is the mean of the two axes, so scaleX 1.0 and scaleY 2.0 give 1.5.
     * The booleans come from flags: with flags at 1 the third and eighth are true and the fifth is
     * false. An item of any other type reaches the final FrameSticker cast and throws
     * ClassCastException.
     */
    @Override
    public void updateLayout(Object item, FrameSticker.StickerLayout layout) {
        if (item instanceof StickerItem) {
            final StickerItem sticker = (StickerItem) item;
            layout.set(sticker.getCenterX(), sticker.getCenterY(), (flags
                            & 2) == 0, (sticker.getScaleX() + sticker.getScaleY())
                            / 2.0f, (flags & 2) != 0, sticker.getScaleX(), sticker.getScaleY(),
                    (flags & 1) != 0, sticker.getAngle());
        } else if (item instanceof FrameSticker) {
            final FrameSticker sticker = (FrameSticker) item;
            layout.set(sticker.getCenterX(), sticker.getCenterY(), (flags
                            & 2) == 0, (sticker.getScaleX() + sticker.getScaleY())
                            / 2.0f, (flags & 2) != 0, sticker.getScaleX(), sticker.getScaleY(),
                    (flags & 1) != 0, sticker.getAngle());
        } else if (item instanceof BitmapSticker) {
            final BitmapSticker sticker = (BitmapSticker) item;
            layout.set(sticker.getCenterX(), sticker.getCenterY(), (flags
                            & 2) == 0, (sticker.getScaleX() + sticker.getScaleY())
                            / 2.0f, (flags & 2) != 0, sticker.getScaleX(), sticker.getScaleY(),
                    (flags & 1) != 0, sticker.getAngle());
        } else {
            final FrameSticker sticker = (FrameSticker) item;
            layout.set(sticker.getCenterX(), sticker.getCenterY(), (flags
                            & 2) == 0, (sticker.getScaleX() + sticker.getScaleY())
                            / 2.0f, (flags & 2) != 0, sticker.getScaleX(), sticker.getScaleY(),
                    (flags & 1) != 0, sticker.getAngle());
        }
    }

    @Override
    public Object findItemAt(GestureHandler.TouchPoint touchPoint) {
        final float x = touchPoint.getX();
        final float y = touchPoint.getY();

        final int size = items.size();
        // sticker items first, then bitmap stickers, then frame stickers on top, then the rest
        for (int i = size - 1; i >= 0; i--) {
            final Object item = items.get(i);
            if (item instanceof StickerItem) {
                final StickerItem stickerImage = (StickerItem) item;
                if (stickerImage.containsPoint(x, y)) {
                    return item;
                }
            }
        }
        for (int i = size - 1; i >= 0; i--) {
            final Object item = items.get(i);

            if (item instanceof BitmapSticker) {
                final BitmapSticker sticker = (BitmapSticker) item;
                if (sticker.containsPoint(x, y)) {
                    return item;
                }
            }
        }
        for (int i = size - 1; i >= 0; i--) {
            final Object item = items.get(i);
            if (item instanceof FrameSticker) {
                final FrameSticker frameSticker = (FrameSticker) item;
                if (frameSticker.isOnTop() && frameSticker.containsPoint(x, y)) {
                    return item;
                }
            }
        }
        for (int i = size - 1; i >= 0; i--) {
            final Object item = items.get(i);
            if (item instanceof FrameSticker) {
                final FrameSticker frameSticker = (FrameSticker) item;
                if (!frameSticker.isOnTop() && frameSticker.containsPoint(x, y)) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public void onItemTap(Object item, GestureHandler.TouchPoint touchPoint) {
        // The tap listener must be set before the first tap; the type is always reported as -1.
        tapListener.onTap(item, touchPoint, -1);
    }

    /**
     * Ignores the item it is given and tests every StickerItem with containsDownPoint. The host is
     * notified once for each match, so overlapping items can each produce a call. The method
     * always returns false.
     */
    @Override
    public boolean onItemDown(Object item, GestureHandler.TouchPoint touchPoint) {
        final float x = touchPoint.getX();
        final float y = touchPoint.getY();
        final int size = items.size();

        for (int i = size - 1; i >= 0; i--) {
            final Object stickerImageItem = items.get(i);
            if (stickerImageItem instanceof StickerItem) {
                final StickerItem stickerImage = (StickerItem) stickerImageItem;
                if (stickerImage.containsDownPoint(x, y)) {
                    host.onStickerDown(stickerImageItem, touchPoint, true);
                }
            }
        }
        return false;
    }

    @Override
    public void onItemDrag(Object item, GestureHandler.TouchPoint touchPoint) {
        // The host must accept any item type that findItemAt can return.
        host.onStickerDrag(item, touchPoint);
    }

    /**
     * Mirrors onItemDown, but uses containsUpPoint and host.onStickerUp, and also always returns
     * false.
     */
    @Override
    public boolean onItemUp(Object item, GestureHandler.TouchPoint touchPoint) {
        final float x = touchPoint.getX();
        final float y = touchPoint.getY();
        final int size = items.size();
        for (int i = size - 1; i >= 0; i--) {
            final Object stickerImageItem = items.get(i);
            if (stickerImageItem instanceof StickerItem) {
                final StickerItem stickerImage = (StickerItem) stickerImageItem;
                if (stickerImage.containsUpPoint(x, y)) {
                    host.onStickerUp(stickerImageItem, touchPoint, true);
                }
            }
        }
        return false;
    }

    /**
     * Writes the layout computed by GestureHandler back into the item. The view is redrawn only
     * when setLayout reports a change, and that same flag is returned.
     */
    @Override
    public boolean onItemTouch(Object item, FrameSticker.StickerLayout layout, GestureHandler.TouchPoint touchPoint) {
        touchState.set(touchPoint);
        boolean invalidate = false;
        if (item instanceof FrameSticker) {
            invalidate = ((FrameSticker) item).setLayout(layout);
        } else if (item instanceof StickerItem) {
            invalidate = ((StickerItem) item).setLayout(layout);
        } else if (item instanceof BitmapSticker) {
            invalidate = ((BitmapSticker) item).setLayout(layout);
        }
        if (invalidate) {
            invalidate();
        }
        return invalidate;
    }

    public Bitmap getBitmap() {
        return sourceBitmap;
    }

    /**
     * Renders the whole view, including the placeholders and the drawn path, into an ARGB bitmap
     * of the view's size. It then crops that to imageRect, so the letterbox margins are left out.
     */
    public Bitmap getFinalBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        this.draw(c);
        return Bitmap
                .createBitmap(bitmap, imageRect.left, imageRect.top, imageRect.width(), imageRect.height());
    }

    /**
     * Returns the live list, so any change to it changes what is drawn and hit-tested.
     */
    public ArrayList<Object> getImages() {
        return items;
    }

    public int getNumberOfRectInFrame() {
        return stickers.size();
    }

    /**
     * Moving the item to the end of the list makes it draw above the others in its layer and win
     * its findItemAt pass. A null item only records the touch and redraws.
     */
    @Override
    public void bringToFront(Object item, GestureHandler.TouchPoint touch) {
        touchState.set(touch);
        if (item != null) {
            items.remove(item);
            items.add(item);
        }
        invalidate();
    }

    /**
     * Takes the list position: a placeholder reported as number n by onButtonClick sits at n - 1.
     */
    public void clearPlaced(int index) {
        stickers.get(index).placed = false;
    }

    /**
     * The page index selects the frame points, the bitmap becomes every placeholder's image, and
     * the size object is filled in by onDraw. Call this before the first unlocked draw that has a
     * source bitmap.
     */
    public void setPageInfo(int pageIndex, Bitmap bitmap, Point size) {
        this.pageIndex = pageIndex;
        this.stickerBitmap = bitmap;
        this.canvasSize = size;
    }

    public void removeItem(Object item) {
        items.remove(item);
        invalidate();
    }

    /**
     * Does not invalidate, so the caller must trigger a redraw.
     */
    public void addItem(Object item) {
        items.add(item);
    }

    /**
     * Puts the last added item's top-left corner, at natural size, on position.
     */
    public void placeSticker(Context context, boolean resetTransform, int[] position) {
        ((StickerItem) items.get(items.size() - 1)).placeAt(position, resetTransform);
    }

    public boolean isPlaced(int index) {
        return stickers.get(index).placed;
    }

    /**
     * Chooses the loader for the last item from the arguments: no bounds gives loadDefault, bounds
     * plus a path gives loadInPath, and bounds alone gives loadInBounds. The call does nothing
     * unless that item is a FrameSticker, and an empty list throws IndexOutOfBoundsException.
     */
    public void updateLastItem(Context context, RectF bounds, Path path) {
        final Resources resources = context.getResources();
        if (bounds == null) {
            if (items.get(items.size() - 1) instanceof FrameSticker) {
                ((FrameSticker) items.get(items.size() - 1)).loadDefault(resources);
            }
        } else if (path != null) {
            if (items.get(items.size() - 1) instanceof FrameSticker) {
                ((FrameSticker) items.get(items.size() - 1)).loadInPath(resources, bounds, path);
            }
        } else {
            if (items.get(items.size() - 1) instanceof FrameSticker) {
                ((FrameSticker) items.get(items.size() - 1)).loadInBounds(resources, bounds);
            }
        }
    }

    /**
     * With applyTopOnly, only the last item is touched, and a FrameSticker there is reloaded with
     * its defaults without using the colors.
     */
    public void applyColors(Context context, boolean applyTopOnly, int colors[]) {
        final Resources resources = context.getResources();
        if (applyTopOnly) {
            if (items.get(items.size() - 1) instanceof FrameSticker) {
                ((FrameSticker) items.get(items.size() - 1)).loadDefault(resources);
            } else if (items.get(items.size() - 1) instanceof StickerItem) {
                ((StickerItem) items.get(items.size() - 1)).applyColors(resources, colors);
            } else if (items.get(items.size() - 1) instanceof BitmapSticker) {
                ((BitmapSticker) items.get(items.size() - 1)).applyColors(resources, colors);
            }
        } else {
            // Stops at the first match. A StickerItem match takes the colors itself; after a frame
            // or bitmap match they go to the item just before it, or to the first item when the
            // match is at index 0, so that item must be of the cast type.
            for (int i = 0; i < items.size(); i++) {
                // A frame matches only when it is on top or is the last item; otherwise the scan
                // moves on. For example, with [StickerItem A, FrameSticker F on top], A is reached
                // first at index 0 and takes the colors.
                if (items.get(i) instanceof FrameSticker) {
                    // check frame sticker
                    if (((FrameSticker) items.get(i)).isOnTop() || items.size() == (i + 1)) {
                        ((StickerItem) items
                                .get(i != 0 ? (i - 1) : i)).applyColors(resources, colors);
                        break;
                    }
                } else if (items.get(i) instanceof StickerItem) {
                    // check sticker
                    ((StickerItem) items.get(i)).applyColors(resources, colors);
                    break;
                } else {
                    // Any item that is neither a frame nor a StickerItem is cast to BitmapSticker.
                    // For example, with [B not on top, C], B is skipped at index 0. C matches at
                    // index 1 because it is last, so B at index 0 receives the colors.
                    if (((BitmapSticker) items.get(i)).isOnTop()
                            || items.size() == (i + 1)) {
                        ((BitmapSticker) items.get(i != 0 ? (i - 1) : i)).applyColors(resources,
                                colors);
                        break;
                    }
                }
            }
        }
    }

    public interface OnTapListener {
        void onTap(Object item, GestureHandler.TouchPoint touch, int type);
    }

    /**
     * Implemented by the Context passed to the constructor.
     */
    public interface StickerEventListener {
        void onStickerDown(Object item, GestureHandler.TouchPoint touchPoint, boolean stickerTouched);

        void onStickerDrag(Object item, GestureHandler.TouchPoint touchPoint);

        void onStickerUp(Object item, GestureHandler.TouchPoint touchPoint, boolean stickerTouched);
    }

    /**
     * Receives the page index and the placeholder's 1-based number.
     */
    public interface OnButtonClickListener {
        void onButtonClick(int pageIndex, int sticker);
    }

    /**
     * Draws in layers: frames that are not on top, then the photo, then unplaced placeholders,
     * then the other items in list order, then the drawn path and the debug overlay. Without a
     * source bitmap there is no clip, and only the second item pass and the path are drawn.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int size = items.size();

        if (sourceBitmap != null) {
            // aspect ratio of the bitmap
            float bitmapRatio = sourceBitmap.getWidth() * 1.0f / sourceBitmap.getHeight() * 1.0f;
            // height of the image when it fills the view width
            float displayWidth = getWidth();
            float shownHeight = displayWidth / bitmapRatio;
            // width of the shown image
            float shownWidth = getWidth();
            // get bounds of image rect
            imageBounds.top = (getHeight() - shownHeight) / 2;
            // Top and bottom both get the vertical margin, and left and right below both get the
            // horizontal one. imageRect adds the shown size to reach the far edges.
            imageBounds.bottom = (getHeight() - shownHeight) / 2;
            imageBounds.left = 0;
            imageBounds.right = 0;
            // fit to the view height if the image would be taller than the view
            if (shownHeight > getHeight() * 1.0f) {
                shownHeight = getHeight();
                displayWidth = getHeight() * 1.0f;
                shownWidth = displayWidth * bitmapRatio;
                imageBounds.left = (getWidth() - shownWidth) / 2;
                imageBounds.right = (getWidth() - shownWidth) / 2;
                imageBounds.top = 0;
                imageBounds.bottom = 0;
            }
            // clip the canvas to the area where the image is shown
            imageRect = new Rect(
                    (int) imageBounds.left, (int) imageBounds.top,
                    (int) (shownWidth + imageBounds.left),
                    (int) (shownHeight + imageBounds.top)
            );
            // The clip is never restored, so every later layer, including the path, is also cut to
            // the photo area.
            canvas.clipRect(imageRect);

            for (int i = 0; i < size; i++) {

                final Object item = items.get(i);

                if (item instanceof FrameSticker) {
                    if (!((FrameSticker) item).isOnTop()) {
                        ((FrameSticker) item).draw(canvas);
                    }
                }
            }

            // The photo is drawn after the bottom frames, so it covers them wherever it is opaque.
            canvas.drawBitmap(sourceBitmap, null, imageRect, null);

            if (!locked) {
                if (!pointsLoaded) {
                    // The points are in source-bitmap pixels. When none exist for the page,
                    // pointsLoaded stays false and the load is tried again on the next draw.
                    float points[][] = PhotoFrameConfig.getFrameSize(pageIndex);
                    if (points != null) {
                        for (int i = 0; i < points.length; i++) {
                            float x = points[i][0];
                            float y = points[i][1];
                            // toViewPoint ignores this size argument; the scaling comes from
                            // imageRect alone.
                            canvasSize.x = canvas.getWidth();
                            canvasSize.y = canvas.getHeight();
                            PointF pf = toViewPoint(canvasSize, x, y);
                            Sticker stickerRect = new Sticker(stickerBitmap, pf.x,
                                    pf.y);
                            // The 1-based number passed to onButtonClick.
                            stickerRect.index = i + 1;
                            stickers.add(stickerRect);
                        }
                        pointsLoaded = true;
                    }
                }
                if (!locked) {
                    for (int i = 0; i < stickers.size(); i++) {
                        // A placeholder that has been marked placed is neither drawn nor tappable.
                        if (!stickers.get(i).placed) {
                            stickers.get(i).draw(canvas);
                        }
                    }
                }
            }
        }

        // Second pass over the same list, drawing the on-top frames and the sticker items above
        // the photo and the placeholders.
        for (int i = 0; i < size; i++) {

            final Object item = items.get(i);

            if (item instanceof FrameSticker) {
                if (((FrameSticker) item).isOnTop()) {
                    ((FrameSticker) item).draw(canvas);
                }
            } else if (item instanceof StickerItem) {
                ((StickerItem) item).draw(canvas);
            } else if (item instanceof BitmapSticker) {
                ((BitmapSticker) item).draw(canvas);
            }
        }

        // The path is drawn after every item, so strokes appear above the stickers.
        canvas.drawPath(drawnPath, pathPaint);
        if (showTouchPoints)
            drawTouchPoints(canvas);

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On a press, the first unplaced placeholder in list order that contains the point
        // notifies the button listener and consumes the event. The listener must be set once
        // placeholders exist. Every other event goes to the gesture handler.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();

            for (int i = 0; i < stickers.size(); i++) {
                Sticker stickerRect = stickers.get(i);
                if (stickerRect != null && stickerRect.containsPoint(x, y)) {
                    if (!stickerRect.placed) {
                        buttonListener.onButtonClick(pageIndex, stickerRect.index);
                        return true;
                    }
                }
            }
        }
        return gestureHandler.onTouchEvent(event);
    }

    /**
     * Maps source-bitmap pixels to view pixels. With a 2000x1000 bitmap and imageRect
     * (0,690,1080,1230), the scale is 0.54, so (1000,500) maps to (540,960). It needs a source
     * bitmap and a prior draw that set imageRect.
     */
    public PointF toViewPoint(Point size, float x, float y) {
        PointF view_point = new PointF();
        Bitmap bitmap = getBitmap();
        float per_x = (float) imageRect.width() / (float) bitmap.getWidth();
        float per_y = (float) imageRect.height() / (float) bitmap.getHeight();
        view_point.x = per_x * x + imageRect.left;
        view_point.y = per_y * y + imageRect.top;
        return view_point;
    }

    private OnButtonClickListener buttonListener;

    public StickerViewPath(Context context) {
        this(context, null);
    }

    public StickerViewPath(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("NewApi")
    public StickerViewPath(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The hosting context must implement StickerEventListener, or this cast throws
        // ClassCastException.
        host = (StickerEventListener) context;
        // Round joins and caps make the drawn path a smooth 10px stroke in the current draw color.
        pathPaint = new Paint();
        pathPaint.setStrokeWidth(strokeWidth);
        pathPaint.setAntiAlias(true);
        pathPaint.setDither(true);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setColor(drawColor);
        drawnPath = new Path();
        // On API level 11 and later the view is forced onto a software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }


    /**
     * @return always 0.
     */
    public int setBitmap(Bitmap image) {
        // The new photo takes effect on the next draw, which recomputes imageRect. Placeholders
        // that are already loaded are not rebuilt, because pointsLoaded stays true.
        sourceBitmap = image;
        invalidate();

        return 0;
    }

    public void markPlaced(int index) {
        // Takes the list position, as clearPlaced does, and does not redraw, so the placeholder
        // stays visible until the next invalidate.
        stickers.get(index).placed = true;
    }

    public void setDrawColor(int color) {
        drawColor = color;
        // Applies to the whole existing path as well as future strokes.
        pathPaint.setColor(drawColor);
        invalidate();
    }

    public void setOnButtonClickListener(
            OnButtonClickListener listener) {
        this.buttonListener = listener;
    }

    public void setOnTapListener(OnTapListener listener) {
        this.tapListener = listener;
    }
}
