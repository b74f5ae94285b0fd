package dk.dalretec.customers.vd.core.content.popups;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import dk.dalretec.customers.vd.core.Constants;
import dk.dalretec.customers.vd.core.R;
import dk.dalretec.customers.vd.core.model.ActionPopup;
import dk.dalretec.customers.vd.core.model.PopupEntity;

/**
 * One page of WebContentSwipeablePopup: the item's HTML in the app's style, with the base URL of
 * the assets so its sign images load, and the item's action as a button when it has one.
 */
public class WebContentFragment extends Fragment {

	static final String ARG_ENTITY = "entity";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.popup_webcontent_fragment, container, false);

		final PopupEntity entity = getArguments().getParcelable(ARG_ENTITY);

		WebView webView = (WebView) view.findViewById(R.id.webcontent_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setBackgroundColor(0);
		webView.loadDataWithBaseURL("file:///android_asset/", Constants.STYLE + entity.getHtmlString() + "</body></html>", "text/html", "utf-8", null);

		// WinterArea is an ActionPopup without an intent; it gets no button.
		if (entity instanceof ActionPopup && ((ActionPopup) entity).getAction() != null) {
			final ActionPopup actionPopup = (ActionPopup) entity;
			TextView actionButton = (TextView) view.findViewById(R.id.webcontent_action);
			actionButton.setText(actionPopup.getActionTitle());
			actionButton.setVisibility(View.VISIBLE);
			actionButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(actionPopup.getAction());
				}
			});
		}

		return view;
	}
}
