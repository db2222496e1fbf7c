package geode.android.VoiceXML_IVR;

import java.util.ArrayList;
import java.util.Vector;

/**
 * The grammars of a field, initial, link or choice, and input matched against them.
 *
 * A grammar is a builtin (src="builtin:dtmf/digits", left to FIA_BuiltIn or FIA_BuiltInVoice),
 * plain text (<grammar mode="dtmf">0</grammar>), or SRGS, inline or in a .grxml file of internal
 * storage (src="Airlines.grxml"):
 *
 *   <grammar version="1.0" mode="voice" root="main">
 *     <rule id="main"><ruleref uri="#airline"/>
 *       <item><ruleref uri="builtin:grammar/digits"/><tag>fnum</tag></item></rule>
 *     <rule id="airline"><one-of>
 *       <item>united airlines<tag>airline=UA</tag></item>
 *       <item>united<tag>airline=UA</tag></item></one-of></rule>
 *   </grammar>
 *
 * The root rule is a sequence of parts: a <one-of> of <item>s, an <item>, or a <ruleref> to a
 * rule of the same grammar, whose parts stand in its place. An item is words or DTMF keys; its
 * <tag>slot=VALUE</tag> gives the slot and the value, and without a value the value is the item
 * text. An item holding a <ruleref> to a builtin stands for the spoken digits in the rest of the
 * utterance. No repeat, no nesting inside an item.
 *
 * Voice: the parts are found in order in the utterance as whole words, ignoring case and any words
 * around them; of a part's items the one found first, then the longest, wins. DTMF: the keys must
 * equal an item of any part.
 */
public class FIA_Grammar
{
	/** Slot nodes of the last <initial> match, read by FIA_Initial.FillFieldsWithSlots. */
	public static Vector slots = new Vector();

	TagXML tag;
	/** The alternatives of each part of the root rule; null for a builtin. */
	Vector<OneOf> parts = null;

	/**
	 * Fills node's grammarsDTMF and grammarsVOICE (both allocated by the caller) from its
	 * <grammar> children and, unless modal, those of the enclosing scopes.
	 */
	public static void addGrammars(TagXML node, boolean modal)
	{
		// Without modal the walk goes through every enclosing scope up to the root, adding the
		// node's own grammars first. Order matters because the first grammar that matches wins.
		for (TagXML scope = node; scope != null; scope = modal ? null : scope.parent)
		{
			for (int i = 0; i < scope.children.size(); i++)
			{
				TagXML child = scope.children.elementAt(i);
				if (VXMLconsistency.MapNameToNumber(child.tag) == VXMLconsistency.VXML_grammar)
					addGrammar(node, child);
			}
		}
	}

	private static void addGrammar(TagXML node, TagXML g)
	{
		FIA_Grammar grammar = new FIA_Grammar();
		grammar.tag = g;
		String src = TagXML.getTagParameter(g, "src");
		String mode = TagXML.getTagParameter(g, "mode");

		// A builtin keeps parts null. builtin:dtmf is always DTMF whatever mode says; other
		// builtins follow the mode attribute.
		if (src != null && src.startsWith("builtin:"))
		{
			if (src.startsWith("builtin:dtmf"))
				mode = "dtmf";
		}
		else
		{
			TagXML root = g;
			if (src != null)
			{
				// The file is loaded again on every call. If it fails, the grammar is dropped from
				// both lists.
				root = ServiceVXML.LoadXMLScript(Interpret.me.ReadFileFromInternal(src), false);
				if (root == null)
				{
					JUtilities.Log(1, "addGrammars: can't load grammar " + src);
					return;
				}
				// A mode on the <grammar> element wins over the file's own.
				if (mode == null)
					mode = TagXML.getTagParameter(root, "mode");
			}
			grammar.parts = new Vector<OneOf>();
			TagXML rule = findRule(root, TagXML.getTagParameter(root, "root"));
			if (rule != null)
				addParts(root, rule, grammar.parts);
			else if (root.value != null)
				grammar.parts.addElement(new OneOf(new String[] {words(root.value)}, new Parameters[] {new Parameters(null, null)}));
		}

		// Any mode other than "dtmf", including none, makes a voice grammar.
		if ("dtmf".equalsIgnoreCase(mode))
			node.vxml_data.grammarsDTMF.addElement(grammar);
		else
			node.vxml_data.grammarsVOICE.addElement(grammar);
	}

