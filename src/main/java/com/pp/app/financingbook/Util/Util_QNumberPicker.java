/*
 * A NumberPicker subclass that restyles its text field. Each overridden addView overload calls
 * styleChildView after the parent adds the child, which gives any EditText child the picker text
 * color at 16 sp. findInputText reaches the private mInputText field through reflection, sets it
 * to 20 sp and the accent color, and returns it, or returns null when the field cannot be found or
 * read.
 */
package com.pp.app.financingbook.Util;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.pp.app.financingbook.R;

import java.lang.reflect.Field;

public class Util_QNumberPicker extends NumberPicker {
    public Util_QNumberPicker(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
    }

    public Util_QNumberPicker(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public Util_QNumberPicker(Context context){
        super(context); }

    @Override
    public void addView(View child) {
        super.addView(child);
        styleChildView(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        styleChildView(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        styleChildView(child);
    }

    /**
     * Children other than EditText are left unchanged; the color is resolved with a null theme.
     */
    public void styleChildView(View child){
        if (child instanceof EditText){
            ((EditText)child).setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_NumberPicker_TextColor, null));
            ((EditText)child).setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        }
    }

    // Reads the picker's private "mInputText" field via reflection and restyles it
    public EditText findInputText(NumberPicker np) {
        // On an instance of this class, the 20 sp size and accent color set here replace what
        // styleChildView gave the same field.
        try {
            // The field is declared on NumberPicker itself, so it is looked up there and not on the
            // runtime class, which may be a subclass such as this one.
            final Field inputTextField = NumberPicker.class.getDeclaredField("mInputText");
            inputTextField.setAccessible(true);
            try {
                ((EditText) inputTextField.get(np)).setTextSize(20);
                ((EditText) inputTextField.get(np)).setTextColor(getResources().getColor(R.color.colorAccent));
                return (EditText) inputTextField.get(np);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            // Reached when the field is missing or inaccessible; the exceptions are only printed,
            // so callers must handle null.
            return null;
        }
}
