/*
 * Offers two buttons that each start another screen: the first opens Info and the second opens
 * Config. RegisterListeners wires both to this activity's onClick, which picks the target by view
 * id.
 */
package geode.android.VoiceXML_IVR;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import geode.android.FlightTalk_FREE2.R;

/**
 * More.
 * 
 *
 */
public class More extends Activity implements View.OnClickListener 
{
	private Button more_ButtonLog, more_ButtonConfig;		

	@Override
	public void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);
		setContentView(R.layout.more);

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
		//   Do Info 
		//
	    case R.id.more_Button01:
	    {
	    	Intent myIntent = new Intent(this, Info.class);
			startActivity(myIntent);
	    	break;
	    }
	    
		//
		//   Do Config
		//
	    case R.id.more_Button02:
	    {
	    	Intent myIntent = new Intent(this, Config.class);
			startActivity(myIntent);
	    	break;
	    }
	  } // end switch		

	} // end onClick
	
	/**
	 * Must run after setContentView, since findViewById looks the buttons up in the inflated more
	 * layout.
	 */
	public void RegisterListeners()
	{	
		more_ButtonLog    = (Button) findViewById(R.id.more_Button01);
		
		more_ButtonLog.setOnClickListener(this);
		
		more_ButtonConfig = (Button) findViewById(R.id.more_Button02);
		
		more_ButtonConfig.setOnClickListener(this);
	}

	
}
