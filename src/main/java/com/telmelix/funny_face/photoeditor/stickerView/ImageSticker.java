/*
 * Lets the user drag, resize, flip, tint, fade and delete a bitmap sticker. onMeasure gives the
 * box a default size and place until the first layout. After that, setPosition and the touch
 * handler move the box by rewriting layoutParams, and onLayout reads the margins back out. Touches
 * are handled in dispatchTouchEvent: a down on the box picks delete, resize or move, later moves
 * past the touch slop change the box, and an up without movement counts as a click. The picture
 * lives in bitmap and imageView, which the flip, tint and swap methods update together.
 */
package com.telmelix.funny_face.photoeditor.stickerView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * A sticker over the image frame. The view itself fills the frame; the sticker is the box
 * layGroup inside it, sized and placed by the public layoutParams (margins are the box's left and
 * top in the frame's pixels, and the box keeps its size where it passes the frame's edge). The box
 * holds the picture, and while selected a border, a delete control (top left) and a resize handle
 * (bottom right). Touches outside the box pass to the views beneath.
 */
public class ImageSticker extends ViewGroup {

    public interface OperationListener {
        void onDeleteClick();
    }

    /**
     * Touch modes: what the current gesture does, chosen on its down event.
     */
    private static final int NONE = 0, MOVE = 1, RESIZE = 2;

    public RelativeLayout layGroup;
    /**
     * Shared with layGroup, so changing its fields and then calling setLayoutParams moves or
     * resizes the box.
     */
    public RelativeLayout.LayoutParams layoutParams;

    private final ImageView imageView;
    private final View deleteView;
    private final View resizeView;
    private final GradientDrawable border;
    private final int touchSlop;
    private final int minSize;
    private Bitmap bitmap;
    private String path;
    private String sColor;
    private OperationListener operationListener;
    /** Set once the box has a size and place, by setPosition or by the first layout. */
    private boolean placed;

    private int mode = NONE;
    private boolean moved;
    private float downX, downY;
    /**
     * Box geometry at the down event; moves are applied relative to it rather than step by step,
     * so rounding never accumulates.
     */
    private int startLeft, startTop, startWidth, startHeight;

    public ImageSticker(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        float density = context.getResources().getDisplayMetrics().density;
        int handleSize = (int) (24 * density);
        // Twice a control's size, so a shrunk box can still hold both corner controls side by
        // side: 48 px at density 1.
        minSize = 2 * handleSize;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        layGroup = new RelativeLayout(context);
        layoutParams = new RelativeLayout.LayoutParams(0, 0);
        addView(layGroup, layoutParams);

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageBitmap(bitmap);
        layGroup.addView(imageView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        border = new GradientDrawable();
        border.setColor(Color.TRANSPARENT);
        border.setStroke(Math.max(1, (int) (2 * density)), Color.WHITE);

        deleteView = control(context, Color.RED, handleSize, RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_TOP);
        resizeView = control(context, Color.BLUE, handleSize, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_BOTTOM);
        visiball();
    }

    /** A round control of the given colour in a corner of the box. */
    private View control(Context context, int color, int size, int horizontalRule, int verticalRule) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        circle.setStroke(2, Color.WHITE);
        View view = new View(context);
        view.setBackground(circle);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(horizontalRule);
        params.addRule(verticalRule);
        layGroup.addView(view, params);
        return view;
    }

    /**
     * Where nothing has placed the box, it starts centred in the frame, a third of its width wide,
     * keeping the bitmap's aspect. It follows each measure until the first layout, as a
     * RelativeLayout frame first measures it at its own parent's height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int frameWidth = MeasureSpec.getSize(widthMeasureSpec);
        int frameHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (!placed && frameWidth > 0 && frameHeight > 0) {
            int width = frameWidth / 3;
            // Example: a 900x600 frame and a 200x100 bitmap give a 300x150 box at top 225, left
            // 300.
            int height = width * bitmap.getHeight() / bitmap.getWidth();
            setPosition((frameHeight - height) / 2, (frameWidth - width) / 2, height, width);
            // Reset so the next measure can re-centre the box; only onLayout or an outside
            // setPosition fixes its place.
            placed = false;
        }
        setMeasuredDimension(frameWidth, frameHeight);
        // The box is measured at exactly the size in layoutParams, whatever the frame's size.
        layGroup.measure(MeasureSpec.makeMeasureSpec(layoutParams.width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        placed = true;
        int left = layoutParams.leftMargin;
        int top = layoutParams.topMargin;
        // Only layGroup is laid out, and the margins are read directly rather than through a
        // parent RelativeLayout.
        layGroup.layout(left, top, left + layGroup.getMeasuredWidth(), top + layGroup.getMeasuredHeight());
    }

    /** Puts the box at top, left with that height and width, in the frame's pixels. */
    public void setPosition(int top, int left, int height, int width) {
        layoutParams.topMargin = top;
        layoutParams.leftMargin = left;
        layoutParams.height = height;
        layoutParams.width = width;
        // Setting the params again requests a new measure and layout, which is what moves the box
        // on screen.
        layGroup.setLayoutParams(layoutParams);
        placed = true;
    }

