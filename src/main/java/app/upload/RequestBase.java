package app.upload;

import android.util.Pair;

import java.io.File;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Base of the upload requests: keeps the client, the url, the headers, the form fields and the
 * files that the caller sets; a subclass builds the request from them.
 */
public abstract class RequestBase {
    protected final OkHttpClient client;
    protected String url;
    protected Map<String, String> headers;
    protected Map<String, String> formFields;
    protected Pair<String, File>[] files;

    public RequestBase(OkHttpClient client) {
        this.client = client;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setFormFields(Map<String, String> formFields) {
        this.formFields = formFields;
    }

    @SafeVarargs
    public final void setFiles(Pair<String, File>... files) {
        this.files = files;
    }

    abstract Request createRequest();

    public Call enqueueUpload(Callback callback) {
        Call call = client.newCall(createRequest());
        call.enqueue(callback);
        return call;
    }

    protected void addHeaders(Request.Builder requestBuilder, Map<String, String> headers) {
        if (headers != null && !headers.isEmpty()) {
            for (String key : headers.keySet()) {
                requestBuilder.addHeader(key, headers.get(key));
            }
        }
    }
}
