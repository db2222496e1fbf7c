/*
 * Runs a VoiceXML initial item of a mixed-initiative form: it plays the item's prompts, waits for
 * caller input, matches that input against the item's voice grammars and copies the recognised
 * slots into the form's fields. processInitial first prepares the children once. It moves prompt,
 * audio and tts_geode children to the front, inserts a geode_separator marker after them and lets
 * FIA_Catch add its catch child. It then walks the children in order, so output is played before
 * the separator starts the input wait in processInitialSeparator. A no-match falls back to the
 * item's link, then to a help or nomatch event queued on RunVXML, while accepted input is handed
 * to FillFieldsWithSlots, which reads the shared FIA_Grammar.slots collection.
 */
package geode.android.VoiceXML_IVR;

import java.util.Enumeration;
import java.util.Vector;

public class FIA_Initial {
    /**
     * Tag name of the synthetic child that marks where playback ends and input collection begins;
     * getGeodeSeparator finds the marker by exact comparison with this string.
     */
    public final static String GEODE_SEPARATOR = "geode_separator";

    /**
     * Runs at most once per item: a separator child already being present means the item was
     * prepared, so grammars are rebuilt and children reordered only on the first call. Once
     * children is non-null it is expected to hold at least one element, since the first child is
     * read directly below.
     */
    public static void addGeodeSeparator(TagXML initial /*-------------------------------------------------------------------------*/ ) {
        Vector children = initial.children;
        if (children == null) {
            return;
        }
        
        // look for an already added separator
        TagXML geode_separator = getGeodeSeparator(initial);

        // Seems that this field was already processed
        if (geode_separator != null) {
            return;
        }

        // Fresh grammar vectors are created before addGrammars fills them, so preparation starts
        // from empty lists.
        initial.vxml_data.grammarsDTMF = new Vector();
        initial.vxml_data.grammarsVOICE = new Vector();
        FIA_Grammar.addGrammars(initial, false);
        
        // Reorder children: prompt/audio/tts_geode items first, all others at the end
        {
            // Two passes keep the relative order inside each group: children [A, prompt, audio],
            // where A is any other tag, become [prompt, audio, A].
            Vector children_new = new Vector();
            for 
                (Enumeration e = children.elements();
                e.hasMoreElements();) {
                TagXML item = (TagXML) e.nextElement();
                int mapped_name = VXMLconsistency.MapNameToNumber(item.tag);
                switch (mapped_name) {
                    case VXMLconsistency.VXML_prompt: //prompt
                    case VXMLconsistency.VXML_audio: //audio
                    case VXMLconsistency.VXML_geode_tts: //tts_geode
                        children_new.addElement(item);
                }
            }
            for 
                (Enumeration e = children.elements();
                e.hasMoreElements();) {
                TagXML item = (TagXML) e.nextElement();
                int mapped_name = VXMLconsistency.MapNameToNumber(item.tag);
                switch (mapped_name) {
                    case VXMLconsistency.VXML_prompt: //prompt
                    case VXMLconsistency.VXML_audio: //audio
                    case VXMLconsistency.VXML_geode_tts: //tts_geode
                        continue;
                }
                children_new.addElement(item);
            }
            initial.children = children_new;
            // The local reference must follow the new vector, otherwise the insertion below would
            // go into the discarded list.
            children = initial.children;
        }

        // create new children 68 - geode_separator
        TagXML geode_tag = new TagXML();
        geode_tag.tag = GEODE_SEPARATOR;
        geode_tag.parent = initial;

        // check the first children - it can be text or 'prompt'
        TagXML child_first = (TagXML) (children.elementAt(0));
        // When the first child is prompt-like, the separator goes right after the leading
        // prompt-like run; otherwise there is nothing to play first and it goes to index 0.
        // Example: [prompt, audio, X] counts order 2 and becomes [prompt, audio, separator, X].
        int mapped_name = VXMLconsistency.MapNameToNumber(child_first.tag);
        switch (mapped_name) {
            case VXMLconsistency.VXML_prompt: //prompt
            case VXMLconsistency.VXML_audio: //audio
            case VXMLconsistency.VXML_geode_tts: //tts_geode
                {
                int order = 0;
                for 
                (Enumeration e = children.elements();
                e.hasMoreElements();) {
                TagXML item = (TagXML) e.nextElement();
                mapped_name = VXMLconsistency.MapNameToNumber(item.tag);
                switch (mapped_name) {
                    case VXMLconsistency.VXML_prompt: //prompt
                    case VXMLconsistency.VXML_audio: //audio
                    case VXMLconsistency.VXML_geode_tts: //tts_geode
                        order++;
                        continue;
                }
                children.insertElementAt(geode_tag, order);
                return;
                }
                // add to then end
                children.addElement(geode_tag);
                // Reached only when every child is prompt-like, e.g. [prompt, audio] becomes
                // [prompt, audio, separator].
                return;
                }
        }

        children.insertElementAt(geode_tag, 0);
    }

