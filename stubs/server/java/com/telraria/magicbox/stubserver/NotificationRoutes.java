package com.telraria.magicbox.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Notifications: each user's list (stubs/data/notifications.json, each linked item filled from the
 * catalogue), the unread count, and marking one read or unread, kept in memory.
 */
public class NotificationRoutes {

    /** Read flags that the app set: user name to notification id to read. */
    private static final Map<String, Map<Integer, Boolean>> readFlags = new ConcurrentHashMap<>();

    private static final StubServer.Reply REFUSED_TOKEN = StubServer.json(401, StubServer.statusBody(401, "Token not valid"));

    /** The user's notifications, newest first, as the app receives them. */
    private static JsonArray notifications(StubServer server, String userName) throws IOException {
        JsonObject all = server.readData("notifications.json", JsonObject.class);
        JsonArray list = all.has(userName) ? all.getAsJsonArray(userName) : new JsonArray();
        Map<Integer, Boolean> flags = readFlags.getOrDefault(userName, Collections.emptyMap());
        for (JsonElement element : list) {
            JsonObject notification = element.getAsJsonObject();
            Boolean read = flags.get(notification.get("notificationId").getAsInt());
            if (read != null) {
                notification.addProperty("isread", read);
            }
            if (notification.has("entityDetails")) {
                JsonObject entity = notification.getAsJsonObject("entityDetails");
                JsonObject product = product(server, entity.get("entityId").getAsString());
                entity.add("title", product.get("title"));
                entity.add("author", product.get("author"));
                entity.addProperty("imgURL", server.baseUrl() + product.get("thumnailImage").getAsString());
            }
        }
        return list;
    }

    /** A product of the catalogue or of anyone's resources. */
    private static JsonObject product(StubServer server, String productId) throws IOException {
        JsonObject catalogue = server.readData("library/catalogue.json", JsonObject.class);
        JsonArray all = catalogue.getAsJsonArray("products");
        for (Map.Entry<String, JsonElement> resources : catalogue.getAsJsonObject("myResources").entrySet()) {
            all.addAll(resources.getValue().getAsJsonArray());
        }
        for (JsonElement product : all) {
            if (product.getAsJsonObject().get("productId").getAsString().equals(productId)) {
                return product.getAsJsonObject();
            }
        }
        throw new IllegalStateException("notifications.json names no product " + productId);
    }

    private static int unread(JsonArray notifications) {
        int count = 0;
        for (JsonElement notification : notifications) {
            count += notification.getAsJsonObject().get("isread").getAsBoolean() ? 0 : 1;
        }
        return count;
    }

    private static StubServer.Reply count(int count) {
        JsonObject inner = new JsonObject();
        inner.addProperty("notificationcount", count);
        JsonObject reply = new JsonObject();
        reply.add("innerObjects", inner);
        return StubServer.json(reply);
    }

    public static void register(final StubServer server) {
        // WS 7: a page of the user's notifications (start is 1-based) and the unread count of all.
        server.route("/services/secure/notification/getusernotifications.json", call -> {
            String userName = call.query.get("userName");
            if (userName == null || AuthRoutes.findUser(server, userName) == null) {
                return StubServer.json(404, StubServer.statusBody(404, "No user " + userName));
            }
            JsonArray all = notifications(server, userName);
            int start = Integer.parseInt(call.query.getOrDefault("start", "1"));
            int end = Math.min(all.size(), start - 1 + Integer.parseInt(call.query.getOrDefault("pageLength", "" + all.size())));
            JsonArray page = new JsonArray();
            for (int i = start - 1; i < end; i++) {
                page.add(all.get(i));
            }
            JsonObject inner = new JsonObject();
            inner.add("notificationList", page);
            inner.addProperty("readUnreadCount", unread(all));
            JsonObject reply = new JsonObject();
            reply.add("innerObjects", inner);
            return StubServer.json(reply);
        });
        // WS 17: the unread count.
        server.route("/services/secure/notification/getNotificationCountDetails.json", call -> {
            AuthRoutes.User user = AuthRoutes.userForToken(server, call.query.get("token"));
            return user == null ? REFUSED_TOKEN : count(unread(notifications(server, user.userName)));
        });
        // WS 18: marks one of the user's notifications read or unread; replies with the unread count.
        server.route("/services/secure/notification/readunreadnotification", call -> {
            AuthRoutes.User user = AuthRoutes.userForToken(server, call.query.get("token"));
            if (user == null) {
                return REFUSED_TOKEN;
            }
            JsonObject object = call.json().getAsJsonObject().getAsJsonObject("object");
            readFlags.computeIfAbsent(user.userName, name -> new ConcurrentHashMap<>())
                    .put(object.get("notificationId").getAsInt(), object.get("isRead").getAsBoolean());
            return count(unread(notifications(server, user.userName)));
        });
        // The replacement's own path: the user's notifications as the data file has them again.
        server.route("/stub/notification/reset", call -> {
            readFlags.remove(call.query.get("userName"));
            return StubServer.status(200, "Reset");
        });
    }
}
