/*
 * Checks that StartMenuApplication keeps the selected and highest level apart for each game: after
 * saving game 0 and loading game 1, game 1 reads zeros while game 0's values stay readable.
 */
package com.teltalio.maze.escape.commons;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AbstractStartMenuApplicationTest
{

	private final StartMenuApplication app = (StartMenuApplication) RuntimeEnvironment.getApplication();

	@Test
	public void eachGameKeepsItsOwnProgress()
	{
		app.selectedGame = 0;
		app.selectedLevel = 3;
		app.highestLevel = 5;
		app.saveSettings();

		app.selectedGame = 1;
		app.loadSettings();
		assertEquals(0, app.selectedLevel);
		assertEquals(0, app.highestLevel);
		assertEquals(0, app.getHighestLevelByGame(1));
		assertEquals(3, app.getSelectedLevelByGame(0));
		assertEquals(5, app.getHighestLevelByGame(0));
	}

	@Test
	public void resetKeepsTheHighestLevelAndTerminateSaves()
	{
		app.selectedGame = 1;
		app.selectedLevel = 2;
		app.highestLevel = 4;
		// Game 1 at level index 2 with highest 4: the reset zeroes only the selected level, and
		// onTerminate must then write both values out.
		app.resetGame();
		assertEquals(0, app.selectedLevel);
		assertEquals(4, app.highestLevel);

		app.onTerminate();
		assertEquals(0, app.getSelectedLevelByGame(1));
		assertEquals(4, app.getHighestLevelByGame(1));
	}
}
