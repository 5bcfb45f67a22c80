/*
 * Stand-in for the app's REST API server (outside code that can't be had): a small, working,
 * in-memory HTTP server on loopback that answers every endpoint of the app's ApiCalls and
 * NullApiCalls (under /api/v1/ and /api/v2/) with the JSON shapes the app's models read, plus the
 * two gate-device URLs those interfaces call (Wi-Fi list and network config), which the app's
 * HostSelectionInterceptor also sends here once the system property normelia.api.url is set,
 * and the few Google Maps web services the app uses (Time Zone API for tzRetrofit; Places nearby
 * search, autocomplete and details for the Places SDK stand-in), with -Dnormelia.google.url.
 * Only the JDK's com.sun.net.httpserver and Gson.
 */
package co.normelia.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.zone.ZoneRules;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * The app's REST API. {@link #start()} binds 127.0.0.1 on a free port; point the app at
 * {@link #baseUrl()} with {@code -Dnormelia.api.url=...}. Tests seed state with the add and set
 * methods and read it back with the get, find and last methods. Authenticated endpoints take
 * {@code Authorization: Token token=X}, X being a confirmed v1 session token or a v2 access key.
 * Errors answer {"status":"error","error":first,"errors":[all]}, which the app's SimpleError,
 * HasErrors, ConfirmResponse.error, Mobile.errors and Tenant.errors all read.
 */
public final class ApiServer {
    private static final String API = "/api/v[12]/";
    private static final String APP_NAME = "Normelia", EXPIRES_IN = "31536000";
    private static final int STORIES_PER_PAGE = 10;
    private static final List<String> SENSITIVITIES = List.of("off", "low", "medium", "high");
    private static final String[][] AUTO_LOCK = { // value, title, description
            {"0", "Off", "The gate does not lock by itself."},
            {"30", "30 seconds", "The gate locks 30 seconds after it is unlocked."},
            {"60", "1 minute", "The gate locks 1 minute after it is unlocked."},
            {"300", "5 minutes", "The gate locks 5 minutes after it is unlocked."}};
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern AUTH = Pattern.compile("(?i)^\\s*(?:token\\s+token=\"?([^\",\\s]+)\"?|bearer\\s+(\\S+))");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create(); // leaves nulls out

    private final Object lock = new Object();
    private final SecureRandom random = new SecureRandom();
    private final List<Route> routes = new ArrayList<>();
    private final List<String[]> outbox = new ArrayList<>(); // {channel, event, data}
    private volatile EventPublisher publisher;
    private HttpServer http;
    private ExecutorService pool;

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();   // v1 tokens
    private final Map<String, Integer> accessKeys = new HashMap<>(); // v2 keys -> user id
    private final Map<Integer, String> phoneCodes = new HashMap<>(); // user id -> pending v2 code
    private final Map<Integer, Gate> gates = new LinkedHashMap<>();
    private final Map<Integer, Tenant> tenants = new LinkedHashMap<>();
    private final Map<Long, Story> stories = new LinkedHashMap<>();
    private final Map<Integer, Delivery> deliveries = new LinkedHashMap<>();
    private final Map<String, JsonObject> feeds = new LinkedHashMap<>();
    private final Map<String, String> accessPoints = new LinkedHashMap<>();
    private final Map<String, String> accessPointPasswords = new HashMap<>(); // SSID -> the password its router takes
    private final List<Place> places = new ArrayList<>();
    private int placeSeq;
    private int userSeq, gateSeq, tenantSeq, deliverySeq;
    private long storySeq, eventSeq;
    private String pusherKey = "standin-pusher-key", lastCode, lastDeviceConfig;
    private boolean autoReport;
    private JsonObject lastPushConfig, lastEmergencyAlarm;

    /** A v1 session: made unconfirmed by POST sessions, a valid token once its SMS code is confirmed. */
    private static final class Session {
        final String token;
        final int userId;
        String code;
        Instant confirmedAt;

        Session(String token, int userId) { this.token = token; this.userId = userId; }
    }

    /** A place that the Google Maps stand-in knows: its address, position and time zone. */
    private record Place(String id, String address, double lat, double lng, String timeZoneId) {}

    public ApiServer() {
        accessPoints.put("Home WiFi", "wpa2-personal");
        accessPoints.put("Guest", "none");
        addPlace("1 Main Street, New York, NY 10001, USA", 40.7506, -73.9972, "America/New_York");
        addPlace("500 Market Street, San Francisco, CA 94105, USA", 37.7897, -122.3972, "America/Los_Angeles");
        JsonObject item = obj("title", "How do I pair my gate?", "author", "Support", "avatar", "",
                "published_at", "2024-01-01T00:00:00Z", "body", "Open your gate and tap the pairing banner.",
                "is_embeddable_url", false, "contents", new JsonArray());
        feeds.put("faq", obj("title", "FAQ", "contents", List.of(obj("title", "Getting started", "contents", List.of(item)))));
        registerRoutes();
    }

    // ---------------------------------------------------------------- lifecycle
    /** Binds 127.0.0.1 on a free port. */
    public ApiServer start() { return start(0); }

    public ApiServer start(int port) {
        synchronized (lock) {
            if (http != null) throw new IllegalStateException("already started");
            try {
                http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            } catch (IOException e) {
                throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
            }
            pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "api-standin");
                t.setDaemon(true); // never keeps a test JVM alive
                return t;
            });
            http.setExecutor(pool);
            http.createContext("/", this::exchange);
            http.start();
            return this;
        }
    }

    /** "http://127.0.0.1:PORT", without a trailing slash. */
    public String baseUrl() {
        synchronized (lock) {
            if (http == null) throw new IllegalStateException("not started");
            return "http://127.0.0.1:" + http.getAddress().getPort();
        }
    }

    public void stop() {
        synchronized (lock) {
            if (http == null) return;
            http.stop(0);
            pool.shutdownNow();
            http = null;
        }
    }

    /** Receives the Pusher events: "state" (a gate's state changed) and "story_v2" (story added). */
    public void setEventPublisher(EventPublisher publisher) { this.publisher = publisher; }

    // ---------------------------------------------------------------- seeding, for tests
    /** A user with a confirmed phone, a v1 token and a v2 access key; email and password may be null. */
    public User addUser(String phone, String email, String password) {
        return locked(() -> {
            User u = newUser(phone);
            u.email = email;
            u.password = password;
            u.phoneConfirmed = true;
            issueV1Token(u);
            issueAccessKey(u);
            return u;
        });
    }

    /** A paired, installed, locked gate owned by the user, who also becomes its owner tenant. */
    public Gate addGate(int ownerUserId, String displayName) {
        return locked(() -> {
            Gate g = newGate(user(ownerUserId), displayName);
            g.zipcode = "10001";
            g.address = obj("address", "1 Main Street", "full", "1 Main Street, 10001", "postal_code", "10001",
                    "location", "40.0,-74.0", "timezone_id", "UTC");
            return g;
        });
    }

    /** A tenant of the gate; role "guest" or "admin"; mobileNumber may be null (a name-only guest). */
    public Tenant addTenant(int gateId, String name, String mobileNumber, String role) {
        return locked(() -> {
            Tenant t = newTenant(gate(gateId).id);
            t.name = name;
            t.mobileNumber = mobileNumber;
            t.role = role == null ? "guest" : role;
            return t;
        });
    }

    /** A story with one event (when eventType is not null) at startedAt and video URLs on loopback; publishes "story_v2". */
    public Story addStory(int gateId, String category, Instant startedAt, String eventType, String eventTitle) {
        return locked(() -> {
            Story s = new Story(++storySeq, gate(gateId).id);
            s.category = category;
            s.startedAt = startedAt.truncatedTo(ChronoUnit.SECONDS);
            s.videoUrl = baseUrl() + "/videos/" + s.id + ".mp4"; s.gifUrl = baseUrl() + "/videos/" + s.id + ".gif";
            stories.put(s.id, s);
            if (eventType != null) addEvent(s, eventType, eventTitle, s.startedAt);
            publishStory(s);
            return s;
        });
    }

    /** Appends an event, happening now, to a story; publishes "story_v2" with the whole story. */
    public Story addStoryEvent(long storyId, String eventType, String eventTitle) {
        return locked(() -> {
            Story s = stories.get(storyId);
            if (s == null) throw new IllegalArgumentException("no story " + storyId);
            addEvent(s, eventType, eventTitle, now());
            publishStory(s);
            return s;
        });
    }

    public Delivery addDelivery(int gateId, String distributorName, Instant arrivesAt, Instant leavesAt) {
        return locked(() -> {
            Delivery d = new Delivery(++deliverySeq, gate(gateId).id);
            d.distributorName = distributorName;
            d.arrivesAt = arrivesAt;
            d.leavesAt = leavesAt;
            deliveries.put(d.id, d);
            return d;
        });
    }

    /** Changes a gate (e.g. what its device reports) and publishes "state" on its channel. */
    public void updateGate(int gateId, Consumer<Gate> change) {
        locked(() -> {
            Gate g = gate(gateId);
            change.accept(g);
            publishState(g);
            return null;
        });
    }

    /** The gate device's RTSP video and audio endpoints, without the scheme ("127.0.0.1:8554/video"). */
    public void setConsumerEndpoints(int gateId, String video, String audio) {
        updateGate(gateId, g -> {
            g.consumerEndpoint = video;
            g.consumerAudioEndpoint = audio;
        });
    }

    /** When on, a lock or unlock is at once reported back as done, as a live gate device would. */
    public void setAutoReport(boolean on) { synchronized (lock) { autoReport = on; } }
    /** Served as configurations.pusher_key; the app connects to Pusher with it. */
    public void setPusherKey(String key) { synchronized (lock) { pusherKey = key; } }
    /** The feed served at feeds/{channel}: {title, contents: [{title, body, ..., contents: [...]}]}. */
    public void setFeed(String channel, JsonObject feed) { synchronized (lock) { feeds.put(channel, feed.deepCopy()); } }

    /** What the gate device's ap_list shows: SSID to security ("wpa2-personal", "none"...). */
    public void setAccessPoints(Map<String, String> ssidToSecurity) {
        synchronized (lock) {
            accessPoints.clear();
            accessPoints.putAll(ssidToSecurity);
        }
    }

    /**
     * The password the router of this home network takes. The gate device accepts a network
     * config with another one but cannot join, so it never reports in and the gate stays unpaired.
     */
    public void setAccessPointPassword(String ssid, String password) { synchronized (lock) { accessPointPasswords.put(ssid, password); } }

    /**
     * A place of the Google Maps stand-in: found by the Places search and the current-place
     * lookup (nearest to the phone first, or first added when the phone's position is unknown),
     * and giving its time zone to nearby positions. Returns its place id.
     */
    public String addPlace(String address, double lat, double lng, String timeZoneId) {
        synchronized (lock) {
            Place p = new Place("standin-place-" + (++placeSeq), address, lat, lng, timeZoneId);
            places.add(p);
            return p.id();
        }
    }

    /** Forgets every place, the two default ones too. */
    public void clearPlaces() { synchronized (lock) { places.clear(); } }

    // ---------------------------------------------------------------- reading back, for tests
    public Gate getGate(int id) { synchronized (lock) { return gates.get(id); } }
    /** The gate's stories, newest first. */
    public List<Story> getStories(int gateId) { synchronized (lock) { return storiesOf(gateId); } }
    public List<Tenant> getTenants(int gateId) { synchronized (lock) { return tenantsOf(gateId); } }

    /** The user with this email (any case) or phone number, or null. */
    public User findUser(String emailOrPhone) {
        synchronized (lock) {
            User u = userByEmail(emailOrPhone);
            return u != null ? u : userByPhone(emailOrPhone);
        }
    }

    /** The last code "sent by SMS" (v1 session or v2 phone confirmation), or null. */
    public String lastConfirmationCode() { synchronized (lock) { return lastCode; } }
    /** The pending code for this phone: an unconfirmed v1 session's, else the v2 one; or null. */
    public String confirmationCode(String phone) {
        synchronized (lock) {
            String code = null;
            for (Session s : sessions.values()) {
                if (s.confirmedAt == null && samePhone(user(s.userId).phone, phone)) code = s.code;
            }
            User u = userByPhone(phone);
            return code != null || u == null ? code : phoneCodes.get(u.id);
        }
    }

    /** The last push/device registration (source "v1", "v2", "login" or "signup"), or null. */
    public JsonObject lastPushConfig() { synchronized (lock) { return lastPushConfig == null ? null : lastPushConfig.deepCopy(); } }
    /** The last emergency alarm raised (id, status, phone, gate_id, user_id, created_at), or null. */
    public JsonObject lastEmergencyAlarm() { synchronized (lock) { return lastEmergencyAlarm == null ? null : lastEmergencyAlarm.deepCopy(); } }
    /** The last XML the app posted to the gate device's network config URL, or null. */
    public String lastDeviceConfig() { synchronized (lock) { return lastDeviceConfig; } }

    // ---------------------------------------------------------------- routes (".json" is stripped first)
    private void registerRoutes() {
        // account, v1: phone number + SMS code
        route("POST", API + "sessions", this::postSession);
        route("GET", API + "sessions/([^/]+)/confirm", this::confirmSession);
        route("PUT", API + "sessions/([^/]+)", this::putPushConfigV1);
        route("DELETE", API + "sessions/([^/]+)", this::deleteSession);
        route("GET", API + "me", r -> mobileJson(r.user()));
        route("PUT", API + "me", this::putMe);
        // account, v2: email + password
        route("POST", API + "user_sessions", this::login);
        route("DELETE", API + "user_sessions", this::signOut);
        route("PUT", API + "user_sessions/confirm_endpoint", this::putPushConfigV2);
        route("POST", API + "users", this::signup);
        route("POST", API + "users/confirm_phone", this::confirmPhone);
        route("POST", API + "users/password_reset", this::resetPassword);
        route("GET", API + "user", r -> mobileJson(r.user()));
        route("PUT", API + "users/(\\d+)", this::editProfile);
        // gates
        route("GET", API + "constants", r -> constantsJson());
        route("GET", API + "gates", r -> obj("gates", map(gatesOf(r.user()), this::gateJson)));
        route("POST", API + "gates", this::createGate);
        route("GET", API + "gates/(\\d+)", r -> gateJson(r.gate(false)));
        route("PUT", API + "gates/(\\d+)", this::putGate);
        route("DELETE", API + "gates/(\\d+)", this::deleteGate);
        route("GET", API + "gates/(\\d+)/about", r -> aboutJson(r.gate(false)));
        route("GET", API + "gates/(\\d+)/edit", r -> formJson(r.gate(true)));
        route("PUT", API + "gates/(\\d+)/provision", this::provision);
        route("PUT", API + "gates/(\\d+)/lock", r -> setLocked(r, true));
        route("PUT", API + "gates/(\\d+)/unlock", r -> setLocked(r, false));
        route("GET", API + "gates/(\\d+)/settings", r -> tenantJson(settingsOf(r)));
        route("PUT", API + "gates/(\\d+)/settings", this::putSettings);
        // tenants, stories, deliveries, feeds, emergency
        route("GET", API + "gates/(\\d+)/tenants", this::listTenants);
        route("POST", API + "gates/(\\d+)/tenants", r -> tenantJson(saveTenant(r, null, r.gate(true).id)));
        route("PUT", API + "tenants/(\\d+)", this::putTenant);
        route("DELETE", API + "tenants/(\\d+)", this::deleteTenant);
        route("GET", API + "gates/(\\d+)/stories", this::listStories);
        route("DELETE", API + "stories/(\\d+)", this::deleteStory);
        route("GET", API + "deliveries/(\\d+)", this::getDelivery);
        route("GET", API + "feeds/([^/]+)", this::getFeed);
        route("POST", API + "partners/noonlight/alarms", this::emergency);
        // the gate device (getWifiList, postXmlCall)
        route("GET", "/gainspan/system/prov/ap_list", r -> apListXml());
        route("POST", "/gainspan/system/config/network", this::deviceConfig);
        // Google's Maps web services (tzRetrofit, the Places SDK stand-in); no Token header, a key
        route("GET", "/maps/api/timezone/json", this::timeZone);
        route("GET", "/maps/api/place/nearbysearch/json", this::nearbyPlaces);
        route("GET", "/maps/api/place/autocomplete/json", this::autocompletePlaces);
        route("GET", "/maps/api/place/details/json", this::placeDetails);
    }

    // ---------------------------------------------------------------- v1 account
    private Object postSession(Req r) {
        JsonObject b = r.body();
        if (!"password".equals(str(b, "grant_type"))) throw new Fail(400, "unsupported_grant_type");
        if (blank(str(b, "client_id"))) throw new Fail(401, "invalid_client");
        String phone = str(b, "username");
        if (blank(phone)) throw new Fail(422, "Phone number can't be blank");
        if (!validPhone(phone)) throw new Fail(422, "Phone number is invalid");
        User u = userByPhone(phone);
        if (u == null) u = newUser(phone);
        if (!blank(str(b, "password"))) u.deviceUuid = str(b, "password"); // the app sends its device uuid
        Session s = new Session(token(), u.id);
        s.code = sendCode(u.phone, 4);
        sessions.put(s.token, s);
        return obj("access_token", s.token, "expires_in", EXPIRES_IN, "app_name", APP_NAME, "is_upgrade_necessary", false);
    }

    private Object confirmSession(Req r) {
        Session s = sessions.get(r.param(1));
        if (s == null) throw new Fail(404, "Session not found");
        String code = r.query("confirmation_token");
        if (blank(code)) throw new Fail(422, "Confirmation code can't be blank");
        if (s.code == null || !s.code.equals(code.trim())) throw new Fail(422, "Confirmation code is invalid");
        User u = user(s.userId);
        if (s.confirmedAt == null) s.confirmedAt = now();
        u.phoneConfirmed = true;
        if (u.v1Token == null) u.v1Token = s.token;
        return obj("access_token", s.token, "confirmed_at", s.confirmedAt, "expires_in", EXPIRES_IN,
                "app_name", APP_NAME, "is_upgrade_necessary", false);
    }

    /** putPushConfiguration: no Authorization header, the session token is in the path. */
    private Object putPushConfigV1(Req r) {
        Session s = sessions.get(r.param(1));
        if (s == null || s.confirmedAt == null) throw new Fail(401, "Invalid or unconfirmed session");
        JsonObject in = sub(r.body(), "session");
        if (in == null) throw new Fail(422, "session is required");
        recordPush("v1", user(s.userId), str(in, "push_notification_token"), null, null, str(in, "app_version"));
        lastPushConfig.addProperty("session_token", s.token);
        return sessionJson(s.token, s.confirmedAt);
    }

    private Object deleteSession(Req r) {
        User u = r.user();
        Session s = sessions.get(r.param(1));
        if (s == null || s.userId != u.id) throw new Fail(404, "Session not found");
        sessions.remove(s.token);
        if (s.token.equals(u.v1Token)) u.v1Token = null;
        return new JsonObject();
    }

    /** putMobileInformation: {"mobile": {name, first_name, last_name, email, avatar, device_uuid}}. */
    private Object putMe(Req r) {
        User u = r.user();
        JsonObject m = sub(r.body(), "mobile");
        if (m == null) throw new Fail(422, "mobile is required");
        List<String> errors = new ArrayList<>();
        if (m.has("email")) checkEmail(str(m, "email"), u, errors);
        if (m.has("avatar")) checkAvatar(str(m, "avatar"), errors);
        failIfAny(errors);
        String name = trimmed(str(m, "name"));
        if (name != null) {
            int cut = name.lastIndexOf(' ');
            u.firstName = cut < 0 ? name : name.substring(0, cut).trim();
            u.lastName = cut < 0 ? null : name.substring(cut + 1);
        }
        if (m.has("first_name")) u.firstName = trimmed(str(m, "first_name"));
        if (m.has("last_name")) u.lastName = trimmed(str(m, "last_name"));
        if (m.has("email")) u.email = str(m, "email").trim();
        if (m.has("device_uuid")) u.deviceUuid = str(m, "device_uuid");
        if (m.has("avatar")) u.avatarUrl = str(m, "avatar"); // Glide loads data URIs
        return mobileJson(u);
    }

    // ---------------------------------------------------------------- v2 account
    private Object login(Req r) {
        JsonObject s = sub(r.body(), "user_session");
        String email = str(s, "email"), password = str(s, "password");
        if (blank(email) || blank(password)) throw new Fail(422, "Email and password are required");
        User u = userByEmail(email);
        if (u == null || !password.equals(u.password)) throw new Fail(422, "Invalid email or password");
        issueAccessKey(u);
        if (u.v1Token == null) issueV1Token(u);
        if (!u.phoneConfirmed && !phoneCodes.containsKey(u.id)) phoneCodes.put(u.id, sendCode(u.phone, 6));
        recordDevice("login", u, sub(r.body(), "user_device"));
        return obj("single_access_key", u.accessKey, "v1_access_token", u.v1Token, "phone_confirmed", u.phoneConfirmed);
    }

    private Object signOut(Req r) {
        User u = r.user();
        String key = str(r.body(), "access_key");
        if (key == null) key = r.token();
        Integer owner = accessKeys.get(key);
        if (owner == null || owner != u.id) throw new Fail(422, "Unknown access key");
        accessKeys.remove(key);
        if (key.equals(u.accessKey)) u.accessKey = null;
        return new JsonObject();
    }

    private Object putPushConfigV2(Req r) {
        User u = r.user();
        JsonObject b = r.body();
        String version = str(b, "app_version");
        if (blank(version)) throw new Fail(422, "App version can't be blank");
        recordPush("v2", u, str(b, "push_notification_token"), str(b, "provider_id"), str(b, "app_uuid"), version);
        Session s = sessions.get(r.token());
        return sessionJson(r.token(), s == null ? null : s.confirmedAt);
    }

    /** signupNew, or signupExisting when the body carries the v1 "token" of the account to move to v2. */
    private Object signup(Req r) {
        JsonObject b = r.body();
        User existing = null;
        if (b.has("token")) {
            String v1 = str(b, "token");
            existing = userForToken(v1);
            if (existing == null || !sessions.containsKey(v1)) throw new Fail(401, "Invalid token");
        }
        JsonObject in = sub(b, "user");
        if (in == null) throw new Fail(422, "user is required");
        List<String> errors = new ArrayList<>();
        if (blank(str(in, "first_name"))) errors.add("First name can't be blank");
        if (blank(str(in, "last_name"))) errors.add("Last name can't be blank");
        checkEmail(str(in, "email"), existing, errors);
        String password = str(in, "password"), phone = trimmed(str(in, "number"));
        if (password == null || password.length() < 8) errors.add("Password is too short (minimum is 8 characters)");
        if (blank(phone)) {
            if (existing == null) errors.add("Number can't be blank");
        } else if (!validPhone(phone)) {
            errors.add("Number is invalid");
        } else if (userByPhone(phone) != null && userByPhone(phone) != existing) {
            errors.add("Number has already been taken");
        }
        failIfAny(errors);
        User u = existing;
        if (u == null) {
            u = newUser(phone);
            issueV1Token(u);
        } else if (!blank(phone) && !samePhone(phone, u.phone)) {
            u.phone = phone;
            u.phoneConfirmed = false;
        }
        u.firstName = str(in, "first_name").trim();
        u.lastName = str(in, "last_name").trim();
        u.email = str(in, "email").trim();
        u.password = password;
        issueAccessKey(u);
        if (!u.phoneConfirmed) phoneCodes.put(u.id, sendCode(u.phone, 6));
        recordDevice("signup", u, sub(b, "user_device"));
        return obj("id", u.id, "first_name", u.firstName, "last_name", u.lastName, "email", u.email, "avatar_url", u.avatarUrl,
                "number", u.phone, "single_access_key", u.accessKey, "v1_access_token", u.v1Token);
    }

    private Object confirmPhone(Req r) {
        User u = r.user();
        String code = str(r.body(), "auth_code"), pending = phoneCodes.get(u.id);
        if (blank(code)) throw new Fail(422, "Code can't be blank");
        if (pending == null && !u.phoneConfirmed) throw new Fail(422, "No phone confirmation is pending");
        if (pending != null && !pending.equals(code.trim())) throw new Fail(422, "Code is invalid");
        phoneCodes.remove(u.id);
        u.phoneConfirmed = true;
        return obj("access_token", u.v1Token, "confirmed_at", now(), "expires_in", EXPIRES_IN,
                "app_name", APP_NAME, "is_upgrade_necessary", false);
    }

    private Object resetPassword(Req r) {
        String email = str(r.body(), "email");
        if (blank(email)) throw new Fail(422, "Email can't be blank");
        User u = userByEmail(email);
        if (u == null) throw new Fail(422, "No account uses " + email.trim());
        System.out.println("[api-standin] password reset mail to " + u.email + " (reset token " + token() + ")");
        return obj("status", "success", "message", "Instructions to reset your password were sent to " + u.email + ".");
    }

    /** editProfileV2: {"user": {first_name, last_name, email, avatar}}; id 0 means the caller. */
    private Object editProfile(Req r) {
        User u = r.user();
        int id = r.intParam(1);
        if (id != 0 && id != u.id) throw new Fail(403, "You can only edit your own profile");
        JsonObject in = sub(r.body(), "user");
        if (in == null) throw new Fail(422, "user is required");
        List<String> errors = new ArrayList<>();
        if (in.has("first_name") && blank(str(in, "first_name"))) errors.add("First name can't be blank");
        if (in.has("last_name") && blank(str(in, "last_name"))) errors.add("Last name can't be blank");
        if (in.has("email")) checkEmail(str(in, "email"), u, errors);
        if (in.has("avatar")) checkAvatar(str(in, "avatar"), errors);
        failIfAny(errors);
        if (in.has("first_name")) u.firstName = str(in, "first_name").trim();
        if (in.has("last_name")) u.lastName = str(in, "last_name").trim();
        if (in.has("email")) u.email = str(in, "email").trim();
        if (in.has("avatar")) u.avatarUrl = str(in, "avatar");
        return mobileJson(u);
    }

    // ---------------------------------------------------------------- gates
    /** RequestGate: {"gate": {address1, display_name, zipcode, auto_lock_seconds}}. */
    private Object createGate(Req r) {
        User u = r.user();
        JsonObject in = sub(r.body(), "gate") != null ? sub(r.body(), "gate") : r.body();
        String address1 = trimmed(str(in, "address1")), zip = trimmed(str(in, "zipcode")), name = trimmed(str(in, "display_name"));
        Integer autoLock = integer(in, "auto_lock_seconds");
        List<String> errors = new ArrayList<>();
        if (blank(address1)) errors.add("Address can't be blank");
        if (blank(zip)) errors.add("Zipcode can't be blank");
        if (autoLock != null && !validAutoLock(autoLock)) errors.add("Auto lock seconds is not included in the list");
        failIfAny(errors);
        Gate g = newGate(u, blank(name) ? "My Gate" : name);
        g.provisioned = g.installed = false;
        g.reportedLocked = null;
        g.batteryStatus = null;
        g.zipcode = zip;
        g.address = obj("address", address1, "full", address1 + ", " + zip, "postal_code", zip);
        if (autoLock != null) g.autoLockSeconds = autoLock;
        return gateJson(g);
    }

    /** putGate (RequestGate) and putGateSettings ({"gate": {motion_sensitivity | is_left_hinged_exterior_desired | ...}}). */
    private Object putGate(Req r) {
        Gate g = r.gate(true);
        JsonObject in = sub(r.body(), "gate") != null ? sub(r.body(), "gate") : r.body();
        List<String> errors = new ArrayList<>();
        for (String k : List.of("display_name", "address1", "zipcode")) {
            if (in.has(k) && blank(str(in, k))) errors.add(k + " can't be blank");
        }
        Integer autoLock = integer(in, "auto_lock_seconds");
        if (autoLock != null && !validAutoLock(autoLock)) errors.add("Auto lock seconds is not included in the list");
        String sensitivity = str(in, "motion_sensitivity");
        if (in.has("motion_sensitivity") && !SENSITIVITIES.contains(sensitivity)) errors.add("Motion sensitivity is not included in the list");
        Boolean hinged = bool(in, "is_left_hinged_exterior_desired"), installed = bool(in, "is_installed");
        if (List.of("display_name", "address1", "zipcode", "auto_lock_seconds", "motion_sensitivity",
                "is_left_hinged_exterior_desired", "is_installed", "support_enabled_at").stream().noneMatch(in::has)) {
            errors.add("Nothing to update");
        }
        failIfAny(errors);
        if (in.has("display_name")) g.displayName = str(in, "display_name").trim();
        if (in.has("zipcode")) g.zipcode = str(in, "zipcode").trim();
        if (in.has("address1")) {
            g.address.addProperty("address", str(in, "address1").trim());
            g.address.addProperty("full", str(in, "address1").trim() + ", " + g.zipcode);
        }
        if (autoLock != null) g.autoLockSeconds = autoLock;
        if (sensitivity != null) g.motionSensitivity = sensitivity;
        if (hinged != null) g.leftHingedExterior = hinged;
        if (installed != null) g.installed = installed;
        if (in.has("support_enabled_at")) g.supportEnabledAt = str(in, "support_enabled_at");
        publishState(g);
        return gateJson(g);
    }

    private Object deleteGate(Req r) {
        Gate g = r.gate(false);
        if (g.ownerId != r.user().id) throw new Fail(403, "Only the owner can remove this gate");
        gates.remove(g.id);
        tenants.values().removeIf(t -> t.gateId == g.id);
        stories.values().removeIf(s -> s.gateId == g.id);
        deliveries.values().removeIf(d -> d.gateId == g.id);
        return new JsonObject();
    }

    /** Stores the address and answers the network-config XML template the app sends to the device. */
    private Object provision(Req r) {
        Gate g = r.gate(true);
        JsonObject in = sub(r.body(), "address"), address = new JsonObject();
        if (in != null) in.entrySet().forEach(e -> address.add(snake(e.getKey()), e.getValue())); // plain Gson may send camelCase
        if (!address.has("full") && !blank(str(address, "address"))) {
            String apt = str(address, "sub_premise");
            address.addProperty("full", str(address, "address") + (blank(apt) ? "" : ", " + apt));
        }
        if (blank(str(address, "full"))) throw new Fail(422, "Address can't be blank");
        g.address = address;
        if (str(address, "postal_code") != null) g.zipcode = str(address, "postal_code");
        String token = token();
        g.provisioningData.put("token", token);
        return obj("xml", "<network><mode>client</mode><client><wireless><ssid>{{ssid}}</ssid>"
                + "<security>{{security}}</security><password>{{password}}</password></wireless></client>"
                + "<cloud><gate_uuid>" + g.uuid + "</gate_uuid><token>" + token + "</token></cloud></network>");
    }

    private Object setLocked(Req r, boolean locked) {
        Gate g = r.gate(false);
        if (!g.provisioned) throw new Fail(422, "The gate is not paired yet");
        g.desiredLocked = locked;
        if (autoReport) g.reportedLocked = locked;
        Instant now = now();
        for (Delivery d : deliveries.values()) {
            if (!locked && d.gateId == g.id && d.enteredAt == null && d.arrivesAt != null && d.leavesAt != null
                    && !now.isBefore(d.arrivesAt) && !now.isAfter(d.leavesAt)) d.enteredAt = now;
        }
        publishState(g);
        return gateJson(g);
    }

    /** A user's notification settings for a gate are the mute flags of their tenant record. */
    private Tenant settingsOf(Req r) {
        Tenant t = tenantFor(r.gate(false), r.user());
        if (t == null) throw new Fail(404, "No notification settings for this gate");
        return t;
    }

    private Object putSettings(Req r) {
        Tenant t = settingsOf(r);
        JsonObject in = sub(r.body(), "tenant");
        Boolean motion = bool(in, "mute_motion"), knock = bool(in, "mute_knock");
        if (motion == null && knock == null) throw new Fail(422, "mute_motion or mute_knock is required");
        if (motion != null) t.muteMotion = motion;
        if (knock != null) t.muteKnock = knock;
        return tenantJson(t);
    }

    // ---------------------------------------------------------------- tenants
    /** Owner/admin only, as each tenant carries its pin. */
    private Object listTenants(Req r) {
        Gate g = r.gate(true);
        int per = r.intQuery("per", 25), page = r.intQuery("page", 1);
        if (per < 1 || page < 1) throw new Fail(422, "per and page must be positive");
        List<Tenant> all = tenantsOf(g.id);
        return obj("tenants", map(all.stream().skip((long) (page - 1) * per).limit(per).collect(Collectors.toList()), this::tenantJson),
                "meta", obj("is_last_page", (long) page * per >= all.size()));
    }

    private Object putTenant(Req r) {
        Tenant t = tenants.get(r.intParam(1));
        if (t == null) throw new Fail(404, "Tenant not found");
        return tenantJson(saveTenant(r, t, r.gate(t.gateId, true).id));
    }

    /**
     * postTenant/putTenant (RequestTenant) and their NullPin variants: {"tenant": {name,
     * mobile_number, role, pin, event}}. A key left out keeps its value; an explicit null clears it.
     */
    private Tenant saveTenant(Req r, Tenant t, int gateId) {
        JsonObject in = sub(r.body(), "tenant");
        if (in == null) throw new Fail(422, "tenant is required");
        String name = in.has("name") ? trimmed(str(in, "name")) : t == null ? null : t.name;
        String number = in.has("mobile_number") ? trimmed(str(in, "mobile_number")) : t == null ? null : t.mobileNumber;
        String pin = in.has("pin") ? trimmed(str(in, "pin")) : t == null ? null : t.pin;
        String oldRole = t == null ? "guest" : t.role, role = str(in, "role") != null ? str(in, "role") : oldRole;
        JsonElement event = !in.has("event") ? (t == null ? null : t.event) : in.get("event").isJsonNull() ? null : in.get("event");
        int self = t == null ? 0 : t.id;
        List<String> errors = new ArrayList<>();
        if (blank(name) && blank(number)) errors.add("Name can't be blank");
        if ("owner".equals(oldRole) != "owner".equals(role)) errors.add("The owner role can't be given or taken");
        else if (!List.of("owner", "guest", "admin").contains(role)) errors.add("Role is not included in the list");
        if (!blank(number) && !validPhone(number)) errors.add("Mobile number is invalid");
        else if (!blank(number) && tenantsOf(gateId).stream().anyMatch(o -> o.id != self && samePhone(o.mobileNumber, number))) {
            errors.add("Mobile number has already been added to this gate");
        }
        if (pin != null && !pin.matches("\\d{4}")) errors.add("Pin must be 4 digits");
        else if (pin != null && tenantsOf(gateId).stream().anyMatch(o -> o.id != self && pin.equals(o.pin))) errors.add("Pin is already used at this gate");
        if (event != null && !event.isJsonObject()) errors.add("Event is invalid");
        else if (event != null) {
            Instant starts = instant(str(event.getAsJsonObject(), "starts_at"), errors, "Starts at");
            Instant ends = instant(str(event.getAsJsonObject(), "ends_at"), errors, "Ends at");
            if (starts != null && ends != null && !ends.isAfter(starts)) errors.add("Ends at must be after starts at");
        }
        failIfAny(errors);
        if (t == null) t = newTenant(gateId);
        if (pin != null && !pin.equals(t.pin)) t.pinAcknowledged = false;
        t.name = name;
        t.mobileNumber = blank(number) ? null : number;
        t.pin = pin;
        t.role = role;
        t.event = event == null ? null : event.deepCopy();
        return t;
    }

    private Object deleteTenant(Req r) {
        Tenant t = tenants.get(r.intParam(1));
        if (t == null) throw new Fail(404, "Tenant not found");
        if (tenantFor(gate(t.gateId), r.user()) != t) r.gate(t.gateId, true); // anyone may leave; else owner/admin
        if ("owner".equals(t.role)) throw new Fail(422, "The owner can't be removed");
        tenants.remove(t.id);
        return new JsonObject();
    }

    // ---------------------------------------------------------------- stories, deliveries, feeds, emergency
    /** ?page=N (from 1) and ?ending=epoch seconds (only stories started by then), newest first. */
    private Object listStories(Req r) {
        Gate g = r.gate(false);
        int page = r.intQuery("page", 1);
        if (page < 1) throw new Fail(422, "page must be positive");
        Instant until;
        try {
            until = r.query("ending") == null ? null : Instant.ofEpochSecond(Long.parseLong(r.query("ending").trim()));
        } catch (RuntimeException e) {
            throw new Fail(422, "ending must be a time in epoch seconds");
        }
        List<Story> all = storiesOf(g.id).stream().filter(s -> until == null || !s.startedAt.isAfter(until)).collect(Collectors.toList());
        List<Story> shown = all.stream().skip((long) (page - 1) * STORIES_PER_PAGE).limit(STORIES_PER_PAGE).collect(Collectors.toList());
        return obj("stories", map(shown, this::storyJson), "meta", obj("is_last_page", (long) page * STORIES_PER_PAGE >= all.size(),
                "page", page, "per", STORIES_PER_PAGE, "total", all.size()));
    }

    private Object deleteStory(Req r) {
        Story s = stories.get((long) r.intParam(1));
        if (s == null) throw new Fail(404, "Story not found");
        r.gate(s.gateId, false);
        stories.remove(s.id);
        return new JsonObject();
    }

    /** The one call authorised by an access_token query parameter (the header works too). */
    private Object getDelivery(Req r) {
        User u = userForToken(r.query("access_token") != null ? r.query("access_token") : r.token());
        if (u == null) throw new Fail(401, "Invalid or missing access token");
        Delivery d = deliveries.get(r.intParam(1));
        if (d == null) throw new Fail(404, "Delivery not found");
        if (!canAccess(u, gate(d.gateId))) throw new Fail(403, "You have no access to this gate");
        return obj("id", d.id, "gate_id", d.gateId, "arrives_at", d.arrivesAt, "leaves_at", d.leavesAt, "entered_at", d.enteredAt,
                "preauthorized", d.preauthorized, "preauthorized_at", d.preauthorizedAt, "distributor", obj("name", d.distributorName),
                "courier_mobile", d.courierName == null && d.courierNumber == null ? null : obj("name", d.courierName, "number", d.courierNumber));
    }

    private Object getFeed(Req r) {
        r.user();
        JsonObject feed = feeds.get(r.param(1));
        if (feed == null) throw new Fail(404, "Feed not found");
        return feed.deepCopy();
    }

    /** EmergencyRequest: {phone, gate_id} (the app's Gson writes gateId as gate_id). */
    private Object emergency(Req r) {
        User u = r.user();
        JsonObject b = r.body();
        String phone = trimmed(str(b, "phone"));
        Integer gateId = integer(b, b.has("gate_id") ? "gate_id" : "gateId");
        List<String> errors = new ArrayList<>();
        if (blank(phone) || !validPhone(phone)) errors.add(blank(phone) ? "Phone can't be blank" : "Phone is invalid");
        if (gateId == null) errors.add("Gate can't be blank");
        failIfAny(errors);
        Gate g = r.gate(gateId, false);
        if (!g.emergencyButton) throw new Fail(403, "The emergency service is not available for this gate");
        String id = "alarm-" + token().substring(0, 12);
        lastEmergencyAlarm = obj("id", id, "status", "ACTIVE", "phone", phone, "gate_id", g.id, "user_id", u.id, "created_at", now());
        System.out.println("[api-standin] emergency alarm " + id + " at gate " + g.id + ", call back " + phone);
        return obj("id", id, "status", "ACTIVE");
    }

    // ---------------------------------------------------------------- the gate device
    private Object apListXml() {
        StringBuilder xml = new StringBuilder("<ap_list>");
        accessPoints.forEach((ssid, security) -> xml.append("<ap><ssid>").append(xmlEscape(ssid))
                .append("</ssid><security>").append(xmlEscape(security)).append("</security></ap>"));
        return new Resp(200, "application/xml", xml.append("</ap_list>").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The device takes the network config; a known provisioning token pairs that gate (state event). */
    private Object deviceConfig(Req r) {
        lastDeviceConfig = r.raw;
        Matcher ssid = Pattern.compile("<ssid>([^<]*)</ssid>").matcher(r.raw), token = Pattern.compile("<token>([^<]+)</token>").matcher(r.raw);
        String found = token.find() ? token.group(1) : null;
        Gate g = gates.values().stream().filter(x -> x.provisioningData.containsValue(found)).findFirst().orElse(null);
        if (!ssid.find() || ssid.group(1).isEmpty() || g == null) {
            return new Resp(400, "application/xml", "<status>error</status>".getBytes(StandardCharsets.UTF_8));
        }
        Matcher password = Pattern.compile("<password>([^<]*)</password>").matcher(r.raw);
        String expected = accessPointPasswords.get(ssid.group(1));
        if (expected != null && !(password.find() && expected.equals(password.group(1)))) {
            // A wrong home-network password: taken, but the device cannot join, so it never reports in.
            return new Resp(200, "application/xml", "<status>ok</status>".getBytes(StandardCharsets.UTF_8));
        }
        g.provisioned = true;
        if (g.reportedLocked == null) g.reportedLocked = g.desiredLocked;
        if (g.batteryStatus == null) g.batteryStatus = 4;
        publishState(g);
        return new Resp(200, "application/xml", "<status>ok</status>".getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- Google's Maps web services
    /** Google's answer to a request without a key, or null when it has one. */
    private static JsonObject keyDenied(Req r, String messageKey) {
        return blank(r.query("key")) ? obj("status", "REQUEST_DENIED", messageKey, "You must use an API key to authenticate each request.") : null;
    }

    /** Time Zone API: the zone of the nearest known place within 100 km, else the whole-hour zone of the longitude. */
    private Object timeZone(Req r) {
        JsonObject denied = keyDenied(r, "errorMessage");
        if (denied != null) return denied;
        double[] at = latLng(r.query("location"));
        Long timestamp;
        try {
            timestamp = Long.valueOf(r.query("timestamp"));
        } catch (NumberFormatException e) {
            timestamp = null;
        }
        if (at == null || timestamp == null) {
            return obj("status", "INVALID_REQUEST", "errorMessage", "Invalid request. Invalid 'location' or 'timestamp' parameter.");
        }
        Place nearest = places.stream().min(Comparator.comparingDouble(p -> distanceKm(p, at))).orElse(null);
        ZoneId zone;
        if (nearest != null && nearest.timeZoneId() != null && distanceKm(nearest, at) <= 100) {
            zone = ZoneId.of(nearest.timeZoneId());
        } else {
            long hours = Math.round(at[1] / 15); // Etc/GMT-5 is five hours east of Greenwich
            zone = ZoneId.of(hours == 0 ? "Etc/GMT" : "Etc/GMT" + (hours > 0 ? "-" : "+") + Math.abs(hours));
        }
        Instant when = Instant.ofEpochSecond(timestamp);
        ZoneRules rules = zone.getRules();
        return obj("dstOffset", rules.getDaylightSavings(when).getSeconds(), "rawOffset", rules.getStandardOffset(when).getTotalSeconds(),
                "status", "OK", "timeZoneId", zone.getId(),
                "timeZoneName", TimeZone.getTimeZone(zone).getDisplayName(rules.isDaylightSavings(when), TimeZone.LONG, Locale.US));
    }

    /** Places nearby: every known place, nearest to "location" first, or in the order added without one. */
    private Object nearbyPlaces(Req r) {
        JsonObject denied = keyDenied(r, "error_message");
        if (denied != null) return denied;
        double[] at = r.query("location") == null ? null : latLng(r.query("location"));
        if (r.query("location") != null && at == null) return obj("status", "INVALID_REQUEST", "error_message", "Invalid 'location' parameter.");
        List<Place> found = new ArrayList<>(places);
        if (at != null) found.sort(Comparator.comparingDouble(p -> distanceKm(p, at)));
        return obj("status", found.isEmpty() ? "ZERO_RESULTS" : "OK", "results", map(found, ApiServer::placeJson));
    }

    /** Place Autocomplete: the places whose address holds every word of "input", in any case. */
    private Object autocompletePlaces(Req r) {
        JsonObject denied = keyDenied(r, "error_message");
        if (denied != null) return denied;
        String input = trimmed(r.query("input"));
        if (blank(input)) return obj("status", "INVALID_REQUEST", "error_message", "Missing the input parameter.");
        List<String> words = Arrays.asList(input.toLowerCase(Locale.ROOT).split("\\s+"));
        List<JsonObject> predictions = places.stream()
                .filter(p -> words.stream().allMatch(p.address().toLowerCase(Locale.ROOT)::contains))
                .map(p -> obj("description", p.address(), "place_id", p.id())).collect(Collectors.toList());
        return obj("status", predictions.isEmpty() ? "ZERO_RESULTS" : "OK", "predictions", predictions);
    }

    /** Place Details: the address and position of "place_id". */
    private Object placeDetails(Req r) {
        JsonObject denied = keyDenied(r, "error_message");
        if (denied != null) return denied;
        String id = r.query("place_id");
        if (blank(id)) return obj("status", "INVALID_REQUEST", "error_message", "Missing the place_id parameter.");
        Place p = places.stream().filter(x -> x.id().equals(id)).findFirst().orElse(null);
        return p == null ? obj("status", "NOT_FOUND") : obj("status", "OK", "result", placeJson(p));
    }

    private static JsonObject placeJson(Place p) {
        return obj("place_id", p.id(), "formatted_address", p.address(), "vicinity", p.address(),
                "geometry", obj("location", obj("lat", p.lat(), "lng", p.lng())));
    }

    /** "lat,lng" in range, or null. */
    private static double[] latLng(String s) {
        String[] parts = s == null ? new String[0] : s.split(",");
        try {
            double lat = Double.parseDouble(parts[0].trim()), lng = Double.parseDouble(parts[1].trim());
            return parts.length == 2 && Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[]{lat, lng} : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Great-circle distance in km. */
    private static double distanceKm(Place p, double[] at) {
        double dLat = Math.toRadians(at[0] - p.lat()), dLng = Math.toRadians(at[1] - p.lng());
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(p.lat())) * Math.cos(Math.toRadians(at[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    // ---------------------------------------------------------------- JSON of the app's models
    private JsonObject mobileJson(User u) {
        return obj("id", u.id, "name", u.name(), "first_name", u.firstName, "last_name", u.lastName, "number", u.phone,
                "phone", u.phone, "email", u.email, "avatar_url", u.avatarUrl, "device_uuid", u.deviceUuid);
    }

    private JsonObject gateJson(Gate g) {
        JsonObject provisioning = new JsonObject();
        g.provisioningData.forEach(provisioning::addProperty);
        return obj("id", g.id, "uuid", g.uuid, "display_name", g.displayName, "zipcode", g.zipcode, "address", g.address.deepCopy(),
                "pusher_channel", g.pusherChannel, "is_battery_low", g.batteryLow, "provisioned", g.provisioned,
                "is_installed", g.installed, "provisioning_data", provisioning,
                "allows", obj("storage", g.storage, "emergency_button", g.emergencyButton,
                        "account_restricted", g.accountRestricted, "account_restricted_reason", g.restrictedReason),
                "conversion_url", g.conversionUrl, "support_enabled_at", g.supportEnabledAt, "is_motion_reported", g.motionReported,
                "is_left_hinged_exterior_desired", g.leftHingedExterior, "motion_sensitivity", g.motionSensitivity,
                "auto_lock_seconds", g.autoLockSeconds, "state", stateJson(g));
    }

    /** The State model; also the data of the Pusher "state" event. */
    private JsonObject stateJson(Gate g) {
        Story latest = storiesOf(g.id).stream().findFirst().orElse(null);
        Story.Event last = latest == null || latest.events.isEmpty() ? null : latest.events.get(latest.events.size() - 1);
        return obj("actionable", actionableJson(g),
                "desired", obj("locked", g.desiredLocked, "streaming", g.desiredStreaming),
                "reported", obj("locked", g.reportedLocked, "streaming", g.reportedStreaming, "battery_low", g.batteryLow,
                        "battery_status", g.batteryStatus, "consumer_endpoint", g.consumerEndpoint,
                        "consumer_audio_endpoint", g.consumerAudioEndpoint),
                "metadata", obj("battery_status", batteryLabel(g), "label", obj("locked", lockLabel(g),
                        "streaming", g.reportedStreaming ? "Motion detected" : "No motion", "battery_low", "Battery low",
                        "battery_status", batteryLabel(g))),
                "latest_story_event_title", last == null ? null : last.title,
                "story_v2", latest == null ? null : storyJson(latest));
    }

    /** The explicit banner if set, else: pair (unpaired), install, low battery, unpaid account, none. */
    private static JsonObject actionableJson(Gate g) {
        if (g.actionText != null) return actionable(g.actionContext, g.actionCustom, g.actionIcon, g.actionText);
        if (!g.provisioned) return actionable("info", "pair", "wifi", "Your gate is not paired yet. Tap to pair it.");
        if (!g.installed) return actionable("primary", "install", null, "Finish installing your gate.");
        if (g.batteryLow) return actionable("danger", "battery", "battery-empty", "The battery is low. Please charge it.");
        if (g.accountRestricted) return actionable("danger", "convert", null, g.restrictedReason == null ? "Your subscription needs attention." : g.restrictedReason);
        return null;
    }

    private static JsonObject actionable(String context, String customAction, String icon, String text) {
        return obj("context", context, "custom_action", customAction, "icon", icon, "text", text);
    }

    private static String lockLabel(Gate g) {
        if (g.reportedLocked != null && g.reportedLocked != g.desiredLocked) return g.desiredLocked ? "Locking..." : "Unlocking...";
        return (g.reportedLocked != null ? g.reportedLocked : g.desiredLocked) ? "Locked" : "Unlocked";
    }

    private static String batteryLabel(Gate g) { return g.batteryStatus == null ? "Not reported" : (g.batteryStatus * 25) + "%"; }

    private JsonObject tenantJson(Tenant t) {
        User linked = t.userId != null ? users.get(t.userId) : userByPhone(t.mobileNumber);
        Integer mobileId = linked == null ? null : linked.id;
        String name = t.userId != null && linked != null && linked.name() != null ? linked.name() : t.name;
        return obj("id", t.id, "gate_id", t.gateId, "name", name, "mobile_number", t.mobileNumber, "role", t.role, "pin", t.pin,
                "is_pin_acknowledged", t.pinAcknowledged, "created_at", t.createdAt, "is_primary_gate", t.primaryGate,
                "mute_motion", t.muteMotion, "mute_knock", t.muteKnock, "event", t.event == null ? null : t.event.deepCopy(),
                "mobile_id", mobileId, "mobile", t.mobileNumber == null ? null : obj("id", mobileId, "name", name, "number", t.mobileNumber));
    }

    private JsonObject storyJson(Story s) {
        List<JsonObject> events = new ArrayList<>();
        List<Long> indices = new ArrayList<>();
        for (Story.Event e : s.events) {
            indices.add(e.id); // the app looks the shown events up by id (Story.findEventById)
            events.add(obj("id", e.id, "happened_at", e.happenedAt, "at", e.happenedAt, "title", e.title, "story_event_type_name", e.type));
        }
        return obj("id", s.id, "gate_id", s.gateId, "category", s.category, "started_at", s.startedAt, "story_events", events,
                "event_display_indices", indices, "gif_url", s.gifUrl, "video_url", s.videoUrl,
                "story_video", s.gifUrl == null && s.videoUrl == null ? null : obj("gif_url", s.gifUrl, "video_url", s.videoUrl));
    }

    /** ResponseSession (no upgrade is ever necessary here). */
    private static JsonObject sessionJson(String token, Instant confirmedAt) {
        return obj("access_token", token, "expires_in", EXPIRES_IN, "confirmed_at", confirmedAt, "app_name", APP_NAME,
                "is_upgrade_necessary", false);
    }

    /** Form: form[0] is the auto-lock setting, as AutoLockActivity and the settings screen read it. */
    private static JsonObject formJson(Gate g) {
        List<JsonObject> options = new ArrayList<>();
        for (String[] o : AUTO_LOCK) options.add(obj("title", o[1], "description", o[2], "value", o[0]));
        return obj("form", List.of(obj("name", "auto_lock_seconds", "label", "Auto-Lock", "value", String.valueOf(g.autoLockSeconds),
                "options", options)));
    }

    /** getGateAbout: {section: {label: value}}, shown as headers and key/value rows. */
    private JsonObject aboutJson(Gate g) {
        String autoLock = "Off";
        for (String[] o : AUTO_LOCK) if (o[0].equals(String.valueOf(g.autoLockSeconds))) autoLock = o[1];
        User owner = users.get(g.ownerId);
        return obj("Gate", obj("Name", g.displayName, "Serial number", g.uuid, "Zip code", g.zipcode, "Paired", g.provisioned ? "Yes" : "No"),
                "Status", obj("Lock", lockLabel(g), "Battery", batteryLabel(g), "Motion sensitivity", g.motionSensitivity, "Auto-Lock", autoLock),
                "Owner", owner == null ? null : obj("Name", owner.name(), "Phone", owner.phone, "Email", owner.email));
    }

    /** ApiConstants: environments, workflows (four titled step lists), gates, translations, configurations. */
    private JsonObject constantsJson() {
        return obj("environments", List.of(obj("name", "standin", "url", baseUrl() + "/api/v1/")),
                "workflows", obj(
                        "installation", flow("Install your gate", "Mount the gate on the door.", "Choose the side the gate hinges on.", "orientation"),
                        "provision", flow("Pair your gate", "Hold the button until the light blinks.", "Join the gate's Wi-Fi when asked.", null),
                        "setup", flow("Set up your gate", "Unbox your gate.", "Pair the gate with your Wi-Fi.", "pair"),
                        "wifi_diagnostics", obj("title", "Wi-Fi check", "steps", List.of(obj("body", "Let's check your Wi-Fi.", "action", "Start"),
                                obj("subtitle", "Checking your Wi-Fi", "body", "This takes a minute."), obj("body", "Your Wi-Fi looks fine.", "action", "Done"),
                                obj("body", "The check could not finish.", "action", "Try again")))),
                "gates", obj("motion_sensitivity", SENSITIVITIES),
                "translations", obj("tos_agreement_prompt", "By signing up you agree to the <a href=\"https://vendor.example/pages/tos\">Terms of Service</a>."),
                "configurations", obj("pusher_key", pusherKey));
    }

    private static JsonObject flow(String title, String first, String second, String lastCustomAction) {
        return obj("title", title, "steps", List.of(
                obj("body", first, "action", "Next", "tooltip", obj("name", "Help", "text", first)),
                obj("body", second, "action", "Done", "custom_action", lastCustomAction, "tooltip", obj("name", "Help", "text", second))));
    }

    // ---------------------------------------------------------------- state helpers
    private User newUser(String phone) {
        User u = new User(++userSeq);
        u.phone = trimmed(phone);
        users.put(u.id, u);
        return u;
    }

    private Gate newGate(User owner, String name) {
        Gate g = new Gate(++gateSeq, UUID.randomUUID().toString());
        g.ownerId = owner.id;
        g.displayName = name;
        gates.put(g.id, g);
        Tenant t = newTenant(g.id);
        t.name = owner.name();
        t.mobileNumber = owner.phone;
        t.userId = owner.id;
        t.role = "owner";
        t.primaryGate = true;
        return g;
    }

    private Tenant newTenant(int gateId) {
        Tenant t = new Tenant(++tenantSeq, gateId);
        t.createdAt = now().toString();
        tenants.put(t.id, t);
        return t;
    }

    private void addEvent(Story s, String type, String title, Instant at) {
        Story.Event e = new Story.Event(++eventSeq);
        e.type = type;
        e.title = title;
        e.happenedAt = at;
        s.events.add(e);
    }

    private void issueV1Token(User u) {
        Session s = new Session(token(), u.id);
        s.confirmedAt = now();
        sessions.put(s.token, s);
        if (u.v1Token == null) u.v1Token = s.token;
    }

    private void issueAccessKey(User u) {
        u.accessKey = token();
        accessKeys.put(u.accessKey, u.id);
    }

    /** "Sends" a code by SMS: logs it and keeps it for lastConfirmationCode(). */
    private String sendCode(String phone, int digits) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < digits; i++) code.append(random.nextInt(10));
        lastCode = code.toString();
        System.out.println("[api-standin] SMS to " + phone + ": your confirmation code is " + lastCode);
        return lastCode;
    }

    private void recordPush(String source, User u, String pushToken, String providerId, String appUuid, String appVersion) {
        lastPushConfig = obj("source", source, "user_id", u.id, "push_notification_token", pushToken, "provider_id", providerId,
                "app_uuid", appUuid, "app_version", appVersion, "at", now());
    }

    private void recordDevice(String source, User u, JsonObject device) {
        if (device != null) recordPush(source, u, null, str(device, "provider_id"), str(device, "app_uuid"), str(device, "app_version"));
    }

    private void checkEmail(String email, User self, List<String> errors) {
        User other = userByEmail(email);
        if (blank(email)) errors.add("Email can't be blank");
        else if (!EMAIL.matcher(email.trim()).matches()) errors.add("Email is invalid");
        else if (other != null && other != self) errors.add("Email has already been taken");
    }

    /** The app sends avatars as "data:image/jpeg;base64,...". */
    private static void checkAvatar(String dataUri, List<String> errors) {
        int at = dataUri == null ? -1 : dataUri.indexOf(";base64,");
        try {
            if (dataUri.startsWith("data:image/") && at > 0 && Base64.getMimeDecoder().decode(dataUri.substring(at + 8)).length > 0) return;
        } catch (RuntimeException ignored) {
            // reported below
        }
        errors.add("Avatar must be a base64 image data URI");
    }

    private void publishState(Gate g) {
        outbox.add(new String[]{g.pusherChannel, "state", GSON.toJson(stateJson(g))});
    }

    /** story_v2 carries the story with the gate's state merged in (LiveViewActivity reads it as a State). */
    private void publishStory(Story s) {
        Gate g = gates.get(s.gateId);
        JsonObject data = storyJson(s);
        stateJson(g).entrySet().forEach(e -> data.add(e.getKey(), e.getValue()));
        outbox.add(new String[]{g.pusherChannel, "story_v2", GSON.toJson(data)});
    }

    private User user(int id) { return Objects.requireNonNull(users.get(id), "no user " + id); }
    private Gate gate(int id) { return Objects.requireNonNull(gates.get(id), "no gate " + id); }

    private User userByEmail(String email) {
        return blank(email) ? null : users.values().stream().filter(u -> email.trim().equalsIgnoreCase(u.email)).findFirst().orElse(null);
    }

    private User userByPhone(String phone) {
        return users.values().stream().filter(u -> samePhone(u.phone, phone)).findFirst().orElse(null);
    }

    private User userForToken(String token) {
        Session s = token == null ? null : sessions.get(token);
        if (s != null && s.confirmedAt != null) return users.get(s.userId);
        Integer id = token == null ? null : accessKeys.get(token);
        return id == null ? null : users.get(id);
    }

    /** The user's tenant record at the gate: tied to the account, else matched by mobile number. */
    private Tenant tenantFor(Gate g, User u) {
        List<Tenant> of = tenantsOf(g.id);
        return of.stream().filter(t -> t.userId != null && t.userId == u.id).findFirst()
                .orElse(of.stream().filter(t -> t.userId == null && samePhone(t.mobileNumber, u.phone)).findFirst().orElse(null));
    }

    private boolean canAccess(User u, Gate g) { return g.ownerId == u.id || tenantFor(g, u) != null; }

    private boolean canManage(User u, Gate g) {
        Tenant t = tenantFor(g, u);
        return g.ownerId == u.id || (t != null && ("admin".equals(t.role) || "owner".equals(t.role)));
    }

    private List<Gate> gatesOf(User u) {
        return gates.values().stream().filter(g -> canAccess(u, g)).collect(Collectors.toList());
    }

    private List<Tenant> tenantsOf(int gateId) {
        return tenants.values().stream().filter(t -> t.gateId == gateId).collect(Collectors.toList());
    }

    private List<Story> storiesOf(int gateId) {
        return stories.values().stream().filter(s -> s.gateId == gateId)
                .sorted(Comparator.comparing((Story s) -> s.startedAt).thenComparingLong(s -> s.id).reversed())
                .collect(Collectors.toList());
    }

    private static boolean validAutoLock(int seconds) {
        for (String[] o : AUTO_LOCK) if (o[0].equals(String.valueOf(seconds))) return true;
        return false;
    }

    // ---------------------------------------------------------------- HTTP plumbing
    private interface Handler { Object handle(Req r); } // returns a JsonElement (answered 200) or a Resp

    private record Route(String method, Pattern pattern, Handler handler) {}

    private record Resp(int status, String type, byte[] body) {}

    /** Ends a request with a non-200 answer: {"status":"error","error":first,"errors":[all]}. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final List<String> errors;

        Fail(int status, String error) { this(status, List.of(error)); }
        Fail(int status, List<String> errors) { super(errors.get(0)); this.status = status; this.errors = errors; }
    }

    private static void failIfAny(List<String> errors) { if (!errors.isEmpty()) throw new Fail(422, errors); }

    private void route(String method, String regex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(regex), handler));
    }

    /** One request: path groups, query, raw body, and the auth and access checks. */
    private final class Req {
        final HttpExchange ex;
        final Matcher m;
        final String raw;
        final Map<String, String> query = new HashMap<>();
        JsonObject body;

        Req(HttpExchange ex, Matcher m, String raw) {
            this.ex = ex;
            this.m = m;
            this.raw = raw;
            String q = ex.getRequestURI().getRawQuery();
            for (String pair : q == null ? new String[0] : q.split("&")) {
                int eq = pair.indexOf('=');
                query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        String param(int i) { return m.group(i); }

        int intParam(int i) {
            try {
                return Integer.parseInt(m.group(i));
            } catch (NumberFormatException e) {
                throw new Fail(404, "Not found");
            }
        }

        String query(String k) { return query.get(k); }

        int intQuery(String k, int def) {
            String v = query.get(k);
            try {
                return v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                throw new Fail(422, k + " must be a number");
            }
        }

        JsonObject body() {
            if (body != null) return body;
            if (raw.isBlank()) return body = new JsonObject();
            JsonElement e;
            try {
                e = JsonParser.parseString(raw);
            } catch (JsonParseException bad) {
                throw new Fail(400, "Malformed JSON body");
            }
            if (!e.isJsonObject()) throw new Fail(400, "The body must be a JSON object");
            return body = e.getAsJsonObject();
        }

        /** X of "Authorization: Token token=X" (or "Bearer X"), or null. */
        String token() {
            String h = ex.getRequestHeaders().getFirst("Authorization");
            Matcher t = h == null ? null : AUTH.matcher(h);
            return t == null || !t.find() ? null : t.group(1) != null ? t.group(1) : t.group(2);
        }

        User user() {
            User u = userForToken(token());
            if (u == null) throw new Fail(401, "Invalid or missing access token");
            return u;
        }

        Gate gate(boolean manage) { return gate(intParam(1), manage); }

        /** 401 without a valid token, 404 for an unknown gate, 403 without access (or owner/admin rights). */
        Gate gate(int id, boolean manage) {
            User u = user();
            Gate g = gates.get(id);
            if (g == null) throw new Fail(404, "Gate not found");
            if (!canAccess(u, g)) throw new Fail(403, "You have no access to this gate");
            if (manage && !canManage(u, g)) throw new Fail(403, "Only the gate's owner or an admin can do this");
            return g;
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            String raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = ex.getRequestURI().getPath().replaceFirst("\\.json$", "");
            resp = locked(() -> dispatch(ex, path, raw));
        } catch (Fail f) {
            resp = json(f.status, obj("status", "error", "error", f.errors.get(0), "errors", f.errors));
        } catch (RuntimeException e) {
            e.printStackTrace();
            resp = json(500, obj("status", "error", "error", e.toString(), "errors", List.of(e.toString())));
        }
        ex.getResponseHeaders().set("Content-Type", resp.type());
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(resp.status(), resp.body().length == 0 ? -1 : resp.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(resp.body());
        }
    }

    private Resp dispatch(HttpExchange ex, String path, String raw) {
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern().matcher(path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!route.method().equals(ex.getRequestMethod())) continue;
            Object out = route.handler().handle(new Req(ex, m, raw));
            return out instanceof Resp r ? r : json(200, (JsonElement) out);
        }
        throw pathKnown ? new Fail(405, "Method not allowed") : new Fail(404, "No such endpoint: " + path);
    }

    /** Runs under the state lock, then publishes the events it queued (outside the lock, before answering). */
    private <T> T locked(Supplier<T> action) {
        T result;
        List<String[]> events;
        synchronized (lock) {
            outbox.clear();
            try {
                result = action.get();
            } finally {
                events = new ArrayList<>(outbox);
                outbox.clear();
            }
        }
        EventPublisher p = publisher;
        for (String[] e : p == null ? List.<String[]>of() : events) {
            try {
                p.publish(e[0], e[1], e[2]);
            } catch (RuntimeException failure) {
                System.out.println("[api-standin] publishing " + e[1] + " on " + e[0] + " failed: " + failure);
            }
        }
        return result;
    }

    private static Resp json(int status, JsonElement body) {
        return new Resp(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- small utilities
    /** A JSON object from key/value pairs; null values are left out of the output. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
        return o;
    }

    private static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement e) return e;
        if (v instanceof String s) return new JsonPrimitive(s);
        if (v instanceof Number n) return new JsonPrimitive(n);
        if (v instanceof Boolean b) return new JsonPrimitive(b);
        if (v instanceof Instant t) return new JsonPrimitive(t.truncatedTo(ChronoUnit.SECONDS).toString());
        if (!(v instanceof Collection<?> c)) throw new IllegalArgumentException("not JSON: " + v.getClass());
        JsonArray a = new JsonArray();
        c.forEach(x -> a.add(el(x)));
        return a;
    }

    private static <T> List<JsonObject> map(List<T> items, java.util.function.Function<T, JsonObject> toJson) {
        return items.stream().map(toJson).collect(Collectors.toList());
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private static JsonObject sub(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private static Boolean bool(JsonObject o, String k) {
        String v = str(o, k);
        if (v == null || v.equals("true") || v.equals("false")) return v == null ? null : Boolean.valueOf(v);
        throw new Fail(422, k + " must be true or false");
    }

    private static Integer integer(JsonObject o, String k) {
        String v = str(o, k);
        try {
            return v == null ? null : Integer.valueOf(v.trim());
        } catch (NumberFormatException e) {
            throw new Fail(422, k + " must be a whole number");
        }
    }

    private static Instant instant(String v, List<String> errors, String name) {
        try {
            return v == null ? null : Instant.parse(v);
        } catch (RuntimeException e) {
            errors.add(name + " must be a UTC time like 2024-01-31T18:00:00Z");
            return null;
        }
    }

    private static boolean blank(String s) { return s == null || s.isBlank(); }
    private static String trimmed(String s) { return s == null ? null : s.trim(); }
    private static String digits(String phone) { return phone == null ? "" : phone.replaceAll("\\D", ""); }

    private static boolean validPhone(String phone) {
        int n = digits(phone).length();
        return n >= 5 && n <= 15 && phone.trim().matches("[+0-9 ()./-]+");
    }

    /** Same digits, or one ends with the other's 7+ digits (a number saved without its country code). */
    private static boolean samePhone(String a, String b) {
        String x = digits(a), y = digits(b);
        String longer = x.length() >= y.length() ? x : y, shorter = longer == x ? y : x;
        return !shorter.isEmpty() && (longer.equals(shorter) || (shorter.length() >= 7 && longer.endsWith(shorter)));
    }

    private String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static Instant now() { return Instant.now().truncatedTo(ChronoUnit.SECONDS); }
    private static String snake(String key) { return key.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase(); }

    private static String xmlEscape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Runs the stand-in until killed: {@code ApiServer [--port N] [--demo]}; --demo seeds a user and a gate. */
    public static void main(String[] args) throws InterruptedException {
        List<String> a = List.of(args);
        int at = a.indexOf("--port");
        ApiServer server = new ApiServer().start(at >= 0 && at + 1 < a.size() ? Integer.parseInt(a.get(at + 1)) : 0);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        if (a.contains("--demo")) {
            User u = server.addUser("+15550100", "demo@example.com", "password123");
            Gate g = server.addGate(u.id, "Front Gate");
            server.addStory(g.id, "gate", Instant.now().minusSeconds(600), "knock", "Someone knocked");
            System.out.println("[api-standin] demo: +15550100 / demo@example.com / password123, gate " + g.id + ", v1 token " + u.v1Token);
        }
        System.out.println("[api-standin] listening on " + server.baseUrl() + " (run the app with -Dnormelia.api.url=" + server.baseUrl() + ")");
        Thread.currentThread().join();
    }
}
