/*
 * Tests the torch's modes, the power button, the limit on interstitials and resume behaviour
 * against camera "0"'s torch. Timing tests let the activity's own timer run and poll with waitFor.
 * Pattern tests first pause the activity to stop that timer, then call onTimerTick by reflection
 * and record the torch after each tick. Patterns are therefore measured in ticks, not
 * milliseconds.
 */
package com.alnelix.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.camera2.CameraManager;
import android.view.View;

import com.alnelix.police_flashlight.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class TorchTest extends LaunchedAppTest {

    @Test
    public void steadyModeLightsTheTorch() throws Exception {
        launch(true, true);
        click(R.id.btnModeSOS);
        // Seeing SOS go dark first proves the timer was running before the switch to steady mode.
        waitFor("the SOS pattern's first gap", () -> !torch());

        click(R.id.btnMode0);
        assertTrue(torch());
        assertEquals(R.drawable.mode_0_or, background(R.id.btnMode0));
        assertEquals(R.drawable.mode_1_gr, background(R.id.btnMode1));
        assertEquals(R.drawable.mode_2_gr, background(R.id.btnMode2));
        assertEquals(R.drawable.mode_sos_gr, background(R.id.btnModeSOS));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnSpeaker).getVisibility());
    }

    @Test
    public void fastBlinkTogglesAboutTwiceAsOftenAsSlowBlink() throws Exception {
        launch(true, true);
        click(R.id.btnMode1);
        assertEquals(R.drawable.mode_1_or, background(R.id.btnMode1));
        long slow = millisForToggles(4);
        click(R.id.btnMode2);
        assertEquals(R.drawable.mode_2_or, background(R.id.btnMode2));
        long fast = millisForToggles(4);
        // This means fast needs under three quarters of slow's time for the same four toggles;
        // e.g. with slow at 800 ms, fast must be below 600 ms.
        assertTrue("slow " + slow + " ms, fast " + fast + " ms", fast * 4 < slow * 3);
    }

    @Test
    public void sosModeFlashesAndShowsTheSpeaker() throws Exception {
        launch(true, true);
        click(R.id.btnModeSOS);
        assertEquals(R.drawable.mode_sos_or, background(R.id.btnModeSOS));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnSpeaker).getVisibility());
        waitFor("a gap", () -> !torch());
        waitFor("the next flash", () -> torch());
    }

    @Test
    public void powerOffPutsTheTorchOutAndPowerOnRelightsIt() throws Exception {
        launch(true, true);
        click(R.id.btnPowerFlash);
        assertFalse(torch());
        assertEquals(R.drawable.pw_gr, background(R.id.btnPowerFlash));
        assertTrue("an interstitial was shown", activity.adShown);

        click(R.id.btnPowerFlash);
        assertTrue(torch());
        assertEquals(R.drawable.pw_or, background(R.id.btnPowerFlash));
    }

    @Test
    public void resumeRelightsTheTorchUnlessAnInterstitialWasShown() throws Exception {
        launch(true, true);
        click(R.id.btnPowerFlash);
        click(R.id.btnPowerFlash);
        // adShown is still true from the power-off click, so this first resume must leave the
        // torch that was turned off from outside dark.
        controller.pause();
        turnTorchOffFromOutside();
        controller.resume();
        assertFalse("not relit after the interstitial", torch());

        controller.pause();
        turnTorchOffFromOutside();
        controller.resume();
        assertTrue(torch());
    }

    @Test
    public void showsAtMostThreeInterstitials() throws Exception {
        launch(true, true);
        // Each round turns power off, which may show an interstitial, then on, and pauses and
        // resumes; only the first three rounds may show one.
        for (int i = 0; i < 4; i++) {
            click(R.id.btnPowerFlash);
            assertEquals("interstitial " + (i + 1), i < 3, activity.adShown);
            click(R.id.btnPowerFlash);
            controller.pause().resume();
        }
    }

    @Test
    public void sosPatternIsThreeShortThreeLongThreeShortThenDark() throws Exception {
        launch(true, true);
        stopTimer();
        click(R.id.btnModeSOS);
        List<Integer> runs = new ArrayList<>();
        boolean lit = torch();
        int length = 0;
        // 754 ticks is one full pattern: the expected runs below add up to exactly 754.
        for (boolean now : ticks(754)) {
            if (now != lit) {
                // A run is closed when the torch changes; its length is the number of ticks the
                // previous state lasted.
                runs.add(lit ? length : -length);
                lit = now;
                length = 0;
            }
            length++;
        }
        // Closes the final run, which no change follows.
        runs.add(lit ? length : -length);
        // Lit runs are positive, dark ones negative; the last dark run holds the counter's wrap.
        assertEquals(List.of(17, -16, 16, -16, 16, -84, 30, -60, 30, -60, 30, -84, 16, -16, 16, -16, 16, -215), runs);
        // One more tick after the full pattern lights the torch again.
        assertTrue("the pattern starts again", ticks(1).get(0));
    }

    @Test
    public void recreatingTheActivityLeavesNoOldTimerBlinking() throws Exception {
        launch(true, true);
        click(R.id.btnMode1);
        // recreate() replaces the activity. A timer left over from the old one, in blink mode,
        // would turn the shared torch off during the 1.5 s watch.
        controller.recreate();
        activity = (MainActivity) controller.get();
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            assertTrue("the new activity's steady light stays lit", torch());
            Thread.sleep(5);
        }
    }

    @Test
    public void powerOffKeepsTheTorchOutInEveryMode() throws Exception {
        launch(true, true);
        stopTimer();
        click(R.id.btnPowerFlash);
        for (int mode : new int[]{R.id.btnMode0, R.id.btnMode1, R.id.btnMode2, R.id.btnModeSOS}) {
            click(mode);
            // 800 ticks exceeds one 754-tick SOS cycle, so every mode gets at least one full
            // pattern's chance to light.
            assertFalse(ticks(800).contains(true));
        }
    }

    private long millisForToggles(int toggles) throws InterruptedException {
        long start = System.currentTimeMillis();
        for (int i = 0; i < toggles; i++) {
            boolean before = torch();
            waitFor("toggle " + (i + 1), () -> torch() != before);
        }
        return System.currentTimeMillis() - start;
    }

    /** Pausing the activity stops its timer's ticks; the test then runs them itself. */
    private void stopTimer() throws InterruptedException {
        controller.pause();
        Thread.sleep(50);
    }

    /** Runs the timer's ticks one by one; the torch after each. */
    private List<Boolean> ticks(int count) throws Exception {
        // getDeclaredMethod finds only methods declared on MainActivity itself; setAccessible
        // allows the call whatever its access.
        Method tick = MainActivity.class.getDeclaredMethod("onTimerTick");
        tick.setAccessible(true);
        List<Boolean> torch = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            tick.invoke(activity);
            torch.add(torch());
        }
        return torch;
    }

    private void turnTorchOffFromOutside() throws Exception {
        // Goes straight to CameraManager, so the app's own controls play no part in turning the
        // torch off.
        RuntimeEnvironment.getApplication().getSystemService(CameraManager.class).setTorchMode("0", false);
    }
}
