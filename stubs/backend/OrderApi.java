// To-go order calls: pick-up capacity slots, pricing the cart (create order), submitting it with its payment, order
// history and details, e-mail receipts, curbside pick-up status, pick-up time holds and feedback.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static backend.MenuApi.flag;
import static backend.MenuApi.list;
import static backend.MenuApi.num;
import static backend.MenuApi.obj;
import static backend.MenuApi.round2;
import static backend.Store.str;

final class OrderApi {
    static final SecureRandom RANDOM = new SecureRandom();
    /** The server-side cart: its cookie carries the draft order id between create-order calls. */
    private static final String CART_COOKIE = "OG_CART";
    private static final long HOLD_MILLIS = 15 * 60 * 1000L;

    private OrderApi() {
    }

    static void register(BackendServer server, Store store) {
        // Query date (MM/dd/yyyy), restaurantId; CapacitySlotResponse: the slots already full for that day.
        server.route("GET", "/api/v1/capacity-slots", req -> {
            JsonObject restaurant = store.restaurant(String.valueOf(req.query.get("restaurantId")));
            Calendar day = restaurant == null ? null : day(restaurant, req.query.get("date"));
            if (day == null) {
                return BackendServer.Response.error(400, "invalidRequest", "Unknown restaurant or date.");
            }
            JsonArray unavailable = new JsonArray();
            JsonArray available = new JsonArray();
            int[] hours = hours(restaurant, "OTG", day, true);
            int interval = siteInt(store, "togoTimeInterval", 15);
            boolean capacity = !restaurant.has("enableOrderCapacity") || flag(restaurant, "enableOrderCapacity");
            for (int start = hours == null ? 0 : hours[0]; hours != null && start < hours[1]; start += interval) {
                int taken = slotUse(store, restaurant, day, start, interval, null);
                JsonObject slot = new JsonObject();
                slot.addProperty("startTime", clock(start));
                slot.addProperty("endTime", clock(start + interval - 1));
                slot.addProperty("lowInventory", taken == capacity(store, restaurant) - 1);
                (capacity && taken >= capacity(store, restaurant) ? unavailable : available).add(slot);
            }
            JsonObject slots = new JsonObject();
            slots.add("unavailableSlots", unavailable);
            slots.add("availableSlots", available);
            JsonObject success = new JsonObject();
            success.add("capacitySlots", slots);
            JsonObject answer = new JsonObject();
            answer.add("successResponse", success);
            return BackendServer.Response.json(answer);
        });

        // CreateOrders (pageName "cart", "payment", ...) -> OrdersModel priced from the menu.
        server.route("POST", "/api/v1/orders", req -> {
            JsonObject body = req.json();
            Priced priced = price(store, body, !"cart".equalsIgnoreCase(str(body, "pageName")));
            if (priced.error != null) {
                return priced.error;
            }
            String cart = req.cookie(CART_COOKIE);
            String orderId = cart != null && store.table("drafts").containsKey(cart) ? cart : digits(9);
            JsonObject draft = new JsonObject();
            draft.add("request", body);
            draft.add("ordersModel", priced.ordersModel(orderId));
            store.table("drafts").put(orderId, draft);
            return BackendServer.Response.json(draft.get("ordersModel"))
                    .header("Set-Cookie", CART_COOKIE + "=" + orderId + "; Path=/");
        });

        // SubmitOrderModel: prices again, checks the pick-up slot, charges the payment and places the order.
        server.route("POST", "/api/v1/orders/submit", req -> submit(store, req));

        // Query orderTypes ("-365": days back), offset, limit; body UserId -> {"orders": [Order]} newest first, or
        // {"error": ...} when there are none.
        server.route("POST", "/api/v1/orders/history", req -> {
            JsonObject account = store.account(req);
            if (account == null && str(req.json(), "userId") != null) {
                account = store.accounts.get(str(req.json(), "userId"));
            }
            if (account == null) {
                return BackendServer.Response.error(401, "loginRequired", "Please sign in to see your orders.");
            }
            String days = req.query.getOrDefault("orderTypes", "-365").replaceAll("[^0-9]", "");
            long since = System.currentTimeMillis() - (days.isEmpty() ? 365L : Long.parseLong(days)) * 86400000L;
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject order : store.table("orders").values()) {
                if (owns(account, order) && order.get("submittedDateTimeStamp").getAsLong() >= since) {
                    mine.add(order);
                }
            }
            mine.sort((a, b) -> Long.compare(b.get("submittedDateTimeStamp").getAsLong(), a.get("submittedDateTimeStamp").getAsLong()));
            int offset = (int) Math.max(0, num(toObject(req.query), "offset"));
            int limit = num(toObject(req.query), "limit") > 0 ? (int) num(toObject(req.query), "limit") : mine.size();
            JsonArray orders = new JsonArray();
            for (int i = offset; i < mine.size() && orders.size() < limit; i++) {
                orders.add(historyEntry(mine.get(i)));
            }
            if (orders.size() == 0) {
                // The app reads "no orders" from an error body on a 200 answer.
                JsonObject none = new JsonObject();
                none.addProperty("code", "noOrdersFound");
                none.addProperty("message", "You have no orders yet.");
                JsonObject answer = new JsonObject();
                answer.add("error", none);
                return BackendServer.Response.json(answer);
            }
            JsonObject answer = new JsonObject();
            answer.add("orders", orders);
            return BackendServer.Response.json(answer);
        });

