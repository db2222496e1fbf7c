/*
 * Static helpers for an IVR application: string searching, tokenizing, whitespace cleanup and
 * escaping between plain text, XML entities and a backslash-letter form; key=value editing of text
 * blocks; text-file I/O; spoken-word forms of dates and durations; and Windows registry queries
 * run as child processes. Two dates are kept in the user root of java.util.prefs as reversed,
 * truncated digit strings: the write methods create them and the read methods return them with a
 * "2" appended. Log is the shared sink for diagnostics and appends to Info.LogText. Messages above
 * LOG_LEVEL are dropped, so DEBUG output appears only after LOG_LEVEL is raised.
 */
package geode.android.VoiceXML_IVR;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Vector;
import java.util.prefs.Preferences;

public class JUtilities
{
	/**
	 * Severity levels for Log, lower is more severe; a message is kept when its level is at most
	 * LOG_LEVEL.
	 */
	final static int LEVEL_ERROR   = 1; 
	final static int LEVEL_WARNING = 2;
	final static int LEVEL_INFO    = 3;
	final static int LEVEL_DEBUG   = 4;
	/**
	 * Mutable and shared by every caller of Log; at the default INFO, DEBUG messages such as those
	 * from resultingString are discarded.
	 */
	static int LOG_LEVEL   = LEVEL_INFO;
	
    /**
     * Preference keys under Preferences.userRoot(): PREF_KEY holds the install date and
     * PREF_KEY_ACCESS the last access date, both in the reversed 7-character form written by
     * writeInstallDate and writeAccessDate.
     */
    final static String PREF_KEY          = "javaxVx";
    final static String PREF_KEY_ACCESS   = "javaxTx";
	
	/**
	 * In Java source these are two-character strings, a backslash followed by a letter;
	 * SPECtoASCII and ASCIItoSPEC match them as literal text, not as regular expressions.
	 */
	static final String SPEC_DIV      = "\\d";
	static final String XML_QUOT      = "&quot;";
	static final String SPEC_BACK     = "\\b";
	static final String XML_BACK      = "\\\\";
	static final String XML_APOS      = "&apos;";
	static final String XML_LT        = "&lt;";
	static final String XML_GT        = "&gt;";
	static final String XML_LE        = "&le;";
	static final String XML_GE        = "&ge;";
	static final String XML_AMP       = "&amp;";
	
	/**
	 * Character codes matched by resultingString; 27, 127, 3 and 22 are the ASCII ESC, DEL, Ctrl-C
	 * and Ctrl-V control codes.
	 */
	final static int KEY_BACKSPACE = (int)'\b';
	final static int KEY_ENTER     = (int)'\n';
	final static int KEY_ESCAPE    = 27;
	final static int KEY_DELETE    = 127;
	final static int KEY_CTRL_C    = 3;
	final static int KEY_CTRL_V    = 22;
	
	/**
	 * Each mask is a distinct bit (1, 2, 4, 8), so several can be OR-ed into one int and tested
	 * with &.
	 */
	final static int MASK_DIALOGS    = 1;
	final static int MASK_UDIALOGS   = 2;
	final static int MASK_VARIABLES  = 4;
	final static int MASK_SYSVARIABLES = 8;
	
    /**
     * Platform line separator, used by readTextFile and addKeyValue when joining lines.
     */
    static final String endln  = System.getProperty("line.separator"); 
	
    /**
     * Windows "reg query" command lines; the queried value appears in the output after its type
     * token (REG_SZ or REG_DWORD), which the getters below search for.
     */
    private static final String PERSONAL_FOLDER_CMD  =
      "reg query \"HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders\" /v Personal";
    private static final String CPU_SPEED_CMD =
      "reg query \"HKLM\\HARDWARE\\DESCRIPTION\\System\\CentralProcessor\\0\" /v ~MHz";
    private static final String CPU_NAME_CMD  =
      "reg query \"HKLM\\HARDWARE\\DESCRIPTION\\System\\CentralProcessor\\0\" /v ProcessorNameString";
    private static final String SYSTEM_BIOS_DATE     =
      "reg query \"HKLM\\HARDWARE\\DESCRIPTION\\System\" /v SystemBiosDate";
    private static final String REGQUERY_UTIL = "reg query ";
    private static final String REGSTR_TOKEN  = "REG_SZ";
    private static final String REGDWORD_TOKEN  = "REG_DWORD";
  
    /**
     * Runs the registry query and returns the processor speed value as a decimal string, or null
     * if the command fails, the output lacks REG_DWORD, or parsing throws.
     */
    public static String getCPUSpeed() 
    {
      String s = null;
      try {
       Process process = Runtime.getRuntime().exec(CPU_SPEED_CMD);
       // Output is drained on a separate thread while waitFor blocks, so the child cannot stall on
       // a full output pipe; join ensures the whole output has been collected before getResult.
       StreamReader reader = new StreamReader(process.getInputStream());
       reader.start();
       process.waitFor();
       reader.join();
       String result  = reader.getResult();
       int p = result.indexOf(REGDWORD_TOKEN);
       if(p != -1) {
         String temp = result.substring(p + REGDWORD_TOKEN.length()).trim();
         // The text after the token must start with "0x"; the rest is parsed as hex and 1 is
         // added, for example "0xa" gives 10 + 1 = "11".
         s = Integer.toString(Integer.parseInt(temp.substring("0x".length()), 16) + 1 );
       }
      }
      catch (Exception e) { }
      return s;
    }
  
    /**
     * Returns everything after the first "REG_SZ" in the query output, trimmed, or null on failure
     * or when the token is absent.
     */
    public static String getCPUName() 
    {
      String s = null;
      try {
       Process process = Runtime.getRuntime().exec(CPU_NAME_CMD);
       StreamReader reader = new StreamReader(process.getInputStream());
       reader.start();
       process.waitFor();
       reader.join();
       String result = reader.getResult();
       int p = result.indexOf(REGSTR_TOKEN);
       if( p != -1 ) {
         s = result.substring(p + REGSTR_TOKEN.length()).trim();
       }
      }
      catch (Exception e) { }
      return s;
    }
  
    /**
     * Same pattern as getCPUName, applied to the system BIOS date value.
     */
    public static String getSystemBiosDate() 
    {
        String s = null;
        try {
         Process process = Runtime.getRuntime().exec(SYSTEM_BIOS_DATE);
         StreamReader reader = new StreamReader(process.getInputStream());
         reader.start();
         process.waitFor();
         reader.join();
         String result = reader.getResult();
         int p = result.indexOf(REGSTR_TOKEN);
         if(  p != -1 ) {
           s = result.substring(p + REGSTR_TOKEN.length()).trim();
         }
        }
        catch (Exception e) { }
        return s;
      
    }
    
    /**
     * Returns 0 when the stored access date compares later than today or the write cannot be read
     * back; otherwise stores today and returns 1.
     */
    public static int writeAccessDate()
    {
    	Calendar cal = new GregorianCalendar();	
	    long mill_cur = cal.getTimeInMillis();
	    int year  = cal.get(Calendar.YEAR);
	    int month = cal.get(Calendar.MONTH) + 1;
	    int day   = cal.get(Calendar.DATE);
	    
	    // Builds yyyymmdd with zero-padded month and day, so plain string comparison matches
	    // chronological order.
	    String sdate = "";
	    sdate += year;
	    if(month<10) sdate += "0";
	    sdate += month;
	    if(day<10) sdate += "0";
	    sdate += day;
	    	    
	    Preferences userPref = Preferences.userRoot();
	    String regkey = userPref.get(PREF_KEY_ACCESS, null);
	    if(regkey!=null)
	    {
		   // Stored values are the first 7 characters of the reversed yyyymmdd, so they lack the
		   // year's leading digit; reversing the stored value plus "2" yields "2" followed by the
		   // original seven remaining digits, giving a full yyyymmdd for years starting with 2.
		   String sdateLastAccess = JUtilities.turnAround(regkey + "2");
		   if(sdateLastAccess.compareTo(sdate)>0)
		   {
			   return 0;
		   }
	    }
	    
		// Reverses yyyymmdd and keeps 7 of its 8 characters, dropping the last one, which is the
		// first digit of the year.
		String regSdate = JUtilities.turnAround(sdate).substring(0,7);
		userPref.put(PREF_KEY_ACCESS, regSdate);
		// Reads the key back and returns 0 if the value just put cannot be found.
		if(userPref.get(PREF_KEY_ACCESS, null) == null) return 0;
	    return 1;
    }
    
