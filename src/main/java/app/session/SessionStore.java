/*
 * Persists Session objects as AES-CBC encrypted JSON under the app's files directory in
 * hce/sessions and reads them back. saveSession writes the ciphertext to <id>.s and the cipher's
 * IV to <id>.iv; loadSessions lists the .s files, pairs each with its .iv file and decrypts both
 * with the same KeyHelper secret key. currentSession and currentEntry are per-instance working
 * state that reset clears.
 */
package app.session;

import android.content.Context;
import android.util.Base64;

import fnb.json.JsonMapper;
import fnb.security.KeyHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public final class SessionStore {

	private static final String TAG = SessionStore.class.getSimpleName();

	public SessionEntry currentEntry;
	public Session currentSession;

	public SessionStore() {
		reset();
	}

	public final void reset() {
		currentSession = null;
		currentEntry = null;
	}

	public static String toBase64(final byte[] value) {
		return Base64.encodeToString(value, Base64.NO_WRAP);
	}

	public static boolean saveSession(final Context context, final Session session) {
		try {
			final String data = new JsonMapper().toJson(session);
			if (data != null) {
				final SecretKey key = KeyHelper.getInstance(context).getSecretKey();
				if (key != null) {
					final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
					// No IV is passed, so the cipher generates one; it must be saved next to the
					// data or the session cannot be decrypted later.
					cipher.init(Cipher.ENCRYPT_MODE, key);
					final byte[] encryptedData = cipher.doFinal(data.getBytes());
					// Files are named from the numeric id, so saving a session with an existing id
					// overwrites its files; if the .iv write fails after the .s write, false is
					// returned while the .s file remains.
					if (writeFile(context, session.id + ".s", encryptedData)) {
						final byte[] iv = cipher.getIV();
						if (writeFile(context, session.id + ".iv", iv)) {
							return true;
						}
					}
				}
			}
		} catch (final Throwable t) {
		}
		return false;
	}

	private static boolean writeFile(final Context ctx, final String filename, final byte[] data) {
		try {
			final File to = new File(sessionDir(ctx), filename);
			final FileOutputStream out = new FileOutputStream(to);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			return true;
		} catch (final Throwable t) {
		}
		return false;
	}

	private static byte[] readFile(final Context context, final String filename) {
		try {
			final File from = new File(sessionDir(context), filename);
			// Reads in 4096-byte chunks until end of stream; a 5000-byte file can arrive as 4096
			// then 904 bytes.
			byte[] buffer = new byte[4096];
			final ByteArrayOutputStream os = new ByteArrayOutputStream();
			final InputStream is = new FileInputStream(from);
			try {
				int len;
				while ((len = is.read(buffer)) != -1) {
					os.write(buffer, 0, len);
				}
			} finally {
				is.close();
			}
			return os.toByteArray();
		} catch (final Throwable t) {
		}
		return null;
	}

	public static File sessionDir(final Context c) {
		// mkdirs runs on every call, so callers get an existing directory unless creation fails.
		final File file = new File(c.getFilesDir() + "/hce/sessions");
		file.mkdirs();
		return file;
	}

	public final SessionList loadSessions(final Context ctx) {
		final SessionList list = new SessionList();
		final List<Session> sessions = new ArrayList<Session>();
		for (final File file : listSessionFiles(ctx)) {
			final String name = file.getName();
			// Example: 12345.s becomes 12345.iv by replacing everything after the last dot.
			final String ivFileName = name.substring(0, name.lastIndexOf('.')) + ".iv";
			final byte[] iv = readFile(ctx, ivFileName);
			final byte[] value = readFile(ctx, file.getName());
			try {
				final SecretKey key = KeyHelper.getInstance(ctx).getSecretKey();
				final IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
				final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
				cipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);
				final byte[] decryptedData = cipher.doFinal(value);
				final String data = new String(decryptedData);
				final Session session = new JsonMapper().fromJson(data, Session.class);
				sessions.add(session);
			} catch (final Throwable t) {
				// sessions that cannot be decrypted or parsed are skipped
			}
		}
		// Order follows listFiles, which is unspecified, so sessions are not sorted by time.
		list.sessions = sessions;
		return list;
	}

	public final List<File> listSessionFiles(final Context c) {
		final File f = sessionDir(c);
		if (!f.exists()) {
			return new ArrayList<File>();
		}
		final File[] files = f.listFiles(new SessionFileFilter(this));
		// listFiles returns null on an I/O error; the empty cases return a new ArrayList, while a
		// non-empty result is a fixed-size list backed by the array.
		if (files == null || files.length == 0) {
			return new ArrayList<File>();
		}
		return Arrays.asList(files);
	}
}
