/*
 * Reads the default display's size into a new Point on every call, so width and height come from
 * two separate queries; both helpers need the caller's WindowManager and keep no state.
 */
package com.teltalio.maze.escape.commons;

import android.graphics.Point;
import android.view.WindowManager;

/**
 * Gives the size in pixels of the default display.
 */
public class GameSingleton
{

	public static int getScreenWidth(final WindowManager windowManager)
	{
		return getScreenSize(windowManager).x;
	}

	public static int getScreenHeigth(final WindowManager windowManager)
	{
		return getScreenSize(windowManager).y;
	}

	private static Point getScreenSize(final WindowManager windowManager)
	{
		final Point size = new Point();
		windowManager.getDefaultDisplay().getSize(size);
		return size;
	}
}
