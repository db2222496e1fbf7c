/*
 * Resolves VoiceXML runtime settings and scoped lookups over a TagXML tree by walking from a node
 * up its parent chain and scanning each level's children, so the nearest enclosing declaration
 * usually wins. Property values come from <property> children or, failing that, the fixed defaults
 * below, and the extract methods turn those strings into milliseconds or seconds with range
 * checks. The catch lookup picks an event handler by count across every level, builds a default
 * handler when none fits, and attaches the result to the node that raised the event.
 */
package geode.android.VoiceXML_IVR;

import java.util.Enumeration;
import java.util.Vector;

public class FIAProperties
{

	/**
	 * Property names compared against <property> name attributes and against the key arguments of
	 * the methods below.
	 */
	public final static String BARGEIN = "bargein";
	public final static String MAXAGE = "maxage";
	public final static String MAXSTALE = "maxstale";
	public final static String FETCHTIMEOUT = "fetchtimeout";
	public final static String INTEGDIGIT = "interdigittimeout";
	public final static String TIMEOUT = "timeout";
	public final static String TERMCHAR = "termchar";
	public final static String COUNT = "count";

	public final static String TRUE = "true";
	public final static String FALSE = "false";

	/**
	 * Timeout defaults are in milliseconds; maxage, maxstale and fetchtimeout defaults are in
	 * seconds, as read by extractSecValue.
	 */
	public final static String BARGEIN_DEFAULT = TRUE;
	public final static int MAXAGE_DEFAULT = 3600;
	public final static int MAXSTALE_DEFAULT = 3600;
	public final static int INTERDIGIT_DEFAULT = 3000;
	public final static int TIMEOUT_NOINPUT_DEFAULT = 5000;
	public final static String TERMCHAR_DEFAULT = "#";
	public final static int FETCHTIMEOUT_DEFAULT = 10;
	public final static int COUNT_DEFAULT = 1;

	/**
	 * Returns a key's default as a string; fetchtimeout, count and any unknown key give null, and
	 * a null key throws NullPointerException.
	 */
	public static String getDefaultProperty(String key)
	{
		String ret = null;
		if (key.equals(BARGEIN))
			ret = BARGEIN_DEFAULT;
		else if (key.equals(MAXAGE))
			ret = "" + MAXAGE_DEFAULT;
		else if (key.equals(MAXSTALE))
			ret = "" + MAXSTALE_DEFAULT;
		else if (key.equals(INTEGDIGIT))
			ret = "" + INTERDIGIT_DEFAULT;
		else if (key.equals(TIMEOUT))
			ret = "" + TIMEOUT_NOINPUT_DEFAULT;
		else if (key.equals(TERMCHAR))
			ret = "" + TERMCHAR_DEFAULT;

		return(ret);
	}

	/**
	 * Parses a duration into milliseconds: "250ms" gives 250, "2.5s" gives 2500 and a bare "3" is
	 * read as seconds, giving 3000. Unparsable text keeps the key's default, which is 5000 for
	 * timeout and 3000 otherwise.
	 */
	public static int extractMsecValue(String value_, String key)
	{
		int msec = 3000, def=3000;
		
		if (key.equals(INTEGDIGIT)) {
			msec = INTERDIGIT_DEFAULT;
			def = INTERDIGIT_DEFAULT;
		} else if (key.equals(TIMEOUT)) {
			msec = TIMEOUT_NOINPUT_DEFAULT;
			def = TIMEOUT_NOINPUT_DEFAULT;
		}

		String value = value_.toLowerCase();
		int sec_start = JUtilities.strstr(value, "s", 0);
		int msec_start = JUtilities.strstr(value, "m", 0);

		// 'm' is tested before 's' because "250ms" contains both letters; the > 0 tests also skip
		// a unit letter with no digits before it.
		if (msec_start > 0) {
			String val = value.substring(0, msec_start);
			try
			{
				Integer I = new Integer(val);
				msec = I.intValue();
			}
			catch (Exception e)
			{
			}
		} else if (sec_start > 0) {
			String val = value.substring(0, sec_start);
			try
			{
				Float F = new Float(val);
				msec = (int)(F.doubleValue()*1000);
			}
			catch (Exception e)
			{
			}
		} else {
			try
			{
			   Integer I = new Integer(value);
			   msec = I.intValue() * 1000;
			}
			catch (Exception e)
			{
			}
		}

		// Only an upper bound applies: anything above five times the default falls back, so a
		// timeout of "30s" (30000 > 25000) returns 5000.
		if ((msec) > (5 * def))
			msec = def;

		return(msec);
	}

