/*
 * Turns downloaded flight-status web pages into spoken VoiceXML (VXML) call flows and a parallel
 * list of display rows. ConvertToFlightStats builds the lookup URL, and getPageOrURLs splits a
 * multi-segment result into per-leg links. getEnRouteURL finds the tracking page. The caller
 * stores the fetched pages in detailsFlightStats and detailsEnRoute. ProcessFlightInfoStats then
 * runs GetFlightInfoData to parse them into one FlightInfoData per leg and assembles header, short
 * form, detailed forms and footer into one document. Every member is static, so the page fields,
 * FlightListVar and the MapsActivity fields written here are shared across calls.
 */
package geode.android.VoiceXML_IVR;

import com.google.android.maps.GeoPoint;

import java.util.Vector;

/**
 * Has only static members and is used without instances; one flight is processed at a time through
 * the shared static fields below.
 */
public class FlightInfo  {

	/**
	 * Section name for the aircraft, altitude and speed row that DetailedFormsAware adds.
	 */
	public final static String FLIGHT_DETAILS = "Flight Details";

/*****************************************************************************************************************************/
/*	Variable containing strings describing Airline codes. First string is airline code, second is short airline code,      */
/*    third is airline name.                                                                                                  */
/****************************************************************************************************************************/
public static String   codes[][] = {
	{ "UAL", "UA", "United Airlines"     },
	{ "AAL", "AA", "American Airlines"   },{"ASA", "AS", "Alaska Airlines" }, {"COA", "CO", "Continental Airlines"},
	{ "COM", "MN", "Comair"              }, { "FFT", "F9", "Frontier Airlines" },{ "HAL", "HA", "Hawaiian Airlines"},
	{ "OZW", "AA", "American Airlines"   }, { "NKS", "NK", "Spirit Airlines" }, {"WOA", "WO", "World Airways" }, 
	{ "DAL", "DL", "Delta Air Lines"     }, { "SWA", "WN", "Southwest Airlines" }, {"DLH", "LH", "Lufthansa" }, {"KLM", "KL", "KLM"              },
    { "AWE", "US", "US Airways"          },{ "BAW", "BA", "British Airways" },{ "TRS", "FL", "AirTran" }, {"QXE", "QX", "Horizon Air" },
	{ "JBU", "B6", "JetBlue Airways"     },{ "JZA", "QK", "Jazz" }, { "ACA", "AC", "Air Canada"        }, {"TSC", "TS", "Air Transat" }, 
	{ "SWG", "WG", "Sunwing"             }, { "ALF", "SU", "Aeroflot"           }, { "ELY", "LY", "El Al"            }, {"QFA", "QF", "Qantas" }, 
	{ "SIA", "SQ", "Singapore Airlines"  }, { "AMX", "AM", "Aeromexico"         }, { "AEA", "UX", "Air Europa"        }, {"AFR", "AF", "Air France" }, 
	{ "AZA", "AZ", "Alitalia"            }, { "BER", "AB", "Air Berlin"         }, { "VIR", "VS", "Virgin Atlantic"   }, {"AIC", "AI", "Air India" }, 
	{ "AXB", "IX", "Air India Express"   }, { "KFR", "BEZ", "Kingfisher Air Service" }, {"PMW","YY", "Paramaunt" }, {"FIN", "AY", "Finnair" },
	{ "LAN", "LA", "LATAM Airlines"      },	{ "UAE", "EK", "Emirates"            }, { "KAL", "KE", "Korean Air" }, {"RYR", "FR", "Ryanair" },  
	{ "SAS", "SK", "SAS"                 }, { "AXM", "AK", "AirAsia"            }, { "CRK", "HX", "Hong Kong Airlines"}, {"LOT", "LO", "LOT - Polish Airlines" },
    { "WJA", "WS", "WestJet"             }, { "CSN", "CZ", "China Southern Airlines" }, { "GJS", "G7", "GoJet Airlines" }, {"AAY", "G4", "Allegiant Air" }, 
	{ "BTA", "XE", "Express Jet"         }, { "EZY", "U2", "easyJet"            }, { "SCX", "SY", "Sun Country Airlines"}, {"GWY", "U5", "USA 3000"  }, 
	{ "VRD", "VX", "Virgin America"      }, { "MEP", "MWA", "Midwest Airlines"  }, { "KEN", "M5", "Kenmore Air"       }, {"GLA", "ZK", "Great Lakes Airlines" },
 	{ "CJC", "9L", "Colgan"              }, { "BTA", "XE", "Express Jet"        }, { "RSI", "YI", "Air Sunshine"      }, {"CPZ", "CP", "Compass Airlines" }, 
	{ "ASQ", "EV", "ExpressJet"          }, { "SKB", "SX", "SkyWork Airlines"   }, { "ASH", "YV", "Mesa Airlines"     }, {"FLG", "YY", "Pinnacle"         },

	{"CPA", "CX", " Cathay Pacific"},
	{"IBE", "IB", " Iberia"},
	{"JAL", "NQ", "Air Japan"},
	{"MXA", "MX", "Mexicana"},
	{"BKP", "PG", "Bangkok Airways"},
	{"SVA", "SV", "Saudia"},
	{"ARG", "AR", "Aerolineas Argentinas"},
	{"TAM", "JJ", "LATAM Airlines Brasil"},
	{"AVA", "OS", "Austrian"},
	{"SWR", "SR", "Swiss Air"},
	{"CAL", "CI", "China Airlines"},
	{"CCA", "CA", "Air China"},
	{"TAP", "TP", "TAP Portugal"},
	{"UAE", "EK", "Emirates"},
	{"THY", "TK", "Turkish Airlines"},
	{"AAR", "OZ", "Asiana Airlines"},
	{"MSR", "MS", "EgyptAir"},
	{"MAS", "MH", "Malaysia Airlines"},
	{"GIA", "GA", "Garuda Indonesia"},
	{"ANA", "NH", "ANA"},
	{"EVA", "BR", "EVA Air"}
	};

/* Code to airline name table used by getAirlineName */
public static String   codes2[][];

 /**************** Static Variable Part ********************************************/                                           
    public static String  detailsFlightStats[];  // FlightStats Page
    /**
     * Tracking page text; GetFlightInfoData reads position, distance, altitude, speed and route
     * points from it, and fills only the per-leg fields when it is null.
     */
    public static String  detailsEnRoute;        // EnRoute

 /***************** Accumulating VAR for List ***********************************/
	public static String FlightListVar = "";