        // OrderDetailsEmail -> OrderDetails; the e-mail must be the order's (or the order the signed-in guest's).
        server.route("POST", "/api/v1/orders/{orderId}/details", req -> {
            JsonObject order = store.table("orders").get(req.params.get("orderId"));
            String email = str(req.json(), "emailId");
            JsonObject account = store.account(req);
            if (order == null || !(email != null && email.equalsIgnoreCase(str(order, "emailId")) || account != null && owns(account, order))) {
                return BackendServer.Response.error(404, "orderNotFound", "We could not find this order.");
            }
            return BackendServer.Response.json(withStatus(order).get("orderDetails"));
        });

        // EmailTemplateReq for a to-go order or a mobile pay check.
        server.route("POST", "/api/v1/orders/{orderId}/email-receipt", req -> {
            String id = req.params.get("orderId");
            String email = str(req.json(), "emailId");
            if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return BackendServer.Response.error(400, "invalidEmail", "Please enter a valid email address.");
            }
            if (!store.table("orders").containsKey(id) && PaymentApi.check(store, id) == null) {
                return BackendServer.Response.error(404, "orderNotFound", "We could not find this order.");
            }
            JsonObject receipt = new JsonObject();
            receipt.addProperty("orderId", id);
            receipt.addProperty("emailId", email);
            receipt.addProperty("checkNumber", str(req.json(), "checkNumber"));
            receipt.addProperty("sentAt", System.currentTimeMillis());
            store.table("receipts").put(id + "/" + email.toLowerCase(), receipt);
            JsonObject answer = new JsonObject();
            answer.addProperty("status", "SUCCESS");
            answer.addProperty("message", "Your receipt was sent to " + email + ".");
            return BackendServer.Response.json(answer);
        });

        // OrderStatusSummaryPojo of the order whose curbside token (or id) is in the path.
        server.route("GET", "/api/v1/orders/{otId}/pickup-status", req -> {
            JsonObject order = byToken(store, req.params.get("otId"));
            if (order == null) {
                return BackendServer.Response.error(404, "orderNotFound", "We could not find this order.");
            }
            withStatus(order);
            JsonObject name = new JsonObject();
            name.addProperty("firstName", str(obj(obj(order, "orderDetails"), "pickUpInfo"), "firstName"));
            JsonObject summary = new JsonObject();
            summary.addProperty("orderStatus", str(order, "status"));
            summary.add("guestCheckInTime", order.has("guestCheckInTime") ? order.get("guestCheckInTime") : JsonNull.INSTANCE);
            summary.addProperty("isGuestCheckedIn", order.has("guestCheckInTime"));
            summary.add("guestName", name);
            JsonObject answer = new JsonObject();
            answer.add("orderSummary", summary);
            return BackendServer.Response.json(answer);
        });

        // OrderPickUpReqModel: holds a pick-up slot for 15 minutes, or OrderService-800 when it is full.
        server.route("PUT", "/api/v1/orders/pickup-details", req -> {
            JsonObject body = req.json();
            JsonObject restaurant = store.restaurant(String.valueOf(str(body, "restaurantId")));
            Calendar pickup = restaurant == null ? null : pickup(restaurant, str(body, "requestedPickupDate"), str(body, "requestedPickupTime"));
            if (pickup == null) {
                return BackendServer.Response.error(400, "invalidRequest", "Please choose a restaurant, date and time.");
            }
            BackendServer.Response refused = checkSlot(store, restaurant, pickup, req.header("Cookie"));
            if (refused != null) {
                return refused;
            }
            if (req.header("Cookie") != null && !req.header("Cookie").isEmpty()) {
                JsonObject hold = new JsonObject();
                hold.addProperty("restaurantId", str(restaurant, "id"));
                hold.addProperty("pickupTime", pickup.getTimeInMillis());
                hold.addProperty("expires", System.currentTimeMillis() + HOLD_MILLIS);
                store.table("holds").put(req.header("Cookie"), hold);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("status", "SUCCESS");
            answer.addProperty("restaurantId", str(restaurant, "id"));
            answer.addProperty("requestedPickupDate", str(body, "requestedPickupDate"));
            answer.addProperty("requestedPickupTime", clock(minuteOfDay(pickup)));
            return BackendServer.Response.json(answer);
        });

        // FeedbackModel {orderId, rate, comment}.
        server.route("POST", "/api/v1/orders/feedback", req -> {
            JsonObject body = req.json();
            int rate = (int) num(body, "rate");
            if (!store.table("orders").containsKey(String.valueOf(str(body, "orderId")))) {
                return BackendServer.Response.error(404, "orderNotFound", "We could not find this order.");
            }
            if (rate < 1 || rate > 5) {
                return BackendServer.Response.error(400, "invalidRating", "Please rate your order from 1 to 5.");
            }
            body.addProperty("receivedAt", System.currentTimeMillis());
            store.table("feedback").put(str(body, "orderId"), body);
            JsonObject answer = new JsonObject();
            answer.addProperty("status", "SUCCESS");
            answer.addProperty("message", "Thank you for your feedback.");
            return BackendServer.Response.json(answer);
        });

        // Test hook: the feedback stored for an order (404 when none).
        server.route("GET", "/test/feedback/{orderId}", req -> {
            JsonObject feedback = store.table("feedback").get(req.params.get("orderId"));
            return feedback == null ? BackendServer.Response.error(404, "feedbackNotFound", "No feedback for this order.")
                    : BackendServer.Response.json(feedback);
        });

        // Test hook: {"status": "CLOSED"...} and/or {"checkIn": true} for an order (by id or curbside token).
        server.route("POST", "/test/orders/{orderId}/status", req -> {
            JsonObject order = byToken(store, req.params.get("orderId"));
            if (order == null) {
                return BackendServer.Response.error(404, "orderNotFound", "We could not find this order.");
            }
            JsonObject body = req.json();
            if (str(body, "status") != null) {
                order.addProperty("status", str(body, "status"));
                order.addProperty("statusSetByHook", true);
            }
            if (flag(body, "checkIn")) {
                SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss", Locale.US);
                time.setTimeZone(zone(store.restaurant(str(order, "restaurantId"))));
                order.addProperty("guestCheckInTime", time.format(new java.util.Date()));
            }
            return BackendServer.Response.json(order);
        });
    }

    // ---------------------------------------------------------------- pricing

    /** A priced cart: the OrdersModel parts, the order detail items, or the refusal. */
    private static final class Priced {
        BackendServer.Response error;
        JsonObject restaurant;
        final JsonArray items = new JsonArray();
        final JsonArray detailItems = new JsonArray();
        final JsonObject pricing = new JsonObject();
        JsonElement couponInfo = JsonNull.INSTANCE;
        long prepAndCookTime;
        boolean greyOut;
        boolean alcohol;

        JsonObject ordersModel(String orderId) {
            JsonObject orders = new JsonObject();
            orders.addProperty("orderId", orderId);
            orders.addProperty("restaurantId", str(restaurant, "id"));
            orders.add("pricingSummary", pricing);
            orders.add("items", items);
            orders.add("couponInfo", couponInfo);
            orders.addProperty("cartContainsAlcoholItem", alcohol);
            orders.addProperty("alcoholLegalAgeText", alcohol ? "You must be 21 or older with a valid ID to pick up alcohol." : null);
            orders.addProperty("invalidAddressWarning", false);
            orders.addProperty("cartHasBag", false);
            JsonObject model = new JsonObject();
            model.add("orders", orders);
            model.addProperty("prepAndCookTime", prepAndCookTime);
            model.addProperty("orderHasGreyoutItem", greyOut);
            model.addProperty("cartHasCateringItem", false);
            return model;
        }
    }

    /**
     * Prices CreateOrders / SubmitOrderModel lines (id, catalogRefId SKU, quantity, options "sku:optionId") from
     * menu.json: SKU price plus options times quantity, coupon, tax. Unavailable (86'd, lunch-only outside lunch)
     * lines are greyed out for the cart and refused (itemNotAvailable / itemMenuPeriodSwitch) when strict.
     */
    private static Priced price(Store store, JsonObject body, boolean strict) {
        Priced p = new Priced();
        p.restaurant = store.restaurant(String.valueOf(str(body, "restaurantId")));
        JsonArray menus = list(body, "menus");
        if (p.restaurant == null || menus.size() == 0) {
            p.error = BackendServer.Response.error(400, "otherExceptions",
                    p.restaurant == null ? "Please choose a restaurant for your order." : "Your cart is empty.");
            return p;
        }
        if (p.restaurant.has("orderToGo") && !flag(p.restaurant, "orderToGo")) {
            p.error = BackendServer.Response.error(400, "otherExceptions", "This restaurant does not take online To Go orders.");
            return p;
        }
        String restaurantId = str(p.restaurant, "id");
        Set<String> unavailable = MenuApi.unavailable(store, restaurantId);
        Calendar pickup = pickup(p.restaurant, str(body, "pickupDate"), str(body, "pickupTime"));
        int[] lunch = pickup == null ? null : hours(p.restaurant, "L", pickup, false);
        Set<String> faults = new LinkedHashSet<>();
        Set<String> timeFaults = new LinkedHashSet<>();
        double subtotal = 0;
        int quantity = 0;
        boolean dessert = false;
        for (JsonElement e : menus) {
            JsonObject line = e.getAsJsonObject();
            JsonObject item = MenuApi.item(store, String.valueOf(str(line, "id")));
            JsonObject sku = item == null ? null : MenuApi.sku(item, str(line, "catalogRefId"));
            if (sku == null) {
                faults.add(str(line, "catalogRefId") != null ? str(line, "catalogRefId") : String.valueOf(str(line, "id")));
                p.items.add(unknownLine(line));
                p.greyOut = true;
                continue;
            }
            String skuId = str(sku, "sku");
            int qty = Math.max(1, (int) num(line, "quantity"));
            boolean out = unavailable.contains(skuId) || unavailable.contains(str(item, "id"));
            boolean byTime = num(sku, "portionSize") == 1 && lunch != null
                    && (minuteOfDay(pickup) < lunch[0] || minuteOfDay(pickup) > lunch[1]);
            if (MenuApi.isAlcohol(item) && !flag(p.restaurant, "alcoholAllowedForToGo") && strict) {
                p.error = BackendServer.Response.error(400, "restNtAllowingAlcoholSep",
                        "This restaurant does not sell " + str(item, "name") + " for To Go orders.");
                return p;
            }
            double unit = num(sku, "price");
            JsonArray options = new JsonArray();
            Set<String> chosen = new LinkedHashSet<>();
            for (JsonElement o : list(line, "options")) {
                String optionId = o.getAsString().contains(":") ? o.getAsString().split(":")[1] : o.getAsString();
                JsonObject found = MenuApi.findOption(store, sku, optionId);
                if (found == null || unavailable.contains(optionId)) {
                    faults.add(optionId);
                    out = true;
                    continue;
                }
                JsonObject option = found.getAsJsonObject("option");
                chosen.add(optionId);
                unit += num(option, "price");
                JsonObject m = new JsonObject();
                m.addProperty("catalogRefId", optionId);
                m.addProperty("configurablePropertyId", str(found, "group"));
                m.addProperty("parentSkuHierarchy", skuId);
                m.addProperty("selectedId", skuId + ":" + optionId);
                m.addProperty("name", str(option, "name"));
                m.addProperty("displayName", str(option, "name"));
                m.addProperty("description", str(option, "name"));
                m.addProperty("optionType", "no".equalsIgnoreCase(str(option, "type")) ? "no" : null);
                m.addProperty("price", num(option, "price"));
                options.add(m);
            }
            String missing = missingChoice(store, sku, chosen);
            if (missing != null && !out) {
                p.error = BackendServer.Response.error(400, "otherExceptions",
                        "Please choose " + missing + " for " + str(item, "name") + ".");
                return p;
            }
            if (out) {
                faults.add(skuId);
            }
            if (byTime) {
                timeFaults.add(skuId);
            }
            double total = round2(unit * qty);
            if (!out && !byTime) {
                subtotal += total;
                quantity += qty;
                dessert |= "DESSERT".equals(str(item, "categoryType"));
            }
            p.greyOut |= out || byTime;
            p.alcohol |= MenuApi.isAlcohol(item);
            long prep = (long) (num(sku, "prep") + num(sku, "cook"));
            p.prepAndCookTime = Math.max(p.prepAndCookTime, prep);
            JsonObject m = new JsonObject();
            m.addProperty("id", str(item, "id"));
            m.addProperty("catalogRefId", skuId);
            m.addProperty("name", str(item, "name"));
            m.addProperty("displayName", MenuApi.lineName(item, sku));
            m.addProperty("description", str(item, "description"));
            m.addProperty("status", out ? "unavailable" : "available");
            m.addProperty("price", String.format(Locale.US, "%.2f", total));
            m.addProperty("listPrice", total);
            m.addProperty("quantity", qty);
            m.addProperty("greyOut", out);
            m.addProperty("isGreyOutByTime", byTime);
            m.addProperty("imageURL", MenuApi.image(store, item, "sm"));
            m.addProperty("mobileAppImageURL", MenuApi.image(store, item, "sm"));
            m.addProperty("mobileAppLargeImage", MenuApi.image(store, item, "lg"));
            m.addProperty("customizeName", str(line, "customizeName"));
            m.addProperty("itemInstructions", str(line, "itemInstructions"));
            m.add("options", options);
            m.addProperty("isComplex", list(item, "skus").size() > 1 || list(sku, "groups").size() > 0);
            m.addProperty("maxCookTime", (long) num(sku, "cook"));
            m.addProperty("preparationTime", (long) num(sku, "prep"));
            m.addProperty("isCateringItem", false);
            m.addProperty("menuPeriodCheck", true);
            m.addProperty("portionSize", (int) num(sku, "portionSize"));
            m.addProperty("isAlcohol", MenuApi.isAlcohol(item));
            m.addProperty("isFoodItem", !MenuApi.isAlcohol(item) && !"BEVERAGE".equals(str(item, "categoryType")));
            m.addProperty("isCarryOutBagItem", false);
            p.items.add(m);
            JsonObject d = new JsonObject();
            for (String key : new String[]{"id", "catalogRefId", "name", "customizeName", "itemInstructions", "imageURL",
                    "mobileAppLargeImage", "quantity", "portionSize", "preparationTime", "maxCookTime", "isCateringItem",
                    "isCarryOutBagItem", "greyOut", "options"}) {
                d.add(key, m.get(key));
            }
            d.addProperty("price", round2(unit));
            d.addProperty("listPrice", total);
            d.addProperty("availableForSelectedRestaurant", !out);
            d.addProperty("availableForSelectedPickUpTime", !byTime);
            p.detailItems.add(d);
        }
        if (strict && !faults.isEmpty() || strict && !timeFaults.isEmpty()) {
            JsonObject fault = new JsonObject();
            fault.add("faultCatalogRefId", MenuApi.toArray(faults.isEmpty() ? timeFaults : faults));
            JsonObject trace = new JsonObject();
            trace.add("errorResponse", fault);
            p.error = itemError(faults.isEmpty() ? "itemMenuPeriodSwitch" : "itemNotAvailable",
                    faults.isEmpty() ? "Some items are not available at your pickup time." : "Some items are not available at this restaurant.",
                    trace);
            return p;
        }
        JsonObject menu = MenuApi.menu(store);
        String phone = phone(str(p.restaurant, "phoneNumber") != null ? str(p.restaurant, "phoneNumber") : str(menu, "orderServicesPhone"));
        double threshold = siteInt(store, "orderThresholdAmt", 0);
        if (quantity > num(menu, "maxItemQuantity") || threshold > 0 && subtotal > threshold) {
            p.error = BackendServer.Response.error(400, quantity > num(menu, "maxItemQuantity") ? "cart_qtyThreshold" : "cart_AmtThreshold",
                    "Large orders must be placed by phone. Please call " + phone + " to place this order.");
            return p;
        }
        double discount = 0;
        String code = str(body, "couponCode");
        if (code != null && !code.trim().isEmpty() && !flag(body, "isRemoveCouponFromOrder")) {
            JsonObject coupon = null;
            for (JsonElement c : list(menu, "coupons")) {
                if (code.trim().equalsIgnoreCase(str(c.getAsJsonObject(), "couponCode"))) {
                    coupon = c.getAsJsonObject();
                }
            }
            String refusal = coupon == null ? "This coupon code is not valid."
                    : subtotal < num(coupon, "minSubtotal") ? String.format(Locale.US, "Your order must be at least $%.2f to use this coupon.", num(coupon, "minSubtotal"))
                    : coupon.has("requiresCategoryType") && !dessert ? "This coupon needs a dessert in your order." : null;
            if (refusal != null) {
                p.error = BackendServer.Response.error(400, "couponExceptions", refusal);
                return p;
            }
            discount = round2(coupon.has("percent") ? subtotal * num(coupon, "percent") / 100 : Math.min(num(coupon, "amount"), subtotal));
            JsonObject info = new JsonObject();
            info.addProperty("couponCode", str(coupon, "couponCode"));
            info.addProperty("amount", discount);
            p.couponInfo = info;
        }
        double rate = p.restaurant.has("taxRate") ? num(p.restaurant, "taxRate") : num(menu, "taxRate");
        double tax = round2((subtotal - discount) * rate);
        subtotal = round2(subtotal);
        p.pricing.addProperty("listPrice", subtotal);
        p.pricing.addProperty("price", subtotal);
        p.pricing.addProperty("discount", 0);
        p.pricing.addProperty("subTotalWithoutItemDiscount", subtotal);
        p.pricing.addProperty("couponDiscount", discount);
        p.pricing.addProperty("tax", tax);
        p.pricing.addProperty("tip", 0);
        p.pricing.addProperty("bagFee", 0);
        p.pricing.addProperty("total", round2(subtotal - discount + tax));
        return p;
    }

    /** The first mandatory single-choice group (also inside chosen options) without a choice, or null. */
    private static String missingChoice(Store store, JsonObject owner, Set<String> chosen) {
        for (JsonElement g : list(owner, "groups")) {
            JsonObject group = MenuApi.group(store, g.getAsString());
            boolean picked = false;
            for (JsonElement o : list(group, "options")) {
                JsonObject option = o.getAsJsonObject();
                if (chosen.contains(str(option, "id"))) {
                    picked = true;
                    String nested = missingChoice(store, option, chosen);
                    if (nested != null) {
                        return nested;
                    }
                }
            }
            if (!picked && flag(group, "mandatory") && !flag(group, "multi")) {
                return str(group, "name").replaceFirst("^Choose (a |an )?", "a ").toLowerCase(Locale.US);
            }
        }
        return null;
    }

    private static JsonObject unknownLine(JsonObject line) {
        JsonObject m = new JsonObject();
        m.addProperty("id", str(line, "id"));
        m.addProperty("catalogRefId", str(line, "catalogRefId"));
        m.addProperty("name", str(line, "name"));
        m.addProperty("displayName", str(line, "name"));
        m.addProperty("status", "unavailable");
        m.addProperty("price", "0.00");
        m.addProperty("listPrice", 0);
        m.addProperty("quantity", Math.max(1, (int) num(line, "quantity")));
        m.addProperty("greyOut", true);
        m.add("options", new JsonArray());
        return m;
    }

    /** The app's unavailable-items error: stackTrace holds the URL-encoded {"errorResponse":{"faultCatalogRefId":[...]}}. */
    private static BackendServer.Response itemError(String code, String message, JsonObject trace) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        try {
            error.addProperty("stackTrace", URLEncoder.encode(trace.toString(), StandardCharsets.UTF_8.name()));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        JsonObject body = new JsonObject();
        body.add("error", error);
        return new BackendServer.Response(400, body.toString());
    }

    // ---------------------------------------------------------------- submit

    private static BackendServer.Response submit(Store store, BackendServer.Request req) {
        JsonObject body = req.json();
        Priced priced = price(store, body, true);
        if (priced.error != null) {
            return priced.error;
        }
        JsonObject restaurant = priced.restaurant;
        Calendar pickup = pickup(restaurant, str(body, "pickupDate"), str(body, "pickupTime"));
        if (pickup == null) {
            return BackendServer.Response.error(400, "otherExceptions", "Please choose a pickup date and time.");
        }
        int lead = restaurant.has("restBaseLeadTime") ? (int) num(restaurant, "restBaseLeadTime") : siteInt(store, "baseLeadTime", 15);
        int[] open = hours(restaurant, "OTG", pickup, true);
        int minute = minuteOfDay(pickup);
        if (open == null || minute < open[0] || minute > open[1]
                || pickup.getTimeInMillis() < System.currentTimeMillis() + (lead - 1) * 60000L) {
            return BackendServer.Response.error(400, "OrderService-601",
                    "The selected pickup time is not available. Please choose another time.");
        }
        BackendServer.Response full = checkSlot(store, restaurant, pickup, req.header("Cookie"));
        if (full != null) {
            return full;
        }
        JsonObject total = priced.pricing;
        JsonObject account = store.account(req);
        JsonArray payments;
        try {
            payments = PaymentApi.charge(store, account, list(body, "paymentDetails"), num(total, "total"), "TOGO");
        } catch (PaymentApi.Declined declined) {
            return BackendServer.Response.error(400, declined.code, declined.getMessage());
        }
        double tips = 0;
        for (JsonElement payment : payments) {
            tips += num(payment.getAsJsonObject(), "tipAmount");
        }
        total.addProperty("tip", round2(tips));
        String orderId = str(body, "orderId") != null && store.table("drafts").remove(str(body, "orderId")) != null
                ? str(body, "orderId") : digits(9);
        JsonObject userInfo = obj(body, "userInfo");
        String email = account != null ? str(account, "email") : str(userInfo, "email");
        JsonObject pickUpInfo = new JsonObject();
        pickUpInfo.addProperty("timestamp", pickup.getTimeInMillis());
        pickUpInfo.addProperty("restaurantId", str(restaurant, "id"));
        pickUpInfo.addProperty("firstName", str(obj(userInfo, "name"), "firstName"));
        String pickUpName = str(body, "pickUpName");
        pickUpInfo.addProperty("pickUpName", pickUpName == null || pickUpName.isEmpty() ? str(obj(userInfo, "name"), "firstName") : pickUpName);
        pickUpInfo.addProperty("carType", str(body, "carType"));
        pickUpInfo.addProperty("carColor", str(body, "carColor"));
        pickUpInfo.addProperty("includeSilverware", flag(body, "includeSilverware"));
        JsonObject instruction = new JsonObject();
        instruction.addProperty("instructionText", str(body, "instructions"));
        instruction.addProperty("bread", flag(body, "breadIncluded") ? "Yes" : "No");
        instruction.addProperty("condiments", str(body, "condimentsList"));
        for (String[] extra : new String[][]{{"plates", "includePlate", "plateQty"}, {"bowls", "includeBowl", "bowlQty"},
                {"cups", "includeCup", "cupQty"}, {"ice", "includeIce", "iceQty"}}) {
            instruction.addProperty(extra[0], flag(body, extra[1]) ? String.valueOf((int) num(body, extra[2])) : "0");
        }
        JsonObject details = new JsonObject();
        details.addProperty("orderId", orderId);
        details.addProperty("orderName", str(body, "orderName"));
        details.addProperty("orderDate", System.currentTimeMillis());
        details.addProperty("catering", false);
        details.addProperty("restaurantName", str(restaurant, "name"));
        details.add("restaurantAddress", restaurant.get("address"));
        details.add("pickUpInfo", pickUpInfo);
        details.addProperty("curbSidePickUpToken", digits(6) + "-" + digits(6));
        details.addProperty("prepAndCookTime", priced.prepAndCookTime);
        details.add("items", priced.detailItems);
        details.add("specialInstruction", instruction);
        JsonObject noCoupon = new JsonObject();
        noCoupon.addProperty("amount", 0);
        details.add("couponInfo", priced.couponInfo.isJsonNull() ? noCoupon : priced.couponInfo);
        details.add("pricingSummary", total);
        details.addProperty("subTotalWithoutItemDiscount", num(total, "subTotalWithoutItemDiscount"));
        details.add("paymentInfo", payments);
        details.addProperty("estimatedLoyaltyPoints", (int) num(total, "total"));
        JsonObject order = new JsonObject();
        order.addProperty("orderId", orderId);
        order.addProperty("orderType", "toGo");
        // "SUBMITTED" until picked up: the home screen takes the order history's "submitted" order as the active one.
        order.addProperty("status", "SUBMITTED");
        order.addProperty("emailId", email);
        order.addProperty("userId", account == null ? null : str(account, "userId"));
        order.addProperty("submittedDateTimeStamp", System.currentTimeMillis());
        order.addProperty("restaurantId", str(restaurant, "id"));
        order.addProperty("pickupTime", pickup.getTimeInMillis());
        order.add("orderDetails", details);
        store.table("orders").put(orderId, order);
        if (req.header("Cookie") != null) {
            store.table("holds").remove(req.header("Cookie"));
        }
        for (JsonElement e : priced.detailItems) {
            String id = str(e.getAsJsonObject(), "id");
            JsonObject sales = store.table("sales").computeIfAbsent(id, k -> new JsonObject());
            sales.addProperty("quantity", num(sales, "quantity") + num(e.getAsJsonObject(), "quantity"));
        }
        return BackendServer.Response.json(priced.ordersModel(orderId))
                .header("Set-Cookie", CART_COOKIE + "=; Max-Age=0; Path=/");
    }

    private static JsonObject historyEntry(JsonObject order) {
        withStatus(order);
        JsonObject restaurant = new JsonObject();
        restaurant.addProperty("id", str(order, "restaurantId"));
        JsonObject entry = new JsonObject();
        for (String key : new String[]{"orderId", "orderType", "status", "emailId", "submittedDateTimeStamp", "orderDetails"}) {
            entry.add(key, order.get(key));
        }
        entry.add("restaurant", restaurant);
        return entry;
    }

    /** Closes an order two hours after its pick-up time unless a test hook set the status. */
    private static JsonObject withStatus(JsonObject order) {
        if (!order.has("statusSetByHook") && "SUBMITTED".equals(str(order, "status"))
                && System.currentTimeMillis() > order.get("pickupTime").getAsLong() + 2 * 3600000L) {
            order.addProperty("status", "CLOSED");
        }
        return order;
    }

    private static boolean owns(JsonObject account, JsonObject order) {
        return str(account, "userId") != null && str(account, "userId").equals(str(order, "userId"))
                || str(account, "email") != null && str(account, "email").equalsIgnoreCase(str(order, "emailId"));
    }

    private static JsonObject byToken(Store store, String token) {
        for (JsonObject order : store.table("orders").values()) {
            if (token.equals(str(order, "orderId")) || token.equals(str(obj(order, "orderDetails"), "curbSidePickUpToken"))) {
                return order;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- capacity

    private static int capacity(Store store, JsonObject restaurant) {
        return (int) (restaurant.has("orderCapacityPerSlot") ? num(restaurant, "orderCapacityPerSlot") : num(MenuApi.menu(store), "slotCapacity"));
    }

    /** Orders and live holds (of other guests than holder) with a pick-up time in the slot. */
    private static int slotUse(Store store, JsonObject restaurant, Calendar day, int start, int interval, String holder) {
        Calendar from = (Calendar) day.clone();
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        from.set(Calendar.MILLISECOND, 0);
        long begin = from.getTimeInMillis() + start * 60000L;
        long end = begin + interval * 60000L;
        int used = 0;
        String id = str(restaurant, "id");
        for (JsonObject order : store.table("orders").values()) {
            long t = order.get("pickupTime").getAsLong();
            used += id.equals(str(order, "restaurantId")) && t >= begin && t < end && !"CANCEL".equals(str(order, "status")) ? 1 : 0;
        }
        for (Map.Entry<String, JsonObject> hold : store.table("holds").entrySet()) {
            JsonObject h = hold.getValue();
            long t = h.get("pickupTime").getAsLong();
            used += !hold.getKey().equals(holder) && id.equals(str(h, "restaurantId")) && t >= begin && t < end
                    && h.get("expires").getAsLong() > System.currentTimeMillis() ? 1 : 0;
        }
        return used;
    }

    private static BackendServer.Response checkSlot(Store store, JsonObject restaurant, Calendar pickup, String holder) {
        int interval = siteInt(store, "togoTimeInterval", 15);
        int[] hours = hours(restaurant, "OTG", pickup, true);
        int first = hours == null ? 0 : hours[0];
        int start = first + (minuteOfDay(pickup) - first) / interval * interval;
        boolean capacity = !restaurant.has("enableOrderCapacity") || flag(restaurant, "enableOrderCapacity");
        if (capacity && slotUse(store, restaurant, pickup, start, interval, holder) >= capacity(store, restaurant)) {
            return BackendServer.Response.error(400, "OrderService-800",
                    "The selected pickup time is no longer available. Please choose another time.");
        }
        return null;
    }

    // ---------------------------------------------------------------- restaurant hours and times (also reservations)

    static TimeZone zone(JsonObject restaurant) {
        String tz = str(restaurant, "timeZoneInUTC");
        return tz == null ? TimeZone.getDefault() : TimeZone.getTimeZone(tz);
    }

    /** Midnight of an MM/dd/yyyy (or yyyy-MM-dd) date in the restaurant's time zone, or null. */
    static Calendar day(JsonObject restaurant, String date) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(date.contains("/") ? "MM/dd/yyyy" : date.indexOf('-') == 4 ? "yyyy-MM-dd" : "MM-dd-yyyy", Locale.US);
        format.setTimeZone(zone(restaurant));
        format.setLenient(false);
        try {
            Calendar c = Calendar.getInstance(zone(restaurant), Locale.US);
            c.setTime(format.parse(date.length() > 10 ? date.substring(0, 10) : date));
            return c;
        } catch (ParseException e) {
            return null;
        }
    }

    /** The date and time of day (any of "h:mm a", "hh:mma", "HH:mm[:ss]") in the restaurant's time zone, or null. */
    static Calendar pickup(JsonObject restaurant, String date, String time) {
        Calendar c = day(restaurant, date);
        int minutes = minutes(time);
        if (c == null || minutes < 0) {
            return null;
        }
        c.set(Calendar.HOUR_OF_DAY, minutes / 60);
        c.set(Calendar.MINUTE, minutes % 60);
        return c;
    }

    static int minuteOfDay(Calendar c) {
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }

    private static final Pattern TIME = Pattern.compile("\\s*(\\d{1,2}):(\\d{2})(?::\\d{2})?\\s*([AaPp][Mm])?\\s*");

    /** Minutes after midnight of a clock time, -1 when unreadable; "00:00" as a closing time is read by callers. */
    static int minutes(String time) {
        Matcher m = time == null ? null : TIME.matcher(time);
        if (m == null || !m.matches()) {
            return -1;
        }
        int hour = Integer.parseInt(m.group(1));
        if (m.group(3) != null) {
            hour = hour % 12 + (m.group(3).equalsIgnoreCase("pm") ? 12 : 0);
        }
        return hour * 60 + Integer.parseInt(m.group(2));
    }

    /** "hh:mm a", e.g. "05:30 PM". */
    static String clock(int minutes) {
        int hour = minutes / 60 % 24;
        return String.format(Locale.US, "%02d:%02d %s", hour % 12 == 0 ? 12 : hour % 12, minutes % 60, hour < 12 ? "AM" : "PM");
    }

    /**
     * Open and close minute of the restaurant for an hour code on a day, from specialHourInfo, restHourInfo or
     * weeklyHours (hourCode, startDayOfWeek..endDayOfWeek in Calendar numbering, optional startDate/endDate);
     * with fallback the code falls back to OTG and OP as the app does. Null when closed.
     */
    static int[] hours(JsonObject restaurant, String code, Calendar day, boolean fallback) {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        format.setTimeZone(day.getTimeZone());
        String date = format.format(day.getTime());
        for (JsonElement closed : list(restaurant, "closedDays")) {
            if (date.equals(closed.getAsString())) {
                return null;
            }
        }
        for (String c : fallback ? new String[]{code, "OTG", "OP"} : new String[]{code}) {
            for (String source : new String[]{"specialHourInfo", "restHourInfo", "weeklyHours"}) {
                for (JsonElement e : list(restaurant, source)) {
                    JsonObject h = e.getAsJsonObject();
                    JsonElement hc = h.get("hourCode");
                    String hourCode = hc == null ? null : hc.isJsonObject() ? str(hc.getAsJsonObject(), "hourCode") : hc.getAsString();
                    int dow = day.get(Calendar.DAY_OF_WEEK);
                    boolean onDay = h.has("dayOfWeek") && num(h, "dayOfWeek") > 0 ? num(h, "dayOfWeek") == dow
                            : num(h, "startDayOfWeek") <= dow && dow <= num(h, "endDayOfWeek");
                    if (c.equalsIgnoreCase(hourCode) && onDay && inRange(h, day)) {
                        int open = minutes(str(h, "startTime"));
                        int close = minutes(str(h, "endTime"));
                        return open < 0 || close < 0 ? null : new int[]{open, close <= open ? close + 24 * 60 : close};
                    }
                }
            }
        }
        return null;
    }

    private static boolean inRange(JsonObject h, Calendar day) {
        long t = day.getTimeInMillis();
        JsonObject start = obj(h, "startDate");
        JsonObject end = obj(h, "endDate");
        return (!start.has("time") || start.get("time").getAsLong() <= t + 86399999L)
                && (!end.has("time") || end.get("time").getAsLong() >= t);
    }

    // ---------------------------------------------------------------- small helpers

    static int siteInt(Store store, String key, int otherwise) {
        try {
            JsonObject site = store.seed("site-config.json").getAsJsonObject();
            return site.has(key) ? (int) num(site, key) : otherwise;
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(i == 0 ? 1 + RANDOM.nextInt(9) : RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    /** "(407) 555-0100" from the digits of a phone number (the app cuts 14 characters from the "("). */
    private static String phone(String number) {
        String d = number == null ? "" : number.replaceAll("[^0-9]", "");
        d = d.length() > 10 ? d.substring(d.length() - 10) : String.format("%10s", d).replace(' ', '0');
        return "(" + d.substring(0, 3) + ") " + d.substring(3, 6) + "-" + d.substring(6);
    }

    private static JsonObject toObject(Map<String, String> query) {
        JsonObject o = new JsonObject();
        query.forEach(o::addProperty);
        return o;
    }
}
