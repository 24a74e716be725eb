/*
 * Drives the Bluetooth roles of a real board against Robolectric's Bluetooth shadows playing the
 * peer: a shadow socket's input feeder delivers the peer's messages and its output sink collects
 * what the board wrote. Host tests pick a paired device from DeviceListActivity and wait for the
 * subtitle to name the peer. Client tests take the server socket the board listens on, kept by
 * RecordingAdapter, and have the shadow report an incoming device. The link's threads run for
 * real, so helpers sleep and then idle the main looper to deliver their Handler messages.
 */
package com.norvotix.fscoreboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/** Jobs 15 to 17: the Bluetooth link between two boards, over Robolectric's Bluetooth shadows. */
@Config(shadows = BluetoothTest.RecordingAdapter.class)
public class BluetoothTest extends BoardTestBase {
	/** Keeps the server socket that the board listens on, which the shadows do not list. */
	@Implements(BluetoothAdapter.class)
	public static class RecordingAdapter extends ShadowBluetoothAdapter {
		/**
		 * Static so the tests can read it. Each listen replaces it, so a changed value shows the
		 * board has started listening again.
		 */
		static BluetoothServerSocket listening;

		@Implementation
		@Override
		protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
			listening = super.listenUsingRfcommWithServiceRecord(name, uuid);
			return listening;
		}
	}

	/**
	 * A host status line for the client to mirror. The asserts below show Rsh=99 and Rsg=3 as the
	 * two scores, Snh and Sng as the names, Rp=2 as 2nd and Sm=20 as 20:00.
	 */
	private static final String STATUS = "STA=10,Rf=0,Rms=0,Rp=2,Rc=0,Rsh=99,Rsg=3,Rkh=0,Rkg=0,Rfh=0,Rfg=0,Rth=0,Rtg=0,"
			+ "Sf=0,Sm=20,Ss=0,Snh=Lions,Sng=Tigers,";

	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	private BluetoothSocket socket;
	private BluetoothServerSocket listenedAtLaunch;

	private BluetoothDevice device(String address, String name) {
		BluetoothDevice device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		return device;
	}

	/** Runs the main looper until the subtitle starts with the text, while the link's threads work. */
	private void waitForSubtitle(String start) throws InterruptedException {
		// Up to 100 rounds of 20 ms, about 2 s.
		for (int i = 0; i < 100 && !text(R.id.textView201).startsWith(start); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(text(R.id.textView201), text(R.id.textView201).startsWith(start));
	}

	private void assertRoleDropped() {
		assertEquals(" Bluetooth Communication ", text(R.id.textView201));
		assertFalse(text(R.id.textView90).contains("HOST"));
	}

	/** What the board has written to the link so far. */
	private String sent() throws Exception {
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
		InputStream sink = shadowOf(socket).getOutputStreamSink();
		// Reading consumes what is available, so each call returns only what was written since the
		// last one.
		byte[] bytes = new byte[sink.available()];
		sink.read(bytes);
		return new String(bytes, "UTF-8");
	}

	private void receive(String message) throws Exception {
		// The board's reader thread picks the bytes up and posts them, and the sleep and tick let
		// the board handle them.
		shadowOf(socket).getInputStreamFeeder().write(message.getBytes("UTF-8"));
		shadowOf(socket).getInputStreamFeeder().flush();
		Thread.sleep(100);
		tick();
	}

	private void chooseRole(int button) {
		click(R.id.linearLayout_btnBluetooth);
		answer(dialog(), button);
	}

	/** As the host, the board connects to a paired device picked from the device list. */
	private void pickPairedDeviceAsHost(boolean refused) throws Exception {
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice peer = device("00:11:22:33:44:55", "Peer");
		shadowOf(adapter).setBondedDevices(Collections.singleton(peer));
		socket = peer.createRfcommSocketToServiceRecord(UUID.randomUUID());
		if (refused) {
			socket.close(); // the shadow's connect() then fails
		}
		launch();
		// Taken before the role is chosen, so a later listen can be told apart from this one.
		listenedAtLaunch = RecordingAdapter.listening;
		chooseRole(DialogInterface.BUTTON_POSITIVE);
		DeviceListActivity list = startedActivity(DeviceListActivity.class);
		((ListView) list.findViewById(R.id.paired_devices)).performItemClick(null, 0, 0);
		returnToBoard(list);
	}

	private void linkAsHost() throws Exception {
		pickPairedDeviceAsHost(false);
		waitForSubtitle("connected to Peer");
	}

	@Test
	public void withoutAnAdapterTheButtonSaysNotSupported() throws Exception {
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		launch();
		click(R.id.linearLayout_btnBluetooth);
		assertEquals("Not supported on this device", text(R.id.textView201));
	}

	@Test
	public void roleDialogOffersHostClientAndCancelAndAsksToEnableBluetoothWhereOff() throws Exception {
		launch();
		click(R.id.linearLayout_btnBluetooth);
		assertEquals("Host", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("Client", dialog().getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		assertEquals("Cancel", dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		answer(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(board).getNextStartedActivityForResult());

		// With Bluetooth off, both Client and Host first ask to enable it. Host goes on to the
		// device list only after RESULT_OK.
		chooseRole(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(board).getNextStartedActivityForResult().intent.getAction());
		chooseRole(DialogInterface.BUTTON_POSITIVE);
		Intent enable = shadowOf(board).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
		shadowOf(board).receiveResult(enable, Activity.RESULT_OK, null);
		assertEquals(DeviceListActivity.class.getName(),
				shadowOf(board).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void hostSendsItsStatusOnConnectingAndAfterChangesAndRunsClientCommands() throws Exception {
		linkAsHost();
		// The first write after linking is the host's full status with the defaults: Rp=1 for 1st,
		// Sm=7 for the 07:00 timer, and HOME and GUEST as the names.
		String status = sent();
		assertTrue(status, status.startsWith("STA=10,Rf=0,Rms=0,Rp=1,Rc=0,Rsh=0,Rsg=0,"));
		assertTrue(status, status.endsWith(",Sf=0,Sm=7,Ss=0,Snh=HOME,Sng=GUEST,"));
		tick();
		assertTrue(text(R.id.textView90).endsWith("HOST"));

		// A guest goal on the right half goes out at once as Rsg=1.
		tap(R.id.TextView13, x(0.75f));
		assertTrue(sent().contains(",Rsh=0,Rsg=1,"));

		// CMD=25 is what a client's left-score tap sends. Here it adds a home goal, and the host
		// answers with its status, now Rsh=1.
		receive("CMD=25,");
		assertEquals("1", text(R.id.TextView11));
		assertTrue(sent().contains(",Rsh=1,Rsg=1,"));
	}

	@Test
	public void hostAnswersWithItsStatusWhenClientOperationIsOffAndDisconnectStopsTheLink() throws Exception {
		// ClientOpe 0 stops the host from running client commands.
		prefs().edit().putInt("ClientOpe", 0).commit();
		linkAsHost();
		// Drains the status sent on linking.
		sent();
		receive("CMD=25,");
		assertEquals("0", text(R.id.TextView11));
		assertTrue(sent().startsWith("STA=10,"));

		click(R.id.linearLayout_btnBluetooth);
		assertEquals("Disconnect the Bluetooth link?\n", shadowOf(dialog()).getMessage().toString());
		answer(dialog(), DialogInterface.BUTTON_POSITIVE);
		tick();
		assertRoleDropped();
		tap(R.id.TextView11, x(0.25f));
		// After the link is dropped, a score tap writes nothing to the old socket.
		assertEquals("", sent());
	}

	@Test
	public void failedConnectionDropsTheHostRoleAndListensAgain() throws Exception {
		pickPairedDeviceAsHost(true);
		// Waits up to 50 ticks for a new server socket, which shows that the failed connect went
		// through lost() back to start().
		for (int i = 0; i < 50 && RecordingAdapter.listening == listenedAtLaunch; i++) {
			tick();
		}
		tick();
		assertRoleDropped();
		// The board, listening again, then accepts another board.
		socket = shadowOf(RecordingAdapter.listening).deviceConnected(device("66:55:44:33:22:11", "Other board"));
		waitForSubtitle("connected to Other board");
	}

	@Test
	public void clientWaitsMirrorsTheHostsStatusAndSendsItsTapsAsCommands() throws Exception {
		// With Bluetooth on, Client asks for discoverability instead of asking to enable.
		shadowOf(adapter).setEnabled(true);
		launch();
		chooseRole(DialogInterface.BUTTON_NEUTRAL);
		Intent discoverable = shadowOf(board).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, discoverable.getAction());
		// For a discoverable request the result code is the granted duration in seconds, here 300.
		shadowOf(board).receiveResult(discoverable, 300, null);
		assertEquals("waiting for a Host", text(R.id.textView201));

		socket = shadowOf(RecordingAdapter.listening).deviceConnected(device("66:55:44:33:22:11", "Host board"));
		waitForSubtitle("connected to Host board");
		receive(STATUS);
		assertEquals("99", text(R.id.TextView11));
		assertEquals("3", text(R.id.TextView13));
		assertEquals("Lions", text(R.id.textView30));
		assertEquals("Tigers", text(R.id.textView31));
		assertEquals("2nd", text(R.id.textView95));
		assertEquals("20:00", text(R.id.TextView01));
		assertTrue(text(R.id.textView90).endsWith("CLIENT"));

		// The wrap from 99 to 0 is sent too.
		tap(R.id.TextView11, x(0.25f));
		// A left-score tap on the client goes out as this command.
		assertEquals("CMD=25,", sent());
	}

	@Test
	public void deviceListAddsScannedDevicesTellsTheScanInItsTitleAndReturnsTheTappedOne() throws Exception {
		shadowOf(adapter).setEnabled(true);
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		assertEquals("No devices have been paired",
				((ListView) list.findViewById(R.id.paired_devices)).getAdapter().getItem(0));
		list.findViewById(R.id.button_scan).performClick();
		assertEquals("scanning for devices...", list.getTitle().toString());
		// The broadcast reaches the list's receiver once the main looper runs.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("No devices found", list.getTitle().toString());

		list.findViewById(R.id.button_scan).performClick();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, device("12:34:56:78:9A:BC", "Other")));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("select a device to connect", list.getTitle().toString());
		ListView found = (ListView) list.findViewById(R.id.new_devices);
		assertEquals("Other\n12:34:56:78:9A:BC", found.getAdapter().getItem(0));
		// Row 0 of the new list maps to the first scanned address.
		found.performItemClick(null, 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertEquals("12:34:56:78:9A:BC", shadowOf(list).getResultIntent().getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
	}
}
