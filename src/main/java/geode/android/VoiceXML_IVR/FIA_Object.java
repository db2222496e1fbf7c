/*
 * Runs a VoiceXML <object> tag by calling one of six built-in display, list-view and search
 * functions chosen by its classid. processObject first plays the prompt-like children and
 * evaluates each <param> into a name/value pair, then passes those pairs to the selected function.
 * The function's result vector becomes the tag's commonVars before any <filled> child runs. A null
 * vector or an unknown classid ends the session with an object error. geodeDisplayABC turns
 * multi-tap keypad digits into letters through convertToABC.
 */
package geode.android.VoiceXML_IVR;

import java.util.Enumeration;
import java.util.Vector;

public class FIA_Object {
	/**
	 * Markers in the geodeCreateView string: SEPARATOR_2 splits rows, SEPARATOR_1 splits columns,
	 * and RETURN_SYMBOL is passed to strRstr with a newline.
	 */
	public final static String VIEW_LIST_RETURN_SYMBOL = "%%%%";
	public final static String VIEW_LIST_SEPARATOR_1 = "|||";
	public final static String VIEW_LIST_SEPARATOR_2 = "$$$";
	/**
	 * Returns true after ending the session on any error. Otherwise it returns the result of the
	 * last <filled> child, or false when there is none.
	 */
	public static boolean processObject(TagXML tag_object, VXMLevent event) {
			
		if (FIA.InfLoopPreventor()) {
			return true;
		}
		
		Vector params = new Vector();
		boolean bret = false;
		FIA.printProcessed(tag_object, "Object");
		
		Vector vec_tags = tag_object.children;
		Vector VecCommonVars = null;
				
		String Sclassid = TagXML.getTagParameter(tag_object, "classid");
		if ( Sclassid == null ) {
			JUtilities.Log(1, "processObject: classid must be specified");
			RunVXML.exit();
			return true;
		}
		tag_object.vxml_data.value.type = FIA_Value.TYPE_STRING;
		tag_object.vxml_data.value.s_value = "";
		tag_object.vxml_data.force_execution = false;
		
		if ( vec_tags != null && vec_tags.size()>0) {
			Enumeration e = vec_tags.elements();
			while ( e.hasMoreElements() ) {
				TagXML child = (TagXML)e.nextElement();
				int mappped_name = VXMLconsistency.MapNameToNumber(child.tag);
				switch ( mappped_name ) {
				case VXMLconsistency.VXML_audio: // audio
					FIA_Audio.processAudio(child,"en-us", FIAProperties.MAXAGE_DEFAULT, event);
					break;
				// Params are evaluated in document order. A missing name or expr, or an expr
				// yielding null or undefined, exits the session at that param before any function
				// is called.
				case VXMLconsistency.VXML_param: { // param
						String Sname = TagXML.getTagParameter(child,"name");
						String Sexpr = TagXML.getTagParameter(child,"expr");
						if ( Sname != null && Sexpr != null ) {
							FIA_Value val = FIA_Expr.ExecuteExpr(child,Sexpr);
							if ( val != null && (val.type != FIA_Value.TYPE_UNDEFINED) ) {
								Parameters_FIA_Value par = new Parameters_FIA_Value(Sname,val);
								params.addElement(par);
							} else {
								JUtilities.Log(1,"processObject: Unable to execute cond: "+Sexpr);
								RunVXML.exit(RunVXML.REASON_EXPRESSION_ERROR);	
								return true;
							}
						} else {
							JUtilities.Log(1,"processObject: <param> must have \"name\" and \"expr\"");
							RunVXML.exit(RunVXML.REASON_ATTIBUTE_ERROR);	
							return true;
						}
					} 
					break;
				case VXMLconsistency.VXML_prompt: // prompt
					FIA_Prompt.processPrompt(child,event);
					break;
				case VXMLconsistency.VXML_value:
					FIA_TTS_geode.processTTS_geode(child, "en-us", event);
					break;
					//geode_tts - geode_special tag processor
				case VXMLconsistency.VXML_geode_tts: 
					FIA_TTS_geode.processTTS_geode(child, "en-us", event);
					break;
				}
			}
		}
		// The classid match is exact and case-sensitive. Any other classid leaves VecCommonVars
		// null and triggers the object error below.
		if ( Sclassid.equals("geodeDisplayClear") )
			VecCommonVars = geodeDisplayClear(params);
		else if ( Sclassid.equals("geodeDisplayGet") )
			VecCommonVars = geodeDisplayGet(params);	
		else if ( Sclassid.equals("geodeDisplayABC") )
			VecCommonVars = geodeDisplayABC(params);		
		else if ( Sclassid.equals("geodeClearView") )
			VecCommonVars = geodeClearView(params);	
		else if ( Sclassid.equals("geodeCreateView") )
			VecCommonVars = geodeCreateView(params);	
		else if ( Sclassid.equals("geodeEnableSearch") ) {
			VecCommonVars = geodeEnableSearch(params);				
		}
		if ( VecCommonVars == null ) {
			JUtilities.Log(1, "processObject: Function: "+Sclassid+" - Failed or Not exist");
			RunVXML.exit(RunVXML.REASON_OBJECT_ERROR);
			return true;	
		}
		
		// Results are attached before the second pass, so they are in place when <filled> children
		// run.
		tag_object.vxml_data.commonVars = VecCommonVars;
		
		if ( vec_tags != null && vec_tags.size()>0) {
			Enumeration e = vec_tags.elements();
			while ( e.hasMoreElements() ) {
				TagXML child = (TagXML)e.nextElement();
				int mappped_name = VXMLconsistency.MapNameToNumber(child.tag);		
				switch ( mappped_name ) {
				case VXMLconsistency.VXML_filled : { // filled
						bret = FIA_Filled.processFilled(child, event);	
					}
					break;
				}
			}
		}
		return bret;
	}

