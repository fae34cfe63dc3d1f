/*
 * Wraps a subclass's content view in a FrameLayout root that stacks the content, a hidden
 * empty-page layer and a ProgressBar, with the ProgressBar always added last. When the constructor
 * flag is true, the content is built during onCreateView. Otherwise the spinner shows until
 * loadingContent, loadingWithAnimationContent or restartLoadingContent builds it, reusing the
 * inflater, container and bundle kept from onCreateView. onCreateViewRequestData runs at view
 * creation unless setDelayAsyn(true) defers it to a single executeDelayAsyn call. isStop marks the
 * view as destroyed, so queued fades and late loading calls do nothing.
 */
package com.example.mainlibrary.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.baidu.mobstat.StatService;
import com.example.mainlibrary.utils.common.DensityUtil;

public abstract class LoadingFragment extends Fragment {
    /**
     * Added as the last child of mRoot, which the overridden onLayout depends on to centre it.
     */
    protected View mProgressBar = null;
    protected View mContent = null;
    protected FrameLayout mRoot = null;
    FrameLayout mEmptyLayout;
    private ProgressDialog progressDialog;
    /**
     * Set false in onCreateView and true in onDestroyView; volatile, and read by the queued
     * animation handlers and every loading method.
     */
    private volatile boolean isStop = false;
    private boolean launchAnimation = false;//布局加载是否加入动画
    /**
     * When false, onCreateView adds no content and leaves the spinner visible until a loading
     * method runs.
     */
    private boolean mMomentInit = true;//是否立马初始化视图,或者延迟
    private boolean mDelayAsyn = false;//是否延迟数据请求
    public boolean isViewInit = false;//布局是否已经初始化好
    /**
     * Kept from onCreateView so later loading calls can pass the same arguments to
     * onLoadingCreateView.
     */
    LayoutInflater mInflater; 
    ViewGroup mContainer;
    Bundle mSavedInstanceState;
    CreateViewCallBack mCreateViewCallBack;

    public LoadingFragment(boolean isInit) {
        mMomentInit = isInit;
    }

    public View getRoot() {
        return mRoot;
    }
    
    public void setDelayAsyn(boolean delayAsyn) {
        mDelayAsyn = delayAsyn;
    }

    public void setLaunchAnimation(boolean launchAnimation) {
        this.launchAnimation = launchAnimation;
    }
    
    public void setCreateViewCallBack(CreateViewCallBack createViewCallBack){
        mCreateViewCallBack = createViewCallBack;
    }
    
    public interface CreateViewCallBack{
         /**
         * 布局view创建完成回调
         * @param view
         */
        void onCreateViewCallBack(View view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isStop = false;
        mInflater = inflater;
        mContainer = container; 
        mSavedInstanceState = savedInstanceState;
        mRoot = new FrameLayout(getActivity()) {

            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                super.onLayout(changed, left, top, right, bottom);
                // The last child is mProgressBar, added after everything else, and it is forced
                // into a square of side 2w centred in the root; if w comes back as 90 on a
                // 1080x1920 root, rw=540 and rh=960 give bounds 450,870 to 630,1050.
                View child = this.getChildAt(this.getChildCount() - 1);
                int rw = this.getMeasuredWidth() >> 1;
                int w = DensityUtil.dip2px(getActivity(), 30);
                int rh = this.getMeasuredHeight() >> 1;
                child.layout(rw - w, rh - w, rw + w, rh + w);
            }
        };
        mRoot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mProgressBar = new ProgressBar(getActivity());
        if (mMomentInit) {
            isViewInit = true;
            mContent = onLoadingCreateView(inflater, container, savedInstanceState);
            mRoot.addView(mContent);
            // Content already exists, so the spinner is hidden at once.
            mProgressBar.setVisibility(View.GONE);
            if (launchAnimation) {
                // INVISIBLE keeps the content's layout space; the Handler binds to this thread's
                // looper, so the fade runs on a later loop pass after onCreateView returns, and is
                // skipped if the view is destroyed first.
                mContent.setVisibility(View.INVISIBLE);
                new Handler() {
                    @Override
                    public void dispatchMessage(Message msg) {
                        if (!isStop) {
                            loadingAnimation(mContent);
                        }
                    }
                }.sendMessage(new Message());
            }
        }
        // Empty-page layer. It is hidden until emptyPageShow().
        mEmptyLayout = new FrameLayout(getActivity());
        FrameLayout.LayoutParams matchParentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mEmptyLayout.setVisibility(View.GONE);
        // Child order is content (if built), empty layer, then spinner, so later content inserted
        // at index 0 stays beneath the other two and the spinner remains last for onLayout.
        mRoot.addView(mEmptyLayout, matchParentParams);
        mRoot.addView(mProgressBar);

