/*
 * Builds a screen that shows the best times passed in the KEY_SCOREBOARD_DATA extra: an image,
 * then one text line per line of "Best Times" plus that data, all inside a scroll view.
 */
package com.velleren.kwikkrosscrosswords;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows the best times that MainActivity fetched for a daily puzzle, one row per line of the data.
 */
public class ScoreBoardActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout rootLayout = new LinearLayout(this);
		rootLayout.setBackgroundResource(R.drawable.bg_crossword);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		ImageView iv = new ImageView(this);
		iv.setImageResource(R.drawable.velleren);
		rootLayout.addView(iv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		String data = "Best Times\n" + getIntent().getStringExtra("KEY_SCOREBOARD_DATA");
		for (String line : data.split("\n")) {
			TextView tv = new TextView(this);
			tv.setText(line);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, rootLayout.getChildCount() == 1 ? 24 : 18);
			rootLayout.addView(tv);
		}
		ScrollView scroll = new ScrollView(this);
		// Stretches the layout to at least the screen's height, so the background fills the screen
		// even with few lines.
		scroll.setFillViewport(true);
		scroll.addView(rootLayout);
		setContentView(scroll);
	}
}
