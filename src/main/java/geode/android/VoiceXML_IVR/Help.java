/*
 * Shows Interpret.HELP_TXT_CONTENT in a scrolling text view when the screen opens.
 */
package geode.android.VoiceXML_IVR;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import geode.android.FlightTalk_FREE2.R;

public class Help extends Activity{

	private TextView tvHelp;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.help);
		
		tvHelp = (TextView) findViewById(R.id.TextView01);
		// Lets the TextView scroll its own text without an enclosing ScrollView.
		tvHelp.setMovementMethod(new ScrollingMovementMethod());
						
	    tvHelp.setText(Interpret.HELP_TXT_CONTENT);
	}
}
