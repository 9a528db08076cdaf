/*
 * Drives the rate prompt through real start-menu launches: each launch builds StartMenuActivity
 * and reads the latest alert dialog that is showing. The prompt's state lives in the shared
 * preferences named "apprater" plus the package name, under "launch_count" and "date_firstlaunch".
 * The helpers write these keys directly, to place the app a number of days after its first launch
 * or at a given count. The tests check when the prompt appears and what each of its three buttons
 * does to later launches.
 */
package com.teltalio.maze.escape.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest
{

	private static final long DAY = 24 * 60 * 60 * 1000L;

	private final StartMenuApplication app = (StartMenuApplication) RuntimeEnvironment.getApplication();

	private final SharedPreferences prefs = app.getSharedPreferences("apprater" + app.getPackageName(), 0);

	private Activity menu;

	/** Launches the start menu and returns the rate dialog that it shows, or null. */
	private AlertDialog launch()
	{
		// Forgets earlier dialogs, so a prompt left over from a previous launch is not taken for
		// this one's.
		ShadowDialog.reset();
		menu = Robolectric.buildActivity(StartMenuActivity.class).setup().get();
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private void firstLaunchedDaysAgo(final long days)
	{
		prefs.edit().putLong("date_firstlaunch", System.currentTimeMillis() - days * DAY).commit();
	}

	@Test
	public void asksFromTheSecondLaunchOnceSevenDaysHavePassed()
	{
		assertNull(launch());
		assertNull(launch());
		firstLaunchedDaysAgo(6);
		assertNull(launch());

		prefs.edit().clear().commit();
		// With the data cleared but an 8-day-old date, this launch counts as the first and stays
		// silent; only the next one, the second, shows the prompt.
		firstLaunchedDaysAgo(8);
		assertNull(launch());
		final AlertDialog dialog = launch();
		assertNotNull(dialog);
		assertEquals("If you enjoy playing Maze Escape, please take a moment to rate it. Thanks for your support!",
				shadowOf(dialog).getMessage().toString());
	}

	private static void click(final AlertDialog dialog, final int button)
	{
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private AlertDialog prompt()
	{
		firstLaunchedDaysAgo(8);
		// A stored count of 1 makes the coming launch the second, which together with the
		// 8-day-old date shows the prompt.
		prefs.edit().putLong("launch_count", 1).commit();
		return launch();
	}

	@Test
	public void rateOpensTheStorePageAndNeverAsksAgain()
	{
		click(prompt(), DialogInterface.BUTTON_POSITIVE);

		assertEquals("market://details?id=com.teltalio.drop.cops",
				shadowOf(menu).getNextStartedActivity().getDataString());
		assertNull(prompt());

		// A device without an app store: the prompt closes and the app goes on.
		prefs.edit().clear().commit();
		// Robolectric now fails to start any activity that nothing installed can handle, as on a
		// device with no store app.
		shadowOf(app).checkActivities(true);
		final AlertDialog dialog = prompt();
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertFalse(dialog.isShowing());
		assertNull(prompt());
	}

	@Test
	public void remindMeLaterStartsTheWaitAnew()
	{
		click(prompt(), DialogInterface.BUTTON_NEUTRAL);

		// After "later", the next two launches show nothing; only once prompt() writes an old date
		// and a count of 1 again does the dialog return.
		assertNull(launch());
		assertNull(launch());
		assertNotNull(prompt());
	}

	@Test
	public void noThanksNeverAsksAgain()
	{
		click(prompt(), DialogInterface.BUTTON_NEGATIVE);

		assertNull(prompt());
	}
}
