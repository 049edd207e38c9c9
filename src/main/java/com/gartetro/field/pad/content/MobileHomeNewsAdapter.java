/*
 * Adapter for news rows, each showing a title, a summary split across two TextViews by measured
 * pixel width, a relative date, an optional themed background and a thumbnail. The thumbnail is
 * read from a cache file named from the item's id and update date. If that file is missing, the
 * adapter requests the item's detail from the server, decodes its base64 picture, shows it while
 * the row still holds that item and writes it to the same cache path. The class keeps its own
 * list, context and public fields alongside the parent's, and overrides every list accessor, so
 * data added here never reaches the parent's list.
 */
package com.gartetro.field.pad.content;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetro.field.R;
import com.gartetro.field.pad.model.FieldR;
import com.gartetro.field.pad.task.ImageReadTask;
import com.gartetro.field.pad.task.PAsyncTask;
import com.gartetro.field.pad.tool.RelativeDateFormat;
import com.gartetro.field.pad.tool.ToolMethod;
import com.galdatec.fieldandroid.model.MobileHomeDetail;
import com.galdatec.fieldandroid.model.MobileHomeItem;
import com.galdatec.fieldandroid.remote.FieldClient;
import com.galdatec.fieldandroid.remote.FieldClientCallBack;
import com.galdatec.fieldandroid.util.JSONUtils;
import com.demo.util.BitmapUtil;
import com.demo.util.DisplayUtil;
import com.demo.util.NetworkUtil;
import com.demo.util.SDCardUtil;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;

public class MobileHomeNewsAdapter extends MobileHomeListAdapter {

	/**
	 * Separate from the parent's list; getItem, getCount, setArrayList and clear all use this one.
	 */
	private ArrayList<MobileHomeItem> mArrayList;
	private Context mContext;

	/**
	 * getView here reads this field; code holding the adapter as a MobileHomeListAdapter sets the
	 * parent's field of the same name instead.
	 */
	public int selectedPosition = -1;
	public int index = 0;
	public int pagerNumber = 0;
	
	public MobileHomeNewsAdapter(Context context) {
		super(context);
		this.mContext = context;
		mArrayList = new ArrayList<MobileHomeItem>();
	}

	
	public ArrayList<MobileHomeItem> getArrayList() {
		return mArrayList;
	}
	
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


	/**
	 * The holder goes under the view's plain tag rather than a keyed tag, so it does not collide
	 * with the item stored under R.id.item.
	 */
	class ViewHolder {
		ImageView imageView;
		View relativelayout;
		TextView title;
		TextView summary1;
		TextView summary2;
		TextView createDate;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.home_notification_list_item_type_news, null);
			
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.summary1 = (TextView) convertView.findViewById(R.id.summary1);
			viewHolder.summary2 = (TextView) convertView.findViewById(R.id.summary2);
			viewHolder.createDate = (TextView) convertView.findViewById(R.id.createDate);
			viewHolder.relativelayout = convertView.findViewById(R.id.relativelayout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		MobileHomeItem mht = (MobileHomeItem) getItem(position);
		viewHolder.title.setText(mht.getTitle().trim());
		setSummaryText(viewHolder.summary1,viewHolder.summary2,mht.getSummary());
		viewHolder.createDate.setText(RelativeDateFormat.format(mContext, mht.getUpdateDate()));
		// With no theme color the row keeps the background from the inflated layout.
		if(FieldR.color.secondaryColor != 0){
			viewHolder.relativelayout.setBackgroundDrawable(BitmapUtil.createDrawableStateListByShapeWithStroke(mContext,Color.parseColor("#FEFEFE"),FieldR.color.secondaryColor,FieldR.color.secondaryColor,FieldR.color.secondaryColor,Color.parseColor("#FEFEFE"),ToolMethod.isTablet(mContext)?Color.parseColor("#c9c9c9"):Color.parseColor("#FFFFFF"))) ;
		}
		
		// loadImage first resets the image and tags the ImageView with this item, so a late
		// network reply can tell whether the row was recycled.
		loadImage(viewHolder.imageView,mht);
		viewHolder.relativelayout.setSelected(selectedPosition==position);
		convertView.setTag(R.id.item, mht);
		return convertView;
	}

	/**
	 * Measures growing prefixes and adds every prefix's rounded-up glyph widths to a running total
	 * that is never reset; with 10 px glyphs and width 25, n=0 gives 10, n=1 adds 10+10 for 30 ≥
	 * 25 and returns the first two characters, a line break, and the text from index 1 onward.
	 */
	private String getSummaryText(String summary2,int width,TextView summary){
		Paint p = summary.getPaint();
		String alpha = summary2;		
	    int slen = 0;
	    for (int n = 0; n < alpha.length(); n++) {
	        String st = alpha.substring(0, (n+1));    
	        int maxLen = st.length();           
	        float[] f = new float[(n+1)];
	        p.getTextWidths(st, f);     
	        for (int i = 0; i < maxLen; i++) {
	           slen += (int)Math.ceil(f[i]);
	           if(slen>=width){
	        	   return st+"\n"+summary2.substring(n);
	           }
	        }
	    }
		return summary2;
	}
	
