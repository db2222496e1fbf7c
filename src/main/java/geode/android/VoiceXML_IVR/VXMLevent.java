package geode.android.VoiceXML_IVR;

import java.util.Enumeration;
import java.util.Vector;

public class VXMLevent{
	/**
	 * Shared across all instances; entries are only zeroed, never removed, so a cleared name keeps
	 * its slot.
	 */
	static Vector thrown_event_count = new Vector();
	int event;
	int reason;
	String specification;
	int count;

	/** Constructor */
	VXMLevent(int event, int reason, String specification) {
		this.event = event;
		this.reason = reason;
		this.specification = specification;
		this.count = 0;
	}

	/**
	 * Add a thrown event to the thrown event count if it is new, or increase 
	 * the count if it already exists.
	 * @param eventName The name of the thrown event
	 * @return number of times this event has been thrown 
	 */
	public static int addThrownEvents(String eventName) {
		// The loop does not stop at the first match, so every entry with this name is incremented
		// and the last one's count is returned.
		boolean exists = false;
		int num_events = 0;
		Enumeration e = thrown_event_count.elements();
		while(e.hasMoreElements()) {
			VXMLevent child = (VXMLevent)e.nextElement();
			if (child.specification.equals(eventName)) {
				child.count++;
				num_events = child.count;
				exists = true;
			}
		}
		// A new name starts at 1; a name cleared to 0 and thrown again returns 1 through the
		// increment path instead.
		if (!exists) {
			VXMLevent newEvent = new VXMLevent(0, 0, eventName);
			newEvent.count = 1;
			num_events = 1;
			thrown_event_count.addElement(newEvent);
		}
		return num_events;
	}
	
	/**
	 * Return the number of times a thrown event has been thrown.
	 * 
	 * @param eventName The name of the thrown event (i.e. noinput)
	 * @return Number of times the event has been thrown
	 */
	public static int getThrownEventCount(String eventName) {
		// Returns the first matching entry only, and 0 for a name never thrown or one that was
		// cleared.
		int count;
		Enumeration e = thrown_event_count.elements();
		while(e.hasMoreElements()) {
			VXMLevent child = (VXMLevent)e.nextElement();
			if (child.specification.equals(eventName)) {
				count = child.count;
				return count;
			}
		}
		return 0;
	}
	
	/**
	 * Clear the field type thrown event counts for recursive counting purposes
	 * within a document.
	 */
	public static void clearFieldTypeThrownEvents() {
		clearThrownEvent("noinput");
		clearThrownEvent("nomatch");
		clearThrownEvent("help");
		clearThrownEvent("error");
	}

	/**
	 * Clear the thrown event count for the event specification that was passed
	 * 
	 * @param eventName The name of the thrown event
	 */
	public static void clearThrownEvent(String eventName) {
		Enumeration e = thrown_event_count.elements();
		while(e.hasMoreElements()) {
			VXMLevent child = (VXMLevent)e.nextElement();
			if (child.specification.equals(eventName)) {
				child.count = 0;
			}
		}		
	}
	
}
