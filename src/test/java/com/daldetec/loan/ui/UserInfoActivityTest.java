package com.daldetec.loan.ui;

import static com.daldetec.loan.LoanTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.daldetec.loan.LoanTestSupport;
import com.daldetec.loan.R;
import com.daldetec.loan.v3.ui.MainActivity;
import com.daldetec.loan.v3.ui.NewsUserInfoActivity;
import com.daldetec.loan.v3.ui.RaisedActivity;
import com.daldetec.maf.common.AppManager;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.EsbGateway;

/** The personal info (manual review, and the new user's activation), contacts picked from the phone; the raise-credit screen's manual button. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
    private EsbGateway.Account account;

    /** The phone's contacts: two people, as the contacts provider lists them. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The contact list URI returns ids 1 and 2.
            if (uri.getPath().equals("/contacts")) {
                MatrixCursor ids = new MatrixCursor(new String[] {"_id"});
                ids.addRow(new Object[] {1});
                ids.addRow(new Object[] {2});
                return ids;
            }
            // Any other URI is one contact's data, with its id as path segment 1. Every id but "1"
            // gets the second person.
            boolean first = uri.getPathSegments().get(1).equals("1");
            MatrixCursor data = new MatrixCursor(new String[] {"data1", "mimetype"});
            data.addRow(new Object[] {first ? "李四" : "王五", "vnd.android.cursor.item/name"});
            // The numbers carry dashes and spaces, but the form receives digits only:
            // "138-0013-8111" becomes "13800138111".
            data.addRow(new Object[] {first ? "138-0013-8111" : "139 0013 9222", "vnd.android.cursor.item/phone_v2"});
            return data;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        LoanTestSupport.start();
        LoanTestSupport.keys();
        // For a non-negative nanoTime the suffix runs 10000 to 19999, so runs seldom reuse a
        // number.
        account = EsbGateway.install().addAccount("1331234" + (System.nanoTime() % 10000 + 10000), "abc12345");
        LoanTestSupport.logIn(account);
        // An ID is already on file, so the form shows the name and locks it.
        account.data.put("Identity", new JSONObject().put("RealName", "张三").put("IdNumber", "11010519491231002X"));
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.android.contacts";
        Robolectric.buildContentProvider(Contacts.class).create(info);
        // The picker keeps its list in a static field across instances. It is nulled so this
        // test's provider is read.
        java.lang.reflect.Field cache = ContactPickerActivity.class.getDeclaredField("contacts");
        cache.setAccessible(true);
        cache.set(null, null);
    }

    /** picks the contact at this row for the request code, as the picker returns it */
    private static void pick(UserInfoActivity form, int button, int row) {
        form.findViewById(button).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(ContactPickerActivity.class, request.intent).setup().get();
        // Moves the looper clock on a second so the picker's delayed loading has run before the
        // list is read.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        ListView list = (ListView) picker.findViewById(R.id.list_view);
        assertEquals(2, list.getCount());
        // No row view is passed; the position doubles as the id.
        list.performItemClick(null, row, row);
        assertTrue(picker.isFinishing());
        // The picker's own result code and data go back to the form as the framework would hand
        // them.
        shadowOf(form).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** submits: "确认" is the dialog's negative button */
    private static void confirm(UserInfoActivity form) {
        // Called directly with the button's view rather than through a click. Idling afterwards
        // lets the request's answer reach the form.
        form.onBtnClick(form.findViewById(R.id.next_btn));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void manualReviewFormLoadsPicksContactsRefusesTheSameNumberTwiceAndSaves() throws Exception {
        UserInfoActivity form = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        EditText name = (EditText) form.findViewById(R.id.user_name);
        await(() -> "张三".equals(name.getText().toString()));
        assertFalse(name.isEnabled()); // the ID has passed
        type(form, R.id.user_card, "11010519491231002"); // its check character is missing
        confirm(form);
        assertEquals("身份证不符合规范", ShadowToast.getTextOfLatestToast());
        type(form, R.id.user_card, "11010519491231002X");
        type(form, R.id.user_qq, "123456");
        int[] spinners = {R.id.cultures_spinner, R.id.marriages_spinner, R.id.employmentStatus_spinner,
                R.id.direct_spinner, R.id.other_spinner};
        // Position 2 on each spinner. The saved immediatecontenttype "2" and the activation's
        // read-back show the position is what gets stored.
        for (int id : spinners) {
            ((Spinner) form.findViewById(id)).setSelection(2);
        }
        type(form, R.id.direct_name, "李四");
        type(form, R.id.other_name, "王五");
        pick(form, R.id.direct_jump_contacts, 0);
        assertEquals("13800138111", ((EditText) form.findViewById(R.id.direct_number)).getText().toString());
        // Row 0 again gives the other contact the direct contact's number, which the form must
        // refuse.
        pick(form, R.id.other_jump_contacts, 0);

        confirm(form);
        assertEquals("直属联系人与其他联系人手机号码重复", ShadowToast.getTextOfLatestToast());
        // A refused form sends nothing to the gateway.
        assertFalse(account.data.containsKey("Detail"));

        // Row 1 gives 王五's number, 13900139222.
        pick(form, R.id.other_jump_contacts, 1);
        confirm(form);
        await(form::isFinishing);
        JSONObject saved = (JSONObject) account.data.get("Detail");
        assertEquals("13900139222", saved.getString("othercontentphone"));
        assertEquals("2", saved.getString("immediatecontenttype"));
        assertEquals("个人信息保存成功", ShadowToast.getTextOfLatestToast());

        // the raise-credit screen's manual button now answers that the review runs
        RaisedActivity raised = Robolectric.buildActivity(RaisedActivity.class).setup().get();
        // Waits for every answer, since an earlier test's failing request can close the loading
        // dialog on its own.
        LoanTestSupport.awaitAnswers();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Passes null for the view.
        raised.onManualBtnClick(null);
        assertEquals("人工审核正在进行中，请耐心等待", ShadowToast.getTextOfLatestToast());

        // the new user's activation: the same form, loaded with what was saved, then the main screen
        AppManager.savePreferencesBool("isFirst", true);
        NewsUserInfoActivity activation = Robolectric.buildActivity(NewsUserInfoActivity.class).setup().get();
        // The form fills from the Detail saved above, so the wait is on the last field.
        await(() -> "王五".equals(((EditText) activation.findViewById(R.id.other_name)).getText().toString()));
        assertEquals(2, ((Spinner) activation.findViewById(R.id.direct_spinner)).getSelectedItemPosition());
        confirm(activation);
        await(activation::isFinishing);
        assertEquals(MainActivity.class.getName(),
                shadowOf(activation).getNextStartedActivity().getComponent().getClassName());
        assertFalse(AppManager.getPreferencesBool("isFirst"));
    }

    @Test
    public void pickerReopenedBeforeTheFirstOneLoadedListsTheContacts() throws Exception {
        UserInfoActivity form = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // The first picker is destroyed before its list loads. The reopened one must still list
        // both contacts, which pick asserts.
        form.findViewById(R.id.other_jump_contacts).performClick();
        // the user leaves the first picker before its list loads
        Robolectric.buildActivity(ContactPickerActivity.class, shadowOf(form).getNextStartedActivityForResult().intent)
                .setup().pause().stop().destroy();
        pick(form, R.id.other_jump_contacts, 1);
        assertEquals("13900139222", ((EditText) form.findViewById(R.id.other_number)).getText().toString());
    }
}
