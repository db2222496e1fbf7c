package geode.android.VoiceXML_IVR;

/* <value> affects only
   - value variable within the field where <value> resides, or
   - utterance variable, if <value> resides within <filled> tag
   .
   
   @see <var>
*/


public class FIA_Value {
    
    /**
     * TYPE_UNDEFINED is 0, so the default constructor and clear() both leave a value undefined.
     */
    public static final int TYPE_NaN = -1;
    public static final int TYPE_UNDEFINED = 0;
    public static final int TYPE_STRING = 1;
    public static final int TYPE_INT = 2;
    public static final int TYPE_FLOAT = 3;
    public static final int TYPE_BOOLEAN = 4;
    public static final int TYPE_ARITHNETIC = 5;
    public static final int TYPE_FUNCTION = 6;
    public static final int TYPE_VARIABLE = 7;
    public static final int TYPE_LOGIC = 8;
    public static final int TYPE_IF = 9;
    
    int type;
    String s_value;
    long i_value;
    double f_value;
    boolean b_value;
    // type of expression - TYPE_STRING, TYPE_FLOAT, ... or TYPE_ARITHNETIC, TYPE_LOGIC, ...
    // TYPE_VARIABLE means that this expression holds the value itself
    int type_expression;
    String s_expression;// expression itself (single)
    boolean node_executed;// this tag has been executed
    
    String s_expressionCopy;

    /** default */
    FIA_Value ( ) { 
	type = TYPE_UNDEFINED;
	s_value = null;
	i_value = 0;
	f_value = 0.0;
	b_value = false;
	type_expression = TYPE_UNDEFINED;
	s_expression = null;
        s_expressionCopy = null;
	node_executed = false;
    }

    /** with value content */
    FIA_Value ( String s_, int type_ ) {
	// clear() runs first, so a failed parse leaves zeroed fields with type TYPE_UNDEFINED. INT
	// parses through Integer, so "3000000000" becomes undefined even though i_value is long.
	// Boolean never throws: any text other than "true" (case-insensitive) gives false.
	clear ();
	type = type_;
	// assign the primary value:
	switch (type_) {
	case TYPE_STRING:
	    s_value = s_;
	    break;
	case TYPE_INT:
	    try {
		Integer I = new Integer (s_);
		i_value = I.longValue ();
	    } catch (Exception ex) {
		type = TYPE_UNDEFINED;
	    }
	    break;
	case TYPE_FLOAT:
	    try {
		Float F = new Float (s_);
		f_value = F.doubleValue ();
	    } catch (Exception ex) {
		type = TYPE_UNDEFINED;
	    }
	    break;
	case TYPE_BOOLEAN:
	    try {
		Boolean B = new Boolean (s_);
		b_value = B;
	    } catch (Exception ex) {
		type = TYPE_UNDEFINED;
	    }
        }
    }

    /** with the future expression of type (normally TYPE_BOOLEAN, TYPE_ARITHMETIC or TYPE_FUNCTION
     you need to clear it after evaluation ...
     This construct is for value of attribute to be evaluated,
     ex, <assign expr="...">
     */
    FIA_Value ( String s_, int type_, int type_expression_ ) {
	// Unlike the two-argument constructor, a parse failure here throws NumberFormatException to
	// the caller. For type codes outside the switch, only the expression is kept.
	clear ();
	type = type_;
	type_expression = type_expression_;
	// remember the future expression (some other type):
	if (type_expression_ != TYPE_UNDEFINED)
	    s_expression = s_;
	// assign the primary value:
	switch (type_) {
	case TYPE_STRING:
	    s_value = s_;
	    break;
	case TYPE_INT:
	    Integer I = new Integer (s_);
	    i_value = I.longValue ();
	    break;
	case TYPE_FLOAT:
	    Float F = new Float (s_);
	    f_value = F.doubleValue ();
	    break;
	case TYPE_BOOLEAN:
	    Boolean B = new Boolean (s_);
	    b_value = B;
	    break;
        }
    }

    /**
     * b_value, node_executed and s_expressionCopy are left untouched.
     */
    public void clear () { // for Var
	type = TYPE_UNDEFINED;
	s_value = null;
	i_value = 0;
	f_value = 0.0;
	s_expression = null;
	type_expression = TYPE_UNDEFINED;
    }
    
    public void XMLtoASCII () {
	if (type == TYPE_STRING)
	    s_value = JUtilities.XMLtoASCII (s_value);
    }

    /**
     * '-' applies only to INT or FLOAT, and '!' only to BOOLEAN. A mismatch returns false with the
     * value unchanged. Any other sign is a no-op that returns true.
     */
    public boolean applySign ( char sign ) {
	if (sign == '-') {
	    if (type == TYPE_INT)
		i_value = -i_value;
	    else if (type == TYPE_FLOAT)
		f_value = -f_value;
	    else return false;
	}
	if (sign == '!') {
	    if (type == TYPE_BOOLEAN)
		b_value = !b_value;
	    else return false;
	}
	return true;
    }
    	
    /**
     * TYPE_VARIABLE, TYPE_LOGIC and TYPE_IF map to "".
     */
    public static String getTypeName (int type) {
	String sType = "";
	switch (type) {
	case FIA_Value.TYPE_UNDEFINED: sType = "TYPE_UNDEFINED"; break;
	case FIA_Value.TYPE_NaN: sType = "TYPE_NaN"; break;
	case FIA_Value.TYPE_STRING: sType = "TYPE_STRING"; break;
	case FIA_Value.TYPE_INT: sType = "TYPE_INT"; break;
	case FIA_Value.TYPE_FLOAT: sType = "TYPE_FLOAT"; break;
	case FIA_Value.TYPE_BOOLEAN: sType = "TYPE_BOOLEAN"; break;
	case FIA_Value.TYPE_ARITHNETIC: sType = "TYPE_ARITHNETIC"; break;
        case FIA_Value.TYPE_FUNCTION: sType = "TYPE_FUNCTION";
	}
	return sType;
    } // getTypeName

