/*
 * Routes answer assessment and assignment requests from JSON data files and an in-memory ticket
 * map. They give a book's assessments by content id and the player status by device type after a
 * token check. A portal sign-in checks the token against user name and tenant and redirects with a
 * new ticket. The assignment list finds its user only through such a ticket, so the sign-in must
 * come first. Assessment pages have buttons that call ASSESSMENT_INTERFACE; unknown ids give 404
 * pages and failed checks 401.
 */
package com.telraria.magicbox.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Assessments and assignments: the assessments placed in a book (WS 12, assessment/hotspots.json by
 * content id), the assessment player's status (WS 29, assessment/player_status.json by device type),
 * the assignment portal's sign-in (WebConstant.URL_ASSIGNMENT_LAUNCH) and pages (URL_ASSIGNMENT, the
 * tenant's content server path: the user's assignments from assessment/assignments.json, and an
 * assessment's page whose buttons call the app's ASSESSMENT_INTERFACE).
 */
public class AssessmentRoutes {

    /** Portal sign-ins: ticket to user name. */
    private static final Map<String, String> tickets = new ConcurrentHashMap<>();

    public static void register(final StubServer server) {
        server.route("/services/assessment/offline/getBookAssignment.json", call -> {
            JsonElement assessments = server.readData("assessment/hotspots.json", JsonObject.class).get(call.query.get("content_id"));
            Map<String, Object> object = new LinkedHashMap<>();
            object.put("code", 200);
            object.put("assessments", assessments == null ? new JsonArray() : assessments);
            return StubServer.json(java.util.Collections.singletonMap("object", object));
        });
        server.route("/services/secure/assessment/rendering/get-player-status.json", call -> {
            if (AuthRoutes.userForToken(server, call.query.get("token")) == null) {
                return StubServer.status(401, "Your session has ended. Please sign in again.");
            }
            JsonElement status = server.readData("assessment/player_status.json", JsonObject.class).get(call.query.get("deviceType"));
            return status == null ? StubServer.status(404, "No assessment player for this device.")
                    : StubServer.json(java.util.Collections.singletonMap("object", status));
        });
        server.route("/j_spring_security_check", call -> {
            AuthRoutes.User user = AuthRoutes.userForToken(server, call.query.get("token"));
            String target = call.query.get("spring-security-redirect");
            if (user == null || !user.userName.equals(call.query.get("j_username")) || !user.tenantName.equals(call.query.get("tenant")) || target == null) {
                return page(401, "Sign-in failed", "<p>The portal could not sign you in.</p>");
            }
            String ticket = UUID.randomUUID().toString();
            tickets.put(ticket, user.userName);
            return new StubServer.Reply(302, "text/html; charset=utf-8", new byte[0])
                    .header("Location", target + (target.contains("?") ? "&" : "?") + "ticket=" + ticket);
        });
        server.route("/assignment", call -> {
            AuthRoutes.User user = call.query.get("ticket") == null ? null : AuthRoutes.findUser(server, tickets.get(call.query.get("ticket")));
            if (user == null) {
                return page(401, "Assignments", "<p>Please sign in from the app.</p>");
            }
            StringBuilder list = new StringBuilder("<ul>");
            String opened = "";
            for (JsonElement element : server.readData("assessment/assignments.json", JsonArray.class)) {
                JsonObject assignment = element.getAsJsonObject();
                if (!assignment.getAsJsonArray("users").toString().contains("\"" + user.userName + "\"")) {
                    continue;
                }
                String id = assignment.get("id").getAsString();
                boolean open = id.equals(call.query.get("entityDetailsId")) && assignment.get("type").getAsString().equals(call.query.get("type"));
                String title = escape(assignment.get("title").getAsString());
                if (open) {
                    opened = "<h3 id=\"opened\">" + title + "</h3>";
                }
                list.append("<li id=\"assignment-").append(id).append("\"").append(open ? " class=\"open\"" : "").append(">")
                        .append(assignment.get("type").getAsInt() == 3 ? "Assessment: " : "Assignment: ").append(title)
                        .append(" (due ").append(assignment.get("due").getAsString()).append(")</li>");
            }
            return page(200, "Assignments of " + escape(user.firstName + " " + user.lastName), opened + list.append("</ul>"));
        });
        server.route("/assignment/assessment", call -> {
            if (AuthRoutes.userForToken(server, call.query.get("token")) == null) {
                return page(401, "Assessment", "<p>Please sign in from the app.</p>");
            }
            for (Map.Entry<String, JsonElement> book : server.readData("assessment/hotspots.json", JsonObject.class).entrySet()) {
                for (JsonElement element : book.getValue().getAsJsonArray()) {
                    JsonObject assessment = element.getAsJsonObject();
                    if (assessment.get("assessmentId").getAsString().equals(call.query.get("assessmentId"))) {
                        return page(200, escape(assessment.get("title").getAsString()),
                                "<p>" + escape(assessment.get("description").getAsString()) + "</p>"
                                        + "<p>Tenant: " + escape(String.valueOf(call.query.get("tenant"))) + "</p>"
                                        + "<button onclick=\"ASSESSMENT_INTERFACE.executeCommand('minimize')\">Minimize</button>"
                                        + "<button onclick=\"ASSESSMENT_INTERFACE.executeCommand('maximize')\">Maximize</button>"
                                        + "<button onclick=\"ASSESSMENT_INTERFACE.executeCommand('close')\">Close</button>");
                    }
                }
            }
            return page(404, "Assessment", "<p>No such assessment.</p>");
        });
    }

    static StubServer.Reply page(int status, String title, CharSequence body) {
        String html = "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>"
                + title + "</title></head><body><h2>" + title + "</h2>" + body + "</body></html>";
        return new StubServer.Reply(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
