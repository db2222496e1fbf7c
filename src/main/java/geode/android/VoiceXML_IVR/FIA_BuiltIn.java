/*
 * Matches the DTMF keys collected for a VoiceXML field or grammar against one of seven built-in
 * types and, on a match, stores a typed result in the field. matchToType works out the type name
 * from the field's type attribute, or from the part of a builtin: grammar src after its slash,
 * then hands off to the matching BuiltIn checker. Each checker looks at the passed key string and
 * its trailing termination character and returns EXACT_MATCH, NEED_MORE or NO_MATCH. Only on
 * EXACT_MATCH does it call its ExactMatch partner, which rereads the keys from RunVXML's DTMF
 * queue through getMeaningfulDTMFs and writes a string value into field.vxml_data.value.
 */
package geode.android.VoiceXML_IVR;

import java.util.Enumeration;
import java.util.Vector;

public class FIA_BuiltIn
{
	/**
	 * Result codes shared by matchToType and every checker: a complete match, a valid prefix that
	 * is still awaiting keys, or a rejection.
	 */
	public static final int EXACT_MATCH = 1;
	public static final int NEED_MORE   = 2;
	public static final int NO_MATCH    = 3;

	// Supported built-in types: digits, boolean, currency, date, number, phone, time.
	// Type parameters follow a '?' and are separated by ';' (e.g. "digits?minlength=2;maxlength=5")

  public static int matchToType(TagXML node, TagXML field, String dtmfs_)
  {
   // Starts as NO_MATCH so that a null node, a missing type or an unsupported tag all reject;
   // otherwise the checker's code replaces it.
   int iret = NO_MATCH;

   if (node == null) return(iret);

   String Stype;
   // For a field, the type is read from the field argument's type attribute, not from node.
   if (node.tag.equalsIgnoreCase("field")) {
	  Stype = TagXML.getTagParameter(field, "type");
      if (Stype == null) return(NO_MATCH);
   }
   else if (node.tag.equalsIgnoreCase("grammar")) 
   {
      TagXML grammar = node;
      Stype = TagXML.getTagParameter(grammar, "src");
      if (Stype == null) return(NO_MATCH);
      // The grammar src must contain builtin: followed later by a slash, and the text after that
      // slash is the type, e.g. builtin:dtmf/digits?length=4 gives digits?length=4.
      int start = JUtilities.strstr(Stype, "builtin:", 0);
      if (start < 0) return(NO_MATCH); 
      start = JUtilities.strstr(Stype, "/", start);
      if (start < 0) return(NO_MATCH); 
      Stype = Stype.substring(start + 1);
      if ((Stype == null)||(Stype.equals(""))) return(NO_MATCH);
   }
   else {
	   JUtilities.Log(1, "matchToType: <field> and <grammar> only. Skipping ...");
	   return(NO_MATCH);
   }
      
    // Determine built-in type and apply related type-specific logic
 	int type;

 	type = FIA_Field.TYPE_NONE;
    // Names are found by substring search in this fixed order, so the first listed name that
    // occurs anywhere in Stype, parameters included, decides the type.
    if (JUtilities.strstr(Stype, "digits", 0) >= 0) {
      type = FIA_Field.TYPE_DIGITS;
    }
    else if (JUtilities.strstr(Stype, "boolean", 0) >= 0) {
      type = FIA_Field.TYPE_BOOLEAN;
    }
    else if (JUtilities.strstr(Stype, "currency", 0) >= 0) {
      type = FIA_Field.TYPE_CURRENCY;
    }
    else if (JUtilities.strstr(Stype, "date", 0) >= 0) {
    	  type = FIA_Field.TYPE_DATE;
    }
    else if (JUtilities.strstr(Stype, "number", 0) >= 0) {
      type = FIA_Field.TYPE_NUMBER;
    }
    else if (JUtilities.strstr(Stype, "phone", 0) >= 0) {
      type = FIA_Field.TYPE_PHONE;
    }
    else if (JUtilities.strstr(Stype, "time", 0) >= 0) {
      type = FIA_Field.TYPE_TIME;
    }
    
    if (type == FIA_Field.TYPE_NONE) 
    	return(NO_MATCH);
      
    switch(type)
    {
    	case FIA_Field.TYPE_BOOLEAN:
    	  iret = BuiltInBoolean(field, dtmfs_, Stype);
    	  break;
    	case FIA_Field.TYPE_DIGITS:
    	  iret = BuiltInDigits(field, dtmfs_, Stype);
    	  break;
    	case FIA_Field.TYPE_CURRENCY:
    	  iret = BuiltInCurrency(field, dtmfs_, Stype);
    	  break;	
    	case FIA_Field.TYPE_DATE:
      	  iret = BuiltInDate(field, dtmfs_, Stype);
      	  break;
    	case FIA_Field.TYPE_NUMBER:
      	  iret = BuiltInNumber(field, dtmfs_, Stype);
      	  break;	
    	case FIA_Field.TYPE_PHONE:
      	  iret =BuiltInPhone(field, dtmfs_, Stype);
      	  break;	
    	case FIA_Field.TYPE_TIME:
      	  iret = BuiltInTime(field, dtmfs_, Stype);
      	  break;	
    } // of switch
      
    if (iret == NO_MATCH) 
    	JUtilities.Log(4, "<field/grammar type = " + Stype + " - NO_MATCH");
    
    return(iret);
  }

