/*
 * Hosts a search screen: a text field above a two-page ViewPager of post results and user results.
 * onCreate inflates the layout, initViews looks up the views, and setupListeners wires the tabs,
 * the pager and the text field. Pressing Enter calls doSearch, which sends the trimmed keyword
 * only to the fragment of the page now shown, cast to BlockSelectListener. The page-change
 * listener keeps currentPosition and the tab highlight in step with the pager. The adapter writes
 * the fragment instances it attaches back into the shared list, so doSearch reaches the fragments
 * that are actually on screen.
 */
package com.ixtania.founqforum.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.fragment.PostSearchFragment;
import app.fragment.UserSearchFragment;

import callback.BlockSelectListener;

import com.ixtania.founqforum.R;

import java.util.ArrayList;
import java.util.List;

import compat.ColorUtil;

public class SearchActivity extends BaseActivity implements PostSearchFragment.OnFragmentInteractionListener, UserSearchFragment.InteractionListener {
    private TextView tabOneText;
    private TextView tabTwoText;
    private ImageView tabOneLine;
    private ImageView tabTwoLine;

    private ViewPager viewPager;
    /**
     * Shared with SearchPagerAdapter: index 0 is the post search page and index 1 the user search
     * page, and the adapter overwrites entries with the instances the FragmentManager returns.
     */
    private List<Fragment> fragments;
    /**
     * Index of the page now shown, updated by onPageSelected; doSearch uses it to choose which
     * fragment receives the keyword.
     */
    private int currentPosition = 0;

    private EditText searchEdit;
    private ImageView clearButton;
    /**
     * Last non-empty trimmed query sent to a page; blank input leaves it as it was.
     */
    private String keyword;

    private void initViews() {
        searchEdit = findViewById(R.id.et_search);
        clearButton = findViewById(R.id.iv_pwd_clear);
        viewPager = findViewById(R.id.viewPager);

        tabOneText = findViewById(R.id.tv_tab_1);
        tabTwoText = findViewById(R.id.tv_tab_2);
        tabOneLine = findViewById(R.id.iv_shortline_1);
        tabTwoLine = findViewById(R.id.iv_shortline_2);
    }

    private void setupListeners() {
        tabOneText.setOnClickListener(new SearchTabClickListener(0));
        tabTwoText.setOnClickListener(new SearchTabClickListener(1));

        fragments = new ArrayList<>();
        fragments.add(PostSearchFragment.newInstance(null, null));
        fragments.add(UserSearchFragment.newInstance(null, null));

        // Both pages stay attached once they are created, so each keeps its own results when the
        // user switches tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new SearchActivity.SearchPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.setCurrentItem(0);  // 设置当前为第0页
        // Added after setCurrentItem(0), so no selection callback fires for the first page; the
        // initial tab look comes from the layout, and currentPosition starts at 0 from its
        // initializer.
        viewPager.addOnPageChangeListener(new SearchActivity.SearchPageChangeListener());

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while the field holds text; GONE removes it from the
                // layout when the field is empty.
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });

        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Only the key-up of Enter searches, so one press runs a single search rather than
                // one on key-down and another on key-up; other keys are ignored. Returning false
                // lets the field still handle the key itself.
                if (keyEvent.getAction() == KeyEvent.ACTION_UP)
                    if (i == KeyEvent.KEYCODE_ENTER) {
                        doSearch();
                    }
                return false;
            }
        });
    }

    /**
     * Blank or whitespace-only input does nothing. Each fragment in the list must implement
     * BlockSelectListener, or the cast throws ClassCastException. Example: typing "  cats " with
     * the users tab showing sends "cats" to fragments.get(1) only, and the posts page gets nothing
     * until a search is run on it.
     */
    public void doSearch() {
        String key = searchEdit.getText().toString().trim();
        if (!key.isEmpty()) {
            keyword = key;
            BlockSelectListener searchPage = (BlockSelectListener) fragments.get(currentPosition);
            searchPage.onSelected(keyword);
        }
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ibtn_return) {
            finish();
        } else if (id == R.id.iv_pwd_clear) {
            // Emptying the field also hides the clear button, through the text watcher's
            // afterTextChanged.
            searchEdit.setText("");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        initViews();
        setupListeners();
    }

    /**
     * Moves the pager to the page index given at construction; the highlight and currentPosition
     * update through SearchPageChangeListener.
     */
    class SearchTabClickListener implements View.OnClickListener {
        private int position = 0;

        private SearchTabClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(position);
        }
    }

    class SearchPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }

        @Override
        public void onPageSelected(int i) {
            currentPosition = i;

            // The selected tab gets the primary color and a visible underline. The other tab gets
            // a fixed ARGB color int and an INVISIBLE underline, which keeps its space; positions
            // other than 0 and 1 change nothing here, though currentPosition is still updated.
            if (i == 0) {
                tabOneText.setTextColor(ColorUtil.getColor(SearchActivity.this, R.color.colorPrimary));
                tabTwoText.setTextColor(-8816520);

                tabOneLine.setVisibility(View.VISIBLE);
                tabTwoLine.setVisibility(View.INVISIBLE);

            } else if (i == 1) {
                tabOneText.setTextColor(-8816520);
                tabTwoText.setTextColor(ColorUtil.getColor(SearchActivity.this, R.color.colorPrimary));

                tabOneLine.setVisibility(View.INVISIBLE);
                tabTwoLine.setVisibility(View.VISIBLE);
            }
        }
    }

    class SearchPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public SearchPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Replaces the list entry with the fragment the FragmentManager actually attached, which
         * after the activity is re-created is the restored instance rather than the one built in
         * setupListeners. Without this, doSearch would call a fragment that is not on screen.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // Keeps the default, which reports pages as unchanged, so the pager never rebuilds
            // them on a data change.
            return super.getItemPosition(object);
        }
    }
}
