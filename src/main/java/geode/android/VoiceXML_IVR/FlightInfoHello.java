/*
 * Turns an HTML flight page into plain text and then into VoiceXML forms describing the flight.
 * GetCleanText cuts the page, marks each flight leg with GEODE_SEPARATOR_FLIGHT_INFO_START and END
 * lines, and keeps one text line per tag gap. ProcessFlightInfo checks that text for error
 * phrases, then joins the header, a summary from GetShortInfo, the per-leg forms from
 * DetailedForms and the footer. Every value lookup goes through getValueFromChunk, which returns
 * the line after a label. Along the way rows are added to FlightInfo's list and coordinates are
 * written to MapsActivity's static fields, so GetCleanText must run before ProcessFlightInfo.
 */
package geode.android.VoiceXML_IVR;

public class FlightInfoHello
{
	public final static String FLIGHT_DETAILS = "Flight Details";

	/**
	 * Produces the line-per-value text that every other method here parses, with separator lines
	 * marking each leg.
	 */
	public static String GetCleanText(String fileText)
	{
		String cleanText = "";
		int start;
		{
			boolean flagNormal;

			// Everything from "var airports" on is dropped; a match at index 0 is not cut because
			// the test is start > 0.
			start = JUtilities.strstr(fileText, "var airports", 0);
			if (start > 0)
			{
				fileText = fileText.substring(0, start);
			}

			// flagNormal records which page layout was found; the layout without the h3 header
			// gets its separator built later from the "from" line.
			if (JUtilities.strstr(fileText, "<hr/><h3 style=\"font-size:18px;\">", 0) >= 0)
			{
				flagNormal = true;

				// Each pass takes strRstr's result until it returns null, so every header
				// occurrence becomes a START separator line.
				for (;;)
				{
					String Stmp;

					Stmp = JUtilities.strRstr(fileText, "<hr/><h3 style=\"font-size:18px;\">",
							"GEODE_SEPARATOR_FLIGHT_INFO_START\r\n");

					if (Stmp == null)
						break;

					fileText = Stmp;
				}
			}
			else
			{
				flagNormal = false;
			}

			// Same repeated rewrite for the column div, which becomes the END separator that
			// DetailedForms uses to close a leg.
			for (;;)
			{
				String Stmp;

				Stmp = JUtilities.strRstr(fileText, "<div class=\"eleven columns omega\">",
						"GEODE_SEPARATOR_FLIGHT_INFO_END\r\n");

				if (Stmp == null)
					break;

				fileText = Stmp;
			}

			// keep only the text between tags that contains letters or digits
			start = 0;
			// Each gap runs from a '>' to the next '<'. For example, in "<b>Status:</b>\r\n<i>
			// Landed </i>", the gaps "Status:" and "Landed" are kept as lines, while the "\r\n"
			// gap between tags has no letter or digit and is skipped.
			for (;;)
			{
				int closed;

				closed = JUtilities.strstr(fileText, ">", start);
				if (closed < 0)
					break;

				int opened;

				opened = JUtilities.strstr(fileText, "<", closed);
				if (opened < 0)
					break;

				boolean something;

				String chunk;
				chunk = fileText.substring(closed + 1, opened);

				something = false;
				for (int i = 0; i < chunk.length(); i++)
				{
					char c;
					c = chunk.charAt(i);

					if (Character.isLetterOrDigit(c))
					{
						something = true;
						break;
					}
				}
				if (something)
				{
					chunk = JUtilities.RemoveLeadingTrailing(chunk);
					cleanText += chunk + "\r\n";
				}

				// Resuming after this '<' makes its own closing '>' the next gap start.
				start = opened + 1;
			}

			// ProcessFlightInfo reads the airline name between this "Title:" and the word
			// "Flight".
			cleanText = "Title: " + cleanText;

			if (!flagNormal)
			{
				String FlightStatus = getValueFromChunk(cleanText, "Status:");
				if (FlightStatus != null)
				{
					FlightStatus = JUtilities.RemoveWhiteSpacesExceptBlank(FlightStatus);
				}
				start = JUtilities.strstr(cleanText, "from", 0);
				if (start >= 0)
				{
					// Appends " (status) " to the end of the line holding the first "from", which
					// is the line GetShortInfo later splits at its parenthesis.
					String Stmp = JUtilities.strRstr(cleanText, "\r\n", " (" + FlightStatus + ") \r\n", start);
					if (Stmp != null)
					{
						cleanText = Stmp;
					}
					// Turning that "from" into a START separator gives this layout a leg block
					// like the normal layout has.
					Stmp = JUtilities.strRstr(cleanText, "from", "GEODE_SEPARATOR_FLIGHT_INFO_START\r\n");
					if (Stmp != null)
					{
						cleanText = Stmp;
					}
				}
			}

		}

		return cleanText;
	}

