/*
 * Shows a scooter's battery cycle usage. It first looks up the scooter from the logged-in user's
 * licence plate, then draws the last twelve full months of amp-hour use as a bar chart with month
 * labels, an average and an estimated mileage, and lists the cycle records for one calendar year.
 * The lookup stores the scooter id in a field that each later statistics request reads, so the
 * year dialog only queries a real scooter once that lookup has replied. The selected year is one
 * field shared by the picker, its arrow buttons, the confirm button and the initial yearly
 * request. Every request is asynchronous, and its success callback returns early once the fragment
 * is no longer added.
 */
package com.soltavex.eready.view.battery;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.soltavex.eready.R;
import com.soltavex.eready.adapter.CycleRecordAdapter;
import com.soltavex.eready.manager.UserInfoManager;
import com.soltavex.eready.module.go_station.CycleStatisticData;
import com.soltavex.eready.module.go_station.ScooterStatusData;
import com.soltavex.eready.module.user_info.UserLoginInfo;
import com.soltavex.eready.network.NetworkManager;
import com.soltavex.eready.network.ereadyApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Objects;

/**
 * Built through newInstance with no arguments, so all shown data comes from network replies
 * started when the view is created.
 */
public class CycleFragment extends Fragment {
    public static final String TAG = "fragment_tag_cycle";

    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    private final SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy/MM");
    /**
     * Month-only formats: monthFormat fills the period label and apiMonthFormat is what the
     * statistics requests send, so each range goes out at month precision and the day part of
     * start and end only matters for the clamp to today.
     */
    private final SimpleDateFormat apiMonthFormat = new SimpleDateFormat("yyyy-MM");

    private RecyclerView monthRV,recordRV;
    private CycleRecordAdapter cycleRecordAdapter;
    private BarChart barChart;
    private View mView;
    private TextView ahValue,period,estimate,searchYear;

    /**
     * Upper bound of the year picker, read once when the fragment object is built; with YEAR_MIN
     * the picker range is 2020 up to the current year.
     */
    int YEAR_MAX = Calendar.getInstance().get(Calendar.YEAR);
    int YEAR_MIN = 2020;
    /**
     * Sum of cycle_ah over the twelve-month reply; reset before that request and divided by a
     * fixed 12 for the average.
     */
    private double totalConsumption = 0;
    private ArrayList<String> monthList=null;
    /**
     * Year whose records are listed; starts at the current year and is written directly by the
     * picker and the arrows, so a changed value stays even when the dialog is cancelled.
     */
    private int year = YEAR_MAX;


    /**
     * Set only by the scooter lookup reply; null until then, and passed as is to each statistics
     * request.
     */
    private String scooter_id;

