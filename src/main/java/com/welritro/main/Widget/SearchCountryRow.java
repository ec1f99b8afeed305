/*
 * A row of five SearchCountry slots from view_search_country_row. Every slot starts invisible, and
 * setCountry fills and shows one slot at a time.
 */
package com.welritro.main.Widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.welritro.main.DataType.DesCountry;
import com.welritro.main.R;

public class SearchCountryRow extends LinearLayout{
    public SearchCountryRow(Context context) {
        super(context);
        init();
    }
    SearchCountry[] searchCountryList;

    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.view_search_country_row, this);
        searchCountryList=new SearchCountry[5];
        searchCountryList[0] = (SearchCountry) findViewById(R.id.searchCountryRowSearchCountryView1);
        searchCountryList[1] = (SearchCountry) findViewById(R.id.searchCountryRowSearchCountryView2);
        searchCountryList[2] = (SearchCountry) findViewById(R.id.searchCountryRowSearchCountryView3);
        searchCountryList[3] = (SearchCountry) findViewById(R.id.searchCountryRowSearchCountryView4);
        searchCountryList[4] = (SearchCountry) findViewById(R.id.searchCountryRowSearchCountryView5);
        for(int i=0;i<5;i++){
            // INVISIBLE rather than GONE keeps the empty slots' space, so filled slots keep their
            // positions in the row.
            searchCountryList[i].setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Indexes outside 0 to 4 are ignored. Filling a slot again replaces its data.
     */
    public void setCountry(int i,DesCountry desCountry){
        if(i<5&&i>=0){
            searchCountryList[i].setDesCountry(desCountry);
            searchCountryList[i].setVisibility(View.VISIBLE);
        }
    }
}
