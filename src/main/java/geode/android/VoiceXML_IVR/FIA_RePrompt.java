package geode.android.VoiceXML_IVR;

/**
 * <reprompt>: the input item plays its prompts again on its next pass.
 */
public class FIA_RePrompt
{
	/**
	 * node is where the event was caught. Returns false, so the item loops back to its prompts.
	 */
	public static boolean processRePrompt(TagXML node, VXMLevent ev)
	{
		FIA.printProcessed(node, "RePrompt");
		TagXML item = node;
		// From a handler or another child, this walks up to the enclosing field. When there is
		// none, no flag is set.
		if (!FIA.isItInputTypeField(item) && VXMLconsistency.MapNameToNumber(item.tag) != VXMLconsistency.VXML_menu)
			item = FIA.findParentTypeField(node);
		if (item != null)
			item.vxml_data.reprompt = true;
		return false;
	}
}
