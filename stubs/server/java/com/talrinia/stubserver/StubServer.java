// Replacement for the app's backend (apiMobile/v0 on the hosts the app names), an HTTPS server on
// port 443 of this machine. It keeps users and their sign-in codes, the catalogue of photos in
// stubs/server/catalogue.json with their pictures in stubs/server/images, and each user's saved
// photos with their dates. A code sent by email lands in the outbox folder target/outbox, one file
// per address.
package com.talrinia.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    static final File HOME = new File("stubs/server");
    static final File OUTBOX = new File("target/outbox");
    /** Two pictures whose hashes differ in at most this many of their 64 bits are the same photo. */
    static final int MAX_HASH_DISTANCE = 8;
    static final int NEW_PHOTO_DAYS = 30;

    private static HttpsServer server;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, JsonObject> catalogue = new LinkedHashMap<String, JsonObject>();
    private final Map<String, Long> catalogueHashes = new HashMap<String, Long>();
    private final Map<String, User> usersByEmail = new HashMap<String, User>();
    private final Map<String, User> usersById = new HashMap<String, User>();

    static class User {
        String id;
        String email;
        String code;
        String webPassword;
        /** eMotionId to {created, expiry} in milliseconds. */
        final Map<String, long[]> photos = new LinkedHashMap<String, long[]>();
    }

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(new File(HOME, "server.jks"))) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        // Robolectric later puts Conscrypt first among the JVM's security providers, and the JDK's
        // TLS classes can't initialise after that: an engine made now initialises them first.
        ssl.createSSLEngine();

        final StubServer backend = new StubServer();
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> backend.handle(exchange));
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    StubServer() throws IOException {
        String json = new String(Files.readAllBytes(new File(HOME, "catalogue.json").toPath()), StandardCharsets.UTF_8);
        for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
            JsonObject photo = element.getAsJsonObject();
            String id = photo.get("eMotionId").getAsString();
            catalogue.put(id, photo);
            catalogueHashes.put(id, hash(Files.readAllBytes(imageFile(photo.get("image").getAsString()).toPath())));
        }
    }

    private static File imageFile(String url) {
        return new File(new File(HOME, "images"), url.substring(url.lastIndexOf('/') + 1));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (exchange.getRequestMethod().equals("GET") && path.startsWith("/images/")) {
                File image = imageFile(path);
                if (image.isFile()) {
                    send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
                } else {
                    send(exchange, 404, "text/plain", new byte[0]);
                }
                return;
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            Map<String, byte[]> params = contentType.startsWith("multipart/form-data")
                    ? multipart(body, contentType.substring(contentType.indexOf("boundary=") + 9))
                    : form(body);
            JsonObject answer = new JsonObject();
            int status;
            synchronized (this) {
                status = answer(path.substring(path.lastIndexOf('/') + 1), params, answer);
            }
            send(exchange, status, "application/json", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Fills the answer for one endpoint and returns its HTTP status. */
    int answer(String endpoint, Map<String, byte[]> params, JsonObject answer) throws IOException {
        switch (endpoint) {
        case "email":
            return email(text(params, "email"), text(params, "code"), answer);
        case "forgotPassword":
            return forgotPassword(text(params, "email"), answer);
        case "login":
            return login(params, answer);
        case "recognizeImage":
            return recognize(params.get("image"), answer);
        case "getEmotions":
        case "addEmotion":
        case "deleteEmotion":
        case "extendTime":
            return emotions(endpoint, usersById.get(text(params, "userId")), text(params, "eMotionId"), answer);
        default:
            answer.addProperty("error", "Unknown endpoint " + endpoint);
            return 404;
        }
    }

    private int email(String email, String code, JsonObject answer) throws IOException {
        User user = usersByEmail.get(email);
        if (email.isEmpty()) {
            answer.addProperty("error", "1");
        } else if (code.isEmpty()) {
            if (user == null) {
                user = newUser(email);
            }
            user.code = String.format("%06d", random.nextInt(1000000));
            sendCode(user);
            answer.addProperty("status", "sent");
        } else if (user == null) {
            answer.addProperty("error", "5");
        } else if (user.code == null) {
            // The account was made by a social sign-in and its email never got a code
            answer.addProperty("error", "4");
        } else if (!user.code.equals(code)) {
            answer.addProperty("error", "2");
        } else {
            answer.addProperty("userId", user.id);
        }
        return 200;
    }

    private int forgotPassword(String email, JsonObject answer) throws IOException {
        User user = usersByEmail.get(email);
        if (email.isEmpty()) {
            answer.addProperty("error", "1");
        } else if (user == null) {
            answer.addProperty("error", "5");
        } else {
            if (user.code == null) {
                user.code = String.format("%06d", random.nextInt(1000000));
            }
            sendCode(user);
            answer.addProperty("status", "sent");
        }
        return 200;
    }

    private int login(Map<String, byte[]> params, JsonObject answer) {
        for (String field : new String[] { "birthday", "email", "firstName", "gender", "lastName",
                "socialNetwork", "socialNetworkIdentifier" }) {
            if (text(params, field).isEmpty()) {
                answer.addProperty("error", "Missing field " + field);
                return 400;
            }
        }
        User user = usersByEmail.get(text(params, "email"));
        if (user == null) {
            user = newUser(text(params, "email"));
        }
        answer.addProperty("web_user", user.email);
        answer.addProperty("web_password", user.webPassword);
        return 200;
    }

    private int recognize(byte[] image, JsonObject answer) throws IOException {
        Long hash = image == null ? null : hash(image);
        if (hash == null) {
            answer.addProperty("message", "No image to recognise");
            return 400;
        }
        JsonArray results = new JsonArray();
        for (Map.Entry<String, Long> entry : catalogueHashes.entrySet()) {
            if (Long.bitCount(entry.getValue() ^ hash) <= MAX_HASH_DISTANCE) {
                JsonObject photo = catalogue.get(entry.getKey());
                JsonObject video = new JsonObject();
                video.addProperty("type", "video");
                video.add("video_url", photo.get("video"));
                JsonArray contents = new JsonArray();
                contents.add(video);
                JsonObject item = new JsonObject();
                item.addProperty("type", "ar");
                item.add("product_data", photo);
                item.add("contents", contents);
                results.add(item);
            }
        }
        answer.add("results", results);
        return 200;
    }

    private int emotions(String endpoint, User user, String eMotionId, JsonObject answer) {
        long[] dates = user == null ? null : user.photos.get(eMotionId);
        if (user == null) {
            answer.addProperty("error", "Unknown user");
        } else if (endpoint.equals("getEmotions")) {
            JsonArray emotions = new JsonArray();
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            for (Map.Entry<String, long[]> saved : user.photos.entrySet()) {
                JsonObject photo = catalogue.get(saved.getKey()).deepCopy();
                photo.addProperty("createdAt", format.format(new Date(saved.getValue()[0])));
                photo.addProperty("expirationDate", format.format(new Date(saved.getValue()[1])));
                emotions.add(photo);
            }
            answer.add("emotions", emotions);
        } else if (endpoint.equals("addEmotion")) {
            if (!catalogue.containsKey(eMotionId)) {
                answer.addProperty("error", "Unknown photo");
            } else if (dates != null) {
                answer.addProperty("error", "This photo is already saved");
            } else {
                long now = System.currentTimeMillis();
                user.photos.put(eMotionId, new long[] { now, later(now, Calendar.DAY_OF_YEAR, NEW_PHOTO_DAYS) });
                answer.addProperty("status", "added");
            }
        } else if (dates == null) {
            answer.addProperty("error", "This photo is not saved");
        } else if (endpoint.equals("deleteEmotion")) {
            user.photos.remove(eMotionId);
            answer.addProperty("status", "deleted");
        } else {
            dates[1] = later(dates[1], Calendar.YEAR, 1);
            answer.addProperty("status", "extended");
        }
        return 200;
    }

    private static long later(long millis, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.add(field, amount);
        return calendar.getTimeInMillis();
    }

    private User newUser(String email) {
        User user = new User();
        user.id = String.valueOf(usersById.size() + 1);
        user.email = email;
        user.webPassword = Long.toHexString(random.nextLong());
        usersByEmail.put(email, user);
        usersById.put(user.id, user);
        return user;
    }

    private static void sendCode(User user) throws IOException {
        OUTBOX.mkdirs();
        Files.write(new File(OUTBOX, user.email).toPath(), user.code.getBytes(StandardCharsets.UTF_8));
    }

    /** A 64-bit average hash of the picture, or null when it is no picture. */
    static Long hash(byte[] picture) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(picture));
        if (image == null) {
            return null;
        }
        BufferedImage small = new BufferedImage(8, 8, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D graphics = small.createGraphics();
        graphics.drawImage(image, 0, 0, 8, 8, null);
        graphics.dispose();
        int[] grey = small.getRaster().getPixels(0, 0, 8, 8, (int[]) null);
        long sum = 0;
        for (int value : grey) {
            sum += value;
        }
        long hash = 0;
        for (int i = 0; i < 64; i++) {
            if (grey[i] * 64L > sum) {
                hash |= 1L << i;
            }
        }
        return hash;
    }

    private static String text(Map<String, byte[]> params, String name) {
        byte[] value = params.get(name);
        return value == null ? "" : new String(value, StandardCharsets.UTF_8);
    }

    private static Map<String, byte[]> form(byte[] body) {
        Map<String, byte[]> params = new HashMap<String, byte[]>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                params.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> params = new HashMap<String, byte[]>();
        // ISO-8859-1 keeps each byte as one char, so binary parts come back unchanged
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + boundary.replace("\"", "")))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            int nameStart = part.indexOf("name=\"");
            if (headersEnd < 0 || nameStart < 0 || nameStart > headersEnd) {
                continue;
            }
            String name = part.substring(nameStart + 6, part.indexOf('"', nameStart + 6));
            String value = part.substring(headersEnd + 4, part.length() - 2);
            params.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
        }
        return params;
    }
}
