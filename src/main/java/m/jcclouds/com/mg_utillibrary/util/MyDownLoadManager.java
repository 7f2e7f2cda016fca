/*
 * Downloads a URL over HttpURLConnection into a temporary sibling file and renames it onto the
 * target only when the transfer is complete. Progress goes either to a ProgressDialog or to a
 * callback. Both public overloads share one private method; any failure returns false, and the
 * temporary file is deleted in finally.
 */
package m.jcclouds.com.mg_utillibrary.util;

import android.app.ProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载：先写入临时文件，完整下载后再改名为目标文件；失败时删除不完整的文件
 */
public class MyDownLoadManager {

    public interface MyDownloadCallback {
        void onDownloadCbk(int downCount, int totalCount);
    }

    /**下载并在进度框中显示进度（在子线程调用）*/
    public static boolean getFileFromServer(String url, File out, ProgressDialog pd) {
        return download(url, out, pd, null);
    }

    /**下载并回调进度（在子线程调用）*/
    public static boolean getFileFromServer(String url, File out, MyDownloadCallback cb) {
        return download(url, out, null, cb);
    }

    private static boolean download(String url, File out, ProgressDialog pd, MyDownloadCallback cb) {
        // The thread id in the name keeps two threads that download to the same target from
        // writing one temp file.
        File tmp = new File(out.getAbsolutePath() + ".tmp" + Thread.currentThread().getId());
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                return false;
            // This is -1 when the server sends no length; the dialog maximum is then left alone
            // and callbacks receive -1 as the total.
            int total = conn.getContentLength();
            if (pd != null && total > 0)
                pd.setMax(total);
            out.getAbsoluteFile().getParentFile().mkdirs();
            int count = 0;
            InputStream in = conn.getInputStream();
            FileOutputStream fos = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    count += len;
                    if (pd != null)
                        pd.setProgress(count);
                    if (cb != null)
                        cb.onDownloadCbk(count, total);
                }
            } finally {
                fos.close();
                in.close();
            }
            //长度未知时以读到流结尾为准
            return (total < 0 || count == total) && tmp.renameTo(out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (conn != null)
                conn.disconnect();
            tmp.delete();
        }
    }
}