    /**
     * Only the value fields are copied. The target's expression fields and type_expression keep
     * their own values.
     */
    public static void copyData ( FIA_Value to, FIA_Value from ) {
	// assign the universal values:
	to.type = from.type;
	to.b_value = from.b_value;
	to.f_value = from.f_value;
	to.i_value = from.i_value;
	to.s_value = null; // reset before assignment
	if (from.s_value != null) {
	    // create and assign a new object:
	    to.s_value = new String (from.s_value);
	}
    } // copyData

    // checkes whether a float point number can be rounded to
    // double integer type:
    public static boolean isItIntValue (double d) {
	// 3.0 gives true and 3.5 gives false. 3e9 and NaN also give false, because the cast does not
	// round-trip.
	return ((int)d == d);
    } // isItIntValue


    /**
     * Returns false on success, with the value stored in node.vxml_data.value. True means the
     * script has been exited.
     */
    public static boolean processValue (TagXML node) {
	FIA.printProcessed (node, "Value");
	// Get attribute value:
      	String s_expr = TagXML.getTagParameter (node, "expr");
	if (s_expr == null) {
	    // it is illegal to have <value> tag without 'expr' attribute.
            JUtilities.Log (1, "<processValue> - prameter \"expr\" must be specified ");
            RunVXML.exit ();
	    return true;
	}
	// eval it:
        FIA_Value fia_val = FIA_Expr.ExecuteExpr (node, s_expr);	
	if (fia_val == null) {
	    JUtilities.Log (1, "<processValue> - UNABLE to execute expression: " + s_expr);
            RunVXML.exit ();
	    return true;
	} else {
	    node.vxml_data.value = fia_val;
	    return false;
	}
    }

    /** Converts any type to the string. Used for value content */
    public FIA_Value ToString () {
	// Types without a case below, such as TYPE_FUNCTION, yield an undefined value.
	FIA_Value val = new FIA_Value ();

	switch (type) {
	case FIA_Value.TYPE_STRING:
	    val = new FIA_Value (s_value, TYPE_STRING);
	    break;
	case FIA_Value.TYPE_NaN:
	    val.s_value = "NaN";
	    val.type = TYPE_STRING;
	    break;
	case FIA_Value.TYPE_UNDEFINED:
	    val.s_value = "undefined";
	    val.type = TYPE_STRING;
	    break;
        case FIA_Value.TYPE_INT:
	    val = new FIA_Value (""+i_value, TYPE_STRING);
	    break;
        case FIA_Value.TYPE_FLOAT:
	    // Uses Java double text, for example 2.5 gives "2.5" and 3.0 gives "3.0".
	    val = new FIA_Value (""+f_value, TYPE_STRING);
	    break;
        case FIA_Value.TYPE_BOOLEAN:
	    val = new FIA_Value (""+b_value, TYPE_STRING);
	    break;
	} // switch
	return val;
    }

    public static FIA_Value getValueLength (FIA_Value val) {
        // A null or non-string input gives an undefined value. Otherwise the length is returned as
        // TYPE_INT.
        FIA_Value retVal = new FIA_Value ();
        if (val.s_value == null)
            return retVal;
        if(val.type != FIA_Value.TYPE_STRING)
            return retVal;
        int len;
        len = (val.s_value).length();
        retVal = new FIA_Value(""+len, FIA_Value.TYPE_INT);
        return retVal;
    }

    public FIA_Value  toInt (){
	    FIA_Value retVal = null;
            if(type == TYPE_INT){
                retVal = new FIA_Value(""+i_value, TYPE_INT);
                return retVal;
            }
            // The conversion truncates f_value toward zero (3.9 gives 3).
            if(type == TYPE_FLOAT){
                int val;
                try{
                        val = (int) f_value;
                        retVal = new FIA_Value(""+val, TYPE_INT);
                } catch (Exception e){
                        retVal = new FIA_Value();
                        return retVal;
                }
                return retVal;
            }
            if(type == TYPE_STRING){
                int val;
                try{
                        // Accepts integer text only, so "3.5" gives undefined.
                        val = (new Integer(s_value)).intValue();
                        retVal = new FIA_Value(""+val, TYPE_INT);
                } catch (Exception e){
                        retVal = new FIA_Value();
                        return retVal;
                }
                return retVal;
            }
            retVal = new FIA_Value();
            return retVal;
    }
    // converts to float
    public FIA_Value toFloat (){
            FIA_Value retVal = null;
            if(type == TYPE_FLOAT){
                retVal = new FIA_Value(""+f_value, TYPE_FLOAT);
                return retVal;
            }
            if(type == TYPE_INT){
                double val;
                try{
                        // The value passes through Float, so large longs lose precision: 16777217
                        // becomes 1.6777216E7.
                        val = (new Float(i_value)).floatValue();
                        retVal = new FIA_Value(""+val, TYPE_FLOAT);
                } catch (Exception e){
                        retVal = new FIA_Value();
                        return retVal;
                }
                return retVal;
            }
            if(type == TYPE_STRING){
                double val;
                try{
                        // The text is parsed as a float and then widened, so "0.1" becomes
                        // 0.10000000149011612.
                        val = (new Float(s_value)).floatValue();
                        retVal = new FIA_Value(""+val, TYPE_FLOAT);
                } catch (Exception e){
                        retVal = new FIA_Value();
                        return retVal;
                }
                return retVal;
            }
            retVal = new FIA_Value();
            return retVal;
    }

    
}