 /***********************************************************
  To construct FlightAware new URL
 *********************************************************/                                           
public static String ConvertToFlightAwareNotInUse(String URL_submit)
{
	   // The URL is returned unchanged when "airline=" is missing. For example
	   // "x?airline=UA&fnum=100" yields airline "UA" and number "100", giving
	   // ".../live/flight/UA100".
	   int start = JUtilities.strstr(URL_submit, "airline=", 0);
	   if(start < 0)  {
	   }
	   else
	   {
		   // The "&" search starts at the airline parameter, so it ends that value; with no later
		   // "&" the value runs to the end of the string.
		   int end = JUtilities.strstr(URL_submit, "&", start);
		   String Airline;
		   if(end < 0)   {
			   Airline = URL_submit.substring(start+"airline=".length());   
		   }
		   else
		   {
			   Airline = URL_submit.substring(start+"airline=".length(), end);   
		   }

		   // The flight number is searched from the start of the string, independent of where the
		   // airline parameter sits.
		   start = JUtilities.strstr(URL_submit, "fnum=", 0);
		   if(start < 0)  {
		   }
		   else
		   {
			   end = JUtilities.strstr(URL_submit, "&", start);
			   String fnum;
			   if(end < 0)   {
				   fnum = URL_submit.substring(start+"fnum=".length());   
			   }
			   else
			   {
				   fnum = URL_submit.substring(start+"fnum=".length(), end);   
			   }
			   // Airline and number are joined with no separator.
			   URL_submit = "http://flightaware.com/live/flight/" + Airline + fnum;
		   }

	   }
	   // Returns the rewritten URL, or the input itself when either parameter is absent.
	   return URL_submit;

}

/***********************************************************
 To construct FlightStats URL
*********************************************************/
public static String ConvertToFlightStats(String URL_submit)
{
	   // The query values are extracted the same way as in ConvertToFlightAwareNotInUse; the input
	   // comes back unchanged unless both "airline=" and "fnum=" are present.
	   int start = JUtilities.strstr(URL_submit, "airline=", 0);
	   if(start < 0)  {
	   }
	   else
	   {
		   int end = JUtilities.strstr(URL_submit, "&", start);
		   String Airline;
		   if(end < 0)   {
			   Airline = URL_submit.substring(start+"airline=".length());
		   }
		   else
		   {
			   Airline = URL_submit.substring(start+"airline=".length(), end);
		   }

		   start = JUtilities.strstr(URL_submit, "fnum=", 0);
		   if(start < 0)  {
		   }
		   else
		   {
			   end = JUtilities.strstr(URL_submit, "&", start);
			   String fnum;
			   if(end < 0)   {
				   fnum = URL_submit.substring(start+"fnum=".length());
			   }
			   else
			   {
				   fnum = URL_submit.substring(start+"fnum=".length(), end);
			   }
			   String c2 = Airline;
			   if(c2 == null)  {  c2 = "00";  }
			   // Looks the code up in codes2; when there is no match, "None" is put into the URL
			   // instead.
			   String airlineName = getAirlineName(Airline);
			   if(airlineName == null)  {  airlineName = "None";  }

			   /* Fill the template: XAXA - airline code, YAYA - flight number, ZAZA - airline name */
			   URL_submit = "http://www.flightstats.com/go/FlightStatus/flightStatusByFlight.do?airline=(XAXA)+ZAZA&flightNumber=YAYA&submit=Search+Flight";
			   // Each placeholder is replaced only if the previous replacement succeeded. If any
			   // step yields null, URL_submit keeps the raw template. For example, if codes2 maps
			   // UA to "United Airlines" and the flight number is 100, the result reads
			   // "airline=(UA)+United Airlines&flightNumber=100".
			   String url_submit = JUtilities.strRstr(URL_submit, "XAXA", c2);
			   if(url_submit != null)
			   {
				   url_submit = JUtilities.strRstr(url_submit, "YAYA", fnum);
				   if(url_submit != null)
					   url_submit = JUtilities.strRstr(url_submit, "ZAZA", airlineName);
				   if(url_submit != null)
					   URL_submit = url_submit;
			   }

			   /* Replace all spaces with '+' */
			   url_submit = URL_submit;
			   // Each strRstr call replaces one space, and the loop ends when it yields null. Only
			   // non-null results are kept, so URL_submit holds the last fully substituted string,
			   // e.g. "United+Airlines".
			   while(url_submit != null)
			   {
				   url_submit = JUtilities.strRstr(url_submit, " ", "+");
				   if(url_submit != null)  {  URL_submit = url_submit;  }
			   }
		   }
	   }
	   return URL_submit;
}

/**
 * Returns null when the page is null or has no "Track this Flight" text; otherwise returns an
 * absolute URL for the link near that text.
 */
public static String getEnRouteURL(String page)
{
     if(page == null)  {    return null;   }

	 int start = JUtilities.strstr(page, "Track this Flight", 0);
     if(start < 0)  {  return null;  }

	 // The href search begins 251 characters before the link text, so it picks up the first anchor
	 // that opens inside that window.
	 String stmp = JUtilities.Between(page, "<a href=\"", "\">", start - 251);
	 // The extracted href is site-relative, so the host is prefixed.
	 String URL_submit = "http://www.flightstats.com" + stmp;

     return URL_submit;
}

/****************************************************************************/
/*   Input  : FlightStats page                                              */
/*   Output : links                                                         */
/****************************************************************************/
public static String getPageOrURLs(String page, String[] URLs)
{
   // Return contract: "none" for a null page; the page itself when it is a single-segment result
   // or has no links; null when segment links were stored in URLs.
   if(page == null)  {  return "none";  }

   int num = 0;
   // URLs must have at least Interpret.MAX_LEGS slots. Clearing them first means a null entry
   // marks the end of the segment list.
   for(num = 0; num < Interpret.MAX_LEGS; num++)
   {
	  URLs[num] = null;
   }

   // Either phrase marks a page listing several segments; without both, the page already is the
   // flight's detail page.
   int start = JUtilities.strstr(page, "multiple segments", 0);
   if(start < 0)
	   start = JUtilities.strstr(page, "select a segment", 0);
   if(start < 0)  {  return page;  }
   num = 0;

   start = JUtilities.strstr(page, "<div class=\"uiComponentBody\">", 0);
   if(start < 0)  {  return page;  }
   // Only links inside the first uiComponentBody div are taken as segment links.
   String hrefTxt = JUtilities.Between(page, "<div class=\"uiComponentBody\">", "</div>", start);
   start = 0;
   while(true)
   {
	  // Each pass stores one href and then moves start past "<a href=\"", so the next search finds
	  // the following link rather than the same one.
	  start = JUtilities.strstr(hrefTxt, "<a href", start + 0);
	  if(start < 0)   {  break;   }

	  String href = JUtilities.Between(hrefTxt, "<a href=\"", "\">", start-1);
	  URLs[num] = "http://www.flightstats.com" + href;
	  num++;
	  start += "<a href=\"".length();
   }

   // A non-null first slot tells the caller to fetch the stored URLs instead of using the page.
   if(URLs[0] != null)  {  return null;  }
   return page;
 }

