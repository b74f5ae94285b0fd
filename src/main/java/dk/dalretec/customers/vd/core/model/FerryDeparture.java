package dk.dalretec.customers.vd.core.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One departure of a ferry line: its status code (NORMAL, DELAYED, CANCELLED, NORESERVATION) and
 * time. Serializable, since Ferry parcels its list of them.
 */
public class FerryDeparture implements Serializable {

	private static final long serialVersionUID = 1L;

	String statusCode;
	Date departureTime;

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public Date getDepartureTime() {
		return departureTime;
	}

	public void setDepartureTime(Date departureTime) {
		this.departureTime = departureTime;
	}

	/**
	 * True once the departure time has passed.
	 */
	public boolean isDone() {
		return departureTime.before(new Date());
	}
}
