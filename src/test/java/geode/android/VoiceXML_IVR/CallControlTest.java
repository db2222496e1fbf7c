/*
 * Runs whole calls through Phone: each test gives it a short VoiceXML document, then waits with a
 * timeout for the played texts, for views on the phone's screen or for the interpreter to stop.
 * phone.played lists what was heard, in order. A text run, an audio fallback and a <value> result
 * each arrive as separate entries. Each test gets a fresh Phone.
 */
package geode.android.VoiceXML_IVR;

import android.media.MediaPlayer;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import geode.android.FlightTalk_FREE2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Prompts, reprompts, clear, rethrow, fetches and hang-up, in small scripts run by CALL. */
@RunWith(RobolectricTestRunner.class)
public class CallControlTest
{
	/**
	 * Each document starts with this declaration and the open vxml tag, so every test's body ends
	 * with </vxml>.
	 */
	private static final String HEAD = "<?xml version=\"1.0\"?><vxml version=\"2.0\">";
	private Phone phone;

	@Before
	public void start()
	{
		phone = new Phone();
	}

	@After
	public void stop()
	{
		phone.hangUp();
		Phone.endPoll();
	}

	@Test
	public void promptsPlayInOrderAndNoInputReprompts() throws Exception
	{
		// After 300 ms with no input, noinput runs <reprompt/>, so the field's prompt plays a
		// second time. The block is heard as "Welcome" and then the fallback text of the audio
		// whose file is missing.
		phone.call(HEAD + "<property name=\"timeout\" value=\"300ms\"/><form>"
			+ "<block><prompt>Welcome <audio src=\"missing.wav\">to the test</audio></prompt></block>"
			+ "<field name=\"f\" type=\"digits\"><prompt>Key a number</prompt><noinput><reprompt/></noinput></field></form></vxml>");
		assertTrue(phone.waitFor(() -> phone.played.size() >= 4, 20000));
		assertEquals(Arrays.asList("Welcome", "to the test", "Key a number", "Key a number"), phone.played.subList(0, 4));
	}

