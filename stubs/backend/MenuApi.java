// Menu calls: the whole menu or one category (CategoryDetails), item details (MenuDetails), the 86'd (unavailable)
// SKUs of a restaurant, the smart recommendations and the nutrition PDF, all built from menu.json and what was ordered.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import static backend.Store.str;

final class MenuApi {
    private MenuApi() {
    }

    static void register(BackendServer server, Store store) {
        server.route("GET", "/api/v1/restaurants/{restaurantId}/menu/categories/{categoryId}", req -> {
            JsonObject restaurant = store.restaurant(req.params.get("restaurantId"));
            if (restaurant == null) {
                return BackendServer.Response.error(404, "restaurantNotFound", "This restaurant was not found.");
            }
            String id = req.params.get("categoryId");
            JsonArray subCategories = new JsonArray();
            if (id.equals(allCategoryId(store))) {
                for (JsonElement c : list(menu(store), "categories")) {
                    subCategories.add(subCategory(store, restaurant, c.getAsJsonObject(), null));
                }
            } else {
                JsonObject category = category(list(menu(store), "categories"), id);
                if (category == null) {
                    return BackendServer.Response.error(404, "categoryNotFound", "This menu category was not found.");
                }
                subCategories.add(subCategory(store, restaurant, category, null));
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("categoryId", id);
            answer.add("subCategories", subCategories);
            return BackendServer.Response.json(answer);
        });

        server.route("GET", "/api/v1/restaurants/{restaurantId}/menu/items/{menuId}", req -> {
            JsonObject restaurant = store.restaurant(req.params.get("restaurantId"));
            JsonObject item = item(store, req.params.get("menuId"));
            if (restaurant == null || item == null) {
                return BackendServer.Response.error(404, "itemNotFound", "This menu item is not available.");
            }
            return BackendServer.Response.json(details(store, restaurant, item));
        });

        // The app fetches this by absolute URL (.../web-api/restaurant/86edSkus?restaurantId=); MenuItemUnAvailability.
        server.route("GET", "/web-api/restaurant/86edSkus", req -> {
            String restaurantId = req.query.get("restaurantId");
            if (restaurantId == null || store.restaurant(restaurantId) == null) {
                return BackendServer.Response.error(404, "restaurantNotFound", "This restaurant was not found.");
            }
            JsonObject list = new JsonObject();
            list.add("skus86ed", toArray(unavailable(store, restaurantId)));
            JsonObject answer = new JsonObject();
            answer.add("successResponse", list);
            return BackendServer.Response.json(answer);
        });

        server.route("POST", "/api/v1/recommendations", req -> recommendations(store, req.json()));

        // The chain's nutrition PDF (Constants.NUTRITIONAL_LINK, opened by NutritionInfoFragment): every SKU's facts.
        server.route("GET", "/en_us/pdf/restaurant_nutrition.pdf", req -> {
            List<String> lines = new ArrayList<>();
            lines.add("Nutrition Information");
            for (JsonElement e : list(menu(store), "items")) {
                for (JsonElement s : list(e.getAsJsonObject(), "skus")) {
                    JsonObject sku = s.getAsJsonObject();
                    JsonObject n = obj(sku, "nutrients");
                    lines.add(String.format(Locale.US, "%s (%s): %d cal, fat %dg, sodium %dmg, carbs %dg, protein %dg",
                            str(e.getAsJsonObject(), "name"), str(sku, "name"), (int) num(sku, "calories"), (int) num(n, "fat"),
                            (int) num(n, "sodium"), (int) num(n, "carbs"), (int) num(n, "protein")));
                }
            }
            BackendServer.Response response = new BackendServer.Response(200, RestaurantApi.pdf(lines));
            response.contentType = "application/pdf";
            return response;
        });

        // Test hook: {"restaurantId":..., "skus":[...]} replaces the restaurant's 86'd SKUs (item or option ids).
        server.route("POST", "/test/menu/86", req -> {
            JsonObject body = req.json();
            JsonObject restaurant = store.restaurant(String.valueOf(str(body, "restaurantId")));
            if (restaurant == null) {
                return BackendServer.Response.error(404, "restaurantNotFound", "This restaurant was not found.");
            }
            JsonObject unavailable = menu(store).getAsJsonObject("unavailable");
            unavailable.add(str(restaurant, "id"), list(body, "skus"));
            return BackendServer.Response.json(unavailable);
        });
    }

    // ---------------------------------------------------------------- menu data

    static JsonObject menu(Store store) {
        return store.seed("menu.json").getAsJsonObject();
    }

    /** The whole-menu category: the site config's allCategoryId, else the menu's own. */
    static String allCategoryId(Store store) {
        String id = null;
        try {
            id = str(store.seed("site-config.json").getAsJsonObject(), "allCategoryId");
        } catch (RuntimeException e) {
            // no site config: the menu's own id is used
        }
        return id != null ? id : str(menu(store), "allCategoryId");
    }

    static JsonObject item(Store store, String id) {
        for (JsonElement e : list(menu(store), "items")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The item's SKU with this id, or its first SKU when sku is null or empty. */
    static JsonObject sku(JsonObject item, String sku) {
        JsonArray skus = list(item, "skus");
        for (JsonElement e : skus) {
            if (e.getAsJsonObject().get("sku").getAsString().equals(sku)) {
                return e.getAsJsonObject();
            }
        }
        return sku == null || sku.isEmpty() ? skus.get(0).getAsJsonObject() : null;
    }

    static JsonObject group(Store store, String id) {
        return menu(store).getAsJsonObject("groups").getAsJsonObject(id);
    }

    /**
     * Finds an option by id in the group tree of a SKU (or an option): {"option":..., "group": group id}, or null.
     */
    static JsonObject findOption(Store store, JsonObject owner, String optionId) {
        for (JsonElement g : list(owner, "groups")) {
            String groupId = g.getAsString();
            for (JsonElement o : list(group(store, groupId), "options")) {
                JsonObject option = o.getAsJsonObject();
                if (optionId.equals(str(option, "id"))) {
                    JsonObject found = new JsonObject();
                    found.add("option", option);
                    found.addProperty("group", groupId);
                    return found;
                }
                JsonObject nested = findOption(store, option, optionId);
                if (nested != null) {
                    return nested;
                }
            }
        }
        return null;
    }

    /** The 86'd SKUs and option ids of a restaurant (test hook /test/menu/86 sets them). */
    static Set<String> unavailable(Store store, String restaurantId) {
        Set<String> skus = new LinkedHashSet<>();
        JsonObject restaurant = store.restaurant(restaurantId);
        JsonElement list = menu(store).getAsJsonObject("unavailable").get(restaurant == null ? restaurantId : str(restaurant, "id"));
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                skus.add(e.getAsString());
            }
        }
        return skus;
    }

    /** Seed popularity plus what was ordered (OrderApi counts sales per item). */
    static double popularity(Store store, JsonObject item) {
        JsonObject sales = store.table("sales").get(str(item, "id"));
        return num(item, "popularity") + (sales == null ? 0 : num(sales, "quantity"));
    }

    static boolean isAlcohol(JsonObject item) {
        return flag(item, "alcohol");
    }

    static String image(Store store, JsonObject item, String size) {
        return str(menu(store), "imageBase") + "og-mapp-" + size + "-" + str(item, "id") + ".jpg";
    }

    private static JsonObject category(JsonArray categories, String id) {
        for (JsonElement e : categories) {
            JsonObject c = e.getAsJsonObject();
            if (id.equals(str(c, "id"))) {
                return c;
            }
            JsonObject nested = category(list(c, "categories"), id);
            if (nested != null) {
                return nested;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- answers

    /** SubCategory JSON: the category's items (menu) and nested categories (menucategories), never null lists. */
    private static JsonObject subCategory(Store store, JsonObject restaurant, JsonObject category, String parentName) {
        JsonObject sub = new JsonObject();
        String image = str(menu(store), "imageBase") + "og-mapp-category-" + str(category, "id") + ".jpg";
        sub.addProperty("id", str(category, "id"));
        sub.addProperty("name", str(category, "name"));
        sub.addProperty("categoryName", str(category, "name"));
        sub.addProperty("imageURL", image);
        sub.addProperty("mobileAppImageURL", image);
        sub.addProperty("vectorImageUrl", (String) null);
        sub.addProperty("LongDescription", str(category, "description"));
        sub.addProperty("legalDisclaimer", (String) null);
        sub.addProperty("isDineInOnly", false);
        JsonArray menu = new JsonArray();
        Set<String> unavailable = unavailable(store, str(restaurant, "id"));
        for (JsonElement id : list(category, "items")) {
            JsonObject item = item(store, id.getAsString());
            if (item != null) {
                menu.add(menuItem(store, item, unavailable, parentName == null ? str(category, "name") : parentName,
                        str(category, "name")));
            }
        }
        sub.add("menu", menu);
        JsonArray nested = new JsonArray();
        for (JsonElement c : list(category, "categories")) {
            nested.add(subCategory(store, restaurant, c.getAsJsonObject(), str(category, "name")));
        }
        sub.add("menucategories", nested);
        return sub;
    }

    /** MenuItem JSON of a listing: SKU prices, default calories, greyOut when the default SKU is 86'd. */
    private static JsonObject menuItem(Store store, JsonObject item, Set<String> unavailable, String category, String subCategory) {
        JsonObject first = sku(item, null);
        JsonObject m = new JsonObject();
        m.addProperty("id", str(item, "id"));
        m.addProperty("name", str(item, "name"));
        m.addProperty("imageURL", image(store, item, "sm"));
        m.addProperty("mobileAppImageURL", image(store, item, "sm"));
        m.addProperty("mobileAppSmallImage", image(store, item, "sm"));
        m.addProperty("mobileAppLargeImage", image(store, item, "lg"));
        m.add("keywords", list(item, "keywords"));
        JsonArray prices = new JsonArray();
        for (JsonElement s : list(item, "skus")) {
            prices.add(num(s.getAsJsonObject(), "price"));
        }
        m.add("price", prices);
        m.addProperty("complex", isComplex(item));
        m.addProperty("dineInOnly", flag(item, "dineInOnly"));
        m.addProperty("greyOut", unavailable.contains(str(first, "sku")) || unavailable.contains(str(item, "id")));
        m.addProperty("longDescription", str(item, "description"));
        m.addProperty("calories", String.valueOf((int) num(first, "calories")));
        JsonArray wine = new JsonArray();
        for (JsonElement p : list(item, "pairings")) {
            JsonObject paired = item(store, p.getAsString());
            if (paired != null && isAlcohol(paired)) {
                wine.add(p);
            }
        }
        m.add("winePairingIds", wine);
        m.add("specialInfoIcons", new JsonArray());
        m.addProperty("displayMarketPrice", false);
        m.addProperty("category", category);
        m.addProperty("subCategory", subCategory);
        return m;
    }

    /** Complex: a SKU of the item has option groups; several sizes alone make it semi-complex, as the app reads it. */
    private static boolean isComplex(JsonObject item) {
        for (JsonElement s : list(item, "skus")) {
            if (list(s.getAsJsonObject(), "groups").size() > 0) {
                return true;
            }
        }
        return false;
    }

    /** The name a line of the item takes: with the SKU's name where the item has several, e.g. "Lemonade (Regular)". */
    static String lineName(JsonObject item, JsonObject sku) {
        return list(item, "skus").size() > 1 ? str(item, "name") + " (" + str(sku, "name") + ")" : str(item, "name");
    }

    /** MenuDetails JSON: one complex option (with its option groups), price and nutrition fact per SKU. */
    static JsonObject details(Store store, JsonObject restaurant, JsonObject item) {
        Set<String> unavailable = unavailable(store, str(restaurant, "id"));
        JsonObject first = sku(item, null);
        String type = str(item, "categoryType") != null ? str(item, "categoryType") : "FOOD";
        JsonObject d = new JsonObject();
        d.addProperty("id", str(item, "id"));
        d.addProperty("catalogRefId", str(first, "sku"));
        d.addProperty("defaultSelectedSku", str(first, "sku"));
        d.addProperty("name", str(item, "name"));
        d.addProperty("description", str(item, "description"));
        d.addProperty("longDescription", str(item, "description"));
        d.addProperty("calories", String.valueOf((int) num(first, "calories")));
        d.addProperty("imageURL", image(store, item, "sm"));
        d.addProperty("mobileAppSmallImage", image(store, item, "sm"));
        d.addProperty("mobileAppLargeImage", image(store, item, "lg"));
        d.addProperty("isCateringItem", false);
        d.addProperty("isComplex", isComplex(item));
        d.addProperty("isDineInOnly", flag(item, "dineInOnly"));
        d.addProperty("legalDisclaimer", (String) null);
        d.addProperty("quantity", 1);
        d.addProperty("enableAppImageAnimation", false);
        d.addProperty("guestMsgWhenAlcoholNtAllowedInToGo", str(item, "guestMsgWhenAlcoholNtAllowedInToGo"));
        d.addProperty("categoryType", type);
        boolean lunch = false;
        boolean allOut = true;
        JsonArray prices = new JsonArray();
        JsonArray facts = new JsonArray();
        JsonArray complex = new JsonArray();
        for (JsonElement e : list(item, "skus")) {
            JsonObject s = e.getAsJsonObject();
            String skuId = str(s, "sku");
            boolean out = unavailable.contains(skuId) || unavailable.contains(str(item, "id"));
            allOut &= out;
            lunch |= num(s, "portionSize") == 1;
            JsonObject price = new JsonObject();
            price.addProperty("skuId", skuId);
            price.addProperty("price", num(s, "price"));
            prices.add(price);
            facts.add(nutritionFact(store, item, s));
            JsonObject c = new JsonObject();
            c.addProperty("optionId", skuId);
            c.addProperty("selectedId", skuId);
            c.addProperty("displayName", lineName(item, s));
            c.addProperty("optionName", str(s, "name"));
            c.addProperty("renderingOption", "radio");
            c.addProperty("description", str(s, "name") + ", " + (int) num(s, "calories") + " cal");
            c.addProperty("isMultiSelect", false);
            c.addProperty("isMandatory", true);
            c.add("options", groups(store, s, skuId, unavailable));
            c.addProperty("greyOut", out);
            c.addProperty("price", num(s, "price"));
            c.addProperty("maxCookTime", (long) num(s, "cook"));
            c.addProperty("preparationTime", (long) num(s, "prep"));
            c.addProperty("unitOfMeasure", "EA");
            c.addProperty("portionSize", (int) num(s, "portionSize"));
            c.addProperty("isAlcohol", isAlcohol(item));
            c.addProperty("isFoodItem", !isAlcohol(item) && !"BEVERAGE".equals(type));
            complex.add(c);
        }
        d.addProperty("hasLunchPortion", lunch);
        d.addProperty("greyOut", allOut);
        d.add("price", prices);
        d.add("nutritionFacts", facts);
        d.add("complexOptions", complex);
        d.add("specialInfo", new JsonArray());
        d.add("indicators", new JsonArray());
        d.add("availableDayTimePeriodInfo", new JsonArray());
        d.add("error", JsonNull.INSTANCE);
        return d;
    }

    /** OptionsMenuList JSON of the owner's groups; every choice carries selectedId "sku:optionId". */
    private static JsonArray groups(Store store, JsonObject owner, String skuId, Set<String> unavailable) {
        JsonArray groups = new JsonArray();
        for (JsonElement g : list(owner, "groups")) {
            JsonObject group = group(store, g.getAsString());
            boolean multi = flag(group, "multi");
            JsonObject o = new JsonObject();
            o.addProperty("optionId", g.getAsString());
            o.addProperty("optionName", str(group, "name"));
            o.addProperty("heading", str(group, "name"));
            o.addProperty("selectedId", (String) null);
            o.addProperty("description", str(group, "name"));
            o.addProperty("renderingOption", multi ? "checkbox" : "radio");
            o.addProperty("defaultSelectedConfigOption", str(group, "default"));
            o.addProperty("imageUrl", (String) null);
            o.addProperty("legalDisclaimer", (String) null);
            o.addProperty("price", 0);
            o.addProperty("isMultiSelect", multi);
            o.addProperty("isMandatory", flag(group, "mandatory"));
            o.addProperty("comboImage", false);
            o.addProperty("dynamicImage", false);
            JsonArray choices = new JsonArray();
            for (JsonElement c : list(group, "options")) {
                JsonObject option = c.getAsJsonObject();
                String id = str(option, "id");
                JsonObject m = new JsonObject();
                m.addProperty("optionId", id);
                m.addProperty("selectedId", skuId + ":" + id);
                m.addProperty("optionType", str(option, "type"));
                m.addProperty("name", str(option, "name"));
                m.addProperty("description", str(option, "name"));
                m.addProperty("calories", String.valueOf((int) num(option, "calories")));
                m.addProperty("price", num(option, "price"));
                m.addProperty("pluCode", id);
                m.addProperty("mobileAppSmallImage", (String) null);
                m.addProperty("mobileAppLargeImage", (String) null);
                m.addProperty("skuThumbNailImageUrl", (String) null);
                m.addProperty("isAlcohol", false);
                m.addProperty("greyOut", unavailable.contains(id));
                m.add("moreOptions", groups(store, option, skuId, unavailable));
                choices.add(m);
            }
            o.add("options", choices);
            groups.add(o);
        }
        return groups;
    }

    private static JsonObject nutritionFact(Store store, JsonObject item, JsonObject sku) {
        JsonObject n = sku.getAsJsonObject("nutrients");
        String[][] rows = {{"Total Fat", "fat", "g"}, {"Sodium", "sodium", "mg"}, {"Total Carbohydrates", "carbs", "g"},
                {"Protein", "protein", "g"}};
        JsonArray nutrients = new JsonArray();
        JsonObject calories = new JsonObject();
        calories.addProperty("name", "Calories");
        calories.addProperty("value", num(sku, "calories"));
        calories.addProperty("metric", "cal");
        nutrients.add(calories);
        for (String[] row : rows) {
            JsonObject nutrient = new JsonObject();
            nutrient.addProperty("name", row[0]);
            nutrient.addProperty("value", num(n, row[1]));
            nutrient.addProperty("metric", row[2]);
            nutrients.add(nutrient);
        }
        JsonObject nutrition = new JsonObject();
        nutrition.addProperty("name", str(item, "name") + " (" + str(sku, "name") + ")");
        nutrition.add("nutrients", nutrients);
        JsonArray nutritions = new JsonArray();
        nutritions.add(nutrition);
        JsonObject fact = new JsonObject();
        fact.addProperty("sku", str(sku, "sku"));
        fact.addProperty("calories", String.valueOf((int) num(sku, "calories")));
        fact.addProperty("nutritionalFDAMessage", str(menu(store), "fdaMessage"));
        fact.addProperty("nutritionDynamic", false);
        fact.add("nutritions", nutritions);
        fact.add("nutriCollections", new JsonArray());
        return fact;
    }

    // ---------------------------------------------------------------- recommendations

    /**
     * RecommendationMenuPayload -> RecommendationMenu: pairings of the item or cart (productDetail, shoppingcart),
     * the listed category's favourites (menuList: the listing marks those of its items) or best sellers (home,
     * menuGrid), without excluded, 86'd or dine-in-only items, and without alcohol where the restaurant does not
     * sell it to go.
     */
    private static BackendServer.Response recommendations(Store store, JsonObject payload) {
        JsonObject restaurant = store.restaurant(String.valueOf(str(payload, "restaurantId")));
        if (restaurant == null) {
            return BackendServer.Response.error(404, "restaurantNotFound", "This restaurant was not found.");
        }
        String recType = String.valueOf(str(payload, "recType"));
        Set<String> excluded = new HashSet<>();
        String excludedIds = str(payload, "excludedIds");
        if (excludedIds != null && !excludedIds.isEmpty()) {
            excluded.addAll(Arrays.asList(excludedIds.split("\\s*,\\s*")));
        }
        List<JsonObject> candidates = new ArrayList<>();
        if ("productDetail".equals(recType) && item(store, str(payload, "id")) != null) {
            excluded.add(str(payload, "id"));
            addPairings(store, item(store, str(payload, "id")), candidates);
        } else if ("shoppingcart".equals(recType)) {
            for (String id : excluded) {
                JsonObject inCart = item(store, id);
                if (inCart != null) {
                    addPairings(store, inCart, candidates);
                }
            }
        }
        Set<String> inCategory = new HashSet<>();
        JsonObject category = !"menuList".equals(recType) || str(payload, "categoryId") == null ? null
                : category(list(menu(store), "categories"), str(payload, "categoryId"));
        if (category != null) {
            collectItems(category, inCategory);
        }
        List<JsonObject> ranked = new ArrayList<>();
        for (JsonElement e : list(menu(store), "items")) {
            if (category == null || inCategory.contains(str(e.getAsJsonObject(), "id"))) {
                ranked.add(e.getAsJsonObject());
            }
        }
        ranked.sort((a, b) -> Double.compare(popularity(store, b), popularity(store, a)));
        candidates.addAll(ranked);
        int wanted = num(payload, "numberOfRecommendations") > 0 ? (int) num(payload, "numberOfRecommendations") : 3;
        Set<String> unavailable = unavailable(store, str(restaurant, "id"));
        boolean alcoholToGo = flag(restaurant, "alcoholAllowedForToGo");
        JsonArray results = new JsonArray();
        Set<String> taken = new HashSet<>();
        for (JsonObject item : candidates) {
            String id = str(item, "id");
            JsonObject first = sku(item, null);
            if (results.size() >= wanted || excluded.contains(id) || !taken.add(id) || flag(item, "dineInOnly")
                    || unavailable.contains(id) || unavailable.contains(str(first, "sku")) || isAlcohol(item) && !alcoholToGo) {
                continue;
            }
            JsonObject entity = new JsonObject();
            entity.addProperty("id", id);
            entity.addProperty("name", str(item, "name"));
            entity.addProperty("description", str(item, "description"));
            entity.addProperty("imageUrl", image(store, item, "lg"));
            entity.addProperty("pageUrl", "/menu/" + id);
            entity.addProperty("plu", str(first, "sku"));
            entity.addProperty("skuId", str(first, "sku"));
            JsonArray prices = new JsonArray();
            for (JsonElement s : list(item, "skus")) {
                prices.add(num(s.getAsJsonObject(), "price"));
            }
            entity.add("priceList", prices);
            entity.addProperty("alcohol", isAlcohol(item));
            entity.addProperty("foodItem", !isAlcohol(item) && !"BEVERAGE".equals(str(item, "categoryType")));
            entity.addProperty("complex", isComplex(item));
            entity.addProperty("greyOut", false);
            results.add(entity);
        }
        JsonObject content = new JsonObject();
        content.add("recEntitiesResults", results);
        JsonObject response = new JsonObject();
        response.add("content", content);
        JsonObject answer = new JsonObject();
        answer.add("successResponse", response);
        return BackendServer.Response.json(answer);
    }

    private static void addPairings(Store store, JsonObject item, List<JsonObject> into) {
        for (JsonElement p : list(item, "pairings")) {
            JsonObject paired = item(store, p.getAsString());
            if (paired != null) {
                into.add(paired);
            }
        }
    }

    private static void collectItems(JsonObject category, Set<String> into) {
        for (JsonElement id : list(category, "items")) {
            into.add(id.getAsString());
        }
        for (JsonElement c : list(category, "categories")) {
            collectItems(c.getAsJsonObject(), into);
        }
    }

    // ---------------------------------------------------------------- JSON helpers shared by the order, reservation
    // and payment calls

    /** An array member, or an empty array when missing. */
    static JsonArray list(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** An object member, or an empty object when missing. */
    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** A number member (also sent as text, e.g. "12.50" or "$12.50"), 0 when missing or unreadable. */
    static double num(JsonObject o, String key) {
        String s = str(o, key);
        if (s == null) {
            return 0;
        }
        try {
            return Double.parseDouble(s.replaceAll("[^0-9.\\-]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A boolean member, also sent as the text "true". */
    static boolean flag(JsonObject o, String key) {
        return "true".equalsIgnoreCase(str(o, key));
    }

    static double round2(double value) {
        return Math.round(value * 100) / 100.0;
    }

    static JsonArray toArray(Iterable<String> values) {
        JsonArray array = new JsonArray();
        for (String v : values) {
            array.add(v);
        }
        return array;
    }
}
