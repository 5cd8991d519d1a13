/*
 * Hosts the tabbed video browser: it loads display settings and the category data over Volley,
 * then builds one tab and one VideoFragment page per key of the "Thumbnails" object. LoadInit and
 * MakeJSONObject_Request both start in onCreate and run independently, so the row switches written
 * to AppController may arrive before or after the pages exist. The ActionBar tabs and the
 * ViewPager follow each other through onPageSelected and onTabSelected. Two interstitials cover
 * app start and the upload screen, a local broadcast receiver turns pushed messages into an Alert
 * screen, and back press offers a rating dialog unless hide_rating is set.
 */
package crazy.app.hotvideos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements ActionBar.TabListener {

    /**
     * Action string the receiver is registered for in onCreate; senders must use the same string
     * on a local broadcast for it to be handled.
     */
    static final String ACTION = "crazy.app.hotvideos_FCM-MESSAGE";
    Activity activity;
    ProgressDialog progressDialog;
    AlertDialog.Builder builder;
    /**
     * Category object from the data response; SectionsPagerAdapter reads it for its count, titles
     * and fragment arguments, so the adapter must not be built before it is set.
     */
    JSONObject content;
    String dataURL;
    Intent videointent;
    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;

    /**
     * Shown from its own onAdLoaded callback, once per onCreate.
     */
    InterstitialAd mInterstitialAdOnLoad;
    /**
     * Shown before the upload screen and reloaded each time it closes.
     */
    InterstitialAd mInterstitialAdUpload;

    @Override
    public void onBackPressed() {
        // hide_rating is written by LoadInit's response, so a back press before that response
        // reads whatever value AppController already holds.
        final AppController appController = (AppController) getApplication();
        if (!appController.hide_rating) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                builder = new AlertDialog.Builder(this);
            } else {
                builder = new AlertDialog.Builder(this, -3);
            }
            builder.setTitle("Thank You");
            builder.setMessage("Thank You For Using Our Application Please Give Us Your Suggestions and Feedback ");
            // Rating sits on the negative button and quitting on the positive one; rating opens
            // the store page without finishing the activity.
            builder.setNegativeButton("RATE US", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=crazy.app.hotvideos"));
                    startActivity(intent);
                    Toast.makeText(MainActivity.this, "Thank you for your Rating", Toast.LENGTH_SHORT).show();
                }
            });
            builder.setPositiveButton("QUIT", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.show();
        } else {
            finish();
        }
    }

    /**
     * Only intents with ACTION are handled; title and message are null when the sender leaves them
     * out, and they are passed on as they are.
     */
    private BroadcastReceiver mHandler = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (ACTION.equals(action)) {
                String title = intent.getStringExtra("title");
                String message = intent.getStringExtra("message");
                Intent mIntent = new Intent(context, Alert.class);
                mIntent.putExtra("title", title);
                mIntent.putExtra("message", message);
                context.startActivity(mIntent);
            }

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mHandler);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(this).registerReceiver(mHandler, new IntentFilter(ACTION));
        setContentView(R.layout.activity_main);

        activity = this;

        // Its response is delivered on the main thread some time after onCreate has returned.
        LoadInit();
        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.ad_app_id));
        String on_app_load_ad = getResources().getString(R.string.on_app_load);
        String on_upload_click_ad = getResources().getString(R.string.on_upload_click);
        mInterstitialAdOnLoad = new InterstitialAd(this);
        mInterstitialAdOnLoad.setAdUnitId(on_app_load_ad);
        requestNewInterstitialOnLoad();
        // The launch ad is shown whenever it finishes loading, even if the user has already begun
        // browsing.
        mInterstitialAdOnLoad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mInterstitialAdOnLoad.show();
            }
        });
        mInterstitialAdUpload = new InterstitialAd(this);
        mInterstitialAdUpload.setAdUnitId(on_upload_click_ad);
        // Closing the upload ad reloads it for the next tap and then opens the upload screen, the
        // same pattern as downloads in CustomAdapter.
        mInterstitialAdUpload.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitialUpload();
                ShowUploadScreen();
            }
        });

        requestNewInterstitialUpload();

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // Deletes Picasso's disk cache folder on every launch, so thumbnails are fetched again;
        // the returned result is not used.
        clearImageDiskCache();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        // Not cancelable, so the screen stays blocked until the data request succeeds or fails;
        // both paths dismiss it.
        progressDialog.setCancelable(false);
        MakeJSONObject_Request(actionBar);
    }

    private void requestNewInterstitialUpload() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAdUpload.loadAd(adRequest);
    }

    private void requestNewInterstitialOnLoad() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAdOnLoad.loadAd(adRequest);
    }

    /**
     * Copies each init field into AppController in order; getString and getBoolean throw
     * JSONException on a missing key, and the catch then skips every later field and the tab
     * colour.
     */
    private void LoadInit() {
        JsonObjectRequest InitReq = new JsonObjectRequest("https://content.example/json/master/init.json", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.v("LOG", response.toString(4));
                            JSONObject initJson = response.getJSONObject("init");
                            AppController appController = (AppController) getApplication();
                            appController.data_source = initJson.getString("data_source");
                            dataURL = initJson.getString("data_source");
                            appController.grid_columns = initJson.getString("grid_columns");
                            appController.app_background_color = initJson.getString("app_background_color");
                            appController.hide_upload = initJson.getBoolean("hide_upload");
                            appController.hide_download = initJson.getBoolean("hide_download");
                            appController.hide_ads = initJson.getBoolean("hide_ads");
                            appController.hide_rating = initJson.getBoolean("hide_rating");
                            appController.hide_views = initJson.getBoolean("hide_views");
                            appController.hide_duration = initJson.getBoolean("hide_duration");
                            appController.app_tab_back_color = initJson.getString("app_tab_back_color");
                            appController.hide_video_name = initJson.getBoolean("hide_video_name");
                            appController.hide_rotation_h = initJson.getBoolean("hide_rotation_h");
                            appController.hide_rotation_v = initJson.getBoolean("hide_rotation_v");
                            appController.download_color = initJson.getString("download_color");
                            appController.download_size = initJson.getString("download_size");
                            appController.upload_color = initJson.getString("upload_color");
                            appController.upload_size = initJson.getString("upload_size");

                            ActionBar actionBar = getSupportActionBar();
                            // app_tab_back_color is a hex string without the hash, applied to the
                            // tab strip once it arrives.
                            actionBar.setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#" + appController.app_tab_back_color)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Failure is only logged; AppController keeps the values it already had.
                Log.e("Error: ", String.valueOf(error.getMessage()));
            }
        });

        AppController.getInstance().addToRequestQueue(InitReq, "initReq");
    }

    /**
     * Shows the blocking dialog, fetches the data object and, on success, builds the pager and its
     * tabs from the Thumbnails keys in names() order.
     */
    private void MakeJSONObject_Request(final ActionBar actionBar) {
        progressDialog.show();
        String url = "https://content.example/json/master/data.json";
        // Creating volley request obj
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                Log.e("-------------", response.toString());
                try {

                    Log.e("----", String.valueOf(response.getJSONObject("Thumbnails").length()));
                    // Only the Thumbnails object is kept; each key becomes one tab, so keys "hot"
                    // and "new" give two tabs titled HOT and NEW.
                    content = response.getJSONObject("Thumbnails");
                    for (int i = 0; i < response.getJSONObject("Thumbnails").names().length(); i++) {

                        Log.v("TAG", "key = " + response.getJSONObject("Thumbnails").names().getString(i));
                    }

                    // The pager adapter is created only after content is set, since getCount reads
                    // content.length().
                    mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
                    mViewPager = ((ViewPager) findViewById(R.id.pager));
                    mViewPager.setAdapter(mSectionsPagerAdapter);
                    mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                        @Override
                        public void onPageSelected(int position) {
                            actionBar.setSelectedNavigationItem(position);
                        }
                    });

                    // Each tab has this activity as its listener, so choosing a tab moves the
                    // pager and swiping the pager selects the tab.
                    for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
                        actionBar.addTab(
                                actionBar.newTab()
                                        .setText(mSectionsPagerAdapter.getPageTitle(i))
                                        .setTabListener(MainActivity.this));
                    }



                    // A tabId extra, for example "2", selects the third tab; a missing key
                    // defaults to "0", and a value that fails to parse is caught and only logged.
                    Bundle extras = getIntent().getExtras();
                    if (extras != null) {
                        try {
                            String tabId = extras.getString("tabId", "0");
                            ActionBar.Tab tab = actionBar.getTabAt(Integer.parseInt(tabId));
                            actionBar.selectTab(tab);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error no tabs are built, so the screen stays empty after the load_failed
                // toast.
                progressDialog.dismiss();
                Toast.makeText(MainActivity.this, R.string.load_failed, Toast.LENGTH_LONG).show();
            }
        });

// Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "jsonReq");
    }

    /**
     * Returns true only if the picasso-cache folder existed and all of it was deleted; it returns
     * false when the folder is absent.
     */
    public boolean clearImageDiskCache() {
        boolean result = false;
        File cache = new File(getApplicationContext().getCacheDir(), "picasso-cache");
        if (cache.exists() && cache.isDirectory()) {
            result = deleteDir(cache);
        }
        return result;
    }

    /**
     * Deletes depth-first so each folder is empty before its own delete; it stops at the first
     * entry that can't be removed and returns false, leaving the rest in place.
     */
    public static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item opens the comingsoon screen and returns false, so the selection is
        // still passed on for normal handling.
        if (id == R.id.action_settings) {
            Intent upload = new Intent(this, comingsoon.class);
            startActivity(upload);
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * v's tag must be a CustomAdapter.ViewHolder, as on a row view set up by getView, or the cast
     * in ShowVideoScreen fails.
     */
    public void onclick_open(View v) {
        ShowVideoScreen(v);
    }

    public void ShowVideoScreen(View v) {
        final CustomAdapter.ViewHolder listViewHolder = (CustomAdapter.ViewHolder) v.getTag();
        String videoURL = String.valueOf(listViewHolder.videoUrl.getText());
        Log.e("videoURL-----------", videoURL);
        // The tabId extra is the row's tab number as text, read from the thumbnail's res1 tag.
        videointent = new Intent(this, Video.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String tabId = String.valueOf(listViewHolder.thumbnail.getTag(R.string.res1));
        Log.e("videoURL", videoURL);
        videointent.putExtra("videoUrl", videoURL);
        videointent.putExtra("tabId", tabId);
        startActivity(videointent);
    }

    public void OnClick_Upload(View v) {

        // The upload ad is shown only if it has loaded; otherwise the upload screen opens
        // directly.
        if (mInterstitialAdUpload.isLoaded()) {
            mInterstitialAdUpload.show();
        } else {
            ShowUploadScreen();
        }
    }

    public void ShowUploadScreen() {
        Intent upload = new Intent(this, comingsoon.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // This setFlags replaces the flags set on the line above and adds CLEAR_TASK, so the
        // upload screen starts a fresh task and the activities already in it are finished.
        upload.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(upload);
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // Adding the first tab fires this callback, which is why mViewPager is assigned before the
        // tab loop runs.
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    /**
     * One page per Thumbnails key in names() order; the key reaches VideoFragment as its "cat"
     * argument.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // If the key can't be read, the exception is swallowed and the fragment is returned
            // with no arguments.
            Fragment fragment = new VideoFragment();
            try {
                Bundle args = new Bundle();
                args.putString("cat", content.names().getString(position));
                fragment.setArguments(args);
            } catch (Exception e) {
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // content must be set before this is called.
            return content.length();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are the keys upper-cased in the device locale; null is returned if a key
            // can't be read.
            Locale l = Locale.getDefault();
            try {
                return content.names().getString(position).toUpperCase(l);
            } catch (Exception e) {
            }
            return null;
        }
    }
}
