package com.bratetia.colorsplash.shapeSplash.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.CheckBox;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows the gray (or tinted) photo with one shape on it; inside the shape the photo keeps its
 * colours. A drag moves the shape, a pinch resizes it and a two-finger turn rotates it.
 */
public class TouchImageView extends AppCompatImageView {

	/**
	 * When checked, onDraw also draws the shape's overlay bitmap over the photo. It must be set
	 * before showFirst is cleared.
	 */
	public CheckBox checkBox;
	/** Centre of the shape, in view pixels. */
	public PointF translation = new PointF();
	/** Alpha-only scratch bitmap at the photo's size that the shape is drawn into. */
	public Bitmap tempMask;
	/**
	 * While this is true, onDraw draws only the image, so tempMask, maskBitmap and checkBox may
	 * still be unset.
	 */
	public boolean showFirst = true;
	/** Position of the chosen swatch in the colour list, -1 for plain gray. */
	public int variantIndex = -1;
	public float rotation;
	/** Side of the (square) shape, in view pixels. */
	public int bitmapWidth;
	/**
	 * A copy of the photo-to-view matrix, used to map bitmap pixels to view pixels without reading
	 * the matrix back.
	 */
	public float[] matrixValues = new float[9];
	public Bitmap maskBitmap;
	/** Paints the photo's colours where it draws an alpha bitmap. */
	public Paint paint;
	public Bitmap overlayBitmap;
	public int overlayResId;
	int shapeResId;

