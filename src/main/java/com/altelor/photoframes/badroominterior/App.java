package com.altelor.photoframes.badroominterior;

import android.app.Application;
import android.content.res.Resources;
import android.os.Environment;

import java.io.File;

/** Loads the ad settings and units into Global and sets up the app's folders on external storage. */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Resources res = getResources();
        Global.adSettings = new AdSettings(res);
        Global.useNetworkExtras = res.getBoolean(R.bool.use_network_extras);
        Global.adUnits = new Global.AdUnitList();
        String[] names = res.getStringArray(R.array.ad_unit_names);
        String[] ids = res.getStringArray(R.array.ad_unit_ids);
        for (int i = 0; i < names.length; i++) {
            Global.adUnits.add(new ImageUtils.AdUnitInfo(names[i], ids[i]));
        }

        // The editors save into this folder; the albums are folders inside it.
        String appFolder = Environment.getExternalStorageDirectory() + getString(R.string.app_file_path);
        Global.backgroundPath = appFolder + "/backgrounds";
        Global.overlayPath = appFolder + "/overlays";
        Global.framePath = appFolder + "/frames";
        for (String folder : new String[]{Global.backgroundPath, Global.overlayPath, Global.framePath}) {
            new File(folder).mkdirs();
        }
    }
}
