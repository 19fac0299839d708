/*
 * Binds a fixed list of RidingHistoryData records to rows of item_riding_record_list, in list
 * order. Each row shows a name read from the JSON text in vm_name, the power_consumption value,
 * snap_time formatted by Tools.getDateString, and a two-decimal estimate derived from
 * power_consumption.
 */
package com.soltavex.eready.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.soltavex.eready.R
import com.soltavex.eready.module.go_station.RidingHistoryData
import com.soltavex.eready.tool.Tools
import org.json.JSONObject

class RidingRecordAdapter(
    private val mContext: Context,
    private val list: List<RidingHistoryData>
) : RecyclerView.Adapter<RidingRecordAdapter.MyViewHolder>() {

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var name: TextView = view.findViewById(R.id.name)
        var ahValue: TextView = view.findViewById(R.id.ah_value)
        var time: TextView = view.findViewById(R.id.time)
        var estimate: TextView = view.findViewById(R.id.estimate_mileage)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_riding_record_list, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // vm_name must be JSON object text with a "zh-TW" string entry. Otherwise org.json throws
        // JSONException, so a single malformed record makes this bind throw.
        val name = JSONObject(list[position].vm_name).getString("zh-TW")
        holder.name.text = name
        holder.ahValue.text = list[position].power_consumption.toString()
        holder.time.text = Tools.getInstance().getDateString(list[position].snap_time)
        // The estimate is power_consumption times 1.1 at two decimals; for example, 2.5 becomes
        // "2.75". That text fills the estimate_mileage format.
        holder.estimate.text = mContext.getString(R.string.estimate_mileage).format("%.2f".format(list[position].power_consumption * 1.1))
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
