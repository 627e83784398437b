/*
 * Loads and prepares brush bitmaps for a drawing app: texture tiles from the assets folder,
 * firework, cross-star and highlighter images from raw resources, and a table of textured brush
 * styles. The constructor lists the tile assets into tiles, which loadTile and loadTileData search
 * using the name that tileName builds from a style number between 2000 and 3000. updateFirework
 * and colorizeYingguang recolor a grayscale source into a new ARGB_8888 pattern that takes its hue
 * from the chosen color, and they skip the rebuild when nothing has changed. Results live in
 * public fields that callers read directly, and release nulls the context and lists, so it must be
 * the last call.
 */
package app.pattern;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;

import com.daltalor.colorbook.princess.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

public final class PatternManager {
	public final String logTag = "PatternManager";
	public Bitmap patternBitmap;
	public Bitmap scratchBitmap;

	/**
	 * Fixed buffer of 10000 ints that fillPixels walks row by row, so w*h passed there must not
	 * exceed 10000 (for example 100x100).
	 */
	public int[] pixels;

	public int brushEdge;
	public int brushScale;

	public int gridSize;
	public int exParam;
	public int exParam2;


    public Context context;

	/**
	 * Pairs a bitmap with a style key; release recycles every entry's bitmap and then drops the
	 * list.
	 */
	public final class CachedBitmap {
		public Bitmap bitmap;
		final public int styleKey;

		public CachedBitmap(Bitmap bmp, int key) {
			bitmap = bmp;
			styleKey = key;
		}
	}

	public ArrayList<CachedBitmap> cachedBitmaps;

	public final class FireworkBrush {
		/**
		 * Keeps the style id that updateFirework matches and the raw resource id it loads.
		 */
		public FireworkBrush(int style, int raw, int w, int h, float a, float b, int angle) {
			styleId = style;
			brushId = raw;
		}

		public final int styleId;
		public final int brushId;
	}

	/**
	 * Holds the style id plus the two raw mask ids that selectCrossStar loads as alpha masks.
	 */
	public final class CrossStarBrush {
		public CrossStarBrush(int style, int raw, int glow, int w, int h, float a, float b, int angle, int count) {
			styleId = style;
			brushId = raw;
			glowId = glow;
		}

		public final int styleId;
		public final int brushId;
		public final int glowId;
	}

	// brush style
	public final class BrushStyle {
		/**
		 * Entry of the brushStyles table that findBrushStyle searches by styleId.
		 */
		public BrushStyle(int style, int raw, int demo, int step, float scale) {
			styleId = style;
			rawResId = raw;
			drawableResId = demo;
			stepSize = step;
			this.scale = scale;
		}

		public final int styleId;
		public final int rawResId;
		public final int drawableResId;
		public final float scale;
		public final int stepSize;

	};

