/*
 * Runs a VoiceXML menu. On first entry processMenu builds the choice list, regroups the children
 * as audio/prompt/tts, then choices, then everything else, and inserts a geode_separator tag after
 * the leading prompts. It then walks the children in order and plays prompts; at the separator it
 * waits for DTMF or recognized speech. processMenuSeparator chooses DTMF or voice matching, queues
 * noinput, nomatch or help events when nothing matches, and otherwise hands the matched choice to
 * FIA_Choice. Pending input lives in shared statics: the RunVXML DTMF queue and
 * Interpret.RecognizedResults.
 */
package geode.android.VoiceXML_IVR;

import java.util.Enumeration;
import java.util.Vector;

public class FIA_Menu {

	/** reserved tag name for the geode separator - marks where the menu waits for input */
	public static final String GEODE_SEPARATOR = "geode_separator";	
	/**
	 * Results of ProcessDTMFInput and ProcessVoiceInput: FALSE makes processMenuSeparator return
	 * false after an event was queued, TRUE makes it return true because a link or a hang-up
	 * already handled the input, and CONTINUE lets it go on to process the matched choice.
	 */
	private static final int FIELD_RETURN_TYPE_FALSE = 0;
	private static final int FIELD_RETURN_TYPE_TRUE = 1;
	private static final int FIELD_RETURN_TYPE_CONTINUE = 2;


	/**
	 * Rebuilds menu.vxml_data.choices from the <choice> children in document order, after
	 * resetting FIA_Choice.dtmfEnum. Choices that AddParsedChoice rejects with null are logged and
	 * left out. Other tags are ignored, and speech_enabled is set even when there are no children.
	 */
	public static void addMenuChoices(TagXML menu) {
		FIA_Choice.dtmfEnum = 0;
		//make choices a part of menu ...
		menu.vxml_data.choices = new Vector();
		menu.vxml_data.speech_enabled = true;
		Vector children = menu.children;
		if ( children == null || children.size() == 0) {
			return ;
		}
		Enumeration e = children.elements();
		while ( e.hasMoreElements() ) {
			TagXML child = (TagXML)e.nextElement();
			int mappped_name = VXMLconsistency.MapNameToNumber(child.tag);
			switch ( mappped_name ) {
			case VXMLconsistency.VXML_choice: // choice
				FIA_Choice choice = FIA_Choice.AddParsedChoice(child);
				if ( choice == null ) {
					JUtilities.Log(1, "addMenuChoices: Can't add <choice>. Skipping ... ");
					continue;
				} else {
					menu.vxml_data.choices.addElement(choice);
				}
				break;
			default:
			}
		}		
	}
	
