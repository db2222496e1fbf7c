/*
 * Fetches one web page per intent on the IntentService worker thread and reports the outcome by
 * broadcast. onHandleIntent reads the URL, proxy and timeout extras, opens the connection and
 * reads the body into the static PAGE. publishResults then sends a NOTIFICATION broadcast holding
 * only the result code, so receivers read the text from PAGE.
 */
package geode.android.VoiceXML_IVR;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadService extends IntentService {
	public static final String NOTIFICATION = "geode.android.VoiceXML_IVR";
	public static final String URL = "urlpath";
	public static final String PROXY = "proxy";
	public static final String FETCHTIMEOUT = "fetchtimeout";
	public static final String GETPOST = "getpost";
	public static final String RESULT = "result";
	public static String PAGE = null;
	public static final int RESULT_OK = 1;
	public static final int RESULT_FAILED = 0;
	private int result = RESULT_FAILED;

	public DownloadService() {
		super("DownloadService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		HttpURLConnection connection = null;
		URL url;
		String urlPath = intent.getStringExtra(URL);
		String proxyServer = intent.getStringExtra(PROXY);
		// The literal "N/A" marks that no proxy is used.
		if (proxyServer.equals("N/A"))
			proxyServer = null;
		String fetchtimeout = intent.getStringExtra(FETCHTIMEOUT);
		// The timeout is in seconds; a missing or non-numeric value leaves 0, which
		// HttpURLConnection treats as no time limit.
		int timeout = 0;
		try {timeout = Integer.parseInt(fetchtimeout);}
		catch(Exception e){}
		String GETorPOST = intent.getStringExtra(GETPOST);
		// PAGE and result are reset first because both outlive the previous request.
		PAGE = null;
    	result = RESULT_FAILED;
    	
    	InputStream iStream = null;
    	FileOutputStream fStream = null;
        boolean completetfile=false;
		try {
    		// A proxy is reached on port 8080, as RGetURL does.
    		url = (proxyServer == null) ? new URL(urlPath) : new URL("http", proxyServer, 8080, urlPath);
    		connection = (HttpURLConnection) url.openConnection();
    		connection.setConnectTimeout(1000 * timeout);
    		connection.setReadTimeout(1000 * timeout);
    		if (Interpret.FLIGHT_AWARE == true){
    			connection.setRequestProperty ("User-Agent", Interpret.user_agent);
    		}
    		iStream = connection.getInputStream();
    		PAGE = getStringFromInputStream(iStream);
    		result = Activity.RESULT_OK;
		} catch (Exception e) {e.printStackTrace();result = RESULT_FAILED;
        } finally {
    		try {if (iStream !=null) iStream.close();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    		
           	try {if (completetfile == true) fStream.close();
    		} catch (IOException e) {
    			e.printStackTrace();
    		} 
        }
    	
        // Activity.RESULT_OK set above is -1, so this replaces it with this class's RESULT_OK of
        // 1. Because getStringFromInputStream returns partial text after a read error, such a page
        // also counts as success.
        if (PAGE != null)
        	result = RESULT_OK;

		publishResults(PAGE, result);
	}
	
	private static String getStringFromInputStream(InputStream is) {
		 
		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();
 
		String line;
		try {
 
			br = new BufferedReader(new InputStreamReader(is));
			// readLine strips line terminators, so the lines are joined with no separator between
			// them.
			while ((line = br.readLine()) != null) {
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
	
    private void publishResults(String message, int result) {
        Intent intent = new Intent(NOTIFICATION);
        intent.putExtra(RESULT, result);
        sendBroadcast(intent);
    }
}
