/*
 * Downloads one URL to a local file path on a background thread and reports the result on the UI
 * thread. doInBackground keeps the written File in the file field, or sets the field to null on
 * any exception. onPostExecute then hands that field to the callback.
 */
package com.soltelin.soltelin;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads the URL in aurl[0] to downloadLocation and hands the File to PostDownload, or null
 * when the download failed.
 */
public class DownloadFileAsync extends AsyncTask<String, String, String> {
    private PostDownload callback;
    private String downloadLocation;
    /**
     * Set in doInBackground and read in onPostExecute, which AsyncTask runs afterwards, so the
     * callback sees the final value.
     */
    private File file;

    public DownloadFileAsync(String _downloadLocation, PostDownload postDownloadCallback) {
        this.callback = postDownloadCallback;
        this.downloadLocation = _downloadLocation;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... aurl) {
        int count;

        try {
            URL url = new URL(aurl[0]);
            URLConnection conexion = url.openConnection();
            conexion.connect();

            // Taken from the first connection and used only to work out progress.
            int lenghtOfFile = conexion.getContentLength();

            // The body is fetched by url.openStream, which is a separate request from conexion.
            InputStream input = new BufferedInputStream(url.openStream());
            file = new File(downloadLocation);

            FileOutputStream output = new FileOutputStream(file);

            byte data[] = new byte[1024];

            long total = 0;

            while ((count = input.read(data)) != -1) {
                total += count;
                // Percent downloaded; for example, 512 of 2048 bytes gives 512*100/2048 = 25.
                // total is a long, so total*100 stays exact for large files. onProgressUpdate
                // ignores the value.
                publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();
        } catch (Exception e) {
            // Any bytes already written stay on disk, but the callback receives null.
            file = null;
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(String... progress) {}

    @Override
    protected void onPostExecute(String unused) {
        if (callback != null) {
            callback.downloadDone(file);
        }
    }

    public interface PostDownload {
        public void downloadDone(File file);
    }
}
