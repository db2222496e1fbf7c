/* PLACEHOLDER (compile only): the issue that owns this class replaces it with the real one. */
package geode.android.VoiceXML_IVR;

public class FIA_Disconnect
{
	public static volatile boolean disconnected = false;
	public static boolean processDisconnect(TagXML node, VXMLevent ev, int reason) { disconnected = true; return true; }
}
