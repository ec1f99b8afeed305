/*
 * A search result row showing a name, an optional second line and a city or country icon. Press
 * feedback and clicks are handled in dispatchTouchEvent instead of the usual click path. It
 * depends on the clickable flag from the overridden setClickable, the listener stored by
 * setOnClickListener, and iconRes, which remembers the icon to restore after a press.
 */
package com.welritro.main.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritro.main.R;

public class SearchCity extends LinearLayout{

	private TextView name;
	private TextView info;
	private ImageView image;
	
	public SearchCity(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

    public SearchCity(Context context)
    {
        super(context);
        init();
    }

    /**
     * Kept so dispatchTouchEvent can call the listener directly.
     */
    private OnClickListener onClickListener;

    /**
     * The icon shown when not pressed; only the city icon has a gray pressed variant.
     */
    private int iconRes=R.drawable.icon_city;

    @Override
    public void setOnClickListener(OnClickListener l){
        super.setOnClickListener(l);
        this.onClickListener=l;
    }
	
	public void init(){
		View view=LayoutInflater.from(getContext()).inflate(R.layout.search_city,this);
		name=(TextView) view.findViewById(R.id.search_city_name);
		info=(TextView) view.findViewById(R.id.search_city_country);
		image=(ImageView) view.findViewById(R.id.search_city_image);
	}
	
	/**
	 * A null name leaves the view unchanged. A null country hides the second line, and a later
	 * call with a country sets its text without showing it again.
	 */
	public void setData(String content,String country){
		if(content!=null){
			name.setText(content);
			if(country ==null){
				info.setVisibility(View.GONE);
			}else{
				info.setText(country);
			}
		}
	}
	
	public void isCity(){
		iconRes=R.drawable.icon_city;
		image.setImageResource(R.drawable.icon_city);
	}

    boolean clickable=false;
    public void isCountry(){
        iconRes=R.drawable.icon_country;
        image.setImageResource(R.drawable.icon_country);
    }

    @Override
    public void setClickable(boolean clickable){
        this.clickable=clickable;
    }

    boolean move=false;
    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // Children get the event first. Returning true keeps the whole gesture coming to this
        // view.
        super.dispatchTouchEvent(event);
        if(clickable){
            if(event.getAction()==MotionEvent.ACTION_DOWN){
                name.setTextColor(getContext().getResources().getColor(R.color.TextDarkGray));
                if(iconRes==R.drawable.icon_city){
                    image.setImageResource(R.drawable.icon_city_gray);
                }
                move=false;
            }else if(event.getAction()==MotionEvent.ACTION_UP&&!move){
                if(onClickListener!=null){
                    onClickListener.onClick(this);
                }
                image.setImageResource(iconRes);
                name.setTextColor(getContext().getResources().getColor(R.color.TextGreen));
            }else{
                move=true;
                image.setImageResource(iconRes);
                name.setTextColor(getContext().getResources().getColor(R.color.TextGreen));
            }
        }
        return true;
    }
}
