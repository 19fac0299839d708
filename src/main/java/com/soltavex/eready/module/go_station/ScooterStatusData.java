/*
 * Gson-mapped status of one scooter: its id, a state update time, a payment state code with its
 * own update time, and a battery count. Numbers missing from the reply stay 0.
 */
package com.soltavex.eready.module.go_station;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ScooterStatusData implements Serializable {
	@SerializedName("s_scooter_id")
	private String s_scooter_id;
	@SerializedName("state_update_time")
	private long state_update_time;
	/**
	 * The payment state is kept as a raw int with no meaning assigned in this class.
	 */
	@SerializedName("payment_state")
	private int payment_state;
	@SerializedName("payment_state_update_time")
	private long payment_state_update_time;
	@SerializedName("battery_count")
	private int battery_count;

	public String getS_scooter_id() {
		return s_scooter_id;
	}

	public long getState_update_time() {
		return state_update_time;
	}

	public int getPayment_state() {
		return payment_state;
	}

	public long getPayment_state_update_time() {
		return payment_state_update_time;
	}

	public int getBattery_count() {
		return battery_count;
	}
}
