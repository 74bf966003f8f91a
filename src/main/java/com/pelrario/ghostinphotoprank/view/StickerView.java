package com.pelrario.ghostinphotoprank.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelrario.ghostinphotoprank.utils.StickerGesture;
import com.pelrario.ghostinphotoprank.utils.StickerItem;

import java.util.ArrayList;

/**
 * Shows a photo fitted into the view, keeping its ratio, with StickerItems drawn over it in list
 * order. A touch selects the front-most sticker under the finger, which the gesture then drags,
 * scales and rotates; the icons of a sticker showing its border are reported to the listener.
 */
public class StickerView extends View {

    public interface StickerTouchListener {
        /** A finger went down on image, or on no sticker when image is null. */
        void onImageSelected(Object image, StickerGesture.Info info);

        void onImageMoved(Object image, StickerGesture.Info info);

        void onTouchEnded();

        /** The left icon of a sticker showing its border was tapped; the flag is then true. */
        void onLeftIconClicked(Object image, StickerGesture.Info info, boolean shown);

        void onRightIconClicked(Object image, StickerGesture.Info info, boolean shown);
    }

    private final ArrayList<Object> images = new ArrayList<>();
    private final StickerGesture gesture = new StickerGesture();
    private StickerTouchListener listener;
    private StickerItem touched;
    private Bitmap bitmap;
    private Rect imageRect;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The sticker border uses a mask filter, which only software rendering draws.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Does not place or redraw the sticker; placeImage does that.
     */
    public void addImage(StickerItem image) {
        images.add(image);
    }

    /**
     * Places the last sticker, or every sticker when lastOnly is false, with its natural size and
     * its top-left corner at position (StickerItem.initPosition).
     */
    public void placeImage(Context context, boolean lastOnly, int[] position) {
        for (int i = lastOnly ? images.size() - 1 : 0; i < images.size(); i++) {
            ((StickerItem) images.get(i)).initPosition(context.getResources(), position);
        }
    }

    public void removeImage(Object image) {
        images.remove(image);
        invalidate();
    }

    /**
     * The live list: changes to it affect drawing and hit testing.
     */
    public ArrayList<Object> getImages() {
        return images;
    }

    public void setStickerTouchListener(StickerTouchListener listener) {
        this.listener = listener;
    }

    /**
     * Renders the view, then crops it to the photo; a sticker's border and icons may reach past
     * the photo on screen, where they stay visible. Needs a photo.
     */
    public Bitmap getFinalBitmap() {
        Bitmap view = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(view));
        return Bitmap.createBitmap(view, imageRect.left, imageRect.top, imageRect.width(), imageRect.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            // Full width, or full height when the photo would be taller than the view; centred.
            float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
            float width = getWidth();
            float height = width / ratio;
            if (height > getHeight()) {
                height = getHeight();
                width = height * ratio;
            }
            int left = (int) ((getWidth() - width) / 2);
            int top = (int) ((getHeight() - height) / 2);
            imageRect = new Rect(left, top, left + (int) width, top + (int) height);
            canvas.drawBitmap(bitmap, null, imageRect, null);
        }
        for (Object image : images) {
            ((StickerItem) image).drawSticker(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        StickerGesture.Info info = gesture.read(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touched = null;
            for (int i = images.size() - 1; i >= 0; i--) {
                StickerItem image = (StickerItem) images.get(i);
                if (!image.isShowBorder()) continue;
                if (image.hitsLeftIcon(info.getX(), info.getY())) {
                    listener.onLeftIconClicked(image, info, true);
                    return true;
                }
                if (image.hitsRightIcon(info.getX(), info.getY())) {
                    listener.onRightIconClicked(image, info, true);
                    return true;
                }
            }
            touched = findImageAt(info.getX(), info.getY());
            if (touched != null) {
                // Drawn last, so it shows and is found on top.
                images.remove(touched);
                images.add(touched);
            }
            listener.onImageSelected(touched, info);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touched = null;
            listener.onTouchEnded();
            return true;
        }
        if (touched != null) {
            StickerItem.Placement placement = gesture.follow(action, touched);
            if (placement != null && touched.placeFrom(placement)) {
                invalidate();
                listener.onImageMoved(touched, info);
            }
        }
        return true;
    }

    private StickerItem findImageAt(float x, float y) {
        for (int i = images.size() - 1; i >= 0; i--) {
            StickerItem image = (StickerItem) images.get(i);
            if (image.containsPoint(x, y)) {
                return image;
            }
        }
        return null;
    }
}
