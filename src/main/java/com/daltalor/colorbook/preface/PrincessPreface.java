/*
 * Princess edition of the preface: it sets the analytics tag and ad network, supplies the ad unit
 * id that loadInterstitial reads, and on layout publishes its page ids through PageSettings.
 */
package com.daltalor.colorbook.preface;

import com.daltalor.colorbook.princess.R;

import ads.AdConfig;

import widgets.PageSettings;

public class PrincessPreface extends ColorBookCorePreface {
    @Override
    public final void initAnalyticsTag() {
        AdConfig.analyticsTag = "Coloring_Princess";
        AdConfig.adNetwork = "house_ads";
    }

    @Override
    public final void setAdUnitId() {
        adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    }
    /**
     * PageSettings.pageIds receives this array itself, not a copy.
     */
    @Override public final void setPrefaceLayout() {
        setContentView(R.layout.new_preface);
        PageSettings.pageIds = pageIds;
    }

    /**
     * Ascending but not contiguous; for example, 2004 is followed by 2006.
     */
    public static final int[] pageIds = new int[] {
            2001,2002,2003,2004,2006,2008,2009,2010,2011,2012,2013,2014,2015,2016,2018,2020,2021,2022,2023,2024
            ,2026 ,2027,2028 ,2031,2032 ,2034,2035 ,2036,2038 ,2039,2040,2041,2042,2043 ,
            2044,2045,2046  ,2047,2048 ,2049,2050  ,2051 ,2053 ,2054 ,
            2055,2056 , 2057,    2058 , 2059,   2060 , 2061 ,  2062,
            2063 ,2064,  2065, 2066,      2067,  2068   ,     2069
    };

    @Override
    public final void onSetupHook() {
        // Nothing to set up for this edition
    }
}
