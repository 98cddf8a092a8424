/*
 * Static file helpers: an MD5-based hex key for a string, recursive deletion of a file tree, and
 * copying a URL's content into a file. The copy reads local file URLs through
 * SoundManager.openAssetStream and all other URLs through a URL connection. It buffers the whole
 * content in memory, then writes it to the target in a single call.
 */
package unnamed;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;

public final class FileUtils {
	public static String hashString(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(str.getBytes());
			// BigInteger drops leading zeros, so the hex key can be shorter than 32 characters
			// when the digest starts with zero bits.
			return new BigInteger(1, digest.digest()).toString(16);
		} catch (Exception e) {
			// If hashing fails, the string's hashCode in decimal is used as the key instead.
			return String.valueOf(str.hashCode());
		}
	}
	
	public static void deleteRecursively(File file) {
		if (file.isDirectory()) {
			for (File child : file.listFiles()) {
				deleteRecursively(child);
			}
		}

		// Children are deleted first because deleting a non-empty directory fails.
		file.delete();
	}
	
	static void downloadToFile(URL url, File to, final Context context) throws IOException {
		InputStream iStream;
		if (Utils.isLocalFileUrl(url)) {
			iStream = SoundManager.openAssetStream(context, url.toString());
		}
		else {
			iStream = url.openConnection().getInputStream();
		}
		
		final BufferedInputStream bufferedIStream = new BufferedInputStream(iStream);
		try {
			// Everything is read before the target file is opened, so a read failure leaves no new
			// output file behind.
			final ByteArrayOutputStream buffOStream = new ByteArrayOutputStream();
			byte[] byteArray = new byte[50];
			int count = 0;
			while ((count = bufferedIStream.read(byteArray, 0, byteArray.length)) != -1) {
				buffOStream.write(byteArray, 0, count);
			}
			
			FileOutputStream fos = new FileOutputStream(to);
			try {
				fos.write(buffOStream.toByteArray());
			} finally {
				fos.close();
			}
		} finally {
			// Both the buffered wrapper and the underlying stream are closed, even when reading or
			// writing throws.
			bufferedIStream.close();
			iStream.close();
		}
	}
}
