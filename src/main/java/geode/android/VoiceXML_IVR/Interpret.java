/*
 * Runs the main screen of a keypad-driven voice-menu app that fetches a VoiceXML script and hands
 * it to ServiceVXML and RunVXML to run as a call; appType picks between a generic IVR dialer and a
 * flight-info mode. onCreate calls InitResources, which copies bundled sounds, grammars and text
 * into storage and loads the stored settings, then starts a polling thread and wires the buttons.
 * Worker threads never touch views: they leave text, toasts, button labels and enable flags in
 * static fields, and the polling thread posts them to the UI thread every 200 ms. Button handlers
 * start and end calls, forward digits, and open the speech recognizer; the recognizer's results
 * and the player's completions go back to RunVXML as events. Text-to-speech and translation write
 * files under the geode directory on external storage, and onPause hangs up any call and saves the
 * audio table.
 */
package geode.android.VoiceXML_IVR;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.memetix.mst.language.Language;
import com.memetix.mst.translate.Translate;

import geode.android.FlightTalk_FREE2.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

/**
 * Listens to its own buttons, to MediaPlayer completion, and to TextToSpeech setup and utterance
 * callbacks.
 */
public class Interpret extends Activity implements View.OnClickListener, MediaPlayer.OnCompletionListener, TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener
{
	public static final int COMMON_IVR = 0;
	public static final int FLIGHT_INFO = 1;
	/**
	 * Checked throughout to pick the behaviour of the generic dialer or the flight-info screen; it
	 * defaults to flight info.
	 */
	public static int appType = FLIGHT_INFO;
	
	public static final String COMMON_DISPLAY = "";
	public static final String FLIGHT_DISPLAY = "FLIGHT INFO";
	/**
	 * Set in onCreate from appType. It is the idle text of the display, and in flight mode
	 * processCALL also uses it as the name that is "called".
	 */
	public static String DISPLAY;

	public static final int NUM_USER_AGENTS = 2;
	/**
	 * onCreate picks one entry at random into user_agent.
	 */
	public static final String [] USER_AGENT =
	{
	 "Mozilla/5.0 (Windows; U; MSIE 9.0; Windows NT 9.0; en-US)",
	 "Mozilla/5.0 (Windows; U; MSIE 9.0; Windows NT 9.0; en-US)",
	};
	public static String user_agent = null;
	
    public static final String FLIGHT_INFO_VXML = "FlightInfo.vxml";
	public static boolean FLIGHT_AWARE = true; 

	public static final String HELP_TXT = "help.txt";
	public static boolean GEODE_OWNER = false;
    
    public static int MAX_LEGS = 10;
    
	/**
	 * When GEODE_FREE is set, onCreate lowers GEODE_VERSION to 1 and GEODE_LIC_MONTHS to 3, and
	 * ads are loaded.
	 */
	public static int GEODE_VERSION = 3;
    public static boolean GEODE_FREE = true;
    public static int GEODE_LIC_MONTHS = 12;
    
    /**
     * True while the recognizer activity covers this screen, so onPause leaves the receiver and
     * the call in place. It is cleared in onActivityResult, or at once when barge-in refuses the
     * request.
     */
    public static boolean RECOGNITION_IN_PROGRESS = false;
    /**
     * Set false by the asset-copy thread while it runs; meanwhile the CALL button only reports
     * PERCENT_DONE.
     */
    public static boolean SD_ASSETS_LOADED = true;
    /**
     * Makes the "press Speak" reminder appear on the first successful call after each onCreate,
     * which resets it.
     */
    public static boolean SPEAK_ATTENTION = false; 
    
    public static int PERCENT_DONE = 5;
    
    /**
     * Cleared by resetRecognition before each call and each recognition, and filled by
     * onActivityResult with the recognizer's alternatives, or null on cancel.
     */
    public static ArrayList<String> RecognizedResults = null;
    public static float RecognitionConfidence = 0;
    public static String RecognitionUtterance = "";
    
	private static boolean DISABLE_KEYPAD = false;
	/**
	 * True for the length of TTStoFile; myClickHandler ignores every click while it is set.
	 */
	private static boolean TTS_LOCKED = false;
	
	
	/**
	 * onCreate sets it true; TRANSLATEtoFile turns it off when a translation call throws.
	 */
	public static boolean bUSE_TRANSLATION = false;
	
	/**
	 * Taken from the spinner in processCALL and saved to LANGUAGE_USE.txt. When it is not English,
	 * setToastTextExchange translates toast text.
	 */
	public static String LANGUAGE_USE = "English";
	public static final String EXPIRATION_FILE_NAME = "geodeexp.txt";
    
	public static final String SEARCH_AIRLINES = "SearchAirlines2LetterCodes.txt";
	/**
	 * Holds the raw airline file for a moment, then the "code|name" lines built by
	 * adjustAirlineContent.
	 */
	public static String SEARCH_AIRLINES_CONTENT = "";
	public static String HELP_TXT_CONTENT = "";
	
	public static boolean SIMULATION = false;
	/**
	 * Guards the one-time loading in InitResources; onPause clears it so the next InitResources
	 * loads everything again.
	 */
	public static boolean bINIT = false;
    public static boolean bBargein = false;
    
    /**
     * Mirrors the display: the polling loop copies each new text into it, and keypad digits are
     * appended while idle.
     */
    public static String displayContent = "";
    
    /**
     * The .wav names below are copied to the geode directory on external storage; the .grxml and
     * text names are copied to internal storage.
     */
    public static final String ANOTHER_FLIGHT = "AnotherFlight.wav";
    public static final String DTMF_COMBO     = "DTMFcombo.wav";
    public static final String GET_DETAILED   = "GetDetailed.wav";
    public static final String PLEASE_WAIT    = "PleaseWait.wav";
    public static final String DOIT_SEPARATELY = "DoItSeparately.wav";
    public static final String ENTER_FLIGHT = "EnterFlight.wav";
    public static final String ENTER_AIRLINE_AND_FLIGHT = "EnterAirlineAndFlight.wav";
    public static final String ENTER_AIRLINE = "EnterAirline.wav";
    public static final String HELP1 = "help1.wav";
    public static final String HELP2 = "help2.wav";
    public static final String HELP3 = "help3.wav";
    public static final String HELP4 = "help4.wav";
    public static final String HELP5 = "help5.wav";
    public static final String BELL = "bell.wav";
    public static final String SILENCE200 = "silence200.wav";
    public static final String AIRLINE_GRAMMAR = "Airlines.grxml";
    public static final String ONEDIGIT_GRAMMAR = "OneDigit.grxml";
    public static final String INIT_AIRLINE_GRAMMAR = "initAirline.grxml";
    public static final String BUILTIN_DIGITS_GRAMMAR = "BuiltInDigits.grxml";
    
    // ================================================================================
    public static final int VISIBLE_AS_MENU = 1;
    public static final int VISIBLE_AS_HELP = 2;
    public static final int VISIBLE_AS_VIEW = 3;
    /**
     * In flight mode this picks which screen the Menu/Help button opens: Help before a call,
     * Flightlist once a call or OFF press has set it to VISIBLE_AS_VIEW.
     */
    public static int menu_visible_as;
    // ================================================================================
    
    public static Configuration configuration;
    
    /**
     * The newest instance. Static helpers call through it, and a polling loop stops once it no
     * longer points at that loop's own instance.
     */
    public static Interpret me = null;
    static TextToSpeech.OnUtteranceCompletedListener context = null;


    
    // ///////////////////////
    private static String TextToDisplay = null;
    private static String ToastTextToDisplay = null;

    public static String OFF_BUTTON_KEYIN = "Key In";
    public static String OFF_BUTTON_OFF = "OFF";
    /**
     * A pending label for the OFF button; null means no change. The polling loop applies it and
     * clears it.
     */
    public static String NAME_ON_OFF_BUTTON = null;

    /**
     * Each pair holds a requested enabled state and a pending flag. The *Exchange setters fill
     * them from any thread, and the polling loop applies them on the UI thread.
     */
    private static boolean flagButtonsEnableExchange = false;
    private static boolean flagButtonsEnable = false;
    private static boolean flagButtonSpeakEnableExchange = false;
    private static boolean flagButtonSpeakEnable = false;
    private static boolean flagButtonSearchEnableExchange = false;
    private static boolean flagButtonSearchEnable = false;
    public static boolean BROADCAST_RECEIVED = false;
    // ///////////////////////


