/*
 * Fetches a Wikipedia article's parsed HTML in the background and shows its first paragraph in a
 * WebView. doInBackground takes a container view, a page title, a language code and a "read more"
 * label, and builds the API and mobile-page URLs. It returns the response body, an empty string on
 * a non-200 reply, or an "Error:" message on failure. onPostExecute hides the view's progress
 * indicator and renders that text with a link to the mobile article, using fields that AsyncTask
 * guarantees were set in doInBackground first.
 */
package me.oblafen.android.alchemy;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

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

class WikiClient extends AsyncTask<Object,Void,String>
{
    private String url;
    private String read_more_url;
    private String read_more;
    private View view;

    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(Object... args)
    {
        // The args come in the order view, title, language code, label; the title is Uri-encoded
        // in both URLs, so "Fire Water" becomes "Fire%20Water".
        view = (View)args[0];
        String lang_key = (String)args[2];
        String title = (String)args[1];
        read_more = (String)args[3];

        // redirects=1 makes the API follow page redirects, and format=php returns a PHP-serialized
        // response whose HTML the paragraph search below finds without unserializing it.
        url = "https://"+lang_key+".wikipedia.org/w/api.php?action=parse&page="+Uri.encode(title)+"&prop=text&format=php&redirects=1";
        HttpGet request = new HttpGet(url);
        read_more_url = "https://"+lang_key+".m.wikipedia.org/wiki/"+Uri.encode(title);

        HttpParams params = new BasicHttpParams();
        // mobile browser user agent
        HttpProtocolParams.setUserAgent(params, "Mozilla/5.0 (Linux; U; Android 2.1-update1; en-us; Nexus One Build/   ERE27) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17");
        HttpClient httpClient = new DefaultHttpClient(params);
        try {
            HttpResponse response = httpClient.execute(request);
            if( response.getStatusLine().getStatusCode() != HttpStatus.SC_OK ) {
                ByteArrayOutputStream ostream = new ByteArrayOutputStream();
                response.getEntity().writeTo(ostream);
                Log.e("Alchemy HTTP CLIENT",ostream.toString());
                return "";
            } else {
                InputStream content = response.getEntity().getContent();
                // The 120000 limit is a point at which reading stops, not an exact cut; see
                // stream2string.
                String s = Utils.stream2string(content,120000).trim();
                content.close();
                Log.e("Alchemy HTTP CLIENT","got "+s.length()+" bytes");
                return s;
            }
        } catch(Exception ex) {
            Log.e("Alchemy HTTP CLIENT",ex.toString(),ex);
            // onPostExecute shows this error text in the WebView as it is, since it contains no
            // <p>.
            return "Error: "+ex.toString();
        }
    }

    @Override
    protected void onPostExecute(String data) {
        // Keeps the first <p>…</p> including the tags; +4 is the length of "</p>". For example,
        // "x<p>Hi</p><p>B</p>" becomes "<p>Hi</p>". With no <p> or no closing tag, the whole text
        // is kept.
        int idx0 = data.indexOf("<p>");
        if( idx0 >= 0 ) {
            int idx1 = data.indexOf("</p>", idx0);
            if( idx1 >= 0 ) {
                 data = data.substring(idx0, idx1+4);
            }
        }

        view.findViewById(R.id.progress).setVisibility(View.GONE);
        final WebView webView = (WebView)view.findViewById(R.id.web);
        // The API url is the base, so relative links in the paragraph resolve against that
        // Wikipedia host; the inline style makes the text white and the links light blue.
        webView.loadDataWithBaseURL(url, "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" /><style>body {color:white} a {color:#d0d0ff; text-decoration:none}</style></head><body>"+data+"<a target=\"_blank\" href=\""+read_more_url+"\">"+read_more+"</a></body></html>", "text/html", "utf-8", null);
    }

}
