package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's two servers, which can't be had here: the city-app API (apps, search,
 * categories, notifications, log, contact form, push registration and the resource images and
 * PDFs) at "/" and the incidence API at "/reports/api/v1/". It answers on 127.0.0.1 from the data
 * in stubs/server/data, computing each answer from that data and the request, and keeps what it
 * received so that a test can read it. Every answer carries a Date header.
 */
public class StandInServer {
    public static final String REPORTS = "reports/api/v1/";
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[a-z]{2,}$");
    private static final Pattern VAT = Pattern.compile("^[0-9XYZ][0-9]{7}[A-Z]$");

    /** One request as received. */
    public static class Request {
        public final String method, path, contentType, body;

        Request(String method, String path, String contentType, String body) {
            this.method = method;
            this.path = path;
            this.contentType = contentType;
            this.body = body;
        }

        public JsonObject json() {
            return new JsonParser().parse(body).getAsJsonObject();
        }
    }

    private final Path mData;
    private final HttpServer mServer;
    private final List<Request> mRequests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, JsonObject> mIncidences = new LinkedHashMap<>();
    private final Map<String, String> mNextPhotoToken = new HashMap<>();
    private final Map<String, byte[]> mPhotos = new HashMap<>();
    private JsonArray mApps;
    private final JsonObject mReports;
    private int mNextIncidence = 1;
    private volatile String mFailNext;

    public StandInServer(Path data) throws IOException {
        mData = data;
        mReports = read("incidences.json").getAsJsonObject();
        for (JsonElement incidence : mReports.getAsJsonArray("incidences")) {
            mIncidences.put(incidence.getAsJsonObject().get("id").getAsString(), incidence.getAsJsonObject());
        }
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
    }

