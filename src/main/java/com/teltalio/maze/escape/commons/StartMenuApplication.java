package com.teltalio.maze.escape.commons;

/**
 * Supplies the fixed settings id that AbstractStartMenuApplication reads through getSettingsId.
 */
public class StartMenuApplication extends AbstractStartMenuApplication
{

	private static final String SETTINGS_ID = "com.mazedev.maze.escape.settings";

	@Override
	public String getSettingsId()
	{
		return SETTINGS_ID;
	}

}
