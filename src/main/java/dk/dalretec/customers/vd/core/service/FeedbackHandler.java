package dk.dalretec.customers.vd.core.service;

/**
 * Callbacks of FeedbackTask to the screen that started it, on the UI thread.
 */
public interface FeedbackHandler {
	void onTaskStarted();

	void onTaskFinished();

	void processResult(int statuscode);
}
