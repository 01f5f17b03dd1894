package com.velleren.kwikkrosscrosswords;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the puzzle stored under KEY_PUZZLE_FILENAME: its grid, its clues and on-screen letter keys,
 * which reach this screen only through CrosswordController.
 *
 * A puzzle file holds the grid rows, one solution letter per white cell and '#' for a black square,
 * then a line ACROSS with one line per clue, "N text (length)", then a line DOWN and its clues.
 */
public class CrypticCrosswordActivity extends AppCompatActivity implements CrosswordController {
	private static final int HIGHLIGHT_COLOR = Color.rgb(255, 236, 150);
	private static final int CURSOR_COLOR = Color.rgb(255, 170, 60);

	/**
	 * A clue's answer runs for length cells from its start, step cells apart: 1 across, a row down.
	 */
	private static class Clue {
		int sequenceNum, start, step, length;
		Direction direction;
		TextView view;

		int cellAt(int i) {
			return start + i * step;
		}
	}

	private String filename;
	// The grid's cells, row after row: solution letters and '#', entered letters and ' ' when empty
	private String solution;
	private char[] entered;
	private int width;
	private int[] numbers;
	private TextView[] cells;
	private final List<Clue> clues = new ArrayList<>();
	private Clue selectedClue;
	private int cursor;
	private int lastTappedCell = -1;
	private ScrollView clueScroll;
	private LinearLayout keyboard;

