/*
 * Shows cart items as swipeable cards, each with image, name, price, custom name, special
 * instructions, selected options and an unavailable state. The caller sets the list through
 * setMenuItemModel and passes an OnItemClickListener that receives taps on the card, on the
 * add-items row under the last item, and on the duplicate and delete swipe actions.
 * onBindViewHolder rebuilds every row from its MenuItemModel, resets state a recycled holder may
 * carry, and writes accessibility descriptions. On the first row, while the SHOW_ANIMATION
 * preference is true, the animation chain built by setCartPeekAnimation slides the card to reveal
 * the swipe actions, after which the preference is cleared.
 */
package com.talrino.mobile.olivegarden.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.implments.SwipeItemRecyclerMangerImpl;
import com.daimajia.swipe.interfaces.SwipeAdapterInterface;
import com.daimajia.swipe.interfaces.SwipeItemMangerInterface;
import com.daimajia.swipe.util.Attributes;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItemModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuOption;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.squareup.picasso.Picasso;

import java.net.URLDecoder;
import java.util.List;

public class CartItemListViewAdapter extends RecyclerView.Adapter<CartItemListViewAdapter.MyViewHolder> implements SwipeAdapterInterface, SwipeItemMangerInterface {

    /**
     * Tracks swipe state per adapter position; onBindViewHolder attaches each row to it with
     * bindView.
     */
    SwipeItemRecyclerMangerImpl mItemManger = new SwipeItemRecyclerMangerImpl(this);
    /**
     * Null until setMenuItemModel is called; getItemCount then reports 0 so no row is bound.
     */
    private List<MenuItemModel> menuItemModelArrayList;
    private Context mContext;
    /**
     * Fixed at construction; when false, special instructions stay hidden even if an item has
     * them.
     */
    private boolean isEnableMenuItemInstruction;

    public void setMenuItemModel(List<MenuItemModel> menuItemModelArrayList) {
        // Stores the list by reference and does not notify the adapter, so the caller must trigger
        // a refresh after setting it.
        this.menuItemModelArrayList = menuItemModelArrayList;
    }

    private OnItemClickListener listener;
    /**
     * Head of the peek animation chain; setCartPeekAnimation replaces it on every bind, and only
     * the row at position 0 starts it.
     */
    Animation animation;
    View view;

