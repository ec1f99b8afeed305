/*
 * Edits the user's name, phone and email through UserContactApi: it loads them whenever the view
 * becomes visible and sends them when the save control is tapped. Loading and saving both show the
 * host activity's progress dialog before the request and hide it in both callbacks, so the context
 * must be a WeilverActivity. The three EditText fields are the only state that loading and saving
 * share.
 */
package com.welritro.main.Widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welritro.main.Activity.MainActivity;
import com.welritro.main.Activity.WeilverActivity;
import com.welritro.main.Page.API;
import com.welritro.main.Page.OnGetDataListener;
import com.welritro.main.Page.UserContactApi;
import com.welritro.main.R;

public class PersonalInfoView extends MainSubView{
	View save;
	EditText name;
	EditText phone;
	EditText email;

	public PersonalInfoView(MainActivity context) {
		super(context);
	}
	
	@Override
	protected void init() {
		super.init();
		this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		LayoutInflater.from(getContext()).inflate(R.layout.view_personal_info, this);
		// menu is inherited from MainSubView and can only be found after the inflate call.
		menu = findViewById(R.id.PersonalInfoViewMenu);
		save = findViewById(R.id.PersonalInfoViewSave);
		name = (EditText)findViewById(R.id.PersonalInfoViewNameInput);
		phone = (EditText)findViewById(R.id.PersonalInfoViewPhoneInput);
		email = (EditText)findViewById(R.id.PersonalInfoViewEmailInput);
		save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Saving runs first and the keyboard is hidden afterwards, so it closes even when
				// the phone check rejects the input.
				save();
				InputMethodManager imm = ( InputMethodManager ) getContext().getSystemService( Context.INPUT_METHOD_SERVICE );
				imm.hideSoftInputFromWindow( getWindowToken(), 0 );
			}
		});
	}
	
	private void save() {
		final String sName = name.getText().toString();
		final String sPhone = phone.getText().toString();
		String sEmail = email.getText().toString();
		// An empty phone passes. Any other value must be exactly 11 characters, with no digit
		// check, so a 10-character number is rejected with a toast and nothing is sent. Name and
		// email are not checked.
		if(sPhone.length() > 0 && sPhone.length() != 11){
			Toast.makeText(getContext(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
		} else {
			UserContactApi api = new UserContactApi(getContext());
			api.setUpdate(sName, sPhone, sEmail);
			api.setOnGetDataListener(new OnGetDataListener() {

				@Override
				public void onGetDataSuccess(API api, String msg) {
					Toast.makeText(getContext(), "更新成功", Toast.LENGTH_SHORT).show();
					((WeilverActivity)getContext()).hideProgressDialog();
				}

				@Override
				public void onGetDataFailed(int error, String msg) {
					Toast.makeText(getContext(), msg + "error" + error, Toast.LENGTH_SHORT).show();
					((WeilverActivity)getContext()).hideProgressDialog();
				}
			});
			((WeilverActivity)getContext()).showProgressDialog(null);
			// The request starts only after its listener is set and the dialog is shown, so either
			// callback can close that dialog.
			api.getData();
		}
	}
	
	@Override
	public void setVisibility(int v) {
		super.setVisibility(v);
		// Showing the view reloads the fields from the server, which replaces any edits that were
		// not saved.
		if(v == View.VISIBLE)
			refresh();
	}

	@Override
	public void refresh() {
		if(getVisibility() == View.VISIBLE) {
			((WeilverActivity)getContext()).showProgressDialog(null);
			UserContactApi api = new UserContactApi(getContext());
			api.setOnGetDataListener(new OnGetDataListener() {

				@Override
				public void onGetDataSuccess(API api, String msg) {
					// A null value, or the text "null" in any letter case, empties the field
					// instead of showing that text.
					if(((UserContactApi)api).name != null && !"null".equalsIgnoreCase(((UserContactApi)api).name))
						name.setText(((UserContactApi)api).name);
					else
						name.setText("");
					if(((UserContactApi)api).phonenumber != null && !"null".equalsIgnoreCase(((UserContactApi)api).phonenumber))
						phone.setText(((UserContactApi)api).phonenumber);
					else
						phone.setText("");
					if(((UserContactApi)api).email != null && !"null".equalsIgnoreCase(((UserContactApi)api).email))
						email.setText(((UserContactApi)api).email);
					else
						email.setText("");
					((WeilverActivity)getContext()).hideProgressDialog();
				}

				@Override
				public void onGetDataFailed(int error, String msg) {
					// On failure the fields keep their old contents. The toast joins the message,
					// the word error and the code, so "timeout" and 500 give "timeouterror500".
					Toast.makeText(getContext(), msg + "error" + error, Toast.LENGTH_SHORT).show();
					((WeilverActivity)getContext()).hideProgressDialog();
				}
			});
			api.getData();
		}
	}

}
