/*
 * A movable sticker view that keeps one bitmap and one Matrix mapping bitmap coordinates to view
 * coordinates, and drawing, hit testing and the handle positions all go through that matrix. A
 * touch-down picks a mode from where it lands: the delete handle, the scale-and-turn handle, the
 * body, or outside. Move events apply that mode against the previous touch point, and any other
 * action ends it. Selection and deletion go to the listener, which must be set before the first
 * touch.
 */
package com.aldaren.firephotoeffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A sticker the user moves over the picture. Touching it selects it and brings it to the top, and
 * dragging moves it. In edit mode it shows its outline, a delete handle at its top left corner and
 * a handle at its bottom right corner that scales and turns it. Nothing of edit mode is drawn once
 * edit is off, so saved pictures show none of it. Touches outside the sticker pass on to the views
 * below.
 */
public class ImageOverlayView extends View {

    public interface ImageItemListener {
        void onDeleteClick();

        void onSelect(ImageOverlayView imageOverlayView);

        void onMoveToTop(ImageOverlayView imageOverlayView);
    }

    /** Radius of the round handles, in pixels. */
    static final float HANDLE_RADIUS = 20f;
    /**
     * Set on touch-down, read on move, and reset to TOUCH_NONE by up, cancel and any other action.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_MOVE = 1;
    private static final int TOUCH_SCALE_TURN = 2;

    Bitmap bitmap;
    /**
     * Starts as identity. onSizeChanged centres it once, and touches post-concatenate drags,
     * scales and turns onto it, so each newest change applies in screen space.
     */
    final Matrix matrix = new Matrix();
    boolean inEdit;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ImageItemListener operationListener;
    private int touchMode = TOUCH_NONE;
    /**
     * The previous touch point, written after every handled event, so each move is measured from
     * the last event rather than from the first.
     */
    private float lastX;
    private float lastY;

    public ImageOverlayView(Context context) {
        super(context);
        paint.setStrokeWidth(3f);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(ImageItemListener listener) {
        this.operationListener = listener;
    }

    void notifyDelete() {
        operationListener.onDeleteClick();
    }

    void notifySelect() {
        operationListener.onSelect(this);
        operationListener.onMoveToTop(this);
    }

    /**
     * The sticker starts centred in the view once the view has its size.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs only on the first layout, when the old size is 0 by 0, and only if the bitmap is
        // already set; a bitmap set later stays at the top left. Example: a 200 by 100 bitmap in a
        // 1000 by 800 view moves by (400, 350).
        if (oldw == 0 && oldh == 0 && bitmap != null) {
            matrix.postTranslate((w - bitmap.getWidth()) / 2f, (h - bitmap.getHeight()) / 2f);
        }
    }

    /**
     * The sticker's corners on screen: top left, top right, bottom right, bottom left, as x, y
     * pairs.
     */
    float[] corners() {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float[] points = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(points);
        return points;
    }

    static boolean isNear(float x, float y, float handleX, float handleY) {
        // The hit zone is 1.5 times the drawn radius, 30 pixels, so a touch 25 pixels from a
        // corner still counts.
        return Math.hypot(x - handleX, y - handleY) <= HANDLE_RADIUS * 1.5f;
    }

    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            float[] c = corners();
            paint.setColor(Color.WHITE);
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], paint);
            }
            paint.setColor(Color.RED);
            canvas.drawCircle(c[0], c[1], HANDLE_RADIUS, paint);
            paint.setColor(Color.BLUE);
            canvas.drawCircle(c[4], c[5], HANDLE_RADIUS, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float[] c = corners();
                // The delete handle is tested first, so it wins when both handles overlap on a
                // small sticker; this branch leaves touchMode and the last point unchanged.
                if (inEdit && isNear(x, y, c[0], c[1])) {
                    notifyDelete();
                    return true;
                }
                if (inEdit && isNear(x, y, c[4], c[5])) {
                    touchMode = TOUCH_SCALE_TURN;
                } else if (contains(x, y)) {
                    touchMode = TOUCH_MOVE;
                    notifySelect();
                } else {
                    // Declining the down means this view receives nothing more of that gesture,
                    // which lets the views below take it.
                    return false;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
                if (touchMode == TOUCH_MOVE) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (touchMode == TOUCH_SCALE_TURN) {
                    scaleAndTurn(x, y);
                }
                invalidate();
                break;
            default:
                touchMode = TOUCH_NONE;
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /**
     * Scales and turns the sticker about its centre so that the handle follows the finger from
     * (lastX, lastY) to (x, y).
     */
    private void scaleAndTurn(float x, float y) {
        float[] centre = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        matrix.mapPoints(centre);
        double before = Math.hypot(lastX - centre[0], lastY - centre[1]);
        double after = Math.hypot(x - centre[0], y - centre[1]);
        // Skipped when either point sits on the centre, where the ratio or the angle has no
        // meaning. Example: if the finger moves from 100 to 150 pixels away from the centre and
        // from 0 to 90 degrees around it, the sticker scales by 1.5 and turns 90 degrees.
        if (before > 0 && after > 0) {
            float scale = (float) (after / before);
            matrix.postScale(scale, scale, centre[0], centre[1]);
            double turn = Math.atan2(y - centre[1], x - centre[0]) - Math.atan2(lastY - centre[1], lastX - centre[0]);
            matrix.postRotate((float) Math.toDegrees(turn), centre[0], centre[1]);
        }
    }
}
