package com.talrino.mobile.olivegarden.common.ocfframework.talrino.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talrino.mobile.olivegarden.common.ocfframework.common.ui.interfaces.ITabId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one back stack of fragments per tab of a BaseTabActivity, all in the activity's fragment
 * manager and tab container. Only the top fragment of the selected tab is shown; the others stay
 * added but hidden, so their state survives tab switches. A tab's root fragment comes from
 * BaseTabActivity.getRootFragmentForTab the first time the tab is selected.
 * <p>
 * Tags: a root fragment is tagged with the tab's unique name (e.g. "ORDER"), a pushed fragment with
 * "NAME_depth_ClassName", so a tag tells both the tab and the screen.
 */
public class TabFragmentManager {

    private static final String STATE_SELECTED_TAB = "TabFragmentManager.selectedTab";
    private static final String STATE_STACK = "TabFragmentManager.stack.";

    private final BaseTabActivity mActivity;
    private final FragmentManager mFragmentManager;
    private final int mContainerId;
    private final ITabId[] mTabs;
    private final Map<String, List<Fragment>> mStacks = new HashMap<>();
    private ITabId mSelectedTab;

    TabFragmentManager(BaseTabActivity activity, int containerId, ITabId[] tabs) {
        mActivity = activity;
        mFragmentManager = activity.getSupportFragmentManager();
        mContainerId = containerId;
        mTabs = tabs;
    }

    public ITabId getSelectedTab() {
        return mSelectedTab;
    }

    /**
     * The fragment on top of the selected tab, or null before a tab is selected.
     */
    public Fragment getCurrentTabFragment() {
        return mSelectedTab == null ? null : getFragmentInTab(mSelectedTab);
    }

