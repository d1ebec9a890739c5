/*
 * Shows spin entries fetched as a JSON array from a fixed feed URL, with ads and an update prompt.
 * onCreate sets up a Facebook banner that falls back to a StartApp banner on error, and loads an
 * interstitial that shows the moment it loads. It then starts the asynchronous feed request and
 * compares the installed version with SplashActivity.latestVersion. The feed callback fills
 * spinItems, which populateList gives to a new SpinListAdapter, and each row gets a
 * SpinItemClickListener. The two static ad fields are shared with the item and confirm listeners,
 * which destroy them before leaving.
 */
package com.zentanor.spinsandcoin.spinmaster;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.zentanor.spinsandcoin.spinmaster.config.AppConfig;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpinActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private RequestQueue requestQueue;
    /**
     * Filled by the feed callback and handed to the adapter by reference; it is created once per
     * onCreate, so a second fetchSpinList call would append to it.
     */
    private List<SpinItem> spinItems;
    private JsonArrayRequest request;
    /**
     * versionName of this package; stays null if the lookup fails.
     */
    private  String appVersion;


    /**
     * Static so the item listeners can destroy the ads before launching a deep link; each onCreate
     * replaces the previous instance.
     */
    public static InterstitialAd interstitialAd;
    public static AdView bannerAd;

    /**
     * Runs when the activity is instantiated, before onCreate, and dereferences
     * MainActivity.settings, so that must already be set; the built string stays in a local.
     */
    public SpinActivity(){
        String spinEndpoint = AppConfig.spinUrl + MainActivity.settings.getSessionToken();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_spin);

        spinItems = new ArrayList<>();

        recyclerView = findViewById(R.id.spinList);
        bannerAd = new AdView(this, getResources().getString(R.string.facebook_bannerid), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        // The banner view is attached to its container before it is asked to load.
        adContainer.addView(bannerAd);
        bannerAd.loadAd();

        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // On a Facebook banner error a StartApp banner is added to the same container in
                // its place.
                final LinearLayout bannerContainer = findViewById(R.id.banner_container);
                Banner banner = new Banner(SpinActivity.this);
                // LayoutParams: android:layout_alignParentBottom="true"
                RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                bannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                // Add StartApp Banner to a Layout
                bannerContainer.addView(banner, bannerParams);


                banner.setBannerListener(new BannerListener() {
                    @Override
                    public void onReceiveAd(View view) {
                        // The container is made visible when the fallback banner receives an ad;
                        // the other callbacks do nothing.
                        bannerContainer.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onFailedToReceiveAd(View view) {}
                    @Override
                    public void onImpression(View view) {}
                    @Override
                    public void onClick(View view) {}
                });
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {

            }
            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        bannerAd.setAdListener(adListener);

        interstitialAd = new InterstitialAd(this, getString(R.string.facebook_fullscreenid));

        // Set listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e("TAG", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e("TAG", "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e("TAG", "Interstitial ad failed to load: " + adError.getErrorMessage());
                // The StartApp interstitial is the fallback only when the remote flag is exactly
                // "true"; any other value, such as "True", skips it.
                if ("true".equals(SplashActivity.adsEnabled)){
                    StartAppAd.showAd(SpinActivity.this);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d("TAG", "Interstitial ad is loaded and ready to be displayed!");
                // The interstitial shows as soon as it loads, on top of the list.
                interstitialAd.show();

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d("TAG", "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d("TAG", "Interstitial ad impression logged!");
            }
        };
        interstitialAd.setAdListener(interstitialAdListener);

        interstitialAd.loadAd();

        // The request is asynchronous, so the version check below runs without waiting for the
        // list.
        fetchSpinList();

        try {
            // If this lookup fails, appVersion stays null. isOlder then throws
            // NullPointerException on split, which the catch below absorbs, so no prompt appears.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            // Both versions are compared part by part as whole numbers. For example, installed
            // "1.0" against latest "1.1" shows the prompt, and "1.10" against "1.9" does not. A
            // non-numeric part on either side throws and skips the prompt.
            if(isOlder(appVersion, SplashActivity.latestVersion)){
                // Back and outside taps are disabled and there is no cancel button, so Update Now
                // is the only way out; it opens appUrl and finishes this activity.
                SweetAlertDialog dialog = new SweetAlertDialog(SpinActivity.this, SweetAlertDialog.WARNING_TYPE);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.setTitleText("Update App!");
                dialog.setContentText("New Update Available Please update App!!");
                dialog.setConfirmText("Update Now");
                dialog.showCancelButton(false);
                dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog lDialog) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(SplashActivity.appUrl));
                        startActivity(browserIntent);
                        lDialog.cancel();
                        finish();
                    }
                });
                dialog.show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /** True when a dotted version is below another; a missing part counts as 0. */
    private static boolean isOlder(String installed, String latest) {
        // split takes a regex, hence the escaped dot. Example: "1.2" against "1.2.1" gives [1,2]
        // and [1,2,1]; parts 0 and 1 match, part 2 pads 0 against 1, so the result is true.
        String[] have = installed.split("\\.");
        String[] want = latest.split("\\.");
        for (int i = 0; i < Math.max(have.length, want.length); i++) {
            int a = i < have.length ? Integer.parseInt(have[i]) : 0;
            int b = i < want.length ? Integer.parseInt(want[i]) : 0;
            if (a != b) {
                return a < b;
            }
        }
        // Reached when every part matches after padding, e.g. "1.0" against "1", so equal versions
        // never prompt.
        return false;
    }

    /**
     * Shows a progress dialog and queues a GET for a JSON array. Each element needs cm_title,
     * cm_token, cm_date, cm_time and app_status. An element missing any of them is skipped by the
     * per-element catch, and the rest are still added.
     */
    public void fetchSpinList(){
        final ProgressDialog progressDialog = new ProgressDialog(SpinActivity.this);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();


//        Request
         request = new JsonArrayRequest("https://spinfeed.example/AS.json",  new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);
                        SpinItem spinItem = new SpinItem();
                        spinItem.title = jsonObject.getString("cm_title");
                        spinItem.token = jsonObject.getString("cm_token");
                        spinItem.date = jsonObject.getString("cm_date");
                        spinItem.time = jsonObject.getString("cm_time");
                        spinItem.status = jsonObject.getString("app_status");
                        spinItems.add(spinItem);
                        progressDialog.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }
                }
                progressDialog.dismiss();
                // Runs even when the array is empty or every element failed, which gives an empty
                // list.
                populateList(spinItems);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // On any request or parse error, the whole screen is replaced by the response
                // layout.
                setContentView(R.layout.response);
            }
        });

