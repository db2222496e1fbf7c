/*
 * Handles <var>: it clears the node's stored value, requires a name, and stores the result of expr
 * in node.vxml_data.value. It returns true on a missing name or on a failed evaluation; the failed
 * evaluation also exits with an expression error.
 */
package geode.android.VoiceXML_IVR;

public class FIA_Var {

    public static boolean processVar ( TagXML node ) {
	// reset prior values:
	node.vxml_data.clear ();

	// get the name:
	String s_name = TagXML.getTagParameter (node, "name");
	if (s_name == null) {
	    // MUST have a name
	    JUtilities.Log (1, "<processVar> var MUST have name");
	    return true;
	}
	    
	FIA.printProcessed (node, "Var");

	// Get attribute value:
      	String s_expr = TagXML.getTagParameter (node, "expr");
	// Without expr the variable stays cleared, and false lets processing continue.
	if (s_expr == null) {
            return false;
        }
	// eval it:
        FIA_Value fia_val = FIA_Expr.ExecuteExpr (node, s_expr);	
	if (fia_val == null) {
	    JUtilities.Log (1, "<processVar> - UNABLE to execute expression: " + s_expr);
            RunVXML.exit (RunVXML.REASON_EXPRESSION_ERROR);
	    return true;
	} else {
	    node.vxml_data.value = fia_val;
	    return false;
	}
    }

}
