/*
 * Main is the game's main activity and its settings hub. onCreate reads the language and
 * appearance preferences, records the version code and a hash of the signing signature, and picks
 * a device id. It then inflates a phone or tablet layout, loads the saved workspace through
 * ProfileManager, sets up both ad views and starts UpdateChecker. onResume applies every
 * preference again each time the screen returns, and acts on a language or appearance change only
 * when it differs from the cached value. onResume registers the shake listener and onPause
 * unregisters it and saves the workspace, so the two stay paired. The static imei and versionCode
 * are read by other classes through getIMEI, getVersionCode and checkAdsKey.
 */
package me.oblafen.android.alchemy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.Locale;

import us.velvazo.ads.AdSpec;
import us.velvazo.ads.MobileDevAdView;

/**
 * Handles clicks from the workspace buttons; the options menu repeats several of the same actions.
 */
public class Main extends Base implements View.OnClickListener {
    /**
     * Dialog ids share one switch in onCreateDialog with ProfileManager's DLG_ constants, so a
     * clash would be a duplicate case label and would not compile.
     */
    static final int DLG_HOW_TO_PLAY = 1;
    static final int DLG_ELEMENT_INFO = 2;

    /**
     * Menu ids run consecutively from Menu.FIRST; onOptionsItemSelected dispatches on them, and
     * the tests click items by these constants.
     */
    static final int MENU_ADD = Menu.FIRST;
    static final int MENU_ADD_ALL = Menu.FIRST + 1;
    static final int MENU_CLEAR = Menu.FIRST + 2;
    static final int MENU_PROFILES = Menu.FIRST + 3;
    static final int MENU_HINTS = Menu.FIRST + 4;
    static final int MENU_SUGGEST = Menu.FIRST + 5;
    static final int MENU_SETTINGS = Menu.FIRST + 6;

    /**
     * Passed as the client id in the AdSpec whenever updateAds fetches an ad.
     */
    private static final String AD_CLIENT_ID = "alchemy";
    // acceleration, in g, that counts as a shake
    private static final float SHAKE_G = 2.5f;

    /** Set when the stored ads key changed, so that Main checks it again on return. */
    public static boolean forceKeyRecheck = false;
    /**
     * Empty until onCreate sets it to the telephony device id or, when that is refused or null, to
     * getAndroidId(). It is static so that the static checkAdsKey can read it.
     */
    private static String imei = "";
    /**
     * Stays 0 if the package lookup in onCreate fails.
     */
    private static int versionCode = 0;

    private Workspace workspace;
    private ProfileManager profileManager;
    /**
     * The element that the next DLG_ELEMENT_INFO dialog describes; showElementInfo sets it before
     * the dialog is built.
     */
    private Element infoElement;
    /**
     * Cached at creation so that onResume can tell whether the preference changed while another
     * screen was open.
     */
    private String language;
    private int appearance;
    /**
     * Non-null only while shakeListener is registered, which lets onPause tell whether to
     * unregister.
     */
    private SensorManager sensorManager;
    /**
     * Starting at -1000 means now - lastShake is at least 1000 for any uptime of 0 or more, so the
     * first shake always counts.
     */
    private long lastShake = -1000;

