package com.gartetro.field.pad.content;

import android.content.Context;

import com.galdatec.fieldandroid.model.VideoItem;

import java.util.Date;

/**
 * The rows of the videos list and its search.
 */
public class VideoListAdapter extends ModuleItemListAdapter<VideoItem> {

    public VideoListAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    protected Date getDate(VideoItem item) {
        // A null date leaves the time cell empty.
        return item.getDate();
    }
}
