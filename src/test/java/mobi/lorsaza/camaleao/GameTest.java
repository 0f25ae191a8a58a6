/*
 * Drives MainActivity under Robolectric through whole rounds and checks what each screen shows,
 * the score, the spawn interval, the sounds, the song, the ads and the leaderboards. Each test
 * calls launch and then acts through click, pressKeyShowing, eatFront and missFront, which idle
 * the main looper after every step so that posted UI work has run before anything is asserted.
 * Bugs arrive on a real-time timer, so waitMs sleeps before idling. State is read from views, from
 * private fields and the SoundManager pool by reflection, and from the stubbed Games.Leaderboards.
 * Tests read a leaderboard's best before they play rather than assume it is empty.
 */
package mobi.lorsaza.camaleao;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.util.ArrayList;
import java.util.List;

import mobi.lorsaza.camaleao.activitys.MainActivity;
import mobi.lorsaza.camaleao.fragments.BugLayout;
import mobi.lorsaza.camaleao.util.SoundManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/**
	 * The nine key ids in on-screen order. In easy mode label(kKeys[i]) must be i + 1.
	 */
	private static final int[] kKeys = { R.id.bt_key1, R.id.bt_key2, R.id.bt_key3, R.id.bt_key4,
			R.id.bt_key5, R.id.bt_key6, R.id.bt_key7, R.id.bt_key8, R.id.bt_key9 };

	private ActivityController<MainActivity> mController;
	private MainActivity mActivity;

	@Before
	public void setUp() {
		// Gives every media source a 1000 ms duration and no preparation delay, so the song's
		// MediaPlayer can prepare and play under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new MediaInfo(1000, 0));
	}

	// Stops the round's timer thread, so that it cannot post into the next test.
	@After
	public void tearDown() {
		// Null when a test throws before launch.
		if (mController != null) {
			mController.pause().stop().destroy();
		}
	}

	// Launches the app; a player who has already seen the help starts rounds at once.
	private void launch(boolean sawHelp) {
		// Written before buildActivity so the activity finds it when it is created. commit writes
		// synchronously, so the value is in place before the next line runs.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(MainActivity.kUserDefaults_FirstTime, sawHelp).commit();
		// setup() takes the activity through create, start and resume. The idle that follows runs
		// tasks posted meanwhile, such as the sign-in result that BaseGameActivity posts from
		// onStart.
		mController = Robolectric.buildActivity(MainActivity.class).setup();
		mActivity = mController.get();
		idle();
	}

	private void idle() {
		// Runs the tasks already queued on the main looper, which otherwise stay waiting during
		// the test.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Bugs arrive on a timer thread and eating runs on a worker, both in real time.
	private void waitMs(long ms) throws InterruptedException {
		Thread.sleep(ms);
		idle();
	}

	private void click(int id) {
		mActivity.findViewById(id).performClick();
		idle();
	}

	private String label(int key) {
		// Each key is a ViewGroup whose first child is the TextView with its number.
		return ((TextView) ((ViewGroup) mActivity.findViewById(key)).getChildAt(0)).getText()
				.toString();
	}

	private void pressKeyShowing(int number) {
		for (int key : kKeys) {
			if (label(key).equals("" + number)) {
				mActivity.findViewById(key).performClick();
				idle();
				return;
			}
		}
		// Fails the test when no key shows the number. For example, missFront never asks for 10,
		// because no key shows it.
		throw new AssertionError("no key shows " + number);
	}

	// The bugs on screen, front bug first.
	private List<BugLayout> bugs() {
		List<BugLayout> bugs = new ArrayList<BugLayout>();
		// Starts at the decor view so that bugs are found in any container. They are collected
		// depth-first, in child order.
		collectBugs(mActivity.getWindow().getDecorView(), bugs);
		return bugs;
	}

	private void collectBugs(View view, List<BugLayout> bugs) {
		// A BugLayout's own children are not searched. Hidden bugs are skipped, so bugs().size()
		// counts only visible ones.
		if (view instanceof BugLayout) {
			if (view.getVisibility() == View.VISIBLE) {
				bugs.add((BugLayout) view);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectBugs(((ViewGroup) view).getChildAt(i), bugs);
			}
		}
	}

	private int front() {
		// Throws IndexOutOfBoundsException when no bug is visible.
		return bugs().get(0).getNumber();
	}

	private void eatFront() throws InterruptedException {
		// The right key is the one that makes ten with the front bug: front 3 gives 7, and front 1
		// gives 9. The 250 ms wait lets the eating finish, after which the bug has left the
		// screen.
		pressKeyShowing(10 - front());
		waitMs(250);
	}

	private void missFront() {
		// Presses a key that does not make ten. For n > 1 this is 11 - n, one above the right key:
		// front 3 gives 8. For n = 1 the formula gives 10, which no key shows, so it presses 1
		// instead.
		pressKeyShowing(front() == 1 ? 1 : 11 - front());
	}

	private String text(int id) {
		return ((TextView) mActivity.findViewById(id)).getText().toString();
	}

	private boolean isShown(int id) {
		View view = mActivity.findViewById(id);
		// isShown is false unless the view and every ancestor are visible. An id missing from the
		// current layout gives null, which counts as not shown.
		return view != null && view.isShown();
	}

	private int imageOf(int id) {
		// getCreatedFromResId gives the resource the drawable was made from, so it can be compared
		// with R.animator and R.drawable ids.
		return shadowOf(((ImageView) mActivity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private boolean played(int rawId) {
		// Reads SoundManager's current static pool. initSounds replaces that pool, so only plays
		// on the current pool are seen.
		SoundPool pool = ReflectionHelpers.getStaticField(SoundManager.class, "mSoundPool");
		return shadowOf(pool).wasResourcePlayed(rawId);
	}

	private boolean songPlaying() {
		MediaPlayer player = ReflectionHelpers.getField(mActivity, "mPlayer");
		return player != null && player.isPlaying();
	}

	private long best(String leaderboard) {
		// One-element array so the lambda can write to it. The stub's PendingResult calls the
		// callback inside setResultCallback, so best[0] is set before the return. A leaderboard
		// with no score gives 0.
		final long[] best = { 0 };
		Games.Leaderboards.loadCurrentPlayerLeaderboardScore(null, leaderboard, 0, 0)
				.setResultCallback(result -> {
					LeaderboardScore score = result.getScore();
					best[0] = score == null ? 0 : score.getRawScore();
				});
		return best[0];
	}

	@Test
	public void launchShowsStartScreenPlaysSongAndAsksForAds() {
		// Clears earlier logs so that the AdView check sees only this launch. The stub AdView logs
		// under kTag on every loadAd.
		ShadowLog.clear();
		launch(true);
		assertTrue(isShown(R.id.bt_startEasy));
		assertTrue(isShown(R.id.bt_startHard));
		assertTrue(isShown(R.id.bt_login));
		assertTrue(isShown(R.id.bt_menu));
		assertTrue(isShown(R.id.tv_points));
		assertTrue(songPlaying());
		assertFalse(ShadowLog.getLogsForTag(com.google.android.gms.ads.AdView.kTag).isEmpty());
	}

	@Test
	public void easyRoundShowsOrderedKeysAndBugsArriveOnTimer() throws Exception {
		launch(true);
		click(R.id.bt_startEasy);
		assertTrue(isShown(R.id.bt_key1));
		assertFalse(isShown(R.id.bt_startEasy));
		for (int i = 0; i < 9; i++) {
			assertEquals("" + (i + 1), label(kKeys[i]));
		}
		// A round starts with five bugs. After one 1000 ms easy interval plus margin, there is a
		// sixth.
		assertEquals(5, bugs().size());
		waitMs(1150);
		assertEquals(6, bugs().size());
	}

	@Test
	public void rightKeyEatsFrontBugAndScores() throws Exception {
		launch(true);
		click(R.id.bt_startEasy);
		// Keeps a reference so that the test can check, after the wait, that the bug was removed.
		BugLayout eaten = bugs().get(0);
		pressKeyShowing(10 - eaten.getNumber());
		// The eat sprite and the new score appear at once. The bug leaves only after the wait.
		assertEquals(R.animator.sp_eat, imageOf(R.id.cSprite));
		assertEquals("1", text(R.id.tv_points));
		waitMs(250);
		assertNull(eaten.getParent());
		assertTrue(played(R.raw.eat));
	}

	@Test
	public void wrongKeyEndsRoundWithHudAndSounds() throws Exception {
		// Read before launch. The final screen must show the larger of this stored best and the
		// round's 1 point.
		long bestEasy = best(RuntimeEnvironment.getApplication().getString(R.string.leaderboard_easy));
		launch(true);
		click(R.id.bt_startEasy);
		eatFront();
		missFront();
		assertTrue(played(R.raw.wrong));
		assertTrue(played(R.raw.gameover));
		assertEquals(R.animator.sp_gameover, imageOf(R.id.cSprite));
		assertFalse(isShown(R.id.bt_key1));
		assertTrue(isShown(R.id.bt_again));
		assertEquals("1", text(R.id.tv_final_points));
		assertEquals("" + Math.max(1, bestEasy), text(R.id.tv_max_points));
	}

	@Test
	public void hardRoundShufflesKeysThatReportWhatTheyShow() throws Exception {
		launch(true);
		click(R.id.bt_startHard);
		// The hard interval is 1350 ms and stays 1350 ms after scoring (see the last line), unlike
		// easy mode.
		assertEquals(1350L, (long) ReflectionHelpers.getField(mActivity, "mSpawnInterval"));
		boolean shuffled = false;
		for (int i = 1; i <= 3; i++) {
			eatFront();
			assertEquals("" + i, text(R.id.tv_points));
			String order = "";
			for (int key : kKeys) {
				// Each key's tag matches its label after a shuffle, so a press reports the number
				// the key shows.
				assertEquals(label(key), "" + mActivity.findViewById(key).getTag());
				order += label(key);
			}
			// One order out of the three that differs from ascending is enough.
			shuffled |= !order.equals("123456789");
		}
		assertTrue(shuffled);
		assertEquals(1350L, (long) ReflectionHelpers.getField(mActivity, "mSpawnInterval"));
	}

	@Test
	public void easyIntervalShrinksTwentyMsAPointForNineteenPoints() throws Exception {
		launch(true);
		click(R.id.bt_startEasy);
		assertEquals(1000L, (long) ReflectionHelpers.getField(mActivity, "mSpawnInterval"));
		eatFront();
		// 1000 - 20 * 1 point = 980.
		assertEquals(980L, (long) ReflectionHelpers.getField(mActivity, "mSpawnInterval"));
		// Jumping to 18 by reflection skips the decrements in between. The next eat gives 19
		// points and 960 ms, and the 20th point leaves 960 ms, so shrinking stops after point 19.
		ReflectionHelpers.setField(mActivity, "mPoints", 18L);
		eatFront();
		assertEquals("19", text(R.id.tv_points));
		assertEquals(960L, (long) ReflectionHelpers.getField(mActivity, "mSpawnInterval"));
		eatFront();
		assertEquals(960L, (long) ReflectionHelpers.getField(mActivity, "mSpawnInterval"));
	}

	@Test
	public void bestOnlyRisesAndEachModeKeepsItsOwn() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// At least 2, because this round scores 2 before the miss.
		long bestEasy = Math.max(2, best(app.getString(R.string.leaderboard_easy)));
		long bestHard = best(app.getString(R.string.leaderboard_hard));
		launch(true);
		click(R.id.bt_startEasy);
		eatFront();
		eatFront();
		missFront();
		assertEquals("" + bestEasy, text(R.id.tv_max_points));
		click(R.id.bt_again);
		click(R.id.bt_startEasy);
		// A 0-point round leaves the easy best as it was. The hard round next is checked against
		// the hard leaderboard's own best.
		missFront();
		assertEquals("0", text(R.id.tv_final_points));
		assertEquals("" + bestEasy, text(R.id.tv_max_points));
		click(R.id.bt_again);
		click(R.id.bt_startHard);
		missFront();
		assertEquals("" + bestHard, text(R.id.tv_max_points));
	}

	@Test
	public void menuAndHelpStartNoRoundWhenNoneIsRunning() throws Exception {
		launch(true);
		// Opens, closes and opens the menu with no round running. Neither closing the menu nor
		// closing the help may start a round.
		click(R.id.bt_menu);
		click(R.id.bt_menu);
		click(R.id.bt_menu);
		click(R.id.bt_help);
		click(R.id.bt_help_ok);
		waitMs(350);
		assertTrue(bugs().isEmpty());
		assertFalse(isShown(R.id.bt_again));

		click(R.id.bt_menu);
		click(R.id.bt_startEasy);
		missFront();
		int left = bugs().size();
		// After game over, closing the menu must not restart the timer, so the bug count stays the
		// same.
		click(R.id.bt_menu);
		click(R.id.bt_menu);
		waitMs(350);
		assertEquals(left, bugs().size());
		click(R.id.bt_again);
		assertTrue(isShown(R.id.bt_startEasy));
	}

	@Test
	@Config(qualifiers = "w200dp")
	public void rowReachingScreenWidthEndsRound() throws Exception {
		launch(true);
		click(R.id.bt_startEasy);
		waitMs(1150);
		assertEquals(R.animator.sp_gameover, imageOf(R.id.cSprite));
		assertTrue(played(R.raw.gameover));
		assertFalse(isShown(R.id.bt_key1));
		assertTrue(isShown(R.id.bt_again));
	}

	@Test
	public void againReturnsToStartAndANewRoundStarts() throws Exception {
		launch(true);
		click(R.id.bt_startEasy);
		eatFront();
		missFront();
		click(R.id.bt_again);
		assertFalse(isShown(R.id.bt_again));
		assertTrue(isShown(R.id.bt_startEasy));
		click(R.id.bt_startEasy);
		assertEquals("0", text(R.id.tv_points));
		assertTrue(isShown(R.id.bt_key1));
		assertEquals(5, bugs().size());
		eatFront();
		assertEquals("1", text(R.id.tv_points));
	}

	@Test
	public void helpComesOnlyBeforeTheFirstRoundEver() throws Exception {
		// false means the help has not been seen, so the first start shows it. A key pressed while
		// the help is up scores nothing.
		launch(false);
		click(R.id.bt_startEasy);
		assertTrue(isShown(R.id.bt_help_ok));
		pressKeyShowing(10 - front());
		assertEquals("0", text(R.id.tv_points));
		click(R.id.bt_help_ok);
		waitMs(300);
		assertFalse(isShown(R.id.bt_help_ok));
		eatFront();
		assertEquals("1", text(R.id.tv_points));
		missFront();
		click(R.id.bt_again);
		click(R.id.bt_startEasy);
		// The second start skips the help.
		assertFalse(isShown(R.id.bt_help_ok));
		eatFront();
		assertEquals("1", text(R.id.tv_points));
	}

	@Test
	public void menuPausesTheRoundAndClosingItResumes() throws Exception {
		launch(true);
		click(R.id.bt_startEasy);
		click(R.id.bt_menu);
		assertTrue(isShown(R.id.bt_help));
		assertTrue(isShown(R.id.bt_sound));
		assertTrue(isShown(R.id.bt_song));
		// A key pressed while the menu is open is ignored, and no bug spawns during the wait.
		pressKeyShowing(10 - front());
		waitMs(1150);
		assertEquals("0", text(R.id.tv_points));
		assertEquals(5, bugs().size());
		click(R.id.bt_menu);
		waitMs(350);
		assertFalse(isShown(R.id.bt_help));
		eatFront();
		assertEquals("1", text(R.id.tv_points));
	}

	@Test
	public void helpFromMenuOpensAndOkCloses() throws Exception {
		launch(true);
		click(R.id.bt_menu);
		click(R.id.bt_help);
		assertTrue(isShown(R.id.bt_help_ok));
		click(R.id.bt_help_ok);
		waitMs(300);
		assertFalse(isShown(R.id.bt_help_ok));

		click(R.id.bt_help);
		// Back closes the help just as OK does.
		mActivity.onBackPressed();
		waitMs(300);
		assertFalse(isShown(R.id.bt_help_ok));
		click(R.id.bt_help);
		assertTrue(isShown(R.id.bt_help_ok));
	}

	@Test
	public void soundButtonMutesAndUnmutesEffects() throws Exception {
		launch(true);
		click(R.id.bt_menu);
		click(R.id.bt_sound);
		assertEquals(R.drawable.bt_sound_off, imageOf(R.id.bt_sound));
		// Muting also turns off click sounds on the buttons. This survives the round (checked
		// after Again).
		assertFalse(mActivity.findViewById(R.id.bt_startEasy).isSoundEffectsEnabled());
		assertFalse(mActivity.findViewById(R.id.bt_menu).isSoundEffectsEnabled());
		click(R.id.bt_menu);
		click(R.id.bt_startEasy);
		eatFront();
		missFront();
		assertFalse(played(R.raw.eat));
		assertFalse(played(R.raw.wrong));
		assertFalse(played(R.raw.gameover));
		click(R.id.bt_again);
		assertFalse(mActivity.findViewById(R.id.bt_startEasy).isSoundEffectsEnabled());
		click(R.id.bt_menu);
		click(R.id.bt_sound);
		assertEquals(R.drawable.bt_sound_on, imageOf(R.id.bt_sound));
		assertTrue(mActivity.findViewById(R.id.bt_menu).isSoundEffectsEnabled());
	}

	@Test
	public void musicButtonStopsAndRestartsSong() {
		launch(true);
		click(R.id.bt_menu);
		click(R.id.bt_song);
		assertEquals(R.drawable.bt_song_off, imageOf(R.id.bt_song));
		assertFalse(songPlaying());
		click(R.id.bt_song);
		assertEquals(R.drawable.bt_song_on, imageOf(R.id.bt_song));
		assertTrue(songPlaying());
	}

	@Test
	public void signInShowsSignOutAndScoresAndSignOutReturns() {
		launch(true);
		click(R.id.bt_login);
		assertFalse(isShown(R.id.bt_login));
		assertTrue(isShown(R.id.bt_logout));
		assertTrue(isShown(R.id.bt_score));
		click(R.id.bt_logout);
		assertTrue(isShown(R.id.bt_login));
		assertFalse(isShown(R.id.bt_logout));
		assertFalse(isShown(R.id.bt_score));
	}

	@Test
	public void signedInScoresGoToLeaderboardsAndAreReadBack() throws Exception {
		String hard = RuntimeEnvironment.getApplication().getString(R.string.leaderboard_hard);
		long before = best(hard);
		launch(true);
		click(R.id.bt_login);
		click(R.id.bt_startHard);
		// Runs before + 1 times, so the signed-in hard score beats the stored best by one. The
		// miss then submits it.
		for (int i = 0; i <= before; i++) {
			eatFront();
		}
		missFront();
		assertEquals(before + 1, best(hard));
		click(R.id.bt_again);
		click(R.id.bt_score);
		Intent started = shadowOf(mActivity).getNextStartedActivity();
		// The score button starts an intent with the stub's show-leaderboards action.
		assertEquals(Leaderboards.kActionShowLeaderboards, started.getAction());

		// A new activity has a new, unconnected client, so this round is played signed out and
		// still shows the submitted best.
		launch(true);
		click(R.id.bt_startHard);
		missFront();
		assertEquals("" + (before + 1), text(R.id.tv_max_points));
	}

	@Test
	public void interstitialIsShownAfterEveryFifthRound() throws Exception {
		ShadowLog.clear();
		launch(true);
		for (int round = 1; round <= 5; round++) {
			click(R.id.bt_startEasy);
			missFront();
			// The stub InterstitialAd logs only in show, so the log count is 0 for rounds 1 to 4
			// and 1 after the fifth.
			assertEquals(round == 5 ? 1 : 0,
					ShadowLog.getLogsForTag(com.google.android.gms.ads.InterstitialAd.kTag).size());
			click(R.id.bt_again);
		}
	}

	@Test
	public void backgroundPausesRoundAndStopsSongReturnPlaysIt() throws Exception {
		launch(true);
		// pause().stop() stands for going to the background, and restart().start().resume() for
		// coming back.
		mController.pause().stop();
		assertFalse(songPlaying());
		mController.restart().start().resume();
		idle();
		assertTrue(songPlaying());

		click(R.id.bt_startEasy);
		mController.pause().stop();
		assertFalse(songPlaying());
		// In the background a key press scores nothing and no bug spawns.
		pressKeyShowing(10 - front());
		waitMs(1150);
		assertEquals(5, bugs().size());
		assertEquals("0", text(R.id.tv_points));
		mController.restart().start().resume();
		idle();
		assertTrue(songPlaying());
	}
}
