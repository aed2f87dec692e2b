/*
 * The unit's thread reads whatever the app has written and answers each command ending in "]" from
 * the last "[" before it. Commands it does not know get no reply. Replies and readings queue in
 * outgoing and are written only as far as the app's pipe has room.
 */
package psu;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.UUID;

/**
 * Stand-in for the Bluetooth power supply unit, which this machine lacks. It is a device in
 * Robolectric's Bluetooth world that the app finds when it scans and can bond with, and the far end
 * of its RFCOMM socket: one long-lived thread answers the app's commands from the unit's state
 * (mode, password, fan-curve points) and sends the readings of its settings file (stubs/psu.properties,
 * or the file that the system property psu.settings names) about every half second.
 */
public class PowerSupply implements Runnable {
	/** Size of the pipe behind the app's input stream (java.io.PipedInputStream's default). */
	private static final int PIPE_SIZE = 1024;
	private static final String[] READINGS = { "V1", "V2", "V3", "V4", "V5", "V6", "I1", "I2", "I3",
			"I4", "I5", "I6", "R", "P", "T" };

	private final Properties settings = new Properties();
	public final BluetoothDevice device;
	public volatile String password;
	public volatile int mode;
	public final String[] curve;
	private final BluetoothSocket socket;
	private final InputStream commands;
	private final OutputStream replies;
	private final InputStream appSide;
	private final StringBuilder incoming = new StringBuilder();
	private final StringBuilder outgoing = new StringBuilder();
	private int sample = 0;

	/** Powers the unit on in range of the app: it is found by the app's next scan. */
	public static PowerSupply inRange(Context context) throws IOException {
		PowerSupply unit = new PowerSupply();
		Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
		found.putExtra(BluetoothDevice.EXTRA_DEVICE, unit.device);
		found.putExtra(BluetoothDevice.EXTRA_RSSI, (short) -60);
		context.sendStickyBroadcast(found);
		Thread thread = new Thread(unit, "power-supply");
		thread.setDaemon(true);
		thread.start();
		return unit;
	}

	private PowerSupply() throws IOException {
		try (Reader in = new InputStreamReader(
				new FileInputStream(System.getProperty("psu.settings", "stubs/psu.properties")),
				StandardCharsets.UTF_8)) {
			settings.load(in);
		}
		password = settings.getProperty("password");
		mode = Integer.parseInt(settings.getProperty("mode"));
		curve = settings.getProperty("curve").split(",");
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(settings.getProperty("address"));
		shadowOf(device).setName(settings.getProperty("name"));
		shadowOf(device).setBondState(BluetoothDevice.BOND_NONE);
		shadowOf(device).setCreatedBond(true);
		socket = device.createRfcommSocketToServiceRecord(
				UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		commands = shadowOf(socket).getOutputStreamSink();
		replies = shadowOf(socket).getInputStreamFeeder();
		appSide = socket.getInputStream();
	}

	@Override
	public void run() {
		long nextReadings = System.currentTimeMillis();
		while (true) {
			try {
				int count = commands.available();
				if (count > 0) {
					byte[] bytes = new byte[count];
					count = commands.read(bytes);
					incoming.append(new String(bytes, 0, count, StandardCharsets.US_ASCII));
				}
				int end;
				while ((end = incoming.indexOf("]")) >= 0) {
					int start = incoming.lastIndexOf("[", end);
					answer(start < 0 ? "" : incoming.substring(start, end + 1));
					incoming.delete(0, end + 1);
				}
				// Readings wait while the app is not reading, so the pipe never fills up.
				if (System.currentTimeMillis() >= nextReadings && outgoing.length() < PIPE_SIZE / 2
						&& socket.isConnected()) {
					sendReadings();
					nextReadings = System.currentTimeMillis() + 500;
				}
				int free = Math.min(PIPE_SIZE - appSide.available(), outgoing.length());
				if (free > 0 && socket.isConnected()) {
					replies.write(outgoing.substring(0, free).getBytes(StandardCharsets.US_ASCII));
					outgoing.delete(0, free);
				}
			} catch (IOException e) {
				// The app's end is closed or not reading yet: what was sent is lost, as over the air.
				outgoing.setLength(0);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void answer(String command) {
		String body = command.length() > 2 ? command.substring(1, command.length() - 1) : "";
		if (body.equals("MQ")) {
			send("[M" + mode + "]");
		} else if (body.matches("M[1-5]")) {
			mode = body.charAt(1) - '0';
			send("[M" + mode + "]");
		} else if (body.startsWith("B3")) {
			send(body.substring(2).equals(password) ? "[B21]" : "[B20]");
		} else if (body.startsWith("B1")) {
			password = body.substring(2);
			send("[B1" + password + "]");
		} else if (body.equals("BQ")) {
			send(settings.getProperty("model"));
		} else if (body.matches("Q[1-4]")) {
			int point = body.charAt(1) - '0';
			send("[m" + point + curve[point - 1] + "]");
		} else if (body.matches("m[1-4]\\d{4}")) {
			curve[body.charAt(1) - '1'] = body.substring(2);
		} else if (body.equals("tQ")) {
			send("[t1" + settings.getProperty("tag") + "]");
		} else if (body.equals("SQ")) {
			send("[SX" + settings.getProperty("error") + "]");
		}
	}

	private void sendReadings() {
		for (String key : READINGS) {
			String[] values = settings.getProperty(key).split(",");
			String value = values[sample % values.length];
			send(key.length() == 2 ? "[" + key + value + "]" : "[" + key + "1" + value + "]");
		}
		send(settings.getProperty("model"));
		sample++;
	}

	private void send(String text) {
		outgoing.append(text);
	}
}
