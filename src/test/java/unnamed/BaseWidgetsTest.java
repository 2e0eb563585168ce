package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class BaseWidgetsTest {

    @Test
    public void backgroundTaskWorksOffTheMainThreadAndDeliversOnIt() throws Exception {
        final Thread mainThread = Thread.currentThread();
        final AtomicReference<Thread> preThread = new AtomicReference<Thread>();
        final AtomicReference<Thread> workThread = new AtomicReference<Thread>();
        final AtomicReference<Thread> postThread = new AtomicReference<Thread>();
        final AtomicReference<String> result = new AtomicReference<String>();

        new BackgroundTask<Integer, Void, String>() {
            @Override
            protected void onPreExecute() {
                preThread.set(Thread.currentThread());
            }

            @Override
            protected String doInBackground(Integer... params) {
                workThread.set(Thread.currentThread());
                return "scanned " + params[0];
            }

            @Override
            protected void onPostExecute(String s) {
                postThread.set(Thread.currentThread());
                result.set(s);
            }
        }.execute(7);

        assertSame(mainThread, preThread.get());
        for (int i = 0; i < 500 && result.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("scanned 7", result.get());
        assertNotSame(mainThread, workThread.get());
        assertSame(mainThread, postThread.get());
    }

    @Test
    public void secureValueRoundTripsThroughTextSafeCipherText() {
        String secret = "Pässwört 1234 ✓";
        SecureValue encrypted = new SecureValue(SecureValue.MODE_ENCRYPT, secret);
        String stored = encrypted.getContent();
        assertFalse(stored.contains("1234"));
        assertTrue(stored.matches("[A-Za-z0-9+/=]+"));

        SecureValue decrypted = new SecureValue(SecureValue.MODE_DECRYPT, stored);
        assertEquals(secret, decrypted.getContent());
        assertEquals(encrypted.getDigest(), decrypted.getDigest());
    }
}
