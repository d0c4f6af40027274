/*
 * Shows the saved images listed in ImageActivity.imagePaths in a swipeable pager, starting at the
 * index from the "pos" extra, and lets the user set the visible one as wallpaper, share it or
 * delete it. The page listener writes currentPage as scrolling happens, and each of the three
 * button handlers reads it to pick the file to act on, so the buttons follow whatever page the
 * pager last reported. When a network is connected, a banner and an interstitial ad are requested;
 * otherwise the banner container is hidden. Wallpaper images are decoded at about screen size
 * through decodeSampledBitmap.
 */
package velmeria.flower.photo.photoframing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class LastAndFinalActivity extends Activity {

	ViewPager pager;
	Button setWallpaperButton, shareButton, deleteButton;
	Bundle extras;
	LinearLayout bannerAdLayout;
	String currentImagePath;
	WallpaperManager wallpaperManager;
	int screenWidth, screenHeight;

	/**
	 * Opens the file twice, once for its size and once for pixels at a power-of-two sample size,
	 * so both sides stay at or above the requested ones where the source allows. Any IOException,
	 * including a missing file, ends in a null return, as does data BitmapFactory cannot decode.
	 */
	public static Bitmap decodeSampledBitmap(String imagePath, int requiredWidth, int requiredHeight) {
		Bitmap bitmap = null;
		int nSample = 1;
		// To read only the dimension of the image first. Setting inJustDecodeBounds to true.
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// With inJustDecodeBounds set, decodeStream allocates no pixels and only fills
			// outWidth and outHeight.
			options.inJustDecodeBounds = true;
			FileInputStream boundsStream = new FileInputStream(imagePath);
			BitmapFactory.decodeStream(boundsStream, null, options);
			boundsStream.close();

			// Calculate scaling
			while (((options.outWidth / nSample) / 2 >= requiredWidth) && ((options.outHeight / nSample) / 2 >= requiredHeight)) {
				// Doubles only while one more halving keeps both sides at or above the target.
				// Example: a 4000x3000 file for 1000x700 goes 1, then 2, then 4, and stops because
				// 4000/4/2 = 500 is under 1000, so it decodes at 1000x750.
				nSample *= 2;
			}

			// Reading the bitmap into memory.
			BitmapFactory.Options options2 = new BitmapFactory.Options();
			options2.inSampleSize = nSample;
			// A fresh stream is needed because the bounds pass has already read through the first
			// one.
			FileInputStream pixelStream = new FileInputStream(imagePath);
			bitmap = BitmapFactory.decodeStream(pixelStream, null, options2);
			pixelStream.close();
		} catch (IOException e) {
		}
		return bitmap;
	}

	/**
	 * Created and loaded by loadInterstitialAd, which onCreate calls only when a network is
	 * connected.
	 */
	private InterstitialAd interstitialAd;
	AdRequest adRequest;

	/**
	 * Builds the interstitial and its request once. The listener shows the ad as soon as it loads
	 * while shouldShowAd is set, and requests again with the same AdRequest after each failed
	 * load.
	 */
	private void loadInterstitialAd() {
		// Create an interstitial ad.
		interstitialAd = new InterstitialAd(LastAndFinalActivity.this);
		interstitialAd.setAdUnitId(getResources().getString(R.string.full_screen_id));
		adRequest = new AdRequest.Builder().build();
		interstitialAd.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {
				super.onAdClosed();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				// Each failure starts another load, so retries go on for as long as loads keep
				// failing.
				interstitialAd.loadAd(adRequest);

			}

			@Override
			public void onAdLoaded() {
				if (shouldShowAd)
					interstitialAd.show();

			}
		});
		interstitialAd.loadAd(adRequest);

	}

	/**
	 * getActiveNetworkInfo is null when there is no default network, so the null test must come
	 * first; the network must also be both available and connected.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable()
				&& connectivityManager.getActiveNetworkInfo().isConnected();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mal_done);
		bannerAdLayout = (LinearLayout) findViewById(R.id.bannerad);
		if (isNetworkAvailable()) {
			loadInterstitialAd();
			AdView bannerAdView = (AdView) findViewById(R.id.adViewn);
			AdRequest bannerAdRequest = new AdRequest.Builder().build();
			bannerAdView.loadAd(bannerAdRequest);

		} else {
			// GONE removes the banner container from the layout, so it takes no space.
			bannerAdLayout.setVisibility(LinearLayout.GONE);
		}
		extras = getIntent().getExtras();
		// The starting intent must carry extras, because getExtras returns null otherwise. A
		// missing "pos" reads as 0.
		currentPosition = extras.getInt("pos");
		currentPage = currentPosition;
		pager = (ViewPager) findViewById(R.id.pager);
		// The adapter and the button handlers use the same static list, so currentPage indexes the
		// file each button acts on.
		ImagePagerAdapter adapter = new ImagePagerAdapter(this, ImageActivity.imagePaths);
		pager.setAdapter(adapter);
		pager.setCurrentItem(currentPosition);
		DisplayMetrics metrics = new DisplayMetrics();
		// These sizes are both the decode target and the suggested wallpaper dimensions.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
		setWallpaperButton = (Button) findViewById(R.id.done_setwallpaper);
		shareButton = (Button) findViewById(R.id.done_share);
		deleteButton = (Button) findViewById(R.id.done_delete);

		pager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP

				) {

				}
				// Returning false leaves the event to the pager, so swiping works as usual.
				return false;
			}
		});

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// mSettling and mChangePage follow the scroll states of one swipe, and xList collects
			// that swipe's pixel offsets.
			private boolean mSettling = true;
			private boolean mChangePage = false;
			ArrayList<Integer> xList = new ArrayList<Integer>();

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				xList.add(positionOffsetPixels);
				// The position passed here is the left page of the pair in view, so once scrolling
				// stops currentPage equals the page shown.
				currentPage = position;
				try {
					// After a settle, the third recorded offset is compared with the latest. With
					// fewer than three offsets, get(2) throws, the empty catch absorbs it, and
					// mChangePage stays set for the next callback.
					if (mChangePage) {

						// compare an early offset with the latest one to find the swipe direction
						if (xList.get(2) < xList.get(xList.size() - 1)) {
							currentPosition = pager.getCurrentItem();
							pager.setCurrentItem(currentPosition++);

						} else if (xList.get(2) > xList.get(xList.size() - 1)) {
							currentPosition = pager.getCurrentItem();
							pager.setCurrentItem(currentPosition--);

						}
						mChangePage = false;
						// A new list lets the next swipe record its offsets from empty.
						xList = new ArrayList<Integer>();
					}
				}

				catch (Exception e) {

				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// mSettling starts true, so the first state change only clears it. A later
				// SETTLING state sets both flags, and the next change, the idle state after
				// settling, clears mSettling again, leaving the pair ready for the next drag.
				if (!mSettling) {
					if (state == ViewPager.SCROLL_STATE_SETTLING) {
						mSettling = true;
						mChangePage = true;
					}
				} else {
					mSettling = false;
				}

			}
		});

		wallpaperManager = WallpaperManager.getInstance(LastAndFinalActivity.this);

		setWallpaperButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The wallpaper is set only after the user confirms in this dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(LastAndFinalActivity.this);
				builder.setMessage("Are you sure,You set this image as wallpaper?");

				builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						try {
							currentImagePath = ImageActivity.imagePaths.get(currentPage);
							// Decodes at close to screen size to limit memory. A missing file gives
							// a null bitmap, which is reported as an error.
							Bitmap bitmap = decodeSampledBitmap(currentImagePath, screenWidth, screenHeight);
							if (bitmap == null) {
								throw new FileNotFoundException(currentImagePath);
							}
							// setBitmap replaces the system wallpaper; an IOException from it
							// reaches the same error toast as a failed decode.
							wallpaperManager.setBitmap(bitmap);
							// Passes the screen size as the desired wallpaper dimensions.
							wallpaperManager.suggestDesiredDimensions(screenWidth, screenHeight);
							Toast.makeText(getApplicationContext(), "Wallpaper set successfully", Toast.LENGTH_SHORT).show();

						} catch (IOException e) {
							Toast.makeText(getApplicationContext(), "Sorry! An error occurred.", Toast.LENGTH_SHORT).show();

						}

					}
				});

				builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Choosing No closes the dialog and also finishes this activity.
						finish();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();

			}

		});

		shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The share intent offers the file as image/jpg, with the app name as subject and
				// a text carrying this package's store link.
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/jpg");

				String app_name = getResources().getString(R.string.app_name);
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, app_name);
				String app_text = "Hey!\nTry this awesome app '" + app_name + "' at\n" + "https://play.google.com/store/apps/details?id="
						+ getApplicationContext().getPackageName() + "\n" + "This photo Frame has been shared with you..\n";
				shareIntent.putExtra(Intent.EXTRA_TEXT, app_text);
				currentImagePath = ImageActivity.imagePaths.get(currentPage);

				// Uri.fromFile gives a file: Uri built from the raw path in the list.
				Uri uri = Uri.fromFile(new File(currentImagePath));
				shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

				// The chooser lets the user pick the target app each time.
				startActivity(Intent.createChooser(shareIntent, "Share Via"));
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AlertDialog.Builder alert_box = new AlertDialog.Builder(LastAndFinalActivity.this);
				alert_box.setTitle("Confirm Exit...");
				alert_box.setMessage("Are you sure, you want to delete?");
				// The positive slot carries the NO label and only dismisses; the YES label sits on
				// the negative slot, which does the delete.
				alert_box.setPositiveButton("NO", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});

				alert_box.setNegativeButton("YES", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						currentImagePath = ImageActivity.imagePaths.get(currentPage);
						File file = new File(currentImagePath);
						// The boolean result of delete is not read, so the restart below runs
						// either way.
						file.delete();
						dialog.dismiss();
						// The ImageActivity held in ImageActivity.currentActivity is finished and
						// a new one is started, then this screen closes.
						ImageActivity.currentActivity.finish();
						Intent intent = new Intent(LastAndFinalActivity.this, ImageActivity.class);
						startActivity(intent);
						finish();

					}
				});
				// Not cancellable, so back or an outside tap does not dismiss it; one of the two
				// buttons must be chosen.
				alert_box.setCancelable(false);
				alert_box.show();
			}

		});

		
	}
	
	
	/**
	 * Both fields start at the "pos" extra. They are written by the page listener and read by the
	 * button handlers.
	 */
	int currentPosition = 0;
	int currentPage = 0;
	/**
	 * Volatile flag read in onAdLoaded. It starts true, so a loaded interstitial is shown at once.
	 */
	volatile boolean shouldShowAd = true;

}
