package com.teltalio.maze.escape.commons;

import android.widget.ImageButton;

/**
 * Binds AbstractStartMenuActivity to this app's start menu layout and its two game buttons; the
 * buttons can be found only after that layout is set.
 */
public class StartMenuActivity extends AbstractStartMenuActivity
{

	@Override
	protected int getDropActivityView()
	{
		return R.layout.start_menu_activity;
	}

	@Override
	protected ImageButton getGame1Button()
	{
		return findViewById(R.id.game1Button);
	}

	@Override
	protected ImageButton getGame2Button()
	{
		return findViewById(R.id.game2Button);
	}

}
