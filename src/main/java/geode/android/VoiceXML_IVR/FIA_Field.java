package geode.android.VoiceXML_IVR;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Static helpers that run one VoiceXML field: reorder its children, wait for DTMF or voice input,
 * match it and fill the shadow variables.
 */
public class FIA_Field {
	
	// field types
	public static final int TYPE_NONE = 0;
	public static final int TYPE_BOOLEAN = 1;
	public static final int TYPE_DIGITS = 2;
	public static final int TYPE_CURRENCY = 3;
	public static final int TYPE_DATE = 4;
	public static final int TYPE_NUMBER = 5;	
	public static final int TYPE_PHONE = 6;	
	public static final int TYPE_TIME = 7;	
	
	// possible return types of ProcessDTMFInput and ProcessVoiceInput
	public static final int FIELD_RETURN_TYPE_FALSE = 0;  
	public static final int FIELD_RETURN_TYPE_TRUE = 1;
	public static final int FIELD_RETURN_TYPE_CONTINUE = 2;
	
	/**
	 * Tag name of the synthetic child that addGeodeSeparator inserts. getGeodeSeparator finds it
	 * by exact string comparison, so both must use this constant.
	 */
	public static final String GEODE_SEPARATOR = "geode_separator";
	
	/**
	 * Collects the field's children that map to 29 (the <option> tags) into vxml_data.options. The
	 * options vector is created first, so callers can call size() on it even when the field has no
	 * children.
	 */
	public static void addFieldOptions(TagXML field)
	{			
			if (field.vxml_data.options == null)
				field.vxml_data.options = new Vector<FIA_Option>();
			
			Vector children = field.children;			
			
			if (children == null || children.size() == 0)
                return;
			
			// get all options tags
			Enumeration e = children.elements();
            while (e.hasMoreElements()) 
            {
                TagXML child = (TagXML) e.nextElement();
                int mappped_name = VXMLconsistency.MapNameToNumber( child.tag );
				// Options are appended in document order, and the matchers later read them in that
				// order.
				if (mappped_name == VXMLconsistency.VXML_option)
				{	
		            FIA_Option option = FIA_Option.AddParsedOption(child);
		            
		            field.vxml_data.options.addElement(option);
				}
             }             
        }
   
	/**
	 * Builds the DTMF and voice grammar vectors only once, on the first call. A grammarsDTMF
	 * vector that is not null marks the work as done, so both vectors are created together and
	 * grammarsVOICE is not checked.
	 */
	public static void addFieldGrammars(TagXML field)
	{			
			if (field.vxml_data.grammarsDTMF == null)
			{
				field.vxml_data.grammarsDTMF = new Vector<FIA_Grammar>();
				field.vxml_data.grammarsVOICE = new Vector<FIA_Grammar>();
				// Reads the modal flag, which addGeodeSeparator sets before it calls this method.
				boolean modal = field.vxml_data.modal;
				FIA_Grammar.addGrammars(field, modal);
								
				String Stype = TagXML.getTagParameter(field, "type");
				
				// field of Geode speech -recognition type
				if (Stype != null)
				{
					field.vxml_data.speech_enabled = true;								
				}
			}
		}
	
