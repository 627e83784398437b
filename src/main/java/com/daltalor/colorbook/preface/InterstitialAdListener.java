package com.daltalor.colorbook.preface;

import android.util.Log;

import androidx.fragment.app.m_2;

import ads.AdManager;

import settings.AdSettings;

/**
 * Callbacks set on each loaded interstitial. Every end state clears interstitialAd and requests a
 * new load.
 */
public final class InterstitialAdListener extends m_2 {
    public final ColorBookCorePreface owner;
    public InterstitialAdListener(ColorBookCorePreface owner) {
        super(0);
        this.owner = owner;
    }

    /**
     * The ad was shown.
     */
    @Override
    public final void l() {
        Log.d("TAG", "The ad was shown.");
    }

    /**
     * The ad failed to show.
     */
    @Override
    public final void j() {
        // Cleared before reloading so startPaintor falls back to direct launch until the next ad
        // arrives.
        owner.interstitialAd = null;

        owner.loadInterstitial();

        // Open the canvas that was picked, as a dismissed ad does
        String canvasName = owner.pendingCanvasName;
        if (canvasName != null) {
            owner.startPaintor(canvasName);
        }
        Log.d("TAG", "The ad failed to show.");
    }

    /**
     * The ad was dismissed.
     */
    @Override
    public final void e() {
        owner.interstitialAd = null;
        // Both cooldown stamps are taken at dismissal time.
        AdManager.nextAdTime = System.currentTimeMillis() + AdManager.adCooldownMillis;

        Log.i("Ads", "ins - show");
        AdSettings.lastAdShownTime = System.currentTimeMillis();

        owner.loadInterstitial();

        // Open the canvas that was picked before the ad was shown
        String canvasName = owner.pendingCanvasName;
        // interstitialAd was cleared above, so this opens the painter instead of going back to an
        // ad.
        if (canvasName != null) {
            owner.startPaintor(canvasName);
        }
        Log.d("TAG", "The ad was dismissed.");
    }
}
