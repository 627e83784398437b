/*
 * Menu screen of the painting app: it starts the mobile ads SDK and wires its buttons to a blank
 * Paintor canvas, a picked photo, the drawing gallery, the store's publisher page or a rate
 * dialog. Back shows a quit dialog instead of closing. onCreate must run first, because it creates
 * adGrid and adGridAdapter, and onResume binds and refreshes them. The rated flag and the click
 * counter live in the activity's own preferences and are reloaded on each resume. Subclasses
 * change the layout, analytics tag and post-ad setup through the public hook methods.
 */
package com.daltalor.studio.paintcore.preface;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.daltalor.colorbook.princess.R;
import com.daltalor.studio.paintorcore.paintor.Paintor;
import com.google.android.gms.internal.ads.bb0;
import com.google.android.gms.internal.ads.o10;
import com.google.android.gms.internal.ads.pr;
import com.google.android.gms.internal.ads.ua0;
import com.google.android.gms.internal.ads.ys;

import app.gallery.PickerActivity;

import grid.GridConfig;

import interstitial.InterstitialManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ads.AdConfig;
import ads.AdManager;
import ads.AppAdsAdapter;
import ads.MarketUtils;

import m2.m_2;

import t2.q2_2;
import t2.r;
import t2.r2_2;
import t2.s2_2;
import t2.t2_2;

import w2.a_2;

public class Preface extends Activity implements View.OnClickListener
{
    /**
     * Request code for the photo chooser; onActivityResult acts on it only when the result is
     * RESULT_OK.
     */
    private final static int SELECT_PHOTO = 400;
    public GridView adGrid;
    /**
     * Mirrors the persisted "israted" flag: it is reloaded in onResume and onKeyDown, and
     * openRatePage sets it true.
     */
    public boolean rated = false;
    /**
     * Loaded from preferences in every onResume and saved after each more-games click, so the
     * count carries across restarts.
     */
    public int moreGameClicks;
    public AppAdsAdapter adGridAdapter;
    public a_2 interstitialAd;

    /**
     * Empty hook that onAdsInitialized calls last, after the ad grid exists, so subclasses can
     * extend setup.
     */
    public void onSetupHook() {}

    public void openGallery()
    {
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setClass(Preface.this, PickerActivity.class);
        // Explicit class target, so only PickerActivity handles this pick.
        startActivityForResult(i, 2);
    }

    /**
     * An override must still end by calling onAdsInitialized, because onResume dereferences adGrid
     * and adGridAdapter and only initAdGrid assigns them.
     */
    public void initAds()
    {
        AdManager.init(this.getApplicationContext(), 600000, 60000);
        onAdsInitialized();
    }

    public void onAdsInitialized()
    {
        initAdGrid();
        onSetupHook();
    }

