// Small working replacement for the Toasty library (com.github.GrenderG:Toasty, served only by JitPack,
// which is out of reach here). success and error make plain android.widget.Toast messages for the caller
// to show; Config is the library's one settings object, and as the replacement has only the plain style,
// applying it changes nothing.
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

public class Toasty {

    /**
     * withIcon is ignored; Toasty itself draws a styled toast with an icon.
     */
    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        // Same plain toast as success.
        return success(context, message, duration, withIcon);
    }

    public static class Config {
        private static final Config settings = new Config();

        public static Config getInstance() {
            return settings;
        }

        public void apply() {
        }
    }
}