	/**
	 * Returns the concatenated forms: one header form, three forms per separator block, then a
	 * details form or an end form. Returns null if the loop runs past 200 forms.
	 */
	public static String DetailedForms(String cleanText, String Airline, String FlightNumber)
	{
		String vxml_portion = "";
		int start, end;
		int num_forms = 0, num_group;
		String Stmp, GROUP, GROUP_HEADER, FlightStatus, RemainingTime;
		String info;
		int startBlock = 0;

		info = Airline + " " + FlightNumber + ".";
		GROUP_HEADER = Airline + " " + FlightNumber;
		num_forms = 0;
		num_group = 0;
		// Form 0 carries just the airline and flight number.
		vxml_portion += FlightInfo.DetailedForm(num_forms++, false, info);
		// num_forms is 1 + 3k after k blocks, so the 67th block raises it to 202, the loop ends,
		// and the method returns null.
		while (num_forms <= 200)
		{
			num_group++;
			GROUP = GROUP_HEADER + " (" + num_group + ")";
			String chunk = null;

			int endBlock;

			// each separated block describes one leg of the flight
			if ((startBlock = JUtilities.strstr(cleanText, "GEODE_SEPARATOR_FLIGHT_INFO_START\r\n", startBlock+1))>= 0 &&
					(endBlock = JUtilities.strstr(cleanText, "GEODE_SEPARATOR_FLIGHT_INFO_END\r\n", startBlock+1))>=0 )
			{
				int itmp;

				// If another START comes before this block's END, the block is cut there so two
				// legs never merge.
				if ((itmp = JUtilities.strstr(cleanText, "GEODE_SEPARATOR_FLIGHT_INFO_START\r\n", startBlock+1 )) > 0 &&
						 itmp < endBlock )
				{
					endBlock = itmp;
				}

				// The chunk still begins with the separator line; the labels are looked up inside
				// it.
				chunk = cleanText.substring(startBlock, endBlock);



				// ************ DEPARTURE CITY ****************
				String DepartureCity = getValueFromChunk(chunk, "Departing From:");
				DepartureCity = JUtilities.ReplaceWithStateNames(JUtilities.RemoveWhiteSpacesExceptBlank(DepartureCity));
				FlightInfo.AddFlightListRow("Departure City", GROUP, DepartureCity);



				String DepartureTime = getValueFromChunk(chunk, "Departure Time:");
				DepartureTime = JUtilities.RemoveWhiteSpacesExceptBlank(DepartureTime);
				// Keeps the text before the first parenthesis, e.g. "x (y)" becomes "x ".
				start = JUtilities.strstr(DepartureTime, "(", 0);
				if (start > 0)
				{
					DepartureTime = DepartureTime.substring(0, start );
				}
				FlightInfo.AddFlightListRow("Departure Time", GROUP, DepartureTime);

				info = "Departure City: " + DepartureCity + ".\n" + "Departure time: " + DepartureTime + ".\n";
				info = JUtilities.phraseToDateWords(info, true);
				vxml_portion += FlightInfo.DetailedForm(num_forms++, false, info);



				String ArrivalCity = getValueFromChunk(chunk, "Arriving In:");
				ArrivalCity = JUtilities.ReplaceWithStateNames(JUtilities.RemoveWhiteSpacesExceptBlank(ArrivalCity));
				FlightInfo.AddFlightListRow("Arrival City", GROUP, ArrivalCity);


				String ArrivalTime = getValueFromChunk(chunk, "Arrival Time:");
				ArrivalTime = JUtilities.RemoveWhiteSpacesExceptBlank(ArrivalTime);
				start = JUtilities.strstr(ArrivalTime, "(", 0);
				if (start > 0)
				{
					ArrivalTime = ArrivalTime.substring(0, start);
				}
				FlightInfo.AddFlightListRow("Arrival Time", GROUP, ArrivalTime);

				info = "Arriving City: " + ArrivalCity + ".\n" + "Arriving time: " + ArrivalTime + ".\n";
				info = JUtilities.phraseToDateWords(info, true);
				vxml_portion += FlightInfo.DetailedForm(num_forms++, false, info);


				// ************* FLIGHT STATUS ******************
				FlightStatus = getValueFromChunk(chunk, "Status:");
				FlightStatus = JUtilities.RemoveWhiteSpacesExceptBlank(FlightStatus);

				// Statuses containing "Enroute" are rewritten so the single "Inflight" test below
				// covers both.
				Stmp = JUtilities.strRstr(FlightStatus, "Enroute", "Inflight");
				if (Stmp != null)
				{
					FlightStatus = Stmp;
				}

				if (JUtilities.strstrCase(FlightStatus, "Inflight", 0) < 0)
				{
					FlightInfo.AddFlightListRow("Flight Status", GROUP, FlightStatus);
					info = "Flight Status: " + FlightStatus + ".\n";
				}
				else
				{
					// Time Left is read from the whole text, so every in-flight leg uses its first
					// occurrence.
					RemainingTime = getValueFromChunk(cleanText, "Time Left:");

					String newPhrase = JUtilities.RemainingTimeWords(JUtilities.phraseRemainingTime(RemainingTime));
					// A null phrase falls back to reporting the plain status.
					if (newPhrase != null)
					{
						FlightInfo.AddFlightListRow("Remaining Flight Time", GROUP, newPhrase);
						info = "Flight Status: " + FlightStatus + ".\n"+ "Remaining Flight Time: " + newPhrase + ".\n";

					}
					else
					{
						FlightInfo.AddFlightListRow("Flight Status", GROUP, FlightStatus);
						info = "Flight Status: " + FlightStatus + ".\n";
					}
				}
				vxml_portion += FlightInfo.DetailedForm(num_forms++, false, info);
				continue;
			}

			GROUP = GROUP_HEADER + " (" + num_group + ")";


			// A page with an Altitude label gets the aircraft details form; otherwise the forms
			// are closed with EndForm.
			String Altitude = getValueFromChunk(cleanText, "Altitude:");

			boolean isAltitude=false;
			if (Altitude != null)
			{
				isAltitude = true;
			}
			else
				isAltitude = false;

			if (isAltitude)
			{
				String Manufacturer = getValueFromChunk(cleanText, "Manufacturer:");
				if (Manufacturer != null)
					Manufacturer = JUtilities.RemoveWhiteSpacesExceptBlank(Manufacturer);

				String Model = getValueFromChunk(cleanText, "Model:");

				if (Model != null)
				{
					Model = JUtilities.RemoveWhiteSpacesExceptBlank(Model);
					// The model is cut at its first hyphen, then strRstr is applied with "Model"
					// and a space.
					start = JUtilities.strstr(Model, "-", 0);
					if (start > 0)
					{
						Model = Model.substring(0, start );
					}
					Stmp = JUtilities.strRstr(Model, "Model", " ");
					if (Stmp != null)
					{
						Model = Stmp;
					}
				}
				String AircraftType = Manufacturer + " " + Model;

				Altitude = JUtilities.RemoveWhiteSpacesExceptBlank(Altitude);

				String GroundSpeed = getValueFromChunk(cleanText, "Speed:");
				if (GroundSpeed != null)
				{
					GroundSpeed = JUtilities.RemoveWhiteSpacesExceptBlank(GroundSpeed);
					// Speed is cut at the first slash.
					start = JUtilities.strstr(GroundSpeed, "/", 0);
					if (start > 0)
					{
						GroundSpeed = GroundSpeed.substring(0, start);
					}
				}


				String Heading = getValueFromChunk(cleanText, "Bearing:");
				Heading = JUtilities.RemoveWhiteSpacesExceptBlank(Heading);
				// The degree entity is passed to strRstr with a blank, leaving the number before
				// "degrees" in the spoken text.
				Stmp = JUtilities.strRstr(Heading, "&deg;", " ");
				if (Stmp != null) Heading = Stmp;


				info = "Aircraft Type: " + AircraftType + ".\n" + "Current Altitude: " + Altitude + ".\n"
					+ "Current Groundspeed: " + GroundSpeed + ".\n" + "Current Heading: " + Heading + "degrees.";

				FlightInfo.AddFlightListRow(FLIGHT_DETAILS, GROUP_HEADER + " (details)", info);
				// This is the only form built here with true as its second argument.
				vxml_portion += FlightInfo.DetailedForm(num_forms++, true, info);

				String LatLong = getValueFromChunk(cleanText, "Coordinates:");
				String Latitude = "0";
				String Longitude = "0";

				// With "40.64, -73.78&deg;", latitude becomes "40.64" and longitude "-73.78".
				// Without a comma after index 0, both stay "0".
				if (LatLong != null)
				{
					end = JUtilities.strstr(LatLong, ",", 0);
					if ( end > 0 )
					{
						Latitude = JUtilities.RemoveWhiteSpaces(LatLong.substring(0, end));
						start = end + 1;
						end = JUtilities.strstr(LatLong, "&deg;", start);
						Longitude = JUtilities.RemoveWhiteSpaces(end < 0 ? LatLong.substring(start) : LatLong.substring(start, end));
					}
				}
				// MAPS: LATITUDE, LONGITUDE
				MapsActivity.Latitude = Latitude;
				MapsActivity.Longitude = Longitude;
			}
			else
			{
				// The closing form still takes the next form number.
				vxml_portion += FlightInfo.EndForm(num_forms++);
			}
			// The loop body ends here whenever no further separator block exists, so the loop only
			// repeats through the continue above.
			return vxml_portion;
		}
		return null;
	}

