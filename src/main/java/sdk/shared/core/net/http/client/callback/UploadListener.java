package sdk.shared.core.net.http.client.callback;

import okhttp3.Callback;

/**
 * Callback of an upload: hears the bytes of the request body written so far, then the response
 * (or the failure) as an okhttp3.Callback.
 */
public interface UploadListener extends Callback {

    /**
     * @param bytesWritten bytes of the body written so far
     * @param contentLength length of the whole body, -1 when unknown
     */
    void onProgress(long bytesWritten, long contentLength);
}
