package geode.android.VoiceXML_IVR;

import java.util.Locale;
import java.util.Vector;

/**
 * One element of a loaded XML document, and the text steps that ServiceVXML.LoadXMLScript runs to
 * build the tree. Attribute values and text are kept as written: entities stay encoded.
 */
public class TagXML
{
	/**
	 * A leading '.' cannot start an XML name, so these tags never clash with an element's tag.
	 */
	final static String COMMENT = ".COMMENT";
	final static String CDATA   = ".CDATA-";

	String tag;
	Vector<TagXML> children = new Vector<TagXML>();
	TagXML parent;
	String value;
	VXMLdata vxml_data = new VXMLdata();
	Vector<Parameters> attrs = new Vector<Parameters>();

	public void addAttr(String name, String value)
	{
		attrs.addElement(new Parameters(name, value));
	}

	public void addChild(TagXML c)
	{
		if (children == null)
			children = new Vector<TagXML>();
		children.addElement(c);
		c.parent = this;
	}

	public void VXMLcleanNode()
	{
		vxml_data.clear();
	}

	public void VXMLcleanNodeAndChildren()
	{
		VXMLcleanNode();
		if (children == null)
			return;
		for (int i = 0; i < children.size(); i++)
			children.elementAt(i).VXMLcleanNodeAndChildren();
	}

	/**
	 * The value of the attribute, without its quotes, or null when the node or the attribute is
	 * missing. Names are matched ignoring case.
	 */
	public static String getTagParameter(TagXML node, String name)
	{
		if (node == null)
			return null;
		for (int i = 0; i < node.attrs.size(); i++)
		{
			Parameters p = node.attrs.elementAt(i);
			// The first of duplicate attributes wins.
			if (p.name.equalsIgnoreCase(name))
				return p.value;
		}
		return null;
	}

	/**
	 * Index just past the markup that starts with '<' at i (tag, comment, CDATA, declaration),
	 * or -1 when it is not closed. A '>' inside quotes does not close a tag.
	 */
	static int markupEnd(String s, int i)
	{
		int end;
		// Comments, CDATA and processing instructions end only at their own closer, so "<!-- a > b
		// -->" is one piece.
		if (s.startsWith("<!--", i))
			end = closeAt(s, "-->", i + 4);
		else if (s.startsWith("<![CDATA[", i))
			end = closeAt(s, "]]>", i + 9);
		else if (s.startsWith("<?", i))
			end = closeAt(s, "?>", i + 2);
		else
		{
			// start or end tag, or <!DOCTYPE ...> with an optional [internal subset]
			char quote = 0;
			// This tracks the depth of a DOCTYPE internal subset, so the '>' of a declaration
			// inside [...] does not end it.
			int brackets = 0;
			for (int j = i + 1; j < s.length(); j++)
			{
				char c = s.charAt(j);
				if (quote != 0)
				{
					// Only the same quote closes, so the apostrophe in "it's" inside double quotes
					// does not.
					if (c == quote) quote = 0;
				}
				else if (c == '"' || c == '\'') quote = c;
				else if (c == '[') brackets++;
				else if (c == ']') brackets--;
				else if (c == '>' && brackets <= 0) return j + 1;
			}
			return -1;
		}
		return end;
	}

	private static int closeAt(String s, String close, int from)
	{
		int j = s.indexOf(close, from);
		return (j < 0) ? -1 : j + close.length();
	}

	private static boolean isTag(String m)
	{
		return !m.startsWith("<!") && !m.startsWith("<?");
	}

	/**
	 * Step 1: normalises line ends to "\n" and drops a byte order mark and the <?xml ...?> and
	 * <!DOCTYPE ...> declarations; comments stay. Returns null when the text holds no element or
	 * some markup is not closed.
	 */
	public static String preloadXMLText(String s)
	{
		if (s == null)
			return null;
		if (s.startsWith("\uFEFF"))
			s = s.substring(1);
		// CRLF is replaced first. Replacing a lone '\r' first would turn each CRLF into two line
		// ends.
		s = s.replace("\r\n", "\n").replace('\r', '\n');
		StringBuilder out = new StringBuilder();
		boolean element = false;
		int i = 0;
		while (i < s.length())
		{
			int lt = s.indexOf('<', i);
			if (lt < 0)
			{
				out.append(s, i, s.length());
				break;
			}
			out.append(s, i, lt);
			int end = markupEnd(s, lt);
			if (end < 0)
				return null;
			String m = s.substring(lt, end);
			if (isTag(m))
				element = true;
			// Every "<?...?>" is dropped, not only the XML declaration. The DOCTYPE test is
			// case-sensitive.
			if (!m.startsWith("<?") && !m.startsWith("<!DOCTYPE"))
				out.append(m);
			i = end;
		}
		// A text holding only comments or character data gives null.
		return element ? out.toString() : null;
	}

