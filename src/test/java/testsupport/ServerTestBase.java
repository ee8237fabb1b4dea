package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanrato.riversdk.core.net.HttpRequestManager;
import com.lanrato.riversdk.net.okhttp.plus.model.HttpConfig;

import java.util.function.BooleanSupplier;

import gameserver.GameServer;
import okhttp3.Interceptor;

import org.junit.After;
import org.junit.Before;

/** Starts the stubs/ game server and points HttpRequestManager at it through an HttpConfig. */
public abstract class ServerTestBase {

    protected GameServer server;

    @Before
    public void startServer() throws Exception {
        server = new GameServer().start();
        HttpConfig config = new HttpConfig();
        config.setInterceptors(new Interceptor[]{server.interceptor()});
        HttpRequestManager.getInstance().setHttpConfig(config);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (at most ten seconds). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
