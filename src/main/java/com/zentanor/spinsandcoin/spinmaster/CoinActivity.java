/*
 * On create it hides the title bar, adds a Facebook banner, loads an interstitial and starts the
 * feed fetch, without waiting for either ad. A banner error adds a StartApp banner to the same
 * container. An interstitial error shows a StartApp ad only when SplashActivity.adsEnabled is
 * exactly "true", and a loaded interstitial is shown at once. The feed address joins
 * AppConfig.coinUrl with MainActivity.settings' token, so MainActivity must have been created
 * earlier in the process. Parsed items go to CoinAdapter, whose rows hand each item's status and
 * token to CoinItemClickListener. Both ads are destroyed on back and on destroy.
 */
package com.zentanor.spinsandcoin.spinmaster;

import android.app.ProgressDialog;
import android.content.Context;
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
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

/**
 * Lists coin reward entries fetched as a JSON array from the config's coin feed, with the same
 * Facebook ads and StartApp fallbacks as SpinActivity.
 */
public class CoinActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    /**
     * Only fetchCoinList adds to this list, and it never clears it, so each call appends. Every
     * adapter it builds shows this same list.
     */
    private List<CoinItem> coinItems;

    /**
     * Static so the item click listeners can destroy them before leaving for the deep link.
     */
    public static InterstitialAd interstitialAd;
    /**
     * Each new CoinActivity overwrites both static fields, so destroyAds only reaches the ads of
     * the instance created last.
     */
    public static AdView bannerAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; Android rejects a request made
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_coin);

        coinItems = new ArrayList<>();
        recyclerView = findViewById(R.id.coinList);

        // Uses the placement id from the facebook_bannerid resource, with a banner 50dp high.
        bannerAd = new AdView(this, getResources().getString(R.string.facebook_bannerid), AdSize.BANNER_HEIGHT_50);
        final LinearLayout bannerContainer = findViewById(R.id.banner_container);
        bannerContainer.addView(bannerAd);
        bannerAd.loadAd();
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // The StartApp banner is added after the Facebook AdView rather than in its place,
                // so the container ends up with two children (SpinActivityTest waits for exactly
                // that).
                Banner banner = new Banner(CoinActivity.this);
                RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                bannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bannerContainer.addView(banner, bannerParams);
                banner.setBannerListener(new BannerListener() {
                    @Override
                    public void onReceiveAd(View view) {
                        // Only this callback changes the container's visibility; the Facebook
                        // banner's own onAdLoaded does nothing.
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
            public void onAdLoaded(Ad ad) {}

            @Override
            public void onAdClicked(Ad ad) {}

            @Override
            public void onLoggingImpression(Ad ad) {}
        });

        interstitialAd = new InterstitialAd(this, getString(R.string.facebook_fullscreenid));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {}

            @Override
            public void onInterstitialDismissed(Ad ad) {}

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("TAG", "Interstitial ad failed to load: " + adError.getErrorMessage());
                // The literal-first equals is case-sensitive and takes null: a flag of "True" or
                // no flag at all skips the StartApp fallback.
                if ("true".equals(SplashActivity.adsEnabled)){
                    StartAppAd.showAd(CoinActivity.this);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Shows the interstitial as soon as it loads, so it can cover the list without any
                // user action.
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {}

            @Override
            public void onLoggingImpression(Ad ad) {}
        });
        interstitialAd.loadAd();

        // Runs while both ads are still loading; the list does not depend on them.
        fetchCoinList();
    }

    /**
     * Shows a progress dialog, then fetches the coin feed. On success it fills the list; on
     * failure it replaces the whole screen with the response layout.
     */
    public void fetchCoinList(){
        // The dialog is a local and is dismissed in both the success and the error callback, so it
        // never outlives the request.
        final ProgressDialog progressDialog = new ProgressDialog(CoinActivity.this);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();

        String coinEndpoint = AppConfig.coinUrl + MainActivity.settings.getSessionToken();
        // A GET whose body must be a top-level JSON array; an HTTP error or a body that does not
        // parse as an array goes to the error listener.
        JsonArrayRequest request = new JsonArrayRequest(coinEndpoint, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // An element missing one of the five keys is skipped; the rest still load.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);
                        CoinItem coinItem = new CoinItem();
                        coinItem.title = jsonObject.getString("cm_title");
                        coinItem.token = jsonObject.getString("cm_token");
                        coinItem.date = jsonObject.getString("cm_date");
                        coinItem.time = jsonObject.getString("cm_time");
                        coinItem.status = jsonObject.getString("app_status");
                        // The item is added only after all five reads succeed, so a partly read
                        // item is dropped. The test feed's middle element throws at cm_date after
                        // its title and token were already set, which leaves two rows out of
                        // three.
                        coinItems.add(coinItem);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // An empty array still reaches this point, giving an empty list rather than the
                // response screen.
                progressDialog.dismiss();
                CoinAdapter adapter = new CoinAdapter(CoinActivity.this, coinItems);
                recyclerView.setLayoutManager(new LinearLayoutManager(CoinActivity.this));
                recyclerView.setAdapter(adapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // Swapping the whole content view removes coinList from the window; recyclerView
                // still holds the detached view, and findViewById for the list then returns null.
                setContentView(R.layout.response);
            }
        });
        // Each call builds a new request queue instead of sharing one.
        Volley.newRequestQueue(CoinActivity.this).add(request);
    }

    /**
     * Binds each CoinItem to a blog_item row. Tapping a row passes its status and token to
     * CoinItemClickListener, where the token becomes the campaign.
     */
    public class CoinAdapter extends RecyclerView.Adapter<CoinAdapter.CoinViewHolder>{
        public Context context;
        public List<CoinItem> items;

        public CoinAdapter(Context context, List<CoinItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public CoinViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Passes attachToRoot as false because RecyclerView attaches the row itself.
            return new CoinViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.blog_item, parent, false));
        }

        @Override
        public void onBindViewHolder(CoinViewHolder holder, int position) {
            CoinItem coinItem = items.get(position);
            holder.titleView.setText(coinItem.title);
            holder.dateView.setText(coinItem.date);
            holder.timeView.setText(coinItem.time);
            // The listener is set again on every bind, so a recycled row view always carries the
            // status and token of the item it now shows.
            holder.itemView.setOnClickListener(new CoinItemClickListener(CoinAdapter.this, coinItem.status, coinItem.token));
        }

        @Override
        public int getItemCount() {
            // Counts the shared list at call time, including items appended by a later fetch.
            return items.size();
        }

        public class CoinViewHolder extends RecyclerView.ViewHolder{
            public TextView titleView;
            public TextView dateView;
            public TextView timeView;

            public CoinViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.blogTitle);
                dateView = itemView.findViewById(R.id.blogDate);
                timeView = itemView.findViewById(R.id.blogTime);
            }
        }
    }

    /**
     * The null checks only cover ads that were never created. The fields are not cleared
     * afterwards, so back followed by onDestroy calls destroy on the same ads twice.
     */
    private static void destroyAds() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        // Ads are torn down before the superclass handles back, so they are gone before the
        // activity finishes.
        destroyAds();
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        destroyAds();
        super.onDestroy();
        finish();
    }
}
