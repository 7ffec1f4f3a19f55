/*
 * A focusable child in a ListView row keeps the row from getting item clicks, so both flags are
 * cleared at construction.
 */
package com.milato.hihz.view;

import android.content.Context;
import android.util.AttributeSet;

// Display-only toggle: taps fall through to the list row's item click.
public class ToggleButton extends android.widget.ToggleButton {
    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
        setClickable(false);
    }
}
