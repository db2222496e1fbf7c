/*
 * Lets the user pick an airline from a list parsed out of Interpret.SEARCH_AIRLINES_CONTENT and
 * narrow the list by typing letters on on-screen buttons. onCreate builds parallel code and name
 * arrays plus a filtered copy of each, then wires the buttons to onClick. Letter and DEL buttons
 * edit the filter string and call DisplayFilteredList, which rebuilds the filtered arrays and the
 * adapter and clears the selection. On OK the chosen code goes to Interpret's recognition result
 * fields or to KeyIn.AirCode, depending on ServiceVXML's state. onPause tells RunVXML to continue
 * whenever the screen is left.
 */
package geode.android.VoiceXML_IVR;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import geode.android.FlightTalk_FREE2.R;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

public class Search extends Activity implements android.view.View.OnClickListener
{
	private Button ButtonOK;
	private Button ButtonCancel;
	private Button ButtonA;
	private Button ButtonB;
	private Button ButtonC;
	private Button ButtonD;
	private Button ButtonE;
	private Button ButtonF;
	private Button ButtonG;
	private Button ButtonH;
	private Button ButtonI;
	private Button ButtonJ;
	private Button ButtonK;
	private Button ButtonL;
	private Button ButtonM;
	private Button ButtonN;
	private Button ButtonO;
	private Button ButtonP;
	private Button ButtonQ;
	private Button ButtonR;
	private Button ButtonS;
	private Button ButtonT;
	private Button ButtonU;
	private Button ButtonV;
	private Button ButtonW;
	private Button ButtonX;
	private Button ButtonY;
	private Button ButtonZ;
	private Button ButtonDEL;

	private ListView lv1;
	/**
	 * Set to the running instance in onCreate so other classes can reach it statically.
	 */
	public static Search me;
	/**
	 * Row index of the last tap in the current filtered list, or -1 when nothing is selected; it
	 * is reset whenever the list is rebuilt.
	 */
	private  int position;
	/**
	 * Letters typed so far. Only uppercase A to Z are ever appended, and DEL drops the last one.
	 */
	private  String filter = "";
	/**
	 * Result code read by other classes after the screen closes. It is cleared in onCreate, so a
	 * cancelled search leaves it empty.
	 */
	public static String AirCode = "";
	String[] lv_arr = new String[]{"United Airlines","Delta","Horizon Air"};
	/**
	 * Parallel arrays: index i of a codes array holds the code for the name at index i of the
	 * matching names array. The Filtered pair is what the list currently shows and what OK reads.
	 */
	String[] lv_arr_airlines = null;
	String[] lv_arr_aircodes = null;
	String[] lv_arr_airlinesFiltered= null;
	String[] lv_arr_aircodesFiltered= null;
    
