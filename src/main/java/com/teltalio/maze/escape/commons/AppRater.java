/*
 * Decides on each app launch whether to ask the user to rate the app. It keeps a launch count, the
 * first-launch time and a don't-show flag in a private preferences file. appLaunched must be
 * called once per launch: it raises the counter, and once there have been at least two launches
 * and seven days have passed since the first recorded one, it opens a dialog whose buttons write
 * through the same editor. Rate and No thanks set the flag, so later calls return at once; Remind
 * later resets both the counter and the clock.
 */
package com.teltalio.maze.escape.commons;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class AppRater
{

	private static final int LAUNCHES_UNTIL_PROMPT = 2;

	private static final int DAYS_UNTIL_PROMPT = 7;

	private static final String CFG_DONT_SHOW = "dontshowagain";

	private static final String CFG_LAUNCH_COUNT = "launch_count";

	private static final String CFG_DATE_FIRST_LAUNCH = "date_firstlaunch";

	/**
	 * The package name is part of the file name, so each package keeps its own counters.
	 */
	private static String getConfigName(final Context ctx)
	{
		return "apprater" + ctx.getPackageName();
	}

	public static void appLaunched(final Context ctx)
	{
		final SharedPreferences prefs = ctx.getSharedPreferences(
				getConfigName(ctx), Context.MODE_PRIVATE);
		if (prefs.getBoolean(CFG_DONT_SHOW, false))
			return;

		final SharedPreferences.Editor editor = prefs.edit();

		// Increment launch counter
		final long launch_count = prefs.getLong(CFG_LAUNCH_COUNT, 0) + 1;
		editor.putLong(CFG_LAUNCH_COUNT, launch_count);

		// Get date of first launch
		Long date_firstLaunch = prefs.getLong(CFG_DATE_FIRST_LAUNCH, 0);
		// A stored zero means no first launch has been recorded yet, so the current time is saved
		// as the start of the waiting period.
		if (date_firstLaunch == 0)
		{
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong(CFG_DATE_FIRST_LAUNCH, date_firstLaunch);
		}

		// Wait at least n launches and n days before opening
		if (launch_count >= LAUNCHES_UNTIL_PROMPT)
			if (System.currentTimeMillis() > date_firstLaunch + DAYS_UNTIL_PROMPT
					* 24 * 60 * 60 * 1000)
				showRateDialog(ctx, editor);
		// The new count and date are committed even when the dialog opens; a button handler later
		// commits again through this same editor.
		editor.commit();
	}

	/**
	 * Each listener captures the caller's editor, so a button's changes are saved together with
	 * anything still pending in that editor.
	 */
	private static void showRateDialog(final Context ctx, final SharedPreferences.Editor editor)
	{
		final String appName = ctx.getString(R.string.appName);
		final String packageName = ctx.getPackageName();

		final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(ctx.getString(R.string.rate_dialog_title).replace(
				"{appName}", appName));
		builder.setMessage(ctx.getString(R.string.rate_dialog_msg).replace(
				"{appName}", appName));
		builder.setPositiveButton(ctx.getString(R.string.btn_rate).replace(
				"{appName}", appName),
				new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(final DialogInterface dialog,
							final int which)
					{
						editor.putBoolean(CFG_DONT_SHOW, true);
						editor.commit();

						try
						{
							// This opens the store page for this package; NEW_TASK lets the start
							// succeed when ctx is not an activity.
							ctx.startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id=" + packageName))
									.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
						} catch (final ActivityNotFoundException e)
						{
							// No app store on this device: the dialog just closes.
						}
						dialog.dismiss();
					}
				});
		builder.setNeutralButton(R.string.remind_later, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(final DialogInterface dialog, final int which)
			{
				// Resetting both values means the prompt again waits for two launches and seven
				// days from this click.
				editor.putLong(CFG_LAUNCH_COUNT, 0);
				editor.putLong(CFG_DATE_FIRST_LAUNCH, System
						.currentTimeMillis());
				editor.commit();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(final DialogInterface dialog, final int which)
			{
				editor.putBoolean(CFG_DONT_SHOW, true);
				editor.commit();
				dialog.dismiss();
			}
		});
		builder.show();
	}
}
