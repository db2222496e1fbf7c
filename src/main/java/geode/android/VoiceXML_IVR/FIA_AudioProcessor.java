package geode.android.VoiceXML_IVR;

import android.os.Environment;

import java.io.File;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Vector;

/**
 * Keeps two caches of saved files on the SD card: VaudioTable for HTTP entries and VaudioTableTTS
 * for TTS and TRANSLATE entries. Each entry is keyed by its source text or URL and stamped with a
 * time in seconds.
 */
public class FIA_AudioProcessor 
{
	public static final String EXTENSION_GRXML = ".grxml";
	public static final String EXTENSION_WAV = ".wav";
	private static final String HTTP = "HTTP";
	private static final String TRANSLATE = "TRANSLATE";
	private static final String TTS = "TTS";

	public static Vector VaudioTable = null; 	// exchange info with main thread...can be cleared in RemoveOldFiles
	public static Vector VaudioTableTTS = null; // internal use for TTS files

	public static boolean processAudio(TagXML block)
	{
		return false;
	}
	
	public static Vector CreateAudioTable()
	{
		// The TTS table is always reset to empty here, so TTS and translation entries never
		// survive a reload of the audio table.
		Vector v = CreateAudioTable(Configuration.AudioTableText);
		VaudioTableTTS = new Vector();
		
		return v;
	}
	
	// convert String containing AudioTable to Vector
	
	// it tries to be as error tolerant as possible, warning the user in LOG file about entries problems
	// partly corrupted table is taken, totally missed are not
	// each line is self contained, so errors don't affect other lines
	// this function changes static data VaudioTable
	
	public static Vector CreateAudioTable(String AudioText)
	{
		// VaudioTable is cleared before parsing, so a null AudioText leaves it empty and an empty
		// vector is returned.
		VaudioTable = new Vector();		
		Vector Vat = new Vector();
		
		if ( AudioText != null )
		{
			Vector V = new Vector();			
			// Lines are split on the full "|||\n" terminator that CreateAudioString writes after
			// each entry.
			V = JUtilities.strtok(AudioText, "|||\n");
			int num_elements = 0;
			
			String line;
			Enumeration e;
			
		    for(e=V.elements(); e.hasMoreElements();) 
		    {
		    	line = (String)e.nextElement();
		    	
		    	Vector v2;		    	
		    	v2 = JUtilities.strtok(line, "|||"); // split line into sub-elements!
		    	
				// empty line?  ignore it
				
				if ( v2 == null ) continue;
				// A line is accepted only with exactly four fields: file name, type, time in
				// seconds, and URL or text.
				if ( v2.size() == 0 ) continue;
				
				// corrupted data?  ignore it
				
		    	if ( v2.size() != 4 )
		    	{
		    		JUtilities.Log(1, "CreateAudioTable: corrupted data in line:\n"+line);
		    		continue;
		    	}		    	
		    	
		    	// put table info into AudioTable object
		    	
		    	String SdfileName = (String)v2.elementAt(0);
		    	String TTSorHTTP  = (String)v2.elementAt(1);
		    	String timeData  = (String)v2.elementAt(2);
		    	String fileData  = (String)v2.elementAt(3);
		    	
				// skip over TTS which are now in their own table
				
				if ( TTSorHTTP.equals(TTS) ) continue;
		    	
		    	// Entries read from the table carry an empty language, since only TTS and
		    	// translation lookups compare it.
		    	AudioTable at = new AudioTable(SdfileName, TTSorHTTP, timeData, fileData,"");
		    	
		    	Vat.addElement(at);
		    	num_elements++;		    	
			}
		    // The table is replaced only after the whole text has been parsed.
		    VaudioTable = Vat;
		}
	    else
	        Vat = VaudioTable;	    
	    
	    return Vat;
	}
	
	// convert static variable VaudioTable to String which is used by main thread
	// this function doesn't change static data VaudioTable
	
