/* Stand-in for the colour-picker library that MainActivity calls under these names (not served by the registries here). */
package b.a.a.k;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import b.a.a.c.c_2;
import b.a.a.e;

/**
 * Builds the picker dialog: a preview of the selected colour above a row of swatches spread round
 * the hue wheel.
 */
public class b_2 {
    private final Context context;
    private String title;
    private int initialColor;
    private int density;
    private e selectedListener;
    private String positiveText;
    private a_2 positiveListener;
    private String negativeText;
    private DialogInterface.OnClickListener negativeListener;

    private b_2(Context context) {
        this.context = context;
    }

    public static b_2 a(Context context) {
        return new b_2(context);
    }

    public b_2 a(String title) {
        this.title = title;
        return this;
    }

    public b_2 b(int initialColor) {
        this.initialColor = initialColor;
        return this;
    }

    /** Every wheel type offers the same swatches here. */
    public b_2 a(c_2 wheelType) {
        return this;
    }

    public b_2 a(int density) {
        this.density = density;
        return this;
    }

    public b_2 a(e selectedListener) {
        this.selectedListener = selectedListener;
        return this;
    }

    public b_2 a(String text, a_2 listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public b_2 a(String text, DialogInterface.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    public AlertDialog a() {
        final Integer[] colors = new Integer[density];
        final int[] selected = {initialColor};
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);

        final View preview = new View(context);
        preview.setBackgroundColor(initialColor);
        LinearLayout swatches = new LinearLayout(context);
        for (int i = 0; i < density; i++) {
            final int color = Color.HSVToColor(new float[]{360f * i / density, 1f, 1f});
            colors[i] = color;
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selected[0] = color;
                    preview.setBackgroundColor(color);
                    if (selectedListener != null) {
                        selectedListener.a(color);
                    }
                }
            });
            swatches.addView(swatch, new LinearLayout.LayoutParams(0, size, 1f));
        }
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        content.addView(swatches);

        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(content)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        positiveListener.a(dialog, selected[0], colors);
                    }
                })
                .setNegativeButton(negativeText, negativeListener)
                .create();
    }
}
