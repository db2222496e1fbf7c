/*
 * Fetches a resource over HTTP with HttpURLConnection, either as text or as a byte array, and can
 * route it through a proxy host on port 8080. The short getURL and getURLFile overloads use the
 * default fetch timeout and GET, and pass the call to the full versions. The full versions build
 * the URL, set the method, the headers and a read timeout given in seconds, connect, and read the
 * body. Any failure is printed to standard error and gives a null result, and the connection is
 * disconnected in every case. The stream helpers either collect a stream into memory or copy it
 * into a file.
 */
package geode.android.VoiceXML_IVR;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/** Get a textual file from a http URL
 */
public class RGetURL
{

	public static String getURL(String urlname)
	{
		return getURL(urlname,null,FIAProperties.FETCHTIMEOUT_DEFAULT,"get");
	}

	public static String getURL(String urlname, String strProxy)
	{
		return getURL(urlname,strProxy,FIAProperties.FETCHTIMEOUT_DEFAULT,"get");
	}

	/**
	 * Returns the body with each line ending turned into a single newline, so a CRLF body comes
	 * back with plain newlines and an empty body gives an empty string; null means a bad URL or a
	 * failed request or read. fetchtimeout is in seconds, and getORpost_ is case-insensitive:
	 * "get" becomes GET.
	 */
	public static String getURL(String urlname, String strProxy, int fetchtimeout, String getORpost_)
    {
        String PAGE = null;
        URL url = null;
		int iProxyPort = 8080;
		// A null or whitespace-only proxy means the URL is opened directly.
		if(strProxy == null || JUtilities.RemoveWhiteSpaces(strProxy).equals(""))
		{
	        try {
				url = new URL(urlname);
			} catch (Exception e) {
				System.err.println(e.toString());
				return null;
			}
		}
		else
		{
			try {
				// With a proxy, the proxy host on port 8080 becomes the host of the URL, and the
				// whole target URL is passed as its file part.
				url = new URL("http", strProxy, iProxyPort, urlname); 
			} catch (Exception e) {
				System.err.println("URL " + urlname + "Proxy " + strProxy + " : " + iProxyPort + " failed" + ", reason is:");
				System.err.println(e.toString());
				return  null;
			}
		}

        HttpURLConnection uCon = null;
        try
		{
	        uCon = (HttpURLConnection) url.openConnection();
        	String getORpost = getORpost_.toUpperCase(); // GET / POST
			uCon.setRequestMethod(getORpost);
			uCon.setRequestProperty("Content-Type", "application/octet-stream");
			Interpret.FLIGHT_AWARE = true;
			uCon.setRequestProperty("User-Agent", "Opera/9.80 (Windows NT 6.0) Presto/2.12.388 Version/12.11");
			// Read timeout in milliseconds: a fetchtimeout of 5 gives 5000 ms; only the read
			// timeout is set here.
			uCon.setReadTimeout(1000 * fetchtimeout);
	        uCon.setDoOutput(getORpost.equals("POST"));
	        uCon.connect();
	        int resCode = uCon.getResponseCode();
	        // A status other than OK is only logged and reading goes on; for a 4xx or 5xx status
	        // getInputStream throws, so the catch returns null.
	        if(resCode != HttpURLConnection.HTTP_OK)
	        	System.err.println("URL " + urlname + " failed open" + ". returnedCode = " + resCode);

	        BufferedReader in = new BufferedReader(new InputStreamReader(uCon.getInputStream()));
	        String inputLine;
	        StringBuilder sb = new StringBuilder();

	        // readLine strips the line terminator, so a newline is added back after every line,
	        // the last one included.
	        while ((inputLine = in.readLine()) != null) 
	        	sb.append(inputLine + "\n");
	        PAGE = sb.toString();
	        in.close();
        }
        catch (Exception e)
        {
			String strErr = "URL " + urlname + " failed" + ", reason is:";
			System.err.println("URL " + urlname + " failed open" + ", reason is:");
			strErr = e.toString();
			System.err.println(strErr);
            return  null;
        }
        finally
        {
        	// This also runs after the catch's return, so the connection is released on both the
        	// success path and the failure path.
        	if(uCon != null)
        		uCon.disconnect();
        }

        return PAGE;
    }

	public static byte[] getURLFile(String urlname, String strProxy, String pathTo)
	{
		return getURLFile(urlname, strProxy, pathTo, FIAProperties.FETCHTIMEOUT_DEFAULT, "get");
	}

