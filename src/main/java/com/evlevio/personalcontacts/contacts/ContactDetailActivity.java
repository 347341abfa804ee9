/*
 * Shows one contact's details: photo, name, one row per phone number and one per email address.
 * onCreate picks the ContactDataBean either by index into the shared GlobalUtil.contactsListData
 * or by searching that list for a matching id, loading it through ContactUtil when it is null;
 * with neither extra, or with no match, the activity closes. initView then adds rows built by
 * getPhoneItemView and getEmailItemView, whose listeners call a number, open SmsChatMsgActivity
 * with it, or compose an email.
 */
package com.evlevio.personalcontacts.contacts;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.personalcontacts.entity.ContactDataBean;
import com.evlevio.personalcontacts.entity.EmailDataBean;
import com.evlevio.personalcontacts.entity.PhoneDataBean;
import com.evlevio.personalcontacts.utils.ContactUtil;
import com.evlevio.personalcontacts.sms.SmsChatMsgActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 联系人信息明细页面
 */
public class ContactDetailActivity extends Activity implements View.OnClickListener {
    private Button mBtnBack;
    private ContactDataBean bean;
    private LinearLayout tel_layout, email_layout;
    private LayoutInflater inflater;

    // imageloader
    private DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener animateFirstListener = new GlobalUtil.AnimateFirstDisplayListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_detail_layout);

        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.icon_user)
                .showImageForEmptyUri(R.drawable.icon_user)
                .showImageOnFail(R.drawable.icon_user).cacheInMemory(true)
                .cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(200))
                .build();

        // -1 marks an absent extra for both keys; when both are given, position takes precedence.
        int position = getIntent().getIntExtra("position", -1);
        int id = getIntent().getIntExtra("id", -1);

        if (position != -1) {
            // The position must match the current order of the shared list, since it is used
            // directly as an index.
            bean = GlobalUtil.contactsListData.get(position);

        } else if (id != -1) {
            // Opened from a conversation before the contacts tab has loaded the list.
            if (GlobalUtil.contactsListData == null) {
                GlobalUtil.contactsListData = ContactUtil.getAllBeans();
            }
            // Linear search; the first bean whose id matches is used.
            for (ContactDataBean mbean : GlobalUtil.contactsListData) {
                if (mbean.id == id) {
                    bean = mbean;
                    break;
                }
            }
            // Finishing and returning here keeps initView from running with a null bean.
            if (bean == null) {
                finish();
                return;
            }
        } else {
            finish();
            return;
        }
        initView();
    }

    private void initView() {

        tel_layout = (LinearLayout) findViewById(R.id.tel_layout);
        email_layout = (LinearLayout) findViewById(R.id.email_layout);
        mBtnBack = (Button) findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(this);

        ImageView ivHead = (ImageView) findViewById(R.id.contact_detail_image);
        imageLoader.displayImage(bean.photo_thumb_uri, ivHead, options,
                animateFirstListener);

        TextView tvName = (TextView) findViewById(R.id.username);
        tvName.setText(bean.name);

        inflater = LayoutInflater.from(this);

        // An empty number list makes the section INVISIBLE, which still keeps its space in the
        // layout, unlike GONE.
        int pm = bean.numbers.size();
        if (pm > 0) {
            for (int i = 0; i < bean.numbers.size(); i++) {
                View phoneItemView = getPhoneItemView(bean.numbers.get(i));
                tel_layout.addView(phoneItemView);
            }
        } else {
            tel_layout.setVisibility(View.INVISIBLE);
        }

        int em = bean.emails.size();
        if (em > 0) {
            for (int i = 0; i < em; i++) {
                View emailItemView = getEmailItemView(bean.emails.get(i));
                email_layout.addView(emailItemView);
            }
        } else {
            email_layout.setVisibility(View.INVISIBLE);
        }
    }

    View getPhoneItemView(final PhoneDataBean bean) {
        View phoneItemView = inflater.inflate(
                R.layout.contact_detail_phone_item, null);

        TextView tvNumber = (TextView) phoneItemView
                .findViewById(R.id.contact_detail_phone_item_number);
        TextView tvType = (TextView) phoneItemView
                .findViewById(R.id.contact_detail_phone_item_type);
        ImageView ivSms = (ImageView) phoneItemView
                .findViewById(R.id.contact_detail_phone_item_sms);

        RelativeLayout tel_main_layout = (RelativeLayout) phoneItemView.findViewById(R.id.tel_main_layout);
        // Each listener captures this row's PhoneDataBean, so every row acts on its own number.
        ivSms.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 点击事件,用短信发送
                Intent intent = new Intent(ContactDetailActivity.this,
                        SmsChatMsgActivity.class);
                // The number is passed under the extra key "number" for SmsChatMsgActivity to
                // read.
                intent.putExtra("number", bean.phoneNumber);
                ContactDetailActivity.this.startActivity(intent);

            }
        });

        tel_main_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 点击事件,用电话拨打
                // ACTION_CALL places the call without showing the dialer and needs the CALL_PHONE
                // permission.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", bean.phoneNumber, null));
                // 启动
                startActivity(intent);
            }
        });

        // Maps the numeric phoneType to a label; only code 2 also reveals the SMS icon, so other
        // rows keep the icon's visibility from the layout XML.
        String type = "";
        switch (bean.phoneType) {
            case 0:
                type = "日常电话";
                break;
            case 1:
                type = "家庭电话";
                break;
            case 2:
                ivSms.setVisibility(View.VISIBLE);
                type = "手机";
                break;
            case 3:
                type = "工作电话";
                break;
            case 4:
                type = "单位传真";
                break;
            case 5:
                type = "家庭传真";
                break;
            case 6:
                type = "寻呼机";
                break;
            default:
                type = "其他";
                break;
        }
        tvType.setText(type);
        tvNumber.setText(bean.phoneNumber);

        return phoneItemView;
    }

    View getEmailItemView(final EmailDataBean bean) {
        View phoneItemView = inflater.inflate(
                R.layout.contact_detail_email_item, null);

        TextView tvType = (TextView) phoneItemView
                .findViewById(R.id.contact_detail_email_item_type);
        TextView tvAddress = (TextView) phoneItemView
                .findViewById(R.id.contact_detail_email_item_address);
        ImageView ivSend = (ImageView) phoneItemView
                .findViewById(R.id.contact_detail_email_item_send);

        ivSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto: URI built from the row's address lets the system
                // choose the app that composes the mail.
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + bean.emailAddress)));
            }
        });

        String type = "";
        // Code 3 and any unknown code produce the same label.
        switch (bean.emailType) {
            case 0:
                type = "日常邮箱";
                break;
            case 1:
                type = "家庭邮箱";
                break;
            case 2:
                type = "工作邮箱";
                break;
            case 3:
                type = "其他";
                break;
            case 4:
                type = "手机邮箱";
                break;
            default:
                type = "其他";
                break;
        }
        tvType.setText(type);
        tvAddress.setText(bean.emailAddress);

        return phoneItemView;
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener; the row listeners are separate
        // anonymous classes.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }
}