	/** The rule with this id, or the first rule when id is null. */
	private static TagXML findRule(TagXML root, String id)
	{
		for (int i = 0; i < root.children.size(); i++)
		{
			TagXML child = root.children.elementAt(i);
			if (VXMLconsistency.MapNameToNumber(child.tag) == VXMLconsistency.VXML_rule &&
				(id == null || id.equals(TagXML.getTagParameter(child, "id"))))
				return child;
		}
		return null;
	}

	private static void addParts(TagXML root, TagXML rule, Vector<OneOf> parts)
	{
		for (int i = 0; i < rule.children.size(); i++)
		{
			TagXML child = rule.children.elementAt(i);
			switch (VXMLconsistency.MapNameToNumber(child.tag))
			{
				case VXMLconsistency.VXML_one_of:
					parts.addElement(oneOf(child.children));
					break;
				case VXMLconsistency.VXML_item:
					Vector<TagXML> item = new Vector<TagXML>();
					item.addElement(child);
					parts.addElement(oneOf(item));
					break;
				case VXMLconsistency.VXML_ruleref:
					String uri = TagXML.getTagParameter(child, "uri");
					// Only local "#id" references are followed; other uris and unknown ids add
					// nothing.
					TagXML ref = (uri != null && uri.startsWith("#")) ? findRule(root, uri.substring(1)) : null;
					if (ref != null)
						addParts(root, ref, parts);
					break;
				default:
					break;
			}
		}
	}

	/** Each item's words, or the builtin uri it refers to, and the slot and value of its <tag>. */
	private static OneOf oneOf(Vector<TagXML> items)
	{
		String[] texts = new String[items.size()];
		Parameters[] results = new Parameters[items.size()];
		for (int i = 0; i < items.size(); i++)
		{
			TagXML item = items.elementAt(i);
			// Normalised the same way as the utterance in find, so case and runs of spaces do not
			// matter.
			texts[i] = (item.value == null) ? "" : words(item.value);
			String name = null;
			String value = null;
			for (int j = 0; j < item.children.size(); j++)
			{
				TagXML child = item.children.elementAt(j);
				int type = VXMLconsistency.MapNameToNumber(child.tag);
				String uri = TagXML.getTagParameter(child, "uri");
				// The builtin uri replaces the item text; find treats an item starting with
				// "builtin:" as the spoken digits.
				if (type == VXMLconsistency.VXML_ruleref && uri != null && uri.startsWith("builtin:"))
					texts[i] = uri;
				else if (type == VXMLconsistency.VXML_tag && child.value != null)
				{
					int eq = child.value.indexOf('=');
					// "<tag>fnum</tag>" gives slot "fnum" with no value, so the matched text is
					// used; "airline=UA" gives slot "airline", value "UA"; "x=" also leaves the
					// value null.
					name = (eq < 0) ? child.value.trim() : child.value.substring(0, eq).trim();
					if (eq >= 0 && child.value.substring(eq + 1).trim().length() > 0)
						value = child.value.substring(eq + 1).trim();
				}
			}
			results[i] = new Parameters(name, value);
		}
		return new OneOf(texts, results);
	}

	private static String words(String s)
	{
		return s.trim().toLowerCase().replaceAll("\\s+", " ");
	}

	/** Sets the utterance and confidence that a field's shadow variables report. */
	static void recognized(String said)
	{
		Interpret.RecognitionUtterance = said;
		Interpret.RecognitionConfidence = 1;
	}

