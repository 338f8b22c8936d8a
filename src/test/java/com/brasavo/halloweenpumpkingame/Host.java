package com.brasavo.halloweenpumpkingame;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/** Plays the host's part in starting the game, as Android would around LaunchActivity. */
final class Host {
    static SoundPool soundPool;
    static MediaPlayer music;
    static ActivityController<MainActivity> controller;
    /** The sounds LaunchActivity loads, in its order. */
    static final int[] SOUNDS = {R.raw.sound_cloud_tap, R.raw.sound_cloud_caught, R.raw.sound_cloud_missed,
            R.raw.sound_bonus_caught, R.raw.sound_level_up, R.raw.sound_game_complete, R.raw.sound_game_over,
            R.raw.sound_button, R.raw.sound_alert};

    /**
     * Gives MediaPlayer an hour of media (a short one, looping, floods the shadow's queue) and
     * queues every sound's load notice before the launch.
     */
    static void prepare() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> music = player);
        new Handler(Looper.getMainLooper()).post(() -> {
            soundPool = LaunchActivity.LaunchData.soundPool;
            for (int sound : SOUNDS)
                shadowOf(soundPool).notifyResourceLoaded(sound, true);
        });
    }

    /** Starts LaunchActivity, then the activity it starts. */
    static ActivityController<MainActivity> start() {
        prepare();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent next = shadowOf(launch).getNextStartedActivity();
        return controller = Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    /** Moves the clock one frame at a time, as the animators need. */
    static void idle(long millis) {
        for (long time = 0; time < millis; time += 16)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /** The drawable resource a view's background was made from. */
    static int image(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }
}
