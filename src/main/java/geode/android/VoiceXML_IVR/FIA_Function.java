/*
 * Evaluates JavaScript-style function calls for the IVR expression evaluator: methods called on a
 * value (var.fn()), String and Math calls on an undefined receiver, and global functions such as
 * ParseInt or encodeURI. The call text carries its arguments as <n> markers, and
 * ProcessSelfFunction and ProcessStandALONEFunction read each marker with ExtractArgumentNumber.
 * Each marker number picks an already evaluated FIA_Value from vUn, and the collected arguments go
 * to a dispatcher chosen by the receiver's type. Each dispatcher strips the name before '(' and
 * calls one *_Simulate helper, which checks the argument count and types and returns a new
 * FIA_Value or null. A helper's exception is caught by the dispatcher, so a failure comes back as
 * null. Unknown method names on typed receivers fall back to a dotted-variable lookup, and unknown
 * standalone names fall back to a script function in the document.
 */
package geode.android.VoiceXML_IVR;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Function call Functions
public class FIA_Function {

	// Function call in Expression, i.e: var1 = var2.function();
	// unknown function names are looked up as 'var2.function' variables
	public static FIA_Value ProcessSelfFunction(Vector vUn,
			TagXML node, FIA_Value VarValue, String Sfunction) {
		// Holds each fetched argument while the loop runs, and is reset to null before dispatch.
		FIA_Value val = null; // return value
		// process arguments
		Vector vArgs = new Vector();
		// look for arguments, it's number inside tags '<' '>'
		// suppose all arguments is variables and already processed, so it's
		// values and types are in vUn
		int numArg = 0;
		// Collects the arguments in marker order. Pass numArg asks for the numArg-th '<n>' marker,
		// so "substr(<3>,<5>)" adds vUn[3] and then vUn[5]; the third pass gets -1 and stops.
		while (true) {
			int arg = ExtractArgumentNumber(Sfunction, numArg);
			if (arg < 0)
				break; // done with arguments
			// get arg referred argument
			val = (FIA_Value) vUn.elementAt(arg);
			// A null slot in vUn ends collection, so any later markers are dropped. Each marker
			// number must be a valid index into vUn, because elementAt throws past the end and
			// nothing here catches it.
			if (val == null)
				break;
			// add argument if found in vUn
			vArgs.addElement(val);
			numArg++;
		}
		// Cleared so that a receiver type with no branch below returns null instead of the last
		// fetched argument.
		val = null;
		// The receiver's type alone picks the dispatcher. Any type not listed, such as TYPE_NaN,
		// yields null.
		if (VarValue.type == FIA_Value.TYPE_STRING) {
			val = AllSelfStringFunctions(vUn, node, Sfunction, vArgs, VarValue);
		} else if (VarValue.type == FIA_Value.TYPE_INT) {
			val = AllSelfINTFunctions(vUn, node, Sfunction, vArgs, VarValue);
		} else if (VarValue.type == FIA_Value.TYPE_FLOAT) {
			val = AllSelfFLOATFunctions(vUn, node, Sfunction, vArgs, VarValue);
		} else if (VarValue.type == FIA_Value.TYPE_BOOLEAN) {
			val = AllSelfBOOLEANFunctions(vUn, node, Sfunction, vArgs, VarValue);
		} else if (VarValue.type == FIA_Value.TYPE_UNDEFINED) {
			val = AllUNDEFFunctions(vUn, node, Sfunction, vArgs, VarValue);
		}
		return val;
	}

	// extract argument number in '<' '>'
	// zero based
	public static int ExtractArgumentNumber(String Sfunction, int numArg) {
		// Returned unchanged when the marker is absent, unterminated or not a number, so -1 means
		// "no such argument" to both callers.
		int number_arg = -1;
		int argIndexStart = -1;
		int argIndexEnd;
		int argN = 0;
		// Moves forward one '<' per pass until it reaches the numArg-th one. With "f(<7>,<2>)" and
		// numArg 1, the second '<' is found and the result is 2.
		while (true) {
			argIndexStart = JUtilities.strstr(Sfunction, "<",
					argIndexStart + 1);
			if (argIndexStart < 0)
				return number_arg; // no arguments found
			if (argN == numArg)
				break; // requested argument
			argN++;
		}
		// The closing '>' is searched for after the chosen '<'. If none follows, the result stays
		// -1.
		argIndexEnd = JUtilities.strstr(Sfunction, ">",
				argIndexStart + 1);
		if (argIndexEnd >= 0) {
			// have to be argument number
			try {
				// The text between the brackets must be a plain decimal integer. "<a>" or "< 2>"
				// makes the Integer constructor throw, and the catch gives -1.
				Integer I = new Integer(Sfunction.substring(
						argIndexStart + 1, argIndexEnd));
				number_arg = I.intValue();
			} catch (Exception e) {
				number_arg = -1;
			}
		}
		return number_arg;
	}

	// Look up VarValue.s_expression + "." + Sfunction as a variable;
	// never returns null
	public static FIA_Value ProceedIfNotFound(Vector vUn,
			TagXML node, String Sfunction, FIA_Value VarValue) {
		FIA_Value val;
		// A fresh holder carries only the dotted name: receiver "obj" and Sfunction "field" give
		// "obj.field". The full Sfunction is appended, including any '(' and markers.
		FIA_Value unit = new FIA_Value();
		unit.s_expression = VarValue.s_expression + "." + Sfunction;
		// processVariable resolves the dotted name through vUn and the node.
		val = FIA_Expr.processVariable(vUn, unit, node);
		// An unresolved name becomes a default FIA_Value, so this path hands callers an object
		// rather than null.
		if( val == null ) val = new FIA_Value();
		// The dotted name is written onto the result whether or not it resolved, so later steps
		// can see which expression it came from.
		val.s_expression = VarValue.s_expression + "." + Sfunction;
		return val;
	}