	/**
	 * 取字符串的长度
	 * @param p
	 * @param content
	 * @return
	 */
	public static int getStringWidth(Paint p,String content){
       // Each glyph width is rounded up before summing, so the total can exceed the paint's own
       // measurement; widths 3.2 and 4.0 give 8. Null or empty content gives 0.
       int slen = 0;
 	    if (null != content && content.length()>0) {   
	 	    int maxLen = content.length();           
		    float[] f = new float[maxLen];
		    p.getTextWidths(content, f);     
	       for (int i = 0; i < maxLen; i++) {
	           slen += (int)Math.ceil(f[i]);
	       }
 	    }
	   return slen;
	}
	
	private void setSummaryText(TextView summary1,TextView summary2,String summary){
		Log.d("NEWS", summary);
		// Casting mContext means the adapter must be built with an Activity; the split width is
		// the screen width less 92+13 dp converted to pixels.
		int width = DisplayUtil.getScreenWidth((Activity)mContext)-DisplayUtil.dip2px(mContext,92+13);
		// The summary must be non-null, since the splitter calls toCharArray on it.
		String[] str =getStringByViewLength(summary1.getPaint(), width, summary);
		summary1.setText(str[0]);
		summary2.setText(str[1]);
	}
	
	/**
	 * 根据controll的宽度将长的str分解成两份
	 * @param paint
	 * @param layoutlength
	 * @param str
	 * @return
	 */
	public static String[] getStringByViewLength(Paint paint,int layoutlength, String str) {
		// Defaults to the whole string plus an empty second part, which is also the result for an
		// empty string because the loop then never runs.
		String[] result = {str,""};
		Rect rect = new Rect();
		char[] strChar = str.toCharArray();
		int templength;

		// Measures the ink bounds of the first i characters; at the first prefix wider than
		// layoutlength, the first part stops one character short of it. With 10 px per character,
		// width 25 and "abcd", i=3 measures 30 and yields "ab" and "cd".
		for (int i = 0, j = strChar.length; i < j; i++) {
			paint.getTextBounds(strChar, 0, i, rect);
			templength = rect.width();
			if (templength > layoutlength) {
				result[0] = new String(strChar, 0, i-1);
				result[1] = new String(strChar, i-1, strChar.length - i + 1);
				break;
			}
		}
		return result;
	}
	
	/**
	 * Carries a decoded bitmap and its cache path to SDCardUtil.storeBitmapToSDCard, which runs in
	 * doInBackground.
	 */
	class SaveBitmapTask extends PAsyncTask{
		
		private Bitmap bitmap;
		private String mPath;
		public SaveBitmapTask(Context context,Bitmap bitmap,String path) {
			super(context);
			this.bitmap = bitmap;
			this.mPath = path;
		}

		@Override
		protected Object doInBackground(Object... params) {
			SDCardUtil.storeBitmapToSDCard(bitmap,mPath);
			return null;
		}
	}
	
	private void loadImage(ImageView imageView, MobileHomeItem mht) {
		// The name concatenates the id with the update date's string form, so an item whose update
		// date changes gets a new file and the old one is no longer read.
		File file = new File(ToolMethod.getSDCardCachePath() + File.separator + mht.getId()+mht.getUpdateDate());
		// A recycled row starts from the layout's placeholder and shows only its own item's image.
		imageView.setImageResource(R.drawable.link_nonepreview);
		imageView.setTag(mht);
		if (file.exists()) {
			new ImageReadTask(mContext,file.getPath(),imageView).run();
		} else {

			// With no cached file and no network nothing is loaded and the row keeps the
			// placeholder.
			getMobilePortalDetail(imageView,mht);
		}
	}
	
	private void getMobilePortalDetail(final ImageView imageView, final MobileHomeItem mht){
		if (NetworkUtil.isNetworkAvailable(mContext)) {
			RequestParams params = new RequestParams();
			// The server is asked for the full detail of this one item; only its base64 picture is
			// used here.
			params.put("id", String.valueOf(mht.getId()));
			FieldClient.getInstance(mContext).getMobilePortalDetail(params, new FieldClientCallBack(mContext) {
				
				@Override
				public void fieldClientSuccess(Object result) {
					super.fieldClientSuccess(result);
					MobileHomeDetail mhd = JSONUtils.fromJson(result.toString(), new TypeToken<MobileHomeDetail>() {},"LONG_DATE_PATTERN");
					if (mhd.getPictureBase64()!=null&&!"".equals(mhd.getPictureBase64())) {
						try {
							Bitmap b = BitmapUtil.getBitmapByBase64(mhd.getPictureBase64());
							// The image is shown only while the row still shows this item.
							if (imageView.getTag() == mht) {
								imageView.setImageBitmap(b);
							}
							// Built with the same formula as in loadImage, so the next bind of
							// this item finds the file; the save happens even when the row has
							// since been recycled.
							String path = ToolMethod.getSDCardCachePath() + File.separator + mht.getId()+mht.getUpdateDate();
							new SaveBitmapTask(MobileHomeNewsAdapter.this.mContext,b,path).run();
						} catch (Exception e) {
							e.printStackTrace();
						}catch (Error e) {
							e.printStackTrace();
						}
						
					}
				}
				
				@Override
				public void fieldClientFailed(Object result) {
					// Nothing beyond the base callback's handling runs on failure, so the
					// placeholder stays.
					super.fieldClientFailed(result);
				}
				
			});
		}
	}
}
