package dk.dalretec.customers.vd.core.service;

import android.content.Context;

import dk.dalretec.customers.vd.core.Constants;
import dk.dalretec.customers.vd.core.model.WebCam;

/**
 * Syncs webcam entities from the webcam feed under the "webcam" key.
 */
public class WebCamTask extends AbstractSyncEntityHandler<WebCam> {

	public WebCamTask(Context context) {
		super(context, Constants.URLPREFIX
				+ "webcam/json/synced", WebCam.CONTENT_URI, "webcam");
	}

	@Override
	public WebCam newInstance() {
		return new WebCam();
	}

	/**
	 * Favourites are kept only locally, so a camera changed on the server keeps its stored favoritedTime.
	 */
	@Override
	public WebCam merge(WebCam oldEntity, WebCam newEntity) {
		newEntity.setFavoritedTime(oldEntity.getFavoritedTime());
		return super.merge(oldEntity, newEntity);
	}

}
