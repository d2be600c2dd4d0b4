package com.ixvivel.cloudinstalment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvedor.util.PreferenceStore;
import com.ixvivel.cloudinstalment.ui.TabPersonCenterActivity;
import com.ixvivel.cloudinstalment.ui.WebActivity;
import com.ixvivel.cloudinstalment.ui.message.MyMessageActivity;
import com.ixvivel.cloudinstalment.ui.message.SystemMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My messages (system notice first, then the articles) and the system messages, read state kept. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /** a row's text of the given view; a message title tells whether its "new" tag shows */
    private static String row(ListView list, int position, int textId) {
        // A null convertView builds a fresh row. The " new" suffix is added only for the title
        // view, and only while the tag is visible.
        View row = list.getAdapter().getView(position, null, list);
        View tag = row.findViewById(R.id.adapter_message_new);
        return ((TextView) row.findViewById(textId)).getText()
                + (textId == R.id.adapter_message_title && tag.getVisibility() == View.VISIBLE ? " new" : "");
    }

    /**
     * Settles so the list has its loaded rows before it is returned.
     */
    private static ListView open(Class<? extends BaseActivity> type, Intent intent) throws Exception {
        BaseActivity screen = Robolectric.buildActivity(type, intent).setup().get();
        HostApp.settle();
        return screen.findViewById(R.id.activity_msglist_listview);
    }

    @Test
    public void theServersMessagesAreListedAndMarkedRead() throws Exception {
        CloudApplication app = HostApp.start();
        // The messages are fetched for user 10001.
        HostApp.signIn(app, "10001", "demo");
        TabPersonCenterActivity centre = Robolectric.buildActivity(TabPersonCenterActivity.class).setup().get();
        centre.findViewById(R.id.activity_tab_personcenter_layout_message).performClick();
        Intent mine = shadowOf(centre).getNextStartedActivity();
        ListView list = open(MyMessageActivity.class, mine);

        // Row 0 is the header, so positions 1 to 3 are the three messages.
        assertEquals("the header row is no message", 4, list.getCount());
        assertEquals("系统消息 new", row(list, 1, R.id.adapter_message_title));
        assertEquals("系统将于周日凌晨维护", row(list, 1, R.id.adapter_message_content));
        assertEquals("分期购机指南 new", row(list, 2, R.id.adapter_message_title));
        assertEquals("按时还款有礼 new", row(list, 3, R.id.adapter_message_title));

        // Position 2 is the first article, because row 0 is the header.
        list.performItemClick(null, 2, 2);
        Intent article = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("http://m.portal.example/article/31", article.getStringExtra("url"));
        // The tag clears at once. The read state is stored as "1" under msg_read_status_ plus the
        // article id, here 31.
        assertEquals("分期购机指南", row(list, 2, R.id.adapter_message_title));
        assertEquals("1", PreferenceStore.getInstance(app).getString("msg_read_status_31", null));

        // The system row opens the notice list rather than a web page.
        list.performItemClick(null, 1, 1);
        Intent system = shadowOf(app).getNextStartedActivity();
        assertEquals(SystemMessageActivity.class.getName(), system.getComponent().getClassName());
        ListView notices = open(SystemMessageActivity.class, system);
        assertEquals(3, notices.getCount());
        assertEquals("您的账户已开通分期额度", row(notices, 1, R.id.adapter_system_message_tv_content));
        TextView unread = notices.getAdapter().getView(2, null, notices).findViewById(R.id.adapter_system_message_tv_title);
        // An unread notice title is drawn in color_black_333333.
        assertEquals(app.getResources().getColor(R.color.color_black_333333), unread.getCurrentTextColor());

        // Reopening shows the read state kept: the system row is read after its list was shown,
        // article 31 is read, and the other article is still new.
        ListView again = open(MyMessageActivity.class, mine);
        assertEquals("系统消息", row(again, 1, R.id.adapter_message_title));
        assertEquals("分期购机指南", row(again, 2, R.id.adapter_message_title));
        assertEquals("按时还款有礼 new", row(again, 3, R.id.adapter_message_title));
        ListView later = open(SystemMessageActivity.class, system);
        TextView read = later.getAdapter().getView(2, null, later).findViewById(R.id.adapter_system_message_tv_title);
        // Showing the notice list once is enough to draw that title in color_gray_666666
        // afterwards.
        assertEquals(app.getResources().getColor(R.color.color_gray_666666), read.getCurrentTextColor());
    }
}
