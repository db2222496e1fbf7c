package geode.android.VoiceXML_IVR;

import java.util.ArrayList;
import java.util.Vector;

/**
 * One <option> of a field: its DTMF key, its text and the value it gives the field. Keys and
 * recognised text are matched against the field's options in document order.
 */
public class FIA_Option
{
	String dtmf;
	String text;
	String value;

	/**
	 * Never null. The value is the value attribute, else the option's text.
	 */
	public static FIA_Option AddParsedOption(TagXML optionTag)
	{
		FIA_Option option = new FIA_Option();
		option.dtmf = TagXML.getTagParameter(optionTag, "dtmf");
		option.text = optionTag.value;
		option.value = TagXML.getTagParameter(optionTag, "value");
		if (option.value == null)
			option.value = option.text;
		return option;
	}

	/**
	 * The keys typed before the termination character ("0930#" gives "0930"); never null.
	 */
	public static String getMeaningfulDTMFs(TagXML field, String dtmfs)
	{
		// Only the first termination character counts, so "12#3#" gives "12". Without one, all the
		// keys count.
		int end = dtmfs.indexOf(FIAProperties.getTermChar(field));
		if (end >= 0)
			return dtmfs.substring(0, end);
		return dtmfs;
	}

	/**
	 * 1 when key equals the keys typed (or the whole input, so that a lone termination character
	 * can be a key), 2 when key begins with them and more may come, 3 otherwise.
	 */
	static int matchKey(String key, String keys, String dtmfs)
	{
		// With option "12": "12" or "12#" gives 1, "1" gives 2, "1#" gives 3. Empty input never
		// waits.
		if (key == null)
			return FIA_BuiltIn.NO_MATCH;
		if (key.equals(keys) || key.equals(dtmfs))
			return FIA_BuiltIn.EXACT_MATCH;
		// not terminated yet: wait for more keys
		if (keys.length() > 0 && keys.length() == dtmfs.length() && key.startsWith(keys))
			return FIA_BuiltIn.NEED_MORE;
		return FIA_BuiltIn.NO_MATCH;
	}

	/**
	 * Returns 1 and fills the field when the keys are an option's dtmf, 2 while they are the start
	 * of one, 3 otherwise.
	 */
	public static int matchToOptions(TagXML field, Vector options, String dtmfs)
	{
		String keys = getMeaningfulDTMFs(field, dtmfs);
		int iret = FIA_BuiltIn.NO_MATCH;
		// An exact match on any option beats an earlier option that only needs more. With options
		// "12" and "1", the input "1" fills with the second.
		for (int i = 0; i < options.size(); i++)
		{
			FIA_Option option = (FIA_Option) options.elementAt(i);
			int ret = matchKey(option.dtmf, keys, dtmfs);
			if (ret == FIA_BuiltIn.EXACT_MATCH)
			{
				option.fill(field);
				return FIA_BuiltIn.EXACT_MATCH;
			}
			if (ret == FIA_BuiltIn.NEED_MORE)
				iret = FIA_BuiltIn.NEED_MORE;
		}
		return iret;
	}

	/**
	 * Returns 1 and fills the field when a hypothesis, in the recogniser's order, is an option's
	 * text or value (ignoring case), 3 otherwise.
	 */
	public static int matchToOptionsVoice(TagXML field, Vector options, ArrayList<String> results)
	{
		if (results == null)
			return FIA_BuiltIn.NO_MATCH;
		// Hypotheses are tried first, so the best hypothesis that matches any option wins,
		// whatever the option order.
		for (String said : results)
		{
			for (int i = 0; i < options.size(); i++)
			{
				FIA_Option option = (FIA_Option) options.elementAt(i);
				if (said.trim().equalsIgnoreCase(option.text) || said.trim().equalsIgnoreCase(option.value))
				{
					option.fill(field);
					FIA_Grammar.recognized(said);
					return FIA_BuiltIn.EXACT_MATCH;
				}
			}
		}
		return FIA_BuiltIn.NO_MATCH;
	}

	private void fill(TagXML field)
	{
		// The value is always stored as a string, even when it reads as a number.
		field.vxml_data.value.type = FIA_Value.TYPE_STRING;
		field.vxml_data.value.s_value = value;
	}
}
