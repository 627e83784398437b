// Stand-in for an obfuscated AndroidX AppCompat image view (not served here as a jar): a plain ImageView.
package l;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class k_2 extends ImageView {

    public k_2(Context context) {
        super(context);
    }

    public k_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public k_2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
