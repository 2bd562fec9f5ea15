/*
 * Summarizes a whole trip in one row: departure and arrival times, total duration, the number of
 * changes, a row of small icons with one per leg, and the origin of the first ride. setData reads
 * the trip's start and end dates and walks its leg list once, counting JNY legs and building the
 * icon row as it goes. Every field is rewritten on each call, so the view can be reused for
 * another trip.
 */
package de.zalberel.android.views.bvg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.zalberel.android.R;
import de.zalberel.android.models.bvg.Leg;
import de.zalberel.android.models.bvg.LegType;
import de.zalberel.android.models.bvg.Trip;
import de.zalberel.android.util.UiUtils;

import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public class BvgTripItemView extends FrameLayout {

    private static final DateTimeFormatter BVG_TIME_FORMATTER = DateTimeFormat.forPattern("HH:mm");
    /**
     * Prints hours, a colon and two-digit minutes, with zero hours written out. For example, 09:50
     * to 11:05 gives 1:15, and 09:50 to 10:05 gives 0:15. Seconds are not printed.
     */
    private static final PeriodFormatter BVG_PERIOD_FORMATTER = new PeriodFormatterBuilder()
            .printZeroAlways()
            .appendHours()
            .appendSeparator(":")
            .minimumPrintedDigits(2)
            .printZeroAlways()
            .appendMinutes()
            .toFormatter();
    private TextView mTxvTimeDeparture;
    private TextView mTxvTimeArrival;
    private TextView mTxvNumTrans;
    private TextView mTxvTimeDuration;
    private LinearLayout mLLLegs;
    /**
     * Kept so setData can create the leg icon views.
     */
    private Context mContext;
    private TextView mTxvStartDesc;

    public BvgTripItemView(Context context) {
        super(context);
        mContext = context;
        init(context);
    }

    public BvgTripItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(context);
    }

    public BvgTripItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init(context);
    }

    private void init(Context context) {
        UiUtils.ensureLayoutWidthAndHeight(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LayoutInflater.from(context).inflate(R.layout.item_bvg_trip, this, true);
        mTxvTimeDeparture = (TextView) findViewById(R.id.txv_bvg_trip_time_departure);
        mTxvTimeArrival = (TextView) findViewById(R.id.txv_bvg_trip_time_arrival);
        mTxvNumTrans = (TextView) findViewById(R.id.txv_bvg_trip_num_trans);
        mTxvTimeDuration = (TextView) findViewById(R.id.txv_bvg_trip_time_duration);
        mLLLegs = (LinearLayout) findViewById(R.id.ll_bvg_item_legs);
        mTxvStartDesc = (TextView) findViewById(R.id.txv_bvg_item_start_desc);
    }

    public void setData(Trip data) {
        // Each time is written only when it is present, and emptied otherwise.
        if (data.startDate != null) {
            mTxvTimeDeparture.setText(data.startDate.toString(BVG_TIME_FORMATTER));
        } else {
            mTxvTimeDeparture.setText("");
        }
        if (data.endDate != null) {
            mTxvTimeArrival.setText(data.endDate.toString(BVG_TIME_FORMATTER));
        } else {
            mTxvTimeArrival.setText("");
        }

        // A duration needs both ends, so if either is missing the field is emptied.
        if (data.startDate != null && data.endDate != null) {
            Period p = new Period(data.startDate, data.endDate);
            mTxvTimeDuration.setText(p.toString(BVG_PERIOD_FORMATTER));
        } else {
            mTxvTimeDuration.setText("");
        }

        Leg firstJnyLeg = null;
        int numTrans = 0;
        // Cleared first, since each call appends one icon per leg and would otherwise stack the
        // new icons on the previous trip's.
        mLLLegs.removeAllViews();
        // legList must not be null. Legs are visited in order, so firstJnyLeg ends up as the
        // earliest JNY leg in the list.
        for (Leg leg : data.legList) {
            if (LegType.JNY.equals(leg.type)) {
                numTrans++;
                if (firstJnyLeg == null) {
                    firstJnyLeg = leg;
                }
            }
            // Every leg gets a view, even one with no icon such as a JNY leg without a category,
            // so the row keeps one slot per leg.
            TextView txvIcon = new TextView(mContext);
            UiUtils.ensureMinPaddingDp(txvIcon, 0, 0, 20, 0);
            if (LegType.WALK.equals(leg.type)) {
                txvIcon.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bvg_walk, 0, 0, 0);
            } else if (LegType.JNY.equals(leg.type) && leg.category != null) {
                txvIcon.setCompoundDrawablesWithIntrinsicBounds(leg.category.drawableResId, 0, 0, 0);

            }
            mLLLegs.addView(txvIcon);
        }
        // Changes are rides minus one. Three JNY legs give 2 and one gives 0, and a trip with only
        // walking legs also shows 0 rather than -1.
        mTxvNumTrans.setText(Integer.toString(numTrans != 0 ? numTrans - 1 : 0));
        if (firstJnyLeg != null) {
            // This names where the first ride starts, not where the trip's first leg starts, since
            // that leg may be a walk.
            mTxvStartDesc.setText(getContext().getString(R.string.departure) + " " + firstJnyLeg.nameOrigin);
        } else {
            mTxvStartDesc.setText("");
        }
    }

}
