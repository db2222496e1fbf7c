package geode.android.VoiceXML_IVR;

public class AudioTable {

	    String SDfileName; // name of the audio file on SDcard
	    String TTSorHTTP;  // whether it's "TTS:" or "URL:"
	    String timeData;   // Last Modified Time (string) of HTTP file
	    String fileData;   // the large string of audio file data 
	    String language;   // the language tag, such as (en), (eng), (en-ca), etc.
	    
    /**
     * Stores the five values as given; this class does no checking, so any of them may be null or
     * empty.
     */
    AudioTable(String SDfileName, String TTSorHTTP, String timeData, String fileData, String language_)
    {
        this.SDfileName = SDfileName;
        this.TTSorHTTP = TTSorHTTP;
        this.timeData = timeData;
        this.fileData = fileData;
        this.language = language_;      
    }
    
}
