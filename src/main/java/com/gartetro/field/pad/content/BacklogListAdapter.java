/*
 * Binds backlog items to list rows showing a title and a timestamp, and keeps a parallel list of
 * selection flags that sets each row's selected state. setArrayList appends items and one
 * unselected flag per item, and clear empties both, so the lists keep equal length and getView
 * indexes both by position. Edit mode shows each row's select image; BacklogFragment reads it
 * through isEditer to pick the footer.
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
import com.galdatec.fieldandroid.model.BacklogItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class BacklogListAdapter extends ListViewAdapter<BacklogItem> {
	private Context mContext;
	private ArrayList<BacklogItem> mArrayList;
	/**
	 * Edit mode; when true every row shows its select image.
	 */
	private boolean isEditer;
	/**
	 * Count of selected rows; within this class only clear sets it, back to 0.
	 */
	public int selectedCount;
	/**
	 * One flag per item, at the same index as the item.
	 */
	public ArrayList<Selected> selected;
	private boolean isTablet = true;

	public BacklogListAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		this.mArrayList = new ArrayList<BacklogItem>();
		this.selected = new ArrayList<Selected>();
	}

	public boolean isEditer() {
		return isEditer;
	}

	public void setEditer(boolean isEditer) {
		this.isEditer = isEditer;
	}

	@Override
	public void setArrayList(ArrayList<BacklogItem> arrayList) {
		// Appends rather than replaces; a null list changes nothing.
		if (arrayList != null) {
			mArrayList.addAll(arrayList);
			for (int i = 0; i < arrayList.size(); i++) {
				selected.add(new Selected(false));
			}
		}
	}

	@Override
	public ArrayList<BacklogItem> getArrayList() {
		return mArrayList;
	}

	@Override
	public void clear() {
		mArrayList.clear();
		selected.clear();
		selectedCount = 0;
		
	}

	@Override
	public int getCount() {
		return null == mArrayList ? 0 : mArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		// Items are not served here; getView tags each row view with its item under R.id.item
		// instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.backlog_list_item, null);
				viewHolder.title = (TextView) convertView.findViewById(R.id.title);
				viewHolder.time = (TextView) convertView.findViewById(R.id.time);
				viewHolder.view_front = convertView.findViewById(R.id.view_front);
				viewHolder.view_end = convertView.findViewById(R.id.view_end);
				viewHolder.linearLayout = convertView.findViewById(R.id.linearLayout);
				viewHolder.image_select = (ImageView) convertView.findViewById(R.id.image_select);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.title.setText(mArrayList.get(position).getBacklogTitle().trim());
			// Formatted in the default locale in 24-hour form, e.g. half past two in the afternoon
			// shows as 14:30:00.
			viewHolder.time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(mArrayList.get(position).getDate()));
			// A nonzero secondaryColor is used as the color of both arrow views; zero falls back
			// to the backlog_listview_item_arrow_bg resource. Off tablets the end view is
			// transparent.
			if (FieldR.color.secondaryColor != 0) {
				viewHolder.view_front.setBackgroundColor(FieldR.color.secondaryColor);
				if (!isTablet) {
					viewHolder.view_end.setBackgroundResource(android.R.color.transparent);
				} else {
					viewHolder.view_end.setBackgroundColor(FieldR.color.secondaryColor);
				}
			} else {
				viewHolder.view_front.setBackgroundResource(R.color.backlog_listview_item_arrow_bg);
				if (!isTablet) {
					viewHolder.view_end.setBackgroundResource(android.R.color.transparent);
				} else {
					viewHolder.view_end.setBackgroundResource(R.color.backlog_listview_item_arrow_bg);
				}
			}
			if (!isTablet) {
				// Off tablets, the last row gets the single-item selector and every other row the
				// top selector.
				if (position == getCount() - 1) {
					viewHolder.linearLayout.setBackgroundResource(R.drawable.list_item_single_selector);
				} else {
					viewHolder.linearLayout.setBackgroundResource(R.drawable.list_item_top_selector);
				}
			}
			if (isEditer) {
				viewHolder.image_select.setVisibility(View.VISIBLE);
			} else {
				viewHolder.image_select.setVisibility(View.GONE);
			}
			viewHolder.linearLayout.setSelected(selected.get(position).isSelected);
			convertView.setTag(R.id.item, mArrayList.get(position));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	class ViewHolder {
		TextView title;
		TextView time;
		ImageView image_select;
		View view_front;
		View view_end;
		View linearLayout;
	}

	class Selected {
		private boolean isSelected;

		public Selected(boolean b) {
			this.isSelected = b;
		}

		public boolean isSelected() {
			return isSelected;
		}

		public void setSelected(boolean isSelected) {
			this.isSelected = isSelected;
		}
	}

}
