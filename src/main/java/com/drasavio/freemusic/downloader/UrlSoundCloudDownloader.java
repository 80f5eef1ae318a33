package com.drasavio.freemusic.downloader;

import android.os.AsyncTask;
import android.util.Log;

import com.drasavio.freemusic.callbacks.DownloadCallback;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Connect with Sound Cloud wrapped API to get the mp3 download link
 */
public class UrlSoundCloudDownloader extends AsyncTask<String, String, String> {

    //callback gestor
    public DownloadCallback delegate = null;

    //constructor
    public UrlSoundCloudDownloader() {
        super();
    }

    //background
    @Override
    protected String doInBackground(String... params) {
        // enlace starts as the input URL, so it comes back unchanged when the request or both
        // parses fail.
        String enlace = params[0];
        try {
            //realiza la descarga
            Document doc = Jsoup.connect(enlace)
                    .userAgent("Mozilla")
                    .ignoreContentType(true)
                    .timeout(300 * 1000)
                    .get();
            //aqui obtenemos el enlace a la canción correspondiente(Enlace de descarga)
            String jsonDescarga = doc.html();
            Log.d("JSON_DESCARGA", jsonDescarga);

            try {
                enlace = jsonDescarga.split("\"http_mp3_128_url\":\"")[1];
                enlace = enlace.split("\",")[0];
                enlace = enlace.replace("\\u0026", "&");
            } catch (ArrayIndexOutOfBoundsException e) {
                //sin URL http_mp3_128_url se usa la de preview
                enlace = jsonDescarga.split("\"preview_mp3_128_url\":\"")[1];
                // The preview URL is cut at a quote followed by a closing brace. The brace is
                // escaped because split takes a regex.
                enlace = enlace.split("\"\\}")[0];
                enlace = enlace.replace("\\u0026", "&");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("ENLACE", enlace);
        return enlace;
    }

    //when finish
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        //send the result to callback
        delegate.urlSoundCloudFinish(result);
    }
}
