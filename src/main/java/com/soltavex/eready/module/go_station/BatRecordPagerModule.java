/*
 * Two pager pages, riding and cycle, each holding the string resource for its tab title;
 * declaration order gives ordinals 0 and 1.
 */
package com.soltavex.eready.module.go_station;

import com.soltavex.eready.R;

public enum BatRecordPagerModule {
	RIDING(R.string.pager_title_riding), CYCLE(R.string.pager_title_cycle);

	private int mTitleResId;

	 BatRecordPagerModule(int resId) {
		 mTitleResId = resId;
	}

	public int getTitleResId() {
		return mTitleResId;
	}
}