    /**
     * Stores today plus 30 days under PREF_KEY only when no value exists yet, so later calls never
     * move it; returns 0 only if the new value cannot be read back.
     */
    public static int writeInstallDate()
    {
    	Calendar cal = new GregorianCalendar();	
	    long mill_cur = cal.getTimeInMillis();
	    
	    // 30*24*60*60 = 2,592,000 seconds fits in int, but the millisecond value 2,592,000,000
	    // would not, so the multiplication by 1000 happens after the value is in a long.
	    long sec_onmonth = 30*24*60*60;
	    sec_onmonth *= 1000; // millisec
	    mill_cur += sec_onmonth;
	    cal.setTimeInMillis(mill_cur);
	    
	    int year  = cal.get(Calendar.YEAR);
	    int month = cal.get(Calendar.MONTH) + 1;
	    int day   = cal.get(Calendar.DATE);
	    
	    String sdate = "";
	    sdate += year;
	    if(month<10) sdate += "0";
	    sdate += month;
	    if(day<10) sdate += "0";
	    sdate += day;
	    
	    Preferences userPref = Preferences.userRoot();
	    String regkey = userPref.get(PREF_KEY, null);
	    // An existing value is left untouched and the method returns 1.
	    if(regkey==null)
	    {
		   String regSdate = JUtilities.turnAround(sdate).substring(0,7);
		   userPref.put(PREF_KEY, regSdate);
	       if(userPref.get(PREF_KEY, null) == null) return 0;
	    }
	    return 1;
    }
    
    /**
     * Returns the raw stored access value with "2" appended when it has 7 characters; the
     * characters stay in their stored, reversed order. Returns null when no value is stored.
     */
    public static String readAccessDate()
    {
    	String regkey = null;
        Preferences userPref = Preferences.userRoot();
        regkey = userPref.get(PREF_KEY_ACCESS, null); 
        if(regkey!=null)
        {
        	if(regkey.length()==7)
        	{
        		regkey += "2";
        	}
        }
    	return regkey;
    }

    /**
     * Same as readAccessDate, but for the PREF_KEY value.
     */
    public static String readInstallDate()
    {
    	String regkey = null;
        Preferences userPref = Preferences.userRoot();
        regkey = userPref.get(PREF_KEY, null); 
        if(regkey!=null)
        {
        	if(regkey.length()==7)
        	{
        		regkey += "2";
        	}
        }
    	return regkey;
    }    
    
    /**
     * Parses the first 8 characters as yyyymmdd and adds months times 30 days, returning a new
     * yyyymmdd; null input gives null. Input shorter than 8 characters or non-numeric makes
     * substring or the Integer constructor throw.
     */
    public static String addTimeToDate(String access_date, int months)
    {
	   	if(access_date==null) return null;
	   	
       	// For example, months = 2 adds 2 × 2,592,000,000 = 5,184,000,000 ms, which is 60 days; the
       	// arithmetic stays in long.
       	long sec_onmonth = 30*24*60*60;
       	sec_onmonth *= 1000; // millisec
       	sec_onmonth *= months;
       	    
       	String ultimate_expired = access_date;
       	if(access_date!=null)
       	{
       		String access_year = access_date.substring(0, 4);
       		String access_month = access_date.substring(4, 6);
       		String access_day = access_date.substring(6, 8);
       		Integer Iyear = new Integer(access_year);
       		Integer Imonth = new Integer(access_month);
       		Integer Iday = new Integer(access_day);
       		int year = Iyear.intValue();
       		int month = Imonth.intValue();
       		int day = Iday.intValue();
       	    // A year of 2098 or later is returned unchanged, without adding anything.
       	    if(year<2098)
       	    {
       	    	// Calendar months are zero-based, hence month-1 here and +1 when reading back; the
       	    	// calendar rolls day and month overflow into the next month or year.
       	    	Calendar cal = new GregorianCalendar(year, month-1, day);
       	    	long mill_access = cal.getTimeInMillis();
       	    	mill_access += sec_onmonth;
       	    	cal.setTimeInMillis(mill_access);
       	    	
       	    	year  = cal.get(Calendar.YEAR);
       	    	month = cal.get(Calendar.MONTH) + 1;
       	    	day   = cal.get(Calendar.DATE);
       	    	
       	    	ultimate_expired = "";
       	    	ultimate_expired += year;
       	    	if(month<10) ultimate_expired += "0";
       	    	ultimate_expired += month;
       	    	if(day<10) ultimate_expired += "0";
       	    	ultimate_expired += day;
       	    	return ultimate_expired;
       	    }
       	}
       	return ultimate_expired;
    }
    
    /**
     * Computes the field text after one key press. Position is the caret index, and the selection
     * is the half-open range [start, end). ENTER, ESC, Ctrl-C and Ctrl-V leave the text unchanged.
     */
    public static String resultingString(String was_, char c_, int position_, int selection_start_, int selection_end_)
    {
    	String result = was_;
    	int code = (int) c_;
        if(code==KEY_ENTER || code==KEY_ESCAPE || code==KEY_CTRL_C || code==KEY_CTRL_V)
        {
        	Log(LEVEL_DEBUG,"<resultingString:> KEY_ENTER/ESCAPE/CTRL_C/CTRL_V");
        }
        else if(code==KEY_BACKSPACE)
		{
        	Log(LEVEL_DEBUG,"<resultingString:> KEY_BACKSPACE");
			// With a selection, backspace deletes it; otherwise it deletes the character before
			// the caret, e.g. "abc" with caret 2 gives "ac". At caret 0 with no selection nothing
			// changes.
			if(position_==0 && (selection_end_-selection_start_)==0) result = was_;
			else
			{
			   if(selection_start_<selection_end_)
			   {
			      String before = was_.substring(0,selection_start_);
			      String after  = was_.substring(selection_end_);
			      result = before + after;
			   }
			   else
			   {
		          String before = was_.substring(0,position_-1);
		          String after = was_.substring(position_);
		          result = before + after;
			   }
			}			
		}
        else if(code==KEY_DELETE)
        {
        	Log(LEVEL_DEBUG,"<resultingString:> KEY_DELETE");
        	// DELETE removes the character at the caret, e.g. "abc" at 1 gives "ac"; at the end of
        	// the text nothing changes. Selection is ignored here.
        	if(position_ == was_.length()) result = was_;
        	else
        	{
        	   String before = was_.substring(0,position_);
 		       String after = was_.substring(position_+1);
 		       result = before + after;
        	}
        }
        else
        {
        	Log(LEVEL_DEBUG,"<resultingString:> KEY_ASCII");
	    	// Any other character replaces the selection, or is inserted when start == end: "abc"
	    	// with start = end = 1 and 'x' gives "axbc".
	    	String before = was_.substring(0,selection_start_);
	    	String after  = was_.substring(selection_end_);
	    	result = before + c_ + after; 
        }        
    	return result;
    }
        
    /**
     * Returns S with its characters in reverse order; null input throws.
     */
    public static String turnAround(String S)
	{
		// turn around the string!!!
		int i, len;
		String S2;
		char ARR[], ARR2[];
		
		len = S.length();	
		ARR = S.toCharArray();
		// The extra slot holds a 0 terminator that lies outside the len characters copied into the
		// result.
		ARR2 = new char[len+1];
		ARR2[len] = 0;
		for(i=0;i<len;i++)
		{
			int j = len-i-1;
			char c = ARR[i];
		    ARR2[j] = c;
		}
		
		S2 = new String(ARR2,0,len);
		return S2;
	}	
	
