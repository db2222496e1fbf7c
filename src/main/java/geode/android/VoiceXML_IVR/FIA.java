package geode.android.VoiceXML_IVR;

import java.util.Enumeration;
import java.util.Vector;

// FIA represents Form Interpretaion Algorithm

public class FIA {

	/**
	 * Counts calls since the last reset; the 1001st call exits the document with code 21.
	 */
	static private final int MAX_INF_LOOP_PREVENTOR = 1000;
	static private int INF_LOOP_PREVENTOR = 0;

	public static String    formID_toContinue = null;
	
	public static void resetInfLoopPreventor(){
		INF_LOOP_PREVENTOR = 0;
	}

	// Counts loops; exits the document once the maximum is exceeded
	public static boolean InfLoopPreventor(){
		// Never reset here; callers must call resetInfLoopPreventor between runs or the count
		// carries over.
		INF_LOOP_PREVENTOR++;
		if (INF_LOOP_PREVENTOR > MAX_INF_LOOP_PREVENTOR){
        	JUtilities.Log(1, "InfLoopPreventor: Exceed max " +
        			"loops  ...");
        	RunVXML.exit(RunVXML.REASON_INFINITE_LOOP);
    		return true;
		}
		    return false;
	}

	// Process a start (1) or continue (2) event on the document tree
	public static boolean ProcessEvent(TagXML tree
			, VXMLevent evntToProcess, String nodeNameStartForm )
	{
		TagXML node;
		int event_intern = evntToProcess.event;
		
		switch (event_intern)
	    {
	    // Start event: the root must be <vxml>; document variables are initialised only on a fresh
	    // start (no named form).
	    case RunVXML.EVENT_FIA_START:
	    	
	    	if (tree.tag.equals("vxml") == false){
	        	JUtilities.Log(1
	        			, "Main node is not <vxml>");
	    		return false;
	    	}
	    	
	    	if (nodeNameStartForm == null)
	    	{
	        	boolean bres = InitializeNodeVars(tree);
	        	// A true result from a <var> aborts the document with code 23.
	        	if (bres == true)
	        	{
	                RunVXML.exit(RunVXML.REASON_INIT_ERROR);
	                return true;
	        	}   
	    	}
	    	
	    	node = FindStartForm(tree, nodeNameStartForm);
	    	if(node == null)
	    	{
	        	JUtilities.Log(1
	        			, "run: No starting form found ...");
	            RunVXML.exit(RunVXML.REASON_FORM_NOT_EXIST);
	            return true;
	    	}

	    	return ProcessEventFIA(node, evntToProcess);
	    	
	    case RunVXML.EVENT_FIA_CONTINUE:	
	    	// After a disconnect with no pending form, the queued event is dropped and the
	    	// document exits with code 30.
	    	if (FIA_Disconnect.disconnected && formID_toContinue == null){
	    			RunVXML.discardEventFromQueue();
	    			// get it out !
	    			RunVXML.exit(RunVXML.REASON_SYSTEM_EXIT);
	    			return true;
	    	}
	    	
	    	node = FindStartForm(tree, formID_toContinue);
	    	if(node == null)
	    	{
	        	JUtilities.Log(1
	        			, "ProcessEvent: EVENT_FIA_CONTINUE -" +
	        			" ERROR: FORM_NOT_EXIST;");
	            RunVXML.exit(RunVXML.REASON_FORM_NOT_EXIST);
	         return false;
	    	}
	    	// Cleared before running the form so that a form that sets it again is detected as a
	    	// continuation.
	    	formID_toContinue = null;
	        
	    	return ProcessEventFIA(node, evntToProcess);
	    
	    default:
	    	break;
		
		}
		
		return false;

	}

	// Runs a form or a menu node
	public static boolean ProcessEventFIA(TagXML node, VXMLevent event){
		boolean bret;

		// Is it a form or menu? Anything that is not a form is run as a menu
		if (VXMLconsistency.MapNameToNumber(node.tag) == VXMLconsistency.VXML_form ){
			
			// Tag number 15 is processed as a form; every other tag, including non-menu tags, is
			// cleaned and run as a menu.
			bret = FIA_Form.processForm(node, event);
			
		} else
		{
			node.VXMLcleanNode();
			bret = FIA_Menu.processMenu(node, event );
		}
		
		// Uses formID_toContinue just to ensure that it is not over-written
		// i.e., we are continuing...
    	if (formID_toContinue  == null){
    		// we are done with the doc, no continuing, so add the last
    		// state ...
			RunVXML.addEvent(RunVXML.EVENT_DONE_WITH_SCRIPT
					, RunVXML.REASON_ANY, "");
    	}
    	
		return bret;
	}

