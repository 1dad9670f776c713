/*
 * Shows the hints screen: a list of hints saved in private preferences, a remaining-hint count
 * fetched from a server, and a button that asks the server for a new hint. On start, a background
 * lookup fills the count label and shows or hides the get-a-hint button. Each new hint is sent as
 * the known element titles, comes back as two names joined by a colon, and is shown as "A + B =
 * ?". The hint is then added to the list, appended to the stored colon-joined string, and the
 * count is looked up again. Three numbered dialogs show identifiers, confirm clearing, and explain
 * how to get hints.
 */
package me.oblafen.android.alchemy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class Hints extends Base {
  /**
   * Menu item id matched in onOptionsItemSelected to open the clear-confirmation dialog.
   */
  private static final int MENU_CLEAR = Menu.FIRST;

  /**
   * Backing list for mAdapter; items are added through the adapter so the list view refreshes.
   */
  private ArrayList<String> mStrings = new ArrayList<String>();
  private ArrayAdapter<String> mAdapter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The window feature must be requested before setContentView, or the platform rejects it; the
    // spinner starts hidden until a task runs.
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    setProgressBarIndeterminateVisibility(false);
    setContentView(R.layout.hints);

    // Fetches the remaining-hint count at once, so the button's visibility matches the server
    // state.
    new LookupTask().execute();

    findViewById(R.id.get_a_hint).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        new GetHintTask().execute();
      }
    });

    findViewById(R.id.how_to_get_hints).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showDialog(2);
      }
    });

    // A long press on the count area is the only way to open dialog 0 with the device identifiers.
    findViewById(R.id.available_hints).setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View view) {
        showDialog(0);
        return true;
      }
    });

    mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mStrings);
    ((ListView)findViewById(R.id.hints_list)).setAdapter(mAdapter);

    // Saved hints are one string joined by ":". An empty store splits to a single "" that the
    // check below skips. Stored hints never contain ":", because GetHintTask builds them from the
    // pieces around the colons, so the split restores each hint whole.
    for( String line : getPreferences(MODE_PRIVATE).getString("hints","").split(":") ) {
      if( !line.equals("") )
        mAdapter.add(line);
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    // Activity.showDialog calls this only the first time each id is used and reuses the result, so
    // text built here is fixed for the activity's life.
    Dialog dialog;
    switch(id) {
    case 0:
      dialog = new AlertDialog.Builder(this)
        .setMessage("IID: "+Main.getIMEI()+"\nAID: "+getAndroidId())
        .create();

      break;
    case 1:
      dialog = new AlertDialog.Builder(this)
        .setIcon(R.drawable.alert_dialog_icon)
        .setTitle(R.string.clear_hints)
        .setMessage(R.string.are_you_sure)
        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int whichButton) {
            // Empties the stored string, then the adapter, so the list and preferences agree. The
            // next load then finds no hints.
            SharedPreferences.Editor ed = getPreferences(MODE_PRIVATE).edit();
            ed.putString("hints","");
            ed.commit();
            mAdapter.clear();
          }
        })
        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int whichButton) {
            // do nothing
          }
        })
        .create()
        ;
      break;
    case 2:
      LayoutInflater factory = getLayoutInflater();
      View view = factory.inflate(R.layout.get_hints, null);

      TextView tv = (TextView)view.findViewById(R.id.url);
      // The link carries the same identifier shown in the uid field below. LinkMovementMethod
      // makes the anchor clickable.
      tv.setText(Html.fromHtml("<b><a href=\"http://alchemy.example/?i="+Main.getIMEI()+"\">"+getString(R.string.alchemy_store)+"</a></b>"));
      tv.setMovementMethod(LinkMovementMethod.getInstance());

      TextView tv1 = (TextView)view.findViewById(R.id.uid);
      tv1.setText(getString(R.string.your_unique_id)+" "+Main.getIMEI());

      dialog = new AlertDialog.Builder(this)
        .setView(view)
        .setTitle(R.string.how_to_get_hints)
        .create();
      break;

    default:
      dialog = null;
      break;
    }
    return dialog;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Clears first so the single clear item is never added twice.
    menu.clear();

    menu.add(0, MENU_CLEAR, 0, getResources().getText(R.string.clear_hints))
    .setIcon(android.R.drawable.ic_menu_close_clear_cancel);

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean res;
    switch(item.getItemId()) {
    case MENU_CLEAR:
      showDialog(1);
      res = true;
      break;
    default:
      res = false;
      break;
    }
    return res;
  }

  /**
   * Returns the server's remaining-hint count as text, or a string starting with "Error: " on any
   * failure, which onPostExecute shows as a toast.
   */
  private class LookupTask extends AsyncTask<Void, Void, String> {
    @Override
    protected void onPreExecute() {
      setProgressBarIndeterminateVisibility(true);
    }

    @Override
    protected String doInBackground(Void... nothing) {
      HttpGet request = new HttpGet("http://alchemy.example/check?v="+Main.getVersionCode());
      HttpParams params = new BasicHttpParams();
      // Appends the device identifiers to the default client user agent, so the server can tell
      // requests apart.
      HttpProtocolParams.setUserAgent(params, HttpProtocolParams.getUserAgent(new DefaultHttpClient().getParams())+"/IMEI"+Main.getIMEI()+"/AID"+getAndroidId());
      DefaultHttpClient httpClient = new DefaultHttpClient(params);
      try {
        HttpResponse response = httpClient.execute(request);
        // On a non-200 status the body is logged and a generic error string is returned in place
        // of a count.
        if( response.getStatusLine().getStatusCode() != HttpStatus.SC_OK ) {
          ByteArrayOutputStream ostream = new ByteArrayOutputStream();
          response.getEntity().writeTo(ostream);
          Log.e("Alchemy HTTP CLIENT", ostream.toString());
          return "Error: Invalid server response";
        } else {
          InputStream content = response.getEntity().getContent();
          String result = Utils.stream2string(content).trim();
          content.close();
          Log.i("Alchemy HTTP CLIENT", result);
          // throws if the response is not a number
          Integer.parseInt(result);
          return result;
        }
      } catch( Exception ex ) {
        Log.e("Alchemy HTTP CLIENT", ex.toString(), ex);
        return "Error: "+ex.toString();
      }
    }

    @Override
    protected void onPostExecute(String msg) {
      setProgressBarIndeterminateVisibility(false);
      // A result is treated as an error if "Error" appears anywhere in it, not only at the start.
      if( msg != null ) {
        if( msg.contains("Error") )
          Toast.makeText(Hints.this, msg, Toast.LENGTH_LONG).show();
        else {
          int cnt = 0;
          try {
            // Reparsed because doInBackground returns the text. For "3" the button is shown; for
            // "0" it is hidden. The label always shows the raw text.
            cnt = Integer.parseInt(msg);
          } catch(Exception ex) {
            cnt = 0;
          }
          findViewById(R.id.get_a_hint).setVisibility( cnt>0 ? View.VISIBLE : View.GONE );
          ((TextView)findViewById(R.id.hints_count)).setText(msg);
        }
      }
    }
  }


  /**
   * Requests one hint for the open elements and, on success, shows it, stores it and refreshes the
   * count.
   */
  private class GetHintTask extends AsyncTask<Void, Void, String> {
    @Override
    protected void onPreExecute() {
      setProgressBarIndeterminateVisibility(true);
    }

    @Override
    protected String doInBackground(Void... nothing) {
      HttpPost request = new HttpPost("http://alchemy.example/hint");
      try {
        // Open element titles joined by ":", e.g. titles A and B give "A:B"; with no open elements
        // the field is sent empty.
        String known = "";
        // Copied to an array first, so the loop reads a snapshot rather than the live collection.
        Object[] elements = Workspace.openElements.toArray();
        for( Object id : elements ) {
          if( !known.equals("") )
            known += ":";
          known += Element.getTitle((Integer)id);
        }
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("known", known));
        nameValuePairs.add(new BasicNameValuePair("v", ""+Main.getVersionCode()));

        request.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
      } catch(Exception ex) {
        // Building the form can fail only before any network use, so this returns without
        // contacting the server.
        return "Error: "+ex.toString();
      }

      HttpParams params = new BasicHttpParams();
      HttpProtocolParams.setUserAgent(params, HttpProtocolParams.getUserAgent(new DefaultHttpClient().getParams())+"/IMEI"+Main.getIMEI()+"/AID"+getAndroidId());
      DefaultHttpClient httpClient = new DefaultHttpClient(params);
      try {
        HttpResponse response = httpClient.execute(request);
        int code = response.getStatusLine().getStatusCode();
        if( code != HttpStatus.SC_OK ) {
          ByteArrayOutputStream ostream = new ByteArrayOutputStream();
          response.getEntity().writeTo(ostream);
          Log.e("Alchemy HTTP CLIENT", ostream.toString());
          return "Error: Invalid server response";
        } else {
          InputStream content = response.getEntity().getContent();
          String result = Utils.stream2string(content).trim();
          content.close();
          Log.i("Alchemy HTTP CLIENT", result);
          return result;
        }
      } catch( Exception ex ) {
        Log.e("Alchemy HTTP CLIENT", ex.toString(), ex);
        return "Error: "+ex.toString();
      }
    }

    @Override
    protected void onPostExecute(String msg) {
      setProgressBarIndeterminateVisibility(false);
      if(msg != null) {
        // A valid hint must contain a colon; any other text is turned into an error so the split
        // below always has two parts.
        if( !msg.contains("Error") && !msg.contains(":") )
          msg = "Error: unknown msg: " + msg;

        if( msg.contains("Error") )
          Toast.makeText(Hints.this, msg, Toast.LENGTH_LONG).show();
        else {
          String[] parts = msg.split(":");
          // Only the first two pieces are used: "Fire:Water" becomes "Fire + Water = ?", and any
          // extra colon pieces are dropped.
          msg = parts[0] + " + " + parts[1] + " = ?";
          Toast.makeText(Hints.this, msg, Toast.LENGTH_LONG).show();

          mAdapter.add(msg);

          // Appends with ":" after existing hints, e.g. "X + Y = ?" then "Fire + Water = ?" gives
          // "X + Y = ?:Fire + Water = ?".
          String hints = getPreferences(MODE_PRIVATE).getString("hints","");
          SharedPreferences.Editor ed = getPreferences(MODE_PRIVATE).edit();
          if( !hints.equals("") )
            hints += ":";
          hints += msg;
          ed.putString("hints",hints);
          ed.commit();

          // Runs only after a hint was received, to update the count and hide the button when none
          // remain.
          new LookupTask().execute();
        }
      }
    }
  }
}
