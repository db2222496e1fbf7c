/*
 * Runs the queued VoiceXML scripts of one call on a worker thread and keeps the static state that
 * other threads use to feed it. run() walks scripts_queue, and for each script still marked to run
 * it resets the per-script state in init(). It then alternates FIA.ProcessEvent with select()
 * until the script is done or an exit arrives. Input handlers and RunTimeout threads add VXMLevent
 * entries to event_queue and digits to dtmf_queue, and a single current timer is tracked in
 * run_timeout. InitNewCall must create scripts_queue before scripts are added or looked up,
 * because run() sets it to null when it finishes.
 */
package geode.android.VoiceXML_IVR;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Vector;

/*
 * RunVXML runs in a thread
 */

public class RunVXML implements Runnable
{

	public static final int EVENT_EXIT = 				0;
	public static final int EVENT_FIA_START = 			1;
	public static final int EVENT_FIA_CONTINUE = 		2;
	public static final int EVENT_DONE_WITH_SCRIPT = 	3;
	
	public static final int REASON_DTMF =				12;
	public static final int REASON_VOICE =				13;
	public static final int REASON_NOINPUT_TIMEOUT =	14;
	public static final int REASON_INTERDIGIT_TIMEOUT =	15;
	public static final int REASON_FILE_PLAY_COMPLETED=	16;
	public static final int REASON_END_OF_FORM_REACHED= 17;
	public static final int REASON_SEARCH =				34;
	public static final int REASON_ANY =				35;
	

	public static final int REASON_START_NEW_FORM = 	19;
	public static final int REASON_INFINITE_LOOP = 	21;
	public static final int REASON_CATCH_INVOKE = 		22;
	public static final int REASON_INIT_ERROR = 		23;

	public static final int REASON_USER_HANGUP = 18;
	public static final int REASON_SYSTEM_DISCONNECT = 	24;
	public static final int REASON_TRANSFER_DISCONNECT = 25;
	public static final int REASON_FILE_PLAYING =		26;
	public static final int REASON_FORM_ITEM_NOT_EXIST= 27;
	public static final int REASON_NOT_IMPLEMENTED = 	28;
	public static final int REASON_ANDROID_ON_PAUSE = 	29;
	public static final int REASON_SYSTEM_EXIT = 		30;
	public static final int REASON_EXPRESSION_ERROR = 	31;
	public static final int REASON_OBJECT_ERROR = 		32;
	public static final int REASON_ATTIBUTE_ERROR = 	33;
	
	public static final int REASON_FORM_NOT_EXIST = 	20;
	

	public static final int EVENT_ERROR = 100;
	public static final int EVENT_ERROR_badfetch = 101;
	public static final int EVENT_ERROR_noauthorization = 102;
	public static final int EVENT_ERROR_semantic = 103;
	public static final int EVENT_ERROR_connection_baddestination = 104;
	public static final int EVENT_ERROR_connection_noauthorization = 105;
	public static final int EVENT_ERROR_connection_noresource = 106;
	public static final int EVENT_ERROR_unsupported_format = 107;
	public static final int EVENT_ERROR_unsupported_element = 108;
	public static final int EVENT_ERROR_internal = 109;
	public static final int EVENT_ERROR_telephone_baddestination=110;
	public static final int EVENT_ERROR_telephone_noauthorization= 111;
	public static final int EVENT_ERROR_telephone_noresource = 112;
	
	/**
	 * Bounds of the error event code range; the defined error codes 100 to 112 fall inside it.
	 */
	public static final int EVENT_ERROR_MIN = 100;
	public static final int EVENT_ERROR_MAX = 120;


	public static final String SPECIFICATION_EVENT_HELP = "help";
	public static final String SPECIFICATION_EVENT_NOINPUT = "noinput";
	public static final String SPECIFICATION_EVENT_DISCONNECT_HANGUP = "connection.disconnect.hangup";
	public static final String SPECIFICATION_EVENT_NOMATCH = "nomatch";
	
