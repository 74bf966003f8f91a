/*
 * Supplies a caller-owned list of fragments to a view pager, one page per list entry, and titles
 * each page with a localized word followed by its index.
 */
package com.pelrario.ghostinphotoprank.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.pelrario.ghostinphotoprank.R;

import java.util.ArrayList;

public class CutPagerAdapter extends FragmentPagerAdapter {
	ArrayList<Fragment> fragments;
	private Context context;

	public CutPagerAdapter(FragmentManager fragmentManager, ArrayList<Fragment> fragments, Context context) {
		super(fragmentManager);
		this.fragments = fragments;
		this.context = context;
	}

	@Override
	public int getCount() {
		return this.fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		StringBuilder sb = new StringBuilder();
		sb.append(this.context.getString(R.string.page));
		sb.append(" ");
		// The raw zero-based position is appended, so if the string resource reads "Page",
		// position 2 gives "Page 2"; the context must be non-null.
		sb.append(position);
		return sb.toString();
	}

	@Override
	public Fragment getItem(int position) {
		return this.fragments.get(position);
	}
}
