/*
 * Backs a ListView of accounts, with one row per AccountInfoBean kept in an internal list.
 * setItems copies entries into that list, optionally clearing it first, and then refreshes the
 * view. getView reuses rows through a view holder stored in the row's tag and hands each bean to
 * bindView. bindView picks the title and icon from the type AccountTypeUtils returns for the
 * bean's key, then shows either the bound nickname or the bind button depending on whether the
 * bean has an id.
 */
package app.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dzbook.bean.AccountOperateBeanInfo;
import com.dzbook.lib.utils.StringUtil;
import com.dzbook.utils.AccountTypeUtils;
import com.mfxskd.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号列表 listview 填充adapter
 */
public class AccountListAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Created empty in the constructor and never replaced, so getCount and getItem never see a
     * null list.
     */
    private List<AccountOperateBeanInfo.AccountInfoBean> items ;

    public AccountListAdapter(Activity activity) {
        this.activity = activity;
        items = new ArrayList<>();
    }

    /**
     * Entries are copied one at a time, so later adds or removes on the passed list do not affect
     * the adapter. A null or empty list with isClear true empties the adapter; with isClear false
     * it leaves the adapter unchanged. Duplicates are appended as they arrive.
     */
    public void setItems(List<AccountOperateBeanInfo.AccountInfoBean> items, boolean isClear) {
        if(isClear) {
            this.items.clear();
        }
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                this.items.add(items.get(i));
            }
        }
        notifyDataSetChanged();
    }


    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id, so ids move whenever setItems changes the list.
        return position;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AccountViewHolder holder = null;
        // A fresh row is inflated and gets a holder in its tag, while a recycled row already
        // carries one, so the findViewById lookups run once per row view.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_account_safe, null);
            holder = new AccountViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AccountViewHolder) convertView.getTag();
        }
        AccountOperateBeanInfo.AccountInfoBean accountInfoBean = items.get(position);
        bindView(accountInfoBean,holder,position);
        return convertView;
    }

    public void bindView(AccountOperateBeanInfo.AccountInfoBean accountInfoBean,AccountViewHolder holder,int position){
        // Beans that are null or have an empty key return before any view is touched, so a
        // recycled row keeps the previous row's title, icon and texts.
        if(accountInfoBean==null || TextUtils.isEmpty(accountInfoBean.key)){
            return;
        }
        // 标题和icon
        if (AccountTypeUtils.getType(accountInfoBean.key) == 2) {
            holder.title.setText("QQ账号");
            holder.icon.setImageResource(R.drawable.ic_qq);
        } else if (AccountTypeUtils.getType(accountInfoBean.key) == 1) {
            holder.title.setText("微信账号");
            holder.icon.setImageResource(R.drawable.ic_wx);
        } else if (AccountTypeUtils.getType(accountInfoBean.key) == 3) {
            holder.title.setText("微博账号");
            holder.icon.setImageResource(R.drawable.ic_wb);
        } else if (AccountTypeUtils.getType(accountInfoBean.key) == 3) {
            holder.title.setText("微博账号");
            holder.icon.setImageResource(R.drawable.ic_wb);
        } else if (AccountTypeUtils.getType(accountInfoBean.key) == 5 || AccountTypeUtils.getType(accountInfoBean.key) == 11) {
            holder.title.setText("手机号绑定");
            holder.icon.setImageResource(R.drawable.ic_phone);
        }else if (AccountTypeUtils.getType(accountInfoBean.key) ==  10) {
            holder.title.setText("华为账号");
            holder.icon.setImageResource(R.drawable.ic_huawei);
        }

        // A non-empty id counts as bound, and the text view replaces the button. Its text is set
        // only when nickname is non-empty; otherwise the recycled row's text stays. For types 5
        // and 11 the nickname is formatted through StringUtil.formatPhone.
        if (!TextUtils.isEmpty(accountInfoBean.id)) {
            holder.bindButton.setVisibility(View.GONE);
            holder.bindedText.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(accountInfoBean.nickname)) {
                if (AccountTypeUtils.getType(accountInfoBean.key) == 5 || AccountTypeUtils.getType(accountInfoBean.key) == 11) {
                    holder.bindedText.setText(StringUtil.formatPhone(accountInfoBean.nickname));
                } else {
                    holder.bindedText.setText(accountInfoBean.nickname);
                }
            }
        } else {
            holder.bindedText.setVisibility(View.GONE);
            holder.bindButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * viewHolder
     */
    private class AccountViewHolder {
        public TextView title;
        public TextView bindedText;
        public ImageView icon;
        public Button bindButton;

        /**
         * Looks up the four widgets once for each inflated row.
         */
        public  AccountViewHolder(View convertView) {
            title = convertView.findViewById(R.id.textview_title);
            bindedText = convertView.findViewById(R.id.button_binded);
            icon = convertView.findViewById(R.id.imageview_icon);
            bindButton = convertView.findViewById(R.id.button_bind_social_acount);
        }
    }
}
