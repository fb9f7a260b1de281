/*
 * Reads the extra to choose favorites or history, queries TranslationDatabase.getPairs for that
 * set, and binds the cursor's text1 and text2 columns to the two lines of each row. A tap reads
 * both texts from the tapped cursor row and starts MainActivity with them.
 */
package obvazo.translator.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import core.common.db.TranslationDatabase;

import obvazo.all.R;

/**
 * Lists the history ("isHistory" true) or the favorites, newest first. Tapping a pair shows it
 * on the main screen through the "text1"/"text2" extras.
 */
public class HistoryActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        boolean isHistory = getIntent().getBooleanExtra("isHistory", true);
        setTitle(isHistory ? R.string.history : R.string.favorites);

        // SimpleCursorAdapter needs an _id column, and the query returns one because it selects
        // all columns.
        Cursor cursor = TranslationDatabase.getInstance(this).getPairs(!isHistory);
        ListView list = findViewById(R.id.lvHistory);
        list.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, cursor,
                new String[] {"text1", "text2"}, new int[] {android.R.id.text1, android.R.id.text2}, 0));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("text1", cursor.getString(cursor.getColumnIndexOrThrow("text1")));
        intent.putExtra("text2", cursor.getString(cursor.getColumnIndexOrThrow("text2")));
        // When a MainActivity is already in the task, CLEAR_TOP removes this list and everything
        // else above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
