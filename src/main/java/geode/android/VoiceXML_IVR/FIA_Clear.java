/* PLACEHOLDER (compile only): the issue that owns this class replaces it with the real one. */
package geode.android.VoiceXML_IVR;

public class FIA_Clear
{
	public static boolean processClear(TagXML node, VXMLevent ev) { return false; }
	public static void clearFilled(TagXML field, String fieldName) { }
}
