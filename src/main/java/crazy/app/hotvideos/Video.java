/*
 * Plays one streamed video whose address and tab id arrive as intent extras, while an interstitial
 * ad loads alongside it and is shown as soon as it has loaded. onCreate prepares the ad and then
 * calls showVideo, which reads the extras, shows a buffering dialog and starts playback once the
 * player is prepared. When playback completes, MainActivity is started as the root of a new task
 * and receives the same tab id back.
 */
package crazy.app.hotvideos;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

public class Video extends Activity {

    ProgressDialog pDialog;
    VideoView videoView;
    /**
     * Kept as a field because the completion listener reads it after showVideo has returned.
     */
    String tabId;

    InterstitialAd mInterstitialAdVideoClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        // The ad unit id comes from a string resource.
        String on_video_click_ad =   getResources().getString(R.string.on_video_click);

        // Load an interstitial ad; it is shown as soon as it has loaded.
        mInterstitialAdVideoClick = new InterstitialAd(this);
        mInterstitialAdVideoClick.setAdUnitId(on_video_click_ad);
        requestNewInterstitialVideoClick();

        mInterstitialAdVideoClick.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }
        });


        // Showing the ad from onAdLoaded puts it on screen as soon as it is ready, over the video.
        mInterstitialAdVideoClick.setAdListener(new AdListener() {
            public void onAdLoaded() {

                mInterstitialAdVideoClick.show();


            }
        });


        showVideo();

    }

    private void showVideo() {

        Bundle extras = getIntent().getExtras();
        // Both "videoUrl" and "tabId" must be present, since they are parsed and passed to Log.e
        // below.
        String inputString = extras.getString("videoUrl");
        tabId = extras.getString("tabId");

        Random myRandom = new Random();
        Log.e("tabId", tabId);

        Log.e("inputString", inputString);

        videoView = (VideoView) findViewById(R.id.video_player_view);
        pDialog = new ProgressDialog(this);
        pDialog.setTitle("Streaming...");
        pDialog.setMessage("Buffering...");
        pDialog.setIndeterminate(false);
        // The dialog cannot be cancelled, so it stays until onPrepared dismisses it.
        pDialog.setCancelable(false);
        pDialog.show();

        MediaController mc = new MediaController(Video.this);
        videoView.setMediaController(mc);

        // A random query parameter makes each opening use a new address, so clip.mp4 becomes
        // something like clip.mp4?random=-73412.
        videoView.setVideoURI(Uri.parse(inputString +"?random="+ String.valueOf(myRandom.nextInt())));
        videoView.requestFocus();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            // Close the progress bar and play the video
            public void onPrepared(MediaPlayer mp) {
                pDialog.dismiss();
                videoView.start();
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            public void onCompletion(MediaPlayer mp) {

                // The setFlags call below replaces this flag; CLEAR_TASK with NEW_TASK removes the
                // task's existing activities and makes MainActivity the new root.
                Intent i = new Intent(getBaseContext(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                i.setFlags(Intent.
                        FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_NEW_TASK);

                i.putExtra("tabId",tabId);
                Log.e("tabId", tabId);
                startActivity(i);


            }


        });

    }

    /**
     * A default request with no targeting options.
     */
    private void requestNewInterstitialVideoClick() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAdVideoClick.loadAd(adRequest);
    }



}
