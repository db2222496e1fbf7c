/*
 * Turns an expression string into a value in two passes: splitUnits cuts the text into a vector of
 * units, and a recursive-descent parser walks that vector from pos, one method per precedence
 * tier, computing values as it goes. binary handles the binary operators level by level, unary
 * handles prefix ! and -, and primary handles literals, names, groups and calls. Names resolve
 * against the node's form items and vars through processVariable, and calls go to FIA_Function.
 * The skip counter lets && and || parse a side without evaluating it. init resets the unit cache
 * shared by every evaluation.
 */
package geode.android.VoiceXML_IVR;

import java.util.Arrays;
import java.util.Vector;

/**
 * Evaluates the ECMAScript subset of expr, cond, expritem, namelist and param values. The text is
 * split into units (HashExpression caches them per text): operands (TYPE_VARIABLE), operators and
 * brackets (TYPE_ARITHNETIC, TYPE_LOGIC) and calls or member accesses (TYPE_FUNCTION). A call
 * unit reads like "s.substring(<5>,<7>)": each argument is named by the index of the ',' or ')'
 * unit that closes it, and that unit holds the argument's value when FIA_Function runs.
 */
public class FIA_Expr
{
	// multi-character operators and their XML spellings, each followed by the operator
	private static final String[] OPERATORS = {"&amp;&amp;", "&&", "&lt;=", "<=", "&gt;=", ">=",
		"&lt;", "<", "&gt;", ">", JUtilities.XML_LE, "<=", JUtilities.XML_GE, ">=",
		"==", "==", "!=", "!=", "<=", "<=", ">=", ">=", "&&", "&&", "||", "||"};
	// binary operators from the lowest precedence to the highest
	private static final String[][] LEVELS = {{"||"}, {"&&"}, {"==", "!="}, {"<", ">", "<=", ">="},
		{"+", "-"}, {"*", "/", "%"}};

	private TagXML node;
	/**
	 * The units in text order; pos is the index of the next unit the parser will read.
	 */
	private Vector vUn;
	private int pos = 0;
	/**
	 * A counter rather than a flag, so a nested && or || inside a skipped side restores the right
	 * state when it returns.
	 */
	private int skip = 0; // above 0 while parsing the unevaluated side of && or ||

	private FIA_Expr(TagXML node_, Vector vUn_)
	{
		node = node_;
		vUn = vUn_;
	}

	/** Returns a new value, or null on a syntax error, an unknown name or a failed call. */
	public static FIA_Value ExecuteExpr(TagXML node, String expr)
	{
		try
		{
			Vector vUn = HashExpression.getvUnits(expr);
			if (vUn == null)
			{
				vUn = splitUnits(expr);
				// The cache gets a copy made before parsing, because call writes argument values
				// into the ',' and ')' units of the vector being parsed.
				HashExpression.addvUnits(expr, HashExpression.copyvExpression(vUn, true));
			}
			FIA_Expr e = new FIA_Expr(node, vUn);
			FIA_Value val = e.binary(0);
			// Every unit must be used: "1 2" stops after "1" with pos 1 of 2, so the text fails as
			// "unexpected 2" and null is returned.
			if (e.pos != vUn.size())
				throw new IllegalArgumentException("unexpected " + e.text(e.pos));
			FIA_Value ret = new FIA_Value();
			FIA_Value.copyData(ret, val);
			return ret;
		}
		catch (Exception ex)
		{
			JUtilities.Log(1, "FIA_Expr: can't execute \"" + expr + "\": " + ex);
			return null;
		}
	}

	public static FIA_Value anythingToString(FIA_Value v)
	{
		if (v == null)
			return null;
		FIA_Value s = v.ToString();
		// An integral float prints without a fraction: 3.0 gives "3". Anything that ToString
		// leaves non-string or null becomes "undefined".
		if (v.type == FIA_Value.TYPE_FLOAT && FIA_Value.isItIntValue(v.f_value))
			s = new FIA_Value("" + (long) v.f_value, FIA_Value.TYPE_STRING);
		if (s.type != FIA_Value.TYPE_STRING || s.s_value == null)
			s = new FIA_Value("undefined", FIA_Value.TYPE_STRING);
		return s;
	}