	/**
	 * Returns the response body as bytes, or null on a bad URL, a request failure or a read
	 * error.
	 */
	public static byte[] getURLFile(String urlname, String strProxy, String pathTo, int fetchtimeout, String getORpost_)
	{
        URL url = null;
		int iProxyPort = 8080;
		// Same URL, proxy and request setup as the text getURL; only the way the body is read
		// differs.
		if(strProxy == null || JUtilities.RemoveWhiteSpaces(strProxy).equals(""))
		{
	        try {
				url = new URL(urlname);
			} catch (Exception e) {
				System.err.println(e.toString());
				return null;
			}
		}
		else
		{
			try {
				url = new URL("http", strProxy, iProxyPort, urlname); 
			} catch (Exception e) {
				System.err.println("URL " + urlname + "Proxy " + strProxy + " : " + iProxyPort + " failed" + ", reason is:");
				System.err.println(e.toString());
				return  null;
			}
		}

        byte[] URL_FILE = null;
        HttpURLConnection uCon = null;
        try
		{
	        uCon = (HttpURLConnection) url.openConnection();
        	String getORpost = getORpost_.toUpperCase(); // GET / POST
			uCon.setRequestMethod(getORpost);
			uCon.setRequestProperty("Content-Type", "application/octet-stream");
			Interpret.FLIGHT_AWARE = true;
			uCon.setRequestProperty("User-Agent", "Opera/9.80 (Windows NT 6.0) Presto/2.12.388 Version/12.11");
			uCon.setReadTimeout(1000 * fetchtimeout);
	        uCon.setDoOutput(getORpost.equals("POST"));
	        uCon.connect();
	        int resCode = uCon.getResponseCode();
	
	        if(resCode != HttpURLConnection.HTTP_OK)
	        	System.err.println("URL " + urlname + " failed open" + ". returnedCode = " + resCode);

	       	InputStream in = uCon.getInputStream();        
	        
	        // Collects the whole body in memory through the stream overload below.
	        URL_FILE = getURLFile(in);
	        in.close();
        }
        catch (Exception e)
        {
			String strErr = "URL " + urlname + " failed" + ", reason is:";
			System.err.println("URL " + urlname + " failed open" + ", reason is:");
			strErr = e.toString();
			System.err.println(strErr);
            return  null;
        }
        finally
        {
        	if(uCon != null)
        		uCon.disconnect();
        }
        
        return  URL_FILE;
    }


	/**
	 * Reads the stream to its end in 4096-byte chunks, or returns null if a read fails. Each chunk
	 * copies the whole array built so far, so a 1 MB body takes about 256 copies of growing size.
	 */
	static byte[] getURLFile(InputStream in)
	{
		// Starting from an empty array rather than null makes an empty stream return a zero-length
		// array.
		byte[] toreturn = new byte[0];

		final int chunk = 4096;
		byte[] buffer = new byte[chunk];
		try {
			while(true)
			{
				// read returns -1 at the end of the stream; a count of 0 adds nothing and the loop
				// goes on.
				int count = in.read(buffer);
				if(count < 0)
					break;

				// The array grows by exactly count bytes: 4096 bytes held plus a 100-byte read
				// gives a 4196-byte array.
				byte[] temp = new byte[toreturn.length+count];
				System.arraycopy(toreturn, 0, temp, 0, toreturn.length);
				System.arraycopy(buffer, 0, temp, toreturn.length, count);

				toreturn = temp;
	        }
		} catch (Exception e) {
			System.err.println("Error during reading:" + e);
			return null;
		}

		return toreturn;
	}

	/**
	 * Copies the stream into the file at pathTo, creating or truncating it, and returns pathTo.
	 * Returns null if the file cannot be opened or a read or write fails, and any partly written
	 * file is left in place.
	 */
	static String getURLFile(InputStream in,String pathTo)
	{
		File file = new File(pathTo);

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
		} catch (Exception e) {
			System.out.println("Can't open file");
			return null;
		}

		final int chunk = 4096;
		byte[] buffer = new byte[chunk];
		try {
			while(true)
			{
				int count = in.read(buffer);
				if(count < 0)
					break;

				fos.write(buffer,0, count);
	        }
			// Closing inside the try means a failed close also gives null.
			fos.close();
		} catch (Exception e) {
			System.err.println("Error during reading:" + e);
			// Close errors are ignored here, so the earlier read or write failure decides the
			// result.
			try { fos.close(); } catch (Exception ce) { }
			return null;
		}

		return pathTo;
	}
}
