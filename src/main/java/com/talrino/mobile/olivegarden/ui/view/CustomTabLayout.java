package com.talrino.mobile.olivegarden.ui.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.google.android.material.tabs.TabLayout;

/**
 * TabLayout that supports use both badges and icons
 */
public class CustomTabLayout extends TabLayout {
    /**
     * Tab builders for manage tabs at running time
     */
    private final SparseArray<Builder> mTabBuilders = new SparseArray<>();

    /**
     * Default font
     */
    private Typeface mTypeface;

    public CustomTabLayout(final Context context) {
        super(context);
        init();
    }

    public CustomTabLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomTabLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Initialise the object
     */
    private void init() {
    }

    /**
     * Return a builder for the tab at the given index
     *
     * @param position Tab index
     * @return Builder for tab {@param position}
     * @throws IllegalArgumentException if tab at {@param position} doesn't exists
     */
    public Builder with(final int position) {
        return with(getTabAt(position));
    }

    /**
     * Return a builder for the tab {@param tab}
     *
     * @param tab Tab instance
     * @return Builder for tab {@param tab}
     * @throws IllegalArgumentException if {@param tab} is null
     */
    public Builder with(final Tab tab) {
        if (tab == null)
            throw new IllegalArgumentException("Tab must not be null");

        Builder b = mTabBuilders.get(tab.getPosition());

        if (b == null) {
            b = new Builder(this, tab);
            mTabBuilders.put(tab.getPosition(), b);
        }

        return b;
    }

    public static String getTabDescription(String label) {
        switch (label) {
            case "HOME":
                return label + ". Double tap here to go to the Home Screen";
            case "FIND":
                return "Location. Double tap here to search Olive Garden Restaurants";
            case "ORDER":
                return label + ". Double tap here to browse  the Olive Garden menu";
            case "MORE":
                return label + ". Double tap here to Account Settings and more options";
            default:
                return label;
        }
    }

