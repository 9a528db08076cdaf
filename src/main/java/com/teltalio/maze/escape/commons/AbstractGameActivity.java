/*
 * Runs a level-based game screen around a game view that a subclass supplies. onCreate loads the
 * saved settings, sizes the maze from the selected level, sets up the stop, pin, next and previous
 * buttons, and configures the view. A java.util.Timer calls update() again and again. Each tick
 * either advances the view or, on a win or a loss, stops the timer and opens a dialog on the UI
 * thread. The pin button pauses the timer and runs its own thread that moves the player down row
 * by row, then restarts the timer. Level numbers live in the shared application state and are
 * saved after each change, and onPause stops the timer while onResume starts it.
 */
package com.teltalio.maze.escape.commons;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.TextView;

import com.teltalio.maze.escape.commons.matrix.MatrixCell;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Subclasses supply the layout, the views inside it, the activity opened on stop and every dialog
 * text, while this class owns the timer, the button handling and the level flow.
 */
public abstract class AbstractGameActivity extends BaseActivity {

	/**
	 * A new Timer is made on each startUpdateTimer call, because a cancelled java.util.Timer
	 * cannot schedule tasks again.
	 */
	private Timer updateTimer;

	private AbstractGameView gameView;
	private AdView adView;
	private TextView levelTextView;
	/**
	 * Side length in pixels for the decoded button bitmaps, set once in onCreate.
	 */
	private int buttonWidth;
	/**
	 * Stores the value given to setUpdatePeriod, but startUpdateTimer works out its own interval
	 * from the level and does not read this field.
	 */
	private long updatePeriod;
	/**
	 * True between onResume and onPause, so the pin-drop thread knows whether it may restart the
	 * timer when it finishes.
	 */
	private boolean resumed;

	private static final int DEFAULT_UPDATE_PERIOD = 1000;
	private ImageButton prevButton;
	private ImageButton nextButton;
	private ImageButton pinButton;
	private ImageButton stopButton;

	/**
	 * onCreate calls the view getters once, after setContentView, so they must return views from
	 * the layout given by getGameActivityView.
	 */
	protected abstract int getGameActivityView();
	protected abstract AbstractGameView getGameView();
	protected abstract ImageButton getNextButton();
	protected abstract ImageButton getPrevButton();
	protected abstract ImageButton getPinButton();
	protected abstract TextView getLevelTextView();
	protected abstract ImageButton getStopButton();
	protected abstract Class getDropActivityClass();
	protected abstract String getLevelCompletedString();
	protected abstract String getGameCompletedString();
	protected abstract String getYesString();
	protected abstract String getNoString();
	protected abstract String getNextLevelString();
	protected abstract String getLevelFailedString();
	protected abstract String getRetryLevelString();
	protected abstract String getRestartGameString();

	
	private void updateLevelText() {
		// selectedLevel is zero-based and is shown one-based, so level 0 displays as " Level 1 ".
		this.levelTextView.setText(" Level " + (getApplicationState().selectedLevel + 1) + " ");
	}
	
	private void handleStop() {
		// Opens the subclass's drop activity with request code 0, and this screen stays on the
		// back stack beneath it.
		Intent myIntent = new Intent(this, getDropActivityClass());
		this.startActivityForResult(myIntent, 0);
	}
	
	private void startAnimation() {
		// Fades between full and 80% opacity over 500 ms, reversing forever, so the pin button
		// pulses once a second until a click clears it.
		Animation mAnimation = new AlphaAnimation(1, 0.8f);
		mAnimation.setDuration(500);

		mAnimation.setInterpolator(new LinearInterpolator());

		mAnimation.setRepeatCount(Animation.INFINITE);

		mAnimation.setRepeatMode(Animation.REVERSE);

		pinButton.startAnimation(mAnimation);
	}
	
	/**
	 * Runs on the Timer thread, so the view is redrawn with postInvalidate instead of invalidate.
	 * No redraw is requested once gameState is LEVEL_PAUSED, which is the state update() sets after
	 * a win or a loss.
	 */
	private class UpdateTask extends TimerTask {

		@Override
		public void run() {
			update();
			if (gameView.gameState != AbstractGameView.LEVEL_PAUSED) {
			    gameView.postInvalidate();
			}
		}}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//Remove notification bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Settings are loaded first because selectedLevel and selectedGame are read straight
		// after.
		getApplicationState().loadSettings();		
		Log.d(AbstractGameActivity.class.getName(), "On Create called with selected level " + getApplicationState().selectedLevel);

