/*
 * Applies the language saved in the app's private preferences to the default locale and to the
 * activity's resources as each subclass activity is created, so subclasses get localized strings
 * with no extra code.
 */
package me.oblafen.android.alchemy;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.Locale;

public class Base extends Activity {
    /**
     * Static and shared by every activity; it is read here but never assigned, and it is restored
     * only when no language is saved.
     */
    public static Locale defaultLocale = null;
    protected SharedPreferences preferences = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setLocale();
    }
    
    protected void setLocale(){
        if (preferences == null) {
            preferences = getSharedPreferences("me.oblafen.android.alchemy_preferences", MODE_PRIVATE);
        }
        this.setLocale(preferences);
        
    }
    
    protected void setLocale(final SharedPreferences pref){
        final String language = pref.getString ("language", null);
        if (language == null || language.equals("")) {
            if (defaultLocale != null)
                Locale.setDefault(defaultLocale);
            return;
        }              
        Locale locale;
        // A value like "pt_BR" splits into language "pt" and country "BR"; a value with more than
        // one underscore becomes a language-only locale built from the whole string.
        if (language.contains("_")) {
            final String[] parts = language.split("_");
            if(parts.length == 2) {
                locale = new Locale(parts[0], parts[1]);
            } else {
                locale = new Locale(language);
            }
            
        } else {
            locale = new Locale(language);
        }
        Locale.setDefault(locale);
        final Configuration config = new Configuration();
        config.locale = locale;       
        getResources().updateConfiguration(config, null);
    }
    
    protected String getAndroidId(){
        return Utils.getAndroidId(this);
    }

}
