/*
 * Shows one preview row with a title, a description and an image taken from a PreviewListItem. The
 * row inflates its layout into itself, sizes to its content and hides when given no item.
 */
package com.welritro.main.Widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritro.main.DataType.PreviewListItem;
import com.welritro.main.R;

public class PreviewProductItem extends LinearLayout{

	private TextView title;
	private TextView body;
	private ProgressAsyncImageView image;
	public PreviewProductItem(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_preview_product_item, this);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(lp);
		title = (TextView) findViewById(R.id.PreviewProductViewItemTitle);
		body = (TextView) findViewById(R.id.PreviewProductViewItemBody);
		image = (ProgressAsyncImageView)findViewById(R.id.PreviewProductViewItemImage);
		image.setShowShadow(false);
	}
	
	public void setPreview(PreviewListItem preview) {
		if(preview == null){
			// A later non-null preview sets the row visible again, so a row hidden here
			// is shown once it receives a preview.
			this.setVisibility(GONE);
		} else {
			// Each non-null preview overwrites the title and the description, so a reused row
			// keeps no text from an earlier item.
			this.setVisibility(VISIBLE);
			title.setText(preview.mroutingcn);
			body.setText(preview.des);
			image.setImage(preview.imageUrl);
		}
	}
}
