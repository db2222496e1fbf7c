/*
 * Lets the user pick, create, edit or delete a contact from the list supplied by
 * Configuration.SetMenuListView. Tapping a row only records its index in position, which starts at
 * -1 meaning nothing is chosen, and the buttons then act on that index. Select hands the row's
 * text to Interpret and closes with RESULT_OK, while create and edit prepare Contact through
 * Contact.SetActivity before starting it. Delete asks for confirmation, removes the line through
 * Configuration and rebuilds the list with SetListView, which also saves the contacts.
 */
package geode.android.VoiceXML_IVR;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import geode.android.FlightTalk_FREE2.R;

/**
 * Menu. Lists all contact configuration choices. 
 * 
 *
 */
public class Menu extends Activity implements View.OnClickListener 
{

	public static Menu me;

	private ListView lv1;

	/**
	 * Loaded when the activity object is built, before onCreate, and replaced by SetListView; row
	 * indexes into it match position.
	 */
	String[] lv_arr2 = Configuration.SetMenuListView();

	private Button menu_ButtonSelect, menu_ButtonCreate;		
	private Button menu_ButtonEdit, menu_ButtonDelete, menu_ButtonMore;		
	private int position;

	//
	//   on Create Listener
	//
	@Override
	public void onCreate(Bundle icicle) 
	{
		me = this;
		position = -1;

		super.onCreate(icicle);
		setContentView(R.layout.menu);

		lv1 = (ListView) findViewById(R.id.menu_ListView01);

		lv1.setTextFilterEnabled(true);
		lv1.setCacheColorHint(Color.parseColor("#3399DD"));

		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, View itemView, int itemPosition, long id) 
			{
				// Only the index is kept; every button reads it later, so it must be reset
				// whenever the adapter changes.
				position = itemPosition;
			}
		});

		// The multiple-choice row layout gives each row a check mark, while CHOICE_MODE_SINGLE
		// keeps at most one checked.
		lv1.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, lv_arr2));

		lv1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		RegisterListeners();
	}

	//
	//   Button Listener
	//
	@Override
	public void onClick(final View view) 
	{
		switch (view.getId()) 
	    {
	    case R.id.menu_Button01:
	    {
	    	//
	    	//   Do Select Call to Place
	    	//
	    	if(position<0)
	    	{
	    		 // Without a tapped row the toast is shown and the break leaves the switch, so the
	    		 // activity stays open.
	    		 Toast.makeText(getApplicationContext(), "Select Contact to call", Toast.LENGTH_SHORT).show();
    	    	 break;
	    	}
	    	
	    	// The chosen row's text is handed over before finishing, so it is in place when the
	    	// caller receives RESULT_OK.
	    	Interpret.setDisplayTextExchange(lv_arr2[position]);
	    	setResult(RESULT_OK);
	    	finish();

	    	break;
	    } 
	    
	    
	    //
	    //   Do Create a new Place
	    //
	    case R.id.menu_Button02:
	    {
	    	{
	    		// SetActivity is a static call made before startActivity, handing Contact the
	    		// mode, the current index and the list view it acts on.
	    		Contact.SetActivity(Contact.ACTIVITY_CREATE, position, lv1); // 1=create, no listview item is needed
	    		Intent myIntent = new Intent(this, Contact.class);
	    		startActivity(myIntent);
	    	}
	    	break;
	    }

	    
	    //
	    //   Do Edit Place
	    //
	    case R.id.menu_Button03:
	    {
	    	if(position<0)
	    	{
	    		 Toast.makeText(getApplicationContext(), "Select Contact to edit", Toast.LENGTH_SHORT).show();
    	    	 break;
	    	}
	    	{
	    		Contact.SetActivity(Contact.ACTIVITY_EDIT,position,lv1); // 2=edit the selected item
	    		Intent myIntent = new Intent(this, Contact.class);
	    		startActivity(myIntent);
	    	}
	    	break;
	    }


		
	    //
	    //   Do Delete Contact
	    //
	    case R.id.menu_Button04:
	    {
	    	//
	    	// Confirmation on Delete
	    	//
	    	AlertDialog alertDialog = new AlertDialog.Builder(Menu.this).create(); 
	    	alertDialog.setTitle("Confirmation");
	    	alertDialog.setMessage("Delete selected contact ?");

	    	alertDialog.setButton("OK", new DialogInterface.OnClickListener() 
	    	{ 
	    		public void onClick(DialogInterface dialog, int which) {
	    			// The index is checked here because it is read when OK is pressed, not when
	    			// the dialog opened. A false return from deleteLine means the row was refused,
	    			// reported as the default contact message.
	    			if(position<0)
	    			{
	    				String toastString = "Select Contact to edit";
	    				Toast.makeText(getApplicationContext(), toastString, Toast.LENGTH_SHORT).show();
	    			}
	    			else if(Configuration.deleteLine(position) == false)
	    			{
	    				String toastString = "Can't delete default GEODE contact";
	    				Toast.makeText(getApplicationContext(), toastString, Toast.LENGTH_SHORT).show();
	    			}
	    			else
	    				SetListView();
	    			return;
	    		}} ); 
	    	alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener() 
	    	{ 
	    		public void onClick(DialogInterface dialog, int which) {
	    			return;
	    	}}); 

	    	alertDialog.show();
	    	break;
	    }
	    case R.id.menu_Button05:
	    {
			//
			//   Show more options
			//
			Intent myIntent = new Intent(this, More.class);
			startActivity(myIntent);

	    	break;
	    }

	  } // end switch		

	} // end onClick
	
	public void RegisterListeners()
	{	
		menu_ButtonSelect = (Button) findViewById(R.id.menu_Button01);
		menu_ButtonCreate = (Button) findViewById(R.id.menu_Button02);
		menu_ButtonEdit   = (Button) findViewById(R.id.menu_Button03);
		menu_ButtonDelete = (Button) findViewById(R.id.menu_Button04);
		menu_ButtonMore   = (Button) findViewById(R.id.menu_Button05);
		   
		menu_ButtonSelect.setOnClickListener(this);
		menu_ButtonCreate.setOnClickListener(this);
		menu_ButtonEdit.setOnClickListener(this);
		menu_ButtonDelete.setOnClickListener(this);
		menu_ButtonMore.setOnClickListener(this);
	}

	public void SetListView()
	{
		lv_arr2 = Configuration.SetMenuListView();
		
		{ // add new contacts to listview
			lv1.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, lv_arr2));
			lv1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}
		// the new list has nothing selected
		position = -1;
		
		// Uses the static Interpret.me instance, so Interpret must already exist; it writes
		// Configuration.GEODE_CONTACTS after each rebuild.
		Interpret.me.WriteConfiguration(Configuration.GEODE_CONTACTS);
	}
	

}
