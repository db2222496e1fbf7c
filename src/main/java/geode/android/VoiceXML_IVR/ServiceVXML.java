/*
 * Static helpers that load and start VXML scripts, track whether the app is in talk or off mode,
 * and run licensing checks for the free build. LoadXMLScript passes script text through TagXML's
 * cleaning and parsing steps and VXMLconsistency's validation. StartVXMLScript queues the
 * resulting tree with RunVXML and runs it on a new thread, and EndVXMLScript posts an exit event.
 * The expiry helpers keep a date-plus-version record in geodeexp.txt through Interpret.me, and the
 * dialogs also use Interpret.me as their context, so Interpret must have set it before any of
 * these are called.
 */
package geode.android.VoiceXML_IVR;

import android.app.AlertDialog;
import android.content.DialogInterface;

import geode.android.FlightTalk_FREE2.R;

import java.util.Calendar;

public class ServiceVXML 
{
	public static final int OFF_MODE  = 1;
	public static final int TALK_MODE = 2;

	/**
	 * Starts at 0, which is neither OFF_MODE nor TALK_MODE, until setState is first called.
	 */
	private static int state = 0;

  	/**
  	 * setState sets this to true in TALK_MODE and to false in any other state.
  	 */
  	public static boolean ignoreOFF = true;
  	final static String endln = System.getProperty("line.separator");

	ServiceVXML() {};