	public static String CreateAudioString()
	{
		// Each entry becomes "name|||type|||time|||data|||\n", the format CreateAudioTable reads
		// back.
		String audioStr= "";
		
		if ( VaudioTable == null )
		{
			JUtilities.Log(1, "CreateAudioString: VaudioTable = null");
			return audioStr;
		}
		
		String SDfileName;
		String TTSorHTTP;
		String timeData;
		String fileData;

		for ( Enumeration e = VaudioTable.elements(); e.hasMoreElements();) 
		{
			AudioTable at = (AudioTable)e.nextElement();
			
			SDfileName = at.SDfileName;
			TTSorHTTP = at.TTSorHTTP;
			timeData = at.timeData;
			fileData = at.fileData;
			
			audioStr += SDfileName + "|||" + TTSorHTTP + "|||" + timeData +"|||" + fileData + "|||\n";
		}		
		
		return audioStr;
	}	

	// Process TTS request - this code runs in voiceXML thread!
	
	// param1 = words which should be converted to wav
	// param2 = language such as "en-gb"
	// if param1:param2 combination exist on SD card, don't call Android TTS, return existing filename
	
	public static String ProcessTTS(String text, String language) 
	{
		String fileName = null;

		Configuration.bAUDIO_TABLE_FILE_NEED_UPDATE = true;

		// assign unique ID to new TTS file based on current time in sec
		
		Calendar cal = new GregorianCalendar();
	    // The seconds value is the access time; the file name takes the milliseconds, so that two
	    // files made within the same second get their own names.
	    long secNow = cal.getTimeInMillis()/1000;

	    // browse through the audio table to find out if we already have the file

	    AudioTable at = null;
	    
	    // This throws if CreateAudioTable() has not run first, because VaudioTableTTS starts as
	    // null.
	    for ( Enumeration e = VaudioTableTTS.elements(); e.hasMoreElements();) 
		{
			at = (AudioTable)e.nextElement();
			
			if ( at.TTSorHTTP.equals(TTS) && at.fileData.equals(text) && at.language.equals(language))
			{
				fileName = at.SDfileName;
				if ( Interpret.me.FileExistsOnSD(fileName) == false ) // file might have been removed in the meantime
				{
					VaudioTableTTS.removeElement(at);
					fileName = null;
				}
				break;
			}
		}
	    String accessTime = ""+secNow; 
	    if ( fileName != null )
	    {
	    	// update LastAccessTime (timeData) used in audio table
	    	AudioTable atNew = new AudioTable(fileName, TTS, accessTime, text, language);
	    	// When a hit is found, at is the matched entry. Replacing it moves the entry to the
	    	// end with a fresh access time.
	    	VaudioTableTTS.removeElement(at);
	    	VaudioTableTTS.addElement(atNew);
			
	    	JUtilities.Log(4,"TTS Playing SAVED file "+fileName);
	    }
	    else
	    {
			final String fileExtension = ".wav";

			fileName = "geodeTTS"+cal.getTimeInMillis()+fileExtension;
			
	    	// The entry is added without checking the result of TTStoFile.
	    	Interpret.me.TTStoFile(text,fileName, language);
	    	
			// add new TTS file and the corresponding text into audio table
	    	
			AudioTable atNew = new AudioTable(fileName, TTS, accessTime, text, language);
			
			VaudioTableTTS.addElement(atNew);
			
	    	JUtilities.Log(4,"TTS Playing NEW file "+fileName);

	 	}
		return fileName;
	}	
	
	// Process TRANSLATE request - this code runs in voiceXML thread!
	
	// param1 = words which should be converted
	// param2 = language such as "es" or "fr" or "de"
	// if param1:param2 combination exist on SD card, don't call Android Translate, return existing filename
	
