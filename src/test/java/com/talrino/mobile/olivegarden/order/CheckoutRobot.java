package com.talrino.mobile.olivegarden.order;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aigestudio.wheelpicker.WheelPicker;

import com.talrino.mobile.olivegarden.AppRobot;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.TestApplication;
import com.talrino.mobile.olivegarden.ui.activity.MainActivity;
import com.talrino.mobile.olivegarden.ui.activity.OnBoardingActivity;
import com.talrino.mobile.olivegarden.ui.fragments.MenuCategoryFragment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Test helper for the to-go order flow: drives the app's own screens from the launcher through the Order tab, the
 * menu, the cart, pick-up information and payment, and talks to the backend replacement over HTTP.
 */
public final class CheckoutRobot {
    private CheckoutRobot() {
    }

    /** Returning user in Orlando, launched from the launcher, on the Order tab's menu. */
    public static MainActivity startOnOrderTab() {
        AppRobot.returningUserInOrlando();
        MainActivity main = (MainActivity) AppRobot.settle(Robolectric.buildActivity(OnBoardingActivity.class).setup().get());
        main.getmTabLayout().getTabAt(2).select();
        AppRobot.idle(2500);
        return main;
    }

    public static Fragment top(MainActivity main) {
        return main.getTabFragmentManager().getCurrentTabFragment();
    }

    /** A view of the screen on top. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T view(MainActivity main, int id) {
        return (T) top(main).getView().findViewById(id);
    }

    /** Lets time pass, so that the screens' double-tap guards (elapsed-time based) accept the next tap. */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AppRobot.idle(1500);
    }

    public static void itemClick(MainActivity main, int listId, int position) {
        AbsListView list = view(main, listId);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        AppRobot.idle(1500);
    }

    /**
     * From the Order tab's menu: category at categoryPosition, item at itemPosition, quantity taps of "+", "Add to
     * cart"; then back to the menu's categories.
     */
    public static void addFromMenu(MainActivity main, int categoryPosition, int itemPosition, int extraQuantity) {
        itemClick(main, R.id.menu_list, categoryPosition);
        itemClick(main, R.id.gridViewMenu, itemPosition);
        for (int i = 0; i < extraQuantity; i++) {
            main.findViewById(R.id.plusIcon).performClick();
        }
        tap(main.findViewById(R.id.addToChartbutton));
        while (!(top(main) instanceof MenuCategoryFragment)) {
            main.onBackPressed();
            AppRobot.idle(300);
        }
    }

    /** The header's cart icon. */
    public static void openCart(MainActivity main) {
        tap(main.findViewById(R.id.header_cart_layout));
    }

    /** Cart's checkout: past the once-per-run recommendations, to the confirm-pickup dialog, confirmed. */
    public static void checkout(MainActivity main) {
        tap(view(main, R.id.checkOutButton));
        View goOn = view(main, R.id.go_to_checkout_button);
        if (goOn != null) {
            tap(goOn);
        }
        View confirm = dialogFragmentView(main, R.id.dlg_confirm_location_confirm);
        if (confirm != null) {
            tap(confirm);
            AppRobot.idle(1500);
        }
    }

    /** Guest's pick-up information, then "Continue to Payment". */
    public static void fillPickupInfo(MainActivity main, String first, String last, String email, String phone) {
        ((TextView) view(main, R.id.pickup_first_name)).setText(first);
        ((TextView) view(main, R.id.pickup_last_name)).setText(last);
        ((TextView) view(main, R.id.pickup_email)).setText(email);
        ((TextView) view(main, R.id.pickup_phone)).setText(phone);
        tap(view(main, R.id.pickup_continue));
        AppRobot.idle(2500);
    }

    /** The row view at an adapter position, laid out on a screen tall and wide enough to hold every row. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Drags a wheel up by a number of rows and lets go, as a finger does. */
    public static void turn(WheelPicker wheel, int rows) {
        long t = SystemClock.uptimeMillis();
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        float distance = rows * 40 * wheel.getResources().getDisplayMetrics().density;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - distance * i / 10, 0));
        }
        // Held still before letting go, so the wheel settles on the row under the finger without a fling.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_MOVE, x, y - distance, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y - distance, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** A view of a shown dialog fragment (e.g. the confirm-pickup dialog), or null. */
    public static View dialogFragmentView(MainActivity main, int id) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.getView() != null && f.getView().findViewById(id) != null) {
                return f.getView().findViewById(id);
            }
        }
        return null;
    }

    /** All texts of the latest shown dialog, or "" when none is showing. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
    }

    /** The visible texts under a view, one per line. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /**
     * An account on the server (name Sam Lee) with, when cardToken is given, that card saved as its default; returns
     * its session cookie.
     */
    public static String account(String email, String password, String cardToken) {
        String cookie = backend("POST", "/api/v1/profile/register", "{\"userInfo\":{\"email\":\"" + email + "\",\"password\":\""
                + password + "\",\"name\":{\"firstname\":\"Sam\",\"lastname\":\"Lee\"}}}", null)[1];
        if (cardToken != null) {
            backend("POST", "/api/v1/profile/cards", "{\"transaction\":{\"action\":\"add\",\"cardToken\":\"" + cardToken
                    + "\",\"cardType\":\"MASTERCARD\",\"nameOnCard\":\"Sam Lee\",\"expirationMonth\":\"11\",\"expirationYear\":\"2030\","
                    + "\"billingAddress\":{\"postalCode\":\"32801\"},\"default\":true,\"accepted\":true}}", cookie);
        }
        return cookie;
    }

    /** A call to the backend replacement; returns the answer's body (also for error statuses). */
    public static String backend(String method, String path, String json) {
        return backend(method, path, json, null)[0];
    }

    /** A call to the backend replacement with a session cookie: the answer's body and its Set-Cookie. */
    public static String[] backend(String method, String path, String json, String cookie) {
        return AppRobot.call(TestApplication.backend().endpoint(), method, path, json, cookie);
    }
}
