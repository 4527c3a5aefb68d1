// Stands in for the two servers the app talks to: its own backend (POST /apis/v1/..., see SPEC) and Amazon S3
// (every other path: PUT /bucket/key, PUT /bucket/key?acl, GET /bucket/key). One local HttpServer, data in memory,
// backend data seeded from standin-data.json on the class path. S3 is reached through S3StandInHandler.
// Every account is unpaid: the backend answers 400 "subscription expired" unless a test's own code calls activate().
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {
    private static final String[] KEY_FIELDS = {"keyid", "userName", "propertyAddress", "propertyID", "keyLocation",
            "numberofKeys", "alarmnumber", "submittedBy", "assignedTo", "returnByDate", "assignedBy", "keyStatus", "notes",
            "date", "baord", "keyColor", "checkedOutDate", "checkedOutTo", "checkOutToId", "checkedInDate",
            "checkedInOutBy", "propertyName", "created_on", "contact_type", "keyReturnDate"};
    private static final String[] CONTACT_FIELDS = {"contactId", "contact_title", "email", "mobile_number", "address2",
            "postCode", "contact_type"};
    private static final String[] HISTORY_FIELDS = {"keyid", "collector", "status", "checkedOutDate", "checkedOutTo",
            "checkedInOutBy", "checkOut", "propertyAddress", "checkedInDate", "return_by_date"};

    private final HttpServer server;
    private final JsonObject seed;
    private final List<JsonObject> keys, contacts, history;
    private final Map<String, byte[]> objects = new LinkedHashMap<>();
    private final Map<String, String> acls = new HashMap<>();

    /** An error reply: HTTP code and {"status":"error","message":...}. */
    private static class Failure extends RuntimeException {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private StandInServer(int port) throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("standin-data.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        keys = list("keys", KEY_FIELDS);
        contacts = list("contacts", CONTACT_FIELDS);
        history = list("history", HISTORY_FIELDS);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port) with the seed data. */
    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // What the server holds now (copies), for tests.

    public synchronized List<JsonObject> keys() {
        return copy(keys);
    }

    public synchronized List<JsonObject> contacts() {
        return copy(contacts);
    }

    public synchronized List<JsonObject> history() {
        return copy(history);
    }

    /** Marks the account active (paid) on this running server only; for a test's own call, never the app's or the start's. */
    public synchronized void activate(String authToken) {
        find(seed.getAsJsonArray("accounts"), "authToken", authToken).addProperty("active", true);
    }

    /** Empties the keys, contacts and history (their listings then answer 406). */
    public synchronized void clear() {
        keys.clear();
        contacts.clear();
        history.clear();
    }

    /** The object keys stored in an S3 bucket. */
    public synchronized List<String> s3Keys(String bucket) {
        List<String> list = new ArrayList<>();
        for (String name : objects.keySet()) {
            if (name.startsWith(bucket + "/")) list.add(name.substring(bucket.length() + 1));
        }
        return list;
    }

    /** An S3 object's canned ACL ("private" until set), null when missing. */
    public synchronized String s3Acl(String bucket, String key) {
        return acls.get(bucket + "/" + key);
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        // getPath() decodes the SDK's "/%2F", so keys holding "//" come back whole.
        String path = ex.getRequestURI().getPath();
        int code = 200;
        byte[] reply = new byte[0];
        synchronized (this) {
            if (path.startsWith("/apis/")) {
                JsonObject json;
                try {
                    json = answer(path, form(new String(body, StandardCharsets.UTF_8)));
                } catch (Failure f) {
                    code = f.code;
                    json = status("error", f.getMessage());
                }
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                reply = json.toString().getBytes(StandardCharsets.UTF_8);
            } else {
                // Every bucket is accepted and simply kept in the object name, unlike S3, which
                // answers NoSuchBucket for a bucket that does not exist.
                String name = path.substring(1), acl = ex.getRequestHeaders().getFirst("x-amz-acl");
                boolean put = ex.getRequestMethod().equals("PUT");
                if (put && ex.getRequestURI().getQuery() == null) {
                    objects.put(name, body);
                    // The x-amz-acl value is stored as sent, whereas S3 rejects a value that is
                    // not a known canned ACL.
                    acls.put(name, acl == null ? "private" : acl);
                    // com.sun.net.httpserver writes this name as "Etag"; S3StandInHandler hands it to the SDK as "ETag".
                    ex.getResponseHeaders().set("ETag", etag(body));
                } else if (!objects.containsKey(name)) {
                    // A missing object gives a bare 404 with no body; S3 answers 404 with an XML
                    // NoSuchKey error document.
                    code = 404;
                } else if (put) {
                    // Any PUT with a query string is taken as an ACL change and reads only the
                    // x-amz-acl header, storing null when it is absent. S3 also accepts an XML ACL
                    // in the body, and uses other query PUTs, such as multipart parts, for other
                    // operations.
                    acls.put(name, acl); // PUT ?acl
                } else {
                    // Every other method, DELETE included, returns the stored bytes without
                    // Content-Type or metadata headers; S3 removes the object on DELETE and
                    // answers 204.
                    reply = objects.get(name);
                }
            }
        }
        ex.sendResponseHeaders(code, reply.length == 0 ? -1 : reply.length);
        ex.getResponseBody().write(reply);
        ex.close();
    }

    // ---------------------------------------------------------------- backend

    private JsonObject answer(String path, Map<String, String> form) {
        JsonObject account = find(seed.getAsJsonArray("accounts"), "authToken", form.get("authToken"));
        if (account == null || !account.get("active").getAsBoolean()) {
            throw new Failure(400, "Your subscription has expired. Please renew it to sync your data.");
        }
        switch (path) {
            case "/apis/v1/GetDropdowns":
                JsonObject lists = new JsonObject();
                for (String name : new String[]{"properties", "boards", "colors"}) lists.add(name, seed.get(name).deepCopy());
                for (JsonElement board : lists.getAsJsonArray("boards")) board.getAsJsonObject().remove("gridReferences");
                return lists;
            case "/apis/v1/GetGridReferences":
                JsonObject board = find(seed.getAsJsonArray("boards"), "id", form.get("board_id"));
                List<JsonObject> names = new ArrayList<>();
                for (JsonElement e : board == null ? new JsonArray() : board.getAsJsonArray("gridReferences")) {
                    JsonObject ref = new JsonObject();
                    ref.addProperty("name", e.getAsString());
                    names.add(ref);
                }
                return data(names);
            case "/apis/v1/GetContacts":
                return data(contacts);
            case "/apis/v1/GetKeysListing":
                return data(keys);
            case "/apis/v1/GetKeysHistory":
                return data(history);
            case "/apis/v1/AddKeys":
                return addKeys(records(form));
            case "/apis/v1/AddContacts":
                return addContacts(records(form));
            case "/apis/v1/CheckInOut":
                return checkInOut(records(form));
            default:
                throw new Failure(404, "Not found: " + path);
        }
    }

    private static JsonObject data(List<JsonObject> list) {
        if (list.isEmpty()) throw new Failure(406, "No data found");
        JsonArray array = new JsonArray();
        for (JsonObject o : list) array.add(o);
        JsonObject reply = new JsonObject();
        reply.add("data", array);
        return reply;
    }

    private JsonObject addKeys(List<JsonObject> records) {
        for (JsonObject r : records) {
            JsonObject key = find(keys, "keyid", str(r, "keyid"));
            if (key == null) key = blank(KEY_FIELDS, keys);
            copy(r, key, "keyid", "userName", "propertyAddress", "propertyName", "propertyID", "keyColor", "keyLocation",
                    "numberofKeys", "alarmnumber", "submittedBy", "assignedBy", "assignedTo", "notes");
            copy(r, "checkOut", key, "keyStatus");
            copy(r, "board", key, "baord");
            if (!empty(str(r, "date"))) key.addProperty("created_on", ukDate(str(r, "date"), false));
            if (empty(str(key, "keyStatus"))) key.addProperty("keyStatus", "IN");
        }
        return status("success", "Keys saved");
    }

    private JsonObject addContacts(List<JsonObject> records) {
        for (JsonObject r : records) {
            String contactId = str(r, "contactId"), type = or(str(r, "contact_type"));
            JsonObject contact = null;
            for (JsonObject c : contacts) {
                if (!empty(contactId) && contactId.equals(str(c, "contactId")) && type.equals(str(c, "contact_type"))) contact = c;
            }
            if (contact == null) {
                contact = blank(CONTACT_FIELDS, contacts);
                contact.addProperty("contactId", empty(contactId) ? contact.get("id").getAsString() : contactId);
                contact.addProperty("contact_type", type);
            }
            copy(r, contact, "contact_title", "postCode", "mobile_number", "email");
            copy(r, "address", contact, "address2");
        }
        return status("success", "Contacts saved");
    }

    private JsonObject checkInOut(List<JsonObject> records) {
        for (JsonObject r : records) {
            JsonObject key = find(keys, "keyid", str(r, "keyid"));
            if (key == null) throw new Failure(406, "No key found with keyid " + str(r, "keyid"));
            boolean out = "1".equals(str(r, "status"));
            key.addProperty("keyStatus", out ? "OUT" : "IN");
            key.addProperty("checkedInOutBy", or(str(r, "checkedInOutBy")));
            JsonObject log = blank(HISTORY_FIELDS, history);
            copy(key, log, "keyid", "propertyAddress", "checkedInOutBy");
            log.addProperty("status", out ? "1" : "0");
            log.addProperty("checkOut", out ? "OUT" : "IN");
            log.addProperty("checkedOutTo", or(str(r, "checkedOutTo")));
            log.addProperty("collector", empty(str(r, "collector_sign")) ? or(str(r, "checkout_sign")) : str(r, "collector_sign"));
            if (out) {
                log.addProperty("checkedOutDate", ukDate(str(r, "checkedOutDate"), true));
                log.addProperty("return_by_date", ukDate(str(r, "return_by_date"), false));
                copy(log, key, "checkedOutDate", "checkedOutTo");
                copy(log, "return_by_date", key, "returnByDate");
                copy(log, "return_by_date", key, "keyReturnDate");
                copy(r, key, "contact_type");
            } else {
                log.addProperty("checkedInDate", ukDate(str(r, "checkedInDate"), true));
                copy(log, key, "checkedInDate");
            }
        }
        return status("success", "Check in/out saved");
    }

    /** The dataarr records. */
    private static List<JsonObject> records(Map<String, String> form) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(or(form.get("dataarr"))).getAsJsonArray()) list.add(e.getAsJsonObject());
        return list;
    }

    /** The server forms "yyyy-MM-dd[ HH:mm[:ss]]" to "dd/MM/yyyy[ HH:mm]" (the time only when withTime); others as given. */
    private static String ukDate(String date, boolean withTime) {
        if (date == null || !date.matches("\\d{4}-\\d\\d-\\d\\d( \\d\\d:\\d\\d(:\\d\\d)?)?")) return or(date);
        String day = date.substring(8, 10) + "/" + date.substring(5, 7) + "/" + date.substring(0, 4);
        return withTime && date.length() > 10 ? day + date.substring(10, 16) : day;
    }

    // ---------------------------------------------------------------- helpers

    /** The hex MD5 in quotes, as S3 sends it (the SDK checks uploads against it). */
    private static String etag(byte[] data) {
        try {
            return String.format("\"%032x\"", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static JsonObject status(String status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o;
    }

    /** The named list of the seed, each entry given "" for the missing fields. */
    private List<JsonObject> list(String name, String[] fields) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(name)) {
            list.add(fill(e.getAsJsonObject(), fields));
        }
        return list;
    }

    /** A new entry with the next id and "" for the fields, added to the list. */
    private static JsonObject blank(String[] fields, List<JsonObject> list) {
        int max = 0;
        for (JsonObject o : list) max = Math.max(max, o.get("id").getAsInt());
        JsonObject o = new JsonObject();
        o.addProperty("id", max + 1);
        list.add(fill(o, fields));
        return o;
    }

    private static JsonObject fill(JsonObject o, String[] fields) {
        for (String f : fields) {
            if (!o.has(f)) o.addProperty(f, "");
        }
        return o;
    }

    private static List<JsonObject> copy(List<JsonObject> list) {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject o : list) copy.add(o.deepCopy());
        return copy;
    }

    private static JsonObject find(Iterable<? extends JsonElement> list, String field, String value) {
        for (JsonElement e : list) {
            if (value != null && value.equals(str(e.getAsJsonObject(), field))) return e.getAsJsonObject();
        }
        return null;
    }

    /** Copies the named request fields that are present onto the stored entry. */
    private static void copy(JsonObject from, JsonObject to, String... names) {
        for (String n : names) copy(from, n, to, n);
    }

    private static void copy(JsonObject from, String name, JsonObject to, String storedName) {
        String value = str(from, name);
        if (value != null) to.addProperty(storedName, value);
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String or(String s) {
        return s == null ? "" : s;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
