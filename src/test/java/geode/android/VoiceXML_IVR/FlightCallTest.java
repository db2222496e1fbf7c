/*
 * Drives whole calls through the app's bundled flight script, with a local FlightStatusServer
 * answering lookups and a Phone pressing CALL, speaking, keying digits or using Search. Each test
 * then checks the prompts the Phone recorded in its played list, or the state of the main screen.
 * Waits go through Phone.waitToHear and waitFor, which pump the main looper and run page fetches
 * while the interpreter thread plays prompts. Teardown keeps an order: the call is hung up and the
 * interpreter left to finish, then the server stops, and endPoll runs last so no UI post reaches
 * the next test.
 */
package geode.android.VoiceXML_IVR;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.widget.ListView;
import android.widget.Spinner;

import flightstatus.FlightStatusServer;

import geode.android.FlightTalk_FREE2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The flight call, run by CALL with the bundled script, as a user runs it. */
@RunWith(RobolectricTestRunner.class)
public class FlightCallTest
{
	/**
	 * These are matched as substrings by Phone.heard and count, so each need only be a part of
	 * what the script speaks.
	 */
	private static final String WELCOME = "Press the Speak button and say the airline";
	private static final String ENTER_AIRLINE = "Say the airline after pressing Speak";
	private static final String ENTER_FLIGHT = "Key in or say the flight number";
	private static final String MENU = "To get detailed flight information, press 1";
	/**
	 * A new server is started for each test; unknownFlightAndServerDownStartOver stops it partway,
	 * and stop() stops it again afterwards.
	 */
	private FlightStatusServer server;
	private Phone phone;

	@Before
	public void start() throws Exception
	{
		server = FlightStatusServer.start();
		// The Phone constructor installs the media-player info provider and builds the Interpret
		// screen, so each test begins on a fresh main screen.
		phone = new Phone();
	}

	@After
	public void stop()
	{
		// hangUp waits up to 10 s for the interpreter thread to leave RunVXML.run before the
		// server is stopped.
		phone.hangUp();
		server.stop();
		// Clears Interpret.me and drains the main looper, so the screen's poll posts nothing into
		// the following test.
		Phone.endPoll();
	}

	@Test
	public void callStartsTheScriptAndOffEndsIt()
	{
		// No expiration file exists before the first call; CALL creates one whose content is eight
		// digits followed by 01.
		assertFalse(phone.main.FileExistsOnSD(Interpret.EXPIRATION_FILE_NAME));
		phone.call();
		assertTrue(phone.main.ReadFileFromSD(Interpret.EXPIRATION_FILE_NAME).matches("\\d{8}01"));
		assertTrue(phone.waitToHear(WELCOME));
		assertTrue(phone.main.findViewById(R.id.Button01).isEnabled());
		assertTrue(phone.main.findViewById(R.id.ButtonSpeak).isEnabled());
		// During a call Button15 reads OFF; after hanging up it reads Key In again, the keypad and
		// Speak are disabled and the display shows FLIGHT INFO.
		assertEquals("OFF", phone.text(R.id.Button15));
		phone.hangUp();
		// Gives the UI poll 300 ms of pumping to reflect the ended call before the buttons are
		// read.
		phone.pump(300);
		assertFalse(phone.main.findViewById(R.id.Button01).isEnabled());
		assertFalse(phone.main.findViewById(R.id.ButtonSpeak).isEnabled());
		assertEquals("Key In", phone.text(R.id.Button15));
		assertEquals("FLIGHT INFO", phone.display());
	}

	@Test
	public void airlineAndFlightSaidTogether()
	{
		phone.call();
		assertTrue(phone.waitToHear(WELCOME));
		// One utterance carries both airline and number, so both are filled at once; the two
		// assertFalse checks confirm that neither the step-by-step hint nor the airline prompt
		// played.
		phone.say("united airlines 123");
		assertTrue(phone.waitToHear("From Denver To Chicago. Flight Status: En-Route."));
		assertFalse(phone.heard("one step at a time"));
		assertFalse(phone.heard(ENTER_AIRLINE));
	}