	private final PointF lastTouch = new PointF();
	private float startDistance, startAngle, startRotation;
	/**
	 * These are captured when the second finger goes down. The pinch and the turn are measured
	 * from them.
	 */
	private int startWidth;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	/**
	 * Fits the photo in the view (landscape photos to the screen width, others to the view
	 * height, as the save maps them), sets the photo paint and prepares the first shape.
	 */
	public void initBitmaps() {
		Bitmap photo = ShapeSplashActivity.originalBitmap;
		// Call after layout, because the scale and centring use the view's size. For example, a
		// 512x384 photo on a 1080-wide screen gets scale 2.109.
		float scale = photo.getWidth() > photo.getHeight()
				? ShapeSplashActivity.screenWidth / (float) photo.getWidth()
				: getHeight() / (float) photo.getHeight();
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		// The offsets are half the spare space on each axis. For example, a 1080x810 image in a
		// 1080x1500 view gets a top offset of 345.
		matrix.postTranslate((getWidth() - scale * photo.getWidth()) / 2, (getHeight() - scale * photo.getHeight()) / 2);
		setImageMatrix(matrix);
		matrix.getValues(matrixValues);

		paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		// Outside the photo, CLAMP repeats its edge pixels, though the mask only covers the
		// photo's area.
		paint.setShader(new BitmapShader(photo, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

		// The shape starts at a third of the view's shorter side, for example 360 in a 1080x1500
		// view.
		bitmapWidth = Math.min(getWidth(), getHeight()) / 3;
		int[] firstGroup = ShapeSplashActivity.shapeIconIds[0];
		// The first group's last entry is the shape shown next to group 0's icon in the reversed
		// list.
		setShape(firstGroup[firstGroup.length - 1]);
	}

	void setShape(int resId) {
		shapeResId = resId;
		overlayResId = resId;
		// The mask and the overlay come from the same resource. A pinch re-renders only the mask,
		// and the overlay is stretched to the side when drawn.
		maskBitmap = renderSvg(getResources(), shapeResId, bitmapWidth);
		overlayBitmap = renderSvg(getResources(), overlayResId, bitmapWidth);
	}

	/** Puts the chosen shape on the photo; one off the view comes back to its centre. */
	public void chooseShape(int resId) {
		setShape(resId);
		// A shape whose centre has left the view comes back to the middle. One only partly off
		// stays where it is.
		if (translation.x < 0 || translation.x > getWidth() || translation.y < 0 || translation.y > getHeight()) {
			translation.set(getWidth() / 2f, getHeight() / 2f);
		}
		invalidate();
	}

	/** Shows the gray photo tinted with the colour of the swatch at that index. */
	public void showVariant(int index, int swatchResId) {
		variantIndex = index;
		Bitmap gray = ShapeSplashActivity.grayscaleBitmap;
		// The swatch is rendered at 9x9, and its centre pixel (4, 4) gives the tint colour.
		int color = renderSvg(getResources(), swatchResId, 9).getPixel(4, 4);
		// Each tint starts from grayscaleBitmap, which is left unchanged, so tints never stack.
		Bitmap tinted = Bitmap.createBitmap(gray.getWidth(), gray.getHeight(), Bitmap.Config.ARGB_8888);
		Paint tint = new Paint();
		// The filter multiplies each channel by the colour and adds 0. For example, gray 128 with
		// red (255, 0, 0) gives (128, 0, 0).
		tint.setColorFilter(new LightingColorFilter(color, 0));
		new Canvas(tinted).drawBitmap(gray, 0, 0, tint);
		setImageBitmap(tinted);
		invalidate();
	}

	/** Draws a drawable resource into a size x size bitmap. */
	public Bitmap renderSvg(Resources res, int resId, int size) {
		// size must be at least 1, because createBitmap throws on 0.
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Drawable drawable = res.getDrawable(resId, null);
		drawable.setBounds(0, 0, size, size);
		drawable.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showFirst) return;
		float left = translation.x - bitmapWidth / 2f;
		float top = translation.y - bitmapWidth / 2f;

		// The shape goes into the photo-sized mask as the save draws it: rotated about its
		// centre, placed on the view, then mapped from view to photo pixels.
		Matrix shapeMatrix = new Matrix();
		// The shape turns about its own centre, then shifts so its centre lands on translation.
		// For example, side 360 centred at (540, 750) puts its top left at (360, 570).
		shapeMatrix.setRotate(rotation, bitmapWidth / 2f, bitmapWidth / 2f);
		shapeMatrix.postTranslate(left, top);
		Matrix viewToPhoto = new Matrix();
		// The image matrix maps photo to view, so its inverse puts the mask in photo pixels.
		getImageMatrix().invert(viewToPhoto);
		shapeMatrix.postConcat(viewToPhoto);
		// The mask is cleared every frame, or earlier shape positions would stay coloured.
		tempMask.eraseColor(0);
		new Canvas(tempMask).drawBitmap(maskBitmap, shapeMatrix, null);

		canvas.save();
		canvas.concat(getImageMatrix());
		// Under the image matrix, mask and shader pixels line up. Only the mask's opaque pixels
		// take the photo's colours over the image drawn by super.
		canvas.drawBitmap(tempMask, 0, 0, paint);
		canvas.restore();

		if (checkBox.isChecked()) {
			canvas.drawBitmap(overlayBitmap, null, new RectF(left, top, left + bitmapWidth, top + bitmapWidth), null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastTouch.set(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// A further finger going down captures these values again, restarting the pinch
				// from the current state.
				startDistance = distance(event);
				startAngle = angle(event);
				startWidth = bitmapWidth;
				startRotation = rotation;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// The drag goes on with the finger that stays down.
				int kept = event.getActionIndex() == 0 ? 1 : 0;
				lastTouch.set(event.getX(kept), event.getY(kept));
				break;
			case MotionEvent.ACTION_MOVE:
				if (event.getPointerCount() == 1) {
					// One finger drags the shape by the step since the last event.
					translation.offset(event.getX() - lastTouch.x, event.getY() - lastTouch.y);
					lastTouch.set(event.getX(), event.getY());
				} else {
					// The turn is the change in finger angle. For example, 10° to 40° adds 30°.
					rotation = startRotation + angle(event) - startAngle;
					// The side follows the finger spread: start 360 with the spread doubled gives
					// 720. The minimum of 1 keeps renderSvg valid.
					int width = Math.max(1, Math.round(startWidth * distance(event) / startDistance));
					// Re-rendering happens only when the whole-pixel side changes.
					if (width != bitmapWidth) {
						bitmapWidth = width;
						maskBitmap = renderSvg(getResources(), shapeResId, bitmapWidth);
					}
				}
				invalidate();
				break;
		}
		// Every event is consumed so that later moves keep arriving.
		return true;
	}

	private static float distance(MotionEvent event) {
		// Only pointers 0 and 1 are used, even when more fingers are down.
		return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
	}

	private static float angle(MotionEvent event) {
		return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
	}
}
