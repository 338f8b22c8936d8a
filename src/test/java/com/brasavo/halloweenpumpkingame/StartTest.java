/*
 * Runs the launch path once and prints what it finds. LaunchActivity, given Host.prepare's media
 * and sound notices, starts MainActivity and finishes. MainActivity, built from that intent, shows
 * the home fragment, and the printed lines report its start message and whether music plays.
 */
package com.brasavo.halloweenpumpkingame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The game's start under Robolectric as its host: the README's start command runs this. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launchStartsTheGameAtHome() {
        // prepare has to come before the build, because its posted sound notices run during setup
        // and LaunchActivity waits for every sound.
        Host.prepare();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent next = shadowOf(launch).getNextStartedActivity();
        System.out.println("LaunchActivity started " + next.getComponent().getShortClassName()
                + " and finished: " + launch.isFinishing());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launch.isFinishing());

        // Built from the intent LaunchActivity produced, as Android would deliver it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("HomeFragment"));
        System.out.println("MainActivity shows HomeFragment: \""
                + ((android.widget.TextView) main.findViewById(R.id.Home_Start_Message)).getText()
                + "\", music playing: " + Host.music.isPlaying());
    }
}
