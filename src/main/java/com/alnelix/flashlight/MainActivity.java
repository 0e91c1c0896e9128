/*
 * Runs a flashlight screen that drives the camera torch in four modes, plays an SOS siren through
 * a separate service and shows interstitial ads. onCreate checks for camera and flash support and
 * builds the tabs, buttons and exit dialog. It then starts a 10 ms Timer whose ticks call
 * onTimerTick. onResume looks up the camera, while onPause releases it and suspends ticks through
 * the static paused flag. Mode and power buttons change the shared mode, enabled and torchOn
 * fields, and each tick reads them to blink the torch or step through the SOS pattern. Sound is
 * switched by broadcasts that PlayAudioService receives once the tick counter has started it.
 */
package com.alnelix.flashlight;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {

    TouchImageView flashlightImage;
    /**
     * The mode and power buttons swap between their _gr and _or drawables to show state, with _or
     * marking the active one; speakerButton is visible only in mode 3.
     */
    ImageButton colorPickerButton, mode0Button, mode1Button, mode2Button, modeSosButton, powerButton, speakerButton,
            menuButton;
    private CameraManager cameraManager;
    private String cameraId;
    /**
     * Current mode, 0 to 3 as listed above setMode; read by every timer tick.
     */
    private int mode = 0;
    /**
     * Counts ticks spent in the current on or off phase of modes 1 and 2. setMode resets neither
     * counter, so a newly chosen blink mode continues from the counts left by the previous one.
     */
    private int onTicks = 0;
    private int offTicks = 0;
    /**
     * Position in the SOS cycle, 0 to 753. It is kept across mode changes, so returning to SOS
     * resumes mid-pattern.
     */
    private int sosStep = 0;
    /**
     * Interstitials shown by this activity instance; showAd stops showing once this reaches 3.
     */
    private int adShowCount = 0;
    /**
     * Last torch state set through turnOnTorch or turnOffTorch. The tick logic compares it with
     * the wanted state so the camera is only called on a change.
     */
    private boolean torchOn = false;
    /**
     * Power switch state; while it is false, every tick forces the torch off.
     */
    private boolean enabled = true;
    private boolean speakerOn = false;
    /**
     * Whether the SOS pattern wants light at the current step, written by updateSosPhase.
     */
    private boolean sosLightOn = false;
    /**
     * Counts ticks until the audio service is started and becomes 400 once it has been; see
     * onTimerTick.
     */
    private int audioCounter = 0;
    /**
     * Static, so it is shared by every instance of this activity. onPause and onResume set it, and
     * it is read on the Timer thread.
     */
    private static boolean paused;

    Intent broadcastIntent, serviceIntent;

    private PowerManager.WakeLock wakeLock;
    private Timer timer;
    /**
     * Legacy camera handle, used only below Android M. It is opened in onResume and released in
     * onPause and onDestroy.
     */
    private Camera camera;
    private Camera.Parameters cameraParameters;
    private InterstitialAd interstitialAd;
    private AdRequest adRequest;
    TabHost tabHost;
    /**
     * Set when an interstitial is shown, so the onResume that follows closing it does not switch
     * the torch back on; onResume clears it again.
     */
    boolean adShown = false;
    /**
     * Stays null when onCreate returned early for a missing camera or flash, which onBackPressed
     * checks.
     */
    private android.support.v7.app.AlertDialog exitDialog;
    private View exitDialogView;

    /**
     * Makes the icon view of tab index visible before setting its image, so the icon shows even
     * though the indicator was built with an empty label.
     */
    public void setTabIcon(TabHost tabHost, int index, int icon) {
        ImageView tabImageView = tabHost.getTabWidget().getChildTabViewAt(index).findViewById(android.R.id.icon);
        tabImageView.setVisibility(View.VISIBLE);
        tabImageView.setImageResource(icon);
    }


    /* mode: 0 steady light, 1 slow blink, 2 fast blink, 3 SOS */
    private void setMode(int index) {
        mode = index;
        mode0Button.setBackgroundResource(com.alnelix.police_flashlight.R.drawable.mode_0_gr);
        mode1Button.setBackgroundResource(com.alnelix.police_flashlight.R.drawable.mode_1_gr);
        mode2Button.setBackgroundResource(com.alnelix.police_flashlight.R.drawable.mode_2_gr);
        modeSosButton.setBackgroundResource(com.alnelix.police_flashlight.R.drawable.mode_sos_gr);

        speakerButton.setVisibility(View.INVISIBLE);

        if (index == 0) {
            mode0Button.setBackgroundResource(com.alnelix.police_flashlight.R.drawable.mode_0_or);
            if (!torchOn && this.enabled) {
                turnOnTorch();
                torchOn = true;
            }
        }

        if (index == 1) {
            mode1Button.setBackgroundResource(com.alnelix.police_flashlight.R.drawable.mode_1_or);
        }

        if (index == 2) {
            mode2Button.setBackgroundResource(com.alnelix.police_flashlight.R.drawable.mode_2_or);
        }

        if (index == 3) {
            modeSosButton.setBackgroundResource(com.alnelix.police_flashlight.R.drawable.mode_sos_or);
            speakerButton.setVisibility(View.VISIBLE);
        }

        // Any mode other than SOS hides the speaker button, clears speakerOn and broadcasts a
        // pause, so the siren stops and its toggle restarts from off.
        if (index != 3) {
            this.speakerOn = false;
            speakerButton.setBackgroundResource(com.alnelix.police_flashlight.R.drawable.speaker_gr);
            pauseSound();
        }
    }

    /**
     * Tints the flashlight image; called with the color confirmed in the picker dialog.
     */
    private void setColor(int color) {
        flashlightImage.setColorFilter(color);
    }

    /**
     * Builds two icon-only tabs and looks up every button that setListeners uses, so it must run
     * before setListeners.
     */
    private void initViews() {
        tabHost = findViewById(com.alnelix.police_flashlight.R.id.tabHost);
        tabHost.setup();

        TabHost.TabSpec spec = tabHost.newTabSpec("t1");
        spec.setIndicator("", getResources().getDrawable(com.alnelix.police_flashlight.R.drawable.fl_or_32));
        spec.setContent(com.alnelix.police_flashlight.R.id.tab1);
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec("t2");
        spec.setIndicator("", getResources().getDrawable(com.alnelix.police_flashlight.R.drawable.phone_gr_32));
        spec.setContent(com.alnelix.police_flashlight.R.id.tab2);
        tabHost.addTab(spec);

        TabWidget tabWidget = tabHost.getTabWidget();
        // Applies the custom background to each tab view that has a title view; other child views
        // are skipped.
        for (int i = 0; i < tabWidget.getChildCount(); i++) {
            View v = tabWidget.getChildAt(i);

            TextView tv = v.findViewById(android.R.id.title);
            if (tv == null) {
                continue;
            }
            v.setBackgroundResource(com.alnelix.police_flashlight.R.drawable.tab_custom);
        }

        // Swaps the icons so the selected tab shows its _or variant and the other tab its _gr
        // variant. For example, selecting tab 1 sets fl_gr_32 on tab 0 and phone_or_32 on tab 1.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                int currentTab = tabHost.getCurrentTab();

                switch (currentTab) {
                    case 0:
                        setTabIcon(tabHost, 0, com.alnelix.police_flashlight.R.drawable.fl_or_32);
                        setTabIcon(tabHost, 1, com.alnelix.police_flashlight.R.drawable.phone_gr_32);
                        break;
                    case 1:
                        setTabIcon(tabHost, 0, com.alnelix.police_flashlight.R.drawable.fl_gr_32);
                        setTabIcon(tabHost, 1, com.alnelix.police_flashlight.R.drawable.phone_or_32);
                        break;
                }
            }
        });

        flashlightImage = findViewById(com.alnelix.police_flashlight.R.id.imgFlashlight);
        colorPickerButton = findViewById(com.alnelix.police_flashlight.R.id.btnColorPicker);
        mode0Button = findViewById(com.alnelix.police_flashlight.R.id.btnMode0);
        mode1Button = findViewById(com.alnelix.police_flashlight.R.id.btnMode1);
        mode2Button = findViewById(com.alnelix.police_flashlight.R.id.btnMode2);
        modeSosButton = findViewById(com.alnelix.police_flashlight.R.id.btnModeSOS);
        powerButton = findViewById(com.alnelix.police_flashlight.R.id.btnPowerFlash);
        speakerButton = findViewById(com.alnelix.police_flashlight.R.id.btnSpeaker);
        menuButton = findViewById(com.alnelix.police_flashlight.R.id.btnMenu);
    }

    /**
     * Wires the mode, power, speaker, color and menu buttons. All of them must already have been
     * found by initViews, since every call here goes through those fields.
     */
    private void setListeners() {


        flashlightImage.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
            @Override
            public void onMove() {

            }
        });

        mode0Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setMode(0);
            }
        });
        mode1Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setMode(1);
            }
        });
        mode2Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setMode(2);
            }
        });
        modeSosButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setMode(3);
            }
        });
        colorPickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showColorPicker();
            }
        });

        // Turning power off stops the torch, keeps ticks from lighting it and may show an
        // interstitial. Turning it on lights the torch at once only in mode 0; blink and SOS modes
        // relight it on the following ticks.
        powerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (enabled) {
                    turnOffTorch();
                    torchOn = false;
                    powerButton.setBackgroundResource(com.alnelix.police_flashlight.R.drawable.pw_gr);
                    enabled = false;
                    showAd();

                } else {
                    powerButton.setBackgroundResource(com.alnelix.police_flashlight.R.drawable.pw_or);
                    enabled = true;
                    if (mode == 0) {
                        if (!torchOn) {
                            turnOnTorch();
                            torchOn = true;
                        }
                    }
                }
            }
        });

        // Toggles the siren by broadcast. The button is only visible in SOS mode.
        speakerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (speakerOn) {
                    speakerOn = false;
                    speakerButton.setBackgroundResource(com.alnelix.police_flashlight.R.drawable.speaker_gr);
                    pauseSound();
                } else {
                    speakerOn = true;
                    speakerButton.setBackgroundResource(com.alnelix.police_flashlight.R.drawable.speaker_or);
                    playSound();
                }
            }
        });

        // Builds the popup from main_menu on each press: menu1 rates the app and menu2 shares it.
        // Returning false reports the click as not consumed.
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(MainActivity.this, view);

                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(com.alnelix.police_flashlight.R.menu.main_menu, popup.getMenu());
                popup.show();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case com.alnelix.police_flashlight.R.id.menu1:
                                rateApp();
                                break;
                            case com.alnelix.police_flashlight.R.id.menu2:
                                shareApp();
                                break;

                        }
                        return false;
                    }
                });
            }
        });

    }

    /* Decides whether the torch is lit at the current step of the SOS pattern. */
    private void updateSosPhase() {
        // Steps are 10 ms timer ticks and every bound is inclusive. The pattern is three 16-tick
        // flashes with 16-tick gaps, an 84-tick pause, three 30-tick flashes with 60-tick gaps,
        // another 84-tick pause, then three 16-tick flashes again. After step 538 the light stays
        // off until the counter wraps.
        if (sosStep <= 16)
            sosLightOn = true;
        else if (sosStep > 16 && sosStep <= 32)
            sosLightOn = false;
        else if (sosStep > 32 && sosStep <= 48)
            sosLightOn = true;
        else if (sosStep > 48 && sosStep <= 64)
            sosLightOn = false;
        else if (sosStep > 64 && sosStep <= 80)
            sosLightOn = true;
        else if (sosStep > 80 && sosStep <= 164)
            sosLightOn = false;
        else if (sosStep > 164 && sosStep <= 194)
            sosLightOn = true;
        else if (sosStep > 194 && sosStep <= 254)
            sosLightOn = false;
        else if (sosStep > 254 && sosStep <= 284)
            sosLightOn = true;
        else if (sosStep > 284 && sosStep <= 344)
            sosLightOn = false;
        else if (sosStep > 344 && sosStep <= 374)
            sosLightOn = true;
        else if (sosStep > 374 && sosStep <= 458)
            sosLightOn = false;
        else if (sosStep > 458 && sosStep <= 474)
            sosLightOn = true;
        else if (sosStep > 474 && sosStep <= 490)
            sosLightOn = false;
        else if (sosStep > 490 && sosStep <= 506)
            sosLightOn = true;
        else if (sosStep > 506 && sosStep <= 522)
            sosLightOn = false;
        else if (sosStep > 522 && sosStep <= 538)
            sosLightOn = true;
        else if (sosStep > 538 && sosStep < 752)
            sosLightOn = false;
    }

    /**
     * Initializes Mobile Ads, builds one AdRequest that is shared by all later loads and starts
     * loading a single interstitial. When an interstitial closes, showInterstitial starts loading
     * the next one for a later showAd.
     */
    private void initAds() {
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        adRequest = new AdRequest.Builder().build();

        this.interstitialAd = new InterstitialAd(MainActivity.this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded())
            interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                showInterstitial();
            }
        });
    }

    /* Runs every 10 ms while the activity is in the foreground. */
    private void onTimerTick() {
        // Runs on the Timer's background thread, not the UI thread. Mode 0 has no branch here: its
        // steady light is set once by setMode or the power button, and the tick leaves it alone.
        if (enabled) {
            if (mode == 1) {
                if (torchOn) {
                    // Mode 1 gives each phase 51 ticks. After the torch turns on, onTicks is 0;
                    // the next 50 ticks raise it to 50, and the 51st sees 50 >= 50 and turns the
                    // torch off. That is about 510 ms on and 510 ms off.
                    if (onTicks >= 50) {
                        onTicks = 0;
                        turnOffTorch();
                        torchOn = false;
                        return;
                    } else
                        onTicks++;
                } else {
                    if (offTicks >= 50) {
                        offTicks = 0;
                        turnOnTorch();
                        torchOn = true;
                        return;
                    } else
                        offTicks++;
                }
            } else if (mode == 2) {
                if (torchOn) {
                    // Mode 2 uses the same scheme with a limit of 25, giving 26-tick phases of
                    // about 260 ms each.
                    if (onTicks >= 25) {
                        onTicks = 0;
                        turnOffTorch();
                        torchOn = false;
                        return;
                    } else
                        onTicks++;
                } else {
                    if (offTicks >= 25) {
                        offTicks = 0;
                        turnOnTorch();
                        torchOn = true;
                        return;
                    } else
                        offTicks++;
                }
            } else if (mode == 3) {
                // Steps 0 to 752 are evaluated; the tick after step 752 resets to 0 without
                // evaluating. One cycle therefore takes 754 ticks, about 7.5 s. At step 752
                // updateSosPhase matches no branch and keeps the off state from step 751.
                if (sosStep <= 752) {
                    updateSosPhase();
                    sosStep++;
                } else
                    sosStep = 0;

                // The camera is only called when the wanted state differs from torchOn, so steady
                // phases cost no camera calls.
                if (!torchOn && sosLightOn) {
                    turnOnTorch();
                    torchOn = true;
                }
                if (torchOn && !sosLightOn) {
                    turnOffTorch();
                    torchOn = false;
                }
            }
        } else {
            // With power disabled the torch is forced off, which also undoes a torch that onResume
            // lit.
            if (torchOn) {
                turnOffTorch();
                torchOn = false;
            }
        }
        // Starts the audio service once, after 300 ticks.
        if (audioCounter < 300) {
            audioCounter++;
        } else if (audioCounter == 300) {
            audioCounter = 400;
            serviceIntent = new Intent(this, PlayAudioService.class);
            startService(serviceIntent);
        }
    }

    /**
     * Requests a new interstitial on the UI thread when none is loading or loaded; the actual
     * showing happens in showAd.
     */
    private void showInterstitial() {
        MainActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                if (!interstitialAd.isLoading() && !interstitialAd.isLoaded())
                    interstitialAd.loadAd(adRequest);
            }
        });
    }

    /**
     * Opens a flower-wheel picker that starts at white. Only the OK button applies a color,
     * through setColor; live selection and cancel change nothing.
     */
    private void showColorPicker() {
        ColorPickerDialogBuilder builder = ColorPickerDialogBuilder.with(this);
        builder.setTitle("Choose color");
        builder.initialColor(Color.WHITE);
        builder.wheelType(ColorPickerView.WHEEL_TYPE.FLOWER);
        builder.density(12);
        builder.setOnColorSelectedListener(new OnColorSelectedListener() {
            @Override
            public void onColorSelected(int selectedColor) {

            }
        });
        builder.setPositiveButton("ok", new ColorPickerClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int selectedColor, Integer[] colors) {
                setColor(selectedColor);
            }
        });
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.build().show();
    }

    /**
     * Opens the store listing through the market scheme. When no app handles that scheme, the
     * ActivityNotFoundException leads to the listing's web page instead. The flags open it as a
     * separate document task that is not kept in history.
     */
    private void rateApp() {
        Uri uri = Uri.parse("market://details?id=com.zerasolutions.brightestflashlight");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.zerasolutions.brightestflashlight")));
        }
    }

    /**
     * Offers a plain-text link through the system chooser, with an empty subject.
     */
    private void shareApp() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://goo.gl/T0NZgs");
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    @Override
    public void onBackPressed() {
        // Behind the no-flash alert there is no exit dialog, so back closes the activity.
        if (exitDialog == null) {
            super.onBackPressed();
            return;
        }
        // The button listeners are attached again on each back press, replacing the previous ones
        // on the same views.
        exitDialog.show();
        Button exitButton = exitDialogView.findViewById(com.alnelix.police_flashlight.R.id.btnExit);
        Button cancelButton = exitDialogView.findViewById(com.alnelix.police_flashlight.R.id.btnCancel);
        ImageButton massagerButton = exitDialogView.findViewById(com.alnelix.police_flashlight.R.id.timeBombBtn);

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // System.exit ends the whole process rather than just finishing this activity.
                System.exit(0);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.cancel();
            }
        });
        // Opens another app's store listing, using the same market-scheme attempt and web fallback
        // as rateApp.
        massagerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("market://details?id=com.alnelix.body_massager");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=com.alnelix.body_massager")));
                }

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.alnelix.police_flashlight.R.layout.activity_new_main);
        // Hides the action bar and keeps the screen on for as long as this window is shown.
        this.getSupportActionBar().hide();
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Without a camera feature the method returns early. Views, listeners, the timer and ads
        // are never set up, so the only ways out are the alert's exit button and back.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // device doesn't support camera
            AlertDialog alert = new AlertDialog.Builder(this).create();
            alert.setTitle("Error !");
            alert.setMessage("Your device doesn't support flash light!");
            alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    System.exit(0);
                }
            });
            alert.show();
            return;
        }

        // see if device supports flashlight
        Boolean isFlash = getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        // Same early exit as the camera check, taken when the device's camera has no flash.
        if (!isFlash) {
            AlertDialog alert = new AlertDialog.Builder(this).create();
            alert.setTitle("Error !!");
            alert.setMessage("Your device doesn't support flash light!");
            alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    System.exit(0);
                }
            });
            alert.show();
            return;
        }

        // initViews must come before setListeners, which uses the views it finds.
        initViews();
        setListeners();
        android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        dialogBuilder.setView(exitDialogView);
        // The exit dialog is built once from exit_dialog; onBackPressed looks its buttons up in
        // exitDialogView on each press.
        exitDialogView = getLayoutInflater().inflate(com.alnelix.police_flashlight.R.layout.exit_dialog, null);
        dialogBuilder.setView(exitDialogView);
        exitDialog = dialogBuilder.create();

        // Fires every 10 ms from the start until onDestroy cancels it. Ticks are skipped through
        // the static paused flag, which onPause and onResume set.
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (!paused)
                    onTimerTick();
            }
        }, 0, 10);

        initAds();
    }


    @Override
    protected void onDestroy() {
        // Cancels the timer so no further ticks are scheduled, broadcasts a pause to the siren and
        // releases the legacy camera if one is held.
        if (timer != null) {
            timer.cancel();
        }
        pauseSound();
        if (camera != null) {
            camera.release();
            camera = null;
        }
        if (wakeLock != null) {
            wakeLock.release();
        }
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Suspends ticks and releases the legacy camera while the activity is in the background;
        // onResume reopens it. On Android M and above no camera handle is held, so nothing is
        // released here.
        paused = true;
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // On Android M and above the torch uses the first id from getCameraIdList. Below M it
        // opens the default camera, reads its parameters and starts a preview. Any failure here is
        // only logged.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                cameraId = cameraManager.getCameraIdList()[0];
            } else {
                camera = Camera.open();
                cameraParameters = camera.getParameters();
                camera.startPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Relights the torch on every resume except the one right after an interstitial; a
        // disabled power state is enforced again by the next tick.
        if (!adShown)
            turnOnTorch();
        adShown = false;
    }

    /**
     * Broadcasts command 0 on the action that PlayAudioService listens for. The service pauses the
     * looping siren only if it is playing, so this does nothing when the siren is silent.
     */
    public void pauseSound() {
        broadcastIntent = new Intent("com.alnelix.policeFlashlight");
        broadcastIntent.putExtra("command", 0);
        sendBroadcast(broadcastIntent);
    }

    /**
     * Broadcasts command 1, which starts or resumes the siren once PlayAudioService has registered
     * its receiver in onStartCommand.
     */
    public void playSound() {
        broadcastIntent = new Intent("com.alnelix.policeFlashlight");
        broadcastIntent.putExtra("command", 1);
        sendBroadcast(broadcastIntent);
    }

    /**
     * Shows at most 3 interstitials per activity instance, and only one that has finished loading.
     * adShown makes the following onResume skip relighting the torch. The check and the counting
     * run on the UI thread.
     */
    public void showAd() {
        if (this.adShowCount < 3) {
            try {
                MainActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        if (interstitialAd != null && interstitialAd.isLoaded()) {
                            interstitialAd.show();
                            adShown = true;
                            adShowCount++;
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void turnOffTorch() {
        try {
            // The cutoff is M here, while turnOnTorch branches on <= LOLLIPOP_MR1. Both pick the
            // same path for every version.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(cameraParameters);
            } else {
                cameraManager.setTorchMode(cameraId, false);
            }

            // Only reached when the camera call succeeded, so a failed call leaves torchOn
            // unchanged.
            torchOn = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Below Android M it switches the legacy camera's flash mode to torch; from M on it uses
     * CameraManager with the id found in onResume. The flash feature is checked again on each
     * call. A failed camera call is logged and skips the torchOn update.
     */
    public void turnOnTorch() {
        try {
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    Log.e("resume", " cam.setParameters(p);");
                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(cameraParameters);
                } else {
                    Log.e("resume", "mCameraManager.setTorchMode");
                    cameraManager.setTorchMode(cameraId, true);
                }

            }
            torchOn = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
