/*
 * Builds three equally wide step labels, numbered 1 to 3, each with button_selector as its
 * background. setStatus sets their selected state, which the selector can show, and the three
 * listener setters let the host react when a step is tapped.
 */
package de.solnelix.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.solnelix.farbberater.R;

/**
 * The wizard's three steps side by side; the current one is marked, each can be tapped.
 */
public class WizardBar extends LinearLayout {
    private final TextView[] steps = new TextView[3];

    public WizardBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < steps.length; i++) {
            steps[i] = new TextView(context);
            steps[i].setText(String.valueOf(i + 1));
            steps[i].setGravity(Gravity.CENTER);
            steps[i].setTextColor(Color.WHITE);
            steps[i].setBackgroundResource(R.drawable.button_selector);
            // Width 0 with weight 1 gives each step a third of the bar, whatever its text.
            addView(steps[i], new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void setOnFirstStepClickListener(OnClickListener listener) {
        steps[0].setOnClickListener(listener);
    }

    public void setOnSecondStepClickListener(OnClickListener listener) {
        steps[1].setOnClickListener(listener);
    }

    public void setOnThirdStepClickListener(OnClickListener listener) {
        steps[2].setOnClickListener(listener);
    }

    /**
     * The three flags are independent, so any number of steps, none included, can be marked at
     * once.
     */
    public void setStatus(boolean first, boolean second, boolean third) {
        steps[0].setSelected(first);
        steps[1].setSelected(second);
        steps[2].setSelected(third);
    }
}
