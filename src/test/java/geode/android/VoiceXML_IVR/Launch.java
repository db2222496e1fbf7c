/*
 * Builds the main Interpret screen as the launcher would, with a FlightStatusServer running, then
 * idles the main looper for 600 ms so the screen settles. It prints the texts of the visible
 * TextViews in view-tree order and saves a PNG of the decor view through the screenshot and texts
 * helpers.
 */
package geode.android.VoiceXML_IVR;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, as the launcher does: mvn -q test -Dtest=Launch
 * Saves the screen to target/screens/main.png and prints the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch
{
	@Test
	public void start() throws Exception
	{
		flightstatus.FlightStatusServer.start();
		Activity a = Robolectric.buildActivity(Interpret.class).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		System.out.println(texts(a.getWindow().getDecorView(), new StringBuilder()));
		System.out.println("Screen saved to " + screenshot(a, "main"));
	}

	static String screenshot(Activity a, String name) throws Exception
	{
		View v = a.getWindow().getDecorView();
		// Bitmap.createBitmap rejects a width or height of 0, so a view that was never laid out
		// still gets a 1×1 bitmap.
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bmp));
		File f = new File("target/screens/" + name + ".png");
		// Creates target/screens on the first run.
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f))
		{
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.getPath();
	}

	static StringBuilder texts(View v, StringBuilder sb)
	{
		// Buttons and EditTexts are TextViews too; a disabled one is marked " (off)", and the
		// output reads like "[CALL] [OFF (off)] ".
		if (v.getVisibility() == View.VISIBLE && v instanceof TextView)
		{
			sb.append('[').append(((TextView) v).getText()).append(((TextView) v).isEnabled() ? "" : " (off)").append("] ");
		}
		// Children are visited depth-first even under an invisible group, but each child's text
		// still needs that child to be VISIBLE itself.
		if (v instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
		return sb;
	}
}
