/*
 * Builds a horizontal tab bar above a ViewPager of child fragments, both filled with the same
 * count by paddingViewPagerAndTabs, so tab index and page position match. Tapping a tab moves the
 * pager, and selecting a page scrolls the bar to its tab. The adapter records each LoadingFragment
 * page it creates in mFragments. When scrolling stops, the listener looks up the current page
 * there and releases its deferred loading. The initial page comes from an intent extra read in
 * onCreateView, and paddingViewPagerAndTabs must run after onLoadingCreateView has set the views
 * it uses.
 */
package com.example.mainlibrary.fragment.tab;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.mainlibrary.R;
import com.example.mainlibrary.fragment.LoadingFragment;
import com.example.mainlibrary.utils.common.DensityUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * ViewPager with a scrolling tab bar.
 */
@SuppressLint("ValidFragment")
public abstract class TabsRollFragment extends LoadingFragment
{
	/** Intent extra holding the initial page index */
	public static final String INTENT_KEY_VIEWPAGER_INDEX = "ViewPager_index";
	
	protected CurHorizontalScrollView mHScrollView = null;
	protected ViewPager mPager = null;
	protected ViewPagerAdapter mAdapter;
	/**
	 * Keyed by page position; getItem adds LoadingFragment pages, destroyItem removes them, and
	 * the idle-scroll listener reads them to start deferred loading.
	 */
	protected Map<Integer, LoadingFragment> mFragments = new HashMap<Integer, LoadingFragment>();
	/** Initial page */
	private int pagerPos = 0;
	/**
	 * Stays true until page 1 is first created, letting the first pages load immediately.
	 */
	private boolean isInitFirst = true;
	
	public TabsRollFragment(boolean momentInit)
	{
		super(momentInit);
	}
	
	/** Number of tabs sharing the bar width evenly; not above 0 means tabs are padded instead */
	private int average = -1;
	/**
	 * Read each time a tab view is built, so it only affects tabs built after this call.
	 */
	public void setTopRollBarAverage( int average )
	{
		this.average = average;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Falls back to page 0 when the extra is missing; read before the view is built so
		// paddingViewPagerData can use it.
		pagerPos = getActivity().getIntent().getIntExtra(INTENT_KEY_VIEWPAGER_INDEX, 0);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	 View lineView;
	 @Override
	 public View onLoadingCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState)
	 {
		View root = inflater.inflate( R.layout.fragment_tabs_roll, null );
		mHScrollView = (CurHorizontalScrollView) root.findViewById( R.id.scrollbar_viewpager_HScrollView );
		lineView = root.findViewById( R.id.tabs_roll_them_line );
		mPager = (ViewPager) root.findViewById( R.id.scrollbar_viewpager_ViewPager );
		// Subclasses override getPageLimit to keep more or fewer neighbouring pages alive around
		// the current one.
		mPager.setOffscreenPageLimit( getPageLimit() );
		return root;
	}
	
	public void setOffscreenPageLimit( int limit )
	{
		mPager.setOffscreenPageLimit(limit);
	}
	
	protected int getPageLimit()
	{
		return 2;
	}
	
	/**
	 * Fills the ViewPager and the tabs
	 * @param size
	 */
	public void paddingViewPagerAndTabs( int size )
	{
		// Same size for both keeps tab pos and page position aligned.
		paddingScrollData( size );
		paddingViewPagerData( size );
	}
	
	public void setCursorHorizontalBackgroundColor( int color )
	{
		mHScrollView.setBackgroundColor( color );
	}
	
	public void hideLineView()
	{
		lineView.setVisibility( View.GONE );
	}
	
	public abstract void onTabViewItem( int pos, TextView currentItemView );
	public abstract void onTabViewItem2( int pos, TextView currentItemView );

	public abstract Fragment onViewPagerItem( int position );

