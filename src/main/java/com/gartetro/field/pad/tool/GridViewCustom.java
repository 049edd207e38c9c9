/*
 * A GridView with 5 columns on tablets and 3 on other devices. It always asks for enough height to
 * show every row, which lets it sit inside a scrolling parent with all its items visible.
 */
package com.gartetro.field.pad.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class GridViewCustom  extends GridView{

	private void setNum(Context context){
    	if (ToolMethod.isTablet(context)) {
			setNumColumns(5);
		}else {
			setNumColumns(3);
		}
    }
     
    public GridViewCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setNum(context);
    }
 
    public GridViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNum(context);

    }
 
    public GridViewCustom(Context context) {
        super(context);
        setNum(context);
    }
 
     
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 fits in a MeasureSpec's 30 size bits and is far larger than any
        // real screen, so AT_MOST with this size lets the grid measure its full content height.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
