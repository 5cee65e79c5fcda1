/*
 * Lists saved custom interval timers, lets the user create, edit or delete them through dialogs,
 * and starts StopWatch with a chosen timer's settings. Each timer is one entry in the "workouts"
 * preferences file. The entry's key is the timer name and its value is a pipe-separated string:
 * rounds, number of intervals, each interval in seconds, then an end code. onCreateView loads the
 * keys into a sorted list behind a ListView. A tap sends the stored string to StopWatch, a long
 * tap opens editCustom, and the add button opens setNewCustom. Create and edit both build the same
 * dialog layout and then call saveCustom, which attaches the save handler that builds, stores and
 * lists the string.
 */
package com.fenvanix.intervaltimer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Keeps the preferences file and the adapter's backing list in step: a successful save or a
 * confirmed delete writes the file, changes tags where needed, and notifies the adapter so the
 * ListView redraws.
 */
public class CustomFragment extends Fragment {

    /**
     * Name of the private preferences file; every key in it is a timer name and every value that
     * timer's encoded settings string.
     */
    private static final String WORKOUTS = "workouts";
    /**
     * Timer names shown in the list, kept in case-insensitive order; the adapter wraps this same
     * list object, so changes made here appear once notifyDataSetChanged is called.
     */
    private ArrayList<String> tags;
    private ArrayAdapter<String> adapter;
    ListView workoutList;
    ImageButton AddNew;
    /**
     * Opened in onCreateView; saveCustom, editCustom and deleteWorkout all read or write through
     * it, so they depend on the view having been created first.
     */
    private SharedPreferences savedWorkouts;
    /**
     * Scratch buffer for the string saveCustom builds; each save click resets it to empty so a
     * rejected attempt leaves nothing behind for the next one.
     */
    private String timerSettings = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_custom, container, false);
        savedWorkouts = getActivity().getSharedPreferences(WORKOUTS,
                Activity.MODE_PRIVATE);
        // getAll returns every stored key, so each saved timer becomes one row; an empty or new
        // file gives an empty list.
        tags = new ArrayList<String>(savedWorkouts.getAll().keySet());
        Collections.sort(tags, String.CASE_INSENSITIVE_ORDER); //set not in alphabetical order, force it!
        // The adapter holds tags directly, which is why later code mutates tags and then calls
        // notifyDataSetChanged instead of building a new adapter.
        adapter = new ArrayAdapter<String>(getActivity(), R.layout.list_item, tags);
        workoutList = (ListView) rootView.findViewById(R.id.list);
        workoutList.setAdapter(adapter);

        workoutList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The row's text is the timer name, which doubles as its preferences key.
                String tag = ((TextView) view).getText().toString();
                // A missing key falls back to an empty string, and that value is passed on to
                // StopWatch unchanged.
                String timerSettings = savedWorkouts.getString(tag, "");
                Intent intent = new Intent(getActivity(), StopWatch.class);
                // StopWatch receives the raw encoded string, for example "3|2|90|45|1", under the
                // extra "timerSettings".
                intent.putExtra("timerSettings", timerSettings);
                startActivity(intent);
            }
        });

        workoutList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
                // Returning true consumes the long press, so the ordinary item click listener is
                // not also fired.
                editCustom(view);
                return true;
            }
        });


        AddNew = (ImageButton) rootView.findViewById(R.id.CustomAddNew);
        AddNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens an empty dialog for a new timer.
                setNewCustom();
            }
        });

        return rootView;
    }


    /**
     * Wires the save button of a dialog built from dialogcustom. The ten minute/second field
     * pairs, the name, rounds and end spinner are looked up once here, and the click handler reads
     * their current values each time it runs. Every failed check only shows a toast and leaves the
     * dialog open; only a successful save dismisses it.
     */
    public void saveCustom(final Dialog save) {
        final EditText Int1Mins = (EditText) save
                .findViewById(R.id.txtInt1Mins);
        final EditText Int1Secs = (EditText) save
                .findViewById(R.id.txtInt1Secs);
        final EditText Int2Mins = (EditText) save
                .findViewById(R.id.txtInt2Mins);
        final EditText Int2Secs = (EditText) save
                .findViewById(R.id.txtInt2Secs);
        final EditText Int3Mins = (EditText) save
                .findViewById(R.id.txtInt3Mins);
        final EditText Int3Secs = (EditText) save
                .findViewById(R.id.txtInt3Secs);
        final EditText Int4Mins = (EditText) save
                .findViewById(R.id.txtInt4Mins);
        final EditText Int4Secs = (EditText) save
                .findViewById(R.id.txtInt4Secs);
        final EditText Int5Mins = (EditText) save
                .findViewById(R.id.txtInt5Mins);
        final EditText Int5Secs = (EditText) save
                .findViewById(R.id.txtInt5Secs);
        final EditText Int6Mins = (EditText) save
                .findViewById(R.id.txtInt6Mins);
        final EditText Int6Secs = (EditText) save
                .findViewById(R.id.txtInt6Secs);
        final EditText Int7Mins = (EditText) save
                .findViewById(R.id.txtInt7Mins);
        final EditText Int7Secs = (EditText) save
                .findViewById(R.id.txtInt7Secs);
        final EditText Int8Mins = (EditText) save
                .findViewById(R.id.txtInt8Mins);
        final EditText Int8Secs = (EditText) save
                .findViewById(R.id.txtInt8Secs);
        final EditText Int9Mins = (EditText) save
                .findViewById(R.id.txtInt9Mins);
        final EditText Int9Secs = (EditText) save
                .findViewById(R.id.txtInt9Secs);
        final EditText Int10Mins = (EditText) save
                .findViewById(R.id.txtInt10Mins);
        final EditText Int10Secs = (EditText) save
                .findViewById(R.id.txtInt10Secs);

        final EditText workoutName = (EditText) save
                .findViewById(R.id.txtCustomNameValue);
        final EditText workoutRounds = (EditText) save
                .findViewById(R.id.txtCustomRoundsValue);
        final Spinner workoutOnEnd = (Spinner) save
                .findViewById(R.id.spinnerCompletion);
        final ImageButton btnSave = (ImageButton) save
                .findViewById(R.id.imageButton1);


        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // flagValidWorkout turns true when at least one interval is positive, and
                // intervalCount records how many intervals were appended.
                boolean flagValidWorkout = false;
                int stopValue = 0;
                int intervalCount = 0;
                timerSettings = "";
                // A blank or all-space name blocks the save with a toast.
                if (workoutName.getText().toString().trim().length() == 0) {
                    Toast.makeText(getActivity(), "Enter timer name.",
                            Toast.LENGTH_SHORT).show();
                }
                else {
                    // The name is stored untrimmed, so leading or trailing spaces become part of
                    // the preferences key and the list row.
                    final String name = workoutName.getText().toString();
                    if (workoutRounds.getText().toString().trim().length() == 0) {
                        Toast.makeText(getActivity(), "Enter number of rounds.",
                                Toast.LENGTH_SHORT).show();
                    }

                    else {
                        // Integer.parseInt throws NumberFormatException for text that is not a
                        // plain integer.
                        final int rounds = Integer.parseInt(workoutRounds.getText().toString());

                        // Maps the spinner label to the end code stored as the last token: Stop
                        // gives 0, Repeat 1, Clock 2; a label matching none of them keeps the
                        // default 0.
                        if (workoutOnEnd.getSelectedItem().toString().equals(getString(R.string.strStop))){
                            stopValue = 0;
                        }
                        else if (workoutOnEnd.getSelectedItem().toString().equals(getString(R.string.strRepeat))){
                            stopValue = 1;
                        }
                        else if (workoutOnEnd.getSelectedItem().toString().equals(getString(R.string.strClock))){
                            stopValue = 2;
                        }

                        // Each interval becomes total seconds from its minute and second fields,
                        // so 1 and 30 give 90, and blank and 45 give 45.
                        final int interval1 = parse(Int1Mins.getText().toString(), Int1Secs.getText().toString());
                        final int interval2 = parse(Int2Mins.getText().toString(), Int2Secs.getText().toString());
                        final int interval3 = parse(Int3Mins.getText().toString(), Int3Secs.getText().toString());
                        final int interval4 = parse(Int4Mins.getText().toString(), Int4Secs.getText().toString());
                        final int interval5 = parse(Int5Mins.getText().toString(), Int5Secs.getText().toString());
                        final int interval6 = parse(Int6Mins.getText().toString(), Int6Secs.getText().toString());
                        final int interval7 = parse(Int7Mins.getText().toString(), Int7Secs.getText().toString());
                        final int interval8 = parse(Int8Mins.getText().toString(), Int8Secs.getText().toString());
                        final int interval9 = parse(Int9Mins.getText().toString(), Int9Secs.getText().toString());
                        final int interval10 = parse(Int10Mins.getText().toString(), Int10Secs.getText().toString());

                        // Only positive intervals are appended, in field order, so blank or zero
                        // rows are skipped and the ones after them close the gap. With rows 90, 0
                        // and 45 the body becomes "|90|45" and intervalCount becomes 2.
                        if (interval1 > 0) {
                            flagValidWorkout = true;
                            timerSettings = timerSettings + "|" + interval1;
                            intervalCount++;
                        }

                        if (interval2 > 0) {
                            flagValidWorkout = true;
                            timerSettings = timerSettings + "|" + interval2;
                            intervalCount++;
                        }

                        if (interval3 > 0) {
                            flagValidWorkout = true;
                            timerSettings = timerSettings + "|" + interval3;
                            intervalCount++;
                        }
                        if (interval4 > 0) {
                            flagValidWorkout = true;
                            timerSettings = timerSettings + "|" + interval4;
                            intervalCount++;
                        }
                        if (interval5 > 0) {
                            flagValidWorkout = true;
                            timerSettings = timerSettings + "|" + interval5;
                            intervalCount++;
                        }
                        if (interval6 > 0) {
                            flagValidWorkout = true;
                            timerSettings = timerSettings + "|" + interval6;
                            intervalCount++;
                        }
                        if (interval7 > 0) {
                            flagValidWorkout = true;
                            timerSettings = timerSettings + "|" + interval7;
                            intervalCount++;
                        }
                        if (interval8 > 0) {
                            flagValidWorkout = true;
                            timerSettings = timerSettings + "|" + interval8;
                            intervalCount++;
                        }
                        if (interval9 > 0) {
                            flagValidWorkout = true;
                            timerSettings = timerSettings + "|" + interval9;
                            intervalCount++;
                        }
                        if (interval10 > 0) {
                            flagValidWorkout = true;
                            timerSettings = timerSettings + "|" + interval10;
                            intervalCount++;
                        }

                        // With no positive interval nothing is written, and the user gets a toast
                        // instead.
                        if (flagValidWorkout) {

                            // Prepends rounds and count and appends the end code. For 3 rounds,
                            // body "|90|45" and Repeat the result is "3|2|90|45|1", the layout
                            // editCustom splits back apart.
                            timerSettings = rounds + "|" + intervalCount + timerSettings + "|" + stopValue;
                            // After the final putString and apply the key holds the new string,
                            // whether or not it existed before, so saving under an existing name
                            // overwrites that timer.
                            SharedPreferences.Editor preferencesEditor = savedWorkouts.edit();
                            preferencesEditor.putString(name, timerSettings); //add new timer to list of workouts
                            preferencesEditor.remove(name);
                            preferencesEditor.apply();
                            preferencesEditor.putString(name, timerSettings); //add new timer to list of workouts
                            preferencesEditor.apply();

                            // A new name is inserted and the list re-sorted; an existing name
                            // already has its row, so only the stored value changes.
                            if (!tags.contains(name)) {
                                tags.add(name);
                                Collections.sort(tags, String.CASE_INSENSITIVE_ORDER);
                                adapter.notifyDataSetChanged();
                            }
                            Toast.makeText(getActivity(), "Timer Saved.",
                                    Toast.LENGTH_SHORT).show();
                            // The dialog closes only here, after the write and the list update.
                            save.dismiss();

                        } else {
                            Toast.makeText(getActivity(), "Timer needs at least one interval.",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            }
        });

    }

    public void setNewCustom() {
        // The content view must be set before saveCustom calls findViewById on this dialog, or its
        // lookups would find no fields.
        final Dialog CustomDialog = new Dialog(getActivity(), android.R.style.Theme_Holo_Dialog_NoActionBar_MinWidth);
        CustomDialog.setContentView(R.layout.dialogcustom);
        CustomDialog.setTitle(getString(R.string.CustomTitle));
        CustomDialog.show();
        // The dialog is already visible, so saveCustom only attaches the save handler to it.
        saveCustom(CustomDialog);

    }

    /**
     * Turns minute and second text into total seconds, so "2" and "15" give 135. Null or empty
     * minutes count as 0, so "" and "40" give 40. Text that is not an integer makes
     * Integer.parseInt throw.
     */
    public int parse(String Mins, String Secs) {
        int timeMins;
        if (Mins != null && !Mins.isEmpty()) {
            timeMins = Integer.parseInt(Mins) * 60;
        } else {
            timeMins = 0;
        }

        int timeSecs;
        if (Secs != null && !Secs.isEmpty()) {
            // Seconds are added whole, so 90 seconds give 1:30. An empty or null field counts as 0.
            timeSecs = Integer.parseInt(Secs);
        } else {
            timeSecs = 0;
        }

        return timeMins + timeSecs;
    }

    /**
     * Handles a long press on a row. It offers edit and delete for the timer named by the row
     * text, plus a cancel button. Edit refills the shared dialog layout from the stored string.
     * Delete asks for confirmation first.
     */
    public void editCustom(final View view) {
        final String tag = ((TextView) view).getText().toString();
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),android.R.style.Theme_Holo_Dialog_NoActionBar_MinWidth));
        builder.setTitle(getString(R.string.EditDeleteTitle, tag));
        builder.setItems(R.array.dialog_items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                // Item 0 is edit. saveCustom later writes under whatever is in the name field, so
                // changing the name stores a new entry and leaves the old one in place.
                if (item == 0) {
                    final Dialog editDialog = new Dialog(getActivity(), android.R.style.Theme_Holo_Dialog_NoActionBar_MinWidth);
                    editDialog.setContentView(R.layout.dialogcustom);
                    final EditText Int1Mins = (EditText) editDialog
                            .findViewById(R.id.txtInt1Mins);
                    final EditText Int1Secs = (EditText) editDialog
                            .findViewById(R.id.txtInt1Secs);
                    final EditText Int2Mins = (EditText) editDialog
                            .findViewById(R.id.txtInt2Mins);
                    final EditText Int2Secs = (EditText) editDialog
                            .findViewById(R.id.txtInt2Secs);
                    final EditText Int3Mins = (EditText) editDialog
                            .findViewById(R.id.txtInt3Mins);
                    final EditText Int3Secs = (EditText) editDialog
                            .findViewById(R.id.txtInt3Secs);
                    final EditText Int4Mins = (EditText) editDialog
                            .findViewById(R.id.txtInt4Mins);
                    final EditText Int4Secs = (EditText) editDialog
                            .findViewById(R.id.txtInt4Secs);
                    final EditText Int5Mins = (EditText) editDialog
                            .findViewById(R.id.txtInt5Mins);
                    final EditText Int5Secs = (EditText) editDialog
                            .findViewById(R.id.txtInt5Secs);
                    final EditText Int6Mins = (EditText) editDialog
                            .findViewById(R.id.txtInt6Mins);
                    final EditText Int6Secs = (EditText) editDialog
                            .findViewById(R.id.txtInt6Secs);
                    final EditText Int7Mins = (EditText) editDialog
                            .findViewById(R.id.txtInt7Mins);
                    final EditText Int7Secs = (EditText) editDialog
                            .findViewById(R.id.txtInt7Secs);
                    final EditText Int8Mins = (EditText) editDialog
                            .findViewById(R.id.txtInt8Mins);
                    final EditText Int8Secs = (EditText) editDialog
                            .findViewById(R.id.txtInt8Secs);
                    final EditText Int9Mins = (EditText) editDialog
                            .findViewById(R.id.txtInt9Mins);
                    final EditText Int9Secs = (EditText) editDialog
                            .findViewById(R.id.txtInt9Secs);
                    final EditText Int10Mins = (EditText) editDialog
                            .findViewById(R.id.txtInt10Mins);
                    final EditText Int10Secs = (EditText) editDialog
                            .findViewById(R.id.txtInt10Secs);

                    final EditText workoutName = (EditText) editDialog
                            .findViewById(R.id.txtCustomNameValue);
                    final EditText workoutRounds = (EditText) editDialog
                            .findViewById(R.id.txtCustomRoundsValue);
                    final Spinner workoutOnEnd = (Spinner) editDialog
                            .findViewById(R.id.spinnerCompletion);
                    // The dialog is shown before its fields are filled, and its content view was
                    // set above so the lookups find the fields.
                    editDialog.show();
                    workoutName.setText(tag);
                    // A missing key gives "", which splits into a single empty token: rounds shows
                    // blank, no rows fill, and no spinner position matches.
                    String timerSettings = savedWorkouts.getString(tag, "");
                    // The regex [|] matches a literal pipe; split turns "3|2|90|45|1" into five
                    // tokens.
                    String delims = "[|]";
                    String[] tokens = timerSettings.split(delims);

                    // Token 0 is rounds. Token 1, the interval count, is not read, because the
                    // number of tokens alone decides how many rows are filled.
                    workoutRounds.setText(tokens[0]);

                    // The end code is the last token, so the intervals lie from index 2 up to, but
                    // not including, stopIndex.
                    int stopIndex = tokens.length - 1;
                    int tokenIndex = 2;

                    // fill the interval fields until the stored intervals run out
                    fillIntervals:
                    {
                        // Each step fills the next row while tokenIndex is below stopIndex and
                        // otherwise breaks out of the labeled block. For "3|2|90|45|1" stopIndex
                        // is 4, so rows 1 and 2 get 90 and 45, and the third check fails at 4.
                        if (tokenIndex < stopIndex) {
                            // Stored seconds are split back into minutes and remainder, so 90
                            // shows as 1 and 30, each formatted through the timeNum string.
                            Int1Mins.setText(getString(R.string.timeNum, Integer.parseInt(tokens[tokenIndex]) / 60));
                            Int1Secs.setText(getString(R.string.timeNum, Integer.parseInt(tokens[tokenIndex]) % 60));
                            tokenIndex++;
                        }

                        else{
                            break fillIntervals;
                        }

                        if (tokenIndex < stopIndex) {
                            // This tests the end-code token, not the interval at tokenIndex; an
                            // empty end token stops filling before this row.
                            if (tokens[stopIndex] == null || tokens[stopIndex].isEmpty()) {
                                break fillIntervals;
                            } else {
                                Int2Mins.setText(getString(R.string.timeNum, Integer.parseInt(tokens[tokenIndex]) / 60));
                                Int2Secs.setText(getString(R.string.timeNum, Integer.parseInt(tokens[tokenIndex]) % 60));
                                tokenIndex++;
                            }
                        } else {
                            break fillIntervals;
                        }

                        if (tokenIndex < stopIndex) {
                            if (tokens[stopIndex] == null || tokens[stopIndex].isEmpty()) {
                                break fillIntervals;
                            } else {
                                Int3Mins.setText(getString(R.string.timeNum, Integer.parseInt(tokens[tokenIndex]) / 60));
                                Int3Secs.setText(getString(R.string.timeNum, Integer.parseInt(tokens[tokenIndex]) % 60));
                                tokenIndex++;
                            }
                        } else {
                            break fillIntervals;
                        }

                        if (tokenIndex < stopIndex) {
                            if (tokens[stopIndex] == null || tokens[stopIndex].isEmpty()) {
                                break fillIntervals;
                            } else {
                                Int4Mins.setText(getString(R.string.timeNum, Integer.parseInt(tokens[tokenIndex]) / 60));
                                Int4Secs.setText(getString(R.string.timeNum, Integer.parseInt(tokens[tokenIndex]) % 60));
                                tokenIndex++;
                            }
                        } else {
                            break fillIntervals;
                        }

                        if (tokenIndex < stopIndex) {
                            if (tokens[stopIndex] == null || tokens[stopIndex].isEmpty()) {
                                break fillIntervals;
                            } else {
                                Int5Mins.setText(getString(R.string.timeNum, Integer.parseInt(tokens[tokenIndex]) / 60));
                                Int5Secs.setText(getString(R.string.timeNum, Integer.parseInt(tokens[tokenIndex]) % 60));
                                tokenIndex++;
                            }
                        } else {
                            break fillIntervals;
                        }

                        if (tokenIndex < stopIndex) {
                            if (tokens[stopIndex] == null || tokens[stopIndex].isEmpty()) {
                                break fillIntervals;
                            } else {
                                Int6Mins.setText(getString(R.string.timeNum, Integer.parseInt(tokens[tokenIndex]) / 60));
                                Int6Secs.setText(getString(R.string.timeNum, Integer.parseInt(tokens[tokenIndex]) % 60));
                                tokenIndex++;
                            }
                        } else {
                            break fillIntervals;
                        }

                        if (tokenIndex < stopIndex) {
                            if (tokens[stopIndex] == null || tokens[stopIndex].isEmpty()) {
                                break fillIntervals;
                            } else {
                                Int7Mins.setText(getString(R.string.timeNum, Integer.parseInt(tokens[tokenIndex]) / 60));
                                Int7Secs.setText(getString(R.string.timeNum, Integer.parseInt(tokens[tokenIndex]) % 60));
                                tokenIndex++;
                            }
                        } else {
                            break fillIntervals;
                        }

                        if (tokenIndex < stopIndex) {
                            if (tokens[stopIndex] == null || tokens[stopIndex].isEmpty()) {
                                break fillIntervals;
                            } else {
                                Int8Mins.setText(getString(R.string.timeNum, Integer.parseInt(tokens[tokenIndex]) / 60));
                                Int8Secs.setText(getString(R.string.timeNum, Integer.parseInt(tokens[tokenIndex]) % 60));
                                tokenIndex++;
                            }
                        } else {
                            break fillIntervals;
                        }


                        if (tokenIndex < stopIndex) {
                            if (tokens[stopIndex] == null || tokens[stopIndex].isEmpty()) {
                                break fillIntervals;
                            } else {
                                Int9Mins.setText(getString(R.string.timeNum, Integer.parseInt(tokens[tokenIndex]) / 60));
                                Int9Secs.setText(getString(R.string.timeNum, Integer.parseInt(tokens[tokenIndex]) % 60));
                                tokenIndex++;
                            }
                        } else {
                            break fillIntervals;
                        }

                        if (tokenIndex < stopIndex) {
                            if (tokens[stopIndex] == null || tokens[stopIndex].isEmpty()) {
                                break fillIntervals;
                            } else {
                                // The tenth row is the last one, so tokenIndex is not advanced
                                // after it.
                                Int10Mins.setText(getString(R.string.timeNum, Integer.parseInt(tokens[tokenIndex]) / 60));
                                Int10Secs.setText(getString(R.string.timeNum, Integer.parseInt(tokens[tokenIndex]) % 60));
                            }
                        } else {
                            break fillIntervals;
                        }
                    }


                    // Selects the spinner position that matches the stored end code 0, 1 or 2; any
                    // other last token leaves the spinner on its default.
                    if (tokens[stopIndex].equals("0")) {
                        workoutOnEnd.setSelection(0);
                    } else if (tokens[stopIndex].equals("1")) {
                        workoutOnEnd.setSelection(1);
                    } else if (tokens[stopIndex].equals("2")) {
                        workoutOnEnd.setSelection(2);
                    }


                    // Attaches the save handler, so the edited values are validated and written
                    // exactly as for a new timer.
                    saveCustom(editDialog);

                }

                // Item 1 is delete, which asks for confirmation before anything changes.
                if (item == 1) {
                    deleteWorkout(tag);

                }
            }
        });

        // Cancel only closes the chooser; nothing is read or written.
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        builder.create().show();

    }

    /**
     * Shows a confirmation dialog for the named timer; only the positive button changes anything.
     */
    private void deleteWorkout(final String tag) {
        AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Dialog));
        confirmBuilder.setMessage(getString(R.string.confirmMessage, tag));

        confirmBuilder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        confirmBuilder.setPositiveButton(getString(R.string.delete),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Removes the name from both the list and the preferences file so the row
                        // and its stored entry go together; the adapter refresh then drops the row
                        // from the ListView.
                        tags.remove(tag);
                        SharedPreferences.Editor preferencesEditor = savedWorkouts.edit();
                        preferencesEditor.remove(tag);
                        preferencesEditor.apply();
                        adapter.notifyDataSetChanged();

                    }
                });
        confirmBuilder.create().show();


    }

}
