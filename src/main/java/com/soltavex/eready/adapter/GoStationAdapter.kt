/*
 * Fills station list rows and reports taps back to the caller. Each row shows a GoStationData's
 * name, distance, address and full-battery count, plus a status code mapped to a label and a
 * colour. Tapping a row passes that station to onItemClick. The bound list starts as the
 * constructor's list, and setData swaps in a new one and then redraws every row.
 */
package com.soltavex.eready.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.soltavex.eready.R
import com.soltavex.eready.module.go_station.GoStationData

class GoStationAdapter(
    private val mContext: Context,
    private val list: List<GoStationData>,
    private val onItemClick: (targetData: GoStationData) -> Unit
) : RecyclerView.Adapter<GoStationAdapter.MyViewHolder>() {

    /**
     * This is the list that is actually bound and counted. The constructor's list is only its
     * starting value, so after setData the two may differ.
     */
    private var dataList: List<GoStationData> = list

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var title: TextView = view.findViewById(R.id.title)
        var distance: TextView = view.findViewById(R.id.distance)
        var address: TextView = view.findViewById(R.id.address)
        var batteryIcon: ImageView = view.findViewById(R.id.batteryIcon)
        var batteryCount: TextView = view.findViewById(R.id.batteryCount)
        var status: TextView = view.findViewById(R.id.status)
        var layout: ConstraintLayout = view.findViewById(R.id.layout)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_go_station_list, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val data = dataList[position]
        holder.title.text = data.g_name
        holder.distance.text = "${data.distance}公里"
        holder.address.text = "地址:${data.g_address}"
        holder.batteryCount.text = "滿格電池 ${data.battery_count} 顆"
        // A null status, or a code outside "1" to "6", shows no status text, so a recycled row
        // keeps nothing of the station it showed before.
        holder.status.text = ""
        // Status code "1" is shown in colorPrimary, while codes "2" through "6" each get their own
        // label in gray_80.
        data.g_status?.let {
            when (it) {
                "1" -> {
                    holder.status.text = "營運中"
                    holder.status.setTextColor(mContext.getColor(R.color.colorPrimary))
                }
                "2" -> {
                    holder.status.text = "建置中"
                    holder.status.setTextColor(mContext.getColor(R.color.gray_80))
                }
                "3" -> {
                    holder.status.text = "即將啟用"
                    holder.status.setTextColor(mContext.getColor(R.color.gray_80))
                }
                "4" -> {
                    holder.status.text = "維修中"
                    holder.status.setTextColor(mContext.getColor(R.color.gray_80))
                }
                "5" -> {
                    holder.status.text = "其他"
                    holder.status.setTextColor(mContext.getColor(R.color.gray_80))
                }
                "6" -> {
                    holder.status.text = "停止服務"
                    holder.status.setTextColor(mContext.getColor(R.color.gray_80))
                }
            }
        }
        // The listener is replaced on every bind and captures this position's data, so a recycled
        // row reports the station it shows now, not one it showed earlier.
        holder.layout.setOnClickListener {
            onItemClick(data)
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * notifyDataSetChanged rebinds every row because no per-item difference is computed. The
     * passed list is held by reference rather than copied.
     */
    fun setData(list: List<GoStationData>) {
        this.dataList = list
        notifyDataSetChanged()
    }
}
