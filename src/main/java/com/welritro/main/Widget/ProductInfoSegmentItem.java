/*
 * Shows one leg of a product itinerary as a row. The constructor inflates the layout and shows the
 * position number. Callers then add TravelSegment objects with addSegment and call changeText to
 * fill the row. changeText uses the first segment for the departure date, time, weekday and city,
 * and the last segment for the arrival time and city. It derives the total duration, the transfer
 * label and the airline display from the whole list, so segments must be added in travel order.
 */
package com.welritro.main.Widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritro.main.DataType.TravelSegment;
import com.welritro.main.R;
import com.welritro.main.Util.Constance;

import java.text.ParseException;
import java.util.LinkedList;

public class ProductInfoSegmentItem extends LinearLayout {
    /**
     * Indexed by Date.getDay(), which returns 0 for Sunday through 6 for Saturday, so element 0 is
     * Sunday.
     */
    final String[] WEEK_DAY_ARRAY = new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    /**
     * Name and logo shown in place of a single airline when hasMultiAirline finds more than one
     * carrier among the segments.
     */
    private static String mul_airline_name = "多家航空公司";
    private static String mul_airline_logo = "http://pic.tripsite.example/pics/important/remote_file/channel_180/multi.png!cl32";

    private TextView index;
    private TextView date;
    private TextView weekday;
    private TextView time;
    private TextView airline;
    private TextView dcity;
    private TextView acity;
    private TextView tcity;
    private TextView startTime;
    private TextView endTime;
    private TextView plusDay;
    private ImageView line;
    private WeilverAsyncImageView airlineLogo;

    /**
     * Segments of this leg in the order they were added; the first stands for departure and the
     * last for arrival.
     */
    LinkedList<TravelSegment> segmentList;

