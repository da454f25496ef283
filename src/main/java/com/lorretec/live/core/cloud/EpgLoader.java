/*
 * Downloads and unpacks cloud-mode data under the "/cloud" folder of the cache directory. EPG data
 * is one zip per date string. It is refetched when missing or 12 hours old, from the link that the
 * "epg" version entry gives for that date, and a service's JSON is read straight from the zip. The
 * channel list and categories come from their entry's "latestver" path. They are unpacked either
 * by the bundled 7za, when useSevenZip is set (initSevenZip must run first), or entry by entry
 * through decrypt.d. Relative paths go through CloudConfig.resolveUrl.
 */
package com.lorretec.live.core.cloud;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.CloudDeployment.decrypt;
import com.lorretec.live.cache.TextCache;
import com.lorretec.live.core.EpgProvider;
import com.lorretec.live.download.FileDownloader;
import com.lorretec.live.util.AppLog;
import com.lorretec.live.util.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EpgLoader {
    private static final String TAG = EpgLoader.class.getSimpleName();
    private static String CLOUD_DIR_NAME = "/cloud";
    static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/'epg'/dd");
    /**
     * Defaults to false, so fetchLatest takes the Java unzip path unless this is set; initSevenZip
     * also checks it.
     */
    static boolean useSevenZip = false;
    /**
     * Absolute path of the copied 7za binary; it stays null until initSevenZip runs with
     * useSevenZip set.
     */
    private static String sevenZipPath;

    // android.os.FileUtils is hidden, so it is reached through reflection
    private static int setFilePermissions(File path, int mode) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // Looks up the hidden static setPermissions(String, int, int, int) and calls it with the
        // path, the mode and -1 for both remaining ids. Reflection failures propagate to the
        // caller.
        Class<?> cls = Class.forName("android.os.FileUtils");
        return ((Integer) cls.getMethod("setPermissions", String.class, Integer.TYPE, Integer.TYPE, Integer.TYPE).invoke(null, path.getAbsolutePath(), Integer.valueOf(mode), -1, -1)).intValue();
    }

    public static String getCloudRoot() {
        // Example: cache dir "/c" gives "/c/cloud"; every download and extraction path in this
        // class is built from it.
        return TextCache.getCacheDir() + CLOUD_DIR_NAME;
    }

    private static String extractEntry(File zip, String name) {
        String result = null;
        boolean deleteCache = false;
        ZipFile zipFile = null;
        InputStream is = null;
        try {
            try {
                zipFile = new ZipFile(zip);
                Enumeration<? extends ZipEntry> en = zipFile.entries();
                while (true) {
                    if (!en.hasMoreElements()) {
                        break;
                    }
                    ZipEntry e = en.nextElement();
                    String zipEntryName = e.getName();
                    // The "/" prefix means only entries inside a folder match. For name "12.json",
                    // "epg/12.json" matches, while a root-level "12.json" or "epg/x12.json" does
                    // not. The first match wins, and no match leaves result null.
                    if (zipEntryName != null && zipEntryName.endsWith('/' + name)) {
                        is = zipFile.getInputStream(e);
                        result = IoUtils.readStream(is);
                        break;
                    }
                }
            } finally {
                // Both are closed whether or not a match was read; closing errors are only
                // printed.
                closeQuietly(zipFile);
                IoUtils.closeQuietly(is);
            }
        } catch (IOException ie) {
            ie.printStackTrace();
            // an unreadable archive is dropped so that it gets downloaded again
            deleteCache = true;
        }
        if (deleteCache) {
            zip.delete();
        }
        return result;
    }

    private static String zipName(String date) {
        return "epg-" + date + ".zip";
    }

    private static String readEpgJson(String date, String serviceId) {
        // The download step runs even when serviceId is null, which refreshEpg relies on to fetch
        // the archive without reading it.
        File epgZip = ensureEpgFile(date);
        // Returns null when no archive exists or no service was asked for; otherwise it returns
        // the "<serviceId>.json" entry text, or null if that entry is absent.
        if (!epgZip.exists() || serviceId == null) {
            return null;
        }
        return extractEntry(epgZip, serviceId + ".json");
    }

    private static String decompress7z(String epgPath, String password, String outPath) {
        Process proc = null;
        String isStr = null;
        try {
            // Used only for logging: the password is masked as "***", and this string is never
            // executed.
            String command = String.format(" %s x %s -p%s -o%s -y", sevenZipPath, epgPath, "***", outPath);
            AppLog.logDebug(TAG, "===> decompression()  cmd:" + command);
            // each argument is passed on its own so that paths from the server cannot add options
            String[] args = {String.valueOf(sevenZipPath), "x", epgPath, "-p" + password, "-o" + outPath, "-y"};
            proc = Runtime.getRuntime().exec(args);
            // Error output is read to its end before standard output; both are only logged before
            // the file name is taken from standard output.
            String err = IoUtils.readStream(proc.getErrorStream());
            logWarn("err:" + err);
            isStr = IoUtils.readStream(proc.getInputStream());
            logWarn("is:" + isStr);
            // Turns the 7za report into the extracted file name; fetchLatest prefixes it with the
            // output directory.
            isStr = parseExtractedName(isStr);
            proc.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (proc != null) {
                // The process is destroyed in every case, whether after waitFor or after an
                // exception.
                proc.destroy();
            }
        }
        AppLog.logInfo(TAG, "===> decompression json name:" + isStr);
        // Null when the run failed or the report lacked the expected markers.
        return isStr;
    }

    private static String formatDate(Date aDate) {
        // Uses EpgProvider's shared format, so the result must equal the "time" values in the
        // version list for ensureEpgFile to match a link.
        return EpgProvider.dateFormat.format(aDate);
    }

    public static String readEpgForDate(Date date, String serviceId) {
        return readEpgJson(formatDate(date), serviceId);
    }

    public static void initSevenZip(Context context) {
        if (useSevenZip) {
            // The binary lives in the app's files directory as "7za"; the asset "lib7za.so" is its
            // source.
            sevenZipPath = context.getFilesDir().getAbsolutePath() + File.separator + "7za";
            InputStream is = null;
            try {
                is = context.getAssets().open("lib7za.so");
            } catch (IOException e) {
                e.printStackTrace();
            }
            logWarn(is + "," + sevenZipPath);
            File destFile = new File(sevenZipPath);
            // An existing copy is kept, not overwritten, and only has its mode reset to 448, which
            // is octal 0700: owner read, write and execute.
            if (destFile.exists()) {
                setPermissionsQuietly(destFile, 448);
                return;
            }
            IoUtils.downloadToFile(is, destFile);
            setPermissionsQuietly(destFile, 448);
        }
    }

    private static void logWarn(Object aObject) {
        // Prefixes the current thread so interleaved calls can be told apart in the log.
        Log.w(TAG, Thread.currentThread() + ":" + aObject);
    }

    private static void saveToFile(String url, File destFile) {
        FileDownloader.download(url, destFile);
    }

    static void closeQuietly(ZipFile zis) {
        if (zis != null) {
            try {
                zis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static String getChannelListPath() {
        // Matches the first version entry whose "type" contains "list" and returns the local path
        // of the unpacked file, or null.
        return fetchLatest("list");
    }

    private static String getEpgZipPath(String date) {
        // Example: root "/c/cloud" and date string "D" give "/c/cloud/epg/epg-D.zip".
        return getCloudRoot() + "/epg/" + zipName(date);
    }

    private static String unzipAll(String zipName, String outPath) {
        String lastPath = null;
        try {
            ZipFile zis = new ZipFile(zipName);
            Enumeration<? extends ZipEntry> e = zis.entries();
            while (true) {
                if (!e.hasMoreElements()) {
                    break;
                }
                ZipEntry next = e.nextElement();
                File jsonFile = new File(outPath, next.getName());
                // Canonical paths are compared, so an entry name such as "../x.json" that would
                // land outside outPath is skipped rather than written.
                if (!isInsideDir(new File(outPath), jsonFile)) {
                    continue;
                }
                InputStream is = zis.getInputStream(next);
                String body = IoUtils.readStream(is);
                // Each entry is read as text and passed through decrypt.d; the returned text, not
                // the raw entry, is written to disk.
                String decrypted = decrypt.d(body);
                // Set before the write, so the returned path is that of the last entry processed;
                // the result is null when no entry was reached.
                lastPath = jsonFile.getAbsolutePath();
                IoUtils.writeStringToFile(decrypted, jsonFile);
            }
            return lastPath;
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException stops the loop but still returns the path reached so far.
            return lastPath;
        }
    }

    private static boolean isInsideDir(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The separator check stops a sibling such as "/c/cloud2" from passing as inside
        // "/c/cloud".
        return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
    }

    private static void setPermissionsQuietly(File file, int permission) {
        try {
            // Any reflection or permission failure is printed and ignored.
            setFilePermissions(file, permission);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void saveExtracted(String requestUrl, String dirName, String outPath) {
        // dirName starts with "/", and File resolves it under outPath, giving the same file that
        // fetchLatest later reads as outPath + dirName.
        File dest = new File(outPath, dirName);
        saveToFile(requestUrl, dest);
    }

    private static File getEpgFile(String date) {
        return new File(getEpgZipPath(date));
    }

    public static String getCategoriesPath() {
        // Matches by substring, so a "categories" type matches too; this call also clears the
        // cloud root before downloading.
        return fetchLatest("categorie");
    }

    private static File ensureEpgFile(String date) {
        String requestUrl;
        File epgFile = getEpgFile(date);
        // For a missing file lastModified is 0, so the logged age equals the current time in
        // milliseconds.
        logWarn("epg zip:" + epgFile + ",pass:" + (System.currentTimeMillis() - epgFile.lastModified()));
        // a downloaded archive is reused for 12 hours
        if (!epgFile.exists() || System.currentTimeMillis() - epgFile.lastModified() >= 43200000) {
            IoUtils.deleteSiblings(epgFile);
            String path = null;
            JSONObject epg = findCategoryObject("epg");
            if (epg != null) {
                JSONArray links = epg.optJSONArray("data");
                int index = 0;
                path = null;
                while (true) {
                    if (links == null || index >= links.length()) {
                        break;
                    }
                    JSONObject link = links.optJSONObject(index);
                    if (link != null) {
                        // An exact "time" match ends the scan; failing that, the url at index 1 is
                        // kept as a fallback. Example: entries with times A, B, C and urls u0, u1,
                        // u2 give u2 for date C and u1 for any other date.
                        if (date.equals(link.optString("time"))) {
                            path = link.optString("url");
                            break;
                        } else if (index == 1) {
                            path = link.optString("url");
                        }
                    }
                    index++;
                }
            }
            // With no usable link nothing is downloaded, and the possibly missing or stale file is
            // still returned; readEpgJson checks exists().
            if (!TextUtils.isEmpty(path)) {
                requestUrl = CloudConfig.resolveUrl(path);
                logWarn("req epg:" + requestUrl);
                saveToFile(requestUrl, epgFile);
                logWarn("epg:" + epgFile.exists() + "," + epgFile);
            }
        } else {
            logWarn("exsit and not exp");
        }
        return epgFile;
    }

    public static void refreshEpg() {
        String date = formatDate(new Date());
        // A null serviceId downloads today's archive when due but reads no entry.
        readEpgJson(date, null);
    }

    private static JSONObject findCategoryObject(String matchText) {
        try {
            String versions = CloudConfig.getInstance().loadVersions();
            if (!TextUtils.isEmpty(versions)) {
                JSONArray array = new JSONArray(versions);
                int i = 0;
                while (true) {
                    if (i < array.length()) {
                        JSONObject jo = array.optJSONObject(i);
                        // Match is by substring of "type", and the first matching entry in array
                        // order wins.
                        if (!jo.has("type") || !jo.optString("type").contains(matchText)) {
                            i++;
                        } else {
                            return jo;
                        }
                    } else {
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String fetchLatest(String matchText) {
        String latestVer;
        String outPath = getCloudRoot();
        // Only getCategoriesPath's call wipes the cloud root; the list request keeps existing
        // files.
        if (matchText == "categorie") {
            IoUtils.deleteFile(outPath);
        }
        File outFile = new File(outPath);
        logWarn("out path:" + outFile + "," + outFile.exists() + ",");
        if (!outFile.exists()) {
            // Recreated here because the categories branch may have just removed it.
            outFile.mkdirs();
        }
        JSONObject categoryObject = findCategoryObject(matchText);
        if (categoryObject != null) {
            latestVer = categoryObject.optString("latestver");
        } else {
            latestVer = null;
        }
        if (!TextUtils.isEmpty(latestVer)) {
            int lastSep = latestVer.lastIndexOf("/");
            // The slash is kept: "v3/list.zip" gives dirName "/list.zip" and filePath
            // "<root>/list.zip". A latestVer without "/" makes lastIndexOf return -1, and
            // substring then throws.
            String dirName = latestVer.substring(lastSep);
            String filePath = outPath + dirName;
            // A relative path gets a balance-server prefix; a full URL passes through unchanged.
            String requestUrl = CloudConfig.resolveUrl(latestVer);
            saveExtracted(requestUrl, dirName, outPath);
            AppLog.logDebug("tag", "==>http_url:" + requestUrl + ", categories_file_Name: " + dirName);
            if (useSevenZip) {
                String password = getPassword(latestVer);
                AppLog.logDebug("tag", "==>outPath:" + outPath + ", zip: " + filePath + ", pwd:***");
                // The returned path is outPath joined directly with the name parsed from the 7za
                // report.
                String parseFile = outPath + decompress7z(filePath, password, outPath);
                AppLog.logDebug("tag", "==>parese lists ok outPath:" + parseFile);
                return parseFile;
            }
            // Without 7za, every entry is unpacked under outPath and the path of the last one is
            // returned.
            return unzipAll(filePath, outPath);
        }
        return null;
    }

    private static String getPassword(String url) {
        return decrypt.a(url);
    }

    // takes the file name that 7za prints between "Extracting" and "Everything"
    private static String parseExtractedName(String output) {
        // Returns null when "Extracting", or "Everything" after it, is not in the output.
        String result;
        int i = output.indexOf("Extracting");
        if (i >= 0) {
            int j = output.indexOf("Everything", i + 1);
            // Example: output "Extracting  a.json\nEverything is Ok" gives the text between the
            // markers, trimmed to "a.json".
            result = j >= 0 ? output.substring("Extracting".length() + i, j).trim() : null;
        } else {
            result = null;
        }
        return result;
    }
}