	/**
	 * Resolves unit.s_expression: "name" (form item or var), "name.prop" (its commonVars) or
	 * "name$.prop" (its shadowVars; "name$" alone is undefined). Returns a copy, or null if unknown.
	 */
	public static FIA_Value processVariable(Vector vUn, FIA_Value unit, TagXML node)
	{
		String name = unit.s_expression;
		String prop = null;
		// Splits at the first dot only: "city.length" gives name "city" and prop "length", and
		// "a.b.c" gives prop "b.c". A leading dot is never split.
		int dot = name.indexOf('.');
		if (dot > 0)
		{
			prop = name.substring(dot + 1);
			name = name.substring(0, dot);
		}
		boolean shadow = name.endsWith("$");
		if (shadow)
			name = name.substring(0, name.length() - 1);
		TagXML var = FIAProperties.getVarOrItem(node, name);
		if (var == null)
			return null;
		FIA_Value val = new FIA_Value();
		if (prop == null)
		{
			// "name$" without a property leaves val as a fresh value, the same value primary gives
			// for "undefined".
			if (!shadow)
				FIA_Value.copyData(val, var.vxml_data.value);
			return val;
		}
		Vector props = shadow ? var.vxml_data.shadowVars : var.vxml_data.commonVars;
		for (int i = 0; i < props.size(); i++)
		{
			Parameters_FIA_Value par = (Parameters_FIA_Value) props.elementAt(i);
			if (par.name.equals(prop))
			{
				FIA_Value.copyData(val, par.value);
				return val;
			}
		}
		return null;
	}

	public static void init()
	{
		HashExpression.init();
	}

	/** A number as TYPE_INT when it is integral, else TYPE_FLOAT, or TYPE_NaN. */
	static FIA_Value number(double d)
	{
		FIA_Value v = new FIA_Value();
		if (Double.isNaN(d))
			v.type = FIA_Value.TYPE_NaN;
		else if (FIA_Value.isItIntValue(d))
		{
			v.type = FIA_Value.TYPE_INT;
			v.i_value = (long) d;
		}
		else
		{
			v.type = FIA_Value.TYPE_FLOAT;
			v.f_value = d;
		}
		return v;
	}

	private static Vector splitUnits(String expr)
	{
		Vector vUn = new Vector();
		Vector open = new Vector(); // per open bracket: its call unit, or null for a group
		int n = expr.length();
		for (int i = 0, j; i < n; i = j)
		{
			char c = expr.charAt(i);
			j = i + 1;
			if (Character.isWhitespace(c))
				continue;
			FIA_Value unit;
			if (c == '\'' || c == '"')
			{
				j = expr.indexOf(c, i + 1) + 1;
				if (j == 0)
					throw new IllegalArgumentException("unterminated string");
				unit = new FIA_Value(expr.substring(i, j), FIA_Value.TYPE_UNDEFINED, FIA_Value.TYPE_VARIABLE);
			}
			else if (Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '.')
			{
				// Words run over letters, digits, '_', '$' and '.', so "1.5", "a.b" and "$x" are
				// each one unit. A string literal ends at the next quote of the same kind, with no
				// escapes.
				while (j < n && (Character.isLetterOrDigit(expr.charAt(j)) || "_$.".indexOf(expr.charAt(j)) >= 0))
					j++;
				String word = expr.substring(i, j);
				int k = j;
				while (k < n && Character.isWhitespace(expr.charAt(k)))
					k++;
				boolean name = !Character.isDigit(c) && c != '.';
				// A name followed by '(' becomes one call unit "word(", and the bracket is
				// consumed into it. A dotted name without '(' is a member access and is also typed
				// TYPE_FUNCTION.
				if (name && k < n && expr.charAt(k) == '(')
				{
					unit = new FIA_Value(word + "(", FIA_Value.TYPE_UNDEFINED, FIA_Value.TYPE_FUNCTION);
					open.addElement(unit);
					j = k + 1;
				}
				else
					unit = new FIA_Value(word, FIA_Value.TYPE_UNDEFINED, name && word.indexOf('.') > 0 ? FIA_Value.TYPE_FUNCTION : FIA_Value.TYPE_VARIABLE);
			}
			else
			{
				String op = null;
				// OPERATORS is read in pairs of spelling then operator, first match wins, so
				// "&lt;=" is tried before "&lt;". For example "&amp;&amp;" gives "&&" and advances
				// j by 9.
				for (int k = 0; k < OPERATORS.length && op == null; k += 2)
					if (expr.startsWith(OPERATORS[k], i))
					{
						op = OPERATORS[k + 1];
						j = i + OPERATORS[k].length();
					}
				if (op == null && "+-*/%<>!(),".indexOf(c) >= 0)
					op = "" + c;
				if (op == null)
					throw new IllegalArgumentException("unexpected " + c);
				// Two-character operators and < > ! are TYPE_LOGIC; + - * / % and the brackets and
				// comma are TYPE_ARITHNETIC.
				boolean logic = op.length() == 2 || "<>!".indexOf(op) >= 0;
				unit = new FIA_Value(op, FIA_Value.TYPE_UNDEFINED, logic ? FIA_Value.TYPE_LOGIC : FIA_Value.TYPE_ARITHNETIC);
				if (op.equals("("))
					open.addElement(null);
				else if (op.equals(",") || op.equals(")"))
				{
					// Example for "f(a,b)": at ',' the size is 2, so the call becomes "f(<2>,"; at
					// ')' the size is 4, giving "f(<2>,<4>)". "f()" stays "f()", while "f(,x)" and
					// "f(a,)" fail, as does a comma inside a plain group.
					if (open.size() == 0 || (op.equals(",") && open.lastElement() == null))
						throw new IllegalArgumentException("unexpected " + op);
					FIA_Value call = (FIA_Value) open.lastElement();
					if (call != null)
					{
						FIA_Value prev = (FIA_Value) vUn.lastElement();
						if (prev != call && !prev.s_expression.equals(","))
							call.s_expression += "<" + vUn.size() + ">";
						else if (op.equals(",") || prev != call)
							throw new IllegalArgumentException("missing argument");
						call.s_expression += op;
					}
					if (op.equals(")"))
						open.removeElementAt(open.size() - 1);
				}
			}
			vUn.addElement(unit);
		}
		// Rejects empty text and any bracket left open.
		if (vUn.size() == 0 || open.size() != 0)
			throw new IllegalArgumentException("incomplete expression");
		return vUn;
	}

