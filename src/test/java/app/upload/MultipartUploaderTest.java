package app.upload;

import static org.junit.Assert.*;

import android.util.Pair;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import sdk.shared.core.net.http.client.callback.UploadListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MultipartUploaderTest {

    @Test
    public void uploadsFieldsAndFilesWithProgressThenResponse() throws Exception {
        String[] body = new String[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", exchange -> {
            body[0] = exchange.getRequestHeaders().getFirst("X-Token") + "\n" + exchange.getRequestHeaders().getFirst("Content-Type")
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        server.start();
        File dir = Files.createTempDirectory("upload").toFile();
        File image = new File(dir, "a.png"), data = new File(dir, "b.zzq");
        Files.write(image.toPath(), new byte[100000]);
        Files.write(data.toPath(), "payload".getBytes());

        List<String> timeouts = new ArrayList<>();
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            timeouts.add(chain.connectTimeoutMillis() + "/" + chain.writeTimeoutMillis() + "/" + chain.readTimeoutMillis());
            return chain.proceed(chain.request());
        }).build();
        MultipartUploader<Object> uploader = new MultipartUploader<>(client);
        uploader.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/upload");
        uploader.setHeaders(Collections.singletonMap("X-Token", "t1"));
        uploader.setFormFields(Collections.singletonMap("title", "hello"));
        uploader.setFiles(new Pair<>("image", image), new Pair<>("data", data));

        List<String> events = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch done = new CountDownLatch(1);
        uploader.enqueueUpload(new UploadListener() {
            public void onProgress(long bytesWritten, long contentLength) {
                events.add(bytesWritten == contentLength ? "all" : "part");
            }

            public void onResponse(Call call, Response response) throws IOException {
                events.add("response " + response.code() + " " + response.body().string());
                done.countDown();
            }

            public void onFailure(Call call, IOException e) {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        server.stop(0);
        assertEquals("part", events.get(0));
        assertEquals(Arrays.asList("all", "response 200 ok"), events.subList(events.size() - 2, events.size()));
        assertEquals(Collections.singletonList("5000/900000/900000"), timeouts);
        assertTrue(body[0].startsWith("t1\nmultipart/form-data; boundary="));
        assertTrue(body[0].contains("form-data; name=\"title\"\r\nContent-Length: 5\r\n\r\nhello\r\n"));
        assertTrue(body[0].contains("form-data; name=\"image\"; filename=\"a.png\"\r\nContent-Type: image/png\r\nContent-Length: 100000\r\n"));
        assertTrue(body[0].contains("form-data; name=\"data\"; filename=\"b.zzq\"\r\n"
                + "Content-Type: application/octet-stream\r\nContent-Length: 7\r\n\r\npayload\r\n"));
    }

    @Test
    public void refusesUploadWithoutFiles() {
        MultipartUploader<Object> uploader = new MultipartUploader<>(new OkHttpClient());
        try {
            uploader.enqueueUpload(null);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("File can not be null", e.getMessage());
        }
    }
}