    /**
     * Linear scan returning the first child tagged geode_separator, or null when there are no
     * children or no such child; addGeodeSeparator also uses it as its already-prepared test.
     */
    public static TagXML getGeodeSeparator(TagXML node /*-------------------------------------------------------------------------*/ ) {
        Vector children = node.children;
        if (children == null) {
            return null;
        }
        
        for 
        (Enumeration e = children.elements();
        e.hasMoreElements();) {
            TagXML current = (TagXML) e.nextElement();
            if (current.tag.equals(GEODE_SEPARATOR)) {
                return current;
            }
        }

        return null;
    }

    /**
     * Returns true when processing must stop here (loop guard tripped, exit event polled, or a
     * child handler returned true), and false when the children ran to the end, in which case the
     * item's value is set to an empty string.
     */
    public static boolean processInitial(TagXML initial, VXMLevent event /*-------------------------------------------------------------------------*/ ) {
        if (FIA.InfLoopPreventor()) {
            return true;
        }
        FIA.printProcessed(initial, "Initial");
        boolean bret;

        Interpret.EnableButtonSpeakExchange(true);
        VXMLevent.clearFieldTypeThrownEvents();

//      Only for Initial items
        initial.vxml_data.vxml_count++;
        // vxml_count is increased once per call and reset to 0 only after a full run-through;
        // reprompt is re-armed on each visit.
        initial.vxml_data.reprompt = true;

        String initial_name = TagXML.getTagParameter(initial, "name");
        if (initial_name == null) {
            JUtilities.Log(2, "processInitial: initial has no name");
        }

        // Replace old data in vars
        initial.vxml_data.commonVars = new Vector();
        // New vectors on each visit so variables from an earlier visit do not carry over.
        initial.vxml_data.shadowVars = new Vector();

        bret = false;
        initial.vxml_data.force_execution = false;
        // Both preparation calls must come before the loop, because the separator and the geode
        // catch child are what the switch below dispatches on for input and error handling.
        addGeodeSeparator(initial);

        FIA_Catch.addGeodeCatch(initial);

        if (initial.vxml_data.speech_enabled) {
            Interpret.EnableButtonSpeakExchange(true);
        } else {
            Interpret.EnableButtonSpeakExchange(false);
        }

        Vector children = initial.children;
        if (children != null) {
            for (int index = 0; index < children.size(); index++) {
                // The queue is polled before every child, so an exit event stops processing
                // between steps rather than after the whole item.
                VXMLevent vxml_event = RunVXML.getEventFromQueue();
                if (vxml_event != null) {
                    // disconnect
                    if (vxml_event.event == RunVXML.EVENT_EXIT) {
                        return true;
                    }
                }
                TagXML child = (TagXML) (children.elementAt(index));

                int mappped_name = VXMLconsistency.MapNameToNumber(child.tag);
                switch (mappped_name) {
                    case VXMLconsistency.VXML_prompt: //prompt
                        bret = FIA_Prompt.processPrompt(child, event);
                        break;
                    case VXMLconsistency.VXML_audio: //audio
                        bret = FIA_Audio.processAudio(child, "en-us", FIAProperties.MAXAGE_DEFAULT, event);
                        break;
                    case VXMLconsistency.VXML_geode_tts: //tts_geode
                        bret = FIA_TTS_geode.processTTS_geode(child, "en-us", event);
                        break;
                    // value children are spoken through the same TTS handler as tts_geode.
                    case VXMLconsistency.VXML_value: //tts
                        bret = FIA_TTS_geode.processTTS_geode(child, "en-us", event);
                        break;
                    case VXMLconsistency.VXML_geode_catch: // catch
                        // reprompt is cleared only while the item still has no value, and this
                        // happens before the catch handler runs.
                        if (initial.vxml_data.value.type == FIA_Value.TYPE_UNDEFINED) {
                            initial.vxml_data.reprompt = false;
                        }
                        bret = FIA_Catch.processCatch(initial, null);
                        TagXML form = FIA.findParentTypeForm(initial);

//      initial does NOT supports any 'slots'!!!
//      So if there is no force-exec tags - initial has to be re-visited until some input received
                        if (!FIA.isThereForceExecItems(form)) {
                            // Setting index to -1 makes the loop's index++ restart at child 0,
                            // replaying prompts and the separator; this repeats until a value
                            // arrives, the call is disconnected, a handler returns true or an exit
                            // event is polled.
                            if ((initial.vxml_data.value.type == FIA_Value.TYPE_UNDEFINED) && (!FIA_Disconnect.disconnected)) {
                                // go for re-visiting initial
                                index = -1;
                            }
                        }
                        break;
                    case VXMLconsistency.VXML_geode_separator: // geode_separator
                        bret = processInitialSeparator(initial, event);
                        break;
                }
                // Any handler returning true skips the remaining children, and the speak button is
                // switched off before leaving.
                if (bret) {
                    Interpret.EnableButtonSpeakExchange(false);
                    return true;
                }
            }	//FOR
        }
        
        VXMLevent.clearFieldTypeThrownEvents();
        initial.vxml_data.vxml_count = 0;
        // An empty TYPE_STRING value means the undefined-value checks in the catch branch no
        // longer hold for this item.
        initial.vxml_data.value.type = FIA_Value.TYPE_STRING;
        initial.vxml_data.value.s_value = "";
        Interpret.EnableButtonSpeakExchange(false);
        return false;
    }

