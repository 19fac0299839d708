/*
 * Request body for the key lookup: a scooter UUID and random bytes, turned into JSON by JsonUtils.
 */
package com.soltavex.eready.scooterble;

import com.google.gson.annotations.Expose;

import java.util.UUID;

public class GetKeyExtInData
{
	@Expose
	public UUID ScooterId;
	@Expose
	public byte[] RandBytes;

	public String toJson()
	{
		return JsonUtils.serialize(this);
	}
}
