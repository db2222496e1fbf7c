/*
 * Displays rows held as JSON text in the static listContents as a list grouped under header rows.
 * addJsonRow appends rows to that text and clearListContents empties it. When the screen is
 * created, JobListAdapter.initialize reads the text through getJobs, which parses it and finds
 * each column's position. It then walks the DATA rows and inserts a header wherever a row's group
 * value differs from the row before. Reaching the end of the list calls addMoreData, and tapping a
 * row may open a map, depending on Interpret.appType.
 */
package geode.android.VoiceXML_IVR;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import geode.android.FlightTalk_FREE2.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class Flightlist extends Activity {

	/**
	 * Positions of the four columns inside each DATA row, found by name in getJobs; a column name
	 * that is missing leaves its index at 0.
	 */
	private static int JOBID_IDX;
	private static int JOBTITLE_IDX;
	private static int CREATEDDATE_IDX;
	private static int JOBDETAIL_IDX;
	/**
	 * Static, so the column lookup runs once per process and later getJobs calls reuse the
	 * indexes, even after clearListContents.
	 */
	private static boolean isInitialized;
	/**
	 * Chooses the grouping in initialize: true compares calendar days with ParseJSONArray, and
	 * false, as set here, compares the group strings with ParseJSONArraySubstitute.
	 */
	private static boolean date_AsSeparator = false;

	/**
	 * Starts with the column names and an empty DATA array; addJsonRow relies on the last "]}" in
	 * this text being the one that closes DATA.
	 */
	private static String listContents = "{\"QUERY\":{\"COLUMNS\":[\"ANYID\",\"ANYTITLE\",\"CREATEGROUP\",\"ANYDETAIL\"],\"DATA\":[]},\"TOTALROWCOUNT\":\"0\"}";

	/**
	 * Rows appended since the last clear; the value becomes each new row's id and the
	 * TOTALROWCOUNT value.
	 */
	private static int numJsonRows = 0;

	/**
	 * Set from TOTALROWCOUNT on each getJobs call, and read to show or hide the empty-list text
	 * and to stop addMoreData; a row that fails to parse resets it to 0.
	 */
	private long TotalRowCount;
	/**
	 * Used only to work out the page number that addMoreData passes to getJobs.
	 */
	private int totalRecordPerCall = 20;
	/**
	 * Group value of the last header added, one field per grouping mode; initialize sets both to
	 * null, so the first row always opens a new group.
	 */
	private Date lastDate;
	private String  lastDateSubstitute;

	private ListView list;
	private EditText JobSearch;
	private JobListAdapter jobListAdapter;

/******************************************************************************
 * 
 * FlightListItem-Object
 *
 ******************************************************************************/
	class JobListRowData {
		int jobId;
		String jobTitle;
		String jobDetail;
		String jobCreationDate;
		/**
		 * True for header rows, which carry only jobCreationDate; item rows fill in the id, title
		 * and detail.
		 */
		boolean isHeader;
	}

/******************************************************************************
 * 
 * JobListAdapter-Object
 *
 ******************************************************************************/
	class JobListAdapter extends BaseAdapter {

		private ArrayList mData = new ArrayList();
		/**
		 * Positions in mData that hold headers, used to pick the view type and to make headers
		 * unclickable.
		 */
		private TreeSet mSeparatorsSet = new TreeSet();

		/**
		 * Counts item rows only, not headers, so addMoreData can compare it with the row total.
		 */
		private int count = 0;

		private static final int TYPE_ITEM = 0;
		private static final int TYPE_SEPARATOR = 1;
		private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;

		/**
		 * False while initialize rebuilds the list, which keeps addMoreData from appending during
		 * that time.
		 */
		private boolean isCleared = true;

		private LayoutInflater mInflater;

		public JobListAdapter() {

			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			initialize();
		}

		/**
		 * Adds a header whenever a row's parsed date falls on a different day, month or year from
		 * lastDate, then adds the row itself. The empty-list text is shown or hidden from
		 * TotalRowCount before any row is read. If a row cannot be read or its date cannot be
		 * parsed, the loop stops: the rows already added stay, and TotalRowCount becomes 0, which
		 * also blocks later addMoreData calls.
		 */
		public void ParseJSONArray(JSONArray JQueryData) {
			int len = JQueryData.length();
			TextView EmptyListView = (TextView) findViewById(R.id.EmptyJobList);

			if (TotalRowCount == 0) {
				EmptyListView.setVisibility(View.VISIBLE);

			} else {
				EmptyListView.setVisibility(View.INVISIBLE);
			}

			JobListRowData jobListRowData;

			for (int i = 0; i < len; i++) {
				try {
					Date tempDate = new Date(JQueryData.getJSONArray(i).getString(CREATEDDATE_IDX));

					if (lastDate == null) {
						jobListRowData = new JobListRowData();
						jobListRowData.isHeader = true;
						jobListRowData.jobCreationDate = JQueryData.getJSONArray(i).getString(CREATEDDATE_IDX);
						addSeparatorItem(jobListRowData);

						jobListRowData = new JobListRowData();
						jobListRowData.jobId = JQueryData.getJSONArray(i).getInt(JOBID_IDX);
						jobListRowData.jobTitle = JQueryData.getJSONArray(i).getString(JOBTITLE_IDX);
						jobListRowData.jobDetail = JQueryData.getJSONArray(i).getString(JOBDETAIL_IDX);
						addItem(jobListRowData);
						lastDate = new Date(JQueryData.getJSONArray(i).getString(CREATEDDATE_IDX));
					} else if (lastDate.getDate() == tempDate.getDate() && lastDate.getMonth() == tempDate.getMonth()
							&& lastDate.getYear() == tempDate.getYear()) {

						// Same calendar day as the current header, so the row joins that group and
						// no new header is added.
						jobListRowData = new JobListRowData();
						jobListRowData.jobId = JQueryData.getJSONArray(i).getInt(JOBID_IDX);
						jobListRowData.jobTitle = JQueryData.getJSONArray(i).getString(JOBTITLE_IDX);
						jobListRowData.jobDetail = JQueryData.getJSONArray(i).getString(JOBDETAIL_IDX);
						addItem(jobListRowData);
					} else {
						jobListRowData = new JobListRowData();
						jobListRowData.isHeader = true;
						jobListRowData.jobCreationDate = JQueryData.getJSONArray(i).getString(CREATEDDATE_IDX);
						addSeparatorItem(jobListRowData);

						lastDate = new Date(JQueryData.getJSONArray(i).getString(CREATEDDATE_IDX));

						jobListRowData = new JobListRowData();
						jobListRowData.jobId = JQueryData.getJSONArray(i).getInt(JOBID_IDX);
						jobListRowData.jobTitle = JQueryData.getJSONArray(i).getString(JOBTITLE_IDX);
						jobListRowData.jobDetail = JQueryData.getJSONArray(i).getString(JOBDETAIL_IDX);
						addItem(jobListRowData);
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
					Log.e(e.getClass().getName(), e.getMessage(), e);
					TotalRowCount = 0;
					break;
				}
			}
		}

		/**
		 * Walks the rows like ParseJSONArray but groups by exact equality of the group text.
		 * Example: groups "A", "A", "B" give header A, item, item, header B, item, with headers at
		 * positions 0 and 3 and count ending at 3.
		 */
		public void ParseJSONArraySubstitute(JSONArray JQueryData) {
			int len = JQueryData.length();
			TextView EmptyListView = (TextView) findViewById(R.id.EmptyJobList);

			if (TotalRowCount == 0) {
				EmptyListView.setVisibility(View.VISIBLE);

			} else {
				EmptyListView.setVisibility(View.INVISIBLE);
			}

			JobListRowData jobListRowData;

			for (int i = 0; i < len; i++) {
				try {
					String tempDateSubstitute = JQueryData.getJSONArray(i).getString(CREATEDDATE_IDX);

					if (lastDateSubstitute == null) {
						jobListRowData = new JobListRowData();
						jobListRowData.isHeader = true;
						jobListRowData.jobCreationDate = JQueryData.getJSONArray(i).getString(CREATEDDATE_IDX);
						addSeparatorItem(jobListRowData);

						jobListRowData = new JobListRowData();
						jobListRowData.jobId = JQueryData.getJSONArray(i).getInt(JOBID_IDX);
						jobListRowData.jobTitle = JQueryData.getJSONArray(i).getString(JOBTITLE_IDX);
						jobListRowData.jobDetail = JQueryData.getJSONArray(i).getString(JOBDETAIL_IDX);
						addItem(jobListRowData);
						lastDateSubstitute = JQueryData.getJSONArray(i).getString(CREATEDDATE_IDX);
					} else if (lastDateSubstitute.equals(tempDateSubstitute)) {

						jobListRowData = new JobListRowData();
						jobListRowData.jobId = JQueryData.getJSONArray(i).getInt(JOBID_IDX);
						jobListRowData.jobTitle = JQueryData.getJSONArray(i).getString(JOBTITLE_IDX);
						jobListRowData.jobDetail = JQueryData.getJSONArray(i).getString(JOBDETAIL_IDX);
						addItem(jobListRowData);
					} else {
						jobListRowData = new JobListRowData();
						jobListRowData.isHeader = true;
						jobListRowData.jobCreationDate = JQueryData.getJSONArray(i).getString(CREATEDDATE_IDX);
						addSeparatorItem(jobListRowData);

						lastDateSubstitute = JQueryData.getJSONArray(i).getString(CREATEDDATE_IDX);

						jobListRowData = new JobListRowData();
						jobListRowData.jobId = JQueryData.getJSONArray(i).getInt(JOBID_IDX);
						jobListRowData.jobTitle = JQueryData.getJSONArray(i).getString(JOBTITLE_IDX);
						jobListRowData.jobDetail = JQueryData.getJSONArray(i).getString(JOBDETAIL_IDX);
						addItem(jobListRowData);
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
					Log.e(e.getClass().getName(), e.getMessage(), e);
					TotalRowCount = 0;
					break;
				}
			}
		}

		/**
		 * Rebuilds the list from scratch: clears the rows, headers and last group, reads every row
		 * through getJobs and parses them in the mode chosen by date_AsSeparator. Runs from the
		 * constructor and again when Enter is pressed in the search field.
		 */
		public void initialize() {
			isCleared = false;
			count = 0;
			lastDate = null;
			lastDateSubstitute = null;
			mSeparatorsSet.clear();
			mData.clear();

			JSONArray JQueryData = getJobs(1);

			if (date_AsSeparator) {
				ParseJSONArray(JQueryData);
			} else {
				ParseJSONArraySubstitute(JQueryData);
			}
			isCleared = true;
		}

		public void addMoreData() {
			// Adds rows only while fewer items than TotalRowCount are shown; getJobs returns every
			// row at once, so when TOTALROWCOUNT matches the DATA length, as addJsonRow keeps it,
			// a full initialize already makes count equal to it.
			if (jobListAdapter.count < TotalRowCount && isCleared) {
				// With count 20 and 20 rows per call the page is (20 + 20) / 20 + 1 = 3, but
				// getJobs returns the whole DATA array whatever the page.
				JSONArray JQueryData = getJobs((jobListAdapter.count + totalRecordPerCall) / totalRecordPerCall + 1);
				ParseJSONArray(JQueryData);
			}
		}

		public void addItem(final JobListRowData item) {
			mData.add(item);
			count++;
			notifyDataSetChanged();
		}

		public void addSeparatorItem(final JobListRowData item) {
			mData.add(item);
			// save separator position
			mSeparatorsSet.add(mData.size() - 1);
			notifyDataSetChanged();
		}

		@Override
		public int getItemViewType(int position) {
			// Headers and items inflate different layouts, so the type decides which layout a row
			// gets.
			return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
		}

		@Override
		public int getViewTypeCount() {
			return TYPE_MAX_COUNT;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public JobListRowData getItem(int pos) {
			return (JobListRowData) mData.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public boolean isEnabled(int position) {
			return !mSeparatorsSet.contains(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			int type = getItemViewType(position);

			// ListView only hands back a recycled view for a position of the same view type, so
			// the holder in its tag matches that type's layout.
			if (convertView == null) {
				holder = new ViewHolder();
				switch (type) {
				case TYPE_ITEM:
					convertView = mInflater.inflate(R.layout.flightlistitem, null);
					holder.text = (TextView) convertView.findViewById(R.id.JobTitle);
					holder.text2 = (TextView) convertView.findViewById(R.id.JobDetail);
					break;
				case TYPE_SEPARATOR:
					convertView = mInflater.inflate(R.layout.flightlistheader, null);
					holder.text = (TextView) convertView.findViewById(R.id.JobDate);
					break;
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			JobListRowData rowData = (JobListRowData) mData.get(position);

			switch (type) {
			case TYPE_ITEM:
				holder.text.setText(rowData.jobTitle);
				holder.text2.setText(rowData.jobDetail);
				break;
			case TYPE_SEPARATOR:
				try {
					holder.text.setText(rowData.jobCreationDate);
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
					Log.e(e.getClass().getName(), e.getMessage(), e);
				}
				break;
			}
			return convertView;
		}

		class ViewHolder {
			TextView text;
			TextView text2;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.flightlist);

		if(Interpret.appType == Interpret.COMMON_IVR)
			setTitle("View");

		JobSearch = ((EditText) findViewById(R.id.JobSearch));
		JobSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		JobSearch.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
					// Enter rebuilds the list from listContents; returning false lets the key
					// event carry on to the field.
					jobListAdapter.initialize();
				}
				return false;
			}
		});
		JobSearch.setVisibility(View.GONE);

		jobListAdapter = new JobListAdapter();
		list = (ListView) findViewById(R.id.JobList);
		list.setAdapter(jobListAdapter);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// True once the last visible position reaches the adapter's count, headers
				// included; whether anything is added is left to addMoreData.
				boolean lastItemVisible = (firstVisibleItem + visibleItemCount >= totalItemCount) ? true : false;

				if (lastItemVisible) {
					jobListAdapter.addMoreData();
				}
			}
		});
		list.setCacheColorHint(Color.parseColor("#3399DD"));

		/******************************************************************************
		 * 
		 * OnItemClickListener
		 * 
		 ******************************************************************************/
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View view, int position, long id) {

				JobListRowData rowData = jobListAdapter.getItem(position);

				// Arrival/departure rows open the airport on a map, flight details open the maps view
				if (rowData.isHeader==false && Interpret.appType == Interpret.FLIGHT_INFO){
					String Title = rowData.jobTitle;
					int start = -1;
					
					start = JUtilities.strstrCase(Title, "Arrival", 0);
					
					if (start < 0) { 
						start = JUtilities.strstrCase(Title, "Departure", 0);
					}
				
					if (start >= 0) {

						// For a detail such as "Gate 5 (ABC)", the text between "(" and ")" gives
						// the query "geo:0,0?q=ABC Airport"; a null result opens nothing.
						String AirportCode = JUtilities.Between(rowData.jobDetail, "(", ")");

						if (AirportCode != null) {

							String uri = "geo:0,0?q=" + AirportCode + " Airport";
							Interpret.me.StartActivity_ACTION_VIEW(uri);
						}
					}
					else if (JUtilities.strstrCase(Title, "Flight Details", 0) >= 0) {
						Interpret.me.showMaps();
					}
				}
			}
		});
	}

	/**
	 * Parses the whole listContents text on every call and returns its DATA array; currentPage is
	 * not read. Each call also refreshes TotalRowCount, and the first successful call sets the
	 * column indexes. If the text is not valid JSON or lacks a key, the error is shown and logged,
	 * the activity is finished, and an empty array is returned so callers still get a list to
	 * walk.
	 */
	public JSONArray getJobs(int currentPage) {
		JSONArray jsonArray;
		try {

			JSONObject JResponse = new JSONObject(listContents);
			JSONObject JQuery = JResponse.getJSONObject("QUERY");
			TotalRowCount = JResponse.getLong("TOTALROWCOUNT");
			JSONArray JQueryColumns = JQuery.getJSONArray("COLUMNS");
			if (!isInitialized) {
				int len = JQueryColumns.length();
				for (int i = 0; i < len; i++) {
					if (JQueryColumns.getString(i).equals("ANYID"))
						JOBID_IDX = i;
					else if (JQueryColumns.getString(i).equals("ANYTITLE"))
						JOBTITLE_IDX = i;
					else if (JQueryColumns.getString(i).equals("CREATEGROUP"))
						CREATEDDATE_IDX = i;
					else if (JQueryColumns.getString(i).equals("ANYDETAIL"))
						JOBDETAIL_IDX = i;
				}
				isInitialized = true;
			}
			jsonArray = JQuery.getJSONArray("DATA");

		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
			Log.e(e.getClass().getName(), e.getMessage(), e);
			finish();
			jsonArray = new JSONArray();
		}
		return jsonArray;
	}

	/**
	 * Resets the text and the row counter together, since addJsonRow uses the counter both for the
	 * row ids and to decide whether a comma is needed.
	 */
	public static void clearListContents() {

		listContents = "{\"QUERY\":{\"COLUMNS\":[\"ANYID\",\"ANYTITLE\",\"CREATEGROUP\",\"ANYDETAIL\"],\"DATA\":[]},\"TOTALROWCOUNT\":\"0\"}";
		numJsonRows = 0;
	}

	/**
	 * Appends one row by cutting the text at the last "]}", which closes DATA, then adding the
	 * row and closing tail again. Row ids run 1, 2, 3. Title, group and detail are quoted as JSON
	 * strings, so a quote or "]}" inside them stays text.
	 */
	public static void addJsonRow(String title, String group, String detail) {
		numJsonRows++;
		String row;
		int end = listContents.lastIndexOf("]}");
		if (end > 0)
			listContents = listContents.substring(0, end);

		detail = JUtilities.XMLtoASCII(detail);
		row = "[\"" + numJsonRows + "\"," + JSONObject.quote(title) + "," + JSONObject.quote(group) + "," + JSONObject.quote(detail) + "]";
		// The first row after a clear goes straight after DATA's opening bracket; each later row
		// needs a separating comma.
		if (numJsonRows > 1)
			listContents += ",";
		listContents += row;
		listContents += "]},\"TOTALROWCOUNT\":\"" + numJsonRows + "\"}";
	}

}
