/*
 * Runs a screen where the user places text and image stickers over a background and then saves the
 * composed layout as a JPEG before moving on to ShareImageActivity. Background and image-sticker
 * choices come back through onActivityResult. Text stickers are built only after a downloadable
 * font request succeeds. The font gallery, color picker and font-style bar act on whichever
 * sticker the StickerView currently has selected, and they share styling through static TextStyle
 * fields. Navigation after saving goes through startNextActivity, which stores the target in the
 * pending fields, may show an interstitial from one of three ad networks, and completes the move
 * in continueAfterAd.
 */
package com.altelor.photoframes.badroominterior;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.content.ContextCompat;
import android.support.v4.provider.FontRequest;
import android.support.v4.provider.FontsContractCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class NameEditorActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    ImageUtils.ScreenCapture imageCapture = null;
    /**
     * Read by the save button so the gallery view can be hidden before the layout is captured. In
     * this class only hideGallery writes it, and it sets it to false.
     */
    boolean galleryVisible = false;

    ViewGroup galleryLayout;

    LinearLayout mainBarLayout, textOptionsLayout, fontStyleLayout;

    FrameLayout backgroundLayout;

    private StickerView stickerView;
    /**
     * Static, so it is shared by every instance of this activity. Each use in this class first
     * reassigns it from stickerView.getCurrentSticker(), so it never carries a stale selection
     * into a color or font change made here.
     */
    private static TextSticker selectedTextSticker;
    private TextSticker newTextSticker;

    Gallery fontGallery;
    String[] familyNames;
    /**
     * Created lazily by getFontHandler and reused for every font request. Its looper is quit in
     * onDestroy.
     */
    private Handler fontHandler = null;
    /**
     * Holds the most recent typeface delivered by either font callback, whether or not it was
     * applied to a sticker.
     */
    public Typeface typeface;

    /**
     * Text and family name are written just before addTextSticker is called. The font callback
     * reads them when it runs, so changing them in between would change the sticker that gets
     * built.
     */
    String overlayText;
    String fontFamilyName;

    int screenWidth, screenHeight;

    /**
     * While this is non-null, the save button does nothing.
     */
    File savedImageFile;
    ImageUtils.PermissionChecker permissionChecker = null;

    /**
     * Appended to the ad-unit keys in loadNextAd, so every screen looks up its own interstitial
     * unit ids.
     */
    String activityName = "";
    private StartAppAd startAppAd = null;
    private Banner startAppBanner = null;

    private com.google.android.gms.ads.AdView adMobBanner = null;
    private com.google.android.gms.ads.InterstitialAd adMobInterstitial = null;
    String adMobInterstitialId;

    private AdView facebookBanner = null;
    private InterstitialAd facebookInterstitial = null;
    String facebookInterstitialId;

    /**
     * Describes the navigation to perform once an ad is closed or skipped. startNextActivity fills
     * these fields and continueAfterAd consumes and clears them. A request code above zero means
     * startActivityForResult, and pendingFinish means this activity also finishes.
     */
    Intent pendingIntent = null;
    int pendingRequestCode = 0;
    Boolean pendingFinish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The whole setup runs in one try. An exception at any step is only logged, and every
        // listener after that point is left unregistered.
        try {
            setContentView(R.layout.activity_name_editor);

            activityName = NameEditorActivity.class.getSimpleName();

            imageCapture = new ImageUtils.ScreenCapture();
            permissionChecker = new ImageUtils.PermissionChecker(this);

            // Interstitials are preloaded only when the permission check passes. startNextActivity
            // skips ads under the same condition.
            if (permissionChecker.isAllowed()) {
                loadNextAd();
            }

            // The screen size in pixels is stored here.
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            screenHeight = metrics.heightPixels;
            screenWidth = metrics.widthPixels;

            findViewById(R.id.emoji_smily).setOnClickListener(new View.OnClickListener() {

                public void onClick(View arg0) {
                    try {
                        // Request code 8 is matched in onActivityResult, which reads the "imgPath"
                        // extra as an asset path and adds it as a DrawableSticker.
                        Intent intent = new Intent(getApplicationContext(), SmileyActivity.class);
                        intent.putExtra("pos", 1);
                        intent.putExtra("ext", ".png");
                        startActivityForResult(intent, 8);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            findViewById(R.id.backgrounds).setOnClickListener(new View.OnClickListener() {

                public void onClick(View arg0) {
                    try {
                        // Request code 4 is matched in onActivityResult, which reads the
                        // "FILE_PATH" extra and uses that file as the background.
                        Intent intent = new Intent(getApplicationContext(), ViewAlbumActivity.class);
                        intent.putExtra("choice", 4);
                        intent.putExtra("path", Global.backgroundPath);
                        startActivityForResult(intent, 4);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            galleryLayout = findViewById(R.id.galleryImageLayout);
            backgroundLayout = findViewById(R.id.camera_preview1);
            // This sets the default background before the user picks one. It is replaced only when
            // a request-4 result points to a file that exists.
            Drawable d = Drawable.createFromStream(getAssets().open("b1.webp"), null);
            backgroundLayout.setBackground(d);

            stickerView = findViewById(R.id.sticker_view_new);

            BitmapStickerIcon deleteIcon = new BitmapStickerIcon(ContextCompat.getDrawable
                    (this, R.drawable.sticker_ic_close_white_18dp), 0);
            deleteIcon.setIconEvent(new DeleteIconEvent());

            BitmapStickerIcon zoomIcon = new BitmapStickerIcon(ContextCompat.getDrawable
                    (this, R.drawable.sticker_ic_scale_white_18dp), 3);
            zoomIcon.setIconEvent(new ZoomIconEvent());

            BitmapStickerIcon flipIcon = new BitmapStickerIcon(ContextCompat.getDrawable
                    (this, R.drawable.sticker_ic_flip_white_18dp), 1);
            flipIcon.setIconEvent(new com.xiaopo.flying.sticker.FlipHorizontallyEvent());

            stickerView.setIcons(Arrays.asList(deleteIcon, zoomIcon, flipIcon));
            stickerView.setBackgroundColor(Color.TRANSPARENT);
            // The view starts unlocked so stickers can be moved. Saving locks it, and the touch
            // listener below unlocks it again on the next touch.
            stickerView.setLocked(false);
            stickerView.setConstrained(true);

            // Returning false leaves the event unconsumed, so StickerView still handles the drag,
            // zoom and icon taps itself.
            stickerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    stickerView.setLocked(false);
                    return false;
                }
            });

            mainBarLayout = findViewById(R.id.llMainBar);
            textOptionsLayout = findViewById(R.id.llTextOptions);
            fontStyleLayout = findViewById(R.id.llFontStyle);
            // The screen starts with only the main bar showing. The text button and the textBack
            // button switch between the main bar and the text-options bar.
            fontStyleLayout.setVisibility(View.GONE);
            textOptionsLayout.setVisibility(View.GONE);
            mainBarLayout.setVisibility(View.VISIBLE);

            findViewById(R.id.text).setOnClickListener(new View.OnClickListener() {

                public void onClick(View arg0) {
                    try {
                        textOptionsLayout.setVisibility(View.VISIBLE);
                        mainBarLayout.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // Saving is skipped once savedImageFile is set. Before the capture the
                        // gallery is hidden and the stickers are locked.
                        if (savedImageFile == null) {
                            if (galleryVisible) {
                                hideGallery();
                            }
                            stickerView.setLocked(true);
                            saveBitmap(ImageUtils.ScreenCapture.capture(galleryLayout));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Gallery positions map one-to-one onto the family_names array. The gallery starts at
            // the shared TextStyle.fontIndex, so it restores the font chosen earlier.
            familyNames = getResources().getStringArray(R.array.family_names);
            fontGallery = findViewById(R.id.fontGalley);
            FontGalleryAdapter fontGalleryAdapter = new FontGalleryAdapter(this, familyNames);
            fontGallery.setAdapter(fontGalleryAdapter);
            // Selecting a position calls onItemSelected, which changes the font only when a text
            // sticker is currently selected.
            fontGallery.setOnItemSelectedListener(this);
            fontGallery.setSelection(TextStyle.fontIndex);

            findViewById(R.id.textBack).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    textOptionsLayout.setVisibility(View.GONE);
                    fontStyleLayout.setVisibility(View.GONE);
                    mainBarLayout.setVisibility(View.VISIBLE);
                }
            });

            findViewById(R.id.btnTextAdd).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    View view = getLayoutInflater().inflate(R.layout.custom_dialog, null);

                    AlertDialog.Builder builder = new AlertDialog.Builder(NameEditorActivity.this);
                    final EditText textInput = view.findViewById(R.id.tvw);

                    builder.setTitle(getResources().getString(R.string.title_add_text));
                    builder.setView(view);
                    builder.setPositiveButton(getResources().getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // The input is trimmed, so a string made only of spaces counts as
                                // empty. It shows the "Enter Text" toast and adds no sticker.
                                String text = textInput.getText().toString().trim();


                                if (text.equalsIgnoreCase("")) {
                                    Toast.makeText(NameEditorActivity.this, "Enter Text", Toast.LENGTH_SHORT).show();
                                } else {
                                    try {
                                        overlayText = text;
                                        // A new text sticker uses the family at the shared font
                                        // index. Syncing the gallery keeps its highlighted item in
                                        // step with that choice.
                                        fontFamilyName = familyNames[TextStyle.fontIndex];
                                        fontGallery.setSelection(TextStyle.fontIndex);

                                        addTextSticker();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    builder.setNegativeButton(getResources().getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    // The dialog can be closed only through its OK or Cancel buttons, not by back
                    // or an outside tap.
                    builder.setCancelable(false);
                    builder.show();
                }
            });

            findViewById(R.id.btnTextColor).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Color and font-style changes need a selected TextSticker. An image sticker
                    // or no selection shows the "Select Text" toast.
                    if (stickerView.getCurrentSticker() instanceof TextSticker) {
                        selectedTextSticker = (TextSticker) stickerView.getCurrentSticker();
                        showColorPicker();
                    } else {
                        Toast.makeText(NameEditorActivity.this, "Select Text", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            findViewById(R.id.btnFontStyle).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The button toggles the font bar. Hiding it never needs a selection, but
                    // showing it requires a selected text sticker.
                    if (fontStyleLayout.getVisibility() == View.VISIBLE) {
                        fontStyleLayout.setVisibility(View.GONE);
                    } else {
                        if (stickerView.getCurrentSticker() instanceof TextSticker) {
                            selectedTextSticker = (TextSticker) stickerView.getCurrentSticker();
                            fontStyleLayout.setVisibility(View.VISIBLE);
                        } else {
                            Toast.makeText(NameEditorActivity.this, "Select Text", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled. A cancelled pick leaves the background and the
        // stickers unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // This branch expects "text", "textTypeface" and "textColor" extras. A typeface index
            // outside the family_names array throws before the sticker is added, and the catch
            // only logs it.
            if (requestCode == 1) {
                try {
                    overlayText = data.getStringExtra("text");
                    TextStyle.fontIndex = data.getExtras().getInt("textTypeface");
                    fontFamilyName = familyNames[TextStyle.fontIndex];
                    fontGallery.setSelection(TextStyle.fontIndex);
                    TextStyle.textColor = data.getExtras().getInt("textColor");
                    addTextSticker();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // This is the only branch that guards against null data. In the other two branches a
            // null intent throws inside the try and is logged.
            if (requestCode == 4 && data != null) {
                try {
                    String text = data.getStringExtra("FILE_PATH");
                    File f = new File(text);
                    if (f.exists()) {
                        // The decoded bitmap is wrapped in a BitmapDrawable and set as the frame
                        // background, replacing the asset or file set before.
                        Bitmap myBitmap = BitmapFactory.decodeFile(f.getAbsolutePath());

                        BitmapDrawable empty = new BitmapDrawable(getResources(), myBitmap);
                        backgroundLayout.setBackground(empty);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (requestCode == 8) {
                try {
                    String text = data.getStringExtra("imgPath");
                    // The returned path is opened from the app assets, not the file system, and
                    // the stream is closed once the drawable is built.
                    InputStream in = getAssets().open(text);
                    Drawable d = Drawable.createFromStream(in, null);
                    in.close();
                    stickerView.addSticker(new DrawableSticker(d));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onItemSelected(AdapterView<?> parent, View arg1, int pos, long id) {

        try {
            // The shared font index is updated only when a text sticker is selected. Scrolling the
            // gallery with nothing selected leaves both the index and the stickers unchanged.
            if (pos >= 0) {
                if (stickerView.getCurrentSticker() instanceof TextSticker) {
                    TextStyle.fontIndex = pos;
                    applyFontFamily(familyNames[TextStyle.fontIndex]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onNothingSelected(AdapterView<?> arg0) {
    }

    /**
     * The dialog starts at the shared TextStyle.textColor and builds a flower wheel at density 12.
     * Live picks are ignored, and only the OK button applies a color.
     */
    public void showColorPicker() {

        ColorPickerDialogBuilder
                .with(this)
                .setTitle(getResources().getString(R.string.title_font_color))
                .initialColor(TextStyle.textColor)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorSelectedListener(new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int selectedColor) {

                    }
                })
                .setPositiveButton(getResources().getString(R.string.action_ok), new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        try {
                            // The shared color is updated even when no text sticker is selected,
                            // so the next new text sticker uses it.
                            TextStyle.textColor = selectedColor;

                            if (stickerView.getCurrentSticker() instanceof TextSticker) {
                                selectedTextSticker = (TextSticker) stickerView.getCurrentSticker();
                                selectedTextSticker.setTextColor(selectedColor);
                                // The shader is cleared so the plain color shows. addTextSticker
                                // prefers a non-null shader over the color, so this also makes
                                // later new stickers use the chosen color.
                                TextStyle.textShader =null;
                                selectedTextSticker.setTextShader(TextStyle.textShader);
                                // replace swaps in the edited sticker, and invalidate redraws the
                                // view so the new color appears.
                                stickerView.replace(selectedTextSticker);
                                stickerView.invalidate();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                })
                .setNegativeButton(getResources().getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .build()
                .show();


    }

    private void applyFontFamily(String fontName) {

        // The request targets the Google Play services font provider. The query string comes from
        // FontQueryBuilder, and the certificate array lets the framework check the provider's
        // signature.
        FontRequest request = new FontRequest(
                "com.google.android.gms.fonts",
                "com.google.android.gms",
                new FontQueryBuilder(fontName).build(),
                R.array.com_google_android_gms_fonts_certs
        );

        FontsContractCompat.requestFont(this, request, new FontsContractCompat.FontRequestCallback() {
            @Override
            public void onTypefaceRetrieved(Typeface typeface) {
                NameEditorActivity.this.typeface = typeface;

                // The selection is checked again when the font arrives. If the user has selected
                // something else by then, the typeface is only stored in the field and not
                // applied.
                if (stickerView.getCurrentSticker() instanceof TextSticker) {
                    selectedTextSticker = (TextSticker) stickerView.getCurrentSticker();
                    selectedTextSticker.setTypeface(typeface);
                    stickerView.replace(selectedTextSticker);
                    stickerView.invalidate();
                }
            }

            @Override
            public void onTypefaceRequestFailed(int reason) {
                // The provider's failure reason code is formatted into the request_failed string
                // resource.
                Toast.makeText(NameEditorActivity.this, getString(R.string.request_failed, reason), Toast.LENGTH_LONG).show();

            }
        }, getFontHandler());
    }

    private void addTextSticker() {

        FontRequest request = new FontRequest(
                "com.google.android.gms.fonts",
                "com.google.android.gms",
                new FontQueryBuilder(fontFamilyName).build(),
                R.array.com_google_android_gms_fonts_certs
        );

        // The sticker is created only after the font succeeds. If the request fails, the entered
        // text is dropped and only a toast appears.
        FontsContractCompat.requestFont(this, request, new FontsContractCompat.FontRequestCallback() {
            @Override
            public void onTypefaceRetrieved(Typeface typeface) {
                NameEditorActivity.this.typeface = typeface;

                newTextSticker = new TextSticker(NameEditorActivity.this);

                // The transparent drawable makes the sticker show only its text.
                newTextSticker.setDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sticker_transparent_background));
                newTextSticker.setText(overlayText);
                newTextSticker.setTypeface(typeface);
                newTextSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                // A shared shader takes priority over the shared color. The color picker clears
                // the shader when the user picks a color.
                if(TextStyle.textShader!=null) {
                    newTextSticker.setTextShader(TextStyle.textShader);
                }else{
                    newTextSticker.setTextColor(TextStyle.textColor);
                }
                // resizeText lays out the text within the sticker before it is added to the view.
                newTextSticker.resizeText();
                stickerView.addSticker(newTextSticker);
            }

            @Override
            public void onTypefaceRequestFailed(int reason) {
                Toast.makeText(NameEditorActivity.this, getString(R.string.request_failed, reason), Toast.LENGTH_LONG).show();

            }
        }, getFontHandler());
    }

    private Handler getFontHandler() {
        // The first call starts a HandlerThread named "fonts". Every later request reuses its
        // handler, so font fetches queue on one thread instead of starting new ones.
        if (fontHandler == null) {
            HandlerThread handlerThread = new HandlerThread("fonts");
            handlerThread.start();
            fontHandler = new Handler(handlerThread.getLooper());
        }

        return fontHandler;
    }

    private void hideGallery() {
        // This hides the view whose id is myGallery1 and resets the flag. The back-press save
        // calls it unconditionally, while the save button calls it only when the flag is set.
        findViewById(R.id.myGallery1).setVisibility(View.GONE);
        galleryVisible = false;
    }


    /**
     * Writes the capture as a JPEG, makes it visible to media apps, and opens ShareImageActivity.
     * An IO failure is logged and its message shown, and the user stays on this screen.
     */
    private void saveBitmap(Bitmap capturedBitmap) {
        try {
            String fileName;
            Date now = new Date();
            SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            // The path is the external storage root, followed by the app_file_path string, a
            // slash, and a timestamp to the second. That directory must already exist, or the
            // FileOutputStream throws FileNotFoundException, which the catch below shows as a
            // toast.
            fileName = android.os.Environment.getExternalStorageDirectory() + getResources().getString(R.string.app_file_path) + '/' + simpleFormat.format(now) + ".jpeg";

            FileOutputStream out = new FileOutputStream(fileName);
            // Quality 100 is the highest JPEG setting. The stream is closed before the file is
            // handed to the media scanner.
            capturedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();

            File file = new File(fileName);
            // The scan broadcast lets gallery apps index the new file without waiting for a full
            // media rescan.
            Intent intent = new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            this.sendBroadcast(intent);

            Intent shareImageIntent = new Intent(getApplicationContext(), ShareImageActivity.class);
            // The path is passed through Global rather than through intent extras, so
            // ShareImageActivity must read it from there.
            Global.savedImagePath = fileName;
            if (permissionChecker.isAllowed()) {
                // Request code 0 with finish set to true makes continueAfterAd call startActivity
                // and then finish this screen, with or without an ad in between.
                startNextActivity(shareImageIntent, 0, true);
            } else {
                startActivity(shareImageIntent);
                finish();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // The dialog offers two choices. Confirm saves the capture the same way as the save
        // button. The cancel button, labelled with action_ok, closes the screen without saving.
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(getResources().getString(R.string.title_confirm))
                .setContentText("Won't be able to recover this file!")
                .setConfirmText("Save")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        hideGallery();
                        if (stickerView != null) {
                            stickerView.setLocked(true);
                        }

                        sDialog.dismiss();
                        // The dialog is dismissed before the capture, and the stickers are locked
                        // first so the capture is taken with the view locked.
                        saveBitmap(ImageUtils.ScreenCapture.capture(galleryLayout));
                    }

                })
                .setCancelText(getResources().getString(R.string.action_ok))
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        NameEditorActivity.this.finish();
                    }
                })
                .show();
    }

    @Override
    public void onPause() {
        // The AdMob banner and the StartApp object follow the activity lifecycle. Each call is
        // skipped while its field is null.
        if (adMobBanner != null) {
            adMobBanner.pause();
        }
        if (startAppAd != null) {
            startAppAd.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adMobBanner != null) {
            adMobBanner.resume();
        }
        if (startAppAd != null) {
            startAppAd.onResume();
        }
    }

    @Override
    public void onDestroy() {
        if (adMobBanner != null) {
            adMobBanner.destroy();
        }
        // The Facebook ads are destroyed and their fields cleared, so later null checks treat them
        // as gone.
        if (facebookBanner != null) {
            facebookBanner.destroy();
            facebookBanner = null;
        }
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
            facebookInterstitial = null;
        }
        if (fontHandler != null) {
            // quitSafely lets font requests already queued finish before the "fonts" thread stops.
            fontHandler.getLooper().quitSafely();
        }
        super.onDestroy();
    }

    /**
     * Every AdMob request includes the test device id from resources. Extras are added only when
     * Global.useNetworkExtras is set.
     */
    public void loadAdMobInterstitial() {
        adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
        adMobInterstitial.setAdUnitId(adMobInterstitialId);
        com.google.android.gms.ads.AdRequest adRequest = null;
        if (Global.useNetworkExtras) {
            adRequest = new com.google.android.gms.ads.AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, Global.getAdExtras()).addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();
        } else {
            adRequest = new com.google.android.gms.ads.AdRequest.Builder().addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();
        }
        adMobInterstitial.loadAd(adRequest);
        // The listener is attached after loadAd is called. onAdClosed resumes the pending
        // navigation once the user dismisses the ad.
        adMobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
            public void onAdClosed() {
                continueAfterAd();
            }

            public void onAdLoaded() {
            }

            public void onAdFailedToLoad(int error) {
                // When AdMob is the current network, a failed load must not block navigation, so
                // the pending move happens now. Otherwise a load is retried for whichever network
                // is current.
                if (Global.getInstance().adNetwork == 1) {
                    continueAfterAd();
                } else {
                    loadNextAd();
                }
                // After a failure, network 1 rotates to 2 if Facebook interstitials are on, and a
                // network still at 1 then rotates to 3 if StartApp interstitials are on. With both
                // on, 1 becomes 2 and the second line keeps it at 2. With only StartApp on, 1
                // becomes 3.
                Global.getInstance().adNetwork = (Global.getInstance().adNetwork == 1 && (Global.adSettings.isFacebookEnabled() && Global.adSettings.isFacebookInterstitialEnabled())) ? 2 : Global.getInstance().adNetwork;
                Global.getInstance().adNetwork = (Global.getInstance().adNetwork == 1 && (Global.adSettings.isStartAppEnabled() && Global.adSettings.isStartAppInterstitialEnabled())) ? 3 : Global.getInstance().adNetwork;
            }

            public void onAdOpened() {
            }

            public void onAdLeftApplication() {
            }
        });
    }

    public void continueAfterAd() {
        if (pendingIntent != null) {
            // A positive request code starts the activity for a result and clears the intent and
            // the code. pendingFinish is not reset in this branch, and this activity stays open.
            if (pendingRequestCode > 0) {
                startActivityForResult(pendingIntent, pendingRequestCode);

                pendingIntent = null;
                pendingRequestCode = 0;
            } else {
                // With request code 0, the activity is started and all pending fields are reset.
                // This activity finishes only when pendingFinish was set.
                if (pendingFinish) {
                    startActivity(pendingIntent);

                    pendingRequestCode = 0;
                    pendingIntent = null;
                    pendingFinish = false;

                    finish();
                } else {
                    startActivity(pendingIntent);

                    pendingRequestCode = 0;
                    pendingIntent = null;
                    pendingFinish = false;
                }
            }
        } else if (pendingFinish) {
            finish();
        }
    }

    public void loadFacebookInterstitial() {
        facebookInterstitial = new InterstitialAd(this, facebookInterstitialId);
        facebookInterstitial.setAdListener(new InterstitialAdListener() {
            public void onError(Ad ad, AdError adError) {
                // This mirrors the AdMob failure handling with network 2 as the current one. When
                // Facebook is current, navigation goes on at once; otherwise a load is retried for
                // the current network.
                if (Global.getInstance().adNetwork == 2) {
                    continueAfterAd();
                } else {
                    loadNextAd();
                }
                // Network 2 rotates to 1 if AdMob interstitials are on, and a network still at 2
                // then rotates to 3 if StartApp interstitials are on.
                Global.getInstance().adNetwork = (Global.getInstance().adNetwork == 2 && (Global.adSettings.isAdmobEnabled() && Global.adSettings.isAdmobInterstitialEnabled())) ? 1 : Global.getInstance().adNetwork;
                Global.getInstance().adNetwork = (Global.getInstance().adNetwork == 2 && (Global.adSettings.isStartAppEnabled() && Global.adSettings.isStartAppInterstitialEnabled())) ? 3 : Global.getInstance().adNetwork;
            }

            public void onAdLoaded(Ad ad) {
            }

            public void onAdClicked(Ad ad) {
            }

            public void onLoggingImpression(Ad ad) {
            }

            public void onInterstitialDisplayed(Ad ad) {
            }

            // Closing the Facebook interstitial resumes the pending navigation.
            public void onInterstitialDismissed(Ad ad) {
                continueAfterAd();
            }
        });
        facebookInterstitial.loadAd();
    }

    public void loadStartAppAd() {
        startAppAd = new StartAppAd(this);
        // Only failure is handled here. AUTOMATIC mode leaves the ad type to the StartApp SDK, and
        // the ad is shown later through showInterstitialAd.
        startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC, new AdEventListener() {
            public void onReceiveAd(com.startapp.android.publish.adsCommon.Ad arg0) {
            }

            public void onFailedToReceiveAd(com.startapp.android.publish.adsCommon.Ad arg0) {
                // On failure, network 3 rotates to 2 if Facebook is on, and a network still at 3
                // then rotates to 1 if AdMob is on. A load is then tried for the new network.
                Global.getInstance().adNetwork = (Global.getInstance().adNetwork == 3 && (Global.adSettings.isFacebookEnabled() && Global.adSettings.isFacebookInterstitialEnabled())) ? 2 : Global.getInstance().adNetwork;
                Global.getInstance().adNetwork = (Global.getInstance().adNetwork == 3 && (Global.adSettings.isAdmobEnabled() && Global.adSettings.isAdmobInterstitialEnabled())) ? 1 : Global.getInstance().adNetwork;
                loadNextAd();
            }
        });
    }

    public void loadNextAd() {
        ImageUtils.AdUnitInfo adInfo = null;
        // Exactly one network is loaded, chosen by the shared adNetwork value: 1 is AdMob, 2 is
        // Facebook, 3 is StartApp. If that network is disabled, nothing loads.
        if (Global.adSettings.isAdmobEnabled() && Global.getInstance().adNetwork == 1 && Global.adSettings.isAdmobInterstitialEnabled()) {
            // The unit id is found under the admob_inter string followed by this activity's name.
            // A missing entry or an empty id loads nothing.
            adInfo = Global.adUnits.find(getResources().getString(R.string.admob_inter) + activityName);
            if (adInfo != null && !adInfo.getUnitId().equalsIgnoreCase("")) {
                adMobInterstitialId = adInfo.getUnitId();
                loadAdMobInterstitial();
            }
        } else if (Global.adSettings.isFacebookEnabled() && Global.getInstance().adNetwork == 2 && Global.adSettings.isFacebookInterstitialEnabled()) {
            adInfo = Global.adUnits.find(getResources().getString(R.string.fb_inter) + activityName);
            if (adInfo != null && !adInfo.getUnitId().equalsIgnoreCase("")) {
                facebookInterstitialId = adInfo.getUnitId();
                loadFacebookInterstitial();
            }
        } else if (Global.adSettings.isStartAppEnabled() && Global.getInstance().adNetwork == 3 && Global.adSettings.isStartAppInterstitialEnabled()) {
            loadStartAppAd();
        }
    }

    public void showInterstitialAd() {
        // StartApp's automatic interstitial is switched off while this method runs and switched
        // back on at the end, so the two do not overlap.
        if (Global.adSettings.isStartAppAutoInterstitialEnabled()) {
            StartAppAd.disableAutoInterstitial();
        }
        if (Global.getInstance().adNetwork == 1 && Global.adSettings.isAdmobEnabled() && Global.adSettings.isAdmobInterstitialEnabled()) {
            // The ad is shown only if it has finished loading. Otherwise nothing is shown and the
            // navigation goes on at once.
            if (adMobInterstitial != null && adMobInterstitial.isLoaded()) {
                adMobInterstitial.show();
            } else {
                continueAfterAd();
            }
            // After a show attempt the network rotates, so the next navigation tries a different
            // enabled network. For example, with adNetwork 1 and Facebook on it becomes 2; with
            // Facebook off and StartApp on it becomes 3; with both off it stays 1.
            Global.getInstance().adNetwork = (Global.getInstance().adNetwork == 1 && (Global.adSettings.isFacebookEnabled() && Global.adSettings.isFacebookInterstitialEnabled())) ? 2 : Global.getInstance().adNetwork;
            Global.getInstance().adNetwork = (Global.getInstance().adNetwork == 1 && (Global.adSettings.isStartAppEnabled() && Global.adSettings.isStartAppInterstitialEnabled())) ? 3 : Global.getInstance().adNetwork;
        } else if (Global.getInstance().adNetwork == 2 && Global.adSettings.isFacebookEnabled() && Global.adSettings.isFacebookInterstitialEnabled()) {
            if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
                facebookInterstitial.show();
            } else {
                continueAfterAd();
            }
            // With network 2, StartApp is tried first, then AdMob. With both on, 2 becomes 3 and
            // stays 3.
            Global.getInstance().adNetwork = (Global.getInstance().adNetwork == 2 && (Global.adSettings.isStartAppEnabled() && Global.adSettings.isStartAppInterstitialEnabled())) ? 3 : Global.getInstance().adNetwork;
            Global.getInstance().adNetwork = (Global.getInstance().adNetwork == 2 && (Global.adSettings.isAdmobEnabled() && Global.adSettings.isAdmobInterstitialEnabled())) ? 1 : Global.getInstance().adNetwork;
        } else if (Global.getInstance().adNetwork == 3 && Global.adSettings.isStartAppEnabled() && Global.adSettings.isStartAppInterstitialEnabled()) {
            // A StartApp ad is shown only when ready. Navigation resumes only in adHidden, and no
            // callback here resumes it if the ad is not displayed.
            if (startAppAd != null && startAppAd.isReady()) {
                startAppAd.showAd(new AdDisplayListener() {
                    public void adClicked(com.startapp.android.publish.adsCommon.Ad arg0) {
                    }

                    public void adDisplayed(com.startapp.android.publish.adsCommon.Ad arg0) {
                    }

                    public void adHidden(com.startapp.android.publish.adsCommon.Ad arg0) {
                        continueAfterAd();
                    }

                    public void adNotDisplayed(com.startapp.android.publish.adsCommon.Ad arg0) {
                    }
                });
            } else {
                continueAfterAd();
            }
            // With network 3, AdMob is tried first, then Facebook.
            Global.getInstance().adNetwork = (Global.getInstance().adNetwork == 3 && (Global.adSettings.isAdmobEnabled() && Global.adSettings.isAdmobInterstitialEnabled())) ? 1 : Global.getInstance().adNetwork;
            Global.getInstance().adNetwork = (Global.getInstance().adNetwork == 3 && (Global.adSettings.isFacebookEnabled() && Global.adSettings.isFacebookInterstitialEnabled())) ? 2 : Global.getInstance().adNetwork;
        } else {
            continueAfterAd();
        }
        // After each show attempt, the ad for the newly selected network is preloaded for the next
        // navigation.
        loadNextAd();
        if (Global.adSettings.isStartAppAutoInterstitialEnabled()) {
            StartAppAd.enableAutoInterstitial();
        }
    }

    public void startNextActivity(Intent i, int requestCode, boolean finish) {
        try {
            // The pending fields are set before anything else, because every path below ends in
            // continueAfterAd, which reads them.
            pendingIntent = i;
            pendingRequestCode = requestCode;
            pendingFinish = finish;
            if (permissionChecker.isAllowed()) {

                // The ad path is taken when any single network has both its master switch and its
                // interstitial switch on.
                if ((Global.adSettings.isFacebookInterstitialEnabled() && Global.adSettings.isFacebookEnabled())
                        || (Global.adSettings.isStartAppInterstitialEnabled() && Global.adSettings.isStartAppEnabled())
                        || (Global.adSettings.isAdmobInterstitialEnabled() && Global.adSettings.isAdmobEnabled())) {
                    new AdLoadingTask().execute();
                } else {
                    // With every interstitial disabled, navigation proceeds at once and
                    // Global.verifyPackage is told about this package.
                    continueAfterAd();
                    Global.verifyPackage(getPackageName());
                }
            } else {
                continueAfterAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This gives an ad a short moment to finish loading behind a blocking progress dialog, then
     * shows it. The callbacks run in order: onPreExecute, then doInBackground, then onPostExecute.
     */
    private class AdLoadingTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        private AdLoadingTask() {
            this.progressDialog = new ProgressDialog(NameEditorActivity.this);
        }

        protected Void doInBackground(Void... params) {
            try {
                // This one-second pause off the main thread is the only wait. An ad not loaded by
                // then is skipped, and navigation goes on.
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (this.progressDialog != null) {
                    this.progressDialog.setMessage(NameEditorActivity.this.getResources().getString(R.string.msg_ads));
                    this.progressDialog.setCancelable(false);
                    this.progressDialog.show();
                }
                // A new load starts only when none of the three ads is ready, so an ad that
                // already loaded is not replaced.
                if ((adMobInterstitial == null || !adMobInterstitial.isLoaded())
                        && (facebookInterstitial == null || !facebookInterstitial.isAdLoaded())
                        && (startAppAd == null || !startAppAd.isReady())) {
                    loadNextAd();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // The dialog is dismissed before the ad appears, so it is not left on screen
                // behind the interstitial.
                if (this.progressDialog != null && this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }
                showInterstitialAd();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
