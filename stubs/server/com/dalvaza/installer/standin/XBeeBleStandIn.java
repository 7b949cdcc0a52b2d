/*
 * The Bluetooth LE side of an XBee radio that the app reaches through com.digi.xbee.api (Digi's served library),
 * shared by the stand-ins of the devices that carry one (RangeTesterStandIn, BatteryStandIn). Placed in reach
 * (placeInReach), it is in the host's (Robolectric's) LE scan under its name, and a GATT connection to it offers the
 * XBee API service: it does the device's side of Digi's Bluetooth unlock (SRP with its Bluetooth password, then
 * AES-CTR both ways) and answers the API frames it is sent: AT commands (SH, SL, NI, HV, VR read; a set is kept) and
 * user data relay frames, which the device's application answers (relay). One that is not answering
 * (answering(false)) connects and unlocks but ignores what it is asked to set.
 */
package com.dalvaza.installer.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.os.SystemClock;

import com.digi.xbee.api.models.ATCommandStatus;
import com.digi.xbee.api.models.OperatingMode;
import com.digi.xbee.api.models.SrpStep;
import com.digi.xbee.api.models.XBeeLocalInterface;
import com.digi.xbee.api.packet.XBeePacket;
import com.digi.xbee.api.packet.bluetooth.BluetoothUnlockPacket;
import com.digi.xbee.api.packet.bluetooth.BluetoothUnlockResponsePacket;
import com.digi.xbee.api.packet.common.ATCommandPacket;
import com.digi.xbee.api.packet.common.ATCommandResponsePacket;
import com.digi.xbee.api.packet.relay.UserDataRelayOutputPacket;
import com.digi.xbee.api.packet.relay.UserDataRelayPacket;
import com.digi.xbee.api.utils.srp.SrpConstants;
import com.digi.xbee.api.utils.srp.SrpUtils;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class XBeeBleStandIn {
    private static final UUID SERVICE = UUID.fromString("53DA53B9-0447-425A-B9EA-9837505EB59A");
    private static final UUID REQUEST = UUID.fromString("7DDDCA00-3E05-4651-9254-44074792C590");
    private static final UUID RESPONSE = UUID.fromString("F9279EE9-2CD0-410C-81CC-ADF11E4E5AEA");
    private static final BigInteger N = srpConstant("N"), G = srpConstant("g");
    /** The time one relay frame takes over the air. */
    private static final long AIR_TIME_MS = 200;

    protected final String serial;
    private final String name;
    private final String address;
    private final String password;
    protected final int rssi;
    protected final long xbeeAddress;
    private final XBeeLocalInterface application;
    protected final Map<String, byte[]> settings = new ConcurrentHashMap<>();
    private final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor();
    private final SecureRandom random = new SecureRandom();
    protected volatile boolean answering = true;

    /**
     * A radio with the device's serial number, advertised [name], Bluetooth address and password, placed where the
     * phone reads it at [rssi]; its device's application answers relay frames from [application].
     */
    protected XBeeBleStandIn(String serial, String name, String address, String password, int rssi, XBeeLocalInterface application) {
        this.serial = serial;
        this.name = name;
        this.address = address;
        this.password = password;
        this.rssi = rssi;
        this.application = application;
        // Digi's prefix, then the low 32 bits of the serial number.
        this.xbeeAddress = 0x0013A20000000000L | (Long.parseLong(serial) & 0xFFFFFFFFL);
    }

    /** Switched on beside the phone: its advertisement is in the scan and a connection reaches it. */
    public void placeInReach() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::connected);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, rssi, SystemClock.elapsedRealtimeNanos()));
    }

    /** Whether its radio takes what it is asked to set (a stuck application does not). */
    public void answering(boolean answering) {
        this.answering = answering;
    }

    /** The device application's answers to a user data relay frame, in order. */
    protected abstract List<byte[]> relay(byte[] data);

    /** A setting taken (by an AT command). */
    protected void set(String command) {
    }

    private void connected(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic request = new BluetoothGattCharacteristic(REQUEST,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic response = new BluetoothGattCharacteristic(RESPONSE,
                BluetoothGattCharacteristic.PROPERTY_INDICATE, BluetoothGattCharacteristic.PERMISSION_READ);
        service.addCharacteristic(request);
        service.addCharacteristic(response);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(response);
        shadow.setGattCallback(new Link(gatt, shadow.getGattCallback(), response));
        shadow.notifyConnection(address);
    }

    /** One connection: the app's callback sees the GATT events, and gets the tester's answers as indications. */
    private final class Link extends BluetoothGattCallback {
        private final BluetoothGatt gatt;
        private final BluetoothGattCallback app;
        private final BluetoothGattCharacteristic response;
        private final ByteArrayOutputStream received = new ByteArrayOutputStream();
        private volatile Cipher decrypt;
        private Cipher encrypt;
        private byte[] clientEphemeral;
        private byte[] salt;
        private BigInteger verifier;
        private BigInteger secret;
        private BigInteger serverEphemeral;

        Link(BluetoothGatt gatt, BluetoothGattCallback app, BluetoothGattCharacteristic response) {
            this.gatt = gatt;
            this.app = app;
            this.response = response;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
        }

        /** The app's write: its API frames, taken in order, are answered by the radio's thread. */
        @Override
        public synchronized void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue();
            received.writeBytes(decrypt == null ? value : decrypt.update(value));
            byte[] bytes = received.toByteArray();
            int start = 0;
            while (bytes.length - start >= 4 && bytes[start] == 0x7E) {
                int end = start + 4 + (((bytes[start + 1] & 0xFF) << 8) | (bytes[start + 2] & 0xFF));
                if (end > bytes.length) break;
                byte[] frame = Arrays.copyOfRange(bytes, start, end);
                // The radio answers after its turnaround over the air.
                radio.schedule(() -> answer(frame), 50, TimeUnit.MILLISECONDS);
                start = end;
            }
            received.reset();
            received.write(bytes, start, bytes.length - start);
            app.onCharacteristicWrite(g, characteristic, status);
        }

        /** Runs on the radio's one thread, so its answers keep their order. */
        private void answer(byte[] frame) {
            try {
                XBeePacket packet = XBeePacket.parsePacket(frame, OperatingMode.API);
                if (packet instanceof BluetoothUnlockPacket) {
                    unlock((BluetoothUnlockPacket) packet);
                } else if (packet instanceof ATCommandPacket) {
                    ATCommandPacket at = (ATCommandPacket) packet;
                    byte[] value = command(at.getCommand(), at.getParameter());
                    if (value != null) send(new ATCommandResponsePacket(at.getFrameID(), ATCommandStatus.OK, at.getCommand(), value));
                } else if (packet instanceof UserDataRelayPacket) {
                    List<byte[]> answers = relay(((UserDataRelayPacket) packet).getData());
                    for (int i = 0; i < answers.size(); i++) {
                        UserDataRelayOutputPacket output = new UserDataRelayOutputPacket(application, answers.get(i));
                        // Each answer takes its own time over the air: Digi's library hands every frame to the app's
                        // listeners on a thread of its own, so frames that came at once could reach them out of order.
                        radio.schedule(() -> send(output), AIR_TIME_MS * i, TimeUnit.MILLISECONDS);
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException(serial + " could not answer", e);
            }
        }

        private void send(XBeePacket packet) {
            byte[] bytes = packet.generateByteArray();
            app.onCharacteristicChanged(gatt, response, encrypt == null ? bytes : encrypt.update(bytes));
        }

        /** The server's side of SRP-6a (SHA-256) as Digi's BluetoothAuthentication runs the client's. */
        private void unlock(BluetoothUnlockPacket packet) throws Exception {
            if (packet.getSrpStep() == SrpStep.STEP_1) {
                clientEphemeral = packet.getData();
                salt = randomBytes(4);
                verifier = new BigInteger(1, SrpUtils.generateVerifier(salt, password));
                secret = new BigInteger(1, randomBytes(32));
                BigInteger k = new BigInteger(1, sha(bytes(N), bytes(G)));
                serverEphemeral = k.multiply(verifier).add(G.modPow(secret, N)).mod(N);
                byte[] ephemeral = new byte[128];
                byte[] b = bytes(serverEphemeral);
                System.arraycopy(b, 0, ephemeral, ephemeral.length - b.length, b.length);
                send(new BluetoothUnlockResponsePacket(SrpStep.STEP_2, concat(salt, ephemeral)));
            } else if (packet.getSrpStep() == SrpStep.STEP_3 && clientEphemeral != null) {
                BigInteger u = new BigInteger(1, sha(clientEphemeral, bytes(serverEphemeral)));
                BigInteger s = new BigInteger(1, clientEphemeral).multiply(verifier.modPow(u, N)).modPow(secret, N);
                byte[] key = sha(bytes(s));
                byte[] hashN = sha(bytes(N));
                byte[] hashG = sha(bytes(G));
                for (int i = 0; i < hashN.length; i++) hashN[i] ^= hashG[i];
                byte[] proof = sha(hashN, sha(SrpConstants.API_USERNAME.getBytes()), salt, clientEphemeral, bytes(serverEphemeral), key);
                // Another password gives another proof: the radio does not answer it.
                if (!Arrays.equals(proof, packet.getData())) return;
                byte[] txNonce = randomBytes(12);
                byte[] rxNonce = randomBytes(12);
                decrypt = cipher(Cipher.DECRYPT_MODE, key, txNonce);
                send(new BluetoothUnlockResponsePacket(SrpStep.STEP_4, concat(sha(clientEphemeral, proof, key), txNonce, rxNonce)));
                encrypt = cipher(Cipher.ENCRYPT_MODE, key, rxNonce);
            }
        }
    }

    /** An AT command: a read answers the setting, a set keeps its value (when answering); null leaves it unanswered. */
    private byte[] command(String command, byte[] parameter) {
        switch (command) {
            case "SH": return ByteBuffer.allocate(4).putInt((int) (xbeeAddress >>> 32)).array();
            case "SL": return ByteBuffer.allocate(4).putInt((int) xbeeAddress).array();
            case "NI": return serial.getBytes();
            case "HV": return new byte[]{0x42, 0x00};
            case "VR": return new byte[]{0x10, 0x0D};
            case "MY": return new byte[]{(byte) 0xFF, (byte) 0xFE};
            default:
                // AC (apply) and WR (write) take no value; any other command without one reads its setting.
                if ((parameter == null || parameter.length == 0) && !command.equals("AC") && !command.equals("WR")) {
                    return settings.getOrDefault(command, new byte[0]);
                }
                if (!answering) return null;
                settings.put(command, parameter == null ? new byte[0] : parameter);
                set(command);
                return new byte[0];
        }
    }

    private byte[] randomBytes(int size) {
        byte[] bytes = new byte[size];
        random.nextBytes(bytes);
        return bytes;
    }

    private static Cipher cipher(int mode, byte[] key, byte[] nonce) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(concat(nonce, new byte[]{0, 0, 0, 1})));
        return cipher;
    }

    private static byte[] sha(byte[]... parts) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        for (byte[] part : parts) digest.update(part);
        return digest.digest();
    }

    /** A number's bytes without the sign byte, as Digi's SRP hashes them. */
    private static byte[] bytes(BigInteger number) {
        byte[] bytes = number.toByteArray();
        return bytes[0] == 0 ? Arrays.copyOfRange(bytes, 1, bytes.length) : bytes;
    }

    protected static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) out.writeBytes(part);
        return out.toByteArray();
    }

    /** The SRP group Digi's library uses (package-private there). */
    private static BigInteger srpConstant(String name) {
        try {
            Field field = SrpConstants.class.getDeclaredField(name);
            field.setAccessible(true);
            return (BigInteger) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
