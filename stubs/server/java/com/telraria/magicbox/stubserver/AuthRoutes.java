package com.telraria.magicbox.stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Sign-in: the users of stubs/data/users.json, the tokens issued to them, and token checks; the
 * tenant's configuration (tenants.json, by app id) and the schools' (schools.json, by tenant); and
 * plain sign-in pages standing in for the SSO and Clever providers, whose codes getToken exchanges.
 */
public class AuthRoutes {

    /** A user as users.json holds it. */
    public static class User {
        public String userName, password, firstName, lastName, type, tenantName, id, guid, className, deviceViewName;
        public boolean sso, clever;
    }

    /** Code in the reply's "object" when the user name or password is wrong. */
    public static final int CODE_INVALID_CREDENTIALS = 10000;

    /** Code in a StatusResponse when no user has the name asked for. */
    public static final int CODE_UNKNOWN_USER = 404;

    /** Where the SSO stand-in sends the browser back to, with the code. */
    static final String SSO_CALLBACK = "/sso/security/callback/oauth.htm";

    private static final Map<String, String> tokens = new ConcurrentHashMap<>();

    /** Sign-in codes that the provider pages issued and getToken has not exchanged yet: code to user name. */
    private static final Map<String, String> codes = new ConcurrentHashMap<>();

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
        detail.put("userAttribute", Collections.singletonMap("deviceViewName", user.deviceViewName));
        detail.put("lastName", user.lastName);
        detail.put("firstName", user.firstName);
        detail.put("guid", user.guid);
        Map<String, Object> object = new LinkedHashMap<>();
        object.put("code", 200);
        object.put("token", token);
        object.put("userdetail", detail);
        return Collections.singletonMap("object", object);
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
            if (object.has("campionSO") || object.has("cleverinstantlogin")) {
                // SSO (accessToken) or Clever (code): the code that a provider page issued, once
                boolean clever = object.has("cleverinstantlogin");
                String code = clever ? text(object.getAsJsonObject("cleverinstantlogin"), "code") : text(object.getAsJsonObject("campionSO"), "accessToken");
                String codeUser = code == null ? null : codes.remove(code);
                User user = codeUser == null ? null : findUser(server, codeUser);
                return user == null || user.clever != clever ? StubServer.status(CODE_INVALID_CREDENTIALS, "Invalid sign-in code") : StubServer.json(tokenBody(user));
            }
            String userName = object.has("userName") ? object.get("userName").getAsString() : "";
            User user = findUser(server, userName);
            String key = object.has("key") && !object.get("key").isJsonNull() ? object.get("key").getAsString() : "";
            String password = object.has("password") ? decrypt(object.get("password").getAsString(), key) : null;
            if (user == null || user.sso || user.clever || password == null || !password.equals(user.password)) {
                return StubServer.status(CODE_INVALID_CREDENTIALS, "Invalid user name or password");
            }
            return StubServer.json(tokenBody(user));
        });
        server.route("/services/secure/authenticate/validateToken.json", call ->
                userForToken(server, call.query.get("token")) != null
                        ? StubServer.status(200, "Token valid")
                        : StubServer.status(401, "Token not valid"));
        server.route("/services/user/account/forgetpassword.json", call -> {
            User user = findUser(server, call.query.get("username"));
            return user == null || user.sso || user.clever
                    ? StubServer.status(CODE_UNKNOWN_USER, "No account signs in with the user name " + call.query.get("username") + ".")
                    : StubServer.status(200, "A link to set a new password has been sent to the e-mail address of " + user.userName + ".");
        });
        server.route("/services/configuration/getDeviceConfigInfo.json", call -> {
            JsonObject tenant = server.readData("tenants.json", JsonObject.class).getAsJsonObject(call.query.get("appId"));
            if (tenant == null) {
                return StubServer.status(CODE_UNKNOWN_USER, "No tenant for the app " + call.query.get("appId"));
            }
            JsonObject configuration = tenant.getAsJsonObject("configuration");
            configuration.addProperty("code", 200);
            return StubServer.json(Collections.singletonMap("object", configuration));
        });
        server.route("/services/configuration/getDeviceConfigAppInfo.json", call -> {
            JsonObject tenant = server.readData("tenants.json", JsonObject.class).getAsJsonObject(call.query.get("appId"));
            return StubServer.json(Collections.singletonMap("object", tenant == null ? new JsonObject() : tenant.get("modules")));
        });
        server.route("/services/configuration/getSchoolConfig.json", call -> {
            User user = findUser(server, call.query.get("userName"));
            JsonObject school = user == null ? null : server.readData("schools.json", JsonObject.class).getAsJsonObject(user.tenantName);
            return StubServer.json(Collections.singletonMap("object", school == null ? new JsonObject() : school));
        });
        server.route("/api/campionsso/security/usercheck.json", call -> {
            User user = findUser(server, call.query.get("username"));
            Map<String, Object> object = new LinkedHashMap<>();
            object.put("code", 200);
            object.put("ssoUser", user != null && user.sso);
            if (user != null && user.sso) {
                String callback = encode(server.baseUrl() + SSO_CALLBACK);
                object.put("redirectUrl", server.baseUrl() + "/sso/authorise?response_type=code&client_id=magicbox&state="
                        + UUID.randomUUID() + "&login_hint=" + encode(user.userName) + "&redirect_uri=" + callback);
                object.put("redirectUri", callback);
            }
            return StubServer.json(Collections.singletonMap("object", object));
        });
        server.route("/sso/authorise", call -> signInPage("/sso/signin", call.query, ""));
        server.route("/sso/signin", call -> signIn(server, call, false));
        server.route(SSO_CALLBACK, call -> StubServer.html("<html><body><p>Signing in...</p></body></html>"));
        server.route("/clever/oauth/authorize", call -> signInPage("/clever/signin", call.query, ""));
        server.route("/clever/signin", call -> signIn(server, call, true));
    }

    /** The provider's sign-in page: user name and password, sent with the redirect_uri and state it was opened with. */
    static StubServer.Reply signInPage(String action, Map<String, String> query, String message) {
        String userName = query.containsKey("userName") ? query.get("userName") : query.get("login_hint");
        return StubServer.html("<html><body><form method=\"get\" action=\"" + action + "\"><p>" + message + "</p>"
                + "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + attribute(query.get("redirect_uri")) + "\">"
                + "<input type=\"hidden\" name=\"state\" value=\"" + attribute(query.get("state")) + "\">"
                + "<input name=\"userName\" value=\"" + attribute(userName) + "\">"
                + "<input name=\"password\" type=\"password\"><button type=\"submit\">Sign in</button></form></body></html>");
    }

    /** Checks the provider's user and password, then sends the browser to the redirect_uri with a new code. */
    static StubServer.Reply signIn(StubServer server, StubServer.Call call, boolean clever) throws IOException {
        User user = findUser(server, call.query.get("userName"));
        if (user == null || (clever ? !user.clever : !user.sso) || !user.password.equals(call.query.get("password"))) {
            return signInPage(call.path, call.query, "Wrong user name or password.");
        }
        String code = UUID.randomUUID().toString().replace("-", "");
        codes.put(code, user.userName);
        String query = clever ? "?code=" + code + "&scope=read%3Auser_id" : "?state=" + encode(call.query.get("state")) + "&code=" + code;
        return new StubServer.Reply(302, "text/html", new byte[0]).header("Location", call.query.get("redirect_uri") + query);
    }

    private static String text(JsonObject object, String name) {
        return object != null && object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : null;
    }

    private static String attribute(String value) {
        return value == null ? "" : value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    private static String encode(String value) throws IOException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }
}
