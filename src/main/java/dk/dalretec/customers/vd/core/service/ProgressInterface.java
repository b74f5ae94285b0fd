package dk.dalretec.customers.vd.core.service;

/**
 * Receives progress from a running job, e.g. (item index, item count) from
 * AbstractEntityHandler.saveJSONArray.
 */
public interface ProgressInterface {
	void updateProgress(Integer... values);
}
