/*
 * Shows a texture bitmap with an optional mask on top and lets the user move, pinch-zoom and twist
 * them together. onTouchEvent feeds each event to the pan, zoom and rotation handlers, which
 * update the shared dx, dy, zoom and angle that toDraw applies to both bitmaps. surfaceCreated
 * creates the Fingers tracker, starts a DrawThread handed this view and then sets ready, so
 * earlier touches are ignored. surfaceDestroyed stops and joins that thread.
 */
package de.solnelix.farbberater.surface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import de.solnelix.farbberater.touch.Fingers;

public class TouchSurfaceView extends SurfaceView implements SurfaceHolder.Callback, DrawableView {
    private static final String TAG = TouchSurfaceView.class.getSimpleName();

    private Fingers fingers;

    boolean isPressZooming = false;
    boolean isPressRotation = false;
    boolean isPressMoving = false;

    private float dx = 0f;
    private float dy = 0f;
    /**
     * Scale factor about the bitmap centers; setZoom adds to it and clamps it to 0.1..10.
     */
    private float zoom = 0f;
    private float angle = 0f;
    /**
     * Kept only for callers through setStateAngle and getStateAngle; nothing here reads it.
     */
    private float stateAngle = 0f;

    private DrawThread drawThread;
    private Matrix matrix = new Matrix();

    private Bitmap texture;
    private Bitmap mask;

    /**
     * Cleared by setPosition, so surfaceChanged centers the texture only until a position has been
     * set.
     */
    private boolean needCentrate = true;
    /**
     * Set last in surfaceCreated, after fingers exists, because the touch handlers use it.
     */
    private boolean ready = false;

