package geode.android.VoiceXML_IVR;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

// Download Task class.
// Async Task for downloading the flight status page.
 class DownloadTaskFlight extends AsyncTask<String, Integer, String>
 {
     private Context context;
     public static String PAGE = null;
     private ProgressDialog mProgressDialog;

	 public DownloadTaskFlight(Context context, ProgressDialog mProgressDialog) {
	        this.context = context;
	        this.mProgressDialog = mProgressDialog;
	 }

          
     @Override
     protected String doInBackground(String... sUrl)
     {

   	 int     nbr_urls = 0;
   	 String  url;
   	 String  details = null;
   
   	
   	 	 	int end_i;
	        // the list of urls is terminated by a null entry
	        for (end_i = 0; end_i < sUrl.length; end_i++){
	    	// A null entry ends the URL list; if no null is present nbr_urls stays 0 and nothing
	    	// is fetched.
	    	if (sUrl[end_i] == null){
	    		nbr_urls = end_i;
	    		break;
	    	}
	    }
	    if (nbr_urls == 0)
	   	 return null;
	 		
	    String page = null;
	  	// This local shadows the static PAGE, so results are only published to the static field
	  	// after the loop.
	  	String PAGE = null;
	  	String airline= null;
	  	String fnum= null;

   for (end_i = 0; end_i < nbr_urls; end_i++){
    	
    	url = sUrl[end_i];
    	airline = getValueFromURL ( url, "airline");
    	fnum = getValueFromURL ( url, "fnum");
    
    	String  aware_url = FlightInfo.ConvertToFlightStats(sUrl[end_i]);

    	details = RGetURL_Service.getURL(aware_url);
    	if (details  == null) // nothing retrieved, may be network error
    		return null;
    	String urls_aware[] = new String[Interpret.MAX_LEGS];
    	
    	// Replaced on every URL, so only the last URL's leg pages remain for
    	// ProcessFlightInfoStats.
    	FlightInfo.detailsFlightStats = new String[Interpret.MAX_LEGS];
    	 
     	int nbr_aware_records = 0;
    	
    	page = FlightInfo.getPageOrURLs(details, urls_aware);
    	if (page == null)
    	{
	        /* No main page, fetch each of the leg urls instead */
	        for(nbr_aware_records = 0; nbr_aware_records < Interpret.MAX_LEGS; nbr_aware_records++)
	        {
	            // The leg URL list ends at the first null; a null is stored so later scans stop at
	            // the same slot.
	            if(urls_aware[nbr_aware_records] == null)
	            {
	            	FlightInfo.detailsFlightStats[nbr_aware_records] = null;
	                break;
	            }
	            FlightInfo.detailsFlightStats[nbr_aware_records] = RGetURL_Service.getURL(urls_aware[nbr_aware_records]);
	        }
    	}
    	else
    	{
        // simple path without any redirection, we have the main page here ! 
        	FlightInfo.detailsFlightStats[0] = page;  // main page
        	// Marks the end of the leg list for the en route scan below.
        	FlightInfo.detailsFlightStats[1] = null;

    	}
    	
    	//get the en route page
    	FlightInfo.detailsEnRoute = null;
    	  int ii;
          // Only the first leg page that yields an en route URL is fetched; later legs are
          // skipped.
          for ( ii = 0; ii < Interpret.MAX_LEGS; ii++){
              String curpage = FlightInfo.detailsFlightStats[ii];
              if (curpage == null)
            	  break;
              String  curenrouteurl = FlightInfo.getEnRouteURL(curpage);
              if (curenrouteurl != null)
              {
                  FlightInfo.detailsEnRoute = RGetURL_Service.getURL(curenrouteurl);
                  break;
              }
          }//end of : for ( ii = 0; ii < MAX_LEGS; ii++) 
          
    	
    	
    	   // Parse the page and create the response xml     
    	try{
 		 // Any exception while parsing falls back to the server error page rather than failing the
 		 // task.
 		 PAGE =  FlightInfo.ProcessFlightInfoStats(airline, fnum, FIAProperties.FETCHTIMEOUT_DEFAULT, "get");
 
 	       
 	} catch (Exception e) {
 		
 	    PAGE = FlightInfo.processServerError();	
 	}	

  	if (PAGE == null)
	    PAGE = FlightInfo.processServerError();
  	
   }  // end of end_i loop;
     // Go back to the UI thread after saving the page.
     if (details != null)
    	 this.PAGE = PAGE;
     /** 
      * don't need to process the page here, set a global variable instead.
      * onPostExecute will handle it back on the UI thread.
      */
     return null;


   }
     
     
     @Override
     protected void onPreExecute() {
             super.onPreExecute();
             PAGE = null;
             mProgressDialog.show();

     }
  
   @Override            	 
     protected void onPostExecute(String result) {
    	 
         // doInBackground always returns null, so the download error toast shows only if that
         // changes; otherwise the outcome is read from PAGE.
         mProgressDialog.dismiss();
         if (result != null)
        	 Toast.makeText(context,"Download error...",Toast.LENGTH_LONG).show();
         // Read the page and send the appropriate response back !!
         else if (this.PAGE != null){
        	 // If the flight is not found, or server is down generate a 
        	 // warning !
        	 if (JUtilities.strstr(this.PAGE, "don't have", 0) > 0)
        		 Toast.makeText(context, "Sorry, We don't have information about flight:", Toast.LENGTH_SHORT).show();
        	
        	 // Both checks run, so a page containing both phrases shows two toasts.
        	 if (JUtilities.strstr(this.PAGE, "currently down", 0) > 0)
        		 Toast.makeText(context,"Sorry, our server is currently down. Please, try again later.",Toast.LENGTH_SHORT).show();
        
         }
         else  
        	 Toast.makeText(context,"Sorry, our server is currently down. Please, try again later.",Toast.LENGTH_SHORT).show();
         
         // get out, now process to next form.
         KeyIn.me.finish();
	     // Runs whatever the outcome, so the flight list opens even after an error toast.
	     Intent i = new Intent( Interpret.me, Flightlist.class);
	     Interpret.me.startActivity(i);

     }
     
   
     /**
      * Returns the text after "key=" up to the next '&' or the end; for "a?airline=UA&fnum=9" and
      * "airline" this gives "UA". Matches the first occurrence, even inside a longer key name.
      */
     private String getValueFromURL(String URL, String key  )
     {
     	int  keyPos;
     	int  endPos;
     	String searchKey;
     	String value;

     searchKey = (key +"=");
     keyPos = JUtilities.strstr(URL, searchKey, 0);
     if ( keyPos < 0 )
         return  null;
     else  endPos = JUtilities.strstr(URL,  "&", keyPos);
     if ( endPos < 0 )
         value=  URL.substring( keyPos+key.length() +1);
     else
         value =  URL.substring((key.length() +keyPos+ 1), endPos);	
     return value;
    }

     
     /** Fetches a page over HTTP
     *	@param  aUrl URL
     *	@return  String: HTML page, or an error description
     */
    public  static String getURL( String aUrl )
    {
        String page;
      InputStream input = null;
        HttpURLConnection connection = null;

        try
        {
        	 URL url2 = new URL(aUrl);
        	connection = (HttpURLConnection) url2.openConnection();
             if (Interpret.FLIGHT_AWARE){
                       
                  // alternate between the two user agents
                  long  curTime = System.currentTimeMillis();
                  // Casting the millisecond time to int keeps its parity, so index is 0 or 1 and
                  // picks one of the two agents.
                  int index = Math.abs(((int)curTime) % 2);
               
                connection.setRequestProperty("User-Agent", Interpret.USER_AGENT[index]);
             }

        	connection.connect();
        	
            int responseCode = connection.getResponseCode();
            // Non-200 replies and exceptions come back as text, so callers cannot tell an error
            // from a page by nullness.
            if(responseCode != HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP " + connection.getResponseCode()
              		    + " " + connection.getResponseMessage();

              }
            // may be -1
            int fileLength = connection.getContentLength();

            input = connection.getInputStream();
      
            page = getStringFromInputStream(input);
    

        }
        catch( Exception ex )
        {
            page = ex.toString();
        }
        finally
        {
            // close the stream and the connection
            if( null != input )
                try { input.close(); } catch( IOException ioe ) { }
            if( null != connection )
               connection.disconnect();
        }

        return  page;
    }
    
    private static String getStringFromInputStream(InputStream is) {
   	 
		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();
 
		String line;
		try {
 
			br = new BufferedReader(new InputStreamReader(is));
			while ((line = br.readLine()) != null) {
				// readLine drops line breaks, so the page comes back as one line.
				sb.append(line);
			}
 
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
 
		return sb.toString();
 
	}

    
 }  // end DownloadTaskFlight
