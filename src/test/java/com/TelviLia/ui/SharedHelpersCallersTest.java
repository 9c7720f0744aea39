package com.TelviLia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.TelviLia.Permissions.PermissionsActivity;
import com.TelviLia.Permissions.PermissionsChecker;
import com.TelviLia.R;
import com.TelviLia.utils.PrivacyDialog;
import com.TelviLia.utils.PreferencesProviderWrapper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SharedHelpersCallersTest {

	@Test
	public void callHistoryReadsTheCallPrefixThePreferenceWrapperStored() {
		new PreferencesProviderWrapper(RuntimeEnvironment.getApplication()).setPreferenceStringValue("callprefix", "0086");
		call_history_log activity = Robolectric.buildActivity(call_history_log.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("0086", activity.callprefix);
	}

	@Test
	public void contactsConsentDialogLeadsToThePermissionScreenAndItsAnswer() {
		Application app = RuntimeEnvironment.getApplication();
		startup.mPermissionsChecker = new PermissionsChecker(app);
		shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		PrivacyDialog dialog = (PrivacyDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.privacydialog_agree).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(contacts).getNextStartedActivityForResult();
		assertEquals(1003, asked.requestCode);

		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
		PermissionsActivity permissions = Robolectric.buildActivity(PermissionsActivity.class, asked.intent).setup().get();
		shadowOf(contacts).receiveResult(asked.intent, shadowOf(permissions).getResultCode(), null);
		assertEquals("1", new PreferencesProviderWrapper(app).getPreferenceStringValue("isPrivacy", "0"));
		assertEquals("1", new PreferencesProviderWrapper(app).getPreferenceStringValue("startcontactbox", "0"));
	}

	@Test
	public void countryListGetsItsFlagsFromTheImageLoaderOnTheUiThread() throws Exception {
		CountryCode_name activity = Robolectric.buildActivity(CountryCode_name.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// the country table as startup seeds it from test2.sql
		activity.Exec_bash_db();
		activity.get_vsc_phone_book_for_chat("");
		ListView list = activity.select_chatuser_listview;
		assertNotNull(list);
		assertTrue(list.getAdapter().getCount() > 0);
		String code = (String) activity.adapter.listItem_all_contact.get(0).get("number");
		Bitmap flag = BitmapFactory.decodeResource(activity.getResources(),
				activity.getResources().getIdentifier("x" + code, "drawable", activity.getPackageName()));
		View row = null;
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 480, 800);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			row = list.findViewWithTag(Integer.valueOf(0));
			if (row != null && showsFlag(row, flag)) {
				break;
			}
		}
		assertTrue(showsFlag(row, flag));
	}

	private static boolean showsFlag(View row, Bitmap flag) {
		Drawable d = ((ImageView) row.findViewById(R.id.imageView)).getDrawable();
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().sameAs(flag);
	}
}
