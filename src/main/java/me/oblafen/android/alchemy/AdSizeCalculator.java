/*
 * Picks a banner ad size for an AdView at random among sizes the screen can fit, then assigns the
 * matching ad unit id. setAdSize builds a size-to-id map, asks getAdSize for a size and sets both
 * on the view.
 */
package me.oblafen.android.alchemy;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdSizeCalculator {

    public static void setAdSize(AdView adview, Activity activity) {
        // ad unit ids per banner size
        final Map<com.google.android.gms.ads.AdSize,String> adsizes2unit_ids = new HashMap<>();
        adsizes2unit_ids.put( com.google.android.gms.ads.AdSize.BANNER        , "YOUR_AD_UNIT_ID_BANNER" );
        adsizes2unit_ids.put( com.google.android.gms.ads.AdSize.LARGE_BANNER  , "YOUR_AD_UNIT_ID_LARGE_BANNER" );
        adsizes2unit_ids.put( com.google.android.gms.ads.AdSize.FULL_BANNER   , "YOUR_AD_UNIT_ID_FULL_BANNER" );
        adsizes2unit_ids.put( com.google.android.gms.ads.AdSize.LEADERBOARD   , "YOUR_AD_UNIT_ID_LEADERBOARD" );
        adsizes2unit_ids.put( com.google.android.gms.ads.AdSize.SMART_BANNER  , "YOUR_AD_UNIT_ID_SMART_BANNER" );

        AdSize adsize = getAdSize(activity);
        adview.setAdSize      ( adsize                         );
        // The lookup finds an id because getAdSize returns only sizes that are keys of this map.
        adview.setAdUnitId    ( adsizes2unit_ids.get(adsize)   );
    }

    public static AdSize getAdSize(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Converts pixels to density-independent units, rounded to nearest; e.g. 1080 px at
        // density 3.0 gives 360, which qualifies for none of the larger sizes below.
        int realWidth = (int) (displayMetrics.widthPixels / displayMetrics.density + 0.5);
        int realHeight = (int) (displayMetrics.heightPixels / displayMetrics.density + 0.5);

        List<AdSize> possible_sizes = new ArrayList<>();
        possible_sizes.add(AdSize.BANNER);
        possible_sizes.add(AdSize.SMART_BANNER);
        if(realWidth  >= 468  ) { possible_sizes.add( AdSize.FULL_BANNER ); }
        if(realWidth  >= 728 && realHeight >= 800  ) { possible_sizes.add( AdSize.LEADERBOARD  ); }
        if(                     realHeight >= 960  ) { possible_sizes.add( AdSize.LARGE_BANNER ); }

        // Math.random is below 1, so the index stays within 0 to size-1, giving each candidate
        // equal chance.
        return possible_sizes.get( (int)(Math.random() * possible_sizes.size()) );
    }
}
