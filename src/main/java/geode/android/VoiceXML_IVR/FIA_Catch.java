/*
 * Runs the handler for a thrown VoiceXML event and manages a synthetic geode_catch child element.
 * processCatch looks at the next event in RunVXML's queue. Only when its reason is
 * REASON_CATCH_INVOKE does it remove the event, record its name in lastEvent, pick the catch
 * element for that name and throw count, check its cond, and run the element's children through
 * the tag-specific processors. addGeodeCatch uses getGeodeCatch, and both rely on the GEODE_CATCH
 * tag name, so a child is added only when none is found.
 */
package geode.android.VoiceXML_IVR;

import java.util.Enumeration;
import java.util.Vector;

public class FIA_Catch {

	/**
	 * Tag name of the synthetic child, which getGeodeCatch compares case-sensitively.
	 */
	public final static String GEODE_CATCH = "geode_catch";
	
	/**
	 * Name of the latest event consumed by processCatch, overwritten on each one; empty until
	 * then.
	 */
	public static String lastEvent = "";

	public static boolean processCatch(TagXML node, VXMLevent someEvent)
	{
		TagXML tagCatch;
		
		String s_cond;
		boolean bret = false;
				
		FIA_Value val;
				
		VXMLevent event = RunVXML.getEventFromQueue();
		
		if (event == null) return(bret);

		// Proceed with execution if an event has been thrown
		
		if (event.reason != RunVXML.REASON_CATCH_INVOKE) return(bret);	

		// The event is only inspected until this point and stays queued when its reason is not a
		// catch invocation.
		RunVXML.discardEventFromQueue();
		
		lastEvent = new String(event.specification);
		
		int eventCount = VXMLevent.getThrownEventCount(event.specification);
		
		// The throw count is passed along with the name so that the handler lookup can depend on
		// how many times this event has been thrown.
		tagCatch = FIAProperties.getCatchTag(node, event.specification, eventCount);
		
		s_cond = TagXML.getTagParameter(tagCatch, "cond");
		
		if (s_cond != null)
		{
			val = FIA_Expr.ExecuteExpr(tagCatch, s_cond);
			
			// A cond that does not give a boolean ends the session with an expression error and
			// reports true; a false cond returns false with the event already consumed.
			if ((val == null) || (val.type != FIA_Value.TYPE_BOOLEAN))
			{
				JUtilities.Log(1, "Catch: Unable to execute cond: " + s_cond);
				RunVXML.exit(RunVXML.REASON_EXPRESSION_ERROR);
				return(true);
			}
			
			if (!val.b_value) 
				return(bret);
		} // of expr = ...
		
		Vector children = tagCatch.children;	

		Enumeration e = children.elements();
		
		while (e.hasMoreElements()) 
		{
			TagXML child = (TagXML)e.nextElement();

			// Using the centralized VoiceXML tag names -> code mapping
			
			int mappped_name = VXMLconsistency.MapNameToNumber(child.tag);
			
			// reprompt acts on the catch element's parent rather than on the child, and unknown
			// tags leave bret as it was.
			switch (mappped_name)
			{
				case VXMLconsistency.VXML_assign:
					bret = FIA_Assign.processAssign(child, event);
					break;
				case VXMLconsistency.VXML_audio:
					bret = FIA_Audio.processAudio(child, "en-us", FIAProperties.MAXAGE_DEFAULT, event);
					break;
				case VXMLconsistency.VXML_clear:
					bret = FIA_Clear.processClear(child, event);
					break;
				case VXMLconsistency.VXML_disconnect:
					bret = FIA_Disconnect.processDisconnect(child, event, RunVXML.REASON_SYSTEM_DISCONNECT);
					break;
				case VXMLconsistency.VXML_exit:
					RunVXML.exit(RunVXML.REASON_SYSTEM_EXIT);
					bret = true;
					break;
				case VXMLconsistency.VXML_goto:
					bret = FIA_Goto.processGoto(child, event);
					break;
				case VXMLconsistency.VXML_if:
					bret = FIA_If.processIf(child, event);
					break;
				case VXMLconsistency.VXML_prompt:
					bret = FIA_Prompt.processPrompt(child, event);
					break;
				case VXMLconsistency.VXML_reprompt:
					bret = FIA_RePrompt.processRePrompt(tagCatch.parent, event);
					break;
				case VXMLconsistency.VXML_submit:
					bret = FIA_Submit.processSubmit(child, event);
					break;
				case VXMLconsistency.VXML_throw:
					bret = FIA_Throw.processThrow(child, event);
					break;
				case VXMLconsistency.VXML_value:
					bret = FIA_TTS_geode.processTTS_geode(child, "en-us", event);
					break;
				case VXMLconsistency.VXML_rethrow:
					bret = FIA_Rethrow.processRethrow(child, event);
					break;
				case VXMLconsistency.VXML_geode_tts:
					bret = FIA_TTS_geode.processTTS_geode(child, "en-us", event);
					break;
				default:
                     break;
			} // of switch
			
			// A child that returns true stops the loop; otherwise only the first child runs,
			// unless the node has forced-execution items.
			if (bret) break;
			
			if (!FIA.isThereForceExecItems(node))
				return(bret);
			
		} // of while() children

		return(bret);
		
	}
	
	public static void addGeodeCatch(TagXML node)
	{
		// Appends a single geode_catch child to the node if it has none yet
		
		Vector children = node.children;

		// Nodes without children are left without a geode_catch.
		if ((children == null)||(children.size() == 0))
			return;
		
		TagXML geodeCatch = getGeodeCatch(node);
		
		if (geodeCatch != null) return;
		
		TagXML geodeCatch1 = new TagXML();
		
		geodeCatch1.tag = GEODE_CATCH;
		geodeCatch1.parent = node;
		
		children.addElement(geodeCatch1);
		
		return;
	}

	public static TagXML getGeodeCatch(TagXML node)
	{
		Vector children = node.children;	
		
		if (children == null)
			return(null);

		Enumeration e = children.elements();
		
		while (e.hasMoreElements()) 
		{
			TagXML child = (TagXML)e.nextElement();
			
			if (child.tag.equals(GEODE_CATCH))
				return(child);
			
		} // of while() children
		
		return(null);
	}

}
