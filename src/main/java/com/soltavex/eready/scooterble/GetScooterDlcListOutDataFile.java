/*
 * One file entry with an ID, a name and its items, which can be turned into JSON, plus a lookup
 * over its items by part of a name.
 */
package com.soltavex.eready.scooterble;

import com.google.gson.annotations.Expose;

import java.util.UUID;

public class GetScooterDlcListOutDataFile
{
	@Expose
	public UUID Id;
	@Expose
	public String Name;
	@Expose
	public GetScooterDlcListOutDataFileItem[] FileItems;
	
	public String toJson()
	{
		return JsonUtils.serialize(this);
	}

    /**
     * Returns the first item, in array order, whose Name contains the given text, or null if none
     * does. For example, "fw" matches an item named "fw_main.bin".
     */
    public GetScooterDlcListOutDataFileItem findFileItem(String name) {
        for (int i=0 ; i<FileItems.length ; ++i) {
            if (FileItems[i].Name.contains(name))
                return FileItems[i];
        }
        return null;
    }
}
