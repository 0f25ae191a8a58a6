/*
 * Runs a number-pairing game: numbered bugs are added on a timer to a row beside a chameleon, and
 * the player taps a keyboard number that makes 10 with the front bug's number to have that bug
 * eaten. The spawn timer, the tap handler and the eating steps share mBugs, mStatus and isEating.
 * Timer and worker tasks post their view work to the UI thread, and start, pause and stop are
 * synchronized with the timer's rescheduling. A round runs onStartClick, then newGame, then start,
 * or help and then onOkClick before start. It ends in gameOver on a wrong tap or an over-wide row,
 * which records the score and opens the HUD.
 */
package mobi.lorsaza.camaleao.activitys;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.example.games.basegameutils.BaseGameActivity;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import mobi.lorsaza.camaleao.R;
import mobi.lorsaza.camaleao.fragments.BugLayout;
import mobi.lorsaza.camaleao.fragments.CamaleonLayout;
import mobi.lorsaza.camaleao.fragments.HUDFragment;
import mobi.lorsaza.camaleao.fragments.HelpFragment;
import mobi.lorsaza.camaleao.fragments.KeyboardFragment;
import mobi.lorsaza.camaleao.fragments.StartFragment;
import mobi.lorsaza.camaleao.util.SoundManager;

@SuppressLint("NewApi")
public class MainActivity extends BaseGameActivity implements
		KeyboardFragment.OnNumberTouch, HUDFragment.OnAgainClick,
		StartFragment.OnStartClick, HelpFragment.OnOkClick,
		StartFragment.OnGoogleClick {

	public static final String kSharedPreferences = "MyPreferences";
	public static final String kUserDefaults_FirstTime = "defaults_FirstTime";

	// Interstitial ID
	public static final String kAD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

	/**
	 * Bugs in the order they were added; the bug at index i is child i+1 of mAnimFrame, after the
	 * chameleon at child 0, and only index 0 can be eaten.
	 */
	private ArrayList<BugLayout> mBugs = new ArrayList<BugLayout>();
	private CamaleonLayout mCamaleon;
	/**
	 * These are spawn intervals in milliseconds. mSpawnInterval starts from one of them and shrinks
	 * in easy mode as points are scored.
	 */
	private static long kGameTimerHard = 1350, kGameTimerEasy = 1000;// millisec
	/**
	 * kPointValue is added to mPoints on each correct tap and also sets the point limit below
	 * which easy mode speeds up.
	 */
	private static int kPointValue = 1, kErrorValue = 0;

	private static int REQUEST_LEADERBOARD = 993;

	private long mSpawnInterval = 0;
	/**
	 * True from a correct tap until the eaten bug is removed; while true, onClickNumber ignores
	 * taps.
	 */
	private boolean isEating = false;

	/**
	 * Start means the spawn timer is running; pause only ever moves Start to Pause, and stop sets
	 * Stop after a game over.
	 */
	private static int kStatusStart = 1, kStatusPause = 2, kStatusStop = 3;
	private int mStatus = kStatusStop;

	private static String mHudTag = "HUDTAG", mHelpTag = "HELPTAG",
			mStartTag = "STARTTAG";

	private long startTime = 0;
	private Timer mTimer;
	private TextView mTv_points;

	private LinearLayout mAnimFrame;

	/**
	 * Each flag mirrors whether its fragment is currently added; the open*View methods flip them,
	 * so an open call must be paired with a second call that closes.
	 */
	private boolean mHudOpen = false, mHelpOpen = false, mStartOpen = false,
			mMenuOpen = false;

	private AdView mAdView;

	private KeyboardFragment mKeyboard;
	private HUDFragment mHudFrag;
	private HelpFragment mHelpFrag;
	private StartFragment mStartFrag;

	private InterstitialAd mInterstitial;

	private ImageView mBt_menu, mBt_help, mBt_sound, mBt_song;

	private MediaPlayer mPlayer;

	/**
	 * alreadyOpen is saved under kUserDefaults_FirstTime and turns true once the help screen has
	 * been shown by the first newGame.
	 */
	private boolean isHard, isMuteSound = false, isMuteSong = false, alreadyOpen = false;
	private long mBestPointsEasy, mBestPointsHard, mPoints;

	/**
	 * One static thread runs the delayed menu-hiding and eating tasks; each task hops back to the
	 * UI thread before it touches views.
	 */
	private static final ScheduledExecutorService worker = Executors
			.newSingleThreadScheduledExecutor();

	/**
	 * Counts calls to newGame; gameOver uses it to show an interstitial on every fifth game.
	 */
	private int mCountPlay = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Read before any newGame, which uses alreadyOpen to decide whether help comes first.
		getPreferences();
		playSong();

		SoundManager s = SoundManager.getInstance();
		s.initSounds(this);
		s.loadSounds();

		getActionBar().hide();
		loadLeaderboards();

		mTv_points = (TextView) findViewById(R.id.tv_points);
        Typeface font = Typeface.createFromAsset(getAssets(), "Oswald-Bold.otf");  
	    mTv_points.setTypeface(font);
	    TextView tv_you = (TextView) findViewById(R.id.tv_you);
	    tv_you.setTypeface(font);

		initMenu();
		initAnimationView();
		initSprite();
		initInterstitialAd();

		// Load the banner ad
		mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();

		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
			}
		});
		mAdView.loadAd(adRequest);

		// The keyboard starts in easy mode; onStartClick sets the chosen mode before newGame adds
		// the fragment.
		addKeyboard(false);
		mHudFrag = new HUDFragment(this);
		mHudFrag.setOnAgainClick(this);

		mHelpFrag = new HelpFragment(this);
		mHelpFrag.setOnOkClick(this);

		mStartFrag = new StartFragment(this);
		mStartFrag.setOnStartClick(this);
		mStartFrag.setOnGoogleClick(this);

		// The start screen is shown first, and nothing runs until its onStartClick.
		openStartView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection.
		switch (item.getItemId()) {
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onActivityResult(int request, int response, Intent data) {
		super.onActivityResult(request, response, data);
	}

	@Override
	public void onBackPressed() {
		// Back closes the help screen the way its OK does, so mHelpOpen stays in step with it.
		if (mHelpOpen) {
			onOkClick();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (mStartFrag != null) {
			mStartFrag.onSignInSucceeded();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		pause();
		stopSong();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mStatus == kStatusStart) {
			start();
		}
		// onPause released the song; at launch onCreate has just started it.
		if (mPlayer == null) {
			playSong();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		pause();
	}

	/**
	 * Builds the bug row as a horizontal layout pinned to the top right, with clipping off so
	 * sprites may draw past its bounds. The front and keyboard views are brought forward so they
	 * stay above this row, which is added after them.
	 */
	private void initAnimationView() {
		mAnimFrame = new LinearLayout(this);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mAnimFrame.setLayoutParams(params);

		mAnimFrame.setOrientation(LinearLayout.HORIZONTAL);
		mAnimFrame.setClipChildren(false);
		mAnimFrame.setGravity(Gravity.RIGHT | Gravity.TOP);

		RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl);
		rl.addView(mAnimFrame);
		rl.setClipChildren(false);
		findViewById(R.id.front).bringToFront();
		findViewById(R.id.key_container).bringToFront();
	}

	private void addKeyboard(boolean isHard) {
		this.isHard = isHard;
		mKeyboard = new KeyboardFragment(isHard, this);
		mKeyboard.setOnNumberTouch(this);
	}

	/**
	 * The chameleon is the row's first child; newGame keeps child 0 when it clears the row.
	 */
	private void initSprite() {
		mCamaleon = new CamaleonLayout(this);
		mCamaleon.setClipChildren(false);
		mAnimFrame.addView(mCamaleon);
	}

	private void initMenu() {
		mBt_menu = (ImageView) findViewById(R.id.bt_menu);
		mBt_help = (ImageView) findViewById(R.id.bt_help);
		mBt_sound = (ImageView) findViewById(R.id.bt_sound);
		mBt_song = (ImageView) findViewById(R.id.bt_song);

		mBt_menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing the menu resumes play through start only if the game was paused.
				if (mMenuOpen) {
					mMenuOpen = false;
					closeMenu();
					if (mStatus == kStatusPause) {
						start();
					}
				} else {
					pause();
					mMenuOpen = true;
					openMenu();
				}
			}
		});

		mBt_help.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openHelpView();
			}
		});

		// isMuteSound gates every SoundManager call in this class; the branches also switch click
		// sounds on the menu buttons and the start fragment.
		mBt_sound.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isMuteSound) {
					isMuteSound = false;
					mBt_sound.setImageResource(R.drawable.bt_sound_on);
					mBt_sound.setSoundEffectsEnabled(true);
					mBt_song.setSoundEffectsEnabled(true);
					mBt_help.setSoundEffectsEnabled(true);
					mBt_menu.setSoundEffectsEnabled(true);
					mStartFrag.setSoundEnabled(true);
				} else {
					isMuteSound = true;
					mBt_sound.setImageResource(R.drawable.bt_sound_off);
					mBt_sound.setSoundEffectsEnabled(false);
					mBt_song.setSoundEffectsEnabled(false);
					mBt_help.setSoundEffectsEnabled(false);
					mBt_menu.setSoundEffectsEnabled(false);
					mStartFrag.setSoundEnabled(false);
				}
			}
		});

		// Unmuting builds and starts a new player, and muting releases the current one.
		mBt_song.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isMuteSong) {
					isMuteSong = false;
					mBt_song.setImageResource(R.drawable.bt_song_on);
					playSong();
				} else {
					isMuteSong = true;
					mBt_song.setImageResource(R.drawable.bt_song_off);
					stopSong();
				}
			}
		});
	}

	@Override
	public void onSignInSucceeded() {
		if (mStartFrag != null) {
			mStartFrag.onSignInSucceeded();
		}
	}

	@Override
	public void onSignInFailed() {
		if (mStartFrag != null) {
			mStartFrag.onSignInFailed();
		}
	}

	private void initInterstitialAd() {
		mInterstitial = new InterstitialAd(this);
		mInterstitial.setAdUnitId(kAD_UNIT_ID);

		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitial.loadAd(adRequest);
	}

	/**
	 * Does nothing while no interstitial has loaded.
	 */
	public void displayInterstitial() {
		if (mInterstitial.isLoaded()) {
			mInterstitial.show();
			// A shown interstitial is used up, so the next one is requested.
			mInterstitial.loadAd(new AdRequest.Builder().build());
		}
	}

	/**
	 * Fetches the player's all-time public score for each mode into mBestPointsEasy and
	 * mBestPointsHard; a null result resets the best to 0, while a null score keeps the current
	 * value.
	 */
	private void loadLeaderboards() {
		Games.Leaderboards
				.loadCurrentPlayerLeaderboardScore(getApiClient(),
						getString(R.string.leaderboard_easy),
						LeaderboardVariant.TIME_SPAN_ALL_TIME,
						LeaderboardVariant.COLLECTION_PUBLIC)
				.setResultCallback(
						new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
							@Override
							public void onResult(
									Leaderboards.LoadPlayerScoreResult result) {
								if (result != null) {
									LeaderboardScore score = result.getScore();
									if (score != null) {
										mBestPointsEasy = score.getRawScore();
									}
								} else {
									mBestPointsEasy = 0;
								}
							}
						});

		Games.Leaderboards
				.loadCurrentPlayerLeaderboardScore(getApiClient(),
						getString(R.string.leaderboard_hard),
						LeaderboardVariant.TIME_SPAN_ALL_TIME,
						LeaderboardVariant.COLLECTION_PUBLIC)
				.setResultCallback(
						new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
							@Override
							public void onResult(
									Leaderboards.LoadPlayerScoreResult result) {
								if (result != null) {
									LeaderboardScore score = result.getScore();
									if (score != null) {
										mBestPointsHard = score.getRawScore();
									}
								} else {
									mBestPointsHard = 0;
								}
							}
						});
	}

	/**
	 * ObjectAnimator "x" and "y" animate to absolute positions: help goes to (75, 3) dp, sound to
	 * (50, 50) and song to (3, 75), about a quarter circle, each over 250 ms.
	 */
	private void openMenu() {
		mBt_help.setVisibility(View.VISIBLE);
		mBt_sound.setVisibility(View.VISIBLE);
		mBt_song.setVisibility(View.VISIBLE);

		ValueAnimator xAnimHelp = ObjectAnimator.ofFloat(mBt_help, "x",
				dpToPx(75));
		xAnimHelp.setDuration(250);

		ValueAnimator yAnimHelp = ObjectAnimator.ofFloat(mBt_help, "y",
				dpToPx(3));
		yAnimHelp.setDuration(250);

		AnimatorSet animatorSetHelp = new AnimatorSet();

		animatorSetHelp.play(xAnimHelp).with(yAnimHelp);
		animatorSetHelp.start();

		ValueAnimator xAnimSound = ObjectAnimator.ofFloat(mBt_sound, "x",
				dpToPx(50));
		xAnimSound.setDuration(250);

		ValueAnimator yAnimSound = ObjectAnimator.ofFloat(mBt_sound, "y",
				dpToPx(50));
		yAnimSound.setDuration(250);

		AnimatorSet animatorSetSound = new AnimatorSet();

		animatorSetSound.play(xAnimSound).with(yAnimSound);
		animatorSetSound.start();

		ValueAnimator xAnimSong = ObjectAnimator.ofFloat(mBt_song, "x",
				dpToPx(3));
		xAnimSong.setDuration(250);

		ValueAnimator yAnimSong = ObjectAnimator.ofFloat(mBt_song, "y",
				dpToPx(75));
		yAnimSong.setDuration(250);

		AnimatorSet animatorSet = new AnimatorSet();

		animatorSet.play(xAnimSong).with(yAnimSong);
		animatorSet.start();
	}
	

	/**
	 * Moves the three buttons to negative absolute positions, up and left out of sight, then hides
	 * them after 300 ms, once the 250 ms animations have ended.
	 */
	private void closeMenu() {
		ValueAnimator xAnimHelp = ObjectAnimator.ofFloat(mBt_help, "x",
				dpToPx(-75));
		xAnimHelp.setDuration(250);

		ValueAnimator yAnimHelp = ObjectAnimator.ofFloat(mBt_help, "y",
				dpToPx(-3));
		yAnimHelp.setDuration(250);

		AnimatorSet animatorSetHelp = new AnimatorSet();

		animatorSetHelp.play(xAnimHelp).with(yAnimHelp);
		animatorSetHelp.start();

		ValueAnimator xAnimSound = ObjectAnimator.ofFloat(mBt_sound, "x",
				dpToPx(-50));
		xAnimSound.setDuration(250);

		ValueAnimator yAnimSound = ObjectAnimator.ofFloat(mBt_sound, "y",
				dpToPx(-50));
		yAnimSound.setDuration(250);

		AnimatorSet animatorSetSound = new AnimatorSet();

		animatorSetSound.play(xAnimSound).with(yAnimSound);
		animatorSetSound.start();

		ValueAnimator xAnimSong = ObjectAnimator.ofFloat(mBt_song, "x",
				dpToPx(-3));
		xAnimSong.setDuration(250);

		ValueAnimator yAnimSong = ObjectAnimator.ofFloat(mBt_song, "y",
				dpToPx(-75));
		yAnimSong.setDuration(250);

		AnimatorSet animatorSet = new AnimatorSet();

		animatorSet.play(xAnimSong).with(yAnimSong);
		animatorSet.start();

		final Runnable task = new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mBt_help.setVisibility(View.INVISIBLE);
						mBt_sound.setVisibility(View.INVISIBLE);
						mBt_song.setVisibility(View.INVISIBLE);
					}
				});
			}
		};

		worker.schedule(task, 300, TimeUnit.MILLISECONDS);
	}

	/**
	 * Runs on the timer thread, so the work is posted to the UI thread, and mStatus is checked
	 * again there because a pause can arrive between the tick and the post.
	 */
	private void addNumber() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mStatus == kStatusStart) {
					if (!isEating) {
						mCamaleon.normalAnimation();
					}

					Integer number = getRandomNumber();
					BugLayout bug_layout = new BugLayout(MainActivity.this,
							number);
					mBugs.add(bug_layout);
					mAnimFrame.addView(bug_layout, mBugs.size());

					// The new bug sits at half the row height plus 0 to 6 px; refreshNumbers then
					// spreads all bugs up and down.
					float y = mAnimFrame.getHeight() / 2;
					y += getRandomY();
					bug_layout.setY(y);
					refreshNumbers();

					Display display = getWindowManager().getDefaultDisplay();
					Point size = new Point();
					display.getSize(size);
					int width = size.x;

					// The round ends once the row reaches within 50 px of the display width.
					// getWidth reports the last layout pass, which may not yet include the bug
					// just added.
					if (mAnimFrame.getWidth() >= width - 50) {
						gameOver();
					}
				}
			}
		});
	}

	/**
	 * Called from newGame on the UI thread, so runOnUiThread runs it at once; it has no status or
	 * width check.
	 */
	private void addInitialNumber() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Integer number = getRandomNumber();
				BugLayout bug_layout = new BugLayout(MainActivity.this, number);
				mBugs.add(bug_layout);
				mAnimFrame.addView(bug_layout, mBugs.size());

				float y = mAnimFrame.getHeight() / 2;
				y += getRandomY();
				bug_layout.setY(y);

				refreshNumbers();
			}
		});
	}

	/**
	 * Eats the front bug in two delayed steps on the worker thread; the animation starts only if
	 * no eat is already under way.
	 */
	void eat() {
		if (!isEating) {
			mCamaleon.eatAnimation();
		}

		isEating = true;

		final Runnable task = new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mBugs.size() > 0 && mStatus == kStatusStart) {
							BugLayout bug = mBugs.get(0);

							if (bug.getVisibility() == View.INVISIBLE) {
								mAnimFrame.removeView(bug);
								mBugs.remove(bug);
								mCamaleon.normalAnimation();
								isEating = false;
							} else {
								if (!isMuteSound) {
									SoundManager
											.playSound(SoundManager.kSound_Eat);
								}
								bug.setVisibility(View.INVISIBLE);
							}
						} else {
							isEating = false;
						}
					}
				});
			}
		};

		// Trace: tap at 0 ms; at 80 ms the visible front bug plays the eat sound and is hidden; at
		// 150 ms the hidden bug is removed and isEating is cleared. If the game is no longer
		// running or no bug is left, a step just clears isEating.
		worker.schedule(task, 80, TimeUnit.MILLISECONDS);
		worker.schedule(task, 150, TimeUnit.MILLISECONDS);

	}

	private void refreshNumbers() {
		for (int i = 0; i < mBugs.size(); i++) {
			// The sign alternates from the newest bug back: with 3 bugs, i=0 gives -1, i=1 gives
			// +1 and i=2 gives -1, so neighbours sit on opposite sides of the centre line.
			int sign = (((mBugs.size() - i) % 2) == 0) ? 1 : -1;
			BugLayout bug = mBugs.get(i);

			float y = mAnimFrame.getHeight() / 2;
			y += (getRandomY() * sign);

			bug.setY(y);
		}
	}

	private void gameOver() {
		mCamaleon.gameOverAnimation();
		stop();
		// newGame sets the interval again from the chosen mode.
		mSpawnInterval = 0;

		if (isHard) {
			if (mPoints > mBestPointsHard) {
				mBestPointsHard = mPoints;
			}

			if (getApiClient().isConnected()) {
				Games.Leaderboards.submitScore(getApiClient(),
						getString(R.string.leaderboard_hard), mPoints);
			}
		} else {
			if (mPoints > mBestPointsEasy) {
				mBestPointsEasy = mPoints;
			}

			if (getApiClient().isConnected()) {
				Games.Leaderboards.submitScore(getApiClient(),
						getString(R.string.leaderboard_easy), mPoints);
			}
		}

		if (!isMuteSound) {
			SoundManager.playSound(SoundManager.kSound_GameOver);
		}

		FragmentTransaction ft = this.getSupportFragmentManager()
				.beginTransaction();
		// The keyboard fragment is removed here so that newGame can add the same instance again.
		ft.remove(mKeyboard);
		ft.commit();

		openHUDView();

		// mCountPlay is raised by newGame, so the first game counts 1 and the ad shows after games
		// 5, 10 and so on.
		if (mCountPlay % 5 == 0) {
			displayInterstitial();
		}
	}

	private void newGame() {
		mPoints = 0;
		mCountPlay++;
		mSpawnInterval = isHard ? kGameTimerHard : kGameTimerEasy;
		mTv_points.setText(mPoints + "");

		Log.e("TESTEEE", "mAnimFrame.getChildCount() : "
				+ mAnimFrame.getChildCount());

		// Keeps child 0, the chameleon, and drops every bug view.
		if (mAnimFrame.getChildCount() > 1) {
			mAnimFrame.removeViews(1, mAnimFrame.getChildCount() - 1);
		}
		// Removing the list's own elements empties it, matching the cleared row.
		mBugs.removeAll(mBugs);

		FragmentTransaction ft = this.getSupportFragmentManager()
				.beginTransaction();
		ft.add(R.id.key_container, mKeyboard);
		ft.commit();
		
		mCamaleon.resetAnimation();

		// Each round starts with five bugs already in the row.
		for (int i = 0; i < 5; i++) {
			addInitialNumber();
		}
		
		// Only the first game ever shows help first; onOkClick then starts the round, because
		// mStatus is still Stop and the keyboard is added.
		if (alreadyOpen) {
			start();
		} else {
			openHelpView();
			setAlreadyOpen(true);
		}
	}

	/**
	 * A fresh Timer is needed each time because a cancelled Timer cannot take new tasks. The first
	 * tick fires after mSpawnInterval, and the timerTask built here records this Timer as its
	 * owner.
	 */
	private synchronized void start() {
		if (mKeyboard != null) {
			mKeyboard.start();
		}

		mStatus = kStatusStart;

		mCamaleon.normalAnimation();

		startTime = System.currentTimeMillis();
		mTimer = new Timer();
		mTimer.schedule(new timerTask(), mSpawnInterval);
	}

	private synchronized void pause() {
		// Only a running game is paused; a stopped one stays stopped.
		if (mStatus == kStatusStart) {
			mStatus = kStatusPause;
			mTimer.cancel();
			mTimer.purge();

			if (mKeyboard != null) {
				mKeyboard.pause();
			}
		}
	}

	/**
	 * Guarded by mTimer, so before the first start nothing changes and mStatus keeps its initial
	 * Stop.
	 */
	private synchronized void stop() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mStatus = kStatusStop;

			if (mKeyboard != null) {
				mKeyboard.pause();
			}
		}
	}

	@Override
	public void onLoginClick() {
		beginUserInitiatedSignIn();
	}

	@Override
	public void onLogoutClick() {
		signOut();
	}

	@Override
	public void onScoreClick() {
		if (getApiClient().isConnected()) {
			startActivityForResult(
					Games.Leaderboards.getAllLeaderboardsIntent(getApiClient()),
					REQUEST_LEADERBOARD);
		}
	}

	// Keyboard clicked
	@Override
	public void onClickNumber(Integer number) {
		// Taps count only while a round runs, no eat is under way and at least one bug exists.
		if (mBugs.size() > 0 && !isEating && mStatus == kStatusStart) {
			int index = 0;// Always the first is edible

			Integer last = mBugs.get(index).getNumber();
			// For example, a front bug of 3 is eaten by tapping 7; tapping 6 plays the wrong sound
			// and ends the round.
			if (last + number == 10) {
				eat();
				mKeyboard.shuffleKeyboard();
				mPoints += kPointValue;

				// In easy mode each point below 20 cuts the interval by 20 ms, narrowed from 20.0
				// by the compound assignment. Points 1 to 19 give 19 cuts, so 1000 ms bottoms out
				// at 620 ms, while hard mode stays at 1350 ms.
				if (mPoints < kPointValue * 20 && !isHard) {
					mSpawnInterval -= (kGameTimerEasy * 0.02);
				}
			} else {
				if (!isMuteSound) {
					SoundManager.playSound(SoundManager.kSound_Wrong);
				}

				gameOver();
			}

			mTv_points.setText(mPoints + "");
		}
	}

	@Override
	public void onOkClick() {
		// Calling openHelpView here closes the help screen, because mHelpOpen is true. Only the
		// round that newGame left waiting, with its keyboard added, is started.
		if (mHelpOpen) {
			openHelpView();
			if (mStatus == kStatusStop && mKeyboard.isAdded()) {
				start();
			}
		}
	}

	@Override
	public void onStartClick(Boolean isHard) {
		if (mHelpOpen) {
			openHelpView();
		}

		openStartView();

		this.isHard = isHard;
		mKeyboard.setHard(isHard);
		newGame();
	}

	@Override
	public void onAgainClick() {
		// Closes the HUD and reopens the start screen to pick the next round.
		if (mHudOpen) {
			openHUDView();
			openStartView();
		}
	}

	/**
	 * Toggles: adds the start fragment when mStartOpen is false, otherwise removes it.
	 */
	private void openStartView() {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();

		if (!mStartOpen) {
			mStartOpen = true;
			ft.add(R.id.main_container, mStartFrag, mStartTag).commit();
		} else {
			mStartOpen = false;
			ft.remove(mStartFrag).commit();
		}
	}

	private void openHUDView() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		if (!mHudOpen) {
			mHudOpen = true;
			// The best shown is for the current mode; gameOver has already raised it to mPoints
			// when beaten.
			mHudFrag.setPoints(mPoints, isHard ? mBestPointsHard
					: mBestPointsEasy);
			ft.add(R.id.main_container, mHudFrag, mHudTag).commit();
		} else {
			mHudOpen = false;
			ft.remove(mHudFrag).commit();
		}
	}

	private void openHelpView() {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();

		// Opening adds the help fragment with a back-stack entry; closing only removes it, both
		// with the same slide animations.
		if (!mHelpOpen) {
			mHelpOpen = true;
			ft.setCustomAnimations(R.animator.amin_bottom_top, R.animator.amin_top_bottom)
					.add(R.id.main_container, mHelpFrag, mHelpTag)
					.addToBackStack(mHudTag).commit();
		} else {
			mHelpOpen = false;
			ft.setCustomAnimations(R.animator.amin_bottom_top, R.animator.amin_top_bottom).remove(mHelpFrag)
					.commit();
		}
	}
	
	/**
	 * Reads the default shared preferences; false when the key has never been saved, so help shows
	 * on the first game.
	 */
	public void getPreferences(){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		alreadyOpen = pref.getBoolean(kUserDefaults_FirstTime, false);
	}
	
	public void setAlreadyOpen(boolean open){
		this.alreadyOpen = open;
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(kUserDefaults_FirstTime, open);
		edit.commit();
	}

	// Random Y
	private Integer getRandomY() {
		// A pixel offset from 0 to 6, used by addNumber, addInitialNumber and refreshNumbers to
		// stagger the bugs vertically.
		return new Random().nextInt(7);
	}

	// Random Number from 1 to 9
	private Integer getRandomNumber() {
		// Because n is from 1 to 9, its complement 10 - n is also from 1 to 9.
		return new Random().nextInt(9) + 1;
	}

	private void prepareSong() {
		try {
			// The player loops the song until stopSong releases it.
			mPlayer = MediaPlayer.create(this, R.raw.song);
			mPlayer.setLooping(true);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	private void playSong() {
		if (!isMuteSong) {
			// Any earlier player is released first, so a second call never leaves two players
			// running.
			stopSong();
			prepareSong();
			mPlayer.start();
		}
	}

	private void stopSong() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			// Cleared after release so that onResume can tell the song needs restarting.
			mPlayer = null;
		}
	}

	public int dpToPx(float dpValue) {
		// Truncates to int; for example, at density 2.0, 75 dp gives 150 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dpValue, getResources().getDisplayMetrics());
	}

	// Timer
	class timerTask extends TimerTask {
		/**
		 * Set when the task is built, right after start or a reschedule has assigned mTimer, so it
		 * names the Timer this task runs on.
		 */
		private final Timer mOwner = mTimer;

		public void run() {
			mainTimer();
			// Each tick reschedules the next one on the same Timer using the current mSpawnInterval,
			// so speed changes from scoring apply from the following tick. Once pause or stop cancels
			// mTimer, or start builds a fresh one, the tick of the old Timer schedules nothing.
			synchronized (MainActivity.this) {
				if (mOwner == mTimer && mStatus == kStatusStart) {
					mTimer.schedule(new timerTask(), mSpawnInterval);
				}
			}
		}
	}

	private void mainTimer() {
		// A tick that arrives after a pause or a stop adds nothing.
		if (mStatus == kStatusStart) {
			addNumber();
		}
	}

}
