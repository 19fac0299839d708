/*
 * Shows the battery-record screen as a view pager whose pages come from BatRecordPagerAdapter.
 */
package com.soltavex.eready.view.battery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.soltavex.eready.R;
import com.soltavex.eready.adapter.BatRecordPagerAdapter;

/**
 * The battery-record page: RidingFragment and CycleFragment as two titled pages.
 */
public class BatRecordFragment extends Fragment {

    public static BatRecordFragment newInstance() {
        return new BatRecordFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bat_record, container, false);
        ViewPager pager = view.findViewById(R.id.fragment_bat_record_vp);
        // The child fragment manager is used because the pages live inside this fragment. That
        // ties their lifecycle to it, so they are removed when this page is removed.
        pager.setAdapter(new BatRecordPagerAdapter(getChildFragmentManager(), getActivity()));
        return view;
    }
}
