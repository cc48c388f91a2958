/*
 * Gives a view pager two fixed pages: available sessions at position 0 and the provider's own
 * sessions at 1. instantiateItem overwrites each field with the instance the fragment manager
 * returns, so a fragment restored after recreation replaces the one built at field initialization;
 * only the first page has a getter.
 */
package com.velvotia.vertical.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.velvotia.serveturelibrary.provider.fragment.AvailableSessionsFragment;
import com.velvotia.vertical.provider.fragment.ProviderSessionsFragment;

public class ProviderPagerAdapter extends FragmentPagerAdapter
{
	/**
	 * Created once per adapter and replaced by any instance the fragment manager restores, so
	 * getAvailableSessionsFragment returns the instance shown at position 0.
	 */
	private AvailableSessionsFragment availableSessionsFragment = new AvailableSessionsFragment();
	private ProviderSessionsFragment providerSessionsFragment = new ProviderSessionsFragment();

	public ProviderPagerAdapter(FragmentManager fm)
	{
		super(fm);
	}

	@Override
	public Fragment getItem(int position)
	{
		// Stays null for any position other than 0 or 1; getCount of 2 keeps the pager within that
		// range.
		Fragment fragment = null;

		switch(position)
		{
			case 0: fragment = availableSessionsFragment;
			break;

			case 1: fragment = providerSessionsFragment;
			break;
		}
		
		return fragment;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		// Reuses an already attached fragment for this position when present, calling getItem only
		// otherwise.
		Object item = super.instantiateItem(container, position);

		if(item instanceof AvailableSessionsFragment) availableSessionsFragment = (AvailableSessionsFragment) item;
		else if(item instanceof ProviderSessionsFragment) providerSessionsFragment = (ProviderSessionsFragment) item;

		return item;
	}

	@Override
	public int getCount()
	{
		return 2;
	}

	public AvailableSessionsFragment getAvailableSessionsFragment()
	{
		return availableSessionsFragment;
	}

}
