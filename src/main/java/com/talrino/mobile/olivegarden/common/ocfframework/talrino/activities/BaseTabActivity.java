package com.talrino.mobile.olivegarden.common.ocfframework.talrino.activities;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.ui.interfaces.ITabId;
import com.google.android.material.tabs.TabLayout;

/**
 * Activity with a TabLayout whose tabs each keep their own fragment back stack (TabFragmentManager)
 * in the layout's tab container (R.id.tab_container). onCreate sets the content view, lets the
 * subclass set up its views and tabs, and opens the saved or default tab. The intent's extras
 * are kept in mTabArguments for the root fragments. Back pops the current tab, then returns to the
 * default tab, then leaves.
 */
public abstract class BaseTabActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener {

    protected Bundle mTabArguments;
    private TabFragmentManager mTabFragmentManager;
    private ITabId[] mTabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentLayoutId());
        mTabArguments = getIntent().getExtras();
        initUi(this);
        mTabs = initTabs();
        mTabFragmentManager = new TabFragmentManager(this, R.id.tab_container, mTabs);
        String selectedTab = null;
        if (savedInstanceState != null) {
            selectedTab = mTabFragmentManager.restoreState(savedInstanceState);
        }
        getTabLayout().addOnTabSelectedListener(this);
        mTabFragmentManager.selectTab(getTabIdByUniqueTabIdName(selectedTab, getDefaultTabId()), false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mTabFragmentManager.saveState(outState);
    }

    public TabFragmentManager getTabFragmentManager() {
        return mTabFragmentManager;
    }

    @Override
    public void onBackPressed() {
        ITabId selected = mTabFragmentManager.getSelectedTab();
        Fragment current = mTabFragmentManager.getCurrentTabFragment();
        if (selected == null) {
            super.onBackPressed();
        } else if (current != null && current.getTag() != null
                && !current.getTag().equals(selected.getUniqueTabIdName())) {
            mTabFragmentManager.popFragmentInCurrentTab();
        } else if (!selected.getUniqueTabIdName().equals(getDefaultTabId().getUniqueTabIdName())) {
            mTabFragmentManager.selectTab(getDefaultTabId(), false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        ITabId tabId = tab.getTag() instanceof ITabId ? (ITabId) tab.getTag() : mTabs[tab.getPosition()];
        mTabFragmentManager.selectTab(tabId, false);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * Marks the tab as selected in the TabLayout when the selection came from code.
     */
    void selectTabInLayout(ITabId tabId) {
        TabLayout tabLayout = getTabLayout();
        for (int position = 0; position < tabLayout.getTabCount(); position++) {
            TabLayout.Tab tab = tabLayout.getTabAt(position);
            Object tag = tab == null ? null : tab.getTag();
            ITabId id = tag instanceof ITabId ? (ITabId) tag
                    : position < mTabs.length ? mTabs[position] : null;
            if (id != null && id.getUniqueTabIdName().equals(tabId.getUniqueTabIdName())) {
                if (!tab.isSelected()) {
                    tab.select();
                }
                return;
            }
        }
    }

    protected abstract int getContentLayoutId();

    protected abstract void initUi(Context context);

    /**
     * Adds the tabs to the TabLayout and returns their ids in tab order.
     */
    protected abstract ITabId[] initTabs();

    public abstract TabLayout getTabLayout();

    /**
     * A new root fragment for the tab; called when the tab is opened or reloaded.
     */
    public abstract Fragment getRootFragmentForTab(ITabId id);

    /**
     * The tab whose unique name is id, or defaultTab when id is null.
     */
    public abstract ITabId getTabIdByUniqueTabIdName(String id, ITabId defaultTab);

    public abstract ITabId getDefaultTabId();
}