    /**
     * Caches every view of one list_item_menu row so binding does not repeat findViewById.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView listImageView, favoriteIcon;
        private TextView listTitle, customItemName, itemInstructionText, listPrice, displayName, itemError, duplicate, delete, optionName, optionType, addOnItemPrice;
        private RelativeLayout addItemLayout, viewForeground, fadingText, animBox;
        private LinearLayout viewBackground, imageViewLayout, greyoutLayout, complex_item_container;
        private CardView cardView;
        private SwipeLayout swipeLayout;

        MyViewHolder(View view) {
            super(view);
            listImageView = view.findViewById(R.id.list_item_image);
            favoriteIcon = view.findViewById(R.id.fav_logo);
            listTitle = view.findViewById(R.id.list_cart_item_title);
            customItemName = view.findViewById(R.id.custom_item_name);
            itemInstructionText = view.findViewById(R.id.item_instruction_text);
            listPrice = view.findViewById(R.id.list_cart_item_price);
            displayName = view.findViewById(R.id.displayName);
            itemError = view.findViewById(R.id.item_error);
            duplicate = view.findViewById(R.id.duplicate);
            delete = view.findViewById(R.id.delete);
            optionName = view.findViewById(R.id.option_name);
            optionType = view.findViewById(R.id.optionType);
            addOnItemPrice = view.findViewById(R.id.add_on_item_price);
            viewBackground = view.findViewById(R.id.view_background);
            greyoutLayout = view.findViewById(R.id.greyout_layout);
            complex_item_container = view.findViewById(R.id.complex_item_container);
            viewForeground = view.findViewById(R.id.view_foreground);
            fadingText = view.findViewById(R.id.fading_text);
            animBox = view.findViewById(R.id.animBox);
            swipeLayout = view.findViewById(R.id.swipeLayout);
            addItemLayout = view.findViewById(R.id.add_item_layout);
            cardView = view.findViewById(R.id.card_view);

        }

        //Adds a row for one option of a complex menu item
        private void showComplexMenuItem(MenuOption option, int pos) {
            // Inflated with a null parent so the row is created detached and then added to
            // complex_item_container, which is why the InflateParams lint warning is suppressed.
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams") View convertView = inflater.inflate(R.layout.complex_item_layout, null, false);
            convertView.findViewById(R.id.displayName).setVisibility(View.GONE);
            TextView addOnItemPrice = convertView.findViewById(R.id.add_on_item_price);
            // Only a positive price is shown, as "+" plus the formatted amount, for example 1.5
            // becomes "+" followed by the formatted 1.5; zero or negative hides the text.
            if (option.getPrice() > 0) {
                addOnItemPrice.setVisibility(View.VISIBLE);
                addOnItemPrice.setText("+" + CommonUtils.formatUSAmount(option.getPrice()));
            } else {
                addOnItemPrice.setVisibility(View.GONE);
            }
            TextView optionType = convertView.findViewById(R.id.optionType);
            optionType.setText("");
            optionType.setVisibility(View.GONE);
            // The type is prefixed with a trailing space, so type "Extra" and name "Cheese" show
            // as "Extra Cheese"; an empty or null type leaves just the name.
            String optionTypeResult = "";
            if (!CommonUtils.isEmptyTextOrNull(option.getOptionType())) {
                optionTypeResult = option.getOptionType() + " ";
            }
            TextView optionName = convertView.findViewById(R.id.option_name);
            optionName.setText(optionTypeResult + option.getName());
            complex_item_container.addView(convertView);


        }


        //Desaturates the item image when the item is unavailable
        private void greyOut() {
            // Saturation 0 turns the image to grayscale; the filter stays on the ImageView until
            // onBindViewHolder clears it for an available item.
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            listImageView.setColorFilter(filter);
        }

    }

    public CartItemListViewAdapter(Context context, OnItemClickListener listItemListener, boolean isEnableMenuItemInstruction) {
        this.mContext = context;
        this.listener = listItemListener;
        this.isEnableMenuItemInstruction = isEnableMenuItemInstruction;

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent gives the row its layout params; attachToRoot is false because RecyclerView
        // attaches it itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_menu, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        // The position must be within the current list, otherwise get throws.
        final MenuItemModel menuItemModel = menuItemModelArrayList.get(position);

        // Builds a fresh chain bound to this holder on every bind, so the listeners act on the row
        // being bound, although only position 0 ever starts it.
        setCartPeekAnimation(holder);
        mItemManger.bindView(holder.itemView, position);

        // Each optional view is set to VISIBLE or GONE explicitly because a recycled holder still
        // shows whatever the previous item set.
        if (!CommonUtils.isEmptyTextOrNull(menuItemModel.getCustomizeName())) {
            holder.customItemName.setVisibility(View.VISIBLE);
            holder.customItemName.setText(menuItemModel.getCustomizeName());
        } else {
            holder.customItemName.setVisibility(View.GONE);
        }

        if (isEnableMenuItemInstruction && !CommonUtils.isEmptyTextOrNull(menuItemModel.getItemInstructions())) {
            holder.itemInstructionText.setVisibility(View.VISIBLE);
            try {
                // Instructions are URL-encoded, so "No+onions%21" decodes to "No onions!"; a
                // malformed escape throws and the raw text is shown instead.
                String decodeString = URLDecoder.decode(menuItemModel.getItemInstructions(), "UTF-8");
                holder.itemInstructionText.setText(mContext.getString(R.string.special_instructions_colon) + "\n" + decodeString);
            } catch (Exception e) {
                holder.itemInstructionText.setText(mContext.getString(R.string.special_instructions_colon) + "\n" + menuItemModel.getItemInstructions());
            }

        } else {
            holder.itemInstructionText.setVisibility(View.GONE);
        }

        // Only the last row shows the add-items row with a click listener; other rows clear the
        // listener and hide it, since recycled holders may have been last earlier.
        if (position == (menuItemModelArrayList.size() - 1)) {
            holder.addItemLayout.setVisibility(View.VISIBLE);
            holder.addItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onAddItemClicked();
                }
            });
        } else {
            holder.addItemLayout.setOnClickListener(null);
            holder.addItemLayout.setVisibility(View.GONE);
        }

        //Assign Menu Item Images with Picasso from Large or Small Item Image URL
        if (!CommonUtils.isEmptyTextOrNull(menuItemModel.getMobileAppLargeImage())) {
            Picasso.with(mContext).load(menuItemModel.getMobileAppLargeImage()).placeholder(R.drawable.new_default_images_browse_menu).into(holder.listImageView);
        } else if (!CommonUtils.isEmptyTextOrNull(menuItemModel.getImageURL())) {
            Picasso.with(mContext).load(menuItemModel.getImageURL()).placeholder(R.drawable.new_default_images_browse_menu).into(holder.listImageView);
        } else {
            // Cancelling stops a pending load started for an earlier item on this recycled view
            // from later overwriting the placeholder.
            Picasso.with(mContext).cancelRequest(holder.listImageView);
            holder.listImageView.setImageResource(R.drawable.new_default_images_browse_menu);
            holder.listImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        String itemName = "";
        // The display name wins; the plain name is used when it is null or empty.
        if (!TextUtils.isEmpty(menuItemModel.getDisplayName())) {
            itemName = menuItemModel.getDisplayName();
        } else {
            itemName = menuItemModel.getName();
        }
        holder.listTitle.setText(itemName);
        String itemPrice = getPriceDisplay(menuItemModel);
        holder.listPrice.setText(itemPrice);

        String modifiersName = "";
        float optionTotalPrice = 0.0f;

        // Spoken by screen readers for the add-items row.
        holder.addItemLayout.setContentDescription(mContext.getString(R.string.static_cart_text) + ", " + "Add items, " + mContext.getString(R.string.talk_add_items_link));

        // Old option rows must be removed first, or a recycled holder would keep the previous
        // item's options and add new ones below them.
        holder.complex_item_container.removeAllViews();
        // One pass adds a row per option, joins names with ", " and sums prices: options "A" at 0
        // and "B" at 1.5 give "A, B" and 1.5. getOptions() must not return null.
        for (int i = 0; i < menuItemModel.getOptions().size(); i++) {
            holder.showComplexMenuItem(menuItemModel.getOptions().get(i), position);
            if (modifiersName.isEmpty()) {
                modifiersName = menuItemModel.getOptions().get(i).getName();
            } else {
                modifiersName = modifiersName + ", " + menuItemModel.getOptions().get(i).getName();
            }
            optionTotalPrice += menuItemModel.getOptions().get(i).getPrice();
        }

        // Both unavailable states share the same visuals and differ only in message; the
        // restaurant reason is tested first, so it wins when both flags are true.
        if (menuItemModel.isGreyOut()) {
            holder.greyOut();
            holder.itemError.setVisibility(View.VISIBLE);
            holder.greyoutLayout.setVisibility(View.VISIBLE);
            holder.itemError.setText(R.string.item_not_available_restaurant);
        } else if (menuItemModel.isGreyOutByTime()) {
            holder.greyOut();
            holder.itemError.setVisibility(View.VISIBLE);
            holder.greyoutLayout.setVisibility(View.VISIBLE);
            holder.itemError.setText(R.string.item_not_available_time);

        } else {
            // An available item must drop any filter and overlay left on the recycled view by an
            // earlier unavailable item.
            holder.listImageView.clearColorFilter();
            holder.greyoutLayout.setVisibility(View.GONE);
            holder.itemError.setVisibility(View.GONE);
        }

        if (menuItemModel.isGreyOut() || menuItemModel.isGreyOutByTime()) {
            holder.cardView.setContentDescription(String.format(mContext.getString(R.string.item_not_available_accessibility), itemName));
        } else {
            String optionPriceAcc = "";
            // The float is appended as-is, so 1.5 gives "+1.5"; a total of 0 leaves this part
            // empty while the surrounding ", " separators remain.
            if (optionTotalPrice != 0) {
                optionPriceAcc = "+" + optionTotalPrice;
            }
            holder.cardView.setContentDescription(mContext.getString(R.string.order) + ", " + itemName + ", " + itemPrice + ", " + modifiersName + ", " + optionPriceAcc + String.format(mContext.getString(R.string.talk_ordered_menu_details), itemName + modifiersName));
        }

        //manage menu layer


        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
        // Listeners read getAdapterPosition at click time instead of the bound position, so they
        // report the row's current place after inserts or removals; it is -1 (NO_POSITION) if the
        // row was just removed.
        holder.swipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onItemClick(v, holder.getAdapterPosition());
            }
        });
        holder.swipeLayout.findViewById(R.id.duplicate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Duplicate receives the whole SwipeLayout, while delete and item click receive
                // the clicked view.
                listener.onDuplicateClick(holder.swipeLayout, holder.getAdapterPosition());
            }
        });
        holder.swipeLayout.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDeleteClick(v, holder.getAdapterPosition());
            }
        });
        //show cart peek animation once, only on the first menu item
        if (PreferenceManager.SHOW_ANIMATION.getBooleanValue(mContext) && position == 0) {
            // animBox stays visible for the whole chain and is hidden again by the fade-out
            // listener.
            holder.animBox.setVisibility(View.VISIBLE);
            // Starts the head of the chain built for this holder at the top of this method.
            holder.swipeLayout.startAnimation(animation);
            //Making it false so that it will not be shown again
            PreferenceManager.SHOW_ANIMATION.setBooleanValue(mContext, false);
        }


    }

    private String getPriceDisplay(MenuItemModel menuItemModel) {
        // Returns the list price formatted as a US amount, the same for complex and simple items;
        // option prices are shown separately per option row.
        String itemPrice = CommonUtils.formatUSAmount(menuItemModel.getListPrice());
        if (!menuItemModel.isComplex()) {
            itemPrice = CommonUtils.formatUSAmount(menuItemModel.getListPrice());

        }
        return itemPrice;
    }

    //Builds the chained cart peek animation for the given item
    private void setCartPeekAnimation(MyViewHolder holder) {

        // Offsets are absolute pixels on x: 0 to -30 (100 ms), -30 to -20 (50), -20 to -30 (50),
        // hold 1000, -30 to 15 (100), 15 to 0 (50), 0 to 5 (50), 5 to 0 (50), about 1450 ms in
        // all. fillAfter keeps each end offset until the next step begins.
        animation = new TranslateAnimation(0, -30f, 0, 0);
        animation.setDuration(100);
        animation.setFillAfter(true);

        TranslateAnimation translateLeftAnimation1 = new TranslateAnimation(-30, -20, 0, 0);
        translateLeftAnimation1.setDuration(50);
        translateLeftAnimation1.setFillAfter(true);

        TranslateAnimation translateRightAnimation1 = new TranslateAnimation(-20, -30, 0, 0);
        translateRightAnimation1.setDuration(50);
        translateRightAnimation1.setFillAfter(true);


        TranslateAnimation translateRightAnimation2 = new TranslateAnimation(-30, 15, 0, 0);
        translateRightAnimation2.setDuration(100);
        translateRightAnimation2.setFillAfter(true);

        TranslateAnimation translateLeftAnimation2 = new TranslateAnimation(15, 0, 0, 0);
        translateLeftAnimation2.setDuration(50);
        translateLeftAnimation2.setFillAfter(true);

        TranslateAnimation nudgeRightAnimation = new TranslateAnimation(0, 5f, 0, 0);
        nudgeRightAnimation.setDuration(50);
        nudgeRightAnimation.setFillAfter(true);

        TranslateAnimation nudgeLeftAnimation = new TranslateAnimation(5f, 0, 0, 0);
        nudgeLeftAnimation.setDuration(50);
        nudgeLeftAnimation.setFillAfter(true);

        // Loaded fresh per bind so each holder's chain gets its own instances and listeners.
        final Animation fadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
        final Animation fadeOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Right swipe is disabled while the card moves and is re-enabled only when the
                // fade-out ends, the last step of the chain.
                holder.swipeLayout.setRightSwipeEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Each end listener starts the next step on the same SwipeLayout, which replaces
                // the finished animation; this is what chains the steps.
                holder.swipeLayout.startAnimation(translateLeftAnimation1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        translateLeftAnimation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                holder.swipeLayout.startAnimation(translateRightAnimation1);
                // The hint text appears and fades in while the card rests at -30, where the swipe
                // actions are revealed.
                holder.fadingText.setVisibility(View.VISIBLE);
                holder.fadingText.startAnimation(fadeInAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        translateRightAnimation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The 1000 ms offset holds the card open at -30 so the hint can be read before it
                // slides back right.
                translateRightAnimation2.setStartOffset(1000);
                holder.swipeLayout.startAnimation(translateRightAnimation2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        translateRightAnimation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                holder.swipeLayout.startAnimation(translateLeftAnimation2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        translateLeftAnimation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                holder.swipeLayout.startAnimation(nudgeRightAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        nudgeRightAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The fade-out runs alongside the last nudge; its end listener hides the text and
                // animBox and restores right swipe.
                holder.fadingText.startAnimation(fadeOutAnimation);
                holder.swipeLayout.startAnimation(nudgeLeftAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                holder.fadingText.setVisibility(View.GONE);
                holder.animBox.setVisibility(View.GONE);
                holder.swipeLayout.setRightSwipeEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

    }


    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Tells the swipe manager which child id in each row is the SwipeLayout.
        return R.id.swipeLayout;
    }

    @Override
    public int getItemCount() {
        // Null-safe, so the adapter can be attached before setMenuItemModel is called.
        return menuItemModelArrayList != null ? menuItemModelArrayList.size() : 0;
    }

    public MenuItemModel getSelectedItem(int position) {
        // A null list yields an empty model instead of throwing, but an out-of-range position on a
        // set list still throws.
        return menuItemModelArrayList != null ? menuItemModelArrayList.get(position) : new MenuItemModel();
    }


    @Override
    public void openItem(int position) {

    }

    @Override
    public void closeItem(int position) {

    }

    @Override
    public void closeAllExcept(SwipeLayout layout) {

    }

    @Override
    public void closeAllItems() {

    }

    @Override
    public List<Integer> getOpenItems() {
        return null;
    }

    @Override
    public List<SwipeLayout> getOpenLayouts() {
        return null;
    }

    @Override
    public void removeShownLayouts(SwipeLayout layout) {

    }

    @Override
    public boolean isOpen(int position) {
        return false;
    }

    @Override
    public Attributes.Mode getMode() {
        return null;
    }

    @Override
    public void setMode(Attributes.Mode mode) {

    }

    /**
     * Callbacks for row actions; positions come from getAdapterPosition and can be -1 for a row
     * being removed.
     */
    public interface OnItemClickListener {

        void onItemClick(View view, int position);

        void onAddItemClicked();

        void onDuplicateClick(SwipeLayout view, int position);

        void onDeleteClick(View view, int position);

    }

}
