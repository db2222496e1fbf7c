/* PLACEHOLDER (compile only): the issue that owns this class replaces it with the real one. */
package geode.android.VoiceXML_IVR;

public class FIA_Prompt
{
	public static boolean processPrompt(TagXML prompt, VXMLevent ev) { return false; }
}
