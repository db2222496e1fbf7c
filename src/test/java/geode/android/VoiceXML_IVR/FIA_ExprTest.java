/*
 * Loads one document after FIA_Expr.init and evaluates expressions from inside block B with
 * FIA_Expr.ExecuteExpr, checking each result's type and its text from anythingToString. Values are
 * set straight on the nodes' vxml_data, so no form has to run. A null result marks an error or an
 * unresolved name.
 */
package geode.android.VoiceXML_IVR;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

/** FIA_Expr.ExecuteExpr on a loaded document, and the <script> functions it calls. */
@RunWith(RobolectricTestRunner.class)
public class FIA_ExprTest
{
	/**
	 * The document var x and the form field x share a name to test scope order. keys has no expr,
	 * so it is declared but unset. VAR_GeodeView's text goes through ASCIItoXML, so its quotes,
	 * brackets and ampersand sit encoded in the attribute.
	 */
	static final String DOC =
		"<?xml version=\"1.0\"?>\n"
		+ "<vxml version=\"2.0\">\n"
		+ "<var name=\"x\" expr=\"'doc'\"/>\n"
		+ "<var name=\"keys\"/>\n"
		+ "<var name=\"VAR_GeodeView\" expr=\"'" + JUtilities.ASCIItoXML("Tom's|||<late> & \"gone\"$$$") + "'\"/>\n"
		+ "<script><![CDATA[function add(a, b) { if (a > b) return a + b; return b + a; }]]></script>\n"
		+ "<script><![CDATA[function nothing() { }]]></script>\n"
		+ "<form id=\"F\">\n"
		+ "  <field name=\"x\"/>\n"
		+ "  <field name=\"MyField\"/>\n"
		+ "  <field name=\"airlineIn\"/>\n"
		+ "  <field name=\"Key\"/>\n"
		+ "  <object name=\"ABC\" classid=\"geodeDisplayABC\"/>\n"
		+ "  <block name=\"B\"><assign name=\"keys\" expr=\"keys + 'I'\"/></block>\n"
		+ "</form>\n"
		+ "</vxml>\n";

	private TagXML root;
	private TagXML block;

	@Before
	public void load()
	{
		FIA_Expr.init();
		root = ServiceVXML.LoadXMLScript(DOC, true);
		assertNotNull(root);
		block = find(root, "B");
	}

	/**
	 * Searches depth first in document order and returns the first node whose name matches; for x
	 * that is the document var, which precedes the form.
	 */
	static TagXML find(TagXML n, String name)
	{
		if (name.equals(TagXML.getTagParameter(n, "name")))
			return n;
		for (TagXML c : n.children)
		{
			TagXML f = find(c, name);
			if (f != null)
				return f;
		}
		return null;
	}

	/**
	 * The name is resolved as seen from B, so for x this sets the form field.
	 */
	private void set(String name, String s)
	{
		FIAProperties.getVarOrItem(block, name).vxml_data.value = new FIA_Value(s, FIA_Value.TYPE_STRING);
	}

	private FIA_Value eval(String expr)
	{
		return FIA_Expr.ExecuteExpr(block, expr);
	}

	private void check(String expr, int type, String text)
	{
		FIA_Value v = eval(expr);
		assertNotNull(expr, v);
		assertEquals(expr, type, v.type);
		assertEquals(expr, text, FIA_Expr.anythingToString(v).s_value);
	}

	@Test
	public void literals()
	{
		check("'a b'", FIA_Value.TYPE_STRING, "a b");
		check("\"it's\"", FIA_Value.TYPE_STRING, "it's");
		check("''", FIA_Value.TYPE_STRING, "");
		check("42", FIA_Value.TYPE_INT, "42");
		check("2.5", FIA_Value.TYPE_FLOAT, "2.5");
		check("false", FIA_Value.TYPE_BOOLEAN, "false");
		check("undefined", FIA_Value.TYPE_UNDEFINED, "undefined");
	}