	public static FIA_Value AllUNDEFFunctions(Vector vUn,
			TagXML node, String Sfunction, Vector vArgs,
			FIA_Value VarValue) {
		String s_value = VarValue.s_value;
		FIA_Value val = null; // return value;
		int index_brace;
		String SfunctionName;
		SfunctionName = Sfunction;
		// The function name is the text before the first '(': "max(<1>,<2>)" gives "max". A string
		// with no '(', or with '(' at index 0, is kept whole, which lets property-style names such
		// as "PI" match.
		index_brace = JUtilities.strstr(SfunctionName, "(", 0);
		if (index_brace > 0)
			SfunctionName = Sfunction.substring(0, index_brace);
		
		// Only a receiver written exactly as String or Math gets built-in handling. An unknown
		// function name under either of them leaves val null, with no variable fallback.
		if (VarValue.s_expression.equals("String")) {
			if (SfunctionName.equals("fromCharCode")) {
				try {
					// Each helper call sits in its own try with an empty catch, so any exception
					// leaves val null.
					val = fromCharCode_Simulate(vArgs, s_value);
				} catch (Exception e_all) {
				}
			}

		} else if (VarValue.s_expression.equals("Math")) {
			if (SfunctionName.equals("E")) {
				try {
					val = E_Simulate(vArgs, s_value);
				} catch (Exception e_all) {
				}
			}
			else if (SfunctionName.equals("LN2")) {
				try {
					val = LN2_Simulate(vArgs, s_value);
				} catch (Exception e_all) {
				}
			}
			else if (SfunctionName.equals("LN10")) {
				try {
					val = LN10_Simulate(vArgs, s_value);
				} catch (Exception e_all) {
				}
			}
			else if (SfunctionName.equals("LOG2E")) {
				try {
					val = LOG2E_Simulate(vArgs, s_value);
				} catch (Exception e_all) {
				}
			}
			else if (SfunctionName.equals("LOG10E")) {
				try {
					val = LOG10E_Simulate(vArgs, s_value);
				} catch (Exception e_all) {
				}
			}
			else if (SfunctionName.equals("PI")) {
				try {
					val = PI_Simulate(vArgs, s_value);
				} catch (Exception e_all) {
				}
			}
			else if (SfunctionName.equals("SQRT1_2")) {
				try {
					val = SQRT1_2_Simulate(vArgs, s_value);
				} catch (Exception e_all) {
				}
			}
			else if (SfunctionName.equals("SQRT2")) {
				try {
					val = SQRT2_Simulate(vArgs, s_value);
				} catch (Exception e_all) {
				}
			}
			else if (SfunctionName.equals("abs")) {
				try {
					val = abs_Simulate(vArgs, s_value);
				} catch (Exception e_all) {
				}
			}
			else if (SfunctionName.equals("acos")) {
				try {
					val = acos_Simulate(vArgs, s_value);
				} catch (Exception e_all) {
				}
			}
			if (SfunctionName.equals("asin")) {
				try {
					val = asin_Simulate(vArgs, s_value);
				} catch (Exception e_all) {
				}
			}
			else if (SfunctionName.equals("atan")) {
				try {
					val = atan_Simulate(vArgs, s_value);
				} catch (Exception e_all) {
				}
			}
			else if (SfunctionName.equals("atan2")) {
				try {
					val = atan2_Simulate(vArgs, s_value);
				} catch (Exception e_all) {
				}
			}
			else if (SfunctionName.equals("ceil")) {
				try {
					val = ceil_Simulate(vArgs, s_value);
				} catch (Exception e_all) {
				}
			}
			else if (SfunctionName.equals("cos")) {
				try {
					val = cos_Simulate(vArgs, s_value);
				} catch (Exception e_all) {
				}
			}
			else if (SfunctionName.equals("exp")) {
				try {
					val = exp_Simulate(vArgs, s_value);
				} catch (Exception e_all) {
				}
			}
			else if (SfunctionName.equals("floor")) {
				try {
					val = floor_Simulate(vArgs, s_value);
				} catch (Exception e_all) {
				}
			}
			else if (SfunctionName.equals("log")) {
				try {
					val = log_Simulate(vArgs, s_value);
				} catch (Exception e_all) {
				}
			}
			else if (SfunctionName.equals("max")) {
				try {
					val = max_Simulate(vArgs, s_value);
				} catch (Exception e_all) {
				}
			}
			else if (SfunctionName.equals("min")) {
				try {
					val = min_Simulate(vArgs, s_value);
				} catch (Exception e_all) {
				}
			}
			else if (SfunctionName.equals("pow")) {
				try {
					val = pow_Simulate(vArgs, s_value);
				} catch (Exception e_all) {
				}
			}
			else if (SfunctionName.equals("round")) {
				try {
					val = round_Simulate(vArgs, s_value);
				} catch (Exception e_all) {
				}
			}
			else if (SfunctionName.equals("random")) {
				try {
					val = random_Simulate(vArgs, s_value);
				} catch (Exception e_all) {
				}
			}
			else if (SfunctionName.equals("sin")) {
				try {
					val = sin_Simulate(vArgs, s_value);
				} catch (Exception e_all) {
				}
			}
			else if (SfunctionName.equals("sqrt")) {
				try {
					val = sqrt_Simulate(vArgs, s_value);
				} catch (Exception e_all) {
				}
			}
			else if (SfunctionName.equals("tan")) {
				try {
					val = tan_Simulate(vArgs, s_value);
				} catch (Exception e_all) {
				}
			}

		} else {
			// Any other undefined receiver is treated as the head of a dotted variable name.
			val = ProceedIfNotFound(vUn,node, Sfunction, VarValue);
		}

		return val;
	}

	// Self INTEGER functions
	public static FIA_Value AllSelfINTFunctions(Vector vUn,
			TagXML node, String Sfunction, Vector vArgs,
			FIA_Value VarValue) {
		// The integer is cast to int. Both toString and valueOf then return its decimal text as
		// TYPE_STRING, so 42 gives "42".
		int i_value = (int) VarValue.i_value;
		FIA_Value val = null; // return value;
		int index_brace;
		String SfunctionName;
		SfunctionName = Sfunction;
		index_brace = JUtilities.strstr(SfunctionName, "(", 0);
		if (index_brace > 0)
			SfunctionName = Sfunction.substring(0, index_brace);
		
		if (SfunctionName.equals("toString")) {

			try {
				val = toString_Simulate(vArgs, i_value);
			} catch (Exception e_all) {
			}

		} else if (SfunctionName.equals("valueOf")) {

			try {
				val = valueOf_Simulate(vArgs, i_value);
			} catch (Exception e_all) {
			}

		} else {
			val = ProceedIfNotFound(vUn,node, Sfunction, VarValue);
		}

		return val;
	}

	// Self FLOAT functions
	public static FIA_Value AllSelfFLOATFunctions(Vector vUn,
			TagXML node, String Sfunction, Vector vArgs,
			FIA_Value VarValue) {
		// Both supported names return Java's text for the double as TYPE_STRING, so 2.0 gives
		// "2.0", not "2".
		double f_value = VarValue.f_value;
		FIA_Value val = null; // return value;
		int index_brace;
		String SfunctionName;
		SfunctionName = Sfunction;
		index_brace = JUtilities.strstr(SfunctionName, "(", 0);
		if (index_brace > 0)
			SfunctionName = Sfunction.substring(0, index_brace);

		if (SfunctionName.equals("toString")) {

			try {
				val = toString_Simulate(vArgs, f_value);
			} catch (Exception e_all) {
			}

		} else if (SfunctionName.equals("valueOf")) {

			try {
				val = valueOf_Simulate(vArgs, f_value);
			} catch (Exception e_all) {
			}

		} else {
			val = ProceedIfNotFound(vUn,node, Sfunction, VarValue);
		}

		return val;
	}

	// Self BOOLEAN functions
	public static FIA_Value AllSelfBOOLEANFunctions(Vector vUn,
			TagXML node, String Sfunction, Vector vArgs,
			FIA_Value VarValue) {
		// Both toString and valueOf give "true" or "false" as TYPE_STRING.
		boolean b_value = VarValue.b_value;
		FIA_Value val = null; // return value;
		int index_brace;
		String SfunctionName;
		SfunctionName = Sfunction;
		index_brace = JUtilities.strstr(SfunctionName, "(", 0);
		if (index_brace > 0)
			SfunctionName = Sfunction.substring(0, index_brace);

		if (SfunctionName.equals("toString")) {

			try {
				val = toString_Simulate(vArgs, b_value);
			} catch (Exception e_all) {
			}

		} else if (SfunctionName.equals("valueOf")) {

			try {
				val = valueOf_Simulate(vArgs, b_value);
			} catch (Exception e_all) {
			}

		} else {
			val = ProceedIfNotFound(vUn,node, Sfunction, VarValue);
		}

		return val;
	}

