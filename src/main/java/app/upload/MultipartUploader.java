/*
 * Sends one asynchronous multipart form POST built from the inherited url, headers, form fields
 * and file pairs. The body is assembled first: text fields, then file parts typed by their file
 * name. That body is wrapped in a progress-reporting body, and the resulting request is enqueued
 * on a client derived from the shared one. Only the timeouts of the derived client are changed.
 */
package app.upload;

import android.util.Pair;

import java.io.File;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import sdk.shared.core.net.http.client.callback.UploadListener;

public class MultipartUploader<T> extends RequestBase {
    /**
     * Applied separately to write and to read, so a slow upload may take up to 15 minutes each
     * way.
     */
    private final static int TIMEOUT_MINUTES = 15;

    public MultipartUploader(OkHttpClient client) {
        super(client);
    }

    @Override
    Request createRequest() {
        return null;
    }

    /**
     * Guesses from the file name's extension using the JDK file-name map; a name with no known
     * extension falls back to the generic binary type.
     */
    private String getMimeType(String path) {
        String mimeType = URLConnection.getFileNameMap().getContentTypeFor(path);
        if (mimeType == null) {
            mimeType = "application/octet-stream";
        }
        return mimeType;
    }

    /**
     * The listener is cast to UploadListener for progress, so it must implement both interfaces.
     * The returned Call lets the caller cancel the upload.
     */
    @Override
    public Call enqueueUpload(Callback uploadListener) {
        // form parts
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        addFormFields(bodyBuilder, formFields);
        addFiles(bodyBuilder, files);
        
        // headers
        Request.Builder requestBuilder = new Request.Builder();
        addHeaders(requestBuilder, headers);
        
        // request object
        RequestBody requestBody = com.lanrato.riversdk.net.okhttp.plus.body.ProgressRequestBody.create(bodyBuilder.build(), (UploadListener)uploadListener);
        Request request = requestBuilder.url(url)
                .post(requestBody)
                .build();
        
        // uploads get longer write and read timeouts than the shared client
        Call call;
        // newBuilder keeps the shared client's connection pool and dispatcher, changing only the
        // timeouts: connect 5 seconds, write and read 15 minutes.
        OkHttpClient.Builder clientBuilder = client.newBuilder();
        clientBuilder.connectTimeout(5, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(TIMEOUT_MINUTES, TimeUnit.MINUTES);
        clientBuilder.readTimeout(TIMEOUT_MINUTES, TimeUnit.MINUTES);
        OkHttpClient httpClient = clientBuilder.build();
        call = httpClient.newCall(request);
        // Returns at once; success or failure is reported later to the listener on OkHttp's
        // dispatcher thread.
        call.enqueue(uploadListener);
        
        return call;
    }
    
    /**
     * A null or empty map adds no parts. Each entry otherwise becomes a part whose disposition
     * names the key, and a null media type leaves the part without a Content-Type header.
     */
    private void addFormFields(MultipartBody.Builder bodyBuilder, Map<String, String> fields) {
        if (fields!= null && !fields.isEmpty()) {
            for (String key : fields.keySet()) {
                bodyBuilder.addPart(
                        Headers.of("Content-Disposition", "form-data; name=\"" + key + "\""),
                        RequestBody.create(null, fields.get(key)));
            }
        }
    }

    /**
     * For example, key "avatar" with file photo.png gives name="avatar"; filename="photo.png". If
     * neither fields nor files add a part, building the body fails, since OkHttp needs at least
     * one part.
     */
    private void addFiles(MultipartBody.Builder bodyBuilder, Pair<String, File>... files) {
        if (files == null) {
            throw new IllegalArgumentException("File can not be null");
        }

        for (int i = 0; i < files.length; i++) {
            Pair<String, File> filePair = files[i];
            String fileKeyName = filePair.first;
            File file = filePair.second;
            String fileName = file.getName();
            RequestBody fileBody = RequestBody.create(MediaType.parse(getMimeType(fileName)), file);
            bodyBuilder.addPart(
                    Headers.of("Content-Disposition", "form-data; name=\"" + fileKeyName + "\"; filename=\"" + fileName + "\""),
                    fileBody);
        }
    }


}
