package com.telraria.magicbox.stubserver;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The reader's recordings: page audio and teacher recordings uploaded as multipart "file" parts
 * (save-page-audio.json), the user's page recordings of a product (WS 32, get-page-audio.json),
 * deletions (delete-page-audio.json) and the recordings themselves (page-audio/<id>), kept in memory.
 */
public class MediaRoutes {

    private static final String PATH = "/services/secure/reader/resource/";

    /** One recording received. */
    public static class Recording {
        public String id, userName, productId, objectId, pageTitle, resourceType, status, hotspotId, checksum, contentType;
        public byte[] audio;
    }

    /** The recordings received, by user, product, resource type and page (or hotspot). */
    public static final Map<String, Recording> recordings = new ConcurrentHashMap<>();

    public static void register(final StubServer server) {
        server.route(PATH + "save-page-audio.json", call -> {
            AuthRoutes.User user = AuthRoutes.userForToken(server, call.query.get("token"));
            if (user == null) {
                return StubServer.json(401, errorBody("401", "Token not valid"));
            }
            byte[][] file = filePart(call.body);
            if (file == null) {
                return StubServer.json(400, errorBody("400", "No file part"));
            }
            Recording recording = new Recording();
            recording.userName = user.userName;
            recording.productId = call.query.get("product_id");
            recording.objectId = call.query.get("object_id");
            recording.pageTitle = call.query.get("page_title");
            recording.resourceType = call.query.get("resource_type");
            recording.status = call.query.get("status");
            recording.hotspotId = call.query.get("hotspotId");
            recording.contentType = new String(file[0], StandardCharsets.ISO_8859_1);
            recording.audio = file[1];
            recording.checksum = md5(file[1]);
            recording.id = md5((key(recording) + System.nanoTime()).getBytes(StandardCharsets.UTF_8));
            recordings.put(key(recording), recording);
            Map<String, Object> object = new LinkedHashMap<>();
            object.put("code", 200);
            object.put("checksum", recording.checksum);
            return StubServer.json(java.util.Collections.singletonMap("object", object));
        });
        server.route(PATH + "get-page-audio.json", call -> {
            AuthRoutes.User user = AuthRoutes.userForToken(server, call.query.get("token"));
            if (user == null) {
                return StubServer.json(401, errorBody("401", "Token not valid"));
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (Recording recording : recordings.values()) {
                if (recording.userName.equals(user.userName) && recording.productId.equals(call.query.get("product_id"))
                        && "1".equals(recording.resourceType)) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("object_id", recording.objectId);
                    item.put("page_title", recording.pageTitle);
                    item.put("url", server.baseUrl() + PATH + "page-audio/" + recording.id);
                    item.put("checksum", recording.checksum);
                    list.add(item);
                }
            }
            return StubServer.json(java.util.Collections.singletonMap("object", list));
        });
        server.route(PATH + "delete-page-audio.json", call -> {
            AuthRoutes.User user = AuthRoutes.userForToken(server, call.query.get("token"));
            if (user == null) {
                return StubServer.json(401, errorBody("401", "Token not valid"));
            }
            Recording asked = new Recording();
            asked.userName = user.userName;
            asked.productId = call.query.get("product_id");
            asked.objectId = call.query.get("object_id");
            asked.resourceType = call.query.get("resource_type");
            asked.hotspotId = call.query.get("hotspotId");
            if (recordings.remove(key(asked)) == null) {
                return StubServer.json(404, errorBody("404", "No such recording"));
            }
            return StubServer.status(200, "Recording deleted");
        });
        server.route(PATH + "page-audio/", call -> {
            String id = call.path.substring((PATH + "page-audio/").length());
            for (Recording recording : recordings.values()) {
                if (recording.id.equals(id)) {
                    return new StubServer.Reply(200, recording.contentType, recording.audio);
                }
            }
            return StubServer.json(404, errorBody("404", "No such recording"));
        });
    }

    /** A page recording by its page; a teacher recording by its hotspot. */
    private static String key(Recording recording) {
        return recording.userName + "|" + recording.productId + "|" + recording.resourceType + "|"
                + ("1".equals(recording.resourceType) ? recording.objectId : recording.hotspotId);
    }

    /** The error body that the uploader reads: {status, message}. */
    private static Map<String, Object> errorBody(String status, String message) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", status);
        body.put("message", message);
        return body;
    }

    /** The content type and bytes of the multipart part named "file", or null. */
    static byte[][] filePart(byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int lineEnd = text.indexOf("\r\n");
        if (!text.startsWith("--") || lineEnd < 0) {
            return null;
        }
        String delimiter = "\r\n" + text.substring(0, lineEnd);
        for (String part : ("\r\n" + text).split(java.util.regex.Pattern.quote(delimiter))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0 || !part.contains("name=\"file\"")) {
                continue;
            }
            String headers = part.substring(0, headersEnd);
            int type = headers.toLowerCase().indexOf("content-type:");
            String contentType = type < 0 ? "application/octet-stream" : headers.substring(type + 13).split("\r\n")[0].trim();
            return new byte[][]{contentType.getBytes(StandardCharsets.ISO_8859_1),
                    part.substring(headersEnd + 4).getBytes(StandardCharsets.ISO_8859_1)};
        }
        return null;
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
