/*
 * Robolectric tests that drive the app as a user would, through StartApp's helpers: they tap
 * texts, type on the crossword's own keys and check the default shared preferences that the
 * activities read and write. They cover opening daily and pack puzzles, fetching best times from a
 * local HttpServer, and the crossword's numbering, cursor, saving and solving.
 */
package com.velleren.kwikkrosscrosswords;

import static com.velleren.kwikkrosscrosswords.StartApp.find;
import static com.velleren.kwikkrosscrosswords.StartApp.findAll;
import static com.velleren.kwikkrosscrosswords.StartApp.openStartedActivity;
import static com.velleren.kwikkrosscrosswords.StartApp.tap;
import static com.velleren.kwikkrosscrosswords.StartApp.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KwikKrossTest {
	/**
	 * Uses the same default preferences the activities use, so the tests can read a chosen puzzle
	 * and preset solved or pack flags.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	/**
	 * Puzzle screens get their file through preferences, not the intent, so this checks that the
	 * crossword screen was started and then reads the filename left under KEY_PUZZLE_FILENAME.
	 */
	private String openedPuzzle(Activity activity) {
		assertEquals(CrypticCrosswordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		return prefs.getString("KEY_PUZZLE_FILENAME", null);
	}

	@Test
	public void playsDailyAndPackPuzzlesAndContinuesThePackOne() throws Exception {
		Activity main = Robolectric.setupActivity(MainActivity.class);
		find(main, "Today");
		find(main, "Yesterday");
		// Expects exactly seven "View best times" texts on the main screen, and no "Continue Last
		// Puzzle" before any pack puzzle has been opened.
		assertEquals(7, findAll(main.getWindow().getDecorView(), "View best times").size());
		assertTrue(findAll(main.getWindow().getDecorView(), "Continue Last Puzzle").isEmpty());
		tap(find(main, "Play"));
		Calendar today = Calendar.getInstance();
		// Expected daily name: the year index is (year − 1900) % 9, the month is 1-based and the
		// day is unpadded; for example, in 2024 the index is 124 % 9 = 7, giving "year7_month…".
		assertEquals("year" + (today.get(Calendar.YEAR) - 1900) % 9 + "_month" + (today.get(Calendar.MONTH) + 1) + "_day" + today.get(Calendar.DATE) + ".txt", openedPuzzle(main));
		find(main, "Puzzle Pack 12");
		tap(find(main, "Puzzle Pack 3"));
		Activity pack = openStartedActivity(main);
		find(pack, "Puzzle Pack 3");
		find(pack, "Puzzle 30");
		tap(find(pack, "Puzzle 2"));
		assertEquals("packs/pack3_puzzle2.txt", openedPuzzle(pack));

		// A new main screen now offers the pack puzzle opened above as its last puzzle.
		main = Robolectric.setupActivity(MainActivity.class);
		tap(find(main, "Play"));
		tap(find(main, "Pack 3 - Puzzle 2"));
		assertEquals("packs/pack3_puzzle2.txt", openedPuzzle(main));
	}

	@Test
	public void fetchesBestTimesOnlyForASolvedPuzzle() throws Exception {
		Activity main = Robolectric.setupActivity(MainActivity.class);
		tap(find(main, "View best times"));
		// Before the puzzle counts as solved, the tap shows an explanation and fetches nothing.
		assertTrue(dialogMessage().contains("viewable at any time once it has been solved"));
		// Marks the puzzle named in preferences as solved, so the next tap goes on to fetch its
		// times.
		String filename = prefs.getString("KEY_PUZZLE_FILENAME", null);
		prefs.edit().putBoolean(CrypticCrosswordActivity.buildPuzzleSolvedKeyForFilename(filename), true).commit();

		// Port 0 lets the system choose a free port. The handler sends a fixed rank line followed
		// by the request's query, so the scoreboard shows which puzzle was asked for.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/kwikkross/return_best_times.php", exchange -> {
			byte[] body = ("1. Ann 1:05\n" + exchange.getRequestURI().getQuery()).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// With these proxy properties, Java's HTTP connections go to this server whatever host the
		// app's URL names; the context path still has to match.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		try {
			tap(find(main, "View best times"));
			Activity scoreBoard = openStartedActivity(main);
			find(scoreBoard, "1. Ann 1:05");
			// The app must ask with puzzle= and the filename without ".txt".
			find(scoreBoard, "puzzle=" + filename.replace(".txt", ""));
			// With the server stopped, the next fetch fails, and the app must show its error
			// dialog.
			server.stop(0);
			tap(find(main, "View best times"));
			assertTrue(dialogMessage().startsWith("Unable to retrieve score board data"));
		} finally {
			server.stop(0);
			// Cleared so that later tests in the same JVM do not go through a proxy.
			System.clearProperty("http.proxyHost");
		}
	}

	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Stores the filename under the key CrypticCrosswordActivity reads in onCreate, then creates,
	 * starts and resumes it.
	 */
	private Activity open(String filename) {
		prefs.edit().putString("KEY_PUZZLE_FILENAME", filename).commit();
		return Robolectric.setupActivity(CrypticCrosswordActivity.class);
	}

	/**
	 * The root layout's children are, in order, the grid, the clue ScrollView and the keyboard.
	 */
	private static ViewGroup content(Activity crossword) {
		return (ViewGroup) ((ViewGroup) crossword.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static TextView cell(Activity crossword, int row, int col) {
		return (TextView) ((ViewGroup) ((ViewGroup) content(crossword).getChildAt(0)).getChildAt(row)).getChildAt(col);
	}

	@Test
	public void solvesPackPuzzleAndTicksIt() throws Exception {
		Activity crossword = open("packs/pack1_puzzle1.txt");
		tap(find(crossword, "1 Grown odd, not right (5)"));
		type(crossword, "WRONG");
		// No across entry runs through this cell, so 2 down is chosen and its clue scrolled to
		tap(cell(crossword, 1, 2));
		// Child 1 is the clue ScrollView; a nonzero scroll means scrollToClue ran.
		assertTrue(content(crossword).getChildAt(1).getScrollY() > 0);
		// The first cell of 2 down already holds the O from WRONG, so the cursor starts on its
		// first empty cell and CEAN completes OCEAN.
		type(crossword, "CEAN");
		tap(cell(crossword, 2, 0));
		type(crossword, "THEFT");
		tap(cell(crossword, 4, 0));
		type(crossword, "RINGS");
		// A second tap on the same cell turns from 1 across to 1 down
		tap(cell(crossword, 0, 0));
		tap(cell(crossword, 0, 0));
		// The cursor starts on the first empty cell of 1 down and moves on one cell per letter
		// without skipping filled cells, so the T here rewrites the T from THEFT.
		type(crossword, "ATE");
		tap(find(crossword, "3 Stage set for entrances (5)"));
		type(crossword, "AT");
		// One cell is still empty, so no solved flag is stored yet; the final E makes the grid
		// equal the solution.
		assertFalse(prefs.contains(CrypticCrosswordActivity.buildPuzzleSolvedKeyForFilename("packs/pack1_puzzle1.txt")));
		type(crossword, "E");
		tap(find(crossword, "HIDE"));
		assertFalse(find(crossword, "Q").isShown());

		prefs.edit().putInt(MainActivity.KEY_SELECTED_PUZZLE_PACK_NUMBER, 1).commit();
		Activity pack = Robolectric.setupActivity(ChoosePuzzleFromPackActivity.class);
		// The solved Puzzle 1 row holds one more view than the unsolved Puzzle 2 row.
		assertEquals(2, ((ViewGroup) find(pack, "Puzzle 1").getParent()).getChildCount());
		assertEquals(1, ((ViewGroup) find(pack, "Puzzle 2").getParent()).getChildCount());
	}

	@Test
	public void numbersCellsMovesCursorDeletesAndKeepsLetters() throws Exception {
		Activity crossword = open("packs/pack1_puzzle2.txt");
		// Numbered empty cells show their number and a space, and unnumbered ones just the space:
		// "2 " + "4 " + " " gives "2 4  ".
		assertEquals("2 4  ", "" + cell(crossword, 0, 2).getText() + cell(crossword, 2, 0).getText() + cell(crossword, 2, 2).getText());
		tap(find(crossword, "4 Steal in for a redbreast (5)"));
		// The cursor stays on the last cell, so S replaces N
		type(crossword, "ROBINS");
		assertEquals("S", cell(crossword, 2, 4).getText().toString());
		// Delete clears a filled cursor cell, then steps back over an empty one
		tap(find(crossword, "DEL"));
		tap(find(crossword, "DEL"));
		// Reopening reloads the letters that were saved on each key press: R, O, B remain, so the
		// row reads "4RB  ".
		crossword = open("packs/pack1_puzzle2.txt");
		assertEquals("4RB  ", "" + cell(crossword, 2, 0).getText() + cell(crossword, 2, 2).getText() + cell(crossword, 2, 3).getText() + cell(crossword, 2, 4).getText());
	}

	@Test
	public void missingPuzzleShowsMessageAndCloses() {
		// No asset has this name, so onCreate shows a toast and finishes before building any
		// views.
		assertTrue(open("packs/pack2_puzzle7.txt").isFinishing());
		assertEquals("This puzzle is not available yet.", ShadowToast.getTextOfLatestToast());
	}
}
