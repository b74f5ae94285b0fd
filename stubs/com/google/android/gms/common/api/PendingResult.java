/* Stand-in for Play services' PendingResult (Play services base, not served in a form this code fits): a result
   that the stand-in API has already worked out; setResultCallback hands it over on the main looper, as the real
   one answers asynchronously. */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public final class PendingResult<R> {
	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	public void setResultCallback(final ResultCallback<? super R> callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(result);
			}
		});
	}
}
