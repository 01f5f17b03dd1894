/*
 * Callbacks a crossword screen exposes for key presses, clue selection, clue scrolling and hiding
 * the keyboard.
 */
package com.velleren.kwikkrosscrosswords;

public interface CrosswordController {
	public void onLetterPressed(String key);
	public void onClueSelected(int sequenceNum, Direction direction);
	public void scrollToClue(int sequenceNum, Direction direction);
	public void hideKeyboard();
}