    public ProductInfoSegmentItem(Context context, int position) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.view_product_info_segment_item, this);

        index = (TextView) findViewById(R.id.ProductInfoSegmentItemIndex);
        date = (TextView) findViewById(R.id.ProductInfoSegmentItemDate);
        weekday = (TextView) findViewById(R.id.ProductInfoSegmentItemWeekday);
        time = (TextView) findViewById(R.id.ProductInfoSegmentItemTime);
        airline = (TextView) findViewById(R.id.ProductInfoSegmentItemAirline);
        dcity = (TextView) findViewById(R.id.ProductInfoSegmentItemDCity);
        acity = (TextView) findViewById(R.id.ProductInfoSegmentItemACity);
        tcity = (TextView) findViewById(R.id.ProductInfoSegmentItemTCity);
        startTime = (TextView) findViewById(R.id.ProductInfoSegmentItemDTime);
        endTime = (TextView) findViewById(R.id.ProductInfoSegmentItemATime);
        plusDay = (TextView) findViewById(R.id.ProductInfoSegmentItemPlus);
        line = (ImageView) findViewById(R.id.ProductInfoSegmentItemLine);
        airlineLogo = (WeilverAsyncImageView) findViewById(R.id.ProductInfoSegmentItemAirlineLogo);
        // The position is shown exactly as passed in, with no offset added.
        index.setText(Integer.toString(position));

        segmentList = new LinkedList<TravelSegment>();
    }

    public void addSegment(TravelSegment segment) {
        segmentList.add(segment);
    }

    /**
     * Does nothing when no segment was added. A ParseException on a time string skips the rest of
     * the date and time fields in the try block, but the airline, city, duration and transfer
     * parts below still run.
     */
    public void changeText() {
        if (segmentList.size() > 0) {
            try {
                date.setText(Constance.SDF_MM_DD.format(Constance.sdf.parse(segmentList.getFirst().departtime)));
                startTime.setText(Constance.SDF_hh_mm.format(Constance.sdf.parse(segmentList.getFirst().departtime)));
                endTime.setText(Constance.SDF_hh_mm.format(Constance.sdf.parse(segmentList.getLast().arrivetime)));

                // The plus-day marker appears when departure and arrival fall on different
                // calendar days as formatted by SDF_y_m_d, for example a flight that leaves late
                // in the evening and lands after midnight.
                if (Constance.SDF_y_m_d.format(Constance.sdf.parse(segmentList.getFirst().departtime)).equals(Constance.SDF_y_m_d.format(Constance.sdf.parse(segmentList.getLast().arrivetime)))) {
                    plusDay.setVisibility(View.GONE);
                } else {
                    plusDay.setVisibility(View.VISIBLE);
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (hasMultiAirline()) {
                airlineLogo.setImage(mul_airline_logo);
                airline.setText(mul_airline_name);
            } else {
                airlineLogo.setImage(segmentList.getFirst().airlineLogo);
                airline.setText(segmentList.getFirst().airlineName);
            }

            weekday.setText(getWeekDay(segmentList.getFirst().departtime));
            dcity.setText(segmentList.getFirst().departCityName);
            acity.setText(segmentList.getLast().arriveCityName);
            time.setText(getTotalMinString(getTotalMin()));

            // With more than one segment the row shows the transfer line image and a transfer
            // label. INVISIBLE rather than GONE keeps the transfer field's space in a direct row.
            if (segmentList.size() > 1) {
                line.setImageResource(R.drawable.line_trans);
                tcity.setText(getTransName());
                tcity.setVisibility(View.VISIBLE);
            } else {
                line.setImageResource(R.drawable.line_dire);
                tcity.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Splits the minutes into hours and remaining minutes, each padded to two digits. For example,
     * 125 gives 2 and 5, so the text is "约02小时05分". Totals of zero or less give an empty string,
     * and hours above 99 print in full.
     */
    private String getTotalMinString(int total_min) {
        String result_text = "";

        if (total_min > 0) {
            int total_hour = total_min / 60;
            int total_mins = total_min - total_hour * 60;

            result_text = "约" +
                    (total_hour > 9 ? "" : "0") + total_hour + "小时" +
                    (total_mins > 9 ? "" : "0") + total_mins + "分";
        }

        return result_text;
    }

    /**
     * Adds each segment's flight_mins. For every segment after the first it also adds the stay
     * that getStayMin returns against the previous segment. For example, flights of 90 and 60
     * minutes with a 45-minute stay give 195.
     */
    private int getTotalMin() {
        int total = 0;

        if (segmentList != null) {
            for (int i = 0; i < segmentList.size(); ++i) {
                total += segmentList.get(i).flight_mins;
                if (i != 0)
                    total += segmentList.get(i).getStayMin(segmentList.get(i - 1));
            }
        }

        return total;
    }

    /**
     * With exactly two segments this names the single transfer city, which is the first segment's
     * arrival. Otherwise it gives the transfer count, so three segments give "2次中转". It is only
     * called when there are at least two segments.
     */
    private String getTransName() {
        return segmentList.size() == 2 ? segmentList.get(0).arriveCityName : segmentList.size() - 1 + "次中转";
    }

    /**
     * Compares each later segment's airline code with the first, ignoring case, and stops at the
     * first difference. A single segment is never treated as multi-airline.
     */
    private boolean hasMultiAirline() {
        boolean hasMultiAirline = false;

        if (segmentList.size() > 1) {
            String airline = segmentList.getFirst().airline;
            for (int i = 1; i < segmentList.size(); ++i) {
                if (!airline.equalsIgnoreCase(segmentList.get(i).airline)) {
                    hasMultiAirline = true;
                    break;
                }
            }
        }

        return hasMultiAirline;
    }

    /**
     * Returns an empty string for null or unparseable input.
     */
    private String getWeekDay(String dateStr) {
        if (dateStr != null) {
            try {
                int day_num = Constance.sdf.parse(dateStr).getDay();

                if (day_num >= 0 && day_num <= 6)
                    return WEEK_DAY_ARRAY[day_num];
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return "";
    }
}
