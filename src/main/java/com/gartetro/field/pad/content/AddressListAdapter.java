/*
 * Feeds address rows to a list. Items live in the adapter's own list, which setArrayList appends
 * to and clear empties. Each row shows a folder icon when the item has children, shows the item's
 * name, and stores the item on the row view under R.id.item for click handlers to read back.
 */
package com.gartetro.field.pad.content;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetro.field.R;
import com.gartetro.field.pad.tool.ToolMethod;
import com.galdatec.fieldandroid.model.AddressItem;

import java.io.Serializable;
import java.util.ArrayList;

public class AddressListAdapter extends ListViewAdapter<AddressItem> implements Serializable {

	private static final long serialVersionUID = -8149266335157876076L;
	private Context mContext;
	private ArrayList<AddressItem> mArrayList;
	private boolean isTablet=false;
	public AddressListAdapter(Context context) {
		mContext = context;
		mArrayList=new ArrayList<AddressItem>();
		// The tablet check is made once, at construction.
		isTablet=ToolMethod.isTablet(context);
	}
	@Override
	public void clear() {
		mArrayList.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder=new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listview_itemview, null);
			viewHolder.linearlayout=convertView.findViewById(R.id.relativelayout);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_contact_name);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		if(getItem(position).getHasChildren()){
			viewHolder.icon.setImageResource(R.drawable.address_tableview_folder_icon);
		}else{
			viewHolder.icon.setImageResource(R.drawable.address_tableview_icon);
		}
		viewHolder.nameView.setText(getItem(position).getUserName());
		// The list and search fragments' onItemClick handlers read the item back from this tag
		// instead of using the position.
		convertView.setTag(R.id.item, mArrayList.get(position));
		// Only phones get the single-item selector background; tablets keep the layout's own
		// background.
		if(!isTablet){
			 viewHolder.linearlayout.setBackgroundResource(R.drawable.list_item_single_selector);
		}
		 // Only leaf rows can show as selected. selectedPosition is set by the fragments after
		 // subtracting the list header count.
		 viewHolder.linearlayout.setSelected(!getItem(position).getHasChildren() && selectedPosition == position);
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		// Every id is 0, so clicks are resolved through the row tag.
		return 0;
	}
	@Override
	public AddressItem getItem(int position) {
		return mArrayList.get(position);
	}



	@Override
	public int getCount() {
		return mArrayList == null ? 0 : mArrayList.size();
	}
	class ViewHolder {
		View linearlayout;
		TextView nameView;
		ImageView icon;
	}

	@Override
	public void setArrayList(ArrayList<AddressItem> arrayList) {
		if(arrayList!=null){
			mArrayList.addAll(arrayList);
		}
	}
	@Override
	public ArrayList<AddressItem> getArrayList() {
		// Returns the adapter's own list, not a copy.
		return mArrayList;
	}
}
