package com.drasavio.freemusic.downloader;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.drasavio.freemusic.callbacks.CheckSoundCloudCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Checks the status of the sound cloud response (This response comes in a JSON format)
 */
public class CheckSoundCloudIdDownloader extends AsyncTask<String, String, String> {

    private Context context;
    //callback gestor
    public CheckSoundCloudCallback delegate = null;

    //constructor
    public CheckSoundCloudIdDownloader(Context context) {
        super();
        this.context = context;
    }

    //Background
    @Override
    protected String doInBackground(String... params) {
        String html = null;
        try {
            // Jsoup rejects bodies that are not HTML unless ignoreContentType is set. The timeout
            // is 10 s.
            Document doc = Jsoup.connect(params[0]).ignoreContentType(true).timeout(10 * 1000).get();
            html = doc.text();
        } catch (Exception e) {
            Log.e("CHECK_SOUNDCLOUD_ID", e.getMessage());
        }
        // Null here on any failure. onPostExecute then reports scNotCorrect.
        return html;
    }

    /**
     * When the Async task has ended
     *
     * @param result String response text
     */
    @Override
    protected void onPostExecute(String result) {
        //check html
        if (result != null && result.length() > 0) {
            //check the response
            if (result.contains("404 - Not Found")) {
                // The 404 and request-limit markers are checked before mp3_128_url, so a body
                // holding both kinds of marker still counts as not correct.
                delegate.scNotCorrect(result);
            } else if (result.contains("max_nr_of_requests")) {
                delegate.scNotCorrect(result);
            } else if (result.contains("mp3_128_url")) {
                delegate.scOk(result);
            } else {
                //return Error
                delegate.scNotCorrect(result);
            }
        } else {
            // A null or empty body, including a failed connection, is reported as not correct.
            // delegate must be set before execute.
            delegate.scNotCorrect(result);
        }
    }

    //POST
    private String doHttpUrlConnectionAction(String desiredUrl)
            throws Exception {
        URL url;
        BufferedReader reader = null;
        StringBuilder stringBuilder;

        try {
            // create the HttpURLConnection
            url = new URL(desiredUrl);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();

            connection.setRequestMethod("POST");

            // give it 10 seconds to respond
            connection.setReadTimeout(10 * 1000);
            connection.connect();

            // read the output from the server
            reader = new BufferedReader(new InputStreamReader(connection
                    .getInputStream()));
            stringBuilder = new StringBuilder();

            String line = null;
            while ((line = reader.readLine()) != null) {
                // readLine strips line endings, so each line gets a newline back.
                stringBuilder.append(line + "\n");
            }
            return stringBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // The failure is logged and rethrown unchanged. The reader is still closed in finally.
            throw e;
        } finally {
            // close the reader; this can throw an exception too, so
            // wrap it in another try/catch block.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
    } // end doHttpUrlConnectionAction()
}
