/*
 * Runs the drawing screen. It owns a PaintEngine model and a PaintView display, connects menu
 * icons, playback buttons and dialogs to them, and keeps brush and background settings in the
 * activity's private SharedPreferences. onCreate builds the views and posts delayedCreateTask,
 * which waits until the view has a size and then lets loadFromIntent choose a recovery file, a
 * saved painting, a movie replay, a blank canvas or a photo. The activity's interactionMode and
 * the view's interactionMode are usually changed in pairs. Saving goes through saveThen, and while
 * the saving flag is set, menus, tools and keys are ignored.
 */
package com.daltalor.studio.paintorcore.paintor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.daltalor.colorbook.princess.R;
import com.daltalor.studio.advancecolorpicker.ColorPickerActivity;
import com.google.android.gms.ads.AdView;

import m2.e;

import bitmaps.BitmapScaler;

import brushes.BrushPalette;

import ads.MarketUtils;

import engine.PaintEngine;

import history.HistoryManager;

import app.image.ImageManager;

import support.AdListenerImpl;
import support.BackgroundColorListener;
import support.DownloadClickListener;
import support.ExitSaveCallback;
import support.MenuAdapter;
import support.NewCanvasSaveCallback;
import support.SavePaintingCallback;
import support.StringUtils;

import timing.IdleTimer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Random;

