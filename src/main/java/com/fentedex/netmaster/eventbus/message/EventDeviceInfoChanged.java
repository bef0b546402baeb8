package com.fentedex.netmaster.eventbus.message;

import com.fentedex.netmaster.database.DeviceBean;

/**
 * A stored device whose remark or known state was just changed in its info dialog.
 */
public class EventDeviceInfoChanged {
    public DeviceBean deviceInfo;

    public EventDeviceInfoChanged(DeviceBean deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
