/*
 * Holds one row of the push calendar (a day id, a display name, an on flag and a list of time
 * ranges) and converts it to and from the JSON {"day":id,"times":[{"start":s,"end":e}]} that both
 * activities pass between them. getJson and getJsonString write that shape. parseJsonString reads
 * it back into a row that has no name and is off, so callers copy its items onto their own rows by
 * matching id.
 */
package dk.dalretec.customers.vd.core.fragments;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushCalendarTimeInterval {
	private final static String LOG_TAG = "PushCalendarTimeInterval";
    public boolean on;
	String name;
	int id;
	/**
	 * The constructors leave this as an empty list; setItems stores the list it is given, not a
	 * copy.
	 */
	List<PushCalendarTimeIntervalItem> items = new ArrayList<PushCalendarTimeIntervalItem>();

    public PushCalendarTimeInterval(String name,boolean on,int id) {
        this.id = id;
        this.name = name;
        this.on = on;
    }

	public PushCalendarTimeInterval(String name,int id) {
		this.name = name;
		this.id = id;
        this.on = false;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isOn() {
		return this.on;
	}

	public void setOn(boolean on) {
		this.on = on;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public List<PushCalendarTimeIntervalItem> getItems() {
		return items;
	}

	public void setItems(List<PushCalendarTimeIntervalItem> items) {
		this.items = items;
	}

	/**
	 * A row that is off has an empty subtitle, and a row that is on with no ranges reads "Hele
	 * dagen". Otherwise the ranges are joined with " og ", e.g. "06:00 - 12:00 og 18:00 - 22:00".
	 */
	public String getDescription() {
		String result = "";
		if (isOn()) {
			if (items==null||items.isEmpty()) {
				result = "Hele dagen";

			}else {
				// create description
				for(PushCalendarTimeIntervalItem i : items){
					if(!result.isEmpty())
						result = result + " og ";
					result = result + i.toString();
				}
			}
		}


		return result;
	}

    /**
     * Returns null instead of throwing if getJson fails.
     */
    public String getJsonString() {

        String result = null;
        JSONObject json = null;
        try {
            json = getJson();
            if (json!=null) {
                result = json.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;

    }

    public JSONObject getJson() throws JSONException {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("day",this.getId());
        JSONArray jsonArrayTimes = new JSONArray();
        // go to items and add them
        for (PushCalendarTimeIntervalItem item : this.getItems()) {
            JSONObject jsontimeinterval = new JSONObject();
            jsontimeinterval.put("start",item.getFrom())
                    .put("end",item.getTo());
            jsonArrayTimes.put(jsontimeinterval);
        }

        jsonObject.put("times",jsonArrayTimes);

        return jsonObject;

    }

    /**
     * A missing or negative "day" gives null. A range with no "start" or "end" gets 0 for it,
     * which is 00:00. getJSONObject throws if an entry in "times" is not an object.
     */
    public static PushCalendarTimeInterval parseJsonString(String jsonstr) throws JSONException {

        PushCalendarTimeInterval result = new PushCalendarTimeInterval(null,-1);
        JSONObject jsonObject = new JSONObject(jsonstr);
        // get the day id
        int day = jsonObject.optInt("day",-1);
        if (day>=0) {
            result.setId(day);
            JSONArray jsonTimes = jsonObject.optJSONArray("times");
            if (jsonTimes!=null&&jsonTimes.length()>0) {
                for (int i = 0; i < jsonTimes.length(); i++) {
                    // create item
                    PushCalendarTimeIntervalItem item = new PushCalendarTimeIntervalItem(0,0);
                    // get start values
                    JSONObject jsonItem = jsonTimes.getJSONObject(i);
                    item.setFrom(jsonItem.optInt("start",0));
                    item.setTo(jsonItem.optInt("end",0));
                    // add item
                    result.getItems().add(item);
                }
            }

        }else {
            result = null;
        }
        return result;
    }
	
}
