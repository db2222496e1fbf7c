/*
 * Fetches a URL by starting DownloadService with the request in Intent extras, then waiting on
 * shared static state. It clears DownloadService.PAGE and both broadcast flags, starts the service
 * through Interpret.me, and polls every 100 ms until Interpret or KeyIn reports a broadcast or the
 * fetch timeout passes. It then returns whatever PAGE holds.
 */
package geode.android.VoiceXML_IVR;

import android.content.Intent;

public class RGetURL_Service
{

	public static String getURL(String urlname)
	{
		return getURL(urlname,null,FIAProperties.FETCHTIMEOUT_DEFAULT,"get");
	}

	public static String getURL(String urlname, String strProxy)
	{
		return getURL(urlname,strProxy,FIAProperties.FETCHTIMEOUT_DEFAULT,"get");
	}

	public static String getURL(String urlname, String strProxy_, int fetchtimeout, String getORpost_)
    {
    	String strProxy = strProxy_;
    	// A null proxy is sent as the string "N/A", and the timeout is sent as a string too.
    	if(strProxy_ == null)
    		strProxy="N/A";
    	
    	String sFetchTimeout = "" + fetchtimeout;
    	
    	// Cleared first so that a page or flag left by an earlier fetch is not mistaken for this
    	// one.
    	DownloadService.PAGE = null;
    	Interpret.BROADCAST_RECEIVED = false;
    	KeyIn.BROADCAST_RECEIVED = false;
    	
		Intent i = new Intent(Interpret.me, DownloadService.class);
    	i.putExtra("urlpath",urlname);
    	i.putExtra("proxy",  strProxy);
    	i.putExtra("fetchtimeout",sFetchTimeout);
    	i.putExtra("getpost",getORpost_);
		Interpret.me.startService(i);
	
		// Poll until the download service reports back or the fetch timeout expires
		final int SLEEP_TIME = 100;
		// fetchtimeout is in seconds: 5 gives at most 50 sleeps of 100 ms. If the timeout passes,
		// PAGE can still be null.
		for(int eleapse_time=0; eleapse_time<1000*fetchtimeout; eleapse_time+=SLEEP_TIME)
		{
			try
	        {
				try { Thread.sleep(SLEEP_TIME); } catch(Exception e) { }
				if(Interpret.BROADCAST_RECEIVED || KeyIn.BROADCAST_RECEIVED)
					break;
	        }
			catch(Exception e)
	        {
				break;
			}
		}	
	

        return DownloadService.PAGE;
    }

}
