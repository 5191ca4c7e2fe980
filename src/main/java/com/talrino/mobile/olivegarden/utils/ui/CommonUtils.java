package com.talrino.mobile.olivegarden.utils.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.RestaurantHourUtil;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.WeeklyHoursUtil;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.activities.BaseTabActivity;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.activities.TabFragmentManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Categories;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CategoryDetailsList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Envelope;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GuestInfo;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.LocWaitListStatusQuote;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.LocWaitListStatusWaitListStatusItem;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.LocWaitListStatusWaitListStatusPerSize;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItemModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.NameModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OptionsMenuList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderItemModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderMenuItem;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrdersModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantHourInfo;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantWorkHourDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SearchResultRestaurant;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SelDays;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WAHeadQuote;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WAHeadSearchModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WaitList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WebahdGetLocationWaitListStatusResponse;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WeeklyHours;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WorkHour;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.SimpleCrypto;
import com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.model.ReservationProfileModel;
import com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.utils.ReservationUtils;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.AEPUtils;
import com.talrino.mobile.olivegarden.ui.fragments.LoginFragment;
import com.talrino.mobile.olivegarden.ui.fragments.OGBaseTabFragment;
import com.talrino.mobile.olivegarden.ui.fragments.ReservationFragment;
import com.talrino.mobile.olivegarden.ui.fragments.ReservationListFragment;
import com.talrino.mobile.olivegarden.ui.fragments.RestaurantFinderFragment;
import com.talrino.mobile.olivegarden.utils.CalenderUtils;
import com.talrino.mobile.olivegarden.utils.Constants;
import com.talrino.mobile.olivegarden.utils.DateUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.utils.OrderUtils;
import com.talrino.mobile.olivegarden.utils.SimpleDateFormatterUS;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/**
 * Ui utils class.
 */
public class CommonUtils extends com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils {

    public static final String DATE_TIME_PATTERN = "MM/dd/yyyy hh:mm a";

    private CommonUtils() {
    }

