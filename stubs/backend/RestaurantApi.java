// Backend replacement: site settings, text content, restaurants (finder, details, static menu PDF), the app's
// critical-status file, and the two Google Maps web calls the app makes (distance matrix, place
// autocomplete), all computed from the seed files in data/ and the request.
//
// Test hook: the critical-status file (GET /en_us/json/appUpdateNotificationOG.json) starts in normal
// mode. POST /test/app-status with a JSON object replaces the fields it names, e.g.
//   {"appRunMode":"critical","appcriticalModeMessage":"Down for maintenance","appcriticalModeCTA":"OK"}
//   {"appUpdate":{"minimumVersion":"99.0","latestVersion":"99.0","updateMessage":"Please update"}}  (forced update)
//   {"appUpdate":{"latestVersion":"99.0","updateMessage":"A new version is out"}}  (update offered)
// and answers the resulting file; DELETE /test/app-status restores normal mode.
// Test hook: POST /test/restaurants/{id} with a JSON object sets those fields of the restaurant's seed (a null
// removes one), e.g. {"timeZoneInUTC":"GMT-04:00","closedDays":[]}, and answers their previous values.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import static backend.AccountApi.obj;
import static backend.Store.str;

public class RestaurantApi {
    private static final DateTimeFormatter TIME_12 = DateTimeFormatter.ofPattern("h:mm a", Locale.US);
    private static final DateTimeFormatter TIME_24 = DateTimeFormatter.ofPattern("HH:mm:ss", Locale.US);
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US);
    private static final double EARTH_MILES = 3958.8;
    private static final String SPECIAL_LINK = "https://www.restaurant.example/specials?contentName=specials%2F";

    public static void register(BackendServer server, Store store) {
        final JsonObject appStatus = new JsonObject();
        resetAppStatus(appStatus);

        server.route("GET", "/api/v1/site/settings", req -> BackendServer.Response.json(store.seed("site-config.json")));

        server.route("GET", "/api/v1/content/snippets/{contentName}", req -> {
            String name = req.params.get("contentName");
            JsonElement text = obj(content(store), "snippets").get(name);
            if (text == null) {
                return BackendServer.Response.error(404, "contentNotFound", "No content named " + name + ".");
            }
            if (!"json".equalsIgnoreCase(req.query.get("format"))) {
                return html(text.getAsString());
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("name", name);
            entry.add("content", text);
            JsonArray main = new JsonArray();
            main.add(entry);
            JsonObject answer = new JsonObject();
            answer.add("mainContent", main);
            return BackendServer.Response.json(answer);
        });
        for (final String section : new String[]{"faqs", "privacy", "legal"}) {
            server.route("GET", "/api/v1/content/" + section, req -> {
                JsonObject answer = new JsonObject();
                answer.add("mainContent", content(store).get(section));
                return BackendServer.Response.json(answer);
            });
        }

        // HTML pages: the specials list, one special ("specials/<id>"), or a page of content.json.
        server.route("GET", "/api/v1/content/pages/{pageName+}", req -> {
            String page = req.params.get("pageName");
            JsonArray specials = store.seed("specials.json").getAsJsonArray();
            if (page.equals("specials")) {
                StringBuilder sb = new StringBuilder("<html><body><h1>Specials</h1>");
                for (JsonElement e : specials) {
                    JsonObject s = e.getAsJsonObject();
                    sb.append("<div><h2>").append(str(s, "title")).append("</h2><p>").append(str(s, "summary"))
                            .append("</p><a href=\"").append(SPECIAL_LINK).append(str(s, "id")).append("\">See details</a></div>");
                }
                return html(sb.append("</body></html>").toString());
            }
            if (page.startsWith("specials/")) {
                for (JsonElement e : specials) {
                    JsonObject s = e.getAsJsonObject();
                    if (page.substring("specials/".length()).equals(str(s, "id"))) {
                        return html("<html><body><h1>" + str(s, "title") + "</h1><p>" + str(s, "description")
                                + "</p><p>" + str(s, "terms") + "</p></body></html>");
                    }
                }
            }
            JsonElement text = obj(content(store), "pages").get(page);
            return text == null ? BackendServer.Response.error(404, "pageNotFound", "No page named " + page + ".")
                    : html(text.getAsString());
        });

        // Nearest first from latitude/longitude; optional radius in miles; start = offset, end = page size.
        server.route("GET", "/api/v1/restaurants", req -> {
            double lat;
            double lng;
            try {
                lat = Double.parseDouble(req.query.get("latitude"));
                lng = Double.parseDouble(req.query.get("longitude"));
            } catch (RuntimeException e) {
                return BackendServer.Response.error(400, "invalidLocation", "latitude and longitude are required.");
            }
            String radius = req.query.get("radius");
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : store.restaurants()) {
                JsonObject r = summary(e.getAsJsonObject());
                double miles = miles(lat, lng, r.get("latitude").getAsDouble(), r.get("longitude").getAsDouble());
                if (radius == null || radius.isEmpty() || miles <= Double.parseDouble(radius)) {
                    r.addProperty("distance", Math.round(miles * 100) / 100.0);
                    found.add(r);
                }
            }
            Collections.sort(found, (a, b) -> Double.compare(a.get("distance").getAsDouble(), b.get("distance").getAsDouble()));
            int start = Math.min(found.size(), Math.max(0, number(req.query.get("start"), 0)));
            int end = Math.min(found.size(), start + Math.max(0, number(req.query.get("end"), found.size())));
            JsonArray page = new JsonArray();
            for (JsonObject r : found.subList(start, end)) {
                page.add(r);
            }
            JsonObject answer = new JsonObject();
            answer.add("restaurants", page);
            return BackendServer.Response.json(answer);
        });
        server.route("GET", "/api/v1/restaurants/by-number/{restaurantNumber}", req -> details(store, req.params.get("restaurantNumber")));
        server.route("GET", "/api/v1/restaurants/{restaurantId}", req -> details(store, req.params.get("restaurantId")));
        // A restaurant's static menu (restStaticMenuLink ".../menus/<id>.pdf"): its menu items and prices, one PDF page.
        server.route("GET", "/menus/{file}", req -> {
            JsonObject restaurant = store.restaurant(req.params.get("file").replaceAll("\\.pdf$", ""));
            if (restaurant == null) {
                return BackendServer.Response.error(404, "restaurantNotFound", "No menu " + req.params.get("file") + ".");
            }
            List<String> lines = new ArrayList<>();
            lines.add(str(restaurant, "name") + " - Menu");
            for (JsonElement e : MenuApi.list(MenuApi.menu(store), "items")) {
                JsonObject sku = MenuApi.list(e.getAsJsonObject(), "skus").get(0).getAsJsonObject();
                lines.add(String.format(Locale.US, "%s  $%.2f", str(e.getAsJsonObject(), "name"), MenuApi.num(sku, "price")));
            }
            BackendServer.Response response = new BackendServer.Response(200, pdf(lines));
            response.contentType = "application/pdf";
            return response;
        });

        server.route("GET", "/en_us/json/appUpdateNotificationOG.json", req -> {
            synchronized (appStatus) {
                return BackendServer.Response.json(appStatus.deepCopy());
            }
        });
        server.route("POST", "/test/app-status", req -> {
            synchronized (appStatus) {
                for (Map.Entry<String, JsonElement> e : req.json().entrySet()) {
                    appStatus.add(e.getKey(), e.getValue());
                }
                return BackendServer.Response.json(appStatus.deepCopy());
            }
        });
        server.route("DELETE", "/test/app-status", req -> {
            synchronized (appStatus) {
                resetAppStatus(appStatus);
                return BackendServer.Response.json(appStatus.deepCopy());
            }
        });
        server.route("POST", "/test/restaurants/{id}", req -> {
            JsonObject seed = store.restaurant(req.params.get("id"));
            if (seed == null) {
                return BackendServer.Response.error(404, "restaurantNotFound", "No restaurant " + req.params.get("id") + ".");
            }
            JsonObject previous = new JsonObject();
            synchronized (seed) {
                for (Map.Entry<String, JsonElement> e : req.json().entrySet()) {
                    previous.add(e.getKey(), seed.has(e.getKey()) ? seed.get(e.getKey()) : JsonNull.INSTANCE);
                    if (e.getValue().isJsonNull()) {
                        seed.remove(e.getKey());
                    } else {
                        seed.add(e.getKey(), e.getValue());
                    }
                }
            }
            return BackendServer.Response.json(previous);
        });

        // Google Distance Matrix: driving distance and time estimated from the straight-line distance.
        server.route("GET", "/maps/api/distancematrix/json", req -> {
            // The request's key, units, mode and departure-time parameters are never read, unlike
            // the Google Distance Matrix service, which uses them. Origins or destinations given
            // as addresses or place ids, which Google geocodes, make the whole answer
            // INVALID_REQUEST here, because only "lat,lng" pairs parse.
            List<double[]> origins = points(req.query.get("origins"));
            List<double[]> destinations = points(req.query.get("destinations"));
            JsonObject answer = new JsonObject();
            JsonArray rows = new JsonArray();
            answer.add("rows", rows);
            if (origins == null || destinations == null) {
                answer.addProperty("status", "INVALID_REQUEST");
                return BackendServer.Response.json(answer);
            }
            for (double[] o : origins) {
                JsonArray elements = new JsonArray();
                for (double[] d : destinations) {
                    // Google measures along the road network. Here the great-circle distance is
                    // scaled by 1.3 and driven at a flat 30 mph. So 10 straight miles give 13 road
                    // miles, 20921 m and 1560 s, shown as "13.0 mi" and "26 mins".
                    double roadMiles = miles(o[0], o[1], d[0], d[1]) * 1.3;
                    long seconds = Math.round(roadMiles / 30 * 3600);
                    JsonObject element = new JsonObject();
                    // The text is always in miles, or feet under 0.1 mile, whatever the units
                    // parameter says, where Google follows that parameter. The value stays in
                    // meters, as in Google.
                    element.add("distance", textValue(roadMiles < 0.1 ? Math.round(roadMiles * 5280) + " ft"
                            : String.format(Locale.US, "%.1f mi", roadMiles), Math.round(roadMiles * 1609.344)));
                    element.add("duration", textValue(duration(seconds), seconds));
                    // Every element is OK here, while Google can answer NOT_FOUND or ZERO_RESULTS
                    // for a single element when a point cannot be geocoded or no route exists.
                    element.addProperty("status", "OK");
                    elements.add(element);
                }
                JsonObject row = new JsonObject();
                row.add("elements", elements);
                rows.add(row);
            }
            answer.addProperty("status", "OK");
            return BackendServer.Response.json(answer);
        });

        // Places autocomplete over the seed restaurants: cities, or with digits in the input postal codes.
        server.route("GET", "/maps/api/place/autocomplete/json", req -> {
            // Only the seed restaurants' addresses are searched, not Google's place database. The
            // key, sessiontoken, location and language parameters that Google's Places
            // Autocomplete uses are ignored.
            String input = req.query.get("input") == null ? "" : req.query.get("input").trim().toLowerCase(Locale.US);
            String components = req.query.get("components") == null ? "" : req.query.get("components").toUpperCase(Locale.US);
            // Google applies the (regions) type filter only when asked for it. Here any digit in
            // the input also switches to postal-code matching, so "30" is checked only against zip
            // codes even without a types parameter.
            boolean regions = "(regions)".equals(req.query.get("types")) || input.matches(".*\\d.*");
            Map<String, String> predictions = new LinkedHashMap<>();
            for (JsonElement e : store.restaurants()) {
                JsonObject address = obj(e.getAsJsonObject(), "address");
                String country = str(address, "country") == null ? "US" : str(address, "country");
                if (input.isEmpty() || (!components.isEmpty() && !components.contains("COUNTRY:" + country))) {
                    continue;
                }
                String countryName = "CA".equals(country) ? "Canada" : "USA";
                String city = str(address, "city") + ", " + str(address, "state");
                String zip = str(address, "zipCode");
                if (regions && zip != null && zip.toLowerCase(Locale.US).startsWith(input)) {
                    predictions.put(city + " " + zip + ", " + countryName, "postal_code");
                } else if (!regions && city.toLowerCase(Locale.US).startsWith(input)) {
                    predictions.put(city + ", " + countryName, "locality");
                } else if (req.query.get("types") == null && str(address, "lineOne").toLowerCase(Locale.US).contains(input)) {
                    predictions.put(str(address, "lineOne") + ", " + city + ", " + countryName, "street_address");
                }
            }
            JsonArray list = new JsonArray();
            for (Map.Entry<String, String> p : predictions.entrySet()) {
                // Predictions carry only description, place_id and types. They lack the
                // matched_substrings, structured_formatting and terms fields that Google's
                // autocomplete answers include.
                JsonObject prediction = new JsonObject();
                prediction.addProperty("description", p.getKey());
                // Google's place_id is an opaque id meant for Place Details. Here it is the
                // description with every run of characters other than letters and digits turned
                // into a dash, so "Austin, TX, USA" gives "Austin-TX-USA".
                prediction.addProperty("place_id", p.getKey().replaceAll("[^A-Za-z0-9]+", "-"));
                JsonArray types = new JsonArray();
                types.add(p.getValue());
                types.add("geocode");
                prediction.add("types", types);
                list.add(prediction);
            }
            JsonObject answer = new JsonObject();
            answer.add("predictions", list);
            answer.addProperty("status", list.size() == 0 ? "ZERO_RESULTS" : "OK");
            return BackendServer.Response.json(answer);
        });
    }

    private static BackendServer.Response details(Store store, String idOrNumber) {
        JsonObject seed = store.restaurant(idOrNumber);
        return seed == null ? BackendServer.Response.error(404, "restaurantNotFound", "No restaurant " + idOrNumber + ".")
                : BackendServer.Response.json(detail(seed));
    }

    /** A restaurant as RestaurantDetail JSON: the seed plus weeklyHours and workHours computed from its restHourInfo. */
    public static JsonObject detail(JsonObject seed) {
        JsonObject r = seed.deepCopy();
        ZoneId zone = TimeZone.getTimeZone(str(r, "timeZoneInUTC") == null ? "America/New_York" : str(r, "timeZoneInUTC")).toZoneId();
        LocalDate today = LocalDate.now(zone);
        List<String> closed = new ArrayList<>();
        for (JsonElement e : list(r, "closedDays")) {
            closed.add(e.getAsString());
        }
        JsonArray weekly = new JsonArray();
        for (JsonElement e : list(r, "restHourInfo")) {
            JsonObject h = e.getAsJsonObject();
            if ("HOM_REST".equals(code(h))) {
                continue;
            }
            for (int day = h.get("startDayOfWeek").getAsInt(); day <= h.get("endDayOfWeek").getAsInt(); day++) {
                LocalDate date = today.plusDays((day - dayOfWeek(today) + 7) % 7);
                if (!covers(h, date, zone)) {
                    continue;
                }
                JsonObject w = new JsonObject();
                w.addProperty("dayOfWeek", day);
                w.add("startDayOfWeek", h.get("startDayOfWeek"));
                w.add("endDayOfWeek", h.get("endDayOfWeek"));
                w.addProperty("hourCode", code(h));
                w.addProperty("hourTypeDesc", str(obj(h, "hourCode"), "hourTypeName"));
                w.addProperty("startTime", LocalTime.parse(str(h, "startTime")).format(TIME_12));
                w.addProperty("endTime", LocalTime.parse(str(h, "endTime")).format(TIME_12));
                w.addProperty("holidayToday", closed.contains(date.format(DATE)));
                w.add("displayOrder", h.get("displayOrder"));
                w.add("message", h.get("message"));
                w.addProperty("hideRestHour", "true".equals(str(h, "hideRestHour")));
                w.addProperty("showMessageOnly", "true".equals(str(h, "showMessageOnly")));
                weekly.add(w);
            }
        }
        r.add("weeklyHours", weekly);
        // The seven days from today: "OP" hours open/close the day, the other hour kinds are its details.
        JsonArray work = new JsonArray();
        for (int i = 0; i < 7; i++) {
            LocalDate date = today.plusDays(i);
            JsonObject day = new JsonObject();
            day.addProperty("dayId", date.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US));
            day.addProperty("open", "00:00:00");
            day.addProperty("close", "00:00:00");
            day.addProperty("holiday", true);
            JsonArray details = new JsonArray();
            for (JsonElement e : weekly) {
                JsonObject w = e.getAsJsonObject();
                if (w.get("dayOfWeek").getAsInt() != dayOfWeek(date)) {
                    continue;
                }
                String open = LocalTime.parse(str(w, "startTime"), TIME_12).format(TIME_24);
                String close = LocalTime.parse(str(w, "endTime"), TIME_12).format(TIME_24);
                if ("OP".equals(str(w, "hourCode"))) {
                    day.addProperty("open", open);
                    day.addProperty("close", close);
                    day.addProperty("holiday", closed.contains(date.format(DATE)));
                    day.add("message", w.get("message"));
                } else if (!"WEBAHEAD".equalsIgnoreCase(str(w, "hourTypeDesc"))) {
                    JsonObject d = new JsonObject();
                    d.addProperty("hourCode", str(w, "hourCode"));
                    d.addProperty("serviceName", str(w, "hourTypeDesc"));
                    d.addProperty("open", open);
                    d.addProperty("close", close);
                    d.add("displayOrder", w.get("displayOrder"));
                    details.add(d);
                }
            }
            day.add("details", details);
            work.add(day);
        }
        r.add("workHours", work);
        return r;
    }

    /** A finder result (SearchResultRestaurant): the detail plus its wait-list hours and whether the wait list is open now. */
    private static JsonObject summary(JsonObject seed) {
        JsonObject r = detail(seed);
        ZoneId zone = TimeZone.getTimeZone(str(r, "timeZoneInUTC")).toZoneId();
        LocalDate today = LocalDate.now(zone);
        LocalTime now = LocalTime.now(zone);
        JsonArray waitList = new JsonArray();
        boolean open = false;
        for (JsonElement e : list(r, "restHourInfo")) {
            JsonObject h = e.getAsJsonObject();
            if ("WL".equals(code(h))) {
                waitList.add(h);
                int day = dayOfWeek(today);
                open |= covers(h, today, zone) && day >= h.get("startDayOfWeek").getAsInt() && day <= h.get("endDayOfWeek").getAsInt()
                        && !now.isBefore(LocalTime.parse(str(h, "startTime"))) && now.isBefore(LocalTime.parse(str(h, "endTime")));
            }
        }
        r.add("restaurantWLHours", waitList);
        r.addProperty("waitListOpen", open);
        return r;
    }

    /** A one-page PDF (Helvetica, ASCII) with the lines one under the other. */
    static String pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 11 Tf 50 770 Td 14 TL");
        for (String line : lines.subList(0, Math.min(lines.size(), 52))) {
            text.append(" (").append(line.replaceAll("[^ -~]", "?").replaceAll("([()\\\\])", "\\\\$1")).append(")'");
        }
        text.append(" ET");
        String[] objects = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 612 792]/Resources<</Font<</F1 4 0 R>>>>/Contents 5 0 R>>",
                "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>",
                "<</Length " + text.length() + ">>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format(Locale.US, "%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        return pdf.append(xref).append("trailer\n<</Size 6/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n").toString();
    }

    private static void resetAppStatus(JsonObject status) {
        for (String key : new ArrayList<>(status.keySet())) {
            status.remove(key);
        }
        status.addProperty("appRunMode", "normal");
        status.addProperty("appcriticalModeMessage", "");
        status.addProperty("appcriticalModeCTA", "");
        JsonObject update = new JsonObject();
        update.addProperty("updateMessage", "");
        update.addProperty("minimumVersion", "0");
        update.addProperty("latestVersion", "0");
        status.add("appUpdate", update);
    }

    private static JsonObject content(Store store) {
        return store.seed("content.json").getAsJsonObject();
    }

    private static BackendServer.Response html(String text) {
        BackendServer.Response response = new BackendServer.Response(200, text);
        response.contentType = "text/html";
        return response;
    }

    /** Calendar numbering of the app's hours: Sunday 1 to Saturday 7. */
    private static int dayOfWeek(LocalDate date) {
        return date.getDayOfWeek().getValue() % 7 + 1;
    }

    /** Whether an hours entry's startDate..endDate (epoch ms) covers the date. */
    private static boolean covers(JsonObject h, LocalDate date, ZoneId zone) {
        long dayStart = date.atStartOfDay(zone).toInstant().toEpochMilli();
        return obj(h, "startDate").get("time").getAsLong() < dayStart + 86400000L && obj(h, "endDate").get("time").getAsLong() >= dayStart;
    }

    private static String code(JsonObject h) {
        return str(obj(h, "hourCode"), "hourCode");
    }

    private static JsonArray list(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** Great-circle distance in miles. */
    private static double miles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_MILES * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** "lat,lng|lat,lng" as points, or null when any is not a coordinate pair. */
    private static List<double[]> points(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        List<double[]> points = new ArrayList<>();
        for (String pair : text.split("\\|")) {
            String[] parts = pair.split(",");
            try {
                points.add(new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())});
            } catch (RuntimeException e) {
                return null;
            }
        }
        return points;
    }

    private static String duration(long seconds) {
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        if (minutes < 60) {
            return minutes + (minutes == 1 ? " min" : " mins");
        }
        long hours = minutes / 60;
        String text = hours + (hours == 1 ? " hour" : " hours");
        return minutes % 60 == 0 ? text : text + " " + minutes % 60 + (minutes % 60 == 1 ? " min" : " mins");
    }

    private static JsonObject textValue(String text, long value) {
        JsonObject o = new JsonObject();
        o.addProperty("text", text);
        o.addProperty("value", value);
        return o;
    }

    private static int number(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
