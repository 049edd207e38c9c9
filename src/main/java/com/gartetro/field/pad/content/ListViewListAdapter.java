/*
 * Keeps the list's rows and binds each one to a backlog_list_item view. Rows are appended page by
 * page, and the selected list holds one flag per row at the same index. getView fills in the
 * title, the formatted date, the bar colours and the edit-mode icon. It also tags the row view
 * with its item so that ListViewFragment can read the item on click. clear empties both lists and
 * resets selectedCount, so the row list and the flag list stay the same length.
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
import com.galdatec.fieldandroid.model.ListViewItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ListViewListAdapter extends ListViewAdapter<ListViewItem> {
    private Context mContext;
    private ArrayList<ListViewItem> mArrayList;
    /**
     * Picks the tablet styling in getView. It starts true, and this class has no setter for it.
     */
    private boolean isTablet = true;
    private boolean isEditer;
    /**
     * Index i holds the selection flag for row i. getView reads it for every position, so it must
     * be at least as long as mArrayList.
     */
    public ArrayList<Selected> selected;
    public int selectedCount;

    public ListViewListAdapter(Context mContext) {
        this.mContext = mContext;
        mArrayList = new ArrayList<ListViewItem>();
        selected = new ArrayList<Selected>();
        isEditer = false;
    }

    public boolean isEditer() {
        return isEditer;
    }

    public void setEditer(boolean isEditer) {
        this.isEditer = isEditer;
    }

    @Override
    public void setArrayList(ArrayList<ListViewItem> arrayList) {
        if (arrayList != null) {
            mArrayList.addAll(arrayList);
            for (int i = 0; i < arrayList.size(); i++) {
                selected.add(new Selected(false));
            }
        }
    }

    @Override
    public ArrayList<ListViewItem> getArrayList() {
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
        return mArrayList == null ? 0 : mArrayList.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return mArrayList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any exception while binding is printed and the view is returned as far as it was bound.
        // If inflation itself fails, the returned view can be null.
        try {
            ViewHolder viewHolder;
            // A recycled view brings back its ViewHolder from the plain tag, which saves a
            // findViewById call per row. A new view is inflated once and its lookups are cached.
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

            ListViewItem item = mArrayList.get(position);
            // A row without a title shows none, and the rest of the row is still bound.
            viewHolder.title.setText(item.getDocumentTitle() == null ? "" : item.getDocumentTitle().trim());
            // A missing date shows an empty string. Otherwise a new formatter builds a
            // year-month-day hour:minute:second string in the device's default locale for every
            // bind.
            viewHolder.time.setText(item.getDate() == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(item.getDate()));

            // A non-zero FieldR.color.secondaryColor is used directly as a colour value. A zero
            // value falls back to the layout's colour resource. In both cases the end bar is
            // transparent on phones and matches the front bar on tablets.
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
            // On phones the last row gets the single-item selector and every other row gets the
            // top selector. Tablet rows keep the background from the layout.
            if (!isTablet) {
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
            // This is a keyed tag, so it does not overwrite the ViewHolder stored with
            // setTag(Object) above.
            convertView.setTag(R.id.item, item);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    class ViewHolder {
        TextView title, time;
        View view_front, view_end;
        ImageView image_select;
        View linearLayout;
    }

    /**
     * A mutable selection flag for one row. The adapter reads the isSelected field directly.
     */
    class Selected {
        private boolean isSelected;

        public Selected(boolean b) {
            isSelected = b;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean isSelected) {
            this.isSelected = isSelected;
        }
    }
}