	/**
	 * Finds div in s_ starting at index start and returns the index in s_ coordinates, or -1. For
	 * example, "a=b=c" with "=" from 2 searches "b=c", finds 1, and returns 3. A start greater
	 * than the length makes substring throw.
	 */
	public static int strstr(String s_, String div, int start)
    {
		String s = new String(s_);
		
        int pos1 = -1;
        
		if(start>0)
		{
		   s = s.substring(start);
		}
		
		pos1 = s.indexOf(div);
        if(pos1<0) 
        {
        	return -1;
        }
        pos1 += start;
        return pos1;
    }
	
	/**
	 * Case-insensitive strstr: both strings are lowercased before searching.
	 */
	public static int strstrCase(String s_, String div_, int start)
	{
		String sCase = s_.toLowerCase();
		String divCase = div_.toLowerCase();
		return strstr(sCase, divCase, start);
	}
	
    /**
     * True when div_ occurs in s_ after all whitespace is removed from both and case is ignored,
     * so "New York" contains "newy ork".
     */
    public static boolean strstrIgnore(String s_, String div_)
    {
    	String s = JUtilities.RemoveWhiteSpaces(s_);
    	String div = JUtilities.RemoveWhiteSpaces(div_);
    	int start = strstrCase(s, div, 0);
    	return (start>=0);
    }
	
	public static String strRstr(String s, String what, String with)
	{
		return JUtilities.strRstr(s, what, with, 0);
	}
	
	/**
	 * Replaces only the first occurrence of what at or after start and returns the new string;
	 * returns null when there is none, which callers such as phraseRemainingTime use as a stop
	 * signal. An empty what matches at start when start is within the string.
	 */
	public static String strRstr(String s, String what, String with, int start)
	{
		int what_len = what.length();
		for (int i = start; i < s.length(); i++) 
		{
		    if (s.regionMatches(i , what , 0 , what_len))
		    {
		        s = s.substring(0 , i) + with + s.substring(i + what_len);
		        return s;
		    }
		}
		return null;
	}
	
	/**
	 * Strips angle-bracket tags repeatedly until neither bracket remains or an unmatched bracket
	 * ends the loop; "a<b>c" becomes "ac". Each pass shortens the string, so the loop ends.
	 */
	public static String cleanTextFromHttp( String s )
	{
		if(s==null) return s;
		while(true)
		{
		   int startOpen   = JUtilities.strstr(s, "<", 0);
		   int startClosed = JUtilities.strstr(s, ">", 0);
		   // No brackets left: the remaining text is the result.
		   if(startOpen<0 && startClosed<0) return s;
		   if(startOpen>=0 && startClosed<0)
		   {
		      s = s.substring(0,startOpen);
		      return s;
		   }
		   else if(startOpen<0 && startClosed>=0)
		   {
		      // A '>' with no '<' anywhere: the text from that '>' onward, including it, is
		      // returned.
		      s = s.substring(startClosed);			
		      return s;
		   }
		   else if(startOpen>=0 && startClosed<startOpen)
		   {
			  // A stray '>' before the first '<' is dropped together with everything before it.
			  s = s.substring(startClosed + 1);
		   }
		   else if(startOpen>=0 && startClosed>startOpen)
		   {
			  // The first "<...>" span is removed; strRstr finds it at its first occurrence, which
			  // is this one or an identical earlier copy.
			  String remove = s.substring(startOpen, startClosed + 1);
		      s = JUtilities.strRstr(s, remove, "");
		   }
		}
	}
	
    /**
     * Trims leading and trailing whitespace in two passes: each pass strips leading whitespace and
     * reverses the string, so after two reversals the order is restored. "  ab " becomes " ba",
     * then "ab".
     */
    public static String RemoveLeadingTrailing(String value_)
    {
    	char c;
    	String value;
    	
      	String s = new String(value_);
      	
      	for(int i=0;i<2;i++)
      	{
      	   int j;
      	   for(j=0;j<s.length();j++)
      	   {
      		  c = s.charAt(j);
      		  if(!Character.isWhitespace(c)) break;
      	   }
      	   String tmp = new String(s.substring(j));
      	   s = turnAround(tmp);
      	}
      	
    	value = new String(s);
    	return value;
    }
	
     /**
      * Removes every occurrence of each character in symbols, one character per pass; "a-b_c" with
      * "-_" gives "abc".
      */
     public static String RemoveSymbols(String value, String symbols)
     {
    	String s = new String(value);
    	
    	for(int ii=0; ii<symbols.length(); ii++)
    	{
    	   char ch = symbols.charAt(ii);
    	   
    	   char[] tmp = s.toCharArray();
   	       char[] tmp2 = new char[tmp.length+1];     
    		
    	   tmp2[0] = 0;
     	   int j = 0;
     	   for(int i=0;i<tmp.length;i++)
     	   {
     		   if( tmp[i] != ch )
     		   {
     		      tmp2[j] = tmp[i];
     		      j++;
     		      tmp2[j] = 0;
     		   }
     	   }
     	   s = new String(tmp2,0,j);
    	}
    	
    	return s;
     }
     
     /**
      * Drops every character that Character.isWhitespace accepts, including tabs and line breaks,
      * keeping order.
      */
     public static String RemoveWhiteSpaces(String _value)
     {
    	String s = new String(_value);
    	
		char[] tmp = s.toCharArray();
	    char[] tmp2 = new char[tmp.length+1];     
		
	    tmp2[0] = 0;
	    int j = 0;
	    for(int i=0;i<tmp.length;i++)
	    {
		   if( ! Character.isWhitespace( tmp[i] ) )
		   {
		      tmp2[j] = tmp[i];
		      j++;
		      tmp2[j] = 0;
		   }
	    }
	    s = new String(tmp2,0,j);
    	
    	return s;
     }
     
     /**
      * Like RemoveWhiteSpaces, but plain spaces are kept, so "a\tb c" becomes "ab c".
      */
     public static String RemoveWhiteSpacesExceptBlank(String _value)
     {
    	String s = new String(_value);
    	
		char[] tmp = s.toCharArray();
	    char[] tmp2 = new char[tmp.length+1];     
		
	    tmp2[0] = 0;
	    int j = 0;
	    for(int i=0;i<tmp.length;i++)
	    {
		   if( ! Character.isWhitespace( tmp[i] ) || tmp[i]==' ' )
		   {
		      tmp2[j] = tmp[i];
		      j++;
		      tmp2[j] = 0;
		   }
	    }
	    s = new String(tmp2,0,j);
    	
    	return s;
     }
     
     /**
      * Expands standalone two-letter, case-sensitive tokens into full names, e.g. "in CA now"
      * becomes "in California now". Lowercase "in" is not in the table, but "IN" is. After each
      * replacement the scan restarts from the beginning.
      */
     public static String ReplaceWithStateNames(String str)
     {
         String abbr;
         
         if(str==null || str.length()<2) return str;
         
         int loop_preventor = 0;
         boolean flag = true;
         while(flag)
         {
        	flag = false;
        	// Caps the rescans at just over 100 and returns the text as it stands then.
        	if(loop_preventor++>100) return str;
			for(int i=0; i<str.length()-1; i++)
		    {
				abbr = "" + str.charAt(i) + str.charAt(i+1);
				char surround1 = '\0';
				char surround2 = '\0';
				// The neighbours default to '\0', which is not a letter or digit, so a pair at
				// either end of the string still counts as standalone.
				if(i>0)
				{
					surround1 = str.charAt(i-1);
				}
				if(i<str.length()-2)
				{
					surround2 = str.charAt(i+2);
				}
				// A pair touching a letter or digit on either side is part of a longer word or
				// number and is skipped.
				if(Character.isLetterOrDigit(surround1)) continue;
				if(Character.isLetterOrDigit(surround2)) continue;
				String full = JUtilities.StateAbbreviationsToNames(abbr);
				if(full!=null)
				{
				   // Searching from i replaces this exact pair rather than an earlier identical
				   // substring inside a word.
				   str = JUtilities.strRstr(str, abbr, full, i);
				   flag = true;
				   break;
				}
		    }
         }
         return str;
     }
	
