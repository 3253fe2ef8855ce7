/*
 * Draws a centred horizontal row of itemsCount dots sized from the view's height. Each setter only
 * stores its value and invalidates, so the dots are redrawn on the next frame.
 */
package de.solnelix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, the selected one marked.
 */
public class CustomIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int itemsCount = 0;
    private int selectedItem = 0;

    public CustomIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItemsCount(int itemsCount) {
        this.itemsCount = itemsCount;
        invalidate();
    }

    /**
     * An index past the last page marks the last one.
     */
    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius is a fifth of the height and the centres are three radii apart. For example,
        // height 50 gives radius 10 and step 30, and with 3 dots the first centre is at width / 2
        // - 30.
        float radius = getHeight() / 5f;
        float step = radius * 3;
        float x = getWidth() / 2f - step * (itemsCount - 1) / 2f;
        int selected = Math.min(selectedItem, itemsCount - 1);
        // With itemsCount 0 the loop draws nothing, so a selection of -1 does no harm.
        for (int i = 0; i < itemsCount; i++) {
            paint.setColor(i == selected ? Color.rgb(0, 137, 123) : Color.rgb(176, 190, 197));
            canvas.drawCircle(x + i * step, getHeight() / 2f, radius, paint);
        }
    }
}
