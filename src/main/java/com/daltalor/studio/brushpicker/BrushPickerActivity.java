/*
 * Lets the user pick a painting brush from a list, tune its pressure, flow and size with three
 * seek bars, and watch a live preview in SelectedBrushView, then returns the choice to the caller.
 * onCreate reads the starting values from the launching Intent, wires the views and calls
 * selectBrush then syncSliders. The fields brushPressure, brushFlow and brushSize mirror the
 * current brush; storeBrushSettings copies them into BrushStore under the brush's style id, so
 * every style keeps its own values across switches. saveAndExit writes those settings and the list
 * order to two private files and finishes with the values in a result Intent.
 */
package com.daltalor.studio.brushpicker;

import app.base.BaseSpawner;
import app.brush.Brush;
import cache.BitmapCache;
import engine.PaintEngine;
import app.pattern.PatternManager;
import store.BrushSettings;
import store.BrushStore;
import store.PatternClickListener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daltalor.colorbook.princess.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Iterator;

public class BrushPickerActivity extends Activity {
	public final String	tag					= "BrushPickerActivity";
	/**
	 * Set to this in onCreate; saveAndExit is static and uses it to open the output files.
	 */
	public BrushPickerActivity	context;

	public Button okButton;
	public Button cancelButton;
	public Gallery patternGallery;
	public ListView brushList;
	public SelectedBrushView	selectedBrushView;
	/**
	 * Color applied to every brush created by selectBrush and returned unchanged by saveAndExit.
	 */
	public int brushColor;

	public SeekBar sizeSeekBar;
	public SeekBar pressureSeekBar;
	public SeekBar flowSeekBar;

	public LayoutInflater inflater;

	public PatternManager	patterns;
	public BrushStore brushStore;

	public BitmapCache	bitmapCache;
	public PaintEngine	paintEngine;
	public View opacityLayout;
	public View flowLayout;

	public Brush currentBrush;
	/**
	 * Style id of the brush now shown; it decides the reordering in saveAndExit and is returned to
	 * the caller.
	 */
	public int brushStyle;
	public int	brushPressure;
	public int brushFlow;
	public float brushSize;
	public boolean kidMode;

	public float				paintScale;

	public BrushSizer			brushSizer		= null;

	public final class BrushSizer extends BaseSpawner {

		@Override
		public final void update(Brush brush) {
			// Fallback stamp is 5 by 12 for any style not listed in the switch.
			int w = 5;
			int h = 12;
			brush.flow = 255;

			// Example: style 40 at scale 2.0 gives 20 * 2 / 1.33 = 30.07, truncated to 30 on both
			// sides; the default 5 by 12 at scale 1 gives 3 by 9.
			switch (brush.styleId) {
				case 53:
				case 129:
					w = h = 8;
					break;
				case 39:
					w = 6;
					h = 14;
					break;
				case 40:
					w = h = 20;
					break;
				case 81:
					w = 5;
					h = 10;
					break;
				case 96:
					w = 8;
					h = 14;
					break;
			}

			// Scale the stamp to the screen density
			brush.setStampSize((int) (w * scale / 1.33f), (int) (h * scale / 1.33f));
		}
	}

	/**
	 * Static description of one pickable style: name, list icon and banner resources, plus the
	 * stroke that sketch previews draw along.
	 */
	public final class BrushSpec {
		public final int	styleId;
		public final int	nameResId;
		public final int	iconResId;
		public final int demoResId;
		/**
		 * Starts null; onDestroy recycles it only if something has filled it in.
		 */
		public Bitmap		bitmap;
		/**
		 * Flattened x,y pairs; null for every style below 256, which selectBrush does not give a
		 * stored stroke.
		 */
		public final float[]		strokePoints;

		public BrushSpec(int styleId, int nameResId, int iconResId, int demoResId, float[] strokePoints) {
			this.styleId = styleId;
			this.nameResId = nameResId;
			this.iconResId = iconResId;
			this.bitmap = null;
			this.strokePoints = strokePoints;	
			this.demoResId = demoResId;
		}
	}