	/**
	 * Parses a duration into seconds: "5m" gives 300, and "45s" or "45" gives 45. Defaults are 10
	 * for fetchtimeout and 3600 otherwise.
	 */
	public static int extractSecValue(String value_, String key)
	{
		int sec = 3600, def=3600;
		
		if (key.equals(MAXAGE)) {
			sec = MAXAGE_DEFAULT;
			def = MAXAGE_DEFAULT;
		} else if (key.equals(MAXSTALE)) {
			sec = MAXSTALE_DEFAULT;
			def = MAXSTALE_DEFAULT;
		} else if (key.equals(FETCHTIMEOUT)) {
			sec = FETCHTIMEOUT_DEFAULT;
			def = FETCHTIMEOUT_DEFAULT;
		}
		
		String value = value_.toLowerCase();
		int sec_start = JUtilities.strstr(value, "s", 0);
		int min_start = JUtilities.strstr(value, "m", 0);


		// Any 'm' wins, so the number before it is taken as minutes.
		if (min_start > 0) {
			String val = value.substring(0, min_start);
			try
			{
				Integer I = new Integer(val);
				sec = I.intValue() * 60;
			}
			catch (Exception e)
			{
			}
		} else if (sec_start > 0) {
			String val = value.substring(0, sec_start);
			try
			{
			   Integer I = new Integer(val);
			   sec = I.intValue();
			}
			catch (Exception e)
			{
			}
		} else {
			try
			{
			   Integer I = new Integer(value);
			   sec = I.intValue();
			}
			catch (Exception e)
			{
			}
		}

		// Results outside def/100 to 100*def fall back to the default: for maxage that range is 36
		// to 360000; for fetchtimeout it is 0 to 1000, so negatives are rejected.
		if ((sec > (100 * def)) || (sec < (def / 100)))
			sec = def;
		return(sec);
	}
	
	/**
	 * Returns the value of the nearest <property> named key, matching tag and name ignoring case,
	 * or the built-in default when no level declares one.
	 */
	public static String getPropertyValue(TagXML node, String key)
	{
		TagXML parent;
		String saved_value = null;

		// Starts at node itself, so node's own children are searched before any ancestor's.
		for (parent=node; parent!=null; parent=parent.parent) {
			Vector v = parent.children;
			if (v != null) {
				Enumeration e = v.elements();
				while(e.hasMoreElements()) {
					TagXML child = (TagXML) e.nextElement();
					if (child.tag.equalsIgnoreCase("property")) {
						String name = TagXML.getTagParameter(child, "name");
						if (name.equalsIgnoreCase(key)) {
							String value = TagXML.getTagParameter(child, "value");
							// Within one level the last matching <property> with a value wins,
							// because later matches overwrite saved_value.
							if (value != null)
								saved_value = value;
							else 
								JUtilities.Log(4, "<property> value for "+name+" is not specified");
						}	
					}
				}
			}
			// Stops at the first level that produced a value, so inner scopes override outer ones.
			if (saved_value != null)
				return(saved_value);
		}
		saved_value = getDefaultProperty(key);
		return(saved_value);
	}
	
	/**
	 * Uses the first character of the termchar property, falling back to '#' when the value is
	 * null or empty.
	 */
	public static char getTermChar(TagXML node) 
	{
		char default_term_char = '#';
		int term_char = default_term_char;
		
		String val = getPropertyValue(node, TERMCHAR);
		if (val != null && val.length() != 0)
			term_char = val.charAt(0);
		return((char)term_char);
	}
	
