/*
 * Runs a coloring-page painting screen on top of the Paintor base activity: it builds the brush,
 * color and tile panels, opens either a blank page asset or a saved painting as the launch Intent
 * asks, and passes brush and color choices on to the painting engine. Brush settings are kept
 * twice, in this activity's fields and in the engine held by painting, and most handlers change
 * the fields and then copy them into painting. Style 112 and tile styles 2000 to 3000 are
 * remembered through defaultBrushStyle and savedBrushStyle, so that applyBrushColor can return to
 * an ordinary brush when a color is picked. Most toolbar handlers hide the other panels before
 * they show one, and brush or color changes are saved through savePreferences.
 */
package com.daltalor.colorbook.paintor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.painting.PaintView2;

import colortable.HueTable;

import com.daltalor.colorbook.princess.R;
import com.daltalor.studio.brushpicker.BrushPickerActivity;
import com.daltalor.studio.paintorcore.paintor.PaintView;
import com.daltalor.studio.paintorcore.paintor.Paintor;

import engine.PaintEngine;

import bitmaps.BitmapScaler;
import grid.GridConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import widgets.BrushAdapter;
import widgets.ColorItem;
import widgets.ColorListAdapter;
import widgets.LoadFailClickListener;
import support.MenuAdapter;
import widgets.MenuClickListener;
import widgets.PageSettings;

import history.HistoryManager;

public class ColorBookPaintor extends Paintor {
	public static final int zeroIndex	= 0; 
	
	/**
	 * Pixel bounds of the page asset, read in loadFromIntent and used by resizeForDevice to keep
	 * the page's aspect ratio.
	 */
	public int imageWidth;
	public int imageHeight;
	public RelativeLayout topToolbar;
	
	public BrushAdapter brushAdapter;
	public HorizontalScrollView brushPanel;
	public TableRow brushGrid;
	
	/* colors */
	public LinearLayout colorListScrollbar;
	public RecyclerView colorListRecycler;
	
	public HorizontalScrollView tileTexturePanel;
	public TableRow tileRow0;
	public TableRow tileRow1;
    /**
     * Set on the first showTileTexturePanel call, so the tile views are added to their rows only
     * once.
     */
    public boolean tilesLoaded = false;
    /**
     * Asset path of the blank page, taken from the "canvas_name" extra for a new painting.
     */
    public String	canvasName;
    
    /* default brush */
    public int defaultBrushStyle = 642;
    public float defaultBrushSize = 70;
    /**
     * Last ordinary brush style, recorded before a tile style is chosen, so that applyBrushColor
     * can bring it back.
     */
    public int savedBrushStyle = 642;
    
    /**
     * Scratch array for Color.colorToHSV in restorePreferences.
     */
    public final float[] hsvBuffer = new float[3];
    
    @Override
    public final void addExtrasToIntent(final Intent intent)
    {
		// Points the base class's picker Intent at BrushPickerActivity, whose result comes back to
		// onActivityResult.
		intent.setClass(ColorBookPaintor.this, BrushPickerActivity.class);
    }
    
    @Override
	public final void buildMenuBar() /* base override */
    {
    	// Adds one icon per MenuAdapter entry to the menu row and tags each icon with its adapter
    	// item, so that a click handler can tell them apart.
    	paintMenuBarContainer = (LinearLayout)findViewById(R.id.scroll_paint_menu_bar_container);
    	menuIconGrid = (TableRow)findViewById(R.id.menu_icon_grid);	//tableRow in xml
    	menuAdapter = new MenuAdapter(this);	//create menu icons
    	int i;
    	final int count = menuAdapter.icons.length;
    	for(i = 0; i < count; i++) {
    		final View view = createMenuIcon(i);
    		view.setTag(menuAdapter.getItem(i));
    		menuIconGrid.addView(view);
    	}
    }
    
	@Override
	public final void findPaintingModel() //base override
	{
		// Creates the painting engine. Its starting brush size grows with the screen: a
		// 480-pixel-wide screen gives 480 * 5 / 240 = 10.
		final PaintEngine paintEngine = new PaintView2(this);
		painting = paintEngine;
		paintEngine.brushSize = screenWidth * 5.0f / 240.0f;
		paintEngine.imageManager = this.fileManager;
	}
    
