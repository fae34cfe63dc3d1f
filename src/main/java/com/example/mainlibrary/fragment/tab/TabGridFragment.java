/*
 * LoadingFragment content that inflates fragment_tab_grid, puts a GridView (two white columns by
 * default) inside a SwitchRefreshLayout, and adds a text empty view to the inflated root.
 * choiceSwitch shows either the grid or the empty view depending on the item count. A pull-down
 * refresh or a scroll to the last item calls a subclass hook after mDelayed ms; the subclass fills
 * the grid in onPaddingGridData, tracks pages through pageIndex, and calls refreshOver to stop the
 * spinner. Scroll events are also forwarded to an optional OnGridScrollListener.
 */
package com.example.mainlibrary.fragment.tab;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.mainlibrary.R;
import com.example.mainlibrary.fragment.LoadingFragment;

public class TabGridFragment extends LoadingFragment implements SwipeRefreshLayout.OnRefreshListener {

    protected GridView mGridView;
    protected LinearLayout mHead;
    protected LinearLayout mFoot;
    protected SwitchRefreshLayout mSwipeLayout;

    /**
     * The inflated RelativeLayout; inside this class it hides LoadingFragment's FrameLayout mRoot
     * of the same name.
     */
    private RelativeLayout mRoot;
    private View emptyView;
    /**
     * Starts at 1 and changes only through gotoFirstPage and gotoNextPage, which subclasses call
     * around their requests.
     */
    private int pageIndex = 1;
    private boolean isMoreData = true;
    private OnGridScrollListener mOnGridScrollListener;

    private GridScrollListener mGridScrollListener = new GridScrollListener();
    /**
     * Delay in milliseconds before the refresh and load-more hooks run.
     */
    private int mDelayed = 1000;

    public TabGridFragment(boolean isInit) {
        super(isInit);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_grid, null);
        mRoot = (RelativeLayout) view;
        mHead = (LinearLayout) view.findViewById(R.id.grid_layout_head);
        mFoot = (LinearLayout) view.findViewById(R.id.layout_foot);
        mSwipeLayout = (SwitchRefreshLayout) view.findViewById(R.id.swipe_container);
        initSwipeRefreshLayout(mSwipeLayout);
        mGridView = onCreateGridView();
        // The empty view sits in the RelativeLayout beside the refresh layout and stays visible
        // until choiceSwitch first runs.
        mRoot.addView(emptyView = paddingEmptyView());
        // The grid is added into the refresh layout so that pulling it down triggers onRefresh.
        mSwipeLayout.addView(mGridView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    protected void addGridHeadView(View view) {
        mHead.addView(view);
    }

    protected void addFootView(View view) {
        mFoot.addView(view);
    }

    /**
     * Needs the content built first, since mSwipeLayout is assigned in onLoadingCreateView.
     */
    public void setIsRefreshSwitch(boolean isopen) {
        mSwipeLayout.setSwitch(isopen);
    }

    protected void initSwipeRefreshLayout(SwipeRefreshLayout swipeLayout) {
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    public RelativeLayout getViewRoot() {
        return mRoot;
    }

    public boolean isMoreData() {
        return isMoreData;
    }

    protected GridView onCreateGridView() {
        GridView gridview = new GridView(getActivity());
        gridview.setBackgroundColor(getResources().getColor(R.color.white));
        gridview.setNumColumns(2);
        return gridview;
    }

    public void setMoreData(boolean isMoreData) {
        this.isMoreData = isMoreData;
    }

    /**
     * Installs the load-more scroll listener, lets the subclass fill the grid, then picks grid or
     * empty view from the adapter count; with no adapter the visibility is left unchanged.
     */
    public void paddingGridData() {
        mGridView.setOnScrollListener(mGridScrollListener);
        onPaddingGridData(mGridView);
        ListAdapter adapter = mGridView.getAdapter();
        if (adapter != null) {
            choiceSwitch(adapter.getCount());
        }
    }

    private void timeOut() {
        mSwipeLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSwipeLayout.setRefreshing(false);
            }
        }, 15000);
    }

    /**
     * A count of 0 shows the empty text in place of the grid.
     */
    public void choiceSwitch(int count) {
        if (count == 0) {
            emptyView.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            mGridView.setVisibility(View.VISIBLE);
        }
    }

    protected View paddingEmptyView() {
        TextView textView = new TextView(getActivity());
        textView.setText("亲，暂无数据哟~");
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        fl.gravity = Gravity.CENTER;
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(fl);
        return textView;
    }

    protected void onGridPullDownToRefresh(GridView gridView) {

    }

    protected void onPaddingGridData(GridView gridView) {

    }

    protected void onGridLastItemVisible(GridView gridView) {

    }

    public int gotoFirstPage() {
        pageIndex = 1;
        return pageIndex;
    }

    public int gotoNextPage() {
        pageIndex++;
        return pageIndex;
    }

    public int getPage() {
        return pageIndex;
    }

    @Override
    public void onRefresh() {
        // Called by the refresh layout on a pull; the spinner keeps running after the hook until
        // refreshOver is called.
        mGridView.postDelayed(new Runnable() {
            @Override
            public void run() {
                onGridPullDownToRefresh(mGridView);
                choiceSwitch(mGridView.getCount());
            }
        }, mDelayed);
    }

    /**
     * 刷新完成
     */
    public void refreshOver() {
        mSwipeLayout.setRefreshing(false);
    }

    // item滚动监听
    class GridScrollListener implements AbsListView.OnScrollListener {
        /**
         * -1 means the grid is not at its bottom; on arrival it stores the first visible index so
         * further onScroll calls at the bottom fire the hook only once, and it resets to -1 once
         * the grid scrolls away.
         */
        private int mFirstVisibleItem = -1;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (mOnGridScrollListener != null) {
                mOnGridScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, final int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            GridView gridView = (GridView) view;
            int itemsLastIndex = gridView.getLastVisiblePosition();
            // Counts as the bottom only when the last item is visible and the grid holds more
            // items than fit: 10 items with 6 visible gives 9 >= 6, while 4 items all visible
            // gives 3 < 4, so short grids never load more.
            if (itemsLastIndex == gridView.getCount() - 1 && itemsLastIndex >= visibleItemCount) {
                if (mFirstVisibleItem != firstVisibleItem) {
                    if (mFirstVisibleItem == -1) {
                        mFirstVisibleItem = firstVisibleItem;
                        if (mSwipeLayout.isRefreshing()) {
                            mSwipeLayout.setRefreshing(false);
                        }
                        // The spinner shows while the load-more hook is pending; the subclass
                        // stops it through refreshOver.
                        mSwipeLayout.setRefreshing(true);
                        mGridView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onGridLastItemVisible(mGridView);
                            }
                        }, mDelayed);
                    }
                }
            } else {
                mFirstVisibleItem = -1;
            }

            // Forwarded on every scroll callback, whether or not the bottom was reached.
            if (mOnGridScrollListener != null) {
                mOnGridScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    }

    public void setGridScrollListener(OnGridScrollListener gridScrollListener) {
        mOnGridScrollListener = gridScrollListener;
    }

    public interface OnGridScrollListener {
        /**
         * 
         * @param view
         * @param scrollState
         *            AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
         *            AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
         *            AbsListView.OnScrollListener.SCROLL_STATE_FLING
         */
        void onScrollStateChanged(AbsListView view, int scrollState);

        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

}
