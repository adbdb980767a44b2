/*
 * Turns football codes and ids into display text and images by building resource names from a
 * prefix plus the code or id: country, league and team labels, flags and team images. It also
 * defines the "country_group" league key format that leagueLabel splits apart, and a sort of
 * labels that ignores accents.
 */
package app.foot.text;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.fendavel.common.AppUtils;
import com.fendavel.foot.objet.IdLabelPair;

import java.text.Normalizer;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FootNames {

    /**
     * joinKey("FR", "1") gives "FR_1"; leagueLabel splits keys back on "_", so a country code must
     * not contain it.
     */
    static public String joinKey(String key1,String key2){
        return key1+"_"+key2;
    }

    /**
     * getIdentifier gives 0 for an unknown name and getString then throws, so a missing label
     * falls back to the id as text, e.g. 42 gives "42".
     */
    static public String teamName(Context context,int team){
        Resources res=context.getResources();
        int resId = res.getIdentifier("team_libelle_"+team, "string", context.getPackageName());
        try {
            return res.getString(resId);
        }catch (Resources.NotFoundException e){
            return team+"";}
    }
    public static String countryName(Context context,String pays) {
        return AppUtils.getStringResource(context,"pays_"+pays);
    }

    /**
     * Compares labels after NFD decomposition with non-ASCII characters removed, so "É" sorts as
     * "E"; the compare is case-sensitive, and null items or labels sort first.
     */
    public static void sortByName(List<IdLabelPair> items) {
        Collections.sort(items, new Comparator<IdLabelPair>() {
            @Override
            public int compare(IdLabelPair first, IdLabelPair second) {
                if (first !=null && first.label != null) {
                    if (second !=null && second.label != null) {
                        return Normalizer.normalize(first.label, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").compareTo(Normalizer.normalize(second.label, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", ""));
                    }
                    return 1;
                }
                return (second != null && second.label != null) ? -1 : 0;
            }
        });
    }

    /**
     * The country is the part before the first "_". superShortPays picks both the short country
     * label and the "ligue_s_" prefix; showCountry false drops the country part. E.g. ("FR_1",
     * true, false) gives the full name of "FR", a space, then string "ligue_FR_1".
     */
    static public String leagueLabel(Context context, String clefLigue, boolean showCountry, boolean superShortPays) {
        String pays = clefLigue.split("_")[0];
        return (showCountry?superShortPays?countryLabel(context,pays)+" ":countryName(context,pays)+" ":"") + AppUtils.getStringResource(context,superShortPays?"ligue_s_" + clefLigue: "ligue_" + clefLigue);
    }
    static public String countryLabel(Context context, String pays) {
        return AppUtils.getStringResource(context,"pays_s_" + pays);
    }

    static public Drawable countryFlag(Context context, String pays) {
        if (pays==null) return null;
        // The code is lowercased because Android resource names must be lowercase; a null code
        // gives null.
        String name="pays_"+pays.toLowerCase();
        return AppUtils.getDrawable(context,name);

    }

    public static int getTeamImageResId(Context context, int teamId) {
        // Looks up a drawable named "m" plus the id, e.g. 42 gives "m42".
        return AppUtils.getDrawableId(context,"m"+teamId);
    }
}
