/*
 * Supplies a view pager with sessions at position 0, jobs at 1 and, only when the constructor flag
 * is true, a verify page at 2. getItem hands out fragments built in the field initializers, while
 * instantiateItem stores whatever instance the fragment manager actually returns, which after
 * recreation can be a restored one. The flag is set only in the constructor, so the page count
 * stays fixed for the adapter's life.
 */
package com.velvotia.vertical.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.velvotia.vertical.requester.fragment.MainJobsFragment;
import com.velvotia.vertical.requester.fragment.MainSessionsFragment;
import com.velvotia.vertical.requester.fragment.MainVerifyFragment;

public class MainActivityFragmentPagerAdapter extends FragmentPagerAdapter
{
	/**
	 * Each fragment is created once per adapter and replaced by any instance the fragment manager
	 * restores, so the getters below return the instances actually shown.
	 */
	private MainJobsFragment mainJobsFragment = new MainJobsFragment();
	private MainSessionsFragment mainSessionsFragment = new MainSessionsFragment();
	private MainVerifyFragment verifyFragment = new MainVerifyFragment();
	/**
	 * Read only by getCount; when false the pager never asks for position 2.
	 */
	private boolean isVerifyEnabled;

	public MainActivityFragmentPagerAdapter(FragmentManager fm, boolean isVerifyEnabled)
	{
		super(fm);
		this.isVerifyEnabled = isVerifyEnabled;
	}

	@Override
	public Fragment getItem(int position)
	{
		// Stays null for a position outside 0 to 2.
		Fragment fragment = null;

		switch(position)
		{
			case 0: fragment = mainSessionsFragment;
			break;

			case 1: fragment = mainJobsFragment;
			break;

			case 2: fragment = verifyFragment;
			break;
		}
		
		return fragment;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		// The superclass reuses a fragment already attached under this position's tag and calls
		// getItem only when none exists.
		Object item = super.instantiateItem(container, position);

		if(item instanceof MainSessionsFragment) mainSessionsFragment = (MainSessionsFragment) item;
		else if(item instanceof MainJobsFragment) mainJobsFragment = (MainJobsFragment) item;
		else if(item instanceof MainVerifyFragment) verifyFragment = (MainVerifyFragment) item;

		return item;
	}

	@Override
	public int getCount() {
		if(isVerifyEnabled) return 3;

		return 2;
	}

	public MainJobsFragment getMainJobsFragment()
	{
		return mainJobsFragment;
	}

	public MainSessionsFragment getMainSessionsFragment(){
		return mainSessionsFragment;
	}

	public MainVerifyFragment getMainVerifyFragment(){
		return verifyFragment;
	}

}
