package certa.vics.compiler;

import java.util.ArrayList;

/**
 * A schedule of the program: number 1..12, type 1 BOOL, 2 INT, 3 FLOAT; events by day (0..6 =
 * Mon..Sun, 7 = holiday), at most MAX_EVENTS a day.
 */
public class Schedule {
	public static final int DAYS = 8;
	public static final int MAX_EVENTS = 8;

	public static class Event {
		public int hour, minute;
		public double value;

		public Event(int hour, int minute, double value) {
			this.hour = hour;
			this.minute = minute;
			this.value = value;
		}
	}

	public int number;
	public int type;
	@SuppressWarnings("unchecked")
	public final ArrayList<Event>[] events = new ArrayList[DAYS];

	public Schedule(int number, int type) {
		this.number = number;
		this.type = type;
		for (int i = 0; i < DAYS; i++)
			events[i] = new ArrayList<>();
	}
}
