package com.talrino.mobile.olivegarden.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talrino.mobile.olivegarden.AppRobot;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.TestApplication;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CategoryDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItemModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuOption;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.fragments.ShoppingCartRecommendationFragment;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.SmartRecommendationConstants;
import com.talrino.mobile.olivegarden.ui.activity.MainActivity;
import com.talrino.mobile.olivegarden.ui.activity.OnBoardingActivity;
import com.talrino.mobile.olivegarden.ui.fragments.FavoriteMenuFragment;
import com.talrino.mobile.olivegarden.ui.fragments.MenuDetailsOptionSelectionFragment;
import com.talrino.mobile.olivegarden.ui.fragments.MenuItemDetailsFragment;
import com.talrino.mobile.olivegarden.ui.fragments.MenuItemListingFragment;
import com.talrino.mobile.olivegarden.ui.fragments.SearchResultFragment;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/** Browse and search the menu, item details into the cart, favourite items, recommendations. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    private MainActivity main;

    /** The ORDER tab shows the restaurant's menu from the server, keeps it in Realm, and lists a category. */
    @Test
    public void orderTabBrowsesTheServersMenu() throws Exception {
        openOrderTab();
        List<String> rows = names(view(R.id.menu_list));
        assertEquals("My Favorites", rows.get(0));
        assertTrue(rows.containsAll(Arrays.asList("Appetizers", "Soups and Salads")));
        CategoryDetails cached = Realm.getInstance(new RealmConfiguration.Builder().build()).where(CategoryDetails.class).findFirst();
        assertEquals("Classic Entrees", cached.getSubCategories().get(2).getName());
        assertEquals("1140", PreferenceManager.SAVED_MENU_RESTAURANT_ID.getStringValue(main));
        assertEquals(PreferenceManager.TIME_PICK.getStringValue(main), text(R.id.time_info).replaceAll(".* - ", ""));

        pick(R.id.menu_list, 1);
        assertTrue(top() instanceof MenuItemListingFragment);
        assertTrue(texts(view(R.id.gridViewMenu)).containsAll(Arrays.asList(
                "Crispy Calamari", "$11.49", "Stuffed Mushrooms", "$9.99", "Garlic Breadsticks", "Starting at $3.99")));
    }

    /** An item the restaurant has 86'd is greyed out: tapping it apologises instead of opening it. */
    @Test
    public void unavailableItemApologisesInsteadOfOpening() throws Exception {
        post("/test/menu/86", "{\"restaurantId\":\"1140\",\"skus\":[\"stuffed-mushrooms\"]}", null);
        try {
            openOrderTab();
            pick(R.id.menu_list, 1);
            pick(R.id.gridViewMenu, 1);
            assertTrue(top() instanceof MenuItemListingFragment);
            assertTrue(texts(dialog()).contains(main.getString(R.string.our_apologies)));
        } finally {
            post("/test/menu/86", "{\"restaurantId\":\"1140\",\"skus\":[]}", null);
        }
    }

    /** A keyword finds the cached item, the search page lists it and opens its details. */
    @Test
    public void searchFindsCachedItemsAndOpensThem() throws Exception {
        openOrderTab();
        TextView field = (TextView) view(R.id.autoCompleteTextView);
        field.setText("squid");
        AppRobot.idle(200);
        assertEquals(Collections.singletonList("Crispy Calamari"), names(view(R.id.search_suggestion)));
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> shows(SearchResultFragment.class));
        assertEquals(Collections.singletonList("Crispy Calamari"), names(view(R.id.menu_list)));
        pick(R.id.menu_list, 0);
        waitFor(() -> shows(MenuItemDetailsFragment.class) && "$11.49".equals(text(R.id.price_textview)));
        assertEquals("Crispy Calamari", ((TextView) main.findViewById(R.id.header_home_title)).getText().toString());
    }

    /** Fewer than three letters suggest nothing (a harmless slip); a word that matches nothing says so. */
    @Test
    public void searchNeedsThreeLettersAndSaysWhenNothingMatches() throws Exception {
        openOrderTab();
        TextView field = (TextView) view(R.id.autoCompleteTextView);
        field.setText("ca");
        AppRobot.idle(200);
        assertEquals(View.GONE, view(R.id.search_suggestion_bg).getVisibility());
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRobot.idle(500);
        assertFalse(top() instanceof SearchResultFragment);
        field.setText("pizza");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> shows(SearchResultFragment.class));
        assertEquals(View.VISIBLE, view(R.id.no_result_view).getVisibility());
        assertEquals(View.GONE, view(R.id.menu_list).getVisibility());
    }

    /** An option, a quantity and instructions on the details screen become the cart lines the cart reads. */
    @Test
    public void detailsPutTheCustomisedItemInTheCart() throws Exception {
        openItem(1, 0);
        pick(R.id.listItemComplex, 0);
        assertTrue(top() instanceof MenuDetailsOptionSelectionFragment);
        pick(R.id.menu_option_selection_list, 1);
        click(R.id.save_button);
        click(R.id.plusIcon);
        ((TextView) view(R.id.et_special_instructions)).setText("extra lemon");
        click(R.id.addToChartbutton);

        assertTrue(top() instanceof MenuItemListingFragment);
        List<MenuItemModel> lines = CacheUtils.getOrderDetailCache(main).getOrders().getItems();
        assertEquals(2, lines.size());
        for (MenuItemModel line : lines) {
            assertEquals("sku-calamari", line.getCatalogRefId());
            assertEquals("opt-marinara", line.getOptions().get(0).getCatalogRefId());
            assertEquals(12.48, Double.parseDouble(line.getPrice()), 0.001);
            assertEquals("extra lemon", URLDecoder.decode(line.getItemInstructions(), "UTF-8"));
        }
        assertEquals(2, CacheUtils.getCartCount(main));
    }

    /** Choosing the other size on the size screen changes the price, calories and SKU that go to the cart. */
    @Test
    public void sizeChoiceSetsPriceCaloriesAndSku() throws Exception {
        openItem(1, 2);
        chooseSize(2);
        assertEquals("$6.99", text(R.id.price_textview));
        assertEquals("1680 cal", text(R.id.calories_textview));
        click(R.id.addToChartbutton);
        MenuItemModel line = CacheUtils.getOrderDetailCache(main).getOrders().getItems().get(0);
        assertEquals("sku-breadsticks-12", line.getCatalogRefId());
        assertEquals(6.99, Double.parseDouble(line.getPrice()), 0.001);
    }

    /** A size, then a choice of each level (soup or salad, the salad's dressing, a protein) reach the cart with their prices. */
    @Test
    public void nestedChoicesOfEachLevelReachTheCartWithTheirPrices() throws Exception {
        openItem(3, 0);
        chooseSize(2);
        pick(R.id.listItemComplex, 0);
        pick(R.id.menu_option_selection_list, 2);
        click(R.id.save_button);
        assertTrue(texts(view(R.id.listItemComplex)).contains("Minestrone"));
        pick(R.id.listItemComplex, 0);
        click(R.id.customize_layout);
        optionRow("Ranch Dressing").performClick();
        click(R.id.save_button);
        pick(R.id.listItemComplex, 1);
        optionRow("Grilled Chicken").findViewById(R.id.menu_option_switch).performClick();
        click(R.id.save_button);
        click(R.id.addToChartbutton);

        MenuItemModel line = CacheUtils.getOrderDetailCache(main).getOrders().getItems().get(0);
        List<String> chosen = new ArrayList<>();
        for (MenuOption option : line.getOptions()) {
            chosen.add(option.getCatalogRefId());
        }
        assertEquals(Arrays.asList("opt-house-salad", "opt-ranch", "opt-grilled-chicken"), chosen);
        assertEquals("sku-alfredo-dinner", line.getCatalogRefId());
        assertEquals(17.49 + 4.99, Double.parseDouble(line.getPrice()), 0.001);
    }

    /** A second tap on "customize" folds the chosen option's own choices away again. */
    @Test
    public void customizeFoldsAgainOnTheSecondTap() throws Exception {
        openItem(3, 0);
        chooseSize(2);
        pick(R.id.listItemComplex, 0);
        click(R.id.customize_layout);
        assertEquals(View.VISIBLE, view(R.id.customize_expand_layout).getVisibility());
        click(R.id.customize_layout);
        assertEquals(View.GONE, view(R.id.customize_expand_layout).getVisibility());
    }

    /** A '%' that is no URL escape in the server's description is shown as it is, not a crash. */
    @Test
    public void descriptionWithAPercentSignIsShown() throws Exception {
        openItem(1, 0);
        assertTrue(text(R.id.menu_description_textview).contains("100% house-made"));
    }

    /** Prep and cook times are those of the size whose id is asked for, not of the last size. */
    @Test
    public void timesAreThoseOfTheAskedSize() {
        MenuDetails details = new Gson().fromJson("{\"catalogRefId\":\"sku-a\",\"complexOptions\":["
                + "{\"optionId\":\"sku-a\",\"preparationTime\":5,\"maxCookTime\":20},"
                + "{\"optionId\":\"sku-b\",\"preparationTime\":10,\"maxCookTime\":30}]}", MenuDetails.class);
        assertEquals(25, details.getPrepAndCookTime("sku-a"));
        assertEquals(10, details.getPreparationTime("SKU-B"));
        assertEquals(0, details.getMaxCookTime("sku-c"));
    }

    /** A guest who opens the reorder tab again still sees one sign-in prompt. */
    @Test
    public void guestSeesOneSignInPromptOnTheReorderTab() throws Exception {
        openOrderTab();
        click(R.id.reorder_button);
        click(R.id.menu_button);
        click(R.id.reorder_button);
        assertEquals(1, ((ViewGroup) view(R.id.guest_user_layout)).getChildCount());
    }

    /** A guest's heart asks for sign-in, then saves the favourite on the server; it shows and is removed under Favorites. */
    @Test
    public void favouriteIsSavedOnTheServerAndRemovedFromFavorites() throws Exception {
        String email = "fav" + System.nanoTime() + "@example.com";
        post("/api/v1/profile/register", "{\"userInfo\":{\"email\":\"" + email + "\",\"password\":\"Secret123!\","
                + "\"name\":{\"firstname\":\"Fay\",\"lastname\":\"Vo\"}}}", null);
        openItem(1, 0);
        main.findViewById(R.id.iv_header_preferred_icon).performClick();
        AppRobot.idle(500);
        ((TextView) view(R.id.email_text_field)).setText(email);
        ((TextView) view(R.id.password_text_field)).setText("Secret123!");
        click(R.id.sign_in_button);
        waitFor(() -> shows(MenuItemDetailsFragment.class) && favourites(email).contains("crispy-calamari"));

        main.onBackPressed();
        main.onBackPressed();
        AppRobot.idle(500);
        pick(R.id.menu_list, 0);
        assertTrue(top() instanceof FavoriteMenuFragment);
        AbsListView grid = (AbsListView) view(R.id.gridViewFavorites);
        assertEquals(Collections.singletonList("Crispy Calamari"), texts(grid));
        grid.getChildAt(0).findViewById(R.id.fav_logo).performClick();
        waitFor(() -> !favourites(email).contains("crispy-calamari"));
        AppRobot.idle(200);
        assertEquals(main.getString(R.string.favorite_guest_text_info), text(R.id.fav_sub_info_text));
    }

    /** The details screen shows the server's pairings for the item first. */
    @Test
    public void detailsShowTheServersPairings() throws Exception {
        openItem(1, 0);
        RecyclerView pairings = (RecyclerView) view(R.id.rv_pairing_recommendation);
        waitFor(() -> pairings.getAdapter() != null && pairings.getAdapter().getItemCount() == 3);
        List<String> shown = texts(pairings);
        assertEquals("Lemonade", shown.get(0));
        assertTrue(shown.contains("House Red Wine"));
        assertFalse(shown.contains("Crispy Calamari"));
    }

    /** The For You tab lists the server's best sellers; a listing marks the server's picks of its category. */
    @Test
    public void forYouTabAndListingRibbonsShowTheServersPicks() throws Exception {
        openOrderTab();
        click(R.id.recommendation_button);
        RecyclerView forYou = (RecyclerView) view(R.id.recommendation_menu_rv);
        waitFor(() -> forYou.getAdapter() != null && forYou.getAdapter().getItemCount() == 4);
        click(R.id.menu_button);
        pick(R.id.menu_list, 3);
        JsonObject answer = JsonParser.parseString(post("/api/v1/recommendations", "{\"restaurantId\":\"1140\","
                + "\"recType\":\"menuList\",\"categoryId\":\"entrees\",\"numberOfRecommendations\":2}", null)).getAsJsonObject();
        List<String> picked = new ArrayList<>();
        for (JsonElement e : answer.getAsJsonObject("successResponse").getAsJsonObject("content").getAsJsonArray("recEntitiesResults")) {
            picked.add(e.getAsJsonObject().get("name").getAsString());
        }
        assertEquals(2, picked.size());
        AbsListView grid = (AbsListView) view(R.id.gridViewMenu);
        List<String> ribboned = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).findViewById(R.id.you_might_like_ribbon).getVisibility() == View.VISIBLE) {
                ribboned.add(((TextView) grid.getChildAt(i).findViewById(R.id.grid_menu_title)).getText().toString());
            }
        }
        assertEquals(picked, ribboned);
    }

    /** Checking out offers the server's recommendations for the cart, without what is already in it. */
    @Test
    public void checkoutOffersCartRecommendationsWithoutCartItems() throws Exception {
        // A new process starts with the once-per-process popup not yet shown.
        SmartRecommendationConstants.IsFirstShoppingRecommendationCart = true;
        openItem(1, 0);
        click(R.id.addToChartbutton);
        main.findViewById(R.id.header_cart_layout).performClick();
        AppRobot.idle(2000);
        // The cart takes a tap 2 s after the last; one more tap if the first only moved a pick-up time that passed.
        for (int tap = 0; tap < 2 && !shows(ShoppingCartRecommendationFragment.class); tap++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            click(R.id.checkOutButton);
        }
        waitFor(() -> shows(ShoppingCartRecommendationFragment.class));
        List<String> offered = texts(top().getView());
        assertTrue(offered.toString(), offered.contains("Lemonade"));
        assertFalse(offered.contains("Crispy Calamari"));
    }

    // ---------------------------------------------------------------- the app's way through the screens

    private void openOrderTab() {
        AppRobot.returningUserInOrlando();
        main = (MainActivity) AppRobot.settle(Robolectric.buildActivity(OnBoardingActivity.class).setup().get());
        main.getTabLayout().getTabAt(2).select();
        waitFor(() -> top() != null && top().getView() != null && view(R.id.menu_list) != null
                && ((AbsListView) view(R.id.menu_list)).getCount() > 1);
    }

    /** Opens the item at itemPosition of the category at categoryPosition. */
    private void openItem(int categoryPosition, int itemPosition) {
        openOrderTab();
        pick(R.id.menu_list, categoryPosition);
        pick(R.id.gridViewMenu, itemPosition);
        waitFor(() -> shows(MenuItemDetailsFragment.class) && text(R.id.price_textview).startsWith("$"));
    }

    /** Picks the size at position on the item's size screen and saves it. */
    private void chooseSize(int position) {
        click(R.id.size_info_content);
        pick(R.id.menu_option_selection_list, position);
        click(R.id.save_button);
    }

    private boolean shows(Class<? extends Fragment> screen) {
        return screen.isInstance(top()) && top().getView() != null;
    }

    private Fragment top() {
        return main.getTabFragmentManager().getCurrentTabFragment();
    }

    private View view(int id) {
        return top().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        view(id).performClick();
        AppRobot.idle(1500);
    }

    /** Taps a row of a list or grid of the top screen as the user does. */
    private void pick(int listId, int position) {
        AbsListView list = (AbsListView) view(listId);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row != null ? row : list.getAdapter().getView(position, null, list), position,
                list.getItemIdAtPosition(position));
        AppRobot.idle(1500);
    }

    /** The row of an option (at any level) that shows this name. */
    private View optionRow(String name) {
        View row = AppRobot.find(top().getView(), name);
        while (row.getId() != R.id.more_option_row && row.getId() != R.id.menu_option_selection_layout) {
            row = (View) row.getParent();
        }
        return row;
    }

    private void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            AppRobot.idle(100);
        }
    }

    private View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    /** The item names the rows of a menu list show. */
    private static List<String> names(View list) {
        List<String> names = new ArrayList<>();
        AbsListView rows = (AbsListView) list;
        for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            names.add(((TextView) row.findViewById(R.id.menu_name)).getText().toString());
        }
        return names;
    }

    /** The non-empty texts shown in a view and its children. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    // ---------------------------------------------------------------- the server's side

    /** The favourite menu items the server keeps for the account, read back as that guest would. */
    private static String favourites(String email) {
        try {
            String[] login = AppRobot.call(TestApplication.backend().endpoint(), "POST", "/api/v1/profile/login",
                    "{\"email\":\"" + email + "\",\"password\":\"Secret123!\"}", null);
            String userId = JsonParser.parseString(login[0]).getAsJsonObject().get("userId").getAsString();
            String profile = post("/api/v1/profile/details", "{\"userId\":\"" + userId + "\"}", login[1]);
            return JsonParser.parseString(profile).getAsJsonObject().getAsJsonObject("userInfo").get("favoriteMenus").toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String post(String path, String json, String cookie) {
        return AppRobot.backend("POST", path, json, cookie);
    }
}
