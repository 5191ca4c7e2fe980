/*
 * Shows each Nutrient as a row with its name, followed by the metric in parentheses when there is
 * one, and its value. The row's spoken description joins the name, the value and the metric.
 */
package com.talrino.mobile.olivegarden.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Nutrient;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.util.List;

/**
 * RecyclerView Adapter for showing Nutrients list(Name and Value). This List shows in 2 Columns
 */
public class NutrientItemAdapter extends RecyclerView.Adapter<NutrientItemAdapter.Holder> {

  private final List<Nutrient> mNutrients;
  private final Context mContext;
  private View mView;

  public NutrientItemAdapter(final Context context, final List<Nutrient> nutrients) {
    mContext = context;
    mNutrients = nutrients;
  }

  @Override
  public Holder onCreateViewHolder(final ViewGroup parent, final int viewType) {
    // Holds only the most recently inflated row view.
    mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.nutrient_item, parent, false);
    return new Holder(mView);
  }

  @Override
  public void onBindViewHolder(final Holder holder, final int position) {
    // Each position must be a valid index into the list passed to the constructor.
    final Nutrient nutrient = mNutrients.get(position);
    String nutrientNameTxt = nutrient.getName();
    // The value is turned into text through String.valueOf and then cleaned by the regex below.
    String nutrientValueTxt = String.valueOf(nutrient.getValue());
    String nutrientsMetric = nutrient.getMetric();

    holder.nutrientName.setText(getCompleteNutrientName(nutrientNameTxt, nutrientsMetric));
    // Removes only a trailing ".0", so 12.0 shows "12", while 12.5 and 10.05 stay unchanged.
    holder.nutrientValue.setText(nutrientValueTxt.replaceAll("\\.0$", ""));

    // The metric is appended with no space, and a null metric adds nothing, so Sodium with 400.0
    // and "mg" is spoken as "Sodium 400mg".
    String description = nutrientNameTxt + " " + holder.nutrientValue.getText().toString()
        + (nutrientsMetric == null ? "" : nutrientsMetric);
    holder.itemView.setContentDescription(description);
  }

  @Override
  public int getItemCount() {
    return mNutrients.size();
  }

  private String getCompleteNutrientName(String nutrientNameTxt, String nutrientsMetric) {
    // A null or empty metric gives the bare name; "Fat" with "g" gives "Fat (g)".
    if (!CommonUtils.isEmptyTextOrNull(nutrientsMetric)) {
      return nutrientNameTxt + " (" + nutrientsMetric + ")";
    }
    return nutrientNameTxt;
  }

  static class Holder extends RecyclerView.ViewHolder {
    TextView nutrientName, nutrientValue;

    Holder(final View itemView) {
      super(itemView);
      nutrientName = (TextView) itemView.findViewById(R.id.nutrient_name);
      nutrientValue = (TextView) itemView.findViewById(R.id.nutrient_value);
    }
  }
}
