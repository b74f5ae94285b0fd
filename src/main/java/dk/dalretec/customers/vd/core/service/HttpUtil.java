package dk.dalretec.customers.vd.core.service;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.zip.GZIPInputStream;

/**
 * Reads a server answer into a String. Util.executeHttp asks for gzip itself, so the answer may
 * come gzipped; that is seen from its first two bytes (0x1f 0x8b) and unzipped here.
 */
public class HttpUtil {

	public String convertStreamToString(InputStream is) throws IOException {
		InputStream in = is.markSupported() ? is : new BufferedInputStream(is);
		in.mark(2);
		int first = in.read();
		int second = in.read();
		in.reset();

		GZIPInputStream gzip = null;
		if (first == 0x1f && second == 0x8b) {
			gzip = new GZIPInputStream(in);
			in = gzip;
		}
		try {
			Reader reader = new InputStreamReader(in, "UTF-8");
			StringBuilder sb = new StringBuilder();
			char[] buffer = new char[4096];
			int count;
			while ((count = reader.read(buffer)) != -1) {
				sb.append(buffer, 0, count);
			}
			return sb.toString();
		} finally {
			if (gzip != null) {
				gzip.close();
			}
		}
	}
}
