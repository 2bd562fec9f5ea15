/*
 * Transport categories for journey legs. Each constant bundles the resource ids for an icon, a
 * colour and a label, and a parser turns a category code into a constant.
 */
package de.zalberel.android.models.bvg;

import android.text.TextUtils;

import de.zalberel.android.R;

public enum LegCat {
    BUS(R.drawable.ic_bvg_bus, R.color.bvg_bus, R.string.bus),
    METROBUS(R.drawable.ic_bvg_metrobus, R.color.bvg_metrobus, R.string.metrobus),
    TRAM(R.drawable.ic_bvg_tram, R.color.bvg_tram, R.string.tram),
    METROTRAM(R.drawable.ic_bvg_metrotram, R.color.bvg_metrotram, R.string.metrotram),
    SBAHN(R.drawable.ic_bvg_sbahn, R.color.bvg_sbahn, R.string.s_bahn),
    UBAHN(R.drawable.ic_bvg_ubahn, R.color.bvg_ubahn, R.string.u_bahn),
    FERRY(R.drawable.ic_bvg_ferry, R.color.bvg_ferry, R.string.ferry),
    TRAIN(R.drawable.ic_bvg_train, R.color.bvg_train, R.string.regional_train);

    public final int drawableResId;
    public final int colorResId;
    public final int stringResId;

    LegCat(int drawableResId, int colorResId, int stringResId) {
        this.drawableResId = drawableResId;
        this.colorResId = colorResId;
        this.stringResId = stringResId;
    }

    /**
     * Returns null for a null or empty code and for any code that is not listed, for example "IC"
     * or "X9", so callers must handle null.
     */
    public static LegCat getLegCategory(String category) {
        LegCat legCat = null;
        if (!TextUtils.isEmpty(category)) {
            // category codes are matched case-insensitively
            if ("B".equalsIgnoreCase(category) || "Bus".equalsIgnoreCase(category)
                    || "BVP".equalsIgnoreCase(category)) {
                legCat = BUS;
            } else if ("MB".equalsIgnoreCase(category)) {
                legCat = METROBUS;
            } else if ("T".equalsIgnoreCase(category) || "Str".equalsIgnoreCase(category)) {
                legCat = TRAM;
            } else if ("MT".equalsIgnoreCase(category)) {
                legCat = METROTRAM;
            } else if ("F".equalsIgnoreCase(category)) {
                legCat = FERRY;
            } else if ("U".equalsIgnoreCase(category)) {
                legCat = UBAHN;
            } else if ("RB".equalsIgnoreCase(category) || "RE".equalsIgnoreCase(category)) {
                legCat = TRAIN;
            } else if (category.startsWith("S")) {
                legCat = SBAHN;
            }
        }
        return legCat;
    }
}
