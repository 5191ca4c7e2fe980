/*
 * Displays sub-categories as rows with a name, an image, a favourite icon and an info label. A
 * sub-category whose id is null or empty is treated as the favourites entry. That entry shows the
 * icon, hides the info label, and uses the local favourite image when it has no mobile image URL.
 * Other rows show the info label only when the sub-category is dine-in only.
 */
package com.talrino.mobile.olivegarden.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubCategory;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * MenuSubCategoryAdapter
 * <p>
 * Adapter class for Menu
 */
public class MenuSubCategoryAdapter extends BaseAdapter {
    private static final String TAG = "MenuSubCategoryAdapter";
    private Context mContext;
    private List<SubCategory> mSubCategoryList;

    public MenuSubCategoryAdapter(Context context, List<SubCategory> subCategories) {
        this.mContext = context;
        // The input is copied, so later changes to the caller's list do not change this adapter,
        // and null becomes an empty list.
        this.mSubCategoryList = (subCategories != null ? new ArrayList<>(subCategories) : new ArrayList<>());
    }

    @Override
    public Object getItem(int position) {
        return mSubCategoryList.get(position);
    }

    @Override
    public int getCount() {
        return mSubCategoryList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup viewGroup) {
        MenuLandingViewHolder landingViewHolder;
        if (convertView == null) {
            landingViewHolder = new MenuLandingViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.menu_sub_category_item, viewGroup, false);
            landingViewHolder.subCategoryTitle = convertView.findViewById(R.id.menu_name);
            landingViewHolder.subCategoryInfo = convertView.findViewById(R.id.menu_info);
            landingViewHolder.subCategoryMenuImage = convertView.findViewById(R.id.menu_image_preview);
            landingViewHolder.favIcon = convertView.findViewById(R.id.fav_icon);
            convertView.setTag(landingViewHolder);
        } else {
            landingViewHolder = (MenuLandingViewHolder) convertView.getTag();
        }
        try {
            landingViewHolder.subCategory = (SubCategory) getItem(position);
            // An empty or null id is what marks the favourites entry.
            landingViewHolder.isMyFavorite = CommonUtils.isEmptyTextOrNull(landingViewHolder.subCategory.getId());
            if (landingViewHolder.isMyFavorite) {
                landingViewHolder.favIcon.setVisibility(View.VISIBLE);
            } else {
                landingViewHolder.favIcon.setVisibility(View.GONE);
            }

            // The info label is shown only for non-favourite sub-categories that are dine-in only.
            if (landingViewHolder.isMyFavorite || !landingViewHolder.subCategory.isDineInOnly()) {
                landingViewHolder.subCategoryInfo.setVisibility(View.GONE);
            } else {
                landingViewHolder.subCategoryInfo.setVisibility(View.VISIBLE);
            }
            // An IllegalStateException from this lookup or from binding is logged, and the row is
            // returned as far as it was filled.
            mappingDataToView(landingViewHolder, landingViewHolder.subCategory, convertView, position);
        } catch (IllegalStateException ex) {
            LOG.e(TAG, "Error: ", ex);
        }
        return convertView;
    }


    private void mappingDataToView(final MenuLandingViewHolder holder, final SubCategory subCat, View convertView, final int position) {

        holder.subCategoryTitle.setText(subCat.getName());

        // Any pending load for this recycled view is cancelled first, so a late image meant for an
        // earlier row cannot overwrite this one.
        Picasso.with(mContext).cancelRequest(holder.subCategoryMenuImage);
        // The image order is mobile URL, then the favourite image for an empty id, then the image
        // URL, then the default. A favourites entry that has a mobile URL therefore loads that
        // URL, not fav_img. Every case uses FIT_XY except the default, which uses FIT_CENTER.
        if (!CommonUtils.isEmptyTextOrNull(subCat.getMobileAppImageURL())) {
            Picasso.with(mContext).load(subCat.getMobileAppImageURL()).placeholder(R.drawable.new_default_images_browse_menu).into(holder.subCategoryMenuImage);
            holder.subCategoryMenuImage.setScaleType(ImageView.ScaleType.FIT_XY);
        } else if (CommonUtils.isEmptyTextOrNull(subCat.getId())) {
            holder.subCategoryMenuImage.setImageResource(R.drawable.fav_img);
            holder.subCategoryMenuImage.setScaleType(ImageView.ScaleType.FIT_XY);
        } else if (!CommonUtils.isEmptyTextOrNull(subCat.getImageURL())) {
            Picasso.with(mContext).load(subCat.getImageURL()).placeholder(R.drawable.new_default_images_browse_menu).into(holder.subCategoryMenuImage);
            holder.subCategoryMenuImage.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            holder.subCategoryMenuImage.setImageResource(R.drawable.new_default_images_browse_menu);
            holder.subCategoryMenuImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        String talkBackText = mContext.getString(R.string.talk_menu_navigating);
        convertView.setContentDescription(subCat.getName() + ", " + String.format(talkBackText, subCat.getName()));
    }

    /**
     * Holds the row's views together with the bound sub-category and its favourite flag, and is
     * tagged on the row for reuse.
     */
    private static class MenuLandingViewHolder {
        private TextView subCategoryTitle, subCategoryInfo;
        private ImageView subCategoryMenuImage, favIcon;
        private SubCategory subCategory;
        private boolean isMyFavorite = false;
    }


}