	/**
	 * Reorders the field's children into prompts, options, filled and then the rest, and inserts
	 * one <geode_separator> after the leading prompts. A separator that is already present makes
	 * this a no-op, so processField can call it on every pass.
	 */
	public static void addGeodeSeparator( TagXML field )
	{
		Vector children = field.children;			
			
		if (children == null )
            return;
		
		TagXML geode_separator = FIA_Field.getGeodeSeparator( field );
		
		// child <geode_separator> is already added
		if (geode_separator != null)
			return;
		
		// extract field params
		String field_name = TagXML.getTagParameter(field, "name");
		if (field_name == null) 
		{
			JUtilities.Log(2,"processField: field has no name"); 
			field_name = "";
		}
		
		// The slot defaults to the name. A field without a name gets an empty name and an empty
		// slot.
		String field_slot = TagXML.getTagParameter(field, "slot");
		
		// "slot" attribute: optional with default value = "name" attribute value 
		if (field_slot == null)
			field_slot = field_name;
			
		// set field slot
		field.vxml_data.slot = field_slot;	
			
		// store field modal flag
		String modal_string = TagXML.getTagParameter(field, "modal");
		
		// Only a case-insensitive "true" turns modal on; a missing value or any other value turns
		// it off.
		if (modal_string == null)
			field.vxml_data.modal = false;
		else if(modal_string.equalsIgnoreCase("true")) 
			field.vxml_data.modal = true;
		else 
			field.vxml_data.modal = false;			
			
		// Options take priority. Grammars are built only when the field has no <option> children.
		addFieldOptions( field );
		if (field.vxml_data.options == null || field.vxml_data.options.size() == 0)
			addFieldGrammars( field );
		
		// copy elements to the temporary queue		 					 

		Vector childrenNew = new Vector();
		Enumeration e = children.elements();
		
		// add any <audio> <prompt> and <tts_geode> tags first
		while (e.hasMoreElements()) 
        {
            TagXML child = (TagXML) e.nextElement();
            int mappped_name = VXMLconsistency.MapNameToNumber( child.tag );
			if (mappped_name == VXMLconsistency.VXML_prompt || 
				mappped_name == VXMLconsistency.VXML_audio ||
				mappped_name == VXMLconsistency.VXML_geode_tts)
				childrenNew.addElement(child);
        }
		
		e = children.elements();
		
		// add the <options> sublist
		while (e.hasMoreElements()) 
        {
            TagXML child = (TagXML) e.nextElement();
            if (VXMLconsistency.MapNameToNumber( child.tag) == VXMLconsistency.VXML_option)
            	childrenNew.addElement(child);
        }

		e = children.elements();
		
		// add the <filled> tags sublist
		while (e.hasMoreElements()) 
        {
            TagXML child = (TagXML) e.nextElement();
            if (VXMLconsistency.MapNameToNumber( child.tag) == VXMLconsistency.VXML_filled)
            	childrenNew.addElement(child);
        }
        
		e = children.elements();
		
        // add the remaining elements
		while (e.hasMoreElements())
        {
            TagXML child = (TagXML) e.nextElement();
            int mappped_name = VXMLconsistency.MapNameToNumber( child.tag );
			// This must exclude exactly the codes picked by the three passes above. Otherwise a
			// child would be copied twice or dropped.
			if (mappped_name != VXMLconsistency.VXML_prompt && 
				mappped_name != VXMLconsistency.VXML_audio &&
				mappped_name != VXMLconsistency.VXML_geode_tts &&
				mappped_name != VXMLconsistency.VXML_option &&
				mappped_name != VXMLconsistency.VXML_filled)
				childrenNew.addElement(child);        }
   
		// replace with the new children
		field.children = childrenNew;
			
		// Re-read because field.children now points to the reordered vector.
		children = field.children;
		
		// add the <geode_separator> tag - independent way of processing the field end
		
		// create new tag
		TagXML geode_sep = new TagXML();
		geode_sep.tag = FIA_Field.GEODE_SEPARATOR;
		geode_sep.parent = field;
			
		// insert at the front of the list when it is empty or doesn't start with prompts
		TagXML first_child = children.isEmpty() ? geode_sep : (TagXML) children.elementAt( 0 );
		int first_mapped_name = VXMLconsistency.MapNameToNumber( first_child.tag );
		if ( first_mapped_name != VXMLconsistency.VXML_prompt && 
			 first_mapped_name != VXMLconsistency.VXML_audio &&
			 first_mapped_name != VXMLconsistency.VXML_geode_tts )
		{
			 children.insertElementAt( geode_sep, 0 );
			 return;
		}
		else
		{
		  // insert to the place right after last propmpt at begining of 
		  // the list
		  int count = 0;
		  e = children.elements();
	      while (e.hasMoreElements()) 
	      {
	          TagXML child = (TagXML) e.nextElement();
	          int mappped_name = VXMLconsistency.MapNameToNumber( child.tag );  
	          if ( mappped_name != VXMLconsistency.VXML_prompt && 
	        	   mappped_name != VXMLconsistency.VXML_audio &&
	        	   mappped_name != VXMLconsistency.VXML_geode_tts )
	        	  break;
	          count++;
	      }
	      
	      // add when at the end of the list
	      if (count == children.size() )
	     	 children.addElement(geode_sep);
	      else
	      {	
	    	// insert into the middle of the list
	    	children.insertElementAt( geode_sep, count );
	      }
		}
	}
	
