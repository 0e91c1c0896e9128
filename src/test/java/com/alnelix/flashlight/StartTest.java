/*
 * Checks one launch on a phone with camera and flash: every main-screen control exists, the tab
 * host has two tabs, the action bar is hidden, and camera "0"'s torch is already on before any
 * click.
 */
package com.alnelix.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TabHost;

import com.alnelix.police_flashlight.R;

import org.junit.Test;

public class StartTest extends LaunchedAppTest {

    @Test
    public void startsWithTheMainScreenAndTheTorchLit() throws Exception {
        launch(true, true);

        int[] views = {R.id.btnMode0, R.id.btnMode1, R.id.btnMode2, R.id.btnModeSOS, R.id.btnPowerFlash,
                R.id.btnSpeaker, R.id.btnMenu, R.id.btnColorPicker, R.id.imgFlashlight};
        for (int id : views) {
            assertNotNull(activity.findViewById(id));
        }
        TabHost tabs = activity.findViewById(R.id.tabHost);
        assertEquals(2, tabs.getTabWidget().getTabCount());
        assertFalse("the action bar is hidden", activity.getActionBar().isShowing());
        assertTrue(torch());
    }
}
