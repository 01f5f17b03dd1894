/*
 * Shows the thirty puzzles of the pack picked on the main screen and opens the one tapped. The
 * pack number is read from default shared preferences, where MainActivity stores it before
 * starting this screen. The screen is a scrollable column: logo, pack header, a scroll hint, then
 * one row per puzzle, with a tick on each row whose solved flag is stored. On a completed tap, a
 * row commits its puzzle path under two preference keys and then starts CrypticCrosswordActivity.
 */
package com.velleren.kwikkrosscrosswords;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class ChoosePuzzleFromPackActivity extends AppCompatActivity {
	/**
	 * Rows are numbered 1 to 30 inclusive, and the number goes straight into each puzzle's file
	 * path.
	 */
	private static final int NUM_PUZZLES_PER_PACK = 30;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScrollView scroll = new ScrollView(this);
		// The ScrollView is what lets the user reach all thirty rows below the header; the hint
		// text under the header points to it.
		scroll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		scroll.addView(buildRootView());
		setContentView(scroll);
	}

	private LinearLayout buildRootView() {
		LinearLayout rootLayout = new LinearLayout(this);
		rootLayout.setBackgroundResource(R.drawable.bg_crossword);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.addView(buildLogo());
		rootLayout.addView(buildPuzzlePackHeader(loadPackNumber()));
		rootLayout.addView(buildScrollDownTextView());
		
		// This reads the same stored value as the header, so the header and the rows name the same
		// pack; it is 1 if MainActivity never stored a choice.
		int packNumber = loadPackNumber();
		for (int i = 1; i <= NUM_PUZZLES_PER_PACK; i++) {
			rootLayout.addView(buildPuzzleOption(packNumber, i));
		}
		
		return rootLayout;
	}

	private int loadPackNumber() {
		return PreferenceManager.getDefaultSharedPreferences(this).getInt(MainActivity.KEY_SELECTED_PUZZLE_PACK_NUMBER, 1);
	}

	private View buildLogo() {
		ImageView iv = new ImageView(this);
		iv.setImageResource(R.drawable.velleren);
		LinearLayout fullWidthLayout = new LinearLayout(this);
		fullWidthLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		fullWidthLayout.addView(iv);
		// setPadding takes raw pixels, so this inset is not scaled by screen density.
		fullWidthLayout.setPadding(10, 10, 0, 0);
		return fullWidthLayout;
	}

	private View buildPuzzlePackHeader(int packNumber) {
		TextView tv = new TextView(this);
		tv.setText("Puzzle Pack " + packNumber);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		return tv;
	}

	private TextView buildScrollDownTextView() {
		TextView tv = new TextView(this);
		tv.setText("Scroll down to see all.");
		return tv;
	}

	private LinearLayout buildPuzzleOption(final int packNumber, final int puzzleNumber) {
		// For pack 3 and puzzle 12 this gives "pack3_puzzle12", and the filename becomes
		// "packs/pack3_puzzle12.txt".
		String puzzleId = "pack" + packNumber + "_puzzle" + puzzleNumber;
		final String folder = "packs/";
		final String filename = folder + puzzleId + ".txt";
		TextView button = new TextView(this) {
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				// Only a completed tap opens the puzzle, so one touch starts one activity
				if (event.getAction() != MotionEvent.ACTION_UP) {
					return true;
				}
				// commit() writes synchronously, so both keys are stored before startActivity runs
				// below.
				SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(ChoosePuzzleFromPackActivity.this).edit();
				prefs.putString("KEY_PUZZLE_FILENAME", filename);
				// Storing the path under the continue key makes MainActivity show a continue entry
				// for this puzzle when it rebuilds its view in onResume.
				prefs.putString(MainActivity.KEY_CONTINUE_LAST_PUZZLE_FILENAME, filename);
				prefs.commit();
				startActivity(new Intent(getBaseContext(), CrypticCrosswordActivity.class));
				return true;
			}
		};
		button.setPadding(10, 5, 10, 5);
		button.setBackgroundColor(MainActivity.PUZZLE_OPTION_BUTTON_COLOR);
		button.setText("Puzzle " + puzzleNumber);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getBaseContext(), CrypticCrosswordActivity.class));
			}
		});
		LinearLayout layoutWithBorder = new LinearLayout(this);
		layoutWithBorder.setPadding(10, 0, 0, 5);
		layoutWithBorder.addView(button);
		// The solved key comes from the exact filename string, so the tick shows only if the
		// puzzle screen stored its flag under the same path.
		if (isPuzzleSolved(filename)) {
			layoutWithBorder.addView(buildTickImage());
		}
		return layoutWithBorder;
	}

	private boolean isPuzzleSolved(String filename) {
		String key = CrypticCrosswordActivity.buildPuzzleSolvedKeyForFilename(filename);
		// The default is false, so a puzzle with no stored flag gets no tick.
		return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(key, false);
	}

	private ImageView buildTickImage() {
		ImageView iv = new ImageView(this);
		iv.setImageResource(R.drawable.tick);
		iv.setPadding(10, 0, 0, 0);
		return iv;
	}
}
