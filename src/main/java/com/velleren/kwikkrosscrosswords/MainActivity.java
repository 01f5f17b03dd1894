/*
 * Builds the home screen as a scrollable list: daily puzzles for today and the six days before, an
 * optional entry to continue the last pack puzzle, and links to twelve puzzle packs. Screens pass
 * data to each other through default shared preferences. A pack link stores its pack number for
 * ChoosePuzzleFromPackActivity, and loadPuzzle stores a filename under KEY_PUZZLE_FILENAME before
 * starting CrypticCrosswordActivity. The best-times button first checks a stored solved flag. It
 * then downloads scoreboard text in an AsyncTask and passes it to ScoreBoardActivity as an extra,
 * or shows an alert when nothing came back.
 */
package com.velleren.kwikkrosscrosswords;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.Scanner;

public class MainActivity extends AppCompatActivity {
	/**
	 * ChoosePuzzleFromPackActivity reads this key, falling back to 1 when it is absent.
	 */
	public static final String KEY_SELECTED_PUZZLE_PACK_NUMBER = "KEY_SELECTED_PUZZLE_PACK_NUMBER";
	/**
	 * Only ChoosePuzzleFromPackActivity writes this key; daily puzzles opened through loadPuzzle
	 * leave it unchanged.
	 */
	public static final String KEY_CONTINUE_LAST_PUZZLE_FILENAME = "KEY_CONTINUE_LAST_PUZZLE_FILENAME";
	/**
	 * The pack screen uses this same grey, so option buttons look alike on both screens.
	 */
	public static final int PUZZLE_OPTION_BUTTON_COLOR = Color.rgb(226, 226, 226);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No layout is set here; onResume sets it.
		super.onCreate(savedInstanceState);
	}

	// Built on each resume, so the continue entry shows the last pack puzzle
	@Override
	protected void onResume() {
		super.onResume();
		setContentView(buildRootView());
	}

	private View buildRootView() {
		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setBackgroundResource(R.drawable.bg_crossword);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.addView(buildLogo());
		mainLayout.addView(buildDailyPuzzlesCaption());

		// i = 0 is today and i = 6 is six days ago, so the seven rows run newest first.
		for (int i = 0; i < 7; i++) {
			mainLayout.addView(buildDailyPuzzleLayout(subtractDaysFromToday(i)));
		}

		if (showContinueLastPuzzleOption()) {
			mainLayout.addView(buildContinueLastPuzzleLayout());
		}

		mainLayout.addView(buildPuzzlePacksCaption());

		// The upper bound is exclusive, so packs 1 to 12 are listed.
		for (int i = 1; i < 13; i++) {
			mainLayout.addView(buildPuzzlePackLinkLayout(i));
		}

		mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		ScrollView scroll = new ScrollView(this);
		scroll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		scroll.addView(mainLayout);
		return scroll;
	}

	private LinearLayout buildPuzzlePackLinkLayout(final int packNumber) {
		TextView button = new TextView(this);
		button.setPadding(10, 5, 10, 5);
		button.setBackgroundColor(PUZZLE_OPTION_BUTTON_COLOR);
		button.setText("Puzzle Pack " + packNumber);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The commit finishes before the pack screen starts, so that screen reads the new
				// number.
				PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putInt(KEY_SELECTED_PUZZLE_PACK_NUMBER, packNumber).commit();
				startActivity(new Intent(getBaseContext(), ChoosePuzzleFromPackActivity.class));
			}
		});
		LinearLayout layoutWithBorder = new LinearLayout(this);
		layoutWithBorder.setPadding(5, 5, 5, 5);
		layoutWithBorder.addView(button);
		return layoutWithBorder;
	}

	private LinearLayout buildContinueLastPuzzleLayout() {
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.addView(buildContinueLastPuzzleCaption());
		ll.addView(buildContinueLastPuzzleButton());
		return ll;
	}

	private LinearLayout buildContinueLastPuzzleButton() {
		TextView button = new TextView(this);
		button.setPadding(10, 5, 10, 5);
		button.setBackgroundColor(PUZZLE_OPTION_BUTTON_COLOR);
		button.setText(getLastPuzzleDisplayText());
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored path is reopened as it is; loadPuzzle does not touch the continue
				// key, which already holds this path.
				loadPuzzle(MainActivity.this, getLastPuzzleFilename());
			}
		});
		LinearLayout layoutWithBorder = new LinearLayout(this);
		layoutWithBorder.setPadding(10, 0, 5, 5);
		layoutWithBorder.addView(button);
		return layoutWithBorder;
	}

	private String getLastPuzzleDisplayText() {
		// Trace: "packs/pack3_puzzle12.txt" becomes "pack3_puzzle12.txt"; split on "_" gives
		// "pack3" and "puzzle12.txt"; substring(4) drops "pack" to leave "3"; removing "puzzle"
		// and cutting at ".txt" leaves "12", giving "Pack 3 - Puzzle 12".
		String filenameWithoutFolder = getLastPuzzleFilename().replace("packs/", "");
		String puzzlePack = filenameWithoutFolder.split("_")[0].substring(4);
		String puzzleNumber = filenameWithoutFolder.split("_")[1].replace("puzzle", "").split(".txt")[0];
		return "Pack " + puzzlePack + " - Puzzle " + puzzleNumber;
	}

	private String getLastPuzzleFilename() {
		// This is only called when showContinueLastPuzzleOption has found the key, so the default
		// is just a fallback.
		return PreferenceManager.getDefaultSharedPreferences(this).getString(KEY_CONTINUE_LAST_PUZZLE_FILENAME, "packs/pack1_puzzle1.txt");
	}

	private boolean showContinueLastPuzzleOption() {
		// A null default tells an absent key apart from any stored value.
		return PreferenceManager.getDefaultSharedPreferences(this).getString(KEY_CONTINUE_LAST_PUZZLE_FILENAME, null) != null;
	}

	private TextView buildContinueLastPuzzleCaption() {
		return buildCaptionTextView("Continue Last Puzzle");
	}

	private TextView buildPuzzlePacksCaption() {
		return buildCaptionTextView("Packs");
	}

	private TextView buildCaptionTextView(String caption) {
		TextView tv = new TextView(this);
		tv.setText(caption);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		tv.setShadowLayer(1.6f, 1.5f, 1.3f, PUZZLE_OPTION_BUTTON_COLOR);
		return tv;
	}

	private View buildLogo() {
		ImageView iv = new ImageView(this);
		iv.setImageResource(R.drawable.velleren);
		LinearLayout fullWidthLayout = new LinearLayout(this);
		fullWidthLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		fullWidthLayout.addView(iv);
		fullWidthLayout.setPadding(10, 10, 0, 0);
		return fullWidthLayout;
	}

	private TextView buildDailyPuzzlesCaption() {
		TextView tv = new TextView(this);
		tv.setText("Daily Puzzles");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		return tv;
	}

	private LinearLayout buildDailyPuzzleLayout(Date date) {
		LinearLayout ll = new LinearLayout(this);
		ll.addView(buildDayOfWeekCaption(date));
		ll.addView(buildDailyPuzzleButton(date));
		ll.addView(buildDailyScoreboardButton(date));
		return ll;
	}

	private Date subtractDaysFromToday(int numDaysToSubtract) {
		Calendar cal = Calendar.getInstance();
		// Calendar.add carries across month and year boundaries, so one day before the 1st is the
		// last day of the previous month.
		cal.add(Calendar.DATE, -numDaysToSubtract);
		return cal.getTime();
	}

	private View buildDayOfWeekCaption(Date day) {
		TextView tv = new TextView(this);
		tv.setText(getDayOfWeekFromDate(day));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tv.setPadding(10, 10, 10, 10);
		return tv;
	}

	private String getDayOfWeekFromDate(Date date) {
		String s;
		// Only the day of the month is compared, but no two days in the seven-day window share a
		// day of the month, so this picks out today and yesterday.
		if (date.getDate() == new Date().getDate()) {
			s = "Today";
		} else if (date.getDate() == subtractDaysFromToday(1).getDate()) {
			s = "Yesterday";
		} else {
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
			switch (dayOfWeek) {
			case Calendar.SUNDAY:
				s = "Sunday";
				break;
			case Calendar.MONDAY:
				s = "Monday";
				break;
			case Calendar.TUESDAY:
				s = "Tuesday";
				break;
			case Calendar.WEDNESDAY:
				s = "Wednesday";
				break;
			case Calendar.THURSDAY:
				s = "Thursday";
				break;
			case Calendar.FRIDAY:
				s = "Friday";
				break;
			// Saturday is the only DAY_OF_WEEK value not matched above.
			default:
				s = "Saturday";
			}
		}
		return s;
	}

	private LinearLayout buildDailyPuzzleButton(final Date date) {
		TextView button = new TextView(this);
		button.setPadding(10, 5, 10, 5);
		button.setBackgroundColor(PUZZLE_OPTION_BUTTON_COLOR);
		button.setText("Play");
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The file is chosen by date through getEasyFilenameForDate, so each day's row
				// opens its own file.
				loadPuzzle(MainActivity.this, getEasyFilenameForDate(date));
			}
		});
		LinearLayout layoutWithBorder = new LinearLayout(this);
		layoutWithBorder.setPadding(5, 0, 5, 5);
		layoutWithBorder.addView(button);
		return layoutWithBorder;
	}

	private LinearLayout buildDailyScoreboardButton(final Date date) {
		TextView button = new TextView(this);
		button.setPadding(10, 5, 10, 5);
		button.setBackgroundColor(PUZZLE_OPTION_BUTTON_COLOR);
		button.setText("View best times");
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showScoreboard(getEasyFilenameForDate(date));
			}
		});
		LinearLayout layoutWithBorder = new LinearLayout(this);
		layoutWithBorder.setPadding(5, 0, 5, 5);
		layoutWithBorder.addView(button);
		return layoutWithBorder;
	}

	private void showScoreboard(String filename) {
		// The filename is committed first, before either branch below runs.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putString("KEY_PUZZLE_FILENAME", filename).commit();
		// For an unsolved puzzle the alert is shown and no network request is made.
		if (!isPuzzleSolved(filename)) {
			String msg = "The scoreboard for this puzzle will be viewable at any time once it has been solved.";
			new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(msg).setPositiveButton(android.R.string.yes, null)
					.setIcon(android.R.drawable.ic_dialog_alert).show();
		} else {
			LoadWebPageASYNC task = new LoadWebPageASYNC();
			// The puzzle id is the filename without ".txt", so "year4_month6_day15.txt" is sent as
			// "year4_month6_day15".
			String url = "http://crosswords.example/kwikkross/return_best_times.php?puzzle=" + getPuzzleIdForScoreboard(filename);
			task.execute(url);
		}
	}

	private String getPuzzleIdForScoreboard(String filename) {
		return filename.replace(".txt", "");
	}

	/**
	 * This uses the same key builder as the pack screen, so daily and pack puzzles share one
	 * solved-flag scheme.
	 */
	private boolean isPuzzleSolved(String filename) {
		return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(CrypticCrosswordActivity.buildPuzzleSolvedKeyForFilename(filename), false);
	}

	private String buildPuzzleSolvedKey(String filename) {
		return "PUZZLE_SOLVED_KEY" + filename;
	}

	/**
	 * The download runs on a background thread, and onPostExecute hands the result back on the
	 * main thread so an activity can be started.
	 */
	private class LoadWebPageASYNC extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			// If anything in the download throws, the empty string is returned, and
			// startScoreBoardActivity treats that as a failure.
			String response = "";
			try (Scanner scanner = new Scanner(new URL(urls[0]).openStream(), "UTF-8")) {
				// The "\\A" delimiter matches only at the start of the input, so next() returns
				// the whole body as one token; an empty body throws, and the catch leaves the
				// response empty.
				response = scanner.useDelimiter("\\A").next();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			startScoreBoardActivity(result);
		}
	}

	public void startScoreBoardActivity(String data) {
		// Null or empty data shows an alert; otherwise the raw text goes to ScoreBoardActivity
		// unparsed.
		if (data == null || data.length() == 0) {
			String msg = "Unable to retrieve score board data. Please check your internet connection.";
			new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(msg).setPositiveButton(android.R.string.yes, null)
					.setIcon(android.R.drawable.ic_dialog_alert).show();
		} else {
			Intent intent = new Intent(getBaseContext(), ScoreBoardActivity.class);
			intent.putExtra("KEY_SCOREBOARD_DATA", data);
			startActivity(intent);
		}
	}

	private String getEasyFilenameForDate(Date date) {
		// Daily puzzle files are named by the year modulo 9 and a 1-based month
		int year = date.getYear() % 9;
		int month = date.getMonth() + 1;
		int day = date.getDate();
		return "year" + year + "_month" + month + "_day" + day + ".txt";
	}

	/**
	 * The method is static so any activity can open a puzzle, passing itself as the context for
	 * preferences and startActivity.
	 */
	public static void loadPuzzle(Activity activity, String filename) {
		// commit() stores the filename synchronously, before CrypticCrosswordActivity is started.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("KEY_PUZZLE_FILENAME", filename).commit();
		activity.startActivity(new Intent(activity.getBaseContext(), CrypticCrosswordActivity.class));
	}
}
