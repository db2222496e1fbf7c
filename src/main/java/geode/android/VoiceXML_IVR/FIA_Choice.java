package geode.android.VoiceXML_IVR;

import java.util.ArrayList;
import java.util.Vector;

/**
 * One <choice> of a menu: its DTMF key, its text and its own grammars. The match methods set
 * exactChoice, and processChoice carries the chosen one out.
 */
public class FIA_Choice
{
	/** Keys given so far to choices without dtmf in a menu with dtmf="true"; FIA_Menu resets it. */
	public static int dtmfEnum = 0;
	/** Index in the menu's choices of the matched choice, -1 when none. */
	public static int exactChoice = -1;

	TagXML tag;
	String dtmf;
	String text;

	/**
	 * Null when the choice has none of next, expr, event and eventexpr.
	 */
	public static FIA_Choice AddParsedChoice(TagXML choiceTag)
	{
		if (TagXML.getTagParameter(choiceTag, "next") == null &&
			TagXML.getTagParameter(choiceTag, "expr") == null &&
			TagXML.getTagParameter(choiceTag, "event") == null &&
			TagXML.getTagParameter(choiceTag, "eventexpr") == null)
			return null;

		FIA_Choice choice = new FIA_Choice();
		choice.tag = choiceTag;
		choice.text = choiceTag.value;
		choice.dtmf = TagXML.getTagParameter(choiceTag, "dtmf");

		// with dtmf="true" on the menu the first nine choices without a key get 1 to 9
		if (choice.dtmf == null && dtmfEnum < 9 && "true".equalsIgnoreCase(TagXML.getTagParameter(choiceTag.parent, "dtmf")))
			choice.dtmf = "" + (++dtmfEnum);

		// New vectors on every parse, because addGrammars only appends to them.
		choiceTag.vxml_data.grammarsDTMF = new Vector<FIA_Grammar>();
		choiceTag.vxml_data.grammarsVOICE = new Vector<FIA_Grammar>();
		// Modal, so only the choice's own <grammar> children count, not those of the menu or
		// document.
		FIA_Grammar.addGrammars(choiceTag, true);
		return choice;
	}

	/**
	 * The keys against each choice's dtmf: 1 (exactChoice set), 2 while they are the start of one,
	 * 3 otherwise.
	 */
	public static int matchToChoices(TagXML menu, Vector choices, String dtmfs)
	{
		String keys = FIA_Option.getMeaningfulDTMFs(menu, dtmfs);
		int iret = FIA_BuiltIn.NO_MATCH;
		// Choices are tried in order and the first exact match wins; NEED_MORE is returned only
		// when no choice matches exactly.
		for (int i = 0; i < choices.size(); i++)
		{
			int ret = FIA_Option.matchKey(((FIA_Choice) choices.elementAt(i)).dtmf, keys, dtmfs);
			if (ret == FIA_BuiltIn.EXACT_MATCH)
			{
				// processChoice reads this index from menu.vxml_data.choices, so the vector passed
				// in must be that menu's choices in the same order.
				exactChoice = i;
				return FIA_BuiltIn.EXACT_MATCH;
			}
			if (ret == FIA_BuiltIn.NEED_MORE)
				iret = FIA_BuiltIn.NEED_MORE;
		}
		return iret;
	}

	/**
	 * The keys against each choice's DTMF grammars, as matchToChoices.
	 */
	public static int matchToChoicesGrammars(TagXML menu, Vector choices, String dtmfs)
	{
		int iret = FIA_BuiltIn.NO_MATCH;
		for (int i = 0; i < choices.size(); i++)
		{
			int ret = FIA_Grammar.matchDTMF(((FIA_Choice) choices.elementAt(i)).tag, dtmfs);
			if (ret == FIA_BuiltIn.EXACT_MATCH)
			{
				exactChoice = i;
				return FIA_BuiltIn.EXACT_MATCH;
			}
			if (ret == FIA_BuiltIn.NEED_MORE)
				iret = FIA_BuiltIn.NEED_MORE;
		}
		return iret;
	}

	/**
	 * 1 (exactChoice set) when a hypothesis, in the recogniser's order, is a choice's text
	 * (ignoring case), 3 otherwise.
	 */
	public static int matchToChoicesVoice(TagXML menu, Vector choices, ArrayList<String> results)
	{
		if (results == null)
			return FIA_BuiltIn.NO_MATCH;
		// Hypotheses are the outer loop, so a better-ranked hypothesis wins over an earlier
		// choice.
		for (String said : results)
		{
			for (int i = 0; i < choices.size(); i++)
			{
				// A choice with no text (null value) never matches by voice, because
				// equalsIgnoreCase(null) is false.
				if (said.trim().equalsIgnoreCase(((FIA_Choice) choices.elementAt(i)).text))
				{
					exactChoice = i;
					FIA_Grammar.recognized(said);
					return FIA_BuiltIn.EXACT_MATCH;
				}
			}
		}
		return FIA_BuiltIn.NO_MATCH;
	}

	/**
	 * The hypotheses against each choice's voice grammars: 1 (exactChoice set) or 3.
	 */
	public static int matchToChoicesVoiceGrammars(TagXML menu, Vector choices, ArrayList<String> results)
	{
		// Here choice order wins: all hypotheses are tried against one choice before the next. A
		// null results list is left to matchVoice, which returns NO_MATCH.
		for (int i = 0; i < choices.size(); i++)
		{
			if (FIA_Grammar.matchVoice(((FIA_Choice) choices.elementAt(i)).tag, results) == FIA_BuiltIn.EXACT_MATCH)
			{
				exactChoice = i;
				return FIA_BuiltIn.EXACT_MATCH;
			}
		}
		return FIA_BuiltIn.NO_MATCH;
	}

	/**
	 * Goes to the matched choice's next (FIA_Goto) or expr (FIA_Link, a '#form' target), or
	 * throws its event or eventexpr as <throw> does. Nothing happens when no choice matched.
	 */
	public static boolean processChoice(TagXML menu, VXMLevent ev)
	{
		// Uses the index left by the last match call on this class.
		if (exactChoice < 0)
			return false;

		TagXML choice = ((FIA_Choice) menu.vxml_data.choices.elementAt(exactChoice)).tag;

		String next = TagXML.getTagParameter(choice, "next");
		// next wins over expr, and expr over event. AddParsedChoice admits only choices with at
		// least one of them, so the last branch has event or eventexpr.
		if (next != null)
			return FIA_Goto.processGoToNext(next, choice, ev);
		if (TagXML.getTagParameter(choice, "expr") != null)
			return FIA_Link.executeLinkGoTo(choice);
		return FIA_Throw.processThrow(choice, ev);
	}
}
