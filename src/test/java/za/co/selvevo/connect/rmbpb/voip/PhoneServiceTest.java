/*
 * Exercises PhoneService under Robolectric through a service controller that is created for each
 * test. command passes an intent to the service and idles the main looper. One test gives settings
 * with command 100, broadcasts codec, jitter buffer and mic volume actions, and reads them back
 * from the service's MediaStream. The other fakes a wifi connection to SSID wmobilec and expects a
 * connection to loopback port 4571.
 */
package za.co.selvevo.connect.rmbpb.voip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWifiInfo;

import unnamed.Codec;
import unnamed.MediaStream;
import za.co.selvevo.connect.itt.util.ActionType;
import za.co.selvevo.connect.rmbpb.util.Action;

@RunWith(RobolectricTestRunner.class)
public class PhoneServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * JUnit makes a new instance for each test, so each test gets its own created service.
	 */
	private final ServiceController<PhoneService> controller = Robolectric.buildService(PhoneService.class).create();

	private void command(final Intent intent) {
		// startCommand(0, 1) means no flags and start id 1.
		controller.withIntent(intent).startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void takesTheSettingsTheScreensAnnounce() {
		// Both tests begin with command 100, the same host and the same credentials.
		command(new Intent(app, PhoneService.class).putExtra("command", 100).putExtra("host", "127.0.0.1").putExtra("username", "0821234567")
				.putExtra("password", "secret"));

		app.sendBroadcast(new Action(ActionType.AUDIO_CODEC).putExtra("codec", Codec.ULAW.value));
		app.sendBroadcast(new Action(ActionType.AUDIO_JITTERBUFFER).putExtra("jitterbuffer", 8));
		app.sendBroadcast(new Action(ActionType.AUDIO_MIC_VOLUME).putExtra("level", 3));
		// The broadcasts are delivered on the main looper, so it is idled before the stream is
		// read.
		shadowOf(Looper.getMainLooper()).idle();

		final MediaStream stream = PhoneService.getMediaStream(controller.get()).get();
		assertEquals(Codec.ULAW.format, stream.format);
		assertEquals(8, stream.jitterBuffer);
		assertEquals(3, stream.volume);
	}

	@Test
	public void onTheWmobilecNetworkItRegistersOnTheAlternatePort() throws Exception {
		final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		final WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("wmobilec");
		shadowOf(wifi).setConnectionInfo(info);
		// The socket is bound before the command so that the service finds a listener. accept then
		// waits at most 5 seconds before throwing SocketTimeoutException, which fails the test.
		try (ServerSocket alternate = new ServerSocket(4571, 1, InetAddress.getByName("127.0.0.1"))) {
			alternate.setSoTimeout(5000);
			command(new Intent(app, PhoneService.class).putExtra("command", 100).putExtra("host", "127.0.0.1").putExtra("username", "0821234567")
					.putExtra("password", "secret"));

			// Accepting one connection is the whole check, and that connection is closed at once.
			alternate.accept().close();
		}
	}
}