	// Finds the form or menu under the root node, by id, or the first one if formName is null
    public static TagXML FindStartForm(TagXML node, String formName)
    {
        // Always searches from the root, whatever node is passed in.
        TagXML  formStart= null;
        TagXML  targetForm = null;

        // Find parent: vxml
        while (node.parent != null)
        	node = node.parent; // move up 
        
        // Only a root mapped to 43 is searched; any other root yields null.
        if (VXMLconsistency.MapNameToNumber(node.tag) == VXMLconsistency.VXML_vxml)
        {
            Vector<TagXML> sameLevelNodes = node.children;  
            if (sameLevelNodes != null)
            {
            	for (Enumeration<TagXML > e = sameLevelNodes.elements() ; e.hasMoreElements() ;) {
            		formStart = e.nextElement();

                	// form or menu
                	if( (VXMLconsistency.MapNameToNumber(formStart.tag) == VXMLconsistency.VXML_form) || 
                				(VXMLconsistency.MapNameToNumber(formStart.tag) == VXMLconsistency.VXML_menu))
                    {
                        // With no name, the first form or menu child (tags 15 or 23) wins; with a
                        // name, the first with a matching id wins.
                        if(formName == null)
                        {
                            targetForm = formStart;
                            break;
                        }
                        else
                        {
                        	String curName = TagXML.getTagParameter(formStart, "id");
                            
                            if(curName != null && curName.equals(formName) )
                            {
                                targetForm = formStart;
                                break;
                            }
                        }
                    }
                	
            	} // end of for ()          
            } // end of !=null  
        } // end of if vxml node

        return targetForm;
    }
    
	public static void printProcessed(TagXML node, String prefix){
		String  name =  TagXML.getTagParameter(node, "name");
		 if (name != null){
		        JUtilities.Log(4, "<process" + prefix
		        		+ " name = " + name);
		 }
		 else
		        JUtilities.Log(4, "<process" + prefix + ">");
		}
	 
	
	/**
     * Find the element within the VXML form, by name
     */
    public static TagXML findNamedElementWithinForm(TagXML node, String name)
    {
    	TagXML  namedNode;
        Vector<TagXML> children = node.children;  
        if(children == null || children.size() == 0)
            return null;
        String curName;
        for (Enumeration<TagXML> e = children.elements() ; e.hasMoreElements() ;) {
        	namedNode = e.nextElement();

           // Matches on the name attribute, not id, and only among direct children.
           curName =  TagXML.getTagParameter(namedNode, "name");
            if(curName != null && curName.equals(name) )
            {
                return namedNode;
            }
        }   // end of for () -> e	
        return null;
    }
	
	
	// Checks whether a direct child of the enclosing form is marked
	// for force execution.
    public static boolean isThereForceExecItems(TagXML node){
    	Vector<TagXML> sameLevelNodes;
    	// Are we in a form type node?

        if(VXMLconsistency.MapNameToNumber(node.tag) != VXMLconsistency.VXML_form )
        {
            // Non-form nodes are redirected to their nearest enclosing form, so only that form's
            // direct children are checked.
            node = findParentTypeForm(node);
            if (node == null){
                JUtilities.Log(2
                			, "isThereForceExecItems: node == null" );
                return false;
            }
        }

		 sameLevelNodes = node.children;
	        if(sameLevelNodes == null || sameLevelNodes.size() == 0)
	            return false;
         for (Enumeration<TagXML> e = sameLevelNodes.elements() ; e.hasMoreElements() ;) {
         	TagXML childNode =  e.nextElement();
         	
			        // vxml_data is read without a null check, so every child must carry it.
			        if(childNode.vxml_data.force_execution)
			            return true;
         	
         }

                    
        return false;
    }

    // Find the nearest parent form node
    public static TagXML findParentTypeForm(TagXML  node){ 
     	// Starts at the parent, so a form node passed in returns its enclosing form, not itself.
     	TagXML visitNode = node.parent;

         
         while(visitNode != null)
         {
        	 if(VXMLconsistency.MapNameToNumber(visitNode.tag) == VXMLconsistency.VXML_form )
                 return visitNode;
             visitNode = visitNode.parent;
         }
         
         return null;
     }

	/**
	 * Find the parent field node
	 */
	public static TagXML findParentTypeField(TagXML node) {
		int mn;
		TagXML visitNode = node.parent;

		while (visitNode != null) {
			mn = VXMLconsistency.MapNameToNumber(visitNode.tag);
			// Tags 13 and 20 are both treated as input fields, here and in isItInputTypeField.
			if (mn == VXMLconsistency.VXML_field || mn == VXMLconsistency.VXML_initial)
				return visitNode;
			visitNode = visitNode.parent;
		}
		return null;
	} // end of findParentTypeField(TagXML node)

	/**
	 * Find if it a field type
	 */
	public static boolean isItInputTypeField(TagXML node) {
		int mn;
		boolean isInptField = false;
		if( node != null){
			mn = VXMLconsistency.MapNameToNumber(node.tag);

			if (mn == VXMLconsistency.VXML_field || mn == VXMLconsistency.VXML_initial)
				isInptField = true;
		}
		return isInptField;
	}// end of isItInputTypeField(TagXML * node)

    // Runs the <var> children of the node; stops at the first one that reports true
    public static boolean InitializeNodeVars(TagXML node) {
    	
    	// Returns false when there are no children or no <var> reported true.
    	boolean bres = false;
    	Vector<TagXML> sameLevelNodes = node.children;  
        if(sameLevelNodes != null)
        {
        	for (Enumeration<TagXML> e = sameLevelNodes.elements() ; e.hasMoreElements() ;) {
        		node = e.nextElement();
        		// it is a <var> node ?
	            if(VXMLconsistency.MapNameToNumber(node.tag) == VXMLconsistency.VXML_var)
	            {
	            	bres = FIA_Var.processVar(node);
	                if(bres)
	                	break;
	            }
	        }     // end of for ()          
        }      
        return bres;
    }

	
	
}
