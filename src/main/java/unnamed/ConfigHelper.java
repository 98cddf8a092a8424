/*
 * Holds per-device settings as a process-wide singleton: whether the build uses a custom skin, and
 * the RSA key pair for push messages. getKey makes the key pair on first use, writes the private
 * half to an app-private file and returns the public half in Base64. Later calls read that file
 * through getPrivateKeyBytes and rebuild the public half from it.
 */
package unnamed;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;

import za.co.selvevo.connect.rmbpb.R;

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

	/**
	 * The context is not kept; synchronization makes sure that only one instance is made.
	 */
	public static synchronized ConfigHelper getInstance(final Context context) {
		if (instance == null) {
			instance = new ConfigHelper();
		}
		return instance;
	}

	/**
	 * @return True when this build has a skin of its own (res/values/bools.xml), not the default one.
	 */
	public boolean isCustomSkin(final Context context) {
		return context.getResources().getBoolean(R.bool.customSkin);
	}

	/**
	 * @return The RSA private key (PKCS#8, DER) kept in the app's files dir, or null when the device
	 *         holds none.
	 * @throws IOException When the file cannot be read.
	 */
	public byte[] getPrivateKeyBytes(final Context context) throws IOException {
		final InputStream in;
		// A missing file is the normal first-run case and yields null rather than an error.
		try {
			in = context.openFileInput(PRIVATE_KEY_FILE);
		} catch (FileNotFoundException e) {
			return null;
		}
		try {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] buffer = new byte[1024];
			// Reads until read returns -1 at the end of the stream.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * The key the server encrypts this device's push messages with: the public half (X.509, DER,
	 * Base64) of the device's RSA key. The first call makes the key and keeps its private half in
	 * the files dir, where the push messages are decrypted with it.
	 *
	 * @return The public key, or null when it can neither be read nor made.
	 */
	public synchronized String getKey(final Context context) {
		try {
			final byte[] privateKey = getPrivateKeyBytes(context);
			final PublicKey publicKey;
			if (privateKey == null) {
				final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
				generator.initialize(2048);
				final KeyPair pair = generator.generateKeyPair();
				// The private key is written before the public half is returned, so the next call
				// finds the file; MODE_PRIVATE keeps the file to this app.
				final OutputStream out = context.openFileOutput(PRIVATE_KEY_FILE, Context.MODE_PRIVATE);
				try {
					out.write(pair.getPrivate().getEncoded());
				} finally {
					out.close();
				}
				publicKey = pair.getPublic();
			} else {
				final KeyFactory factory = KeyFactory.getInstance("RSA");
				// The stored key is a CRT private key, which carries the modulus and public
				// exponent, so the public key is rebuilt without being stored.
				final RSAPrivateCrtKey key = (RSAPrivateCrtKey) factory.generatePrivate(new PKCS8EncodedKeySpec(privateKey));
				publicKey = factory.generatePublic(new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent()));
			}
			// NO_WRAP gives one line of text without line breaks.
			return Base64.encodeToString(publicKey.getEncoded(), Base64.NO_WRAP);
		} catch (final Exception e) {
			LogUtil.error("ConfigHelper", "No device key [" + e + "]");
			return null;
		}
	}
}
