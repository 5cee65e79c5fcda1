/*
 * Robolectric tests that drive StopWatch through whole workouts by ticking the main looper one
 * second at a time and reading the timer, round and prep views. A workout string in the
 * "timerSettings" extra gives interval mode, and its last field chooses what happens at the end:
 * stop, repeat, or keep counting up as a clock. With no extra the screen is a plain stopwatch. The
 * tests also cover pause and reset, the 99:59 cap, rotation while paused or running, and Back,
 * reading the activity's timerState and secs fields and the sounds played on its static SoundPool.
 */
package com.fenvanix.intervaltimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import java.lang.reflect.Field;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class StopWatchTest {

    /**
     * Held so that the helpers always reach the current activity, including the one created by
     * recreate().
     */
    private ActivityController<StopWatch> controller;

    /**
     * Starts StopWatch as Android does from an Intent with the workout; settings null starts the
     * plain stopwatch from its own "Stopwatch" launcher entry.
     */
    private StopWatch launch(String settings) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StopWatch.class);
        if (settings != null) {
            intent.putExtra("timerSettings", settings);
        } else {
            PackageManager manager = RuntimeEnvironment.getApplication().getPackageManager();
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage("com.fenvanix.intervaltimer");
            for (ResolveInfo entry : manager.queryIntentActivities(main, 0)) {
                if (entry.loadLabel(manager).toString().equals("Stopwatch")) {
                    // Replaces the intent with the launcher entry labelled "Stopwatch", so the
                    // test fails if that entry no longer points at StopWatch.
                    intent = main.setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
                }
            }
            assertEquals(StopWatch.class.getName(), intent.getComponent().getClassName());
            assertEquals(Intent.ACTION_MAIN, intent.getAction());
        }
        controller = Robolectric.buildActivity(StopWatch.class, intent).setup();
        return controller.get();
    }

    private void press(int button) {
        controller.get().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One tick of the clock; a longer idle would skip ticks. */
    private void tick(int seconds) {
        for (int i = 0; i < seconds; i++) {
            // Each one-second idle lets the tick that runs in that second post the next one, so an
            // N-second tick advances the display exactly N times.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    private String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    private boolean played(int sound) throws Exception {
        // "sp" is read as a static field, so get(null) needs no instance, and the shadow records
        // each sound resource played.
        Field field = StopWatch.class.getDeclaredField("sp");
        field.setAccessible(true);
        return shadowOf((SoundPool) field.get(null)).wasResourcePlayed(sound);
    }

    @Test
    public void intervalWorkoutCountsDownEachIntervalAndStops() throws Exception {
        // In "2|2|5|3|0", 2 rounds run two intervals of 5 and 3 seconds, and the final 0 makes the
        // workout stop at the end.
        StopWatch watch = launch("2|2|5|3|0");
        assertEquals("00:05", text(R.id.timerValue));
        assertEquals("Round 1", text(R.id.txtNumRounds));
        assertFalse(watch.findViewById(R.id.pauseButton).isEnabled());

        press(R.id.startButton);
        StringBuilder prep = new StringBuilder(text(R.id.prepTime));
        for (int i = 0; i < 10; i++) {
            tick(1);
            prep.append(' ').append(text(R.id.prepTime));
        }
        // The default prep countdown takes ten ticks from 10 down to 1 and then shows GO before
        // the first interval starts counting.
        assertEquals("10 9 8 7 6 5 4 3 2 1 GO", prep.toString());
        assertTrue(played(R.raw.chime));
        assertTrue(played(R.raw.alarm));

        tick(1);
        assertEquals("00:04", text(R.id.timerValue));
        assertEquals(View.VISIBLE, watch.findViewById(R.id.PrepLinear).getVisibility());
        tick(3);
        // With one second left in the interval, the prep view shows a countdown again.
        assertEquals("1", text(R.id.prepTime));
        tick(1);
        // An interval that reaches the end switches on that tick to the next interval's full
        // length, so 00:00 is never shown between intervals.
        assertEquals("00:03", text(R.id.timerValue));
        tick(3);
        assertEquals("00:05", text(R.id.timerValue));
        assertEquals("Round 2", text(R.id.txtNumRounds));
        assertFalse(played(R.raw.airhorn));

        // Round 2 takes 5 + 3 = 8 ticks; at its end the workout stops in state 3 with the airhorn.
        tick(8);
        assertEquals(3, watch.timerState);
        assertEquals("00:00", text(R.id.timerValue));
        assertEquals("Reset", text(R.id.pauseButton));
        assertFalse(watch.findViewById(R.id.startButton).isEnabled());
        assertTrue(played(R.raw.airhorn));
        tick(3);
        // After finishing the timer no longer ticks.
        assertEquals("00:00", text(R.id.timerValue));
    }

    @Test
    public void workoutEndRepeatsOrTurnsIntoClock() {
        // The trailing 1 repeats the workout: ten prep ticks, then one 3-second interval each
        // round, so tick 13 starts round 2 and tick 16 starts round 3.
        launch("1|1|3|1");
        press(R.id.startButton);
        tick(13);
        assertEquals("00:03", text(R.id.timerValue));
        assertEquals("Round 2", text(R.id.txtNumRounds));
        tick(3);
        assertEquals("Round 3", text(R.id.txtNumRounds));

        // The trailing 2 turns the end into a clock: ticks 11 to 13 are round 1 and ticks 14 to 16
        // round 2, reaching 00:00; after that the time counts up in state 1.
        StopWatch clock = launch("2|1|3|2");
        press(R.id.startButton);
        tick(16);
        assertEquals("00:00", text(R.id.timerValue));
        tick(2);
        assertEquals("00:02", text(R.id.timerValue));
        assertEquals(1, clock.timerState);

        press(R.id.pauseButton);
        // The second press is Reset, which brings back the round label at round 1.
        press(R.id.pauseButton);
        assertEquals("Round 1", text(R.id.txtNumRounds));
        assertEquals(View.VISIBLE, clock.findViewById(R.id.txtNumRounds).getVisibility());
    }

    @Test
    public void stopwatchCountsUpPausesAndResets() {
        StopWatch watch = launch(null);
        assertEquals("00:00", text(R.id.timerValue));

        press(R.id.startButton);
        // A plain stopwatch still waits through the ten-tick prep countdown before it counts up.
        tick(10);
        assertEquals("GO", text(R.id.prepTime));
        tick(2);
        assertEquals("00:02", text(R.id.timerValue));

        // While paused the same button reads Reset and Start is enabled again to resume.
        press(R.id.pauseButton);
        tick(3);
        assertEquals("00:02", text(R.id.timerValue));
        assertEquals("Reset", text(R.id.pauseButton));
        assertTrue(watch.findViewById(R.id.startButton).isEnabled());

        press(R.id.pauseButton);
        assertEquals("00:00", text(R.id.timerValue));
        // After reset the state is 0, the display is zeroed and the pause button is disabled.
        assertEquals(0, watch.timerState);
        assertFalse(watch.findViewById(R.id.pauseButton).isEnabled());
    }

    @Test
    public void noPrepTimeAndSoundOffRunsStraightToTheCap() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A prep time of 0 skips the countdown, so the count begins at once and the prep view is
        // not shown.
        app.getSharedPreferences("prepTime", 0).edit().putInt("prepTime", 0).commit();
        app.getSharedPreferences("soundSetting", 0).edit().putBoolean("soundSetting", false).commit();
        StopWatch watch = launch(null);

        press(R.id.startButton);
        assertEquals("00:00", text(R.id.timerValue));
        assertNotEquals(View.VISIBLE, watch.findViewById(R.id.prepTime).getVisibility());
        tick(1);
        assertEquals("00:01", text(R.id.timerValue));

        // After the first second, 99 × 60 + 58 more ticks make 5999 seconds, which shows as 99:59.
        tick(99 * 60 + 58);
        assertEquals("99:59", text(R.id.timerValue));
        tick(1);
        // One tick past 99:59 the stopwatch stops in state 4 and leaves the display at the cap,
        // and no airhorn is played.
        assertEquals(4, watch.timerState);
        assertEquals("99:59", text(R.id.timerValue));
        assertFalse(watch.findViewById(R.id.startButton).isEnabled());
        assertEquals("Reset", text(R.id.pauseButton));
        assertFalse(played(R.raw.airhorn));
    }

    @Test
    public void pausedWorkoutSurvivesRotation() {
        launch("2|2|5|3|0");
        press(R.id.startButton);
        // Ticks 11 to 14 count interval 1 down to 00:01, tick 15 starts interval 2 at 00:03, and
        // tick 17 leaves it at 00:01.
        tick(17);
        assertEquals("00:01", text(R.id.timerValue));
        press(R.id.pauseButton);

        controller.recreate();
        StopWatch watch = controller.get();
        // The paused state, time, round and button label are all restored on the new activity.
        assertEquals(2, watch.timerState);
        assertEquals("00:01", text(R.id.timerValue));
        assertEquals("Round 1", text(R.id.txtNumRounds));
        assertEquals("Reset", text(R.id.pauseButton));

        press(R.id.startButton);
        // Resuming with the last interval of round 1 at 00:01 moves straight to round 2 on the
        // press itself, before any tick.
        assertEquals("00:05", text(R.id.timerValue));
        assertEquals("Round 2", text(R.id.txtNumRounds));
    }

    @Test
    public void runningWorkoutMovesToTheNewScreenOnRotation() {
        StopWatch old = launch("2|2|5|3|0");
        press(R.id.startButton);
        tick(11);
        assertEquals("00:04", text(R.id.timerValue));

        controller.pause();
        // A second of system time passes while the activity is paused; with the two ticks after
        // recreation that is three seconds, taking 00:04 to 00:01.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        controller.recreate();
        tick(2);
        // The old instance's secs and the new screen both show 1.
        assertEquals(1, old.secs);
        assertEquals("00:01", text(R.id.timerValue));
    }

    @Test
    public void backStopsTheTicksAndCloses() {
        StopWatch watch = launch(null);
        press(R.id.startButton);
        tick(12);
        watch.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A full Back press, down and then up, finishes the activity.
        watch.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        assertTrue(watch.isFinishing());
        String shown = text(R.id.timerValue);
        tick(3);
        // The display is unchanged after three more seconds, so no tick runs after Back.
        assertEquals(shown, text(R.id.timerValue));
    }
}
