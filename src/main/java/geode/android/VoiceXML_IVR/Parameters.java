/*
 * Holds one name with its string value, both set by the constructor.
 */
package geode.android.VoiceXML_IVR;

public  class Parameters
	{
	
	String name;
	String value;
	public Parameters(String newName, String newValue) 
	{
		name  = newName; value = newValue;
	}
}
