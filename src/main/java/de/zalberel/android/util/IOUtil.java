/*
 * Performs blocking HTTP requests with HttpURLConnection, reads responses into memory or files,
 * and offers MD5 hashing, hex encoding, encoded-polyline decoding and zip-entry reading. Every
 * request method gets its connection from createConnection, which sets the shared timeouts and
 * redirect following. Each then checks the status code, reads the body through readStream or
 * saveStream, and disconnects in a finally block. downloadImageFile makes conditional requests:
 * the ImageFile it is given carries the validator headers from one call to the next and is updated
 * in place. The class keeps no mutable state.
 */
package de.zalberel.android.util;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import de.zalberel.android.core.App;
import de.zalberel.android.data.offline.models.ImageFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class IOUtil {

    /**
     * 60 000 ms, used separately as the connect timeout and as the limit for each read wait, not
     * for the whole transfer.
     */
    private static final int CONNECTION_TIMEOUT = 60 * 1000;

    private static HttpURLConnection createConnection(String urlPath) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(urlPath).openConnection();
        connection.setConnectTimeout(CONNECTION_TIMEOUT);
        connection.setReadTimeout(CONNECTION_TIMEOUT);
        connection.setInstanceFollowRedirects(true);
        return connection;
    }

    /**
     * Any status other than 200, including other 2xx codes, becomes an IOException; otherwise the
     * whole body is returned in memory.
     */
    public static byte[] doGetRequest(String url) throws IOException {

        HttpURLConnection connection = createConnection(url);

        connection.setRequestMethod("GET");
        connection.setRequestProperty("Accept", "application/json");
        connection.connect();

        try {
            // getResponseCode is what sends the request and waits for the status line.
            if (HttpURLConnection.HTTP_OK != connection.getResponseCode()) {
                throw new IOException("HTTP response code not OK.");
            } else {
                return readStream(connection.getInputStream());
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Each call gets the size of one chunk (at most 1024 bytes from saveStream), not a running
     * total, so the listener must sum them itself.
     */
    public static interface TransferListener {
        void onBytesTransferred(long bytesReadCount);
    }

    /**
     * Uses a POST request, the given byte array as data, sends and reads the response.
     */
    public static byte[] doPostRequest(String url, byte[] data) throws IOException {

        // The bytes are sent unchanged as a JSON-typed body, so the caller must serialize them
        // first.
        HttpURLConnection connection = createConnection(url);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type",  "application/json");
        connection.setRequestProperty("Accept",  "application/json");
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.connect();

        try {
            // The body has to be written before getResponseCode is called, because reading the
            // status completes the request.
            OutputStream os = connection.getOutputStream();
            os.write(data);
            os.flush();

            if (HttpURLConnection.HTTP_OK != connection.getResponseCode()) {
                throw new IOException("HTTP response code not OK.");
            } else {
                return readStream(connection.getInputStream());
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Downloads the image file to its path.
     * If the file already exists locally, the stored Last-Modified and ETag header values
     * are sent with the request, so the server can answer with "not modified" (304)
     * instead of sending the content again.
     * On a 200 response the file is saved and the new header values are stored in the object.
     * @throws IOException
     */
    public static ImageFile downloadImageFile(ImageFile imageFile, @Nullable TransferListener listener) throws IOException {

        // Both imageFile.url and imageFile.path are used directly, so both must be set.
        HttpURLConnection connection = createConnection(imageFile.url);

        connection.setRequestMethod("GET");
        connection.setRequestProperty("Accept",  "*");
        // To avoid downloading the whole file but checking if it has changed,
        // we append the last-modified date to the request header.
        // The server sends the HTTP "not modified" error (304) if it hasn't with compared ETAG.
        File destFile = new File(imageFile.path);
        // Validators are sent only when the file is present; if it was deleted, a plain GET runs,
        // so a 304 can never leave the object without its file.
        boolean appendModifiedHeaderField = destFile.exists();

        if (appendModifiedHeaderField) {
            if (!TextUtils.isEmpty(imageFile.lastModifiedHeader)) {
                // Add the if-modified-since date to the request header
                // If modified later than this date, download anyway
                connection.setRequestProperty("If-Modified-Since", imageFile.lastModifiedHeader);
            }
            if (!TextUtils.isEmpty(imageFile.eTagHeader)) {
                connection.setRequestProperty("If-None-Match", imageFile.eTagHeader);
            }
        }

        connection.setDoInput(true);
        connection.connect();

        try {
            if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
                saveStream(connection.getInputStream(), destFile, listener);

                // store the header fields of the response, in order to later compare them
                // with the same fields from the server
                imageFile.lastModifiedHeader = connection.getHeaderField("Last-Modified");
                imageFile.eTagHeader = connection.getHeaderField("ETag");
            } else if (HttpURLConnection.HTTP_NOT_MODIFIED == connection.getResponseCode()) {
                App.logDebug("File not modified on server (302).");
            } else {
                // Any other status throws before the header fields are touched, so the object
                // keeps its earlier validators.
                throw new IOException("HTTP response code not OK: " + connection.getResponseCode());
            }
        } finally {
            connection.disconnect();
        }

        return imageFile;
    }

    /**
     * Unconditional download that always overwrites destination; unlike downloadImageFile it sends
     * no validators and accepts only 200.
     */
    public static void downloadFile(String url, File destination, @Nullable TransferListener listener) throws IOException {

        HttpURLConnection connection = createConnection(url);

        connection.setRequestMethod("GET");
        connection.setRequestProperty("Accept",  "*");
        connection.setDoInput(true);
        connection.connect();

        try {
            if (HttpURLConnection.HTTP_OK != connection.getResponseCode()) {
                throw new IOException("HTTP response code not OK: " + connection.getResponseCode());
            } else {
                saveStream(connection.getInputStream(), destination, listener);
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Executes a HTTP HEAD Request, returns content length of response or -1 if
     * value not available.
     * @throws IOException
     */
    public static int getContentLength(String url) throws IOException {

        HttpURLConnection connection = createConnection(url);

        // HEAD asks for headers only; getContentLength then returns Content-Length as an int, or
        // -1 when the header is missing or cannot be read as an int.
        connection.setRequestMethod("HEAD");
        connection.connect();

        try {
            if (HttpURLConnection.HTTP_OK != connection.getResponseCode()) {
                throw new IOException("HTTP response code not OK.");
            } else {
                return connection.getContentLength();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Note: does not close input stream
     * @throws IOException
     */
    public static byte[] readStream(InputStream inputStream) throws IOException {

        // Copies the stream in 1024-byte chunks until read returns a value that is not positive,
        // -1 marking the end of the stream.
        byte[] buffer = new byte[1024];
        int readBytes;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        try {
            while ((readBytes = inputStream.read(buffer)) > 0) {
                byteArrayOutputStream.write(buffer, 0, readBytes);
            }

            byteArrayOutputStream.flush();

            return byteArrayOutputStream.toByteArray();

        } finally {
            byteArrayOutputStream.close();
        }
    }

    /**
     * Write stream to file
     * Note: does not close input stream
     * @throws IOException
     */
    public static void saveStream(InputStream inputStream,
                                  File destinationFile, @Nullable TransferListener listener) throws IOException {
        // append=false truncates any existing file before the first byte is read, so a failed or
        // interrupted transfer leaves a partial file behind.
        FileOutputStream fileOutputStream = new FileOutputStream(destinationFile, false);

        byte[] buffer = new byte[1024];
        int readBytes;

        try {
            while ((readBytes = inputStream.read(buffer)) > 0) {
                // Thread.interrupted also clears the interrupt flag, and it is checked only after
                // a read returns, so a read that is still waiting is not cut short by this check.
                if (Thread.interrupted()) {
                    throw new IOException("Save stream interrupted.");
                } else {
                    fileOutputStream.write(buffer, 0, readBytes);
                    if(listener != null) {
                        listener.onBytesTransferred(readBytes);
                    }
                }
            }

            fileOutputStream.flush();

        } finally {
            fileOutputStream.close();
        }
    }

    /**
     * Create md5 hash string from given input string
     */
    public static String md5Hash(String s) {
        MessageDigest md5 = null;
        try {
            // Algorithm names are matched without regard to case; the checked exception is
            // rethrown unchecked so callers need no try block.
            md5 = MessageDigest.getInstance("md5");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Unable to initialize MD5 algorithm", e);
        }
        // getBytes uses the platform default charset, so the digest of non-ASCII text depends on
        // that charset; the 16-byte digest becomes 32 uppercase hex characters.
        md5.update(s.getBytes());
        return hex(md5.digest());
    }

    private static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    public static String hex(byte[] binary) {
        // Two characters per byte, high nibble first: the bytes 0x0A and 0xFF give "0AFF".
        char[] chars = new char[binary.length * 2];
        for (int i = 0; i < binary.length; i++) {
            // Masking turns the signed byte into 0..255; without it, byte -1 would shift to a
            // negative array index.
            int v = binary[i] & 0xFF;
            chars[i * 2] = HEX_CHARS[v >>> 4];
            chars[i * 2 + 1] = HEX_CHARS[v & 0x0F];
        }
        return new String(chars);
    }

    /**
     * Method to decode polyline points
     */
    public static List<LatLng> decodePolyline(String encodedPoly) {
        // Decodes the encoded polyline format, where each point is stored as a latitude delta and
        // a longitude delta from the previous point.
        List<LatLng> poly = new ArrayList<LatLng>();
        int index = 0;
        int len = encodedPoly.length();
        int lat = 0, lng = 0;

        // Each pass reads one latitude delta and one longitude delta; a string that ends partway
        // through a pair makes charAt throw.
        while (index < len) {
            int b;
            int shift = 0;
            int result = 0;
            do {
                // Each character minus 63 gives 5 payload bits plus the 0x20 continuation bit;
                // groups are added lowest first, so 'A' (65) becomes 2 with no continuation.
                b = encodedPoly.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // The lowest bit holds the sign: 2 gives 1, 3 gives ~1 = -2, and 1 gives ~0 = -1.
            int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            // lat and lng are running sums, so every point is absolute even though only deltas are
            // stored.
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = encodedPoly.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dlng;

            // Values are stored in units of 1e-5 degrees: a running sum of 3850000 becomes 38.5.
            LatLng p = new LatLng((((double) lat / 1E5)), (((double) lng / 1E5)));
            poly.add(p);
        }

        return poly;
    }

    /**
     * The whole entry is read into memory and decoded with the platform default charset before
     * parsing.
     */
    public static JSONObject getZipEntryJsonObject(String fileName, ZipFile zipFile) throws IOException, JSONException {
        ZipEntry zipEntry = zipFile.getEntry(fileName);
        InputStream is = zipFile.getInputStream(zipEntry);
        String json;
        try {
            json = new String(readStream(is));
        } finally {
            // Closed here because readStream leaves closing to its caller.
            is.close();
        }
        return new JSONObject(json);
    }

    /**
     * The entry is buffered fully in memory and then written to targetPath, overwriting any file
     * there; the parent directory must already exist or FileOutputStream throws.
     */
    public static void extractFileFromZip(ZipEntry zipEntry, ZipFile zipFile, String targetPath) throws IOException {
        InputStream is = zipFile.getInputStream(zipEntry);
        byte[] data;
        try {
            data = readStream(is);
        } finally {
            is.close();
        }
        FileOutputStream fos = new FileOutputStream(new File(targetPath), false);
        try {
            fos.write(data);
        } finally {
            fos.close();
        }
    }
}
