/*
 * Feeds a list view of SMS conversation rows built from SmsThreadDataBean entries. The backing
 * list is never null, because setListData swaps in an empty ArrayList for null, and changeData
 * replaces the list and then triggers a redraw. getView recycles rows through a ViewHolder stored
 * as the view tag, then binds the read-state background, message count, body, time, avatar and
 * name. When the message-manager flag is on, each row shows a checkbox whose state comes from the
 * isChecked map, keyed by bean id, which the caller must supply through setIsChecked before
 * enabling that mode.
 */
package com.evlevio.personalcontacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.personalcontacts.entity.SmsThreadDataBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SmsThreadAdapter extends BaseAdapter {
    private List<SmsThreadDataBean> listData;
    private LayoutInflater inflater;
    /**
     * Selection state per thread id; getView reads it only when isMessageMgr is true, and the
     * adapter itself never fills or clears it.
     */
    private Map<Integer, Boolean> isChecked;
    /**
     * Switches rows into selection mode: true shows each row's checkbox, false hides it; the
     * change shows on the next getView pass.
     */
    private boolean isMessageMgr = false;

    private DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener animateFirstListener = new GlobalUtil.AnimateFirstDisplayListener();

    private View placeholderView;

    public Map<Integer, Boolean> getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(Map<Integer, Boolean> isChecked) {
        this.isChecked = isChecked;
    }

    /**
     * Returns the live list rather than a copy, so edits made through it appear after
     * notifyDataSetChanged.
     */
    public List<SmsThreadDataBean> getListData() {
        return listData;
    }

    public boolean isMessageMgr() {
        return isMessageMgr;
    }

    public void setMessageMgr(boolean isMessageMgr) {
        this.isMessageMgr = isMessageMgr;
    }

    public SmsThreadAdapter(Context context, List<SmsThreadDataBean> listData) {
        // 此构造方法用来初始化图片加载对象
        setListData(listData);
        inflater = LayoutInflater.from(context);

        // One avatar drawable serves as stub, empty-URI and failure image; images are cached in
        // memory and on disc and drawn with rounded corners of radius 200.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.icon_user)
                .showImageForEmptyUri(R.drawable.icon_user)
                .showImageOnFail(R.drawable.icon_user).cacheInMemory(true)
                .cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(200))
                .build();
    }

    /**
     * Null input becomes an empty list, so getCount and getView can call size() without a null
     * check.
     */
    public void setListData(List<SmsThreadDataBean> listData) {
        if (listData != null) {
            this.listData = listData;
        } else {
            this.listData = new ArrayList<SmsThreadDataBean>();
        }
    }

    /**
     * Order matters: the list must be replaced before notifyDataSetChanged, or the view would
     * redraw from the old data.
     */
    public void changeData(List<SmsThreadDataBean> listData) {
        setListData(listData);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 for an empty list instead of indexing into it; otherwise the row id is the
        // bean's own id, not its position.
        return listData.size() == 0 ? 0 : listData.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means a new row: inflate it, look up the child views once and cache
        // them in the tag so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sms_item, null);
            holder = new ViewHolder();
            holder.qcbImage = (ImageView) convertView
                    .findViewById(R.id.thread_list_item_photoview);
            holder.tvCount = (TextView) convertView
                    .findViewById(R.id.sms_item_count);
            holder.txtUnReadMsgCount = (TextView) convertView
                    .findViewById(R.id.thread_list_item_message_count);
            holder.txtMsgName = (TextView) convertView
                    .findViewById(R.id.thread_list_item_message_name);
            holder.txtMsgContent = (TextView) convertView
                    .findViewById(R.id.thread_list_item_message_summary);
            holder.txtMsgTime = (TextView) convertView
                    .findViewById(R.id.thread_list_item_time);
            holder.ckbMsg = (CheckBox) convertView
                    .findViewById(R.id.thread_list_item_message_checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // With an empty list nothing is bound and the row is returned as inflated or recycled.
        if (listData.size() != 0) {
            SmsThreadDataBean bean = listData.get(position);

            // Only read values 0 and 1 set a background; any other value leaves whatever
            // background the row had, which on a recycled view may come from an earlier bean.
            if (bean.read == 0) {
                convertView.setBackgroundResource(R.color.read1);
            } else if (bean.read == 1) {
                convertView.setBackgroundResource(R.color.read2);
            }

            // A count of 5, for example, is shown as "(5)".
            holder.tvCount.setText("(" + bean.count + ")");
            holder.txtMsgContent.setText(bean.body);
            holder.txtMsgTime.setText(bean.dateFormat);
            holder.qcbImage.setTag(bean.address);

            // Ids above 0 or exactly -1 show the contact name, falling back to the address when
            // contactName is null; every other id shows the address. Both branches load the same
            // thumbnail URI.
            if (bean.id > 0 || bean.id == -1) {
                imageLoader.displayImage(bean.photo_thumb_uri, holder.qcbImage,
                        options, animateFirstListener);
                if (bean.contactName != null) {
                    holder.txtMsgName.setText(bean.contactName);
                } else {
                    holder.txtMsgName.setText(bean.address);
                }
            } else {
                holder.txtMsgName.setText(bean.address);
                imageLoader.displayImage(bean.photo_thumb_uri, holder.qcbImage,
                        options, animateFirstListener);
            }

            // The unread badge shows only for a count above zero and is removed from the layout
            // otherwise.
            if (bean.unreadCount > 0) {
                holder.txtUnReadMsgCount.setVisibility(View.VISIBLE);
                holder.txtUnReadMsgCount.setText(bean.unreadCount + "");
            } else {
                holder.txtUnReadMsgCount.setVisibility(View.GONE);
            }
            if (isMessageMgr) {
                holder.ckbMsg.setVisibility(View.VISIBLE);
                // The map value is unboxed here, so every bean id needs an entry in isChecked
                // while selection mode is on.
                if (isChecked.get(bean.id)) {
                    holder.ckbMsg.setChecked(true);
                } else {
                    holder.ckbMsg.setChecked(false);
                }
            } else {
                holder.ckbMsg.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView qcbImage;
        TextView tvCount;
        TextView txtMsgContent;
        TextView txtMsgTime;
        TextView txtMsgName;
        TextView txtUnReadMsgCount;
        CheckBox ckbMsg;
    }
}