    private final SensorEventListener shakeListener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent event) {
            // Accelerometer readings in m/s², with gravity included.
            float x = event.values[0], y = event.values[1], z = event.values[2];
            long now = SystemClock.uptimeMillis();
            // The magnitude is divided by standard gravity. For example, x=20, y=15, z=5 gives
            // sqrt(650) ≈ 25.5, and 25.5 / 9.81 ≈ 2.6, which exceeds 2.5 and counts as a shake. A
            // second shake within 1000 ms is ignored.
            if (Math.sqrt(x*x + y*y + z*z) / SensorManager.GRAVITY_EARTH > SHAKE_G && now - lastShake >= 1000) {
                lastShake = now;
                workspace.shuffle();
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Captured once, before super.onCreate, so the locale seen on the first creation is kept
        // and later creations leave it alone.
        if (defaultLocale == null)
            defaultLocale = Locale.getDefault();
        super.onCreate(savedInstanceState);
        // Element.res is static and must be set before the layout inflates the workspace and its
        // elements.
        Element.res = getResources();
        language = preferences.getString("language", "");
        // Element.appearance is static and applies to every element; the field keeps a copy so
        // onResume can compare against it.
        appearance = Element.appearance = preferences.getInt("element_appearance", Element.APP_MIN);

        // Stays empty when the package has no signatures or the lookup fails.
        String signature = "";
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            versionCode = info.versionCode;
            if (info.signatures != null && info.signatures.length > 0)
                signature = Utils.halfMD5(info.signatures[0].toCharsString());
        } catch (PackageManager.NameNotFoundException e) {
            // keeps version 0 and no signature
        }
        // getDeviceId can throw SecurityException or return null, and both cases fall back to the
        // Android id.
        try {
            imei = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            imei = null;
        }
        if (imei == null)
            imei = getAndroidId();

        // Screen layouts with size bits of large or above get the tablet layout; normal and small
        // get the phone layout.
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        setContentView(screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE ? R.layout.main_tablet : R.layout.main_phone);
        workspace = (Workspace) findViewById(R.id.workspace);
        workspace.main = this;
        // Each button is looked up by id and wired only if present, so a layout without one of
        // them is skipped here.
        for (int id : new int[] {R.id.button_add, R.id.button_hints, R.id.button_undo, R.id.button_help}) {
            View button = findViewById(id);
            if (button != null)
                button.setOnClickListener(this);
        }

        // Loading must follow the workspace lookup, because the saved state is put into that
        // workspace.
        profileManager = new ProfileManager(this);
        profileManager.loadWorkspace();

        // The AdView is sized by AdSizeCalculator before it is added to the container.
        AdView adView = new AdView(this);
        AdSizeCalculator.setAdSize(adView, this);
        ((ViewGroup) findViewById(R.id.ads_container)).addView(adView);
        MobileDevAdView ad = (MobileDevAdView) findViewById(R.id.ad);
        ad.setAdViewListener(new MyAdViewListener(ad));
        // Decides the visibility of both ad views from the stored key.
        updateAds();

        // The update check runs in the background with the device id, version code, this activity,
        // the signature hash and the Android id.
        new UpdateChecker().execute(imei, versionCode, this, signature, getAndroidId());

        // The welcome preference defaults to true, so a fresh install opens the how-to-play
        // dialog.
        if (preferences.getBoolean("show_welcome_screen", true))
            showDialog(DLG_HOW_TO_PLAY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These settings are read again on every resume so that changes made in Preferences apply
        // when the player returns.
        workspace.mShowTimer = preferences.getBoolean("timer", false);
        workspace.mVibrate = preferences.getBoolean("vibration", true);
        Workspace.combineOnlyNew = preferences.getBoolean("combine_only_new", false);
        Workspace.tapToCombine = preferences.getBoolean("tap_to_combine", false);
        workspace.updateGrid(preferences.getBoolean("grid", true));
        // setFlags changes only the bits in the mask, so passing 0 clears fullscreen without
        // touching other window flags.
        getWindow().setFlags(preferences.getBoolean("fullscreen", false) ? WindowManager.LayoutParams.FLAG_FULLSCREEN : 0,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(preferences.getBoolean("keep_screen_on", false) ? WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON : 0,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        findViewById(R.id.button_undo).setVisibility(preferences.getBoolean("undo_button", true) ? View.VISIBLE : View.GONE);

        String newLanguage = preferences.getString("language", "");
        // Only a real change triggers setLocale and relabelling, which avoids redoing that work on
        // every resume.
        if (!newLanguage.equals(language)) {
            language = newLanguage;
            setLocale();
            workspace.onLanguageChange();
        }
        int newAppearance = preferences.getInt("element_appearance", Element.APP_MIN);
        if (newAppearance != appearance) {
            appearance = Element.appearance = newAppearance;
            workspace.updateAppearance();
        }
        // The listener is registered again on each resume; when shuffling on shake is off,
        // sensorManager stays null and onPause skips the unregister.
        if (preferences.getBoolean("shuffle_shake", true)) {
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            sensorManager.registerListener(shakeListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);
        }
        // Another screen sets forceKeyRecheck after storing a new key, so the ads are hidden or
        // shown again only then.
        if (forceKeyRecheck)
            updateAds();
        workspace.resumeTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing sensorManager afterwards keeps a later pause from unregistering twice.
        if (sensorManager != null) {
            sensorManager.unregisterListener(shakeListener);
            sensorManager = null;
        }
        // Saving on every pause is what lets progress survive leaving the game and starting it
        // again.
        profileManager.saveWorkspace();
    }

    /** Shows both ad views, and fetches the ad, unless the stored key passes checkAdsKey. */
    private void updateAds() {
        // The flag is cleared first, so one recheck consumes it.
        forceKeyRecheck = false;
        // The key comes from this activity's private preferences under ".key". A missing key gives
        // null, fails the check and shows the ads.
        int visibility = checkAdsKey(getPreferences(MODE_PRIVATE).getString(".key", null)) ? View.GONE : View.VISIBLE;
        MobileDevAdView ad = (MobileDevAdView) findViewById(R.id.ad);
        ad.setVisibility(visibility);
        findViewById(R.id.ads_container).setVisibility(visibility);
        // An ad is fetched only when the ads are visible.
        if (visibility == View.VISIBLE)
            ad.fetchAds(new AdSpec(AD_CLIENT_ID));
    }

    /** The key the store gives a device that has paid for no ads. */
    public static boolean checkAdsKey(String key) {
        // A null key is refused. Otherwise the key must equal the halfMD5 of imei, so a key made
        // for one device id fails on another.
        return key != null && key.equals(Utils.halfMD5(imei));
    }

    public static String getIMEI() {
        return imei;
    }

    public static int getVersionCode() {
        return versionCode;
    }

    public String getAppSrc() {
        // Falls back to "UNKNOWN" when no source was ever stored.
        return getPreferences(MODE_PRIVATE).getString("src", "UNKNOWN");
    }

    public void setAppSrc(String src) {
        // commit writes synchronously before returning.
        getPreferences(MODE_PRIVATE).edit().putString("src", src).commit();
    }

    public Workspace getWorkspace() {
        return workspace;
    }

    public void showElementInfo(Element el) {
        infoElement = el;
        // removeDialog drops the cached managed dialog so that onCreateDialog builds a fresh one
        // for the new element; without it, the first element shown would keep reappearing.
        removeDialog(DLG_ELEMENT_INFO);
        showDialog(DLG_ELEMENT_INFO);
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.button_add:
            startActivity(new Intent(this, Grid1.class));
            break;
        case R.id.button_hints:
            startActivity(new Intent(this, Hints.class));
            break;
        case R.id.button_undo:
            workspace.undo();
            break;
        case R.id.button_help:
            showDialog(DLG_HOW_TO_PLAY);
            break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case DLG_HOW_TO_PLAY:
            return new AlertDialog.Builder(this)
                .setIcon(R.drawable.icon)
                .setTitle(R.string.howToPlay)
                .setMessage(R.string.howToPlayContent)
                .setPositiveButton("OK", null)
                .create();
        case DLG_ELEMENT_INFO:
            View view = getLayoutInflater().inflate(R.layout.web_view, null);
            ((TextView) view.findViewById(R.id.combinations)).setText(Html.fromHtml(infoElement.getCombinations("<br/>", " = ")));
            // WikiClient fills the inflated view in the background with the element's article in
            // the device's language, plus a read-more label.
            new WikiClient().execute(view, infoElement.getTitle(), Locale.getDefault().getLanguage(), getString(R.string.read_more));
            return new AlertDialog.Builder(this)
                .setIcon(infoElement.getIcon())
                .setTitle(infoElement.getTitle())
                .setView(view)
                .create();
        // The profile dialogs are built by ProfileManager, which also owns their ids.
        case ProfileManager.DLG_PROFILES:
            return profileManager.profilesDialog();
        case ProfileManager.DLG_NEW_PROFILE:
            return profileManager.newProfileDialog();
        case ProfileManager.DLG_DELETE_PROFILE:
            return profileManager.deleteProfileDialog();
        }
        // Unknown ids produce no dialog.
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_ADD, 0, R.string.add_elements).setIcon(android.R.drawable.ic_menu_add);
        menu.add(0, MENU_ADD_ALL, 0, R.string.add_all);
        menu.add(0, MENU_CLEAR, 0, R.string.clear_workspace).setIcon(android.R.drawable.ic_menu_delete);
        menu.add(0, MENU_PROFILES, 0, R.string.profiles).setIcon(R.drawable.ic_menu_allfriends);
        menu.add(0, MENU_HINTS, 0, R.string.need_hint).setIcon(android.R.drawable.ic_menu_help);
        menu.add(0, MENU_SUGGEST, 0, R.string.suggest);
        menu.add(0, MENU_SETTINGS, 0, R.string.settings).setIcon(android.R.drawable.ic_menu_preferences);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case MENU_ADD:
            startActivity(new Intent(this, Grid1.class));
            return true;
        case MENU_ADD_ALL:
            workspace.addAllElements();
            return true;
        case MENU_CLEAR:
            workspace.clear();
            return true;
        case MENU_PROFILES:
            showDialog(ProfileManager.DLG_PROFILES);
            return true;
        case MENU_HINTS:
            startActivity(new Intent(this, Hints.class));
            return true;
        case MENU_SUGGEST:
            startActivity(new Intent(this, Suggestion.class));
            return true;
        case MENU_SETTINGS:
            startActivity(new Intent(this, Preferences.class));
            return true;
        }
        // Unhandled items fall through to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
