/*
 * Executes a VoiceXML if element whose elseif and else branches appear as flat children of the if
 * node and act as section markers. processIf checks marker order with checkIfConsistency,
 * evaluates the cond of the if and then of each elseif in turn, and passes the chosen marker to
 * ExecuteIfElse. ExecuteIfElse runs the children after that marker up to the next marker. A true
 * result from any child, or an error, stops execution and is passed back, and a newly forced form
 * item makes it return false so the caller can act on it.
 */
package geode.android.VoiceXML_IVR;

import java.util.Enumeration;
import java.util.Vector;

public class FIA_If
	{
	public static boolean processIf(TagXML nodeIf, VXMLevent event)
		{
		boolean bret = false;
		FIA.printProcessed(nodeIf,"If");

		// An elseif placed after an else, as in if, else, elseif, makes the interpreter exit.
		if(!checkIfConsistency(nodeIf) )
			{
			JUtilities.Log(1,"<if> consistency");
			RunVXML.exit();
			return(true);
			}

		//********** search for the cond attribute ******************************
		String s_cond = TagXML.getTagParameter(nodeIf,"cond");
		if(s_cond == null)
			{
			RunVXML.exit(RunVXML.REASON_EXPRESSION_ERROR);
			return(true);
			}

		//********************** evaluate cond (must be boolean) ***************************
		FIA_Value val = FIA_Expr.ExecuteExpr(nodeIf, s_cond);
		// A cond that fails or is not boolean raises error.semantic through the catch handlers,
		// and true is returned so the caller stops.
		if(val == null || val.type != FIA_Value.TYPE_BOOLEAN )
			{
			RunVXML.addEvent(RunVXML.EVENT_FIA_CONTINUE, RunVXML.REASON_CATCH_INVOKE, "error.semantic");
			VXMLevent.addThrownEvents("error.semantic");
			FIA_Catch.processCatch(nodeIf, null);
			return(true);
			}

			if(val.b_value == true)
				{
				// A true cond runs the children that come before the first elseif or else.
				bret = ExecuteIfElse(nodeIf, null, event);
				}

			else
				{
				Vector all_fields = nodeIf.children;
				if(all_fields == null)
					{
					return(bret);
					}

				Enumeration enumAllFields = all_fields.elements();
				while(enumAllFields.hasMoreElements())
					{
					TagXML child = (TagXML)enumAllFields.nextElement();

					// Conditions are tried in document order and the first true one wins. For
					// children X, elseif b, Y, else, Z with a false and b true, only Y runs.
					if(child.tag.equalsIgnoreCase("elseif"))
						{
						s_cond = TagXML.getTagParameter(child,"cond");
						if(s_cond == null)
							{
							RunVXML.exit(RunVXML.REASON_EXPRESSION_ERROR);
							return(true);
							}

					// Each elseif cond is evaluated with nodeIf as scope and gets the same
					// error.semantic handling as the if cond.
					FIA_Value val1 = FIA_Expr.ExecuteExpr(nodeIf, s_cond);
					if(val1 == null || val1.type != FIA_Value.TYPE_BOOLEAN )
						{
						RunVXML.addEvent(RunVXML.EVENT_FIA_CONTINUE, RunVXML.REASON_CATCH_INVOKE, "error.semantic");
						VXMLevent.addThrownEvents("error.semantic");
						FIA_Catch.processCatch(nodeIf, null);
						return(true);
						}

					if(val1.b_value == true)
						{
						bret = ExecuteIfElse(nodeIf, child, event);
						break;
						}
					}


					// An else is reached only if no earlier elseif matched, and its following
					// children run.
					if(child.tag.equalsIgnoreCase("else"))
						{
						bret = ExecuteIfElse(nodeIf, child, event);
						break;
						}
					}//** while
			}

		return(bret);
		}

	/**
	 * Returns false only when an elseif follows an else; a node without children counts as
	 * consistent.
	 */
	public static boolean checkIfConsistency(TagXML nodeIf)
		{
		boolean bret = true;

		Vector all_fields = nodeIf.children;
		if(all_fields == null)return(bret);

		boolean flagElse = false;
		Enumeration enumAllFields;
		enumAllFields = all_fields.elements();
		while(enumAllFields.hasMoreElements())
			{
			TagXML child = (TagXML)enumAllFields.nextElement();

			if(child.tag.equalsIgnoreCase("else"))
				{
				flagElse = true;
				continue;
				}
			if(child.tag.equalsIgnoreCase("elseif"))
				{
				if(flagElse == true)return(false);
				}
			}
		return(bret);
		}

	/**
	 * Runs the children of nodeIf that follow startNode, or from the start when startNode is null.
	 * Stops at the next else or elseif, at the first child that returns true, or as soon as
	 * FIA.isThereForceExecItems reports a forced item under nodeIf. In that last case it returns
	 * false so the caller can run the flagged item.
	 */
	public static boolean ExecuteIfElse(TagXML nodeIf, TagXML startNode, VXMLevent event)
		{
		boolean bret = false;

		Vector children = nodeIf.children;
		if(children == null || children.size() == 0)return(bret);

		// start ends one past startNode: for children X, elseif, Y with the elseif as startNode,
		// the counter reaches 2 and Y runs first. If startNode is not found, start equals the size
		// and nothing runs.
		int start = 0;
		if(startNode != null)
			{
			Enumeration enumAllFields = children.elements();
			while( enumAllFields.hasMoreElements() )
				{
				TagXML child = (TagXML)enumAllFields.nextElement();
				start++;
				if(child == startNode)break;
				}
			}

		// A marker that is the last child has an empty branch.
		if(children.size() == start)return(bret);

		for(int i = start; i < children.size(); i ++ )
			{
			TagXML child = (TagXML)children.elementAt(i);

			// The next branch marker ends this branch.
			if(child.tag.equalsIgnoreCase("else") ||
			   child.tag.equalsIgnoreCase("elseif")
			   )
					return(bret);

				//********** Determines type of children and process them
			int mappped_name = VXMLconsistency.MapNameToNumber(child.tag);

			// Child tags with no case here leave bret unchanged and are passed over. Audio and TTS
			// always use the fixed language en-us.
			switch(mappped_name)
				{
					//********************** Process Audio ******************************
					case VXMLconsistency.VXML_audio  : bret = FIA_Audio.processAudio(child, "en-us", FIAProperties.MAXAGE_DEFAULT, event);
										   break;

					//********************** Process TTS ******************************
					case VXMLconsistency.VXML_value : bret = FIA_TTS_geode.processTTS_geode(child, "en-us", event);
										break;

					//********************** Process TTS ******************************
					case VXMLconsistency.VXML_geode_tts : bret = FIA_TTS_geode.processTTS_geode(child,"en-us",event);
										break;
					//********************** Process Assign ****************************
					case VXMLconsistency.VXML_assign : bret = FIA_Assign.processAssign(child, event);
										  break;

					//********************** Process Clear *****************************
					case VXMLconsistency.VXML_clear  : bret = FIA_Clear.processClear(child, event);
										  break;

					//********************** Process Prompt ****************************
					case VXMLconsistency.VXML_prompt : bret = FIA_Prompt.processPrompt(child, event);
										  break;

					//********************** Process Disconnect ************************
					case VXMLconsistency.VXML_disconnect: bret = FIA_Disconnect.processDisconnect(child, event, RunVXML.REASON_SYSTEM_DISCONNECT);
										   break;

					//********************** Process Throw *****************************
					case VXMLconsistency.VXML_throw: bret = FIA_Throw.processThrow(child, event);
								   break;


					//********************** Process Goto *****************************
					case VXMLconsistency.VXML_goto: bret = FIA_Goto.processGoto(child, event);
				   			   break;

				   	//********************** Process If *****************************
				   	case VXMLconsistency.VXML_if: bret = processIf(child, event);
				   	                   break;

				  	//********************** Process Rethrow *****************************
				  	case VXMLconsistency.VXML_rethrow:  bret = FIA_Rethrow.processRethrow(child,event);
							  break;

				  	//********************** terminates the application *****************************
				  	case VXMLconsistency.VXML_exit:  RunVXML.exit(RunVXML.REASON_SYSTEM_EXIT);
				  							bret = true;
				  	                   		break;


					//********************** Process Submit ***************************
					case VXMLconsistency.VXML_submit : bret = FIA_Submit.processSubmit(child, event);
								  break;

				}

			//********* Because of interupption by nonprocessed expr then return caused by them
			if(bret)
				return(true);

			//********** 10.  if there are forced items then return
			if(  FIA.isThereForceExecItems(nodeIf) )return false;
			}

		// Reached only when every child returned false and no forced item appeared.
		return(bret);
		}
	}
