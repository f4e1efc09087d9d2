/*
 * Events BleWrapper hands to its UI owner. BleWrapper calls uiDeviceFound for each scan result,
 * uiDeviceConnected and uiDeviceDisconnected on link changes, uiAvailableServices after a
 * successful discovery, and uiGotNotification when a subscribed characteristic changes. The
 * remaining methods carry characteristic lists and details, read values, write results and signal
 * strength for implementers to handle.
 */
package org.dorraren.mamafan.utils;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.List;

/**
 * BleWrapper 回调给界面的事件
 */
public interface BleWrapperUiCallbacks {

	/**
	 * record holds the raw scan record bytes, and rssi is the signal strength reported with this
	 * scan result.
	 */
	void uiDeviceFound(BluetoothDevice device, int rssi, byte[] record);

	void uiDeviceConnected(BluetoothGatt gatt, BluetoothDevice device);

	void uiDeviceDisconnected(BluetoothGatt gatt, BluetoothDevice device);

	void uiAvailableServices(BluetoothGatt gatt, BluetoothDevice device, List<BluetoothGattService> services);

	void uiCharacteristicForService(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
			List<BluetoothGattCharacteristic> chars);

	void uiCharacteristicsDetails(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
			BluetoothGattCharacteristic characteristic);

	void uiNewValueForCharacteristic(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
			BluetoothGattCharacteristic ch, String strValue, int intValue, byte[] rawValue, String timestamp);

	void uiGotNotification(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
			BluetoothGattCharacteristic characteristic);

	void uiSuccessfulWrite(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
			BluetoothGattCharacteristic ch, String description);

	void uiFailedWrite(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
			BluetoothGattCharacteristic ch, String description);

	void uiNewRssiAvailable(BluetoothGatt gatt, BluetoothDevice device, int rssi);
}
