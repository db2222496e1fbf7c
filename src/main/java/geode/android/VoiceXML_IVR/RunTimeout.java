/*
 * A one-shot timer that runs on its own thread and sleeps for sleep_interval milliseconds. After
 * the sleep it posts an EVENT_FIA_CONTINUE with its reason, unless discardTimer was called or the
 * head of the RunVXML event queue is an exit event.
 */
package geode.android.VoiceXML_IVR;

/*
 * RunTimeout runs in a thread
 */

public class RunTimeout implements Runnable
{
	private TagXML node;
	private int reason;
	/**
	 * Volatile so that a discardTimer call from another thread is seen when the sleep ends;
	 * discarding does not wake the sleeping thread.
	 */
	private volatile boolean active_timer = true;
	private int  sleep_interval = 5000;

	RunTimeout(TagXML node_, int sleep_interval_, int reason_)
	{
		this.node = node_;
		this.sleep_interval = sleep_interval_;
		this.reason = reason_;
		this.active_timer = true;
	}

	public void run()
	{
		JUtilities.Log(4 , "START TIMER for: " + RunVXML.NameReason(reason));

		try {
			Thread.sleep(sleep_interval);
		} catch (Exception e) {
			// An interrupted sleep ends the timer without posting anything.
			JUtilities.Log(1 , "RunInterDigit: Thread.sleep exception");
			return;
		}

		VXMLevent event_to_check = RunVXML.getEventFromQueue();
		if(event_to_check != null && event_to_check.event == RunVXML.EVENT_EXIT)
		{
			JUtilities.Log(4 , "DISCARD TIMER for: " + RunVXML.NameReason(reason) + " (Script EXITS)");
		}
		else if(this.active_timer)
		{
			JUtilities.Log(4 , "END TIMER for: " + RunVXML.NameReason(reason));
			// An inter-digit timeout appends the node's termination character to the DTMF queue
			// and reports it as DTMF input.
			if(reason == RunVXML.REASON_INTERDIGIT_TIMEOUT)
			{
				char term_char = FIAProperties.getTermChar(node);
				RunVXML.appendDTMF(term_char);
				RunVXML.addEvent(RunVXML.EVENT_FIA_CONTINUE,RunVXML.REASON_DTMF,"");
			}
			else
				RunVXML.addEvent(RunVXML.EVENT_FIA_CONTINUE,reason,"");
		}
		
		return;

	}
	
	public void discardTimer()
	{
		this.active_timer = false;
	}
	


}
