/*
 * Adapter for a list of MobileHomeItem rows drawn with two layouts, picked per row from the item's
 * id. Items with a negative id get a compact layout with the title and a dd/MM/yyyy date followed
 * by an update or start label. All other items get a second layout with a relative date, an
 * optional theme-colored background and a selected state. setArrayList appends to the list and
 * clear empties it. getView asks getItemViewType which layout to build, keeps one holder per
 * layout under its own tag key, and stores the bound item under R.id.item.
 */
package com.gartetro.field.pad.content;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartetro.field.R;
import com.gartetro.field.pad.model.FieldR;
import com.gartetro.field.pad.tool.RelativeDateFormat;
import com.gartetro.field.pad.tool.ToolMethod;
import com.galdatec.fieldandroid.model.MobileHomeItem;
import com.demo.util.BitmapUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class MobileHomeListAdapter extends BaseAdapter {
	/**
	 * Marker id for a header row: any negative id selects the first layout, and only this exact
	 * value shows the update label; every other negative id shows the start label.
	 */
	public static final long lastUpdateId = -1;
	/**
	 * Also negative, so an item with this id takes the first layout and the start label.
	 */
	public static final long beforeUpdateId = -2;
	private ArrayList<MobileHomeItem> mArrayList;
	private Context mContext;

	/**
	 * Position of the second-layout row drawn as selected; -1 matches no row because positions
	 * start at 0.
	 */
	public int selectedPosition = -1;
	public int index = 0;
	/**
	 * ListView uses view types as indexes below getViewTypeCount, so the two types must stay
	 * within 0..TypeCount-1, which 0 and 1 do.
	 */
	private final int TypeCount = 2;
	private final int Type1 = 1;
	private final int Type2 = 0;
	public int pagerNumber = 0;

	
	public MobileHomeListAdapter(Context context) {
		this.mContext = context;
		mArrayList = new ArrayList<MobileHomeItem>();
	}

	
	public ArrayList<MobileHomeItem> getArrayList() {
		return mArrayList;
	}
	
	/**
	 * Appends rather than replaces, so callers wanting fresh contents call clear first; a null
	 * argument leaves the list as it was.
	 */
	public void setArrayList(ArrayList<MobileHomeItem> mArrayList) {
		if (mArrayList!=null) {
			this.mArrayList.addAll(mArrayList);
		}
	}
	
	public void clear(){
		mArrayList.clear();
	}
	
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever items are inserted or removed.
		return position;
	}

	@Override
	public Object getItem(int position) {
		return mArrayList.get(position);
	}

	@Override
	public int getCount() {
		return mArrayList==null?0:mArrayList.size();
	}


	class ViewHolder {
		TextView title;
		TextView time;
		View relativelayout;
		View view_end;
	}

	@Override
	public int getViewTypeCount() {
		return TypeCount;
	}

	@Override
	public int getItemViewType(int position) {
		MobileHomeItem mm = (MobileHomeItem) getItem(position);
		// For example, ids -1 and -2 give type 1 (first layout) and id 42 gives type 0.
		return mm.getId()<0?Type1:Type2;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolder viewHolder;
		MobileHomeItem mm = (MobileHomeItem) getItem(position);
		// The ListView only passes a recycled view of the same type back to getView, so the holder
		// read from this type's tag key is always present on a non-null convertView.
		if (type==Type1) {
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.home_notification_list_item_type1, null);
				viewHolder.title = (TextView) convertView.findViewById(R.id.title);
				viewHolder.time = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(R.id.adapterviewtype1, viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag(R.id.adapterviewtype1);
			}
			
			viewHolder.title.setText(mm.getTitle()!=null?mm.getTitle().trim():"");
			// Builds "(" + the date as day/month/year + the label + ")", with no space between
			// date and label.
			String str = "("+new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(mm.getUpdateDate())  + 
					(mm.getId()==lastUpdateId?mContext.getResources().getString(R.string.update):mContext.getResources().getString(R.string.start))+")";
			viewHolder.time.setText(str);
			// Click handlers elsewhere can read the bound item back from the row through this tag
			// key.
			convertView.setTag(R.id.item, mm);
			
		}else {
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.home_notification_list_item_type2, null);
				viewHolder.title = (TextView) convertView.findViewById(R.id.title);
				viewHolder.time = (TextView) convertView.findViewById(R.id.time);
				viewHolder.view_end = convertView.findViewById(R.id.view_end);
				viewHolder.relativelayout = convertView.findViewById(R.id.relativelayout);
				convertView.setTag(R.id.adapterviewtype2, viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag(R.id.adapterviewtype2);
			}
			// Unlike the first layout, the title is trimmed without a null check, so second-layout
			// items need a non-null title.
			viewHolder.title.setText(mm.getTitle().trim());
			// A zero secondaryColor leaves the row background as inflated and only colors the end
			// strip from a resource.
			if(FieldR.color.secondaryColor != 0){
				viewHolder.view_end.setBackgroundColor(FieldR.color.secondaryColor);
				// The state-list drawable uses the theme color for the middle arguments; only the
				// final color differs, #c9c9c9 on tablets and #FFFFFF otherwise.
				viewHolder.relativelayout.setBackgroundDrawable(BitmapUtil.createDrawableStateListByShapeWithStroke(mContext,Color.parseColor("#FEFEFE"),FieldR.color.secondaryColor,FieldR.color.secondaryColor,FieldR.color.secondaryColor,Color.parseColor("#FEFEFE"),ToolMethod.isTablet(mContext)?Color.parseColor("#c9c9c9"):Color.parseColor("#FFFFFF"))) ;
			}else{
				viewHolder.view_end.setBackgroundResource(R.color.home_list_type1_item_count_text_textcolor);
			}
			viewHolder.time.setText(RelativeDateFormat.format(mContext, mm.getUpdateDate()));
			// The highlight is re-evaluated on every bind, so a new selectedPosition shows only
			// once the rows are redrawn.
			viewHolder.relativelayout.setSelected(selectedPosition==position);
			convertView.setTag(R.id.item, mm);
		}
		return convertView;
	}

}
