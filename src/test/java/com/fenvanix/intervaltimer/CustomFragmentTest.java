/*
 * Robolectric tests that drive the saved-workout list through the app's real launcher entry,
 * checking sorting, the new-workout dialog's checks, starting StopWatch, editing and confirmed
 * deletion. Every test starts from the two workouts stored in the "workouts" preferences, and each
 * action is followed by idling the main looper so that toasts, dialogs and list refreshes have run
 * before the assertions. Stored values are pipe-separated strings whose layout the edit test
 * spells out: rounds, the number of intervals, each interval in seconds, then the completion
 * spinner's position.
 */
package com.fenvanix.intervaltimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomFragmentTest {

    /**
     * The same preferences file that the fragment reads and writes, so tests can seed it and check
     * saved values directly.
     */
    private SharedPreferences workouts;
    private ActivityController<? extends Activity> controller;
    private Activity activity;

    @Before
    public void saveWorkouts() {
        workouts = RuntimeEnvironment.getApplication().getSharedPreferences("workouts", 0);
        // Mode 0 is private mode; commit writes synchronously, so the values are in place before
        // any launch.
        workouts.edit().putString("zumba", "1|1|60|0").putString("Abs", "3|2|90|30|1").commit();
    }

    /** Starts the app as the launcher does, from the manifest's MAIN/LAUNCHER entry. */
    @SuppressWarnings("unchecked")
    private void launch() throws Exception {
        // Resolving the launcher intent, rather than naming MainActivity, also checks that the
        // manifest makes it the launcher activity.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.fenvanix.intervaltimer");
        Class<? extends Activity> start = (Class<? extends Activity>) Class.forName(
                intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the fragment's list is already laid out when
        // the test reads it.
        controller = Robolectric.buildActivity(start, intent).setup();
        activity = controller.get();
    }

    private ListView list() {
        // Each lookup goes through the current activity, so the helpers still work after
        // recreate() replaces it.
        return (ListView) activity.findViewById(R.id.list);
    }

    private List<String> shown() {
        List<String> names = new ArrayList<>();
        // Reads the adapter rather than the child views, so it lists every item, including rows
        // not on screen.
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            names.add((String) list().getAdapter().getItem(i));
        }
        return names;
    }

    private TextView row(String name) {
        // Assumes the first visible row is item 0, so that child index equals adapter position;
        // indexOf gives -1 for an unknown name, and getChildAt then returns null.
        return (TextView) list().getChildAt(shown().indexOf(name));
    }

    private void type(Dialog dialog, int field, String text) {
        ((EditText) dialog.findViewById(field)).setText(text);
    }

    private String field(Dialog dialog, int field) {
        return ((TextView) dialog.findViewById(field)).getText().toString();
    }

    private void save(Dialog dialog) {
        // The image button is the dialog's save action.
        dialog.findViewById(R.id.imageButton1).performClick();
        // Idling runs the posted work, so the toast and any list refresh are visible to the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long-presses a row and picks Edit (0) or Delete (1) from the menu. */
    private void longPress(String name, int item) {
        row(name).performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Checks that the long-press menu belongs to the row that was pressed.
        assertEquals(name, shadowOf(menu).getTitle().toString());
        shadowOf(menu).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listShowsSavedWorkoutsSorted() throws Exception {
        // Added before launch so that the list is built with three entries.
        workouts.edit().putString("beta", "1|1|5|0").commit();
        launch();
        assertTrue(activity instanceof MainActivity);
        // Shown in sorted order, not in the order the preferences were written.
        assertEquals(List.of("Abs", "beta", "zumba"), shown());

        controller.recreate();
        activity = controller.get();
        // Exactly one child shows that MainActivity's saved-state check kept the fragment from
        // being added a second time.
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        assertEquals(List.of("Abs", "beta", "zumba"), shown());
    }

    @Test
    public void newWorkoutIsCheckedThenSavedAndListed() throws Exception {
        launch();
        activity.findViewById(R.id.CustomAddNew).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("New Workout", shadowOf(dialog).getTitle().toString());

        // The checks run in a fixed order: name, then rounds, then at least one interval; each
        // save with a gap shows only the first failing message.
        save(dialog);
        assertEquals("Enter timer name.", ShadowToast.getTextOfLatestToast());
        type(dialog, R.id.txtCustomNameValue, "tabata");
        save(dialog);
        assertEquals("Enter number of rounds.", ShadowToast.getTextOfLatestToast());
        type(dialog, R.id.txtCustomRoundsValue, "2");
        // Only a minutes value of zero still leaves the workout with no interval, so it must be
        // refused.
        type(dialog, R.id.txtInt1Mins, "0");
        save(dialog);
        assertEquals("Timer needs at least one interval.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // A refused save leaves the dialog open and writes nothing.
        assertFalse(workouts.contains("tabata"));

        type(dialog, R.id.txtInt1Secs, "20");
        // Interval 2 is left empty, so the stored count is 2 and the seconds are 20 and 90; the
        // trailing 0 is the spinner's default position.
        type(dialog, R.id.txtInt3Secs, "90");
        save(dialog);
        assertEquals("Timer Saved.", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertEquals("2|2|20|90|0", workouts.getString("tabata", null));
        assertEquals(List.of("Abs", "tabata", "zumba"), shown());
    }

    @Test
    public void tapStartsStopWatchWithTheWorkout() throws Exception {
        launch();
        // Position 0 is "Abs", the first name in sorted order.
        list().performItemClick(row("Abs"), 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(StopWatch.class.getName(), started.getComponent().getClassName());
        // The stored string is passed on unchanged as the extra StopWatch reads.
        assertEquals("3|2|90|30|1", started.getStringExtra("timerSettings"));
    }

    @Test
    public void editFillsTheDialogAndOverwrites() throws Exception {
        launch();
        longPress("Abs", 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Abs", field(dialog, R.id.txtCustomNameValue));
        assertEquals("3", field(dialog, R.id.txtCustomRoundsValue));
        // The 90 seconds stored for interval 1 is split into 1 minute and 30 seconds.
        assertEquals("1", field(dialog, R.id.txtInt1Mins));
        assertEquals("30", field(dialog, R.id.txtInt1Secs));
        assertEquals("0", field(dialog, R.id.txtInt2Mins));
        assertEquals("30", field(dialog, R.id.txtInt2Secs));
        // Interval 3 stays empty because the stored count is 2.
        assertEquals("", field(dialog, R.id.txtInt3Secs));
        Spinner end = (Spinner) dialog.findViewById(R.id.spinnerCompletion);
        // The last stored field, 1, selects the completion spinner's position.
        assertEquals(1, end.getSelectedItemPosition());

        type(dialog, R.id.txtCustomRoundsValue, "4");
        end.setSelection(2);
        save(dialog);
        // Saving under an unchanged name overwrites the same key instead of adding a second entry.
        assertEquals("4|2|90|30|2", workouts.getString("Abs", null));
        assertEquals(List.of("Abs", "zumba"), shown());
    }

    @Test
    public void deleteAsksFirstThenRemoves() throws Exception {
        launch();
        longPress("zumba", 1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete zumba?", shadowOf(confirm).getMessage().toString());
        // Cancelling the confirmation leaves both the stored workout and its row in place.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(workouts.contains("zumba"));
        assertEquals(List.of("Abs", "zumba"), shown());

        longPress("zumba", 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(workouts.contains("zumba"));
        assertEquals(List.of("Abs"), shown());
    }
}