	private void paddingViewPagerData( int size )
	{
		// Uses the child fragment manager, so page fragments belong to this fragment.
		mAdapter = new ViewPagerAdapter(getChildFragmentManager(), size);
		mPager.setAdapter(mAdapter);
		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				mHScrollView.scrollToView(position);
			}
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels)
			{
				
			}
			@Override
			public void onPageScrollStateChanged(int state)
			{
				if( state == ViewPager.SCROLL_STATE_IDLE )
				{	//start the deferred loading of the page once scrolling has stopped
					int index = mPager.getCurrentItem();       
					// Pages that were not LoadingFragments, or that were destroyed, are absent
					// here and get nothing.
					LoadingFragment fragment = mFragments.get( new Integer( index ) );
					if( fragment != null )
					{
						fragment.executeDelayAsyn();
					}
				}
			}
		});
		// After the adapter and listener are set, the initial page is selected; the bar itself is
		// scrolled through a Handler message, so it runs on a later pass of the message queue
		// rather than during this call.
		mPager.setCurrentItem( pagerPos );
		Handler handler = new Handler()
		{
			@Override
			public void dispatchMessage(Message msg)
			{
				super.dispatchMessage(msg);
				mHScrollView.scrollToView( pagerPos );
			}
		};
		Message message = new Message();
		handler.sendMessage( message );
	}
	
	private void paddingScrollData( int size )
	{
		mHScrollView.setAdapter(new MyScrollBarAdapter( size ) );
	}
	
	private class MyScrollBarAdapter implements CurHorizontalScrollView.ScrollBarAdapter
	{
		private int mSize;
		public MyScrollBarAdapter( int size )
		{
			mSize = size;
		}
		@Override
		public int getCount()
		{
			return mSize;
		}
		@Override
		public View getItemView(int pos)
		{
			int padding = DensityUtil.dip2px( getActivity() , 18);
			TextView t = new TextView(getActivity());
			// With no average, each tab gets 18dp side padding; otherwise the bar is told to split
			// its width among average tabs, for example 4 tabs sharing it evenly.
			if ( average <= 0 )
			{
				t.setPadding( padding, 0, padding, 0);
			} 
			else
			{
				mHScrollView.setAverage(average);
			}
			t.setGravity(Gravity.CENTER);
			t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			t.setTextColor(getResources().getColor(R.color.black1));
			t.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mHScrollView.scrollToView(v);
					// Maps the tapped view back to its index and scrolls the pager there smoothly.
					mPager.setCurrentItem( mHScrollView.getCurrentPosFromView(v), true);
				}
			});
			onTabViewItem( pos, t );
			Log.e("==", "" + t.getId());
			return t;
		}
	}
	public class ViewPagerAdapter extends FragmentStatePagerAdapter
	{
		private int mSize = 0;
		public ViewPagerAdapter( FragmentManager fm , int size )
		{
			super(fm);
			mSize = size;
		}
		@Override
		public Fragment getItem(int position)
		{
			// A page already in mFragments is reused; otherwise the subclass builds it. For
			// example, with pagerPos 3, pages 0 and 1 load at once the first time, and so does
			// page 3 if it is created before page 1; page 2 waits.
			Fragment fragment = mFragments.get( new Integer( position ) );
			if( fragment == null )
			{
				fragment = onViewPagerItem(position);
				if( fragment instanceof LoadingFragment )
				{
					LoadingFragment loadingFragment = (LoadingFragment) fragment;
					// Only the first creation of pages 0 and 1 and of the initial page loads at
					// once; creating page 1 clears isInitFirst, so every later page, and a rebuilt
					// one, waits for setDelayAsyn to be released when scrolling stops on it.
					if( (position == 0 || position == 1 || position == pagerPos) && isInitFirst )
					{	//pages 0 and 1 and the initial page load right away the first time
						if( position == 1 )
						{
							isInitFirst = false;
						}
					} 
					else
					{	//load later, when the page is shown
						loadingFragment.setDelayAsyn( true );
					}
					mFragments.put( new Integer( position ), loadingFragment );
				}
			}
			return fragment;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			super.destroyItem(container, position, object);
			// Dropping the entry means a rebuilt page goes through onViewPagerItem again and, once
			// isInitFirst is false, starts out delayed.
			if( mFragments.size() > 0 )
			{
				mFragments.remove( new Integer( position ) );
			}
		}
		@Override
		public int getCount()
		{
			return mSize;
		}

	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Releases the page map, adapter and bar references when the fragment is destroyed.
		mFragments.clear();
		mAdapter = null;
		mHScrollView = null;
	}
}
