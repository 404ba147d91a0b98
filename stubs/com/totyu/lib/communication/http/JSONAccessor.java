/*
 * Replacement for an outside HTTP library that no registry serves, written from its callers:
 * JSON over HttpURLConnection, mapped by Gson with the CMS's PascalCase names.
 */
package com.totyu.lib.communication.http;

import android.content.Context;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Each execute call uses one connection, closed in finally. The method number fixed at
 * construction picks the request: with 2, each top-level field of the parameter becomes an encoded
 * query pair; with 1, the parameter goes as a JSON body; with any other number, a plain GET goes
 * out without it.
 */
public class JSONAccessor {

    private static final int METHOD_POST_JSON = 1;
    private static final int METHOD_GET = 2;

    private final int method;
    private final Gson gson = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();

    public JSONAccessor(Context context, int method) {
        this.method = method;
    }

    /**
     * Sends param (1: POSTed as a JSON body, 2: as a GET query) and maps the JSON answer onto type;
     * null on any failure. Blocks: call it off the main thread.
     */
    public <T> T execute(String url, Object param, Class<T> type) {
        HttpURLConnection connection = null;
        try {
            if (method == METHOD_GET) {
                url = url + "?" + query(param);
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Accept", "application/json");
            if (method == METHOD_POST_JSON) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(gson.toJson(param).getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                return null;
            }
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                return gson.fromJson(reader, type);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private String query(Object param) throws Exception {
        StringBuilder query = new StringBuilder();
        JsonObject fields = gson.toJsonTree(param).getAsJsonObject();
        for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(field.getValue().getAsString(), "UTF-8"));
        }
        return query.toString();
    }
}
