// Stand-in for AndroidX FileProvider (not served here as a jar): a content:// Uri for a file
// under the provider's authority.
package androidx.core.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {

    public final String authority;

    public FileProvider(String authority) {
        this.authority = authority;
    }

    /**
     * The context is ignored here; AndroidX reads configured paths through it.
     */
    public static FileProvider a(Context context, String authority) {
        return new FileProvider(authority);
    }

    public Uri b(File file) {
        return new Uri.Builder().scheme("content").authority(authority)
                .path("root" + file.getAbsolutePath()).build();
    }
}