    @Override
    public void onCreate(Bundle icicle) {
    	// Reset the shared static state first so a previous search's choice does not carry over.
    	me = this;
    	position = -1;
    	AirCode = "";
        super.onCreate(icicle);
        setContentView(R.layout.search);
		lv1 = (ListView) findViewById(R.id.ListView01);
		lv1.setTextFilterEnabled(true);
		// The background color is stored as a string resource and parsed; Color.parseColor throws
		// IllegalArgumentException if the string is not a valid color.
		String backColorStr = getResources().getString(R.color.backColor);
		lv1.setCacheColorHint(Color.parseColor(backColorStr));
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view,
                    int clickedPosition, long id) {
         		  // Only records the index; the choice is committed when OK is pressed.
         		  position = clickedPosition;
                }
        });
  		// Content holds one airline per line in the form code|name, so the line UA|United Airlines
  		// gives code UA and name United Airlines.
  		Vector v = JUtilities.strtok(Interpret.SEARCH_AIRLINES_CONTENT,"\n");
  		if ((v == null ) || (v.size() <= 0)) {
  		  	// Returning here also skips RegisterListeners, so no button gets a listener and the
  		  	// arrays stay null.
  		  	return;
  		    
  		}
  		lv_arr_airlines = new String[v.size()];
  		lv_arr_airlinesFiltered = new String[v.size()];
  		lv_arr_aircodes = new String[v.size()];
  		lv_arr_aircodesFiltered = new String[v.size()];
  		// Slots are pre-filled with empty strings because lines that do not split into exactly two
  		// fields are skipped, leaving the tail unfilled; those blank entries stay in the list.
  		for (int i = 0; i < v.size(); i++){
  			lv_arr_airlines[i] = "";
  			lv_arr_airlinesFiltered[i] = "";
  			lv_arr_aircodes[i] = "";
  	  		lv_arr_aircodesFiltered[i] = "";
  		}
  		// count is the last filled slot, so valid lines are packed from index 0 in input order.
  		int count = -1 ;
  	    for (Enumeration e = v.elements() ; e.hasMoreElements() ;) {
  	    	String w = (String)e.nextElement();
  	    	Vector w1 = JUtilities.strtok(w,"|");
  	    	if (w1.size() == 2) {
  	    		count++;
  	    		lv_arr_aircodes[count] = (String)w1.elementAt(0);
  	    		lv_arr_aircodesFiltered[count] = (String)w1.elementAt(0);
  	    		lv_arr_airlines[count] = (String)w1.elementAt(1);
  	    		lv_arr_airlinesFiltered[count] = (String)w1.elementAt(1);
  	    	}
  	    }
        // The first list shows the whole unfiltered array, including any blank tail entries.
        lv1.setAdapter(new ArrayAdapter<String>(this, 
            			android.R.layout.simple_list_item_multiple_choice, 
	            		lv_arr_airlines));
        
        lv1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        
        RegisterListeners();
    }

	/**
	 * Runs whenever the screen is left, whether by OK, Cancel or the system, so the interpreter is
	 * told to resume with REASON_SEARCH on every exit.
	 */
	public void onPause() {
		super.onPause();
		Interpret.RECOGNITION_IN_PROGRESS = false;
		RunVXML.addEvent(RunVXML.EVENT_FIA_CONTINUE, RunVXML.REASON_SEARCH, "");
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        
	        case R.id.ButtonOK:
	        	// the blank row of an empty result has no code
	        	if (position >= 0 && position < lv_arr_aircodesFiltered.length) {
	        		AirCode = lv_arr_aircodesFiltered[position];
	        		// In TALK_MODE the choice is injected as a recognition result with full
	        		// confidence: the code becomes the result and the airline name the utterance.
	        		// In any other state the code is handed to KeyIn instead.
	        		int state = ServiceVXML.getState();
	        		if (state == ServiceVXML.TALK_MODE) {
		    			Interpret.RecognizedResults = new ArrayList<String> ();
		    			Interpret.RecognizedResults.add(AirCode);
			        	Interpret.RecognitionConfidence = 1.0f;
			        	Interpret.RecognitionUtterance = lv_arr_airlinesFiltered[position];
	        		}
	        		else {
	        			KeyIn.AirCode = AirCode;
	        		}
	        		// finish leads to onPause, which posts the continue event after the result
	        		// fields above are set.
	        		this.finish();
	        	}
	        	else  {
   		            Toast.makeText(getApplicationContext(), "Select Airline", Toast.LENGTH_SHORT).show();	        		
	        	}
	        	break;
	        case R.id.ButtonCancel:
	        	// Cancel leaves AirCode as the empty string set in onCreate.
	        	setResult(RESULT_OK);
	            this.finish();
	        	break;
	        case R.id.ButtonA:
	        	// Each letter button appends its letter and redraws, so the filter only grows
	        	// until DEL is pressed.
	        	filter = filter + "A";
				DisplayFilteredList(filter);
	        	break;
	        case R.id.ButtonB:
	        	filter = filter + "B";
				DisplayFilteredList(filter);
		        break;
	        case R.id.ButtonC:
	        	filter = filter + "C";
				DisplayFilteredList(filter);
		        break;
	        case R.id.ButtonD:
	        	filter = filter + "D";
				DisplayFilteredList(filter);
		        break;
	        case R.id.ButtonE:
	        	filter = filter + "E";
				DisplayFilteredList(filter);
		        break;
	        case R.id.ButtonF:
	        	filter = filter + "F";
				DisplayFilteredList(filter);
		        break;
	        case R.id.ButtonG:
	        	filter = filter + "G";
				DisplayFilteredList(filter);
		        break;
	        case R.id.ButtonH:
	        	filter = filter + "H";
				DisplayFilteredList(filter);
		        break;
	        case R.id.ButtonI:
	        	filter = filter + "I";
				DisplayFilteredList(filter);
		        break;
	        case R.id.ButtonJ:
	        	filter = filter + "J";
				DisplayFilteredList(filter);
		        break;
	        case R.id.ButtonK:
	        	filter = filter + "K";
				DisplayFilteredList(filter);
		        break;
	        case R.id.ButtonL:
	        	filter = filter + "L";
				DisplayFilteredList(filter);
		        break; 
	        case R.id.ButtonM:
	        	filter = filter + "M";
				DisplayFilteredList(filter);
		        break;
	        case R.id.ButtonN:  
	        	filter = filter + "N";
				DisplayFilteredList(filter);
		        break;
	        case R.id.ButtonO:
	        	filter = filter + "O";
				DisplayFilteredList(filter);
		        break;
	        case R.id.ButtonP:
	        	filter = filter + "P";
				DisplayFilteredList(filter);
		        break;
	        case R.id.ButtonQ:
	        	filter = filter + "Q";
				DisplayFilteredList(filter);
		        break;
	        case R.id.ButtonR:
	        	filter = filter + "R";
				DisplayFilteredList(filter);
		        break;
	        case R.id.ButtonS:
	        	filter = filter + "S";
				DisplayFilteredList(filter);
		        break;
	        case R.id.ButtonT:
	        	filter = filter + "T";
				DisplayFilteredList(filter);
		        break;
	        case R.id.ButtonU:
	        	filter = filter + "U";
				DisplayFilteredList(filter);
		        break;
	        case R.id.ButtonV:
	        	filter = filter + "V";
				DisplayFilteredList(filter);
		        break;
	        case R.id.ButtonW:
	        	filter = filter + "W";
				DisplayFilteredList(filter);
		        break;
	        case R.id.ButtonX:
	        	filter = filter + "X";
				DisplayFilteredList(filter);
		        break;
	        case R.id.ButtonY:
	        	filter = filter + "Y";
				DisplayFilteredList(filter);
		        break;
	        case R.id.ButtonZ:
	        	filter = filter + "Z";
				DisplayFilteredList(filter);
		        break;
	        case R.id.ButtonDEL:
		        // On an empty filter DEL changes nothing but still redraws, which restores the
		        // full list.
		        if (!JUtilities.IsEmpty(filter)) {
		        	filter = filter.substring(0, filter.length()-1);
		        }
				DisplayFilteredList(filter);
				break;
            default:
               break;
        }
    }
        
	/**
	 * Must run after setContentView because it looks up each button in the inflated layout; every
	 * button routes to this activity's onClick.
	 */
	public  void RegisterListeners() {
	    ButtonOK = (Button)findViewById(R.id.ButtonOK);
	    ButtonOK.setOnClickListener(this);

	    ButtonCancel = (Button)findViewById(R.id.ButtonCancel);
	    ButtonCancel.setOnClickListener(this);

	    ButtonA = (Button)findViewById(R.id.ButtonA);
	    ButtonA.setOnClickListener(this);

	    ButtonB = (Button)findViewById(R.id.ButtonB);
	    ButtonB.setOnClickListener(this);

	    ButtonC = (Button)findViewById(R.id.ButtonC);        
	    ButtonC.setOnClickListener(this);

	    ButtonD = (Button)findViewById(R.id.ButtonD);        
	    ButtonD.setOnClickListener(this);

	    ButtonE = (Button)findViewById(R.id.ButtonE);        
	    ButtonE.setOnClickListener(this);

	    ButtonF = (Button)findViewById(R.id.ButtonF);
	    ButtonF.setOnClickListener(this);

	    ButtonG = (Button)findViewById(R.id.ButtonG);
	    ButtonG.setOnClickListener(this);

	    ButtonH = (Button)findViewById(R.id.ButtonH);
	    ButtonH.setOnClickListener(this);

	    ButtonI = (Button)findViewById(R.id.ButtonI);
	    ButtonI.setOnClickListener(this);

	    ButtonJ = (Button)findViewById(R.id.ButtonJ);
	    ButtonJ.setOnClickListener(this);

	    ButtonK = (Button)findViewById(R.id.ButtonK);
	    ButtonK.setOnClickListener(this);

	    ButtonL = (Button)findViewById(R.id.ButtonL);
	    ButtonL.setOnClickListener(this);

	    ButtonM = (Button)findViewById(R.id.ButtonM);
	    ButtonM.setOnClickListener(this);

	    ButtonN = (Button)findViewById(R.id.ButtonN);
	    ButtonN.setOnClickListener(this);

	    ButtonO = (Button)findViewById(R.id.ButtonO);
	    ButtonO.setOnClickListener(this);

	    ButtonP = (Button)findViewById(R.id.ButtonP);
	    ButtonP.setOnClickListener(this);

	    ButtonQ = (Button)findViewById(R.id.ButtonQ);
	    ButtonQ.setOnClickListener(this);

	    ButtonR = (Button)findViewById(R.id.ButtonR);
	    ButtonR.setOnClickListener(this);

	    ButtonS = (Button)findViewById(R.id.ButtonS);
	    ButtonS.setOnClickListener(this);

	    ButtonT = (Button)findViewById(R.id.ButtonT);
	    ButtonT.setOnClickListener(this);

	    ButtonU = (Button)findViewById(R.id.ButtonU);
	    ButtonU.setOnClickListener(this);

	    ButtonV = (Button)findViewById(R.id.ButtonV);
	    ButtonV.setOnClickListener(this);

	    ButtonW = (Button)findViewById(R.id.ButtonW);
	    ButtonW.setOnClickListener(this);

	    ButtonX = (Button)findViewById(R.id.ButtonX);
	    ButtonX.setOnClickListener(this);

	    ButtonY = (Button)findViewById(R.id.ButtonY);
	    ButtonY.setOnClickListener(this);

	    ButtonZ = (Button)findViewById(R.id.ButtonZ);
	    ButtonZ.setOnClickListener(this);

	    ButtonDEL = (Button)findViewById(R.id.ButtonDEL);
	    ButtonDEL.setOnClickListener(this);

	}

	/**
	 * Rebuilds the filtered name and code arrays from the full ones and swaps in a new adapter;
	 * the parameter shadows the field of the same name.
	 */
	public void DisplayFilteredList(String filter) {
		// An earlier selection index would point into the old list, so it is cleared.
		position = -1;
		int filLength = 0;
		// An empty filter copies the full arrays, blank entries included.
		if (JUtilities.IsEmpty(filter)) {
			filLength = lv_arr_airlines.length;
			lv_arr_airlinesFiltered = new String[lv_arr_airlines.length];
			lv_arr_aircodesFiltered = new String[lv_arr_airlines.length];
			for (int i = 0; i < lv_arr_airlines.length; i++) {
				lv_arr_airlinesFiltered[i] = lv_arr_airlines[i]; 
				lv_arr_aircodesFiltered[i] = lv_arr_aircodes[i]; 
			}	
		}
		else {
			// Two passes cover the same range: the first counts matches to size the arrays
			// exactly, and the second fills them. Both start at index 11, so entries 0 to 10
			// appear only when the filter is empty.
			for (int i = 11; i < lv_arr_airlines.length; i++) {
				// Spaces are removed before matching, so a multi-word name is compared as one run
				// of letters. A row matches only when strstrCase finds the filter at position 0,
				// that is, as a prefix.
				String line = JUtilities.RemoveWhiteSpaces(lv_arr_airlines[i]);
				int pos = JUtilities.strstrCase(line,filter,0);
				if (pos == 0) {
					filLength++;
				}
			}	
			lv_arr_airlinesFiltered = new String[filLength];
			lv_arr_aircodesFiltered = new String[filLength];
			// Reused as the write index for the second pass; it ends equal to the count from the
			// first pass.
			filLength = 0;
			for (int i = 11; i < lv_arr_airlines.length; i++) {
				String line = JUtilities.RemoveWhiteSpaces(lv_arr_airlines[i]);
				int pos = JUtilities.strstrCase(line,filter,0);
				if (pos == 0) {
					lv_arr_airlinesFiltered[filLength] = lv_arr_airlines[i]; 
					lv_arr_aircodesFiltered[filLength] = lv_arr_aircodes[i]; 
					filLength++;
				}
			}
		}
		// With no match, one blank row is shown with choices turned off. The code array stays at
		// length zero, and OK's bounds check relies on that.
		if (filLength == 0) {
			lv_arr_airlinesFiltered = new String[1];
			lv_arr_airlinesFiltered[0] = "";
	        lv1.setAdapter(new ArrayAdapter<String>(this, 
        			android.R.layout.simple_gallery_item, 
            		lv_arr_airlinesFiltered));
	        lv1.setChoiceMode(ListView.CHOICE_MODE_NONE);
		}
		else {
	        lv1.setAdapter(new ArrayAdapter<String>(this, 
        			android.R.layout.simple_list_item_multiple_choice, 
            		lv_arr_airlinesFiltered));
	        lv1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	        lv1.setPadding(0, 0, 0,290);
		}
	}
}