     /**
      * Exact, case-sensitive lookup of US state and territory codes; unknown codes and null give
      * null.
      */
     public static String StateAbbreviationsToNames(String abbreviation)
	 {
		 String s = null;
		 if(abbreviation==null) return s;
		 if (abbreviation.equals("AL")) s = "Alabama";
		 else if (abbreviation.equals("AK")) s = "Alaska";
		 else if (abbreviation.equals("AZ")) s = "Arizona";
		 else if (abbreviation.equals("AR")) s = "Arkansas";
		 else if (abbreviation.equals("CA")) s = "California";
		 else if (abbreviation.equals("CO")) s = "Colorado";
		 else if (abbreviation.equals("CT")) s = "Connecticut";
		 else if (abbreviation.equals("DE")) s = "Delaware";
		 else if (abbreviation.equals("FL")) s = "Florida";
		 else if (abbreviation.equals("GA")) s = "Georgia";
		 else if (abbreviation.equals("HI")) s = "Hawaii";
		 else if (abbreviation.equals("ID")) s = "Idaho";
		 else if (abbreviation.equals("IL")) s = "Illinois";
		 else if (abbreviation.equals("IN")) s = "Indiana";
		 else if (abbreviation.equals("IA")) s = "Iowa";
		 else if (abbreviation.equals("KS")) s = "Kansas";
		 else if (abbreviation.equals("KY")) s = "Kentucky";
		 else if (abbreviation.equals("LA")) s = "Louisiana";
		 else if (abbreviation.equals("ME")) s = "Maine";
		 else if (abbreviation.equals("MD")) s = "Maryland";
		 else if (abbreviation.equals("MA")) s = "Massachusetts";
		 else if (abbreviation.equals("MI")) s = "Michigan";
		 else if (abbreviation.equals("MN")) s = "Minnesota";
		 else if (abbreviation.equals("MS")) s = "Mississippi";
		 else if (abbreviation.equals("MO")) s = "Missouri";
		 else if (abbreviation.equals("MT")) s = "Montana";
		 else if (abbreviation.equals("NE")) s = "Nebraska";
		 else if (abbreviation.equals("NV")) s = "Nevada";
		 else if (abbreviation.equals("NH")) s = "New Hampshire";
		 else if (abbreviation.equals("NJ")) s = "New Jersey";
		 else if (abbreviation.equals("NM")) s = "New Mexico";
		 else if (abbreviation.equals("NY")) s = "New York";
		 else if (abbreviation.equals("NC")) s = "North Carolina";
		 else if (abbreviation.equals("ND")) s = "North Dakota";
		 else if (abbreviation.equals("OH")) s = "Ohio";
		 else if (abbreviation.equals("OK")) s = "Oklahoma";
		 else if (abbreviation.equals("OR")) s = "Oregon";
		 else if (abbreviation.equals("PA")) s = "Pennsylvania";
		 else if (abbreviation.equals("RI")) s = "Rhode Island";
		 else if (abbreviation.equals("SC")) s = "South Carolina";
		 else if (abbreviation.equals("SD")) s = "South Dakota";
		 else if (abbreviation.equals("TN")) s = "Tennessee";
		 else if (abbreviation.equals("TX")) s = "Texas";
		 else if (abbreviation.equals("VT")) s = "Vermont";
		 else if (abbreviation.equals("UT")) s = "Utah";
		 else if (abbreviation.equals("VA")) s = "Virginia";
		 else if (abbreviation.equals("WA")) s = "Washington";
		 else if (abbreviation.equals("WV")) s = "West Virginia";
		 else if (abbreviation.equals("WI")) s = "Wisconsin";
		 else if (abbreviation.equals("WY")) s = "Wyoming";
		 else if (abbreviation.equals("AS")) s = "American Samoa";
		 else if (abbreviation.equals("DC")) s = "District of Columbia";
		 else if (abbreviation.equals("FM")) s = "Federated States of Micronesia";
		 else if (abbreviation.equals("GU")) s = "Guam";
		 else if (abbreviation.equals("MH")) s = "Marshall Islands";
		 else if (abbreviation.equals("MP")) s = "Northern Mariana Islands";
		 else if (abbreviation.equals("PW")) s = "Palau";
		 else if (abbreviation.equals("PR")) s = "Puerto Rico";
		 else if (abbreviation.equals("VI")) s = "Virgin Islands";
		 return s;
	 }
	 
     /**
      * Collapses every whitespace run, including those inside quotes.
      */
     public static String CleanWhiteSpaces(String value_)
     {
    	boolean everywhere = true;
    	String s = JUtilities.CleanWhiteSpaces(value_, everywhere);
    	return s;
     }
     
     /**
      * Each run of whitespace is reduced to its first character, which may be a tab or newline: "a
      * \t b" becomes "a b". With everywhere false, runs inside double quotes are kept intact.
      */
     public static String CleanWhiteSpaces(String value_, boolean everywhere)
     {
    	String s = value_;
    	
		char[] tmp = s.toCharArray();
	    char[] tmp2 = new char[tmp.length+1];     
		
	    tmp2[0] = 0;
	    int j = 0;
	    int num_white = 0;
	    int inclosed  = 0;
	    for(int i=0;i<tmp.length;i++)
	    {
		   // Toggles between 0 and 1 on each quote character, so inclosed is 1 between an opening
		   // quote and its closing quote.
		   if(tmp[i] == '"') 
		   {
			   inclosed++;
			   inclosed %= 2;
		   }
		   if( Character.isWhitespace( tmp[i] ) )
		   {
		        num_white++;
		   	    if(everywhere)
		   	    {
		   	    	if(num_white>1) continue;
		   	    }
		   	    else
		   	    {
		   	    	// Inside quotes every whitespace character is copied.
		   	    	if(inclosed!=1 && num_white>1) continue;
		   	    }
		   }
		   else
		   {
			    num_white = 0;
		   }
		   tmp2[j] = tmp[i];
		   j++;
		   tmp2[j] = 0;
	    }
	    s = new String(tmp2,0,j);
    	
    	return s;
     }
	 
     /**
      * Normalizes line breaks to "\r\n". First, repeated '\r' are collapsed; then any lone '\r' or
      * '\n' becomes "\r\n". "a\r\r\nb\nc" becomes "a\r\nb\nc", then "a\r\nb\r\nc".
      */
     public static String ReplaceWithEndln(String textNew)
     {
    	 int i, j, len;
         char c;
         char c2;
         char ARR[], ARR2[];
         String textNew1;
        
		 len = textNew.length();	
		 ARR = textNew.toCharArray();
		 // Twice the input length is enough because each character expands to at most two.
		 ARR2 = new char[2*len+1];
		 ARR2[len] = 0;
		 j = 0;
		 boolean met = false;
		 // The first pass keeps only the first '\r' of a consecutive run, using met to remember
		 // that one was just copied.
		 for(i=0;i<len;i++)
		 {
			c = ARR[i];
			if(c=='\r')
			{
			   if(met)
			   {
				   continue;
			   }
			   else
			   {
			       ARR2[j] = c;
			       met = true;
			   }
			}
			else
			{
			   met = false;
			   ARR2[j] = c;
			}
			j++;
		 }
		 textNew1 = new String(ARR2,0,j);

		 // The second pass reuses ARR2; it writes from index 0 while reading the separate ARR copy
		 // of the first-pass text.
		 ARR = textNew1.toCharArray();
		 j = 0;
		 for(i=0;i<textNew1.length();i++)
		 {
		    c = ARR[i];
		    if(i<textNew1.length()-1) c2 = ARR[i+1];
		    else c2 = (char) 0;
	        if(c=='\r' && c2=='\n')
	    	{
	           ARR2[j] = c;
	           j++;
	           ARR2[j] = c2;
	           j++;
	           i++;
		    }
	        else if(c=='\r' || c=='\n')
	        {
		       ARR2[j] = '\r';
		       j++;
		       ARR2[j] = '\n';
		       j++;
	        }
	        else
	        {
			   ARR2[j] = c;
			   j++;
	        }
		 }
		 ARR2[j] = 0;
		 textNew1 = new String(ARR2,0,j);
    	 
    	 return textNew1;
     }
     
