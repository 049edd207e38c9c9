package com.gartetro.field.pad.content;

import android.content.Context;

import com.galdatec.fieldandroid.model.ReportItem;

import java.util.Date;

/**
 * The rows of the reports list and its search.
 */
public class ReportListAdapter extends ModuleItemListAdapter<ReportItem> {

    public ReportListAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    protected Date getDate(ReportItem item) {
        // A null date leaves the time cell empty.
        return item.getDate();
    }
}
