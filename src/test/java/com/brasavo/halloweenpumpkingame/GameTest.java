/*
 * Plays the game screen through MainActivity under Robolectric with the frame clock paused, so
 * time only moves when Host.idle steps the looper one 16 ms frame at a time. Each test writes the
 * live save through play, taps the home start message, and then finds the clouds and the bucket
 * among the game area's children by their tags. It taps clouds and steers them sideways as they
 * fall, then checks the displayed counters, the save read back from storage, the fragment shown
 * and the sound pool's playbacks. Clouds come up at random, so cloud() and catchBonus leave and
 * restart the game until the wanted kind or bonus appears.
 */
package com.brasavo.halloweenpumpkingame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

/** The game screen, played through MainActivity; the clock moves frame by frame. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * The activity under test; aGameContinuesFromTheSaveUntilItEnds replaces it after tearing the
     * old one down.
     */
    private MainActivity main;

    @Before
    public void launch() {
        // With the choreographer paused, animators get frames only when the main looper is idled,
        // so every test controls time through Host.idle.
        ShadowChoreographer.setPaused(true);
        // Host.start runs LaunchActivity first, and play expects the activity it starts to be on
        // the home screen.
        main = Host.start().get();
    }

    /** From home: sets the saved state, taps the start message and lets the game lay out. */
    private void play(Consumer<DataClass> state) {
        // The state goes into the live MainActivity.SaveData.Data before the tap, so the game
        // reads these values as it starts; nothing is written to storage here.
        state.accept(MainActivity.SaveData.Data);
        main.findViewById(R.id.Home_Start_Message).performClick();
        // 300 ms is about nineteen frames, enough for the fragment transaction to commit and the
        // game area to lay out.
        Host.idle(300);
    }

    /** A game in progress at the given level with the given counters. */
    private static Consumer<DataClass> at(int level, int caught, int missed, int bonusMisses) {
        // NewGame is set false so the game goes on from these counters. BucketSpeed is fixed at
        // 5000, and tests add more fields with andThen.
        return data -> {
            data.NewGame = false;
            data.GameLevel = level;
            data.BucketSpeed = 5000;
            data.CloudsCaught = caught;
            data.CloudsMissed = missed;
            data.BonusMisses = bonusMisses;
        };
    }

    private void back() {
        // Back from the game returns to home, which the next play needs; 100 ms lets the
        // transaction finish.
        main.onBackPressed();
        Host.idle(100);
    }

    private ViewGroup area() {
        return main.findViewById(R.id.GameArea);
    }

    /**
     * Clouds are the children whose image tag is Boolean.FALSE. The list is empty when the game
     * area is not on screen, because the loop condition checks area() for null.
     */
    private List<ImageView> clouds() {
        List<ImageView> clouds = new ArrayList<>();
        for (int i = 0; area() != null && i < area().getChildCount(); i++)
            if (area().getChildAt(i).getTag(R.string.cloud_tag_image) == Boolean.FALSE)
                clouds.add((ImageView) area().getChildAt(i));
        return clouds;
    }

    /**
     * The bucket is the first child with no bonus tag, since every cloud carries one. Returns null
     * if there is none.
     */
    private View bucket() {
        for (int i = 0; i < area().getChildCount(); i++)
            if (area().getChildAt(i).getTag(R.string.cloud_tag_bonus) == null)
                return area().getChildAt(i);
        return null;
    }

    /** A flying cloud of the kind asked for; the game is left and started again until one flies. */
    private ImageView cloud(boolean bonus, Consumer<DataClass> state) {
        // Allows up to 200 restarts, each with a new set of clouds, so a rare kind still turns up;
        // after that it throws AssertionError.
        for (int attempt = 0; attempt < 200; attempt++) {
            // A bonus tag of true marks a bat, which falls as candy corn, and false marks a cloud
            // that falls as a pumpkin.
            for (ImageView cloud : clouds())
                if (cloud.getTag(R.string.cloud_tag_bonus).equals(bonus))
                    return cloud;
            // The restart reapplies the test's state, so counters set with at() survive it.
            back();
            play(state);
        }
        throw new AssertionError("no such cloud");
    }

    private boolean tap(View view) {
        // Sends a down event at (1, 1) in the view's own coordinates and returns whether the view
        // consumed it. A falling cloud returns false on a second tap.
        return view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    /** Taps the cloud and lets it fall, kept over the bucket or away from it, until it is gone. */
    private void drop(View cloud, boolean inBucket) {
        // The bucket is looked up once, but its x is read again on every frame because it keeps
        // moving.
        View bucket = bucket();
        tap(cloud);
        // Ends when the cloud has been removed from the area, which means caught or missed, or
        // after 200 frames, about 3.2 s.
        for (int frame = 0; frame < 200 && cloud.getParent() != null; frame++) {
            // Checks which half holds the bucket's centre. With area width 1000, bucket x 100 and
            // width 200, the centre is 200 < 500, so bucketLeft is true and the cloud is held at
            // 1000 minus its width, on the far right.
            boolean bucketLeft = bucket.getX() + bucket.getWidth() / 2f < area().getWidth() / 2f;
            float away = bucketLeft ? area().getWidth() - cloud.getWidth() : 0;
            // Over the bucket, the cloud is centred on it: bucket x 300, width 200 and cloud width
            // 80 give 300 + 60 = 360.
            cloud.setX(inBucket ? bucket.getX() + (bucket.getWidth() - cloud.getWidth()) / 2f : away);
            Host.idle(16);
        }
        assertNull("the drop is gone", cloud.getParent());
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private boolean showing(String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag) != null;
    }

    /**
     * Counts playbacks of one raw resource on the sound pool that Host captured; the count grows
     * over the whole test.
     */
    private int played(int sound) {
        return shadowOf(Host.soundPool).getResourcePlaybacks(sound).size();
    }

    /**
     * A new SaveDataClass reads storage, so this checks what was saved and not the live
     * MainActivity.SaveData.
     */
    private DataClass saved() {
        return new SaveDataClass(main).Data;
    }

    @Test
    public void cloudsFlyAboveTheMovingBucket() {
        play(data -> {});
        View bucket = bucket();
        // A game starts with five clouds, all above the bucket's top edge.
        assertEquals(5, clouds().size());
        for (ImageView cloud : clouds())
            assertTrue(cloud.getY() + cloud.getHeight() < bucket.getY());
        float x = bucket.getX();
        Host.idle(1000);
        // After one second the bucket has moved by more than a pixel.
        assertNotEquals(x, bucket.getX(), 1f);
    }

    @Test
    public void aTappedCloudFallsAsAPumpkinOnce() {
        play(data -> {});
        ImageView cloud = cloud(false, data -> {});
        float y = cloud.getY();
        assertTrue(tap(cloud));
        Host.idle(100);
        // The tapped view stays the same object, but its drawable is swapped for the pumpkin,
        // judged by the resource it was created from.
        assertEquals(R.drawable.pumpkin, shadowOf(cloud.getDrawable()).getCreatedFromResId());
        assertEquals(cloud.getWidth(), cloud.getHeight());
        assertTrue(cloud.getWidth() < bucket().getWidth() / 2);
        assertTrue(cloud.getY() > y);
        // A second tap is not consumed, and the single tap sound shows the first tap played it
        // once.
        assertFalse(tap(cloud));
        assertEquals(1, played(R.raw.sound_cloud_tap));
    }

    @Test
    public void aTappedBatFallsAsCandyCorn() {
        play(data -> {});
        ImageView bat = cloud(true, data -> {});
        tap(bat);
        assertEquals(R.drawable.candycorn, shadowOf(bat.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aCatchCountsSavesAndSounds() {
        play(data -> {});
        drop(cloud(false, data -> {}), true);
        // A fresh game is level 1, whose display shows a target of 10.
        assertEquals("1 caught of 10", text(R.id.Caught_Display));
        assertEquals(1, saved().CloudsCaught);
        assertEquals(1, played(R.raw.sound_cloud_caught));
    }

    @Test
    public void theLevelsTargetOpensTheLevelUpScreenAndMovesTheSaveOn() {
        play(data -> {});
        // The speed a fresh level 1 game saved is the baseline the level-up speed must drop below.
        long firstSpeed = saved().BucketSpeed;
        back();
        // At level 5, 9 caught plus one catch reaches the target. The totals should then be 40 + 9
        // + 1 = 50 caught of 50 + 11 + 1 = 62 clouds. 50 of 62 is 80.6%, kept as 80, which
        // replaces the best of 90 because level 5 beats the best level of 4.
        play(at(5, 9, 2, 1).andThen(data -> {
            data.BucketSpeed = firstSpeed;
            data.LevelCaught = 9;
            data.LevelClouds = 11;
            data.TotalLevel = 4;
            data.TotalCaught = 40;
            data.TotalClouds = 50;
            data.HighestLevel = 4;
            data.HighestPerformance = 90;
        }));
        drop(cloud(false, data -> {}), true);
        Host.idle(100);
        assertTrue(showing("LevelUpFragment"));
        assertEquals(1, played(R.raw.sound_level_up));
        DataClass saved = saved();
        assertEquals(6, saved.GameLevel);
        assertTrue(saved.BucketSpeed < firstSpeed);
        // All the per-level counters go back to zero for level 6.
        assertEquals(0, saved.CloudsCaught + saved.CloudsMissed + saved.LevelCaught + saved.LevelClouds + saved.BonusMisses);
        assertEquals(5, saved.TotalLevel);
        assertEquals(50, saved.TotalCaught);
        assertEquals(62, saved.TotalClouds);
        assertEquals(5, saved.HighestLevel);
        assertEquals(80, saved.HighestPerformance);
    }

    @Test
    public void aBestNotBeatenIsKept() {
        // Level 1 with 9 caught ends the level after one catch, but the best of level 7 at 95% is
        // not beaten.
        play(at(1, 9, 0, 0).andThen(data -> {
            data.HighestLevel = 7;
            data.HighestPerformance = 95;
        }));
        // Restarts reapply only the counters, so the best values set above stay in the save.
        drop(cloud(false, at(1, 9, 0, 0)), true);
        assertEquals(7, saved().HighestLevel);
        assertEquals(95, saved().HighestPerformance);
    }

    @Test
    public void aBatStillFallingWhenTheLevelEndsIsStopped() {
        play(at(1, 9, 0, 0));
        ImageView bat, pumpkin;
        // Fetching the pumpkin can restart the game and leave the bat detached, so the loop
        // repeats until the bat is still in the game area.
        do {
            bat = cloud(true, at(1, 9, 0, 0));
            pumpkin = cloud(false, at(1, 9, 0, 0));
        } while (bat.getParent() != area());
        View bucket = bucket();
        // Putting the bat at the pumpkin's height makes both fall together, so the bat is still
        // falling when the pumpkin's catch ends the level.
        bat.setY(pumpkin.getY());
        tap(pumpkin);
        tap(bat);
        // Holds both over the bucket on each frame until the level-up screen appears.
        for (int frame = 0; frame < 200 && !showing("LevelUpFragment"); frame++) {
            pumpkin.setX(bucket.getX() + (bucket.getWidth() - pumpkin.getWidth()) / 2f);
            bat.setX(pumpkin.getX());
            Host.idle(16);
        }
        assertTrue(showing("LevelUpFragment"));
        // No bonus sound means the falling bat was stopped, not caught.
        assertEquals(0, played(R.raw.sound_bonus_caught));
    }

    @Test
    public void aMissCountsButAFallenBatDoesNot() {
        play(data -> {});
        drop(cloud(false, data -> {}), false);
        // A fresh level 1 allows 3 misses.
        assertEquals("1 missed of 3", text(R.id.Missed_Display));
        assertEquals(1, saved().CloudsMissed);
        assertEquals(1, played(R.raw.sound_cloud_missed));
        // A bat dropped away from the bucket changes neither the display nor the miss sound count.
        drop(cloud(true, data -> {}), false);
        assertEquals("1 missed of 3", text(R.id.Missed_Display));
        assertEquals(1, played(R.raw.sound_cloud_missed));
    }

    @Test
    public void theMissPastTheAllowanceEndsTheGame() {
        // 3 missed with 1 bonus miss makes the allowance 4, so one more miss shows 4 of 4, and the
        // next goes past it and ends the game.
        play(at(1, 0, 3, 1));
        drop(cloud(false, at(1, 0, 3, 1)), false);
        assertEquals("4 missed of 4", text(R.id.Missed_Display));
        drop(cloud(false, data -> {}), false);
        Host.idle(100);
        assertTrue(showing("GameOverFragment"));
        assertEquals(1, played(R.raw.sound_game_over));
    }

    @Test
    public void theLastLevelsTargetCompletesTheGame() {
        play(at(100, 99, 0, 0));
        drop(cloud(false, at(100, 99, 0, 0)), true);
        Host.idle(100);
        assertTrue(showing("GameCompleteFragment"));
        assertFalse(showing("LevelUpFragment"));
        assertEquals(1, played(R.raw.sound_game_complete));
    }

    @Test
    public void eachBonusKeepsItsRule() {
        // Level 1 with 9 caught and 1 missed lets every bonus show up: one more catch meets the
        // target, and a returned miss shows as 0. BucketSpeed 1000 is used for the slow-bucket
        // bounds.
        Consumer<DataClass> state = at(1, 9, 1, 0).andThen(data -> data.BucketSpeed = 1000);
        String extraMisses = main.getString(R.string.bonus_award_message_4);
        Set<String> seen = new HashSet<>();
        play(state);
        // Catches up to 300 bats and stops once all five kinds of bonus have been seen.
        for (int bonus = 0; bonus < 300 && seen.size() < 5; bonus++) {
            drop(cloud(true, state), true);
            String message = text(R.id.Bonus_Message);
            assertEquals(View.VISIBLE, main.findViewById(R.id.Bonus_MessageContainer).getVisibility());
            // seen.add is true only the first time, so the freeze timing is checked once. The
            // clouds stay still at 5 s and move again by 15.5 s.
            if (message.equals(main.getString(R.string.bonus_award_message_1)) && seen.add("freeze")) {
                List<ImageView> clouds = clouds();
                float y = clouds.get(0).getY();
                Host.idle(5000);
                assertEquals(y, clouds.get(0).getY(), 0f);
                Host.idle(10500);
                assertNotEquals(y, clouds.get(0).getY(), 0f);
            } else if (message.equals(main.getString(R.string.bonus_award_message_2)) && seen.add("slow")) {
                // Robolectric plays an infinite repeat once, so the bucket stops before 30 s are up.
                float step = bucketStep();
                // Under the slow bonus the bucket moves less than 5 px in 50 ms, and still moves.
                assertTrue(step > 0 && step < 5);
                Host.idle(20000);
                step = bucketStep();
                assertTrue(step > 0 && step < 5);
            } else if (message.equals(main.getString(R.string.bonus_award_message_3))) {
                seen.add("miss back");
                // The returned miss takes 1 missed back to 0.
                assertEquals("0 missed of 3", text(R.id.Missed_Display));
            } else if (message.startsWith(extraMisses)) {
                seen.add("extra misses");
                // The award is the number after the message's fixed start. The allowance becomes 3
                // plus the award, and BonusMisses is saved with it.
                int award = Integer.parseInt(message.substring(extraMisses.length()));
                assertEquals("1 missed of " + (3 + award), text(R.id.Missed_Display));
                assertEquals(award, saved().BonusMisses);
            } else if (message.startsWith(main.getString(R.string.bonus_award_message_6))
                    || message.equals(main.getString(R.string.bonus_award_message_5))) {
                seen.add("extra catches");
                // Extra catches meet the target, so the level-up screen opens; back leaves it
                // before the usual back to home.
                Host.idle(100);
                assertTrue(showing("LevelUpFragment"));
                back();
            }
            // Returns home and restarts with the same state for the next bat.
            back();
            play(state);
        }
        assertEquals(5, seen.size());
    }

    /** Catches bonus items until the given bonus is awarded. */
    private void catchBonus(int message, Consumer<DataClass> state) {
        for (int bonus = 0; bonus < 300; bonus++) {
            // A bonus may have opened another screen, so back is pressed until home shows before
            // each try.
            while (!showing("HomeFragment"))
                back();
            play(state);
            drop(cloud(true, state), true);
            if (text(R.id.Bonus_Message).equals(main.getString(message)))
                return;
        }
        fail("no such bonus");
    }

    @Test
    public void comingBackToTheGameEndsAFreezeAndASlowBucket() {
        // BucketSpeed 3000 makes the bucket move more than 5 px per 50 ms when it is not slowed,
        // as the last check needs.
        Consumer<DataClass> state = at(1, 0, 0, 0).andThen(data -> data.BucketSpeed = 3000);
        catchBonus(R.string.bonus_award_message_1, state);
        // Pausing and resuming the activity is the return to the game; the clouds must then move
        // over 500 ms.
        Host.controller.pause().resume();
        Host.idle(11000);
        float y = clouds().get(0).getY();
        Host.idle(500);
        assertNotEquals(y, clouds().get(0).getY(), 0f);

        catchBonus(R.string.bonus_award_message_2, state);
        Host.controller.pause().resume();
        // A step above 5 px shows the bucket is out of the slowed range checked in
        // eachBonusKeepsItsRule.
        assertTrue(bucketStep() > 5);
    }

    /** The bucket's longest move in ten 50 ms steps, after a speed change has taken hold. */
    private float bucketStep() {
        View bucket = bucket();
        float step = 0;
        // The first 50 ms lets a new speed take hold before anything is measured.
        Host.idle(50);
        for (int i = 0; i < 10; i++) {
            float x = bucket.getX();
            Host.idle(50);
            // The absolute value counts a move in either direction, and the largest of the ten is
            // kept, so a frame spent turning does not lower the result.
            step = Math.max(step, Math.abs(bucket.getX() - x));
        }
        return step;
    }

    @Test
    public void soundAndMusicButtonsFlipAndSave() {
        play(data -> {});
        View sound = main.findViewById(R.id.SoundButton), music = main.findViewById(R.id.MusicButton);
        sound.performClick();
        assertFalse(saved().SoundEnabled);
        // The button's background is swapped for the disabled drawable.
        assertEquals(R.drawable.effectsdisabled, Host.image(sound));
        // A tap with sound off plays no tap sound; once sound is back on, the next tap plays one.
        tap(clouds().get(0));
        assertEquals(0, played(R.raw.sound_cloud_tap));
        sound.performClick();
        assertTrue(saved().SoundEnabled);
        assertEquals(R.drawable.effectsenabled, Host.image(sound));
        tap(clouds().get(0));
        assertEquals(1, played(R.raw.sound_cloud_tap));

        // Host.music is the MediaPlayer that Host's create listener captured.
        assertTrue(Host.music.isPlaying());
        music.performClick();
        assertFalse(saved().MusicEnabled);
        assertEquals(R.drawable.musicdisabled, Host.image(music));
        assertFalse(Host.music.isPlaying());
        music.performClick();
        assertTrue(saved().MusicEnabled);
        assertEquals(R.drawable.musicenabled, Host.image(music));
        assertTrue(Host.music.isPlaying());
    }

    @Test
    public void aGameContinuesFromTheSaveUntilItEnds() {
        play(data -> {});
        drop(cloud(false, data -> {}), true);
        drop(cloud(false, data -> {}), false);
        back();
        // Level 12 and 2 bonus misses are laid over the kept catch and miss, so the display shows
        // 1 caught of 20 and 1 missed of 6.
        play(data -> {
            data.GameLevel = 12;
            data.BonusMisses = 2;
        });
        String[] shown = {"12", "1 caught of 20", "1 missed of 6"};
        assertArrayEquals(shown, new String[] {text(R.id.Level_Display), text(R.id.Caught_Display), text(R.id.Missed_Display)});

        // After a full teardown and a new launch, the same values show, read back from storage.
        Host.controller.pause().stop().destroy();
        main = Host.start().get();
        Host.idle(300);
        assertArrayEquals(shown, new String[] {text(R.id.Level_Display), text(R.id.Caught_Display), text(R.id.Missed_Display)});

        // 6 missed makes the next miss end the game. Back from game over goes home, and the next
        // game starts fresh at level 1 with 0 of 10 and 0 of 3.
        MainActivity.SaveData.Data.CloudsMissed = 6;
        back();
        play(data -> {});
        drop(cloud(false, data -> {}), false);
        Host.idle(100);
        back();
        play(data -> {});
        assertArrayEquals(new String[] {"1", "0 caught of 10", "0 missed of 3"},
                new String[] {text(R.id.Level_Display), text(R.id.Caught_Display), text(R.id.Missed_Display)});
    }
}