	/**
	 * Returns the first child whose tag equals GEODE_SEPARATOR, or null when there is none or
	 * children is null. It searches only direct children.
	 */
	public static TagXML getGeodeSeparator( TagXML node )
	{				
		Vector children = node.children;
		
		if (children == null)
            return null;
		
		Enumeration e = children.elements();
        
        // try to find <geode_separator>
        while (e.hasMoreElements()) 
        {
            TagXML child = (TagXML) e.nextElement();
            if (child.tag.equals( FIA_Field.GEODE_SEPARATOR ))
            	return child;
        }
        
        return null;
	}
	
	// generalized processing point for all VXML_1 field types
	public static boolean processField(TagXML field, VXMLevent event)
	{
		// This guard returns true, the same value as "handled, stop".
		if (FIA.InfLoopPreventor())
			return true;
		
		FIA.printProcessed(field, "Field");
		
		// clear executed thrown events (from previous run)
		VXMLevent.clearFieldTypeThrownEvents();
		
		// try to limit loop counts for the field
		field.vxml_data.vxml_count++;
		// Set on every entry. The <geode_catch> case may clear it while the field is still empty.
		field.vxml_data.reprompt = true;
		
		// extract field params
		String field_name = TagXML.getTagParameter(field, "name");
		if (field_name == null) 
		{
			JUtilities.Log(2,"processField: field has no name"); 
			field_name = "";
		}
		
		// reset form items this the field belongs to 		
		FIA_Clear.clearFilled(field, field_name);
		
		// initalize temporary variables
		field.vxml_data.commonVars = new Vector<Parameters_FIA_Value>();
		field.vxml_data.shadowVars = new Vector<Parameters_FIA_Value>();
		
		// this tells that item has to be exececuted although vairables
		// that are in it's  "expr" or 'cond' attributes can be initialized
		field.vxml_data.force_execution = false;
		
		// append <geode_separator> to each field - used to catch fall-tru case
		FIA_Field.addGeodeSeparator( field );
		
		// append <geode_catch> to all fields - used to catch any unwanted events
		FIA_Catch.addGeodeCatch(field);
				
		// resume grammar processing
		if (field.vxml_data.speech_enabled)
			Interpret.EnableButtonSpeakExchange(true);
		else 
			Interpret.EnableButtonSpeakExchange(false);
		
		// process children
		Vector children = field.children;
				
		// index may be reset to -1 inside the loop, which restarts the field from its first child
		// after a catch.
		for (int index =0; index < children.size(); index++) 
		{					 
			// check the event queue
			VXMLevent vxml_event = RunVXML.getEventFromQueue();
			
			// some event has happen which stopped application processing
			if (vxml_event != null && vxml_event.event == RunVXML.EVENT_EXIT)
				return true; 
			
			TagXML child = (TagXML) children.elementAt(index);				
									
			boolean bPassed = false;
			boolean bret = false;
          	int mapped_name = VXMLconsistency.MapNameToNumber( child.tag );
          	switch (mapped_name) 
          	{		                											
				case VXMLconsistency.VXML_value:
					bret = FIA_TTS_geode.processTTS_geode(child, "en-us", event); 
					bPassed = true;
					break;
				case VXMLconsistency.VXML_geode_tts:
						bret = FIA_TTS_geode.processTTS_geode(child, "en-us", event); 
					  bPassed = true;
					break;
				case VXMLconsistency.VXML_audio: // <audio>
					bret = FIA_Audio.processAudio(child, "en-us", FIAProperties.MAXAGE_DEFAULT, event);
					bPassed = true;
					break;
				case VXMLconsistency.VXML_prompt: // <prompt>
					bret = FIA_Prompt.processPrompt(child, event);
					bPassed = true;
					break;
				case VXMLconsistency.VXML_filled: // <filled>
					  bret = FIA_Filled.processFilled(child, event);
					  bPassed = true;
					break;				
				case VXMLconsistency.VXML_geode_separator: // <geode_separator>
				      bret = FIA_Field.processFieldSeparator(field, event);					
				      bPassed = true;
					  break;
				// A value type of 0 means the field is still empty.
				case VXMLconsistency.VXML_geode_catch: // <geode_catch>
												
					  // reinitialize re-prompt flag before processing catch elements if field is empty
					  // this to avoid infinite re-prompts with no input
					  if (field.vxml_data.value.type == FIA_Value.TYPE_UNDEFINED)
						  field.vxml_data.reprompt = false;
					
					  // process event in the field scope
					  bret = FIA_Catch.processCatch(field, null);
					  bPassed = true;
					      		
					  // break if recognized input was matched to one of the grammars
					  TagXML form = FIA.findParentTypeForm(field);
					  boolean bforce_exec = FIA.isThereForceExecItems(form);
					  // Loops back only while the field is empty, no form item forces execution
					  // and the call is still connected. Any of these three ends the loop.
					  if (!bforce_exec && field.vxml_data.value.type == FIA_Value.TYPE_UNDEFINED && !FIA_Disconnect.disconnected)
						// loop through the whole field again
						index = -1;
					  break;
									
				  default:
					  break;
          	}
          	
          	// A child returning true ends the field processing; the speech button is turned off on
          	// this exit as well.
          	if (bPassed && bret)
          	{
          		Interpret.EnableButtonSpeakExchange(false);
          		return true; 
          	}
        }
		  
		// if got here delete all thrown events from the queue
		VXMLevent.clearFieldTypeThrownEvents();
		
		// form can be reentered again
    	field.vxml_data.vxml_count = 0;
    	
    	// dissable speech processing before scorlling down
    	Interpret.EnableButtonSpeakExchange(false);
		
		// false means the field ran to its end without any child taking over.
		return false;
	}
			
