package geode.android.VoiceXML_IVR;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Form Interpretation Algorithm for a form node. The methods here return true when the caller must
 * stop processing the form, false when it may go on.
 */
public class FIA_Form
	{
	//**************************************************************************
	//function 		initForm
	//in 	form tree as TagXML
	//out 	cleans the form node and all of its children
	//**************************************************************************
	public static void initForm(TagXML form)
		{
		form.VXMLcleanNodeAndChildren();
		}


	//**************************************************************************
	//function 		processForm(TagXML form, VXMLevent vxml_event)
	//in 	form tree as TagXML
	//out 	returns true
	//onFail  report an error and terminates application
	//**************************************************************************
	public  static boolean processForm(TagXML form, VXMLevent vxml_event)
		{
		if(form == null)
			{
			JUtilities.Log(1,"<processForm>: null passed ...");
			return true;
			}

		// Any processing is skipped once the loop guard trips; true makes callers stop.
		if(FIA.InfLoopPreventor())return(true);

		String formID = TagXML.getTagParameter(form,"id");
		JUtilities.Log(4,"<processForm> id = "+formID);

		// Pending key presses are dropped and every child is reset before the form starts, so
		// values from an earlier visit never leak in.
		RunVXML.clearDTMFqueue();
		initForm(form);


		//********** 1. Initialize form children (var)
		if(InitializeFormChildren(form))
			{
			// InitializeFormChildren returns true on failure, so a var or expr that fails to
			// evaluate ends the application here.
			RunVXML.exit(RunVXML.REASON_INIT_ERROR);
			return(true);
			}

		if(form.children == null)
			{
			JUtilities.Log(1,"form: Must have children ...");
			RunVXML.exit();
			return(true);
			}



		// A goto inside the form marks items as forced and returns false to this loop. The loop
		// then runs the forced item first, then the cleared items, and repeats while forced items
		// remain.
		do
			{
			if(FIA.isThereForceExecItems(form))
				if(ProcessForceExecution(form, vxml_event))return true;


			//if user hung up, then process the catch handlers of the form
			if(FIA_Disconnect.disconnected)
				{
				FIA_Catch.processCatch(form, null);
				return(true);
				}


			// Cleared items are scanned only when nothing is forced, so a forced item is never
			// overtaken by a scan of cleared items.
			if(!FIA.isThereForceExecItems(form))
				{
				if ( ProcessClearedItems( form, vxml_event) )return true;
				}

			//if user hung up, then process the catch handlers of the form
			if(FIA_Disconnect.disconnected)
				{
				FIA_Catch.processCatch(form, null);
				return(true);
				}
			}
		while (  FIA.isThereForceExecItems(form) );

		return true;
		}


	public static boolean ProcessForceExecution(TagXML form, VXMLevent vxml_event)
		{
		boolean bret = true;

		if(form.children == null)
			{
			JUtilities.Log(1,"form: Must have children ...");
			RunVXML.exit();
			return(true);
			}

		Vector all_fields = form.children;
		for(int loop = 0; loop < all_fields.size(); loop ++)
			{
			TagXML child = (TagXML)all_fields.elementAt(loop);
			// Only the first forced child found is run. Its node is cleaned so it runs as if
			// cleared, and the method returns its result at once.
			if(child.vxml_data.force_execution)
				{
				int maped_name = VXMLconsistency.MapNameToNumber(child.tag);
				child.VXMLcleanNode();

				if(maped_name == VXMLconsistency.VXML_field)   return FIA_Field.processField(child, vxml_event);   // field
				if(maped_name == VXMLconsistency.VXML_block)    return FIA_Block.processBlock(child, vxml_event);   // block
				if(maped_name == VXMLconsistency.VXML_object)   return FIA_Object.processObject(child, vxml_event); // object
				if(maped_name == VXMLconsistency.VXML_record)   return bret;
				}
			}
		return bret;
		}


	public static boolean ProcessClearedItems(TagXML form, VXMLevent vxml_event)
		{
		boolean bret = false;

		if(form.children == null)
			{
			JUtilities.Log(1,"form: Must have children ...");
			RunVXML.exit();
			return(true);
			}

		Vector all_fields = form.children;
		int need_exec_filled_fled = 0;
		for(int loop = 0; loop < all_fields.size(); loop ++)
			{
			TagXML child = (TagXML)all_fields.elementAt(loop);
			// Resets the counter at the start of each pass; a pass starts again whenever loop is
			// set back to -1 below.
			if(loop == 0)need_exec_filled_fled = 0;

			child.vxml_data.value.node_executed = false;


			// only items whose value is still cleared are processed
			if(child.vxml_data.value.type == FIA_Value.TYPE_UNDEFINED)
				{
				String s_cond = TagXML.getTagParameter(child,"cond");
				if(s_cond != null)
					{
					//********************** evaluate cond ******************************************
					FIA_Value val = FIA_Expr.ExecuteExpr(form, s_cond);

					//********************** Check ret value (must be boolean) **********************
					if(val == null || val.type != FIA_Value.TYPE_BOOLEAN )
						{
						RunVXML.addEvent(RunVXML.EVENT_FIA_CONTINUE, RunVXML.REASON_CATCH_INVOKE, "error.semantic");
						VXMLevent.addThrownEvents("error.semantic");
						bret = FIA_Catch.processCatch(child, null);
						if(bret)return(true);
						}

					// A cond that is not boolean falls through here when its catch returned false;
					// a null value skips the item and a non-boolean one runs it only if its
					// b_value is set.
					if(val == null || val.b_value == false)
						{
						continue;   // if cond=false then continue
						}
					//******************************************************************************
					}

				//********** 3. Determine type of children (Block, Initial, Field, Filled, Object, )
				int maped_name = VXMLconsistency.MapNameToNumber(child.tag);

				switch(maped_name)
					{
					//********************** 4. Execute Block **************************************
					case VXMLconsistency.VXML_block  : need_exec_filled_fled ++;
										   bret = FIA_Block.processBlock(child, vxml_event);
										   break;

					//********************** 5. Execute Field ***************************************
					case VXMLconsistency.VXML_field : need_exec_filled_fled ++;
										  bret = FIA_Field.processField(child, vxml_event);
										  break;

					//********************** 6. Execute Initial **************************************
					case VXMLconsistency.VXML_initial : need_exec_filled_fled ++;
										  bret = FIA_Initial.processInitial(child, vxml_event);
										  break;

					//********************** 8. Execute Object **************************************
					case VXMLconsistency.VXML_object : bret = FIA_Object.processObject(child, vxml_event);
										  need_exec_filled_fled ++;
										  break;

					//********************** 9. Execute Filled **************************************
					case VXMLconsistency.VXML_filled : bret = FIA_Filled.processFilled(child, vxml_event);
										  if(child.vxml_data.value.node_executed)
												need_exec_filled_fled ++;
										  break;
					}

				//********** 10.  if there are new force FIA elements then process them
				if( FIA.isThereForceExecItems(form) )
					{
					// Returning false hands control back to processForm, which runs the newly
					// forced item.
					return false;
					}

				//if user hung up, then let the caller handle it
				if(FIA_Disconnect.disconnected)
					{
					return false;
					}

				// if an element is bret == true
				// normally bret==true indicates event processed via catch
				// or forcing us to exit the loop
				if(bret)
					{
					return true;
					}

				// After any item runs, the scan restarts from the first child (loop++ brings -1 to
				// 0), so earlier items are checked again in document order. A filled element
				// counts only if it actually ran.
				if(need_exec_filled_fled != 0)loop = -1;
				}
			}

			return bret;
		}




	//**************************************************************************
	//function 		InitializeFormChildren(TagXML form)
	//in 	form tree as TagXML
	//out 	returns true on failure, false otherwise
	//**************************************************************************
	public  static boolean InitializeFormChildren(TagXML form)
		{
		form.VXMLcleanNodeAndChildren();


		//********** process var declaration
		if(FIA.InitializeNodeVars(form))return(true);


		// Values from expr attributes are assigned in document order; var children were already
		// handled by InitializeNodeVars.
		Vector all_fields = form.children;
		if(all_fields == null)return(false);

		Enumeration enumAllFields;
		enumAllFields = all_fields.elements();

		while(enumAllFields.hasMoreElements())
			{
			TagXML child = (TagXML)enumAllFields.nextElement();

			//********************** skip var *******************************************************
			if(child.tag.equalsIgnoreCase("var"))continue;


			//********** 2. search for an expr attribute
			String s_expr = TagXML.getTagParameter(child,"expr");
			if(s_expr != null)
				{
				FIA_Value val = FIA_Expr.ExecuteExpr(form, s_expr);
				if (val == null)
					{
					// A failed expr aborts the whole initialization with true, so later children
					// keep their cleaned values.
					return(true);
					}
				else child.vxml_data.value = val;
				}
			}
		return(false);
		}
	}
