package geode.android.VoiceXML_IVR;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * The voice twin of FIA_BuiltIn: recognised text against the builtin types digits, boolean and
 * number, stored as FIA_BuiltIn stores keys ("123", "true"/"false", "12.5"). Other types never
 * match by voice.
 */
public class FIA_BuiltInVoice
{
	private static final List<String> DIGITS = Arrays.asList("zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine");

	/**
	 * node is the field (type from its type attribute) or a <grammar src="builtin:voice/type">;
	 * field gets the value. Tries each hypothesis in order; returns EXACT_MATCH or NO_MATCH.
	 */
	public static int matchToType(TagXML node, TagXML field, ArrayList<String> results)
	{
		String Stype;
		if (node.tag.equalsIgnoreCase("field"))
			Stype = TagXML.getTagParameter(field, "type");
		else
		{
			Stype = TagXML.getTagParameter(node, "src");
			if (Stype != null)
				Stype = Stype.substring(Stype.indexOf('/') + 1);
		}
		if (Stype == null || results == null)
			return FIA_BuiltIn.NO_MATCH;

		for (String said : results)
		{
			String words = spoken(said);
			String value = null;
			// Types are tried in this order, so a type string containing both "digits" and
			// "number" is read as digits.
			if (JUtilities.strstr(Stype, "digits", 0) >= 0)
			{
				if (words.matches("[0-9]+") && isLengthValid(Stype, words.length()))
					value = words;
			}
			else if (JUtilities.strstr(Stype, "boolean", 0) >= 0)
			{
				// Booleans compare the raw hypothesis rather than the joined words, so "yes
				// please" is not a match.
				if (said.trim().equalsIgnoreCase("yes"))
					value = "true";
				else if (said.trim().equalsIgnoreCase("no"))
					value = "false";
			}
			else if (JUtilities.strstr(Stype, "number", 0) >= 0)
			{
				if (words.matches("[0-9]+(\\.[0-9]+)?"))
					value = words;
			}

			if (value != null)
			{
				field.vxml_data.value.type = FIA_Value.TYPE_STRING;
				field.vxml_data.value.s_value = value;
				FIA_Grammar.recognized(said);
				return FIA_BuiltIn.EXACT_MATCH;
			}
		}
		return FIA_BuiltIn.NO_MATCH;
	}

	/**
	 * The words run together, spoken digits as numerals and "point" as ".": "one two 3" gives
	 * "123", "flight 12" gives "flight12".
	 */
	static String spoken(String said)
	{
		String out = "";
		for (String word : said.trim().toLowerCase().split("\\s+"))
		{
			// Words that are not digits are kept but joined without spaces, so they stop a digits
			// or number match: "one two" gives "12", "one and two" gives "1and2".
			if (DIGITS.contains(word))
				out += DIGITS.indexOf(word);
			else if (word.equals("oh"))
				out += "0";
			else if (word.equals("point"))
				out += ".";
			else
				out += word;
		}
		return out;
	}

	/**
	 * The digits type parameters as FIA_BuiltIn.BuiltInDigits reads them: a positive length wins
	 * over minlength and maxlength (default 0 to 1000).
	 */
	private static boolean isLengthValid(String Stype, int length)
	{
		int min = 0;
		int max = 1000;
		int only = -1;
		// Without a '?' the whole type string is split, but "digits" has no number after it, so
		// the catch skips it.
		Vector pars = JUtilities.strtok(Stype.substring(Stype.indexOf('?') + 1), ";");
		for (int i = 0; i < pars.size(); i++)
		{
			String par = JUtilities.RemoveWhiteSpaces((String) pars.elementAt(i)).toLowerCase();
			try
			{
				// A parameter with no '=' or a non-numeric value keeps its default.
				int n = Integer.parseInt(par.substring(par.indexOf('=') + 1));
				if (par.startsWith("minlength="))
					min = n;
				else if (par.startsWith("maxlength="))
					max = n;
				else if (par.startsWith("length="))
					only = n;
			}
			catch (Exception e) {}
		}
		// A length of 0 or less is ignored and the min/max range applies.
		if (only > 0)
			return length == only;
		return length >= min && length <= max;
	}
}
