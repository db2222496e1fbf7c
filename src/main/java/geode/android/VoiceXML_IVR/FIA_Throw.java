package geode.android.VoiceXML_IVR;

public class  FIA_Throw {

    /**
     * If event and eventexpr are both missing, or eventexpr or messageexpr cannot be evaluated,
     * the script exits without raising a catchable event.
     */
    public static boolean processThrow (TagXML node, VXMLevent xmlEvent) {
	if (FIA.InfLoopPreventor ()) return true;
	FIA.printProcessed (node, "Throw");

	// event name is given by the 'event' or 'eventexpr' attribute
        String Sevent = TagXML.getTagParameter (node, "event");
        if (Sevent == null) {
	    // check whether exists an event expression:
	    String SeventExpr = TagXML.getTagParameter (node, "eventexpr");
	    if (SeventExpr == null) {
		// Must define either 'event' or 'eventexpr'
		JUtilities.Log (1, "processThrow: either \"event\" or \"eventexpr\" must be specified.");
		// MUST be exit, not goto catcher event handler !
		RunVXML.exit ();
		return true;
	    }
	    // Compute the variable value
	    FIA_Value val = FIA_Expr.ExecuteExpr (node, SeventExpr);
	    if ((val == null) || (val.type == FIA_Value.TYPE_UNDEFINED)) {
		JUtilities.Log (1, "processThrow: Can't execute \"eventexpr\"");
		RunVXML.exit ();
		return true;
	    } else Sevent = "" + val.s_value;
	}
	String Smessage = TagXML.getTagParameter (node, "message");
        if (Smessage == null) {
	    // check whether exists a message expression:
	    String SmessageExpr = TagXML.getTagParameter (node, "messageexpr");
	    if (SmessageExpr != null) {
		// Compute the variable value
		FIA_Value val = FIA_Expr.ExecuteExpr (node, SmessageExpr);
		if ((val == null) || (val.type == FIA_Value.TYPE_UNDEFINED)) {
		    JUtilities.Log (1, "processThrow: Can't execute \"messageexpr\"");
		    RunVXML.exit ();
		    return true;
		} else SmessageExpr = "" + val.s_value;
	    }
	}

            // The event is recorded and thrown, then resolved through the catch handling. Its
            // result is returned as is.
            RunVXML.addEvent (RunVXML.EVENT_FIA_CONTINUE, RunVXML.REASON_CATCH_INVOKE, Sevent);
            VXMLevent.addThrownEvents (Sevent);
	return FIA_Catch.processCatch (node, null);
    }

}