	// Self STRING functions
	public static FIA_Value AllSelfStringFunctions(Vector vUn,
			TagXML node, String Sfunction, Vector vArgs,
			FIA_Value VarValue) {
		String s_value = VarValue.s_value;
		FIA_Value val = null; // return value;
		int index_brace;
		String SfunctionName;
		SfunctionName = Sfunction;
		index_brace = JUtilities.strstr(SfunctionName, "(", 0);
		if (index_brace > 0)
			SfunctionName = Sfunction.substring(0, index_brace);
		
		// A name without '(' is kept whole, so the property form "length" and the call form
		// "length()" both reach this branch.
		if (SfunctionName.equals("length")) {

			try {
				val = length_Simulate(vArgs, s_value);
			} catch (Exception e_all) {
			}

		} else if (SfunctionName.equals("charAt")) {

			try {
				val = charAt_Simulate(vArgs, s_value);
			} catch (Exception e_all) {
			}

		} else if (SfunctionName.equals("charCodeAt")) {

			try {
				val = charCodeAt_Simulate(vArgs, s_value);
			} catch (Exception e_all) {
			}

		} else if (SfunctionName.equals("concat")) {

			try {
				val = concat_Simulate(vArgs, s_value);
			} catch (Exception e_all) {
			}

		} else if (SfunctionName.equals("fromCharCode")) {

			// fromCharCode is also accepted on a string receiver, and its helper never reads the
			// receiver text.
			try {
				val = fromCharCode_Simulate(vArgs, s_value);
			} catch (Exception e_all) {
			}

		} else if (SfunctionName.equals("indexOf")) {

			try {
				val = indexOf_Simulate(vArgs, s_value);
			} catch (Exception e_all) {
			}

		} else if (SfunctionName.equals("lastIndexOf")) {

			try {
				val = lastIndexOf_Simulate(vArgs, s_value);
			} catch (Exception e_all) {
			}

		} else if (SfunctionName.equals("match")) {

			try {
				val = match_Simulate(vArgs, s_value);
			} catch (Exception e_all) {
			}

		} else if (SfunctionName.equals("replace")) {

			try {
				val = replace_Simulate(vArgs, s_value);
			} catch (Exception e_all) {
			}

		} else if (SfunctionName.equals("search")) {

			try {
				val = search_Simulate(vArgs, s_value);
			} catch (Exception e_all) {
			}

		} else if (SfunctionName.equals("slice")) {

			try {
				val = slice_Simulate(vArgs, s_value);
			} catch (Exception e_all) {
			}

		} else if (SfunctionName.equals("split")) {

			try {
				val = split_Simulate(vArgs, s_value);
			} catch (Exception e_all) {
			}

		} else if (SfunctionName.equals("substr")) {

			try {
				val = substr_Simulate(vArgs, s_value);
			} catch (Exception e_all) {
			}

		} else if (SfunctionName.equals("substring")) {

			try {
				val = substring_Simulate(vArgs, s_value);
			} catch (Exception e_all) {
			}

		} else if (SfunctionName.equals("toLowerCase")) {

			try {
				val = toLowerCase_Simulate(vArgs, s_value);
			} catch (Exception e_all) {
			}

		} else if (SfunctionName.equals("toUpperCase")) {

			try {
				val = toUpperCase_Simulate(vArgs, s_value);
			} catch (Exception e_all) {
			}

		} else if (SfunctionName.equals("valueOf")) {

			try {
				val = valueOf_Simulate(vArgs, s_value);
			} catch (Exception e_all) {
			}

		} else {
			val = ProceedIfNotFound(vUn,node, Sfunction, VarValue);
		}

		return val;
	}

	/**
	 * The boolean, int and double overloads ignore vArgs and return the value's Java text as
	 * TYPE_STRING. The dispatchers pick one by the static type of the local they pass.
	 */
	public static FIA_Value valueOf_Simulate(Vector vArgs,
			boolean b_value) {
		FIA_Value val = new FIA_Value("" + b_value, FIA_Value.TYPE_STRING);
		return val;
	}

	public static FIA_Value toString_Simulate(Vector vArgs,
			boolean b_value) {
		FIA_Value val = new FIA_Value("" + b_value, FIA_Value.TYPE_STRING);
		return val;
	}

	
	public static FIA_Value valueOf_Simulate(Vector vArgs, int i_value) {
		FIA_Value val = new FIA_Value("" + i_value, FIA_Value.TYPE_STRING);
		return val;
	}

	public static FIA_Value toString_Simulate(Vector vArgs, int i_value) {
		FIA_Value val = new FIA_Value("" + i_value, FIA_Value.TYPE_STRING);
		return val;
	}

	
	public static FIA_Value valueOf_Simulate(Vector vArgs, double d_value) {
		FIA_Value val = new FIA_Value("" + d_value, FIA_Value.TYPE_STRING);
		return val;
	}

	public static FIA_Value toString_Simulate(Vector vArgs, double d_value) {
		FIA_Value val = new FIA_Value("" + d_value, FIA_Value.TYPE_STRING);
		return val;
	}

	
	/**
	 * Counts UTF-16 code units, as String.length does, and returns the count as TYPE_INT. Any
	 * arguments are ignored.
	 */
	public static FIA_Value length_Simulate(Vector vArgs, String s_value) {
		FIA_Value val = new FIA_Value("" + s_value.length(),
				FIA_Value.TYPE_INT);
		return val;
	}

	public static FIA_Value charAt_Simulate(Vector vArgs, String s_value) {
		FIA_Value val = null;
		FIA_Value val1, par1;
		char c;
		// Exactly one argument is required. The index goes through toInt, and a result that is not
		// TYPE_INT leaves null.
		if (vArgs.size() == 0 || vArgs.size() > 1)
			val = null;
		else {
			val1 = (FIA_Value) vArgs.elementAt(0);
			par1 = val1.toInt();
			if (par1.type == FIA_Value.TYPE_INT)
				try {
					// An index outside 0..length-1 throws and becomes null. "abc" with index 1
					// gives "b".
					c = s_value.charAt((int) par1.i_value);
					val = new FIA_Value("" + c, FIA_Value.TYPE_STRING);
				} catch (Exception cxx) {
					val = null;
				}
		}
		return val;
	}

	public static FIA_Value charCodeAt_Simulate(Vector vArgs,
			String s_value) {
		FIA_Value val = null;
		FIA_Value val1, par1;
		char c;
		int ascii_c;
		if (vArgs.size() == 0 || vArgs.size() > 1)
			val = null;
		else {
			val1 = (FIA_Value) vArgs.elementAt(0);
			par1 = val1.toInt();
			if (par1.type == FIA_Value.TYPE_INT)
				try {
					// Gives the UTF-16 code unit at the index as TYPE_INT, so "A" at 0 gives 65. A
					// bad index gives null.
					c = s_value.charAt((int) par1.i_value);
					ascii_c = (int) c;
					val = new FIA_Value("" + ascii_c, FIA_Value.TYPE_INT);
				} catch (Exception cxx) {
					val = null;
				}
		}
		return val;
	}

	public static FIA_Value concat_Simulate(Vector vArgs,
			String s_value) {
		FIA_Value val = null;
		FIA_Value val1;
		String s;
		// With no arguments the result is null.
		if (vArgs == null || vArgs.size() == 0)
			val = null;
		else {
			s = "";
			// Joins the s_value text of each argument in order, so the arguments "ab" and "cd"
			// give "abcd".
			for (Enumeration e = vArgs.elements(); e.hasMoreElements();) {
				val1 = (FIA_Value) e.nextElement();
				s += val1.s_value;
			}
			val = new FIA_Value(s, FIA_Value.TYPE_STRING);
		}
		return val;
	}

