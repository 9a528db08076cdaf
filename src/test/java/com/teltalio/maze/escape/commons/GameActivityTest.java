/*
 * Runs GameActivity under Robolectric at a level saved through StartMenuApplication. The tests
 * check the grid, the cat's walk, drops, the win and loss dialogs, level navigation, the ad
 * banner's lifecycle and pausing. The game moves on its own timer, so waitFor idles the main
 * looper again and again, letting posted work and dialogs run, until a condition holds or 20
 * seconds pass. Tests read and change AbstractGameView fields such as player, balloon,
 * blockingList and maze directly. The @After hook pauses, stops and destroys the activity so that
 * its timer does not run on into the next test.
 */
package com.teltalio.maze.escape.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Looper;
import android.widget.TextView;

import com.teltalio.maze.escape.commons.matrix.MatrixCell;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest
{

	private final StartMenuApplication app = (StartMenuApplication) RuntimeEnvironment.getApplication();

	private ActivityController<GameActivity> controller;

	private GameActivity activity;

	private AbstractGameView view;

	@Before
	public void knowTheSounds()
	{
		// Gives every sound a length of 300 ms, so that the game's MediaPlayers can be set up and
		// played under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
	}

	@After
	public void stopTheTimer()
	{
		if (controller != null)
			controller.pause().stop().destroy();
	}

	static String levelText(final Activity activity)
	{
		return ((TextView) activity.findViewById(R.id.level_text)).getText().toString();
	}

	/** Opens the game screen at a saved level, with the window focus that sizes the grid. */
	private void open(final int game, final int level, final int highest)
	{
		app.selectedGame = game;
		app.selectedLevel = level;
		app.highestLevel = highest;
		// Saving matters because the game screen loads the selected game's level from its saved
		// settings when it opens.
		app.saveSettings();
		controller = Robolectric.buildActivity(GameActivity.class).setup().windowFocusChanged(true);
		activity = controller.get();
		view = activity.findViewById(R.id.anim_view);
	}

	private static void waitFor(final BooleanSupplier condition)
	{
		final long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean())
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() > end)
				fail("timed out");
			try
			{
				// The short sleep lets the game's timer thread move on between looper idles.
				Thread.sleep(10);
			} catch (final InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for a dialog other than the one given, and checks its message. */
	private static AlertDialog dialogAfter(final AlertDialog previous, final String message)
	{
		// The latest dialog stays recorded after it closes, so without the comparison a second
		// wait would return the old dialog at once.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog() != previous);
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	private static void click(final AlertDialog dialog, final int button)
	{
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertStartMenuOpened()
	{
		assertEquals(StartMenuActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	private static int cellOf(final float pixel, final float cellSize)
	{
		// Undoes the drawing offset and rounds to the nearest cell; with cellSize 50, a pixel at
		// MAZE_X_OFFSET + 120 gives 2.4, which is column 2. The tests apply the same offset to y.
		return Math.round((pixel - AbstractGameView.MAZE_X_OFFSET) / cellSize);
	}

	@Test
	public void levelShowsGridBlocksAndTheCatWalkingRightAndWrapping()
	{
		// Game type 1 at level index 1 shows "Level 2" and a grid 7 cells wide; across these tests
		// the width is 6 plus the index (0 gives 6, 29 gives 35).
		open(1, 1, 1);
		final int side = 7;

		assertEquals(" Level 2 ", levelText(activity));
		assertEquals(side, (int) view.mazeWidth);
		final int width = view.getWidth();
		assertTrue(width > 0);
		// cellSize is the largest whole size for which 7 cells take strictly less than the width
		// minus 3 pixels. A width of 704 leaves 701, so the size is 100 (700 < 701, 707 ≥ 701); a
		// width of 703 gives 99, because 700 is not below 700.
		assertTrue(view.cellSize * side < width - 3 && (view.cellSize + 1) * side >= width - 3);

		// Game type 1 stacks mazeWidth - 4 columns, never column 0, each from the bottom row up.
		final TreeMap<Integer, TreeSet<Integer>> stacks = new TreeMap<Integer, TreeSet<Integer>>();
		for (final MatrixCell cell : view.blockingList)
		{
			// The blocks must be the maze's own cell objects, since later checks such as contains
			// compare by identity.
			assertSame(cell, view.maze.getCell(cell.getX(), cell.getY()));
			stacks.computeIfAbsent(cell.getX(), x -> new TreeSet<Integer>()).add(cell.getY());
		}
		assertEquals(side - 4, stacks.size());
		assertNotEquals(0, (int) stacks.firstKey());
		// Each stack must run unbroken to the last row: a column whose top block is in row 4 of 7
		// holds exactly rows 4, 5 and 6, that is 7 − 4 = 3 cells.
		for (final TreeSet<Integer> rows : stacks.values())
			assertEquals(rows.size(), side - rows.first());

		// One cell right a tick along row 1, then column 0 of row 2, the balloon above the cat.
		final List<Point> walk = new ArrayList<Point>();
		waitFor(() -> {
			final Point p = view.player.getCurrentPoint();
			final Point cell = new Point(cellOf(p.x, view.cellSize), cellOf(p.y, view.cellSize));
			// Only changes of cell are recorded, so a cell the poll misses breaks the match, while
			// a cell seen twice in a row does not.
			if (walk.isEmpty() || !walk.get(walk.size() - 1).equals(cell))
				walk.add(cell);
			return cell.y == 2;
		});
		final List<Point> expected = new ArrayList<Point>();
		for (int x = 0; x < side; x++)
			expected.add(new Point(x, 1));
		expected.add(new Point(0, 2));
		assertEquals(expected, walk);
		assertEquals(0, view.balloon.getX());
		assertEquals(1, view.balloon.getY());
	}

	@Test
	public void dropFallsDownTheColumnClearingItsBlocksAndIgnoresTapsMeanwhile()
	{
		open(0, 0, 0);
		// Stops the game timer so the cat stays in column 2 while the blocks are rebuilt; the wait
		// below shows the drop animation still runs on its own.
		activity.stopUpdateTimer();
		view.player.setX(2);
		final MatrixCell other = view.maze.getCell(4, 5);
		view.blockingList.clear();
		view.blockingList.addAll(Arrays.asList(view.maze.getCell(2, 3), view.maze.getCell(2, 5), other));

		activity.findViewById(R.id.pinButton).performClick();
		// The second tap lands while the first drop is running; a single pass through rows 1 to 5
		// shows that it had no effect.
		activity.findViewById(R.id.pinButton).performClick();
		final List<Integer> rows = new ArrayList<Integer>();
		waitFor(() -> {
			// Notes the cat's row each time it changes while the animation runs.
			if (view.animationIsRunning && (rows.isEmpty() || rows.get(rows.size() - 1) != view.player.getY()))
				rows.add(view.player.getY());
			return !view.animationIsRunning;
		});
		activity.stopUpdateTimer();

		assertEquals(Arrays.asList(1, 2, 3, 4, 5), rows);
		// The drop cleared both blocks of column 2, at rows 3 and 5, and left the block at column
		// 4, row 5; afterwards the cat starts over at column 0, row 2 with the balloon at column
		// 0, row 1.
		assertEquals(Arrays.asList(other), view.blockingList);
		assertEquals(0, view.player.getX());
		assertEquals(2, view.player.getY());
		assertEquals(0, view.balloon.getX());
		assertEquals(1, view.balloon.getY());
	}

	@Test
	public void completedLevelIsSavedAndOffersTheNextOne()
	{
		open(0, 0, 0);
		// An empty block list counts as a finished level at the game's next check. That check
		// saves index 1 as both the selected and the highest level before asking.
		view.blockingList.clear();

		AlertDialog dialog = dialogAfter(null, "Level completed!\nNext level?");
		assertTrue(view.mPlayerCompleted.isPlaying());
		assertEquals(1, app.getSelectedLevelByGame(0));
		assertEquals(1, app.getHighestLevelByGame(0));
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(" Level 2 ", levelText(activity));
		assertEquals(7, (int) view.mazeWidth);

		view.blockingList.clear();
		dialog = dialogAfter(dialog, "Level completed!\nNext level?");
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertStartMenuOpened();
	}

	@Test
	public void catWalkingIntoABlockFailsTheLevel()
	{
		open(0, 0, 0);
		final MatrixCell block = view.maze.getCell(1, 1);
		// Column 1 of row 1 lies one cell to the right of the cat's start, so it walks straight
		// into the block.
		view.blockingList.add(block);

		AlertDialog dialog = dialogAfter(null, "Level failed. \nRetry level?");
		assertTrue(view.mPlayerFailed.isPlaying());
		assertEquals(1, view.balloon.getX());
		// The balloon keeps column 1, but its drawn position is already in row 0, above the row it
		// rode in.
		assertEquals(0, cellOf(view.balloon.getCurrentPoint().y, view.cellSize));
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(" Level 1 ", levelText(activity));
		assertEquals(6, (int) view.mazeWidth);
		// The retry rebuilds level 1, so the added block is gone and the state is LEVEL_RUNNING
		// again.
		assertFalse(view.blockingList.contains(block));
		assertEquals(AbstractGameView.LEVEL_RUNNING, view.gameState);

		view.blockingList.add(view.maze.getCell(1, 1));
		dialog = dialogAfter(dialog, "Level failed. \nRetry level?");
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertStartMenuOpened();
	}

	@Test
	public void completingTheThirtiethLevelCompletesTheGame()
	{
		// Index 29 is the thirtieth level. Finishing it asks to restart instead of offering a next
		// level, and the saved indices stay at 29.
		open(0, 29, 29);
		view.blockingList.clear();

		AlertDialog dialog = dialogAfter(null, "Game completed!\nRestart game?");
		assertEquals(29, app.getSelectedLevelByGame(0));
		assertEquals(29, app.getHighestLevelByGame(0));
		// "No" replays level 30 (width 6 + 29 = 35); "yes" starts again from level 1.
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(" Level 30 ", levelText(activity));
		assertEquals(35, (int) view.mazeWidth);

		view.blockingList.clear();
		dialog = dialogAfter(dialog, "Game completed!\nRestart game?");
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(" Level 1 ", levelText(activity));
		assertEquals(6, (int) view.mazeWidth);
	}

	@Test
	public void nextAndPrevStayBetweenTheFirstAndTheHighestLevel()
	{
		// With selected 1 and highest 2, two next taps stop at index 2 (Level 3, width 8), and
		// three prev taps stop at index 0; each move is saved as the game's selected level.
		open(0, 1, 2);

		activity.findViewById(R.id.next_level).performClick();
		activity.findViewById(R.id.next_level).performClick();
		assertEquals(" Level 3 ", levelText(activity));
		assertEquals(8, (int) view.mazeWidth);
		assertEquals(2, app.getSelectedLevelByGame(0));

		for (int i = 0; i < 3; i++)
			activity.findViewById(R.id.prev_level).performClick();
		assertEquals(" Level 1 ", levelText(activity));
		assertEquals(6, (int) view.mazeWidth);
		assertEquals(0, app.getSelectedLevelByGame(0));
	}

	@Test
	public void stopOpensTheStartMenu()
	{
		open(0, 0, 0);
		activity.findViewById(R.id.stopButton).performClick();
		assertStartMenuOpened();
	}

	@Test
	public void adBannerIsLoadedForTheEmulatorAndFollowsTheScreen()
	{
		open(0, 0, 0);
		// The pause and resume pairs must show in the log after the banner's first load with the
		// emulator as test device. controller is cleared so the @After hook does not tear the
		// activity down a second time.
		controller.pause().resume().pause().stop().destroy();
		controller = null;

		final List<String> calls = new ArrayList<String>();
		for (final ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdView"))
			calls.add(item.msg);
		assertEquals(Arrays.asList("loadAd test devices [emulator]", "resume", "pause", "resume", "pause",
				"destroy"), calls);
	}

	@Test
	public void pausedScreenStopsTheCatUntilResumedWithTheGameTypeReread() throws Exception
	{
		open(0, 0, 0);
		waitFor(() -> view.player.getX() == 2);
		// After the pause and the loss of focus, 100 ms let the timer notice; the same Point
		// object must then stay in place for two more seconds, so the cat's position is not
		// updated at all.
		controller.pause().windowFocusChanged(false);
		Thread.sleep(100);
		final Point stopped = view.player.getCurrentPoint();
		Thread.sleep(2000);
		assertSame(stopped, view.player.getCurrentPoint());

		// Only the field in memory changes before the resume, so a game type of 1 shows that the
		// view reads it again from the application.
		app.selectedGame = 1;
		controller.resume().windowFocusChanged(true);
		assertEquals(1, view.gameType);
		// The cat goes on from where it stopped.
		assertTrue(view.player.getX() >= 2);
		// A new Point object means the timer is moving the cat again.
		waitFor(() -> view.player.getCurrentPoint() != stopped);
	}
}
