package com.wellaren.manager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.wellaren.entity.forum.ForumConfigEntity;
import com.wellaren.entity.forum.ForumModuleEntity;
import com.wellaren.entity.forum.ForumUserEntity;
import com.wellaren.helper.ErrorReporter;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Objects;

/**
 * The HTTP client of the forum server that the module's URL names. It keeps one session, by the
 * cookie the server sets at sign-in. Its methods block, so they run off the main thread.
 */
public class ForumSessionManager {
    /** The forum server's session id; null when there is no session. */
    public String session;
    /** The Cookie header sent with every request; null when there is no session. */
    public String cookies;
    private final ForumModuleEntity module;
    private final Gson gson = new Gson();

    public ForumSessionManager(ForumModuleEntity module) {
        this.module = module;
    }

    /** The module with this id, or null when the app has none. */
    public ForumModuleEntity getModule(long moduleId) {
        return module.moduleId == moduleId ? module : null;
    }

    public boolean hasSession() {
        return session != null;
    }

    public void loadConfig(long moduleId) throws IOException {
        getModule(moduleId).config = gson.fromJson(request("config", null), ForumConfigEntity.class);
    }

    /** Starts a session; throws when the server refuses the user name or password. */
    public void signIn(String userName, String password) throws IOException {
        String form = "userName=" + URLEncoder.encode(Objects.toString(userName, ""), "UTF-8")
                + "&password=" + URLEncoder.encode(Objects.toString(password, ""), "UTF-8");
        session = request("signin", form).getAsJsonObject().get("session").getAsString();
    }

    public void loadUser(long moduleId) throws IOException {
        getModule(moduleId).user = gson.fromJson(request("user", null), ForumUserEntity.class);
    }

    /** Ends the session on the server; false when the server could not be told. */
    public boolean signOut(long moduleId) {
        try {
            request("signout", "");
            return true;
        } catch (IOException ex) {
            ErrorReporter.log(ex);
            return false;
        }
    }

    /** GETs the path on the module's forum server, or POSTs the form when there is one, and returns the JSON answer. */
    private JsonElement request(String path, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(module.url + path).openConnection();
        if (cookies != null) {
            connection.setRequestProperty("Cookie", cookies);
        }
        if (form != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException(path + ": HTTP " + connection.getResponseCode());
        }
        String setCookie = connection.getHeaderField("Set-Cookie");
        if (setCookie != null) {
            cookies = setCookie.split(";", 2)[0];
        }
        try (Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
            return JsonParser.parseReader(reader);
        }
    }
}
