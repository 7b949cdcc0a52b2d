// Stand-in for the Bluetooth part of Digi's XBee Android library (com.digi.xbee.api.android), which
// no registry here serves. The served com.digi.xbee:xbee-java-library 1.3.1 does the work; this
// package hands on to it.
// The Bluetooth Low Energy link to an XBee over Android's GATT API (the part Digi ships in its
// Android library, which is not served): writes go to the XBee API request characteristic and
// indications of the API response characteristic feed the input stream, both through Digi's
// cipher once authentication has set the keys.
package com.digi.xbee.api.android;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.digi.xbee.api.connection.bluetooth.AbstractBluetoothInterface;
import com.digi.xbee.api.exceptions.InvalidInterfaceException;
import com.digi.xbee.api.exceptions.PermissionDeniedException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class BleConnectionInterface extends AbstractBluetoothInterface {
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final long CONNECT_TIMEOUT_S = 20;
    private static final long STEP_TIMEOUT_S = 10;
    private static final int REQUESTED_MTU = 512;

    private final Context context;
    private final String address;
    private final ByteQueue queue = new ByteQueue();
    private final InputStream inputStream = new InputStream() {
        @Override
        public int read() {
            return queue.read();
        }

        @Override
        public int read(byte[] b, int off, int len) {
            return queue.read(b, off, len);
        }

        @Override
        public int available() {
            return queue.available();
        }
    };
    private final OutputStream outputStream = new OutputStream() {
        @Override
        public void write(int b) throws IOException {
            writeData(new byte[]{(byte) b});
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            writeData(b, off, len);
        }
    };

    private volatile BluetoothGatt gatt;
    private volatile boolean open;
    private BluetoothGattCharacteristic txCharacteristic;
    private int mtu = 23;
    private volatile CountDownLatch connected;
    private volatile CountDownLatch servicesDiscovered;
    private volatile CountDownLatch mtuChanged;
    private volatile CountDownLatch descriptorWritten;
    private volatile CountDownLatch characteristicWritten;
    private volatile boolean stepOk;
    private volatile boolean valueCallbacks;

    BleConnectionInterface(Context context, String address) {
        this.context = context;
        this.address = address;
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                stepOk = true;
                release(connected);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                stepOk = false;
                release(connected);
                release(servicesDiscovered);
                release(mtuChanged);
                release(descriptorWritten);
                release(characteristicWritten);
                if (open) {
                    close();
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            stepOk = status == BluetoothGatt.GATT_SUCCESS;
            release(servicesDiscovered);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int newMtu, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mtu = newMtu;
            }
            release(mtuChanged);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            stepOk = status == BluetoothGatt.GATT_SUCCESS;
            release(descriptorWritten);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            stepOk = status == BluetoothGatt.GATT_SUCCESS;
            release(characteristicWritten);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            valueCallbacks = true;
            received(value);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // Before API 33 only this form is called; later ones call the form above.
            if (!valueCallbacks) {
                received(characteristic.getValue());
            }
        }
    };

    private static void release(CountDownLatch latch) {
        if (latch != null) {
            latch.countDown();
        }
    }

    private static boolean await(CountDownLatch latch, long seconds) {
        try {
            return latch.await(seconds, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    private void received(byte[] value) {
        if (value == null) {
            return;
        }
        byte[] data = value;
        if (encrypt && cipherDec != null) {
            data = cipherDec.update(value);
        }
        queue.write(data);
        synchronized (this) {
            notifyAll();
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void open() throws InvalidInterfaceException, PermissionDeniedException {
        if (context == null || address == null) {
            throw new InvalidInterfaceException("No context or Bluetooth address");
        }
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            throw new InvalidInterfaceException("Bluetooth is not available");
        }
        try {
            BluetoothDevice device = adapter.getRemoteDevice(address);
            connected = new CountDownLatch(1);
            stepOk = false;
            gatt = device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE);
            if (gatt == null || !await(connected, CONNECT_TIMEOUT_S) || !stepOk) {
                fail("Could not connect to " + address);
            }
            mtuChanged = new CountDownLatch(1);
            if (gatt.requestMtu(REQUESTED_MTU)) {
                await(mtuChanged, STEP_TIMEOUT_S);
            }
            servicesDiscovered = new CountDownLatch(1);
            stepOk = false;
            if (!gatt.discoverServices() || !await(servicesDiscovered, STEP_TIMEOUT_S) || !stepOk) {
                fail("Could not discover the services of " + address);
            }
            BluetoothGattService service = gatt.getService(UUID.fromString(SERVICE_GUID));
            if (service == null) {
                fail(address + " has no XBee API service");
            }
            txCharacteristic = service.getCharacteristic(UUID.fromString(TX_CHAR_GUID));
            BluetoothGattCharacteristic rx = service.getCharacteristic(UUID.fromString(RX_CHAR_GUID));
            if (txCharacteristic == null || rx == null) {
                fail(address + " lacks the XBee API characteristics");
            }
            gatt.setCharacteristicNotification(rx, true);
            BluetoothGattDescriptor descriptor = rx.getDescriptor(CCCD);
            if (descriptor != null) {
                descriptorWritten = new CountDownLatch(1);
                stepOk = false;
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                if (!gatt.writeDescriptor(descriptor) || !await(descriptorWritten, STEP_TIMEOUT_S) || !stepOk) {
                    fail("Could not enable indications of " + address);
                }
            }
            encrypt = false;
            queue.clear();
            open = true;
        } catch (SecurityException e) {
            closeGatt();
            throw new PermissionDeniedException("Bluetooth permission missing", e);
        } catch (IllegalArgumentException e) {
            closeGatt();
            throw new InvalidInterfaceException("Invalid Bluetooth address " + address, e);
        }
    }

    private void fail(String message) throws InvalidInterfaceException {
        closeGatt();
        throw new InvalidInterfaceException(message);
    }

    private void closeGatt() {
        BluetoothGatt g = gatt;
        gatt = null;
        if (g != null) {
            try {
                g.disconnect();
                g.close();
            } catch (SecurityException ignored) {
                // Without the permission the stack drops the link itself.
            }
        }
    }

    @Override
    public void close() {
        open = false;
        encrypt = false;
        closeGatt();
        synchronized (this) {
            notifyAll();
        }
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public InputStream getInputStream() {
        return inputStream;
    }

    @Override
    public OutputStream getOutputStream() {
        return outputStream;
    }

    @Override
    public void writeData(byte[] data) throws IOException {
        writeData(data, 0, data.length);
    }

    @Override
    @SuppressWarnings("deprecation")
    public synchronized void writeData(byte[] data, int offset, int length) throws IOException {
        BluetoothGatt g = gatt;
        if (!open || g == null) {
            throw new IOException("The Bluetooth interface is not open");
        }
        byte[] bytes = Arrays.copyOfRange(data, offset, offset + length);
        if (encrypt && cipherEnc != null) {
            bytes = cipherEnc.update(bytes);
        }
        int chunk = Math.max(20, mtu - 3);
        try {
            for (int i = 0; i < bytes.length; i += chunk) {
                characteristicWritten = new CountDownLatch(1);
                stepOk = false;
                txCharacteristic.setValue(Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + chunk)));
                if (!g.writeCharacteristic(txCharacteristic) || !await(characteristicWritten, STEP_TIMEOUT_S) || !stepOk) {
                    throw new IOException("Write to the XBee failed");
                }
            }
        } catch (SecurityException e) {
            throw new IOException("Bluetooth permission missing", e);
        }
    }

    @Override
    public int readData(byte[] data) {
        return queue.read(data, 0, data.length);
    }

    @Override
    public int readData(byte[] data, int offset, int length) {
        return queue.read(data, offset, length);
    }

    /** Bytes received and not read yet; reads do not block and return -1 when it is empty. */
    private static final class ByteQueue {
        private byte[] buffer = new byte[1024];
        private int start;
        private int end;

        synchronized void write(byte[] data) {
            if (end + data.length > buffer.length) {
                int size = end - start;
                byte[] grown = buffer.length - size >= data.length ? buffer : new byte[Math.max(buffer.length * 2, size + data.length)];
                System.arraycopy(buffer, start, grown, 0, size);
                buffer = grown;
                start = 0;
                end = size;
            }
            System.arraycopy(data, 0, buffer, end, data.length);
            end += data.length;
        }

        synchronized int read() {
            return start < end ? buffer[start++] & 0xFF : -1;
        }

        synchronized int read(byte[] b, int off, int len) {
            if (start >= end) {
                return -1;
            }
            int n = Math.min(len, end - start);
            System.arraycopy(buffer, start, b, off, n);
            start += n;
            return n;
        }

        synchronized int available() {
            return end - start;
        }

        synchronized void clear() {
            start = 0;
            end = 0;
        }
    }
}
