/*
 * A LinearLayout whose only added behaviour is showing or hiding itself, with openLayer and
 * closeLayer both going through setLayerShown. Hiding uses GONE, so a closed panel takes no space
 * in the form's layout.
 */
package com.pp.app.financingbook.Util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Panel that floats over a form (calculator, term, date and org pickers): it is opened when its
 * row is tapped and closed from its close image or when another row takes over.
 */
public class Util_FloatingLayerView extends LinearLayout {

    public Util_FloatingLayerView(Context context) {
        super(context);
    }

    public Util_FloatingLayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Util_FloatingLayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLayerShown(boolean shown) {
        setVisibility(shown ? VISIBLE : GONE);
    }

    public void openLayer() {
        setLayerShown(true);
    }

    public void closeLayer() {
        setLayerShown(false);
    }
}