	   /**************************************************************/
	   
	   public static FlightInfoData[] GetFlightInfoData(String AirCode_,
			   String FlNumber_)  {

		   // Sized for MAX_LEGS entries while the loops run to detailsFlightStats.length, so that
		   // array must be no longer than Interpret.MAX_LEGS.
		   FlightInfoData fiDetails[]  =  new  FlightInfoData[Interpret.MAX_LEGS];

		   /* Check if page empty */
		   if(detailsFlightStats == null || detailsFlightStats[0] == null)  {
			   // Returns null when no page has been stored; ProcessFlightInfoStats checks this
			   // first and shows the server error.
			   return null;
		   }

		   int ii;
		   // An object is created only for each non-null page, so null entries in the result mark
		   // where the legs end.
		   for(ii = 0; ii < detailsFlightStats.length; ii++)
		   {
			   if(detailsFlightStats[ii] == null)  {
				   fiDetails[ii] = null;
			   }
			   else
			   {
				   fiDetails[ii] = new FlightInfoData();
			   }
		   }

		   int start;
		   int end;
		   int iEnroute = 0;
		   // Cleared before parsing, so the map shows no route if parsing stops early or no route
		   // points are found.
		   MapsActivity.waypoint = null;
		   // Stops at the first null page; any pages after a gap are not parsed.
		   for(ii = 0; ii < detailsFlightStats.length; ii++)
		   {
			   if(detailsFlightStats[ii] == null)  {    break;  }

			   // Every leg gets the same airline name and flight number, taken from the arguments
			   // rather than the page.
			   fiDetails[ii].Airline = getAirlineName(AirCode_);
			   fiDetails[ii].FlightNumber = FlNumber_;
			   String detailPage = detailsFlightStats[ii];

			   /* Status */
			   start = JUtilities.strstr(detailPage, "<div class=\"statusType\">", 0);
			   // Any missing marker in any leg makes the whole call return null, discarding legs
			   // already parsed; the caller turns that into the flight-error page.
			   if(start < 0)   {  return null;  }
			   String statusString = JUtilities.Between(detailPage, "<div class=\"statusType\">", "</div>", start-1);
			   if(statusString == null)  {   return null;   }
			   statusString = JUtilities.RemoveLeadingTrailing(statusString);
			   fiDetails[ii].Status = statusString;
			   // Remembers the last leg whose status mentions "En-Route"; it stays 0 when none
			   // does, so tracking data then goes on the first leg.
			   if(JUtilities.strstrCase(statusString, "En-Route", 0) >= 0)
				   iEnroute = ii;

			   /* Marker begin for Airport and time */
			   start = JUtilities.strstr(detailPage, "<a name=\"flightInformation\"></a>", 0);
			   if(start < 0)   {  return null;  }

			   start = JUtilities.strstr(detailPage, "<a href='/go/Airport/airportDetails.do?airportCode=", start);
			   if(start < 0)   {  return null;  }
			   // The origin code is the query value between the airport link prefix and the
			   // closing "'>".
			   String FromAirportCode = JUtilities.Between(detailPage, "<a href='/go/Airport/airportDetails.do?airportCode=", "'>", start);
			   fiDetails[ii].FromAirportCode = FromAirportCode;

			   start = JUtilities.strstr(detailPage, "</a>)", start);
			   if(start < 0)   {  return null;  }
			   // The origin city is the text after the code link's "</a>)" up to "to ".
			   String Airport = JUtilities.Between(detailPage, "</a>)", "to ", start);
			   Airport = JUtilities.RemoveWhiteSpaces(Airport);
			   {
				   // Adds a space after the first comma only, e.g. "Chicago,IL" becomes "Chicago,
				   // IL".
				   String stmp = JUtilities.strRstr(Airport, ",", ", ");
				   if(stmp != null)  {   Airport = stmp;  }
			   }
			   fiDetails[ii].From = Airport;

			   // Searching on from start finds the second airport link, the destination.
			   start = JUtilities.strstr(detailPage, "<a href='/go/Airport/airportDetails.do?airportCode=", start);
			   if(start < 0)   {  return null;  }
			   String ToAirportCode = JUtilities.Between(detailPage, "<a href='/go/Airport/airportDetails.do?airportCode=", "'>", start);
			   fiDetails[ii].ToAirportCode = ToAirportCode;

			   start = JUtilities.strstr(detailPage, "</a>)", start);
			   if(start < 0)   {  return null;  }
			   // The destination city ends at the table cell close, not at "to ".
			   Airport = JUtilities.RemoveWhiteSpaces(JUtilities.Between(detailPage, "</a>)", "</td>", start));
			   {
				   String stmp = JUtilities.strRstr(Airport, ",", ", ");
				   if(stmp != null)  {   Airport = stmp;  }
			   }
			   fiDetails[ii].To = Airport;

			   /* Departure Time */
			   start = JUtilities.strstr(detailPage, "<td class=\"statusValue\"", 0);
		       if(start < 0)   {  return null;  }
			   // The ">" closes the td opening tag, so the value is the cell text.
			   String ActualTime = JUtilities.Between(detailPage, ">", "</td>", start);
			   {
				   		   boolean isWhiteSpace = false;
						   String stmp = "";
						   char c;
						   int j;
						   // Collapses each whitespace run to one space, e.g. "10:05 AM\n\t  CDT"
						   // becomes "10:05 AM CDT"; trimming follows.
						   for(j = 0; j < ActualTime.length(); j++)
						   {
							   c = ActualTime.charAt(j);
							   if(Character.isWhitespace(c))
							   {
								   if(!isWhiteSpace)
									   stmp = stmp + " ";
								   isWhiteSpace = true;
							   }
							   else
							   {
								   stmp = stmp + c;
								   isWhiteSpace = false;
							   }
						   }  // for j
						   ActualTime = stmp;

			   }
			   ActualTime = JUtilities.RemoveLeadingTrailing(ActualTime);
			   fiDetails[ii].Departure = ActualTime;

			   /* Arrival Time */
			   start = JUtilities.strstr(detailPage, "<td class=\"statusValue\"", start+1);
			   ActualTime = JUtilities.Between(detailPage, ">", "</td>", start);
			   {
				   		   boolean isWhiteSpace = false;
						   String stmp = "";
						   char c;
						   int j;
						   // The same whitespace collapsing as for the departure time.
						   for(j = 0; j < ActualTime.length(); j++)
						   {
							   c = ActualTime.charAt(j);
							   if(Character.isWhitespace(c))
							   {
								   if(!isWhiteSpace)
									   stmp = stmp + " ";
								   isWhiteSpace = true;
							   }
							   else
							   {
								   stmp = stmp + c;
								   isWhiteSpace = false;
							   }
						   }  // for j
						   ActualTime = stmp;

			   }
			   ActualTime = JUtilities.RemoveLeadingTrailing(ActualTime);
			   fiDetails[ii].Arrival = ActualTime;

			   /* Aircraft type */
			   start = JUtilities.strstr(detailPage, "Equipment:", 0);
			   if(start > 0)
			   {
				   start = JUtilities.strstr(detailPage, "Equipment:", start+1);
				   if(start >= 0)
				   {
					   start = JUtilities.strstr(detailPage, "nbsp;</td>", start);
					   if(start > 0)
					   {
							   String Aircraft = JUtilities.Between(detailPage, "<td>", "</td>", start);
							   // Keeps the text before "(", e.g. "Boeing 737-800 (B738)" gives
							   // "Boeing 737-800".
							   int end_code = JUtilities.strstr(Aircraft, "(", 0);
							   if(end_code > 0)
									  Aircraft = Aircraft.substring(0, end_code);
							   Aircraft = JUtilities.RemoveLeadingTrailing(Aircraft);
							   fiDetails[ii].AircraftType = Aircraft;
					   }
				   }
			   }  // if start > 0

		   }  // for ii

		   // Without a tracking page, the legs are returned with no position, altitude, speed or
		   // route.
		   if(detailsEnRoute == null)   {  return fiDetails;  }

		   start = JUtilities.strstr(detailsEnRoute, "<td id=\"flightFormattedLatitude\">", 0);
		   if(start < 0)   {   return fiDetails;  }
		   String Latitude = JUtilities.Between(detailsEnRoute, "<td id=\"flightFormattedLatitude\">", "</td>", start);
		   Latitude = JUtilities.RemoveLeadingTrailing(Latitude);
		   start = 0;
		   // The latitude is read as degrees-minutes-seconds.fraction plus a hemisphere letter.
		   // The seconds fraction is dropped. For example "41-58-42.00 N" gives 41 + 58/60 +
		   // 42/3600 = 41.978333.
		   end = JUtilities.strstr(Latitude, "-", start);
		   String degrees = Latitude.substring(start, end);
		   start = end+1; end = JUtilities.strstr(Latitude, "-", start);
		   String minutes = Latitude.substring(start, end);
		   start = end+1; end = JUtilities.strstr(Latitude, ".", start);
		   String seconds = Latitude.substring(start, end);
		   start = end+1;
		   int znak = 1;
		   // The value is negative unless "N" appears after the seconds.
		   if(JUtilities.strstr(Latitude, "N", start) < 0)
			   znak = -1;
		   double latitude = LatLongToDouble(degrees, minutes, seconds, znak);
		   Latitude = latitude+"";
		   // Truncates rather than rounds, so 41.978333 becomes "41.9783". A minus sign uses one
		   // of the seven characters.
		   if(Latitude.length() > 7)  Latitude = Latitude.substring(0,7);
		   // Position is stored only on the en-route leg chosen above.
		   fiDetails[iEnroute].Latitude = Latitude;

		   znak = 1;
		   start = JUtilities.strstr(detailsEnRoute, "<td id=\"flightFormattedLongitude\">", 0);
		   if(start < 0)   {   return fiDetails;  }
		   String Longitude = JUtilities.Between(detailsEnRoute, "<td id=\"flightFormattedLongitude\">", "</td>", start);
		   Longitude = JUtilities.RemoveLeadingTrailing(Longitude);
		   start = 0;
		   // The same degree-minute-second split as for latitude.
		   end = JUtilities.strstr(Longitude, "-", start);
		   degrees = Longitude.substring(start, end);
		   start = end+1; end = JUtilities.strstr(Longitude, "-", start);
		   minutes = Longitude.substring(start, end);
		   start = end+1; end = JUtilities.strstr(Longitude, ".", start);
		   seconds = Longitude.substring(start, end);
		   start = end+1;
		   // The longitude is made negative only when "W" follows the seconds; any other letter
		   // leaves it positive.
		   if(JUtilities.strstr(Longitude, "W", start) > 0)
			   znak = -1;
		   double longitude = LatLongToDouble(degrees, minutes, seconds, znak);
           Longitude = longitude+"";
           if(Longitude.length() > 7)  Longitude = Longitude.substring(0,7);
		   fiDetails[iEnroute].Longitude = Longitude;

		   /* Remaining time */
		   start = JUtilities.strstr(detailsEnRoute, "<td id=\"distanceToTravel\">", 0);
		   // Reads the number before "mil". The first comma is removed, e.g. "1,234 miles" gives
		   // 1234. A missing or unparsable value leaves 0.
		   String DistanceToTravel = JUtilities.Between(detailsEnRoute, "<td id=\"distanceToTravel\">", "</td>", start);
		   end = (DistanceToTravel == null) ? -1 : JUtilities.strstr(DistanceToTravel, "mil", 0);
		   DistanceToTravel = (end < 0) ? "" : JUtilities.RemoveLeadingTrailing(DistanceToTravel.substring(0, end));
           {
    		   String stmp = JUtilities.strRstr(DistanceToTravel, ",", "");
   			   if(stmp != null)   {  DistanceToTravel = stmp;   }
           }
           int iDistanceToTravel = 0;
           try {
        	   iDistanceToTravel = Integer.parseInt(DistanceToTravel);
           } catch(Exception e) {}

		   /* Altitude */
		   {
			   // The altitude is the text before "feet" with one comma removed, e.g. "35,000 feet"
			   // is stored as "35000 feet". The field stays unset when either marker is missing.
			   start = JUtilities.strstr(detailsEnRoute, "<td id=\"altitude\">", 0);
			   if(start > 0)
			   {
				   String Altitude = JUtilities.Between(detailsEnRoute, "<td id=\"altitude\">", "</td>", start);
				   end = JUtilities.strstr(Altitude, "feet", 0);
				   if(end > 0)
				   {
					   Altitude = Altitude.substring(0, end);
			           {
			    		   String stmp = JUtilities.strRstr(Altitude, ",", "");
			   			   if(stmp != null)   {  Altitude = stmp;   }
			           }
					   Altitude = JUtilities.RemoveLeadingTrailing(Altitude);
					   fiDetails[iEnroute].Altitude = Altitude + " feet";
				   }
			   }
		   }

		   /* Speed */
		   start = JUtilities.strstr(detailsEnRoute, "<td id=\"speed\">", 0);
		   // Route points and the remaining-time calculation below are processed only when the
		   // speed cell exists.
		   if(start > 0)
		   {
			   String Speed = JUtilities.Between(detailsEnRoute, "<td id=\"speed\">", "</td>", start);
			   /* Different representation in case "N/A" - current approach "kts" has been seen at the end )*/
			   int iSpeed = 0;
			   {
		    	   // Without "kts" (for example "N/A"), Speed is not set and iSpeed stays 0.
		    	   String stmp = JUtilities.strRstr(Speed, "kts", " ");
				   if(stmp != null)   
				   {  
					   Speed = stmp;
					   Speed = JUtilities.RemoveLeadingTrailing(Speed);
				           try {
				        	   iSpeed = Integer.parseInt(Speed);
				           } catch(Exception e) {}
				           // Multiplies knots by 1.15 and truncates, e.g. 450 kts gives 517 mph.
				           iSpeed = (int)((float)iSpeed * 1.15);  // knots to mph
					   
					   Speed = iSpeed +" mph";
					   fiDetails[iEnroute].Speed = Speed;
				   }
			   }
/* Calculate remaining time based on remaining distance */
	           double fRemainingTime = ((double)iDistanceToTravel)/(double)iSpeed + 0.16666666666666666; // plus 10 min
	           int iHour = (int)fRemainingTime; double fMinute = fRemainingTime - (double)iHour;
	           // The fraction of an hour is cut to two digits, then scaled to minutes. For example
	           // 1234 miles at 517 mph gives 2.3869 + 0.1667 = 2.5535, so 2 hours, then 55 and
	           // 55*60/100 = 33, giving "2 hr 33 min".
	           int iMinute = (int)(fMinute*100); iMinute = (iMinute * 60)/100;
			   if(iSpeed > 0)  fiDetails[iEnroute].RemainingFlightTime = iHour + " hr "+ iMinute + " min";

			   start = 0;
			   // The route is rebuilt from scratch on each call and attached to the en-route leg.
			   fiDetails[iEnroute].waypoints = new Vector<GeoPoint>();
			   while(true)
			   {
				   // Each "L.LatLng(lat, lon)" becomes a GeoPoint in millionths of a degree, e.g.
				   // "41.97, -87.90" gives about (41970000, -87900000). Pairs without a comma or
				   // that fail to parse are skipped.
				   start = JUtilities.strstr(detailsEnRoute, "L.LatLng(", start);
				   if(start < 0)  {  break;  }

				   String LatLong = JUtilities.Between(detailsEnRoute, "L.LatLng(", ")", start);
				   int end1 = JUtilities.strstr(LatLong, ",", 0);
				   if(end1 > 0)
				   {
				   		String Latitude1 = JUtilities.RemoveLeadingTrailing(LatLong.substring(0, end1));
				   		String Longitude1 = JUtilities.RemoveLeadingTrailing(LatLong.substring(end1+1));
						GeoPoint gp = null;
						try {
								Float Flat = new Float(Latitude1);
								float flat = Flat.floatValue();
								Float Flon = new Float(Longitude1);
								float flon = Flon.floatValue();
				    			gp = new GeoPoint((int)(flat * 1E6), (int)(flon * 1E6));  
						} catch(Exception ee) {}
						
						if(gp != null)   {  fiDetails[iEnroute].waypoints.add(gp);  }
				   }
				   // Steps one character past the match, so the next search finds the following
				   // L.LatLng.
				   start++;
			   } // while
		   }
		   // Publishes the en-route leg's route to the map screen through its static field.
		   MapsActivity.waypoint = fiDetails[iEnroute].waypoints;

		   return fiDetails;
	   }

