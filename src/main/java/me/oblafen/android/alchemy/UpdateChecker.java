/*
 * Checks for a newer app version. The task is executed with IMEI, version, Main, sgn and Android
 * id, sends a GET to the version endpoint and compares the integer reply with the running version.
 * When the server's number is higher, it posts a status-bar notification linking to the APK
 * download. The static updateChecked flag makes later executions return at once, but it is set
 * only after a 200 reply has been parsed, so failed checks are tried again the next time the task
 * runs. notifyUser reads main, so doInBackground must store it first.
 */
package me.oblafen.android.alchemy;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

class UpdateChecker extends AsyncTask
{
    /**
     * Shared by all instances for the life of the process; it becomes true only after a
     * successful, parsed reply.
     */
    private static boolean updateChecked = false;
    private static final String mySrc = "GENERIC";

    private Main main;

    // IMEI,version,Main,sgn,androidID

    @Override
    protected Object doInBackground(Object... args)
    {
        // Returns before reading args, so a repeated execution doesn't depend on its arguments.
        if( updateChecked )
            return false;

        main = (Main)args[2];

        int thisVersion = (Integer)args[1];
        String sgn = (String)args[3];
        String src = main.getAppSrc();
        // An unknown or generic source is replaced by mySrc and saved back through setAppSrc
        // before being sent.
        if( src.equals("UNKNOWN") || src.equals("GENERIC") ) {
            src = mySrc;
            main.setAppSrc(src);
        }

        // k is the halfMD5 of a fresh random string, 16 hex chars that change with each request; s
        // passes sgn through unchanged.
        HttpGet request = new HttpGet("https://alchemy-server.example/latest.version?src="+src+"&v="+thisVersion+"&k="+Utils.halfMD5(Utils.randString())+"&s="+sgn);
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setUserAgent(params,
            HttpProtocolParams.getUserAgent(new DefaultHttpClient().getParams()) + "/IMEI"+args[0].toString()+"/AID"+args[4].toString());
        HttpClient httpClient = new DefaultHttpClient(params);
        try {
            HttpResponse response = httpClient.execute(request);
            // A non-200 reply only logs the body and returns true with updateChecked still false.
            if( response.getStatusLine().getStatusCode() != HttpStatus.SC_OK ) {
                ByteArrayOutputStream ostream = new ByteArrayOutputStream();
                response.getEntity().writeTo(ostream);
                Log.e("Alchemy HTTP CLIENT",ostream.toString());
            } else {
                InputStream content = response.getEntity().getContent();
                String s = Utils.stream2string(content).trim();
                content.close();

                Log.i("Alchemy HTTP CLIENT",s);
                // A non-numeric reply makes parseInt throw, and the catch leaves updateChecked
                // false. With thisVersion 40, a reply of "42" posts the notice, while "40" posts
                // nothing but still sets the flag.
                int serverVersion = Integer.parseInt( s );
                if( serverVersion > thisVersion ) {
                    notifyUser();
                }
                updateChecked = true;
            }
            return true;
        } catch(Exception ex) {
            Log.e("Alchemy HTTP CLIENT",ex.toString(),ex);
            return true;
        }
    }

    private void notifyUser() {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) main.getSystemService(ns);

        String line1 = main.getResources().getString(R.string.new_version_available);
        String line2 = main.getResources().getString(R.string.click_here_to_upgrade);

        int icon = R.drawable.icon;
        CharSequence tickerText = line1+" "+line2;
        long when = System.currentTimeMillis();

        Notification notification = new Notification(icon, tickerText, when);

        Context context = main.getApplicationContext();
        CharSequence contentTitle = line1;
        CharSequence contentText = line2;
        Intent notificationIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://downloads.example/alchemy.apk"));
        // Uses notification id 1 below, so a later notify replaces an existing update notice
        // instead of adding a second one.
        PendingIntent contentIntent = PendingIntent.getActivity(main, 0, notificationIntent, 0);

        notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

        mNotificationManager.notify(1, notification);
    }

}
