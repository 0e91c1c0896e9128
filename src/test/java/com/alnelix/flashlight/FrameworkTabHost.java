package com.alnelix.flashlight;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadows only record tab specs and add no tab views. These empty shadows
 * take their place (robolectric.properties), so the framework's TabHost runs as on a phone.
 */
@Implements(TabHost.class)
public class FrameworkTabHost extends ShadowViewGroup {

    /**
     * Both shadows must be replaced; replacing TabHost alone leaves Robolectric's own TabSpec
     * shadow in use.
     */
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