	/**
	 * Wraps each run of character data that is not only whitespace in <tagName>...</tagName>,
	 * leaving the run's outer whitespace outside. Comments and CDATA are left alone.
	 */
	public static String replaceValuesWithTag(String xml, String tagName)
	{
		StringBuilder out = new StringBuilder();
		int i = 0;
		while (i < xml.length())
		{
			int lt = xml.indexOf('<', i);
			int end = (lt < 0) ? xml.length() : markupEnd(xml, lt);
			// Unlike the other steps, unclosed markup returns the input unchanged.
			if (end < 0)
				return xml;
			String text = xml.substring(i, (lt < 0) ? xml.length() : lt);
			String core = text.trim();
			if (core.length() == 0)
				out.append(text);
			else
			{
				// core first occurs right after the leading whitespace, so "  Hi \n" with tag t
				// gives "  <t>Hi</t> \n".
				int start = text.indexOf(core);
				out.append(text, 0, start).append('<').append(tagName).append('>').append(core)
					.append("</").append(tagName).append('>').append(text.substring(start + core.length()));
			}
			if (lt >= 0)
				out.append(xml, lt, end);
			i = end;
		}
		return out.toString();
	}

	/**
	 * Collapses whitespace runs in character data (JUtilities.CleanWhiteSpaces, which gets
	 * everywhere); markup, comments and CDATA stay as they are. Null when markup is not closed.
	 */
	public static String cleanXMLText(String xml, boolean everywhere)
	{
		StringBuilder out = new StringBuilder();
		int i = 0;
		while (i < xml.length())
		{
			int lt = xml.indexOf('<', i);
			if (lt < 0)
			{
				out.append(JUtilities.CleanWhiteSpaces(xml.substring(i), everywhere));
				break;
			}
			int end = markupEnd(xml, lt);
			if (end < 0)
				return null;
			out.append(JUtilities.CleanWhiteSpaces(xml.substring(i, lt), everywhere));
			out.append(xml, lt, end);
			i = end;
		}
		return out.toString();
	}

	/**
	 * Rewrites each empty-element tag <x .../> as <x ...></x>.
	 */
	public static String ToFullXML(String xml)
	{
		StringBuilder out = new StringBuilder();
		int i = 0;
		while (i < xml.length())
		{
			int lt = xml.indexOf('<', i);
			int end = (lt < 0) ? -1 : markupEnd(xml, lt);
			if (end < 0)
			{
				out.append(xml, i, xml.length());
				break;
			}
			out.append(xml, i, lt);
			String m = xml.substring(lt, end);
			// Only start tags are rewritten. "<br />" gives "<br ></br>", keeping the space.
			if (isTag(m) && m.endsWith("/>"))
				out.append(m, 0, m.length() - 2).append("></").append(tagName(m)).append('>');
			else
				out.append(m);
			i = end;
		}
		return out.toString();
	}

	private static String tagName(String m)
	{
		// This skips the '/' of an end tag. The name ends at whitespace, '/' or '>'.
		int j = (m.charAt(1) == '/') ? 2 : 1;
		int k = j;
		while (k < m.length() && !Character.isWhitespace(m.charAt(k)) && m.charAt(k) != '/' && m.charAt(k) != '>')
			k++;
		return m.substring(j, k);
	}

	/**
	 * Builds the tree and returns its root element, whose parent is set to parent. Text goes into
	 * the value of its element (trimmed; runs split by child elements are joined by a space),
	 * comments become .COMMENT children and CDATA sections .CDATA-n children holding the raw text.
	 * Null when the XML is malformed; empty-element tags and declarations must be gone (ToFullXML,
	 * preloadXMLText). The flag is not used.
	 */
	public static TagXML createXMLTree(String xml, boolean flag, TagXML parent)
	{
		Vector<TagXML> stack = new Vector<TagXML>();
		TagXML root = null;
		int cdata = 0;
		int i = 0;
		while (i < xml.length())
		{
			int lt = xml.indexOf('<', i);
			// Non-empty text outside the root element makes the tree null.
			String text = xml.substring(i, (lt < 0) ? xml.length() : lt).trim();
			if (text.length() > 0)
			{
				if (stack.isEmpty())
					return null;
				appendValue(stack.lastElement(), text);
			}
			if (lt < 0)
				break;
			int end = markupEnd(xml, lt);
			if (end < 0)
				return null;
			String m = xml.substring(lt, end);
			i = end;
			if (m.startsWith("<!--") || m.startsWith("<![CDATA["))
			{
				if (stack.isEmpty())
				{
					// A comment outside the root is dropped, but CDATA there makes the tree null.
					if (m.startsWith("<!--"))
						continue;
					return null;
				}
				TagXML node = new TagXML();
				if (m.startsWith("<!--"))
				{
					node.tag = COMMENT;
					// 4 and 3 are the lengths of "<!--" and "-->". Below, 9 is the length of
					// "<![CDATA[".
					node.value = m.substring(4, m.length() - 3);
				}
				else
				{
					// Sections are numbered per call in document order: .CDATA-0, .CDATA-1, and so
					// on.
					node.tag = CDATA + (cdata++);
					node.value = m.substring(9, m.length() - 3);
				}
				stack.lastElement().addChild(node);
			}
			else if (!isTag(m))
				return null;
			else if (m.charAt(1) == '/')
			{
				// The end tag must name the open element with the same case and hold nothing but
				// whitespace after the name.
				if (stack.isEmpty() || !tagName(m).equals(stack.lastElement().tag)
						|| m.substring(2 + tagName(m).length(), m.length() - 1).trim().length() > 0)
					return null;
				stack.removeElementAt(stack.size() - 1);
			}
			else
			{
				// A second top-level element makes the tree null.
				if (root != null && stack.isEmpty())
					return null;
				TagXML node = parseStartTag(m);
				// "<x/>" and "<x />" both fail here, so ToFullXML must run first.
				if (node == null)
					return null;
				if (stack.isEmpty())
				{
					root = node;
					root.parent = parent;
				}
				else
					stack.lastElement().addChild(node);
				stack.addElement(node);
			}
		}
		// An element left open makes the tree null.
		if (root == null || !stack.isEmpty())
			return null;
		return root;
	}

