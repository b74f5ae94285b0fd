/*
 * A collapsible list section that keeps a full data list and a filtered copy and renders them as
 * list rows: row 0 is a header, the last row is a footer, and the rows between are optional status
 * messages followed by data items. refreshFilter rebuilds filteredData from allData. getCount
 * sizes the rows from the collapsed flag, showSize and statusMessages. getView and click both map
 * a row position back to a status message or a filteredData index with the same offsets, so those
 * three methods must change together. Subclasses supply the row layout through getRowViewId and
 * fill its ViewHolder through getItemView.
 */
package dk.dalretec.customers.vd.core.content;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLngBounds;

import dk.dalretec.customers.vd.core.MainActivity;
import dk.dalretec.customers.vd.core.R;
import dk.dalretec.customers.vd.core.model.StatusMessage;
import dk.dalretec.customers.vd.core.util.Util;

import java.util.ArrayList;
import java.util.List;

public abstract class ContentSection<T> {
    private static final String LOG_TAG = "ContentSection";
    /**
     * Chooses the header badge in getView: NOCHANGE shows none; CHANGEFLAG and CHANGEHEADER show a
     * red "!" when getChangeCount is above zero and a grey circle otherwise; CHANGENUMBER shows
     * the filteredData size.
     */
    public static enum ChangeType {
        NOCHANGE, CHANGEHEADER, CHANGEFLAG, CHANGENUMBER
    }

    /**
     * With SHOW, statusMessages take rows 1..n ahead of the data rows and are added to getCount.
     */
    public static enum StatusMessageShow {
        NOSHOW, SHOW
    }

    /**
     * Static, so they are shared by every section, and each constructor reloads all three from the
     * same asset files.
     */
    static Typeface customTypeface;

    static Typeface customTypefaceBold;

    static Typeface customTypefaceItalic;

    /**
     * Starting collapsed means a new section shows only its header and footer, because getCount
     * returns 2.
     */
    protected boolean collapsed = true;

    public void setHeadertitle(String headertitle) {
        this.headertitle = headertitle;
    }

    protected String headertitle;

    public String getHeadertitle() {
        return headertitle;
    }

    public ContentSection(Context context, String headertitle, IOpenPopup popupDelegate)
    {
        this.headertitle = headertitle;
        this.context = context;
        allData = new ArrayList<T>();
        filteredData = new ArrayList<T>();
        this.popupDelegate = popupDelegate;

        customTypeface = Typeface.createFromAsset(context.getAssets(),
                "HelveticaNeueLTStd-Roman.otf");
        customTypefaceBold = Typeface.createFromAsset(context.getAssets(),
                "HelveticaNeueLTStd-Bd.otf");
        customTypefaceItalic = Typeface.createFromAsset(context.getAssets(),
                "HelveticaNeueLTStd-It.otf");

    }



    /**
     * Maximum number of data rows shown while expanded. Expanding through the header resets it to
     * 3, and each "more" footer click adds 10, capped at the filteredData size.
     */
    protected int showSize = 3;

    protected Context context;

    protected IOpenPopup popupDelegate;

    protected List<T> allData;

    protected List<T> filteredData;

    /**
     * Stays 0 in this class; TrafficContentSection overrides getChangeCount rather than setting
     * this field.
     */
    protected int changeCount = 0;

    /**
     * Stores the list reference as given; filteredData keeps its old contents until refreshFilter
     * runs.
     */
    public void setAllData(List<T> data)
    {
        allData = data;
    }

    /**
     * The base version ignores the box and copies allData into a new list, so later changes to
     * allData do not appear until the next refresh.
     */
    public void refreshFilter(LatLngBounds box) {
        filteredData = new ArrayList<T>();
        filteredData.addAll(allData);
    }

    public int getChangeCount()
    {
        return changeCount;
    }

    public List<T> getFilteredData() {
        return filteredData;
    }

    protected boolean isCollapsed() {
        return collapsed;
    }

    protected void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    public int getShowSize() {
        return showSize;
    }

    public void setShowSize(int showSize) {
        this.showSize = showSize;
    }

