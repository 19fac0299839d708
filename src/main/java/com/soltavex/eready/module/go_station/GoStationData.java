/*
 * Gson-mapped record for one station, with names and addresses in two language variants,
 * coordinates, status, timestamps and a battery count. Most fields are read-only. Only
 * battery_count, distance and poiType can be set after parsing, so screens can attach their own
 * values.
 */
package com.soltavex.eready.module.go_station;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GoStationData implements Serializable {
	@SerializedName("g_id")
	private String g_id;
	@SerializedName("g_station_id")
	private String g_station_id;
	@SerializedName("g_image")
	private String g_image;
	@SerializedName("g_vm_id_list")
	private String g_vm_id_list;
	@SerializedName("g_name")
	private String g_name;
	@SerializedName("g_name_en")
	private String g_name_en;
	@SerializedName("g_zip")
	private String g_zip;
	@SerializedName("g_address")
	private String g_address;
	@SerializedName("g_address_en")
	private String g_address_en;
	/**
	 * Latitude and longitude stay strings here, unlike the doubles in RidingHistoryData, so they
	 * must be parsed before any numeric use.
	 */
	@SerializedName("g_lat")
	private String g_lat;
	@SerializedName("g_lng")
	private String g_lng;
	@SerializedName("g_status")
	private String g_status;
	@SerializedName("g_changetime")
	private String g_changetime;
	@SerializedName("g_update_timestamp")
	private String g_update_timestamp;
	/**
	 * An int, so a reply without battery_count leaves it at 0.
	 */
	@SerializedName("battery_count")
	private int battery_count;

	private String distance;
	private String poiType;

	public int getBattery_count() {
		return battery_count;
	}

	public void setBattery_count(int battery_count) {
		this.battery_count = battery_count;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	/**
	 * Returns poiType, the value set through setPoiType.
	 */
	public String getType() {
		return poiType;
	}

	public void setPoiType(String poiType) {
		this.poiType = poiType;
	}


	public String getG_id() {
		return g_id;
	}

	public String getG_station_id() {
		return g_station_id;
	}

	public String getG_image() {
		return g_image;
	}

	public String getG_vm_id_list() {
		return g_vm_id_list;
	}

	public String getG_name() {
		return g_name;
	}

	public String getG_name_en() {
		return g_name_en;
	}

	public String getG_zip() {
		return g_zip;
	}

	public String getG_address() {
		return g_address;
	}

	public String getG_address_en() {
		return g_address_en;
	}

	public String getG_status() {
		return g_status;
	}

	public String getG_lat() {
		return g_lat;
	}

	public String getG_lng() {
		return g_lng;
	}

	public String getG_changetime() {
		return g_changetime;
	}

	public String getG_update_timestamp() {
		return g_update_timestamp;
	}

}