	private String text(int i)
	{
		return i < vUn.size() ? ((FIA_Value) vUn.elementAt(i)).s_expression : "end";
	}

	private void expect(String op)
	{
		if (!text(pos).equals(op))
			throw new IllegalArgumentException(op + " expected");
		pos++;
	}

	private FIA_Value binary(int level)
	{
		if (level == LEVELS.length)
			return unary();
		FIA_Value left = binary(level + 1);
		// Operators of one level associate to the left: "8-3-2" gives (8-3)-2 = 3.
		while (Arrays.asList(LEVELS[level]).contains(text(pos)))
		{
			String op = text(pos++);
			// Levels 0 and 1 are || and &&. The right side is always parsed so pos moves past it,
			// but when the left side already decides the result (true for ||, false for &&) skip
			// is raised and no name is looked up and no function is called. In "0 && f()", f is
			// never run and the result is false. The result is always a boolean, never an operand.
			if (level < 2)
			{
				boolean l = truth(left);
				boolean decided = l == op.equals("||");
				if (decided)
					skip++;
				FIA_Value right = binary(level + 1);
				if (decided)
					skip--;
				left = bool(decided ? l : truth(right));
			}
			else
				left = operate(op, left, binary(level + 1));
		}
		return left;
	}

	private FIA_Value unary()
	{
		String op = text(pos);
		if (!op.equals("!") && !op.equals("-"))
			return primary();
		pos++;
		// Recursive, so prefixes stack: "!!x" or "- -2".
		FIA_Value v = unary();
		v = op.equals("!") ? bool(truth(v)) : number(toDouble(v));
		v.applySign(op.charAt(0));
		return v;
	}

	private FIA_Value primary()
	{
		FIA_Value unit = (FIA_Value) vUn.elementAt(pos++);
		String s = unit.s_expression;
		if (s.equals("("))
		{
			FIA_Value v = binary(0);
			expect(")");
			return v;
		}
		if (unit.type_expression == FIA_Value.TYPE_FUNCTION)
			return call(s);
		// An operator where an operand belongs, as in "* 2", fails here.
		if (unit.type_expression != FIA_Value.TYPE_VARIABLE)
			throw new IllegalArgumentException("unexpected " + s);
		// Returning before any lookup lets unknown names sit on a skipped side without error.
		if (skip > 0)
			return new FIA_Value();
		char c = s.charAt(0);
		if (c == '\'' || c == '"')
		{
			FIA_Value v = new FIA_Value(s.substring(1, s.length() - 1), FIA_Value.TYPE_STRING);
			v.XMLtoASCII();
			return v;
		}
		// Numeric literals go through number, so "3" becomes TYPE_INT 3 and "2.5" becomes
		// TYPE_FLOAT.
		if (Character.isDigit(c) || c == '.')
			return number(Double.parseDouble(s));
		if (s.equals("true") || s.equals("false"))
			return new FIA_Value(s, FIA_Value.TYPE_BOOLEAN);
		if (s.equals("undefined"))
			return new FIA_Value();
		FIA_Value v = processVariable(vUn, unit, node);
		if (v == null)
			throw new IllegalArgumentException("unknown " + s);
		return v;
	}

