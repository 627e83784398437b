/*
 * Tests for BrushStore, the brush settings and order that the picker keeps. One test writes
 * settingsToXml and orderToXml into the files a new BrushStore reads in its constructor, then
 * compares what comes back; the other builds a store with no files and checks the default order.
 */
package store;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.daltalor.studio.brushpicker.BrushPickerActivity;

import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrushStoreTest {

    static void write(Context context, String name, String text) throws Exception {
        // openFileOutput in MODE_PRIVATE puts the file in the app's files directory, where the
        // store looks it up by name.
        OutputStreamWriter writer = new OutputStreamWriter(context.openFileOutput(name, Context.MODE_PRIVATE));
        writer.write(text);
        writer.close();
    }

    @Test
    public void settingsAndOrderSurviveTheXmlRoundTrip() throws Exception {
        BrushPickerActivity a = Robolectric.buildActivity(BrushPickerActivity.class).setup().get();
        BrushStore store = a.brushStore;
        BrushSettings bs = new BrushSettings();
        bs.style = 257;
        bs.size = 7.25F;
        bs.pressure = 99;
        bs.flow = 33;
        store.settings.add(bs);
        // Reversed so the order read back cannot match the default by chance.
        Collections.reverse(store.order);
        write(a, "brushsetting.xml", store.settingsToXml());
        write(a, "brushorder.xml", store.orderToXml());

        BrushStore read = new BrushStore(a);
        assertEquals(store.order, read.order);
        assertEquals(store.settings.size(), read.settings.size());
        BrushSettings back = read.findSettings(257);
        assertEquals(7.25F, back.size, 0);
        assertEquals(99, back.pressure);
        assertEquals(33, back.flow);
    }

    @Test
    public void withoutFilesTheOrderIsThePickersWithTheEraserFirst() {
        BrushPickerActivity a = Robolectric.buildActivity(BrushPickerActivity.class).setup().get();
        BrushStore store = new BrushStore(a);
        assertEquals(Integer.valueOf(112), store.order.get(0));
        assertEquals(a.brushSpecs.length, store.order.size());
        // After 112 come 53 and 129, in the picker's own sequence.
        assertEquals(Arrays.asList(53, 129), store.order.subList(1, 3));
    }
}
