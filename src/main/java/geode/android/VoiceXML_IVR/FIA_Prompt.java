package geode.android.VoiceXML_IVR;

import java.util.Enumeration;

/**
 * Plays a <prompt>: its text, <value> and <audio> children in order, and the children of SSML
 * containers such as <p>, <s> or <emphasis>.
 */
public class FIA_Prompt
{
	/**
	 * Returns true when a child took over (a disconnect ran its catch), false otherwise.
	 */
	public static boolean processPrompt(TagXML prompt, VXMLevent ev)
	{
		// This is checked before anything else, so nothing plays once the call is disconnected.
		if (FIA_Disconnect.disconnected)
		{
			FIA_Catch.processCatch(prompt, null);
			return true;
		}

		FIA.printProcessed(prompt, "Prompt");

		// Inside an input item, prompts play only when a reprompt is pending.
		TagXML item = prompt.parent;
		// A menu follows the reprompt rule but not the count rule below, which only input fields
		// use.
		boolean inputItem = FIA.isItInputTypeField(item) || VXMLconsistency.MapNameToNumber(item.tag) == VXMLconsistency.VXML_menu;
		if (inputItem && !item.vxml_data.reprompt)
			return false;

		String s_cond = TagXML.getTagParameter(prompt, "cond");
		if (s_cond != null)
		{
			FIA_Value val = FIA_Expr.ExecuteExpr(prompt, s_cond);
			// Only a boolean true plays the prompt. A failed evaluation, or a value such as 1 or
			// "yes", skips it.
			if (val == null || val.type != FIA_Value.TYPE_BOOLEAN || !val.b_value)
				return false;
		}

		// fields and initials count their visits
		if (FIA.isItInputTypeField(item) && !isCountSelected(prompt, item))
			return false;

		String bargein = TagXML.getTagParameter(prompt, "bargein");
		if (bargein == null)
			bargein = FIAProperties.getPropertyValue(prompt, "bargein");
		// Barge-in stays on unless the value is "false" in any case, and also when no property is
		// set.
		Interpret.setBargein(!"false".equalsIgnoreCase(bargein));

		String lang = TagXML.getTagParameter(prompt, "xml:lang");
		if (lang == null)
			lang = "en-us";

		return playChildren(prompt, lang, ev);
	}

	/**
	 * A prompt with a count plays while it is the highest count not above the item's visit
	 * count; a prompt without one counts as 1.
	 */
	private static boolean isCountSelected(TagXML prompt, TagXML item)
	{
		// With prompts of counts 1 and 3, visits 2 plays the first and visits 4 plays only the
		// second. Prompts with equal counts all play.
		int visits = item.vxml_data.vxml_count;
		int count = getCount(prompt);
		if (count > visits)
			return false;
		for (Enumeration<TagXML> e = item.children.elements(); e.hasMoreElements();)
		{
			TagXML other = e.nextElement();
			if (VXMLconsistency.MapNameToNumber(other.tag) == VXMLconsistency.VXML_prompt)
			{
				int c = getCount(other);
				if (c > count && c <= visits)
					return false;
			}
		}
		return true;
	}

	private static int getCount(TagXML prompt)
	{
		try
		{
			// A missing or non-numeric count makes parseInt throw, which is read as 1.
			return Integer.parseInt(TagXML.getTagParameter(prompt, "count"));
		}
		catch (Exception e)
		{
			return 1;
		}
	}

	/**
	 * Stops when input barges in, so the rest of the prompt is not played over it.
	 */
	private static boolean playChildren(TagXML node, String lang, VXMLevent ev)
	{
		for (Enumeration<TagXML> e = node.children.elements(); e.hasMoreElements();)
		{
			TagXML child = e.nextElement();
			boolean bret = false;
			switch (VXMLconsistency.MapNameToNumber(child.tag))
			{
				case VXMLconsistency.VXML_geode_tts:
				case VXMLconsistency.VXML_value:
					bret = FIA_TTS_geode.processTTS_geode(child, lang, ev);
					break;
				case VXMLconsistency.VXML_audio:
					bret = FIA_Audio.processAudio(child, lang, FIAProperties.MAXAGE_DEFAULT, ev);
					break;
				default:
					bret = playChildren(child, lang, ev);
					break;
			}
			if (bret)
				return true;
			// This is tested after each child, so the child already playing finishes and only the
			// later ones are skipped.
			if (Interpret.getBargein() && FIA_Field.IsAnyInput())
				break;
		}
		return false;
	}
}
