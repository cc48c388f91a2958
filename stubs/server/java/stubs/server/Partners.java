// Stand-in for the app's partner servers (POEditor, pay stubs, SM, PeopleNet, portal, Bullhorn, RGS, TempWorks, EmployStream, LinkedIn).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static stubs.server.StandInServer.Req;
import static stubs.server.StandInServer.Resp;
import static stubs.server.StandInServer.arr;
import static stubs.server.StandInServer.bag;
import static stubs.server.StandInServer.bool;
import static stubs.server.StandInServer.dbl;
import static stubs.server.StandInServer.list;
import static stubs.server.StandInServer.num;
import static stubs.server.StandInServer.obj;
import static stubs.server.StandInServer.str;

/**
 * One handler per partner service. Each checks the credentials the app sends against the seeded
 * api_info / mobile_partners entries and works on the shared state (users, requests, external
 * jobs, applications, pay checks, workflows).
 */
class Partners {

    final StandInServer server;
    final JsonObject data;
    /** Uploaded images by path, served under /media/. */
    final Map<String, byte[]> images = new LinkedHashMap<>();
    /** Issued partner tokens -> what they stand for (a user id, an applicant id, a member). */
    final Map<String, String> tokens = new LinkedHashMap<>();
    final Map<String, List<JsonObject>> punches = new LinkedHashMap<>();

    Partners(StandInServer server) {
        this.server = server;
        this.data = server.data;
    }