    /**
     * Fits the painting into the view with padding on every side and centres it. Example: a
     * 1080x1920 view, padding 20 and a 1000x1500 painting give scale min(1040/1000, 1880/1500) =
     * 1.04, half sizes 520 and 780, and a translation of (540-520, 960-780) = (20, 180). On an
     * exact size match only paintScale is set and the view matrices are left as they are.
     */
    @Override
	public final void fitPaintToView() {
    	/* fit painting bitmap to view */
		final int viewWidth = this.paintView.getWidth();
		final int viewHeight = this.paintView.getHeight();	
        final int padding = (int)getResources().getDimension(R.dimen.coloring_page_padding);
        
		//if the bitmap fits nicely into the view, draw 1:1 zoom
        if((viewWidth == this.paintingWidth) && (viewHeight == this.paintingHeight))
        {
        	paintScale = 1;
        } else { // else, scale to fit
			final Matrix mat = new Matrix();
			// Taking the smaller of the two ratios makes the whole page fit. Padding is subtracted
			// on both sides of each axis.
			final float scale = Math.min(
					(viewWidth-padding*2)*1.0f/this.paintingWidth,
					(viewHeight-padding*2)*1.0f/this.paintingHeight);
			final int halfWidth = (int)(scale*this.paintingWidth/2);
			final int halfHeight = (int)(scale*this.paintingHeight/2);
			final int centerX = viewWidth/2;
			final int centerY = viewHeight/2;
			mat.setScale(scale,scale);
			mat.postTranslate(centerX-halfWidth, centerY-halfHeight);
			paintScale = scale;
			
			// The base, draw and inverse matrices and all three scale fields start from the same
			// fit, so zooming and touch mapping begin consistently. inverseMatrix maps screen
			// touches back into painting coordinates.
			this.paintView.baseMatrix.set(mat);
			this.paintView.drawMatrix.set(mat);
			this.paintView.drawMatrix.invert(this.paintView.inverseMatrix);
			this.paintView.defaultScale = scale;
			this.paintView.scale = scale;
			this.paintView.previousScale = scale;
			
			// The engine gets the same matrix, so that its view matrix and the paint view agree.
			painting.viewMatrix.set(mat);
        }
    }
    
    @Override
	public final void findCanvasView() //base override
    {
    	// The layout view must be a ColorBookPaintView. Zoom code elsewhere in this class casts
    	// paintView to that type.
    	this.paintView = (ColorBookPaintView)findViewById(R.id.my_canvas);
    }
    
