/*
 * Carries out an <assign>: evaluates expr and stores the result as a <var>'s whole value or as a
 * named entry in its commonVars. Failures raise error.semantic through FIA_Catch.
 */
package geode.android.VoiceXML_IVR;

import java.util.Enumeration;

public class FIA_Assign
{

	/**
	 * Returns true when RunVXML.exit ran or processCatch returned true, and false otherwise.
	 */
	public static boolean processAssign(TagXML assign, VXMLevent event)
	{
		FIA.printProcessed(assign, "Assign");
		String s_name = TagXML.getTagParameter(assign, "name");
		String s_expr = TagXML.getTagParameter(assign, "expr");

		if (s_name != null && s_expr != null) {
			FIA_Value val = FIA_Expr.ExecuteExpr(assign, s_expr);
			// If the catch does not end processing, this placeholder value is still assigned
			// below.
			if (val == null) {
				// undefined value
				val = new FIA_Value("", -1);
				RunVXML.addEvent(RunVXML.EVENT_FIA_CONTINUE, RunVXML.REASON_CATCH_INVOKE, "error.semantic");
				VXMLevent.addThrownEvents("error.semantic");
				boolean bret = FIA_Catch.processCatch(assign, null);
				if (bret == true)
					return(true);
			}
			String firstName = s_name;
			String lastName = null;
			// Splits at the first dot, so "a.b" sets entry b of var a; a leading dot is not split.
			int dot = JUtilities.strstr(s_name, ".", 0);
			if (dot > 0) {
				firstName = s_name.substring(0, dot);
				lastName = s_name.substring(dot+1);
			}
			TagXML var = FIAProperties.getVar(assign, firstName);
			if (var == null) {
				JUtilities.Log(1, "Variable = "+firstName+" doesn't exists.");
				RunVXML.addEvent(RunVXML.EVENT_FIA_CONTINUE, RunVXML.REASON_CATCH_INVOKE, "error.semantic");
				VXMLevent.addThrownEvents("error.semantic");
				boolean bret = FIA_Catch.processCatch(assign, null);
				if (bret == true)
					return(true);
			}
			else if (lastName != null) {
				int k = 0;
				Enumeration e = var.vxml_data.commonVars.elements();
				while(e.hasMoreElements()) {
					Parameters_FIA_Value par = (Parameters_FIA_Value) e.nextElement();
					if (par.name.equals(lastName)) {
						// Breaking right after the removal keeps the enumeration from advancing
						// over the changed vector; the new entry is then appended at the end.
						var.vxml_data.commonVars.removeElementAt(k);
						break;
					}
					k++;
				}
				Parameters_FIA_Value par = new Parameters_FIA_Value(lastName, val);
				var.vxml_data.commonVars.addElement(par);
			}
			else
				var.vxml_data.value = val;
		}
		else {
			JUtilities.Log(1, "<assign> params name or expr is missing");
			RunVXML.exit(RunVXML.REASON_EXPRESSION_ERROR);
			return(true);
		}
		
		return(false);
	}
}
