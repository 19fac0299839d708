/*
 * Shows one calendar month of a scooter's riding records. A lookup by the user's licence plate
 * gives the scooter id and a payment state, which sets the text and colour of a status label. That
 * reply then queries the current month's records. A month-picker dialog runs the same query for a
 * chosen year and month, with the end date capped at now. Both query replies fill the same views:
 * the summed power consumption, that sum times 1.1, and the record list in reversed order. The
 * year and month fields are shared by the dialog's pickers and arrow buttons. scooter_id is set
 * only in the lookup reply, so a month search depends on that reply having arrived.
 */
package com.soltavex.eready.view.battery;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltavex.eready.R;
import com.soltavex.eready.adapter.RidingRecordAdapter;
import com.soltavex.eready.manager.UserInfoManager;
import com.soltavex.eready.module.go_station.RidingHistoryData;
import com.soltavex.eready.module.go_station.ScooterStatusData;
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
 * 里程历程
 * */

public class RidingFragment extends Fragment {
    public static final String TAG = "fragment_tag_riding";

    private View mView;
    private TextView status,ahValue,searchMonth,period,estimate;
    /**
     * Used for the period label and for both date parameters of the history query, so the text
     * shown and the range sent always match.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    private final SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy/MM");
    /**
     * Year and 1-based month (1..12) of the selected month; being fields, they keep the last
     * choice across dialog openings.
     */
    private int year;
    private int month;
    /**
     * Fixed when the fragment is constructed; with YEAR_MIN it bounds the year picker and is the
     * wrap point for the year arrows.
     */
    int YEAR_MAX = Calendar.getInstance().get(Calendar.YEAR);
    int YEAR_MIN = 2020;
    private String scooter_id;
    /**
     * Running sum of the records' power consumption for the current query, shown with two
     * decimals.
     */
    private double totalConsumption = 0.0;
    private RecyclerView recordRV;
    private RidingRecordAdapter ridingRecordAdapter;
    private ArrayList<String> monthList = null;

    public static RidingFragment newInstance() {
        return new RidingFragment();
    }

    /**
     * Calendar.MONTH is 0-based, so 1 is added to match the 1..12 range used by the month picker
     * and arrows.
     */
    public RidingFragment() {
        this.year = Calendar.getInstance().get(Calendar.YEAR);
        this.month = Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.fragment_riding, container, false);

        status = mView.findViewById(R.id.status);
        ahValue = mView.findViewById(R.id.ah_value);
        period = mView.findViewById(R.id.period);
        estimate = mView.findViewById(R.id.estimate_mileage);

