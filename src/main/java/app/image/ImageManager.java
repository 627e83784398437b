/*
 * Stores and restores paintings as a set of files that share one base name: a thumbnail (.tmb), an
 * optional background (.bkg) and a gzip-compressed stroke file (.stk), each in a hidden subfolder,
 * plus the full painting (.png) and its layer (.ly1) directly under rootDir. The constructor
 * chooses external storage if a probe file can be created there, reads the folder name from the
 * app's manifest metadata, and creates the folders. Saving goes through SaveTask, which writes
 * pendingPainting on a background thread, then dismisses progressDialog, clears pendingPainting
 * and reports to callback. Loading decodes the strokes with StrokeCodec, resizes the engine, draws
 * the layer and restores the background. Writing the painting PNG starts a media scan of
 * lastSavedPath, and release() waits for that scan before dropping the activity.
 */
package app.image;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.daltalor.colorbook.princess.R;

import engine.PaintEngine;
import model.PaintingEntry;
import grid.GridConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Manages saving and loading completed drawings. 
 * It can also be used to peek at saved paintings.
 */
public final class ImageManager {

	private static final String TAG = "ImageManager";

	/**
	 * Static, so the value read by the most recent constructor is shared by every instance; it is
	 * appended to the storage path with no separator added.
	 */
	public static String folderName;
	public final String rootDir;
	public final String thumbDir;
	public final String strokeDir;
	public final String bkgDir;

	/**
	 * True only when the constructor's probe file could be created in the external storage root;
	 * it selects the root folder and enables media scanning.
	 */
	public boolean externalStorage = false;
	/**
	 * Path of the painting PNG from the latest successful save; the scanner client reads it once
	 * the connection is up.
	 */
	public String lastSavedPath;

	public Activity activity;

	/**
	 * Called on the UI thread after each SaveTask run, with true only when the save returned 0.
	 */
	public SaveCallback callback = null;

	public interface SaveCallback {
		void onSaveFinished(boolean success);
	}

	/** Media Scanner */
	public MediaScannerConnection mediaScanner = null;
	/**
	 * Set by connectScanner and cleared when the scan completes or connecting throws; release()
	 * polls it.
	 */
	public boolean scanning = false;