  /**
   * No length or content check is made, so any key sequence is accepted once it ends in the
   * termination key.
   */
  public static int BuiltInPhone(TagXML field, String dtmfs_, String Stype)
  {
	// Input is complete only once the termination character has been received
	
    boolean finalDtmfs = false;

    char last_char;
    char term_char;

    int iret = NEED_MORE;

    term_char = FIAProperties.getTermChar(field);
    
    last_char = (char)0;
    int length = dtmfs_.length();
    // An empty string leaves last_char as the NUL character, which counts as a terminator only if
    // the field's term char is that same value.
    if (length > 0) last_char = dtmfs_.charAt(length - 1);

    if (last_char == term_char)
    {
      finalDtmfs = true;
      dtmfs_.substring(0, length - 1);
    }

    if (!finalDtmfs)
    {
      iret = NEED_MORE;
      return(iret);
    }

    BuiltInPhoneExactMatch(field);
    iret = EXACT_MATCH;

    return(iret);
  }
  

  public static void BuiltInPhoneExactMatch(TagXML field)
  {
    // The stored value is rebuilt from the DTMF queue rather than from the string the checker
    // examined.
    String dtmfs = FIA_Option.getMeaningfulDTMFs(field, RunVXML.getDTMFqueue()); 

    // Last '*' is turned into the extension separator 'x'
    String phone = JUtilities.strRstr(dtmfs, "*", "x") ;
    // When strRstr yields null, the keys are stored unchanged, e.g. 5551234 stays 5551234, while
    // 5551234*12 becomes 5551234x12.
    if (phone == null) phone = dtmfs;

    field.vxml_data.value.type = FIA_Value.TYPE_STRING;
    field.vxml_data.value.s_value = phone;

    return;
  }
  
// Built-in-time  7

  public static int BuiltInTime(TagXML field, String dtmfs_, String Stype)
  {
    String dtmfs;


    String hh;

    String mm;

    char term_char;

    int length;

    char last_char;
    
    // The first four keys are read as HHMM, and any keys beyond four are not examined.
    int iret = NO_MATCH;

    term_char = FIAProperties.getTermChar(field);
    
    last_char = (char)0;
    length = dtmfs_.length();
    if (length > 0) last_char = dtmfs_.charAt(length - 1);
 
    dtmfs = dtmfs_;

    // With a terminator, fewer than four keys before it is final (NO_MATCH); without one, fewer
    // than four is only incomplete, and four or more are validated at once without waiting for the
    // terminator.
    if (last_char == term_char)
    {
 	    dtmfs = dtmfs_.substring(0, length - 1);
 	    if (dtmfs.length() < 4)
 	      return(NO_MATCH);
    }
    else if (dtmfs.length() < 4)
         return(NEED_MORE);

    hh = dtmfs.substring(0, 2);
 
    mm = dtmfs.substring(2, 4);

    // Worked example: 0930 gives hour 9 and minute 30 and matches; 2500 fails the hour test and
    // 0960 the minute test; a pair that is not a number, such as one containing a star, throws and
    // falls to the catch, which returns NO_MATCH.
    try
	{
	   Integer Ihh = new Integer(hh);
	 		   
	   if(Ihh.intValue() >= 24) 
	    return(NO_MATCH);             // 2500
	    
	   Integer Imm = new Integer(mm);
	 			  
	   if(Imm.intValue() >= 60)    
	    return(NO_MATCH);        // 0960
	 
	}
	
    catch(Exception e) {
		return(iret);
	}
    
    BuiltInTimeExactMatch(field);
    iret = EXACT_MATCH;

    return(EXACT_MATCH);
    
 }

