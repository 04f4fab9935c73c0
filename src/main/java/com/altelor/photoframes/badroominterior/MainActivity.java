/*
 * Start screen: asks for permission to write to external storage, then either opens the name
 * editor or lets the user pick an image through ACTION_GET_CONTENT. The picked content is copied
 * to a fixed cache file. Its path goes to PhotoEditorActivity as the "pic" extra, with
 * "index_photo" set to 0.
 */
package com.altelor.photoframes.badroominterior;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** The start screen: "Photo" edits a picked image, "Name" opens the name editor. */
public class MainActivity extends Activity {
    /**
     * Request code that onActivityResult matches to recognise the picker's result.
     */
    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);

        findViewById(R.id.photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
            }
        });
        findViewById(R.id.name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, NameEditorActivity.class));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result with no content URI, starts nothing.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The editor reads a file path, so the picked content is copied to a file first.
            File picked = new File(getCacheDir(), "picked_image");
            // Each pick overwrites the same cache file, so only the latest picked image is kept
            // there.
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(picked)) {
                byte[] buffer = new byte[8192];
                // read returns -1 at end of stream, which ends the loop; each pass writes only the
                // n bytes just read.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // On a read or write error the editor is not started, so it never receives a
                // partly copied file.
                return;
            }
            Intent editor = new Intent(this, PhotoEditorActivity.class);
            editor.putExtra("pic", picked.getAbsolutePath());
            editor.putExtra("index_photo", 0);
            startActivity(editor);
        }
    }
}
