/*
 * The platform number picker fixed to the range 1..MAX, with getCurrent and setCurrent names over
 * its value.
 */
package com.seldenix.face.numberpicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform's number picker set to a mask count, 1 to MAX.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public static final int MAX = 10;

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinValue(1);
        setMaxValue(MAX);
    }

    public void setCurrent(int current) {
        setValue(current);
    }

    public int getCurrent() {
        return getValue();
    }
}
