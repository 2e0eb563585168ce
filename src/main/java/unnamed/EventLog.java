/*
 * Process-wide singleton, created when the class loads, that appends each message to an in-memory
 * list together with its creation time in milliseconds since the epoch.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventLog {

	List entries = new ArrayList();

	private static EventLog instance = new EventLog();

	private EventLog(){}

	public static EventLog getInstance(){
		return instance;
	}

	public void addEntry(String toString){
		this.entries.add(new Entry(toString));
	}

	public static class Entry{

		private String message;
		private long timestamp;

		public Entry(String message){
			this.message = message;
			this.timestamp = new Date().getTime();
		}

	}

}