	/**
	 * The separator child doubles as a "prepared" marker. processMenu calls this on every entry,
	 * and once a separator exists the method returns early, so choices are not rebuilt and the
	 * children are not reordered again.
	 */
	public static void addGeodeSeparator (TagXML menu) {
		
		Vector children = menu.children;
		if ( children == null ) {
			return ;
		}
		
		TagXML gSep = getGeodeSeparator(menu);
		if ( gSep != null ) {
			return;
		}
	
			
		//first create choices. Choices in menu - always at first place, so:
		addMenuChoices(menu);
		
		//reorder: audio/prompt/tts first, then choices, then the rest
		
		Vector childrenNew = new Vector();
		//first - audio/prompt/tts
		Enumeration e = children.elements();
		// Three passes over the original children keep document order within each group, e.g.
		// [choice A, prompt P, catch C, audio X] becomes [P, X, A, C].
		while ( e.hasMoreElements() ) {
			TagXML child = (TagXML)e.nextElement();
			int mappped_name = VXMLconsistency.MapNameToNumber(child.tag);
			switch (mappped_name) {
			case VXMLconsistency.VXML_audio:
			case VXMLconsistency.VXML_prompt:
			case VXMLconsistency.VXML_geode_tts:
				childrenNew.addElement(child);
				break;
			default:
			}
		}
		
		e = children.elements();
		while ( e.hasMoreElements() ) {
			TagXML child = (TagXML)e.nextElement();
			int mappped_name = VXMLconsistency.MapNameToNumber(child.tag);
			switch (mappped_name) {
			case VXMLconsistency.VXML_choice:
				childrenNew.addElement(child);
				break;
			default:
			}
		}		


		e = children.elements();
		while ( e.hasMoreElements() ) {
			TagXML child = (TagXML)e.nextElement();
			int mappped_name = VXMLconsistency.MapNameToNumber(child.tag);
			switch (mappped_name) {
			case VXMLconsistency.VXML_audio:
			case VXMLconsistency.VXML_prompt:
			case VXMLconsistency.VXML_geode_tts:
			case VXMLconsistency.VXML_choice:
				//skip
				break;
			default:
				childrenNew.addElement(child);
				break;
			}
		}
		
		menu.children = childrenNew;
		
		children = menu.children;
	

		
		TagXML gSep_1 = new TagXML();
		gSep_1.tag = FIA_Menu.GEODE_SEPARATOR;
		gSep_1.parent = menu;
		
		// After the regrouping, the separator lands right after the last audio/prompt/tts tag: [P,
		// X, A, C] gives [P, X, sep, A, C]. A menu with no such tags gets it at index 0, and one
		// made only of them gets it at the end.
		TagXML fc = (TagXML) children.elementAt(0);

		int mappped_name = VXMLconsistency.MapNameToNumber(fc.tag);
		switch (mappped_name) {
		case VXMLconsistency.VXML_audio:
		case VXMLconsistency.VXML_prompt:
		case VXMLconsistency.VXML_geode_tts:
			//nothing - jump further
			break;
		default: {
				//menu starts with something else and not audio/prompt/tts ...
				children.insertElementAt(gSep_1, 0);
				return;
			}
		}

		int counter_1 = 0;
		e = children.elements();
		while ( e.hasMoreElements() ) {
			TagXML child = (TagXML)e.nextElement();
			mappped_name = VXMLconsistency.MapNameToNumber(child.tag);
			switch (mappped_name) {
			case VXMLconsistency.VXML_audio:
			case VXMLconsistency.VXML_prompt:
			case VXMLconsistency.VXML_geode_tts:
				counter_1++;
				break;
			default: {
					//insert after the leading audio/prompt/tts ...
					children.insertElementAt(gSep_1, counter_1);
					return ;
				}
			}
		}
		
		//insert geode at the end of vector
		children.addElement(gSep_1);
		return;
	}


	
	/**
	 * Returns the first child whose tag equals GEODE_SEPARATOR. It returns null when there is no
	 * children vector or no separator. The timeout properties are read from this tag.
	 */
	public static TagXML getGeodeSeparator(TagXML menu) {
		
		Vector children = menu.children;

		if ( children == null ) {
			return null;
		}
		Enumeration e = children.elements();
		while ( e.hasMoreElements() ) {
			TagXML child = (TagXML)e.nextElement();
			if ( child.tag.equals(FIA_Menu.GEODE_SEPARATOR) ) {
				return child;
			}
		}
		return null;	
	}
	
