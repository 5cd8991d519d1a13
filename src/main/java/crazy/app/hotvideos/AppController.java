/*
 * Holds state for the whole process. onCreate stores the instance in a static field that
 * getInstance returns, and the Volley queue is built on first use and then reused, so every
 * addToRequestQueue call feeds one queue. The public settings fields stay null or false until
 * something assigns them.
 */
package crazy.app.hotvideos;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application: holds the one Volley queue and the settings that MainActivity.LoadInit copies
 * from init.json.
 */
public class AppController extends Application {

    private static AppController mInstance;
    private RequestQueue mRequestQueue;

    public String data_source, grid_columns, app_background_color, app_tab_back_color,
            download_color, download_size, upload_color, upload_size;
    public boolean hide_upload, hide_download, hide_ads, hide_rating, hide_views, hide_duration,
            hide_video_name, hide_rotation_h, hide_rotation_v;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null if it is called before this has run.
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        // Built on the first call; every later call returns the same queue.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // The tag lets requests be found or cancelled by tag through the queue, as in Volley's
        // cancelAll(tag).
        req.setTag(tag);
        getRequestQueue().add(req);
    }
}
