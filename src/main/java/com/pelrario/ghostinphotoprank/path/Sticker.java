/*
 * Placeholder bitmap that is stretched over a rectangle centred on a given point and drawn onto a
 * canvas. The point test and the drawing both use the same bounds, so the area that catches a
 * touch is exactly the area drawn.
 */
package com.pelrario.ghostinphotoprank.path;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

public class Sticker {
    public Bitmap bitmap;
    public float left;
    public float top;
    public float right;
    public float bottom;
    public RectF bounds = new RectF();
    public Matrix matrix = new Matrix();
    private Paint paint = new Paint();
    public int index = 0;
    public boolean placed = false;

    public Sticker(Bitmap bitmap, float x, float y) {
        this.bitmap = bitmap;
        // Each edge lies a full bitmap dimension from the centre, so the bounds are twice the
        // bitmap size. For example, a 40x30 bitmap at (100,100) gives bounds (60,70,140,130),
        // which is 80x60.
        left = x - bitmap.getWidth();
        top = y - bitmap.getHeight();
        right = x + bitmap.getWidth();
        bottom = y + bitmap.getHeight();
        bounds.set(left, top, right, bottom);
        resetMatrix();
    }

    private void resetMatrix() {
        matrix.reset();
        matrix.postTranslate(left, top);
    }

    public Boolean containsPoint(float x, float y) {
        return bounds.contains(x, y);
    }

    public void draw(Canvas canvas) {
        paint.setAntiAlias(true);
        canvas.save();
        canvas.drawBitmap(bitmap, null, bounds, paint);
        canvas.restore();
    }
}
