/*
 * Full-screen picker that returns a color and alpha to the activity that started it. onCreate
 * reads the starting color, alpha and for_brush from the intent, loads both color histories from
 * private files, and wires the hue, saturation, luminance, saturation-luminance, history and
 * old/new panels to this activity. Each panel touch writes into the shared hsv array, and
 * syncColorFromHsv turns it into currentColor and pushes it to every panel. The OK button or a tap
 * on the old/new panel runs saveAndFinish, which may put the color at the head of a history file
 * and sets the result; Cancel returns RESULT_CANCELED.
 */
package com.daltalor.studio.advancecolorpicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.daltalor.colorbook.princess.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import colorpicker.ColorSwatch;

public class ColorPickerActivity extends Activity implements View.OnClickListener,
        View.OnTouchListener,
        CompoundButton.OnCheckedChangeListener {
    public View colorPanelLayout;
    public HueView hueView;
    public SatView satView;
    public LumView lumView;
    public SatLumView satLumView;
    public HistoryColorView historyView;
    public OldNewColorView oldNewView;
    public Button okButton;
    public Button cancelButton;
    /**
     * Chooses brushHistory with brushcolor.txt, or backgroundHistory with backgroundcolor.txt.
     * Read from the for_brush extra, which defaults to true.
     */
    public boolean forBrush;
    /**
     * Sent back as the Brush Kid Mode extra, and only when forBrush is set.
     */
    public boolean randomColor = false;
    public ToggleButton randomToggle;

    public ArrayList<ColorSwatch> brushHistory = new ArrayList<ColorSwatch>();
    public ArrayList<ColorSwatch> backgroundHistory = new ArrayList<ColorSwatch>();
    /**
     * Black and white, added in onCreate. Colors equal to these never enter either history.
     */
    public ArrayList<ColorSwatch> presetColors = new ArrayList<ColorSwatch>();

    /**
     * Opaque color from the last syncColorFromHsv; alpha is kept apart in the alpha field.
     */
    public int currentColor;
    public int alpha = 255;

    /**
     * Shared hue (0 to 360), saturation and value (0 to 1) that every panel's pickColor writes
     * into.
     */
    public float[] hsv = new float[3];

    public float scaleDensity;

    /**
     * A new color goes in at index 0 and the last entry is dropped, so the history keeps its
     * length (15 after a random fill). A color already in that history or in the presets leaves
     * the list and file unchanged.
     */
    public final void saveAndFinish() {
        int color = currentColor;
        try {
            if (forBrush) {
                if (!containsColor(brushHistory, color) && !containsColor(presetColors, currentColor)) {
                    // 添加到最前
                    brushHistory.add(0, new ColorSwatch(currentColor));
                    // 移除最后一个
                    brushHistory.remove(brushHistory.size() - 1);
                    saveHistory(brushHistory, "brushcolor.txt");
                }
            } else {
                if (!containsColor(backgroundHistory, color) && !containsColor(presetColors, currentColor)) {
                    // 添加到最前
                    backgroundHistory.add(0, new ColorSwatch(currentColor));
                    // 移除最后一个
                    backgroundHistory.remove(backgroundHistory.size() - 1);
                    saveHistory(backgroundHistory, "backgroundcolor.txt");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent resultIntent = new Intent();
        resultIntent.putExtra("color-selected", currentColor);
        resultIntent.putExtra("alpha-selected", alpha);
        if (forBrush) {
            resultIntent.putExtra("Brush Kid Mode", randomColor);
        }
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.advance_color_picker);

        colorPanelLayout = findViewById(R.id.color_panel_layout);

        hueView = (HueView) findViewById(R.id.colorPanelHueView1);
        lumView = (LumView) findViewById(R.id.colorPanelLumView1);
        satView = (SatView) findViewById(R.id.colorPanelSatView1);
        satLumView = (SatLumView) findViewById(R.id.colorPanelSatLumView1);
        historyView = (HistoryColorView) findViewById(R.id.colorPanelHistoryColorView1);
        oldNewView = (OldNewColorView) findViewById(R.id.colorPanelOldNewColorView1);

        // Software layers draw these views on the CPU, where canvas.clipPath (used by
        // HistoryColorView and HueView) is supported on every API level.
        hueView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        lumView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        satView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        satLumView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        historyView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        oldNewView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        randomToggle = (ToggleButton) findViewById(R.id.randomColorToggleButton1);
        randomToggle.setOnCheckedChangeListener(this);
        // setChecked only calls the listener when the state changes, so randomColor is also reset
        // directly.
        randomToggle.setChecked(false);
        randomColor = false;

        hueView.setOnClickListener(this);
        lumView.setOnClickListener(this);
        satView.setOnClickListener(this);
        historyView.setOnClickListener(this);
        oldNewView.setOnClickListener(this);
        satLumView.setOnClickListener(this);

        // oldNewView gets no touch listener, so its taps reach onClick. onTouch returns true for
        // the other panels, which consumes their events.
        hueView.setOnTouchListener(this);
        lumView.setOnTouchListener(this);
        satView.setOnTouchListener(this);
        historyView.setOnTouchListener(this);
        satLumView.setOnTouchListener(this);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        satLumView.screenHeight = dm.heightPixels;

        okButton = (Button) findViewById(R.id.color_picker_ok_button);
        cancelButton = (Button) findViewById(R.id.color_picker_cancel_button);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndFinish();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent resultIntent = new Intent();
                setResult(RESULT_CANCELED, resultIntent);
                finish();
            }
        });

        Intent callingIntent = getIntent();

        // Defaults are opaque black and alpha 255 when the caller sends no extras.
        currentColor = callingIntent.getIntExtra("current_color",
                Color.BLACK);
        alpha = callingIntent.getIntExtra("current-alpha",
                255);
        Color.colorToHSV(currentColor, hsv);
        forBrush = callingIntent.getBooleanExtra("for_brush", true);

        TextView title = (TextView) findViewById(R.id.color_pick_title);
        title.setText(forBrush ? R.string.brush_color_title : R.string.bg_color_title);

        // add preset colors
        presetColors.add(new ColorSwatch(Color.BLACK));
        presetColors.add(new ColorSwatch(Color.WHITE));

        // load history
        loadHistory(brushHistory, "brushcolor.txt");
        loadHistory(backgroundHistory, "backgroundcolor.txt");

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        scaleDensity = displayMetrics.scaledDensity;

        satLumView.setScaleDensity(scaleDensity);

        hueView.setScaleDensity(scaleDensity);
        hueView.setColor(currentColor);
        hueView.invalidate();

        satView.setScaleDensity(scaleDensity);
        satView.setColor(currentColor);

        lumView.setScaleDensity(scaleDensity);
        lumView.setColor(currentColor);

        oldNewView.setScaleDensity(scaleDensity);
        oldNewView.setAlpha(alpha);
        oldNewView.setColor(currentColor);

        historyView.setScaleDensity(scaleDensity);
        // get(0) is the newest history color, since saveAndFinish inserts at index 0.
        if (forBrush) {
            historyView.presetColors = presetColors;
            historyView.recentColors = brushHistory;
            historyView.invalidate();
            oldNewView.oldColor = brushHistory.get(0).color;
        } else{
            historyView.presetColors = presetColors;
            historyView.recentColors = backgroundHistory;
            historyView.invalidate();
            oldNewView.oldColor = backgroundHistory.get(0).color;
            // The random toggle is a brush-only option, so it is hidden for backgrounds.
            findViewById(R.id.randomColorLinearLayout1).setVisibility(View.INVISIBLE);
        }

        String action = getIntent().getAction();
        if (!Intent.ACTION_PICK.equals(action)) {
        }

        // Panels start from the newest history color, not from current_color. hsv is rebuilt from
        // oldColor, and syncColorFromHsv overwrites currentColor with it.
        Color.colorToHSV(oldNewView.oldColor, hsv);
        syncColorFromHsv();
    }

    @Override
    public final void onDestroy() {
        // HueView.release recycles the hue bitmap. The lines after it drop references to paints,
        // paths, lists and views before super.onDestroy.
        hueView.release();

        satView.paint = null;
        satView.strokePaint = null;
        satView.thumbPaint = null;
        satView.borderPath = null;
        satView.hsv = null;
        oldNewView.strokePaint = null;

        lumView.paint = null;
        lumView.strokePaint = null;
        lumView.thumbPaint = null;
        lumView.borderPath = null;
        lumView.hsv = null;

        historyView.swatchPaint = null;
        historyView.presetColors.clear();
        historyView.recentColors = null;
        historyView.presetColors.clear();
        historyView.presetColors = null;
        historyView.swatchPaint = null;
        oldNewView.strokePaint = null;

        randomToggle.setOnCheckedChangeListener(null);

        presetColors.clear();
        presetColors = null;
        backgroundHistory.clear();
        backgroundHistory = null;
        brushHistory.clear();
        brushHistory = null;

        hueView = null;
        satView = null;
        lumView = null;
        historyView = null;
        oldNewView = null;

        okButton = null;
        cancelButton = null;

        hsv = null;

        super.onDestroy();
        System.gc();
    }

    @Override
    public void onClick(View view) {
        // Only the old/new preview acts on a click, since the other panels consume their touches
        // in onTouch.
        if (view.getId() == R.id.colorPanelOldNewColorView1) {
            saveAndFinish();
        }
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Returning true on every event keeps ACTION_MOVE events coming, so dragging on a panel
        // updates the color continuously.
        try {
            int id = view.getId();
            float x = event.getX();
            float y = event.getY();
            if (id == R.id.colorPanelHueView1) {
                // Hue, saturation-luminance and history picks turn random mode off in the preview,
                // the field and the toggle. Saturation and luminance picks leave it as it is.
                hueView.pickColor(x, y, hsv);
                oldNewView.setRandomColor(false);
                randomColor = false;
                randomToggle.setChecked(false);
            } else if (id == R.id.colorPanelSatView1) {
                satView.pickColor(x, y, hsv);
            } else if (id == R.id.colorPanelLumView1) {
                lumView.pickColor(x, y, hsv);
            } else if (id == R.id.colorPanelSatLumView1) {
                oldNewView.setRandomColor(false);
                randomColor = false;
                randomToggle.setChecked(false);
                satLumView.pickColor(x, y, hsv);
            } else if (id == R.id.colorPanelHistoryColorView1) {
                int color = historyView.colorAt(x, y);
                // 1 means no swatch was touched
                if (color == 1) {
                    return true;
                }
                oldNewView.setRandomColor(false);
                randomColor = false;
                randomToggle.setChecked(false);
                // currentColor is set here, then recomputed from hsv by syncColorFromHsv below.
                currentColor = color;
                Color.colorToHSV(color, hsv);
            } else {
                return true;
            }
            syncColorFromHsv();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Matches the exact ARGB value. A null list throws inside the try and yields false.
     */
    public static boolean containsColor(ArrayList<ColorSwatch> list, int color) {
        try {
            Iterator<ColorSwatch> iterator = list.iterator();
            while (iterator.hasNext()) {
                if ((iterator.next()).color == color) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public final void loadHistory(ArrayList<ColorSwatch> list, String file) {
        // The file holds a count followed by that many big-endian ints, in the format saveHistory
        // writes.
        try (InputStream is = openFileInput(file)) {
            DataInputStream dis = new DataInputStream(is);

            int count = dis.readInt();
            for (int i = 0; i < count; ++i) {
                list.add(new ColorSwatch(dis.readInt()));
            }
            dis.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
            // no saved history, fill with random colors
            Random random = new Random();
            for (int i = 0; i < 15; ++i) {
                // nextInt(255) yields 0 to 254, so no random channel reaches 255; alpha is always
                // 255.
                int color = Color.argb(255,
                        random.nextInt(255),
                        random.nextInt(255),
                        random.nextInt(255));
                list.add(new ColorSwatch(color));
            }
        }
    }

    public final void saveHistory(ArrayList<ColorSwatch> list, String file) {
        // MODE_PRIVATE replaces any earlier file with the full list.
        try (OutputStream os = openFileOutput(file, MODE_PRIVATE)) {
            DataOutputStream dos = new DataOutputStream(os);
            dos.writeInt(list.size());

            for (int i = 0; i < list.size(); ++i) {
                dos.writeInt(list.get(i).color);
            }
            dos.close();
            os.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void syncColorFromHsv() {
        // Color.HSVToColor returns an opaque color; for example, hsv {120, 1, 1} gives 0xFF00FF00.
        currentColor = Color.HSVToColor(hsv);
        hueView.setColor(hsv);
        satView.setColor(hsv);
        lumView.setColor(hsv);
        satLumView.setColor(hsv);
        oldNewView.setColor(hsv);
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The preview is redrawn with the current hsv in the new mode.
        randomColor = isChecked;
        oldNewView.setRandomColor(isChecked);
        oldNewView.setColor(hsv);
    }
}
