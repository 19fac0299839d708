/*
 * Gson-mapped cycle statistics for one scooter: a cycle_ah value plus cycle start and last
 * snapshot times as longs. With no setters, keys missing from the JSON leave the numbers at 0.
 */
package com.soltavex.eready.module.go_station;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CycleStatisticData implements Serializable {
	@SerializedName("scooter_id")
	private String scooter_id;
	@SerializedName("cycle_ah")
	private double cycle_ah;
	@SerializedName("cycle_start_time")
	private long cycle_start_time;
	@SerializedName("last_snap_time")
	private long last_snap_time;

	public String getScooter_id() {
		return scooter_id;
	}

	public double getCycle_ah() {
		return cycle_ah;
	}

	public long getCycle_start_time() {
		return cycle_start_time;
	}

	public long getLast_snap_time() {
		return last_snap_time;
	}
}
