package com.synodex.sdk.config;

import com.synodex.sdk.core.data.DeviceInfoProvider;

final class LogRetryTask implements Runnable {
    public void run() {
        // the country is still unknown: look it up and send the device info again
        if (SdkUtils.isBlank(DeviceInfoProvider.getInstance().getCountryCode())) {
            new LogInitTask().run();
        }
    }
}