//         Add a request to the RequestQueue.
        requestQueue = Volley.newRequestQueue(SpinActivity.this);
        requestQueue.add(request);
    }

    /**
     * context must be an Activity, because the item listeners cast it to finish the screen after
     * launching a deep link.
     */
    public class SpinListAdapter extends RecyclerView.Adapter<SpinListAdapter.SpinViewHolder>{
        public Context context;
        public List<SpinItem> items;

        public SpinListAdapter(Context context, List<SpinItem> items) {
            this.context = context;
            this.items = items;
        }


        @Override
        public SpinViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself.
            return new SpinViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.blog_item, parent, false));
        }

        @Override
        public void onBindViewHolder(SpinViewHolder holder, int position) {
            final SpinItem spinItem = items.get(position);
            holder.titleView.setText(spinItem.title);
            holder.dateView.setText(spinItem.date);
            holder.timeView.setText(spinItem.time);
            // A new listener is made on each bind; the item's token becomes the campaign value
            // placed in the deep link.
            holder.itemView.setOnClickListener(new SpinItemClickListener(SpinListAdapter.this,spinItem.status, spinItem.token));

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Holds the three text views of blog_item so binding doesn't repeat findViewById.
         */
        public class SpinViewHolder extends RecyclerView.ViewHolder{
            public TextView titleView;
            public TextView dateView;
            public TextView timeView;

            public SpinViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.blogTitle);
                dateView = itemView.findViewById(R.id.blogDate);
                timeView = itemView.findViewById(R.id.blogTime);
            }

        }
    }

    /**
     * Builds a new adapter and layout manager on each call instead of updating an existing
     * adapter.
     */
    private  void populateList(List<SpinItem> spinItemList){
        SpinListAdapter adapter = new SpinListAdapter(SpinActivity.this, spinItemList);
        recyclerView.setLayoutManager(new LinearLayoutManager(SpinActivity.this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // The ads are released before super.onBackPressed takes the activity down.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Releases the static ads when the activity is destroyed without going through the item
        // listeners.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
        finish();
    }

}
