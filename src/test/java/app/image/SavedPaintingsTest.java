/*
 * Checks saved-painting storage on local streams and files. StrokeCodec must read back the size,
 * background flag, stroke count and every stroke's settings and points exactly as written.
 * ImageManager must list paintings by name and delete all five files of one painting while leaving
 * another's in place.
 */
package app.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import engine.PaintEngine;
import model.PaintingEntry;
import stroke.FloatPoint;
import stroke.Stroke;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SavedPaintingsTest {

    /**
     * Builds a stroke with no brush; strokeId copies the type so the last stroke's id can be
     * checked after reading, and all its points share one extra array, which may be null.
     */
    static Stroke stroke(int type, int color, float[] extra, float... xy) {
        Stroke s = new Stroke();
        s.settings.toolType = type;
        s.settings.width = 12.5f;
        s.settings.color = color;
        s.settings.seed = 77L;
        s.settings.strokeId = type;
        s.settings.eraser = type == 112;
        for (int i = 0; i < xy.length; i += 2) {
            FloatPoint p = new FloatPoint();
            p.x = xy[i];
            p.y = xy[i + 1];
            p.extra = extra;
            s.points.add(p);
        }
        return s;
    }

    @Test
    public void strokeFileReadsBackTheStrokesItWrote() throws Exception {
        PaintEngine painting = new PaintEngine(null);
        painting.width = 300;
        painting.height = 400;
        painting.setHasBackground(true);
        // One point with no stored state, then a three-point eraser stroke whose points share a
        // state, so both a null and a filled extra pass through the codec.
        painting.strokes.add(stroke(144, 0xFF0000FF, null, 150, 200));
        painting.strokes.add(stroke(112, 0xFFFFFFFF, new float[] {0.5f}, 1, 2, 3.5f, 4, 5, 6));
        painting.numStroke = 2;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        StrokeCodec.writePainting(painting, new DataOutputStream(bytes));

        PaintEngine read = new PaintEngine(null);
        new StrokeCodec().readPainting(read, new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));

        assertEquals(300, read.width);
        assertEquals(400, read.height);
        assertTrue(read.hasBackground());
        assertEquals(2, read.numStroke);
        // lastStrokeId was never set on the written painting, yet it must read back as the last
        // stroke's id, 112.
        assertEquals(112, read.lastStrokeId);
        assertEquals(2, read.strokes.size());
        for (int i = 0; i < 2; i++) {
            Stroke a = painting.strokes.get(i), b = read.strokes.get(i);
            assertEquals(a.settings.toolType, b.settings.toolType);
            assertEquals(a.settings.width, b.settings.width, 0f);
            assertEquals(a.settings.color, b.settings.color);
            assertEquals(a.settings.seed, b.settings.seed);
            assertEquals(a.settings.eraser, b.settings.eraser);
            assertEquals(a.points.size(), b.points.size());
            for (int j = 0; j < a.points.size(); j++) {
                assertEquals(a.points.get(j).x, b.points.get(j).x, 0f);
                assertEquals(a.points.get(j).y, b.points.get(j).y, 0f);
                // assertArrayEquals also passes when both arrays are null, which covers the first
                // stroke's point.
                assertArrayEquals(a.points.get(j).extra, b.points.get(j).extra, 0f);
            }
        }
    }

    /**
     * Kept in the same order as the directories in files: thumbnail, strokes, background, then two
     * files in the root directory.
     */
    static final String[] EXTENSIONS = {".tmb", ".stk", ".bkg", ".png", ".ly1"};

    static File[] files(ImageManager store, String name) {
        String[] dirs = {store.thumbDir, store.strokeDir, store.bkgDir, store.rootDir, store.rootDir};
        File[] files = new File[5];
        for (int i = 0; i < 5; i++) {
            // Paths are plain string joins, so each directory string is used as a prefix of the
            // name.
            files[i] = new File(dirs[i] + name + EXTENSIONS[i]);
        }
        return files;
    }

    static ArrayList<String> names(ImageManager store) {
        ArrayList<PaintingEntry> list = new ArrayList<PaintingEntry>();
        store.listPaintings(list);
        ArrayList<String> names = new ArrayList<String>();
        for (PaintingEntry entry : list) {
            names.add(entry.name);
        }
        return names;
    }

    @Test
    public void savedPaintingsAreListedInTimeOrderAndDeletedWithAllTheirFiles() throws Exception {
        ImageManager store = new ImageManager(Robolectric.buildActivity(Activity.class).get());
        // Each name gets all five files, and the second name is created after the first.
        for (String name : new String[] {"230105_101500", "230105_091500"}) {
            for (File f : files(store, name)) {
                assertTrue(f.createNewFile());
            }
        }

        // The listing puts the second-created name first, so its order does not follow creation.
        assertEquals(java.util.Arrays.asList("230105_091500", "230105_101500"), names(store));

        // Deleting one name must remove all five of its files and none of the other's.
        store.deleteFiles("230105_091500");
        for (File f : files(store, "230105_091500")) {
            assertFalse(f.getPath(), f.exists());
        }
        for (File f : files(store, "230105_101500")) {
            assertTrue(f.getPath(), f.exists());
        }
        assertEquals(java.util.Arrays.asList("230105_101500"), names(store));
    }
}
