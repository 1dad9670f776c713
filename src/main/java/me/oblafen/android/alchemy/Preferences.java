/*
 * Settings screen built from the preferences XML, which applies the chosen language and cycles the
 * global element appearance. While the activity is resumed it listens for preference changes.
 * Checking "wipe" asks for confirmation and then clears the saved progress. Checking "hide_ads"
 * starts a background check against the store; the result either saves a key into the "Main"
 * preferences or shows the remove-ads dialog. Clearing "hide_ads" drops the stored key. Both key
 * paths set Main.forceKeyRecheck so Main re-evaluates the key.
 */
package me.oblafen.android.alchemy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class Preferences extends PreferenceActivity implements OnSharedPreferenceChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set. The indeterminate spinner
        // requested here is the one CheckKeyTask shows while its request runs.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setProgressBarIndeterminateVisibility(false);
        super.onCreate(savedInstanceState);

        pref = getSharedPreferences("me.oblafen.android.alchemy_preferences", MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();
        // Resets "wipe" on every open, so the checkbox never starts checked. The listener is not
        // registered until onResume, so this write does not open the confirmation dialog.
        ed.putBoolean("wipe", false);
        ed.commit();

        // Applied before the preference XML is inflated, so titles and summaries load in the
        // chosen language.
        setLocale(pref);
        addPreferencesFromResource(R.xml.preferences);

        // each tap shows the next appearance in the widget's OneElementView
        findPreference("element_appearance").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // Steps up by one and wraps to APP_MIN once APP_MAX is reached. The value is also
                // persisted, and redrawing the list lets each OneElementView notice the new global
                // value on its next draw.
                Element.appearance = Element.appearance >= Element.APP_MAX ? Element.APP_MIN : Element.appearance + 1;
                preference.getSharedPreferences().edit().putInt("element_appearance", Element.appearance).commit();
                getListView().invalidateViews();
                return true;
            }
        });
    }

    /**
     * Reads "language" as either "xx" or "xx_YY". For example, "pt_BR" splits into two parts and
     * becomes Locale("pt","BR"), while "de" becomes Locale("de"). A value with more than one
     * underscore is passed whole as the language. A missing or empty setting only restores
     * Main.defaultLocale, if set, as the JVM default and leaves the resource configuration
     * untouched.
     */
    protected void setLocale(SharedPreferences pref) {
        String l = pref.getString("language", null);
        if (l != null && !l.equals("")) {
            Locale locale;
            if( l.contains("_") ) {
                String[] parts = l.split("_");
                if( parts.length == 2 ) {
                    locale = new Locale(parts[0],parts[1]);
                } else {
                    locale = new Locale(l);
                }
            } else {
                locale = new Locale(l);
            }
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getResources().updateConfiguration(config, null);
        } else if( Main.defaultLocale != null ) {
            Locale.setDefault(Main.defaultLocale);
        }
    }

    private SharedPreferences getMainPreferences() {
        // The "Main" file holds game progress and the ".key" entry. It is the same file name that
        // PrefsBackupAgent backs up.
        return getSharedPreferences("Main", MODE_PRIVATE);
    }

    /**
     * Set in onCreate and replaced with the changed preferences in the listener. The wipe dialog's
     * "No" button and CheckKeyTask.uncheckCheckbox write through it.
     */
    private SharedPreferences pref;

    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Acts only when "wipe" becomes true. The programmatic reset back to false falls through
        // without showing anything.
        if( key.equals("wipe") ) {
            if( prefs.getBoolean("wipe", false) ) {
                pref = prefs;
                showDialog(0);
            }
        }

        if( key.equals("hide_ads") ) {
            if( prefs.getBoolean("hide_ads", false) ) {
                pref = prefs;
                new CheckKeyTask().execute();
            } else {
                // Unchecking "hide_ads" removes the stored key and makes Main recheck it.
                // uncheckCheckbox also ends up here while the listener is registered, because it
                // writes false.
                SharedPreferences.Editor ed = getMainPreferences().edit();
                ed.putString(".key", null );
                ed.commit();
                Main.forceKeyRecheck = true;
            }
        }
    }

    protected void onResume() {
        // The listener is only active between onResume and onPause, so preference writes made
        // while the screen is in the background are ignored.
        super.onResume();
        // Set up a listener whenever a key changes
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    protected void onPause() {
        super.onPause();
        // Unregister the listener
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Id 0 is the wipe confirmation and id 1 is the remove-ads dialog. Both are created on the
        // first showDialog call for that id and reused afterwards.
        switch (id) {
        case 0:
            dialog = new AlertDialog.Builder(this)
            .setIcon(R.drawable.alert_dialog_icon)
            .setTitle(R.string.wipe_progress)
            .setMessage(R.string.are_you_sure)
            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Empties the in-memory open elements, known combinations and placed elements,
                    // then restarts the timer before the stored copies are blanked.
                    Workspace.openElements.clear();
                    Workspace.knownCombinations.clear();
                    Workspace.elements.clear();
                    Workspace.restartTimer();

                    SharedPreferences.Editor ed = getMainPreferences().edit();
                    // Blanks the unprefixed "." and "," entries, which ProfileManager uses for the
                    // default profile's open elements and known combinations. Entries stored under
                    // other profile prefixes are not touched.
                    ed.putString(".", "");
                    ed.putString(",", "");
                    ed.commit();

                    // Closing settings returns to the previous screen straight after the wipe.
                    finish();
                }
            })
            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // unset "wipe" value, because user hit "No"
                    SharedPreferences.Editor ed = pref.edit();
                    ed.putBoolean("wipe",false);
                    ed.commit();
                    ((CheckBoxPreference)Preferences.this.getPreferenceScreen().findPreference("wipe")).setChecked(false);
                }
            })
            .create();            
            break;
        case 1:
            // Builds the remove-ads dialog from a layout. The "url" field gets a store link
            // carrying Main.getIMEI() as a query value.
            View view = getLayoutInflater().inflate(R.layout.remove_ads, null);
            TextView tv = (TextView)view.findViewById(R.id.url);
            tv.setText(Html.fromHtml("<b><a href=\"http://alchemy-store.example/?i=" + Main.getIMEI() + "\">" + getString(R.string.alchemy_store) + "</a></b>"));
            // LinkMovementMethod makes the anchor in the HTML text tappable; without it the link
            // would only be styled.
            tv.setMovementMethod(LinkMovementMethod.getInstance());

            tv = (TextView)view.findViewById(R.id.text);
            // The two text fields get the same movement method, so any links in their text can be
            // tapped too.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            tv = (TextView)view.findViewById(R.id.text2);
            tv.setMovementMethod(LinkMovementMethod.getInstance());

            tv = (TextView)view.findViewById(R.id.uid);
            // Shows the same identifier that the store link carries.
            tv.setText(getString(R.string.your_unique_id) + " " + Main.getIMEI());

            dialog = new AlertDialog.Builder(this)
            .setView(view)
            .setTitle(R.string.hide_ads)
            .setPositiveButton(R.string.buy, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // "Buy" opens the market page for the premium package, and the dialog closes.
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://market.android.com/details?id=me.oblafen.android.alchemy.premium"));
                    startActivity(marketIntent);
                }
            })
            .setNegativeButton(R.string.visit_store, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, 
                            Uri.parse("http://alchemy-store.example/?i=" + Main.getIMEI()));
                    startActivity(intent);
                }
            })
            .create();            
            break;
        default:
            dialog = null;
        }
        return dialog;
    }

    protected String getAndroidId() {
        return Utils.getAndroidId(this);
    }

    private class CheckKeyTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            setProgressBarIndeterminateVisibility(true);
        }

        @Override
        protected String doInBackground(Void... args) {
            String msg = "";
            // The "k" parameter is Utils.halfMD5 of a fresh Utils.randString(), so each request's
            // query differs.
            HttpGet request = new HttpGet("http://alchemy-store.example/check_key?k=" + Utils.halfMD5(Utils.randString()));
            HttpParams params = new BasicHttpParams();
            // Takes the default user agent from a throwaway client and appends Main.getIMEI() and
            // the Android id to it. The request itself goes through a second client built with
            // these params.
            HttpProtocolParams.setUserAgent(params, HttpProtocolParams.getUserAgent(new DefaultHttpClient().getParams()) + "/IMEI" + Main.getIMEI() + "/AID" + getAndroidId());
            HttpClient httpClient = new DefaultHttpClient(params);

            try {
                HttpResponse response = httpClient.execute(request);

                // For any status other than 200 the body is read into a buffer and msg stays
                // empty. onPostExecute then treats that like a missing key and shows the
                // remove-ads dialog.
                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    ByteArrayOutputStream ostream = new ByteArrayOutputStream();
                    response.getEntity().writeTo(ostream);
                } else {
                    // For a 200 response the body is closed unread, and only the X-NoAds header
                    // decides the result. Its value is trimmed and becomes the candidate key.
                    InputStream content = response.getEntity().getContent();
                    content.close();
                    org.apache.http.Header h = response.getFirstHeader("X-NoAds");
                    if( h != null ) {
                        msg = (""+h.getValue()).trim();
                    }
                }
            } catch (Exception ex) {
                Log.e("Alchemy HTTP CLIENT", ex.toString(), ex);
                // The "Error: " prefix is what onPostExecute tests with contains("Error") to
                // choose the connection-error branch.
                msg = "Error: " + ex.toString();
            }
            return msg;
        }

        /**
         * Clears both the stored flag and the visible checkbox, so they agree after a failed
         * check.
         */
        protected void uncheckCheckbox() {
            // unset "hide_ads" value
            SharedPreferences.Editor ed = pref.edit();
            ed.putBoolean("hide_ads",false);
            ed.commit();
            ((CheckBoxPreference)Preferences.this.getPreferenceScreen().findPreference("hide_ads")).setChecked(false);
        }

        @Override
        protected void onPostExecute (String msg) {
            setProgressBarIndeterminateVisibility(false);

            // An empty result means no key was granted, so the purchase and store dialog is
            // offered.
            if( msg == null || msg.equals("") ) {
                uncheckCheckbox();
                try {
                    showDialog(1);
                } catch(WindowManager.BadTokenException e) {
                    Toast.makeText(Preferences.this, R.string.closed_settings_too_soon, Toast.LENGTH_LONG).show();
                }
            } else if( msg.contains("Error") ) {
                Toast.makeText(Preferences.this, "Connection Error!", Toast.LENGTH_LONG).show();
                uncheckCheckbox();
            } else {
                // Only a key that Main.checkAdsKey accepts is stored. An unaccepted key is handled
                // like an empty result.
                if( Main.checkAdsKey(msg) ) {
                    SharedPreferences.Editor ed = getMainPreferences().edit();
                    ed.putString(".key",msg);
                    ed.commit();
                    Main.forceKeyRecheck = true;
                } else {
                    uncheckCheckbox();
                    try {
                        showDialog(1);
                    } catch(WindowManager.BadTokenException e) {
                        Toast.makeText(Preferences.this, R.string.closed_settings_too_soon, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }
}
