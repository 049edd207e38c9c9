/*
 * Lays out every adapter item in a grid of ROW by COLUMN cells per page and places each page one
 * page width to the right of the one before. It moves between pages by scrolling the whole view
 * sideways with a Scroller. setAdapter and reset read the page, row and column counts and add one
 * child per item. onMeasure derives the cell width into itemwidth, which onLayout turns into
 * mPageWidth and onTouchEvent uses as the swipe threshold, so measure and layout must run before
 * paging works. Swipes and setScrollToPage update pageIndex, tell the PageChangeListener and
 * scroll to pageIndex * mPageWidth, while computeScroll steps the animation frame by frame.
 */
package com.gartetro.field.pad.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;
import android.widget.SpinnerAdapter;

import com.gartetro.field.R;

import java.util.LinkedList;
import java.util.Queue;

public class ViewPagerGridView extends AdapterView<ViewPagerGridView.ViewPagerGridViewAdapter> implements
        View.OnClickListener, View.OnLongClickListener {
    /**
     * Touch x of the gesture's ACTION_DOWN, compared with later x values to tell the drag
     * direction and swipe distance.
     */
    private float startX;
    private float endX;
    /**
     * x of the last handled move, so each ACTION_MOVE scrolls only by the distance since the
     * previous one.
     */
    private float moveX;
    private float startY;
    private float endY;
    private Scroller mScroller;
    private ViewPagerGridViewAdapter adapter;
    private Context mContext;
    /**
     * itemwidth is the cell width set in onMeasure; it sizes the page and the swipe threshold.
     */
    private int itemwidth, itemcount;
    private int mHorizontalSpacing;
    private int mVerticalSpacing;
    private int pagerPaddingLeft, pagerPaddingRight;
    /**
     * Width of one page including both pager paddings; it stays 0 until onLayout runs, so a page
     * change before the first layout scrolls to x = 0.
     */
    private int mPageWidth;
    /**
     * reset hands whatever poll returns to the adapter as convertView, which is null when the
     * queue is empty.
     */
    private Queue<View> mRemovedViewQueue = new LinkedList<View>();
    private AdapterView.OnItemSelectedListener mOnItemSelected;
    private AdapterView.OnItemClickListener mOnItemClicked;
    private AdapterView.OnItemLongClickListener mOnItemLongClicked;
    private PageChangeListener mPageChangeListener;
    private DataChangeListener mDataChangeListener;
    /**
     * Number of pages, copied from the adapter in reset; onTouchEvent treats PAGESIZE - 1 as the
     * last page.
     */
    private int PAGESIZE = 1;
    private int pageIndex = 0;
    /**
     * Defaults of 2 rows and 3 columns hold until reset reads the adapter; a product of zero makes
     * onMeasure and onLayout skip the grid.
     */
    private int ROW = 2;
    private int COLUMN = 3;
    private static final String TAG = "ViewPagerGridView";

    /**
     * Registered on the adapter by setAdapter, so notifyDataSetChanged or notifyDataSetInvalidated
     * rebuilds all children and then tells the DataChangeListener.
     */
    private DataSetObserver mDataObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            // Like onInvalidated, the children are rebuilt from the adapter before the redraw and
            // the listener call.
            synchronized (ViewPagerGridView.this) {
                reset();
            }
            invalidate();
            requestLayout();
            if (mDataChangeListener != null) {
                mDataChangeListener.onChanged();
            }
        }

        @Override
        public void onInvalidated() {
            reset();
            invalidate();
            requestLayout();
            if (mDataChangeListener != null) {
                mDataChangeListener.onChanged();
            }
        }

    };

    public ViewPagerGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // All four dimensions fall back to 0 when the attribute is absent and are cut to whole
        // pixels by the int cast.
        TypedArray attr = mContext.obtainStyledAttributes(attrs, R.styleable.viewpagergridview);
        mHorizontalSpacing = (int) attr.getDimension(R.styleable.viewpagergridview_horizontalSpacing, 0);
        mVerticalSpacing = (int) attr.getDimension(R.styleable.viewpagergridview_verticalSpacing, 0);
        pagerPaddingLeft = (int) attr.getDimension(R.styleable.viewpagergridview_pagerPaddingLeft, 0);
        pagerPaddingRight = (int) attr.getDimension(R.styleable.viewpagergridview_pagerPaddingRight, 0);
        mScroller = new Scroller(context);
        Log.d(TAG, "paddingLeft==" + pagerPaddingLeft);
        Log.d(TAG, "paddingRight==" + pagerPaddingRight);
    }

    /**
     * 获得当前页
     * 
     * @return
     */
    public int getCurrentPage() {
        return pageIndex;
    }

    /**
     * Changes the index only: no scroll happens and no PageChangeListener call is made.
     */
    public void setPageIndex(int i) {
        this.pageIndex = i;
    }

    /**
     * 设置当前页
     * 
     * @param page
     */
    public void setCurrentPage(final int page) {
        setScrollToPage(page);
    }

    /**
     * 设置页面改变监听
     */
    public void setPageChangeListener(PageChangeListener listener) {
        this.mPageChangeListener = listener;
    }

    /**
     * 设置数据改变监听
     * 
     * @param listener
     */
    public void setDataChangeListener(DataChangeListener listener) {
        this.mDataChangeListener = listener;
    }

    @Override
    public ViewPagerGridViewAdapter getAdapter() {
        return adapter;
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    public interface PageChangeListener {
        public void changeTopage(int page);
    }

    public interface DataChangeListener {
        public void onChanged();
    }

    @Override
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        this.mOnItemSelected = listener;
    }

    public void setScrollToPage(int page) {
        // The listener hears only about a real change, so snapping back to the current page stays
        // silent.
        if (mPageChangeListener != null && pageIndex != page) {
            mPageChangeListener.changeTopage(page);
        }
        pageIndex = page;
        // Target x is page * page width; with mPageWidth 720, page 2 gives x 1440. The page is not
        // clamped here, while the swipe code keeps it within 0 to PAGESIZE - 1.
        smoothScrollTo(mPageWidth * pageIndex, 0);
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.mOnItemClicked = listener;
    }

    @Override
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        this.mOnItemLongClicked = listener;
    }

    @Override
    public void setAdapter(ViewPagerGridViewAdapter adapter) {
        // Dropping the observer from the old adapter keeps its later changes from rebuilding this
        // view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(mDataObserver);
        }
        this.adapter = adapter;
        this.adapter.registerDataSetObserver(mDataObserver);
        reset();
    }

    /**
     * Rebuilds all children from the adapter, so child index equals adapter position, which the
     * click tags set in onLayout depend on.
     */
    private synchronized void reset() {
        PAGESIZE = adapter != null ? adapter.getPageSize() : 1;
        ROW = adapter.getRowNum();
        COLUMN = adapter.getColumnNum();
        // The in-layout add and remove calls avoid one layout request per child; the single
        // requestLayout at the end covers them all.
        removeAllViewsInLayout();
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(i, mRemovedViewQueue.poll(), this);
            addViewInLayout(view, i, new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT), true);
        }
        requestLayout();
    }

    /**
     * Measured from the Scroller's final x rather than the current scroll, so a new target set
     * during an animation continues from where that animation would end. With final x 720 and
     * target 1440, dx is 720.
     */
    public void smoothScrollTo(int fx, int fy) {
        int dx = fx - mScroller.getFinalX();
        int dy = fy - mScroller.getFinalY();
        smoothScrollBy(dx, dy);
    }

    public void smoothScrollBy(int dx, int dy) {
        // Starts at the previous end point with the Scroller's default duration; invalidate leads
        // the framework to call computeScroll.
        mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(), dx, dy);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // While the animation runs, each frame applies its position and posts another redraw; once
        // it ends the scroll stays at the final x.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 如果上面的View处理事件之后就不再调用onTouchEvent，所以这里处理拦截在那个手势中处理
        boolean result = false;
        // Only a real drag is taken from the children, so a tap still reaches a child's click
        // listener.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.startX = ev.getX();
                this.startY = ev.getY();
                this.moveX = this.startX;
                Log.e("HorizontalListView", "onInterceptTouchEvent--ACTION_DOWN");
                break;
            case MotionEvent.ACTION_MOVE:
                Log.e("HorizontalListView", "onInterceptTouchEvent--ACTION_MOVE");
                // Movement under 20 px on both axes counts as a tap; 20 px or more on either axis
                // intercepts, and the rest of the gesture goes to onTouchEvent.
                if (Math.abs(ev.getX() - this.startX) < 20 && Math.abs(ev.getY() - this.startY) < 20) {
                    Log.e("HorizontalListView", "onInterceptTouchEvent--ACTION_MOVE<<10");
                } else {
                    result = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                this.endX = ev.getX();
                this.endY = ev.getY();
                Log.e("HorizontalListView", "onInterceptTouchEvent--ACTION_UP");
                break;
            case MotionEvent.ACTION_CANCEL:
                Log.e("HorizontalListView", "onInterceptTouchEvent--ACTION_CANCEL");
                break;
            default:
                result = super.onInterceptTouchEvent(ev);
                break;
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.startX = event.getX();
                this.moveX = this.startX;
                Log.e("HorizontalListView", "onTouchEvent--ACTION_DOWN");
                break;
            case MotionEvent.ACTION_MOVE:
                Log.e("HorizontalListView", "onTouchEvent--ACTION_MOVE");
                // On the first page a rightward drag is ignored, and on the last page a leftward
                // one is, so the view does not follow the finger past either end.
                if ((pageIndex == 0) && startX < event.getX()) {
                    break;// 左边与边缘无法继续移动，且未显示两页
                } else if ((pageIndex == PAGESIZE - 1) && startX > event.getX()) {
                    break;// 右边边与边缘无法继续移动，且未显示两页
                } else {
                    // The view follows the finger only while it is left of the start point, by the
                    // step since the last move; moveX 300 and x 280 scroll by 20.
                    if (startX > event.getX()) {
                        smoothScrollBy((int) (this.moveX - event.getX()), 0);
                    }
                    this.moveX = event.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
                this.endX = event.getX();
                Log.e("HorizontalListView", "onTouchEvent--ACTION_UP");
                // A swipe counts once it passes half a cell width; with itemwidth 220 the finger
                // must travel more than 110 px.
                if ((endX - startX) > itemwidth / 2) {// 右移
                    if (pageIndex > 0) { // 不是第一页，整页右移
                        setScrollToPage(pageIndex - 1);
                    } else { // 第一页右移，回弹
                        smoothScrollTo(0, 0);
                    }
                } else if ((startX - endX) > (itemwidth / 2)) { // 左移
                    // On the last page setScrollToPage with the current index scrolls back to the
                    // page start without a listener call.
                    if (pageIndex == PAGESIZE - 1) { // 最后一页回弹
                        setScrollToPage(pageIndex);
                    } else { // 不是最后一页，整页左移
                        setScrollToPage(pageIndex + 1);
                    }
                } else if (!(Math.abs(startX - endX) < 5)) {
                    Log.e("HorizontalListView", "onTouchEvent--ACTION_UP< else"); // 回到原位
                    setScrollToPage(pageIndex);
                } else {
                    // 点击事件，此处屏蔽，防止事件失效
                }
                break;

        }
        invalidate();
        // Returning true keeps this view receiving the rest of the gesture even when the move was
        // ignored.
        return true;

    }

    // 测量控件大小的
    private int measureWidth(int pWidthMeasureSpec) {
        // Returns the size from the spec whatever the mode; onMeasure uses it for the height as
        // well.
        int result = 0;
        int widthMode = MeasureSpec.getMode(pWidthMeasureSpec);
        int widthSize = MeasureSpec.getSize(pWidthMeasureSpec);
        switch (widthMode) {
        /**
         * mode共有三种情况，取值分别为MeasureSpec.UNSPECIFIED,
         * MeasureSpec.EXACTLY, MeasureSpec.AT_MOST。
         * 
         * 
         * MeasureSpec.EXACTLY是精确尺寸，
         * 当我们将控件的layout_width或layout_height指定为具体数值时如andorid
         * :layout_width
         * ="50dip"，或者为FILL_PARENT是都是控件大小已经确定的情况，都是精确尺寸。
         * 
         * MeasureSpec.AT_MOST是最大尺寸，
         * 当控件的layout_width
         * 或layout_height指定为WRAP_CONTENT时
         * ，控件大小一般随着控件的子空间或内容进行变化，此时控件尺寸只要不超过父控件允许的最大尺寸即可
         * 。因此，此时的mode是AT_MOST，size给出了父控件允许的最大尺寸。
         * 
         * MeasureSpec.UNSPECIFIED是未指定尺寸，
         * 这种情况不多，一般都是父控件是AdapterView
         * ，通过measure方法传入的模式
         */
        case MeasureSpec.EXACTLY:
            result = widthSize;
            break;
        default:
            result = widthSize;
            break;
        }

        return result;
    }

    // Measure the view and its content to determine the measured width and the
    // measured height.
    @Override
    protected void onMeasure(int pWidthMeasureSpec, int pHeightMeasureSpec) {
        int mWidth = measureWidth(pWidthMeasureSpec); // 获得父View给它的宽度
        int mHeight = measureWidth(pHeightMeasureSpec);
        // 测量自己的大小，同时告诉父控件自己的测量值
        setMeasuredDimension(mWidth, mHeight);
        // Rows or columns of zero would divide by zero below, so only the default measure runs.
        if (COLUMN * ROW == 0) {
            super.onMeasure(pWidthMeasureSpec, pHeightMeasureSpec);
            return;
        }
        // With width 720, paddings 20 and 20, spacing 10 and 3 columns: (720 - 40 - 20) / 3 = 220.
        // With height 400, vertical spacing 10 and 2 rows the cell height is (400 - 10) / 2 = 195.
        int mCellWidth = (mWidth - pagerPaddingLeft - pagerPaddingRight - mHorizontalSpacing
                * (COLUMN - 1))
                / COLUMN;
        int mCellHeight = (mHeight - mVerticalSpacing * (ROW - 1)) / ROW;
        itemwidth = mCellWidth;
        // AT_MOST lets a child be smaller than its cell but never larger.
        int cellWidthSpec = MeasureSpec.makeMeasureSpec(mCellWidth, MeasureSpec.AT_MOST);
        int cellHeightSpec = MeasureSpec.makeMeasureSpec(mCellHeight, MeasureSpec.AT_MOST);
        int count = getChildCount();
        itemcount = count;
        for (int index = 0; index < count; index++) {
            final View child = getChildAt(index);
            child.measure(cellWidthSpec, cellHeightSpec);
        }
        super.onMeasure(pWidthMeasureSpec, pHeightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int lengthX = 0;
        int lengthY = 0;
        // Rebuilds the page width from the cells: 20 + 3 * 220 + 2 * 10 + 20 = 720, equal to the
        // measured width in the onMeasure example.
        mPageWidth = pagerPaddingLeft + COLUMN * itemwidth + (COLUMN - 1) * mHorizontalSpacing
                + pagerPaddingRight;
        if (0 == COLUMN * ROW) {
            return;
        }
        for (int index = 0; index < count; index++) {

            final View child = getChildAt(index);

            // The index tag becomes the item position that onClick and onLongClick report.
            child.setTag(index);
            child.setOnClickListener(this);

            child.setOnLongClickListener(this);

            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();

            // For a child that is not in the first column, x advances by this child's width plus
            // the spacing from the x of the previous child.
            lengthX = lengthX + width + mHorizontalSpacing;

            // This local page number shadows the field and only selects the page's x offset.
            int pageIndex = index / (COLUMN * ROW);
            // The first column of each row restarts x at the page's left padding plus its page
            // offset and moves y down by one row height and spacing.
            if (index % COLUMN == 0) {
                lengthX = 0;
                lengthX += pagerPaddingLeft + mPageWidth * pageIndex;
                lengthY += mVerticalSpacing + height;
            }
            // The first item of each page returns to the top. With 3 columns and 2 rows, index 3
            // sits at y 205 (10 + 195) and index 6 at x 740, y 0.
            if (index % (COLUMN * ROW) == 0) {
                lengthY = 0;
            }
            Log.d(TAG, "t==" + t);
            Log.d(TAG, "lengthY==" + lengthY);
            child.layout(lengthX, lengthY, lengthX + width, lengthY + height);
        }
    }

    @Override
    public void setSelection(int i) {
        // The grid has no selected item of its own; it shows the page that holds item i.
        setCurrentPage(i / (COLUMN * ROW));
    }

    @Override
    public void onClick(View v) {
        // The tag set in onLayout gives the adapter position.
        int position = (Integer) v.getTag();

        if (mOnItemClicked != null) {

            if (mOnItemClicked != null) {
                mOnItemClicked.onItemClick(this, v, position, adapter.getItemId(position));
            }
            // The selected listener is reached only inside the click-listener check, so it fires
            // only when a click listener is also set.
            if (mOnItemSelected != null) {
                mOnItemSelected.onItemSelected(this, v, position, adapter.getItemId(position));
            }

        }
    }

    @Override
    public boolean onLongClick(View v) {
        int position = (Integer) v.getTag();
        if (mOnItemLongClicked != null) {
            mOnItemLongClicked.onItemLongClick(this, v, position, adapter.getItemId(position));
        }

        // Returning true consumes the long press, so the child's click does not also fire.
        return true;
    }

    /**
     * Abstract base for this grid's adapters: it keeps observers in a DataSetObservable and gives
     * defaults for enabled state, view types and emptiness. Subclasses supply the count, views and
     * ids, along with the page, row and column counts that reset reads.
     */
    public static abstract class ViewPagerGridViewAdapter implements ListAdapter, SpinnerAdapter {
        private final DataSetObservable mDataSetObservable = new DataSetObservable();

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mDataSetObservable.registerObserver(observer);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mDataSetObservable.unregisterObserver(observer);
        }

        /**
         * Notifies the attached observers that the underlying data has been
         * changed and any View reflecting the data set should refresh itself.
         */
        public void notifyDataSetChanged() {
            mDataSetObservable.notifyChanged();
        }

        /**
         * Notifies the attached observers that the underlying data is no longer
         * valid or available. Once invoked this adapter is no longer valid and
         * should not report further data set changes.
         */
        public void notifyDataSetInvalidated() {
            mDataSetObservable.notifyInvalidated();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // The drop-down view is the same view as the grid item.
            return getView(position, convertView, parent);
        }

        /**
         * Default implmentation, override in subclass
         */
        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        /**
         * Default implmentation, override in subclass
         */
        @Override
        public int getViewTypeCount() {
            return 1;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isEmpty() {
            return getCount() == 0;
        }

        /**
         * Number of pages; reset stores it as PAGESIZE, which bounds dragging and swiping.
         */
        public abstract int getPageSize();

        /**
         * Rows and columns per page are read by reset; if either is zero, onMeasure and onLayout
         * skip the grid.
         */
        public abstract int getRowNum();

        public abstract int getColumnNum();

        public abstract void setRowNum(int rowNum);

        public abstract void setColumnNum(int columnNum);

    }

}
