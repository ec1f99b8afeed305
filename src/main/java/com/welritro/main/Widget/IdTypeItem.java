/*
 * Inflates view_id_type_item into this row and binds one IdType to it: the name, the number unless
 * it is missing, and a check mark that shows only for a selected type.
 */
package com.welritro.main.Widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritro.main.DataType.IdType;
import com.welritro.main.R;

public class IdTypeItem extends LinearLayout {
	
	private TextView name;
	private TextView num;
	private View checked;

	public IdTypeItem(Context context) {
		super(context);
		
		initView();
	}
	
	private void initView(){
		LayoutInflater.from(getContext()).inflate(R.layout.view_id_type_item, this);
		name = (TextView)findViewById(R.id.IdTypeItemViewName);
		num = (TextView)findViewById(R.id.IdTypeItemViewNum);
		checked = findViewById(R.id.IdTypeItemViewChecked);
		// The check mark starts hidden, and setIdType sets it again on each bind, so a reused row
		// never keeps an old selection.
		checked.setVisibility(View.INVISIBLE);
	}
	
	public void setIdType(IdType idType){
		name.setText(idType.name);
		// A null number, or the text "null" in any letter case, is shown as empty text, so the row
		// never prints the word null.
		if(idType.number != null && !"null".equalsIgnoreCase(idType.number)){
			num.setText(idType.number);
		}else{
			num.setText("");
		}
		if(idType.selected){
			checked.setVisibility(View.VISIBLE);
		}else{
			checked.setVisibility(View.INVISIBLE);
		}
	}

}
