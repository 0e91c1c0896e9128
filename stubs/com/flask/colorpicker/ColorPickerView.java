/* Stand-in for the colour-picker library com.flask.colorpicker (not served by the registries here). */
package com.flask.colorpicker;

/** Holds the wheel types that the picker dialog can be given. */
public class ColorPickerView {
    /** The wheel's look. */
    public enum WHEEL_TYPE {
        /**
         * Only FLOWER here; the library also has CIRCLE.
         */
        FLOWER
    }
}
