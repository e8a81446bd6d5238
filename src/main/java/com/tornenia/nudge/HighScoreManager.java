package com.tornenia.nudge;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Keeps the best scores on the device, highest first, takes the player's name for a new one in a
 * text box, and shares a score with the Facebook app.
 */
public class HighScoreManager {
	public static class Highscore {
		public String hiscorename;
		public int highscore;

		Highscore(String hiscorename, int highscore) {
			this.hiscorename = hiscorename;
			this.highscore = highscore;
		}
	}

	static final int KEPT = 5;
	final Activity activity;
	final FrameLayout layout;
	final SharedPreferences preferences;
	EditText nameBox;

	public HighScoreManager(Activity activity, Bundle savedInstanceState, FrameLayout layout) {
		this.activity = activity;
		this.layout = layout;
		preferences = activity.getSharedPreferences("highscores", Context.MODE_PRIVATE);
	}

	/** The saved scores, best first; empty before there are any. */
	public Highscore[] load_localscores() {
		Highscore[] list = new Highscore[preferences.getInt("count", 0)];
		for (int i = 0; i < list.length; i++) {
			list[i] = new Highscore(preferences.getString("name" + i, ""), preferences.getInt("score" + i, 0));
		}
		return list;
	}

	/** Puts a box for the player's name into the layout: width px wide, centred, its top at y. */
	public void AddName_Editview(int width, String defaultName, int y) {
		nameBox = new EditText(activity);
		nameBox.setSingleLine();
		nameBox.setHint(defaultName);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		params.topMargin = y;
		layout.addView(nameBox, params);
	}

	/** Records the score under the name in the box, or under name when the box is empty or absent. */
	public void newScore(int score, String name) {
		if (nameBox != null) {
			if (nameBox.getText().length() > 0) {
				name = nameBox.getText().toString();
			}
			((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(nameBox.getWindowToken(), 0);
			layout.removeView(nameBox);
			nameBox = null;
		}
		ArrayList<Highscore> list = new ArrayList<Highscore>(Arrays.asList(load_localscores()));
		int place = 0;
		while (place < list.size() && list.get(place).highscore >= score) {
			place++;
		}
		list.add(place, new Highscore(name, score));

		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("count", Math.min(list.size(), KEPT));
		for (int i = 0; i < list.size() && i < KEPT; i++) {
			editor.putString("name" + i, list.get(i).hiscorename);
			editor.putInt("score" + i, list.get(i).highscore);
		}
		editor.apply();
	}

	/** Shares the text and the link with the Facebook app; shows errorText when it is missing. */
	public void postToFacebook(String text, String link, String description, String errorText) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.setPackage("com.facebook.katana");
		share.putExtra(Intent.EXTRA_SUBJECT, description);
		share.putExtra(Intent.EXTRA_TEXT, text + "\n" + link);
		try {
			activity.startActivity(share);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, errorText, Toast.LENGTH_LONG).show();
		}
	}

	// Scores are written as they come in newScore, so the manager has no work at these points of
	// the activity's life; the game forwards them all the same.

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onResume() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