	@Test
	public void airlineBySpeakAndFlightOnTheKeypad()
	{
		phone.call();
		assertTrue(phone.waitToHear(WELCOME));
		// Saying only "united" does not get past the airline step: the airline prompt plays, and
		// the longer "united airlines" is then accepted.
		phone.say("united");
		assertTrue(phone.waitToHear(ENTER_AIRLINE));
		phone.say("united airlines");
		assertTrue(phone.waitToHear(ENTER_FLIGHT));
		// The '#' ends keypad entry of the flight number 123.
		phone.keys("123#");
		assertTrue(phone.waitToHear(MENU));
		assertTrue(phone.heard("United Airlines 123 From Denver To Chicago. Flight Status: En-Route."));
		phone.hangUp();
		// Button14, pressed after hanging up, starts Flightlist for the last result; the test
		// builds that activity from the intent the main screen started.
		phone.press(R.id.Button14);
		Activity view = Robolectric.buildActivity(Flightlist.class, shadowOf(phone.main).getNextStartedActivity()).setup().get();
		List<String> rows = Phone.rows(view);
		assertTrue(rows.contains("[United Airlines 123 (1)]"));
		assertTrue(rows.contains("Departure Airport: Denver, CO (DEN)"));
		assertTrue(rows.contains("Arrival Airport: Chicago, IL (ORD)"));
	}

	@Test
	public void airlineChosenWithSearch()
	{
		phone.call();
		assertTrue(phone.waitToHear(WELCOME));
		// An unmatched utterance leads to the airline prompt, where the Search button is enabled.
		phone.say("no idea");
		assertTrue(phone.waitToHear(ENTER_AIRLINE));
		assertTrue(phone.main.findViewById(R.id.ButtonSearch).isEnabled());
		phone.press(R.id.ButtonSearch);
		ActivityController<Search> search = Robolectric.buildActivity(Search.class, shadowOf(phone.main).getNextStartedActivity()).setup();
		ListView list = (ListView) search.get().findViewById(R.id.ListView01);
		// Picks list row 1 and confirms with OK; the flight 456 heard at the end shows which
		// airline that row gave.
		shadowOf(list).performItemClick(1);
		search.get().findViewById(R.id.ButtonOK).performClick();
		// The Search activity is torn down so control returns to the main screen, which goes on to
		// the flight-number prompt.
		search.pause().stop().destroy();
		assertTrue(phone.waitToHear(ENTER_FLIGHT));
		phone.pump(500);
		// Search is disabled again once the airline has been set.
		assertFalse(phone.main.findViewById(R.id.ButtonSearch).isEnabled());
		phone.keys("456#");
		assertTrue(phone.waitToHear("United Airlines 456 From SanFrancisco To Denver. Flight Status: Landed. From Denver To Newark."));
	}

	@Test
	public void airlineSpelledOnTheKeypad()
	{
		phone.call();
		assertTrue(phone.waitToHear(WELCOME));
		phone.say("no idea");
		assertTrue(phone.waitToHear(ENTER_AIRLINE));
		phone.keys("8");
		// A first 8 shows T; a second 8, pressed soon after, cycles the same key to U.
		assertTrue(phone.waitFor(() -> phone.display().equals("T"), 5000));
		phone.keys("8");
		assertTrue(phone.waitFor(() -> phone.display().equals("U"), 5000));
		// This pause lets U settle, so the next key starts a new letter: 2 appends A, giving UA,
		// and '#' submits it.
		phone.pump(2500);
		phone.keys("2");
		assertTrue(phone.waitFor(() -> phone.display().equals("UA"), 5000));
		phone.keys("#");
		assertTrue(phone.waitToHear(ENTER_FLIGHT));
		phone.keys("123#");
		assertTrue(phone.waitToHear("From Denver To Chicago. Flight Status: En-Route."));
	}

	@Test
	public void detailsFormByFormThenStarHangsUp()
	{
		toResult();
		phone.keys("1");
		assertTrue(phone.waitToHear("To repeat this information, press 1"));
		// Index of the spoken flight header. It must be above 0, since the welcome played first,
		// and the four detail prompts must be the very next entries, in this order.
		int at = phone.played.indexOf("United Airlines 123.");
		assertTrue(at > 0);
		assertTrue(phone.played.get(at + 1).startsWith("Departure Airport: Denver, CO. Departure time: 10:05 AM MDT."));
		assertTrue(phone.played.get(at + 2).startsWith("Arriving Airport: Chicago, IL. Arriving time: 1:40 PM CDT."));
		assertTrue(phone.played.get(at + 3).startsWith("Flight Status: En-Route."));
		assertTrue(phone.played.get(at + 4).startsWith("Aircraft Type: Boeing 737-800."));
		// '*' ends the call: the interpreter thread leaves run and Button15 reads Key In again.
		phone.keys("*");
		assertTrue(phone.waitFor(() -> !Phone.interpreterRunning(), 10000));
		phone.pump(300);
		assertEquals("Key In", phone.text(R.id.Button15));
	}