	public static final String SPECIFICATION_EVENT_ERROR_BADFETCH = "error.badfetch";
	public static final String SPECIFICATION_EVENT_ERROR_SEMANTIC = "error.semantic";
	

	/**
	 * Polling period of select() in milliseconds.
	 */
	private static final int SLEEP_INTERVAL = 50;


	// Variables
    private static Vector event_queue = new Vector();
    /**
     * Null until InitNewCall and again after run() ends; entry 0 is the main script.
     */
    private static Vector scripts_queue;
    private static String dtmf_queue = "";
    
    private static Vector asr_list = new Vector();
    public static long sleep_time = 0;		// Delay before the script starts running
    
	
	// Variables for a given vxml Script
	private VXMLevent process_event = null;
	private TagXML tree = null;
	private static RunTimeout run_timeout = null;

	/**
	 * Replaces event_queue and asr_list with new vectors, so any event queued before a script
	 * starts is dropped. It also cancels a pending timer before FIA_Expr is reset.
	 */
	private void init()
	{
		FIA_Disconnect.disconnected = false;
		process_event = new VXMLevent(RunVXML.EVENT_FIA_START,0,"");
		
		event_queue = new Vector();	
		FIA_Catch.lastEvent = "";
		dtmf_queue = "";
		asr_list = new Vector();
		FIA.formID_toContinue = null;

		Interpret.setBargein(false);
		discardRunTimeout();
	
		FIA_Expr.init();
	}
	
	RunVXML(TagXML tree_)
	{
		this.tree = tree_;
	}
	
    public static void InitNewCall()
    {
    	scripts_queue = new Vector();
    }


    public static void addScriptToQueue(ScriptDescription descr_)
    {
		scripts_queue.addElement(descr_);
    }
    
    public static ScriptDescription getMainScriptDescription()
    {
    	if(scripts_queue.size()==0)
    		return null;

    	ScriptDescription script = (ScriptDescription)scripts_queue.elementAt(0);
       	return script;
    }

    /**
     * Returns the last queued script whose scriptSource equals URI, if it was created less than
     * maxage seconds ago, and otherwise null. A script created at 1000 s with maxage 30 is
     * returned at 1029 s but not at 1030 s, when it is also removed if to_remove is set.
     */
    public static ScriptDescription getURIScriptDescription(String URI,long maxage,boolean to_remove)
    {
       	// Check if URI can be fetched from 
    	// a cached page within the maxage seconds.
		
		Calendar cal = new GregorianCalendar();
		long secTime = cal.getTimeInMillis()/1000;
    	
    	if(scripts_queue.size()==0)
    		return null;
    	
    	ScriptDescription script = null;
    	ScriptDescription cscript = null;
    	// The loop does not stop at the first match, so a later entry with the same source wins.
    	for (Enumeration<?> e = scripts_queue.elements(); e.hasMoreElements();)
    	{
    		cscript = (ScriptDescription)e.nextElement();
    		if( cscript.scriptSource.equals(URI))
    		{
    			script =cscript;
    		}
    	}
    	
    	if(script != null)
    	{
    		if(script.secTimeCreation + maxage > secTime)
    			return script;
    		else
    		{
	    		// Remove URI script
    			if(to_remove)
    				scripts_queue.removeElement(script);
    		}
    	}

       	return null;
    }


