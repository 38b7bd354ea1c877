/*
 * Extracts a zip archive on a background thread into the soltelin folder under the app's files
 * directory, then reports completion on the UI thread. The constructor makes sure that folder
 * exists before any entry is written. doInBackground reads the stream in _zipFileStream, or
 * _zipFile when that stream is null, and writes directories and files entry by entry. The callback
 * runs in onPostExecute even after a failed extraction, because exceptions are only logged.
 */
package com.soltelin.soltelin;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips into filesDir/soltelin/, deletes the zip, then calls PostUnzip on the UI thread.
 */
public class DecompressAsync extends AsyncTask<String, String, String> {
    private static final String TAG = "DECOMPRESS_ASYNC";
    /**
     * Public so a caller can supply an already open stream; it must be set before execute, because
     * doInBackground reads it on the worker thread.
     */
    public InputStream _zipFileStream;
    private File _zipFile;
    private Context context;
    private PostUnzip callback;

    public DecompressAsync(File zipFile, Context context, PostUnzip callback) {
        this._zipFile = zipFile;
        this.context = context;
        this.callback = callback;

        _dirChecker(context.getFilesDir().getAbsolutePath() + "/soltelin/");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            InputStream in;

            if (_zipFileStream == null) {
                in = new FileInputStream(_zipFile);
            } else {
                in = _zipFileStream;
            }

            ZipInputStream zin = new ZipInputStream(in);
            ZipEntry ze = null;
            // Entries are handled in archive order; a directory entry creates its folder, and a
            // file entry is written under the root by its relative name.
            while ((ze = zin.getNextEntry()) != null) {
                if(ze.isDirectory()) {
                    _dirChecker(context.getFilesDir().getAbsolutePath() + "/soltelin/" + ze.getName());
                } else {
                    String jsonLocation = context.getFilesDir().getAbsolutePath() + "/soltelin/";
                    File outFile = new File(jsonLocation, ze.getName());
                    // Skip entries that would be written outside the target directory
                    if (!outFile.getCanonicalPath().startsWith(new File(jsonLocation).getCanonicalPath() + File.separator)) {
                        zin.closeEntry();
                        continue;
                    }
                    // Opening the file fails when its parent folder does not exist yet, and that
                    // exception ends the whole extraction and is logged.
                    FileOutputStream fout = new FileOutputStream(outFile);
                    ByteArrayOutputStream bin = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];

                    int len;
                    // Each chunk of up to 1024 bytes passes through bin, which is reset after
                    // every write, so each chunk reaches the file exactly once.
                    while((len = zin.read(buffer)) != -1) {
                        bin.write(buffer, 0, len);
                        fout.write(bin.toByteArray());
                        bin.reset();
                    }

                    fout.close();
                    zin.closeEntry();
                }
            }

            zin.close();
            // The archive is removed only after every entry was read; when an exception occurs
            // this line is skipped and the file stays.
            _zipFile.delete();
        } catch (Exception e) {
            Log.e(TAG, "Unzip Error", e);
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
    }

    @Override
    protected void onPostExecute(String unused) {
        // A null callback is allowed, and completion then goes unreported.
        if (callback != null) {
            callback.unzipDone();
        }
    }

    /**
     * Implemented by the caller to carry on once the files are in place; it is called on the UI
     * thread.
     */
    public interface PostUnzip {
        public void unzipDone();
    }

    /**
     * Creates dir, along with any missing parent folders, when it is not already a directory.
     */
    private void _dirChecker(String dir) {
        File f = new File(dir);
        if(dir.length() >= 0) {
            if(!f.isDirectory()) {
                f.mkdirs();
            }
        }
    }
}