	/**
	 * Finds a function by name in the nearest enclosing <script> and returns its text from the
	 * name onward, e.g. "greet(x) {...}" for funcName "greet".
	 */
	public static String getScriptFunction(TagXML node, String funcName)
	{
		TagXML parent;
		for (parent=node; parent!=null; parent=parent.parent) {
			Vector v = parent.children;
			if (v != null) {
				Enumeration e = v.elements();
				while(e.hasMoreElements()) {
					TagXML child = (TagXML) e.nextElement();
					if (child.tag.equals("script")) {
						Vector child_v = child.children;
						Enumeration child_e = child_v.elements();
						while (child_e.hasMoreElements()) {
							TagXML child1 = (TagXML) child_e.nextElement();
							// Only character-data children are examined, and each one is treated
							// as holding a single function definition.
							int start = JUtilities.strstr(child1.tag, ".cdata", 0);
							if (start < 0)
								continue;
							String content = child1.value;
							if (content == null || content.equals(""))
								continue;
							if (JUtilities.strstrCase(content, "function", 0) < 0)
								continue;
							{
								// Drops as many leading characters as "function" has, then takes
								// the trimmed text before '(' as the name.
								String content1 = content.substring("function".length());
								content1 = JUtilities.RemoveLeadingTrailing(content1);
								start = JUtilities.strstr(content1, "(", 0);
								if (start >= 0) {
									String scriptFuncName = content1.substring(0, start);
									scriptFuncName = JUtilities.RemoveLeadingTrailing(scriptFuncName);
									if (scriptFuncName.equals(funcName)) {
										return(content1);
									}	
								}
							}
						}
					}
				}
			}
		}
		return(null);	
	}

	/**
	 * Returns the nearest <var> or form-item tag whose name attribute exactly matches varName; tag
	 * names here are compared case-sensitively.
	 */
	public static TagXML getVarOrItem(TagXML node, String varName) 
	{
		TagXML parent;
		for (parent=node; parent!=null; parent=parent.parent) {
			Vector v = parent.children;
			if (v != null) {
				Enumeration e = v.elements();
				while(e.hasMoreElements()) {
					TagXML child = (TagXML) e.nextElement();
					if (child.tag.equals("var") || child.tag.equals("field") || 
						child.tag.equals("object") || child.tag.equals("block") || 
						child.tag.equals("initial") || child.tag.equals("record") ||
						child.tag.equals("subdialog"))
					{
						String name = TagXML.getTagParameter(child, "name");
						if (name != null && name.equals(varName)) {
							return(child);
						}
					}
				}
			}
		}
		return(null);
	}

	public static TagXML getVar(TagXML node, String varName) 
	{
		TagXML parent;
		for (parent=node; parent!=null; parent=parent.parent) {
			Vector v = parent.children;
			if (v != null) {
				Enumeration e = v.elements();
				while(e.hasMoreElements()) {
					TagXML child = (TagXML) e.nextElement();
					if (child.tag.equalsIgnoreCase("var")) {
						String name = TagXML.getTagParameter(child, "name");
						// A <var> without a name attribute ends the search with null instead of
						// moving on.
						if (name == null)
							return(null);
						if (name.equals(varName)) {
							return(child);
						}
					}
				}
			}
		}
		return(null);
	}
	
	/**
	 * Returns the first child, at the nearest level, whose tag matches tagName ignoring case.
	 */
	public static TagXML getCommonTag(TagXML node, String tagName) 
	{
		TagXML parent;
		for (parent=node; parent!=null; parent=parent.parent) {
			Vector v = parent.children;
			if (v != null) {
				Enumeration e = v.elements();
				while(e.hasMoreElements()) {
					TagXML child = (TagXML) e.nextElement();
					if (child.tag.equalsIgnoreCase(tagName)) {
						return(child);
					}
				}
			}
		}
		return(null);	
	}
	
