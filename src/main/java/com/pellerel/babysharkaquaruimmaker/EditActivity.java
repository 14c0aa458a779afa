/*
 * Runs an image editor screen that composes a background frame, an optional effect overlay and any
 * number of picture and text stickers, with the stickers added as children of rootLayout. Tool
 * buttons set the integer mode field and fill one shared panel through StickerAdapter with asset
 * paths. A pick then replaces the frame or effect image, or adds a sticker. setupTextControls
 * rewires one set of text controls to the text sticker added or selected last. The save dialog
 * captures outputLayout as a bitmap to save under Pictures or share, with ads and a stored rate
 * prompt around those steps.
 */
package com.pellerel.babysharkaquaruimmaker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import de.hdodenhof.circleimageview.CircleImageView;
import es.dmoral.toasty.Toasty;
import yuku.ambilwarna.AmbilWarnaDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Holds view references that are looked up once in onCreate. Most helpers below read these fields,
 * so they must not be called before onCreate has assigned them.
 */
public class EditActivity extends AppCompatActivity {

    /**
     * Created and first loaded in onCreate. Its listener loads a new ad after every close or
     * failed load, so showInterstitialAd usually finds one ready.
     */
    public InterstitialAd interstitialAd;
    private AdView adView;

    /**
     * outputLayout is what gets captured for the preview and the shares, and rootLayout receives
     * every added sticker. A tap on bodyLayout or rootLayout closes all tools.
     */
    RelativeLayout bodyLayout, outputLayout, rootLayout, effectsDialog, textTypeDialog, textSizeDialog, stickersDialog;
    /**
     * Held as plain View because only their visibility is changed.
     */
    View textDialog, stickersColorsDialog;
    ImageView backgroundImage, effectsImage, backButton, saveButton, textButton, sizeButton, alignButton, colorButton, effectsButton, stickersButton, framesButton, artworkButton, boldItalicButton, typeButton, shadowButton, blendButton, rotateButton;
    LinearLayout seekBarLayout, textBoldItalicDialog, textShadowDialog, textRotationDialog;
    HorizontalScrollView textAlignDialog;
    RecyclerView stickersRecycler, fontsRecycler;
    GridView effectsGrid;
    SeekBar effectsSeekBar, framesSeekBar;
    TemplateView nativeAdView;

    /**
     * Copy of the stored rateCount preference, read just before each rate prompt. 0 lets the
     * prompt appear; 1 is written once the user has rated or chosen Never.
     */
    int rateCount;

    /**
     * Recreated on every tap of the save button. Its child views supply the preview, save and
     * share handlers.
     */
    Dialog saveDialog;

    /**
     * Source of ids for added stickers. Each new sticker takes the current value and increments
     * it, so ids start at 1000 and none repeats within one activity instance.
     */
    int nextViewId = 1000;


    /**
     * Replaced each time a text sticker is added or selected, so the font list always styles that
     * sticker.
     */
    public FontAdapter fontAdapter;

    /**
     * Font file names under the assets fonts folder, set in onCreate. The first nine get a
     * different sample label in FontAdapter.
     */
    String[] fontNames;
    /**
     * Active tool: 0 none, 1 frames, 2 effects, 5 stickers, 6 artwork, 7 blend. A tool button
     * closes its panel when mode already equals its value and opens it otherwise. The back key
     * uses 0 to choose between exiting and closing tools.
     */
    int mode = 0;
    /**
     * Both this and appPrefs point at the same private preferences file, opened in onCreate. The
     * editor writes rateCount and appPrefs reads it back.
     */
    SharedPreferences.Editor prefsEditor;
    SharedPreferences appPrefs;


    /**
     * Asks the package manager for the package's info. A NameNotFoundException is the only way
     * this returns false.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Sends the image only to the named package. When there is no image or that package is absent,
     * a message is shown and no intent is started.
     */
    public void shareToPackage(String packageName, Uri image) {
        // The extras are filled in before the checks, but the intent is started only on the
        // installed-package branch.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("image/*");
        sendIntent.putExtra(Intent.EXTRA_STREAM, image);
        if (image == null)
            Toasty.error(getBaseContext(), "Image could not be shared.", Toast.LENGTH_SHORT, false).show();
        else if (isPackageInstalled(packageName)) {
            // Restricts the send to that one package, so no chooser is shown.
            sendIntent.setPackage(packageName);
            startActivity(sendIntent);
        } else
            Toasty.error(getBaseContext(), "Install application first.", Toast.LENGTH_SHORT, false).show();
    }

