// Stands in for the two servers the app talks to: its own backend (POST /apis/v1/..., see SPEC) and Amazon S3
// (every other path: PUT /bucket/key, PUT /bucket/key?acl, GET /bucket/key). One local HttpServer, data in memory,
// backend data seeded from standin-data.json on the class path. S3 is reached through S3StandInHandler.
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {
    private static final String EXPIRED = "Your subscription has expired. Please renew it to sync your data.";
    private static final List<String> ENDPOINTS = Arrays.asList("GetDropdowns", "GetGridReferences", "GetContacts",
            "GetKeysListing", "GetKeysHistory", "AddKeys", "AddContacts", "CheckInOut");
    private static final String[] KEY_FIELDS = {"keyid", "userName", "propertyAddress", "propertyID", "keyLocation",
            "numberofKeys", "alarmnumber", "submittedBy", "assignedTo", "returnByDate", "assignedBy", "keyStatus", "notes",
            "date", "baord", "keyColor", "checkedOutDate", "checkedOutTo", "checkOutToId", "checkedInDate",
            "checkedInOutBy", "propertyName", "created_on", "contact_type", "keyReturnDate"};
    private static final String[] CONTACT_FIELDS = {"contactId", "contact_title", "email", "mobile_number", "address2",
            "postCode", "contact_type"};
    private static final String[] HISTORY_FIELDS = {"keyid", "collector", "status", "checkedOutDate", "checkedOutTo",
            "checkedInOutBy", "checkOut", "propertyAddress", "checkedInDate", "return_by_date"};
    // Server forms the app sends: yyyy-MM-dd, optionally with HH:mm[:ss].
    private static final Pattern US_DATE = Pattern.compile("(\\d{4})-(\\d{2})-(\\d{2})(?:[ T](\\d{2}):(\\d{2})(?::\\d{2})?)?");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer server;
    private final ExecutorService executor;
    private final List<JsonObject> accounts, properties, boards, colors, keys, contacts, history;
    private final Map<String, StoredObject> objects = new LinkedHashMap<>();

    private static class StoredObject {
        byte[] data;
        String contentType;
        String etag;
        String acl;
    }

    /** An error reply: HTTP code and {"status":"error","message":...}. */
    private static class Failure extends RuntimeException {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private StandInServer(int port) throws IOException {
        JsonObject seed;
        try (InputStream in = StandInServer.class.getResourceAsStream("standin-data.json")) {
            if (in == null) throw new IOException("stubs/standin-data.json is not on the class path");
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        accounts = list(seed, "accounts", new String[0]);
        properties = list(seed, "properties", new String[0]);
        boards = list(seed, "boards", new String[0]);
        colors = list(seed, "colors", new String[0]);
        keys = list(seed, "keys", KEY_FIELDS);
        contacts = list(seed, "contacts", CONTACT_FIELDS);
        history = list(seed, "history", HISTORY_FIELDS);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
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
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in backend and S3 on http://127.0.0.1:" + s.port()
                + " (run the app with -Ds3.port=" + s.port() + ")");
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

    /** The object keys stored in an S3 bucket. */
    public synchronized List<String> s3Keys(String bucket) {
        List<String> list = new ArrayList<>();
        for (String name : objects.keySet()) {
            if (name.startsWith(bucket + "/")) list.add(name.substring(bucket.length() + 1));
        }
        return list;
    }

    /** An S3 object's bytes, null when missing. */
    public synchronized byte[] s3Object(String bucket, String key) {
        StoredObject o = objects.get(bucket + "/" + key);
        return o == null ? null : o.data.clone();
    }

    /** An S3 object's canned ACL ("private" until set), null when missing. */
    public synchronized String s3Acl(String bucket, String key) {
        StoredObject o = objects.get(bucket + "/" + key);
        return o == null ? null : o.acl;
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/apis/")) {
                backend(ex, path);
            } else {
                s3(ex, path);
            }
        } catch (Exception e) {
            try {
                send(ex, 500, "text/plain", e.toString());
            } catch (IOException ignored) {
                // the reply had already started
            }
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- backend

    private void backend(HttpExchange ex, String path) throws IOException {
        Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        int code = 200;
        String reply;
        synchronized (this) {
            try {
                reply = gson.toJson(answer(path, ex.getRequestMethod(), form));
            } catch (Failure f) {
                code = f.code;
                reply = gson.toJson(status("error", f.getMessage()));
            }
        }
        send(ex, code, "application/json; charset=UTF-8", reply);
    }

    private JsonObject answer(String path, String method, Map<String, String> form) {
        String name = path.startsWith("/apis/v1/") ? path.substring("/apis/v1/".length()) : "";
        if (!ENDPOINTS.contains(name)) throw new Failure(404, "Not found: " + path);
        if (!method.equals("POST")) throw new Failure(405, "Use POST for " + path);
        JsonObject account = find(accounts, "authToken", form.get("authToken"));
        if (account == null || !account.get("active").getAsBoolean()) throw new Failure(400, EXPIRED);
        switch (name) {
            case "GetDropdowns":
                return dropdowns();
            case "GetGridReferences":
                return gridReferences(form.get("board_id"));
            case "GetContacts":
                return data(contacts);
            case "GetKeysListing":
                return data(keys);
            case "GetKeysHistory":
                return data(history);
            case "AddKeys":
                return addKeys(records(form));
            case "AddContacts":
                return addContacts(records(form));
            default:
                return checkInOut(records(form));
        }
    }

    private JsonObject dropdowns() {
        if (properties.isEmpty() && boards.isEmpty() && colors.isEmpty()) throw new Failure(406, "No data found");
        JsonObject reply = new JsonObject();
        reply.add("properties", array(properties));
        JsonArray boardList = new JsonArray();
        for (JsonObject b : boards) {
            JsonObject board = new JsonObject();
            board.addProperty("id", str(b, "id"));
            board.addProperty("name", str(b, "name"));
            board.addProperty("colour", str(b, "colour"));
            boardList.add(board);
        }
        reply.add("boards", boardList);
        reply.add("colors", array(colors));
        return reply;
    }

    private JsonObject gridReferences(String boardId) {
        JsonObject board = find(boards, "id", boardId);
        JsonArray names = new JsonArray();
        if (board != null && board.has("gridReferences")) {
            for (JsonElement e : board.getAsJsonArray("gridReferences")) {
                JsonObject ref = new JsonObject();
                ref.addProperty("name", e.getAsString());
                names.add(ref);
            }
        }
        if (names.size() == 0) throw new Failure(406, "No grid references found for this board");
        JsonObject reply = new JsonObject();
        reply.add("data", names);
        return reply;
    }

    private JsonObject data(List<JsonObject> list) {
        if (list.isEmpty()) throw new Failure(406, "No data found");
        JsonObject reply = new JsonObject();
        reply.add("data", array(list));
        return reply;
    }

    private JsonObject addKeys(List<JsonObject> records) {
        for (JsonObject r : records) {
            if (empty(str(r, "keyid"))) throw new Failure(406, "keyid is required");
            ukDate(str(r, "date"), false);
        }
        int added = 0;
        for (JsonObject r : records) {
            JsonObject key = find(keys, "keyid", str(r, "keyid"));
            if (key == null) {
                key = blank(KEY_FIELDS);
                key.addProperty("id", nextId(keys));
                keys.add(key);
                added++;
            }
            copy(r, key, "keyid", "userName", "propertyAddress", "propertyName", "propertyID", "keyColor", "keyLocation",
                    "numberofKeys", "alarmnumber", "submittedBy", "assignedBy", "assignedTo", "notes");
            copy(r, "checkOut", key, "keyStatus");
            copy(r, "board", key, "baord");
            if (!empty(str(r, "date"))) key.addProperty("created_on", ukDate(str(r, "date"), false));
            if (empty(str(key, "keyStatus"))) key.addProperty("keyStatus", "IN");
        }
        return status("success", added + " key(s) added, " + (records.size() - added) + " updated");
    }

    private JsonObject addContacts(List<JsonObject> records) {
        int added = 0;
        for (JsonObject r : records) {
            String contactId = str(r, "contactId");
            String type = str(r, "contact_type") == null ? "" : str(r, "contact_type");
            JsonObject contact = null;
            for (JsonObject c : contacts) {
                if (!empty(contactId) && contactId.equals(str(c, "contactId")) && type.equals(str(c, "contact_type"))) {
                    contact = c;
                }
            }
            if (contact == null) {
                contact = blank(CONTACT_FIELDS);
                int id = nextId(contacts);
                contact.addProperty("id", id);
                contact.addProperty("contactId", empty(contactId) ? String.valueOf(id) : contactId);
                contact.addProperty("contact_type", type);
                contacts.add(contact);
                added++;
            }
            copy(r, contact, "contact_title", "postCode", "mobile_number", "email");
            copy(r, "address", contact, "address2");
        }
        return status("success", added + " contact(s) added, " + (records.size() - added) + " updated");
    }

    private JsonObject checkInOut(List<JsonObject> records) {
        for (JsonObject r : records) {
            if (find(keys, "keyid", str(r, "keyid")) == null) {
                throw new Failure(406, "No key found with keyid " + str(r, "keyid"));
            }
            if (!"1".equals(str(r, "status")) && !"0".equals(str(r, "status"))) {
                throw new Failure(406, "status must be 1 (check out) or 0 (check in)");
            }
            ukDate(str(r, "checkedOutDate"), true);
            ukDate(str(r, "checkedInDate"), true);
            ukDate(str(r, "return_by_date"), false);
        }
        for (JsonObject r : records) {
            JsonObject key = find(keys, "keyid", str(r, "keyid"));
            boolean out = "1".equals(str(r, "status"));
            String by = or(str(r, "checkedInOutBy"));
            JsonObject log = blank(HISTORY_FIELDS);
            log.addProperty("id", nextId(history));
            log.addProperty("keyid", str(key, "keyid"));
            log.addProperty("status", out ? "1" : "0");
            log.addProperty("checkOut", out ? "OUT" : "IN");
            log.addProperty("checkedOutTo", or(str(r, "checkedOutTo")));
            log.addProperty("checkedInOutBy", by);
            log.addProperty("propertyAddress", str(key, "propertyAddress"));
            log.addProperty("collector", empty(str(r, "collector_sign")) ? or(str(r, "checkout_sign")) : str(r, "collector_sign"));
            key.addProperty("checkedInOutBy", by);
            if (out) {
                String date = ukDate(str(r, "checkedOutDate"), true);
                String returnBy = ukDate(str(r, "return_by_date"), false);
                key.addProperty("keyStatus", "OUT");
                key.addProperty("checkedOutDate", date);
                key.addProperty("checkedOutTo", or(str(r, "checkedOutTo")));
                key.addProperty("returnByDate", returnBy);
                key.addProperty("keyReturnDate", returnBy);
                if (str(r, "contact_type") != null) key.addProperty("contact_type", str(r, "contact_type"));
                log.addProperty("checkedOutDate", date);
                log.addProperty("return_by_date", returnBy);
            } else {
                String date = ukDate(str(r, "checkedInDate"), true);
                key.addProperty("keyStatus", "IN");
                key.addProperty("checkedInDate", date);
                log.addProperty("checkedInDate", date);
            }
            history.add(log);
        }
        return status("success", records.size() + " check in/out record(s) saved");
    }

    /** The dataarr records; size must match their count. */
    private List<JsonObject> records(Map<String, String> form) {
        JsonArray array;
        try {
            array = JsonParser.parseString(or(form.get("dataarr"))).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new Failure(406, "dataarr must be a JSON array");
        }
        if (!String.valueOf(array.size()).equals(form.get("size"))) {
            throw new Failure(406, "size " + form.get("size") + " does not match the " + array.size() + " records in dataarr");
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array) {
            if (!e.isJsonObject()) throw new Failure(406, "dataarr must hold JSON objects");
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** "yyyy-MM-dd[ HH:mm[:ss]]" to "dd/MM/yyyy[ HH:mm]" (the time only when withTime); null or "" gives "". */
    private static String ukDate(String date, boolean withTime) {
        if (empty(date)) return "";
        Matcher m = US_DATE.matcher(date.trim());
        if (!m.matches()) throw new Failure(406, "Invalid date " + date + " (expected yyyy-MM-dd)");
        String day = m.group(3) + "/" + m.group(2) + "/" + m.group(1);
        return withTime && m.group(4) != null ? day + " " + m.group(4) + ":" + m.group(5) : day;
    }

    // ---------------------------------------------------------------- S3

    private void s3(HttpExchange ex, String path) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String name = path.substring(1);
        int slash = name.indexOf('/');
        if (slash <= 0 || slash == name.length() - 1) {
            s3Error(ex, 400, "InvalidRequest", "Only object requests (/bucket/key) are served");
            return;
        }
        String query = ex.getRequestURI().getRawQuery();
        boolean acl = query != null && Arrays.stream(query.split("&")).anyMatch(p -> p.equals("acl") || p.startsWith("acl="));
        String method = ex.getRequestMethod();
        if (method.equals("PUT") && acl) {
            String canned = ex.getRequestHeaders().getFirst("x-amz-acl");
            if (canned == null) {
                s3Error(ex, 501, "NotImplemented", "Only canned ACLs (x-amz-acl) are served");
                return;
            }
            boolean found;
            synchronized (this) {
                StoredObject o = objects.get(name);
                found = o != null;
                if (found) o.acl = canned;
            }
            if (!found) {
                s3Error(ex, 404, "NoSuchKey", "The specified key does not exist.");
            } else {
                ex.sendResponseHeaders(200, -1);
            }
        } else if (method.equals("PUT")) {
            byte[] md5 = md5(body);
            String contentMd5 = ex.getRequestHeaders().getFirst("Content-MD5");
            if (contentMd5 != null && !contentMd5.equals(Base64.getEncoder().encodeToString(md5))) {
                s3Error(ex, 400, "BadDigest", "The Content-MD5 you specified did not match what we received.");
                return;
            }
            StoredObject o = new StoredObject();
            o.data = body;
            o.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            o.etag = "\"" + hex(md5) + "\"";
            String canned = ex.getRequestHeaders().getFirst("x-amz-acl");
            o.acl = canned == null ? "private" : canned;
            synchronized (this) {
                objects.put(name, o);
            }
            // com.sun.net.httpserver writes this name as "Etag"; S3StandInHandler hands it to the SDK as "ETag".
            ex.getResponseHeaders().set("ETag", o.etag);
            ex.sendResponseHeaders(200, -1);
        } else if (method.equals("GET") && !acl) {
            StoredObject o;
            synchronized (this) {
                o = objects.get(name);
            }
            if (o == null) {
                s3Error(ex, 404, "NoSuchKey", "The specified key does not exist.");
            } else if (!ex.getRequestHeaders().containsKey("Authorization") && !o.acl.startsWith("public-read")) {
                s3Error(ex, 403, "AccessDenied", "Access Denied");
            } else {
                ex.getResponseHeaders().set("ETag", o.etag);
                send(ex, 200, o.contentType == null ? "application/octet-stream" : o.contentType, o.data);
            }
        } else {
            s3Error(ex, 501, "NotImplemented", method + " " + path + (query == null ? "" : "?" + query) + " is not served");
        }
    }

    private static void s3Error(HttpExchange ex, int code, String s3Code, String message) throws IOException {
        send(ex, code, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + s3Code
                + "</Code><Message>" + message + "</Message></Error>");
    }

    private static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    // ---------------------------------------------------------------- helpers

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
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
    private static List<JsonObject> list(JsonObject seed, String name, String[] fields) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(name)) {
            JsonObject o = e.getAsJsonObject();
            for (String f : fields) {
                if (!o.has(f)) o.addProperty(f, "");
            }
            list.add(o);
        }
        return list;
    }

    private static List<JsonObject> copy(List<JsonObject> list) {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject o : list) copy.add(o.deepCopy());
        return copy;
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        for (JsonObject o : list) array.add(o);
        return array;
    }

    private static JsonObject blank(String[] fields) {
        JsonObject o = new JsonObject();
        for (String f : fields) o.addProperty(f, "");
        return o;
    }

    private static JsonObject find(List<JsonObject> list, String field, String value) {
        if (value == null) return null;
        for (JsonObject o : list) {
            if (value.equals(str(o, field))) return o;
        }
        return null;
    }

    private static int nextId(List<JsonObject> list) {
        int max = 0;
        for (JsonObject o : list) max = Math.max(max, o.get("id").getAsInt());
        return max + 1;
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
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String or(String s) {
        return s == null ? "" : s;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