	/**
	 * Every path returns true. Per-entry state (reprompt, exactChoice, the variable vectors,
	 * force_execution) is reset before the one-time preparation.
	 */
	public static boolean processMenu(TagXML menu, VXMLevent event){
		boolean bret=false;
		if ( FIA.InfLoopPreventor() ) {
			return true;
		}
		FIA.printProcessed(menu, "Menu");
	
		VXMLevent.clearFieldTypeThrownEvents();
		
		menu.vxml_data.reprompt = true;
		FIA_Choice.exactChoice = -1;
		menu.vxml_data.commonVars = new Vector();
		menu.vxml_data.shadowVars = new Vector();
		
		menu.vxml_data.force_execution = false;
		addGeodeSeparator(menu);
	
		FIA_Catch.addGeodeCatch(menu);

		if (menu.vxml_data.speech_enabled) // enable speaking button
			Interpret.EnableButtonSpeakExchange(true);
		else
			// disable speaking button
			Interpret.EnableButtonSpeakExchange(false);

		// the rest of the children
		Vector children = menu.children;
		// bret is reset in the loop update, so a handler returning false lets the walk continue.
		// The first handler returning true disables the speak button and ends the menu. <choice>
		// children have no case here and are reached only through the separator.
		for ( int index = 0; index < children.size(); index++,bret=false) {
			VXMLevent vxml_event = RunVXML.getEventFromQueue();
			if ( vxml_event != null && vxml_event.event == RunVXML.EVENT_EXIT) {
				return true;
			}
			TagXML child = (TagXML) children.elementAt(index);
			int mappped_name = VXMLconsistency.MapNameToNumber(child.tag);
			switch (mappped_name) {
			case VXMLconsistency.VXML_audio: // audio
				bret = FIA_Audio.processAudio(child, "en-us", FIAProperties.MAXAGE_DEFAULT, event);
				break;
			case VXMLconsistency.VXML_geode_catch:// catch
				// If the catch leaves the value undefined and the call is still connected, index =
				// -1 makes the loop's index++ restart at 0. This replays the prompts and waits at
				// the separator again.
				if ( menu.vxml_data.value.type == FIA_Value.TYPE_UNDEFINED ){
					menu.vxml_data.reprompt = false;
				}
				bret = FIA_Catch.processCatch(menu,null);
				if ( (menu.vxml_data.value.type == FIA_Value.TYPE_UNDEFINED) && !FIA_Disconnect.disconnected ){
					index = -1;
				}
				break;
			case VXMLconsistency.VXML_geode_separator: // geode separator
				bret = processMenuSeparator(menu, event) ;
				break;
			case VXMLconsistency.VXML_prompt: // prompt
				bret = FIA_Prompt.processPrompt(child, event);
				break;
			case VXMLconsistency.VXML_value://text
				bret = FIA_TTS_geode.processTTS_geode(child, "en-us", event);
				break;
				//geode_tts - geode_special tag processor
			case VXMLconsistency.VXML_geode_tts: 
				bret = FIA_TTS_geode.processTTS_geode(child, "en-us", event);
				break;
			}
			if ( bret ) {
				Interpret.EnableButtonSpeakExchange(false);
				return true;
			}
		}
		return true;
	}


	/**
	 * Returns false (the menu walk goes on) when nothing was taken, e.g. a noinput or nomatch
	 * event was queued. Returns true when a choice or link was processed or the caller hung up.
	 */
	public static boolean processMenuSeparator (TagXML field, VXMLevent event)
	{
		if ( FIA_Disconnect.disconnected )
			return false;


		Interpret.setBargein(true);

		String timeout = FIAProperties.getPropertyValue(getGeodeSeparator(field),"timeout");
		int sleep_interval = FIAProperties.extractMsecValue(timeout, "timeout");
		// wait for user input
		if ( !IsAnyInput() ) {
			RunVXML.setRunTimeout(field, sleep_interval,
                    RunVXML.REASON_NOINPUT_TIMEOUT);

			VXMLevent processed_event = RunVXML.select();
			if ( FIA_Disconnect.disconnected ) {
				//means we hung up and we already processed the disconnect event
				FIA_Catch.processCatch(field,null);
				return true;
			}

			// if timeout, throw noinput;
			if ( processed_event.reason==RunVXML.REASON_NOINPUT_TIMEOUT) {
				RunVXML.addEvent(RunVXML.EVENT_FIA_CONTINUE, RunVXML.REASON_CATCH_INVOKE, "noinput");
				VXMLevent.addThrownEvents("noinput");
				return false;
			}
		}
		
		// Voice has priority: DTMF matching is used only when RecognizedResults is null. A
		// CONTINUE result falls through to choice processing below.
		if ( isDTMFInputType() ) {
			int result = ProcessDTMFInput(field, event);
			if ( result == FIA_Menu.FIELD_RETURN_TYPE_FALSE ) {
				return false;
			} else if (result == FIA_Menu.FIELD_RETURN_TYPE_TRUE ) {
				return true;
			}
		} else {
			// A search-triggered event sets the value directly to Search.AirCode without voice
			// matching.
			if( event.reason == RunVXML.REASON_SEARCH ){
				field.vxml_data.value.type = FIA_Value.TYPE_STRING;
				field.vxml_data.value.s_value = Search.AirCode;	
			}
			else{
				int result = ProcessVoiceInput(field, event);
				if ( result == FIA_Menu.FIELD_RETURN_TYPE_FALSE )
					return false;
				else if (result == FIA_Menu.FIELD_RETURN_TYPE_TRUE )
					return true;
			}
		}
		
		// Clear DTMF queue and reset Recognizer
		RunVXML.clearDTMFqueue();
		// Input is cleared before processChoice so the chosen branch starts with empty DTMF and
		// recognition state.
		Interpret.resetRecognition();

		// Process the matched choice
		FIA_Choice.processChoice(field, event);

		return true;
	}


