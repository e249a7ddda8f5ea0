/*
 * Wraps a response body so that every read through source() adds to a byte count and posts the
 * running total on RxBus. Type and length pass through from the wrapped body. The source is built
 * once and cached, so the count keeps growing across calls instead of restarting.
 */
package com.custom.service.fileDownload.fileload;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

// Download body that posts a FileLoadEvent on RxBus each time bytes are read
public class FileResponseBody extends ResponseBody {
    private final ResponseBody body;
    private BufferedSource source;

    public FileResponseBody(ResponseBody body) {
        this.body = body;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (source == null) source = Okio.buffer(new ForwardingSource(body.source()) {
            private long bytesRead = 0;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long read = super.read(sink, byteCount);
                // A read of 0 and the -1 at end of stream post nothing, so the last event carries
                // the full count.
                if (read > 0) {
                    bytesRead += read;
                    RxBus.getDefault().post(new FileLoadEvent(contentLength(), bytesRead));
                }
                return read;
            }
        });
        return source;
    }
}
