/*
 * Carries a fragment with two flags, back stack and footer, both true by default. noBackStack and
 * hideFooter clear them and return the same event so calls chain, e.g. new
 * FragmentLaunchedEvent(f).noBackStack().hideFooter().
 */
package com.valdano.cnsayin.events;

import android.support.v4.app.Fragment;

public class FragmentLaunchedEvent
{
	private Fragment fragment;
	private boolean backStack;
	private boolean footer;

	public FragmentLaunchedEvent(Fragment fragment)
	{
		this.fragment = fragment;
		backStack = true;
		footer = true;
	}

	public Fragment getFragment()
	{
		return fragment;
	}

	public FragmentLaunchedEvent noBackStack()
	{
		backStack = false;
		return this;
	}

	public FragmentLaunchedEvent hideFooter()
	{
		footer = false;
		return this;
	}

	public boolean addToBackStack()
	{
		return backStack;
	}

	public boolean showFooter()
	{
		return footer;
	}
}
