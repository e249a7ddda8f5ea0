/*
 * Checks game and file downloading under Robolectric, with a MockWebServer standing in for the
 * remote host. Utils.loadGames and a Worker2 run are driven through the shared preferences holding
 * the game list; FileApi.load is driven directly with FileCallback subclasses;
 * DataManager.getFormatSize is checked on plain numbers. Game and picture payloads are fixed byte
 * arrays shared by the dispatcher and the assertions, and the server is shut down after every
 * test.
 */
package com.custom.utilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.custom.Idle;
import com.custom.service.fileDownload.DataManager;
import com.custom.service.fileDownload.fileload.FileApi;
import com.custom.service.fileDownload.fileload.FileCallback;
import com.custom.tasks.Worker2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.ResponseBody;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;
import retrofit2.Call;

@RunWith(RobolectricTestRunner.class)
public class LoadGamesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final MockWebServer server = new MockWebServer();
    /**
     * Sizes differ so a zip and a picture can be told apart by length alone in assertDownloaded.
     */
    private final byte[] pac = bytes(70000);
    private final byte[] picture = bytes(300);

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    @Test
    public void loadGamesDownloadsTheStoredGamesNotThereYet() throws Exception {
        serveGames();
        Files.write(new File(app.getFilesDir(), "old.zip").toPath(), new byte[]{7});
        String games = "[" + game("pac") + "," + game("old") + "]";
        prefs.edit().putString("unUsedRemoteGames", games).apply();

        Utils.loadGames(app);
        // loadGames moves the stored list unchanged from unUsedRemoteGames to remoteGames and
        // removes the old key.
        assertEquals(games, prefs.getString("remoteGames", null));
        assertNull(prefs.getString("unUsedRemoteGames", null));
        assertDownloaded();
        assertArrayEquals(new byte[]{7}, Files.readAllBytes(new File(app.getFilesDir(), "old.zip").toPath()));
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void aWorkerRunLoadsTheGames() throws Exception {
        serveGames();
        prefs.edit().putString("unUsedRemoteGames", "[" + game("pac") + "]").apply();
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.from(Worker2.class));
        assertDownloaded();
    }

    @Test
    public void aFileCallbackGetsTheProgressThenTheFile() throws Exception {
        // A single queued response is enough, since exactly one request is made.
        server.enqueue(new MockResponse().setBody(new Buffer().write(pac)));
        AtomicLong read = new AtomicLong();
        AtomicReference<File> loaded = new AtomicReference<>();
        FileApi.load(server.url("/pac.zip").toString(), new FileCallback(app.getCacheDir().getPath(), "pac.zip") {
            @Override
            public void progress(long progress, long total) {
                // The total passed to progress equals the full body length, 70000 here.
                assertEquals(pac.length, total);
                read.set(progress);
            }

            @Override
            public void onSuccess(File file) {
                super.onSuccess(file);
                loaded.set(file);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
        Idle.until(() -> loaded.get() != null);
        // The last progress value seen must equal the whole length, so progress is reported up to
        // the end.
        assertEquals(pac.length, read.get());
        assertArrayEquals(pac, Files.readAllBytes(loaded.get().toPath()));
    }

    @Test
    public void aFailedDownloadReachesOnFailureAndLeavesNoFile() throws Exception {
        // Two failure kinds, taken from the queue in order, one per loop pass: a 404, then a body
        // cut off mid-transfer.
        server.enqueue(new MockResponse().setResponseCode(404));
        server.enqueue(new MockResponse().setBody(new Buffer().write(pac)).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        for (int i = 0; i < 2; i++) {
            AtomicReference<Object> result = new AtomicReference<>();
            FileApi.load(server.url("/lost.zip").toString(), new FileCallback(app.getCacheDir().getPath(), "lost.zip") {
                @Override
                public void progress(long progress, long total) {
                }

                @Override
                public void onSuccess(File file) {
                    result.set(file);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    result.set(t);
                }
            });
            Idle.until(() -> result.get() != null);
            assertTrue(result.get() instanceof Throwable);
            // Both failures must leave no lost.zip behind, so a partly written file cannot remain
            // in the cache.
            assertFalse(new File(app.getCacheDir(), "lost.zip").exists());
        }
    }

    @Test
    public void getFormatSizeCountsInStepsOf1024() {
        // startsWith skips the unit suffix; 512 stays below 1024 and is shown as is, while 1536 /
        // 1024 gives 1.50.
        assertTrue(DataManager.getFormatSize(512).startsWith("512.0"));
        assertTrue(DataManager.getFormatSize(1536).startsWith("1.50"));
        // 5 * 1024 * 1024 is divided by 1024 twice to give 5.00, and the 3 GiB case three times to
        // give 3.00.
        assertTrue(DataManager.getFormatSize(5 * 1024 * 1024).startsWith("5.00"));
        assertTrue(DataManager.getFormatSize(3.0 * 1024 * 1024 * 1024).startsWith("3.00"));
    }

    private void serveGames() {
        // A dispatcher rather than a queue answers any number of requests in any order, which the
        // concurrent game and image downloads need.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every .zip path gets the game bytes and every other path the picture bytes.
                byte[] body = request.getPath().endsWith(".zip") ? pac : picture;
                return new MockResponse().setBody(new Buffer().write(body));
            }
        });
    }

    private String game(String name) {
        // Builds one JSON game entry whose url and image point at the server; the saved files are
        // expected under the last path segment, such as pac.zip and pac.png.
        return "{\"name\":\"" + name + "\",\"url\":\"" + server.url("/" + name + ".zip") + "\",\"image\":\"" + server.url("/" + name + ".png") + "\"}";
    }

    private void assertDownloaded() throws Exception {
        File game = new File(app.getFilesDir(), "pac.zip");
        File image = new File(app.getFilesDir(), "pac.png");
        // Waits until both files reach full length, since downloads finish asynchronously, then
        // compares contents byte for byte.
        Idle.until(() -> game.length() == pac.length && image.length() == picture.length);
        assertArrayEquals(pac, Files.readAllBytes(game.toPath()));
        assertArrayEquals(picture, Files.readAllBytes(image.toPath()));
    }

    private static byte[] bytes(int size) {
        byte[] bytes = new byte[size];
        // Seeding with the size makes the contents the same on every run.
        new Random(size).nextBytes(bytes);
        return bytes;
    }
}
