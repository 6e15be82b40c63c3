/*
 * Checks, under Robolectric, that AccountListAdapter renders account-binding rows whose title and
 * icon follow the bean's key. A bound row shows its nickname, with phone numbers masked in the
 * middle. The second account, with an empty id and nickname, hides that text and shows the bind
 * button instead. Rows are built with getView on a null convertView and read back by view id. The
 * last test passes a built row back in as convertView to see what rebinding leaves in place.
 */
package app.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dzbook.bean.AccountOperateBeanInfo;
import com.mfxskd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountListAdapterTest {

    private AccountListAdapter adapter;

    @Before
    public void setUp() {
        adapter = new AccountListAdapter(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /**
     * Builds a bean with only key, id and nickname set, since those three fields drive the row's
     * title, icon and bound state in these tests.
     */
    private static AccountOperateBeanInfo.AccountInfoBean account(String key, String id, String nickname) {
        AccountOperateBeanInfo.AccountInfoBean bean = new AccountOperateBeanInfo.AccountInfoBean();
        bean.key = key;
        bean.id = id;
        bean.nickname = nickname;
        return bean;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View row) {
        // Reads, through Robolectric's shadow, the resource id the ImageView's drawable was
        // created from, so icons compare as plain R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(R.id.imageview_icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void rowsShowTitleIconAndBindState() {
        adapter.setItems(Arrays.asList(account("11", "u1", "13812345678"), account("2", "", "")), true);
        assertEquals(2, adapter.getCount());

        View phone = adapter.getView(0, null, null);
        assertEquals("手机号绑定", text(phone, R.id.textview_title));
        assertEquals(R.drawable.ic_phone, icon(phone));
        // The 11-digit nickname keeps its first three and last four digits and masks the middle
        // four: 13812345678 gives 138****5678.
        assertEquals("138****5678", text(phone, R.id.button_binded));
        assertEquals(View.VISIBLE, phone.findViewById(R.id.button_binded).getVisibility());
        assertEquals(View.GONE, phone.findViewById(R.id.button_bind_social_acount).getVisibility());

        View qq = adapter.getView(1, null, null);
        assertEquals("QQ账号", text(qq, R.id.textview_title));
        assertEquals(View.GONE, qq.findViewById(R.id.button_binded).getVisibility());
        assertEquals(View.VISIBLE, qq.findViewById(R.id.button_bind_social_acount).getVisibility());
    }

    @Test
    public void eachTypeHasItsTitleAndIcon() {
        String[][] types = {{"1", "微信账号"}, {"2", "QQ账号"}, {"3", "微博账号"}, {"5", "手机号绑定"}, {"10", "华为账号"}};
        int[] icons = {R.drawable.ic_wx, R.drawable.ic_qq, R.drawable.ic_wb, R.drawable.ic_phone, R.drawable.ic_huawei};
        for (int i = 0; i < types.length; i++) {
            // Keys 1, 2, 3, 5 and 10 each map to their own title and icon, and a nickname that is
            // not a phone number is shown as it is.
            adapter.setItems(Arrays.asList(account(types[i][0], "id", "nick")), true);
            View row = adapter.getView(0, null, null);
            assertEquals(types[i][1], text(row, R.id.textview_title));
            assertEquals(icons[i], icon(row));
            assertEquals("nick", text(row, R.id.button_binded));
        }
    }

    @Test
    public void recycledRowKeepsContentForUnknownTypeAndEmptyNickname() {
        adapter.setItems(Arrays.asList(account("3", "id", "weibo"), account("qq", "id2", "")), true);
        View row = adapter.getView(0, null, null);
        // Row 1 has key qq, which matches no type, and an empty nickname. Binding it into the
        // recycled row leaves row 0's weibo title and nickname untouched.
        adapter.getView(1, row, null);
        assertEquals("微博账号", text(row, R.id.textview_title));
        assertEquals("weibo", text(row, R.id.button_binded));
    }
}
