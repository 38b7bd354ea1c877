/*
 * Fetches the app's JSON feed with one HTTPS POST on a background thread, saves it, and delivers
 * it on the UI thread. doInBackground sends the form body, reads the response line by line into
 * result, and stores it in the private file soltelin.json. onPostExecute passes result to the
 * callback. On an IOException result becomes "error", and callers tell failure from success by
 * that string.
 */
package com.soltelin.soltelin;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * POSTs a fixed form body, saves the response as soltelin.json in private storage and passes the
 * body to the callback.
 */
public class GetJsonAsync extends AsyncTask<String, String, String> {
    /**
     * Shared by doInBackground and onPostExecute; it starts empty and ends as either the body or
     * "error".
     */
    String result = "";
    private PostGetJson callback;
    private Context context;

    public GetJsonAsync(Context context, PostGetJson postGetJsonCallback) {
        this.context = context;
        this.callback = postGetJsonCallback;
    }

    @Override
    protected void onPreExecute() {}

    @Override
    protected String doInBackground(String... aurl) {
        try {
            URL url = new URL("https://race-api.example/");
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            // Must be set before getOutputStream for a request body to be sent.
            connection.setDoOutput(true);

            // Getting the output stream opens the connection, so the POST method set above has to
            // come first.
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());

            String post = "action=itcapi&dev=android";

            out.writeBytes(post);
            out.flush();
            out.close();

            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String inputLine;
            StringBuilder response = new StringBuilder();
            // readLine drops the line breaks, so the saved text is the body's lines joined without
            // newlines.
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();

            result = response.toString();

            // MODE_PRIVATE replaces any earlier soltelin.json, and only after the full response is
            // read.
            FileOutputStream fos = context.openFileOutput("soltelin.json", Context.MODE_PRIVATE);
            // getBytes encodes with the platform default charset.
            fos.write(result.getBytes());
            fos.close();
        } catch (IOException e) {
            // This also catches a failed file write after the response was read, in which case the
            // body is dropped and "error" is delivered.
            result = "error";
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(String... progress) {}

    @Override
    protected void onPostExecute(String unused) {
        if (callback != null) {
            callback.getJsonDone(result);
        }
    }

    public interface PostGetJson {
        public void getJsonDone(String result);
    }
}