     /**
      * Swaps the id between the first '=' and the next ')' for id_new: "Dialog(id=12)" with 7
      * gives "Dialog(id=7)". Returns null when either delimiter is missing.
      */
     public static String ReplaceWithNewId(String Sold, int id_new)
     {
        String s = null;
    	Integer Id_unref = id_new;
        String Sid_unref = Id_unref.toString();
        
	    String s1 = new String(Sold);
        // The replacement targets "=" plus the old id, and strRstr replaces only its first
        // occurrence.
        int first = JUtilities.strstr(s1,  "=", 0);
        if(first>=0)
        {
    	   int last = JUtilities.strstr(s1, ")", first);
           if(last>=0)
           {
        	  String Sid = s1.substring(first+1,last);
        	  Sid = "=" + Sid;
        	  Sid_unref = "=" + Sid_unref;
        	  s1 = JUtilities.strRstr(s1, Sid, Sid_unref);
        	  s = s1;
           }
        }
        return s;
     }
     
     /**
      * Parses the integer between the first '=' and the following ')'. Returns -1 for null, a
      * missing delimiter, or non-numeric text, which cannot be told apart from an actual id of -1.
      */
     public static int ExtractIdFromName(String dlgName)
     {
    	 int i = -1;
    	 
    	 if(dlgName==null) return i;
    	    	 
         int first = JUtilities.strstr(dlgName,  "=", 0);
         if(first>=0)
         {
     	    int last = JUtilities.strstr(dlgName, ")", first);
            if(last>=0)
            {
         	  String Sid = dlgName.substring(first+1,last);
         	  try
         	  {
         	     Integer Iid = new Integer(Sid);
         	     i = Iid.intValue();
         	  }
         	  catch(Exception e)
         	  {
         		 i = -1; 
         	  }
            }
         }
         return i;
     }
     
	/**
	 * Splits bytes into pieces that each end with the delimiter byte. Each piece is copied into an
	 * array of length len+2, whose slots after the delimiter stay 0. Bytes after the last
	 * delimiter are not added, so "ab,c" with ',' yields one array a, b, ',', 0, 0.
	 */
	public static Vector strtok(byte[] bytes_, char c_)
	{
		Vector v;
		String s;
		byte[] bytes;
		int i,j;
		
		if(bytes_==null) return null;
		v = new Vector();
		s = "";
		bytes = new byte[10];
		boolean calc = true;
		int len = 0;
		j = 0;
		for(i=0;i<bytes_.length;i++) {
			byte b = bytes_[i];
			if(calc) {
				len = 0;
				// Measures the coming piece up to and including the delimiter, so the buffer can
				// be sized before copying.
				for(j=i;j<bytes_.length;j++) {
					len++;
					char c = (char) bytes_[j];
					if(c==c_) {
						break;
					}
				}
				calc = false;
				j = 0;
				bytes = new byte[len+2];
				s = "";
			}
			bytes[j] = bytes_[i];
			j++;
			char c = (char) bytes_[i];
			s += c;
			if(c==c_) {
				bytes[j] = 0;
				v.add(bytes);
				calc = true;
			}
		}
		return v;
	}
     
	/**
	 * Splits on whitespace runs, so "a  b" gives "a" and "b". Leading whitespace adds one empty
	 * first element: " a" gives "" and "a".
	 */
	public static Vector strtok(String _value)
	{
	    if(_value==null) return null;
		Vector v = new Vector();
		String s = new String(_value);
		
		char[] tmp = s.toCharArray();
	    char[] tmp2 = new char[tmp.length+1];     
		
	    boolean prev_bel = false;
	    tmp2[0] = 0;
	    int j = 0;
	    for(int i=0;i<tmp.length;i++)
	    {
		   if( Character.isWhitespace( tmp[i] ) )
		   {
			   // Only the first whitespace in a run closes a token; prev_bel suppresses the rest.
			   if(!prev_bel)
			   {
			      v.addElement(new String(tmp2,0,j));
			      prev_bel = true;
			      tmp2[0] = 0;
			      j = 0;
			   }
		   }
		   else
		   {
		      prev_bel = false;
		      tmp2[j] = tmp[i];
		      tmp2[j+1] = 0;
		      j++;
		   }
	    }
	    // The final token is added only if non-empty, so trailing whitespace adds nothing.
	    if(tmp2[0] != 0) v.addElement(new String(tmp2,0,j));
		return v;
	}	 

	/**
	 * Splits on a single character, keeping empty pieces between adjacent delimiters but not a
	 * trailing one: "a,,b," gives "a", "", "b".
	 */
	public static Vector strtok(String _value, char _c)
	{
	    if(_value==null) return null;
		Vector v = new Vector();
		String s = new String(_value);
		
		char[] tmp = s.toCharArray();
	    char[] tmp2 = new char[tmp.length+1];     
		
	    tmp2[0] = 0;
	    int j = 0;
	    for(int i=0;i<tmp.length;i++)
	    {
		   if( tmp[i] == _c )
		   {
		      v.addElement(new String(tmp2,0,j));
		      tmp2[0] = 0;
		      j = 0;
		   }
		   else
		   {
		      tmp2[j] = tmp[i];
		      tmp2[j+1] = 0;
		      j++;
		   }
	    }
	    if(tmp2[0] != 0) v.addElement(new String(tmp2,0,j));
		return v;
	}
	
	/**
	 * Splits on a literal substring: "a||b|" with "|" gives "a", "", "b". Empty input gives a
	 * single "" element; null arguments give null.
	 */
	public static Vector strtok(String value_, String div_)
	{
		Vector v;
		int start, end;
		String new_val;
		
		if(value_==null || div_==null) return null;
		v = new Vector();
		if(value_.equals("")==true)
		{
		   v.addElement("");
		   return v;
		}
		String value = new String(value_);
		start = 0;
		for(;;)
		{
			end = JUtilities.strstr(value, div_, start);
			if(end<0)
			{
				String last_piece = value.substring(start);
				// A trailing empty piece is dropped, so a trailing delimiter does not add an
				// element.
				if(last_piece.equals("")==false) v.addElement(last_piece);
				return v; 			
			}
			new_val = value.substring(start, end);
			v.addElement(new_val);
			start = end + div_.length();
		} 
	}
	
	/**
	 * False for an empty vector or one holding only "", which is what strtok(String, String)
	 * returns for empty input. The vector must be non-null and its first element a String.
	 */
	public static boolean NoEmptyList(Vector Vrequest)
	{
		boolean flagParams = false;
		if(Vrequest.size()>0)
		{
		   flagParams = true;
		   if(Vrequest.size()==1)
		   {
			  String s = (String) Vrequest.elementAt(0);
			  if(s.equals("")) flagParams = false;
		   }
		}
		return flagParams;
	}
	
    /**
     * Replaces each whitespace character with "%20"; every other character, including '%' and '&',
     * is copied unchanged.
     */
    public static String lightEncoding(String value_)
    {
    	String encoded = new String("");
   	    char[] tmp = value_.toCharArray();
    	
        for(int i=0;i<tmp.length;i++)
        {
    	   if( Character.isWhitespace( tmp[i] ) )
    	   {
    		   encoded += "%20";
    	   }
		   else
		   {
    		  encoded += tmp[i];
   	       }
        }
        return encoded;
    }
	
	public static String Between(String s, String Sstart, String Send)
	{
		   return JUtilities.Between(s, Sstart, Send, 0);
	}
	
	/**
	 * Returns the text between the first Sstart at or after start and the next Send after it:
	 * "x[ab]y" with "[" and "]" gives "ab". Returns null if either marker is missing.
	 */
	public static String Between(String s, String Sstart, String Send, int start)
	{
		    String s1 = null;
		    	    
	        int pos1 = strstr(s, Sstart, start);
	        if(pos1>=0)
	        {
	           int pos2 = JUtilities.strstr(s, Send, pos1 + Sstart.length());
	           if(pos2>=0)
	           {
	        	  s1 = new String(s.substring(pos1 + Sstart.length(), pos2));
	           }
	        } 
	        return s1;
	}
	