    public static CycleFragment newInstance() {
        return new CycleFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager adds the returned view to the
        // container.
        mView = inflater.inflate(R.layout.fragment_cycle, container, false);

        ahValue = mView.findViewById(R.id.ah_value);
        period = mView.findViewById(R.id.period);
        estimate = mView.findViewById(R.id.estimate_mileage);
        barChart = mView.findViewById(R.id.barChart);
        searchYear = mView.findViewById(R.id.searchYear);
        searchYear.setOnClickListener(new View.OnClickListener(

        ) {
            @Override
            public void onClick(View v) {
                // requireNonNull throws if the fragment has no activity when the click arrives.
                LayoutInflater factory = (LayoutInflater) Objects.requireNonNull(getActivity()).getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View view = factory.inflate(R.layout.dialog_search_year, null);

                //NumberPicker
                NumberPicker picker_year = view.findViewById(R.id.dialog_search_year_np);

                //Number Picker Setting
                picker_year.setMinValue(YEAR_MIN);
                picker_year.setMaxValue(YEAR_MAX);
                // The picker opens on the last chosen year, which can differ from the label if the
                // dialog was cancelled after changing it.
                picker_year.setValue(year);

                picker_year.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                        // Writes the shared field at once, not on confirm.
                        year = newValue;
                    }
                });

                view.findViewById(R.id.dialog_search_year_up_iv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Up arrow wraps past the top: one step above YEAR_MAX gives YEAR_MIN
                        // (2020), so the arrows cycle through the picker's range.
                        year++;
                        if(year == YEAR_MAX + 1) year = YEAR_MIN;
                        picker_year.setValue(year);
                    }
                });
                view.findViewById(R.id.dialog_search_year_down_iv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Down arrow wraps the other way: one step below 2020 gives YEAR_MAX.
                        year--;
                        if(year == YEAR_MIN - 1) year = YEAR_MAX;
                        picker_year.setValue(year);
                    }
                });

                final Dialog monthDialog = new Dialog(getActivity());
                monthDialog.setContentView(view);
                // Transparent window background so only the dialog layout's own background shows.
                monthDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                monthDialog.show();

                //Dialog Cancel
                view.findViewById(R.id.dialog_search_year_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        monthDialog.dismiss();
                    }
                });

                //Dialog Confirm
                view.findViewById(R.id.dialog_search_year_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The label takes the confirmed year before the range is built from the
                        // same field.
                        searchYear.setText(String.valueOf(year));
                        monthDialog.dismiss();

                        Calendar end = Calendar.getInstance();
                        Calendar start = Calendar.getInstance();

                        // Start becomes the first day of January in the chosen year, keeping the
                        // current time of day.
                        start.set(start.DATE,1);
                        start.set(start.MONTH,Calendar.JANUARY);
                        start.set(Calendar.YEAR,year);

                        end.set(Calendar.YEAR, year);

                        // For the current year, the range ends at the previous month. In January,
                        // month -1 rolls end back to December of the year before the chosen one.
                        // add steps back a whole month, whatever today's day is.
                        if (year == YEAR_MAX)
                            end.add(Calendar.MONTH, -1);
                        else {
                            // For a past year the end month is the calendar's last month,
                            // December.
                            end.set(Calendar.MONTH, end.getActualMaximum(Calendar.MONTH));
                        }
                        // End moves to the last day of its month, such as 31 for December or 28 or
                        // 29 for February.
                        end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));
                        Date today = Calendar.getInstance().getTime();
                        // Clamp so the range never ends after the current moment.
                        if (end.getTime().getTime() > today.getTime()) {
                            end.setTime(today);
                        }
                        ereadyApi.getInstance().scooterCycleStatistics(requireActivity(),
                                scooter_id,
                                apiMonthFormat.format(start.getTime()),
                                apiMonthFormat.format(end.getTime()),
                                new NetworkManager.NetworkManagerListener<CycleStatisticData[]>() {
                                    @Override
                                    public void onSucceed(CycleStatisticData[] response) {
                                        // the screen was left before the reply
                                        if(!isAdded())
                                            return;
                                        // Each reply replaces the adapter rather than updating the
                                        // old one, so the list holds only the chosen year's
                                        // records.
                                        cycleRecordAdapter = new CycleRecordAdapter(requireActivity(), Arrays.asList(response));
                                        recordRV.setAdapter(cycleRecordAdapter);
                                        cycleRecordAdapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onFail(String errorMsg, boolean isConnectionFailure) {
                                    }
                                });


                    }
                });
            }
        });
        // Vertical list of cycle records; its adapter is only set from the statistics replies.
        recordRV = mView.findViewById(R.id.record_rv);
        recordRV.setLayoutManager(new LinearLayoutManager(getActivity()));

        monthRV = mView.findViewById(R.id.monthRV);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false);
        monthRV.setLayoutManager(mLayoutManager);

        // The three statistics requests start only from this reply, because they need the scooter
        // id it returns.
        ereadyApi.getInstance().getScooterUser(
                requireActivity(),
                UserInfoManager.getInstance().getUserInfo(requireActivity()).getScootersData().getS_licence_plate(),
                new NetworkManager.NetworkManagerListener<ScooterStatusData>() {
                    @Override
                    public void onSucceed(ScooterStatusData response) {
                        // requireActivity and getString below throw once the fragment is detached,
                        // so the reply is dropped then.
                        if(!isAdded())
                            return;
                        scooter_id = response.getS_scooter_id();

                        Calendar start = Calendar.getInstance();
                        // Start is the current month one year back, so start and end span 12
                        // months (stepped back with add, so 29 February does not become 1 March).
                        start.add(Calendar.YEAR, -1);
                        Calendar end = Calendar.getInstance();
                        // End is the previous month (in January, December of the previous year).
                        // add steps back a whole month, whatever today's day is.
                        end.add(Calendar.MONTH, -1);
                        // Fills the period string resource with both months formatted as yyyy/MM.
                        period.setText(String.format(getString(R.string.period), monthFormat.format(start.getTime()), monthFormat.format(end.getTime())));

                        // Shows the selected year, which is the current year on first load.
                        searchYear.setText(String.valueOf(year));

                        // Reset because the field lives as long as the fragment object, so a
                        // repeated view creation would otherwise add to an earlier total.
                        totalConsumption = 0;
                        final ArrayList<String> monthList = new ArrayList<>();
                        // Builds month numbers 1 to 12 counting back from end's zero-based month:
                        // with end in March (MONTH 2), i = 0..2 give 3, 2, 1, i = 3 gives 2 - 3 +
                        // 12 + 1 = 12, and so on down to 4 at i = 11.
                        for (int i = 0; i < 12; i++) {
                            if (end.get(Calendar.MONTH) - i < 0) {
                                monthList.add(String.valueOf((end.get(Calendar.MONTH) - i) + 12 + 1));
                            } else {
                                monthList.add(String.valueOf((end.get(Calendar.MONTH)) - i + 1));
                            }
                        }
                        // Reversed so labels m1 to m12 run oldest to newest, in the March example
                        // 4 through 12, then 1, 2, 3.
                        Collections.reverse(monthList);
                        ((TextView) mView.findViewById(R.id.m1)).setText(monthList.get(0));
                        ((TextView) mView.findViewById(R.id.m2)).setText(monthList.get(1));
                        ((TextView) mView.findViewById(R.id.m3)).setText(monthList.get(2));
                        ((TextView) mView.findViewById(R.id.m4)).setText(monthList.get(3));
                        ((TextView) mView.findViewById(R.id.m5)).setText(monthList.get(4));
                        ((TextView) mView.findViewById(R.id.m6)).setText(monthList.get(5));
                        ((TextView) mView.findViewById(R.id.m7)).setText(monthList.get(6));
                        ((TextView) mView.findViewById(R.id.m8)).setText(monthList.get(7));
                        ((TextView) mView.findViewById(R.id.m9)).setText(monthList.get(8));
                        ((TextView) mView.findViewById(R.id.m10)).setText(monthList.get(9));
                        ((TextView) mView.findViewById(R.id.m11)).setText(monthList.get(10));
                        ((TextView) mView.findViewById(R.id.m12)).setText(monthList.get(11));

                        // Twelve-month request from start's month to end's month, both sent as
                        // yyyy-MM.
                        ereadyApi.getInstance().scooterCycleStatistics(requireActivity(),
                                scooter_id,
                                apiMonthFormat.format(start.getTime()),
                                apiMonthFormat.format(end.getTime()),
                                new NetworkManager.NetworkManagerListener<CycleStatisticData[]>() {
                                    @Override
                                    public void onSucceed(CycleStatisticData[] response) {
                                        if(!isAdded())
                                            return;
                                        final ArrayList<BarEntry> barEntries = new ArrayList<>();
                                        // Bar i takes the reply element counted from the end, so
                                        // the bars run in reverse of the reply order, while the
                                        // sum uses every element.
                                        for (int i = 0; i < response.length; i++) {
                                            totalConsumption += response[i].getCycle_ah();
                                            barEntries.add(new BarEntry(i, (float) response[response.length - i - 1].getCycle_ah()));
                                        }
                                        // Average over a fixed 12 whatever the reply length: a
                                        // total of 24 Ah shows 2.00, and the estimate shows 24 /
                                        // 12 * 1.1 = 2.20.
                                        ahValue.setText(String.format("%.2f", (totalConsumption / 12)));
                                        estimate.setText(String.format(getString(R.string.estimate_mileage), String.format("%.2f", (totalConsumption / 12) * 1.1)));

                                        BarDataSet barDataSet = new BarDataSet(barEntries, "ah");
                                        barDataSet.setColor(ContextCompat.getColor(requireActivity(), R.color.green_9d));
                                        BarData barData = new BarData(barDataSet);
                                        // Half of each x unit, leaving gaps between bars placed at
                                        // x = 0, 1, 2 and so on.
                                        barData.setBarWidth(0.5f);

                                        barChart.setData(barData);
                                        barChart.getDescription().setEnabled(false);
                                        barChart.getLegend().setEnabled(false);

                                        barChart.setBackgroundColor(ContextCompat.getColor(requireActivity(), android.R.color.transparent)); //設置背景顏色
                                        barChart.setScaleEnabled(false); //設置縮放
                                        barChart.setTouchEnabled(false); //設置觸碰事件
                                        barChart.getXAxis().setEnabled(false); //Hide X AXIS

                                        barChart.getAxisLeft().setEnabled(false);
                                        // Text the chart shows while it has no data set.
                                        barChart.setNoDataText("目前沒有數據");
                                        barChart.setNoDataTextColor(ContextCompat.getColor(requireActivity(), R.color.green_9d));

                                        barChart.getAxisRight().setTextColor(ContextCompat.getColor(requireActivity(), R.color.gray_cf)); //設置右Y軸文字顏色
                                    }

                                    @Override
                                    public void onFail(String errorMsg, boolean isConnectionFailure) {
                                    }
                                });

                        // Yearly record request for the initial list, built the same way as on
                        // confirm but from year, so the list shows the selected year while the
                        // chart shows the last twelve months.
                        Date today = Calendar.getInstance().getTime();
                        Calendar yearEnd = Calendar.getInstance();
                        Calendar yearStart = Calendar.getInstance();

                        yearStart.set(yearStart.DATE,1);
                        yearStart.set(yearStart.MONTH,Calendar.JANUARY);
                        yearStart.set(Calendar.YEAR,year);

                        yearEnd.set(Calendar.YEAR, year);

                        // As in the year dialog, add steps back a whole month.
                        if (year == YEAR_MAX)
                            yearEnd.add(Calendar.MONTH, -1);
                        else {
                            yearEnd.set(Calendar.MONTH, yearEnd.getActualMaximum(Calendar.MONTH));
                        }
                        yearEnd.set(Calendar.DAY_OF_MONTH, yearEnd.getActualMaximum(Calendar.DAY_OF_MONTH));
                        if (yearEnd.getTime().getTime() > today.getTime()) {
                            yearEnd.setTime(today);
                        }
                        ereadyApi.getInstance().scooterCycleStatistics(requireActivity(),
                                scooter_id,
                                apiMonthFormat.format(yearStart.getTime()),
                                apiMonthFormat.format(yearEnd.getTime()),
                                new NetworkManager.NetworkManagerListener<CycleStatisticData[]>() {
                                    @Override
                                    public void onSucceed(CycleStatisticData[] response) {
                                        if(!isAdded())
                                            return;
                                        // Same list update as after confirming a year; whichever
                                        // of the two replies arrives last decides what the list
                                        // shows.
                                        cycleRecordAdapter = new CycleRecordAdapter(requireActivity(), Arrays.asList(response));
                                        recordRV.setAdapter(cycleRecordAdapter);
                                        cycleRecordAdapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onFail(String errorMsg, boolean isConnectionFailure) {
                                    }
                                });
                    }

                    @Override
                    public void onFail(String errorMsg, boolean isConnectionFailure) {

                    }
                });

        // Returned before any reply arrives; the labels, chart and list are filled in later by the
        // callbacks.
        return mView;
    }

}
