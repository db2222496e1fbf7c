/*
 * Stand-in for the flight-status web site (www.flightstats.com), which these machines cannot reach.
 * It builds each page from its own small table, flights.txt beside it: the flight's status page,
 * a segment-selection page for a flight with several legs, a tracking page for a leg in the air,
 * and a page saying the flight is unknown. start() makes it the JVM's HTTP proxy
 * (http.proxyHost/http.proxyPort), so the app's URLs stay as they are and arrive here whole.
 */
package flightstatus;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlightStatusServer implements HttpHandler
{
	public static final String TABLE = "stubs/flightstatus/flights.txt";

	// One row per leg: airline, flight, from, from city, to, to city, departure, arrival, status,
	// equipment, then for a leg in the air: latitude, longitude, distance, altitude, speed, route.
	private final List<String[]> legs = new ArrayList<String[]>();
	private HttpServer server;

	/** Starts on a free loopback port and points http.proxyHost/http.proxyPort at it. */
	public static FlightStatusServer start() throws IOException
	{
		FlightStatusServer s = new FlightStatusServer();
		for (String line : Files.readAllLines(Paths.get(TABLE), StandardCharsets.UTF_8))
		{
			if (!line.isEmpty() && !line.startsWith("#"))
			{
				s.legs.add(line.split("\\|"));
			}
		}
		s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		s.server.createContext("/", s);
		s.server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + s.server.getAddress().getPort());
		return s;
	}

	public void stop()
	{
		server.stop(0);
	}

	public void handle(HttpExchange ex) throws IOException
	{
		Map<String, String> q = new HashMap<String, String>();
		for (String pair : ex.getRequestURI().getRawQuery().split("&"))
		{
			int eq = pair.indexOf('=');
			q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		// "(UA) United Airlines" from the search, "UA" from the site's own links
		String airline = q.get("airline");
		if (airline.startsWith("("))
		{
			airline = airline.substring(1, airline.indexOf(')'));
		}
		String number = q.get("flightNumber");
		String from = q.get("departureAirport");

		List<String[]> found = new ArrayList<String[]>();
		for (String[] leg : legs)
		{
			if (leg[0].equalsIgnoreCase(airline) && leg[1].equals(number) && (from == null || leg[2].equals(from)))
			{
				found.add(leg);
			}
		}

		String page;
		if (found.isEmpty())
		{
			page = "<html><head><title>Flight Status</title></head><body><h1>Flight Status</h1>\n"
				+ "<p>Flight (" + airline + ") " + number + ": status Unknown. No flight matched your search.</p></body></html>\n";
		}
		else if (ex.getRequestURI().getPath().endsWith("flightTracker.do"))
		{
			page = trackerPage(found.get(0));
		}
		else if (found.size() > 1)
		{
			page = "<html><head><title>Flight Status</title></head><body>\n"
				+ "<h1>(" + airline + ") " + number + "</h1>\n"
				+ "<p>This flight has multiple segments. Please select a segment:</p>\n"
				+ "<div class=\"uiComponentBody\">";
			for (String[] leg : found)
			{
				page += " <a href=\"/go/FlightStatus/flightStatusByFlight.do?airline=" + leg[0] + "&flightNumber=" + leg[1]
					+ "&departureAirport=" + leg[2] + "\">" + leg[2] + " to " + leg[4] + "</a>";
			}
			page += "</div>\n</body></html>\n";
		}
		else
		{
			page = legPage(found.get(0));
		}

		byte[] body = page.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String legPage(String[] leg)
	{
		String page = "<html><head><title>Flight Status</title></head><body><div id=\"main\">\n"
			+ "<h1>(" + leg[0] + ") " + leg[1] + " Flight Status</h1>\n"
			+ "<div class=\"statusBlock\"><div class=\"statusType\">" + leg[8] + "</div></div>\n"
			+ "<table class=\"statusTable\">\n"
			+ "<tr><td class=\"statusLabel\">Departure:</td><td class=\"statusValue\">" + leg[6] + "</td></tr>\n"
			+ "<tr><td class=\"statusLabel\">Arrival:</td><td class=\"statusValue\">" + leg[7] + "</td></tr>\n"
			+ "</table>\n"
			+ "<a name=\"flightInformation\"></a>\n"
			+ "<table class=\"flightInformation\">\n"
			+ "<tr><td>(<a href='/go/Airport/airportDetails.do?airportCode=" + leg[2] + "'>" + leg[2] + "</a>) " + leg[3]
			+ " to (<a href='/go/Airport/airportDetails.do?airportCode=" + leg[4] + "'>" + leg[4] + "</a>) " + leg[5] + "</td></tr>\n"
			+ "</table>\n"
			+ "<h3>Equipment:</h3>\n"
			+ "<table class=\"equipment\"><tr><td class=\"label\">Equipment:&nbsp;</td><td>" + leg[9] + "</td></tr></table>\n";
		if (leg.length > 10)
		{
			page += "<p>Live position and route for this flight:</p>\n"
				+ "<p><a href=\"/go/FlightTracker/flightTracker.do?airline=" + leg[0] + "&flightNumber=" + leg[1]
				+ "&departureAirport=" + leg[2] + "\">Track this Flight</a></p>\n";
		}
		return page + "</div></body></html>\n";
	}

	private static String trackerPage(String[] leg)
	{
		String page = "<html><head><title>Flight Tracker</title>\n<script type=\"text/javascript\">\nvar route = [";
		for (String point : leg[15].split(";"))
		{
			page += " new L.LatLng(" + point.replace(",", ", ") + "),";
		}
		return page + " ];\n</script></head><body><table id=\"trackerData\">\n"
			+ "<tr><td>Latitude:</td><td id=\"flightFormattedLatitude\">" + leg[10] + "</td></tr>\n"
			+ "<tr><td>Longitude:</td><td id=\"flightFormattedLongitude\">" + leg[11] + "</td></tr>\n"
			+ "<tr><td>Distance to go:</td><td id=\"distanceToTravel\">" + leg[12] + "</td></tr>\n"
			+ "<tr><td>Altitude:</td><td id=\"altitude\">" + leg[13] + "</td></tr>\n"
			+ "<tr><td>Ground speed:</td><td id=\"speed\">" + leg[14] + "</td></tr>\n"
			+ "</table></body></html>\n";
	}
}