	public static String ProcessTranslate(String text, String language) 
	{
		String fileName = null;
		
		if ( Interpret.bUSE_TRANSLATION == false )	
			return fileName;

		Configuration.bAUDIO_TABLE_FILE_NEED_UPDATE = true;

		// assign unique ID to new translation file based on current time in sec
		
		Calendar cal = new GregorianCalendar();
	    long secNow = cal.getTimeInMillis()/1000;

	    // browse through the audio table to find out if we already have the file

	    AudioTable at = null;
	    
	    // This scan works like the one in ProcessTTS but matches only TRANSLATE entries.
	    for ( Enumeration e = VaudioTableTTS.elements(); e.hasMoreElements();) 
		{
			at = (AudioTable)e.nextElement();
			
			if ( at.TTSorHTTP.equals(TRANSLATE) && at.fileData.equals(text) && at.language.equals(language))
			{
				fileName = at.SDfileName;
				if ( Interpret.me.FileExistsOnSD(fileName) == false ) // file might have been removed in the meantime
				{
					VaudioTableTTS.removeElement(at);
					fileName = null;
				}
				break;
			}
		}
	    String accessTime = ""+secNow; 
	    if ( fileName != null )
	    {
	    	// update LastAccessTime (timeData) used in audio table
	    	AudioTable atNew = new AudioTable(fileName, TRANSLATE, accessTime, text, language);
	    	VaudioTableTTS.removeElement(at);
	    	VaudioTableTTS.addElement(atNew);
			
	    	JUtilities.Log(4,"TRANSLATE uses SAVED file "+fileName);
	 
	    	return fileName;
	    }

		final String fileExtension = ".txt";

		fileName = "geodeTRANSLATE"+secNow+fileExtension;
		
    	String destFile = Interpret.me.TRANSLATEtoFile(text,fileName, language);
		// A failed translation adds no table entry, so the next request with the same text tries
		// again.
		if ( destFile == null ) // could not be translated
		{			
	    	JUtilities.Log(4,"TRANSLATE FAILED to language = "+language);
	 		return null;
		}
		
		// add new translation file and the corresponding text into audio table
    	
		AudioTable atNew = new AudioTable(fileName, TRANSLATE, accessTime, text, language);
		
		VaudioTableTTS.addElement(atNew);
		
    	JUtilities.Log(4,"TRANSLATE uses NEW file "+fileName);

	 	
		return fileName;
	}	
	
	public static String ProcessHTTP(String http, long maxage, String fileExtension_) 
	{		
		// assign unique ID to new HTTP file based on current time in sec
		
		Calendar cal = new GregorianCalendar();
	    long secNow = cal.getTimeInMillis()/1000;

	    // browse through the audio table to find out if we already have the file
	    // also take into account maxage of each file
	    
	    AudioTable at = null;
		String fileName;
	    
	    Enumeration e;

	    // The loop stops at the first HTTP entry whose URL matches. If no entry matches, at ends
	    // as null or as a non-matching HTTP entry.
	    for ( e = VaudioTable.elements(); e.hasMoreElements();) 
		{
			at = (AudioTable)e.nextElement();
			
			if ( at.TTSorHTTP.equals(HTTP) == false ) continue;
			
			if ( at.fileData.equals(http) == false ) 
			{
				at = null;
				continue;
			}
			
	    	// A non-numeric timeData throws NumberFormatException here, before the try block below
	    	// is reached.
	    	Integer I = new Integer(at.timeData); // convert String to long int
	    	long timeData = 0;
	    	try 
	    	{ 
	    	   timeData = I.intValue(); 
	    	}
	    	catch(Exception ex){}
	    	
	    	// negative maxage or still fresh: reuse the saved file
	    	
	    	if ( maxage < 0 || timeData+maxage > secNow ) 
	    	{
		    	JUtilities.Log(4,"ProcessHTTP: Playing SAVED file: "+at.SDfileName);

	    		fileName = at.SDfileName;
	    		return fileName;
	    	}
			break;
		}
	    
	    // here we know that at points to old file!
	    
		if ( at != null )
		{
			// remove old file 
			RemoveOldFile(at.SDfileName);
			
			// The stale file and its table entry are removed before the download, so a failed
			// download leaves no cached copy.
			VaudioTable.removeElement(at);			
		}

	    // take file extension from HTTP address

		String fileExtension = fileExtension_; // use default if cannot extract from http

		// The extension is taken only when the last dot comes after every slash and backslash. For
		// example, "a/b.wav" gives ".wav", but "a.b/c" falls back to fileExtension_.
		int last = http.lastIndexOf('.');
		// A leading dot alone does not count, because last must be greater than zero.
		if( last > 0 && http.indexOf('/', last) < 0 && http.indexOf('\\', last) < 0 )	fileExtension = http.substring(last); // extract extension starting from dot symbol

		fileName = "geodeHTTP"+secNow+fileExtension;

	    boolean bSuccess = Interpret.me.WriteHTTPFileToSD(http, fileName);
	    if ( bSuccess == false )
	    {
	    	fileName = null;
	    }
	    else
	    {
		 	// same timing as file name, it is already number of seconds
	    	String StimeData = ""+secNow;
		 	
			// add a new HTTP file to the audio table
			AudioTable at1 = new AudioTable(fileName, HTTP, StimeData, http, "");
	    	JUtilities.Log(4,"ProcessHTTP: Using / Playing NEW file: "+at1.SDfileName);

			VaudioTable.addElement(at1);	    	
			Configuration.bAUDIO_TABLE_FILE_NEED_UPDATE = true;
	    }
	    return fileName;
	}
	
