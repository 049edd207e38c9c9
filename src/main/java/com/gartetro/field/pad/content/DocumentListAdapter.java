package com.gartetro.field.pad.content;

import android.content.Context;

import com.galdatec.fieldandroid.model.DocumentItem;

import java.util.Date;

/**
 * The rows of the documents list and its search.
 */
public class DocumentListAdapter extends ModuleItemListAdapter<DocumentItem> {

    public DocumentListAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    protected Date getDate(DocumentItem item) {
        // A null date leaves the time cell empty.
        return item.getDate();
    }
}
