/*
 * The constructor loads the brush picker's saved state from two private app files: per-style
 * settings into settings, and the list order into order. order falls back to the activity's
 * brushSpecs order when no stored order exists. settingsToXml and orderToXml write the same
 * element and attribute format that read parses back.
 */
package store;

import android.content.Context;
import android.util.Xml;

import com.daltalor.studio.brushpicker.BrushPickerActivity;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The picker's per-brush settings and list order, read back from the files saveAndExit writes.
 */
public final class BrushStore {
	public ArrayList<BrushSettings> settings = new ArrayList<BrushSettings>();
	public ArrayList<Integer> order = new ArrayList<Integer>();

	public BrushStore(BrushPickerActivity activity) {
		// The default order follows brushSpecs and is kept unless the saved order lists at least
		// one brush.
		for (int i = 0; i < activity.brushSpecs.length; i++) {
			order.add(Integer.valueOf(activity.brushSpecs[i].styleId));
		}
		read(activity, "brushsetting.xml", null);
		ArrayList<Integer> stored = new ArrayList<Integer>();
		read(activity, "brushorder.xml", stored);
		if (!stored.isEmpty()) {
			order = stored;
		}
	}

	/**
	 * Reads the brush entries of a file into settings, or only their styles into styles when that
	 * is given. A file not written yet reads nothing.
	 */
	public final void read(Context context, String name, ArrayList<Integer> styles) {
		try {
			InputStream stream = context.openFileInput(name);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(stream, null);
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				// Only start tags named brush are used; the root element and text are skipped.
				if (parser.getEventType() != XmlPullParser.START_TAG || !parser.getName().equals("brush")) {
					continue;
				}
				// A missing or non-numeric attribute throws, and any entries read before it stay
				// in the list.
				int style = Integer.parseInt(parser.getAttributeValue(null, "style"));
				if (styles != null) {
					styles.add(Integer.valueOf(style));
					continue;
				}
				BrushSettings bs = new BrushSettings();
				bs.style = style;
				bs.size = Float.parseFloat(parser.getAttributeValue(null, "size"));
				bs.pressure = Integer.parseInt(parser.getAttributeValue(null, "pressure"));
				bs.flow = Integer.parseInt(parser.getAttributeValue(null, "flow"));
				settings.add(bs);
			}
			stream.close();
		}
		catch (FileNotFoundException e) {
			// nothing saved yet
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Linear search that returns the first entry with that style, or null when none is stored.
	 */
	public final BrushSettings findSettings(int style) {
		for (BrushSettings bs : settings) {
			if (bs.style == style) {
				return bs;
			}
		}
		return null;
	}

	public final String settingsToXml() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<settings>\n");
		for (BrushSettings bs : settings) {
			// Numbers are written in Java's default format, which read parses back, e.g. size 12.5
			// as "12.5".
			sb.append("<brush style=\"").append(bs.style).append("\" size=\"").append(bs.size)
					.append("\" pressure=\"").append(bs.pressure).append("\" flow=\"").append(bs.flow).append("\"/>\n");
		}
		return sb.append("</settings>\n").toString();
	}

	/**
	 * The same brush element with only a style attribute, which read collects when given a styles
	 * list.
	 */
	public final String orderToXml() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<order>\n");
		for (Integer style : order) {
			sb.append("<brush style=\"").append(style).append("\"/>\n");
		}
		return sb.append("</order>\n").toString();
	}
}
