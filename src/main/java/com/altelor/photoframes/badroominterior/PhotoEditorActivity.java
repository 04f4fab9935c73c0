/*
 * Runs a single-photo editing screen. It decodes the image path from the launching intent, shows
 * it in a BitmapHolderView inside photoContainer, and lets the user tint, grey, brighten,
 * resaturate, flip and blur-background the photo while stacking frame, overlay, background, emoji
 * and text stickers on top. Brightness and saturation go through RenderScript kernels, with
 * saturation on a background FilterTask that writes into a ring of three bitmaps; tints use Paint
 * color filters on originalBitmap. Saving captures galleryImageLayout into a JPEG, passes its path
 * through Global.savedImagePath and routes to ShareImageActivity via launchIntent. launchIntent
 * may show an interstitial from a rotation kept in Global.getInstance().adNetwork (1 AdMob, 2
 * Facebook, 3 StartApp), and proceedAfterAd resumes the parked navigation once the ad closes,
 * fails or is skipped.
 */
package com.altelor.photoframes.badroominterior;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.content.ContextCompat;
import android.support.v4.provider.FontRequest;
import android.support.v4.provider.FontsContractCompat;
import android.support.v7.app.AlertDialog;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;
import com.xiaopo.flying.sticker.StickerView;

import filters.ScriptC_brightness;
import filters.ScriptC_saturation;
import com.altelor.photoframes.badroominterior.ImageUtils.AdUnitInfo;
import com.altelor.photoframes.badroominterior.ImageUtils.PermissionChecker;
import com.altelor.photoframes.badroominterior.ImageUtils.ScreenCapture;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Implementing OnItemSelectedListener routes fontGallery selections to onItemSelected, which
 * restyles the selected text sticker.
 */
public class PhotoEditorActivity extends Activity implements AdapterView.OnItemSelectedListener{

    //saturation
    private RenderScript saturationRs;
    /**
     * Holds a copy of originalBitmap's pixels taken when initSaturationRenderScript runs. Every
     * saturation pass reads from this copy, so moving the slider repeatedly does not compound the
     * effect.
     */
    private Allocation saturationInput;
    /**
     * Each allocation is bound to the saturationBitmaps entry with the same index. FilterTask
     * writes into the one at bufferIndex and copies it into the matching bitmap.
     */
    private Allocation[] saturationOutputs;
    /**
     * Ring of bufferCount display bitmaps, sized like originalBitmap was in onCreate. Rotating
     * through them means the bitmap just handed to BitmapHolderView is not the next one written.
     */
    private Bitmap[] saturationBitmaps;
    private ScriptC_saturation saturationFilter;
    /**
     * Last saturation slider progress, where 50 is neutral. It is put back onto saturationSeek
     * each time the saturation panel is reopened.
     */
    public int saturation;

    /**
     * Holds the most recent FilterTask. applySaturation cancels it before starting a new one, so
     * normally only the newest value's frame reaches the screen.
     */
    FilterTask task;

    //Text

    public Typeface typeface;
    private StickerView stickerView;
    @SuppressWarnings("deprecation")
    private static com.xiaopo.flying.sticker.TextSticker currentTextSticker;
    /**
     * Built inside addTextSticker's font callback, so it only exists once the requested typeface
     * has arrived.
     */
    private com.xiaopo.flying.sticker.TextSticker newTextSticker;
    LinearLayout textOptions,bottomBarMain,fontStyleBar;
    ScrollView mainOptions;
    Gallery fontGallery;
    /**
     * Both are set just before addTextSticker, which reads them. text comes from the add-text
     * dialog or a code-1 result; fontFamily is fontFamilies at TextStyle.fontIndex.
     */
    String text,fontFamily;
    String[] fontFamilies;

    //brightness
    private RenderScript brightnessRs;
    private Allocation brightnessInput,brightnessOutput;
    private ScriptC_brightness brightnessFilter;
    /**
     * Brightness slider progress, stored only after a filter pass has run. It reaches the kernel
     * as progress/255, so 51 becomes 0.2.
     */
    public int brightness;

    /**
     * Set by loadScaledBitmap to the size of the rotated thumbnail decode, not of the full image.
     */
    public static int imageWidth,imageHeight;
    /**
     * The rotation matrix loadScaledBitmap applied; it stays identity when EXIF reports no
     * rotation.
     */
    public static Matrix imageMatrix;

    /**
     * Its bitmap is swapped through the static BitmapHolderView.setBitmap. Every caller then
     * removes this view from photoContainer and adds it back, so the container lays it out and
     * draws it again.
     */
    View photoView;
    /**
     * originalBitmap is the working photo: flip replaces it and applyBrightness writes into it in
     * place. currentBitmap holds the last effect-gallery result, which is always built from
     * originalBitmap.
     */
    Bitmap originalBitmap,currentBitmap;
    int screenWidth,screenHeight;
    Gallery effectGallery;
    ImageView frameView,overlayView;
    SeekBar brightnessSeek,overlaySeek,saturationSeek;
    LinearLayout brightnessBar,saturationBar,overlayBar;

    FrameLayout photoContainer;
    ViewGroup galleryImageLayout;

    /**
     * filter() advances bufferIndex modulo this value, so ring slots run 1, 2, 0, 1 and so on.
     */
    private final int bufferCount = 3;
    ScreenCapture screenCapture=null;

    /**
     * The save button writes only while this is null. Choosing an effect sets it back to null.
     */
    File savedFile;
    int imageIndex=0;
    String imagePath,admobInterstitialId,fbInterstitialId;
    /**
     * Set when the brightness, saturation or effect buttons are pressed, and cleared by
     * hideEditorViews.
     */
    boolean hasEdited=false;

    /**
     * Next ring slot that FilterTask writes into. onCreate moves it from 0 to 1 before any pass,
     * so the first saturation frame lands in slot 1.
     */
    private int bufferIndex=0;
    /**
     * Created lazily by getFontHandler. onDestroy quits its looper.
     */
    private Handler fontHandler=null;

    PermissionChecker permissionChecker=null;
    /**
     * Set to the class's simple name in onCreate. loadNextAd appends it to resource strings to
     * find the ad units for this screen.
     */
    String tag="";

    private StartAppAd startAppAd=null;
    private Banner banner=null;
    private com.google.android.gms.ads.AdView adMobBanner=null;
    /**
     * The interstitial objects are created by the load methods. Every use checks them for null and
     * loaded state before showing.
     */
    private com.google.android.gms.ads.InterstitialAd adMobInterstitial=null;
    private com.facebook.ads.AdView fbBanner=null;
    private com.facebook.ads.InterstitialAd fbInterstitial=null;


    /**
     * Navigation parked by launchIntent until an interstitial closes, fails or is skipped;
     * proceedAfterAd consumes it. A pendingRequestCode above zero means the intent is started for
     * a result. pendingFinish means this activity finishes after starting it.
     */
    Intent pendingIntent=null;
    int pendingRequestCode=0;
    Boolean pendingFinish=false;



