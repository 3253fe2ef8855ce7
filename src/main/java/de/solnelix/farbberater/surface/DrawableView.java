/*
 * Single callback for painting one frame onto a Canvas.
 */
package de.solnelix.farbberater.surface;

import android.graphics.Canvas;

public interface  DrawableView {
    void toDraw(Canvas canvas);
}
