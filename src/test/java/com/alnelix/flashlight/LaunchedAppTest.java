/*
 * Base for the app's Robolectric tests. launch() sets the simulated phone's camera features and,
 * when asked, a camera with id "0". It then starts whatever activity the package's launch intent
 * names and casts it to MainActivity. Subclasses drive that activity with click(), read camera
 * "0"'s torch with torch() and poll with waitFor().
 */
package com.alnelix.flashlight;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Robolectric's phone, with the app started from the manifest's launcher entry as the launcher does. */
@RunWith(RobolectricTestRunner.class)
public abstract class LaunchedAppTest {
    protected ActivityController<? extends Activity> controller;
    protected MainActivity activity;

    protected void launch(boolean camera, boolean flash) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, camera);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
        // Camera "0" is added only when camera is true; torch() reads that same id.
        if (camera) {
            shadowOf(app.getSystemService(CameraManager.class))
                    .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        }
        // Resolving the launch intent exercises the manifest's launcher entry. The cast below
        // throws if that entry names some activity other than MainActivity.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launched =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, post-create, resume and visible, so the activity is on
        // screen when launch returns.
        controller = Robolectric.buildActivity(launched, launcher).setup();
        activity = (MainActivity) controller.get();
    }

    protected boolean torch() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager.class)).getTorchMode("0");
    }

    /** Waits for the activity's own timer, with a generous bound. */
    protected void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls every 5 ms for up to 10 seconds. Each pass idles the main looper so that work
        // posted there runs.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(5);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The drawable resource a view's background was made from. */
    protected int background(int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** Destroying the activity cancels its timer, which would otherwise tick into later tests. */
    @After
    public void destroy() {
        // controller is null if no launch happened, and a test may have destroyed the activity
        // already.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }
}
