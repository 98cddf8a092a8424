/*
 * Checks device linking. The linking screen must submit the typed user id together with this
 * device's public key. A message encrypted with that key must be decryptable with the private key
 * the device keeps. Submits are read from the application's broadcasts, and the forms are turned
 * into the XML the server would receive so that they can be compared as text.
 */
package za.co.selvevo.connect.rmbpb.gui.templates;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.util.Base64;
import android.util.Xml;
import android.widget.TextView;

import java.io.StringWriter;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlSerializer;

import unnamed.ConfigHelper;
import za.co.selvevo.connect.itt.util.ActionType;
import za.co.selvevo.connect.rmbpb.FNBZone;
import za.co.selvevo.connect.rmbpb.R;
import za.co.selvevo.connect.rmbpb.entity.Form;
import za.co.selvevo.connect.rmbpb.gui.ZoneActivity;

@RunWith(RobolectricTestRunner.class)
public class TemplateLinkingViewActivityTest {

	private FNBZone zone;

	@Before
	public void setUp() {
		zone = (FNBZone) RuntimeEnvironment.getApplication();
		zone.initialise();
	}

	/** The forms as they go to the server. */
	private static String xml(final Parcelable[] forms) throws Exception {
		// Writes each form in turn with no enclosing root element. For the linking submit this
		// gives two sibling form elements.
		final StringWriter out = new StringWriter();
		final XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(out);
		for (final Parcelable form : forms) {
			((Form) form).serialize(serializer);
		}
		// The serializer buffers its output, so flushing before reading the writer is needed or
		// the string may be incomplete.
		serializer.flush();
		return out.toString();
	}

	/** Waits for the submit task's broadcast. */
	private Intent submitted() throws Exception {
		// Idles before each check, so a submit posted to the main thread is seen at once. Sleeps
		// 20 ms between tries and gives up after 100 tries, about two seconds, returning null.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (final Intent intent : shadowOf(zone).getBroadcastIntents()) {
				if (ActionType.getAction(ActionType.CM_SUBMIT).equals(intent.getAction())) {
					return intent;
				}
			}
			Thread.sleep(20);
		}
		return null;
	}

	@Test
	public void linkingSendsTheUserIdAndThisDevicesKey() throws Exception {
		// The shared helper opens the screen that matches the template and returns it with its
		// views ready.
		final ZoneActivity activity = TemplateResultsViewActivityTest.open(zone, "<ui id='link' template='ui.templates.linking.view'>"
				+ "<instruction text='Enter your user ID'/><rightbutton type='SUBMIT' uiid='link.submit' parent='link' text='Link'/></ui>");
		((TextView) activity.findViewById(R.id.userid)).setText("demo");
		activity.findViewById(R.id.taskbar_right).performClick();

		final Intent submit = submitted();
		assertNotNull(submit);
		assertEquals("link.submit", submit.getStringExtra("type"));
		final String key = ConfigHelper.getInstance(zone).getKey(zone);
		// The username form comes first and the device key second, with the key text exactly as
		// ConfigHelper reports it.
		assertEquals("<form key=\"username\" value=\"demo\" /><form key=\"key\" value=\"" + key + "\" />",
				xml(submit.getParcelableArrayExtra("form")));
	}

	@Test
	public void whatIsEncryptedForTheSentKeyTheDeviceCanRead() throws Exception {
		final String key = ConfigHelper.getInstance(zone).getKey(zone);
		// The key must be the same on every call, or what the server stored at linking would no
		// longer match.
		assertEquals(key, ConfigHelper.getInstance(zone).getKey(zone));

		final KeyFactory rsa = KeyFactory.getInstance("RSA");
		final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
		// The key text is Base64 of an X.509 RSA public key. The private key comes back as PKCS#8
		// bytes.
		cipher.init(Cipher.ENCRYPT_MODE, rsa.generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT))));
		final byte[] sealed = cipher.doFinal("uiid=home".getBytes("UTF-8"));
		cipher.init(Cipher.DECRYPT_MODE,
				rsa.generatePrivate(new PKCS8EncodedKeySpec(ConfigHelper.getInstance(zone).getPrivateKeyBytes(zone))));
		// Getting the plain bytes back proves the public and private keys are one pair.
		assertArrayEquals("uiid=home".getBytes("UTF-8"), cipher.doFinal(sealed));
	}
}
