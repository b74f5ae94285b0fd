package dk.dalretec.customers.vd.core.util;

/**
 * Small String helpers.
 */
public class StringUtils {

	/**
	 * True for null and "".
	 */
	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}
}