    String issue(String kind, String subject) {
        String token = kind + "-" + UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, subject);
        return token;
    }

    String subject(String kind, String token) {
        if (token == null) return null;
        String t = token.startsWith("Bearer ") ? token.substring(7) : token;
        return t.startsWith(kind + "-") ? tokens.get(t) : null;
    }

    String credential(int apiId, String field) {
        for (JsonElement a : list(data, "api_info")) {
            if (num(a.getAsJsonObject(), "api_id", -1) != apiId) continue;
            for (JsonElement c : list(a.getAsJsonObject(), "credentials")) {
                if (field.equals(str(c.getAsJsonObject(), "field_name"))) return str(c.getAsJsonObject(), "field_value");
            }
        }
        return null;
    }

    JsonObject partnerInfo(int partnerId) {
        for (JsonElement p : list(data, "mobile_partners")) {
            if (num(p.getAsJsonObject(), "partner_id", -1) == partnerId) return p.getAsJsonObject().getAsJsonObject("partner_info");
        }
        return new JsonObject();
    }

    JsonObject userByEmployeeId(String id) {
        for (JsonElement e : list(data, "users")) {
            if (id != null && id.equals(str(e.getAsJsonObject(), "ext_employee_id"))) return e.getAsJsonObject();
        }
        return null;
    }

    /** The seeded EmployStream applicant whose field has the value, or null. */
    JsonObject applicant(String field, String value) {
        for (JsonElement e : list(data, "employstream_applicants")) {
            if (value != null && value.equals(str(e.getAsJsonObject(), field))) return e.getAsJsonObject();
        }
        return null;
    }

    JsonObject userByERecruit(long id) {
        for (JsonElement e : list(data, "users")) if (num(e.getAsJsonObject(), "erecruit_id", -1) == id) return e.getAsJsonObject();
        return null;
    }

    /** A partner's candidate: the app sends the worker's employee id, older records carry the eRecruit id. */
    JsonObject candidate(long id) {
        JsonObject u = userByERecruit(id);
        return u != null ? u : userByEmployeeId(String.valueOf(id));
    }

    static String[] parts(String rest) {
        return rest.isEmpty() ? new String[0] : rest.split("/");
    }

    Resp media(Req req, String rest) {
        byte[] bytes = images.get("media/" + rest);
        if (bytes == null) return Resp.error(404, "No such file.");
        Resp r = new Resp();
        r.bytes = bytes;
        r.contentType = "image/jpeg";
        return r;
    }

    // region POEditor

    Resp poEditor(Req req, String rest) {
        JsonObject po = data.getAsJsonObject("poeditor");
        if (rest.equals("v2/projects/export")) {
            if (!str(po, "api_token").equals(req.form.get("api_token"))) {
                return Resp.json(obj("success", false, "message", "Invalid API Token", "response", obj("status", "fail", "code", "4011", "message", "Invalid API Token")));
            }
            JsonObject project = po.getAsJsonObject("projects").getAsJsonObject(req.form.get("id"));
            if (project == null || !project.has(req.form.get("language"))) {
                return Resp.json(obj("success", false, "message", "Project or language not found", "response", obj("status", "fail", "code", "4044", "message", "Not found")));
            }
            String url = "http://{host}/poeditor/files/" + req.form.get("id") + "/" + req.form.get("language") + "/" + req.form.get("type");
            return Resp.json(obj("success", true, "message", "OK", "response", obj("status", "success", "code", "200", "message", "OK"), "result", obj("url", url)));
        }
        String[] p = parts(rest);
        if (p.length == 4 && p[0].equals("files")) {
            JsonObject project = po.getAsJsonObject("projects").getAsJsonObject(p[1]);
            JsonObject terms = project == null ? null : project.getAsJsonObject(p[2]);
            if (terms == null) return Resp.error(404, "No such export.");
            if (p[3].equals("android_strings")) {
                StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
                for (Map.Entry<String, JsonElement> t : terms.entrySet()) xml.append("  <string name=\"").append(t.getKey()).append("\">").append(t.getValue().getAsString()).append("</string>\n");
                Resp r = new Resp();
                r.text = xml.append("</resources>\n").toString();
                r.contentType = "text/xml; charset=utf-8";
                return r;
            }
            if (p[3].equals("key_value_json")) return Resp.json(terms);
            JsonArray out = new JsonArray();
            for (Map.Entry<String, JsonElement> t : terms.entrySet()) out.add(obj("term", t.getKey(), "definition", t.getValue()));
            return Resp.json(out);
        }
        return Resp.error(404, "Unknown POEditor path " + rest);
    }

    // endregion

    // region pay stubs (TempWorks-style payroll) and SM pay and hours

    List<JsonObject> payChecks(String employeeId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list(data, "pay_checks")) {
            if (employeeId != null && employeeId.equals(str(e.getAsJsonObject(), "employeeId"))) out.add(e.getAsJsonObject());
        }
        return out;
    }

    LocalDate checkDate(JsonObject c) {
        return LocalDate.now(ZoneOffset.UTC).minusDays(num(c, "days_ago", 0));
    }

    JsonObject payCheck(JsonObject c, boolean details) {
        double taxes = 0;
        double deductions = 0;
        JsonArray taxList = new JsonArray();
        JsonArray deductionList = new JsonArray();
        int i = 1;
        for (JsonElement t : list(c, "taxes")) {
            taxes += dbl(t.getAsJsonObject(), "amount", 0);
            taxList.add(obj("checkTaxId", num(c, "paycheckId", 0) * 10 + i++, "taxableAmount", dbl(c, "grossPay", 0),
                    "taxAmountWithheld", dbl(t.getAsJsonObject(), "amount", 0), "taxJurisdiction", str(t.getAsJsonObject(), "name"), "allowances", 0.0, "additionalAllowances", 0.0));
        }
        JsonArray adjustments = new JsonArray();
        for (JsonElement t : list(c, "deductions")) {
            deductions += dbl(t.getAsJsonObject(), "amount", 0);
            deductionList.add(obj("checkTaxId", num(c, "paycheckId", 0) * 10 + i, "taxAmountWithheld", dbl(t.getAsJsonObject(), "amount", 0), "taxJurisdiction", str(t.getAsJsonObject(), "name")));
            adjustments.add(obj("checkAdjustmentId", num(c, "paycheckId", 0) * 10 + i, "adjustmentId", i++, "adjustment", str(t.getAsJsonObject(), "name"),
                    "adjustmentAmountWithheld", dbl(t.getAsJsonObject(), "amount", 0), "adjustmentAmountWithheldYtd", dbl(t.getAsJsonObject(), "amount", 0)));
        }
        JsonObject out = obj("paycheckId", c.get("paycheckId"), "checkNumber", c.get("checkNumber"), "checkStatus", str(c, "checkStatus"),
                "grossPay", dbl(c, "grossPay", 0), "totalAdjustmentAmountWithheld", Math.round(deductions * 100) / 100.0, "netPay", dbl(c, "netPay", 0),
                "totalEmployeeTaxAmountWithheld", Math.round(taxes * 100) / 100.0, "totalHours", dbl(c, "totalHours", 0),
                "checkDate", checkDate(c) + "T00:00:00", "employerId", c.get("employerId"), "employer", str(c, "employer"), "description", str(c, "description"));
        if (details) {
            out.add("adjustments", obj("data", adjustments, "totalCount", adjustments.size()));
            out.add("taxes", obj("data", taxList, "totalCount", taxList.size()));
            out.add("deductions", obj("data", deductionList, "totalCount", deductionList.size()));
        }
        return out;
    }

    /** x-tw-token must be base64("AccountSID:AuthToken") of api_info 2. */
    boolean twAuthorized(Req req) {
        String expected = Base64.getEncoder().encodeToString((credential(2, "AccountSID") + ":" + credential(2, "AuthToken")).getBytes(StandardCharsets.UTF_8));
        return expected.equals(req.header("x-tw-token"));
    }

    Resp payStub(Req req, String rest) {
        if (!twAuthorized(req)) return Resp.status(401, obj("message", "Invalid x-tw-token."));
        String[] p = parts(rest);
        if (rest.startsWith("DataLists/paycheckDeliveryCodes")) {
            return Resp.json(obj("data", list(data, "delivery_codes"), "totalCount", list(data, "delivery_codes").size()));
        }
        if (p.length >= 3 && p[0].equals("Employees")) {
            JsonObject u = userByEmployeeId(p[1]);
            if (u == null) return Resp.status(404, obj("message", "Employee " + p[1] + " not found."));
            if (p[2].equals("PayrollSetup")) {
                return Resp.json(obj("employeeId", Long.parseLong(p[1]), "payFrequency", "Weekly", "deliveryCode", "DD"));
            }
            if (p[2].equals("paychecks") && p.length == 3) {
                JsonArray out = new JsonArray();
                for (JsonObject c : payChecks(p[1])) out.add(payCheck(c, false));
                return Resp.json(obj("data", out, "totalCount", out.size()));
            }
            if (p[2].equals("paychecks") && p.length == 4) {
                for (JsonObject c : payChecks(p[1])) if (str(c, "paycheckId").equals(p[3])) return Resp.json(payCheck(c, true));
                return Resp.status(404, obj("message", "Pay check " + p[3] + " not found."));
            }
        }
        return Resp.status(404, obj("message", "Unknown pay-stub path " + rest));
    }

    Resp sm(Req req, String rest) {
        String token = req.header("Authorization");
        if (token == null || token.isEmpty()) return Resp.status(401, obj("Message", "Authorization has been denied for this request."));
        if (!rest.equals("Api/WorkN/User/PayAndHours")) return Resp.status(404, obj("Message", "Unknown SM path " + rest));
        JsonObject body = req.obj();
        JsonObject u = userByERecruit((long) dbl(body, "ERecruitId", -1));
        if (u == null) return Resp.status(400, obj("Message", "Unknown ERecruitId."));
        int weeks = num(body, "NumberOfWeeks", 52);
        JsonArray out = new JsonArray();
        LocalDate since = LocalDate.now(ZoneOffset.UTC).minusWeeks(weeks);
        for (JsonObject c : payChecks(str(u, "ext_employee_id"))) {
            if (checkDate(c).isBefore(since)) continue;
            double taxes = 0;
            JsonArray taxList = new JsonArray();
            for (JsonElement t : list(c, "taxes")) {
                taxes += dbl(t.getAsJsonObject(), "amount", 0);
                taxList.add(obj("CurrentAmount", dbl(t.getAsJsonObject(), "amount", 0), "Description", str(t.getAsJsonObject(), "name"), "YTDAmount", dbl(t.getAsJsonObject(), "amount", 0)));
            }
            double deductions = 0;
            for (JsonElement t : list(c, "deductions")) deductions += dbl(t.getAsJsonObject(), "amount", 0);
            double gross = dbl(c, "grossPay", 0);
            double hours = dbl(c, "totalHours", 0);
            out.add(obj("CheckDate", checkDate(c) + "T00:00:00", "CheckNumber", str(c, "checkNumber"), "CompanyName", str(c, "employer"),
                    "CurrentNetPay", dbl(c, "netPay", 0), "CurrentTotalDeductions", deductions, "CurrentTotalGross", gross,
                    "CurrentTotalTaxable", gross, "CurrentTotalTaxes", taxes, "EarningTotals", obj("CurrentAmount", gross, "CurrentHours", hours),
                    "Earnings", arr(obj("CurrentAmount", gross, "CurrentHours", hours, "Description", "Regular", "Rate", hours == 0 ? 0 : Math.round(gross / hours * 100) / 100.0, "YTDAmount", gross, "YTDHours", hours)),
                    "EmployerPaidBenefits", new JsonArray(), "JobTitle", str(c, "description"), "PayCheckName", str(c, "description"),
                    "PayPeriodEnding", checkDate(c).minusDays(6) + "T00:00:00", "TaxTotals", arr(obj("CurrentAmount", taxes, "YTDAmount", taxes)),
                    "Taxes", taxList, "YTDNetPay", dbl(c, "netPay", 0), "YTDTotalDeductions", deductions, "YTDTotalGross", gross,
                    "YTDTotalTaxable", gross, "YTDTotalTaxes", taxes));
        }
        return Resp.json(out);
    }

    // endregion

    // region PeopleNet

    Resp peopleNet(Req req, String rest) {
        if (rest.equals("authcode")) {
            JsonObject body = req.obj();
            // The app sends the worker's user id (the request's serv_user_id) as employeeID.
            JsonObject u = server.api.user(num(body, "employeeID", -1));
            JsonObject r = server.api.request(num(body, "onDemandID", -1));
            if (u == null || r == null || num(r, "serv_user_id", 0) != num(u, "user_id", -1)) {
                return Resp.status(401, obj("Message", "Not authorized", "MessageDetail", "Employee " + str(body, "employeeID") + " is not assigned to on-demand request " + str(body, "onDemandID") + "."));
            }
            return Resp.json(obj("AuthCode", issue("pnet", str(u, "user_id"))));
        }
        String userId = subject("pnet", req.header("X-PNET-AuthCode"));
        if (userId == null) return Resp.status(401, obj("Message", "Not authorized", "MessageDetail", "Missing or unknown X-PNET-AuthCode."));
        if (rest.equals("punch")) {
            JsonObject punch = req.obj();
            JsonObject r = server.api.request(num(punch, "OnDemandID", -1));
            if (r == null || num(r, "serv_user_id", 0) != Integer.parseInt(userId)) {
                return Resp.status(400, obj("Message", "Punch rejected", "MessageDetail", "Unknown on-demand request."));
            }
            String type = str(punch, "PunchType");
            LocalDateTime at = LocalDateTime.now(ZoneOffset.UTC);
            boolean in = type != null && type.toUpperCase().startsWith("I");
            int status = MainApi.statusOf(r);
            // A punch out that is not for the day starts a break; the next punch in ends it.
            boolean onBreak = bool(r, "_pnet_break");
            boolean forDay = "Y".equals(str(punch, "LeavingForDayAnswer"));
            if (onBreak || !in && !forDay && status == 1) {
                if (in != onBreak) return Resp.json(obj("IsProcessed", false, "IsError", true, "MessageTitle", "Break", "MessageContent", onBreak ? "You are on a break." : "You are not on a break."));
                r.addProperty("_pnet_break", !onBreak);
                punches.computeIfAbsent(str(r, "request_id"), k -> new ArrayList<>()).add(obj("type", in ? "BREAK_END" : "BREAK", "at", at.toString()));
                return Resp.json(obj("IsProcessed", true, "IsError", false, "MessageTitle", in ? "Break ended" : "On break", "MessageContent", "Recorded at " + at.format(MainApi.HM) + " UTC."));
            }
            if (in && status != 2) return Resp.json(obj("IsProcessed", false, "IsError", true, "MessageTitle", "Punch in", "MessageContent", "This request is " + MainApi.STATUS_NAMES[status] + "."));
            if (!in && status != 1) return Resp.json(obj("IsProcessed", false, "IsError", true, "MessageTitle", "Punch out", "MessageContent", "You are not punched in."));
            if (in) {
                r.addProperty("checkin_date", at.format(MainApi.DATE));
                r.addProperty("checkin_time", at.format(MainApi.HM));
                r.addProperty("service_checkin", true);
                r.addProperty("peoplenet_checkin", true);
                MainApi.setStatus(r, 1);
            } else {
                // The time clock records the punch out; the app then completes the request on the main server.
                r.addProperty("_checkout_date", at.format(MainApi.DATE));
                r.addProperty("_checkout_time", at.format(MainApi.HM));
            }
            punches.computeIfAbsent(str(r, "request_id"), k -> new ArrayList<>()).add(obj("type", in ? "IN" : "OUT", "at", at.toString(),
                    "latitude", req.query.get("latitude"), "longitude", req.query.get("longitude")));
            return Resp.json(obj("IsProcessed", true, "IsError", false, "MessageTitle", in ? "Punched in" : "Punched out", "MessageContent", "Recorded at " + at.format(MainApi.HM) + " UTC."));
        }
        if (rest.equals("timecard")) {
            JsonObject r = server.api.request(Integer.parseInt(req.query.getOrDefault("onDemandID", "-1")));
            if (r == null) return Resp.status(404, obj("Message", "Not found", "MessageDetail", "Unknown on-demand request."));
            String date = req.query.getOrDefault("date", str(r, "request_date"));
            double reg = 0;
            JsonArray detail = new JsonArray();
            String inTime = str(r, "checkin_time");
            String outTime = str(r, "_checkout_time");
            if (inTime != null) {
                double hours = MainApi.workedMinutes(r) / 60.0;
                if (outTime == null) hours = java.time.Duration.between(LocalTime.parse(inTime), LocalTime.now(ZoneOffset.UTC)).toMinutes() / 60.0;
                reg = Math.round(Math.min(8, Math.max(0, hours)) * 100) / 100.0;
                double ot = Math.round(Math.max(0, hours - 8) * 100) / 100.0;
                detail.add(obj("Date", date, "Department", str(r, "to_name"), "IN", inTime, "OUT", outTime, "Reg", reg, "OT/DT", ot));
                reg += ot;
            }
            JsonArray summary = arr(obj("Date", date, "Reg", Math.min(8, reg), "OT", Math.max(0, reg - 8), "DT", 0.0, "Total", reg));
            boolean withDetail = Boolean.parseBoolean(req.query.getOrDefault("includeDetail", "false"));
            return Resp.json(obj("Summary", summary, "Detail", withDetail ? detail : new JsonArray()));
        }
        return Resp.status(404, obj("Message", "Unknown PeopleNet path " + rest));
    }

    // endregion

    // region employee portal

    Resp portal(Req req, String rest) {
        JsonObject info = partnerInfo(4);
        JsonObject params = info.getAsJsonObject("auth_info").getAsJsonObject("params");
        if (rest.equals("authorize")) {
            JsonObject body = req.obj();
            if (!str(params, "clientId").equals(str(body, "clientId")) || !str(params, "clientSecret").equals(str(body, "clientSecret"))) {
                return Resp.status(401, obj("error", "invalid_client"));
            }
            JsonObject u = userByEmployeeId(str(body, "clinicianId"));
            if (u == null) return Resp.status(400, obj("error", "unknown_clinician"));
            return Resp.json(obj("accessToken", issue("portal", str(u, "user_id"))));
        }
        if (rest.equals("access_url")) {
            String token = str(req.obj(), "accessToken");
            if (subject("portal", token) == null) return Resp.status(401, obj("error", "invalid_token"));
            return Resp.json(obj("accessURL", "http://{host}/portal/home"));
        }
        if (rest.equals("home")) {
            String id = subject("portal", req.query.get("token"));
            JsonObject u = id == null ? null : server.api.user(Integer.parseInt(id));
            if (u == null) return Resp.html("<html><body><p>Session expired.</p></body></html>");
            return Resp.html("<html><body><h1>Employee Portal</h1><p>Welcome, " + MainApi.fullName(u) + ".</p></body></html>");
        }
        return Resp.error(404, "Unknown portal path " + rest);
    }

    // endregion

    // region external jobs: shared data, three formats

    List<JsonObject> jobs() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list(data, "external_jobs")) out.add(e.getAsJsonObject());
        return out;
    }

    JsonObject job(long id) {
        for (JsonObject j : jobs()) if (num(j, "id", -1) == id) return j;
        return null;
    }

    static boolean matches(JsonObject j, String keywords) {
        if (keywords == null || keywords.trim().isEmpty()) return true;
        String text = (str(j, "title") + " " + str(j, "description") + " " + str(j, "category")).toLowerCase();
        for (String w : keywords.toLowerCase().split("\\s+")) if (!text.contains(w)) return false;
        return true;
    }

    static double miles(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    JsonObject application(long jobId, String employeeId) {
        for (JsonElement e : list(data, "applications")) {
            JsonObject a = e.getAsJsonObject();
            if (num(a, "job_id", -1) == jobId && employeeId.equals(str(a, "employee_id"))) return a;
        }
        return null;
    }

    JsonObject apply(long jobId, JsonObject u, String status) {
        JsonObject a = application(jobId, str(u, "ext_employee_id"));
        if (a == null) {
            a = obj("id", 800 + list(data, "applications").size() + 1, "job_id", jobId, "employee_id", str(u, "ext_employee_id"), "candidate_id", u.get("erecruit_id"), "status", status);
            list(data, "applications").add(a);
        } else {
            a.addProperty("status", status);
        }
        if (!a.has("id")) a.addProperty("id", 800 + list(data, "applications").size());
        return a;
    }

    // endregion

    // region Bullhorn

    JsonObject bhJob(JsonObject j, double score) {
        long start = LocalDate.now(ZoneOffset.UTC).plusDays(num(j, "start_days", 0)).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli();
        return obj("id", j.get("id"), "title", str(j, "title"), "publicDescription", str(j, "description"),
                "address", obj("city", str(j, "city"), "state", str(j, "state"), "zip", str(j, "postal_code")),
                "payRate", dbl(j, "pay_rate", 0), "dateAdded", start - 14L * 86400000, "startDate", start, "dateEnd", start + 90L * 86400000,
                "customText1", str(j, "branch"), "categories", obj("data", arr(obj("id", 1, "name", str(j, "category")))), "_score", score);
    }

    Resp bullhorn(Req req, String rest) {
        if (rest.equals("oauth/authorize")) {
            if (!credential(4, "ClientID").equals(req.query.get("client_id")) || !credential(4, "APIUsername").equals(req.query.get("username"))
                    || !credential(4, "APIPassword").equals(req.query.get("password"))) {
                return Resp.status(401, obj("error", "invalid_grant", "error_description", "Invalid client id, username or password."));
            }
            Resp r = Resp.empty(302);
            r.headers.put("Location", "http://{host}/bullhorn/oauth/done?code=" + issue("bhcode", req.query.get("username")));
            return r;
        }
        if (rest.equals("oauth/token")) {
            if (subject("bhcode", req.query.get("code")) == null || !credential(4, "ClientSecret").equals(req.query.get("client_secret"))) {
                return Resp.status(400, obj("error", "invalid_grant"));
            }
            tokens.remove(req.query.get("code"));
            return Resp.json(obj("access_token", issue("bhaccess", "api"), "token_type", "Bearer", "expires_in", 600));
        }
        if (rest.equals("rest-services/login")) {
            if (subject("bhaccess", req.query.get("access_token")) == null) return Resp.status(401, obj("errorMessage", "Invalid access token."));
            return Resp.json(obj("BhRestToken", issue("bhrest", "api"), "restUrl", "http://{host}/bullhorn/rest/"));
        }
        if (!rest.startsWith("rest/")) return Resp.error(404, "Unknown Bullhorn path " + rest);
        String token = req.header("BhRestToken");
        if (subject("bhrest", token) == null) return Resp.status(401, obj("errorMessage", "Bad 'BhRestToken' or timed-out."));
        String[] p = parts(rest.substring(5));
        if (p.length == 2 && p[0].equals("search") && p[1].equals("JobOrder")) {
            String query = req.query.getOrDefault("query", "");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject j : jobs()) if (bhMatches(j, query)) found.add(j);
            int start = Integer.parseInt(req.query.getOrDefault("start", "0"));
            int count = Integer.parseInt(req.query.getOrDefault("count", "20"));
            JsonArray out = new JsonArray();
            for (int i = start; i < Math.min(found.size(), start + count); i++) out.add(bhJob(found.get(i), 1.0));
            return Resp.json(obj("total", found.size(), "start", start, "count", out.size(), "data", out));
        }
        if (p.length == 3 && p[0].equals("entity") && p[1].equals("JobOrder")) {
            JsonObject j = job(Long.parseLong(p[2]));
            if (j == null) return Resp.status(404, obj("errorMessage", "Entity JobOrder " + p[2] + " not found."));
            return Resp.json(obj("data", bhJob(j, 1.0)));
        }
        if (p.length == 2 && p[0].equals("search") && p[1].equals("JobSubmission")) {
            String query = req.query.getOrDefault("query", "");
            JsonArray out = new JsonArray();
            for (JsonElement e : list(data, "applications")) {
                JsonObject a = e.getAsJsonObject();
                if (!a.has("candidate_id") || !query.contains(str(a, "candidate_id"))) continue;
                out.add(obj("id", num(a, "id", 0), "status", str(a, "status"), "jobOrder", obj("id", a.get("job_id")), "candidate", obj("id", a.get("candidate_id"))));
            }
            return Resp.json(obj("total", out.size(), "data", out));
        }
        if (p.length >= 2 && p[0].equals("entity") && p[1].equals("JobSubmission")) {
            JsonObject body = req.obj();
            if (p.length == 2 && req.is("PUT")) {
                long jobId = (long) dbl(body.getAsJsonObject("jobOrder"), "id", -1);
                JsonObject u = candidate((long) dbl(body.getAsJsonObject("candidate"), "id", -1));
                if (job(jobId) == null || u == null) return Resp.status(400, obj("errorMessage", "Unknown job order or candidate."));
                JsonObject a = apply(jobId, u, str(body, "status"));
                return Resp.json(obj("changedEntityType", "JobSubmission", "changedEntityId", a.get("id"), "changeType", "INSERT"));
            }
            if (p.length == 3) {
                for (JsonElement e : list(data, "applications")) {
                    JsonObject a = e.getAsJsonObject();
                    if (str(a, "id") != null && str(a, "id").equals(p[2]) || str(a, "job_id").equals(p[2]) && a.has("candidate_id")) {
                        if (body.has("status")) a.addProperty("status", str(body, "status"));
                        return Resp.json(obj("changedEntityType", "JobSubmission", "changedEntityId", a.get("id"), "changeType", "UPDATE"));
                    }
                }
                return Resp.status(404, obj("errorMessage", "JobSubmission " + p[2] + " not found."));
            }
        }
        return Resp.error(404, "Unknown Bullhorn path " + rest);
    }

    /**
     * A job order query as the app builds it: every title: word in the title (or the id: value is the
     * job's id), and the job's state among the address.state: values when there are any.
     */
    static boolean bhMatches(JsonObject j, String query) {
        List<String> titles = new ArrayList<>();
        List<String> states = new ArrayList<>();
        String id = null;
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(title|id|address\\.state):\"?([^\"\\s()*\\[]+)").matcher(query);
        while (m.find()) {
            if (m.group(1).equals("title")) titles.add(m.group(2).toLowerCase());
            else if (m.group(1).equals("id")) id = m.group(2);
            else states.add(m.group(2).toLowerCase());
        }
        boolean titled = titles.stream().allMatch(t -> str(j, "title").toLowerCase().contains(t));
        if (!titled && !str(j, "id").equals(id)) return false;
        return states.isEmpty() || states.contains(str(j, "state").toLowerCase());
    }

    // endregion

    // region RGS

    JsonObject rgsJob(JsonObject j) {
        return obj("Id", str(j, "id"), "Title", str(j, "title"), "Description", str(j, "description"), "Latitude", dbl(j, "latitude", 0),
                "Longitude", dbl(j, "longitude", 0), "BrandCode", str(j, "brand_code"), "PrimaryOwnerId", j.get("owner_id"), "City", str(j, "city"),
                "StateProvince", obj("Name", str(j, "state"), "Abbreviation", str(j, "state")), "PostalCode", str(j, "postal_code"),
                "WebSalaryLow", dbl(j, "pay_rate", 0), "ERecruitId", j.get("id"), "Department", obj("BrandCode", str(j, "brand_code")));
    }

    JsonObject rgsBranch(JsonObject b, double distance) {
        return obj("Name", str(b, "Name"), "BrandCode", str(b, "BrandCode"), "DefaultOwnerId", b.get("DefaultOwnerId"), "Distance", Math.round(distance * 10) / 10.0,
                "Location", obj("Address", str(b, "Address"), "City", str(b, "City"), "State", str(b, "State"), "PostalCode", str(b, "PostalCode"),
                        "Latitude", dbl(b, "Latitude", 0), "Longitude", dbl(b, "Longitude", 0)));
    }

    Resp rgs(Req req, String rest) {
        if (rest.equals("authenticate")) {
            JsonObject body = req.obj();
            if (!credential(5, "rgs_username").equals(str(body, "username")) || !credential(5, "rgs_password").equals(str(body, "password"))) {
                return Resp.status(401, obj("message", "Invalid username or password."));
            }
            return Resp.json(obj("token", issue("rgs", "api")));
        }
        if (subject("rgs", req.header("Authorization")) == null) return Resp.status(401, obj("message", "Authorization has been denied for this request."));
        JsonObject body = req.obj();
        if (rest.equals("search")) {
            long id = (long) dbl(body, "eRecruitId", 0);
            String brand = req.query.get("brandId");
            JsonArray out = new JsonArray();
            for (JsonObject j : jobs()) {
                if (brand != null && !brand.equals(str(j, "brand_code"))) continue;
                JsonObject u = userByERecruit(id);
                boolean byJob = id != 0 && u == null;
                if (byJob && num(j, "id", -1) != id) continue;
                if (!matches(j, str(body, "keywords"))) continue;
                String where = str(body, "postalCode") != null ? str(body, "postalCode") : str(body, "state");
                if (where != null && !where.isEmpty() && !where.equalsIgnoreCase(str(j, "state")) && !where.equals(str(j, "postal_code"))) continue;
                out.add(rgsJob(j));
            }
            return Resp.json(obj("SearchResults", out));
        }
        if (rest.equals("apply")) {
            JsonObject u = candidate((long) dbl(body, "candidateERecruitId", -1));
            long jobId = (long) dbl(body, "positionERecruitId", -1);
            if (u == null || job(jobId) == null) return Resp.status(400, obj("message", "Unknown candidate or position."));
            if (application(jobId, str(u, "ext_employee_id")) != null) return Resp.status(409, obj("message", "Already applied."));
            apply(jobId, u, "Submitted");
            return Resp.empty(200);
        }
        if (rest.startsWith("branches/")) {
            int radius = Integer.parseInt(req.query.getOrDefault("radius", "50"));
            JsonArray out = new JsonArray();
            for (JsonElement e : list(data, "branches")) {
                JsonObject b = e.getAsJsonObject();
                double d;
                if (rest.equals("branches/coordinates")) {
                    d = miles(Double.parseDouble(req.query.getOrDefault("latitude", "0")), Double.parseDouble(req.query.getOrDefault("longitude", "0")), dbl(b, "Latitude", 0), dbl(b, "Longitude", 0));
                } else {
                    d = str(b, "PostalCode").equals(req.query.get("postalCode")) ? 0 : Double.MAX_VALUE;
                }
                if (d <= radius) out.add(rgsBranch(b, d));
            }
            return Resp.json(out);
        }
        return Resp.status(404, obj("message", "Unknown RGS path " + rest));
    }

    // endregion

    // region TempWorks

    JsonObject twJob(JsonObject j, Double lat, Double lon) {
        int distance = lat == null || lon == null ? 0 : (int) Math.round(miles(lat, lon, dbl(j, "latitude", 0), dbl(j, "longitude", 0)));
        String start = LocalDate.now(ZoneOffset.UTC).plusDays(num(j, "start_days", 0)) + "T00:00:00";
        return obj("jobBoardUrl", "http://{host}/tempworks/JobBoard/JobOrders/" + str(j, "id"), "municipality", str(j, "city"), "region", str(j, "state"),
                "category", str(j, "category"), "dateOrderTaken", LocalDate.now(ZoneOffset.UTC).minusDays(7) + "T00:00:00", "jobDescription", str(j, "description"),
                "jobTitle", str(j, "title"), "payRate", dbl(j, "pay_rate", 0), "postalCode", str(j, "postal_code"), "jobOrderId", j.get("id"),
                "orderType", "Temporary", "jobOrderType", "Temporary", "startDate", start, "branchName", str(j, "branch"), "distance", distance,
                "orderId", j.get("id"), "payFrequency", "Weekly", "address", obj("municipality", str(j, "city"), "region", str(j, "state"), "postalCode", str(j, "postal_code")),
                "skills", list(j, "skills"));
    }

    Resp tempWorks(Req req, String rest) {
        if (!twAuthorized(req)) return Resp.status(401, obj("message", "Invalid x-tw-token."));
        String[] p = parts(rest);
        if (p.length >= 3 && p[0].equals("Employees") && (p[2].equals("paychecks") || p[2].equals("PayrollSetup"))) return payStub(req, rest);
        if (p.length >= 2 && p[0].equals("JobBoard") && p[1].equals("JobOrders")) {
            if (p.length == 3) {
                JsonObject j = job(Long.parseLong(p[2]));
                return j == null ? Resp.status(404, obj("message", "Job order " + p[2] + " not found.")) : Resp.json(twJob(j, null, null));
            }
            Map<String, String> q = req.query;
            Double lat = q.containsKey("latitude") ? Double.valueOf(q.get("latitude")) : null;
            Double lon = q.containsKey("longitude") ? Double.valueOf(q.get("longitude")) : null;
            int distance = Integer.parseInt(q.getOrDefault("distance", "0"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject j : jobs()) {
                if (!matches(j, q.get("keywords"))) continue;
                if (q.containsKey("postalCode") && !q.get("postalCode").equals(str(j, "postal_code"))) continue;
                if (lat != null && lon != null && distance > 0 && miles(lat, lon, dbl(j, "latitude", 0), dbl(j, "longitude", 0)) > distance) continue;
                found.add(j);
            }
            int skip = Integer.parseInt(q.getOrDefault("skip", "0"));
            int take = Integer.parseInt(q.getOrDefault("take", "20"));
            JsonArray out = new JsonArray();
            for (int i = skip; i < Math.min(found.size(), skip + take); i++) out.add(twJob(found.get(i), lat, lon));
            return Resp.json(obj("data", out, "totalCount", found.size()));
        }
        if (p.length >= 2 && p[0].equals("JobOrders")) {
            long id = Long.parseLong(p[1]);
            JsonObject j = job(id);
            if (j == null) return Resp.status(404, obj("message", "Job order " + id + " not found."));
            if (p.length == 2) return Resp.json(twJob(j, null, null));
            if (p.length == 3 && p[2].equals("Candidates") && req.is("POST")) {
                JsonObject u = userByEmployeeId(str(req.obj(), "employeeId"));
                if (u == null) return Resp.status(400, obj("message", "Unknown employee."));
                if (application(id, str(u, "ext_employee_id")) != null) return Resp.status(409, obj("message", "Already a candidate."));
                JsonObject a = apply(id, u, "Applied");
                return Resp.json(obj("jobOrderCandidateId", a.get("id")));
            }
            if (p.length == 4 && p[2].equals("Candidates")) {
                for (JsonElement e : list(data, "applications")) {
                    JsonObject a = e.getAsJsonObject();
                    // The app names the candidate by the employee id (AvailableSessionPresenter's applied TempWorks jobs)
                    if (num(a, "job_id", -1) == id && (p[3].equals(str(a, "id")) || p[3].equals(str(a, "employee_id")))) {
                        a.addProperty("status", "Status " + str(req.obj(), "jobOrderCandidateStatusId"));
                        a.add("candidate_status_id", req.obj().get("jobOrderCandidateStatusId"));
                        return Resp.empty(200);
                    }
                }
                return Resp.status(404, obj("message", "Candidate " + p[3] + " not found."));
            }
        }
        if (p.length >= 3 && p[0].equals("Employees")) {
            JsonObject u = userByEmployeeId(p[1]);
            if (u == null) return Resp.status(404, obj("message", "Employee " + p[1] + " not found."));
            if (p[2].equals("Workflows") && p.length == 3) {
                JsonArray out = new JsonArray();
                for (JsonElement e : list(data, "workflows")) {
                    JsonObject w = e.getAsJsonObject();
                    if (!p[1].equals(str(w, "employee_id"))) continue;
                    out.add(obj("workflowInstanceId", str(w, "workflowInstanceId"), "workflow", str(w, "workflow"),
                            "dateCreated", LocalDate.now(ZoneOffset.UTC).minusDays(num(w, "days_ago", 0)) + "T00:00:00"));
                }
                return Resp.json(obj("data", out, "totalCount", out.size()));
            }
            if (p[2].equals("Workflows") && p.length == 5 && p[4].equals("Authenticate")) {
                for (JsonElement e : list(data, "workflows")) {
                    JsonObject w = e.getAsJsonObject();
                    if (p[1].equals(str(w, "employee_id")) && p[3].equals(str(w, "workflowInstanceId"))) {
                        return Resp.json(obj("url", "http://{host}/employstream/sign/" + p[3] + "?token=" + issue("sign", p[3])));
                    }
                }
                return Resp.status(404, obj("message", "Workflow " + p[3] + " not found."));
            }
            if (p[2].equals("Availability") && req.is("POST")) {
                String date = str(req.obj(), "date");
                JsonArray days = bag(u, "_availability");
                for (JsonElement d : days) {
                    if (date != null && date.equals(str(d.getAsJsonObject(), "date"))) return Resp.status(409, obj("message", "Availability already recorded for " + date + "."));
                }
                days.add(obj("date", date, "availabilityStatusId", req.obj().get("availabilityStatusId")));
                return Resp.json(obj("employeeId", p[1], "date", date, "availabilityStatusId", req.obj().get("availabilityStatusId")));
            }
        }
        return Resp.status(404, obj("message", "Unknown TempWorks path " + rest));
    }

    // endregion

    // region EmployStream

    Resp employStreamAuth(Req req, String rest) {
        if (rest.equals("oauth/token")) {
            JsonObject info = partnerInfo(1);
            JsonObject body = req.obj();
            if (!str(info, "client_id").equals(str(body, "client_id")) || !str(info, "client_secret").equals(str(body, "client_secret"))) {
                return Resp.status(401, obj("error", "access_denied", "error_description", "Unauthorized"));
            }
            return Resp.json(obj("access_token", issue("es", "client"), "expires_in", 86400, "token_type", "Bearer"));
        }
        if (rest.startsWith("sign/")) {
            String workflow = rest.substring(5);
            // The app opens EmployStream's start signing url with the applicant's token as access_token.
            if (subject("sign", req.query.get("token")) == null && subject("esapp", req.query.get("access_token")) == null) {
                return Resp.html("<html><body><p>This signing link has expired.</p></body></html>");
            }
            return Resp.html("<html><body><h1>Sign documents</h1><p>Workflow " + workflow + "</p></body></html>");
        }
        return Resp.error(404, "Unknown EmployStream path " + rest);
    }

    Resp employStream(Req req, String rest) {
        String auth = req.header("Authorization");
        boolean client = subject("es", auth) != null;
        String applicant = subject("esapp", auth);
        if (!client && applicant == null) return Resp.status(401, obj("message", "Unauthorized"));
        String[] p = parts(rest);
        if (rest.equals("applicants/external")) {
            JsonObject a = applicant("ext_employee_id", req.query.get("id"));
            if (a == null) return Resp.status(404, obj("message", "No applicant with external id " + req.query.get("id") + "."));
            return Resp.json(obj("applicant_id", str(a, "applicant_id")));
        }
        if (p.length == 3 && p[0].equals("workflow") && p[1].equals("applicantActive")) {
            JsonObject a = applicant("applicant_id", p[2]);
            if (a == null) return Resp.status(404, obj("message", "No applicant " + p[2] + "."));
            JsonArray out = new JsonArray();
            for (JsonElement e : list(data, "workflows")) {
                JsonObject w = e.getAsJsonObject();
                // Only the applicant's active workflows: those still to be completed.
                if (!str(a, "ext_employee_id").equals(str(w, "employee_id")) || "Complete".equals(str(w, "status"))) continue;
                out.add(obj("e_verify", null, "id", str(w, "workflowInstanceId"), "name", str(w, "workflow"), "order", str(w, "order"),
                        "status", str(w, "status"), "workflow_id", str(w, "workflowInstanceId")));
            }
            return Resp.json(out);
        }
        if (p.length == 3 && p[0].equals("applicants") && p[2].equals("token")) {
            if (applicant("applicant_id", p[1]) == null) return Resp.status(404, obj("message", "No applicant " + p[1] + "."));
            return Resp.json(obj("access_token", issue("esapp", p[1]), "applicant_id", Integer.parseInt(p[1]),
                    "expiration", LocalDateTime.now(ZoneOffset.UTC).plusHours(1).withNano(0) + "Z"));
        }
        if (rest.equals("applicants/startSigningUrl")) {
            return Resp.json(obj("start_signing_url", "http://{host}/employstream/sign/start"));
        }
        return Resp.status(404, obj("message", "Unknown EmployStream path " + rest));
    }

    // endregion

    // region LinkedIn

    JsonObject member(String token) {
        String code = subject("li", token);
        for (JsonElement m : list(data.getAsJsonObject("linkedin"), "members")) {
            if (code != null && code.equals(str(m.getAsJsonObject(), "code"))) return m.getAsJsonObject();
        }
        return null;
    }

    Resp linkedIn(Req req, String rest) {
        JsonObject li = data.getAsJsonObject("linkedin");
        if (rest.equals("oauth/v2/accessToken")) {
            String code = req.form.get("code");
            boolean known = false;
            for (JsonElement m : list(li, "members")) if (str(m.getAsJsonObject(), "code").equals(code)) known = true;
            if (!known || !str(li, "client_id").equals(req.form.get("client_id"))) {
                return Resp.status(400, obj("error", "invalid_request", "error_description", "Unable to retrieve access token: authorization code not found"));
            }
            return Resp.json(obj("access_token", issue("li", code), "expires_in", 5184000));
        }
        JsonObject m = member(req.query.get("oauth2_access_token"));
        if (m == null) return Resp.status(401, obj("serviceErrorCode", 65600, "message", "Invalid access token", "status", 401));
        if (rest.equals("v2/me")) {
            JsonArray elements = new JsonArray();
            for (int size : new int[]{100, 200, 400, 800}) {
                elements.add(obj("identifiers", arr(obj("identifier", "http://{host}/linkedin/media/" + str(m, "id") + "-" + size + ".jpg"))));
            }
            return Resp.json(obj("id", str(m, "id"),
                    "firstName", obj("localized", obj("en_US", str(m, "first_name"))),
                    "lastName", obj("localized", obj("en_US", str(m, "last_name"))),
                    "profilePicture", obj("displayImage~", obj("elements", elements))));
        }
        if (rest.equals("v2/emailAddress")) {
            return Resp.json(obj("elements", arr(obj("handle", "urn:li:emailAddress:" + str(m, "id"), "handle~", obj("emailAddress", str(m, "email"))))));
        }
        return Resp.status(404, obj("message", "Unknown LinkedIn path " + rest));
    }

    // endregion
}
