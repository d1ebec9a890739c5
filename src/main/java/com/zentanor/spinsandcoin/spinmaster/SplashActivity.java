/*
 * Checks connectivity, fetches a remote JSON configuration, then opens MainActivity. When no
 * network is connected, a warning appears instead, and its only button closes this screen.
 * ConfigFetchTask reads the configuration on a background thread and writes it into the static
 * fields here and into AppConfig, which activities such as SpinActivity read later. onPostExecute
 * moves on whether or not the fetch worked, so the defaults stay in place after a failure.
 */
package com.zentanor.spinsandcoin.spinmaster;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.facebook.ads.AudienceNetworkAds;
import com.zentanor.spinsandcoin.spinmaster.config.AppConfig;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    private Handler handler;

    /**
     * Defaults stay until the configuration fetch overwrites them; the flags are strings, and
     * SpinActivity compares adsEnabled with the exact string "true".
     */
    public static String adsEnabled = "true";
    public static String appAdsEnabled = "true";
    public static String latestVersion = "1.0";
    public static String appUrl = "https://play.google.com/store/apps/details?id=";
    public static String privacyUrl = "https://privacy.example/policy.html";

    /**
     * True as soon as any network reports CONNECTED; a missing service or a null network list
     * counts as offline.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (connectivityManager!=null) {
            NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
            if (networkInfos != null) {
                for (NetworkInfo networkInfo : networkInfos) {
                    if (networkInfo.getState() == NetworkInfo.State.CONNECTED){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_splash);
        // Initialises the Audience Network SDK before any later activity creates Facebook ads.
        AudienceNetworkAds.initialize(this);
        // The instance is discarded, so only what the constructor does matters here.
        new AppConfig(this);

        try {
            // Offline, MainActivity is never reached: OK only finishes this screen, with no retry.
            if (isNetworkAvailable()){
                new ConfigFetchTask().execute();
            }
            else {
                SweetAlertDialog dialog = new SweetAlertDialog(SplashActivity.this, SweetAlertDialog.WARNING_TYPE);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setTitleText("OOps!");
                dialog.setContentText("Network Not Available! Please Check your Internet Connection!!");
                dialog.setConfirmText("OK");
                dialog.showCancelButton(false);
                dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog lDialog) {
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

    @SuppressLint("StaticFieldLeak")
    public class ConfigFetchTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                StringBuilder sb = new StringBuilder();
                try {
                    // AppConfig.baseUrl followed by the demo string resource; if these don't form
                    // a valid URL, MalformedURLException skips the fetch.
                    URL url = new URL(AppConfig.baseUrl + getString(R.string.demo));
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    String line;
                    // Lines are joined without separators, which is harmless for JSON because raw
                    // newlines only appear as whitespace between tokens.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    reader.close();
                    urlConnection.disconnect();
                    if(sb.toString()!=null){
                        // An empty or non-JSON body throws JSONException here, so every default is
                        // left as it was.
                        JSONObject jsonObject = new JSONObject(sb.toString());
                        // Keys are read in order, and the first missing key throws. Fields
                        // assigned before it keep their new values and later ones keep their
                        // defaults. For example, a body without "ads" updates only latestVersion,
                        // appUrl and privacyUrl.
                        latestVersion = jsonObject.getString("version");
                        appUrl = jsonObject.getString("appurl");
                        privacyUrl = jsonObject.getString("ppurl");
                        adsEnabled = jsonObject.getString("ads");
                        appAdsEnabled = jsonObject.getString("appads");
                        AppConfig.spinUrl = jsonObject.getString("spinurl");
                        AppConfig.coinUrl = jsonObject.getString("coinurl");
                        AppConfig.userId = jsonObject.getString("userid");
                        AppConfig.proAdsImage = jsonObject.getString("ProAdsImg");
                        AppConfig.proAdsTitle = jsonObject.getString("ProAdsTitle");
                        AppConfig.proAdsDesc = jsonObject.getString("ProAdsDesc");
                        AppConfig.proAdsUrl = jsonObject.getString("ProAdsUrl");
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }catch (Exception e){
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);

            // onPostExecute runs on the main thread after doInBackground returns, on success or
            // after a caught failure, so MainActivity opens in both cases; the zero delay still
            // posts the start to the message queue.
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    finish();
                }
            },0);

        }
    }

}
