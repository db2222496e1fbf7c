/* PLACEHOLDER (compile only): the issue that owns this class replaces it with the real one. */
package geode.android.VoiceXML_IVR;

import java.util.ArrayList;
import java.util.Vector;

public class FIA_Option
{
	public static FIA_Option AddParsedOption(TagXML optionTag) { return new FIA_Option(); }
	public static String getMeaningfulDTMFs(TagXML field, String dtmfs) { return dtmfs; }
	public static int matchToOptions(TagXML field, Vector options, String dtmfs) { return 3; }
	public static int matchToOptionsVoice(TagXML field, Vector options, ArrayList<String> results) { return 3; }
}
