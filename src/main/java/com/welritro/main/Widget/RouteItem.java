/*
 * One stop of a route line: a city label between a left and a right connector line from
 * view_routeitem. The type passed to the constructor hides the left line for -1, the right line
 * for 1, and keeps both otherwise.
 */
package com.welritro.main.Widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritro.main.DataType.Route;
import com.welritro.main.R;

public class RouteItem extends LinearLayout {

    int type;

    public RouteItem(Context context, int type) {
        super(context);
        // type must be set before init, which reads it to choose which lines show.
        this.type = type;
        init();
    }

    View left;
    View right;
    TextView text;

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_routeitem, this);
        left = findViewById(R.id.routeItemLeftLine);
        right = findViewById(R.id.routeItemRightLine);
        text = (TextView) findViewById(R.id.routeItemText);
        if (type == -1) {
            left.setVisibility(View.INVISIBLE);
            right.setVisibility(View.VISIBLE);
        }
        else if (type == 1) {
            left.setVisibility(View.VISIBLE);
            right.setVisibility(View.INVISIBLE);
        }
        else {
            left.setVisibility(View.VISIBLE);
            right.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Text size shrinks with the city name's length: under 5 characters 13, exactly 5 characters
     * 11, more than 5 characters 9. For example, "Paris" gets 11. A null route changes nothing.
     */
    public void setRoute(Route route) {
        if (route != null) {
            if (route.city.length() == 5)
                text.setTextSize(11.0f);
            else if (route.city.length() > 5)
                text.setTextSize(9.0f);
            else
                text.setTextSize(13.0f);
            text.setText(route.city);
        }
    }
}
