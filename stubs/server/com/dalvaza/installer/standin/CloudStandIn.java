/*
 * Stand-in for the cloud REST API and the support server, started by the tests on loopback.
 * A MockWebServer whose dispatcher answers from state held in memory: users (added by a test with a
 * password), the tokens it issued, the systems the app created or edited with their devices, arrays,
 * notes, uploads and support cases. What the app posts is stored and what it gets back comes from
 * the store. Reference data the cloud owns (grid profiles, app config, notices, ...) is whatever the
 * test put in (putData / addGridProfile / addHomeowner), with small empty defaults. Purchases answer unpaid; only a
 * test's own call (setPurchaseStatus) changes that. Unknown paths answer 404.
 *
 * Point the app at it with System.setProperty("itk.cloud.url", cloud.url()) (Constants.CLOUD_URL_SETTING):
 * every cloud address (server, website, entrez, service, store, version history) then lands here.
 */
package com.dalvaza.installer.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import java.io.IOException;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class CloudStandIn {

    /** A user that can sign in. */
    public static final class User {
        public final long id;
        public final String email;
        public String password;
        public String firstName = "Test";
        public String lastName = "Installer";
        public String country = "US";
        public String state = "CA";
        public String company = "Test Solar";
        public boolean itkAccess = true;
        public boolean consumer = false;

        User(long id, String email, String password) {
            this.id = id;
            this.email = email;
            this.password = password;
        }
    }

    /** Path segment of api/v4/systems/{id}/{type} -> key of the device list in the system JSON and type id. */
    private static final Map<String, String> DEVICE_KEYS = new HashMap<>();
    private static final Map<String, Integer> DEVICE_TYPE_IDS = new HashMap<>();

    static {
        device("envoys", "envoys", 1);
        device("pcus", "inverters", 2);
        device("acbs", "batteries", 11);
        device("nsrs", "nsrs", 12);
        device("encharges", "encharges", 13);
        device("enpowers", "solrovos", 17);
        device("extenders", "extenders", 21);
        device("load_control_kits", "load_control_kits", 26);
        device("meters", "meters", 3);
        device("hems_gateways", "hems_gateways", 100);
    }

    private static void device(String endPoint, String key, int type) {
        DEVICE_KEYS.put(endPoint, key);
        DEVICE_TYPE_IDS.put(endPoint, type);
    }

    /**
     * The cloud's app configuration as a fresh cloud holds it: every field of the app's ITKAppConfig,
     * no country in any list, no keys (the scanner licence key belritra_app_key is left out). A test
     * replaces it with putData("/app_config.json", ...).
     */
    private static final String DEFAULT_APP_CONFIG = "{\"ensemble_countries\":[],\"mseries_max_encharge_capacity\":0,\"no_nsr_countries\":[],"
            + "\"temporary_grid_profiles\":[],\"ess-envoy-software\":\"\",\"permit_dates_is_mandatory\":false,"
            + "\"iq8d_countries\":[],\"emea_countries\":[],\"meter_timer_duration\":[],\"ess_upgrade_versions\":[],"
            + "\"enlighten_public_key\":[],\"off_grid_functional_validation_timer\":60,"
            + "\"envoy_success_update_timeout_time_second\":60,\"envoy_update_enlighten_time\":60,"
            + "\"envoy_update_itk_time\":60,\"solrovo_r3_countries\":[],\"solrovo_r3_3_phase_countries\":[],"
            + "\"itk_log_upload_interval_seconds\":60,\"min_cell_modem_strength\":0,\"third_party_skus\":[],"
            + "\"grid_profile_signature_availability_date\":0,\"grid_profile_third_party_PV\":[],"
            + "\"ieee_compatible_envoy\":[],\"bmu_update_version\":\"\",\"ensemble_minimum_versions\":[],\"scan_info\":{},"
            + "\"restrict_offline_scan\":{},\"minimum_versions\":[],\"microinverter_config\":[],\"maximum_pv_ess_ratio\":0,"
            + "\"wiring_check_config\":{},\"token_enstore_IQ_LC\":\"\",\"itk_in_api_source_url\":\"0\","
            + "\"enfluri_initial_discharge_threshold_in_watts\":0,\"enfluri_final_discharge_threshold_in_watts\":0,"
            + "\"notes_image_labels\":[],\"envoy_download_fail_message\":0,\"iq8_emea_countries\":[],"
            + "\"iq8_model_m_micro\":[],\"sites_generator_payment_not_required\":[],"
            + "\"blackstart_discovery_time_seconds\":60,\"enl_oauth_provider_url\":{},\"document_guide\":{},"
            + "\"ble_gateway_discovery_timeout_in_sec\":60,\"ble_gateway_connection_timeout_in_sec\":60,\"HEMS\":{},"
            + "\"ieee_compliance_region\":[],\"video_library\":{},\"Show_IQBatteries\":[],\"iq8_other_countries\":[],"
            + "\"pel_countries\":[],\"replacement\":{},\"iq7_update_countries\":[],\"PCS_min_versions\":[],"
            + "\"clear_enlm_cookie\":false,\"ck2_time_out\":60,\"IQ_EV_Charger\":{},\"ipama_countries\":[],"
            + "\"GP_selection_countries\":[],\"ess_restart_duration_R3_in_mins\":30,"
            + "\"ess_restart_duration_zigbee_in_mins\":60,\"ens3_emea_countries\":[],\"Dynamic_tariff_countries\":{},"
            + "\"iq8_grid_tied_countries\":[],\"third_party_pv\":[],\"sunpower_sku\":[],\"mil_countries\":[],"
            + "\"solrovo_r3_3_phase_other_countries\":[],\"dci_retry_duration\":60,"
            + "\"phase_validation_timeout_in_sec\":300}";

    private final MockWebServer server = new MockWebServer();
    private final AtomicLong ids = new AtomicLong(1000);
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, User> refreshTokens = new HashMap<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final Map<Long, JsonObject> systems = new LinkedHashMap<>();
    private final Map<Long, Long> systemOwners = new HashMap<>();
    private final Map<Long, JsonObject> systemConfigs = new HashMap<>();
    private final Map<Long, JsonArray> pvArrays = new HashMap<>();
    private final Map<Long, JsonArray> batteryArrays = new HashMap<>();
    private final Map<Long, JsonArray> notes = new HashMap<>();
    private final Map<Long, JsonArray> attachments = new HashMap<>();
    private final Map<Long, JsonObject> purchases = new HashMap<>();
    private final Map<String, byte[]> uploads = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final Map<String, JsonElement> data = new LinkedHashMap<>();
    private final List<JsonObject> cases = new ArrayList<>();
    private final List<String> entrezTokens = new ArrayList<>();
    private final List<String> passwordResets = new ArrayList<>();
    private final List<JsonObject> posted = new ArrayList<>();
    private final JsonArray gridProfiles = new JsonArray();
    private final Map<String, JsonObject> homeowners = new HashMap<>();
    private final Map<String, byte[]> gridProfileFiles = new HashMap<>();
    private final JsonObject abFeatures = new JsonObject();

    public CloudStandIn() {
        putData("/app_config.json", JsonParser.parseString(DEFAULT_APP_CONFIG));
        putData("/version_history.json", new JsonArray());
        putData("/default_grid_profile.json", new JsonObject());
        JsonObject notices = new JsonObject();
        notices.add("text_notices", new JsonArray());
        notices.add("image_notices", new JsonArray());
        putData("/api/v4/enlighten_notices", notices);
        JsonObject settings = new JsonObject();
        settings.add("data", new JsonArray());
        putData("/api/v4/itk_default_settings", settings);
        JsonObject manufacturers = new JsonObject();
        manufacturers.add("pv_manufacturers_models", new JsonArray());
        putData("/api/v4/pv_manufacturers_models", manufacturers);
        putData("/api/v4/battery_rating_info", new JsonArray());
        putData("/api/v4/phase_imbalance_info", new JsonArray());
        putData("/api/v4/grid_connection_types", new JsonArray());
        putData("/api/v4/generators", JsonParser.parseString("{\"generators\":[]}"));
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                synchronized (CloudStandIn.this) {
                    try {
                        return answer(request);
                    } catch (RuntimeException e) {
                        return StandInHttp.message(500, String.valueOf(e));
                    }
                }
            }
        });
    }

    // ---- for the tests ----

    public void start() throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    /** Base URL ending in "/", for the "itk.cloud.url" system property. */
    public String url() {
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    /** Sets the system property the app reads its cloud address from. */
    public void pointAppAtThis() {
        System.setProperty("itk.cloud.url", url());
    }

    public MockWebServer server() {
        return server;
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    public synchronized User addUser(String email, String password) {
        User user = new User(ids.incrementAndGet(), email, password);
        users.put(email.toLowerCase(Locale.ROOT), user);
        return user;
    }

    public synchronized User user(String email) {
        return users.get(email.toLowerCase(Locale.ROOT));
    }

    /** Read-only data the cloud serves at a path (without query), e.g. "/app_config.json". */
    public synchronized void putData(String path, JsonElement json) {
        data.put(path, json);
    }

    /** A grid profile of the list (GridProfilesResponse.ZalleRio fields) and its package file. */
    public synchronized void addGridProfile(JsonObject profile, byte[] file) {
        gridProfiles.add(profile);
        gridProfileFiles.put(profile.get("id").getAsString(), file);
    }

    public synchronized void setAbFeature(String name, boolean on) {
        abFeatures.addProperty(name, on);
    }

    /**
     * A firmware or package file the cloud hands out through resource URLs, by the asset name the app asks for
     * (e.g. "packages/x.tgz.eepkg"); "&lt;esw_name&gt;/&lt;name&gt;" puts it in one firmware package only.
     */
    public synchronized void putFile(String name, byte[] content) {
        files.put(name, content);
    }

    /** A homeowner account (email, first_name, last_name, phone), as if made on the web portal. */
    public synchronized void addHomeowner(JsonObject owner) {
        homeowners.put(owner.get("email").getAsString(), owner.deepCopy());
    }

    /** Adds a system owned by the user, as if made on the web portal; returns its id. */
    public synchronized long addSystem(String ownerEmail, JsonObject system) {
        return create(user(ownerEmail), system.deepCopy());
    }

    /** Changes a stored system as an edit on the web portal does (the fields given replace those it has). */
    public synchronized void changeSystem(long id, JsonObject changes) {
        JsonObject system = systems.get(id);
        StandInHttp.merge(system, changes.deepCopy());
        system.addProperty("updated_at", StandInHttp.now());
    }

    public synchronized JsonObject system(long id) {
        JsonObject system = systems.get(id);
        return system == null ? null : system.deepCopy();
    }

    public synchronized List<Long> systemIds() {
        return new ArrayList<>(systems.keySet());
    }

    public synchronized JsonArray notes(long systemId) {
        return list(notes, systemId).deepCopy();
    }

    public synchronized JsonArray attachments(long systemId) {
        return list(attachments, systemId).deepCopy();
    }

    public synchronized byte[] upload(String name) {
        return uploads.get(name);
    }

    public synchronized List<JsonObject> supportCases() {
        return new ArrayList<>(cases);
    }

    public synchronized List<String> passwordResets() {
        return new ArrayList<>(passwordResets);
    }

    /** Bodies of the app's log, range test and other write-only posts, with their path. */
    public synchronized List<JsonObject> posted() {
        return new ArrayList<>(posted);
    }

    /** Sets the enstore order config of a system; until then it is unpaid. */
    public synchronized void setPurchaseStatus(long systemId, JsonObject enstoreOrdersConfig) {
        purchases.put(systemId, enstoreOrdersConfig);
    }

    public synchronized boolean isEntrezToken(String token) {
        return entrezTokens.contains(token);
    }

    // ---- dispatch ----

    private MockResponse answer(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String method = request.getMethod();
        byte[] body = request.getBody().readByteArray();
        String path = url.encodedPath();
        if (path.startsWith("/itk/")) path = path.substring(4);
        if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        String[] s = path.substring(1).split("/");

        // Files behind the signed resource URLs.
        if (s.length == 2 && s[0].equals("uploads")) {
            if (method.equals("PUT")) {
                uploads.put(s[1], body);
                return new MockResponse().setResponseCode(200);
            }
            byte[] content = uploads.get(s[1]);
            return content == null ? StandInHttp.message(404, "Not found") : new MockResponse().setBody(new Buffer().write(content));
        }
        if (s.length >= 2 && s[0].equals("files")) {
            byte[] content = files.get(String.join("/", Arrays.copyOfRange(s, 1, s.length)));
            return content == null ? StandInHttp.message(404, "Not found") : new MockResponse().setBody(new Buffer().write(content));
        }

        // Sign-in and public calls.
        if (path.equals("/api/v4/oauth2/token") && method.equals("POST")) return token(StandInHttp.form(body));
        if (path.equals("/login/login.json") && method.equals("POST")) return login(StandInHttp.form(body));
        if (path.equals("/login") && method.equals("GET")) return new MockResponse().setResponseCode(200);
        if (path.equals("/logout")) {
            String cookie = request.getHeader("cookie");
            if (cookie != null) sessions.keySet().removeIf(cookie::contains);
            return new MockResponse().setResponseCode(200);
        }
        if (path.equals("/api/v4/password_reset") && method.equals("POST")) {
            String name = url.queryParameter("username");
            if (name == null || user(name) == null) return StandInHttp.message(422, "No user with this email address");
            passwordResets.add(name);
            return StandInHttp.message(200, "Password reset instructions sent to " + name);
        }
        if (path.equals("/api/v4/app_info") && method.equals("GET")) return appInfo();
        if (path.equals("/api/v4/feedback") && method.equals("POST")) {
            // Kept as the other posts; the answer has no content (the app reads no body from it).
            keep("feedback", method, body, request.getHeader("Content-Type"));
            return new MockResponse().setResponseCode(204);
        }
        if (path.startsWith("/support_faq/") && !data.containsKey(path)) return StandInHttp.json(200, new JsonArray());
        if (method.equals("GET") && data.containsKey(path) && !path.startsWith("/api/")) {
            return StandInHttp.json(200, data.get(path));
        }
        if (path.equals("/decision_rule/feature_level_applicability")) {
            JsonObject answer = new JsonObject();
            answer.add("output", abFeatures.deepCopy());
            return StandInHttp.json(200, answer);
        }
        if (s[0].equals("store")) return store(path, url);

        // Everything else belongs to a signed-in user.
        User user = caller(request);
        if (user == null) return StandInHttp.message(401, "Unauthorized");
        // The HEMS calls carry, in their own header, the token users/self/jwt_token issued to the caller.
        if ((path.contains("/hems") || String.valueOf(url.queryParameter("include")).startsWith("hems_"))
                && tokens.get(request.getHeader("hems-auth-token")) != user) return StandInHttp.message(401, "Unauthorized");

        if (method.equals("GET") && data.containsKey(path)) return StandInHttp.json(200, data.get(path));
        if (path.equals("/entrez/oauth_tokens")) return entrezToken(user, StandInHttp.parse(body));
        if (s[0].equals("service") && s.length == 4 && s[1].equals("api") && s[2].equals("v2")) {
            return support(user, s[3], method, url, body);
        }
        if (s[0].equals("activations") && s.length > 1) s = Arrays.copyOfRange(s, 1, s.length);
        if (s.length < 3 || !s[0].equals("api")) return StandInHttp.message(404, "Not found");
        return api(user, method, s, url, body, request.getHeader("Content-Type"));
    }

    private MockResponse api(User user, String method, String[] s, HttpUrl url, byte[] body, String contentType) {
        String p = String.join("/", Arrays.copyOfRange(s, 2, s.length));
        if (p.equals("users/self/has_itk_access")) {
            JsonObject answer = new JsonObject();
            answer.addProperty("has_itk_access", user.itkAccess);
            answer.addProperty("code", 200);
            answer.addProperty("message", user.itkAccess ? null : "This account has no access to the installer toolkit");
            return StandInHttp.json(200, answer);
        }
        if (p.equals("users/self/validate_ensemble_certifications")) return StandInHttp.json(200, profile(user));
        if (p.equals("users/self/sm_bearer_token") || p.equals("users/self/jwt_token")) {
            // The support server and the HEMS calls take this token as their bearer token.
            String token = userToken(user, 3600);
            tokens.put(token, user);
            JsonObject answer = new JsonObject();
            answer.addProperty("token", token);
            return StandInHttp.json(200, answer);
        }
        if (p.equals("grid_profiles") && method.equals("GET")) {
            JsonObject answer = new JsonObject();
            answer.add("grid_profiles", gridProfiles.deepCopy());
            return StandInHttp.json(200, answer);
        }
        if (s.length == 4 && s[2].equals("grid_profiles") && method.equals("GET")) {
            byte[] file = gridProfileFiles.get(s[3]);
            return file == null ? StandInHttp.message(404, "Grid profile not found") : new MockResponse().setBody(new Buffer().write(file));
        }
        if (s.length == 5 && p.startsWith("grid_profiles/report/")) {
            JsonElement report = data.get("/api/v4/grid_profiles/report");
            return StandInHttp.json(200, report == null ? new JsonObject() : report);
        }
        if (p.equals("activations") && method.equals("POST")) {
            JsonObject system = JsonParser.parseString(StandInHttp.form(body).get("system")).getAsJsonObject();
            // An owner email that names a homeowner account under other details is refused with that account.
            JsonObject owner = system.has("owner") && system.get("owner").isJsonObject() ? system.getAsJsonObject("owner") : null;
            JsonObject account = owner == null || !owner.has("email") ? null : homeowners.get(owner.get("email").getAsString());
            if (account != null && !(account.get("first_name").equals(owner.get("first_name")) && account.get("last_name").equals(owner.get("last_name")))) {
                JsonObject error = new JsonObject();
                error.add("existing_owner", account.deepCopy());
                return StandInHttp.json(422, error);
            }
            long id = create(user, system);
            return StandInHttp.json(201, systems.get(id));
        }
        if (p.equals("activations/list")) return list(user, url);
        if (p.equals("activations/status")) {
            JsonArray out = new JsonArray();
            String wanted = url.queryParameter("system_id");
            for (JsonObject system : visible(user)) {
                String id = system.get("system_id").getAsString();
                if (wanted != null && !Arrays.asList(wanted.split(",")).contains(id)) continue;
                JsonObject entry = new JsonObject();
                entry.add("system_id", system.get("system_id"));
                entry.add("stage", system.get("stage"));
                out.add(entry);
            }
            JsonObject answer = new JsonObject();
            answer.add("systems", out);
            return StandInHttp.json(200, answer);
        }
        if (s.length == 4 && s[2].equals("activations")) {
            JsonObject system = owned(user, s[3]);
            if (system == null) return StandInHttp.message(404, "System not found");
            long id = system.get("system_id").getAsLong();
            if (method.equals("DELETE")) {
                systems.remove(id);
                return new MockResponse().setResponseCode(204);
            }
            if (method.equals("GET")) return StandInHttp.json(200, system);
            if (method.equals("PUT")) {
                JsonObject changes = JsonParser.parseString(StandInHttp.form(body).get("system")).getAsJsonObject();
                changes.remove("system_id");
                StandInHttp.merge(system, changes);
                if (changes.has("multi_envoy_device_counts")) siteTotals(system);
                system.addProperty("updated_at", StandInHttp.now());
                return StandInHttp.json(200, system);
            }
        }
        if (p.equals("connect_to_envoy")) {
            String key = url.queryParameter("site_id_or_envoy_serial_number");
            for (JsonObject system : visible(user)) {
                if (system.get("system_id").getAsString().equals(key) || hasDevice(system, "envoys", key)) {
                    return StandInHttp.json(200, system);
                }
            }
            return StandInHttp.message(404, "No system found for " + key);
        }
        if (p.equals("resource_urls")) return resourceUrls(method, url, body);
        if (p.equals("activation_logs") || p.equals("envoy_upgrades/firmware_update")
                || p.equals("companies/system_access_from_homeowner") || p.equals("enstore/transaction")) {
            return keep(p, method, body, contentType);
        }
        if (s.length >= 5 && s[2].equals("systems")) {
            JsonObject system = owned(user, s[3]);
            if (system == null) return StandInHttp.message(404, "System not found");
            return systemCall(system, method, Arrays.copyOfRange(s, 4, s.length), url, body, contentType);
        }
        if (s.length >= 3 && s[1].equals("generator_token")) {
            JsonObject system = owned(user, s[s.length - 1]);
            if (system == null) return StandInHttp.message(404, "System not found");
            JsonObject config = config(system.get("system_id").getAsLong());
            if (method.equals("GET")) {
                JsonElement token = config.get("generator_token");
                return token == null ? StandInHttp.message(404, "No generator token") : StandInHttp.json(200, token);
            }
            if (method.equals("DELETE")) config.remove("generator_token");
            return new MockResponse().setResponseCode(200);
        }
        return StandInHttp.message(404, "Not found");
    }

    private MockResponse systemCall(JsonObject system, String method, String[] rest, HttpUrl url, byte[] body, String contentType) {
        long id = system.get("system_id").getAsLong();
        String what = rest[0];
        JsonElement json = StandInHttp.parse(body);
        if (rest.length == 1 && DEVICE_KEYS.containsKey(what)) {
            String key = DEVICE_KEYS.get(what);
            if (method.equals("GET")) return StandInHttp.json(200, devices(system, key));
            if (method.equals("DELETE")) {
                JsonArray kept = new JsonArray();
                List<String> gone = new ArrayList<>();
                if (json != null && json.isJsonArray()) json.getAsJsonArray().forEach(e -> gone.add(e.getAsString()));
                for (JsonElement device : devices(system, key)) {
                    if (!gone.contains(device.getAsJsonObject().get("serial_number").getAsString())) kept.add(device);
                }
                system.add(key, kept);
                return new MockResponse().setResponseCode(200);
            }
            if (method.equals("PUT")) return addDevices(system, what, key, json);
        }
        if (what.equals("status") && method.equals("GET")) return StandInHttp.json(200, system);
        if (what.equals("third_party_devices") && rest.length == 2 && rest[1].equals("pvs")) {
            JsonArray pvs = devices(system, "non_dalvaza_pvs");
            List<String> serials = new ArrayList<>();
            if (method.equals("DELETE") && json != null && json.isJsonArray()) json.getAsJsonArray().forEach(e -> serials.add(e.getAsString()));
            JsonArray sent = method.equals("PUT") && json != null && json.isJsonObject() && json.getAsJsonObject().has("third_party_devices")
                    ? json.getAsJsonObject().getAsJsonArray("third_party_devices") : new JsonArray();
            sent.forEach(e -> serials.add(e.getAsJsonObject().get("serial_num").getAsString()));
            if (!method.equals("GET")) {
                JsonArray kept = new JsonArray();
                for (JsonElement pv : pvs) {
                    if (!serials.contains(pv.getAsJsonObject().get("serial_num").getAsString())) kept.add(pv);
                }
                kept.addAll(sent);
                system.add("non_dalvaza_pvs", kept);
                pvs = kept;
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("site_id", id);
            answer.add("third_party_devices", pvs);
            return StandInHttp.json(200, answer);
        }
        if (what.equals("envoy_summary") || what.equals("all_envoys_summary")) {
            JsonArray out = new JsonArray();
            for (JsonElement envoy : devices(system, "envoys")) {
                JsonObject e = envoy.getAsJsonObject();
                JsonObject summary = new JsonObject();
                summary.addProperty("id", out.size() + 1);
                summary.add("serial_number", e.get("serial_number"));
                summary.add("part_number", e.get("part_number"));
                summary.addProperty("name", "Envoy " + e.get("serial_number").getAsString());
                summary.addProperty("status", "normal");
                summary.add("network_configuration", new JsonArray());
                out.add(summary);
            }
            return StandInHttp.json(200, out);
        }
        if (what.equals("pv_arrays") || what.equals("itk_battery_arrays") || what.equals("battery_arrays")) {
            JsonArray arrays = list(what.equals("pv_arrays") ? pvArrays : batteryArrays, id);
            if (method.equals("GET")) {
                JsonObject answer = new JsonObject();
                answer.add("arrays", arrays);
                return StandInHttp.json(200, answer);
            }
            if (rest.length == 1 && method.equals("POST")) {
                JsonArray made = new JsonArray();
                JsonElement asked = json != null && json.isJsonObject() && json.getAsJsonObject().has("arrays")
                        ? json.getAsJsonObject().get("arrays") : json;
                if (asked != null && asked.isJsonArray()) asked.getAsJsonArray().forEach(a -> made.add(newArray(arrays, a)));
                else if (asked != null && asked.isJsonObject()) made.add(newArray(arrays, asked));
                JsonObject answer = new JsonObject();
                answer.add("arrays", made);
                return StandInHttp.json(201, answer);
            }
            if (rest.length == 2) {
                for (int i = 0; i < arrays.size(); i++) {
                    JsonObject array = arrays.get(i).getAsJsonObject();
                    if (!array.get("id").getAsString().equals(rest[1])) continue;
                    if (method.equals("DELETE")) {
                        arrays.remove(i);
                        return new MockResponse().setResponseCode(200);
                    }
                    if (json != null && json.isJsonObject()) StandInHttp.merge(array, json.getAsJsonObject());
                    array.addProperty("updated_at", StandInHttp.now());
                    return StandInHttp.json(200, array);
                }
                return StandInHttp.message(404, "Array not found");
            }
        }
        if (what.equals("devices") && rest.length == 2 && rest[1].equals("install_status")) return installStatus(id, json);
        if (what.equals("devices") && rest.length == 1 && method.equals("GET")) {
            // The site's devices of the asked types, grouped by type (the device-list names of the system record).
            Map<String, String> keys = Map.of("encharges", "encharges", "enpowers", "solrovos", "q_relays", "nsrs", "ac_batteries", "batteries");
            JsonArray groups = new JsonArray();
            String types = url.queryParameter("type");
            for (String type : types == null ? new String[0] : types.split(",")) {
                if (!keys.containsKey(type)) continue;
                JsonObject group = new JsonObject();
                group.addProperty("type", type);
                group.add("devices", devices(system, keys.get(type)));
                groups.add(group);
            }
            return StandInHttp.json(200, groups);
        }
        if (what.equals("notes_and_attachments")) return notes(id, method, rest, body, contentType, json);
        if (what.equals("system_config")) {
            String include = url.queryParameter("include");
            if ("enstore_orders_config".equals(include)) {
                JsonObject answer = new JsonObject();
                JsonObject status = purchases.get(id);
                if (status == null) {
                    status = JsonParser.parseString("{\"reason\":\"not_purchased\",\"data\":{\"sku_orders\":"
                            + "{\"SC-NA-GK-SW\":[],\"SC-NA-LK-SW\":[]},\"orders_info\":{}}}").getAsJsonObject();
                }
                answer.add("enstore_orders_config", status);
                return StandInHttp.json(200, answer);
            }
            JsonObject answer = new JsonObject();
            if (include != null && include.startsWith("hems_")) {
                answer.add(include, hemsConfig(system, include));
                return StandInHttp.json(200, answer);
            }
            JsonObject config = config(id);
            if (include != null) {
                for (String name : include.split(",")) {
                    if (config.has(name)) answer.add(name, config.get(name));
                }
            }
            return StandInHttp.json(200, answer);
        }
        if (what.equals("hems") && rest.length == 2 && rest[1].equals("devices") && method.equals("GET")) {
            // The site's HEMS gateways as the cloud lists them; what a gateway reports of its own devices and links is not held.
            JsonArray list = new JsonArray();
            for (JsonElement gateway : devices(system, "hems_gateways")) {
                JsonObject device = new JsonObject();
                device.addProperty("name", "HEMS");
                device.addProperty("type", 2);
                device.add("serial_number", gateway.getAsJsonObject().get("serial_number"));
                device.addProperty("status", "normal");
                device.add("devices", new JsonArray());
                list.add(device);
            }
            JsonObject answer = new JsonObject();
            answer.add("devices", list);
            return StandInHttp.json(200, answer);
        }
        if (what.equals("generator_settings")) {
            if (method.equals("GET")) {
                JsonElement generators = system.get("generators");
                return generators == null || generators.isJsonNull() ? new MockResponse().setResponseCode(204) : StandInHttp.json(200, generators);
            }
            if (method.equals("DELETE")) system.remove("generators");
            else if (json != null) system.add("generators", json);
            return new MockResponse().setResponseCode(200);
        }
        if (what.equals("dry_contacts") && json != null) {
            system.add("dry_contacts", json);
            config(id).add("dry_contacts_config", json);
            return StandInHttp.json(200, json);
        }
        if ((what.equals("pcs_settings") || what.equals("site_pel_settings")) && json != null && json.isJsonObject()) {
            String key = what.equals("pcs_settings") ? "pcs_settings_config" : "site_pel_settings_config";
            JsonObject config = config(id);
            JsonObject stored = config.has(key) ? config.getAsJsonObject(key) : new JsonObject();
            StandInHttp.merge(stored, json.getAsJsonObject());
            config.add(key, stored);
            return StandInHttp.json(200, stored);
        }
        if (what.equals("inverters_for_itk")) return StandInHttp.json(200, devices(system, "inverters"));
        if (what.equals("range_testing") || what.equals("send_system_access_email")
                || what.equals("upgrade_m_series_firmware")) {
            return keep("systems/" + id + "/" + what, method, body, contentType);
        }
        return StandInHttp.message(404, "Not found");
    }

    // ---- sign-in ----

    private MockResponse token(Map<String, String> form) {
        User user = null;
        if ("refresh_token".equals(form.get("grant_type"))) {
            user = refreshTokens.get(form.get("refresh_token"));
        } else {
            User named = form.get("username") == null ? null : user(form.get("username"));
            if (named != null && named.password.equals(form.get("password"))) user = named;
        }
        if (user == null) {
            JsonObject error = new JsonObject();
            error.addProperty("error", "invalid_grant");
            error.addProperty("error_description", "Invalid username or password");
            return StandInHttp.json(401, error);
        }
        String access = userToken(user, 3600);
        String refresh = userToken(user, 30 * 24 * 3600);
        tokens.put(access, user);
        refreshTokens.put(refresh, user);
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", access);
        answer.addProperty("token_type", "bearer");
        answer.addProperty("refresh_token", refresh);
        answer.addProperty("expires_in", 3600);
        answer.addProperty("user_id", String.valueOf(user.id));
        return StandInHttp.json(200, answer);
    }

    private MockResponse login(Map<String, String> form) {
        User user = form.get("user[email]") == null ? null : user(form.get("user[email]"));
        if (user == null || !user.password.equals(form.get("user[password]"))) {
            return StandInHttp.message(401, "Invalid email or password");
        }
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, user);
        JsonObject answer = new JsonObject();
        answer.addProperty("is_consumer", user.consumer);
        answer.addProperty("manager_token", userToken(user, 3600));
        answer.addProperty("message", "success");
        answer.addProperty("session_id", session);
        return StandInHttp.json(200, answer);
    }

    private String userToken(User user, long seconds) {
        JsonObject claims = new JsonObject();
        claims.addProperty("user_id", user.id);
        claims.addProperty("email", user.email);
        claims.addProperty("exp", StandInHttp.now() + seconds);
        return StandInHttp.jwt(claims);
    }

    private User caller(RecordedRequest request) {
        String authorization = request.getHeader("Authorization");
        if (authorization != null) {
            String token = authorization.substring(authorization.indexOf(' ') + 1).trim();
            if (tokens.containsKey(token)) return tokens.get(token);
        }
        String cookie = request.getHeader("Cookie");
        if (cookie != null) {
            for (Map.Entry<String, User> session : sessions.entrySet()) {
                if (cookie.contains(session.getKey())) return session.getValue();
            }
        }
        return null;
    }

    private MockResponse entrezToken(User user, JsonElement body) {
        String serial = body != null && body.isJsonObject() && body.getAsJsonObject().has("serial_num")
                ? body.getAsJsonObject().get("serial_num").getAsString() : "un-commissioned";
        JsonObject claims = new JsonObject();
        claims.addProperty("aud", serial);
        claims.addProperty("iss", "Entrez");
        claims.addProperty("enphaseUser", "installer");
        claims.addProperty("username", user.email);
        claims.addProperty("iat", StandInHttp.now());
        claims.addProperty("exp", StandInHttp.now() + 12 * 3600);
        String token = StandInHttp.jwt(claims);
        entrezTokens.add(token);
        return StandInHttp.text(200, "text/plain", token);
    }

    private JsonObject profile(User user) {
        JsonObject details = new JsonObject();
        details.addProperty("active", true);
        details.addProperty("email", user.email);
        details.addProperty("first_name", user.firstName);
        details.addProperty("last_name", user.lastName);
        details.addProperty("user_id", user.id);
        details.addProperty("country", user.country);
        details.addProperty("self_installer", false);
        details.addProperty("dalvaza_admin", false);
        JsonObject meters = new JsonObject();
        meters.addProperty("production_meters", 0);
        meters.addProperty("consumption_meters", 0);
        details.add("meters_enable_count", meters);
        JsonObject company = new JsonObject();
        company.addProperty("company_id", user.id);
        company.addProperty("company_name", user.company);
        company.addProperty("country", user.country);
        company.addProperty("state", user.state);
        JsonObject contact = new JsonObject();
        contact.addProperty("country", user.country);
        contact.addProperty("phone", "");
        contact.addProperty("isd_code", "");
        contact.add("days", new JsonArray());
        contact.add("times", new JsonArray());
        contact.addProperty("time_zone", "UTC");
        JsonObject profile = new JsonObject();
        profile.addProperty("status", "success");
        profile.add("user_details", details);
        profile.add("company_details", company);
        profile.add("support_contact_details", contact);
        profile.add("list_of_users_with_access", new JsonArray());
        return profile;
    }

    private MockResponse appInfo() {
        JsonElement info = data.get("/api/v4/app_info");
        if (info != null) return StandInHttp.json(200, info);
        JsonObject version = new JsonObject();
        version.addProperty("version_code", 0);
        version.addProperty("version_name", "0");
        JsonObject android = new JsonObject();
        android.add("force_upgrade_version", version);
        android.add("store_version", version);
        JsonObject apps = new JsonObject();
        apps.add("android", android);
        JsonObject answer = new JsonObject();
        answer.add("mobile_apps", apps);
        answer.add("toolkitHelpUrls", new JsonArray());
        return StandInHttp.json(200, answer);
    }

    // ---- systems ----

    private long create(User owner, JsonObject system) {
        long id = ids.incrementAndGet();
        system.addProperty("system_id", id);
        if (!system.has("stage") || system.get("stage").isJsonNull()) system.addProperty("stage", 1);
        system.addProperty("updated_at", StandInHttp.now());
        system.addProperty("uri", "/systems/" + id);
        systems.put(id, system);
        systemOwners.put(id, owner == null ? 0 : owner.id);
        return id;
    }

    private List<JsonObject> visible(User user) {
        List<JsonObject> out = new ArrayList<>();
        for (Map.Entry<Long, JsonObject> entry : systems.entrySet()) {
            if (systemOwners.get(entry.getKey()) == user.id) out.add(entry.getValue());
        }
        out.sort((a, b) -> Long.compare(b.get("updated_at").getAsLong(), a.get("updated_at").getAsLong()));
        return out;
    }

    private JsonObject owned(User user, String id) {
        try {
            long systemId = Long.parseLong(id);
            Long owner = systemOwners.get(systemId);
            return owner != null && owner == user.id ? systems.get(systemId) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private MockResponse list(User user, HttpUrl url) {
        String stage = url.queryParameter("stage");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject system : visible(user)) {
            if (stage != null && !stage.isEmpty() && system.has("stage") && !system.get("stage").isJsonNull()
                    && !Arrays.asList(stage.split(",")).contains(system.get("stage").getAsString())) continue;
            if (!matches(system, url.queryParameter("search"), "system_name", "system_id", "reference", "city", "postal_code", "envoys")
                    || !matches(system, url.queryParameter("system_name"), "system_name")
                    || !matches(system, url.queryParameter("system_id"), "system_id")
                    || !matches(system, url.queryParameter("postal_code"), "postal_code")
                    || !matches(system, url.queryParameter("city"), "city")
                    || !matches(system, url.queryParameter("reference_id"), "reference")
                    || !matches(system, url.queryParameter("env_serial_num"), "envoys")) continue;
            found.add(system);
        }
        int from = 0;
        String next = url.queryParameter("next");
        if (next != null && next.matches("\\d+")) from = Integer.parseInt(next);
        String limit = url.queryParameter("limit");
        int to = limit == null ? found.size() : Math.min(found.size(), from + Integer.parseInt(limit));
        JsonArray page = new JsonArray();
        for (int i = from; i < to; i++) page.add(found.get(i));
        JsonObject answer = new JsonObject();
        answer.addProperty("next", to < found.size() ? String.valueOf(to) : null);
        answer.add("systems", page);
        return StandInHttp.json(200, answer);
    }

    private boolean matches(JsonObject system, String text, String... fields) {
        if (text == null || text.trim().isEmpty()) return true;
        String wanted = text.trim().toLowerCase(Locale.ROOT);
        JsonObject address = system.has("address") && system.get("address").isJsonObject() ? system.getAsJsonObject("address") : new JsonObject();
        for (String field : fields) {
            if (field.equals("envoys")) {
                for (JsonElement envoy : devices(system, "envoys")) {
                    if (envoy.getAsJsonObject().get("serial_number").getAsString().toLowerCase(Locale.ROOT).contains(wanted)) return true;
                }
                continue;
            }
            JsonObject holder = field.equals("city") || field.equals("postal_code") ? address : system;
            JsonElement value = holder.get(field);
            if (value != null && !value.isJsonNull() && value.isJsonPrimitive()
                    && value.getAsString().toLowerCase(Locale.ROOT).contains(wanted)) return true;
        }
        return false;
    }

    private JsonArray devices(JsonObject system, String key) {
        JsonElement list = system.get(key);
        if (list == null || !list.isJsonArray()) {
            list = new JsonArray();
            system.add(key, list);
        }
        return list.getAsJsonArray();
    }

    private boolean hasDevice(JsonObject system, String key, String serial) {
        for (JsonElement device : devices(system, key)) {
            if (device.getAsJsonObject().get("serial_number").getAsString().equals(serial)) return true;
        }
        return false;
    }

    private MockResponse addDevices(JsonObject system, String endPoint, String key, JsonElement json) {
        if (json == null || !json.isJsonArray()) return StandInHttp.message(422, "Expected a list of devices");
        long id = system.get("system_id").getAsLong();
        for (JsonElement element : json.getAsJsonArray()) {
            String serial = element.getAsJsonObject().get("serial_num").getAsString();
            for (Map.Entry<Long, JsonObject> other : systems.entrySet()) {
                if (other.getKey() != id && hasDevice(other.getValue(), key, serial)) {
                    JsonObject error = new JsonObject();
                    error.addProperty("message", "Serial number " + serial + " is already part of another system");
                    error.addProperty("serial_num", serial);
                    error.addProperty("reason", "422");
                    return StandInHttp.json(422, error);
                }
            }
        }
        JsonArray answer = new JsonArray();
        JsonArray list = devices(system, key);
        for (JsonElement element : json.getAsJsonArray()) {
            JsonObject request = element.getAsJsonObject();
            String serial = request.get("serial_num").getAsString();
            JsonObject device = null;
            for (JsonElement known : list) {
                if (known.getAsJsonObject().get("serial_number").getAsString().equals(serial)) device = known.getAsJsonObject();
            }
            if (device == null) {
                device = new JsonObject();
                device.addProperty("serial_number", serial);
                device.addProperty("created_at", StandInHttp.now());
                list.add(device);
            }
            copy(request, "part_num", device, "part_number");
            copy(request, "prov_envoy_serial_num", device, "envoy_serial_number");
            copy(request, "envoy_serial_num", device, "envoy_serial_number");
            copy(request, "phase_num", device, "phase_num");
            copy(request, "envoy_ref_id", device, "envoy_ref_id");
            copy(request, "grid_profile_id", device, "grid_profile_id");
            copy(request, "category", device, "category");
            JsonObject response = new JsonObject();
            response.addProperty("serial_num", serial);
            response.add("part_num", device.get("part_number"));
            response.addProperty("device_type", DEVICE_TYPE_IDS.get(endPoint));
            response.add("created_at", device.get("created_at"));
            response.addProperty("updated_at", StandInHttp.now());
            response.add("phase_num", device.get("phase_num"));
            response.add("envoy_ref_id", device.has("envoy_ref_id") ? device.get("envoy_ref_id") : new com.google.gson.JsonPrimitive(0));
            response.add("category", device.get("category"));
            answer.add(response);
        }
        system.addProperty("updated_at", StandInHttp.now());
        return StandInHttp.json(200, answer);
    }

    /**
     * Install status of the asked serial numbers (the app's palantir): one MSG_TYPE_UPDATE message per
     * serial; a serial that another system holds is not installable here (installer_issue 1). The
     * request is kept with the posted bodies.
     */
    private MockResponse installStatus(long id, JsonElement json) {
        if (json == null || !json.isJsonObject() || !json.getAsJsonObject().has("serial_numbers")) {
            return StandInHttp.message(422, "Expected serial_numbers");
        }
        JsonObject kept = new JsonObject();
        kept.addProperty("path", "systems/" + id + "/devices/install_status");
        kept.addProperty("method", "POST");
        kept.add("body", json);
        posted.add(kept);
        JsonArray answer = new JsonArray();
        for (JsonElement serial : json.getAsJsonObject().getAsJsonArray("serial_numbers")) {
            String other = null;
            for (Map.Entry<Long, JsonObject> system : systems.entrySet()) {
                if (system.getKey() == id) continue;
                for (String key : DEVICE_KEYS.values()) {
                    if (hasDevice(system.getValue(), key, serial.getAsString())) other = key;
                }
            }
            JsonObject status = new JsonObject();
            status.addProperty("message_type", "MSG_TYPE_UPDATE");
            status.add("uuid", serial);
            status.addProperty("is_install_complete", other == null);
            status.addProperty("installer_issue", other == null ? 0 : 1);
            if (other != null) status.addProperty("issue_desc", "Serial number " + serial.getAsString() + " is already part of another system");
            answer.add(status);
        }
        return StandInHttp.json(200, answer);
    }

    /** The site's expected counts are the sums of its gateways' counts (multi_envoy_device_counts). */
    private static void siteTotals(JsonObject system) {
        String[][] names = {{"exp_pcu_count", "expected_pcu_count"}, {"exp_acb_count", "expected_acb_count"},
                {"exp_nsr_count", "expected_nsr_count"}, {"exp_encharge_count", "expected_encharge_count"},
                {"exp_solrovo_count", "expected_solrovo_count"}, {"exp_generator_count", "expected_generator_count"}};
        for (String[] name : names) {
            int sum = 0;
            for (JsonElement counts : system.getAsJsonArray("multi_envoy_device_counts")) {
                JsonElement count = counts.getAsJsonObject().get(name[0]);
                if (count != null && !count.isJsonNull()) sum += count.getAsInt();
            }
            system.addProperty(name[1], sum);
        }
    }

    private static void copy(JsonObject from, String fromKey, JsonObject to, String toKey) {
        JsonElement value = from.get(fromKey);
        if (value != null && !value.isJsonNull()) to.add(toKey, value);
    }

    private JsonObject newArray(JsonArray arrays, JsonElement asked) {
        JsonObject array = asked.getAsJsonObject().deepCopy();
        array.addProperty("id", ids.incrementAndGet());
        array.addProperty("updated_at", StandInHttp.now());
        arrays.add(array);
        return array;
    }

    /**
     * The authorization (hems_auth_config) or activation (hems_activation_config) of the site's first HEMS gateway, as the
     * gateway stands: granted once its owner authorized it. Activation waits on authorization (913); an authorized gateway
     * linked to none of the site's gateways (the envoy serial its scan sent) is refused (914, the field named); else the
     * request activates it.
     */
    private JsonObject hemsConfig(JsonObject system, String include) {
        JsonObject answer = new JsonObject();
        JsonArray gateways = devices(system, "hems_gateways");
        if (gateways.size() == 0) {
            answer.addProperty("reason", "no_hems_gateway");
            return answer;
        }
        JsonObject gateway = gateways.get(0).getAsJsonObject();
        boolean authorized = gateway.has("authorized") && gateway.get("authorized").getAsBoolean();
        JsonObject state = new JsonObject();
        state.add("serial_number", gateway.get("serial_number"));
        if (include.equals("hems_auth_config")) {
            state.addProperty("auth_status", authorized ? "granted" : "pending");
        } else {
            boolean linked = gateway.has("envoy_serial_number") && hasDevice(system, "envoys", gateway.get("envoy_serial_number").getAsString());
            if (authorized && linked) gateway.addProperty("active", true);
            state.addProperty("activation_status", gateway.has("active") && gateway.get("active").getAsBoolean() ? "active" : "pending");
            if (!authorized) state.addProperty("status_code", "913");
            else if (!linked) {
                state.addProperty("status_code", "914");
                JsonObject detail = new JsonObject();
                detail.addProperty("name", "envoy_serial_num");
                detail.addProperty("reason", "not a gateway of the site");
                JsonArray details = new JsonArray();
                details.add(detail);
                state.add("details", details);
            }
        }
        JsonObject data = new JsonObject();
        data.add("hems_gateways", state);
        answer.addProperty("reason", "ok");
        answer.add("data", data);
        return answer;
    }

    private JsonObject config(long systemId) {
        return systemConfigs.computeIfAbsent(systemId, k -> new JsonObject());
    }

    private static JsonArray list(Map<Long, JsonArray> map, long id) {
        return map.computeIfAbsent(id, k -> new JsonArray());
    }

    // ---- notes, photos, documents ----

    private MockResponse notes(long systemId, String method, String[] rest, byte[] body, String contentType, JsonElement json) {
        JsonArray noteList = list(notes, systemId);
        JsonArray fileList = list(attachments, systemId);
        if (rest.length == 1 && method.equals("GET")) {
            JsonObject answer = new JsonObject();
            answer.add("notes", noteList);
            answer.add("attachments", fileList);
            return StandInHttp.json(200, answer);
        }
        boolean multipart = contentType != null && contentType.startsWith("multipart/");
        if (rest.length == 1 && method.equals("POST")) {
            JsonObject entry = new JsonObject();
            entry.addProperty("id", String.valueOf(ids.incrementAndGet()));
            entry.addProperty("created_at", StandInHttp.now());
            if (multipart) {
                fillAttachment(entry, StandInHttp.multipart(contentType, body));
                fileList.add(entry);
            } else {
                entry.add("note", json != null && json.isJsonObject() ? json.getAsJsonObject().get("note") : JsonNull.INSTANCE);
                noteList.add(entry);
            }
            entry.addProperty("updated_at", StandInHttp.now());
            return StandInHttp.json(201, entry);
        }
        if (rest.length == 2) {
            for (JsonArray list : Arrays.asList(noteList, fileList)) {
                for (int i = 0; i < list.size(); i++) {
                    JsonObject entry = list.get(i).getAsJsonObject();
                    if (!entry.get("id").getAsString().equals(rest[1])) continue;
                    if (method.equals("DELETE")) {
                        list.remove(i);
                        return StandInHttp.json(200, entry);
                    }
                    if (multipart) fillAttachment(entry, StandInHttp.multipart(contentType, body));
                    else if (json != null && json.isJsonObject()) entry.add("note", json.getAsJsonObject().get("note"));
                    entry.addProperty("updated_at", StandInHttp.now());
                    return StandInHttp.json(200, entry);
                }
            }
            return StandInHttp.message(404, "Note not found");
        }
        return StandInHttp.message(404, "Not found");
    }

    private void fillAttachment(JsonObject entry, List<StandInHttp.Part> parts) {
        for (StandInHttp.Part part : parts) {
            if (part.fileName != null) {
                String name = entry.get("id").getAsString() + "-" + part.fileName;
                uploads.put(name, part.data);
                entry.addProperty("attachment_path", url() + "uploads/" + name);
                entry.addProperty("attachment_size", part.data.length);
                int dot = part.fileName.lastIndexOf('.');
                entry.addProperty("attachment_extension", dot < 0 ? "" : part.fileName.substring(dot + 1));
                if (!entry.has("attachment_name")) entry.addProperty("attachment_name", part.fileName);
            } else if (part.name != null) {
                entry.addProperty(part.name, part.text());
            }
        }
    }

    private MockResponse resourceUrls(String method, HttpUrl url, byte[] body) {
        if (method.equals("POST")) {
            JsonArray out = new JsonArray();
            JsonElement names = StandInHttp.parse(body);
            if (names != null && names.isJsonArray()) {
                // An asset may name several files ("upgrade_files,pkg_version,..."); a file put under
                // "<esw_name>/<name>" belongs to that package only.
                String esw = url.queryParameter("esw_name");
                for (JsonElement asset : names.getAsJsonArray()) {
                    for (String name : asset.getAsString().split(",")) {
                        String key = files.containsKey(esw + "/" + name) ? esw + "/" + name : name;
                        if (!files.containsKey(key)) continue;
                        out.add(resource(url() + "files/" + key, name));
                    }
                }
            }
            return StandInHttp.json(200, out);
        }
        String name = url.queryParameter("res_type") + "-" + url.queryParameter("device_id") + "-" + UUID.randomUUID();
        return StandInHttp.json(200, resource(url() + "uploads/" + name, name));
    }

    private JsonObject resource(String link, String name) {
        JsonObject resource = new JsonObject();
        resource.addProperty("presigned_url", link);
        resource.addProperty("expires_at", StandInHttp.now() + 3600);
        resource.addProperty("file_name", name);
        return resource;
    }

    private MockResponse keep(String path, String method, byte[] body, String contentType) {
        JsonObject entry = new JsonObject();
        entry.addProperty("path", path);
        entry.addProperty("method", method);
        JsonElement json = StandInHttp.parse(body);
        if (json == null && contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            json = StandInHttp.GSON.toJsonTree(StandInHttp.form(body));
        }
        entry.add("body", json);
        posted.add(entry);
        return StandInHttp.message(200, "success");
    }

    // ---- support server and store ----

    private MockResponse support(User user, String call, String method, HttpUrl url, byte[] body) {
        JsonArray mine = new JsonArray();
        for (JsonObject supportCase : cases) {
            if (supportCase.get("user_id").getAsLong() == user.id) mine.add(supportCase);
        }
        switch (call) {
            case "recent": {
                JsonObject answer = new JsonObject();
                answer.add("recent_cases", mine);
                return StandInHttp.json(200, answer);
            }
            case "details":
                for (JsonElement supportCase : mine) {
                    if (supportCase.getAsJsonObject().get("case_number").getAsString().equals(url.queryParameter("case_number"))) {
                        return StandInHttp.json(200, supportCase);
                    }
                }
                return StandInHttp.message(404, "Case not found");
            case "search": {
                String text = String.valueOf(url.queryParameter("s_text")).toLowerCase(Locale.ROOT);
                JsonArray found = new JsonArray();
                for (JsonElement supportCase : mine) {
                    JsonObject c = supportCase.getAsJsonObject();
                    if ((c.get("case_number").getAsString() + " " + c.get("subject").getAsString() + " "
                            + c.get("site_id").getAsString()).toLowerCase(Locale.ROOT).contains(text)) found.add(c);
                }
                JsonObject answer = new JsonObject();
                answer.add("search_result", found);
                return StandInHttp.json(200, answer);
            }
            case "create": {
                if (!method.equals("POST")) break;
                Map<String, String> form = StandInHttp.form(body);
                JsonObject supportCase = new JsonObject();
                String number = String.format(Locale.ROOT, "%08d", ids.incrementAndGet());
                String siteId = String.valueOf(form.get("site_id"));
                supportCase.addProperty("case_number", number);
                supportCase.addProperty("site_id", siteId);
                JsonObject system = owned(user, siteId);
                supportCase.add("site_name", system == null ? JsonNull.INSTANCE : system.get("system_name"));
                supportCase.addProperty("subject", String.valueOf(form.get("subject")));
                supportCase.addProperty("description", String.valueOf(form.get("description")));
                supportCase.addProperty("customer_status", "Submitted");
                supportCase.addProperty("installer_name", user.firstName + " " + user.lastName);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                supportCase.addProperty("created_date", format.format(new Date()));
                supportCase.addProperty("user_id", user.id);
                cases.add(supportCase);
                JsonObject answer = new JsonObject();
                answer.addProperty("case_number", number);
                answer.addProperty("status", "success");
                return StandInHttp.json(200, answer);
            }
            default:
                break;
        }
        return StandInHttp.message(404, "Not found");
    }

    private MockResponse store(String path, HttpUrl url) {
        if (path.contains("/rest/V1/orders")) {
            // No order is known: nothing was purchased.
            JsonObject answer = new JsonObject();
            answer.add("items", new JsonArray());
            return StandInHttp.json(200, answer);
        }
        JsonElement stored = data.get(path);
        return stored == null ? StandInHttp.message(404, "Not found") : StandInHttp.json(200, stored);
    }
}