	public static String buildPuzzleSolvedKeyForFilename(String filename) {
		return "PUZZLE_SOLVED_KEY" + filename;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		filename = PreferenceManager.getDefaultSharedPreferences(this).getString("KEY_PUZZLE_FILENAME", "");
		List<String> lines = new ArrayList<>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open(filename), "UTF-8"))) {
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				lines.add(line.trim());
			}
		} catch (IOException e) {
			// Only some puzzles ship with the app
			Toast.makeText(this, "This puzzle is not available yet.", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		int numRows = lines.indexOf("ACROSS");
		width = lines.get(0).length();
		solution = String.join("", lines.subList(0, numRows));
		String saved = PreferenceManager.getDefaultSharedPreferences(this).getString("ENTERED_LETTERS_KEY" + filename, "");
		entered = (saved.length() == solution.length() ? saved : solution.replaceAll("[^#]", " ")).toCharArray();
		numberCells();

		LinearLayout rootLayout = new LinearLayout(this);
		rootLayout.setBackgroundResource(R.drawable.bg_crossword);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		rootLayout.setPadding(0, 10, 0, 0);
		rootLayout.addView(buildGrid());
		clueScroll = new ScrollView(this);
		clueScroll.addView(buildClueList(lines.subList(numRows, lines.size())));
		rootLayout.addView(clueScroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		rootLayout.addView(buildKeyboard());
		setContentView(rootLayout);
		refresh();
	}

	private boolean isWhite(int cell) {
		return cell >= 0 && cell < solution.length() && solution.charAt(cell) != '#';
	}

	/**
	 * Scanning left to right, top to bottom, a white cell that starts an across or a down entry of
	 * two or more cells takes the next number.
	 */
	private void numberCells() {
		numbers = new int[solution.length()];
		int next = 1;
		for (int i = 0; i < solution.length(); i++) {
			boolean startsAcross = (i % width == 0 || !isWhite(i - 1)) && i % width < width - 1 && isWhite(i + 1);
			if (isWhite(i) && (startsAcross || !isWhite(i - width) && isWhite(i + width))) {
				numbers[i] = next++;
			}
		}
	}

	private View buildGrid() {
		int cellSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
		cells = new TextView[solution.length()];
		LinearLayout grid = new LinearLayout(this);
		grid.setOrientation(LinearLayout.VERTICAL);
		grid.setBackgroundColor(Color.BLACK);
		grid.setPadding(1, 1, 1, 1);
		LinearLayout row = null;
		for (int i = 0; i < cells.length; i++) {
			if (i % width == 0) {
				row = new LinearLayout(this);
				grid.addView(row);
			}
			final int cell = i;
			cells[i] = new TextView(this);
			cells[i].setGravity(Gravity.CENTER);
			cells[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			cells[i].setTextColor(Color.BLACK);
			cells[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onCellTapped(cell);
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cellSize, cellSize);
			params.setMargins(1, 1, 1, 1);
			row.addView(cells[i], params);
		}
		return grid;
	}

	/**
	 * A tap selects the across clue through the cell; the down clue when there is no across entry
	 * there, or when the same cell is tapped again.
	 */
	private void onCellTapped(int cell) {
		Clue across = null, down = null;
		for (Clue clue : clues) {
			for (int i = 0; i < clue.length; i++) {
				if (clue.cellAt(i) == cell) {
					across = clue.direction == Direction.ACROSS ? clue : across;
					down = clue.direction == Direction.DOWN ? clue : down;
				}
			}
		}
		boolean secondTap = cell == lastTappedCell && selectedClue == across;
		Clue clue = (across == null || secondTap) && down != null ? down : across;
		lastTappedCell = cell;
		if (clue != null) {
			onClueSelected(clue.sequenceNum, clue.direction);
			scrollToClue(clue.sequenceNum, clue.direction);
		}
	}

	private Clue findClue(int sequenceNum, Direction direction) {
		for (Clue clue : clues) {
			if (clue.sequenceNum == sequenceNum && clue.direction == direction) {
				return clue;
			}
		}
		return null;
	}

	private View buildClueList(List<String> clueLines) {
		LinearLayout clueList = new LinearLayout(this);
		clueList.setOrientation(LinearLayout.VERTICAL);
		clueList.setPadding(10, 0, 10, 0);
		Direction direction = Direction.ACROSS;
		for (String line : clueLines) {
			TextView tv = new TextView(this);
			tv.setText(line);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tv.setPadding(0, 5, 0, 5);
			clueList.addView(tv);
			if (line.equals("ACROSS") || line.equals("DOWN")) {
				direction = Direction.valueOf(line);
				continue;
			}
			final Clue clue = new Clue();
			clue.sequenceNum = Integer.parseInt(line.split(" ")[0]);
			clue.direction = direction;
			clue.view = tv;
			for (int i = 0; i < numbers.length; i++) {
				if (numbers[i] == clue.sequenceNum) {
					clue.start = i;
				}
			}
			clue.step = direction == Direction.ACROSS ? 1 : width;
			while ((clue.step == width || clue.length < width - clue.start % width) && isWhite(clue.cellAt(clue.length))) {
				clue.length++;
			}
			clues.add(clue);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClueSelected(clue.sequenceNum, clue.direction);
				}
			});
		}
		return clueList;
	}

	private View buildKeyboard() {
		keyboard = new LinearLayout(this);
		keyboard.setOrientation(LinearLayout.VERTICAL);
		keyboard.setVisibility(View.GONE);
		for (String keys : new String[] { "Q W E R T Y U I O P", "A S D F G H J K L", "Z X C V B N M", "DEL HIDE" }) {
			LinearLayout row = new LinearLayout(this);
			for (final String key : keys.split(" ")) {
				TextView button = new TextView(this);
				button.setText(key);
				button.setGravity(Gravity.CENTER);
				button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				button.setPadding(0, 6, 0, 6);
				button.setBackgroundColor(MainActivity.PUZZLE_OPTION_BUTTON_COLOR);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (key.equals("HIDE")) {
							hideKeyboard();
						} else {
							onLetterPressed(key);
						}
					}
				});
				row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			}
			keyboard.addView(row);
		}
		return keyboard;
	}

	/**
	 * Colours the selected clue, its cells and more strongly the cursor cell.
	 */
	private void refresh() {
		for (int i = 0; i < cells.length; i++) {
			String number = numbers[i] > 0 ? String.valueOf(numbers[i]) : "";
			SpannableString text = new SpannableString(entered[i] == '#' ? "" : number + entered[i]);
			text.setSpan(new RelativeSizeSpan(0.45f), 0, number.length(), 0);
			cells[i].setText(text);
			cells[i].setBackgroundColor(entered[i] == '#' ? Color.BLACK : Color.WHITE);
		}
		for (Clue clue : clues) {
			clue.view.setBackgroundColor(clue == selectedClue ? HIGHLIGHT_COLOR : Color.TRANSPARENT);
		}
		for (int i = 0; selectedClue != null && i < selectedClue.length; i++) {
			cells[selectedClue.cellAt(i)].setBackgroundColor(i == cursor ? CURSOR_COLOR : HIGHLIGHT_COLOR);
		}
	}

	/**
	 * Selects the clue, puts the cursor on its first empty cell and shows the keyboard.
	 */
	@Override
	public void onClueSelected(int sequenceNum, Direction direction) {
		selectedClue = findClue(sequenceNum, direction);
		cursor = 0;
		while (cursor < selectedClue.length - 1 && entered[selectedClue.cellAt(cursor)] != ' ') {
			cursor++;
		}
		keyboard.setVisibility(View.VISIBLE);
		refresh();
	}

	@Override
	public void scrollToClue(int sequenceNum, Direction direction) {
		clueScroll.scrollTo(0, findClue(sequenceNum, direction).view.getTop());
	}

	@Override
	public void hideKeyboard() {
		keyboard.setVisibility(View.GONE);
	}

	/**
	 * A letter fills the cursor cell and moves on within the clue; delete clears it, stepping back
	 * first from an empty cell. The letters are kept, and a grid that matches is stored solved.
	 */
	@Override
	public void onLetterPressed(String key) {
		if (!key.equals("DEL")) {
			entered[selectedClue.cellAt(cursor)] = key.charAt(0);
			cursor = Math.min(cursor + 1, selectedClue.length - 1);
		} else {
			if (cursor > 0 && entered[selectedClue.cellAt(cursor)] == ' ') {
				cursor--;
			}
			entered[selectedClue.cellAt(cursor)] = ' ';
		}
		String letters = new String(entered);
		SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(this).edit();
		prefs.putString("ENTERED_LETTERS_KEY" + filename, letters);
		boolean solved = solution.equals(letters);
		if (solved) {
			prefs.putBoolean(buildPuzzleSolvedKeyForFilename(filename), true);
		}
		prefs.commit();
		refresh();
		if (solved) {
			new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage("Well done, the puzzle is solved!")
					.setPositiveButton(android.R.string.ok, null).show();
		}
	}
}
