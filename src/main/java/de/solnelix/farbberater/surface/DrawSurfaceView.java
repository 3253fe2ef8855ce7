/*
 * Lets the user paint a highlight-colored mask over a photo and pan or pinch-zoom the pair on a
 * SurfaceView. In zoom mode, touch events adjust the shared offset dx/dy and zoom. In the other
 * modes, screen points are mapped back to mask pixels and stroked onto the mask through
 * maskCanvas. toDraw draws photo and mask with the same scale, rotation and offset, and is handed
 * to a DrawThread started in surfaceCreated and joined in surfaceDestroyed. setSurface must supply
 * the photo before the surface is created, since surfaceCreated sizes a missing mask from it and
 * builds the paint there.
 */
package de.solnelix.farbberater.surface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import de.solnelix.farbberater.R;

public class DrawSurfaceView extends SurfaceView implements SurfaceHolder.Callback, DrawableView {
    private static final String TAG = DrawSurfaceView.class.getSimpleName();

    public static final int PAINT_MODE_DRAW = 0;
    public static final int PAINT_MODE_ERASE = 1;
    public static final int PAINT_MODE_ZOOM = 2;

    public static final float BRUSH_SIZE_MINIMUM = 10f;
    public static final float BRUSH_SIZE_MEDIUM = 20f;
    public static final float BRUSH_SIZE_MAXIMUM = 35f;

    /**
     * Selects which touch handler runs, one of the PAINT_MODE constants; it does not change the
     * paint's transfer mode, which setDrawPaint and setErasePaint switch separately.
     */
    private int paintMode;
    /**
     * Brush width in screen pixels; the paint's stroke width is this divided by zoom.
     */
    private float brushSize;

    private int drawColor;
    private Paint paint;
    /**
     * Previous stroke point in centered coordinates (x right, y up): lastX/lastY for draw mode and
     * downX/downY for erase mode, so each move event draws one segment from it.
     */
    private float lastX, lastY, downX, downY;
    /**
     * View transform used by toDraw, the touch mapping and drawLine: rotation in degrees and
     * uniform scale, both about the bitmap centers, then a translation in view pixels.
     */
    public float angle = 0f, zoom = 1f, dx = 0, dy = 0;
    private Fingers fingers;
    /**
     * Set while a one-finger pan or a two-finger pinch is in progress; the first move of a gesture
     * only records positions.
     */
    private boolean isPressMoving = false,
            isPressScale = false;
    /**
     * Canvas that draws straight into the mask bitmap; it is rebuilt in surfaceCreated, so it
     * follows whichever mask is current then.
     */
    private Canvas maskCanvas;
    private DrawThread drawThread;

    private Matrix photoM = new Matrix();
    private Matrix maskM = new Matrix();
    private Bitmap photo;
    private Bitmap mask;