		setContentView(getGameActivityView());
		this.gameView = getGameView();
		// The maze grows one column per level, so level 0 is START_MAZE_WIDTH wide.
		this.gameView.mazeWidth = getApplicationState().selectedLevel + AbstractStartMenuApplication.START_MAZE_WIDTH;
		this.gameView.gameType = getApplicationState().selectedGame;
		// Integer.valueOf throws NumberFormatException if the aantal_blocks string resource is not
		// a whole number.
		this.gameView.setAantalBlocks(Integer.valueOf(getString(R.string.aantal_blocks)));
		setUpdatePeriod(DEFAULT_UPDATE_PERIOD);

		// One seventh of the screen width, capped at 120 pixels, so a 720-pixel screen gives 102
		// and a 1080-pixel screen gives 154, which is capped to 120.
		this.buttonWidth = GameSingleton.getScreenWidth(getWindowManager()) / 7;
		if (this.buttonWidth > 120)
			this.buttonWidth = 120;

		Bitmap stopImage = ImageHandler.decodeFile(AbstractGameActivity.this, "stop.png",
				buttonWidth);		
		this.stopButton = getStopButton();
		this.stopButton.setImageBitmap(stopImage);

		this.stopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleStop();
			}
		});
		
		this.pinButton = getPinButton();
		Bitmap pinImage = ImageHandler.decodeFile(AbstractGameActivity.this, "pin_button.png",
				buttonWidth);
		this.pinButton.setImageBitmap(pinImage);
		startAnimation();

		this.pinButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handlePinButton();
				v.clearAnimation();
			}
		});
		
		this.nextButton = getNextButton();
		Bitmap nextImage = ImageHandler.decodeFile(AbstractGameActivity.this, "next_button.png",
				buttonWidth);
		this.nextButton.setImageBitmap(nextImage);
		this.nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleNextButton();
			}
		});


		this.prevButton = getPrevButton();
		Bitmap prevImage = ImageHandler.decodeFile(AbstractGameActivity.this, "prev_button.png",
				buttonWidth);
		this.prevButton.setImageBitmap(prevImage);
		this.prevButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handlePrevButton();
			}
		});
		

		this.levelTextView = getLevelTextView();
		updateLevelText();

		Log.d(AbstractGameActivity.class.getName(), " Screen width: " + GameSingleton.getScreenWidth(getWindowManager()) + " screen height "
				+ GameSingleton.getScreenHeigth(getWindowManager()));

		// The timer is not started here; onResume starts it once the screen is visible.
		this.gameView.configureGame(true);
	}

	private void handleNextButton() {
		Log.d(AbstractGameActivity.class.getName(), " Handle Next button");
		// The running level is stopped before selectedLevel changes, so no tick runs against the
		// old maze.
		stopUpdateTimer();

		getApplicationState().selectedLevel++;
		// Next cannot move past the highest level reached so far.
		if (getApplicationState().selectedLevel > getApplicationState().highestLevel) {
			getApplicationState().selectedLevel = getApplicationState().highestLevel;
		}

		updateLevelText();
		getApplicationState().saveSettings();

		// handlePlayButton rebuilds the maze for the new level and restarts the timer.
		handlePlayButton();
	}

	private void handlePrevButton() {
		Log.d(AbstractGameActivity.class.getName(), " Handle Prev button");
		stopUpdateTimer();

		getApplicationState().selectedLevel--;
		// Previous stops at level 0.
		if (getApplicationState().selectedLevel < 0) {
			getApplicationState().selectedLevel = 0;
		}

		updateLevelText();
		getApplicationState().saveSettings();

		handlePlayButton();
	}

	private void handlePinButton() {
		Log.d(AbstractGameActivity.class.getName(), " Handle pin button with animation " + gameView.animationIsRunning);
		// animationIsRunning keeps a second click from starting another drop thread while one is
		// still moving the player.
		if (!gameView.animationIsRunning) {
			// The timer is paused for the whole drop, so update() does not run while this thread
			// moves the player and changes blockingList.
			stopUpdateTimer();
			gameView.animationIsRunning = true;
	
			if (gameView.mPinSound != null) {			
				gameView.mPinSound.start();
			}
			// Drops the player down one row at a time, clearing blocks on the way
			Thread t = new Thread()
			{
			    @Override
			    public void run() 
			    {
			    	// Seconds per row, so every drop takes about two seconds in total; a 10-wide
			    	// maze sleeps 200 ms per row.
			    	float interval = (float) (2.0 / gameView.mazeWidth);
			    	Log.d(AbstractGameActivity.class.getName(), " interval is " + interval );
					try {
						// Moves from the player's current row to the last row (mazeWidth - 1),
						// converting each cell to a pixel point with cellSize and the maze offset.
						for (int j = gameView.player.getY(); j < gameView.mazeWidth; j++) {
							gameView.toggleIndex++;
							gameView.player.setY(j);
							
							Point point = new Point((int) (gameView.player.getX() * gameView.cellSize + AbstractGameView.MAZE_X_OFFSET),
									(int) (gameView.player.getY() * gameView.cellSize + AbstractGameView.MAZE_X_OFFSET));
							
							gameView.player.setCurrentPoint(point);
							
						
							// Each cell the player passes through is removed from blockingList,
							// which is how the level gets emptied and completed.
							MatrixCell c = gameView.maze.getCell(gameView.player.getX(), gameView.player.getY());
							if (gameView.blockingList.contains(c)) {
							    gameView.blockingList.remove(c);
							}
							
							Log.d(AbstractGameActivity.class.getName(), " Render player with y from animation " + gameView.player.getY() + " and poin y " + gameView.player.getCurrentPoint().y);
			
			        			    	gameView.postInvalidate();
			        			     
			        			    	sleep((long) (interval * 1000));
						}			
						// After the drop the player returns to column 0, one row lower than the
						// last drop, and the balloon sits one row above the player.
						gameView.toggleIndex = 0;
						
				    	gameView.player.setX(0);
				    	// maxHeight goes up by one per drop but never past the last row, mazeWidth
				    	// - 1.
				    	if (gameView.maxHeight < gameView.mazeWidth - 1) {
				    	    gameView.maxHeight++;
				    	}	
				    	
				    	gameView.player.setY(gameView.maxHeight);
				    	gameView.yDirectionPlayer = 0;
				    	
						Point point = new Point((int) (gameView.player.getX() * gameView.cellSize + AbstractGameView.MAZE_X_OFFSET),
								(int) (gameView.player.getY() * gameView.cellSize + AbstractGameView.MAZE_X_OFFSET));
						
						gameView.player.setCurrentPoint(point);
						Point point1 = new Point((int) (gameView.player.getX() * gameView.cellSize + AbstractGameView.MAZE_X_OFFSET),
								(int) ((gameView.player.getY() - 1) * gameView.cellSize + AbstractGameView.MAZE_X_OFFSET));
						gameView.balloon.setX(gameView.player.getX());
						gameView.balloon.setY(gameView.player.getY() - 1);
						gameView.balloon.setCurrentPoint(point1);			    	
				    	
						gameView.animationIsRunning = false;
						gameView.postInvalidate();
						// The timer and the animation are started on the UI thread, the timer only
						// while the screen is resumed; onResume starts it otherwise.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (resumed) {
									startUpdateTimer();
								}
								startAnimation();
							}
						});
						if (gameView.blockingList.size() == 0) {
						    Log.i(AbstractGameActivity.class.getName(), " Game is finished ");
						}
					} catch (Exception e) {
						// Any exception, including InterruptedException from sleep, ends the drop
						// at that point and is swallowed.
						e.getLocalizedMessage();
					}
			    }
			};
			
			t.start();  
		} 

	}

	private void handlePlayButton() {
		// Restarts the selected level: the maze width is worked out again from selectedLevel, the
		// view is configured and a new timer is started.
		stopUpdateTimer();

		Log.d(AbstractGameActivity.class.getName(), " Selected level is " + getApplicationState().selectedLevel);
		this.gameView.mazeWidth = getApplicationState().selectedLevel + AbstractStartMenuApplication.START_MAZE_WIDTH;
		this.gameView.configureGame(true);
		this.gameView.initialized = true;
		startUpdateTimer();

	}

	private void handleLevelCompleted() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Settings are saved whichever button is pressed, before the branch runs.
				getApplicationState().saveSettings();
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					// selectedLevel was already incremented in update(), so Yes plays the next
					// level.
					updateLevelText();
					handlePlayButton();
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					handleStop();
					break;

				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getLevelCompletedString() + "!\n" + getNextLevelString() + "?")
				.setPositiveButton(getYesString(), dialogClickListener).setNegativeButton(getNoString(), dialogClickListener)
				.show();
	}
	
	private void handleLevelFailed() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				getApplicationState().saveSettings();
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					// Yes replays the same level, because selectedLevel was left unchanged when
					// the level failed.
					handlePlayButton();
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					handleStop();
					break;

				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String message = getLevelFailedString() + ". " + "\n" + getRetryLevelString() + "?";
		builder.setMessage(message)
				.setPositiveButton(getYesString(), dialogClickListener).setNegativeButton(getNoString(), dialogClickListener)
				.show();
	}

	private void handleGameCompleted() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				getApplicationState().saveSettings();
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					stopUpdateTimer();
					// Yes starts again from level 0, while No replays the current level.
					getApplicationState().selectedLevel = 0;
					updateLevelText();
					handlePlayButton();
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					stopUpdateTimer();
					handlePlayButton();
					break;

				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getGameCompletedString() + "!\n" + getRestartGameString() + "?")
				.setPositiveButton(getYesString(), dialogClickListener).setNegativeButton(getNoString(), dialogClickListener)
				.show();
	}

	@Override
	protected void onDestroy() {
		// The ad is released and the timer cancelled so no tick runs after the activity is gone.
		if (adView != null) {
			adView.destroy();
		}
		if (gameView != null) {
			stopUpdateTimer();
		}
		Log.d(AbstractGameActivity.class.getName(), "On Destroy callsed");
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adView != null) {
			adView.pause();
		}
		// resumed is cleared so that a pin drop which finishes while the screen is paused leaves
		// the timer stopped.
		resumed = false;
		if (gameView != null) {
			stopUpdateTimer();
		}
		Log.d(AbstractGameActivity.class.getName(), "On pause called");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
		resumed = true;
		if (gameView != null) {
			// selectedGame may have changed in another screen, so it is read again before the
			// timer restarts.
			this.gameView.gameType = getApplicationState().selectedGame;
			startUpdateTimer();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		this.adView = this.findViewById(R.id.adGameView);
		// The emulator is registered as a test device, so test ads are requested there.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		if (adView != null) {
			Log.e(AbstractGameActivity.class.getName(), "Ad wordt geladen");
			adView.loadAd(adRequest);
			Log.e(AbstractGameActivity.class.getName(), "Ad is geladen");
		} else {
			Log.e(AbstractGameActivity.class.getName(), "Ad was null!!!!");
		}
		System.out.println("Configure game from onStart");
	}

	private void update() {
		Log.d(AbstractGameActivity.class.getName(), " Calling update met game state " + gameView.gameState);
		// LEVEL_RUNNING with no blocks left counts as a completed level, and LEVEL_FAILED as a
		// failed one. gameState is reset to LEVEL_PAUSED before the timer stops, so a tick already
		// in flight takes neither branch again.
		if (gameView.gameState == AbstractGameView.LEVEL_RUNNING && gameView.blockingList.size() == 0) {
			gameView.gameState = AbstractGameView.LEVEL_PAUSED;
			gameView.animationIsRunning = false;
			stopUpdateTimer();

			this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Runs on the UI thread after a completed level; the level counter is advanced
					// before it is checked against MAXIMUM_LEVEL.
					getApplicationState().selectedLevel++;

					gameView.mPlayerCompleted.start();

					// When the counter reaches MAXIMUM_LEVEL or more, both selectedLevel and
					// highestLevel are set to 29 and the game-completed dialog is shown.
					if (getApplicationState().selectedLevel >= AbstractStartMenuApplication.MAXIMUM_LEVEL) {
						getApplicationState().selectedLevel = 29;
						getApplicationState().highestLevel = 29;
						getApplicationState().saveSettings();
						handleGameCompleted();
					} else {

						// highestLevel only grows, so going back to an earlier level never lowers
						// it.
						if (getApplicationState().selectedLevel >= getApplicationState().highestLevel) {
							getApplicationState().highestLevel = getApplicationState().selectedLevel;
						}
						getApplicationState().saveSettings();
						handleLevelCompleted();
					}
				}
			});

		} else if (gameView.gameState == AbstractGameView.LEVEL_FAILED) {
			gameView.gameState = AbstractGameView.LEVEL_PAUSED;
			gameView.animationIsRunning = false;
			stopUpdateTimer();

			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					handleLevelFailed();
				}
			});
			
		} else {
			if (gameView != null) {
				// Normal tick: the view advances its own state, and UpdateTask then asks for a
				// redraw.
				gameView.update();
			}
		}
	}

	public long getUpdatePeriod() {
		return updatePeriod;
	}

	public void setUpdatePeriod(long updatePeriod) {
		this.updatePeriod = updatePeriod;
	}


	protected void startUpdateTimer() {
		stopUpdateTimer();
		this.updateTimer = new Timer();
		// toggleIndex is set to -1 each time the timer starts; the pin drop raises it per row and
		// sets it back to 0 when done.
		gameView.toggleIndex = -1;
		// Higher levels update faster, up to five times the base rate
        float speedFactor = 4.0f * ((getApplicationState().selectedLevel  + 1)/30.0f);  
		float factor = 1.0f + speedFactor;
		// Level 0 gives a factor of about 1.13 and an interval of about 882 ms, while level 29
		// gives a factor of 5 and 200 ms.
		float interval = 1000.0f/(factor);
		
		// The first tick runs at once, then the ticks repeat at the fixed interval on the Timer's
		// own background thread.
		this.updateTimer.schedule(new UpdateTask(), 0, (long)interval);
	}

	protected void stopUpdateTimer() {
		if (updateTimer != null) {
			// Cancelling stops ticks that have not started yet, but a run already in progress
			// still finishes.
			updateTimer.cancel();
		}
	}
	
}
