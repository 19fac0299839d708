/*
 * One listener type that joins the scooter data callbacks and the Bluetooth broadcast callback.
 */
package com.soltavex.eready.scooterble;

import galmetia.com.scooterblethd.IScooterDataCmdCallBack;

public interface IMainActCallBack extends IScooterDataCmdCallBack, IStateBtCallBack
{
}