    @Override
	public final void hidePlaybackMenu() //base override
    {
        super.hidePlaybackMenu();
        // Leaving playback brings back the top toolbar and, if it exists, the color bar.
        topToolbar.setVisibility(View.VISIBLE);
        if (colorListScrollbar != null) {
        	colorListScrollbar.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
	public final void showPlaybackMenu() //base override
    {
        super.showPlaybackMenu();
        topToolbar.setVisibility(View.GONE);
    }
    
    @Override
	public final void hideStatusBar() //base override
    {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN );
    }
    
    /**
     * Uses GONE rather than INVISIBLE, so hidden panels take up no layout space.
     */
    public final void hideBrushPanel() {
    	brushPanel.setVisibility(View.GONE);
    }
	
	public final void hideColorBar()
	{
		colorListScrollbar.setVisibility(View.GONE);
	}
	
	public final void hideTileTexturePanel()
	{
		tileTexturePanel.setVisibility(View.GONE);
	}
	
    @Override
	public final void onInitHook() //base override
    {
        // The palette field holds the HistoryManager that the load paths below hand to
        // painting.historyManager.
        palette = new HistoryManager();
    }
    
    @Override
    public void onClick(View v) //base override
    {
        v.getId();

        // Id 20000 marks a brush-panel item whose tag is its Integer brush style.
        if (v.getId() == 20000) { // brush item
        	int style = ((Integer)v.getTag()).intValue();
						
			Animation animZoom = AnimationUtils.loadAnimation(this, R.anim.icon_clicked_zoom);
			// Picking style 112 stores the current brush as defaultBrushStyle and gives the engine
			// brush color -1, while this activity's own brushStyle field is left unchanged.
			// applyBrushColor later uses defaultBrushStyle to leave 112.
			if (style == 112) {
				defaultBrushStyle = this.brushStyle;
				painting.brushStyle = style;
				painting.brushColor = -1;
			} else {
				this.brushStyle = style;
				painting.brushStyle = style;
				painting.brushColor = brushColor;
			}
			
			// After a brush is picked the brush panel closes and the color bar opens.
			hideBrushPanel();
			colorListScrollbar.setVisibility(View.VISIBLE);
                    	
        } else if (v.getId() == 40000) { // tile texture item
			int tileStyle = ((Integer)v.getTag()).intValue();
			
			if (this.interactionMode != 1)
				{
				this.hideThumbtackMenu();
				this.interactionMode = 1;
				}
			
			//switch to brush mode, select default brush
			//save last selected brush
			int style = this.brushStyle;
			// Tile styles (2000 to 3000) and style 112 are never stored, so that savedBrushStyle
			// always holds an ordinary brush. Example: brush 642, then tile 2005, then tile 2010
			// leaves savedBrushStyle at 642.
			if (!(style >= 2000 && style <= 3000) && (style != 112)) {
				this.savedBrushStyle = style;
			}
			this.brushStyle = tileStyle;
			painting.brushStyle = tileStyle;
			v.startAnimation(AnimationUtils.loadAnimation(this,R.anim.icon_clicked_zoom));
			
        } else if (v.getId() == 30000) { // page item
			int pageResId = ((Integer)v.getTag()).intValue();
			v.startAnimation(AnimationUtils.loadAnimation(this,R.anim.icon_clicked_zoom));
		} else if (v.getId() == R.id.icon_zoom_in) {
			ColorBookPaintView paintViewCB = (ColorBookPaintView)this.paintView;
			paintViewCB.scale = paintViewCB.previousScale*1.3f;
			paintViewCB.clampZoom();
		} else if (v.getId() == R.id.icon_zoom_out) {
			ColorBookPaintView paintViewCB = (ColorBookPaintView)this.paintView;
			paintViewCB.scale = paintViewCB.previousScale*0.9f;
			paintViewCB.clampZoom();
		} else {
			// Any id not handled here goes to the base class.
			super.onClick(v); // keep base class handle any other clicks
        }
    }
    
    @Override
	public final void loadFromIntent()
    {
    	// Load actions by the parameters in launch Intent
        final Intent intent = this.getIntent();
        final String intent_action = intent.getAction();

        // Log.i needs a non-null action, so the launch Intent must carry one.
        Log.i(TAG, intent_action);
        
        intentAction = intent_action;
        
        // Actions are compared without regard to case. "Edit Paint" reopens a saved painting named
        // by the "paint_name" extra.
        if(intent_action.equalsIgnoreCase("Edit Paint")) {        	
        	final String path = intent.getStringExtra("paint_name");
        	this.loadPainting(path);
        	
        	refitCanvas();
        	
        	colorListScrollbar.setVisibility(View.VISIBLE);
        	
        	// The history manager and UI handler are attached only after loading, on all three
        	// paths.
        	painting.historyManager = palette;
        	painting.uiHandler = this.uiHandler;
        	
        } else if (intent_action.equalsIgnoreCase("Movie Paint")) {        	
        	final String path = intent.getStringExtra("paint_name");
        	this.loadPainting(path);
        	refitCanvas();
        	painting.historyManager = palette;
        	painting.uiHandler = this.uiHandler;
        	        	
        	// Playback starts right away, and the early return skips the final redrawRegion call.
        	onToolSelected(R.drawable.btn_movie); 
        	
        	return;
        } else if (intent_action.equalsIgnoreCase("New Paint")) {
        	
        	canvasName = intent.getStringExtra("canvas_name");

    		{ // read the image size of the canvas asset
    			// inJustDecodeBounds reads only the width and height, with no pixel memory. These
    			// must be known before resizeForDevice runs. If reading fails, the exception is
    			// ignored and imageWidth and imageHeight keep their previous values.
    			final AssetManager mgr = getAssets();
    			InputStream in;
    			try {
    				in = mgr.open(canvasName);
						final BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeStream(in,null,options);
						in.close();
    				this.imageWidth = options.outWidth;
    				this.imageHeight = options.outHeight;
    			} catch (Exception e) {
    			}
    		}
    		
        	this.resizeForDevice();	
        	
            refitCanvas();
            colorListScrollbar.setVisibility(View.VISIBLE);

            // While the asset is decoded the view is put in mode 105, canvas loading. Its earlier
            // mode is kept in state and put back once decoding ends, whether it worked or failed.
            this.paintView.state = this.paintView.interactionMode;
            this.paintView.interactionMode = 105; // canvas loading mode

        	
        	String fileName = canvasName;
        	final int width = this.paintingWidth;
        	final int height = this.paintingHeight;
        	Bitmap bitmap = null;
        	
        	final AssetManager mgr = getAssets();
        	// Decodes the full-size asset and scales it to the fitted painting size. The raw
        	// bitmap is recycled at once so that two full copies are not held together. An
        	// OutOfMemoryError shows a dialog whose button ends the activity.
        	try (InputStream in = mgr.open(fileName)) {
					final Bitmap rawPicture = BitmapFactory.decodeStream(in);
					in.close();
					bitmap = BitmapScaler.scale(rawPicture, width, height);
					if ( !rawPicture.isRecycled() ) {
						rawPicture.recycle();
					}
					System.gc();
				} catch (final IOException e) {
					e.printStackTrace();
				} catch (final OutOfMemoryError e) {
					this.showOutOfMemoryDialog();
				}
        	this.paintView.interactionMode = this.paintView.state;
        	
        	// Runs before the bitmap is set: with a recovery file it drops the background image,
        	// which would be the page's outline.
        	setupPaintingSize(this.paintingWidth, this.paintingHeight);
        	
        	// bitmap stays null if decoding threw, and the page is then blank.
        	this.painting.setBackgroundImage(bitmap);
        	// The scaled bitmap is recycled right after setBackgroundImage, so this relies on
        	// setBackgroundImage keeping no reference to it.
        	if (bitmap != null) {
        		bitmap.recycle();
        	}
        	
        	painting.historyManager = palette;
        	painting.uiHandler = this.uiHandler;        	

        }
        
        // Reached on the "Edit Paint" and "New Paint" paths, and for any other action. The view
        // then redraws with null, meaning the whole view.
        this.paintView.redrawRegion(null);
    }
    
    /**
     * Shrinks one side of the canvas the base class sized, so the canvas takes the image's aspect
     * ratio. Example: a 1000x1600 canvas and an 800x600 image give a full-height width of 2133,
     * which is more than 1000, so the height becomes 1000*600/800 = 750. A 1000x600 canvas and a
     * 600x800 image give 450, which is not more than 1000, so the width becomes 600*600/800 = 450.
     * The integer divisions need imageWidth and imageHeight to be nonzero.
     */
    @Override
    public final void resizeForDevice() //base override
    {
    	super.resizeForDevice();
    	final float imageRatio = this.imageWidth*1.0f/this.imageHeight;
    	// the image's width at the canvas's full height
    	final int fullHeightWidth = (int)(this.paintingHeight*imageRatio);
    	if (fullHeightWidth > this.paintingWidth) {
    		this.paintingHeight = this.paintingWidth*this.imageHeight/this.imageWidth;
    	} else {
    		this.paintingWidth= this.paintingHeight*this.imageWidth/this.imageHeight;
    	}
    }
    
    @Override
    public final void loadPainting(final String fileName) /* base override */
    {
    	Log.i(TAG, "load painting " + fileName);
    	
		// Removes any background image before the file is loaded into the same engine.
		painting.setBackgroundImage(null);
		final boolean loadResult =  fileManager.load(this.painting,fileName);
		if (loadResult) {
			if (painting != null) {
				painting.redraw();
				// draw the loaded bitmap onto the painting canvas
				try {
					// After redraw, draws the engine's onscreen bitmap onto its own canvas using
					// the engine's transfer mode. Any exception is ignored, and the load still
					// counts as done.
					final Paint paint = new Paint();
					paint.setXfermode(painting.xfermode);
					final Canvas canvas = painting.canvas;
					if (canvas != null) {
						canvas.drawBitmap(painting.onscreenBitmap, 0.0f, 0.0f, paint);
					}
				} catch (final Exception e) {}
			}
        } else {
		// On failure an alert is shown with a LoadFailClickListener, and the method returns before
		// paintingWidth and paintingHeight are updated, so they keep their earlier values.
		System.gc();
		new AlertDialog.Builder(this)
		.setTitle("")
		.setMessage(R.string.fail_load)
		.setNegativeButton(R.string.OK,new LoadFailClickListener(this))
		.create()
		.show();
		return;
        }
        // The activity's painting size takes the loaded painting's size, ready for refitCanvas.
        paintingWidth = painting.width;
        paintingHeight = painting.height;
    }
    
	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		    // Brush result. Style 112 updates only the size. Any other style also takes color,
		    // pressure (stored as brushAlpha) and flow. Each value falls back to the default shown
		    // if its extra is absent.
		    case 100:
		        if(resultCode == Activity.RESULT_OK) {
		    		this.brushStyle = data.getIntExtra("Brush Style", 16);
		    		if (this.brushStyle == 112) {
		    			brushSize = data.getFloatExtra("Brush Size", 10);	    			
		    		} else {
			    		brushColor = data.getIntExtra("Brush Color", 0xFFFF0000);
			    		brushSize = data.getFloatExtra("Brush Size", 10);
		    			brushAlpha = data.getIntExtra("Brush Pressure", 255);  			
		    			brushFlow = data.getIntExtra("Brush Flow", 255);
		    		}
		    		this.savePreferences();
		        }
		        break;
		        	        
		    // Color result. The kid-mode flag picks brush mode 6, otherwise 4, the same rule as
		    // onClickColorIcon.
		    case 200:
		        if(resultCode == Activity.RESULT_OK) {
		        	brushColor = data.getIntExtra("color-selected", 0xffff0000);
		        	if (data.getBooleanExtra("Brush Kid Mode", false)) {
		        		brushMode = 6;
		        	} else {
		        		brushMode = 4;
		        	}
		        	applyBrushColor(brushColor);
		        	this.savePreferences();
		        }
		        break;
		        
		    // A file was picked. Recovery is saved first, because the current painting is then
		    // cleared and replaced by the file named in "file_name". The background color is then
		    // taken from the loaded painting and saved.
		    case 2:
		        if(resultCode == Activity.RESULT_OK) {
		            final Bundle extras = data.getExtras();
		            this.saveRecovery();
					
		            this.painting.setBackgroundImage(null);
		            this.painting.clear();
		            this.fileManager.load(this.painting, extras.getString("file_name"));
		            this.paintView.invalidate();
					
		            backgroundColor = painting.backgroundColor;	            
		            this.savePreferences();
		            extras.getString("file_name");
		        }
		        break;
		        
		    // Background color result. The painting is cleared, so existing strokes are dropped.
		    // Recovery is saved only after the new blank background is in place.
		    case 300:
		        if(resultCode == Activity.RESULT_OK) {
		            backgroundColor = data.getIntExtra("color-selected", 0xffff0000);
		            this.savePreferences();
		            
		            this.painting.setBackgroundImage(null);
		            this.painting.backgroundColor = backgroundColor;
		            this.painting.setBackgroundImage(null);
		            this.painting.clear();
		            this.paintView.invalidate();
		            
		            this.saveRecovery();
		        }
		        break;
		    default:
		    	break;
	   	}
	}
    
    @Override
    public final void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Builds the brush panel: one view per BrushAdapter item, tagged with its item, with this
        // activity as listener, so clicks arrive in onClick.
        brushPanel = (HorizontalScrollView)findViewById(R.id.brush_panel);
    	brushGrid = (TableRow)findViewById(R.id.brush_grid);
    	brushAdapter = new BrushAdapter(this);

        final int brushCount = brushAdapter.items.length;
        for(int i=0; i<brushCount; i++) { // create brushes & add to panel
        	final View view = brushAdapter.getView(i,null,null);
        	view.setTag(brushAdapter.getItem(i));
        	view.setOnClickListener(this);
        	brushGrid.addView(view);
        }
        brushPanel.bringToFront();
        
        colorListScrollbar = (LinearLayout)findViewById(R.id.colorlist_horizontal_scrollbar);
        colorListRecycler = (RecyclerView)findViewById(R.id.colorlist_recycler_view);
        
        // The color list scrolls sideways.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        colorListRecycler.setLayoutManager(layoutManager);



        ColorListAdapter adapter = new ColorListAdapter();

        ArrayList<ColorItem> colorItems = new ArrayList<ColorItem>();

        // kid mode item
        final ColorItem kidModeItem = new ColorItem();
        kidModeItem.color = 1118481;
        colorItems.add(kidModeItem);

        new ColorItem(0, 1.0f, 1.0f);
        new ColorItem(0, 1.0f, 0.0f);

        float[] temp = new float[3];

        // Sets the shared HueTable.count to 7, so HueTable.hues must have at least 7 entries. Each
        // hue gets 4 swatches at value 0.9 and saturations 1.0, 0.7, 0.4 and 0.1 (sStep = 1.2 / 4
        // = 0.3), which makes 28 items.
        HueTable.count = 7;
        for(int i = 0; i < HueTable.count; i++)
        {
        	float hue = HueTable.hues[i];
        	float sMax = 1.2f;
        	float sStep = sMax / 4.0f;
        	float sStart = 1.0f;
        	float s = 0;
        	float v = 0.9f;



        	for( int j = 0; j < 4; j++)
        	{
        		s = sStart - ( (sStep * j));

        		temp[0] = hue;
        		temp[1] = s;
        		temp[2] = v;

        		int color = Color.HSVToColor(temp);

        		colorItems.add(new ColorItem(hue, s, v));
        	}
        }

        String colorTable = "     E8A49C 3C4CAD 240E8B F04393 F9C449\n" +
        		"     7BD5F5 787FF6 4ADEDE  1CA7EC 1F2F98\n" +
        		"     0B0742 120C6E 5E72EB  FF9190 FDC094\n" +
        		"     205072 329D9C 56C596  7BE495 CFF4D2\n" +
        		"     FBEEE6 FFE5D8 FFCAD4  F3ABB6 9F8189\n" +
        		"     041B2D 004E9A 428CD4  FF9CDA EA4492\n" +
        		"     33539E 7FACD6 BFB8DA E8B7D4 A5678E\n" +
        		"     85CBCC A8DEE0 F9E2AE FBC78D A7D676\n" +
        		"     C73866 FE676E FD8F52 FFBD71  FFDCA2\n" +
        		"     FF7B89 8A5082 6F5F90 758EB7 A5CAD2\n" +
        		"     015C92  2D82B5 FB6602 88CDF6 BCE6FF\n" +
        		"     47BBA2 DE5B6D E9765B F2A490 B9D4D8\n" +
        		"     C73866  FE676E FD8F52 FFBD71 FFDCA2\n" +
        		"     86E3CE D0E6A5 FFDD94 FA897B CCABD8\n" +
        		"     F5CEC7 E79796 FFC98B FFB284 C6C094\n" +
        		"EE4540   C72C41   801336   510A32   2D142C\n" +
        		"    8FB9A8   FEFAD4   FCD0BA   F1828D   765D69\n" +
        		"    FCBB6D   D8737F   AB6C82   685D79   475C7A\n" +
        		"    F18C8E   F0B7A4   F1D1B5   568EA6   305F72\n" +
        		"    CC2A49   F99E4C   F36F38   EF4648   582841\n" +
        		"    F26627   F9A26C   EFEEEE   9BD7D1   325D79\n" +
        		"    DDA5B6   F2CC8C   F1E6C1   3F6A8A   4D5E72\n" +
        		"    EF3D59   E17A47   EFC958   4AB19D   344E5C\n" +
        		"    F8B195   F67280   C06C84   6C5B7B   355C7D\n" +
        		"     99B898   FECEAB   FF847C   E84A5F   2A363B\n" +
        		"     A8E6CE   DCEDC2   FFD3B5   FFAAA6   FF8C94\n" +
        		"     A8A7A7   CC527A   E8175D   474747   363636\n" +
        		"     A7226E   EC2049   F26B38   F7DB4F   2F9599\n" +
        		"     E1F5C4   EDE574   F9D423   FC913A   FF4E50\n" +
        		"     E5FCC2   9DE0AD   45ADA8   547980   594F4F\n" +
        		"     FE4365   FC9D9A   F9CDAD   C8C8A9   83AF9B\n";
        // Splits the table on runs of spaces and newlines. Leading spaces give a first token that
        // does not parse, and the catch below skips it and any other bad token.
        String[] split = colorTable.split("[ \n]+");
        
        for(int i = 0; i < split.length; i++)
        {
        	String value = "" + split[i];
        	try {
        		// Each six-digit hex value becomes an opaque ARGB int when 2^24 is subtracted.
        		// Example: "000000" parses to 0 and becomes -16777216, which is 0xFF000000.
        		int color = Integer.parseInt(value, 16) - 16777216;

        		colorItems.add(new ColorItem(color));
        	}catch(Exception e) {}
        }
        
        adapter.colors = colorItems;
        colorListRecycler.setAdapter(adapter);
        colorListScrollbar.bringToFront();
        
        tileTexturePanel = (HorizontalScrollView)findViewById(R.id.tile_texture_panel);
        // Shared grid settings: 3 columns with a 4:3 aspect ratio, not square.
        GridConfig.columnCount = 3;
        GridConfig.square = false;
        GridConfig.aspectRatio = 1.0f * 4/3;
        
        ((ImageView) findViewById(R.id.icon_zoom_in)).setOnClickListener(this);
		((ImageView) findViewById(R.id.icon_zoom_out)).setOnClickListener(this);
		
    }
    
	@Override
	public final void onSaveHook()
    {
        final String shareText = this.getString(R.string.share_text);
    }
    
    @Override
	public final void onStart()
    {
        super.onStart();
    }
    
    @Override
	public final void onStop()
    {
        super.onStop();
    }

    /**
     * Handles menu-bar tools, keyed by each tool's drawable id.
     */
    @Override
	public final void onToolSelected(final int id) //base override
    {
		if (id == R.drawable.btn_new) {
		    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setTitle("Menu");
		    final DialogInterface.OnClickListener menuClickListener = new MenuClickListener(this);
		    builder.setItems(R.array.popup_menu,menuClickListener);
		    final AlertDialog alert = builder.create();
		    alert.show();
		
		} else if (id == R.drawable.btn_brush) {
			// Brush tool has three states. Outside paint mode it only switches into paint mode. In
			// paint mode it closes the brush panel if it is open, and otherwise shows it after
			// hiding the other panels.
			if (this.interactionMode != 1) { // not in paint mode
				this.interactionMode = 1;
				this.paintView.redrawRegion(null);
			} else if (brushPanel.getVisibility() == View.VISIBLE) {
				hideBrushPanel();
			} else {
				hideColorBar();
				hideTileTexturePanel();
				
				brushPanel.setVisibility(View.VISIBLE);
			}
			
		} else if (id == R.drawable.btn_color) {
		    if (this.interactionMode != 1) {
		    	this.interactionMode = 1;
		    	this.paintView.redrawRegion(null);
		    }
			
		    hideColorBar();
		    hideBrushPanel();
		    hideTileTexturePanel();
		    
		    openColorPicker();
		} else if (id == R.drawable.btn_movie) {
			// Hides the menu bars and resets the view matrix, so playback runs at the default view
			// with no panels showing.
			this.menuTipsIcon.setVisibility(View.GONE);
			this.paintMenuBarContainer.setVisibility(View.GONE);
			if (interactionMode != 1) {
				this.interactionMode = 1;
			}
			
			hideColorBar();
			hideBrushPanel();
			hideTileTexturePanel();
			this.paintView.resetMatrix();
			startMovie();
		} else if (id == R.drawable.btn_undo) {
			undo();
		} else if (id == R.drawable.btn_redo) {
			redo();
		} else if (id == R.drawable.btn_eyedropper) {
	        setEyedropperMode(true);
		} else if (id == R.drawable.btn_save) {
			hideColorBar();
			hideBrushPanel();
			hideTileTexturePanel();
			
			showSaveDialog();
		} else if (id == R.drawable.btn_share) {
		    // Ignored while a save is in progress, so that sharing does not start a second save.
		    if (saving) { //return if it is saving the painting (multithreading)
				return;
			}
			this.saveAndShare();
		} else if (id == R.drawable.btn_zoom) {
			hideColorBar();
			hideBrushPanel();
			hideTileTexturePanel();
			
			final ColorBookPaintView ccPaintView = (ColorBookPaintView)this.paintView;
			// Captures the current scale as previousScale, because the zoom-in and zoom-out
			// buttons in onClick multiply from it. Mode 3 is the zoom mode.
			ccPaintView.previousScale = ccPaintView.scale;
			this.interactionMode = 3; // zoom mode
			this.paintView.redrawRegion(null);
		} else if (id == R.drawable.btn_magic_wand) {
				hideBrushPanel();
				hideColorBar();
				showTileTexturePanel();
		} else if (id ==  R.drawable.btn_color_bar) {
			hideBrushPanel();
			hideTileTexturePanel();
			
			colorListScrollbar.setVisibility(View.VISIBLE);
		}
    }
	
	/**
	 * Fills the two tile rows on first use, then shows the panel. Even indices go to row 0 and odd
	 * ones to row 1, so 5 pages give 3 tiles in row 0 and 2 in row 1.
	 */
	public final void showTileTexturePanel()
	{
		
		if(!tilesLoaded)
		{
			tilesLoaded = true;
			tileTexturePanel = (HorizontalScrollView)findViewById(R.id.tile_texture_panel);
			tileRow0 = (TableRow)findViewById(R.id.tile_row_0);
			tileRow1 = (TableRow)findViewById(R.id.tile_row_1);
			
			
			PageSettings pageAdapter = new PageSettings(this);    	
	    	
			View view;
			final int count = PageSettings.pageIds.length;
	    	for(int i = 0; i < count; i++)
	    	{
	    		view = pageAdapter.getView(i,null,null);
	    		view.setTag(pageAdapter.getItem(i));
	    		view.setOnClickListener(this);  
	    		
	    		// alternate tiles between the two rows
	    		switch(i % 2)
	    		{
	    		case 0:
	    		{
	    			tileRow0.addView(view);
	    			break;
	    		}
	    		case 1:
	    		{
	    			tileRow1.addView(view);
	    			break;
	    		}
	    		}
	    		
	    	}  	
	    	
	    	tileTexturePanel.bringToFront();
		}
		
		tileTexturePanel.setVisibility(View.VISIBLE);
	}
	
	@Override
	public final void resetCanvas() //base override
	{
		// Returns to paint mode (mode 1), clears the painting and redraws the whole view.
		this.interactionMode = 1;
		painting.clear();
		this.paintView.redrawRegion(null);
	}
	
	@Override
	public final void confirmNewCanvas()
    {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.new_canvas_title);
        builder.setMessage(R.string.clear_confirm)
        	   .setCancelable(true)
        	   .setPositiveButton(R.string.clear,
        	   			new DialogInterface.OnClickListener() {
        	   			@Override
						public void onClick(final DialogInterface dialog, final int id) {
        	   				ColorBookPaintor.this.resetCanvas();
        	   				}
        	   			})
            	.setNegativeButton(R.string.cancel, null);
        final AlertDialog alert = builder.create();
        alert.show();
    }
	
	 @Override
	public final void resetBrushDefaults()
	 {
	        // These defaults match the field initializers, style 642 and size 70, so that
	        // defaultBrushStyle and defaultBrushSize agree with the reset brush.
	        backgroundColor = Color.WHITE;
	        brushStyle = 642;
	        brushSize = 70.0f;
	        brushColor = Color.RED;
	        brushMode = 2;
	        brushAlpha = 255;
	        brushFlow = 255;
	        
	        defaultBrushStyle = 642;
	        defaultBrushSize = 70.0f;
	 }
	 
	 @Override
	public final void restorePreferences() //base override
	 {
		 final SharedPreferences settings = getPreferences(MODE_PRIVATE);
	        // Stored values are read only if "pref-saved" exists. Otherwise the current fields
	        // stay as they are. brushAlpha ends up with the value stored under "brush-pressure".
	        if(settings.getString("pref-saved", null) != null) {
	            backgroundColor = settings.getInt("background-color", Color.WHITE);
	            brushStyle = settings.getInt("brush-style", 640);
	            brushColor = settings.getInt("brush-color", Color.RED);
	            brushSize = settings.getFloat("brush-size", 60.0f);
	            
	            brushMode = settings.getInt("brush-mode", 1);
	            brushAlpha = settings.getInt("brush-alpha", 255);
	            brushAlpha = settings.getInt("brush-pressure", 255);
	            brushFlow = settings.getInt("brush-flow", 180);
	        }

	        // Copies the restored fields into the engine, so restorePreferences needs painting to
	        // exist already. Style 112 always gets -65536, which is 0xFFFF0000, the same value as
	        // Color.RED.
	        this.painting.backgroundColor = backgroundColor;
	        this.painting.brushStyle = this.brushStyle;
	        if (brushStyle == 112) {
	        	this.painting.brushColor = -65536;
	        } else {
	        	this.painting.brushColor = brushColor;
	        }
	        this.painting.brushSize = brushSize;
	        this.painting.brushMode = brushMode;
	        this.painting.brushAlpha = brushAlpha;
	        this.painting.brushFlow = brushFlow;
	        
	        Color.colorToHSV(brushColor, this.hsvBuffer);
	        this.hsvBuffer[0] = 0;
	        this.hsvBuffer[1] = 1;
	        this.hsvBuffer[2] = 1;
	 }
	 
	 @Override
	public final void showExitDialog()
	 {
	        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle(R.string.exit_paint_title);
	        // The message depends on whether the painting is saved. Exit saves recovery before
	        // finish, and Cancel uses CancelClickListener, which does nothing.
	        builder.setMessage(!painting.saved ? R.string.exit_paint : R.string.exit_check_save)
	        	   .setCancelable(true)
	        	   .setPositiveButton(R.string.exit,
	        	   			new DialogInterface.OnClickListener() {
	        	   			@Override
							public void onClick(final DialogInterface dialog, final int id) {
	        	   				ColorBookPaintor.this.saveRecovery();
	        	   				finish();
	        	   				}
	        	   			})
	            	.setNegativeButton(R.string.cancel, new CancelClickListener());
	        final AlertDialog alert = builder.create();
	        alert.show();
	 }
    
    @Override
	public final void showOutOfMemoryDialog() {
        // Cannot be cancelled, so the only way out is OK, which closes the activity.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Sorry!").setMessage("Ops, Coloring Book has to quit as app fails to allocate enough memory to run. "
        		+ "Please try to close a few app to free some memory, then try again.")
        	   .setCancelable(false)
               .setNegativeButton("OK", new DialogInterface.OnClickListener() {
            	   @Override
				public void onClick(final DialogInterface dialog, final int id) {
            		   dialog.cancel();
            		   finish();
                   }
               });
        final AlertDialog alert = builder.create();
        alert.show();
    }
    
    @Override
	public final void setBrushColor(final int color) //base override
    {
    	applyBrushColor(color);
    }
    
    
    /**
     * Sets the color on the engine and leaves any special style. Style 112 returns to
     * defaultBrushStyle and defaultBrushSize, and a tile style (2000 to 3000) returns to
     * savedBrushStyle. Example: a tile style of 2005 with savedBrushStyle 642 paints with 642 from
     * then on.
     */
    public final void applyBrushColor(final int rgb) {
    	brushColor = rgb;

    	painting.brushColor = brushColor;
        painting.brushMode = brushMode;
        
		if (this.brushStyle == 112) {
			this.brushStyle = this.defaultBrushStyle;
			brushSize = this.defaultBrushSize;
		} else if (this.brushStyle >= 2000 && this.brushStyle <= 3000) {
			this.brushStyle = this.savedBrushStyle;
		}
        
		painting.brushStyle = this.brushStyle;
		painting.brushSize = brushSize;
    }
	
    @Override
	public final void setMainLayout() //base override
    {
        // Must run before any findViewById, because topToolbar and the other views come from this
        // layout.
        setContentView(R.layout.cb_main_lite);
        topToolbar = (RelativeLayout) findViewById(R.id.top_toolbar);
    }

	public void onToolbarUndo(final View target)
	{
		undo();
	}

	public void onToolbarRedo(final View target)
	{
		redo();
	}

	public void onToolbarPopupEyeDropper(final View target)
	{
		setEyedropperMode(true);
	}
	
	public void onToolbarPopupColorPicker(final View target)
	{
		// Switch to Paint Mode
		if (this.interactionMode != 1) {
			this.interactionMode = 1;
			this.paintView.redrawRegion(null);
		}
		
		// Hide color bar, brush panel, and texture panel
		hideColorBar();
		hideBrushPanel();
		hideTileTexturePanel();
		
		openColorPicker();
	}
	
	public void onToolbarPopupBrushPanel(final View target)
	{
		// Switch to Paint Mode
		if (this.interactionMode != 1)
		{
			this.interactionMode = 1;
			this.paintView.redrawRegion(null);
		}
		// Toggle brush panel visibility
		else if (brushPanel.getVisibility() == View.VISIBLE)
		{
			hideBrushPanel();
		}
		// Show the brush panel and hide other panels
		else
		{
			hideColorBar();
			hideTileTexturePanel();
			
			brushPanel.setVisibility(View.VISIBLE);
		}
	}
	
	public void onToolbarPopupTileTexturePanel(final View target)
	{
		// Toggle to texture panel
		if(tileTexturePanel.getVisibility() == View.VISIBLE)
		{
			hideTileTexturePanel();
		}
		// Show panel and hide others
		else
		{
			hideBrushPanel();
			hideColorBar();
			showTileTexturePanel();
		}
	}
	
	public void onToolbarPopupColorPanel(final View target)
	{
		// Toggle to color panel
	    if (colorListScrollbar.getVisibility() == View.VISIBLE)
	    {
	    	hideColorBar();
	    }
	    // Show panel and hide others
	    else
	    {
	    	hideBrushPanel();
	    	hideTileTexturePanel();
	    	
	    	colorListScrollbar.setVisibility(View.VISIBLE);
	    }
	}
	
	public void onToolbarZoom(final View target)
	{
		hideColorBar();
		hideBrushPanel();
		hideTileTexturePanel();
		
		// Set view scale
		final PaintView ccPaintView = this.paintView;
		final ColorBookPaintView ccbPaintView = (ColorBookPaintView)ccPaintView;
		ccbPaintView.previousScale = ccbPaintView.scale;
		
		this.interactionMode = 3; // zoom mode
		
		// Redraw to show set scale
		ccPaintView.redrawRegion(null);
	}
	
	public void onToolbarStartPlayback(final View target)
	{
		this.menuTipsIcon.setVisibility(View.GONE);
		this.paintMenuBarContainer.setVisibility(View.GONE);
		
		if (this.interactionMode != 1) {
			this.interactionMode = 1;
		}
		
		hideColorBar();
		hideBrushPanel();
		hideTileTexturePanel();
		
		this.paintView.resetMatrix();
		
		startMovie();
	}
	
	/**
	 * Unlike the save tool in onToolSelected, this does not hide the panels first.
	 */
	public void onToolbarSave(final View target)
	{
		showSaveDialog();
	}
	
	public void onToolbarShare(final View target)
	{
	    if (saving) { //return if it is saving the painting (multithreading)
			return;
		}
		
		this.saveAndShare();
	}
	
	public void onToolbarClearPaint(final View target)
	{
		confirmNewCanvas();
	}
	
	public void onToolbarExit(final View view)
	{
		showExitDialog();
	}
	
	public void onTestButton(final View target)
	{
		
	}

	/**
	 * A color swatch was tapped. Color -1 opens the color picker. 1118481 turns on kid mode (brush
	 * mode 6) and keeps the current brushColor. Any other color becomes the brush color in mode 4
	 * and is saved to preferences.
	 */
	public void onClickColorIcon(final View target)
	{
		if (this.interactionMode != 1)
		{
			this.hideThumbtackMenu();
			this.interactionMode = 1;
		}
		// The tapped view must be a ColorRoundIconImageView, whose iconColor holds the swatch
		// value.
		final ColorRoundIconImageView iconColorView = (ColorRoundIconImageView)target;
		int color = iconColorView.iconColor.color;

		boolean kidMode = false;
		if(color == -1) // Color picker
		{
			if (this.interactionMode != 1) {
				this.interactionMode = 1;
				this.paintView.redrawRegion(null);
			}
			
			hideColorBar();
			
			openColorPicker();
		}
		else
		{
			if(color == 1118481) // Kid mode
			{
				kidMode = true;
			}
			else
			{
				brushColor = color;
			}

			if(kidMode) {
				brushMode = 6;
			} else {
				brushMode = 4;
			}
			
			applyBrushColor(brushColor);
	        this.savePreferences();
		}
		// Every tap plays the zoom animation, whichever branch ran.
		target.startAnimation(AnimationUtils.loadAnimation(this, R.anim.icon_clicked_zoom));
	}
}
