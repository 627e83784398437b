// Stand-in for the app's own promotion grid adapter (ads.AppAdsAdapter): items are the ids of the
// promoted apps, at most maxCount of them (none are promoted, so the grid stays empty).
package ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

public class AppAdsAdapter extends BaseAdapter {

    public final Activity activity;
    public final int[] apps;
    public final ArrayList<Integer> items = new ArrayList<Integer>();
    public int maxCount = 4;

    public AppAdsAdapter(Activity activity) {
        this(activity, AdManager.promoApps);
    }

    public AppAdsAdapter(Activity activity, int[] apps) {
        this.activity = activity;
        this.apps = apps;
    }

    public void refresh() {
        items.clear();
        for (int i = 0; i < apps.length && i < maxCount; i++) {
            items.add(apps[i]);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = new ImageView(activity);
        view.setImageResource(new AdConfig().getAppIcon(items.get(position)));
        return view;
    }
}
