// Backend replacement: accounts, sign-in sessions and everything the app keeps in a guest's profile
// (phones, security question, subscriptions, saved cards, gift cards, favourites) plus the e-club.
//
// Answers follow the app's callers: success is the profile (UserProfileModel JSON, which has "userId"),
// a refusal is HTTP 200 with {"error":{"code":...,"message":...}} (ErrorModel), except forgot-password and
// e-club sign-up whose callers read the error body of an HTTP error. Calls on a profile need the session
// cookie set by login or register; without it they answer 401 with the error body.
//
// Test hook: GET /test/password-reset?email=... answers {"link":...}, the reset link (fptoken, uid) that the
// last forgot-password call for that address would have mailed.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import static backend.Store.str;

public class AccountApi {
    /** Name of the session cookie set by login and register. */
    public static final String SESSION_COOKIE = "JSESSIONID";
    static final String SITE_ID = "oliveGardenMobileSite";

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String INVALID_LINK = "This password reset link is no longer valid.";

    /** A call on the signed-in guest's profile; body is the request JSON. */
    interface ProfileCall {
        BackendServer.Response handle(JsonObject body, JsonObject account) throws Exception;
    }

    public static void register(BackendServer server, Store store) {
        final AtomicLong ids = new AtomicLong(4000100);
        // e-club members by "conceptCode:email"
        final Map<String, JsonObject> eclub = new ConcurrentHashMap<>();

        server.route("POST", "/api/v1/profile/register", req -> {
            JsonObject body = req.json();
            JsonObject info = obj(body, "userInfo");
            String email = lower(str(info, "email"));
            String password = str(info, "password");
            String socialId = str(info, "socialId");
            if (email.isEmpty() || (isEmpty(password) && isEmpty(socialId))) {
                return fail("invalidRequest", "Email address and password are required.");
            }
            JsonObject account;
            synchronized (store.accounts) {
                if (store.accountByEmail(email) != null) {
                    return fail("userAlreadyExists", "An account with this email address already exists.");
                }
                account = newAccount(String.valueOf(ids.incrementAndGet()), email, info, body, store);
                account.addProperty("_password", password);
                account.addProperty("_socialId", socialId);
                store.accounts.put(str(account, "userId"), account);
            }
            JsonObject answer = signedInAnswer(account);
            JsonObject userinfo = new JsonObject();
            userinfo.addProperty("preferredRestaurant", preferredRestaurantId(account));
            answer.add("userinfo", userinfo);
            return withSession(store, account, answer);
        });

        // Email login (LoginModel) or social login (LoginWithSocialModel: the social UID stands for the password).
        server.route("POST", "/api/v1/profile/login", req -> {
            JsonObject body = req.json();
            String socialEmail = str(body, "socialEmail");
            if (socialEmail != null) {
                JsonObject account = store.accountByEmail(socialEmail);
                if (account == null) {
                    return fail("socialNotRegistered", "the account is not registered");
                }
                String uid = str(body, "socialUID");
                if (isEmpty(uid) || !uid.equals(str(account, "_socialId"))) {
                    return fail("socialNotLinked", "the account is not linked");
                }
                return withSession(store, account, signedInAnswer(account));
            }
            String email = str(body, "emailId") != null ? str(body, "emailId") : str(body, "email");
            JsonObject account = store.accountByEmail(email);
            if (account == null) {
                return fail("invalidLogin", "This email address is not registered.");
            }
            String password = str(body, "password");
            if (password == null || !password.equals(str(account, "_password"))) {
                return fail("invalidPassword", "The email address or password is incorrect.");
            }
            return withSession(store, account, signedInAnswer(account));
        });

        // Links a social sign-in to an existing account after its password is confirmed.
        server.route("POST", "/api/v1/profile/relink", req -> {
            JsonObject body = req.json();
            JsonObject info = body.has("userInfo") ? obj(body, "userInfo") : body;
            String email = str(info, "email") != null ? str(info, "email") : str(info, "emailId");
            JsonObject account = store.accountByEmail(email);
            String password = str(info, "password");
            String uid = str(info, "socialId") != null ? str(info, "socialId") : str(info, "socialUID");
            if (account == null || password == null || !password.equals(str(account, "_password"))) {
                return fail("invalidPassword", "The email address or password is incorrect.");
            }
            if (isEmpty(uid)) {
                return fail("invalidRequest", "A social account id is required.");
            }
            synchronized (account) {
                account.addProperty("_socialId", uid);
            }
            return withSession(store, account, signedInAnswer(account));
        });

        profileRoute(server, store, "POST", "/api/v1/profile/details", (body, account) -> profile(store, account));

        server.route("POST", "/api/v1/profile/password/forgot", req -> {
            JsonObject account = store.accountByEmail(str(req.json(), "email"));
            if (account == null) {
                return BackendServer.Response.error(404, "emailNotFound", "No account uses this email address.");
            }
            synchronized (account) {
                account.addProperty("_resetToken", token(12));
            }
            return status("A link to reset the password was sent to " + str(account, "email") + ".");
        });

        // Test hook (see the top); 404 when no link was issued.
        server.route("GET", "/test/password-reset", req -> {
            JsonObject account = store.accountByEmail(req.query.get("email"));
            String token = account == null ? null : str(account, "_resetToken");
            if (token == null) {
                return BackendServer.Response.error(404, "noResetToken", "No reset link was sent to this address.");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("link", "https://www.restaurant.example/reset-password?fptoken=" + token + "&uid="
                    + str(account, "userId"));
            return BackendServer.Response.json(answer);
        });

        // The reset link's token and user id (fpToken, uid; the token is kept on the account by forgot) are checked,
        // then the password is replaced. A link that is not (or no longer) valid answers fpTokenStatus false.
        server.route("POST", "/api/v1/profile/password/verify", req -> {
            JsonObject account = resetAccount(store, req.json());
            return account == null ? resetError("invalidToken", INVALID_LINK, false) : status("valid");
        });
        server.route("POST", "/api/v1/profile/password/reset", req -> {
            JsonObject body = req.json();
            JsonObject account = resetAccount(store, body);
            String password = str(body, "password");
            if (account == null) {
                return resetError("invalidToken", INVALID_LINK, false);
            }
            if (isEmpty(password)) {
                return resetError("invalidPassword", "A new password is required.", true);
            }
            synchronized (account) {
                account.addProperty("_password", password);
                account.remove("_resetToken");
            }
            return status("The password was changed.");
        });

        profileRoute(server, store, "PUT", "/api/v1/profile/password", (body, account) -> {
            String password = str(obj(body, "userInfo"), "password");
            if (isEmpty(password)) {
                return fail("invalidPassword", "A new password is required.");
            }
            account.addProperty("_password", password);
            return profile(store, account);
        });

        profileRoute(server, store, "PUT", "/api/v1/profile/email", (body, account) -> {
            String newEmail = lower(str(obj(body, "userInfo"), "newEmail"));
            if (newEmail.isEmpty() || !newEmail.contains("@")) {
                return fail("invalidEmail", "Please enter a valid email address.");
            }
            JsonObject other = store.accountByEmail(newEmail);
            if (other != null && other != account) {
                return fail("userAlreadyExists", "This email address is already registered.");
            }
            account.addProperty("email", newEmail);
            info(account).addProperty("email", newEmail);
            return profile(store, account);
        });

        // PhoneModel.action: add, update, delete or default.
        profileRoute(server, store, "PUT", "/api/v1/profile/phone", (body, account) -> {
            JsonObject phone = obj(obj(body, "userInfo"), "phone");
            String action = lower(str(phone, "action"));
            String phoneId = str(phone, "phoneId");
            JsonObject info = info(account);
            JsonArray phones = info.getAsJsonArray("phones");
            JsonObject existing = find(phones, "phoneId", phoneId);
            if ("add".equals(action)) {
                if (isEmpty(phoneId) || existing != null) {
                    phoneId = "phone" + (phones.size() + 1);
                }
                JsonObject added = new JsonObject();
                added.addProperty("phoneId", phoneId);
                phones.add(added);
                existing = added;
            } else if (existing == null) {
                return fail("phoneNotFound", "This phone number is not in the profile.");
            }
            if ("delete".equals(action)) {
                phones.remove(existing);
                if (phoneId.equals(str(info, "defaultPhoneId"))) {
                    info.addProperty("defaultPhoneId", phones.size() > 0 ? str(phones.get(0).getAsJsonObject(), "phoneId") : null);
                }
            } else {
                if (!"default".equals(action)) {
                    existing.addProperty("phoneNumber", str(phone, "phoneNumber"));
                    existing.addProperty("type", isEmpty(str(phone, "type")) ? "Mobile" : str(phone, "type"));
                    existing.addProperty("extension", str(phone, "extension"));
                }
                if ("default".equals(action) || isEmpty(str(info, "defaultPhoneId"))) {
                    info.addProperty("defaultPhoneId", phoneId);
                }
            }
            for (JsonElement e : phones) {
                JsonObject p = e.getAsJsonObject();
                p.addProperty("isDefault", str(p, "phoneId").equals(str(info, "defaultPhoneId")));
            }
            return profile(store, account);
        });

        profileRoute(server, store, "PUT", "/api/v1/profile/basic-info", (body, account) -> {
            JsonObject name = obj(obj(body, "userInfo"), "name");
            String first = str(name, "firstname");
            String last = str(name, "lastname");
            if (isEmpty(first) || isEmpty(last)) {
                return fail("invalidName", "First and last name are required.");
            }
            info(account).add("name", name(first, last));
            return profile(store, account);
        });

        profileRoute(server, store, "PUT", "/api/v1/profile/security-question", (body, account) -> {
            JsonObject security = obj(obj(body, "userInfo"), "security");
            if (isEmpty(str(security, "question")) || isEmpty(str(security, "answer"))) {
                return fail("invalidSecurityQuestion", "Please choose a question and enter an answer.");
            }
            JsonObject kept = new JsonObject();
            kept.addProperty("question", str(security, "question"));
            kept.addProperty("answer", str(security, "answer"));
            info(account).add("security", kept);
            return profile(store, account);
        });

        // Email opt-in: subscriptionFor and the comma-separated secondarySubscriptions join the profile's concepts
        // (emailSubscriptionStatus "P"), or leave them ("U").
        profileRoute(server, store, "POST", "/api/v1/profile/subscription", (body, account) -> {
            boolean optIn = "P".equals(str(obj(body, "emailSubscriptions"), "emailSubscriptionStatus"));
            String codes = (str(body, "subscriptionFor") == null ? "" : str(body, "subscriptionFor")) + ","
                    + (str(body, "secondarySubscriptions") == null ? "" : str(body, "secondarySubscriptions"));
            JsonArray subscriptions = info(account).getAsJsonArray("subscriptions");
            for (String code : codes.split(",")) {
                JsonObject existing = find(subscriptions, "conceptCode", code.trim());
                if (optIn && !code.trim().isEmpty() && existing == null) {
                    JsonObject s = new JsonObject();
                    s.addProperty("conceptCode", code.trim());
                    subscriptions.add(s);
                } else if (!optIn && existing != null) {
                    subscriptions.remove(existing);
                }
            }
            return profile(store, account);
        });

        server.route("POST", "/api/v1/profile/verify-guest", req -> {
            String email = lower(str(req.json(), "login"));
            JsonObject answer = new JsonObject();
            answer.addProperty("guestExist", store.accountByEmail(email) != null || eclub.containsKey("OG:" + email));
            return BackendServer.Response.json(answer);
        });

        // CreditDebitCardDetails.transaction.action: add, update, edit, default, delete, updateallcards, deleteallcards.
        profileRoute(server, store, "POST", "/api/v1/profile/cards", (body, account) -> {
            JsonObject t = obj(body, "transaction");
            String action = lower(str(t, "action"));
            String token = str(t, "cardToken");
            JsonObject info = info(account);
            JsonArray cards = info.getAsJsonArray("cardsList");
            JsonObject card = find(cards, "paymentCardToken", token);
            boolean accepted = isTrue(t, "accepted");
            if ("updateallcards".equals(action)) {
                for (JsonElement e : cards) {
                    e.getAsJsonObject().addProperty("isAccepted", accepted);
                }
            } else if ("deleteallcards".equals(action)) {
                while (cards.size() > 0) {
                    cards.remove(0);
                }
                info.add("defaultCreditCardPaymentToken", null);
            } else if ("add".equals(action)) {
                if (isEmpty(token) || token.length() < 4) {
                    return fail("invalidCard", "The card could not be verified.");
                }
                if (card != null) {
                    return fail("cardExists", "This card is already saved to your profile.");
                }
                card = new JsonObject();
                card.addProperty("paymentCardToken", token);
                card.addProperty("cardAlias", token.substring(token.length() - 4));
                card.addProperty("used", false);
                card.addProperty("temporary", false);
                cards.add(card);
                fillCard(card, t, accepted);
                if (isTrue(t, "default") || cards.size() == 1) {
                    info.addProperty("defaultCreditCardPaymentToken", token);
                }
            } else if (card == null) {
                return fail("cardNotFound", "This card is not saved in your profile.");
            } else if ("delete".equals(action)) {
                cards.remove(card);
                if (token.equals(str(info, "defaultCreditCardPaymentToken"))) {
                    info.add("defaultCreditCardPaymentToken", null);
                }
            } else if ("update".equals(action) || "edit".equals(action) || "default".equals(action)) {
                if (!"default".equals(action)) {
                    fillCard(card, t, accepted);
                }
                if (isTrue(t, "default")) {
                    info.addProperty("defaultCreditCardPaymentToken", token);
                } else if (token.equals(str(info, "defaultCreditCardPaymentToken"))) {
                    info.add("defaultCreditCardPaymentToken", null);
                }
            } else {
                return fail("invalidRequest", "Unknown card action " + action + ".");
            }
            markDefaultCard(info);
            return profile(store, account);
        });

        // UpdateCard: new expiry, billing address and default choice for a saved card's token.
        profileRoute(server, store, "PUT", "/api/v1/profile/cards", (body, account) -> {
            JsonObject info = info(account);
            JsonObject card = find(info.getAsJsonArray("cardsList"), "paymentCardToken", str(body, "paymentToken"));
            if (card == null) {
                return fail("cardNotFound", "This card is not saved in your profile.");
            }
            card.addProperty("nameOnCard", str(body, "nameOnCard"));
            card.addProperty("expirationMonth", str(body, "expMonth"));
            card.addProperty("expirationYear", str(body, "expYear"));
            JsonObject address = new JsonObject();
            address.addProperty("address1", str(body, "addressLine1"));
            address.addProperty("address2", str(body, "addressLine2"));
            address.addProperty("city", str(body, "city"));
            address.addProperty("state", str(body, "state"));
            address.addProperty("country", str(body, "country"));
            address.addProperty("zip", str(body, "zip"));
            card.add("billingAddress", address);
            if (isTrue(body, "makeDefault")) {
                info.addProperty("defaultCreditCardPaymentToken", str(card, "paymentCardToken"));
                markDefaultCard(info);
            }
            return profile(store, account);
        });

        // GiftCardListModel adds a card known in gift-cards.json; RemoveGiftCardModel (action "Remove") drops one.
        profileRoute(server, store, "POST", "/api/v1/profile/giftcards", (body, account) -> {
            JsonArray giftCards = info(account).getAsJsonArray("giftCards");
            if ("remove".equalsIgnoreCase(str(body, "action"))) {
                String id = str(body, "giftCardId");
                String tail = str(body, "giftCardNumber");
                for (JsonElement e : giftCards) {
                    JsonObject g = e.getAsJsonObject();
                    if (id != null ? id.equals(str(g, "giftCardInfoId")) : tail != null && str(g, "giftCardNumber").endsWith(tail)) {
                        giftCards.remove(g);
                        return profile(store, account);
                    }
                }
                return fail("giftCardNotFound", "This gift card is not saved in your profile.");
            }
            JsonObject seed = store.giftCard(str(body, "giftCardNumber"));
            if (seed == null) {
                return fail("invalidGiftCard", "Please enter a valid gift card number.");
            }
            String number = str(seed, "giftCardNumber");
            if (find(giftCards, "giftCardNumber", number) != null) {
                return fail("giftCardExists", "This gift card is already saved to your profile.");
            }
            if (giftCards.size() >= giftCardLimit(store)) {
                return fail("giftCardLimit", "You have reached the maximum number of gift cards in your profile.");
            }
            JsonObject g = new JsonObject();
            g.addProperty("giftCardInfoId", "gc" + ids.incrementAndGet());
            g.addProperty("giftCardNumber", number);
            g.addProperty("giftCardName", isEmpty(str(body, "giftCardName")) ? "Gift Card" : str(body, "giftCardName"));
            g.addProperty("country", isEmpty(str(body, "country")) ? "US" : str(body, "country"));
            giftCards.add(g);
            return profile(store, account);
        });

        // FavoriteRestaurantReq.action: add, default (preferred restaurant), delete/remove.
        profileRoute(server, store, "POST", "/api/v1/profile/favorite-restaurant", (body, account) -> {
            JsonObject fav = obj(obj(body, "userInfo"), "favoriteRestaurant");
            String action = lower(str(fav, "action"));
            JsonObject restaurant = store.restaurant(str(fav, "id") == null ? "" : str(fav, "id"));
            if (restaurant == null) {
                return fail("restaurantNotFound", "This restaurant was not found.");
            }
            String id = str(restaurant, "id");
            JsonObject info = info(account);
            JsonArray favorites = info.getAsJsonArray("favoriteRestaurants");
            JsonObject existing = find(favorites, "id", id);
            if ("delete".equals(action) || "remove".equals(action)) {
                if (existing != null) {
                    favorites.remove(existing);
                }
                if (id.equals(preferredRestaurantId(account))) {
                    info.add("preferredRestaurant", new JsonArray());
                }
            } else if ("add".equals(action) || "default".equals(action)) {
                if (existing == null) {
                    JsonObject f = new JsonObject();
                    f.addProperty("id", id);
                    favorites.add(f);
                }
                if ("default".equals(action)) {
                    info.add("preferredRestaurant", preferred(id));
                }
            } else {
                return fail("invalidRequest", "Unknown favourite action " + action + ".");
            }
            return profile(store, account);
        });

        // UserInfoFavoriteMenu.action add (id = menu item id) or delete (id or menu id of the favourite).
        profileRoute(server, store, "POST", "/api/v1/profile/favorite-menus", (body, account) -> {
            JsonObject fav = obj(obj(body, "userInfo"), "favoriteMenu");
            String action = lower(str(fav, "action"));
            String id = str(fav, "id");
            if (isEmpty(id)) {
                return fail("invalidRequest", "A menu item is required.");
            }
            JsonArray menus = info(account).getAsJsonArray("favoriteMenus");
            JsonObject existing = find(menus, "id", id) != null ? find(menus, "id", id) : find(menus, "menuId", id);
            if ("delete".equals(action)) {
                if (existing == null) {
                    return fail("favoriteNotFound", "This item is not among your favorites.");
                }
                menus.remove(existing);
            } else if ("add".equals(action)) {
                if (existing == null) {
                    JsonObject item = catalogItem(server.dataDir, store, id);
                    JsonObject f = new JsonObject();
                    f.addProperty("id", "fav" + ids.incrementAndGet());
                    f.addProperty("menuId", id);
                    f.addProperty("displayName", str(item, "name"));
                    f.addProperty("siteId", SITE_ID);
                    f.addProperty("giftListId", "gl" + str(account, "userId"));
                    f.addProperty("mobileAppSmallImage", str(item, "mobileAppSmallImage"));
                    f.addProperty("productImageUrl", str(item, "imageURL"));
                    menus.add(f);
                }
            } else {
                return fail("invalidRequest", "Unknown favourite action " + action + ".");
            }
            return profile(store, account);
        });

        server.route("POST", "/api/v1/eclub/verify", req -> {
            String email = lower(str(req.json(), "emailId"));
            JsonObject answer = new JsonObject();
            answer.addProperty("success", eclub.containsKey(req.header("conceptCode") + ":" + email));
            return BackendServer.Response.json(answer);
        });

        // EClubModel; the conceptCode header names the brand whose e-club is joined.
        server.route("POST", "/api/v1/eclub/register", req -> {
            JsonObject body = req.json();
            JsonObject guest = obj(body, "guestInfo");
            String email = lower(str(guest, "email"));
            if (!email.contains("@")) {
                return BackendServer.Response.error(400, "invalidEmail", "Please enter a valid email address.");
            }
            String concept = req.header("conceptCode") == null ? "OG" : req.header("conceptCode");
            JsonObject member = guest.deepCopy();
            member.addProperty("status", str(body, "status"));
            member.addProperty("source", str(body, "source"));
            eclub.put(concept + ":" + email, member);
            return status("Thank you for joining the eClub.");
        });
    }

    /** Registers a call that needs the session's account; the body's userId, when sent, must be that account's. */
    private static void profileRoute(BackendServer server, Store store, String method, String path, ProfileCall call) {
        server.route(method, path, req -> {
            JsonObject account = store.account(req);
            if (account == null) {
                return BackendServer.Response.error(401, "sessionExpired", "Your session has expired. Please sign in again.");
            }
            JsonObject body = req.json();
            String userId = str(body, "userId");
            if (!isEmpty(userId) && !userId.equals(str(account, "userId"))) {
                return BackendServer.Response.error(403, "forbidden", "This profile belongs to another guest.");
            }
            synchronized (account) {
                return call.handle(body, account);
            }
        });
    }

    /** The profile as the app reads it (UserProfileModel): server-only fields dropped, gift card balances current. */
    static BackendServer.Response profile(Store store, JsonObject account) {
        JsonObject out = account.deepCopy();
        for (Iterator<String> it = out.keySet().iterator(); it.hasNext(); ) {
            if (it.next().startsWith("_")) {
                it.remove();
            }
        }
        JsonObject info = info(out);
        JsonObject security = info.getAsJsonObject("security");
        if (security != null && str(security, "answer") != null) {
            security.addProperty("answer", str(security, "answer").replaceAll(".", "*"));
        }
        JsonArray giftCards = info.getAsJsonArray("giftCards");
        for (JsonElement e : giftCards) {
            JsonObject seed = store.giftCard(str(e.getAsJsonObject(), "giftCardNumber"));
            e.getAsJsonObject().add("giftCardBalance", seed == null ? null : seed.get("balance"));
        }
        info.addProperty("gcLimitExceeded", giftCards.size() >= giftCardLimit(store));
        return BackendServer.Response.json(out);
    }

    private static JsonObject newAccount(String userId, String email, JsonObject reg, JsonObject body, Store store) {
        JsonObject info = new JsonObject();
        info.addProperty("email", email);
        JsonObject name = obj(reg, "name");
        info.add("name", name(first(name, "firstName", "firstname"), first(name, "lastName", "lastname")));
        info.addProperty("dateOfBirth", first(reg, "dateofbirth", "dateOfBirth"));
        JsonArray phones = new JsonArray();
        JsonObject phone = obj(reg, "phone");
        String number = first(phone, "phoneNumber", "phonenumber");
        if (!isEmpty(number)) {
            JsonObject p = new JsonObject();
            p.addProperty("phoneId", "Primary");
            p.addProperty("phoneNumber", number);
            p.addProperty("type", isEmpty(str(phone, "type")) ? "Mobile" : str(phone, "type"));
            p.addProperty("extension", str(phone, "extension"));
            p.addProperty("isDefault", true);
            phones.add(p);
            info.addProperty("defaultPhoneId", "Primary");
        }
        info.add("phones", phones);
        String restaurantId = str(reg, "preferredRestaurantId");
        JsonObject restaurant = isEmpty(restaurantId) ? null : store.restaurant(restaurantId);
        JsonArray favorites = new JsonArray();
        if (restaurant != null) {
            JsonObject f = new JsonObject();
            f.addProperty("id", str(restaurant, "id"));
            favorites.add(f);
        }
        info.add("preferredRestaurant", restaurant == null ? new JsonArray() : preferred(str(restaurant, "id")));
        info.add("favoriteRestaurants", favorites);
        info.add("favoriteMenus", new JsonArray());
        JsonArray subscriptions = new JsonArray();
        if (!isEmpty(str(body, "primaryEmailOptin"))
                || isTrue(obj(body, "emailSubscriptions"), "emailSubscriptionStatus")) {
            JsonObject s = new JsonObject();
            s.addProperty("conceptCode", "OG");
            subscriptions.add(s);
        }
        info.add("subscriptions", subscriptions);
        info.add("cardsList", new JsonArray());
        info.add("defaultCreditCardPaymentToken", null);
        info.add("giftCards", new JsonArray());
        JsonObject account = new JsonObject();
        account.addProperty("userId", userId);
        account.addProperty("email", email);
        account.addProperty("allowMobilePay", true);
        account.add("userInfo", info);
        return account;
    }

    private static void fillCard(JsonObject card, JsonObject t, boolean accepted) {
        card.addProperty("cardType", str(t, "cardType"));
        card.addProperty("creditCardType", str(t, "cardType"));
        card.addProperty("nameOnCard", str(t, "nameOnCard"));
        card.addProperty("expirationMonth", str(t, "expirationMonth"));
        card.addProperty("expirationYear", str(t, "expirationYear"));
        // The app sends the billing postal code as postalCode and reads a saved card's as zip.
        JsonObject address = obj(t, "billingAddress").deepCopy();
        address.addProperty("zip", str(address, "zip") != null ? str(address, "zip") : str(address, "postalCode"));
        card.add("billingAddress", address);
        card.addProperty("acceptClientType", str(t, "acceptClientType"));
        card.addProperty("isAccepted", accepted);
    }

    private static void markDefaultCard(JsonObject info) {
        for (JsonElement e : info.getAsJsonArray("cardsList")) {
            JsonObject c = e.getAsJsonObject();
            c.addProperty("defaultList", str(c, "paymentCardToken").equals(str(info, "defaultCreditCardPaymentToken")));
        }
    }

    /** The account (uid) whose reset token from forgot password the body carries (fpToken), or null. */
    private static JsonObject resetAccount(Store store, JsonObject body) {
        String uid = str(body, "uid");
        JsonObject account = uid == null ? null : store.accounts.get(uid);
        String token = str(body, "fpToken");
        return account != null && token != null && token.equals(str(account, "_resetToken")) ? account : null;
    }

    /** A refusal of verify/reset; fpTokenStatus tells the app whether the link itself is still good. */
    private static BackendServer.Response resetError(String code, String message, boolean linkValid) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        error.addProperty("fpTokenStatus", linkValid);
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        return BackendServer.Response.json(answer);
    }

