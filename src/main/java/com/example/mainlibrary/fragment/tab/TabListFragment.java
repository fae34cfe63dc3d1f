package com.example.mainlibrary.fragment.tab;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mainlibrary.R;
import com.example.mainlibrary.fragment.LoadingFragment;
import com.example.mainlibrary.utils.common.StringUtil;

/**
 * List fragment with pull-down refresh, paging and an empty-data hint.
 */
public class TabListFragment extends LoadingFragment implements SwipeRefreshLayout.OnRefreshListener
{
	protected LinearLayout mHead;
	protected LinearLayout mFoot;
	private RelativeLayout mRoot;
	protected SwitchRefreshLayout mSwipeLayout;
	protected ListView mListView;
	private int pageIndex = 1;
	private ListScrollListener mListScrollListener = new ListScrollListener();
	private boolean isMoreData = true;
	private int mDelayed = 800;
	private boolean isPredictPadding = true;
	private boolean isRefresh = true;
	//shown on the root layout when the list has no data
	private View emptyView;
	
	public TabListFragment(boolean momentInit)
	{
		super(momentInit);
	}
	
	@Override
	public View onLoadingCreateView(LayoutInflater inflater,	ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated without a parent, so layout params from the XML root are not applied; the root
		// must be a RelativeLayout or the cast below fails.
		View root= inflater.inflate(R.layout.fragment_tab_list, null);
		mRoot = (RelativeLayout)root;
		mHead = (LinearLayout) root.findViewById(R.id.layout_head);
		mFoot = (LinearLayout) root.findViewById(R.id.layout_foot);
	    mSwipeLayout = (SwitchRefreshLayout) root.findViewById(R.id.swipe_container);
	    initSwipeRefreshLayout( mSwipeLayout );
	    mListView = onCreateListView();
		// The empty view is added to the root, not the swipe layout, so it can sit centred over
		// the list; it starts hidden and only choiceSwitch shows it.
		mRoot.addView( emptyView = paddingEmptyView() );
		mSwipeLayout.addView(mListView, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) );
		emptyView.setVisibility(View.GONE);
		return root;
	}
	
	protected void addHeadView(View view)
	{
		mHead.addView(view);
	}
	
	protected void addFootView(View view)
	{
		mFoot.addView(view);
	}
	
	
	/**
	 * Turns the pull-down refresh on or off.
	 * @param isopen	true: on, false: off
	 */
	public void setIsRefreshSwitch(boolean isopen)
	{
		mSwipeLayout.setSwitch(isopen);
	}
	
	public void setIsRefresh(boolean isRefresh)
	{
		this.isRefresh = isRefresh;
	}
	
	protected ListView onCreateListView()
	{
		ListView listView = new ListView(getActivity());
		listView.setCacheColorHint(Color.parseColor("#00000000"));
		listView.setFooterDividersEnabled(false);
		listView.setHeaderDividersEnabled(false);
		listView.setSmoothScrollbarEnabled(true); 
		listView.setDivider(null);
		return listView;
	}
	
	protected void initSwipeRefreshLayout( SwipeRefreshLayout swipeLayout )
	{
		swipeLayout.setOnRefreshListener( this );
		swipeLayout.setColorSchemeResources( android.R.color.holo_blue_bright,
				android.R.color.holo_green_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_light );
	}
	
	public RelativeLayout getViewRoot()
	{
		return mRoot;
	}
	
	public boolean isMoreData()
	{
		return isMoreData;
	}
	
	public void setMoreData(boolean isMoreData)
	{
		this.isMoreData = isMoreData;
	}
	
	public void setPredictPadding(boolean isPredictPadding)
	{
		this.isPredictPadding = isPredictPadding;
	}
	
	public void paddingListData()
	{	//the scroll listener is bound again on every fill so reaching the bottom keeps loading more
		// With prediction off, the scroll listener is not bound and the empty view is not updated
		// here.
		if( isPredictPadding )
		{
			mListView.setOnScrollListener( mListScrollListener );
			onPaddingListData( mListView );
			ListAdapter adapter = mListView.getAdapter();
			if ( adapter != null )
			{
				// An adapter with zero items shows the empty view; a null adapter leaves it as it
				// was.
				choiceSwitch( adapter.getCount() );
			}
		}
		else
		{
			onPaddingListData( mListView );
		}
	}
	
	/**
	 * Shows the empty view when there is no data, hides it otherwise.
	 */
	public void choiceSwitch( int count )
	{
		if ( count == 0 )
		{
			if ( emptyView != null )
			{
				emptyView.setVisibility(View.VISIBLE);
			}
		} 
		else
		{
			if ( emptyView != null )
			{
				emptyView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Read only by paddingEmptyView while the view is being created, so later changes do not
	 * update a view that already exists.
	 */
	String emptyStr;
	/**
	 * Must be set before the view is created to take effect.
	 * @param emptyStr
	 */
	protected void setEmptyStr(String emptyStr)
	{
		this.emptyStr = emptyStr;
	}
	
	
	protected View paddingEmptyView()
	{
		TextView textView = new TextView(getActivity());
		if ( StringUtil.isEmpty(emptyStr) )
		{
			textView.setText("\u4eb2\uff0c\u6682\u65e0\u6570\u636e\u54df~");
		} 
		else
		{
			textView.setText(emptyStr);
		}
		RelativeLayout.LayoutParams fl = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
		fl.addRule(RelativeLayout.CENTER_IN_PARENT);
		textView.setLayoutParams(fl);
		return textView;
	}
	
	public ListScrollListener getListScrollListener() 
	{
		return mListScrollListener;
	}
	
	protected void onListPullDownToRefresh(ListView listView){}
	protected void onPaddingListData(ListView listView) {}
	protected void onListLastItemVisible(ListView listView) {}

	/**
	 * Pages count from 1; gotoNextPage only increments, so callers reset with gotoFirstPage on
	 * refresh.
	 */
	public int gotoFirstPage() 
	{
		pageIndex = 1;
		return pageIndex;
	}
	public int gotoNextPage()
	{
		++pageIndex;
		return pageIndex;
	}
	public int getPage() 
	{
		return pageIndex;
	}
	/**
	 * Triggers loading of more items once the last item becomes visible.
	 */
	class ListScrollListener implements AbsListView.OnScrollListener 
	{
		private int mFirstVisibleItem = -1;
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) 
		{
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,	int visibleItemCount, int totalItemCount) 
		{
			ListView listView = (ListView) view;
			int index = listView.getLastVisiblePosition();
			// Fires when the last item is visible, also when the whole list fits on screen; an
			// empty list (no adapter yet) never triggers loading more.
			if (index == listView.getCount() - 1 && visibleItemCount > 0)
			{
				//fire only once until the list leaves the bottom again
				if( mFirstVisibleItem != firstVisibleItem && mFirstVisibleItem == -1 )
				{
					mFirstVisibleItem = firstVisibleItem;
					if ( mSwipeLayout.isRefreshing() )
					{
						mSwipeLayout.setRefreshing( false );
					}
					mSwipeLayout.setRefreshing( true );
					// onListLastItemVisible runs mDelayed (800 ms) later on the UI thread, after
					// the spinner is already visible, unless the view is gone by then.
					mListView.postDelayed( new Runnable()
					{
						@Override
						public void run()
						{
							if( !isDestroyView() )
							{
								onListLastItemVisible( mListView );
							}
						}
					}, mDelayed );
				}
			} 
			else
			{
				mFirstVisibleItem = -1;
			}
		}
	}
	
	/**
	 * Ends a refresh and cancels the pending network-timeout hint; the boolean overload only sets
	 * the spinner and leaves the timer running until the next pull-down replaces it.
	 */
	public void refreshOver()
	{
		mSwipeLayout.setRefreshing(false);
		loaderCancel();
	}
	
	public void refreshOver( boolean isOver )
	{
		mSwipeLayout.setRefreshing(isOver);
	}
	
	@Override
	public void onRefresh()
	{
		if ( isRefresh )
		{
			mListView.postDelayed( new Runnable()
			{
				@Override
				public void run()
				{
					// Each pull-down starts a 10 second timer before the hook, so a refreshOver()
					// inside it cancels it; otherwise the spinner stops and a network hint is shown.
					// Nothing runs if the view is gone by then.
					if( isDestroyView() )
					{
						return;
					}
					timeOut();
					onListPullDownToRefresh(mListView);
					choiceSwitch(mListView.getCount());
				}
			}, mDelayed);
		} 
		else
		{	//refresh not allowed, stop the spinner
			mSwipeLayout.setRefreshing( false );
		}
	}
	//stops the spinner and shows a network hint if the refresh does not finish in time
	private Handler   mhandler;
	private Runnable  mRunnable;
	private void timeOut() 
	{
		// The pending timer of an earlier pull-down is removed before a new Handler replaces it.
		loaderCancel();
		mhandler = new Handler();
		mRunnable =new Runnable(){
			@Override
			public void run() {
				// The timer may fire after the view is gone; touching mSwipeLayout then is
				// skipped.
				if( !isDestroyView() )
				{
					mSwipeLayout.setRefreshing(false);
					Toast.makeText(getActivity(), "\u4eb2\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\uff01", Toast.LENGTH_LONG).show();
				}
			}
		};
		mhandler.postDelayed(mRunnable, 10000);
	}
	private void loaderCancel() 
	{
		if(mhandler != null)
		{
			// A null token removes every pending callback and message on this handler.
			mhandler.removeCallbacksAndMessages(null);
			mhandler =null;
			mRunnable =null;
		}
	}
}