	/** Gives node the value of the slot named by its slot, else of the first slot. */
	private static void setValue(TagXML node, Vector<Parameters> found)
	{
		// find never returns an empty vector, so element 0 exists. node's slot must be non-null,
		// and of repeated names the last one wins.
		Parameters result = found.elementAt(0);
		for (int i = 0; i < found.size(); i++)
		{
			if (node.vxml_data.slot.equals(found.elementAt(i).name))
				result = found.elementAt(i);
		}
		node.vxml_data.value.type = FIA_Value.TYPE_STRING;
		node.vxml_data.value.s_value = result.value;
	}

	/** The slots this grammar finds in the utterance, or null. */
	private Vector<Parameters> find(String utterance)
	{
		// Spaces at both ends let every item be searched as " item ", so only whole words match:
		// "united" is not found in "reunited".
		String said = " " + words(utterance) + " ";
		Vector<Parameters> found = new Vector<Parameters>();
		int pos = 0;
		for (int p = 0; p < parts.size(); p++)
		{
			OneOf part = parts.elementAt(p);
			int start = -1;
			int end = -1;
			Parameters best = null;
			for (int i = 0; i < part.items.length; i++)
			{
				String item = part.items[i];
				String value = item;
				// A builtin takes the rest of the utterance: its end is the final space, so no
				// part after it can be found.
				int s = pos;
				int e = said.length() - 1;
				if (item.startsWith("builtin:"))
				{
					// the digits said in the rest: "airlines 123" gives "123"
					value = FIA_BuiltInVoice.spoken(said.substring(pos)).replaceAll("[^0-9]", "");
					if (value.length() == 0)
						continue;
				}
				else
				{
					s = said.indexOf(" " + item + " ", pos);
					if (s < 0)
						continue;
					// e is the item's trailing space, which the next part's search can reuse as
					// its leading space.
					e = s + item.length() + 1;
				}
				// Earliest start wins, then the longest: in "united airlines 12", "united
				// airlines" beats "united".
				if (best == null || s < start || s == start && e > end)
				{
					start = s;
					end = e;
					best = new Parameters(part.retValue[i].name, (part.retValue[i].value != null) ? part.retValue[i].value : value);
				}
			}
			// Every part must be found, in order, or the grammar does not match.
			if (best == null)
				return null;
			found.addElement(best);
			pos = end;
		}
		// A grammar with no parts never matches.
		return (found.size() > 0) ? found : null;
	}

	/** The slots of the first hypothesis this grammar matches, setting node's value; or null. */
	private Vector<Parameters> find(TagXML node, ArrayList<String> results)
	{
		for (String said : results)
		{
			Vector<Parameters> found = find(said);
			if (found != null)
			{
				setValue(node, found);
				recognized(said);
				return found;
			}
		}
		return null;
	}

	/**
	 * The keys (without the termination character) against node's DTMF grammars: 1 (node's value
	 * set), 2 while they are the start of an item, 3 otherwise.
	 */
	static int matchDTMF(TagXML node, String dtmfs)
	{
		String keys = FIA_Option.getMeaningfulDTMFs(node, dtmfs);
		int iret = FIA_BuiltIn.NO_MATCH;
		for (int g = 0; g < node.vxml_data.grammarsDTMF.size(); g++)
		{
			FIA_Grammar grammar = (FIA_Grammar) node.vxml_data.grammarsDTMF.elementAt(g);
			if (grammar.parts == null)
			{
				// Builtin DTMF grammars get the raw key queue, not the meaningful keys.
				int ret = FIA_BuiltIn.matchToType(grammar.tag, node, dtmfs);
				if (ret == FIA_BuiltIn.EXACT_MATCH)
					return FIA_BuiltIn.EXACT_MATCH;
				if (ret == FIA_BuiltIn.NEED_MORE)
					iret = FIA_BuiltIn.NEED_MORE;
				continue;
			}
			// Unlike voice, DTMF ignores part order: an item of any part can match.
			for (int p = 0; p < grammar.parts.size(); p++)
			{
				OneOf part = grammar.parts.elementAt(p);
				for (int i = 0; i < part.items.length; i++)
				{
					int ret = FIA_Option.matchKey(part.items[i], keys, dtmfs);
					if (ret == FIA_BuiltIn.EXACT_MATCH)
					{
						node.vxml_data.value.type = FIA_Value.TYPE_STRING;
						// The tag's value if there is one, otherwise the keys of the item.
						node.vxml_data.value.s_value = (part.retValue[i].value != null) ? part.retValue[i].value : part.items[i];
						return FIA_BuiltIn.EXACT_MATCH;
					}
					if (ret == FIA_BuiltIn.NEED_MORE)
						iret = FIA_BuiltIn.NEED_MORE;
				}
			}
		}
		return iret;
	}