 public static void BuiltInTimeExactMatch(TagXML field)
  {
    String dtmfs = FIA_Option.getMeaningfulDTMFs(field, RunVXML.getDTMFqueue());

    field.vxml_data.value.type = FIA_Value.TYPE_STRING;
    // The value is the meaningful keys with h appended, e.g. 0930 becomes 0930h.
    field.vxml_data.value.s_value = dtmfs + "h";
    return;
  }
  
// Built-in-date  4

  public static int BuiltInDate(TagXML field, String dtmfs_, String Stype)
  {
    char term_char;

    char last_char = (char)0;

    term_char = FIAProperties.getTermChar(field);

    int length = dtmfs_.length();
    if (length > 0) last_char = dtmfs_.charAt(length - 1);

    // Eight keys are needed, e.g. 20040101. The terminator form rejects shorter input, the open
    // form waits for more, and no part of the date is range-checked.
    if (last_char == term_char)
    {
      String dtmfs = dtmfs_.substring(0, length - 1);
      if (dtmfs.length() < 8)
        return(NO_MATCH);         // invalid date 20040
    }
    else if (dtmfs_.length() < 8)
           return(NEED_MORE);

    BuiltInDateExactMatch(field);
    return(EXACT_MATCH);
  }

  public static void BuiltInDateExactMatch(TagXML field)
  {
    String dtmfs = FIA_Option.getMeaningfulDTMFs(field, RunVXML.getDTMFqueue());

    field.vxml_data.value.type = FIA_Value.TYPE_STRING;
    field.vxml_data.value.s_value = dtmfs;
    return;      
  }
  
// Built-in-number  5

  public static int BuiltInNumber(TagXML field, String dtmfs_, String Stype)
  {
    boolean finalDtmfs = false;

    char term_char;
    char last_char;

    int iret = NO_MATCH;

    term_char = FIAProperties.getTermChar(field);

    last_char = (char)0;
    int length = dtmfs_.length();
    if (length > 0) last_char = dtmfs_.charAt(length - 1);

    // Same completion rule as the phone type: no length limit, and NEED_MORE until the termination
    // key arrives.
    if (last_char == term_char)
    {
      finalDtmfs = true;
      dtmfs_.substring(0, length - 1);
    }

    if (!finalDtmfs)	 
    {
     iret = NEED_MORE;
     return(iret);
    }

    BuiltInNumberExactMatch(field);

    iret = EXACT_MATCH;
    return(iret);
  }

  public static void BuiltInNumberExactMatch(TagXML field)
  {
    String dtmfs = FIA_Option.getMeaningfulDTMFs(field, RunVXML.getDTMFqueue());
    
    // A star acts as the decimal point, e.g. 12*5 is stored as 12.5; without one, strRstr's null
    // result leaves the keys as typed.
    String number = JUtilities.strRstr(dtmfs, "*", "."); 
    
    if (number == null) number = dtmfs;

    field.vxml_data.value.type = FIA_Value.TYPE_STRING;
    field.vxml_data.value.s_value = number;

    return;  
  }  

// Built-in-currency  3

  public static int BuiltInCurrency(TagXML field, String dtmfs_, String Stype)
  {
    boolean finalDtmfs = false;

    char term_char;
    char last_char;
    int iret = NO_MATCH;

    term_char = FIAProperties.getTermChar(field);
    
    last_char = (char)0;
    int length = dtmfs_.length();
    if (length > 0) last_char = dtmfs_.charAt(length - 1);

    if (last_char == term_char)
    {
      finalDtmfs = true;
      dtmfs_.substring(0, length - 1);
    }

    if (!finalDtmfs)	 
    {
     iret = NEED_MORE;
     return(iret);
    }

    BuiltInCurrencyExactMatch(field);
    iret = EXACT_MATCH;
    return(iret);
  }

