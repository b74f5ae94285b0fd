/*
 * Shows one webcam page: a title, info text, an image loaded from the webcam's link and a
 * favorites toggle shown only in portrait. onCreateView loads the image at once and hands the same
 * link to an ImageRefreshHandler, whose first reload comes after five seconds and later ones every
 * ten. onStop deactivates the handler and onStart reactivates it, so reloads run only while the
 * fragment is started. The toggle flips the favorite state, stores favoritedTime in the webcam
 * content provider row and broadcasts a map refresh.
 */
package dk.dalretec.customers.vd.core.content.popups;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import dk.dalretec.customers.vd.core.R;
import dk.dalretec.customers.vd.core.model.WebCam;
import dk.dalretec.customers.vd.core.util.analytics.Analytics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WebcamFragment extends Fragment{

	private static final String LOG_TAG = "WebcamPopup";
	
	private TextView favoritesText;
	ImageRefreshHandler refreshHandler;
	
	@Override
	public void onStart() {
		super.onStart();
		// onStop stopped the refresh; it starts again when the page is shown again.
		if (refreshHandler != null && !refreshHandler.active) {
			refreshHandler.active = true;
			refreshHandler.sleep(5000);
		}
	}


	@Override
	public void onStop() {
		super.onStop();
		
		refreshHandler.stop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		// Expected under the key cam, as WebcamCollectionPagerAdapter.getItem stores it.
		final WebCam cam = getArguments().getParcelable("cam");
		
		View view = inflater.inflate(R.layout.popup_webcam_fragment, container, false);
		
		TextView title = (TextView)view.findViewById(R.id.popup_webcam_title);
		TextView infoText = (TextView)view.findViewById(R.id.popup_webcam_infotext);
		ImageView imageView = (ImageView)view.findViewById(R.id.popup_webcam_image);
		favoritesText = (TextView)view.findViewById(R.id.popup_webcam_favoritetext);

		// Initial visibility follows the orientation at creation; onConfigurationChanged keeps it
		// in step afterwards.
		if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			favoritesText.setVisibility(View.VISIBLE);
		}else {
			favoritesText.setVisibility(View.GONE);
		}

		title.setText(cam.getTitle());
		infoText.setText(cam.getInfo());
				
		updateFavoriteButton(favoritesText, cam);
		
		// The webcam favorite button
		favoritesText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// If it is already a favorite, remove it, otherwise add it.
				if (cam.isFavorited()){
					cam.removeFromFavorites();		
					Analytics.doAnalyticsEvent(getActivity(), Analytics.AnalyticsCategory.WEBCAM, Analytics.AnalyticsAction.UNFOLLOW, cam.getTitle());
					
				} else {
					cam.addToFavorites();
					Analytics.doAnalyticsEvent(getActivity(), Analytics.AnalyticsCategory.WEBCAM, Analytics.AnalyticsAction.FOLLOW, cam.getTitle());
				}
				// update favoritedTime
				ContentValues values = new ContentValues();
				// Stores the favorite time as it stands after the toggle, converted to a long by
				// WebCam.getLongFromDate.
				values.put("favoritedTime", WebCam.getLongFromDate(cam.getFavoritedTime()));
				v.getContext().getContentResolver().update(WebCam.CONTENT_URI, values, "syncId=?", new String[] {String.valueOf(cam.getSyncId())});
				updateFavoriteButton(favoritesText, cam);
				// The fragment may already be detached when clicked, and then no broadcast is
				// sent.
				if (getActivity() != null){
					LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("REFRESH_MAP_BROADCAST"));
				}
			}
		});
		
		try {
			
			final String[] linkParts = cam.getLink().split("/");
			// Form encoding, with a space as %20 and the query's ?, = and & kept, as a path needs them.
			final String lastPartEncoded = URLEncoder.encode(linkParts[linkParts.length - 1], "utf-8").replace("+", "%20")
					.replace("%3F", "?").replace("%3D", "=").replace("%26", "&");
			String encodedLink = "";
			
			for (int i=0; i < linkParts.length - 1; i++){
				encodedLink += linkParts[i] + "/";
			}
			
			encodedLink += lastPartEncoded;
			
			UrlImageViewHelper.setUrlDrawable(imageView, encodedLink);
			
			refreshHandler = new ImageRefreshHandler(imageView, encodedLink);
			// The first reload comes after five seconds; handleMessage then repeats every ten.
			refreshHandler.sleep(5000);
			
		} catch (UnsupportedEncodingException uee) {
			Log.i(LOG_TAG, "The encoding went wrong!");
			uee.printStackTrace();
		}
		


		return view;
	}


	private void updateFavoriteButton( TextView textView, WebCam camera) {
			
		if (camera.isFavorited()) {
			textView.setText(R.string.remove_from_favorites);
	    } else {
	    	textView.setText(R.string.add_to_favorites);
	    }
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Other orientation values leave the visibility unchanged.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			favoritesText.setVisibility(View.GONE);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			favoritesText.setVisibility(View.VISIBLE);
		}
		super.onConfigurationChanged(newConfig);
		
	}
}
