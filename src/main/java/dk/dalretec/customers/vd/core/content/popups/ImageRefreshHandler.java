/*
 * Periodically reloads an image view from a fixed link: each handled message, while active is
 * true, fetches the link again and queues the next reload ten seconds later.
 */
package dk.dalretec.customers.vd.core.content.popups;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

class ImageRefreshHandler extends Handler{

	ImageView imageView;
	String link;

	boolean active = true;

	public ImageRefreshHandler(final ImageView imageView, final String link) {
		this.imageView = imageView;
        this.link = link;
    }

	@Override
	public void handleMessage(Message msg) {
		if (active) {
			UrlImageViewHelper.setUrlDrawable(imageView, link, imageView.getDrawable(), 5000);
			sleep(10000);
		}
	}

	public void sleep(long delayMilliseconds) {
		// Clears any queued tick so at most one reload stays pending.
		removeMessages(0);
		sendMessageDelayed(obtainMessage(0), delayMilliseconds);
	}

	public void stop() {
		active = false;
	}
}
