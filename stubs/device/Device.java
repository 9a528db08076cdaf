/*
 * Stand-in for a phone: no device can be had here. It starts the app under Robolectric, its host,
 * as the launcher would, then reads commands from standard input, one a line, taps what it is told
 * and prints one line of what the screen shows after each; the README lists the commands. It adds
 * no game logic: it reads only what the screen shows, and where the cat stands for "pinat".
 */
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.teltalio.maze.escape.commons.AbstractGameView;
import com.teltalio.maze.escape.commons.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device
{

	private static final String END = "";

	private final PrintStream out = System.out;

	private ActivityController<? extends Activity> front;

	private long clock = System.currentTimeMillis();

	private String startedOutside = "";

	public static void main(final String[] args)
	{
		final Result result = new JUnitCore().run(Device.class);
		for (final Failure failure : result.getFailures())
			System.err.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception
	{
		// The app's own prints go to standard error, so standard output holds the screen lines.
		System.setOut(System.err);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		final BlockingQueue<String> commands = new LinkedBlockingQueue<String>();
		final Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in)))
			{
				for (String line; (line = in.readLine()) != null;)
					if (!line.trim().isEmpty())
						commands.put(line.trim());
			} catch (final Exception e)
			{
				// the end of input stops the device as well
			}
			commands.add(END);
		});
		reader.setDaemon(true);
		reader.start();

		launch();
		out.println(screen(""));
		while (true)
		{
			final String command = commands.poll(10, TimeUnit.MILLISECONDS);
			if (command == null)
			{
				live(0);
				continue;
			}
			if (command.equals(END) || command.equals("quit"))
				break;
			final String note = perform(command.split("\\s+"));
			live(150);
			out.println(screen(note));
		}
		front.pause().stop().destroy();
	}

	private String perform(final String[] words) throws Exception
	{
		final String arg = words.length > 1 ? words[1] : "";
		switch (words[0])
		{
		case "game1":
			return tap(R.id.game1Button);
		case "game2":
			return tap(R.id.game2Button);
		case "pin":
			return tap(R.id.pinButton);
		case "next":
			return tap(R.id.next_level);
		case "prev":
			return tap(R.id.prev_level);
		case "stop":
			return tap(R.id.stopButton);
		case "yes":
			return answer(DialogInterface.BUTTON_POSITIVE);
		case "no":
			return answer(DialogInterface.BUTTON_NEGATIVE);
		case "later":
			return answer(DialogInterface.BUTTON_NEUTRAL);
		case "pinat":
			return pinAt(Integer.parseInt(arg));
		case "wait":
			live(Long.parseLong(arg));
			return "";
		case "pause":
			front.pause().windowFocusChanged(false).stop();
			return " (left the app)";
		case "resume":
			front.restart().resume().windowFocusChanged(true);
			return "";
		case "launch":
			launch();
			return "";
		case "shot":
			return shot(arg);
		default:
			return " (unknown command: " + String.join(" ", words) + ")";
		}
	}

	private void launch()
	{
		final Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		bringToFront(intent);
	}

	/** As a phone does: the screen in front is paused and stopped, the new one comes up with focus. */
	private void bringToFront(final Intent intent)
	{
		if (front != null)
			front.pause().stop();
		try
		{
			@SuppressWarnings("unchecked")
			final Class<? extends Activity> type = (Class<? extends Activity>) Class
					.forName(intent.getComponent().getClassName());
			// Unlike Android, where the screen underneath stays on a back stack and returns when
			// the front one finishes, this stub only pauses and stops it and never goes back to
			// it; the new screen goes straight to resumed, with focus.
			front = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true);
		} catch (final ClassNotFoundException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** Lets time pass on the host's clock, running what the app posts, and follows started activities. */
	private void live(final long millis) throws InterruptedException
	{
		final long end = System.currentTimeMillis() + millis;
		do
		{
			final long now = System.currentTimeMillis();
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
			clock = now;
			Intent started;
			while ((started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
			{
				final String pkg = RuntimeEnvironment.getApplication().getPackageName();
				if (started.getComponent() != null && pkg.equals(started.getComponent().getPackageName()))
					bringToFront(started);
				else
					startedOutside += " | started outside the app: " + started.getAction() + " " + started.getDataString();
			}
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
	}

	private String tap(final int id)
	{
		final View button = front.get().findViewById(id);
		if (button == null || !button.isShown())
			return " (no such button on this screen)";
		button.performClick();
		return "";
	}

	private String answer(final int which)
	{
		final AlertDialog dialog = showingDialog();
		if (dialog == null || dialog.getButton(which) == null
				|| dialog.getButton(which).getVisibility() != View.VISIBLE)
			return " (no such dialog button)";
		dialog.getButton(which).performClick();
		return "";
	}

	private String pinAt(final int column) throws InterruptedException
	{
		final long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end)
		{
			final AbstractGameView view = front.get().findViewById(R.id.anim_view);
			if (view != null && view.player != null && view.player.getX() == column)
				return tap(R.id.pinButton);
			live(0);
		}
		return " (gave up: the cat did not reach column " + column + " in 30 s)";
	}

	private String shot(final String name) throws Exception
	{
		final View decor = front.get().getWindow().getDecorView();
		final Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		final AlertDialog dialog = showingDialog();
		if (dialog != null)
		{
			final View window = dialog.getWindow().getDecorView();
			// dimmed behind the dialog, as a phone shows it
			canvas.drawColor(Color.argb(150, 0, 0, 0));
			canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
		}
		final File file = new File("target/screens", name + ".png");
		file.getParentFile().mkdirs();
		try (OutputStream png = new FileOutputStream(file))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		return " (saved " + file.getPath() + ")";
	}

	private static AlertDialog showingDialog()
	{
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private String screen(final String note)
	{
		final StringBuilder line = new StringBuilder(front.get().getClass().getSimpleName());
		final TextView level = front.get().findViewById(R.id.level_text);
		if (level != null)
			line.append(" \"").append(level.getText()).append('"');
		final AlertDialog dialog = showingDialog();
		if (dialog != null)
		{
			line.append(" | dialog \"").append(Shadows.shadowOf(dialog).getMessage().toString().replace("\n", "\\n"))
					.append('"');
			for (final int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL,
					DialogInterface.BUTTON_NEGATIVE })
				if (dialog.getButton(which) != null && dialog.getButton(which).getVisibility() == View.VISIBLE)
					line.append(" [").append(dialog.getButton(which).getText()).append(']');
		}
		line.append(startedOutside).append(note);
		startedOutside = "";
		return line.toString();
	}
}