    public DrawSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        drawColor = context.getResources().getColor(R.color.highlight_color);
    }

    @Override
    public synchronized boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Subtracting the mask's on-screen offset from toDraw (dx plus the photo-to-mask centering
        // shift) gives the point relative to the mask's unscaled top-left, which is then
        // re-centered. Example: mask and photo 400 wide, dx 50, touch x 250 gives 200, then 0, the
        // center column.
        float x = xToCoords(event.getX() - dx - photo.getWidth() / 2 + mask.getWidth() / 2, mask.getWidth());
        float y = yToCoords(event.getY() - dy - photo.getHeight() / 2 + mask.getHeight() / 2, mask.getHeight());

        // Zoom mode passes the raw event to both gesture handlers; each checks the pointer count
        // itself, so one finger pans and two fingers pinch.
        if (PAINT_MODE_ZOOM == paintMode) {
            movingBitmap(event);
            zoomingBitmap(event);
        } else {
            // ACTION_UP and other actions are ignored, so a stroke simply ends with its last move
            // and the next down sets a new start point.
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    switch (paintMode) {
                        case PAINT_MODE_DRAW:
                            onEventDownDraw(x, y);
                            break;
                        case PAINT_MODE_ERASE:
                            onEventDownErase(x, y);
                            break;
                        default:
                            break;
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    switch (paintMode) {
                        case PAINT_MODE_DRAW:
                            onEventMoveDraw(x, y);
                            break;
                        case PAINT_MODE_ERASE:
                            onEventMoveErase(x, y);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }

        return true;
    }

    @Override
    public void toDraw(Canvas canvas) {
        if (null != canvas) {
            // Clears to transparent so the previous frame doesn't show where the bitmaps don't
            // cover.
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            if (null != photo && null != mask) {
                photoM.reset();
                maskM.reset();

                // Scale and rotate about the photo's center, then translate by dx/dy; onTouchEvent
                // and drawLine undo this same chain to map touches into mask pixels.
                photoM.postScale(zoom, zoom,
                        photo.getWidth() / 2, photo.getHeight() / 2);
                photoM.postRotate(angle,
                        photo.getWidth() / 2, photo.getHeight() / 2);
                photoM.postTranslate(dx, dy);

                maskM.postScale(zoom, zoom,
                        mask.getWidth() / 2, mask.getHeight() / 2);
                maskM.postRotate(angle,
                        mask.getWidth() / 2, mask.getHeight() / 2);
                // Shifts the mask so its center sits on the photo's center; a mask created in
                // surfaceCreated has the photo's size, so this shift is 0 for it.
                maskM.postTranslate(dx + photo.getWidth() / 2 - mask.getWidth() / 2,
                        dy + photo.getHeight() / 2 - mask.getHeight() / 2);

                canvas.drawBitmap(photo, photoM, null);
                // Drawn after the photo so the mask overlays it.
                canvas.drawBitmap(mask, maskM, null);
            }
        } else {
            Log.d(TAG, "Canvas is NULL");
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        fingers = new Fingers();
        // Keeps a mask passed in by setSurface; otherwise makes a transparent one the photo's
        // size, which needs photo to be set already.
        if (null == mask) {
            mask = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
        }
        maskCanvas = new Canvas(mask);

        paint = new Paint(Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(brushSize);
        paint.setColor(drawColor);
        paint.setAntiAlias(true);
        // A small blur softens the stroke edges on the mask.
        paint.setMaskFilter(new BlurMaskFilter(1.5f, BlurMaskFilter.Blur.NORMAL));

        // Each surface creation resets the brush to medium and the mode to drawing, overriding the
        // stroke width set above; setDrawPaint gives the SRC transfer mode, so strokes replace
        // mask pixels.
        setBrushSize(BRUSH_SIZE_MEDIUM, true);
        setMode(PAINT_MODE_DRAW);
        setDrawPaint();

        drawThread = new DrawThread(holder, this);
        drawThread.setRunning(true);
        drawThread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Loops until join returns, so the draw thread has ended before this method returns; an
        // interrupt is only logged and the join retried.
        boolean retry = true;
        drawThread.setRunning(false);
        while (retry) {
            try {
                drawThread.join();
                retry = false;
            } catch (InterruptedException e) {
                Log.e(TAG, "InterruptedException", e);
            }
        }
    }

    /**
     * Turns an x measured from the left edge into one measured from the center: both branches give
     * x minus half the width, e.g. width 400, x 150 gives -50. Integer division drops the half
     * pixel on odd widths.
     */
    private float xToCoords(float x, int widthPhoto) {
        float cX = widthPhoto / 2;
        if (x < cX) {
            return -cX + x;
        } else {
            return x - cX;
        }
    }

    /**
     * Turns a y measured down from the top into one measured up from the center: both branches
     * give half the height minus y, e.g. height 300, y 100 gives 50.
     */
    private float yToCoords(float y, int heightPhoto) {
        float cY = heightPhoto / 2;
        if (y < cY) {
            return cY - y;
        } else {
            return -y + cY;
        }
    }

    /**
     * Inverse of xToCoords: -50 with width 400 becomes 150 again.
     */
    private float xToPhotoCoordinates(float x, int widthPhoto) {
        float cX = widthPhoto / 2;
        return x + cX;
    }

    private float yToPhotoCoordinates(float y, int heightPhoto) {
        // Inverse of yToCoords, flipping y back to downward: 50 with height 300 gives 300 - 50 -
        // 150 = 100.
        return heightPhoto - y - heightPhoto / 2f;
    }

    /**
     * Dividing centered coordinates by zoom undoes the scale about the center applied in toDraw;
     * at zoom 2, a touch 100 px right of center is 50 mask pixels right.
     */
    private float xScaleTo(float x) {
        return x / zoom;
    }

    private float yScaleTo(float y) {
        return y / zoom;
    }


    private void onEventDownDraw(float x, float y) {
        lastX = x;
        lastY = y;
    }

    /**
     * Draws from the previous point to this one, then makes this the previous point, so successive
     * moves join into one stroke.
     */
    private void onEventMoveDraw(float x, float y) {
        drawLine(x, y, lastX, lastY);
        lastX = x;
        lastY = y;
    }

    private void onEventDownErase(float x, float y) {
        downX = x;
        downY = y;
    }

    /**
     * Same as drawing; whether pixels are cleared depends on the paint having been switched by
     * setErasePaint.
     */
    private void onEventMoveErase(float x, float y) {
        drawLine(x, y, downX, downY);
        downX = x;
        downY = y;
    }

    /**
     * Maps both ends into mask pixels: unscale about the center, move back to a top-left origin
     * with y down, then rotate by -angle about the mask center to undo the view rotation, so the
     * stroke lands under the finger.
     */
    private void drawLine(float startX, float startY, float endX, float endY) {
        startX = xScaleTo(startX);
        startY = yScaleTo(startY);
        endX = xScaleTo(endX);
        endY = yScaleTo(endY);

        endX = xToPhotoCoordinates(endX, mask.getWidth());
        endY = yToPhotoCoordinates(endY, mask.getHeight());
        startX = xToPhotoCoordinates(startX, mask.getWidth());
        startY = yToPhotoCoordinates(startY, mask.getHeight());

        // A fresh matrix on each call replaces the canvas matrix, so rotation never accumulates
        // between segments.
        Matrix m = new Matrix();

        m.postRotate(-angle,
                mask.getWidth() / 2, mask.getHeight() / 2);
        maskCanvas.setMatrix(m);
        maskCanvas.drawLine(startX, startY, endX, endY, paint);
    }

    public void setErasePaint() {
        // CLEAR makes strokes set mask pixels to transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void setDrawPaint() {
        // SRC makes strokes replace mask pixels with the paint color, alpha included.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    /**
     * When isChange is false, the given size is reapplied without being stored, as setPhotoScale
     * does with the stored size after a zoom change. Dividing by zoom keeps the on-screen width:
     * size 20 at zoom 2 is 10 mask pixels. Before surfaceCreated the paint is null, so only the
     * size is stored.
     */
    public void setBrushSize(float brushSize, boolean isChange) {
        if (isChange)
            this.brushSize = brushSize;
        if (null != paint) {
            paint.setStrokeWidth(brushSize / zoom);
        }
    }

    public void setMode(int mode) {
        paintMode = mode;
    }

    /**
     * Only the field changes; unlike pinch zoom, this does not rescale the brush width.
     */
    public void setZoom(float value) {
        zoom = value;
    }

    public void setPosition(float x, float y) {
        dx = x;
        dy = y;
    }

    public void setAngle(float value) {
        angle = value;
    }

    /**
     * aktuell erfolgt keine Prüfung ob bild gewählte größe hat
     *
     * @param photo
     * @param mask
     */
    public void setSurface(Bitmap photo, Bitmap mask) {
        if (null != photo) {
            this.photo = photo;
        }
        if (null != mask) {
            this.mask = mask;
        }
    }

    public Bitmap getMask() {
        return mask;
    }

    public Bitmap getPhoto() {
        return photo;
    }

    /**
     * Holds up to five x/y pairs indexed by the four constants, with column 0 for x and column 1
     * for y. The pan and the pinch share the FIRST_FINGER_START slot; each handler resets its own
     * flag whenever the pointer count belongs to the other gesture.
     */
    private class Fingers {
        private float array[][];
        public static final int FIRST_FINGER_START = 0;
        public static final int SECOND_FINGER_START = 1;
        public static final int FIRST_FINGER_END = 2;
        public static final int SECOND_FINGER_END = 3;

        public Fingers() {
            array = new float[5][2];
        }

        public void setCoordinate(int finger, float x, float y) {
            array[finger][0] = x;
            array[finger][1] = y;
        }

        public float getX(int finger) {
            return array[finger][0];
        }

        public float getY(int finger) {
            return array[finger][1];
        }
    }

    /**
     * One-finger pan: the first ACTION_MOVE records the point, and later moves add the change
     * since the previous move to dx/dy, then make the current point the previous one.
     */
    private void movingBitmap(MotionEvent event) {
        int count = event.getPointerCount();

        if (1 == count) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (!isPressMoving) {
                        fingers.setCoordinate(Fingers.FIRST_FINGER_START,
                                event.getX(), event.getY());
                        isPressMoving = true;
                    } else {
                        fingers.setCoordinate(Fingers.FIRST_FINGER_END,
                                event.getX(), event.getY());

                        float dY = fingers.getY(Fingers.FIRST_FINGER_END)
                                - fingers.getY(Fingers.FIRST_FINGER_START);
                        float dX = fingers.getX(Fingers.FIRST_FINGER_END)
                                - fingers.getX(Fingers.FIRST_FINGER_START);

                        dx += dX;
                        dy += dY;

                        fingers.setCoordinate(Fingers.FIRST_FINGER_START,
                                fingers.getX(Fingers.FIRST_FINGER_END),
                                fingers.getY(Fingers.FIRST_FINGER_END));
                    }

                    break;
                case MotionEvent.ACTION_UP:
                    isPressMoving = false;
                    break;
                default:
                    break;
            }
        } else {
            // Any multi-pointer event ends the pan, so after a pinch the next one-finger move
            // records afresh instead of jumping.
            isPressMoving = false;
        }
    }

    /**
     * Pinch zoom reacts only to ACTION_MOVE with at least two pointers. The start slots hold the
     * previous positions, so the first move compares equal distances and leaves zoom unchanged.
     */
    private void zoomingBitmap(MotionEvent event) {
        int count = event.getPointerCount();

        if (count > 1) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (!isPressScale) {
				        /* Start Listener */

                        fingers.setCoordinate(Fingers.FIRST_FINGER_START,
                                event.getX(0), event.getY(0));
                        fingers.setCoordinate(Fingers.SECOND_FINGER_START,
                                event.getX(1), event.getY(1));
                        isPressScale = true;
                    }

				    /* Move Listener */

                    fingers.setCoordinate(Fingers.FIRST_FINGER_END,
                            event.getX(0), event.getY(0));

                    fingers.setCoordinate(Fingers.SECOND_FINGER_END,
                            event.getX(1), event.getY(1));

                    // Distance between the two fingers at the previous move (dO) and now (dN).
                    double dO = Math.sqrt(Math.pow(
                            Math.abs(fingers.getX(Fingers.FIRST_FINGER_START) -
                                    fingers.getX(Fingers.SECOND_FINGER_START)), 2) +
                            Math.pow(
                                    Math.abs(fingers.getY(Fingers.FIRST_FINGER_START) -
                                            fingers.getY(Fingers.SECOND_FINGER_START)), 2));

                    double dN = Math.sqrt(Math.pow(
                            Math.abs(fingers.getX(Fingers.FIRST_FINGER_END) -
                                    fingers.getX(Fingers.SECOND_FINGER_END)), 2) +
                            Math.pow(
                                    Math.abs(fingers.getY(Fingers.FIRST_FINGER_END) -
                                            fingers.getY(Fingers.SECOND_FINGER_END)), 2));

                    // Turns the ratio of new to old finger distance into a zoom change: the ratio
                    // less 1, so going from 100 to 120 pixels apart gives +0.2 and 100 to 80
                    // gives -0.2.
                    float k = (float) (dN / dO);
                    k -= 1f;
                    setPhotoScale(k);

                    fingers.setCoordinate(Fingers.FIRST_FINGER_START,
                            fingers.getX(Fingers.FIRST_FINGER_END),
                            fingers.getY(Fingers.FIRST_FINGER_END));
                    fingers.setCoordinate(Fingers.SECOND_FINGER_START,
                            fingers.getX(Fingers.SECOND_FINGER_END),
                            fingers.getY(Fingers.SECOND_FINGER_END));
                    break;
                default:
                    break;
            }
        } else {
            isPressScale = false;
        }
    }

    /**
     * Adds the change to zoom and clamps the result to 0.1..4, e.g. 3.9 + 0.2 gives 4, then
     * rescales the brush so its on-screen width stays the same.
     */
    private void setPhotoScale(float value) {
        float k = zoom + value;

        if (k < 0.1) {
            k = 0.1f;
        } else if (k > 4) {
            k = 4;
        }

        zoom = k;
        setBrushSize(brushSize, false);
    }

    public void freeBitmap() {
        // Recycles both bitmaps but sets only mask to null, so the next surfaceCreated builds a
        // fresh mask while photo still refers to the recycled bitmap.
        if (null != photo && !photo.isRecycled()) {
            photo.recycle();
        }

        if (null != mask && !mask.isRecycled()) {
            mask.recycle();
            mask = null;
        }
    }

    /**
     * Returns true when the mask matches a newly made transparent bitmap of the same size, meaning
     * nothing is painted or everything was erased. Allocates a full-size bitmap on each call.
     */
    public boolean checkIsEmpty() {
        Bitmap buf = Bitmap.createBitmap(
                mask.getWidth(), mask.getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(buf);
        c.drawColor(0, PorterDuff.Mode.CLEAR);

        return mask.sameAs(buf);
    }

    /**
     * Renders the mask alone into a view-sized bitmap, centered on the photo as in toDraw but with
     * the given zoom and offset; the rotation still comes from the angle field.
     */
    public Bitmap getMaskPreview(float zoom, float dx, float dy) {

        Bitmap maskPreview = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(maskPreview);
        c.drawColor(0);

        Matrix m = new Matrix();
        m.postScale(zoom, zoom,
                mask.getWidth() / 2, mask.getHeight() / 2);
        m.postRotate(angle,
                mask.getWidth() / 2, mask.getHeight() / 2);
        m.postTranslate(photo.getWidth() / 2 + dx - mask.getWidth() / 2,
                photo.getHeight() / 2 + dy - mask.getHeight() / 2);
        c.drawBitmap(mask, m, null);

        return maskPreview;
    }

}
