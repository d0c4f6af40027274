/*
 * Shows a chosen picture in a frame editor where the user picks a frame, applies one of fifteen
 * colour effects, places emoji and text stickers, and then saves or shares the composed view as a
 * JPEG. onCreate decodes the picture named by the "pic" extra three times: a size-sampled copy in
 * originalBitmap for effects, a copy of roughly 250 pixels shown in framedImageView, and another
 * small copy in previewBitmap for the effect thumbnails. One RecyclerView serves the frame, effect
 * and emoji strips; each button attaches a new adapter and sets optionsVisible, which back presses
 * and taps on the picture use to hide the strip again. Text stickers are OverlayView children of
 * galleryLayout, and every one of them is deselected before a capture. savedFile holds the last
 * saved JPEG, and an effect tap or a new text sticker sets it back to null.
 */
package velmeria.flower.photo.photoframing;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import yuku.ambilwarna.AmbilWarnaDialog;

public class FramesSelectionActivity extends Activity {

    /**
     * Static so other code can reach it; it is only assigned at the end of onCreate, and the album
     * button reads it, which works because clicks arrive after onCreate has returned.
     */
    public static File outputDirectory;
    RelativeLayout mainLayout;
    RelativeLayout galleryLayout;
    FrameThumbItem frameThumbItem;
    FrameItem frameItem;
    EmojiItem emojiItem;
    private InterstitialAd interstitialAd;
    private FrameAdapter frameAdapter;
    private EmojiAdapter emojiAdapter;
    private RecyclerView recyclerView;
    String picPath;
    /**
     * Size-sampled decode from loadScaledBitmap; every effect tap filters this bitmap, and it is
     * recycled on back press and in onDestroy.
     */
    Bitmap originalBitmap;
    Bitmap editedBitmap;
    /**
     * Small decode used only as the source for the sixteen effect thumbnails.
     */
    Bitmap previewBitmap;
    FramedImageView framedImageView;
    ImageView frameButton;
    ImageView effectButton;
    ImageView frameImageView;
    ImageView rateButton;
    ImageView albumButton;
    ImageView saveButton;
    ImageView shareButton;
    LinearLayout saveLine;
    ViewGroup galleryContainer;
    /**
     * Null means the current composition has no saved JPEG yet; saveImage sets it and edits clear
     * it, so share knows whether it must save first.
     */
    File savedFile;
    int screenHeight;
    int screenWidth;
    AdRequest adRequest;
    /**
     * True while the shared RecyclerView strip is shown; onBackPressed and the picture tap test it
     * to hide the strip instead of leaving the screen.
     */
    boolean optionsVisible = false;
    int pictureIndex = 0;
    /**
     * Ids handed to new text stickers, counting up from 1000 so each sticker added in this
     * activity gets its own id.
     */
    int nextViewId = 1000;
    volatile boolean adsEnabled = true;
    /**
     * Colour for the next text sticker; the colour picker's OK button updates it, and it carries
     * over between dialogs.
     */
    int textColor = Color.BLACK;
    EditText textEditor;
    ImageView colorButton;
    ImageView addTextButton;
    ImageView addEmojiButton;
    /**
     * Asset file names; the position tapped in the font grid is used directly as the index into
     * this array.
     */
    String[] fontFiles = {"a.ttf", "b.ttf", "c.ttf", "d.TTF", "e.TTF", "g.TTF", "h.TTF", "i.TTF", "j.TTF", "k.TTF", "l.TTF", "m.TTF", "n.OTF", "o.TTF"};
    int[] emojiResIds = {R.drawable.emoj2, R.drawable.emoj3, R.drawable.emoj4, R.drawable.emoj5
            , R.drawable.emoj8, R.drawable.emoj10, R.drawable.emoj12, R.drawable.emoj13
            , R.drawable.emoj14, R.drawable.emoj15, R.drawable.emoj16, R.drawable.emoj18
            , R.drawable.emoj19, R.drawable.emoj20, R.drawable.emoj21, R.drawable.emoj22, R.drawable.emoj23,
            R.drawable.emoj24, R.drawable.emoj25, R.drawable.emoj26, R.drawable.emoj27,};
    /**
     * Read in parallel with frameThumbResIds: onCreate loops over this array's length and indexes
     * both arrays, so the two must keep the same length and order.
     */
    public Integer[] frameResIds = {R.drawable.frame1, R.drawable.frame2, R.drawable.frame3,
            R.drawable.frame4, R.drawable.frame5, R.drawable.frame6, R.drawable.frame7, R.drawable.frame8, R.drawable.frame9, R.drawable.frame10,
            R.drawable.frame11, R.drawable.frame12, R.drawable.frame13, R.drawable.frame14, R.drawable.frame15, R.drawable.frame16, R.drawable.frame17,};
    public Integer[] frameThumbResIds = {R.drawable.th_frame1, R.drawable.th_frame2, R.drawable.th_frame3,
            R.drawable.th_frame4, R.drawable.th_frame5, R.drawable.th_frame6, R.drawable.th_frame7, R.drawable.th_frame8, R.drawable.th_frame9, R.drawable.th_frame10,
            R.drawable.th_frame11, R.drawable.th_frame12, R.drawable.th_frame13, R.drawable.th_frame14, R.drawable.th_frame15, R.drawable.th_frame16, R.drawable.th_frame17,};
    private List<Object> items = new ArrayList<Object>();
    private List<FrameItem> frameItems = new ArrayList<FrameItem>();
    private List<FrameThumbItem> frameThumbItems = new ArrayList<FrameThumbItem>();
    private List<FrameItem> frameItemList = new ArrayList<FrameItem>();
    private List<EmojiItem> emojiItems = new ArrayList<EmojiItem>();

