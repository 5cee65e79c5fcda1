package com.fenvanix.intervaltimer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class StopWatch extends Activity {

	private long startTime = 0L;
	private Handler customHandler = new Handler();

	private static SoundPool sp;
	boolean soundSetting;
	private Button pauseButton;
	private Button startButton;
	int mins;
	int secs;
	private TextView timerValue;
	private TextView pTime;
	private TextView roundNum;
	private RelativeLayout prepRel;
	private LinearLayout preplinear;

	boolean hideRounds;
	int roundcount = 1;
	boolean endTimer = false;
	boolean firstLoop = true;
	/**
	 * 0 is set or stopped, 1 running, 2 paused, 3 interval workout finished, 4 stopwatch capped at
	 * 99:59. Only state 1 keeps the tick loop going.
	 */
	int timerState = 0;

	int numRounds;
	int numIntervals;
	int[] Intervals = new int[10];
	int atEnd;
	String[] timerSettings;
	int totalSecs;
	int currentInterval = 0;

	int prepTime;
	int prep;

	int beepId;
	int alarmId;
	int hornId;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Stops queued ticks before the shared SoundPool is released, so no tick plays a sound on
		// it afterwards.
		customHandler.removeCallbacks(updateClockThread);
		sp.release();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_stop_watch);

		pauseButton = (Button) findViewById(R.id.pauseButton);
		startButton = (Button) findViewById(R.id.startButton);
		timerValue = (TextView) findViewById(R.id.timerValue);
		pTime = (TextView) findViewById(R.id.prepTime);
		roundNum = (TextView) findViewById(R.id.txtNumRounds);
		preplinear = (LinearLayout) findViewById(R.id.PrepLinear);
		prepRel = (RelativeLayout) findViewById(R.id.PrepTimer);

		// Get the user's preference for the prep time.
		SharedPreferences mPrefs = getSharedPreferences("prepTime", MODE_PRIVATE);
		prepTime = mPrefs.getInt("prepTime", 10);
		setPrep();

		// Get the user's sound preference settings.
		mPrefs = getSharedPreferences("soundSetting", MODE_PRIVATE);
		soundSetting = mPrefs.getBoolean("soundSetting", true);

		// Start up the soundpool
		sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

		// Preload the sound files
		beepId = sp.load(getBaseContext(), R.raw.chime, 1);
		alarmId = sp.load(getBaseContext(), R.raw.alarm, 1);
		hornId = sp.load(getBaseContext(), R.raw.airhorn, 1);

		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			// Get the timer settings passed in with the intent

			String delims = "[|]";
			String settings = extras.getString("timerSettings");
			if (settings != null) {
				timerSettings = settings.split(delims);

				numRounds = Integer.parseInt(timerSettings[0]);
				numIntervals = Integer.parseInt(timerSettings[1]);

				for (int x = 0; x < numIntervals; x++) {
					Intervals[x] = Integer.parseInt(timerSettings[x + 2]);
				}

				atEnd = Integer.parseInt(timerSettings[numIntervals + 2]);
			}
		}

		// If we are in stopwatch mode, turn round counter off. Also hide it
		// for a single round that does not repeat.

		if (timerSettings == null || numRounds == 1 && atEnd != 1) {
			hideRounds = true;
		}

		reset();

	}

	@Override
	protected void onStart() {
		super.onStart();

		customHandler.removeCallbacks(updateClockThread); // Stop the clock
															// thread if we are
															// coming back from
															// the menu

		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				customHandler.post(updateClockThread); // Run the new linear
														// clock method.
				timerState = 1; // Enter Start Mode.
				setButtons("start");

			}
		});

		pauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				customHandler.removeCallbacks(updateClockThread);

				// A second press while paused, finished or capped resets the timer. In state 0
				// this button is disabled by setButtons("set").
				if (timerState == 2 || timerState == 3 || timerState == 4) {
					timerState = 0;
					reset();

				} else {

					setButtons("pause");
					timerState = 2; // Enter Pause Mode.

				}
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A rotation destroys this screen while a new one takes over the timer: stop its ticks
		// and free its sounds.
		customHandler.removeCallbacks(updateClockThread);
		sp.release();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt(STATE_MINS, mins);
		outState.putInt(STATE_SECS, secs);
		outState.putInt(STATE_PREP, prep);
		outState.putInt(STATE_ROUNDCOUNT, roundcount);
		outState.putInt(STATE_ROUNDNUM, numRounds);
		outState.putInt(STATE_CURINTERVAL, currentInterval);
		outState.putInt(STATE_TIMER, timerState);
		outState.putBoolean(STATE_ENDTIMER, endTimer);
		outState.putBoolean(STATE_FIRSTLOOP, firstLoop);
		outState.putLong(START_TIME, startTime);

	}

	/**
	 * This runs after onStart and before onResume, so startTimer sees the restored state.
	 * Intervals, atEnd, timerSettings and hideRounds are not saved and come from the intent again
	 * in onCreate.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		mins = savedInstanceState.getInt(STATE_MINS, 0);
		secs = savedInstanceState.getInt(STATE_SECS, 0);
		startTime = savedInstanceState.getLong(START_TIME, 0);
		timerState = savedInstanceState.getInt(STATE_TIMER, 0);
		endTimer = savedInstanceState.getBoolean(STATE_ENDTIMER, endTimer);
		firstLoop = savedInstanceState.getBoolean(STATE_FIRSTLOOP, firstLoop);
		prep = savedInstanceState.getInt(STATE_PREP, 0);
		roundcount = savedInstanceState.getInt(STATE_ROUNDCOUNT, roundcount);
		numRounds = savedInstanceState.getInt(STATE_ROUNDNUM, numRounds);
		currentInterval = savedInstanceState.getInt(STATE_CURINTERVAL,
				currentInterval);

		roundNum.setText(this.getString(R.string.round_count, roundcount));

		if (hideRounds)
			roundNum.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onResume() {
		// Clears any tick still queued before startTimer posts a new one, so two loops never run
		// at once.
		super.onResume();
		customHandler.removeCallbacks(updateClockThread); // Kill the thread we
															// left before
		startTimer(); // Reset screen settings.

	}

	public void startTimer() {

		if (timerState == 1) { // If we are in active mode.

			setButtons("start");

			// Set Colors
			if (prep > 2) {
				setColor(5);

			} else if (prep > 0 && prep <= 2) {
				setColor(1);
			} else if (prep == 0) {
				setColor(3);
			}

			// Wait until a full second has passed since the last tick
			while (SystemClock.uptimeMillis() - startTime < 1000) {
				try {
					Thread.sleep(10);
				} catch (Exception ex) {
				}
			}

			customHandler.post(updateClockThread); // Run the new linear clock
													// method.

		} else { // If we are NOT in active mode.

			if (timerState == 2 && prep >= 0) { // Paused during prep
				setColor(prep > 2 ? 5 : 1);
				pTime.setText(this.getString(R.string.prep_time, prepTime - secs));
			} else if (timerSettings == null || endTimer || timerState == 3) { // Stopwatch
																		// or
																		// finished
																		// timer

				if (timerState == 3) { // If we are in finish mode.
					timerValue.setText(getString(R.string.clock_time, 0, 0));
				} else { // If we are not in finish mode.
					timerValue.setText(getResources().getString(
							R.string.clock_time, mins, secs)); // Set the timer
																// text.
				}

			} else { // If we are stopped and using Interval Settings

				// While stopped in interval mode, shows the time left in the current interval
				// rather than the time elapsed.
				int totalSecs = Intervals[currentInterval] - secs;
				timerValue
						.setText(getString(R.string.clock_time, totalSecs / 60,
								totalSecs % 60));

			}

			switch (timerState) {
			case 2:
				setButtons("pause");

				break;
			case 3:
				setColor(6);
				startButton.setEnabled(false);

				break;
			case 4:
				setColor(7);

				break;
			default:
				break;
			}
		}
	}

	public void reset() {

		// Change Button Text
		setButtons("set");

		customHandler.removeCallbacks(updateClockThread);

		// Finish Mode Flags Reset
		firstLoop = true;
		endTimer = false;
		currentInterval = 0;

		// Reset Time
		secs = 0;
		mins = 0;

		setColor(4);

		setPrep();

		if (timerSettings != null) {

			numRounds = Integer.parseInt(timerSettings[0]);

			timerValue.setText(getString(R.string.clock_time,
					Intervals[0] / 60, Intervals[0] % 60));

			if (Integer.parseInt(timerSettings[0]) > 1 || atEnd == 1) {

				roundcount = 1;
				roundNum.setText(this.getString(R.string.round_count,
						roundcount));
				roundNum.setVisibility(View.VISIBLE); // clock() hid it if the last run counted up
			}

		} else
			timerValue.setText(getResources().getString(R.string.clock_time,
					mins, secs));

	}

	public void newRound() {

		setColor(2);

		// Reads the configured round count from the settings, because numRounds has been
		// decremented by now.
		if (Integer.parseInt(timerSettings[0]) > 1 || atEnd == 1) {
			roundNum.setText(this.getString(R.string.round_count, roundcount));
		}

		secs = 0;

		timerValue.setText(getString(R.string.clock_time,
				Intervals[currentInterval] / 60, Intervals[currentInterval]
						% 60));

	}

	/**
	 * prep counts the countdown ticks still to come in the last three seconds of prep time, so it
	 * is capped at 3. 0 means the next tick shows GO, and -1 means prep is over or disabled. With
	 * prepTime 10, prep stays 3 until cTime reaches 3, then falls 3, 2, 1, 0 over the beeps.
	 */
	public void setPrep() {
		switch (prepTime) { // Changes # of prep beeps based on prep
							// time preference.
		case 0:
			// A prep time of 0 skips both prep and the GO screen.
			prep = -1;
			break;
		case 1:
			prep = 1;
			break;
		case 2:
			prep = 2;
			break;
		default:
			prep = 3;
			break;
		}
	}

	public void prepExit() {
		// Prep exit processes. Return to working time.
		setColor(3);
		if (soundSetting)
			sp.play(alarmId, 1, 1, 0, 3, 2);

		secs = 0;
		prep = -1;
	}

	public void prepTimer() {

		int cTime = prepTime - secs;
		pTime.setText(this.getString(R.string.prep_time, cTime));

		// Set prep color, sound on last 3 ticks of preptimer
		if (cTime <= 3) {
			if (soundSetting)
				sp.play(beepId, 1, 1, 0, 0, 1.25f);

			if (cTime >= 1) {
				setColor(1);
			}

			prep--;
		}

	}

	public void clock() {

		roundNum.setVisibility(View.INVISIBLE);

		// secs rises to 60 before rolling over, so only 0 to 59 are ever shown.
		if (secs == 60) { // roll seconds over into minutes
			mins++;
			secs = 0;
			// 99:59 is the display limit. Setting state 4 makes run() stop posting ticks.
			if (mins == 100) {
				mins--;
				secs = 59;

				setColor(7);
				timerState = 4;
				if (soundSetting)
					sp.play(hornId, 1, 1, 0, 0, 1);
				return;
			}
		}

		timerValue.setText(getResources().getString(R.string.clock_time, mins,
				secs));
	}

	public void timer() {
		totalSecs = Intervals[currentInterval] - secs;

		int tMins = totalSecs / 60;
		int tSecs = totalSecs % 60;
		timerValue.setText(getResources().getString(R.string.clock_time, tMins,
				tSecs));

		// Alerts and the switch to the next interval only fire once under a minute remains.
		if (tMins == 0) {

			if (tSecs <= 3 && tSecs > 0) { // Beep and count down on the
											// last three seconds.
				if (soundSetting) {
					sp.play(beepId, 1, 1, 0, 0, 1.25f);
				}
				countdown(tSecs);

			} else if (tSecs == 0) {

				if (currentInterval < numIntervals - 1) // If the next interval
														// is still in the same
														// round
				{
					currentInterval++;

				} else // if the next interval happens to be in the next
						// round
				{
					numRounds--;
					roundcount++;
					currentInterval = 0;
				}

				// numRounds counts the rounds left and is decremented as each round ends. atEnd 1
				// reloads it and loops forever, atEnd 2 switches to counting up, and any other
				// value ends the workout.
				if (numRounds == 0) { // if there is no next interval
										// to go to
					if (atEnd == 1) { // if we need to continue the
										// workout

						if (soundSetting)
							sp.play(alarmId, 1, 1, 0, 3, 2);

						numRounds = Integer.parseInt(timerSettings[0]);
						// newRound sets secs back to 0 and shows the full length. On the next tick
						// secs becomes 1, so a 30-second interval spans 30 ticks from one 0:00 to
						// the next.
						newRound();

					} else if (atEnd == 2) {

						if (soundSetting)
							sp.play(alarmId, 1, 1, 0, 3, 2);

						// stay on the clock and stop tracking the round

						secs = 0;
						mins = 0;
						endTimer = true; // Switch over to counting up as a
											// stopwatch.
						setColor(2);

					} else { // the workout is complete

						if (soundSetting)
							sp.play(hornId, 1, 1, 0, 0, 1);
						setColor(6);

						timerState = 3; // Enter Finish Mode
						// Takes back the increment made when the last round ended, so the shown
						// count is the rounds completed.
						roundcount--; // Roundcount just makes sure we
										// show the right number of
										// rounds completed.

						this.getWindow().clearFlags(
								WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
				} else {

					if (soundSetting)
						sp.play(alarmId, 1, 1, 0, 3, 2);

					// If we are not on the last round
					newRound();

				}

			}

		}

	}

	public void countdown(int secs) {

		pTime.setText(this.getString(R.string.prep_time, secs));

		setColor(1);

	}

	/**
	 * 1 red countdown, 2 green new round, 3 GO, 4 normal clock, 5 prep background, 6 workout
	 * finished, 7 stopwatch cap reached.
	 */
	public void setColor(int state) {

		switch (state) {

		case 1:
			pTime.setTextColor(Color.BLACK);
			pTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 235);
			pTime.setVisibility(View.VISIBLE);

			prepRel.setBackgroundColor(Color.RED);
			preplinear.setVisibility(View.INVISIBLE);


			break;

		case 2:
			prepRel.setBackgroundColor(Color.GREEN);
			preplinear.setBackgroundColor(Color.GREEN);

			timerValue.setTextColor(Color.BLACK);
			roundNum.setTextColor(Color.BLACK);

			break;

		case 3:
			pTime.setVisibility(View.VISIBLE);
			pTime.setTextColor(Color.BLACK);
			pTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 170);
			pTime.setText(R.string.strGo);

			prepRel.setBackgroundColor(Color.GREEN);
			preplinear.setVisibility(View.INVISIBLE);

			break;

		case 4:
			pTime.setVisibility(View.INVISIBLE);

			preplinear.setBackgroundResource(R.drawable.background);
			preplinear.setVisibility(View.VISIBLE);

			timerValue.setTextColor(Color.WHITE);
			roundNum.setTextColor(Color.WHITE);

			break;

		case 5:
			prepRel.setBackgroundResource(R.drawable.background);
			preplinear.setVisibility(View.INVISIBLE);

			pTime.setTextColor(Color.WHITE);
			pTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 235);
			pTime.setVisibility(View.VISIBLE);

			break;

		case 6:
			timerValue.setTextColor(Color.BLUE);

			pauseButton.setText(R.string.strReset);
			pauseButton.setEnabled(true);

			break;

		case 7:
			this.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			roundNum.setVisibility(View.INVISIBLE);

			pauseButton.setText(R.string.strReset);
			pauseButton.setEnabled(true);

			startButton.setEnabled(false);

			timerValue.setTextColor(Color.RED);

			break;
		}
	}

	public void setButtons(String state) {

		switch (state) {

		case "set":

			pauseButton.setEnabled(false);
			pauseButton.setText(R.string.strPause);
			startButton.setEnabled(true);

			break;

		case "start":

			startButton.setEnabled(false);
			this.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			pauseButton.setText(R.string.strPause);
			pauseButton.setEnabled(true);

			break;

		case "pause":

			startButton.setEnabled(true);
			this.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			pauseButton.setText(R.string.strReset);
			pauseButton.setEnabled(true);

			break;
		}

	}

	private static final String START_TIME = "START_TIME";
	private static final String STATE_MINS = "MINUTES";
	private static final String STATE_SECS = "SECONDS";
	private static final String STATE_PREP = "PREP";
	private static final String STATE_ROUNDCOUNT = "ROUNDCOUNT";
	private static final String STATE_ROUNDNUM = "ROUNDNUM";
	private static final String STATE_CURINTERVAL = "CURINTERVAL";
	private static final String STATE_TIMER = "STATE_TIMER";
	private static final String STATE_ENDTIMER = "STATE_ENDTIMER";
	private static final String STATE_FIRSTLOOP = "FIRSTLOOP";

	private Runnable updateClockThread = new Runnable() {

		@Override
		public void run() {

			// The first tick after reset shows the starting value without counting. After a pause,
			// firstLoop is already false, so pressing start counts a second at once.
			if (firstLoop == false)
				secs++;

			firstLoop = false; // We are done with the first loop
			if (prep >= 3) {
				setColor(5);
				prepTimer();
			} else if (prep > 0) {
				prepTimer();
			} else if (prep == 0) {
				prepExit();
			} else {
				setColor(4);

				if (timerSettings == null || endTimer) {
					clock();
				} else {
					timer();
				}

			}

			// Pause, finish and the 99:59 cap all end the loop here, because only state 1 posts
			// the next tick.
			if (timerState == 1) {
				startTime = SystemClock.uptimeMillis();
				customHandler.postDelayed(this, 1000);
			}

		}

	};

}
