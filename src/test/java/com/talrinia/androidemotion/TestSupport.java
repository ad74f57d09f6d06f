package com.talrinia.androidemotion;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/** Waits for the app's background work, and talks to the backend replacement directly. */
public class TestSupport {

    /** Runs the main looper until the condition holds; background threads go on meanwhile. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("Timed out waiting");
    }

    public static JSONObject post(String endpoint, String... namesAndValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=')
                    .append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL("https://api.example/apiMobile/v0/" + endpoint).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    public static String outbox(String email) throws Exception {
        return new String(Files.readAllBytes(new File("target/outbox", email).toPath()), StandardCharsets.UTF_8);
    }

    /** Stops or starts the backend replacement, which runs outside Robolectric's class loader. */
    public static void backend(String stopOrStart) throws Exception {
        ClassLoader.getSystemClassLoader().loadClass("com.talrinia.stubserver.StubServer").getMethod(stopOrStart).invoke(null);
    }

    /** Makes an account through the email-code endpoint and returns its userId. */
    public static String signUp(String email) throws Exception {
        post("email", "email", email);
        return post("email", "email", email, "code", outbox(email)).getString("userId");
    }
}
