/* Stand-in for the colour-picker library com.flask.colorpicker (not served by the registries here). */
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

/** The picker's positive button: the selected colour and all the colours offered. */
public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] colors);
}
