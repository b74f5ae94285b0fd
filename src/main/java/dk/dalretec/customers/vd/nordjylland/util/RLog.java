package dk.dalretec.customers.vd.nordjylland.util;

/**
 * The Nordjylland app's remote logger, one instance per process.
 */
public class RLog extends dk.dalretec.customers.vd.core.util.RLog {

	private static RLog instance;

	public static synchronized RLog getInstance() {
		if (instance == null) {
			instance = new RLog();
		}
		return instance;
	}
}
