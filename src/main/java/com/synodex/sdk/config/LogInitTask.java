/*
 * Fetches the country, passing 5000, then sends the device info so it can carry that country;
 * exceptions are only printed.
 */
package com.synodex.sdk.config;

final class LogInitTask implements Runnable {
    public void run() {
        try {
            AdLogQueue.fetchCountry(5000);
            AdLogQueue.sendDeviceInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
