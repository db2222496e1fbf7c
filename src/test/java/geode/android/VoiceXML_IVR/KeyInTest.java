/*
 * Exercises the Key In screen against a local FlightStatusServer. keyIn presses Key In, types
 * airline and flight, presses Go, and then runs each queued DownloadService fetch by hand while
 * idling the main looper, until the main screen starts Flightlist. Tests compare the list rows
 * read through Phone.rows, tap rows to check the map or geo intent they start, and read toasts for
 * an unknown flight or a stopped server. Native graphics mode lets the map test draw the MapView
 * into a bitmap and sample its pixels.
 */
package geode.android.VoiceXML_IVR;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import flightstatus.FlightStatusServer;
import geode.android.FlightTalk_FREE2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Key In with the flight-status stand-in (stubs/flightstatus, flights.txt) as the HTTP proxy.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyInTest
{
	private FlightStatusServer server;
	/**
	 * The Interpret screen that Key In is launched from; the activities it starts are read through
	 * its shadow.
	 */
	private Interpret main;

	@Before
	public void setUp() throws Exception
	{
		server = FlightStatusServer.start();
		main = Robolectric.buildActivity(Interpret.class).setup().get();
	}

	@After
	public void tearDown()
	{
		server.stop();
		Phone.endPoll();
	}

	@Test
	public void oneLegEnRouteListsTheFlightAndMapsIt() throws Exception
	{
		// UA 123 has a single en-route leg, so the list holds a summary group, one leg group and a
		// details group.
		Flightlist list = keyIn("UA", "123");
		assertEquals(Arrays.asList(
			"[United Airlines 123]",
			"INFO: From Denver To Chicago.\nFlight Status: En-Route.\n",
			"[United Airlines 123 (1)]",
			"Departure Airport: Denver, CO (DEN)",
			"Departure Time: 10:05 AM MDT",
			"Arrival Airport: Chicago, IL (ORD)",
			"Arrival Time: 1:40 PM CDT",
			"Flight Status: En-Route",
			"[United Airlines 123 (details)]",
			"Flight Details: Aircraft Type: Boeing 737-800.\nCurrent Altitude: 35000 feet.\nCurrent Groundspeed: 519 mph."),
			Phone.rows(list));

		// Tapping the details row starts MapsActivity; idling the looper lets it lay out before
		// the map is drawn.
		tap(list, "Flight Details: Aircraft Type: Boeing 737-800.\nCurrent Altitude: 35000 feet.\nCurrent Groundspeed: 519 mph.");
		MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		MapView map = (MapView) maps.findViewById(R.id.mapView);
		Bitmap bmp = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
		map.draw(new Canvas(bmp));
		// the plane at 41-02-24 N 98-45-36 W, a route dot at the point 40.52 N 101.40 W
		Point plane = map.getProjection().toPixels(new GeoPoint(41040000, -98760000), null);
		// 40.52 N 101.40 W, also in microdegrees, with west as negative.
		Point dot = map.getProjection().toPixels(new GeoPoint(40520000, -101400000), null);
		// The pixel under the plane must be red and the one under the route dot green.
		assertEquals(Color.rgb(0xd0, 0x20, 0x20), bmp.getPixel(plane.x, plane.y));
		assertEquals(Color.rgb(0x20, 0xb0, 0x20), bmp.getPixel(dot.x, dot.y));
	}

	@Test
	public void twoLegsListBothAndViewReopensTheList() throws Exception
	{
		// UA 456 has two legs; the first two rows are left out of this comparison, and the rest
		// must list both legs in order.
		List<String> rows = Phone.rows(keyIn("UA", "456"));
		assertEquals(Arrays.asList(
			"[United Airlines 456 (1)]",
			"Departure Airport: SanFrancisco, CA (SFO)",
			"Departure Time: 6:10 AM PDT",
			"Arrival Airport: Denver, CO (DEN)",
			"Arrival Time: 9:35 AM MDT",
			"Flight Status: Landed",
			"[United Airlines 456 (2)]",
			"Departure Airport: Denver, CO (DEN)",
			"Departure Time: 10:30 AM MDT",
			"Arrival Airport: Newark, NJ (EWR)",
			"Arrival Time: 3:55 PM EDT",
			"Flight Status: Scheduled"),
			rows.subList(2, rows.size()));

		// Button14 on the main screen reopens the list, which must match all rows, including the
		// first two.
		main.findViewById(R.id.Button14).performClick();
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(rows, Phone.rows(Robolectric.buildActivity(Flightlist.class, view).setup().get()));
	}

	@Test
	public void enRouteWithoutDistanceStillListsTheFlight() throws Exception
	{
		// For UA 321, en route without a distance, the details row still appears.
		assertTrue(Phone.rows(keyIn("UA", "321")).contains(
			"Flight Details: Aircraft Type: Boeing 737-800.\nCurrent Altitude: 35000 feet.\nCurrent Groundspeed: 519 mph."));
	}

	@Test
	public void unknownFlightSaysSo() throws Exception
	{
		keyIn("UA", "999");
		// An unknown flight ends in this toast on the main screen.
		assertEquals("Sorry, We don't have information about flight:", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void stoppedServerSaysItIsDown() throws Exception
	{
		// Stopping the server first makes the fetch fail, which ends in the server-down toast.
		server.stop();
		keyIn("UA", "123");
		assertEquals("Sorry, our server is currently down. Please, try again later.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void departureRowShowsTheAirport() throws Exception
	{
		tap(keyIn("UA", "123"), "Departure Airport: Denver, CO (DEN)");
		Intent geo = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, geo.getAction());
		// The departure row opens a geo query by airport code instead of the map screen.
		assertEquals("geo:0,0?q=DEN Airport", geo.getDataString());
	}

	@Test
	public void fetchFromAStalledServerEndsAtItsTimeout() throws Exception
	{
		// accepts the connection but never answers; closed after 6 s
		ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		// Closes the socket after 6 s; the fetch, given a 1 s timeout, must return within 4 s,
		// well before that close.
		new Thread(() -> { try { Thread.sleep(6000); stalled.close(); } catch (Exception e) { } }).start();
		Intent fetch = new Intent(main, DownloadService.class).putExtra(DownloadService.URL, "http://127.0.0.1:" + stalled.getLocalPort() + "/")
			.putExtra(DownloadService.PROXY, "N/A").putExtra(DownloadService.FETCHTIMEOUT, "1").putExtra(DownloadService.GETPOST, "get");
		long start = System.currentTimeMillis();
		// onHandleIntent is called directly, so the fetch runs on the test thread and the elapsed
		// time can be measured.
		Robolectric.buildIntentService(DownloadService.class, fetch).create().get().onHandleIntent(fetch);
		assertTrue(System.currentTimeMillis() - start < 4000);
	}

	/**
	 * Presses OFF/Key In, types the flight and presses Go. Runs each fetch the task starts as
	 * Android runs a started service, until the task opens the flight list, and opens it.
	 */
	private Flightlist keyIn(String airline, String flight) throws Exception
	{
		// Button15 reads Key In outside a call and starts the KeyIn activity.
		main.findViewById(R.id.Button15).performClick();
		KeyIn keyIn = Robolectric.buildActivity(KeyIn.class, shadowOf(main).getNextStartedActivity()).setup().get();
		((EditText) keyIn.findViewById(R.id.EditTextAirline)).setText(airline);
		((EditText) keyIn.findViewById(R.id.EditTextFlight)).setText(flight);
		keyIn.findViewById(R.id.KeyInGo).performClick();
		// The loop is bounded by 30 s of real time.
		long end = System.currentTimeMillis() + 30000;
		while (shadowOf(main).peekNextStartedActivity() == null && System.currentTimeMillis() < end)
		{
			// Each pass runs at most one queued fetch, then idles the looper.
			Intent fetch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (fetch != null)
			{
				Robolectric.buildIntentService(DownloadService.class, fetch).create().get().onHandleIntent(fetch);
			}
			Thread.sleep(20);
			// delivers the service's broadcast, then the task's result
			shadowOf(Looper.getMainLooper()).idle();
		}
		return Robolectric.buildActivity(Flightlist.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private static void tap(Flightlist list, String row)
	{
		ListView lv = (ListView) list.findViewById(R.id.JobList);
		// The adapter position is found by row text; performItemClick gets a freshly built row
		// view and uses the position as its id.
		int i = Phone.rows(list).indexOf(row);
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
	}
}
