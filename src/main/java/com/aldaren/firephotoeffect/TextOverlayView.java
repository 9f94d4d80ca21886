/*
 * A sticker subclass that reuses ImageOverlayView's matrix, handles and touch modes, adds centred
 * text drawn through the same matrix, and reports through its own OperationListener. Its notify
 * methods replace the parent's, so only this listener has to be set, and it must be set before the
 * first touch.
 */
package com.aldaren.firephotoeffect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;

/**
 * A text bubble the user moves over the picture: the bubble picture with its text drawn in the
 * middle, in the given font and colour. It moves, scales, turns, selects and deletes as a sticker
 * does, and in edit mode a green handle at its top right corner asks to edit its text.
 */
public class TextOverlayView extends ImageOverlayView {

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(TextOverlayView textOverlayView);

        void onSelect(TextOverlayView textOverlayView);

        void onMoveToTop(TextOverlayView textOverlayView);
    }

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Shown until setText replaces it.
     */
    private String text = "Text";
    private OperationListener operationListener;

    /**
     * The last argument is not used by this view.
     */
    public TextOverlayView(Context context, int textColor, long unused) {
        super(context);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setFont(Typeface typeface) {
        textPaint.setTypeface(typeface);
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        this.operationListener = listener;
    }

    @Override
    void notifyDelete() {
        operationListener.onDeleteClick();
    }

    @Override
    void notifySelect() {
        operationListener.onSelect(this);
        operationListener.onMoveToTop(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        // Concatenating the matrix draws the text in bitmap coordinates, so it moves, scales and
        // turns with the bubble; restore returns to view coordinates for the handle.
        canvas.save();
        canvas.concat(matrix);
        textPaint.setTextSize(bitmap.getHeight() / 4f);
        // Example: a bubble 200 pixels tall gets 50 pixel text with its baseline at (200 + 25) / 2
        // = 112.5, which roughly centres it. The text is drawn over the outline that super.onDraw
        // drew.
        canvas.drawText(text, bitmap.getWidth() / 2f, (bitmap.getHeight() + textPaint.getTextSize() / 2f) / 2f, textPaint);
        canvas.restore();
        if (inEdit) {
            float[] c = corners();
            paint.setColor(Color.GREEN);
            canvas.drawCircle(c[2], c[3], HANDLE_RADIUS, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The edit handle is checked before the parent's handlers, and only in edit mode on a
        // touch-down.
        if (bitmap != null && inEdit && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            float[] c = corners();
            if (isNear(event.getX(), event.getY(), c[2], c[3])) {
                operationListener.onEdit(this);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
