package com.telraria.magicbox.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The reader's services: the tenant's reader settings (WS 25, from reader_config.json by the
 * token's tenant) and the reading statements the reader sends (WS 19), kept in memory.
 */
public class ReaderRoutes {

    /** The reading statements received, in order. */
    public static final List<JsonElement> statements = new CopyOnWriteArrayList<>();

    public static void register(final StubServer server) {
        server.route("/services/secure/configuration/reader.json", call -> {
            AuthRoutes.User user = AuthRoutes.userForToken(server, call.query.get("token"));
            if (user == null) {
                return StubServer.json(401, StubServer.statusBody(401, "Token not valid"));
            }
            JsonObject config = server.readData("reader_config.json", JsonObject.class);
            JsonObject object = new JsonObject();
            if (config.has(user.tenantName)) {
                object.add(user.tenantName, config.get(user.tenantName));
            }
            return StubServer.json(Collections.singletonMap("object", object));
        });
        server.route("/services/tincanreceiver/insertstatement.json", call -> {
            statements.add(call.json());
            return StubServer.status(200, "Statement stored");
        });
    }
}
