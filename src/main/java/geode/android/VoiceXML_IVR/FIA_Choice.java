/* PLACEHOLDER (compile only): the issue that owns this class replaces it with the real one. */
package geode.android.VoiceXML_IVR;

import java.util.ArrayList;
import java.util.Vector;

public class FIA_Choice
{
	public static int dtmfEnum = 0;
	public static int exactChoice = -1;
	public static FIA_Choice AddParsedChoice(TagXML choiceTag) { return null; }
	public static int matchToChoices(TagXML menu, Vector choices, String dtmfs) { return 3; }
	public static int matchToChoicesGrammars(TagXML menu, Vector choices, String dtmfs) { return 3; }
	public static int matchToChoicesVoice(TagXML menu, Vector choices, ArrayList<String> results) { return 3; }
	public static int matchToChoicesVoiceGrammars(TagXML menu, Vector choices, ArrayList<String> results) { return 3; }
	public static boolean processChoice(TagXML menu, VXMLevent ev) { return false; }
}
