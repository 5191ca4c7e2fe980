/*
 * Backs a ListView of condiments, each row a switch plus the condiment's name, and reports each
 * toggle to a listener. getView reuses a row's holder, kept as the row's tag, and
 * setHolderViewContent binds the condiment at that position. The on/off state of each row is kept
 * in checkedPositions, keyed by position, rather than in the views, so it survives row recycling.
 * setListener has to be called before a switch is first toggled, because the toggle handler calls
 * the listener directly.
 */
package com.talrino.mobile.olivegarden.ui.adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CondimentInfo;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.util.List;

public class CondimentItemAdapter extends BaseAdapter {

    private List<CondimentInfo> mCondimentInfoArray;
    private OnCheckedCondimentItemListener onCheckedCondimentItemListener;
    private Context mContext;
    /**
     * A position never toggled reads as false, so every switch starts off. The keys are list
     * positions, so a state stays with a position, not with a condiment, if the list changes
     * order.
     */
    private final SparseBooleanArray checkedPositions = new SparseBooleanArray();

    public CondimentItemAdapter(Context context, List<CondimentInfo> condimentInfoList) {
        this.mContext = context;
        this.mCondimentInfoArray = condimentInfoList;
    }

    /**
     * Receives the condiment text and the new checked state each time a bound switch changes.
     */
    public interface OnCheckedCondimentItemListener {
        void onCheckCondimentItem(String condiment, boolean status);
    }

    @Override
    public int getCount() {
        return mCondimentInfoArray.size();
    }

    @Override
    public Object getItem(int pos) {
        return mCondimentInfoArray.get(pos);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id; BaseAdapter reports no stable ids by default, so nothing
        // depends on it across data changes.
        return i;
    }

    private class CondimentItemHolder {
        private RelativeLayout condimentsItemLayout;
        private SwitchCompat condimentsItemSwitchcompat;
        private TextView condimentsItemText;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        CondimentItemHolder holder;
        // A null view means there is no row to recycle, so one is inflated and its child views
        // cached in a holder on its tag. Otherwise the cached holder is reused, skipping the
        // lookups.
        if (view == null) {
            LayoutInflater li = LayoutInflater.from(mContext);
            view = li.inflate(R.layout.list_item_condiments, parent, false);
            holder = new CondimentItemHolder();
            holder.condimentsItemLayout = view.findViewById(R.id.condiments_item_layout);
            holder.condimentsItemSwitchcompat = view.findViewById(R.id.condiments_item_switchcompat);
            holder.condimentsItemText = view.findViewById(R.id.condiments_item_text);
            view.setTag(holder);
        } else {
            holder = (CondimentItemHolder) view.getTag();
        }
        setHolderViewContent(position, holder);
        return view;
    }

    private void setHolderViewContent(int pos, final CondimentItemHolder holder) {
        // getItem returns the list element, so the cast always matches.
        final CondimentInfo condimentInfoModel = (CondimentInfo) getItem(pos);
        // A recycled row gets this condiment's on/off state before its listener is set, so the
        // state change reports nothing. The track colour then follows that state.
        holder.condimentsItemSwitchcompat.setOnCheckedChangeListener(null);
        holder.condimentsItemSwitchcompat.setChecked(checkedPositions.get(pos));
        CommonUtils.setSwitchTrackColor(holder.condimentsItemSwitchcompat.isChecked(), holder.condimentsItemSwitchcompat,
                mContext);
        // A null or empty condiment clears the text view.
        if (!CommonUtils.isEmptyTextOrNull(condimentInfoModel.getCondiment())) {
            holder.condimentsItemText.setText(condimentInfoModel.getCondiment());
        } else {
            holder.condimentsItemText.setText("");
        }

        // The listener is replaced on every bind, so a toggle reports the condiment of the row now
        // shown and keeps its state for the next bind.
        holder.condimentsItemSwitchcompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The state is stored under the bound position, so binding this position again
                // restores it.
                checkedPositions.put(pos, isChecked);
                CommonUtils.setSwitchTrackColor(holder.condimentsItemSwitchcompat.isChecked(), holder.condimentsItemSwitchcompat,
                        mContext);
                // Reports the condiment captured at bind time, so the text matches the row the
                // user touched.
                onCheckedCondimentItemListener.onCheckCondimentItem(condimentInfoModel.getCondiment(), isChecked);
            }
        });
    }

    /**
     * Replaces any earlier listener; only the latest one hears toggles.
     */
    public void setListener(OnCheckedCondimentItemListener onCheckedCondimentItemListener) {
        this.onCheckedCondimentItemListener = onCheckedCondimentItemListener;
    }
}
