/*
 * Plays an <audio> element, trying in turn its src or string-valued expr (downloaded first when it
 * is a web address), then speech synthesized from its text child, then its first nested <audio>.
 * processAudio decides whether to play at all and sets barge-in and the DTMF queue before handing
 * over to ProcessAudioRecur, which runs that fallback chain.
 */
package geode.android.VoiceXML_IVR;

import java.util.Enumeration;
import java.util.Vector;

public class FIA_Audio
{
	/**
	 * Returns true only after a disconnect, once the catch has run; a playback failure is logged
	 * and still returns false.
	 */
	public static boolean processAudio(TagXML node, String xml_lang, int maxage, VXMLevent event)
	{
		if (FIA_Disconnect.disconnected) {
			FIA_Catch.processCatch(node, null);
			return(true);
		}

		FIA.printProcessed(node, "Audio");
		
		// Under an input-type field, audio plays only when that field's reprompt flag is set.
		if (FIA.isItInputTypeField(node.parent) == true) {
			if (node.parent.vxml_data.reprompt == false)
				return(false);
		}

		boolean bParentPrompt = false;
		TagXML parent;
		// Checks node and every ancestor; audio outside any <prompt> cannot be barged into, and
		// queued DTMF input is discarded first.
		for (parent=node; parent!=null; parent=parent.parent) {
			// inside a <prompt>
			if (VXMLconsistency.MapNameToNumber(parent.tag) == VXMLconsistency.VXML_prompt) {
				bParentPrompt = true;
				break;
			}
		}
		if (bParentPrompt == false) {
			Interpret.me.setBargein(false);
			RunVXML.clearDTMFqueue();
		}
		
		boolean result = ProcessAudioRecur(node, xml_lang, maxage, event);
		if (result == false)
			JUtilities.Log(2, "Unable to play Audio. Skipping ...");
		return(false);
	}

	public static boolean ProcessAudioRecur(TagXML node, String xml_lang, int maxage, VXMLevent event)
	{
		String TTSString = null;

		String src = TagXML.getTagParameter(node, "src");
		if (src == null) {
			FIA_Value fia_val = null;
			String expr = TagXML.getTagParameter(node, "expr");
			if (expr != null)
				fia_val = FIA_Expr.ExecuteExpr(node, expr);
			// string value
			if (fia_val != null && fia_val.type == FIA_Value.TYPE_STRING)
				src = fia_val.s_value;
			else
				src = null;
		}


		String fileToPlay = null;
		boolean bFileInternet = false;
		if (src != null) {
			// A src beginning with "http" or "www" is fetched through ProcessHTTP with maxage; any
			// other src is played directly as a path.
			int start = JUtilities.strstrCase(src, "http", 0);
			if (start == 0)
				bFileInternet = true;
			else {
				start = JUtilities.strstrCase(src, "www", 0);
				if (start == 0)
					bFileInternet = true;
			}
			if (bFileInternet) {
				fileToPlay = FIA_AudioProcessor.ProcessHTTP(src, maxage, ".wav");
			}
			else {
				fileToPlay = src;
			}
			// This text child is shown as a toast while the file plays.
			TTSString = GetTTSString(node.children);
		}
		boolean bPlayRes = false;
		if (fileToPlay != null && !fileToPlay.equals("")) {
			if (TTSString != null && !JUtilities.IsEmpty(TTSString)) {
				Interpret.setToastTextExchange(""+TTSString);
			}
			bPlayRes = Interpret.me.PlayAudioFromSD(fileToPlay, event, true);	
		}

		if (bPlayRes == true)
			return(true);
			
		// Fallback: the same text child is synthesized and played, so <audio
		// src="x.wav">hello</audio> speaks "hello" when x.wav fails.
		Vector children  = node.children;
		TTSString = GetTTSString(children);
		if (TTSString != null && !TTSString.equals("")) {
			fileToPlay = FIA_AudioProcessor.ProcessTTS(TTSString, xml_lang);
						
			bPlayRes = Interpret.me.PlayAudioFromSD(fileToPlay, event, true);
		}

		if (bPlayRes == true)
			return(true);

		boolean result = false;
		
		// Last resort: only the first nested <audio> is tried, recursively.
		children  = node.children;
		if (children != null) {
			Enumeration e = children.elements();
			while (e.hasMoreElements()) {
				TagXML child = (TagXML) e.nextElement();
				int mappped_name = VXMLconsistency.MapNameToNumber(child.tag);
				// nested <audio>
				if (mappped_name == VXMLconsistency.VXML_audio) {
					result = ProcessAudioRecur(child, xml_lang, maxage, event);
					break;
				}
			}
		}

		return(result);
	}

	/**
	 * Returns the value of the first child whose tag maps to VXML_geode_tts, or null.
	 */
	private static String GetTTSString(Vector children)
	{
		if (children != null) {
			Enumeration e = children.elements();
			while (e.hasMoreElements()) {
				TagXML child = (TagXML) e.nextElement();
				int mappped_name = VXMLconsistency.MapNameToNumber(child.tag);
				// text content node
				if (mappped_name == VXMLconsistency.VXML_geode_tts) {
					String TTSString = child.value;
					return(TTSString);
				}
			}
		}
		return(null);	
	}
}
