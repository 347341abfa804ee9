/*
 * Lets the user pick SMS recipients from two tabs that share one ListView. The first tab holds
 * local phone contacts. They are loaded on a worker thread and come pre-checked when their first
 * number is already a key of the application's getHsp() map. The second tab holds an enterprise
 * department tree built from the UserInfo and DepartmentInfo tables. Worker threads hand their
 * results to the main-thread handler, whose message codes refresh adapters, update button labels,
 * dismiss the progress dialog, warn about the limit or return the result. The confirm button
 * merges leftover getHsp() numbers, checked contacts and users under selected tree nodes into
 * parallel num and name arrays, refusing more than 200 recipients.
 */
package com.evlevio.personalcontacts.sms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.adapter.TreeAdapter;
import com.evlevio.enterprisecontact.model.DepartmentInfo;
import com.evlevio.enterprisecontact.model.Node;
import com.evlevio.enterprisecontact.model.UserInfo;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.enterprisecontact.util.db.DepartmentInfoDao;
import com.evlevio.enterprisecontact.util.db.UserInfoDao;
import com.evlevio.personalcontacts.entity.ContactDataBean;
import com.evlevio.personalcontacts.entity.PhoneDataBean;
import com.evlevio.personalcontacts.utils.ContactUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AddRemoveContactToGroupActivity extends Activity implements View.OnClickListener {
    /**
     * Result codes passed to setResult. Their values 0 and 1 equal Activity.RESULT_CANCELED and
     * RESULT_FIRST_USER, so a caller that checks for RESULT_OK (-1) matches neither.
     */
    public static final int RESULT_BTN_BACK = 0;
    public static final int RESULT_BTN_SURE = 1;
    private Button imbBack;//返回按钮
    private Button btnSure;//确定按钮
    private Button btnSelect;//选择全部按钮
    //本地数据的存放
    private List<ContactDataBean> contacts;//储存手机中联系人数据
    /**
     * Keyed by contact id, with one entry for each loaded contact. The local select-all state is
     * therefore read as checkedCount == isChecked.size().
     */
    private Map<Integer, Boolean> isChecked;//联系人是否选中
    private ListView lsvContacts;//显示用户数据的列表Listview
    //为Adapter我们需要提供的一个参数
    private MyAdapter2 adapter;//我们自定义的MyAdapter
    //全局变量
    private Context context;//上下文

    /**
     * Number of true values in isChecked. Every toggle and select-all has to keep it in step,
     * because the button labels and the recipient count read it instead of scanning the map.
     */
    private int checkedCount = 0;//已经选中的个数
    private ProgressDialog progressDialog;
    private Button button_contact_bendi;//本地按钮
    private Button button_contact_yunduan;//云端按钮
    /**
     * Values of currentTab. They pick the branch taken in the item click, in select-all, in
     * setBackground and in each MyAdapter2 method.
     */
    public static final int BENDI=0;
    public static final int YUNDUAN=1;
    private Map<String, Boolean> isCheckedyun;//联系人是否选中
    private List<UserInfo> contactsy = new ArrayList<UserInfo>();
    private int checkedCountyun = 0;// 默认已经选中的个数
    private UserInfoDao userDao;
    private GlobalUtil mAPP = null;
    /**
     * Keys of getHsp() that match no local contact's first number. They are filled on the loading
     * thread and go into the result ahead of everything else, each using the number itself as its
     * name.
     */
    private List<String> lasttel;
    private int currentTab = 0;
    /**
     * Set on the tree-building thread before message 5 is sent, so a later tap on the cloud tab
     * refreshes instead of rebuilding.
     */
    private boolean isloadyun = false;//是否已经加载过云端数据 不是第一次点击云端不在重新加载
    private TreeAdapter treeAdapter = null;
    private UserInfo userInfo = null;
    private String enterpriseId = null;
    /**
     * Starts as a placeholder enterprise node so init can hand the tree adapter a root. setPreson
     * later replaces it with the built tree.
     */
    private Node root = null;

    /*
    * 选中的后点击确定的时候将选中的人保存起来
    * Map<String userId,UserInfo userInfo>
    * */
    private Map<String, UserInfo> sendToUsersList = null;
    /**
     * num and name are filled index for index on the confirm thread and are read only by message 6
     * of the handler.
     */
    private String[] num;//传递号码用于获取收信人信息
    private String[] name;//传递姓名用于收信人显示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact_to_group);
        mAPP = (GlobalUtil) getApplication();
        userDao = UserInfoDao.getInstance(this);
        lasttel = new ArrayList<String>();
        userInfo = GlobalUtil.getUserInfo(this);
        enterpriseId = userInfo.getEnterpriseId();
        // root has to exist before init, which passes it to the TreeAdapter constructor.
        root = new Node(userInfo.getEnterpriseName(), enterpriseId, 1);
        root.setIcon(R.drawable.icon_person_vip);
        //实例化全局变量
        init();
        // BenDiData needs the context set by init. It only starts the load, so the adapter
        // attached below shows an empty list until message 2 arrives.
        BenDiData();
        adapter = new MyAdapter2(context);
        lsvContacts.setAdapter(adapter);

        //为按钮添加事件
        imbBack.setOnClickListener(this);
        btnSure.setOnClickListener(this);
        btnSelect.setOnClickListener(this);
        button_contact_bendi.setOnClickListener(this);
        button_contact_yunduan.setOnClickListener(this);
        lsvContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // 点击listview的条目 添加记住状态和点击效果效果
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                // 点击后获得列表项的id然后获得联系人ID
                final int contactId = (int) id;
                // In the local tab getItemId returns contact.id, so the id parameter keys
                // isChecked directly. The row's checkbox, the map and checkedCount are all changed
                // together so they stay in agreement.
                CheckBox ckb = (CheckBox) view
                        .findViewById(R.id.ckbContact);
                switch (currentTab) {
                    case BENDI:
                        // Example: with 10 contacts and 9 checked, checking the tenth makes
                        // checkedCount 10, which equals isChecked.size(), so the select label
                        // switches to cancel-all.
                        if (ckb.isChecked()) {
                            ckb.setChecked(false);
                            isChecked.put(contactId, false);
                            checkedCount--;
                            btnSure.setText("确定(" + (checkedCount + checkedCountyun) + ")");
                        } else {
                            ckb.setChecked(true);
                            isChecked.put(contactId, true);
                            checkedCount++;
                            btnSure.setText("确定(" + (checkedCount + checkedCountyun) + ")");
                        }
                        // 判断是否所有都被选中了
                        if (checkedCount == isChecked.size())
                            btnSelect.setText("取消全部");
                        else {
                            btnSelect.setText("选择全部");
                        }
                        break;
                    case YUNDUAN:
                        Node n = (Node) treeAdapter.getItem(pos);
                        Log.d("点击ITem", "位置" + pos);
                        // 2 为人员节点，1 为部门节点
                        if (n.getType() == 2) {
                            Log.d("详情", "" + n.getText());
                            return;
                        } else if (n.getType() == 1) {
                            // A department with no children has not been loaded yet, because
                            // creatDepartmentTree fills only one level. Its users and
                            // subdepartments are loaded here, on the click, and spliced into the
                            // adapter before it expands. A department that really is empty is
                            // queried again on every click.
                            if (n.getChildren().size() == 0) {
                                Log.d("增加子节点", "" + n.getText());
                                creatDepartmentTree(n, 1);
                                //更新树
                                treeAdapter.notifyDataSetChangedByAddNode(n, pos);
                            }
                        }

                        ((TreeAdapter) parent.getAdapter()).ExpandOrCollapse(pos);
                        // Only for rows past position 5 is the list moved to the clicked row after
                        // it expands or collapses.
                        if (pos-5>0){
                            lsvContacts.setSelection(pos);
                        }break;
                }
            }
        });
    }

    /**
     * Created as a field while the activity is constructed on the main thread, so it runs on the
     * main looper. Messages and Runnables sent from worker threads are handled in the order they
     * were sent.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    adapter.notifyDataSetChanged();
                    break;
                // Sent after local loading and whenever the local tab is shown. It reads
                // checkedCount and isChecked, which the Runnable posted earlier in BenDiData has
                // already updated because both go through the same queue.
                case 2:
                    btnSure.setText("确定(" + (checkedCount + checkedCountyun) + ")");
                    if (checkedCount == isChecked.size()) {
                        btnSelect.setText("取消全部");
                    } else {
                        btnSelect.setText("选择全部");
                    }
                    progressDialog.dismiss();
                    adapter.notifyDataSetChanged();
                    break;
                // Same refresh as case 2, but the select-all label is judged from the cloud
                // counters.
                case 3:
                    btnSure.setText("确定(" + (checkedCount + checkedCountyun) + ")");
                    progressDialog.dismiss();
                    adapter.notifyDataSetChanged();
                    if (checkedCountyun == isCheckedyun.size()) {
                        btnSelect.setText("取消全部");
                    } else {
                        btnSelect.setText("选择全部");
                    }
                    break;
                // Sent by setPreson while the adapter still holds the previous root.
                case 4:
                    treeAdapter.notifyDataSetChanged();
                    break;
                // Sent once the tree is built. Passing root hands the adapter the tree that
                // setPreson has just assigned.
                case 5:
                    if (progressDialog!=null){
                        if (progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                    }
                    treeAdapter.notifyDataSetChanged(root);
                    break;
                // Sent by the confirm thread after num and name are filled. The caller reads both
                // arrays from the extras under the keys num and name.
                case 6:
                    if (progressDialog!=null){
                        if (progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                    }
                    //要返回值
                    Intent intent=new Intent();
                    intent.putExtra("num", num);
                    intent.putExtra("name",name);
                    setResult(RESULT_BTN_SURE, intent);//向前一个页面传值
                    finish();
                    break;
                // Sent instead of 6 when the count exceeds 200. arg1 carries that count, and the
                // activity stays open so the user can change the selection.
                case 7:
                    if (progressDialog!=null){
                        if (progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                    }
                    AlertDialog dialog = new AlertDialog.Builder(context).
                            setTitle("温馨提示").
                            setMessage("单次群发短信超过200条会被视为垃圾短信，您当前已经选择"+msg.arg1+"人，请重新选择。").
                            setPositiveButton("确定", null)
                            .create();
                    dialog.show();
                    break;
            }
        }
    };

    /**
     * Shows the loading dialog, reusing it if it already exists. Any exception from building or
     * showing it is ignored, so the load still starts.
     */
    private void BenDiData() {
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("正在加载数据...");
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                progressDialog.show();
            } else {
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        } catch (Exception e) {
        }

        // Contacts are read and matched off the main thread. The list and counts shared with the
        // UI are swapped in only through handler.post.
        final Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                final List<ContactDataBean> loaded = ContactUtil.getAllBeansCheck();
                final Map<Integer, Boolean> checks = new HashMap<Integer, Boolean>();
                int count = 0;
                List<String> numStr = new ArrayList<String>();
                for (ContactDataBean contact : loaded) {

                    List<PhoneDataBean> tels = contact.numbers;
                    // Only a contact's first number is matched against the getHsp() keys, and a
                    // contact with no number always starts unchecked.
                    if (tels.size() > 0) {
                        String tel = tels.get(0).phoneNumber;
                        numStr.add(tel);
                        if (mAPP.getHsp().containsKey(tel)) {
                            checks.put(contact.id, true);
                            count++;
                        } else {
                            checks.put(contact.id, false);
                        }
                    } else {
                        checks.put(contact.id, false);
                    }
                }
                // count is copied into a final local so the anonymous Runnable below can capture
                // it.
                final int added = count;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        contacts = loaded;
                        isChecked.putAll(checks);
                        checkedCount += added;
                    }
                });
                // Any getHsp() key that never appeared as a first number is kept in lasttel. For
                // example, keys {A, B} with contacts whose first numbers are {A, C} leave lasttel
                // = [B].
                Iterator<Map.Entry<String, String>> entryKeyIterator = mAPP.getHsp()
                        .entrySet().iterator();
                while (entryKeyIterator.hasNext()) {
                    Map.Entry<String, String> e = entryKeyIterator.next();
                    String key = e.getKey();
                    if (!numStr.contains(key)) {
                        lasttel.add(key);
                    }
                }
                // Sent after the post above, so the labels are computed from the merged state.
                handler.sendEmptyMessage(2);
            }
        });
        t.start();
    }

    /**
     * Builds the department tree off the main thread. isloadyun is set before message 5, so later
     * switches to this tab skip the rebuild.
     */
    public void YunData() {
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("正在加载数据...");
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                progressDialog.show();
            } else {
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        } catch (Exception e) {
        }
        final Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                setPreson();
                isloadyun = true;
                handler.sendEmptyMessage(5);
            }
        });
        t.start();
    }

    @SuppressLint("UseSparseArrays")
    private void init() {
        context = this;
        imbBack = (Button) findViewById(R.id.btn_back);
        //***********************************本地和云端按钮************
        button_contact_bendi = (Button) findViewById(R.id.button_contact_bendi);
        button_contact_yunduan = (Button) findViewById(R.id.button_contact_yunduan);
        lsvContacts = (ListView) findViewById(R.id.Lsv_contacts_group);
        // A cache color hint of 0 stops the list from drawing an opaque background while it
        // scrolls.
        lsvContacts.setCacheColorHint(0);
        btnSure = (Button) findViewById(R.id.btnSure_group);
        btnSelect = (Button) findViewById(R.id.btnSelectAllOrUnselectAll);

        contacts = new ArrayList<ContactDataBean>();
        isChecked = new HashMap<Integer, Boolean>();
        isCheckedyun = new HashMap<String, Boolean>();

        btnSure.setText("确定(" + checkedCount + ")");
        // 云端树的适配器
        treeAdapter = new TreeAdapter(context, root);
        treeAdapter.setCheckBox(true);
        treeAdapter.setExpandedCollapsedIcon(R.drawable.tree_down, R.drawable.tree_right);
        treeAdapter.setExpandLevel(1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                setResult(RESULT_BTN_BACK);
                finish();
                break;
            // Reattaching the local adapter and sending message 2 refresh both labels and the
            // rows. Message 2 also dismisses the progress dialog created by the first load.
            case R.id.button_contact_bendi:
                currentTab = BENDI;
                lsvContacts.setAdapter(adapter);
                if (checkedCount == isChecked.size()) {
                    btnSelect.setText("取消全部");
                } else {
                    btnSelect.setText("选择全部");
                }
                setBackground(currentTab);
                handler.sendEmptyMessage(2);
                break;
            // The tree is built only on the first visit. After that, the select-all label follows
            // the root's checked state.
            case R.id.button_contact_yunduan:
                currentTab = YUNDUAN;
                lsvContacts.setAdapter(treeAdapter);
                setBackground(currentTab);
                if (!isloadyun) {
                    YunData();
                } else {
                    if (root.isChecked()) {
                        btnSelect.setText("取消全部");
                    } else {
                        btnSelect.setText("选择全部");
                    }
                    handler.sendEmptyMessage(1);
                }
                break;
            case R.id.btnSure_group://点击确定按钮
                /**
                 * 选中的后点击确定的时候将选中的人保存起来 Map<String userId,UserInfo>
                 * sendToUsersList，然后返回号码和姓名两个 String[]：num 和 name
                 * */
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("正在处理数据...");
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                progressDialog.show();

                // Expanding departments into users queries the database, so it runs on a worker
                // thread. The outcome comes back as message 6 or 7.
                final Thread t = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        List<Node> list = treeAdapter.getSeletedNodes();
                        Log.d("选的数量", "" + list.size());
                        // Keyed by user id, so a user reached both through a person node and
                        // through a selected department is counted once.
                        sendToUsersList = new HashMap<String, UserInfo>();
                        for (Node node : list) {
                            if (node.getType() == 2) {
                                UserInfo u = UserInfoDao.getInstance(context)
                                        .getRecordById(node.getValue());
                                sendToUsersList.put(u.getId(), u);
                            } else if (node.getType() == 1) {
                                // 选中部门时加入该部门下的所有人员
                                DepartmentInfo d1 = DepartmentInfoDao.getInstance(context)
                                        .getRecordById(node.getValue());
                                // The department record is looked up first because its users are
                                // fetched by the record's enterprise id and idx, not by the node
                                // value.
                                List<UserInfo> uList = UserInfoDao.getInstance(context)
                                        .getRecordByParentDepartmentIdx(d1.getEnterpriseId(), d1
                                                .getIdx(), false);
                                for (UserInfo u : uList) {
                                    sendToUsersList.put(u.getId(), u);
                                }


                            }
                        }
                        // The total counts leftover numbers, checked local contacts and distinct
                        // cloud users. For example, 3 + 150 + 60 = 213, which exceeds 200, so the
                        // result is refused. Duplicates between local and cloud are not removed
                        // before counting, so recipientCount can be larger than the final array length.
                        int recipientCount=lasttel.size()+checkedCount;
                        recipientCount+=sendToUsersList.size();
                        if (recipientCount>200){
                            Message msg=new Message();
                            msg.arg1=recipientCount;
                            msg.what=7;
                            handler.sendMessage(msg);
                        }else{
                            // Result order: leftover numbers first, then checked local contacts in
                            // load order, then cloud users in the HashMap's iteration order.
                            List<String> numbers = new ArrayList<String>();
                            List<String> names = new ArrayList<String>();
                            for (String str : lasttel) {
                                numbers.add(str);
                                names.add(str);
                            }

                            for (ContactDataBean contact : contacts) {
                                // Each loaded contact has an isChecked entry. A checked contact
                                // with no number is left out of the result.
                                if (isChecked.get(contact.id) && contact.numbers.size() > 0) {
                                    numbers.add(contact.numbers.get(0).phoneNumber);
                                    names.add(contact.name);
                                }
                            }

                            for (Iterator<UserInfo> it = sendToUsersList.values().iterator(); it.hasNext(); ) {
                                UserInfo u = it.next();
                                String userId = u.getId();
                                // Users with an empty id are skipped. So is any user whose cell
                                // phone number is already in numbers, and the name is skipped with
                                // it, so num and name stay aligned.
                                if (!(userId == null || userId.trim().length() <= 0)) {
                                    if (!numbers.contains(u.getCellPhone())) {
                                        numbers.add(u.getCellPhone());
                                        names.add(u.getUserName());
                                    }
                                }
                            }
                            num = numbers.toArray(new String[numbers.size()]);
                            name = names.toArray(new String[names.size()]);


                            handler.sendEmptyMessage(6);
                        }
                    }
                });
                t.start();

                break;
            case R.id.btnSelectAllOrUnselectAll:
                switch (currentTab) {
                    case BENDI:
                        // A mismatch between checkedCount and the map size means at least one
                        // contact is unchecked, so the tap checks every contact; otherwise it
                        // clears them all. Example: with 9 of 10 checked, all ten become true and
                        // checkedCount is set to 10.
                        if (checkedCount != isChecked.size()) {
                            // 执行全选操作
                            for (ContactDataBean contact : contacts) {
                                isChecked.put(contact.id, true);
                            }
                            checkedCount = isChecked.size();
                            btnSure.setText("确定(" + (checkedCount + checkedCountyun) + ")");
                            btnSelect.setText("取消全部");
                        } else { // 执行全不选操作
                            for (ContactDataBean contact : contacts) {
                                isChecked.put(contact.id, false);
                            }
                            checkedCount = 0;
                            btnSure.setText("确定(" + (checkedCount + checkedCountyun) + ")");
                            btnSelect.setText("选择全部");
                        }
                        break;
                    case YUNDUAN:
                        // The cloud tab shows the department tree, so its root stands for all.
                        if (!root.isChecked()) {
                            // 执行全选操作
                            treeAdapter.checkNodeState(root, true);
                            checkedCountyun = isCheckedyun.size();
                            btnSure.setText("确定(" + (checkedCountyun + checkedCount) + ")");
                            btnSelect.setText("取消全部");
                        } else { // 执行全不选操作
                            treeAdapter.checkNodeState(root, false);
                            checkedCountyun = 0;
                            btnSure.setText("确定(" + (checkedCountyun + checkedCount) + ")");
                            btnSelect.setText("选择全部");
                        }
                        treeAdapter.notifyDataSetChanged();
                        break;
                }
                // Runs for both tabs and redraws the local rows after the maps change.
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * 切换本地/云端按钮的背景
     *
     * @param id
     */
    private void setBackground(int id) {
        // Any id other than BENDI or YUNDUAN leaves both backgrounds unchanged.
        switch (id) {
            case BENDI:
                button_contact_bendi
                        .setBackgroundResource(R.drawable.notice_inbox_select);
                button_contact_yunduan
                        .setBackgroundResource(R.drawable.notice_sent_unselect);
                break;
            case YUNDUAN:
                button_contact_bendi
                        .setBackgroundResource(R.drawable.notice_inbox_unselect);
                button_contact_yunduan
                        .setBackgroundResource(R.drawable.notice_sent_select);
                break;
        }
    }

    /**
     * Supplies the local rows. It reads the activity's fields directly, so it shows the contacts
     * list swapped in by the load as soon as it is notified.
     */
    public class MyAdapter2 extends BaseAdapter {

        private LayoutInflater inflater;

        public MyAdapter2(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Only serves rows while currentTab is BENDI. In the cloud tab the ListView uses treeAdapter
         * instead.
         */
        @Override
        public int getCount() {
            int count=0;
            switch (currentTab) {
                case BENDI:
                    count= contacts.size();
                    break;
                case YUNDUAN:
                    count= contactsy.size();
                    break;
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            Object item=null;
            switch (currentTab) {
                case BENDI:
                    item= contacts.get(position);
                    break;
                case YUNDUAN:
                    item= contactsy.get(position);
                    break;
            }
            return item;
        }

        @Override
        public long getItemId(int position) {
            // For local rows the id is the contact id, which the item click then uses as the
            // isChecked key.
            long itemId=0l;
            switch (currentTab) {
                case BENDI:
                    itemId= contacts.get(position).id;
                    break;
                case YUNDUAN:
                    itemId=Long.valueOf(contactsy.get(position).getId());
                    break;
            }
            return itemId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so the text and checkbox state are set on every call, not only
            // when a row is inflated. Otherwise a reused row would keep the previous contact's
            // check.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.vlist_contact, null);
            }
            ImageView view = (ImageView) convertView.findViewById(R.id.imgPhoto);//未使用
            TextView txtName = (TextView) convertView.findViewById(R.id.txtName);
            TextView txtTel = (TextView) convertView.findViewById(R.id.txtTel);
            CheckBox ckbContact = (CheckBox) convertView
                    .findViewById(R.id.ckbContact);
            ckbContact.setVisibility(View.VISIBLE);

            switch (currentTab) {
                case BENDI:
                    ContactDataBean contact = contacts.get(position);
                    // Reads the entry written for this contact by the load, a click or select-all.
                    if (isChecked.get(contact.id)) {
                        ckbContact.setChecked(true);
                    } else {
                        ckbContact.setChecked(false);
                    }

                    txtName.setText(contact.name);

                    List<PhoneDataBean> tels = contact.numbers;
                    if (tels.size() > 0) {
                        String tel = tels.get(0).phoneNumber;
                        txtTel.setText(tel);
                    } else {
                        txtTel.setText("");
                    }
                    break;
                case YUNDUAN:
                    UserInfo userinfo = contactsy.get(position);
                    txtName.setText(userinfo.getUserName());
                    if (isCheckedyun.get(userinfo.getId())) {
                        ckbContact.setChecked(true);
                    } else {
                        ckbContact.setChecked(false);
                    }
                    txtTel.setText(userinfo.getCellPhone());
                    break;
            }


            return convertView;
        }

    }
//    -------云端树代码

    private void setPreson() {
        // Runs on the YunData worker thread. With one top-level department, that department
        // becomes root and its users and direct subdepartments are loaded. With three, each is
        // loaded one level deep under the enterprise node. With none, the enterprise node itself
        // is passed to creatDepartmentTree, using enterpriseId as its value.
        DepartmentInfoDao departmentInfoDao = DepartmentInfoDao.getInstance(this);
        List<DepartmentInfo> list = departmentInfoDao.getRootRecordListByEnterPriseId(enterpriseId);
        Log.d("一级部门数量", "" + list.size());
        // A single top-level department becomes root. Several hang under an enterprise node of
        // type 0, which is no department, so the selection skips it.
        Node top = new Node(userInfo.getEnterpriseName(), enterpriseId, 0);
        top.setIcon(R.drawable.icon_person_vip);
        for (int i = 0; i < list.size(); i++) {
            DepartmentInfo d1 = list.get(i);
            Node n = new Node(d1.getDepartmentName(), d1.getId(), 1);
            n.setIcon(R.drawable.icon_person_vip);
            if (list.size() == 1) {
                top = n;
            } else {
                top.add(n);
                creatDepartmentTree(n, 1);
            }
        }
        if (list.size() <= 1) {
            creatDepartmentTree(top, 1);
        }
        // root is replaced here on the worker thread and reaches the adapter only when message 5
        // is handled.
        root = top;
        handler.sendEmptyMessage(4);

    }

    /**
     * 为部门节点添加人员和子部门节点，递归 levelCount 层
     */
    private void creatDepartmentTree(Node parent, int levelCount) {

        // levelCount is the number of levels still to load. At 1, the subdepartments are added
        // without children, which the item click later treats as not yet loaded.
        if (levelCount == 0) return;
        DepartmentInfoDao departmentInfoDao = DepartmentInfoDao.getInstance(this);
        UserInfoDao userInfoDao = UserInfoDao.getInstance(this);
        boolean isFiledsMin = true;
        List<UserInfo> userList = userInfoDao.getRecordByDepartmentId(parent.getValue(), isFiledsMin);
        parent.clear();

        // Users are added before subdepartments, and every new node copies the parent's checked
        // state, so loading a checked department yields checked children.
        for (UserInfo u : userList) {
            Log.d("添加人员", "" + u.getUserName());
            Node n2 = new Node(u.getUserName(), u.getId(), 2);
            n2.setParent(parent);
            n2.setIcon(R.drawable.icon_person1);
            n2.setExpanded(false);
            n2.setChecked(parent.isChecked());
            parent.add(n2);
        }

        List<DepartmentInfo> list = departmentInfoDao.getRecordListByParentId(parent.getValue(), isFiledsMin);
        for (int i = 0; i < list.size(); i++) {
            DepartmentInfo d = list.get(i);
            Log.d("添加部门", "" + d.getDepartmentName());
            Node n1 = new Node(d.getDepartmentName(), d.getId(), 1);
            n1.setParent(parent);
            n1.setIcon(R.drawable.icon_person2);
            n1.setExpanded(false);
            n1.setChecked(parent.isChecked());
            parent.add(n1);
            creatDepartmentTree(n1, levelCount - 1);
        }
    }

    private void caculateSelectedUsers() {
        final Thread t = new Thread(new Runnable() {

            @Override
            public void run() {


            }
        });
        t.start();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key sets RESULT_BTN_BACK with no extras, then the default key handling runs as
        // usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//返回键
            setResult(RESULT_BTN_BACK);
            return super.onKeyDown(keyCode, event);
        } else {//继续执行父类其他点击事件
            return super.onKeyDown(keyCode, event);
        }
    }
}