	public static boolean IsAnyInput() {

		if (!RunVXML.getDTMFqueue().equals("")
				|| (Interpret.RecognizedResults != null && Interpret.RecognizedResults
						.size() != 0))
			return true;
		else
			return false;
	}


	/**
	 * An empty but non-null RecognizedResults still selects voice handling.
	 */
	public static boolean isDTMFInputType() {
		// priority is voice, if voice is not available, use dtmf
		if (Interpret.RecognizedResults == null)
			return true;
		else
			return false;
	}


	/**
	 * Loops until the DTMF queue decides. Choice DTMF values are tried first, then choice
	 * grammars; with no choices the result stays NO_MATCH. EXACT_MATCH returns CONTINUE. NO_MATCH
	 * tries a link and otherwise queues nomatch and returns FALSE. NEED_MORE waits up to
	 * interdigittimeout and matches the whole queue again.
	 */
	public static int ProcessDTMFInput(TagXML field, VXMLevent event){

		TagXML timeoutTag = FIA_Menu.getGeodeSeparator(field);
		String timeout = FIAProperties.getPropertyValue(timeoutTag,"timeout");
		int sleep_interval = FIAProperties.extractMsecValue(timeout, "timeout");		
		String gotPrompt=null;

		int result = FIA_BuiltIn.NO_MATCH;
		
		while ( true ) {

			// process the form by dtmf string
			// first, check if the input is already recognized
			gotPrompt = RunVXML.getDTMFqueue();
			result = FIA_BuiltIn.NO_MATCH;
			
			if ( field.vxml_data.choices.size() > 0 ) {
				result = FIA_Choice.matchToChoices(field, field.vxml_data.choices, gotPrompt);
				if ( result == FIA_BuiltIn.NO_MATCH ) {
					result = FIA_Choice.matchToChoicesGrammars(field, field.vxml_data.choices, gotPrompt);
				}
			}
			

			// matched - continue with the choice
			if ( result == FIA_BuiltIn.EXACT_MATCH ) {
				return FIELD_RETURN_TYPE_CONTINUE;
			}
		
			
			// try to match rules not specific to forms
			if ( result == FIA_BuiltIn.NO_MATCH ) {
				TagXML link = FIAProperties.getCommonTag(field, "link");
				if ( link != null ) {
					boolean bret = FIA_Link.processLink(link, event, gotPrompt);
					if (bret) {
						// Clear DTMF queue and reset Recognizer
						RunVXML.clearDTMFqueue();
						Interpret.resetRecognition();
						return FIELD_RETURN_TYPE_TRUE;
					}
				}
			}
			
			//no match - throw nomatch
			if ( result == FIA_BuiltIn.NO_MATCH ) {
				RunVXML.addEvent(RunVXML.EVENT_FIA_CONTINUE, RunVXML.REASON_CATCH_INVOKE, "nomatch");
				VXMLevent.addThrownEvents("nomatch");

				// Clear DTMF queue and reset Recognizer
				RunVXML.clearDTMFqueue();
				Interpret.resetRecognition();
				return FIELD_RETURN_TYPE_FALSE;
			}

			timeout = FIAProperties.getPropertyValue(timeoutTag,"interdigittimeout");
			sleep_interval = FIAProperties.extractMsecValue(timeout, "interdigittimeout");
			// wait for the next digit
			if ( result == FIA_BuiltIn.NEED_MORE ) {
				RunVXML.setRunTimeout(field, sleep_interval, RunVXML.REASON_INTERDIGIT_TIMEOUT);
				Interpret.EnableButtonSpeakExchange(false);
				RunVXML.select();
				// A hang-up during the wait goes through processCatch and ends input handling with
				// TRUE.
				if ( FIA_Disconnect.disconnected ) {
					//means we hung up and we already processed the disconnect event
					FIA_Catch.processCatch(field,null);
					return FIELD_RETURN_TYPE_TRUE;
				}
			}
		} 
	}

