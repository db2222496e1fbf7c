/*
 * Holds one flight's status details as strings, plus a vector of waypoints, all null until filled.
 * clear() sets every field back to null, waypoints included, so one instance can be reused without
 * carrying values over.
 */
package geode.android.VoiceXML_IVR;

import java.util.Vector;

public class FlightInfoData {
    String Airline = null;
    String FlightNumber = null;
    String From = null;
    String FromAirportCode = null;
    String To = null;
    String ToAirportCode = null;
    String Status = null;
    String Departure = null;
    String Arrival = null;
    String Speed = null;
    String Altitude = null;
    String RemainingFlightTime = null;
    String AircraftType = null;
    String Longitude = null;
    String Latitude = null;
    
    Vector waypoints = null;
    
    public void   clear(){
        
    Airline = null;
    FlightNumber = null;
    From = null;
    FromAirportCode = null;
    To = null;
    ToAirportCode = null;
    Status = null;
    Departure = null;
    Arrival = null;
    RemainingFlightTime = null;
    AircraftType = null;
    Speed = null;
    Altitude = null;
    Latitude = null;
    Longitude = null;
    
    waypoints = null;

    }
}
