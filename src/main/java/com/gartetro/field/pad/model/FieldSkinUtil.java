/*
 * Loads, saves and publishes the app's skin. read pulls the saved FieldColor and FieldDrawable
 * objects from FileUtil storage into mFieldSkin, keeping the defaults for any part that comes back
 * null, then copies both into the static FieldR slots. saveFieldColor and saveFieldDrawable write
 * the current part back under a fixed object name and update FieldR in the same step.
 * save(Drawable) stores one image entry under its own key and then drops its bytes from memory.
 */
package com.gartetro.field.pad.model;

import android.content.Context;
import android.graphics.Bitmap;

import com.demo.util.BitmapUtil;
import com.demo.util.FileUtil;

public class FieldSkinUtil{
	
	/**
	 * Storage keys for the two skin parts; read and the save methods must use the same names for a
	 * saved skin to load again.
	 */
	private static final String objectName_FieldColor = "fieldColor";
	private static final String objectName_FieldDrawable = "fieldDrawable";
	private Context mContext;
	public FieldSkin mFieldSkin;
	
	public FieldSkinUtil(Context context){
		mContext = context;
		mFieldSkin = new FieldSkin(context);
	}

	/** 读取保存的对象*/
	public void read() {
		FieldColor color = null;
		FieldDrawable drawable = null;
		
		color = (FieldColor) FileUtil.openObject(mContext, objectName_FieldColor);
		if(color != null){
			mFieldSkin.fieldColor = color;
		}
		
		drawable = (FieldDrawable) FileUtil.openObject(mContext, objectName_FieldDrawable);
		if(drawable != null){
			mFieldSkin.fieldDrawable = drawable;
		}
		
		resetFieldR();
	}
	
	public void resetFieldR(){
		if(mFieldSkin.fieldColor != null){
			FieldR.color = mFieldSkin.fieldColor;
		}
		
		if(mFieldSkin.fieldDrawable != null){
			FieldR.drawable = mFieldSkin.fieldDrawable;
		}
	}
	
	/** 保存Color*/
	public void saveFieldColor(){
		if(mFieldSkin.fieldColor != null){
			FieldR.color = mFieldSkin.fieldColor;
			FileUtil.saveObject(mContext, mFieldSkin.fieldColor, objectName_FieldColor);
		}
	}
	
	/** 保存Drawable*/
	public void saveFieldDrawable(){
		if(mFieldSkin.fieldDrawable != null){
			FieldR.drawable = mFieldSkin.fieldDrawable;
			FileUtil.saveObject(mContext, mFieldSkin.fieldDrawable, objectName_FieldDrawable);
		}
	}
	
	/** 保存Drawable*/
	public void save(Drawable drawable){
		// Finds the group whose name equals the drawable's name, then the entry matching by
		// equals, which is reference identity since Drawable does not override it; e.g. index 2 in
		// the group with savePath picture_splash is written as picture_splash2. The labeled break
		// ends both loops after the first match.
		A:for(int i = 0; i < mFieldSkin.fieldDrawable.array.length; i++){
			if(mFieldSkin.fieldDrawable.array[i].name.equals(drawable.name)){
				for(int j = 0; j < mFieldSkin.fieldDrawable.array[i].drawableClientList.size(); j++){
					if(mFieldSkin.fieldDrawable.array[i].drawableClientList.get(j).equals(drawable)){
						//存储到手机文件中
						FileUtil.saveObject(mContext, drawable, mFieldSkin.fieldDrawable.array[i].savePath + j);
						//将二进制数据置空
						mFieldSkin.fieldDrawable.array[i].drawableClientList.get(j).drawableByte = null;
						break A;
					}
				}
			}
		}
	}
	
	public int getColor(String colorName){
		return 0;
	}
	
	/**
	 * Returns null when nothing is stored under the name or the stored Drawable has no bytes;
	 * otherwise decodes its bytes with BitmapUtil.
	 */
	public Bitmap getDrawable(String drawableName){
		Object object = FileUtil.openObject(mContext, drawableName);
    	if(object != null){
    		Drawable drawable = (Drawable) object;
    		if(drawable != null && drawable.drawableByte != null){
    			return BitmapUtil.bytes2Bitmap(drawable.drawableByte);
    		}else{
    			return null;
    		}
    	}else{
    		return null;
    	}
	}
	
}
