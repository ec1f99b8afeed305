/*
 * Lets the user create a new passenger or edit an existing one, then saves it through TravelerApi.
 * onCreate reads the intent to choose new or edit mode and a Pasenger, using default values when
 * none parses. It fills the views from that Pasenger and then wires the clicks. Country and ID
 * type come back from selection screens through onActivityResult and are held in hidden text
 * views. On Finish, checkInput validates the fields, getEditPasenger copies every view back into
 * the same Pasenger, and a successful save sets RESULT_FINISH and closes the screen; a failed save
 * only shows a toast.
 */
package com.welritro.main.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welritro.main.DataType.CountryType;
import com.welritro.main.DataType.IdType;
import com.welritro.main.DataType.Pasenger;
import com.welritro.main.Page.API;
import com.welritro.main.Page.OnGetDataListener;
import com.welritro.main.Page.TravelerApi;
import com.welritro.main.R;
import com.welritro.main.Util.Constance;
import com.welritro.main.Widget.WeilverAlertDialogBuilder;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PasengerEditActivity extends WeilverActivity implements
		View.OnClickListener {

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int REQUEST_ID_SELECT = 1;
	private static final int REQUEST_COUNTRY_SELECT = 2;

	/**
	 * Values of the "MODE" int extra; edit mode also reads a "pasenger" JSON string extra and
	 * turns the save into an update of that travelerId.
	 */
	public static final int MODE_NEW = 1;

	public static final int MODE_EDIT = 2;

	/**
	 * Result codes for the caller; PasengerListActivity reloads its list on RESULT_FINISH.
	 */
	public static final int RESULT_CANCEL = 0;
	public static final int RESULT_FINISH = 1;

	private int mode;
	private Pasenger pasenger;

	private ImageView iFemale;
	private ImageView iMale;
	private TextView tFemale;
	private TextView tMale;
	private EditText eLastName;
	private EditText eFirstName;
	private TextView tIdTypeName;
	private EditText eIdNum;
	private TextView tCountryName;
	private TextView tBirth;

	private TextView tCountryCode;
	private TextView tIdCode;

	private View vCancel;
	private TextView tTitle;
	private View vFinish;

	private View vIdSelect;
	private View vCountrySelect;
	private View vFemale;
	private View vMale;
	private View nameInputExplain;
	private View nameQuestion;

	private View vBirthSelect;

	protected boolean needLogin = true;

	/**
	 * 0 means no gender chosen, 1 male, 2 female; only setGender writes it and getGender turns it
	 * back into a string.
	 */
	private int gender = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pasenger_edit);
		getIntentParams();
		// Set before anything else, so leaving by back or Cancel reports cancel unless a
		// successful save replaces it.
		setResult(RESULT_CANCEL);
		findView();
		setView();
		setListener();
	}

	private void getIntentParams() {
		mode = MODE_NEW;
		Intent intent = getIntent();
		// An intent that carries a data URI skips the extras and stays in new mode.
		if (intent.getDataString() != null) {
		} else {
			if (intent.getExtras().getInt("MODE") == MODE_EDIT) {
				mode = MODE_EDIT;
				try {
					pasenger = Pasenger
							.parse(new JSONObject(intent.getExtras().getString(
									"pasenger")));
				} catch (JSONException e) {
					e.printStackTrace();
					// On malformed JSON the new-passenger defaults below are used.
					pasenger = null;
				}
			}
		}

		// Defaults for a new passenger: empty name, ID number, birth date and gender, plus a
		// preset country and ID type, each stored as a code and display-name pair.
		if (pasenger == null) {
			pasenger = new Pasenger();
			pasenger.gender = "";
			pasenger.birth = "";
			pasenger.countryCode = "CN";
			pasenger.countryName = "中国大陆";
			pasenger.firstName = "";
			pasenger.lastName = "";
			pasenger.id_number = "";
			pasenger.id_type = "HZ";
			pasenger.id_typeName = "护照";
		}

	}

	private void findView() {
		vCancel = findViewById(R.id.PasengerEditAcitivityCancel);
		vFinish = findViewById(R.id.PasengerEditAcitivityFinish);
		tTitle = (TextView) findViewById(R.id.PasengerEditAcitivityTitle);
		vIdSelect = findViewById(R.id.PasengerEditActivityIdSelect);
		vCountrySelect = findViewById(R.id.PasengerEditActivityCountrySelect);
		vFemale = findViewById(R.id.PasengerEditActivityFemaleBtn);
		vMale = findViewById(R.id.PasengerEditActivityMaleBtn);

		iFemale = (ImageView) findViewById(R.id.PasengerEditActivityFemaleImage);
		iMale = (ImageView) findViewById(R.id.PasengerEditActivityMaleImage);

		tFemale = (TextView) findViewById(R.id.PasengerEditActivityFemaleText);
		tMale = (TextView) findViewById(R.id.PasengerEditActivityMaleText);

		vBirthSelect = findViewById(R.id.PasengerEditActivityBirthSelect);

		eLastName = (EditText) findViewById(R.id.PasengerEditActivityLastNameInput);
		eFirstName = (EditText) findViewById(R.id.PasengerEditActivityFirstNameInput);

		tIdTypeName = (TextView) findViewById(R.id.PasengerEditActivityIdTypeName);
		eIdNum = (EditText) findViewById(R.id.PasengerEditActivityIdNumInput);
		tCountryName = (TextView) findViewById(R.id.PasengerEditActivityCountryName);
		tBirth = (TextView) findViewById(R.id.PasengerEditActivityBirth);

		tCountryCode = (TextView) findViewById(R.id.PasengerEditActivityCountryCode);
		tIdCode = (TextView) findViewById(R.id.PasengerEditActivityIdType);
		
		nameInputExplain = findViewById(R.id.PasengerEditNameInputExplain);
		nameQuestion = findViewById(R.id.PasengerEditActivityNameQuestion);

	}

	private void setView() {
		eLastName.setText(pasenger.lastName);
		eFirstName.setText(pasenger.firstName);
		tIdTypeName.setText(pasenger.id_typeName);
		eIdNum.setText(pasenger.id_number);
		tCountryName.setText(pasenger.countryName);
		tBirth.setText(pasenger.birth);
		tCountryCode.setText(pasenger.countryCode);
		tIdCode.setText(pasenger.id_type);

		// The code views only carry the selected codes for getEditPasenger, so they stay in the
		// layout but hidden.
		tCountryCode.setVisibility(View.INVISIBLE);
		tIdCode.setVisibility(View.INVISIBLE);

		// Any stored value other than male or female (case-insensitive), including the empty
		// default, leaves both buttons unselected.
		setGender(pasenger.gender);
		nameInputExplain.setVisibility(View.GONE);
		
	}

	/**
	 * Updates the gender field and restyles both buttons so that only the chosen one gets the
	 * highlight text color, the "_on" icon and the gray background; unknown input resets both
	 * buttons.
	 */
	private void setGender(String g) {
		if ("female".equalsIgnoreCase(g)) {
			gender = 2;
			tMale.setTextColor(getResources().getColor(R.color.TextGray));
			iMale.setImageResource(R.drawable.male);
			vMale.setBackgroundColor(getResources().getColor(R.color.WHITE));

			tFemale.setTextColor(getResources().getColor(
					R.color.GLOBAL_TITLE_BUTTON_COLOR));
			iFemale.setImageResource(R.drawable.female_on);
			vFemale.setBackgroundColor(getResources().getColor(
					R.color.GRAY_BACKGROUND));

		} else if ("male".equalsIgnoreCase(g)) {
			gender = 1;
			tFemale.setTextColor(getResources().getColor(R.color.TextGray));
			tMale.setTextColor(getResources().getColor(
					R.color.GLOBAL_TITLE_BUTTON_COLOR));
			iMale.setImageResource(R.drawable.male_on);
			iFemale.setImageResource(R.drawable.female);

			vMale.setBackgroundColor(getResources().getColor(
					R.color.GRAY_BACKGROUND));
			vFemale.setBackgroundColor(getResources().getColor(R.color.WHITE));

		} else {
			gender = 0;
			tFemale.setTextColor(getResources().getColor(R.color.TextGray));
			tMale.setTextColor(getResources().getColor(R.color.TextGray));

			iMale.setImageResource(R.drawable.male);
			iFemale.setImageResource(R.drawable.female);

			vMale.setBackgroundColor(getResources().getColor(R.color.WHITE));
			vFemale.setBackgroundColor(getResources().getColor(R.color.WHITE));
		}
	}

	private void setListener() {
		vCancel.setOnClickListener(this);
		vFinish.setOnClickListener(this);

		vIdSelect.setOnClickListener(this);
		vCountrySelect.setOnClickListener(this);

		vMale.setOnClickListener(this);
		vFemale.setOnClickListener(this);

		vBirthSelect.setOnClickListener(this);
		
		nameQuestion.setOnClickListener(this);
		nameInputExplain.setOnClickListener(this);

		// Names are converted to upper case when the input loses focus
		View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs only when a name field loses focus, e.g. "li" becomes "LI".
				if (!hasFocus) {
					((EditText) v).setText(((EditText) v).getText().toString()
							.toUpperCase());
				}
			}
		};
		eLastName.setOnFocusChangeListener(focusChangeListener);
		eFirstName.setOnFocusChangeListener(focusChangeListener);
	}

	@Override
	public void onClick(View v) {
		// The branches are separate ifs that compare view identity, so only the branch for the
		// tapped view does anything.
		if (v == vCancel) {
			setResult(RESULT_CANCEL);
			finish();
		}
		if (v == vFinish) {
			checkSaveAndFinish();
		}
		if (v == vIdSelect) {
			Intent intent = new Intent(this, IdTypeSelectActivity.class);
			intent.putExtra("TravelerId", pasenger.travelerId);
			startActivityForResult(intent, REQUEST_ID_SELECT);
		}
		if (v == vCountrySelect) {
			Intent intent = new Intent(this, CountrySelectActivity.class);
			startActivityForResult(intent, REQUEST_COUNTRY_SELECT);
		}
		if (v == vMale) {
			setGender("male");
		}
		if (v == vFemale) {
			setGender("female");
		}
		if (v == vBirthSelect) {
			showBirthSelect();
		}
		// The question view shows the explanation panel; tapping the panel itself hides it again.
		if(v == nameQuestion){
			nameInputExplain.setVisibility(View.VISIBLE);
		}
		if(v == nameInputExplain){
			nameInputExplain.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens a date picker seeded with the current birth text; the chosen date is formatted with
	 * Constance.SDF_yy_mm_dd into tBirth, which getEditPasenger reads later.
	 */
	private void showBirthSelect() {
		WeilverAlertDialogBuilder
				.get(this)
				.showDatePickerAlertDialog(tBirth.getText().toString(),
						new WeilverAlertDialogBuilder.OnGetDateListener() {

							@Override
							public void onGetDate(Date d) {
								tBirth.setText(Constance.SDF_yy_mm_dd.format(d));
							}
						}, true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 2 from the child screen is applied; any other code leaves the current
		// selection as it is.
		if (requestCode == REQUEST_ID_SELECT
				&& resultCode == 2) {
			try {
				// Missing extras or bad JSON are caught and logged, so the previous selection
				// stays.
				IdType idType = IdType.parse(new JSONObject(data.getExtras()
						.getString("IdType")));
				setIdType(idType);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		if (requestCode == REQUEST_COUNTRY_SELECT
				&& resultCode == 2) {
			try {
				CountryType country = CountryType.parse(new JSONObject(data
						.getExtras().getString("CountryType")));
				setCountry(country);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes only to the views and not to pasenger; the change reaches the model when
	 * getEditPasenger copies the views on save.
	 */
	private void setCountry(CountryType country) {
		if (country != null) {
			tCountryName.setText(country.name);
			tCountryCode.setText(country.code);
		}
	}

	private void setIdType(IdType idType) {
		if (idType != null) {
			tIdTypeName.setText(idType.name);
			tIdCode.setText(idType.code);
			// A null number and the literal text "null" are both treated as empty, so the field is
			// cleared instead of showing "null".
			if (idType.number==null||"null".equalsIgnoreCase(idType.number)) {
				eIdNum.setText("");
			} else {
				eIdNum.setText(idType.number);
			}
		}
	}

	/**
	 * Nothing is sent when checkInput fails; its toast has already named the missing field.
	 */
	private void checkSaveAndFinish() {
		if (checkInput()) {
			TravelerApi api = new TravelerApi(this);
			// Edit mode passes the existing travelerId as a string, e.g. 42 becomes "42"; new mode
			// sets no update id.
			if (mode == MODE_EDIT) {
				api.setUpdate(Integer.toString(pasenger.travelerId));
			}

			api.setPasenger(getEditPasenger());
			api.setOnGetDataListener(new OnGetDataListener() {

				@Override
				public void onGetDataSuccess(API api, String retMsg) {
					// setResult has to come before finish so that the list screen receives
					// RESULT_FINISH and reloads.
					PasengerEditActivity.this.setResult(RESULT_FINISH);
					PasengerEditActivity.this.finish();
				}

				@Override
				public void onGetDataFailed(int retCode, String retMsg) {
					// On failure the screen stays open with the user's input and shows the server
					// message with the code appended.
					Toast.makeText(PasengerEditActivity.this,
							retMsg + "error" + retCode, Toast.LENGTH_SHORT)
							.show();
				}
			});

			api.getData();
		}
	}

	/**
	 * Checks last name, first name, ID number, gender and birth date in that order and reports
	 * only the first empty one; country and ID type are not checked here.
	 */
	private boolean checkInput() {
		boolean ret = false;
		if (eLastName.getText().length() == 0) {
			Toast.makeText(this, "姓不能为空", Toast.LENGTH_SHORT).show();
		} else if (eFirstName.getText().length() == 0) {
			Toast.makeText(this, "名不能为空", Toast.LENGTH_SHORT).show();
		} else if (eIdNum.getText().length() == 0) {
			Toast.makeText(this, "证件号不能为空", Toast.LENGTH_SHORT).show();
		} else if (getGender().length() == 0) {
			Toast.makeText(this, "请选择性别", Toast.LENGTH_SHORT).show();
		} else if (tBirth.getText().length() == 0) {
			Toast.makeText(this, "生日不能为空", Toast.LENGTH_SHORT).show();
		} else {
			ret = true;
		}
		return ret;

	}

	/**
	 * Copies the views into the same pasenger object, or into a new one if it is null, so fields
	 * with no view, such as travelerId, keep their loaded values.
	 */
	private Pasenger getEditPasenger() {
		if (pasenger == null) {
			pasenger = new Pasenger();
		}
		pasenger.lastName = eLastName.getText().toString();
		pasenger.firstName = eFirstName.getText().toString();
		pasenger.id_typeName = tIdTypeName.getText().toString();
		pasenger.id_number = eIdNum.getText().toString();
		pasenger.countryName = tCountryName.getText().toString();
		pasenger.gender = getGender();
		pasenger.birth = tBirth.getText().toString();

		// The codes come from the hidden views that setIdType and setCountry update.
		pasenger.id_type = tIdCode.getText().toString();
		pasenger.countryCode = tCountryCode.getText().toString();

		return pasenger;
	}

	/**
	 * Returns "male" or "female", or "" when nothing is selected, which checkInput rejects.
	 */
	private String getGender() {
		String s = "";
		if (gender == 1) {
			s = "male";
		} else if (gender == 2) {
			s = "female";
		}
		return s;
	}

	@Override
	public boolean shoudLogin() {
		return needLogin;
	}
}
