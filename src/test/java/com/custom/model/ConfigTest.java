/*
 * Robolectric tests of Config.applyConfig, fed by a real fetchConfig against a MockWebServer. Each
 * test queues one reply, waits for the RetrofitItemAction to receive the Config or the error, then
 * checks what applyConfig wrote to the default preferences. Together they pin down the games
 * modes. Mode 0 stores every list. Mode 2 replaces the stored remote games, except when the stored
 * value is empty within an hour of install; then the list is held in unUsedRemoteGames. Mode 1
 * turns game loading off.
 */
package com.custom.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.custom.Idle;
import com.custom.service.RetrofitItemAction;
import com.custom.service.config.RetrofitClient;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.disposables.CompositeDisposable;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    private static final String STORE_APPS = "[{\"name\":\"Alpha\",\"pkg\":\"com.a\",\"image\":\"a.png\"}]";
    private static final String PROMOTE_APPS = "[{\"name\":\"Promo\",\"pkg\":\"com.p\",\"image\":\"p.png\"}]";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final MockWebServer server = new MockWebServer();

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    @Test
    public void gamesZeroStoresTheConfig() throws Exception {
        // games builds a one-game JSON list whose links point at this test's mock server.
        String games = games("pac");
        ((Config) fetch(new MockResponse().setBody("{\"games\":0,\"version_online\":7,\"storeApps\":" + STORE_APPS
                + ",\"promoteApps\":" + PROMOTE_APPS + ",\"remoteGames\":" + games + "}"))).applyConfig(app);

        // version_online must be stored as an int; the default 0 makes a missing key fail.
        assertEquals(7, prefs.getInt("version_online", 0));
        assertJson(STORE_APPS, prefs.getString("storeApps", null));
        assertJson(PROMOTE_APPS, prefs.getString("promoteApps", null));
        assertJson(games, prefs.getString("remoteGames", null));
        // Mode 0 must also write local_remote_games as an empty array.
        assertJson("[]", prefs.getString("local_remote_games", null));
    }

    @Test
    public void storedRemoteGamesAreReplaced() throws Exception {
        prefs.edit().putString("remoteGames", games("old")).apply();
        ((Config) fetch(new MockResponse().setBody("{\"games\":2,\"remoteGames\":" + games("pac") + "}"))).applyConfig(app);

        assertJson(games("pac"), prefs.getString("remoteGames", null));
        // A replacement leaves nothing held back in unUsedRemoteGames.
        assertNull(prefs.getString("unUsedRemoteGames", null));
    }

    @Test
    public void emptyRemoteGamesWaitAnHourSinceInstall() throws Exception {
        // An empty stored list together with a recent install_time, which the start of the app
        // writes, is what holds the new list back.
        prefs.edit().putString("remoteGames", "").apply();
        String config = "{\"games\":2,\"remoteGames\":" + games("pac") + "}";
        ((Config) fetch(new MockResponse().setBody(config))).applyConfig(app);
        assertJson(games("pac"), prefs.getString("unUsedRemoteGames", null));
        // remoteGames keeps its empty value while the list waits.
        assertEquals("", prefs.getString("remoteGames", null));

        // Moving install_time two hours back ends the one-hour wait, so the same config now lands
        // in remoteGames.
        prefs.edit().putLong("install_time", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(2)).apply();
        ((Config) fetch(new MockResponse().setBody(config))).applyConfig(app);
        assertJson(games("pac"), prefs.getString("remoteGames", null));
    }

    @Test
    public void gamesOneTurnsTheGamesOff() throws Exception {
        prefs.edit().putString("remoteGames", "").apply();
        ((Config) fetch(new MockResponse().setBody("{\"games\":1}"))).applyConfig(app);
        // Mode 1 must set both should_load_games and local_games to false; the true defaults make
        // a missing key fail.
        assertFalse(prefs.getBoolean("should_load_games", true));
        assertFalse(prefs.getBoolean("local_games", true));
    }

    @Test
    public void aFailingServerReachesOnFailure() throws Exception {
        // A 500 reply must reach onFailure as a Throwable rather than onSuccess.
        assertTrue(fetch(new MockResponse().setResponseCode(500)) instanceof Throwable);
    }

    private String games(String name) {
        // The file and picture links are the name plus .zip and .png on the mock server.
        String link = server.url("/" + name).toString();
        return "[{\"name\":\"" + name + "\",\"url\":\"" + link + ".zip\",\"image\":\"" + link + ".png\"}]";
    }

    // FetchConfig's way: the config or the error, handed to the action on the main thread
    private Object fetch(MockResponse response) throws Exception {
        server.enqueue(response);
        AtomicReference<Object> result = new AtomicReference<>();
        // The base is the server root and the config comes from the full app_release.json link on
        // it; the callback runs on the main looper, which Idle drives.
        RetrofitClient.getInstance(server.url("/").toString()).fetchConfig(server.url("/app_release.json").toString(),
                new CompositeDisposable(), new RetrofitItemAction<Config>() {
                    @Override
                    public void onSuccess(Config config) {
                        result.set(config);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        result.set(error);
                    }
                });
        Idle.until(() -> result.get() != null);
        return result.get();
    }

    private static void assertJson(String expected, String actual) {
        // Compares parsed JSON trees, so spacing and layout don't matter.
        assertEquals(JsonParser.parseString(expected), JsonParser.parseString(actual));
    }
}
