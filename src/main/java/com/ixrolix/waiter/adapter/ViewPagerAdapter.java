/*
 * Fragments and their titles are kept in two lists at matching indexes and filled by addFragment.
 * During one pager update, instantiateItem and destroyItem queue adds and removes on a single
 * shared transaction. finishUpdate commits that transaction and runs it at once, so each fragment
 * has its view when isViewFromObject compares them. setPrimaryItem moves the menu and the visible
 * hint from the previous current fragment to the new one.
 */
package com.ixrolix.waiter.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of platform fragments with tab titles. Pages are added to the pager's container when shown
 * and removed when dropped, so a new adapter on the same pager never shows the old fragments. Only
 * the current page gets the user-visible hint (and its menu); the pages load their data then.
 */
public class ViewPagerAdapter extends PagerAdapter {

    private final FragmentManager mFragmentManager;
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();
    private FragmentTransaction mCurTransaction;
    private Fragment mCurrentPrimaryItem;

    public ViewPagerAdapter(FragmentManager manager) {
        mFragmentManager = manager;
    }

    public void addFragment(Fragment fragment, String title) {
        mFragmentList.add(fragment);
        mFragmentTitleList.add(title);
    }

    /**
     * The fragment instance that was added at this position.
     */
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentTitleList.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The transaction is opened on first use and shared by every add and remove of the update
        // until finishUpdate commits it and clears the field.
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        Fragment fragment = getItem(position);
        mCurTransaction.add(container.getId(), fragment);
        // A fragment that is not the current page is added with its menu and hint off;
        // setPrimaryItem turns them on once it becomes current.
        if (fragment != mCurrentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        mCurTransaction.remove((Fragment) object);
        // Forgetting a removed fragment means that if the same instance is added again,
        // instantiateItem hides it and setPrimaryItem shows it afresh.
        if (object == mCurrentPrimaryItem) {
            mCurrentPrimaryItem = null;
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // commitAllowingStateLoss avoids an exception when an update runs after the activity
            // has saved its state. executePendingTransactions then applies the adds at once, so
            // the fragment views exist before the pager matches them.
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This comparison works only once the fragment's view exists, which the immediate
        // execution in finishUpdate provides.
        return ((Fragment) object).getView() == view;
    }
}
