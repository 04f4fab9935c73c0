/*
 * Shows the image at Global.savedImagePath. Tapping share sends that image through a chooser as a
 * FileProvider content URI, with read access granted to the receiving app.
 */
package com.altelor.photoframes.badroominterior;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

/** Shows the image saved at Global.savedImagePath; its share button hands it to other apps. */
public class ShareImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_image);

        ((ImageView) findViewById(R.id.savedImage)).setImageBitmap(BitmapFactory.decodeFile(Global.savedImagePath));
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpeg");
                // The authority, package name plus ".files", has to match the authority the
                // FileProvider is declared with, or getUriForFile throws.
                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ShareImageActivity.this,
                        getPackageName() + ".files", new File(Global.savedImagePath)));
                // Without this flag, the app that receives the content URI could not open it.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share, getString(R.string.share)));
            }
        });
    }
}
