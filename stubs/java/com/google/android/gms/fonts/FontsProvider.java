// Stand-in for the downloadable-font provider of Google Play services (authority
// com.google.android.gms.fonts): answers FontsContract queries with the font files in the class
// path folder gms-fonts/, one file per family (copies of the machine's DejaVu fonts).
package com.google.android.gms.fonts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.FontsContract;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FontsProvider extends ContentProvider {
    private static final String[] COLUMNS = {FontsContract.Columns._ID, FontsContract.Columns.FILE_ID,
            FontsContract.Columns.TTC_INDEX, FontsContract.Columns.VARIATION_SETTINGS,
            FontsContract.Columns.WEIGHT, FontsContract.Columns.ITALIC, FontsContract.Columns.RESULT_CODE};

    /** The families asked for so far; a family's file id is its position here. */
    private final List<String> families = new ArrayList<String>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The request's query, "name=<family>", comes as the first selection argument. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String query = selectionArgs[0];
        // The whole text after the first '=' is used as the family, and every row reports weight
        // 400, not italic. The Play services provider instead reads weight, italic and other
        // parameters from the query and reports the matched font's own values.
        String family = query.substring(query.indexOf('=') + 1);
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        if (getClass().getResource(fontPath(family)) == null) {
            cursor.addRow(new Object[]{1, 0, 0, null, 400, 0, FontsContract.Columns.RESULT_CODE_FONT_NOT_FOUND});
        } else {
            if (!families.contains(family)) {
                families.add(family);
            }
            cursor.addRow(new Object[]{1, families.indexOf(family), 0, null, 400, 0, FontsContract.Columns.RESULT_CODE_OK});
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String family = families.get((int) ContentUris.parseId(uri));
        File file = new File(getContext().getCacheDir(), family + ".ttf");
        try (InputStream in = getClass().getResourceAsStream(fontPath(family));
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    private static String fontPath(String family) {
        return "/gms-fonts/" + family + ".ttf";
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
