/*
 * Drives one Bluetooth LE link for an activity and forwards its events to a BleWrapperUiCallbacks.
 * The adapter is fetched lazily and cached. startScanning and stopScanning share one scan
 * callback, which reports each found device. connect keeps at most one BluetoothGatt together with
 * its address. Once connected, the GATT callback starts service discovery and passes the services
 * on. After that, setNotificationForCharacteristic subscribes to a characteristic whose changes
 * arrive through uiGotNotification, and close releases the link.
 */
package org.dorraren.mamafan.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * 低功耗蓝牙封装：扫描、连接、发现服务、订阅特征通知，事件回调给 BleWrapperUiCallbacks
 */
public class BleWrapper {

	private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private final Activity mParent;
	private final BleWrapperUiCallbacks mUiCallback;
	/**
	 * Runs on the main looper; this class only clears what is pending on it.
	 */
	private final Handler mRssiHandler = new Handler(Looper.getMainLooper());
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	private String mDeviceAddress;

	public BleWrapper(Activity parent, BleWrapperUiCallbacks callback) {
		mParent = parent;
		mUiCallback = callback;
	}

	/**
	 * Looks the adapter up once and caches it. It stays null on a device without a Bluetooth
	 * service or adapter, so each later call retries the lookup.
	 */
	private BluetoothAdapter adapter() {
		if (mBluetoothAdapter == null) {
			BluetoothManager manager = (BluetoothManager) mParent.getSystemService(Context.BLUETOOTH_SERVICE);
			mBluetoothAdapter = manager == null ? null : manager.getAdapter();
		}
		return mBluetoothAdapter;
	}

	public boolean isBtEnabled() {
		// adapter() fills mBluetoothAdapter before the field is read, so the field is non-null
		// here.
		return adapter() != null && mBluetoothAdapter.isEnabled();
	}

	public boolean initialize() {
		return adapter() != null;
	}

	/** 停止读取信号强度 */
	public void stopMonitoringRssiValue() {
		mRssiHandler.removeCallbacksAndMessages(null);
	}

	public void startScanning() {
		// The same callback instance must be passed to stopLeScan, so both methods use the one
		// field.
		adapter().startLeScan(mDeviceFoundCallback);
	}

	public void stopScanning() {
		adapter().stopLeScan(mDeviceFoundCallback);
	}

	/** 连接指定地址的设备 */
	public boolean connect(String deviceAddress) {
		if (adapter() == null || deviceAddress == null) {
			return false;
		}
		// With the same address and a live GATT, this reconnects the existing GATT instead of
		// opening a second one.
		if (mBluetoothGatt != null && deviceAddress.equals(mDeviceAddress)) {
			return mBluetoothGatt.connect();
		}
		close();
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(deviceAddress);
		// autoConnect false makes a direct attempt; success or loss arrives later in mBleCallback.
		mBluetoothGatt = device.connectGatt(mParent, false, mBleCallback);
		mDeviceAddress = deviceAddress;
		// True only means a GATT object was created, not that the link is up.
		return mBluetoothGatt != null;
	}

	public void close() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
		mDeviceAddress = null;
	}

	/** 开关特征值变化的通知 */
	public void setNotificationForCharacteristic(BluetoothGattCharacteristic ch, boolean enabled) {
		if (mBluetoothGatt == null || !mBluetoothGatt.setCharacteristicNotification(ch, enabled)) {
			return;
		}
		BluetoothGattDescriptor descriptor = ch.getDescriptor(CLIENT_CONFIG);
		// Without that descriptor, only the local notification flag changes and nothing is written
		// to the device.
		if (descriptor != null) {
			descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
					: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			mBluetoothGatt.writeDescriptor(descriptor);
		}
	}

	private final BluetoothAdapter.LeScanCallback mDeviceFoundCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			mUiCallback.uiDeviceFound(device, rssi, scanRecord);
		}
	};

	private final BluetoothGattCallback mBleCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				mUiCallback.uiDeviceConnected(gatt, gatt.getDevice());
				// Discovery starts right after connecting, and its result comes back in
				// onServicesDiscovered.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				mUiCallback.uiDeviceDisconnected(gatt, gatt.getDevice());
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// A failed discovery is dropped without telling the UI.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				mUiCallback.uiAvailableServices(gatt, gatt.getDevice(), gatt.getServices());
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic ch) {
			mUiCallback.uiGotNotification(gatt, gatt.getDevice(), ch.getService(), ch);
		}
	};
}
