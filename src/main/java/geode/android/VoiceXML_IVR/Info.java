/*
 * Shows the log kept in the public static LogText in a scrolling text view, with blank lines after
 * it. The clear button empties both the stored text and the view.
 */
package geode.android.VoiceXML_IVR;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import geode.android.FlightTalk_FREE2.R;

public class Info extends Activity implements View.OnClickListener {

    /**
     * Added only to the displayed text, never stored in LogText.
     */
    private static final String LOG_TAIL = "\n\n\n";
    
    public static String LogText = "";

    private TextView tvLog;
    private Button log_ButtonClear;

    @Override
    public void onCreate(Bundle icicle) {
	super.onCreate(icicle);
	setContentView(R.layout.info);
	
	setTitle("Log");
	
	tvLog = (TextView) findViewById(R.id.TextView01);
	tvLog.setMovementMethod(new ScrollingMovementMethod());
        if (LogText != null)
		tvLog.setText(LogText + LOG_TAIL);
	else
		tvLog.setText("");
		
	RegisterListeners();
    }

    /**
     * Clearing resets the static LogText, so the log also stays empty the next time this screen
     * opens.
     */
    public void onClick(View view) {
	switch (view.getId()) {
	case R.id.Log_Button01:
		LogText = "";
	    tvLog.setText(LogText );
	    break;
	default:
	}
    }

    public void RegisterListeners() {
	log_ButtonClear = (Button) findViewById(R.id.Log_Button01);
	log_ButtonClear.setOnClickListener(this);
    }
}
