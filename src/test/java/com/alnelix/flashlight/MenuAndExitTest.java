/*
 * Tests the overflow menu's rate and share items, the exit dialog shown on back, and the alert
 * shown when the phone lacks a camera or flash. menu() opens the popup with the menu button and
 * calls its item listener directly. Started intents are taken one at a time from the application's
 * shadow. onlyBrowserFor makes store links unresolvable, which drives the app's fallback to a web
 * page.
 */
package com.alnelix.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.PopupMenu;
import android.widget.TabHost;

import com.alnelix.police_flashlight.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

public class MenuAndExitTest extends LaunchedAppTest {
    /**
     * The web page that the rate item falls back to when its store link cannot be resolved.
     */
    private static final String RATE_PAGE =
            "https://play.google.com/store/apps/details?id=com.zerasolutions.brightestflashlight";

    @Test
    public void rateOpensTheStoreAndShareOpensAChooser() throws Exception {
        launch(true, true);
        menu(R.id.menu1);
        // The store link is started as is, because Robolectric lets any intent start until
        // checkActivities(true) is set.
        assertEquals(Uri.parse("market://details?id=com.zerasolutions.brightestflashlight"), nextStarted().getData());

        menu(R.id.menu2);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("https://goo.gl/T0NZgs", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateFallsBackToTheWebPageWithoutAStoreApp() throws Exception {
        launch(true, true);
        // This must come before the click: once activity checking is on, the store intent has no
        // resolver, so the app falls back to the page.
        onlyBrowserFor(RATE_PAGE);
        menu(R.id.menu1);
        assertEquals(Uri.parse(RATE_PAGE), nextStarted().getData());
    }

    @Test
    public void backShowsTheExitDialogWhoseButtonsWork() throws Exception {
        launch(true, true);
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());

        exit.findViewById(R.id.timeBombBtn).performClick();
        assertEquals(Uri.parse("market://details?id=com.alnelix.body_massager"), nextStarted().getData());
        String web = "http://play.google.com/store/apps/details?id=com.alnelix.body_massager";
        // From here on the store intent is unresolvable, so the same button now opens the web
        // page.
        onlyBrowserFor(web);
        exit.findViewById(R.id.timeBombBtn).performClick();
        assertEquals(Uri.parse(web), nextStarted().getData());

        exit.findViewById(R.id.btnCancel).performClick();
        // Idles the main looper so that any dismissal posted there has run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(exit.isShowing());
    }

    @Test
    public void phonesWithoutCameraOrFlashGetOnlyTheAlertAndBackCloses() throws Exception {
        launch(false, false);
        assertAlert("Error !");
        // The second launch reuses the same application, so the features set here overwrite the
        // first launch's.
        launch(true, false);
        assertAlert("Error !!");
    }

    private void assertAlert(String title) {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(title, shadowOf(alert).getTitle().toString());
        assertEquals("Your device doesn't support flash light!", shadowOf(alert).getMessage().toString());
        // TabHost's getTabWidget stays null until its setup() runs, so null shows the main screen
        // was never built.
        assertNull("no main screen behind the alert",
                ((TabHost) activity.findViewById(R.id.tabHost)).getTabWidget());
        // The alert takes the first back press; only the second one reaches the activity, which
        // must then finish.
        alert.onBackPressed();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private void menu(int item) {
        click(R.id.btnMenu);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calling the listener directly instead of clicking the popup's row means only the item's
        // id matters.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    /** Without a store app, only the browser handles this page: other view intents find no activity. */
    private void onlyBrowserFor(String page) {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only this exact view intent resolves, to a made-up browser. With checkActivities(true),
        // startActivity throws for any other intent that has no resolver, as on a phone without
        // the store app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    private Intent nextStarted() {
        // Pops the oldest unread started intent, so each call consumes one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
