package com.lanrato.riversdk.net.okhttp.plus.body;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import sdk.shared.core.net.http.client.callback.UploadListener;

/**
 * Wraps a request body and tells the UploadListener how many bytes have been written as they go.
 */
public class ProgressRequestBody extends RequestBody {
    private final RequestBody requestBody;
    private final UploadListener uploadListener;

    public ProgressRequestBody(RequestBody requestBody, UploadListener uploadListener) {
        this.requestBody = requestBody;
        this.uploadListener = uploadListener;
    }

    public static ProgressRequestBody create(RequestBody requestBody, UploadListener uploadListener) {
        return new ProgressRequestBody(requestBody, uploadListener);
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        final long contentLength = contentLength();
        BufferedSink progressSink = Okio.buffer(new ForwardingSink(sink) {
            private long bytesWritten = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                bytesWritten += byteCount;
                if (uploadListener != null) {
                    uploadListener.onProgress(bytesWritten, contentLength);
                }
            }
        });
        requestBody.writeTo(progressSink);
        progressSink.flush();
    }
}