        if (!mDelayAsyn) {
            onCreateViewRequestData();
        }
        if(mCreateViewCallBack != null){
            // The callback receives the wrapping root, not the subclass content.
            mCreateViewCallBack.onCreateViewCallBack(mRoot);
        }
        return mRoot;
    }

    /**
     * Runs the deferred request once and clears the flag, so repeat calls do nothing; called
     * before onCreateView, it clears the flag and onCreateView then requests again.
     */
    public void executeDelayAsyn() {
        if (mDelayAsyn) {
            onCreateViewRequestData();
            mDelayAsyn = false;
        }
    }

    public abstract View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected void onCreateViewRequestData() {
        // 在view创建完成的时候调用,用于请求数据
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * True from onDestroyView until the next onCreateView.
     */
    public boolean isDestroyView() {
        return this.isStop;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isStop = true;
        // After this isLoadingContent reports false, and a later onCreateView rebuilds everything.
        mContent = null;
        mContainer = null;
        mRoot=null;
    }

    public boolean isLoadingContent() {
        return mContent != null;
    }

    protected void onEmptyPageClick(View view) {

    }

    /**
     * Hides the content only if it has already been built.
     */
    public void emptyPageShow() {
        mEmptyLayout.setVisibility(View.VISIBLE);
        if (mContent != null) {
            mContent.setVisibility(View.GONE);
        }
        mProgressBar.setVisibility(View.GONE);
    }

    public void emptyPageHide() {
        mEmptyLayout.setVisibility(View.GONE);
    }

    /**
     * Builds content lazily at index 0 so it sits under the empty layer and spinner; a second call
     * only re-shows the existing content. Returns false without touching views once the view is
     * destroyed.
     */
    public boolean loadingContent() {
        boolean result = true;
        if (!isStop) {
            if (mContent == null) {
                isViewInit = true;
                mContent = onLoadingCreateView(mInflater, mContainer, mSavedInstanceState);
                mRoot.addView(mContent, 0);
            }
            mContent.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
        } else {
            result = false;
        }
        return result;
    }
    
    public boolean loadingWithAnimationContent() {
        boolean result = true;
        Log.v("abc","mContent");
        if (!isStop) {
            if (mContent == null) {
                Log.v("abc","mContent");
                isViewInit = true;
                mContent = onLoadingCreateView(mInflater, mContainer, mSavedInstanceState);
                mRoot.addView(mContent, 0);
                new Handler() {
                    @Override
                    public void dispatchMessage(Message msg) {
                        if (!isStop) {
                            loadingAnimation(mContent);
                        }
                    }
                }.sendMessage(new Message());
            }
            // This runs before the queued message, so a freshly built view starts hidden and is
            // then faded in.
            mContent.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.GONE);
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Sets VISIBLE first because callers leave the content INVISIBLE, then fades from 20% to full
     * opacity over 200 ms.
     */
    protected void loadingAnimation(View content) {
        content.setVisibility(View.VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(0.2f, 1.0f);
        animation.setDuration(200);
        content.startAnimation(animation);
    }

    /**
     * Unlike loadingContent, this always discards any existing content and inflates a fresh one at
     * index 0.
     */
    public boolean restartLoadingContent() {
        boolean result = true;
        if (!isStop) {
            if (mContent != null) {
                mRoot.removeView(mContent);
            }
            isViewInit = true;
            mContent = onLoadingCreateView(mInflater, mContainer, mSavedInstanceState);
            mRoot.addView(mContent, 0);
            mContent.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Does nothing until content exists; the spinner reappears in its centred slot.
     */
    public void showProgressBar() {
        if (mContent != null && mProgressBar != null) {
            mContent.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The dialog is created once and reused; the message is updated even while it is already
     * showing.
     */
    protected void progressStart(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.setMessage(msg);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    protected void progressClose() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        // StatService is told about each pause and resume of this fragment.
        StatService.onPause(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        StatService.onResume(this);
        super.onResume();
    }
}