	@Test
	public void arithmetic()
	{
		// 2 + 3 * 4 - 10 % 4 is 2 + 12 - 2 = 12. 7 / 2 has a fraction, so it is FLOAT, while 6 /
		// 2.0 is a whole 3, so it is INT. Evaluation runs left to right, so 1 + 2 is 3 before the
		// string joins give "3a1".
		check("2 + 3 * 4 - 10 % 4", FIA_Value.TYPE_INT, "12");
		check("(2 + 3) * -4", FIA_Value.TYPE_INT, "-20");
		check("7 / 2", FIA_Value.TYPE_FLOAT, "3.5");
		check("6 / 2.0", FIA_Value.TYPE_INT, "3");
		check("1 + 2 + 'a' + 1", FIA_Value.TYPE_STRING, "3a1");
		check("'a' - 1", FIA_Value.TYPE_NaN, "NaN");
	}

	@Test
	public void comparisonAndLogic()
	{
		// Encoded operators, as they stay in attributes, act like plain ones. || and && stop
		// early, so nosuch is never looked up, and false || 0 still gives a boolean.
		check("2 &lt; 3 &amp;&amp; 3 &gt;= 3 && 'b' > 'a'", FIA_Value.TYPE_BOOLEAN, "true");
		check("1 == '1' && 1 != 2 && !(2 <= 1)", FIA_Value.TYPE_BOOLEAN, "true");
		check("false || 0", FIA_Value.TYPE_BOOLEAN, "false");
		check("true || nosuch", FIA_Value.TYPE_BOOLEAN, "true");
		check("false && nosuch", FIA_Value.TYPE_BOOLEAN, "false");
		check("undefined == ''", FIA_Value.TYPE_BOOLEAN, "false");
	}

	@Test
	public void theAppsExpressions()
	{
		set("MyField", "1");
		check("'MyField_action' + MyField", FIA_Value.TYPE_STRING, "MyField_action1");
		set("keys", "88");
		set("Key", "2");
		check("keys + 'I'", FIA_Value.TYPE_STRING, "88I");
		check("keys + Key", FIA_Value.TYPE_STRING, "882");
		set("keys", "");
		check("keys + 'I'", FIA_Value.TYPE_STRING, "I");
		check("keys == ''", FIA_Value.TYPE_BOOLEAN, "true");
		check("airlineIn == undefined || Key == undefined", FIA_Value.TYPE_BOOLEAN, "true");

		// Shadow variables are read with the name$.property form.
		find(root, "airlineIn").vxml_data.shadowVars.addElement(new Parameters_FIA_Value("inputmode", "dtmf"));
		check("airlineIn$.inputmode == 'dtmf'", FIA_Value.TYPE_BOOLEAN, "true");

		TagXML abc = find(root, "ABC");
		// With no value on the object its property is undefined; once it has one, its commonVars
		// entries are read as properties.
		check("ABC.display", FIA_Value.TYPE_UNDEFINED, "undefined");
		abc.vxml_data.value = new FIA_Value("", FIA_Value.TYPE_STRING);
		abc.vxml_data.commonVars.addElement(new Parameters_FIA_Value("display", "UA"));
		abc.vxml_data.commonVars.addElement(new Parameters_FIA_Value("finished", "true"));
		check("ABC.finished == 'true'", FIA_Value.TYPE_BOOLEAN, "true");
		check("ABC.display", FIA_Value.TYPE_STRING, "UA");

		TagXML view = find(root, "VAR_GeodeView");
		// processVar returns false and decodes the entities back to the text given to ASCIItoXML.
		assertFalse(FIA_Var.processVar(view));
		assertEquals("Tom's|||<late> & \"gone\"$$$", view.vxml_data.value.s_value);
	}