	public void run()
	{
		JUtilities.Log(3 , "RunVXML: Starting VXML script");
		
		ServiceVXML.setState(ServiceVXML.TALK_MODE);
		
		FIA.resetInfLoopPreventor();
		ServiceVXML.ignoreOFF = false;
		
		try {
			// Delay before the first script; an interrupted sleep just starts at once.
			Thread.sleep(sleep_time);
		} catch (Exception e) {
		}

		String startForm = null;
		
		for(int loop=0;loop<scripts_queue.size();loop++)
		{
			ScriptDescription script = (ScriptDescription)scripts_queue.elementAt(loop);
			TagXML tree = script.tree;

	        // A script without a tree stops the whole run, not just this entry.
	        if(tree==null)
	        {
	       		JUtilities.Log(1 , "RunVXML: tree = null");
	       		break;
	       	}

	       	// Scripts that have already run have toBeRunning false and are skipped on every
	       	// rescan.
	       	if(!script.toBeRunning)
	       		continue;

    		// Init variables for running the given script
    		init();
    		
    		while(true)
			{
				// Rescan the queue from the first script once this one is done
				loop = -1;
				// Marking the script done before processing lets the rescan skip it and pick up
				// any script queued with toBeRunning true while it ran.
				script.SetRunning(false);
				
				// process_event starts as the EVENT_FIA_START set by init and then holds each
				// event returned by select; startForm stays null here.
				if(!FIA.ProcessEvent(tree,process_event,startForm))
				{
					int etype = process_event.event;
		       		JUtilities.Log(1 , "ProcessEvent: Unable to process EVENT = " + etype);
		       		// On failure process_event is still the event that failed, so the check after
		       		// the loop decides whether the run stops.
		       		break;
				}
				else
				{
					process_event = RunVXML.select();
					
					// Any event other than script-done or exit is fed back to ProcessEvent.
					if(process_event.event != RunVXML.EVENT_DONE_WITH_SCRIPT &&
						process_event.event != RunVXML.EVENT_EXIT)
						continue;
				}
					
				break;
			}
			
			// An exit event or a hang-up stops the whole run; a finished script moves on to the
			// next pending one.
			if(process_event.event == RunVXML.EVENT_EXIT || FIA_Disconnect.disconnected)
				break;
		}
        
       	JUtilities.Log(3 , "VXML script FINISHED");
       	
       	ServiceVXML.StopPlayer();
       	
       	Interpret.setDisplayTextExchange(Interpret.DISPLAY);
        // The button states after the run depend on the application type; only FLIGHT_INFO also
        // disables the main buttons and sets the on/off button name.
        if (Interpret.appType == Interpret.COMMON_IVR)
        {
        	Interpret.EnableButtonsExchange(true);
        	Interpret.EnableButtonSpeakExchange(false);
        	Interpret.EnableButtonSearchExchange(false);
        } 
        else if (Interpret.appType == Interpret.FLIGHT_INFO)
        {
        	Interpret.NAME_ON_OFF_BUTTON = Interpret.OFF_BUTTON_KEYIN;
        	Interpret.EnableButtonsExchange(false);
        	Interpret.EnableButtonSpeakExchange(false);
        	Interpret.EnableButtonSearchExchange(false);
        } 
        else
        {
        	Interpret.EnableButtonsExchange(true);
        	Interpret.EnableButtonSpeakExchange(false);
        	Interpret.EnableButtonSearchExchange(false);
        }
        

       	// A new call needs InitNewCall before scripts are queued again.
       	scripts_queue = null;

       	ServiceVXML.setState(ServiceVXML.OFF_MODE);
       	
    }
	
	
	/**
	 * Blocks, polling every 50 ms, until event_queue has an entry, then returns the head. An exit
	 * event is left in the queue so that later readers such as RunTimeout still see it, and while
	 * disconnected a catch-invoke event is left too; any other event is removed. If the sleep is
	 * interrupted, an exit event with reason 0 is returned.
	 */
	public static VXMLevent select()
	{
		VXMLevent vxml_event = new VXMLevent(RunVXML.EVENT_EXIT,0,"");

		// Need a delay to let the main thread run
		JUtilities.Log(4 , "SELECT started");
		
		do
		{
			try {
				Thread.sleep(SLEEP_INTERVAL);
			} catch (Exception e) {
				JUtilities.Log(1 , "RunVXML: Thread.sleep exception");
				break;
			}
			
			if(event_queue.isEmpty())		continue;
			
			vxml_event = (VXMLevent)event_queue.elementAt(0);
			if(vxml_event.event != RunVXML.EVENT_EXIT)
			{
				if(FIA_Disconnect.disconnected)
				{
					if(vxml_event.reason == RunVXML.REASON_CATCH_INVOKE)
					{}
					else 
						event_queue.removeElementAt(0);
				}
				else
					event_queue.removeElementAt(0);
			}
			
			break;
			
		}while(true);

		RunVXML.printEvent(vxml_event);
		
		return vxml_event;
	}
	/**
	 * Peeks at the head without removing it; returns null when the queue is empty.
	 */
	public static VXMLevent getEventFromQueue()
	{
		if(event_queue.isEmpty())
			return null;
		
		VXMLevent vxml_event = (VXMLevent)event_queue.elementAt(0);
		return vxml_event;
	}
	
