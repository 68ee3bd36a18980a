// Small working replacement for SimpleCropView's CropImageView: shows the bitmap fitted and centred
// with a crop frame over it. The frame is kept in the bitmap's pixels; a finger inside it moves it,
// a finger near a corner resizes it from there (keeping the mode's ratio, but in FREE).
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    public enum CropMode { FIT_IMAGE, FREE, SQUARE, RATIO_4_3, RATIO_3_4, RATIO_9_16, RATIO_16_9 }

    public enum RotateDegrees { ROTATE_90D }

    private static final int MOVE = 4;

    private Bitmap bitmap;
    private CropMode cropMode = CropMode.FREE;
    private final RectF frame = new RectF();
    private final RectF shown = new RectF();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float touchSlop;
    private float scale;
    private int dragged = -1;
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchSlop = 24 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * density);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
        resetFrame();
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        resetFrame();
    }

    public void rotateImage(RotateDegrees degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    public Bitmap getCroppedBitmap() {
        if (bitmap == null) {
            return null;
        }
        Rect r = new Rect();
        frame.round(r);
        r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, r.left, r.top, Math.max(1, r.width()), Math.max(1, r.height()));
    }

    /** Width / height that the frame keeps, or 0 when it keeps none. */
    private float ratio() {
        switch (cropMode) {
            case FIT_IMAGE: return (float) bitmap.getWidth() / bitmap.getHeight();
            case SQUARE: return 1f;
            case RATIO_4_3: return 4f / 3;
            case RATIO_3_4: return 3f / 4;
            case RATIO_9_16: return 9f / 16;
            case RATIO_16_9: return 16f / 9;
            default: return 0;
        }
    }

    /** The largest centred frame of the mode's ratio. */
    private void resetFrame() {
        if (bitmap == null) {
            frame.setEmpty();
        } else {
            float w = bitmap.getWidth(), h = bitmap.getHeight(), fw = w, fh = h, ratio = ratio();
            if (ratio > 0) {
                if (w / h > ratio) {
                    fw = h * ratio;
                } else {
                    fh = w / ratio;
                }
            }
            frame.set((w - fw) / 2, (h - fh) / 2, (w + fw) / 2, (h + fh) / 2);
        }
        invalidate();
    }

    /** Fits the bitmap centred in the view: sets shown (view pixels) and scale. */
    private boolean fitImage() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        float vw = getWidth() - getPaddingLeft() - getPaddingRight(), vh = getHeight() - getPaddingTop() - getPaddingBottom();
        scale = Math.min(vw / bitmap.getWidth(), vh / bitmap.getHeight());
        float left = getPaddingLeft() + (vw - bitmap.getWidth() * scale) / 2, top = getPaddingTop() + (vh - bitmap.getHeight() * scale) / 2;
        shown.set(left, top, left + bitmap.getWidth() * scale, top + bitmap.getHeight() * scale);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!fitImage()) {
            return;
        }
        canvas.drawBitmap(bitmap, null, shown, null);
        canvas.drawRect(shown.left + frame.left * scale, shown.top + frame.top * scale,
                shown.left + frame.right * scale, shown.top + frame.bottom * scale, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!fitImage()) {
            return false;
        }
        float x = (event.getX() - shown.left) / scale, y = (event.getY() - shown.top) / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Corners 0..3: top-left, top-right, bottom-right, bottom-left.
                float slop = touchSlop / scale;
                float[] cx = {frame.left, frame.right, frame.right, frame.left};
                float[] cy = {frame.top, frame.top, frame.bottom, frame.bottom};
                dragged = frame.contains(x, y) ? MOVE : -1;
                for (int i = 0; i < 4; i++) {
                    if (Math.abs(x - cx[i]) < slop && Math.abs(y - cy[i]) < slop) {
                        dragged = i;
                    }
                }
                if (dragged >= 0 && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragged == MOVE) {
                    frame.offset(Math.max(-frame.left, Math.min(x - lastX, bitmap.getWidth() - frame.right)),
                            Math.max(-frame.top, Math.min(y - lastY, bitmap.getHeight() - frame.bottom)));
                } else if (dragged >= 0) {
                    resize(dragged, x, y);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragged = -1;
                break;
        }
        lastX = x;
        lastY = y;
        return dragged >= 0 || event.getActionMasked() == MotionEvent.ACTION_UP;
    }

    /** Moves corner c to (x, y) in the bitmap, the opposite corner staying put. */
    private void resize(int c, float x, float y) {
        float ax = (c == 0 || c == 3) ? frame.right : frame.left, ay = c < 2 ? frame.bottom : frame.top;
        float sx = (c == 0 || c == 3) ? -1 : 1, sy = c < 2 ? -1 : 1;
        float min = touchSlop / scale;
        float fw = Math.max(min, Math.min(sx * (x - ax), sx > 0 ? bitmap.getWidth() - ax : ax));
        float fh = Math.max(min, Math.min(sy * (y - ay), sy > 0 ? bitmap.getHeight() - ay : ay));
        float ratio = cropMode == CropMode.FREE ? 0 : ratio();
        if (ratio > 0) {
            if (fw / fh > ratio) {
                fw = fh * ratio;
            } else {
                fh = fw / ratio;
            }
        }
        frame.set(Math.min(ax, ax + sx * fw), Math.min(ay, ay + sy * fh), Math.max(ax, ax + sx * fw), Math.max(ay, ay + sy * fh));
    }
}
