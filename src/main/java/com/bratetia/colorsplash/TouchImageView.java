/*
 * An image view that paints pixels sampled from MainActivity.originalBitmap onto a copy of
 * MainActivity.grayBitmap, following one finger, while pinch and move gestures zoom and pan it
 * through one shared Matrix. setupBitmaps must run before touches arrive, because it creates the
 * paints, paths, canvas and bitmap shader that the touch listener uses. Each move event redraws
 * the whole stroke onto a fresh copy of baseBitmap and mirrors the result into MainActivity's
 * magnifier. On release the stroke is stored as a PointPathScaler, committed into baseBitmap and
 * saved as a JPEG snapshot. matrixValues caches the matrix and turns screen touches into bitmap
 * coordinates.
 */
package com.bratetia.colorsplash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.almeros.android.multitouch.MoveGestureDetector;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class TouchImageView extends AppCompatImageView {

    float strokeScale = 1f;
    /**
     * True while canvasLayout sits at the top; ACTION_MOVE flips it when the finger nears the
     * panel, and MarginResetListener reads it to pick the final margins.
     */
    public boolean panelUp;
    Context context;
    /**
     * Numbers the snapshot files; it is incremented inside SaveCanvasTask on the background
     * thread.
     */
    int saveCount = 0;
    Canvas canvas;
    Paint circlePaint;
    Path trailPath;
    /**
     * A one-finger pan step is applied only when both the previous and the current event had a
     * single pointer, so going from two fingers down to one does not make the image jump.
     */
    int prevPointerCount = -1;
    int pointerCount = -1;
    /**
     * Passed unchanged into every PointPathScaler this view creates.
     */
    int fillKey = -1;
    /**
     * Brush width in bitmap pixels, the units strokePath is drawn in; the on-screen outline uses
     * brushSize * strokeRatio.
     */
    float brushSize = 150f;
    int brushAlpha = 255;
    /**
     * sourceBitmap is what the shader samples, baseBitmap holds every finished stroke, and
     * drawBitmap is baseBitmap plus the stroke in progress.
     */
    Bitmap sourceBitmap;
    Bitmap drawBitmap;
    Bitmap baseBitmap;
    float offsetX = 0f;
    float offsetY = 0f;
    boolean drawing = false;
    PointF lastTouch = new PointF();
    /**
     * currentTouch mapped into bitmap coordinates with the cached matrixValues.
     */
    float touchImageX, touchImageY;
    /**
     * downTouch is where the gesture started and is used for tap detection; lastTouch is the
     * previous point of a one-finger pan.
     */
    PointF downTouch = new PointF();
    PointF currentTouch = new PointF();
    BitmapShader shader;
    Rect rect;
    float minScale = 1f;
    float maxScale = 5f;
    float zoom = 1f;
    ScaleGestureDetector scaleDetector;
    MoveGestureDetector panDetector;
    Matrix matrix;
    /**
     * Copy of matrix. The touch mapping reads it, so it has to be refreshed after the matrix
     * changes or strokes land in the wrong place.
     */
    float[] matrixValues;
    int viewWidth, viewHeight;
    int lastWidth;
    int lastHeight;
    /**
     * On-screen size of the image at zoom 1, set by fitToView; it is multiplied by zoom wherever
     * the current size is needed.
     */
    protected float scaledWidth;
    protected float scaledHeight;
    boolean measured = false;
    float density;
    /**
     * Side of the square bitmap that shows the brush outline in maskImage: 100 dp in pixels.
     */
    int cachedSize;
    Paint brushPaint;
    Path outlinePath;
    Path strokePath;
    ArrayList strokePoints;

    /**
     * Drawing only starts when mode is neither DRAG nor EXPAND; the gesture detectors move it to
     * ZOOM or EXPAND.
     */
    int mode = NONE;

    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    static final int EXPAND = 3;

    public TouchImageView(Context cont, AttributeSet attr) {
        super(cont, attr);
        context = cont;
        // init installs the touch listener, but the listener dereferences brushPaint, the paths
        // and the bitmaps, so setupBitmaps must be called before the first touch.
        init(context);
        panelUp = true;
        this.setDrawingCacheEnabled(true);
    }

    private void init(Context cont) {
        super.setClickable(true);
        context = cont;
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        panDetector = new MoveGestureDetector(context, new PanListener());
        matrix = new Matrix();
        matrixValues = new float[9];
        setImageMatrix(matrix);
        setScaleType(ScaleType.MATRIX);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Both detectors see each event before the switch, so their begin callbacks can
                // change mode and clear drawing before this event's action is handled.
                scaleDetector.onTouchEvent(event);
                panDetector.onTouchEvent(event);
                pointerCount = event.getPointerCount();
                // The touch point is moved up by three times previewBar's progress, so paint lands
                // above the fingertip; progress 10 shifts it 30 px.
                currentTouch = new PointF (event.getX() , event.getY() - (MainActivity.previewBar.getProgress() * 3));
                // Inverts the cached matrix: with translation 40 and scale 2, screen x 240 maps to
                // bitmap x (240 - 40) / 2 = 100.
                touchImageX = (currentTouch.x - matrixValues[Matrix.MTRANS_X]) / matrixValues[Matrix.MSCALE_X];
                touchImageY = (currentTouch.y - matrixValues[Matrix.MTRANS_Y]) / matrixValues[Matrix.MSCALE_Y];

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        offsetX = 0;
                        offsetY = 0;
                        lastTouch.set(currentTouch);
                        downTouch.set(lastTouch);

                        if (mode != DRAG && mode != EXPAND) {
                            drawing = true;
                            // Copies the view matrix and shifts it so the touched point sits at
                            // the centre of previewImage, which then works as a magnifier.
                            MainActivity.imageMatrix.set(matrix);
                            MainActivity.imageMatrix.postTranslate(-currentTouch.x + MainActivity.previewImage.getWidth() / 2f, -currentTouch.y + MainActivity.previewImage.getHeight() / 2f);
                            MainActivity.previewImage.setImageMatrix(MainActivity.imageMatrix);
                            MainActivity.canvasLayout.setVisibility(View.VISIBLE);

                            // The shader's local matrix is set to identity because strokePath is
                            // in bitmap coordinates, so source pixels map 1:1 onto drawBitmap.
                            brushPaint.setStrokeWidth(brushSize);
                            brushPaint.setMaskFilter(new BlurMaskFilter(brushSize/8, BlurMaskFilter.Blur.NORMAL));
                            brushPaint.getShader().setLocalMatrix(new Matrix());

                            // Draws the brush outline, diameter brushSize * strokeRatio, centred
                            // in a new cachedSize square for maskImage.
                            Bitmap bitmap = Bitmap.createBitmap(cachedSize, cachedSize, Bitmap.Config.ARGB_8888);
                            Canvas circleCanvas = new Canvas(bitmap);
                            circleCanvas.drawCircle(cachedSize / 2.0F, cachedSize / 2.0F, brushSize * strokeRatio / 2, circlePaint);
                            MainActivity.maskImage.setImageBitmap(bitmap);
                            // From here on, strokes are drawn into drawBitmap rather than
                            // baseBitmap.
                            canvas.setBitmap(drawBitmap);
                        }
                        // outlinePath is in screen coordinates and is drawn by onDraw while
                        // drawing is true.
                        outlinePath.reset();
                        outlinePath.moveTo(currentTouch.x, currentTouch.y);
                        outlinePath.addCircle(currentTouch.x, currentTouch.y, brushSize * strokeRatio / 2, Path.Direction.CW);
                        // Each gesture collects its own point list in bitmap coordinates; it is
                        // handed over as a PointPathScaler on ACTION_UP.
                        strokePoints = new ArrayList<PointF>();
                        strokePoints.add(new PointF(touchImageX,touchImageY));
                        // The same point starts two paths: strokePath in bitmap coordinates for
                        // painting, and trailPath in screen coordinates.
                        strokePath.moveTo(touchImageX, touchImageY);
                        trailPath.moveTo(currentTouch.x,currentTouch.y);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (mode == DRAG || mode == EXPAND) {
                            if (prevPointerCount == 1 && pointerCount == 1) {
                                float dx = currentTouch.x - lastTouch.x;
                                float dy = currentTouch.y - lastTouch.y;
                                matrix.postTranslate(dx, dy);
                            }
                            // lastTouch is updated even for multi-finger moves, so the next
                            // one-finger step starts from the current point.
                            lastTouch.set(currentTouch.x, currentTouch.y);
                        } else if (drawing){

                            outlinePath.reset();
                            outlinePath.moveTo(currentTouch.x,currentTouch.y);
                            outlinePath.addCircle(currentTouch.x, currentTouch.y, brushSize * strokeRatio / 2, Path.Direction.CW);

                            strokePoints.add(new PointF(touchImageX,touchImageY));
                            strokePath.lineTo(touchImageX, touchImageY);
                            trailPath.lineTo(currentTouch.x, currentTouch.y);


                            // The whole stroke is redrawn on a fresh copy of baseBitmap, so the
                            // blurred, semi-transparent brush is not stacked onto its own earlier
                            // segments; each move event therefore copies the full bitmap.
                            drawBitmap = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
                            canvas.setBitmap(drawBitmap);

                            canvas.drawPath(strokePath, brushPaint);
                            setImageBitmap(drawBitmap);
                            updateMagnifier();


                            // The margin is 1.3 times the panel width; with width 300, a finger
                            // inside the top-left 390 px square slides the panel down by
                            // viewHeight minus 300, and a finger inside the bottom-left 390 px
                            // band slides it back up.
                            int boundaryMargin = (int) (MainActivity.canvasLayout.getWidth() * 1.3);
                            if (currentTouch.x <= boundaryMargin && currentTouch.y <= boundaryMargin && panelUp) {
                                panelUp = false;
                                TranslateAnimation translateAnimation = new TranslateAnimation(0f, 0f, 0f, (viewHeight - MainActivity.canvasLayout.getWidth()));
                                translateAnimation.setDuration(500);
                                // Without fill-after, the view snaps back once the animation ends;
                                // MarginResetListener then sets margins so the panel stays in its
                                // new place.
                                translateAnimation.setFillAfter(false);
                                translateAnimation.setAnimationListener(new MarginResetListener());
                                MainActivity.canvasLayout.startAnimation(translateAnimation);
                            } else if(currentTouch.x <= boundaryMargin && currentTouch.y >= (viewHeight - boundaryMargin) && !panelUp){
                                panelUp = true;
                                TranslateAnimation translateAnimation = new TranslateAnimation(0f, 0f, 0f, -(viewHeight - MainActivity.canvasLayout.getWidth()));
                                translateAnimation.setDuration(500);
                                translateAnimation.setFillAfter(false);
                                translateAnimation.setAnimationListener(new MarginResetListener());
                                MainActivity.canvasLayout.startAnimation(translateAnimation);
                            }

                        }

                        break;

                    case MotionEvent.ACTION_UP:
                        if(mode == DRAG){
                            // Refreshes the cache that the next gesture's touch mapping depends
                            // on.
                            matrix.getValues(matrixValues);
                        }
                        // Counts as a tap when the finger moved less than 3 px on each axis.
                        int xDiff = (int) Math.abs(currentTouch.x - downTouch.x);
                        int yDiff = (int) Math.abs(currentTouch.y - downTouch.y);
                        if (xDiff < 3 && yDiff < 3) performClick();
                        if(drawing){
                            // The stroke is recorded and drawBitmap is committed before the save
                            // task is created, since that task captures baseBitmap when it is
                            // constructed.
                            MainActivity.strokes.add(new PointPathScaler(strokePoints,fillKey,brushSize,brushAlpha));
                            baseBitmap = drawBitmap.copy(Bitmap.Config.ARGB_8888, true);
                            new SaveCanvasTask().execute();
                        }


                        MainActivity.canvasLayout.setVisibility(View.INVISIBLE);
                        // All three paths are cleared so the next gesture starts with empty paths.
                        outlinePath.reset();
                        strokePath.reset();
                        trailPath.reset();
                        drawing = false;

                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                        // Zoom mode ends as soon as one finger lifts.
                        if (mode == ZOOM) {
                            mode = NONE;
                        }
                        break;
                }



                prevPointerCount = pointerCount;

                // Every event reapplies the matrix, so pan and zoom changes made above or by the
                // detectors become visible.
                setImageMatrix(matrix);
                invalidate(); //redraw

                return true;
            }
        });
    }

    void applyShader() {
        // Rebuilds the shader from the current sourceBitmap; brushPaint must already exist, so
        // call this only after setupBitmaps.
        shader = new BitmapShader(sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        brushPaint.setShader(shader);
        updateBrushSize();
    }

    void fitToView() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0) {
            return;
        }
        int bmWidth = drawable.getIntrinsicWidth();
        int bmHeight = drawable.getIntrinsicHeight();

        Log.d("bmSize", "bmWidth: " + bmWidth + " bmHeight : " + bmHeight);

        float scaleX = (float) viewWidth / (float) bmWidth;
        float scaleY = (float) viewHeight / (float) bmHeight;
        // Uniform fit: for a 1080x1920 view and a 2000x1000 bitmap, scaleX is 0.54 and scaleY is
        // 1.92, so scale is 0.54 and the image is 1080x540.
        float scale = Math.min(scaleX, scaleY);
        matrix.setScale(scale, scale);


        // Center the image
        float redundantYSpace = viewHeight - scale * bmHeight;
        // In that example redundantYSpace is (1920 - 540) / 2 = 690, so the image is centred
        // vertically, and scaledHeight works out to 540.
        float redundantXSpace = viewWidth - scale * bmWidth;
        redundantYSpace /= 2;
        redundantXSpace /= 2;

        matrix.postTranslate(redundantXSpace, redundantYSpace);

        scaledWidth = viewWidth - 2 * redundantXSpace;
        scaledHeight = viewHeight - 2 * redundantYSpace;
        setImageMatrix(matrix);

        // save current matrix values
        matrix.getValues(matrixValues);


        clampToBounds();


    }

    void clampToBounds() {
        // Reads the current translation, shifts the matrix just enough to bring the zoomed content
        // back into bounds, then recaches the values and recomputes the brush ratio.
        matrix.getValues(matrixValues);
        float transX = matrixValues[Matrix.MTRANS_X];
        float transY = matrixValues[Matrix.MTRANS_Y];

        float fixTransX = computeClampDelta(transX, viewWidth, scaledWidth * zoom);
        float fixTransY = computeClampDelta(transY, viewHeight, scaledHeight * zoom);

        if (fixTransX != 0 || fixTransY != 0) {
            matrix.postTranslate(fixTransX, fixTransY);
        }

        matrix.getValues(matrixValues);

        updateBrushSize();
    }

    /**
     * Returns the translation to add so that trans lies within [0, view - content] when the
     * content fits inside the view, or within [view - content, 0] when it is larger, which leaves
     * no gap at the edges. For view 1080 and content 2160: trans 100 returns -100, and trans -1200
     * returns 120.
     */
    float computeClampDelta(float trans, float viewSize, float contentSize) {
        float minTrans, maxTrans;

        if (contentSize <= viewSize) {
            minTrans = 0;
            maxTrans = viewSize - contentSize;
        } else {
            minTrans = viewSize - contentSize;
            maxTrans = 0;
        }

        if (trans < minTrans)
            return -trans + minTrans;
        if (trans > maxTrans)
            return -trans + maxTrans;
        return 0;
    }


    void setupBitmaps(){
        // With density 3, cachedSize is 300 px.
        density = context.getResources().getDisplayMetrics().density;
        cachedSize = (int) (100 * density);
        sourceBitmap = MainActivity.originalBitmap;
        // baseBitmap is a new bitmap made from grayBitmap, so painting never touches
        // MainActivity's grayscale source.
        baseBitmap = Bitmap.createBitmap(MainActivity.grayBitmap);
        drawBitmap = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
        MainActivity.previewImage.setImageBitmap(drawBitmap);
        setImageBitmap(baseBitmap);
        canvas = new Canvas(baseBitmap);

        outlinePath = new Path();
        strokePath = new Path();
        trailPath = new Path();




        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(Color.RED);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(5f);


        brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeWidth(brushSize);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setMaskFilter(new BlurMaskFilter(brushSize/8, BlurMaskFilter.Blur.NORMAL));
        // Software rendering is needed because BlurMaskFilter is not supported on
        // hardware-accelerated canvases.
        setLayerType(LAYER_TYPE_SOFTWARE,null);

        rect = new Rect(0, 0, 100, 100);

        shader = new BitmapShader(sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        brushPaint.setShader(shader);
        // Saves an initial snapshot before any stroke is drawn.
        new SaveCanvasTask().execute();
    }

    void updateMagnifier(){
        // Shows the current drawBitmap in previewImage, centred on the touch point in the same way
        // as on ACTION_DOWN.
        MainActivity.previewImage.setImageBitmap(drawBitmap);
        MainActivity.imageMatrix.set(matrix);
        MainActivity.imageMatrix.postTranslate(-currentTouch.x + MainActivity.previewImage.getWidth()/2.0F, -currentTouch.y + MainActivity.previewImage.getHeight()/2.0F);
        MainActivity.previewImage.setImageMatrix(MainActivity.imageMatrix);
    }
    void applyBrushStyle(){
        // Any exception, such as brushPaint still being null before setupBitmaps, is swallowed.
        try{
            brushPaint.setStrokeWidth(brushSize);
            brushPaint.setAlpha(brushAlpha);
        }catch (Exception ignored){}
    }
    // Ratio between on-screen size and source bitmap pixels
    static float strokeRatio;
    void updateBrushSize(){
        // For a landscape bitmap the ratio is screenWidth / bitmap width * zoom: screen 1080,
        // bitmap 4000 wide and zoom 2 give 0.54; otherwise it is scaledHeight / bitmap height *
        // zoom.
        if(MainActivity.originalBitmap.getWidth() > MainActivity.originalBitmap.getHeight()){
            strokeRatio = (float) MainActivity.screenWidth/(float) MainActivity.originalBitmap.getWidth() * zoom;
        } else {
            strokeRatio = scaledHeight / MainActivity.originalBitmap.getHeight() * zoom;
        }
        MainActivity.brushView.setResRatio(strokeRatio);

        brushPaint.setStrokeWidth(brushSize * strokeRatio);

        // The blur radius is strokeRatio * 30 / 8, about 2.0 for a ratio of 0.54. A ratio of 0,
        // for example when scaledHeight is still 0, falls back to radius 10, since BlurMaskFilter
        // needs a positive radius.
        float blurValue = strokeRatio * 30;
        brushPaint.setMaskFilter(new BlurMaskFilter(blurValue <= 0 ? 10f : blurValue/8, BlurMaskFilter.Blur.NORMAL));
    }

    void refreshMatrixValues(){
        matrix.getValues(matrixValues);
    }

    @Override
    public void onDraw(Canvas canvas) {
        float[] currentMatrixValues = new float[9];
        matrix.getValues(currentMatrixValues);
        int left = (int) currentMatrixValues[Matrix.MTRANS_X];
        int top = (int) currentMatrixValues[Matrix.MTRANS_Y];
        // The clip is set after the image has been drawn, so it only limits the outline circle,
        // keeping it inside the visible image rectangle with its top raised to 0 and its bottom
        // capped at viewHeight.
        super.onDraw(canvas);

        if(top < 0){
            canvas.clipRect(left,0,left + scaledWidth * zoom, ((top + scaledHeight * zoom) > (viewHeight)) ? viewHeight : (top + scaledHeight * zoom));
        } else {
            canvas.clipRect(left,top,left + scaledWidth * zoom, ((top + scaledHeight * zoom) > (viewHeight)) ? viewHeight : (top + scaledHeight * zoom));
        }

        if (drawing) {
            canvas.drawPath(outlinePath, circlePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The first measure pass that has a non-zero size records that size and fits the image,
        // provided zoom is still 1; later passes are ignored.
        if(!measured) {
            Log.wtf("OnMeasured Call :", "OnMeasured Call");
            viewWidth = MeasureSpec.getSize(widthMeasureSpec);
            viewHeight = MeasureSpec.getSize(heightMeasureSpec);
            if ((lastHeight != viewWidth || lastHeight != viewHeight) && viewWidth != 0 && viewHeight != 0) {
                lastHeight = viewHeight;
                lastWidth = viewWidth;
                if (zoom == 1) {
                    fitToView();
                }
                measured = true;
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Every size change refits the image and recomputes the brush ratio from the new
        // scaledHeight.
        viewWidth = w;
        viewHeight = h;
        fitToView();
        updateBrushSize();
    }

    /**
     * Writes baseBitmap, as it stood when the task was made, as a numbered JPEG into the temp
     * directory, keeping only the five most recent snapshots.
     */
    private class SaveCanvasTask extends AsyncTask<String, Integer, String> {
        // Read on the UI thread, which replaces baseBitmap after each stroke.
        private final Bitmap snapshot = baseBitmap;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return saveImage(params);
        }

        protected String saveImage(String... param) {
            saveCount++;
            // The counter names the file: at saveCount 7 this writes canvasLog7.jpg and deletes
            // canvasLog2.jpg, leaving canvasLog3 to canvasLog7.
            String filename = "canvasLog" + saveCount + ".jpg";
            File imageCacheFile = new File(MainActivity.tempDir, filename); // Opening a new JPEG file for writing
            if (imageCacheFile.exists()) {
                imageCacheFile.delete();
            }
            try (FileOutputStream imageOut = new FileOutputStream(imageCacheFile)) {
                // Compresses as JPEG at quality 90; a write failure is only printed, and pruning
                // still runs afterwards.
                snapshot.compress(Bitmap.CompressFormat.JPEG, 90, imageOut);
                imageOut.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(saveCount>5){
                String filenameToDelete = "canvasLog" + (saveCount - 5) + ".jpg"; // Oldest snapshot to remove
                File imageCacheFileToDelete = new File(MainActivity.tempDir, filenameToDelete);
                if (imageCacheFileToDelete.exists()) {
                    imageCacheFileToDelete.delete();
                }
            }
            return "this string is passed to onPostExecute";
        }

        protected void finishSave(String filename){
            super.onPostExecute(filename);
        }

        @Override
        protected void onPostExecute(String filename){
            finishSave(filename);
        }


        protected void reportProgress(Integer...values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            reportProgress(values);
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Zoom is capped at maxScale by shrinking the step: zoom 4.5 with factor 1.2 would
            // reach 5.4, so the factor becomes 5 / 4.5, about 1.11, and the matrix ends up exactly
            // at 5.
            float scaleFactor = detector.getScaleFactor();
            float prevZoom = zoom;
            zoom *= scaleFactor;


            if (zoom > maxScale) {
                zoom = maxScale;
                scaleFactor = maxScale / prevZoom;
            } else if (zoom < minScale) {
                // no lower zoom bound is enforced
            }

            // While either zoomed dimension still fits inside the view, scaling pivots on the view
            // centre; otherwise it pivots on the fingers' focus point.
            if ((scaledWidth * zoom) <= viewWidth || (scaledHeight * zoom) <= viewHeight) {
                matrix.postScale(scaleFactor, scaleFactor, (viewWidth/2), (viewHeight/2));
            } else {
                matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
            }


            matrix.getValues(matrixValues);
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Hides the magnifier and clears drawing, so ACTION_UP does not commit the half-drawn
            // stroke; a gesture that was already panning becomes EXPAND.
            MainActivity.canvasLayout.setVisibility(View.INVISIBLE);
            mode = (mode == DRAG || mode == EXPAND) ? EXPAND : ZOOM;
            drawing = false;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

            // Divides by zoom so the brush keeps its on-screen width: progress 100 at zoom 2 gives
            // (100 + 50) / 2 = 75 bitmap pixels, before strokeScale is applied.
            brushSize = (MainActivity.brushSizeBar.getProgress() + 50.f )/ zoom;
            brushSize *= strokeScale;
            MainActivity.brushView.setShapeRadiusRatio((MainActivity.brushSizeBar.getProgress() + 50.f ) / zoom);
            updateBrushSize();
        }
    }

    private class PanListener extends MoveGestureDetector.SimpleOnMoveGestureListener {
        @Override
        public boolean onMove(MoveGestureDetector detector) {
            Log.wtf("pan", "onMove");
            // Moves the image by the focus movement since the last event and recaches the values
            // used by the touch mapping.
            PointF d = detector.getFocusDelta();
            matrix.postTranslate(d.x, d.y);
            matrix.getValues(matrixValues);
            return true;
        }

        @Override
        public boolean onMoveBegin(MoveGestureDetector detector) {
            // Same cancel step as onScaleBegin: the magnifier hides and the stroke in progress is
            // dropped.
            MainActivity.canvasLayout.setVisibility(View.INVISIBLE);
            mode = (mode == DRAG || mode == EXPAND) ? EXPAND : ZOOM;
            drawing = false;
            Log.wtf("pan", "onMoveBegin");
            return true;
        }

        @Override
        public void onMoveEnd(MoveGestureDetector detector) {
            super.onMoveEnd(detector);
        }


    }

    private class MarginResetListener implements Animation.AnimationListener{
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Makes the slide permanent by replacing canvasLayout's layout params at its current
            // size: the top margin becomes viewHeight minus the panel width when the panel is
            // down, and 0 when it is up.
            if(!panelUp){
                ViewGroup.MarginLayoutParams marginLayoutParams = new RelativeLayout.LayoutParams(MainActivity.canvasLayout.getWidth(), MainActivity.canvasLayout.getHeight());
                marginLayoutParams.setMargins(0, viewHeight - MainActivity.canvasLayout.getWidth(), 0, 0);
                MainActivity.canvasLayout.setLayoutParams(marginLayoutParams);
            } else {
                ViewGroup.MarginLayoutParams marginLayoutParams = new RelativeLayout.LayoutParams(MainActivity.canvasLayout.getWidth(), MainActivity.canvasLayout.getHeight());
                marginLayoutParams.setMargins(0, 0, 0, 0);
                MainActivity.canvasLayout.setLayoutParams(marginLayoutParams);
            }

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

}