        searchMonth = mView.findViewById(R.id.searchMonth);
        searchMonth.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onClick(View view) {
                //月份搜索框dialog
                LayoutInflater layoutInflater = (LayoutInflater) Objects.requireNonNull(getActivity()).getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View monthView = layoutInflater.inflate(R.layout.dialog_search_month, null);
                NumberPicker picker_year = monthView.findViewById(R.id.dialog_search_month_year_np);
                picker_year.setMinValue(YEAR_MIN);
                picker_year.setMaxValue(YEAR_MAX);
                // Starts at the field value, so reopening the dialog shows the last picked year,
                // even one picked before a cancel.
                picker_year.setValue(year);
                picker_year.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        // Picker changes are written straight into the field; cancel does not undo
                        // them.
                        year = newVal;
                    }
                });
                NumberPicker picker_month = monthView.findViewById(R.id.dialog_search_month_month_np);
                picker_month.setMinValue(1);
                picker_month.setMaxValue(12);
                picker_month.setValue(month);
                picker_month.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        month = newVal;
                    }
                });
                monthView.findViewById(R.id.dialog_search_month_year_up_iv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Wraps around: one step up from YEAR_MAX gives YEAR_MIN, and the picker
                        // is moved to match.
                        year = year + 1;
                        if(year == YEAR_MAX + 1){
                            year = YEAR_MIN;
                        }
                        picker_year.setValue(year);
                    }
                });
                monthView.findViewById(R.id.dialog_search_month_year_down_iv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Wraps the other way: one step down from YEAR_MIN gives YEAR_MAX.
                        year = year - 1;
                        if(year == YEAR_MIN - 1){
                            year = YEAR_MAX;
                        }
                        picker_year.setValue(year);
                    }
                });
                monthView.findViewById(R.id.dialog_search_month_month_up_iv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Month 12 plus one wraps to 1.
                        month = month + 1;
                        if(month == 13){
                            month = 1;
                        }
                        picker_month.setValue(month);
                    }
                });
                monthView.findViewById(R.id.dialog_search_month_month_down_iv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Month 1 minus one wraps to 12.
                        month = month - 1;
                        if(month == 0){
                            month = 12;
                        }
                        picker_month.setValue(month);
                    }
                });
                Dialog monthDialog = new Dialog(getActivity());
                monthDialog.setContentView(monthView);
                // A transparent window background lets the dialog layout's own background show
                // instead of the default frame.
                monthDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                monthDialog.show();
                monthView.findViewById(R.id.dialog_search_month_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        monthDialog.dismiss();
                    }
                });
                monthView.findViewById(R.id.dialog_search_month_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Month is zero-padded, so month 3 shows as "03" after the year and a
                        // spaced slash.
                        searchMonth.setText(year + " / " + String.format("%02d",month));
                        monthDialog.dismiss();
                        // Start is day 1 of the chosen month; the time of day is left as now, but
                        // only the date part is formatted and sent.
                        Calendar calendarStart = Calendar.getInstance();
                        calendarStart.set(Calendar.YEAR, year);
                        calendarStart.set(Calendar.MONTH, month-1);
                        calendarStart.set(Calendar.DAY_OF_MONTH, 1);
                        Calendar calendarEnd = Calendar.getInstance();
                        calendarEnd.set(Calendar.YEAR, year);
                        // Day 1 first, so that setting a short month does not roll into the next.
                        calendarEnd.set(Calendar.DAY_OF_MONTH, 1);
                        calendarEnd.set(Calendar.MONTH, month-1);
                        // getActualMaximum gives the month's real length, e.g. 28 for month 2 of a
                        // non-leap year, 31 for month 1.
                        calendarEnd.set(Calendar.DAY_OF_MONTH, calendarEnd.getActualMaximum(Calendar.DAY_OF_MONTH));
                        Date d = Calendar.getInstance().getTime();
                        // For the current month the end is cut back to now, so the range stops at
                        // today instead of the month's last day.
                        if(calendarEnd.getTime().getTime() > d.getTime()){
                            calendarEnd.setTime(d);
                        }
                        period.setText(String.format(getString(R.string.period), dateFormat.format(calendarStart.getTime()), dateFormat.format(calendarEnd.getTime())));
                        // Resets the sum before each query; each reply starts it from zero again,
                        // so two pending queries don't add into one total.
                        totalConsumption  = 0.0;
                        ereadyApi.getInstance().scooterRidingHistories(requireActivity(),
                                scooter_id,
                                dateFormat.format(calendarStart.getTime()),
                                dateFormat.format(calendarEnd.getTime()),
                                new NetworkManager.NetworkManagerListener<RidingHistoryData[]>() {
                                    @SuppressLint("DefaultLocale")
                                    @Override
                                    public void onSucceed(RidingHistoryData[] ridingHistoryData) {
                                        // the screen was left before the reply
                                        if(!isAdded())
                                            return;
                                        // Sums every returned record; an empty array leaves the
                                        // total at 0 and the label at "0.00".
                                        totalConsumption = 0.0;
                                        for(RidingHistoryData riding: ridingHistoryData){
                                            totalConsumption += riding.getPower_consumption();
                                        }
                                        ahValue.setText(String.format("%.2f", totalConsumption));
                                        // The estimate is the total times 1.1, e.g. a total of 10
                                        // shows as "11.00".
                                        estimate.setText(String.format(getString(R.string.estimate_mileage), String.format("%.2f", totalConsumption * 1.1)));
                                        // Arrays.asList is a view backed by the array, so this
                                        // reverses the array itself; the adapter below then lists
                                        // the last returned record first.
                                        Collections.reverse(Arrays.asList(ridingHistoryData));
                                        // A new adapter is built for each reply, replacing the
                                        // previous month's list.
                                        ridingRecordAdapter = new RidingRecordAdapter(requireActivity(), Arrays.asList(ridingHistoryData));
                                        recordRV.setAdapter(ridingRecordAdapter);
                                        ridingRecordAdapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onFail(String failMSG, boolean isNetworkError) {

                                    }
                        });
                    }
                });
            }
        });
        // Set up before the lookup reply can arrive, since both history replies attach adapters to
        // this list.
        recordRV = mView.findViewById(R.id.record_rv);
        recordRV.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The licence plate comes from the stored user info; requireNonNull throws if none is
        // stored.
        ereadyApi.getInstance().getScooterUser(requireActivity(), Objects.requireNonNull(UserInfoManager.getInstance().getUserInfo(requireActivity())).getScootersData().getS_licence_plate(), new NetworkManager.NetworkManagerListener<ScooterStatusData>() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onSucceed(ScooterStatusData scooterStatusData) {
                // Skips all view updates when the fragment was removed before the reply came back.
                if(!isAdded())
                    return;
                // The scooter id is kept for this reply's query and for later month searches from
                // the dialog.
                scooter_id = scooterStatusData.getS_scooter_id();
                // Payment states 1 to 5 each pick a label text and colour; any other value leaves
                // the status label as laid out.
                switch (scooterStatusData.getPayment_state()) {
                    case 1:
                        status.setText(R.string.status_normal);
                        status.setTextColor(requireActivity().getColor(R.color.normal));
                        break;
                    case 2:
                        status.setText(R.string.status_expiring);
                        status.setTextColor(requireActivity().getColor(R.color.expiring));
                        break;
                    case 3:
                        status.setText(R.string.status_overdue);
                        status.setTextColor(requireActivity().getColor(R.color.overdue));
                        break;
                    case 4:
                        status.setText(R.string.status_seriously_overdue);
                        status.setTextColor(requireActivity().getColor(R.color.seriously_overdue));
                        break;
                    case 5:
                        status.setText(R.string.status_stopped);
                        status.setTextColor(requireActivity().getColor(R.color.stopped));
                }
                // Start of the default range is day 1 of the current month; the end is the current
                // moment.
                Calendar calendarStart = Calendar.getInstance();
                calendarStart.set(Calendar.DAY_OF_MONTH, 1);
                Date date = Calendar.getInstance().getTime();
                period.setText(String.format(getString(R.string.period), dateFormat.format(calendarStart.getTime()), dateFormat.format(date)));
                // The label starts as "yyyy/MM" for the current month; after a dialog search it
                // uses the "year / MM" form instead.
                searchMonth.setText(monthFormat.format(date));
                totalConsumption  = 0.0;
                // Runs only after scooter_id is set above, so the first query always carries the
                // looked-up id.
                ereadyApi.getInstance().scooterRidingHistories(requireActivity(),
                        scooter_id,
                        dateFormat.format(calendarStart.getTime()),
                        dateFormat.format(date),
                        new NetworkManager.NetworkManagerListener<RidingHistoryData[]>() {
                            @SuppressLint("DefaultLocale")
                            @Override
                            public void onSucceed(RidingHistoryData[] ridingHistoryData) {
                                if(!isAdded())
                                    return;
                                // Sum restarted here as well, so a late reply does not add onto
                                // another query's total.
                                totalConsumption = 0.0;
                                for(RidingHistoryData riding: ridingHistoryData){
                                    totalConsumption += riding.getPower_consumption();
                                }
                                ahValue.setText(String.format("%.2f", totalConsumption));
                                estimate.setText(String.format(getString(R.string.estimate_mileage), String.format("%.2f", totalConsumption * 1.1)));
                                // Reverses the backing array in place, so the newest order is
                                // passed to the adapter.
                                Collections.reverse(Arrays.asList(ridingHistoryData));
                                ridingRecordAdapter = new RidingRecordAdapter(requireActivity(), Arrays.asList(ridingHistoryData));
                                recordRV.setAdapter(ridingRecordAdapter);
                                ridingRecordAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onFail(String failMSG, boolean isNetworkError) {

                            }
                });
            }

            @Override
            public void onFail(String failMSG, boolean isNetworkError) {

            }
        });

        // Only the layout is returned here; the status, totals and list fill in later as replies
        // arrive.
        return mView;
    }
}
