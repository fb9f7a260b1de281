/*
 * Keeps history and favorites in one SQLite table, pairs, told apart by the favorite column.
 * addHistory and addFavorite both go through add, and getPairs reads one kind back by that flag.
 * One helper is shared per application context through getInstance, so all screens use the same
 * database.
 */
package core.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import core.common.models.TranslationPair;

/**
 * History and favorites, one table of pairs with their languages; favorite is 1 for a favorite.
 */
public class TranslationDatabase extends SQLiteOpenHelper {
    private static TranslationDatabase instance;

    private final Context context;

    private TranslationDatabase(Context context) {
        super(context, "translations.db", null, 1);
        this.context = context;
    }

    public static synchronized TranslationDatabase getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A different application context rebuilds the helper, so it never keeps a context that
        // has been replaced.
        if (instance == null || instance.context != appContext)
            instance = new TranslationDatabase(appContext);
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id AUTOINCREMENT only grows, which is what lets getPairs order by _id DESC to list the
        // newest first.
        db.execSQL("CREATE TABLE pairs (_id INTEGER PRIMARY KEY AUTOINCREMENT, favorite INTEGER,"
                + " text1 TEXT, lang1 TEXT, text2 TEXT, lang2 TEXT)");
    }

    /**
     * With the version fixed at 1 in the constructor, this is never called.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private void add(TranslationPair pair, int favorite) {
        ContentValues values = new ContentValues();
        values.put("favorite", favorite);
        values.put("text1", pair.getSource().getText());
        values.put("lang1", pair.getSource().getLanguageCode());
        values.put("text2", pair.getTranslation().getText());
        values.put("lang2", pair.getTranslation().getLanguageCode());
        getWritableDatabase().insert("pairs", null, values);
    }

    public void addHistory(TranslationPair pair) {
        add(pair, 0);
    }

    public void addFavorite(TranslationPair pair) {
        add(pair, 1);
    }

    /** The history or the favorites, newest first, with the columns text1 (source) and text2. */
    public Cursor getPairs(boolean favorites) {
        // The flag is passed as a bound string argument, and SQLite compares it with the INTEGER
        // column by type affinity. The caller owns the returned cursor and must close it.
        return getReadableDatabase().query("pairs", null, "favorite = ?",
                new String[] {favorites ? "1" : "0"}, null, null, "_id DESC");
    }
}