	/**
	 * fileName is relative to the geode folder on external storage. A failed delete is ignored.
	 */
	public static void RemoveOldFile(String fileName)
	{
		Configuration.bAUDIO_TABLE_FILE_NEED_UPDATE = true;
		
		// get full pathname of geode folder

		String mFileName = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
		
		String geodeDirName = mFileName+"/"+"geode/";

		// check if geode directory exist

		File geodeDirectory = new File  (geodeDirName);
		if ( !geodeDirectory.exists() )
		{
			JUtilities.Log(1,"RemoveOldFile: geode directory doesn't exists");
			return;
		}
		
		String toRemoveFile = geodeDirName+fileName;
		JUtilities.Log(4,"RemoveOldFile: file: "+toRemoveFile);

		File file = new File(toRemoveFile); 
		file.delete();
	}
	
	public static void RemoveOldFiles()
	{
		// Trimming starts only once the table holds at least MaxAudioFiles entries.
		if ( VaudioTable == null || VaudioTable.size() < Configuration.MaxAudioFiles )
		{
			return; // don't bother if we don't have much files
		}
		
		Configuration.bAUDIO_TABLE_FILE_NEED_UPDATE = true;
		
		// get full pathname of geode folder

		String mFileName = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
		String geodeDirName = mFileName+"/"+"geode/";

		// check if geode directory exist

		File geodeDirectory = new File  (geodeDirName);
		if ( !geodeDirectory.exists() )
		{
			JUtilities.Log(1,"RemoveOldFiles: geode directory doesn't exists");

			return;
		}
		

		// This removes the excess plus a quarter of the limit. For example, with MaxAudioFiles 100
		// and 110 entries, 25 + 10 = 35.
		int num_files_remove = (int)(0.25 * Configuration.MaxAudioFiles) + (VaudioTable.size() - Configuration.MaxAudioFiles);

		Vector VaudioTableNew = new Vector();
		
		int i=0;
		
		for ( Enumeration e = VaudioTable.elements(); e.hasMoreElements();) 
		{
			AudioTable at = (AudioTable)e.nextElement();
			
			// copy the last files to the vector
			
			if ( i++ >= num_files_remove )
			{
				VaudioTableNew.addElement(at);
				continue;
			}
			
			String toRemoveFile = geodeDirName+at.SDfileName;
			JUtilities.Log(4, "RemoveOldFiles: file: "+toRemoveFile);

			File file = new File(toRemoveFile); 
			file.delete();
		}
		// The table is replaced even when some deletes fail.
		VaudioTable = VaudioTableNew;
	}
	
}