    /**
     * The fragment on top of the given tab, or null when the tab was never opened.
     */
    public Fragment getFragmentInTab(ITabId tabId) {
        List<Fragment> stack = getStack(tabId);
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /**
     * Shows the tab. With reload its stack is dropped and a fresh root fragment is created, so
     * the root reads the current state again; without it the tab shows where it was left.
     */
    public void selectTab(ITabId tabId, boolean reload) {
        if (tabId == null) {
            return;
        }
        boolean sameTab = mSelectedTab != null && isSameTab(mSelectedTab, tabId);
        List<Fragment> stack = getStack(tabId);
        if (sameTab && !reload && !stack.isEmpty()) {
            return;
        }
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        Fragment current = getCurrentTabFragment();
        if (!sameTab && current != null) {
            transaction.hide(current);
        }
        if (reload) {
            for (Fragment fragment : stack) {
                transaction.remove(fragment);
            }
            stack.clear();
        }
        mSelectedTab = tabId;
        if (stack.isEmpty()) {
            push(transaction, stack, mActivity.getRootFragmentForTab(tabId), mContainerId);
        } else {
            transaction.show(stack.get(stack.size() - 1));
        }
        transaction.commitAllowingStateLoss();
        mActivity.selectTabInLayout(tabId);
    }

    /**
     * Pushes the fragment on the selected tab; the fragment below it is hidden until it is popped.
     */
    public void addFragmentInCurrentTab(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        if (mSelectedTab == null) {
            selectTab(mActivity.getDefaultTabId(), false);
        }
        List<Fragment> stack = getStack(mSelectedTab);
        if (stack.contains(fragment)) {
            return;
        }
        FragmentTransaction transaction = mFragmentManager.beginTransaction().setReorderingAllowed(true);
        if (!stack.isEmpty()) {
            transaction.hide(stack.get(stack.size() - 1));
        }
        push(transaction, stack, fragment, mContainerId);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Replaces the whole content of the selected tab with the fragment, which becomes the tab's
     * root. It goes into containerId when the activity layout has that view outside the tab
     * container (a view inside the removed fragments cannot hold it), else into the tab container.
     */
    public void replaceFragmentInTab(int containerId, Fragment fragment) {
        if (fragment == null) {
            return;
        }
        if (mSelectedTab == null) {
            selectTab(mActivity.getDefaultTabId(), false);
        }
        List<Fragment> stack = getStack(mSelectedTab);
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        for (Fragment old : stack) {
            transaction.remove(old);
        }
        stack.clear();
        push(transaction, stack, fragment, isOutsideTabContainer(containerId) ? containerId : mContainerId);
        transaction.commitAllowingStateLoss();
    }

    public void popFragmentInCurrentTab() {
        popFragmentInTab(mSelectedTab);
    }

    /**
     * Removes the top fragment of the tab. The root fragment is never popped. Pops and pushes made in one pass
     * run together, so a fragment shown and covered again in between (pop then push) is not resumed.
     */
    public void popFragmentInTab(ITabId tabId) {
        if (tabId == null) {
            return;
        }
        List<Fragment> stack = getStack(tabId);
        if (stack.size() < 2) {
            return;
        }
        FragmentTransaction transaction = mFragmentManager.beginTransaction().setReorderingAllowed(true);
        transaction.remove(stack.remove(stack.size() - 1));
        if (isSameTab(tabId, mSelectedTab)) {
            transaction.show(stack.get(stack.size() - 1));
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Pops the tab back to its root fragment and selects it.
     */
    public void clearStackInTabAndSelect(ITabId tabId) {
        if (tabId == null) {
            return;
        }
        List<Fragment> stack = getStack(tabId);
        if (stack.size() > 1) {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            while (stack.size() > 1) {
                transaction.remove(stack.remove(stack.size() - 1));
            }
            if (isSameTab(tabId, mSelectedTab)) {
                transaction.show(stack.get(0));
            }
            transaction.commitAllowingStateLoss();
        }
        selectTab(tabId, false);
    }

    /**
     * Back to the home tab's root: every other tab is emptied (its root is created anew when it is
     * selected again) and the home tab is popped to its root and selected.
     */
    public void clearAllStackExceptHome() {
        ITabId home = mActivity.getDefaultTabId();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        boolean changed = false;
        for (ITabId tab : mTabs) {
            if (isSameTab(tab, home)) {
                continue;
            }
            List<Fragment> stack = getStack(tab);
            for (Fragment fragment : stack) {
                transaction.remove(fragment);
                changed = true;
            }
            stack.clear();
        }
        if (changed) {
            if (mSelectedTab != null && !isSameTab(mSelectedTab, home)) {
                mSelectedTab = null;
            }
            transaction.commitAllowingStateLoss();
        }
        clearStackInTabAndSelect(home);
    }

    /**
     * Saves the selected tab and the tags of every stack; the fragments themselves are saved by
     * the fragment manager.
     */
    void saveState(Bundle outState) {
        if (mSelectedTab != null) {
            outState.putString(STATE_SELECTED_TAB, mSelectedTab.getUniqueTabIdName());
        }
        for (ITabId tab : mTabs) {
            ArrayList<String> tags = new ArrayList<>();
            for (Fragment fragment : getStack(tab)) {
                tags.add(fragment.getTag());
            }
            outState.putStringArrayList(STATE_STACK + tab.getUniqueTabIdName(), tags);
        }
    }

    /**
     * Rebuilds the stacks from the fragments the fragment manager restored and returns the name
     * of the tab that was selected, or null.
     */
    String restoreState(Bundle savedState) {
        for (ITabId tab : mTabs) {
            List<String> tags = savedState.getStringArrayList(STATE_STACK + tab.getUniqueTabIdName());
            if (tags == null) {
                continue;
            }
            List<Fragment> stack = getStack(tab);
            for (String tag : tags) {
                Fragment fragment = mFragmentManager.findFragmentByTag(tag);
                if (fragment != null) {
                    stack.add(fragment);
                }
            }
        }
        return savedState.getString(STATE_SELECTED_TAB);
    }

    private void push(FragmentTransaction transaction, List<Fragment> stack, Fragment fragment, int containerId) {
        String name = mSelectedTab.getUniqueTabIdName();
        String tag = stack.isEmpty() ? name
                : name + "_" + stack.size() + "_" + fragment.getClass().getSimpleName();
        stack.add(fragment);
        transaction.add(containerId, fragment, tag);
    }

    private boolean isOutsideTabContainer(int viewId) {
        View view = mActivity.findViewById(viewId);
        View tabContainer = mActivity.findViewById(mContainerId);
        if (view == null || view == tabContainer) {
            return false;
        }
        for (ViewParent parent = view.getParent(); parent != null; parent = parent.getParent()) {
            if (parent == tabContainer) {
                return false;
            }
        }
        return true;
    }

    private List<Fragment> getStack(ITabId tabId) {
        String name = tabId.getUniqueTabIdName();
        List<Fragment> stack = mStacks.get(name);
        if (stack == null) {
            stack = new ArrayList<>();
            mStacks.put(name, stack);
        }
        return stack;
    }

    private static boolean isSameTab(ITabId first, ITabId second) {
        return first != null && second != null
                && first.getUniqueTabIdName().equals(second.getUniqueTabIdName());
    }
}
