package com.evlevio.enterprisecontact.liseners;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.evlevio.enterprisecontact.model.UserInfo;

import java.util.List;

public class UserListLongClickLisener implements AdapterView.OnItemLongClickListener {

    public static final String EXTRA_KEY_USERID = "userId";

    private Context context;
    private List<UserInfo> userInfoList;

    public UserListLongClickLisener(Context context, List<UserInfo> userInfoList) {
        super();
        this.context = context;
        this.userInfoList = userInfoList;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // Returning true consumes the long press, so the list does not also fire an item click for
        // it.
        return true;
    }

    /**
     * 拨打电话
     */
    private void call(String phoneNum) {
        // ACTION_CALL dials with no confirmation screen and needs the CALL_PHONE permission.
        // Without it, startActivity throws SecurityException.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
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

        // No recipient is given, so the user picks one. The card text is passed in through the
        // sms_body extra.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", contect);
        context.startActivity(intent); // 启动Activity

    }

}
