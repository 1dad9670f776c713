/*
 * Small static helpers for the network tasks: bounded reading of a stream into a string, a random
 * lowercase token and its folded MD5 hex, the SDK level as an int, and an Android id with its
 * digits turned into letters.
 */
package me.oblafen.android.alchemy;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.security.MessageDigest;

public class Utils
{
    /**
     * Reads in 4096-char chunks and stops only after the length passes maxLen, so the result is
     * not cut to maxLen. With maxLen 50, a single 200-char read returns all 200 chars. Uses the
     * platform default charset and leaves closing the stream to the caller.
     */
    public static String stream2string(InputStream in, int maxLen) throws IOException {
        StringBuffer out = new StringBuffer();
        Reader reader = new InputStreamReader(in);
        char[] b = new char[4096];
        for (int n; (n = reader.read(b)) != -1 ;) {
            out.append(b, 0, n);
            if( out.length() > maxLen ) break;
        }
        return out.toString();
    }

    public static String stream2string(InputStream in) throws IOException {
        return stream2string(in, 50);
    }

    public static String randString() {
        String r = "";
        for(int i=0;i<16;i++) {
            // Math.random()*25 truncates to 0..24, so adding 97 makes each char 'a' through 'y'.
            r += Character.toString(Character.toChars((int)(Math.random()*25) + 97)[0]);
        }
        return r;
    }

    public static String halfMD5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte [] messageDigest = digest.digest();

            StringBuffer hexString = new StringBuffer();
            // Folds the 16-byte digest by XORing each pair of neighbours, giving 8 bytes and 16
            // hex chars; i+1 stays in range because the length is even. Padding keeps every byte
            // two digits, so 0x0a becomes "0a".
            for (int i=0; i < messageDigest.length; i+=2) {
                String h = Integer.toHexString(0xFF & ( messageDigest[i] ^ messageDigest[i+1] ));
                if( h.length() == 1 ) h = "0" + h;
                hexString.append( h );
            }
            return hexString.toString();
        } catch (Exception ex) {
            Log.e("Alchemy Utils",ex.toString(),ex);
        }
        // Reached only when hashing throws, so callers get an empty string.
        return "";
    }

    public static int sdk_int() {
        int r = 0;
        // Build.VERSION.SDK is a string, and anything unparsable gives 0.
        try { r = Integer.parseInt(Build.VERSION.SDK); } catch(Exception ex) {};
        return r;
    }

    protected static String getAndroidId(Context context) {
        String s = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (s == null) return "NULL";
        // After uppercasing, digits become letters: 1 to 9 map to G to O and 0 maps to P, so
        // "9a0f" becomes "OAPF".
        return s.toUpperCase().
            replace('1','G').replace('2','H').replace('3','I').replace('4','J').
            replace('5','K').replace('6','L').replace('7','M').replace('8','N').
            replace('9','O').replace('0','P');
    }
}
