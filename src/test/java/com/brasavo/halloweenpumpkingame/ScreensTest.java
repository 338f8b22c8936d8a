/*
 * Checks the screens around play: LaunchActivity waiting for its sounds, reopening the screen the
 * save names, the save's round trip, the home summaries, the result screens' animations, taps, ad
 * and banner, back handling, the bonus message's timer, and the animator duration scale. Most
 * tests write a save to storage with startAt and launch through Host.start, so the app starts as
 * it would from a cold launch. Tests that time animations pause the choreographer and move the
 * looper themselves.
 */
package com.brasavo.halloweenpumpkingame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.Consumer;

/** Launch, saved screens, home, the result screens, back, the bonus message and the scale. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private MainActivity main;

    /** Saves the state and the screen to open, then starts the game as Android would. */
    private void startAt(String screen, Consumer<DataClass> state) {
        // Written through a SaveDataClass on the application context before launch, so the
        // activity reads it at start; FragmentLoaded holds the tag of the fragment to open.
        SaveDataClass save = new SaveDataClass(RuntimeEnvironment.getApplication());
        save.Data.FragmentLoaded = screen;
        state.accept(save.Data);
        save.Save();
        main = Host.start().get();
    }

    private boolean showing(String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag) != null;
    }

    private View screen(String tag) {
        // Throws if no fragment has the tag.
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void launchWaitsForEverySoundInAnyOrder() {
        Handler handler = new Handler(Looper.getMainLooper());
        boolean[] startedEarly = {true};
        // Runs during setup, once LaunchData.soundPool exists. It sends every load notice except
        // index 0's, in reverse order.
        handler.post(() -> {
            SoundPool pool = LaunchActivity.LaunchData.soundPool;
            for (int sound = Host.SOUNDS.length - 1; sound > 0; sound--)
                shadowOf(pool).notifyResourceLoaded(Host.SOUNDS[sound], true);
            // A second post checks that nothing has started before the last notice. The last
            // notice is sent with success false, and the launch must still go ahead.
            handler.post(() -> {
                startedEarly[0] = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
                shadowOf(pool).notifyResourceLoaded(Host.SOUNDS[0], false);
            });
        });
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertFalse(startedEarly[0]);
        assertEquals(MainActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launch.isFinishing());
    }

    @Test
    public void theSavedScreenOpensWithMusicAsSaved() {
        ShadowChoreographer.setPaused(true);
        String[] screens = {"HomeFragment", "GameFragment", "LevelUpFragment", "GameOverFragment", "GameCompleteFragment"};
        for (int i = 0; i < screens.length; i++) {
            // Even indexes save music on and odd ones save it off, so both cases are covered
            // across the five screens.
            boolean music = i % 2 == 0;
            startAt(screens[i], data -> data.MusicEnabled = music);
            Host.idle(300);
            assertTrue(screens[i], showing(screens[i]));
            assertEquals(music, Host.music.isPlaying());
        }
    }

    @Test
    public void aRestoredGameLoadsAgainThroughTheLaunchScreen() {
        ShadowChoreographer.setPaused(true);
        startAt("GameFragment", data -> {});
        Host.idle(300);
        Bundle state = new Bundle();
        // Saves the instance state, then tears down. The activity recreated from that bundle
        // finishes at once and starts LaunchActivity instead of restoring itself.
        Host.controller.saveInstanceState(state).pause().stop().destroy();
        MainActivity restored = Robolectric.buildActivity(MainActivity.class).create(state).destroy().get();
        assertTrue(restored.isFinishing());
        assertEquals(LaunchActivity.class.getName(), shadowOf(restored).getNextStartedActivity().getComponent().getClassName());
        // A fresh launch then opens the game again from the save.
        main = Host.start().get();
        Host.idle(300);
        assertTrue(showing("GameFragment"));
    }

    @Test
    public void saveDataReadsBackWhatItWrote() throws Exception {
        SaveDataClass save = new SaveDataClass(RuntimeEnvironment.getApplication());
        // Every declared field gets a value that differs from the default: ints 7, longs 7L,
        // booleans flipped, and any other type a screen tag string.
        for (Field field : DataClass.class.getDeclaredFields()) {
            Class<?> type = field.getType();
            field.set(save.Data, type == int.class ? 7 : type == long.class ? 7L : type == boolean.class
                    ? !field.getBoolean(save.Data) : "GameOverFragment");
        }
        save.Save();
        DataClass read = new SaveDataClass(RuntimeEnvironment.getApplication()).Data;
        for (Field field : DataClass.class.getDeclaredFields())
            assertEquals(field.getName(), field.get(save.Data), field.get(read));
    }

    @Test
    public void homeHidesEmptySummariesAndShowsSavedOnes() {
        startAt("HomeFragment", data -> {});
        // A save with all totals at zero hides both summaries.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.SummaryCurrent).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.SummaryHighest).getVisibility());

        startAt("HomeFragment", data -> {
            data.TotalLevel = 3;
            data.TotalCaught = 45;
            data.TotalClouds = 60;
            data.HighestLevel = 5;
            data.HighestPerformance = 80;
        });
        View home = main.findViewById(R.id.FragmentDisplayArea);
        assertEquals(View.VISIBLE, main.findViewById(R.id.SummaryCurrent).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.SummaryHighest).getVisibility());
        // 45 caught of 60 clouds shows as 75%.
        assertArrayEquals(new String[] {"3", "75%", "5", "80%"}, new String[] {
                text(home, R.id.Summary_Current_Level), text(home, R.id.Summary_Current_Performance),
                text(home, R.id.Summary_Highest_Level), text(home, R.id.Summary_Highest_Performance)});
        View spider = main.findViewById(R.id.Spider);
        // The spider is laid out as a square with a nonzero height.
        assertTrue(spider.getHeight() > 0);
        assertEquals(spider.getHeight(), spider.getWidth());
    }

    @Test
    public void theStartMessageOpensTheGameWithTheButtonSound() {
        ShadowChoreographer.setPaused(true);
        startAt("HomeFragment", data -> {});
        main.findViewById(R.id.Home_Start_Message).performClick();
        Host.idle(300);
        assertTrue(showing("GameFragment"));
        assertTrue(shadowOf(Host.soundPool).wasResourcePlayed(R.raw.sound_button));
        main.onBackPressed();
        Host.idle(100);
        assertTrue(showing("HomeFragment"));
    }

    /**
     * Before its animation ends a result screen ignores taps; after it, the tap message shows,
     * Jack wears the given frames and a tap opens the next screen.
     */
    private void tapAfterAnimation(String screen, int tapMessage, int jackFrames, String next) {
        ShadowChoreographer.setPaused(true);
        // The save is a game in progress at level 7, so the level-up screen can be checked to open
        // that level.
        startAt(screen, data -> {
            data.NewGame = false;
            data.GameLevel = 7;
        });
        Host.idle(300);
        // performClick returns false while no click listener is set, so taps are ignored during
        // the animation and the tap message stays hidden.
        assertFalse(screen(screen).performClick());
        assertEquals(View.INVISIBLE, main.findViewById(tapMessage).getVisibility());
        // Unpausing lets the choreographer run on the looper's clock, so ten seconds of idling
        // runs the whole animation.
        ShadowChoreographer.setPaused(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.VISIBLE, main.findViewById(tapMessage).getVisibility());
        // Jack is the container's first child, and his background shows which frames he wears.
        assertEquals(jackFrames, Host.image(((ViewGroup) main.findViewById(R.id.Jack_Container)).getChildAt(0)));
        ShadowChoreographer.setPaused(true);
        assertTrue(screen(screen).performClick());
        Host.idle(300);
        assertTrue(next, showing(next));
    }

    private String ad() {
        return ((TextView) main.findViewById(R.id.adView)).getText().toString();
    }

    @Test
    public void levelUpSlidesJackAndATapOpensTheNextLevel() {
        tapAfterAnimation("LevelUpFragment", R.id.Level_Complete_Tap_Message, R.drawable.jack_slide, "GameFragment");
        // The next game shows the saved level 7.
        assertEquals("7", text(main.findViewById(R.id.FragmentDisplayArea), R.id.Level_Display));
    }

    @Test
    public void gameOverDropsJackAndATapStartsANewGameFromHome() {
        tapAfterAnimation("GameOverFragment", R.id.GameOver_Tap_Message, R.drawable.jack_fall, "HomeFragment");
        // Game over sets NewGame in the save, so the next start from home begins a new game.
        assertTrue(new SaveDataClass(main).Data.NewGame);
    }

    @Test
    public void gameCompleteRunsJackBackAndATapStartsANewGameFromHome() {
        tapAfterAnimation("GameCompleteFragment", R.id.GameComplete_Tap_Message, R.drawable.jack_jump_reverse, "HomeFragment");
        assertTrue(new SaveDataClass(main).Data.NewGame);
    }

    @Test
    public void resultScreensShowTheAdOrTheBanner() {
        startAt("LevelUpFragment", data -> {});
        // The ad view shows its placeholder text on level up and game over.
        assertEquals("Ad", ad());
        startAt("GameOverFragment", data -> {});
        assertEquals("Ad", ad());
        startAt("GameCompleteFragment", data -> {});
        View banner = ((ViewGroup) main.findViewById(R.id.Banner_Container)).getChildAt(0);
        // Game complete shows the banner image instead, laid out wider than it is tall.
        assertEquals(R.drawable.banner, Host.image(banner));
        assertTrue(banner.getWidth() > banner.getHeight() && banner.getHeight() > 0);
    }

    @Test
    public void backOnAResultScreenActsAsItsTap() {
        ShadowChoreographer.setPaused(true);
        // Each pair lists a result screen and the screen that back should open, the same as a tap
        // on it.
        String[][] screens = {{"LevelUpFragment", "GameFragment"}, {"GameOverFragment", "HomeFragment"},
                {"GameCompleteFragment", "HomeFragment"}};
        for (String[] screen : screens) {
            startAt(screen[0], data -> {});
            Host.idle(300);
            main.onBackPressed();
            Host.idle(300);
            assertTrue(screen[1], showing(screen[1]));
        }
    }

    @Test
    public void backAtHomeAsksBeforeClosing() {
        startAt("HomeFragment", data -> data.TotalLevel = 3);
        // Two presses still show a single prompt and play the alert sound once.
        main.onBackPressed();
        main.onBackPressed();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(1, shadowOf(Host.soundPool).getResourcePlaybacks(R.raw.sound_alert).size());
        assertEquals(main.getString(R.string.confirm_action_title_1), text(prompt.getWindow().getDecorView(), R.id.Prompt_Title));
        assertEquals(main.getString(R.string.confirm_action_warning_1), text(prompt.getWindow().getDecorView(), R.id.Prompt_Warning));

        // No closes the prompt and keeps the activity; Ok finishes it and resets the saved totals
        // to 0.
        prompt.findViewById(R.id.Prompt_No).performClick();
        assertFalse(prompt.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        prompt.findViewById(R.id.Prompt_Ok).performClick();
        assertTrue(main.isFinishing());
        assertEquals(0, new SaveDataClass(main).Data.TotalLevel);
    }

    @Test
    public void theBonusMessageHidesTwoSecondsAfterItsAnimation() {
        startAt("HomeFragment", data -> {});
        main.Show_BonusMessage("Bonus!");
        assertEquals("Bonus!", text(main.findViewById(R.id.Bonus_MessageContainer), R.id.Bonus_Message));
        View message = main.findViewById(R.id.Bonus_MessageContainer);
        // idle() runs what is due now, so the show animation finishes before timing begins. The
        // message is still visible at 1900 ms and hidden by 2100 ms, on either side of two
        // seconds.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(View.VISIBLE, message.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.INVISIBLE, message.getVisibility());
    }

    @Test
    public void aScaleThatResetsWarnsOfNothing() {
        // Sets the global animator duration scale to 2 before launch; no toast may appear.
        Settings.Global.putFloat(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE, 2f);
        startAt("HomeFragment", data -> {});
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void aScaleThatStaysStretchesJacksSlide() {
        ShadowChoreographer.setPaused(true);
        startAt("HomeFragment", data -> {});
        // Opens the level-up screen directly with 0.5 passed to newInstance. Jack's slide is still
        // short of the container's width at 8 s and reaches it, within 1 px, by 11 s.
        main.getSupportFragmentManager().beginTransaction()
                .replace(R.id.FragmentDisplayArea, LevelUpFragment.newInstance(0.5f), "LevelUpFragment").commit();
        Host.idle(300);
        ViewGroup jackContainer = main.findViewById(R.id.Jack_Container);
        View jack = jackContainer.getChildAt(0);
        assertEquals(R.drawable.jack_slide, Host.image(jack));
        Host.idle(8000);
        assertTrue(jack.getTranslationX() < jackContainer.getWidth() - 1);
        Host.idle(3000);
        assertEquals(jackContainer.getWidth(), jack.getTranslationX(), 1f);
    }
}
