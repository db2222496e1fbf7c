/*
 * Runs the children of a block node in order, sending each to the handler for its mapped tag
 * number, and returns true once any handler reports a jump. Before that, it returns true straight
 * away when FIA.InfLoopPreventor or FIA.InitializeNodeVars returns true. It then sets the node's
 * value to an empty string and clears force_execution. The loop ends at the first child whose
 * handler returns true, or when forced-execution items are pending for the node.
 */
package geode.android.VoiceXML_IVR;

import java.util.Enumeration;
import java.util.Vector;

public class FIA_Block {
	
	// return value:
	
	// true - jump was executed
	// false - no jump
	
	public static boolean processBlock(TagXML node, VXMLevent vxmlevent)
	{		
		// A true result here is reported to the caller as a jump, so none of the children run.
		if (FIA.InfLoopPreventor())
			return true;
		
		boolean bret = FIA.InitializeNodeVars(node);
		if ( bret )
		{
			return true;
		}

		FIA.printProcessed(node, "Block");

		node.vxml_data.value.type = FIA_Value.TYPE_STRING;
		node.vxml_data.value.s_value = "";

		node.vxml_data.force_execution = false;

		// rule #3: move on in the table form top to bottom
		Vector children = node.children;
		if ( children == null || children.size() == 0 ) 
		{
			return false;
		}

		
		for ( Enumeration e= children.elements(); e.hasMoreElements();) 
		{
			TagXML child = (TagXML)e.nextElement();
			int mappped_name = VXMLconsistency.MapNameToNumber(child.tag);
			
			bret = false;
			
			switch ( mappped_name )
			{
			case VXMLconsistency.VXML_assign: // assign
				bret = FIA_Assign.processAssign(child,vxmlevent);
				break;
			case VXMLconsistency.VXML_audio: // audio
				bret = FIA_Audio.processAudio(child,"en-us",FIAProperties.MAXAGE_DEFAULT,vxmlevent);
				break;
			case VXMLconsistency.VXML_clear: // clear
				bret = FIA_Clear.processClear(child,vxmlevent);
				break;
			case VXMLconsistency.VXML_disconnect: // disconnect
				bret = FIA_Disconnect.processDisconnect(child,vxmlevent, RunVXML.REASON_SYSTEM_DISCONNECT);
				break;
			case VXMLconsistency.VXML_exit: // exit
				// Exit has no handler result, so bret is set to true and no later child runs.
				RunVXML.exit(RunVXML.REASON_SYSTEM_EXIT);
				bret = true;
				break;
			case VXMLconsistency.VXML_goto: // goto
				bret = FIA_Goto.processGoto(child,vxmlevent);
				break;
			case VXMLconsistency.VXML_if: // if
				bret = FIA_If.processIf(child, vxmlevent);
				break;
			case VXMLconsistency.VXML_prompt: // prompt
				bret = FIA_Prompt.processPrompt(child,vxmlevent);
				break;
			case VXMLconsistency.VXML_submit: // submit
				bret = FIA_Submit.processSubmit(child,vxmlevent);
				break;
			case VXMLconsistency.VXML_throw: // throw
				bret = FIA_Throw.processThrow(child,vxmlevent);
				break;
			// Both this tag and VXML_geode_tts go to the same handler, with the fixed language
			// "en-us".
			case VXMLconsistency.VXML_value: // TTS_geode
				bret = FIA_TTS_geode.processTTS_geode(child,"en-us",vxmlevent);
				break;
			case VXMLconsistency.VXML_rethrow: // rethrow
				bret = FIA_Rethrow.processRethrow(child,vxmlevent);
				break;
			case VXMLconsistency.VXML_geode_tts: // TTS
				bret = FIA_TTS_geode.processTTS_geode(child,"en-us",vxmlevent);
				break;
			
			}
			if ( bret )
 			{
				return true;
			}
			// stop when items with forced execution are pending
			if ( FIA.isThereForceExecItems(node) )
			{
				break;
			}
		}
		return false;		
	}	
}
