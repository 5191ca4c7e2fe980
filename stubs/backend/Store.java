// Backend replacement's state: seed data read from the data files beside the server, and what the calls change.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Store {
    private final File dataDir;
    /** Accounts by user id (UserProfileModel JSON with its password kept server-side). */
    public final Map<String, JsonObject> accounts = new ConcurrentHashMap<>();
    /** Signed-in sessions: session cookie value to user id. */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, JsonElement> seeds = new ConcurrentHashMap<>();

    public Store(File dataDir) {
        this.dataDir = dataDir;
    }

    /** A seed data file (JSON), read once. */
    public JsonElement seed(String name) {
        return seeds.computeIfAbsent(name, n -> JsonParser.parseString(BackendServer.readData(dataDir, n)));
    }

    public JsonArray restaurants() {
        return seed("restaurants.json").getAsJsonArray();
    }

    /** A restaurant by its id or its restaurant number, or null. */
    public JsonObject restaurant(String idOrNumber) {
        for (JsonElement e : restaurants()) {
            JsonObject r = e.getAsJsonObject();
            if (idOrNumber.equals(str(r, "id")) || idOrNumber.equals(str(r, "restaurantNumber"))) {
                return r;
            }
        }
        return null;
    }

    /** The signed-in account of the request's session cookie, or null. */
    public JsonObject account(BackendServer.Request request) {
        String session = request.cookie(AccountApi.SESSION_COOKIE);
        String userId = session == null ? null : sessions.get(session);
        return userId == null ? null : accounts.get(userId);
    }

    /** The account registered under an email address (any case), or null. */
    public JsonObject accountByEmail(String email) {
        for (JsonObject account : accounts.values()) {
            if (email != null && email.equalsIgnoreCase(str(account, "email"))) {
                return account;
            }
        }
        return null;
    }

    /** A gift card of gift-cards.json by number (dashes and spaces ignored), or null; its balance lives in memory. */
    public JsonObject giftCard(String number) {
        String digits = number == null ? "" : number.replaceAll("[\\s-]", "");
        for (JsonElement e : seed("gift-cards.json").getAsJsonArray()) {
            if (digits.equals(str(e.getAsJsonObject(), "giftCardNumber"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A named table of what the calls create (orders, reservations, wait list visits, tokens...), by key. */
    public Map<String, JsonObject> table(String name) {
        return tables.computeIfAbsent(name, n -> new ConcurrentHashMap<>());
    }

    private final Map<String, Map<String, JsonObject>> tables = new ConcurrentHashMap<>();

    public static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