    /** Shows the border, the delete control and the resize handle. */
    public void visiball() {
        layGroup.setBackground(border);
        deleteView.setVisibility(View.VISIBLE);
        resizeView.setVisibility(View.VISIBLE);
    }

    /** Hides the controls, so the sticker alone is drawn. */
    public void disableAll() {
        layGroup.setBackground(null);
        deleteView.setVisibility(View.GONE);
        resizeView.setVisibility(View.GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false on the down means this view gets none of the gesture's later
                // events, so they reach the views beneath.
                if (!hit(layGroup, x, y)) {
                    return false;
                }
                // Delete is checked before resize and move; it removes the view at once and only
                // then reports the delete.
                if (hit(deleteView, x, y)) {
                    mode = NONE;
                    ViewGroup parent = (ViewGroup) getParent();
                    if (parent != null) {
                        parent.removeView(this);
                    }
                    if (operationListener != null) {
                        operationListener.onDeleteClick();
                    }
                    return true;
                }
                // Any other point in the box, including the picture itself, starts a move.
                mode = hit(resizeView, x, y) ? RESIZE : MOVE;
                moved = false;
                downX = x;
                downY = y;
                startLeft = layoutParams.leftMargin;
                startTop = layoutParams.topMargin;
                startWidth = layoutParams.width;
                startHeight = layoutParams.height;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = x - downX;
                float dy = y - downY;
                // Nothing changes until the finger leaves the slop square, so a tap stays a tap;
                // once past it, moved stays true for the rest of the gesture.
                if (!moved && Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                    return true;
                }
                moved = true;
                if (mode == MOVE) {
                    setPosition(startTop + (int) dy, startLeft + (int) dx, startHeight, startWidth);
                } else if (mode == RESIZE && startWidth > 0 && startHeight > 0) {
                    // The handle's drag projected on the box's diagonal gives the scale.
                    float scale = ((startWidth + dx) * startWidth + (startHeight + dy) * startHeight)
                            / ((float) startWidth * startWidth + (float) startHeight * startHeight);
                    // The smaller side stays at least minSize, or its starting size if smaller.
                    scale = Math.max(scale, Math.min(1f, (float) minSize / Math.min(startWidth, startHeight)));
                    // Worked numbers: a 300x200 box dragged by (30, 20) gives (330*300 + 220*200)
                    // / (300*300 + 200*200) = 143000 / 130000 = 1.1, so it becomes 330x220. At
                    // density 1 the floor is 48/200 = 0.24, and a box whose smaller side is 40
                    // can't shrink at all. The top-left corner stays fixed.
                    setPosition(startTop, startLeft, (int) (startHeight * scale), (int) (startWidth * scale));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mode != NONE && !moved) {
                    // A click is only a gesture that started on the box and never passed the slop.
                    performClick();
                }
                mode = NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                return true;
        }
        // Other actions, such as extra pointers, are consumed only while a gesture is live.
        return mode != NONE;
    }

    /** Whether a visible view of the box lies under (x, y) of this view. */
    private boolean hit(View view, float x, float y) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        float left = view.getLeft();
        float top = view.getTop();
        if (view != layGroup) {
            // The controls are laid out inside layGroup, so their edges are offset by the box's
            // position in this view.
            left += layGroup.getLeft();
            top += layGroup.getTop();
        }
        return x >= left && x < left + view.getWidth() && y >= top && y < top + view.getHeight();
    }

    public void setOperationListener(OperationListener listener) {
        operationListener = listener;
    }

    /** Swaps the picture in place, keeping the box's width and taking the new bitmap's aspect. */
    public void changeStickerBitmap(Bitmap newBitmap) {
        bitmap = newBitmap;
        imageView.setImageBitmap(newBitmap);
        if (layoutParams.width > 0) {
            // Example: a 300 px wide box given a 100x200 bitmap becomes 600 px tall; while the
            // width is still 0, the next measure sizes the box from the new bitmap instead.
            layoutParams.height = layoutParams.width * newBitmap.getHeight() / newBitmap.getWidth();
            layGroup.setLayoutParams(layoutParams);
        }
    }

    public void flipHorizontally() {
        mirror(-1, 1);
    }

    public void flipVertically() {
        mirror(1, -1);
    }

    private void mirror(float sx, float sy) {
        Matrix matrix = new Matrix();
        matrix.preScale(sx, sy);
        // Each flip replaces bitmap with a mirrored copy, so flips compose: two horizontal flips
        // give back the first orientation.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        imageView.setImageBitmap(bitmap);
    }

    /** Opacity of the picture, 0..1. */
    public void setOpacity(float opacity) {
        imageView.setAlpha(opacity);
    }

    public float getOpacity() {
        return imageView.getAlpha();
    }

    /** Tints the picture with "#RRGGBB" the way the colour swatches are tinted. */
    public void applyColorFilter(String color) {
        // LightingColorFilter multiplies each channel by the colour's channel, so white leaves the
        // picture as it is and darker colours darken it; an unparsable string throws from
        // Color.parseColor.
        imageView.setColorFilter(new LightingColorFilter(Color.parseColor(color), 1));
        sColor = color;
    }

    /** The last colour applied, null before any. */
    public String getsColor() {
        return sColor;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
