/*
 * Holds one time range as two counts of seconds since midnight, and converts them to and from Date
 * values and to zero-padded HH:MM text for the chooser's buttons and the row descriptions.
 */
package dk.dalretec.customers.vd.core.fragments;

import java.util.Calendar;
import java.util.Date;

public class PushCalendarTimeIntervalItem {

	// seconds from 00:00
	int from = 0;
	int to = 0;

	public PushCalendarTimeIntervalItem(int from,int to) {
		this.from = from;
		this.to = to;
	}

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public void setFrom(Date fromdate) {
		this.from = getValfromDate(fromdate);
	}

	public int getTo() {
		return to;
	}

	public void setTo(int to) {
		this.to = to;
	}

	public void setTo(Date todate) {
		this.to = getValfromDate(todate);
	}

	/**
	 * Keeps only the hour and minute, so any seconds in the Date are dropped; 07:30:45 gives
	 * 27000.
	 */
	public int getValfromDate(Date d) {

		Calendar cal = Calendar.getInstance();
		cal.setTime(d);
		int hours = cal.get(Calendar.HOUR_OF_DAY);
		int minutes = cal.get(Calendar.MINUTE);
		return (hours*60*60)+(minutes*60);
	}

	public Date getDatefromVal(int val) {

		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		cal.set(Calendar.HOUR_OF_DAY,getHours(val));
		cal.set(Calendar.MINUTE,getMinutes(val));
		return cal.getTime();
	}

	public int getHours(int val) {
		// Both operands are int, so the division already truncates: 27000 gives 7, and getMinutes
		// then gives (27000 - 25200) / 60 = 30.
		return (int) Math.floor(val / 60 / 60);

	}

	public int getMinutes(int val) {
		int h = getHours(val);
		return (val - (h * 60 * 60))  / 60;
	}

	/**
	 * Pads each part to two digits; from = 3900 gives "01:05".
	 */
	public String getFromAsString() {
		int h = getHours(getFrom());
		int m = getMinutes(getFrom());

		String ht = "";
		if (h<10) ht =ht+ "0";
		ht = ht+h;
		String mt = "";
		if (m<10) mt = mt+"0";
		mt=mt+m;

		return ht+":"+mt;
	}

	public String getToAsString() {
		int h = getHours(getTo());
		int m = getMinutes(getTo());

		String ht = "";
		if (h<10) ht =ht+ "0";
		ht = ht+h;
		String mt = "";
		if (m<10) mt = mt+"0";
		mt=mt+m;

		return ht+":"+mt;
	}

	/* from and to as hour:minute description */
	public String toString() {
		// 00:00 is a time like any other: from=0, to=21600 gives "00:00 - 06:00".
		return this.getFromAsString() + " - " + this.getToAsString();
	}
}
