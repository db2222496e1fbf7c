/*
 * Robolectric tests that drive the app's screens the way a user would: each test builds the main
 * Interpret activity, clicks buttons and follows each started Intent into the next activity. click
 * and next carry control from screen to screen, idling the main looper after every click so
 * toasts, dialogs and started activities exist before the assertions run. Static fields outlive a
 * test, so start clears Interpret.bINIT and reset restores the flight-info app type. Tests that
 * need the contact menu switch Interpret.appType and then build a new main activity.
 */
package geode.android.VoiceXML_IVR;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import geode.android.FlightTalk_FREE2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens that need no VoiceXML, reached as the app reaches them. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest
{
	/**
	 * Built fresh in start with the default app type; tests that switch Interpret.appType replace
	 * it.
	 */
	private Interpret main;

	@Before
	public void start()
	{
		// Static, so a value left by an earlier test in the same JVM would carry into this build.
		Interpret.bINIT = false;
		main = Robolectric.buildActivity(Interpret.class).setup().get();
	}

	@After
	public void reset()
	{
		// Put back after every test because two tests switch to COMMON_IVR, and the static would
		// otherwise reach the next test's main screen.
		Interpret.appType = Interpret.FLIGHT_INFO;
		Phone.endPoll();
	}

	/**
	 * Clicks the view, then idles the main looper so work the click posted (toasts, dialogs,
	 * activity starts) has run before the caller checks it; returns the activity so clicks can
	 * chain, as with A, I, R below.
	 */
	static Activity click(Activity a, int id)
	{
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/**
	 * Builds the activity that from last started: the Intent's component class is loaded by name
	 * and set up with that same Intent, so its extras reach onCreate. Each call takes one Intent
	 * off the started list; if none is left, getNextStartedActivity gives null and this throws
	 * NullPointerException.
	 */
	static Activity next(Activity from)
	{
		Intent i = shadowOf(from).getNextStartedActivity();
		try
		{
			return (Activity) Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
		}
		catch (ClassNotFoundException e)
		{
			throw new AssertionError(e);
		}
	}

	/**
	 * Buttons work too, since Button extends TextView; any other view type throws
	 * ClassCastException.
	 */
	static String text(Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Right after setup in flight-info mode, four action buttons are disabled, the airline list
	 * file is in internal storage and the airline table has United Airlines at row 1.
	 */
	@Test
	public void mainScreenStartsIdleWithAssetsCopied()
	{
		assertFalse(main.findViewById(R.id.Button01).isEnabled());
		assertFalse(main.findViewById(R.id.Button12).isEnabled());
		assertFalse(main.findViewById(R.id.ButtonSpeak).isEnabled());
		assertFalse(main.findViewById(R.id.ButtonSearch).isEnabled());
		assertTrue(main.findViewById(R.id.Button13).isEnabled());
		assertEquals("Help", text(main, R.id.Button14));
		assertEquals("Key In", text(main, R.id.Button15));
		assertEquals("FLIGHT INFO", text(main, R.id.EditText01));
		assertEquals(25, ((Spinner) main.findViewById(R.id.spinner1)).getCount());
		assertTrue(main.getFileStreamPath(Interpret.SEARCH_AIRLINES).exists());
		assertTrue(Interpret.SEARCH_AIRLINES_CONTENT.startsWith("AA|American Airlines\nUA|United Airlines\n"));
		assertEquals("United Airlines", FlightInfo.codes2[1][1]);
	}

	@Test
	public void destroyedMainScreenStopsPolling() throws Exception
	{
		Robolectric.buildActivity(Interpret.class).setup().pause().stop().destroy();
		// Gives threads started by the activity time to end before their stacks are read.
		Thread.sleep(400);
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
		{
			for (StackTraceElement frame : stack)
			{
				if (frame.getClassName().startsWith(Interpret.class.getName() + "$"))
				{
					// Fails on any live frame in a class declared inside
					// Interpret.startThreadExchange; member classes have no enclosing method,
					// String.valueOf turns that null into "null", and they pass.
					assertFalse(frame.toString(), String.valueOf(Class.forName(frame.getClassName()).getEnclosingMethod()).contains("startThreadExchange"));
				}
			}
		}
	}

	@Test
	public void viewListKeepsQuotesAndBrackets()
	{
		// The row list is static, so it is emptied first; both rows share one group, giving one
		// bracketed header then "label: value" lines, quotes and brackets kept as given.
		Flightlist.clearListContents();
		Flightlist.addJsonRow("Gate", "Departure \"B\"", "Terminal [B]} east");
		Flightlist.addJsonRow("Status", "Departure \"B\"", "On time");
		assertEquals(Arrays.asList("[Departure \"B\"]", "Gate: Terminal [B]} east", "Status: On time"),
			Phone.rows(Robolectric.buildActivity(Flightlist.class).setup().get()));
	}

	@Test
	public void helpShowsTheHelpText()
	{
		Activity help = next(click(main, R.id.Button14));
		assertTrue(help instanceof Help);
		assertTrue(text(help, R.id.TextView01).startsWith("FLIGHT INFO - HELP"));
	}

	@Test
	public void keyInAsksForBothFields()
	{
		Activity keyIn = next(click(main, R.id.Button15));
		// Both fields are still empty, so KeyInGo only shows a toast.
		click(keyIn, R.id.KeyInGo);
		assertEquals("Please specify Airline Code and Flight Number ...", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Native graphics lets the list lay out real rows with sizes and screen positions, which the
	 * row-placement check below needs.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void searchFiltersAndHandsTheCodeToKeyIn()
	{
		Activity keyIn = next(click(main, R.id.Button15));
		Activity search = next(click(keyIn, R.id.KeyInSearch));
		ListView list = (ListView) search.findViewById(R.id.ListView01);
		// 71 airlines before any letter is typed; U then N narrow this to one.
		assertEquals(71, list.getAdapter().getCount());
		assertTrue(list.getChildCount() > 0);
		click(search, R.id.ButtonU);
		click(search, R.id.ButtonN);
		assertEquals(1, list.getAdapter().getCount());
		// After X, choosing row 0 and pressing OK still only gives the "Select Airline" toast.
		click(search, R.id.ButtonX);
		shadowOf(list).performItemClick(0);
		click(search, R.id.ButtonOK);
		assertEquals("Select Airline", ShadowToast.getTextOfLatestToast());
		click(search, R.id.ButtonDEL);
		click(search, R.id.ButtonDEL);
		assertEquals(1, list.getAdapter().getCount());
		click(search, R.id.ButtonDEL);
		click(click(click(search, R.id.ButtonA), R.id.ButtonI), R.id.ButtonR);
		// A, I, R leave five airlines, the third being Air France, whose code AF is what KeyIn
		// receives at the end.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("Air France", list.getAdapter().getItem(2));
		int[] listAt = new int[2], rowAt = new int[2], lettersAt = new int[2];
		list.getLocationOnScreen(listAt);
		search.findViewById(R.id.ButtonA).getLocationOnScreen(lettersAt);
		assertTrue(list.getChildCount() >= 3);
		list.getChildAt(2).getLocationOnScreen(rowAt);
		// The third row must lie wholly between the top of the list and the top of the letter
		// buttons.
		assertTrue(rowAt[1] >= listAt[1] && rowAt[1] + list.getChildAt(2).getHeight() <= lettersAt[1]);
		click(search, R.id.ButtonOK);
		assertEquals("Select Airline", ShadowToast.getTextOfLatestToast());
		shadowOf(list).performItemClick(2);
		click(search, R.id.ButtonOK);
		// Only once row 2 is chosen does OK finish the search screen, storing the code in the
		// static KeyIn.AirCode.
		assertTrue(search.isFinishing());
		assertEquals("AF", KeyIn.AirCode);
	}

	@Test
	public void menuCreatesEditsAndDeletesContacts()
	{
		// The main activity from start was built in flight-info mode, so a new one is built; in
		// COMMON_IVR mode Button14 opens Menu.
		Interpret.appType = Interpret.COMMON_IVR;
		main = Robolectric.buildActivity(Interpret.class).setup().get();
		Menu menu = (Menu) next(click(main, R.id.Button14));
		ListView list = (ListView) menu.findViewById(R.id.menu_ListView01);
		assertEquals(Configuration.GEODE_PORTAL, list.getAdapter().getItem(0));

		Activity contact = next(click(menu, R.id.menu_Button02));
		((EditText) contact.findViewById(R.id.contact_EditText01)).setText("Airport");
		((EditText) contact.findViewById(R.id.contact_EditText02)).setText("http://airport.example/ivr.vxml");
		((EditText) contact.findViewById(R.id.contact_EditText03)).setText("555");
		click(contact, R.id.contact_Button01);
		assertTrue(contact.isFinishing());
		// The new contact takes row 0, ahead of the default, and its URL is found by its number.
		assertEquals("Airport", list.getAdapter().getItem(0));
		assertEquals("http://airport.example/ivr.vxml", Configuration.getURLfromConfig("555"));

		contact = next(click(menu, R.id.menu_Button02));
		((EditText) contact.findViewById(R.id.contact_EditText01)).setText("Other");
		((EditText) contact.findViewById(R.id.contact_EditText03)).setText("777");
		// With the URL field left empty the save is refused and the screen stays open.
		click(contact, R.id.contact_Button01);
		assertEquals("Inconsistency detected. Check edited fields.", ShadowToast.getTextOfLatestToast());
		assertFalse(contact.isFinishing());

		shadowOf(list).performItemClick(0);
		contact = next(click(menu, R.id.menu_Button03));
		assertEquals("555", text(contact, R.id.contact_EditText03));
		((EditText) contact.findViewById(R.id.contact_EditText04)).setText("42");
		click(contact, R.id.contact_Button01);
		// Editing shows the stored number 555, and access code 42 is appended as ?access=42; this
		// lookup is by contact name.
		assertEquals("http://airport.example/ivr.vxml?access=42", Configuration.getURLfromConfig("Airport"));

		shadowOf(list).performItemClick(1);
		// Row 1 is now the default GEODE contact, which can't be deleted.
		confirmDelete(menu);
		assertEquals("Can't delete default GEODE contact", ShadowToast.getTextOfLatestToast());
		shadowOf(list).performItemClick(0);
		// Deleting row 0 leaves one row and puts the default text back in the configuration file.
		confirmDelete(menu);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(Configuration.CONF_TEXT_DEFAULT, main.ReadFileFromInternal(Configuration.CONF_FILE));
		click(menu, R.id.menu_Button01);
		assertEquals("Select Contact to call", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Presses delete, then the positive button of the latest AlertDialog, and idles so the
	 * confirmed delete runs before the caller asserts; with no dialog shown this throws
	 * NullPointerException.
	 */
	private static void confirmDelete(Activity menu)
	{
		click(menu, R.id.menu_Button04);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void moreOpensTheLogAndTheSettings()
	{
		Interpret.appType = Interpret.COMMON_IVR;
		main = Robolectric.buildActivity(Interpret.class).setup().get();
		Activity more = next(click(next(click(main, R.id.Button14)), R.id.menu_Button05));
		// Logged before the viewer opens so its text already holds the line.
		JUtilities.Log(1, "log line for the viewer");
		Activity info = next(click(more, R.id.more_Button01));
		assertTrue(text(info, R.id.TextView01).contains("log line for the viewer"));
		click(info, R.id.Log_Button01);
		assertEquals("", text(info, R.id.TextView01));

		Activity config = next(click(more, R.id.more_Button02));
		((EditText) config.findViewById(R.id.congig_EditText01)).setText("20");
		// An entry of 20 ends up as 200 in Configuration.MaxAudioFiles.
		click(config, R.id.config_Button01);
		assertTrue(config.isFinishing());
		assertEquals(200, Configuration.MaxAudioFiles);
		config = next(click(more, R.id.more_Button02));
		((Spinner) config.findViewById(R.id.spinner1)).setSelection(0);
		((EditText) config.findViewById(R.id.congig_EditText01)).setText("500 (MAX AUDIO FILES)");
		click(config, R.id.config_Button01);
		assertEquals("500", main.ReadFileFromInternal(Configuration.MAX_AUDIO_FILE));
		assertEquals(1, JUtilities.LOG_LEVEL);
	}

	@Test
	public void promotionRefusesAWrongCodeAndSkips()
	{
		Activity promo = Robolectric.buildActivity(Promotion.class).setup().get();
		((EditText) promo.findViewById(R.id.promotion_Code)).setText("nocode");
		// A wrong code puts the prompt text back in the field and keeps the screen open; Skip then
		// closes it.
		click(promo, R.id.promotion_OK);
		assertEquals("Enter Promotional Code", text(promo, R.id.promotion_Code));
		assertFalse(promo.isFinishing());
		click(promo, R.id.promotion_Skip);
		assertTrue(promo.isFinishing());
	}
}
