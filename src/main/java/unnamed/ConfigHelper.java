package unnamed;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The app's own configuration on this device.
 */
public final class ConfigHelper {

	/**
	 * The file in the app's files dir that holds the private key push messages are encrypted for.
	 */
	private static final String PRIVATE_KEY_FILE = "push.key";

	private static ConfigHelper instance;

	private ConfigHelper() {
	}

	public static synchronized ConfigHelper getInstance(final Context context) {
		if (instance == null) {
			instance = new ConfigHelper();
		}
		return instance;
	}

	/**
	 * @return The RSA private key (PKCS#8, DER) kept in the app's files dir, or null when the device
	 *         holds none.
	 * @throws IOException When the file cannot be read.
	 */
	public byte[] getPrivateKeyBytes(final Context context) throws IOException {
		final InputStream in;
		try {
			in = context.openFileInput(PRIVATE_KEY_FILE);
		} catch (FileNotFoundException e) {
			return null;
		}
		try {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