    public final void initAdGrid()
    {
        // Needs setContentView to have run already, which onCreate ensures by calling
        // setPrefaceLayout before initAds; the layout must contain this id or the calls below
        // throw NullPointerException.
        adGrid = (GridView) findViewById(R.id.app_ads_grid);
        adGridAdapter = new AppAdsAdapter(this);
        adGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The adapter's items are cast to Integer and unboxed as icon ids, so a null item
                // would throw here.
                Preface.this.startBrowserActivity((Integer) adGridAdapter.getItem(position));
            }
        });
        // The grid starts hidden; onResume only attaches the adapter and sets the column count.
        adGrid.setVisibility(View.GONE);
    }

    private void startBrowserActivity(int icon)
    {
        AdConfig config = new AdConfig();
        for (int i = 0; i < config.apps.length; i++)
        {
            if (config.apps[i].id == icon)
            {
                break;
            }
        }
        // The static tag is assigned before openApp is called and stays set afterwards.
        AdConfig.adSource = "icon_ads";
        config.openApp(this, icon);
    }

    /**
     * Overridable so a subclass can use another layout, which must still contain every id looked
     * up without a null check, that is every button except doodle_on_photo.
     */
    public void setPrefaceLayout()
    {
        setContentView(R.layout.preface);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this comes before
        // setPrefaceLayout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Fullscreen is applied on every store except Amazon.
        if (!MarketUtils.isAmazonMarket(this))
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // True only when getMarket returns exactly "GOOGLE_MARKET", since compareTo gives 0 only
        // for equal strings.
        AdConfig.isGoogleMarket = MarketUtils.getMarket(this).compareTo("GOOGLE_MARKET") == 0;
        setPrefaceLayout();

        // initialize the mobile ads sdk
        AdInitCallback initCallback = new AdInitCallback();
        t2_2 settingManager = t2_2.c();
        boolean startInit = false;
        // Under the lock on a, the first caller that finds neither c nor d set claims setup by
        // setting c and queues its callback. Later callers that find c set only queue theirs, and
        // once d is set b() runs instead, so while c stays set the block below is skipped.
        synchronized (settingManager.a)
        {
            if (settingManager.c)
            {
                settingManager.b.add(initCallback);
            }
            else if (!settingManager.d)
            {
                settingManager.c = true;
                settingManager.b.add(initCallback);
                startInit = true;
            }
            else
            {
                settingManager.b();
            }
        }
        // Only the caller that set c gets here; the setup runs under a second lock, e, after the
        // first lock is released.
        if (startInit)
        {
            synchronized (settingManager.e)
            {
                // A RemoteException from these two calls goes to bb0.h with a message, and setup
                // continues with pr.b.
                try
                {
                    settingManager.a(this);
                    settingManager.f.z3(new s2_2(settingManager));
                    settingManager.f.Q0(new o10());
                }
                catch (RemoteException e)
                {
                    bb0.h("MobileAdsSettingManager initialization failed", e);
                }
                pr.b(this);
                // Three paths: if ys.a.d() and the pr.A8 flag are both true, q2_2 runs on ua0.a;
                // otherwise, if ys.b.d() and the flag hold, r2_2 runs on ua0.b; otherwise e(this)
                // runs synchronously on this thread.
                if ((Boolean) ys.a.d() && (Boolean) r.d.c.a(pr.A8))
                {
                    bb0.b("Initializing on bg thread");
                    ua0.a.execute(new q2_2(settingManager, this));
                }
                else if ((Boolean) ys.b.d() && (Boolean) r.d.c.a(pr.A8))
                {
                    ua0.b.execute(new r2_2(settingManager, this));
                }
                else
                {
                    bb0.b("Initializing on calling thread");
                    settingManager.e(this);
                }
            }
        }

        ArrayList<String> testDeviceIds = new ArrayList<>();

        String TEST_GOOGLE_FREE_DEVICE_HASHED_ID[] =
        {
            "F0EC309EAEC5F565466AAECD6428D43D",
        };

        List<String> deviceList = Arrays.asList(TEST_GOOGLE_FREE_DEVICE_HASHED_ID);

        testDeviceIds.clear();
        if (deviceList != null)
        {
            testDeviceIds.addAll(deviceList);
        }
        Object requestConfiguration = m_2.b;

        // setup control callbacks and button callbacks
        Button button = (Button) findViewById(R.id.preface_button_doodle_on_canvas);
        button.setOnClickListener(this);

        button = (Button) findViewById(R.id.preface_button_doodle_on_photo);
        // Only this button is null-checked, so the layout may omit it; the other buttons and the
        // rate image are dereferenced directly.
        if (button != null)
        {
            button.setOnClickListener(this);
        }

        button = (Button) findViewById(R.id.preface_button_gallery);
        button.setOnClickListener(this);
        button = (Button) findViewById(R.id.preface_button_more_games);
        button.setOnClickListener(this);
        ImageView image = (ImageView) findViewById(R.id.preface_button_rate);
        image.setOnClickListener(this);

        // initialize ads
        initAds();

        // Reads numColumns from the PaintingThumbnailGallery style; if the style does not set it,
        // getInt falls back to 3.
        TypedArray styledAttrs = obtainStyledAttributes(R.style.PaintingThumbnailGallery, new int[]{ android.R.attr.numColumns, android.R.attr.padding });
        GridConfig.columnCount = styledAttrs.getInt(0, 3);
        // Returns the TypedArray for reuse, so it must not be read after this line.
        styledAttrs.recycle();

        initAnalyticsTag();

        // Interstitial ads
        try
        {
            // Any exception from init or load is printed and swallowed, so onCreate still
            // completes without interstitials.
            InterstitialManager.init(this);
            InterstitialManager.getInstance().load();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void initAnalyticsTag()
    {
        // Overridable; the value goes into a static on AdConfig on each onCreate, so the most
        // recently created instance sets it.
        AdConfig.sourceTag = "DJS";
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onDestroy()
    {
        // Saved to the named "ads_status" file rather than the activity's own preferences, so it
        // can be read by that name elsewhere; commit writes synchronously before destruction
        // continues.
        int index = AdManager.currentAppIndex;

        SharedPreferences settings = getSharedPreferences("ads_status", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("current_app_index", index);
        editor.commit();
        interstitialAd = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.preface_button_doodle_on_canvas)
        {
            // doodle on a new blank canvas
            startPaintor("New Blank Canvas");
        }
        else if (v.getId() == R.id.preface_button_doodle_on_photo)
        {
            // doodle on an existing photo
            Intent photoPickerIntent = new Intent();
            photoPickerIntent.setType("image/*");
            photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
            // The chooser lets the user pick from any app that returns an image; the result comes
            // back to onActivityResult under SELECT_PHOTO.
            startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Picture"), SELECT_PHOTO);
        }
        else if (v.getId() == R.id.preface_button_more_games)
        {
            // go to market and bring up the other apps published by you
            moreGameClicks++;
            // The incremented count is committed at once, so a crash before onResume does not lose
            // the click.
            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("moregame_click_number", moreGameClicks);
            editor.commit();

            MarketUtils.getMarket(this).compareTo("GOOGLE_MARKET");
            // Amazon builds open the Amazon store; all other builds get a market: search intent.
            if (MarketUtils.isAmazonMarket(this))
            {
                Uri uri = Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.example.kidsapp&showAll=1");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(goToMarket);
            }
            else
            {
                Uri uri = Uri.parse("market://search?q=pub:Example Publisher");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(goToMarket);
            }
        }
        else if (v.getId() == R.id.preface_button_gallery)
        {
            // open the drawing gallery
            openGallery();
        }
        else if (v.getId() == R.id.preface_button_rate)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.preface_rate_title);
            // The negative handler is empty because AlertDialog dismisses itself on any button
            // click.
            builder.setMessage(R.string.preface_rate_msg).setCancelable(true).setNegativeButton(R.string.preface_rate_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, @SuppressWarnings("unused") int id)
                {
                }
            }).setPositiveButton(R.string.preface_rate, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, @SuppressWarnings("unused") int id)
                {
                    // Preface.this is needed because inside the anonymous listener, this refers to
                    // the listener.
                    openRatePage(Preface.this);
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent)
    {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // Other request codes, including 2 from openGallery, and cancelled picks fall through with
        // no action.
        if (requestCode == SELECT_PHOTO && resultCode == RESULT_OK)
        {
            // open the picked photo in the painting activity
            Uri data = imageReturnedIntent.getData();
            Intent startpainting = new Intent();
            // Paintor receives the action string "Doodle On Photo" and the picked content URI as
            // its data.
            startpainting.setAction("Doodle On Photo");
            startpainting.setData(data);
            startpainting.setClass(this, Paintor.class);
            startActivity(startpainting);
        }
    }

    // always starts a blank canvas, whatever action is passed
    public void startPaintor(String action)
    {
        Intent startpainting = new Intent();
        startpainting.setAction("New Blank Canvas");
        startpainting.setClass(this, Paintor.class);
        startActivity(startpainting);
    }

    // Called when hardware button pressed
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the key-down (ACTION_DOWN) of Back is handled here. Other keys go to super, which
        // tells whether it handled them.
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            // The assignment inside the condition refreshes rated from "israted", and only users
            // who have not rated go on toward the rate prompt.
            if (!(rated = getPreferences(MODE_PRIVATE).getBoolean("israted", false)))
            {
                if (getPreferences(MODE_PRIVATE) != null)
                {
                    boolean show = true;
                    // 15 * 60 * 1000 = 900000; a total of exactly 900000 still hides the prompt,
                    // while 900001 allows it.
                    if (Paintor.totalSessionTime <= 15 * 60 * 1000)
                    {
                        show = false;
                    }

                    if (show)
                    {
                        // ask-rate-time defaults to 0, so the first check passes because
                        // currentTimeMillis is far above 600000. After that the prompt needs more
                        // than 10 minutes since it was last shown: asked at T, it is next eligible
                        // at T+600001 ms.
                        long time = getPreferences(MODE_PRIVATE).getLong("ask-rate-time", 0);
                        show = false;
                        if ((System.currentTimeMillis() - time) > 10 * 60 * 1000)
                        {
                            show = true;
                            time = System.currentTimeMillis();
                            SharedPreferences settings = getPreferences(MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            // Stored only when the dialog is about to show, so checks that show
                            // nothing don't push the next prompt back.
                            editor.putLong("ask-rate-time", time);
                            editor.commit();
                        }

                        if (show)
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(R.string.preface_quit_title);

                            builder.setMessage(R.string.preface_quit_rate_msg).setCancelable(true).setNegativeButton(R.string.preface_quit_yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, @SuppressWarnings("unused") int id)
                                {
                                    // Yes finishes the activity, the neutral button only dismisses
                                    // the dialog, and the positive button opens the store through
                                    // openRatePage and leaves the activity running.
                                    Preface.this.finish();
                                }
                            }).setNeutralButton(R.string.preface_quit_cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, @SuppressWarnings("unused") int id)
                                {
                                }
                            }).setPositiveButton(R.string.preface_quit_rate, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, @SuppressWarnings("unused") int id)
                                {
                                    openRatePage(Preface.this);
                                }
                            });

                            AlertDialog alert = builder.create();
                            alert.show();
                            // Returning true consumes the key, so the plain quit dialog below is
                            // skipped and super never sees this Back press.
                            return true;
                        }
                    }
                }
            }

            // Fallback when the rate prompt was not shown: every Back press shows this two-button
            // quit dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.preface_quit_title);

            builder.setMessage("").setCancelable(true).setPositiveButton(R.string.preface_quit_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, @SuppressWarnings("unused") int id)
                {
                    Preface.this.finish();
                }
            }).setNegativeButton(R.string.preface_quit_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, @SuppressWarnings("unused") int id)
                {
                }
            });

            AlertDialog alert = builder.create();
            alert.show();

            // Consumes Back, so the activity finishes only through the Yes button.
            return true;

        }

        return super.onKeyDown(keyCode, event);
    }

    // try to open the app on market for rating
    public static void openRatePage(Preface preface)
    {
        // rated is set true before the launch and saved at the end whatever happens, because the
        // empty catch swallows any launch failure; a failed launch therefore still counts as
        // rated.
        preface.rated = true;
        AdConfig config = new AdConfig();
        // An application context is not an Activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK, which both paths set.
        Context context = preface.getApplicationContext();

        try
        {
            if (MarketUtils.isAmazonMarket(context))
            {
                Uri uri = Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + context.getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(goToMarket);
            }
            else
            {
                // The referrer suffix from AdConfig is appended directly after the package name.
                Uri uri = Uri.parse("market://details?id=" + context.getPackageName() + AdConfig.getReferrerSuffix());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(goToMarket);
            }
        }
        catch (Exception e)
        {
        }

        // Written to the given activity's own preferences, the same file onResume and onKeyDown
        // read "israted" from, so the next resume hides the rate icon.
        SharedPreferences settings = preface.getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("israted", preface.rated);
        editor.commit();
    }

    @Override
    public final void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        ImageView image = (ImageView) findViewById(R.id.preface_button_rate);
        // The rate icon is visible only for users who have not rated and whose total session time
        // is above 900000; in every other case it is GONE.
        if (!(rated = getPreferences(MODE_PRIVATE).getBoolean("israted", false)))
        {
            if (Paintor.totalSessionTime > 15 * 60 * 1000)
            {
                image.setVisibility(View.VISIBLE);
            }
            else
            {
                image.setVisibility(View.GONE);
            }
        }
        else
        {
            image.setVisibility(View.GONE);
        }

        Button button = (Button) findViewById(R.id.preface_button_more_games);
        if (getPreferences(MODE_PRIVATE) != null)
        {
            button.setVisibility(View.GONE);
        }

        // Relies on initAdGrid having run in onCreate. refresh comes before getCount so the column
        // count matches the refreshed items and every item sits in one row: 4 items give 4
        // columns.
        adGrid.setAdapter(adGridAdapter);
        adGridAdapter.refresh();
        adGrid.setNumColumns(adGridAdapter.getCount());

        // Reloaded on each resume so that a count saved earlier in this process or in a previous
        // run is the base for the next increment.
        moreGameClicks = getPreferences(MODE_PRIVATE).getInt("moregame_click_number", 0);
    }

    @Override
    public final void onStop()
    {
        super.onStop();
    }

}
