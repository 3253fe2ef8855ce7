package de.solnelix.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The page dots of the shades pager.
 */
public class CustomShadesIndicator extends CustomIndicator {

    public CustomShadesIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