	/** The hypotheses against node's voice grammars: 1 (node's value set) or 3. */
	static int matchVoice(TagXML node, ArrayList<String> results)
	{
		if (results == null)
			return FIA_BuiltIn.NO_MATCH;
		for (int g = 0; g < node.vxml_data.grammarsVOICE.size(); g++)
		{
			FIA_Grammar grammar = (FIA_Grammar) node.vxml_data.grammarsVOICE.elementAt(g);
			if (grammar.parts == null)
			{
				if (FIA_BuiltInVoice.matchToType(grammar.tag, node, results) == FIA_BuiltIn.EXACT_MATCH)
					return FIA_BuiltIn.EXACT_MATCH;
			}
			else if (grammar.find(node, results) != null)
				return FIA_BuiltIn.EXACT_MATCH;
		}
		return FIA_BuiltIn.NO_MATCH;
	}

	public static int processGrammarsDTMF(TagXML node)
	{
		return matchDTMF(node, RunVXML.getDTMFqueue());
	}

	public static int processGrammarsVOICE(TagXML node)
	{
		return matchVoice(node, Interpret.RecognizedResults);
	}

	/**
	 * Mixed initiative: the first voice grammar of the initial that matches gives one slot node
	 * per slot in slots, with the voice shadow variables; returns 1, or 3 when none matches.
	 */
	public static int processGrammarsVOICE_Initial(TagXML initial)
	{
		// Reset first, so a miss leaves slots empty rather than holding the previous match.
		slots = new Vector();
		if (Interpret.RecognizedResults == null)
			return FIA_BuiltIn.NO_MATCH;
		for (int g = 0; g < initial.vxml_data.grammarsVOICE.size(); g++)
		{
			FIA_Grammar grammar = (FIA_Grammar) initial.vxml_data.grammarsVOICE.elementAt(g);
			// Builtin grammars of an initial are skipped because they give no slots.
			Vector<Parameters> found = (grammar.parts == null) ? null : grammar.find(initial, Interpret.RecognizedResults);
			if (found == null)
				continue;

			// One shadow vector shared by every slot node of this match, filled from what
			// recognized stored during find.
			Vector shadow = new Vector<Parameters_FIA_Value>();
			shadow.addElement(new Parameters_FIA_Value("inputmode", "voice"));
			shadow.addElement(new Parameters_FIA_Value("confidence", new FIA_Value(Interpret.RecognitionConfidence + "", FIA_Value.TYPE_FLOAT)));
			shadow.addElement(new Parameters_FIA_Value("utterance", Interpret.RecognitionUtterance));
			shadow.addElement(new Parameters_FIA_Value("interpretation", Interpret.RecognitionUtterance));
			for (int i = 0; i < found.size(); i++)
			{
				TagXML slot = new TagXML();
				slot.tag = "slot";
				slot.addAttr("slotName", found.elementAt(i).name);
				slot.addAttr("slotValue", found.elementAt(i).value);
				slot.vxml_data.shadowVars = shadow;
				slots.addElement(slot);
			}
			return FIA_BuiltIn.EXACT_MATCH;
		}
		return FIA_BuiltIn.NO_MATCH;
	}

	/**
	 * 1 when a hypothesis is "help" (ignoring case and surrounding spaces), else 0.
	 */
	public static int matchCatchHelp()
	{
		if (Interpret.RecognizedResults != null)
		{
			for (String said : Interpret.RecognizedResults)
			{
				if (said.trim().equalsIgnoreCase(RunVXML.SPECIFICATION_EVENT_HELP))
					return 1;
			}
		}
		return 0;
	}
}