	//================================================
	//            field separator
	//================================================ 	
	
	public static boolean processFieldSeparator(TagXML field, VXMLevent event)
	{
		  // nothing to process once disconnected
		  // no event will be thrown in this case		 
		  if ( FIA_Disconnect.disconnected )
			  return false; 
		  
		  // activate bargein
		  Interpret me  = Interpret.me;
		  Interpret.setBargein( true );
									      			      		      		      		     
		  int sleep_interval = 0;	
		  TagXML geode_separator = FIA_Field.getGeodeSeparator( field );
		  
		  // The wait uses the "timeout" property looked up on the separator tag. If that tag is
		  // missing, the lookup gets null.
		  sleep_interval = FIAProperties.extractMsecValue( FIAProperties.getPropertyValue( geode_separator, "timeout" ), "timeout" );
		    		    
		  // if both DTMF queue and Recognized queue are empty sleep
		  // for timeout interval and wait until input is received
		  // otherwise continue
		  if ( !FIA_Field.IsAnyInput() )	
		  {			  
			  // Code 14 is set as the timeout reason here and checked on the event that select()
			  // returns, which is how a timeout with no input is told apart.
			  RunVXML.setRunTimeout(field, sleep_interval, RunVXML.REASON_NOINPUT_TIMEOUT);
			  
			  VXMLevent processed_event = RunVXML.select();
			  
			  // return when disconnect event
			  if ( FIA_Disconnect.disconnected )
			  {
				  FIA_Catch.processCatch( field, null );
				  return true;
			  }
			  
			  // thrown noinput event ? return back
			  if ( processed_event.reason == RunVXML.REASON_NOINPUT_TIMEOUT )
			  {
				  // Queues noinput and returns false, so the following <geode_catch> child can
				  // handle it in the field loop.
				  RunVXML.addEvent( RunVXML.EVENT_FIA_CONTINUE, RunVXML.REASON_CATCH_INVOKE, "noinput" );
				  VXMLevent.addThrownEvents( "noinput" );
				  return false; 
			  }					  
		   }		
		  
		  // if got here  transfer the input  queue into FIA_Values list				  
		  if (FIA_Field.isDTMFInputType())
		  {
			  int ret_type = FIA_Field.ProcessDTMFInput(field, event);
			  
			  if (ret_type == FIA_Field.FIELD_RETURN_TYPE_FALSE)
				  return false;
			  if (ret_type == FIA_Field.FIELD_RETURN_TYPE_TRUE)
				  return true;
			  				  
			  // if continue fall-thru case
		  }
		  else
		  {	
			  // catch from gui-help ?
			  if (event.reason == RunVXML.REASON_SEARCH)
			  {
				  // Fills the field from Search.AirCode as a string value and skips matching.
				  field.vxml_data.value.type = FIA_Value.TYPE_STRING;
				  field.vxml_data.value.s_value = Search.AirCode;
			  } 
			  else
			  {  
				  int ret_type = FIA_Field.ProcessVoiceInput(field, event);
				  
				  if (ret_type == FIA_Field.FIELD_RETURN_TYPE_FALSE)
					  return false;
				  if (ret_type == FIA_Field.FIELD_RETURN_TYPE_TRUE)
					  return true;
				  
				  // if continue fall-thru case
			  }
		  }
		  	   			  
		  // create shadow variables
		  Vector shadow = new Vector<Parameters_FIA_Value>();
		  
		  // if dtmf include "DTMF" value type
		  if (FIA_Field.isDTMFInputType()) 
		  {
			  Parameters_FIA_Value par;
			  Parameters_FIA_Value par1;
			  
			  par = new Parameters_FIA_Value("inputmode", "dtmf");
			  shadow.addElement( par );
			  
			  FIA_Value val = new FIA_Value("1.0", FIA_Value.TYPE_FLOAT);
			  par1 = new Parameters_FIA_Value("confidence", val);
			  shadow.addElement( par1 );
		  }
		  else // transfer voice results to shadow variables
		  {
			  Parameters_FIA_Value par;
			  Parameters_FIA_Value par1;
			  Parameters_FIA_Value par2;
			  
			  par = new Parameters_FIA_Value("inputmode", "voice");
			  shadow.addElement( par );
			  
			  FIA_Value val = new FIA_Value(Interpret.RecognitionConfidence + "", FIA_Value.TYPE_FLOAT);
			  par1 = new Parameters_FIA_Value("confidence", val);
			  shadow.addElement( par1 );
			  
			  FIA_Value utter = new FIA_Value(Interpret.RecognitionUtterance, FIA_Value.TYPE_STRING);
			  par2 = new Parameters_FIA_Value("utterance", utter);
			  shadow.addElement( par2 );
			  
			  // interpretation gets the raw utterance string, the same value as utterance.
			  FIA_Value interpr = new FIA_Value(Interpret.RecognitionUtterance, FIA_Value.TYPE_STRING);
			  Parameters_FIA_Value par3 = new Parameters_FIA_Value("interpretation", interpr);
			  shadow.addElement( par3 );
		  }
		  
		  field.vxml_data.shadowVars = shadow;
		 
		  // clear recognition result vector - if any
		  RunVXML.clearDTMFqueue();
		  Interpret.resetRecognition();
		  
		  return false;
	}
	