	@Test
	public void zeroPlaysHelpAndTwoStartsOver()
	{
		toResult();
		phone.keys("0");
		assertTrue(phone.waitToHear("This is Help 5."));
		// Snapshot of the welcome count, so the wait below detects the welcome that plays after
		// help.
		int calls = count(WELCOME);
		assertTrue(phone.waitFor(() -> count(WELCOME) > calls, 20000));
		phone.say("united airlines 123");
		// MENU reaches 2 because toResult already heard it once.
		assertTrue(phone.waitFor(() -> count(MENU) == 2, 20000));
		int again = count(WELCOME);
		// Key 2 at the result menu starts over, so the welcome count must rise again.
		phone.keys("2");
		assertTrue(phone.waitFor(() -> count(WELCOME) > again, 20000));
	}

	@Test
	public void unknownFlightAndServerDownStartOver()
	{
		phone.call();
		assertTrue(phone.waitToHear(WELCOME));
		phone.say("united airlines 9999");
		assertTrue(phone.waitToHear("Sorry, We don't have information about flight:"));
		// The unknown flight 9999 gives the apology and then a second welcome.
		assertTrue(phone.waitFor(() -> count(WELCOME) == 2, 20000));
		// With the server stopped mid-call, the next lookup gives the server-down message and a
		// third welcome.
		server.stop();
		phone.say("united airlines 123");
		assertTrue(phone.waitToHear("Sorry, our server is currently down. Please, try again later."));
		assertTrue(phone.waitFor(() -> count(WELCOME) == 3, 20000));
	}

	@Test
	public void noInputWrongInputAndHelpAtTheAirlinePrompt()
	{
		phone.call();
		assertTrue(phone.waitToHear(WELCOME));
		phone.say("no idea");
		assertTrue(phone.waitToHear(ENTER_AIRLINE));
		// Saying nothing more lets the timeout replay the airline prompt, and an unmatched "a
		// train" replays it a third time.
		assertTrue(phone.waitFor(() -> count(ENTER_AIRLINE) == 2, 20000));
		phone.say("a train");
		assertTrue(phone.waitFor(() -> count(ENTER_AIRLINE) == 3, 20000));
		phone.say("help");
		assertTrue(phone.waitToHear("To look up a flight, press the Speak button"));
	}

	@Test
	public void theChosenLanguageIsKeptAndAskedOfTheRecognizer()
	{
		((Spinner) phone.main.findViewById(R.id.spinner1)).setSelection(1);
		// Spinner index 1 is Spanish, as the check at the end shows; the recognizer intent asks
		// for es-MX, and translation stays off.
		phone.call();
		assertTrue(phone.waitToHear(WELCOME));
		phone.press(R.id.ButtonSpeak);
		Intent asked = shadowOf(phone.main).getNextStartedActivityForResult().intent;
		assertEquals("es-MX", asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
		assertFalse(Interpret.bUSE_TRANSLATION);
		phone.hangUp();
		phone.controller.pause().stop().destroy();
		// A new Interpret shows Spanish again after the first one was destroyed, so the choice is
		// kept beyond a single activity instance.
		Interpret again = Robolectric.buildActivity(Interpret.class).setup().get();
		assertEquals("Spanish", ((Spinner) again.findViewById(R.id.spinner1)).getSelectedItem());
	}

	@Test
	public void chineseAsksForMandarinAndYueForCantonese()
	{
		// The names are used as JUtilities spells them, including "Chineses Yue".
		assertEquals("zh-CN", JUtilities.GetLangAndCountry("Chinese"));
		assertEquals("zh-HK", JUtilities.GetLangAndCountry("Chineses Yue"));
	}

	/** A call up to the result menu of UA 123. */
	private void toResult()
	{
		phone.call();
		assertTrue(phone.waitToHear(WELCOME));
		phone.say("united airlines 123");
		assertTrue(phone.waitToHear(MENU));
	}

	private int count(String text)
	{
		// Counts every recorded prompt that contains the text, repeats included, where Phone.heard
		// only answers whether one exists.
		int n = 0;
		for (String p : phone.played)
		{
			if (p.contains(text))
			{
				n++;
			}
		}
		return n;
	}
}