    private AdView adView = null;
    /**
     * Set only when KeyIn is opened directly after an OFF press. After that, closing an
     * interstitial also opens KeyIn; before it, closing one does not.
     */
    private Intent mKeyIn = null;
    /**
     * Counts OFF presses in flight mode. The interstitial shows only on every third press (3, 6,
     * 9, ...) and only if an ad is loaded.
     */
    private int countInter = 0;
    
    // ////////////////////////////
    // Buttons ////////////////////
    private Button Button01;
    private Button Button02;
    private Button Button03;
    private Button Button04;
    private Button Button05;
    private Button Button06;
    private Button Button07;
    private Button Button08;
    private Button Button09;
    private Button ButtonStar;
    private Button Button00;
    private Button ButtonPound;
    private Button ButtonCALL;
    private Button ButtonMenu;
    private Button ButtonOFF;
    private Button ButtonSPEAK;
    private Button ButtonSearch;
    private EditText text;
    private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
    // ////////////////////////////

    private boolean exchangeStarted = false;
    /**
     * Created in InitResources and shut down in onDestroy; onInit sets it to US English.
     */
    private TextToSpeech mTts = null;
    /**
     * Only one player exists at a time: each new player first releases the old one through
     * StopPlayer.
     */
    MediaPlayer mPlayer = null;
    private Spinner SpinnerLanguages;
    private ArrayAdapter<CharSequence> AdapterLanguages;
    /**
     * Gives the spinner its positions. Each name, in lower case, must match a branch of
     * GetMicrosoftLibLanguage, or translation returns null for it.
     */
    String[] Languages = { "English", "Spanish", "Arabic", "Bulgarian", "Catalan", "Chinese", "Czech", "Dutch",
        "Finnish", "French", "German", "Hebrew", "Hungarian", "Indonesian", "Italian", "Japanese", "Korean",
        "Norwegian", "Polish", "Portuguese", "Romanian", "Russian", "Slovac", "Swedish", "Turkish"};

    /**
     * Parameters passed to synthesizeToFile; TTStoFile puts the file name in it as the
     * utteranceId.
     */
    HashMap<String, String> myHashRender;

    InterstitialAd mInterstitialAd;
    
    // ///////////////////////////////////////////////////////////////////////
    // ***********************************************************************
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
		// ************************************************************************
		me = this;
		context = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        // When an interstitial closes, a new one is requested at once so the next show has an ad
        // ready.
        mInterstitialAd.setAdListener(new AdListener()
        {
        	@Override
        	public void onAdClosed() 
        	{
        		requestNewInterstitial();
        		if (mKeyIn != null)
        		{
        			mKeyIn = new Intent(Interpret.this, KeyIn.class);
        			startActivity(mKeyIn);
        		}
        	}
        });
        requestNewInterstitial();
        
		// randomWithRange includes both ends, so (0, 2) can return 0, 1 or 2; index 2 is past the
		// two-entry array, so the check maps it to 0.
		int rand = randomWithRange(0, NUM_USER_AGENTS);
		if ((rand < 0) || (rand >= NUM_USER_AGENTS))
		{
			rand = 0;
		}
		user_agent = USER_AGENT[rand];
		
