/*
 * Request body naming one scooter by UUID, turned into JSON by JsonUtils.
 */
package com.soltavex.eready.scooterble;

import com.google.gson.annotations.Expose;

import java.util.UUID;

public class GetScooterDlcListInData
{
	@Expose
	public UUID ScooterId;

	public String toJson()
	{
		return JsonUtils.serialize(this);
	}
}