    /**
     * Collapsed gives header plus footer only. Expanded gives 2 plus min(filteredData size,
     * showSize), plus the status messages when SHOW. Example: 5 items, showSize 3, 2 messages
     * shown gives 3 + 2 + 2 = 7 rows.
     */
    public int getCount() {
        if (collapsed) {
            return 2;
        } else {
            return filteredData.size() > showSize ? (statusMessageShow == StatusMessageShow.NOSHOW ? showSize + 2 : showSize + 2 + statusMessages.size() ) : 
            	(statusMessageShow == StatusMessageShow.NOSHOW ? filteredData.size() + 2 : filteredData.size() + 2 + statusMessages.size() );
        }

    }

    /**
     * Every row reports an empty item and view type 0; getView tells the rows apart by position
     * alone.
     */
    public Object getItem(int index) {
        return "";
    }

    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Only data rows reuse convertView. Header, footer and status-message rows are inflated fresh
     * on each call.
     */
    public View getView(Context context, int position, View convertView,
            ViewGroup parent, ContentFragment contentFragment) {

        Log.i(LOG_TAG, getClass().getCanonicalName() + ": getView()");
        Log.i(LOG_TAG, getClass().getCanonicalName() + ": statusMessages.size(): " + statusMessages.size());

        // Grey is the default, and while it stays grey both colour strips are hidden rather than
        // recoloured.
        int headerImageId = R.color.infotable_header_grey;

        if (contentFragment != null) {
            MainActivity activity = (MainActivity) contentFragment
                    .getActivity();
            if (activity != null) {
                // The cast requires the hosting activity to be a MainActivity, which picks this
                // section's strip colour.
                headerImageId = activity.headerImageId(this);
            }
        }

        LayoutInflater inflator = LayoutInflater.from(context);
        // Placeholder only; each branch below replaces v with its own layout.
        View v = inflator.inflate(android.R.layout.simple_list_item_1, null);
        TextView view1 = (TextView) v.findViewById(android.R.id.text1);

        if (position == 0) {
            // Header
            v = inflator.inflate(R.layout.infotable_header, null);

            RelativeLayout color_strip_top = (RelativeLayout) v.findViewById(R.id.color_strip_top);

            if (color_strip_top != null) {

                if (headerImageId != R.color.infotable_header_grey) {
                    // The strip background must resolve to a GradientDrawable for this cast to
                    // succeed. mutate gives this strip its own colour, not the one all strips share.
                    GradientDrawable d = (GradientDrawable)color_strip_top.getBackground().getCurrent().mutate();
                    int color = context.getResources().getColor(headerImageId);
                    d.setColor(color);
                } else {
                    color_strip_top.setVisibility(View.INVISIBLE);
                }
            }

            TextView textViewHeaderTitle = (TextView) v
                    .findViewById(R.id.headertitle);
            textViewHeaderTitle.setText(headertitle);
            textViewHeaderTitle.setTypeface(customTypefaceBold);

            TextView textview = (TextView) v
                    .findViewById(R.id.changedtitle);
            LinearLayout circleRed = (LinearLayout) v
                    .findViewById(R.id.changedcirclered);
            LinearLayout circleGray = (LinearLayout) v
                    .findViewById(R.id.changedcirclegray);
            ImageView imageRightArrow = (ImageView) v
                    .findViewById(R.id.contentarrowright);
            ImageView imageDownArrow = (ImageView) v
                    .findViewById(R.id.contentarrowdown);

            // All badge views start hidden, and only those that fit the current state and change
            // type are shown below.
            circleRed.setVisibility(View.GONE);
            circleGray.setVisibility(View.GONE);
            textview.setVisibility(View.GONE);
            imageRightArrow.setVisibility(View.GONE);
            imageDownArrow.setVisibility(View.GONE);

            // A collapsed header always shows the right arrow, dimmed to 0.4 alpha when there is
            // nothing to expand (no data and no shown status messages). An expanded header shows
            // the down arrow only when there is something listed.
            if (collapsed) {
                // Put on collapse arrows
                imageRightArrow.setVisibility(View.VISIBLE);
                if (filteredData.size() > 0
                        || (statusMessageShow == StatusMessageShow.SHOW && statusMessages.size() > 0)) {
                    imageRightArrow.setAlpha(1.0f);
                } else {
                    imageRightArrow.setAlpha(0.4f);
                }
            } else {
                if (filteredData.size() > 0
                        || (statusMessageShow == StatusMessageShow.SHOW && statusMessages.size() > 0))
                {
                    if (!collapsed) {
                        imageDownArrow.setVisibility(View.VISIBLE);
                    }
                }
            }

            if (getChangeType() != ChangeType.NOCHANGE) {
                if (getChangeType() == ChangeType.CHANGEFLAG
                        || getChangeType() == ChangeType.CHANGEHEADER) {
                    if (getChangeCount() > 0) {
                        circleRed.setVisibility(View.VISIBLE);
                        textview.setVisibility(View.VISIBLE);
                        textview.setTextColor(context.getResources().getColor(
                                R.color.white));
                        textview.setText("!");
                    } else {
                        circleGray.setVisibility(View.VISIBLE);
                    }
                } else if (getChangeType() == ChangeType.CHANGENUMBER) {
                    textview.setVisibility(View.VISIBLE);
                    if (getChangeCount() > 0) {
                        circleRed.setVisibility(View.VISIBLE);
                        textview.setTextColor(context.getResources().getColor(
                                R.color.white));
                        // The number is the filtered item count, not the change count; the change
                        // count only chooses red versus grey. Example: 4 events in view with 1
                        // changed gives a red circle showing "4".
                        textview.setText(getIntAsText(filteredData.size()));

                    } else {
                        // The badge text colour comes from a theme attribute resolved to a colour
                        // resource id.
                        textview.setTextColor(context.getResources().getColor(getThemeColorID(R.attr.vd__sidemenu_header_bottom1)));
                        textview.setText(getIntAsText(filteredData.size()));
                        circleGray.setVisibility(View.VISIBLE);
                    }
                }
            }

        } else if (position == getCount() - 1) {
            // Footer
            if (filteredData.size() > showSize && !collapsed) {
                // More button
                view1.setText("Footer with more");
                // The "more" footer appears only while expanded with more filtered items than
                // showSize, matching the footer test in click.
                v = inflator.inflate(R.layout.infotable_footermore, null);
            } else {
                // Normal footer
                view1.setText("Footer");
                v = inflator.inflate(R.layout.infotable_footer, null);

                RelativeLayout color_strip_bottom = (RelativeLayout) v.findViewById(R.id.color_strip_bottom);

                // A collapsed footer closes the card with rounded light grey bottom corners and
                // gets a strip coloured like the header.
                if (collapsed) {
                    v.findViewById(R.id.infotable_footer)
                            .setBackgroundResource(R.drawable.layout_corner_radius_light_grey_bottom);

                    if (color_strip_bottom != null) {
                        if (headerImageId != R.color.infotable_header_grey) {
                            GradientDrawable d = (GradientDrawable)color_strip_bottom.getBackground().getCurrent();
                            int color = context.getResources().getColor(headerImageId);
                            d.setColor(color);
                        } else {
                            color_strip_bottom.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    // No null check here, so the footer layout must contain color_strip_bottom.
                    color_strip_bottom.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            // Content
        	if (position < statusMessages.size()+1 && statusMessageShow == StatusMessageShow.SHOW) {
        		// Status message
        		v = inflator.inflate(R.layout.infotable_item_default, null);

                TextView textView = (TextView) v
                        .findViewById(R.id.infotable_header);
                if (textView != null) {
                	textView.setTypeface(customTypefaceBold);
                }
                textView = (TextView) v.findViewById(R.id.infotable_body);
                if (textView != null) {
                	textView.setTypeface(customTypeface);
                }
                
                // Row 1 maps to statusMessages[0]. With 2 messages, rows 1 and 2 are messages and
                // row 3 is filteredData[0].
                StatusMessage statusMessage = statusMessages.get(position - 1);
                if (statusMessage != null) {
                    textView = (TextView)v.findViewById(R.id.infotable_header);
                    textView.setText(statusMessage.getTitle());

                    textView = (TextView)v.findViewById(R.id.infotable_body);
                    textView.setText(Util.stripHTML(statusMessage.getMessage()));
                    
                    // Only ERROR messages get a red title; other types keep the layout's colour.
                    if (statusMessage.getMessageType() == StatusMessage.StatusMessageType.ERROR) {
                    	textView = (TextView)v.findViewById(R.id.infotable_header);
                    	textView.setTextColor(Color.RED);
                    }

                }
        		
        	} else {
        		// Normal data
	            int statusMessageNum = 0;
	            if (statusMessageShow == StatusMessageShow.SHOW) {
	            	statusMessageNum = statusMessages.size();
	            }
	            T entity = null;
	
	            // Removes the header row and any shown status rows. Example: 2 messages shown,
	            // position 4 gives index 1.
	            int index = position - 1 - statusMessageNum;
	            // An out-of-range index is logged and leaves entity null, so the row is returned
	            // unfilled instead of throwing.
	            if (index >= filteredData.size()) {
	                Log.e(LOG_TAG, "ContentSection error " + position + " "
	                        + filteredData.size() + " " + index + " " + getClass());
	            } else {
	                entity = filteredData.get(index);
	            }
	
	            View rowView = convertView;
	            Log.i(LOG_TAG, "ContentVieW: v = " + (rowView == null ? "null" : rowView.getId()));
	            Log.i(LOG_TAG, "ContentVieW: rowView = " + getRowViewId() );
	            // A recycled row is used only when its view id equals getRowViewId(); otherwise a
	            // new row is inflated with a new ViewHolder.
	            if (rowView == null || rowView.getId() != getRowViewId()) {
	                Log.i(LOG_TAG, getClass().getCanonicalName());
	                rowView = inflator.inflate(getRowViewId(), null);
	                // configure view holder
	                ViewHolder viewHolder = new ViewHolder();
	                // Every lookup is null-checked because row layouts differ in which views they
	                // contain. Missing views leave their holder fields null, so getItemView may
	                // only touch the fields its own layout has.
	                viewHolder.heading = (TextView) rowView
	                        .findViewById(R.id.infotable_header);
	                if (viewHolder.heading != null) {
	                    viewHolder.heading.setTypeface(customTypefaceBold);
	                }
	                viewHolder.body = (TextView) rowView
	                        .findViewById(R.id.infotable_body);
	                if (viewHolder.body != null) {
	                    viewHolder.body.setTypeface(customTypeface);
	                }
	
	                viewHolder.distance = (TextView) rowView
	                        .findViewById(R.id.infotable_distance);
	                if (viewHolder.distance != null) {
	                    viewHolder.distance.setTypeface(customTypefaceBold);
	                }
	                viewHolder.time = (TextView) rowView
	                        .findViewById(R.id.infotable_time);
	                if (viewHolder.time != null) {
	                    viewHolder.time.setTypeface(customTypeface);
	                }
	
	                viewHolder.image = (ImageView) rowView
	                        .findViewById(R.id.infotable_image);
	                // A NullPointerException from a layout without an extra view is swallowed.
	                try {
	                    viewHolder.extra = (TextView) rowView
	                            .findViewById(R.id.infotable_extra);
	                    viewHolder.extra.setTypeface(customTypeface);
	                } catch (NullPointerException npe) {
	                }

	                // The holder is kept as the tag so a recycled row skips the findViewById
	                // lookups.
	                rowView.setTag(viewHolder);
	            }
	
	            // fill data
	            ViewHolder holder = (ViewHolder) rowView.getTag();
	            // entity is null only in the out-of-range case above; the reused row then keeps
	            // whatever it last showed.
	            if (entity != null) {
	                getItemView(entity, holder);
	            }

	            v = rowView;
        	}
        }

        return v;
    }

    /**
     * Returns the decimal text of the value: 7 gives "7" and 12 gives "12", since both branches do
     * the same thing.
     */
    private String getIntAsText(int intValue) {
        String data = "";

        if (intValue < 10) {
            data += intValue;
        } else {
            data += intValue;
        }

        return data;
    }

    /**
     * Uses the same position layout as getView. A header click with nothing to show opens a
     * dialog; otherwise it toggles collapsed.
     */
    public void click(int index) {
        if (index == 0) {
            if (filteredData.size() == 0 && (statusMessageShow == StatusMessageShow.NOSHOW || statusMessages.size() == 0)) {
                AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.setTitle("Ingen data for område");
                // The dialog text depends on the subclass: P4, bus, train and Twitter sections get
                // one message and every other section gets another.
                if (this instanceof P4ContentSection || this instanceof BusContentSection || this instanceof TrainContentSection || this instanceof TwitterContentSection) {
                    alertDialog.setMessage("Der er ingen aktuelle data for din app/område.");
                } else {
                    alertDialog.setMessage("Zoom ud på kortet eller vælg et andet område.");
                }
                // The listener is empty, so OK just dismisses the dialog.
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                alertDialog.show();
            } else {
                // Header
                if (collapsed) {
                    collapsed = false;
                    // Re-expanding always starts again at 3 rows, dropping any earlier "more"
                    // clicks.
                    showSize = 3;
                } else {
                    collapsed = true;
                }
            }
        } else if (index == getCount() - 1) {
            // Footer
            if (!collapsed) {
                // Example: with 15 items and showSize 3, one click gives 13; the next gives 23,
                // which is capped to 15, and the footer then stops offering "more".
                if (filteredData.size() > showSize) {
                    // More button
                    showSize = showSize + 10;

                    if (showSize > filteredData.size()) {
                    	showSize = filteredData.size();
                    }
                }
            }
        } else {
        	// Status-message rows ignore clicks; only data rows while expanded open a popup.
        	if (index >= statusMessages.size()+1 || statusMessageShow != StatusMessageShow.SHOW) {
	            // Content
	            if (!collapsed && filteredData.size() > 0) {
	                int statusMessageNum = 0;
	                if (statusMessageShow == StatusMessageShow.SHOW) {
	                	statusMessageNum = statusMessages.size();
	                }
	                // Same index formula as getView, but with no range check.
	                T item = filteredData.get(index - 1 - statusMessageNum);
	                popupDelegate.openPopup(item, null);
	            }
        	}
        }
    }


    protected abstract int getRowViewId();

    /**
     * Child views of one row, cached through the row's tag; any field is null when the row layout
     * lacks that view.
     */
    static class ViewHolder {
        public TextView heading;
        public TextView body;
        public TextView distance;
        public TextView time;
        public ImageView image;
        public TextView extra;
    }

    protected abstract void getItemView(T entity, ViewHolder holder);

    protected ChangeType changeType;

    /**
     * Only stored and returned here.
     */
    int listViewIndex;

	protected StatusMessageShow statusMessageShow = StatusMessageShow.SHOW;

    public ChangeType getChangeType() {
        return changeType;
    }

    public void setChangeType(ChangeType changeType) {
        this.changeType = changeType;
    }

    public int getListViewIndex() {
        return listViewIndex;
    }

    public void setListViewIndex(int listViewIndex) {
        this.listViewIndex = listViewIndex;
    }


    public StatusMessageShow getStatusMessageShow() {
		return statusMessageShow;
	}


    public void setStatusMessageShow(StatusMessageShow statusMessageShow) {
		this.statusMessageShow = statusMessageShow;
	}

    /**
     * setStatusMessages must not pass null, because getCount, getView and click call size() on
     * this list.
     */
    protected List<StatusMessage> statusMessages = new ArrayList<StatusMessage>();

    public List<StatusMessage> getStatusMessages() {
		return statusMessages;
	}


	public void setStatusMessages(List<StatusMessage> statusMessages) {
		this.statusMessages = statusMessages;
	}

    /**
     * Returns the resource id the theme attribute points to, so callers can pass it to getColor.
     */
    protected int getThemeColorID(int attributeId) {
        TypedValue tv = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(attributeId, tv, true);
        return tv.resourceId;
    }
}
