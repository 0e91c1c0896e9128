/*
 * Tests the screen-light tab: the colour picker's tint on the image, the tab icons swapping as the
 * current tab changes, and the image's drag and pinch handling. For touch tests,
 * screenLightImage() shows the tab first. Hand-built MotionEvents are then dispatched to the
 * image, and its image matrix is checked afterwards. The picker dialog is reached through the
 * shadow of the latest AlertDialog.
 */
package com.alnelix.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;

import com.alnelix.police_flashlight.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ScreenLightTest extends LaunchedAppTest {

    @Test
    public void pickedColourTintsTheImageAndCancelKeepsIt() throws Exception {
        launch(true, true);
        TouchImageView image = activity.findViewById(R.id.imgFlashlight);
        assertNull(image.getColorFilter());

        ViewGroup swatches = openPicker();
        // Twelve swatches evenly round the hue wheel sit 30 degrees apart, so child 4 is at 120
        // degrees, which is pure green.
        assertEquals(12, swatches.getChildCount());
        swatches.getChildAt(4).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // equals compares both the colour and the mode, so the tint must use SRC_ATOP exactly.
        PorterDuffColorFilter green = new PorterDuffColorFilter(Color.GREEN, PorterDuff.Mode.SRC_ATOP);
        assertEquals(green, image.getColorFilter());

        // Child 8 is at 240 degrees. It is picked and then cancelled, so the earlier green must
        // remain.
        openPicker().getChildAt(8).performClick();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(green, image.getColorFilter());
    }

    @Test
    public void tabIconsFollowTheCurrentTab() throws Exception {
        launch(true, true);
        TabHost tabs = activity.findViewById(R.id.tabHost);
        for (int i = 0; i < 2; i++) {
            assertEquals(R.drawable.tab_custom,
                    shadowOf(tabs.getTabWidget().getChildTabViewAt(i).getBackground()).getCreatedFromResId());
        }
        // Every tab change must swap both icons, so the test checks both directions.
        tabs.setCurrentTab(1);
        assertEquals(R.drawable.fl_gr_32, tabIcon(tabs, 0));
        assertEquals(R.drawable.phone_or_32, tabIcon(tabs, 1));
        tabs.setCurrentTab(0);
        assertEquals(R.drawable.fl_or_32, tabIcon(tabs, 0));
        assertEquals(R.drawable.phone_gr_32, tabIcon(tabs, 1));
    }

    @Test
    public void draggingTheImageMovesItAndTellsTheListener() throws Exception {
        TouchImageView image = screenLightImage();
        int[] moves = {0};
        image.setOnTouchImageViewListener(() -> moves[0]++);

        long now = SystemClock.uptimeMillis();
        // The image matrix begins as the identity, so after the 50 by 30 drag it must be exactly
        // that translation. One move means exactly one listener call; the up event adds none.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 60, 40, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 60, 40, 0));

        Matrix moved = new Matrix();
        moved.setTranslate(50, 30);
        assertEquals(moved, image.getImageMatrix());
        assertEquals(1, moves[0]);
    }

    @Test
    public void spreadingTwoFingersZoomsTheImageIn() throws Exception {
        TouchImageView image = screenLightImage();

        long now = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // The second finger's pointer index 1 is shifted into the action's pointer-index bits.
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        image.dispatchTouchEvent(fingers(now, secondDown, 100, 200));
        // The fingers start 100 px apart and each move spreads them 40 px further, to 300 px after
        // five moves. That is three times the first span, well above the 1.5 asserted.
        for (int i = 1; i <= 5; i++) {
            image.dispatchTouchEvent(fingers(now + 10 * i, MotionEvent.ACTION_MOVE, 100 - 20 * i, 200 + 20 * i));
        }
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        assertTrue("zoomed in: " + image.getImageMatrix(), values[Matrix.MSCALE_X] > 1.5f);
    }

    /** Launches the app and opens the screen-light tab, which lays its image out. */
    private TouchImageView screenLightImage() throws Exception {
        launch(true, true);
        ((TabHost) activity.findViewById(R.id.tabHost)).setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.imgFlashlight);
    }

    /** Two fingers, on one vertical line. */
    private static MotionEvent fingers(long time, int action, float top, float bottom) {
        // Pointer ids 0 and 1, both at x=100, so the span is just bottom minus top.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = 100;
        at[0].y = top;
        at[1].x = 100;
        at[1].y = bottom;
        // Down time equals event time. The trailing arguments set meta state, buttons, device,
        // edge flags, source and flags to zero, with a precision of 1.
        return MotionEvent.obtain(time, time, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Clicks the colour button; the picker's row of swatches. */
    private ViewGroup openPicker() {
        click(R.id.btnColorPicker);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Choose color", shadowOf(picker).getTitle().toString());
        // The dialog's view is the picker's content layout: child 0 is the colour preview and
        // child 1 the row of swatches.
        return (ViewGroup) ((ViewGroup) shadowOf(picker).getView()).getChildAt(1);
    }

    private void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling lets work that the button posts to the main looper finish before the tint is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int tabIcon(TabHost tabs, int index) {
        // The framework's tab indicator shows its icon in the view with id android.R.id.icon.
        ImageView icon = tabs.getTabWidget().getChildTabViewAt(index).findViewById(android.R.id.icon);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }
}