    public TouchSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    @Override
    public void toDraw(Canvas canvas) {
        if (canvas != null) {
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            if (null != texture) {
                // One matrix is reused for both bitmaps: each is scaled and rotated about its own
                // center, then both get the same dx/dy, so their top-left corners share an origin.
                matrix.reset();
                matrix.postScale(zoom, zoom,
                        texture.getWidth() / 2, texture.getHeight() / 2);
                matrix.postRotate(angle,
                        texture.getWidth() / 2, texture.getHeight() / 2);
                matrix.postTranslate(dx, dy);
                canvas.drawBitmap(texture, matrix, null);
            }

            // Drawn after the texture so it overlays it.
            if (null != mask) {
                matrix.reset();
                matrix.postScale(zoom, zoom,
                        mask.getWidth() / 2, mask.getHeight() / 2);
                matrix.postRotate(angle,
                        mask.getWidth() / 2, mask.getHeight() / 2);
                matrix.postTranslate(dx, dy);
                canvas.drawBitmap(mask, matrix, null);
            }

        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Each handler sees every event and checks the pointer count itself; one pointer pans, and
        // two or more both zoom and rotate in the same event.
        if (ready) {
            movingBitmap(e);
            zoomingBitmap(e);
            rotatingBitmap(e);
        }
        return true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (needCentrate && null != texture) {
            // Example: a 1080-wide surface and a 600-wide texture give dx 240, centering it
            // horizontally; setPosition then clears needCentrate.
            setPosition(
                    (width / 2 - texture.getWidth() / 2),
                    (height / 2 - texture.getHeight() / 2));
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        fingers = new Fingers();

        drawThread = new DrawThread(holder, this);
        drawThread.setRunning(true);
        drawThread.start();
        ready = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Loops until join returns, so the draw thread has ended before the surface is gone; an
        // interrupt is logged and the join retried.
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
     * The first finger's start and end slots hold the previous and current position of the single
     * pointer. The first move only records; later moves shift by the difference.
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

                        incrPosition(dX, dY);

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
            // More than one pointer ends the pan, so dropping back to one finger after a pinch
            // starts a fresh pan.
            isPressMoving = false;
        }
    }

    /**
     * Runs on every event with two or more pointers. The start slots hold the previous positions,
     * the end slots the current ones, so the first event gives ratio 1 and no zoom change.
     */
    private void zoomingBitmap(MotionEvent event) {
        int count = event.getPointerCount();

        // Unlike the pan, this reacts to any action with two or more pointers, not only moves.
        if (count > 1) {
            if (!isPressZooming) {
				        /* Start Listener */

                fingers.setCoordinate(Fingers.FIRST_FINGER_START,
                        event.getX(0), event.getY(0));
                fingers.setCoordinate(Fingers.SECOND_FINGER_START,
                        event.getX(1), event.getY(1));
                isPressZooming = true;
            }

            /* Move Listener */

            fingers.setCoordinate(Fingers.FIRST_FINGER_END,
                    event.getX(0), event.getY(0));

            fingers.setCoordinate(Fingers.SECOND_FINGER_END,
                    event.getX(1), event.getY(1));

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

            // The ratio less 1 becomes the zoom change: fingers going from 100 to 120 px apart add
            // 0.2.
            float k = (float) (dN / dO);
            k -= 1f;

            setZoom(k);

            fingers.setCoordinate(Fingers.FIRST_FINGER_START,
                    fingers.getX(Fingers.FIRST_FINGER_END),
                    fingers.getY(Fingers.FIRST_FINGER_END));
            fingers.setCoordinate(Fingers.SECOND_FINGER_START,
                    fingers.getX(Fingers.SECOND_FINGER_END),
                    fingers.getY(Fingers.SECOND_FINGER_END));
        } else {
            isPressZooming = false;
        }
    }

    /**
     * Rotates by the angle of the line between the first two pointers. The first two-pointer event
     * stores its angle, giving no change, and later events add the difference to angle, e.g. 30
     * then 35 degrees adds 5. Angles are truncated to whole degrees.
     */
    private void rotatingBitmap(MotionEvent event) {
        int count = event.getPointerCount();

        if (count > 1) {
            float dX = event.getX(0) - event.getX(1);
            float dY = event.getY(0) - event.getY(1);

            int alpha = (int) Math.toDegrees(Math.atan2(dY, dX));

            if (!isPressRotation) {
                fingers.setRotationDegree(alpha);
                isPressRotation = true;
            }

            float mathDegree = alpha - fingers.getRotationDegree();

            incrAngle(mathDegree);
            fingers.setRotationDegree(alpha);
        } else {
            isPressRotation = false;
        }
    }

    /**
     * SETTERS && GETTERS
     */

    public void setPosition(float x, float y) {
        dx = x;
        dy = y;
        needCentrate = false;
    }

    /**
     * Adds to the offset without touching needCentrate, unlike setPosition.
     */
    public void incrPosition(float x, float y) {
        dx += x;
        dy += y;
    }

    public float getDx() {
        return dx;
    }

    public float getDy() {
        return dy;
    }

    /**
     * Adds the argument to the current zoom rather than replacing it, then clamps to 0.1..10, e.g.
     * 9.9 + 0.3 gives 10.
     */
    public void setZoom(float zoom) {
        this.zoom += zoom;

        if (this.zoom < 0.1f) {
            this.zoom = 0.1f;
        } else if (this.zoom > 10) {
            this.zoom = 10;
        }
    }

    public float getZoom() {
        return zoom;
    }

    public float getAngle() {
        return angle;
    }

    public float getStateAngle() { return stateAngle; }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    /**
     * Adds degrees to angle with no wrapping to a range.
     */
    public void incrAngle(float increment) {
        this.angle += increment;
    }

    public void setStateAngle(float value) {
        stateAngle = value;
    }

    public void setTexture(Bitmap value) {
        texture = value;
    }

    public void setMask(Bitmap value) {
        mask = value;
    }


    /**
     * Draws only the texture, with the current transform, through its own matrix, since the draw
     * thread uses the drawing one. Needs a texture and a laid-out view.
     */
    public Bitmap getTexturePreview() {
        Bitmap texturePreview = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(texturePreview);
        c.drawColor(0);

        Matrix matrix = new Matrix();
        matrix.postScale(zoom, zoom,
                texture.getWidth() / 2, texture.getHeight() / 2);
        matrix.postRotate(angle,
                texture.getWidth() / 2, texture.getHeight() / 2);
        matrix.postTranslate(dx, dy);
        c.drawBitmap(texture, matrix, null);

        return texturePreview;
    }
}
