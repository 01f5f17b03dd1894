package com.velleren.kwikkrosscrosswords;

/**
 * The way a clue's answer runs through the grid.
 */
public enum Direction {
	ACROSS, DOWN
}