	public static FIA_Value fromCharCode_Simulate(Vector vArgs,
			String s_value) {
		FIA_Value val = null;
		FIA_Value val1;
		String s;
		FIA_Value par1;
		char c;
		s = "";
		// Each argument is converted with toInt. An argument that does not become TYPE_INT is
		// skipped without error.
		for (Enumeration e = vArgs.elements(); e.hasMoreElements();) {
			val1 = (FIA_Value) e.nextElement();
			par1 = val1.toInt();
			if (par1.type == FIA_Value.TYPE_INT)
				try {
					// The cast keeps the low 16 bits, so 65 gives 'A', and 65601 (65536 + 65) also
					// gives 'A'.
					c = (char) ((int) par1.i_value);
					s += c;
				} catch (Exception cxx) {
					return null;
				}
		}
		// The string is built even when no argument was usable, so this helper returns a string
		// value rather than null.
		val = new FIA_Value(s, FIA_Value.TYPE_STRING);
		return val;
	}

	public static FIA_Value indexOf_Simulate(Vector vArgs,
			String s_value) {
		FIA_Value val = null;
		FIA_Value val1, val2;
		FIA_Value par2;
		int index;
		// With one argument, it must be TYPE_STRING. A second argument is a start index, converted
		// through toInt.
		if (vArgs.size() == 0 || vArgs.size() > 2)
			val = null;
		else if (vArgs.size() == 1) {
			val1 = (FIA_Value) vArgs.elementAt(0);
			if (val1.type == FIA_Value.TYPE_STRING)
				try {
					// Searching "hello" for "l" gives 2; -1 means not found.
					index = s_value.indexOf(val1.s_value);
					val = new FIA_Value("" + index, FIA_Value.TYPE_INT);
				} catch (Exception cxx) {
					val = null;
				}
		} else {
			val1 = (FIA_Value) vArgs.elementAt(0);
			val2 = (FIA_Value) vArgs.elementAt(1);
			par2 = val2.toInt();
			if (val1.type == FIA_Value.TYPE_STRING
					&& par2.type == FIA_Value.TYPE_INT)
				try {
					// String.indexOf clamps the start: a negative start searches from 0, and a
					// start past the end gives -1. "hello", "l", 3 gives 3.
					index = s_value.indexOf(val1.s_value, (int) par2.i_value);
					val = new FIA_Value("" + index, FIA_Value.TYPE_INT);
				} catch (Exception cxx) {
					val = null;
				}
		}
		return val;
	}

	public static FIA_Value lastIndexOf_Simulate(Vector vArgs,
			String s_value) {
		FIA_Value val = null;
		FIA_Value val1, val2;
		FIA_Value par2;
		int index;
		if (vArgs.size() == 0 || vArgs.size() > 2)
			val = null;
		else if (vArgs.size() == 1) {
			val1 = (FIA_Value) vArgs.elementAt(0);
			if (val1.type == FIA_Value.TYPE_STRING)
				try {
					// Searches backwards from the end, so "hello" and "l" give 3.
					index = s_value.lastIndexOf(val1.s_value);
					val = new FIA_Value("" + index, FIA_Value.TYPE_INT);
				} catch (Exception cxx) {
					val = null;
				}
		} else {
			val1 = (FIA_Value) vArgs.elementAt(0);
			val2 = (FIA_Value) vArgs.elementAt(1);
			par2 = val2.toInt();
			if (val1.type == FIA_Value.TYPE_STRING
					&& par2.type == FIA_Value.TYPE_INT)
				try {
					// The start index is the last position where a match may begin, so "hello",
					// "l", 2 gives 2.
					index = s_value
							.lastIndexOf(val1.s_value, (int) par2.i_value);
					val = new FIA_Value("" + index, FIA_Value.TYPE_INT);
				} catch (Exception cxx) {
					val = null;
				}
		}
		return val;
	}

	public static FIA_Value match_Simulate(Vector vArgs, String s_value) {
		FIA_Value val = null;
		JUtilities.Log(1,"ProcessSelfFunction: \"match\" is NOT implemented.");
		return val;
	}

	public static FIA_Value replace_Simulate(Vector vArgs,
			String s_value) {
		FIA_Value val = null;
		FIA_Value val1, val2;
		String s;
		// Exactly two TYPE_STRING arguments are needed. Any other types leave null.
		if (vArgs.size() < 2 || vArgs.size() > 2)
			val = null;
		else {
			val1 = (FIA_Value) vArgs.elementAt(0);
			val2 = (FIA_Value) vArgs.elementAt(1);
			if (val1.type == FIA_Value.TYPE_STRING
					&& val2.type == FIA_Value.TYPE_STRING) {
				// Only the first match is replaced. Pattern.quote makes the search text literal
				// and quoteReplacement keeps '$' and '\' literal, so "a.b.c" with "." and "-"
				// gives "a-b.c".
				s = s_value.replaceFirst(Pattern.quote(val1.s_value), Matcher.quoteReplacement(val2.s_value));
				val = new FIA_Value(s, FIA_Value.TYPE_STRING);
			}
		}
		return val;
	}

	public static FIA_Value search_Simulate(Vector vArgs,
			String s_value) {
		return null;
	}

	public static FIA_Value slice_Simulate(Vector vArgs, String s_value) {
		FIA_Value val = null;
		FIA_Value val1, val2;
		FIA_Value par1, par2;
		String s;
		if (vArgs.size() == 0 || vArgs.size() > 2)
			val = null;
		else if (vArgs.size() == 1) {
			val1 = (FIA_Value) vArgs.elementAt(0);
			par1 = val1.toInt();
			if (par1.type == FIA_Value.TYPE_INT)
				try {
					// A negative start counts from the end: for "hello" and -2 the start is 5 + -2
					// = 3, giving "lo". A start past either end throws and becomes null.
					if (par1.i_value >= 0)
						s = s_value.substring((int) par1.i_value);
					else
						s = s_value.substring(s_value.length()
								+ (int) par1.i_value);
					val = new FIA_Value(s, FIA_Value.TYPE_STRING);
				} catch (Exception cxx) {
					val = null;
				}
		} else {
			val1 = (FIA_Value) vArgs.elementAt(0);
			val2 = (FIA_Value) vArgs.elementAt(1);
			par1 = val1.toInt();
			par2 = val2.toInt();
			if (par1.type == FIA_Value.TYPE_INT
					&& par2.type == FIA_Value.TYPE_INT)
				try {
					// A negative position counts from the end, as with one argument. start > end
					// throws, and the catch turns that into null.
					s = s_value.substring((int) (par1.i_value < 0 ? s_value.length() + par1.i_value : par1.i_value),
							(int) (par2.i_value < 0 ? s_value.length() + par2.i_value : par2.i_value));
					val = new FIA_Value(s, FIA_Value.TYPE_STRING);
				} catch (Exception cxx) {
					val = null;
				}
		}
		return val;
	}

	public static FIA_Value split_Simulate(Vector vArgs,
			String s_value) {
		FIA_Value val = null;
		JUtilities.Log(1,"ProcessSelfFunction: \"split\" is NOT implemented.");
		return val;
	}