	/**
	 * True when the DTMF queue holds any characters, or when recognition results exist and are not
	 * empty.
	 */
	public static boolean IsAnyInput()
	{
		return !RunVXML.getDTMFqueue().equals("") || 
		   	   Interpret.RecognizedResults != null && 
			   Interpret.RecognizedResults.size() != 0;
	}
	
	/**
	 * Recognition results being null means DTMF mode, even when the DTMF queue is empty.
	 */
	public static boolean isDTMFInputType()
	{
		return 	Interpret.RecognizedResults == null;
	}
	
	/**
	 * Matches the DTMF queue, waiting for more digits while the match is partial. It returns
	 * CONTINUE on a full match, TRUE when a link or disconnect takes over, and FALSE after queuing
	 * nomatch.
	 */
	public static int ProcessDTMFInput( TagXML field, VXMLevent event )
	{
		int sleep_interval; 
		TagXML geode_separator = FIA_Field.getGeodeSeparator( field );
		    		   
	    String Proper = FIAProperties.getPropertyValue( geode_separator, "timeout" ); 
		sleep_interval = FIAProperties.extractMsecValue(Proper,"timeout"); 
		    	    
		// this is waiting/matching loop
		while (true)	
		{
			// dtmf input -if any
		    String partial = RunVXML.getDTMFqueue();
			   
		    // 3 = no match
		    int ret_type = FIA_BuiltIn.NO_MATCH; 
		    
			// if <option>'s available try any options ?
			if (field.vxml_data.options.size() > 0)
		    {
				// Each pass matches the whole queue again, which by then includes any digits
				// received during the last wait.
				ret_type = FIA_Option.matchToOptions(field, field.vxml_data.options, partial);
		    }
		    else
		    {
		    	// try builtin grammars
		    	if (FIA_Field.IsBuiltInGrammars(field))
		    	{
		    		// only access to 'field' as a tag is allowed
		    		ret_type = FIA_BuiltIn.matchToType(field, field, partial);
		    	}
		    	else // try <grammar>'s
		    	{		    	
		    		// When no option, builtin type or DTMF grammar applies, the code stays at 3
		    		// and the input becomes a nomatch.
		    		if (field.vxml_data.grammarsDTMF.size() > 0)
		    			ret_type = FIA_Grammar.processGrammarsDTMF(field);
		    	}
		    }
				 
			// matched to any of the internal options/grammars ?
			if (ret_type == FIA_BuiltIn.EXACT_MATCH)			 
				break; 
			
			// try <link> ?
			if (ret_type == FIA_BuiltIn.NO_MATCH)
			{
			  // does field has <link> on DTMF ?
			  TagXML link = FIAProperties.getCommonTag(field, "link");
			  if (link != null)
			  {
				if (FIA_Link.processLink(link, event, partial ))
				{
				  RunVXML.clearDTMFqueue();
				  Interpret.resetRecognition();
				  
				  return FIA_Field.FIELD_RETURN_TYPE_TRUE;
				}
			  }						  
			}
			
			// not found ? nomatch
			if (ret_type == FIA_BuiltIn.NO_MATCH)
			{
				RunVXML.addEvent( RunVXML.EVENT_FIA_CONTINUE, RunVXML.REASON_CATCH_INVOKE, "nomatch" );
				VXMLevent.addThrownEvents( "nomatch" );
				RunVXML.clearDTMFqueue();
				Interpret.resetRecognition();
				return FIA_Field.FIELD_RETURN_TYPE_FALSE; 
			}
			
			// After the first pass, waits use interdigittimeout instead of timeout.
			Proper = FIAProperties.getPropertyValue( geode_separator, "interdigittimeout" ); 
			sleep_interval = FIAProperties.extractMsecValue(Proper,"interdigittimeout"); 
			
			// partial match: wait next DTMF until end of interdigit interval
			if (ret_type == FIA_BuiltIn.NEED_MORE)
			{
				  // include currently received DTMF string 
				  RunVXML.setRunTimeout(field, sleep_interval, RunVXML.REASON_INTERDIGIT_TIMEOUT); 
				  Interpret.EnableButtonSpeakExchange( false );			  
				  // Whatever event select() returns is ignored. The loop just matches the queue
				  // again, so it ends only on a full match, a no match or a disconnect.
				  RunVXML.select();
				  
				  // return when disconnect event
				  if (FIA_Disconnect.disconnected)
				  {
					  FIA_Catch.processCatch( field, null );
					  return FIA_Field.FIELD_RETURN_TYPE_TRUE;
				  }					
			}
		 }  
		
		 return FIA_Field.FIELD_RETURN_TYPE_CONTINUE;
	}
	
