/*
 * A destination tile with an async image and a name, filled by setDesCountry. Clicking opens
 * CountryInfoActivity with the country code when the type is "country", or CityInfoActivity with
 * the city code when it is "city". Any other type only records the statistics event. The tile
 * stays unclickable until data arrives.
 */
package com.welritro.main.Widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritro.main.Activity.CityInfoActivity;
import com.welritro.main.Activity.CountryInfoActivity;
import com.welritro.main.DataType.DesCountry;
import com.welritro.main.R;
import com.welritro.main.Util.WeilverStatistics;

public class SearchCountry extends LinearLayout {

    WeilverAsyncImageView image;
    TextView text;
    View showView;

    public SearchCountry(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        showView = LayoutInflater.from(getContext()).inflate(R.layout.view_search_country, this);
        image = (WeilverAsyncImageView) findViewById(R.id.searchCountryViewImage);
        text = (TextView) findViewById(R.id.searchCountryViewText);
        showView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WeilverStatistics.onEvent(getContext(), "searchcountry", desCountry.name);
                if (desCountry != null) {
                    if (desCountry.type.equals("country")) {
                        Intent intent = new Intent(getContext(), CountryInfoActivity.class);
                        intent.putExtra("code", desCountry.countryCode);
                        getContext().startActivity(intent);
                    }
                    else if (desCountry.type.equals("city")) {
                        Intent intent = new Intent(getContext(), CityInfoActivity.class);
                        intent.putExtra("code", desCountry.cityCode);
                        getContext().startActivity(intent);
                    }
                }
            }
        });
        showView.setClickable(false);
    }

    DesCountry desCountry;
    /**
     * A name longer than 7 characters gets size 8 and is split in two lines at half its length: 9
     * characters break after the fourth. Shorter names use size 9 on one line.
     */
    public void setDesCountry(DesCountry desCountry) {
        this.desCountry = desCountry;
        showView.setClickable(true);
        image.setImage(desCountry.image_url);
        text.setText(desCountry.name);
        if (desCountry.name.length() > 7) {
            text.setTextSize(8.0f);
            if (desCountry.name.length() > 7) {
                String sText = desCountry.name.substring(0, desCountry.name.length() / 2) + "\n" + desCountry.name.substring(desCountry.name.length() / 2);
                text.setText(sText);
            }
        }
        else {
            text.setTextSize(9.0f);
        }
    }
}
