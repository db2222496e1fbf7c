/* PLACEHOLDER (compile only): the issue that owns this class replaces it with the real one. */
package geode.android.VoiceXML_IVR;

import java.util.Vector;

public class FIA_Expr
{
	public static FIA_Value ExecuteExpr(TagXML node, String expr) { return null; }
	public static FIA_Value anythingToString(FIA_Value v) { return null; }
	public static FIA_Value processVariable(Vector vUn, FIA_Value unit, TagXML node) { return null; }
	public static void init() { HashExpression.init(); }
}
