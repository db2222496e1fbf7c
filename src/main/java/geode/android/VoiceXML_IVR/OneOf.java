/*
 * Holds an array of item strings alongside an array of Parameters, keeping both references as
 * passed.
 */
package geode.android.VoiceXML_IVR;

/**
 * OneOf.
 */

public class OneOf
	{
 String[] items = null;
 Parameters[] retValue = null;
	public OneOf(String[] newItems, Parameters[] newRetValue) 
	{
		this.items   = newItems;
		this.retValue = newRetValue;
	}
}
