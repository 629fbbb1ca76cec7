/*
 * Lists the saved connection profiles from a working copy of ConnectionProfileStore.profiles shown
 * through ProfileListAdapter. The copy, the adapter and the empty-state text are public, so the
 * item-click and add-button listeners can change rows and refresh the screen. updateEmptyState has
 * to be called again after every change to the list.
 */
package rils.apps.touchportal.nortalio;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import app.nortalio.ConnectionProfile;
import app.nortalio.ConnectionProfileStore;
import app.nortalio.ProfileItemClickListener;
import app.nortalio.ProfileListAdapter;
import app.ui.DialogClickListener;
import rils.apps.touchportal.R;

/**
 * Manages the saved connection profiles: a list of them (a tap opens the edit dialog), an add
 * button and a text shown while the list is empty. Opened from MainActivity's profiles popup.
 */
public final class NortaLioActivity extends AppCompatActivity {

    /** The rows shown; the listeners copy it into ConnectionProfileStore.profiles and save. */
    public final ArrayList<ConnectionProfile> profiles = new ArrayList<>();
    /**
     * The adapter is built over profiles itself, so changes to that list appear once the adapter
     * is notified of them.
     */
    public BaseAdapter adapter;
    public TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nortalio);
        setTitle(R.string.NortaLio_title);
        // This copies the store's entries once, here; later changes to the store are not seen by
        // this screen.
        profiles.addAll(ConnectionProfileStore.profiles);
        adapter = new ProfileListAdapter(this, profiles);
        ListView listView = findViewById(R.id.listViewProfiles);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ProfileItemClickListener(this));
        emptyText = findViewById(R.id.textViewEmpty);
        findViewById(R.id.buttonAddProfile).setOnClickListener(new DialogClickListener(this, 1));
        // This call comes last because it needs emptyText to be assigned first.
        updateEmptyState();
    }

    public final void updateEmptyState() {
        // GONE rather than INVISIBLE, so the hidden text takes up no space.
        emptyText.setVisibility(profiles.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