	private static void appendValue(TagXML node, String text)
	{
		// For example, "<p>a<b></b>c</p>" gives p the value "a c".
		node.value = (node.value == null) ? text : node.value + " " + text;
	}

	/**
	 * A node with the tag's name and attributes (values unquoted, entities kept), or null when
	 * the tag is not well formed.
	 */
	private static TagXML parseStartTag(String m)
	{
		TagXML node = new TagXML();
		node.tag = tagName(m);
		if (node.tag.length() == 0)
			return null;
		int last = m.length() - 1;
		int j = 1 + node.tag.length();
		while (true)
		{
			int k = j;
			while (j < last && Character.isWhitespace(m.charAt(j)))
				j++;
			// Only whitespace is left before '>', so the tag is complete.
			if (j >= last)
				return node;
			// Each attribute must follow whitespace, so "<a x='1'y='2'>" is rejected.
			if (j == k)
				return null;
			int eq = m.indexOf('=', j);
			if (eq < 0 || eq >= last)
				return null;
			String name = m.substring(j, eq).trim();
			j = eq + 1;
			while (j < last && Character.isWhitespace(m.charAt(j)))
				j++;
			if (name.length() == 0 || j >= last || (m.charAt(j) != '"' && m.charAt(j) != '\''))
				return null;
			// The value ends at the same quote, so it may hold the other quote or '>'.
			int close = m.indexOf(m.charAt(j), j + 1);
			if (close < 0 || close >= last)
				return null;
			node.addAttr(name, m.substring(j + 1, close));
			j = close + 1;
		}
	}

	/**
	 * Removes every node with this tag (ignoring case) from the tree; null when it is the root.
	 */
	public static TagXML removeTags(TagXML tree, String tag)
	{
		if (tree == null || tree.tag.equalsIgnoreCase(tag))
			return null;
		// The loop runs backwards, so a removal does not shift children still to visit.
		for (int i = tree.children.size() - 1; i >= 0; i--)
		{
			if (removeTags(tree.children.elementAt(i), tag) == null)
				tree.children.removeElementAt(i);
		}
		return tree;
	}

	/**
	 * Lower-cases the tag names of the whole tree; attributes and text keep their case.
	 */
	public static void XMLTreeToLower(TagXML tree)
	{
		// Locale.ROOT keeps the result independent of the device language, so "TITLE" gives
		// "title" under a Turkish locale too.
		tree.tag = tree.tag.toLowerCase(Locale.ROOT);
		for (int i = 0; i < tree.children.size(); i++)
			XMLTreeToLower(tree.children.elementAt(i));
	}

	/**
	 * For each node whose tag is name (a trailing '*' matches any tag starting with the rest),
	 * folds the text of its geode_tts children back into its value and drops them, in its whole
	 * subtree.
	 */
	public static void replaceGeodeTagWithValues(TagXML tree, String name)
	{
		boolean match;
		// For example, "p*" matches "prompt" and "param", ignoring case.
		if (name.endsWith("*"))
			match = tree.tag.regionMatches(true, 0, name, 0, name.length() - 1);
		else
			match = tree.tag.equalsIgnoreCase(name);
		if (match)
		{
			foldText(tree);
			// The matched subtree is folded whole and not searched further.
			return;
		}
		for (int i = 0; i < tree.children.size(); i++)
			replaceGeodeTagWithValues(tree.children.elementAt(i), name);
	}

	private static void foldText(TagXML node)
	{
		for (int i = 0; i < node.children.size(); i++)
		{
			TagXML child = node.children.elementAt(i);
			if (VXMLconsistency.MapNameToNumber(child.tag) == VXMLconsistency.VXML_geode_tts)
			{
				if (child.value != null)
					appendValue(node, child.value);
				// i-- makes sure the child that moves into this slot is not skipped.
				node.children.removeElementAt(i--);
			}
			else
				foldText(child);
		}
	}
}
