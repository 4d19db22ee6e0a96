/*
 * Stand-in for the SDK's account and payment server: in memory, HTTP on a free loopback port.
 * The SDK reaches it through the JVM's http.proxyHost/http.proxyPort setting, whatever host it names.
 * Every answer is JSON with "code" (0 = ok) and "message".
 */
package com.nortalio.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class SdkServer {
    public final Map<String, JSONObject> users = new HashMap<>();
    private final Set<String> accessTokens = new HashSet<>();
    private final Map<String, String> orders = new HashMap<>();
    private final Set<String> purchaseTokens = new HashSet<>();
    private final String notice = "伺服器維護公告：每週三 06:00 至 08:00 進行例行維護。";
    private final HttpServer server;
    private int nextId = 1;

    public SdkServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] field = pair.split("=", 2);
            form.put(field[0], field.length == 2 ? URLDecoder.decode(field[1], StandardCharsets.UTF_8) : "");
        }
        byte[] body;
        try {
            body = answer(exchange.getRequestURI().getPath(), form).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private JSONObject answer(String path, Map<String, String> form) throws JSONException {
        String account = form.getOrDefault("account", ""), password = form.getOrDefault("password", "");
        switch (path) {
            case "/init":
                if (form.getOrDefault("client_id", "").isEmpty() || form.getOrDefault("game_code", "").isEmpty()) {
                    return result(1, "缺少 client_id 或 game_code");
                }
                String accessToken = UUID.randomUUID().toString();
                accessTokens.add(accessToken);
                return result(0, "ok").put("access_token", accessToken);
            case "/fans_url":
                return result(0, "ok").put("url", "https://www.facebook.com/" + form.get("game_code"));
            case "/notice":
                return result(0, "ok").put("notice", notice);
            case "/login":
                if (!accessTokens.contains(form.get("access_token"))) {
                    return result(1, "尚未初始化");
                }
                if (account.isEmpty() || password.isEmpty()) {
                    return result(2, "帳號或密碼不可為空");
                }
                JSONObject user = users.get(account);
                if (user == null) {
                    user = new JSONObject().put("account", account).put("password", password).put("user_id", String.valueOf(nextId++));
                    users.put(account, user);
                } else if (!user.getString("password").equals(password)) {
                    return result(3, "密碼錯誤");
                }
                user.put("token", UUID.randomUUID().toString());
                return result(0, "ok").put("token", user.getString("token")).put("user_id", user.getString("user_id"));
        }
        JSONObject user = null;
        for (JSONObject each : users.values()) {
            if (each.getString("token").equals(form.get("token"))) {
                user = each;
            }
        }
        if (user == null) {
            return result(4, "請重新登入");
        }
        switch (path) {
            case "/refresh_token":
                user.put("token", UUID.randomUUID().toString());
                return result(0, "ok").put("token", user.getString("token"));
            case "/user_info":
                return result(0, "ok").put("account", user.getString("account")).put("user_id", user.getString("user_id")).put("server_id", user.optString("server_id"));
            case "/server_id":
                user.put("server_id", form.get("server_id"));
                return result(0, "ok");
            case "/password":
                if (!user.getString("password").equals(form.get("old_password"))) {
                    return result(5, "舊密碼錯誤");
                }
                user.put("password", form.get("new_password"));
                return result(0, "密碼修改成功");
            case "/order":
                String orderId = "NT" + (nextId++);
                orders.put(orderId, user.getString("account"));
                return result(0, "ok").put("order_id", orderId);
            case "/verify":
                String purchaseToken = form.getOrDefault("purchase_token", "");
                if (purchaseToken.isEmpty() || !purchaseTokens.add(purchaseToken) || !user.getString("account").equals(orders.remove(form.get("order_id")))) {
                    return result(6, "訂單驗證失敗");
                }
                return result(0, "ok");
        }
        return result(404, "未知的請求：" + path);
    }

    private JSONObject result(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message);
    }
}
