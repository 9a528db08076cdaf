package com.teltalio.maze.escape.commons;

import android.app.Activity;

/**
 * Gives activities the application object cast to AbstractStartMenuApplication; the cast throws if
 * the application is any other type.
 */
public abstract class BaseActivity extends Activity
{

	public AbstractStartMenuApplication getApplicationState()
	{
		return (AbstractStartMenuApplication) getApplication();
	}

}
