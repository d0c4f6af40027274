/*
 * Shows the entries of MainActivity.appDirectory in a grid and opens LastAndFinalActivity for the
 * tapped one. The paths live in a static list; LoadImagesTask clears it on the UI thread, lists
 * the folder in the background, and appends each path back on the UI thread before notifying the
 * adapter once at the end. A native ad is requested only when a network is connected; otherwise
 * its container is hidden.
 */
package velmeria.flower.photo.photoframing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.File;
import java.util.ArrayList;

public class ImageActivity extends Activity {
    /**
     * Set to the most recently created instance in onCreate.
     */
    public static Activity currentActivity;
    /**
     * Static, so it outlives the activity; the grid position sent to LastAndFinalActivity indexes
     * into it.
     */
    public static ArrayList<String> imagePaths = new ArrayList<>();
    ImageAdapter adapter;
    LinearLayout nativeAdLayout;
    LoadImagesTask loadTask;
    volatile boolean isActive = true;
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
            Intent myIntent = new Intent(ImageActivity.this, LastAndFinalActivity.class);
            // The path and the position refer to the same entry of imagePaths.
            myIntent.putExtra("IMG_PATH", imagePaths.get(position));
            myIntent.putExtra("pos", position);
            ImageActivity.this.startActivity(myIntent);
        }
    };

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // False when there is no active network; otherwise the network must be both available and
        // connected.
        return  connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected();
    }
    @Override
    public void onBackPressed() {
        // Opens MainActivity before the default back handling finishes this activity.
        startActivity(new Intent(this,MainActivity.class));
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewfiles);
        currentActivity = this;
        this.nativeAdLayout = (LinearLayout) findViewById(R.id.nativead);
        if (isNetworkAvailable()) {
            NativeExpressAdView adView = (NativeExpressAdView)findViewById(R.id.adView1);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        else
            nativeAdLayout.setVisibility(View.GONE);

        GridView gridView = (GridView) findViewById(R.id.gridview);
        this.adapter = new ImageAdapter(this);
        gridView.setAdapter(this.adapter);
        // The task starts after the adapter is attached, so its closing notifyDataSetChanged
        // refreshes the grid.
        this.loadTask = new LoadImagesTask(this.adapter);
        this.loadTask.execute();
        gridView.setOnItemClickListener(this.itemClickListener);
    }

    public class ImageAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        public ImageAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        public String getPath(int index) {
            return ImageActivity.imagePaths.get(index);
        }

        void clearPaths() {
            ImageActivity.imagePaths.clear();
        }

        void addPath(String path) {
            ImageActivity.imagePaths.add(path);
        }

        @Override
        public int getCount() {
            return ImageActivity.imagePaths.size();
        }

        @Override
        public Object getItem(int position) {
            return getPath(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A new cell caches its ImageView as a tag under R.id.myImage, so recycled cells skip
            // findViewById.
            if (view == null) {
                view = this.inflater.inflate(R.layout.grid_viewfiles, parent, false);
                view.setTag(R.id.myImage, view.findViewById(R.id.myImage));
            }
            ((ImageView) view.getTag(R.id.myImage)).setImageURI(Uri.fromFile(new File(getPath(position))));
            return view;
        }
    }

    public class LoadImagesTask extends AsyncTask<Void, String, Void> {
        File folder;
        ImageAdapter adapter;

        public LoadImagesTask(ImageAdapter adapter) {
            this.adapter = adapter;
        }

        /**
         * Runs on the background thread and publishes every entry of the folder, files and
         * subfolders alike, as an absolute path.
         */
        protected Void listFilePaths(Void... voids) {
            for (File file : this.folder.listFiles()) {
                do {
                    publishProgress(file.getAbsolutePath());
                } while (isCancelled());
            }
            return null;
        }

        /**
         * Runs on the UI thread after all paths are added and refreshes the grid once.
         */
        protected void finishLoading(Void result) {
            this.adapter.notifyDataSetChanged();
            super.onPostExecute(result);
        }

        /**
         * Runs on the UI thread, so the shared list is changed only there; only the first element
         * is used because each publish passes a single path.
         */
        protected void addProgressPath(String... path) {
            this.adapter.addPath(path[0]);
            super.onProgressUpdate(path);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return listFilePaths(voids);
        }

        @Override
        protected void onPostExecute(Void result) {
            finishLoading(result);
        }

        @Override
        protected void onPreExecute() {
            // Reads the folder and clears old paths on the UI thread before the background listing
            // starts.
            this.folder =  MainActivity.appDirectory;
            this.adapter.clearPaths();
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(String... path) {
            addProgressPath(path);
        }
    }
}
