/* PLACEHOLDER (compile only): the issue that owns this class replaces it with the real one. */
package geode.android.VoiceXML_IVR;

import java.util.ArrayList;

public class FIA_BuiltInVoice
{
	public static int matchToType(TagXML node, TagXML field, ArrayList<String> results) { return 3; }
}
