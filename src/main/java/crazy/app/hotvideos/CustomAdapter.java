/*
 * Binds a list of ItemObject rows into list item views and starts a system download when a row's
 * download button is tapped. getView inflates a row only when no recycled view is given, applies
 * the show, hide, colour and size switches held on AppController, then fills the texts, thumbnail
 * and tags from the item at that position. A tap on the download button stores the row's URL in
 * the shared mp4URL field, then either shows the download interstitial, whose close callback calls
 * processDownload, or calls processDownload at once. processDownload queues the file with
 * DownloadManager, and a background thread polls its status and posts it to a progress dialog on
 * the UI thread.
 */
package crazy.app.hotvideos;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CustomAdapter extends BaseAdapter {
    public static final int progress_bar_type = 0;
    AppController appController;
    /**
     * Last URL picked by a download tap; onAdClosed reads it after the ad, so any later tap made
     * before the ad closes replaces the URL that gets downloaded.
     */
    String mp4URL;
    /**
     * One interstitial serves every download tap in this adapter; it is reloaded when it closes so
     * a later tap can find an ad ready again.
     */
    InterstitialAd mInterstitialAdDownload;
    private Context context;
    private List<ItemObject> listStorage;
    private LayoutInflater layoutinflater;

    /**
     * The context must be a MainActivity, because the polling thread in processDownload casts it
     * to post progress updates; the list is held by reference, and each call reads it afresh.
     */
    public CustomAdapter(Context context, List<ItemObject> customizedListView, AppController appController) {
        this.context = context;
        layoutinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listStorage = customizedListView;
        this.appController = appController;

        // The ad unit id comes from string resources, and the first load starts here so an ad may
        // be ready by the first tap.
        String on_download_click_ad = context.getResources().getString(R.string.on_download_click);
        mInterstitialAdDownload = new InterstitialAd(context);
        mInterstitialAdDownload.setAdUnitId(on_download_click_ad);
        requestNewInterstitialDownload();
        // Closing the ad both queues a fresh ad load and starts the deferred download for mp4URL.
        mInterstitialAdDownload.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitialDownload();
                processDownload(mp4URL);

            }
        });
    }

    private void requestNewInterstitialDownload() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAdDownload.loadAd(adRequest);
    }

    @Override
    public int getCount() {
        // Row count follows the list size, so an empty list shows no rows.
        return listStorage.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer rather than the ItemObject, so getItem(3)
        // yields 3.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder listViewHolder;
        // Child lookups and the AppController switches run only when a new row is inflated; a
        // recycled view brings its holder back through its tag.
        if (convertView == null) {
            listViewHolder = new ViewHolder();
            convertView = layoutinflater.inflate(R.layout.video_list, parent, false);
            listViewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.video_thumbnail);
            listViewHolder.videoName = (TextView) convertView.findViewById(R.id.video_name);
            // Because these switches are applied only at inflate time, a flag changed later in
            // AppController reaches recycled rows only once new rows are inflated.
            if (appController.hide_video_name) {
                listViewHolder.videoName.setVisibility(View.GONE);
            }
            listViewHolder.videoUrl = (TextView) convertView.findViewById(R.id.video_duration);
            listViewHolder.videoDownload = (FloatingActionButton) convertView.findViewById(R.id.fab_video_download);
            if (appController.hide_download) {
                listViewHolder.videoDownload.hide();
            }

            // download_color is a hex string kept without the hash, so "FF0000" becomes "#FF0000";
            // parseColor throws on a malformed value.
            if (appController.download_color != null) {
                listViewHolder.videoDownload.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#" + appController.download_color)));
            }
            // download_size must be non-null here; any value other than "small" keeps the button's
            // default size.
            if (appController.download_size.equals("small")) {
                listViewHolder.videoDownload.setSize(FloatingActionButton.SIZE_MINI);
            }
            listViewHolder.videoLength = (TextView) convertView.findViewById(R.id.video_length);
            listViewHolder.videoViews = (TextView) convertView.findViewById(R.id.video_views);
            if (appController.hide_duration) {
                listViewHolder.videoLength.setVisibility(View.GONE);
            }
            if (appController.hide_views) {
                listViewHolder.videoViews.setVisibility(View.GONE);
            }
            convertView.setTag(listViewHolder);
        } else {
            listViewHolder = (ViewHolder) convertView.getTag();
        }

        Log.e("path", listStorage.get(position).getVideoImage());

        // The thumbnail loads in the background into the holder's ImageView, using the image path
        // of the row now at this position.
        Picasso.with(context).load(listStorage.get(position).getVideoImage()).into(listViewHolder.thumbnail);
        listViewHolder.videoName.setText(listStorage.get(position).getVideoName());
        // ShowVideoScreen reads the video URL back from this view's text.
        listViewHolder.videoUrl.setText(listStorage.get(position).getVideoUrl());
        listViewHolder.videoLength.setText(listStorage.get(position).getDuration());
        listViewHolder.videoViews.setText(listStorage.get(position).getViews());

        // Tags keyed by resource ids carry the image path and tab number on the thumbnail;
        // playVideo and MainActivity.ShowVideoScreen read res1 back as the tabId extra.
        listViewHolder.thumbnail.setTag(R.string.res0, listStorage.get(position).getVideoImage());
        listViewHolder.thumbnail.setTag(R.string.res1, listStorage.get(position).getTab());
        // The download button's tag is also videoUrl; the click handler turns it into the URL
        // to fetch.
        listViewHolder.videoDownload.setTag(listStorage.get(position).getVideoUrl());
        // Every row shares the one onClick_download listener, so the tag, not the position, tells
        // it which URL to fetch.
        listViewHolder.videoDownload.setOnClickListener(onClick_download);
        return convertView;
    }

    /**
     * Each call queues one download and starts one polling thread; an exception while parsing or
     * queuing, such as a URI scheme the request rejects, is shown as a toast with its message.
     */
    private void processDownload(String url) {

        try {
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(url);
            final DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setDescription("Downloads");
            // The finished file is offered to the media scanner, and the system notification stays
            // visible after completion.
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The enqueue id is the only handle the polling thread uses to find this download
            // again.
            final Long reference = dm.enqueue(request);

            // progress bar
            final ProgressDialog pDialog = new ProgressDialog(context);
            pDialog.setMessage("Downloading file. " + uri.getLastPathSegment() + "\nPlease wait...");
            pDialog.setTitle(context.getResources().getString(R.string.app_name));
            pDialog.setIndeterminate(false);
            pDialog.setMax(100);
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Cancelling the dialog only hides it; the download and its polling thread carry on.
            pDialog.setCancelable(true);
            pDialog.show();

            // change progress message and set value
            new Thread(new Runnable() {

                @Override
                public void run() {

                    boolean downloading = true;

                    // Stops on SUCCESSFUL or FAILED, or once the download is removed. A paused or
                    // pending download keeps this thread querying with no delay.
                    while (downloading) {
                        final DownloadManager.Query q = new DownloadManager.Query();
                        q.setFilterById(reference);

                        Cursor cursor = dm.query(q);
                        // No row once the download is removed, e.g. cancelled from its notification.
                        if (!cursor.moveToFirst()) {
                            cursor.close();
                            return;
                        }
                        long bytes_downloaded = cursor.getLong(cursor
                                .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        long bytes_total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        // Status is read before progress, so the pass that sees the end still
                        // posts the final percentage and message before the loop stops.
                        if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                            downloading = false;
                        }

                        // The multiply is done in long so large files don't overflow int.
                        // 30,000,000 × 100 is about 3e9, above Integer.MAX_VALUE. Example:
                        // 5,000,000 of 20,000,000 bytes gives 25. A total of 0 (not known yet) gives 0.
                        final int dl_progress = bytes_total == 0 ? 0 : (int) ((bytes_downloaded * 100L) / bytes_total);

                        // The message is built while the cursor is open, because the UI runnable
                        // runs later, after the cursor has been closed at the end of this pass.
                        final String downloadStatus = statusMessage(cursor);

                        ((MainActivity) context).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                pDialog.setProgress(dl_progress);
                                pDialog.setMessage(downloadStatus);

                            }
                        });
                        cursor.close();
                    }

                }
            }).start();

        } catch (Exception ex) {
            Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The cursor must already sit on a row; a status outside the five listed cases falls to the
     * default text.
     */
    private String statusMessage(Cursor c) {
        String msg;

        switch (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
            case DownloadManager.STATUS_FAILED:
                msg = "Download failed!. Tap outside to close this download screen.";
                break;

            case DownloadManager.STATUS_PAUSED:
                msg = "Download paused!";
                break;

            case DownloadManager.STATUS_PENDING:
                msg = "Download pending!";
                break;

            case DownloadManager.STATUS_RUNNING:
                msg = "Download in progress!";
                break;

            case DownloadManager.STATUS_SUCCESSFUL:
                msg = "Download complete, check Downloads app! Tap outside to close this download screen.";
                break;

            default:
                msg = "Download is nowhere in sight. Tap outside to close this download screen.";
                break;
        }

        return msg;
    }

    public View.OnClickListener onClick_download = new View.OnClickListener() {
        public void onClick(View v) {
            // The tag is set in getView from the row's videoUrl.
            mp4URL = v.getTag().toString();

            // The ad is shown only once it has loaded; otherwise the download starts straight
            // away, so a missing ad never holds it back.
            if (mInterstitialAdDownload.isLoaded()) {
                mInterstitialAdDownload.show();
            } else {
                processDownload(mp4URL);
            }
        }
    };

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            playVideo(v);
        }
    };

    /**
     * v's tag must be a ViewHolder, as set on the row root in getView; the row's URL text and tab
     * number go to the Video screen as extras.
     */
    private void playVideo(View v) {
        ViewHolder listViewHolder = (ViewHolder) v.getTag();
        Intent intent = new Intent(context, Video.class);
        String videoURL = String.valueOf(listViewHolder.videoUrl.getText());
        String tabId = String.valueOf(listViewHolder.thumbnail.getTag(R.string.res1));
        Log.e("videoURL", videoURL);
        intent.putExtra("videoUrl", videoURL);
        intent.putExtra("tabId", tabId);
        context.startActivity(intent);
    }

    /**
     * Cached child views of one row, stored as the row view's tag; MainActivity also reads it to
     * open a video.
     */
    static class ViewHolder {
        ImageView thumbnail;
        TextView videoName;
        TextView videoUrl;
        TextView videoViews;
        TextView videoLength;
        FloatingActionButton videoDownload;
    }
}