	  /**
	   * Combines whole degrees, minutes and seconds into decimal degrees and multiplies by znak (1
	   * or -1). Any part that fails to parse counts as 0.
	   */
	  public static double LatLongToDouble(String degrees, String minutes, String seconds, int znak)
	  {
		  int iDegrees = 0;
          try {
       	      iDegrees = Integer.parseInt(degrees);
          } catch(Exception e) {}
		  int iMinutes = 0;
          try {
	      	  iMinutes = Integer.parseInt(minutes);
          } catch(Exception e) {}
		  int iSeconds = 0;
          try {
	      	  iSeconds = Integer.parseInt(seconds);
          } catch(Exception e) {}
          double latOrlong = (double)iDegrees + ((double)iMinutes)/60.0 + ((double)iSeconds)/3600.0;
          return latOrlong*znak;
	  }
/*************************************************************************/
/*                      Process it.                                      */
/*************************************************************************/
public static String ProcessFlightInfoStats(
		String AirCode_,
		String FlNumber_, int i_fetchtimeout, String s_method)
{
        // detailsFlightStats must be filled before this call; with no first page the caller gets
        // the server-down document.
        if(detailsFlightStats == null || detailsFlightStats[0] == null)
		{
				return (processServerError());                                
		}
        // "Unknown" anywhere after the first character of a page means the flight was not found,
        // which gives the flight-error document.
        int start = JUtilities.strstrCase(detailsFlightStats[0], "Unknown", 0);
        if(start > 0)  {  return (processFlightError(AirCode_, FlNumber_));  }

		FlightInfoData fiDetails[]  =  new  FlightInfoData[Interpret.MAX_LEGS];  // Max number of legs 
        fiDetails = GetFlightInfoData(AirCode_, FlNumber_);
		String   FlightNumber = FlNumber_;
		int ii;
		// Checks each fetched leg for "Unknown", not only the first.
		for(ii = 0; ii < detailsFlightStats.length; ii++)
		{
			if(detailsFlightStats[ii] == null)
				break;
			if(JUtilities.strstrCase(detailsFlightStats[ii], "Unknown", 0) > 0)
				return (processFlightError(AirCode_, FlNumber_));
		}
		if(fiDetails == null)  {  return (processFlightError(AirCode_, FlNumber_));  }

	   // Airline of the first leg
		String Airline = fiDetails[0].Airline;
       // create Short Form
       String info2 = GetShortInfoStats(fiDetails);
       String GROUP = Airline + " " + FlightNumber;
       String stmp = ShortForm(xmlText(Airline + " " + FlightNumber) + "\n" + info2);
       if(stmp == null)  {  return (processFlightError(AirCode_, FlNumber_));  }
       String vxmlScript = FlightDetailsHeader();
       vxmlScript += stmp;
       AddFlightListRow("INFO", GROUP, info2);

		   // An exception while building the detailed forms gives the server-error document
		   // instead of a partial one.
		   try {
			
		   // Create DetailedForm
		   stmp = DetailedFormsAware(fiDetails, Airline, FlightNumber);
		   } catch(Exception e)  {
		   return(processServerError());
		   }
		   if(stmp == null)  {
			   return (processFlightError(AirCode_, FlNumber_));
		   }
		   vxmlScript += stmp;
		   // End Another Flight Block
       vxmlScript += FlightDetailsFooter();
       System.out.println("\n\n\n" + vxmlScript);
   return  vxmlScript;
}
	   
/*************************************************************************/
   public static String GetShortInfoStats(FlightInfoData[] details)
   {
	   // Adds two spoken sentences per leg, with each city cut at its first comma, e.g. "From
	   // Chicago To Denver." then "Flight Status: Landed.". It stops at the first null leg.
	   String INFO = "";
	   for(int ii = 0; ii < details.length; ii++)
	   {
		   if(details[ii] == null)  {  break;  }
		   
		   String fromString = details[ii].From;
		   int end = JUtilities.strstr(fromString, ",", 0);
		   if(end > 0)  {  fromString = fromString.substring(0, end); }
		   String toString = details[ii].To;
		   end = JUtilities.strstr(toString, ",", 0);
		   if(end > 0)  {  toString = toString.substring(0, end);  }
		   String statusString = details[ii].Status;
		   
		   INFO += "From "+ fromString + " To "+ toString +".\n";
           INFO += "Flight Status: "+statusString+ ".\n";
	   }
	   return INFO;
   }
/*************************************************************************/
  public static String ShortForm(String info)
  {
   // The form first clears and then recreates the app view from VAR_GeodeView, a variable that
   // FlightDetailsFooter declares.
   String short_info = "\n<form id=\"ShortInfo\">\n";
          short_info += "<object name=\"Object_geodeClearView\" classid=\"geodeClearView\">\n"+
                                "</object>\n"+
   "\n<object name=\"Object_geodeCreateView\" classid=\"geodeCreateView\">\n<param name=\"view\" expr=\"VAR_GeodeView\"/>\n</object>\n";
        // After the summary, key 1 or silence goes to DetailedInfo_0, key 2 to GeodeMain, and *
        // hangs up. The filled handler jumps to the block named MyField_action plus the pressed
        // value. Key 0 is caught by the document-level link in the header.
        short_info += 
         "<field name=\"MyField\">"+
          "<prompt bargein=\"true\">\n";
         short_info+=info+"\n";
	 short_info+=
		"</prompt>"+
                   "<prompt bargein=\"true\">"+
                   "<audio src=\"GetDetailed.wav\">" +
                      "To get detailed flight information, press 1. To get information for another flight press 2. To end this call press star. For help in using Flight information system press 0." +
                   "</audio>" +
                   "</prompt>"+
                    "<option dtmf=\"1\" value=\"1\"> </option>"+
                    "<option dtmf=\"2\" value=\"2\"> </option>"+
                   "<option dtmf=\"*\" value=\"star\"> </option>"+
                   "<filled><goto expritem=\"'MyField_action' + MyField\" /></filled>"+
                   "<noinput> <goto next=\"#DetailedInfo_0\" /> </noinput>"+
                   "<nomatch> I can't understand you.</nomatch>"+
            "</field>"+
                   "<block name=\"MyField_action1\"><goto next=\"#DetailedInfo_0\" /></block>"+
                   "<block name=\"MyField_action2\"><goto next=\"GeodeMain\" /></block>"+
                   "<block name=\"MyField_actionstar\"><disconnect /></block>\n";
        short_info += "</form>";
        return  short_info;
  }

public static String DetailedFormsAware(FlightInfoData[] fiDetails, String Airline, String FlightNumber)
{
	// Forms are numbered in order from 0, and DetailedForm links each one to the next number. Form
	// 0 announces the flight, and each leg adds three forms. For two legs that makes forms 0 to 6,
	// then form 7 is either the details form or the end form.
	int MAX_LEGS = Interpret.MAX_LEGS; 
	int num_forms = 0, num_group = 0;

   String vxml_portion = "";
   String info = Airline + " " + FlightNumber +"."; int ii;
   String GROUP_HEADER = Airline + " " + FlightNumber; 
  vxml_portion += DetailedForm(num_forms++, false, xmlText(info));
   // Form 0 is built before this check, but null is returned when there is no leg at all.
   if(fiDetails[0] == null)
    {
         return null;
    }
    for(ii = 0; ii < MAX_LEGS; ii++)
    {
       if(fiDetails[ii] == null)  {  break;  }
       num_group++;
       // Each leg's list rows are grouped as e.g. "UA 100 (1)", "UA 100 (2)".
       String GROUP = GROUP_HEADER + " ("+ num_group +")";
       String DepartureCity = fiDetails[ii].From;
	   {
		// Expands the first "Intl" so the speech engine says "International".
		String stmp = JUtilities.strRstr(DepartureCity, "Intl", "International");
	    if(stmp != null)   {  DepartureCity = stmp;  }
       }
	   String DepartureCityCODE = DepartureCity +" ("+fiDetails[ii].FromAirportCode+")";
       AddFlightListRow("Departure Airport", GROUP, DepartureCityCODE);
       info = "Departure Airport: "+ DepartureCity+".\n";
       String DepartureTime = fiDetails[ii].Departure;
       AddFlightListRow("Departure Time", GROUP, DepartureTime);
       info += "Departure time: "+ DepartureTime+".\n";
       vxml_portion += DetailedForm(num_forms++, false, info);
       String ArrivalCity = fiDetails[ii].To;
       {
		String stmp = JUtilities.strRstr(ArrivalCity, "Intl", "International");
	    if(stmp != null)   {  ArrivalCity = stmp;  }
       }
       String ArrivalCityCODE = ArrivalCity +" ("+fiDetails[ii].ToAirportCode+")";
       AddFlightListRow("Arrival Airport", GROUP, ArrivalCityCODE);
       info = "Arriving Airport: "+ ArrivalCity+".\n";
       String ArrivalTime = fiDetails[ii].Arrival;
       AddFlightListRow("Arrival Time", GROUP, ArrivalTime);
       info += "Arriving time: "+ ArrivalTime+".\n";
       vxml_portion += DetailedForm(num_forms++, false, info);
       String FlightStatus = fiDetails[ii].Status;
       AddFlightListRow("Flight Status", GROUP, FlightStatus);
       info = "Flight Status: "+ FlightStatus+".\n";
       vxml_portion += DetailedForm(num_forms++, false, info);

    }
       FlightInfoData fiDetail = null;
	   // Takes the first leg that has an altitude; only the en-route leg gets one, from the
	   // tracking page.
	   for(ii = 0; ii < MAX_LEGS; ii++)
	   {
		   if(fiDetails[ii] == null)   {  break;   }
		   if(fiDetails[ii].Altitude != null)
		   {
			   fiDetail = fiDetails[ii];
			   break;
		   }
	   }
       if(fiDetail != null)
       {
    	   String Altitude = fiDetail.Altitude;
   	       String AircraftType = fiDetail.AircraftType;
   	       String GroundSpeed = fiDetail.Speed;
	       info = "Aircraft Type: "+ AircraftType+".\n";
	       info+= "Current Altitude: "+ Altitude+".\n";
	       info += "Current Groundspeed: "+ GroundSpeed+".";
	       AddFlightListRow(FLIGHT_DETAILS, GROUP_HEADER + " (details)", info);
	       // finish=true makes this last form fall through to AnotherFlight.
	       vxml_portion += DetailedForm(num_forms++, true, info);
	       String Latitude = fiDetail.Latitude;
	       // Position defaults to "0" when the tracking page had no coordinates.
	       if(Latitude == null)  Latitude = "0";
		   String Longitude = fiDetail.Longitude;
		   if(Longitude == null) Longitude = "0";
		   // The map screen reads these statics.
		   MapsActivity.Latitude = Latitude;
		   MapsActivity.Longitude = Longitude;		   
	}
       else
       {
           // Without tracking data, this form closes the chain: the last leg form's noinput points
           // at this number, and this form jumps to AnotherFlight.
           vxml_portion += EndForm(num_forms++);
       }

    return vxml_portion;
}

/****************************************************************************************/

public static String EndForm(int num_forms)
{
    String detailed_info = "";

    int previous = num_forms;
    if(num_forms != 0)
        previous--;
    // Has no prompt; reaching it goes straight to the AnotherFlight menu.
    detailed_info += "\n<form id=\"DetailedInfo_" + num_forms + "\">";
	detailed_info+="<block>" +
                      "<goto next=\"#AnotherFlight\" />" +
				   "</block>";
    detailed_info +="\n</form>";
   return detailed_info;
}

/*************************************************************************************/

public static String DetailedForm(int num_forms, boolean finish, String info)
{
    String detailed_info = "";

    // * goes back one form, e.g. from DetailedInfo_3 to DetailedInfo_2; form 0 points to itself.
    int previous = num_forms;
    if(num_forms == 0)
        previous = 0;
    else
        previous--;
     detailed_info += "\n<form id=\"DetailedInfo_" + num_forms + "\">"+
                      "<field name=\"MyField1\">";
   detailed_info+="<prompt bargein=\"true\">";
   detailed_info+="\n";
   detailed_info += info+"\n";
   detailed_info+="</prompt>";
   detailed_info+="<option dtmf=\"*\" value=\"star\"> </option>";
   detailed_info+="<filled>"+
                      "<goto next=\"#DetailedInfo_" + previous + "\" />" +
				   "</filled>";
   // Silence or any other input moves on to the next numbered form. With the 200ms timeout below,
   // the forms play in sequence unless the caller presses *.
   if(!finish)
   			detailed_info+="\n<noinput> <goto next=\"#DetailedInfo_" + (num_forms+1) + "\" /> </noinput>"+
                        "\n<nomatch> <goto next=\"#DetailedInfo_" + (num_forms+1) + "\" /> </nomatch>";
    else
     		detailed_info+= "\n<noinput> <goto next=\"#AnotherFlight\" /> </noinput>" +
                        "\n<nomatch> <goto next=\"#AnotherFlight\" /></nomatch>";
// This short timeout applies only inside these detail fields; the document default of 5s is set in
// the header.
detailed_info +=
     		"\n<property name=\"timeout\" value=\"200ms\"/>"+
     	"</field>";

   detailed_info +="\n</form>";
   return detailed_info;
}

/********************************************************************************************************/

public static String FlightDetailsHeader()
{
	// Opens the vxml element and leaves it open; FlightDetailsFooter closes it, so the two must
	// always be used together.
	String vxml = 
			"<?xml version=\"1.0\"?>\n" +
			"<!-- Contents of this file is covered by End User License Agreement between -->\n" +
			"<!-- Northwind Labs and User: Northwind Air Status  -->\n" +
			"<vxml version=\"2.0\">\n";
    // Pressing 0 anywhere in the document goes to FlightHelp, and a hangup goes to the
    // DLG__Disconnect_ form defined in the footer.
    vxml+="<link next=\"#FlightHelp\"> <grammar mode=\"dtmf\">0</grammar> </link>\n"+
    	  "<catch event=\"connection.disconnect.hangup\">\n"+
    	  "<goto next=\"#DLG__Disconnect_\" />\n"+
    	  "</catch>\n";
	vxml +=
			"<property name=\"timeout\" value=\"5s\"/>";
   return vxml;
}


/********************************************************************************************************/

public static String FlightDetailsFooter()
{
   // The AnotherFlight menu: key 1 replays from DetailedInfo_0, key 2 goes to GeodeMain, and *
   // disconnects.
   String footer =
   "\n<form id=\"AnotherFlight\">"+
                      "<field name=\"MyField\">"+
                      "<prompt bargein=\"true\">"+
                      "<audio src=\"AnotherFlight.wav\">" +
                    "To repeat this information, press 1. To get information for another flight press 2. To end this call press star. For help in using Flight information system press 0." +
                    "</audio>" +
                    "</prompt>"+
                    "<option dtmf=\"1\" value=\"1\"> </option>"+
                    "<option dtmf=\"2\" value=\"2\"> </option>"+
                    "<option dtmf=\"*\" value=\"star\"> </option>"+
                    "<filled><goto expritem=\"'MyField_action' + MyField\" /></filled>"+
                    "<noinput> I can't hear you.</noinput>"+
                    "<nomatch> I can't understand you.</nomatch>"+
                    "<property name=\"timeout\" value=\"5s\"/>"+
                    "</field>"+
                    "<block name=\"MyField_action1\"><goto next=\"#DetailedInfo_0\" /></block>"+
                   "<block name=\"MyField_action2\"><goto next=\"GeodeMain\" /></block>"+
                   "<block name=\"MyField_actionstar\"><disconnect /></block>\n";
        footer +=  "</form>\n"+
                   "<form id=\"FlightHelp\">"+
                   "<block>";
        // The help form plays five prompts and then returns to GeodeMain.
        footer +=  "<prompt bargein=\"true\"><audio src=\"help1.wav\">This is Help 1.</audio></prompt>"+
                   "<prompt bargein=\"true\"><audio src=\"help2.wav\">This is Help 2.</audio></prompt>"+
                   "<prompt bargein=\"true\"><audio src=\"help3.wav\">This is Help 3.</audio></prompt>"+
                   "<prompt bargein=\"true\"><audio src=\"help4.wav\">This is Help 4.</audio></prompt>"+
                   "<prompt bargein=\"true\"><audio src=\"help5.wav\">This is Help 5.</audio></prompt>";
        footer +=  "<goto next=\"GeodeMain\" /></block>\n";
        footer +="</form>\n";
        footer +=
         "<form id=\"DLG__Disconnect_\">" +
         "<block><exit/></block>\n"+
         "</form>\n";
        // FlightListVar is placed inside single quotes as the value of VAR_GeodeView, which
        // ShortForm's view object reads.
        footer +=
         "<var name=\"VAR_GeodeView\" expr=\"'"+ FlightListVar +"'\"/>\n"+
         "</vxml>";

     return footer;
}

/*************************************************************************/
   public  static String processServerError()
   {
                // Returns a complete standalone document that speaks the outage message and exits
                // the call.
                String portion1 =
                          "<?xml version=\"1.0\"?>\n" +
                          "<!-- Contents of this file is covered by End User License Agreement between -->\n" +
                          "<!-- Northwind Labs and User: Northwind Air Status  -->\n" +
                          "<vxml version=\"2.0\">\n" +
                          "<form id=\"NotExist\">"+
                          "<block>"+
                          "<prompt bargein=\"true\">"+
                          "Sorry, our server is currently down. Please, try again later.";
               String   portion3 = "</prompt>"+
                          "<exit/>"+
                          "</block>\n"+
                          "</form>"+
                          "</vxml>";

               return  portion1+portion3;
   }

/*************************************************************************/
   public  static String processFlightError(String AirlineCode,
                                                                  String FlightNumber)
   {
                // Returns a complete document that names the code and number, asks the caller to
                // check them, and returns to GeodeMain.
                String portion1 =
                          "<?xml version=\"1.0\"?>\n" +
                          "<!-- Contents of this file is covered by End User License Agreement between -->\n" +
                          "<!-- Northwind Labs and User: Northwind Air Status  -->\n" +
                          "<vxml version=\"2.0\">\n" +
                          "<form id=\"NotExist\">"+
                          "<block>"+
                          "<prompt bargein=\"true\">"+
                          "<audio src=\"WeDontHave.wav\">"+
                          "Sorry, We don't have information about flight:"+
                          "</audio>";
               // Both values go through xmlText so they can sit inside the prompt markup.
               String   portion2 = "("+xmlText(AirlineCode) +")"+"  "+xmlText(FlightNumber);
               String   portion3 = "<audio src=\"PleaseCheckCode.wav\">"+
                          "Please check Airline code or flight number."+
                          "</audio>"+
                          "</prompt>"+
                          "<goto next=\"GeodeMain\" />"+
                          "</block>\n"+
                          "</form>"+
                          "</vxml>";

               return  portion1+portion2+portion3;
   }
/*************************************************************************/
   public  static String processFlightNoData(String AirlineCode,
                                                                  String FlightNumber)
   {
                // Like processFlightError but without the request to check the code.
                String portion1 =
                          "<?xml version=\"1.0\"?>\n" +
                          "<!-- Contents of this file is covered by End User License Agreement between -->\n" +
                          "<!-- Northwind Labs and User: Northwind Air Status  -->\n" +
                          "<vxml version=\"2.0\">\n" +
                          "<form id=\"NotExist\">"+
                          "<block>"+
                          "<prompt bargein=\"true\">"+
                          "<audio src=\"WeDontHave.wav\">"+
                          "Sorry, We don't have information about flight:"+
                          "</audio>";
               String   portion2 = "("+xmlText(AirlineCode) +")"+"  "+xmlText(FlightNumber);
               String   portion3 = 
                          "</prompt>"+
                          "<goto next=\"GeodeMain\" />"+
                          "</block>\n"+
                          "</form>"+
                          "</vxml>";

     return  portion1+portion2+portion3;

	 }

/*************************************************************************/
//  Adds a row to the JSON list, or to the list variable passed to the VXML page
public static void AddFlightListRow(String section_name, String group, String section_info)
{
	// In OFF_MODE rows go only to the JSON list, and FlightListVar is left untouched.
	if(ServiceVXML.getState() == ServiceVXML.OFF_MODE)
	{
		Flightlist.addJsonRow(section_name, group, section_info);
		return;
	}
	String s = JUtilities.ASCIItoXML(section_info);
	// Appends one record in the form name|||group|||info$$$, e.g. "Departure Time|||UA 100
	// (1)|||10:05 AM$$$". The group and info are converted by ASCIItoXML, but section_name is not.
	FlightListVar = FlightListVar + section_name + "|||" + xmlText(group) + "|||" +
		s           +   "$$$";
	String stmp = FlightListVar;
	// Replaces each newline in the whole accumulated string with "%%%%", one per pass, so every
	// record stays on one line inside the VXML attribute.
	while(true)
	{
		stmp = JUtilities.strRstr(stmp, "\n", "%%%%");
		if(stmp == null)   {   return;   }
		FlightListVar = stmp;
	}
}

/*************************************************************************/
   public static void clearListContents()
   {
	   // Rows keep accumulating across flights until this is called.
	   FlightListVar = "";
   }

   private static String xmlText(String s)
   {
	   // Passes null through, so callers can wrap possibly null values.
	   if(s == null)  {  return null;  }
	   return JUtilities.ASCIItoXML(s);
   }

   public static String getAirlineName(String code2)
     {
         String name = null; // Default - not found.

         // Compares column 0 of codes2 with the code, ignoring case, and returns column 1 of the
         // first match. It returns null when nothing matches.
         for(int i = 0; i < codes2.length; i++)
            {
               String c2 = codes2[i][0];
               String nm = codes2[i][1];
               if(c2.compareToIgnoreCase(code2) == 0)  {  name = nm; break; }
             }
         if(name == null) return null;

         return name;
     }

}
