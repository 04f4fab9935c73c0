/*
 * Picker for sticker images bundled as assets. It builds the folder name from the "pos" extra
 * (default 1, giving "smiley1") and keeps the files whose names end with the "ext" extra. It shows
 * them in a grid and returns the tapped image's asset path as "imgPath" with RESULT_OK.
 */
package com.altelor.photoframes.badroominterior;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the images of the asset folder "smiley" + the "pos" extra whose names end in the "ext"
 * extra. A tap returns RESULT_OK with "imgPath", the picked image's path inside the assets.
 */
public class SmileyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid);

        String folder = "smiley" + getIntent().getIntExtra("pos", 1);
        String ext = getIntent().getStringExtra("ext");
        // These are folder-relative asset paths such as "smiley2/a.png", which getAssets().open
        // takes as they are; the field is final so the adapter and listener can read it.
        final List<String> paths = new ArrayList<String>();
        try {
            for (String name : getAssets().list(folder)) {
                if (name.endsWith(ext)) {
                    paths.add(folder + "/" + name);
                }
            }
        } catch (IOException e) {
            // If the folder cannot be listed, the list stays empty and the grid shows nothing.
            e.printStackTrace();
        }

        GridView grid = findViewById(R.id.grid);
        // Layout resource 0 is passed because getView builds its own ImageView for each cell and
        // never inflates a layout.
        grid.setAdapter(new ArrayAdapter<String>(this, 0, paths) {
            @Override
            public View getView(int pos, View view, ViewGroup parent) {
                ImageView imageView = new ImageView(getContext());
                try {
                    imageView.setImageDrawable(Drawable.createFromStream(getAssets().open(paths.get(pos)), null));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return imageView;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position indexes paths directly, since the adapter shows paths in the same
                // order.
                setResult(RESULT_OK, new Intent().putExtra("imgPath", paths.get(position)));
                finish();
            }
        });
    }
}
