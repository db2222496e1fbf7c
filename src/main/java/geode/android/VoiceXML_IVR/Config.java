/*
 * Shows and saves two settings: the log level and the maximum number of audio files. onCreate
 * loads each value through Interpret.me.ReadConfiguration into Configuration's static text fields,
 * parses it with a default on failure, and fills the spinner and text box. The Done button's
 * onClick maps the choices back, stores the accepted ones in the same static fields and writes
 * them with Interpret.me.WriteConfiguration before finishing.
 */
package geode.android.VoiceXML_IVR;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import geode.android.FlightTalk_FREE2.R;

import java.util.Vector;

public class Config extends Activity implements View.OnClickListener  {
	private Button config_ButtonDone;
    private Spinner SpinnerLevels;
    private EditText MaxAudioFiles;
    
    private static final String LOG_LEVEL_ERROR = "(Log Level) ERROR";
    private static final String LOG_LEVEL_WARNING = "(Log Level) WARNING";
    private static final String LOG_LEVEL_INFO = "(Log Level) INFO";
    private static final String LOG_LEVEL_DEBUG = "(Log Level) DEBUG";
    

    private static int MAX_AUDIO_FILES = 200;
    

    /**
     * Order matters: index i stands for log level i+1, so ERROR is 1 and DEBUG is 4; onCreate and
     * onClick both rely on this mapping.
     */
    String[] Levels = {			// String Levels Values
        LOG_LEVEL_ERROR, 
        LOG_LEVEL_WARNING, 
        LOG_LEVEL_INFO,         // default is INFO = 3
        LOG_LEVEL_DEBUG,		
    };
    
    private ArrayAdapter<CharSequence> AdapterLevels;	//ADAPTER for spinner
	
    
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.config);
        
        
//READ CONFIGURATION FROM LOGLEVEL FILE

        Interpret.me.ReadConfiguration(Configuration.GEODE_LOGLEVEL);         
//LOG LEVEL        

        SpinnerLevels = (Spinner) findViewById(R.id.spinner1);
        Integer ILogLevel;
        // Any unreadable level text, such as null or a non-number, falls back to LEVEL_INFO.
        try { 
        	  ILogLevel = new Integer(Configuration.LogLevelText);
        	  JUtilities.LOG_LEVEL = ILogLevel.intValue();
        }
        catch(Exception e)    { 
        	JUtilities.LOG_LEVEL = JUtilities.LEVEL_INFO;
        }
        
        
  
//READ CONFIGURATION FROM MAX_AUDIO_FILES FILE

        Interpret.me.ReadConfiguration(Configuration.GEODE_MAX_AUDIO_FILES);         
//MAX_AUDIO_FILES        
        MaxAudioFiles = (EditText) findViewById(R.id.congig_EditText01);
        Integer IMaxFiles;
        // The audio file limit gets the same fallback, dropping to MAX_AUDIO_FILES_DEFAULT.
        try { 
        	  IMaxFiles = new Integer(Configuration.MaxAudioText);
        	  Configuration.MaxAudioFiles = IMaxFiles.intValue();
        }
        catch(Exception e)    { 
        	Configuration.MaxAudioFiles = Configuration.MAX_AUDIO_FILES_DEFAULT;
        }        
        // The leading 0+ adds numerically, so 200 becomes "200 (MAX AUDIO FILES)"; onClick later
        // splits this text on spaces and reads only the first token.
        String smax = 0+(Configuration.MaxAudioFiles) + " (MAX AUDIO FILES)";
        MaxAudioFiles.setText(smax);
        
//SETUP LOG LEVELS
        

        AdapterLevels = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
        AdapterLevels.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        SpinnerLevels.setAdapter(AdapterLevels);
        

        // Items are added in array order, so spinner position p matches level p+1 and the
        // selection can use LOG_LEVEL-1; level 3 selects position 2, INFO.
        int lenLevels = Levels.length;
        for (int i = 0; i < lenLevels; i++) AdapterLevels.add(Levels[i]);
        

        // Select the current log level
        SpinnerLevels.setSelection(JUtilities.LOG_LEVEL-1);

        RegisterListeners();
    }
	

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.config_Button01: 
        	String spinnerItem = SpinnerLevels.getSelectedItem().toString();
            // LogLevel stays -1 when no entry matches the selected text, and the level is then
            // left unchanged.
            int j,LogLevel = -1;
            int len = Levels.length;
            for (j = 0; j < len; j++) 
            	if (Levels[j].equals(spinnerItem))
            	{
            		LogLevel = j+1;
            		break;
            	}
            
            if (LogLevel > 0)
            {
            	JUtilities.LOG_LEVEL = LogLevel;
            	Configuration.LogLevelText = ""+JUtilities.LOG_LEVEL;
        		Interpret.me.WriteConfiguration(Configuration.GEODE_LOGLEVEL);
            }

            // Only the first space-separated token is parsed, so "300 (MAX AUDIO FILES)" and a
            // bare "300" both give 300.
            Vector v1 = JUtilities.strtok(MaxAudioFiles.getText().toString(), " ");
            if (v1 != null)
            {
            	String Snumber = (String) v1.firstElement(); // Get the Maximum Number of files
                Integer IMaxFiles;
                try { 
                	  IMaxFiles = new Integer(Snumber);
                	  int maxNum = IMaxFiles.intValue();
                	  // Bounds are exclusive: 51 to 999 are stored and written, while 50, 1000 or
                	  // non-numeric input is logged at level 2 and ignored, keeping the previous
                	  // limit.
                	  if (maxNum > 50 && maxNum < 1000)
                	  {
                		  Configuration.MaxAudioFiles = maxNum;
                		  Configuration.MaxAudioText = ""+Configuration.MaxAudioFiles;
                		  Interpret.me.WriteConfiguration(Configuration.GEODE_MAX_AUDIO_FILES);        
                	  }
                	  else
                		  JUtilities.Log(2, "Can't accept specified number of audio files. Skipping ..." );
                }
                catch(Exception e)    { 
                	JUtilities.Log(2, "Can't accept specified number of audio files. Skipping ..." );
                }
            }
            
            // The activity returns RESULT_OK and closes whether or not either value was accepted.
            setResult(RESULT_OK);
        	finish();
            break;
        default:
        	break;
        }
    }

    public void RegisterListeners(){
    	config_ButtonDone = (Button)findViewById(R.id.config_Button01);
    	config_ButtonDone.setOnClickListener(this);
    }
}
