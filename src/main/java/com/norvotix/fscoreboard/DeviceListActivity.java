/*
 * Shows two lists of device rows, each backed by an address list kept in the same order, so a
 * tapped row's position finds its address. Bonded devices fill the first list once in onCreate.
 * The scan button clears the second list and starts discovery. mReceiver, registered in onCreate
 * and removed in onDestroy, adds each found device once and restores the button and title when
 * discovery ends.
 */
package com.norvotix.fscoreboard;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired devices and, after a scan, the devices that discovery finds. A tap on one
 * returns RESULT_OK with its address under EXTRA_DEVICE_ADDRESS.
 */
public class DeviceListActivity extends Activity {
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";

	private BluetoothAdapter mAdapter;
	private ArrayAdapter<String> mNewDevices;
	// Addresses in the order of each list's rows; a row without one is a "none" line.
	private final List<String> mPairedAddresses = new ArrayList<String>();
	private final List<String> mNewAddresses = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);
		// Set first so that leaving without a tap returns RESULT_CANCELED with no address.
		setResult(RESULT_CANCELED);
		mAdapter = BluetoothAdapter.getDefaultAdapter();

		ArrayAdapter<String> paired = new ArrayAdapter<String>(this, R.layout.device_name);
		for (BluetoothDevice device : mAdapter.getBondedDevices()) {
			addDevice(paired, mPairedAddresses, device);
		}
		// The placeholder row goes only into the adapter, not into the addresses, so its position
		// lies past the end of mPairedAddresses.
		if (paired.isEmpty()) {
			paired.add(getString(R.string.none_paired));
		}
		mNewDevices = new ArrayAdapter<String>(this, R.layout.device_name);
		setList(R.id.paired_devices, paired, mPairedAddresses);
		setList(R.id.new_devices, mNewDevices, mNewAddresses);

		Button scan = (Button) findViewById(R.id.button_scan);
		scan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The button stays disabled until ACTION_DISCOVERY_FINISHED enables it again.
				v.setEnabled(false);
				mNewDevices.clear();
				mNewAddresses.clear();
				setTitle(R.string.scanning);
				// Cancelling first means a scan that is already running starts over with the
				// cleared list.
				mAdapter.cancelDiscovery();
				mAdapter.startDiscovery();
			}
		});

		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(mReceiver, filter);
	}

	private static void addDevice(ArrayAdapter<String> rows, List<String> addresses, BluetoothDevice device) {
		// A row is the name, a newline and the address, for example "Other\n12:34:56:78:9A:BC".
		rows.add(device.getName() + "\n" + device.getAddress());
		addresses.add(device.getAddress());
	}

	private void setList(int id, ArrayAdapter<String> rows, final List<String> addresses) {
		ListView list = (ListView) findViewById(id);
		list.setAdapter(rows);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Placeholder rows do nothing. With no bonded devices mPairedAddresses is empty,
				// so a tap at position 0 is ignored.
				if (position < addresses.size()) {
					mAdapter.cancelDiscovery();
					Intent intent = new Intent();
					intent.putExtra(EXTRA_DEVICE_ADDRESS, addresses.get(position));
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// ペアリング済みのデバイスは既に上のリストにある
				if (device != null && !mPairedAddresses.contains(device.getAddress())
						&& !mNewAddresses.contains(device.getAddress())) {
					addDevice(mNewDevices, mNewAddresses, device);
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
				findViewById(R.id.button_scan).setEnabled(true);
				// The title tells whether this scan found any device that was not already listed.
				setTitle(mNewAddresses.isEmpty() ? R.string.none_found : R.string.select_device);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a scan still running when the list closes, and unregisters the receiver registered
		// in onCreate.
		mAdapter.cancelDiscovery();
		unregisterReceiver(mReceiver);
	}
}