    /** The data folder beside this source tree, from the project directory. */
    public static StandInServer start() throws IOException {
        StandInServer server = new StandInServer(Paths.get("stubs/server/data"));
        server.mServer.start();
        return server;
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The city-app base URL, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    /** Points the app's two server settings at this server. */
    public StandInServer configureApp() {
        System.setProperty("cyvibex.server", url());
        System.setProperty("belrenia.server", url() + REPORTS);
        return this;
    }

    public List<Request> requests() {
        synchronized (mRequests) {
            return new ArrayList<>(mRequests);
        }
    }

    /** The last request to a path ending in suffix, or null. */
    public Request last(String suffix) {
        List<Request> all = requests();
        for (int i = all.size() - 1; i >= 0; i--) if (all.get(i).path.endsWith(suffix)) return all.get(i);
        return null;
    }

    /** The next request to a path ending in suffix fails with status 500, as a broken server would. */
    public void failNext(String suffix) {
        mFailNext = suffix;
    }

    /** Overrides one app's data, as an edit on the server would. */
    public synchronized void putApp(JsonObject app) {
        JsonArray apps = apps();
        for (int i = 0; i < apps.size(); i++) {
            if (apps.get(i).getAsJsonObject().get("publicId").equals(app.get("publicId"))) {
                apps.set(i, app);
                return;
            }
        }
        apps.add(app);
    }

    public synchronized JsonObject app(String publicId) {
        for (JsonElement app : apps()) if (app.getAsJsonObject().get("publicId").getAsString().equals(publicId)) return app.getAsJsonObject();
        return null;
    }

    public synchronized JsonObject incidence(String id) {
        return mIncidences.get(id);
    }

    private JsonElement read(String name) throws IOException {
        return new JsonParser().parse(new String(Files.readAllBytes(mData.resolve(name)), StandardCharsets.UTF_8));
    }

    private synchronized JsonArray apps() {
        if (mApps == null) {
            try {
                mApps = new JsonParser().parse(new String(Files.readAllBytes(mData.resolve("apps.json")), StandardCharsets.UTF_8)
                        .replace("${server}", url())).getAsJsonArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return mApps;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] raw = readAll(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        mRequests.add(new Request(exchange.getRequestMethod(), path, type, new String(raw, StandardCharsets.UTF_8)));
        SimpleDateFormat date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
        date.setTimeZone(TimeZone.getTimeZone("GMT"));
        exchange.getResponseHeaders().set("Date", date.format(new Date()));
        Object answer;
        if (mFailNext != null && path.endsWith(mFailNext)) {
            mFailNext = null;
            answer = 500;
        } else try {
            answer = path.startsWith("/" + REPORTS) ? reports(path.substring(REPORTS.length() + 1), type, raw)
                    : path.startsWith("/api/v1/") ? app(path.substring(8), raw) : resource(path);
        } catch (Exception e) {
            answer = null;
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
        } else if (answer instanceof Integer) {
            exchange.sendResponseHeaders((Integer) answer, -1);
        } else {
            byte[] bytes;
            if (answer instanceof byte[]) {
                bytes = (byte[]) answer;
                exchange.getResponseHeaders().set("Content-Type", bytes.length > 4 && bytes[1] == 'P' && bytes[2] == 'D' ? "application/pdf" : "image/png");
            } else {
                bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", answer instanceof JsonElement ? "application/json" : "text/plain");
            }
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    // ----- city-app API

    private Object app(String endpoint, byte[] raw) throws IOException {
        JsonObject body = new JsonParser().parse(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
        switch (endpoint) {
            case "app": return getApp(body);
            case "search": return search(body);
            case "categories": return read("categories.json");
            case "notifications": {
                JsonElement forUser = read("notifications.json").getAsJsonObject().get(str(body, "userId"));
                return forUser == null ? new JsonArray() : forUser;
            }
            case "form": return form(body);
            case "log":
            case "registerPush": return "ok";
            default: return null;
        }
    }

    private synchronized Object getApp(JsonObject body) {
        String id = str(body, "id").replaceFirst("^[@-]", "");
        JsonObject found = app(id);
        for (JsonElement app : apps()) {
            if (found == null && app.getAsJsonObject().getAsJsonObject("contents").has(id)) found = app.getAsJsonObject();
        }
        JsonObject answer = new JsonObject();
        if (found == null) {
            answer.addProperty("error", -120);
        } else if (body.has("parentId") && !str(found, "parentId").equals(str(body, "parentId"))) {
            answer.addProperty("error", -140);
        } else if (str(found, "lastModificationDate").equals(str(body, "lastModificationDate"))) {
            return 204;
        } else {
            return found;
        }
        return answer;
    }

    private synchronized JsonArray search(JsonObject body) {
        String text = str(body, "text").toLowerCase(Locale.ROOT);
        JsonObject options = body.has("options") ? body.getAsJsonObject("options") : new JsonObject();
        boolean beginning = options.has("beginning") && options.get("beginning").getAsBoolean();
        String where = options.has("where") ? options.get("where").getAsString() : "ALL";
        JsonObject geo = body.has("geo") ? body.getAsJsonObject("geo") : new JsonObject();
        JsonArray result = new JsonArray();
        for (JsonElement element : apps()) {
            JsonObject app = element.getAsJsonObject();
            if (body.has("parentId") && !str(app, "parentId").equals(str(body, "parentId"))) continue;
            List<String> words = new ArrayList<>();
            if (!where.equals("TAG")) words.add(str(app, "name").toLowerCase(Locale.ROOT));
            if (!where.equals("NAME")) for (JsonElement tag : app.getAsJsonArray("tags")) words.add(tag.getAsString().toLowerCase(Locale.ROOT));
            boolean matches = false;
            for (String word : words) matches |= beginning ? word.startsWith(text) : word.contains(text);
            if (!matches) continue;
            JsonObject copy = app.deepCopy();
            if (geo.has("lat") && geo.has("lon") && app.getAsJsonArray("addresses").size() > 0) {
                JsonObject point = app.getAsJsonArray("addresses").get(0).getAsJsonObject().getAsJsonObject("geolocation");
                double km = distanceKm(geo.get("lat").getAsDouble(), geo.get("lon").getAsDouble(), point.get("lat").getAsDouble(), point.get("lon").getAsDouble());
                if (geo.has("dist") && km * 1000 > Integer.parseInt(geo.get("dist").getAsString().substring(1))) continue;
                copy.addProperty("distance", Math.round(km * 1000) / 1000.0);
            }
            result.add(copy);
        }
        return result;
    }

    private JsonObject form(JsonObject body) {
        JsonObject content = null;
        for (JsonElement app : apps()) {
            JsonObject contents = app.getAsJsonObject().getAsJsonObject("contents");
            if (contents.has(str(body, "contentId"))) content = contents.getAsJsonObject(str(body, "contentId"));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("error", true);
        if (content == null || !str(content, "kind").equals("cf")) {
            answer.addProperty("message", "Unknown form");
            return answer;
        }
        JsonObject values = body.getAsJsonObject("fields");
        for (JsonElement element : content.getAsJsonObject("data").getAsJsonArray("fields")) {
            JsonObject field = element.getAsJsonObject();
            JsonElement value = values.get(str(field, "id"));
            boolean empty = value == null || value.getAsString().trim().isEmpty() || value.getAsString().equals("false");
            if (field.has("required") && field.get("required").getAsBoolean() && empty) {
                answer.addProperty("message", str(field, "label") + " is required");
                return answer;
            }
        }
        answer.addProperty("error", false);
        return answer;
    }

    private Object resource(String path) throws IOException {
        String[] parts = path.substring(1).split("/");
        if (parts.length >= 3 && parts[0].equals("resource") && parts[1].equals("pdf")) {
            Path pdf = mData.resolve(parts[2] + ".pdf");
            return Files.exists(pdf) ? Files.readAllBytes(pdf) : null;
        }
        if (parts.length >= 3 && parts[0].equals("resources") && parts[1].equals("category")) {
            for (JsonElement category : read("categories.json").getAsJsonArray()) {
                if (str(category.getAsJsonObject(), "id").equals(parts[2])) return solidPng(Integer.parseInt(str(category.getAsJsonObject(), "color").substring(1), 16));
            }
            return null;
        }
        if (parts.length >= 3 && parts[0].equals("resource")) {
            Path image = mData.resolve("images/" + parts[2] + ".png");
            return Files.exists(image) ? Files.readAllBytes(image) : null;
        }
        return null;
    }

    // ----- incidence API

    private synchronized Object reports(String endpoint, String type, byte[] raw) throws Exception {
        String text = new String(raw, StandardCharsets.UTF_8);
        if (endpoint.startsWith("photo/")) {
            byte[] photo = mPhotos.get(endpoint.substring(6));
            return photo != null ? photo : Files.readAllBytes(mData.resolve("images/photo.png"));
        }
        JsonObject owners = mReports.getAsJsonObject("owners");
        switch (endpoint) {
            case "defaults":
            case "types": {
                JsonObject owner = owners.getAsJsonObject(form(text).getOrDefault("id", ""));
                if (owner == null) return error(110);
                return owner.get(endpoint);
            }
            case "create": return create(owners, new JsonParser().parse(text).getAsJsonObject());
            case "addPhoto": return addPhoto(type, raw);
            case "addNote": {
                JsonObject body = new JsonParser().parse(text).getAsJsonObject();
                if (sessionOwner(str(body, "hash")) == null) return error(101);
                JsonObject incidence = mIncidences.get(str(body, "id"));
                if (incidence == null) return error(102);
                if (!incidence.get("publicUserCanRespond").getAsBoolean()) return error(111);
                JsonObject note = new JsonObject();
                note.addProperty("text", str(body, "note"));
                note.addProperty("date", System.currentTimeMillis());
                note.addProperty("fromApp", true);
                note.add("state", incidence.get("state"));
                incidence.getAsJsonArray("publicNotes").add(note);
                return new JsonObject();
            }
            case "suggestion": {
                JsonObject body = new JsonParser().parse(text).getAsJsonObject();
                if (sessionOwner(str(body, "hash")) == null) return error(101);
                return str(body, "text").trim().isEmpty() ? error(120) : new JsonObject();
            }
            case "incidences": {
                JsonObject body = new JsonParser().parse(text).getAsJsonObject();
                if (sessionOwner(str(body, "hash")) == null) return error(101);
                JsonArray list = new JsonArray();
                for (JsonElement id : body.getAsJsonArray("ids")) {
                    JsonObject incidence = mIncidences.get(id.getAsString());
                    if (incidence != null) list.add(incidence);
                }
                JsonObject answer = new JsonObject();
                answer.add("incidences", list);
                return answer;
            }
            default: return null;
        }
    }

    private JsonObject create(JsonObject owners, JsonObject body) throws Exception {
        String ownerId = sessionOwner(str(body, "hash"));
        if (ownerId == null || !owners.has(ownerId)) return error(101);
        JsonObject owner = owners.getAsJsonObject(ownerId);
        JsonObject defaults = owner.getAsJsonObject("defaults");
        JsonObject sender = body.has("sender") ? body.getAsJsonObject("sender") : new JsonObject();
        JsonObject geo = body.has("geo") ? body.getAsJsonObject("geo") : new JsonObject();
        JsonObject kind = null;
        for (JsonElement t : owner.getAsJsonArray("types")) if (str(t.getAsJsonObject(), "id").equals(str(body, "type"))) kind = t.getAsJsonObject();
        if (kind == null) return error(102);
        String[][] required = {{"requiredName", "name", "116"}, {"requiredEmail", "email", "117"}, {"requiredPhone", "phone", "118"},
                {"requiredIdNumber", "idNumber", "122"}};
        for (String[] rule : required) if (flag(defaults, rule[0]) && str(sender, rule[1]).trim().isEmpty()) return error(Integer.parseInt(rule[2]));
        if (flag(defaults, "requiredAddress") && str(geo, "address").trim().isEmpty()) return error(119);
        if (flag(defaults, "requiredComments") && str(body, "notes").trim().isEmpty()) return error(120);
        JsonObject rgpd = defaults.getAsJsonObject("rgpd");
        if (rgpd != null && flag(rgpd, "active")) {
            if (!sender.has("rgpd")) return error(124);
            if (flag(rgpd, "mustAccept") && !sender.get("rgpd").getAsBoolean()) return error(125);
        }
        if (!str(sender, "email").isEmpty() && !EMAIL.matcher(str(sender, "email")).matches()) return error(104);
        if (!str(sender, "idNumber").isEmpty() && !validVat(str(sender, "idNumber"))) return error(123);
        int radius = defaults.get("radius").getAsInt();
        JsonObject centre = defaults.getAsJsonObject("location");
        if (radius > 0 && (!geo.has("lat") || distanceKm(geo.get("lat").getAsDouble(), geo.get("lon").getAsDouble(),
                centre.get("latitude").getAsDouble(), centre.get("longitude").getAsDouble()) * 1000 > radius)) return error(121);

        String id = ownerId + "-" + mNextIncidence;
        JsonObject incidence = new JsonObject();
        incidence.addProperty("id", id);
        incidence.addProperty("number", mNextIncidence++);
        incidence.add("type", kind);
        incidence.add("state", mReports.getAsJsonObject("states").get("new"));
        incidence.addProperty("creationDate", System.currentTimeMillis());
        incidence.addProperty("changed", false);
        incidence.addProperty("publicUserCanRespond", true);
        incidence.add("publicNotes", new JsonArray());
        incidence.add("photos", new JsonArray());
        JsonObject address = new JsonObject();
        address.addProperty("street", str(geo, "address"));
        JsonObject point = new JsonObject();
        point.add("latitude", geo.get("lat"));
        point.add("longitude", geo.get("lon"));
        address.add("geolocation", point);
        incidence.add("address", address);
        JsonObject user = new JsonObject();
        user.addProperty("name", str(sender, "name"));
        user.addProperty("email", str(sender, "email"));
        user.addProperty("phoneNumber", str(sender, "phone"));
        user.addProperty("idNumber", str(sender, "idNumber"));
        user.add("rgpd", sender.get("rgpd"));
        incidence.add("user", user);
        mIncidences.put(id, incidence);

        String token = Long.toHexString(Double.doubleToLongBits(Math.random()));
        mNextPhotoToken.put(sha1(token), id);
        JsonObject answer = new JsonObject();
        answer.addProperty("id", id);
        answer.addProperty("token", token);
        return answer;
    }

    /** The token must be sha1 of the last token handed out; each photo hands out the next. */
    private JsonObject addPhoto(String type, byte[] raw) throws Exception {
        Map<String, byte[]> parts = multipart(type, raw);
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : "";
        String id = mNextPhotoToken.remove(token);
        if (id == null || !parts.containsKey("image")) return error(130);
        String photoId = id + "-p" + mIncidences.get(id).getAsJsonArray("photos").size();
        mPhotos.put(photoId, parts.get("image"));
        JsonObject photo = new JsonObject();
        photo.addProperty("id", photoId);
        mIncidences.get(id).getAsJsonArray("photos").add(photo);
        String next = Long.toHexString(Double.doubleToLongBits(Math.random()));
        mNextPhotoToken.put(sha1(next), id);
        JsonObject answer = new JsonObject();
        answer.addProperty("token", next);
        return answer;
    }

    /**
     * The session hash is AES-256-CBC (zero IV, Base64) of {"id", "hash"} under md5 of the UTC
     * "mmyhhMMdd" date; "hash" is sha1 of id + "+" + date + "+" + a digit. Dates from two minutes
     * back to one ahead are tried. Returns the owner id, or null.
     */
    public static String sessionOwner(String hash) {
        SimpleDateFormat format = new SimpleDateFormat("mmyhhMMdd");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (int minute = -2; minute <= 1; minute++) {
            String dateHash = format.format(new Date(System.currentTimeMillis() + minute * 60000L));
            try {
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(md5(dateHash).getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(new byte[16]));
                JsonObject session = new JsonParser().parse(new String(cipher.doFinal(Base64.getDecoder().decode(hash)), StandardCharsets.UTF_8)).getAsJsonObject();
                for (int digit = 0; digit <= 9; digit++) {
                    if (sha1(str(session, "id") + "+" + dateHash + "+" + digit).equals(str(session, "hash"))) return str(session, "id");
                }
            } catch (Exception wrongKey) {
                // another minute's key
            }
        }
        return null;
    }

    // ----- helpers

    private static boolean validVat(String vat) {
        if (!VAT.matcher(vat).matches()) return false;
        String digits = vat.substring(0, 8).replace('X', '0').replace('Y', '1').replace('Z', '2');
        return "TRWAGMYFPDXBNJZSQVHLCKE".charAt(Integer.parseInt(digits) % 23) == vat.charAt(8);
    }

    private static JsonObject error(int code) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", code);
        return answer;
    }

    private static boolean flag(JsonObject object, String key) {
        return object.has(key) && object.get(key).getAsBoolean();
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static Map<String, String> form(String body) {
        Map<String, String> values = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return values;
    }

    private static Map<String, byte[]> multipart(String type, byte[] raw) {
        Map<String, byte[]> parts = new HashMap<>();
        int b = type.indexOf("boundary=");
        if (b < 0) return parts;
        byte[] boundary = ("--" + type.substring(b + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        String all = new String(raw, StandardCharsets.ISO_8859_1);
        String delimiter = new String(boundary, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote(delimiter))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (headersEnd < 0 || name < 0 || name > headersEnd) continue;
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            String value = part.substring(headersEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            parts.put(key, value.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    static String sha1(String text) throws Exception {
        return hex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    static String md5(String text) throws Exception {
        return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    /** A 16 x 16 PNG of one colour. */
    private static byte[] solidPng(int rgb) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        for (int y = 0; y < 16; y++) {
            pixels.write(0);
            for (int x = 0; x < 16; x++) pixels.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
        }
        Deflater deflater = new Deflater();
        deflater.setInput(pixels.toByteArray());
        deflater.finish();
        byte[] buffer = new byte[4096];
        byte[] compressed = java.util.Arrays.copyOf(buffer, deflater.deflate(buffer));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", compressed);
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        png.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        png.write(name);
        png.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        png.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
