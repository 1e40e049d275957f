package com.telraria.magicbox.stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 * Home's menu pages: the tenant's admin portal (WebConstant.URL_GOTO_ADMIN), a plain page for a
 * tenant that schools.json holds.
 */
public class HomeRoutes {

    public static void register(final StubServer server) {
        server.route("/login.htm", call -> {
            String tenant = call.query.get("tenant");
            JsonObject school = tenant == null ? null : server.readData("schools.json", JsonObject.class).getAsJsonObject(tenant);
            if (school == null) {
                return new StubServer.Reply(404, "text/html; charset=utf-8",
                        ("<html><body><p>No tenant " + tenant + ".</p></body></html>").getBytes(StandardCharsets.UTF_8));
            }
            return StubServer.html("<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head><body>"
                    + "<h2>" + school.get("schoolName").getAsString() + ": administration</h2>"
                    + "<p>Tenant: " + tenant + "</p>"
                    + "<p>Academic year: " + school.get("academicYear").getAsString() + "</p>"
                    + "</body></html>");
        });
    }
}
