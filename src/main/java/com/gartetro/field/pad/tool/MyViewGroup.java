/*
 * Places children in fixed-height cells that flow left to right and wrap into new rows. It also
 * keeps a list of the String tags of views passed through addView(View) and removeView. onMeasure
 * works out each child's slot and stores its width, x and y in the child's tags; onLayout reads
 * those tags back, so it relies on a measure pass having run first. WIDE (the row width),
 * xMiniWidth and mCellHeight must be set before measuring.
 */
package com.gartetro.field.pad.tool;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.gartetro.field.R;

import java.util.ArrayList;

public class MyViewGroup extends ViewGroup {  
	
    private int X;  
    private int Y;  
    private int WIDE;
    private int xMiniWidth;
    
    private ArrayList<String> addressList = new ArrayList<String>();  
   
	int mCellHeight;  
  
    public MyViewGroup(Context context) {  
        super(context);  
    }  
    public ArrayList<String> getAddressList() {  
        return addressList;  
    }  
    public void setCellHeight(int px) {  
        mCellHeight = px;  
        requestLayout();  
    }  
	public int getWIDE() {
		return WIDE;
	}
	public void setWIDE(int wIDE) {
		WIDE = wIDE;
	}
	public void setXMiniWidth(int xMiniWidth) {
		this.xMiniWidth = xMiniWidth;
	}
	@Override  
    public void addView(View child) {  
		super.addView(child);  
        // A child's tag must be a String or null; a tag of any other type throws
        // ClassCastException here.
        addressList.add((String) child.getTag());  
    }  
    
    @Override  
    public void removeView(View view) {  
    	super.removeView(view);  
    	// ArrayList.remove(Object) drops only the first equal entry, so if two children share a
    	// tag, one copy stays in the list.
    	addressList.remove((String) view.getTag());  
    }  

    @Override  
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
        // X and Y are the running cursor, reset here so that each measure pass starts at the
        // top-left corner.
        X = Y = 0;  
        int count = getChildCount();  
        for (int i = 0; i < count; i++) {  
            View child = getChildAt(i);  
            int mwidth = WIDE - X;  
            // Cells are capped at 100 wide. With WIDE 250 and xMiniWidth 40, the first two
            // children take 100 each at x 0 and x 100. The third gets the remaining 50 at x 200,
            // since 50 is at least 40. The fourth sees 0 space left, which is below 40, so it
            // wraps to x 0 at y mCellHeight.
            if (mwidth >= 100) {  
                mwidth = 100;  
                childMeasureX(child,mwidth);  
            } else {  
            	if(mwidth >= xMiniWidth){
            		childMeasureX(child,mwidth);  
            	}else {
            		// not enough room left: wrap to the next row
            		X = 0;  
                    Y = Y + mCellHeight;  
            		if(WIDE >= 100){
            			mwidth = 100;  
            			childMeasureX(child,mwidth);  
            		}else {
            			mwidth = WIDE;  
                        childMeasureX(child,mwidth); 
            		}
            	}
            }  
        }  
        // Y is the top of the last row, so one more cell height is added whenever there is at
        // least one child.
        if (count > 0) {
            setMeasuredDimension(resolveSize(WIDE, widthMeasureSpec),  
                    resolveSize(Y + mCellHeight, heightMeasureSpec));  
		} else {
			setMeasuredDimension(resolveSize(WIDE, widthMeasureSpec),  
                    resolveSize(Y, heightMeasureSpec));  
		}
    }  

    private void childMeasureX(View child,int mwidth) {  
        int cellWidthSpec = MeasureSpec.makeMeasureSpec(mwidth, MeasureSpec.AT_MOST);  
        int cellHeightSpec = MeasureSpec.makeMeasureSpec(mCellHeight, MeasureSpec.AT_MOST);  
        child.measure(cellWidthSpec, cellHeightSpec);  
        child.setTag(R.id.mwidth, mwidth);  
        child.setTag(R.id.x, X);  
        child.setTag(R.id.y, Y);  
        X = X + mwidth;  
    }  
  
    @Override  
    protected void onLayout(boolean changed, int l, int t, int r, int b) {  
        int count = getChildCount();  
        for (int i = 0; i < count; i++) {  
            View child = getChildAt(i);  
            // Every child is laid out 100 wide at its stored x and y, whatever width was stored
            // for it during measuring.
            int w = 100;  
            int x = (Integer) child.getTag(R.id.x);  
            int y = (Integer) child.getTag(R.id.y);  
            child.layout(x, y, x + w, y + mCellHeight);  
        }  
    }  
}