public class Paintor extends
        Activity implements PaintView.PaintViewCallback,
        android.view.View.OnClickListener,
        android.view.View.OnKeyListener {
    public final String                    TAG                = "Paintor Activity";

    /**
     * Shared id of every tool icon built by createMenuIcon; onClick matches this id and reads the
     * tool's drawable id from the view's tag.
     */
    public static final int                MENU_ICON_ID       = 10000;

    public ImageManager                    fileManager;
    public PaintView                       paintView;
    /**
     * Null until findPaintingModel runs in onCreate, and set back to null in onDestroy; some
     * methods check it before use.
     */
    public PaintEngine                     painting           = null;
    /**
     * Must be assigned before onCreate reaches palette.scale. It also supplies the brush cycle
     * index and the Random used for new background colours.
     */
    public HistoryManager                  palette;
    public AdView                          adView;
    /**
     * Brush and background defaults. resetBrushDefaults sets the same values again, and
     * savePreferences and restorePreferences persist them under keys with matching names.
     */
    public int                             backgroundColor    = Color.BLACK;
    public int                             brushStyle         = 53;
    public float                           brushSize          = 8.0f;
    public int                             brushColor         = Color.RED;
    public int                             brushMode          = 6;
    public int                             brushAlpha         = 255;
    /**
     * Launch counter: onCreate reads it from "play_number" and adds one, and onDestroy writes it
     * back.
     */
    public int                             playNumber         = 0;
    public int                             brushFlow          = 255;

    /**
     * When true, resetCanvas picks a fresh background colour. The loaders set it from whether the
     * loaded painting has strokes.
     */
    public boolean                         isNewCanvas        = true;
    /**
     * Action of the launching intent; stopMovie reads it so it can finish the activity after a
     * "Movie Paint" launch.
     */
    public String                          intentAction;
    /**
     * Size of the painting bitmap in painting pixels, which can differ from the view size; see
     * resizeForDevice and fitPaintToView.
     */
    public int                             paintingWidth,
            paintingHeight;
    /**
     * Ratio of view pixels to painting pixels. It is 1 when the sizes match, 1.3333334 on large
     * screens (set by resizeForDevice), or the fit scale from fitPaintToView; menu item 60 passes
     * it to the brush settings screen.
     */
    public float                           paintScale         = 1.0f;
    /**
     * Horizontal dots per inch, captured in onCreate and used by findPaintingModel to size the
     * first brush.
     */
    public float                           xDpi;
    public float                           density;
    public MenuAdapter                     menuAdapter;
    public LinearLayout                    paintMenuBarContainer;
    public TableRow                        menuIconGrid;

    public RelativeLayout                  thumbtackMenuBar;
    public RelativeLayout                  playbackMenuBar;
    public ImageView                       menuTurnOnIcon;
    public ImageView                       menuTipsIcon;
    /**
     * A value of 1 shares JPEG and any other value shares PNG. Menu item 50 sets 2, while the
     * toolbar share button uses whatever value is held, which is 0 by default.
     */
    public int                             shareFormat;
    public TextView                        movieSpeedText;

    /**
     * Switches the window to full screen unless MarketUtils.showsStatusBar asks for the bar to
     * stay; onCreate calls it before the layout is set.
     */
    public void hideStatusBar() {
        if (!MarketUtils.showsStatusBar(this)) {
            final Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Can be overridden to find a different canvas view. It must run after setMainLayout, because
     * findViewById needs the content view.
     */
    public void findCanvasView() {
        paintView = findViewById(R.id.my_canvas);
    }

    /**
     * Can be overridden to use another layout. onCreate calls it after requestWindowFeature,
     * because the platform rejects feature requests once content is added.
     */
    public void setMainLayout() {
        setContentView(R.layout.main_lite);
    }

    /**
     * Empty hook that saveAndShare calls after writing the image file and before building the
     * share intent.
     */
    public void onSaveHook() {}

    /**
     * Empty hook called early in onCreate, before palette, the layout and the views are used.
     */
    public void onInitHook() {}

    /**
     * Empty hook that can add to the brush settings intent built for menu item 60 before it is
     * started.
     */
    public void addExtrasToIntent(Intent intent) {}

    /**
     * Scales the painting uniformly to fit inside the view and centres it. For example, a
     * 1000x2000 view and a 500x500 painting give scale min(2, 4) = 2, a half-size of 500x500, and
     * a translation of (500-500, 1000-500) = (0, 500). The same matrix goes to
     * paintView.drawMatrix, paintView.baseMatrix, its inverse in paintView.inverseMatrix, and
     * painting.viewMatrix, and all of these must stay in step.
     * When the view already matches the painting size, none of the matrices change and only
     * paintScale is reset to 1.
     */
    public void fitPaintToView() {
        int vw = paintView.getWidth();
        int vh = paintView.getHeight();
        if (vw != paintingWidth
                || vh != paintingHeight) {
            Matrix fitMatrix = new Matrix();
            float ph = paintingHeight; // image height
            float pw = paintingWidth; // image width
            // Multiplying by 1.0f forces float division, and taking the smaller ratio keeps both
            // sides inside the view.
            float scale = Math.min(vw * 1.0f / pw, vh * 1.0f / ph);

            // The half sizes are truncated to int, so the centring offset can be off by up to a
            // pixel.
            int halfWidth = (int) (pw * scale / 2f);
            int halfHeight = (int) (ph * scale / 2f);
            int cx = vw / 2;
            int cy = vh / 2;
            fitMatrix.setScale(scale, scale);
            fitMatrix.postTranslate(cx - halfWidth, cy - halfHeight);
            paintScale = scale;
            paintView.drawMatrix.set(fitMatrix);
            paintView.baseMatrix.set(fitMatrix);
            paintView.baseMatrix.invert(paintView.inverseMatrix);
            paintView.scale = scale;
            paintView.defaultScale = scale;
            painting.viewMatrix.set(fitMatrix);
        } else {
            paintScale = 1.0f;
        }
    }

    /**
     * Creates the model and sets a starting brush size from screen density: xDpi 480 gives 480 × 5
     * / 240 = 10, and xDpi 240 gives 5. restorePreferences later replaces it with the activity's
     * brushSize.
     */
    public void findPaintingModel() {
        painting = new PaintEngine(this);
        painting.brushSize = xDpi * 5.0f / 240.0f;
    }

    /**
     * Allocates the painting for w × h and reattaches the history manager and UI handler, which
     * every load path relies on. When resize returns true, the painting is cleared and, if a
     * recovery file exists, its background image is set to null. Running out of memory shows the
     * quit dialog, and any other exception is ignored.
     */
    public final void setupPaintingSize(int w, int h) {
        Log.i(TAG, StringUtils.concat("painting size: ", w, ",", h));
        try {
            boolean allocated = painting.resize(w, h);
            painting.historyManager = palette;
            painting.uiHandler = uiHandler;
            if (allocated) {
                painting.clear();
                if (hasRecoveryFile()) {
                    painting.setBackgroundImage(null);
                }
            }
        } catch (OutOfMemoryError e) {
            showOutOfMemoryDialog();
        } catch (Exception e) {}
    }

    /**
     * Hands the current painting to the file manager and saves it under the name "recovery", the
     * name loadFromIntent reloads on a blank-canvas launch. Failures are ignored so that callers
     * can go on to finish or redraw.
     */
    public final void saveRecovery() {
        try {
            fileManager.pendingPainting = painting;
            fileManager.save("recovery");
        } catch (Exception e) {}
    }

    /**
     * Loads a named painting into the existing model. On success it composes the stroke layer onto
     * the painting canvas, adopts the stored background colour, writes that colour to preferences
     * so restorePreferences keeps it, and copies the painting's size into paintingWidth and
     * paintingHeight. On failure it shows an error dialog and sets up a blank canvas sized to the
     * device, marked as new.
     */
    public void loadPainting(String filename) {
        Log.i(TAG, "load painting " + filename);

        painting.setBackgroundImage(null);
        // load painting or promotion images.
        if (fileManager.load(painting, filename)) {
            if (painting != null) {
                painting.redraw();
                // compose the stroke layer onto the painting canvas
                try {
                    Paint paint = new Paint();
                    paint.setXfermode(painting.xfermode);
                    Canvas canvas = painting.canvas;
                    // A null canvas skips the composition, and exceptions here are ignored so the
                    // load still counts as successful.
                    if (canvas != null) {
                        canvas.drawBitmap(painting.onscreenBitmap, 0.0f, 0.0f, paint);
                    }
                } catch (Exception e) {}
            }
            backgroundColor = painting.backgroundColor;
            SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
            editor.putInt("background-color", backgroundColor);
            editor.commit();
            paintingWidth = painting.width;
            paintingHeight = painting.height;
        } else {
            // Asks the VM to collect garbage before the fallback canvas allocates new bitmaps.
            System.gc();
            new AlertDialog.Builder(this).setTitle("")
            .setMessage(R.string.fail_load)
            .setNegativeButton(R.string.OK, new DoNothingClickListener())
            .create().show();
            // Fallback in a fixed order: resizeForDevice sets paintingWidth and paintingHeight,
            // which both refitCanvas and setupPaintingSize read.
            resizeForDevice();
            refitCanvas();
            setupPaintingSize(paintingWidth, paintingHeight);
            isNewCanvas = true;
        }
    }

    /**
     * Chooses the start-up content from the launching intent's action. Branch order matters: a
     * blank-canvas launch first reuses a recovery file when one exists, and gets a fresh
     * device-sized canvas only when there is none. Action names are compared ignoring case, except
     * the two photo actions, which must match exactly. Each load path sets the model's history
     * manager and UI handler again after loading.
     */
    public void loadFromIntent() {
        final Intent intent = getIntent();
        intentAction = intent.getAction();
        if (hasRecoveryFile() && intentAction.equalsIgnoreCase("New Blank Canvas")) {
            //load recovery painting
            loadPainting("recovery");
            refitCanvas();
            // A recovered painting that has strokes counts as existing work, so resetCanvas will
            // keep its background.
            isNewCanvas = (!painting.hasStrokes());
            painting.historyManager = palette;
            painting.uiHandler = uiHandler;
        } else if (intentAction.equalsIgnoreCase("Edit Paint")) {
            loadPainting(intent.getStringExtra("paint_name"));
            refitCanvas();
            isNewCanvas = (!painting.hasStrokes());
            painting.historyManager = palette;
            painting.uiHandler = uiHandler;
        } else if (intentAction.equalsIgnoreCase("Movie Paint")) {
            loadPainting(intent.getStringExtra("paint_name"));
            refitCanvas();
            painting.historyManager = palette;
            painting.uiHandler = uiHandler;
            // Starts playback through the movie tool and returns before the final full redraw.
            onToolSelected(R.drawable.btn_movie);
            return;
        } else if (intentAction.equalsIgnoreCase("New Blank Canvas")) {
            resizeForDevice();
            refitCanvas();
            setupPaintingSize(paintingWidth, paintingHeight);
            isNewCanvas = true;
        } else if (intentAction.equals("Doodle On Photo")
                || intentAction.equals("Image From Other App")) {
            // Photo launches switch to a white background and persist it before decoding, so the
            // colour is set even when decoding fails.
            Uri uri = intent.getData();
            backgroundColor = Color.WHITE;
            SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("background-color", backgroundColor);
            editor.commit();

            Bitmap image = null;
            try {
                // Decodes against the view size. Both exceptions and errors such as
                // OutOfMemoryError leave image null, and the code then falls through to the
                // blank-canvas path.
                image = loadBitmapFromUri(uri);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
            if (image != null) {
                // The painting takes the photo's own pixel size; the refitCanvas call below then
                // fits it to the view.
                paintingWidth = image.getWidth();
                paintingHeight = image.getHeight();
                // The order is size, fit, then image. setupPaintingSize can set the background
                // image to null when a recovery file exists, so setting the photo first would lose
                // it.
                setupPaintingSize(paintingWidth, paintingHeight);
                refitCanvas();
                isNewCanvas = false;
                painting.setBackgroundImage(image);
                painting.clear();
                paintView.redrawRegion(null);
                return;
            }

            // Fallback when no image could be decoded: a blank device-sized canvas, a full redraw
            // and an error dialog.
            resizeForDevice();
            refitCanvas();
            setupPaintingSize(paintingWidth, paintingHeight);
            isNewCanvas = true;
            paintView.redrawRegion(null);
            new AlertDialog.Builder(this).setTitle("")
            .setMessage(R.string.fail_load)
            .setNegativeButton(R.string.OK, new DoNothingClickListener())
            .create().show();
            return;
        }
        // Reached by the recovery, edit and blank-canvas branches and by any unmatched action; a
        // null region redraws the whole view.
        paintView.redrawRegion(null);
    }

    /**
     * Builds the screen in a fixed order: window feature before setContentView, layout before any
     * findViewById, model before the view receives it, and menu bar before the z-order calls and
     * hidePlaybackMenu use its container. The painting itself is not loaded here, because the view
     * has no size yet; delayedCreateTask is posted to do that. Display density and dpi are
     * captured into density and xDpi first, because later setup reads them.
     */
    @Override
    public void onCreate(Bundle icicle) {
        Log.i(TAG, "onCreate");
        super.onCreate(icicle);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        hideStatusBar();

        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        final int screenHeight = display.getHeight();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        displayMetrics = getApplicationContext().getResources().getDisplayMetrics();

        final int pwidth = displayMetrics.widthPixels;
        final int pheight = displayMetrics.heightPixels;
        final float screenDensity = displayMetrics.density;
        final float sdpiX = displayMetrics.xdpi;
        final float sdpiY = displayMetrics.ydpi;
        xDpi = sdpiX;
        density = screenDensity;
        String message = "The absolute width:";
        message += String.valueOf(pwidth) + "pixels\n";
        message += "The absolute heightin:";
        message += String.valueOf(pheight) + "pixels\n";

        onInitHook();

        // palette must be non-null by this line.
        palette.scale = density;

        brushMode = 1;
        setMainLayout();

        findCanvasView();

        adView = findViewById(R.id.ad);
        final RelativeLayout adBar = findViewById(R.id.ad_bar);
        adView.setAdListener(new AdListenerImpl());
        e.a_2 requestBuilder = new e.a_2();
        e request = new e(requestBuilder);
        adView.b(request);

        final RelativeLayout menuBars = findViewById(R.id.menu_bars);

        thumbtackMenuBar = findViewById(R.id.thumbtack_menu_bar);
        final ImageView thumbtackIcon = findViewById(R.id.icon_thumbtack);
        final ImageView zoomOriginalIcon = findViewById(R.id.icon_zoom_original);
        thumbtackIcon.setOnClickListener(this);
        zoomOriginalIcon.setOnClickListener(this);

        // The file manager must exist before findPaintingModel and before anything calls
        // hasRecoveryFile or loads a painting.
        fileManager = new ImageManager(this);
        findPaintingModel();
        paintView.density = density;
        paintView.setPaintViewCallback(this);
        paintView.setPainting(painting);
        paintView.setOnKeyListener(this);
        // 101 is the view mode that this class pairs with the activity's drawing mode 1.
        paintView.interactionMode = 101;

        movieSpeedText = findViewById(R.id.movie_speed);

        // Builds the icon row and assigns paintMenuBarContainer, which hidePlaybackMenu and the
        // bringToFront calls below use.
        buildMenuBar();
        menuTurnOnIcon = findViewById(R.id.menu_turnon);
        menuTurnOnIcon.setOnClickListener(this);
        menuTipsIcon = findViewById(R.id.menu_tips);

        playbackMenuBar = findViewById(R.id.playback_menu_bar);
        ImageButton fastBackwardButton = findViewById(R.id.playback_fastbackward);
        ImageButton fastForwardButton = findViewById(R.id.playback_fastforward);
        ImageButton pause = findViewById(R.id.playback_pause);
        ImageButton stop = findViewById(R.id.playback_stop);
        fastBackwardButton.setOnClickListener(this);
        fastForwardButton.setOnClickListener(this);
        pause.setOnClickListener(this);
        stop.setOnClickListener(this);
        ImageButton play = findViewById(R.id.playback_play);
        play.setOnClickListener(this);
        ProgressBar progressbar = findViewById(R.id.playback_progressbar);
        progressbar.setMax(100);
        progressbar.setProgress(0);
        progressbar.setIndeterminate(false);

        // Needs movieSpeedText and paintMenuBarContainer, both of which are found above.
        hidePlaybackMenu();

        // Each bringToFront raises a view above its siblings, so among views that share a parent,
        // the last call (the thumbtack bar) ends up on top.
        menuTurnOnIcon.bringToFront();
        paintMenuBarContainer.bringToFront();
        playbackMenuBar.bringToFront();
        thumbtackMenuBar.bringToFront();

        thumbtackMenuBar.setVisibility(View.GONE);
        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        // The stored launch count plus one; onDestroy writes it back.
        playNumber = settings.getInt("play_number", 0) + 1;
        boolean israted = settings.getBoolean("israted", false);

        // 238: playback progress, 221: hide menu tips, 254: redraw canvas
        uiHandler = new Handler() {
            // Runs on the thread that created the handler, here the main thread, so view updates
            // are allowed. Exceptions are printed and dropped so that one failing message does not
            // break later ones.
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case 238:
                            ((ProgressBar) findViewById(R.id.playback_progressbar)).setProgress(msg.arg1);
                            break;
                        case 221:
                            menuTipsIcon.setVisibility(View.GONE);
                            break;
                        case 254:
                            paintView.redrawRegion(null);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        paintView.refreshHandler = uiHandler;
        // After 500 ms the task checks the view size, because layout has usually not happened yet
        // during onCreate.
        this.uiHandler.postDelayed(delayedCreateTask, 500);
        uiHandler.sendEmptyMessageDelayed(221, 5000);
        @SuppressWarnings("unused")
        Animation growFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.menu_popup_grow_fade_in);
        @SuppressWarnings("unused")
        Animation shrinkFadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.menu_popup_shrink_fade_out);

        // Resets the activity's brush fields; onResume then overrides them from preferences when
        // any were saved.
        resetBrushDefaults();
        // Fires 5 s before IdleTimer's period ends. For example, startTime 0, duration 60000 and
        // now 20000 give 60000 − 20000 − 5000 = 35000 ms. onDestroy removes the message if it is
        // still pending.
        long delayAdvertisement = IdleTimer.startTime + IdleTimer.duration - System.currentTimeMillis() - 5000L;
        uiHandler.sendEmptyMessageDelayed(194, delayAdvertisement);
    }

    /**
     * Created in onCreate and set to null in onDestroy; the delayed tasks and the view post
     * through it.
     */
    public Handler uiHandler;
    public int screenWidth;

    /**
     * Waits for layout: while either view dimension is 0, it re-posts itself every 500 ms, and
     * then it calls loadFromIntent. Exceptions and errors are both caught, and either one ends the
     * retries, because the catch branches do not re-post.
     */
    public final Runnable     delayedCreateTask = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "delay to create painting");
            try {
                int w = paintView.getWidth();
                int h = paintView.getHeight();

                if (w == 0
                        || h == 0) {
                    uiHandler.postDelayed(delayedCreateTask, 500);
                } else {
                    loadFromIntent();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Offers save, discard or cancel before starting a new canvas. Save runs saveThen with
     * NewCanvasSaveCallback, discard resets at once, and cancel has no listener, so it only closes
     * the dialog.
     */
    public void confirmNewCanvas() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.new_canvas_title)

        .setMessage(R.string.new_canvas_text)
        .setCancelable(true)
        .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                saveThen(new NewCanvasSaveCallback(Paintor.this));
            }
        }).setNegativeButton(R.string.not_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                resetCanvas();
            }
        }).setNeutralButton(R.string.cancel, null);
        builder.create().show();
    }

    /**
     * Exit prompt with two forms. When the painting is unsaved, it offers save-and-exit, exit
     * without saving, or cancel. When the painting is saved, it offers exit (which writes the
     * recovery copy first) or cancel.
     */
    public  void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.paintor_exit_title);
        if (!painting.saved) {
            builder.setMessage(R.string.paintor_exit_notsave_msg)

            .setCancelable(true)
            .setPositiveButton(R.string.paintor_exit_save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // An empty or already saved painting closes without a save.
                    if (painting.isEmpty()) {
                        finish();
                        return;
                    }
                    if (painting.saved) {
                        finish();
                        return;
                    }
                    saveThen(new ExitSaveCallback(Paintor.this));
                }
            });

            builder.setNegativeButton(R.string.paintor_exit_nosave, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            }).setNeutralButton(R.string.paintor_exit_cancel, null);
        } else {
            builder.setMessage(R.string.paintor_exit_msg)

            .setCancelable(true)
            .setPositiveButton(R.string.paintor_exit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Writes the recovery copy before finishing, so a later blank-canvas launch
                    // can reopen this painting.
                    saveRecovery();
                    finish();
                }
            }).setNegativeButton(R.string.paintor_exit_cancel, new DoNothingClickListener());
        }
        builder.create().show();
    }

    /**
     * Returning false leaves every key on the canvas to normal dispatch, which includes onKeyDown.
     */
    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Time the last save started; showSaveDialog uses it to suppress repeated prompts.
     */
    public long lastSaveTime = 0;
    /**
     * Set by saveThen. While it is true, onOptionsItemSelected, onToolSelected and onKeyDown take
     * no action.
     */
    public boolean saving = false;

    /**
     * Starts a background save that ends in callback. The view's current mode is kept in
     * paintView.state before the view is switched to mode 105, then the saving flag and timestamp
     * are set and a progress dialog is shown; a failure to show the dialog is ignored. SaveTask is
     * an inner class of ImageManager, so it is created through the fileManager instance and run
     * with a single null URL.
     */
    public final void saveThen(final ImageManager.SaveCallback callback) {
        paintView.state = paintView.interactionMode;
        paintView.interactionMode = 105;
        saving = true;
        lastSaveTime = System.currentTimeMillis();
        this.fileManager.callback = callback;
        try {
            fileManager.progressDialog = ProgressDialog.show(fileManager.activity, "", "Saving. Please wait...", true);
        } catch (Exception e) {}
        System.gc();
        fileManager.pendingPainting = painting;
        try {
            fileManager.new SaveTask().execute(new URL[] {null});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Minimum gap in milliseconds between a save and the next save prompt.
     */
    public final long promptIntervalMs = 3000;

    /**
     * Asks before saving, but shows nothing for an empty painting or within promptIntervalMs of
     * the last save. For example, a save at 10000 ms followed by a call at 12500 ms gives 2500 ≤
     * 3000 and returns, while a call at 13001 ms shows the dialog.
     */
    public final void showSaveDialog() {
        if (painting.isEmpty()) return;
        long timeElapsed = System.currentTimeMillis() - lastSaveTime;
        if (timeElapsed <= promptIntervalMs) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.save)

        .setMessage(R.string.save_painting)
        .setCancelable(true)
        .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                saveThen(new SavePaintingCallback(Paintor.this));
            }
        }).setNegativeButton(R.string.no, null);
        builder.create().show();
    }

    /**
     * Asks the model to redo one step. The model returns the changed area; a null result, or a
     * caught exception, means there is nothing to redraw.
     */
    public final void redo() {
        Rect updateBox = null;
        try {
            updateBox = painting.redo();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (updateBox != null) {
            paintView.redrawRegion(updateBox);
        }
    }

    /**
     * Mirrors redo: only the region that the model reports as changed is redrawn.
     */
    public final void undo() {
        Rect updateBox = null;
        try {
            updateBox = painting.undo();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (updateBox != null) {
            paintView.redrawRegion(updateBox);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Persists the brush settings and removes any pending autoSaveTask while the screen is hidden.
     */
    @Override
    public final void onPause() {
        super.onPause();
        Log.i(TAG, "onPause - store preference");
        savePreferences();
        uiHandler.removeCallbacks(autoSaveTask);
    }

    /**
     * Reapplies the stored settings to the model and then redraws it. restorePreferences uses
     * painting without a null check, so painting must be set by the first resume.
     */
    @Override
    public final void onResume() {
        super.onResume();
        Log.i(TAG, "onResume - restore preference");

        restorePreferences();
        if (painting != null) {
            painting.redraw();
        }
    }

    /**
     * Wall-clock start of the current visible session, set in onStart.
     */
    public long sessionStartTime;
    /**
     * Total visible time across launches. onStart loads it from preferences and onStop adds to it;
     * it is static, so all instances share it.
     */
    public static long totalSessionTime;

    /**
     * Reloads the stored total so that onStop adds to the saved value rather than an old in-memory
     * one.
     */
    @Override
    public void onStart() {
        super.onStart();// Always call the superclass method first

        sessionStartTime = System.currentTimeMillis();

        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        totalSessionTime = settings.getLong("sesstion-time", 0);
        Log.i(TAG, "onStart:game duration " + totalSessionTime);
    }

    /**
     * Adds this session's length to the total and stores it: a stored 60000 ms plus a 15000 ms
     * session writes 75000.
     */
    @Override
    public void onStop() {
        super.onStop();// Always call the superclass method first
        long sessionTime = System.currentTimeMillis() - sessionStartTime;
        totalSessionTime += sessionTime;

        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("sesstion-time", totalSessionTime);
        editor.commit();

        Log.i(TAG, "onStop:game duration " + totalSessionTime);
    }

    /**
     * Tears down the screen. The ad view is detached from its bar, the model and file manager are
     * released and dropped, pending handler messages 192 and 194 are removed, the handler is set
     * to null, and the launch counter is saved.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();

        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        menuIconGrid = null;

        if (adView != null) {
            ((RelativeLayout) findViewById(R.id.ad_bar)).removeView(adView);
            adView.a();
            adView = null;
        }

        if (painting != null) {
            painting.release();
            painting = null;
        }
        fileManager.release();
        fileManager = null;
        paintMenuBarContainer = null;
        thumbtackMenuBar = null;
        playbackMenuBar = null;
        uiHandler.removeMessages(192);
        uiHandler.removeMessages(194);
        uiHandler = null;
        editor.putInt("play_number", playNumber);
        editor.commit();
        System.gc();
    }

    /**
     * Writes every brush and background field, together with a "pref-saved" marker that
     * restorePreferences checks. The alpha value is written under both "brush-alpha" and
     * "brush-pressure", so each call stores the same number under both keys.
     */
    public final void savePreferences() {
        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("pref-saved", "yes");
        editor.putInt("background-color", backgroundColor);
        editor.putInt("brush-style", brushStyle);
        editor.putFloat("brush-size", brushSize);
        editor.putInt("brush-color", brushColor);
        editor.putInt("brush-mode", brushMode);
        editor.putInt("brush-alpha", brushAlpha);
        editor.putInt("brush-pressure", brushAlpha);
        editor.putInt("brush-flow", brushFlow);
        editor.commit();
    }

    /**
     * Reads the saved fields only when the marker exists; otherwise the current fields are kept.
     * In both cases all values are then pushed to the model and brushScale is reset to 1.
     * "brush-pressure" is read after "brush-alpha", so it decides the final brushAlpha.
     */
    public void restorePreferences() {
        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        String pref = settings.getString("pref-saved", null);
        if (pref != null) {
            backgroundColor = settings.getInt("background-color", backgroundColor);
            brushStyle = settings.getInt("brush-style", brushStyle);
            brushColor = settings.getInt("brush-color", brushColor);
            brushSize = settings.getFloat("brush-size", brushSize);
            brushMode = settings.getInt("brush-mode", brushMode);
            brushAlpha = settings.getInt("brush-alpha", brushAlpha);
            brushAlpha = settings.getInt("brush-pressure", brushAlpha);
            brushFlow = settings.getInt("brush-flow", brushFlow);
        }

        painting.backgroundColor = backgroundColor;
        painting.brushStyle = brushStyle;
        // Style 112 paints with the background colour instead of the chosen brush colour.
        if (brushStyle != 112) {
            painting.brushColor = brushColor;
        } else {
            painting.brushColor = painting.backgroundColor;
        }
        painting.brushSize = brushSize;
        painting.brushMode = brushMode;
        painting.brushAlpha = brushAlpha;
        painting.brushFlow = brushFlow;
        painting.brushScale = 1;
    }

    /**
     * Adds a single item, share (id 50), which onOptionsItemSelected handles as a PNG share.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(Menu.NONE, 50, Menu.NONE, R.string.share).setIcon(R.drawable.ic_btn_share);

        return true;
    }

    /**
     * The dialog cannot be cancelled; its only button closes it and finishes the activity.
     */
    public void showOutOfMemoryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Sorry!")
        .setMessage(
                "Ops, game has to quit as system free memory is not enough. Please try to close a few app to free some memory, then try again.")
                .setCancelable(false)
                .setNegativeButton("OK",
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                }
                        );
        builder.create().show();
    }

    /**
     * Writes the painting bitmap to a fixed file in the file manager's root directory and offers
     * it through the share chooser. Empty paintings are skipped, and calls within 10 s of the last
     * share are ignored: a share at 20000 ms blocks further calls until after 30000 ms.
     * shareFormat 1 writes JPEG at quality 95 to coloring.jpg; any other value writes PNG to
     * kids_doodle.png, and each run overwrites the same file. A write failure sets sharedImageFile
     * to null, and any exception while building the share is printed.
     */
    public final void saveAndShare() {
        if (painting.isEmpty()) {
            return;
        }
        long periodToLastShare = System.currentTimeMillis() - lastShareTime;
        if (periodToLastShare <= 10000) return;
        // The timestamp is set before the file is written, so a failed share still starts the 10 s
        // wait.
        lastShareTime = System.currentTimeMillis();

        Bitmap image = painting.getPaintingBitmap();
        File sharedImageFile = null;
        if (image != null) {
            try {
                fileManager.progressDialog = ProgressDialog.show(fileManager.activity, "", "Saving. Please wait...", true);
            } catch (Exception e) {}
            if (shareFormat == 1) {
                sharedImageFile = new File(fileManager.rootDir + "coloring.jpg");
                try (BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(sharedImageFile))) {
                    image.compress(Bitmap.CompressFormat.JPEG, 95, stream);
                    stream.flush();
                    stream.close();
                } catch (FileNotFoundException e) {
                    Toast.makeText(fileManager.activity, "Fail to save image for share. Please check SD card.", Toast.LENGTH_SHORT).show();
                    Log.e("ImageManager", "coloring not found");
                    sharedImageFile = null;
                } catch (Exception e) {
                    Log.e("ImageManager", "coloring io error");
                    sharedImageFile = null;
                } finally {
                    // The progress dialog is dismissed whether or not the write succeeded.
                    fileManager.dismissProgress();
                }
            } else {
                sharedImageFile = new File(fileManager.rootDir + "kids_doodle.png");
                try (BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(sharedImageFile))) {
                    image.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    stream.flush();
                    stream.close();
                } catch (FileNotFoundException e) {
                    Toast.makeText(fileManager.activity, "Fail to save image for share. Please check SD card.", Toast.LENGTH_SHORT).show();
                    sharedImageFile = null;
                } catch (Exception e) {
                    sharedImageFile = null;
                } finally {
                    fileManager.dismissProgress();
                }
            }
        }
        try {
            Uri contentUri = FileProvider.a(
                    this,
                    getApplicationContext().getPackageName() + ".provider").b(sharedImageFile);
            onSaveHook();
            final Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType(shareFormat == 1 ? "image/jpeg" : "image/png");
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            // Grants read permission on the content URI so that the chosen app can open the file.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            this.startActivity(Intent.createChooser(shareIntent, "Share Painting"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles menu actions and ignores them while a save runs. Item 50 chooses PNG before asking
     * to share, 40 offers a white or black background through BackgroundColorListener, 20 shows an
     * information dialog, 100 and 110 switch between move mode and drawing (110 also resets the
     * view matrix), and 60 opens the brush settings as request 100. Every path still returns the
     * superclass result.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (saving) return super.onOptionsItemSelected(item);
        // Handle all of the possible menu actions.
        switch (item.getItemId()) {
            case 0:
                showSaveDialog();
                break;
            case 1:
                resetCanvas();
                break;
            case 50:
                shareFormat = 2;
                confirmShare();
                break;
            case 40:
                CharSequence[] colors = new CharSequence[] {
                        "White", "Black"
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Pick Background Color");
                builder.setItems(colors, new BackgroundColorListener(this, colors));
                AlertDialog alert = builder.create();
                alert.show();
                break;
            case 20:
                builder = new AlertDialog.Builder(this);
                builder.setTitle("PaintJoy Pro");
                String message = "\n";
                message += "Free version with Ads:"
                        + "\n\n"
                        + "You may click Ads to hide Ads bar and get bigger canvas."
                        + "\n\n"
                        + "\n--------------------------------------\n\n"
                + "Paid version in Google Market:" + "\n\n";
                message += "PaintJoy Pro is avaibale in Google Market now. This paid version features:"

                + "\n"
                + "1. Ads-free. It is more kid friendly and you get bigger canvas."
                + "\n"
                + "2. Six more pattern brushes"
                + "\n"
                + "3. Save both painting and drawing progress to SD card. You can enjoy the movie of all your drawings at any time you want."
                + "\n" + "4. Continue draw with your old drawings. You can work on same painting day by day."
                + "\n" + "5. Build-in gallery to select all your paintings."
                + "\n" + "\n--------------------------------------\n\n"
                + "Flickr group to share your drawing:" + "\n" + "group: PaintJoy Debut" + "\n"
                + "http://www.photos.example/groups/sharing/" + "\n" + "\n"
                + "\nContact me for your comments, suggestion, bug report. \n\t"
                + "support@mail.example";

                builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(
                        "Download",
                        new DownloadClickListener()
                        )
                        .setNegativeButton(
                                "Cancel",
                                new DoNothingClickListener()
                                );
                builder.create().show();
                break;
            case 100:
                // movement mode
                interactionMode = 3;
                paintView.interactionMode = 102;
                break;
            case 110:
                interactionMode = 1;
                paintView.interactionMode = 101;
                paintView.resetMatrix();
                break;
            case 60:
                // The intent gets no target here; only addExtrasToIntent can add to it. The result
                // comes back to onActivityResult as request 100.
                Intent intent = new Intent();
                addExtrasToIntent(intent);
                intent.putExtra("Brush Style", brushStyle);
                intent.putExtra("Brush Color", brushColor);
                intent.putExtra("Brush Size", brushSize);
                // The receiving screen gets a boolean that is true only when brushMode is 6.
                intent.putExtra("Brush Kid Mode", brushMode == 6);
                intent.putExtra("Brush Pressure", brushAlpha);
                intent.putExtra("Brush Flow", brushFlow);
                intent.putExtra("Paint Scale", paintScale);
                startActivityForResult(intent, 100);
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles results by request code: 400 is a photo background, 300 a background colour, 200 a
     * brush colour from openColorPicker, 100 brush settings from menu item 60, and 2 a painting
     * chosen by file name. A result other than OK does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 400) {
            if (resultCode != RESULT_OK) return;
            try {
                // The white background is stored before decoding, so it stays even when decoding
                // fails.
                backgroundColor = Color.WHITE;
                SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("background-color", backgroundColor);
                editor.commit();
                ParcelFileDescriptor pfd = BitmapScaler.openDescriptor(this, intent.getData());
                if (pfd != null) {
                    int wmax = painting.width;
                    int hmax = painting.height;
                    // The decoder is given the painting's current width and height, and the
                    // painting is not resized here.
                    Bitmap image = BitmapScaler.decodeScaled(pfd, wmax, hmax);
                    if (image != null) {
                        painting.setBackgroundImage(image);
                        painting.clear();
                        paintView.redrawRegion(null);
                        saveRecovery();

                        return;
                    }
                }
                Toast.makeText(this, "Sorry, fail to handle this image.", Toast.LENGTH_SHORT).show();
            } catch (OutOfMemoryError ex) {
                showOutOfMemoryDialog();
            } catch (NullPointerException ex) {
                Toast.makeText(this, "Unable to handle this image", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 300) {
            int color = Color.RED;
            if (resultCode == RESULT_OK) {
                // The red default applies only when the extra is missing.
                color = intent.getIntExtra("color-selected", Color.RED);
                backgroundColor = color;
                savePreferences();

                // Update background
                painting.setBackgroundImage(null);
                painting.backgroundColor = backgroundColor;
                painting.setBackgroundImage(null);
                painting.clear();
                paintView.redrawRegion(null);
                saveRecovery();
            }

        } else if (requestCode == 200) {
            int color = Color.RED;
            if (resultCode != RESULT_OK) return;
            color = intent.getIntExtra("color-selected", Color.RED);
            boolean kid_mode = intent.getBooleanExtra("Brush Kid Mode", false);
            brushColor = color;
            brushMode = kid_mode ? 2 : 1;
            painting.brushColor = brushColor;
            painting.brushMode = brushMode;
            painting.brushAlpha = brushAlpha ;
            savePreferences();
        } else if (requestCode == 100) {
            if (resultCode != RESULT_OK) return;

            // Missing extras fall back to style 16, red, size 10, and pressure and flow of 255.
            // For style 112 only the size is taken, and the colour, pressure and flow keep their
            // earlier values.
            brushStyle = intent.getIntExtra("Brush Style", 16);
            if (brushStyle != 112) {
                brushColor = intent.getIntExtra("Brush Color", Color.RED);
                brushSize = intent.getFloatExtra("Brush Size", 10);
                brushAlpha = intent.getIntExtra("Brush Pressure", 255);
                brushFlow = intent.getIntExtra("Brush Flow", 255);
            } else {
                brushSize = intent.getFloatExtra("Brush Size", 10);
            }

            // Only the activity fields and preferences change here; the model picks them up
            // through restorePreferences in the onResume that follows.
            savePreferences();
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle extras = intent.getExtras();
                // The current painting is saved as recovery before the chosen painting replaces
                // it.
                saveRecovery();
                String saveName = extras.getString("file_name");
                painting.setBackgroundImage(null);
                painting.clear();
                // The background colour is then read back from the model and persisted.
                fileManager.load(painting, saveName);
                paintView.invalidate();
                backgroundColor = painting.backgroundColor;
                savePreferences();
                saveName = extras.getString("file_name");
            }
        }
    }

    /**
     * For a new canvas, picks a background from BrushPalette.canvasCount, switches to drawing and
     * resets the view matrix. For existing work, it only clears the painting and redraws it.
     */
    public void resetCanvas() {
        int newbg = Color.BLACK;
        if (isNewCanvas) {
            // pick the next background: white every 10th canvas, black every 5th, random otherwise
            int count = BrushPalette.canvasCount;
            // With a count of 20 the background is white, with 15 it is black, and with 7 it is a
            // random opaque colour whose channels range from 0 to 254, because nextInt(255) never
            // returns 255.
            if (count % 10 == 0) {
                newbg = Color.WHITE;
            } else if (count % 5 == 0) {
                newbg = Color.BLACK;
            } else {
                Random random = palette.random;
                newbg = Color.argb(255, random.nextInt(255), random.nextInt(255), random.nextInt(255));
            }
            // canvasCount is static on BrushPalette, so the pattern continues across activity
            // instances.
            BrushPalette.canvasCount++;
            backgroundColor = newbg;
            interactionMode = 1;
            paintView.interactionMode = 101;
            painting.backgroundColor = newbg;
            painting.clear();
            paintView.resetMatrix();
        } else {
            painting.clear();
            paintView.redrawRegion(null);
            paintView.resetMatrix();
            interactionMode = 1;
            paintView.interactionMode = 101;
        }
    }

    /**
     * Uses the same values as the field initializers; onResume later overrides them from
     * preferences if any were saved.
     */
    public void resetBrushDefaults() {

        backgroundColor = Color.BLACK;

        brushSize = 8;

        brushColor = Color.RED;

        brushMode = 6;
        brushAlpha = 255;
        brushStyle = 53;
        brushFlow = 255;

    }

    /**
     * Sets the painting size from the view, so it needs a laid-out view. When the longer side
     * exceeds 1500 px, the painting is smaller than the view by a factor of 1.3333334: a 1080×1920
     * view gives about 810×1440 painting pixels (truncated by the int cast), and the touch
     * tolerance is set to 8. Otherwise the painting and view sizes match and paintScale stays 1.
     */
    public void resizeForDevice() {
        int w = paintView.getWidth();
        int h = paintView.getHeight();
        paintScale = 1.0f;
        int maxDimen = Math.max(w, h);
        if (maxDimen > 1500) {
            // scale logical painting size to real device resolution.
            paintScale = 1.3333334f;
            paintingWidth = (int) (w / paintScale);
            paintingHeight = (int) (h / paintScale);
            Log.i(TAG, "HD device. painting size is " + paintingWidth + "x" + paintingHeight);
        } else {
            paintingWidth = w;
            paintingHeight = h;
        }
        if (maxDimen > 1500) {
            paintView.setTouchTolerance(8);
        }
    }

    /**
     * Runs the tool picked in the menu bar and is ignored while saving. New asks about saving only
     * when the painting is neither empty nor saved; brush and colour first return to drawing mode
     * if needed; share requires a non-empty painting.
     */
    public void onToolSelected(int id) {
        if (saving) return;
        if (id == R.drawable.btn_new) {
            if (interactionMode != 1) {
                interactionMode = 1;
                paintView.interactionMode = 101;
            }

            if (painting.isEmpty()) {
                resetCanvas();
                return;
            }
            if (painting.saved) {
                resetCanvas();
            } else {
                confirmNewCanvas();
            }
        } else if (id == R.drawable.btn_brush) {
            if (interactionMode != 1) {
                interactionMode = 1;
                paintView.interactionMode = 101;
                paintView.redrawRegion(null);
            } else {
                // cycle through the 15 brush styles
                int index = palette.brushIndex;
                // The style applied is the one at the old index, and the stored index wraps to 0
                // when it reaches 15. For example, with brushIndex 14, style 14 is applied and
                // brushIndex becomes 0. Mode and alpha return to their defaults.
                palette.brushIndex = index + 1;
                if (palette.brushIndex >= 15) {
                    palette.brushIndex = 0;
                }
                brushStyle = HistoryManager.brushStyles[index];
                brushMode = 6;
                brushAlpha = 255;
                painting.brushStyle = brushStyle;
                painting.brushSize = brushSize;
                painting.brushMode = brushMode;
                painting.brushAlpha = 255;
            }
        } else if (id == R.drawable.btn_color) {
            if (interactionMode != 1) {
                interactionMode = 1;
                paintView.interactionMode = 101;
                paintView.redrawRegion(null);
            }
            openColorPicker();
        } else if (id == R.drawable.btn_movie) {
            // Before playback starts, the tips icon and edit menu are hidden and the view matrix
            // is reset.
            menuTipsIcon.setVisibility(View.GONE);
            paintMenuBarContainer.setVisibility(View.GONE);
            paintView.resetMatrix();
            startMovie();
        } else if (id == R.drawable.btn_undo) {
            undo();
        } else if (id == R.drawable.btn_redo) {
            redo();
        } else if (id == R.drawable.btn_eyedropper) {
            setEyedropperMode(true);
        } else if (id == R.drawable.btn_save) {
            showSaveDialog();
        } else if (id == R.drawable.btn_share) {
            if (!painting.isEmpty()) {
                confirmShare();
            }
        }
    }

    /**
     * Sets the colour on both the activity and the model, and sets the model's brush mode to 1
     * without changing the activity's brushMode.
     */
    public void setBrushColor(int color) {
        brushColor = color;
        painting.brushColor = color;
        painting.brushMode = 1;
    }

    /**
     * Opens the colour picker with the current brush colour and alpha; the chosen colour comes
     * back as request 200.
     */
    public final void openColorPicker() {
        Intent intent = new Intent();
        intent.setClass(this, ColorPickerActivity.class);
        intent.putExtra("for_brush", true);
        intent.putExtra("current_color", brushColor);
        intent.putExtra("current-alpha", brushAlpha);
        startActivityForResult(intent, 200);
    }

    /**
     * Time of the last share, used by saveAndShare's 10 s guard.
     */
    public long  lastShareTime = 0;

    /**
     * Inflates one icon for menuAdapter entry id. Both the icon and its frame get MENU_ICON_ID and
     * the adapter item as their tag, but only the icon listens for clicks. onClick casts that tag
     * to Integer and passes it to onToolSelected, so getItem must return an Integer drawable id.
     */
    public final View createMenuIcon(int id) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        float scale = getResources().getDisplayMetrics().density;
        View menuIcon = inflater.inflate(R.layout.menu_icon, null);

        ImageView iconView = menuIcon.findViewById(R.id.menu_icon);
        FrameLayout frame = (FrameLayout) menuIcon;
        iconView.setImageResource(menuAdapter.icons[id]);

        iconView.setId(MENU_ICON_ID);
        iconView.setTag(menuAdapter.getItem(id));
        iconView.setOnClickListener(this);
        menuIcon.setId(MENU_ICON_ID);
        menuIcon.setTag(menuAdapter.getItem(id));
        return menuIcon;
    }

    /**
     * Adds one icon per entry of menuAdapter.icons, in order, to the icon row, and keeps the row
     * and its container for later show and hide calls.
     */
    public void buildMenuBar() {

        paintMenuBarContainer = findViewById(R.id.scroll_paint_menu_bar_container);
        menuIconGrid = findViewById(R.id.menu_icon_grid);

        menuAdapter = new MenuAdapter(this);
        int len = (menuAdapter.icons.length);
        for (int i = 0; i < len; i++) {
            View v = createMenuIcon(i);
            v.setTag(menuAdapter.getItem(i));
            menuIconGrid.addView(v);
        }
    }

    /**
     * Applies fitPaintToView for the current view size. Call it after the painting size is set,
     * because the fit reads paintingWidth and paintingHeight.
     */
    public final void refitCanvas() {
        final int w = paintView.getWidth();
        final int h = paintView.getHeight();
        fitPaintToView();
    }

    /**
     * Returns null when the URI cannot be opened; otherwise it passes the view's width and height
     * to the scaler.
     */
    public final Bitmap loadBitmapFromUri(Uri uri) {
        ParcelFileDescriptor pfd = BitmapScaler.openDescriptor(this, uri);
        return pfd != null ? BitmapScaler.decodeScaled(pfd, paintView.getWidth(), paintView.getHeight()) : null;
    }

    /**
     * Routes taps: tool icons by their tag and bar buttons by view id. The zoom-original button
     * restores drawing and the default matrix. The speed buttons keep movieSpeed between 1 and
     * maxMovieSpeed; for example, speed 3 with a maximum of 3 stays at 3 after fast forward. Play
     * starts playback on the view's surface.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == MENU_ICON_ID) {
            onToolSelected(((Integer)v.getTag()).intValue());
        } else if (v.getId() == R.id.menu_turnon) {
            // nothing to do
        } else if (v.getId() == R.id.icon_thumbtack) {
            hideThumbtackMenu();
        } else if (v.getId() == R.id.icon_zoom_original) {
            thumbtackMenuBar.setVisibility(View.GONE);
            paintMenuBarContainer.setVisibility(View.VISIBLE);
            if (interactionMode == 1) {
                Log.e(TAG, "!!!game in darwing mode already");
            }
            interactionMode = 1;
            paintView.interactionMode = 101;
            paintView.resetMatrix();
        } else if (v.getId() == R.id.playback_fastbackward) {
            if (painting.movieSpeed > 1) painting.movieSpeed--;
            refreshPlaybackSpeed();
        } else if (v.getId() == R.id.playback_fastforward) {
            if (++painting.movieSpeed > painting.maxMovieSpeed) painting.movieSpeed = painting.maxMovieSpeed;
            refreshPlaybackSpeed();
        } else if (v.getId() == R.id.playback_pause) {
            painting.pauseMovie();
        } else if (v.getId() == R.id.playback_play) {

            painting.playMovie(paintView.surfaceHolder);
        } else if (v.getId() == R.id.playback_stop) {
            stopMovie();
        }
    }

    /**
     * Reschedules itself. During movie playback it only re-posts after 20 s; otherwise it starts
     * recoverySaveTask on a new thread and re-posts after 30 s. onPause removes it.
     */
    public final Runnable       autoSaveTask = new Runnable() {

        @Override
        public void run() {
            if (interactionMode == 2) {
                uiHandler.postDelayed(autoSaveTask, 1000 * 20);
            } else {
                new Thread(recoverySaveTask).start();
                uiHandler.postDelayed(autoSaveTask, 1000 * 30);
            }
        }
    };

    public final Runnable         recoverySaveTask = new Runnable() {

        @Override
        public void run() {
            try {
                Log.i(TAG, "save recovery");
            } catch (Exception ex) {}
        }
    };

    /**
     * Looks for recovery.stk under strokeDir by plain string joining, so strokeDir must end with a
     * path separator.
     */
    public final boolean hasRecoveryFile() {
        File f = new File(fileManager.strokeDir + "recovery.stk");
        return f.exists();
    }

    /**
     * Plays the painting as a movie on the view's surface, and returns at once if already playing.
     * The edit menu is hidden and the playback bar is shown with its speed label.
     */
    public final void startMovie() {

        if (interactionMode == 2) {
            return;
        }
        interactionMode = 2;
        paintView.interactionMode = 103;
        paintMenuBarContainer.setVisibility(View.GONE);
        showPlaybackMenu();
        showPlaybackMenu();
        painting.playMovie(paintView.surfaceHolder);
    }

    /**
     * Shows the speed label (speed 2 shows "x2") and makes it visible.
     */
    public final void refreshPlaybackSpeed() {
        movieSpeedText.setText("x" + painting.movieSpeed);
        movieSpeedText.setVisibility(View.VISIBLE);
    }

    // 1: drawing, 2: playing movie, 3: moving, 6: eyedropper
    public int interactionMode = 1;

    public void showPlaybackMenu() {
        playbackMenuBar.setVisibility(View.VISIBLE);
        refreshPlaybackSpeed();
    }

    /**
     * Brings back the edit menu. The null check covers the time after onDestroy clears the field.
     */
    public void hidePlaybackMenu() {
        playbackMenuBar.setVisibility(View.GONE);
        movieSpeedText.setVisibility(View.GONE);
        if (paintMenuBarContainer != null) {
            paintMenuBarContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Leaves the thumbtack bar, returns to drawing mode and redraws the whole view.
     */
    public final void hideThumbtackMenu() {
        thumbtackMenuBar.setVisibility(View.GONE);
        if (interactionMode == 1) {
            Log.e(TAG, "!!!game in darwing mode already");
        }
        paintMenuBarContainer.setVisibility(View.VISIBLE);
        interactionMode = 1;
        paintView.interactionMode = 101;
        paintView.redrawRegion(null);
    }

    /**
     * While saving, every key is consumed. The menu key is reported as unhandled. Back stops a
     * playing movie; in modes 3, 4 or 5 it leaves the thumbtack bar; otherwise it shows the exit
     * dialog. Back is consumed in every case.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (saving) return true;
        if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (interactionMode == 2) {
                stopMovie();
                return true;
            }
            if (interactionMode != 4
                    && interactionMode != 3
                    && interactionMode != 5) {
                showExitDialog();
            } else {
                hideThumbtackMenu();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Acts only during playback. It stops the model's movie and returns to drawing. After a "Movie
     * Paint" launch it finishes the activity instead of restoring the menus. Exceptions are
     * swallowed.
     */
    public final void stopMovie() {
        try {
            if (interactionMode != 2) {
                return;
            }
            if (interactionMode == 2) {
                if (painting != null) {
                    painting.stopMovie();
                }
                interactionMode = 1;
                paintView.interactionMode = 101;
                if (intentAction.equalsIgnoreCase("Movie Paint")) {
                    this.finish();
                    return;
                }
            }
            hidePlaybackMenu();
            if (paintMenuBarContainer != null) {
                paintMenuBarContainer.setVisibility(View.VISIBLE);
            }
            paintView.redrawRegion(null);
        } catch (Exception ex) {

        }
    }

    /**
     * Enabling moves the cursor down by cursorYOffset scaled by density.
     */
    public final void setEyedropperMode(boolean enabled) {
        if (enabled) {
            interactionMode = 6;
            paintView.interactionMode = 104;
            painting.getPaintingBitmap();
            try {
                float x = paintView.cursorX;
                float y = paintView.cursorY;
                // With cursorYOffset 30 and density 2, the cursor moves 60 px below its current
                // point.
                paintView.updateCursor(x, paintView.cursorYOffset * paintView.density + y);
                paintView.drawOverlay();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Disabling returns to drawing mode without redrawing the view.
            interactionMode = 1;
            paintView.interactionMode = 101;
        }
    }

    public void onToolbarZoomToDefaultState(View view) {
        paintView.resetMatrix();
    }

    /**
     * Yes shares using the current shareFormat; no just closes the dialog.
     */
    public final void confirmShare() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(null)

        .setMessage(R.string.share_painting)
        .setCancelable(true)
        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                saveAndShare();
            }
        }).setNegativeButton(R.string.no, null);
        builder.create().show();
    }

}
