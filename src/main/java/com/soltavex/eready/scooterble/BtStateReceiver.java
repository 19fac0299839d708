/*
 * Passes each received intent unchanged to the callback given to setStateBtCallBack; that callback
 * must be set before broadcasts arrive, since onReceive calls it without a null check.
 */
package com.soltavex.eready.scooterble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands each Bluetooth broadcast DemoService registers for to its IStateBtCallBack.
 */
public class BtStateReceiver extends BroadcastReceiver {
    private IStateBtCallBack mStateBtCallBack;

    public void setStateBtCallBack(IStateBtCallBack callBack) {
        mStateBtCallBack = callBack;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mStateBtCallBack.onReceive(intent);
    }
}
