/*
 * Stand-in for the site gateway device's local HTTP API (info.xml, home.json, inventory.json,
 * production.json, prov, ivp/..., admin/lib/..., installer/...), started by the tests on loopback.
 * A MockWebServer holding the gateway's state in memory: what the app PUTs or POSTs to a path is
 * stored there and read back by the next GET of that path; the device list of prov makes
 * inventory.json. Paths the app never wrote answer from a few defaults a gateway has out of the box
 * or from what the test put in (put), else 404.
 * ivp/meters/readings is computed from the meters: a production meter reads the power of the
 * microinverters on the PV circuit (installMicroinverters), split over its phases; a storage meter
 * reads the batteries' test power: drawn while the app has them charge (ivp/sc/sched acb_debug_mode 2),
 * delivered while it has them discharge (ivp/sc/setp_override enable), else none.
 * The grid relay (ivp/ensemble/relay) is closed unless a test opens it (openGridRelay: the site is off
 * the grid) or the app sets mains_admin_state; the generator (ivp/ensemble/generator) runs while the
 * app's last gen_mode request (ivp/ss/gen_mode gen_cmd) is "on", and then the consumption CTs, on the
 * circuit the generator feeds, read what it delivers.
 *
 * The app names the gateway by address (172.30.1.1); the tests point it here with the developer
 * preferences override_ip=true and envoy_ip=hostPort() ("dev_pref"), or the connected gateway
 * address CONNECTED_ENVOY_IP=hostPort(). Plain http accepts every request (the digest
 * authenticator of the app only answers challenges, and none is sent). startHttps() serves TLS with
 * a self-made certificate, as a gateway that takes tokens does: each request but info.xml must then
 * carry a Bearer token the test accepted (acceptToken / trustTokensOf) or the session cookie handed
 * out for one. Such a gateway answers plain http with 301 Moved Permanently, on the same address:
 * the port hostPort() names looks at the first byte of each connection and hands a TLS handshake
 * to the TLS server, anything else to a plain server that answers every request with 301.
 * startHttpsOnGatewayPorts() does the same on a loopback address of its own at the ports the app fixes
 * (443, 80, and 8666 for the firmware upgrade's upload server); envoy_ip is then that bare address.
 * The upgrade's installer/xapi calls answer from the upgrade's state (upgrade_init, auxup, upgrade_start,
 * upgrade_status). The upload server asks for HTTP Digest credentials (RFC 7616, MD5, qop auth): the
 * installer and the gateway's own password, NativeClass.emupwGetMobilePasswd of its serial.
 */
package com.dalvaza.installer.standin;

