/*
 * Binds chat messages to list rows for a conversation screen. Each ChatMsgEntity becomes an
 * incoming (left) or outgoing (right) row showing text, voice, image or video content, chosen by
 * message type 1 to 4. getView fills a recycled ViewHolder and attaches click listeners that play
 * voice clips, open image or video viewers, or start downloads, plus a long-press menu to copy or
 * delete. The static currentViewHolder and currentEntity pair lets the public handler move the
 * progress bar of the one outgoing message being tracked. Downloads run on background threads and
 * report through three handlers, each updating the view and path stored by the latest click of its
 * kind.
 */
package com.evlevio.enterprisecontact.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.activity.ChattingActivity;
import com.evlevio.enterprisecontact.activity.ChattingImageActivity;
import com.evlevio.enterprisecontact.activity.ChattingVideoActivity;
import com.evlevio.enterprisecontact.activity.UserDetailActivity;
import com.evlevio.enterprisecontact.chatting.ChatMsgEntity;
import com.evlevio.enterprisecontact.model.UserInfo;
import com.evlevio.enterprisecontact.util.FileUtil;
import com.evlevio.enterprisecontact.util.ImageUtil;
import com.evlevio.enterprisecontact.util.ToastUtil;
import com.evlevio.enterprisecontact.util.TypeFaceUtil;
import com.evlevio.enterprisecontact.util.db.MessageInfoDao;
import com.evlevio.enterprisecontact.util.db.UserInfoDao;
import com.evlevio.enterprisecontact.util.serverinterface.AppendixInterface;
import com.evlevio.enterprisecontact.util.serverinterface.MessageInterface;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

/**
 * The adapter keeps the caller's list object itself and reads it on every call, so the caller must
 * call notifyDataSetChanged after changing it; the delete menu item also removes rows from that
 * same list.
 */
@SuppressLint("NewApi")
public class ChatMsgViewAdapter extends BaseAdapter {
    /**
     * Row view types returned by getItemViewType; the values must stay between 0 and
     * getViewTypeCount() - 1, which ListView requires when recycling rows.
     */
    public static interface IMsgViewType {
        int IMVT_COM_MSG = 0;
        int IMVT_TO_MSG = 1;
    }

