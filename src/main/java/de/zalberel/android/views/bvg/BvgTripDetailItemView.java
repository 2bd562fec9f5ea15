/*
 * Renders one leg of a trip as a card: a colored header for the leg's kind, departure and arrival
 * times and places, and an optional waiting time before the next leg. Walking legs get a walk icon
 * and a locate button. Other legs show their name and take their color and label from their
 * category, or get a gray header with no label when they have none. Taps on the locate button and
 * on its surrounding row both go to a single OnLocateClickListener, which the owner sets
 * separately and may leave unset.
 */
package de.zalberel.android.views.bvg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.zalberel.android.R;
import de.zalberel.android.models.bvg.Leg;
import de.zalberel.android.models.bvg.LegType;
import de.zalberel.android.util.UiUtils;

import org.joda.time.Duration;
import org.joda.time.Interval;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class BvgTripDetailItemView extends LinearLayout implements View.OnClickListener {

    /**
     * Prints only hour and minute in 24-hour form, so a departure at 14:07:30 shows as 14:07.
     */
    private static final DateTimeFormatter BVG_TIME_FORMATTER = DateTimeFormat.forPattern("HH:mm");
    private TextView mTxvDepartureTime;
    private TextView mTxvDeparturePlace;
    private TextView mTxvArrivalTime;
    private TextView mTxvArrivalPlace;
    private TextView mTxvLegType;
    private TextView mTxvLegName;
    private TextView mTxvLegsInterval;
    private ImageButton mImgBtnLocate;
    private LinearLayout mLayoutLegType;
    private LinearLayout mLlLocate;

    private ImageView mImvTripType;
    private OnLocateClickListener mOnLocateClickListener;

    public BvgTripDetailItemView(Context context) {
        super(context);
        init(context);
    }

    public BvgTripDetailItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BvgTripDetailItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates item_bvg_trip_detail into this vertical layout and caches its children. Both locate
     * views get this object as their click listener, so onClick must tell them apart by id.
     */
    private void init(Context context) {
        setOrientation(VERTICAL);
        UiUtils.ensureLayoutWidth(this, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LayoutInflater.from(context).inflate(R.layout.item_bvg_trip_detail, this, true);

        mLayoutLegType = (LinearLayout) findViewById(R.id.layout_leg_type);
        mImvTripType = (ImageView) findViewById(R.id.imv_trip_type);
        mTxvLegType = (TextView) findViewById(R.id.txv_trip_type);
        mTxvDepartureTime = (TextView) findViewById(R.id.txv_trip_departure_time);
        mTxvDeparturePlace = (TextView) findViewById(R.id.txv_trip_departure_place);
        mImgBtnLocate = (ImageButton) findViewById(R.id.img_btn_locate_trip);
        mLlLocate = (LinearLayout) findViewById(R.id.ll_locate_trip);
        mTxvArrivalTime = (TextView) findViewById(R.id.txv_trip_arrival_time);
        mTxvArrivalPlace = (TextView) findViewById(R.id.txv_trip_arrival_place);
        mTxvLegName = (TextView) findViewById(R.id.txv_leg_name);
        mTxvLegsInterval = (TextView) findViewById(R.id.txv_legs_interval);

        mImgBtnLocate.setOnClickListener(this);
        mLlLocate.setOnClickListener(this);
    }

    /**
     * Rebinds every child on each call, so a reused view keeps nothing from its last leg. nextLeg
     * may be null for the last leg of a trip. leg must not be null, and a non-walking leg needs a
     * non-null name because the name is trimmed.
     */
    public void setData(Leg leg, Leg nextLeg) {

        if (leg.type == LegType.WALK) {
            mLayoutLegType.setBackgroundColor(getContext().getResources().getColor(R.color.bvg_walk));
            mImvTripType.setImageResource(R.drawable.ic_bvg_walk_header);
            mTxvLegType.setText(R.string.running);
            mImvTripType.setVisibility(VISIBLE);
            mImgBtnLocate.setVisibility(VISIBLE);
            mTxvLegName.setVisibility(GONE);
        } else {
            // Non-walking legs hide the icon and the locate button and show the name instead, the
            // reverse of the walk branch. Both branches set all three views, so reuse cannot leave
            // a mix of the two states.
            mImvTripType.setVisibility(GONE);
            mImgBtnLocate.setVisibility(GONE);
            mTxvLegName.setVisibility(VISIBLE);
            mTxvLegName.setText(leg.name.trim());
            if (leg.category != null) {
                mLayoutLegType.setBackgroundColor(getContext().getResources().getColor(leg.category.colorResId));
                mTxvLegType.setText(getContext().getString(leg.category.stringResId));
            } else {
                mTxvLegType.setText("");
                mLayoutLegType.setBackgroundColor(getContext().getResources().getColor(R.color.app_gray));
            }
        }

        // A missing time empties the field rather than keeping the text from a previous bind.
        if (leg.dateTimeOrigin != null) {
            mTxvDepartureTime.setText(leg.dateTimeOrigin.toString(BVG_TIME_FORMATTER));
        } else {
            mTxvDepartureTime.setText("");
        }
        mTxvDeparturePlace.setText(leg.nameOrigin);
        if (leg.dateTimeDest != null) {
            mTxvArrivalTime.setText(leg.dateTimeDest.toString(BVG_TIME_FORMATTER));
        } else {
            mTxvArrivalTime.setText("");
        }
        mTxvArrivalPlace.setText(leg.nameDest);

        // Calculate the interval between two legs
        mTxvLegsInterval.setVisibility(GONE);
        // The gap is shown only when both legs carry the needed times and the gap reaches a whole
        // minute. Otherwise it stays hidden from the line above.
        if (nextLeg != null && leg.dateTimeDest != null && nextLeg.dateTimeOrigin != null) {
            // Joda's Interval rejects an end before its start, so this relies on the next leg not
            // departing before this one arrives.
            Interval interval = new Interval(leg.dateTimeDest, nextLeg.dateTimeOrigin);
            Duration duration = interval.toDuration();
            // getStandardMinutes truncates. An arrival at 10:05 and a next departure at 10:12 give
            // 7, shown as 7 followed by the min_time_for_change text, while a 50-second gap gives
            // 0 and shows nothing.
            if (duration.getStandardMinutes() >= 1) {
                mTxvLegsInterval.setVisibility(VISIBLE);
                mTxvLegsInterval.setText(duration.getStandardMinutes() + " " + getContext().getString(R.string.min_time_for_change));
            }
        }
    }

    public void setOnLocateClickListener(OnLocateClickListener onLocateClickListener) {
        mOnLocateClickListener = onLocateClickListener;
    }

    @Override
    public void onClick(View v) {
        // Both ids lead to the same callback, and a null listener makes the tap do nothing.
        switch (v.getId()) {
            case R.id.ll_locate_trip: {

                if (mOnLocateClickListener != null) {
                    mOnLocateClickListener.onLocateClicked();
                }
            }
            break;
            case R.id.img_btn_locate_trip: {
                if (mOnLocateClickListener != null) {
                    mOnLocateClickListener.onLocateClicked();
                }
            }
            break;
        }
    }


    /**
     * The callback carries no argument, so the owner must know which leg this view shows.
     */
    public interface OnLocateClickListener {

        void onLocateClicked();
    }
}
