package com.drasavio.freemusic.downloader;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.drasavio.freemusic.R;
import com.drasavio.freemusic.activity.MainActivity;
import com.drasavio.freemusic.callbacks.DownloadCallback;
import com.drasavio.freemusic.entity.SongEntity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Random;

/**
 * Making all the mechanism to download and save a mp3 file, as also send notifications to the user and send finish actions
 */
public class SongDownloader extends AsyncTask<String, String, String> {

    private Context context;
    private SongEntity songEntity;
    private String songLocalPath;
    //notificaciones
    private Notification notification;
    private NotificationManager notificationManager;
    private int idNotificacion;
    //callback gestor
    public DownloadCallback delegate = null;

    //constructor
    public SongDownloader(Context context, SongEntity songEntity) {
        super();
        this.context = context;
        this.songEntity = songEntity;
    }

    /**
     * just before start the async task
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        //creamos las notificaciones
        int valorDado = new Random().nextInt(1000000);
        // Ids fall in 12345..1012344. One id is used for the start, progress and finish
        // notifications and as the PendingIntent request code, so each one replaces the last.
        idNotificacion = valorDado + 12345;


        Intent i = new Intent(context, MainActivity.class);
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code before
        // this one is made.
        PendingIntent pendingIntentNotificacion = PendingIntent.getActivity(context, idNotificacion, i, PendingIntent.FLAG_CANCEL_CURRENT);

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence ticker = context.getString(R.string.downloadingFile);
        CharSequence contentTitle = context.getString(R.string.app_name);
        CharSequence contentText = songEntity.getSongTitle();
        notification = new NotificationCompat.Builder(context)
                .setContentIntent(pendingIntentNotificacion)
                .setTicker(ticker)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setSmallIcon(R.drawable.icon_launcher)
                .setVibrate(null)
                .setSound(null)
                .setDefaults(0)
                .build();
        notificationManager.notify(idNotificacion, notification);
    }

    /**
     * Logs the download progress
     *
     * @param progress String
     */
    @Override
    protected void onProgressUpdate(String... progress) {
        Log.d("ANDRO_ASYNC", progress[0]);
    }

