/*
 * Robolectric tests for ActivityTutorial, which is reached from ActivityMain through Host.next
 * before each test. The helpers send raw touch events to the ViewFlipper and click views by id.
 * They also drive the wedding-date picker dialog and read drawables back as resource ids. result()
 * requires the tutorial to have finished with RESULT_OK and returns its extras: exit, usersex,
 * marrydate and marrydateyn. The tests cover paging, the sex and date form with its checks, and
 * leaving by pressing back twice.
 */
package com.rallelia.gayeonwdirect;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
	ActivityMain main;
	ActivityTutorial tutorial;

	@Before
	public void firstRun() {
		main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		tutorial = Host.next(main, ActivityTutorial.class);
	}

	/**
	 * Only a DOWN and an UP are sent, at y = 10 and time 0, with no MOVE in between. A drag
	 * towards smaller x goes forward and one towards larger x goes back.
	 */
	void swipe(float from, float to) {
		ViewFlipper flipper = tutorial.findViewById(R.id.view_flipper);
		flipper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 10, 0));
		flipper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, to, 10, 0));
	}

	int page() {
		return ((ViewFlipper) tutorial.findViewById(R.id.view_flipper)).getDisplayedChild();
	}

	int image(int id) {
		// Gives the resource id the shown drawable was loaded from, so tests can compare it with
		// R.drawable constants.
		return shadowOf(((ImageView) tutorial.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	void tap(int id) {
		tutorial.findViewById(id).performClick();
	}

	void pickDate(Calendar date) {
		tap(R.id.edMarry);
		// Tapping edMarry must open a DatePickerDialog. The cast fails if the latest dialog is of
		// another kind.
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idleFor(0);
	}

	String marry() {
		return ((EditText) tutorial.findViewById(R.id.edMarry)).getText().toString();
	}

	Bundle result() {
		assertTrue(tutorial.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(tutorial).getResultCode());
		return shadowOf(tutorial).getResultIntent().getExtras();
	}

	@Test
	public void swipesMoveThroughTheFourPagesWithoutWrap() {
		// The ivPager image for pages 0 to 2, indexed by page number. On the last page, ivPager is
		// hidden instead.
		int[] pager = {R.drawable.intro_01_17, R.drawable.intro_02_15, R.drawable.intro_03_11};
		// A 50 px left drag stays on page 0, while the 60 px drags used below do move. A right
		// drag on page 0 does not wrap to the last page.
		swipe(300, 250);
		swipe(100, 300);
		assertEquals(0, page());
		for (int page = 1; page <= 3; page++) {
			swipe(300, 240);
			assertEquals(page, page());
			if (page < 3) assertEquals(pager[page], image(R.id.ivPager));
		}
		assertEquals(View.INVISIBLE, tutorial.findViewById(R.id.ivPager).getVisibility());
		// A forward swipe on page 3 keeps page 3, and a back swipe from there shows the indicator
		// again with page 2's image.
		swipe(300, 240);
		assertEquals(3, page());
		swipe(240, 300);
		assertEquals(2, page());
		assertEquals(View.VISIBLE, tutorial.findViewById(R.id.ivPager).getVisibility());
		assertEquals(pager[2], image(R.id.ivPager));
	}

	@Test
	public void profileFormReturnsSexAndDate() {
		tap(R.id.ivWoman);
		assertEquals(R.drawable.woman_on, image(R.id.ivWoman));
		assertEquals(R.drawable.man_off, image(R.id.ivMan));
		Calendar date = Calendar.getInstance();
		// Set to 5 March next year. Calendar.MARCH is month 2 counted from zero, but the result
		// below is one-based and zero-padded, as in "YYYY-03-05".
		date.set(date.get(Calendar.YEAR) + 1, Calendar.MARCH, 5);
		pickDate(date);
		tap(R.id.ivStart);
		Bundle b = result();
		assertEquals("N", b.getString("exit"));
		assertEquals("female", b.getString("usersex"));
		assertEquals(date.get(Calendar.YEAR) + "-03-05", b.getString("marrydate"));
		assertEquals("1", b.getString("marrydateyn"));
	}

	@Test
	public void formChecksSexDateAndTheNoDateBox() {
		// The form is checked in order: with no sex chosen, Start gives tutorial_sex. With a sex
		// chosen but no date, it gives tutorial_marry.
		tap(R.id.ivStart);
		assertEquals(tutorial.getString(R.string.tutorial_sex), Host.toast());
		tap(R.id.ivMan);
		assertEquals(R.drawable.man_on, image(R.id.ivMan));
		assertEquals(R.drawable.woman_off, image(R.id.ivWoman));
		tap(R.id.ivStart);
		assertEquals(tutorial.getString(R.string.tutorial_marry), Host.toast());
		// Today's date is refused with tutorial_marrycheck and leaves the field empty. Tomorrow is
		// accepted.
		pickDate(Calendar.getInstance());
		assertEquals(tutorial.getString(R.string.tutorial_marrycheck), Host.toast());
		assertEquals("", marry());
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		pickDate(tomorrow);
		assertFalse(marry().isEmpty());
		// Ticking cbMarry clears the chosen date, and the result then carries an empty marrydate
		// and marrydateyn "0".
		tap(R.id.cbMarry);
		assertEquals("", marry());
		tap(R.id.ivStart);
		Bundle b = result();
		assertEquals("male", b.getString("usersex"));
		assertEquals("", b.getString("marrydate"));
		assertEquals("0", b.getString("marrydateyn"));
	}

	@Test
	public void backTwiceLeavesTheTutorialAndTheApp() {
		// The first back press only warns with txt_exit. The second finishes the tutorial with
		// exit "Y". Once main receives that result, it finishes too.
		tutorial.onBackPressed();
		assertEquals(tutorial.getString(R.string.txt_exit), Host.toast());
		assertFalse(tutorial.isFinishing());
		tutorial.onBackPressed();
		assertEquals("Y", result().getString("exit"));
		Host.answer(main, tutorial);
		assertTrue(main.isFinishing());
	}
}
