/* PLACEHOLDER (compile only): the issue that owns this class replaces it with the real one. */
package geode.android.VoiceXML_IVR;

public class FIA_Rethrow
{
	public static boolean processRethrow(TagXML node, VXMLevent ev) { return false; }
}