	public static void discardEventFromQueue()
	{
		if(event_queue.isEmpty())
			return;
		
		event_queue.removeElementAt(0);
		return;
	}
	
	public static void printEvent(VXMLevent vxml_event)
	{
		String Sevent = RunVXML.NameEvent(vxml_event.event);
		String Sreason = RunVXML.NameReason(vxml_event.reason);
	    if(vxml_event.reason==RunVXML.REASON_CATCH_INVOKE)
	    	JUtilities.Log(4 , "SELECT finished:  "+Sevent+" - "+Sreason + " / " + vxml_event.specification);
	    else
	    	JUtilities.Log(4 , "SELECT finished:  "+Sevent+" - "+Sreason);
	}

	
	/**
	 * Only the four EVENT_ codes 0 to 3 have names; error codes map to "EVENT UNKNOWN".
	 */
	public static String NameEvent(int event)
	{
		String Sevent = "";
		if(event == RunVXML.EVENT_EXIT)
			Sevent = "EVENT_EXIT";
		else if(event == RunVXML.EVENT_FIA_START)
			Sevent = "EVENT_FIA_START";
		else if(event == RunVXML.EVENT_FIA_CONTINUE)
			Sevent = "EVENT_FIA_CONTINUE";
		else if(event == RunVXML.EVENT_DONE_WITH_SCRIPT)
			Sevent = "EVENT_DONE_WITH_SCRIPT";
		else
			Sevent = "EVENT UNKNOWN";
		return Sevent;
	}

	/**
	 * Codes without a branch here, such as REASON_SEARCH, REASON_FILE_PLAYING or
	 * REASON_FORM_NOT_EXIST, map to "REASON UNKNOWN".
	 */
	public static String NameReason(int reason)
	{
		String Sreason = "";
		if(reason == RunVXML.REASON_DTMF)
			Sreason = "REASON_DTMF";
		else if(reason == RunVXML.REASON_VOICE)
			Sreason = "REASON_VOICE";
		else if(reason == RunVXML.REASON_NOINPUT_TIMEOUT)
			Sreason = "REASON_NOINPUT_TIMEOUT";
		else if(reason == RunVXML.REASON_INTERDIGIT_TIMEOUT)
			Sreason = "REASON_INTERDIGIT_TIMEOUT";
		else if(reason == RunVXML.REASON_FILE_PLAY_COMPLETED)
			Sreason = "REASON_FILE_PLAY_COMPLETED";
		else if(reason == RunVXML.REASON_END_OF_FORM_REACHED)
			Sreason = "REASON_END_OF_FORM_REACHED";
		else if(reason == RunVXML.REASON_ANY)
			Sreason = "REASON_ANY";
		else if(reason == RunVXML.REASON_START_NEW_FORM)
			Sreason = "REASON_START_NEW_FORM";
		else if(reason == RunVXML.REASON_INFINITE_LOOP)
			Sreason = "REASON_INFINITE_LOOP";
		else if(reason == RunVXML.REASON_INIT_ERROR)
			Sreason = "REASON_INIT_ERROR";
		else if(reason == RunVXML.REASON_USER_HANGUP)	
			Sreason = "REASON_USER_HANGUP";
		else if(reason == RunVXML.REASON_SYSTEM_DISCONNECT)
			Sreason = "REASON_SYSTEM_DISCONNECT";
		else if(reason == RunVXML.REASON_TRANSFER_DISCONNECT)
			Sreason = "REASON_TRANSFER_DISCONNECT";
		else if(reason == RunVXML.REASON_CATCH_INVOKE)
			Sreason = "REASON_CATCH_INVOKE";
		else if(reason == RunVXML.REASON_SYSTEM_EXIT)
			Sreason = "REASON_SYSTEM_EXIT";
		else if(reason == RunVXML.REASON_EXPRESSION_ERROR)
			Sreason = "REASON_EXPRESSION_ERROR";
		else if(reason == RunVXML.REASON_OBJECT_ERROR)
			Sreason = "REASON_OBJECT_ERROR";
		else if(reason == RunVXML.REASON_ATTIBUTE_ERROR)
			Sreason = "REASON_ATTIBUTE_ERROR";
		else
			Sreason = "REASON UNKNOWN";
		return Sreason;
	}


