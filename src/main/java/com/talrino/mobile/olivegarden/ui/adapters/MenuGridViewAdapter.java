/*
 * Feeds a grid of menu tiles in one of two modes fixed at construction: the account's saved
 * favorites, or a menu listing whose tiles show a favorite icon when their id matches a saved
 * favorite, compared ignoring case. getView recycles each row through a holder and stores it in a
 * shared field before binding the image, text, favorite icon and recommendation ribbon. The image
 * helpers read that field, so they act on whichever row was bound last. Favorite-icon clicks go to
 * whichever fragment was set, with the favorites fragment checked first. Ribbon clicks go to the
 * registered listener.
 */
package com.talrino.mobile.olivegarden.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItem;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoFavoriteMenu;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces.OnYouMightLikeRibbonClickListener;
import com.talrino.mobile.olivegarden.ui.fragments.FavoriteMenuFragment;
import com.talrino.mobile.olivegarden.ui.fragments.MenuItemListingFragment;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MenuGridViewAdapter extends BaseAdapter {

    private static final String TAG = MenuGridViewAdapter.class.getSimpleName();

    /**
     * Ids of items that get the recommendation ribbon. The adapter owns this list and refills it
     * only through setYouMightLikeMenuIds, so later changes to the caller's list have no effect.
     * Matching against it is exact and case-sensitive.
     */
    private final List<String> youMightLikeMenuIds = new ArrayList<>();
    /**
     * Holder of the row most recently bound by getView. loadImageWithPicasso and setDefaultImage()
     * work on this holder, so calling them outside a bind targets whatever row was bound last.
     */
    MenuGridViewHolder menuHolder;
    private Context mContext;
    private List<MenuItem> favoriteMenu;
    private boolean mIsFavoriteMenu;
    private List<UserInfoFavoriteMenu> favMenuListFromMyAccount;
    /**
     * Set only in favorites mode, so it stays null in listing mode. Likewise, menuFavItem is set
     * only in listing mode and stays null in favorites mode.
     */
    private UserInfoFavoriteMenu userInfoFavoriteMenu;
    private MenuItem menuFavItem;
    private FavoriteMenuFragment favoriteFragment;
    private MenuItemListingFragment menuItemListingFragment;
    private OnYouMightLikeRibbonClickListener onYouMightLikeRibbonClickListener;

    public MenuGridViewAdapter(Context context, List<MenuItem> menu, List<UserInfoFavoriteMenu> menuListUser,
                               boolean isFavoriteMenuByAccount) {
        mContext = context;
        mIsFavoriteMenu = isFavoriteMenuByAccount;
        favMenuListFromMyAccount = new ArrayList<>();
        favoriteMenu = new ArrayList<>();

        // In favorites mode the menu argument is ignored and favoriteMenu stays an empty list. In
        // both modes the caller's favorites list is kept by reference, so removeFavMenu and
        // outside edits change the same data.
        if (mIsFavoriteMenu) {
            favMenuListFromMyAccount = menuListUser;
        } else {
            favMenuListFromMyAccount = menuListUser;
            favoriteMenu = menu;
        }
    }

    public void setFavoritFragment(FavoriteMenuFragment favFragment) {
        favoriteFragment = favFragment;
    }

    public void setMenuFragment(MenuItemListingFragment menuItemFragment) {
        menuItemListingFragment = menuItemFragment;
    }

    @Override
    public int getCount() {
        // The count follows the mode: favorites entries in favorites mode, menu items otherwise.
        // If reading the size throws IllegalStateException, it is logged and the count stays 0.
        int count = 0;
        try {
            count = mIsFavoriteMenu ? favMenuListFromMyAccount.size() : favoriteMenu.size();
        } catch (IllegalStateException e) {
            LOG.e(TAG, "Error: ", e);
        }
        return count;
    }

    @Override
    public Object getItem(final int position) {
        return mIsFavoriteMenu ? favMenuListFromMyAccount.get(position) : favoriteMenu.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift after removeFavMenu rather than staying tied to
        // an item.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A null view means no recycled row is available, so one is inflated and its child views
        // are cached in a new holder via setTag. Otherwise the recycled view's holder is reused,
        // and its content still shows an earlier row until rebound below.
        if (view == null) {
            menuHolder = new MenuGridViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.grid_item_menu, parent, false);
            menuHolder.menuImageView = (ImageView) view.findViewById(R.id.grid_view_logo);
            menuHolder.menuTitle = (TextView) view.findViewById(R.id.grid_menu_title);
            menuHolder.menuPrice = (TextView) view.findViewById(R.id.grid_menu_price);
            menuHolder.menuCalories = (TextView) view.findViewById(R.id.grid_menu_calories);
            menuHolder.favoriteIcon = (ImageView) view.findViewById(R.id.fav_logo);
            menuHolder.youMightLikeRibbon = (ImageView) view.findViewById(R.id.you_might_like_ribbon);
            menuHolder.favoriteIcon.setTag(menuHolder);
            view.setTag(menuHolder);

        } else {
            menuHolder = (MenuGridViewHolder) view.getTag();
        }
        // An IllegalStateException anywhere in binding is logged, and the view is returned as far
        // as it was bound.
        try {
            if (mIsFavoriteMenu) {
                userInfoFavoriteMenu = (UserInfoFavoriteMenu) getItem(position);
            } else {
                menuFavItem = (MenuItem) getItem(position);
            }
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) menuHolder.menuImageView.getLayoutParams();
            if (mIsFavoriteMenu && userInfoFavoriteMenu != null) {
                // Image priority is the small app image, then the product image URL, then the
                // placeholder. For example, an empty small image with a non-empty product URL
                // loads the product URL.
                if (!CommonUtils.isEmptyTextOrNull(userInfoFavoriteMenu.getMobileAppSmallImage())) {
                    loadImageWithPicasso(userInfoFavoriteMenu.getMobileAppSmallImage());
                } else if (!CommonUtils.isEmptyTextOrNull(userInfoFavoriteMenu.getProductImageUrl())) {
                    loadImageWithPicasso(userInfoFavoriteMenu.getProductImageUrl());
                } else {
                    setDefaultImage();
                }


                menuHolder.menuTitle.setText(userInfoFavoriteMenu.getDisplayName());
                menuHolder.menuPrice.setVisibility(View.GONE);
                menuHolder.menuCalories.setVisibility(View.GONE);
                menuHolder.favoriteIcon.setVisibility(View.VISIBLE);
                if (!CommonUtils.isEmptyTextOrNull(userInfoFavoriteMenu.getDisplayName())) {
                    // The display name is passed for both format arguments of the spoken label.
                    menuHolder.favoriteIcon.setContentDescription(mContext.getString(R.string.talk_favourite_menu_logo
                            , userInfoFavoriteMenu.getDisplayName(), userInfoFavoriteMenu.getDisplayName()));
                }
            } else {
                if (menuFavItem != null) {
                    if (!CommonUtils.isEmptyTextOrNull(menuFavItem.getMobileAppSmallImage())) {
                        loadImageWithPicasso(menuFavItem.getMobileAppSmallImage());
                    } else if (!CommonUtils.isEmptyTextOrNull(menuFavItem.getImageURL())) {
                        loadImageWithPicasso(menuFavItem.getImageURL());
                    } else {
                        setDefaultImage();
                    }

                    menuHolder.menuTitle.setText(menuFavItem.getName());
                    String displayPrice = "";
                    // The first price is formatted with a dollar sign and two decimals, and more
                    // than one price adds the starting-at prefix. Prices 9.5 and 12 give that
                    // prefix, a space and "$9.50". A single 9.5 gives "$9.50", and a null or empty
                    // price leaves the text empty.
                    boolean isPriceAvailable = menuFavItem.getPrice() != null && !menuFavItem.getPrice().isEmpty();
                    if (isPriceAvailable) {
                        displayPrice = String.format("$%.2f", menuFavItem.getPrice().first());
                        if (menuFavItem.getPrice().size() > 1) {
                            displayPrice = mContext.getResources().getString(R.string.starting_at) + " " + displayPrice;
                        }
                    }
                    menuHolder.menuPrice.setText(displayPrice);
                    // The spoken description of the whole tile joins the name, the price text
                    // (possibly empty) and the formatted talk_menu_item string with commas.
                    view.setContentDescription(menuFavItem.getName()+ ", " + displayPrice
                            + ", "+String.format(mContext.getString(R.string.talk_menu_item),menuFavItem.getName()));
                    menuHolder.menuCalories.setVisibility(View.GONE);
                    if (!CommonUtils.isEmptyTextOrNull(menuFavItem.getName())) {
                        menuHolder.favoriteIcon.setContentDescription(mContext.getString(R.string.talk_favourite_menu_logo
                                , menuFavItem.getName(), menuFavItem.getName()));
                    }

                    // Hide the price when it is 0
                    if (!isPriceAvailable || menuFavItem.getPrice().first() < 0.01) {
                        menuHolder.menuPrice.setVisibility(View.INVISIBLE);
                    } else {
                        menuHolder.menuPrice.setVisibility(View.VISIBLE);
                    }

                    // The icon ends VISIBLE only if some saved favorite's menu id matches this
                    // item's id ignoring case. Each mismatch before the match sets GONE, and the
                    // break stops a later mismatch from hiding it again. A null or empty favorites
                    // list hides it.
                    if (favMenuListFromMyAccount != null && favMenuListFromMyAccount.size() > 0) {
                        for (int j = 0; j < favMenuListFromMyAccount.size(); j++) {
                            if (favMenuListFromMyAccount.get(j).getMenuId().equalsIgnoreCase(menuFavItem.getId())) {
                                menuHolder.favoriteIcon.setVisibility(View.VISIBLE);
                                break;
                            } else {
                                menuHolder.favoriteIcon.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        menuHolder.favoriteIcon.setVisibility(View.GONE);
                    }
                }
            }

            // The listener is replaced on every bind, so it captures this row's position. The
            // favorites fragment gets the position and its entry directly. The listing fragment
            // gets the matching favorite's index in the account list and that entry, which are -1
            // and null when the item is not saved.
            menuHolder.favoriteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (favoriteFragment != null) {
                        favoriteFragment.unFavoriteMenu(position, getUserInfoFavoriteMenu(position));
                    } else if (menuItemListingFragment != null) {
                        MenuItem menuItem = (MenuItem) getItem(position);
                        menuItemListingFragment.unFavoriteMenu(getPositionMenuItemByFavoriteMenuId(menuItem.getId())
                                , getUserInfoFavoriteMenuById(menuItem.getId()));
                    }
                }
            });

            // Both fields are passed, but only the one for the current mode can be non-null here.
            onBindYouMightLike(menuHolder, userInfoFavoriteMenu, menuFavItem);
        } catch (IllegalStateException e) {
            LOG.e(TAG, "Error: ", e);
        }
        return view;
    }

    /**
     * Indexes the favorites list whatever the mode; the listing-mode click path uses the id
     * lookups below instead.
     */
    public UserInfoFavoriteMenu getUserInfoFavoriteMenu(int position) {
        return favMenuListFromMyAccount.get(position);
    }

    /**
     * Linear search ignoring case that returns the first matching entry, or null when none matches
     * or the list is empty.
     */
    private UserInfoFavoriteMenu getUserInfoFavoriteMenuById(String menuId) {
        for (int i = 0; i < favMenuListFromMyAccount.size(); i++) {
            if (favMenuListFromMyAccount.get(i).getMenuId().equalsIgnoreCase(menuId)) {
                return favMenuListFromMyAccount.get(i);
            }
        }
        return null;
    }

    /**
     * Same search, returning the index or -1. With stored ids "A" and "B", searching "b" gives 1.
     */
    private int getPositionMenuItemByFavoriteMenuId(String menuId) {
        for (int i = 0; i < favMenuListFromMyAccount.size(); i++) {
            if (favMenuListFromMyAccount.get(i).getMenuId().equalsIgnoreCase(menuId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Only removes the entry from the shared list and does not refresh the grid; later positions
     * shift down by one.
     */
    public void removeFavMenu(int position) {
        favMenuListFromMyAccount.remove(position);
    }

    private class MenuGridViewHolder {
        private ImageView menuImageView;
        private TextView menuTitle;
        private TextView menuPrice;
        private TextView menuCalories;
        private ImageView favoriteIcon;
        private ImageView youMightLikeRibbon;
    }

    public void loadImageWithPicasso(String imageUrl) {
        // The target view is copied into a final local, so the error callback resets the view this
        // request was for even if menuHolder has moved to another row by then.
        final ImageView imageView = menuHolder.menuImageView;
        Picasso.with(mContext)
                .load(imageUrl)
                .fit()
                .centerCrop()
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        // A failed load falls back to the placeholder; success needs no extra
                        // step.
                        setDefaultImage(imageView);
                    }
                });

    }

    public void setDefaultImage() {
        // Any pending Picasso load on this possibly recycled view is cancelled first, so a slow
        // load for an earlier row cannot replace the placeholder later.
        Picasso.with(mContext).cancelRequest(menuHolder.menuImageView);
        setDefaultImage(menuHolder.menuImageView);
    }

    private void setDefaultImage(ImageView imageView) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        // The placeholder is fitted inside the view with 5-pixel top and bottom margins.
        imageView.setImageResource(R.drawable.new_default_images_browse_menu);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        params.setMargins(0, 5, 0, 5);
        imageView.setLayoutParams(params);

    }

    public void setYouMightLikeMenuIds(List<String> youMightLikeMenuIds) {
        // The refresh is skipped only when the ids were empty and stay empty. Otherwise the
        // contents are replaced and notifyDataSetChanged rebinds visible rows so ribbons update.
        // Old ["x"] with new [] still clears and refreshes.
        if (youMightLikeMenuIds.isEmpty() && this.youMightLikeMenuIds.isEmpty()) return;
        this.youMightLikeMenuIds.clear();
        this.youMightLikeMenuIds.addAll(youMightLikeMenuIds);
        notifyDataSetChanged();
    }

    public void setOnYouMightLikeRibbonClickListener(OnYouMightLikeRibbonClickListener onYouMightLikeRibbonClickListener) {
        this.onYouMightLikeRibbonClickListener = onYouMightLikeRibbonClickListener;
    }

    private void onBindYouMightLike(MenuGridViewHolder holder, final UserInfoFavoriteMenu userInfoFavoriteMenu,
                                    final MenuItem menuFavItem) {
        // A null holder leaves the ribbon untouched.
        if (holder == null) return;

        // The ribbon shows when the current mode's item id is in the recommended ids. In listing
        // mode the first clause is false because mIsFavoriteMenu is false, so only menuFavItem is
        // checked.
        holder.youMightLikeRibbon.setVisibility((mIsFavoriteMenu && userInfoFavoriteMenu != null &&
                isYouMightLike(userInfoFavoriteMenu.getMenuId())) ||
                (menuFavItem != null && isYouMightLike(menuFavItem.getId())) ?
                View.VISIBLE : View.GONE);

        holder.youMightLikeRibbon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id comes from values captured at bind time. In listing mode a null item
                // makes requireNonNull throw NullPointerException.
                final String menuId = mIsFavoriteMenu && userInfoFavoriteMenu != null ? userInfoFavoriteMenu.getMenuId() : Objects.requireNonNull(menuFavItem).getId();
                dispatchOnYouMightLikeRibbonClick(view, menuId);
            }
        });
    }

    /**
     * A null id never matches.
     */
    private boolean isYouMightLike(String menuId) {
        if (menuId != null) {
            for (String id : youMightLikeMenuIds) {
                if (menuId.equals(id)) return true;
            }
        }
        return false;
    }

    private void dispatchOnYouMightLikeRibbonClick(View v, String menuId) {
        // With no listener registered, the ribbon click does nothing.
        if (onYouMightLikeRibbonClickListener != null) {
            onYouMightLikeRibbonClickListener.onYouMightLikeRibbonClick(v, menuId);
        }
    }
}
