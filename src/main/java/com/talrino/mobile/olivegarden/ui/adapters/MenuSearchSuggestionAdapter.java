/*
 * Shows menu items as search suggestions. Each row shows the item name, an HTML-cleaned
 * description, an image loaded with Picasso and a spoken description. Unless the list is for the
 * search page, the first case-insensitive match of the filter text in the name is drawn bold in
 * the green text color. On the search page the name stays plain and the description and calories
 * views are hidden.
 */
package com.talrino.mobile.olivegarden.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItem;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

/**
 * MenuSearchSuggestionAdapter
 * <p>
 *Adapter class for Search functionality
 */
public class MenuSearchSuggestionAdapter extends BaseAdapter {

    private static final String TAG = "MenuSearchSuggestionAdapter";
    private List<MenuItem> mSuggestionMenu;
    private Context mContext;
    private boolean mFromSearchPage;
    /**
     * The typed search text; its length sets where the highlight span ends.
     */
    private String mFilteredString;

    /**
     * Constructor
     *
     * @param mentList
     */
    public MenuSearchSuggestionAdapter(Context context, List<MenuItem> mentList, boolean fromSearchPage, String filteredString) {
        mSuggestionMenu = mentList;
        mContext = context;
        mFromSearchPage = fromSearchPage;
        mFilteredString = filteredString;
    }

    @Override
    public int getCount() {
        // The list passed to the constructor is used as given, so it must not be null.
        return mSuggestionMenu.size();
    }

    @Override
    public Object getItem(int i) {
        return mSuggestionMenu.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, final ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_suggestion_menu, viewGroup, false);
            viewHolder.menuImageView = (ImageView) convertView.findViewById(R.id.menu_suggestion_image_preview);
            viewHolder.menuName = (TextView) convertView.findViewById(R.id.menu_name);
            viewHolder.menuDescription = (TextView) convertView.findViewById(R.id.menu_description);
            viewHolder.menuCalories = (TextView) convertView.findViewById(R.id.menu_calories);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // An IllegalStateException while binding is logged, and the row is returned partly filled.
        try {
            MenuItem menu = (MenuItem) getItem(i);
            mappingDataToView(viewHolder, menu, convertView, i);
        } catch (IllegalStateException ex) {
            LOG.e(TAG, "Error: ", ex);
        }

        return convertView;

    }


    /**
     * Method to map the menu item to view
     *
     * @param holder
     * @param menu
     * @param convertView
     * @param position
     */
    private void mappingDataToView(final ViewHolder holder, MenuItem menu
            , View convertView, int position) {

        String itemName = menu.getName();
        // Both sides are lowercased with Locale.US, so matching does not depend on the device
        // locale. For example, name "Chicken Alfredo" and filter "alf" give matchIndex 8 and a
        // span of 8 to 11 over "Alf".
        int matchIndex = itemName.toLowerCase(Locale.US).indexOf(mFilteredString.toLowerCase(Locale.US));
        int startOfSearch, endOfSearch;
        if (matchIndex != -1) {
            startOfSearch = matchIndex;
            endOfSearch = startOfSearch + mFilteredString.length();
        } else {
            // With no match, both ends are set to the name length, but this case always takes the
            // plain-text branch below.
            startOfSearch = itemName.length();
            endOfSearch = itemName.length();
        }
        if (matchIndex == -1 || mFromSearchPage) {
            holder.menuName.setText(itemName);
        } else {
            Spannable spanText = new SpannableString(itemName);
            spanText.setSpan(
                    new TextAppearanceSpan(null, Typeface.BOLD, -1, mContext.getResources().getColorStateList(R.color.green_color_text), null), startOfSearch,
                    endOfSearch, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.menuName.setText(spanText);
        }

        // The id is shown first and is replaced only when a long description exists.
        holder.menuDescription.setText(menu.getId());
        if (menu.getLongDescription() != null) {
            try {
                Whitelist myWhitelist =  Whitelist.simpleText();
                // The description is URL-decoded as UTF-8, then Jsoup keeps only the simple-text
                // whitelist's tags before Html.fromHtml renders it.
                String cleaned = Jsoup.clean(URLDecoder.decode(menu.getLongDescription(), "UTF-8"), myWhitelist);
                holder.menuDescription.setText(Html.fromHtml(cleaned));

            } catch (UnsupportedEncodingException e) {
                Log.e("ERROR", "a unsupported encoding exception was thrown", e);
                // If decoding fails, the raw description is rendered instead. Concatenating with a
                // String turns the styled text into plain text, with "[More]" appended on a new
                // line.
                holder.menuDescription.setText(Html.fromHtml(menu.getLongDescription()) + "\n[More]");
            } catch (IllegalArgumentException e) {
                Log.e("ERROR", "the long description could not be URL-decoded", e);
                holder.menuDescription.setText(Html.fromHtml(menu.getLongDescription()) + "\n[More]");
            }
        }

        // These views are only ever set to GONE. Because mFromSearchPage is fixed for the adapter,
        // every row agrees.
        if (mFromSearchPage) {
            holder.menuCalories.setVisibility(View.GONE);
            holder.menuDescription.setVisibility(View.GONE);
        }


        // The large image is preferred, then the image URL. Otherwise any pending Picasso load for
        // the recycled view is cancelled, so an earlier row's image cannot land here, and the
        // default drawable is shown.
        if (!CommonUtils.isEmptyTextOrNull(menu.getMobileAppLargeImage())) {
            Picasso.with(mContext).load(menu.getMobileAppLargeImage()).
                    placeholder(R.drawable.default_images_grid_menu).into(holder.menuImageView);
            holder.menuImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        } else if (!CommonUtils.isEmptyTextOrNull(menu.getImageURL())) {
            Picasso.with(mContext).load(menu.getImageURL()).
                    placeholder(R.drawable.default_images_grid_menu).into(holder.menuImageView);
            holder.menuImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            Picasso.with(mContext).cancelRequest(holder.menuImageView);
            holder.menuImageView.setImageResource(R.drawable.default_images_grid_menu);
            holder.menuImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        String talkBackText = mContext.getString(R.string.talk_menu_navigating);
        // The spoken text is the name, followed by the navigation string formatted with the same
        // name.
        convertView.setContentDescription(menu.getName() + ", " + String.format(talkBackText, menu.getName()));
    }


    private class ViewHolder {
        private ImageView menuImageView;
        private TextView menuName;
        private TextView menuDescription;
        private TextView menuCalories;

    }
}