	@Test
	public void eachPromptReleasesTheLastPlayer() throws Exception
	{
		phone.call(HEAD + "<form><block><prompt>One</prompt><prompt>Two</prompt></block></form></vxml>");
		assertTrue(phone.waitToHear("One"));
		// The first prompt's player is kept so its state can be checked once the second prompt is
		// heard; END is the shadow state of a released MediaPlayer.
		MediaPlayer one = phone.main.mPlayer;
		assertTrue(phone.waitToHear("Two"));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(one).getState());
	}

	@Test
	public void speakRefusedDuringAPromptStillEndsTheCallOnPause() throws Exception
	{
		// Both prompts turn barge-in off, so pressing Speak during the first one is refused with a
		// toast, but pausing the controller must still stop the interpreter.
		phone.call(HEAD + "<form><field name=\"f\" type=\"digits\"><prompt bargein=\"false\">Please listen</prompt>"
			+ "<prompt bargein=\"false\">to all of this</prompt></field></form></vxml>");
		assertTrue(phone.waitToHear("Please listen"));
		phone.press(R.id.ButtonSpeak);
		assertTrue(ShadowToast.showedToast("Can't interrupt prompt (property set as not interrupt ...)"));
		phone.controller.pause();
		assertTrue(phone.waitFor(() -> !Phone.interpreterRunning(), 5000));
	}

	@Test
	public void withoutRepromptTheFieldWaitsSilently() throws Exception
	{
		// Nothing sets the reprompt flag here, so the field's own prompt is not repeated and each
		// timeout plays only the noinput prompt.
		phone.call(HEAD + "<property name=\"timeout\" value=\"300ms\"/><form>"
			+ "<field name=\"f\" type=\"digits\"><prompt>Key a number</prompt><noinput><prompt>Nothing heard</prompt></noinput></field></form></vxml>");
		assertTrue(phone.waitFor(() -> phone.played.size() >= 3, 20000));
		assertEquals(Arrays.asList("Key a number", "Nothing heard", "Nothing heard"), phone.played.subList(0, 3));
	}

	@Test
	public void textsSpokenWithinOneSecondGetTheirOwnFiles()
	{
		new File(Environment.getExternalStorageDirectory(), "geode").mkdirs();
		// from the start of a second, so both texts are converted within it
		while (System.currentTimeMillis() % 1000 > 100)
		{
			phone.pump(10);
		}
		// Both conversions fall within the same second, yet the two results must still differ.
		assertNotEquals(FIA_AudioProcessor.ProcessTTS("One", "en-us"), FIA_AudioProcessor.ProcessTTS("Two", "en-us"));
	}

	@Test
	public void clearMakesAnItemRunAgain() throws Exception
	{
		// n goes 0 to 1 and, since 1 < 2, b is cleared and runs again; n then becomes 2, the if
		// fails and the next block plays Done. The &lt; stays encoded in the attribute for the
		// expression code to read.
		phone.call(HEAD + "<var name=\"n\" expr=\"0\"/><form>"
			+ "<block name=\"b\"><assign name=\"n\" expr=\"n + 1\"/><prompt>Round <value expr=\"n\"/></prompt>"
			+ "<if cond=\"n &lt; 2\"><clear namelist=\"b\"/></if></block><block><prompt>Done</prompt></block></form></vxml>");
		assertTrue(phone.waitToHear("Done"));
		assertEquals(Arrays.asList("Round", "1", "Round", "2", "Done"), phone.played);
	}

	@Test
	public void rethrowReachesTheOuterHandler() throws Exception
	{
		// FIA_Rethrow climbs from the form's catch to the form and hands my.event to the vxml
		// element, whose catch plays Outer; the call then goes on to the second block.
		phone.call(HEAD + "<catch event=\"my.event\"><prompt>Outer</prompt></catch>"
			+ "<form><catch event=\"my.event\"><rethrow/></catch><block><throw event=\"my.event\"/></block>"
			+ "<block><prompt>After</prompt></block></form></vxml>");
		assertTrue(phone.waitToHear("After"));
		assertEquals(Arrays.asList("Outer", "After"), phone.played);
	}

	@Test
	public void gotoAndSubmitFetchDocuments() throws Exception
	{
		List<String> asked = new CopyOnWriteArrayList<String>();
		// Port 0 takes a free port. The handler runs on the server's thread, hence the
		// CopyOnWriteArrayList.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		String site = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		server.createContext("/", ex ->
		{
			String query = ex.getRequestURI().getRawQuery();
			asked.add(String.valueOf(query));
			byte[] page = (HEAD + (query == null ? "<var name=\"q\" expr=\"'a b&amp;c=d#e'\"/><form><block>"
				+ "<submit next=\"" + site + "sub.vxml\" namelist=\"q\"/></block></form>" : "<form><block><prompt>Submitted</prompt></block></form>")
				+ "</vxml>").getBytes();
			ex.sendResponseHeaders(200, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		server.start();
		try
		{
			phone.call(HEAD + "<form><block><goto next=\"" + site + "next.vxml\"/></block></form></vxml>");
			assertTrue(phone.waitToHear("Submitted"));
			// The goto sends no query, which is recorded as "null". q decodes from &amp; to a
			// b&c=d#e, and form encoding turns the space into + and &, = and # into %26, %3D and
			// %23.
			assertEquals(Arrays.asList("null", "q=a+b%26c%3Dd%23e"), asked);
		}
		finally
		{
			server.stop(0);
		}
	}

	@Test
	public void offHangsUpThroughTheDocumentsCatch() throws Exception
	{
		// Raised so the log read below receives the processForm line.
		JUtilities.LOG_LEVEL = 4;
		phone.call(HEAD + "<catch event=\"connection.disconnect.hangup\"><goto next=\"#bye\"/></catch>"
			+ "<form><field name=\"f\" type=\"digits\"><prompt>Key a number</prompt></field></form>"
			+ "<form id=\"bye\"><block><exit/></block></form></vxml>");
		assertTrue(phone.waitToHear("Key a number"));
		assertTrue(phone.main.findViewById(R.id.Button01).isEnabled());
		assertEquals("OFF", phone.text(R.id.Button15));
		// Pressing OFF hangs up; the document's catch for the hangup goes to form bye, which
		// exits, and the buttons go back to their idle state.
		phone.press(R.id.Button15);
		assertTrue(phone.waitFor(() -> !Phone.interpreterRunning(), 10000));
		phone.pump(300);
		assertTrue(Info.LogText.contains("<processForm> id = bye"));
		assertFalse(phone.main.findViewById(R.id.Button01).isEnabled());
		assertEquals("Key In", phone.text(R.id.Button15));
	}
}
