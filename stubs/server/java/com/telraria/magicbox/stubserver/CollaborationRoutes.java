package com.telraria.magicbox.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The collaboration service (the tenant's nucleiDomain, here this server): its current release
 * (WebConstant.URL_COLLABORATION_RELEASE_CHECK, collaboration/release.json) with the release's player
 * (the files under collaboration/nuclei_player, zipped), and the collaborations (nuclei) of a book
 * that the user takes part in (URL_GET_NUCLEI_LISTING, collaboration/nuclei.json), filtered by a
 * LoopBack-style filter {"where": {"contentId": ...}}.
 */
public class CollaborationRoutes {

    public static void register(final StubServer server) {
        server.route("/api/Releases/current", call -> {
            JsonObject release = server.readData("collaboration/release.json", JsonObject.class);
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("version", release.get("version").getAsString());
            reply.put("name", release.get("name").getAsString());
            reply.put("playerUrl", "/api/Releases/" + release.get("version").getAsString() + "/player.zip");
            return StubServer.json(reply);
        });
        server.route("/api/Releases/", call -> {
            JsonObject release = server.readData("collaboration/release.json", JsonObject.class);
            if (!call.path.equals("/api/Releases/" + release.get("version").getAsString() + "/player.zip")) {
                return StubServer.json(404, error(404, "No such release"));
            }
            Path player = server.data("collaboration/" + release.get("player").getAsString()).toPath();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(player)) {
                for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                    zip.putNextEntry(new ZipEntry(player.relativize(file).toString().replace(File.separatorChar, '/')));
                    zip.write(Files.readAllBytes(file));
                    zip.closeEntry();
                }
            }
            return new StubServer.Reply(200, "application/zip", bytes.toByteArray());
        });
        server.route("/api/Nucleus/getNucleusWithFilter", call -> {
            AuthRoutes.User user = AuthRoutes.userForToken(server, call.query.get("access_token"));
            if (user == null) {
                return StubServer.json(401, error(401, "Authorization Required"));
            }
            String filter = call.query.get("filter");
            JsonObject where = filter == null ? null : JsonParser.parseString(filter).getAsJsonObject().getAsJsonObject("where");
            JsonArray nuclei = new JsonArray();
            for (JsonElement element : server.readData("collaboration/nuclei.json", JsonArray.class)) {
                JsonObject nucleus = element.getAsJsonObject();
                boolean member = nucleus.getAsJsonArray("members").toString().contains("\"" + user.userName + "\"");
                if (member && (where == null || !where.has("contentId") || where.get("contentId").equals(nucleus.get("contentId")))) {
                    nuclei.add(nucleus);
                }
            }
            return StubServer.json(nuclei);
        });
    }

    private static Map<String, Object> error(int status, String message) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("statusCode", status);
        error.put("message", message);
        return Collections.singletonMap("error", error);
    }
}