	//================================================
	//            ProcessVoiceInput
	//================================================	
	
	// fall-thru case of dtmf processing
	public static int ProcessVoiceInput( TagXML field, VXMLevent event )
	{
		int sleep_interval; 
		TagXML geode_separator = FIA_Field.getGeodeSeparator( field );
		    		   
	    String Proper = FIAProperties.getPropertyValue( geode_separator, "timeout" ); 
		sleep_interval = FIAProperties.extractMsecValue(Proper,"timeout");
		    	    
		// 3 = no match
		int ret_type = FIA_BuiltIn.NO_MATCH;
		
		// now try to match any grammars/builtins
		if (field.vxml_data.options.size() > 0)
		{
			ret_type = FIA_Option.matchToOptionsVoice(field, field.vxml_data.options, Interpret.RecognizedResults);
		}
		else
		{
		   	// try builtin grammars
		   	if (FIA_Field.IsBuiltInGrammars(field))
		   	{
		   		// only access to 'field' as a tag is allowed
		   		ret_type = FIA_BuiltInVoice.matchToType(field, field, Interpret.RecognizedResults);
		   	}
		   	else // try <grammar>'s
		   	{		    	
		   		if (field.vxml_data.grammarsVOICE.size() > 0)
		   			ret_type = FIA_Grammar.processGrammarsVOICE(field);
		   	}
		}
		
		// A match is turned into CONTINUE, so the caller goes on to fill the shadow variables.
		if (ret_type == FIA_BuiltIn.EXACT_MATCH)	
		{
			return FIA_Field.FIELD_RETURN_TYPE_CONTINUE;
		}
		
		// try <link> ?
		if (ret_type == FIA_BuiltIn.NO_MATCH)
		{
		  // does field has <link> ?
		  TagXML link = FIAProperties.getCommonTag(field, "link");
		  
		  if (link != null)
		  {
			 if (FIA_Link.processLinkVoice(link, event, Interpret.RecognizedResults))
			 {
			   RunVXML.clearDTMFqueue();
			   Interpret.resetRecognition();
			   
			   return FIA_Field.FIELD_RETURN_TYPE_TRUE;
			 }
		  }						  
		}
		
		// check if there is any help catch
		if (ret_type == FIA_BuiltIn.NO_MATCH )
		{
		  // catch is processed within current scope and gets
		  // executed on the first help attribute match
		  if (FIA_Grammar.matchCatchHelp() == 1)
		  {
			  RunVXML.addEvent( RunVXML.EVENT_FIA_CONTINUE, RunVXML.REASON_CATCH_INVOKE, "help" );
			  VXMLevent.addThrownEvents( "help" );			
		  }
		  else // nomatch
		  {
			  RunVXML.addEvent( RunVXML.EVENT_FIA_CONTINUE, RunVXML.REASON_CATCH_INVOKE, "nomatch" );
			  VXMLevent.addThrownEvents( "nomatch" );
		  }
			  
		  RunVXML.clearDTMFqueue();
		  Interpret.resetRecognition();				
		  return FIA_Field.FIELD_RETURN_TYPE_FALSE;
		}
		
		return FIA_Field.FIELD_RETURN_TYPE_CONTINUE;
	}
	
	/**
	 * True when the "type" attribute contains any builtin type name as a substring, so a value
	 * such as "digits?length=4" still counts. A missing type gives false.
	 */
	public static boolean IsBuiltInGrammars(TagXML field)
	{	
		boolean bres = false;
		
		String Stype = TagXML.getTagParameter(field, "type");
		
		if (Stype != null)
		{			
			if  (JUtilities.strstr(Stype,"digits", 0) >=0) 
				bres = true;
			else if  (JUtilities.strstr(Stype,"boolean", 0) >=0)	
				bres = true;
			else if  (JUtilities.strstr(Stype,"currency", 0) >=0)
				bres = true;
			else if  (JUtilities.strstr(Stype,"date", 0) >=0)	
				bres = true;
			else if  (JUtilities.strstr(Stype,"number", 0) >=0)
				bres = true;
			else if  (JUtilities.strstr(Stype,"phone", 0) >=0)
				bres = true;
			else if  (JUtilities.strstr(Stype,"time", 0) >=0)	
				bres = true;
		}
		
		return bres;
	}

}
