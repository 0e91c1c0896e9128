/*
 * Loops the siren from a raw resource inside a started service. onStartCommand registers the
 * command receiver and replaces the player with a looping one built from sos_loud, without
 * starting it. Command 1 then starts playback and command 0 pauses it. onDestroy stops and
 * releases the player and unregisters the receiver.
 */
package com.alnelix.flashlight;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

/**
 * Loops the siren sound. It is controlled by broadcasts on the "com.alnelix.policeFlashlight"
 * action rather than by binding.
 */
public class PlayAudioService extends Service  implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener {

    /**
     * Replaced in onStartCommand; until then it is a bare player carrying the listeners set in
     * onCreate.
     */
    MediaPlayer mediaPlayer =  new MediaPlayer();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Pauses only while playing, so repeated pause commands have no effect.
     */
    public void pausePlayback(){
        if(mediaPlayer.isPlaying())
            mediaPlayer.pause();

    }

    /**
     * Start failures, such as a player in an invalid state, are caught and only logged.
     */
    public void startPlayback(){
        try{
            mediaPlayer.start();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void stopPlayback(){
        if(mediaPlayer != null){
            if(mediaPlayer.isPlaying()){
                mediaPlayer.stop();
            }
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        this.stopPlayback();
        this.stopSelf();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.reset();
        Log.i("service", "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
        this.unregisterReceiver(commandReceiver);
    }

    /**
     * Returning false makes MediaPlayer go on to call the completion listener after an error.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        this.startPlayback();
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        registerReceiver(commandReceiver, new IntentFilter("com.alnelix.policeFlashlight"));
        // Releases and replaces the earlier player, first the one configured in onCreate, so the
        // listeners set there do not apply to this one. The sound is looped and does not play
        // until command 1 arrives.
        mediaPlayer.release();
        // The raw resource is looked up by name at runtime.
        mediaPlayer = MediaPlayer.create(this, getResources().getIdentifier("sos_loud", "raw", getPackageName()));
        mediaPlayer.setLooping(true);
        Log.i("service", "onStart");
        // With START_NOT_STICKY, a service killed by the system is not recreated until it is
        // started again.
        return START_NOT_STICKY;
    }

    /**
     * Acts only on intents that carry a command extra: 0 pauses, 1 starts, and any other value is
     * ignored.
     */
    private BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("command")) {
                int command = intent.getIntExtra("command", 0);
                if (command == 0) {
                    pausePlayback();
                }
                if(command == 1){
                    startPlayback();
                }


            }
        }
    };
}
