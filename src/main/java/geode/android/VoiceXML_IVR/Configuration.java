package geode.android.VoiceXML_IVR;

import android.app.Activity;

import java.util.Enumeration;
import java.util.Vector;

public class Configuration extends Activity {
	
// CONFIGURATION GENERAL (all options can be configured)
 

	
//LOG LEVEL	
	public static final String LOGLEVEL_FILE = "loglevel.txt";
//GEODE PORTAL
	public static final String GEODE_PORTAL = "GEODE Portal";
	public static final String CONF_TEXT_DEFAULT =	GEODE_PORTAL+"|http://portal.example/customers/CustomerVXMLScript.asp|777|";
	public static final String CONF_FILE = "config.txt"; // CONTAINS STRING FOR THE OPTION CON_TEXT_DEFAULT
//AUDIO TABLE FILE
    public static final String AUDIO_TABLE_FILE = "audio_table.txt";
    public static final String LOGLEVEL_TEXT_DEFAULT = "3";
    public static String LogLevelText;
    public static String ConfText;
    public static String AudioTableText;
    public static int MaxAudioFiles = 200;
    public static boolean bAUDIO_TABLE_FILE_NEED_UPDATE = false;
//MENU CONTACTS
    public static String[] lv_arr; // the first static contacts list for the menu
//MAX AUDIO FILES
    public static final String MAX_AUDIO_FILE = "max_audio_files.txt";
    public static final int MAX_AUDIO_FILES_DEFAULT = 200;
    public static String MaxAudioText;
//Codes which user can change
    public final static int GEODE_CONFIG_ALL = 0;
    public final static int GEODE_CONTACTS = 1;
    public final static int GEODE_LOGLEVEL = 2;
    public final static int GEODE_MAX_AUDIO_FILES = 3;
    public final static int GEODE_AUDIO_TABLE = 4;

	/**
	 * One menu entry per line of ConfText, taken from the first '|' field (the contact name).
	 */
	public static String[] SetMenuListView(){
		Vector v_tok_n, v = JUtilities.strtok(Configuration.ConfText,'\n');
		String[] arr = new String[v.size()];
		Enumeration e = v.elements();
		int i = 0;
		while(e.hasMoreElements()){
			String line = (String)e.nextElement();
			v_tok_n = JUtilities.strtok(line, '|');
			arr[i] = (String)v_tok_n.elementAt(0);
			i++;
		}
		return arr;
	}
	// GET URL
	public static String getURLfromConfig(String screen){
		// Returns the URL (field 1) of the first line whose name or shortcut (field 2) equals
		// screen. If an access code is present, "?access=" is added, for example "a|u|s|9" gives
		// "u?access=9". Returns null if nothing matches.
		Vector v_tok_n, v = JUtilities.strtok(Configuration.ConfText,'\n');
		String result = null;
		String access_code = null;
		Enumeration e = v.elements();
		while(e.hasMoreElements()){
			String line = (String)e.nextElement();
			v_tok_n = JUtilities.strtok(line, '|');		
			String name = (String)v_tok_n.elementAt(0);
			// Every line needs at least three fields; field 3, the access code, is optional.
			String shortcut = (String)v_tok_n.elementAt(2);
			if (v_tok_n.size() >= 4)
				access_code = (String)v_tok_n.elementAt(3);
			else
				access_code = null;
			if (screen.equals( name) || screen.equals(shortcut)){
				result = (String)v_tok_n.elementAt(1);
				break;
			}	
		}//while
		if (result == null)
			result = null;
		else
			if (access_code != null && !(access_code.equals("")))
				result = result+"?"+"access="+access_code;
		return result;		
	}//getURLfromConfig

