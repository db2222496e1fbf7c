package geode.android.VoiceXML_IVR;

/**
 * <rethrow>: throws the event being handled again, to the handlers above the one that caught it.
 */
public class FIA_Rethrow
{
	public static boolean processRethrow(TagXML node, VXMLevent ev)
	{
		// When the loop guard trips, returning true stops processing here.
		if (FIA.InfLoopPreventor())
			return true;
		String name = FIA_Catch.lastEvent;
		if (name == null || name.equals(""))
			return false;
		FIA.printProcessed(node, "Rethrow " + name);

		// The handler's parent is where the event was caught; its own scope is the nearest
		// element at or above that which holds it.
		TagXML handler = node.parent;
		// With no handler above, the walk stops at the root, and the synthetic vxml node below is
		// searched.
		while (handler.parent != null && !isHandler(handler))
			handler = handler.parent;
		TagXML scope = handler.parent;
		while (scope != null && !scope.children.contains(handler))
			scope = scope.parent;
		// A handler in a form gives the vxml element. A handler in the vxml element gives its
		// parent, which is null at the root, so only a childless vxml node is searched.
		TagXML above = (scope == null) ? null : scope.parent;
		if (above == null)
		{
			// declared at the document root: only the built-in handler is left
			above = new TagXML();
			above.tag = "vxml";
		}
		RunVXML.addEvent(RunVXML.EVENT_FIA_CONTINUE, RunVXML.REASON_CATCH_INVOKE, name);
		VXMLevent.addThrownEvents(name);
		return FIA_Catch.processCatch(above, null);
	}

	private static boolean isHandler(TagXML node)
	{
		switch (VXMLconsistency.MapNameToNumber(node.tag))
		{
			case VXMLconsistency.VXML_catch:
			case VXMLconsistency.VXML_error:
			case VXMLconsistency.VXML_help:
			case VXMLconsistency.VXML_noinput:
			case VXMLconsistency.VXML_nomatch:
				return true;
			default:
				return false;
		}
	}
}