    private static final String TAG = ChatMsgViewAdapter.class.getSimpleName();
    /**
     * Static, so every adapter instance shares the Activity passed to the most recent constructor;
     * the static avatar listener and all dialogs, intents and resources here go through it.
     */
    private static Activity ctx; // 上下文
    /**
     * The holder of the row showing the message being sent, paired with currentEntity; handler
     * moves its bar, and getView reassigns it when that message is bound into a recycled row.
     */
    private static ViewHolder currentViewHolder;
    private static ChatMsgEntity currentEntity;
    /**
     * A single listener shared by all rows: it reads the user id that getView stored in the
     * avatar's tag and opens the user detail screen for that id.
     */
    private static View.OnClickListener onUserIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ctx, UserDetailActivity.class);
            Bundle bunde = new Bundle();
            bunde.putString("userId", v.getTag().toString());
            intent.putExtras(bunde);
            ctx.startActivity(intent);
        }
    };

    private LayoutInflater mInflater;
    private List<ChatMsgEntity> coll; // 消息对象数组
    private UserInfo userInfo;
    private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

    /**
     * chattingActivityInstance is kept only when the host is a ChattingActivity;
     * handlerDownLoadImage reads its list to scroll, so image downloads expect that host.
     */
    public ChatMsgViewAdapter(Activity context, List<ChatMsgEntity> coll) {
        ctx = context;
        this.coll = coll;
        mInflater = LayoutInflater.from(context);
        if (context instanceof ChattingActivity) {
            this.chattingActivityInstance = (ChattingActivity) context;
        }
    }

    @Override
    public int getCount() {
        return coll.size();
    }

    @Override
    public Object getItem(int position) {
        return coll.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so the id of a row shifts when an earlier row is deleted.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Incoming messages map to 0 and outgoing to 1, matching the left and right layouts
        // inflated in getView; ListView only hands back a convertView of the same type, so a
        // recycled view always has the matching layout.
        ChatMsgEntity entity = coll.get(position);
        return entity.isCommingMessage() ? IMsgViewType.IMVT_COM_MSG
                : IMsgViewType.IMVT_TO_MSG;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * One player shared by all voice rows of this adapter, so only one clip plays at a time.
     */
    private MediaPlayer mMediaPlayer = new MediaPlayer();

    private boolean isComing = false;
    private View playingView;

    /**
     * Receives send progress where msg.what is the number of bytes sent so far for currentEntity.
     * With a request length of 5000, a message with what 2000 sets the bar to 2000, and one with
     * what 5000 marks the entity done (status 2) and hides and resets the bar.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (null != currentViewHolder) {
                // The tracked holder may have been recycled for another message since tracking
                // began, so the bar is touched only while it still shows currentEntity; the
                // entity's own counters are updated either way.
                boolean bound = currentViewHolder.boundEntity == currentEntity;
                if (bound) {
                    currentViewHolder.progressBarSending
                            .setProgress((int) msg.what);
                }
                currentEntity.setFileSendedSize(msg.what);
                // Reaching or passing the content length ends the send; the bar is reset to 0 so a
                // recycled row does not start partly filled.
                if (msg.what >= currentEntity.getRequestContentLength()) {
                    currentEntity.setSendStatus(2);
                    if (bound) {
                        currentViewHolder.progressBarSending
                                .setVisibility(View.INVISIBLE);
                        currentViewHolder.progressBarSending.setProgress(0);
                    }
                }
            } else {// 没有正在发送的条目时只刷新界面
                // Without a tracked row there is no bar to move, so the whole list is rebound
                // instead.
                notifyDataSetChanged();
            }

            super.handleMessage(msg);
        }
    };

    private ChattingActivity chattingActivityInstance;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // entity and position are captured by the listeners built below, so each row's listeners
        // act on the message this bind saw.
        ChatMsgEntity entity = coll.get(position);

        boolean isComMsg = entity.isCommingMessage();
        ViewHolder viewHolder;
        // Only a null convertView builds a new holder; findViewById runs once per inflated row and
        // later binds reuse the holder kept in the view tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            if (isComMsg) {
                convertView = mInflater.inflate(
                        R.layout.chatting_item_msg_text_left, null);
            } else {
                convertView = mInflater.inflate(
                        R.layout.chatting_item_msg_text_right, null);
            }

            viewHolder.progressBarSending = (ProgressBar) convertView
                    .findViewById(R.id.progressbar_chattingsending);
            viewHolder.tvSendTime = (TextView) convertView
                    .findViewById(R.id.tv_sendtime);
            viewHolder.tvUserName = (TextView) convertView
                    .findViewById(R.id.tv_username);
            viewHolder.tvContent = (TextView) convertView
                    .findViewById(R.id.tv_chatcontent);
            viewHolder.tvDuringTime = (TextView) convertView
                    .findViewById(R.id.tv_time);
            viewHolder.imageViewUserHead = (ImageView) convertView
                    .findViewById(R.id.iv_userhead);
            viewHolder.imageViewChatContent = (ImageView) convertView
                    .findViewById(R.id.imageView_chatcontent);
            viewHolder.imageViewChatContentAudio = (ImageView) convertView
                    .findViewById(R.id.imageView_chatcontent_audio);
            viewHolder.imageViewReadStatus = (ImageView) convertView
                    .findViewById(R.id.imageView_readStatus);
            viewHolder.isComMsg = isComMsg;
            convertView.setTag(viewHolder);
            // Fonts are changed only on inflation, since recycled views already carry the change.
            TypeFaceUtil.changeViewFont(ctx, convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every bound field is rewritten on each bind because a recycled holder still carries the
        // values of the message it showed before.
        viewHolder.isComMsg = isComMsg;
        viewHolder.boundEntity = entity;
        // Hidden by default; only incoming non-text rows with read status 0 show the unread marker
        // further down.
        viewHolder.imageViewReadStatus.setVisibility(View.GONE);
        viewHolder.tvSendTime.setText(entity.getSendDate());
        // Stores the sender id for onUserIconClickListener to read.
        viewHolder.imageViewUserHead.setTag(entity.getUserId());
        viewHolder.imageViewUserHead.setOnClickListener(onUserIconClickListener);
        // Type 1 is text: only the text view shows, and any compound drawables and duration left
        // from an earlier bind are cleared.
        if (entity.getMessageType() == 1) {// 文字
            viewHolder.tvContent.setVisibility(View.VISIBLE);
            viewHolder.imageViewChatContent.setVisibility(View.GONE);
            viewHolder.imageViewChatContentAudio.setVisibility(View.GONE);
            viewHolder.tvContent.setText(ChatMsgEntity.filterSmailFace(ctx,
                    entity.getText()));
            viewHolder.tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    0, 0);
            viewHolder.progressBarSending.setVisibility(View.INVISIBLE);
            viewHolder.tvDuringTime.setText("");

        } else {
            // Non-text rows keep the text view INVISIBLE rather than GONE, so it still takes its
            // layout space.
            viewHolder.tvContent.setVisibility(View.INVISIBLE);
            viewHolder.imageViewChatContent.setVisibility(View.VISIBLE);
            viewHolder.imageViewChatContentAudio.setVisibility(View.GONE);
            // 判断消息是否未读
            if (isComMsg) {
                if (entity.getReadStatus() == 0) {
                    viewHolder.imageViewReadStatus.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.imageViewReadStatus.setVisibility(View.GONE);
                }
            }

            // 语音
            if (entity.getMessageType() == 2) {
                // Voice rows swap the image view for the audio view.
                viewHolder.imageViewChatContent.setVisibility(View.GONE);
                viewHolder.imageViewChatContentAudio.setVisibility(View.VISIBLE);
                // The Boolean tag becomes the string "true" or "false" that stopMusic compares to
                // choose the incoming or outgoing icon.
                viewHolder.imageViewChatContentAudio
                        .setTag(viewHolder.isComMsg);
                viewHolder.tvContent.setText("");
                if (viewHolder.isComMsg) {
                    Log.i("语音地址", "" + entity.getFilePath());
                    String path = entity.getFilePath();
                    path = (path == null ? "" : path);
                    File file = new File(path);
                    // An incoming clip gets the animatable drawable only once its file exists
                    // locally; otherwise a plain play icon is shown and a click takes the download
                    // path instead.
                    if (file.exists()) {
                        AnimationDrawable animationDrawable = (AnimationDrawable) ctx
                                .getResources().getDrawable(
                                        R.drawable.voice_from_icon_anim);
                        viewHolder.imageViewChatContentAudio
                                .setImageDrawable(animationDrawable);
                    } else {
                        viewHolder.imageViewChatContentAudio
                                .setImageResource(R.drawable.audio_play_normal);
                    }
                } else {// 发送端
                    // Outgoing voice rows never show the unread marker and always get the
                    // animatable icon.
                    viewHolder.imageViewReadStatus.setVisibility(View.GONE);
                    AnimationDrawable animationDrawable = (AnimationDrawable) ctx.getResources()
                            .getDrawable(R.drawable.voice_to_icon_anim);
                    viewHolder.imageViewChatContentAudio
                            .setImageDrawable(animationDrawable);

                }
                // A duration of 12 is shown as 12 followed by a double quote mark.
                viewHolder.tvDuringTime.setText(entity.getDuringTime() + "\"");

            }
            // 图片
            else if (entity.getMessageType() == 3) {
                // For media rows the entity text also serves as the server file id that the click
                // listener uses to build the download path.
                viewHolder.tvContent.setText(entity.getText());
                Log.i("图片缩略图\t", "" + entity.getShotCutFilePath());
                Log.i("图片地址\t", "" + entity.getFilePath());
                String path = entity.getShotCutFilePath();
                path = (path == null ? "" : path);
                File file = new File(path);
                if (file.exists()) {// 已经有了缩略图，那么，则直接拿缩略图来显示就可以了
                    Drawable drawable = FileUtil
                            .readNativePicToDrawable(entity.getShotCutFilePath());
                    viewHolder.imageViewChatContent.setImageDrawable(drawable);
                    // The tag records whether a local thumbnail was found; the click listener
                    // opens the viewer on "true" and downloads on "false".
                    viewHolder.imageViewChatContent.setTag("true");
                } else {
                    viewHolder.imageViewChatContent
                            .setImageResource(R.drawable.image_play_normal);
                    viewHolder.imageViewChatContent.setTag("false");
                }
                viewHolder.tvDuringTime.setText("");
            }
            // 视频
            else if (entity.getMessageType() == 4) {
                viewHolder.tvContent.setText(entity.getText());
                viewHolder.tvDuringTime.setText("");
                String path = entity.getShotCutFilePath();
                path = (path == null ? "" : path);
                File file = new File(path);
                Log.d("视频截图地址 ", "" + path);
                if (file.exists()) {// 这里说明已经有了视频的缩略图，则直接用这个缩略图，不再去生成了
                    // The stored video thumbnail gets the small play button merged on top before
                    // display.
                    Bitmap bit = FileUtil.readNativePicToBitmap(path);
                    Drawable d = ImageUtil
                            .merge(bit, ((BitmapDrawable) ctx
                                    .getResources().getDrawable(
                                            R.drawable.video_play_btn_small_nor))
                                    .getBitmap());
                    viewHolder.imageViewChatContent.setImageDrawable(d);
                    viewHolder.imageViewChatContent.setTag("true");
                } else {
                    viewHolder.imageViewChatContent
                            .setImageResource(R.drawable.video_playicon_normal);
                    viewHolder.imageViewChatContent.setTag("false");
                }

            }

            // Send status 0 means not yet started, 1 means sending and 2 means done. A status 0
            // entity becomes the tracked row and is moved to 1 right away. Later binds of that
            // entity show the bar and make their row the tracked one again.
            if (entity.getSendStatus() == 0) {
                currentViewHolder = viewHolder;
                currentEntity = entity;
                viewHolder.progressBarSending.setVisibility(View.VISIBLE);
                viewHolder.progressBarSending.setMax((int) entity
                        .getRequestContentLength());
                // startSending only moves the status from 0 to 1, which stops later binds from
                // taking this branch again; byte counts then arrive through handler.
                startSending(viewHolder, entity);

            } else if (entity.getSendStatus() == 1) {
                // Only the still-tracked entity re-points currentViewHolder; any other entity left
                // in status 1 shows a bar that handler does not move.
                if (entity == currentEntity) {
                    currentViewHolder = viewHolder;
                }
                viewHolder.progressBarSending.setVisibility(View.VISIBLE);
                viewHolder.progressBarSending.setMax((int) entity
                        .getRequestContentLength());
            } else if (entity.getSendStatus() == 2) {
                viewHolder.progressBarSending.setVisibility(View.INVISIBLE);
            }
        }

        // Built per bind so it closes over this row's entity; it dispatches on message type to
        // play, view or download the content.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entity.getMessageType() == 2) {// 语音
                    File file = new File(entity.getFilePath() == null ? ""
                            : entity.getFilePath());
                    // A voice click plays the local file and marks an unread message read both in
                    // memory and in the database, and the rebind then hides the unread marker.
                    if (file.exists()) {
                        playMusic(entity.getFilePath(), v);
                        if(entity.getReadStatus()==0){
                          //这里还需要更新数据库中的状态值
                        	entity.setReadStatus(1);
                        	notifyDataSetChanged();
                            MessageInfoDao.getInstance(ctx)
                                    .setMessageReadedByMessageId(entity.getId());
                        	notifyDataSetChanged();
                        }
                    } else {
                        // Remembers the clicked audio view so handlerDownLoadAudio can swap its
                        // icon when the download reports 100.
                        imageViewAudioCurrentDownLoad = (ImageView) v;
                        // 开始下载
                        Log.i("开始下载", entity.getText().toString());
                        // The message text is the file id and is passed as both arguments of
                        // getMessageAppendix; the local path is the chatting save directory
                        // followed by that id.
                        downLoadAudioFileId = entity.getText().toString();
                        downLoadAudioFilePath = FileUtil.getChattingFileSaveDir()
                                + downLoadAudioFileId;
                        // The download runs off the UI thread; its handler updates the row.
                        new Thread() {
                            public void run() {
                                AppendixInterface
                                        .getInstance(ctx).getMessageAppendix(
                                                entity.getText().toString(),
                                                entity.getText().toString(),
                                                handlerDownLoadAudio);
                            }
                        }.start();

                    }
                } else if (entity.getMessageType() == 3) {// 图片
                    // The viewer receives entity.getFilePath(), not the thumbnail path shown in
                    // the row.
                    if ("true".equals(v.getTag().toString())) {
                        //这里还需要更新数据库中的状态值
                        if(entity.getReadStatus()==0){
                        	entity.setReadStatus(1);
                      	    notifyDataSetChanged();
                        	MessageInfoDao.getInstance(ctx)
                                .setMessageReadedByMessageId(entity.getId());
                        	notifyDataSetChanged();
                        }
                        Intent intent = new Intent(ctx,
                                ChattingImageActivity.class);
                        intent.putExtra("filePath", entity.getFilePath());
                        ctx.startActivity(intent);
                    } else {
                        // 开始下载
                        imageViewImageCurrentDownLaod = (ImageView) v;
                        // The clicked view, id and path go into adapter fields that
                        // handlerDownLoadImage reads when the download reports completion.
                        Log.i("开始下载", entity.getText().toString());
                        downLoadImageFileId = entity.getText().toString();
                        downLoadImageFilePath = FileUtil
                                .getChattingFileSaveDir() + downLoadImageFileId;
                        File file = new File(downLoadImageFilePath);
                        // If the file is already in the save directory, a message with persent 100
                        // is sent directly, so handlerDownLoadImage builds the thumbnail without a
                        // network call.
                        if (file.exists()) {
                            Message msg = new Message();
                            Bundle b = new Bundle();
                            b.putInt("persent", 100);
                            msg.setData(b);
                            handlerDownLoadImage.sendMessage(msg);
                        } else {
                            new Thread() {
                                public void run() {
                                    AppendixInterface
                                            .getInstance(ctx).getMessageAppendix(
                                                    entity.getText().toString(),
                                                    entity.getText().toString(),
                                                    handlerDownLoadImage);
                                }
                            }.start();

                        }

                    }

                } else if (entity.getMessageType() == 4) {// 录像
                    // Same flow as images: "true" marks an unread video read and opens
                    // ChattingVideoActivity with the entity's file path.
                    if ("true".equals(v.getTag().toString())) {
                        //这里还需要更新数据库中的状态值
                        if(entity.getReadStatus()==0){
                        	entity.setReadStatus(1);
                        	notifyDataSetChanged();
                            MessageInfoDao.getInstance(ctx).setMessageReadedByMessageId(entity.getId());
                            notifyDataSetChanged();
                        }
                        Intent intent = new Intent(ctx,
                                ChattingVideoActivity.class);
                        intent.putExtra("filePath", entity.getFilePath());
                        ctx.startActivity(intent);
                    } else {
                        // 开始下载
                        imageViewVideoCurrentDownLaod = (ImageView) v;
                        Log.i("开始下载", entity.getText().toString());
                        downLoadFileId = entity.getText().toString();
                        File file = new File(
                                FileUtil.getChattingFileSaveDir()
                                        + downLoadFileId);
                        // An existing file skips the download, and handlerDownLoad builds the
                        // thumbnail at once from the completion message.
                        if (file.exists()) {
                            downLoadFilePath = FileUtil
                                    .getChattingFileSaveDir() + downLoadFileId;
                            Message msg = new Message();
                            Bundle b = new Bundle();
                            b.putInt("persent", 100);
                            msg.setData(b);
                            handlerDownLoad.sendMessage(msg);
                        } else {
                            // downLoadFilePath is set before the thread starts, so handlerDownLoad
                            // can read it when completion is reported.
                            downLoadFilePath = FileUtil
                                    .getChattingFileSaveDir() + downLoadFileId;
                            new Thread() {
                                public void run() {
                                    AppendixInterface.getInstance(ctx)
                                            .getMessageAppendix(
                                                    entity.getText().toString(),
                                                    entity.getText().toString(),
                                                    handlerDownLoad);
                                }
                            }.start();
                        }
                    }
                }
            }
        };
        // Long press offers copy and delete for the row; it is attached to all three content
        // views, so it works for every message type.
        View.OnLongClickListener onLongClickListenerView = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                new AlertDialog.Builder(ctx)
                        .setIcon(R.drawable.icon)
                        .setTitle(entity.getName())
                        .setItems(new String[] { "复制", "删除" },
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        switch (which) {
                                        case 0:// 复制到粘贴板
                                            // Only a TextView has text to copy, so image and audio
                                            // views show a notice instead.
                                            if (v instanceof TextView) {
                                                ClipboardManager cmb = (ClipboardManager) ctx
                                                        .getSystemService(Context.CLIPBOARD_SERVICE);
                                                // 将文本内容放到系统剪贴板里。
                                                cmb.setText(((TextView) v)
                                                        .getText().toString());
                                                ToastUtil
                                                        .makeText(ctx,
                                                                "内容已经复制到剪贴板",
                                                                Toast.LENGTH_SHORT)
                                                        .show();
                                            } else {
                                                ToastUtil.makeText(ctx,
                                                        "此内容暂不支持复制",
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                            }

                                            break;

                                        case 1:// 删除
                                            // The row leaves the list only when the local database
                                            // delete succeeds; the server delete then runs on its
                                            // own thread and nothing here waits for it.
                                            if (entity != null && entity.getId() != null) {
                                                if (MessageInfoDao.getInstance(ctx).deleteRecordById(entity.getId())) {
                                                        new Thread() {
                                                            public void run() {
                                                                MessageInterface.getInstance(ctx).deleteMsg(entity);
                                                            }
                                                        }.start();
                                                        // position is the one captured at bind time; the
                                                        // rebind that follows gives later rows new
                                                        // positions.
                                                        coll.remove(position);
                                                }
                                                // 然后去更新界面
                                                notifyDataSetChanged();
                                            }
                                            break;
                                        }
                                    }
                                }).create().show();
                // Returning true consumes the long press, so the click listener does not also
                // run when the press ends.
                return true;
            }
        };
        // All three content views share the same listeners, so whichever one is visible for the
        // message type receives the click.
        viewHolder.tvContent.setOnClickListener(onClickListener);
        viewHolder.imageViewChatContent.setOnClickListener(onClickListener);
        viewHolder.imageViewChatContentAudio.setOnClickListener(onClickListener);

        viewHolder.tvContent.setOnLongClickListener(onLongClickListenerView);
        viewHolder.imageViewChatContent
                .setOnLongClickListener(onLongClickListenerView);
        viewHolder.imageViewChatContentAudio
                .setOnLongClickListener(onLongClickListenerView);
        viewHolder.tvUserName.setText(entity.getName());
        // The sender's record is read from the database on every bind; with no record,
        // setUserImage is not called for the avatar.
        userInfo = UserInfoDao.getInstance(ctx).getRecordById(entity.getUserId());
        if (userInfo != null) {
            FileUtil.setUserImage(ctx, viewHolder.imageViewUserHead,
                    entity.getUserId(), userInfo.getPicture(), true);
        }

        return convertView;

    }

    private void startSending(ViewHolder viewHolder, ChatMsgEntity entity) {
        entity.setSendStatus(1);// 置为发送中
    }

    /**
     * Plays the file at name and animates the icon of view, which must hold an AnimationDrawable;
     * any failure, such as an unreadable file, is printed and nothing is rethrown.
     */
    private void playMusic(String name, View view) {
        try {
            // Only one MediaPlayer exists per adapter, so a new clip stops any clip that is still
            // playing, and its row goes back to the still icon.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();// 停止播放该,开始下一个语音播放
                stopMusic(playingView);
            }
            playingView = view;

            Log.i(TAG, "开始播放 " + name);
            // findViewById also matches the view itself, so passing the audio ImageView works the
            // same as passing its row.
            ImageView imageViewChatContentAudio = (ImageView) view
                    .findViewById(R.id.imageView_chatcontent_audio);
            AnimationDrawable animationDrawable = (AnimationDrawable) imageViewChatContentAudio
                    .getDrawable();
            animationDrawable.start();
            // reset returns the player to its idle state so a new data source can be set after a
            // previous clip, whether stopped or completed.
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(name);
            mMediaPlayer.prepare();// 缓冲
            mMediaPlayer.start();// 开始或恢复播放
            // The listener set here replaces the previous one, so completion restores the icon of
            // the clip just started.
            mMediaPlayer
                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            Log.i(TAG, "停止播放");
                            stopMusic(view);
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stops the shared player without restoring the playing row's icon.
     */
    public void stopPlay() {
        mMediaPlayer.stop();// 停止播放
    }

    /**
     * Stops the animation on view's audio icon and replaces the drawable with the default
     * animation for the row's side, read from resources.
     */
    private void stopMusic(View view) {
        ImageView imageViewChatContentAudio = (ImageView) view
                .findViewById(R.id.imageView_chatcontent_audio);
        AnimationDrawable animationDrawable = (AnimationDrawable) imageViewChatContentAudio
                .getDrawable();
        // 这个值，只能在view为R.layout.chatting_item_msg_text_left时是true
        String isComing = view.getTag().toString();
        animationDrawable.stop();
        if ("true".equals(isComing)) {
            // 给一个默认的图片
            animationDrawable = (AnimationDrawable) ctx.getResources()
                    .getDrawable(R.drawable.voice_from_icon_anim);
        } else {
            // 给一个默认的图片
            animationDrawable = (AnimationDrawable) ctx.getResources()
                    .getDrawable(R.drawable.voice_to_icon_anim);
        }
        imageViewChatContentAudio.setImageDrawable(animationDrawable);
    }

    /**
     * Cached child views of one row plus the message currently bound to it; boundEntity lets
     * handler check whether the row still shows the message being sent.
     */
    private static class ViewHolder {
        private TextView tvSendTime;
        private TextView tvUserName;
        private TextView tvContent;
        private TextView tvDuringTime;
        private ImageView imageViewUserHead;
        private ImageView imageViewChatContent;
        private ImageView imageViewChatContentAudio;
        private ImageView imageViewReadStatus;
        private ProgressBar progressBarSending;
        private ChatMsgEntity boundEntity;

        /**
         * Overwritten on every bind, so the default only holds before the first bind.
         */
        private boolean isComMsg = true;
    }

    // 视频相关
    private ImageView imageViewVideoCurrentDownLaod;
    /**
     * Set by the most recent video click and read by handlerDownLoad; the thumbnail name is built
     * from the id and the thumbnail source from the path.
     */
    private String downLoadFileId;
    private String downLoadFilePath;
    /**
     * Completion handler for video downloads. It reacts only to a "persent" value of exactly 100.
     * Any failure while building the thumbnail is logged, and the view then keeps its download
     * icon and "false" tag.
     */
    private Handler handlerDownLoad = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Progress arrives in the bundle under the key "persent"; values other than 100 are
            // only logged.
            int progress = msg.getData().getInt("persent");
            Log.i("progress", "" + progress);
            if (progress == 100) {// 表示下载完成了
                Log.i("下载完成", downLoadFilePath);
                Drawable d = null;
                try {
                    // The second argument is the MINI_KIND thumbnail size of ThumbnailUtils.
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(
                    		downLoadFilePath, 1);
                    d = ImageUtil
                            .merge(bitmap, ((BitmapDrawable) ctx
                                    .getResources().getDrawable(
                                            R.drawable.video_play_btn_small_nor))
                                    .getBitmap());
                    // The raw thumbnail without the play button is saved in the save directory
                    // under "cut_" plus the file id.
                    FileUtil.saveIamgeAsFile(new File(FileUtil.getChattingFileSaveDir()), "cut_" + downLoadFileId, bitmap);
                    imageViewVideoCurrentDownLaod.setImageDrawable(d);
                    imageViewVideoCurrentDownLaod.setTag("true");
                } catch (Exception e) {
                    Log.e(TAG, "video thumbnail failed: " + downLoadFilePath, e);
                }

            }
        }
    };
    // 图片相关
    private ImageView imageViewImageCurrentDownLaod;
    /**
     * Set by the most recent image click and read by handlerDownLoadImage.
     */
    private String downLoadImageFileId;
    private String downLoadImageFilePath;
    private Handler handlerDownLoadImage = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only a "persent" of exactly 100 changes the view; other values are just logged.
            int progress = msg.getData().getInt("persent");
            Log.i("progress", "" + progress);
            if (progress == 100) {// 表示下载完成了
                Log.i("下载完成", downLoadImageFilePath);
                File file = new File(downLoadImageFilePath);
                File fileCut = new File(downLoadImageFilePath);
                try {
                    // Asks FileUtil for a resized copy using 280 and 200; if that throws, the full
                    // downloaded image is shown instead.
                    fileCut = FileUtil.genResizeImage(file, 280, 200);
                } catch (Exception e) {
                    fileCut = new File(downLoadImageFilePath);
                    e.printStackTrace();
                }

                Drawable d = null;
                d = FileUtil.readNativePicToDrawable(fileCut.getAbsolutePath());
                imageViewImageCurrentDownLaod.setImageDrawable(d);
                imageViewImageCurrentDownLaod.setTag("true");
                // Scrolls to the last row after showing the image; this needs
                // chattingActivityInstance, which is set only for a ChattingActivity host.
                chattingActivityInstance.mListView.setSelection(coll.size() - 1);

            }
        }
    };

    // 语音相关
    private ImageView imageViewAudioCurrentDownLoad;
    /**
     * Set by the most recent voice click; only the view is changed on completion, the path is
     * logged.
     */
    private String downLoadAudioFileId;
    private String downLoadAudioFilePath;
    /**
     * On completion the clicked voice icon gets the animatable drawable that playMusic needs; the
     * next click then finds the file on disk and plays it.
     */
    private Handler handlerDownLoadAudio = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int progress = msg.getData().getInt("persent");
            Log.i("progress", "" + progress);
            if (progress == 100) {// 表示下载完成了
                Log.i("下载完成", downLoadAudioFilePath);
                AnimationDrawable animationDrawable = (AnimationDrawable) ctx.getResources()
                        .getDrawable(R.drawable.voice_from_icon_anim);
                imageViewAudioCurrentDownLoad
                        .setImageDrawable(animationDrawable);

            }

        }
    };
}