	/**
	 * Reverses ASCIItoSPEC: each backslash-d becomes '|', then each backslash-b becomes a
	 * backslash. "a\db\d" splits to "a" and "b", giving "a|b", and the trailing-marker check adds
	 * the final "|".
	 */
	public static String SPECtoASCII(String value_)
	{
		String valTmp = new String(value_);
		String NewValue = new String("");
		Vector v;
		int i, end;
		
		v = JUtilities.strtok(valTmp, JUtilities.SPEC_DIV);
		for(i=0;i<v.size();i++)
		{
		    if(i>0) NewValue += "|";
		    NewValue += (String) v.elementAt(i);
		}
		// strtok drops a trailing empty piece, so a marker at the very end would be lost without
		// this check.
		end = valTmp.length() - JUtilities.SPEC_DIV.length();
		if(end>=0)
		{
		    String clue = valTmp.substring(end);
		    if(clue.equals(JUtilities.SPEC_DIV))
		    {
		        NewValue += "|";
		    }
		}
		   
		String valTmp1 = new String(NewValue);
		NewValue = new String("");
		v = JUtilities.strtok(valTmp1, JUtilities.SPEC_BACK);
		for(i=0;i<v.size();i++)
		{
			String s = (String) v.elementAt(i);
		    if(i>0) NewValue += "\\";
		    NewValue += (String) v.elementAt(i);
		}
		end = valTmp1.length() - JUtilities.SPEC_BACK.length();
		if(end>=0)
		{
		   String clue = valTmp1.substring(end);
		   if(clue.equals(JUtilities.SPEC_BACK))
		   {
		      NewValue += "\\";
		   }
		}
		   
		return NewValue;	    	    
	}
	
	/**
	 * Encodes each backslash as backslash-b and each '|' as backslash-d, so the text contains no
	 * bare '|'. SPECtoASCII restores it.
	 */
	public static String ASCIItoSPEC(String value_)
	{
		String NewValue = new String("");
		
		for(int i=0; i<value_.length(); i++)
		{
			char c = value_.charAt(i);
			if(c=='\\')
			{
				NewValue += JUtilities.SPEC_BACK;
			}
			else if(c=='|')
			{
			    NewValue += JUtilities.SPEC_DIV;
			}
			else
			{
				NewValue += c;
			}
		}
		
		return NewValue;	    	    
	}

	/**
	 * Decodes XML entities one kind per pass. "&amp;" is decoded last, so text such as "&amp;lt;"
	 * ends as "&lt;", as ASCIItoXML encoded it.
	 */
	public static String XMLtoASCII(String value_)
	{
		String value, valTmp;
		String XMLstr = "";
		String ASCIIstr = "";

		
		if(value_==null) return null;
		value = new String(value_);
	    // Pass 0 turns each double backslash into a single one; passes 1-4 decode quot, apos, gt
	    // and lt; pass 5 decodes amp.
	    for(int i=0;i<6;i++)
	    {
		  int start = 0;
		  String NewValue = new String("");
		  if(i==5)
		  {
			 XMLstr = JUtilities.XML_AMP;
			 ASCIIstr = "&";
		  }
		  else if(i==1)
		  {
			 XMLstr = JUtilities.XML_QUOT;
			 ASCIIstr = "\"";
		  }
		  else if(i==2)
		  {
			  XMLstr = JUtilities.XML_APOS;
			  ASCIIstr = "'";
		  }
		  else if(i==3)
		  {
			 XMLstr = JUtilities.XML_GT;
			 ASCIIstr = ">";
		  }
		  else if(i==4)
		  {
			  XMLstr = JUtilities.XML_LT;
			  ASCIIstr = "<";
		  }
   		  else if(i==0)
		  {
			 XMLstr = JUtilities.XML_BACK;
			 ASCIIstr = "\\";
		  }
          while(true)
          {
        	int end = JUtilities.strstr(value, XMLstr, start);
        	if(end<0)
        	{
        	   NewValue += value.substring(start);
        	   valTmp = new String(NewValue);
        	   value = valTmp;
        	   break;
        	}
        	NewValue += value.substring(start, end) + ASCIIstr;
        	start = end + XMLstr.length();
          }  
	    } 
	    return value;	    	    
	}
	
	/**
	 * Encodes one character kind per pass: '&' first, so the '&' in entities added by later passes
	 * is not escaped again. "a&<" becomes "a&amp;<", then "a&amp;&lt;". Pass 5 doubles each
	 * backslash.
	 */
	public static String ASCIItoXML(String value_)
	{
		String value, valTmp;
		String XMLstr = "";
		String ASCIIstr = "";
		
	    if(value_==null) return null;
		value = new String(value_);
	    for(int i=0;i<6;i++)
	    {
		  int start = 0;
		  String NewValue = new String("");
		  if(i==0)
		  {
			  XMLstr = JUtilities.XML_AMP;
			  ASCIIstr = "&";
		  }
		  else if(i==1)
		  {
			  XMLstr = JUtilities.XML_QUOT;
			  ASCIIstr = "\"";
		  }
		  else if(i==2)
		  {
			  XMLstr = JUtilities.XML_APOS;
			  ASCIIstr = "'";
		  }
		  else if(i==3)
		  {
			  XMLstr = JUtilities.XML_GT;
			  ASCIIstr = ">";
		  }
		  else if(i==4)
		  {
			  XMLstr = JUtilities.XML_LT;
			  ASCIIstr = "<";
		  }
		  else if(i==5)
		  {
			  XMLstr = JUtilities.XML_BACK;
			  ASCIIstr = "\\";
		  }
          while(true)
          {
        	int end = JUtilities.strstr(value, ASCIIstr, start);
        	if(end<0)
        	{
        	   NewValue += value.substring(start);
         	   valTmp = new String(NewValue);
        	   value = valTmp;
        	   break;
        	}
         	NewValue += value.substring(start, end) + XMLstr;
           	// Scanning resumes after the replaced character, so an inserted entity is never
           	// rescanned in the same pass.
           	start = end + ASCIIstr.length();
          }  
	    } 
	    return value;	    	    
	}
	
	/**
	 * Returns the file's lines, each followed by the platform separator, including the last one;
	 * original line endings are replaced. Returns null on any IOException.
	 */
	public static String readTextFile(String FileName)
	{
	    String confText;
	    int num_line;
		try (BufferedReader in = new BufferedReader(new FileReader(FileName))) {
		    confText = "";
		    String str;
		    num_line = 0;
		    while ((str = in.readLine()) != null) {
		    	confText += str + JUtilities.endln;
                num_line++;
                // Logs progress every 100 lines at DEBUG level.
                if((num_line % 100)==0)
                {
                	Log(LEVEL_DEBUG,"readTextFile: # line = " + num_line);
                }
		    }
		} catch (IOException e) {
			Log(LEVEL_ERROR,"ERROR !! readTextFile: Can't read File: " + FileName);
			return null;
		}
		return confText;
	}
	
	/**
	 * Reads the whole stream into a string using the platform default charset. On an IOException
	 * it logs the error, closes the stream and returns whatever was read up to that point.
	 */
	public static String ReadFileToString(InputStream inputStream)
	{
	    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
	    byte[] buf = new byte[1024];
	    int len;
	    
	    try 
	    {
		    while((len=inputStream.read(buf))!=-1)
		    {
		      outputStream.write(buf, 0, len);
		    }
		    outputStream.close();
		    inputStream.close();
		 } catch (IOException e) {
			Log(LEVEL_ERROR,"ReadFileToString: Exception while reading the stream. Exception = " + e);
			try { inputStream.close(); } catch (IOException ioe) { }
		}
		// ByteArrayOutputStream keeps its bytes after close, so toString still returns what was
		// read.
		return outputStream.toString();
	}
	