    private static Drawable getDrawableCompat(
            final Context context, final int drawableRes) {
        Drawable drawable = null;
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                drawable = context.getResources().getDrawable(drawableRes);
            } else {
                drawable = context.getResources().getDrawable(drawableRes, context.getTheme());
            }
        } catch (Exception e) {
            LOG.e("CustomTabLayout", "Error: ", e);
        }

        return drawable;
    }


    /**
     * Format the badge number to the string to display in a {@link TextView}
     */
    private static String formatBadgeNumber(int badgeCount) {
        if (badgeCount == Builder.INVALID_NUMBER)
            return "";

        if (badgeCount < 0)
            return "-" + formatBadgeNumber(-badgeCount);

        if (badgeCount <= 10) {
            return Integer.toString(badgeCount);
        }
        return "10+";
    }

    /**
     * A Builder to manage custom tabs
     */
    public static final class Builder {
        /**
         * Constant to avoid returning magic null number
         */
        private static final int INVALID_NUMBER = Integer.MIN_VALUE;

        /**
         * Tab that is controlled by this builder
         */
        final TabLayout.Tab mTab;

        /**
         * Icon drawable by default to display in the tab
         */
        Drawable mIconDrawable;

        /**
         * Title by default to display inthe tab
         */
        String mTitle;

        /**
         * Default color for tab title text
         */
        int defaultTitleColor = R.color.black;
        /**
         * Default color for selected tab text
         */
        int selectedTitleColor = R.color.primary_txt_color;

        /**
         * Current color filter for icon
         */
        Integer mIconColorFilter;

        /**
         * Current badge number
         */
        int mBadgeCount = INVALID_NUMBER;

        /**
         * Whether the tab has a badge
         */
        boolean mHasBadge = false;

        /**
         * View that contains the tab
         */
        final View mView;

        /**
         * Context of the parent layout
         */
        final Context mContext;

        /**
         * TextView for tab title
         */
        TextView mTitleTextView;

        /**
         * Tab's icon widget
         */
        ImageView mIconView;

        /**
         * Tab's badge widget layout
         */
        ViewGroup mBadgeLayout;

        /**
         * Tab's badge widget
         */
        TextView mBadgeTextView;

        /**
         * Initialise the builder for tab
         *
         * @param tab Tab to wrap in this builder
         */
        private Builder(final TabLayout tabLayout, final Tab tab) {
            mContext = tabLayout.getContext();
            mTab = tab;

            if (tab.getCustomView() != null)
                mView = tab.getCustomView();
            else
                mView = LayoutInflater.from(tabLayout.getContext())
                        .inflate(R.layout.custom_tab, tabLayout, false);

            if (mView != null) {
                // Get the title view
                    mTitleTextView = (TextView) mView.findViewById(R.id.title);

                // Get the icon view
                    mIconView = (ImageView) mView.findViewById(R.id.icon);

                // Get badge layout
                mBadgeLayout = (ViewGroup) mView.findViewById(R.id.badge_layout);

                // Get badge view
                mBadgeTextView = (TextView) mView.findViewById(R.id.tab_badge);
            }

            if (mBadgeLayout != null && mBadgeTextView != null) {
                // Get the badge state
                mHasBadge = mBadgeLayout.getVisibility() == View.VISIBLE;

                // Check if the badge has a default number and get that number
                try {
                    mBadgeCount = Integer.parseInt(mBadgeTextView.getText().toString());
                } catch (NumberFormatException e) {
                    LOG.e("CustomTabLayout", "Error: ", e);
                    mBadgeCount = INVALID_NUMBER;
                }
            }

            // Get the icon image
            if (mIconView != null)
                mIconDrawable = mIconView.getDrawable();
        }

        /**
         * Set that the tab has a badge
         */
        public Builder hasBadge() {
            mHasBadge = true;

            return this;
        }

        /**
         * Set that the tab doesn't have any badge
         */
        public Builder noBadge() {
            mHasBadge = false;

            return this;
        }

        /**
         * Set whether the tab has a badge or not
         *
         * @param hasBadge True if the tab has a badge or false if not
         */
        public Builder badge(final boolean hasBadge) {
            mHasBadge = hasBadge;

            return this;
        }

        /**
         * Style the tab as if it was selected
         */
        public Builder selected() {
            if (mTitleTextView != null)
                mTitleTextView.setTextColor(ContextCompat.getColor(mContext, selectedTitleColor));

            if (mBadgeLayout != null && mBadgeTextView != null) {
                mBadgeTextView.setTextColor(ContextCompat.getColor(mContext, R.color.background_field_color));
                mBadgeLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.icon_chevron_right));
            }

            return this;
        }


        /**
         * Style the tab as if it wasn't selected
         */
        public Builder unSelected() {
            if (mTitleTextView != null)
                mTitleTextView.setTextColor(ContextCompat.getColor(mContext, defaultTitleColor));

            if (mBadgeLayout != null && mBadgeTextView != null) {
                mBadgeTextView.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                mBadgeLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.icon_car_black));
            }

            return this;
        }

        /**
         * Set the tab title
         *
         * @param title Tab title
         */
        public Builder title(final String title) {
            mTitle = title;

            return this;
        }

        public Builder icon(final int drawableRes) {
            mIconDrawable = getDrawableCompat(mContext, drawableRes);

            return this;
        }

        /**
         * Set tab icon
         *
         * @param drawable Drawable to set as tab icon
         */
        public Builder icon(final Drawable drawable) {
            mIconDrawable = drawable;

            return this;
        }

        /**
         * Set tab color
         *
         * @param color color to set as tab icon filter
         */
        public Builder iconColor(final Integer color) {
            mIconColorFilter = color;

            return this;
        }

        /**
         * Increase tab's badge number by one unit
         */
        public Builder increase() {
            mBadgeCount = (mBadgeTextView == null ?
                    INVALID_NUMBER :
                    (mBadgeCount == INVALID_NUMBER ? 0 : mBadgeCount) + 1);

            return this;
        }

        /**
         * Decrease tab's badge number by one unit
         */
        public Builder decrease() {
            mBadgeCount = (mBadgeTextView == null ?
                    INVALID_NUMBER :
                    (mBadgeCount == INVALID_NUMBER ? 0 : mBadgeCount) - 1);

            return this;
        }

        /**
         * Set the badge number of the tab
         *
         * @param number Number to set as badge
         */
        public Builder badgeCount(final int number) {
            if (number == 0)
            {
                mBadgeLayout.setVisibility(View.INVISIBLE);
            }
            else
            {
                mBadgeLayout.setVisibility(View.VISIBLE);
            }

            mBadgeCount = number;

            return this;
        }

        /**
         * Build and apply tab's configuration to target tab.
         */
        public void build() {
            if (mView == null)
                return;

            if (mTitleTextView != null && mTitle != null)
                mTitleTextView.setText(mTitle);

            if (mBadgeLayout != null && mBadgeTextView != null) {
                mBadgeTextView.setText(formatBadgeNumber(mBadgeCount));

                mBadgeLayout.setVisibility((mHasBadge && mBadgeCount > 0 ? View.VISIBLE : View.INVISIBLE));
            }

            if (mIconView != null && mIconDrawable != null) {
                // Replace the icon image
                mIconView.setImageDrawable(mIconDrawable.mutate());

                // Apply the filtered color to icon image
                if (mIconColorFilter != null)
                    mIconDrawable.setColorFilter(mIconColorFilter, PorterDuff.Mode.MULTIPLY);
            }

            if (mTitle != null)
                mView.setContentDescription(getTabDescription(mTitle));

            mTab.setCustomView(mView);
        }
    }
}