  public static void BuiltInCurrencyExactMatch(TagXML field)
  {
    
    String dtmfs = FIA_Option.getMeaningfulDTMFs(field, RunVXML.getDTMFqueue());
   
    // Assuming U.S. currency
    
    String cur = JUtilities.strRstr(dtmfs, "*", ".");  
    if (cur == null) cur = dtmfs;
 
    // Currency follows the number rule with a USD prefix, e.g. 12*50 becomes USD12.50 and 40
    // becomes USD40.
    cur = "USD" + cur;

    field.vxml_data.value.type = FIA_Value.TYPE_STRING;
    field.vxml_data.value.s_value = cur;

    return;  
  }

  // Built-in-boolean  1

  public static int BuiltInBoolean(TagXML field, String theDTMFs, String Stype)
  {
    String StypePars;
    Vector Vtype;
    
    boolean finalDtmfs;

    char term_char;
    char last_char;

    int iret;
    int yes,no;

    int start = JUtilities.strstr(Stype, "?", 0);
    
    // Defaults map key 1 to true and key 2 to false. The y= and n= parameters override them, and a
    // value that cannot be parsed leaves the default in place.
    yes = 1;

    no = 2;

    if (start > 0) {
	    StypePars = Stype.substring(start + 1);
	    Vtype = JUtilities.strtok(StypePars, ";");
      
	    if ((Vtype != null)&&(Vtype.size() > 0)) {
		    Enumeration e = Vtype.elements();
		    while (e.hasMoreElements())
		    {
		      String typePar = (String) e.nextElement();
		      typePar = JUtilities.RemoveWhiteSpaces(typePar).toLowerCase();
		      // Each ;-separated token has its white space removed and is lowercased before the y
		      // and n keys are looked up.
		      String typeParValue = JUtilities.getKeyValue(typePar, "y");
		      if (typeParValue != null) {
				yes = 1;
				try {
				  yes = new Integer(typeParValue);
				} catch(Exception ex) {}
		      }
		      else {
				typeParValue = JUtilities.getKeyValue(typePar, "n");
				if (typeParValue != null) {
				  no = 2;
				  try {
					no = new Integer(typeParValue);
				  } catch(Exception ex) {}
				}
	      }
	    } // of while()
	    } // of valid <field type>
	 } // of types
    
	 iret = NO_MATCH;

	 // Equal codes would make one key mean both answers, so every input is rejected.
	 if (yes == no) return(iret);                // Invalid param "y=n"

	 finalDtmfs = false;

	 term_char = FIAProperties.getTermChar(field);
    
	 last_char = (char)0;
     int length = theDTMFs.length();
     if (length > 0) last_char = theDTMFs.charAt(length - 1);

     if (last_char == term_char)
     {
       finalDtmfs = true;
       theDTMFs.substring(0, length - 1);
     }

	 // Only the last key is judged, so a trailing terminator can never be a yes or no answer and
	 // rejects the input.
	 if (finalDtmfs)	  return(iret);

	 // At this time we have 1 char which may or may not match

	 String Slast = (new Character(last_char)).toString();
	 // The last key is compared with the decimal text of yes and no, so only single-digit codes
	 // can ever match, e.g. y=7 accepts 7 but y=10 matches nothing. Any other key gives NO_MATCH
	 // rather than NEED_MORE.
	 String Syes  = (new Integer(yes)).toString();
	 String Sno   = (new Integer(no)).toString();

	 if (Slast.equals(Syes))
	 {
	  BuiltInBooleanExactMatch(field, true);
	  iret = EXACT_MATCH;
	 }
	 else if (Slast.equals(Sno))
	 {
	   BuiltInBooleanExactMatch(field, false); 
	   iret = EXACT_MATCH;
	 }
      
     return(iret);
  }

  public static void BuiltInBooleanExactMatch(TagXML field, boolean bres)
  {
    String Sres;
    
    if (bres) Sres = "true";
    else      Sres = "false";

    field.vxml_data.value.type = FIA_Value.TYPE_STRING;
    field.vxml_data.value.s_value = Sres;

    return;  
  }

  // Built-in-digits  2

