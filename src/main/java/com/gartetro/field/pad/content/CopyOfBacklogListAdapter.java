/*
 * A list adapter that shows BacklogItem rows and keeps a parallel list of per-row selection flags
 * next to the items. setArrayList appends items and adds one unselected flag for each, and clear
 * empties both lists. getView reads the item and its flag at the same position, so the two lists
 * must stay equal in length. Each row shows the trimmed title, the date formatted as yyyy-MM-dd
 * HH:mm:ss, accent colors, and either a select image in edit mode or an icon.
 */
package com.gartetro.field.pad.content;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetro.field.R;
import com.gartetro.field.pad.model.FieldR;
import com.gartetro.field.pad.tool.ToolMethod;
import com.galdatec.fieldandroid.model.BacklogItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class CopyOfBacklogListAdapter extends ListViewAdapter<BacklogItem> {
	private Context mContext;
	/**
	 * When true, rows show image_select and hide image_icon; when false, the reverse.
	 */
	private boolean isEditer;
	/**
	 * Read once in the constructor; on non-tablets it picks each row's background selector.
	 */
	private boolean isTablet = false;
	private ArrayList<BacklogItem> mArrayList;
	/**
	 * Reset to zero by clear; nothing else in this class changes it.
	 */
	public int selectedCount;
	/**
	 * Holds one Selected per entry in mArrayList, at the same index.
	 */
	public ArrayList<Selected> selected;
	public CopyOfBacklogListAdapter(Context mContext) {
		this.mContext = mContext;
		this.mArrayList= new ArrayList<BacklogItem>();
		this.selected = new ArrayList<Selected>();
		isTablet = ToolMethod.isTablet(mContext);
	}

	public boolean isEditer() {
		return isEditer;
	}

	public void setEditer(boolean isEditer) {
		this.isEditer = isEditer;
	}

	@Override
	public void setArrayList(ArrayList<BacklogItem> arrayList){
		if(arrayList!=null){
			mArrayList.addAll(arrayList);
			for (int i = 0; i < arrayList.size(); i++) {
				selected.add(new Selected(false));
			}
		}
	}

	@Override
	public ArrayList<BacklogItem> getArrayList() {
		return this.mArrayList;
	}

	@Override
	public void clear(){
		mArrayList.clear();
		selected.clear();
		selectedCount = 0;
	}
	@Override
	public int getCount() {
		return mArrayList == null ? 0 : mArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder viewHolder = null;
			if(convertView==null){
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.backlog_list_item, null);
				viewHolder.title=(TextView)convertView.findViewById(R.id.title);
				viewHolder.time=(TextView)convertView.findViewById(R.id.time);
				viewHolder.view_front = convertView.findViewById(R.id.view_front);
				viewHolder.view_end = convertView.findViewById(R.id.view_end);
				viewHolder.linearLayout=convertView.findViewById(R.id.linearLayout);
				viewHolder.image_select = (ImageView)convertView.findViewById(R.id.image_select);
				viewHolder.image_icon = (ImageView)convertView.findViewById(R.id.image_icon);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// A null title or date throws here and the catch below returns the row partly bound.
			viewHolder.title.setText(mArrayList.get(position).getBacklogTitle().trim());  
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
			String dateTime = format.format(mArrayList.get(position).getDate());
			viewHolder.time.setText(dateTime);
			// A nonzero value is used directly as a color; zero falls back to the resource color.
			// The end view is transparent on phones either way.
			if (FieldR.color.secondaryColor != 0) {
				viewHolder.view_front.setBackgroundColor(FieldR.color.secondaryColor);
				if (!ToolMethod.isTablet(mContext)) {
					viewHolder.view_end.setBackgroundResource(android.R.color.transparent);
				} else {
					viewHolder.view_end.setBackgroundColor(FieldR.color.secondaryColor);
				}
			} else {
				viewHolder.view_front.setBackgroundResource(R.color.backlog_listview_item_arrow_bg);
				if (!ToolMethod.isTablet(mContext)) {
					viewHolder.view_end.setBackgroundResource(android.R.color.transparent);
				} else {
					viewHolder.view_end.setBackgroundResource(R.color.backlog_listview_item_arrow_bg);
				}
			}			
			if (!isTablet) {
				// The last row gets the single selector and the others get the top selector; with
				// 3 rows, only position 2 gets the single one.
				if (position == getCount() - 1) {
					viewHolder.linearLayout.setBackgroundResource(R.drawable.list_item_single_selector);
				} else {
					viewHolder.linearLayout.setBackgroundResource(R.drawable.list_item_top_selector);
				}
			}
			if (isEditer) {
				viewHolder.image_select.setVisibility(View.VISIBLE);
				viewHolder.image_icon.setVisibility(View.GONE);
			} else {
				viewHolder.image_select.setVisibility(View.GONE);
				viewHolder.image_icon.setVisibility(View.VISIBLE);
			}			
			// Row highlight comes from the parallel flag, not from the ListView's own selection.
			viewHolder.linearLayout.setSelected(selected.get(position).isSelected);
			// Stores the item on the row under R.id.item so click handlers can read it from the
			// view, since getItem returns null.
			convertView.setTag(R.id.item, this.mArrayList.get(position));
	    } catch (Exception e) {
			e.printStackTrace();
		}	
		return convertView;
	}
	
	/**
	 * Caches the row's child views so getView skips findViewById on recycled rows.
	 */
	class ViewHolder{
		TextView title,time;
		View view_front,view_end,linearLayout;
		ImageView image_select,image_icon;
	}
	
	/**
	 * Mutable per-row flag kept in the selected list.
	 */
	class Selected {
		private boolean isSelected;
		public Selected(boolean selected) {
			isSelected = selected;
		}
		public boolean isSelected() {
			return isSelected;
		}
		public void setSelected(boolean selected) {
			this.isSelected = selected;
		}
	}
}
