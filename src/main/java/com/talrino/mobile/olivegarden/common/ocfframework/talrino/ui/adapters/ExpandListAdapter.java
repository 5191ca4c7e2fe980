/*
 * Base for a two-level expandable list that stores groups as a list of child lists, where the
 * outer index is the group position and the inner index is the child position. Data changes
 * through clear, appendData and removeItem, and each of these calls notifyDataSetChanged so the
 * view refreshes. Counts and child lookups treat a missing list or group as empty.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.adapters;

import android.content.Context;
import android.widget.BaseExpandableListAdapter;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class ExpandListAdapter<T> extends BaseExpandableListAdapter{

	/**
	 * The reference is weak, so the adapter never keeps the context alive. getContext returns null
	 * once the context is collected, or when the no-argument constructor was used.
	 */
	private WeakReference<Context>  mContextRef = null;
	protected List<List<T>> mItemsList = null;


	public ExpandListAdapter() {
		super();
	}

	public ExpandListAdapter(Context context) {
		this.mContextRef = new WeakReference<>(context);	
	}

	public void clear()
	{
		if(this.mItemsList!=null){
			this.mItemsList.clear();
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * The first call keeps the caller's list itself rather than a copy, so later appends and clear
	 * also change that list.
	 */
	public void appendData(List<List<T>> data){
		if(this.mItemsList == null){
			this.mItemsList = data;
		}else {			
			this.mItemsList.addAll(data);
		}
		this.notifyDataSetChanged();
	}

	public void removeItem(int position){
		if(mItemsList != null && position > -1 && position < this.mItemsList.size()){
			this.mItemsList.remove(position);
			this.notifyDataSetChanged(); 
		}
	}

	@Override
	public int getGroupCount() {
		return this.mItemsList!= null ? this.mItemsList.size():0;
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		if(this.mItemsList!= null && this.mItemsList.size() > groupPosition ){
			if(this.mItemsList.get(groupPosition) != null )
			{	
				return this.mItemsList.get(groupPosition).size();
			}
		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.mItemsList != null? this.mItemsList.get(groupPosition):null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if(this.mItemsList!= null && this.mItemsList.size() > groupPosition ){
			if(this.mItemsList.get(groupPosition) != null && this.mItemsList.get(groupPosition).size() > childPosition)
			{	
				return this.mItemsList.get(groupPosition).get(childPosition);
			}
		}
		return null;
	}
	
	protected Context getContext(){
		return this.mContextRef!=null?this.mContextRef.get():null;
	}
	
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Child ids restart in each group, so a child's id is unique only within its group.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

}