	/**
	 * Reads the file in 1024-byte chunks, decoding each chunk with the default charset. A missing
	 * or unreadable file is logged and yields "" or the partial text, not null, unlike
	 * readTextFile.
	 */
	public static String ReadFileToString(String FileName) 
	{
		  BufferedInputStream bin = null;
		  String str = "";
		  File file = new File(FileName);
		  try {
		    FileInputStream fin = new FileInputStream(file);
		    bin = new BufferedInputStream(fin);
		    byte contents[] = new byte[1024];
		    int bytesRead = 0;
		    String strFileContents;
		    while ((bytesRead = bin.read(contents)) != -1) {
		      strFileContents = new String(contents, 0, bytesRead);
		      str += strFileContents;
		    }
		  } catch (FileNotFoundException e) {
		    Log(LEVEL_ERROR,"ReadFileToString: File [" + FileName + "] not found" + e);
		  } catch (IOException e) {
		    Log(LEVEL_ERROR,"ReadFileToString: Exception while reading the file [" + 
		      FileName + "] Exception = " + e);
		  } finally {
		    if (bin != null) {
		      try {
		    	bin.close();
			  } catch (IOException ioe) {
			    Log(LEVEL_ERROR,"ReadFileToString: Error while closing the stream. EXception = " + ioe);
			  }
		    }
		  }
		  return str;
	}	
	
	/**
	 * Overwrites the file with FileText using the default charset; returns false on any
	 * IOException.
	 */
	public static boolean writeTextFile(String FileName, String FileText) 
	{
		boolean OK = true;
		try (BufferedWriter out = new BufferedWriter(new FileWriter(FileName))) {
		    out.write(FileText);
		} catch (IOException e) {
			OK = false;
		}
		return OK;
	}
	
	/**
	 * Returns the element after the first exact match of argument, or null when it is absent or is
	 * the last element.
	 */
	public static String getArgValue(String args[], String argument)
	{
		String value = null;
	    for(int i=0;i<args.length;i++)
	    {
		   if(args[i].equals(argument))
		   {
			  if(i+1 < args.length) value = args[i+1];
			  break;
		   }
	    }
		return value;
	}
	
	public static String getKeyValue(String text, String key)
	{
		return JUtilities.getKeyValue(text, key, null);
	}
	
	/**
	 * Returns the text after the first "key=" up to a line end, or to the end of text if none;
	 * null if absent. With a separator, only the separator ends the value and line ends are
	 * ignored. For example, "a=1\nb=2" with key "a" gives "1".
	 */
	public static String getKeyValue(String text, String key, String separator)
	{
		String value;
		// The match is a plain substring search, so key "id" also matches inside "userid=".
		String s = key + "=";
		
		int beginIndex = JUtilities.strstr(text, s, 0);
		if (beginIndex<0)
		{
		   value = null;
		}
		else
		{
		   value = text.substring(beginIndex + s.length());
		   int endIndex;
		   endIndex = JUtilities.strstr(value, "\r\n", 0);
		   if (endIndex<0) endIndex = JUtilities.strstr(value, "\n", 0);
		   if(separator!=null) endIndex = JUtilities.strstr(value, separator, 0);
		   if(endIndex>=0)
		   {
			   value = value.substring(0, endIndex);
		   }
		}
		
		return value;
	}
	
	/**
	 * Replaces the first "key=oldValue" with "key=newValue", or appends a new line when the key is
	 * absent; the value is looked up without a separator.
	 */
	public static String putKeyValue(String text, String key, String newValue)
	{
		String value = JUtilities.getKeyValue(text, key);
		String newText;
		if(value==null)
		{
			newText = JUtilities.addKeyValue(text, key, newValue);
		}
		else
		{
			newText = JUtilities.strRstr(text, key + "=" + value, key + "=" + newValue);
		}
		return newText;
	}
	
	/**
	 * Always prepends the platform separator, so an empty text gains a leading line break.
	 */
	public static String addKeyValue(String text, String key, String newValue)
	{
		String newText;

		newText = text + JUtilities.endln + key + "=" + newValue;
		return newText;
	}
	
	/**
	 * Uppercases both strings before matching.
	 */
	public static Parameters detectSpecialDataCase(String text, String dname, int start)
	{
		Parameters p;
		
		String textUpper = text.toUpperCase();
		String dnameUpper = dname.toUpperCase();
		p = JUtilities.detectSpecialData(textUpper, dnameUpper, start);
		
		return p;
	}
	
	/**
	 * Finds dname in text from index start, skipping whitespace in text. Returns a Parameters
	 * holding the match start and the spanned length as strings, or null. With "a N Y b" and "NY"
	 * it gives "2" and "3".
	 */
	public static Parameters detectSpecialData(String text, String dname, int start)
	{
		Parameters p;
		boolean matches = false;
		char c, c_match;
		int start_position = start;
		int len_area = 0;
		
		int match_number = 0;
		for(int i=start;i<text.length();i++)
		{
			c = text.charAt(i);
			c_match = dname.charAt(match_number);

			// Whitespace neither advances nor breaks a match.
			if(Character.isWhitespace( c )) continue;
			
			// On a mismatch the match restarts and the same character is tested as a new first
			// character, so "NNY" still finds "NY" at 1.
			if(c != c_match)
			{
			    match_number = 0;
			    c_match = dname.charAt(match_number);
			}
			
			if(c == c_match)
			{
				if(match_number==0) start_position = i;
			    match_number++;
				if(match_number==dname.length())
				{
				   // The length covers the skipped whitespace from the first to the last matched
				   // character.
				   len_area = i - start_position + 1;
				   matches = true;
				   break;
				}
			}
		}
		
		if(!matches) 
		{
			p = null;
		}
		else
		{
			String s1 = "" + start_position;
			String s2 = "" + len_area;
			p = new Parameters(s1,s2);
		}
		
		return p;
	}
	
	/**
	 * Appends a line of the form "date | LEVEL | text" to Info.LogText; messages more verbose than
	 * LOG_LEVEL return at once.
	 */
	static void Log(int level, String text)
    {
    	if(level>JUtilities.LOG_LEVEL) return;
    	
    	String slevel, s; 
    	Date d = new Date();
    	String sdate = d.toString();
    	
    	if(level==LEVEL_ERROR) slevel = "ERROR";
    	else if(level==LEVEL_WARNING) slevel = "WARNINIG";
    	else if(level==LEVEL_INFO) slevel = "INFO";
    	else slevel = "DEBUG";
    	s = sdate + " | " + slevel + " | " +  text;
    	Info.LogText += s + "\n";
    }
	
	public static String[] bubbleSort(String[] arr)
	{
		return JUtilities.bubbleSort(arr, 0);
	}
	
	/**
	 * Sorts arr in place and returns the same array. When num_char > 0, only the first num_char
	 * characters are compared, so every element must be at least that long; equal keys keep their
	 * order because only strictly greater pairs swap.
	 */
	public static String[] bubbleSort(String[] arr, int num_char)
	{
	   int i, j, len;
	   
	   len = arr.length;
	   
	   boolean swapped = true;
	   j = 0;
	   String tmp;
	   while (swapped) 
	   {
		  swapped = false;
	      j++;
	      // After pass j the last j elements are in final position, so each pass scans one fewer
	      // pair.
	      for (i = 0; i < len - j; i++) 
	      {
             if(num_char==0)
             {
	            if (arr[i].compareTo(arr[i + 1]) > 0) 
	            {
	               tmp = arr[i];
	               arr[i] = arr[i + 1];
	               arr[i + 1] = tmp;
	               swapped = true;
	            }
             }
             else
             {
            	if (arr[i].substring(0,num_char).compareTo(arr[i + 1].substring(0,num_char)) > 0)
            	{
 	               tmp = arr[i];
		           arr[i] = arr[i + 1];
		           arr[i + 1] = tmp;
		           swapped = true; 
            	}
             }
	      }
	    }
	    
	    return arr;
	}

