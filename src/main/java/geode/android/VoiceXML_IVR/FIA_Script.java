package geode.android.VoiceXML_IVR;

import java.util.Vector;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

// Runs a document <script> function with Rhino, interpreted (Android can't load generated classes)
public class FIA_Script
{
	/**
	 * content is the script text after the keyword "function", e.g. "f(a,b) { return a+b; }".
	 * Returns the function's return value, undefined when it returns nothing, or null on error.
	 */
	public static FIA_Value executeScript(String fname, Vector args, String content)
	{
		// Each call evaluates the script in a new standard scope, so globals it sets do not carry
		// over to the next call.
		Context cx = Context.enter();
		try
		{
			cx.setOptimizationLevel(-1);
			Scriptable scope = cx.initStandardObjects();
			cx.evaluateString(scope, "function " + content, fname, 1, null);
			Object[] jsArgs = new Object[args.size()];
			for (int i = 0; i < jsArgs.length; i++)
				jsArgs[i] = toJS((FIA_Value) args.elementAt(i));
			// A name that is not a function in the script fails the cast. The exception is caught
			// and null is returned.
			Function f = (Function) scope.get(fname, scope);
			Object r = f.call(cx, scope, scope, jsArgs);
			if (r instanceof Boolean)
				return new FIA_Value("" + r, FIA_Value.TYPE_BOOLEAN);
			if (r instanceof Number)
				return FIA_Expr.number(((Number) r).doubleValue());
			if (r == null || r instanceof Undefined)
				return new FIA_Value();
			return new FIA_Value(Context.toString(r), FIA_Value.TYPE_STRING);
		}
		catch (Exception e)
		{
			JUtilities.Log(1, "FIA_Script: " + fname + ": " + e);
			return null;
		}
		finally
		{
			// This is paired with enter on every path, errors included, so no context stays bound
			// to the thread.
			Context.exit();
		}
	}

	private static Object toJS(FIA_Value v)
	{
		switch (v.type)
		{
		case FIA_Value.TYPE_STRING: return v.s_value;
		// JavaScript has one number type, so ints go in as doubles.
		case FIA_Value.TYPE_INT: return Double.valueOf(v.i_value);
		case FIA_Value.TYPE_FLOAT: return Double.valueOf(v.f_value);
		case FIA_Value.TYPE_BOOLEAN: return Boolean.valueOf(v.b_value);
		case FIA_Value.TYPE_NaN: return Double.valueOf(Double.NaN);
		}
		return Undefined.instance;
	}
}
