/*
 * Reply holding an array of file entries for a scooter, parsed from JSON by JsonUtils.
 */
package com.soltavex.eready.scooterble;

import com.google.gson.annotations.Expose;

public class GetScooterDlcListOutData
{
	@Expose
	public GetScooterDlcListOutDataFile[] Files;
	
	public static GetScooterDlcListOutData fromJson(String data)
	{
		return JsonUtils.deserialize(data, GetScooterDlcListOutData.class);
	}
}
