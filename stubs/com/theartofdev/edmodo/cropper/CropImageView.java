// Replacement for the cropper library's view: shows a bitmap fitted in the view with a crop rectangle
// that a drag inside moves and a drag on an edge or corner resizes; gives the bitmap under the rectangle.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {

	public static class CropResult {

		private final Uri uri;
		private final Exception error;

		public CropResult(Uri uri, Exception error) {
			this.uri = uri;
			this.error = error;
		}

		public Uri getUri() {
			return uri;
		}

		public Exception getError() {
			return error;
		}
	}

	private static final float TOUCH_RADIUS_DP = 24;

	private Bitmap bitmap;
	// in bitmap pixels
	private final Rect cropRect = new Rect();
	private final Rect startRect = new Rect();
	private float scale, offsetX, offsetY, startX, startY;
	private boolean moving, dragLeft, dragTop, dragRight, dragBottom;
	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint shadePaint = new Paint();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		shadePaint.setColor(0x99000000);
		borderPaint.setColor(Color.WHITE);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	public void setImageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		// A null bitmap throws here; the cropper library clears the view instead.
		cropRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
		fitImage();
		invalidate();
	}

	public Bitmap getCroppedImage() {
		// Throws before a bitmap is set; the cropper library returns null then.
		return Bitmap.createBitmap(bitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (bitmap != null) {
			fitImage();
		}
	}

	private void fitImage() {
		scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
		offsetX = (getWidth() - bitmap.getWidth() * scale) / 2;
		offsetY = (getHeight() - bitmap.getHeight() * scale) / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null) {
			return;
		}
		RectF image = new RectF(offsetX, offsetY, offsetX + bitmap.getWidth() * scale, offsetY + bitmap.getHeight() * scale);
		RectF crop = new RectF(offsetX + cropRect.left * scale, offsetY + cropRect.top * scale,
				offsetX + cropRect.right * scale, offsetY + cropRect.bottom * scale);
		canvas.drawBitmap(bitmap, null, image, bitmapPaint);
		canvas.drawRect(image.left, image.top, image.right, crop.top, shadePaint);
		canvas.drawRect(image.left, crop.bottom, image.right, image.bottom, shadePaint);
		canvas.drawRect(image.left, crop.top, crop.left, crop.bottom, shadePaint);
		canvas.drawRect(crop.right, crop.top, image.right, crop.bottom, shadePaint);
		canvas.drawRect(crop, borderPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) {
			return false;
		}
		// touch point in bitmap pixels
		float x = (event.getX() - offsetX) / scale;
		float y = (event.getY() - offsetY) / scale;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				float radius = TOUCH_RADIUS_DP * getResources().getDisplayMetrics().density / scale;
				boolean alongX = x > cropRect.left - radius && x < cropRect.right + radius;
				boolean alongY = y > cropRect.top - radius && y < cropRect.bottom + radius;
				float toLeft = Math.abs(x - cropRect.left), toRight = Math.abs(x - cropRect.right);
				float toTop = Math.abs(y - cropRect.top), toBottom = Math.abs(y - cropRect.bottom);
				dragLeft = alongY && toLeft < radius && toLeft <= toRight;
				dragRight = alongY && toRight < radius && !dragLeft;
				dragTop = alongX && toTop < radius && toTop <= toBottom;
				dragBottom = alongX && toBottom < radius && !dragTop;
				moving = !(dragLeft || dragRight || dragTop || dragBottom) && cropRect.contains((int) x, (int) y);
				startRect.set(cropRect);
				startX = x;
				startY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				if (moving) {
					cropRect.set(startRect);
					cropRect.offset(clamp(Math.round(x - startX), -startRect.left, bitmap.getWidth() - startRect.right),
							clamp(Math.round(y - startY), -startRect.top, bitmap.getHeight() - startRect.bottom));
				}
				if (dragLeft) {
					cropRect.left = clamp(Math.round(x), 0, cropRect.right - 1);
				}
				if (dragRight) {
					cropRect.right = clamp(Math.round(x), cropRect.left + 1, bitmap.getWidth());
				}
				if (dragTop) {
					cropRect.top = clamp(Math.round(y), 0, cropRect.bottom - 1);
				}
				if (dragBottom) {
					cropRect.bottom = clamp(Math.round(y), cropRect.top + 1, bitmap.getHeight());
				}
				invalidate();
				break;
		}
		return true;
	}

	private static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}
}
