/*
 * Shows each Nutrition entry as a titled item whose nutrient rows are built in code at bind time
 * instead of being inflated. The constructor converts dp sizes into three layout parameter objects
 * that last as long as the adapter. onBindViewHolder sets the title, empties the holder's row
 * container, and adds one horizontal row per Nutrient, with the name on the left and the value on
 * the right. getCompleteNutrientName builds the label text, and px converts the padding from dp to
 * pixels.
 */
package com.talrino.mobile.olivegarden.ui.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Nutrient;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Nutrition;
import com.talrino.mobile.olivegarden.ui.view.CustomTextView;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.util.List;

public class NutritionFactAdapter extends RecyclerView.Adapter<NutritionFactAdapter.Holder> {

    private final Context mContext;
    /**
     * Taken by reference; getItemCount and onBindViewHolder read it directly, so its size decides
     * the number of items.
     */
    private final List<Nutrition> mNutritionList;
    /**
     * These three parameter objects are created once and reused by every nutrient row the adapter
     * builds.
     */
    private LinearLayout.LayoutParams nutrientLayoutParams;
    private LinearLayout.LayoutParams nutrientNameParams;
    private LinearLayout.LayoutParams nutrientValueParams;

    /***
     * Public Constructor to receive List<Nutrition>
     *
     * @param nutritionList - Nutrition List to be shown
     */
    public NutritionFactAdapter(Context context, List<Nutrition> nutritionList) {
        this.mContext = context;
        this.mNutritionList = nutritionList;
        this.nutrientLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The name column has width MATCH_PARENT and weight 1, so it takes the horizontal space
        // left beside the value. Both columns are a fixed 25dp tall.
        this.nutrientNameParams =  new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                CommonUtils.getPixelsFromDp(context, 25), 1);
        // The value column wraps its content, so its width follows the length of the number.
        this.nutrientValueParams =  new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                CommonUtils.getPixelsFromDp(context, 25));
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.nutrition_facts_item_layout, viewGroup,
                        false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int i) {
        Nutrition nutritionItem = mNutritionList.get(i);
        // Each element of this list becomes one row. An empty list leaves only the title.
        List<Nutrient> nutrientList = nutritionItem.getNutrients();
        holder.itemName.setText(nutritionItem.getName());
        // Holders are recycled, so rows built for an earlier item must be removed first. Without
        // this step, rows from a previous bind would pile up under the new title.
        holder.nutritionItemLayout.removeAllViews();
        for(int j=0; j<nutrientList.size(); j++) {
            Nutrient nutrientItem = nutrientList.get(j);
            String nutrientName = nutrientItem.getName();
            String nutrientValue = String.valueOf(nutrientItem.getValue());
            String nutrientMetric = nutrientItem.getMetric();
            // A fresh LinearLayout and two text views are created for every nutrient on every
            // bind, because nothing is cached between binds.
            LinearLayout nutrientLayout = new LinearLayout(mContext);
            CustomTextView nutrientNameView = new CustomTextView(mContext);
            CustomTextView nutrientValueView = new CustomTextView(mContext);
            nutrientLayout.addView(nutrientNameView);
            nutrientLayout.addView(nutrientValueView);
            nutrientLayout.setLayoutParams(nutrientLayoutParams);
            nutrientLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Adds 20dp of padding on the left and right, converted to pixels through px.
            nutrientLayout.setPadding(px(20), 0,px(20),0);
            //set nutrient name
            nutrientNameView.setLayoutParams(nutrientNameParams);
            nutrientNameView.setGravity(Gravity.CENTER_VERTICAL);
            nutrientNameView.setTextColor(ContextCompat.getColor(mContext,R.color.text_black));
            nutrientNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            nutrientNameView.setCustomFont(mContext,"lato_regular.ttf");
            //set nutrient value
            nutrientValueView.setLayoutParams(nutrientValueParams);
            nutrientValueView.setGravity(Gravity.CENTER_VERTICAL);
            // Pushes the number to the end edge of its column, so values line up on the right.
            nutrientValueView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
            nutrientValueView.setTextColor(ContextCompat.getColor(mContext,R.color.text_black));
            nutrientValueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            nutrientValueView.setCustomFont(mContext,"lato_regular.ttf");
            // For name "Sodium", value 5.0 and metric "mg", the label reads "Sodium (mg)" and the
            // value text reads "5".
            nutrientNameView.setText(getCompleteNutrientName(nutrientName,nutrientMetric));
            // Drops a trailing ".0" from the text, so a value printed as "5.0" shows as "5".
            nutrientValueView.setText(nutrientValue.replaceAll("\\.0$",""));
            // Reads the value back from the view so it uses the trimmed text. The metric follows
            // the value with no space, for example "Sodium 5mg". A null metric adds nothing.
            nutrientLayout.setContentDescription(nutrientName + " "
                    + nutrientValueView.getText().toString() + (nutrientMetric == null ? "" : nutrientMetric));
            holder.nutritionItemLayout.addView(nutrientLayout);
        }

    }

    /*
     * Returns complete name of nutrient with metric
     */
    private String getCompleteNutrientName(String name, String metric) {
        // The metric is appended in parentheses only when it is neither null nor empty. Otherwise
        // the name is returned unchanged.
        if (!CommonUtils.isEmptyTextOrNull(metric)) {
            name = name + " (" + metric + ")";
        }
        return name;
    }

    /*
     * For Converting DP to Pixels
     */
    private int px(int dp) {
        // Used for the row padding, which is in dp.
        return CommonUtils.getPixelsFromDp(mContext,dp);
    }

    @Override
    public int getItemCount() {
        return mNutritionList.size();
    }

    /**
     * View Holder for Nutritions
     */
    class Holder extends RecyclerView.ViewHolder {

        TextView itemName;
        LinearLayout nutritionItemLayout;

        /***
         * Nutrition View Holder
         * @param itemView - View
         */
        Holder(View itemView) {
            super(itemView);
            // Title view showing the Nutrition name.
            itemName = itemView.findViewById(R.id.menu_nutrition_facts_item_name);
            // Container that onBindViewHolder empties and refills with nutrient rows.
            nutritionItemLayout = itemView.findViewById(R.id.menu_nutrition_facts_nutrient_item);
        }

    }
}
