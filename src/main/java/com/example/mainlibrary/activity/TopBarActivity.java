package com.example.mainlibrary.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.example.mainlibrary.R;
import com.example.mainlibrary.widget.TopBarLayout;

/**
 * Screen made of a top bar (back area, title, right-hand actions) and one fragment container.
 * The intent extra "title" is shown as the title; "fragment_index" is handed to
 * installSimpleFragment after the subclass has set up its top bar in onCreateView.
 */
public abstract class TopBarActivity extends BaseActivity {
    public static final String INTENT_FRAGMENT_INDEX_KEY = "fragment_index";
    public static final String INTENT_TITLE_KEY = "title";

    private TopBarLayout mTopBar;
    private View mTopBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_bar);
        mTopBarView = findViewById(R.id.top_bar);
        mTopBar = new TopBarLayout(mTopBarView);
        mTopBar.setTitle(getIntent().getStringExtra(INTENT_TITLE_KEY));
        onCreateView(mTopBar);
        installSimpleFragment(getIntent().getIntExtra(INTENT_FRAGMENT_INDEX_KEY, -1));
    }

    /** Called once the layout is set, before installSimpleFragment. */
    protected abstract void onCreateView(TopBarLayout topBar);

    /** Puts the screen's fragment in place; subclasses choose it from the index. */
    protected void installSimpleFragment(int index) {
    }

    protected void replaceFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.top_bar_content, fragment)
                .commitAllowingStateLoss();
    }

    public TopBarLayout getTopBar() {
        return mTopBar;
    }

    /** false hides the whole top bar and lets the container take its space; true shows it. */
    public void SettingTopHide(boolean show) {
        mTopBarView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Shows only the back area; a click cancels and closes the screen. */
    public void showTopBarOnlyBack() {
        mTopBar.showOnlyBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /** Shows only the back area, with the given click action in place of the previous one. */
    public void showTopBarOnlyBack(View.OnClickListener listener) {
        mTopBar.showOnlyBack(listener);
    }
}
