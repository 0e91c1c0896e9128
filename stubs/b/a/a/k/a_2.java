/* Stand-in for the colour-picker library that MainActivity calls under these names (not served by the registries here). */
package b.a.a.k;

import android.content.DialogInterface;

/** The picker's positive button: the selected colour and all the colours offered. */
public interface a_2 {
    void a(DialogInterface dialog, int selectedColor, Integer[] colors);
}
