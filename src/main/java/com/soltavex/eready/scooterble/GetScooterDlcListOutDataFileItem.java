/*
 * One named file item with its signature bytes, turned into JSON by JsonUtils.
 */
package com.soltavex.eready.scooterble;

import com.google.gson.annotations.Expose;

public class GetScooterDlcListOutDataFileItem
{
	@Expose
	public String Name;
	@Expose
	public byte[] Signature;
	
	public String toJson()
	{
		return JsonUtils.serialize(this);
	}
}
