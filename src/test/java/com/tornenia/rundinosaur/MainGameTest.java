/*
 * Drives MainGame as a player would: touches go to the game's full-screen view, and time passes by
 * idling the main looper, where Screen's loop posts its steps. Helpers start a run, place a
 * building ahead and crash into it, then the tests check scoring, jumps, clouds, the game-over
 * delay, saved scores, pausing, muting, the back key and the links. Some tests set the game's
 * fields directly to reach a case quickly, then call Step themselves.
 */
package com.tornenia.rundinosaur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.google.android.gms.ads.AdView;
import com.tornenia.nudge.Button;
import com.tornenia.nudge.HighScoreManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The game's jobs, driven as a player would: touches on the game's view and the looper's clock. */
@RunWith(RobolectricTestRunner.class)
public class MainGameTest {
	/**
	 * Kept so tests can take the activity through pause, resume and destroy.
	 */
	ActivityController<MainGame> controller;
	MainGame game;
	/**
	 * The dinosaur's y when it stands on the ground: its sprite height plus the floor height in
	 * px, taken in run and in the first run test.
	 */
	float rest;

	@Before
	public void launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.tornenia.rundinosaur");
		// setup takes the activity to resumed and visible, so the view gets its size and Screen's
		// Start runs before any test body.
		controller = Robolectric.buildActivity(MainGame.class, launcher).setup();
		game = controller.get();
	}

	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Child 0 is the view Screen.onCreate adds first; its onTouchEvent hands every event to
		// onTouch.
		game.layout.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	void tap(Button button) {
		// Uses x and y as screen px, which matches isTouched only where screenX equals x: buttons
		// not in world coordinates, or world buttons while the camera is at 0.
		tap(button.x + button.getWidth() / 2, button.y + button.getHeight() / 2);
	}

	/** Lets the game loop run n steps. */
	void steps(int n) {
		// 33 ms matches Screen.STEP_MS, so each span lets the loop run one more step.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33L * n));
	}

	/** Play, then the first tap: the run is going, the dinosaur on the ground at x 30. */
	void run() {
		tap(game.btn_Play);
		tap(game.ScreenWidth() / 2f, game.ScreenHeight() / 2f);
		rest = game.stickman.getHeight() + game.dpToPx(game.floor_height);
	}

	/** Leaves one building (the shortest type), px ahead of the dinosaur's world x. */
	void buildingAhead(float px) {
		// Positions are stored divided by ScreenWidth * 0.0015 and truncated to int, so the
		// building lands at most one such unit short of px.
		game.building_positions = new int[][] {{(int) ((game.stickman.x + px) / (game.ScreenWidth() * 0.0015f)), 0}};
	}

	void crash() {
		run();
		buildingAhead(30);
		// 22 steps (726 ms) cover the hit and the delay before the game-over screen.
		steps(22);
		assertEquals(game.GAMEOVER, game.state);
	}

	/** Draws the current screen, as the loop's redraw does. */
	void draw() {
		// Draws the whole layout, banner and name box included, so a test fails if drawing in the
		// current state throws.
		game.layout.draw(new Canvas(Bitmap.createBitmap(game.ScreenWidth(), game.ScreenHeight(), Bitmap.Config.ARGB_8888)));
	}

	EditText nameBox() {
		for (int i = 0; i < game.layout.getChildCount(); i++) {
			if (game.layout.getChildAt(i) instanceof EditText) {
				return (EditText) game.layout.getChildAt(i);
			}
		}
		// Null when the layout holds no text box; tests use this to see that the box was removed.
		return null;
	}

	@Test
	public void launchShowsTheMenuInLandscapeWithABanner() {
		assertEquals(MainGame.class.getName(), controller.getIntent().getComponent().getClassName());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
		assertEquals(game.MENU, game.state);
		assertEquals(640, game.ScreenWidth());
		// The banner comes after the game's view, as Screen.showBanner adds it to the layout.
		assertTrue(game.layout.getChildAt(1) instanceof AdView);
		draw();
	}

	@Test
	public void aRunStartsOnTheFirstReleaseJumpsABuildingAndScores() {
		tap(game.btn_Play);
		assertEquals(game.GAMEPLAY, game.state);
		assertTrue(game.notstarted);
		float x = game.stickman.x;
		touch(MotionEvent.ACTION_DOWN, 320, 180);
		steps(3);
		// Holding the first touch down does not start the run: x stays put for three steps.
		assertEquals(x, game.stickman.x, 0);
		touch(MotionEvent.ACTION_UP, 320, 180);
		assertFalse(game.notstarted);
		rest = game.stickman.getHeight() + game.dpToPx(game.floor_height);

		buildingAhead(120);
		touch(MotionEvent.ACTION_DOWN, 320, 180);
		assertTrue(shadowOf(game.sp).wasResourcePlayed(R.raw.jump));
		steps(12);
		draw();
		// Twelve steps after the jump the dinosaur is more than 150 px above the ground, so it
		// clears the building 120 px ahead.
		assertTrue(game.stickman.y > rest + 150);
		steps(14);
		touch(MotionEvent.ACTION_UP, 320, 180);
		assertFalse(game.game_over);
		assertEquals(rest, game.stickman.y, 0);
		// Passing the building without a crash counts one point.
		assertEquals(1, game.score);
	}

	@Test
	public void jumpsStartFromTheGroundAndAReleaseInTheAirPullsDown() {
		run();
		float jump = game.ScreenHeight() * game.touch_speed * 0.0015f;
		touch(MotionEvent.ACTION_DOWN, 320, 180);
		// The jump speed is ScreenHeight * touch_speed * 0.0015, and the running animation holds
		// while airborne.
		assertEquals(jump, game.stickman.speedy, 0);
		assertTrue(game.stickman.sprite.isPaused());
		steps(1);
		float speed = game.stickman.speedy;
		touch(MotionEvent.ACTION_DOWN, 320, 180);
		// A second press in the air leaves the speed as it was.
		assertEquals(speed, game.stickman.speedy, 0);
		// Less than one floor height up: only a tiny push, and gravity brings it down.
		touch(MotionEvent.ACTION_UP, 320, 180);
		assertEquals(-game.ScreenHeight() * game.touch_speed * 0.0000001f, game.stickman.speedy, 1e-6f);
		steps(5);
		// Five steps bring it back to rest, with speed zero and the animation running again.
		assertEquals(rest, game.stickman.y, 0);
		assertEquals(0, game.stickman.speedy, 0);
		assertFalse(game.stickman.sprite.isPaused());
		// Higher up: pulled down at full jump speed.
		touch(MotionEvent.ACTION_DOWN, 320, 180);
		steps(4);
		touch(MotionEvent.ACTION_UP, 320, 180);
		// After four steps it is above one floor height, so the release sets the full jump speed
		// downward.
		assertEquals(-jump, game.stickman.speedy, 0);
	}

	@Test
	public void theScoreCountsBuildingsPassedAndTheSpeedRisesAfterTwenty() {
		run();
		float startSpeed = game.stickman.speedx;
		// 21 buildings behind the dinosaur and off the screen, one ahead.
		game.building_positions = new int[22][2];
		// The rows start at zero, so buildings 0 to 20 lie at x 0, behind the dinosaur and left of
		// the camera at 2000.
		game.building_positions[21][game.X] = 100000;
		game.cameraX = 2000;
		game.stickman.x = 2030;
		// One Step counts all 21 passed buildings at once.
		game.Step();
		assertEquals(21, game.score);
		assertTrue(shadowOf(game.sp).wasResourcePlayed(R.raw.score));
		assertEquals(startSpeed, game.stickman.speedx, 0);
		game.Step();
		// The speed rises by half, one step after the score passes twenty.
		assertEquals(startSpeed * 1.5f, game.stickman.speedx, 0.001f);
		assertFalse(game.game_over);
	}

	@Test
	public void cloudsDriftLeftAndAreRecycledPastTheRightEdge() {
		run();
		assertEquals(2, game.clouds.size());
		float x = game.clouds.get(1).x;
		game.Step();
		// Each step moves a cloud left by 2 dp plus 0.02 px.
		assertEquals(x - game.dpToPx(2) - 0.02f, game.clouds.get(1).x, 0.001f);
		// One px further left than its width, so the cloud is wholly off the screen.
		game.clouds.get(0).x = -game.clouds.get(0).getWidth() - 1;
		game.Step();
		assertEquals(2, game.clouds.size());
		assertTrue(game.clouds.get(1).x >= game.ScreenWidth());
	}

	@Test
	public void aCrashLeadsToTheGameOverScreenAfterTheDelay() {
		run();
		buildingAhead(30);
		game.Step();
		assertTrue(game.game_over);
		assertTrue(shadowOf(game.sp).wasResourcePlayed(R.raw.loose));
		// The hit step plus gameover_delay - 1 more still leave the state at GAMEPLAY; the next
		// step switches it.
		for (int i = 0; i < game.gameover_delay - 1; i++) {
			game.Step();
		}
		assertEquals(game.GAMEPLAY, game.state);
		assertNull(nameBox());
		game.Step();
		assertEquals(game.GAMEOVER, game.state);
		// The box is empty, showing the default name as its hint.
		assertEquals(getString(R.string.Default_topscore_name), nameBox().getHint().toString());
		draw();
	}

	@Test
	public void homeReplayAndBackSaveTheScoreAndEveryThirdGameOverShowsAnAd() {
		crash();
		assertNull(ShadowDialog.getLatestDialog());
		// The score is set after the crash and before leaving, so the value saved is the one held
		// when the player leaves.
		game.score = 4;
		nameBox().setText("Rex");
		tap(game.btn_Home);
		assertEquals(game.MENU, game.state);
		assertNull(nameBox());

		crash();
		game.score = 9;
		// Replay saves too; the box was left empty, so the score goes under the default name.
		tap(game.btn_Replay);
		assertEquals(game.GAMEPLAY, game.state);
		tap(320, 180);
		buildingAhead(30);
		steps(22);
		assertEquals(game.GAMEOVER, game.state);
		// The third game over in this run of the app shows an ad dialog; the first showed none.
		Dialog ad = ShadowDialog.getLatestDialog();
		assertTrue(ad.isShowing());
		game.score = 6;
		nameBox().setText("Ann");
		game.onBackPressed();
		assertEquals(game.MENU, game.state);

		HighScoreManager.Highscore[] list = game.highscoreManager.load_localscores();
		assertEquals(3, list.length);
		assertEquals(getString(R.string.Default_topscore_name), list[0].hiscorename);
		assertEquals(9, list[0].highscore);
		assertEquals("Ann", list[1].hiscorename);
		// Saved best first: 9 under the default name, 6 as Ann, 4 as Rex.
		assertEquals("Rex", list[2].hiscorename);
		assertEquals(4, list[2].highscore);
	}

	@Test
	public void theHighScoresScreenListsTheSavedScoresBestFirst() {
		// Saved directly, lower first, to show that the list screen sorts them.
		game.highscoreManager.newScore(3, "Low");
		game.highscoreManager.newScore(8, "High");
		tap(game.btn_Highscores);
		assertEquals(game.HIGHSCORES, game.state);
		assertEquals("High", game.highscore_list[0].hiscorename);
		assertEquals("Low", game.highscore_list[1].hiscorename);
		draw();
		tap(game.btn_Home);
		assertEquals(game.MENU, game.state);
	}

	@Test
	public void thePauseButtonAndLeavingTheAppPauseARun() {
		run();
		tap(game.btn_pause);
		assertTrue(game.pause);
		float x = game.stickman.x;
		steps(5);
		assertEquals(x, game.stickman.x, 0);
		// While paused, a tap anywhere resumes the run.
		tap(320, 180);
		assertFalse(game.pause);
		steps(5);
		assertTrue(game.stickman.x > x);

		controller.pause();
		// Leaving the app pauses the run, and coming back leaves it paused.
		assertTrue(game.pause);
		controller.resume();
		x = game.stickman.x;
		steps(5);
		assertEquals(x, game.stickman.x, 0);

		controller.pause().stop().destroy();
		// The sounds' native player is freed: PlayerBase's state 0 is PLAYER_STATE_RELEASED.
		assertEquals(0, (int) ReflectionHelpers.getField(game.sp, "mState"));
	}

	@Test
	public void theMuteButtonTogglesEverySoundAndItsPicture() {
		tap(game.btn_sound_mute);
		assertTrue(game.sound_muted);
		assertSame(game.sound_off, game.btn_sound_mute.sprite);
		run();
		touch(MotionEvent.ACTION_DOWN, 320, 180);
		assertFalse(shadowOf(game.sp).wasResourcePlayed(R.raw.jump));
		tap(game.btn_sound_mute);
		assertFalse(game.sound_muted);
		assertSame(game.sound_on, game.btn_sound_mute.sprite);
	}

	@Test
	public void backGoesToTheMenuAndFromTheMenuAsksBeforeLeaving() {
		run();
		game.onBackPressed();
		assertEquals(game.MENU, game.state);
		tap(game.btn_Highscores);
		game.onBackPressed();
		assertEquals(game.MENU, game.state);

		game.onBackPressed();
		// The negative button closes the question and keeps the game open.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(game.isFinishing());
		tap(game.btn_Exit);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work that the positive click posts.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(game).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(game.isFinishing());
	}

	@Test
	public void rateOpensTheStorePageOrSaysItCannot() {
		tap(game.btn_rate);
		assertEquals(Uri.parse("market://details?id=com.tornenia.rundinosaur"),
				shadowOf(game).getNextStartedActivity().getData());
		// From here, starting an activity that nothing resolves throws, so the game takes its
		// fallback path.
		shadowOf(game.getApplication()).checkActivities(true);
		tap(game.btn_rate);
		assertEquals(getString(R.string.unable_to_reach_market), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void socialButtonsOpenTheAppPageElseTheWebPage() {
		tap(game.btn_Twitter);
		assertEquals("twitter", shadowOf(game).getNextStartedActivity().getData().getScheme());
		tap(game.btn_Facebook);
		assertEquals("fb", shadowOf(game).getNextStartedActivity().getData().getScheme());
		tap(game.btn_Instagram);
		// With no activity check, each button's first choice starts: the app's own scheme or
		// package.
		assertEquals("com.instagram.android", shadowOf(game).getNextStartedActivity().getPackage());

		shadowOf(game.getApplication()).checkActivities(true);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		String[] pages = {"https://twitter.com/#!/examplestudio", "http://www.facebook.com/100000000000000",
				"http://instagram.com/examplestudio"};
		for (String page : pages) {
			// Only the web pages resolve, to a made-up browser, so each button falls back to its
			// page.
			shadowOf(game.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
		}
		Button[] buttons = {game.btn_Twitter, game.btn_Facebook, game.btn_Instagram};
		for (int i = 0; i < buttons.length; i++) {
			tap(buttons[i]);
			assertEquals(pages[i], shadowOf(game).getNextStartedActivity().getDataString());
		}
	}

	@Test
	public void facebookShareGoesToTheAppOrShowsTheError() {
		crash();
		tap(game.share_facebook);
		Intent share = shadowOf(game).getNextStartedActivity();
		assertEquals("com.facebook.katana", share.getPackage());
		// The score line comes before the newline and the link after it, the same shape that
		// HighScoreManager.postToFacebook builds.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("My score on Run Dinosaur is " + game.score + "\n"));
		shadowOf(game.getApplication()).checkActivities(true);
		tap(game.share_facebook);
		assertEquals(getString(R.string.Error_no_facebook_app_installed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void twitterShareUsesTheAppWhenInstalledElseTheWebIntent() {
		crash();
		tap(game.share_twitter);
		// Without the Twitter app the share opens a tweet page in the browser.
		Intent web = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertTrue(web.getDataString().startsWith("https://twitter.com/intent/tweet?text=Check%20out%20my%20score"));

		PackageInfo twitter = new PackageInfo();
		twitter.packageName = "com.twitter.android";
		shadowOf(game.getPackageManager()).installPackage(twitter);
		tap(game.share_twitter);
		Intent send = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("com.twitter.android.PostActivity", send.getComponent().getClassName());
		// Once the package is installed, the share sends to the app's post screen, with the score
		// in quotes.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("\"" + game.score + "\""));
	}

	String getString(int id) {
		return game.getResources().getString(id);
	}
}