	/**
	 * Single-pass voice counterpart of ProcessDTMFInput: choice phrases, then choice grammars,
	 * then a link. With no match it queues help if matchCatchHelp() returns 1, otherwise nomatch.
	 * Any other result, including NEED_MORE, returns CONTINUE.
	 */
	public static int ProcessVoiceInput(TagXML field, VXMLevent event) {
		int result = FIA_BuiltIn.NO_MATCH;
		String timeout = FIAProperties.getPropertyValue(getGeodeSeparator(field),"timeout");
		int sleep_interval = FIAProperties.extractMsecValue(timeout,"timeout");
	
		result = FIA_BuiltIn.NO_MATCH;
	
		if (field.vxml_data.choices.size() > 0) { 
			result = FIA_Choice.matchToChoicesVoice(field, field.vxml_data.choices, Interpret.RecognizedResults);
			if (result == FIA_BuiltIn.NO_MATCH) {
				result = FIA_Choice.matchToChoicesVoiceGrammars(field, field.vxml_data.choices, Interpret.RecognizedResults);
			}
		}

		// matched - continue with the choice
		if (result == FIA_BuiltIn.EXACT_MATCH) {
			return FIELD_RETURN_TYPE_CONTINUE;
		}
		
		if (result == FIA_BuiltIn.NO_MATCH) {
			TagXML link = FIAProperties.getCommonTag(field, "link");
			if ( link != null ) {
				boolean bret = FIA_Link.processLinkVoice(link, event, Interpret.RecognizedResults);
				if(bret) {
					// Clear DTMF queue and reset Recognizer
					RunVXML.clearDTMFqueue();
					Interpret.resetRecognition();
					return FIELD_RETURN_TYPE_TRUE;
				}
			}
		}
		
		if ( result == FIA_BuiltIn.NO_MATCH) {
			// if no match, then we throw help or noMatch event
			if (FIA_Grammar.matchCatchHelp() == 1) {
				RunVXML.addEvent(RunVXML.EVENT_FIA_CONTINUE,
						RunVXML.REASON_CATCH_INVOKE, "help");
				VXMLevent.addThrownEvents("help");
			} else {
				RunVXML.addEvent(RunVXML.EVENT_FIA_CONTINUE,
						RunVXML.REASON_CATCH_INVOKE, "nomatch");
				VXMLevent.addThrownEvents("nomatch");
			}

			// Clear DTMF queue and reset Recognizer
			RunVXML.clearDTMFqueue();
			Interpret.resetRecognition();
			return FIELD_RETURN_TYPE_FALSE;
		}
		
		return FIELD_RETURN_TYPE_CONTINUE;
	}

}
