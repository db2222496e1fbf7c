/*
 * Asks for a promotional code and closes either when the user skips or when ServiceVXML accepts
 * the code, setting a twelve-month licence on success. A rejected code stays on screen with the
 * prompt text put back in the field.
 */
package geode.android.VoiceXML_IVR;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import geode.android.FlightTalk_FREE2.R;

/**
 * Promotion. Asks for a promotional code.
 */
public class Promotion extends Activity implements View.OnClickListener 
{

	private static final String ENTER_CODE = "Enter Promotional Code";
	private Button promotion_ButtonOK, promotion_ButtonSkip;		
	EditText editText = null;
	
	@Override
	public void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);
		setContentView(R.layout.promotion);

		editText = (EditText) findViewById(R.id.promotion_Code);
		RegisterListeners();
	}

	//
	//   on Click Listener
	//
	@Override
	public void onClick(final View view) 
	{
		switch (view.getId()) 
	    {
		//
		//   Skip 
		//
	    case R.id.promotion_Skip:
	    {
			setResult(RESULT_OK);
		    finish();
	    	break;
	    }
	    case R.id.promotion_OK:
	    {
	    	// Set before the check, so the result is RESULT_OK whether the code is accepted or
	    	// not.
	    	setResult(RESULT_OK);
	        //
	    	// Verify Promotional Code
	    	//
	    	String code = editText.getText().toString();
	    	// strRstr is asked to replace ENTER_CODE with an empty string; only a non-null result
	    	// is used, otherwise the text is checked as typed.
	    	String code2 = JUtilities.strRstr(code, ENTER_CODE, "");
	    	if(code2 != null) code = code2; // strip the prompt text
	  	    
	    	if(ServiceVXML.CheckPromotionalCode(JUtilities.RemoveLeadingTrailing(code)))
	    	{
	    		// finish activity on success
	    		Interpret.GEODE_LIC_MONTHS = 12; // give user one year
       		    finish();
	    	}
	    	else
	    	{
	    		// Writing the prompt back after a failure is why ENTER_CODE is stripped from the
	    		// input before each check.
	    		editText.setText(ENTER_CODE);
	    	}

	    	break;
	    }  	  
	  } // end switch		

	} // end onClick
	public void RegisterListeners()
	{	
		promotion_ButtonOK  = (Button) findViewById(R.id.promotion_OK);
		promotion_ButtonOK.setOnClickListener(this);
		promotion_ButtonSkip  = (Button) findViewById(R.id.promotion_Skip);
		promotion_ButtonSkip.setOnClickListener(this);
	}

	
	
}
