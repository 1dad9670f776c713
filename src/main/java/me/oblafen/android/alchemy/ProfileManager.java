/*
 * Keeps several named saved games, called profiles, in Main's activity preferences. Display names
 * and keys are two newline-joined lists, "profiles0" and "profiles1", where entry i of one matches
 * entry i of the other. Both default to the single entry "Default". A profile's data lives under
 * keys prefixed by its profile key, and "Default" or an empty key uses no prefix. Switching
 * profiles saves the current workspace under the old prefix, records the new key under "profile"
 * and then loads the workspace from the new prefix. The profile list dialog chains to the add and
 * delete dialogs through Main's showDialog and removeDialog.
 */
package me.oblafen.android.alchemy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;

class ProfileManager {
    private Main main;
    /**
     * Key of the active profile, read from "profile" at construction. "Default" maps to unprefixed
     * data keys.
     */
    String currentProfileKey;
    /**
     * Index into the split profile lists. It is set by profilesDialog and its radio items, read by
     * the Select button, and read later by the delete confirmation to pick which entry to remove.
     */
    int tmpSelectedProfile; // temp variable used while switching profiles

    public ProfileManager(Main main) {
        this.main = main;
        currentProfileKey = main.getPreferences(Context.MODE_PRIVATE).getString("profile", "Default");
    }

    /**
     * Dialog ids this class passes to main.showDialog and main.removeDialog.
     */
    static final int DLG_PROFILES    = 4;
    static final int DLG_NEW_PROFILE = 5;
    static final int DLG_DELETE_PROFILE = 6;