    /** A menu item (id and name) from any other seed file, e.g. the menu's, for a favourite's name and images. */
    private static JsonObject catalogItem(File dataDir, Store store, String id) {
        File[] files = dataDir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            String name = files[i].getName();
            if (name.endsWith(".json") && !name.equals("restaurants.json")) {
                JsonObject found = findItem(store.seed(name), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static JsonObject findItem(JsonElement e, String id) {
        if (e.isJsonArray()) {
            for (JsonElement child : e.getAsJsonArray()) {
                JsonObject found = findItem(child, id);
                if (found != null) {
                    return found;
                }
            }
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (id.equals(str(o, "id")) && o.has("name")) {
                return o;
            }
            for (Map.Entry<String, JsonElement> child : o.entrySet()) {
                JsonObject found = findItem(child.getValue(), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static BackendServer.Response withSession(Store store, JsonObject account, JsonObject answer) {
        String session = token(24);
        store.sessions.put(session, str(account, "userId"));
        return BackendServer.Response.json(answer).header("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/");
    }

    private static JsonObject signedInAnswer(JsonObject account) {
        JsonObject answer = new JsonObject();
        answer.addProperty("userId", str(account, "userId"));
        answer.addProperty("email", str(account, "email"));
        return answer;
    }

    private static String preferredRestaurantId(JsonObject account) {
        JsonArray preferred = info(account).getAsJsonArray("preferredRestaurant");
        return preferred.size() == 0 ? "" : str(obj(preferred.get(0).getAsJsonObject(), "preferredRestaurant"), "restaurantIdentifier");
    }

    private static JsonArray preferred(String restaurantId) {
        JsonObject restaurant = new JsonObject();
        restaurant.addProperty("restaurantIdentifier", restaurantId);
        JsonObject p = new JsonObject();
        p.addProperty("siteId", SITE_ID);
        p.add("preferredRestaurant", restaurant);
        JsonArray list = new JsonArray();
        list.add(p);
        return list;
    }

    private static JsonObject name(String first, String last) {
        JsonObject name = new JsonObject();
        name.addProperty("firstname", first);
        name.addProperty("lastname", last);
        return name;
    }

    private static int giftCardLimit(Store store) {
        JsonElement limit = store.seed("site-config.json").getAsJsonObject().get("numGiftCardsInProfile");
        return limit == null ? Integer.MAX_VALUE : limit.getAsInt();
    }

    static BackendServer.Response fail(String code, String message) {
        return BackendServer.Response.error(200, code, message);
    }

    private static BackendServer.Response status(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.addProperty("message", message);
        return BackendServer.Response.json(answer);
    }

    private static JsonObject info(JsonObject account) {
        return account.getAsJsonObject("userInfo");
    }

    /** A child object, or an empty one when missing or not an object. */
    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (value != null && value.equals(str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String first(JsonObject o, String key, String other) {
        return str(o, key) != null ? str(o, key) : str(o, other);
    }

    /** A flag sent as a JSON boolean or as the text "true". */
    private static boolean isTrue(JsonObject o, String key) {
        return "true".equalsIgnoreCase(str(o, key));
    }

    private static String lower(String s) {
        return s == null ? "" : s.trim().toLowerCase();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String token(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(Integer.toHexString(RANDOM.nextInt(16)));
        }
        return sb.toString();
    }
}
