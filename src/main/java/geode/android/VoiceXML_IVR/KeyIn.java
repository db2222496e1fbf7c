package geode.android.VoiceXML_IVR;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import geode.android.FlightTalk_FREE2.R;

/**
 * KeyIn. 
 * 
 *
 */
public class KeyIn extends Activity implements View.OnClickListener 
{

	/**
	 * Set in onCreate and never cleared, so it keeps referring to the last created instance even
	 * after that activity is destroyed.
	 */
	public static KeyIn me;

	/**
	 * Static fields outlive the activity, which is why onCreate and onResume can refill the edit
	 * fields from them.
	 */
	public static String AirCode = ""; // AirCode and Flight are persitant beyond activity
	public static String Flight  = "";
	public static String PAGE    = null; // response from HTTP thread
	
	/**
	 * Both result branches set this to true, so it only records that some broadcast carrying
	 * extras arrived, not whether it succeeded.
	 */
	public static boolean BROADCAST_RECEIVED = false;
	private EditText etAirCode, etFlight;
	private Button btnKeyInGo, btnKeyInSearch;
	
	ProgressDialog mProgressDialog;
	private AdView adView = null;

	
	@Override
	public void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);
		setContentView(R.layout.keyin);
		
		me = this;
	  
		 // Prepare the progress dialog.
		 mProgressDialog = new ProgressDialog (this);
		 mProgressDialog.setMessage("Loading ...");
		 mProgressDialog.setIndeterminate(true);
		 mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		 mProgressDialog.setCancelable(true);

		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);  

		// screen size in dp (currently not used)
		float density = getResources().getDisplayMetrics().density;  
		float heightDp = dm.heightPixels/density;  
		float widthDp  = dm.widthPixels/density;

		etAirCode =(EditText)findViewById(R.id.EditTextAirline);
		etAirCode.setText(AirCode);
		
		etFlight =(EditText)findViewById(R.id.EditTextFlight);
		etFlight.setText(Flight);

    	// Create the adView
        adView = (AdView)findViewById(R.id.adView);
    	// Ads are requested here only when GEODE_FREE is set, but onClick requests them on every
    	// button press regardless.
    	if(Interpret.GEODE_FREE)
    	{
    	 AdRequest adRequest = new AdRequest.Builder().build();
         adView.loadAd(adRequest);
    	}
		
		btnKeyInGo = (Button) findViewById(R.id.KeyInGo);
		btnKeyInGo.setOnClickListener(this);

		btnKeyInSearch = (Button) findViewById(R.id.KeyInSearch);
		btnKeyInSearch.setOnClickListener(this);
		
	}

	// Receives broadcasts carrying a result code
	private BroadcastReceiver receiver = new BroadcastReceiver()
	{
		  @Override
		  public void onReceive(Context context, Intent intent)
		  {
		    Bundle bundle = intent.getExtras();
		    // Broadcasts without extras are ignored and leave BROADCAST_RECEIVED unchanged.
		    if (bundle != null)
		    {
		      int resultCode = bundle.getInt("result");
		      if (resultCode == 1) 
		      {
		    	BROADCAST_RECEIVED = true;
		      }
		      else
		      {
		    	BROADCAST_RECEIVED = true;
		      }
		    }
		  }
	};	

	
	/*
	 * Resume. Registers the broadcast receiver and restores the entered values.
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		// Register broadcast receiver
		registerReceiver(receiver, new IntentFilter("geode.android.VoiceXML_IVR"));
		
		// The AirCode and Flight are saved to recall upon re-entry 
		// from other activities
		etAirCode =(EditText)findViewById(R.id.EditTextAirline);
		etAirCode.setText(AirCode);

		etFlight =(EditText)findViewById(R.id.EditTextFlight);
		etFlight.setText(Flight);
	
	}

	/*
	 * Pause. unregisterReceiver balances the registerReceiver in onResume.
	 */
	@Override
	public void onPause()
	{ 
		super.onPause();

		// Must stay paired with the registerReceiver in onResume; unregistering a receiver that is
		// not registered throws IllegalArgumentException.
		unregisterReceiver(receiver);		
	}
	
	//
	//   Button Listener
	//
	@Override
	public void onClick(View v) 
	{
		AdRequest adRequest;
		
		switch (v.getId()) 
	    {
	    case R.id.KeyInGo:
			//
			//   Do Click
			// Save in persistent globals for re-entry from other activities (see also onResume)
			//
			AirCode = etAirCode.getText().toString();
			AirCode = JUtilities.CleanWhiteSpaces(AirCode);
			Flight  = etFlight.getText().toString();
			Flight  = JUtilities.CleanWhiteSpaces(Flight);

		    adRequest = new AdRequest.Builder().build();
	        adView.loadAd(adRequest);
	        
			// Checked after whitespace cleanup, so input made only of spaces counts as empty,
			// assuming CleanWhiteSpaces strips it.
			if(AirCode.equals("") || Flight.equals(""))
			{
				String toastString = "Please specify Airline Code and Flight Number ...";
		        Toast.makeText(this, toastString, Toast.LENGTH_LONG).show();
			}
			else
			{
				//
				// Regular Flight Info request
				//
				String URL_submit = "http://www.helloflight.com/flight.cfm?mobile=true";
				// The codes are appended without URL encoding, so any characters left after
				// cleanup go into the query string as typed.
				URL_submit += "&airline=" + AirCode;
				URL_submit += "&fnum=" +  Flight;
				
				// The task receives a 400-slot array with only slot 0 set; the remaining slots are
				// explicitly null.
				String sUrl[] = new String[400];
				for (int i = 0; i < 400; i++) sUrl[i] = null;
				sUrl[0] = URL_submit;
				DownloadTaskFlight downloadTask = new DownloadTaskFlight(this, mProgressDialog);
				downloadTask.execute(sUrl);
			}
			break;

		case R.id.KeyInSearch:
		 {
		 	// invoke Search functionality
			 Intent myIntent = new Intent(this, Search.class);
			 startActivity(myIntent);
			
		    // Create the adView
			adRequest = new AdRequest.Builder().build();
	        adView.loadAd(adRequest);
		 }
		 break;					
		} 					
	}
    
	
	//
	// Submission Thread: fetches the URL and stores the response in PAGE
	//
	public class ThreadX implements Runnable
	    {
	    	String URL_submit = null;
	    	public ThreadX(String URL)
	    		{URL_submit = URL;}
	    	public void run( )
	    	{
	    		String s_method       = "get";
				// The timeout is passed to getURL in seconds.
				int    i_fetchtimeout = 10;		// seconds
				String details = RGetURL_Service.getURL(URL_submit, null, i_fetchtimeout, s_method);
				// PAGE is written from this worker thread with no synchronization, so readers on
				// other threads may not see the update at once.
				PAGE = details;
	   		}
	    }
	

	
} // end class