	/**
	 * Picks the handler for catchName whose count is highest without exceeding count, searching
	 * every level instead of stopping at the nearest.
	 */
	public static TagXML getCatchTag(TagXML node, String catchName, int count)
	{
		TagXML tag = null;
		TagXML new_parent = node;
		TagXML parent;
		for (parent=node; parent!=null; parent=parent.parent) {
			Vector v = parent.children;
			if (v == null)
				continue;
			Enumeration e = v.elements();
			while (e.hasMoreElements()) {
				TagXML child = (TagXML) e.nextElement();
				TagXML tag_new = null;

				// A <catch> qualifies when any token of its event attribute equals catchName
				// ignoring case.
				if (child.tag.equalsIgnoreCase("catch")) {
					String value = TagXML.getTagParameter(child, "event");
					if (value == null)
						continue;
					Vector name_list = JUtilities.strtok(value);
					if (name_list != null) {
						Enumeration e2 = name_list.elements();
						while (e2.hasMoreElements()) {
							String event_name = (String) e2.nextElement();
							if (event_name.equalsIgnoreCase(catchName)) {
								tag_new = child;
								break;
							}
						}
					}
				}
	
				// Shorthand handler tags qualify only for the event of the same name.
				if (child.tag.equalsIgnoreCase("noinput")) {
					if (catchName.equalsIgnoreCase("noinput"))
						tag_new = child;
				}
				if (child.tag.equalsIgnoreCase("nomatch")) {
					if (catchName.equalsIgnoreCase("nomatch"))
						tag_new = child;
				}
				if (child.tag.equalsIgnoreCase("help")) {
					if (catchName.equalsIgnoreCase("help"))
						tag_new = child;
				}
				if (child.tag.equalsIgnoreCase("error")) {
					if (catchName.equalsIgnoreCase("error"))
						tag_new = child;
				}
				if (tag_new != null) {
					
					try
					{
						String Scount_new = TagXML.getTagParameter(tag_new, "count");
						// A handler without a count attribute counts as 1.
						if (Scount_new == null) Scount_new = "1";
						
						// Handlers whose count is above the current occurrence are skipped; a
						// non-numeric count throws, the exception is swallowed, and that handler
						// is ignored.
						if ((new Integer(Scount_new).intValue()) > count) {
							continue;
						}
						if (tag == null) {
							tag = tag_new;
							continue;
						}
						String Scount = TagXML.getTagParameter(tag, "count");
						if (Scount == null) Scount = "1";
						// Only a strictly higher count replaces the current choice, so ties keep
						// the one found first: the nearer level or the earlier sibling. With count
						// 3, an inner handler of count 1 and an outer one of count 2, the outer
						// one is chosen.
						if ((new Integer(Scount_new).intValue()) > new Integer(Scount).intValue()) {
							tag = tag_new;
						}
					}
					catch(Exception exc)
					{
					}
					
				}
			}
		}
		if (tag == null) {
			tag = setDefaultCatch(catchName, count);
		}
		// Overwrites the handler's parent with node, so scoped lookups made from inside the
		// handler start at the node that raised the event; a handler found in the tree is changed
		// in place.
		tag.parent = new_parent;
		return(tag);
	}
	
	/**
	 * Builds a detached <catch> for event_name and count whose only child is <reprompt> for
	 * noinput, nomatch and help, and <exit> for any other event.
	 */
	public static TagXML setDefaultCatch(String event_name, int count)
	{
		TagXML tag = new TagXML();
		tag.tag = "catch";
		tag.addAttr("event", event_name);
		tag.addAttr(COUNT, ""+count);

		TagXML child = new TagXML();
		
		if (event_name.equalsIgnoreCase("noinput") || event_name.equalsIgnoreCase("nomatch") || event_name.equalsIgnoreCase("help")) {
			child.tag = "reprompt";
		}
		else {
			child.tag = "exit";
		}
		tag.addChild(child);
		return(tag);
	}
}
