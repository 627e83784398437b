/*
 * Paints strokes through a stack of layer bitmaps and, once a background image is set, keeps that
 * paint inside one light region of the image. setBackgroundImage cuts each image row into runs
 * between dark pixels, groups touching runs into numbered blocks, folds tiny blocks into a
 * neighbour and records which blocks sit side by side. It also builds an alpha mask of the image's
 * non-white pixels, which drawOverlay lays over finished frames. Strokes are drawn into
 * backBitmap, then composited onto a target through shadowBitmap, which holds back paint only
 * inside the block selected at the stroke's first point. playMovie saves the onscreen image,
 * clears the live layer and starts a RenderThread that replays every stored stroke with progress
 * messages. Field state steers that thread: 1 runs, 2 pauses, 4 stops, and stopMovie joins the
 * thread and reloads the saved image.
 */
package app.painting;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.Toast;

import app.base.BaseSpawner;
import app.brush.Brush;
import curve.QuadCurveSolver;
import engine.PaintEngine;
import app.image.ImageManager;
import app.segment.Segment;
import app.segment.SegmentTable;
import app.segment.Segmenter;
import stroke.FloatPoint;
import stroke.Stroke;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public final class PaintView2 extends PaintEngine {

	/**
	 * Scratch layer for confining paint to the selected block: drawShadowRegion marks block pixels
	 * opaque here and keeps back paint only there, and Segmenter.resetMask clears the used region
	 * after each composite.
	 */
	public Bitmap shadowBitmap = null;
	public Canvas shadowCanvas = null;
	/**
	 * SRC_IN keeps the drawn pixels only where the shadow layer is already opaque, which is how
	 * paint is limited to the marked block.
	 */
	public final PorterDuffXfermode srcInXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
	public final Paint clipPaint = new Paint();
	/**
	 * Stays null until a non-null background image arrives; holds the block table plus the
	 * currently selected block and its bounds.
	 */
	public Segmenter segmenter;
	/**
	 * Alpha-only copy of the background's line art; null when there is no background image.
	 */
	public Bitmap alphaMask = null;
	/**
	 * Scratch rectangle that lets drawFrame test intersection without changing the caller's
	 * rectangle.
	 */
	public final Rect tmpRect = new Rect();

	public PaintView2(Context context) {
		super(context);
		new Random();
		segmentLimit = 20;
	}

	@Override
	public final void resetCanvases() {
		// Back and draw layers are cleared to transparent, onscreen and reset layers to the
		// background colour. Stroke lists, history and caches are emptied too.
		clearRegion(backCanvas, fullRect);
		clearRegion(onscreenCanvas, fullRect);
		onscreenCanvas.drawColor(backgroundColor);
		clearRegion(resetCanvas, fullRect);
		resetCanvas.drawColor(backgroundColor);
		clearRegion(drawCanvas, fullRect);	
		strokes.clear();
		pending.clear();
		clearHistory();
		clearCache();
	}

	@Override
	public final void setBackgroundImage(Bitmap orig) {
		
		// These resets run for both a new image and a null one; with null, the old segmenter is
		// kept and only the mask is dropped further down.
		cachedBitmap = null;
		dirtyFlag = false;
		activeBlock = -1;
		hasBackground = orig != null;
		if (orig != null) {
			// Detaches the previous table before a new Segmenter replaces it.
			if (segmenter != null) {
				segmenter.table = null;
				segmenter = null;
			}
			Segmenter seg = new Segmenter();
			segmenter = seg;
			seg.width = orig.getWidth();
			seg.height = orig.getHeight();
			// Empties whatever lists the new table starts with; the arrays are replaced right
			// after, sized for this image.
			SegmentTable table = seg.table;
			if (table.rows != null) {
				for (int i = 0; i < table.rows.length; i++) {
					ArrayList<Segment> list = table.rows[i];
					if (list != null) {
						list.clear();
					}
				}
			}
			if (table.blocks != null) {
				for (int i = 0; i < 6000; i++) {
					ArrayList<Segment> list = table.blocks[i];
					if (list != null) {
						list.clear();
					}
				}
			}
			if (table.neighbours != null) {
				for (int i = 0; i < 6000; i++) {
					ArrayList<Integer> list = table.neighbours[i];
					if (list != null) {
						list.clear();
					}
				}
			}
			// Counters restart at zero; rows gets one list per pixel row, and blocks and
			// neighbours get 6000 lists each, a fixed limit on how many block ids can be handed
			// out.
			table.blockCount = 0;
			table.nextBlock = 0;
			int width = orig.getWidth();
			int height = orig.getHeight();
			table.width = width;
			table.height = height;
			table.rows = new ArrayList[height];
			for (int i = 0; i < height; i++) {
				table.rows[i] = new ArrayList<>();
			}
			table.blocks = new ArrayList[6000];
			for (int i = 0; i < 6000; i++) {
				table.blocks[i] = new ArrayList<>();
			}
			table.neighbours = new ArrayList[6000];
			for (int i = 0; i < 6000; i++) {
				table.neighbours[i] = new ArrayList<>();
			}

			// Split every row into segments separated by dark pixels
			int[] row = new int[table.width + 64];
			for (int y = 0; y < table.height; y++) {
				orig.getPixels(row, 0, table.width, 0, y, table.width, 1);
				int start = 0;
				for (int x = 0; x < table.width; x++) {
					if (Color.red(row[x]) < 200) {
						table.addSegment(y, start, x);
						start = x + 1;
					}
				}
				// Adds the trailing run; a row ending on a dark pixel has none.
				if (start < table.width) {
					table.addSegment(y, start, table.width);
				}
			}

			// Give every segment a block id, joining segments that overlap the row below
			int y;
			// Starts the labelling at the first row that holds any segment.
			for (y = 0; table.rows[y].size() == 0; y++) {
			}
			// Each pass labels the unlabelled segments of row y with fresh ids, then hands labels
			// down to row y + 1. Example: upper [2, 8) in block 5 and unlabelled lower [6, 12)
			// overlap because 2 < 12 and 6 < 8, so the lower one joins block 5.
			while (true) {
				Iterator<Segment> it = table.rows[y].iterator();
				try {
					while (it.hasNext()) {
						Segment s = it.next();
						if (s.block == -1) {
							// The id is stored only once its block list holds the segment, so a
							// segment past the 6000 lists keeps -1, like an outline pixel.
							table.blocks[table.nextBlock].add(s);
							s.block = table.nextBlock;
							int next = ++table.nextBlock;
							table.blockCount++;
							if (next >= 6002) {
								Log.e("Tear", "!!!!!!!!!! Block exceeds MAXIM_BLOCK");
								break;
							}
						}
					}
				} catch (ArrayIndexOutOfBoundsException e) {
					Log.e("Tear", "!!!!!!!!!! Block exceeds MAXIM_BLOCK" + table.nextBlock);
					e.printStackTrace();
				}
				// The last row has no row below to pass labels to, which ends the labelling.
				if (y >= table.height - 1) {
					break;
				}
				for (Segment upper : table.rows[y]) {
					// a segment without a block has none to hand down
					if (upper.block == -1) {
						continue;
					}
					for (Segment lower : table.rows[y + 1]) {
						int lowerStart = lower.start;
						int upperEnd = upper.end;
						// Rows are ordered by start, so once a lower segment starts at or past the
						// upper's end, no later lower segment can overlap it.
						if (lowerStart >= upperEnd) {
							break;
						}
						if (upper.start < lower.end && lowerStart < upperEnd) {
							int block = lower.block;
							if (block == -1) {
								lower.block = upper.block;
								table.blocks[upper.block].add(lower);
								continue;
							}
							// The lower segment already has its own block, so the two ids are
							// handed to mergeBlocks to join the regions that meet through this
							// pair.
							table.mergeBlocks(upper.block, block);
						}
					}
				}
				y++;
			}

			// Merge tiny blocks into a neighbour on the same row
			int b = 0;
			int count;
			while (true) {
				// The block count is read again on every pass because merges can change it; the
				// last value read is reused by the renumbering below.
				count = table.blockCount;
				if (b >= count) {
					break;
				}
				if (!table.blocks[b].isEmpty()) {
					// Area is the pixel count over the block's segments. Example: segments [3, 6)
					// and [10, 14) give 3 + 4 = 7, under 10, so the block is folded into a
					// neighbour.
					int area = 0;
					for (Segment s : table.blocks[b]) {
						area += s.end - s.start;
					}
					if (area < 10) {
						Segment s = table.blocks[b].size() == 1 ? table.blocks[b].get(0) : table.blocks[b].get(1);
						int rowIndex = s.y;
						// Walks adjacent pairs in the chosen segment's row; the first pair where
						// the segment meets a different block triggers one merge and stops the
						// walk.
						int k = 0;
						while (k < table.rows[rowIndex].size() - 1) {
							Segment left = table.rows[rowIndex].get(k);
							ArrayList<Segment> list = table.rows[rowIndex];
							k++;
							Segment right = list.get(k);
							if (left != s && right != s) {
								continue;
							}
							int other;
							int own;
							if (left == s) {
								other = right.block;
								own = s.block;
								if (other == own) {
									s = right;
									continue;
								}
							} else {
								if (right != s) {
									continue;
								}
								other = left.block;
								own = s.block;
								if (other == own) {
									s = right;
									continue;
								}
							}
							// The neighbour's id goes first and the small block's id second.
							table.mergeBlocks(other, own);
							break;
						}
					}
				}
				b++;
			}

			// Drop empty blocks and renumber the rest
			int target = 0;
			for (int k = 0; k < table.blockCount; k++) {
				if (!table.blocks[k].isEmpty()) {
					if (k != target) {
						table.blocks[target] = table.blocks[k];
					}
					Iterator<Segment> it = table.blocks[target].iterator();
					while (it.hasNext()) {
						it.next().block = target;
					}
					target++;
				} else {
					count--;
				}
			}
			table.blockCount = count;

			// Record blocks that touch each other on a row
			int r;
			// Two neighbouring segments in a row are split only by dark pixels, so differing ids
			// mean the blocks face each other across a line; each id is added to the other's list.
			for (r = 0; table.rows[r].size() == 0; r++) {
			}
			for (; r < table.height; r++) {
				int size = table.rows[r].size();
				int k = 0;
				while (k < size - 1) {
					Segment left = table.rows[r].get(k);
					ArrayList<Segment> list = table.rows[r];
					k++;
					Segment right = list.get(k);
					int leftBlock = left.block;
					int rightBlock = right.block;
					if (leftBlock != rightBlock) {
						table.addNeighbour(leftBlock, rightBlock);
						table.addNeighbour(rightBlock, leftBlock);
					}
				}
			}
			Log.i("TearSegmentation", "block number: " + table.blockCount);
			System.gc();
		}
		Bitmap temp;
		if (orig != null) {
			int w = orig.getWidth();
			int h = orig.getHeight();
			orig.getConfig().toString();
			// The mask turns every non-white pixel into black with alpha 255 minus its blue value,
			// and exactly white into transparent. Example: grey (100, 100, 100) gives alpha 155,
			// pure blue (0, 0, 255) gives alpha 0, and near-white 0xFFFEFEFE gives alpha 1.
			temp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

			int[] colors = new int[w+64];
			for (int y=0 ; y<h ; y++) {
				orig.getPixels(colors, 0, w, 0, y, w, 1);
				for (int i=0 ; i<w ; i++) {
					int pixel = colors[i];
					if (pixel != Color.WHITE) {
						Color.alpha(pixel);
						int invA = 255-Color.blue(pixel);
						pixel = Color.argb(invA, 0, 0, 0);
						colors[i] = pixel;
					} else {
						colors[i] = Color.TRANSPARENT;
					}
				}
				temp.setPixels(colors, 0, w, 0, y, w, 1);
			}
			// extractAlpha keeps only the alpha channel, after which the full-colour temporary
			// bitmap is recycled.
			alphaMask = temp.extractAlpha();
			temp.recycle();
		} else {
			alphaMask = null;
		}
	}
	
	@Override
	public final void release(){
		// Drops references and recycles the layer bitmaps; any exception is printed and ends the
		// remaining steps, so later fields keep their values.
		try {
			Log.i("Painting", "deini");
			imageManager=null;
			strokes.clear();
			strokes=null;
			dirtyStroke=null;
			pending.clear();
			pending=null;
			clearHistory();
			clearCache();
			filterCache.clear();
			filterCache=null;
			
			if(cachedBitmap!=null&&!cachedBitmap.isRecycled()){
				cachedBitmap.recycle();
				cachedBitmap=null;
			}
			uiHandler=null;			

			onscreenCanvas=null;
			onscreenBitmap.recycle();
			onscreenBitmap=null;
			// liveBitmap is only dropped, not recycled: during playback it refers to
			// onscreenBitmap, which is recycled just above.
			liveCanvas=null;
			liveBitmap=null;

			if(resetBitmap!=null){
				resetBitmap.recycle();
				resetBitmap=null;
			}
			resetCanvas=null;
			if(drawBitmap!=null){
				drawBitmap.recycle();
				drawBitmap=null;
			}
			drawCanvas=null;
			if(alphaMask!=null){
				alphaMask.recycle();
				alphaMask=null;
			}
			
			if(backBitmap!=null){
				backBitmap.recycle();
				backBitmap=null;
			}
			backCanvas=null;
			
			if(shadowBitmap!=null){
				shadowBitmap.recycle();
				shadowBitmap=null;
			}
			shadowCanvas=null;
			
			brushPaint=null;
			brushState=null;
			renderThread=null;
			segmentCache=null;
			blockCache=null;
			// The solver's data is cleared before the solver reference itself is dropped.
			solver.data=null;
			solver=null;
			if (segmenter != null) {
				segmenter.table = null;
				segmenter = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 		
	}
	
	// ------------------------------------------------------------------
	// Overlay & shadow helpers
	// ------------------------------------------------------------------

	public final void drawOverlay(Canvas dest) {
		Paint paint=new Paint();
		paint.setColor(Color.BLACK);
		// A null background image leaves no mask (the background colour result clears it).
		if (alphaMask != null) {
			dest.drawBitmap(alphaMask, 0, 0, null);
		}
	}

	public final void drawShadowRegion(Rect region) {
		// First marks the selected block's pixels in the shadow mask for rows inside the region,
		// then draws backBitmap through SRC_IN within the region, so only back paint over marked
		// pixels survives in shadowBitmap.
		if (!region.isEmpty()) {
			Paint paint = clipPaint;
			paint.setAlpha(255);
			paint.setXfermode(srcInXfermode);
			Rect extent;

			// Mark the selected block (with a 2 px margin) as opaque in the shadow mask
			if (segmenter != null) {
				Bitmap mask = shadowBitmap;
				extent = segmenter.bounds;
				if (extent != null && Rect.intersects(region, extent)) {
					// The buffer spans the block's bounds plus a 2 px margin on each side; the
					// largest index written, end - left + 3, still fits because no segment ends
					// past bounds.right.
					int[] extentBuffer = new int[segmenter.bounds.width() + 4];
					SegmentTable table = segmenter.table;
					int block = segmenter.block;
					for (Segment s : table.blocks[block]) {
						// Both region.top and region.bottom rows are included.
						if (s.y >= region.top && s.y <= region.bottom) {
							// Skips segments lying wholly beside the region. Example: region from
							// x = 0 to 10 and segment [12, 15) give min 10 < max 12, so it is
							// skipped.
							if (Math.min(region.right, s.end) < Math.max(region.left, s.start)) {
								continue;
							}
							// The buffer is cleared for each segment so only that segment's span
							// is written.
							for (int i = 0; i < extentBuffer.length; i++) {
								extentBuffer[i] = Color.TRANSPARENT;
							}
							int rowY = s.y;
							// Example: with bounds.left = 10 and a segment [12, 15), startIndex = 4
							// and endIndex = 7. Buffer entries 2 through 8 become opaque, covering
							// x = 10 to 16 including the margin.
							int startIndex = s.start - segmenter.bounds.left + 2;
							int endIndex = s.end - segmenter.bounds.left + 2;
							for (int i = startIndex; i < endIndex; i++) {
								extentBuffer[i] = Color.argb(255, 255, 255, 255);
							}
							extentBuffer[startIndex - 1] = Color.argb(255, 255, 255, 255);
							extentBuffer[startIndex - 2] = Color.argb(255, 255, 255, 255);
							extentBuffer[endIndex] = Color.argb(255, 255, 255, 255);
							extentBuffer[endIndex + 1] = Color.argb(255, 255, 255, 255);
							// The written span is the segment plus its margin, clipped to the
							// region and the bitmap width. spanWidth becomes a width, and the
							// buffer offset selects the entry for x = spanLeft.
							int spanLeft = Math.max(region.left, s.start - 2);
							int spanWidth = Math.min(region.right, s.end + 2);
							spanLeft = Math.max(0, spanLeft);
							spanWidth = Math.min(spanWidth, mask.getWidth()) - spanLeft;
							// The stride equals the buffer length and the height is 1, so exactly
							// one row of the mask is written.
							mask.setPixels(extentBuffer, spanLeft - segmenter.bounds.left + 2, extentBuffer.length, spanLeft, rowY,
								spanWidth, 1);
						}
					}
				}
			}

			shadowCanvas.save();
			shadowCanvas.clipRect(region);
			shadowCanvas.drawBitmap(backBitmap, 0, 0, paint);
			shadowCanvas.restore();
		}
	}

	// ------------------------------------------------------------------
	// Segment / brush drawing
	// ------------------------------------------------------------------

	@Override
	public final Rect touchAt(float x, float y) {
		// Tool 16 returns an empty rectangle without reaching the base class. Other tools select
		// the block under the touch, so block and bounds are set before any paint is composited.
		int tool = toolType;
		Rect rect = clipRect;
		if (tool == 16) {
			Log.e("Painting", "null brush");
			rect.setEmpty();
			return rect;
		}
		super.touchAt(x, y);
		if (segmenter != null) {
			segmenter.select((int) x, (int) y);
		}
		// tool 144 fills the touched block instead of drawing a stroke
		if (toolType == 144) {
			// The fill goes straight onto the onscreen layer, and the returned rectangle is
			// segmenter.bounds itself, not a copy.
			segmenter.table.fillBlock(onscreenCanvas, segmenter.block, brushState.color);
			dirtyStroke.bounds.set(segmenter.bounds);
			return segmenter.bounds;
		}
		rect.setEmpty();
		return rect;
	}

	@Override
	public final Rect drawSegment(Canvas dest, Stroke s, Brush b, FloatPoint p, boolean record, boolean continueStroke) {
		// Style 16 yields null and the fill style an empty rectangle, since fills are done in
		// touchAt, drawStroke and the render thread.
		if (b.styleId == 16) {
			return null;
		}
		if (b.styleId == 144) {
			clipRect.setEmpty();
			return clipRect;
		}
		// Whatever canvas is passed, the piece is drawn into backCanvas; drawBuffer later
		// composites that layer onto a target.
		dest = backCanvas;
		try {
			Rect rect = s.bounds;
			// This clips the stroke's own bounds in place. Full-redraw brushes first clear their
			// whole current bounds in backCanvas, so each call repaints the stroke from scratch.
			rect.intersect(fullRect);
			if (b.fullRedraw && !rect.isEmpty()) {
				clearRegion(backCanvas, rect);
			}
			// continueStroke true continues the stroke with lineTo; false ends it with endAt.
			rect = continueStroke ? s.lineTo(dest, p, record) : s.endAt(dest, p, record);
			if (rect == null) {
				return null;
			}
			rect.intersect(fullRect);
			return rect;
		}
		catch (NullPointerException e) {
			e.printStackTrace();
			clipRect.setEmpty();
			return clipRect;
		}
	}

	@Override
	public final Rect drawSegmentPreview(Canvas dest, Stroke s, Brush b, FloatPoint p) {
		if (b.styleId == 16) {
			return null;
		}
		try {
			Rect rect = s.bounds;
			rect.intersect(fullRect);
			if (b.fullRedraw && !rect.isEmpty()) {
				clearRegion(backCanvas, rect);
			}
			rect = s.previewTo(p);
			if (rect == null) {
				return null;
			}
			rect.intersect(fullRect);
			return rect;
		}
		catch (NullPointerException e) {
			e.printStackTrace();
			clipRect.setEmpty();
			return clipRect;
		}
	}

	@Override
	public final void applyToolState(Brush brush) {
		boolean repaintFlag;
		// The fill style turns off repainting, so drawFrame copies the source layer whole instead
		// of compositing stroke paint over it.
		if (brush.styleId == 144) {
			repaintFlag = false;
		} else {
			repaintFlag = true;
		}
		this.repaintFlag = repaintFlag;
		// penAlpha is the opacity blitLayer uses for stroke paint: the brush's alpha when it has
		// one, else opaque.
		if (brush.hasAlpha) {
			penAlpha = brush.alpha;
		} else {
			penAlpha = 255;
		}
	}

	@Override
	public final void clearDirtyFlag(boolean paintingActive) {
		dirtyFlag = false;
	}

	// ------------------------------------------------------------------
	// Layer compositing
	// ------------------------------------------------------------------

	@Override
	public final void blitLayer(Bitmap bitmap, Rect region) {
		// Builds the frame in drawBitmap inside the region: the source layer first, then the
		// stroke paint with penAlpha and blendMode, from backBitmap or, with a segmenter, from the
		// block-masked shadow. The mask is cleared afterwards so the next composite starts empty.
		if (!region.isEmpty()) {
			Paint paint=brushPaint;
			paint.setAlpha(penAlpha);
			paint.setXfermode(blendMode);
			clearRegion(drawCanvas, region);
			drawCanvas.save();
			drawCanvas.clipRect(region);
			drawCanvas.drawBitmap(bitmap, 0, 0, null);
			if (segmenter == null) {
				drawCanvas.drawBitmap(backBitmap, 0, 0, brushPaint);
			} else {
				drawShadowRegion(region);
				drawCanvas.drawBitmap(shadowBitmap, 0, 0, brushPaint);
			}
			drawCanvas.restore();
			if (segmenter != null) {
				Segmenter.resetMask(shadowBitmap, region);
			}
		}
	}

	// ------------------------------------------------------------------
	// Rendering
	// ------------------------------------------------------------------

	@Override
	public final void drawFrame(Canvas dest, Rect rect, boolean preview) {
		// Preview frames read liveBitmap, the playback layer, and normal frames read
		// onscreenBitmap.
		if(dest==null)
			return;
		if(rect==null)
			rect=fullRect;
		Bitmap sourceBitmap;
		
		if (!preview) {
			sourceBitmap = onscreenBitmap;
		} else {
			sourceBitmap = liveBitmap;
		}
		// With repainting off the whole source is copied and the rectangle is ignored.
		if (!repaintFlag) {
			dest.drawBitmap(sourceBitmap, 0, 0, null);
			drawOverlay(dest);
		} else {
			if (!rect.isEmpty()) {
				Rect check=tmpRect;
				check.set(rect);
				// nothing to redraw when the region misses the selected block
				if (segmenter != null && !check.intersect(segmenter.bounds)) {
					return;
				}
			}
			// drawBitmap is the output of blitLayer, copied to dest under the same clip and topped
			// with the line art.
			blitLayer(sourceBitmap, rect);
			dest.save();
			dest.clipRect(rect);
			dest.drawBitmap(drawBitmap, 0, 0, null);
			drawOverlay(dest);
			dest.restore();
		}
	}

	@Override
	public final void drawSegmentDebug() {
		// Draws each block's segments as horizontal lines in one random colour per block onto the
		// onscreen layer; nextInt(255) gives channels from 0 to 254.
		SegmentTable table = segmenter.table;
		Canvas canvas = onscreenCanvas;
		int i = 0;
		while (i<table.rows.length) {
			table.rows[i].size();
			i++;
		}
		Paint p = new Paint();
		i=0;
		while (i < table.blockCount) {
			Iterator<Segment> it=table.blocks[i].iterator();
			if (table.random == null) {
				table.random = new Random();
			}
			int color=Color.argb(255, table.random.nextInt(255), table.random.nextInt(255), table.random.nextInt(255));
			while(it.hasNext()){
				Segment s=it.next();
				p.setColor(color);
				canvas.drawLine(s.start, s.y, s.end, s.y, p);
			}
			i++;
		}

	}
	
	@Override
	public final Bitmap getRenderedMask() {
		// Overwrites drawBitmap with white and the line art drawn with a black paint, then returns
		// that shared bitmap, so the next blitLayer replaces its content.
		drawCanvas.drawColor(Color.WHITE);
		Canvas canvas = drawCanvas;
		Paint paint=new Paint();
		paint.setColor(Color.BLACK);
		canvas.drawBitmap(alphaMask, 0, 0, paint);
		return drawBitmap;
	}

	@Override
	public final void drawStroke(Canvas dest, Stroke stroke, ArrayList others) {
		// Replays one stored stroke onto dest; the points list must hold at least one point.
		ArrayList<FloatPoint> list = stroke.points;
		// Fill strokes select the block at their first point and fill it with the stroke's colour,
		// drawing nothing else.
		if (stroke.settings.toolType == 144) {
			if (segmenter != null) {
				FloatPoint first = list.get(0);
				segmenter.select((int)first.x, (int)first.y);
			}
			segmenter.table.fillBlock(dest, segmenter.block, stroke.settings.color);
			return;
		}
		Rect rect = new Rect();
		Brush b = Brush.create(stroke.settings.toolType);
		b.setFilterCache(filterCache);
		b.quadSolver = solver;
		b.width = brushWidth;
		stroke.settings.applyTo(b);
		// The brush shares the caller's list, and the replay stroke is appended to it below.
		b.strokes = others;
		b.setup(stroke.settings.scale, width, height);
		// Tools 51, 53 and 96 draw the whole stroke at once
		int toolType = stroke.settings.toolType;
		if (toolType == 53 || toolType == 96 || toolType == 51) {
			stroke.drawAll(dest, b);
			return;
		}
		Stroke stroke2 = new Stroke();
		stroke2.brush = b;
		b.strokes.add(stroke2);
		// With a single point the loop never runs, so drawBuffer is never reached and nothing is
		// composited.
		FloatPoint first = list.get(0);
		stroke2.moveTo(first, true);
		if (segmenter != null) {
			segmenter.select((int)first.x, (int)first.y);
		}
		applyToolState(b);
		int n = 1;
		while (n < list.size()) {
			FloatPoint point = list.get(n);
			b.setPressure(point.pressure);
			// continueStroke stays true until the final point, which ends the stroke with endAt.
			Rect drawn=drawSegment(dest, stroke2, b, point, true, n < list.size() - 1);
			Rect rect2 = segmentRect;
			// a brush that failed to draw the piece returns null, which adds nothing
			if (drawn == null) {
				rect2.setEmpty();
			} else {
				rect2.set(drawn);
			}
			rect2.intersect(fullRect);
			rect.union(rect2);
			if (n == list.size() - 1) {
				// On the final point the back paint is composited onto dest and that part of
				// backCanvas is cleared for the next stroke.
				drawBuffer(dest, stroke2);
				clearRegion(backCanvas, stroke2.bounds);
			}
			++n;
		}
		commitStroke();
	}

	@Override
	public final void drawBuffer(Canvas dest, Stroke stroke) {
		// Composites one stroke's back paint onto dest within the stroke's bounds, with the
		// brush's alpha or opaque, masked to the selected block when a segmenter exists.
		if (!stroke.bounds.isEmpty()) {
			Brush b = stroke.brush;
			if (b != null && b.hasAlpha) {
				brushPaint.setAlpha(b.alpha);
			} else {
				brushPaint.setAlpha(255);
			}
			brushPaint.setXfermode(blendMode);
			dest.save();
			Rect r =stroke.bounds; //will not be null
			dest.clipRect(r);
			if (segmenter == null) {
				dest.drawBitmap(backBitmap, 0, 0, brushPaint);
			} else {
				drawShadowRegion(r);
				dest.drawBitmap(shadowBitmap, 0, 0, brushPaint);
			}
			dest.restore();
			if (segmenter != null) {
				Segmenter.resetMask(shadowBitmap, r);
			}
		}
	}

	@Override
	public final void pauseMovie() {
		// Only a running playback (state 1) can pause; the render thread then polls every 50 ms
		// until state changes.
		if (state == 1) {
			this.state = 2;
		}
	}

	@Override
	public final void playMovie(SurfaceHolder holder) {
		// A running playback is left alone and a paused one resumes; any other state starts a new
		// replay.
		if (state == 1) return;
		if (state == 2) {
			state = 1;
			return;
		}
		// Save the current onscreen image so it can be restored after rendering
		ImageManager manager = imageManager;
		Bitmap bitmap = onscreenBitmap;
		manager.getClass();
		// The onscreen image is saved first because the live layer below is the same bitmap and
		// gets cleared; stopMovie reloads this file. Progress dialog failures are swallowed, and a
		// failed save only logs.
		if (bitmap != null) {
			String fileName = "onscreen".concat(".png");
			try {
				manager.progressDialog = ProgressDialog.show(manager.activity, "", "Loading ......", true);
			} catch (Exception e) { }
			String error = null;
			File file = new File(manager.rootDir + fileName);
			try (BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(file))) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 95, stream);
				stream.flush();
				stream.close();
				manager.dismissProgress();
			} catch (FileNotFoundException e) {
				Toast.makeText(manager.activity, "Fail to save image for share. Please check SD card.", Toast.LENGTH_SHORT).show();
				error = " not found";
			} catch (IOException e) {
				error = " io error";
			}
			if (error != null) {
				Log.e("ImageManager", "onscreen".concat(error));
				manager.dismissProgress();
				manager.dismissProgress();
			}
		}
		// During playback the live layer is the onscreen layer, wiped to transparent with CLEAR
		// before replay.
		liveCanvas = onscreenCanvas;
		liveBitmap = onscreenBitmap;
		Paint paint = new android.graphics.Paint();
		paint.setColor(0xFF0000);
		paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.CLEAR));
		liveCanvas.drawPaint(paint);

		// State is set to running before the thread starts, so its first state checks see 1.
		state = 1;
		renderThread = new Thread(new RenderThread(holder));
		renderThread.start();
	}

	@Override
	public final void stopMovie() {
		// Setting 4 makes the render thread return at its next state check; the join is retried
		// after each interruption until the thread has ended.
		if (state == 4) return;
		state = 4;
		boolean retry = true;
		while (retry) {
			try {
				renderThread.join();
				retry = false;
			} catch (InterruptedException e) { }
		}
		Log.i("Painting", "load onscreen");
		// Draws the image saved by playMovie back onto the onscreen layer with onscreenXfermode; a
		// missing file leaves the layer as the replay left it.
		Bitmap bmp = BitmapFactory.decodeFile(imageManager.rootDir + "onscreen.png");
		if (bmp != null) {
			Paint paint = new Paint();
			paint.setXfermode(onscreenXfermode);
			onscreenCanvas.drawBitmap(bmp, 0, 0, paint);
			bmp.recycle();
		}

		// The live layer stops pointing at the onscreen layer, so later preview frames have no
		// live source.
		liveCanvas = null;
		liveBitmap = null;
	}

	public final class RenderThread implements Runnable {

		public final SurfaceHolder holder;
		/**
		 * The surface canvas currently locked, held between lockCanvas and unlockCanvasAndPost.
		 */
		public Canvas lockedCanvas;

		public RenderThread(SurfaceHolder holder) {
			this.holder = holder;
		}

		@Override
		public final void run() {
			SurfaceHolder holderRef = holder;
			final PaintView2 self = PaintView2.this;
			try {
				// One Message object is reused for every report; dispatchMessage runs the handler
				// at once on this thread, not on the handler's looper.
				Message message = PaintView2.getMessageHandler(self).obtainMessage();
				message.what = 238;
				message.arg1 = 0;
				PaintView2.getUiHandler(self).dispatchMessage(message);
				Rect dirtyRegion = new Rect();
				Rect invalidateRegion = new Rect();
				Rect workRegion = new Rect();
				PaintView2.touchCanvas(self);
				// Prepares a blank replay: live layer filled with the background colour, back
				// layer cleared, and one full preview frame posted for the clip area.
				PaintView2.getClipRect(self).set(0, 0, self.width, self.height);
				PaintView2.getLiveCanvasForReset(self).drawColor(self.backgroundColor);
				PaintView2.clearTileRegion(self, PaintView2.getBackCanvasForTile(self), self.fullRect);
				PaintView2.toScreenTileRegion(self, PaintView2.getTileClipRect(self), workRegion);
				Canvas lockedComponent = holderRef.lockCanvas(workRegion);
				lockedCanvas = lockedComponent;
				Matrix matrix = self.viewMatrix;
				if (lockedComponent != null) {
					lockedComponent.setMatrix(matrix);
					self.drawFrame(lockedCanvas, self.fullRect, true);
					holderRef.unlockCanvasAndPost(lockedCanvas);
				}
				int strokeCount = PaintView2.getStrokeListForCount(self).size();
				if (strokeCount == 0) {
					return;
				}
				// Replay strokes collect here and every new brush shares this list.
				ArrayList<Stroke> batchWindow = new ArrayList<Stroke>();
				int totalPoints = PaintView2.countPoints(self);
				int pendingUpdates = 0;
				int drawnPoints = 0;
				for (int i = 0; i < strokeCount; i++) {
					Stroke source = (Stroke) PaintView2.getStrokeList(self).get(i);
					Stroke stroke = new Stroke();
					Rect strokeBounds = stroke.bounds;
					batchWindow.add(stroke);
					int brushType = source.getBrushType();
					PaintView2.getBrushSettings(self);
					Brush brush = Brush.create(brushType);
					brush.setFilterCache(self.filterCache);
					stroke.setBrush(brush);
					brush.setWidth(PaintView2.getBrushWidth(self));
					brush.strokes = batchWindow;
					brush.setup(source.settings.scale, self.width, self.height);
					ArrayList<FloatPoint> points = source.points;
					FloatPoint first = points.get(0);
					source.settings.applyTo(brush);
					brush.setSolver(PaintView2.getSolver(self));
					// Fill strokes fill their block on the live layer, post only the block bounds,
					// then wait on state: running sleeps 300 ms and moves on, paused polls every
					// 50 ms, stopped posts a full normal frame and returns.
					if (brush.styleId == 144) {
						if (PaintView2.getSegmenter(self) != null) {
							PaintView2.getSegmenter(self).select((int)first.x, (int)first.y);
						}
						self.applyToolState(brush);
						PaintView2.getSegmenter(self).table.fillBlock(PaintView2.getLiveCanvas(self), PaintView2.getSegmenter(self).getBlock(), brush.getColor());
						PaintView2.toScreenRegion(self, PaintView2.getSegmenter(self).bounds, workRegion);
						lockedComponent = holderRef.lockCanvas(workRegion);
						lockedCanvas = lockedComponent;
						if (lockedComponent != null) {
							lockedComponent.save();
							lockedCanvas.setMatrix(matrix);
							self.drawFrame(lockedCanvas, PaintView2.getSegmenter(self).bounds, true);
							lockedCanvas.restore();
							holderRef.unlockCanvasAndPost(lockedCanvas);
						}
						// Wait while paused; stop when rendering was cancelled
						while (true) {
							int currentState = self.state;
							if (currentState == 1) {
								try {
									Thread.sleep(300);
								}
								catch (InterruptedException interruptedException) {
									interruptedException.printStackTrace();
								}
								break;
							}
							if (currentState == 4) {
								try {
									lockedCanvas = holderRef.lockCanvas(null);
									PaintView2.resetRepaintFlag(self);
									PaintView2.clearStopRegion(self, PaintView2.getBackCanvas(self), self.fullRect);
									Canvas canvas = lockedCanvas;
									if (canvas != null) {
										canvas.setMatrix(matrix);
										self.drawFrame(lockedCanvas, self.fullRect, false);
										holderRef.unlockCanvasAndPost(lockedCanvas);
									}
								} catch (IllegalArgumentException illegalArgumentException) {
									illegalArgumentException.printStackTrace();
								}
								return;
							}
							if (currentState == 2) {
								try {
									Thread.sleep(50);
								}
								catch (InterruptedException interruptedException) {
									interruptedException.printStackTrace();
								}
							}
						}
						continue;
					}
					if (PaintView2.getSegmenter(self) != null) {
						PaintView2.getSegmenter(self).select((int)first.x, (int)first.y);
					}
					stroke.moveTo(first, true);
					self.applyToolState(brush);
					int j = 1;
					while (j < points.size()) {
						FloatPoint point = points.get(j);
						brush.setPressure(point.pressure);
						Rect rendered;
						// Intermediate points of full-redraw brushes use previews while the batch
						// is below maxBatch. Example with maxBatch 3: points 1 to 3 preview and
						// raise the count to 3, point 4 draws for real and its count of 4 forces a
						// flush.
						if (j < points.size() - 1) {
							if (brush.fullRedraw && pendingUpdates < PaintView2.getMaxBatch(self)) {
								rendered = self.drawSegmentPreview(PaintView2.getLiveCanvasForMove(self), stroke, brush, point);
							} else {
								rendered = self.drawSegment(PaintView2.getLiveCanvasForRender(self), stroke, brush, point, true, true);
							}
						} else {
							// The final point ends the stroke, composites it onto the live layer
							// and clears its back region.
							rendered = self.drawSegment(PaintView2.getLiveCanvasForBlock(self), stroke, brush, point, true, false);
							self.drawBuffer(PaintView2.getLiveCanvasForBatch(self), stroke);
							PaintView2.clearBatchRegion(self, PaintView2.getBackCanvasForBatch(self), strokeBounds);
						}
						if (rendered == null) {
							dirtyRegion.setEmpty();
						} else {
							dirtyRegion.set(rendered);
						}
						dirtyRegion.intersect(self.fullRect);
						invalidateRegion.union(dirtyRegion);
						int updates = pendingUpdates + 1;
						// The collected region reaches the screen when the count passes the batch
						// limit or on a stroke's final point.
						if (updates <= PaintView2.getBatchLimit(self) && j != points.size() - 1) {
							pendingUpdates = updates;
						} else {
							// Flush the collected region to the screen and report progress
							invalidateRegion.intersect(self.fullRect);
							// The screen region is computed before the 3 px padding, so the
							// padding widens only the area drawFrame repaints.
							PaintView2.toScreenBatchRegion(self, invalidateRegion, workRegion);
							invalidateRegion.left -= 3;
							invalidateRegion.right += 3;
							invalidateRegion.top -= 3;
							invalidateRegion.bottom += 3;
							lockedComponent = holderRef.lockCanvas(workRegion);
							lockedCanvas = lockedComponent;
							if (lockedComponent != null) {
								lockedComponent.save();
								lockedCanvas.setMatrix(matrix);
								self.drawFrame(lockedCanvas, invalidateRegion, true);
								lockedCanvas.restore();
								holderRef.unlockCanvasAndPost(lockedCanvas);
							}
							invalidateRegion.setEmpty();
							workRegion.setEmpty();
							drawnPoints += updates;
							// totalPoints is the point count over all strokes, so progress is the
							// share of points drawn: 50 of 200 gives 25.
							int progress = drawnPoints * 100 / totalPoints;
							message.what = 238;
							message.arg1 = progress;
							PaintView2.getProgressHandler(self).dispatchMessage(message);
							try {
								Thread.sleep(20);
							}
							catch (InterruptedException interruptedException) {
								interruptedException.printStackTrace();
							}
							pendingUpdates = 0;
						}
						// After the final point the stroke is composited once more, its back
						// region cleared and commitStroke called before the stroke is finished.
						if (j == points.size() - 1) {
							self.drawBuffer(PaintView2.getLiveCanvasForFinish(self), stroke);
							PaintView2.clearFinishRegion(self, PaintView2.getBackCanvasForFinish(self), strokeBounds);
							PaintView2.finishRender(self);
							stroke.finish();
						}
						// Runs after every point: running advances to the next point, paused polls
						// every 50 ms, stopped posts a full normal frame from the onscreen layer
						// and ends the thread.
						while (true) {
							int currentState = self.state;
							if (currentState == 1) {
								++j;
								break;
							}
							if (currentState == 4) {
								try {
									lockedCanvas = holderRef.lockCanvas(null);
									PaintView2.resetRepaintFlagForReset(self);
									PaintView2.clearResetRegion(self, PaintView2.getBackCanvasForReset(self), self.fullRect);
									Canvas canvas = lockedCanvas;
									if (canvas != null) {
										canvas.setMatrix(matrix);
										self.drawFrame(lockedCanvas, self.fullRect, false);
										holderRef.unlockCanvasAndPost(lockedCanvas);
									}
								} catch (IllegalArgumentException illegalArgumentException) {
									illegalArgumentException.printStackTrace();
								}
								return;
							}
							if (currentState == 2) {
								try {
									Thread.sleep(50);
								}
								catch (InterruptedException interruptedException) {
									interruptedException.printStackTrace();
								}
							}
						}
					}
				}
				// Reports 100 once every stroke has been replayed.
				message.what = 238;
				message.arg1 = 100;
				PaintView2.getDoneHandler(self).dispatchMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			} finally {
				// This runs however the thread ends: message 255 is sent and state becomes 4, so a
				// later playMovie starts a fresh thread.
				PaintView2.getErrorHandler(self).sendEmptyMessage(255);
				self.state = 4;
			}
		}
	}

	@Override
	public final Brush createTool() {
		Brush b = super.createTool();
		// Tool 112 always paints white, whatever colour the settings give.
		if (toolType == 112) {
			b.setColor(Color.WHITE);
		}
		return b;
	}

	@Override
	public final Bitmap getPaintingBitmap() {
		// Flattens white, the onscreen layer and the line art into backBitmap and returns that
		// shared bitmap, overwriting any stroke paint it held.
		backCanvas.save();
		backCanvas.clipRect(fullRect);
		backCanvas.drawColor(Color.WHITE);
		backCanvas.drawBitmap(onscreenBitmap, 0, 0, null);
		drawOverlay(backCanvas);
		backCanvas.restore();
		return backBitmap;
	}

	@Override
	public final boolean supportsTiles() {
		return true;
	}

	@Override
	public final int getPixelAt(int x, int y) {
		// Clamps to the view so out-of-range positions read an edge pixel: x = -5 reads column 0,
		// x = width + 3 reads column width - 1.
		x = Math.min(Math.max(0, x), width - 1);
		y = Math.min(Math.max(0, y), height - 1);
		// Reads from backBitmap, which getPaintingBitmap fills with the flattened picture.
		return backBitmap.getPixel(x, y);
	}

	@Override
	public final boolean resize(int w, int h) {
		// Recreates every layer at the new size and discards old content: onscreen as RGB_565
		// filled white, back, shadow and draw as transparent ARGB_8888, and reset as white. An
		// out-of-memory error is printed and thrown again.
		try {
			width = w;
			height = h;
			fullRect = new Rect(0, 0, w, h);
			clipRect.set(fullRect);

			if (onscreenBitmap != null) {
				onscreenBitmap.recycle();
				onscreenBitmap = null;
			}
			onscreenBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
			onscreenCanvas = new Canvas(onscreenBitmap);
			onscreenCanvas.drawColor(Color.WHITE);

			if (backBitmap != null) {
				backBitmap.recycle();
				backBitmap = null;
			}
			backBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			backCanvas = new Canvas(backBitmap);
			clearRegion(backCanvas, fullRect);

			if (shadowBitmap != null) {
				shadowBitmap.recycle();
				shadowBitmap = null;
			}
			shadowBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			shadowCanvas = new Canvas(shadowBitmap);
			clearRegion(shadowCanvas, fullRect);

			if (drawBitmap != null) {
				drawBitmap.recycle();
				drawBitmap = null;
			}
			drawBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			drawCanvas = new Canvas(drawBitmap);
			clearRegion(drawCanvas, fullRect);

			if (resetBitmap != null) {
				resetBitmap.recycle();
				resetBitmap = null;
			}
			resetBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			resetCanvas = new Canvas(resetBitmap);
			clearRegion(resetCanvas, fullRect);
			resetCanvas.drawColor(Color.WHITE);

			return true;
		} catch (OutOfMemoryError oom) {
			oom.printStackTrace();
			throw oom;
		}
	}

	/**
	 * Total point count over all stored strokes, used by the render thread as the denominator of
	 * its progress percentage.
	 */
	public static int countPoints(PaintView2 view) {
		int count = 0;
		for (Stroke stroke : view.strokes) {
			count += stroke.points.size();
		}
		return count;
	}

	/**
	 * Each static helper below returns one field or forwards one call for the render thread;
	 * several names reach the same field, and five of them return uiHandler.
	 */
	public static Handler getMessageHandler(PaintView2 view) {
		return view.uiHandler;
	}

	public static Handler getUiHandler(PaintView2 view) {
		return view.uiHandler;
	}

	public static ArrayList getStrokeList(PaintView2 view) {
		return view.strokes;
	}

	public static BaseSpawner getBrushSettings(PaintView2 view) {
		return view.brushSettings;
	}

	public static float getBrushWidth(PaintView2 view) {
		return view.brushWidth;
	}

	public static QuadCurveSolver getSolver(PaintView2 view) {
		return view.solver;
	}

	public static Segmenter getSegmenter(PaintView2 view) {
		return view.segmenter;
	}

	public static Canvas getLiveCanvas(PaintView2 view) {
		return view.liveCanvas;
	}

	public static void toScreenRegion(PaintView2 view, Rect source, Rect target) {
		view.toScreenRect(source, target);
	}

	public static void resetRepaintFlag(PaintView2 view) {
		view.repaintFlag = false;
	}

	public static Canvas getBackCanvas(PaintView2 view) {
		return view.backCanvas;
	}

	public static void clearStopRegion(PaintView2 view, Canvas canvas, Rect region) {
		view.clearRegion(canvas, region);
	}

	public static void touchCanvas(PaintView2 view) {
		view.getClass();
	}

	public static int getMaxBatch(PaintView2 view) {
		return view.maxBatch;
	}

	public static Canvas getLiveCanvasForMove(PaintView2 view) {
		return view.liveCanvas;
	}

	public static Canvas getLiveCanvasForRender(PaintView2 view) {
		return view.liveCanvas;
	}

	public static Canvas getLiveCanvasForBlock(PaintView2 view) {
		return view.liveCanvas;
	}

	public static Canvas getLiveCanvasForBatch(PaintView2 view) {
		return view.liveCanvas;
	}

	public static Canvas getBackCanvasForBatch(PaintView2 view) {
		return view.backCanvas;
	}

	public static void clearBatchRegion(PaintView2 view, Canvas canvas, Rect region) {
		view.clearRegion(canvas, region);
	}

	/**
	 * Returns the same maxBatch as getMaxBatch, so the preview threshold and the flush threshold
	 * always match.
	 */
	public static int getBatchLimit(PaintView2 view) {
		return view.maxBatch;
	}

	public static void toScreenBatchRegion(PaintView2 view, Rect source, Rect target) {
		view.toScreenRect(source, target);
	}

	public static Rect getClipRect(PaintView2 view) {
		return view.clipRect;
	}

	public static Handler getProgressHandler(PaintView2 view) {
		return view.uiHandler;
	}

	public static Canvas getLiveCanvasForFinish(PaintView2 view) {
		return view.liveCanvas;
	}

	public static Canvas getBackCanvasForFinish(PaintView2 view) {
		return view.backCanvas;
	}

	public static void clearFinishRegion(PaintView2 view, Canvas canvas, Rect region) {
		view.clearRegion(canvas, region);
	}

	public static void finishRender(PaintView2 view) {
		view.commitStroke();
	}

	public static void resetRepaintFlagForReset(PaintView2 view) {
		view.repaintFlag = false;
	}

	public static Canvas getBackCanvasForReset(PaintView2 view) {
		return view.backCanvas;
	}

	public static void clearResetRegion(PaintView2 view, Canvas canvas, Rect region) {
		view.clearRegion(canvas, region);
	}

	public static Handler getDoneHandler(PaintView2 view) {
		return view.uiHandler;
	}

	public static Handler getErrorHandler(PaintView2 view) {
		return view.uiHandler;
	}

	public static Canvas getLiveCanvasForReset(PaintView2 view) {
		return view.liveCanvas;
	}

	public static Canvas getBackCanvasForTile(PaintView2 view) {
		return view.backCanvas;
	}

	public static void clearTileRegion(PaintView2 view, Canvas canvas, Rect region) {
		view.clearRegion(canvas, region);
	}

	public static Rect getTileClipRect(PaintView2 view) {
		return view.clipRect;
	}

	public static void toScreenTileRegion(PaintView2 view, Rect source, Rect target) {
		view.toScreenRect(source, target);
	}

	public static ArrayList getStrokeListForCount(PaintView2 view) {
		return view.strokes;
	}

}
