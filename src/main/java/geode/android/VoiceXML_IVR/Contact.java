/*
 * Lets the user add or edit one contact line in Configuration.ConfText, in the form
 * name|uri|shortcut with an optional |access_code. The caller sets the mode, row and list view
 * through the static SetActivity before starting the activity. onCreate prefills the fields in
 * edit mode. The Done button runs ProcessActivity, which validates the new set of lines, rebuilds
 * ConfText and refreshes the Menu list.
 */
package geode.android.VoiceXML_IVR;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import geode.android.FlightTalk_FREE2.R;

import java.util.Enumeration;
import java.util.Vector;

public class Contact extends Activity implements View.OnClickListener  {
	 private Button contact_ButtonDone;
	 private EditText contact,uri,shortcut,access_code;
	 public static final int ACTIVITY_CREATE = 1;
	 public static final int ACTIVITY_EDIT = 2;
	 public static final int ACTIVITY_DELETE = 3;
	 /**
	  * These fields are static, so the values from the last SetActivity call are shared by every
	  * instance until the next call.
	  */
	 private static int activity;
	 private static int row;
	 private static ListView lv_menu;
	 String Scontact,Suri,Sshortcut, Saccess_code;
	 
	 public void onCreate(Bundle icicle) {
	    	super.onCreate(icicle);
	        setContentView(R.layout.contact);
	        contact = ((EditText)findViewById(R.id.contact_EditText01));
	        uri = ((EditText)findViewById(R.id.contact_EditText02));
	        shortcut = ((EditText)findViewById(R.id.contact_EditText03));
	        access_code = ((EditText)findViewById(R.id.contact_EditText04));
	        // In edit mode row indexes the newline-split ConfText, and field 3 comes back empty
	        // when the line has no access code.
	        if (activity == ACTIVITY_EDIT){
	        	Scontact = Configuration.getField(row, 0); contact.setText(Scontact);
	        	Suri = Configuration.getField(row, 1); uri.setText(Suri);
	        	Sshortcut = Configuration.getField(row, 2); shortcut.setText(Sshortcut);
	        	Saccess_code = Configuration.getField(row, 3); access_code.setText(Saccess_code);
	         }
	      RegisterListeners();
	    }

	 public void onClick(View v) {
	        switch (v.getId()) {
	        	case R.id.contact_Button01:
	        		boolean res = ProcessActivity();
	        		if(res == false){
	        			Toast.makeText(getApplicationContext(),"Inconsistency detected. Check edited fields.", Toast.LENGTH_SHORT).show();
	        		}else{
	        			setResult(RESULT_OK);
	    	        	finish();
	        		}
	        		break;
	        	default: break;
	        }
	    }//onClick

	 public void RegisterListeners(){
	    	contact_ButtonDone = (Button)findViewById(R.id.contact_Button01);
	    	contact_ButtonDone.setOnClickListener(this);
	    }
	 
	static public void SetActivity(int activity_, int row_, ListView lv_menu_){
		activity = activity_;
		row = row_;
		lv_menu = lv_menu_;
	}

	public void SetFields(){
		
	}
	
	public boolean ProcessActivity(){
		Scontact = contact.getText().toString();
		Suri = uri.getText().toString();
		Sshortcut = shortcut.getText().toString();
		Saccess_code = access_code.getText().toString();
		//
		Vector v = JUtilities.strtok(Configuration.ConfText,'\n');
		// The old line is removed before the edited one is appended, so the check below does not
		// compare the edit against its own former name or shortcut.
		if(activity == ACTIVITY_EDIT)
			v.removeElementAt(row);
		String line = Scontact+"|"+Suri+"|"+Sshortcut;
		// An empty access code adds no fourth field, which getURLfromConfig treats as no access
		// parameter.
		if (!Saccess_code.equals(""))
			line += "|"+Saccess_code;
		//
		v.addElement(line);
		//Check consistency and return false if didn't pass the test. 
		boolean res = Configuration.CheckConsistency(v);
		if (res){
			String lv_arr2[] = new String[v.size()];
			int i=0;
			Enumeration e = v.elements();
			while(e.hasMoreElements()){
				lv_arr2[i] = (String)e.nextElement();
				i++;
			}
			lv_arr2 = JUtilities.bubbleSort(lv_arr2);
			//write value
			String ConfText = "";
			int j = 0;
			for (i = 0; i < lv_arr2.length; i++){
				// A newline goes before every line except the first, so two lines give
				// "A|u|a\nB|v|b" with no trailing newline.
				if(j != 0) ConfText += "\n";
				line = lv_arr2[i];
				ConfText += line;
				j++;
			}
			// Only the in-memory text changes here; this method writes nothing to a file.
			Configuration.ConfText = ConfText;
			//Update ListView menu
			Menu.me.SetListView();
			return true;
		} //if
		return false;
	}//ProcessActivity
}
