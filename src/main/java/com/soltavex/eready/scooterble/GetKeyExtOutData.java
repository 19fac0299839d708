/*
 * Key lookup reply holding the encrypted key data and a temporary key, parsed from JSON by
 * JsonUtils.
 */
package com.soltavex.eready.scooterble;

import com.google.gson.annotations.Expose;

public class GetKeyExtOutData
{
	@Expose
	public byte[] EncryptedKeyData;
	@Expose
	public byte[] TmpKey;
	
	public static GetKeyExtOutData fromJson(String data)
	{
		return JsonUtils.deserialize(data, GetKeyExtOutData.class);
	}
}
