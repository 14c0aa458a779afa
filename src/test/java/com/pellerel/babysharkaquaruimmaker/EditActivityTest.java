/*
 * Robolectric tests that drive the editor screen only through its views. Each test builds a fresh
 * activity, clicks buttons, sets seek bars, taps list rows and dispatches touch events. It then
 * reads back icon resource ids, visibility, bitmaps, saved files, media store rows, started
 * intents, toasts and stored preferences. The helpers find views by id, idle the main looper after
 * each action so that posted work runs, and fetch list rows by scrolling them into view first. The
 * counts, child indexes, sticker ids, asset paths and strings asserted here pin the current assets
 * and layout, so changing either means updating them.
 */
package com.pellerel.babysharkaquaruimmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {
    /**
     * TOOLS and TOOLS_ON are parallel arrays: the button at index i shows the drawable at index i
     * while its tool is on. The Text button is not among them; clicking it adds a text sticker
     * instead.
     */
    private static final int[] TOOLS = {R.id.frames, R.id.effects, R.id.stickers, R.id.artwork, R.id.blend};
    private static final int[] TOOLS_ON = {R.drawable.ic_action_frame_on, R.drawable.ic_action_effects_on,
            R.drawable.ic_action_balain_on, R.drawable.ic_action_plant_on, R.drawable.ic_action_fish_on};
    /**
     * These are the panels that assertPanelsHidden expects to be GONE whenever no tool is on and
     * nothing is selected.
     */
    private static final int[] PANELS = {R.id.stickersDialog, R.id.effectsDialog, R.id.stickersColorsDialog, R.id.textDialog};

    private EditActivity activity;

    @Before
    public void start() {
        // setup() takes the activity through create, start, resume and visible; idling afterwards
        // flushes anything posted during start-up, so every test begins from a settled screen.
        activity = Robolectric.buildActivity(EditActivity.class).setup().get();
        idle();
    }

    /**
     * The fresh screen has frame_00018 as its background, every tool icon in its off state and
     * every panel gone.
     */
    @Test
    public void opensTheEditorWithItsFrameAndNoToolOn() {
        assertNotNull(activity.findViewById(R.id.outputLayout));
        assertEquals(R.drawable.frame_00018, icon(R.id.image_background));
        assertEquals(R.drawable.ic_action_frame_off, icon(R.id.frames));
        assertEquals(R.drawable.ic_action_effects_off, icon(R.id.effects));
        assertEquals(R.drawable.ic_action_balain_off, icon(R.id.stickers));
        assertEquals(R.drawable.ic_action_plant_off, icon(R.id.artwork));
        assertEquals(R.drawable.ic_action_add_text_off, icon(R.id.text));
        assertEquals(R.drawable.ic_action_fish_off, icon(R.id.blend));
        assertPanelsHidden();
    }

    /**
     * The frame list has 37 rows. Row 0 hides the background; other rows load their frame asset
     * into it. Of the two bars, only the frames bar is visible.
     */
    @Test
    public void framesToolShowsThumbnailsAndSetsTheBackground() throws IOException {
        click(R.id.frames);
        assertEquals(R.drawable.ic_action_frame_on, icon(R.id.frames));
        assertEquals(View.VISIBLE, view(R.id.stickersDialog).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.seekBarLayout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.framesSeekBar).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.effectsSeekBar).getVisibility());
        assertEquals(37, list(R.id.stickersGridView).getAdapter().getItemCount());
        // Row 36 is the last row. Its thumbnail is the full frame asset itself, compared pixel by
        // pixel with sameAs.
        assertTrue(bitmap(thumbnail(36)).sameAs(asset("frames/frame_00036.webp")));

        ImageView background = view(R.id.image_background);
        thumbnail(5).performClick();
        assertTrue(bitmap(background).sameAs(asset("frames/frame_00005.webp")));
        // Row 0 hides the background instead of loading an image; the next real pick makes it
        // visible again.
        thumbnail(0).performClick();
        assertEquals(View.GONE, background.getVisibility());
        thumbnail(7).performClick();
        assertEquals(View.VISIBLE, background.getVisibility());
        assertTrue(bitmap(background).sameAs(asset("frames/frame_00007.webp")));

        // Picking a frame turned the tool off, so this click opens it again; the click after the
        // bar check closes it.
        click(R.id.frames);
        this.<SeekBar>view(R.id.framesSeekBar).setProgress(100);
        // The frames bar feeds its progress straight into image alpha on the 0–255 scale: 100
        // stays 100.
        assertEquals(100, background.getImageAlpha());

        click(R.id.frames);
        assertEquals(R.drawable.ic_action_frame_off, icon(R.id.frames));
        assertPanelsHidden();
    }

    @Test
    public void effectsToolShowsThumbnailsAndSetsTheOverlay() throws IOException {
        click(R.id.effects);
        assertEquals(View.VISIBLE, view(R.id.effectsSeekBar).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.framesSeekBar).getVisibility());
        // The effects list has 45 rows. Thumbnails and full images are separate files, and the
        // expected extensions differ by row: jpg for row 13, webp for row 44.
        assertEquals(45, list(R.id.stickersGridView).getAdapter().getItemCount());
        assertTrue(bitmap(thumbnail(13)).sameAs(asset("effects/thumb_effect_00013.jpg")));

        ImageView overlay = view(R.id.image_effects);
        thumbnail(13).performClick();
        assertTrue(bitmap(overlay).sameAs(asset("effects/effect_00013.jpg")));
        thumbnail(44).performClick();
        assertTrue(bitmap(overlay).sameAs(asset("effects/effect_00044.webp")));
        thumbnail(0).performClick();
        assertEquals(View.GONE, overlay.getVisibility());

        this.<SeekBar>view(R.id.effectsSeekBar).setProgress(45);
        // The effects bar sets view alpha as a fraction, 45 becomes 0.45, unlike the frames bar's
        // 0–255 image alpha.
        assertEquals(0.45f, overlay.getAlpha(), 0.0001f);
    }

    // The bar builds the alpha as text in three branches; reopening seeds it back from the alpha.
    @Test
    public void effectsBarMapsEachBranchAndIsSeededFromTheOverlay() {
        ImageView overlay = view(R.id.image_effects);
        SeekBar bar = view(R.id.effectsSeekBar);
        click(R.id.effects);
        // Progress 5 gives 0.05 and 100 gives 1.0, covering the single-digit and full-scale
        // values; both must match to within 0.0001.
        bar.setProgress(5);
        assertEquals(0.05f, overlay.getAlpha(), 0.0001f);
        bar.setProgress(100);
        assertEquals(1f, overlay.getAlpha(), 0.0001f);
        click(R.id.effects);
        // The bar is set to 77 while the tool is closed and still applies. Reopening reseeds the
        // bar from the overlay, so it reads 77 only if 0.77 came back from the overlay's alpha.
        bar.setProgress(77);
        click(R.id.effects);
        assertEquals(77, bar.getProgress());
    }

    @Test
    public void imageStickerToolsAddMovableStickersBoundToTheirPanel() throws IOException {
        click(R.id.stickers);
        // The sticker list has 41 rows. Row 10 adds sticker_00018, so a row's position and its
        // asset number differ. The first sticker gets id 1000, and each later sticker takes the
        // next id.
        assertEquals(41, list(R.id.stickersGridView).getAdapter().getItemCount());
        thumbnail(10).performClick();
        StickerView sticker = (StickerView) root().getChildAt(0);
        assertEquals(1000, sticker.getId());
        assertTrue(bitmap(sticker.contentView).sameAs(asset("stickers/sticker_00018.png")));
        assertEquals(View.VISIBLE, view(R.id.stickersColorsDialog).getVisibility());
        // The rotation bars map progress straight to degrees; the visibility bar maps it to image
        // alpha on the 0–255 scale.
        this.<SeekBar>view(R.id.rotateX).setProgress(30);
        this.<SeekBar>view(R.id.rotateY).setProgress(60);
        this.<SeekBar>view(R.id.visibility).setProgress(100);
        assertEquals(30f, sticker.contentView.getRotationX(), 0f);
        assertEquals(60f, sticker.contentView.getRotationY(), 0f);
        assertEquals(100, sticker.contentView.getImageAlpha());

        click(R.id.artwork);
        assertEquals(32, list(R.id.stickersGridView).getAdapter().getItemCount());
        thumbnail(31).performClick();
        assertTrue(bitmap(sticker(1).contentView).sameAs(asset("texts/text_00032.png")));
        // Clicking Text adds a text sticker at child index 2. The blend sticker is therefore read
        // at index 3, and the ids 1001–1003 count across both kinds of sticker.
        click(R.id.text);
        click(R.id.blend);
        assertEquals(26, list(R.id.stickersGridView).getAdapter().getItemCount());
        thumbnail(0).performClick();
        assertTrue(bitmap(sticker(3).contentView).sameAs(asset("arabtext/a1.png")));
        assertEquals(1001, root().getChildAt(1).getId());
        assertEquals(1002, root().getChildAt(2).getId());
        assertEquals(1003, root().getChildAt(3).getId());

        // The panel acts on the sticker added last: the first sticker keeps its 30 degrees while
        // sticker 3 takes 90.
        this.<SeekBar>view(R.id.rotateX).setProgress(90);
        assertEquals(30f, sticker.contentView.getRotationX(), 0f);
        assertEquals(90f, sticker(3).contentView.getRotationX(), 0f);
    }

    @Test
    public void touchSelectsDragMovesTapOpensAndCanvasDeselects() {
        StickerView first = addSticker(0);
        StickerView second = addSticker(1);
        // DOWN and UP at the same point never pass the slop, so UP performs a click, and that tap
        // opens the sticker panel.
        touch(first, MotionEvent.ACTION_DOWN, 10, 10);
        touch(first, MotionEvent.ACTION_UP, 10, 10);
        assertTrue(first.isSelected());
        assertEquals(View.VISIBLE, view(R.id.stickersColorsDialog).getVisibility());

        // DOWN on another sticker deselects the first through onSelect and closes the panel; only
        // a completed tap opens it.
        touch(second, MotionEvent.ACTION_DOWN, 10, 10);
        assertTrue(second.isSelected());
        assertFalse(first.isSelected());
        assertEquals(View.GONE, view(R.id.stickersColorsDialog).getVisibility());
        float x = second.getX();
        float y = second.getY();
        // A single MOVE, 60 and 40 away from the DOWN point, starts a drag. The view shifts by
        // exactly that offset, and the following UP is not a click, so the panel stays closed.
        touch(second, MotionEvent.ACTION_MOVE, 70, 50);
        touch(second, MotionEvent.ACTION_UP, 70, 50);
        assertEquals(x + 60, second.getX(), 0.01f);
        assertEquals(y + 40, second.getY(), 0.01f);
        assertEquals(View.GONE, view(R.id.stickersColorsDialog).getVisibility());

        // A tap on the canvas, root, clears the selection and also turns off an open tool; a tap
        // on body clears the selection too.
        click(R.id.frames);
        view(R.id.root).performClick();
        assertFalse(second.isSelected());
        assertEquals(R.drawable.ic_action_frame_off, icon(R.id.frames));
        assertPanelsHidden();
        touch(first, MotionEvent.ACTION_DOWN, 10, 10);
        view(R.id.body).performClick();
        assertFalse(first.isSelected());
    }

    @Test
    public void textToolAddsATextStickerWithItsFontList() {
        click(R.id.text);
        TextStickerView sticker = (TextStickerView) root().getChildAt(0);
        assertEquals("Text Here", sticker.textView.getText().toString());
        assertEquals(R.drawable.ic_action_add_text_on, icon(R.id.text));
        assertEquals(View.VISIBLE, view(R.id.textDialog).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.textTypeDialog).getVisibility());
        // The font list has one row per file in the fonts asset folder, listed here from the
        // source tree relative to the working directory.
        String[] fonts = new File("src/main/assets/fonts").list();
        assertEquals(fonts.length, list(R.id.fontsRecyclerView).getAdapter().getItemCount());
        // Row 8 and the last row show different sample labels, both centred; the test pins both
        // strings as they stand.
        TextView label = fontRow(8).findViewById(R.id.textFont);
        assertEquals("\u062e\u0637", label.getText().toString());
        assertEquals(View.TEXT_ALIGNMENT_CENTER, label.getTextAlignment());
        label = fontRow(fonts.length - 1).findViewById(R.id.textFont);
        assertEquals("Abc", label.getText().toString());

        // Picking a font row gives the text sticker the same typeface as that row's label.
        fontRow(fonts.length - 1).performClick();
        assertEquals(label.getTypeface(), sticker.textView.getTypeface());

        // A second text sticker takes over the font list: picking row 3 changes only the new
        // sticker, and the first keeps its earlier typeface.
        click(R.id.text);
        TextStickerView second = (TextStickerView) root().getChildAt(1);
        fontRow(3).performClick();
        assertEquals(label.getTypeface(), sticker.textView.getTypeface());
        assertNotEquals(label.getTypeface(), second.textView.getTypeface());
    }

    @Test
    public void textControlsStyleTheBoundStickerAndATouchRebindsThem() {
        click(R.id.text);
        TextStickerView older = (TextStickerView) root().getChildAt(0);
        click(R.id.text);
        TextStickerView sticker = (TextStickerView) root().getChildAt(1);

        // Opening the size dialog does not resize the text. Progress 41 then gives exactly 20 dip,
        // so the bar's progress is not the size itself.
        float size = sticker.textView.getTextSize();
        click(R.id.size);
        assertEquals(View.VISIBLE, view(R.id.textSizeDialog).getVisibility());
        assertEquals(size, sticker.textView.getTextSize(), 0.01f);
        this.<SeekBar>view(R.id.textSizeSeekBar).setProgress(41);
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, activity.getResources().getDisplayMetrics()),
                sticker.textView.getTextSize(), 0.01f);

        click(R.id.align);
        assertEquals(View.VISIBLE, view(R.id.textAlignDialog).getVisibility());
        // The align buttons form one group: the picked button shows its _on icon, and the centre
        // button turns off.
        click(R.id.align_br);
        assertEquals(Gravity.BOTTOM | Gravity.RIGHT, sticker.textView.getGravity());
        assertEquals(R.drawable.ic_align_br_on, icon(R.id.align_br));
        assertEquals(R.drawable.ic_align_center, icon(R.id.align_center));

        click(R.id.boldItalic);
        click(R.id.underline);
        // Underline toggles one paint flag, on with the first click and off with the second.
        assertTrue((sticker.textView.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
        click(R.id.underline);
        assertEquals(0, sticker.textView.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG);

        click(R.id.shadow);
        // The shadow bar sets the radius directly, 10 gives 10, and draws the shadow in the
        // sticker's stored shadowColor.
        this.<SeekBar>view(R.id.shadowSizeSeekBar).setProgress(10);
        assertEquals(10f, sticker.textView.getShadowRadius(), 0f);
        assertEquals(sticker.shadowColor, sticker.textView.getShadowColor());

        click(R.id.rotate);
        this.<SeekBar>view(R.id.textRotateX).setProgress(45);
        this.<SeekBar>view(R.id.textRotateY).setProgress(15);
        assertEquals(45f, sticker.textView.getRotationX(), 0f);
        assertEquals(15f, sticker.textView.getRotationY(), 0f);

        // The colour dialog's positive button applies R.color.colorText; its negative button
        // leaves the current colour as it was.
        int picked = ContextCompat.getColor(activity, R.color.colorText);
        int before = sticker.textView.getCurrentTextColor();
        click(R.id.color);
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(before, sticker.textView.getCurrentTextColor());
        click(R.id.color);
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(picked, sticker.textView.getCurrentTextColor());
        // Shadow colour and radius change independently: a new colour keeps the radius of 10, and
        // a new radius keeps the picked colour.
        click(R.id.setShadowColor);
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(picked, sticker.textView.getShadowColor());
        assertEquals(10f, sticker.textView.getShadowRadius(), 0f);
        this.<SeekBar>view(R.id.shadowSizeSeekBar).setProgress(5);
        assertEquals(picked, sticker.textView.getShadowColor());

        // Touching the older sticker rebinds every control to it. The align icons return to its
        // centre gravity, and bold now changes only the older sticker.
        touch(older, MotionEvent.ACTION_DOWN, 5, 5);
        touch(older, MotionEvent.ACTION_UP, 5, 5);
        assertTrue(older.isSelected());
        assertEquals(R.drawable.ic_align_center_on, icon(R.id.align_center));
        assertEquals(R.drawable.ic_align_br, icon(R.id.align_br));
        fontRow(12).performClick();
        click(R.id.bold);
        assertTrue(older.textView.getTypeface().isBold());
        assertFalse(sticker.textView.getTypeface().isBold());
        assertEquals(Gravity.CENTER, older.textView.getGravity());
    }

    // Bold and italic each flip their own bit and keep the other, from all four styles.
    @Test
    public void boldAndItalicToggleThroughTheFourStyles() {
        click(R.id.text);
        TextView text = ((TextStickerView) root().getChildAt(0)).textView;
        // Each step pairs a button with the style expected after pressing it. From NORMAL the
        // style runs BOLD, BOLD_ITALIC, ITALIC, BOLD_ITALIC, BOLD, NORMAL, ITALIC and back to
        // NORMAL.
        int[][] steps = {
                {R.id.bold, Typeface.BOLD}, {R.id.italic, Typeface.BOLD_ITALIC}, {R.id.bold, Typeface.ITALIC},
                {R.id.bold, Typeface.BOLD_ITALIC}, {R.id.italic, Typeface.BOLD}, {R.id.bold, Typeface.NORMAL},
                {R.id.italic, Typeface.ITALIC}, {R.id.italic, Typeface.NORMAL}};
        for (int[] step : steps) {
            click(step[0]);
            assertEquals(step[1], text.getTypeface().getStyle());
        }
    }

    @Test
    public void saveClosesToolsAndShowsTheCaptureInADialog() {
        // A sticker is selected and a tool is open when saving starts, so both must be cleared by
        // the save.
        StickerView sticker = addSticker(2);
        touch(sticker, MotionEvent.ACTION_DOWN, 5, 5);
        click(R.id.frames);
        Dialog dialog = openSaveDialog();
        assertFalse(sticker.isSelected());
        assertPanelsHidden();
        assertEquals(R.drawable.ic_action_frame_off, icon(R.id.frames));
        assertTrue(dialog.isShowing());
        View output = view(R.id.outputLayout);
        // The capture has exactly the output layout's size, which shows that it is taken from
        // outputLayout after the selection frame and panels are gone.
        Bitmap capture = bitmap(dialog.findViewById(R.id.image_save));
        assertEquals(output.getWidth(), capture.getWidth());
        assertEquals(output.getHeight(), capture.getHeight());
        // The dialog's my_template container holds no views; the capture is shown only in
        // image_save.
        assertEquals(0, ((android.view.ViewGroup) dialog.findViewById(R.id.my_template)).getChildCount());
        dialog.findViewById(R.id.cancelSave).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void savingWritesTheComposedJpegAndItsMediaStoreRow() throws Exception {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                activity.getString(R.string.app_name));
        // The reference is the background pixel at (5, 5), taken before saving, to compare with
        // the saved file.
        int frameColor = bitmap(view(R.id.image_background)).getPixel(5, 5);
        openSaveDialog().findViewById(R.id.savePic).performClick();
        assertEquals("Image Saved Successfully.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        File[] saved = folder.listFiles();
        // One save writes exactly one file into the Pictures folder named after the app. Its name
        // matches IMG-, then eight digits, a dash, six digits and .jpg.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("IMG-\\d{8}-\\d{6}\\.jpg"));
        // The check allows up to 7 per channel of difference, because JPEG compression changes
        // pixel values.
        assertClose(frameColor, BitmapFactory.decodeFile(saved[0].getPath()).getPixel(10, 10));
        // The newest media store row must carry the file name without its IMG- prefix as
        // DISPLAY_NAME, and a DATA path inside the same folder.
        try (Cursor row = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertTrue(row.moveToLast());
            assertEquals("IMG-" + row.getString(row.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME)), saved[0].getName());
            File registered = new File(row.getString(row.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA)));
            assertEquals(folder.getName(), registered.getParentFile().getName());
        }

        click(R.id.frames);
        thumbnail(3).performClick();
        int otherColor = bitmap(view(R.id.image_background)).getPixel(5, 5);
        // Waits in 20 ms steps until the wall clock's whole second changes, so the next save
        // happens in a later second than the first.
        long second = System.currentTimeMillis() / 1000;
        while (System.currentTimeMillis() / 1000 == second) Thread.sleep(20);
        openSaveDialog().findViewById(R.id.savePic).performClick();
        String first = saved[0].getName();
        // Every file except the first is listed; exactly one must be new, and it must hold the
        // other frame's colour.
        saved = folder.listFiles((dir, name) -> !name.equals(first));
        assertEquals(1, saved.length);
        assertClose(otherColor, BitmapFactory.decodeFile(saved[0].getPath()).getPixel(10, 10));
    }

    @Test
    public void ratePromptRateNowOpensTheStoreAndStoresOne() {
        AlertDialog prompt = saveUntilRatePrompt(openSaveDialog());
        assertNotNull(prompt);
        // Rate now is the positive button. It opens a VIEW intent on the store page for this
        // package and stores rateCount 1.
        press(prompt, DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()), store.getData());
        assertEquals(1, prefs().getInt("rateCount", 0));
    }

    // Never stores 1, Later stores nothing, and once 1 is stored the prompt never shows.
    @Test
    public void ratePromptLaterAndNeverAndTheStoredCount() {
        Dialog dialog = openSaveDialog();
        // The save dialog stays open across saves, so savePic is clicked on it again. Later is the
        // negative button and Never is the neutral one.
        press(saveUntilRatePrompt(dialog), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(prefs().contains("rateCount"));
        press(saveUntilRatePrompt(dialog), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(1, prefs().getInt("rateCount", 0));
        assertNull(saveUntilRatePrompt(dialog));
    }

    @Test
    public void shareGeneralInsertsTheCaptureAndStartsAChooser() throws IOException {
        openSaveDialog().findViewById(R.id.shareGeneral).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        try (Cursor row = activity.getContentResolver().query(send.getParcelableExtra(Intent.EXTRA_STREAM), null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("image/jpeg", row.getString(row.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.MIME_TYPE)));
        }

        // With the Pictures folder replaced by a plain file, the insert fails: a toast is shown
        // and no activity is started.
        blockPictures();
        openSaveDialog().findViewById(R.id.shareGeneral).performClick();
        assertEquals("Image could not be shared.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // An app button sends to its package only when that package is installed.
    @Test
    public void shareToAnAppNeedsThatAppInstalled() throws IOException {
        Dialog dialog = openSaveDialog();
        dialog.findViewById(R.id.shareWhatsapp).performClick();
        assertEquals("Install application first.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Registers the package with Robolectric's package manager, so the installed check passes
        // and the send intent targets that package.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(activity.getPackageManager()).installPackage(whatsapp);
        dialog.findViewById(R.id.shareWhatsapp).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        blockPictures();
        dialog.findViewById(R.id.shareWhatsapp).performClick();
        assertEquals("Image could not be shared.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void exitAsksFirstAndBackKeyClosesAnOpenToolInstead() {
        // The exit prompt's negative button dismisses it and leaves the activity running.
        click(R.id.back);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to exit?", shadowOf(exit).getMessage().toString());
        press(exit, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());

        click(R.id.effects);
        pressBack();
        // The latest alert is still the same object, so back only closed the open tool and raised
        // no new prompt.
        assertEquals(exit, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(R.drawable.ic_action_effects_off, icon(R.id.effects));
        assertPanelsHidden();

        // With nothing open, back raises a new exit prompt, and its positive button finishes the
        // activity.
        pressBack();
        exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        press(exit, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    // A tool button opens its own tool from any other and closes it on a second tap, except after a
    // frame or effect is picked, which leaves no tool on.
    @Test
    public void eachToolButtonTogglesItsTool() {
        // Clicking each tool in turn switches straight from the previous one: exactly one on icon
        // at a time, with the list panel visible throughout.
        for (int i = 0; i < TOOLS.length; i++) {
            click(TOOLS[i]);
            assertEquals(TOOLS_ON[i], icon(TOOLS[i]));
            assertEquals(View.VISIBLE, view(R.id.stickersDialog).getVisibility());
            for (int j = 0; j < TOOLS.length; j++)
                if (j != i) assertNotEquals(TOOLS_ON[j], icon(TOOLS[j]));
        }
        // blend is still on after the loop, so clicking it again closes everything.
        click(R.id.blend);
        assertPanelsHidden();
        // After a frame is picked no tool is on, so the next frames click opens the tool instead
        // of closing it.
        click(R.id.frames);
        thumbnail(2).performClick();
        click(R.id.frames);
        assertEquals(R.drawable.ic_action_frame_on, icon(R.id.frames));
        assertEquals(View.VISIBLE, view(R.id.stickersDialog).getVisibility());
    }

    /**
     * Runs every task queued on the main looper, so work that click handlers post has finished
     * before the asserts.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    /**
     * Reads the resource id that Robolectric recorded for the ImageView's current drawable, so
     * icon states can be compared by id.
     */
    private int icon(int id) {
        return shadowOf(this.<ImageView>view(id).getDrawable()).getCreatedFromResId();
    }

    private android.view.ViewGroup root() {
        return view(R.id.root);
    }

    private StickerView sticker(int index) {
        return (StickerView) root().getChildAt(index);
    }

    private RecyclerView list(int id) {
        return view(id);
    }

    /**
     * RecyclerView binds only rows near the visible area. The list is therefore scrolled to the
     * position and the looper idled for layout before the holder is asked for;
     * findViewHolderForAdapterPosition returns null for a row that has not been laid out.
     */
    private View row(int listId, int position) {
        list(listId).scrollToPosition(position);
        idle();
        return list(listId).findViewHolderForAdapterPosition(position).itemView;
    }

    private View thumbnail(int position) {
        return row(R.id.stickersGridView, position).findViewById(R.id.iconImage);
    }

    private View fontRow(int position) {
        return row(R.id.fontsRecyclerView, position);
    }

    /**
     * Opens the stickers tool and taps a row; the sticker just added is the last child of root.
     */
    private StickerView addSticker(int position) {
        click(R.id.stickers);
        thumbnail(position).performClick();
        idle();
        return sticker(root().getChildCount() - 1);
    }

    /**
     * Builds an event at view-local x and y with times of 0 and dispatches it to the view. A
     * gesture is built by calling this with DOWN, MOVE and UP in that order.
     */
    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * Sends only the ACTION_DOWN half of the back key; the reaction is checked after the looper
     * idles.
     */
    private void pressBack() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /**
     * Throws ClassCastException if the view is not an ImageView or its drawable is not a
     * BitmapDrawable.
     */
    private static Bitmap bitmap(View imageView) {
        return ((BitmapDrawable) ((ImageView) imageView).getDrawable()).getBitmap();
    }

    private Bitmap asset(String path) throws IOException {
        try (InputStream in = activity.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private void assertPanelsHidden() {
        for (int panel : PANELS)
            assertEquals(View.GONE, view(panel).getVisibility());
    }

    /**
     * Each colour channel may differ by at most 7, e.g. red 200 against 207 passes and 200 against
     * 208 fails; alpha is not compared.
     */
    private static void assertClose(int expected, int actual) {
        assertTrue(Math.abs(Color.red(expected) - Color.red(actual)) < 8
                && Math.abs(Color.green(expected) - Color.green(actual)) < 8
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 8);
    }

    private void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    /**
     * Clicks save, lets the looper run, and returns the dialog that Robolectric last saw shown.
     */
    private Dialog openSaveDialog() {
        click(R.id.save);
        return ShadowDialog.getLatestDialog();
    }

    /** Makes the media store's storage unwritable: a plain file stands where its Pictures folder goes. */
    private static void blockPictures() throws IOException {
        // The folder is emptied first because File.delete removes only an empty directory; a plain
        // file then takes its name.
        File pictures = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
        for (File file : pictures.listFiles())
            file.delete();
        assertTrue(pictures.delete() && pictures.createNewFile());
    }

    private SharedPreferences prefs() {
        // The activity keeps rateCount in the private preferences file appdata, so the tests read
        // it from there.
        return activity.getSharedPreferences("appdata", Context.MODE_PRIVATE);
    }

    /** Saves until the random prompt shows, which each save does with a chance of 2 in 4. */
    private AlertDialog saveUntilRatePrompt(Dialog saveDialog) {
        // With independent draws at 1 in 2, all 40 tries miss with a chance of (1/2)^40, about 1
        // in 10^12.
        for (int i = 0; i < 40; i++) {
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            saveDialog.findViewById(R.id.savePic).performClick();
            idle();
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            // A prompt counts only if it is a new dialog and is showing. Once rateCount is 1 no
            // new prompt appears, and null is returned after 40 saves.
            if (latest != before && latest.isShowing())
                return latest;
        }
        return null;
    }
}
