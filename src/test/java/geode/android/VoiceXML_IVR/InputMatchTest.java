/*
 * Checks how keys and speech are matched in small VoiceXML scripts that Phone.call writes over the
 * app's flight script file before pressing CALL: option and choice text and dtmf, inline and file
 * grammars with tags, builtin digits and boolean types, slots, help, nomatch and links. The hears
 * helper keeps a cursor into the played list, so each assertion must find its texts in order and
 * next to each other, after whatever the previous assertion matched. Grammar files are written to
 * the app's private storage before the call, where the scripts' src attributes reach them.
 */
package geode.android.VoiceXML_IVR;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertTrue;

/** Keys and speech matched against options, choices, grammars, builtin types and links, in small scripts run by CALL. */
@RunWith(RobolectricTestRunner.class)
public class InputMatchTest
{
	/**
	 * Every script starts with a 500 ms timeout so reprompts come quickly; a form that needs more
	 * time sets its own timeout.
	 */
	private static final String HEAD = "<?xml version=\"1.0\"?><vxml version=\"2.0\"><property name=\"timeout\" value=\"500ms\"/>";
	private Phone phone;
	/**
	 * Position in phone.played just past the last matched sequence; JUnit makes a new instance per
	 * test, so it starts at 0 each time.
	 */
	private int from = 0;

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

	/** Waits until these are played one after the other, after what the last call heard. */
	private boolean hears(String... texts)
	{
		// indexOfSubList looks for the texts as one contiguous run: for played [x, "Keyed",
		// "blue"] and from 0, hears("Keyed", "blue") finds offset 1.
		boolean heard = phone.waitFor(() -> Collections.indexOfSubList(phone.played.subList(from, phone.played.size()), Arrays.asList(texts)) >= 0, 20000);
		if (heard)
		{
			// The offset is found again because played may have grown, but appends leave the first
			// match where it was; in the example from becomes 0 + 1 + 2 = 3.
			from += Collections.indexOfSubList(phone.played.subList(from, phone.played.size()), Arrays.asList(texts)) + texts.length;
		}
		return heard;
	}

	private void writeFile(String name, String text) throws Exception
	{
		// Mode 0 is private mode, which replaces any earlier file of that name.
		try (FileOutputStream out = phone.main.openFileOutput(name, 0))
		{
			out.write(text.getBytes());
		}
	}

	@Test
	public void optionsFillTheFieldByKeyAndByVoice() throws Exception
	{
		// The first option gives the value red for the text crimson; the second has no value, so
		// its text blue becomes the value, and key 2 picks it.
		String options = "<option dtmf=\"1\" value=\"red\">crimson</option><option dtmf=\"2\">blue</option>";
		phone.call(HEAD + "<form>"
			+ "<field name=\"f\"><prompt>Pick a colour</prompt>" + options + "<filled><prompt>Keyed <value expr=\"f\"/></prompt></filled></field>"
			+ "<field name=\"g\"><prompt>Say a colour</prompt>" + options
			+ "<filled><prompt>Said <value expr=\"g\"/> from <value expr=\"g$.utterance\"/></prompt></filled></field></form></vxml>");
		assertTrue(hears("Pick a colour"));
		phone.keys("2");
		assertTrue(hears("Keyed", "blue"));
		assertTrue(hears("Say a colour"));
		// Two recognizer alternatives: "crimsen" matches no option, while "Crimson" matches
		// crimson regardless of case, giving the value red and the utterance as spoken.
		phone.say("crimsen", "Crimson");
		assertTrue(hears("Said", "red", "from", "Crimson"));
	}

	@Test
	public void menuChoicesJumpByKeyByVoiceAndByTheirGrammars() throws Exception
	{
		// With dtmf="true" the three choices get keys 1 to 3, so key 2 goes to beta; key 7 reaches
		// alpha through its own dtmf grammar; the quit choice throws menu.quit, caught at document
		// level.
		phone.call(HEAD + "<catch event=\"menu.quit\"><prompt>Quit caught</prompt></catch>"
			+ "<menu id=\"m\" dtmf=\"true\"><prompt>Main menu</prompt>"
			+ "<choice next=\"#a\">alpha<grammar mode=\"dtmf\">7</grammar></choice>"
			+ "<choice next=\"#b\">beta</choice>"
			+ "<choice event=\"menu.quit\">quit<grammar>the end</grammar></choice></menu>"
			+ "<form id=\"a\"><block><prompt>In alpha</prompt><goto next=\"#m\"/></block></form>"
			+ "<form id=\"b\"><block><prompt>In beta</prompt><goto next=\"#m\"/></block></form></vxml>");
		assertTrue(hears("Main menu"));
		phone.keys("2");
		assertTrue(hears("In beta", "Main menu"));
		phone.say("Alpha");
		assertTrue(hears("In alpha", "Main menu"));
		phone.keys("7");
		assertTrue(hears("In alpha", "Main menu"));
		phone.say("The end");
		assertTrue(hears("Quit caught"));
	}