    public Dialog profilesDialog() {
        String[] profileNames = main.getPreferences(Context.MODE_PRIVATE).getString("profiles0", "Default").split("\n");
        final String[] profileKeys = main.getPreferences(Context.MODE_PRIVATE).getString("profiles1", "Default").split("\n");
        tmpSelectedProfile = 0;
        int selectedProfileIdx = 0;
        if (currentProfileKey != null) {
            // Loops over the names but indexes the keys, so both lists must have the same length.
            // If the current key is absent, item 0 is preselected.
            for (int i = 0; i < profileNames.length; i++) {
                if (profileKeys[i].equals(currentProfileKey)) {
                    selectedProfileIdx = i;
                    tmpSelectedProfile = i;
                    break;
                }
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(main).
                setTitle(R.string.profiles).
                setSingleChoiceItems(profileNames, selectedProfileIdx, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        tmpSelectedProfile = item;
                    }
                })
        .setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Removing the cached list dialog makes the next showing rebuild it from the
                // stored lists, so additions and deletions appear.
                main.removeDialog(DLG_PROFILES);
                main.showDialog(DLG_NEW_PROFILE);
            }
        })
        .setNegativeButton(R.string.select, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Selecting the already active profile still saves and then reloads it.
                selectProfile(profileKeys[tmpSelectedProfile]);
            }
        })
        .setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                main.removeDialog(DLG_PROFILES);
                main.showDialog(DLG_DELETE_PROFILE);
            }
        }) ;
        return builder.create();
    }

    /**
     * bSave is false only when switching away from a profile whose stored data was just deleted.
     * Saving in that case would write the workspace back under the deleted prefix.
     */
    public void selectProfile(String newKey, boolean bSave) {
        if( currentProfileKey != null && bSave ) {
            saveWorkspace();
        }
        currentProfileKey = newKey;
        SharedPreferences.Editor ed = main.getPreferences(Context.MODE_PRIVATE).edit();
        ed.putString("profile", currentProfileKey);
        ed.commit();
        loadWorkspace();
    }

    public void selectProfile(String newKey) {
        selectProfile(newKey,true);
    }

    public Dialog newProfileDialog() {
        EditText e = new EditText(main);
        e.setSingleLine();
        // The click handler finds the field again through this same id.
        e.setId(0x7a69);
        return new AlertDialog.Builder(main).
                setTitle(R.string.new_profile).
                setView(e).
                setPositiveButton(R.string.create, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The name is trimmed. A blank name removes the dialog and creates
                        // nothing.
                        String newProfileName = ((TextView)((AlertDialog)dialog).findViewById(0x7a69)).getText().toString().trim();
                        main.removeDialog(DLG_NEW_PROFILE);
                        if( newProfileName != null && !newProfileName.equals("") ) {
                            // A random key identifies the profile, so two profiles may share a
                            // display name. For example, "Default" becomes "Default\nWork" in
                            // profiles0 while profiles1 gains "\n" plus the new key.
                            String newProfileKey = Utils.randString();
                            String profiles0 = main.getPreferences(Context.MODE_PRIVATE).getString("profiles0", "Default");
                            profiles0 += "\n" + newProfileName;
                            SharedPreferences.Editor ed = main.getPreferences(Context.MODE_PRIVATE).edit();
                            ed.putString("profiles0", profiles0);
                            String profiles1 = main.getPreferences(Context.MODE_PRIVATE).getString("profiles1", "Default");
                            profiles1 += "\n" + newProfileKey;
                            ed.putString("profiles1", profiles1);
                            ed.commit();
                            // Saves the current game and then loads the new prefix. Nothing is
                            // stored under that prefix yet, so the workspace starts empty.
                            selectProfile(newProfileKey);
                        }
                    }
                }).
                setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        main.removeDialog(DLG_NEW_PROFILE);
                    }
                }).
                create();
    }

    public Dialog deleteProfileDialog() {
        return new AlertDialog.Builder(main).
                setTitle(R.string.are_you_sure).
                setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String[] profiles0 = main.getPreferences(Context.MODE_PRIVATE).getString("profiles0", "Default").split("\n");
                        String[] profiles1 = main.getPreferences(Context.MODE_PRIVATE).getString("profiles1", "Default").split("\n");
                        // Rebuilds both lists without the entry at tmpSelectedProfile. For
                        // example, [Default, A, B] with index 1 becomes [Default, B], and A's
                        // prefixed data is removed.
                        ArrayList<String> names = new ArrayList<String>(Math.max(1, profiles0.length-1));
                        ArrayList<String> keys  = new ArrayList<String>(Math.max(1, profiles0.length-1));
                        String deletedKey = null;
                        for(int i=0; i<profiles0.length; i++) {
                            if( i == tmpSelectedProfile ) {
                                deletedKey = profiles1[i];
                                removePrefsForKey(deletedKey);
                            } else {
                                names.add(profiles0[i]);
                                keys.add (profiles1[i]);
                            }
                        }
                        // Deleting the last profile restores a single "Default" entry, so the
                        // lists are never empty.
                        if( names.size() == 0 ) {
                            names.add("Default");
                            keys.add("Default");
                        }
                        SharedPreferences.Editor ed = main.getPreferences(Context.MODE_PRIVATE).edit();
                        ed.putString("profiles0",TextUtils.join("\n",names));
                        ed.putString("profiles1",TextUtils.join("\n",keys));
                        ed.commit();

                        // If the active profile was deleted, the first remaining profile is loaded
                        // without saving.
                        if( deletedKey != null && currentProfileKey != null && deletedKey.equals(currentProfileKey) ) {
                            selectProfile(keys.get(0), false);
                        }
                        // Every way out of the confirmation, whether yes, no or cancel, returns to
                        // the profile list.
                        main.showDialog(DLG_PROFILES); 
                    }
                }).
                setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        main.showDialog(DLG_PROFILES);
                    }
                }).
                setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        main.showDialog(DLG_PROFILES);
                    }
                }).
                create();
    }

    public void saveWorkspace() {
        Workspace workspace = main.getWorkspace();
        String prefix = currentProfileKey;
        if( prefix == null || prefix.equals("") || prefix.equals("Default") ) prefix = "";

        // pauseTimer returns the elapsed seconds that are stored with the open elements.
        int nSeconds = workspace.pauseTimer();

        SharedPreferences.Editor ed = main.getPreferences(Context.MODE_PRIVATE).edit();

        // save open elements
        Object[] ids = Workspace.openElements.toArray();
        // Open elements and the timer are written only when there are at least four ids. With
        // fewer, the values stored earlier under this prefix are kept. The list is comma-joined,
        // so ids [1,2,3,4] become "1,2,3,4".
        if( ids.length>=4 ) {
            String s="";
            for(int i=0;i<ids.length;i++) {
                if( i>0 ) s += ",";
                s += ids[i];
            }
            ed.putString(prefix + ".", s);
            ed.putInt(prefix + ".timer", nSeconds);
        }

        // save found elements
        ids = Workspace.knownCombinations.toArray();
        String s="";
        for(int i=0;i<ids.length;i++) {
            if( i>0 ) s += ",";
            s += ids[i];
        }
        ed.putString(prefix + ",", s);

        // save workspace
        s="";
        for(Element el:Workspace.elements) {
            // Writes one "id:x:y" line per placed element, for example "12:40:80", which
            // loadWorkspace splits on ':'.
            s += el.getID()+":"+el.x+":"+el.y+"\n";
        }
        ed.putString(prefix + "w", s);
        // The current workspace size is stored so that loadWorkspace can pass it on as
        // Workspace.oldWidth and oldHeight.
        ed.putInt(prefix + "ww", workspace.getWidth());
        ed.putInt(prefix + "wh", workspace.getHeight());
        ed.commit();

        // request backup
        scheduleBackup();
    }

    public void scheduleBackup() {
        String TAG = "BACKUP";
        Log.d(TAG, "Scheduling backup");
        // BackupManager is loaded by reflection, so a missing class is only logged instead of
        // breaking the save. dataChanged only asks the platform to run PrefsBackupAgent later.
        try{
            Class<?> backupManagerClass = Class.forName("android.app.backup.BackupManager");
            Constructor<?> backupManagerConstructor = backupManagerClass.getConstructor(Context.class);
            Object backupManager = backupManagerConstructor.newInstance(main);
            Method m;
            m = backupManagerClass.getMethod("dataChanged");
            m.invoke(backupManager);
            Log.d(TAG, "Backup requested");
        } catch (ClassNotFoundException e) {
            Log.d(TAG, "No backup manager found");
        } catch (Throwable t) {
            Log.d(TAG, "Scheduling backup failed " + t);
            t.printStackTrace();
        }
    }

    public String getProfileName(String key) {
        String[] profiles0 = main.getPreferences(Context.MODE_PRIVATE).getString("profiles0", "Default").split("\n");
        String[] profiles1 = main.getPreferences(Context.MODE_PRIVATE).getString("profiles1", "Default").split("\n");
        for(int i=0; i<profiles0.length; i++) {
            if( profiles1[i].equals(key) ) {
                return profiles0[i];
            }
        }
        // Returned when the key is not in "profiles1".
        return "???";
    }

    public void loadWorkspace() {
        String prefix = currentProfileKey;
        // A toast names the loaded profile only for non-default profiles, and the default profile
        // uses the empty prefix.
        if( prefix != null && !prefix.equals("") && !prefix.equals("Default") ) {
            String fmt = main.getResources().getString(R.string.loaded_profile);
            Toast.makeText(main, String.format(fmt, getProfileName(currentProfileKey)), Toast.LENGTH_SHORT).show();
        } else {
            prefix = "";
        }

        SharedPreferences pref = main.getPreferences(Context.MODE_PRIVATE);
        Workspace workspace = main.getWorkspace();
        // The workspace is recycled first, and the static collections are then filled from the
        // stored strings.
        workspace.recycle();
        for(String sid:pref.getString(prefix+".","").split(",")) {
            if( sid!=null && sid.length()>0 ) {
                // Empty pieces, as in a blank or missing entry, are skipped. A non-numeric id
                // makes parseInt throw, which is not caught here.
                Workspace.openElements.add(Integer.parseInt(sid));
            }
        }

        for(String sid:pref.getString(prefix+",","").split(",")) {
            if( sid!=null && sid.length()>0 ) {
                Workspace.knownCombinations.add(sid);
            }
        }

        int oldw = pref.getInt(prefix+"ww",0);
        int oldh = pref.getInt(prefix+"wh",0);
        // The stored size is applied only when both values are positive. Otherwise the previous
        // static values stay.
        if( oldw>0 && oldh>0 ) {
            Workspace.oldWidth = oldw;
            Workspace.oldHeight = oldh;
        }

        for(String sid:pref.getString(prefix+"w","").split("\n")) {
            if( sid!=null && sid.length()>3 ) {
                String[] s = sid.split(":");
                if( s.length==3 ) {
                    int id = Integer.parseInt(s[0]);
                    int x = Integer.parseInt(s[1]);
                    int y = Integer.parseInt(s[2]);
                    // An entry is restored only if it has three parts, an id other than 0 or -1
                    // and non-negative coordinates. For example, "12:40:80" adds element 12 at
                    // (40,80).
                    if( id!=0 && id!=-1 && x>=0 && y>=0 ) {
                        Element el = workspace.addElement(id);
                        el.x = x;
                        el.y = y;
                    }
                }
            }
        }

        // The timer resumes from the stored seconds, or from 0 when none were saved.
        workspace.resumeTimer( pref.getInt(prefix+".timer",0) );
    }

    private void removePrefsForKey(String key) {
        String prefix = key;
        // Uses the same prefix rule as saveWorkspace and loadWorkspace, so deleting the default
        // profile clears the unprefixed keys. All six per-profile entries are removed in one
        // commit.
        if( prefix == null || prefix.equals("") || prefix.equals("Default") ) prefix = "";
        SharedPreferences.Editor ed = main.getPreferences(Context.MODE_PRIVATE).edit();
        ed.remove(prefix + ".");
        ed.remove(prefix + ".timer");
        ed.remove(prefix + ",");
        ed.remove(prefix + "w");
        ed.remove(prefix + "ww");
        ed.remove(prefix + "wh");
        ed.commit();
    }
}
