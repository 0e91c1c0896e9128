/* Stand-in for the colour-picker library com.flask.colorpicker (not served by the registries here). */
package com.flask.colorpicker;

/** Told of each colour the user selects in the picker. */
public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
