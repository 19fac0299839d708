/*
 * Binds a fixed list of CycleStatisticData records to rows of item_cycle_record_list, one row per
 * record, in list order. Each row shows the record's cycle_ah, its cycle_start_time formatted by
 * Tools.getMonthString, and a two-decimal estimate derived from cycle_ah. There is no method to
 * replace the list after construction.
 */
package com.soltavex.eready.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.soltavex.eready.R
import com.soltavex.eready.module.go_station.CycleStatisticData
import com.soltavex.eready.tool.Tools

class CycleRecordAdapter(
    private val mContext: Context,
    private val list: List<CycleStatisticData>
) : RecyclerView.Adapter<CycleRecordAdapter.MyViewHolder>() {

    /**
     * Looks up the three TextViews once for each inflated view, so binding a recycled row only
     * sets their text.
     */
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ahValue: TextView = view.findViewById(R.id.ah_value)
        var time: TextView = view.findViewById(R.id.time)
        var estimate: TextView = view.findViewById(R.id.estimate_mileage)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_cycle_record_list, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.ahValue.text = list[position].cycle_ah.toString()
        holder.time.text = Tools.getInstance().getMonthString(list[position].cycle_start_time)
        // The estimate is cycle_ah times 1.1 at two decimals; for example, a cycle_ah of 10 gives
        // "11.00". That text is then passed as the argument to the estimate_mileage string used as
        // a format pattern.
        holder.estimate.text = mContext.getString(R.string.estimate_mileage).format("%.2f".format(list[position].cycle_ah * 1.1))
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
