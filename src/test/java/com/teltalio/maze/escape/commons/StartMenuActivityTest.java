/*
 * Checks the launcher entry and the game 2 button of the start menu under Robolectric. The first
 * test resolves the package's launch intent to StartMenuActivity and expects both game buttons to
 * be visible and a launch count of 1 in the rater's preferences. The second saves game 2 at level
 * index 1 while game 1 is selected, so the opened screen can only show "Level 2" by loading game
 * 2's own saved level.
 */
package com.teltalio.maze.escape.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartMenuActivityTest
{

	private final StartMenuApplication app = (StartMenuApplication) RuntimeEnvironment.getApplication();

	@Test
	public void launcherOpensTheStartMenuAndCountsTheLaunch()
	{
		final Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(StartMenuActivity.class.getName(), launch.getComponent().getClassName());

		final StartMenuActivity menu = Robolectric.buildActivity(StartMenuActivity.class, launch).setup().get();

		assertTrue(menu.findViewById(R.id.game1Button).isShown());
		assertTrue(menu.findViewById(R.id.game2Button).isShown());
		assertEquals(1, app.getSharedPreferences("apprater" + app.getPackageName(), 0).getLong("launch_count", 0));
	}

	@Test
	public void game2OpensTheGameScreenAtGame2sSavedLevel()
	{
		app.selectedGame = 1;
		app.selectedLevel = 1;
		app.highestLevel = 1;
		app.saveSettings();
		app.selectedGame = 0;
		final StartMenuActivity menu = Robolectric.buildActivity(StartMenuActivity.class).setup().get();

		menu.findViewById(R.id.game2Button).performClick();

		final Intent started = shadowOf(menu).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
		// The intent the menu recorded is built into a real GameActivity without window focus, yet
		// gameType and mazeWidth are already set; it is torn down at the end so it does not
		// outlive the test.
		final ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, started).setup();
		final AbstractGameView view = game.get().findViewById(R.id.anim_view);
		assertEquals(1, view.gameType);
		assertEquals(7, (int) view.mazeWidth);
		assertEquals(" Level 2 ", GameActivityTest.levelText(game.get()));
		game.pause().stop().destroy();
	}
}
