/*
 * Home screen with three entry paths: take a new photo with the camera, pick one from the gallery,
 * or open ImageActivity to browse saved files. The camera and gallery paths turn the picture into
 * a file path and pass it to FramesSelectionActivity as "pic", with an "index" of 0 for camera and
 * 1 for gallery. Before a capture, an empty MediaStore row is inserted and its Uri is given to the
 * camera as the output. That Uri survives recreation through the saved state and is either read
 * back or deleted in onActivityResult. On API 23 and later each of the three buttons first checks
 * camera and storage permissions. Eight promo tiles open store pages, and ads load only when a
 * network is connected.
 */
package velmeria.flower.photo.photoframing;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.File;

public class MainActivity extends Activity implements View.OnClickListener {
	ImageView galleryButton, cameraButton;
	ImageView viewFilesButton;
	/**
	 * Set at the end of onCreate to a file in the external storage root when storage is mounted,
	 * otherwise to one in the app's private files directory.
	 */
	File photoFile;
	/**
	 * Static and rebuilt from R.string.app_file_path in each onCreate; the view-files button
	 * creates the directory before opening ImageActivity.
	 */
	public static File appDirectory;

	/**
	 * Opens the link with ACTION_VIEW. NO_HISTORY keeps the opened screen out of the back stack
	 * once the user leaves it, and NEW_DOCUMENT with MULTIPLE_TASK opens it in a separate task. If
	 * no app can handle the link, the exception is only logged.
	 */
	public void openMarketLink(String url) {
		Uri marketUri = Uri.parse(url);
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
		marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
				| Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		try {
			startActivity(marketIntent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * getActiveNetworkInfo is null without a default network, so the null test guards the other
	 * two calls.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable()
				&& connectivityManager.getActiveNetworkInfo().isConnected();
	}

	/**
	 * Set each time the camera button inserts a new empty image row; onActivityResult reads it
	 * back or deletes it.
	 */
	Uri cameraImageUri;

	/**
	 * Request code 1 is the camera and 2 the gallery. Only RESULT_OK results open the frame
	 * screen, and a camera result that is not OK deletes the inserted row.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// cameraImageUri must still be the row inserted before the capture. It is kept in the
			// saved state, so a recreation while the camera is open keeps it.
			if (requestCode == 1) {
				// Of these columns only DATA is read: the file path behind the row, which
				// FramesSelectionActivity receives as "pic".
				String[] filePathColumn = { MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Images.Media.DATA };
				Cursor imageCursor = getContentResolver().query(cameraImageUri, filePathColumn, null, null, null);
				imageCursor.moveToFirst();
				int fileNameIndex = imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				String imageFilePath = imageCursor.getString(fileNameIndex);
				imageCursor.close();
				// An "index" of 0 marks a camera picture; the gallery branch below sends 1.
				Intent intent = new Intent(MainActivity.this.getApplicationContext(), FramesSelectionActivity.class);
				intent.putExtra("pic", imageFilePath);
				intent.putExtra("index", 0);
				startActivity(intent);
			}

			if (requestCode == 2) {
				// The picker returns the chosen image's Uri, which is then queried for its DATA
				// path.
				galleryImageUri = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = getContentResolver().query(galleryImageUri, filePathColumn, null, null, null);
				// A provider with no file path for the picture (no cursor, no row or no DATA
				// column) leaves the editor closed.
				if (cursor == null) {
					return;
				}
				boolean found = cursor.moveToFirst();

				// getColumnIndex returns -1 when the column is absent, unlike
				// getColumnIndexOrThrow in the camera branch.
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String picturePath = found && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
				cursor.close();
				if (picturePath == null) {
					return;
				}
				Intent intent = new Intent(MainActivity.this.getApplicationContext(), FramesSelectionActivity.class);
				intent.putExtra("pic", picturePath);
				intent.putExtra("index", 1);
				startActivity(intent);
			}
		} else if (requestCode == 1 && cameraImageUri != null) {
			// A cancelled capture leaves the inserted row empty, so it is removed.
			getContentResolver().delete(cameraImageUri, null, null);
		}
	}

	/**
	 * Saves cameraImageUri under the key onCreate reads back.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("cameraImageUri", cameraImageUri);
	}

	/**
	 * Holds the Uri of the last picked image; only onActivityResult sets it.
	 */
	private Uri galleryImageUri;

	/**
	 * Called only from the view-files button, after ImageActivity has been started, so the
	 * interstitial appears over that screen once it loads.
	 */
	private void loadInterstitialAd() {
		// Create an interstitial ad.
		interstitialAd = new InterstitialAd(MainActivity.this);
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
				// Each failed load requests again with the same AdRequest.
				interstitialAd.loadAd(adRequest);

			}

			@Override
			public void onAdLoaded() {
				// shouldShowAd starts true, so the ad is shown the moment it loads.
				if (shouldShowAd)
					interstitialAd.show();

			}
		});
		interstitialAd.loadAd(adRequest);

	}

	private InterstitialAd interstitialAd;
	AdRequest adRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		// Restores the pending camera row so onActivityResult can still read or delete it after
		// recreation.
		if (savedInstanceState != null) {
			cameraImageUri = savedInstanceState.getParcelable("cameraImageUri");
		}
		cameraButton = (ImageView) findViewById(R.id.camera);
		galleryButton = (ImageView) findViewById(R.id.gallery);
		viewFilesButton = (ImageView) findViewById(R.id.viewfiles);
		// One Animation object is started on all seven ne views, so they blink together.
		Animation movement = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blinkanimation);

		// All eight promo tiles share this activity's onClick(View), which maps each id to a store
		// link.
		findViewById(R.id.ad1).setOnClickListener(this);
		findViewById(R.id.ad2).setOnClickListener(this);
		findViewById(R.id.ad3).setOnClickListener(this);
		findViewById(R.id.ad4).setOnClickListener(this);
		findViewById(R.id.ad5).setOnClickListener(this);
		findViewById(R.id.ad6).setOnClickListener(this);
		findViewById(R.id.ad7).setOnClickListener(this);
		findViewById(R.id.ad8).setOnClickListener(this);

		findViewById(R.id.ne1).startAnimation(movement);
		findViewById(R.id.ne2).startAnimation(movement);
		findViewById(R.id.ne3).startAnimation(movement);
		findViewById(R.id.ne4).startAnimation(movement);
		findViewById(R.id.ne5).startAnimation(movement);
		findViewById(R.id.ne7).startAnimation(movement);
		findViewById(R.id.ne8).startAnimation(movement);

		// The native ad is requested only with a connection; without one the view gets no request.
		if (isNetworkAvailable()) {
			NativeExpressAdView mAdView = (NativeExpressAdView) findViewById(R.id.adView);
			AdRequest adRequestMain = new AdRequest.Builder().build();
			mAdView.loadAd(adRequestMain);
		}

		// Checks permissions on API 23 and later, then opens an image picker with request code 2.
		galleryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT >= 23) {
					// Marshmallow+ Permission APIs
					int res = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
					int res1 = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA);
					int res2 = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
					// A permission request is made when any of the three permissions is missing.
					// Only when all are granted does the picker open.
					if (res1 != PackageManager.PERMISSION_GRANTED || res2 != PackageManager.PERMISSION_GRANTED
							|| res != PackageManager.PERMISSION_GRANTED) {
						// The result is not handled here, so the user must tap again after granting.
						requestPermissions(new String[]{Manifest.permission.CAMERA , Manifest.permission.WRITE_EXTERNAL_STORAGE , Manifest.permission.READ_EXTERNAL_STORAGE }, 123);
					} else {
						// fine, go ahead

						try {
							Intent i = new Intent(Intent.ACTION_PICK);
							i.setType("image/*");
							// Any exception from starting the picker, such as no app for
							// ACTION_PICK, is swallowed and nothing opens.
							startActivityForResult(i, 2);
						} catch (Exception e) {

						}

					}
				} else {
					// Below API 23, permissions are granted at install, so the picker opens
					// directly.
					try {
						Intent i = new Intent(Intent.ACTION_PICK);
						i.setType("image/*");
						startActivityForResult(i, 2);
					} catch (Exception e) {

					}
				}
			}
		});

		// Checks the same three permissions on API 23 and later, then captures into a new
		// MediaStore row.
		cameraButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT >= 23) {
					// Marshmallow+ Permission APIs
					int res = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA);
					int res1 = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
					int res2 = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
					if (res != PackageManager.PERMISSION_GRANTED || res1 != PackageManager.PERMISSION_GRANTED
							|| res2 != PackageManager.PERMISSION_GRANTED) {
						requestPermissions(new String[]{Manifest.permission.CAMERA , Manifest.permission.WRITE_EXTERNAL_STORAGE , Manifest.permission.READ_EXTERNAL_STORAGE }, 123);
					} else {
						// fine, go ahead
						try {
							ContentValues values = new ContentValues();
							// An empty ContentValues inserts a new image row. Its Uri is passed as
							// EXTRA_OUTPUT so the camera writes the picture there, and the result
							// for request code 1 reads it back.
							cameraImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
							Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							i.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);

							Uri fileUri = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? Uri.fromFile(photoFile) : DefaultUris.defaultUri;

							startActivityForResult(i, 1);
						} catch (ActivityNotFoundException e) {
							// A missing camera app is only logged.
							e.printStackTrace();
						}
					}
				} else {
					try {
						ContentValues values = new ContentValues();
						cameraImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						i.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);

						Uri fileUri = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? Uri.fromFile(photoFile)
								: DefaultUris.defaultUri;

						startActivityForResult(i, 1);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		});

		// After the permission check, makes sure appDirectory exists, opens ImageActivity and
		// loads an interstitial when online.
		viewFilesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT >= 23) {
					// Marshmallow+ Permission APIs
					int res = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA);
					int res1 = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
					int res2 = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
					if (res != PackageManager.PERMISSION_GRANTED || res1 != PackageManager.PERMISSION_GRANTED
							|| res2 != PackageManager.PERMISSION_GRANTED) {
						requestPermissions(new String[]{Manifest.permission.CAMERA , Manifest.permission.WRITE_EXTERNAL_STORAGE , Manifest.permission.READ_EXTERNAL_STORAGE }, 123);
					} else {
						// fine, go ahead
						Intent intent = new Intent(getApplicationContext(), ImageActivity.class);

						// mkdir creates only the last path element, so its parent must already
						// exist.
						if (!appDirectory.isDirectory()) {
							appDirectory.mkdir();
						}

						startActivity(intent);
						if (isNetworkAvailable()) {
							loadInterstitialAd();
						}
					}
				} else {
					Intent intent = new Intent(getApplicationContext(), ImageActivity.class);
					if (!appDirectory.isDirectory()) {
						appDirectory.mkdir();
					}

					startActivity(intent);
					if (isNetworkAvailable()) {
						loadInterstitialAd();
					}
				}
			}
		});

		// Runs before onCreate returns and so before any click is handled, which means photoFile
		// and appDirectory are set by the time a button runs.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			photoFile = new File(Environment.getExternalStorageDirectory(), "Aquarium photo.jpg");
		} else {
			photoFile = new File(getFilesDir(), "Aquarium photo.jpg");
		}

		appDirectory = new File(getResources().getString(R.string.app_file_path));
	}

	@Override
	public void onBackPressed() {
		// Finishes this activity directly on back.
		finish();

	}

	@Override
	public void onClick(View view) {
		// Each tile id opens its fixed store details link; an id outside the eight cases does
		// nothing.
		switch (view.getId()) {
		case R.id.ad1:
			openMarketLink("market://details?id=com.example.apps.musicplayer");
			break;

		case R.id.ad2:
			openMarketLink("market://details?id=com.example.partner.men.shirts.photos.shirt.collection");
			break;

		case R.id.ad3:
			openMarketLink("market://details?id=com.example.studio.videoplayerplay");
			break;
		case R.id.ad4:
			openMarketLink("market://details?id=com.example.studio.hanuman.app.hanumanchalisa");
			break;

		case R.id.ad5:
			openMarketLink("market://details?id=com.example.apps.profile.photo.photoframing");
			break;

		case R.id.ad6:
			openMarketLink("market://details?id=com.example.tools.password.galalock");
			break;

		case R.id.ad7:
			openMarketLink("market://details?id=com.example.apps.hoarding.photo.photoframing");
			break;

		case R.id.ad8:
			openMarketLink("market://details?id=com.example.apps.allinone.photo.photoframing");
			break;
		}
	}

	/**
	 * Volatile flag read in onAdLoaded. It starts true, so a loaded interstitial is shown at once.
	 */
	volatile boolean shouldShowAd = true;
}