    /**
     * Yes shows an interstitial if one is loaded, then finishes. No does nothing and leaves the
     * editor as it was.
     */
    public void showExitDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(EditActivity.this)
                .setMessage("Are you sure you want to exit?")
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                showInterstitialAd();
                                finish();
                            }
                        })
                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                .show();
    }

    /**
     * Adds a text sticker with the given text and opens the text panel on its font picker, bound
     * to this new sticker. Its select handler repeats the same panel setup, so selecting an older
     * text sticker moves the shared controls and the font list over to it.
     */
    public void addTextSticker(String text) {
        // Receives the text panel view and the text tool button along with the text.
        final TextStickerView textSticker = new TextStickerView(EditActivity.this, this, text, textDialog, textButton);

        rootLayout.addView(textSticker);
        // The id is set after adding, from the shared counter.
        textSticker.setId(nextViewId++);
        // A tap calls select() on this sticker; the select callback resets the tools and points
        // every text panel and the font list at this sticker.
        textSticker.setOnClickListener(new StickerClickListener() {
            @Override
            public void onTap(View v) {
                textSticker.select();
            }

            @Override
            public void onSelect(View v) {
                // Selecting a text sticker leaves any open tool, so the next tool tap opens its
                // tool instead of closing it.
                mode = 0;
                clearStickerSelection();
                resetToolIcons();
                textButton.setImageResource(R.drawable.ic_action_add_text_on);
                hideToolPanels();
                textDialog.setVisibility(View.VISIBLE);
                hideTextPanels();
                textTypeDialog.setVisibility(View.VISIBLE);
                setupTextControls(textSticker);
                // A fresh adapter is bound because FontAdapter keeps the sticker it styles.
                fontAdapter = new FontAdapter(EditActivity.this, fontNames, textSticker);
                fontsRecycler.setAdapter(fontAdapter);
            }
        });

        // Initial binding for the sticker just created; the select handler above rebinds later.
        fontAdapter = new FontAdapter(this, fontNames, textSticker);
        fontsRecycler.setAdapter(fontAdapter);

        // Opens the text panel with only the font subpanel visible, the same state the select
        // handler produces.
        hideToolPanels();
        textDialog.setVisibility(View.VISIBLE);
        hideTextPanels();
        textTypeDialog.setVisibility(View.VISIBLE);
        setupTextControls(textSticker);
    }

    /**
     * Walks the direct children of rootLayout and deselects each StickerView or TextStickerView.
     * Other children, and stickers nested deeper, are left alone.
     */
    public void clearStickerSelection() {
        for (int j = 0; j < rootLayout.getChildCount(); j++) {
            if (rootLayout.getChildAt(j) instanceof StickerView)
                ((StickerView) rootLayout.getChildAt(j)).deselect();
            else if (rootLayout.getChildAt(j) instanceof TextStickerView)
                ((TextStickerView) rootLayout.getChildAt(j)).deselect();
        }
    }

    /**
     * Sets each tool icon to its off image. Callers that open a tool then switch its icon on, so
     * at most one stays highlighted.
     */
    public void resetToolIcons() {
        framesButton.setImageResource(R.drawable.ic_action_frame_off);
        effectsButton.setImageResource(R.drawable.ic_action_effects_off);
        stickersButton.setImageResource(R.drawable.ic_action_balain_off);
        artworkButton.setImageResource(R.drawable.ic_action_plant_off);
        textButton.setImageResource(R.drawable.ic_action_add_text_off);
        blendButton.setImageResource(R.drawable.ic_action_fish_off);
    }

    /**
     * Hides the main panels only. seekBarLayout and the text subpanels keep their visibility, so
     * callers that open a tool set seekBarLayout themselves.
     */
    public void hideToolPanels() {
        stickersDialog.setVisibility(View.GONE);
        effectsDialog.setVisibility(View.GONE);
        textDialog.setVisibility(View.GONE);
        stickersColorsDialog.setVisibility(View.GONE);
    }

    /**
     * Hides all six text subpanels. Each text tool button calls this and then shows its own, so
     * only one subpanel is visible at a time.
     */
    public void hideTextPanels() {
        textTypeDialog.setVisibility(View.GONE);
        textSizeDialog.setVisibility(View.GONE);
        textAlignDialog.setVisibility(View.GONE);
        textBoldItalicDialog.setVisibility(View.GONE);
        textShadowDialog.setVisibility(View.GONE);
        textRotationDialog.setVisibility(View.GONE);
    }

    /**
     * Shows nothing when no ad has finished loading, so callers can call it freely and go on with
     * their own step.
     */
    public void showInterstitialAd() {
        if (interstitialAd.isLoaded())
            interstitialAd.show();
    }

    // Captures the layout's drawing cache as a bitmap
    public Bitmap getLayoutBitmap(RelativeLayout layoutRel) {
        // Deselecting first makes the capture show every sticker in its unselected state.
        clearStickerSelection();
        layoutRel.setDrawingCacheEnabled(true);
        layoutRel.buildDrawingCache();
        // The bitmap is created from the cache while caching is still on; disabling it on the next
        // line releases the cache.
        Bitmap layoutBitmap = Bitmap.createBitmap(layoutRel.getDrawingCache());
        layoutRel.setDrawingCacheEnabled(false);
        return layoutBitmap;
    }

    /**
     * The path is relative to the assets folder. An IOException from open or close is printed, not
     * rethrown.
     */
    public Bitmap loadAssetBitmap(String assetName) {
        // Stays null if open fails. The null check before close is what keeps the cleanup from
        // throwing in that case.
        InputStream assetStream = null;

        // Get an input stream for the asset
        try {
            assetStream = getAssets().open(assetName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Decode the bitmap input stream, then close it
        Bitmap bitmap = BitmapFactory.decodeStream(assetStream);
        try {
            if (assetStream != null) {
                assetStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Inserts the image into the shared media store on every call and returns the resulting URI,
     * or null when the insert fails. Each share through it therefore adds another gallery entry.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        // The title is fixed and the description null. The store returns the new row's URI as a
        // string, or null if the insert failed.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return path == null ? null : Uri.parse(path);
    }


    /**
     * Opens the sticker adjust panel and points its three seek bars at the given sticker. The
     * listeners replace those of the sticker adjusted before, so the bars drive only the last
     * sticker passed here. Their positions are not moved to match this sticker's current values.
     */
    public void setupStickerControls(final StickerView sticker) {
        stickersColorsDialog.setVisibility(View.VISIBLE);
        final SeekBar rotateX = findViewById(R.id.rotateX);
        final SeekBar rotateY = findViewById(R.id.rotateY);
        final SeekBar visibility = findViewById(R.id.visibility);
        rotateX.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is used directly as degrees of rotation about the X axis; the Y bar
                // below works the same way.
                sticker.contentView.setRotationX(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        rotateY.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sticker.contentView.setRotationY(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        visibility.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sticker.contentView.setAlpha(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Points every text control at the given sticker. It first sets the nine alignment icons from
     * the sticker's gravity, then replaces the listeners on the shared buttons, seek bars and
     * style icons. Since each call replaces the listeners, the controls act only on the sticker
     * passed last.
     */
    public void setupTextControls(final TextStickerView sticker) {

        final ImageView alignTl = findViewById(R.id.align_tl);
        final ImageView alignTc = findViewById(R.id.align_tc);
        final ImageView alignTr = findViewById(R.id.align_tr);
        final ImageView alignCl = findViewById(R.id.align_cl);
        final ImageView alignCenter = findViewById(R.id.align_center);
        final ImageView alignCr = findViewById(R.id.align_cr);
        final ImageView alignBl = findViewById(R.id.align_bl);
        final ImageView alignBc = findViewById(R.id.align_bc);
        final ImageView alignBr = findViewById(R.id.align_br);

        final SeekBar textSizeSeekBar = findViewById(R.id.textSizeSeekBar);
        final SeekBar textShadowSizeSeekBar = findViewById(R.id.shadowSizeSeekBar);
        final SeekBar textRotateXSeekBar = findViewById(R.id.textRotateX);
        final SeekBar textRotateYSeekBar = findViewById(R.id.textRotateY);

        final ImageView italic = findViewById(R.id.italic);
        final ImageView bold = findViewById(R.id.bold);
        final ImageView underline = findViewById(R.id.underline);

        final ImageView setShadowColor = findViewById(R.id.setShadowColor);

        // Compared exactly. A gravity that holds bits beyond these nine combinations matches no
        // block below, and the icons then keep the images they last showed.
        int gravity = sticker.textView.getGravity();

        if (gravity == (Gravity.TOP | Gravity.LEFT)) {
            alignTl.setImageResource(R.drawable.ic_align_tl_on);
            alignTc.setImageResource(R.drawable.ic_align_tc);
            alignTr.setImageResource(R.drawable.ic_align_tr);
            alignCl.setImageResource(R.drawable.ic_align_cl);
            alignCenter.setImageResource(R.drawable.ic_align_center);
            alignCr.setImageResource(R.drawable.ic_align_cr);
            alignBl.setImageResource(R.drawable.ic_align_bl);
            alignBc.setImageResource(R.drawable.ic_align_bc);
            alignBr.setImageResource(R.drawable.ic_align_br);
        }
        if (gravity == (Gravity.TOP | Gravity.CENTER_HORIZONTAL)) {
            alignTl.setImageResource(R.drawable.ic_align_tl);
            alignTc.setImageResource(R.drawable.ic_align_tc_on);
            alignTr.setImageResource(R.drawable.ic_align_tr);
            alignCl.setImageResource(R.drawable.ic_align_cl);
            alignCenter.setImageResource(R.drawable.ic_align_center);
            alignCr.setImageResource(R.drawable.ic_align_cr);
            alignBl.setImageResource(R.drawable.ic_align_bl);
            alignBc.setImageResource(R.drawable.ic_align_bc);
            alignBr.setImageResource(R.drawable.ic_align_br);
        }
        if (gravity == (Gravity.TOP | Gravity.RIGHT)) {
            alignTl.setImageResource(R.drawable.ic_align_tl);
            alignTc.setImageResource(R.drawable.ic_align_tc);
            alignTr.setImageResource(R.drawable.ic_align_tr_on);
            alignCl.setImageResource(R.drawable.ic_align_cl);
            alignCenter.setImageResource(R.drawable.ic_align_center);
            alignCr.setImageResource(R.drawable.ic_align_cr);
            alignBl.setImageResource(R.drawable.ic_align_bl);
            alignBc.setImageResource(R.drawable.ic_align_bc);
            alignBr.setImageResource(R.drawable.ic_align_br);
        }
        if (gravity == (Gravity.LEFT | Gravity.CENTER_VERTICAL)) {
            alignTl.setImageResource(R.drawable.ic_align_tl);
            alignTc.setImageResource(R.drawable.ic_align_tc);
            alignTr.setImageResource(R.drawable.ic_align_tr);
            alignCl.setImageResource(R.drawable.ic_align_cl_on);
            alignCenter.setImageResource(R.drawable.ic_align_center);
            alignCr.setImageResource(R.drawable.ic_align_cr);
            alignBl.setImageResource(R.drawable.ic_align_bl);
            alignBc.setImageResource(R.drawable.ic_align_bc);
            alignBr.setImageResource(R.drawable.ic_align_br);
        }
        // Gravity.CENTER is the vertical and horizontal centre flags together, so this is the
        // middle cell of the grid.
        if (gravity == Gravity.CENTER) {
            alignTl.setImageResource(R.drawable.ic_align_tl);
            alignTc.setImageResource(R.drawable.ic_align_tc);
            alignTr.setImageResource(R.drawable.ic_align_tr);
            alignCl.setImageResource(R.drawable.ic_align_cl);
            alignCenter.setImageResource(R.drawable.ic_align_center_on);
            alignCr.setImageResource(R.drawable.ic_align_cr);
            alignBl.setImageResource(R.drawable.ic_align_bl);
            alignBc.setImageResource(R.drawable.ic_align_bc);
            alignBr.setImageResource(R.drawable.ic_align_br);
        }
        if (gravity == (Gravity.RIGHT | Gravity.CENTER_VERTICAL)) {
            alignTl.setImageResource(R.drawable.ic_align_tl);
            alignTc.setImageResource(R.drawable.ic_align_tc);
            alignTr.setImageResource(R.drawable.ic_align_tr);
            alignCl.setImageResource(R.drawable.ic_align_cl);
            alignCenter.setImageResource(R.drawable.ic_align_center);
            alignCr.setImageResource(R.drawable.ic_align_cr_on);
            alignBl.setImageResource(R.drawable.ic_align_bl);
            alignBc.setImageResource(R.drawable.ic_align_bc);
            alignBr.setImageResource(R.drawable.ic_align_br);
        }
        if (gravity == (Gravity.BOTTOM | Gravity.LEFT)) {
            alignTl.setImageResource(R.drawable.ic_align_tl);
            alignTc.setImageResource(R.drawable.ic_align_tc);
            alignTr.setImageResource(R.drawable.ic_align_tr);
            alignCl.setImageResource(R.drawable.ic_align_cl);
            alignCenter.setImageResource(R.drawable.ic_align_center);
            alignCr.setImageResource(R.drawable.ic_align_cr);
            alignBl.setImageResource(R.drawable.ic_align_bl_on);
            alignBc.setImageResource(R.drawable.ic_align_bc);
            alignBr.setImageResource(R.drawable.ic_align_br);
        }
        if (gravity == (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)) {
            alignTl.setImageResource(R.drawable.ic_align_tl);
            alignTc.setImageResource(R.drawable.ic_align_tc);
            alignTr.setImageResource(R.drawable.ic_align_tr);
            alignCl.setImageResource(R.drawable.ic_align_cl);
            alignCenter.setImageResource(R.drawable.ic_align_center);
            alignCr.setImageResource(R.drawable.ic_align_cr);
            alignBl.setImageResource(R.drawable.ic_align_bl);
            alignBc.setImageResource(R.drawable.ic_align_bc_on);
            alignBr.setImageResource(R.drawable.ic_align_br);
        }
        if (gravity == (Gravity.BOTTOM | Gravity.RIGHT)) {
            alignTl.setImageResource(R.drawable.ic_align_tl);
            alignTc.setImageResource(R.drawable.ic_align_tc);
            alignTr.setImageResource(R.drawable.ic_align_tr);
            alignCl.setImageResource(R.drawable.ic_align_cl);
            alignCenter.setImageResource(R.drawable.ic_align_center);
            alignCr.setImageResource(R.drawable.ic_align_cr);
            alignBl.setImageResource(R.drawable.ic_align_bl);
            alignBc.setImageResource(R.drawable.ic_align_bc);
            alignBr.setImageResource(R.drawable.ic_align_br_on);
        }

        // Opens the size subpanel and first moves its bar to the sticker's current size.
        sizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTextPanels();
                textSizeDialog.setVisibility(View.VISIBLE);
                // getTextSize() reports pixels; the bar holds twice the size in dp, as its listener
                // reads it back.
                textSizeSeekBar.setProgress(Math.round(sticker.textView.getTextSize() * 2 / getResources().getDisplayMetrics().density));
            }
        });
        alignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTextPanels();
                textAlignDialog.setVisibility(View.VISIBLE);
            }
        });
        boldItalicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTextPanels();
                textBoldItalicDialog.setVisibility(View.VISIBLE);
            }
        });
        shadowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTextPanels();
                textShadowDialog.setVisibility(View.VISIBLE);
                // Truncates the stored float radius before showing it on the bar; for example, 7.8
                // becomes 7.
                textShadowSizeSeekBar.setProgress((int) sticker.shadowRadius);
            }
        });

        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTextPanels();
                textRotationDialog.setVisibility(View.VISIBLE);
            }
        });

        // The picker opens on the colorText resource colour, not the text's current colour, and
        // the true flag lets it pick alpha as well. Cancel changes nothing.
        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AmbilWarnaDialog ambilWarnaDialog = new AmbilWarnaDialog(EditActivity.this,
                        ContextCompat.getColor(EditActivity.this, R.color.colorText), true, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {

                    }

                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        sticker.textView.setTextColor(color);
                    }
                });
                ambilWarnaDialog.show();
            }
        });

        textSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Integer division halves the bar value: progress 40 and 41 both give 20 dp, so
                // each dp step spans two bar positions.
                sticker.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (progress / 2));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

        });

        // The radius is stored on the sticker before the layer is set, because setShadowLayer
        // needs all four values and the shadow colour handler reuses the stored radius, offsets
        // and colour.
        textShadowSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sticker.shadowRadius = progress;
                sticker.textView.setShadowLayer(sticker.shadowRadius, sticker.shadowDx, sticker.shadowDy, sticker.shadowColor);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

        });


        // Uses the same picker as the text colour. OK stores the colour on the sticker and
        // reapplies the layer with the stored radius and offsets, so the two shadow controls do
        // not undo each other.
        setShadowColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AmbilWarnaDialog shadowColorDialog = new AmbilWarnaDialog(EditActivity.this,
                        ContextCompat.getColor(EditActivity.this, R.color.colorText), true, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {

                    }

                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        sticker.shadowColor = color;
                        sticker.textView.setShadowLayer(sticker.shadowRadius, sticker.shadowDx, sticker.shadowDy, sticker.shadowColor);
                    }
                });
                shadowColorDialog.show();
            }
        });

        // Each of the nine alignment handlers sets one gravity on the text and repeats the full
        // icon update. It switches its own icon on and the other eight off, matching the checks at
        // the top of this method.
        alignTl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sticker.textView.setGravity(Gravity.TOP | Gravity.LEFT);
                alignTl.setImageResource(R.drawable.ic_align_tl_on);
                alignTc.setImageResource(R.drawable.ic_align_tc);
                alignTr.setImageResource(R.drawable.ic_align_tr);
                alignCl.setImageResource(R.drawable.ic_align_cl);
                alignCenter.setImageResource(R.drawable.ic_align_center);
                alignCr.setImageResource(R.drawable.ic_align_cr);
                alignBl.setImageResource(R.drawable.ic_align_bl);
                alignBc.setImageResource(R.drawable.ic_align_bc);
                alignBr.setImageResource(R.drawable.ic_align_br);
            }
        });

        alignTc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sticker.textView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                alignTl.setImageResource(R.drawable.ic_align_tl);
                alignTc.setImageResource(R.drawable.ic_align_tc_on);
                alignTr.setImageResource(R.drawable.ic_align_tr);
                alignCl.setImageResource(R.drawable.ic_align_cl);
                alignCenter.setImageResource(R.drawable.ic_align_center);
                alignCr.setImageResource(R.drawable.ic_align_cr);
                alignBl.setImageResource(R.drawable.ic_align_bl);
                alignBc.setImageResource(R.drawable.ic_align_bc);
                alignBr.setImageResource(R.drawable.ic_align_br);
            }
        });

        alignTr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sticker.textView.setGravity(Gravity.TOP | Gravity.RIGHT);
                alignTl.setImageResource(R.drawable.ic_align_tl);
                alignTc.setImageResource(R.drawable.ic_align_tc);
                alignTr.setImageResource(R.drawable.ic_align_tr_on);
                alignCl.setImageResource(R.drawable.ic_align_cl);
                alignCenter.setImageResource(R.drawable.ic_align_center);
                alignCr.setImageResource(R.drawable.ic_align_cr);
                alignBl.setImageResource(R.drawable.ic_align_bl);
                alignBc.setImageResource(R.drawable.ic_align_bc);
                alignBr.setImageResource(R.drawable.ic_align_br);
            }
        });

        alignCl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sticker.textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                alignTl.setImageResource(R.drawable.ic_align_tl);
                alignTc.setImageResource(R.drawable.ic_align_tc);
                alignTr.setImageResource(R.drawable.ic_align_tr);
                alignCl.setImageResource(R.drawable.ic_align_cl_on);
                alignCenter.setImageResource(R.drawable.ic_align_center);
                alignCr.setImageResource(R.drawable.ic_align_cr);
                alignBl.setImageResource(R.drawable.ic_align_bl);
                alignBc.setImageResource(R.drawable.ic_align_bc);
                alignBr.setImageResource(R.drawable.ic_align_br);
            }
        });

        alignCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sticker.textView.setGravity(Gravity.CENTER);
                alignTl.setImageResource(R.drawable.ic_align_tl);
                alignTc.setImageResource(R.drawable.ic_align_tc);
                alignTr.setImageResource(R.drawable.ic_align_tr);
                alignCl.setImageResource(R.drawable.ic_align_cl);
                alignCenter.setImageResource(R.drawable.ic_align_center_on);
                alignCr.setImageResource(R.drawable.ic_align_cr);
                alignBl.setImageResource(R.drawable.ic_align_bl);
                alignBc.setImageResource(R.drawable.ic_align_bc);
                alignBr.setImageResource(R.drawable.ic_align_br);
            }
        });

        alignCr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sticker.textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                alignTl.setImageResource(R.drawable.ic_align_tl);
                alignTc.setImageResource(R.drawable.ic_align_tc);
                alignTr.setImageResource(R.drawable.ic_align_tr);
                alignCl.setImageResource(R.drawable.ic_align_cl);
                alignCenter.setImageResource(R.drawable.ic_align_center);
                alignCr.setImageResource(R.drawable.ic_align_cr_on);
                alignBl.setImageResource(R.drawable.ic_align_bl);
                alignBc.setImageResource(R.drawable.ic_align_bc);
                alignBr.setImageResource(R.drawable.ic_align_br);
            }
        });

        alignBl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sticker.textView.setGravity(Gravity.BOTTOM | Gravity.LEFT);
                alignTl.setImageResource(R.drawable.ic_align_tl);
                alignTc.setImageResource(R.drawable.ic_align_tc);
                alignTr.setImageResource(R.drawable.ic_align_tr);
                alignCl.setImageResource(R.drawable.ic_align_cl);
                alignCenter.setImageResource(R.drawable.ic_align_center);
                alignCr.setImageResource(R.drawable.ic_align_cr);
                alignBl.setImageResource(R.drawable.ic_align_bl_on);
                alignBc.setImageResource(R.drawable.ic_align_bc);
                alignBr.setImageResource(R.drawable.ic_align_br);
            }
        });

        alignBc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sticker.textView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                alignTl.setImageResource(R.drawable.ic_align_tl);
                alignTc.setImageResource(R.drawable.ic_align_tc);
                alignTr.setImageResource(R.drawable.ic_align_tr);
                alignCl.setImageResource(R.drawable.ic_align_cl);
                alignCenter.setImageResource(R.drawable.ic_align_center);
                alignCr.setImageResource(R.drawable.ic_align_cr);
                alignBl.setImageResource(R.drawable.ic_align_bl);
                alignBc.setImageResource(R.drawable.ic_align_bc_on);
                alignBr.setImageResource(R.drawable.ic_align_br);
            }
        });

        alignBr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sticker.textView.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
                alignTl.setImageResource(R.drawable.ic_align_tl);
                alignTc.setImageResource(R.drawable.ic_align_tc);
                alignTr.setImageResource(R.drawable.ic_align_tr);
                alignCl.setImageResource(R.drawable.ic_align_cl);
                alignCenter.setImageResource(R.drawable.ic_align_center);
                alignCr.setImageResource(R.drawable.ic_align_cr);
                alignBl.setImageResource(R.drawable.ic_align_bl);
                alignBc.setImageResource(R.drawable.ic_align_bc);
                alignBr.setImageResource(R.drawable.ic_align_br_on);
            }
        });

        underline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tests the underline bit with a mask and clears or sets only that bit, leaving
                // the other paint flags as they were.
                if ((sticker.textView.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) > 0) {
                    sticker.textView.setPaintFlags(sticker.textView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                } else {
                    sticker.textView.setPaintFlags(sticker.textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                }
            }
        });

        // Toggles the bold part of the style while keeping italic. NORMAL goes to BOLD, ITALIC to
        // BOLD_ITALIC and BOLD_ITALIC to ITALIC. Any other style, BOLD included, goes to NORMAL.
        bold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sticker.textView.getTypeface().getStyle() == Typeface.NORMAL) {
                    sticker.textView.setTypeface(Typeface.create(sticker.textView.getTypeface(), Typeface.BOLD));
                } else if (sticker.textView.getTypeface().getStyle() == Typeface.BOLD_ITALIC) {
                    sticker.textView.setTypeface(Typeface.create(sticker.textView.getTypeface(), Typeface.ITALIC));
                } else if (sticker.textView.getTypeface().getStyle() == Typeface.ITALIC) {
                    sticker.textView.setTypeface(Typeface.create(sticker.textView.getTypeface(), Typeface.BOLD_ITALIC));
                } else {
                    sticker.textView.setTypeface(Typeface.create(sticker.textView.getTypeface(), Typeface.NORMAL));
                }
            }
        });


        // Mirror of the bold toggle. NORMAL goes to ITALIC, BOLD to BOLD_ITALIC and BOLD_ITALIC to
        // BOLD. Any other style, ITALIC included, goes to NORMAL.
        italic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sticker.textView.getTypeface().getStyle() == Typeface.NORMAL) {
                    sticker.textView.setTypeface(Typeface.create(sticker.textView.getTypeface(), Typeface.ITALIC));
                } else if (sticker.textView.getTypeface().getStyle() == Typeface.BOLD_ITALIC) {
                    sticker.textView.setTypeface(Typeface.create(sticker.textView.getTypeface(), Typeface.BOLD));
                } else if (sticker.textView.getTypeface().getStyle() == Typeface.BOLD) {
                    sticker.textView.setTypeface(Typeface.create(sticker.textView.getTypeface(), Typeface.BOLD_ITALIC));
                } else {
                    sticker.textView.setTypeface(Typeface.create(sticker.textView.getTypeface(), Typeface.NORMAL));
                }
            }
        });

        // Bar progress is used as degrees, as in the sticker rotation bars.
        textRotateXSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sticker.textView.setRotationX(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        textRotateYSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sticker.textView.setRotationY(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Requests one native ad and hands it to nativeAdView when it arrives. nativeAdView must
     * already point at the template in the save dialog, so the save handler assigns it before
     * calling this.
     */
    void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(EditActivity.this, getResources().getString(R.string.native_ad_unit_id));

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                nativeAdView.setNativeAd(nativeAd);
            }
        });
        AdLoader adLoader = builder.build();
        AdRequest.Builder adRequest = new AdRequest.Builder();

        // Loading runs asynchronously; the listener set above is called later, when an ad arrives.
        adLoader.loadAd(adRequest.build());
    }

    /**
     * Shows the rate prompt only when rc is 0 and a random draw passes, as traced below.
     */
    public void showRateDialog(int rc) {
        Random generator = new Random();
        Random generator2 = new Random();
        Random generator3 = new Random();
        Random generator4 = new Random();
        Random generator5 = new Random();

        // Each value is uniform from 1 to 4, since nextInt(4) returns 0 to 3.
        int n = generator.nextInt(4) + 1;
        int n2 = generator2.nextInt(4) + 1;
        int n3 = generator3.nextInt(4) + 1;
        int n4 = generator4.nextInt(4) + 1;
        int n5 = generator5.nextInt(4) + 1;

        // Since n is always 1 to 4, one branch below always replaces it, so the decision rests on
        // one of n2 to n5. For example, n = 3 selects n4, and if n4 is 1 or 3 the dialog opens.
        // Either way the chance of showing is one in two.
        int dialogType = n;

        // The first value picks which of the other random values decides whether the dialog shows
        if (n == 1)
            dialogType = n2;
        else if (n == 2)
            dialogType = n3;
        else if (n == 3)
            dialogType = n4;
        else if (n == 4)
            dialogType = n5;

        // rc comes from the stored rateCount, so once it is 1 the prompt never shows again.
        if (rc == 0) {
            if (dialogType == 1 || dialogType == 3) {
                new AlertDialog.Builder(this)
                        .setMessage("How was the app?")
                        .setTitle("Support us with 5 Stars")
                        .setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // Opens the app's store listing by its own package name.
                                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                                startActivity(intent);
                                // rateCount is set here and on Never, but not on Later, so only
                                // Later lets later saves prompt again.
                                prefsEditor.putInt("rateCount", 1);
                                prefsEditor.apply();
                            }
                        })
                        .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setNeutralButton("Never", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                prefsEditor.putInt("rateCount", 1);
                                prefsEditor.apply();
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Writes a JPEG at quality 90 into a folder named after the app under the public Pictures
     * directory, then registers it with the media store. Any exception is printed and a failure
     * toast shown. In that case the rate prompt, the interstitial, the saved toast and finishing
     * are all skipped. A closeEditActivity of 1 finishes the activity afterwards; any other value
     * keeps it open.
     */
    public void saveBitmapToGallery(Bitmap image, String folderName, int closeEditActivity) {
        try {
            // The folder is named after the app and is created, along with any missing parents, on
            // first use.
            File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.app_name));

            if (!path.exists()) {
                path.mkdirs();
            }
            // Timestamp with one-second resolution. Two saves within the same second produce the
            // same file name, and the second FileOutputStream then overwrites the first file.
            String timeStamp = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault()).format(new Date());
            File outputFile = new File(path.getAbsolutePath() + "/IMG-" + timeStamp + ".jpg");
            // try-with-resources closes the stream even when compress throws; the exception then
            // reaches the outer catch.
            try (FileOutputStream outf = new FileOutputStream(outputFile)) {
                image.compress(Bitmap.CompressFormat.JPEG, 90, outf);
                outf.flush();
            }

            ContentValues values = new ContentValues();
            // The title is the folderName argument, while the display name is the timestamp
            // without an extension.
            values.put(MediaStore.Images.ImageColumns.TITLE, folderName);
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, timeStamp);
            values.put(MediaStore.Images.ImageColumns.DESCRIPTION, "Image");
            values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis());
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
            File folder = outputFile.getParentFile();
            String folderPath = folder.toString().toLowerCase();
            String name = folder.getName().toLowerCase();
            // The bucket id is the hash of the lower-cased folder path, and the bucket name is the
            // lower-cased last path segment; for example, a folder ending in MyApp gives the name
            // myapp.
            values.put(MediaStore.Images.ImageColumns.BUCKET_ID, folderPath.hashCode());
            values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, name);
            values.put(MediaStore.Images.ImageColumns.SIZE, outputFile.length());
            // A relative path from the shared storage root: the Pictures directory name, a slash,
            // then the app folder name.
            values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + folder.getName());
            // Adds a row describing the file just written; the row's URI is not kept.
            this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            // The rate prompt and the interstitial come only after the file and its row are in
            // place.
            rateCount = appPrefs.getInt("rateCount", 0);
            showRateDialog(rateCount);
            showInterstitialAd();

            Toasty.success(getBaseContext(), "Image Saved Successfully.", Toast.LENGTH_SHORT, false).show();
            // The save dialog passes 0, so saving from there leaves both the dialog and the editor
            // open.
            if (closeEditActivity == 1) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toasty.error(getBaseContext(), "Image could not be saved.", Toast.LENGTH_SHORT, false).show();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        // The same file is opened twice, once for writing and once for reading. prefsEditor.apply
        // writes rateCount to disk in the background.
        prefsEditor = getSharedPreferences("appdata", MODE_PRIVATE).edit();
        appPrefs = getSharedPreferences("appdata", MODE_PRIVATE);

        // The banner ad loads at once with a default request.
        MobileAds.initialize(getApplicationContext(), getString(R.string.ad_app_id));
        adView = findViewById(R.id.adView);
        AdRequest adReq = new AdRequest.Builder().build();
        adView.loadAd(adReq);

        // The first load starts here. The listener set below reloads after every close and every
        // failed load, so an ad keeps being requested while the activity lives.
        interstitialAd = new InterstitialAd(EditActivity.this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        // Applies Toasty's default configuration before any toast is shown.
        Toasty.Config.getInstance().apply();

        backgroundImage = findViewById(R.id.image_background);
        effectsImage = findViewById(R.id.image_effects);
        bodyLayout = findViewById(R.id.body);
        outputLayout = findViewById(R.id.outputLayout);
        rootLayout = findViewById(R.id.root);
        backButton = findViewById(R.id.back);
        saveButton = findViewById(R.id.save);
        textDialog = findViewById(R.id.textDialog);
        stickersColorsDialog = findViewById(R.id.stickersColorsDialog);
        stickersDialog = findViewById(R.id.stickersDialog);
        effectsDialog = findViewById(R.id.effectsDialog);
        stickersRecycler = findViewById(R.id.stickersGridView);
        // Horizontal list for the frame, effect and sticker thumbnails; each tool button swaps its
        // adapter.
        RecyclerView.LayoutManager stickersLayoutManager = new LinearLayoutManager(EditActivity.this, LinearLayoutManager.HORIZONTAL, false);
        stickersRecycler.setLayoutManager(stickersLayoutManager);
        effectsGrid = findViewById(R.id.effectsGridView);
        seekBarLayout = findViewById(R.id.seekBarLayout);
        effectsSeekBar = findViewById(R.id.effectsSeekBar);
        framesSeekBar = findViewById(R.id.framesSeekBar);
        typeButton = findViewById(R.id.type);
        colorButton = findViewById(R.id.color);
        sizeButton = findViewById(R.id.size);
        alignButton = findViewById(R.id.align);
        boldItalicButton = findViewById(R.id.boldItalic);
        shadowButton = findViewById(R.id.shadow);
        rotateButton = findViewById(R.id.rotate);
        textTypeDialog = findViewById(R.id.textTypeDialog);
        textSizeDialog = findViewById(R.id.textSizeDialog);
        textAlignDialog = findViewById(R.id.textAlignDialog);
        textBoldItalicDialog = findViewById(R.id.textBoldItalicDialog);
        textShadowDialog = findViewById(R.id.textShadowDialog);
        textRotationDialog = findViewById(R.id.textRotationDialog);
        framesButton = findViewById(R.id.frames);
        effectsButton = findViewById(R.id.effects);
        stickersButton = findViewById(R.id.stickers);
        artworkButton = findViewById(R.id.artwork);
        textButton = findViewById(R.id.text);
        blendButton = findViewById(R.id.blend);

        fontsRecycler = findViewById(R.id.fontsRecyclerView);
        RecyclerView.LayoutManager fontsLayoutManager = new LinearLayoutManager(EditActivity.this, LinearLayoutManager.HORIZONTAL, false);
        fontsRecycler.setLayoutManager(fontsLayoutManager);

        // FontAdapter loads these from assets with the fonts folder prefix.
        fontNames = new String[]{"f0.ttf","f1.ttf","f2.ttf","f3.ttf","f4.ttf","f5.ttf","f6.ttf","f7.ttf","f8.ttf","AlexBrush-Regular-OTF.otf", "always forever.ttf", "AmaticSC-Regular.ttf", "Barrio-Regular.otf", "BEBAS.ttf", "BebasNeue Light.otf", "Blackout Sunrise.ttf", "Blackout Two AM.ttf", "Brain Flower.ttf", "Canter Bold 3D.otf", "Canter Bold Strips.otf", "Canter Light.otf", "Chunkfive.otf", "Comfortaa-Bold.ttf", "Comfortaa-Regular.ttf", "font1.ttf", "FontMain.ttf", "GeosansLight.ttf", "GreatVibes-Regular.otf", "Haymaker.ttf", "Homestead-Display.ttf", "Intro Inline.otf", "JennaSue.ttf", "Joyful Juliana.ttf", "JUICE Bold Italic.ttf", "Kautiva Pro Black Italic.otf", "knewave.otf", "Langdon.otf", "Lavanderia Delicate.otf", "Lavanderia Regular.otf", "Lavanderia Sturdy.otf", "LeagueGothic-Italic.otf", "LeagueGothic-Regular.otf", "LearningCurve_OT.otf", "Liberator.otf", "Lobster 1.4.otf", "Lumberjack_New_jane.otf", "Market_Deco.ttf", "Masana Grata.otf", "Masana Propia.otf", "Mathlete-Bulky.otf", "MavenProLight-100.otf", "Metropolis 1920.otf", "Mission-Script.otf", "Monoton-Regular.ttf", "Museo Slab.otf", "MuseoSans_300.otf", "NEORD.ttf", "Ostrich Bold.ttf", "Ostrich Rounded.ttf", "Pacifico.ttf", "provence.otf", "ProximaNova-Semibold.otf", "Quicksand_Dash.otf", "Quirky Nots.otf", "Ribbon_V2_2011.otf", "Roboto-Light.ttf", "Roboto-Thin.ttf", "Sequi_regular.otf", "TheanoDidot-Regular.ttf", "Trend Slab.otf", "True Lies.ttf", "True North Black.otf", "Vagabond_Revised.otf", "Venera-900.otf", "Vetka.otf", "Windsong.ttf", "Wisdom Script.otf"};
        // The starting frame comes from resources and is shown before any frame is chosen from
        // assets.
        backgroundImage.setImageResource(R.drawable.frame_00018);

        // A tap on the canvas closes any tool and deselects all stickers; the rootLayout handler
        // below does the same.
        bodyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = 0;
                resetToolIcons();
                hideToolPanels();
                clearStickerSelection();
            }
        });
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = 0;
                resetToolIcons();
                hideToolPanels();
                clearStickerSelection();
            }
        });

        typeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTextPanels();
                textTypeDialog.setVisibility(View.VISIBLE);
            }
        });

        // These empty listeners make the panels clickable. A tap on a blank area is then taken by
        // the panel and does not pass to a view beneath that would close the tools.
        textSizeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        textShadowDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        seekBarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        textRotationDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        stickersColorsDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        // Toggles the frames tool. When it opens, it also wires the frames bar to the background
        // image.
        framesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Comparing with the tool's own mode value decides between closing and opening;
                // any other active tool counts as off.
                if (mode == 1) { //on -> off
                    mode = 0;
                    resetToolIcons();
                    hideToolPanels();
                } else { // off -> on
                    mode = 1;
                    // The listener is replaced on every opening. It drives the background image's
                    // alpha from the bar progress.
                    framesSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            backgroundImage.setAlpha(progress);
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    });
                    resetToolIcons();
                    framesButton.setImageResource(R.drawable.ic_action_frame_on);
                    hideToolPanels();
                    seekBarLayout.setVisibility(View.VISIBLE);
                    stickersDialog.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE keeps the effects bar's space in the layout while
                    // only the frames bar shows.
                    effectsSeekBar.setVisibility(View.INVISIBLE);
                    framesSeekBar.setVisibility(View.VISIBLE);
                    // Index 0 is a thumbnail entry. StickerAdapter treats position 0 as hiding the
                    // background image rather than loading this file.
                    String[] framesList = {
                            "frames/thumb_frame_00000.webp",
                            "frames/frame_00001.webp",
                            "frames/frame_00002.webp",
                            "frames/frame_00003.webp",
                            "frames/frame_00004.webp",
                            "frames/frame_00005.webp",
                            "frames/frame_00006.webp",
                            "frames/frame_00007.webp",
                            "frames/frame_00008.webp",
                            "frames/frame_00009.webp",
                            "frames/frame_00010.webp",
                            "frames/frame_00011.webp",
                            "frames/frame_00012.webp",
                            "frames/frame_00013.webp",
                            "frames/frame_00014.webp",
                            "frames/frame_00015.webp",
                            "frames/frame_00016.webp",
                            "frames/frame_00017.webp",
                            "frames/frame_00018.webp",
                            "frames/frame_00019.webp",
                            "frames/frame_00020.webp",
                            "frames/frame_00021.webp",
                            "frames/frame_00022.webp",
                            "frames/frame_00023.webp",
                            "frames/frame_00024.webp",
                            "frames/frame_00025.webp",
                            "frames/frame_00026.webp",
                            "frames/frame_00027.webp",
                            "frames/frame_00028.webp",
                            "frames/frame_00029.webp",
                            "frames/frame_00030.webp",
                            "frames/frame_00031.webp",
                            "frames/frame_00032.webp",
                            "frames/frame_00033.webp",
                            "frames/frame_00034.webp",
                            "frames/frame_00035.webp",
                            "frames/frame_00036.webp",
                    };
                    // The same array serves as preview and full image, and kind 1 sends picks to
                    // the background image.
                    stickersRecycler.setAdapter(new StickerAdapter(EditActivity.this, framesList, framesList, 1));
                }
                // Runs on both the opening and the closing path.
                clearStickerSelection();
            }
        });

        // Toggles the effects tool and fills the panel with effect previews.
        effectsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == 2) { //on -> off
                    mode = 0;
                    resetToolIcons();
                    hideToolPanels();
                } else { // off -> on
                    mode = 2;
                    // Sets the bar from the current overlay alpha, scaled to 0 to 100 and
                    // truncated by the cast. If the value changes, the bar's listener writes the
                    // converted alpha back.
                    effectsSeekBar.setProgress((int) (effectsImage.getAlpha() * 100));
                    resetToolIcons();
                    effectsButton.setImageResource(R.drawable.ic_action_effects_on);
                    hideToolPanels();
                    stickersDialog.setVisibility(View.VISIBLE);
                    seekBarLayout.setVisibility(View.VISIBLE);
                    framesSeekBar.setVisibility(View.INVISIBLE);
                    effectsSeekBar.setVisibility(View.VISIBLE);
                    // Preview thumbnails. The next list holds the images actually applied, matched
                    // by index, and both lists have 45 entries.
                    String[] previewList = {
                            "effects/thumb_effect_00000.jpg",
                            "effects/thumb_effect_00001.jpg",
                            "effects/thumb_effect_00002.jpg",
                            "effects/thumb_effect_00003.jpg",
                            "effects/thumb_effect_00004.jpg",
                            "effects/thumb_effect_00005.jpg",
                            "effects/thumb_effect_00006.jpg",
                            "effects/thumb_effect_00007.jpg",
                            "effects/thumb_effect_00008.jpg",
                            "effects/thumb_effect_00009.jpg",
                            "effects/thumb_effect_00010.jpg",
                            "effects/thumb_effect_00011.jpg",
                            "effects/thumb_effect_00012.jpg",
                            "effects/thumb_effect_00013.jpg",
                            "effects/thumb_effect_00014.jpg",
                            "effects/thumb_effect_00015.jpg",
                            "effects/thumb_effect_00016.jpg",
                            "effects/thumb_effect_00017.jpg",
                            "effects/thumb_effect_00018.jpg",
                            "effects/thumb_effect_00019.jpg",
                            "effects/thumb_effect_00020.jpg",
                            "effects/thumb_effect_00021.jpg",
                            "effects/thumb_effect_00022.jpg",
                            "effects/thumb_effect_00023.jpg",
                            "effects/thumb_effect_00024.jpg",
                            "effects/thumb_effect_00025.jpg",
                            "effects/thumb_effect_00026.jpg",
                            "effects/thumb_effect_00027.jpg",
                            "effects/thumb_effect_00028.jpg",
                            "effects/thumb_effect_00029.jpg",
                            "effects/thumb_effect_00030.jpg",
                            "effects/thumb_effect_00031.jpg",
                            "effects/thumb_effect_00032.jpg",
                            "effects/thumb_effect_00033.jpg",
                            "effects/thumb_effect_00034.jpg",
                            "effects/thumb_effect_00035.jpg",
                            "effects/thumb_effect_00036.jpg",
                            "effects/thumb_effect_00037.jpg",
                            "effects/thumb_effect_00038.jpg",
                            "effects/thumb_effect_00039.jpg",
                            "effects/thumb_effect_00040.jpg",
                            "effects/thumb_effect_00041.jpg",
                            "effects/thumb_effect_00042.jpg",
                            "effects/thumb_effect_00043.jpg",
                            "effects/thumb_effect_00044.jpg",
                    };
                    // Index 0 repeats the thumbnail, but position 0 hides the overlay, so that
                    // file only ever serves as a preview.
                    String[] data = {
                            "effects/thumb_effect_00000.jpg",
                            "effects/effect_00001.webp",
                            "effects/effect_00002.webp",
                            "effects/effect_00003.webp",
                            "effects/effect_00004.webp",
                            "effects/effect_00005.webp",
                            "effects/effect_00006.webp",
                            "effects/effect_00007.webp",
                            "effects/effect_00008.webp",
                            "effects/effect_00009.webp",
                            "effects/effect_00010.webp",
                            "effects/effect_00011.webp",
                            "effects/effect_00012.webp",
                            "effects/effect_00013.jpg",
                            "effects/effect_00014.webp",
                            "effects/effect_00015.webp",
                            "effects/effect_00016.webp",
                            "effects/effect_00017.webp",
                            "effects/effect_00018.webp",
                            "effects/effect_00019.webp",
                            "effects/effect_00020.webp",
                            "effects/effect_00021.webp",
                            "effects/effect_00022.webp",
                            "effects/effect_00023.webp",
                            "effects/effect_00024.webp",
                            "effects/effect_00025.webp",
                            "effects/effect_00026.webp",
                            "effects/effect_00027.webp",
                            "effects/effect_00028.webp",
                            "effects/effect_00029.webp",
                            "effects/effect_00030.webp",
                            "effects/effect_00031.webp",
                            "effects/effect_00032.webp",
                            "effects/effect_00033.webp",
                            "effects/effect_00034.webp",
                            "effects/effect_00035.webp",
                            "effects/effect_00036.webp",
                            "effects/effect_00037.webp",
                            "effects/effect_00038.webp",
                            "effects/effect_00039.webp",
                            "effects/effect_00040.webp",
                            "effects/effect_00041.webp",
                            "effects/effect_00042.webp",
                            "effects/effect_00043.webp",
                            "effects/effect_00044.webp"
                    };
                    // Kind 2 sends picks to the effect overlay.
                    stickersRecycler.setAdapter(new StickerAdapter(EditActivity.this, previewList, data, 2));
                }
                clearStickerSelection();
            }
        });
        // The stickers, artwork and blend tools work alike. Each hides the seek bars, shows the
        // thumbnail list and uses kind 3, so a pick adds a new picture sticker.
        stickersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == 5) { //on -> off
                    mode = 0;
                    resetToolIcons();
                    hideToolPanels();
                } else { // off -> on
                    mode = 5;
                    resetToolIcons();
                    stickersButton.setImageResource(R.drawable.ic_action_balain_on);
                    hideToolPanels();
                    seekBarLayout.setVisibility(View.INVISIBLE);
                    stickersDialog.setVisibility(View.VISIBLE);
                    String[] stickersList = {
                            "stickers/sticker_00001.png",
                            "stickers/sticker_00002.png",
                            "stickers/sticker_00003.png",
                            "stickers/sticker_00004.png",
                            "stickers/sticker_00005.png",
                            "stickers/sticker_00006.png",
                            "stickers/sticker_00007.png",
                            "stickers/sticker_00008.png",
                            "stickers/sticker_00009.png",
                            "stickers/sticker_00010.png",
                            "stickers/sticker_00018.png",
                            "stickers/sticker_00019.png",
                            "stickers/sticker_00020.png",
                            "stickers/sticker_00021.png",
                            "stickers/sticker_00022.png",
                            "stickers/sticker_00023.png",
                            "stickers/sticker_00024.png",
                            "stickers/sticker_00025.png",
                            "stickers/sticker_00026.png",
                            "stickers/sticker_00027.png",
                            "stickers/sticker_00028.png",
                            "stickers/sticker_00029.png",
                            "stickers/sticker_00030.png",
                            "stickers/sticker_00031.png",
                            "stickers/sticker_00032.png",
                            "stickers/sticker_00033.png",
                            "stickers/sticker_00034.png",
                            "stickers/sticker_00035.png",
                            "stickers/sticker_00036.png",
                            "stickers/sticker_00037.png",
                            "stickers/sticker_00038.png",
                            "stickers/sticker_00039.png",
                            "stickers/sticker_00040.png",
                            "stickers/sticker_00041.png",
                            "stickers/sticker_00042.png",
                            "stickers/sticker_00043.png",
                            "stickers/sticker_00044.png",
                            "stickers/sticker_00045.png",
                            "stickers/sticker_00046.png",
                            "stickers/sticker_00047.png",
                            "stickers/sticker_00048.png",
                    };
                    // With kind 3, each tap adds a sticker from the same path the preview uses.
                    stickersRecycler.setAdapter(new StickerAdapter(EditActivity.this, stickersList, stickersList, 3));
                }
                clearStickerSelection();
            }
        });
        // Same flow as the stickers tool, with the texts asset folder and mode 6.
        artworkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == 6) { //on -> off
                    mode = 0;
                    resetToolIcons();
                    hideToolPanels();
                } else { // off -> on
                    mode = 6;
                    resetToolIcons();
                    artworkButton.setImageResource(R.drawable.ic_action_plant_on);
                    hideToolPanels();
                    seekBarLayout.setVisibility(View.INVISIBLE);
                    stickersDialog.setVisibility(View.VISIBLE);
                    String[] stickersList = {
                            "texts/text_00001.png",
                            "texts/text_00002.png",
                            "texts/text_00003.png",
                            "texts/text_00004.png",
                            "texts/text_00005.png",
                            "texts/text_00006.png",
                            "texts/text_00007.png",
                            "texts/text_00008.png",
                            "texts/text_00009.png",
                            "texts/text_00010.png",
                            "texts/text_00011.png",
                            "texts/text_00012.png",
                            "texts/text_00013.png",
                            "texts/text_00014.png",
                            "texts/text_00015.png",
                            "texts/text_00016.png",
                            "texts/text_00017.png",
                            "texts/text_00018.png",
                            "texts/text_00019.png",
                            "texts/text_00020.png",
                            "texts/text_00021.png",
                            "texts/text_00022.png",
                            "texts/text_00023.png",
                            "texts/text_00024.png",
                            "texts/text_00025.png",
                            "texts/text_00026.png",
                            "texts/text_00027.png",
                            "texts/text_00028.png",
                            "texts/text_00029.png",
                            "texts/text_00030.png",
                            "texts/text_00031.png",
                            "texts/text_00032.png",
                    };
                    stickersRecycler.setAdapter(new StickerAdapter(EditActivity.this, stickersList, stickersList, 3));
                }
                clearStickerSelection();
            }
        });
        // Unlike the other tools, this one has no closing branch. Every tap sets mode to 0 and
        // adds another text sticker with the sample text.
        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = 0;
                resetToolIcons();
                textButton.setImageResource(R.drawable.ic_action_add_text_on);
                hideToolPanels();
                seekBarLayout.setVisibility(View.INVISIBLE);
                textDialog.setVisibility(View.VISIBLE);
                clearStickerSelection();

                String sampleTxt = "Text Here";
                // addTextSticker opens the text panel again with only its font subpanel visible.
                addTextSticker(sampleTxt);
            }
        });
        // Same flow as the stickers tool, with the arabtext asset folder and mode 7.
        blendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == 7) { //on -> off
                    mode = 0;
                    resetToolIcons();
                    hideToolPanels();
                } else { // off -> on
                    mode = 7;
                    resetToolIcons();
                    blendButton.setImageResource(R.drawable.ic_action_fish_on);
                    hideToolPanels();
                    seekBarLayout.setVisibility(View.INVISIBLE);
                    stickersDialog.setVisibility(View.VISIBLE);
                    String[] blendList = {
                            "arabtext/a1.png",
                            "arabtext/a2.png",
                            "arabtext/a3.png",
                            "arabtext/a4.png",
                            "arabtext/a5.png",
                            "arabtext/a6.png",
                            "arabtext/a7.png",
                            "arabtext/a8.png",
                            "arabtext/a9.png",
                            "arabtext/a10.png",
                            "arabtext/a11.png",
                            "arabtext/a12.png",
                            "arabtext/a13.png",
                            "arabtext/a14.png",
                            "arabtext/a15.png",
                            "arabtext/a16.png",
                            "arabtext/a17.png",
                            "arabtext/a18.png",
                            "arabtext/a19.png",
                            "arabtext/a20.png",
                            "arabtext/a21.png",
                            "arabtext/a22.png",
                            "arabtext/a23.png",
                            "arabtext/a24.png",
                            "arabtext/a25.png",
                            "arabtext/a26.png",
                    };
                    stickersRecycler.setAdapter(new StickerAdapter(EditActivity.this, blendList, blendList, 3));
                }
                clearStickerSelection();
            }
        });

        // The back arrow always asks before leaving, whatever mode is active.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });

        // Closes all tools and deselects stickers, then opens the save dialog with a preview, a
        // save action and the share actions. It also shows an interstitial and requests a native
        // ad along the way.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = 0;
                resetToolIcons();
                hideToolPanels();
                clearStickerSelection();

                // A full-screen light theme, so the dialog covers the editor.
                saveDialog = new Dialog(EditActivity.this, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
                saveDialog.setContentView(R.layout.dialog_save);
                saveDialog.show();
                // Must be set before loadNativeAd, whose callback writes into this view.
                nativeAdView = saveDialog.findViewById(R.id.my_template);
                showInterstitialAd();
                loadNativeAd();

                ImageView shareGooglePlus = saveDialog.findViewById(R.id.shareGooglePlus);
                final RelativeLayout outputLayoutSave = saveDialog.findViewById(R.id.saveOutputLayout);
                ImageView shareMessenger = saveDialog.findViewById(R.id.shareMessenger);

                ImageView imageSave = saveDialog.findViewById(R.id.image_save);
                // The preview is captured from the editor's outputLayout at the moment the dialog
                // opens.
                imageSave.setImageBitmap(getLayoutBitmap(outputLayout));

                ImageView cancelSave = saveDialog.findViewById(R.id.cancelSave);
                cancelSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveDialog.dismiss();
                    }
                });
                ImageView savePic = saveDialog.findViewById(R.id.savePic);
                savePic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saves a capture of the dialog's own layout rather than the editor's, and
                        // passes 0 so nothing finishes afterwards.
                        saveBitmapToGallery(getLayoutBitmap(outputLayoutSave), getString(R.string.app_name), 0);
                    }
                });
                ImageView shareGeneral = saveDialog.findViewById(R.id.shareGeneral);
                shareGeneral.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("image/*");

                        // Inserts a new media store entry on each tap, with no title or
                        // description, and shares it through the system chooser. A null path means
                        // the insert failed.
                        String path = MediaStore.Images.Media.insertImage(EditActivity.this.getContentResolver(), getLayoutBitmap(outputLayout), null, null);
                        if (path == null) {
                            Toasty.error(getBaseContext(), "Image could not be shared.", Toast.LENGTH_SHORT, false).show();
                            return;
                        }
                        Uri uri = Uri.parse(path);

                        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(Intent.createChooser(sendIntent, "Share Via"));
                    }
                });
                ImageView shareFacebook = saveDialog.findViewById(R.id.shareFacebook);
                shareFacebook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each named-package share captures outputLayout again and inserts a new
                        // gallery entry through getImageUri before shareToPackage checks whether
                        // the package is installed.
                        shareToPackage("com.facebook.katana", getImageUri(EditActivity.this, getLayoutBitmap(outputLayout)));
                    }
                });
                ImageView shareTwitter = saveDialog.findViewById(R.id.shareTwitter);
                shareTwitter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareToPackage("com.twitter.android", getImageUri(EditActivity.this, getLayoutBitmap(outputLayout)));
                    }
                });
                ImageView shareInstagram = saveDialog.findViewById(R.id.shareInstagram);
                shareInstagram.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareToPackage("com.instagram.android", getImageUri(EditActivity.this, getLayoutBitmap(outputLayout)));
                    }
                });
                ImageView shareSnapchat = saveDialog.findViewById(R.id.shareSnapchat);
                shareSnapchat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareToPackage("com.snapchat.android", getImageUri(EditActivity.this, getLayoutBitmap(outputLayout)));
                    }
                });
                ImageView shareWhatsapp = saveDialog.findViewById(R.id.shareWhatsapp);
                shareWhatsapp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareToPackage("com.whatsapp", getImageUri(EditActivity.this, getLayoutBitmap(outputLayout)));
                    }
                });
                ImageView shareVk = saveDialog.findViewById(R.id.shareVk);
                shareVk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareToPackage("com.vkontakte.android", getImageUri(EditActivity.this, getLayoutBitmap(outputLayout)));
                    }
                });
                ImageView shareTumblr = saveDialog.findViewById(R.id.shareTumblr);
                shareTumblr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareToPackage("com.tumblr", getImageUri(EditActivity.this, getLayoutBitmap(outputLayout)));
                    }
                });
                ImageView sharePinterest = saveDialog.findViewById(R.id.sharePinterest);
                sharePinterest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareToPackage("com.pinterest", getImageUri(EditActivity.this, getLayoutBitmap(outputLayout)));
                    }
                });
                shareMessenger.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareToPackage("com.facebook.orca", getImageUri(EditActivity.this, getLayoutBitmap(outputLayout)));
                    }
                });
                shareGooglePlus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareToPackage("com.google.android.apps.plus", getImageUri(EditActivity.this, getLayoutBitmap(outputLayout)));
                    }
                });
            }
        });

        // Converts bar progress to alpha by building a decimal string, as traced below.
        effectsSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For progress 0 to 100 the result equals progress divided by 100: 7 builds 0.07,
                // 45 builds 0.45, and 100 is handled on its own as 1. Values 10 to 99 need no
                // leading zero, so only progress under 10 gets one.
                float value = 0;
                if (progress == 100)
                    value = 1;
                else if (progress < 10)
                    value = Float.parseFloat("0.0" + progress);
                else
                    value = Float.parseFloat("0." + progress);
                effectsImage.setAlpha(value);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    /**
     * Consumes the back key. With no tool open it asks to exit; otherwise it closes tools and
     * deselects stickers, so one press never both closes a tool and leaves. Every other key
     * returns false without calling the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (mode == 0) {
                    showExitDialog();
                } else {
                    mode = 0;
                    resetToolIcons();
                    hideToolPanels();
                    clearStickerSelection();
                }
                return true;
        }
        return false;
    }

    /**
     * Shows asset thumbnails in the tool panel and applies a tapped item by its kind. Kind 1 sets
     * the background image, 2 sets the effect overlay, and any other value adds a picture sticker
     * to rootLayout.
     */
    class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerHolder> {
        /**
         * Holds the kind passed in, not the activity's tool mode; that is why the activity field
         * is reached through EditActivity.this below.
         */
        int mode;
        ArrayList<AssetItem> assets = new ArrayList<>();

        /**
         * assetPaths is read with the same index as previewPaths, so it needs at least as many
         * entries. The effect lists pass 45 and 45.
         */
        StickerAdapter(Context context, String[] previewPaths, String[] assetPaths, int kind) {
            mode = kind;
            for (int i = 0; i < previewPaths.length; i++) {
                assets.add(new AssetItem(previewPaths[i], assetPaths[i]));
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return assets.size();
        }

        @Override
        public StickerAdapter.StickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker, parent, false);
            StickerAdapter.StickerHolder holder = new StickerAdapter.StickerHolder(view);
            return holder;
        }

        /**
         * Decodes the preview from assets on every bind, on the main thread, and binds a click
         * handler that captures this position.
         */
        @Override
        public void onBindViewHolder(StickerAdapter.StickerHolder holder, final int position) {
            final AssetItem asset = assets.get(position);
            holder.thumbnail.setImageBitmap(loadAssetBitmap(asset.previewPath));
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position 0 of the frames and effects lists hides the target image instead of
                    // loading one.
                    if (mode == 1) {
                        if (position != 0) {
                            backgroundImage.setVisibility(View.VISIBLE);
                            backgroundImage.setImageBitmap(loadAssetBitmap(asset.assetPath));
                        } else {
                            backgroundImage.setVisibility(View.GONE);
                        }
                    } else if (mode == 2) {
                        if (position != 0) {
                            effectsImage.setVisibility(View.VISIBLE);
                            effectsImage.setImageBitmap(loadAssetBitmap(asset.assetPath));
                        } else {
                            effectsImage.setVisibility(View.GONE);
                        }
                    } else {
                        // Each tap decodes the full asset again and adds a separate sticker with
                        // the next id.
                        final StickerView sticker = new StickerView(EditActivity.this, loadAssetBitmap(asset.assetPath), null, 1);
                        rootLayout.addView(sticker);
                        sticker.setId(nextViewId++);

                        // A tap opens the adjust panel for this sticker. Select deselects all
                        // stickers, closes every tool and sets mode to 0.
                        sticker.setOnClickListener(new StickerClickListener() {
                            @Override
                            public void onTap(View v) {
                                setupStickerControls(sticker);
                            }

                            @Override
                            public void onSelect(View v) {
                                clearStickerSelection();
                                hideToolPanels();
                                resetToolIcons();
                                EditActivity.this.mode = 0;
                            }
                        });

                        // The adjust panel stays open while the icons and mode are reset, so the
                        // next tool tap opens its tool. The return skips the shared reset below.
                        resetToolIcons();
                        EditActivity.this.mode = 0;
                        setupStickerControls(sticker);
                        return;
                    }
                    // For frames and effects the panel stays open while mode drops to 0. The next
                    // tap on the same tool button therefore runs its opening branch again instead
                    // of closing it.
                    resetToolIcons();
                    EditActivity.this.mode = 0;
                }
            });
        }

        /**
         * Each row's holder keeps the circular thumbnail and its container.
         */
        public class StickerHolder extends RecyclerView.ViewHolder {
            public CircleImageView thumbnail;
            public RelativeLayout itemLayout;

            public StickerHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.iconImage);
                itemLayout = itemView.findViewById(R.id.iconLayout);
            }
        }
    }

    /**
     * Lists the font files, each with a sample label drawn in its own font. Tapping a row applies
     * that font to the text sticker the adapter was built with.
     */
    class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontHolder> {
        public TextStickerView textSticker;
        private String[] fontNames;
        private Context context;

        public FontAdapter(Context context, String[] fontNames, TextStickerView textSticker) {
            this.fontNames = fontNames;
            this.textSticker = textSticker;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return fontNames.length;
        }

        @Override
        public void onBindViewHolder(FontHolder holder, final int position) {
            // Creates a new Typeface from assets on every bind; the click handler captures this
            // instance.
            final Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontNames[position]);
            holder.fontLabel.setTypeface(typeface);
            holder.fontLabel.setTag(position);
            // The first nine entries, f0 to f8 in onCreate, show a fixed centred sample instead of
            // Abc.
            if (position < 9) {
                holder.fontLabel.setText("\u062e\u0637");
                holder.fontLabel.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            } else
                holder.fontLabel.setText("Abc");
            holder.fontLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Replaces the whole typeface, so a style set earlier through the bold and
                    // italic buttons is not carried over.
                    textSticker.textView.setTypeface(typeface);
                }
            });
        }

        @Override
        public FontAdapter.FontHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_font, parent, false);
            FontAdapter.FontHolder holder = new FontAdapter.FontHolder(view);
            return holder;
        }

        public class FontHolder extends RecyclerView.ViewHolder {
            public RelativeLayout fontLayout;
            public TextView fontLabel;

            public FontHolder(View itemView) {
                super(itemView);
                fontLayout = itemView.findViewById(R.id.fontLayout);
                fontLabel = itemView.findViewById(R.id.textFont);
            }
        }
    }
}
