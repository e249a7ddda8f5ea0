/*
 * Immutable event posted by FileResponseBody. total is the body's contentLength, which OkHttp
 * gives as -1 when the length is unknown. progress is the running count, not the size of one read.
 */
package com.custom.service.fileDownload.fileload;

// Bytes read so far of a download of total bytes
public class FileLoadEvent {
    private final long total;
    private final long progress;

    public FileLoadEvent(long total, long progress) {
        this.total = total;
        this.progress = progress;
    }

    public long getTotal() {
        return total;
    }

    public long getProgress() {
        return progress;
    }
}
