package com.soltavex.eready.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.soltavex.eready.module.go_station.BatRecordPagerModule;
import com.soltavex.eready.view.battery.CycleFragment;
import com.soltavex.eready.view.battery.RidingFragment;

public class BatRecordPagerAdapter extends FragmentStatePagerAdapter {

    private Context mContext;

    public BatRecordPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
    }

    @Override
    public int getCount() {
        return BatRecordPagerModule.values().length;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == BatRecordPagerModule.RIDING.ordinal()) {
            return RidingFragment.newInstance();
        } else if (position == BatRecordPagerModule.CYCLE.ordinal()) {
            return CycleFragment.newInstance();
        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getString(BatRecordPagerModule.values()[position].getTitleResId());
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
