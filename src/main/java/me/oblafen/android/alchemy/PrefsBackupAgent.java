/*
 * Registers the "Main" shared preferences with the platform backup service under the "prefs"
 * helper key. ProfileManager.scheduleBackup asks for a backup after each save through
 * BackupManager.dataChanged.
 */
package me.oblafen.android.alchemy;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

public class PrefsBackupAgent extends BackupAgentHelper {
    // The names of the SharedPreferences groups that the application maintains.  These
    // are the same strings that are passed to getSharedPreferences(String, int).
    static final String PREFS = "Main";

    // An arbitrary string used within the BackupAgentHelper implementation to
    // identify the SharedPreferenceBackupHelper's data.
    static final String PREFS_BACKUP_KEY = "prefs";

    @Override
    public void onCreate() {
        SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, PREFS);
        // The helper key must stay stable between backup and restore so the restored data reaches
        // this helper.
        addHelper(PREFS_BACKUP_KEY, helper);
    }
}
