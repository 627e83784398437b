/*
 * Offers one image tile per entry of the static pageIds, each showing the tile texture
 * PatternManager loads for that id. pageIds is shared by every instance and must be set before
 * getItem or getView is called.
 */
package widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;

import app.pattern.PatternManager;

/**
 * The texture panel: one tile per page id of the edition (set by its preface). A tile's brush
 * style is its page id, so each view (id 40000) selects that tile-texture brush.
 */
public final class PageSettings {
    public static int[] pageIds;

    public final Context context;
    public final PatternManager patternManager;

    public PageSettings(Context context) {
        this.context = context;
        patternManager = new PatternManager(context);
    }

    public final Object getItem(int position) {
        return pageIds[position];
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        // Tiles are 48 dp square, so a density of 2 gives 96 pixels; the padding of 4 is in raw
        // pixels, and every call loads its tile again.
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        ImageView view = new ImageView(context);
        view.setId(40000);
        view.setLayoutParams(new TableRow.LayoutParams(size, size));
        view.setPadding(4, 4, 4, 4);
        view.setImageBitmap(patternManager.loadTile(pageIds[position]));
        return view;
    }
}