	/**
	 * Builds one TileName per ".djs" asset in the tile folder, storing the path without its
	 * extension.
	 */
	public PatternManager(Context ctx) {
		cachedBitmaps = new ArrayList<PatternManager.CachedBitmap>();
		tiles = new ArrayList<TileName>();
		pixels = new int[10000];
		context = ctx;
		
		AssetManager mgr = context.getAssets();
		try {
			String[] files = mgr.list(tilepath);
			if (files.length != 0) {
				for (int i = 0; i < files.length; i++) {
					String file = files[i];
					// Example: "tile_0005.djs" becomes "0005", parses to 5, becomes style 2005,
					// and tileName turns that back into "tile_0005", stored as "tile/tile_0005". A
					// non-numeric middle part throws NumberFormatException, which the outer catch
					// handles, so the remaining files are not scanned.
					if (file.contains(".djs")) {
						String tname = file.replace("tile_", "")
								.replace(".djs", "");
						int style = Integer.parseInt(tname);
						style += 2000;
						tname = tileName(style);

						tname = tilepath + "/" + tname;
						tiles.add(new TileName(tname));
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// ///////////////////////////////////////////////////
	// texture brush

	public final Bitmap loadTile(int style) {
		Bitmap tile = null;
		if (style == cachedTileId && cachedTile != null
				&& !cachedTile.isRecycled()) {
			tile = cachedTile;
			return tile;
		}

		Iterator<TileName> iterator = tiles.iterator();

		while (iterator.hasNext()) {
			TileName next = iterator.next();
			if (next.path.contains(tileName(style))) {
				String tname = next.path + ".djs";
				AssetManager mgr = context.getAssets();
				try {
					InputStream input = mgr.open(tname);
					Bitmap decoded = BitmapFactory.decodeStream(input);
					input.close();

					cachedTile = decoded;
					cachedTileId = style;
					tile = decoded;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}

		return tile;
	}

	/**
	 * Unlike loadTile, this ignores the cache and always decodes. It prefers a ".dmo" file beside
	 * the ".djs" one and falls back to the ".djs" file when opening the ".dmo" throws. Because the
	 * result replaces cachedTile, a later loadTile for the same style returns this image.
	 */
	public final Bitmap loadTileData(int style) {
		Bitmap tile = null;
		Iterator<TileName> iterator = tiles.iterator();

		while (iterator.hasNext()) {
			TileName next = iterator.next();
			if (next.path.contains(tileName(style))) {
				String dmoName = next.path + ".dmo";
				String tname = next.path + ".djs";
				AssetManager mgr = context.getAssets();
				try {
					InputStream input = null;
					try {
						input = mgr.open(dmoName);
					} catch (IOException e) {
					}
					if (input == null) {
						input = mgr.open(tname);
					}
					Bitmap decoded = BitmapFactory.decodeStream(input);
					input.close();

					cachedTile = decoded;
					cachedTileId = style;
					tile = decoded;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}

		return tile;
	}

	// ///////////////////////////////////////////////////
	// firework pen
	public int fireworkStyleId = 0;
	public Bitmap fireworkPattern;
	public Bitmap fireworkGlow;
	/**
	 * Records whether the current firework bitmaps were built for the pressed state, which is half
	 * of the skip test in updateFirework.
	 */
	public boolean useGlow;
	public int fireworkColor;
	public FireworkBrush fireworkStyle;

	public final FireworkBrush[] fireworkStyles = {
			new FireworkBrush(1109,
					R.raw.firework_1, 180, 100, 0.5f, 0.8f, 90),
			new FireworkBrush(1110,
					R.raw.firework_2, 150, 100, 0.5f, 0.8f, 90),
			new FireworkBrush(1111,
					R.raw.firework_3, 200, 100, 0.5f, 0.8f, 20),
			new FireworkBrush(1112,
					R.raw.firework_4, 150, 100, 0.8f, 0.8f, 90),
			new FireworkBrush(1113,
					R.raw.firework_5, 150, 100, 0.5f, 0.8f, 40),
			new FireworkBrush(1114,
					R.raw.firework_6, 200, 100, 0.5f, 0.8f, 40),
			new FireworkBrush(1115,
					R.raw.firework_7, 200, 130, 0.8f, 0.3f, 30),
			new FireworkBrush(1116,
					R.raw.firework_8, 150, 100, 0.5f, 0.8f, 90),
			new FireworkBrush(1117,
					R.raw.firework_9, 200, 100, 0.5f, 0.5f, 20),
			new FireworkBrush(1118,
					R.raw.firework_10, 200, 100, 0.5f, 0.8f, 40),
			new FireworkBrush(1119,
					R.raw.firework_11, 200, 100, 0.8f, 0.8f, 30),
			new FireworkBrush(1120,
					R.raw.firework_12, 200, 130, 0.6f, 0.3f, 30),
			new FireworkBrush(1121,
					R.raw.firework_13, 180, 130, 1.0f, 0.3f, 20),
			new FireworkBrush(1122,
					R.raw.firework_14, 180, 130, 0.8f, 0.3f, 30), };

	/**
	 * The do/while(false) lets each break jump to the end. A pressed update is skipped only when
	 * style, pressed state and color all match. A released update ignores color, because it builds
	 * no colored pattern.
	 */
	public final void updateFirework(int style, int clr, boolean isDown) {
		long old = System.currentTimeMillis();

		do {
			if (isDown && fireworkStyleId == style && useGlow == isDown
					&& fireworkColor == clr)
				break;
			else if (!isDown && fireworkStyleId == style && useGlow == isDown)
				break;

			// do update
			if (fireworkPattern != null && !fireworkPattern.isRecycled()) {
				fireworkPattern.recycle();
				fireworkPattern = null;
			}
			if (fireworkGlow != null && !fireworkGlow.isRecycled()) {
				fireworkGlow.recycle();
				fireworkGlow = null;
			}

			FireworkBrush brush = null;
			int count = fireworkStyles.length;
			for (int i = 0; i < count; i++) {
				if (style == fireworkStyles[i].styleId) {
					brush = fireworkStyles[i];
					break;
				}
			}
			if (brush == null) {
				Log.e(logTag, "invalid firework brush style");
				break;
			}
			fireworkStyleId = style;
			fireworkStyle = brush;
			
			int resId = brush.brushId;
			useGlow = isDown;
			// Pressed: the full raw image goes to fireworkGlow and a colored copy to
			// fireworkPattern. Released: only an alpha mask of the same resource goes to
			// fireworkGlow.
			if (isDown) {
				fireworkGlow = loadRawBitmap(resId);

				if (fireworkPattern != null && !fireworkPattern.isRecycled()) {
					fireworkPattern.recycle();
					fireworkPattern = null;
					fireworkColor = 0;
				}
				
				Bitmap pattern = null;
				if (fireworkGlow != null) {

					float [] hsv = new float[3];
					Color.colorToHSV(clr, hsv);
					
					int w = fireworkGlow.getWidth();
					int h = fireworkGlow.getHeight();
					String config = fireworkGlow.getConfig().toString();
					pattern = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

					float [] tmphsv = new float[3];
					final int TS = 64;
					int row[] = new int[w + TS];

					for (int y = 0; y < h; y++) {
						fireworkGlow.getPixels(row, 0, w, 0, y, w, 1);

						for (int x = 0; x < w; x++) {
							int argb = row[x];
							int alpha = Color.alpha(argb);

							// Nearly transparent source pixels, with alpha below 10, become fully
							// transparent.
							if (alpha < 10){
								row[x] = 0;
								continue;
							}

							// make sure it is a gray	
							int gray = Color.green(argb) * alpha / 255;
							
							// The output keeps the source alpha and takes its hue from clr, with
							// saturation 1 - alpha/255 and value 1. Alpha 255 gives opaque white,
							// and alpha 128 gives a half-transparent tint at about 0.5 saturation,
							// so dense areas turn white and faint edges carry the color.
							Color.RGBToHSV(gray, gray, gray, tmphsv);
							tmphsv[0] = hsv[0];
							tmphsv[1] = 1.0f - alpha / 255.0f;
							tmphsv[2] = 1.0f;
							row[x] = Color.HSVToColor(alpha, tmphsv);
						}

						pattern.setPixels(row, 0, w, 0, y, w, 1);
					}
				}
				
				fireworkPattern = pattern;
				fireworkColor = clr;
								
				if (pattern == null)
					Log.e(logTag, "null firework patter");
			} else {
				fireworkGlow = loadAlphaMask(resId);
			}

		} while (false);

		long now = System.currentTimeMillis();

	}

	// cross star brush material
	// //////////////////////////////
	public int crossStarId = 0;
	public Bitmap crossStarBrush;
	public Bitmap crossStarGlow;
	public CrossStarBrush crossStar;

	public final CrossStarBrush[] crossStars = {
			new CrossStarBrush(1030,
					R.raw.cross_star_2_brush_mask,
					R.raw.cross_star_2_glow_mask, 110, 30, 0.5f, 0.8f, 0, 1),
			new CrossStarBrush(1029,
					R.raw.cross_star_3_brush_mask,
					R.raw.cross_star_3_glow_mask, 100, 30, 0.5f, 0.5f, 0, 2),
			new CrossStarBrush(1025,
					R.raw.soap_bubble_2_brush_mask,
					R.raw.soap_bubble_2_glow_mask, 100, 50, 0.5f, 0.8f, 40, 1),
			new CrossStarBrush(1026,
					R.raw.soap_bubble_circle_brush_mask,
					R.raw.soap_bubble_circle_glow_mask, 100, 40, 0.4f, 0.8f,
					180, 1),
			new CrossStarBrush(1027,
					R.raw.star_1_brush_mask, R.raw.star_1_glow_mask, 100, 40,
					0.5f, 0.2f, 360, 1),
			new CrossStarBrush(1028,
					R.raw.scatter_star_2_brush_mask,
					R.raw.scatter_star_2_glow_mask, 120, 60, 0.5f, 0.8f, 0, 1)

	};

	/**
	 * Reloads both masks only for a new, known style; an unknown style leaves every field as it
	 * was. The initial id 0 matches no table entry.
	 */
	public final void selectCrossStar(int style) {

		if (crossStarId == style)
			return;

		// find it
		CrossStarBrush brush = null;
		int count = crossStars.length;
		for (int i = 0; i < count; i++) {
			if (style == crossStars[i].styleId) {
				brush = crossStars[i];
				break;
			}
		}

		if (brush != null) {
			crossStarId = style;
			crossStar = brush;
			crossStarBrush = loadAlphaMask(brush.brushId);
			crossStarGlow = loadAlphaMask(brush.glowId);
		}
	}

	// tiles
    public final class TileName {
        final public String path;

        public TileName(String str) {
            path = str;
        }
	}
	
	public ArrayList<TileName> tiles;
	public int tileIndex = 0;
	/**
	 * Asset folder scanned by the constructor and prefixed to every tile path.
	 */
	private static final String tilepath = "tile";
	/**
	 * One-slot cache shared by loadTile and loadTileData and keyed by cachedTileId.
	 */
	public Bitmap cachedTile = null;
	public int cachedTileId = 0;
	public Bitmap tileCache;
	public int tileCacheSize;
	
	// ////////////////////////////////////////
	// yingguang bi

	public Bitmap yingguangBrush;
	public Bitmap yingguangPattern;
	public int yingguangColor;

	/**
	 * Loads the highlighter source once and keeps it. yingguangColor starts at 0, so a first call
	 * with color 0 returns early with yingguangPattern still null.
	 */
	public final void colorizeYingguang(int color) {
		if (yingguangBrush == null) {
			yingguangBrush = loadRawBitmap(R.raw.yingguangbi_7);
		}
		if (yingguangColor == color)
			return;

		if (yingguangPattern != null && !yingguangPattern.isRecycled()) {
			yingguangPattern.recycle();
			yingguangPattern = null;
		}

		Bitmap pattern = null;
		if (yingguangBrush != null) {
			float [] phsv = new float[3];
			Color.colorToHSV(color, phsv);
			
			int w = yingguangBrush.getWidth();
			int h = yingguangBrush.getHeight();
			String config = yingguangBrush.getConfig().toString();
			pattern = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

			float [] tmphsv = new float[3];
			final int TS = 64;
			int row[] = new int[w + TS];

			for (int y = 0; y < h; y++) {
				yingguangBrush.getPixels(row, 0, w, 0, y, w, 1);
				for (int x = 0; x < w; x++) {
					int argb = row[x];
					int alpha = Color.alpha(argb);

					int red = Color.red(argb);
					int green = Color.green(argb);
					int blue = Color.blue(argb);

					// Here the red channel drives the result: red below 5 becomes transparent;
					// otherwise the alpha equals red, the saturation is 1 - red/255 and the hue
					// comes from color. Red 255 gives opaque white, and red 51 gives alpha 51 at
					// saturation 0.8.
					if (red < 5){
						row[x] = 0;
						continue;
					}

					Color.RGBToHSV(red, green, blue, tmphsv);
					tmphsv[0] = phsv[0];
					tmphsv[1] = 1.0f - red / 255.0f;
					tmphsv[2] = 1.0f;
					row[x] = Color.HSVToColor(red, tmphsv);
				}

				pattern.setPixels(row, 0, w, 0, y, w, 1);
			}
		}

		yingguangPattern = pattern;
		yingguangColor = color;

		if (pattern == null)
			Log.e(logTag, "null yingguang pattern");
	}

	/**
	 * Swaps in the RGB of argb for each non-transparent pixel in the first w*h entries and keeps
	 * each pixel's own alpha; the alpha of argb is ignored. A pixel at alpha 0 stays unchanged.
	 */
	public final void fillPixels(int argb, int w, int h) {
		int r = Color.red(argb);
		int g = Color.green(argb);
		int b = Color.blue(argb);
		int i = 0;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int a = Color.alpha(pixels[i]);
				if (a != 0)
					pixels[i] = Color.argb(a, r, g, b);
				i++;
			}
		}
	}

	/**
	 * Only the CachedBitmap entries are recycled; the other fields are just nulled.
	 */
	public final void release() {
		context = null;
		pixels = null;

		Iterator<CachedBitmap> iterator = cachedBitmaps.iterator();
		while (iterator.hasNext()) {
			CachedBitmap next = iterator.next();
			if (next.bitmap != null && !next.bitmap.isRecycled()) {
				next.bitmap.recycle();
				next.bitmap = null;
			}
		}
		cachedBitmaps.clear();
		cachedBitmaps = null;

		brushStyles = null;
		patternBitmap = null;
		crossStar = null;
		crossStarBrush = null;
		crossStarGlow = null;

		fireworkPattern = null;
		fireworkStyle = null;

		yingguangBrush = null;
		yingguangPattern = null;
		context = null;

        tiles = null;
        cachedTile = null;
		scratchBitmap = null;
	}

	public BrushStyle[] brushStyles = {
			// brush style, raw, drawable, step, scale
			new BrushStyle(642, R.raw.brush_yuanxing_yingmao_smooth,
					R.drawable.demo_yuanxing_yingmao_smooth, 5, 2.0f),
			new BrushStyle(640, R.raw.brush_yuanxing_yingmao,
					R.drawable.demo_yuanxing_yingmao, 5, 1.2f),
			new BrushStyle(784,
					R.raw.brush_labi, R.drawable.demo_labi, 5, 1.2f),
			new BrushStyle(608,
					R.raw.brush_flat_wet_water, R.drawable.demo_flat_wet_water, 5, 2.5f),
			new BrushStyle(624,
					R.raw.brush_star_spray, R.drawable.demo_star_spray, 5, 1.2f),
			new BrushStyle(656,
					R.raw.brush_bianping_yingmao, R.drawable.demo_bianping_yingmao, 4, 1.2f),
			new BrushStyle(768, R.raw.brush_tansu_2,
					R.drawable.demo_tansu_2, 5, 1.4f),
			new BrushStyle(512,
					R.raw.brush_chalk, R.drawable.demo_chalk, 5, 1.5f),
			new BrushStyle(576,
					R.raw.brush_charcoal, R.drawable.demo_charcoal, 5, 2.5f),
			new BrushStyle(528,
					R.raw.brush_dry_oil, R.drawable.demo_dry_oil, 5, 1.8f),
			new BrushStyle(592,
					R.raw.brush_colored_wax, R.drawable.demo_colored_wax, 5, 1.3f),
			new BrushStyle(560,
					R.raw.brush_oil_wax, R.drawable.demo_oil_wax, 5, 2.5f),
			new BrushStyle(785,
					R.raw.brush_colored_wax, R.drawable.demo_colored_wax, 5, 2.5f),
			
	};

	/**
	 * Returns the first entry with a matching id, or null after logging. Styles 592 and 785 share
	 * one raw resource and differ only in scale.
	 */
	public final BrushStyle findBrushStyle(int style) {
		
		for (int i = 0; i < brushStyles.length; i++) {
			BrushStyle bs = brushStyles[i];
			if (bs.styleId == style)
				return bs;
		}
		
		Log.e(logTag, "style not found " + style);

		return null;
	}

	/**
	 * Decodes the raw resource and returns extractAlpha's alpha-only bitmap. A null decode makes
	 * extractAlpha throw, and that is caught, as are Errors such as running out of memory, so
	 * every failure returns null.
	 */
	public final Bitmap loadAlphaMask(final int resId) {
		Bitmap img = null;
		TypedValue value = new TypedValue();
		try (InputStream is = context.getResources().openRawResource(resId,
					value)) {
			if (is != null) {
				img = BitmapFactory.decodeStream(is);
				img = img.extractAlpha();
			}
		} catch (Exception e) {
			img = null;
			e.printStackTrace();
		} catch (Error e) {
			img = null;
			e.printStackTrace();
		}

		return img;
	}

	/**
	 * Same loading path as loadAlphaMask, but it keeps the full-color image and asks for garbage
	 * collection when an exception occurs.
	 */
	public final Bitmap loadRawBitmap(final int resId) {
		Bitmap img = null;
		TypedValue value = new TypedValue();
		try (InputStream is = context.getResources().openRawResource(resId,
					value)) {
			if (is != null) {
				img = BitmapFactory.decodeStream(is);
				Log.i(logTag, "fw pattern:" + img.getWidth() + " x " + img.getHeight());
			}
		} catch (Exception e) {
			img = null;
			System.gc();
			e.printStackTrace();
		} catch (Error e) {
			img = null;
			e.printStackTrace();
		}

		return img;
	}

	/**
	 * Maps 2000..3000 inclusive to a four-digit name: 2007 gives "tile_0007" and 3000 gives
	 * "tile_1000". Any other style is logged and yields null.
	 */
	public final String tileName(int style) {
		String name = null;

		int number = style;
		if (number >= 2000 && number <= 3000) {
			number -= 2000;
			name = "tile_" + String.format("%04d", number);
		} else {
			Log.e(logTag, "invalid tile texture style" + style);
		}

		return name;
	}

}