	@Test
	public void grammarFilesWithTagsFillFields() throws Exception
	{
		writeFile("colours.grxml", "<?xml version=\"1.0\"?>\n<grammar version=\"1.0\" mode=\"voice\" root=\"colour\">\n"
			+ "<rule id=\"colour\"><one-of>\n<item>red<tag>colour=R</tag></item>\n<item>sky  blue<tag>colour=B</tag></item>\n<item>green</item>\n</one-of></rule>\n</grammar>\n");
		// A dtmf grammar file: keys 12 match the first item, and its tag sets the value twelve.
		writeFile("codes.grxml", "<grammar version=\"1.0\" mode=\"dtmf\" root=\"code\">"
			+ "<rule id=\"code\"><one-of><item>12<tag>code=twelve</tag></item><item>34</item></one-of></rule></grammar>");
		phone.call(HEAD + "<form>"
			+ "<field name=\"c\"><prompt>Which colour</prompt><grammar src=\"colours.grxml\"/><filled><prompt>Colour <value expr=\"c\"/></prompt></filled></field>"
			+ "<field name=\"k\"><prompt>Which code</prompt><grammar src=\"codes.grxml\"/><filled><prompt>Code <value expr=\"k\"/></prompt></filled></field>"
			+ "</form></vxml>");
		assertTrue(hears("Which colour"));
		phone.say("I like Sky Blue");
		assertTrue(hears("Colour", "B"));
		assertTrue(hears("Which code"));
		phone.keys("12");
		assertTrue(hears("Code", "twelve"));
	}

	@Test
	public void builtinTypesByKeypadAndBySpeech() throws Exception
	{
		// digits?length=3 turns down "one two", the first alternative, and takes "one two three"
		// as 123; the boolean field maps Yes to true.
		phone.call(HEAD + "<form>"
			+ "<field name=\"d\" type=\"digits\"><prompt>Key digits</prompt><filled><prompt>Keyed <value expr=\"d\"/></prompt></filled></field>"
			+ "<field name=\"e\" type=\"digits?length=3\"><prompt>Say digits</prompt><filled><prompt>Said <value expr=\"e\"/></prompt></filled></field>"
			+ "<field name=\"y\" type=\"boolean\"><prompt>Yes or no</prompt><filled><prompt>Answer <value expr=\"y\"/></prompt></filled></field>"
			+ "</form></vxml>");
		assertTrue(hears("Key digits"));
		phone.keys("42#");
		assertTrue(hears("Keyed", "42"));
		assertTrue(hears("Say digits"));
		phone.say("one two", "one two three");
		assertTrue(hears("Said", "123"));
		assertTrue(hears("Yes or no"));
		phone.say("Yes");
		assertTrue(hears("Answer", "true"));
	}

	@Test
	public void fieldWithoutChildrenTakesKeys() throws Exception
	{
		// A bare digits field still collects keys; the form's 5 s timeout replaces the 500 ms one,
		// leaving time for 42#.
		phone.call(HEAD + "<form><property name=\"timeout\" value=\"5s\"/><block><prompt>Key digits</prompt></block>"
			+ "<field name=\"d\" type=\"digits\"/><block><prompt>Keyed <value expr=\"d\"/></prompt></block></form></vxml>");
		assertTrue(hears("Key digits"));
		phone.keys("42#");
		assertTrue(hears("Keyed", "42"));
	}

	@Test
	public void noMatchRepromptsAndHelpThrowsHelp() throws Exception
	{
		phone.call(HEAD + "<help><prompt>Help is here</prompt></help><form>"
			+ "<field name=\"f\"><prompt>Name a fruit</prompt><grammar>apple</grammar><noinput><prompt>Still there</prompt></noinput>"
			+ "<filled><prompt>Fruit <value expr=\"f\"/></prompt></filled></field></form></vxml>");
		assertTrue(hears("Name a fruit"));
		// "pear" does not match the apple grammar, and the field prompt plays again.
		phone.say("pear");
		assertTrue(hears("Name a fruit"));
		// Padded and capitalised, " Help " still throws help, which the document-level handler
		// answers.
		phone.say(" Help ");
		assertTrue(hears("Help is here"));
		phone.say("Apple");
		assertTrue(hears("Fruit", "apple"));
	}

	@Test
	public void initialFillsTwoFieldsBySlotFromOneUtterance() throws Exception
	{
		// The form grammar fills field a through the airline slot, whose tag gives UA, and fills
		// fnum from the tagged digits item.
		writeFile("init.grxml", "<grammar version=\"1.0\" mode=\"voice\" root=\"main\">"
			+ "<rule id=\"main\"><ruleref uri=\"#airline\"/><item><ruleref uri=\"builtin:grammar/digits\"/><tag>fnum</tag></item></rule>"
			+ "<rule id=\"airline\"><one-of><item>united<tag>airline=UA</tag></item><item>united airlines<tag>airline=UA</tag></item>"
			+ "<item>delta<tag>airline=DL</tag></item></one-of></rule></grammar>");
		phone.call(HEAD + "<form><grammar src=\"init.grxml\"/>"
			+ "<initial name=\"start\"><prompt>Airline and flight</prompt></initial>"
			+ "<field name=\"a\" slot=\"airline\"><prompt>Airline only</prompt></field>"
			+ "<field name=\"fnum\" type=\"digits\"><prompt>Flight only</prompt></field>"
			+ "<block><prompt>Flight <value expr=\"a\"/> <value expr=\"fnum\"/></prompt></block></form></vxml>");
		// Both fields are filled by one utterance, so their own prompts are skipped and the block
		// plays straight after the initial.
		assertTrue(hears("Airline and flight"));
		phone.say("United Airlines 123");
		assertTrue(hears("Flight", "UA", "123"));
	}

	@Test
	public void spokenLinkFires() throws Exception
	{
		// The document-level link grammar is active while the digits field waits, so "Operator"
		// jumps to form other.
		phone.call(HEAD + "<link next=\"#other\"><grammar>operator</grammar></link>"
			+ "<form><field name=\"n\" type=\"digits\"><prompt>Your number</prompt></field></form>"
			+ "<form id=\"other\"><block><prompt>Link taken</prompt></block></form></vxml>");
		assertTrue(hears("Your number"));
		phone.say("Operator");
		assertTrue(hears("Link taken"));
	}
}