	/**
	 * Removes line num from ConfText. It refuses, returning false, when that line is the GEODE
	 * Portal entry, which must always stay.
	 */
	public static boolean deleteLine(int num){
		//Save old ConfText to ConfTextNew
		//Restore new ConfText from ConfTextNew, yet excluded the 'num' line
		boolean res = false;
		Vector v_tok_n, v = JUtilities.strtok(Configuration.ConfText,'\n');
		int i = 0; String ConfTextNew = "";
		Enumeration e = v.elements();
		while(e.hasMoreElements()){
			String line = (String)e.nextElement();
			// The counter is bumped here as well as below, so every line advances it exactly once.
			if(i != num){	ConfTextNew += line + '\n'; i++;continue;}//copy only lines other than 'num'
			v_tok_n = JUtilities.strtok(line, '|');		
			String name = (String)v_tok_n.elementAt(0);
			if (name.equals(GEODE_PORTAL)){
				//can't delete contact with this name			
				res = false;
				return res;
			}
			i++;
		}
		int tmp;
		// not GEODE PORTAL => ok to delete
		tmp = ConfTextNew.length();
		// Drops the trailing '\n' added after the last copied line. This assumes at least one line
		// was kept.
		ConfTextNew = ConfTextNew.substring(0, tmp-1);// -1 for eliminating the '\n' character at end
		Configuration.ConfText = ConfTextNew;
		res = true;
		return res;
	}//deleteLine

	
	/**
	 * Returns field of ConfText. Line in ConfText is identified by 'position_', 
	 * and '|'-token to return in the line is identified by 'field_num_' 
	 * 
	 * @param position_ Line Number in ConfText
	 * @param field_num_ Field in the Line of ConfText
	 * @return Desired field in the Line of ConfText
	 */
	public static String getField(int position_, int field_num_){
		//get Line 'value'
		Vector v = JUtilities.strtok(Configuration.ConfText,'\n');
		// A missing line or field gives an empty string when field_num_ is past the end.
		String line = (String)v.elementAt(position_);
		if(line == null) return null;
		//get '|'field
		v = JUtilities.strtok(line, '|');
		if(field_num_ >= v.size()) return "";
		return (String)v.elementAt(field_num_);
	}
	
	/**
	 * Checks a candidate list of lines. It passes only if a GEODE Portal line exists and no two
	 * lines share a name or a shortcut.
	 */
	public static boolean CheckConsistency(Vector v){
		/*
		 * 1. Check if there is a Contact with name "GEODE Portal" (at position 0)
		 * 2. Check for matches of first column (at position 0)
		 * 3. Check for matches of shortcuts (at position 2)
		 * 
		 * ATTENTION: 'v' is not the global static Vector
		 */
		boolean res = false;
		int i = 0, len = v.size();
		String[] arr = new String[len];
		Enumeration e = v.elements();
		while(e.hasMoreElements()){
			String line = (String)e.nextElement();
			arr[i] = new String(line);
			i++;
		}
		String contact_name, shortcut_name, contact_name2, shortcut_name2;
		Vector v_tok_n, v_tok_n2;
		for (i = 0; i < len; i++){
			v_tok_n = JUtilities.strtok(arr[i], '|');		
			if ( ((String)v_tok_n.elementAt(0)).equals(GEODE_PORTAL) ) res = true;
		}//for

		
		if (!res) {//NO Contact "GEODE Portal"
			System.out.println("GEODE Portalmust be present");
			return false;
		}
		//Contact "GEODE Portal" present
		for (i = 0; i < len; i++){
			// We'need both name and shortcut
			v_tok_n = JUtilities.strtok(arr[i], '|');
			contact_name = (String) v_tok_n.elementAt(0);
			shortcut_name = (String) v_tok_n.elementAt(2);
			// Compares each pair once by starting j after i; the name clash is checked before the
			// shortcut clash.
			for (int j = (i+1); j < len; j++){
				v_tok_n2 = JUtilities.strtok(arr[j], '|');
				contact_name2 = (String) v_tok_n2.elementAt(0);
				shortcut_name2 = (String) v_tok_n2.elementAt(2);
				if (contact_name.equals(contact_name2))
				{
					System.out.println("Same contact names");
					return false;
				}	
				else
				if (shortcut_name.equals(shortcut_name2))
				{
					System.out.println("Same shortcuts");
					return false;
				}
			}//for-j
			
		}	
		return true;
	}//CheckConsistency
}
