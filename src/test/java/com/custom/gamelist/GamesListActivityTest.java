/*
 * Robolectric tests that drive GamesListActivity through its real screen. Each test seeds the
 * storeApps preference, starts the activity and lays the RecyclerView out by hand to read the rows
 * it shows. They cover which store apps are listed, search filtering, the empty message, where a
 * tap sends a store or a local game, and deleting a local game with a long tap. Filtering and the
 * dialog's effects finish on the main looper, so the tests wait with Idle.until instead of
 * asserting at once.
 */
package com.custom.gamelist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.custom.Idle;
import com.custom.model.DataModel;
import com.seleuco.mame4droid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GamesListActivityTest {
    private static final String STORE_APPS = "[{\"name\":\"Alpha\",\"pkg\":\"com.a\",\"image\":\"a.png\"},"
            + "{\"name\":\"Beta\",\"pkg\":\"com.b\",\"image\":\"b.png\"},{\"name\":\"Gamma\",\"pkg\":\"com.c\",\"image\":\"c.png\"}]";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void listsTheStoreAppsNotInstalledAndSearchesThem() throws Exception {
        // Registers com.c as installed, so its store app Gamma must be left out.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.c";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = "com.c";
        shadowOf(app.getPackageManager()).installPackage(installed);
        GamesListActivity activity = start(STORE_APPS);
        // Exactly Alpha and Beta, in the JSON's order, must show: the installed com.c is dropped
        // and nothing local is listed in this setup.
        assertEquals(Arrays.asList("Alpha", "Beta"), shownNames(activity));
        // The adapter sets INVISIBLE, not GONE, on the empty view when there are rows.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.emptyList).getVisibility());

        EditText search = activity.findViewById(R.id.search);
        // Upper-case "ALP" must still find "Alpha", so the filter ignores case.
        search.setText("ALP");
        // The filter publishes its result through the main looper, so the rows change only after
        // Idle runs it.
        Idle.until(() -> shownNames(activity).size() == 1);
        assertEquals(Arrays.asList("Alpha"), shownNames(activity));
        // Clearing the text brings both rows back.
        search.setText("");
        Idle.until(() -> shownNames(activity).size() == 2);
    }

    @Test
    public void showsTheEmptyMessageWhenNothingIsListed() {
        // An empty storeApps value must yield no rows and a visible empty message, not an error.
        GamesListActivity activity = start("");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyList).getVisibility());
    }

    @Test
    public void clicksViewTheGameAndALongClickDeletesALocalOne() throws Exception {
        GamesListActivity activity = start(STORE_APPS);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        GameAdapter adapter = (GameAdapter) list.getAdapter();
        // The first row is a store app, so its path is the link the view intent has to carry.
        String link = adapter.getDatalist().get(0).getFilePath();
        shownRows(activity).get(0).performClick();
        // Robolectric records started activities instead of launching them; this takes the latest
        // one.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(link), intent.getData());

        // A real file makes the row count as local, since the activity checks only whether the
        // file exists.
        File game = new File(app.getCacheDir(), "pac.zip");
        Files.write(game.toPath(), new byte[]{1, 2, 3});
        // Swaps in one local game by hand, without going through reloadGames.
        adapter.setDatalist(new ArrayList<>(Arrays.asList(new DataModel("Pac", "pac.png", game.getPath()))));
        adapter.notifyDataSetChanged();
        shownRows(activity).get(0).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.fromFile(game), intent.getData());
        // A local game's intent is bound to this app's own package.
        assertEquals(app.getPackageName(), intent.getPackage());

        // A long tap on an existing file opens the delete dialog, and pressing its OK button
        // deletes the file and reloads the list.
        shownRows(activity).get(0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Idle.until(() -> !game.exists());
        // After the reload all three store apps show, because no package is marked installed in
        // this test.
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), shownNames(activity));
    }

    private GamesListActivity start(String storeApps) {
        // The preference is written before the activity is built, since setup runs onResume, which
        // reads the store list.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("storeApps", storeApps).apply();
        return Robolectric.buildActivity(GamesListActivity.class).setup().get();
    }

    private static List<View> shownRows(GamesListActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Robolectric doesn't lay views out on its own; a fixed 480 by 800 pass makes the
        // RecyclerView bind and attach its rows, so only the rows that fit are returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    private static List<String> shownNames(GamesListActivity activity) {
        List<String> names = new ArrayList<>();
        // Reads the textName view of each row on screen.
        for (View row : shownRows(activity)) names.add(((TextView) row.findViewById(R.id.textName)).getText().toString());
        return names;
    }
}
