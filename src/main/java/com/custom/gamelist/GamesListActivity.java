/*
 * Shows all games in one searchable list and sends a tapped game to whatever can open it. onCreate
 * builds the GameAdapter with an empty list, the empty-list view and this activity as item
 * listener, and it connects the search box to the adapter's filter. onResume then refills the
 * adapter, so the list is rebuilt each time the screen comes back. Taps and long taps come back
 * from the adapter through onItemClick and onLongItemClick. Both methods tell a local game from a
 * store one only by whether its path names an existing file.
 */
package com.custom.gamelist;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.custom.data.LocalGames;
import com.custom.data.PlayStoreGames;
import com.custom.model.DataModel;
import com.seleuco.mame4droid.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GamesListActivity extends AppCompatActivity implements GameAdapter.ItemListener {
    private GameAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_games_list);

        // The list starts empty; only reloadGames fills it, and that runs in onResume, which
        // Android calls after onCreate.
        adapter = new GameAdapter(this, new ArrayList<>(), R.layout.item_game, findViewById(R.id.emptyList), this);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        EditText search = findViewById(R.id.search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change reruns the filter on the whole text typed so far, not just the last
                // key.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        reloadGames();
    }

    // Local games first, then the store games that are not installed
    private void reloadGames() {
        List<DataModel> games = LocalGames.get(this);
        // Appending keeps local games ahead of store games; LocalGames.get has to return a list
        // that can grow, or addAll throws.
        games.addAll(PlayStoreGames.get(this));
        adapter.setDatalist(games);
        // The whole list is replaced, so every row is redrawn rather than single items.
        adapter.notifyDataSetChanged();
    }

    // A local game's file opens in the emulator, a store game's link in the store
    @Override
    public void onItemClick(DataModel data) {
        File file = new File(data.getFilePath());
        boolean local = file.exists();
        // A local game's file becomes a file Uri bound to this app's own package, so the emulator
        // here opens it; a store game's path is already a link and is parsed as is.
        Intent intent = new Intent(Intent.ACTION_VIEW, local ? Uri.fromFile(file) : Uri.parse(data.getFilePath()));
        if (local) intent.setPackage(getPackageName());
        startActivity(intent);
    }

    // A local game can be deleted
    @Override
    public void onLongItemClick(DataModel data) {
        File file = new File(data.getFilePath());
        if (!file.exists()) return;
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.delete_game, data.getName()))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The list is not edited in place: reloadGames rebuilds it from the files and
                    // the store lists, so the row reflects what is left afterwards.
                    file.delete();
                    reloadGames();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