	/**
	 * Reads only params named enable (any case). Their string form "true" or "false", in any case,
	 * toggles the search button; other values are logged. The returned vector is never null.
	 */
	public static Vector geodeEnableSearch(Vector params) {
		Vector VecCommonVars = new Vector();
		Enumeration e = params.elements();
		while ( e.hasMoreElements() ) {
			Parameters_FIA_Value par = (Parameters_FIA_Value)e.nextElement();
			FIA_Value val = new FIA_Value();
			FIA_Value.copyData(val, par.value);
			val = FIA_Expr.anythingToString(val);
			String enable;
			if( par.name.equalsIgnoreCase("enable") ){
				enable = new String(val.s_value);
				if( enable.equalsIgnoreCase("true") )
					Interpret.EnableButtonSearchExchange(true);
				else if( enable.equalsIgnoreCase("false") )
					Interpret.EnableButtonSearchExchange(false);
				else
					JUtilities.Log(2, "geodeEnableSearch: Wrong parameter. Skipping ...");
			}
		}
		return VecCommonVars;

	}
	/**
	 * Ignores params and empties the flight list.
	 */
	public static Vector geodeClearView(Vector params) {
		Vector VecCommonVars = new Vector();
		Flightlist.clearListContents();
		return VecCommonVars;
	}
	/**
	 * Only the first param is read, and it must be named view (any case). With no params or
	 * another name this returns null, which makes processObject exit with an object error.
	 */
	public static Vector geodeCreateView(Vector params) {
		Vector VecCommonVars = new Vector();
		if ( params == null || params.size() == 0 ) {
			VecCommonVars = null;
		} else {
			Parameters_FIA_Value par = (Parameters_FIA_Value) params.elementAt(0);
			if ( par.name.equalsIgnoreCase("view") == false ) {
				VecCommonVars = null;
			} else {
				FIA_Value val = par.value.ToString();
				String sJson = val.s_value;
				Vector v1 = JUtilities.strtok(sJson, VIEW_LIST_SEPARATOR_2);
				if ( v1 != null && v1.size() != 0 ) {
					Enumeration e = v1.elements();
					while ( e.hasMoreElements() ) {
						String row = (String)e.nextElement();
						// strRstr is re-applied to its own output until it returns null.
						while ( true ) {
							String tmp = JUtilities.strRstr(row, VIEW_LIST_RETURN_SYMBOL, "\n");
							if ( tmp == null )
								break;
							row = tmp;
						}						
						Vector v2 = JUtilities.strtok(row, VIEW_LIST_SEPARATOR_1);
						// Rows with fewer than three columns are skipped, and columns past the
						// third are ignored.
						if ( v2 == null || v2.size() < 3 ) 
							continue;
						String s1 = (String)v2.elementAt(0);
						String s2 = (String)v2.elementAt(1);
						String s3 = (String)v2.elementAt(2);
						Flightlist.addJsonRow(s1, s2, s3);
					}				
				}
			}
		}
		return VecCommonVars;
	}	
	public static Vector geodeDisplayClear (Vector params) {
		Vector VecCommonVars = new Vector();
		Interpret.setDisplayTextExchange("");
		return VecCommonVars;
	}
	public static Vector geodeDisplayGet (Vector params) {
		Vector VecCommonVars = new Vector();
		Parameters_FIA_Value par = new Parameters_FIA_Value("display",Interpret.displayContent);
		VecCommonVars.addElement(par);
		return VecCommonVars;
	}
	/**
	 * Decodes multi-tap input. 'I' separates presses, and each run of one key becomes a letter
	 * appended to display. Example: display "X" and digits "22I3" are padded to "22I3I"; the run
	 * "22" gives 'B' and the run "3" gives 'D', so "XBD" is shown and returned. finished is "true"
	 * when digits contain "II" after the # handling.
	 */
	public static Vector geodeDisplayABC (Vector params) {
		Vector VecCommonVars = new Vector();
		String digits = null;
		String displayContent = "";
		String finished = "false"; 
		Enumeration e = params.elements();
		while ( e.hasMoreElements() ) {
			Parameters_FIA_Value par = (Parameters_FIA_Value)e.nextElement();
			FIA_Value val = new FIA_Value();
			FIA_Value.copyData(val, par.value);
			val = FIA_Expr.anythingToString(val);
			// A later param of the same name overrides an earlier one. A single leading 'I' is
			// dropped because the decoder starts with c_prev 'I' and would stop at once; a leading
			// "II" is kept and yields nothing.
			if ( par.name.equalsIgnoreCase("digits") ) {
				digits = new String(val.s_value);				
				if ( digits.length() >= 2 
						&& digits.charAt(0) == 'I'
						&& digits.charAt(1) != 'I' ) {
					digits = digits.substring(1);
				}
			}
			else if ( par.name.equalsIgnoreCase("display") ) {
				displayContent = new String(val.s_value);
			}			
		}
		
		String displayToShow = displayContent;
		
		if ( digits != null ) {
			
			if ( JUtilities.strstr(digits, "#", 0) >= 0 ) {
				digits = JUtilities.strRstr(digits, "#", "II");
			}
			
			if ( JUtilities.strstr(digits, "II", 0) >= 0 ) {
				finished = "true";
			}

			
			char c_prev = 'I';
			
			char c_append = 'I';
			
			int num_same = 1;
			
			// The trailing 'I' flushes the last run; without it "22" would append nothing.
			if ( digits.length()>0 && digits.charAt(digits.length()-1) != 'I' ) {
				digits = digits + "I";
			}
			
			
			// Decoding stops at the first pair of consecutive 'I's. A switch to another key also
			// ends a run, so "23I" yields "AD".
			for ( int i = 0; i< digits.length(); i++ ) {
				char c = digits.charAt(i);

				if ( c_prev == 'I' && c == 'I' ) {
					break;
				}
				
				if ( c == c_prev ) {
					num_same++;
				}
				else {
					
					if ( c_prev == 'I' ) {
						c_prev = c;
						continue;
					}
					else {
						c_append = convertToABC(c_prev, num_same);
						displayToShow += c_append;
						System.out.println("Char = " + c_prev + "  num_same = " + num_same);
					}
					num_same = 1;
				}
				c_prev = c;
			}
			
			System.out.println("displayToShow = " + displayToShow);

		}
		
		Interpret.setDisplayTextExchange(displayToShow);
		Parameters_FIA_Value par = new Parameters_FIA_Value("display",displayToShow);
		VecCommonVars.addElement(par);
		
		Parameters_FIA_Value par1 = new Parameters_FIA_Value("finished",finished);
		VecCommonVars.addElement(par1);		
		return VecCommonVars;
	}
	