	public static FIA_Value substr_Simulate(Vector vArgs,
			String s_value) {
		FIA_Value val = null;
		FIA_Value val1, val2;
		FIA_Value par1, par2;
		String s;
		if (vArgs.size() == 0 || vArgs.size() > 2)
			val = null;
		else if (vArgs.size() == 1) {
			val1 = (FIA_Value) vArgs.elementAt(0);
			par1 = val1.toInt();
			if (par1.type == FIA_Value.TYPE_INT)
				try {
					// With one argument the start goes straight to String.substring, so a negative
					// start throws and gives null.
					s = s_value.substring((int) par1.i_value);
					val = new FIA_Value(s, FIA_Value.TYPE_STRING);
				} catch (Exception cxx) {
					val = null;
				}
		} else {
			val1 = (FIA_Value) vArgs.elementAt(0);
			val2 = (FIA_Value) vArgs.elementAt(1);
			par1 = val1.toInt();
			par2 = val2.toInt();
			if (par1.type == FIA_Value.TYPE_INT
					&& par2.type == FIA_Value.TYPE_INT)
				try {
					// The second argument is a length, not an end. "hello" with 1 and 3 reads
					// substring(1, 4) = "ell", and a span past the end throws and gives null.
					s = s_value.substring((int) par1.i_value,
							(int) par1.i_value + (int) par2.i_value);
					val = new FIA_Value(s, FIA_Value.TYPE_STRING);
				} catch (Exception cxx) {
					val = null;
				}
		}
		return val;
	}

	public static FIA_Value substring_Simulate(Vector vArgs,
			String s_value) {
		FIA_Value val = null;
		FIA_Value val1, val2;
		FIA_Value par1, par2;
		String s;
		if (vArgs.size() == 0 || vArgs.size() > 2)
			val = null;
		else if (vArgs.size() == 1) {
			val1 = (FIA_Value) vArgs.elementAt(0);
			par1 = val1.toInt();
			if (par1.type == FIA_Value.TYPE_INT)
				try {
					s = s_value.substring((int) par1.i_value);
					val = new FIA_Value(s, FIA_Value.TYPE_STRING);
				} catch (Exception cxx) {
					val = null;
				}
		} else {
			val1 = (FIA_Value) vArgs.elementAt(0);
			val2 = (FIA_Value) vArgs.elementAt(1);
			par1 = val1.toInt();
			par2 = val2.toInt();
			if (par1.type == FIA_Value.TYPE_INT
					&& par2.type == FIA_Value.TYPE_INT)
				try {
					// The second argument is an exclusive end index, so "hello" with 1 and 3 gives
					// "el". A start after the end, or any index out of range, throws and gives
					// null.
					s = s_value.substring((int) par1.i_value,
							(int) par2.i_value);
					val = new FIA_Value(s, FIA_Value.TYPE_STRING);
				} catch (Exception cxx) {
					val = null;
				}
		}
		return val;
	}

	public static FIA_Value toLowerCase_Simulate(Vector vArgs,
			String s_value) {
		FIA_Value val = null;
		String s;
		try {
			// Uses the default locale, as String.toLowerCase does. A null receiver text throws and
			// gives null.
			s = s_value.toLowerCase();
			val = new FIA_Value(s, FIA_Value.TYPE_STRING);
		} catch (Exception cxx) {
			val = null;
		}
		return val;
	}

	public static FIA_Value toUpperCase_Simulate(Vector vArgs,
			String s_value) {
		FIA_Value val = null;
		String s;
		try {
			// Follows the same rule as toLowerCase, using String.toUpperCase.
			s = s_value.toUpperCase();
			val = new FIA_Value(s, FIA_Value.TYPE_STRING);
		} catch (Exception cxx) {
			val = null;
		}
		return val;
	}

	public static FIA_Value valueOf_Simulate(Vector vArgs,
			String s_value) {
		FIA_Value val = null;
		try {
			String s;
			// Wraps the receiver text unchanged as a new TYPE_STRING value.
			s = s_value;
			val = new FIA_Value(s, FIA_Value.TYPE_STRING);
		} catch (Exception cxx) {
			val = null;
		}
		return val;
	}

	public static FIA_Value E_Simulate(Vector vArgs, String s_value) {
		// Each constant helper ignores its arguments and builds a TYPE_FLOAT from the decimal text
		// of a fixed double.
		double d = 2.718281828459045;
		FIA_Value val = new FIA_Value("" + d, FIA_Value.TYPE_FLOAT);
		return val;
	}

	public static FIA_Value LN2_Simulate(Vector vArgs,
			String s_value) {
		double d = 0.69314718056;
		FIA_Value val = new FIA_Value("" + d, FIA_Value.TYPE_FLOAT);
		return val;
	}

	public static FIA_Value LN10_Simulate(Vector vArgs,
			String s_value) {
		double d = 2.302585093;
		FIA_Value val = new FIA_Value("" + d, FIA_Value.TYPE_FLOAT);
		return val;
	}

	public static FIA_Value LOG2E_Simulate(Vector vArgs,
			String s_value) {
		double d = 1.4426950409;
		FIA_Value val = new FIA_Value("" + d, FIA_Value.TYPE_FLOAT);
		return val;
	}

	public static FIA_Value LOG10E_Simulate(Vector vArgs,
			String s_value) {
		double d = 0.43429448189;
		FIA_Value val = new FIA_Value("" + d, FIA_Value.TYPE_FLOAT);
		return val;
	}

	public static FIA_Value PI_Simulate(Vector vArgs, String s_value) {
		double d = 3.141592653589793;
		FIA_Value val = new FIA_Value("" + d, FIA_Value.TYPE_FLOAT);
		return val;
	}

	public static FIA_Value SQRT1_2_Simulate(Vector vArgs,
			String s_value) {
		double d = 0.7071067811;
		FIA_Value val = new FIA_Value("" + d, FIA_Value.TYPE_FLOAT);
		return val;
	}

	public static FIA_Value SQRT2_Simulate(Vector vArgs,
			String s_value) {
		double d = 1.4142135623;
		FIA_Value val = new FIA_Value("" + d, FIA_Value.TYPE_FLOAT);
		return val;
	}

	public static FIA_Value abs_Simulate(Vector vArgs, String s_value) {
		FIA_Value val = null;
		FIA_Value val1;
		// Exactly one argument is required. A TYPE_STRING argument is parsed as an integer first
		// and as a float second, so "-7" gives 7 as TYPE_INT and "-2.5" gives 2.5 as TYPE_FLOAT.
		if (vArgs.size() != 1)
			val = null;
		else {
			val1 = (FIA_Value) vArgs.elementAt(0);
			if (val1.type == FIA_Value.TYPE_STRING) {
				try {
					Integer I = new Integer(val1.s_value);
					int i = I.intValue();
					if (i < 0)
						i = -i;
					val = new FIA_Value("" + i, FIA_Value.TYPE_INT);
				} catch (Exception ex) {
					try {
						// The fallback parse goes through float, so the value keeps only float
						// precision before it is widened to double. Text that parses as neither
						// gives null.
						Float F = new Float(val1.s_value);
						double d = F.floatValue();
						if (d < 0)
							d = -d;
						val = new FIA_Value("" + d,
								FIA_Value.TYPE_FLOAT);
					} catch (Exception IFF) {
						val = null;
					}
				}
			} else if (val1.type == FIA_Value.TYPE_INT) {
				// TYPE_INT and TYPE_FLOAT arguments are negated directly. Any other type leaves
				// null.
				int i = (int) val1.i_value;
				if (i < 0)
					i = -i;
				val = new FIA_Value("" + i, FIA_Value.TYPE_INT);
			} else if (val1.type == FIA_Value.TYPE_FLOAT) {
				double d = val1.f_value;
				if (d < 0)
					d = -d;
				val = new FIA_Value("" + d, FIA_Value.TYPE_FLOAT);
			}
		}
		return val;
	}

