package com.synodex.sdk.config;

final class AdLogFlushTask implements Runnable {
    public void run() {
        // one upload for each entry queued now; re-queued entries wait for the next run
        int count = AdLogQueue.logQueue.size();
        for (int i = 0; i < count; i++) {
            new LogUploadTask().run();
        }
    }
}
