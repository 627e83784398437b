// Stand-in for the app's own promotion click listener (app.thumbnail.AppAdClickListener): a tapped
// promoted app opens its store page.
package app.thumbnail;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import ads.AdConfig;

public class AppAdClickListener implements AdapterView.OnItemClickListener {

    public final Activity activity;

    public AppAdClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        new AdConfig().openApp(activity, (Integer) parent.getItemAtPosition(position));
    }
}