	public static FIA_Value acos_Simulate(Vector vArgs, String s_value) {
		FIA_Value val = null;
		FIA_Value val1;
		// The one-argument math helpers from here on share a pattern: exactly one argument,
		// converted with toFloat and passed to the java.lang.Math function of the same name. The
		// result is returned as TYPE_FLOAT text, and any exception gives null.
		if (vArgs.size() != 1)
			val = null;
		else
			try {
				val1 = (FIA_Value) vArgs.elementAt(0);
				val1 = val1.toFloat();
				double d = val1.f_value;
				// Math.acos returns NaN instead of throwing for input outside -1..1, so such input
				// yields a NaN value, not null.
				d = Math.acos(d);
				val = new FIA_Value("" + d, FIA_Value.TYPE_FLOAT);
			} catch (Exception ex) {
				val = null;
			}
		return val;
	}

	public static FIA_Value asin_Simulate(Vector vArgs, String s_value) {
		FIA_Value val = null;
		FIA_Value val1;
		if (vArgs.size() != 1)
			val = null;
		else
			try {
				val1 = (FIA_Value) vArgs.elementAt(0);
				val1 = val1.toFloat();
				double d = val1.f_value;
				d = Math.asin(d);
				val = new FIA_Value("" + d, FIA_Value.TYPE_FLOAT);
			} catch (Exception ex) {
				val = null;
			}
		return val;
	}

	public static FIA_Value atan_Simulate(Vector vArgs, String s_value) {
		FIA_Value val = null;
		FIA_Value val1;
		if (vArgs.size() != 1)
			val = null;
		else
			try {
				val1 = (FIA_Value) vArgs.elementAt(0);
				val1 = val1.toFloat();
				double d = val1.f_value;
				d = Math.atan(d);
				val = new FIA_Value("" + d, FIA_Value.TYPE_FLOAT);
			} catch (Exception ex) {
				val = null;
			}
		return val;
	}

	public static FIA_Value atan2_Simulate(Vector vArgs,
			String s_value) {
		FIA_Value val = null;
		FIA_Value val1;
		FIA_Value val2;
		if (vArgs.size() != 2)
			val = null;
		else
			try {
				val1 = (FIA_Value) vArgs.elementAt(0);
				val1 = val1.toFloat();
				double d1 = val1.f_value;
				val2 = (FIA_Value) vArgs.elementAt(1);
				val2 = val2.toFloat();
				double d2 = val2.f_value;
				// The first argument is y and the second is x, as in Math.atan2, so atan2(1, 1)
				// gives 0.7853981633974483.
				double d = Math.atan2(d1, d2);
				val = new FIA_Value("" + d, FIA_Value.TYPE_FLOAT);
			} catch (Exception ex) {
				val = null;
			}
		return val;
	}

	public static FIA_Value ceil_Simulate(Vector vArgs, String s_value) {
		FIA_Value val = null;
		FIA_Value val1;
		if (vArgs.size() != 1)
			val = null;
		else
			try {
				val1 = (FIA_Value) vArgs.elementAt(0);
				val1 = val1.toFloat();
				double d = val1.f_value;
				// The result stays TYPE_FLOAT, so the ceiling of 1.2 is "2.0".
				d = Math.ceil(d);
				val = new FIA_Value("" + d, FIA_Value.TYPE_FLOAT);
			} catch (Exception ex) {
				val = null;
			}
		return val;
	}

	public static FIA_Value cos_Simulate(Vector vArgs, String s_value) {
		FIA_Value val = null;
		FIA_Value val1;
		if (vArgs.size() != 1)
			val = null;
		else
			try {
				val1 = (FIA_Value) vArgs.elementAt(0);
				val1 = val1.toFloat();
				double d = val1.f_value;
				d = Math.cos(d);
				val = new FIA_Value("" + d, FIA_Value.TYPE_FLOAT);
			} catch (Exception ex) {
				val = null;
			}
		return val;
	}

	public static FIA_Value exp_Simulate(Vector vArgs, String s_value) {
		FIA_Value val = null;
		FIA_Value val1;
		if (vArgs.size() != 1)
			val = null;
		else
			try {
				val1 = (FIA_Value) vArgs.elementAt(0);
				val1 = val1.toFloat();
				double d = val1.f_value;
				d = Math.exp(d);
				val = new FIA_Value("" + d, FIA_Value.TYPE_FLOAT);
			} catch (Exception ex) {
				val = null;
			}
		return val;
	}

	public static FIA_Value floor_Simulate(Vector vArgs, String s_value) {
		FIA_Value val = null;
		FIA_Value val1;
		if (vArgs.size() != 1)
			val = null;
		else
			try {
				val1 = (FIA_Value) vArgs.elementAt(0);
				val1 = val1.toFloat();
				double d = val1.f_value;
				d = Math.floor(d);
				val = new FIA_Value("" + d, FIA_Value.TYPE_FLOAT);
			} catch (Exception ex) {
				val = null;
			}
		return val;
	}

	public static FIA_Value log_Simulate(Vector vArgs, String s_value) {
		FIA_Value val = null;
		FIA_Value val1;
		if (vArgs.size() != 1)
			val = null;
		else
			try {
				val1 = (FIA_Value) vArgs.elementAt(0);
				val1 = val1.toFloat();
				double d = val1.f_value;
				// Math.log is the natural logarithm: 0 gives -Infinity and a negative number gives
				// NaN, and neither is null.
				d = Math.log(d);
				val = new FIA_Value("" + d, FIA_Value.TYPE_FLOAT);
			} catch (Exception ex) {
				val = null;
			}
		return val;
	}

	public static FIA_Value max_Simulate(Vector vArgs, String s_value) {
		FIA_Value val = null;
		FIA_Value val1, val2, val_float;
		// No arguments gives null.
		if (vArgs.size() == 0)
			val = null;
		else {
			val = new FIA_Value();
			// The running winner starts as a TYPE_FLOAT made from the text -Infinity.
			val2 = new FIA_Value("-Infinity", FIA_Value.TYPE_FLOAT);
			for (Enumeration e = vArgs.elements(); e.hasMoreElements();) {
				val1 = (FIA_Value) e.nextElement();
				val_float = val1.toFloat();
				// An argument whose float conversion is null or TYPE_UNDEFINED makes the whole
				// call null.
				if (val_float == null || val_float.type == FIA_Value.TYPE_UNDEFINED)
					return null;
				// The strict comparison keeps the earliest of equal maxima. The winner kept is the
				// original argument, not its float form.
				if (val_float.f_value > val2.toFloat().f_value)
					val2 = val1;
			}
			// copyData fills a fresh value from the winner, so max("3", 7) returns a copy of the 7
			// argument with that argument's own type.
			FIA_Value.copyData(val, val2);
		}
		return val;
	}