    /**
     * If any character in the inserted text is a space character, the whole insertion is dropped,
     * not just the space. Returning null keeps the text unchanged.
     */
    public static final InputFilter DISABLE_SPACE = new InputFilter() {
        @Override
        public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart,
                                   final int dend) {
            for (int i = start; i < end; i++) {
                if (Character.isSpaceChar(source.charAt(i))) {
                    return "";
                }
            }
            return null;
        }
    };

    // ***** Time for in and out
    public static final int IN_TIME = 2;
    /**
     * Result codes of getReservationTime. 0 is also returned there when no restaurant is given.
     */
    public static final int PAST_TIME = 1;
    public static final int NOT_AVAILABLE = 3;
    public static final int DINE_REDUCE_TIME = 29;
    public static final int RESERVATION_REDUCE_TIME = 14;
    public static final String OPEN_HOUR = "open";
    public static final String CLOSE_HOUR = "close";

    public static final String S52_APP_ID = "com.talrino.mobile.seasons52";
    public static final String LH_APP_ID = "com.talrino.mobile.longhornsteakhouse";
    public static final String BB_APP_ID = "com.talrino.mobile.bahamabreeze";

    private static final String TIME_FORMAT_HHMM_A = "hh:mm a";
    private static final String TIME_FORMAT_HHMMA = "hh:mma";
    private static final String DATE_TIME_FORMATTING = "h:mm a";
    private static final String AM_TIME_ZONE = "AM";
    private static final String PM_TIME_ZONE = "PM";
    /**
     * 24 × 60 × 60 × 1000 milliseconds.
     */
    private static final long ONE_DAY = 86400000;
    static final long ONE_MINUTE_IN_MILLIS = 60000L;
    public static final int LUNCH_ADDING_TIME = 1;
    private static final String TAG = "CommonUtils";

    // Returns Url Params
    public static List<String> getUrlParams(String divider, List<String> paramsToRemove, String full, String compare) {
        // The divider is a regular expression (String.split), and only the second split piece is
        // used as the parameter string. Example: full "page#?id=5&x=1", compare "" and divider "#"
        // give "?id=5&x=1".
        String[] items = full.replace(compare, "").split(divider);
        String propParams = (items.length > 1) ? items[1] : "";
        // With no keys to remove, the raw split pieces are returned, including the part before the
        // divider.
        if (paramsToRemove == null) {
            return Arrays.asList(items);
        } else {
            // "?" is removed and the pairs are split on "&". With keys ["id="], the example above
            // returns ["5", "x=1"].
            String[] params = propParams.replace("?", "").split("&");
            for (int i = 0; i < params.length; i++) {
                String param = params[i];
                for (int j = 0; j < paramsToRemove.size(); j++) {
                    String key = paramsToRemove.get(j);
                    // Only the first key found in each pair is removed, and every occurrence of it
                    // inside that pair goes.
                    if (param.contains(key)) {
                        param = param.replace(key, "");
                        params[i] = param;
                        break;
                    }
                }
            }
            return Arrays.asList(params);
        }
    }


    /**
     * @param mContext
     * @return current application's version
     */
    public static String getCurrentAppVersion(final Context mContext) {
        final PackageInfo pinfo = getPackageInfo(mContext);
        return pinfo.versionName;
    }

    /*
     * This method is used to check for application Version code
     *
     * @param mContext
     * @return current application's version code (Integer)
     */
    public static int getCurrentAppVersionCode(final Context mContext) {
        final PackageInfo pinfo = getPackageInfo(mContext);
        return pinfo.versionCode;
    }

    /**
     * Get Package information
     */
    private static PackageInfo getPackageInfo(final Context mContext) {
        // If the package is not found, an empty PackageInfo comes back: versionName is null and
        // versionCode is 0.
        final PackageInfo pinfo = new PackageInfo();
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            Log.e("ERROR", "a name not found exception was thrown", e);
        }
        return pinfo;
    }

    /**
     *
     * @param mString
     * @return boolean
     */
    public static boolean isEmptyTextOrNull(final String mString) {
        // The literal text "null", in any case, counts as empty, as well as null and "".
        return mString == null || mString.length() == 0 || mString.equalsIgnoreCase("null");
    }

    /**
     * Parses the calories value, returning 0 for an empty value.
     */
    public static int getCaloriesFromString(String calories) {
        // Empty or "null" gives 0. Any other non-numeric text throws NumberFormatException.
        return !isEmptyTextOrNull(calories) ? Integer.parseInt(calories) : 0;
    }

    /** {@code true} If all valid categories and categories details are not empty and have the same size. */
    public static boolean isMenuCached(Categories categories, CategoryDetailsList categoryDetailsList) {
        // True only when both lists exist, both are non-empty and both have the same size.
        boolean isMenuItemsCached = true;

        boolean hasCategories = false;
        if (categories != null && !categories.getCategories().isEmpty()) {
            hasCategories = true;
        }

        boolean hasCategoryDetails = false;
        boolean isSuccessfullyCached = false;

        if (hasCategories) {
            if (categoryDetailsList != null && !categoryDetailsList.getCategoriesDetailsList().isEmpty()) {
                hasCategoryDetails = true;
            }
            if (hasCategoryDetails) {
                if (categoryDetailsList.getCategoriesDetailsList().size() == categories.getCategories().size()) {
                    isSuccessfullyCached = true;
                }
            }
        }
        if (hasCategories && hasCategoryDetails && isSuccessfullyCached) {
            isMenuItemsCached = true;
        } else {
            isMenuItemsCached = false;
        }
        return isMenuItemsCached;
    }

    /**
     * Converts the json string to respective ocf class instance
     *
     * @param aContext
     * @param convertString json string that needs to get converted to the class declared in second parameter
     * @param convertClass  class to which json string needs to get converted
     * @return new class instance if everything is correct else null
     * @throws JsonSyntaxException
     */
    public static <T> T convertJsonToClass(final Context aContext, final String convertString, final Class<T> convertClass) throws JsonSyntaxException {
        if (!TextUtils.isEmpty(convertString)) {
            RestaurantDetail restaurantObject = null;
            try {
                // Restaurant details go through the hour merge below. Every other class is a plain
                // Gson parse.
                if (convertClass != RestaurantDetail.class) {
                    return new Gson().fromJson(convertString, convertClass);
                } else {
                    restaurantObject = (RestaurantDetail) new Gson().fromJson(convertString, convertClass);
                    restaurantObject = handleRestHourForRestaurantDetails(aContext, restaurantObject);
                    return (T) restaurantObject;
                }
            } catch (Exception e) {
                Log.e("ERROR", "an exception was thrown", e);
                return null;
            }
        }
        return null;
    }

    /**
     * restaurant model comes from the restaurant search api parse it differently.
     *
     * @param aContext
     * @param convertString
     * @return
     */
    public static RestaurantDetail convertJsonToRestaurantDetail(final Context aContext, final String convertString) throws JsonSyntaxException {
        if (!TextUtils.isEmpty(convertString)) {
            RestaurantDetail restaurantObject = null;
            try {
                restaurantObject = new Gson().fromJson(convertString, RestaurantDetail.class);
                restaurantObject = handleRestHourForRestaurantDetails(aContext, restaurantObject);
                return restaurantObject;
            } catch (Exception e) {
                Log.e("ERROR", "an exception was thrown", e);
                return null;
            }
        }
        return null;
    }

    /**
     * Converts an XML string to a POJO
     *
     * @param xmlString     XML String
     * @param convertClass  POJO class
     * @param <T>           POJO type
     * @return              Object converted from XML
     */
    public static <T> T convertXMLToClass(String xmlString, Class<T> convertClass) {
        String jsonString = convertXMLToJSON(xmlString);
        return convertJsonToClass(jsonString, convertClass);
    }

    /**
     * Converts an POJO to XML format
     *
     * @param object        Object to convert
     * @param <T>           POJO type
     * @return              XML representation of the POJO
     */
    public static <T> String convertClassToXML(T object) {
        String jsonString = convertClassToJson(object);
        return convertJSONToXML(jsonString);
    }

    /**
     * Converts an XML String to JSON String
     *
     * @param xmlString     XML String
     * @return              JSON String
     *
     */
    public static String convertXMLToJSON(String xmlString) {
        try {
            return XML.toJSONObject(xmlString).toString();
        } catch (org.json.JSONException e) {
            Log.e("JSON exception", e.getMessage());
        }

        return null;
    }

    /**
     * Converts an JSON String to XML String
     *
     * @param jsonString    JSON String
     * @return              XML String
     *
     */
    public static String convertJSONToXML(String jsonString) {
        String xml = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            xml = XML.toString(jsonObject);

        } catch (JSONException e) {
            Log.e("JSON exception", e.getMessage());
        }

        return xml;
    }


    /**
     * Method to handle White labelled RestaurantHours for Restaurant Details.
     *
     * @param context
     * @param restaurantObject
     * @return
     */
    private static RestaurantDetail handleRestHourForRestaurantDetails(Context context, RestaurantDetail restaurantObject) {
        // The order matters: merged closed days are set first because the weekly-hours merge below
        // reads getClosedDays(), and global special hours are merged before weekly hours are built
        // from them.
        if (restaurantObject != null) {
            restaurantObject.setClosedDays(CommonUtils.getMergedCloseDays(context));
            List<RestaurantHourInfo> mergedGlobalSpecialHours = RestaurantHourUtil.getInstance().getGlobalSpecialHours();
            restaurantObject.setSpecialHourInfo(RestaurantHourUtil.getInstance().mergeGlobalSpecialHourInfo(mergedGlobalSpecialHours,
                    restaurantObject.getSpecialHourInfo()));
            // Without rest hour info, the parsed weekly hours are kept as they came in.
            if (restaurantObject.getRestHourInfo() != null) {
                if (restaurantObject.getSpecialHourInfo() != null) {
                    restaurantObject.setWeeklyHours(RestaurantHourUtil.getInstance().mergeRestHourAndSpecialHour(
                            restaurantObject.getRestHourInfo(), restaurantObject.getSpecialHourInfo(), restaurantObject.getClosedDays(),
                            restaurantObject.getTimeZoneInUTC()));
                } else {
                    restaurantObject.setWeeklyHours(RestaurantHourUtil.getInstance().restHourToWeeklyHours(restaurantObject.getRestHourInfo(),
                            restaurantObject.getClosedDays(), restaurantObject.getTimeZoneInUTC()));
                }
            }
        }
        return restaurantObject;
    }

    private static String decodedHtmlEntity(String encodedHtml) {

        String decodedString = null;
        try {
            if (encodedHtml != null) {
                // URL decoding also turns "+" into a space and decodes %xx sequences before the
                // HTML is parsed. Null input stays null.
                decodedString = URLDecoder.decode(encodedHtml, "UTF-8");
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            Log.e("ERROR", "an unsupported encoding exception was thrown", e);
            decodedString = encodedHtml.trim();
        }

        return decodedString;
    }

    /**
     * This method is used to parse html.
     *
     * @param mContext      is the activity context.
     * @param htmlText      is html text which needs to be formatted.
     * @param mTextView     is text view to show spanned text.
     * @param dimensionType dimension type
     * @return Spanned formatted text
     */
    public static Spanned getHtmlParseWithImage(final Context mContext, final String htmlText, final TextView mTextView, final int dimensionType) {
        return Html.fromHtml(decodedHtmlEntity(htmlText), new PicassoImageGetter(mContext, mTextView, dimensionType), null);
    }

    /**
     * This method will be used to trim new line from beginning and ending of spanned text
     *
     * @param str {@link SpannableStringBuilder}
     * @return focus formatted text {@link SpannableStringBuilder}
     */
    public static SpannableStringBuilder trimSpannable(SpannableStringBuilder str) {

        if (str == null) {
            return null;
        }

        // Leading and trailing newlines are counted on a String copy, then deleted from the
        // builder itself, so the caller's builder is changed in place.
        String trimmedString = str.toString();
        int trimmedLength = 0;


        int startTrim = 0;
        int endTrim = 0;
        while (trimmedString.length() > 0 && trimmedString.startsWith("\n")) {
            trimmedString = trimmedString.substring(1);
            trimmedLength++;
        }
        startTrim = trimmedLength;
        trimmedLength = 0;
        while (trimmedString.length() > 0 && trimmedString.endsWith("\n")) {
            trimmedString = trimmedString.substring(0, trimmedString.length() - 1);
            trimmedLength++;
        }
        endTrim = trimmedLength;
        // The start is deleted first, and str.length() is read afterwards. Example: "\n\nabc\n"
        // gives 2 and 1, and "abc" remains. A string of only newlines counts them all as leading
        // and ends up empty.
        return str.delete(0, startTrim).delete(str.length() - endTrim, str.length());
    }

    // ***** Get pixels from dp
    public static int getPixelsFromDp(final Context mContext, final float mDpInput) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. Example: 16dp at density
        // 2.625 is 42.0, plus 0.5, giving 42.
        return (int) (mDpInput * scale + 0.5f);
    }

    /**
     * Opens the nutrition PDF, downloading it first when it is missing.
     */
    public static void displaypdf(Context ctx) {
        // The PDF is kept at a fixed path on shared external storage. The view and download
        // branches below both rely on this same path.
        final File file = new File(Environment.getExternalStorageDirectory() + "/OliveGarden/olive_garden_nutrition.pdf");

        // An empty file is deleted and the method calls itself. The file then no longer exists, so
        // the second call takes the download branch.
        if (file.exists() && file.length() == 0) {
            boolean isFileDeleted = file.delete();
            Log.d("isFileDeleted", String.valueOf(isFileDeleted));
            displaypdf(ctx);
        } else {

            if (file.exists()) {
                Intent target = new Intent(Intent.ACTION_VIEW);
                target.setDataAndType(Uri.fromFile(file), "application/pdf");
                // NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
                target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                Intent intent = Intent.createChooser(target, "Open File");
                try {
                    // With no app able to open a PDF, the same document opens in the browser
                    // through an online viewer.
                    ctx.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No PDF viewer installed, fall back to the online viewer
                    Log.e("ERROR", "an activity not found exception was thrown", e);
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse("https://docs.google.com/gview?embedded=true&url=https://media.olivegarden.com/en_us/pdf/olive_garden_nutrition.pdf"));
                    ctx.startActivity(browserIntent);
                }
            } else {
                // The dialog is cancelable, and cancelling it cancels the download task.
                final ProgressDialog progress = new ProgressDialog(ctx);
                progress.setTitle("Downloading...");
                progress.setMessage("Please Wait");
                progress.setIndeterminate(true);
                progress.setCancelable(true);
                final DownloadPDF downloadPDF = new DownloadPDF(progress, ctx);

                progress.setOnCancelListener( //Cancel Async Task Here
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface arg0) {
                                // A cancelled AsyncTask runs onCancelled instead of onPostExecute,
                                // so the PDF is not opened after a cancel.
                                downloadPDF.cancel(true);
                            }
                        }
                );
                progress.show();
                // The string argument is ignored by doInBackground.
                downloadPDF.execute("");
            }
        }
    }

    /**
     * The File argument is opened as the output stream, so it must be the target file, not a
     * folder. An existing file is overwritten.
     */
    public static void downloadFile(String fileURL, File directory) {
        FileOutputStream fileOutputStream = null;
        try {
            URL url = new URL(fileURL);
            URLConnection urlConnection = url.openConnection();
            urlConnection.connect();

            // The input stream is closed by try-with-resources. The output stream is closed in
            // finally, so it is closed even when the copy fails partway.
            try (InputStream inputStream = new BufferedInputStream(url.openStream(), 8192)) {
                fileOutputStream = new FileOutputStream(directory);

                byte[] buffer = new byte[1024];
                int bufferLength = 0;

                while ((bufferLength = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, bufferLength);
                }
                fileOutputStream.flush();
            }
        } catch (IOException ioException) {
            // I/O errors are logged and not rethrown. A partial file can remain and the caller is
            // not told.
            Log.e("ERROR", "an exception was thrown", ioException);
        } finally {
            closeQuietly(fileOutputStream);
        }
    }

    /**
     * Close failures are logged and never thrown, so they cannot hide an earlier error.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.e("ERROR", "an exception was thrown", e);
            }
        }
    }

    /**
     * Downloads the PDF to the same path displaypdf checks, then calls displaypdf again only when
     * the downloaded file is not empty, so that it opens the file.
     */
    public static class DownloadPDF extends AsyncTask<String, Integer, String> {
        ProgressDialog progress;
        Context mContext;

        public DownloadPDF(ProgressDialog progress, Context ctx) {
            this.progress = progress;
            mContext = ctx;
        }

        @Override
        protected String doInBackground(String... arg0) {
            // The folder and an empty file are created before downloading. If the download fails,
            // the empty file remains and the next displaypdf call deletes it.
            final String root = Environment.getExternalStorageDirectory().toString();
            File myDir = new File(root, "OliveGarden");
            myDir.mkdir();
            final File file = new File(myDir, "olive_garden_nutrition.pdf");

            try {
                final boolean isFileCreated = file.createNewFile();
                Log.d("isFileCreated", String.valueOf(isFileCreated));
            } catch (IOException e) {
                Log.e("ERROR", "an io exception was thrown", e);
            }

            downloadFile("https://media.olivegarden.com/en_us/pdf/olive_garden_nutrition.pdf", file);
            return file.getPath();
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed only if it is still showing, because the user may have
            // closed it already.
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
            final File file = new File(result);
            if (file.exists() && file.length() > 0) {
                CommonUtils.displaypdf(mContext);
            }
        }
    }

    /**
     * Removes restaurant with null name
     *
     * @param searchResultRestaurantList
     * @return search result list without any obj with null name
     */
    public static ArrayList<SearchResultRestaurant> removeRestWithNullName(
            ArrayList<SearchResultRestaurant> searchResultRestaurantList) {
        // The list is changed in place. Stepping i back rechecks the element that moved into the
        // removed slot.
        for (int i = 0; i < searchResultRestaurantList.size(); i++) {
            if (null == searchResultRestaurantList.get(i).getName()) {
                searchResultRestaurantList.remove(i);
                i--;
            }
        }
        return searchResultRestaurantList;
    }

    /**
     * This method will be used to remove coming soon restaurant from nearby restaurants list in case we want to remove it.
     *
     * @param searchResultRestaurantList is search result list passed from caller method
     * @return returns updated search regarding coming soon restaurant
     */
    public static List<SearchResultRestaurant> removeComingSoonRestaurant(List<SearchResultRestaurant> searchResultRestaurantList) {

        if (searchResultRestaurantList != null && searchResultRestaurantList.size() > 0) {
            // Same in-place removal. A null or empty list comes back as is.
            for (int i = 0; i < searchResultRestaurantList.size(); i++) {
                if (searchResultRestaurantList.get(i).getIsComingSoon()) {
                    searchResultRestaurantList.remove(i);
                    i--;
                }
            }
        }
        return searchResultRestaurantList;
    }


    /**
     * This method will set the wait list status
     *
     * @param searchResultRestaurant
     * @param waHeadQuote
     */
    public static void setWaitListStatus(SearchResultRestaurant searchResultRestaurant, WAHeadQuote waHeadQuote, Activity mContext) {
        SiteConfigModel siteConfigModel = CommonUtils.getSiteConfig(mContext);
        // The defaults apply when the site config or its fields are missing: a 300-minute
        // threshold and a fixed call-the-restaurant message.
        int currentEstimateTime = 300;
        String estimatedWaitTimeText = "Estimated Wait:Call Restaurant";
        if (siteConfigModel != null) {
            if (!CommonUtils.isEmptyTextOrNull(siteConfigModel.getEstimatedWaitTimeThreshold())) {
                currentEstimateTime = Integer.parseInt(siteConfigModel.getEstimatedWaitTimeThreshold());
            }
            if (!CommonUtils.isEmptyTextOrNull(siteConfigModel.getEstimatedThresholdText())) {
                estimatedWaitTimeText = siteConfigModel.getEstimatedThresholdText();
            }
        }

        // Wait times are text. "0" for both low and high means no wait. The high value is checked
        // for null only on this first branch.
        if (waHeadQuote != null && waHeadQuote.getHighTime() != null
                && waHeadQuote.getHighTime().equalsIgnoreCase("0") && waHeadQuote.getHighTime().equalsIgnoreCase(waHeadQuote.getLowTime())) {
            searchResultRestaurant.setStatus("Currently No Wait");
        } else if (waHeadQuote != null && !isEmptyTextOrNull(waHeadQuote.getLowTime())
                && Integer.parseInt(waHeadQuote.getLowTime()) <= currentEstimateTime
                && Integer.parseInt(waHeadQuote.getHighTime()) <= currentEstimateTime) {
            // When both times are within the threshold, equal values show a single number and
            // different values show a range. Example: "10" and "20" give "10-20".
            if (waHeadQuote.getHighTime().equalsIgnoreCase(waHeadQuote.getLowTime())) {
                searchResultRestaurant.setStatus(waHeadQuote.getLowTime());
            } else {
                searchResultRestaurant.setStatus(waHeadQuote.getLowTime() + "-"
                        + waHeadQuote.getHighTime());
            }
        } else {
            // A null quote, a quote without a low time, or any time above the threshold, shows the
            // threshold text. On the second branch both times must be numeric, or parseInt throws.
            searchResultRestaurant.setStatus(estimatedWaitTimeText);
        }
    }

    /**
     * This method will set the waitlist status on current restaurant.
     *
     * @param waHeadSearchModel
     * @param context
     * @return
     */
    public static String getWaitListTimeStatus(WAHeadSearchModel waHeadSearchModel, Context context) {
        // The site config must be present here, because its fields are read without a null check
        // when there is a wait.
        final SiteConfigModel mSiteConfig = CommonUtils.getSiteConfig(context);

        final WAHeadQuote waitListTime = waHeadSearchModel.getmWaHeadQuote();
        final String highTime = waitListTime.getHighTime();
        final String lowTime = waitListTime.getLowTime();
        String waitTimeDisplay = lowTime + "-" + highTime;

        // Equal low and high show one number instead of a range. Both are followed by a space and
        // the mins string. Example: 15 and 25 give "15-25" plus the mins string.
        if (highTime.equalsIgnoreCase(lowTime)) {
            waitTimeDisplay = lowTime;
        }

        waitTimeDisplay += " " + context.getResources().getString(R.string.mins);

        // No wait is detected only when both values are exactly "0". It is checked after the
        // display text is built, so that text is discarded in this case.
        boolean isNoWaitTime = "0".equalsIgnoreCase(lowTime) && highTime.equalsIgnoreCase("0");
        if (isNoWaitTime) {
            return context.getResources().getString(R.string.waitlist_no_wait);
        } else {
            int waitListThresHold = CommonUtils.isEmptyTextOrNull(mSiteConfig.getEstimatedWaitTimeThreshold()) ? 300
                    : Integer.parseInt(mSiteConfig.getEstimatedWaitTimeThreshold());

            // Threshold Message
            String thresHoldMessage = CommonUtils.isEmptyTextOrNull(mSiteConfig.getEstimatedThresholdText()) ? "Estimated Wait:Call Restaurant"
                    : mSiteConfig.getEstimatedThresholdText();

            // Max Wait Time logic
            boolean isNotMaxWaitTime = isEmptyTextOrNull(lowTime) || Integer.parseInt(lowTime) > waitListThresHold || Integer.parseInt(highTime) > waitListThresHold;
            // Exceeding the threshold is strict: a time equal to the threshold is still shown as
            // minutes. Either value being above it, or no low time, is enough to show the message.
            if (isNotMaxWaitTime) {
                return thresHoldMessage;
            } else {
                return waitTimeDisplay;
            }
        }
    }

    /**
     * This method will be used to check if cart/order item is having catering item or not.
     *
     * @param orderItems {@link List<OrderItemModel>}
     * @return {@code true} if catering item exist {@code false} if catering item does not exist.
     */
    public static boolean isCateringOrderItem(List<OrderItemModel> orderItems) {
        boolean hasCateringItem = false;
        for (OrderItemModel orderItem : orderItems) {
            if (orderItem.getIsCateringItem()) {
                hasCateringItem = true;
                break;
            }
        }
        return hasCateringItem;
    }

    /**
     * This method will be used to check if menu item is having catering item or not.
     *
     * @param menuItems {@link List<MenuItemModel>}
     * @return {@code true} if catering menu exist else {@code false}
     */
    public static boolean isCateringMenuItem(List<MenuItemModel> menuItems) {
        boolean hasCateringItem = false;
        for (MenuItemModel menuItem : menuItems) {
            if (menuItem.isCateringItem()) {
                hasCateringItem = true;
                break;
            }
        }
        return hasCateringItem;
    }

    /**
     * This method will be used to get valid more options
     *
     * @param moreOptionList is options menu list
     * @return valid menu options
     */
    public static List<OptionsMenuList> getValidMoreOptions(List<OptionsMenuList> moreOptionList) {

        // Returns a new list of clones, so the caller's options are never changed. Entries with no
        // options are left out.
        List<OptionsMenuList> invalidItemsRemovedList = new ArrayList<>();

        if (moreOptionList != null && !moreOptionList.isEmpty()) {

            for (int optionPosition = 0; optionPosition < moreOptionList.size(); optionPosition++) {

                OptionsMenuList optionsMenuList = moreOptionList.get(optionPosition);
                OptionsMenuList clonedOptionsMenuList = cloneObject(optionsMenuList, OptionsMenuList.class);

                if (optionsMenuList.getOptions() != null && !optionsMenuList.getOptions().isEmpty()) {
                    invalidItemsRemovedList.add(clonedOptionsMenuList);
                }

            }

        }

        return invalidItemsRemovedList;
    }


    /**
     * Creates the Bundle having the Outgoing Social Account data
     *
     * @param userId    Outgoing Social Uid
     * @param email     Outgoing Social Email
     * @param firstName Outgoing Social First Name
     * @param lastName  Outgoing Social Last Name
     * @return Bundle
     */
    public static Bundle getOutGoingBundle(final String userId, final String email, final String firstName, final String lastName) {
        final Bundle aBundleRegModel = new Bundle();
        aBundleRegModel.putString("USER_SOCIAL_UID", userId);
        aBundleRegModel.putString("USER_EMAIL", email);
        aBundleRegModel.putString("USER_FIRST_NAME", firstName);
        aBundleRegModel.putString("USER_LAST_NAME", lastName);
        return aBundleRegModel;
    }

    /**
     * This method will be used to save the user id when user is logged in.
     *
     * @param userId is user id for which we will see analytics data
     */
    public static void syncIdentifiers(String userId) {
        final Map<String, String> identifierData = new HashMap<>();
        identifierData.put("talrinoAtg", userId);
        AEPUtils.syncIdentifiersWithAuthenticated(identifierData);
    }

    /**
     * Returns the order type name for the saved order type.
     *
     * @param mContext context.
     * @return "togo", "catering" or an empty string.
     */
    public static String getOrderTypeString(Context mContext) {
        // Order type codes: 0 is to-go and 3 or 4 is catering. Anything else gives "".
        int orderType = PreferenceManager.ORDER_TYPE.getIntegerValue(mContext);
        switch (orderType) {
            case 0:
                return "togo";
            case 3:
            case 4:
                return "catering";
            default:
                return "";
        }
    }

    /**
     * Preference values win: the date and time passed in are used only when DATE_PICK or TIME_PICK
     * is empty.
     */
    public static boolean isCurbSidePickupTimeAvailable(Context mContext, RestaurantDetail currentRestaurant, String orderDatePick, String orderTimePick) {
        Locale currentLocale = getCurrentLocale(mContext);
        String datePick = PreferenceManager.DATE_PICK.getStringValue(mContext);
        if (TextUtils.isEmpty(datePick) && !TextUtils.isEmpty(orderDatePick)) {
            datePick = orderDatePick;
        }
        Calendar currentCalendar = CalenderUtils.getCalendarSelected(datePick, currentRestaurant);
        String weekNameOfCurrentDate = currentCalendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, currentLocale).toLowerCase();
        int indexOfWeekDay = getDayIndex(mContext, weekNameOfCurrentDate);

        String pickupTime = PreferenceManager.TIME_PICK.getStringValue(mContext);
        if (TextUtils.isEmpty(pickupTime) && !TextUtils.isEmpty(orderTimePick)) {
            pickupTime = orderTimePick;
        }

        String timeWith24Hrs = CalenderUtils.get_24HrsFormat(pickupTime);
        // Hours are compared as plain digit strings. Multiplying by 100 adds a zero seconds field,
        // so if the 24-hour form is HH:mm, 17:30 becomes 173000 and matches against open and close
        // times written as HH:mm:ss, such as 22:00:00 giving 220000.
        String timeWithOutColon = timeWith24Hrs.replaceAll("[^0-9]", "");
        int pickupTimeForComparison = Integer.valueOf(timeWithOutColon) * 100;
        Map<String, String> hours = getOpenAndCloseHours("C", currentCalendar, currentRestaurant);
        String startTime = hours.get(OPEN_HOUR);
        String endTime = hours.get(CLOSE_HOUR);
        // Curbside ("C") hours take priority. Both ends are inclusive.
        if (startTime != null && endTime != null) {
            int openTime = Integer.valueOf(startTime.replaceAll("[^0-9]", ""));
            int closeTime = Integer.valueOf(endTime.replaceAll("[^0-9]", ""));
            return pickupTimeForComparison <= closeTime && pickupTimeForComparison >= openTime;
        } else {
            // Without curbside hours, the weekly OP hours are scanned instead. A day with no
            // matching entry leaves the result true.
            boolean isAvailable = true;
            List<WorkHour> workHours = WeeklyHoursUtil.getInstance().getWeeklyHours(currentRestaurant.getWeeklyHours(),
                    "OP");
            // If any weekly entry has no open time, the restaurant's raw work hours replace the
            // whole weekly list.
            for (WorkHour w : workHours) {
                if (w.getOpen() == null) {
                    workHours = currentRestaurant.getWorkHours();
                    break;
                }
            }
            for (WorkHour w : workHours) {
                int indeValue = getDayIndex(mContext, w.getDayId().toLowerCase());
                if (indeValue == indexOfWeekDay) {
                    List<RestaurantWorkHourDetail> details = w.getDetails();
                    // Within the matching day, EVT details replace C details whenever any EVT
                    // entry exists. A time outside any checked detail makes the pickup
                    // unavailable.
                    boolean shouldUseCurHour = isContainsSpecialHour(details);
                    String hourCode = shouldUseCurHour ? "EVT" : "C";
                    for (RestaurantWorkHourDetail detail : details) {
                        if (hourCode.equalsIgnoreCase(detail.getHourCode())) {
                            String open = detail.getOpen();
                            String close = detail.getClose();
                            int openTime = Integer.valueOf(open.replaceAll("[^0-9]", ""));
                            int closeTime = Integer.valueOf(close.replaceAll("[^0-9]", ""));
                            if (pickupTimeForComparison > closeTime || pickupTimeForComparison < openTime) {
                                isAvailable = false;
                                break;
                            }
                        }
                    }
                }
            }
            return isAvailable;
        }
    }

    private static boolean isContainsSpecialHour(List<RestaurantWorkHourDetail> details) {
        boolean shouldUseCurHour = false;
        for (RestaurantWorkHourDetail hr : details) {
            if ("EVT".equalsIgnoreCase(hr.getHourCode())) {
                shouldUseCurHour = true;
                break;
            }
        }
        return shouldUseCurHour;
    }

    /**
     * Returns the Calendar day constant, 1 for Sunday to 7 for Saturday, whose day name in the
     * current locale matches the given text, ignoring case. Returns 0 when nothing matches.
     */
    private static int getDayIndex(Context mContext, String weekDay) {
        int indexValue = 0;
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE", getCurrentLocale(mContext));
        // Setting DAY_OF_WEEK on a fresh calendar walks the current week, so only the day name
        // matters, not the date.
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            calendar.set(Calendar.DAY_OF_WEEK, day);
            String dayName = simpleDateFormat.format(calendar.getTime());
            if (dayName.equalsIgnoreCase(weekDay)) {
                indexValue = day;
            }
        }
        return indexValue;
    }

    /**
     * Shows the auto remove note with the total minutes, or hides it.
     *
     * @param tvNoteAutoRemoveWaitList TextView
     * @param estimatedWaitTimeMax     highest estimated wait time
     * @param isJwlAutoRemoveEnable    restaurant flag, or null to read it from the saved data
     */
    public static void setNoteAutoRemoveWaitlistText(Context context, final TextView tvNoteAutoRemoveWaitList,
                                                     int estimatedWaitTimeMax, final Boolean isJwlAutoRemoveEnable) {
        boolean isJWLAutoRemoveEnable = false;

        // A flag passed by the caller wins. Only null falls back to the stored restaurant and site
        // config.
        if (isJwlAutoRemoveEnable != null) {
            isJWLAutoRemoveEnable = isJwlAutoRemoveEnable.booleanValue();
        } else {
            isJWLAutoRemoveEnable = isWaitlistAutoRemoveEnabled(context);
        }

        SiteConfigModel siteConfigModel = CommonUtils.getSiteConfig(context);

        if (siteConfigModel != null && isJWLAutoRemoveEnable && siteConfigModel.getWaitlistAutoRemoveTime() != null) {
            // Total minutes are the estimate plus the configured auto-remove time. Example: 45
            // plus "15" shows 60. A non-numeric config value counts as 0.
            String totalMinutes = String.valueOf(estimatedWaitTimeMax + stringToInteger(siteConfigModel.getWaitlistAutoRemoveTime()));
            tvNoteAutoRemoveWaitList.setVisibility(View.VISIBLE);
            tvNoteAutoRemoveWaitList.setText(context.getResources().getString(R.string.note_auto_remove_waitlist, totalMinutes));
        } else {
            tvNoteAutoRemoveWaitList.setVisibility(View.GONE);
        }
    }

    /**
     * Convert string to integer.
     *
     * @param value
     * @return integer {@link int}
     */
    public static int stringToInteger(String value) {
        // Only an optional minus sign followed by digits is accepted, and anything else gives 0.
        // Digit strings beyond int range still match the pattern and throw NumberFormatException.
        if (!isEmptyTextOrNull(value) && value.matches("-?\\d+")) {
            return Integer.valueOf(value);
        }
        return 0;
    }


    /**
     * Returns whether JWL auto remove is enabled, preferring the restaurant flag over the site config.
     *
     * @param context
     * @return boolean
     */
    public static boolean isWaitlistAutoRemoveEnabled(final Context context) {
        boolean isEnabled = false;
        SiteConfigModel siteConfigModel = CommonUtils.convertJsonToClass(PreferenceManager.SITE_SETTINGS.getStringValue(context), SiteConfigModel.class);
        if (siteConfigModel != null) {
            isEnabled = siteConfigModel.isWaitlistAutoRemoveEnabled();
        }
        RestaurantDetail restaurantDetail = CommonUtils.convertJsonToClass(getHierarchicalRestaurant(context), RestaurantDetail.class);
        // The restaurant flag, when present, overrides the site config. A restaurant value of
        // false can turn off a feature the site config enables.
        if (restaurantDetail != null && restaurantDetail.getWaitlistAutoRemoveEnabled() != null) {
            isEnabled = restaurantDetail.getWaitlistAutoRemoveEnabled();
        }

        return isEnabled;
    }

    /**
     * Returns a boolean if JWL auto Remove is enabled or not.
     *
     * @param context
     * @param restaurantJWL
     * @return
     */
    public static boolean isWaitlistAutoRemoveEnabled(final Context context, final RestaurantDetail restaurantJWL) {
        boolean isEnabled = false;

        SiteConfigModel siteConfigModel = CommonUtils.convertJsonToClass(PreferenceManager.SITE_SETTINGS.getStringValue(context), SiteConfigModel.class);
        if (siteConfigModel != null) {
            isEnabled = siteConfigModel.isWaitlistAutoRemoveEnabled();
        }
        if (restaurantJWL != null && restaurantJWL.getWaitlistAutoRemoveEnabled() != null) {
            isEnabled = restaurantJWL.getWaitlistAutoRemoveEnabled();
        }
        return isEnabled;
    }

    /**
     * Check to see if the given cart items and the new item added has reached the restaurant order thresh hold.
     *
     * @param context
     * @param tempOrders     carts items
     * @param newItemAdded   newly added items
     * @return  boolean
     */
    public static boolean isOrderReachThreshold(Context context, CreateOrders tempOrders, final List<OrderMenuItem> newItemAdded) {
        // The cart total plus the new items is compared with the limit for the saved order type.
        // The comparison is strict, so a total equal to the limit passes. The site config must be
        // present for types 0, 3 and 4.
        double total = getTotalAmountDue(tempOrders, newItemAdded);
        SiteConfigModel siteConfig = CommonUtils.getSiteConfig(context);
        int orderType = PreferenceManager.ORDER_TYPE.getIntegerValue(context);

        switch (orderType) {
            case 0:
                return total > siteConfig.getOrderThresholdAmt();
            case 3:
            case 4:
                return total > siteConfig.getCatPickupOrderThresholdAmt();
            default:
                return false;
        }
    }

    public static boolean isOrderReachThreshold(Context context, CreateOrders tempOrders, final OrderMenuItem newItemAdded) {
        List<OrderMenuItem> orderMenuItemList = new ArrayList<>();
        orderMenuItemList.add(newItemAdded);
        return isOrderReachThreshold(context, tempOrders, orderMenuItemList);
    }

    public static boolean isOrderReachThreshold(Context context, List<OrderItemModel> cartOrderList, CreateOrders tempOrders) {
        // Only price and quantity are copied, which is all that the total uses.
        List<OrderMenuItem> orderMenuItemList = new ArrayList<>();
        for (int i = 0; i < cartOrderList.size(); i++) {
            OrderMenuItem orderMenuItem = new OrderMenuItem();
            orderMenuItem.setPrice(cartOrderList.get(i).getPrice());
            orderMenuItem.setQuantity(cartOrderList.get(i).getQuantity());
            orderMenuItemList.add(orderMenuItem);
        }
        return isOrderReachThreshold(context, tempOrders, orderMenuItemList);
    }

    /**
     * @param cartOrder
     * @param newItemAdded
     * @return the total order amount due
     */
    private static double getTotalAmountDue(final CreateOrders cartOrder, final List<OrderMenuItem> newItemAdded) {
        double total = 0;
        total = getTotalAmountDue(total, cartOrder.getMenus());
        total = getTotalAmountDue(total, newItemAdded);
        return total;
    }

    /**
     * @param total
     * @param items
     * @return the new order total amount due with the added items
     */
    private static double getTotalAmountDue(double total, final List<OrderMenuItem> items) {
        for (int i = 0; i < items.size(); i++) {
            final OrderMenuItem newMenuItem = items.get(i);
            final double itemPrice = newMenuItem.getPrice();
            final double itemQty = newMenuItem.getQuantity();
            // The total is the sum of price × quantity. Example: a cart of 12.50 × 2 plus a new
            // 8.00 × 1 is 33.00.
            total += itemPrice * itemQty;
        }
        return total;
    }

    /**
     * Returns the formatted pickup date and time from preference
     *
     * @return The text date from preference
     */
    public static String getPickupTimeToDisplay(Context mContext) {
        String mPickupDate = PreferenceManager.DATE_PICK.getStringValue(mContext);
        String mPickupTime = PreferenceManager.TIME_PICK.getStringValue(mContext);
        mPickupDate = CalenderUtils.getFormattedDate(mPickupDate, false, mContext);
        mPickupDate += " " + mPickupTime;

        return mPickupDate;
    }

    public static boolean isSiteConfigCapmanEnable(Context mContext) {
        boolean isCapmanEnable = false;
        SiteConfigModel siteConfig = CommonUtils.getSiteConfig(mContext);
        if (siteConfig != null) {
            isCapmanEnable = siteConfig.isEnableOrderCapacity();
        }
        return isCapmanEnable;
    }

    public static Boolean isRestaurantCapmanEnable(Context mContext) {
        Boolean isCaptmanEnable = null;
        RestaurantDetail restaurantDetail = CommonUtils.convertJsonToClass(mContext, CommonUtils.getHierarchicalRestaurant(mContext),
                RestaurantDetail.class);
        if (restaurantDetail != null) {
            isCaptmanEnable = restaurantDetail.isEnableOrderCapacity();
        }
        return isCaptmanEnable;
    }

    /**
     * Checks the capman enable flag on site config and restaurant data
     *
     * @param mContext
     * @return true/false
     */
    public static boolean isCapmanEnable(Context mContext) {
        Boolean isCapmanEnableForRestaurant = isRestaurantCapmanEnable(mContext);
        boolean isCapmanEnable = isSiteConfigCapmanEnable(mContext);

        // As with auto-remove, a restaurant flag that is set overrides the site config. The
        // restaurant comes from the stored hierarchical restaurant.
        if (isCapmanEnableForRestaurant != null) {
            isCapmanEnable = isCapmanEnableForRestaurant.booleanValue();
        }

        return isCapmanEnable;
    }

    /**
     * Checks the capman enable flag on site config and restaurant data
     *
     * @param mContext
     * @param restaurantJWL
     * @return true/false
     */
    public static boolean isCapmanEnable(final Context mContext, final RestaurantDetail restaurantJWL) {
        Boolean isCapmanEnableForRestaurant = null;

        if (restaurantJWL != null && restaurantJWL.isEnableOrderCapacity() != null) {
            isCapmanEnableForRestaurant = restaurantJWL.isEnableOrderCapacity();
        }

        boolean isCapmanEnable = isSiteConfigCapmanEnable(mContext);

        if (isCapmanEnableForRestaurant != null) {
            isCapmanEnable = isCapmanEnableForRestaurant.booleanValue();
        }

        return isCapmanEnable;
    }

    /**
     * Returns true if string contains alphabet
     * othherwise returns false
     *
     * @param str
     * @return
     */
    public static boolean isContainLetter(String str) {
        // Only ASCII letters count. Accented letters are not matched.
        String pattern = "[a-zA-Z]";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(str);
        boolean isNameWrong = m.find();
        return isNameWrong;
    }

    /**
     * This method will be used to get calendar which is expired
     *
     * @param selectedCalendar is selected calendar
     * @param leadTime         is lead time for selected restaurant or show earlier lead time if that has highest priority.
     * @param restaurant
     * @return valid calendar time
     */
    public static Calendar getAddCalendarExpired(Calendar selectedCalendar, int leadTime, RestaurantDetail restaurant) {
        Calendar calendar;
        // The calendar passed in is cloned, so the caller's instance stays unchanged. With no
        // calendar, the current time in the restaurant's zone is used.
        if (selectedCalendar != null) {
            calendar = (Calendar) selectedCalendar.clone();
        } else {
            calendar = DateUtils.instanceCalendarByTimeZone(restaurant);
        }
        // LUNCH_ADDING_TIME adds one extra minute on top of the lead time, so the result is always
        // later than start plus lead.
        calendar.add(Calendar.MINUTE, LUNCH_ADDING_TIME);
        // Setting MINUTE to a value past 59 relies on Calendar being lenient, so the overflow
        // carries into the hour and day. Example: 10:58 plus 1 minute is 10:59, and with a lead
        // time of 15 the minute becomes 74, which normalises to 11:14.
        calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + leadTime);
        return calendar;
    }

    public static void tagOrderTypeEntryPoint(Context mContext, int newOrderType, Calendar appliedCalendar, long preparationT) {
        // The new type is saved before updatePickupTime runs, because the lead-time lookup there
        // reads ORDER_TYPE from preferences. Swapping these two lines would compute the lead time
        // for the old type.
        int currentOrderType = PreferenceManager.ORDER_TYPE.getIntegerValue(mContext);
        boolean isSwitchFlow = currentOrderType != newOrderType;
        PreferenceManager.ORDER_TYPE.setIntegerValue(mContext, newOrderType);
        // The pickup time is re-checked only when the order type actually changes.
        if (isSwitchFlow) {
            updatePickupTime(mContext, appliedCalendar, preparationT);
        }
    }

    public static void updatePickupTime(Context mContext, Calendar appliedCalendar, long preparationTime) {
        // The restaurant is re-parsed from CURRENT_RESTAURANT, so the global hours and closed days
        // merged during parsing are applied.
        String pickupRestaurantStr = PreferenceManager.CURRENT_RESTAURANT.getStringValue(mContext);
        RestaurantDetail mRestaurantDetail = CommonUtils.convertJsonToRestaurantDetail(mContext, pickupRestaurantStr);
        if (appliedCalendar != null) {
            CommonUtils.updatePickupTime(mContext, appliedCalendar, mRestaurantDetail, preparationTime);
        } else {
            CommonUtils.updatePickupTime(mContext, mRestaurantDetail, preparationTime);
        }
    }

    /**
     * Updates the pickup time based the current pickup time and the selected restaurant
     *
     * @param mContext
     * @param restaurantDetail  Selected restaurant
     */
    public static void updatePickupTime(final Context mContext, final RestaurantDetail restaurantDetail, long preparationTime) {
        // Saved pickup values are rewritten only when both exist and the saved time is no longer
        // orderable. A valid saved time is left untouched.
        String pickUpDate = PreferenceManager.DATE_PICK.getStringValue(mContext);
        String pickUpTime = PreferenceManager.TIME_PICK.getStringValue(mContext);
        boolean validPickupTimes = !CommonUtils.isEmptyTextOrNull(pickUpDate) && !CommonUtils.isEmptyTextOrNull(pickUpTime);
        if (restaurantDetail != null && validPickupTimes) {
            //Parse the date with the time
            Date selectedPickupDate = DateUtils.convertOrderToGoPickupDate(pickUpDate, pickUpTime, restaurantDetail);

            if (selectedPickupDate != null) {
                //Create calendar based on the selected restaurant time zone
                Calendar selectedPickupCalender = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
                selectedPickupCalender.setTimeInMillis(selectedPickupDate.getTime());

                int leadTime = CommonUtils.getBaseLeadTime(mContext, selectedPickupCalender, preparationTime);

                boolean orderToGoAvailable = CommonUtils.isAvailableToOrders(leadTime, pickUpDate, pickUpTime,
                        restaurantDetail);
                if (!orderToGoAvailable) {
                    // Extends from the saved pickup time, not from now, using the saved order
                    // type.
                    Calendar timeExpected = getTimeExtended(mContext, restaurantDetail, selectedPickupCalender, preparationTime);
                    savePickupTime(mContext, timeExpected, restaurantDetail);
                }
            }
        }
    }

    /**
     * Returns a boolean whether the time specified in the calendar object is after
     * the close hour of the configured restaurant i.e close time is 22:20:00 and calendar time is 11:00 PM
     *
     * @param calendar Calendar object holding the time of the current restaurant
     * @return true if the calendar time is after the current restaurant close hour.
     * false if the calendar  time is before the current restaurant close hour.
     */
    public static boolean isAfterCloseHour(final Calendar calendar, final String closeHour) {
        boolean isAfterCloseHour = false;
        if (calendar != null && closeHour != null) {
            String formattedCloseTime = closeHour;
            // A close at "00:00:00" is read as 24:00, so a restaurant closing at midnight is never
            // after close at any time of day.
            if (closeHour.equalsIgnoreCase("00:00:00")) {
                formattedCloseTime = "24:00:00";
            }
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int min = calendar.get(Calendar.MINUTE);

            String[] closingTime = formattedCloseTime.split(":");

            // COMPARISON
            int closeHrInt = Integer.parseInt(closingTime[0]);
            int closeMinInt = Integer.parseInt(closingTime[1]);

            // Only hours and minutes are compared, and the close minute itself is still before
            // close. With close 22:20, 22:20 gives false and 22:21 gives true.
            if (hour > closeHrInt) {
                isAfterCloseHour = true;
            } else if (hour == closeHrInt && min > closeMinInt) {
                isAfterCloseHour = true;
            }
        }
        return isAfterCloseHour;
    }

    /**
     * Returns a boolean whether the time specified in the calendar object is after
     * the open hour of the configured restaurant i.e open time is 09:00:00 and calendar time is 10:00 AM
     *
     * @param calendar Calendar object holding the time of the current restaurant
     * @return true if the calendar time is after the current restaurant open hour.
     * false if the calendar  time is before the current restaurant open hour.
     */
    public static boolean isAfterOpenHour(final Calendar calendar, final String openHour) {
        boolean isAfterOpenHour = false;
        if (calendar != null && openHour != null) {
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int min = calendar.get(Calendar.MINUTE);


            String[] openTime = openHour.split(":");
            // Missing hour or minute fields default to 0. The open minute itself counts as after
            // open: with open 09:00, 09:00 gives true.
            int openHrInt = 0;
            if (openTime.length > 0) {
                openHrInt = Integer.parseInt(openTime[0]);
            }

            int openMinInt = 0;
            if (openTime.length > 1) {
                openMinInt = Integer.parseInt(openTime[1]);
            }


            if (hour > openHrInt) {
                isAfterOpenHour = true;
            } else if (hour == openHrInt && min >= openMinInt) {
                isAfterOpenHour = true;
            }
        }
        return isAfterOpenHour;
    }

    /**
     * This method will be used to save pickup time in preference manager.
     *
     * @param mContext                is activity context
     * @param calender                is actual calendar
     * @param mRestaurantDetailPickup is selected restaurant for getting time zone
     */
    public static void savePickupTime(final Context mContext, final Calendar calender, final RestaurantDetail mRestaurantDetailPickup) {
        String dateTobeSaved = convertPickupDate(calender, mRestaurantDetailPickup);
        String timeTobeSaved = convertPickupTime(calender, mRestaurantDetailPickup);
        PreferenceManager.DATE_PICK.setStringValue(mContext, dateTobeSaved);
        PreferenceManager.TIME_PICK.setStringValue(mContext, timeTobeSaved);
    }

    /**
     * This method will be used to convert calendar to date for time pick up
     *
     * @param mCalender                is calendar
     * @param mRestaurantDetailPickup is selected restaurant
     * @return pickup date as string.
     */
    public static String convertPickupDate(final Calendar mCalender, final RestaurantDetail mRestaurantDetailPickup) {
        return convertCalendarToPickupTimeFormat("MM/dd/yyyy", mCalender, mRestaurantDetailPickup);
    }

    /**
     * This method will be used to convert calendar to time for time pick up
     *
     * @param mCalenderToConvert      is calendar
     * @param mRestaurantDetailPickup is selected restaurant
     * @return pickup time
     */
    public static String convertPickupTime(final Calendar mCalenderToConvert, final RestaurantDetail mRestaurantDetailPickup) {
        return convertCalendarToPickupTimeFormat("h:mm a", mCalenderToConvert, mRestaurantDetailPickup);
    }

    /**
     * This method will be used to convert calendar into specific format.
     *
     * @param formatToConvert is date format
     * @param calendar        is calendar object which will be changed to specific
     * @param mRestaurantDetailPickup is selected restaurant object
     * @return concerted time as string
     */
    public static String convertCalendarToPickupTimeFormat(String formatToConvert, Calendar calendar, RestaurantDetail mRestaurantDetailPickup) {
        String date = null;
        try {
            SimpleDateFormatterUS simpleDateFormat = new SimpleDateFormatterUS(formatToConvert);
            // Formatting uses the restaurant's zone when a restaurant is given, otherwise the
            // device zone. Any failure gives null.
            if (mRestaurantDetailPickup != null) {
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone(mRestaurantDetailPickup.getTimeZoneInUTC()));
            }
            date = simpleDateFormat.format(calendar.getTime());
        } catch (Exception e) {
            LOG.e(TAG, "Error: " + e);
        }
        return date;
    }

    /**
     * This method will be used to convert calendar with pickup format for time pick up
     *
     * @param calendar is calendar
     * @return pickup calculated time.
     */
    public static Date convertCalendarToPickupTimeFormatEastern(Calendar calendar) {
        Date mDate = null;
        try {
            // The wall-clock text in US/Eastern is parsed again by a default SimpleDateFormat in
            // the device zone. Any failure gives null.
            SimpleDateFormatterUS simpleDateFormat = new SimpleDateFormatterUS("MM/dd/yyyy h:mm a");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("US/Eastern"));
            String date = simpleDateFormat.format(calendar.getTime());
            SimpleDateFormat objSDF = new SimpleDateFormat();
            mDate = objSDF.parse(date);
        } catch (Exception e) {
            LOG.e(TAG, "Error: " + e);
        }
        return mDate;
    }

    /**
     * This method will be used to update pickup time for the order.
     *
     * @param mContext                is activity context
     * @param appliedCalendar         is calendar which has to be applied
     * @param mRestaurantDetailPickup is selected restaurant object
     */
    public static void updatePickupTime(final Context mContext, final Calendar appliedCalendar,
                                        final RestaurantDetail mRestaurantDetailPickup, long preparationTime) {
        // The applied calendar is changed in place. A caller that keeps a reference sees the moved
        // time once this returns.
        if (appliedCalendar != null) {
            String dateToApply = convertPickupDate(appliedCalendar, mRestaurantDetailPickup);
            String timeToApply = convertPickupTime(appliedCalendar, mRestaurantDetailPickup);
            int leadTime = CommonUtils.getBaseLeadTime(mContext, appliedCalendar, preparationTime);
            boolean orderToGoAvailable = CommonUtils.isAvailableToOrders(leadTime, dateToApply, timeToApply, mRestaurantDetailPickup);
            if (!orderToGoAvailable) {
                // Move to the next available pickup time
                Calendar updatedCalendar = getTimeExtended(mContext, mRestaurantDetailPickup, preparationTime);
                long timeInMillis = updatedCalendar.getTime().getTime();
                appliedCalendar.setTimeInMillis(timeInMillis);
            }
        }
    }

    /**
     * A pickup is orderable only when all of these hold: both strings are present, they parse in
     * the restaurant's zone, the day is open, the time lies within the order type's hours, and it
     * is strictly more than leadTime minutes from now.
     */
    public static boolean isAvailableToOrders(int leadTime, final String orderDatePick, final String orderTimePick,
                                              final RestaurantDetail mRestaurantDetailPickup, int orderType) {
        if (isEmptyTextOrNull(orderDatePick) || isEmptyTextOrNull(orderTimePick) || mRestaurantDetailPickup == null) {
            return false;
        }
        // Create calendar based on the selected restaurant time zone
        Calendar selectedPickupCalender = DateUtils.instanceCalendarByTimeZone(mRestaurantDetailPickup);
        Date selectedPickupDate = DateUtils.convertOrderToGoPickupDate(orderDatePick, orderTimePick,
                mRestaurantDetailPickup);
        //If the selected pickup date is null return false
        if (selectedPickupDate == null) {
            return false;
        }
        selectedPickupCalender.setTime(selectedPickupDate);

        //Check if current data time time falls between the selected restaurant time
        String hourCode = getOrderHourCode(orderType);
        // The hour code comes from the order type (OTG for 0, P for 3 or 4). Passing a different
        // type changes which opening window is checked.
        Map<String, String> hours = getOpenAndCloseHours(hourCode, selectedPickupCalender, mRestaurantDetailPickup);
        String startTime = hours.get(OPEN_HOUR);
        String endTime = hours.get(CLOSE_HOUR);

        // Opening bounds are inclusive at both ends: exactly the open time and exactly the close
        // minute both pass.
        boolean isDayOpen = isDayOpen(mRestaurantDetailPickup, selectedPickupCalender);
        boolean isAfterStartTime = isAfterOpenHour(selectedPickupCalender, startTime);
        boolean isAfterCurrentTime = !isAfterCloseHour(selectedPickupCalender, endTime);
        //If we are not within the current selected period, the hours are open and it's not past the last pickup time return false
        if (!isDayOpen || !isAfterStartTime || !isAfterCurrentTime) {
            return false;
        }

        Calendar nowCalendar = DateUtils.instanceCalendarByTimeZone(mRestaurantDetailPickup);
        Date now = nowCalendar != null ? nowCalendar.getTime() : null;

        // The lead-time check is strict. With a lead time of 20 and now at 17:00, a pickup at
        // 17:20 is rejected and 17:21 is accepted.
        return (now != null && selectedPickupDate != null) && ((selectedPickupDate.getTime() - now.getTime() > leadTime * 60L * 1000L));
    }

    public static boolean isAvailableToOrders(int leadTime, final String orderDatePick, final String orderTimePick,
                                              final RestaurantDetail mRestaurantDetailPickup) {
        // This overload always checks the to-go hours (type 0), whatever order type is saved.
        return isAvailableToOrders(leadTime, orderDatePick, orderTimePick, mRestaurantDetailPickup,
                0);
    }

    /**
     * This method will be used to check if selected time is available for catering order.
     *
     * @param mContext                    is activity context
     * @param orderDatePick               is order date pick.
     * @param orderTimePick               is order time pick.
     * @param mRestaurantDetailPickup     is selected restaurant
     * @param menuItemPaceModifierMinutes is menu preparation time.
     * @return {@code true} if we can show catering time for selected time otherwise {@code false}.
     */
    public static boolean isAvailableToOrderCatering(Context mContext, final String orderDatePick, final String orderTimePick,
                                                     final RestaurantDetail mRestaurantDetailPickup, long menuItemPaceModifierMinutes) {
        // Create calendar based on the selected restaurant time zone
        Calendar selectedPickupCalender = DateUtils.instanceCalendarByTimeZone(mRestaurantDetailPickup);
        // Catering uses type 3 both for the lead time and for the hour code, so catering windows
        // and catering lead times are checked together.
        int leadTime = CommonUtils.getBaseLeadTime(mContext, selectedPickupCalender, 3, menuItemPaceModifierMinutes);
        return isAvailableToOrders(leadTime, orderDatePick, orderTimePick, mRestaurantDetailPickup,
                3);
    }

    /**
     * This method will be used to get extended amount of time with prep time.
     *
     * @param mContext                is activity context
     * @param mRestaurantDetailPickup is selected restaurant
     * @param menuItemPaceModifier    is menu prep time.
     * @return extended prep time calendar
     */
    public static Calendar getTimeExtended(Context mContext, RestaurantDetail mRestaurantDetailPickup, long menuItemPaceModifier) {
        Calendar timeToApply = DateUtils.instanceCalendarByTimeZone(mRestaurantDetailPickup);
        return getTimeExtended(mContext, mRestaurantDetailPickup, timeToApply, menuItemPaceModifier);
    }

    public static Calendar getTimeExtended(Context mContext, RestaurantDetail aRestaurantDetail,
                                           Calendar timeToApply, long menuItemPace) {
        int orderType = PreferenceManager.ORDER_TYPE.getIntegerValue(mContext);
        return getTimeExtended(mContext, aRestaurantDetail, timeToApply, orderType, menuItemPace);
    }

    /**
     * This method will be used to extend time based on lead time and restaurant hours.
     *
     * @param mContext                is activity context
     * @param aRestaurantDetail       is  selected restaurant object.
     * @param timeToApply             is time which is already calculated for current restaurant.
     * @param orderType               is order type
     * @param menuItemPaceModifier  amount prep time.
     * @return time which is extended for selected time.
     */
    public static Calendar getTimeExtended(final Context mContext, RestaurantDetail aRestaurantDetail,
                                           Calendar timeToApply, int orderType, long menuItemPaceModifier) {
        // Finds the next pickup time that can be offered. The steps run in this order: add one
        // minute plus the lead time, skip closed days for order-to-go restaurants, then either
        // snap to opening time, move to the next open day, or round up to the pickup interval. The
        // caller's calendar is cloned only for the lead-time lookup. getAddCalendarExpired clones
        // it again, so timeToApply itself is never changed here.
        Calendar clonedCalendar = timeToApply != null ? (Calendar) timeToApply.clone() : null;
        int leadTime = CommonUtils.getBaseLeadTime(mContext, clonedCalendar, orderType, menuItemPaceModifier);
        // Worked example with a lead time of 15: a start of 10:58 becomes 10:59 plus 15 minutes,
        // which is 11:14.
        Calendar timeExpected = getAddCalendarExpired(timeToApply, leadTime, aRestaurantDetail);
        // Loop the calendar until the time does not equal more than the close hour of the restaurant because we started with the current time which may be past the close hour

        //this is only for order to go flow
        boolean isDayChanged = false;
        // Only order-to-go restaurants skip whole closed days. For any other restaurant the day is
        // never moved here, even when it is closed.
        if (aRestaurantDetail != null && aRestaurantDetail.isOrderToGo()) {
            while (!isDayOpen(aRestaurantDetail, timeExpected)) {
                timeExpected.add(Calendar.DATE, 1);
                isDayChanged = true;
            }
        }

        String hourCode = getOrderHourCode(orderType);
        Map<String, String> hours = getOpenAndCloseHours(hourCode, timeExpected, aRestaurantDetail);
        String openTime = hours.get(OPEN_HOUR);
        String closeTime = hours.get(CLOSE_HOUR);

        // The first lookup must return an open time of at least "HH:mm". A null or shorter value
        // stops the method with an exception before any adjustment is made.
        String[] openTimeArray = openTime.split(":");
        int startHour = Integer.parseInt(openTimeArray[0]);
        int startMinut = Integer.parseInt(openTimeArray[1]);

        //If the day was moved forward or the time expected has not passed the start time, set the calendar to the opening time
        if (isDayChanged || !isAfterOpenHour(timeExpected, openTime)) {
            // A time moved to a later day, or one still before opening, is set to that day's
            // opening hour and minute. Seconds are left as they were.
            timeExpected.set(Calendar.HOUR_OF_DAY, startHour);
            timeExpected.set(Calendar.MINUTE, startMinut);
        } else {
            // Past closing, the time moves to the next day and then skips further closed days,
            // using the same order-to-go rule as above.
            if (isAfterCloseHour(timeExpected, closeTime)) {
                // Set calendar to the next day if the expected time is past the close hour of the restaurant
                timeExpected.add(Calendar.DATE, 1);

                //this is only for order to go flow
                if (aRestaurantDetail != null && aRestaurantDetail.isOrderToGo()) {
                    while (!isDayOpen(aRestaurantDetail, timeExpected)) {
                        timeExpected.add(Calendar.DATE, 1);
                    }
                }

                // Set to the opening time of the restaurant in that time zone
                openTime = getOpenAndCloseHours(hourCode, timeExpected, aRestaurantDetail).get(OPEN_HOUR);
                // The open time is looked up again for the new day. When that day has no open
                // time, the previous day's opening hour and minute are reused.
                if (!isEmptyTextOrNull(openTime)) {
                    String[] openTimeSplit = openTime.split(":");
                    startHour = Integer.parseInt(openTimeSplit[0]);
                    startMinut = Integer.parseInt(openTimeSplit[1]);
                }
                timeExpected.set(Calendar.HOUR_OF_DAY, startHour);
                timeExpected.set(Calendar.MINUTE, startMinut);
            } else {
                // Within opening hours, only the minute is changed: it is rounded up to the to-go
                // pickup interval. Setting a minute past 59 carries into the next hour, because
                // Calendar is lenient.
                int togoInterval = PickupTimeUtil.getTogoInterval(mContext);
                //Round the minutes up to the next pickup interval
                int nearestPickupMin = getRoundUpMinute(timeExpected.get(Calendar.MINUTE), togoInterval);
                timeExpected.set(Calendar.MINUTE, nearestPickupMin);
            }
        }
        return timeExpected;
    }



    /**
     * Gets the open hour and close hour for the current resturant
     * for the give date
     *
     * @param hourCode hour code
     * @param calendar calendar
     * @return Map
     */
    public static Map<String, String> getOpenAndCloseHours(final String hourCode, final Calendar calendar, RestaurantDetail restaurantDetail) {
        String startTime = null;
        String endTime = null;

        // The map always holds both keys. The values are null when there is no restaurant or no
        // work hour for that date and code.
        if (restaurantDetail != null) {

            // Global special hours are merged on every call, so hours reflect the current global
            // data, not only what the restaurant carried.
            List<RestaurantHourInfo> mergedGlobalSpecialHours = RestaurantHourUtil.getInstance().getGlobalSpecialHours();
            List<RestaurantHourInfo> specialHourInfo = RestaurantHourUtil.getInstance().mergeGlobalSpecialHourInfo(mergedGlobalSpecialHours,
                    restaurantDetail.getSpecialHourInfo());

            final WorkHour mWorkHour = RestaurantHourUtil.getInstance().getWorkHourForSelectedDateWithDefault(hourCode,
                    calendar.getTime(), restaurantDetail.getRestHourInfo(),
                    specialHourInfo, restaurantDetail.getTimeZoneInUTC());

            if (mWorkHour != null) {
                startTime = mWorkHour.getOpen();
                endTime = mWorkHour.getClose();
            }

        }

        Map<String, String> hoursMap = new HashMap<>();
        hoursMap.put(OPEN_HOUR, startTime);
        hoursMap.put(CLOSE_HOUR, endTime);


        return hoursMap;
    }

    /**
     * This method will be used to check if lunch is available for current selected time for the current restaurant.
     *
     * @param mRestaurantDetail is selected restaurant.
     * @param cal               is calendar which has to be used for checking lunch
     * @return if lunch time exist at given calendar time.
     */
    public static boolean isLunchTime(final RestaurantDetail mRestaurantDetail, Calendar cal) {
        //Check if current data time time falls between the selected restaurant time
        Map<String, String> hours = getOpenAndCloseHours("L", cal, mRestaurantDetail);
        // Both ends are inclusive. Missing lunch hours give false, because the open check needs a
        // non-null time.
        String startTime = hours.get(OPEN_HOUR);
        String endTime = hours.get(CLOSE_HOUR);

        boolean isAfterStartTime = isAfterOpenHour(cal, startTime);
        boolean isAfterCurrentTime = !isAfterCloseHour(cal, endTime);
        return isAfterStartTime && isAfterCurrentTime;
    }

    public static boolean isLunchTime(final RestaurantDetail mRestaurantDetail,
                                      final Calendar cal, final String pickupTime, int lunchHourExtensionTime) {
        // Start of pic-up time for ready to go items
        if (mRestaurantDetail != null) {

            // Lunch bounds come from the calendar's date, but the pickup time is compared as a
            // time of day. All three strings must be HH:mm:ss.
            Map<String, String> hours = CommonUtils.getOpenAndCloseHours("L", cal, mRestaurantDetail);

            String startTime = hours.get(OPEN_HOUR);
            String endTime = hours.get(CLOSE_HOUR);
            //Getting timestamp from rest hour
            long timestamp = DateUtils.getTimeStampFromString(startTime, "HH:mm:ss", mRestaurantDetail);
            //Convert timestamp to date and get its time in HH:MM
            Date localTimeStartDate = new Date();
            localTimeStartDate.setTime(timestamp);
            timestamp = DateUtils.getTimeStampFromString(endTime, "HH:mm:ss", mRestaurantDetail);

            //Convert timestamp of CloseDate to date
            Date localTimeEndDate = new Date();
            localTimeEndDate.setTime(timestamp);
            // The lunch close is extended by lunchHourExtensionTime minutes. Example: a close at
            // 15:00 with 30 extra minutes accepts pickups up to 15:30.
            long closeTime = localTimeEndDate.getTime();
            //Extend the lunch close time by lunchHourExtensionTime minutes
            closeTime = closeTime + (lunchHourExtensionTime * 60L * 1000L);
            Date closeDateTime = new Date(closeTime);

            //Convert Time string to timestamp
            timestamp = DateUtils.getTimeStampFromString(pickupTime, "HH:mm:ss", mRestaurantDetail);

            //Convert timestamp to date for current selected time
            Date localTimeDate = new Date();
            localTimeDate.setTime(timestamp);


            // Both ends are inclusive: a pickup exactly at lunch open or at the extended close
            // counts as lunch.
            return localTimeDate.compareTo(localTimeStartDate) >= 0
                    && closeDateTime.compareTo(localTimeDate) >= 0;
        }
        return false;
    }

    /**
     * This method will be used to check if current restaurant is having waitlist for current selected time
     *
     * @param mRestaurantDetail is current restaurant detail object having current restaurant data.
     * @param cal               is calendar for which we have to check if waitlist is exist or not
     * @return {@code true} if waitlist exist at given calendar data else {@code false} if waitlist does not exist.
     */
    public static boolean isWaitlistTime(final RestaurantDetail mRestaurantDetail, Calendar cal) {
        //Check if current data time time falls between the selected restaurant time
        Map<String, String> hours = getOpenAndCloseHours("WL", cal, mRestaurantDetail);
        String startTime = hours.get(OPEN_HOUR);
        String endTime = hours.get(CLOSE_HOUR);

        boolean isAfterStartTime = isAfterOpenHour(cal, startTime);
        boolean isAfterCurrentTime = !isAfterCloseHour(cal, endTime);
        return isAfterStartTime && isAfterCurrentTime;
    }

    /**
     * This method will be used to format time
     *
     * @param timeToBeFormat is time which is supposed to be changed
     * @param inputFormat    is parsing format.
     * @param outputFormat   is screen destination format
     * @return formatted time as string.
     */
    public static String uiTimeFormatter(String timeToBeFormat, String inputFormat, String outputFormat, RestaurantDetail mRestaurantDetailPickup) {
        // Both formats use the same zone, so only the text changes. Example: "17:30:00" with
        // HH:mm:ss and h:mm a gives "5:30 PM". A parse failure gives null.
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(outputFormat, Locale.ENGLISH);
        SimpleDateFormat displayFormat = new SimpleDateFormat(inputFormat, Locale.ENGLISH);
        if (mRestaurantDetailPickup != null) {
            mSimpleDateFormat.setTimeZone(TimeZone.getTimeZone(mRestaurantDetailPickup.getTimeZoneInUTC()));
            displayFormat.setTimeZone(TimeZone.getTimeZone(mRestaurantDetailPickup.getTimeZoneInUTC()));
        }

        String returnDate = null;
        try {
            returnDate = mSimpleDateFormat.format(displayFormat.parse(timeToBeFormat));
        } catch (ParseException e1) {
            Log.e("ERROR", "a json exception was thrown", e1);
        }
        return returnDate;
    }

    /**
     * This will convert time to UI format as given in input.
     *
     * @param timeToBeFormat is time which is supposed to be changed
     * @param inputFormat    is parsing format.
     * @param outputFormat   is screen destination format
     * @return formmated string as per destination format.
     */
    public static String uiTimeFormatter(final String timeToBeFormat, final String inputFormat, final String outputFormat, final String timeZoneInUTC) {
        // An empty or "null" zone leaves both formats in the device zone.
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(outputFormat, Locale.ENGLISH);
        SimpleDateFormat displayFormat = new SimpleDateFormat(inputFormat, Locale.ENGLISH);
        if (!CommonUtils.isEmptyTextOrNull(timeZoneInUTC)) {
            mSimpleDateFormat.setTimeZone(TimeZone.getTimeZone(timeZoneInUTC));
            displayFormat.setTimeZone(TimeZone.getTimeZone(timeZoneInUTC));
        }

        String returnDate = null;
        try {
            returnDate = mSimpleDateFormat.format(displayFormat.parse(timeToBeFormat));
        } catch (ParseException e1) {
            Log.e("ERROR", "a json exception was thrown", e1);
        }
        return returnDate;
    }

    /**
     * This method will be used to return base lead time for the saved order type.
     *
     * @param mContext                is activity context object.
     * @param appliedCalender         is calendar which has to be considered.
     * @param menuItemPaceModifierMinutes is menu preparation time.
     * @return return time duration.
     */
    public static int getBaseLeadTime(final Context mContext, Calendar appliedCalender, long menuItemPaceModifierMinutes) {
        // Reads the saved order type, so the result changes when ORDER_TYPE changes.
        int orderType = PreferenceManager.ORDER_TYPE.getIntegerValue(mContext);
        return getBaseLeadTime(mContext, appliedCalender, orderType, menuItemPaceModifierMinutes);
    }

    /**
     * This method will be used to ge base lead time
     *
     * @param mContext                is  activity context
     * @param appliedCalendar         will be timed for checking lead time
     * @param orderType               is order type
     * @param menuItemPaceModifierMinutes is menu preparation time.
     * @return lead time.
     */
    public static int getBaseLeadTime(final Context mContext, Calendar appliedCalendar,
                                      int orderType, long menuItemPaceModifierMinutes) {
        //	Get the current restaurant
        final String restaurantJson = PreferenceManager.CURRENT_RESTAURANT.getStringValue(mContext);
        // Lead time comes from the restaurant stored in CURRENT_RESTAURANT, not from any
        // restaurant the caller has in hand. With no stored restaurant, only the site config and
        // the preparation time count.
        RestaurantDetail currentRestaurant = (RestaurantDetail) CommonUtils.convertJsonToRestaurantDetail(mContext, restaurantJson);

        int baseLeadTime = 0;

        if (currentRestaurant != null) {
            if (appliedCalendar == null) {
                appliedCalendar = DateUtils.instanceCalendarByTimeZone(currentRestaurant);
            }

            // Order type codes: 0 is to-go and 3 or 4 is catering. These match getOrderTypeString,
            // getOrderHourCode and isOrderReachThreshold, so any new code must be added to all of
            // them. Other codes leave the base at 0.
            switch (orderType) {
                case 0:
                    baseLeadTime = currentRestaurant.getRestBaseLeadTime();
                    break;
                case 3:
                case 4:
                    baseLeadTime = currentRestaurant.getCateringBaseLeadTime();
                    break;
            }

            // Use the lead time of the first matching selected day when it is greater than the base lead time
            SelDays currentSelectedDayTime;
            Integer maxLeadTime = null;
            if (currentRestaurant.getSelDays() != null && !currentRestaurant.getSelDays().isEmpty()) {
                for (SelDays selectedDayObj : currentRestaurant.getSelDays()) {
                    // Only the first selected-day entry whose interval contains the calendar time
                    // and whose day name equals DAY_OF_WEEK as text ("1" for Sunday to "7" for
                    // Saturday) is used. Later matches are ignored.
                    if (RestaurantHourUtil.getInstance().validateWeeklyHourInterval(appliedCalendar, selectedDayObj.getStartTime().getTime(),
                            selectedDayObj.getEndTime().getTime()) && selectedDayObj.getDayName().equalsIgnoreCase(String.valueOf(appliedCalendar.get(Calendar.DAY_OF_WEEK)))) {
                        // Current selected time in this selected day
                        currentSelectedDayTime = selectedDayObj;
                        maxLeadTime = currentSelectedDayTime.getBaseLeadTime();
                        break;
                    }
                }
                //If max lead time exist then check if max leadTime is greater than current base lead time
                if (maxLeadTime != null && maxLeadTime > baseLeadTime) {
                    // A selected-day lead time only ever raises the base. Example: a restaurant
                    // base of 15 with a selected-day value of 25 gives 25, but a selected-day
                    // value of 10 keeps 15.
                    baseLeadTime = maxLeadTime;
                }
            }
        }

        // The site config is read only when every restaurant source gave 0. A restaurant value of
        // 0 therefore falls through to the site config default.
        if (baseLeadTime == 0) {
            SiteConfigModel siteConfigModel = CommonUtils.getSiteConfig(mContext);
            //If the base lead time is still 0, read it from site config
            if (siteConfigModel != null) {
                switch (orderType) {
                    case 0:
                        baseLeadTime = siteConfigModel.getBaseLeadTime();
                        break;
                    case 3:
                    case 4:
                        baseLeadTime = siteConfigModel.getCateringBaseLeadTime();
                        break;
                }
            }
        }

        // The preparation argument is treated as seconds, whatever its name says. The result is
        // never below it once converted to minutes. Example: a base of 20 with 1800 seconds of
        // preparation gives 30.
        int menuItemPaceMinutes = getPreparationTimeInMinute(menuItemPaceModifierMinutes);
        if (baseLeadTime < menuItemPaceMinutes) {
            baseLeadTime = menuItemPaceMinutes;
        }
        return baseLeadTime;
    }

    private static int getPreparationTimeInMinute(long prepTimeInSeconds) {
        // Integer division truncates, so 150 seconds counts as 2 minutes and 59 seconds counts as
        // 0.
        return (int) (prepTimeInSeconds / 60);
    }

    /**
     * @param mContext
     * @return the Android google api key from the site config, or an empty string
     */
    public static String getGoogleApiKey(final Context mContext) {
        // Returns "" when any part of the config path is missing. The Android key itself may still
        // be null.
        SiteConfigModel siteConfigModel = CommonUtils.getSiteConfig(mContext);
        String key = "";
        if (siteConfigModel != null && siteConfigModel.getKeys() != null && siteConfigModel.getKeys().getGoogleApi() != null) {
            key = siteConfigModel.getKeys().getGoogleApi().getAndroid();
        }
        return key;
    }

    /**
     * This method will be used to identify if given order type is weekly hour and restaurant is open on that day.
     *
     * @param restaurantDetail     is restaurant data which will be parsed.
     * @param selectedDayCalendar is calendar time.
     * @return {@code true} if selected day is valid order to go day.
     */
    public static boolean isDayOpen(RestaurantDetail restaurantDetail, Calendar selectedDayCalendar) {
        // True when a restaurant is given and either the OP work hour for that date is not a
        // holiday or today is not in the restaurant's closed days.
        return restaurantDetail != null && (!RestaurantHourUtil.getInstance().getWorkHourForSelectedDate("OP",
                selectedDayCalendar.getTime(), restaurantDetail.getClosedDays(), restaurantDetail.getRestHourInfo(),
                restaurantDetail.getSpecialHourInfo(), restaurantDetail.getTimeZoneInUTC()).isHoliday() || !isHolidayToday(restaurantDetail));
    }

    /**
     * @param mContext
     * @return the human readable string of the selected pickup date
     */
    public static String getSelectedDateFormat(String currentDatePick, Context mContext) {
        //Convert the Pick date (string) to actual date
        Calendar selectedPickupCalender = Calendar.getInstance();
        // Expects MM/dd/yyyy. Other shapes throw when indexing or parsing.
        String[] tokens = currentDatePick.split("/");
        selectedPickupCalender.set(Calendar.YEAR, Integer.parseInt(tokens[2]));
        selectedPickupCalender.set(Calendar.MONTH, Integer.parseInt(tokens[0]) - 1);
        selectedPickupCalender.set(Calendar.DATE, Integer.parseInt(tokens[1]));

        Date selectedDate = selectedPickupCalender.getTime();
        //Check if date is today or tomorrow
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // "Today" uses the restaurant's zone, while "tomorrow" is compared with the device
        // calendar. Any other date is returned unchanged.
        if (CalenderUtils.isToday(selectedDate, OrderUtils.getRestaurantDetail(mContext))) {
            currentDatePick = mContext.getResources().getString(R.string.today_text);
        } else if (CalenderUtils.isSame(selectedPickupCalender, tomorrow)) {
            currentDatePick = mContext.getResources().getString(R.string.tomorrow_date);
        }
        return currentDatePick;
    }

    /**
     * This method will be used to show user if we can enable location for this application.
     */
    public static void showEnabledLocationService(final Context context) {
        // Set dialog analytics
        TalrinoAnalyticUtils.setModalAnalytic(context.getResources().getString(R.string.waitlist_location_service_off_title),
                context.getResources().getString(R.string.waitlist_location_service_off_message));
        // Analytics are recorded before the dialog is shown, using the same title and message.
        final TalrinoDialog commonPopupDialog = new TalrinoDialog(context);
        commonPopupDialog.createDialog(R.string.waitlist_location_service_off_title, R.string.waitlist_location_service_off_message,
                R.string.settings_page_title, R.string.cancel_text);
        commonPopupDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonPopupDialog.dismiss();
                final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                context.startActivity(intent);
            }
        });
        commonPopupDialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonPopupDialog.dismiss();
            }
        });
        commonPopupDialog.show();
    }

    /**
     * This method will be used to show user that he/she is not allowed to join the wait list
     *
     * @param context
     * @param shouldNavigateToHomePage True to clear the fragment stack back to home when the dialog is dismissed
     */
    public static void showUnavailableJoinWaitList(final Context context, final boolean shouldNavigateToHomePage) {
        // Set dialog analytics
        TalrinoAnalyticUtils.setModalAnalytic(context.getResources().getString(R.string.waitlist_not_available_title),
                context.getResources().getString(R.string.waitlist_not_available_message));

        final TalrinoDialog commonPopupDialog = new TalrinoDialog(context);
        commonPopupDialog.createDialog(R.string.waitlist_not_available_title, R.string.waitlist_not_available_message,
                R.string.ok_button, 0);
        commonPopupDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With navigation requested, the context must be a BaseTabActivity, or the cast
                // fails.
                if (shouldNavigateToHomePage) {
                    BaseTabActivity activity = (BaseTabActivity) context;
                    TabFragmentManager fragManager = activity.getTabFragmentManager();
                    fragManager.clearAllStackExceptHome();
                }
                commonPopupDialog.dismiss();
            }
        });
        commonPopupDialog.show();
    }

    /**
     * This method will be used to show user that he/she is not in selected closed restaurant
     *
     * @param context
     * @param restaurantName
     * @param shouldNavigateToHomePage True to clear the fragment stack back to home when the dialog is dismissed
     */
    public static void showUnavailableJoinWaitListCurrentRestaurant(final Context context, final String restaurantName,
                                                                    final String openHrs, final String closeHrs, final boolean shouldNavigateToHomePage) {
        // Set dialog analytics
        TalrinoAnalyticUtils.setErrorAnalytic("NULL", context.getResources().getString(R.string.waitlist_closed_restaurant_message,
                restaurantName, openHrs, closeHrs));
        final TalrinoDialog commonPopupDialog = new TalrinoDialog(context);
        commonPopupDialog.createDialog("", context.getResources().getString(R.string.waitlist_closed_restaurant_message,
                restaurantName, openHrs, closeHrs), context.getString(R.string.ok_button), null);
        commonPopupDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shouldNavigateToHomePage) {
                    BaseTabActivity activity = (BaseTabActivity) context;
                    TabFragmentManager fragManager = activity.getTabFragmentManager();
                    fragManager.clearAllStackExceptHome();
                }
                commonPopupDialog.dismiss();
            }
        });
        commonPopupDialog.show();
    }

    /**
     * This method will be used to show user if he/she does not enter city or give nearby me.
     *
     * @param activity is activity.
     */
    public static void showEmptyInputLocation(final Context activity) {
        TalrinoAnalyticUtils.setErrorAnalytic("NULL", activity.getResources().getString(R.string.location_empty));
        final TalrinoDialog popUpDialog = new TalrinoDialog(activity);
        popUpDialog.createDialog(0, R.string.location_empty, R.string.ok_button, 0);
        popUpDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popUpDialog.dismiss();
            }
        });
        popUpDialog.show();
    }

    public static void showUnavailableOrderToGoPopup(final Context aContext, final OGBaseTabFragment baseTabFragment, final String contactNo) {
        final TalrinoDialog popUpDialog = new TalrinoDialog(aContext);
        String positiveText = aContext.getResources().getString(R.string.call_restaurant);
        String negativeText = aContext.getResources().getString(R.string.cancel_text);
        String descriptionText = aContext.getResources().getString(R.string.unavailable_order_togo);

        popUpDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCallingPermission(aContext, baseTabFragment, contactNo);
                popUpDialog.dismiss();
            }
        });

        popUpDialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popUpDialog.dismiss();
            }
        });
        popUpDialog.createDialog(descriptionText, "", positiveText, negativeText);
        popUpDialog.show();
        // Tapping outside is turned off after show, so the user must pick a button.
        popUpDialog.setCanceledOnTouchOutside(false);
    }

    private static void checkCallingPermission(final Context aContext, OGBaseTabFragment baseTabFragment, final String contactNo) {
        // When permission is missing it is requested with code 144, and the call is not placed
        // here. An empty number places no call.
        if (ContextCompat.checkSelfPermission(aContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            baseTabFragment.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, Constants.MY_PERMISSIONS_REQUEST_CALL_PHONE);
        } else if (!isEmptyTextOrNull(contactNo)) {
            baseTabFragment.callIntent(contactNo);
        }
    }

    /**
     * This method will be used to show user that we can not find their location.
     *
     * @param context are is activity object
     */
    public static void showNotFoundLocation(final Context context) {
        if (context != null) {
            TalrinoAnalyticUtils.setErrorAnalytic("NULL", context.getResources().getString(R.string.location_not_found));
            final TalrinoDialog popUpDialog = new TalrinoDialog(context);
            popUpDialog.createDialog(0, R.string.location_not_found, R.string.ok_button, 0);
            popUpDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popUpDialog.dismiss();
                }
            });
            popUpDialog.show();
        }
    }

    public static String formatUSAmount(double price) {
        Locale locale = new Locale("en", "US");
        // Formats as US dollars whatever the device locale. Example: 12.5 gives "$12.50".
        return NumberFormat.getCurrencyInstance(locale).format(price);
    }

    public static void showSnackBar(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    public static String convertTimeToAMPM(String inputTime) {
        if (inputTime != null) {
            String[] timeArr = inputTime.split(":");
            if (timeArr.length > 2) {
                // At least three colon-separated parts are needed, or the input comes back
                // unchanged. Hours above 11 get PM, and the hour is kept as given, so "09:15:00"
                // becomes "09:15 AM".
                String strTimeZone = (Integer.parseInt(timeArr[0]) > 11) ? PM_TIME_ZONE : AM_TIME_ZONE;
                inputTime = timeArr[0] + ":" + timeArr[1] + " " + strTimeZone;
            }
        }
        return inputTime;
    }

    public static void showErrorDialog(final Context mContext, String mTitle, String
            mDescription, String positiveButtonText, String negativeButtonText) {
        // An empty title is reported to analytics as "NULL".
        TalrinoAnalyticUtils.setErrorAnalytic((!TextUtils.isEmpty(mTitle)) ? mTitle : "NULL", mDescription);
        final TalrinoDialog talrinoDialog = new TalrinoDialog(mContext);
        talrinoDialog.createDialog(mTitle, mDescription, positiveButtonText, negativeButtonText);
        // The positive text must not be null. "OK, got it" keeps its mixed case instead of being
        // shown in capitals.
        if (positiveButtonText.equalsIgnoreCase("OK, got it")) {
            talrinoDialog.getmPositiveButton().setAllCaps(false);
        }
        talrinoDialog.setCancelAble(false);
        talrinoDialog.setCanceledOnTouchOutside(false);
        talrinoDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                talrinoDialog.dismiss();
            }
        });

        talrinoDialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                talrinoDialog.dismiss();
            }
        });

        talrinoDialog.show();
    }

    public static TalrinoDialog showTalrinoDialog(final Context mContext, String mTitle, String
            mDescription, String positiveButtonText, String negativeButtonText, View.OnClickListener posClickListener, View.OnClickListener negClickListener) {
        final TalrinoDialog talrinoDialog = new TalrinoDialog(mContext);
        talrinoDialog.createDialog(mTitle, mDescription, positiveButtonText, negativeButtonText);
        talrinoDialog.setCancelAble(false);
        talrinoDialog.setCanceledOnTouchOutside(false);
        talrinoDialog.setOnPositiveButtonClickListener(posClickListener);

        talrinoDialog.setOnNegativeButtonClickListener(negClickListener);

        // The dialog is returned without being shown. The caller must call show().
        return talrinoDialog;
    }


    /**
     * This method returns true if the current time is at or after timeStampStart
     * and before timeStampEnd.
     */
    public static boolean getWaitListValidateDate(long timeStampStart, long timeStampEnd) {

        Timestamp javaTimeStampStart = new Timestamp(timeStampStart);
        Date startDate = new Date(javaTimeStampStart.getTime());

        Timestamp javaTimeStampEnd = new Timestamp(timeStampEnd);
        Date endDate = new Date(javaTimeStampEnd.getTime());

        Date dateNow = Calendar.getInstance().getTime();

        // The start is inclusive and the end is exclusive, both against the device clock.
        return (dateNow.compareTo(startDate) == 0 || dateNow.after(startDate)) && dateNow.before(endDate);
    }


    /**
     * This method will be used to validate available for Waitlist
     *
     * @param context       is activity object.
     * @param isWebAheadApp
     * @return {@code true} if waitlist is enable {@code false} if disable.
     * @throws NullPointerException is not handle at present.
     */
    public static Boolean isAvailableToJoinWaitList(Context context, Boolean isWebAheadApp) throws NullPointerException {
        Boolean isAvailable = false;
        if (context != null) {
            // A flag from the caller wins. A null context gives false.
            if (isWebAheadApp != null) {
                isAvailable = isWebAheadApp;
            } else {
                try {
                    SiteConfigModel mSiteConfigAPIResponse = CommonUtils.getSiteConfig(context);
                    if (mSiteConfigAPIResponse != null) {
                        isAvailable = mSiteConfigAPIResponse.isEnableWebAheadForApp();
                    }
                } catch (Exception e) {
                    LOG.e(TAG, "Error: ", e);
                }
            }
        }
        return isAvailable;
    }


    /**
     * Shared by the amount formatters below. Once a minimum of two digits is set, amounts show
     * exactly two decimals. Example: 5.0 gives "$5.00" and 3.456 gives "$3.46". No grouping
     * separator is used.
     */
    private static DecimalFormat amountFormat = new DecimalFormat("#.##");

    /**
     * The string is prefixed as given, with no formatting.
     */
    public static String getAmountFormatInDollars(String format) {
        return "$" + format;
    }

    public static String getAmountFormatInDollars(float format) {
        amountFormat.setMinimumFractionDigits(2);
        return "$" + amountFormat.format(format);
    }

    public static String getAmountFormatInDollars(double format) {
        amountFormat.setMinimumFractionDigits(2);
        return "$" + amountFormat.format(format);
    }

    /**
     * Returns the suffix for integer,
     *
     * @param i An integer.
     * @return Suffix to be added with number i.
     * eg if i is 1 , then return we will return "st".
     */
    public static String getSuffixNumber(final int i) {
        // Only 11 to 13 are handled as teens, which covers day numbers 1 to 31: 21 gives st, 22
        // gives nd, 23 gives rd.
        if (i >= 11 && i <= 13) {
            return "th";
        }
        final int j = i % 10;
        if (j == 1) {
            return "st";
        }
        if (j == 2) {
            return "nd";
        }
        if (j == 3) {
            return "rd";
        } else {
            return "th";
        }
    }

    /**
     * This will remove the waitlist data id and other data from preference manager.
     *
     * @param activity is activity context
     */
    public static void resetWaitListData(Context activity) {
        // Set Visit to empty
        PreferenceManager.VISIT_ID.setStringValue(activity, "");
        // Set Wait List
        PreferenceManager.WAITLIST.setStringValue(activity, "");
        PreferenceManager.PARTY_COUNT.setStringValue(activity, "");
        PreferenceManager.UPDATED_PARTY_COUNT.setStringValue(activity, "");
        PreferenceManager.TIME_JOIN_WAITLIST.setStringValue(activity, "");
        PreferenceManager.ON_WAIT_LIST.setBooleanValue(activity, false);
        PreferenceManager.WAITLIST_RESTAURANT_DETAIL.setStringValue(activity, "");
        // The transaction type is cleared only when it is the waitlist type, so other transaction
        // types survive a waitlist reset.
        if ("keys.TRANSACTION_WAIT_LIST"
                .equalsIgnoreCase(PreferenceManager.TYPE_OF_SUCCESS_TRANSACTION.getStringValue(activity))) {
            PreferenceManager.TYPE_OF_SUCCESS_TRANSACTION.setStringValue(activity, "");
        }
        PreferenceManager.WAITLIST_UPDATED.setBooleanValue(activity, false);
        PreferenceManager.WINE_PROMO_DISMISSED.setBooleanValue(activity, false);
        PreferenceManager.DATE_JOIN_WAITLIST.setLongValue(activity, 0L);
    }

    /**
     * This will check the api error has to remove data from preference or not.
     *
     * @param errorApi is error api response
     * @param activity is activity context.
     */
    public static void checkErrorWaitList(ErrorModel errorApi, Context activity) {
        // Stored waitlist data is reset only for this exact code and message pair.
        if (errorApi != null && errorApi.getError() != null && errorApi.getError().getCode().equalsIgnoreCase("DRI-552")
                && errorApi.getError().getMessage().equalsIgnoreCase("No records found")) {
            resetWaitListData(activity);
        }
    }

    /**
     * This method will return guest info.
     *
     * @param mContext is activity context
     * @return guest info.
     */
    public static GuestInfo getWaitListGuestInfo(Context mContext) {
        String waitListGuestInfo = PreferenceManager.WAITLIST_GUEST_INFO.getStringValue(mContext);
        if (!TextUtils.isEmpty(waitListGuestInfo)) {
            GuestInfo guestInfo = CommonUtils.convertJsonToClass(waitListGuestInfo, GuestInfo.class);
            if (guestInfo != null) {
                return guestInfo;
            }
        }
        // Never returns null. Missing or unparsable data gives an empty GuestInfo.
        return new GuestInfo();
    }

    /**
     * This method will be used to check if user changed the restaurant
     *
     * @param tempFragmentActivity is session activity.
     * @param mRestaurantDetail    is current selected restaurant object.
     * @return {@code true} if restaurant is changed {@code false} if restaurant is not changed.
     */
    public static boolean checkLocationChanged(final Context tempFragmentActivity, final RestaurantDetail mRestaurantDetail) {
        boolean changedRestaurant = false;
        String JWLRestaurantDetail = PreferenceManager.WAITLIST_RESTAURANT_DETAIL.getStringValue(tempFragmentActivity);
        RestaurantDetail jwlRestaurant = CommonUtils.convertJsonToClass(JWLRestaurantDetail, RestaurantDetail.class);
        // Returns false when either restaurant is missing. Ids are compared ignoring case.
        if (jwlRestaurant != null && mRestaurantDetail != null) {
            if (!jwlRestaurant.getId().equalsIgnoreCase(mRestaurantDetail.getId())) {
                changedRestaurant = true;
            }
        }
        return changedRestaurant;
    }

    /**
     * This method will return user's email
     *
     * @param mContext is activity context
     * @return user email from preference manager.
     */
    public static String getUserEmail(Context mContext) {
        String userEmail = "";
        try {
            // Any failure reading the email gives "".
            userEmail = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getEmail(mContext);

        } catch (Exception e) {
            LOG.e(TAG, "Error: " + e);
        }
        return userEmail;
    }

    /**
     * This method will return wait list data from preference manager.
     *
     * @param mContext is activity context
     * @return {@link WaitList}
     */
    public static WaitList getWaitListData(Context mContext) {
        String waitListResponse = PreferenceManager.WAITLIST.getStringValue(mContext);
        if (!TextUtils.isEmpty(waitListResponse)) {
            WaitList waitList = CommonUtils.convertJsonToClass(waitListResponse, WaitList.class);
            if (waitList != null) {
                return waitList;
            }
        }
        return new WaitList();
    }

    /**
     * This method will the restaurant detail for current wait list entry
     *
     * @param mContext is activity context
     * @return {@link RestaurantDetail}
     */
    public static RestaurantDetail getWaitListRestaurantDetail(Context mContext) {
        String waitListRestaurantDetail = PreferenceManager.WAITLIST_RESTAURANT_DETAIL.getStringValue(mContext);
        if (!TextUtils.isEmpty(waitListRestaurantDetail)) {
            RestaurantDetail restaurantDetail = CommonUtils.convertJsonToRestaurantDetail(mContext, waitListRestaurantDetail);
            if (restaurantDetail != null) {
                return restaurantDetail;
            }
        }
        return new RestaurantDetail();
    }

    /**
     * This method will be used to set input filter for edit text so user will not be able to add icon characters.
     *
     * @param editText is edit text.
     */
    public static void setEditTextInputFilter(EditText editText) {
        // If any inserted character is a surrogate (emoji and other characters outside the BMP) or
        // an OTHER_SYMBOL, the whole inserted chunk is rejected. Length is capped at 32.
        // setFilters replaces any filters already set.
        editText.setFilters(new InputFilter[]{new InputFilter() {
            public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (Character.isSurrogate(src.charAt(i)) || Character.getType(src.charAt(i)) == Character.OTHER_SYMBOL) {
                        return "";
                    }
                }

                return null;
            }
        }, new InputFilter.LengthFilter(32)});
    }

    public static void setEditTextInputFilterItemInstruction(EditText editText, int maxLengthValue) {
        // Same character rule as above, with the length cap given by the caller.
        editText.setFilters(new InputFilter[]{new InputFilter() {
            public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (Character.isSurrogate(src.charAt(i)) || Character.getType(src.charAt(i)) == Character.OTHER_SYMBOL) {
                        return "";
                    }
                }

                return null;
            }
        }, new InputFilter.LengthFilter(maxLengthValue)});
    }

    /**
     * This method will be used to show the device is rooted alert dialog.
     *
     * @param mContext is activity context.
     */
    public static void showDialogDeviceRooted(Context mContext) {
        final TalrinoDialog talrinoDialog = new TalrinoDialog(mContext);
        talrinoDialog.createRootedDeviceDialog(mContext.getResources().getString(R.string.rootdetection_msg));
        talrinoDialog.setCanceledOnTouchOutside(false);
        talrinoDialog.setCancelAble(false);
        // Any key reaching this listener ends the process.
        talrinoDialog.setOnBackButtonClickListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                System.exit(0);
                return false;
            }
        });
        talrinoDialog.show();
    }

    /**
     * This method will be used to change switch drawable based on current selected state.
     *
     * @param isChecked        is current selected state
     * @param toggleJWLHistory is switch.
     * @param activity         is activity context.
     */
    public static void setSwitchTrackColor(boolean isChecked, SwitchCompat toggleJWLHistory, Context activity) {
        if (isChecked) {
            // SRC_IN replaces the track's color and keeps its shape and alpha.
            Drawable customThumb = toggleJWLHistory.getTrackDrawable();
            customThumb.setColorFilter(ContextCompat.getColor(activity, R.color.green_color_text), PorterDuff.Mode.SRC_IN);
        } else {
            Drawable customThumb = toggleJWLHistory.getTrackDrawable();
            customThumb.setColorFilter(ContextCompat.getColor(activity, R.color.error_color), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * This method will be used to get current base lead time.
     *
     * @param mContext             is activity context.
     * @param menuItemPaceModifier is menu item prep time.
     * @return returns amount of time with prep time.
     */
    public static int getCurrentBaseLeadTime(Context mContext, boolean isCatering, long menuItemPaceModifier) {
        int mCurrentBaseLeadTime = 0;
        // Catering uses type 3 and everything else type 0, whatever the saved order type. The time
        // is now in the restaurant zone.
        if (isCatering) {
            mCurrentBaseLeadTime = CommonUtils.getBaseLeadTime(mContext, null, 3, menuItemPaceModifier);
        } else {
            mCurrentBaseLeadTime = CommonUtils.getBaseLeadTime(mContext, null, 0, menuItemPaceModifier);
        }
        return mCurrentBaseLeadTime;
    }

    /**
     * This method is used to return the next available pickup time with the lead time.
     *
     * @param restaurantDetail        is restaurant which is already selected in current flow.
     * @param context                 is activity context.
     * @param menuItemPaceModifierMin is menu prep time.
     * @return updated pickup time with prep time.
     */
    public static String getIdleTimePickUp(RestaurantDetail restaurantDetail, Context context, long menuItemPaceModifierMin) {
        String pickUpDate = PreferenceManager.DATE_PICK.getStringValue(context);
        String pickUpTime = PreferenceManager.TIME_PICK.getStringValue(context);
        // The saved pickup is parsed, but the returned time is computed from now by
        // getTimeExtended.
        Date selectedPickupDate = DateUtils.convertOrderToGoPickupDate(pickUpDate, pickUpTime, restaurantDetail);
        Calendar selectedPickupCalender = DateUtils.instanceCalendarByTimeZone(restaurantDetail);

        if (selectedPickupDate != null) {
            selectedPickupCalender.setTimeInMillis(selectedPickupDate.getTime());
        }

        if (selectedPickupCalender != null) {
            selectedPickupCalender = CommonUtils.getTimeExtended(context, restaurantDetail, menuItemPaceModifierMin);
        }

        return CommonUtils.convertPickupTime(selectedPickupCalender, restaurantDetail);
    }

    /**
     * This will identify the lunch menu items available at the selected pickup time
     *
     * @param mOrdersModel       is the orders model with menu items.
     * @param currentRestaurant is current selected restaurant.
     * @param context            is activity context.
     * @param tagEntryPoint      is tag
     */
    public static void checkLunchMenuAvailability(OrdersModel mOrdersModel, RestaurantDetail currentRestaurant, Context context, String tagEntryPoint) {
        String selectedPickupTime = PreferenceManager.TIME_PICK.getStringValue(context);
        // The pickup time is converted to 24-hour form for isLunchTime, which reads it as
        // HH:mm:ss.
        selectedPickupTime = CalenderUtils.get24HrsFormat(selectedPickupTime);
        Calendar calendar = DateUtils.instanceCalendarByTimeZone(currentRestaurant);
        SiteConfigModel siteConfig = CommonUtils.convertJsonToClass(PreferenceManager.SITE_SETTINGS.getStringValue(context), SiteConfigModel.class);
        // A zero or negative site extension leaves lunch ending at its configured close.
        int lunchExtnTime =0;
        if (siteConfig != null && siteConfig.getLunchHourExtensionTime() > 0) {
             lunchExtnTime = siteConfig.getLunchHourExtensionTime();
        }

        if (mOrdersModel != null && mOrdersModel.getOrders() != null && mOrdersModel.getOrders().getItems() != null) {
            for (MenuItemModel menuItemModel : mOrdersModel.getOrders().getItems()) {
                // Each item is first greyed out by its menu period. Portion size 1 items are shown
                // again when the pickup falls within the extended lunch hours.
                menuItemModel.setGreyOutByTime(!menuItemModel.isMenuPeriodCheck());
                boolean lunchMenuExist = isLunchTime(currentRestaurant, calendar, selectedPickupTime, lunchExtnTime);
                if (lunchMenuExist && menuItemModel.getPortionSize() == 1) {
                    //This is Lunch Menu
                    menuItemModel.setGreyOutByTime(false);
                }
            }
        }
    }

    /**
     * This method will be used to return user information
     */
    public static UserProfileModel getUserProfile(Context mContext){
        String userProfileString = PreferenceManager.USER_PROFILE.getStringValue(mContext);
        UserProfileModel userProfileModel = null;
        // Returns null when no profile is stored.
        if (userProfileString != null) {
             userProfileModel = CommonUtils.convertJsonToClass(
                    userProfileString, UserProfileModel.class);
        }

         return userProfileModel;
    }

    /**
     * This method is used to extract digits from string.
     * @param originString is string which has to processed.
     * @return String after removing all non-digit chars.
     */
    public static String extractNumberFromString(String originString){
        // Removes every non-digit. Null input throws.
        return originString.replaceAll("\\D+","");
    }

    /**
     * This method will be used to get user name.
     */
    public static NameModel getName(Context mContext) {
        NameModel name = null;
        String userProfileString = PreferenceManager.USER_PROFILE.getStringValue(mContext);

        UserProfileModel userProfileModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils
                .convertJsonToClass(userProfileString, UserProfileModel.class);
        if (userProfileModel != null && userProfileModel.getUserInfo() != null) {
            name = userProfileModel.getUserInfo().getName();
        }
        return name;
    }

    public static String getUserName(Context mContext) {
        // Always joined with a space, so a missing name gives " ".
        return getUserFirstName(mContext) + " " + getUserLastName(mContext);
    }

    public static String getUserFirstName(Context mContext) {
        String firstName = "";
        NameModel name = getName(mContext);
        if (name != null && name.getFirstname() != null) {
            firstName = name.getFirstname();
        }
        return firstName;
    }

    public static String getUserLastName(Context mContext) {
        String lastName = "";
        NameModel name = getName(mContext);
        if (name != null && name.getLastname() != null) {
            lastName = name.getLastname();
        }
        return lastName;
    }

    /**
     * The method will perform the logout.
     *
     * @param aContext
     */
    public static void logout(Context aContext, TabFragmentManager tabFragmentManager) {
        // Logout order: stored user data is reset and the gift card cache is cleared before the
        // active order is dropped and a fresh order model is created. The stack is then cleared to
        // home and site settings are requested again.
        CommonUtils.resetDataAfterLogout(aContext);
        PreferenceManager.SHOW_REAUTHENTICATE_DIALOG.setBooleanValue(aContext, false);
        CacheUtils.clearGiftCardOrderCache(aContext);
        OliveGardenApplication.getInstance().setActiveOrder(null);
        OliveGardenApplication.getInstance().initializeCreateOrdersModel();
        tabFragmentManager.clearAllStackExceptHome();
        OliveGardenApplication.getInstance().callSiteSetting();
        OliveGardenApplication.getInstance().setShowGiftCardNumber(false);

    }

    public static void checkUserSession(Context aContext, TabFragmentManager tabFragmentManager) {
        // A stored email that cannot be decrypted is treated as an invalid session, whatever the
        // exception. Logged-out users are never checked.
        if (PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(aContext)) {
            try {
                String email = PreferenceManager.USER_EMAIL.getStringValue(aContext);
                SimpleCrypto.getInstance().decrypt(aContext, "ENCRYPTION_SECRET_PLACEHOLDER", email);
            } catch (Exception e) {

                //invalid session force to logout.
                CommonUtils.logout(aContext, tabFragmentManager);
                // The order matters: logging out clears the stack before the login fragment is
                // added, so login ends up on top of home.
                CommonUtils.showForceLoginDialog(aContext);
                final LoginFragment loginFragment = (LoginFragment) Fragment.instantiate(aContext, LoginFragment.class.getName());
                tabFragmentManager.addFragmentInCurrentTab(loginFragment);
            }
        }
    }

    /**
     * @param mContext
     * @param selectedDateHourInfos weekly hours of the restaurant
     * @param timeZoneInUTC restaurant time zone
     * @param className name of the calling screen
     * @return the wait list status message for today, or an empty string
     */
    public static String getWaitListStatusFromWeeklyHours(Context mContext, List<WeeklyHours> selectedDateHourInfos,
                                                          String timeZoneInUTC, String className) {
        // Returns an empty string unless hours and a time zone are given, and unless today has an
        // OP start, an OP end and a WL end.
        String waitListMessage = "";
        if (selectedDateHourInfos != null && !selectedDateHourInfos.isEmpty()
                && !isEmptyTextOrNull(timeZoneInUTC)) {
            String endTime = "";
            String waitListEndTime = "";
            String startTime = "";

            // Find the weekly hour instances for the particular, selected week day and populate the above fields
            Calendar gregorianCalendar = DateUtils.instanceCalendarByTimeZone(timeZoneInUTC);
            // Today is taken in the restaurant's zone, not the device zone, both for the weekday
            // and for the current time.
            int CALDAY = gregorianCalendar.get(Calendar.DAY_OF_WEEK);

            boolean isHoliday = isHolidayToday(mContext, timeZoneInUTC);

            for (WeeklyHours weeklyHours : selectedDateHourInfos) {
                String hrCode = weeklyHours.getHourCode();
                // Populate open hour start and end times for waitlist check from selected day weekly hours object
                if (isSameDay(CALDAY, weeklyHours) && "OP".equalsIgnoreCase(hrCode)) {
                    startTime = weeklyHours.getStartTime();
                    endTime = weeklyHours.getEndTime();
                }
                // Populate waitlist end time for waitlist check from selected day weekly hours object
                if (isSameDay(CALDAY, weeklyHours) && "WL".equalsIgnoreCase(hrCode)) {
                    waitListEndTime = weeklyHours.getEndTime();
                }
                //Break out of the loop if the end and start and wl end time are populated
                if (isEmptyTextOrNull(endTime) || isEmptyTextOrNull(startTime) || isEmptyTextOrNull(waitListEndTime)) {
                    // Scanning stops as soon as all three values for today are found. Otherwise
                    // later entries may still fill them in.
                    continue;
                }
                break;
            }

            //We need all 3 end and start and wl end time to proceed
            if (isEmptyTextOrNull(endTime) || isEmptyTextOrNull(startTime) || isEmptyTextOrNull(waitListEndTime)) {
                return waitListMessage;
            }

            String timeFormat = "";

            // The time format follows the close time. A space before the marker selects "hh:mm a",
            // and otherwise "hh:mma" is used, so the current time is formatted like the stored
            // hours.
            if (endTime.contains(" ")) {
                timeFormat = TIME_FORMAT_HHMM_A;
            } else {
                timeFormat = TIME_FORMAT_HHMMA;
            }

            // Get current time in appropriate format
            String formattedCurDate = DateUtils.formatDate(gregorianCalendar.getTimeInMillis(), timeFormat, timeZoneInUTC);
            //Then pads it if needed to using PickupTimeUtil
            int callTime = PickupTimeUtil.getPickupTimeInt(formattedCurDate);

            //Wait list time needs to be converted into an int
            int waitListIntTime = PickupTimeUtil.getPickupTimeInt(waitListEndTime);

            // Convert end and start time into pickUp time
            int closeIntTime = PickupTimeUtil.getPickupTimeInt(endTime);
            int openIntTime = PickupTimeUtil.getPickupTimeInt(startTime);

            //Restaurant home screen shows to this related messages
            boolean isHomeScreen = "HomeScreenFragment".equalsIgnoreCase(className);

            // Check if the day is a holiday
            if (isHoliday) {
                // The holiday check runs first, so a closed day never shows a closing or opening
                // time. The home and find-location screens get the general closed text, and other
                // screens get the waitlist-closed-today text.
                if (isHomeScreen || "JoinWaitListFindLocationFragment".equalsIgnoreCase(className)) {
                    waitListMessage = mContext.getResources().getString(R.string.waitlist_status_closed);
                } else {
                    waitListMessage = mContext.getResources().getString(R.string.waitlist_status_waitlist_closed_today);
                }

            } else if (callTime >= waitListIntTime && callTime <= closeIntTime) {
                // Between the waitlist end and closing (both inclusive), the home screen shows the
                // closing time and other screens say the waitlist is closed.
                if (isHomeScreen) {
                    waitListMessage = mContext.getResources().getString(R.string.waitlist_status_closing_at, endTime);
                } else {
                    waitListMessage = mContext.getString(R.string.waitlist_status_waitlist_closed);
                }
            } else if (callTime < openIntTime && "HomeScreenFragment".equalsIgnoreCase(className)) {
                // Before opening, only the home screen gets the opens-at message.
                waitListMessage = mContext.getResources().getString(R.string.waitlist_status_opens_at, startTime);
            } else if (closeIntTime > openIntTime && callTime > openIntTime && callTime > closeIntTime
                    && "RestaurantAdapter".equalsIgnoreCase(className)) {
                // After closing, a message is set only for RestaurantAdapter, and only when
                // closing is later than opening. Other callers get an empty string.
                waitListMessage = mContext.getString(R.string.waitlist_status_closed);
            }
        }
        return waitListMessage;
    }


    /**
     * Checks to see if the selected weekly hour is the same as the given dayNum
     *
     * @param CALDAY
     * @param dateHour
     * @return true if the dayNum is the same as the selected weekly days dayNum
     */
    private static boolean isSameDay(int CALDAY, WeeklyHours dateHour) {
        return CALDAY == dateHour.getDayOfWeek();
    }

    /**
     * Shows the service off dialog for a gift card service error response.
     *
     * @param TAG                log tag
     * @param context            context
     * @param responseJsonObject error response
     */
    public static void giftCardServiceErrorHandler(String TAG, Context context, JSONObject responseJsonObject) {
        try {
            ErrorModel mErrorModel = CommonUtils.convertJsonToClass(responseJsonObject.toString(), ErrorModel.class);
            if (mErrorModel != null && mErrorModel.getError() != null) {
                String serviceOffMessage = mErrorModel.getError().getMessage();
                String errorCode = mErrorModel.getError().getCode();
                if ("SERVER_ERROR".equalsIgnoreCase(errorCode) || "GIFTCARD_BALANCE_DISABLED_ERROR".equalsIgnoreCase(errorCode)) {
                    serviceOffMessage = "Sorry , we are having issues with Gift card payment, please use payment by Credit Card option or Pay In restaurant option to complete your order";
                    CommonUtils.showServiceOffDialog(context, "Sorry , we are having issues with Gift card payment, please use payment by Credit Card option or Pay In restaurant option to complete your order");
                } else {
                    CommonUtils.showServiceOffDialog(context, serviceOffMessage);
                }
            }

        } catch (JsonSyntaxException e) {
            LOG.e(TAG, "Error: ", e);
            CommonUtils.showServiceOffDialog(context);
        }
    }

    /**
     * @param envelope {@link Envelope}
     * @return {@code String} It will return the current wait list status.
     */
    public static String getWebAheadStatus(Envelope envelope) {
        if (envelope != null && envelope.getSoapenvEnvelope() != null
                && envelope.getSoapenvEnvelope().getSoapenvBody() != null
                && envelope.getSoapenvEnvelope().getSoapenvBody().getWebahdGetLocationWaitListStatusResponse() != null) {
            WebahdGetLocationWaitListStatusResponse responsePayload = envelope.getSoapenvEnvelope().getSoapenvBody().getWebahdGetLocationWaitListStatusResponse();
            if (responsePayload.getLocWaitListStatusLocationWaitListStatus() != null) {
                return responsePayload.getLocWaitListStatusLocationWaitListStatus().getLocWaitListStatusStatus();
            }
        }
        return null;
    }

    public static WAHeadQuote getWaHeadQuote(Envelope envelope, int partySize) {
        WAHeadQuote waHeadQuote = null;
        // A party size of 0 is sent as 2. Other values, including negatives, are passed through.
        partySize = getDefaultPartyCount(partySize);
        if (envelope != null && envelope.getSoapenvEnvelope() != null
                && envelope.getSoapenvEnvelope().getSoapenvBody() != null) {
            WebahdGetLocationWaitListStatusResponse responsePayload = envelope.getSoapenvEnvelope().getSoapenvBody().getWebahdGetLocationWaitListStatusResponse();
            if (responsePayload != null && responsePayload.getLocWaitListStatusLocationWaitListStatus() != null
                    && responsePayload.getLocWaitListStatusLocationWaitListStatus().getLocWaitListStatusWaitListStatusPerSize() != null) {
                LocWaitListStatusWaitListStatusPerSize waitListStatus = responsePayload.getLocWaitListStatusLocationWaitListStatus().getLocWaitListStatusWaitListStatusPerSize();
                if (waitListStatus.getLocWaitListStatusWaitListStatus() != null) {
                    // Returns null when the envelope, body, status or bucket list is missing.
                    // Callers must handle a null quote.
                    LocWaitListStatusQuote quote = getLocWaitListStatusQuote(waitListStatus.getLocWaitListStatusWaitListStatus(), partySize);
                    waHeadQuote = getWaHeadQuote(quote);
                }
            }
        }
        return waHeadQuote;
    }

    /**
     * Assumes the quote buckets are ordered by ascending party size. It picks the first bucket at
     * least as large as the party, and parties larger than every bucket get the last one. Example
     * with buckets 2, 4 and 6: a party of 3 gets the 4 bucket, 2 gets 2, and 8 gets 6.
     */
    private static LocWaitListStatusQuote getLocWaitListStatusQuote(List<LocWaitListStatusWaitListStatusItem> quoteList, int partySize) {
        LocWaitListStatusQuote locWaitListStatusQuote = null;
        if (quoteList != null && !quoteList.isEmpty()) {

            int partyCount = 0;
            int size = 0;
            while (partyCount < quoteList.size()) {
                // Bucket sizes are parsed as integers, so a non-numeric size stops the search with
                // NumberFormatException.
                int currentSize = Integer.valueOf(quoteList.get(partyCount).getLocWaitListStatusPartySize());
                // size holds the previous bucket's size. The nested check makes sure the party is
                // above that bucket and no larger than the current one.
                if (partySize <= currentSize) {
                    if (partySize > size) {
                        locWaitListStatusQuote = quoteList.get(partyCount).getLocWaitListStatusQuotes().getLocWaitListStatusQuote();
                        break;
                    }
                }
                partyCount++;
                size = currentSize;
            }
            // Reached only when the loop found nothing. Since size ends as the last bucket's size,
            // a party above it falls back to the last bucket.
            if (locWaitListStatusQuote == null && partySize > size) {
                locWaitListStatusQuote = quoteList.get(quoteList.size() - 1).getLocWaitListStatusQuotes().getLocWaitListStatusQuote();
            }
        }
        return locWaitListStatusQuote;
    }

    private static WAHeadQuote getWaHeadQuote(LocWaitListStatusQuote locWaitListStatusQuote) {
        WAHeadQuote waHeadQuote = null;
        if (locWaitListStatusQuote != null) {
            String lowTime = locWaitListStatusQuote.getLocWaitListStatusLowTime();
            String exactTime = locWaitListStatusQuote.getLocWaitListStatusExactTime();
            String highTime = locWaitListStatusQuote.getLocWaitListStatusHighTime();
            waHeadQuote = new WAHeadQuote();
            waHeadQuote.setLowTime(lowTime);
            waHeadQuote.setExactTime(exactTime);
            waHeadQuote.setHighTime(highTime);
        }
        return waHeadQuote;
    }

    /**
     * This method will be used to get valid close days merged from the restaurant hour data.
     *
     * @param context is activity object.
     * @return merged close days.
     */
    public static List<String> getMergedCloseDays(Context context) {
        List<String> mergedCloseDays = RestaurantHourUtil.getInstance(context).getMergedClosedDays(context);
        return mergedCloseDays;
    }

    public static boolean isHolidayToday(Context context, String timeZoneInUTC) {
        boolean isHoliday = false;
        Calendar calendar = DateUtils.instanceCalendarByTimeZone(timeZoneInUTC);
        String todayDate = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(calendar.getTime());
        List<String> mergedCloseDays = getMergedCloseDays(context);

        if (mergedCloseDays != null) {
            for (int index = 0; index < mergedCloseDays.size(); index++) {
                if (mergedCloseDays.get(index).equalsIgnoreCase(todayDate)) {
                    isHoliday = true;
                    break;
                }
            }
        }
        return isHoliday;
    }

    /**
     * This method will be used to check if today is a holiday for the restaurant.
     *
     * @param restaurantDetail is current selected restaurant data.
     * @return {@code true} if today is a holiday else {@code false} if today does not list in holiday dates
     */
    private static boolean isHolidayToday(RestaurantDetail restaurantDetail) {
        boolean isHoliday = false;
        List<String> closeDaysList = restaurantDetail.getClosedDays();
        Calendar calendar = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
        String todayDate = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(calendar.getTime());

        if (closeDaysList != null) {
            for (int index = 0; index < closeDaysList.size(); index++) {
                if (closeDaysList.get(index).equalsIgnoreCase(todayDate)) {
                    isHoliday = true;
                    break;
                }
            }
        }
        return isHoliday;
    }

    /**
     * This method will check if current selected restaurant is not matching with last selected restaurant.
     *
     * @param context           is current activity context object
     * @param mRestaurantDetail is the id of the restaurant which is selected in current flow
     * @return {@code true} if user changed restaurant or restaurant getting updated else {@code false}
     */
    public static boolean isRestaurantChanged(Context context, String mRestaurantDetail) {
        boolean isRestaurantChanged = false;
        if (!isEmptyTextOrNull(mRestaurantDetail)) {
            String currentRestaurantJson = CommonUtils.getHierarchicalRestaurant(context);
            RestaurantDetail currentSelectedRestaurant = CommonUtils
                    .convertJsonToClass(currentRestaurantJson, RestaurantDetail.class);
            if (currentSelectedRestaurant != null && !isEmptyTextOrNull(currentSelectedRestaurant.getId())) {
                if (!mRestaurantDetail.equalsIgnoreCase(currentSelectedRestaurant.getId())) {
                    isRestaurantChanged = true;
                }
            }
        }

        return isRestaurantChanged;
    }

    /**
     * This will return saved restaurant object for join waitlist screen.
     *
     * @param context is activity object
     * @return saved restaurant object reference.
     */
    public static RestaurantDetail getJWLRestaurant(Context context) {
        String jwlRestaurantJSON = PreferenceManager.WAITLIST_RESTAURANT_DETAIL.getStringValue(context);
        return CommonUtils.convertJsonToRestaurantDetail(context, jwlRestaurantJSON);
    }

    /**
     * This method will show no internet connectivity and will exit the app.
     *
     * @param activity is activity context
     */
    public static void showNoNetworkThenExit(final Activity activity) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("talrino.og.modal.modalname", "Offline Mode");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("Modal Tracking", map);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                R.style.dialogAccent)
                .setTitle(R.string.offline_mode)
                .setMessage(R.string.offline_msg_exit)
                .setCancelable(false);
        builder.setNegativeButton(R.string.button_text_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                System.exit(0);
            }
        });
        builder.show();
    }

    public static String getPopulatedTime(Activity activity, Calendar time, boolean isSavePreference) {
        // Converts to 12-hour time: 0 becomes 12, 13 to 23 lose 12, and 12 stays. Example: 0:07
        // gives "12:07 AM".
        int hour = time.get(Calendar.HOUR_OF_DAY);
        int minute = time.get(Calendar.MINUTE);

        String ampm = (time.get(Calendar.AM_PM) == Calendar.AM) ? "AM" : "PM";

        String formatedPickupTime;
        if (hour == 0) {
            hour = 12;
        } else if (hour > 12) {
            hour = hour - 12;
        }

        String hourString = (String.valueOf(hour).length() > 1) ? String.valueOf(hour) : "0" + String.valueOf(hour);
        String minuteString = (String.valueOf(minute).length() > 1) ? String.valueOf(minute) : "0" + String.valueOf(minute);
        formatedPickupTime = hourString + ":" + minuteString + " " + ampm;

        // Hours are padded and the leading zero is then removed, so 9:05 gives "9:05 AM" while
        // 10:05 keeps both digits.
        if (formatedPickupTime.startsWith("0")) {
            formatedPickupTime = formatedPickupTime.substring(1);
        }

        if (isSavePreference) {
            PreferenceManager.TIME_PICK.setStringValue(activity, formatedPickupTime);
        }
        return formatedPickupTime;
    }

    public static String getPopulatedDate(Activity activity, Calendar time, RestaurantDetail currentRestaurant, boolean isSavePreference) {
        SimpleDateFormatterUS format = new SimpleDateFormatterUS("MM/dd/yyyy");
        // The raw MM/dd/yyyy in the restaurant zone is saved. The returned text may be the today
        // or tomorrow string instead.
        format.setTimeZone(TimeZone.getTimeZone(currentRestaurant.getTimeZoneInUTC()));
        String currentPickupDate = format.format(time.getTime());
        if (isSavePreference) {
            PreferenceManager.DATE_PICK.setStringValue(activity, currentPickupDate);
        }
        if (!TextUtils.isEmpty(currentPickupDate)) {
            currentPickupDate = CommonUtils.getSelectedDateFormat(currentPickupDate, activity);
            return currentPickupDate;
        }
        return "";
    }

    public static String getToGoFlow(List<MenuItemModel> itemsOrder) {
        // One catering item is enough for "catering pickup". An empty list gives "".
        if (itemsOrder != null && itemsOrder.size() > 0) {
            boolean isCatering = false;
            for (int i = 0; i < itemsOrder.size(); i++) {
                if (itemsOrder.get(i).isCateringItem()) {
                    isCatering = itemsOrder.get(i).isCateringItem();
                }
            }
            if (isCatering) {
                return "catering pickup";
            } else {
                return "order to go";
            }
        }
        return "";
    }

    /**
     * @param value - string with integer data
     * @return - int value
     */
    public static int getIntegerFromString(String value) {
        try {
            // Empty, null or non-numeric text gives 0.
            if (TextUtils.isEmpty(value))
                return 0;
            else return Integer.parseInt(value);
        } catch (NumberFormatException | NullPointerException ex) {
            return 0;
        }
    }

    /**
     * @param mContext
     * @return - true, if no timestamp is saved or it is at least 5 minutes old
     */
    public static boolean isOrderListExpired(Context mContext) {
        Long currentTimeStamp = Calendar.getInstance().getTimeInMillis();
        Long timeStampFromPrefs = PreferenceManager.ORDER_LIST_TIMESTAMP.getLongValue(mContext);
        // 5 × 60 × 1000 = 300000 ms. Saved at 10:00:00 and checked at 10:05:00 counts as expired.
        // A saved value of 0 always counts as expired.
        return timeStampFromPrefs == 0 || currentTimeStamp - timeStampFromPrefs >= 5 * 60 * 1000;
    }

    public static String getCurrentDeviceTime() {
        Calendar calendar = Calendar.getInstance();
        Date now = calendar.getTime();
        String requiredDateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";
        // Device zone, with an ISO offset such as -05:00, or Z for UTC.
        SimpleDateFormat formatter = new SimpleDateFormat(requiredDateFormat);
        String currentDeviceTime = formatter.format(now);
        return currentDeviceTime;
    }

    /**
     * this method disables copy and paste on edit text
     *
     * @param passwordEditText
     */
    public static void disableCopyPaste(EditText passwordEditText) {
        // Long-press and cursor are turned off. Returning false from onCreateActionMode also stops
        // the selection menu.
        passwordEditText.setLongClickable(false);
        passwordEditText.setCursorVisible(false);
        passwordEditText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            public void onDestroyActionMode(ActionMode mode) {
            }
        });
    }

    /**
     * This method will parse string which is combination of date and time to date object.
     *
     * @param mPickUpDatePick   is date which has to be parsed.
     * @param mPickUpTimePick   is time which has to be parsed.
     * @param mRestaurantPickup is selected restaurant data
     * @return Parsed date
     */
    public static Date parsePickupDate(String mPickUpDatePick, String mPickUpTimePick, RestaurantDetail mRestaurantPickup) {
        // A parse failure returns the current time, not null. The restaurant zone is used when one
        // is given.
        Date parsedDate = new Date();
        try {

            SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_PATTERN);
            if (mRestaurantPickup != null) {
                format.setTimeZone(TimeZone.getTimeZone(mRestaurantPickup.getTimeZoneInUTC()));
            }
            parsedDate = format.parse(mPickUpDatePick + " " + mPickUpTimePick);
        } catch (ParseException e) {
            Log.e("ERROR", "a parse exception was thrown", e);
        }
        return parsedDate;
    }


    /**
     * This method will be used to get reservation status.
     *
     * @param resWeeklyHourCode is weekly hour code from sever.
     * @return {@code true} if the hour code is "D" or "OP" else {@code false}.
     */
    public static boolean getReservationTimeStatus(String resWeeklyHourCode) {
        // Switching on a null string throws NullPointerException, so the code must not be null.
        switch (resWeeklyHourCode) {
            case "D":
            case "OP":
                return true;
            default:
                return false;
        }
    }

    /**
     * This will give time after subtracting or adding reservation time to restaurant close hour.
     *
     * @param restaurantCloseTime       is restaurant close hour time.
     * @param reservationTime           is reservation time in minutes.
     * @param isFromReservation         {@code true} to subtract the time, {@code false} to add it.
     * @return updated time from restaurant close hour.
     */
    public static String getUpdateRestaurantCloseTime(String restaurantCloseTime, int reservationTime, boolean isFromReservation) {
        Calendar targetCalendar = Calendar.getInstance();
        long reservationTimeInMilliSeconds = reservationTime * 60L * 1000L;

        // Expects hour, minute and second pieces from ReservationUtils.getTimeList. Today's date
        // is kept on the calendar.
        String[] splitSelectedTime = ReservationUtils.getTimeList(restaurantCloseTime, false);
        if (splitSelectedTime != null && splitSelectedTime.length > 0) {
            targetCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(splitSelectedTime[0]));
            targetCalendar.set(Calendar.MINUTE, Integer.parseInt(splitSelectedTime[1]));
            targetCalendar.set(Calendar.SECOND, Integer.parseInt(splitSelectedTime[2]));
        }
        // True subtracts the minutes and false adds them. Example: 22:00:00 minus 14 minutes gives
        // 21:46.
        targetCalendar.setTimeInMillis(isFromReservation ? targetCalendar.getTime().getTime()
                - reservationTimeInMilliSeconds : targetCalendar.getTime().getTime() + reservationTimeInMilliSeconds);

        // The fields are not zero-padded, so the example above returns "21:46:0". Crossing
        // midnight keeps only the time of day.
        return String.valueOf(targetCalendar.get(Calendar.HOUR_OF_DAY)) + ":" + String.valueOf(targetCalendar.get(Calendar.MINUTE))
                + ":" + String.valueOf(targetCalendar.get(Calendar.SECOND));
    }

    /**
     * Calculates the reservation availability of the selected time based on the hour type and restaurant timezone
     *
     * @param calendar   Calendar Object
     * @param selRest    Restaurant Object
     * @param resHrType  hour code to check
     * @return 0 if the restaurant object is null
     * 1 if the selected time is in the past
     * 2 if the selected time is allowed
     * 3 if it's not available
     */
    public static int getReservationTime(Calendar calendar, RestaurantDetail selRest, String resHrType) {

        getReservationTimeStatus(resHrType);

        int reservationTime = NOT_AVAILABLE;
        WorkHour mWorkHour;

        if (selRest != null) {
            mWorkHour = RestaurantHourUtil.getInstance().getWorkHourForSelectedDate(resHrType,
                    calendar.getTime(), selRest.getClosedDays(),
                    selRest.getRestHourInfo(), selRest.getSpecialHourInfo(), selRest.getTimeZoneInUTC());

            // Check if the data is available
            if (mWorkHour != null && !mWorkHour.isHoliday()) {
                // A calendar at epoch time zero is never treated as in time, and falls into the
                // past-time branch.
                if (!isSelectedTimeAfterRestaurantClose(calendar, mWorkHour.getOpen(), mWorkHour.getClose()) && calendar.getTime().getTime() != 0) {
                    // For lunch ("L"), the time is allowed only when that weekday's lunch opening
                    // in the weekly OP hours is at or after the restaurant's OP opening. Without
                    // such a match the result stays NOT_AVAILABLE.
                    if (resHrType.equalsIgnoreCase("L")) {
                        List<WorkHour> weeklyHoursList = (List<WorkHour>) WeeklyHoursUtil.getInstance().getWeeklyHours(selRest.getWeeklyHours(), "OP", selRest.getTimeZoneInUTC());
                        for (int index = 0; index < weeklyHoursList.size(); index++) {
                            if (weeklyHoursList.get(index).getDayId().equalsIgnoreCase(mWorkHour.getDayId())) {
                                for (int detailIndex = 0; detailIndex < weeklyHoursList.get(index).getDetails().size(); detailIndex++) {
                                    // if Weekly hours have the requested hour code
                                    if (weeklyHoursList.get(index).getDetails().get(detailIndex).getHourCode().equalsIgnoreCase(resHrType)) {
                                        // Get opening time of dining room for selected day from weekly hours
                                        String diningOpenTime = weeklyHoursList.get(index).getDetails().get(detailIndex).getOpen();
                                        // Get opening time of restaurant for selected day from weekly hours
                                        String operationOpenTime = weeklyHoursList.get(index).getOpen();

                                        // Both times are parsed as HH:mm:ss. A parse failure is
                                        // logged and that detail is skipped.
                                        DateFormat sdf = new SimpleDateFormatterUS("HH:mm:ss");
                                        try {
                                            Date dateDiningOpenTime = sdf.parse(diningOpenTime);
                                            Date dateOperationOpenTime = sdf.parse(operationOpenTime);

                                            if (dateDiningOpenTime.compareTo(dateOperationOpenTime) >= 0) {
                                                reservationTime = IN_TIME;
                                                break;
                                            }
                                        } catch (Exception exception) {
                                            Log.e("ERROR", "a base exception was thrown", exception);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Any hour code other than "L" is allowed as soon as the time is before
                        // closing.
                        reservationTime = IN_TIME;
                    }
                } else if (!resHrType.equalsIgnoreCase("L") || !isBeforeRestaurantOpen(mWorkHour)) {
                    // Past closing, a lunch period that ends at or before the restaurant's opening
                    // stays NOT_AVAILABLE instead of being reported as past.
                    reservationTime = PAST_TIME;
                }
            }
        } else {
            reservationTime = 0;
        }
        return reservationTime;
    }

    /**
     * @param selectedCalendar
     * @param openHour
     * @param closeHour
     * @return true if the selected time is at or after the close hour
     */
    private static boolean isSelectedTimeAfterRestaurantClose(final Calendar selectedCalendar, final String openHour, final String closeHour) {


        // The closing moment is built on the selected calendar's date. When close is earlier than
        // open, for example open 11:00 and close 01:00, the close moves to the next day.
        Calendar closingCal = Calendar.getInstance();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
            Date closeDate = sdf.parse(closeHour);
            Date openDate = sdf.parse(openHour);

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            String currentDate = formatter.format(selectedCalendar.getTime());
            SimpleDateFormat formattertime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            closingCal.setTime(formattertime.parse(currentDate + "T" + closeHour));

            //check if it's next day close

            if (closeDate.before(openDate)) {
                closingCal.add(Calendar.DAY_OF_MONTH, 1);
            }

            // A time exactly at closing counts as after close.
            if (selectedCalendar.getTime().before(closingCal.getTime())) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            Log.e("parse error", e.getMessage());
        }

        // Any parse failure is treated as after close, so bad hour strings never report a time as
        // available.
        return true;

    }

    /**
     * @param mWorkHour
     * @return true, if the post lunch end time is less than the start time
     * of the restaurant
     */
    private static boolean isBeforeRestaurantOpen(final WorkHour mWorkHour) {
        // Opening time of the restaurant from hours
        String operationOpenTime = null;
        // Looks for the OP detail inside this work hour. Without one the lunch period is not
        // treated as ending before opening.
        for (int i = 0; i < mWorkHour.getDetails().size(); i++) {
            if ("OP".equalsIgnoreCase(mWorkHour.getDetails().get(i).getHourCode())) {
                operationOpenTime = mWorkHour.getDetails().get(i).getOpen();
                break;
            }
        }

        // If opening details are not present.
        if (operationOpenTime == null) {
            return false;
        }

        return isBeforeRestaurantOpen(mWorkHour.getClose(), operationOpenTime);
    }


    /**
     * Check whether lunch end time is before restaurant open time
     *
     * @param lunchEndTime
     * @param operationOpenTime
     * @return
     */
    public static boolean isBeforeRestaurantOpen(String lunchEndTime, String operationOpenTime) {
        // Calculating lunch close time
        String[] lunchTimes = lunchEndTime.split(":");
        // Both values need at least "HH:mm". Extra fields such as seconds are ignored.
        int lunchCloseHour = Integer.parseInt(lunchTimes[0]);
        int lunchCloseMinute = Integer.parseInt(lunchTimes[1]);

        // Calculating restaurant open time
        String[] openTimes = operationOpenTime.split(":");
        int operatingStartHr = Integer.parseInt(openTimes[0]);
        int operatingStartMin = Integer.parseInt(openTimes[1]);

        // If the lunch close time is less than the restaurant open time.
        if (lunchCloseHour < operatingStartHr || (lunchCloseHour == operatingStartHr && lunchCloseMinute <= operatingStartMin)) {
            // The check is inclusive: lunch ending at 11:00 with opening at 11:00 counts as before
            // opening.
            return true;
        }

        return false;
    }


    /**
     * The address a browser opens for a restaurant's static menu link: a link containing "pdf"
     * goes, encoded, through the Google Docs viewer; a link without a scheme gets https://.
     */
    public static String getStaticMenuUrl(String link) {
        if (link.contains("pdf")) {
            return "https://docs.google.com/viewer?embedded=true&url=" + Uri.encode(link);
        } else if (!link.contains("https://") && !link.contains("http://")) {
            return "https://" + link;
        }
        return link;
    }

    /**
     * This method is used to format the reservation date for display.
     *
     * @param reservationDate is selected reservation date in MM-dd-yyyy.
     * @return formatted date, or an empty string.
     */
    public static String formatReservationDay(String reservationDate) {

        // Input must be MM-dd-yyyy. The output spells out the weekday and month. A parse failure
        // gives "".
        SimpleDateFormatterUS displayFormat = new SimpleDateFormatterUS("EEEE, MMMM d, yyyy");
        SimpleDateFormatterUS parseFormat = new SimpleDateFormatterUS("MM-dd-yyyy");

        String changedFormat = "";

        try {
            changedFormat = displayFormat.format(parseFormat.parse(reservationDate));

        } catch (ParseException e) {
            Log.e("error", "a parse exception was thrown", e);
        }
        return changedFormat;
    }

    public static Calendar convertPickupTimeToCalendar(String time, String date) {

        Calendar calendar = Calendar.getInstance();
        try {
            // The pattern starts with the date, so the first argument must hold the MM/dd/yyyy
            // part and the second the hh:mm a part. A failure returns the current time.
            Date dd = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.getDefault()).parse(time + " " + date);
            calendar.setTime(dd);

        } catch (ParseException e) {
            LOG.e(TAG, "Error: ", e);
        }
        return calendar;
    }

    public static String getBuildNumber(Context context) {
        // Any failure gives "".
        String version = "";
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = context.getString(R.string.version_number_text, pinfo.versionName, String.valueOf(pinfo.versionCode));
        } catch (Exception e) {
            LOG.e("Error: ", e);
        }

        return version;
    }

    public static String getBuildNumberProd(Context context) {
        String version = "";
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = context.getString(R.string.version_number_prod_text, pinfo.versionName);
        } catch (Exception e) {
            LOG.e("Error: ", e);
        }

        return version;
    }

    /**
     * Filtering restaurant  base on Feature flag and To Go restaurant.
     *
     * @param searchResultRestaurantList
     * @return
     */
    public static List<SearchResultRestaurant> removeRestaurantNotEnableToGo(List<SearchResultRestaurant> searchResultRestaurantList) {

        if (searchResultRestaurantList != null && searchResultRestaurantList.size() > 0) {

            for (int i = 0; i < searchResultRestaurantList.size(); i++) {
                // Removes restaurants without location details or whose order-to-go text is
                // "false". That text must not be null. The list is changed in place, and i--
                // checks the shifted element again.
                if (!searchResultRestaurantList.get(i).isEnableLocationDetail() ||
                        searchResultRestaurantList.get(i).getOrderToGo().equalsIgnoreCase("false")) {
                    searchResultRestaurantList.remove(i);
                    i--;
                }
            }
        }
        return searchResultRestaurantList;
    }

    /**
     * This method will be used to handle reservation button.
     *
     * @param mContext                 is activity context.
     * @param mTabFragmentManager      is tab fragment manager to navigation for details.
     * @param mRestaurantDetailPickup  is restaurant which is selected for current flow.
     * @param id                       is app id.
     * @param reservationButton        is reservation button.
     * @param joinWaitlistButton       is join wait list button.
     * @param isFromMorePage           is if button hit by more page then we have to make sure if we have to show only JWL or reservation button.
     */
    public static void handleReservationButton(final Context mContext, final TabFragmentManager mTabFragmentManager,
                                               final RestaurantDetail mRestaurantDetailPickup, final String id, final View reservationButton, final View joinWaitlistButton,
                                               final boolean isFromMorePage) {
        // The site config must be present, because it is read without a null check.
        final SiteConfigModel mSiteConfig = CommonUtils.getSiteConfig(mContext);

        if (mSiteConfig.isReservationEnabled()) {

            // For the BB and S52 app ids only the reservation button is shown. Other apps show
            // both on the more page, and elsewhere the restaurant flag picks one.
            if (id.equalsIgnoreCase(CommonUtils.BB_APP_ID) || id.equalsIgnoreCase(CommonUtils.S52_APP_ID)) {
                reservationButton.setVisibility(View.VISIBLE);
                joinWaitlistButton.setVisibility(View.GONE);
            } else {
                if (isFromMorePage) {
                    reservationButton.setVisibility(View.VISIBLE);
                    joinWaitlistButton.setVisibility(View.VISIBLE);
                } else {
                    if (mRestaurantDetailPickup != null && mRestaurantDetailPickup.isReservationEnabled()) {
                        reservationButton.setVisibility(View.VISIBLE);
                        joinWaitlistButton.setVisibility(View.GONE);
                    } else {
                        reservationButton.setVisibility(View.GONE);
                        joinWaitlistButton.setVisibility(View.VISIBLE);
                    }
                }
            }

        } else {
            // With reservations off, the BB and S52 app ids hide waitlist and show reservation
            // only outside the more page. Other apps hide reservation.
            if (id.equalsIgnoreCase(CommonUtils.BB_APP_ID) || id.equalsIgnoreCase(CommonUtils.S52_APP_ID)) {
                joinWaitlistButton.setVisibility(View.GONE);
                if (isFromMorePage) {
                    reservationButton.setVisibility(View.GONE);
                } else {
                    reservationButton.setVisibility(View.VISIBLE);
                }
            } else {
                reservationButton.setVisibility(View.GONE);
            }
        }

        reservationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String guestInfo = PreferenceManager.USER_PROFILE.getStringValue(CommonUtils.getActivity());
                ReservationProfileModel reservationProfile = CommonUtils.convertJsonToClass(PreferenceManager.RESERVATION_PROFILE.getStringValue(CommonUtils.getActivity()),
                        ReservationProfileModel.class);

                if(!isFromMorePage) {
                    TalrinoAnalyticUtils.reservationConfirmationModalAnalyticAction("Make a Reservation", "home");
                }

                // From the more page, a user with a stored profile and at least one reservation
                // goes to the reservation list.
                if (isFromMorePage && !TextUtils.isEmpty(guestInfo) && reservationProfile != null && reservationProfile.getReservations().size() > 0) {
                    final ReservationListFragment mFragment = (ReservationListFragment) Fragment.instantiate
                            (mContext, ReservationListFragment.class.getName(), null);
                    mTabFragmentManager.addFragmentInCurrentTab(mFragment);
                } else {

                    if (!id.equalsIgnoreCase(CommonUtils.BB_APP_ID) && !id.equalsIgnoreCase(CommonUtils.S52_APP_ID)) {
                        goToReservationPage(mContext, mTabFragmentManager, false, mRestaurantDetailPickup);
                    } else {
                        // The BB and S52 app ids need both the site and restaurant flags to open
                        // booking. With no restaurant, the finder is opened.
                        if (mRestaurantDetailPickup != null) {
                            if (mSiteConfig.isReservationEnabled() && mRestaurantDetailPickup.isReservationEnabled()) {
                                goToReservationPage(mContext, mTabFragmentManager, false, mRestaurantDetailPickup);
                            } else {
                                ReservationUtils.notAvailableReservationDialog();
                            }
                        } else {
                            final RestaurantFinderFragment fragment = (RestaurantFinderFragment) Fragment.instantiate
                                    (mContext, RestaurantFinderFragment.class.getName(), null);
                            mTabFragmentManager.addFragmentInCurrentTab(fragment);
                        }
                    }
                }
            }
        });
    }

    /**
     * This method will be used to handle cataring delivery button.
     *
     * @param id                is app id
     * @param deliveryContainer is constraint layout.
     */
    public static void handleCateringDeliveryButton(String id, final View deliveryContainer) {
        // Delivery is hidden for the BB, S52 and LH app ids.
        if (id.equalsIgnoreCase(CommonUtils.BB_APP_ID) || id.equalsIgnoreCase(CommonUtils.S52_APP_ID) || id.equalsIgnoreCase(CommonUtils.LH_APP_ID)) {
            deliveryContainer.setVisibility(View.GONE);
        } else {
            deliveryContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This method will be used to handle information layout.
     *
     * @param id              is app id.
     * @param durationTextVIew is duration text view.
     */
    public static void handleWaitlistInformationText(String id, final View durationTextVIew) {
        if (id.equalsIgnoreCase(CommonUtils.BB_APP_ID) || id.equalsIgnoreCase(CommonUtils.S52_APP_ID)) {
            durationTextVIew.setVisibility(View.GONE);
        } else {
            durationTextVIew.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @param context application context to use in order to instantiate the fragment.
     * @param isEdit whether the reservation is edited from the reservation list.
     * @param currentRestaurantDetail current restaurant passed to the reservation page
     */
    private static void goToReservationPage(Context context, TabFragmentManager mTabFragmentManager, boolean isEdit, RestaurantDetail currentRestaurantDetail) {
        Bundle bundle = new Bundle();
        // These bundle keys must match the ones ReservationFragment reads.
        bundle.putSerializable("keys.KEY_RESTAURANT_DETAIL", currentRestaurantDetail);
        bundle.putBoolean("keys.KEY_EDIT_FROM_RESERVATION_LIST", isEdit);
        final ReservationFragment mFragment = (ReservationFragment) Fragment.instantiate(context, ReservationFragment.class.getName(), bundle);
        mTabFragmentManager.addFragmentInCurrentTab(mFragment);
    }


    /**
     * This method will be used to return zip code is valid or not.
     *
     * @param zipCodeVal is zip code itself.
     * @return {@code true} if zip code is valid {@code false} if zip code is not valid.
     */
    public static boolean isValidZipCode(String zipCodeVal) {
        // Exactly five ASCII digits. ZIP+4 forms are rejected, and null throws.
        String zipPattern = "^\\d{5}$";
        Pattern pattern = Pattern.compile(zipPattern);
        Matcher matcher = pattern.matcher(zipCodeVal);
        return matcher.matches();
    }

    public static boolean isPickupDateExpired(final long pickUpTime) {
        Calendar currentTime = Calendar.getInstance();
        int currentYear = currentTime.get(Calendar.YEAR);
        int currentMonth = currentTime.get(Calendar.MONTH) + 1;
        int currentDay = currentTime.get(Calendar.DATE);

        Calendar pickupCal = Calendar.getInstance();
        pickupCal.setTimeInMillis(pickUpTime);
        int pickupYear = pickupCal.get(Calendar.YEAR);
        int pickupMonth = pickupCal.get(Calendar.MONTH) + 1;
        int pickupDay = pickupCal.get(Calendar.DATE);

        // Only calendar dates in the device zone are compared, so a pickup earlier today is not
        // expired and any pickup on a past day is.
        LocalDate today = LocalDate.of(currentYear, currentMonth, currentDay);
        LocalDate pickUp = LocalDate.of(pickupYear, pickupMonth, pickupDay);
        return today.isAfter(pickUp);
    }

    /**
     * Returns carry out bag product id
     *
     * @param mSiteConfig
     * @return String
     */
    public static String getCarryOutBagProdId(SiteConfigModel mSiteConfig) {
        // Returns "" when any part of the config path is missing.
        String prodId = "";
        if (mSiteConfig != null && mSiteConfig.getCarryoutBagDetails() != null && mSiteConfig.getCarryoutBagDetails().getPluOptions() != null) {
            prodId = mSiteConfig.getCarryoutBagDetails().getPluOptions().getProdID();
        }
        return prodId;
    }

    /**
     * Returns carry out bag sku id
     *
     * @param mSiteConfig
     * @return String
     */
    public static String getCarryOutBagSkuId(SiteConfigModel mSiteConfig) {
        String skuId = "";
        if (mSiteConfig != null && mSiteConfig.getCarryoutBagDetails() != null && mSiteConfig.getCarryoutBagDetails().getPluOptions() != null) {
            skuId = mSiteConfig.getCarryoutBagDetails().getPluOptions().getSkuID();
        }
        return skuId;
    }

    /**
     * Gets the party count for wa api
     *
     * @param partyCount
     * @return the party count, or 2 when it is 0
     */
    public static int getDefaultPartyCount(final int partyCount) {
        int count = partyCount == 0 ? 2 : partyCount;
        return count;
    }

    /**
     * Return a corresponding hour code for each order type
     *
     * @param orderType
     * @return hour code, or null for an unknown order type
     */
    public static String getOrderHourCode(int orderType) {
        // Returns null for any order type other than 0, 3 or 4.
        String hourCode = null;
        switch (orderType) {
            case 0:
                hourCode = "OTG";
                break;
            case 3:
            case 4:
                hourCode = "P";
                break;
        }
        return hourCode;
    }

    private static void setNoteAutoRemoveWaitlistText() {
    }

}