	/**
	 * Builds the VoiceXML script for the flight described in cleanText.
	 * @param cleanText text produced by GetCleanText
	 * @param AirCode airline code
	 * @param FlNumber flight number
	 * @return the VoiceXML script, or an error script
	 */
	public static String ProcessFlightInfo(String cleanText, String AirCode, String FlNumber)
	{
		String vxml = "";

		{
			int start;

			// A match at index 0 is ignored, which cleanText never has because it starts with
			// "Title: ".
			start = JUtilities.strstrCase(cleanText, "Invalid", 0);
			if (start > 0)
			{
				vxml = FlightInfo.processFlightError(AirCode, FlNumber);
			}
			else if (JUtilities.strstrCase(cleanText, "No records found", 0) > 0)
			{
				vxml = FlightInfo.processFlightError(AirCode, FlNumber);
			}
			else
			{
				String Airline;
				// Without the "Title: ... Flight" pair the text cannot be named, so an error
				// script is produced.
				Airline = JUtilities.Between(cleanText, "Title:", "Flight", 0);
				if (Airline == null)
				{
					vxml = FlightInfo.processFlightError(AirCode, FlNumber);
				}
				else
				{
					String FlightNumber;

					Airline = JUtilities.RemoveLeadingTrailing(Airline);
					FlightNumber = FlNumber;

					String info2;
					info2 = GetShortInfo(cleanText);
					String GROUP = Airline + " " + FlightNumber;
					String stmp;


					stmp = FlightInfo.ShortForm(Airline + " " + FlightNumber + "\n" + info2);
					if (stmp == null)
					{
						vxml = FlightInfo.processFlightError(AirCode, FlNumber);
					}
					else
					{
						String vxml_portion;

						vxml = FlightInfo.FlightDetailsHeader();
						vxml += stmp;
						// The INFO row is added before DetailedForms adds the per-leg rows.
						FlightInfo.AddFlightListRow("INFO", GROUP, info2);

						// Any exception while parsing the legs gives the server-error script
						// instead of a partial one.
						try
						{
							vxml_portion = DetailedForms(cleanText, Airline, FlightNumber);
						}
						catch (Exception e)
						{
							vxml = FlightInfo.processServerError();
							return vxml;
						}


						if (vxml_portion == null)
						{
							vxml = FlightInfo.processFlightError(AirCode, FlNumber);
						}
						else
						{
							vxml += vxml_portion;
							vxml += FlightInfo.FlightDetailsFooter();
							// The full script is also printed to standard output.
							System.out.println("\n\n\n" + vxml);
						}
					}
				}
			}
		}

		return vxml;
	}

