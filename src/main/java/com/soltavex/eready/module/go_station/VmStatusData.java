/*
 * Gson-mapped status of one vm: its g_vm_id, an operation status code and three battery counts,
 * single and pair qualified counts and a total. Every value is read-only and stays 0 when absent.
 */
package com.soltavex.eready.module.go_station;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VmStatusData implements Serializable {
	@SerializedName("g_vm_id")
	private String g_vm_id;
	@SerializedName("operation_status")
	private int operation_status;
	/**
	 * The single and pair counts are separate fields from battery_count, and no relation between
	 * them is enforced here.
	 */
	@SerializedName("qualified_battery_single_count")
	private int qualified_battery_single_count;
	@SerializedName("qualified_battery_pair_count")
	private int qualified_battery_pair_count;
	@SerializedName("battery_count")
	private int battery_count;

	public String getG_vm_id() {
		return g_vm_id;
	}

	public int getOperation_status() {
		return operation_status;
	}

	public int getQualified_battery_single_count() {
		return qualified_battery_single_count;
	}

	public int getQualified_battery_pair_count() {
		return qualified_battery_pair_count;
	}

	public int getBattery_count() {
		return battery_count;
	}
}
