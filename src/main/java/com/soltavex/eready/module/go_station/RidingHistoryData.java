/*
 * Gson-mapped entry of one riding history record: where a swap took place (coordinates as
 * doubles), its ids and source code, its snapshot time, power consumption and vm_name. Values come
 * only from parsing, with no setters.
 */
package com.soltavex.eready.module.go_station;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RidingHistoryData implements Serializable {
	@SerializedName("g_lat")
	private double g_lat;
	@SerializedName("g_lng")
	private double g_lng;
	@SerializedName("swap_id")
	private String swap_id;
	/**
	 * swap_source is a raw int code that is not interpreted in this class.
	 */
	@SerializedName("swap_source")
	private int swap_source;
	@SerializedName("location_id")
	private String location_id;
	@SerializedName("snap_time")
	private long snap_time;
	@SerializedName("power_consumption")
	private double power_consumption;
	@SerializedName("vm_name")
	private String vm_name;

	public double getG_lat() {
		return g_lat;
	}

	public double getG_lng() {
		return g_lng;
	}

	public String getSwap_id() {
		return swap_id;
	}

	public int getSwap_source() {
		return swap_source;
	}

	public String getLocation_id() {
		return location_id;
	}

	public long getSnap_time() {
		return snap_time;
	}

	public double getPower_consumption() {
		return power_consumption;
	}

	public String getVm_name() {
		return vm_name;
	}
 }