    /**
     * Extracts the text between the line break after the opening <vxml tag and the closing
     * </vxml>, leaving the extract empty if any marker is missing, and passes it to
     * createLicenseKey. It then shows the authentication dialog and returns true on every path.
     */
    public static boolean AuthenticGeode(String XMLText) {
   		String ProjectTextExtract = "";
   		boolean OK = true;
   		int end = 0;
   		int start = JUtilities.strstr(XMLText,"<vxml",0);
   		if (start < 0) OK = false;
   		if (OK) {
   			start = JUtilities.strstr(XMLText,endln,start);
   			if (start < 0) OK = false;
   		}
   		if (OK) {
   			end = JUtilities.strstr(XMLText,"</vxml>",start);
   			if (end < 0) OK = false;
   		}
   		if (OK) {
   			// start still points at the line separator, so its length is skipped to begin on the
   			// next line.
   			ProjectTextExtract = XMLText.substring(start + endln.length(),end);
   		}
   		VXMLconsistency.createLicenseKey(ProjectTextExtract, 8, 0);
  		AlertDialog alertDialog = new AlertDialog.Builder(Interpret.me).create();
  		
		alertDialog.setTitle("Authentication");
 		alertDialog.setMessage("This is not authentic Geode VXML script.\n"
 				+"Do you want to continue?");
 		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
 			public void onClick(DialogInterface dialog,int which) {
 			} });
 		alertDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
 			public void onClick(DialogInterface dialog, int which) {
 			} });
		alertDialog.setIcon(R.drawable.icon);
 		alertDialog.show();  	
 		return true;
    }
 
    public static void AlertExpired() {
    		AlertDialog alertDialog = new AlertDialog.Builder(Interpret.me).create();
    		alertDialog.setTitle("Expiration Date");
    		// Both branches set the same message; appType only changes which store listing the OK
    		// button opens.
    		if (Interpret.appType == 1)		    		
 	            alertDialog.setMessage("You can purchase an ad free application on Google Play.\n" +
					"To continue using a current application with ads, press the  \"back\" button."); 
    		else
 	            alertDialog.setMessage("You can purchase an ad free application on Google Play.\n" +
 						"To continue using a current application with ads, press the  \"back\" button."); 

    		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
 	            public void onClick(DialogInterface dialog, int which) {
 	            	String uri;
 	            	if (Interpret.appType == 1) {
 	            		uri = "market://search?q=pname:geode.android.FlightTalk_PAY2";
 	            		Interpret.me.StartActivity_ACTION_VIEW(uri);
 	            	}
 	            	else {
 	            		uri = "market://search?q=pname:geode.android.VoiceXML_PAY2";
 	            		Interpret.me.StartActivity_ACTION_VIEW(uri);
 	            	}
 	            }
 	         });
    		alertDialog.setIcon(R.drawable.icon);
 	        alertDialog.show();
    }

    /**
     * Builds the expected code from the current month's English name followed by the four-digit
     * year, then compares case-insensitively, so a code matches only during the calendar month it
     * was made for. promCode must not be null.
     */
    public static boolean CheckPromotionalCode(String promCode) {
		String[] months = { "January", "February", "March", "April", "May", "June", "July", "August", "September",
						    "October", "November", "December" };
		Calendar calendar = Calendar.getInstance();
	    String s = months[calendar.get(Calendar.MONTH)];
	    int year = calendar.get(Calendar.YEAR); 
	    String hc = VXMLconsistency.createLicenseKey(s+year , 0, 8);
	    boolean checks = false;
	    if (hc.toLowerCase().equals(promCode.toLowerCase()))
	    	checks = true;
	    return checks;
    }
 
    /**
     * Returns false for owners and non-free builds. Otherwise a missing file or a different stored
     * version writes a fresh expiry record and returns false, and an unparsable record returns
     * true.
     */
    public static boolean checkExpired() {
    	if ( Interpret.GEODE_OWNER || !Interpret.GEODE_FREE )
    		return false;
    	String exp_date_etc = Interpret.me.ReadFileFromSD("geodeexp.txt");
    	if (exp_date_etc == null) {
    		ServiceVXML.WriteExpirationDate(Interpret.GEODE_LIC_MONTHS);
    		return false;
    	}
    	// The record must hold at least ten characters, eight of date followed by two of version,
    	// as WriteExpirationDate writes them.
    	String exp_date = exp_date_etc.substring(0,8);
    	String version = exp_date_etc.substring(8,10);
    	Integer expDate = null;
    	Integer ivers = null;
    	try {
    		expDate = new Integer(exp_date);
    		ivers = new Integer(version);
    	}
    	catch (Exception e) {
    		return true;
    	}
    	if (ivers.intValue() != Interpret.GEODE_VERSION) {
    		ServiceVXML.WriteExpirationDate(Interpret.GEODE_LIC_MONTHS);
    		return false;
    	}
    	Calendar cal = Calendar.getInstance();
		// With a current record the result is left to chance: it is true only when the current
		// millisecond modulo 20 is 1, about one call in twenty.
		int millis = cal.get(Calendar.MILLISECOND); // This is the random number
        millis = millis % 20;
    	if (millis == 1) {
    		return true;
    	}
    	
    	return false;
    }

   	/**
   	 * Writes today's date moved forward by the given number of months as yyyyMMdd followed by a
   	 * two-digit version. Zero or negative months return false without writing.
   	 */
   	public static boolean WriteExpirationDate(int months) {
    	if (months <=0 ) 
    		return false;
    	Calendar cal = Calendar.getInstance();
    	int year = cal.get(Calendar.YEAR);
    	int month = cal.get(Calendar.MONTH)+1; // January is zero
    	int day = cal.get(Calendar.DAY_OF_MONTH);
    	month += months;
    	// Subtracts 12 until month is no longer positive, adding a year for each step that still
    	// leaves it positive; adding 12 back then gives 1 to 12. For example March (3) plus 12
    	// gives 15, then 3 with one year added, then -9, so the result is March of the next year.
    	// The day is kept as it is.
    	while (month > 0) {
    		month -= 12;
    		if (month > 0) year++;
    	}
		month = month + 12;
    	String exp_date = ""+year;
		if (month < 10) exp_date += "0";
		exp_date += month;
		if (day < 10) exp_date += "0";
		exp_date += day;
		if (Interpret.GEODE_VERSION < 10) exp_date += "0";
		exp_date += Interpret.GEODE_VERSION;
    	return Interpret.me.WriteStringToSD(exp_date, "geodeexp.txt");
    }

    /**
     * Logs and returns null if preloading, cleaning, parsing or validation fails.
     */
    public static TagXML LoadXMLScript(String XMLText, boolean vxml_type) {
    	String tmp = TagXML.preloadXMLText(XMLText);
    	if (tmp == null) {
    		JUtilities.Log(1,"<preloadXMLText> Can't open Project:  Corrupted File. ");
    		return null;
    	}
    	// For VXML scripts, values are swapped for GEODE_TTS tags before cleaning and put back
    	// only after the tree has been lowercased.
    	if (vxml_type)
    		tmp = TagXML.replaceValuesWithTag(tmp,"GEODE_TTS");
    	tmp = TagXML.cleanXMLText(tmp,false);
    	if (tmp == null) {
    		JUtilities.Log(1,"<cleanXMLText> Can't open Project:  Corrupted File. ");
    		return null;
    	}
       	// Conversion to the full form runs only when "/>" is found after position 0.
       	int index = JUtilities.strstr(tmp,"/>",0);		
       	if (index > 0) {
	        tmp = TagXML.ToFullXML(tmp);
       	}
    	TagXML TXML = TagXML.createXMLTree(tmp, false, null);
    	if (TXML == null){
    		JUtilities.Log(1,"<createXMLTree> Can't open Project:  Corrupted File. ");   	
    		return null;
    	}  
    	
    	// Comment nodes are dropped before lowercasing and validation.
    	TXML = TagXML.removeTags(TXML, ".COMMENT");
    	
     	TagXML.XMLTreeToLower(TXML);
      	
    	if (vxml_type) {
    		TagXML.replaceGeodeTagWithValues(TXML,"option");
    		TagXML.replaceGeodeTagWithValues(TXML,"choice");
    		TagXML.replaceGeodeTagWithValues(TXML,"grammar");
    		TagXML.replaceGeodeTagWithValues(TXML,".cdata-*");
    	}
    	
    	if( !VXMLconsistency.checkVXMLTree(TXML, null,0) ) {
    		JUtilities.Log(1,"Invalid VXML script received.");
    		return null;
    	}
    	
    	return TXML;
    }

    /**
     * Returns false without queuing anything if the script fails to load. Otherwise the descriptor
     * is queued before the RunVXML thread starts.
     */
    public static boolean StartVXMLScript(String XMLText, String URI,
    									  String startForm) {
    	TagXML TXML = LoadXMLScript(XMLText, true);
    	if (TXML == null)
    		return false;
    	
    	ScriptDescription descr = new ScriptDescription(URI, startForm, TXML);
    	RunVXML.addScriptToQueue(descr);
    	RunVXML r = new RunVXML(TXML);
		new Thread(r).start();
    	
    	return true;
    }
    
    /**
     * Posts an exit event with the given reason, discards the run timeout and returns true in
     * every case.
     */
    public static boolean EndVXMLScript(int reason) {
		RunVXML.addEvent(RunVXML.EVENT_EXIT,reason,"");
		RunVXML.discardRunTimeout();
		return true;
    }
    
    public static void StopPlayer() {
   		Interpret.me.StopPlayer();
    }
    
    /**
     * Any value other than TALK_MODE, including 0, is logged as OFF_MODE and clears ignoreOFF.
     */
    public static void setState(int state_) {
    	String smode;
    	state = state_;
    	if (state == TALK_MODE) {
    		ignoreOFF = true;
    		smode = "TALK_MODE";
    	} else {
    		ignoreOFF = false;
    		smode = "OFF_MODE"; 
    	}
		JUtilities.Log(3, "Setting state = " + smode);
    }

    public static int getState() {
    	
    	return state;
    }
    
} // ServiceVXML
