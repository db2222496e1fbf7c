/*
 * Speaks a node's text through TTS. The text comes either from the node itself or from the
 * evaluated expr of a <value> tag. XML entities are converted, FIA_AudioProcessor.ProcessTTS
 * renders the text to an audio file, and Interpret plays that file.
 */
package geode.android.VoiceXML_IVR;

public class FIA_TTS_geode {

    // returns bRun (default - true): no execution has been done!
    public static boolean processTTS_geode ( TagXML node, String s_lang, VXMLevent xmlEvent ) {
        // After a disconnect nothing is spoken, and the catch handler runs instead.
        if(FIA_Disconnect.disconnected){
            FIA_Catch.processCatch (node, null);
            return true;
        }

	// get the text to TTS go:
        String TTSString = node.value; // it is "text" in general 
	
	FIA.printProcessed (node, "processTTS_geode");
	if (node.tag.equalsIgnoreCase ("value")) {
	    // When processValue returns true it has already exited the interpreter, so no further work
	    // is done.
	    if (FIA_Value.processValue (node))
		return true;
	    
	    // process the value:
	    FIA_Value val = FIA_Expr.anythingToString (node.vxml_data.value);
            if ((val == null) || (val.type == FIA_Value.TYPE_UNDEFINED)) {
                // An undefined result is spoken as the literal word undefined.
                TTSString = "undefined";
            } else
		TTSString = val.s_value;
        }

	// do something - convert entities, like &euro;
	TTSString = JUtilities.XMLtoASCII (TTSString);
	    
	boolean bRet = true;

	// Inside an input field the text is played only on reprompt
        if ( !FIA.isItInputTypeField (node.parent) || node.parent.vxml_data.reprompt) {
	    if ((TTSString == null) || (TTSString.equals ("")) ) {
		JUtilities.Log (1, "processTTS_geode: Can't play TTS");
		bRet = false;
	    } else {
                    // simple log:
                    String substr = TTSString;
                    // For the log only, text longer than 50 characters is cut to its first 49
                    // characters followed by " ...".
                    if (TTSString.length () > 50)
                        substr = TTSString.substring(0, 49) + " ...";
                    JUtilities.Log (4, "<processTTS_geode> language = " + s_lang + " text = " + substr);
                    
                    String TTSPath = null;
                    TTSPath = FIA_AudioProcessor.ProcessTTS(TTSString, s_lang);
                    if(TTSPath == null || TTSPath.equals("")){
                                JUtilities.Log (1, "processTTS_geode: Can't play TTS:" + substr);
                                bRet = false;
                                return bRet;
                    }
                    Interpret.setToastTextExchange(TTSString);
                    boolean bPlayRes = Interpret.me.PlayAudioFromSD(TTSPath, xmlEvent, true);
                    if(!bPlayRes){
                                JUtilities.Log (2, "processTTS_geode: Can't play TTS");
                    }

                    // false is returned once playback has been attempted, even when
                    // PlayAudioFromSD reported failure.
                    bRet = false;
            }
	} else
	    bRet = false;

	return bRet;
    }
}