    /**
     * Waits for the caller's input at the separator and classifies it. Returns true only when
     * processing must stop (disconnect during the wait, or a matched link); false covers noinput,
     * help, nomatch and accepted input alike, told apart by the events queued and the fields
     * filled.
     */
    public static boolean processInitialSeparator(TagXML field, VXMLevent vxml_event /*-------------------------------------------------------------------------*/ ) {
        if (FIA_Disconnect.disconnected) {
            return false;
        }
        Interpret.setBargein(true);

        // Get global properties of the field (properties that applied to the whole field)

        // Get down time from 'geode_separator'
        String property_sTimeOut = FIAProperties.getPropertyValue(getGeodeSeparator(field), "timeout");
        // The timeout is read from the separator child's own properties and converted to
        // milliseconds.
        int noinput = FIAProperties.extractMsecValue(property_sTimeOut, "timeout");

        // The wait is skipped when DTMF digits or recognition results are already pending, so
        // buffered input is handled at once.
        if (!IsAnyInput()) {
            RunVXML.setRunTimeout(field, noinput, RunVXML.REASON_NOINPUT_TIMEOUT);
            VXMLevent processed_event = RunVXML.select();
            if (FIA_Disconnect.disconnected) {
                FIA_Catch.processCatch(field, null);
                return true;
            }
            // Any other reason for ending the wait falls through to the input handling below.
            if (processed_event.reason == RunVXML.REASON_NOINPUT_TIMEOUT) {
                RunVXML.addEvent(RunVXML.EVENT_FIA_CONTINUE, RunVXML.REASON_CATCH_INVOKE, "noinput");
                VXMLevent.addThrownEvents("noinput");
                return false;
            }
        }

        // Input was found 
        if (FIA_Field.isDTMFInputType()) {
            int result;

            // In simulation the DTMF path goes through voice grammar matching instead of the DTMF
            // handler.
            if (Interpret.SIMULATION) {
                result = ProcessVoiceInput(field, vxml_event);
            } else {
                result = ProcessDTMFInput(field, vxml_event);
            }
            // Any other result, i.e. CONTINUE from ProcessVoiceInput, falls through to slot
            // filling.
            if (result == FIA_Field.FIELD_RETURN_TYPE_FALSE) {
                return false;
            } else if (result == FIA_Field.FIELD_RETURN_TYPE_TRUE) {
                return true;
            }
        } else {
            // check grammars before exit
            int result = ProcessVoiceInput(field, vxml_event);
            if (result == FIA_Field.FIELD_RETURN_TYPE_FALSE) {
                return false;
            } else if (result == FIA_Field.FIELD_RETURN_TYPE_TRUE) {
                return true;
            }
        }

        // Assign slots to the fields
        FillFieldsWithSlots(field);

        // Input is consumed after the slots are copied so it is not processed again at the next
        // wait.
        RunVXML.clearDTMFqueue();
        Interpret.resetRecognition();

        return false;
    }