    /**
     * Returns the largest power of two that keeps both half-dimensions above the request. Example:
     * 4000 by 3000 against 30 by 30 gives halves of 2000 and 1500. The loop doubles to 32, where
     * 1500/32 = 46 and 2000/32 = 62 are both above 30, and stops at 64 because 1500/64 = 23 is
     * not. Images already within the request return 1. The options must come from a bounds-only
     * decode.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A single try wraps all setup. An exception part way through leaves every later view and
        // listener unset, and the exception is only printed.
        try {
            setContentView(R.layout.activity_photo_editor);

            tag = PhotoEditorActivity.class.getSimpleName();

            screenCapture = new ScreenCapture();

            permissionChecker=new PermissionChecker(this);

            // Ads are preloaded only when permissionChecker allows them; saveAndShare skips the ad
            // flow under the same check.
            if (permissionChecker.isAllowed()){
                loadNextAd();
            }

            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            screenHeight = displaymetrics.heightPixels;
            screenWidth = displaymetrics.widthPixels;

            // Request code 8 returns an asset path in onActivityResult, and that path becomes a
            // DrawableSticker.
            findViewById(R.id.emoji_smily).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent i = new Intent(getApplicationContext(), SmileyActivity.class);
                        i.putExtra("pos", 1);
                        i.putExtra("ext",".png");
                        startActivityForResult(i, 8);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Request codes 2, 3 and 4 all open ViewAlbumActivity with a choice number and a
            // folder path. onActivityResult uses the code to decide whether the picked file
            // becomes the overlay, the frame or the container background.
            findViewById(R.id.overlay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent i = new Intent(getApplicationContext(), ViewAlbumActivity.class);
                        i.putExtra("choice",2);
                        i.putExtra("path",Global.overlayPath);
                        startActivityForResult(i,2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            findViewById(R.id.frame).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent i = new Intent(getApplicationContext(), ViewAlbumActivity.class);
                        i.putExtra("choice",3);
                        i.putExtra("path",Global.framePath);
                        startActivityForResult(i,3);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            findViewById(R.id.backgrounds).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent i = new Intent(getApplicationContext(), ViewAlbumActivity.class);
                        i.putExtra("choice",4);
                        i.putExtra("path",Global.backgroundPath);
                        startActivityForResult(i,4);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            findViewById(R.id.blurBg).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        effectGallery.setVisibility(View.GONE);
                        brightnessBar.setVisibility(View.INVISIBLE);
                        saturationBar.setVisibility(View.INVISIBLE);

                        // Blurs a 0.4-scale copy of originalBitmap with radius 7.5 and uses it
                        // only as the container background; the photo itself is untouched. A 1000
                        // by 800 photo is blurred at 400 by 320, and the background drawable
                        // stretches it back over the container.
                        Bitmap b = PhotoEditorActivity.blurBitmap(PhotoEditorActivity.this,originalBitmap,0.4f,7.5f);

                        BitmapDrawable drawable = new BitmapDrawable(getResources(), b);
                        photoContainer.setBackground(drawable);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            stickerView = findViewById(R.id.sticker_view_new);

            // Icon gravities: 0 = left top, 3 = right bottom, 1 = right top
            com.xiaopo.flying.sticker.BitmapStickerIcon deleteIcon = new com.xiaopo.flying.sticker.BitmapStickerIcon(ContextCompat.getDrawable(this,
                    R.drawable.sticker_ic_close_white_18dp), 0);
            deleteIcon.setIconEvent(new com.xiaopo.flying.sticker.DeleteIconEvent());

            com.xiaopo.flying.sticker.BitmapStickerIcon zoomIcon = new com.xiaopo.flying.sticker.BitmapStickerIcon(ContextCompat.getDrawable(this,
                    R.drawable.sticker_ic_scale_white_18dp), 3);
            zoomIcon.setIconEvent(new com.xiaopo.flying.sticker.ZoomIconEvent());

            com.xiaopo.flying.sticker.BitmapStickerIcon flipIcon = new com.xiaopo.flying.sticker.BitmapStickerIcon(ContextCompat.getDrawable(this,
                    R.drawable.sticker_ic_flip_white_18dp), 1);
            flipIcon.setIconEvent(new com.xiaopo.flying.sticker.FlipHorizontallyEvent());

            stickerView.setIcons(Arrays.asList(deleteIcon, zoomIcon, flipIcon));

            // Stickers start unlocked and are kept within the view's bounds.
            stickerView.setBackgroundColor(Color.TRANSPARENT);
            stickerView.setLocked(false);
            stickerView.setConstrained(true);
            // Every touch unlocks the stickers again after a save has locked them. Returning false
            // lets StickerView still handle the touch itself.
            stickerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    stickerView.setLocked(false);
                    return false;
                }
            });


            galleryImageLayout= findViewById(R.id.galleryImageLayout);

            photoContainer=findViewById(R.id.camera_preview1);
            frameView = findViewById(R.id.imgFrames);
            overlayView = findViewById(R.id.imgOverlay);

            overlaySeek=findViewById(R.id.sb_overlay);
            // Progress is set before the listener below is attached, so this starting value does
            // not change the overlay's alpha by itself.
            overlaySeek.setProgress(2);
            overlayBar =findViewById(R.id.topBar_Overlay);
            findViewById(R.id.ok_overlay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    overlayBar.setVisibility(View.INVISIBLE);
                }
            });

            overlaySeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // Progress above 1 maps to progress/10, so 5 gives alpha 0.5. Progress 0 and 1
                    // both give the floor of 0.1, which keeps the overlay faintly visible.
                    float f = 0.1f;
                    if (i > 1) {
                        f = (float) (i / 10d);
                    }
                    try {
                        overlayView.setAlpha(f);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            brightnessSeek = findViewById(R.id.sb_bright);
            saturationSeek = findViewById(R.id.sb_saturation);

            // Defaults to no brightness shift and the neutral saturation position; the panel
            // buttons restore these onto the sliders.
            brightness=0;
            saturation=50;

            brightnessBar = findViewById(R.id.topBar_Brightness);
            saturationBar = findViewById(R.id.topBar_Saturation);

            //Bottom Bars
            bottomBarMain = findViewById(R.id.bottombar_Main);
            mainOptions = findViewById(R.id.svMainOptions);
            textOptions = findViewById(R.id.llTextOptions);
            fontStyleBar=findViewById(R.id.llFontStyle);
            fontStyleBar.setVisibility(View.GONE);
            textOptions.setVisibility(View.GONE);
            mainOptions.setVisibility(View.VISIBLE);


            // These family names are indexed by the shared TextStyle.fontIndex, both for the
            // gallery and when a new text sticker is added.
            fontFamilies= getResources().getStringArray(R.array.family_names);
            fontGallery=findViewById(R.id.fontGalley);
            fontGallery.setAdapter(new FontGalleryAdapter(this,fontFamilies));
            fontGallery.setOnItemSelectedListener(this);
            // Starts the gallery on the shared font index so it matches the font the next added
            // text will use.
            fontGallery.setSelection(TextStyle.fontIndex);



            //Text Layout buttons
            findViewById(R.id.textBack).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    textOptions.setVisibility(View.GONE);
                    fontStyleBar.setVisibility(View.GONE);
                    mainOptions.setVisibility(View.VISIBLE);
                }
            });


            // Empty or whitespace-only input is refused with a toast. Otherwise the text and the
            // current font family feed addTextSticker, which adds the sticker only after the font
            // request succeeds.
            findViewById(R.id.btnTextAdd).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View customView = getLayoutInflater().inflate(R.layout.custom_dialog, null);

                    AlertDialog.Builder mDialog = new AlertDialog.Builder(PhotoEditorActivity.this);

                    final EditText tvw = customView.findViewById(R.id.tvw);
                    mDialog.setTitle(getResources().getString(R.string.title_add_text));
                    mDialog.setView(customView);
                    mDialog.setPositiveButton(getResources().getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                String my_text = tvw.getText().toString().trim();
                                if (my_text.equalsIgnoreCase("")) {
                                    Toast.makeText(PhotoEditorActivity.this, "Enter Text", Toast.LENGTH_SHORT).show();
                                } else {
                                    try {
                                        text = my_text;

                                        fontFamily=fontFamilies[TextStyle.fontIndex];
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

                    mDialog.setNegativeButton(getResources().getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    mDialog.setCancelable(false);
                    mDialog.show();
                }
            });


            // Color changes need a selected TextSticker; any other selection, or none, shows a
            // toast instead.
            findViewById(R.id.btnTextColor).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (stickerView.getCurrentSticker() instanceof com.xiaopo.flying.sticker.TextSticker) {
                        currentTextSticker = (com.xiaopo.flying.sticker.TextSticker) stickerView.getCurrentSticker();
                        showTextColorPicker();
                    } else {
                        Toast.makeText(PhotoEditorActivity.this, "Select Text", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            findViewById(R.id.btnFontStyle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A second press closes the font bar. Opening it requires a selected
                    // TextSticker, just like the color button.
                    if (fontStyleBar.getVisibility() == View.VISIBLE) {
                        fontStyleBar.setVisibility(View.GONE);
                    } else {
                        if (stickerView.getCurrentSticker() instanceof com.xiaopo.flying.sticker.TextSticker) {
                            currentTextSticker = (com.xiaopo.flying.sticker.TextSticker) stickerView.getCurrentSticker();
                            fontStyleBar.setVisibility(View.VISIBLE);
                        } else {
                            Toast.makeText(PhotoEditorActivity.this, "Select Text", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            findViewById(R.id.ok_bright).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    brightnessBar.setVisibility(View.INVISIBLE);
                }
            });

            // Sets the slider to 0 and runs the kernel with 0 over the pixels captured when the
            // panel was last opened, writing them into originalBitmap. The block is skipped when
            // the panel has never been opened, because brightnessFilter is then null.
            findViewById(R.id.cancel_bright).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        brightness=0;
                        brightnessSeek.setProgress(brightness);

                        if (brightnessFilter!=null) {
                            // The kernel takes brightness on a 0-to-1 scale, so the 0-to-255
                            // slider value is divided by 255.
                            brightnessFilter.setBrightness((float) (brightness / 255d));
                            applyBrightness();
                            BitmapHolderView.setBitmap(originalBitmap);
                            photoContainer.removeView(photoView);
                            photoContainer.addView(photoView);
                        }

                        brightnessBar.setVisibility(View.INVISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            findViewById(R.id.ok_saturation).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saturationBar.setVisibility(View.INVISIBLE);
                }
            });

            findViewById(R.id.cancel_saturation).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Progress 50 maps to a factor of 2 × 50/100 = 1.0. A pass is queued here
                        // even if setProgress has already queued one through the listener.
                        saturationSeek.setProgress(50);
                        float f = (float) (2d * (saturationSeek.getProgress() / 100d));
                        applySaturation(f);
                        saturationBar.setVisibility(View.INVISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            findViewById(R.id.flip).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        effectGallery.setVisibility(View.GONE);
                        brightnessBar.setVisibility(View.INVISIBLE);
                        saturationBar.setVisibility(View.INVISIBLE);

                        // Replacing originalBitmap makes every later brightness, saturation and
                        // effect pass start from the flipped image. The effect thumbnails were
                        // built once from the file and stay as they were.
                        originalBitmap =screenCapture.flip(originalBitmap);

                        BitmapHolderView.setBitmap(originalBitmap);
                        photoContainer.removeView(photoView);
                        photoContainer.addView(photoView);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            findViewById(R.id.brightness).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        effectGallery.setVisibility(View.GONE);
                        saturationBar.setVisibility(View.INVISIBLE);

                        // Opening the panel rebuilds the RenderScript state from originalBitmap as
                        // it is now, so a reopened panel starts from the already-brightened image.
                        // Moving the slider back to the stored value can itself trigger a pass.
                        if (brightnessBar.getVisibility() == View.VISIBLE) {
                            brightnessBar.setVisibility(View.INVISIBLE);
                        } else {
                            brightnessBar.setVisibility(View.VISIBLE);
                            initBrightnessRenderScript();

                            brightnessSeek.setProgress(brightness);

                        }
                        hasEdited = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            findViewById(R.id.saturation).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        effectGallery.setVisibility(View.GONE);
                        brightnessBar.setVisibility(View.INVISIBLE);
                        // Opening the panel rebuilds the saturation input from the current
                        // originalBitmap, then restores the slider to the last stored progress.
                        if (saturationBar.getVisibility() == View.VISIBLE) {
                            saturationBar.setVisibility(View.INVISIBLE);
                        } else {
                            saturationBar.setVisibility(View.VISIBLE);
                            initSaturationRenderScript();

                            saturationSeek.setProgress(saturation);

                        }
                        hasEdited = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            Intent intent = getIntent();
            // The launching intent must carry an extras bundle with index_photo and pic. Without
            // the bundle this throws, and the outer catch abandons the rest of the setup.
            imageIndex = intent.getExtras().getInt("index_photo");
            imagePath = intent.getExtras().getString("pic");
            originalBitmap = loadBitmap(imagePath);
            currentBitmap=originalBitmap;
            // The view gets the first decoded bitmap directly; later changes go through the static
            // setBitmap.
            photoView=new BitmapHolderView(this,originalBitmap);
            photoContainer.addView(photoView);

            // The buffers take originalBitmap's size and config at this point.
            // initSaturationRenderScript binds an output allocation to each one.
            saturationBitmaps = new Bitmap[bufferCount];
            for (int i = 0; i < bufferCount; i++) {
                saturationBitmaps[i] = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), originalBitmap.getConfig());
            }

            // With bufferIndex at 0, this adds (0 + 1) % 3 and leaves bufferIndex at 1.
            bufferIndex += (bufferIndex + 1) % bufferCount;

            brightnessSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Each change sets the kernel brightness to progress/255, runs it from the
                    // captured input into originalBitmap, and redraws. brightness is stored only
                    // when the filter exists, so moves made before the panel was opened are not
                    // recorded.
                    if (brightnessFilter!=null) {
                        brightnessFilter.setBrightness((float) (progress / 255d));
                        applyBrightness();
                        BitmapHolderView.setBitmap(originalBitmap);
                        photoContainer.removeView(photoView);
                        photoContainer.addView(photoView);
                        brightness = progress;
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            saturationSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Maps progress to a factor of 2 × progress/100: 0 gives 0, 50 gives 1.0 and
                    // 100 gives 2.0. Every move queues a new FilterTask.
                    float f = (float) (2d * (progress / 100d));
                    applySaturation(f);
                    saturation = progress;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });


            //effects

            Bitmap effectBitmap=loadScaledBitmap(imagePath);
            // The gallery previews are built from a thumbnail-size decode, sampled against a 30 by
            // 30 target, rather than from the full image.
            effectGallery =  findViewById(R.id.myGallery1);
            effectGallery.setAdapter(new BitmapGalleryAdapter(this, effectBitmap));
            effectGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // Every pick starts again from originalBitmap, so effects do not stack;
                    // position 0 hands back originalBitmap itself. savedFile is reset so the save
                    // button works again.
                    currentBitmap=applyFilter(originalBitmap,position);
                    BitmapHolderView.setBitmap(currentBitmap);
                    photoContainer.removeView(photoView);
                    photoContainer.addView(photoView);
                    savedFile=null;
                }
            });

            findViewById(R.id.effect).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        brightnessBar.setVisibility(View.GONE);
                        saturationBar.setVisibility(View.GONE);

                        // Opening the effect gallery hides the brightness and saturation bars with
                        // GONE; a second press hides the gallery again.
                        if (effectGallery.getVisibility() == View.VISIBLE) {
                            effectGallery.setVisibility(View.GONE);
                        } else {
                            effectGallery.setVisibility(View.VISIBLE);
                        }

                        hasEdited = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            //Text
            findViewById(R.id.text).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        effectGallery.setVisibility(View.GONE);
                        brightnessBar.setVisibility(View.GONE);
                        saturationBar.setVisibility(View.GONE);

                        // Swaps the main option strip for the text tools; textBack reverses this.
                        textOptions.setVisibility(View.VISIBLE);
                        mainOptions.setVisibility(View.GONE);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try{
                        //Save Image
                        if (savedFile==null){

                            // The editing panels are hidden and the stickers locked before
                            // galleryImageLayout is captured into the bitmap that saveAndShare
                            // writes.
                            hideEditorViews();
                            stickerView.setLocked(true);
                            Bitmap bmp=ScreenCapture.capture(galleryImageLayout);
                            saveAndShare(bmp);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the kernel over brightnessInput, which holds the pixels copied at init, and writes the
     * output into originalBitmap in place. Callers then hand originalBitmap to BitmapHolderView.
     * Nothing happens before initBrightnessRenderScript has run.
     */
    protected void applyBrightness(){
        if (brightnessFilter!=null) {
            brightnessFilter.filter();
            brightnessOutput.copyTo(originalBitmap);
        }
    }
    //Brightness
    private void initBrightnessRenderScript() {
        // The previous context is destroyed first, so reopening the panel does not keep an earlier
        // RenderScript context alive.
        if (brightnessRs != null) {brightnessRs.destroy();}
        brightnessRs = RenderScript.create(this);
        // The input allocation is filled from originalBitmap now. Later writes to originalBitmap
        // do not reach it until the next init.
        brightnessInput = Allocation.createFromBitmap(brightnessRs, originalBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        // The output shares the input's type, so copyTo into originalBitmap matches its size and
        // format.
        brightnessOutput = Allocation.createTyped(brightnessRs, brightnessInput.getType());
        brightnessFilter = new ScriptC_brightness(brightnessRs, getResources(), R.raw.brightness);
        brightnessFilter.setInput(brightnessInput);
        brightnessFilter.setOutput(brightnessOutput);
        brightnessFilter.setScript(brightnessFilter);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, and each request code is tested on its own.
        if(resultCode==RESULT_OK)
        {
            // Code 1 carries text, a font index and a color. The index goes straight into
            // fontFamilies, and TextStyle.textShader is left as it is, so a non-null shader still
            // takes precedence over the color in addTextSticker.
            if (requestCode == 1) {
                try {
                    text=data.getStringExtra("text");
                    TextStyle.fontIndex=data.getExtras().getInt("textTypeface");

                    fontFamily=fontFamilies[TextStyle.fontIndex];
                    fontGallery.setSelection(TextStyle.fontIndex);

                    TextStyle.textColor=data.getExtras().getInt("textColor");
                    addTextSticker();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The picked file becomes the overlay's background. The overlay alpha bar is shown
            // even when the file does not exist.
            if(requestCode==2 && data!=null)
            {
                try{
                    String fPath=data.getStringExtra("FILE_PATH");
                    File f = new File(fPath);
                    if (f.exists()) {
                        Bitmap myBitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
                        BitmapDrawable drawable = new BitmapDrawable(getResources(), myBitmap);
                        overlayView.setBackground(drawable);
                    }

                    findViewById(R.id.topBar_Overlay).setVisibility(View.VISIBLE);
                }
                catch (Exception e){e.printStackTrace();}
            }

            // The picked file becomes the frame layer's background when it exists; otherwise the
            // frame stays as it was.
            if(requestCode==3 && data!=null)
            {
                try{
                    String fPath=data.getStringExtra("FILE_PATH");
                    File f = new File(fPath);
                    if (f.exists()) {
                        Bitmap myBitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
                        BitmapDrawable drawable = new BitmapDrawable(getResources(), myBitmap);
                        frameView.setBackground(drawable);
                    }
                }
                catch (Exception e){e.printStackTrace();}
            }

            // The picked file replaces the container background, including any blurred background
            // set earlier.
            if(requestCode==4 && data!=null)
            {
                try{
                    String fPath=data.getStringExtra("FILE_PATH");
                    File f = new File(fPath);
                    if (f.exists()) {
                        Bitmap myBitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
                        BitmapDrawable drawable = new BitmapDrawable(getResources(), myBitmap);
                        photoContainer.setBackground(drawable);
                    }
                }
                catch (Exception e){e.printStackTrace();}
            }

            if(requestCode==8)
            {
                try {
                    // imgPath names a file in the app's assets, not on the file system. The
                    // decoded drawable becomes a new sticker.
                    String imagePath = data.getStringExtra("imgPath");
                    InputStream in = getAssets().open(imagePath);
                    Drawable d = Drawable.createFromStream(in, null);
                    in.close();
                    stickerView.addSticker(new com.xiaopo.flying.sticker.DrawableSticker(d));
                } catch (Exception e){e.printStackTrace();}
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {
        try {
            if (position>=0 && (stickerView.getCurrentSticker() instanceof com.xiaopo.flying.sticker.TextSticker)) {
                TextStyle.fontIndex = position;
                applyFontToSelected(fontFamilies[TextStyle.fontIndex]);
            }
        } catch (Exception e){e.printStackTrace();}
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    /**
     * Opens a flower-wheel picker seeded with TextStyle.textColor. On OK, the color becomes the
     * shared default and is applied to the selected text sticker, and both TextStyle.textShader
     * and the sticker's shader are cleared. Live selection and cancel do nothing.
     */
    public void showTextColorPicker() {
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
                            TextStyle.textColor = selectedColor;
                            if (stickerView.getCurrentSticker() instanceof com.xiaopo.flying.sticker.TextSticker) {
                                currentTextSticker = (com.xiaopo.flying.sticker.TextSticker) stickerView.getCurrentSticker();
                                currentTextSticker.setTextColor(selectedColor);
                                TextStyle.textShader=null;
                                currentTextSticker.setTextShader(TextStyle.textShader);
                                stickerView.replace(currentTextSticker);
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

    /**
     * Requests the family from the Google Play Services font provider, checked against the
     * certificate array. onTypefaceRetrieved applies the result to whichever text sticker is
     * selected when it arrives, which may not be the one selected when the request was made. A
     * failure shows a toast with the reason code.
     */
    private void applyFontToSelected(String familyName) {
        String query = new FontQueryBuilder(familyName).build();
        FontsContractCompat.requestFont(this,
                new FontRequest(
                        "com.google.android.gms.fonts",
                        "com.google.android.gms",
                        query,
                        R.array.com_google_android_gms_fonts_certs),
                new FontsContractCompat.FontRequestCallback() {
                    @Override
                    public void onTypefaceRetrieved(Typeface typeface) {
                        PhotoEditorActivity.this.typeface = typeface;
                        if (stickerView.getCurrentSticker() instanceof com.xiaopo.flying.sticker.TextSticker) {
                            currentTextSticker = (com.xiaopo.flying.sticker.TextSticker) stickerView.getCurrentSticker();
                            currentTextSticker.setTypeface(typeface);
                            stickerView.replace(currentTextSticker);
                            stickerView.invalidate();
                        }
                    }

                    @Override
                    public void onTypefaceRequestFailed(int reason) {
                        Toast.makeText(PhotoEditorActivity.this,
                                getString(R.string.request_failed, reason),
                                Toast.LENGTH_LONG)
                                .show();
                    }
                }, getFontHandler());
    }

    /**
     * The sticker is built inside the callback because it needs the downloaded typeface, so a
     * failed request adds nothing. A non-null TextStyle.textShader takes precedence over
     * TextStyle.textColor. The transparent drawable gives the sticker its bounds, and resizeText
     * runs before addSticker places it.
     */
    private void addTextSticker() {

        String query = new FontQueryBuilder(fontFamily).build();
        FontsContractCompat.requestFont(this,
                new FontRequest(
                        "com.google.android.gms.fonts",
                        "com.google.android.gms",
                        query,
                        R.array.com_google_android_gms_fonts_certs),
                new FontsContractCompat.FontRequestCallback() {
                    @Override
                    public void onTypefaceRetrieved(Typeface typeface) {
                        PhotoEditorActivity.this.typeface = typeface;

                        newTextSticker = new com.xiaopo.flying.sticker.TextSticker(PhotoEditorActivity.this);
                        newTextSticker.setDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sticker_transparent_background));
                        newTextSticker.setText(text);
                        newTextSticker.setTypeface(typeface);
                        newTextSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                        if (TextStyle.textShader != null) {
                            newTextSticker.setTextShader(TextStyle.textShader);
                        } else {
                            newTextSticker.setTextColor(TextStyle.textColor);
                        }
                        newTextSticker.resizeText();
                        stickerView.addSticker(newTextSticker);
                    }

                    @Override
                    public void onTypefaceRequestFailed(int reason) {
                        Toast.makeText(PhotoEditorActivity.this,
                                getString(R.string.request_failed, reason),
                                Toast.LENGTH_LONG)
                                .show();
                    }
                }, getFontHandler());
    }

    /**
     * Starts the "fonts" thread on first use and reuses it for every later font request. onDestroy
     * quits its looper.
     */
    private Handler getFontHandler() {
        if (fontHandler == null) {
            HandlerThread handlerThread = new HandlerThread("fonts");
            handlerThread.start();
            fontHandler = new Handler(handlerThread.getLooper());
        }
        return fontHandler;
    }

    /**
     * Hides the effect gallery and the brightness, saturation and overlay bars with GONE rather
     * than INVISIBLE, and clears hasEdited.
     */
    private void hideEditorViews(){
        findViewById(R.id.myGallery1).setVisibility(View.GONE);
        findViewById(R.id.topBar_Brightness).setVisibility(View.GONE);
        findViewById(R.id.topBar_Saturation).setVisibility(View.GONE);
        overlayBar.setVisibility(View.GONE);
        hasEdited=false;
    }

    /**
     * Picks a sample size from the file length in units of 10,000 bytes, decodes, then rotates by
     * EXIF orientation. For example, 3,000,000 bytes gives 300, in the 250-to-1500 band, so the
     * decode is quarter size; 2,000,000 bytes gives 200, so half size. At the edges, 250 gives 2,
     * 1500 gives 8, 4500 gives 12 (which the decoder rounds down to 8), and 50 or less keeps 1.
     */
    public Bitmap loadBitmap(String path){
        int inSampleSize=1;
        long fileSize=(folderSize(new File(path)))/10000;

        if (fileSize>50) {
            if (fileSize > 50 && fileSize <= 250) {
                inSampleSize = 2;
            } else if (fileSize > 250 && fileSize < 1500) {
                inSampleSize = 4;
            } else if (fileSize >= 1500 && fileSize < 3000) {
                inSampleSize = 8;
            } else if (fileSize >= 3000 && fileSize <= 4500) {
                inSampleSize = 12;
            } else if (fileSize >= 4500) {
                inSampleSize = 16;
            } else {
                inSampleSize = 1;
            }
        }

        BitmapFactory.Options options1= new BitmapFactory.Options();
        options1.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options1);

        ExifInterface ei = null;
        try {
            ei = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An EXIF block that cannot be read counts as normal orientation.
        int orientation = ei == null ? ExifInterface.ORIENTATION_NORMAL : ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);

        Bitmap rotatedBitmap = null;
        Matrix matrix=new Matrix();
        // ROTATE_90, ROTATE_180 and ROTATE_270 turn the bitmap clockwise by that angle. Mirrored
        // or transposed orientations fall to the default branch and keep their pixels unrotated.
        switch(orientation) {

            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                rotatedBitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);

                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                rotatedBitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                rotatedBitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
                break;

            default:
                matrix.postRotate(0);
                rotatedBitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
                break;
        }
        return  rotatedBitmap;
    }

    /**
     * A regular file returns its own length. A directory is walked breadth first with a queue,
     * adding the length of every child, directories included, and queuing each subdirectory. Null
     * or missing input returns 0. loadBitmap passes a single image path, so it takes the file
     * branch.
     */
    public long folderSize(File directory) {
        long length = 0;
        if (directory != null) {
            if (directory.exists()) {
                if (!directory.isDirectory()) {
                    return directory.length();
                } else {
                    List<File> pendingFiles = new LinkedList<File>();
                    pendingFiles.add(directory);
                    while (!pendingFiles.isEmpty()) {
                        File cur = pendingFiles.remove(0);
                        if (!cur.exists()) {
                            continue;
                        }
                        File[] children = cur.listFiles();
                        if (children != null && children.length != 0) {
                            for (File child : children) {
                                length += child.length();
                                if (child.isDirectory()) {
                                    pendingFiles.add(child);
                                }
                            }
                        }
                    }
                    return length;
                }
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    public Bitmap loadScaledBitmap(String path){
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the bounds, which calculateInSampleSize needs to pick the
        // power of two for the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, 30, 30);
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inJustDecodeBounds = false;
        Bitmap resizedBitmap=BitmapFactory.decodeFile(path, options);


        Bitmap rotatedBitmap = resizedBitmap;
        try {
            ExifInterface e = new ExifInterface(path);
            // A missing orientation tag defaults to 0 and leaves the matrix as identity. If
            // reading EXIF throws, the unrotated decode is returned and the static size and matrix
            // fields keep their previous values.
            int orientation = e.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            Matrix matrix = new Matrix();
            if (orientation==ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            }
            else if (orientation==ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            }
            else if (orientation==ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }

            rotatedBitmap = Bitmap.createBitmap(resizedBitmap, 0, 0, resizedBitmap.getWidth(), resizedBitmap.getHeight(),matrix, true);

            imageWidth=rotatedBitmap.getWidth();
            imageHeight=rotatedBitmap.getHeight();
            imageMatrix=matrix;
        }
        catch (IOException e){e.printStackTrace();}
        return rotatedBitmap;
    }

    private void saveAndShare(Bitmap bitmap){

        try {

            Date d=new Date();
            SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            // The name is the resource folder plus a yyyy-MM-dd_HH-mm-ss timestamp, so two saves
            // within the same second share one file name.
            String fName =getResources().getString(R.string.app_file_path)+"/"+formatter.format(d)+".jpeg";
            String filename = Environment.getExternalStorageDirectory()+fName;

            // The app_file_path folder under external storage must already exist. Otherwise this
            // throws FileNotFoundException, and the catch below shows its message.
            FileOutputStream outputStream=new FileOutputStream(filename);
            // Quality 100 is the highest JPEG setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

            outputStream.close();

            File imageFile = new File(filename);

            // Asks the media scanner to index the new file so gallery apps can list it.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(imageFile));
            sendBroadcast(intent);

            Intent shareIntent=new Intent(getApplicationContext(),ShareImageActivity.class);
            // ShareImageActivity receives the path through Global.savedImagePath, not through an
            // intent extra.
            Global.savedImagePath=filename;

            // When ads are allowed, launchIntent runs with request code 0 and finish set, so
            // proceedAfterAd starts the share screen and then finishes this one. Otherwise the
            // same two steps run directly.
            if (permissionChecker.isAllowed()) {
                launchIntent(shareIntent, 0, true);
            }
            else {
                startActivity(shareIntent);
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

    /**
     * Copies the source into a mutable ARGB_8888 bitmap and draws that copy onto itself through a
     * zero-saturation color matrix, turning it grey. The source bitmap is left unchanged.
     */
    private Bitmap desaturate(Bitmap source) {

        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        final ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(matrix);
        final Bitmap desaturatedBitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        final Paint paint = new Paint();
        paint.setColorFilter(colorFilter);
        final Canvas canvas = new Canvas(desaturatedBitmap);
        canvas.drawBitmap(desaturatedBitmap, 0, 0, paint);

        return  desaturatedBitmap;
    }

    // called whenever the user presses the back button
    @Override
    public void onBackPressed() {

        // Confirm saves exactly like the save button and moves on to sharing. The cancel button,
        // labelled with the OK string, closes the editor without saving.
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(getResources().getString(R.string.title_confirm))
                .setContentText("Won't be able to recover this file!")
                .setConfirmText("Save")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        hideEditorViews();
                        if (stickerView!=null) {stickerView.setLocked(true);}
                        sDialog.dismiss();
                        Bitmap bmp=ScreenCapture.capture(galleryImageLayout);
                        saveAndShare(bmp);

                    }
                })
                .setCancelText(getResources().getString(R.string.action_ok))
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog dialog) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .show();
    }

    //Saturation
    private void initSaturationRenderScript() {
        // Each call creates a new RenderScript context and binds a fresh input copy of
        // originalBitmap plus one output per ring bitmap. FilterTask reads these fields on its
        // worker thread.
        saturationRs = RenderScript.create(this);
        saturationInput = Allocation.createFromBitmap(saturationRs, originalBitmap);

        saturationOutputs = new Allocation[bufferCount];
        for (int i = 0; i < bufferCount; i++) {
            saturationOutputs[i] = Allocation.createFromBitmap(saturationRs, saturationBitmaps[i]);
        }
        saturationFilter = new ScriptC_saturation(saturationRs);
    }

    /**
     * cancel(false) does not interrupt a pass that is already running; it only swaps onPostExecute
     * for onCancelled. Tasks started with execute() run one after another on AsyncTask's serial
     * executor, so two passes never use the ring at the same time.
     */
    private void applySaturation(float f) {
        if (task != null) {
            task.cancel(false);
        }
        task = new FilterTask();
        task.execute(f);
    }

    /**
     * Maps a gallery position to an effect. Position 2 is greyscale, 1 and 3 to 30 multiply by a
     * fixed color, and 0 or any position outside 1 to 30 returns the input bitmap itself. Every
     * other case builds a new bitmap, so picking the same effect twice does not compound.
     */
    public Bitmap applyFilter (Bitmap bitmap, int pos){

        Bitmap newBitmap=bitmap;
        switch (pos)
        {

            case 1:
                newBitmap=applyTint(bitmap,Color.rgb(213,216,220));
                break;
            case 2:
                //BW
                newBitmap=desaturate(bitmap);
                break;
            case 3:
                newBitmap=applyTint(bitmap,Color.LTGRAY);
                break;
            case 4:
                newBitmap=applyTint(bitmap, Color.rgb(250, 219, 216));
                break;
            case 5:
                newBitmap=applyTint(bitmap,Color.rgb(245, 183, 177));
                break;
            case 6:
                newBitmap=applyTint(bitmap, Color.rgb(241, 148, 138));
                break;
            case 7:
                newBitmap=applyTint(bitmap, Color.rgb(232, 218, 239));
                break;
            case 8:
                newBitmap=applyTint(bitmap, Color.rgb(210, 180, 222));
                break;
            case 9:
                newBitmap=applyTint(bitmap, Color.rgb(187, 143, 206));
                break;
            case 10:
                newBitmap=applyTint(bitmap, Color.rgb(214, 234, 248));
                break;
            case 11:
                newBitmap=applyTint(bitmap, Color.rgb(174, 214, 241));
                break;
            case 12:
                newBitmap=applyTint(bitmap, Color.rgb(133, 193, 233));
                break;
            case 13:
                newBitmap=applyTint(bitmap, Color.rgb(208, 236, 231));
                break;
            case 14:
                newBitmap=applyTint(bitmap, Color.rgb(162, 217, 206));
                break;
            case 15:
                newBitmap=applyTint(bitmap, Color.rgb(115, 198, 182));
                break;
            case 16:
                newBitmap=applyTint(bitmap, Color.rgb(213, 245, 227));
                break;
            case 17:
                newBitmap=applyTint(bitmap, Color.rgb(171, 235, 198));
                break;
            case 18:
                newBitmap=applyTint(bitmap, Color.rgb(130, 224, 170));
                break;
            case 19:
                newBitmap=applyTint(bitmap, Color.rgb(253, 235, 208));
                break;
            case 20:
                newBitmap=applyTint(bitmap, Color.rgb(250, 215, 160));
                break;
            case 21:
                newBitmap=applyTint(bitmap, Color.rgb(248, 196, 113));
                break;
            case 22:
                newBitmap=applyTint(bitmap, Color.rgb(246, 221, 204));
                break;
            case 23:
                newBitmap=applyTint(bitmap, Color.rgb(237, 187, 153));
                break;
            case 24:
                newBitmap=applyTint(bitmap, Color.rgb(229, 152, 102));
                break;
            case 25:
                newBitmap=applyTint(bitmap, Color.rgb(234, 237, 237));
                break;
            case 26:
                newBitmap=applyTint(bitmap, Color.rgb(213, 219, 219));
                break;
            case 27:
                newBitmap=applyTint(bitmap, Color.rgb(191, 201, 202));
                break;
            case 28:
                newBitmap=applyTint(bitmap, Color.rgb(214, 219, 223));
                break;
            case 29:
                newBitmap=applyTint(bitmap, Color.rgb(174, 182, 191));
                break;
            case 30:
                newBitmap=applyTint(bitmap, Color.rgb(133, 146, 158));
                break;
        }

        return  newBitmap;
    }
    public  Bitmap  applyTint(Bitmap source, int color){
        // Copies the source minus its last column and row, then draws the copy onto itself through
        // a LightingColorFilter. Each channel is multiplied by the tint channel over 255, so red
        // 200 under tint red 250 becomes 196. The add argument 1, read as a color, adds 1 to blue
        // only.
        Bitmap bmp = Bitmap.createBitmap(source, 0, 0, source.getWidth()-1, source.getHeight()-1);
        Paint paint=new Paint();
        LightingColorFilter filter=new LightingColorFilter(color,1);
        paint.setColorFilter(filter);

        Canvas canvas=new Canvas(bmp);
        canvas.drawBitmap(bmp,0,0,paint);

        canvas.save();
        canvas.restore();

        return bmp;
    }

    //Bitmap Gallery
    public class BitmapGalleryAdapter extends BaseAdapter {
        private Context context;
        Bitmap source=null;
        int frameDrawable;
        ArrayList<Bitmap> thumbnails;

        /**
         * Builds all 31 thumbnails up front, one per applyFilter position from 0 to 30. Gallery
         * positions therefore match the positions the click listener passes to applyFilter on
         * originalBitmap.
         */
        public BitmapGalleryAdapter(Context c, Bitmap b) {
            context = c;
            source=b;

            //Setting Frame Drawable
            frameDrawable = R.drawable.box;
            buildThumbnails(source);
        }

        @Override
        public int getCount() { return thumbnails.size(); }

        @Override
        public Object getItem(int pos) {
            // Items are identified by position alone; the thumbnails are reached only through
            // getView.
            return pos;
        }

        @Override
        public long getItemId(int pos) { return pos; }

        @Override
        public View getView(int pos, View view, ViewGroup parent) {

            // Each thumbnail is stretched with FIT_XY into a 180 by 150 pixel cell with 5-pixel
            // padding over the box drawable.
            ImageView imageView=new ImageView(context);
            imageView.setImageBitmap(thumbnails.get(pos));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setBackgroundResource(frameDrawable);
            imageView.setLayoutParams(new Gallery.LayoutParams(180, 150));
            imageView.setPadding(5, 5, 5, 5);
            return  imageView;
        }



        public void buildThumbnails(Bitmap b) {
            thumbnails = new ArrayList<Bitmap>();
            // The inclusive bound gives 31 entries, covering position 0 (unchanged) through 30.
            for (int i=0;i<=30;i++)
            {
                Bitmap bitmap=applyFilter(b,i);
                thumbnails.add(bitmap);
            }
        }
    }


    @Override
    public void onPause() {
        // The AdMob banner and StartApp are paused before the superclass call; onResume resumes
        // them after its superclass call.
        if (adMobBanner!=null){adMobBanner.pause();}
        if (startAppAd != null) {startAppAd.onPause();}
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adMobBanner!=null){adMobBanner.resume();}
        if (startAppAd != null) {startAppAd.onResume();}
    }

    @Override
    public void onDestroy() {
        // Releases the ad objects, then quits the font thread's looper with quitSafely, which lets
        // messages already due finish first.
        if (adMobBanner!=null){adMobBanner.destroy();}

        if (fbBanner!=null)
        {fbBanner.destroy(); fbBanner=null;}

        if (fbInterstitial!=null)
        {fbInterstitial.destroy(); fbInterstitial=null;}

        if (fontHandler!=null){fontHandler.getLooper().quitSafely();}

        super.onDestroy();
    }


    /**
     * The request registers the configured test device and, when useNetworkExtras is set, adds
     * Global's extras for the AdMob adapter. Loading starts before the listener is attached.
     */
    public void loadAdMobInterstitial()
    {
        adMobInterstitial=new com.google.android.gms.ads.InterstitialAd(this);
        adMobInterstitial.setAdUnitId(admobInterstitialId);
        com.google.android.gms.ads.AdRequest adRequest;
        if (Global.useNetworkExtras){
            adRequest=new com.google.android.gms.ads.AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, Global.getAdExtras())
                    .addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();
        }
        else {
            adRequest=new com.google.android.gms.ads.AdRequest.Builder()
                    .addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();
        }
        adMobInterstitial.loadAd(adRequest);

        adMobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                // If AdMob is still the current network, its failure releases any parked
                // navigation at once; otherwise it loads the next network's ad. The rotation then
                // moves from 1 to Facebook (2) if enabled, else to StartApp (3), and otherwise
                // stays on 1.
                if (Global.getInstance().adNetwork==1) {
                    proceedAfterAd();
                }
                else {
                    loadNextAd();
                }
                Global.getInstance().adNetwork=(Global.getInstance().adNetwork==1 && Global.adSettings.isFacebookEnabled() && Global.adSettings.isFacebookInterstitialEnabled())? 2:Global.getInstance().adNetwork;
                Global.getInstance().adNetwork=(Global.getInstance().adNetwork==1 && Global.adSettings.isStartAppEnabled() && Global.adSettings.isStartAppInterstitialEnabled())? 3:Global.getInstance().adNetwork;
            }

            @Override
            public void onAdClosed() {
                // Closing the ad resumes whatever navigation launchIntent parked.
                proceedAfterAd();
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }
        });
    }
    /**
     * Resumes whatever launchIntent parked. A positive request code starts the intent for a result
     * and keeps this activity; otherwise the intent starts and the activity finishes if
     * pendingFinish is set. With no parked intent, only a pending finish is carried out. Every
     * branch clears the intent and code, but only the two plain-start branches also clear
     * pendingFinish.
     */
    public void proceedAfterAd(){
        if (pendingIntent!=null){

            if (pendingRequestCode>0){
                startActivityForResult(pendingIntent,pendingRequestCode);
                pendingIntent=null;
                pendingRequestCode=0;
            }
            else if (pendingFinish){
                startActivity(pendingIntent);
                pendingRequestCode=0;
                pendingIntent=null;
                pendingFinish=false;
                finish();
            }
            else {
                startActivity(pendingIntent);
                pendingRequestCode=0;
                pendingIntent=null;
                pendingFinish=false;
            }
        }
        else if (pendingFinish){
            finish();
        }
    }
    /**
     * Follows the AdMob pattern. Dismissal resumes navigation; an error resumes it when Facebook
     * is current, or otherwise loads the next network's ad. The rotation then moves 2 to AdMob (1)
     * if enabled, else to StartApp (3).
     */
    public void loadFacebookInterstitial()
    {
        fbInterstitial=new com.facebook.ads.InterstitialAd(this,fbInterstitialId);
        fbInterstitial.setAdListener(new com.facebook.ads.InterstitialAdListener() {
            @Override
            public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                proceedAfterAd();
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                if (Global.getInstance().adNetwork==2) {
                    proceedAfterAd();
                }
                else {
                    loadNextAd();
                }
                Global.getInstance().adNetwork=(Global.getInstance().adNetwork==2 && Global.adSettings.isAdmobEnabled() && Global.adSettings.isAdmobInterstitialEnabled())? 1:Global.getInstance().adNetwork;
                Global.getInstance().adNetwork=(Global.getInstance().adNetwork==2 && Global.adSettings.isStartAppEnabled() && Global.adSettings.isStartAppInterstitialEnabled())? 3:Global.getInstance().adNetwork;
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(com.facebook.ads.Ad ad){

            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {

            }
        });
        fbInterstitial.loadAd();
    }
    /**
     * A failure moves the rotation from 3 to Facebook (2) first, else AdMob (1), then loads for
     * the new network. This listener does not resume parked navigation itself.
     */
    public void loadStartAppAd()
    {
        startAppAd=new StartAppAd(this);
        startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC, new AdEventListener() {
            @Override
            public void onReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {

            }

            @Override
            public void onFailedToReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                Global.getInstance().adNetwork=(Global.getInstance().adNetwork==3 && Global.adSettings.isFacebookEnabled() && Global.adSettings.isFacebookInterstitialEnabled())? 2:Global.getInstance().adNetwork;
                Global.getInstance().adNetwork=(Global.getInstance().adNetwork==3 && Global.adSettings.isAdmobEnabled() && Global.adSettings.isAdmobInterstitialEnabled())? 1:Global.getInstance().adNetwork;
                loadNextAd();
            }
        });
    }

    /**
     * Loads an ad only for the network numbered in adNetwork, and only when that network and its
     * interstitial are both enabled. AdMob and Facebook also need an ad unit found under their
     * resource key plus tag, with a non-empty id; otherwise nothing loads.
     */
    public void loadNextAd(){
        if (Global.adSettings.isAdmobEnabled() && Global.getInstance().adNetwork==1 && Global.adSettings.isAdmobInterstitialEnabled()) {
            AdUnitInfo adUnit= Global.adUnits.find(getResources().getString(R.string.admob_inter) + tag);
            if (adUnit!=null && !adUnit.getUnitId().equalsIgnoreCase("")) {
                admobInterstitialId=adUnit.getUnitId();
                loadAdMobInterstitial();
            }
        }
        else if (Global.adSettings.isFacebookEnabled() && Global.getInstance().adNetwork==2 && Global.adSettings.isFacebookInterstitialEnabled()) {
            AdUnitInfo adUnit=Global.adUnits.find(getResources().getString(R.string.fb_inter) + tag);
            if (adUnit!=null && !adUnit.getUnitId().equalsIgnoreCase("")) {
                fbInterstitialId=adUnit.getUnitId();
                loadFacebookInterstitial();
            }
        }
        else if (Global.adSettings.isStartAppEnabled() && Global.getInstance().adNetwork==3 && Global.adSettings.isStartAppInterstitialEnabled()) {
            loadStartAppAd();
        }
    }
    /**
     * Shows the ad for the current network, advances the rotation and preloads the next ad.
     * Navigation resumes from the ad's close callback. When no network matches, or its ad has not
     * loaded, it resumes here directly.
     */
    public void showInterstitial(){
        // When the StartApp automatic interstitial setting is on, auto interstitials are turned
        // off for the duration of this method and turned back on at the end.
        if (Global.adSettings.isStartAppAutoInterstitialEnabled()){StartAppAd.disableAutoInterstitial();}

        // Each branch shows the current network's ad if it has loaded, or else resumes navigation
        // at once, and then advances the rotation. 1 goes to 2, else 3; 2 goes to 3, else 1; 3
        // goes to 1, else 2. A network is chosen only if it is enabled, and the value stays put
        // when none is.
        if (Global.getInstance().adNetwork==1 && Global.adSettings.isAdmobEnabled() && Global.adSettings.isAdmobInterstitialEnabled())
        {
            if (adMobInterstitial!=null && adMobInterstitial.isLoaded()){
                adMobInterstitial.show();
            }
            else {proceedAfterAd();}
            Global.getInstance().adNetwork=(Global.getInstance().adNetwork==1 && Global.adSettings.isFacebookEnabled() && Global.adSettings.isFacebookInterstitialEnabled())? 2:Global.getInstance().adNetwork;
            Global.getInstance().adNetwork=(Global.getInstance().adNetwork==1 && Global.adSettings.isStartAppEnabled() && Global.adSettings.isStartAppInterstitialEnabled())? 3:Global.getInstance().adNetwork;
        }
        else if (Global.getInstance().adNetwork==2 && Global.adSettings.isFacebookEnabled() && Global.adSettings.isFacebookInterstitialEnabled())
        {
            if (fbInterstitial!=null && fbInterstitial.isAdLoaded()){
                fbInterstitial.show();
            }
            else {proceedAfterAd();}
            Global.getInstance().adNetwork=(Global.getInstance().adNetwork==2 && Global.adSettings.isStartAppEnabled() && Global.adSettings.isStartAppInterstitialEnabled())? 3:Global.getInstance().adNetwork;
            Global.getInstance().adNetwork=(Global.getInstance().adNetwork==2 && Global.adSettings.isAdmobEnabled() && Global.adSettings.isAdmobInterstitialEnabled())? 1:Global.getInstance().adNetwork;
        }
        else if (Global.getInstance().adNetwork==3 && Global.adSettings.isStartAppEnabled() && Global.adSettings.isStartAppInterstitialEnabled())
        {
            if (startAppAd!=null && startAppAd.isReady()){
                startAppAd.showAd(new AdDisplayListener() {
                    @Override
                    public void adHidden(com.startapp.android.publish.adsCommon.Ad ad) {
                        proceedAfterAd();
                    }

                    @Override
                    public void adDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {

                    }

                    @Override
                    public void adClicked(com.startapp.android.publish.adsCommon.Ad ad) {

                    }

                    @Override
                    public void adNotDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {

                    }
                });
            }
            else {proceedAfterAd();}
            Global.getInstance().adNetwork=(Global.getInstance().adNetwork==3 && Global.adSettings.isAdmobEnabled() && Global.adSettings.isAdmobInterstitialEnabled())? 1:Global.getInstance().adNetwork;
            Global.getInstance().adNetwork=(Global.getInstance().adNetwork==3 && Global.adSettings.isFacebookEnabled() && Global.adSettings.isFacebookInterstitialEnabled())? 2:Global.getInstance().adNetwork;
        }
        else {
            proceedAfterAd();
        }
        // Preloads an ad for the network the rotation has just moved to.
        loadNextAd();

        if (Global.adSettings.isStartAppAutoInterstitialEnabled()){StartAppAd.enableAutoInterstitial();}
    }

    /**
     * Parks the navigation. With ads allowed and at least one interstitial enabled, it runs
     * AdDelayTask, which waits a second before showInterstitial; otherwise it continues at once.
     * verifyPackage runs only on the path where ads are allowed but none are enabled.
     */
    public void launchIntent(Intent in,int rc,boolean finish)
    {
        try
        {
            pendingIntent=in;
            pendingRequestCode=rc;
            pendingFinish=finish;

            if (permissionChecker.isAllowed()) {
                if ((Global.adSettings.isFacebookInterstitialEnabled() && Global.adSettings.isFacebookEnabled()) || (Global.adSettings.isStartAppInterstitialEnabled() && Global.adSettings.isStartAppEnabled()) || (Global.adSettings.isAdmobInterstitialEnabled() && Global.adSettings.isAdmobEnabled())){
                    new AdDelayTask().execute();
                }
                else {
                    proceedAfterAd();
                    Global.verifyPackage(getPackageName());
                }
            }
            else {
                proceedAfterAd();
            }
        }
        catch (Exception e){e.printStackTrace();}
    }
    /**
     * Runs one saturation pass per slider change off the UI thread. A task cancelled before its
     * body runs draws nothing. A task cancelled after starting still shows its frame through
     * onCancelled, because started was already set.
     */
    private class FilterTask extends AsyncTask<Float, Integer, Integer> {
        Boolean started=false;

        @Override
        protected Integer doInBackground(Float... values) {
            return filter(values);
        }

        protected void onCancelled(Integer result) {
            showIfStarted(result);
        }

        @Override
        protected void onPostExecute(Integer result) {
            showResult(result);
        }

        /**
         * Captures bufferIndex, writes the pass into that slot and advances the ring, for example
         * slot 1, then 2, then 0. The captured slot is returned for the UI thread to display; -1
         * means the task was already cancelled.
         */
        protected Integer filter(Float... values) {
            int index=-1;
            if (!isCancelled()) {
                started=true;
                int i = bufferIndex;
                if (saturationFilter != null) {
                    saturationFilter.setSaturation(values[0]);
                    saturationFilter.process(saturationInput, saturationOutputs[i]);
                    saturationOutputs[i].copyTo(saturationBitmaps[i]);
                    bufferIndex = (bufferIndex + 1) % bufferCount;
                }
                index=i;
            }
            return index;
        }

        /**
         * Runs on the UI thread from onPostExecute or onCancelled. An index of -1 skips the
         * redraw.
         */
        void updateBitmap(Integer index){
            if (index!=-1) {
                BitmapHolderView.setBitmap(saturationBitmaps[index]);
                photoContainer.removeView(photoView);
                photoContainer.addView(photoView);
            }
        }

        protected void showResult(Integer index) {
            updateBitmap(index);
        }

        protected void showIfStarted(Integer index) {
            if (started){updateBitmap(index);
            }
        }
    }

    /**
     * Downscales by scale before blurring, so the blur covers more of the image relative to its
     * size and fewer pixels are processed. ScriptIntrinsicBlur accepts radii above 0 up to 25. The
     * RenderScript context is created and destroyed within the call, and the result stays at the
     * reduced size.
     */
    public static Bitmap blurBitmap(Context context, Bitmap smallBitmap, float scale, float radius) {

        Bitmap bitmap = Bitmap.createScaledBitmap(smallBitmap,Math.round(smallBitmap.getWidth()*scale),Math.round(smallBitmap.getHeight()*scale),false);
        Bitmap outputBitmap = Bitmap.createBitmap(bitmap);
        RenderScript renderScript = RenderScript.create(context);

        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        Allocation tmpIn = Allocation.createFromBitmap(renderScript, bitmap);
        Allocation tmpOut = Allocation.createFromBitmap(renderScript, outputBitmap);

        blurScript.setRadius(radius);
        blurScript.setInput(tmpIn);
        blurScript.forEach(tmpOut);

        // The blurred pixels only reach outputBitmap through this copy; renderScript is destroyed
        // right after.
        tmpOut.copyTo(outputBitmap);
        renderScript.destroy();

        return outputBitmap;
    }

    /**
     * Shows a non-cancelable progress dialog and starts loading an ad if none of the three
     * networks has one ready. It then waits one second on a worker thread, dismisses the dialog
     * and calls showInterstitial, which shows an ad if one has loaded by then or else resumes
     * navigation.
     */
    private class AdDelayTask extends AsyncTask<Void,Void,Void> {
        ProgressDialog p;
        AdDelayTask(){
            p=new ProgressDialog(PhotoEditorActivity.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (p!=null)
                {p.setMessage(PhotoEditorActivity.this.getResources().getString(R.string.msg_ads));
                    p.setCancelable(false);
                    p.show();}
                // Load an ad only when none is ready yet
                if (!((adMobInterstitial!=null && adMobInterstitial.isLoaded()) || (fbInterstitial!=null && fbInterstitial.isAdLoaded()) || (startAppAd!=null && startAppAd.isReady()))){
                    loadNextAd();
                }


            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The one-second pause gives the ad started in onPreExecute time to load before
            // showInterstitial checks it.
            try{ Thread.sleep(1000);}
            catch (Exception e){e.printStackTrace();}
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (p!=null && p.isShowing())
                {  p.dismiss();}

                showInterstitial();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
