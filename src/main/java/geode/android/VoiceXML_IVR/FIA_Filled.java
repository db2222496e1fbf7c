package geode.android.VoiceXML_IVR;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Runs a <filled> element once its conditions hold, executing its children in document order.
 */
public class FIA_Filled
{	

	/**
	 * Returns true when a child or catch takes over processing. It returns false when the
	 * conditions do not hold, the element has no children, or the children ran to the end.
	 */
	public static boolean processFilled(TagXML filled, VXMLevent event)
	{
		boolean bret = false;		
		
		if (FIA.InfLoopPreventor())
			return true;
		
		if (FIA_Disconnect.disconnected)
			return false;
		
		// "mode" attribute: absent, "any" or "all" are accepted
		String Smode = TagXML.getTagParameter(filled,"mode");
		
		// Any other mode value is logged and returns true, which stops the caller the same way a
		// child taking over would. Only the value is checked; "any" and "all" are treated alike.
		if (Smode != null && !Smode.equalsIgnoreCase("any") && !Smode.equalsIgnoreCase("all"))
		{
			JUtilities.Log(1,"processFilled: Incorrect parameter mode = " + Smode);
			return true;
		}
		
		// extract namelist
		String Snamelist = TagXML.getTagParameter(filled,"namelist");
		Vector Vnamelist;
		
		if (Snamelist != null)
			Vnamelist = JUtilities.strtok(Snamelist);
		else
			Vnamelist = new Vector();
		
		TagXML parent_node = filled.parent;
				
		// if this is <field> rather than <form> pass if field is initialized
		// else if <form> pass if namelist is empty or fields in namelist are initialized
		
		if (parent_node.tag.equals("form"))
		{
			Vector children = parent_node.children;
			// count is the number of named form children that appear in the namelist and already
			// have a value. A name listed twice in the namelist adds two to count for the same
			// child.
			int count = 0;
						
			// do this search only when namelist is not empty  
			if (Vnamelist.size() > 0)
			{
				Enumeration e = children.elements();
					    
				while (e.hasMoreElements()) 
				{
					TagXML tag = (TagXML) e.nextElement();
					
					// match to namelist
					String Sname = TagXML.getTagParameter(tag,"name");
					if (Sname != null)
					{
						Enumeration e1 = Vnamelist.elements();
						
			            while (e1.hasMoreElements()) 
			            {
			                String Sname1 = (String) e1.nextElement();
			                
			                if (Sname.equals(Sname1)  && tag.vxml_data.value.type != FIA_Value.TYPE_UNDEFINED )
								count++;
			             }
					}
				}
	            
				// Every namelist entry must match a filled child. One missing or empty entry skips
				// the whole element.
				if (count != Vnamelist.size())
					return false;
			}
		} else {
			// check if field is filled from DTMF input - assume no namelist
			TagXML field = parent_node;
			
			// Under a field, the element runs only after the field has a value.
			if (field.vxml_data.value.type == FIA_Value.TYPE_UNDEFINED  )
				return false;
			
			// if there is non-empty <namelist> this is error - catch it
			if (Vnamelist.size() > 0)
			{
				// thrown error.badfetch
				RunVXML.addEvent( RunVXML.EVENT_FIA_CONTINUE, RunVXML.REASON_CATCH_INVOKE, "error.badfetch" );
				VXMLevent.addThrownEvents( "error.badfetch" );
				
				// try to process in the current scope
				bret = FIA_Catch.processCatch( filled, null );
				
				// If no catch handles error.badfetch, execution carries on into the children.
				if (bret)
				   	  return true;
			}
		}
		// execute fields children in tree order
		
		FIA.printProcessed(filled, "Filled");
		
		Vector children = filled.children;
		
		if (children == null || children.size() == 0)
			return false;
		
		// Marked as executed before the children run, so this stays set even when a child returns
		// early.
		filled.vxml_data.value.node_executed = true;
		
		Enumeration e = children.elements();
        while (e.hasMoreElements()) 
        {
            TagXML child = (TagXML) e.nextElement();
            
            int mappped_name = VXMLconsistency.MapNameToNumber( child.tag );
        	
        	switch (mappped_name)
			{									
				case VXMLconsistency.VXML_goto: // <goto>
					bret = FIA_Goto.processGoto(child, event);
					break;
				case VXMLconsistency.VXML_throw: // <throw>
					  bret = FIA_Throw.processThrow(child, event);
					  break;				  
				case VXMLconsistency.VXML_rethrow: // <rethrow>
					  bret = FIA_Rethrow.processRethrow(child, event);
					  break;
				case VXMLconsistency.VXML_prompt: // <prompt>
					  bret = FIA_Prompt.processPrompt(child, event);
					  break;				
				case VXMLconsistency.VXML_audio: // <audio>
					  bret = FIA_Audio.processAudio(child, "en-us", FIAProperties.MAXAGE_DEFAULT, event);
					  break;
				case VXMLconsistency.VXML_value: 
					  bret = FIA_TTS_geode.processTTS_geode(child, "en-us", event);
					  break;
				case VXMLconsistency.VXML_geode_tts: 
					  bret = FIA_TTS_geode.processTTS_geode(child, "en-us", event);
					  break;
				case VXMLconsistency.VXML_assign: // <assign>
					  bret = FIA_Assign.processAssign(child, event);
					  break;
				case VXMLconsistency.VXML_disconnect: // <disconnect>
					bret = FIA_Disconnect.processDisconnect(child, event, RunVXML.REASON_SYSTEM_DISCONNECT); 
					break;
				case VXMLconsistency.VXML_if: // <if>
					  bret = FIA_If.processIf(child, event);
					  break;
				case VXMLconsistency.VXML_clear: // <clear>
					  bret = FIA_Clear.processClear(child, event);
					  break;
				case VXMLconsistency.VXML_submit: // <submit>
					  bret = FIA_Submit.processSubmit(child, event);
					  break;				  
				// Tags not listed here are skipped and leave bret unchanged.
				default:
			}
        	
        	if (bret == true)
        	   	  return true;
        	
        	// Once the parent has a force-execution item, the remaining children are skipped.
        	if (FIA.isThereForceExecItems(parent_node))
					break;	
        	
           }             
		
		// mark the <filled> element as executed
		filled.vxml_data.value.type = FIA_Value.TYPE_STRING;
		filled.vxml_data.value.s_value = "";
			
		return bret;	
	}

}