	/**
	 * connect() returns before the connection exists, so the scan is requested from this callback,
	 * and disconnecting and clearing scanning happen only after the scan completes.
	 */
	public final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
		@Override
		public final void onMediaScannerConnected() {
			try {
				mediaScanner.scanFile(lastSavedPath, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public final void onScanCompleted(String path, Uri uri) {
			try {
				mediaScanner.disconnect();
			} catch (Exception e) {
			} finally {
				// Placed in finally so a throwing disconnect cannot leave release() waiting on
				// scanning.
				scanning = false;
			}
		}
	}

	/**
	 * externalStorage must be settled before rootDir is built, because it chooses between the
	 * external storage root and the app's own pictures folder.
	 */
	public ImageManager(Activity activity) {

		this.activity = activity;

		// probe whether the external storage is writable
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			String path = Environment.getExternalStorageDirectory().toString();
			File probe = new File(path, ".probe");
			boolean writable = false;
			try {
				// A leftover probe is removed first, so a true result from createNewFile shows
				// that a write succeeded just now.
				if (probe.exists())
					probe.delete();
				if (probe.createNewFile()) {
					probe.delete();
					writable = true;
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			externalStorage = writable;
		}

		String name = null;
		try {
			ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(
					activity.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			name = bundle.getString("FOLDER_NAME");

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// If the package lookup fails, name stays null and the concatenation below puts the text
		// "null" into rootDir.
		folderName = name;

		// setup storage directories
		rootDir = (externalStorage) ? Environment.getExternalStorageDirectory().toString()
				+ folderName :
		activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + folderName;

		thumbDir = rootDir + "/.thumb/";
		strokeDir = rootDir + "/.stk/";
		bkgDir = rootDir + "/.bkg/";

		// mkdir creates only one level, so the root must exist before the three subfolders, which
		// is why these calls run in this order.
		File dir = new File(rootDir);
		if (!dir.exists()) dir.mkdir(); // create it if it doesn't exist

		dir = new File(thumbDir);
		if (!dir.exists()) dir.mkdir(); // create it if it doesn't exist

		dir = new File(strokeDir);
		if (!dir.exists()) dir.mkdir(); // create it if it doesn't exist

		dir = new File(bkgDir);
		if (!dir.exists()) dir.mkdir(); // create it if it doesn't exist

		// media scan
		if (mediaScanner == null && externalStorage) {
			mediaScanner = new MediaScanClient() == null ? null
					: new MediaScannerConnection(activity, new MediaScanClient());
		}
	}

	/**
	 * Fills the list with all saved paintings, sorted by name.
	 * 
	 * @param list will be populated with items.
	 */
	public final void listPaintings(ArrayList<PaintingEntry> list) {
		// Existing entries are kept; new names are appended and the whole list is re-sorted.
		if (list == null) {
			Log.e(TAG, "empty paint item list");
			return;
		}
		// retrieve the list of .stk files from the directory in an arbitrary order
		File files[] = new File(strokeDir).listFiles();
		// listFiles returns null when the folder is missing or unreadable, and the list is then
		// left unchanged.
		if (files == null) return;

		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			// Any name containing ".stk" matches, and replace removes every occurrence, for
			// example "sketch.stk" becomes "sketch".
			if (file.isFile() && file.getPath().contains(".stk")) {

				String name = file.getName().replace(".stk", "");
				list.add(new PaintingEntry(name));
			}
		}
		// Names produced by savePainting are yyMMdd_HHmmss timestamps, so sorting by name puts
		// them in time order.
		Collections.sort(list, new SavedNameComparator());
	}

	/**
	 * Sorts PaintingEntry's by saved name
	 * 
	 */
	public static final class SavedNameComparator implements Comparator {
		/**
		 * Raw Comparator: any element that is not a PaintingEntry throws ClassCastException.
		 * String.compareTo is case-sensitive, so uppercase names sort before lowercase ones.
		 */
		@Override
		public final int compare(Object o1, Object o2) {
			PaintingEntry a = (PaintingEntry) o1;
			PaintingEntry b = (PaintingEntry) o2;
			return a.name.compareTo(b.name);
		}
	}

	/**
	 * Draws the saved layer image (or the painting image if there is no layer file) of the
	 * painting onto the engine's layer.
	 * 
	 * @param name
	 * @return false if the image is unavailable.
	 */
	public final boolean loadLayerBitmap(final PaintEngine engine, String name) {
		// decodeFile returns null for a missing or undecodable file, which gives false. The bitmap
		// is drawn unscaled at the origin, so the engine must already have its saved size, as load
		// ensures.
		Bitmap bitmap = null;
		boolean loaded = true;
		String path = rootDir + name;
		try {
			File file = new File(path + ".ly1");
			String filePath;
			if (file.exists()) {
				filePath = path + ".ly1";
			} else {
				filePath = path + ".png";
			}

			bitmap = BitmapFactory.decodeFile(filePath);

			if (bitmap != null) {
				engine.onscreenCanvas.drawBitmap(bitmap, 0, 0, null);
				// recycle
				bitmap.recycle();
				System.gc();
			} else {
				loaded = false;
			}

		} catch (Exception e) {
			loaded = false;
		}

		return loaded;
	}

	/**
	 * Read in the painting data.
	 * 
	 * @param engine
	 * @param name
	 * @return true if the strokes, the layer and the background were loaded
	 */
	public final boolean load(PaintEngine engine, String name) {

		// Steps run as strokes, resize, layer, then background. Any failure or thrown error leaves
		// finished false.
		StrokeCodec codec = new StrokeCodec();
		BufferedInputStream bis = null;
		GZIPInputStream gzs = null;
		DataInputStream dis = null;
		boolean finished = false;

		String filename = name + ".stk";
		File file = new File(strokeDir + filename);

		try {
			bis = new BufferedInputStream(new FileInputStream(file));
			gzs = new GZIPInputStream(bis);
			dis = new DataInputStream(gzs);
			codec.readPainting(engine, dis);
			dis.close();

			gzs.close();
			bis.close();

			// resize uses the size just read from the stroke header, so the strokes must be
			// decoded first.
			if (!engine.resize(engine.width, engine.height)) {
				// Returning here skips the layer and background, so the engine is left holding
				// only the decoded strokes.
				return false;
			}

			if (loadLayerBitmap(engine, name)) {
				if (engine.hasBackground()) {
					// When a background exists, restoreBackground's result becomes the overall
					// result and finished is not used.
					return restoreBackground(engine, name);
				}
				finished = true;
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			// Catching OutOfMemoryError makes a painting too large to decode return false instead
			// of ending the app.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// a stroke file that fails part-way is closed too
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
				}
			}
		}

		return finished;
	}

	/**
	 * Runs savePainting off the UI thread, mapping true to 0 and false or any exception to -1.
	 * onPostExecute runs on the UI thread, where the dialogs can be shown.
	 */
	public final class SaveTask extends AsyncTask<URL, Integer, Long> {

		@Override
		public final Long doInBackground(URL... urls) {
			try {
				long result;

				if (savePainting()) result = 0L;
				else
					result = -1L;

				return result;

			} catch (Exception e) {
				e.printStackTrace();
				return -1L;
			}
		}

		@Override
		public final void onProgressUpdate(Integer... progress) {
		}

		@Override
		public final void onPostExecute(Long result) {
			try {
				dismissProgress();
				// Cleared after every attempt, so pendingPainting has to be set again before the
				// next SaveTask runs.
				pendingPainting = null;
				if (result == -1L) {
					new AlertDialog.Builder(activity)
							.setTitle("")
							.setMessage(R.string.fail_save)
							.setNegativeButton("OK",
									new DialogInterface.OnClickListener() {
										public final void onClick(
												DialogInterface dialog, int which) {
											return;
										}
									}
									).create().show();
				}

				if (callback != null) {
					callback.onSaveFinished(result == 0L);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Engine written by save(). It is dereferenced before any try block there, so a null here
	 * throws, and SaveTask turns that into -1.
	 */
	public PaintEngine pendingPainting = null;

	/**
	 * Blocks the calling thread for up to 20 sleeps of 500 ms, about 10 seconds, while the scanner
	 * is connected or scanning, then dismisses the dialog and drops the activity and scanner.
	 */
	public final void release() {

		try {
			int num = 0;
			if (mediaScanner != null) {
				while (mediaScanner.isConnected() || scanning) {
					Log.i(TAG, "scanner connected");
					num++;
					if (num > 20)
						break;
					try {
						Thread.sleep(500L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}
			if (progressDialog != null) dismissProgress();
			activity = null;
			mediaScanner = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ProgressDialog progressDialog = null;

	/**
	 * A null dialog throws inside the try and is ignored; after a successful dismiss the field is
	 * null, so a second call does nothing.
	 */
	public final void dismissProgress() {
		try {
			progressDialog.dismiss();
			progressDialog = null;
		} catch (Exception e) {
		}
	}

	/**
	 * pendingPainting must be set first. Writes thumbnail, background, strokes, then painting and
	 * layer. A failure removes every file for this name.
	 */
	public final boolean savePainting() {
		// timestamp
		String name = new SimpleDateFormat("yyMMdd_HHmmss").format(new Date(System
				.currentTimeMillis()));
		// The name has one-second resolution, so two saves within the same second share a name and
		// the later one overwrites the earlier one's files.
		return save(name);
	}

	/**
	 * Writes pendingPainting under the given name, the same files savePainting() writes.
	 */
	public final boolean save(String name) {

		// Order is thumbnail, background, strokes, then painting and layer. Each failed step calls
		// deleteFiles(name), which also removes the files written by earlier steps, and returns
		// false.
		PaintEngine engine = pendingPainting;

		boolean success = true;
		long startTime = System.currentTimeMillis();
		Bitmap bitmap = null;

		// save thumbnail
		String thumbname = name + ".tmb";
		File file = new File(thumbDir + thumbname);
		Bitmap original = engine.getPaintingBitmap();

		try {
			int width = GridConfig.getCellWidth(activity);
			// In non-square grids the height follows the aspect ratio; for example, itemWidth 200
			// and ratio 1.5 give 300.
			int height = (GridConfig.square) ? GridConfig.itemWidth
					: (int) (GridConfig.itemWidth * GridConfig.aspectRatio);
			int size = Math.min(width, height);

			// this creates a MUTABLE bitmap
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			Canvas c = new Canvas(bitmap);
			Rect src = null;
			// Square cells crop a centered band from the original, for example 600x1000 gives
			// topOffset 200 and source rect (0,200,600,800).
			if (width == height) {
				int topOffset = (original.getHeight() - original.getWidth()) / 2;
				src = new Rect(0, topOffset, original.getWidth(), original.getWidth() + topOffset);
			} else {
				// Non-square cells scale the whole picture into dest, so its aspect ratio may be
				// stretched.
				src = new Rect(0, 0, original.getWidth(), original.getHeight());
			}
			Rect dest = new Rect(0, 0, width, height);

			Paint paint = new Paint();
			paint.setFilterBitmap(true);
			paint.setAntiAlias(true);
			c.drawBitmap(original, src, dest, paint);

			// Draw outline
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(1);
			p.setColor(Color.rgb(100, 100, 100));
			c.drawRect(dest, p);

		} catch (Exception | Error e) {
			e.printStackTrace();
			// With bitmap null, compress below throws and is caught, so the thumbnail step fails
			// and the file just created is deleted.
			bitmap = null;
		}

		boolean saved = false;
		// FileOutputStream creates or truncates the file before compress runs. The
		// try-with-resources close after the explicit close has no further effect.
		try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			bos.flush();
			bos.close();
			saved = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Log.i(TAG, "save thumbnail (ms): " + (System.currentTimeMillis() - startTime));
		}

		// Only the thumbnail may exist at this point; a failed one is removed.
		if (!saved) {
			deleteFiles(name);
			return false;
		}

		// save background image
		if (engine.hasBackground()) {
			String bkgname = name + ".bkg";
			file = new File(bkgDir + bkgname);
			// A null mask counts as success and no .bkg file is written.
			bitmap = engine.getRenderedMask();
			saved = false;
			if (bitmap != null) {
				startTime = System.currentTimeMillis();
				try (BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(file))) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
					bos.flush();
					bos.close();
					saved = true;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					Log.i(TAG, "save background img (ms): "
							+ (System.currentTimeMillis() - startTime));
				}
			} else {
				saved = true;
			}

			if (!saved) {
				deleteFiles(name);
				return false;
			}
		}

		// save stroke information
		String filename = name + ".stk";
		file = new File(strokeDir + filename);
		saved = false;
		BufferedOutputStream bos = null;
		OutputStream gzs = null;
		DataOutputStream dos = null;

		startTime = System.currentTimeMillis();
		try {
			bos = new BufferedOutputStream(new FileOutputStream(file));
			// The gzip trailer is written only when the stream is closed, so the stroke file is
			// complete only after dos.close(), which also closes gzs and bos.
			gzs = new GZIPOutputStream(bos);
			dos = new DataOutputStream(gzs);
			StrokeCodec.writePainting(engine, dos);
			dos.flush();
			bos.flush();
			gzs.flush();
			dos.close();
			gzs.close();
			bos.close();
			saved = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// On failure the underlying file stream is closed so that deleteFiles can remove the
			// partial file.
			if (!saved && bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
				}
			}
			Log.i(TAG, "save strokes (ms): " + (System.currentTimeMillis() - startTime));
		}

		if (!saved) {
			deleteFiles(name);
			return false;
		}

		String base = rootDir;

		startTime = System.currentTimeMillis();
		saved = false;

		try {
			bitmap = engine.getPaintingBitmap();

			if (bitmap != null) {
				// timestamp
				filename = name;
				if (filename == null) {
					filename = new SimpleDateFormat("yyMMdd_HHmmss").format(new Date(System
							.currentTimeMillis()));
				}
				String layername = filename + ".ly1";
				filename = filename + ".png";

				file = new File(base + filename);
				bos = new BufferedOutputStream(new FileOutputStream(file));
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
				bos.flush();
				bos.close();

				file = new File(base + layername);
				bos = new BufferedOutputStream(new FileOutputStream(file));
				// The layer comes from onscreenBitmap and the painting from getPaintingBitmap;
				// loadLayerBitmap prefers the .ly1 file.
				engine.onscreenBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
				bos.flush();
				bos.close();
				saved = true;

				lastSavedPath = base + filename;
				// lastSavedPath is set before connecting because the scanner client reads it once
				// the connection is up.
				connectScanner();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (!saved && bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
				}
			}
			Log.i(TAG, "save layer and painting img (ms): "
					+ (System.currentTimeMillis() - startTime));
		}

		// A null painting bitmap also ends here, so every file for the name is removed.
		if (!saved) {
			filename = name;
			deleteFiles(filename);
			return false;
		}

		return success;
	}

	/**
	 * The scanner is created only when externalStorage is true, so this guard keeps connect from
	 * being called when there is no scanner.
	 */
	public final void connectScanner() {
		try {
			if (externalStorage) {
				mediaScanner.connect();
				scanning = true;
			}
		} catch (Exception e) {
			scanning = false;
			e.printStackTrace();
		}
	}

	/**
	 * Each of the five possible files is deleted independently; a missing file simply fails to
	 * delete, without error.
	 */
	public final void deleteFiles(String filename) {

		String base = rootDir;
		try {
			File tmb = new File(thumbDir + filename + ".tmb");
			File stk = new File(strokeDir + filename + ".stk");
			File png = new File(base + filename + ".png");
			File ly1 = new File(base + filename + ".ly1");
			File bkg = new File(bkgDir + filename + ".bkg");

			try {
				tmb.delete();
			} catch (Exception ex) {
			}
			try {
				png.delete();
			} catch (Exception ex) {
			}
			try {
				stk.delete();
			} catch (Exception ex) {
			}
			try {
				bkg.delete();
			} catch (Exception ex) {
			}
			ly1.delete();
		} catch (Exception ex) {
		}
	}

	/**
	 * Load the thumbnail of the named painting.
	 * 
	 * @param name
	 * @return the decoded thumbnail, or null if it cannot be decoded
	 */
	public final Bitmap loadThumbnail(String name) {
		// name is the painting name without extension. Returns null if the thumbnail is
		// missing or cannot be decoded.
		return BitmapFactory.decodeFile(thumbDir + name + ".tmb");
	}

	/**
	 * decodeFile returns null for a missing .bkg and that null is passed to the engine, so false
	 * comes back only when something throws.
	 */
	public final boolean restoreBackground(PaintEngine engine, String name) {
		try {
			String fullname = bkgDir + name + ".bkg";
			Bitmap b = BitmapFactory.decodeFile(fullname);
			engine.setBackgroundImage(b);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
