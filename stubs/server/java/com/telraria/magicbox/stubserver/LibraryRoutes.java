package com.telraria.magicbox.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The library: the catalogue and each user's own resources (stubs/data/library/catalogue.json),
 * covers, filters, reading progress and annotation counts (analytics.json), book content and reader
 * themes zipped from their folders, download status, access codes and content keys (both refused:
 * licence checks), and user-provider information for LTI tools.
 */
public class LibraryRoutes {

    /** Content versions published since the server started: productId to {contentVersion, forceUpdate}. */
    private static final Map<String, String[]> published = new ConcurrentHashMap<>();
    /** Download status reported by the app: "user/productId" to status and version. */
    public static final Map<String, String> downloadStatus = new ConcurrentHashMap<>();
    /** User-provider information saved for LTI tools: "user/launchToolId" to the provider's user id. */
    private static final Map<String, String> providerInfo = new ConcurrentHashMap<>();

    private static JsonObject catalogue(StubServer server) throws IOException {
        return server.readData("library/catalogue.json", JsonObject.class);
    }

    /** A product as the app receives it: paths made absolute, the published version applied. */
    private static JsonObject product(StubServer server, JsonObject product) {
        for (String key : new String[]{"downloadPath", "thumnailImage"}) {
            if (product.has(key) && product.get(key).getAsString().startsWith("/")) {
                product.addProperty(key, server.baseUrl() + product.get(key).getAsString());
            }
        }
        String[] version = published.get(product.get("productId").getAsString());
        if (version != null) {
            product.addProperty("contentVersion", version[0]);
            product.addProperty("forceUpdate", Boolean.parseBoolean(version[1]));
        }
        return product;
    }

    private static JsonObject requestObject(StubServer.Call call) {
        return call.json().getAsJsonObject().getAsJsonObject("object");
    }

    private static String text(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : null;
    }

    private static AuthRoutes.User user(StubServer server, JsonObject request) throws IOException {
        return AuthRoutes.userForToken(server, text(request, "token"));
    }

    private static final StubServer.Reply REFUSED_TOKEN = StubServer.json(401, StubServer.statusBody(401, "Token not valid"));

