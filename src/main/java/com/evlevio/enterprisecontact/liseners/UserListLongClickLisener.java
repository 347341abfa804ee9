/*
 * Long-pressing a user row opens a dialog of four actions for the user at that position: call,
 * SMS, e-mail, and sharing the user's name and phone as an SMS body. Each action builds an
 * implicit Intent and starts it with the stored context. Only the e-mail action reads from the
 * database, fetching the full record through UserInfoDao by the user's id.
 */
package com.evlevio.enterprisecontact.liseners;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.adapter.TextListAdapter;
import com.evlevio.enterprisecontact.model.UserInfo;
import com.evlevio.enterprisecontact.util.db.UserInfoDao;

import java.util.List;

public class UserListLongClickLisener implements AdapterView.OnItemLongClickListener {

    public static final String EXTRA_KEY_USERID = "userId";

    private Context context;
    /**
     * Indexed by the adapter position, so it must hold the same items in the same order as the
     * list this listener is attached to.
     */
    private List<UserInfo> userInfoList;

    public UserListLongClickLisener(Context context, List<UserInfo> userInfoList) {
        super();
        this.context = context;
        this.userInfoList = userInfoList;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final UserInfo userInfo = userInfoList.get(position);
        Resources r = context.getResources();
        // 0 拨打电话，1 发送短信，2 发送邮件，3 发送名片
        String[] items = new String[]{r.getString(R.string.detail_message_select_operation_call), r.getString(R.string.detail_message_select_operation_sms),
                r.getString(R.string.detail_message_select_operation_mail), r.getString(R.string.detail_message_select_operation_send)};
        new AlertDialog.Builder(context).setTitle(r.getString(R.string.detail_message_select_operation))
                .setAdapter(new TextListAdapter(items, context), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the row index in items, so the case numbers must follow the
                        // array order: call, SMS, mail, send card.
                        switch (which) {
                        case 0:
                            call(userInfo.getCellPhone());
                            break;
                        case 1:
                            sendMessage(userInfo.getCellPhone());
                            break;
                        case 2:
                            // The list entry's own fields are not used for e-mail; the address
                            // comes from the database record with the same id.
                            sendEmail(UserInfoDao.getInstance(context).getRecordById(userInfo.getId()).getEmail());
                            break;
                        case 3:
                            sendContect(userInfo.getUserName() + "\n" + userInfo.getCellPhone());
                            break;
                        }
                    }
                }).show();

        // Returning true consumes the long press, so the list's ordinary item click does not also
        // fire.
        return true;
    }

    /**
     * 拨打电话
     */
    private void call(String phoneNum) {
        // ACTION_CALL dials at once instead of opening the dialer, which Android allows only with
        // the CALL_PHONE permission; fromParts places the number as the opaque part of a tel: URI
        // without parsing it.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", phoneNum, null));
        context.startActivity(intent);
    }

    /**
     * 打开信息界面
     * 
     * @param cellPhone
     */
    private void sendMessage(String cellPhone) {

        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + cellPhone));
        context.startActivity(intent); // 启动Activity

    }

    /**
     * 发送邮件
     * 
     * @param email
     */
    private void sendEmail(String email) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        context.startActivity(intent); // 启动Activity

    }

    /**
     * 发送名片
     * 
     * @param contect
     */
    private void sendContect(String contect) {

        // No recipient follows "smsto:", so the messaging app opens with an empty recipient and
        // the "sms_body" extra as prefilled text: the user's name, a newline, then the phone
        // number.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", contect);
        context.startActivity(intent); // 启动Activity

    }

}
