/*
 * Tests the siren. The activity starts PlayAudioService, whose looping MediaPlayer follows
 * broadcasts of the app's action carrying an int command: 1 plays, 0 stops, and other values or a
 * missing extra leave it as it was. assertSiren and command() idle the main looper so the
 * broadcasts are delivered before anything is checked.
 */
package com.alnelix.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import com.alnelix.police_flashlight.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

public class SirenTest extends LaunchedAppTest {

    @Before
    public void phoneDecodesSounds() {
        // Gives every data source a duration of 1000 ms and no preparation delay, so the shadow
        // player accepts the sound instead of treating it as unknown.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void speakerButtonPlaysAndPausesTheSirenInSosMode() throws Exception {
        launch(true, true);
        // The service is started from the activity's timer, so the test polls until serviceIntent
        // is set.
        waitFor("the siren service's start", () -> activity.serviceIntent != null);
        Intent started = shadowOf(activity).getNextStartedService();
        assertSame(activity.serviceIntent, started);
        assertEquals(PlayAudioService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records started services, so the test creates one itself from the
        // recorded intent.
        MediaPlayer siren = Robolectric.buildService(PlayAudioService.class, started).create().startCommand(0, 1)
                .get().mediaPlayer;
        // The player loops but stays silent until the speaker is pressed.
        assertTrue(siren.isLooping());
        assertFalse(siren.isPlaying());

        click(R.id.btnModeSOS);
        click(R.id.btnSpeaker);
        assertSiren(siren, R.drawable.speaker_or, true);

        click(R.id.btnSpeaker);
        assertSiren(siren, R.drawable.speaker_gr, false);

        // Leaving SOS mode while the siren plays must stop it and reset the speaker image.
        click(R.id.btnSpeaker);
        click(R.id.btnMode1);
        assertSiren(siren, R.drawable.speaker_gr, false);

        click(R.id.btnModeSOS);
        click(R.id.btnSpeaker);
        // Destroying the activity with the siren on must silence it too.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(siren.isPlaying());
    }

    @Test
    public void serviceIgnoresUnknownAndMissingCommands() {
        // Built without an intent, which shows the service sets up its player without one.
        MediaPlayer siren = Robolectric.buildService(PlayAudioService.class).create().startCommand(0, 1)
                .get().mediaPlayer;
        command(1);
        assertTrue(siren.isPlaying());
        command(2);
        // A broadcast with no command extra at all.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.alnelix.policeFlashlight"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(siren.isPlaying());
        command(0);
        assertFalse(siren.isPlaying());
        command(7);
        assertFalse(siren.isPlaying());
    }

    @Test
    public void aNewStartCommandReleasesTheEarlierPlayer() {
        ServiceController<PlayAudioService> service =
                Robolectric.buildService(PlayAudioService.class).create().startCommand(0, 1);
        MediaPlayer first = service.get().mediaPlayer;
        command(1);
        // A second start with start id 2. The first player must reach END, the state a released
        // player is in.
        service.startCommand(0, 2);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    /** Once the broadcasts are delivered: the speaker button's image and whether the siren plays. */
    private void assertSiren(MediaPlayer siren, int speakerImage, boolean playing) {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(speakerImage, background(R.id.btnSpeaker));
        assertEquals(playing, siren.isPlaying());
    }

    private void command(int command) {
        RuntimeEnvironment.getApplication()
                .sendBroadcast(new Intent("com.alnelix.policeFlashlight").putExtra("command", command));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
