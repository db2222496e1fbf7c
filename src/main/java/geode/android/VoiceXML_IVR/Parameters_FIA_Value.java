/*
 * Pairs a name with an FIA_Value, either wrapping a string as TYPE_STRING or filling a new
 * FIA_Value through FIA_Value.copyData.
 */
package geode.android.VoiceXML_IVR;

public  class Parameters_FIA_Value
	{
	
	String name;
	FIA_Value value;
	public Parameters_FIA_Value(String newName, String newSvalue) 
	{
		name  = newName; value = new FIA_Value(newSvalue, FIA_Value.TYPE_STRING);
	}
	public Parameters_FIA_Value(String newName, FIA_Value newValue) 
	{
		name  = newName; 
	    value = new FIA_Value();  FIA_Value.copyData(value, newValue);
	}
}
