/*
 * Holds one queued script for RunVXML: its source URI, start form, parsed tree, whether it still
 * has to run, subdialog links, and its creation time in whole seconds, which
 * getURIScriptDescription compares with a max age.
 */
package geode.android.VoiceXML_IVR;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

public class ScriptDescription
{
	public String scriptSource =null;
	public String startForm = null;
	TagXML tree = null;
	/**
	 * Cleared by RunVXML.run when the script starts, so later rescans skip it.
	 */
	boolean toBeRunning = true;
	
	boolean subDialogUsed = false;
	boolean subdialogToContinue = false;
	TagXML parentTree = null;
	TagXML tagSubdialog = null;
	Vector commonVars =null;
	
	long secTimeCreation;

	ScriptDescription(String scriptSource_, String startForm_, TagXML tree_)
	{
		this.scriptSource = scriptSource_;
		this.startForm = startForm_;
		this.tree = tree_;
		Calendar cal = new GregorianCalendar();
		secTimeCreation = cal.getTimeInMillis()/1000;
		
		this.toBeRunning = true;
	}
	
	void SetRunning(boolean toBeRunning_)
	{
		this.toBeRunning = toBeRunning_;
	}
}
