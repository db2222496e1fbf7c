package geode.android.VoiceXML_IVR;

import java.util.Enumeration;
import java.util.Vector;

/**
 * <clear>: resets form items and variables, so the form visits the items again.
 */
public class FIA_Clear
{
	/**
	 * Clears the items of namelist, or every form item when it is missing. An unknown name throws
	 * error.semantic.
	 */
	public static boolean processClear(TagXML node, VXMLevent ev)
	{
		FIA.printProcessed(node, "Clear");
		String namelist = TagXML.getTagParameter(node, "namelist");
		if (namelist == null)
		{
			TagXML form = FIA.findParentTypeForm(node);
			if (form != null)
			{
				for (Enumeration<TagXML> e = form.children.elements(); e.hasMoreElements();)
				{
					TagXML item = e.nextElement();
					// Only form children with a name attribute are reset; the others are left as
					// they are.
					if (TagXML.getTagParameter(item, "name") != null)
						item.vxml_data.clear();
				}
			}
			return false;
		}
		Vector names = JUtilities.strtok(namelist);
		for (Enumeration e = names.elements(); e.hasMoreElements();)
		{
			String name = (String) e.nextElement();
			TagXML item = FIAProperties.getVarOrItem(node, name);
			// The first unknown name stops the loop: names before it are already cleared, names
			// after it are not.
			if (item == null)
			{
				JUtilities.Log(1, "Clear: unknown name " + name);
				RunVXML.addEvent(RunVXML.EVENT_FIA_CONTINUE, RunVXML.REASON_CATCH_INVOKE, RunVXML.SPECIFICATION_EVENT_ERROR_SEMANTIC);
				VXMLevent.addThrownEvents(RunVXML.SPECIFICATION_EVENT_ERROR_SEMANTIC);
				return FIA_Catch.processCatch(node, null);
			}
			item.vxml_data.clear();
		}
		return false;
	}

	/**
	 * On entry to a field: the form's <filled> elements that wait for this field run again once
	 * it is filled again.
	 */
	public static void clearFilled(TagXML field, String fieldName)
	{
		TagXML form = FIA.findParentTypeForm(field);
		if (form == null)
			return;
		for (Enumeration<TagXML> e = form.children.elements(); e.hasMoreElements();)
		{
			TagXML filled = e.nextElement();
			// Only <filled> elements that are direct children of the form are looked at.
			if (VXMLconsistency.MapNameToNumber(filled.tag) != VXMLconsistency.VXML_filled)
				continue;
			String namelist = TagXML.getTagParameter(filled, "namelist");
			// A <filled> without namelist is reset whenever any field is entered.
			if (namelist == null || JUtilities.strtok(namelist).contains(fieldName))
				filled.vxml_data.value.clear();
		}
	}
}
