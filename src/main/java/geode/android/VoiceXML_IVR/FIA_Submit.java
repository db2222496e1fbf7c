/*
 * Runs a VoiceXML <submit>: it works out the target from next or expr, appends the namelist
 * variables as a URL-encoded query, and then either reuses a script already known for that URL or
 * fetches one over HTTP. Fetched text may be split into per-leg flight pages, which are kept in
 * FlightInfo.detailsFlightStats, with an en-route page kept in FlightInfo.detailsEnRoute. The
 * result is then turned into VoiceXML, parsed and queued with RunVXML. Each failure is reported
 * the same way: an event is queued with RunVXML.addEvent and VXMLevent.addThrownEvents, and
 * control passes to FIA_Catch.processCatch.
 */
package geode.android.VoiceXML_IVR;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Vector;

public class FIA_Submit {

	// <submit>: fetches the "next" URI with the namelist parameters and queues the resulting script
    public static boolean processSubmit ( TagXML node, VXMLevent xmlEvent ) {
	// When the loop guard trips, the tag is skipped and true is returned without fetching
	// anything.
	if (FIA.InfLoopPreventor ()) return true;
	FIA.printProcessed (node, "Submit");
	// next:
	String s_next = TagXML.getTagParameter (node, "next");
	// expr:
	String s_expr = TagXML.getTagParameter (node, "expr");
	// expr wins over next only when it evaluates to a string; a null or non-string result leaves
	// the next value in place.
	if (s_expr != null) {
	    FIA_Value val = FIA_Expr.ExecuteExpr (node, s_expr);
            if ((val != null) && (val.type == FIA_Value.TYPE_STRING))
		s_next = val.s_value;
	} // expr ...
	// With neither next nor a usable expr there is nothing to fetch, so error.badfetch is raised
	// and the catch handler takes over.
	if (s_next == null) {
            RunVXML.addEvent (RunVXML.EVENT_FIA_CONTINUE, RunVXML.REASON_CATCH_INVOKE, "error.badfetch");
            VXMLevent.addThrownEvents ("error.badfetch");
            return FIA_Catch.processCatch (node, null);
	} // error ...

	// method:
	String s_method = TagXML.getTagParameter (node, "method");
	if (s_method != null) {
	    // make lowercase:
	    s_method = s_method.toLowerCase ();
	    // Any method other than post, in any letter case, is treated as get.
	    if (!s_method.equals ("post"))
	        s_method = "get";
	} else
	    // The default is "get".
            s_method = "get";

        // detect enctype (read but not used):
	String s_enctype = TagXML.getTagParameter (node, "enctype");
	if (s_enctype != null) {
	    s_enctype = s_enctype.toLowerCase ();
	} // enctype ...

	// combine fetched data from namelist:
	String URL_pars = "";
	String name;
	// namelist:
	String s_namelist = TagXML.getTagParameter (node, "namelist");
	if (s_namelist != null) {
	    Vector Vnamelist = JUtilities.strtok (s_namelist);
	    int num_par = 0;
	    Enumeration e = Vnamelist.elements ();
	    while (e.hasMoreElements ()) {
		name = (String) e.nextElement ();
		FIA_Value val = FIA_Expr.ExecuteExpr (node, name);
		// A name that is undefined or can't be evaluated aborts the whole submit with
		// error.semantic, and no partial URL is used.
		if ((val != null) && (val.type != FIA_Value.TYPE_UNDEFINED))
		    val = FIA_Expr.anythingToString (val);
		else {
		    // handle error ...
                    RunVXML.addEvent (RunVXML.EVENT_FIA_CONTINUE, RunVXML.REASON_CATCH_INVOKE, "error.semantic");
                    VXMLevent.addThrownEvents ("error.semantic");
                    return FIA_Catch.processCatch (node, null);
		}
		// The first name gets '?' and later ones '&', with each value URL-encoded. For example,
		// a=1 and b="x y" give "?a=1&b=x+y", appended to next.
		char divider = (num_par == 0) ? '?' : '&';
		try {
		    URL_pars += divider + name + "=" + URLEncoder.encode (val.s_value, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
		    // Java requires every platform to support UTF-8, so this branch is not expected to
		    // run.
		    throw new RuntimeException (ex);
		}
		num_par++;
	    } // for
	} // namelist ...
        // assemble the URL data:
	String URL_submit = s_next + URL_pars;
	// maxstale (read but not used):
        TagXML.getTagParameter (node, "maxstale");
	// maxage:
        String s_maxage = TagXML.getTagParameter (node, "maxage");
	// If maxage is given, extractSecValue converts it to seconds and it replaces the default.
	long i_maxage = FIAProperties.MAXAGE_DEFAULT; // 1 hour
	if (s_maxage != null) {
	    // convert maxage into secs:
            i_maxage = FIAProperties.extractSecValue (s_maxage, "maxage");
	}
	// look for the script:
	ScriptDescription desc = null;
	 // A non-null result means a script for this URL is already available, so the else branch
	 // reuses it instead of fetching again.
	 desc = RunVXML.getURIScriptDescription (URL_submit, i_maxage, true);
	 if (desc == null) {            
            // fetchtimeout:
            String s_fetchtimeout = TagXML.getTagParameter (node, "fetchtimeout");
	    int i_fetchtimeout = FIAProperties.FETCHTIMEOUT_DEFAULT; // 10 sec
	    if (s_fetchtimeout != null) {
		// convert fetchtimeout into secs:
                i_fetchtimeout = FIAProperties.extractSecValue (s_fetchtimeout, "fetchtimeout");
	    }
		
	    // fetchaudio processing ...
            String s_fetchaudio = TagXML.getTagParameter (node, "fetchaudio");
            // The fetch audio plays while the HTTP requests below run, and it is stopped only
            // after all of them finish.
            if (s_fetchaudio != null)
                Interpret.me.PlayAudioFromSD(s_fetchaudio, null, false);

            // Call URL service ...
	    String details = null;
            // If test then 
            if (Interpret.SIMULATION)
                URL_submit = "http://www.helloflight.com/flight.cfm?mobile=true&airline=ual&fnum=7";
            // In this mode the URL is rewritten by FlightInfo.ConvertToFlightStats before the
            // first request.
            if (Interpret.FLIGHT_AWARE) {
                 URL_submit = FlightInfo.ConvertToFlightStats(URL_submit);
            }
                details = RGetURL_Service.getURL(URL_submit, null, i_fetchtimeout, s_method);
            // check if multiple-legs urls:
            String [] URLs = new String[Interpret.MAX_LEGS];
            // A fresh array is created on each submit, so results from a previous submit are not
            // reused.
            FlightInfo.detailsFlightStats = new String[Interpret.MAX_LEGS];
            String  MainPageContent = FlightInfo.getPageOrURLs(details, URLs);
            // A null page means the response held leg URLs instead; each leg is fetched in order
            // until the first null slot.
            if(MainPageContent == null){
                int index;
                for(index = 0; index < Interpret.MAX_LEGS; index++){
                     if(URLs[index] == null){
                         // invalidate stale data:
                         FlightInfo.detailsFlightStats[index] = null;
                         break;
                     }
                // URL_submit is overwritten with each leg URL, so the script queued below is
                // labelled with the last leg fetched.
                URL_submit = URLs[index];
                String leg_details = RGetURL_Service.getURL(URL_submit, null, i_fetchtimeout, s_method);
                FlightInfo.detailsFlightStats[index] = leg_details;
                }
            } else {
                // A single-page response fills slot 0, and slot 1 is set to null so the en-route
                // loop below stops after one entry.
                FlightInfo.detailsFlightStats[0] = MainPageContent;
                FlightInfo.detailsFlightStats[1] = null;
            }
            // detailsEnRoute:
            FlightInfo.detailsEnRoute = null;
            int i;
            // Legs are scanned in order, and only the first one that yields an en-route URL is
            // fetched into detailsEnRoute.
            for(i = 0; i < Interpret.MAX_LEGS; i++){
                     String detEnroute = FlightInfo.detailsFlightStats[i];
                     if(detEnroute == null)
                         break;
                     String enrouteurl = FlightInfo.getEnRouteURL(detEnroute);
                     if(enrouteurl != null){
                         FlightInfo.detailsEnRoute = RGetURL_Service.getURL(enrouteurl, null, i_fetchtimeout, s_method);
                         break;
                     }
            }
            // After a disconnect the submit stops right here: the exchange button is disabled and
            // nothing is queued.
            if(FIA_Disconnect.disconnected){
                    Interpret.EnableButtonSpeakExchange(false);
                    return true;
            }

	    // fetchaudio processing ...
            if (s_fetchaudio != null)
                Interpret.me.StopPlayer();      

	    if (details == null) {
		// handle error:
                RunVXML.addEvent (RunVXML.EVENT_FIA_CONTINUE, RunVXML.REASON_CATCH_INVOKE, "error.badfetch");
                VXMLevent.addThrownEvents ("error.badfetch");
                return FIA_Catch.processCatch (node, null);
	    }
            // Without a function attribute the response is assumed to already be VoiceXML; with
            // one, processDetails builds the VoiceXML.
            String s_function = TagXML.getTagParameter (node, "function");
            String XMLText;
            if(s_function == null)
                XMLText = details; // meaning details are XML text
            else {
                // so far: only one function - ProcessFlightDetails
                XMLText = processDetails(s_function, details, URL_pars, i_fetchtimeout, s_method);
                if (XMLText == null) {
                    // handle error ...
                    JUtilities.Log (1, "Unable to process details by function: " + s_function);
                    // Here the failure is only logged and true is returned; no error event is
                    // raised.
                    return true;
                }
            }
	    // If the text can't be parsed as a script, the result is null, and that is reported as
	    // error.semantic.
	    TagXML tree = ServiceVXML.LoadXMLScript (XMLText, true);
            if (tree == null) {
                        RunVXML.addEvent (RunVXML.EVENT_FIA_CONTINUE, RunVXML.REASON_CATCH_INVOKE, "error.semantic");
                        VXMLevent.addThrownEvents ("error.semantic");
                        return FIA_Catch.processCatch (node, null);
            }

	    // wrap it:
	    ScriptDescription descr = new ScriptDescription (URL_submit, null, tree);

            // Add to the runqueue:
	    RunVXML.addScriptToQueue (descr);
	} else {
	    // mark this script as if it is finished fetching to run
            desc.toBeRunning = true;
	    // The cached script is flagged to run again and its startForm is cleared.
	    desc.startForm = null;
	}

	return true;
    }
	
    /**
     * Only the function name ProcessFlightDetails is recognised; any other name returns null,
     * which processSubmit treats as a failure. The airline and fnum values are taken from the
     * query string built from namelist, and an exception or a null result from the flight lookup
     * is replaced with FlightInfo.processServerError() text.
     */
    public static String processDetails(String s_function_, String details_, String URL_pars, int i_fetchtimeout, String s_method){
        String XMLText = null;
        if(s_function_.equals("ProcessFlightDetails")){
            String airline = JUtilities.getKeyValue(URL_pars,"airline","&");
            String fnum = JUtilities.getKeyValue(URL_pars,"fnum","&");
            try{
                XMLText = FlightInfo.ProcessFlightInfoStats(airline, fnum, i_fetchtimeout, s_method);
            } catch (Exception e){
                XMLText = FlightInfo.processServerError();
            }
            if(XMLText == null){
                XMLText = FlightInfo.processServerError();
            }
        }
        
        return XMLText;
    }
    
    /**
     * Returns a fixed minimal VoiceXML document that speaks a greeting and then goes to the
     * GeodeMain form.
     */
    public static String ProcessTest(){
        String XMLText =
        "<?xml version=\"1.0\"?> "+
"<!-- Contents of this file is covered by End User License Agreement between -->"+
"<!-- Sample Vendor and User: user@mail.example -->"+
"<vxml version=\"2.0\">"+
 "<form id=\"HelloWorld\">"+
     "<block>"+
        "<prompt bargein=\"true\">Hello World !!</prompt>"+
        "<goto next=\"GeodeMain\" />"+
    "</block>"+
 "</form>"+
"</vxml>";
        return XMLText;
    }

}
