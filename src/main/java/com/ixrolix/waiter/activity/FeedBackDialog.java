/*
 * Builds a feedback form at run time from a server-sent template, checks the answers and posts
 * them back for one order. onCreate shows the toolbar and calls getForm, whose POST response goes
 * to updateView. updateView creates one widget per FeedBack inside its Group, hooks up listeners
 * and only then arms the submit button. Choices from radio groups, check boxes and seek bars are
 * written straight into the FeedBack objects, while text answers stay in EditTexts tagged with
 * each field id. On submit, the fields are checked in order, then a confirmation dialog runs
 * saveFeedBack, which reads both sources and closes the screen when the server returns status "1".
 */
package com.ixrolix.waiter.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixrolix.waiter.AppController;
import com.ixrolix.waiter.R;
import com.ixrolix.waiter.common.BuildParams;
import com.ixrolix.waiter.common.Constants;
import com.ixrolix.waiter.common.Preference;
import com.ixrolix.waiter.common.VolleyErrorHelper;
import com.ixrolix.waiter.model.FeedBack;
import com.ixrolix.waiter.model.Group;
import com.ixrolix.waiter.util.TextThumbSeekBar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackDialog extends AppCompatActivity {

	private LinearLayout myLayout;
	private Toolbar toolbar;
	/**
	 * All date fields share this calendar; it is recreated on every focus change, so the picker
	 * always opens on today's date.
	 */
	private Calendar myCalendar;
	/**
	 * The one picker dialog currently on screen, shared by all date fields so it can be dismissed
	 * from the label, cancel and focus-loss paths.
	 */
	private DatePickerDialog datePickerDialog;
	private Button submit;
	private static final String PAYMENT_TYPE = "TYPE";
	private static final String EDIT = "EDIT";
	private static final String DESCRIBABLE_KEY = "loc";
	private Double[] diamentions;
	private String dateFieldId = "";
	/**
	 * Read from the launching intent's "orderId" extra in onCreate and sent unchanged with the
	 * saved feedback.
	 */
	private String orderId = "";

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);

		submit = findViewById(R.id.submit);
		myLayout = findViewById(R.id.mainLayout);
		myLayout.setBackgroundColor(Color.WHITE);
		orderId = getIntent().getStringExtra("orderId");

		toolBar();
		getForm(myLayout);
	}

	/**
	 * Back navigation and the up arrow both just finish the activity; no answers are kept.
	 */
	public void toolBar() {
		toolbar = findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		final TextView mTitle = toolbar.findViewById(R.id.toolbar_title);
		mTitle.setText(getString(R.string.feed_back));

	}

	/**
	 * Writes the picked date into the field as two-digit month, two-digit day and four-digit year,
	 * using a US locale so digits and separators do not vary with the device. Calendar months are
	 * zero-based, so a picker value of 2 prints as "03".
	 */
	private void updateLabel(EditText date, List<Group> groups) {
		String myFormat = "MM/dd/yyyy";
		SimpleDateFormat sdf;
		sdf = new SimpleDateFormat(myFormat, Locale.US);
		date.setText(sdf.format(myCalendar.getTime()));
		date.setSelection(date.getText().toString().length());
		// Turning focusable off and touch-focus back on drops this field's focus but keeps it
		// tappable, so the next tap fires onFocusChange again and reopens the picker.
		date.setFocusable(false);
		getCurrentFocus().clearFocus();

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(date.getWindowToken(), 0);

		if (datePickerDialog != null) {
			datePickerDialog.dismiss();
		}
		date.setFocusableInTouchMode(true);
		clearFocus(groups);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Re-arms every date field except DOB in the same way, so none of them keeps focus after a
	 * pick or cancel. Fields are found by their fieldId tag, which updateView set.
	 */
	private void clearFocus(List<Group> groups) {
		for (Group group : groups) {
			for (FeedBack feedBack : group.getFeedBacks()) {
				if (feedBack.getField_type().equalsIgnoreCase("TEXT")) {
					if (feedBack.getValidation_type().equalsIgnoreCase("Date") && !feedBack.getTag().equalsIgnoreCase("DOB")) {
						EditText date = myLayout.findViewWithTag(feedBack.getFieldId());
						date.setFocusable(false);
						date.setFocusableInTouchMode(true);
					}
				}
			}
		}
	}

	/**
	 * Walks the parsed groups in order and adds a grey header for each, then one row per field.
	 * TEXT fields become EditTexts. OPTIONS fields become a radio group (SINGLE), check boxes
	 * (MULTI) or a seek bar (scale), and scale wins over the select type. The groups list is
	 * captured by the listeners and the submit handler, so the same FeedBack objects hold the
	 * answers until saving.
	 */
	private void updateView(JSONObject response, LinearLayout myLayout) {
		final List<Group> groups = Group.parseForm(response);
		for (Group group : groups) {
			TextView groupName = new TextView(FeedBackDialog.this);
			groupName.setText(group.getGroup_title());
			groupName.setTextColor(Color.BLACK);
			groupName.setPadding(20, 10, 10, 10);
			groupName.setBackgroundColor(Color.LTGRAY);
			groupName.setGravity(Gravity.CENTER_VERTICAL);
			groupName.setTextSize(getResources().getDimension(R.dimen.sp_6));
			LinearLayout.LayoutParams groupParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			groupParams.setMargins(0, 20, 0, 0);
			myLayout.addView(groupName, groupParams);
			for (FeedBack feedBack : group.getFeedBacks()) {
				LinearLayout childLayout = new LinearLayout(FeedBackDialog.this);
				childLayout.setPadding(20, 10, 20, 0);
				childLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				childLayout.setOrientation(LinearLayout.HORIZONTAL);
				// One params object per field; both the row's widget and, for options, its column
				// share it.
				LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				Params.setMargins(0, 20, 0, 0);
				Params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
				if (feedBack.getField_type().equalsIgnoreCase("TEXT")) {
					EditText editText = new EditText(FeedBackDialog.this);
					editText.setTextColor(Color.BLACK);
					editText.setLayoutParams(Params);
					// Starts unfocused so a date field does not open its picker as soon as the
					// form appears.
					editText.setFocusable(false);
					editText.setHint(feedBack.getField_desc());
					editText.setFocusableInTouchMode(true);
					// The fieldId tag is how validation, saving and clearFocus find this EditText
					// again later.
					editText.setTag(feedBack.getFieldId());
					// Name and Mobile are filled from the intent only when the "count" extra is
					// zero or missing, which defaults to 0. The field is locked when the passed
					// value is non-empty, so a known customer name or phone cannot be edited.
					if ((feedBack.getTag().equalsIgnoreCase("Name")) && (getIntent().getIntExtra("count", 0) <= 0)) {
						editText.setText(getIntent().getStringExtra("customerName"));
						if (!(getIntent().getStringExtra("customerName").equalsIgnoreCase(""))) {
							editText.setEnabled(false);
						}
					} else if ((feedBack.getTag().equalsIgnoreCase("Mobile")) && (getIntent().getIntExtra("count", 0) <= 0)) {
						editText.setText(getIntent().getStringExtra("customerPhone"));
						editText.setEms(10);
						if (!(getIntent().getStringExtra("customerPhone").equalsIgnoreCase(""))) {
							editText.setEnabled(false);
						}
					} else {
						editText.setEnabled(true);
					}
					editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
					if (feedBack.getValidation_type().equalsIgnoreCase("NUMBER")) {
						// NUMBER fields get the phone keypad rather than a plain number pad.
						editText.setInputType(InputType.TYPE_CLASS_PHONE);
					} else if (feedBack.getValidation_type().equalsIgnoreCase("Email")) {
						editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
					} else if (feedBack.getValidation_type().equalsIgnoreCase("DATE")) {
						dateFieldId = feedBack.getFieldId();
						// The picker's result goes through updateLabel, which writes into this
						// field's EditText and resets focus on the other date fields.
						final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
												  int monthOfYear, int dayOfMonth) {
								myCalendar.set(Calendar.YEAR, year);
								myCalendar.set(Calendar.MONTH, monthOfYear);
								myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
								updateLabel(editText, groups);
							}

						};
						// The picker opens on focus gain and is dismissed on focus loss, so
						// tapping a date field never brings up the keyboard for typing.
						editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
							@Override
							public void onFocusChange(View v, boolean hasFocus) {
								myCalendar = Calendar.getInstance();
								if (hasFocus) {
									datePickerDialog = new DatePickerDialog(FeedBackDialog.this, date, myCalendar
											.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
											myCalendar.get(Calendar.DAY_OF_MONTH));
									// Only DOB fields are capped at today, so a birth date cannot
									// lie in the future; other date fields accept any date.
									if (feedBack.getTag().equalsIgnoreCase("DOB")) {
										datePickerDialog.getDatePicker().setMaxDate(myCalendar.getTimeInMillis());
									}
									datePickerDialog.show();
									// Cancel is replaced so that closing the picker also clears
									// focus and hides the keyboard. Without that, the field would
									// stay focused and a second tap would not reopen the picker.
									datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											if (which == DialogInterface.BUTTON_NEGATIVE) {
												getWindow().getDecorView().clearFocus();
												editText.setFocusable(false);
												editText.setFocusableInTouchMode(true);
												myLayout.requestFocus();
												clearFocus(groups);
												InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
												imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
												if (datePickerDialog != null) {
													datePickerDialog.dismiss();
												}
											}
										}
									});
								} else {
									if (datePickerDialog != null) {
										datePickerDialog.dismiss();
									}
								}
							}
						});
					}
					childLayout.addView(editText);
					myLayout.addView(childLayout);
				} else if (feedBack.getField_type().equalsIgnoreCase("OPTIONS")) {
					LinearLayout SubchildLayout = new LinearLayout(FeedBackDialog.this);
					SubchildLayout.setLayoutParams(Params);
					SubchildLayout.setOrientation(LinearLayout.VERTICAL);
					LinearLayout.LayoutParams subParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					subParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
					TextView textView = new TextView(FeedBackDialog.this);
					textView.setTextColor(Color.BLACK);
					textView.setText(feedBack.getField_desc());
					textView.setLayoutParams(subParams);
					SubchildLayout.addView(textView);
					// SINGLE choice: one RadioGroup laid out horizontally, one button per option
					// string, in list order.
					if (feedBack.getSelect_type().equalsIgnoreCase("SINGLE") && !feedBack.isScale()) {
						RadioGroup radioGroup = new RadioGroup(FeedBackDialog.this);
						radioGroup.setOrientation(RadioGroup.HORIZONTAL);
						radioGroup.setLayoutParams(Params);
						for (String name : feedBack.getOptionList()) {
							RadioButton radioButton = new RadioButton(FeedBackDialog.this);
							radioButton.setText(name);
							radioGroup.addView(radioButton);
						}
						SubchildLayout.addView(radioGroup);
						childLayout.addView(SubchildLayout);
						myLayout.addView(childLayout);
						radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(RadioGroup group, int checkedId) {
								// Looks for the child whose id equals checkedId and stores its
								// label. When nothing matches, for example after the check is
								// cleared, the earlier selection is kept.
								for (int i = 0; i < group.getChildCount(); i++) {
									RadioButton btn = (RadioButton) group.getChildAt(i);
									if (btn.getId() == checkedId) {
										String selection = btn.getText().toString();
										feedBack.setSelectedSingle(selection);
										return;
									}
								}
							}
						});
					} else if (feedBack.getSelect_type().equalsIgnoreCase("MULTI") && !feedBack.isScale()) {
						// MULTI choice: each check box adds or removes its label in the FeedBack's
						// own selectedMulti list, which saveFeedBack reads later.
						for (String name : feedBack.getOptionList()) {
							CheckBox checkBox = new CheckBox(FeedBackDialog.this);
							checkBox.setText(name);
							checkBox.setOnClickListener(getCheckBoxClickListener(checkBox, feedBack.getSelectedMulti()));
							SubchildLayout.addView(checkBox);
						}
						childLayout.addView(SubchildLayout);
						myLayout.addView(childLayout);
					} else if (feedBack.isScale()) {
						TextThumbSeekBar seekBar = new TextThumbSeekBar(FeedBackDialog.this);
						seekBar.setThumb(ContextCompat.getDrawable(FeedBackDialog.this, R.drawable.seekbar_custom));
						seekBar.setThumbOffset(30);
						// Progress runs from 0 to the scale length. With a length of 5, the values
						// are 0 to 5, and 0 means unanswered for a mandatory field.
						seekBar.setMax(feedBack.getScaleLength());
						// Params is the same object given to SubchildLayout above, so these
						// margins apply to that column as well as to the bar.
						Params.setMargins(0, 20, 10, 10);
						seekBar.setLayoutParams(Params);
						seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
							@Override
							public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
								// Every progress change is stored at once, so the last value
								// reached is what gets submitted.
								feedBack.setSelectedProgress(progress);
							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {

							}

							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {

							}
						});
						SubchildLayout.addView(seekBar);
						childLayout.addView(SubchildLayout);
						myLayout.addView(childLayout);
					}
				}
			}
		}
		// The listener is attached only after a good form response. Until then submit does
		// nothing, and after a failed load it stays inert.
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Checks fields in group order and stops at the first failure with a toast. Only
				// mandatory fields are checked, so an optional field with any value, including an
				// empty one, passes.
				for (Group group : groups) {
					for (FeedBack feedback : group.getFeedBacks()) {
						if (feedback.getField_type().equalsIgnoreCase("TEXT")) {
							EditText editText = myLayout.findViewWithTag(feedback.getFieldId());
							if (feedback.getTag().equalsIgnoreCase("Mobile")) {
								String strNo = editText.getText().toString();
								if (feedback.isMandatory() && strNo.isEmpty()) {
									Toast.makeText(FeedBackDialog.this, "Mobile Number Required", Toast.LENGTH_SHORT).show();
									return;
								} else if (feedback.isMandatory() && !isValidMobile(strNo)) {
									Toast.makeText(FeedBackDialog.this, "Please enter valid mobile", Toast.LENGTH_SHORT).show();
									return;
								}
							} else if (feedback.getTag().equalsIgnoreCase("EMail")) {
								String strEmail = editText.getText().toString();
								if (feedback.isMandatory() && strEmail.isEmpty()) {
									Toast.makeText(FeedBackDialog.this, "Email Required", Toast.LENGTH_SHORT).show();
									return;
								} else if (feedback.isMandatory() && !strEmail.matches("^([\\w\\.\\-\\+])+\\@(([\\w\\-])+\\.)+([a-zA-Z0-9]{2,6})$")) {
									Toast.makeText(FeedBackDialog.this, "Please enter valid email", Toast.LENGTH_SHORT).show();
									return;
								}
							} else if (feedback.getTag().equalsIgnoreCase("DOB")) {
								String strDOB = editText.getText().toString();
								if (feedback.isMandatory() && strDOB.isEmpty()) {
									Toast.makeText(FeedBackDialog.this, "Please enter valid DOB", Toast.LENGTH_SHORT).show();
									return;
								}
							} else {
								String name = editText.getText().toString();
								if (feedback.isMandatory() && name.isEmpty()) {
									Toast.makeText(FeedBackDialog.this, "Please enter valid " + feedback.getField_desc(), Toast.LENGTH_SHORT).show();
									return;
								}
							}
						} else if (feedback.getField_type().equalsIgnoreCase("OPTIONS")) {
							// Option checks read the values the listeners stored on FeedBack, not
							// the widgets themselves.
							if (feedback.isMandatory() && feedback.getSelect_type().equalsIgnoreCase("SINGLE") && !feedback.isScale() && feedback.getSelectedSingle().isEmpty()) {
								Toast.makeText(FeedBackDialog.this, "Please selecte " + feedback.getField_desc(), Toast.LENGTH_SHORT).show();
								return;
							}
							if (feedback.isMandatory() && feedback.getSelect_type().equalsIgnoreCase("MULTI") && !feedback.isScale() && feedback.getSelectedMulti().size() <= 0) {
								Toast.makeText(FeedBackDialog.this, "Please selecte " + feedback.getField_desc(), Toast.LENGTH_SHORT).show();
								return;
							}
							// A mandatory scale left at 0 counts as unanswered, so 0 can never be
							// submitted for it.
							if (feedback.isMandatory() && feedback.isScale() && feedback.getSelectedProgress() <= 0) {
								Toast.makeText(FeedBackDialog.this, "Please selecte " + feedback.getField_desc(), Toast.LENGTH_SHORT).show();
								return;
							}
						}
					}
				}
				// Validation passed; sending waits for the user to confirm in the dialog.
				showAlert(groups, myLayout);
			}
		});
	}

	/**
	 * Adds or removes the box's label in the shared list on each click. If two options share a
	 * label, unchecking one removes only one copy.
	 */
	OnClickListener getCheckBoxClickListener(final CheckBox checkBox, final List<String> selectedMulti) {
		return new OnClickListener() {
			public void onClick(View v) {
				if (checkBox.isChecked()) {
					selectedMulti.add(checkBox.getText().toString());
				} else {
					selectedMulti.remove(checkBox.getText().toString());
				}
			}
		};
	}

	/**
	 * Requests the form template for the stored restaurant with templateApp "Waiter". Status "1"
	 * builds the form; any other status shows the server's errorMessage. Network or HTTP errors
	 * show VolleyErrorHelper's message. The request gets the app's auth headers, no retries and
	 * the shared timeout, and is queued under tag "tag1".
	 */
	private void getForm(final LinearLayout myLayout) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("restId", Preference.getRestaurant(FeedBackDialog.this).getRestId());
		params.put("templateApp", "Waiter");
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Constants.FEEDBACK_FORM,
				new JSONObject(params), new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (response.optString("status").equalsIgnoreCase("1")) {
					updateView(response, myLayout);
				} else {
					Toast.makeText(FeedBackDialog.this, response.optString("errorMessage"), Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(FeedBackDialog.this, VolleyErrorHelper.getMessage(error, FeedBackDialog.this), Toast.LENGTH_SHORT).show();
			}
		}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return new BuildParams(FeedBackDialog.this).getHeaders();
			}
		};
		jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT, 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		AppController.getInstance().addToRequestQueue(jsonObjReq, "tag1");
	}

	/**
	 * Sends one JSON object per field, across all groups, with its id, description, analytics id,
	 * tag and a fieldValue array. TEXT gives one string, SINGLE gives the selected label, MULTI
	 * gives each checked label, and a scale gives its progress as a string, such as "4". A field
	 * whose JSON building throws is left out, and the others are still sent.
	 */
	private void saveFeedBack(List<Group> groups, LinearLayout myLayout) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("restId", Preference.getRestaurant(FeedBackDialog.this).getRestId());
		params.put("orderId", orderId);
		JSONArray mainArray = new JSONArray();
		for (Group group : groups) {
			for (FeedBack feedback : group.getFeedBacks()) {
				JSONObject object = new JSONObject();
				try {
					object.put("field_id", feedback.getFieldId());
					object.put("fieldName", feedback.getField_desc());
					object.put("analytics_id", feedback.getAnalytics_id());
					object.put("tag", feedback.getTag());
					JSONArray fieldValue = new JSONArray();
					if (feedback.getField_type().equalsIgnoreCase("TEXT")) {
						EditText editText = myLayout.findViewWithTag(feedback.getFieldId());
						fieldValue.put(editText.getText().toString());
					} else if (feedback.getField_type().equalsIgnoreCase("OPTIONS")) {
						if (feedback.getSelect_type().equalsIgnoreCase("SINGLE") && !feedback.isScale()) {
							fieldValue.put(feedback.getSelectedSingle());
						} else if (feedback.getSelect_type().equalsIgnoreCase("MULTI") && !feedback.isScale()) {
							for (String option : feedback.getSelectedMulti()) {
								fieldValue.put(option);
							}
						} else if (feedback.isScale()) {
							fieldValue.put(String.valueOf(feedback.getSelectedProgress()));
						}
					}
					object.put("fieldValue", fieldValue);
					mainArray.put(object);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		params.put("fields", mainArray);
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Constants.SAVE_FEEDBACK_FORM,
				new JSONObject(params), new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// The server's errorMessage is shown on success too. The screen closes only on
				// status "1", so a failed save keeps the answers for another try.
				Toast.makeText(FeedBackDialog.this, response.optString("errorMessage"), Toast.LENGTH_SHORT).show();
				if (response.optString("status").equalsIgnoreCase("1")) {
					finish();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(FeedBackDialog.this, VolleyErrorHelper.getMessage(error, FeedBackDialog.this), Toast.LENGTH_SHORT).show();
			}
		}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return new BuildParams(FeedBackDialog.this).getHeaders();
			}
		};
		jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT, 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		AppController.getInstance().addToRequestQueue(jsonObjReq, "tag1");
	}

	/**
	 * The dialog cannot be dismissed by back or outside taps, so the user must choose Yes, which
	 * sends the feedback, or No, which returns to the form.
	 */
	private void showAlert(final List<Group> groups, final LinearLayout myLayout) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(FeedBackDialog.this);
		builder.setTitle("Alert");
		builder.setMessage("Are you sure want to submit the feedback?");
		builder.setIcon(R.drawable.logo_small);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				saveFeedBack(groups, myLayout);
			}


		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Rejects input made only of letters and otherwise accepts exactly ten characters. For
	 * example, "0123456789" passes, "012345678" (nine) fails and "abcdefghij" fails.
	 */
	private boolean isValidMobile(String phone) {
		boolean check;
		if (Pattern.matches("[a-zA-Z]+", phone)) {
			return false;
		}

		if (phone.length() < 10 || phone.length() > 10) {
			check = false;

		} else {
			check = true;
		}
		return check;
	}
}
