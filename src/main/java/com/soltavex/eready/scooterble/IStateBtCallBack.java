/*
 * Callback that is passed one broadcast Intent at a time.
 */
package com.soltavex.eready.scooterble;

import android.content.Intent;

public interface IStateBtCallBack {
    public void onReceive(Intent intent);
}
