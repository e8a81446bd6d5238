/*
 * Checks three engine rules under Robolectric: rectangles overlap only when their areas share
 * space, a sprite sheet picks its frame from the clock and holds it while paused, and the
 * high-score list keeps only the best five, highest first. The sprite test moves time by idling
 * the main looper's shadow, which also advances the SystemClock.uptimeMillis that Sprite reads.
 */
package com.tornenia.nudge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.FrameLayout;

import com.tornenia.rundinosaur.MainGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The engine's rules that the game's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {

	@Test
	public void rectanglesIntersectOnlyWhenTheyOverlap() {
		Physics physics = new Physics();
		// The rectangles share one px on each axis (9 to 10), so they overlap.
		assertTrue(physics.intersect(0, 0, 10, 10, 9, 9, 10, 10));
		assertTrue(physics.intersect(0, 0, 10, 10, 2, 2, 3, 3));
		// The second rectangle starts at x 10, where the first ends; 10 < 0 + 10 fails, so edges
		// that only touch do not count.
		assertFalse(physics.intersect(0, 0, 10, 10, 10, 0, 10, 10));
		assertFalse(physics.intersect(0, 0, 10, 10, 0, 10, 10, 10));
	}

	@Test
	public void anAnimatedSheetRunsThroughItsFramesAndHoldsOnPause() {
		// Six 10x20 frames in three columns: one cycle takes 600 ms.
		Sprite sprite = new Sprite(Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888), 20, 3, 6, 600);
		// rows = (6 + 3 - 1) / 3 = 2, so height = 20 * (40 / 2) / (30 / 3) = 40.
		assertEquals(40, sprite.getHeight(), 0);
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
		sprite.draw(canvas, 0, 0);
		// 450 ms * 6 frames / 600 ms = 4 in integer division, and 4 % 6 = 4.
		assertEquals(4, sprite.frame);
		// Frame 4 is column 4 % 3 = 1 and row 4 / 3 = 1, so with 10x20 frames the source starts at
		// (10, 20).
		assertEquals(10, sprite.src.left);
		assertEquals(20, sprite.src.top);
		sprite.PauseOn(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
		sprite.draw(canvas, 0, 0);
		assertEquals(1, sprite.frame);
		// Play sets cycleStart 1 * 600 / 6 = 100 ms back, so 100 ms later the elapsed 200 ms gives
		// frame 2.
		sprite.Play();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		sprite.draw(canvas, 0, 0);
		assertEquals(2, sprite.frame);
	}

	@Test
	public void theBestFiveScoresAreKeptHighestFirst() {
		MainGame game = Robolectric.buildActivity(MainGame.class).setup().get();
		HighScoreManager manager = new HighScoreManager(game, null, new FrameLayout(game));
		assertEquals(0, manager.load_localscores().length);
		int[] scores = {5, 9, 1, 7, 3, 8};
		// Inserted in this order, the list grows 5; 9 5; 9 5 1; 9 7 5 1; 9 7 5 3 1; then 8 makes
		// six, and only the first five are saved, so 1 drops.
		for (int score : scores) {
			manager.newScore(score, "p" + score);
		}
		HighScoreManager.Highscore[] list = manager.load_localscores();
		assertEquals(5, list.length);
		int[] best = {9, 8, 7, 5, 3};
		for (int i = 0; i < best.length; i++) {
			assertEquals(best[i], list[i].highscore);
			assertEquals("p" + best[i], list[i].hiscorename);
		}
	}
}