	// a call "f(<i>,...)", "x.f(<i>,...)" or a member "x.p"; arguments go into their closing units
	private FIA_Value call(String s)
	{
		// Each argument is parsed, then copied into the ',' or ')' unit at pos, which is the unit
		// the call string names. For a member access "x.p", neither branch runs.
		if (s.endsWith("()"))
			expect(")");
		else if (s.endsWith(")"))
			while (true)
			{
				FIA_Value arg = binary(0);
				if (!text(pos).equals(",") && !text(pos).equals(")"))
					throw new IllegalArgumentException(", or ) expected");
				FIA_Value.copyData((FIA_Value) vUn.elementAt(pos), arg);
				if (text(pos++).equals(")"))
					break;
			}
		if (skip > 0)
			return new FIA_Value();
		int end = s.indexOf('(');
		// The dot is looked for only before '(', so "s.substring(<5>,<7>)" gives receiver "s" and
		// function "substring(<5>,<7>)". Math and String are passed by name without a variable
		// lookup.
		int dot = s.substring(0, end < 0 ? s.length() : end).indexOf('.');
		FIA_Value val;
		if (dot < 0)
			val = FIA_Function.ProcessStandALONEFunction(vUn, node, s);
		else
		{
			FIA_Value recv = new FIA_Value(s.substring(0, dot), FIA_Value.TYPE_UNDEFINED, FIA_Value.TYPE_VARIABLE);
			if (!recv.s_expression.equals("Math") && !recv.s_expression.equals("String"))
				recv = processVariable(vUn, recv, node);
			if (recv == null)
				throw new IllegalArgumentException("unknown " + s.substring(0, dot));
			recv.s_expression = s.substring(0, dot);
			val = FIA_Function.ProcessSelfFunction(vUn, node, recv, s.substring(dot + 1));
		}
		if (val == null)
			throw new IllegalArgumentException("failed " + s);
		return val;
	}

	private static FIA_Value bool(boolean b)
	{
		return new FIA_Value("" + b, FIA_Value.TYPE_BOOLEAN);
	}

	/**
	 * Empty strings, zero, NaN floats and every other type (undefined, NaN) count as false.
	 */
	private static boolean truth(FIA_Value v)
	{
		switch (v.type)
		{
		case FIA_Value.TYPE_BOOLEAN: return v.b_value;
		case FIA_Value.TYPE_STRING: return v.s_value != null && v.s_value.length() > 0;
		case FIA_Value.TYPE_INT: return v.i_value != 0;
		case FIA_Value.TYPE_FLOAT: return v.f_value != 0 && !Double.isNaN(v.f_value);
		}
		return false;
	}

	/**
	 * Strings are trimmed: "" gives 0, " 12 " gives 12, and "abc" gives NaN. Types not listed give
	 * NaN.
	 */
	private static double toDouble(FIA_Value v)
	{
		switch (v.type)
		{
		case FIA_Value.TYPE_INT: return v.i_value;
		case FIA_Value.TYPE_FLOAT: return v.f_value;
		case FIA_Value.TYPE_BOOLEAN: return v.b_value ? 1 : 0;
		case FIA_Value.TYPE_STRING:
			String s = v.s_value.trim();
			try
			{
				return s.length() == 0 ? 0 : Double.parseDouble(s);
			}
			catch (NumberFormatException e)
			{
				return Double.NaN;
			}
		}
		return Double.NaN;
	}

	private static FIA_Value operate(String op, FIA_Value a, FIA_Value b)
	{
		boolean strings = a.type == FIA_Value.TYPE_STRING && b.type == FIA_Value.TYPE_STRING;
		// "+" with at least one string operand concatenates: "a" + 1 gives "a1".
		if (op.equals("+") && (a.type == FIA_Value.TYPE_STRING || b.type == FIA_Value.TYPE_STRING))
			return new FIA_Value(anythingToString(a).s_value + anythingToString(b).s_value, FIA_Value.TYPE_STRING);
		if (op.equals("==") || op.equals("!="))
		{
			boolean eq;
			// Undefined equals only undefined. Two strings compare as text, and any other pair
			// compares as numbers, so "1" == 1 is true.
			if (a.type == FIA_Value.TYPE_UNDEFINED || b.type == FIA_Value.TYPE_UNDEFINED)
				eq = a.type == b.type;
			else if (strings)
				eq = a.s_value.equals(b.s_value);
			else
				eq = toDouble(a) == toDouble(b);
			return bool(eq == op.equals("=="));
		}
		double x = toDouble(a), y = toDouble(b);
		switch (op.charAt(0))
		{
		case '+': return number(x + y);
		case '-': return number(x - y);
		case '*': return number(x * y);
		case '/': return number(x / y);
		case '%': return number(x % y);
		}
		// Two strings order by the sign of compareTo against 0, so "abc" < "abd" is true. Mixed
		// operands compare as numbers.
		if (strings)
		{
			x = a.s_value.compareTo(b.s_value);
			y = 0;
		}
		if (op.equals("<"))
			return bool(x < y);
		if (op.equals(">"))
			return bool(x > y);
		return bool(op.equals("<=") ? x <= y : x >= y);
	}
}
