/* Stand-in for Play services' ResultCallback (Play services base, not served in a form this code fits): gets the
   result of a PendingResult on the main looper. */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
	void onResult(R result);
}