    /**
     * Returns the largest power of two that still keeps both halved dimensions above the request.
     * For 4000x3000 with a 250x250 request, the halves are 2000x1500, and the size grows 2, 4, 8
     * until 2000/8 = 250 is no longer above 250, so the result is 8 and the decode is 500x375.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // A picture already within the requested size in both dimensions keeps a sample size of 1.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static Bitmap captureView(View view) {
        // RGB_565 keeps no alpha, so transparent areas of the view come out opaque; the view must
        // already be laid out, because createBitmap rejects a width or height of zero.
        Bitmap viewBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
        view.draw(new Canvas(viewBitmap));
        return viewBitmap;
    }

    /**
     * Renders the text into a bitmap that fits it and wraps that bitmap in a new OverlayView added
     * to galleryLayout. Any exception, such as empty text giving a zero-width bitmap or a bad font
     * index, is swallowed and no sticker is added.
     */
    private void addTextSticker(String text, int fontIndex) {
        try {
            Typeface typeface = Typeface.createFromAsset(getAssets(), fontFiles[fontIndex]);
            Paint paint = new Paint();
            paint.setTextSize(100);
            paint.setTypeface(typeface);
            paint.setColor(textColor);
            paint.setTextAlign(Paint.Align.LEFT);
            // The baseline sits at the rounded ascent height, so glyph tops start at the top edge
            // of the bitmap.
            float baseline = (int) (-paint.ascent() + 0.5f);
            int width = (int) (paint.measureText(text) + 0.5f);
            // Height is ascent plus descent plus 50 pixels of extra room below the text.
            float height = baseline + paint.descent() + 50.0f;
            Bitmap image = Bitmap.createBitmap(width, (int) height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(image);
            canvas.drawText(text, 0, baseline, paint);
            BitmapDrawable bmpDrawable = new BitmapDrawable(getResources(), image);
            OverlayView overlayView = new OverlayView(this);
            OverlayView.stickerImageView.setImageDrawable(bmpDrawable);
            galleryLayout.addView(overlayView);
            // A new sticker changes the composition, so the next share must save again.
            savedFile = null;
            overlayView.setId(nextViewId++);
            // Tapping any sticker deselects every sticker.
            overlayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearSelections();
                }
            });
        } catch (Exception e) {
            return;
        }
    }

    private void saveImage(Bitmap pic) {
        // The name is the local time to the second plus "_Image.jpg"; two saves in the same second
        // reuse one name, createNewFile then returns false, and the stream overwrites the earlier
        // file.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = timeStamp + "_" + "Image";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The JPEG is encoded fully in memory at quality 100 before any file is touched.
        pic.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = getResources().getString(R.string.app_file_path);
        File wallpaperDirectory = new File(path);
        // mkdirs creates the whole folder path from the app_file_path string if it is missing.
        if (!wallpaperDirectory.isDirectory()) {
            wallpaperDirectory.mkdirs();
        }
        savedFile = new File(wallpaperDirectory, imageFileName + ".jpg");
        try {
            savedFile.createNewFile();
            FileOutputStream fo = new FileOutputStream(savedFile);
            fo.write(bytes.toByteArray());
            fo.close();
            // Scanned once the bytes are written, so the gallery indexes the finished picture.
            scanFile(savedFile);
            Toast.makeText(getApplicationContext(), "Image Saved Successfully", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            // On an IO failure only the stack trace is printed, and no success toast is shown.
            e.printStackTrace();
        }
    }

    private void scanFile(File fileToScan) {
        // A null MIME array lets the media scanner infer the type from the .jpg extension; the
        // completion callback does nothing.
        MediaScannerConnection.scanFile(this, new String[]{fileToScan.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
            }
        });
    }

    private Bitmap toGrayscale(Bitmap bmpOriginal) {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        Bitmap bmpGrayscale = bmpOriginal.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setColorFilter(f);
        Canvas c = new Canvas(bmpGrayscale);
        c.drawBitmap(bmpGrayscale, 0, 0, paint);
        return bmpGrayscale;
    }

    /**
     * Builds a new interstitial each call and shows it as soon as it loads while adsEnabled is
     * true. Callers invoke this only when isNetworkAvailable reports a connection.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.full_screen_id));
        adRequest = new AdRequest.Builder().build();
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // A failed load immediately requests again with the same AdRequest.
                interstitialAd.loadAd(adRequest);
            }

            @Override
            public void onAdLoaded() {
                if (adsEnabled)
                    interstitialAd.show();
            }
        });
        interstitialAd.loadAd(adRequest);
    }

    private void hideOptions() {
        // Stickers are deselected first, then the strip is made INVISIBLE so it still keeps its
        // layout space.
        clearSelections();
        recyclerView.setVisibility(View.INVISIBLE);
        optionsVisible = false;
    }

    /**
     * Returns a plain file's length, or for a folder walks it breadth-first with the list as a
     * queue and sums the length of every entry, subfolders included. A null or missing path gives
     * 0.
     */
    public long getFolderSize(File file) {
        long size = 0;

        if (file != null && file.exists()) {
            if (!file.isDirectory()) {
                size = file.length();
            } else {
                List<File> dirlist = new LinkedList<File>();
                dirlist.add(file);
                while (!dirlist.isEmpty()) {
                    File dirfile = dirlist.remove(0);
                    if (dirfile.exists()) {
                        File[] sublist = dirfile.listFiles();
                        // listFiles returns null for a folder that cannot be read, and such a
                        // folder adds nothing.
                        if (sublist != null && sublist.length != 0) {
                            for (File f : sublist) {
                                size += f.length();
                                if (f.isDirectory()) {
                                    dirlist.add(f);
                                }
                            }
                        }
                    }
                }
            }
        }
        return size;
    }

    public Bitmap applySepia(Bitmap src) {
        int height = src.getHeight();
        int width = src.getWidth();
        Bitmap bmOut = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmOut);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        // This scaled draw fills bmOut before the loop below writes every pixel of it.
        cm.setScale(.3f, .3f, .3f, 1.0f);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(src, 0, 0, paint);
        // Each pixel becomes a warm gray: the channel average, plus 40 on red and plus 20 on
        // green. For (100, 150, 200) the average is 150, so the result is (190, 170, 150); blue
        // never needs clamping because an average of 0..255 channels stays within 255.
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int pixel = src.getPixel(x, y);
                int r = Color.red(pixel);
                int g = Color.green(pixel);
                int b = Color.blue(pixel);
                int avg = (r + g + b) / 3;
                r = avg + 40;
                g = avg + 20;
                b = avg;
                if (r > 255) r = 255;
                if (g > 255) g = 255;
                // Color.rgb sets full alpha, so transparency in the source is lost.
                bmOut.setPixel(x, y, Color.rgb(r, g, b));
            }
        }
        return bmOut;
    }

    /**
     * Maps an effect number to a filter: 1 is sepia, 2 to 14 are colour filters with fixed
     * colours, and 15 is grayscale. 0 or any other number returns the same bitmap unchanged, which
     * gives the effect strip its untouched first thumbnail.
     */
    public Bitmap applyEffect(Bitmap bmp, int effect) {
        switch (effect) {
            case 1:
                bmp = applySepia(bmp);
                break;
            case 2:
                bmp = applyColorFilter(bmp, Color.RED);
                break;
            case 3:
                bmp = applyColorFilter(bmp, Color.GREEN);
                break;
            case 4:
                bmp = applyColorFilter(bmp, Color.BLUE);
                break;
            case 5:
                bmp = applyColorFilter(bmp, Color.GRAY);
                break;
            case 6:
                bmp = applyColorFilter(bmp, Color.MAGENTA);
                break;
            case 7:
                bmp = applyColorFilter(bmp, Color.YELLOW);
                break;
            case 8:
                bmp = applyColorFilter(bmp, Color.rgb(50, 200, 50));
                break;
            case 9:
                bmp = applyColorFilter(bmp, Color.CYAN);
                break;
            case 10:
                bmp = applyColorFilter(bmp, Color.DKGRAY);
                break;
            case 11:
                bmp = applyColorFilter(bmp, Color.LTGRAY);
                break;
            case 12:
                bmp = applyColorFilter(bmp, Color.rgb(200, 100, 100));
                break;
            case 13:
                bmp = applyColorFilter(bmp, Color.rgb(200, 100, 200));
                break;
            case 14:
                bmp = applyColorFilter(bmp, Color.rgb(150, 150, 50));
                break;
            case 15:
                bmp = toGrayscale(bmp);
                break;
        }
        return bmp;
    }

    /**
     * Decodes in two passes, first reading only the dimensions, then decoding with a power-of-two
     * sample size aimed at 250x250, and finally rotates the result by the EXIF orientation.
     */
    public Bitmap loadRotatedBitmap(String picPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call fills only outWidth and outHeight, which
        // calculateInSampleSize needs.
        BitmapFactory.decodeFile(picPath, options);
        options.inSampleSize = calculateInSampleSize(options, 250, 250);
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(picPath, options);
        try {
            ExifInterface exif = new ExifInterface(picPath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            Matrix matrix = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
            // When the orientation is not 90, 180 or 270 the matrix stays identity and this yields
            // an unrotated copy; if EXIF cannot be read, the IOException skips the rotation and
            // the decoded bitmap is returned as is.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives false at once; otherwise the network must be both available and
        // connected.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected();
    }

    public Bitmap applyColorFilter(Bitmap bmpOriginal, int color) {
        Bitmap bmpColor = Bitmap.createBitmap(bmpOriginal, 0, 0, bmpOriginal.getWidth() - 1, bmpOriginal.getHeight() - 1);
        Paint paint = new Paint();
        // LightingColorFilter multiplies each channel by the matching channel of color divided by
        // 255 and then adds 1.
        ColorFilter filter = new LightingColorFilter(color, 1);
        paint.setColorFilter(filter);
        Canvas c = new Canvas(bmpColor);
        c.drawBitmap(bmpColor, 0, 0, paint);
        c.save(Canvas.ALL_SAVE_FLAG);
        c.restore();
        return bmpColor;
    }

    /**
     * Picks the sample size from the file's size in thousands of bytes instead of from its
     * dimensions. A 2,000,000-byte file gives 2000 and a scale of 7; BitmapFactory rounds a sample
     * size down to a power of two, so it decodes at 1/4, and 12 decodes at 1/8.
     */
    public Bitmap loadScaledBitmap(String picPath) {
        File file = new File(picPath);
        long files = getFolderSize(file);
        Log.println(Log.ASSERT, "orientation", "" + files);
        long size = files / 1000;
        int scale = 1;
        // Boundaries: exactly 250 gives 1, and exactly 4500 meets the "<= 4500" branch first and
        // gets 12, not 16.
        if (size <= 250) {
            scale = 1;
            Log.println(Log.ASSERT, "2", "2");
        } else if (size > 250 && size < 800) {
            scale = 2;
            Log.println(Log.ASSERT, "22", "22");
        } else if (size >= 800 && size < 1200) {
            scale = 3;
        } else if (size >= 1200 && size < 1500) {
            scale = 4;
        } else if (size >= 1500 && size < 3000) {
            scale = 7;
        } else if (size >= 3000 && size <= 4500) {
            scale = 12;
        } else if (size >= 4500) {
            scale = 16;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        Bitmap bitmap = BitmapFactory.decodeFile(picPath, options);
        ExifInterface ei = null;
        try {
            ei = new ExifInterface(picPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Orientations other than 90, 180 and 270 take the default branch and are copied with no
        // rotation, as is a picture whose EXIF could not be read.
        int orientation = ei == null ? ExifInterface.ORIENTATION_NORMAL : ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
        Bitmap rotatedBitmap = null;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix = new Matrix();
                matrix.postRotate(180);
                rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix = new Matrix();
                matrix.postRotate(270);
                rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                break;
            default:
                matrix = new Matrix();
                matrix.postRotate(0);
                rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                break;
        }
        return rotatedBitmap;
    }

    public void clearSelections() {
        // Only OverlayView children are touched; the other views in galleryLayout keep their
        // state.
        for (int i = 0; i < galleryLayout.getChildCount(); i++) {
            if (galleryLayout.getChildAt(i) instanceof OverlayView) {
                ((OverlayView) galleryLayout.getChildAt(i)).deselect();
            }
        }
    }

    /**
     * Opens the picker on the current textColor; OK updates both the open text field and the
     * colour used by later stickers, and Cancel leaves both unchanged. Exceptions while building
     * or showing the dialog are swallowed.
     */
    public void openColorPicker() {
        try {
            AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, textColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {

                @Override
                public void onCancel(AmbilWarnaDialog dialog) {
                }

                @Override
                public void onOk(AmbilWarnaDialog dialog, int color) {
                    textEditor.setTextColor(color);
                    textColor = color;
                }
            });
            dialog.show();
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Each tap refills emojiItems with the emoji set before a new adapter is attached.
     */
    public void finalclick(View v) {
        // Only the emoji button id is handled; views with any other id do nothing here.
        switch (v.getId()) {
            case R.id.iv_addEmogies:
                emojiItems.clear();
                for (int i = 0; i < emojiResIds.length; i++) {
                    emojiItem = new EmojiItem(emojiResIds[i]);
                    emojiItems.add(emojiItem);
                }
                recyclerView = (RecyclerView) findViewById(R.id.rvclre11);
                // The emoji adapter gets galleryLayout, where the emoji chosen from the strip can
                // be placed.
                emojiAdapter = new EmojiAdapter(this, emojiItems, recyclerView, galleryLayout);
                LinearLayoutManager llma = new LinearLayoutManager(this,
                        LinearLayoutManager.HORIZONTAL, false);
                recyclerView.setLayoutManager(llma);
                recyclerView.setAdapter(emojiAdapter);
                recyclerView.setVisibility(View.VISIBLE);
                optionsVisible = true;
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press with a strip open only hides it; a later one frees the full-size
        // bitmap and leaves.
        if (optionsVisible) {
            hideOptions();
        } else {
            originalBitmap.recycle();
            System.gc();
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frames_activity);
        // Ads are requested only while connected; the album and save buttons do the same check
        // before each new request.
        if (isNetworkAvailable()) {
            loadInterstitialAd();
        }
        addTextButton = (ImageView) findViewById(R.id.iv_addText1);
        addEmojiButton = (ImageView) findViewById(R.id.iv_addEmogies);
        mainLayout = (RelativeLayout) findViewById(R.id.main1);
        galleryLayout = (RelativeLayout) findViewById(R.id.galleryImageLayout);
        framedImageView = (FramedImageView) findViewById(R.id.framed_image_view);
        rateButton = (ImageView) findViewById(R.id.rate_frame);
        albumButton = (ImageView) findViewById(R.id.album_frame);
        albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    loadInterstitialAd();
                }
                int permissionCheck1 = PackageManager.PERMISSION_GRANTED;
                int permissionCheck2 = PackageManager.PERMISSION_GRANTED;
                // Below API 23 both checks stay at granted, so permissions are only requested at
                // runtime on API 23 and up.
                if (Build.VERSION.SDK_INT >= 23) {
                    permissionCheck1 = ContextCompat.checkSelfPermission(FramesSelectionActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                    permissionCheck2 = ContextCompat.checkSelfPermission(FramesSelectionActivity.this, Manifest.permission.CAMERA);
                }
                // Permissions are requested when either is denied
                if (permissionCheck1 != PackageManager.PERMISSION_GRANTED || permissionCheck2 != PackageManager.PERMISSION_GRANTED) {
                    // Both permissions are requested together under request code 123 if either one
                    // is missing.
                    FramesSelectionActivity.this.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 123);
                } else {
                    Intent i = new Intent(getApplicationContext(), ImageActivity.class);
                    // The picker activity starts whether or not that directory exists or gets
                    // created.
                    if (!outputDirectory.isDirectory()) {
                        MainActivity.appDirectory.mkdir();
                    }
                    startActivity(i);
                }
            }
        });
        rateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opens the store's details page for this package; with no app to handle market
                // links the ActivityNotFoundException is logged and nothing else happens.
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                Intent gotoMarket = new Intent(Intent.ACTION_VIEW, uri);
                gotoMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(gotoMarket);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }

            }
        });
        framedImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The strip is set to GONE first; hideOptions, which runs only when options were
                // open, then sets it to INVISIBLE and clears the flag.
                recyclerView.setVisibility(View.GONE);
                clearSelections();
                if (optionsVisible) {
                    hideOptions();
                }
            }
        });
        addTextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // The text dialog hides the strip but leaves optionsVisible unchanged.
                    recyclerView.setVisibility(View.INVISIBLE);
                    final Dialog dialog = new Dialog(FramesSelectionActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
                    dialog.setCancelable(true);
                    dialog.setContentView(R.layout.text_tab_text_dialog);
                    textEditor = (EditText) dialog.findViewById(R.id.edtText);
                    colorButton = (ImageView) dialog.findViewById(R.id.bcolor);
                    textEditor.setTextColor(textColor);
                    colorButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            openColorPicker();
                        }
                    });
                    FontAdapter fontAdapter = new FontAdapter(FramesSelectionActivity.this, fontFiles);
                    GridView gv = (GridView) dialog.findViewById(R.id.list);
                    gv.setAdapter(fontAdapter);
                    gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                            // The grid position arg2 selects the font, and the dialog closes after
                            // the sticker is added.
                            addTextSticker(textEditor.getText().toString(), arg2);
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                } catch (Exception e) {
                    return;
                }
            }
        });
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        galleryContainer = (ViewGroup) findViewById(R.id.galleryImageLayout);
        frameImageView = (ImageView) findViewById(R.id.imageViewFrame);
        frameButton = (ImageView) findViewById(R.id.frame);
        effectButton = (ImageView) findViewById(R.id.effect);
        saveButton = (ImageView) findViewById(R.id.save);
        shareButton = (ImageView) findViewById(R.id.share);
        recyclerView = (RecyclerView) findViewById(R.id.rvclre11);
        Intent i = this.getIntent();
        // getExtras fails with an exception when the intent has no extras, so callers must supply
        // "index" and "pic".
        pictureIndex = i.getExtras().getInt("index");
        if (pictureIndex == 0) {
            picPath = i.getExtras().getString("pic");
        } else {
            picPath = i.getExtras().getString("pic");
        }
        // The same file is decoded again at 646 and 671, giving independent bitmaps: this one is
        // filtered by effects, the next is shown at once, and the last feeds the thumbnails.
        originalBitmap = loadScaledBitmap(picPath);
        Bitmap fg_bmp = loadRotatedBitmap(picPath);
        framedImageView.setImage(fg_bmp);
        // Each frame thumbnail and its full frame share one index, and the adapter receives both
        // lists in that order.
        for (int i1 = 0; i1 < frameResIds.length; i1++) {
            frameThumbItem = new FrameThumbItem(frameThumbResIds[i1]);
            items.add(frameThumbItem);
            frameThumbItems.add(frameThumbItem);
        }
        for (int i2 = 0; i2 < frameResIds.length; i2++) {
            frameItem = new FrameItem(frameResIds[i2]);
            frameItems.add(frameItem);
            frameItemList.add(frameItem);
        }
        frameButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap builds a fresh adapter over the same prebuilt lists, with
                // frameImageView as the target for the chosen frame.
                frameAdapter = new FrameAdapter(frameThumbItems, frameImageView, recyclerView, frameItemList);
                LinearLayoutManager llma = new LinearLayoutManager(FramesSelectionActivity.this,
                        LinearLayoutManager.HORIZONTAL, false);
                recyclerView.setLayoutManager(llma);
                recyclerView.setAdapter(frameAdapter);
                recyclerView.setVisibility(View.VISIBLE);
                optionsVisible = true;
            }
        });
        previewBitmap = loadRotatedBitmap(picPath);
        effectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                recyclerView.setVisibility(View.VISIBLE);
                optionsVisible = true;
                LinearLayoutManager llma = new LinearLayoutManager(FramesSelectionActivity.this,
                        LinearLayoutManager.HORIZONTAL, false);
                recyclerView.setLayoutManager(llma);
                // Passing this gives the adapter the button's listener; the constructor rebuilds
                // all sixteen thumbnails from previewBitmap on each tap.
                recyclerView.setAdapter(new EffectAdapter(this, previewBitmap));
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    loadInterstitialAd();
                }
                // The strip and the save bar are hidden and stickers deselected before
                // captureView, so the JPEG is taken in that state; the save bar comes back
                // afterwards.
                recyclerView.setVisibility(View.GONE);
                saveLine = (LinearLayout) findViewById(R.id.saveline);
                saveLine.setVisibility(View.GONE);
                clearSelections();
                if (optionsVisible) {
                    hideOptions();
                }
                saveImage(captureView(galleryContainer));
                saveLine.setVisibility(View.VISIBLE);
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpg");
                String shareBody = getResources().getString(R.string.app_name);
                intent.putExtra(Intent.EXTRA_SUBJECT, shareBody);

                intent.putExtra(Intent.EXTRA_TEXT, "Hey!\nTry this awesome app '" + shareBody
                        + "' at\nhttps://play.google.com/store/apps/details?id="
                        + getApplicationContext().getPackageName() + "\n"
                        + "This photo Frame has been shared with you..\n");
                // Share saves first only when nothing has been saved since the last effect, frame
                // or new sticker. Otherwise it reuses the earlier file.
                if (savedFile == null) {
                    recyclerView.setVisibility(View.GONE);
                    saveLine = (LinearLayout) findViewById(R.id.saveline);
                    saveLine.setVisibility(View.GONE);
                    clearSelections();
                    if (optionsVisible) {
                        hideOptions();
                    }
                    saveImage(captureView(galleryContainer));
                }
                // saveLine is non-null here whenever savedFile is, because each saveImage call
                // comes after saveLine has been looked up.
                saveLine.setVisibility(View.VISIBLE);
                // A file URI is shared; its path is the one saveImage wrote.
                Uri screenshotUri = Uri.fromFile(savedFile);
                intent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                startActivity(Intent.createChooser(intent, "Share Via"));
            }
        });
        outputDirectory = new File(getResources().getString(R.string.app_file_path));
    }

    @Override
    protected void onDestroy() {
        // Frees the full-size bitmap's pixels; after this, any later use of originalBitmap fails.
        originalBitmap.recycle();
        System.gc();
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumes deselect all stickers before the default handling.
        clearSelections();
        return super.onTouchEvent(event);
    }

    /**
     * Shows the sixteen effect results of one source bitmap in a strip; tapping one applies the
     * same effect to the full-size originalBitmap and shows the result in framedImageView.
     */
    private class EffectAdapter extends RecyclerView.Adapter {
        ArrayList<Bitmap> bitmaps;
        Bitmap current = null;
        View.OnClickListener listener;
        int backgroundResId;

        public EffectAdapter(View.OnClickListener listener, Bitmap current) {
            this.current = current;
            this.listener = listener;
            // Reads the item background from the Gallery1 styleable and recycles the TypedArray at
            // once, as TypedArray requires.
            TypedArray a = obtainStyledAttributes(R.styleable.Gallery1);
            backgroundResId = a.getResourceId(R.styleable.Gallery1_android_galleryItemBackground, 1);
            a.recycle();
            buildEffectBitmaps(this.current);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createEffectHolder(parent, viewType);
        }

        public EffectViewHolder createEffectHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.effect_item, parent, false);
            return new EffectViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindEffect((EffectViewHolder) holder, position);
        }

        /**
         * Builds effects 0 through 15 so that list position equals effect number, with position 0
         * the unfiltered source.
         */
        public void buildEffectBitmaps(Bitmap source) {
            bitmaps = new ArrayList<Bitmap>();

            for (int i = 0; i <= 15; i++) {
                Bitmap bitmap = applyEffect(source, i);
                bitmaps.add(bitmap);
            }

        }

        public void bindEffect(EffectViewHolder holder, final int position) {
            holder.itemImage.setImageBitmap(bitmaps.get(position));
            holder.itemImage.setBackgroundResource(backgroundResId);
            holder.itemImage.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The effect is always applied to originalBitmap rather than to the
                            // last result, so effects replace each other instead of stacking.
                            editedBitmap = applyEffect(originalBitmap, position);
                            framedImageView.setImage(editedBitmap);
                            // An applied effect changes the picture, so the next share must save
                            // again.
                            savedFile = null;
                        }
                    }
            );
        }

        @Override
        public int getItemCount() {
            // Always 16 after construction, because buildEffectBitmaps runs in the constructor.
            return bitmaps.size();
        }

        /**
         * Holds the single ImageView with id effectitem from the inflated effect_item layout.
         */
        public class EffectViewHolder extends RecyclerView.ViewHolder {
            ImageView itemImage;

            public EffectViewHolder(View itemView) {
                super(itemView);
                itemImage = (ImageView) itemView.findViewById(R.id.effectitem);
            }
        }
    }
}
