/*
 * Orders cut-out images newest first by comparing rhs to lhs; both timestamps must be set.
 */
package com.pelrario.ghostinphotoprank.fragment;

import java.util.Comparator;

public class NewestFirstComparator implements Comparator<CutImage> {
	@Override
	public int compare(CutImage lhs, CutImage rhs) {
		return rhs.getTimestamp().compareTo(lhs.getTimestamp());
	}
}