	@Test
	public void formItemBeforeDocumentVar()
	{
		find(root, "x").vxml_data.value = new FIA_Value("doc", FIA_Value.TYPE_STRING);
		TagXML field = find(block.parent, "x");
		field.vxml_data.value = new FIA_Value("item", FIA_Value.TYPE_STRING);
		// From the block the field hides the document var, and the result is a separate object
		// from the field's value; from the root, x is the document var.
		check("x", FIA_Value.TYPE_STRING, "item");
		assertNotSame(field.vxml_data.value, eval("x"));
		assertEquals("doc", FIA_Expr.ExecuteExpr(root, "x").s_value);
	}

	@Test
	public void functions()
	{
		set("x", "abcd");
		check("x.length", FIA_Value.TYPE_INT, "4");
		// For abcd, substring(1, 3) gives bc and indexOf('c') gives 2, so the result is bc2; for
		// xyz they give y and -1, so the result is y-1.
		check("x.substring(1, x.length - 1) + x.indexOf('c')", FIA_Value.TYPE_STRING, "bc2");
		check("Math.max(1, Math.abs(-9), 4)", FIA_Value.TYPE_INT, "9");
		check("Math.min(3, 2.5)", FIA_Value.TYPE_FLOAT, "2.5");
		check("Math.max(-3, -2)", FIA_Value.TYPE_INT, "-2");
		check("Math.LOG2E > 1.44 && Math.LOG2E < 1.45", FIA_Value.TYPE_BOOLEAN, "true");
		check("String(6 * 7)", FIA_Value.TYPE_STRING, "42");
		set("x", "xyz");
		check("x.substring(1, x.length - 1) + x.indexOf('c')", FIA_Value.TYPE_STRING, "y-1");
	}

	@Test
	public void stringFunctions()
	{
		set("x", "a.b.c");
		// replace with a string changes only the first match, charAt(2.5) reads index 2, and
		// encodeURI escapes the space but keeps : / ? = & and #.
		check("x.replace('.', '$')", FIA_Value.TYPE_STRING, "a$b.c");
		check("x.charAt(5 / 2)", FIA_Value.TYPE_STRING, "b");
		check("encodeURI('http://a.com/b c?d=1&e=2#f')", FIA_Value.TYPE_STRING, "http://a.com/b%20c?d=1&e=2#f");
	}

	@Test
	public void errorsAndUnset()
	{
		// Unknown names, their properties and calls, and syntax errors all yield null, but the
		// declared, unset keys yields undefined.
		assertNull(eval("nosuch"));
		assertNull(eval("nosuch.prop"));
		assertNull(eval("nosuch(1)"));
		assertNull(eval("1 +"));
		assertNull(eval("(1"));
		assertNull(eval("1 2"));
		assertNull(eval("'open"));
		assertNull(eval("x.substring(1,)"));
		check("keys", FIA_Value.TYPE_UNDEFINED, "undefined");
	}

	@Test
	public void scriptFunctions()
	{
		// add gives b + a unless a > b: add(2, 3) is 3 + 2 = 5, and 5 * 2 is 10; add('a', 'b') is
		// 'b' + 'a'. A script that fails to parse gives null.
		check("add(2, 3) * 2", FIA_Value.TYPE_INT, "10");
		check("add('a', 'b')", FIA_Value.TYPE_STRING, "ba");
		check("nothing()", FIA_Value.TYPE_UNDEFINED, "undefined");
		assertNull(FIA_Script.executeScript("bad", new java.util.Vector(), "bad() { return ; ; ) }"));
	}

	@Test
	public void toStrings()
	{
		assertNull(FIA_Expr.anythingToString(null));
		// A whole float loses its .0, and a function value prints as undefined.
		assertEquals("3", FIA_Expr.anythingToString(new FIA_Value("3.0", FIA_Value.TYPE_FLOAT)).s_value);
		assertEquals("true", FIA_Expr.anythingToString(new FIA_Value("true", FIA_Value.TYPE_BOOLEAN)).s_value);
		assertEquals("undefined", FIA_Expr.anythingToString(new FIA_Value("f(<1>)", 0, FIA_Value.TYPE_FUNCTION)).s_value);
	}
}