    /** The files of a folder as a zip, in name order with fixed times, so the same folder gives the same bytes. */
    static byte[] zip(File folder) throws IOException {
        List<File> files = new ArrayList<>();
        collect(folder, files);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File file : files) {
                ZipEntry entry = new ZipEntry(folder.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/'));
                entry.setTime(0);
                zip.putNextEntry(entry);
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static void collect(File folder, List<File> files) {
        File[] children = folder.listFiles();
        Arrays.sort(children, (a, b) -> a.getName().equals("mimetype") ? -1 : b.getName().equals("mimetype") ? 1 : a.getName().compareTo(b.getName()));
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, files);
            } else {
                files.add(child);
            }
        }
    }

    private static StubServer.Reply zipReply(File folder) throws IOException {
        if (!folder.isDirectory()) {
            return StubServer.json(404, StubServer.statusBody(404, "No such content"));
        }
        return new StubServer.Reply(200, "application/zip", zip(folder));
    }

    private static JsonObject analytics(StubServer server, String userName, String bookId) throws IOException {
        JsonObject users = server.readData("library/analytics.json", JsonObject.class);
        JsonObject books = users.has(userName) ? users.getAsJsonObject(userName) : new JsonObject();
        return books.has(bookId) ? books.getAsJsonObject(bookId) : new JsonObject();
    }

    public static void register(final StubServer server) {
        // WS 9 and WS 13: the catalogue, or only the products whose ids the request names.
        server.route("/services/catalog/productdetaillist.json", call -> {
            JsonObject request = requestObject(call);
            if (user(server, request) == null) {
                return REFUSED_TOKEN;
            }
            TreeSet<String> ids = new TreeSet<>();
            if (request.has("productIds")) {
                for (JsonElement id : request.getAsJsonArray("productIds")) {
                    ids.add(id.getAsString());
                }
            }
            JsonArray products = new JsonArray();
            for (JsonElement element : catalogue(server).getAsJsonArray("products")) {
                JsonObject product = element.getAsJsonObject();
                if (!request.has("productIds") || ids.contains(product.get("productId").getAsString())) {
                    products.add(product(server, product));
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("productdetail", products);
            return StubServer.json(reply);
        });
        // WS 27: the user's own resources.
        server.route("/services/catalog/getMyResources.json", call -> {
            AuthRoutes.User user = user(server, requestObject(call));
            if (user == null) {
                return REFUSED_TOKEN;
            }
            JsonObject all = catalogue(server).getAsJsonObject("myResources");
            JsonArray products = new JsonArray();
            if (all.has(user.userName)) {
                for (JsonElement element : all.getAsJsonArray(user.userName)) {
                    products.add(product(server, element.getAsJsonObject()));
                }
            }
            JsonObject inner = new JsonObject();
            inner.addProperty("code", 200);
            inner.add("products", products);
            JsonObject reply = new JsonObject();
            reply.add("productLibraryServResponse", inner);
            return StubServer.json(reply);
        });
        // WS 10: covers.
        server.route("/services/catalog/thumbnail/", call -> {
            File cover = server.data("library/covers/" + new File(call.path).getName());
            return cover.isFile() ? new StubServer.Reply(200, "image/png", Files.readAllBytes(cover.toPath()))
                    : StubServer.json(404, StubServer.statusBody(404, "No such cover"));
        });
        // WS 11: the filters, each name with the values that the catalogue's products carry.
        server.route("/services/common/getFiltersUsingToken", call -> {
            if (AuthRoutes.userForToken(server, call.query.get("token")) == null) {
                return REFUSED_TOKEN;
            }
            Map<String, TreeSet<String>> values = new LinkedHashMap<>();
            for (JsonElement product : catalogue(server).getAsJsonArray("products")) {
                JsonObject object = product.getAsJsonObject();
                if (object.has("filterList")) {
                    for (JsonElement filter : object.getAsJsonArray("filterList")) {
                        String name = filter.getAsJsonObject().get("name").getAsString();
                        values.computeIfAbsent(name, n -> new TreeSet<>()).add(filter.getAsJsonObject().get("range").getAsString());
                    }
                }
            }
            List<Map<String, Object>> filters = new ArrayList<>();
            for (Map.Entry<String, TreeSet<String>> entry : values.entrySet()) {
                Map<String, Object> filter = new LinkedHashMap<>();
                filter.put("name", entry.getKey());
                filter.put("values", entry.getValue());
                filters.add(filter);
            }
            return StubServer.json(Collections.singletonMap("object", filters));
        });
        // The content of a book: its folder zipped, for a signed-in user.
        server.route("/services/catalog/content/", call -> {
            if (AuthRoutes.userForToken(server, call.query.get("token")) == null) {
                return REFUSED_TOKEN;
            }
            return zipReply(server.data("books/" + new File(call.path).getName().replace(".zip", "")));
        });
        // The reader theme: its JSON and images zipped.
        server.route("/product/downloadReaderThemejsonAndAssets.htm", call ->
                zipReply(server.data("library/themes/" + new File(call.query.getOrDefault("readerThemeId", "none")).getName())));
        // WS 15 and WS 16: reading progress and annotation counts, by user and book.
        server.route("/services/analytic/v1.0/book-completion/user/", call -> {
            String[] parts = call.path.split("/");
            JsonObject book = analytics(server, parts[parts.length - 3], parts[parts.length - 1]);
            return StubServer.json(Collections.singletonMap("completion", book.has("completion") ? book.get("completion").getAsDouble() : 0));
        });
        server.route("/services/analytic/v1.0/annotation/user/", call -> {
            String[] parts = call.path.split("/");
            JsonObject book = analytics(server, parts[parts.length - 3], parts[parts.length - 1]);
            Map<String, Object> counts = new LinkedHashMap<>();
            counts.put("locked", book.has("locked") && book.get("locked").getAsBoolean());
            for (String key : new String[]{"bookmarks", "highlights", "notes"}) {
                counts.put(key, book.has(key) ? book.get(key).getAsInt() : 0);
            }
            return StubServer.json(counts);
        });
        // WS 26: download status reported by the app.
        server.route("/services/catalog/downloadContentStatus.json", call -> {
            JsonObject request = requestObject(call);
            AuthRoutes.User user = user(server, request);
            if (user == null) {
                return REFUSED_TOKEN;
            }
            downloadStatus.put(user.userName + "/" + text(request, "productId"), text(request, "status") + " " + text(request, "contentVersion"));
            return StubServer.status(200, "Download status recorded");
        });
        // WS 6: access-code activation is a licence check: it always refuses.
        server.route("/services/secure/licensing/accesscode/activation.json", call ->
                user(server, requestObject(call)) == null ? REFUSED_TOKEN : StubServer.status(403, "This access code is not valid."));
        // WS 8: content keys are not given out; the content served here is plain.
        server.route("/services/encryption/content/database/activate.json", call ->
                user(server, requestObject(call)) == null ? REFUSED_TOKEN : StubServer.status(403, "No content key for this product."));
        // WS 21 and WS 22: the user's account at an LTI tool's provider.
        server.route("/services/epl/getUserProviderInfo.json", call -> {
            JsonObject request = requestObject(call);
            AuthRoutes.User user = user(server, request);
            if (user == null) {
                return REFUSED_TOKEN;
            }
            String account = providerInfo.get(user.userName + "/" + text(request, "launchToolId"));
            return account == null ? StubServer.status(404, "No provider information") : StubServer.status(200, account);
        });
        server.route("/services/epl/saveUserProviderInfo.json", call -> {
            JsonObject request = requestObject(call);
            AuthRoutes.User user = user(server, request);
            if (user == null) {
                return REFUSED_TOKEN;
            }
            String account = user.guid + "@" + text(request, "launchToolId");
            providerInfo.put(user.userName + "/" + text(request, "launchToolId"), account);
            return StubServer.status(200, account);
        });
        // Web products: the LTI launcher, the launch page of PSS items and external resources, links.
        server.route("/ltiConsumerLauncher/ltiLauncher.htm", call -> {
            AuthRoutes.User user = AuthRoutes.userForToken(server, call.query.get("token"));
            JsonObject product = find(server, call.query.get("productid"));
            if (user == null || product == null) {
                return StubServer.json(401, StubServer.statusBody(401, "Launch refused"));
            }
            String account = providerInfo.get(user.userName + "/" + text(product, "launchToolId"));
            return StubServer.html("<html><body><h1>" + text(product, "title") + "</h1><p>" + user.firstName + " " + user.lastName
                    + " (" + account + ")</p></body></html>");
        });
        server.route("/product/launchProduct.htm", call -> {
            AuthRoutes.User user = AuthRoutes.userForToken(server, call.query.get("token"));
            JsonObject product = find(server, call.query.get("productId"));
            return user == null || product == null ? StubServer.json(401, StubServer.statusBody(401, "Launch refused"))
                    : StubServer.html("<html><body><h1>" + text(product, "title") + "</h1><p>" + text(product, "description") + "</p></body></html>");
        });
        server.route("/links/", call -> {
            JsonObject product = find(server, new File(call.path).getName().replace(".html", ""));
            return product == null ? StubServer.json(404, StubServer.statusBody(404, "No such page"))
                    : StubServer.html("<html><body><h1>" + text(product, "title") + "</h1></body></html>");
        });
        // The replacement's own path: publish a new content version (an update, forced or optional).
        server.route("/stub/catalog/publish", call -> {
            published.put(call.query.get("productId"), new String[]{call.query.get("contentVersion"), call.query.get("forceUpdate")});
            return StubServer.status(200, "Published");
        });
    }

    /** A product of the catalogue or of anyone's resources, by id. */
    private static JsonObject find(StubServer server, String productId) throws IOException {
        JsonObject catalogue = catalogue(server);
        List<JsonElement> all = new ArrayList<>();
        catalogue.getAsJsonArray("products").forEach(all::add);
        for (Map.Entry<String, JsonElement> user : catalogue.getAsJsonObject("myResources").entrySet()) {
            user.getValue().getAsJsonArray().forEach(all::add);
        }
        for (JsonElement product : all) {
            if (product.getAsJsonObject().get("productId").getAsString().equals(productId)) {
                return product.getAsJsonObject();
            }
        }
        return null;
    }
}
