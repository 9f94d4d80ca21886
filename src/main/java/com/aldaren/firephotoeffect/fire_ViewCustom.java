/*
 * Draws one bitmap that the user drags with one finger and pinches to scale. Callers turn it in 2°
 * or 90° steps. Every touch first takes edit mode away from the image, text and sticker held in
 * static fields of fire_OneFrame and fire_PhotoEditor, and a press records this view's type as
 * fire_OneFrame.selectedFrameIndex. The background turns orange while a finger is down and white
 * once it is released or cancelled.
 */
package com.aldaren.firephotoeffect;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;

public class fire_ViewCustom extends View
{
	/**
	 * setBitmap appends the centre of fire_OneFrame's screen to this list on each call.
	 */
	ArrayList<Point> points = new ArrayList<Point>();

	Activity activity;
	private ScaleGestureDetector scaleDetector;

	public Bitmap bitmap;

	private float lastX;
	private float lastY;
	private float offsetX;
	private float offsetY;


	/**
	 * -1 means no finger is being followed.
	 */
	private int activePointer = -1;

	private float scale = 1.0f;
	Paint paint;
	/**
	 * 0 means idle, 2 means just pressed, 1 means dragging.
	 */
	int touchState = 0;
	int rotation = 0;
	public int type = 1;


	public fire_ViewCustom(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		paint = new Paint();
	}

	public void setActivity(Activity activity)
	{
		this.activity = activity;
	}

	public void setType(int kind)
	{
		this.type = kind;
	}


	/**
	 * Rotation is in degrees. A positive direction adds 2; zero or a negative direction subtracts
	 * 2. rotateQuarter does the same in steps of 90.
	 */
	public void nudgeRotation(int direction)
	{
		this.rotation += (direction > 0) ? +2 : -2;
		invalidate();
	}

	public void attach(Activity context, int type)
	{
		this.type = type;
		this.activity = context;
	}

	public void setBitmap(Bitmap bitmap)
	{
		// The previous bitmap is recycled, so callers must not draw it anywhere after replacing
		// it.
		if (this.bitmap != null)
		{
			this.bitmap.recycle();
		}
		this.bitmap = bitmap;
		points.add(new Point(fire_OneFrame.screenWidth / 2, fire_OneFrame.screenHeight / 2));
	}

	public void rotateQuarter(int direction)
	{
		this.rotation += (direction > 0) ? 90 : -90;
		invalidate();
	}

	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		canvas.save();
		if (this.bitmap != null)
		{
			// The scale pivots at the bitmap's centre in view coordinates and does not include the
			// drag offset.
			canvas.scale(this.scale, this.scale,
					this.bitmap.getWidth() / 2, this.bitmap.getHeight() / 2);

			Matrix matrix = new Matrix();

			// Translation is applied to points first and rotation about offset plus half the size
			// second, so the bitmap turns about its own centre wherever it was dragged. A 400×300
			// bitmap at offset (100, 50) turns about (300, 200).
			matrix.preRotate(this.rotation, this.offsetX + (this.bitmap.getWidth() / 2),
					this.offsetY + (this.bitmap.getHeight() / 2));

			matrix.preTranslate(this.offsetX, this.offsetY);

			canvas.drawBitmap(this.bitmap, matrix, null);

		}
		canvas.restore();
	}

	public boolean onTouchEvent(MotionEvent ev)
	{
		if (fire_OneFrame.currentImageView != null)
		{
			fire_OneFrame.currentImageView.setInEdit(false);
		}
		if (fire_OneFrame.currentTextView != null)
		{
			fire_OneFrame.currentTextView.setInEdit(false);
		}
		if (fire_PhotoEditor.selectedSticker != null)
		{
			fire_PhotoEditor.selectedSticker.setInEdit(false);
		}
		if (fire_PhotoEditor.selectedText != null)
		{
			fire_PhotoEditor.selectedText.setInEdit(false);
		}
		this.scaleDetector.onTouchEvent(ev);
		switch (ev.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
			{
				fire_OneFrame.selectedFrameIndex = type;
				setBackgroundColor(Color.rgb(255, 182, 7));
				// Coordinates are divided by scale so that drag steps match the drawing: at scale
				// 2, a 100 px finger move adds 50 to the offset, which draws as 100 px.
				float x = ev.getX() / this.scale;
				float y = ev.getY() / this.scale;


				this.lastX = x;
				this.lastY = y;
				this.activePointer = ev.getPointerId(0);

				this.touchState = 2;

				Log.i("xxx", x + ":" + y);

				break;
			}
			case MotionEvent.ACTION_UP:
				this.activePointer = -1;
				setBackgroundColor(Color.WHITE);
				this.touchState = 0;
				break;
			case MotionEvent.ACTION_MOVE:

				// The drag follows the finger that went down first, or the one that took over from it.
				int index = ev.findPointerIndex(this.activePointer);
				float x2 = ev.getX(index) / this.scale;
				float y2 = ev.getY(index) / this.scale;
				if (!this.scaleDetector.isInProgress())
				{
					// Drag moves the bitmap while no pinch is in progress
					this.touchState = 1;
					this.offsetX += x2 - this.lastX;
					this.offsetY += y2 - this.lastY;
					invalidate();
				}
				// These update even during a pinch, so the drag continues without a jump when the
				// pinch ends.
				this.lastX = x2;
				this.lastY = y2;
				break;
			case MotionEvent.ACTION_CANCEL:
				this.activePointer = -1;
				setBackgroundColor(Color.WHITE);
				this.touchState = 0;
				break;
			case MotionEvent.ACTION_POINTER_UP:
			{
				// When the followed finger lifts, another one takes over from where it is.
				int up = ev.getActionIndex();
				if (ev.getPointerId(up) == this.activePointer)
				{
					// The finger at index 1 takes over if index 0 lifted; otherwise index 0 does.
					int other = (up == 0) ? 1 : 0;
					this.lastX = ev.getX(other) / this.scale;
					this.lastY = ev.getY(other) / this.scale;
					this.activePointer = ev.getPointerId(other);
				}
				break;
			}
		}
		// Every event is taken so the view receives the rest of each gesture.
		return true;
	}


	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
	{
		private ScaleListener() {
		}

		public boolean onScale(ScaleGestureDetector detector)
		{
			// Scale is the running product of every pinch factor, e.g. 1.0 × 1.1 × 1.1 = 1.21,
			// with no limits.
			fire_ViewCustom.this.scale *= detector.getScaleFactor();
			Log.i("xxx", "" + scale);
			fire_ViewCustom.this.invalidate();
			return true;
		}
	}
}
