package geode.android.VoiceXML_IVR;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import geode.android.FlightTalk_FREE2.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the main screen driven as a user drives it during a call. The interpreter runs in its
 * own thread, so every wait pumps the main looper (where playback ends) and records each file the
 * app starts playing: a synthesized prompt as its text, any other file as its name.
 */
class Phone
{
	final ActivityController<Interpret> controller;
	final Interpret main;
	final List<String> played = new ArrayList<String>();
	private MediaPlayer seen;

	Phone()
	{
		// As on a device, a missing file fails with IOException; any other plays for 300 ms.
		ShadowMediaPlayer.setMediaInfoProvider(ds ->
		{
			if (!new File((String) ReflectionHelpers.getField(ds, "dataSource")).exists())
			{
				// The provider cannot declare IOException, so it is thrown unchecked.
				Phone.<RuntimeException>sneaky(new IOException("no such file"));
			}
			return new ShadowMediaPlayer.MediaInfo(300, 0);
		});
		// Set before the activity is built, since setup() runs onCreate.
		Interpret.bINIT = false;
		controller = Robolectric.buildActivity(Interpret.class).setup();
		main = controller.get();
	}

	@SuppressWarnings("unchecked")
	private static <E extends Throwable> void sneaky(Throwable e) throws E
	{
		throw (E) e;
	}

	/** Presses CALL to run this script as the bundled one; a nag about expiry is dismissed and CALL pressed again. */
	void call(String script) throws IOException
	{
		// Replaces the bundled script in the app's private files before CALL reads it.
		try (java.io.FileOutputStream out = main.openFileOutput(Interpret.FLIGHT_INFO_VXML, 0))
		{
			out.write(script.getBytes());
		}
		call();
	}

	void call()
	{
		press(R.id.Button13);
		// When CALL shows a dialog instead of starting the call, it is dismissed and CALL is
		// pressed once more.
		Dialog nag = ShadowDialog.getLatestDialog();
		if (nag != null && nag.isShowing())
		{
			nag.dismiss();
			press(R.id.Button13);
		}
	}

	void press(int id)
	{
		main.findViewById(id).performClick();
		pump(100);
	}

	/** Presses keypad buttons: digits, '*' and '#'. */
	void keys(String keys)
	{
		for (char c : keys.toCharArray())
		{
			// Keypad buttons are laid out in this order from Button01; '0' is index 10, so
			// Button01 + 10. Any other character gives -1.
			int i = "123456789*0#".indexOf(c);
			press(R.id.Button01 + i);
		}
	}

	/** Presses Speak and hands back the recognizer's results, as Android does. */
	void say(String... results)
	{
		press(R.id.ButtonSpeak);
		// Speak must have started the recognizer for a result; its results are delivered in the
		// order given.
		Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
		Intent answer = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList(results)));
		shadowOf(main).receiveResult(asked, Activity.RESULT_OK, answer);
		pump(100);
	}

	String display()
	{
		return text(R.id.EditText01);
	}

	String text(int id)
	{
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** True once something played contains the text. */
	boolean heard(String text)
	{
		for (String p : played)
		{
			if (p.contains(text))
			{
				return true;
			}
		}
		return false;
	}

	/** Pumps until the condition holds or the real-time limit passes; returns the condition. */
	boolean waitFor(BooleanSupplier condition, long ms)
	{
		long end = System.currentTimeMillis() + ms;
		// The condition is checked before any pumping, and once more at the end for the result.
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
		{
			pump(20);
		}
		return condition.getAsBoolean();
	}

	boolean waitToHear(String text)
	{
		boolean heard = waitFor(() -> heard(text), 20000);
		if (!heard)
		{
			// On a miss, the whole played list is printed to help find the cause.
			System.out.println("Not heard: " + text + "\nHeard: " + played);
		}
		return heard;
	}

	/**
	 * Each round sleeps 10 ms so the interpreter thread can progress, then runs one pending fetch
	 * and advances the looper 50 ms.
	 */
	void pump(long ms)
	{
		long end = System.currentTimeMillis() + ms;
		// Runs at least once, even for 0 ms.
		do
		{
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
			}
			// a page fetch: run the started service as Android does
			Intent fetch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (fetch != null)
			{
				Robolectric.buildIntentService(DownloadService.class, fetch).create().get().onHandleIntent(fetch);
			}
			// Advancing the looper clock lets the 300 ms playbacks complete after about six
			// rounds.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			record();
		}
		while (System.currentTimeMillis() < end);
	}

	private void record()
	{
		MediaPlayer p = main.mPlayer;
		// Each player object is recorded once, and only when started or completed.
		if (p == null || p == seen || shadowOf(p).getState() != ShadowMediaPlayer.State.STARTED && shadowOf(p).getState() != ShadowMediaPlayer.State.PLAYBACK_COMPLETED)
		{
			return;
		}
		seen = p;
		File f = new File((String) ReflectionHelpers.getField(shadowOf(p).getDataSource(), "dataSource"));
		String what = f.getName();
		// Synthesized prompts are recorded as their text with whitespace collapsed; if the file
		// cannot be read, its name is kept.
		if (what.startsWith("geodeTTS"))
		{
			try
			{
				what = new String(Files.readAllBytes(f.toPath())).trim().replaceAll("\\s+", " ");
			}
			catch (IOException e)
			{
			}
		}
		played.add(what);
	}

	/** Ends a call still running and waits for the interpreter to finish, so the next test starts idle. */
	void hangUp()
	{
		// Button15 is pressed only in a call; otherwise it reads Key In and would open that
		// screen.
		if (ServiceVXML.getState() == ServiceVXML.TALK_MODE)
		{
			press(R.id.Button15);
		}
		waitFor(() -> !interpreterRunning(), 10000);
	}

	/**
	 * Stops the main screen's UI poll (it polls while it is Interpret.me) and runs its last post,
	 * without a toast, which needs Interpret.me, so no post reaches the next test.
	 */
	static void endPoll()
	{
		// Clearing me stops the poll; the 300 ms sleep lets a pending round finish before its last
		// post runs.
		Interpret.me = null;
		try
		{
			Thread.sleep(300);
		}
		catch (InterruptedException e)
		{
		}
		// The last post must not show a toast, since that needs Interpret.me.
		ReflectionHelpers.setStaticField(Interpret.class, "ToastTextToDisplay", null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The interpreter runs as long as any thread has RunVXML.run on its stack.
	 */
	static boolean interpreterRunning()
	{
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
		{
			for (StackTraceElement frame : stack)
			{
				if (frame.getClassName().equals(RunVXML.class.getName()) && frame.getMethodName().equals("run"))
				{
					return true;
				}
			}
		}
		return false;
	}

	/** A View list as shown: "[group]" for a header, "title: detail" for a row. */
	static List<String> rows(Activity view)
	{
		ListView lv = (ListView) view.findViewById(R.id.JobList);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
		{
			View row = lv.getAdapter().getView(i, null, lv);
			// Header rows are the ones with a JobDate view; all others are title and detail.
			rows.add(row.findViewById(R.id.JobDate) != null ? "[" + text(row, R.id.JobDate) + "]"
				: text(row, R.id.JobTitle) + ": " + text(row, R.id.JobDetail));
		}
		return rows;
	}

	private static String text(View v, int id)
	{
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
