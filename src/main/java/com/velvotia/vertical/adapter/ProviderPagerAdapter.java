package com.velvotia.vertical.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.velvotia.serveturelibrary.provider.fragment.AvailableSessionsFragment;
import com.velvotia.vertical.provider.fragment.ProviderSessionsFragment;

/**
 * Two-page provider pager: available sessions at position 0, the provider's own sessions at 1.
 */
public class ProviderPagerAdapter extends FragmentPagerAdapter
{
	/**
	 * Created once per adapter, so getAvailableSessionsFragment returns the instance getItem gives
	 * for position 0.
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
	public int getCount()
	{
		return 2;
	}

	public AvailableSessionsFragment getAvailableSessionsFragment()
	{
		return availableSessionsFragment;
	}

}
