package com.drasavio.freemusic.downloader;

import android.content.Context;
import android.os.AsyncTask;

import com.drasavio.freemusic.R;
import com.drasavio.freemusic.callbacks.DownloadCallback;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Connect with Control Panel to get information
 * <p/>
 * The responses comes in a JSON format after a "#JSON#" marker, here we split this info
 */
public class ControlPanelDownloader extends AsyncTask<String, String, String> {

    private Context context;
    //callback gestor
    public DownloadCallback delegate = null;

    //constructor
    public ControlPanelDownloader(Context context) {
        super();
        this.context = context;

    }

    //background
    @Override
    protected String doInBackground(String... params) {
        String html = null;
        try {
            // The URL comes from the pageControlPanel string resource. The query parameter and
            // user agent are sent with every request.
            Document doc = Jsoup.connect(context.getString(R.string.pageControlPanel))
                    .data("query", "Java")
                    .userAgent("Mozilla")
                    .ignoreContentType(true)
                    .timeout(10 * 1000)
                    .get();

            // Keeps the part after the first marker and before any second one: "a#JSON#b#JSON#c"
            // gives "b". Without a marker the index throws, and html stays null.
            html = doc.text().split("#JSON#")[1];

        } catch (Exception e) {
            System.out.println("Error al conectar" + e.getMessage());
        }
        return html;
    }

    //callback
    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    //progress
    @Override
    protected void onProgressUpdate(String... progreso) {
        super.onProgressUpdate(progreso);
    }

    //when finish
    @Override
    protected void onPostExecute(String result) {
        // The result is null when the connection failed or the page has no marker. delegate must be
        // set before execute.
        super.onPostExecute(result);
        //send the result to callback
        delegate.controlPanelFinish(result);
    }
}
