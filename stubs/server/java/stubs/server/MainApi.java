// Stand-in for the app's main API server (ServerInterface, under /api/): answers computed from in-memory state.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static stubs.server.StandInServer.Halt;
import static stubs.server.StandInServer.Req;
import static stubs.server.StandInServer.Resp;
import static stubs.server.StandInServer.arr;
import static stubs.server.StandInServer.bag;
import static stubs.server.StandInServer.bool;
import static stubs.server.StandInServer.contains;
import static stubs.server.StandInServer.dbl;
import static stubs.server.StandInServer.list;
import static stubs.server.StandInServer.num;
import static stubs.server.StandInServer.obj;
import static stubs.server.StandInServer.str;

/**
 * The main API. JSON keys are snake_case, as the app's Gson (LOWER_CASE_WITH_UNDERSCORES) expects.
 * Users, requests and the rest live in the data object; requests are kept in the shape
 * ServerModelRequest reads, with the server's own bookkeeping under keys starting with "_".
 */
class MainApi {

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");
    static final String[] STATUS_NAMES = {"", "Active", "Committed", "Pending", "Open", "Completed", "Denied", "Canceled", "Interest", "Waiting decision"};
    static final String[] STATUS_COLORS = {"", "#4CAF50", "#2196F3", "#FF9800", "#9E9E9E", "#607D8B", "#F44336", "#F44336", "#9C27B0", "#FFC107"};

    final StandInServer server;
    final JsonObject data;
    /** token key -> user id */
    final Map<String, Integer> tokens = new LinkedHashMap<>();
    int nextId = 1000;

    MainApi(StandInServer server) {
        this.server = server;
        this.data = server.data;
        JsonArray seeded = new JsonArray();
        for (JsonElement e : list(data, "requests")) seeded.add(buildRequest(e.getAsJsonObject()));
        data.add("requests", seeded);
        for (JsonElement e : list(data, "users")) nextId = Math.max(nextId, num(e.getAsJsonObject(), "user_id", 0) + 1);
    }

    Resp handle(Req req, String path) {
        switch (path) {
            case "login/": return login(req);
            case "initial_data/": return initialData(req);
            case "initial_attributes/": return initialAttributes(req);
            case "registration_info/": return registrationInfo(req);
            case "register/": return register(req);
            case "logout/": return logout(req);
            case "push_token/": return pushToken(req);
            case "disable_user/": return disableUser(req);
            case "profile/": return req.is("GET") ? getProfile(req) : setProfile(req);
            case "availability/": return availability(req);
            case "location/": return location(req);
            case "earnings/": return earnings(req);
            case "prism/pay_and_hours/": return prism(req);
            case "requests/": return requests(req, false);
            case "requests/paging/": return requests(req, true);
            case "request/details/": return details(req);
            case "request/answer/": return answer(req);
            case "request/checkin/": return checkIn(req);
            case "request/interest/": return interest(req, 8, true);
            case "request/interest/decline/": return interest(req, 6, false);
            case "request/interest/remove/": return interest(req, 4, false);
            case "request/requeue/": return requeue(req);
            case "job_order/requeue/": return requeueJobOrder(req);
            case "job/requeue/": return requeueJob(req);
            case "request/complete/": return complete(req);
            case "job/cancel/": return cancelJob(req);
            case "request/break/": return submitBreak(req);
            case "realm_attributes/": return realmAttributes(req);
            case "request/submit/": return submit(req);
            case "job/schedule/": return schedule(req);
            case "provider_locations/": return providerLocations(req);
            case "places/": return places(req);
            case "jobs/": return jobTemplates(req);
            case "job_orders/reports/": return jobOrderReports(req);
            case "job/qualified_providers/": return qualifiedProviders(req);
            case "pools/": return pools(req);
            case "pool/": return pool(req);
            case "timesheet/choices/": return timesheetChoices(req);
            case "timesheet/shifts/": return timesheetShifts(req);
            case "timesheet/verify/": return verify(req);
            case "timesheet/unverify/": return unverify(req);
            case "job_order/note/": return jobOrderNote(req);
            case "sixcel/application/": return sixcelApplication(req);
            case "erecruit/mapped_list/": return mappedERecruit(req);
            default:
                if (path.startsWith("saml/")) return saml(req, path.substring(5));
                return Resp.error(404, "Unknown endpoint /api/" + path);
        }
    }

    // region users and tokens

    /** The user of the "Token <key>" Authorization header; no header is 401, an unknown key 403. */
    JsonObject auth(Req req) {
        String header = req.header("Authorization");
        if (header == null || !header.startsWith("Token ") || header.length() <= 6) {
            throw new Halt(StandInServer.Resp.status(401, obj("success", false, "message", "Authentication credentials were not provided.", "detail", "Authentication credentials were not provided.")));
        }
        Integer id = tokens.get(header.substring(6).trim());
        JsonObject user = id == null ? null : user(id);
        if (user == null || num(user, "status", 1) == 0) {
            throw new Halt(StandInServer.Resp.status(403, obj("success", false, "message", "Invalid token.", "detail", "Invalid token.")));
        }
        return user;
    }

    JsonObject user(int id) {
        for (JsonElement e : list(data, "users")) if (num(e.getAsJsonObject(), "user_id", -1) == id) return e.getAsJsonObject();
        return null;
    }

    JsonObject userByName(String username) {
        for (JsonElement e : list(data, "users")) {
            if (username != null && username.equalsIgnoreCase(str(e.getAsJsonObject(), "username"))) return e.getAsJsonObject();
        }
        return null;
    }

    JsonObject userByProviderId(int providerId) {
        for (JsonElement e : list(data, "users")) {
            JsonObject u = e.getAsJsonObject();
            if (num(u, "provider_id", 0) == providerId && providerId != 0) return u;
        }
        return null;
    }

    static boolean isProvider(JsonObject u) {
        return num(u, "user_type", 0) == 4;
    }

    static String fullName(JsonObject u) {
        JsonObject p = u.getAsJsonObject("profile");
        return str(p, "first_name") + " " + str(p, "last_name");
    }

    JsonObject marketplace(int id) {
        for (JsonElement e : list(data, "marketplaces")) {
            JsonObject m = e.getAsJsonObject();
            if (num(m, "market_place_id", 0) == id || num(m, "id", 0) == id) return m;
        }
        return null;
    }

    // endregion

    // region auth, config, registration