	/**
	 * Looked up by styleId, not by index, both in the list adapter and in selectBrush; the list
	 * order itself comes from brushStore.order. The stroke arrays are static, so they already
	 * exist when this instance field is built.
	 */
	public final BrushSpec[]	brushSpecs	= new BrushSpec[] {
												new BrushSpec(112, R.string.brush_rubber, R.drawable.brush_demo_eraser, R.drawable.brush_banner_eraser, null),
												new BrushSpec(53, R.string.brush_neon, R.drawable.brush_demo_neon, R.drawable.brush_banner_neon, null),
												new BrushSpec(129, R.string.brush_neon_necklace, R.drawable.brush_demo_neon_necklace, R.drawable.brush_banner_necklace, null),
												new BrushSpec(39, R.string.brush_rainbow, R.drawable.brush_demo_rainbow, R.drawable.brush_banner_rainbow, null),
												new BrushSpec(80, R.string.brush_spray, R.drawable.brush_demo_spray, R.drawable.brush_banner_spray, null),
												new BrushSpec(51, R.string.brush_shape, R.drawable.brush_demo_shape, R.drawable.brush_banner_shape, null),
												new BrushSpec(81, R.string.brush_line, R.drawable.brush_demo_color, R.drawable.brush_banner_line, null),
												new BrushSpec(96, R.string.brush_emboss, R.drawable.brush_demo_emboss, R.drawable.brush_banner_emboss, null),
												new BrushSpec(55, R.string.brush_watercolor, R.drawable.brush_demo_watercolor, R.drawable.brush_banner_watercolor, null),
												new BrushSpec(40, R.string.brush_gradient, R.drawable.brush_demo_gradient, R.drawable.brush_banner_gradient, null),
												new BrushSpec(41, R.string.brush_penink, R.drawable.brush_demo_pen, R.drawable.brush_banner_pen, null),
												new BrushSpec(64, 	R.string.brush_sketchline, 		R.drawable.brush_demo_sketch, R.drawable.brush_banner_sketchline, null),
												new BrushSpec(256, 		R.string.brush_sketch, 		R.drawable.brush_demo_sketch, R.drawable.brush_banner_sketch, sketchPoints),
												new BrushSpec(257, 	R.string.brush_sketchfur, 		R.drawable.brush_demo_sketch, R.drawable.brush_banner_fur, furPoints),
												new BrushSpec(258, R.string.brush_sketchlongfur, 	R.drawable.brush_demo_sketch, R.drawable.brush_banner_longfur, furPoints),
												new BrushSpec(259, 	R.string.brush_sketchweb, 	R.drawable.brush_demo_sketch, R.drawable.brush_banner_web, webPoints),
												new BrushSpec(262, 	R.string.brush_circleflower, 		R.drawable.brush_demo_sketch, R.drawable.brush_banner_circle, circleFlowerPoints),
												new BrushSpec(272, 	R.string.brush_sketch, 		R.drawable.brush_demo_sketch, R.drawable.brush_banner_singlesketch, singleSketchPoints),
												new BrushSpec(130, 	R.string.brush_neonpen, 		R.drawable.brush_demo_neonpen, R.drawable.brush_banner_neonpen, null),
												new BrushSpec(785, 	R.string.brush_crayonwax, 		R.drawable.brush_demo_crayonwax, R.drawable.brush_banner_crayon, null),
											};

	/**
	 * Row view holder stored in each row's tag so recycled rows skip the three findViewById calls.
	 */
	public static final class BrushRowHolder {
		public TextView	nameView;
		public ImageView	iconView;
		public ImageView	demoView;
	}

	public final class BrushListAdapter extends BaseAdapter {

		/**
		 * Any failure reading the order, for example after onDestroy has set it to null, shows an
		 * empty list.
		 */
		public final int getCount() {
			try {
				return brushStore.order.size();
			}
			catch (Exception e) {
				return 0;
			}
		}

		public final Object getItem(int position) {
			return brushStore.order.get(position);
		}

		public final long getItemId(int position) {
			return position;
		}

		public final View getView(int position, View convertView, ViewGroup parent) {
			try {
				BrushRowHolder rh;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.brush_picker_list_item, null);
					rh = new BrushRowHolder();
					rh.nameView = (TextView) convertView.findViewById(R.id.brush_name);
					rh.iconView = (ImageView) convertView.findViewById(R.id.brush_icon);
					rh.demoView = (ImageView) convertView.findViewById(R.id.brush_demo);
					convertView.setTag(rh);
				}
				else {
					rh = (BrushRowHolder) convertView.getTag();
				}
				// The row's style id comes from the stored order and is then matched to its
				// BrushSpec by styleId.
				int brushId = brushStore.order.get(position);