import com.dalvaza.installer.utils.NativeClass;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GatewayStandIn {

    /** dev_type id of prov -> type name of inventory.json. */
    private static final Map<Integer, String> INVENTORY_TYPES = new LinkedHashMap<>();

    static {
        INVENTORY_TYPES.put(1, "PCU");
        INVENTORY_TYPES.put(11, "ACB");
        INVENTORY_TYPES.put(12, "NSRB");
        INVENTORY_TYPES.put(13, "ENCHARGE");
        INVENTORY_TYPES.put(17, "SOLROVO");
        INVENTORY_TYPES.put(21, "EXTENDER");
        INVENTORY_TYPES.put(26, "LOAD_CONTROL_KIT");
    }

    /** POSTs that run a command on the gateway rather than change a setting. */
    private static final List<String> COMMANDS = Arrays.asList(
            "admin/lib/network_display.json", "admin/lib/wireless_display.json", "ivp/livedata/stream",
            "ivp/zb/commission", "ivp/zb/reset_device", "ivp/ens_rest/envoy_control", "ivp/firmware_manager/update_all",
            "ivp/firmware_manager/update_single", "installer/upload.json", "upload", "installer/agf/upload_profile_package");

    private final MockWebServer server = new MockWebServer();
    private final Map<String, JsonElement> state = new LinkedHashMap<>();
    /** dev_type -> part number -> serial numbers, as provisioned through prov. */
    private final Map<Integer, Map<String, List<String>>> provisioned = new LinkedHashMap<>();
    private final List<JsonObject> commands = new ArrayList<>();
    private final List<String> tokens = new ArrayList<>();
    private final List<String> sessions = new ArrayList<>();
    private final Map<String, byte[]> uploadedFiles = new HashMap<>();
    private CloudStandIn tokenIssuer;
    /** AC output of one microinverter in daylight (W). */
    private static final double MICROINVERTER_WATTS = 240.0;
    /** What the batteries deliver (positive) or draw (negative) in the storage meter test (W). */
    private static final double BATTERY_TEST_WATTS = 1280.0;
    /** What the generator delivers while it runs (W). */
    private static final double GENERATOR_WATTS = 4800.0;
    private int microinverters;
    private boolean gridRelayOpen;
    private boolean https;
    /** With TLS: the plain server that answers 301, and the port that hands each connection to one of the two. */
    private MockWebServer plain;
    private ServerSocket front;
    /** startHttpsOnGatewayPorts: the loopback address of its own, its second front port (80) and the upload server (8666). */
    private String address;
    private ServerSocket front80;
    private MockWebServer uploadServer;

    public final String serialNumber;
    public final String partNumber;
    public final String software;
    /** Upgrade: the upload server is up (auxup). */
    private boolean uploadServerUp;
    /** Upgrade: when upgrade_start started installing the uploaded files (ms), 0 before; -1 when files were missing. */
    private long installStarted;
    /** How long installing the uploaded images takes (ms). */
    private static final long INSTALL_MILLIS = 2000;
    private static final String REALM = "gateway";
    /** The upload server's Digest nonces handed out. */
    private final List<String> nonces = new ArrayList<>();

    public GatewayStandIn(String serialNumber, String partNumber, String software) {
        this.serialNumber = serialNumber;
        this.partNumber = partNumber;
        this.software = software;
        long now = StandInHttp.now();
        state.put("home.json", JsonParser.parseString("{\"software_build_epoch\":" + now + ",\"is_nonvoy\":false,"
                + "\"db_size\":0,\"db_percent_full\":\"0\",\"timezone\":\"UTC\",\"tariff\":\"single_rate\",\"alerts\":[],"
                + "\"update_status\":\"satisfied\",\"network\":{\"web_comm\":true,\"ever_reported_to_enlighten\":true,"
                + "\"primary_interface\":\"eth0\",\"interfaces\":[{\"type\":\"ethernet\",\"interface\":\"eth0\","
                + "\"mac\":\"00:1D:C0:00:00:01\",\"dhcp\":true,\"ip\":\"192.168.1.20\",\"carrier\":true,\"present\":true,"
                + "\"configured\":true,\"supported\":true,\"status\":\"connected\"}]}}"));
        state.put("production.json", JsonParser.parseString("{\"production\":[],\"consumption\":[],\"storage\":[]}"));
        state.put("ivp/meters", JsonParser.parseString("[{\"eid\":704643328,\"state\":\"disabled\",\"measurementType\":"
                + "\"production\",\"phaseMode\":\"split\",\"phaseCount\":2,\"meteringStatus\":\"normal\",\"statusFlags\":[]},"
                + "{\"eid\":704643584,\"state\":\"disabled\",\"measurementType\":\"net-consumption\",\"phaseMode\":\"split\","
                + "\"phaseCount\":2,\"meteringStatus\":\"normal\",\"statusFlags\":[]}]"));
        state.put("admin/lib/tariff", JsonParser.parseString("{\"tariff\":{}}"));
        state.put("admin/lib/wireless_display.json", JsonParser.parseString("{\"current_network\":{},\"sites\":[]}"));
        state.put("ivp/ensemble/inventory", new JsonArray());
        state.put("ivp/eh/devs", new JsonArray());
        state.put("admin/lib/network_display.json", JsonParser.parseString("{\"ip\":\"0.0.0.0\",\"netmask\":\"0.0.0.0\","
                + "\"primary_dns\":\"\",\"secondary_dns\":\"\",\"dhcp\":true,\"gateway\":\"0.0.0.0\"}"));
        state.put("installer/agf/index", JsonParser.parseString("{\"selected_profile_id\":null,\"selected_profile\":null}"));
        JsonElement idle = JsonParser.parseString("{\"status_code\":0,\"reason_code\":0,\"message_key\":\"\",\"timestamp\":" + now
                + ",\"serial_num\":\"" + serialNumber + "\"}");
        state.put("installer/upgrade_status", idle);
        state.put("ivp/ss/gen_mode", JsonParser.parseString("{\"gen_cmd\":\"off\"}"));
        state.put("installer/xapi?f=api_version", JsonParser.parseString("{\"api_version\":\"" + "4" + "\"}"));
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                synchronized (GatewayStandIn.this) {
                    try {
                        return answer(request);
                    } catch (RuntimeException e) {
                        return StandInHttp.text(500, "text/plain", String.valueOf(e));
                    }
                }
            }
        });
    }

    // ---- for the tests ----

    public void start() throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    /** Serves TLS with a self-signed certificate made by the JDK's keytool; tokens are then required. */
    public void startHttps() throws Exception {
        startHttps(InetAddress.getByName("127.0.0.1"), 0);
    }

    /**
     * Like startHttps, on a loopback address of its own (127.0.0.x) at the ports the app fixes for a gateway: 443 and
     * 80 (each answered as startHttps's port is) and 8666, the upload server that auxup starts. The app then names the
     * gateway by that bare address (hostPort()), as it names a gateway in the field.
     */
    public void startHttpsOnGatewayPorts() throws Exception {
        java.util.Random random = new java.util.Random();
        for (int tries = 0; address == null; tries++) {
            InetAddress host = InetAddress.getByName("127.0.0." + (2 + random.nextInt(250)));
            try (ServerSocket probe80 = new ServerSocket(80, 50, host); ServerSocket probe8666 = new ServerSocket(8666, 50, host)) {
                // free at these ports
            } catch (IOException e) {
                if (tries > 20) throw e;
                continue;
            }
            startHttps(host, 443);
            front80 = new ServerSocket(80, 50, host);
            Thread accept = new Thread(() -> handOn(front80), "gateway-standin-front-80");
            accept.setDaemon(true);
            accept.start();
            uploadServer = new MockWebServer();
            uploadServer.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    synchronized (GatewayStandIn.this) {
                        if (!uploadServerUp) return StandInHttp.message(503, "Upload server not started");
                        if (!signedIn(request)) {
                            String nonce = UUID.randomUUID().toString().replace("-", "");
                            nonces.add(nonce);
                            return StandInHttp.text(401, "text/plain", "Unauthorized").setHeader("WWW-Authenticate",
                                    "Digest realm=\"" + REALM + "\", nonce=\"" + nonce + "\", qop=\"auth\", algorithm=MD5");
                        }
                        return route(request.getMethod(), request.getRequestUrl().encodedPath().substring(1),
                                request.getBody().readByteArray(), request.getHeader("Content-Type"));
                    }
                }
            });
            uploadServer.start(host, 8666);
            address = host.getHostAddress();
        }
    }

    private void startHttps(InetAddress frontAddress, int frontPort) throws Exception {
        File store = File.createTempFile("gateway-standin", ".p12");
        store.delete();
        store.deleteOnExit();
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "gateway", "-keyalg", "RSA",
                "-keysize", "2048", "-dname", "CN=envoy.local", "-validity", "3650", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", "standin", "-keypass", "standin")
                .redirectErrorStream(true).start();
        process.getInputStream().readAllBytes();
        if (process.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, "standin".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "standin".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        server.useHttps(context.getSocketFactory(), false);
        https = true;
        start();
        plain = new MockWebServer();
        plain.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // No Location: the app reads the 301 itself (its client would follow a Location).
                return new MockResponse().setResponseCode(301).setHeader("Content-Type", "text/html").setBody("");
            }
        });
        plain.start(InetAddress.getByName("127.0.0.1"), 0);
        front = new ServerSocket(frontPort, 50, frontAddress);
        Thread accept = new Thread(() -> handOn(front), "gateway-standin-front");
        accept.setDaemon(true);
        accept.start();
    }

    /** Hands each connection of the front port to the TLS server (a TLS handshake starts with 0x16) or the plain one. */
    private void handOn(ServerSocket front) {
        while (!front.isClosed()) {
            Socket client;
            try {
                client = front.accept();
            } catch (IOException e) {
                return;
            }
            Thread connection = new Thread(() -> {
                try {
                    PushbackInputStream in = new PushbackInputStream(client.getInputStream(), 1);
                    int first = in.read();
                    if (first < 0) {
                        client.close();
                        return;
                    }
                    in.unread(first);
                    Socket backend = new Socket(InetAddress.getByName("127.0.0.1"), first == 0x16 ? server.getPort() : plain.getPort());
                    Thread up = new Thread(() -> copy(in, backend, client));
                    up.setDaemon(true);
                    up.start();
                    copy(backend.getInputStream(), client, backend);
                } catch (IOException e) {
                    closeQuietly(client);
                }
            });
            connection.setDaemon(true);
            connection.start();
        }
    }

    /** Copies until either side ends, then closes both. */
    private static void copy(InputStream from, Socket to, Socket other) {
        byte[] buffer = new byte[8192];
        try {
            OutputStream out = to.getOutputStream();
            for (int n; (n = from.read(buffer)) >= 0; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
            // the other side closed
        } finally {
            closeQuietly(to);
            closeQuietly(other);
        }
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    /** "127.0.0.1:port" (startHttpsOnGatewayPorts: the bare address): the value for the envoy_ip developer preference / CONNECTED_ENVOY_IP. */
    public String hostPort() {
        if (address != null) return address;
        return "127.0.0.1:" + (front != null ? front.getLocalPort() : server.getPort());
    }

    public MockWebServer server() {
        return server;
    }

    public void shutdown() throws IOException {
        if (front != null) front.close();
        if (front80 != null) front80.close();
        if (uploadServer != null) uploadServer.shutdown();
        if (plain != null) plain.shutdown();
        server.shutdown();
    }

    /** Sets what the gateway answers at a path (no leading "/"; installer/xapi keeps "?f=name"). */
    public synchronized void put(String path, JsonElement json) {
        state.put(path, json);
    }

    public synchronized JsonElement get(String path) {
        JsonElement json = state.get(path);
        return json == null ? null : json.deepCopy();
    }

    public synchronized List<String> provisionedSerials(int devType) {
        List<String> out = new ArrayList<>();
        provisioned.getOrDefault(devType, new HashMap<>()).values().forEach(out::addAll);
        return out;
    }

    /** Devices an earlier visit provisioned on this gateway (the site's history): dev_type, part number, serials. */
    public synchronized void provisionEarlier(int devType, String partNum, String... serials) {
        provisioned.computeIfAbsent(devType, k -> new LinkedHashMap<>()).put(partNum, new ArrayList<>(List.of(serials)));
    }

    /** Microinverters wired on the site's PV circuit (the site's hardware), producing in daylight. */
    public synchronized void installMicroinverters(int count) {
        microinverters = count;
    }

    /** Commands the app sent (path, body), in order. */
    /** The site's grid relay opens: the site is off the grid. */
    public synchronized void openGridRelay() {
        gridRelayOpen = true;
    }

    public synchronized List<JsonObject> commands() {
        return new ArrayList<>(commands);
    }

    /** A file the app uploaded (firmware package, grid profile package), by its file name. */
    public synchronized byte[] uploadedFile(String name) {
        return uploadedFiles.get(name);
    }

    public synchronized void acceptToken(String token) {
        tokens.add(token);
    }

    /** Accepts the tokens the cloud stand-in issued through entrez/oauth_tokens. */
    public synchronized void trustTokensOf(CloudStandIn cloud) {
        tokenIssuer = cloud;
    }

    // ---- dispatch ----

    private MockResponse answer(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String method = request.getMethod();
        byte[] body = request.getBody().readByteArray();
        String path = url.encodedPath().substring(1);
        if (path.endsWith("/")) path = path.substring(0, path.length() - 1);
        if (path.equals("installer/xapi") && url.queryParameter("f") != null) path = path + "?f=" + url.queryParameter("f");

        String newSession = null;
        if (https && !path.equals("info.xml")) {
            String cookie = request.getHeader("Cookie");
            boolean known = cookie != null && sessions.stream().anyMatch(cookie::contains);
            if (!known) {
                String authorization = request.getHeader("Authorization");
                String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : null;
                boolean accepted = token != null && (tokens.contains(token) || (tokenIssuer != null && tokenIssuer.isEntrezToken(token)));
                if (!accepted) return StandInHttp.text(401, "text/plain", "Unauthorized");
                newSession = UUID.randomUUID().toString().replace("-", "");
                sessions.add(newSession);
            }
        }
        MockResponse response = route(method, path, body, request.getHeader("Content-Type"));
        if (newSession != null) response.addHeader("Set-Cookie", "sessionId=" + newSession + "; Path=/; HttpOnly");
        return response;
    }

    private MockResponse route(String method, String path, byte[] body, String contentType) {
        JsonElement json = StandInHttp.parse(body);
        if (path.equals("info.xml")) return StandInHttp.text(200, "text/xml", info());
        MockResponse upgrade = upgrade(method, path);
        if (upgrade != null) return upgrade;
        if (path.equals("prov")) return prov(method, json);
        if (path.equals("inventory.json") && method.equals("GET")) return StandInHttp.json(200, inventory());
        if (path.equals("ivp/meters") && method.equals("PUT")) return meters(json);
        if (path.equals("ivp/ensemble/relay")) return relay(method, json);
        if (path.equals("ivp/ensemble/generator") && method.equals("GET")) {
            JsonObject generator = new JsonObject();
            generator.addProperty("admin_state", generatorOn() ? "on" : "off");
            generator.addProperty("oper_state", generatorOn() ? "closed" : "open");
            return StandInHttp.json(200, generator);
        }
        if (path.equals("installer/agf/set_profile") && json != null && json.isJsonObject()) {
            JsonObject index = state.get("installer/agf/index").getAsJsonObject();
            index.add("selected_profile", json.getAsJsonObject().get("selected_profile"));
            index.add("selected_profile_id", json.getAsJsonObject().get("selected_profile"));
            return StandInHttp.message(200, "success");
        }
        if (path.equals("ivp/meters/readings") && method.equals("GET") && !state.containsKey(path)) {
            JsonArray readings = new JsonArray();
            for (JsonElement meter : state.get("ivp/meters").getAsJsonArray()) {
                JsonObject reading = new JsonObject();
                reading.add("eid", meter.getAsJsonObject().get("eid"));
                reading.addProperty("timestamp", StandInHttp.now());
                meterReading(meter.getAsJsonObject(), reading);
                readings.add(reading);
            }
            return StandInHttp.json(200, readings);
        }
        if (method.equals("GET")) {
            JsonElement stored = state.get(path);
            return stored == null ? StandInHttp.message(404, "Not found") : StandInHttp.json(200, stored);
        }
        if (path.equals("admin/lib/network_display.json") && method.equals("POST") && contentType != null
                && contentType.startsWith("application/x-www-form-urlencoded")) {
            Map<String, String> form = StandInHttp.form(body);
            JsonElement result = diagnostic(form.get("fname"), form);
            if (result != null) {
                JsonObject command = new JsonObject();
                command.addProperty("path", path);
                command.addProperty("method", method);
                JsonObject sent = new JsonObject();
                form.forEach(sent::addProperty);
                command.add("body", sent);
                commands.add(command);
                return StandInHttp.json(200, result);
            }
        }
        if (COMMANDS.contains(path) || path.startsWith("installer/xapi?f=")) {
            JsonObject command = new JsonObject();
            command.addProperty("path", path);
            command.addProperty("method", method);
            if (contentType != null && contentType.startsWith("multipart/")) {
                for (StandInHttp.Part part : StandInHttp.multipart(contentType, body)) {
                    if (part.fileName != null) {
                        uploadedFiles.put(part.fileName, part.data);
                        command.addProperty("file", part.fileName);
                    }
                }
            } else if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                JsonObject form = new JsonObject();
                StandInHttp.form(body).forEach(form::addProperty);
                command.add("body", form);
                if (path.equals("admin/lib/wireless_display.json")) wireless(form);
            } else {
                command.add("body", json);
            }
            commands.add(command);
            JsonElement stored = state.get(path);
            return stored != null ? StandInHttp.json(200, stored) : StandInHttp.json(200, new JsonObject());
        }
        if (method.equals("DELETE")) {
            state.remove(path);
            return StandInHttp.json(200, new JsonObject());
        }
        // PUT and POST store the setting; objects merge into what is there.
        JsonElement stored = state.get(path);
        if (stored != null && stored.isJsonObject() && json != null && json.isJsonObject()) {
            StandInHttp.merge(stored.getAsJsonObject(), json.getAsJsonObject());
        } else if (json != null) {
            state.put(path, json);
        }
        JsonElement now = state.get(path);
        return StandInHttp.json(200, now == null ? new JsonObject() : now);
    }

    /**
     * The firmware upgrade's installer/xapi calls: upgrade_init starts one (empty answer, the upload server down),
     * auxup starts the upload server. Null: not one of them.
     */
    private MockResponse upgrade(String method, String path) {
        if (!method.equals("GET") || !path.startsWith("installer/xapi?f=")) return null;
        switch (path.substring("installer/xapi?f=".length())) {
            case "api_version":
                return xapi(state.get(path));
            case "upgrade_init":
                record(method, path);
                uploadServerUp = false;
                return StandInHttp.text(200, "text/plain", "");
            case "auxup":
                record(method, path);
                uploadServerUp = true;
                JsonObject started = new JsonObject();
                started.addProperty("timestamp", StandInHttp.now());
                started.addProperty("uptime", "0");
                started.addProperty("kbfree", 1048576);
                return xapi(started);
            case "upgrade_start":
                record(method, path);
                List<String> needed = neededFiles();
                installStarted = needed != null && uploadedFiles.keySet().containsAll(needed) ? System.currentTimeMillis() : -1;
                return xapi(upgradeStatus());
            case "upgrade_status":
                return xapi(upgradeStatus());
            default:
                return null;
        }
    }

    /** Not started 0; installing 202; installed (INSTALL_MILLIS after the start) 200; started with files missing 500. */
    private JsonObject upgradeStatus() {
        int code = installStarted == 0 ? 0 : installStarted < 0 ? 500
                : System.currentTimeMillis() - installStarted < INSTALL_MILLIS ? 202 : 200;
        JsonObject status = new JsonObject();
        status.addProperty("status_code", code);
        status.addProperty("reason_code", code == 500 ? 2500 : 0);
        status.addProperty("message_key", "");
        status.addProperty("timestamp", StandInHttp.now());
        return status;
    }

    /**
     * What an upgrade needs: the upgrade's six control files, and for each image the uploaded image table
     * (upgrade_files.xml.eec) lists for this gateway's part number, its package and its checksum package. Null: no
     * readable table was uploaded.
     */
    private List<String> neededFiles() {
        List<String> needed = new ArrayList<>(Arrays.asList("upgrade_files.xml.eec", "upgrade_files.sum.eec",
                "pkg_versions.xml.eec", "pkg_versions.sum.eec", "emu_upgrade.rb.eec", "emu_upgrade.rb.sum.eec"));
        try {
            NodeList devices = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(uploadedFiles.get("upgrade_files.xml.eec"))).getElementsByTagName("devInfo");
            for (int i = 0; i < devices.getLength(); i++) {
                Element device = (Element) devices.item(i);
                if (!partNumber.equals(device.getAttribute("devPartNum"))) continue;
                NodeList images = device.getElementsByTagName("imgInfoEntry");
                for (int j = 0; j < images.getLength(); j++) {
                    String name = ((Element) images.item(j)).getAttribute("name");
                    needed.add(name + ".eepkg");
                    needed.add(name.replace(".tgz", ".sum") + ".eepkg");
                }
            }
        } catch (Exception e) {
            return null;
        }
        return needed;
    }

    /** The upload server's Digest check: user installer, a nonce it handed out, the response hash of the gateway's password. */
    private boolean signedIn(RecordedRequest request) {
        String authorization = request.getHeader("Authorization");
        if (authorization == null || !authorization.startsWith("Digest ")) return false;
        Map<String, String> fields = new HashMap<>();
        Matcher field = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))").matcher(authorization.substring(7));
        while (field.find()) fields.put(field.group(1), field.group(2) != null ? field.group(2) : field.group(3));
        if (!"installer".equals(fields.get("username")) || !REALM.equals(fields.get("realm")) || !"auth".equals(fields.get("qop"))
                || !nonces.contains(fields.get("nonce")) || !request.getPath().equals(fields.get("uri"))) return false;
        String ha1 = md5("installer:" + REALM + ":" + NativeClass.emupwGetMobilePasswd(serialNumber, "installer"));
        String ha2 = md5(request.getMethod() + ":" + fields.get("uri"));
        return md5(ha1 + ":" + fields.get("nonce") + ":" + fields.get("nc") + ":" + fields.get("cnonce") + ":auth:" + ha2)
                .equals(fields.get("response"));
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.ISO_8859_1))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The xapi answers JSON under the bare media type, which the app compares exactly. */
    private static MockResponse xapi(JsonElement body) {
        return StandInHttp.json(200, body).setHeader("Content-Type", "application/json");
    }

    private void record(String method, String path) {
        JsonObject command = new JsonObject();
        command.addProperty("path", path);
        command.addProperty("method", method);
        commands.add(command);
    }

    /**
     * The network tools of network_display.json: ping pings the address from this machine, the
     * connectivity check and the route table are worked out from the gateway's network settings
     * (home.json, network_display.json). Other form names are no diagnostic (null).
     */
    private JsonElement diagnostic(String name, Map<String, String> form) {
        if ("ping".equals(name)) {
            String address = form.getOrDefault("pingip", "");
            JsonObject answer = new JsonObject();
            answer.addProperty("pingip", address);
            answer.addProperty("interface", primaryInterface());
            JsonArray results = new JsonArray();
            try {
                InetAddress host = InetAddress.getByName(address);
                results.add("PING " + address + " (" + host.getHostAddress() + "): 56 data bytes");
                long start = System.nanoTime();
                boolean reachable = host.isReachable(1000);
                long micros = (System.nanoTime() - start) / 1000;
                results.add(reachable ? "64 bytes from " + host.getHostAddress() + ": seq=0 ttl=64 time=" + (micros / 1000) + "."
                        + (micros % 1000 / 100) + " ms" : "Request timeout for icmp_seq 0");
                results.add("1 packets transmitted, " + (reachable ? 1 : 0) + " packets received, " + (reachable ? 0 : 100) + "% packet loss");
            } catch (IOException e) {
                results.add("ping: bad address '" + address + "'");
            }
            answer.add("results", results);
            return answer;
        }
        JsonObject settings = state.get("admin/lib/network_display.json").getAsJsonObject();
        if ("getroute".equals(name)) {
            JsonArray routes = new JsonArray();
            String gateway = settings.get("gateway").getAsString();
            if (!gateway.equals("0.0.0.0")) routes.add(route(routes.size(), "0.0.0.0", gateway, "0.0.0.0", "UG"));
            String ip = settings.get("ip").getAsString();
            String netmask = settings.get("netmask").getAsString();
            if (!ip.equals("0.0.0.0")) routes.add(route(routes.size(), network(ip, netmask), "0.0.0.0", netmask, "U"));
            return routes;
        }
        if ("connectivitycheck".equals(name)) {
            JsonObject network = state.get("home.json").getAsJsonObject().getAsJsonObject("network");
            String online = network.get("web_comm").getAsBoolean() ? "success" : "failed";
            JsonObject answer = new JsonObject();
            answer.addProperty("primary_interface", primaryInterface());
            for (String key : Arrays.asList("connectivity_enlighten", "connectivity_dalvaza", "enlighten_dns_lookup",
                    "dalvaza_dns_lookup", "google_dns_lookup", "google_ping")) {
                answer.addProperty(key, online);
            }
            answer.addProperty("gateway_ping", reachable(settings.get("gateway").getAsString()));
            answer.addProperty("primary_dns_ping", reachable(settings.get("primary_dns").getAsString()));
            answer.addProperty("secondary_dns_ping", reachable(settings.get("secondary_dns").getAsString()));
            return answer;
        }
        return null;
    }

    /** The Wi-Fi form: test_and_join makes the scanned network of that name the current one, forget drops it. */
    private void wireless(JsonObject form) {
        JsonObject display = state.get("admin/lib/wireless_display.json").getAsJsonObject();
        if (form.has("#button_forget")) {
            display.add("current_network", new JsonObject());
            return;
        }
        if (!form.has("#button_test_and_join") || !form.has("essid")) return;
        String ssid = form.get("essid").getAsString();
        for (JsonElement site : display.getAsJsonArray("sites")) {
            JsonObject scanned = site.getAsJsonObject();
            boolean joined = scanned.has("ssid") && scanned.get("ssid").getAsString().equals(ssid);
            scanned.addProperty("is_current_ssid", joined);
            if (!joined) continue;
            JsonObject current = new JsonObject();
            current.addProperty("ssid", ssid);
            current.add("ap_bssid", scanned.get("mac"));
            current.add("bars", scanned.get("bars"));
            current.add("channel", scanned.get("channel"));
            current.add("security_mode", scanned.get("security_mode"));
            current.add("encryption_type", scanned.get("encryption_type"));
            current.addProperty("status", "connected");
            display.add("current_network", current);
        }
    }

    private String primaryInterface() {
        return state.get("home.json").getAsJsonObject().getAsJsonObject("network").get("primary_interface").getAsString();
    }

    private JsonObject route(int entry, String destination, String gateway, String genmask, String flags) {
        JsonObject route = new JsonObject();
        route.addProperty("entry", entry);
        route.addProperty("destination", destination);
        route.addProperty("gateway", gateway);
        route.addProperty("genmask", genmask);
        route.addProperty("flags", flags);
        route.addProperty("metric", 0);
        route.addProperty("ref", 0);
        route.addProperty("use", 0);
        route.addProperty("iface", primaryInterface());
        return route;
    }

    private static String network(String ip, String netmask) {
        String[] a = ip.split("\\.");
        String[] m = netmask.split("\\.");
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < 4 && i < a.length && i < m.length; i++) {
            if (i > 0) out.append('.');
            out.append(Integer.parseInt(a[i]) & Integer.parseInt(m[i]));
        }
        return out.toString();
    }

    /** A set address pinged from this machine; an unset one ("", 0.0.0.0) is not configured. */
    private static String reachable(String address) {
        if (address.isEmpty() || address.equals("0.0.0.0")) return "not configured";
        try {
            return InetAddress.getByName(address).isReachable(500) ? "success" : "failed";
        } catch (IOException e) {
            return "failed";
        }
    }

    private String info() {
        return "<?xml version='1.0' encoding='UTF-8'?>\n<envoy_info>\n  <time>" + StandInHttp.now() + "</time>\n"
                + "  <device>\n    <sn>" + serialNumber + "</sn>\n    <pn>" + partNumber + "</pn>\n"
                + "    <software>" + software + "</software>\n    <euaid>4c8675</euaid>\n    <seqnum>0</seqnum>\n"
                + "    <apiver>1</apiver>\n    <imeter>true</imeter>\n  </device>\n"
                + "  <package name='rootfs'>\n    <pn>500-00001-r01</pn>\n    <version>" + software + "</version>\n"
                + "    <build>0</build>\n  </package>\n"
                + "  <package name='app'>\n    <pn>500-00002-r01</pn>\n    <version>" + software + "</version>\n"
                + "    <build>0</build>\n  </package>\n"
                + "  <build_info>\n    <build_id>standin</build_id>\n    <build_time_gmt>" + StandInHttp.now()
                + "</build_time_gmt>\n  </build_info>\n  <web-tokens>" + https + "</web-tokens>\n</envoy_info>\n";
    }

    private MockResponse prov(String method, JsonElement json) {
        if (!method.equals("GET")) {
            if (json == null || !json.isJsonObject()) return StandInHttp.message(400, "Bad request");
            for (JsonElement type : json.getAsJsonObject().getAsJsonArray("dev_types")) {
                int devType = type.getAsJsonObject().get("dev_type").getAsInt();
                Map<String, List<String>> parts = provisioned.computeIfAbsent(devType, k -> new LinkedHashMap<>());
                for (JsonElement part : type.getAsJsonObject().getAsJsonArray("part_nums")) {
                    String partNum = part.getAsJsonObject().get("part_num").getAsString();
                    List<String> serials = parts.computeIfAbsent(partNum, k -> new ArrayList<>());
                    JsonElement sent = part.getAsJsonObject().get("serial_nums");
                    if (sent == null || !sent.isJsonArray()) continue;
                    for (JsonElement element : sent.getAsJsonArray()) {
                        String serial = element.isJsonObject() ? element.getAsJsonObject().get("sn").getAsString() : element.getAsString();
                        if (method.equals("DELETE")) serials.remove(serial);
                        else if (!serials.contains(serial)) serials.add(serial);
                    }
                }
            }
            return StandInHttp.json(200, new JsonObject());
        }
        JsonArray types = new JsonArray();
        for (Map.Entry<Integer, Map<String, List<String>>> type : provisioned.entrySet()) {
            JsonArray parts = new JsonArray();
            for (Map.Entry<String, List<String>> part : type.getValue().entrySet()) {
                JsonObject entry = new JsonObject();
                entry.addProperty("part_num", part.getKey());
                JsonArray serials = new JsonArray();
                for (String serial : part.getValue()) {
                    JsonObject sn = new JsonObject();
                    sn.addProperty("sn", serial);
                    serials.add(sn);
                }
                entry.add("serial_nums", serials);
                parts.add(entry);
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("dev_type", type.getKey());
            entry.add("part_nums", parts);
            types.add(entry);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("envoy_sn", serialNumber);
        answer.add("dev_types", types);
        return StandInHttp.json(200, answer);
    }

    private JsonArray inventory() {
        JsonArray out = new JsonArray();
        for (Map.Entry<Integer, String> type : INVENTORY_TYPES.entrySet()) {
            Map<String, List<String>> parts = provisioned.get(type.getKey());
            if (parts == null && type.getKey() > 12) continue;
            JsonArray devices = new JsonArray();
            if (parts != null) {
                for (Map.Entry<String, List<String>> part : parts.entrySet()) {
                    for (String serial : part.getValue()) {
                        JsonObject device = new JsonObject();
                        device.addProperty("part_num", part.getKey());
                        device.addProperty("serial_num", serial);
                        device.addProperty("installed", String.valueOf(StandInHttp.now()));
                        device.add("device_status", new JsonArray());
                        device.addProperty("provisioned", true);
                        device.addProperty("communicating", false);
                        device.addProperty("producing", false);
                        device.addProperty("operating", false);
                        devices.add(device);
                    }
                }
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("type", type.getValue());
            entry.add("devices", devices);
            out.add(entry);
        }
        return out;
    }

    /**
     * What a meter's CTs measure, per phase channel at the line voltage: a production meter carries what the
     * microinverters on the PV circuit deliver (installMicroinverters), a storage meter what the batteries deliver
     * or draw (batteryPower), a consumption meter what the generator delivers while it runs (generatorOn),
     * split evenly over its phases; other meters read no power.
     */
    private void meterReading(JsonObject meter, JsonObject reading) {
        int phases = meter.get("phaseCount").getAsInt();
        double voltage = "split".equals(meter.get("phaseMode").getAsString()) ? 120.0 : 230.0;
        String type = meter.get("measurementType").getAsString();
        double power = "production".equals(type) ? microinverters * MICROINVERTER_WATTS : "storage".equals(type) ? batteryPower()
                : type.endsWith("consumption") && generatorOn() ? GENERATOR_WATTS : 0.0;
        reading.addProperty("activePower", power);
        reading.addProperty("apparentPower", power);
        JsonArray channels = new JsonArray();
        for (int i = 0; i < phases; i++) {
            JsonObject channel = new JsonObject();
            channel.addProperty("eid", meter.get("eid").getAsLong() + i + 1);
            channel.addProperty("activePower", power / phases);
            channel.addProperty("apparentPower", power / phases);
            channel.addProperty("voltage", voltage);
            channel.addProperty("current", power / phases / voltage);
            channels.add(channel);
        }
        reading.add("channels", channels);
    }

    /** The batteries' power as the storage CT sees it, from the test the app last started (ivp/sc/...). */
    private double batteryPower() {
        JsonElement discharge = state.get("ivp/sc/setp_override");
        if (discharge != null && discharge.getAsJsonObject().has("enable") && discharge.getAsJsonObject().get("enable").getAsBoolean()) {
            return BATTERY_TEST_WATTS;
        }
        JsonElement schedule = state.get("ivp/sc/sched");
        boolean charging = schedule != null && schedule.getAsJsonObject().has("acb_debug_mode")
                && schedule.getAsJsonObject().get("acb_debug_mode").getAsInt() == 2;
        return charging ? -BATTERY_TEST_WATTS : 0.0;
    }

    /** The generator runs while the app's last gen_mode request turned it on. */
    private boolean generatorOn() {
        JsonElement mode = state.get("ivp/ss/gen_mode");
        return mode.getAsJsonObject().has("gen_cmd") && "on".equals(mode.getAsJsonObject().get("gen_cmd").getAsString());
    }

    /** The grid relay: the app's mains_admin_state moves it; it reads open or closed, the site off or on the grid. */
    private MockResponse relay(String method, JsonElement json) {
        if (!method.equals("GET") && json != null && json.isJsonObject() && json.getAsJsonObject().has("mains_admin_state")) {
            gridRelayOpen = "open".equals(json.getAsJsonObject().get("mains_admin_state").getAsString());
        }
        String relay = gridRelayOpen ? "open" : "closed";
        String mode = gridRelayOpen ? "multimode-offgrid" : "multimode-ongrid";
        JsonObject status = new JsonObject();
        status.addProperty("mains_admin_state", relay);
        status.addProperty("mains_oper_state", relay);
        status.addProperty("Enpwr_grid_mode", mode);
        status.addProperty("Enchg_grid_mode", mode);
        status.addProperty("Solar_grid_mode", mode);
        status.addProperty("der1_state", 0);
        status.addProperty("der2_state", 0);
        return StandInHttp.json(200, status);
    }

    private MockResponse meters(JsonElement json) {
        JsonArray meters = state.get("ivp/meters").getAsJsonArray();
        if (json != null && json.isJsonArray()) {
            for (JsonElement change : json.getAsJsonArray()) {
                JsonObject wanted = change.getAsJsonObject();
                for (JsonElement meter : meters) {
                    if (meter.getAsJsonObject().get("eid").getAsLong() == wanted.get("eid").getAsLong()) {
                        StandInHttp.merge(meter.getAsJsonObject(), wanted);
                    }
                }
            }
        }
        return StandInHttp.json(200, meters);
    }
}
