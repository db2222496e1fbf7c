/*
 * Holds state for a VoiceXML interpreter: a value, variable lists, flags and grammar lists, and
 * clear() resets only some of them.
 */
package geode.android.VoiceXML_IVR;

import java.util.Vector;

public class VXMLdata{
	FIA_Value  value = null;
	Vector	commonVars = new Vector();
	Vector	shadowVars = new Vector();
	boolean	force_execution = false;
	int 	vxml_count = 0;
	boolean	reprompt = true;
	boolean speech_enabled = true;
	Vector	options = null;
	Vector	choices = null;
	String	slot = "";
	boolean	modal = false;
	Vector	grammarsDTMF = null;
	Vector	grammarsVOICE = null;
	
	VXMLdata() {
		// Built here so that clear() can call value.clear() without a null check.
		value = new FIA_Value();
	}
	
	/*****************************
	 * Restore intitial variables
	 ****************************/
	public void clear() {
		// The options, choices, slot, modal, speech_enabled and grammar fields keep their values
		// through this reset.
		vxml_count = 0;
		reprompt = true;
		force_execution = false;
		commonVars = new Vector();
		shadowVars = new Vector();
		value.clear();
	}	
}
