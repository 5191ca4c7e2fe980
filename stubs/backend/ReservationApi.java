// Reservation calls (availability from the restaurant's hours and booked seats, create, update, search by e-mail,
// cancel) and wait list calls (SOAP status with quotes per party size, join, update, cancel, details, info record).
// Errors come as HTTP 200 with {"error":...}, which the app's callers show with the server's message.
//
// Test hooks: POST /test/restaurants/{id}/waitlist-hours {"startTime","endTime"} sets a restaurant's wait list hours and
// answers the old ones; POST /test/waitlist/{visitId}/status {"status"} sets a visit's status.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static backend.MenuApi.list;
import static backend.MenuApi.num;
import static backend.MenuApi.obj;
import static backend.Store.str;

final class ReservationApi {
    private static final String VALIDATION = "com.talrino.exceptions.TalrinoValidationException";
    private static final String CLOSED = "atg.droplet.DropletException";
    /** Matched by the app as written. */
    private static final String OVERLAP = "Diner has overlapping reservations. Please try a different slot";
    private static final int MAX_PARTY = 20;
    private static final int LAST_SEATING = 30;
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private ReservationApi() {
    }

    static void register(BackendServer server, Store store) {
        // CheckReservationRequestModel {fullDateReserved, numberOfGuests, startTime, endTime} -> {slots, confirmationCode}.
        server.route("POST", "/api/v1/reservations/{restaurantNumber}/availability", req -> {
            JsonObject body = req.json();
            JsonObject restaurant = store.restaurant(req.params.get("restaurantNumber"));
            String full = String.valueOf(str(body, "fullDateReserved"));
            Calendar day = restaurant == null ? null : OrderApi.day(restaurant, full.length() >= 10 ? full.substring(0, 10) : full);
            BackendServer.Response refused = restaurant == null ? fail(CLOSED, "This restaurant was not found.")
                    : day == null ? fail(VALIDATION, "Please choose a valid date.") : bookable(restaurant, (int) num(body, "numberOfGuests"));
            if (refused != null) {
                return refused;
            }
            int[] hours = OrderApi.hours(restaurant, "OP", day, true);
            if (hours == null) {
                return fail(CLOSED, "The restaurant is closed on the selected date.");
            }
            int from = Math.max(hours[0], Math.max(0, OrderApi.minutes(str(body, "startTime"))));
            int to = Math.min(hours[1] - LAST_SEATING, OrderApi.minutes(str(body, "endTime")) < 0 ? 24 * 60 : OrderApi.minutes(str(body, "endTime")));
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            format.setTimeZone(day.getTimeZone());
            JsonArray slots = new JsonArray();
            for (int m = (from + 14) / 15 * 15; m <= to; m += 15) {
                Calendar slot = at(day, m);
                if (slot.getTimeInMillis() > System.currentTimeMillis() + 15 * 60000L
                        && seatsTaken(store, restaurant, slot, null) + num(body, "numberOfGuests") <= seats(restaurant)) {
                    slots.add(format.format(slot.getTime()));
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("slots", slots);
            answer.addProperty("confirmationCode", code());
            return BackendServer.Response.json(answer);
        });

        // Email -> {"reservations": [...]} of that guest still to come, soonest first.
        server.route("POST", "/api/v1/reservations/search", req -> {
            String email = String.valueOf(str(req.json(), "email"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject r : store.table("reservations").values()) {
                if (active(r) && email.equalsIgnoreCase(str(obj(r, "guestInfo"), "email"))
                        && r.get("time").getAsLong() > System.currentTimeMillis() - 3600000L) {
                    found.add(r);
                }
            }
            found.sort((a, b) -> Long.compare(a.get("time").getAsLong(), b.get("time").getAsLong()));
            JsonArray reservations = new JsonArray();
            for (JsonObject r : found) {
                JsonObject restaurant = store.restaurant(str(r, "restaurantId"));
                Calendar when = Calendar.getInstance(OrderApi.zone(restaurant), Locale.US);
                when.setTimeInMillis(r.get("time").getAsLong());
                SimpleDateFormat date = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
                SimpleDateFormat time = new SimpleDateFormat("h:mm a", Locale.US);
                date.setTimeZone(when.getTimeZone());
                time.setTimeZone(when.getTimeZone());
                JsonObject entry = new JsonObject();
                entry.addProperty("confirmationNumber", str(r, "confirmationNumber"));
                entry.addProperty("confirmationCode", str(r, "confirmationCode"));
                entry.addProperty("restaurantNumber", str(restaurant, "restaurantNumber"));
                entry.addProperty("dateReserved", date.format(when.getTime()));
                entry.addProperty("timeReserved", time.format(when.getTime()));
                entry.addProperty("numberOfGuests", (int) num(r, "numberOfGuests"));
                entry.addProperty("specialInstructions", str(r, "specialInstructions"));
                entry.add("guestInfo", r.get("guestInfo"));
                reservations.add(entry);
            }
            JsonObject answer = new JsonObject();
            answer.add("reservations", reservations);
            return BackendServer.Response.json(answer);
        });

        // ReservationCancelModel {confirmationNumber, email}.
        server.route("POST", "/api/v1/reservations/cancel", req -> {
            JsonObject body = req.json();
            JsonObject r = store.table("reservations").get(String.valueOf(str(body, "confirmationNumber")));
            if (r == null || !active(r) || !String.valueOf(str(body, "email")).equalsIgnoreCase(str(obj(r, "guestInfo"), "email"))) {
                return fail(VALIDATION, "We could not find this reservation.");
            }
            r.addProperty("status", "CANCELLED");
            return confirmation(store, r);
        });

        // ReservationPayloadModel {dateReserved MM/dd/yyyy, timeReserved hh:mm a, numberOfGuests, guestInfo, ...}.
        server.route("POST", "/api/v1/reservations/{restaurantId}$", req -> book(store, req.params.get("restaurantId"), req.json(), null));
        server.route("PUT", "/api/v1/reservations/{restaurantId}$", req -> {
            JsonObject body = req.json();
            JsonObject r = store.table("reservations").get(String.valueOf(str(body, "confirmationNumber")));
            if (r == null || !active(r)) {
                return fail(VALIDATION, "We could not find this reservation.");
            }
            return book(store, req.params.get("restaurantId"), body, r);
        });

        // ---------------------------------------------------------------- wait list

        // SOAP GetLocationWaitListStatusRequest (CorporationID, Number) -> SOAP envelope with status and quotes.
        server.route("POST", "/api/v1/waitlist/status", req -> {
            String number = xml(req.body, "Number");
            JsonObject restaurant = store.restaurant(number != null ? number : String.valueOf(req.query.get("locationNumber")));
            StringBuilder sizes = new StringBuilder();
            String status = restaurant == null ? "NotAvailable" : waitStatus(restaurant);
            for (int size = 2; restaurant != null && size <= 8; size += 2) {
                int[] q = quote(store, restaurant, size, Long.MAX_VALUE);
                sizes.append("<locWaitListStatus:WaitListStatus><locWaitListStatus:PartySize>").append(size)
                        .append("</locWaitListStatus:PartySize><locWaitListStatus:Quotes><locWaitListStatus:Quote>")
                        .append("<locWaitListStatus:LowTime>").append(q[0]).append("</locWaitListStatus:LowTime>")
                        .append("<locWaitListStatus:ExactTime>").append(q[1]).append("</locWaitListStatus:ExactTime>")
                        .append("<locWaitListStatus:HighTime>").append(q[2]).append("</locWaitListStatus:HighTime>")
                        .append("</locWaitListStatus:Quote></locWaitListStatus:Quotes></locWaitListStatus:WaitListStatus>");
            }
            String envelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                    + "<soapenv:Header/><soapenv:Body>"
                    + "<webahd:GetLocationWaitListStatusResponse xmlns:webahd=\"http://www.restaurants.example/Message/WebAheadService\""
                    + " xmlns:locWaitListStatus=\"http://www.restaurants.example/EBO/LocationWaitListStatus\">"
                    + "<locWaitListStatus:LocationWaitListStatus><locWaitListStatus:Status>" + status + "</locWaitListStatus:Status>"
                    + "<locWaitListStatus:WaitListStatusPerSize>" + sizes + "</locWaitListStatus:WaitListStatusPerSize>"
                    + "</locWaitListStatus:LocationWaitListStatus></webahd:GetLocationWaitListStatusResponse>"
                    + "</soapenv:Body></soapenv:Envelope>";
            BackendServer.Response response = new BackendServer.Response(200, envelope);
            response.contentType = "text/xml";
            return response;
        });

        // WebAheadInfoRequest {webAheadInfo: {visitId, ...}}: the app's record of a joined visit.
        server.route("POST", "/api/v1/waitlist/info", req -> {
            JsonObject info = obj(req.json(), "webAheadInfo");
            if (!store.table("visits").containsKey(String.valueOf(str(info, "visitId")))) {
                return fail("VisitNotFound", "We could not find this wait list visit.");
            }
            info.addProperty("receivedAt", System.currentTimeMillis());
            store.table("waitlistInfo").put(str(info, "visitId"), info);
            return success(str(info, "visitId"));
        });

        // CreateWebHeadReq {locationId, restaurantNumber, guestInfo{firstName, lastName, email, phone, numberOfGuest}}.
        server.route("POST", "/api/v1/waitlist", req -> {
            JsonObject body = req.json();
            String number = str(body, "restaurantNumber") != null ? str(body, "restaurantNumber") : String.valueOf(str(body, "locationId"));
            JsonObject restaurant = store.restaurant(number);
            JsonObject guest = obj(body, "guestInfo");
            BackendServer.Response refused = restaurant == null ? fail("VisitNotAllowed", "This restaurant was not found.")
                    : !"Available".equals(waitStatus(restaurant)) ? fail("VisitNotAllowed", "This restaurant is not taking wait list guests right now.")
                    : checkGuest(guest, (int) num(guest, "numberOfGuest"), false);
            if (refused != null) {
                return refused;
            }
            for (JsonObject visit : store.table("visits").values()) {
                JsonObject other = obj(visit, "guestInfo");
                if (waiting(visit) && (digits(str(other, "phone")).equals(digits(str(guest, "phone")))
                        || str(guest, "email") != null && str(guest, "email").equalsIgnoreCase(str(other, "email")))) {
                    return fail("VisitExists", "You are already on the wait list at " + str(store.restaurant(str(visit, "restaurantId")), "name") + ".");
                }
            }
            int size = (int) num(guest, "numberOfGuest");
            int[] q = quote(store, restaurant, size, Long.MAX_VALUE);
            JsonObject visit = new JsonObject();
            visit.addProperty("visitId", OrderApi.digits(9));
            visit.addProperty("restaurantId", str(restaurant, "id"));
            visit.addProperty("status", "Waiting");
            visit.addProperty("joined", System.currentTimeMillis());
            visit.add("guestInfo", guest);
            visit.add("quote", quoteJson(q));
            store.table("visits").put(str(visit, "visitId"), visit);
            return BackendServer.Response.json(waitList(store, visit));
        });

        // CreateWebHeadReq {guestInfo} for a visit: the fields sent replace the stored ones; the quote follows the party size.
        server.route("PUT", "/api/v1/waitlist/{visitId}$", req -> {
            JsonObject visit = store.table("visits").get(req.params.get("visitId"));
            JsonObject guest = obj(req.json(), "guestInfo");
            BackendServer.Response refused = visit == null || !waiting(visit) ? fail("VisitNotFound", "We could not find this wait list visit.")
                    : checkGuest(guest, (int) num(guest, "numberOfGuest"), true);
            if (refused != null) {
                return refused;
            }
            JsonObject stored = obj(visit, "guestInfo");
            for (String key : new String[]{"firstName", "lastName", "email", "phone", "numberOfGuest"}) {
                if (guest.has(key) && !guest.get(key).isJsonNull() && !"0".equals(str(guest, key)) && !str(guest, key).isEmpty()) {
                    stored.add(key, guest.get(key));
                }
            }
            visit.add("quote", quoteJson(quote(store, store.restaurant(str(visit, "restaurantId")), (int) num(stored, "numberOfGuest"),
                    visit.get("joined").getAsLong())));
            return BackendServer.Response.json(waitList(store, visit));
        });

        // CancelWebAHead {email} -> {"status": "SUCCESS"}.
        server.route("POST", "/api/v1/waitlist/{corporationId}/{storeId}/{visitId}/cancel", req -> {
            JsonObject visit = visit(store, req.params.get("visitId"), str(req.json(), "email"));
            if (visit == null || !waiting(visit)) {
                return fail("VisitNotFound", "We could not find this wait list visit.");
            }
            visit.addProperty("status", "Cancelled");
            return success(str(visit, "visitId"));
        });

        // CancelWebAHead {email, includeAllStatusForSameBusinessDay} -> WaitList with the visit's current status.
        server.route("POST", "/api/v1/waitlist/{corporationId}/{storeId}/{visitId}/details", req -> {
            JsonObject visit = visit(store, req.params.get("visitId"), str(req.json(), "email"));
            if (visit == null) {
                return fail("VisitNotFound", "We could not find this wait list visit.");
            }
            return BackendServer.Response.json(waitList(store, visit));
        });

        // Test hook: {"startTime": "00:00:00", "endTime": "23:59:59"} replaces a restaurant's wait list (WL) hours,
        // which the app and the status call read; answers the hours it replaced, so a test can put them back.
        server.route("POST", "/test/restaurants/{restaurantId}/waitlist-hours", req -> {
            JsonObject restaurant = store.restaurant(req.params.get("restaurantId"));
            for (JsonElement e : restaurant == null ? new JsonArray() : restaurant.getAsJsonArray("restHourInfo")) {
                JsonObject hours = e.getAsJsonObject();
                if ("WL".equals(str(obj(hours, "hourCode"), "hourCode"))) {
                    JsonObject old = new JsonObject();
                    for (String key : new String[]{"startTime", "endTime"}) {
                        old.add(key, hours.get(key));
                        hours.add(key, req.json().get(key));
                    }
                    return BackendServer.Response.json(old);
                }
            }
            return BackendServer.Response.error(404, "restaurantNotFound", "No wait list hours for this restaurant.");
        });

        // Test hook: {"status": "Notified" | "Completed" | ...} for a visit.
        server.route("POST", "/test/waitlist/{visitId}/status", req -> {
            JsonObject visit = store.table("visits").get(req.params.get("visitId"));
            if (visit == null) {
                return BackendServer.Response.error(404, "VisitNotFound", "We could not find this wait list visit.");
            }
            visit.addProperty("status", String.valueOf(str(req.json(), "status")));
            visit.addProperty("statusSetByHook", true);
            return BackendServer.Response.json(waitList(store, visit));
        });
    }

    // ---------------------------------------------------------------- reservations

    /** Creates (existing == null) or changes a reservation after validation, hours, overlap and seat checks. */
    private static BackendServer.Response book(Store store, String restaurantId, JsonObject body, JsonObject existing) {
        JsonObject restaurant = store.restaurant(restaurantId);
        int guests = (int) num(body, "numberOfGuests");
        JsonObject guest = obj(body, "guestInfo");
        BackendServer.Response refused = restaurant == null ? fail(CLOSED, "This restaurant was not found.") : bookable(restaurant, guests);
        if (refused == null) {
            refused = checkGuest(guest, guests, false);
        }
        if (refused != null) {
            return refused;
        }
        Calendar when = OrderApi.pickup(restaurant, str(body, "dateReserved"), str(body, "timeReserved"));
        if (when == null) {
            return fail(VALIDATION, "Please choose a valid date and time.");
        }
        int[] hours = OrderApi.hours(restaurant, "OP", when, true);
        int minute = OrderApi.minuteOfDay(when);
        if (hours == null || minute < hours[0] || minute > hours[1] - LAST_SEATING || when.getTimeInMillis() < System.currentTimeMillis()) {
            return fail(CLOSED, "The restaurant is not taking reservations at this time. Please choose another time.");
        }
        for (JsonObject r : store.table("reservations").values()) {
            if (r != existing && active(r) && str(guest, "email").equalsIgnoreCase(str(obj(r, "guestInfo"), "email"))
                    && Math.abs(r.get("time").getAsLong() - when.getTimeInMillis()) < 2 * 3600000L) {
                return fail("OverlappingReservation", OVERLAP);
            }
        }
        if (seatsTaken(store, restaurant, when, existing) + guests > seats(restaurant)) {
            return fail(CLOSED, "This time is no longer available. Please choose another time.");
        }
        JsonObject r = existing != null ? existing : new JsonObject();
        if (existing == null) {
            r.addProperty("confirmationNumber", OrderApi.digits(8));
            r.addProperty("confirmationCode", code());
            r.addProperty("status", "CONFIRMED");
        }
        r.addProperty("restaurantId", str(restaurant, "id"));
        r.addProperty("time", when.getTimeInMillis());
        r.addProperty("numberOfGuests", guests);
        r.addProperty("specialInstructions", str(body, "specialInstructions"));
        guest.addProperty("email", str(guest, "email").toLowerCase(Locale.US));
        r.add("guestInfo", guest);
        store.table("reservations").put(str(r, "confirmationNumber"), r);
        return confirmation(store, r);
    }

    private static BackendServer.Response bookable(JsonObject restaurant, int guests) {
        if (restaurant.has("reservationEnabled") && !MenuApi.flag(restaurant, "reservationEnabled")) {
            return fail(CLOSED, "Reservations are unavailable at this location. Please find another location.");
        }
        return guests < 1 || guests > MAX_PARTY ? fail(VALIDATION, "Reservations are for 1 to " + MAX_PARTY + " guests.") : null;
    }

    /** Guest names, e-mail and 10-digit phone (the e-mail may be missing on a wait list update). */
    private static BackendServer.Response checkGuest(JsonObject guest, int size, boolean update) {
        String email = str(guest, "email");
        if (!update && (isBlank(str(guest, "firstName")) || isBlank(str(guest, "lastName")))) {
            return fail(VALIDATION, "Please enter your first and last name.");
        }
        if (!update && (email == null || !EMAIL.matcher(email).matches()) || update && email != null && !email.isEmpty() && !EMAIL.matcher(email).matches()) {
            return fail(VALIDATION, "Please enter a valid email address.");
        }
        if ((!update || str(guest, "phone") != null) && digits(str(guest, "phone")).length() != 10) {
            return fail(VALIDATION, "Please enter a valid 10-digit phone number.");
        }
        return !update && (size < 1 || size > MAX_PARTY) || size > MAX_PARTY ? fail(VALIDATION, "Parties are from 1 to " + MAX_PARTY + " guests.") : null;
    }

    private static int seats(JsonObject restaurant) {
        return restaurant.has("reservationSeatsPerSlot") ? (int) num(restaurant, "reservationSeatsPerSlot") : 40;
    }

    /** Guests of other live reservations seated within 30 minutes of the time (a table turn). */
    private static int seatsTaken(Store store, JsonObject restaurant, Calendar when, JsonObject except) {
        int taken = 0;
        for (JsonObject r : store.table("reservations").values()) {
            if (r != except && active(r) && str(restaurant, "id").equals(str(r, "restaurantId"))
                    && Math.abs(r.get("time").getAsLong() - when.getTimeInMillis()) < 30 * 60000L) {
                taken += (int) num(r, "numberOfGuests");
            }
        }
        return taken;
    }

    private static BackendServer.Response confirmation(Store store, JsonObject r) {
        JsonObject restaurant = store.restaurant(str(r, "restaurantId"));
        Calendar when = Calendar.getInstance(OrderApi.zone(restaurant), Locale.US);
        when.setTimeInMillis(r.get("time").getAsLong());
        SimpleDateFormat date = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        date.setTimeZone(when.getTimeZone());
        JsonObject c = new JsonObject();
        c.addProperty("confirmationNumber", str(r, "confirmationNumber"));
        c.addProperty("confirmationCode", str(r, "confirmationCode"));
        c.addProperty("status", str(r, "status"));
        c.addProperty("restaurantNumber", str(restaurant, "restaurantNumber"));
        c.addProperty("dateReserved", date.format(when.getTime()));
        c.addProperty("timeReserved", OrderApi.clock(OrderApi.minuteOfDay(when)));
        c.addProperty("numberOfGuests", (int) num(r, "numberOfGuests"));
        JsonObject answer = new JsonObject();
        answer.add("confirmation", c);
        return BackendServer.Response.json(answer);
    }

    private static boolean active(JsonObject r) {
        return "CONFIRMED".equals(str(r, "status"));
    }

    private static Calendar at(Calendar day, int minute) {
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, minute / 60);
        c.set(Calendar.MINUTE, minute % 60);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static String code() {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            sb.append(letters.charAt(OrderApi.RANDOM.nextInt(letters.length())));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- wait list

    /** Available within the wait list hours (WL, else OP) while the restaurant takes wait list guests in the app. */
    private static String waitStatus(JsonObject restaurant) {
        if (restaurant.has("enableWebAheadForApp") && !MenuApi.flag(restaurant, "enableWebAheadForApp")) {
            return "Disabled";
        }
        Calendar now = Calendar.getInstance(OrderApi.zone(restaurant), Locale.US);
        int[] wait = OrderApi.hours(restaurant, "WL", now, false);
        int[] hours = wait != null ? wait : OrderApi.hours(restaurant, "OP", now, true);
        int minute = OrderApi.minuteOfDay(now);
        return hours != null && minute >= hours[0] && minute < hours[1] - (wait != null ? 0 : LAST_SEATING) ? "Available" : "NotAccepting";
    }

    /** Low, exact and high wait in minutes for a party: 8 minutes per party waiting before it, more for bigger tables. */
    private static int[] quote(Store store, JsonObject restaurant, int size, long before) {
        int ahead = 0;
        for (JsonObject visit : store.table("visits").values()) {
            ahead += waiting(visit) && str(restaurant, "id").equals(str(visit, "restaurantId"))
                    && visit.get("joined").getAsLong() < before ? 1 : 0;
        }
        int exact = ahead * 8 + (size > 4 ? 10 : size > 2 ? 5 : 0) + (int) num(restaurant, "baseWaitMinutes");
        return new int[]{Math.max(0, exact - 5), exact, exact == 0 ? 0 : exact + 10};
    }

    private static JsonObject quoteJson(int[] q) {
        JsonObject quote = new JsonObject();
        quote.addProperty("lowTime", String.valueOf(q[0]));
        quote.addProperty("exactTime", String.valueOf(q[1]));
        quote.addProperty("highTime", String.valueOf(q[2]));
        quote.addProperty("units", "minutes");
        return quote;
    }

    /**
     * The visit's status now: a waiting party is notified when its quoted time (at least 5 minutes) is up and
     * completed (seated) 20 minutes later, unless cancelled or set by the test hook.
     */
    private static String status(JsonObject visit) {
        String status = str(visit, "status");
        if (visit.has("statusSetByHook") || !"Waiting".equals(status) && !"Notified".equals(status)) {
            return status;
        }
        long waited = (System.currentTimeMillis() - visit.get("joined").getAsLong()) / 60000L;
        long quoted = (long) num(obj(visit, "quote"), "exactTime");
        long ready = Math.max(quoted, 5);
        return waited >= ready + 20 ? "Completed" : waited >= ready ? "Notified" : "Waiting";
    }

    private static boolean waiting(JsonObject visit) {
        String status = status(visit);
        return "Waiting".equals(status) || "Notified".equals(status) || "NotYetArrived".equals(status);
    }

    private static JsonObject visit(Store store, String visitId, String email) {
        JsonObject visit = store.table("visits").get(visitId);
        String stored = visit == null ? null : str(obj(visit, "guestInfo"), "email");
        return visit != null && (isBlank(stored) || isBlank(email) || stored.equalsIgnoreCase(email)) ? visit : null;
    }

    /** WaitList JSON: place among the restaurant's waiting parties by join time. */
    private static JsonObject waitList(Store store, JsonObject visit) {
        String status = status(visit);
        visit.addProperty("status", status);
        int place = 1;
        for (JsonObject other : store.table("visits").values()) {
            place += other != visit && waiting(other) && str(visit, "restaurantId").equals(str(other, "restaurantId"))
                    && other.get("joined").getAsLong() < visit.get("joined").getAsLong() ? 1 : 0;
        }
        JsonObject restaurant = store.restaurant(str(visit, "restaurantId"));
        JsonObject guest = obj(visit, "guestInfo");
        JsonObject w = new JsonObject();
        w.addProperty("visitId", str(visit, "visitId"));
        w.addProperty("status", status);
        w.addProperty("placeInWaitingList", waiting(visit) ? place : 0);
        w.addProperty("numberOfGuest", (int) num(guest, "numberOfGuest"));
        w.addProperty("phoneNumber", digits(str(guest, "phone")));
        w.addProperty("firstName", str(guest, "firstName"));
        w.addProperty("lastName", str(guest, "lastName"));
        w.addProperty("email", str(guest, "email"));
        w.addProperty("restaurantNumber", str(restaurant, "restaurantNumber"));
        w.addProperty("corporationId", str(restaurant, "corporationId"));
        w.add("quote", visit.get("quote"));
        return w;
    }

    private static BackendServer.Response success(String visitId) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "SUCCESS");
        answer.addProperty("visitId", visitId);
        return BackendServer.Response.json(answer);
    }

    /** The text of the first element with this local name (any namespace prefix), or null. */
    private static String xml(String body, String name) {
        Matcher m = Pattern.compile("<(?:\\w+:)?" + name + ">\\s*([^<]*?)\\s*</").matcher(body);
        return m.find() ? m.group(1).replace("&amp;", "&") : null;
    }

    private static BackendServer.Response fail(String code, String message) {
        return BackendServer.Response.error(200, code, message);
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