  public static int BuiltInDigits(TagXML field, String theDTMFs, String Stype)
  {
    boolean finalDtmfs;

    String StypePars;

    Vector Vtype;

    char term_char;

    char last_char;

    int start;

    // The defaults give the open range 0..1000; digitsOnlyLength stays -1 unless length= is set.
    int digitsOnlyLength    = -1;
    int digitsMinLength     = 0;
    int digitsMaxLength     = 1000;

    int iret;
    
    String dtmfs;

    start = JUtilities.strstr(Stype, "?", 0);

    if (start > 0) {
	    StypePars = Stype.substring(start + 1);
	    Vtype = JUtilities.strtok(StypePars, ";");
	    if ((Vtype != null)&&(Vtype.size() > 0)) {
		    Enumeration e = Vtype.elements();
		    while (e.hasMoreElements())
		    {
		      String typePar = (String) e.nextElement();
		      typePar = JUtilities.RemoveWhiteSpaces(typePar).toLowerCase();
		      // minlength and maxlength are tried before length, so each token sets at most one
		      // limit, and a bad number restores that limit's default.
		      String typeParValue = JUtilities.getKeyValue(typePar, "minlength");
		      if (typeParValue != null) {
				digitsMinLength = 0;
				try {
				  digitsMinLength = new Integer(typeParValue);
				} catch(Exception ex) {}
		      }
		      else {
				typeParValue = JUtilities.getKeyValue(typePar, "maxlength");
				if (typeParValue != null) {
				  digitsMaxLength = 1000;
				  try {
					digitsMaxLength = new Integer(typeParValue);
				  } catch(Exception ex) {}
				}
				else {
				  typeParValue = JUtilities.getKeyValue(typePar, "length");
				  if (typeParValue != null) {
					digitsOnlyLength = -1;
					try {
					  digitsOnlyLength = new Integer(typeParValue);
					} catch(Exception ex) {}
				  }
				}
		      }
	      } // while() - main loop
    }	// if (vt)
	} // if (start > 0)
	   
	 // Contradictory limits, e.g. minlength=6;maxlength=3, reject every input.
	 if (digitsMinLength > digitsMaxLength) 
	       return(NO_MATCH);

	 finalDtmfs = false;
	 term_char = FIAProperties.getTermChar(field);
	 
	 last_char = (char)0;
     int length = theDTMFs.length();
     if (length > 0) last_char = theDTMFs.charAt(length - 1);

    
     dtmfs = theDTMFs;
	

     // The length tests below count keys without the terminator, while the stored value comes from
     // the DTMF queue.
     if (last_char == term_char)
     {
       finalDtmfs = true;
       dtmfs = theDTMFs.substring(0, length - 1);
     }

     // A positive length= overrides min and max. With length=4, 123 needs more, 1234 matches at
     // once, 12345 rejects, and 123 followed by the terminator rejects.
     if (digitsOnlyLength > 0) 
     {
	   if (dtmfs.length() == digitsOnlyLength)
	    {
	     BuiltInDigitsExactMatch(field);
	     iret = EXACT_MATCH;
	     return(iret);
	    }
	   else if (dtmfs.length() > digitsOnlyLength)
	         return(NO_MATCH);
	   else if (finalDtmfs)  return(NO_MATCH);
	        else return(NEED_MORE);
     }

     // Range of valid digits of length N: [digitsMinLength..digitsMaxLength]
     // [0..1000] is the default

     if (dtmfs.length() < digitsMinLength)
     {
       // With minlength=2;maxlength=5 and # as the termination key: 1 waits, 1# rejects, 12 waits,
       // 12# matches, 12345 matches without a terminator, and 123456 rejects.
       if (finalDtmfs) return(NO_MATCH);
       else            return(NEED_MORE);
     }
     else if (dtmfs.length() > digitsMaxLength)
             return(NO_MATCH);

     else if (dtmfs.length() == digitsMaxLength)
     {
       // Yes: upper limit reached - satisfy the need to stop
       BuiltInDigitsExactMatch(field);
       iret = EXACT_MATCH;
     }
     else if (finalDtmfs)
     {
       // Yes: under digitsMaxLength but we stop receiving dtmfs

       BuiltInDigitsExactMatch(field);
       iret = EXACT_MATCH;
     }
     else return(NEED_MORE);
             
    return(iret);
  }

  public static void BuiltInDigitsExactMatch(TagXML field)
  {
    String dtmfs = FIA_Option.getMeaningfulDTMFs(field, RunVXML.getDTMFqueue());

    field.vxml_data.value.type = FIA_Value.TYPE_STRING;
    field.vxml_data.value.s_value = dtmfs;

    return;
  }

}
