/*
 * Starts the app by putting a CustomFragment into the activity's root content view, and only on
 * first creation, so that a recreated activity never stacks a second copy.
 */
package com.fenvanix.intervaltimer;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/** The app's start: shows the list of saved workouts. */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new CustomFragment()).commit();
        }
    }
}
