package com.telraria.magicbox.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The reader's annotations (WS 23): the app sends a user's annotations of a book, deleted ones
 * marked "delete"; the server keeps them in memory by transaction id, drops the deleted ones, and
 * answers with all it keeps for the user and book.
 */
public class AnnotationRoutes {

    /** The annotations kept, by user and book ("userName/productId"), then by transaction id. */
    public static final Map<String, Map<String, JsonObject>> annotations = new ConcurrentHashMap<>();

    public static void register(final StubServer server) {
        server.route("/services/mread/annotation/getannotation", call -> {
            JsonObject request = call.json().getAsJsonObject().getAsJsonObject("object");
            AuthRoutes.User user = AuthRoutes.userForToken(server, request.has("token") ? request.get("token").getAsString() : null);
            if (user == null) {
                return StubServer.json(401, StubServer.statusBody(401, "Token not valid"));
            }
            Map<String, JsonObject> kept = annotations.computeIfAbsent(user.userName + "/" + request.get("productId").getAsString(),
                    key -> Collections.synchronizedMap(new LinkedHashMap<>()));
            JsonArray sent = request.has("annotations") ? request.getAsJsonArray("annotations") : new JsonArray();
            for (JsonElement element : sent) {
                JsonObject annotation = element.getAsJsonObject();
                String transactionId = annotation.get("transactionId").getAsString();
                if ("delete".equals(annotation.has("action") ? annotation.get("action").getAsString() : "")) {
                    kept.remove(transactionId);
                } else {
                    kept.put(transactionId, annotation);
                }
            }
            return StubServer.json(Collections.singletonMap("annotations", new ArrayList<>(kept.values())));
        });
    }
}
