/*
 * Fills in the layout, views, texts and drop target that AbstractGameActivity asks for through its
 * abstract getters, linking each one to this app's resources.
 */
package com.teltalio.maze.escape.commons;

import android.widget.ImageButton;
import android.widget.TextView;

public class GameActivity extends AbstractGameActivity
{

	/**
	 * The generic findViewById result is typed as GameView here; it is null until the layout from
	 * getGameActivityView has been set as content.
	 */
	@Override
	protected GameView getGameView()
	{
		return findViewById(R.id.anim_view);
	}

	@Override
	protected int getGameActivityView()
	{
		return R.layout.game_activity;
	}

	@Override
	protected ImageButton getPinButton()
	{
		return findViewById(R.id.pinButton);
	}

	@Override
	protected ImageButton getNextButton()
	{
		return findViewById(R.id.next_level);
	}

	@Override
	protected ImageButton getPrevButton()
	{
		return findViewById(R.id.prev_level);
	}

	@Override
	protected ImageButton getStopButton()
	{
		return findViewById(R.id.stopButton);
	}

	@Override
	protected TextView getLevelTextView()
	{
		return findViewById(R.id.level_text);
	}

	/**
	 * Each string getter reads the resources on every call, so the texts follow the current
	 * locale.
	 */
	@Override
	protected String getLevelCompletedString()
	{
		return getString(R.string.level_completed);
	}

	@Override
	protected String getLevelFailedString()
	{
		return getString(R.string.level_failed);
	}

	@Override
	protected String getRetryLevelString()
	{
		return getString(R.string.retry_level);
	}

	@Override
	protected String getYesString()
	{
		return getString(R.string.yes);
	}

	@Override
	protected String getNoString()
	{
		return getString(R.string.no);
	}

	@Override
	protected String getNextLevelString()
	{
		return getString(R.string.next_level);
	}

	@Override
	protected String getGameCompletedString()
	{
		return getString(R.string.game_completed);
	}

	@Override
	protected String getRestartGameString()
	{
		return getString(R.string.restart_game);
	}

	/**
	 * Names StartMenuActivity as the drop activity, which ties the game screen back to the start
	 * menu.
	 */
	@Override
	protected Class getDropActivityClass()
	{
		return StartMenuActivity.class;
	}

}