	public static void exit()
	{
		// The reason passed is EVENT_EXIT, that is 0, which NameReason shows as unknown.
		exit(RunVXML.EVENT_EXIT);
	}
	
	public static void exit(int reason)
	{
		VXMLevent event_exit = new VXMLevent(RunVXML.EVENT_EXIT,reason,"");
		// Appended at the tail, so events already queued are selected first.
		event_queue.addElement(event_exit);
	}


	public static void addEvent(int event_,int reason_,String spec_)
	{
		VXMLevent Event = new VXMLevent(event_,reason_,spec_);
		event_queue.addElement(Event);

	}
	
	public static void printQueueEvents()
	{
		VXMLevent child;
		int id=0;
		for (Enumeration<?> e = event_queue.elements(); e.hasMoreElements();)
		{
        	child = (VXMLevent)e.nextElement();
           	JUtilities.Log(4 ,id + ") " + "event = " + child.event + 
        			" reason = " + child.reason + " specific = " + child.specification);
           	id++;
        }
	}
	
	/**
	 * Stops playback and discards the pending timer before recording the digit, so that timer
	 * posts nothing when it wakes unless it already has. It then queues a DTMF continue event and
	 * always returns true.
	 */
	public static boolean ProcessDTMF(char dtmf)
	{
		ServiceVXML.StopPlayer();
		discardRunTimeout();

		dtmf_queue += dtmf;
		RunVXML.addEvent(RunVXML.EVENT_FIA_CONTINUE,RunVXML.REASON_DTMF,"");
		return true;
	}

	public static boolean ProcessSpeach()
	{
		ServiceVXML.StopPlayer();
		discardRunTimeout();

		return true;
	}
	
	/**
	 * Unlike ProcessDTMF, this queues no event; RunTimeout posts its own.
	 */
	public static void appendDTMF(char dtmf)
	{
		dtmf_queue += dtmf;
	}
	
	public static String getDTMFqueue()
	{
		return dtmf_queue;
	}
	public static void clearDTMFqueue()
	{
		dtmf_queue = "";
		discardRunTimeout();
	}

	public static void clearVOICEqueue()
	{
		Interpret.resetRecognition();
		discardRunTimeout();
	}
	
	public static void addASRoption(int option)
	{
		asr_list.addElement(option);	
	}
	
	
	/**
	 * Starts the timer thread and keeps it as the current timer; an earlier timer that was not
	 * discarded keeps running and can still post its event.
	 */
	public synchronized static void setRunTimeout(TagXML t_node, int sleep_interval_, int reason_)
	{
		RunTimeout r_recog = new RunTimeout(t_node, sleep_interval_, reason_);
		new Thread(r_recog).start();
		RunVXML.run_timeout = r_recog;
	}
	
	/**
	 * Marks the current timer inactive and drops the reference; its thread still finishes its
	 * sleep but posts nothing. With no current timer this does nothing.
	 */
	public synchronized static void discardRunTimeout()
	{
		if(run_timeout != null)
		{
			try {
				run_timeout.discardTimer();
			} catch (Exception e) {
			}

			RunVXML.resetRunTimeout();
		}
		return;
	}
	
	public synchronized static void resetRunTimeout()
	{
		try {
			RunVXML.run_timeout = null;
		} catch (Exception e) {
		}
	}


}