    Resp login(Req req) {
        JsonObject body = req.obj();
        JsonObject u = userByName(str(body, "username"));
        if (u == null || !str(u, "password").equals(str(body, "password"))) {
            return Resp.error(400, "Unable to log in with provided credentials.");
        }
        if (num(u, "status", 1) == 0) return Resp.error(400, "This account is disabled.");
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, num(u, "user_id", 0));
        JsonObject mp = marketplace(num(u, "market_place_id", 1));
        JsonArray locations = new JsonArray();
        if (!isProvider(u)) locations = list(data, "locations");
        JsonArray permissions = new JsonArray();
        for (JsonElement p : list(u, "permissions")) permissions.add(obj("privilege_id", p));
        JsonObject res = obj("success", true, "message", "Logged in",
                "token", token,
                "user_type", u.get("user_type"),
                "login_status", u.get("login_status"),
                "available_status", u.get("available_status"),
                "status", u.get("status"),
                "is_first_login", bool(u, "is_first_login"),
                "market_place_info", mp,
                "enterprise_info", u.has("enterprise_id") ? obj("id", u.get("enterprise_id"), "name", str(u, "enterprise_name")) : null,
                "api_info", list(data, "api_info"),
                "config_info", data.get("config_info"),
                "location_list", locations,
                "permission_info", permissions);
        u.addProperty("is_first_login", false);
        return Resp.json(res);
    }

    Resp initialData(Req req) {
        JsonObject body = req.obj();
        int mpId = num(body, "market_place_id", 0);
        JsonObject mp = marketplace(mpId);
        if (mp == null) return Resp.error(400, "Unknown marketplace " + str(body, "market_place_id") + ".");
        if (data.has("app_token") && !str(data, "app_token").equals(str(body, "app_token"))) {
            return Resp.error(400, "Invalid app token.");
        }
        JsonArray general = new JsonArray();
        general.addAll(list(data, "general_data"));
        general.addAll(list(mp, "general_data"));
        return Resp.json(obj("success", true, "message", null,
                "market_place_list", list(data, "marketplaces"),
                "api_info", list(data, "api_info"),
                "general_data", general,
                "mobile_partners", list(data, "mobile_partners")));
    }

    Resp initialAttributes(Req req) {
        JsonObject mp = marketplace(num(req.obj(), "market_place_id", 0));
        if (mp == null) return Resp.error(400, "Unknown marketplace " + str(req.obj(), "market_place_id") + ".");
        return Resp.json(obj("success", true, "message", null, "attrib_list", list(data, "attributes")));
    }

    Resp registrationInfo(Req req) {
        if (marketplace(num(obj("m", req.query.get("market_place_id")), "m", 0)) == null) {
            return Resp.error(400, "Unknown marketplace " + req.query.get("market_place_id") + ".");
        }
        JsonArray info = new JsonArray();
        for (JsonElement e : list(data, "profile_fields")) {
            JsonObject f = e.getAsJsonObject().deepCopy();
            if (!f.has("display")) f.addProperty("display", true);
            if (!f.has("required")) f.addProperty("required", false);
            if (!f.has("read_only")) f.addProperty("read_only", false);
            if (!f.has("choice_list")) f.add("choice_list", new JsonArray());
            info.add(f);
        }
        // Sign-up also asks for the password; RegistrationManager keeps only answers to listed fields.
        info.add(obj("attrib_id", 120, "name", "password", "display_name", "Password", "type", "text", "order", 0,
                "display", false, "required", true, "read_only", false, "max_length", 80, "choice_list", new JsonArray()));
        return Resp.json(obj("success", true, "message", null, "registration_info", info));
    }

    Resp register(Req req) {
        JsonObject body = req.obj();
        String username = str(body, "username");
        String password = str(body, "password");
        if (username == null || username.trim().isEmpty() || password == null || password.isEmpty()) {
            return Resp.error(400, "Username and password are required.");
        }
        if (userByName(username) != null) return Resp.error(400, "A user with that username already exists.");
        int mpId = num(body, "market_place_id", 1);
        if (marketplace(mpId) == null) return Resp.error(400, "Unknown marketplace " + mpId + ".");
        int id = nextId++;
        int type = num(body, "user_type", 4);
        JsonObject profile = new JsonObject();
        for (JsonElement e : list(data, "profile_fields")) {
            JsonObject f = e.getAsJsonObject();
            String kind = str(f, "type");
            profile.add(str(f, "name"), kind.endsWith("list") ? new JsonArray() : kind.equals("count") ? StandInServer.el(0) : StandInServer.el(""));
        }
        JsonObject u = obj("user_id", id, "provider_id", type == 4 ? id : 0, "username", username, "password", password,
                "user_type", type, "status", 1, "login_status", 1, "available_status", type == 4 ? 4 : 1, "is_first_login", true,
                "market_place_id", mpId, "ext_employee_id", String.valueOf(id), "latitude", 0.0, "longitude", 0.0,
                "average_rating", 0.0, "rating_count", 0, "profile", profile);
        applyProfile(u, list(body, "profile_info"));
        profile.addProperty("username", username);
        list(data, "users").add(u);
        return Resp.ok("Registration complete");
    }

    Resp logout(Req req) {
        auth(req);
        tokens.remove(req.header("Authorization").substring(6).trim());
        return Resp.ok("Logged out");
    }

    Resp pushToken(Req req) {
        JsonObject u = auth(req);
        u.addProperty("_push_token", str(req.obj(), "new_token"));
        return Resp.ok("Push token saved");
    }

    Resp disableUser(Req req) {
        JsonObject me = auth(req);
        int id = num(req.obj(), "user_id", num(me, "user_id", 0));
        JsonObject u = user(id);
        if (u == null) return Resp.fail("No such user.");
        if (id != num(me, "user_id", 0)) return Resp.error(403, "You may only disable your own account.");
        u.addProperty("status", 0);
        tokens.values().removeIf(v -> v == id);
        return Resp.ok("Account disabled");
    }

    // endregion

    // region profile

    Resp getProfile(Req req) {
        JsonObject me = auth(req);
        JsonObject u = req.query.containsKey("user_id") || req.query.containsKey("request_id") ? null : me;
        if (req.query.containsKey("user_id")) u = user(Integer.parseInt(req.query.get("user_id")));
        // The provider's job details send the request id under both names: the request names the user then.
        if (u == null && req.query.containsKey("request_id")) {
            JsonObject r = request(Integer.parseInt(req.query.get("request_id")));
            if (r != null) u = user(isProvider(me) ? num(r, "req_user_id", 0) : num(r, "serv_user_id", 0));
        }
        if (u == null) return Resp.fail("No such user.");
        JsonArray info = new JsonArray();
        for (JsonElement e : list(data, "profile_fields")) {
            JsonObject f = e.getAsJsonObject();
            String name = str(f, "name");
            JsonElement value = name.equals("username") ? u.get("username")
                    : name.equals("password") ? null : u.getAsJsonObject("profile").get(name);
            JsonArray choices = new JsonArray();
            for (JsonElement c : list(f, "choice_list")) {
                JsonObject choice = c.getAsJsonObject().deepCopy();
                choice.addProperty("selected", value != null && value.isJsonArray() && contains(value.getAsJsonArray(), num(choice, "choice_id", -1)));
                choices.add(choice);
            }
            JsonElement shown = value == null ? StandInServer.el("") : value;
            if (value != null && value.isJsonArray()) {
                StringBuilder names = new StringBuilder();
                for (JsonElement c : choices) {
                    if (bool(c.getAsJsonObject(), "selected")) names.append(names.length() > 0 ? ", " : "").append(str(c.getAsJsonObject(), "name"));
                }
                shown = StandInServer.el(names.toString());
            }
            info.add(obj("name", name, "display_name", str(f, "display_name"), "type", str(f, "type"), "data", shown,
                    "read_only", bool(f, "read_only"), "required", bool(f, "required"), "max_length", num(f, "max_length", 0),
                    "order", num(f, "order", 0), "widget_type", num(f, "widget_type", 0), "min_amount", dbl(f, "min_amount", 0),
                    "max_amount", dbl(f, "max_amount", 0), "inc_amount", dbl(f, "inc_amount", 0), "instance_count", 0,
                    "record_id", num(u, "user_id", 0), "attrib_id", num(f, "attrib_id", 0), "display", true, "choice_list", choices));
        }
        return Resp.json(obj("success", true, "message", null, "user_type", u.get("user_type"), "status", u.get("status"),
                "ext_employee_id", str(u, "ext_employee_id"), "latitude", dbl(u, "latitude", 0), "longitude", dbl(u, "longitude", 0),
                "average_rating", dbl(u, "average_rating", 0), "rating_count", num(u, "rating_count", 0),
                "config_info", data.get("config_info"), "profile_info", info));
    }

    Resp setProfile(Req req) {
        JsonObject u = auth(req);
        JsonObject body = req.obj();
        String newName = str(body, "new_username");
        if (newName != null && !newName.isEmpty() && !newName.equalsIgnoreCase(str(u, "username"))) {
            if (userByName(newName) != null) return Resp.error(400, "A user with that username already exists.");
            u.addProperty("username", newName);
        }
        String refused = refusedContact(list(body, "profile_info"));
        if (refused != null) return Resp.fail(refused);
        String newPassword = str(body, "new_password");
        if (newPassword != null && !newPassword.isEmpty()) u.addProperty("password", newPassword);
        applyProfile(u, list(body, "profile_info"));
        if (body.has("welcome_screen_confirm")) u.addProperty("is_first_login", !bool(body, "welcome_screen_confirm"));
        return Resp.ok("Profile updated");
    }

    /** The message refusing a malformed e-mail address or mobile phone among the entries, or null. */
    String refusedContact(JsonArray entries) {
        for (JsonElement e : entries) {
            if (!e.isJsonObject() || !e.getAsJsonObject().has("value_text") || e.getAsJsonObject().get("value_text").isJsonNull()) continue;
            String name = str(e.getAsJsonObject(), "name"), value = str(e.getAsJsonObject(), "value_text");
            if (value.isEmpty()) continue;
            if ("email_address".equals(name) && !value.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return "Please enter a valid email address.";
            if ("mobile_phone".equals(name) && !value.replaceAll("[\\s().+-]", "").matches("\\d{7,15}")) return "Please enter a valid phone number.";
        }
        return null;
    }

    /** Writes {attrib_id, name, value_*} entries into the user's profile. */
    void applyProfile(JsonObject u, JsonArray entries) {
        JsonObject profile = u.getAsJsonObject("profile");
        for (JsonElement e : entries) {
            if (!e.isJsonObject()) continue;
            JsonObject entry = e.getAsJsonObject();
            String name = str(entry, "name");
            int attribId = num(entry, "attrib_id", -1);
            for (JsonElement f : list(data, "profile_fields")) {
                if (num(f.getAsJsonObject(), "attrib_id", -2) == attribId) name = str(f.getAsJsonObject(), "name");
            }
            if (name == null) continue;
            if (entry.has("value_text")) profile.add(name, entry.get("value_text"));
            else if (entry.has("value_count")) profile.add(name, entry.get("value_count"));
            else if (entry.has("value_decimal")) profile.add(name, entry.get("value_decimal"));
            else if (entry.has("value_single_list")) profile.add(name, arr(entry.get("value_single_list")));
            else if (entry.has("value_multi_list")) {
                JsonArray ids = new JsonArray();
                for (JsonElement c : list(entry, "value_multi_list")) ids.add(c.isJsonObject() ? c.getAsJsonObject().get("choice_id") : c);
                profile.add(name, ids);
            } else if (entry.has("value_image")) {
                String path = "/media/profile/" + num(u, "user_id", 0) + "-" + (nextId++) + ".jpg";
                server.partners.images.put(path.substring(1), java.util.Base64.getMimeDecoder().decode(str(entry, "value_image")));
                profile.addProperty(name, path);
            }
            if (name.equals("username") && entry.has("value_text")) u.add("username", entry.get("value_text"));
        }
    }

    Resp availability(Req req) {
        JsonObject u = auth(req);
        int status = num(req.obj(), "status", -1);
        if (status < 0) return Resp.fail("status is required.");
        u.addProperty("available_status", status);
        return Resp.ok("Availability updated");
    }

    Resp location(Req req) {
        JsonObject u = auth(req);
        u.addProperty("latitude", dbl(req.obj(), "latitude", 0));
        u.addProperty("longitude", dbl(req.obj(), "longitude", 0));
        return Resp.ok("Location updated");
    }

    // endregion

    // region earnings and pay

    Resp earnings(Req req) {
        JsonObject u = auth(req);
        JsonArray items = new JsonArray();
        double[] months = new double[13];
        for (JsonObject r : requests()) {
            if (num(r, "serv_user_id", 0) != num(u, "user_id", -1) || statusOf(r) != 5) continue;
            double amount = Math.round(workedMinutes(r) / 60.0 * dbl(r, "_pay_rate", 0) * 100) / 100.0;
            items.add(obj("request_id", r.get("request_id"), "request_date", str(r, "request_date"), "request_time", str(r, "request_time"), "total_amount", amount));
            months[LocalDate.parse(str(r, "request_date")).getMonthValue()] += amount;
        }
        JsonArray monthly = new JsonArray();
        for (int m = 1; m <= 12; m++) if (months[m] > 0) monthly.add(obj("month_id", m, "total_amount", Math.round(months[m] * 100) / 100.0));
        return Resp.json(obj("success", true, "message", null, "earning_requests", items, "monthly_earnings", monthly));
    }

    Resp prism(Req req) {
        JsonObject u = auth(req);
        JsonObject body = req.obj();
        LocalDate start;
        LocalDate end;
        try {
            start = LocalDate.parse(str(body, "start_date"));
            end = LocalDate.parse(str(body, "end_date"));
        } catch (RuntimeException e) {
            return Resp.error(400, "start_date and end_date must be yyyy-MM-dd.");
        }
        JsonArray out = new JsonArray();
        for (JsonObject c : server.partners.payChecks(str(u, "ext_employee_id"))) {
            LocalDate date = server.partners.checkDate(c);
            if (date.isBefore(start) || date.isAfter(end)) continue;
            JsonArray taxes = new JsonArray();
            for (JsonElement t : list(c, "taxes")) taxes.add(obj("name", str(t.getAsJsonObject(), "name"), "value", dbl(t.getAsJsonObject(), "amount", 0)));
            JsonArray deductions = new JsonArray();
            for (JsonElement t : list(c, "deductions")) deductions.add(obj("name", str(t.getAsJsonObject(), "name"), "value", dbl(t.getAsJsonObject(), "amount", 0)));
            out.add(obj("hours", dbl(c, "totalHours", 0), "pay_period_start_date", date.minusDays(13).format(DATE),
                    "pay_period_end_date", date.minusDays(6).format(DATE), "check_number", String.valueOf(num(c, "checkNumber", 0)),
                    "pay", arr(obj("name", "gross", "value", dbl(c, "grossPay", 0)), obj("name", "net", "value", dbl(c, "netPay", 0)), obj("name", "benefits", "value", 0.0)),
                    "adjustments", arr(obj("name", "taxes", "value", taxes), obj("name", "deductions", "value", deductions))));
        }
        return Resp.json(obj("success", true, "message", null, "pay_and_hours_list", out));
    }

    /** SAML and time-and-expense pages (partner urls point here); the page carries the signed-in user. */
    Resp saml(Req req, String rest) {
        JsonObject u = auth(req);
        String partner = req.query.get("mobile_partner_id");
        String html = "<html><body><form method=\"post\" action=\"http://{host}/portal/home\">"
                + "<input type=\"hidden\" name=\"user\" value=\"" + str(u, "username") + "\"/>"
                + "<input type=\"hidden\" name=\"partner\" value=\"" + partner + "\"/>"
                + "<p>" + fullName(u) + "</p></form></body></html>";
        if (rest.startsWith("time_and_expense")) return Resp.json(obj("html_data", html));
        return Resp.json(obj("success", true, "message", null, "html_data", html));
    }

    // endregion

    // region requests

    List<JsonObject> requests() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list(data, "requests")) out.add(e.getAsJsonObject());
        return out;
    }

    JsonObject request(int id) {
        for (JsonObject r : requests()) if (num(r, "request_id", -1) == id) return r;
        return null;
    }

    JsonObject requestFor(Req req) {
        JsonObject r = request(num(req.obj(), "request_id", -1));
        if (r == null) throw new Halt(Resp.fail("Request " + str(req.obj(), "request_id") + " not found."));
        return r;
    }

    static int statusOf(JsonObject r) {
        return num(r.getAsJsonObject("status"), "type", 0);
    }

    static void setStatus(JsonObject r, int code) {
        r.add("status", obj("type", code, "name", STATUS_NAMES[code], "color", STATUS_COLORS[code]));
    }

    /** The requests this user sees: a provider's own, open ones, and ones offered to them; a requester's own or the enterprise's. */
    boolean visible(JsonObject u, JsonObject r) {
        int id = num(u, "user_id", -1);
        if (isProvider(u)) {
            if (num(r, "serv_user_id", 0) == id) return true;
            if (contains(list(r, "_declined"), id)) return false;
            int s = statusOf(r);
            if (s == 4) return true;
            if (s == 3) return list(r, "_offered_to").size() == 0 || contains(list(r, "_offered_to"), id);
            return contains(list(r, "_interested"), id);
        }
        if (num(r, "req_user_id", 0) == id) return true;
        return u.has("enterprise_id") && num(r, "_enterprise_id", -1) == num(u, "enterprise_id", -2);
    }

    /** The scope_type a request visible to the provider falls in: 1 = theirs (assigned or applied for), 2 = offered to them, 3 = open for applying. */
    static int scopeOf(JsonObject u, JsonObject r) {
        int id = num(u, "user_id", -1);
        if (num(r, "serv_user_id", 0) == id || contains(list(r, "_interested"), id)) return 1;
        return statusOf(r) == 3 ? 2 : 3;
    }

    /**
     * The stored request as this user sees it: where workers apply ("offer_or_apply" "APPLY" or
     * "BOTH"), an open request is an interest offer (status 8) to providers, applied for the interested one.
     */
    JsonObject view(JsonObject u, JsonObject r) {
        JsonObject v = r.deepCopy();
        boolean interested = contains(list(r, "_interested"), num(u, "user_id", -1));
        v.addProperty("applied", interested);
        // A bundle's shifts each span the bundle, from its first shift's date to its last one's.
        for (JsonObject s : requests()) {
            if (!bool(r, "bundled") || num(s, "job_id", -1) != num(r, "job_id", -2) || num(s, "job_instance", -1) != num(r, "job_instance", -2)) continue;
            if (str(s, "request_date").compareTo(str(v, "job_start_date")) < 0) v.addProperty("job_start_date", str(s, "request_date"));
            if (str(s, "request_date").compareTo(str(v, "job_end_date")) > 0) v.addProperty("job_end_date", str(s, "request_date"));
        }
        String mode = str(data.getAsJsonObject("config_info"), "offer_or_apply");
        boolean apply = "APPLY".equalsIgnoreCase(mode) || "BOTH".equalsIgnoreCase(mode);
        if ((interested || apply) && isProvider(u) && statusOf(r) == 4) setStatus(v, 8);
        v.addProperty("success", true);
        v.add("message", null);
        return v;
    }

    Resp requests(Req req, boolean paging) {
        JsonObject u = auth(req);
        JsonObject body = req.obj();
        List<JsonObject> found = new ArrayList<>();
        JsonArray statusFilter = null;
        for (JsonElement f : list(body, "system_filters")) {
            if (num(f.getAsJsonObject(), "type", 0) == 3) statusFilter = list(f.getAsJsonObject(), "options");
        }
        boolean requesterOnly = bool(body, "requester_only");
        int scope = isProvider(u) ? num(body, "scope_type", 0) : 0;
        int jobId = num(body, "job_id", -1);
        int jobInstance = num(body, "job_instance", -1);
        for (JsonObject r : requests()) {
            if (!visible(u, r)) continue;
            if (requesterOnly && num(r, "req_user_id", 0) != num(u, "user_id", -1)) continue;
            if (scope > 0 && scope != scopeOf(u, r)) continue;
            if (jobId >= 0 && num(r, "job_id", -2) != jobId) continue;
            if (jobInstance >= 0 && num(r, "job_instance", -2) != jobInstance) continue;
            JsonObject v = view(u, r);
            if (statusFilter != null && statusFilter.size() > 0 && !contains(statusFilter, statusOf(v))) continue;
            found.add(v);
        }
        JsonObject order = body.has("order_by") && body.get("order_by").isJsonObject() ? body.getAsJsonObject("order_by") : null;
        Comparator<JsonObject> byDate = Comparator.comparing(r -> str(r, "request_date") + " " + str(r, "request_time"));
        found.sort(order != null && bool(order, "descending") ? byDate.reversed() : byDate);
        int total = found.size();
        List<JsonObject> page = found;
        if (paging || body.has("page_number")) {
            int size = Math.max(1, num(body, "page_size", 100));
            int number = Math.max(1, num(body, "page_number", 1));
            int from = Math.min(total, (number - 1) * size);
            page = found.subList(from, Math.min(total, from + size));
        } else if (num(body, "count", 0) > 0) {
            page = found.subList(0, Math.min(total, num(body, "count", 0)));
        }
        JsonArray out = new JsonArray();
        for (JsonObject r : page) out.add(r);
        return Resp.json(obj("success", true, "message", null, "request_list", out, "total_count", total));
    }

    Resp details(Req req) {
        JsonObject u = auth(req);
        JsonObject r = requestFor(req);
        if (!visible(u, r)) return Resp.fail("You cannot see this request.");
        return Resp.json(view(u, r));
    }

    void assign(JsonObject r, JsonObject provider) {
        JsonObject p = provider == null ? null : provider.getAsJsonObject("profile");
        r.addProperty("serv_user_id", provider == null ? 0 : num(provider, "user_id", 0));
        r.addProperty("serv_provider_id", provider == null ? 0 : num(provider, "provider_id", 0));
        r.addProperty("serv_first_name", provider == null ? "" : str(p, "first_name"));
        r.addProperty("serv_last_name", provider == null ? "" : str(p, "last_name"));
        JsonArray providers = new JsonArray();
        if (provider != null) {
            providers.add(obj("provider_id", num(provider, "provider_id", 0), "name", fullName(provider),
                    "profile_picture", str(p, "profile_picture"), "status", num(provider, "status", 1)));
        }
        r.add("provider_list", providers);
    }

    /** Accept (answer true) or decline (answer false) a request offered to the provider. */
    Resp answer(Req req) {
        JsonObject u = auth(req);
        JsonObject r = requestFor(req);
        int id = num(u, "user_id", -1);
        int s = statusOf(r);
        if (!isProvider(u)) return Resp.fail("Only providers can answer requests.");
        if (!visible(u, r) || (s != 3 && s != 4 && num(r, "serv_user_id", 0) != id)) {
            return Resp.fail("This request is no longer available.");
        }
        if (bool(req.obj(), "answer")) {
            if (num(r, "serv_user_id", 0) == id && s == 2) return Resp.ok("Already accepted");
            assign(r, u);
            setStatus(r, 2);
            for (JsonElement a : list(req.obj(), "attrib_list")) {
                if ("max_eta".equals(str(a.getAsJsonObject(), "name"))) r.addProperty("request_wait", num(a.getAsJsonObject(), "value_count", 0));
            }
            return Resp.ok("Request accepted");
        }
        bag(r, "_declined").add(id);
        if (num(r, "serv_user_id", 0) == id || s == 3) {
            assign(r, null);
            setStatus(r, s == 3 ? 6 : 4);
        }
        for (JsonElement a : list(req.obj(), "attrib_list")) {
            if ("decline_reason".equals(str(a.getAsJsonObject(), "name"))) r.add("_decline_reason", a.getAsJsonObject().get("choice_id"));
        }
        return Resp.ok("Request declined");
    }

    Resp checkIn(Req req) {
        JsonObject u = auth(req);
        JsonObject r = requestFor(req);
        if (num(r, "serv_user_id", 0) != num(u, "user_id", -1)) return Resp.fail("This request is not assigned to you.");
        if (statusOf(r) != 2) return Resp.fail("Only a committed request can be checked in (status is " + STATUS_NAMES[statusOf(r)] + ").");
        LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
        r.addProperty("checkin_date", now.format(DATE));
        r.addProperty("checkin_time", now.format(HM));
        r.addProperty("service_checkin", true);
        if (req.obj().has("latitude")) {
            r.addProperty("latitude", dbl(req.obj(), "latitude", 0));
            r.addProperty("longitude", dbl(req.obj(), "longitude", 0));
        }
        setStatus(r, 1);
        return Resp.ok("Checked in");
    }

    /** status 8 = interest shown, 6 = interest declined, 4 = interest removed. */
    Resp interest(Req req, int to, boolean add) {
        JsonObject u = auth(req);
        JsonObject r = requestFor(req);
        int id = num(u, "user_id", -1);
        if (!isProvider(u)) return Resp.fail("Only providers can show interest.");
        if (add) {
            if (statusOf(r) != 4) return Resp.fail("This request is no longer open.");
            if (!contains(list(r, "_interested"), id)) bag(r, "_interested").add(id);
            return Resp.ok("Interest sent");
        }
        JsonArray kept = new JsonArray();
        for (JsonElement e : list(r, "_interested")) if (e.getAsInt() != id) kept.add(e);
        r.add("_interested", kept);
        if (to == 6) bag(r, "_declined").add(id);
        return Resp.ok(to == 6 ? "Interest declined" : "Interest removed");
    }

    Resp requeue(Req req) {
        JsonObject u = auth(req);
        JsonObject r = requestFor(req);
        if (num(r, "serv_user_id", 0) != num(u, "user_id", -1) && num(r, "req_user_id", 0) != num(u, "user_id", -1)) {
            return Resp.fail("This request is not yours.");
        }
        if (statusOf(r) != 2 && statusOf(r) != 3) return Resp.fail("Only a committed or pending request can be requeued.");
        if (isProvider(u)) bag(r, "_declined").add(num(u, "user_id", 0));
        assign(r, null);
        setStatus(r, 4);
        return Resp.ok("Request requeued");
    }

    Resp requeueJobOrder(Req req) {
        JsonObject u = auth(req);
        int order = num(req.obj(), "job_order_id", -1);
        int userId = num(req.obj(), "user_id", num(u, "user_id", 0));
        int n = 0;
        for (JsonObject r : requests()) {
            if (num(r, "job_order_id", -2) == order && num(r, "serv_user_id", 0) == userId && (statusOf(r) == 2 || statusOf(r) == 3)) {
                assign(r, null);
                setStatus(r, 4);
                n++;
            }
        }
        return n == 0 ? Resp.fail("No committed shifts in job order " + order + ".") : Resp.ok(n + " shifts requeued");
    }

    Resp requeueJob(Req req) {
        JsonObject u = auth(req);
        int n = 0;
        for (JsonObject r : requests()) {
            if (num(r, "job_id", -2) == num(req.obj(), "job_id", -1) && num(r, "job_instance", -2) == num(req.obj(), "job_instance", -1)
                    && num(r, "serv_user_id", 0) == num(u, "user_id", -1) && (statusOf(r) == 2 || statusOf(r) == 3)) {
                assign(r, null);
                setStatus(r, 4);
                n++;
            }
        }
        return n == 0 ? Resp.fail("No committed shifts in that job.") : Resp.ok(n + " shifts requeued");
    }

    /** end_type 1 = complete, 2 = incomplete, 3 = cancel. A provider's call checks out; a requester's confirms. */
    Resp complete(Req req) {
        JsonObject u = auth(req);
        JsonObject body = req.obj();
        JsonObject r = requestFor(req);
        int id = num(u, "user_id", -1);
        boolean mine = num(r, "serv_user_id", 0) == id || num(r, "req_user_id", 0) == id || visible(u, r) && !isProvider(u);
        if (!mine) return Resp.fail("This request is not yours.");
        int endType = num(body, "end_type", 1);
        int s = statusOf(r);
        if (endType == 3) {
            if (s == 5 || s == 7) return Resp.fail("This request is already " + STATUS_NAMES[s] + ".");
            setStatus(r, 7);
            r.addProperty("cancelled_reason", isProvider(u) ? 2 : 1);
            r.addProperty("_cancel_comments", comment(body));
            return Resp.ok("Request canceled");
        }
        if (isProvider(u)) {
            if (s != 1 && s != 2) return Resp.fail("Only an active request can be checked out (status is " + STATUS_NAMES[s] + ").");
            LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
            String checkout = str(body, "checkout_datetime");
            r.addProperty("_checkout_date", now.format(DATE));
            r.addProperty("_checkout_time", now.format(HM));
            if (checkout != null) r.addProperty("_checkout_datetime", checkout);
            if (!r.has("checkin_date") || str(r, "checkin_date") == null) {
                r.addProperty("checkin_date", now.format(DATE));
                r.addProperty("checkin_time", now.format(HM));
            }
            r.addProperty("service_complete", true);
            r.addProperty("_incomplete", endType == 2);
            setStatus(r, 5);
        } else {
            if (s != 5 && s != 1) return Resp.fail("The worker has not finished this request yet.");
            r.addProperty("requester_complete", true);
            r.addProperty("_incomplete", endType == 2);
            setStatus(r, 5);
        }
        for (JsonElement a : list(body, "attrib_list")) {
            JsonObject at = a.getAsJsonObject();
            if (str(at, "name") != null && str(at, "name").contains("rating")) r.addProperty("_worker_rating", num(at, "value_count", 0));
        }
        return Resp.ok(endType == 2 ? "Request marked incomplete" : "Request completed");
    }

    static String comment(JsonObject body) {
        JsonElement list = body.get("attrib_list");
        if (list == null) return null;
        if (list.isJsonObject()) return str(list.getAsJsonObject(), "value_text");
        for (JsonElement a : list.getAsJsonArray()) if (a.isJsonObject() && a.getAsJsonObject().has("value_text")) return str(a.getAsJsonObject(), "value_text");
        return null;
    }

    /** Cancels every matching shift of a job: all of them, only one provider's, or only unassigned ones. */
    Resp cancelJob(Req req) {
        JsonObject u = auth(req);
        JsonObject body = req.obj();
        int jobId = num(body, "job_id", -1);
        int instance = num(body, "job_instance", -1);
        int providerId = num(body, "provider_id", 0);
        boolean unassignedOnly = bool(body, "unassigned_only");
        int requestId = num(body, "request_id", 0);
        int n = 0;
        for (JsonObject r : requests()) {
            boolean match = requestId > 0 && num(r, "request_id", -1) == requestId
                    || num(r, "job_id", -2) == jobId && num(r, "job_instance", -2) == instance;
            if (!match || statusOf(r) == 5 || statusOf(r) == 7) continue;
            if (isProvider(u) && num(r, "serv_user_id", 0) != num(u, "user_id", -1)) continue;
            if (!isProvider(u) && !visible(u, r)) continue;
            if (providerId > 0 && num(r, "serv_provider_id", 0) != providerId) continue;
            if (unassignedOnly && num(r, "serv_user_id", 0) != 0) continue;
            setStatus(r, 7);
            r.addProperty("cancelled_reason", isProvider(u) ? 2 : 1);
            r.addProperty("_cancel_comments", comment(body));
            n++;
        }
        return n == 0 ? Resp.fail("Nothing to cancel.") : Resp.ok(n + " shifts canceled");
    }

    /** break_action 1 starts a break, 2 ends it; the total break minutes go back. */
    Resp submitBreak(Req req) {
        JsonObject u = auth(req);
        JsonObject body = req.obj();
        JsonObject r = requestFor(req);
        if (num(r, "serv_user_id", 0) != num(u, "user_id", -1)) return Resp.json(obj("success", false, "message", "This request is not assigned to you.", "request_break_time", 0));
        if (statusOf(r) != 1) return Resp.json(obj("success", false, "message", "Breaks need a checked-in request.", "request_break_time", num(r, "request_break_time", 0)));
        LocalDateTime at;
        try {
            at = LocalDateTime.parse(str(body, "break_datetime"), DateTimeFormatter.ofPattern("MMddyyyy HHmm"));
        } catch (RuntimeException e) {
            at = LocalDateTime.now(ZoneOffset.UTC).withSecond(0).withNano(0);
        }
        int action = num(body, "break_action", 0);
        String onBreak = str(r, "on_break");
        if (action == 1) {
            if (onBreak != null && !onBreak.isEmpty()) return Resp.json(obj("success", false, "message", "Already on a break.", "request_break_time", num(r, "request_break_time", 0)));
            r.addProperty("on_break", at.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
            return Resp.json(obj("success", true, "message", "Break started", "request_break_time", num(r, "request_break_time", 0)));
        }
        if (action == 2) {
            if (onBreak == null || onBreak.isEmpty()) return Resp.json(obj("success", false, "message", "Not on a break.", "request_break_time", num(r, "request_break_time", 0)));
            LocalDateTime started = LocalDateTime.parse(onBreak, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
            long minutes = Math.max(0, java.time.Duration.between(started, at).toMinutes());
            r.addProperty("request_break_time", num(r, "request_break_time", 0) + minutes);
            r.add("on_break", null);
            return Resp.json(obj("success", true, "message", "Break ended", "request_break_time", num(r, "request_break_time", 0)));
        }
        return Resp.json(obj("success", false, "message", "break_action must be 1 or 2.", "request_break_time", num(r, "request_break_time", 0)));
    }

    Resp realmAttributes(Req req) {
        auth(req);
        JsonArray realms = new JsonArray();
        for (JsonElement e : list(req.obj(), "realm_list")) realms.add(e.getAsJsonObject().get("realm"));
        JsonArray out = new JsonArray();
        for (JsonElement a : list(data, "attributes")) if (contains(realms, num(a.getAsJsonObject(), "realm", -1))) out.add(a);
        return Resp.json(obj("success", true, "message", null, "attrib_list", out));
    }

    // endregion

    // region requester

    JsonObject template(int jobId) {
        for (JsonElement e : list(data, "job_templates")) if (num(e.getAsJsonObject(), "job_id", -1) == jobId) return e.getAsJsonObject();
        return null;
    }

    JsonObject place(int locationId) {
        for (JsonElement e : list(data, "locations")) if (num(e.getAsJsonObject(), "location_id", -1) == locationId) return e.getAsJsonObject();
        return null;
    }

    /** Makes the shifts of a submission: one per date from a date attribute, end_date and day_list, or today. */
    List<JsonObject> createFromSubmission(JsonObject u, JsonObject body) {
        int jobId = num(body, "job_id", 0);
        // A custom request (no template) names its job by the key attribute, whose choice ids are job ids.
        for (JsonElement a : list(body, "attrib_list")) {
            if (jobId == 0 && "job_position".equals(str(a.getAsJsonObject(), "name"))) jobId = num(a.getAsJsonObject(), "value_single_list", 0);
        }
        JsonObject t = template(jobId);
        if (t == null) throw new Halt(Resp.fail("Unknown job " + jobId + "."));
        LocalDate start = LocalDate.now(ZoneOffset.UTC).plusDays(1);
        String time = "08:00:00";
        int duration = 480;
        int locationId = ((JsonObject) list(data, "locations").get(0)).get("location_id").getAsInt();
        // An address chosen on the map comes without a location id; the request is at that address.
        JsonObject address = null;
        for (JsonElement a : list(body, "attrib_list")) {
            JsonObject at = a.getAsJsonObject();
            String text = str(at, "value_text");
            if (text != null && text.matches("\\d{4}-\\d{2}-\\d{2}[ T]\\d{2}:\\d{2}.*")) {
                start = LocalDate.parse(text.substring(0, 10));
                time = text.substring(11, 16) + ":00";
            } else if (text != null && text.matches("\\d{4}-\\d{2}-\\d{2}")) {
                start = LocalDate.parse(text);
            } else if (text != null && text.matches("\\d{8} \\d{4}")) {
                // The app's date_time value: MMddyyyy HHmm.
                start = LocalDate.of(Integer.parseInt(text.substring(4, 8)), Integer.parseInt(text.substring(0, 2)), Integer.parseInt(text.substring(2, 4)));
                time = text.substring(9, 11) + ":" + text.substring(11, 13) + ":00";
            }
            if ("duration".equals(str(at, "name"))) duration = num(at, "value_count", duration);
            if ("location".equals(str(at, "name")) && at.has("value_location") && at.get("value_location").isJsonObject()) {
                locationId = num(at.getAsJsonObject("value_location"), "location_id", locationId);
                if (!at.getAsJsonObject("value_location").has("location_id")) address = at.getAsJsonObject("value_location");
            }
        }
        List<LocalDate> dates = new ArrayList<>();
        String end = str(body, "end_date");
        JsonArray days = list(body, "day_list");
        if (end != null && !end.isEmpty() && days.size() > 0) {
            // The app sends the end date as yyyyMMdd.
            LocalDate last = end.length() == 8 ? LocalDate.parse(end, java.time.format.DateTimeFormatter.BASIC_ISO_DATE)
                    : LocalDate.parse(end.substring(0, 10));
            for (LocalDate d = start; !d.isAfter(last); d = d.plusDays(1)) {
                if (contains(days, d.getDayOfWeek().getValue() % 7) ) dates.add(d);
            }
        }
        if (dates.isEmpty()) dates.add(start);
        int instance = 1;
        for (JsonObject r : requests()) if (num(r, "job_id", -1) == num(t, "job_id", -2)) instance = Math.max(instance, num(r, "job_instance", 0) + 1);
        int workers = Math.max(1, num(body, "worker_count", 1));
        JsonArray offered = list(body, "provider_list");
        int order = 500;
        for (JsonObject r : requests()) order = Math.max(order, num(r, "job_order_id", 0) + 1);
        List<JsonObject> made = new ArrayList<>();
        for (LocalDate d : dates) {
            for (int w = 0; w < workers; w++) {
                JsonObject seed = obj("request_id", nextId++, "job_id", t.get("job_id"), "job_instance", instance, "job_order_id", order,
                        "status", offered.size() > 0 ? 3 : 4, "date", d.format(DATE), "request_time", time, "duration", duration,
                        "location_id", locationId, "req_user_id", u.get("user_id"), "offered_to", offered);
                if (address != null) seed.add("address", address);
                JsonObject r = buildRequest(seed);
                r.addProperty("type", num(body, "type", 1));
                r.add("submit_attribs", list(body, "attrib_list"));
                // The other submitted values (instructions and the like) stay on the request, named as defined.
                for (JsonElement a : list(body, "attrib_list")) {
                    JsonObject kept = a.getAsJsonObject().deepCopy();
                    boolean present = false;
                    for (JsonElement have : list(r, "attrib_list")) present |= str(kept, "name") != null && str(kept, "name").equals(str(have.getAsJsonObject(), "name"));
                    for (JsonElement e : list(data, "attributes")) {
                        JsonObject def = e.getAsJsonObject();
                        if (num(def, "attrib_id", -1) != num(kept, "attrib_id", -2)) continue;
                        kept.add("display_name", def.get("display_name"));
                        kept.add("type", def.get("type"));
                        kept.addProperty("display", true);
                    }
                    if (!present && kept.has("type")) list(r, "attrib_list").add(kept);
                }
                r.addProperty("bundled", bool(body, "bundled"));
                list(data, "requests").add(r);
                made.add(r);
            }
        }
        return made;
    }

    Resp submit(Req req) {
        JsonObject u = auth(req);
        if (isProvider(u)) return Resp.fail("Only requesters can post jobs.");
        List<JsonObject> made = createFromSubmission(u, req.obj());
        return Resp.json(obj("success", true, "message", made.size() + " shifts posted", "request_id", made.get(0).get("request_id")));
    }

    Resp schedule(Req req) {
        JsonObject u = auth(req);
        if (isProvider(u)) return Resp.fail("Only requesters can post jobs.");
        List<JsonObject> made = createFromSubmission(u, req.obj());
        JsonArray good = new JsonArray();
        for (JsonObject r : made) good.add(r.get("request_id"));
        return Resp.json(obj("success", true, "message", made.size() + " shifts scheduled", "previous_shifts", new JsonArray(), "good_shifts", good, "bad_shifts", new JsonArray()));
    }

    Resp providerLocations(Req req) {
        auth(req);
        JsonArray out = new JsonArray();
        for (JsonElement id : list(req.obj(), "provider_list")) {
            JsonObject p = userByProviderId(id.getAsInt());
            if (p != null) out.add(obj("provider_id", p.get("provider_id"), "latitude", dbl(p, "latitude", 0), "longitude", dbl(p, "longitude", 0)));
        }
        return Resp.json(obj("success", true, "message", null, "provider_location_list", out));
    }

    Resp places(Req req) {
        auth(req);
        int id = num(req.obj(), "location_id", 0);
        JsonArray out = new JsonArray();
        for (JsonElement e : list(data, "locations")) if (id == 0 || num(e.getAsJsonObject(), "location_id", -1) == id) out.add(e);
        return Resp.json(obj("success", true, "message", null, "location_list", out));
    }

    Resp jobTemplates(Req req) {
        JsonObject u = auth(req);
        JsonArray out = new JsonArray();
        JsonArray attribs = new JsonArray();
        for (JsonElement a : list(data, "attributes")) if (num(a.getAsJsonObject(), "realm", 0) == 3) attribs.add(a);
        for (JsonElement e : list(data, "job_templates")) {
            JsonObject t = e.getAsJsonObject();
            if (num(t, "market_place_id", 0) != num(u, "market_place_id", 0)) continue;
            JsonObject c = t.deepCopy();
            // A template's own attribute values (its position, its location) come from its seed.
            if (!c.has("attrib_list")) c.add("attrib_list", attribs);
            out.add(c);
        }
        return Resp.json(obj("success", true, "message", null, "job_list", out));
    }

    /** One row per job order the requester can see, with worker counts from its shifts. */
    Resp jobOrderReports(Req req) {
        JsonObject u = auth(req);
        JsonObject body = req.obj();
        Map<Integer, List<JsonObject>> orders = new LinkedHashMap<>();
        for (JsonObject r : requests()) {
            if (!visible(u, r) || isProvider(u)) continue;
            if (bool(body, "requester_only") && num(r, "req_user_id", 0) != num(u, "user_id", -1)) continue;
            orders.computeIfAbsent(num(r, "job_order_id", 0), k -> new ArrayList<>()).add(r);
        }
        List<JsonObject> rows = new ArrayList<>();
        String today = LocalDate.now(ZoneOffset.UTC).format(DATE);
        for (Map.Entry<Integer, List<JsonObject>> e : orders.entrySet()) {
            List<JsonObject> shifts = e.getValue();
            shifts.sort(Comparator.comparing(r -> str(r, "request_date")));
            JsonObject first = shifts.get(0);
            int filled = 0;
            String next = null;
            boolean allDone = true;
            boolean allCanceled = true;
            for (JsonObject r : shifts) {
                if (num(r, "serv_user_id", 0) != 0 && statusOf(r) != 7) filled++;
                if (next == null && str(r, "request_date").compareTo(today) >= 0 && statusOf(r) != 7) next = str(r, "request_date") + "T" + str(r, "request_time") + "Z";
                if (statusOf(r) != 5 && statusOf(r) != 7) allDone = false;
                if (statusOf(r) != 7) allCanceled = false;
            }
            int status = allCanceled ? 7 : allDone ? 5 : filled == shifts.size() ? 2 : 4;
            JsonObject t = template(num(first, "job_id", 0));
            rows.add(obj("job_order_id", e.getKey(), "job_name", t == null ? null : str(t, "name"), "key_attrib", t == null ? null : str(t, "name"),
                    "type", 1, "status", obj("type", status, "name", STATUS_NAMES[status], "color", STATUS_COLORS[status]),
                    "job_submit_date", str(first, "submit_date"), "job_start_date", str(first, "request_date"),
                    "job_end_date", str(shifts.get(shifts.size() - 1), "request_date"), "job_start_time", str(first, "request_time"),
                    "job_end_time", LocalTime.parse(str(first, "request_time")).plusMinutes(num(first, "_duration", 480)).format(TIME),
                    "next_shift", next, "current_worker_count", filled, "total_worker_count", shifts.size(),
                    "requester_first_name", str(first, "req_first_name"), "requester_last_name", str(first, "req_last_name")));
        }
        JsonObject order = body.has("order_by") && body.get("order_by").isJsonObject() ? body.getAsJsonObject("order_by") : null;
        Comparator<JsonObject> byStart = Comparator.comparing(r -> str(r, "job_start_date"));
        rows.sort(order != null && bool(order, "descending") ? byStart.reversed() : byStart);
        int size = Math.max(1, num(body, "page_size", 50));
        int number = Math.max(1, num(body, "page_number", 1));
        int from = Math.min(rows.size(), (number - 1) * size);
        JsonArray out = new JsonArray();
        for (JsonObject r : rows.subList(from, Math.min(rows.size(), from + size))) out.add(r);
        return Resp.json(obj("success", true, "message", null, "job_list", out, "total_count", rows.size()));
    }

    JsonObject poolProvider(JsonObject p) {
        JsonObject prof = p.getAsJsonObject("profile");
        return obj("user_id", p.get("user_id"), "provider_id", p.get("provider_id"), "first_name", str(prof, "first_name"),
                "last_name", str(prof, "last_name"), "status", num(p, "status", 1), "login_status", num(p, "login_status", 1),
                "user_type", 4, "average_rating", dbl(p, "average_rating", 0), "rating_count", num(p, "rating_count", 0));
    }

    /** Providers in the marketplace whose offered positions include the job's. */
    Resp qualifiedProviders(Req req) {
        JsonObject u = auth(req);
        JsonObject sr = req.obj().has("service_request") ? req.obj().getAsJsonObject("service_request") : new JsonObject();
        JsonObject t = template(num(sr, "job_id", 0));
        int position = 0;
        if (t != null) {
            for (JsonElement a : list(data, "attributes")) {
                if ("job_position".equals(str(a.getAsJsonObject(), "name"))) {
                    for (JsonElement c : list(a.getAsJsonObject(), "choice_list")) {
                        if (str(c.getAsJsonObject(), "name").equals(str(t, "name"))) position = num(c.getAsJsonObject(), "choice_id", 0);
                    }
                }
            }
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : list(data, "users")) {
            JsonObject p = e.getAsJsonObject();
            if (!isProvider(p) || num(p, "status", 1) == 0 || num(p, "market_place_id", 0) != num(u, "market_place_id", 0)) continue;
            if (position != 0 && !contains(list(p.getAsJsonObject("profile"), "key_attribute"), position)) continue;
            out.add(poolProvider(p));
        }
        return Resp.json(obj("success", true, "message", null, "provider_list", out));
    }

    Resp pools(Req req) {
        JsonObject u = auth(req);
        JsonArray out = new JsonArray();
        for (JsonElement e : list(data, "pools")) {
            JsonObject p = e.getAsJsonObject();
            if (bool(p, "ent_only") && num(p, "enterprise_id", -1) != num(u, "enterprise_id", -2)) continue;
            out.add(obj("market_place_id", p.get("market_place_id"), "enterprise_id", p.get("enterprise_id"), "pool_id", p.get("pool_id"),
                    "name", str(p, "name"), "ent_only", bool(p, "ent_only"), "provider_total", list(p, "provider_ids").size()));
        }
        return Resp.json(obj("success", true, "message", null, "pool_list", out));
    }

    Resp pool(Req req) {
        auth(req);
        int id = req.query.containsKey("pool_id") ? Integer.parseInt(req.query.get("pool_id")) : -1;
        for (JsonElement e : list(data, "pools")) {
            JsonObject p = e.getAsJsonObject();
            if (num(p, "pool_id", -2) != id) continue;
            JsonArray providers = new JsonArray();
            for (JsonElement pid : list(p, "provider_ids")) {
                JsonObject u = userByProviderId(pid.getAsInt());
                if (u != null) providers.add(poolProvider(u));
            }
            return Resp.json(obj("success", true, "message", null, "market_place_id", p.get("market_place_id"), "enterprise_id", p.get("enterprise_id"),
                    "pool_id", id, "name", str(p, "name"), "ent_only", bool(p, "ent_only"), "provider_total", providers.size(), "provider_list", providers));
        }
        return Resp.json(obj("success", false, "message", "Pool " + id + " not found.", "pool_id", id, "name", "", "ent_only", false, "provider_total", 0, "provider_list", new JsonArray()));
    }

    // endregion

    // region timesheets

    /** Finished shifts (completed or checked in) of the requester's jobs. */
    List<JsonObject> timesheetShifts(JsonObject u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : requests()) {
            if (isProvider(u) || !visible(u, r) || num(r, "serv_user_id", 0) == 0) continue;
            if (statusOf(r) == 5 || statusOf(r) == 1) out.add(r);
        }
        return out;
    }

    Resp timesheetChoices(Req req) {
        JsonObject u = auth(req);
        boolean showVerified = bool(req.obj(), "show_verified");
        Map<String, List<JsonObject>> jobs = new LinkedHashMap<>();
        for (JsonObject r : timesheetShifts(u)) {
            if (!showVerified && bool(r, "_verified")) continue;
            jobs.computeIfAbsent(num(r, "job_id", 0) + "/" + num(r, "job_instance", 0), k -> new ArrayList<>()).add(r);
        }
        JsonArray orders = new JsonArray();
        int i = 1;
        for (List<JsonObject> shifts : jobs.values()) {
            shifts.sort(Comparator.comparing(r -> str(r, "request_date")));
            JsonObject first = shifts.get(0);
            JsonObject t = template(num(first, "job_id", 0));
            String startDate = str(first, "request_date");
            String endDate = str(shifts.get(shifts.size() - 1), "request_date");
            orders.add(obj("job_id", first.get("job_id"), "job_instance", first.get("job_instance"), "job_name", t == null ? "" : str(t, "name"),
                    "display_order", String.valueOf(i++), "total_count", shifts.size(), "start_date", startDate, "end_date", endDate));
        }
        return Resp.json(obj("billing_info", obj("start_of_week", 0, "frequency", 2), "order_info", orders));
    }

    JsonObject timesheetRow(JsonObject r) {
        JsonObject t = template(num(r, "job_id", 0));
        String out = str(r, "_checkout_time");
        return obj("status", STATUS_NAMES[statusOf(r)], "worker_rating", r.has("_worker_rating") ? r.get("_worker_rating") : null,
                "verified", bool(r, "_verified"), "job_id", r.get("job_id"), "request_date", str(r, "request_date"),
                "checkin_time", str(r, "checkin_time"), "break_total_time", num(r, "request_break_time", 0), "job_instance", r.get("job_instance"),
                "duration", num(r, "_duration", 0), "checkin_date", str(r, "checkin_date"), "key_attribute", t == null ? "" : str(t, "name"),
                "checkout_time", out, "worker_name", str(r, "serv_first_name") + " " + str(r, "serv_last_name"), "request_id", r.get("request_id"),
                "checkout_date", str(r, "_checkout_date"), "request_total_time", workedMinutes(r), "request_time", str(r, "request_time"),
                "worker_user_id", r.get("serv_user_id"));
    }

    /** Minutes between check-in and check-out, less breaks; a stored verified total wins. */
    static int workedMinutes(JsonObject r) {
        if (r.has("_total_time")) return num(r, "_total_time", 0);
        String inD = str(r, "checkin_date");
        String inT = str(r, "checkin_time");
        String outD = str(r, "_checkout_date");
        String outT = str(r, "_checkout_time");
        if (inD == null || inT == null || outD == null || outT == null) return 0;
        LocalDateTime in = LocalDateTime.of(LocalDate.parse(inD), LocalTime.parse(inT));
        LocalDateTime out = LocalDateTime.of(LocalDate.parse(outD), LocalTime.parse(outT));
        return (int) Math.max(0, java.time.Duration.between(in, out).toMinutes() - num(r, "request_break_time", 0));
    }

    Resp timesheetShifts(Req req) {
        JsonObject u = auth(req);
        JsonObject body = req.obj();
        int jobId = num(body, "job_order_id", -1);
        int instance = num(body, "job_order_instance", -1);
        String from = str(body, "job_order_start_date");
        String to = str(body, "job_order_end_date");
        JsonArray out = new JsonArray();
        for (JsonObject r : timesheetShifts(u)) {
            if (jobId >= 0 && num(r, "job_id", -2) != jobId) continue;
            if (instance >= 0 && num(r, "job_instance", -2) != instance) continue;
            String d = str(r, "request_date");
            if (from != null && from.length() >= 10 && d.compareTo(from.substring(0, 10)) < 0) continue;
            if (to != null && to.length() >= 10 && d.compareTo(to.substring(0, 10)) > 0) continue;
            out.add(timesheetRow(r));
        }
        return Resp.json(obj("request_list", out));
    }

    Resp verify(Req req) {
        JsonObject u = auth(req);
        JsonArray items = list(req.obj(), "request_list");
        if (items.size() == 0) return Resp.error(400, "request_list is empty.");
        List<JsonObject> shifts = timesheetShifts(u);
        for (JsonElement e : items) {
            int id = num(e.getAsJsonObject(), "request_id", -1);
            JsonObject r = null;
            for (JsonObject s : shifts) if (num(s, "request_id", -2) == id) r = s;
            if (r == null) return Resp.error(400, "Shift " + id + " cannot be verified.");
            JsonObject ch = e.getAsJsonObject().has("changes") && e.getAsJsonObject().get("changes").isJsonObject() ? e.getAsJsonObject().getAsJsonObject("changes") : new JsonObject();
            String in = str(ch, "checkin_datetime");
            String out = str(ch, "checkout_datetime");
            if (in != null && out != null && out.compareTo(in) < 0) return Resp.error(400, "Shift " + id + ": check-out is before check-in.");
        }
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            JsonObject r = request(num(item, "request_id", -1));
            JsonObject ch = item.has("changes") && item.get("changes").isJsonObject() ? item.getAsJsonObject("changes") : new JsonObject();
            setDateTime(r, str(ch, "checkin_datetime"), "checkin_date", "checkin_time");
            setDateTime(r, str(ch, "checkout_datetime"), "_checkout_date", "_checkout_time");
            if (ch.has("break_total_time") && !ch.get("break_total_time").isJsonNull()) r.addProperty("request_break_time", num(ch, "break_total_time", 0));
            if (ch.has("request_total_time") && !ch.get("request_total_time").isJsonNull()) r.addProperty("_total_time", num(ch, "request_total_time", 0));
            if (ch.has("worker_rating") && !ch.get("worker_rating").isJsonNull()) r.addProperty("_worker_rating", num(ch, "worker_rating", 0));
            r.addProperty("_verified", true);
        }
        return Resp.ok(items.size() + " shifts verified");
    }

    /** Accepts "yyyy-MM-dd HH:mm[:ss]" or ISO "yyyy-MM-ddTHH:mm[:ss]". */
    static void setDateTime(JsonObject r, String value, String dateKey, String timeKey) {
        if (value == null || value.length() < 16) return;
        r.addProperty(dateKey, value.substring(0, 10));
        r.addProperty(timeKey, value.substring(11, 16));
    }

    Resp unverify(Req req) {
        JsonObject u = auth(req);
        int id = num(req.obj(), "request_id", -1);
        for (JsonObject r : timesheetShifts(u)) {
            if (num(r, "request_id", -2) == id) {
                if (!bool(r, "_verified")) return Resp.error(400, "Shift " + id + " is not verified.");
                r.addProperty("_verified", false);
                return Resp.ok("Shift unverified");
            }
        }
        return Resp.error(400, "Shift " + id + " not found.");
    }

    // endregion

    // region job search helpers

    Resp jobOrderNote(Req req) {
        JsonObject u = auth(req);
        if (!req.obj().has("joborder_id")) return Resp.error(400, "joborder_id is required.");
        bag(u, "_job_order_notes").add(obj("joborder_id", req.obj().get("joborder_id"), "joborder_title", str(req.obj(), "joborder_title")));
        return Resp.ok("Note created");
    }

    Resp sixcelApplication(Req req) {
        JsonObject u = auth(req);
        if (!req.obj().has("position_id")) return Resp.error(400, "position_id is required.");
        bag(u, "_applications").add(req.obj());
        return Resp.ok("Application sent");
    }

    /** Maps chosen profile choice ids to their eRecruit ids (the choice's ext_code, or the id itself). */
    Resp mappedERecruit(Req req) {
        auth(req);
        JsonObject body = req.obj();
        String attrib = str(body, "attrib_name");
        JsonObject map = new JsonObject();
        for (JsonElement f : list(data, "profile_fields")) {
            if (!str(f.getAsJsonObject(), "name").equals(attrib)) continue;
            for (JsonElement c : list(f.getAsJsonObject(), "choice_list")) {
                JsonObject choice = c.getAsJsonObject();
                if (contains(list(body, "attrib_values"), num(choice, "choice_id", -1))) {
                    map.addProperty(str(choice, "choice_id"), choice.has("ext_code") ? str(choice, "ext_code") : str(choice, "choice_id"));
                }
            }
        }
        return Resp.json(obj("map_result", map));
    }

    // endregion

    // region seeding

    /** Builds a stored request from a compact seed (day offset or date, time, duration, location, people). */
    JsonObject buildRequest(JsonObject s) {
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        LocalDate date = s.has("date") ? LocalDate.parse(str(s, "date")) : today.plusDays(num(s, "day", 0));
        JsonObject t = template(num(s, "job_id", 0));
        JsonObject loc = s.has("address") ? s.getAsJsonObject("address") : place(num(s, "location_id", 0));
        JsonObject req = user(num(s, "req_user_id", 0));
        int duration = num(s, "duration", 480);
        JsonObject r = obj("success", true, "message", null, "request_id", s.get("request_id"), "type", 1,
                "job_id", s.get("job_id"), "job_instance", s.get("job_instance"), "job_order_id", s.get("job_order_id"),
                "ext_order_id", String.valueOf(num(s, "job_order_id", 0)),
                "request_date", date.format(DATE), "request_time", str(s, "request_time"),
                "submit_date", date.minusDays(7).format(DATE), "submit_time", "12:00:00", "request_wait", 0,
                "request_break_time", num(s, "break_minutes", 0), "on_break", null, "mobile_break", !s.has("mobile_break") || bool(s, "mobile_break"),
                "peoplenet_checkin", bool(s, "peoplenet_checkin"), "workn_checkin", bool(s, "workn_checkin"), "is_long_term_assignment", false, "available_positions_count", 1,
                "service_checkin", false, "service_complete", false, "requester_complete", false, "cancelled_reason", num(s, "cancelled_reason", 0),
                "cancel_action", data.getAsJsonObject("config_info").get("cancel_action"), "applied", false, "bundled", bool(s, "bundled"),
                "req_user_id", s.get("req_user_id"), "req_first_name", req == null ? "" : str(req.getAsJsonObject("profile"), "first_name"),
                "req_last_name", req == null ? "" : str(req.getAsJsonObject("profile"), "last_name"),
                "job_days", arr(date.getDayOfWeek().getValue() % 7), "job_start_date", date.format(DATE), "job_end_date", date.format(DATE),
                "job_start_time", str(s, "request_time"), "adhoc", false);
        setStatus(r, num(s, "status", 4));
        assign(r, num(s, "serv_user_id", 0) == 0 ? null : user(num(s, "serv_user_id", 0)));
        JsonArray attribs = new JsonArray();
        if (t != null) {
            attribs.add(obj("attrib_id", 10, "name", "job_position", "display_name", "Position", "type", "single_list", "display", true,
                    "value_text", str(t, "name"), "value_list", arr(obj("choice_id", num(t, "job_id", 0), "name", str(t, "name"), "selected", true))));
        }
        if (loc != null) {
            attribs.add(obj("attrib_id", 5, "name", "location", "display_name", "Location", "type", "location", "display", true, "value_location", loc));
            r.addProperty("to_name", str(loc, "name"));
            r.addProperty("to_address_line_1", str(loc, "address_line_1"));
            r.addProperty("to_address_line_2", str(loc, "address_line_2"));
            r.addProperty("to_city", str(loc, "city"));
            r.addProperty("to_state", str(loc, "state"));
            r.addProperty("to_country", str(loc, "country"));
            r.addProperty("to_zip_code", str(loc, "zip_code"));
            r.addProperty("to_latitude", dbl(loc, "latitude", 0));
            r.addProperty("to_longitude", dbl(loc, "longitude", 0));
            r.addProperty("latitude", dbl(loc, "latitude", 0));
            r.addProperty("longitude", dbl(loc, "longitude", 0));
            r.addProperty("_enterprise_id", req == null ? 0 : num(req, "enterprise_id", 0));
        }
        attribs.add(obj("attrib_id", 12, "name", "duration", "display_name", "Duration (minutes)", "type", "count", "display", true, "value_count", duration));
        r.add("attrib_list", attribs);
        r.add("submit_attribs", s.has("submit_attribs") ? s.get("submit_attribs") : new JsonArray());
        if (s.has("checkin")) {
            r.addProperty("checkin_date", date.format(DATE));
            r.addProperty("checkin_time", str(s, "checkin"));
            r.addProperty("service_checkin", true);
        }
        if (s.has("checkout")) {
            r.addProperty("_checkout_date", date.format(DATE));
            r.addProperty("_checkout_time", str(s, "checkout"));
            r.addProperty("service_complete", true);
        }
        if (s.has("worker_rating")) r.add("_worker_rating", s.get("worker_rating"));
        r.addProperty("_verified", bool(s, "verified"));
        r.addProperty("_duration", duration);
        r.addProperty("_pay_rate", t == null ? 0 : dbl(t, "pay_rate", 0));
        r.add("_offered_to", list(s, "offered_to"));
        r.add("_interested", new JsonArray());
        r.add("_declined", new JsonArray());
        return r;
    }

    // endregion
}
