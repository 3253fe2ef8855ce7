package de.solnelix.farbberater.surface;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * Draws the view into its surface, frame after frame, until setRunning(false).
 */
public class DrawThread extends Thread {
    private final SurfaceHolder surfaceHolder;
    private final DrawableView drawableView;
    private volatile boolean running = false;

    public DrawThread(SurfaceHolder surfaceHolder, DrawableView drawableView) {
        this.surfaceHolder = surfaceHolder;
        this.drawableView = drawableView;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    @Override
    public void run() {
        while (running) {
            Canvas canvas = surfaceHolder.lockCanvas();
            // toDraw skips a null canvas, which the holder gives while the surface is not ready.
            drawableView.toDraw(canvas);
            if (canvas != null) {
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }
}
