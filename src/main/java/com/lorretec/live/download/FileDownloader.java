/*
 * Downloads an HTTP or HTTPS URL into a temp file beside the destination, then renames that file
 * over the destination. fetch streams the body through an HttpClient GET, optionally hashing it
 * with MD5 and reporting progress to a DownloadCallback. Its I/O errors pass out of downloadTo
 * undeclared by way of rethrowUnchecked, and download catches and prints them.
 */
package com.lorretec.live.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.security.MessageDigest;

import com.lorretec.live.core.cloud.HttpFetcher;
import com.lorretec.live.util.IoUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class FileDownloader {
    static final String TAG = FileDownloader.class.getName();

    public static String download(String url, File destination) {
        String checksum = null;

        try {
            // downloadTo rethrows I/O errors undeclared; this lets the catch clauses below see them
            if (false) {
                throw (IOException) null;
            }
            // A null callback means fetch accepts only status 200 and makes no digest.
            checksum = downloadTo(url, destination, null);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        return checksum;
    }

    public static String downloadTo(String location, File destination, DownloadCallback callback) {

        String checksum = null;

        // For /sdcard/app.apk the temp file is /sdcard/app.apk.dl.
        File tmp = new File(destination.getAbsoluteFile() + ".dl");
        tmp.getParentFile().mkdirs();

        // A temp file left from an earlier run is deleted first, and fetching only starts when
        // none remains.
        if (!tmp.exists() || tmp.delete()) {
            URI uri = HttpFetcher.toUri(location);
            // The prefix test admits both http and https; any other scheme skips the fetch.
            if (uri.getScheme().startsWith("http")) {
                checksum = fetch(uri, tmp, callback);
            }
        }

        // The destination is replaced only when a temp file exists.
        if (tmp.exists() && (!destination.exists() || destination.delete())) {
            tmp.renameTo(destination);
        }

        return checksum;
    }

    /**
     * Returns null and leaves no file when the response is rejected, has no content or is empty.
     * Otherwise the body stays in destination, and the result is its MD5 hex if a digest was
     * wanted, else null.
     */
    private static String fetch(URI uri, File destination, DownloadCallback callback) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(uri);
        HttpResponse response;

        InputStream stream = null;
        OutputStream output = null;
        MessageDigest digest = null;
        String checksum = null;
        long contentLength;
        int byteCount, total = 0;

        try {
            response = httpClient.execute(httpGet);

            // With a callback, its verdict alone decides, so statuses other than 200 can pass;
            // without one, only 200 does.
            if (callback != null ? !callback.acceptsResponse(response.getStatusLine())
                    : response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                return null;
            }

            HttpEntity entity = response.getEntity();
            stream = entity.getContent();
            if (stream == null) {
                return null;
            }

            // HttpEntity reports a negative length when the length is unknown, and onProgress
            // receives that value as it is.
            contentLength = entity.getContentLength();
            if (callback != null && callback.wantsDigest()) {
                digest = IoUtils.newMd5Digest();
            }
            byte[] buffer = new byte[8192];
            output = new FileOutputStream(destination);
            byteCount = stream.read(buffer);
            while (byteCount >= 0) {
                updateDigest(digest, buffer, 0, byteCount);
                output.write(buffer, 0, byteCount);
                total += byteCount;
                if (callback != null) {
                    callback.onProgress(contentLength, total);
                }
                byteCount = stream.read(buffer);
            }

            // Deleting the empty temp file keeps downloadTo from renaming it over the destination.
            if (total < 1) {
                destination.delete();
                return null;
            }

            output.flush();
        } catch (IOException e) {
            // rethrowUnchecked always throws, so this throw is never reached; it only tells the
            // compiler that the branch ends here.
            throw FileDownloader.<RuntimeException>rethrowUnchecked(e);
        } finally {
            // Also runs on the early returns; a close failure is printed, not thrown.
            try {
                if (stream != null) {
                    stream.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (digest != null) {
            checksum = IoUtils.toHex(digest.digest());
        }
        return checksum;
    }

    private static void updateDigest(MessageDigest mDigest, byte[] buffer, int offset, int byteCount) {
        if (mDigest != null) {
            mDigest.update(buffer, offset, byteCount);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased, so the original checked exception is thrown unchanged at run
        // time.
        throw (T) thrown;
    }
}