	public static FIA_Value min_Simulate(Vector vArgs, String s_value) {
		FIA_Value val = null;
		FIA_Value val1, val2, val_float;
		if (vArgs.size() == 0)
			val = null;
		else {
			val = new FIA_Value();
			val2 = new FIA_Value("Infinity", FIA_Value.TYPE_FLOAT);
			for (Enumeration e = vArgs.elements(); e.hasMoreElements();) {
				val1 = (FIA_Value) e.nextElement();
				val_float = val1.toFloat();
				if (val_float == null || val_float.type == FIA_Value.TYPE_UNDEFINED)
					return null;
				// Mirrors max, with "Infinity" as the seed and a strict less-than, so the earliest
				// of the smallest arguments wins.
				if (val_float.f_value < val2.toFloat().f_value)
					val2 = val1;
			}
			FIA_Value.copyData(val, val2);
		}
		return val;
	}

	public static FIA_Value pow_Simulate(Vector vArgs, String s_value) {
		FIA_Value val = null;
		FIA_Value val1, val2;
		if (vArgs.size() != 2)
			val = null;
		else
			try {
				val1 = (FIA_Value) vArgs.elementAt(0);
				val1 = val1.toFloat();
				double d1 = val1.f_value;
				val2 = (FIA_Value) vArgs.elementAt(1);
				val2 = val2.toFloat();
				double d2 = val2.f_value;
				// pow(2, 10) gives 1024.0 as TYPE_FLOAT.
				double d = Math.pow(d1, d2);
				val = new FIA_Value("" + d, FIA_Value.TYPE_FLOAT);
			} catch (Exception ex) {
				val = null;
			}
		return val;
	}

	public static FIA_Value random_Simulate(Vector vArgs,
			String s_value) {
		FIA_Value val = null;
		// Any argument makes the result null. Otherwise Math.random gives a value from 0 inclusive
		// to 1 exclusive.
		if (vArgs.size() != 0)
			val = null;
		else {
			double d = Math.random();
			val = new FIA_Value("" + d, FIA_Value.TYPE_FLOAT);
		}
		return val;
	}

	public static FIA_Value round_Simulate(Vector vArgs, String s_value) {
		FIA_Value val = null;
		FIA_Value val1;
		if (vArgs.size() != 1)
			val = null;
		else
			try {
				val1 = (FIA_Value) vArgs.elementAt(0);
				val1 = val1.toFloat();
				double d = val1.f_value;
				// Math.round rounds halves upward and returns a long, widened here to double: 2.5
				// gives 3.0 and -2.5 gives -2.0.
				d = Math.round(d);
				val = new FIA_Value("" + d, FIA_Value.TYPE_FLOAT);
			} catch (Exception ex) {
				val = null;
			}
		return val;
	}

	public static FIA_Value sin_Simulate(Vector vArgs, String s_value) {
		FIA_Value val = null;
		FIA_Value val1;
		if (vArgs.size() != 1)
			val = null;
		else
			try {
				val1 = (FIA_Value) vArgs.elementAt(0);
				val1 = val1.toFloat();
				double d = val1.f_value;
				d = Math.sin(d);
				val = new FIA_Value("" + d, FIA_Value.TYPE_FLOAT);
			} catch (Exception ex) {
				val = null;
			}
		return val;
	}

	public static FIA_Value sqrt_Simulate(Vector vArgs, String s_value) {
		FIA_Value val = null;
		FIA_Value val1;
		if (vArgs.size() != 1)
			val = null;
		else
			try {
				val1 = (FIA_Value) vArgs.elementAt(0);
				val1 = val1.toFloat();
				double d = val1.f_value;
				// Math.sqrt of a negative number is NaN, not an exception.
				d = Math.sqrt(d);
				val = new FIA_Value("" + d, FIA_Value.TYPE_FLOAT);
			} catch (Exception ex) {
				val = null;
			}
		return val;
	}

	public static FIA_Value tan_Simulate(Vector vArgs, String s_value) {
		FIA_Value val = null;
		FIA_Value val1;
		if (vArgs.size() != 1)
			val = null;
		else
			try {
				val1 = (FIA_Value) vArgs.elementAt(0);
				val1 = val1.toFloat();
				double d = val1.f_value;
				d = Math.tan(d);
				val = new FIA_Value("" + d, FIA_Value.TYPE_FLOAT);
			} catch (Exception ex) {
				val = null;
			}
		return val;
	}

	// ------------------------ Functions independent to VarValue
	// --------------------

	// Standalone function call in Expression
	// Some functions like: ParseInt(), ParseFloat(), IsNaN(), etc.
	// if not found Sfunction there, try to process Sfunction as script inside
	// document
	public static FIA_Value ProcessStandALONEFunction(Vector vUn,
			TagXML node, String Sfunction) {
		// process arguments
		Vector vArgs = new Vector();
		// look for arguments, it's number inside tags '<' '>'
		// suppose all arguments is variables and already processed, so it's
		// values and types are in vUn
		int numArg = 0;
		// Arguments are gathered exactly as in ProcessSelfFunction, with the same stop on a
		// missing marker or a null slot.
		while (true) {
			int arg = ExtractArgumentNumber(Sfunction, numArg);
			if (arg < 0)
				break; // done with arguments
			// get arg referred argument
			FIA_Value val = (FIA_Value) vUn.elementAt(arg);
			if (val == null)
				break;
			// add argument if found in vUn
			vArgs.addElement(val);
			numArg++;
		}

		return AllStandALONEFunctions(vUn, node, Sfunction, vArgs);
	}

	public static FIA_Value AllStandALONEFunctions(Vector vUn,
			TagXML node, String Sfunction, Vector vArgs) {
		FIA_Value val = null; // return value;
		String SfunctionName;
		int index_brace;
		SfunctionName = Sfunction;
		index_brace = JUtilities.strstr(SfunctionName, "(", 0);
		if (index_brace > 0)
			SfunctionName = Sfunction.substring(0, index_brace);
		// Names are matched case-sensitively as written here. "ParseInt" and "IsNaN" match, while
		// "parseInt" and "isNaN" go to the script lookup.
		if (SfunctionName.equals("ParseInt")) {

			try {
				val = ParseInt_Simulate(vArgs);
			} catch (Exception e_all) {
			}

		} else if (SfunctionName.equals("ParseFloat")) {

			try {
				val = ParseFloat_Simulate(vArgs);
			} catch (Exception e_all) {
			}

		} else if (SfunctionName.equals("String")) {

			try {
				val = String_Simulate(vArgs);
			} catch (Exception e_all) {
			}

		} else if (SfunctionName.equals("Number")) {

			try {
				val = Number_Simulate(vArgs);
			} catch (Exception e_all) {
			}

		} else if (SfunctionName.equals("IsNaN")) {

			try {
				val = IsNaN_Simulate(vArgs);
			} catch (Exception e_all) {
			}

		} else if (SfunctionName.equals("encodeURI")) {

			// encodeURIComponent and escape use the same helper as encodeURI. decodeURIComponent
			// and unescape likewise use decodeURI_Simulate.
			try {
				val = encodeURI_Simulate(vArgs);
			} catch (Exception e_all) {
			}

		} else if (SfunctionName.equals("encodeURIComponent")) {

			try {
				val = encodeURI_Simulate(vArgs);
			} catch (Exception e_all) {
			}

		} else if (SfunctionName.equals("escape")) {

			try {
				val = encodeURI_Simulate(vArgs);
			} catch (Exception e_all) {
			}

		} else if (SfunctionName.equals("decodeURI")) {

			try {
				val = decodeURI_Simulate(vArgs);
			} catch (Exception e_all) {
			}

		} else if (SfunctionName.equals("decodeURIComponent")) {

			try {
				val = decodeURI_Simulate(vArgs);
			} catch (Exception e_all) {
			}

		} else if (SfunctionName.equals("unescape")) {

			try {
				val = decodeURI_Simulate(vArgs);
			} catch (Exception e_all) {
			}

		} else if (SfunctionName.equals("isFinite")) {

			try {
				val = isFinite_Simulate(vArgs);
			} catch (Exception e_all) {
			}

		} else if (SfunctionName.equals("eval")) {
			JUtilities.Log(1,"ProcessStandALONEFunction: \"eval\" is NOT implemented.");
		} else {
			// An unknown name is looked up as a script function reachable from this node. If one
			// is found, it runs with the collected arguments and its result is returned; otherwise
			// the name is logged and val stays null.
			String scriptContent = FIAProperties.getScriptFunction(node,
					SfunctionName);
			if (scriptContent != null)
				val = FIA_Script.executeScript(SfunctionName, vArgs,
						scriptContent);
			else
				JUtilities.Log(1,"ProcessStandALONEFunction: "
						+ SfunctionName + " is NOT exists or NOT implemented.");
		}

		return val;
	}