    /**
     * Download the File from given URL
     *
     * @param aurl String download url
     */
    @Override
    protected String doInBackground(String... aurl) {
        InputStream input = null;
        OutputStream output = null;
        try {
            //obtenemos la carpeta raiz SD
            File root = Environment.getExternalStorageDirectory();
            // Files always go to Music on external storage. The folder is created only when
            // missing.
            File dir = new File(root.getAbsolutePath() + "/Music");
            //crea la carpeta según las path
            if (!dir.exists())
                dir.mkdirs();
            //get the download URL
            URL url = new URL(aurl[0]);
            //prepare connection
            URLConnection conexion = url.openConnection();

            // conexion gives the content length and the body. It gives up when the server sends
            // nothing for 10 s.
            conexion.setRequestProperty("User-Agent", "Google Chrome");
            conexion.setReadTimeout(10 * 1000);
            //open connection
            conexion.connect();
            // getting file length
            int lenghtOfFile = conexion.getContentLength();

            // input stream to read file - with 8k buffer
            input = new BufferedInputStream(conexion.getInputStream());

            //local path to mp3. Example output: lamusicatemacabar_342412342312.mp3
            Date date = new Date();
            // A title of "Rock/Pop" gives "Rock_Pop_<millis>.mp3". A null title gives
            // "null_<millis>.mp3".
            String targetFileName = toFileNamePart(songEntity.getSongTitle()) + "_" + date.getTime() + ".mp3";
            // songLocalPath is set only once the download gets this far, and unset again if it
            // fails. If it is unset, onPostExecute fails on new File(null) and takes its error
            // branch.
            songLocalPath = Environment.getExternalStorageDirectory() + "/Music/" + targetFileName;

            // Output stream to write file
            output = new FileOutputStream(songLocalPath);

            byte data[] = new byte[1024];

            long total = 0;

            Intent i = new Intent(context, MainActivity.class);
            // FLAG_UPDATE_CURRENT keeps the same PendingIntent for every progress update.
            PendingIntent pendingIntentNotificacion = PendingIntent.getActivity(context, idNotificacion, i, PendingIntent.FLAG_UPDATE_CURRENT);

            int count;
            //reading the file
            while ((count = input.read(data)) != -1) {
                total += count;
                // publishing the progress, only when the server gave the file length....
                if (lenghtOfFile > 0) {
                    //the notification is only updated on multiples of 10%
                    int porcentaje = (int) ((total * 100) / lenghtOfFile);
                    if (porcentaje % 10 == 0) {
                        CharSequence contentTitle = context.getString(R.string.app_name);
                        CharSequence contentText = context.getString(R.string.downloading) + " " + porcentaje + "% " + songEntity.getSongTitle();
                        Notification noti = new NotificationCompat.Builder(context)
                                .setContentIntent(pendingIntentNotificacion)
                                .setTicker(null)
                                .setContentTitle(contentTitle)
                                .setContentText(contentText)
                                .setSmallIcon(R.drawable.icon_launcher)
                                .build();
                        notificationManager.notify(idNotificacion, noti);
                    }
                    // Goes to onProgressUpdate, which only logs it.
                    publishProgress("" + porcentaje);
                }
                // escribiendo datos al fichero...
                output.write(data, 0, count);

            }
            // flushing output
            output.flush();

            // closing streams
            output.close();
            input.close();

        } catch (Exception e) {
            // A failure partway leaves no file and no path, so onPostExecute reports the error.
            try {
                if (output != null) {
                    output.close();
                    new File(songLocalPath).delete();
                }
                if (input != null) {
                    input.close();
                }
            } catch (Exception closeError) {
            }
            songLocalPath = null;
        }
        // Always null, failures included. onPostExecute relies on songLocalPath, not on this
        // value.
        return null;
    }


    /**
     * Turns a song title into a single file name component
     *
     * @param title String song title
     */
    private static String toFileNamePart(String title) {
        // A null title passes through as null.
        if (title == null) {
            return null;
        }
        // Replaces path separators and NUL so the title stays one file name part: "a/b\c" becomes
        // "a_b_c".
        return title.replace('/', '_').replace('\\', '_').replace('\0', '_');
    }

    /**
     * When the Async task has ended
     *
     * @param result always null
     */
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            //preparo el intent para ver ahora el archivo (En el Reproductor)
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            //Archivo a reproducir
            File file  = new File(songLocalPath);
            i.setDataAndType(Uri.fromFile(file), "audio/*");
            // Uses the same request code as the progress intent, so FLAG_CANCEL_CURRENT replaces
            // it.
            PendingIntent pendingIntentNotificacion = PendingIntent.getActivity(context, idNotificacion, i, PendingIntent.FLAG_CANCEL_CURRENT);
            // Set the info for the Pending Notify
            CharSequence ticker = context.getString(R.string.finished);
            CharSequence contentTitle = context.getString(R.string.app_name);
            CharSequence contentText = context.getString(R.string.downloaded) + " " + songEntity.getSongTitle();
            notification = new NotificationCompat.Builder(context)
                    .setContentIntent(pendingIntentNotificacion)
                    .setTicker(ticker)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setSmallIcon(R.drawable.icon_launcher)
                    .setVibrate(null)
                    .setSound(null)
                    .setDefaults(0)
                    .build();
            // The same id replaces the progress notification with the finished one.
            notificationManager.notify(idNotificacion, notification);
        } catch (Exception e) {
            //if fails for any reason, when exist a Not Network error
            Toast.makeText(context, context.getString(R.string.networkError), Toast.LENGTH_SHORT).show();
            //cancelamos la notificacion
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Removes whatever notification is still showing under this download's id.
            nm.cancel(idNotificacion);
        }

    }
}
