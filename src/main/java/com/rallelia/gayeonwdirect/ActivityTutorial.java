/*
 * First-run screen: horizontal swipes on a ViewFlipper page through intro pages, and taps on
 * gender images, a date field and a no-date checkbox fill fields held on the activity. The start
 * button checks those fields and returns them in a result Intent with exit "N". A double back
 * press returns exit "Y" with empty values. The date dialog callback and the checkbox handler each
 * clear the other's input, so the start handler sees a date or a checked box.
 */
package com.rallelia.gayeonwdirect;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.util.Calendar;

public class ActivityTutorial extends Activity implements
		View.OnTouchListener {

	/**
	 * Set by the click listener; usersex stays null until a gender image is tapped, and that
	 * blocks the start button.
	 */
	String usersex = null, marrydate = null, marrydateyn = null;
	EditText edmarry;
	CheckBox cbmarry;
	ViewFlipper flipper;
	ImageView ivstart, ivman, ivwoman;
	float xAtDown, xAtUp;
	private Toast toast;
	private long backKeyPressedTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewtutorial);

		flipper = (ViewFlipper) this.findViewById(R.id.view_flipper);
		flipper.setOnTouchListener(this);

		ivman = (ImageView) findViewById(R.id.ivMan);
		ivman.setOnClickListener(clickListener);
		ivwoman = (ImageView) findViewById(R.id.ivWoman);
		ivwoman.setOnClickListener(clickListener);
		edmarry = (EditText) findViewById(R.id.edMarry);
		edmarry.setOnClickListener(clickListener);
		cbmarry = (CheckBox) findViewById(R.id.cbMarry);
		cbmarry.setOnClickListener(clickListener);
		ivstart = (ImageView) findViewById(R.id.ivStart);
		ivstart.setOnClickListener(clickListener);
        edmarry.requestFocus();
	}

	/**
	 * Two presses within 2000 ms are needed to exit. The first press, or one after the window has
	 * lapsed, only records the time and shows a toast; the next press inside the window falls
	 * through.
	 */
	public void onBackPressed() {
		if (System.currentTimeMillis() > backKeyPressedTime + 2000) {
			backKeyPressedTime = System.currentTimeMillis();
			CommonUtils
					.ToastShow(getBaseContext(), getString(R.string.txt_exit),
							Toast.LENGTH_SHORT);
			return;
		}

		// The exit result still carries all four keys, with empty strings, so the caller reads the
		// same keys in both outcomes.
		if (System.currentTimeMillis() <= backKeyPressedTime + 2000) {
			Bundle b = new Bundle();
			Intent intent = new Intent();
			b.putString("exit", "Y");
			b.putString("usersex", "");
			b.putString("marrydate", "");
			b.putString("marrydateyn", "");
			
			intent.putExtras(b);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true for the flipper consumes ACTION_DOWN, which Android requires for the
		// ACTION_UP of the same gesture to reach this method.
		if (v == flipper) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				xAtDown = event.getX();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				xAtUp = event.getX();
				// A swipe counts only past 50 px. Down at 300 and up at 240 gives 290 < 300, a
				// left swipe to the next page; up at 260 gives 310, so nothing happens.
				if (xAtUp + 50 < xAtDown) {
					// Child 3 is the last page, so a left swipe there is ignored; child 0 plays
					// the same role for right swipes below.
					if (flipper.getDisplayedChild() == 3) {
						return false;
					} else {
						flipper.setInAnimation(AnimationUtils.loadAnimation(
								this, R.anim.push_left_in));
						flipper.setOutAnimation(AnimationUtils.loadAnimation(
								this, R.anim.push_left_out));
						flipper.showNext();
						// The pager indicator follows the newly shown child: children 0 to 2 each
						// get their own drawable, and child 3 hides it.
						ImageView ivimg = (ImageView) findViewById(R.id.ivPager);
						ivimg.setVisibility(View.VISIBLE);
						if (flipper.getDisplayedChild() == 0) {
							ivimg.setVisibility(View.VISIBLE);
							ivimg.setImageResource(R.drawable.intro_01_17);
						}
						if (flipper.getDisplayedChild() == 1) {
							ivimg.setVisibility(View.VISIBLE);
							ivimg.setImageResource(R.drawable.intro_02_15);
						}
						if (flipper.getDisplayedChild() == 2) {
							ivimg.setVisibility(View.VISIBLE);
							ivimg.setImageResource(R.drawable.intro_03_11);
						}
						if (flipper.getDisplayedChild() == 3)
							ivimg.setVisibility(View.INVISIBLE);
					}
				} else if (xAtUp > xAtDown + 50) {
					if (flipper.getDisplayedChild() == 0) {
						return false;
					} else {
						flipper.setInAnimation(AnimationUtils.loadAnimation(
								this, R.anim.push_right_in));
						flipper.setOutAnimation(AnimationUtils.loadAnimation(
								this, R.anim.push_right_out));
						flipper.showPrevious();
						ImageView ivimg = (ImageView) findViewById(R.id.ivPager);
						if (flipper.getDisplayedChild() == 0) {
							ivimg.setVisibility(View.VISIBLE);
							ivimg.setImageResource(R.drawable.intro_01_17);
						}
						if (flipper.getDisplayedChild() == 1) {
							ivimg.setVisibility(View.VISIBLE);
							ivimg.setImageResource(R.drawable.intro_02_15);
						}
						if (flipper.getDisplayedChild() == 2) {
							ivimg.setVisibility(View.VISIBLE);
							ivimg.setImageResource(R.drawable.intro_03_11);
						}
						if (flipper.getDisplayedChild() == 3)
							ivimg.setVisibility(View.INVISIBLE);
					}
				}
			}

			return true;
		}
		return false;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ivMan:
				ivman.setImageResource(R.drawable.man_on);
				ivwoman.setImageResource(R.drawable.woman_off);
				usersex = "male";
				break;
			case R.id.ivWoman:
				ivman.setImageResource(R.drawable.man_off);
				ivwoman.setImageResource(R.drawable.woman_on);
				usersex = "female";
				break;
			case R.id.edMarry:
				// The picker opens on today's date; the listener field below checks and writes the
				// chosen date.
				DatePickerDialog dialog = new DatePickerDialog(
						ActivityTutorial.this,
						listener,
						Calendar.getInstance().get(Calendar.YEAR),
						Calendar.getInstance().get(Calendar.MONTH),
						Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
				dialog.show();
				break;
			case R.id.cbMarry:
				// Checking the box clears any chosen date.
				if (cbmarry.isChecked()) {
					edmarry.setText("");
				}
				break;
			case R.id.ivStart:
				// A gender is checked first, then a date unless the box is checked; each failure
				// shows a toast and keeps the screen open.
				if (usersex == null) {
					CommonUtils.ToastShow(getBaseContext(),
							getString(R.string.tutorial_sex), Toast.LENGTH_SHORT);
					return;
				}
				// "0" means the box is checked and no date is given; "1" means a non-empty date
				// field is then required.
				if (cbmarry.isChecked()) {
					marrydateyn = "0";
				} else {
					marrydateyn = "1";
				}
				if (marrydateyn.equals("1")
						&& edmarry.getText().toString().equals("")) {
					CommonUtils
							.ToastShow(getBaseContext(),
									getString(R.string.tutorial_marry), Toast.LENGTH_SHORT);
					return;
				}
				// trim strips the leading space that onDateSet puts before the date.
				marrydate = edmarry.getText().toString().trim();
				
				Bundle b = new Bundle();
				Intent intent = new Intent();
				b.putString("exit", "N");
				b.putString("usersex", usersex);
				b.putString("marrydate", marrydate);
				b.putString("marrydateyn", marrydateyn);
				
				intent.putExtras(b);
				setResult(RESULT_OK, intent);
				finish();
				break;
			}
		}
	};

	private DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			String smonth, sday;
			Calendar cal = Calendar.getInstance();
			Calendar ncal = Calendar.getInstance();
			cal.set(year, monthOfYear, dayOfMonth);
			ncal.set(Calendar.getInstance().get(Calendar.YEAR), Calendar
					.getInstance().get(Calendar.MONTH), Calendar.getInstance()
					.get(Calendar.DAY_OF_MONTH));

			// Both calendars keep the current time of day, and ncal is read after cal, so today or
			// any earlier date is rejected and the field is left unchanged.
			if (ncal.getTimeInMillis() >= cal.getTimeInMillis()) {
				CommonUtils.ToastShow(getBaseContext(),
						getString(R.string.tutorial_marrycheck), Toast.LENGTH_SHORT);
				return;
			}

			// Padding adds "00" and keeps the last two characters: monthOfYear 8 gives "009", then
			// "09"; dayOfMonth 12 gives "0012", then "12".
			smonth = "00" + (monthOfYear + 1);// MONTH는 0~11이므로 +1해줌.
			smonth = smonth.substring(smonth.length() - 2);
			sday = "00" + (dayOfMonth);
			sday = sday.substring(sday.length() - 2);
			// 날짜를 설정한 다음에 적어놓았던 EditText에 set해준다.
			edmarry.setText(" " + year + "-" + smonth + "-" + sday);

			cbmarry.setChecked(false);
		}
	};

}