				BrushSpec spec = null;
				for (int i = 0; i < brushSpecs.length; i++) {
					if (brushSpecs[i].styleId != brushId) {
						continue;
					}
					spec = brushSpecs[i];
					break;
				}
				
				rh.nameView.setText(spec.nameResId);
				// Image loading is caught separately, including Errors such as running out of
				// memory, so a row still shows its name when a picture fails.
				try {
					rh.iconView.setImageResource(spec.iconResId);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				catch (Error e) {
					e.printStackTrace();
				}
				
				try {
					rh.demoView.setImageResource(spec.demoResId);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				catch (Error e) {
					e.printStackTrace();
				}

				return convertView;
			}
			catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	public final class PatternGalleryAdapter extends BaseAdapter {

		public final int getCount() {
			// One gallery cell per entry in the pattern manager's brushStyles array; getItem
			// returns no object.
			return patterns.brushStyles.length;
		}

		public final Object getItem(int position) {
			return null;
		}

		public final long getItemId(int position) {
			return position;
		}

		public final View getView(int position, View convertView, ViewGroup parent) {
			try {
				// A recycled cell keeps its inflated layout; only its image resource is replaced.
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.pattern_icon, null);
				}

				ImageView iconView = (ImageView) convertView.findViewById(R.id.pattern_icon_view);
				try {
					iconView.setImageResource(patterns.brushStyles[position].drawableResId);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				catch (Error e) {
					e.printStackTrace();
				}
				return convertView;
			}
			catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}


	/**
	 * Replaces the current brush with a new one for styleId and brings the shared fields into line
	 * with it. The old brush is released first so it gives up its resources before the new one
	 * takes the field.
	 */
	public final void selectBrush(int styleId) {
		if(currentBrush != null)
		{
			currentBrush.release();
			currentBrush = null;
		}
		brushStyle = styleId;
		currentBrush = Brush.create(styleId);
		currentBrush.bitmapCache = bitmapCache;
		currentBrush.setSource(patterns);


		currentBrush.setColor(brushColor);
		// When the style has stored settings they overwrite the shared fields; otherwise the
		// fields carried over from the previous brush become this style's first stored settings.
		BrushSettings bs = brushStore.findSettings(styleId);	//Retrieve brush-specific settings
		if(bs == null)	//Create new accordingly
		{
			currentBrush.setPressure(brushPressure);
			currentBrush.flow = brushFlow;
			currentBrush.setWidth(brushSize);

			storeBrushSettings(styleId);
		}
		else
		{
			currentBrush.setPressure(brushPressure = bs.pressure);
			currentBrush.flow = brushFlow = bs.flow;
			currentBrush.setWidth(brushSize = bs.size);
		}

		// The preview always uses density 1, whatever the brush was given before.
		currentBrush.setDensity(1);
		selectedBrushView.setBrush(currentBrush);

		// Sketch brushes draw their preview along a stored stroke
		if(currentBrush.styleId >= 256 && currentBrush.styleId <= 511) {
			int specIndex = -1;
			for (int i = 0; i < brushSpecs.length; i++) {
				if(brushSpecs[i].styleId == styleId)
				{
					specIndex = i;
					break;
				}
			}
			selectedBrushView.setStrokePoints(brushSpecs[specIndex].strokePoints);
		}

		// To show or hide the opacity
		if (currentBrush.showOpacity) {
			opacityLayout.setVisibility(View.VISIBLE);
		}
		else 
		{
			opacityLayout.setVisibility(View.INVISIBLE);
		}

		// To show or hide the flow
		if (currentBrush.showFlow) {
			flowLayout.setVisibility(View.VISIBLE);
		}
		else 
		{
			flowLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Called by the OK button and by a tap on the preview. It saves the current brush's values
	 * first so the written file holds the latest slider positions.
	 */
	public static void saveAndExit(BrushPickerActivity activity)
	{
		//Make sure current data is updated
		activity.storeBrushSettings(activity.currentBrush.styleId);


		//Move the chosen brush to the front of the order, behind the eraser
		switch(activity.brushStyle)
		{
		case 112:
			break;
		default:
			{
				Iterator<Integer> iterator = activity.brushStore.order.iterator();
				while (iterator.hasNext()) {
					Integer styleId = iterator.next();
					if (styleId.intValue() == activity.brushStyle) {
						// The argument is an Integer, so this is remove(Object) and removes the
						// matching id, not the element at that index. The break right after stops
						// the loop before the iterator is used on the changed list.
						activity.brushStore.order.remove(styleId);
						activity.brushStore.order.add(1, Integer.valueOf(activity.brushStyle));
						break;
					}
				}
			}
		}

		//Update saves whether valid or not
		Context context = activity.context;
		// MODE_PRIVATE replaces the file's earlier contents. A failed write is only printed; the
		// result Intent is still sent.
		try (OutputStream stream = context.openFileOutput("brushsetting.xml", Context.MODE_PRIVATE)) {
			OutputStreamWriter writer = new OutputStreamWriter(stream);
			writer.write(activity.brushStore.settingsToXml());
			// Closing the writer flushes its buffered characters into the stream;
			// try-with-resources only closes the stream itself.
			writer.close();
			stream.close();
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		try (OutputStream stream = context.openFileOutput("brushorder.xml", Context.MODE_PRIVATE)) {
			OutputStreamWriter writer = new OutputStreamWriter(stream);
			writer.write(activity.brushStore.orderToXml());
			writer.close();
			stream.close();
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		// These keys match the ones onCreate reads, so a caller can pass the result back in as the
		// next start Intent.
		Intent data = new Intent();
		data.putExtra("Brush Style", activity.brushStyle);
		data.putExtra("Brush Color", activity.brushColor);
		data.putExtra("Brush Size", activity.brushSize);
		data.putExtra("Brush Kid Mode", activity.kidMode);
		data.putExtra("Brush Pressure", activity.brushPressure);
		data.putExtra("Brush Flow", activity.brushFlow);
		activity.setResult(Activity.RESULT_OK, data);
		//Terminating.
		activity.finish();
	}
	

	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Window features must be requested before setContentView, which Android enforces.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.brush_picker);

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Shared with every brush through selectBrush; the 2 is passed to BitmapCache as given.
		bitmapCache = new BitmapCache(2);
		patterns = new PatternManager(this);

		okButton = (Button) findViewById(R.id.ok_button);
		cancelButton = (Button) findViewById(R.id.cancel_button);
		selectedBrushView = (SelectedBrushView) findViewById(R.id.brush_selected);

		pressureSeekBar = (SeekBar) findViewById(R.id.pressure_picker);
		flowSeekBar = (SeekBar) findViewById(R.id.flow_seeker);
		sizeSeekBar = (SeekBar) findViewById(R.id.size_picker);
		brushList = (ListView) findViewById(R.id.brush_list);

		opacityLayout = findViewById(R.id.opacityLinearLayout);
		flowLayout = findViewById(R.id.flowLinearLayout);
		
		brushSizer = new BrushSizer();
		
		DisplayMetrics m = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(m);
		
		// The sizer scales stamp sizes by the font-scaled density, not the plain density used for
		// the window size below.
		brushSizer.scale = m.scaledDensity;

		brushStore = new BrushStore(this);

		// Each value falls back to a default when the caller leaves it out: style 16, red, size
		// 10, pressure 255, flow 255 and paint scale 1.
		Intent data = getIntent();
		brushStyle = data.getIntExtra("Brush Style", 16);
		brushColor = data.getIntExtra("Brush Color", Color.RED);
		brushSize = data.getFloatExtra("Brush Size", 10.0f);
		kidMode = data.getBooleanExtra("Brush Kid Mode", false );
		brushPressure = data.getIntExtra("Brush Pressure", 255);
		brushFlow = data.getIntExtra("Brush Flow", 255);
		// Only handed to the preview view; it is not returned in the result.
		paintScale = data.getFloatExtra("Paint Scale", 1.0f);

		paintEngine = new PaintEngine(null);
		paintEngine.antiAlias = true;
		paintEngine.spacing = 12.0f;

		selectedBrushView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveAndExit(BrushPickerActivity.this);
			}
		});

		selectedBrushView.scale = paintScale;

		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveAndExit(BrushPickerActivity.this);
			}
		});

		// Cancel returns an empty Intent and writes nothing, so slider changes made since launch
		// are not stored.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED, new Intent());
				finish();
			}
		});

		patternGallery = (Gallery) this.findViewById(R.id.pattern_brush_gallery);
		patternGallery.setAdapter(new PatternGalleryAdapter());
		patternGallery.setOnItemClickListener(new PatternClickListener(this));
		patternGallery.setSelection(4);
				

		// selectBrush must run first because syncSliders reads the new brush's limits and width.
		selectBrush(brushStyle);
		syncSliders();


		

		// The listeners are attached after the first sync, and each also ignores changes not made
		// by the user, so setProgress calls from syncSliders never write back into the fields.
		pressureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(!fromUser)
				{
					return;
				}
				// Erase not supported!
				if(currentBrush.styleId == 112)
				{
					return;
				}
				brushPressure = progress;
				currentBrush.pressure = brushPressure;
				selectedBrushView.invalidate();
				selectedBrushView.setBrush(currentBrush);
			}
		});

		// To add listener for changing the flow
		flowSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(!fromUser)
				{
					return;
				}
				// Erase not supported!
				if(currentBrush.styleId == 112)
				{
					return;
				}

				// Flow is taken directly as the slider value, 0 to 255 as set in syncSliders.
				brushFlow = progress;
				currentBrush.flow = brushFlow;
				selectedBrushView.setBrush(currentBrush);
				selectedBrushView.invalidate();
			}
		});

		sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(!fromUser)
				{
					return;
				}

				if(currentBrush.styleId != 51)	//The shape brush keeps its current size
				{
					// Each slider step is a tenth of a size unit above minWidth, on the same scale
					// syncSliders uses. Example: minWidth 1 and progress 35 give 4.5. The shape
					// brush skips this line, so setWidth gets its unchanged brushSize.
					brushSize = currentBrush.minWidth + (progress * 1.0f) / 10.0f;
				}
				currentBrush.setWidth(brushSize);

				selectedBrushView.setBrush(currentBrush);
				selectedBrushView.invalidate();
			}
		});

		brushList.setBackgroundColor(Color.WHITE);
		brushList.setAdapter(new BrushListAdapter());
		brushList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//Save current brush settings
				storeBrushSettings(currentBrush.styleId);

				//Restore/Generate Settings for new brush
				int brushId = brushStore.order.get(position);
				// A null stroke is passed on for non-sketch styles, which clears a stroke left
				// over from a sketch brush that selectBrush would not clear.
				BrushSpec spec = null;
				for (int i = 0; i < brushSpecs.length; i++) {
					if (brushSpecs[i].styleId != brushId) {
						continue;
					}
					spec = brushSpecs[i];
					break;
				}
				selectBrush(brushId);
				// Resets the slider ranges and positions to the new brush's limits and its
				// restored values.
				syncSliders();

				selectedBrushView.setBrush(currentBrush);
				selectedBrushView.setStrokePoints(spec.strokePoints);
				selectedBrushView.invalidate();

			}
		});

		// Modify the width of the view
		DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);  
        float dens=metrics.density;
     		
    	LinearLayout layout = (LinearLayout)findViewById(R.id.brush_picker_view); 
    	
    	// The chosen base width is scaled by density. Example: density 2 on a 720 pixel wide
    	// screen gives 800, which does not fit, so 300 is used and the final width is 600 pixels.
    	float widthInPixels = 400f * dens;
    	//use the narrower width if the wide one does not fit on the screen
    	widthInPixels = widthInPixels > metrics.widthPixels ? 300f : 400f;
    	widthInPixels = widthInPixels * dens;
    	
    	// Height starts at 600 density units. Example at density 2: a 1280 pixel screen keeps
    	// 1200, since 1480 is not below 1280; a 1600 pixel screen gets 685 * 2 = 1370; a 1000
    	// pixel screen gets 1000 - 60 = 940.
    	float heightInPixels = 600f * dens;
    	
    	if( heightInPixels > metrics.heightPixels ){    		
    		heightInPixels = metrics.heightPixels - 60;
    	}
    	else if( (740f * dens) < metrics.heightPixels) {
    		heightInPixels = 685f * dens;
    	}
    	    	
    	// FrameLayout parameters are set on the picker view, with both sizes truncated to whole
    	// pixels.
    	FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) widthInPixels, (int) heightInPixels);
    	layout.setLayoutParams(layoutParams);
	}
	
	
	
	/**
	 * Flattened x,y pairs used as the preview stroke of style 256.
	 */
	public static final float	sketchPoints[]				= new float[] { 63, 68, 66, 68, 75, 68, 84, 66, 100, 57, 112, 44, 123, 31, 131, 22, 135, 27, 134, 40, 130, 58, 128, 66, 128,
														69, 138, 64, 148, 55, 160, 41, 168, 32, 172, 30, 176, 34, 179, 41, 180, 45, 181, 58, 184, 60, 194, 56, 204,
														49, 217, 34, 224, 27, 231, 26, 234, 29, 235, 35, 236, 44, 235, 55, 235, 58, 250, 51, 259, 43, 270, 31, 276,
														27, 280, 26, 283, 31, 283, 40, 283, 46, 284, 49, 290, 51, 294, 49, 300, 45, 309, 36, 313, 32, 317, 31, 322,
														41, 324, 46, 325, 50, 328, 52, 332, 51, 343, 46, 351, 39, 359, 33, 367, 26, 371, 25, 374, 26, 375, 29, 377,
														33, 377, 38, 380, 40, 385, 36, 397, 27, 403, 24, 408, 24, 410, 27, 412, 31, 412, 34, 411, 37, 408, 43, 399,
														52, 399, 52, 399, 52 };

	/**
	 * Preview stroke shared by styles 257 and 258; some y values are negative.
	 */
	public static final float	furPoints	[] = new float[] {	52,38,60,34,82,29,148,1,151,4,149,13,134,24,129,38, 
  														143,35,156,30,184,24,201,24,206,33,197,36,180,35,105,14,79,12,58,17,21,50,
  														40,47,123,34,156,31,235,25,256,25,306,29,299,30,222,13,212,-4,206,-15,247,
  														-20,265,-19,316,0,322,4,363,10,373,11,399,13,425,14,441,14,460,25,448,28,429,
  														31,336,25,313,21,281,14,272,14,311,15,354,11,431,-15,445,-16,455,-15,418,9,382,
  														22,364,28,313,61,312,64,317,63,357,45,366,36,367,33,317,34,273,38,195,51,192,
  														52,209,44,322,18,351,4,355,0,265,14,202,17,164,17,126,14,47,19,66,70,82,67,141,
  														69,192,74,228,74,324,53,324,53,324,53	};
	
	/**
	 * Preview stroke for style 259, in the same x,y pair layout.
	 */
	public static final float	webPoints	[] = new float[] {	36,51,46,45,68,36,96,29,107,25,138,18,145,17,129,29,112,35,105,39,
															93,46,90,50,85,64,91,65,99,63,117,55,160,38,197,29,208,25,219,21,251,8,254,7,
															260,-2,278,-14,299,-18,302,-18,297,-10,277,13,264,23,258,27,246,34,241,36,234,39,
															211,52,208,55,203,60,207,61,220,57,288,35,317,26,362,8,376,-5,381,-9,384,-12,
															389,12,385,23,367,44,360,51,330,69,327,70,365,41,378,35,396,30,418,24,430,20,
															443,16,458,-4,447,-5,391,-3,362,2,342,5,293,11,284,9,280,7,252,7,244,7,232,7,222,8,
															211,8,165,8,125,9,108,11,95,12,59,15,51,17,20,41,26,56,32,58,37,57,49,54,60,51,83,
															46,99,43,118,41,171,36,206,34,251,32,335,31,354,31,404,34,422,35,494,49,
															477,57,462,58,429,61,423,61,410,62,396,63,373,65,332,68,299,70,275,69,241,71,
															220,71,192,71,174,70,157,69,130,68,111,69,93,71,63,75,48,78,38,102,43,106,48,
															110,59,114,92,108,111,100,124,95,154,89,169,90,179,91,187,91,199,90,236,85,258,
															82,341,82,357,83,385,84,400,83,416,81,425,80,441,76,454,73,466,69,479,61,485,55,
															492,47	};

	public static final float	circleFlowerPoints	[] = new float[] {49,51,52,51,56,51,69,51,85,51,102,46,110,43,128,41,147,38,155,37,
			163,35,174,35,196,35,209,34,216,32,226,31,245,31,254,30,263,29,268,29,280,29,293,
			30,304,31,312,32,317,32,326,33,338,34,358,35,367,36,375,37,403,34,417,32,442,29,
			453,28,453,28,453,28};
	
	/**
	 * Six points, three x,y pairs, for style 272.
	 */
	public static final float	singleSketchPoints	[] = new float[] {60,40,140,0,220,20,280,40,360,0,400,40};
	
	/**
	 * Copies brushPressure, brushFlow and brushSize into the BrushStore entry for brushstyle,
	 * adding a new entry with that style when findSettings returns none. The values come from the
	 * shared fields, not from the brush object, so callers must store before selectBrush
	 * overwrites those fields.
	 */
	public final void storeBrushSettings(int brushstyle)
	{
		int nValue = brushPressure;
		BrushSettings bs = brushStore.findSettings(brushstyle);
		if( bs == null){
			bs = new BrushSettings();
			bs.style = brushstyle;
			brushStore.settings.add(bs);
		}
		bs.pressure = nValue;

		nValue = brushFlow;
		bs = brushStore.findSettings(brushstyle);
		if( bs == null){
			bs = new BrushSettings();
			bs.style = brushstyle;
			brushStore.settings.add(bs);
		}
		bs.flow = nValue;
		

		float fValue = brushSize;
		bs = brushStore.findSettings(brushstyle);
		if( bs == null){
			bs = new BrushSettings();
			bs.style = brushstyle;
			brushStore.settings.add(bs);
		}
		bs.size = fValue;
	}

	public final void syncSliders()
	{
		// Pressure range comes from the brush; flow is always 0 to 255.
		pressureSeekBar.setMax(currentBrush.maxPressure);
		pressureSeekBar.setProgress(brushPressure);

		flowSeekBar.setMax(255);
		flowSeekBar.setProgress(brushFlow);

		// Both values use the same tenths scale as the size listener. Example: minWidth 1, maxWidth
		// 50 and size 4.5 give max 490 and progress 35.
		sizeSeekBar.setMax((int) ((currentBrush.maxWidth - currentBrush.minWidth) * 10));
		sizeSeekBar.setProgress((int) ((currentBrush.width - currentBrush.minWidth) * 10));

	}

	/**
	 * Called when the activity is destroyed. Clears the references so the GC
	 * can reclaim them sooner.
	 */
	@Override
	public final void onDestroy() {
		super.onDestroy();
		Log.e(tag, "destroy");
		patterns.release();
		patterns = null;

		paintEngine.release();
		paintEngine = null;

		selectedBrushView.setOnClickListener(null);
		selectedBrushView.paintEngine.release();
		selectedBrushView.paintEngine = null;
		selectedBrushView.brush = null;
		selectedBrushView.strokePoints = null;
		selectedBrushView = null;
		okButton.setOnClickListener(null);
		cancelButton.setOnClickListener(null);

		patternGallery.setAdapter(null);
		patternGallery.setOnItemClickListener(null);

		brushList.setAdapter(null);
		brushList.setOnItemClickListener(null);

		pressureSeekBar.setOnSeekBarChangeListener(null);
		sizeSeekBar.setOnSeekBarChangeListener(null);
		flowSeekBar.setOnSeekBarChangeListener(null);

		okButton = null;
		cancelButton = null;
		selectedBrushView = null;
		brushList = null;
		pressureSeekBar = null;
		sizeSeekBar = null;

		bitmapCache = null;

		if(currentBrush != null)
		{
			currentBrush.release();
			currentBrush = null;
		}

		for (int i = 0; i < brushSpecs.length; i++) {
			if (brushSpecs[i].bitmap == null) {
				continue;
			}
			if (brushSpecs[i].bitmap.isRecycled()) {
				continue;
			}
			brushSpecs[i].bitmap.recycle();
			brushSpecs[i].bitmap = null;
		}

		// Clearing and nulling the store's lists leaves getCount to return 0 through its catch if
		// the list is still asked for.
		brushStore.settings.clear();
		brushStore.settings = null;
		brushStore.order.clear();
		brushStore.order = null;

		context = null;

		System.gc();
	}

}
