/*
 * Lists other translators from the other_translators string array, sorted by name, in a
 * RecyclerView, and narrows the list as the user types in the toolbar search. onCreate builds and
 * sorts the full list once and shows it through an empty filter. Every query change builds a new
 * OtherTransAdapter over the matching subset of that list.
 */
package obvazo.translator.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.common.adapters.OtherTransAdapter;
import core.common.models.OtherTranslation;

import obvazo.all.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class OtherTransActivity extends AppCompatActivity {

    private SearchView searchView;
    private MenuItem searchMenuItem;
    /**
     * Built once in sortTranslations and never changed afterwards. Filters read from it, so
     * clearing the query brings every entry back.
     */
    private ArrayList<OtherTranslation> translations;
    private RecyclerView transList;

    private void sortTranslations() {
        translations = new ArrayList<>();
        for (String row : getResources().getStringArray(R.array.other_translators)) {
            // Each row must hold at least one comma. Its first two comma-separated fields become
            // the entry, and any further fields are ignored.
            String[] fields = row.split(",");
            translations.add(new OtherTranslation(fields[0], fields[1]));
        }
        // compareTo is case-sensitive, so in ASCII a name starting with an upper-case letter sorts
        // before one starting with a lower-case letter.
        Collections.sort(translations, new Comparator<OtherTranslation>() {
            @Override
            public int compare(OtherTranslation lhs, OtherTranslation rhs) {
                return lhs.getName().compareTo( rhs.getName());
            }
        });
    }

    private void filterTranslations(String newText) {
        ArrayList<OtherTranslation> filteredList = new ArrayList<>();
        for (OtherTranslation item : translations) {
            // Case-insensitive substring match. An empty query matches every entry, which is how
            // onCreate shows the full list.
            String text = item.getName().toLowerCase();
            String text2 = newText.toLowerCase();
            if (text.contains(text2)) {
                filteredList.add(item);
            }
        }

        // A new adapter is created for each query and keeps the sorted order.
        OtherTransAdapter adapter = new OtherTransAdapter(filteredList, this);
        transList.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_trans);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.ic_shop_white_36dp);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        transList = findViewById(R.id.lvTransList);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        transList.setLayoutManager(layoutManager);

        sortTranslations();
        filterTranslations("");
    }

    private void setupSearchView()
    {
        // The search view exists only after the menu is inflated, so this runs from
        // onCreateOptionsMenu.
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {
                applyFilter( newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit filters the same way typing does, then removes focus from the search
                // field.
                applyFilter( query);
                searchView.clearFocus();
                return true;
            }
            public void applyFilter( String newText) {
                filterTranslations( newText);
            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_other_trans, menu);

        searchMenuItem = menu.findItem(R.id.action_search);

        setupSearchView();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The Up arrow enabled in onCreate simply finishes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