	/**
	 * Get info from both shortform of From and to, and flight status
	 * @param text
	 * @return
	 */
	public static String GetShortInfo(String text)
	{
		String FromTo, FlightStatus, INFO = null, stmp;
		int open, i;
		int startBlock = 0;

		// Handles at most 100 separator blocks; returns null if no START separator exists.
		for (i = 0; i < 100; i++)
		{
			startBlock = JUtilities.strstr(text, "GEODE_SEPARATOR_FLIGHT_INFO_START\r\n", startBlock + 1);
			if (startBlock < 0)
				return INFO;

			if (INFO == null)
				INFO = "";

			// Only the single line right after the separator is read; the search starts one
			// character in, so an empty first line is skipped.
			int chunkStart = startBlock + "GEODE_SEPARATOR_FLIGHT_INFO_START\r\n".length();

			int chunkEnd = JUtilities.strstr(text, "\r\n", chunkStart + 1);
			if (chunkEnd < 0)
				return null;

			String chunk = text.substring(chunkStart, chunkEnd);

			// A line without a parenthesized status makes the whole summary null, which
			// ProcessFlightInfo then passes to ShortForm.
			open = JUtilities.strstr(chunk, "(", 0);
			if (open < 0)
				return null;

			FromTo = chunk.substring(0, open);
			FromTo = JUtilities.RemoveLeadingTrailing(FromTo);

			FlightStatus = JUtilities.Between(chunk, "("/*opener*/, ")"/*closer*/);
			if (FlightStatus == null)
				return null;

			FlightStatus = JUtilities.RemoveLeadingTrailing(FlightStatus);
			stmp = JUtilities.strRstr(FlightStatus, "Enroute", "In flight");
			if (stmp != null)
				FlightStatus = stmp;

			// For "JFK to LAX (Enroute)" this adds "From JFK to LAX." and a status line with the
			// strRstr rewrite of Enroute applied.
			INFO += "From " + FromTo + ".\n";
			INFO += "Flight Status: " + FlightStatus + ".\n";

		}
		return INFO;
	}

	/**
	 * Returns the line that follows the first occurrence of findKey in the chunk.
	 * @param chunk
	 * @param findKey
	 * @return null if not found, otherwise value of the found line
	 */
	public static String getValueFromChunk(String chunk, String findKey)
	{
		String value;
		// Between, starting at the label, returns the line that follows it, e.g.
		// "Status:\r\nLanded\r\n" gives "Landed".
		int start = JUtilities.strstr(chunk, findKey, 0);
		if (start < 0)
		{
			value = null;
		}
		else
		{
			value = JUtilities.Between(chunk, "\r\n", "\r\n", start);
		}

		return value;
	}
}
