/*
 * Turns a list of module items into list rows. Each row shows the item's title, a date that the
 * subclass gives through getDate, and two arrow bars coloured from the skin. Items live in the
 * adapter's own list: setArrayList adds to it and clear empties it, so new items replace the old
 * only after clear. Each row view carries its item as a tag under R.id.item.
 */
package com.gartetro.field.pad.content;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartetro.field.R;
import com.gartetro.field.pad.model.FieldR;
import com.galdatec.fieldandroid.model.ModuleItemBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The rows of a module's list (documents, reports, videos): title, date and the arrow colour;
 * each row's item is tagged under R.id.item for the list's click handler.
 */
public abstract class ModuleItemListAdapter<T extends ModuleItemBase> extends ListViewAdapter<T> {
    private Context mContext;
    private ArrayList<T> mArrayList = new ArrayList<T>();

    public ModuleItemListAdapter(Context mContext) {
        this.mContext = mContext;
    }

    protected abstract Date getDate(T item);

    @Override
    public void setArrayList(ArrayList<T> arrayList) {
        // A null list is ignored and the current rows stay as they are.
        if (arrayList != null) {
            mArrayList.addAll(arrayList);
        }
    }

    @Override
    public ArrayList<T> getArrayList() {
        return mArrayList;
    }

    @Override
    public void clear() {
        mArrayList.clear();
    }

    @Override
    public int getCount() {
        return mArrayList.size();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers must tell rows apart by position or getItem.
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return mArrayList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so each view below is set on every call, in both colour branches, so
        // that no value from an earlier item stays on screen.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.backlog_list_item, null);
        }
        T item = mArrayList.get(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(item.getTitle() == null ? "" : item.getTitle().trim());
        // A null date leaves the time text empty.
        Date date = getDate(item);
        ((TextView) convertView.findViewById(R.id.time)).setText(date == null ? ""
                : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date));
        View front = convertView.findViewById(R.id.view_front);
        View end = convertView.findViewById(R.id.view_end);
        // A skin colour of 0 counts as unset, and the bars fall back to the built-in arrow colour
        // resource.
        if (FieldR.color.secondaryColor != 0) {
            front.setBackgroundColor(FieldR.color.secondaryColor);
            end.setBackgroundColor(FieldR.color.secondaryColor);
        } else {
            front.setBackgroundResource(R.color.backlog_listview_item_arrow_bg);
            end.setBackgroundResource(R.color.backlog_listview_item_arrow_bg);
        }
        convertView.findViewById(R.id.image_select).setVisibility(View.GONE);
        // Marks only the row at selectedPosition as selected, which also clears the mark on
        // recycled rows.
        convertView.findViewById(R.id.linearLayout).setSelected(position == selectedPosition);
        convertView.setTag(R.id.item, item);
        return convertView;
    }
}
