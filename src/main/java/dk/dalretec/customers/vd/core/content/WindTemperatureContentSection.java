/*
 * Builds the text rows of a map info section that sums up temperature and wind readings inside the
 * visible map box. Callers pass in the full reading lists and status messages through the setters.
 * refreshFilter then scans the readings whose position lies in the given bounds, keeps running
 * minimum and maximum values, and fills the inherited filteredData with Danish sentences that
 * getItemView puts into each row's body text. For the app named HOVEDSTADEN, the header reads only
 * as temperature and the wind row is left out.
 */
package dk.dalretec.customers.vd.core.content;

import android.content.Context;

import com.google.android.gms.maps.model.LatLngBounds;

import dk.dalretec.customers.vd.core.App;
import dk.dalretec.customers.vd.core.R;
import dk.dalretec.customers.vd.core.model.StatusMessage;
import dk.dalretec.customers.vd.core.model.Temperature;
import dk.dalretec.customers.vd.core.model.Wind;

import java.util.ArrayList;
import java.util.List;

public class WindTemperatureContentSection extends ContentSection<String>
{
	private static final String LOG_TAG = "WindTempContentSection";

	protected List<Wind> allWindData;
	protected List<Temperature> allTemperatureData;
	
	protected List<StatusMessage> statusMessagesWind = new ArrayList<StatusMessage>();
	protected List<StatusMessage> statusMessagesTemperature = new ArrayList<StatusMessage>();

	private static final String HOVEDSTADEN = "HOVEDSTADEN";
	public WindTemperatureContentSection(Context context, IOpenPopup popupDelegate)
	{
		super(context, "Temperatur og vind", popupDelegate);
		
		super.setChangeType(ContentSection.ChangeType.NOCHANGE);

		
		String app = App.getAppName(context);
		
		if(app.equalsIgnoreCase(HOVEDSTADEN))
			super.setHeadertitle("Temperatur");
	}

	@Override
	public void refreshFilter(LatLngBounds box)
	{
		// Both reading lists must be set through setAllWindData and setAllTemperatureData before
		// this runs, because each is iterated directly. The cleared list then gets two or three
		// rows: road first, then air, then wind.
		filteredData.clear();
		
		int windCounter = 0;
		// Starting at -1 lets any in-bounds speed of zero or more replace it. Whether readings
		// were found is decided by windCounter, not by windMax.
		double windMax = -1;
		for(Wind wind : allWindData)
		{
			if(wind.isWithinBounds(box))
			{
				windMax = getMax(wind.getWindSpeed(), windMax);
				windCounter++;
			}
		}
		String windString;
		if(windCounter == 0)
		{
			windString = "Der er ingen vindmålinger i området.";
		}
		else
		{
			// A maximum of exactly zero gets its own wording. Otherwise intValue truncates toward
			// zero, so a maximum of 7.8 m/s is shown as 7.
			if(windMax == 0)
				windString = "Det blæser 0 m/s i området";
			else
				windString = "Det blæser op til " + Double.valueOf(windMax).intValue() + " m/s i området.";
		}

		
		int counter = 0;
		double minRoad = Double.MAX_VALUE;
		// The extremes start at opposite ends of the double range, so the first in-bounds reading
		// sets both the minimum and the maximum.
		double maxRoad = -Double.MAX_VALUE;
		double minAir = Double.MAX_VALUE;
		double maxAir = -Double.MAX_VALUE;
		for(Temperature temperature : allTemperatureData)
		{
			if(temperature.isWithinBounds(box))
			{
				minRoad = getMin(temperature.getRoadTemp(), minRoad);
				maxRoad = getMax(temperature.getRoadTemp(), maxRoad);
				minAir = getMin(temperature.getAirTemp(), minAir);
				maxAir = getMax(temperature.getAirTemp(), maxAir);
				counter++;
			}
		}

		String roadString;
		String airString;

		// These are converted before the empty check, but they are only used when counter is above
		// zero. Truncation goes toward zero, so -2.7 becomes -2.
		int minRoadInt = Double.valueOf(minRoad).intValue();
		int maxRoadInt = Double.valueOf(maxRoad).intValue();
		int minAirInt = Double.valueOf(minAir).intValue();
		int maxAirInt = Double.valueOf(maxAir).intValue();
		
		if(counter == 0)
		{
			roadString = "Der er ingen vejtemperaturmålinger i området";
			airString = "Der er ingen lufttemperaturmålinger i området";
		}
		else
		{
			// Readings of 1.4° and 1.9° both truncate to 1, so a single value is shown instead of
			// a range.
			if(minRoadInt == maxRoadInt)
				roadString = "Vejtemperaturen i området er " + minRoadInt + "°";
			else
				roadString = "Vejtemperaturen i området er mellem " + minRoadInt + "° og " + maxRoadInt + "°";
			if(minAirInt == maxAirInt)
				airString = "Lufttemperaturen i området er " + minAirInt + "°";
			else
				airString = "Lufttemperaturen i området er mellem " + minAirInt + "° og " + maxAirInt + "°";
		}

		final String appName = App.getAppName(context);

		filteredData.add(roadString);
		filteredData.add(airString);

		if(!appName.equalsIgnoreCase(HOVEDSTADEN))		
			filteredData.add(windString);
	}

	protected double getMax(double val1, double lastMax)
	{
		if (val1 > lastMax)
			return val1;

		return lastMax;
	}

	protected double getMin(double val1, double lastMin)
	{
		if (val1 < lastMin)
			return val1;

		return lastMin;
	}

	@Override
	protected int getRowViewId()
	{
		return R.layout.infotable_item_windtemperature;
	}

	@Override
	protected void getItemView(String textString, ViewHolder holder)
	{
	    holder.body.setText(textString);
	}

	public void setAllTemperatureData(List<Temperature> temperatureMarkers)
	{
		allTemperatureData = temperatureMarkers;
	}

	public void setAllWindData(List<Wind> windMarkers)
	{
		this.allWindData = windMarkers;
	}

	public List<StatusMessage> getStatusMessagesWind() {
		return statusMessagesWind;
	}

	public void setStatusMessagesWind(List<StatusMessage> statusMessagesWind) {
		this.statusMessagesWind = statusMessagesWind;
		
		// Each of the two setters rebuilds the inherited statusMessages from both lists, with
		// temperature messages first. The combined order is therefore the same whichever setter
		// runs last.
		statusMessages.clear();
		statusMessages.addAll(statusMessagesTemperature);
		statusMessages.addAll(statusMessagesWind);
	}

	public List<StatusMessage> getStatusMessagesTemperature() {
		return statusMessagesTemperature;
	}

	public void setStatusMessagesTemperature(List<StatusMessage> statusMessagesTemperature) {
		this.statusMessagesTemperature = statusMessagesTemperature;
		
		statusMessages.clear();
		statusMessages.addAll(statusMessagesTemperature);
		statusMessages.addAll(statusMessagesWind);
	}
}
