/*
 * Reads three device identifiers and turns every failure into an empty string, so callers never
 * get null. The Android id comes straight from Settings.Secure. The MediaDrm id is hashed with
 * SHA-256 and hex-encoded. The services framework id is read from a content provider and converted
 * from decimal to hex.
 */
package splash;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaDrm;
import android.net.Uri;
import android.provider.Settings;

import java.security.MessageDigest;
import java.util.UUID;

/**
 * Device ids read from the system: the Android id, the Widevine (MediaDrm) device id and the
 * Google services framework id. An id the device does not give is an empty string.
 */
public final class DeviceInfo {
    private static final UUID WIDEVINE_UUID = new UUID(-0x121074568629b532L, -0x5c37d8232ae2de13L);
    private static final Uri GSF_URI = Uri.parse("content://com.google.android.gsf.gservices");

    private DeviceInfo() {}

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** SHA-256 of the Widevine device unique id, in hex. */
    public static String getMediaId() {
        MediaDrm mediaDrm = null;
        try {
            mediaDrm = new MediaDrm(WIDEVINE_UUID);
            byte[] id = mediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
            StringBuilder hex = new StringBuilder();
            // The 32 digest bytes give 64 hex digits; %02x pads and treats a byte as unsigned, so
            // byte 0x0a becomes 0a and byte -1 becomes ff.
            for (byte b : MessageDigest.getInstance("SHA-256").digest(id)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        } finally {
            if (mediaDrm != null) {
                mediaDrm.close();
            }
        }
    }

    /** The Google services framework's android_id, in hex. */
    public static String getGsfId(Context context) {
        try (Cursor cursor = context.getContentResolver().query(GSF_URI, null, null, new String[]{"android_id"}, null)) {
            if (cursor == null || !cursor.moveToFirst() || cursor.getColumnCount() < 2) {
                return "";
            }
            // The value is read as decimal text, for example "255" gives "ff"; text that is not a
            // number throws and ends as an empty string.
            return Long.toHexString(Long.parseLong(cursor.getString(1)));
        } catch (Exception e) {
            return "";
        }
    }
}
