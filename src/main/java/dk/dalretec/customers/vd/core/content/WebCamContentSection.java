/*
 * Webcam section listing cameras in the map box with favourites sorted by favourited time, newest
 * first, and ties sorted nearest first. Rows load a thumbnail from a URL and have an extra text
 * view that toggles the favourite and stores the new favoritedTime through the content resolver.
 */
package dk.dalretec.customers.vd.core.content;

import android.content.ContentValues;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLngBounds;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import dk.dalretec.customers.vd.core.Constants;
import dk.dalretec.customers.vd.core.R;
import dk.dalretec.customers.vd.core.model.WebCam;

import java.util.Collections;
import java.util.Comparator;

public class WebCamContentSection extends ContentSectionGeoEntity<WebCam> {
	private static final String LOG_TAG = "WebCamContentSection";

	public WebCamContentSection(Context context, IOpenPopup popupDelegate) {
		super(context, "Webkamera", popupDelegate);

		super.setChangeType(ChangeType.NOCHANGE);
	}

	@Override
	public void refreshFilter(LatLngBounds box) {
		// Replaces the parent's distance-only sort with WebCamComparator.
		filteredData = applyGeoBoundingboxfilter(box);
		// sort by favorited time (newest first), then by distance
		Collections.sort(filteredData, new WebCamComparator());
	}

	@Override
	protected int getRowViewId() {
		return R.layout.infotable_item_webcam;
	}

	@Override
	protected void getItemView(WebCam entity, ViewHolder holder) {

		String url = entity.getThumbnailLink();
		// Without a thumbnail link, the URL is built from the app prefix and the camera's syncId.
		if (url == null) {
			url = Constants.URLPREFIX + "webcam/thumbnail?rownum="
					+ entity.getSyncId();
		}
		// No placeholder drawable; the loaded image is kept in the library's cache for 60 000 ms.
		UrlImageViewHelper.setUrlDrawable(holder.image,
				url, null, 60 * 1000l);

		holder.heading.setText(entity.getTitle());
		holder.body.setText(entity.getInfo());
		// A final copy is needed for the click listener to capture.
		final WebCam webcam = entity;
		// The text colour shows the favourite state: black when favourited, gray75 when not.
		holder.extra.setTextColor(entity.isFavorited() ? context.getResources()
				.getColor(R.color.black) : context.getResources().getColor(
				R.color.gray75));
		// A new listener is set on every bind, so a recycled row always acts on the camera it
		// currently shows.
		holder.extra.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webcam.isFavorited()) {
					webcam.removeFromFavorites();
					((TextView) v).setTextColor(context.getResources()
							.getColor(R.color.gray75));

				} else {
					webcam.addToFavorites();
					((TextView) v).setTextColor(context.getResources()
							.getColor(R.color.black));
				}

				// Only the favoritedTime column is updated, on the row whose syncId matches.
				ContentValues values = new ContentValues();
				values.put("favoritedTime", WebCam.getLongFromDate(webcam.getFavoritedTime()));
				context.getContentResolver().update(WebCam.CONTENT_URI,
						values, "syncId=?", new String[] {
							String.valueOf(webcam.getSyncId()) });

			}
		});

	}

	class WebCamComparator implements Comparator<WebCam> {
		@Override
		public int compare(WebCam o1, WebCam o2) {
			// The arguments are swapped so larger times sort first. Example: o1 at 200 and o2 at
			// 100 give 100 compareTo 200, which is negative, so o1 comes first.
			Long lo1 = WebCam.getLongFromDate(o2.getFavoritedTime());
			Long lo2 = WebCam.getLongFromDate(o1.getFavoritedTime());
			
			int result = lo1.compareTo(lo2);

			if (result == 0) {
				// Ties use getDistance directly, not the sortDistance cached by the filter.
				result = Double.valueOf(o1.getDistance()).compareTo(
						Double.valueOf(o2.getDistance()));
			}
			return result;
		}

	}

}
