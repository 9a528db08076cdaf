package com.teltalio.maze.escape.commons;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

/**
 * The start menu: counts the launch for the rate prompt, and opens the game screen for game 1 or
 * game 2, which loads that game's saved level itself.
 */
public abstract class AbstractStartMenuActivity extends BaseActivity
{

	/**
	 * Layout that onCreate shows; it must hold both game buttons.
	 */
	protected abstract int getDropActivityView();

	protected abstract ImageButton getGame1Button();

	protected abstract ImageButton getGame2Button();

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(getDropActivityView());
		// Counts this launch; it may also show the rate prompt.
		AppRater.appLaunched(this);

		getGame1Button().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				startGame(0);
			}
		});
		getGame2Button().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				startGame(1);
			}
		});
	}

	/**
	 * game is 0 for game 1 and 1 for game 2; it is set before the start because GameActivity reads
	 * it.
	 */
	private void startGame(final int game)
	{
		getApplicationState().selectedGame = game;
		startActivity(new Intent(this, GameActivity.class));
	}
}
