/*
 * Fetches a URL with HTTP GET on a background thread and delivers the trimmed response body to an
 * Android Handler under the key "u". run() sets the timeouts, reads the body line by line, then
 * posts one Message whether or not the request succeeded.
 */
package us.velvazo.ads.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class AsyncHttpRequest extends Thread {
    private Handler handler;
    private String url;
    private int timeout;

    public AsyncHttpRequest(String url, int timeout, Handler handler) {
        this.url = url;
        this.handler = handler;
        this.timeout = timeout;
    }

    @Override
    public void run() {
        HttpClient c = new DefaultHttpClient();
        HttpGet g = new HttpGet(url);
        String response = null;
        try {
            HttpParams httpParams = c.getParams();
            // Timeout is in seconds; 10 becomes 10000 ms for connecting and for each socket read.
            HttpConnectionParams.setConnectionTimeout(httpParams, timeout * 1000);
            HttpConnectionParams.setSoTimeout(httpParams, timeout * 1000);
            HttpResponse res = c.execute(g);

            BufferedReader inputStream = new BufferedReader(new InputStreamReader(res.getEntity().getContent()));
            StringBuilder data = new StringBuilder();
            String readString = null;
            while ((readString = inputStream.readLine()) != null) {
                // readLine drops line endings, so '\n' is re-added; the trim below removes the
                // last one.
                data.append(readString + '\n');
            }
            response = data.toString();
            response = response.trim();
        } catch (Throwable t) {
            Log.e("MobileDevAdView", "error", t);
        } finally {
            c.getConnectionManager().shutdown();
        }

        Bundle b = new Bundle();
        Message m = handler.obtainMessage();
        b.putSerializable("u", response);
        m.setData(b);
        handler.sendMessage(m);
    }
}