	/**
	 * Key 2-6 or 8 uses the count mod 4, and key 7 or 9 the count mod 5; remainder 0 gives the
	 * digit itself. For example '2' pressed 5 times gives 5 % 4 = 1, 'A'. Other characters are
	 * returned unchanged.
	 */
	public static char convertToABC(char c_append_, int num_same) {
		char c_append = c_append_;
		if ( c_append == '2' ) {
			int i = num_same % 4;
			if ( i == 0 ) {
				c_append = '2';
			}
			else if ( i == 1 ) {
				c_append = 'A';
			}
			else if ( i == 2 ) {
				c_append = 'B';
			}
			else if ( i == 3 ) {
				c_append = 'C';
			}
		}
		else if ( c_append== '3' ) {
			int i = num_same % 4;
			if ( i == 0 ) {
				c_append = '3';
			}
			else if ( i == 1 ) {
				c_append = 'D';
			}
			else if ( i == 2 ) {
				c_append = 'E';
			}
			else if ( i == 3 ) {
				c_append = 'F';
			}
		}
		else if ( c_append == '4' ) {
			int i = num_same % 4;
			if ( i == 0 ) {
				c_append = '4';
			}
			else if ( i == 1 ) {
				c_append = 'G';
			}
			else if ( i == 2 ) {
				c_append = 'H';
			}
			else if ( i == 3 ) {
				c_append = 'I';
			}
		}
		else if ( c_append == '5' ) {
			int i = num_same % 4;
			if ( i == 0 ) {
				c_append = '5';
			}
			else if ( i == 1 ) {
				c_append = 'J';
			}
			else if ( i == 2 ) {
				c_append = 'K';
			}
			else if ( i == 3 ) {
				c_append = 'L';
			}
		}	
		else if ( c_append == '6' ) {
			int i = num_same % 4;
			if ( i == 0 ) {
				c_append = '6';
			}
			else if ( i == 1 ) {
				c_append = 'M';
			}
			else if ( i == 2 ) {
				c_append = 'N';
			}
			else if ( i == 3 ) {
				c_append = 'O';
			}
		}
		else if ( c_append == '7' ) {
			int i = num_same % 5;
			if ( i == 0 ) {
				c_append = '7';
			}
			else if ( i == 1 ) {
				c_append = 'P';
			}
			else if ( i == 2 ) {
				c_append = 'Q';
			}
			else if ( i == 3 ) {
				c_append = 'R';
			}
			else if ( i == 4 ) {
				c_append = 'S';
			}
		}
		else if ( c_append == '8' ) {
			int i = num_same % 4;
			if ( i == 0 ) {
				c_append = '8';
			}
			else if ( i == 1 ) {
				c_append = 'T';
			}
			else if ( i == 2 ) {
				c_append = 'U';
			}
			else if ( i == 3 ) {
				c_append = 'V';
			}
		}
		else if ( c_append == '9' ) {
			int i = num_same % 5;
			if ( i == 0 ) {
				c_append = '9';
			}
			else if ( i == 1 ) {
				c_append = 'W';
			}
			else if ( i == 2 ) {
				c_append = 'X';
			}
			else if ( i == 3 ) {
				c_append = 'Y';
			}
			else if ( i == 4 ) {
				c_append = 'Z';
			}
		}
		return c_append;
	}
	

	
	
	
}
