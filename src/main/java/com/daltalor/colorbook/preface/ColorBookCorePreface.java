/*
 * Front screen that takes a chosen canvas to the painter, with an interstitial ad in between when
 * one is loaded and ads are enabled. The canvas button opens CanvasPickerActivity for request 100.
 * onActivityResult keeps the returned name in pendingCanvasName and calls startPaintor, which
 * either hands the activity to interstitialAd or opens ColorBookPaintor. InterstitialAdListener is
 * attached to each loaded ad; when the ad ends it clears interstitialAd, loads the next one and
 * calls startPaintor again. initAds sets adUnitId before loadInterstitial reads it.
 */
package com.daltalor.colorbook.preface;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.daltalor.colorbook.contour_picker.CanvasPickerActivity;
import com.daltalor.colorbook.gallery.ColorBookThumbnailActivity;
import com.daltalor.colorbook.paintor.ColorBookPaintor;
import com.daltalor.colorbook.princess.R;
import com.daltalor.studio.paintcore.preface.Preface;

import ads.AdManager;

import m2.e;
import m2.i_2;

import settings.AdSettings;

import w2.a_2;
import w2.b_2;

public class ColorBookCorePreface extends Preface {

    /**
     * Ad unit id passed to the interstitial load. It stays null here unless a subclass's
     * setAdUnitId assigns it, as PrincessPreface does.
     */
    public String adUnitId;
    public String pendingCanvasName; // To hold the name of the canvas after being chosen from the picker

    /**
     * Time of the last accepted canvas-button tap, in milliseconds. The starting value of 0 lets
     * the first tap through.
     */
    public long lastClickTime = 0;
    @Override
    public final void startPaintor(String aCanvasName) {
        // This branch ignores aCanvasName and does not open the painter. InterstitialAdListener
        // later clears interstitialAd and calls startPaintor with pendingCanvasName, and that call
        // takes the else branch.
        if (interstitialAd != null && AdSettings.isAdEnabled()) {
            interstitialAd.e(ColorBookCorePreface.this);
        } else {
            Intent intent = new Intent();
            intent.setAction("New Paint");
            intent.putExtra("canvas_name", aCanvasName);
            intent.setClass(ColorBookCorePreface.this, ColorBookPaintor.class);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.preface_button_doodle_on_canvas) {
            long now = System.currentTimeMillis();
            // Taps within 3000 ms of the last accepted one are dropped. If a tap was accepted at
            // 10000, a tap at 12500 is ignored and one at 13000 opens the picker.
            if (now - lastClickTime >= 3000) { // 3 second cooldown
                lastClickTime = now;
                Intent canvasIntent = new Intent();
                canvasIntent.setAction("New Paint");
                canvasIntent.setClass(ColorBookCorePreface.this, CanvasPickerActivity.class);
                startActivityForResult(canvasIntent, 100); // Launch for result
            }
        } else {
            // Let parent handle other buttons
            super.onClick(v);
        }
    }

    @Override
    public final void initAds() {
        if (AdSettings.firstLaunchTime == 0) {
            AdSettings.firstLaunchTime = System.currentTimeMillis();
        }
        if (AdSettings.lastAdShownTime == 0) {
            AdSettings.lastAdShownTime = System.currentTimeMillis();
        }
        // setAdUnitId must run before loadInterstitial, which reads adUnitId.
        setAdUnitId();
        AdSettings.adIntervalMillis = 2 * 60 * 1000;
        // Backdates lastAdShownTime by one full 120000 ms interval, replacing the value set above.
        // At now = 1000000 it becomes 880000.
        AdSettings.lastAdShownTime = System.currentTimeMillis() - AdSettings.adIntervalMillis + 0 * 1000;
        loadInterstitial();
        AdManager.configure(
                ColorBookCorePreface.this.getApplicationContext(),
                5 * 60 * 1000,
                3 * 60 * 1000
        );
        onAdsInitialized();
    }
    public void setAdUnitId(){
    }
    public final void loadInterstitial() {
        // Cleared first so that while a load is pending, startPaintor goes straight to the
        // painter.
        interstitialAd = null;
        e adRequest =
                new e(
                        new e.a_2()
                );

        a_2.b(this, adUnitId, adRequest, new b_2() {
            /**
             * The ad was loaded successfully.
             * @param newAd the loaded interstitial ad
             */
            @Override
            public final void k(Object newAd) {
                // Only a loaded ad becomes interstitialAd. Its listener reloads after every show
                // or failed show.
                interstitialAd = (a_2) newAd;
                interstitialAd.c(new InterstitialAdListener(ColorBookCorePreface.this));
            }

            /**
             * The ad failed to load.
             * @param error the cause of the failure
             */
            @Override
            public final void i(i_2 error){
                Log.i("KaleidooPreface",error.b);
                // No retry here. With interstitialAd null, startPaintor launches the painter
                // directly.
                interstitialAd = null;
            }
        });
    }
    @Override public void setPrefaceLayout(){ setContentView(R.layout.colorbook_preface); }
    @Override public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) { // 100 is from CanvasPickerActivity
            // Stored before startPaintor because InterstitialAdListener reopens this canvas after
            // the ad.
            pendingCanvasName = data.getStringExtra("canvas_name"); // Save for ad dismiss
            startPaintor(pendingCanvasName);
        }
    }
    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override public final void onDestroy() { super.onDestroy(); }
    @Override public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request 1 is logged, one line per permission with the grant result at the same
        // index.
        switch (requestCode){
            case 1:
                for(   int i=0;i<permissions.length;i++){
                    Log.i("MainActivity","申请的权限为："+permissions[i]+",申请结果："+grantResults[i]);
                }
                break;
        }
    }
    @Override public final void onStart() { super.onStart(); }
    @Override public final void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setClass(this, ColorBookThumbnailActivity.class);
        // onActivityResult here acts only on request 100, so request 2 is left to the super call.
        startActivityForResult(intent, 2);
    }
}
