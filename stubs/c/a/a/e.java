// Small working replacement for the toast library that the code reaches as c.a.a.e, which is not served here.
// j (success) and k (error) make plain android.widget.Toast messages for the caller to show; a_2 is the
// library's one settings object, and as the replacement has only the plain style, applying it changes nothing.
package c.a.a;

import android.content.Context;
import android.widget.Toast;

public class e {

    public static Toast j(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast k(Context context, CharSequence message, int duration, boolean withIcon) {
        return j(context, message, duration, withIcon);
    }

    public static class a_2 {
        private static final a_2 settings = new a_2();

        public static a_2 b() {
            return settings;
        }

        public void a() {
        }
    }
}
