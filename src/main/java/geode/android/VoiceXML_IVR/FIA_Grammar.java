/* PLACEHOLDER (compile only): the issue that owns this class replaces it with the real one. */
package geode.android.VoiceXML_IVR;

import java.util.Vector;

public class FIA_Grammar
{
	public static Vector slots = new Vector();
	public static void addGrammars(TagXML node, boolean modal) { }
	public static int processGrammarsDTMF(TagXML node) { return 3; }
	public static int processGrammarsVOICE(TagXML node) { return 3; }
	public static int processGrammarsVOICE_Initial(TagXML node) { return 3; }
	public static int matchCatchHelp() { return 0; }
}
