/*
 * Album picker. It lists the folder named by the "path" extra and keeps the files whose size
 * BitmapFactory can read. It shows them as quarter-scale thumbnails in a grid and returns the
 * tapped file's absolute path as "FILE_PATH" with RESULT_OK.
 */
package com.altelor.photoframes.badroominterior;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the image files in the folder given by the "path" extra ("choice" tells which album the
 * editor asked for). A tap returns RESULT_OK with "FILE_PATH", the picked file's path.
 */
public class ViewAlbumActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid);

        final List<File> images = new ArrayList<File>();
        // A missing extra becomes the string "null". listFiles returns null when the path is not a
        // readable directory, and the grid then stays empty.
        File[] files = new File(String.valueOf(getIntent().getStringExtra("path"))).listFiles();
        if (files != null) {
            for (File file : files) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Only the header is read, so the filtering step allocates no pixels. Files whose
                // width does not come back positive are left out.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                if (options.outWidth > 0) {
                    images.add(file);
                }
            }
        }

        GridView grid = findViewById(R.id.grid);
        grid.setAdapter(new ArrayAdapter<File>(this, 0, images) {
            @Override
            public View getView(int pos, View view, ViewGroup parent) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Each side is decoded at a quarter of its size: a 4000×3000 photo gives a
                // 1000×750 thumbnail, one sixteenth of the pixels.
                options.inSampleSize = 4;
                ImageView imageView = new ImageView(getContext());
                imageView.setImageBitmap(BitmapFactory.decodeFile(images.get(pos).getAbsolutePath(), options));
                return imageView;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra("FILE_PATH", images.get(position).getAbsolutePath()));
                finish();
            }
        });
    }
}