    /**
     * Copies recognised slot values into the initial item's sibling fields. Each field is keyed by
     * its slot attribute, falling back to its name; fields with neither are skipped, and fields
     * with no matching slot keep their value. Example: a field name="city" with no slot attribute
     * and a slot tag slotName="city" slotValue="Paris" get the string value Paris.
     */
    public static void FillFieldsWithSlots(TagXML initial /*-------------------------------------------------------------------------*/ ) {
        // Expects the initial item to have a parent form whose children vector is non-null.
        TagXML form = initial.parent;

        Vector children = form.children;
        for (int index = 0; index < children.size(); index++) {
            TagXML child = (TagXML) (children.elementAt(index));
            int mappped_name = VXMLconsistency.MapNameToNumber(child.tag);
            switch (mappped_name) {
                case VXMLconsistency.VXML_field: // field
                    String field_name = TagXML.getTagParameter(child, "slot");
                    if (field_name == null) {
                        field_name = TagXML.getTagParameter(child, "name");
                        if (field_name == null) {
                            continue;
                        }
                    }
                    // Looking for what slot was found
                    for 
                    (Enumeration en = FIA_Grammar.slots.elements(); en.hasMoreElements();) {
                        TagXML tag_slot = (TagXML) (en.nextElement());
                        // Only entries tagged slot in the shared FIA_Grammar.slots collection
                        // count; other entries are passed over without logging.
                        if (tag_slot.tag.equals("slot")) {
                            String slot_name = TagXML.getTagParameter(tag_slot, "slotName");
                            String slot_value = TagXML.getTagParameter(tag_slot, "slotValue");
                            if ((slot_name != null) && (slot_value != null)) {
                                // Compare if slot belongs to this field
                                if (slot_name.equals(field_name)) {
                                    // Put found slot into a field
                                    child.vxml_data.value.type = FIA_Value.TYPE_STRING;
                                    child.vxml_data.value.s_value = new String(slot_value);

                                    // Replace old data in vars
                                    child.vxml_data.shadowVars = tag_slot.vxml_data.shadowVars;
                                    // The first slot whose name matches wins and later duplicates
                                    // are not examined; the field takes the slot's shadowVars
                                    // vector itself, not a copy.
                                    break;
                                }
                            } else {
                                JUtilities.Log(3, "FillFieldsWithSlots: slotName/slotValue = null");
                            }
                        }
                    }
                    break;
            }    // SWITCH            
        }
    }

    /**
     * True when the DTMF queue holds digits or the recogniser returned at least one result; a null
     * result list counts as no input.
     */
    public static boolean IsAnyInput() {
        return (!(RunVXML.getDTMFqueue().equals(""))) || (Interpret.RecognizedResults != null && Interpret.RecognizedResults.size() != 0);
    }

    public static int ProcessDTMFInput(TagXML field, VXMLevent vxml_event) {
        // DTMF input is not matched here - always report nomatch
        RunVXML.addEvent(RunVXML.EVENT_FIA_CONTINUE, RunVXML.REASON_CATCH_INVOKE, "nomatch");
        VXMLevent.addThrownEvents("nomatch");

        RunVXML.clearDTMFqueue();
        Interpret.resetRecognition();
        return FIA_Field.FIELD_RETURN_TYPE_FALSE;
    }

    /**
     * Returns FALSE after queuing help or nomatch (or, with no voice grammars, without queuing any
     * event), TRUE when a link took over, and CONTINUE when the grammars matched and slots are
     * ready to copy.
     */
    public static int ProcessVoiceInput(TagXML field, VXMLevent vxml_event) {
        String property_sTimeOut = FIAProperties.getPropertyValue(getGeodeSeparator(field), "timeout");
        int noinput = FIAProperties.extractMsecValue(property_sTimeOut, "timeout");

        if (field.vxml_data.grammarsVOICE.size() > 0) {
            // go for grammars
            int result = FIA_Grammar.processGrammarsVOICE_Initial(field);
            // Try link 
            if (result == FIA_BuiltIn.NO_MATCH) {
                // A no-match is first offered to a link found through getCommonTag; an event is
                // thrown only if that link also fails to match.
                TagXML link = FIAProperties.getCommonTag(field, "link");
                if (link != null) {
                    if (FIA_Link.processLinkVoice(link, vxml_event, Interpret.RecognizedResults)) {
                        RunVXML.clearDTMFqueue();
                        Interpret.resetRecognition();
                        return FIA_Field.FIELD_RETURN_TYPE_TRUE;
                    }
                }
            }
            if (result == FIA_BuiltIn.NO_MATCH) {
                // If the field doesn't have an attached <catch event="help">, the platform must throw 
                // the nomatch event.
                int isHelp = FIA_Grammar.matchCatchHelp();
                // help is thrown only when matchCatchHelp returns 1; any other value gives
                // nomatch.
                if (isHelp == 1) {
                    RunVXML.addEvent(RunVXML.EVENT_FIA_CONTINUE, RunVXML.REASON_CATCH_INVOKE, "help");
                    VXMLevent.addThrownEvents("help");
                } else {
                    RunVXML.addEvent(RunVXML.EVENT_FIA_CONTINUE, RunVXML.REASON_CATCH_INVOKE, "nomatch");
                    VXMLevent.addThrownEvents("nomatch");
                }
                RunVXML.clearDTMFqueue();
                Interpret.resetRecognition();
                return FIA_Field.FIELD_RETURN_TYPE_FALSE;
            }
        } else {
            // Without voice grammars nothing can match, so pending input is discarded and no event
            // is queued.
            RunVXML.clearDTMFqueue();
            Interpret.resetRecognition();
            return FIA_Field.FIELD_RETURN_TYPE_FALSE;
        }

        // Input accepted - the caller fills the fields with slots
        return FIA_Field.FIELD_RETURN_TYPE_CONTINUE;
    }
}
