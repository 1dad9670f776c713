/*
 * Lets the user propose a combination: tapping the send button starts a background task that posts
 * the src1, src2 and dst text fields as a UTF-8 form to the suggestion server. The title-bar
 * indeterminate spinner shows while the task runs. The task returns either the server's short,
 * trimmed reply or a string starting with "Error:". That string picks the toast: text containing
 * "Error" is shown as is, a bare "OK" gives the thank-you message, and anything else becomes an
 * unknown-message error.
 */
package me.oblafen.android.alchemy;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class Suggestion extends Base
{
    // Called when the activity is first created.
    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
	// The window feature has to be requested before setContentView, or Android throws; the spinner
	// stays hidden until a send begins.
	requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setProgressBarIndeterminateVisibility(false);
        setContentView(R.layout.suggestion);

        findViewById(R.id.send).setOnClickListener(
            new OnClickListener() { 
                public void onClick(View v) { 
                    // Each tap builds a new task object, because an AsyncTask instance can be
                    // executed only once.
                    new SendSuggestionTask().execute();
                }
            }
        );
    }

    /**
     * onPostExecute tells errors from success only by looking for "Error" in this result string,
     * so every failure path here returns text beginning with "Error:".
     */
    private class SendSuggestionTask extends AsyncTask<Void,Void,String> {

        protected void onPreExecute() {
            setProgressBarIndeterminateVisibility(true);
        }

        @Override
            protected String doInBackground(Void... nothing) {
                String msg;
                HttpPost request = new HttpPost("https://alchemy-server.example/suggest");

                try {
                    // Any failure while building the form returns an error string before an HTTP
                    // client is created.
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                    nameValuePairs.add(new BasicNameValuePair("src1", ((TextView)findViewById(R.id.src1)).getText().toString() ));
                    nameValuePairs.add(new BasicNameValuePair("src2", ((TextView)findViewById(R.id.src2)).getText().toString() ));
                    nameValuePairs.add(new BasicNameValuePair("dst" , ((TextView)findViewById(R.id.dst )).getText().toString() ));
                    request.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                } catch(Exception ex) {
                    return "Error: "+ex.toString();
                }

                HttpParams params = new BasicHttpParams();
                // The agent becomes the default client agent followed by "/IMEI<imei>/AID<id>",
                // with the IMEI from Main and the id from getAndroidId.
                HttpProtocolParams.setUserAgent(params,
                        HttpProtocolParams.getUserAgent(new DefaultHttpClient().getParams()) + "/IMEI"+Main.getIMEI()+"/AID"+getAndroidId());
                HttpClient httpClient = new DefaultHttpClient(params);
                try {
                    HttpResponse response = httpClient.execute(request);
                    // A non-200 reply only has its body logged and returns a generic error; the
                    // finally block still shuts the client down.
                    if( response.getStatusLine().getStatusCode() != HttpStatus.SC_OK ) {
                        ByteArrayOutputStream ostream = new ByteArrayOutputStream();
                        response.getEntity().writeTo(ostream);
                        Log.e("Alchemy HTTP CLIENT",ostream.toString());
                        return "Error: Invalid server response";
                    }
                    InputStream content = response.getEntity().getContent();
                    // The default stream2string limit stops reading once more than 50 chars have
                    // arrived, which is plenty for a reply like "OK".
                    msg=Utils.stream2string(content).trim();
                    content.close();

                    Log.i("Alchemy HTTP CLIENT",msg);
                } catch(Exception ex) {
                    Log.e("Alchemy HTTP CLIENT",ex.toString(),ex);
                    return "Error: "+ex.toString();
                } finally {
                    // Runs on every path out of the try, including both error returns, and
                    // releases the client's connections.
                    httpClient.getConnectionManager().shutdown();
                }
                return msg;
            }

        protected void onPostExecute(String msg) {
            setProgressBarIndeterminateVisibility(false);
            if( msg != null ) {
                // Traced: "OK" leads to the thank-you toast, "Error: timeout" is shown unchanged,
                // and "Maybe" becomes "Error: unknown msg: Maybe", which then contains "Error" and
                // is shown.
                if( !msg.contains("Error") ) {
                    if( !msg.equals("OK") ) {
                        msg = "Error: unknown msg: "+msg;
                    }
                }
                if( msg.contains("Error") ) {
                    Toast.makeText(Suggestion.this, msg, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Suggestion.this, getString(R.string.thank_you_for_your_suggestion), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
