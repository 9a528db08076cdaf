package com.teltalio.maze.escape.commons;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;

/**
 * Gives AbstractGameView its sounds for failing and completing a level from raw resources; each
 * call builds a new player, and getPinSound returns null because there is no pin sound.
 */
public class GameView extends AbstractGameView
{

	public GameView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public MediaPlayer getFailedSound()
	{
		return MediaPlayer.create(mContext, R.raw.failed);
	}

	@Override
	public MediaPlayer getCompletedSound()
	{
		return MediaPlayer.create(mContext, R.raw.completed);
	}

	@Override
	public MediaPlayer getPinSound()
	{
		return null;
	}
}