		// --------------------------------------------------------
		Display display = getWindowManager().getDefaultDisplay();
        @SuppressWarnings("deprecation")
		int width = display.getWidth();
        @SuppressWarnings("deprecation")
		int height = display.getHeight();
    	DisplayMetrics dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);

        float density  = getResources().getDisplayMetrics().density;
        float dpHeight = dm.heightPixels / density;
        float dpWidth  = dm.widthPixels / density;
        // --------------------------------------------------------
        
		// initiate app specific items...
		if (appType == FLIGHT_INFO)
		{
			// Queued, not set directly: ButtonOFF is looked up only later in
			// RegisterOnClickListener, and the polling loop applies the label on the UI thread.
			NAME_ON_OFF_BUTTON = OFF_BUTTON_KEYIN;
		}
		// ////////////////////////////////
		adView = (AdView) this.findViewById(R.id.adView);
		if (GEODE_FREE)
		{
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
		// ////////////////////////////////
        
        // ////////////////////////////////
        this.SpinnerLanguages = (Spinner) this.findViewById(R.id.spinner1);
        this.AdapterLanguages = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
        this.AdapterLanguages.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.SpinnerLanguages.setAdapter(AdapterLanguages);
        this.SpinnerLanguages.setEnabled(true);
        // ------------------------------------------------
		String lang = ReadFileFromSD("LANGUAGE_USE.txt");
		if (lang == null)
		{
			lang = "English";
		}
        int i = 0;
        int found = 0;
		for (i = 0; i < Languages.length; i++)
		{
			if (Languages[i].equals(lang))
			{
				found = i;
				break;
			}
		}
		SpinnerLanguages.setSelection(found);
        // ------------------------------------------------
        for (i = 0; i < Languages.length; i++)
        {
        	AdapterLanguages.add(Languages[i]);
        }
        // ////////////////////////////////
        
		// initiate values...
		TTS_LOCKED = false;
		SPEAK_ATTENTION = false;
		// Free builds get a 3-month licence; others get 12.
		GEODE_LIC_MONTHS = GEODE_FREE ? 3 : 12;
		if (GEODE_FREE)
		{
			GEODE_VERSION = 1;
		}
		bUSE_TRANSLATION = true;
		
		// Must run before the polling thread and the button wiring, because it creates the TTS
		// engine and starts the asset copy that CALL waits on.
		InitResources();
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		if (appType == COMMON_IVR)
		{
			DISPLAY = COMMON_DISPLAY;
			menu_visible_as = VISIBLE_AS_MENU;
		}
		else if (appType == FLIGHT_INFO)
		{
			DISPLAY = FLIGHT_DISPLAY;
		}
		else
		{
			DISPLAY = "UNKNOWN";
		}
		// The screen starts with no call; ProcessNumberButton and ProcessFunctionButton branch on
		// this state.
		ServiceVXML.setState(ServiceVXML.OFF_MODE);
		// ------------------------------------------------------
		this.text = (EditText) findViewById(R.id.EditText01);
		this.text.setText(DISPLAY);
		if (appType == FLIGHT_INFO)
		{
			// TYPE_NULL keeps the soft keyboard closed; the display is fed only by the keypad
			// buttons and the polling loop.
			text.setInputType(InputType.TYPE_NULL);
		}
		// ------------------------------------------------------
		if (!this.exchangeStarted)
		{
			this.startThreadExchange();
			this.exchangeStarted = true;
		}
		// Must come before EnableButtons and the other enable calls, which use the button fields
		// it assigns.
		RegisterOnClickListener();

		// In flight mode the menu key starts as Help and the keypad stays off until processCALL
		// enables it.
		if (appType == FLIGHT_INFO)
		{
			this.ButtonMenu.setText("Help");
			menu_visible_as = VISIBLE_AS_HELP;
			EnableButtons(false);
		}
		DISABLE_KEYPAD = false;
        this.EnableButtonSpeak(false);
		if (appType == FLIGHT_INFO)
        {
            this.EnableButtonSearch(false);
        }
    }
    
    private void requestNewInterstitial() 
    {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }
    
    // ///////////////////////////////////////////////////////////////////////
    // ***********************************************************************
    public void InitResources()
    {
		if (this.mTts == null)
		{
			this.mTts = new TextToSpeech(this, this);
		}
		if (myHashRender == null)
		{
	        myHashRender = new HashMap<String, String>();
		}
		if (!bINIT)
		{
			ReadConfiguration(Configuration.GEODE_CONTACTS);
			WriteAllAssetsToSD();
			
			// Each file is first written to internal storage so that ReadFileFromInternal can open
			// it by its bare name.
			WriteAssetToInternal("text/", HELP_TXT);
			HELP_TXT_CONTENT = ReadFileFromInternal(HELP_TXT);
			
			if (appType == FLIGHT_INFO)
			{
				WriteAssetToInternal("text/", FLIGHT_INFO_VXML);				
				WriteAssetToInternal("text/", SEARCH_AIRLINES);
				WriteAssetToInternal("text/", AIRLINE_GRAMMAR);
				WriteAssetToInternal("text/", ONEDIGIT_GRAMMAR);
				WriteAssetToInternal("text/", INIT_AIRLINE_GRAMMAR);
				WriteAssetToInternal("text/", BUILTIN_DIGITS_GRAMMAR);
				
				// The raw file text is loaded first because adjustAirlineContent parses the static
				// field, not an argument.
				SEARCH_AIRLINES_CONTENT = ReadFileFromInternal(SEARCH_AIRLINES);;
				SEARCH_AIRLINES_CONTENT = adjustAirlineContent();
			}
			
			ReadConfiguration(Configuration.GEODE_AUDIO_TABLE);
			FIA_AudioProcessor.CreateAudioTable();
			Configuration.bAUDIO_TABLE_FILE_NEED_UPDATE = false;
			ReadConfiguration(Configuration.GEODE_LOGLEVEL);
			bINIT = true;
		}
    }
	
    // ///////////////////////////////////////////////////////////////////////
    // ***********************************************************************
	@Override
	public void onClick(View v) 
	{
		myClickHandler(v);
	}
    // ///////////////////////////////////////////////////////////////////////
    // ***********************************************************************
	public boolean WriteAllAssetsToSD()
	{
		SD_ASSETS_LOADED = true;
		String mFileName = Environment.getExternalStorageDirectory().getAbsolutePath();
		String geodeDirName = mFileName + "/" + "geode/";
		File geodeDirectory = new File(geodeDirName);
		if (geodeDirectory.exists())
		{
			startThreadWriteAssets();
		}
		else
		{
			if (appType == FLIGHT_INFO)
			{
				ToastTextToDisplay = "Loading ... Please Wait ...";
			}
			startThreadWriteAssets();
		}
		return true;
	}
    
    /**
     * Opens the given URI in whatever app handles ACTION_VIEW.
     */
    public void StartActivity_ACTION_VIEW(String uri)
    {
    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    	startActivity(intent);
    }
    
    /**
     * Copies the sounds one by one on a worker thread, updating PERCENT_DONE so the CALL toast can
     * report progress. WriteAssetToSD skips files that already exist, so later runs finish
     * quickly.
     */
    public void startThreadWriteAssets() 
    {
		new Thread(new Runnable() 
		{
			public void run() 
			{
				SD_ASSETS_LOADED = false;
				WriteAssetToSD("sounds/", DTMF_COMBO);
				PERCENT_DONE = 5;
				WriteAssetToSD("sounds/", BELL);
				WriteAssetToSD("sounds/", SILENCE200);
				if (appType == FLIGHT_INFO)
				{
					WriteAssetToSD("sounds/", ENTER_AIRLINE);
					PERCENT_DONE = 10;
					WriteAssetToSD("sounds/", ENTER_FLIGHT);
					PERCENT_DONE = 20;
					WriteAssetToSD("sounds/", ENTER_AIRLINE_AND_FLIGHT);
					PERCENT_DONE = 25;
					WriteAssetToSD("sounds/", DOIT_SEPARATELY);
					PERCENT_DONE = 30;
					WriteAssetToSD("sounds/", PLEASE_WAIT);
					PERCENT_DONE = 35;
					WriteAssetToSD("sounds/", GET_DETAILED);
					PERCENT_DONE = 40;
					WriteAssetToSD("sounds/", ANOTHER_FLIGHT);
					PERCENT_DONE = 45;
					WriteAssetToSD("sounds/", HELP1);
					PERCENT_DONE = 50;
					WriteAssetToSD("sounds/", HELP2);
					PERCENT_DONE = 60;
					WriteAssetToSD("sounds/", HELP3);
					PERCENT_DONE = 70;
					WriteAssetToSD("sounds/", HELP4);
					PERCENT_DONE = 80;
					WriteAssetToSD("sounds/", HELP5);
					PERCENT_DONE = 90;
				}
				SD_ASSETS_LOADED = true;
			}
		}).start();
	}
    

	/**
	 * Each 200 ms the worker posts one runnable through the display view, so every view update
	 * runs on the UI thread. The loop ends once this activity is destroyed or a newer instance has
	 * replaced me.
	 */
	public void startThreadExchange() 
	{
		new Thread(new Runnable()
		{
			public void run() 
			{
				// Polls for as long as this is the main screen and not destroyed; a newer one polls
				// for itself.
				while (me == Interpret.this && !isDestroyed())
				{
					try
					{
						Thread.sleep(200);
					}
					catch (Exception e)
					{
					}
					Interpret.this.text.post(new Runnable()
					{
						public void run()
						{
							if (NAME_ON_OFF_BUTTON != null)
							{
								ButtonOFF.setText(NAME_ON_OFF_BUTTON);
								NAME_ON_OFF_BUTTON = null;
							}
							String s;
							// Read-and-clear happens under the same class lock as the synchronized
							// setDisplayTextExchange, so text written between the read and the
							// clear is not lost.
							synchronized (Interpret.class)
							{
								s = TextToDisplay;
								TextToDisplay = null;
							}
							if (s != null)
							{
								// displayContent keeps what the display shows, and
								// ProcessNumberButton appends digits to it.
								displayContent = new String(s);
								text.setText(s);
							}
							if (ToastTextToDisplay != null)
							{
								Toast.makeText(me, ToastTextToDisplay, Toast.LENGTH_LONG).show();
								ToastTextToDisplay = null;
							}
							if (flagButtonsEnableExchange)
							{
								EnableButtons(flagButtonsEnable);
								flagButtonsEnableExchange = false;
							}
							if (flagButtonSpeakEnableExchange)
							{
								EnableButtonSpeak(flagButtonSpeakEnable);
								flagButtonSpeakEnableExchange = false;
							}
                            if (flagButtonSearchEnableExchange)
                            {
                                EnableButtonSearch(flagButtonSearchEnable);
                                flagButtonSearchEnableExchange = false;
                            }
						}
					});
				}
			}
		}).start();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Subscribes to the app's own broadcast action while visible; onPause undoes this, except
		// during recognition.
		registerReceiver(receiver, new IntentFilter("geode.android.VoiceXML_IVR"));
    }
	
	@Override
    public void onPause()
	{
        super.onPause();
        // Leaving here keeps the receiver registered, which matches the unchanged registration
        // when onResume runs again after the recognizer.
        if (RECOGNITION_IN_PROGRESS)
        {
        	// paused for the speech recognizer: keep the receiver and the call alive
        	return;
        }
        
        unregisterReceiver(receiver);
        // Queued rather than set, so the idle text is shown by the polling loop.
        setDisplayTextExchange(DISPLAY);
        // A call still running is hung up, and the script ends with the on-pause reason.
        if (ServiceVXML.getState() == ServiceVXML.TALK_MODE)
		{
        	FIA_Disconnect.processDisconnect(null, null, RunVXML.REASON_USER_HANGUP);
			ServiceVXML.EndVXMLScript(RunVXML.REASON_ANDROID_ON_PAUSE);
		}
        // Clearing bINIT makes the next InitResources copy assets and reload settings again.
        bINIT = false;
		StopPlayer();
		
		// Old audio files are pruned before the table is written, so the saved table follows the
		// pruning.
		FIA_AudioProcessor.RemoveOldFiles();
		WriteConfiguration(Configuration.GEODE_AUDIO_TABLE);
		Configuration.bAUDIO_TABLE_FILE_NEED_UPDATE = false;
    }

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The speech engine goes with the screen; the next screen's InitResources makes its own.
		if (mTts != null)
		{
			mTts.shutdown();
		}
	}
	
    // ///////////////////////////////////////////////////////////////////////
    // ***********************************************************************
	public void onInit(int status) 
	{
		if (this.mTts == null)
		{
			JUtilities.Log(1, "TTS wasn't initialized ...");
			return;
		}
		if (status == TextToSpeech.SUCCESS) 
		{
			int result = this.mTts.setLanguage(Locale.US);
			if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) 
			{
				JUtilities.Log(1, "Language is not available.");
			}
		} else 
		{
			JUtilities.Log(1, "Could not initialize TextToSpeech.");
		}
	}
	
	public void StopPlayer()
	{
		if (mPlayer != null)
		{
			mPlayer.release();
			mPlayer = null;
		}
	}
	
	/**
	 * Translates English text into lang and writes the result under the geode directory, returning
	 * the full path. It returns null for an unknown language, a translation exception or null
	 * result, or a failed write. Synchronized, so only one translation runs at a time.
	 */
	public synchronized String TRANSLATEtoFile(String text, String fileName, String lang)
	{
		String destFileName = Environment.getExternalStorageDirectory().getAbsolutePath();
		destFileName = destFileName + "/geode/" ;
		destFileName = destFileName + fileName;
		
		Translate.setClientId("YOUR_CLIENT_ID");
		Translate.setClientSecret("YOUR_CLIENT_SECRET");
				
		Language lan = GetMicrosoftLibLanguage(lang);
		if (lan == null)
		{
			return null;
		}
		
		String translatedText = null;
		try 
		{
			translatedText = Translate.execute(text, Language.ENGLISH, lan);
		} 
		catch (Exception e) 
		{
			translatedText = null;
			bUSE_TRANSLATION = false;
		}		
		if (translatedText == null)
		{
			return null;
		}
		
		boolean bres = WriteStringToSD(translatedText, fileName);
		if (!bres)
		{
			return null;
		}
		return destFileName;
	}
	
	/**
	 * Synthesizes text into the named file and returns its full path. lang_ like "en-GB" splits at
	 * the dash: "en" and "gb", giving Locale.UK. With no dash, or a dash at index 0, it stays
	 * en-US. Outside English the country part is ignored, and any unlisted language falls back to
	 * US English.
	 */
	public synchronized String TTStoFile(String text, String fileName, String lang_)
	{
		TTS_LOCKED = true;
		String lang = "en";
		String country = "us";
    	Locale loc = Locale.US;
		int start = JUtilities.strstr(lang_, "-", 0);
		if (start > 0)
		{
			lang = lang_.substring(0, start);
			country = lang_.substring(start + 1);
			lang = lang.toLowerCase();
			country = country.toLowerCase();
		}
    	
    	if (lang.equals("en"))
    	{
    		if (country.equals("us"))
    		{
    			loc = Locale.US;
    		}
    		else if (country.equals("uk") || country.equals("gb"))
    		{
    			loc = Locale.UK;
    		}
    	}
    	else if (lang.equals("es"))
    	{
    		loc = new Locale("spa", "ESP");
    	}
    	else if (lang.equals("de"))
    	{
    		loc = Locale.GERMAN;
    	}
    	else if (lang.equals("fr"))
    	{
    		loc = Locale.FRENCH;
    	}
    	else
    	{
    		loc = Locale.US;
    	}
    	// Missing voice data for the chosen locale drops back to US English.
    	if (mTts.setLanguage(loc) == TextToSpeech.LANG_MISSING_DATA)
    	{
    		mTts.setLanguage(Locale.US);
    	}
		String destFileName = Environment.getExternalStorageDirectory().getAbsolutePath();
		destFileName = destFileName + "/geode/" ;
		destFileName = destFileName + fileName;
		
		if (myHashRender == null)
		{
	        myHashRender = new HashMap<String, String>();
		}
        // The utteranceId is the file name, so the completion callback could tell files apart.
        myHashRender.put("utteranceId", fileName);
		mTts.synthesizeToFile(text, myHashRender, destFileName);

        // wait until the synthesized file can be opened by the player
        StopPlayer();
        mPlayer = new MediaPlayer();
        int max_loops = 50;
        int i = 0;
        for (i = 0; i < max_loops; i++)
        {
	        try
	        {
	        	Thread.sleep(200);
	        }
	        catch (Exception e)
	        {
	        }
	        boolean flag = false;
	        try
	        {
		        mPlayer.setDataSource(destFileName);
		        mPlayer.prepare();
		        flag = true;
			}
			catch (IOException e)
			{
				// back to idle, so the next pass may set the file again
				mPlayer.reset();
			}
	        if (flag)
	        {
	        	break;
	        }
        }
		TTS_LOCKED = false;
		return destFileName;
	}
	
    // ///////////////////////////////////////////////////////////////////////
    // ***********************************************************************
	public void myClickHandler(View view) 
	{
		if (TTS_LOCKED)
		{
			return;
		}
		switch (view.getId()) 
		{
			case R.id.Button01: ProcessNumberButton("1"); break;
			case R.id.Button02: ProcessNumberButton("2"); break;
			case R.id.Button03: ProcessNumberButton("3"); break;
			case R.id.Button04: ProcessNumberButton("4"); break;
			case R.id.Button05: ProcessNumberButton("5"); break;
			case R.id.Button06: ProcessNumberButton("6"); break;
			case R.id.Button07: ProcessNumberButton("7"); break;
			case R.id.Button08: ProcessNumberButton("8"); break;
			case R.id.Button09: ProcessNumberButton("9"); break;
			case R.id.Button10: ProcessNumberButton("*"); break;
			case R.id.Button11: ProcessNumberButton("0"); break;
			case R.id.Button12: ProcessNumberButton("#"); break;
			case R.id.Button13: ProcessFunctionButton(FUNC_BUTTON_CALL); break;
			case R.id.Button14: ProcessFunctionButton(FUNC_BUTTON_MENU_OR_VIEW); break;
			case R.id.Button15: ProcessFunctionButton(FUNC_BUTTON_OFF); break;
			case R.id.ButtonSpeak: ProcessButtonSpeak(); break;
			case R.id.ButtonSearch: ProcessButtonSearch(); break;
		}
	}
    // ///////////////////////////////////////////////////////////////////////
    // ***********************************************************************
	public void RegisterOnClickListener()
	{
		Button01 = (Button) findViewById(R.id.Button01);
		Button01.setOnClickListener(this);
		Button02 = (Button) findViewById(R.id.Button02);
		Button02.setOnClickListener(this);
		Button03 = (Button) findViewById(R.id.Button03);
		Button03.setOnClickListener(this);
		Button04 = (Button) findViewById(R.id.Button04);
		Button04.setOnClickListener(this);
		Button05 = (Button) findViewById(R.id.Button05);
		Button05.setOnClickListener(this);
		Button06 = (Button) findViewById(R.id.Button06);
		Button06.setOnClickListener(this);
		Button07 = (Button) findViewById(R.id.Button07);
		Button07.setOnClickListener(this);
		Button08 = (Button) findViewById(R.id.Button08);
		Button08.setOnClickListener(this);
		Button09 = (Button) findViewById(R.id.Button09);
		Button09.setOnClickListener(this);
		ButtonStar = (Button) findViewById(R.id.Button10);
		ButtonStar.setOnClickListener(this);
		Button00 = (Button) findViewById(R.id.Button11);
		Button00.setOnClickListener(this);
		ButtonPound = (Button) findViewById(R.id.Button12);
		ButtonPound.setOnClickListener(this);
		ButtonCALL = (Button) findViewById(R.id.Button13);
		ButtonCALL.setOnClickListener(this);
		ButtonMenu = (Button) findViewById(R.id.Button14);
		ButtonMenu.setOnClickListener(this);
		ButtonOFF = (Button) findViewById(R.id.Button15);
		ButtonOFF.setOnClickListener(this);
		ButtonSPEAK = (Button) findViewById(R.id.ButtonSpeak);
		ButtonSPEAK.setOnClickListener(this);
        ButtonSearch = (Button) findViewById(R.id.ButtonSearch);
        ButtonSearch.setOnClickListener(this);
	}
	
	/**
	 * The spinner gets the opposite state, so the language cannot change while the keypad is live
	 * during a call. Must run on the UI thread; other threads use EnableButtonsExchange.
	 */
	public void EnableButtons(boolean enable)
	{
		Button01.setEnabled(enable);
		Button02.setEnabled(enable);
		Button03.setEnabled(enable);
		Button04.setEnabled(enable);
		Button05.setEnabled(enable);
		Button06.setEnabled(enable);
		Button07.setEnabled(enable);
		Button08.setEnabled(enable);
		Button09.setEnabled(enable);
		ButtonStar.setEnabled(enable);
		Button00.setEnabled(enable);
		ButtonPound.setEnabled(enable);
		this.SpinnerLanguages.setEnabled(!enable);
	}
	
	/**
	 * Safe from any thread: it only sets the pending pair, which the polling loop applies within
	 * about 200 ms.
	 */
	public static void EnableButtonsExchange(boolean enable)
	{
		flagButtonsEnable = enable;
		flagButtonsEnableExchange = true;
	}
	
	public void EnableButtonSpeak(boolean enable)
	{
		ButtonSPEAK.setEnabled(enable);
	}
	
	public static void EnableButtonSpeakExchange(boolean enable)
	{
		flagButtonSpeakEnable = enable;
		flagButtonSpeakEnableExchange = true;
	}
	
	public void EnableButtonSearch(boolean enable)
    {
        ButtonSearch.setEnabled(enable);
    }
    
    public static void EnableButtonSearchExchange(boolean enable)
    {
        flagButtonSearchEnable = enable;
        flagButtonSearchEnableExchange = true;
    }

    // ///////////////////////////////////////////////////////////////////////
    // ***********************************************************************
    public synchronized void ProcessNumberButton(String dtmf)
    {
        int state = ServiceVXML.getState();
        if (state == ServiceVXML.OFF_MODE)
		{
			String dial = text.getText().toString();
			if (dial.length() > 20)
			{
				Toast.makeText(this, "Dial number too long ...", Toast.LENGTH_LONG).show();
				return;
			}
			displayContent = displayContent + dtmf;
			text.append(dtmf);
		}
		else
		{
			text.append(dtmf);
			if (getBargein())
			{
				RunVXML.ProcessDTMF(dtmf.charAt(0));
			}
		}
	}
	public static final int FUNC_BUTTON_CALL = 1;
	public static final int FUNC_BUTTON_MENU_OR_VIEW = 2;
	public static final int FUNC_BUTTON_OFF = 3;
	
	/**
	 * Free builds reload the banner ad on every function key. When idle, OFF, Menu and Call each
	 * do their own action; during a call only OFF acts, and the other keys only say a call is in
	 * progress.
	 */
	public void ProcessFunctionButton(int funcButtonType)
	{
		if (GEODE_FREE)
		{
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
		int state = ServiceVXML.getState();
        if (state == ServiceVXML.OFF_MODE)
		{
			if (funcButtonType == FUNC_BUTTON_OFF)
			{
				// OFF BUTTON
				FIA_Disconnect.processDisconnect(null, null, RunVXML.REASON_USER_HANGUP);
				// Flight mode: OFF clears both flight lists, turns the menu key into View, then
				// shows an interstitial or opens KeyIn.
				if (appType == FLIGHT_INFO)
				{
					countInter++;
					Flightlist.clearListContents();
					FlightInfo.clearListContents();
					this.ButtonMenu.setText("View");
					menu_visible_as = VISIBLE_AS_VIEW;
					if (mInterstitialAd.isLoaded() && (countInter % 3 == 0))
					{
						mInterstitialAd.show();
					}
					else
					{
						mKeyIn = new Intent(this, KeyIn.class);
	        			startActivity(mKeyIn);						
					}
				}
				else
				{
					// Generic mode: OFF deletes the last character, so "12345" becomes "1234".
					// Clearing the field and then appending leaves the cursor at the end.
					String dial = this.text.getText().toString();
					int end = dial.length() - 1;
					if (end >= 0)
					{
						dial = dial.substring(0, end);
						this.text.setText("");
						this.text.append(dial);
					}
				}
			}
			else if (funcButtonType == FUNC_BUTTON_MENU_OR_VIEW)
			{
				// HELP BUTTON
				try
				{
					// Exceptions from startActivity are swallowed, so a screen that fails to open
					// leaves the keypad as it is.
					Intent i = null;
					if (appType == COMMON_IVR)
					{
						i = new Intent(this, Menu.class);
					}
					else if (appType == FLIGHT_INFO)
					{
						if (menu_visible_as == VISIBLE_AS_VIEW)
						{
							i = new Intent(this, Flightlist.class);
						}
						else
						{
							i = new Intent(this, Help.class);
						}
					}
					else
					{
						return;
					}
					startActivity(i);
				}
				catch (Exception e)
				{
				}
			}
			else if (funcButtonType == FUNC_BUTTON_CALL)
			{
				// CALL BUTTON
				if (!SD_ASSETS_LOADED)
				{
					// The copy is still running, so the toast shows the last PERCENT_DONE, for
					// example "Loading ... 35% done.".
					ToastTextToDisplay = "Loading ... " + PERCENT_DONE + "% done.";
				}
				else
				{
					if (appType == FLIGHT_INFO)
					{
						Flightlist.clearListContents();
						FlightInfo.clearListContents();
						this.ButtonMenu.setText("View");
						menu_visible_as = VISIBLE_AS_VIEW;
						// Queued for the polling loop, so the Key In button shows OFF during the
						// call.
						Interpret.NAME_ON_OFF_BUTTON = OFF_BUTTON_OFF;
					}
					if (ServiceVXML.checkExpired())
					{
						ServiceVXML.AlertExpired();
					}
					else
					{
						DISABLE_KEYPAD = false;
						// The typed number is cleared only when the call started.
						if (processCALL())
						{
							text.setText("");
						}
					}
				}
			}
		}
		else if (funcButtonType == FUNC_BUTTON_OFF)
		{
			// OFF BUTTON
			DISABLE_KEYPAD = false;
			setDisplayText(DISPLAY);
			
			FIA_Disconnect.processDisconnect(null, null, RunVXML.REASON_USER_HANGUP);
			// The audio table is rebuilt and saved only if the call changed it.
			if (Configuration.bAUDIO_TABLE_FILE_NEED_UPDATE)
			{
				Configuration.AudioTableText = FIA_AudioProcessor.CreateAudioString();
				WriteConfiguration(Configuration.GEODE_AUDIO_TABLE);
			}
			ServiceVXML.setState(ServiceVXML.OFF_MODE);
		}
		else if (funcButtonType == FUNC_BUTTON_MENU_OR_VIEW)
		{
			// MENU BUTTON
			Toast.makeText(this, "Call in progress ...", Toast.LENGTH_LONG).show();
		}
		else if (funcButtonType == FUNC_BUTTON_CALL)
		{
			// CALL BUTTON
			Toast.makeText(this, "Call in progress ...", Toast.LENGTH_LONG).show();
		}
	}

    // ///////////////////////////////////////////////////////////////////////
    // ***********************************************************************
	public void showMaps()
	{
        Intent i = new Intent(me, MapsActivity.class);
    	startActivity(i);
	}
	
    // ///////////////////////////////////////////////////////////////////////
    // ***********************************************************************
    public boolean ProcessButtonSpeak() 
    {
		int state = ServiceVXML.getState();
		if (state == ServiceVXML.TALK_MODE)
		{
        	RECOGNITION_IN_PROGRESS = true;
        	DISABLE_KEYPAD = true;
            if (!getBargein()) 
            {
                Toast.makeText(this, "Can't interrupt prompt (property set as not interrupt ...)", Toast.LENGTH_LONG).show();
                // no recognizer opens, so no result will clear the flag
                RECOGNITION_IN_PROGRESS = false;
                return false;
            } 
            else 
            {
                // RunVXML is told about the speech input before the results are cleared and the
                // recognizer opens.
                RunVXML.ProcessSpeach();
                resetRecognition();
                startVoiceRecognitionActivity();
                return true;
            }
		}
		return true;
    }	

    /**
     * Applies the same call-state and barge-in gate as the Speak button, but opens the Search
     * screen instead of the recognizer.
     */
    public boolean ProcessButtonSearch() 
    {
        int state = ServiceVXML.getState();
        if (state == ServiceVXML.TALK_MODE)
        {
            RECOGNITION_IN_PROGRESS = true;
            DISABLE_KEYPAD = true;
            if (!getBargein())
            {
                Toast.makeText(this, "Can't interrupt prompt (property set as not interrupt ...)", Toast.LENGTH_LONG).show();
                RECOGNITION_IN_PROGRESS = false;
                return false;
            } 
            else 
            {
                RunVXML.ProcessSpeach();
                resetRecognition();
                Intent i = new Intent(this, Search.class);
                startActivity(i);
                return true;
            }
        }
        return true;
    }
    
    /**
     * The recognizer language comes from JUtilities.GetLangAndCountry(LANGUAGE_USE) and falls back
     * to "en-US" when it returns null.
     */
    private void startVoiceRecognitionActivity() 
    {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech recognition");
        String lang = JUtilities.GetLangAndCountry(LANGUAGE_USE);
        if (lang == null)
        {
        	lang = "en-US";
        }
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, lang);
        startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        // Both flags are cleared on every return, including cancel, so the keypad and onPause
        // behave normally again.
        super.onActivityResult(requestCode, resultCode, data);
        RECOGNITION_IN_PROGRESS = false;
        DISABLE_KEYPAD = false;
        
        if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && 
            resultCode == RESULT_OK) 
        {
    		// Only a successful result for this request code fills the list; a cancel or an error
    		// leaves it null.
    		RecognizedResults = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        } 
        else 
        {
	        RecognizedResults = null;
        }

        if (RecognizedResults != null)
        {
			JUtilities.Log(3, "VoiceRecognition Result: Started. Size = " + RecognizedResults.size());
			String TestResults = "";
			// The log shows each alternative with its index, as "\n  0) first guess\n  1) second
			// guess".
			for (int i = 0; i < RecognizedResults.size(); i++)
			{
				String recog = RecognizedResults.get(i);
				TestResults = TestResults + "\n" + "  " + (i) + ") " + recog;
			}
			TestResults = TestResults + "\n";
			JUtilities.Log(3, TestResults);
        }
        else
        {
			JUtilities.Log(3, "VoiceRecognition Result: RecognizedResults == NULL");
        }

        // The continue event is posted in every case, so the script resumes even after a cancel
        // and finds RecognizedResults null.
        RunVXML.addEvent(RunVXML.EVENT_FIA_CONTINUE, RunVXML.REASON_VOICE, "");
    }
        
    // ///////////////////////////////////////////////////////////////////////
    // ***********************************************************************
	public boolean processCALL() 
	{
		String spinnerItem = this.SpinnerLanguages.getSelectedItem().toString();
		LANGUAGE_USE = spinnerItem;
		WriteStringToSD(LANGUAGE_USE, "LANGUAGE_USE.txt");
		this.SpinnerLanguages.setEnabled(false);
		
		resetRecognition();
		
		String screen = this.text.getText().toString();
		if (appType == FLIGHT_INFO)
		{
			// Flight mode ignores the display and always "calls" the fixed title, so the empty
			// check below passes.
			screen = DISPLAY;
		}
		
		if ((screen != null) && !screen.equals(""))
		{
			JUtilities.Log(3, "Calling " + screen);
			ServiceVXML.setState(ServiceVXML.TALK_MODE);
			String url = null;
			String script = null;
			
			Calendar cal = new GregorianCalendar();
            long millisecStart = cal.getTimeInMillis();
			// Playback is not waited on; the script fetch overlaps the 3-second dial tone.
			PlayAudioFromSD(DTMF_COMBO, null, false);
            
			if (appType == COMMON_IVR)
			{
				url = Configuration.getURLfromConfig(screen);
				JUtilities.Log(3, "Mapping " + screen + " to URL: " + url);
				script = RGetURL_Service.getURL(url);
				if (script == null)
				{
					JUtilities.Log(1, "Failed URL Request: " + url);
				}
			}
			else if (appType == FLIGHT_INFO)
			{
				url = FLIGHT_DISPLAY;
				script = ReadFileFromInternal(FLIGHT_INFO_VXML);
			}
			
            Calendar cal1 = new GregorianCalendar();
	        long millisecEnd = cal1.getTimeInMillis();
			// RunVXML waits for what is left of the tone, but at least 200 ms. A fetch of 1200 ms
			// leaves 1800 ms; 2900 ms leaves 100, raised to 200; 3500 ms gives 0, also raised to
			// 200.
			long sleep_time = getFileSleepTime(millisecEnd-millisecStart, DTMF_COMBO);
			if (sleep_time <= 0)
			{
				sleep_time = 0;
			}
			if (sleep_time < 200) 
			{
				sleep_time = 200;
			}
			RunVXML.sleep_time = sleep_time;
			
			if (script == null)
			{
				// NO VXML SCRIPT
				ServiceVXML.setState(ServiceVXML.OFF_MODE);
				Toast.makeText(this, "No VXML script returned. Check address ...", Toast.LENGTH_LONG).show();
				return false;
			}
			else
			{
				// GOT VXML SCRIPT
				JUtilities.Log(3, "SUCCESS: Response received. URL = " + url);
				// Takes the text up to and including the first '>', such as an XML declaration,
				// and strRstr replaces it with itself plus a licence comment.
				String Sweird = script.substring(0, JUtilities.strstr(script, ">", 0) + 1);
				String SweirdComment = Sweird + "\n" + "\n" + 
									"<!-- Contents of this file is covered by End User License Agreement -->";
				script = JUtilities.strRstr(script, Sweird, SweirdComment);
				
				// Call state is reset before the new script starts.
				RunVXML.InitNewCall();
				boolean res = ServiceVXML.StartVXMLScript(script, url, null);
				if (!res)
				{
					Toast.makeText(this, "Unable to start VXML script. Check Log ...", Toast.LENGTH_LONG).show();
					JUtilities.Log(3, "Unable to start VXML script. Check Log ...");
					ServiceVXML.setState(ServiceVXML.OFF_MODE);
					return false;
				}

				// Keypad on and Speak off; in other code paths EnableButtonSpeakExchange turns
				// Speak on.
				this.EnableButtons(true);
				this.EnableButtonSpeak(false);
				if (!SPEAK_ATTENTION)
				{
					Toast.makeText(this, "ATTENTION: Press the [Speak] button before Speaking.", Toast.LENGTH_LONG).show();
					SPEAK_ATTENTION = true;
				}
				// Only the first 300 characters are logged, or fewer for a shorter script.
				JUtilities.Log(3, "VXML script received: \n" +
															script.substring(0, Math.min(300, script.length())) + "\n..." + "\n...");
				return true;
			}
		}
		Toast.makeText(this, "Calling number or contact is not specified ...", Toast.LENGTH_LONG).show();
		return false;
	}
	
	/**
	 * Only DTMF_COMBO has a known length of 3000 ms; it returns the part not yet used up, never
	 * below 0. Any other file gives 0.
	 */
	private long getFileSleepTime(long msec, String filename)
	{
		long sleep_time = 0;
		if (filename.equals(DTMF_COMBO))
		{
			long play_time = 3000;
			sleep_time = play_time - msec;
		}
		if (sleep_time < 0)
		{
			sleep_time = 0;
		}
		return sleep_time;
	}
	
	/**
	 * Reads a file from the geode directory. Lines are joined with their line breaks removed, so
	 * "a\nb" reads as "ab". Any IOException, including a missing file, returns null.
	 */
	public String ReadFileFromSD(String filename_)
	{
		String extStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
		String geodeDirName = extStorage + "/" + "geode/";	
		String fileName = geodeDirName + filename_;
		String sret = null;
		try
		{
			sret = "";
			File f = new File(fileName);
			FileInputStream fileIS = new FileInputStream(f);
			BufferedReader buf = new BufferedReader(new InputStreamReader(fileIS));
			
			String readString = new String();
			while ((readString = buf.readLine()) != null)
			{
				sret = sret + readString;
			}
			buf.close();
		}
		catch (IOException e)
		{
			sret = null;
		}
		return sret;
	}
	
	public boolean FileExistsOnSD(String filename_)
	{
		String extStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
		String geodeDirName = extStorage + "/" + "geode/";	
		String fileName = geodeDirName + filename_;
		File f = new File(fileName);
		return f.exists();
	}
	
	/**
	 * The player is stored in mPlayer, releasing any earlier one. If it can't be prepared, it is
	 * released too, mPlayer becomes null and false is returned.
	 */
	public boolean PlayAudioFromSD(String filename_, VXMLevent event, boolean setOnCompletion)
	{
		String extStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
		String geodeDirName = extStorage + "/" + "geode/";	
		String fileName = geodeDirName + filename_;
		
		StopPlayer();
		mPlayer = new MediaPlayer();
		try
		{
			mPlayer.setDataSource(fileName);
			mPlayer.prepare();
			mPlayer.start();
			if (setOnCompletion)
			{
				mPlayer.setOnCompletionListener(this);
			}
		} 
		catch (IOException e)
		{
			System.out.println(e.getMessage());
			StopPlayer();
			return false;
		}
		// With an event, its reason is replaced by the reason of the event returned by
		// RunVXML.select() once playback has started.
		if (event != null)
		{
			VXMLevent processed_event = RunVXML.select();
			event.reason = processed_event.reason;
		}		
		return true;
	}
	
	/**
	 * Downloads a URL into the geode directory, creating the directory if needed. A null or empty
	 * download, or a write error, returns false.
	 */
	public boolean WriteHTTPFileToSD(String httpFile, String filename)
	{
		boolean bret = true;
		byte[] bytes = RGetURL.getURLFile(httpFile, null, null);
		if (bytes == null || bytes.length == 0)
		{
			JUtilities.Log(1, "WriteHTTPFileToSD: Can't read file: " + httpFile);
			bret = false;
		}
		else
		{
			String mFileName = Environment.getExternalStorageDirectory().getAbsolutePath();
			String geodeDirName = mFileName + "/" + "geode/";
			File geodeDirectory = new File(geodeDirName);
			if (!geodeDirectory.exists())
			{
				geodeDirectory.mkdirs();
			}
			mFileName = geodeDirName + filename;
			try
			{
				FileOutputStream f = new FileOutputStream(mFileName);
				f.write(bytes);
				f.close();
			}
			catch (Exception e)
			{
				JUtilities.Log(1, "WriteHTTPFileToSD: Error handling output file: " + mFileName);
				bret = false;
			}
		}
		return bret;
	}
	
	/**
	 * Writes the string in the platform default charset, replacing any earlier file. A null string
	 * or a write error returns false.
	 */
	public boolean WriteStringToSD(String str, String filename)
	{
		boolean bret = false;
		if (str != null)
		{
			byte[] bytes = str.getBytes();
			String mFileName = Environment.getExternalStorageDirectory().getAbsolutePath();
			String geodeDirName = mFileName + "/" + "geode/";
			File geodeDirectory = new File(geodeDirName);
			if (!geodeDirectory.exists())
			{
				geodeDirectory.mkdirs();
			}
			mFileName = geodeDirName + filename;
			try
			{
				FileOutputStream f = new FileOutputStream(mFileName);
				f.write(bytes);
				f.close();
				bret = true;
			}
			catch (Exception e)
			{
				JUtilities.Log(1, "WriteHTTPFileToSD: Error handling output file: " + mFileName);
			}
		}
		return bret;
	}
	
	/**
	 * Copies one asset into the geode directory. An existing file is kept as it is and gives
	 * false, so false means a missing asset, a file already there, or a write error.
	 */
	public boolean WriteAssetToSD(String assetdir, String filename)
	{
		String assetSoundFile = assetdir + filename;
		AssetManager assetManager = getAssets();
		InputStream inputStream;
		try
		{
			inputStream = assetManager.open(assetSoundFile);
		}
		catch (IOException e)
		{
			System.out.println(e.getMessage());
			return false;
		}

		String mFileName = Environment.getExternalStorageDirectory().getAbsolutePath();
		String geodeDirName = mFileName + "/" + "geode/";
		File geodeDirectory = new File(geodeDirName);
		if (!geodeDirectory.exists())
		{
			geodeDirectory.mkdirs();
		}
		mFileName = geodeDirName + filename;
		File file = new File(mFileName);
		boolean bret = false;
		if (file.exists())
		{
			bret = false;
		}
		else
		{
			byte[] returned = RGetURL.getURLFile(inputStream);
			try
			{
				FileOutputStream f = new FileOutputStream(mFileName);
				f.write(returned);
				f.close();
				bret = true;
			}
			catch (Exception e)
			{
				System.err.println("Error handling output file: " + mFileName);
			}
		}
		try
		{
			inputStream.close();
		}
		catch (IOException e)
		{
		}
		return bret;
	}
	
	/**
	 * Copies an asset into app-private internal storage under its bare name, overwriting on every
	 * run. It returns false if the asset cannot be opened or the file cannot be written.
	 */
	public boolean WriteAssetToInternal(String assetdir, String filename)
	{
		boolean bret = false;
		String assetSoundFile = assetdir + filename;
		AssetManager assetManager = getAssets();
		InputStream stream;
		try
		{
			stream = assetManager.open(assetSoundFile);
		}
		catch (IOException e)
		{
			System.out.println(e.getMessage());
			return bret;
		}
		byte[] returned = RGetURL.getURLFile(stream);
		try
		{
			FileOutputStream fos = openFileOutput(filename, Context.MODE_PRIVATE);
			fos.write(returned);
			fos.close();
			stream.close();
			bret = true;
		}
		catch (Exception e)
		{
			System.out.println("Can't create file: "+filename);
		}
		return bret; 
	}
	
	/**
	 * The buffer is sized by available() before reading. An empty file, or any exception such as a
	 * missing file, gives null.
	 */
	public String ReadFileFromInternal(String filename)
	{
	    String FileContext = null;
	    try
	    {
	        FileInputStream fIn = openFileInput(filename);
	        byte[] reader = new byte[fIn.available()];
	        int size = reader.length;
	        if (size > 0)
	        {
		        while (fIn.read(reader) != -1)
		        {
		        }
		        FileContext = new String(reader);
	        }
	        else 
	        {
	        	FileContext = null;
	        }
	        fIn.close();
	    }
	    catch (java.lang.Exception e) 
	    {
	    }
	    return FileContext;
	} 
	
	/**
	 * Loads one settings file, chosen by what, from internal storage into Configuration. For
	 * contacts, log level and max audio files, a missing or empty file installs the default and
	 * writes it back, so the next read finds it. A missing audio table only sets its text to null.
	 */
	public void ReadConfiguration(int what)
	{
	    if (what == Configuration.GEODE_AUDIO_TABLE)
	    {
		    // AUDIO TABLE
	        try 
	        {
	            FileInputStream fIn = openFileInput("audio_table.txt");
	            byte[] reader = new byte[fIn.available()];
	            int size = reader.length;
	            if (size > 0)
	            {
			        while (fIn.read(reader) != -1)
			        {
			        }
			        Configuration.AudioTableText = new String(reader);
	            }
	            else 
	            {
	            	Configuration.AudioTableText = null;
	            }
	            fIn.close();
	        } 
	        catch (java.lang.Exception e) 
	        {
	        	Configuration.AudioTableText = null;
	        }
	    }
	    if (what == Configuration.GEODE_CONTACTS)
	    {
		    // CONFIGURATION VALUES
	        try 
	        {
	            FileInputStream fIn = openFileInput("config.txt");
	            byte[] reader = new byte[fIn.available()];
	            int size = reader.length;
	            if (size > 0)
	            {
			        while (fIn.read(reader) != -1)
			        {
			        }
			        Configuration.ConfText = new String(reader);
	            }
	            else 
	            {
	            	// default portal entry
	            	Configuration.ConfText = Configuration.CONF_TEXT_DEFAULT;
            		WriteConfiguration(Configuration.GEODE_CONTACTS);
	            }
	            fIn.close();
	        } 
	        catch (java.lang.Exception e) 
	        {
	        	// default portal entry
            	Configuration.ConfText = Configuration.CONF_TEXT_DEFAULT;
	        	WriteConfiguration(Configuration.GEODE_CONTACTS);
	        }
	    }
	    if (what == Configuration.GEODE_LOGLEVEL)
	    {
		    // LOG LEVEL VALUE
	        try 
	        {
	            FileInputStream fIn = openFileInput("loglevel.txt");
	            byte[] reader = new byte[fIn.available()];
	            int size = reader.length;
	            if (size > 0)
	            {
			        while (fIn.read(reader) != -1)
			        {
			        }
			        Configuration.LogLevelText = new String(reader);
			        // A value that is not a number throws here; the outer catch then resets the
			        // level text to "3" and saves it.
			        Integer Ilog = new Integer(Configuration.LogLevelText);
			        try
			        {
			        	JUtilities.LOG_LEVEL = Ilog;
			        }
			        catch (Exception e)
			        {
			        	JUtilities.LOG_LEVEL = JUtilities.LEVEL_INFO;
			        }
	            }
	            else 
	            {
	            	Configuration.LogLevelText = "3";
            		WriteConfiguration(Configuration.GEODE_LOGLEVEL);
	            }
	            fIn.close();
	        } 
	        catch (java.lang.Exception e) 
	        {
	        	Configuration.LogLevelText = "3";
        		WriteConfiguration(Configuration.GEODE_LOGLEVEL);
	        }
	    }
	    if (what == Configuration.GEODE_MAX_AUDIO_FILES)
	    {
		    // MAX AUDIO FILES
	        try 
	        {
	            FileInputStream fIn = openFileInput("max_audio_files.txt");
	            byte[] reader = new byte[fIn.available()];
	            int size = reader.length;
	            if (size > 0)
	            {
			        while (fIn.read(reader) != -1)
			        {
			        }
			        Configuration.MaxAudioText = new String(reader);
	            }
	            else 
	            {
	            	Configuration.MaxAudioText = "200";
            		WriteConfiguration(Configuration.GEODE_MAX_AUDIO_FILES);
	            }
	            fIn.close();
	        } 
	        catch (java.lang.Exception e) 
	        {
	        	Configuration.MaxAudioText = "200";
        		WriteConfiguration(Configuration.GEODE_MAX_AUDIO_FILES);
	        }
	    }
	}
	
	/**
	 * Saves one settings value, chosen by what, to its file in internal storage, replacing the old
	 * content. Write errors are only printed.
	 */
	public void WriteConfiguration(int what)
	{
		if (what == Configuration.GEODE_CONTACTS)
		{
			try
			{
				FileOutputStream fos = openFileOutput("config.txt", Context.MODE_PRIVATE);
				fos.write(Configuration.ConfText.getBytes());
				fos.close();
			}
			catch (Exception e)
			{
				System.out.println("Can't create file: config.txt");
			}
		}
		
		if (what == Configuration.GEODE_LOGLEVEL)
		{
			try
			{
				FileOutputStream fos = openFileOutput("loglevel.txt", Context.MODE_PRIVATE);
				fos.write(Configuration.LogLevelText.getBytes());
				fos.close();
			}
			catch (Exception e)
			{
				System.out.println("Can't create file: loglevel.txt");
			}
		}

		if (what == Configuration.GEODE_MAX_AUDIO_FILES)
		{
			try
			{
				FileOutputStream fos = openFileOutput("max_audio_files.txt", Context.MODE_PRIVATE);
				fos.write(Configuration.MaxAudioText.getBytes());
				fos.close();
			}
			catch (Exception e)
			{
				System.out.println("Can't create file: max_audio_files.txt");
			}
		}
		
		if (what == Configuration.GEODE_AUDIO_TABLE)
		{
			// The audio table text is rebuilt from FIA_AudioProcessor before writing, and the
			// dirty flag is cleared even if the write fails.
			Configuration.AudioTableText = FIA_AudioProcessor.CreateAudioString();
			try
			{
				FileOutputStream fos = openFileOutput("audio_table.txt", Context.MODE_PRIVATE);
				fos.write(Configuration.AudioTableText.getBytes());
				fos.close();
			}
			catch (Exception e)
			{
				System.out.println("Can't create file: audio_table.txt");
			}
			Configuration.bAUDIO_TABLE_FILE_NEED_UPDATE = false;
		}
	}

	/**
	 * UI thread only; other threads use setDisplayTextExchange.
	 */
	public void setDisplayText(String s)
	{
		text.setText(s);
	}
	
	public static synchronized void setDisplayTextExchange(String s)
	{
		TextToDisplay = s;
	}
	
	/**
	 * For any language other than English, the text goes through
	 * FIA_AudioProcessor.ProcessTranslate and the file it names is read back through me. A null
	 * file name keeps the English text. An unreadable file leaves the slot null, so no toast
	 * appears.
	 */
	public static void setToastTextExchange(String s)
	{
		String s_display = s;
		if (!LANGUAGE_USE.equalsIgnoreCase("english"))
		{
			String fileName = FIA_AudioProcessor.ProcessTranslate(s, LANGUAGE_USE);
			if (fileName != null)
			{
				s_display = me.ReadFileFromSD(fileName);
			}
		}
		ToastTextToDisplay = s_display;
	}

	public static void setBargein(boolean bargein_)
	{
		bBargein = bargein_;
	}
	
	public static boolean getBargein()
	{
		return bBargein;
	}
	
	/**
	 * Called before each call and each recognition, so old results do not leak into the next turn.
	 */
	public static void resetRecognition()
	{
		RecognizedResults = null;
        RecognitionConfidence = 0;
        RecognitionUtterance = "";
	}
	
	@Override
	public void onUtteranceCompleted(String utteranceId) 
	{
		// NOT USED
	}
	
	/**
	 * Fires only for players started with setOnCompletion true; it tells RunVXML that the file has
	 * finished.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) 
	{
        JUtilities.Log(4, "File  Play COMPLETED ...");
		RunVXML.addEvent(RunVXML.EVENT_FIA_CONTINUE, RunVXML.REASON_FILE_PLAY_COMPLETED, "");
	}

	/**
	 * Any broadcast that carries extras sets BROADCAST_RECEIVED, whatever its result code; a
	 * broadcast with no extras is ignored.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			Bundle bundle = intent.getExtras();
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
	
	/**
	 * Matches case-insensitively, so "Spanish" and "SPANISH" both give SPANISH; "chinese" maps to
	 * Traditional Chinese. An unknown name or null returns null, and TRANSLATEtoFile then returns
	 * null.
	 */
	public Language GetMicrosoftLibLanguage(String language)
	{
		if (language == null)
		{
			return null;
		}
		
		Language language1 = null;
		
		language = language.toLowerCase();
		
		if (language.equals("english"))
		{
			language1 = Language.ENGLISH;
		}
		else if (language.equals("spanish"))
		{
			language1 = Language.SPANISH;
		}
		else if (language.equals("arabic"))
		{
			language1 = Language.ARABIC;
		}
		else if (language.equals("bulgarian"))
		{
			language1 = Language.BULGARIAN;
		}
		else if (language.equals("catalan"))
		{
			language1 = Language.CATALAN;
		}
		else if (language.equals("chinese"))
		{
			language1 = Language.CHINESE_TRADITIONAL;
		}
		else if (language.equals("chineses yue"))
		{
			language1 = Language.CHINESE_TRADITIONAL;
		}
		else if (language.equals("czech"))
		{
			language1 = Language.CZECH;
		}
		else if (language.equals("dutch"))
		{
			language1 = Language.DUTCH;
		}
		else if (language.equals("finnish"))
		{
			language1 = Language.FINNISH;
		}
		else if (language.equals("french"))
		{
			language1 = Language.FRENCH;
		}
		else if (language.equals("german"))
		{
			language1 = Language.GERMAN;
		}
		else if (language.equals("hebrew"))
		{
			language1 = Language.HEBREW;
		}
		else if (language.equals("hungarian"))
		{
			language1 = Language.HUNGARIAN;
		}
		else if (language.equals("indonesian"))
		{
			language1 = Language.INDONESIAN;
		}
		else if (language.equals("italian"))
		{
			language1 = Language.ITALIAN;
		}
		else if (language.equals("japanese"))
		{
			language1 = Language.JAPANESE;
		}
		else if (language.equals("korean"))
		{
			language1 = Language.KOREAN;
		}
		else if (language.equals("norwegian"))
		{
			language1 = Language.NORWEGIAN;
		}
		else if (language.equals("polish"))
		{
			language1 = Language.POLISH;
		}
		else if (language.equals("portuguese"))
		{
			language1 = Language.PORTUGUESE;
		}
		else if (language.equals("romanian"))
		{
			language1 = Language.ROMANIAN;
		}
		else if (language.equals("russian"))
		{
			language1 = Language.RUSSIAN;
		}
		else if (language.equals("slovac"))
		{
			language1 = Language.SLOVAK;
		}
		else if (language.equals("swedish"))
		{
			language1 = Language.SWEDISH;
		}
		else if (language.equals("turkish"))
		{
			language1 = Language.TURKISH;
		}
		return language1;
	}
	
    /**
     * Both ends are included: range is max - min + 1, so (0, 2) yields 0, 1 or 2 with equal
     * chance.
     */
    public static int randomWithRange(int min, int max)
    {
       int range = (max - min) + 1;     
       return (int)(Math.random() * range) + min;
    }
	
	/**
	 * Turns each "Name CODE" line into "CODE|Name" and fills FlightInfo.codes2 with [code, name]
	 * pairs. The split is at the last whitespace, so "American Airlines AA" gives "AA|American
	 * Airlines". Lines without whitespace are skipped, which leaves codes2 rows past num null,
	 * since it is sized for every line. A null token list returns null.
	 */
	private static String adjustAirlineContent()
	{
		String airlineContent = "";
		Vector<? extends Object> v = JUtilities.strtok(SEARCH_AIRLINES_CONTENT, "\n");
		if (v == null)
		{
			airlineContent = null;
		}
		else
		{
			Enumeration<? extends Object> e = null;
			int num = 0, j = 0;
			FlightInfo.codes2 = new String [v.size()][2];
			e = v.elements();
			while (e.hasMoreElements())
			{
				String line = (String) e.nextElement();
				line = JUtilities.RemoveLeadingTrailing(line);
				char [] chLine = line.toCharArray();
				int lastSpace = -1;
				for (j = 0; j < chLine.length; j++)
				{
					// Tabs and other whitespace become plain spaces, so the substring positions
					// stay the same and the split can use a space.
					if (Character.isWhitespace(chLine[j]))
					{
						chLine[j] = ' ';
						lastSpace = j; 
					}
				}
				if (lastSpace >= 0)
				{
					line = new String(chLine);
					String chunk1 = line.substring(0, lastSpace);
					chunk1 = JUtilities.RemoveLeadingTrailing(chunk1);
					String chunk2 = line.substring(lastSpace+1);
					chunk2 = JUtilities.RemoveLeadingTrailing(chunk2);
					// Names longer than 30 characters are cut to 29 and given "...", so a
					// 40-character name becomes 32 characters.
					if (chunk1.length() > 30)
					{
						chunk1 = chunk1.substring(0, 29) + "...";
					}
					airlineContent = airlineContent + chunk2 + "|" + chunk1  + "\n";
					FlightInfo.codes2[num][0] = chunk2;
					FlightInfo.codes2[num][1] = chunk1;
					num++;
				}
			}
		}
		return airlineContent;
	}
}
