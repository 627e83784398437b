/*
 * Writes a PaintEngine's size, background flag, stroke count and strokes to a data stream and
 * reads them back; ImageManager wraps both directions in gzip streams. The writer always emits
 * version 2. The reader skips the header blocks for versions 1 and 2, and for any other version
 * the next int is taken as the stroke count. The layout is version, header length, timestamp, ten
 * reserved ints, width, height, background flag, numStroke, sixteen reserved ints, then the stroke
 * count, each stroke's brush fields and its points.
 */
package app.image;

import app.brush.BrushSettings;
import engine.PaintEngine;
import stroke.FloatPoint;
import stroke.Stroke;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public final class StrokeCodec {

	/**
	 * Filled in by readPainting; the static writer does not touch these fields.
	 */
	public int version;
	public int strokeCount;

	public static void writePainting(PaintEngine engine, DataOutputStream dos) throws IOException {

		int version = 2;
		int headerLen = 12;
		dos.writeInt(version);
		dos.writeInt(headerLen);
		dos.writeLong(System.currentTimeMillis());

		// resv for compatibility
		for (int i = 2; i < headerLen; i++) {
			dos.writeInt(0); // as resv
		}

		dos.writeInt(engine.width);
		dos.writeInt(engine.height);
		dos.writeBoolean(engine.hasBackground());
		dos.writeInt(engine.numStroke);

		// resv for compatibility
		for (int i = 4; i < 20; i++) {
			// resv
			dos.writeInt(0);
		}

		// Strokes are written in list order, and the reader appends them to engine.strokes in that
		// same order.
		ArrayList<Stroke> list = engine.strokes;
		int size = list.size();
		dos.writeInt(size);
		for (Stroke stk : list) {
			BrushSettings bs = stk.settings;
			dos.writeInt(bs.toolType);
			dos.writeFloat(bs.width);
			dos.writeInt(bs.color);
			dos.writeInt(bs.alpha);
			dos.writeInt(bs.texture);
			dos.writeLong(bs.seed);
			dos.writeInt(bs.spacing);
			dos.writeInt(bs.strokeId);
			dos.writeBoolean(bs.antiAlias);
			dos.writeBoolean(bs.pressure);
			dos.writeBoolean(bs.eraser);
			dos.writeInt(bs.blendMode);

			ArrayList<FloatPoint> points = stk.points;

			// writes the size of the points array
			size = points.size();
			dos.writeInt(size);
			// writes the single float point array size of the point
			int extraLength = 0;
			float[] firstExtra = points.get(0).extra;
			if (firstExtra != null) {
				extraLength = firstExtra.length;
			}
			dos.writeInt(extraLength);

			for (FloatPoint p : points) {
				dos.writeFloat(p.x);
				dos.writeFloat(p.y);
				if (p.extra != null)
					for (int i = 0; i < p.extra.length; i++) {
						dos.writeFloat(p.extra[i]);
					}
			}
		}

	}

	public void readPainting(PaintEngine engine, DataInputStream dis) throws IOException {

		version = dis.readInt();

		// The stored header length is read and ignored; the reader always skips a fixed 10
		// reserved ints.
		if (version == 1 || version == 2) {
			/** version 1 changes **/
			// version 1 stores the length of header
			dis.readInt();
			// timestamp
			dis.readLong();

			for (int i = 2; i < 12; i++) {
				dis.readInt(); // as resv
			}
		}

		if (version == 1 || version == 2) {
			/** version 1 changes **/
			engine.width = dis.readInt();
			engine.height = dis.readInt();
			// This flag is what makes ImageManager.load call restoreBackground.
			engine.setHasBackground(dis.readBoolean());
			engine.numStroke = dis.readInt();

			for (int i = 4; i < 20; i++) {
				dis.readInt(); // as resv
			}
		}

		// stroke items
		strokeCount = dis.readInt();

		// A zero or negative count reads no strokes.
		for (int i = 0; i < strokeCount; i++) {
			// strokes
			Stroke stk = new Stroke();

			// brush settings
			BrushSettings bs = new BrushSettings();
			bs.toolType = dis.readInt();

			bs.width = dis.readFloat();
			bs.color = dis.readInt();
			bs.alpha = dis.readInt();
			bs.texture = dis.readInt();
			bs.seed = dis.readLong();
			bs.spacing = dis.readInt();
			bs.strokeId = dis.readInt();
			bs.antiAlias = dis.readBoolean();
			bs.pressure = dis.readBoolean();
			bs.eraser = dis.readBoolean();
			bs.blendMode = dis.readInt();
			stk.settings = bs;

			ArrayList<FloatPoint> points = stk.points;

			// point details
			// reads the size of the points array
			int size = dis.readInt();
			// reads the single float point array size of the point
			int length = dis.readInt();

			for (int j = 0; j < size; j++) {
				FloatPoint p = new FloatPoint();
				p.x = dis.readFloat();
				p.y = dis.readFloat();

				// A length of 0 leaves extra null, matching the writer's null case.
				if (length > 0) {
					p.extra = new float[length];
					for (int k = 0; k < length; k++) {
						p.extra[k] = dis.readFloat();
					}
				}
				points.add(p);
			}
			engine.strokes.add(stk);
			// Ends as the id of the last stroke read; with no strokes it is left unchanged.
			engine.lastStrokeId = stk.settings.strokeId;
		}
	}
}
