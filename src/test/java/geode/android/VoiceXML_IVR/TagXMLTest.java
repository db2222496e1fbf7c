/*
 * Parses VoiceXML and grammar text with ServiceVXML.LoadXMLScript and walks the returned TagXML
 * tree through its children, tag, value and parent fields. The helpers reach nodes by position or
 * by first matching tag, so a tree of another shape fails with an index or null-pointer error
 * rather than an assertion message.
 */
package geode.android.VoiceXML_IVR;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Loads documents through ServiceVXML.LoadXMLScript, as the app does.
 */
@RunWith(RobolectricTestRunner.class)
public class TagXMLTest
{
	/**
	 * Throws ArrayIndexOutOfBoundsException when the node has fewer than i + 1 children.
	 */
	static TagXML child(TagXML node, int i)
	{
		return node.children.elementAt(i);
	}

	/**
	 * Null when no direct child has that tag; a chained call then throws NullPointerException.
	 */
	static TagXML first(TagXML node, String tag)
	{
		for (TagXML c : node.children)
		{
			if (c.tag.equals(tag))
				return c;
		}
		return null;
	}

	/**
	 * True if any node below is a kept comment or has a parent field not pointing at the node
	 * holding it, so one assertFalse checks both that comments are dropped and that parent links
	 * agree.
	 */
	static boolean hasComment(TagXML node)
	{
		if (node.tag.startsWith(".comment"))
			return true;
		for (TagXML c : node.children)
		{
			if (c.parent != node || hasComment(c))
				return true;
		}
		return false;
	}

	@Test
	public void flightInfoDocumentLoads()
	{
		FlightInfo.FlightListVar = "INFO|||UA 1|||It&apos;s late$$$";
		// The CDATA body holds '<' and "x/>", and the comment holds quotes and "/>", none of which
		// may be read as markup.
		String script = "<script><![CDATA[function f(a) { return a < 2 ? \"x/>\" : 'y'; }]]></script>"
			+ "<!-- a \"quoted\" /> comment -->"
			+ "<form id='Digits'><field name=\"D\"><grammar mode=\"dtmf\" root=\"r\"><rule id=\"r\"><one-of>"
			+ "<item>7<tag>out='seven'</tag></item></one-of></rule></grammar></field></form>";
		String doc = FlightInfo.FlightDetailsHeader() + script
			+ FlightInfo.ShortForm("UA 1\nFrom Boston To Denver.") + FlightInfo.FlightDetailsFooter();
		TagXML root = ServiceVXML.LoadXMLScript(doc, true);

		assertEquals("vxml", root.tag);
		assertNull(root.parent);
		assertFalse(hasComment(root));

		// The link's grammar keeps "0" as its text value and gets no children.
		TagXML grammar = child(first(root, "link"), 0);
		assertEquals("0", grammar.value);
		assertTrue(grammar.children.isEmpty());
		assertEquals("#DLG__Disconnect_", TagXML.getTagParameter(child(first(root, "catch"), 0), "next"));
		// The CDATA text comes through verbatim as the script's only child.
		assertEquals("function f(a) { return a < 2 ? \"x/>\" : 'y'; }", child(first(root, "script"), 0).value);

		// The path down is form, field, grammar, rule, one-of, item.
		TagXML item = child(child(child(child(child(FIA.FindStartForm(root, "Digits"), 0), 0), 0), 0), 0);
		assertEquals("7", item.value);
		assertEquals("out='seven'", child(item, 0).value);

		TagXML field = first(FIA.FindStartForm(root, "ShortInfo"), "field");
		// The ShortForm text, newline included, sits in a geode_tts child of the prompt.
		assertEquals("geode_tts", child(first(field, "prompt"), 0).tag);
		assertEquals("UA 1\nFrom Boston To Denver.", child(first(field, "prompt"), 0).value);
		TagXML option = first(field, "option");
		assertEquals("1", TagXML.getTagParameter(option, "dtmf"));
		assertTrue(option.children.isEmpty());
		assertEquals("I can't understand you.", child(first(field, "nomatch"), 0).value);

		assertEquals("exit", child(child(FIA.FindStartForm(root, "DLG__Disconnect_"), 0), 0).tag);
		// The expr is the FlightListVar text in single quotes, with &apos; left as written.
		assertEquals("'INFO|||UA 1|||It&apos;s late$$$'", TagXML.getTagParameter(first(root, "var"), "expr"));
	}

	@Test
	public void badDocumentsAreRefused()
	{
		// Each gives null: close tags in the wrong order, an attribute value with no closing
		// quote, and an unknown tag.
		assertNull(ServiceVXML.LoadXMLScript("<vxml><form id=\"a\"><block></form></block></vxml>", true));
		assertNull(ServiceVXML.LoadXMLScript("<vxml><form id=\"a><block/></form></vxml>", true));
		assertNull(ServiceVXML.LoadXMLScript("<vxml><form id=\"a\"><blink/></form></vxml>", true));
	}

	@Test
	public void foreachLoadsWhereExecutableContentGoes()
	{
		String each = "<foreach item=\"i\" array=\"a\"><prompt>x</prompt></foreach>";
		// foreach is accepted in a block, in an if within filled, and in a catch within a field.
		assertNotNull(ServiceVXML.LoadXMLScript("<vxml version=\"2.0\"><form><block>" + each + "</block><field name=\"f\">"
			+ "<filled><if cond=\"true\">" + each + "</if></filled><catch event=\"e\">" + each + "</catch></field></form></vxml>", true));
	}

	@Test
	public void grammarDocumentLoads()
	{
		// Carries an XML declaration, a DOCTYPE and CRLF line ends, and is loaded with the second
		// argument false.
		String grxml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"
			+ "<!DOCTYPE grammar PUBLIC \"-//W3C//DTD GRAMMAR 1.0//EN\" \"http://www.w3.org/TR/speech-grammar/grammar.dtd\">\r\n"
			+ "<grammar xml:lang=\"en-US\" root=\"digit\" mode=\"dtmf\" version=\"1.0\">\r\n"
			+ " <rule id=\"digit\" scope=\"public\">\r\n  <one-of>\r\n"
			+ "   <item> 1 <tag>out=\"one\";</tag></item>\r\n"
			+ "   <item>2<tag>out='two';</tag></item>\r\n"
			+ "  </one-of>\r\n </rule>\r\n</grammar>\r\n";
		TagXML root = ServiceVXML.LoadXMLScript(grxml, false);

		assertEquals("grammar", root.tag);
		TagXML item = child(child(child(root, 0), 0), 0);
		// The spaces around " 1 " are trimmed from the item's value.
		assertEquals("1", item.value);
		assertEquals("out=\"one\";", child(item, 0).value);
		assertEquals(2, child(child(root, 0), 0).children.size());
	}
}
