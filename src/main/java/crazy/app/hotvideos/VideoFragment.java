/*
 * Builds one category page by downloading a JSON feed and turning each entry of the chosen
 * category into a grid item. The last five entries also become slides in an image slider, and each
 * slide opens the Video activity. Display options come from the AppController application object
 * and are applied only once the feed arrives: column count, colors, the upload button, and slider
 * visibility for each orientation. The category comes from the "cat" argument, and the request
 * goes through AppController's shared Volley queue. If the request fails, a toast is shown and the
 * page stays empty.
 */
package crazy.app.hotvideos;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoFragment extends Fragment {

    /**
     * The log tag uses MainActivity's name, not this class's.
     */
    private static String TAG = MainActivity.class.getSimpleName();

    /**
     * Key into the feed's "Thumbnails" object; it is "" when the "cat" argument is absent.
     */
    private String category ;
    /**
     * Maps each caption to "imageUrl~videoUrl"; entries with a duplicate caption keep only the
     * last URLs.
     */
    HashMap<String, String> Hash_file_maps;

    SliderLayout sliderLayout;

    /**
     * This address is also the key used for the cache lookup and removal below.
     */
    private String urlJsonObj = "https://feed.example/json/data.json";
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_video, container, false);

          category  = getArguments().getString("cat", "");


        GridView gridview = (GridView) rootView.findViewById(R.id.gridview);

         // Final so that the response listener can style or hide the button later.
         final FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab_video_upload);


        // The feed request, the cache lookup and the clearing all use the one AppController queue.
        RequestQueue queue = AppController.getInstance().getRequestQueue();

        Cache cache = AppController.getInstance().getRequestQueue().getCache();
        // A cached entry is only logged here; the page is always filled from the network response.
        Cache.Entry entry = cache.get(urlJsonObj);

        if (entry != null) {

            try {
                String data = new String(entry.data, "UTF-8");
                Log.e("CACHE",data);

            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }


        }
        else {

            // Cached response doesn't exists. Make network call here
            Log.e(TAG,"Cached response doesn't exists. Make network call here");

         }


        Hash_file_maps = new HashMap<String, String>();
        sliderLayout = (SliderLayout)rootView.findViewById(R.id.slider);



        //jsonParsing
        AppController.getInstance().getRequestQueue().getCache().remove(urlJsonObj);
        // This clears every cached response of the shared queue, not only this feed, so the
        // request below must go to the network.
        AppController.getInstance().getRequestQueue().getCache().clear();
        Hash_file_maps.clear();
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, urlJsonObj, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        // The page may have left its activity before the feed arrived.
                        if (!isAdded()) {
                            return;
                        }

                        try {


                            List<ItemObject> data = new ArrayList<>();
                            String ImageUrl ,TabId , VideoUrl, Caption,Duration,Views;

                            // Expected shape: an object "Thumbnails" holding one array per
                            // category, each element having TabId, ImageUrl, VideoUrl, Caption,
                            // Duration and Views. A missing key throws JSONException, which is
                            // caught below.
                            JSONObject object = response.getJSONObject("Thumbnails");
                            // Parser the Array
                            JSONArray videos = object.getJSONArray(category);

                            // Marks where the slider entries start: with 8 videos counter is 3, so
                            // indexes 3 to 7 become slides; with 3 videos it is -2, so every video
                            // does.
                            int counter = videos.length()-5;

                            // Loop the Array
                            for(int i = 0; i < videos.length(); i++){


                                JSONObject video = (JSONObject) videos.get(i);
                                TabId = video.getString("TabId") ;
                                ImageUrl = video.getString("ImageUrl") ;
                                VideoUrl = video.getString("VideoUrl") ;
                                Caption = video.getString("Caption") ;
                                Duration = video.getString("Duration");
                                Views = video.getString("Views");

                                // TabId arrives as a string and is parsed to an int for the grid
                                // item.
                                data.add(new ItemObject(Integer.parseInt(TabId), Caption, VideoUrl, ImageUrl,Duration,Views));

                                //Slider imageview

                                if(i >= counter){

                                    // Slider Link
                                    Hash_file_maps.put(Caption,ImageUrl+"~"+VideoUrl);



                                }

                                Log.e(TAG, TabId + " " + ImageUrl + " " + VideoUrl+ " " + Caption);


                            }

                            // Slider

                            for(String name : Hash_file_maps.keySet()){

                                TextSliderView textSliderView = new TextSliderView(getContext());
                                // initialize a SliderLayout
                                textSliderView
                                        .description(name)
                                        .image(Hash_file_maps.get(name).split("~")[0])
                                        .setScaleType(BaseSliderView.ScaleType.CenterInside)
                                        .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                            @Override
                                            public void onSliderClick(BaseSliderView slider) {


                                                // Slides always pass tab id "0", while the video
                                                // address is read back from the slide's own bundle.
                                                Intent i = new Intent(getActivity(), Video.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                String tabId = "0";
                                                i.putExtra("videoUrl", slider.getBundle().get("extra").toString());
                                                i.putExtra("tabId", tabId);
                                                startActivity(i);

                                            }
                                        });

                                //add your extra information
                                textSliderView.bundle(new Bundle());
                                // Storing the video URL in the slide's bundle lets the shared
                                // click listener recover it from whichever slide was tapped.
                                textSliderView.getBundle().putString("extra",Hash_file_maps.get(name).split("~")[1]);
                                sliderLayout.addSlider(textSliderView);
                            }
                            //Grid

                            final AppController appController = (AppController)getActivity().getApplication();
                            CustomAdapter customAdapter = new CustomAdapter(getActivity(),data, appController);

                            if (appController.hide_upload){
                                fab.hide();
                            }

                            if (appController.upload_color !=null) {
                                // upload_color is stored without '#', so "FF5722" becomes
                                // "#FF5722".
                                fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#" + appController.upload_color)));
                            }

                            // Only the value "small" changes the button; any other value keeps the
                            // default size.
                            if (appController.upload_size.equals("small")) {
                                fab.setSize(FloatingActionButton.SIZE_MINI);
                            }

                            // Slider Layout Visibility
                            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                if (appController.hide_rotation_h){
                                    sliderLayout.setVisibility(View.GONE);
                                }else{
                                    sliderLayout.setVisibility(View.VISIBLE);
                                    sliderLayout.setPresetTransformer(SliderLayout.Transformer.Accordion);
                                    sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                                    sliderLayout.setCustomAnimation(new DescriptionAnimation());
                                    sliderLayout.setDuration(3000);
                                    sliderLayout.setBackgroundColor(Color.parseColor("#"+appController.app_background_color));
                                }

                            } else {
                                if(appController.hide_rotation_v){
                                    sliderLayout.setVisibility(View.GONE);
                                }else{
                                    sliderLayout.setVisibility(View.VISIBLE);
                                    sliderLayout.setPresetTransformer(SliderLayout.Transformer.Accordion);
                                    sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                                    sliderLayout.setCustomAnimation(new DescriptionAnimation());
                                    sliderLayout.setDuration(3000);
                                    sliderLayout.setBackgroundColor(Color.parseColor("#"+appController.app_background_color));
                                }
                            }

                            // grid_columns is a numeric string, so "3" gives three columns.
                            gridview.setNumColumns(Integer.parseInt(appController.grid_columns));
                            gridview.setBackgroundColor(Color.parseColor("#"+appController.app_background_color));
                            gridview.setAdapter(customAdapter);


                        } catch (final JSONException e) {
                            e.printStackTrace();

                        }

                    }
                }, new Response.ErrorListener() {

            // The grid and slider stay empty; the user is told why.
            @Override
            public void onErrorResponse(VolleyError error) {
                // isAdded guards getContext, which has no context once the fragment is detached.
                if (isAdded()) {
                    Toast.makeText(getContext(), R.string.load_failed, Toast.LENGTH_LONG).show();
                }
            }
        });


        // Not caching the response, together with the clearing above, makes each page creation
        // download the feed again.
        jsObjRequest.setShouldCache(false);
        queue.add(jsObjRequest);




        // The view is returned at once, empty; the grid and slider are filled when the response
        // arrives.
        return rootView;
    }


}
