/*
 * Handles VoiceXML link elements by testing caller input against a link, either through its dtmf
 * attribute or through its grammars. On a match the dialog is sent to another form: the target id
 * is stored in FIA.formID_toContinue and a START_NEW_FORM event is queued. Grammars are attached
 * lazily, once per link, by addLinkGrammars, and the DTMF and voice entry points share
 * executeLinkGoTo.
 */
package geode.android.VoiceXML_IVR;

import java.util.ArrayList;
import java.util.Vector;

public class FIA_Link {
	private final static int NONE = 0;
	private final static int NEXT = 1;
	private final static int EXPR = 3;

	/**
	 * A dtmf attribute decides on its own: a case-insensitive mismatch returns false without
	 * consulting grammars. Without it, a grammar result counts only if it is EXACT_MATCH.
	 */
	public static boolean processLink(TagXML link, VXMLevent press, String dtmf_queue) /*-------------------------------------------------------------------------*/
 {
		if (link == null) {
			return false;
		}

		FIA.printProcessed(link, "Link");

		// Add grammars, only if it haven't been added yet
		FIA_Link.addLinkGrammars(link);

		boolean match_link = false;

		// Look for 'dtmf' property for possible fast feed input
		String dtmf_fast = TagXML.getTagParameter(link, "dtmf");
		if (dtmf_fast != null) {
			if (!dtmf_fast.equalsIgnoreCase(dtmf_queue)) {
				return false;
			}
			match_link = true;
		} else {
			if (link.children != null) {
				int result = FIA_Grammar.processGrammarsDTMF(link);
				match_link = result == FIA_BuiltIn.EXACT_MATCH;
			}
		}

		if (match_link) {
			executeLinkGoTo(link);
		}
		return match_link;
	}

	//-------------------------------------------------------------------------------

	public static boolean executeLinkGoTo(TagXML link) {
		// 		Check for "next" or "expr" attributes
		String Sgoto = TagXML.getTagParameter(link, "next");

		// next takes precedence over expr, and a link with neither ends the session via
		// RunVXML.exit. Every path returns true, error exits included.
		int TypeGoto;
		if (Sgoto == null) {
			Sgoto = TagXML.getTagParameter(link, "expr");
			if (Sgoto == null) {
				TypeGoto = NONE;
			} else {
				TypeGoto = EXPR;
			}
		} else {
			TypeGoto = NEXT;
		}


		// Neither 'next' nor 'expr' attributes provided
		if (TypeGoto == NONE) {
			JUtilities.Log(1, "<processLink> no attributes next/expr ...");
			RunVXML.exit();
			return true;
		}
		/*=========================================*/

		// Process 'next' attribute
		/*=========================================*/
		String formID;
		FIA_Value fiaVal;
		char c;
		switch (TypeGoto) {
			case NEXT:
				c = Sgoto.charAt(0);
				if (c != '#') {
					JUtilities.Log(1, "<processLink> next=...  should start with # symbol");
					RunVXML.exit();
					return true;
				}
				// Only a form reference starting with # is accepted: next="#main" stores main as
				// the form to continue with; any other first character exits.
				formID = Sgoto.substring(1);
				FIA.formID_toContinue = formID;
				RunVXML.addEvent(RunVXML.EVENT_FIA_CONTINUE, RunVXML.REASON_START_NEW_FORM, "");
				break;

			case EXPR:
				// expr must evaluate to a non-null string of the same #id form; any other outcome
				// is logged and exits.
				fiaVal = FIA_Expr.ExecuteExpr(link, Sgoto);
				if (fiaVal == null) {
					JUtilities.Log(1, "<processLink> Error while executint expr=\"...\"");
					RunVXML.exit();
					return true;
				}
				if (fiaVal.type != FIA_Value.TYPE_STRING) {
					JUtilities.Log(1, "<processLink> Error while executint expr=\"...\"");
					RunVXML.exit();
					return true;
				}
				Sgoto = fiaVal.s_value;
				if (Sgoto == null) {
					JUtilities.Log(1, "<processLink> Error while executint expr=\"...\"");
					RunVXML.exit();
					return true;
				}
				c = Sgoto.charAt(0);
				if (c != '#') {
					JUtilities.Log(1, "<processLink> expr=...  should start with # symbol");
					RunVXML.exit();
					return true;
				}
				formID = Sgoto.substring(1);
				FIA.formID_toContinue = formID;
				RunVXML.addEvent(RunVXML.EVENT_FIA_CONTINUE, RunVXML.REASON_START_NEW_FORM, "");
				break;
		}
		return true;
	}

	public static boolean processLinkVoice(TagXML link, VXMLevent press, ArrayList<String> RecognizedResults) /*-------------------------------------------------------------------------*/
 {
		boolean match_link = false;
		JUtilities.Log(3, "ProcessVoiceInput");
		
		// Add grammars, only if it haven't been added yet
		FIA_Link.addLinkGrammars(link);

		// RecognizedResults is not used here; processGrammarsVOICE computes the results itself
		if (link.children != null) {
			int result = FIA_Grammar.processGrammarsVOICE(link);
			match_link = result == FIA_BuiltIn.EXACT_MATCH;
		}
		
		if (!match_link)
			return false;
		JUtilities.Log(3, "ProcessVoiceInput: executeLinkGoTo");
		executeLinkGoTo(link);
		return true;
	}
	
	public static void addLinkGrammars(TagXML link) {
		// A null grammarsDTMF is the not-yet-added marker, so repeated calls do not add grammars
		// twice.
		if (link.vxml_data.grammarsDTMF == null) {
			link.vxml_data.grammarsDTMF = new Vector();
			link.vxml_data.grammarsVOICE = new Vector();
			FIA_Grammar.addGrammars(link, true);
		}
	}
}
