package org.ixvatro.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Converts download responses into strings, bitmaps and JSON objects.
 */

public final class HttpResponses {
	/**
	 * Static helpers only; never instantiated.
	 */
	private HttpResponses() {}
	
	/**
	 * Decodes the whole body as UTF-8. A null response or a decoding failure yields null.
	 */
	public static String asResponseString(final DownloadResponse response) {
        String s = null;
        
        if (response != null) {
            try {
                s = new String(response.getByteArray(), "UTF-8");
            } catch (final Exception e) {
                // Conversion failures leave the result null.
            }
        }
        
        return s;
    }
	
	public static Bitmap asBitmap(final DownloadResponse response) {
        final Bitmap bitmap;
        
        if (response == null) {
            bitmap = null;
        } else {
            final byte[] byteArray = response.getByteArray();
            // Returns null when the bytes are not a decodable image; a null response also yields
            // null.
            bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        }
        
        return bitmap;
    }
	
	/**
     * Converts the download request response to a {@link JSONObject}. If no JSON object could be created from the given response <code>null</code> is
     * returned.
     */
    public static JSONObject asJsonObject(final DownloadResponse response) {
        JSONObject jsonObject = null;

        if (response != null) {
            try {
                // The response bytes are turned into a String and parsed through a JSONTokener;
                // any parse failure leaves the result null.
                final String responseString = HttpResponses.asResponseString(response);
                // Accepts only a top-level object; a JSON array or other value throws and yields
                // null.
                final JSONTokener jsonTokener = new JSONTokener(responseString);
                jsonObject = new JSONObject(jsonTokener);
            } catch (final Exception e) {}
        }

        return jsonObject;
    }
}
