/*
 * Stores and reads a tracking ID string in the private "plugin" SharedPreferences file under the
 * key "trackingId"; reading before any write returns "".
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * トラッキングIDを保持・提供する
 */
public class TrackingPrefs {
    public static String getTrackingId(Context context) {
        SharedPreferences settings = context.getSharedPreferences("plugin", Context.MODE_PRIVATE);
        return settings.getString("trackingId", "");
    }

    public static void setTrackingId(Context context, String trackingId) {
        // A null ID is ignored and the previous value is kept, whereas an empty string is stored.
        if (trackingId == null)
            return;

        SharedPreferences settings = context.getSharedPreferences("plugin", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();
        editor.putString("trackingId", trackingId);
        // commit writes synchronously on the calling thread; its success flag is discarded.
        editor.commit();
    }

}
