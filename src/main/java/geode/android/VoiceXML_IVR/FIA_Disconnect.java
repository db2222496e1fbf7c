package geode.android.VoiceXML_IVR;

/**
 * Ends the call: <disconnect/> in a script, or the user's OFF (also called from the UI thread,
 * with a null node).
 */
public class FIA_Disconnect
{
	/** Set from the UI thread, read by the interpreter thread. RunVXML.init clears it. */
	public static volatile boolean disconnected = false;

	/**
	 * Stops playback and timers and throws connection.disconnect.hangup, which wakes the
	 * interpreter. With a node (interpreter thread) the catch runs at once and its result is
	 * returned; otherwise the interpreter runs it on its next step, and true is returned.
	 */
	public static boolean processDisconnect(TagXML node, VXMLevent ev, int reason)
	{
		JUtilities.Log(3, "Disconnect: " + RunVXML.NameReason(reason));
		// Does nothing outside talk mode or on a second call, so the hangup event is thrown at
		// most once until RunVXML.init clears the flag.
		if (ServiceVXML.getState() != ServiceVXML.TALK_MODE || disconnected)
			return true;
		disconnected = true;
		ServiceVXML.StopPlayer();
		RunVXML.discardRunTimeout();
		Interpret.EnableButtonSpeakExchange(false);
		RunVXML.addEvent(RunVXML.EVENT_FIA_CONTINUE, RunVXML.REASON_CATCH_INVOKE, RunVXML.SPECIFICATION_EVENT_DISCONNECT_HANGUP);
		VXMLevent.addThrownEvents(RunVXML.SPECIFICATION_EVENT_DISCONNECT_HANGUP);
		// From the UI thread the catch is left queued for the interpreter thread.
		if (node == null)
			return true;
		return FIA_Catch.processCatch(node, null);
	}
}
