package com.pelrario.ghostinphotoprank.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.g;
import androidx.fragment.app.j;

import com.pelrario.ghostinphotoprank.R;

import java.util.ArrayList;

/**
 * Pages are the given fragments, in list order.
 */
public class CutPagerAdapter extends j {
	ArrayList<Fragment> fragments;
	private Context context;

	public CutPagerAdapter(g gVar, ArrayList<Fragment> arrayList, Context context) {
		super(gVar);
		this.fragments = arrayList;
		this.context = context;
	}

	@Override
	public int e() {
		return this.fragments.size();
	}

	@Override
	public CharSequence g(int i) {
		// The page label, a space and the zero-based position, so position 0 gives the label
		// followed by " 0".
		StringBuilder sb = new StringBuilder();
		sb.append(this.context.getString(R.string.page));
		sb.append(" ");
		sb.append(i);
		return sb.toString();
	}

	@Override
	public Fragment u(int i) {
		return this.fragments.get(i);
	}
}
