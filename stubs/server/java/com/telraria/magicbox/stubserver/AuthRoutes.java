package com.telraria.magicbox.stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Sign-in: the users of stubs/data/users.json, the tokens issued to them, and token checks.
 */
public class AuthRoutes {

    /** A user as users.json holds it. */
    public static class User {
        public String userName, password, firstName, lastName, type, tenantName, id, guid, className, deviceViewName;
        public boolean sso;
    }

    /** Code in the reply's "object" when the user name or password is wrong. */
    public static final int CODE_INVALID_CREDENTIALS = 10000;

    private static final Map<String, String> tokens = new ConcurrentHashMap<>();

    /** The user that a token was issued to, or null for a token this server did not issue. */
    public static User userForToken(StubServer server, String token) throws IOException {
        String userName = token == null ? null : tokens.get(token);
        return userName == null ? null : findUser(server, userName);
    }

    public static User findUser(StubServer server, String userName) throws IOException {
        for (User user : server.readData("users.json", User[].class)) {
            if (user.userName.equalsIgnoreCase(userName)) {
                return user;
            }
        }
        return null;
    }

    /** A new token for the user, in a GetTokenResponse body. */
    public static Map<String, Object> tokenBody(User user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.userName);
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("className", user.className);
        detail.put("tenantId", user.tenantName);
        detail.put("userStatus", "ACTIVE");
        detail.put("type", user.type);
        detail.put("userName", user.userName);
        detail.put("id", user.id);
        detail.put("tenantName", user.tenantName);
        detail.put("userAttribute", java.util.Collections.singletonMap("deviceViewName", user.deviceViewName));
        detail.put("lastName", user.lastName);
        detail.put("firstName", user.firstName);
        detail.put("guid", user.guid);
        Map<String, Object> object = new LinkedHashMap<>();
        object.put("code", 200);
        object.put("token", token);
        object.put("userdetail", detail);
        return java.util.Collections.singletonMap("object", object);
    }

    /** Reverses EncryptPassword: the key is the SHA-256 of the initial vector, as the app derives it. */
    static String decrypt(String cipherText, String initialVector) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(initialVector.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hex.substring(0, 32).getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(initialVector.substring(0, 16).getBytes(StandardCharsets.UTF_8)));
            return new String(cipher.doFinal(Base64.getDecoder().decode(cipherText)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public static void register(final StubServer server) {
        server.route("/services/authenticate/getToken.json", call -> {
            JsonObject object = call.json().getAsJsonObject().getAsJsonObject("object");
            String userName = object.has("userName") ? object.get("userName").getAsString() : "";
            User user = findUser(server, userName);
            String key = object.has("key") && !object.get("key").isJsonNull() ? object.get("key").getAsString() : "";
            String password = object.has("password") ? decrypt(object.get("password").getAsString(), key) : null;
            if (user == null || user.sso || password == null || !password.equals(user.password)) {
                return StubServer.status(CODE_INVALID_CREDENTIALS, "Invalid user name or password");
            }
            return StubServer.json(tokenBody(user));
        });
        server.route("/services/secure/authenticate/validateToken.json", call ->
                userForToken(server, call.query.get("token")) != null
                        ? StubServer.status(200, "Token valid")
                        : StubServer.status(401, "Token not valid"));
    }
}