	public static FIA_Value ParseInt_Simulate(Vector vArgs) {
		FIA_Value val = null;
		FIA_Value val1;
		FIA_Value val2 = null;
		int itmp;
		// Takes one or two arguments. The first is turned to text with ToString and parsed with
		// Integer.parseInt, which rejects trailing text, so "12px" gives null.
		if (vArgs.size() < 1 || vArgs.size() > 2)
			val = null;
		else {
			val1 = (FIA_Value) vArgs.elementAt(0);
			if (vArgs.size() == 2)
				val2 = (FIA_Value) vArgs.elementAt(1);
			try {
				val = val1.ToString();
				// The radix is read straight from the second argument's i_value, with no
				// conversion. "ff" with 16 gives 255, and a radix outside 2..36 throws and gives
				// null.
				if (vArgs.size() == 1)
					itmp = Integer.parseInt(val.s_value);
				else
					itmp = Integer.parseInt(val.s_value, (int) val2.i_value);
				val = new FIA_Value("" + itmp, FIA_Value.TYPE_INT);
			} catch (Exception ex) {
				val = null;
			}
		}
		return val;
	}

	public static FIA_Value ParseFloat_Simulate(Vector vArgs) {
		FIA_Value val = null;
		FIA_Value val1;
		float f;
		if (vArgs.size() != 1)
			val = null;
		else {
			val1 = (FIA_Value) vArgs.elementAt(0);
			try {
				val = val1.ToString();
				// Float.parseFloat allows surrounding whitespace and exponents, so "1.5e3" gives
				// 1500.0. The result is formatted at float precision.
				f = Float.parseFloat(val.s_value);
				val = new FIA_Value("" + f, FIA_Value.TYPE_FLOAT);
			} catch (Exception ex) {
				val = null;
			}
		}
		return val;
	}

	public static FIA_Value String_Simulate(Vector vArgs) {
		FIA_Value val = null;
		FIA_Value val1;
		if (vArgs.size() != 1)
			val = null;
		else {
			val1 = (FIA_Value) vArgs.elementAt(0);
			try {
				// The ToString result is returned as is.
				val = val1.ToString();
			} catch (Exception ex) {
				val = null;
			}
		}
		return val;
	}

	public static FIA_Value Number_Simulate(Vector vArgs) {
		FIA_Value val = null;
		FIA_Value val1;
		if (vArgs.size() != 1)
			val = null;
		else {
			val1 = (FIA_Value) vArgs.elementAt(0);
			try {
				// The toFloat result is returned as is, whatever type the conversion produced.
				val = val1.toFloat();
			} catch (Exception ex) {
				val = null;
			}
		}
		return val;
	}

	public static FIA_Value IsNaN_Simulate(Vector vArgs) {
		FIA_Value val = null;
		FIA_Value val1;
		if (vArgs.size() != 1)
			val = null;
		else {
			val1 = (FIA_Value) vArgs.elementAt(0);
			try {

				// Type -1 and a string that is not blank and does not parse as a number count as
				// NaN. Any other type reports false.
				if (val1.type == FIA_Value.TYPE_NaN || (val1.type == FIA_Value.TYPE_STRING && val1.s_value.trim().length() > 0 && val1.toFloat().type != FIA_Value.TYPE_FLOAT))
					val = new FIA_Value("true", FIA_Value.TYPE_BOOLEAN);
				else
					val = new FIA_Value("false", FIA_Value.TYPE_BOOLEAN);
			} catch (Exception ex) {
				val = null;
			}
		}

		return val;
	}

	public static FIA_Value encodeURI_Simulate(Vector vArgs) {
		FIA_Value val = null;
		FIA_Value val1;
		String encodedUrl;
		if (vArgs.size() != 1)
			val = null;
		else {
			val1 = (FIA_Value) vArgs.elementAt(0);
			try {
				val = val1.ToString();
				// As JavaScript's encodeURI: a space becomes "%20" and the URI separators stay.
				encodedUrl = URLEncoder.encode(val.s_value, "UTF-8").replace("+", "%20");
				// Each separator's encoded form is turned back into the character: "a b/c" becomes
				// "a+b%2Fc", then "a%20b%2Fc", then "a%20b/c". A literal '+' was encoded as "%2B",
				// so it survives the space step and is restored here.
				for (char c : ";,/?:@&=+$#!~'()".toCharArray())
					encodedUrl = encodedUrl.replace(URLEncoder.encode("" + c, "UTF-8"), "" + c);
				val = new FIA_Value(encodedUrl, FIA_Value.TYPE_STRING);
			} catch (Exception ex) {
				val = null;
			}
		}
		return val;
	}

	public static FIA_Value decodeURI_Simulate(Vector vArgs) {
		FIA_Value val = null;
		FIA_Value val1;
		String decodedUrl;
		if (vArgs.size() != 1)
			val = null;
		else {
			val1 = (FIA_Value) vArgs.elementAt(0);
			try {
				val = val1.ToString();
				// URLDecoder also turns '+' into a space, so "a%20b+c" gives "a b c". A malformed
				// '%' escape throws and gives null.
				decodedUrl = URLDecoder.decode(val.s_value, "UTF-8");
				val = new FIA_Value(decodedUrl, FIA_Value.TYPE_STRING);
			} catch (Exception ex) {
				val = null;
			}
		}
		return val;
	}

	public static FIA_Value isFinite_Simulate(Vector vArgs) {
		FIA_Value val = null;
		FIA_Value val1;
		if (vArgs.size() != 1)
			val = null;
		else {
			val1 = (FIA_Value) vArgs.elementAt(0);
			try {
				val = val1.toFloat();
				// A TYPE_FLOAT result gives true unless it is an infinity or NaN. Any other
				// conversion result gives null.
				if ((val != null) && (val.type == FIA_Value.TYPE_FLOAT))
					if (val.f_value == Double.NEGATIVE_INFINITY
							|| val.f_value == Double.POSITIVE_INFINITY || Double.isNaN(val.f_value))
						val = new FIA_Value("false", FIA_Value.TYPE_BOOLEAN);
					else
						val = new FIA_Value("true", FIA_Value.TYPE_BOOLEAN);
				else
					val = null;
			} catch (Exception ex) {
				val = null;
			}
		}
		return val;
	}

}
