/* PLACEHOLDER (compile only): the issue that owns this class replaces it with the real one. */
package geode.android.VoiceXML_IVR;

import java.util.Vector;

public class FIA_Script
{
	public static FIA_Value executeScript(String fname, Vector args, String content) { return null; }
}