	/**
	 * True for an empty string or one made only of characters accepted by Character.isSpace; null
	 * throws.
	 */
	public static boolean IsEmpty(String str)
	{
		String s = str;
		char c;
		for(int i=0; i<s.length(); i++)
        {
			c = s.charAt(i);
			if(!Character.isSpace(c)) return false;
        }
		return true;
	}
	
	/**
	 * Rewrites each whitespace-separated m/d/y token in words and keeps other tokens. Words are
	 * joined by single spaces, with a trailing space.
	 */
	public static String phraseToDateWords(String phrase_, boolean bshort)
	{
	    Vector v = JUtilities.strtok(phrase_);
	    String phrase = "";
	    String newPhrase;
	    String word, newWord;
		    
	    for (Enumeration e = v.elements() ; e.hasMoreElements() ;) 
	    {
	    	word = (String) e.nextElement();
	    	newWord = JUtilities.dateWords(word,bshort);
	    	if(newWord==null) newWord = word;
	    	newPhrase = newWord + " ";
	    	phrase += newPhrase;
	    }	
	    return phrase;
	}    
	
	/**
	 * Converts "m/d/y" to "Month d, yyyy. ", or "Month d. " when bshort is set. Returns null
	 * unless there are exactly three numeric parts and the month is 1 to 12, so "13/1/5" gives
	 * null; the day is not range-checked.
	 */
	public static String dateWords(String date_, boolean bshort)
	{
      String s = null;
 	  Vector v = JUtilities.strtok(date_, "/");
	  if(v.size()!=3) return s;
	  String mm = (String) v.elementAt(0);
	  String dd = (String) v.elementAt(1);
	  String yy = (String) v.elementAt(2);
	  
	  try 
	  {
          Integer Iyy = new Integer(yy);
          int iyy = Iyy.intValue();
          // A year below 100 has 2000 added.
          if(iyy<100) iyy += 2000;
          yy = "" + iyy; 
          Integer Imm = new Integer(mm);
	  	  int imm = Imm.intValue();
          Integer Idd = new Integer(dd);
          int idd = Idd.intValue();
          
          if(imm==1) mm = "January";
          else if(imm==2) mm = "February";
          else if(imm==3) mm = "March";
          else if(imm==4) mm = "April";
          else if(imm==5) mm = "May";
          else if(imm==6) mm = "June";
          else if(imm==7) mm = "July";
          else if(imm==8) mm = "August";
          else if(imm==9) mm = "September";
          else if(imm==10) mm = "October";
          else if(imm==11) mm = "November";
          else if(imm==12) mm = "December";
          else return s;
          
          StringBuffer wordDate = new StringBuffer();
          if(!bshort)
          {
              s=wordDate.append(mm).append(" ").append(idd).append(", ").append(yy).append(". ").toString();
          }
          else
          {
              s=wordDate.append(mm).append(" ").append(idd).append(". ").toString();
          }
      }
      catch(Exception e)
      {
    	  return s;
      }
      
      return s;
	}

	/**
	 * Reduces a duration phrase to digits: non-digits become ':' and runs of ':' collapse. "1 h 30
	 * min" becomes "1:30:", then "1:30", which gives "one hour 30 minutes".
	 */
	public static String phraseRemainingTime(String phrase_)
	{
		int i;
		Vector v;
		String stmp;
		
	    char c;
	    String phrase = "";
	    for(i=0; i<phrase_.length(); i++)
	    {
	    	c = phrase_.charAt(i);
	    	if(Character.isDigit(c)) phrase += c;
	    	else phrase += ':';
	    }
	    // strRstr returns null once no "::" is left, ending the collapse.
	    while(true)
	    {
	    	stmp = JUtilities.strRstr(phrase, "::", ":"); 
	    	if(stmp==null) break;
	    	phrase = stmp;
	    }
	    
	    v = JUtilities.strtok(phrase, ":");
	    // Two or three numbers are required; a leading non-digit adds an empty first part, which
	    // later fails to parse and gives null.
	    if(v.size()<2 || v.size()>3) return null;
	    phrase = (String) v.elementAt(0) + ":" +  (String) v.elementAt(1);
	    if(v.size()==3) phrase += ":" + (String) v.elementAt(2);
		
	    phrase = JUtilities.RemainingTimeWords(phrase);
	    
	    return phrase;
	}
	
	/**
	 * Turns "h:m[:s]" into words; a third part is ignored. Zero hours are left out, so "0:5" gives
	 * "5 minutes" and "2:1" gives "2 hours one minute". Non-numeric parts give null.
	 */
	public static String RemainingTimeWords(String remTime)
	{
		Vector v;
		String hh, mm;
		String WremTime;
		String s;
		
		if(remTime==null) return null;
 	    v = JUtilities.strtok(remTime, ":");
	    if(v.size()<2 || v.size()>3) return null;
	    hh = (String) v.elementAt(0);
	    mm = (String) v.elementAt(1);
	  
		try 
		{
			WremTime = "";
			s = null;
			
            Integer Ihh = new Integer(hh);
            int ihh = Ihh.intValue();
            Integer Imm = new Integer(mm);
            int imm = Imm.intValue();
            if(ihh==1) WremTime += "one hour ";
            else if(ihh>1) WremTime += (ihh + " hours ");
            if(imm==1) s = WremTime + "one minute";
            else s = WremTime + imm + " minutes";
		}
	    catch(Exception e)
	    {
	        return null;	    	  
	    }
	    
	    return s;
	}
	
    /**
     * Maps a language name, ignoring case, to a language-country tag; unknown names and null give
     * null.
     */
    public static String GetLangAndCountry(String language)
    {
	  String sRes = null;
	  if(language==null) return sRes;

	  String lang = language.toLowerCase();
	  if(lang.equals("english")) sRes = "en-US";
	  else if(lang.equals("spanish")) sRes = "es-MX";
	  else if(lang.equals("arabic")) sRes = "ar-SA";
	  else if(lang.equals("bulgarian")) sRes = "bg-BG";
	  else if(lang.equals("catalan")) sRes = "ca-ES";
	  else if(lang.equals("chinese")) sRes = "zh-CN";
	  else if(lang.equals("chineses yue")) sRes = "zh-HK";
	  else if(lang.equals("czech")) sRes = "cs-CZ";
	  else if(lang.equals("dutch")) sRes = "nl-NL";
	  else if(lang.equals("finnish")) sRes = "fi-FI";
	  else if(lang.equals("french")) sRes = "fr-FR";
	  else if(lang.equals("german")) sRes = "de-DE";
	  else if(lang.equals("hebrew")) sRes = "iw-IL";
	  else if(lang.equals("hungarian")) sRes = "hu-HU";
	  else if(lang.equals("indonesian")) sRes = "in-ID";
	  else if(lang.equals("italian")) sRes = "it-IT";
	  else if(lang.equals("japanese")) sRes = "ja-JP";
	  else if(lang.equals("korean")) sRes = "ko-KR";
	  else if(lang.equals("norwegian")) sRes = "no-NO";
	  else if(lang.equals("polish")) sRes = "pl-PL";
	  else if(lang.equals("portuguese")) sRes = "pt-PT";
	  else if(lang.equals("romanian")) sRes = "ro-RO";
	  else if(lang.equals("russian")) sRes = "ru-RU";
	  else if(lang.equals("slovac")) sRes = "sk-SK";
	  else if(lang.equals("swedish")) sRes = "sv-SE";
	  else if(lang.equals("turkish")) sRes = "tr-TR";

	  return sRes;
    }
    
    /**
     * Collects a stream into a string on its own thread. After join, getResult holds everything
     * read; a read error simply ends collection.
     */
    static class StreamReader extends Thread {
      private InputStream is;
      private StringWriter sw;
    
      StreamReader(InputStream is) {
        this.is = is;
        sw = new StringWriter();
      }
    
      @Override
      public void run() {
        try {
          int c;
          // Each byte read is written as one char, so non-ASCII output is not decoded as multibyte
          // text.
          while ( (c = is.read()) != -1) {
            sw.write(c);
          }
        }
        catch (IOException e) {
        }
      }
    
      String getResult() {
        return sw.toString();
      }
    }    
}
