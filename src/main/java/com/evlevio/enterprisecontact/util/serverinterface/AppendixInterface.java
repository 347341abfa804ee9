/*
 * Downloads attachments, portraits, chat files and backup files from the server into local folders
 * and returns the local path, or null on failure. The public getters pick a save directory and
 * file name, then build a request URL from string resources and hand it to down_file. down_file
 * streams the response into a temp subfolder and renames the result into place. When a Handler is
 * given, it receives 901 at start, 902 with a percent value during the copy and FILEDOWNLOADED at
 * the end; the getters send 999 when an exception escapes. One shared instance holds the Context
 * used for resources, the DAOs and HTTP calls.
 */
package com.evlevio.enterprisecontact.util.serverinterface;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.model.AppendixInfo;
import com.evlevio.enterprisecontact.util.FileUtil;
import com.evlevio.enterprisecontact.util.HttpUtil;
import com.evlevio.enterprisecontact.util.OpenFile;
import com.evlevio.enterprisecontact.util.db.AppendixInfoDao;
import com.evlevio.enterprisecontact.util.db.UserInfoDao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * 附件下载接口类
 */
public class AppendixInterface {
    private static final String TAG = "附件下载接口";

    private static final String lock = "";

    /**
     * Volatile so the double-checked read in getInstance never sees a partly built instance.
     */
    private static volatile AppendixInterface instance = null;

    /**
     * Context from the first getInstance call; later calls return the same object and ignore their
     * argument.
     */
    private Context context;

    /** 下载文件时，下载线程向主控制台发送的消息的的 用于界面消息跟新的标志 */
    public static final int FILEDOWNLOADED = 903;

    /** 下载文件时，下载线程向主控制台发送的消息的 用于界面消息跟新中的百分比数据的key值 */
    public static final String PERSENT_KEY = "persent";

    /** 附件下载存储目录名称 */
    public static final String DOWNLOAD_DIR = "download";

    private AppendixInterface(Context context) {
        this.context = context;
    }

    /**
     * 得到一个AppendixInterface对象 <br>
     */
    public static AppendixInterface getInstance(Context context) {
        // First check skips locking once created; the second check inside the lock stops two
        // threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AppendixInterface(context);
                }
            }
        }
        return instance;
    }

    /**
     * 访问服务器上的远程文件获取URL <br>
     * 
     * @param attid
     * 
     * @return
     */
    public String getAppendixInfoUrl(String attid) {
        // Builds the same notice URL as getAppendixInfo but with only attid, and downloads
        // nothing.
        Resources r = context.getResources();
        String requestUrl = r.getString(R.string.server_home)
                + r.getString(R.string.get_notice_appendix_url);
        requestUrl = requestUrl + "?attid=" + attid;
        return requestUrl;
    }

    /**
     * 访问服务器上的远程文件,并下载到本地 <br>
     * 
     * @param attid
     * @param handler
     * 
     * @return
     */
    public String getAppendixInfo(String attid, Handler handler) {
        // Plain notice attachment: no resize, width 0, saved under its stored save name in the
        // download folder.
        return getAppendixInfo(attid, "notice", false, 0, handler);
    }

    /**
     * 获取用户头像（个人头像专用） <br>
     * 
     * @param attid
     * @param handler
     * @return
     */
    public String getUserSelfPicture(String attid, Handler handler) {
        // "portraitm" makes getAppendixInfo save as attid + ".jpg" and send type "portrait" to the
        // server.
        return getAppendixInfo(attid, "portraitm", false, 0, handler);
    }

    /**
     * 获取用户头像<br>
     * 
     * @param attid
     * @param handler
     * @return
     */
    public String getUserPicture(String attid, Handler handler) {
        // Asks the server for a 60-pixel resize; the local name still comes from the user's
        // picture field.
        return getAppendixInfo(attid, "portrait", true, 60, handler);
    }

    /**
     * 获取消息附件<br>
     * 
     * @param appendixId
     * @param fileName
     * @param handler
     * @return
     */
    public String getMessageAppendix(String appendixId, String fileName,
            Handler handler) {
        Log.d("getMessageAppendix", "Begin appendixId:" + appendixId);
        String attid = appendixId;// 服务器上的id
        String path = FileUtil.getChattingFileSaveDir();
        boolean flag = false;// 下载标记
        try {
            // A null or blank name returns null at once and sends no 999 message.
            if (fileName == null || fileName.trim().length() == 0) {
                Log.e(TAG, "文件名为空");
                return null;
            }

            // 先判断是否下载过
            File savedFile = new File(path + fileName);
            // A regular file with the save name in the chat dir counts as already
            // downloaded, so no request is made.
            if (savedFile.isFile() && savedFile.exists()) {
                // Returns the cached path without any handler message, so callers see no 901/903
                // in this case.
                return path + fileName;
            }

            Resources r = context.getResources();
            String requestUrl = r.getString(R.string.server_home)
                    + r.getString(R.string.get_msg_appendix_url);
            // The query carries only appendixId, with no type or resize parameters.
            requestUrl = requestUrl + "?appendixId=" + attid;
            // 远程文件拷贝为本地文件
            flag = down_file(requestUrl, path, fileName, handler, false);

        } catch (Exception e) {
            Log.d("getMessageAppendix", "Fail appendixId:" + appendixId);
            e.printStackTrace();
            // Any exception, including an IOException from down_file or a rejected file name, is
            // reported as what = 999.
            if (handler != null) {
                Message msg = new Message();
                msg.what = 999;
                handler.sendMessage(msg);
            }
        }

        if (flag) {
            Log.d("getMessageAppendix", "Success appendixId:" + appendixId);
            return path + fileName;
        } else {
            return null;
        }
    }

    /**
     * 获取备份附件<br>
     * 
     * @param appendixId
     *            服务器上的id
     * @param fileName
     *            存储的文件名称
     * @param type
     *            附件的类型
     * @param handler
     *            消息处理器
     * @return 本地文件的路径
     */
    public String getBackupAppendix(String appendixId, String fileName,
            String type,Handler handler) {
        String attid = appendixId;// 服务器上的id
        // 绝对路径
        String path = FileUtil.getBackupFileSaveDir();
        boolean flag = false;// 下载标记
        try {
            if (fileName == null || fileName.trim().length() == 0) {
                Log.e(TAG, "文件名为空");
                return null;
            }
            Resources r = context.getResources();
            String requestUrl = r.getString(R.string.server_home)
                    + r.getString(R.string.get_backup_appendix_url);
            // Unlike chat files, backup requests also send the type parameter.
            requestUrl = requestUrl + "?appendixId=" + attid + "&type=" + type;
            // 远程文件拷贝为本地文件
            flag = down_file(requestUrl, path, fileName, handler, false);
        } catch (Exception e) {
            e.printStackTrace();
            if (handler != null) {
                Message msg = new Message();
                msg.what = 999;
                handler.sendMessage(msg);
            }
        }

        if (flag) {
        	return path + fileName;
        }else{
        	return null;
        }
    }

    /**
     * 访问服务器上的远程文件,并下载到本地
     * 
     * @param attid
     *            id
     * @param type
     *            类型
     * @param isResize
     *            是否调用服务器重置图像
     * @param newWidth
     *            图像宽度
     * @param handler
     *            消息处理器
     * @return
     */
    public String getAppendixInfo(String attid, String type, boolean isResize,
            int newWidth, Handler handler) {
        // 绝对路径
        String path = FileUtil.CreateFile(DOWNLOAD_DIR) + "/";
        String fileName = null;// 存储的文件名称
        boolean flag = false;// 下载标记
        try {
            // "portraitm" and "portrait" use the picture folder; the other branches keep the
            // download folder set above.
            if ("portraitm".equals(type)) {
                path = FileUtil.getUserPictureFileSaveDir();
                type = "portrait";
                fileName = attid + ".jpg";
            } else if ("portrait".equals(type)) {
                path = FileUtil.getUserPictureFileSaveDir();
                // 本地查询
                fileName = UserInfoDao.getInstance(context)
                        .getRecordById(attid).getPicture();
                // A user row without a picture name returns null without notifying the handler.
                if (fileName == null || fileName.trim().length() == 0) {
                    Log.e(TAG, "未找到头像地址");
                    return null;
                }

            } else if ("notice".equals(type) && isResize) {
                // 本地查询
                AppendixInfo aInfo = AppendixInfoDao.getInstance(context)
                        .getRecordById(attid);
                // The "t<width>_" prefix keeps resized copies apart from originals; for example,
                // width 60 and "a.png" give "t60_a.png".
                fileName = "t" + newWidth + "_" + aInfo.getSaveName();

            } else {
                // 本地查询
                AppendixInfo aInfo = AppendixInfoDao.getInstance(context)
                        .getRecordById(attid);
                fileName = aInfo.getSaveName();
            }

            Resources r = context.getResources();
            String requestUrl = r.getString(R.string.server_home)
                    + r.getString(R.string.get_notice_appendix_url);

            // Example: attid "7", type "notice", no resize gives
            // "?attid=7&type=notice&resize=false&width=0".
            requestUrl = requestUrl + "?attid=" + attid + "&type=" + type
                    + "&resize=" + isResize + "&width=" + newWidth;

            // 远程文件拷贝为本地文件
            flag = down_file(requestUrl, path, fileName, handler, false);

        } catch (Exception e) {
            e.printStackTrace();
            if (handler != null) {
                Message msg = new Message();
                msg.what = 999;
                handler.sendMessage(msg);
            }
        }

        if (flag) {
            return path + fileName;
        } else {
            return null;
        }
    }

    /**
     * 
     * 从服务器上获取文件到本地 <br>
     * 
     * @param url
     *            请求地址
     * @param path
     *            存放地址
     * @param fileName
     *            存放文件
     * @param handler
     *            消息处理器
     * @param openFlag
     *            是否打开标记
     * 
     * @return
     * @throws IOException
     */
    public boolean down_file(String url, String path, String fileName,
            Handler handler, boolean openFlag) throws IOException {
        // Bytes go to path/temp/ first, so a partly written file never takes the final name that
        // getMessageAppendix checks for.
        String tempPath = path + "temp" + File.separator;
        // Both folders are checked because fileName is joined to each; a name such as "../x"
        // throws IOException before any network work.
        checkInsideDir(tempPath, fileName);
        checkInsideDir(path, fileName);

        URL myURL = new URL(url);
        URLConnection conn = myURL.openConnection();

        // 获取网络输入流
        conn.connect();
        // The size and type come from the URLConnection's headers, while the bytes come from the
        // stream that HttpUtil returns for the same URL.
        InputStream is = HttpUtil.getInstance().getHttpResponseDataStream(url,
                new ArrayList(), context);

        long fileSize = conn.getContentLength();// 根据响应获取文件大小
        conn.getContentType();// 获得类型
        // A missing or zero length becomes 1 so the divisor stays positive; the percent then
        // equals bytes times 100.
        if (fileSize <= 0) {
            fileSize = 1;
        }
        if (is == null) {
            throw new RuntimeException("stream is null");
        }
        Log.d("tempPath + fileName", tempPath + fileName);
        // 将临时文件进行写入
        new File(tempPath).mkdirs();
        File tempFile = new File(tempPath + fileName);
        FileOutputStream fos = new FileOutputStream(tempFile);
        // 创建一个Buffer字符串
        byte[] buf = new byte[1024];
        // 每次读取的字符串长度，如果为-1，代表全部读取完毕
        int numread = 0;
        // 下载文件大小
        long downLoadFileSize = 0;
        int count = 0;
        // 901 tells the handler the copy is starting, before the first read.
        Message msg = new Message();
        msg.what = 901;
        if (handler != null) {
            handler.sendMessage(msg);
        }
        try {
            while ((numread = is.read(buf)) != -1) {
                count++;
                fos.write(buf, 0, numread);
                downLoadFileSize = downLoadFileSize + numread;
                // Progress goes out every 50 reads, not every read. Example: with 1024-byte reads,
                // 51200 bytes of a 102400-byte file gives 50.
                if (handler != null && count % 50 == 0) {
                    // 每读取50次发送一次下载进度
                    msg = new Message();
                    msg.what = 902;
                    Bundle b = new Bundle();
                    float f = downLoadFileSize * 100;
                    f = (int) (f / fileSize);
                    int pst = (int) f;
                    Log.d("f", f + "");
                    Log.d("pst", pst + "");
                    b.putInt(PERSENT_KEY, pst);
                    msg.setData(b);
                    handler.sendMessage(msg);
                }
            }
        } finally {
            // Nested finally makes the input stream close even if closing the file stream throws.
            try {
                fos.close();
            } finally {
                is.close();
            }
        }

        // 是否下载成功
        boolean isSuccess = true;

        if (isSuccess) {
            try {
                // 将临时文件移动到有用的文件夹里面
                File file = new File(path + fileName);
                // renameTo returns false instead of throwing, so its result decides success; the
                // temp file then stays in temp/.
                boolean moved = tempFile.renameTo(file);
                Log.d("filemove", moved + "");
                Log.d("filemove", "des:" + file.getAbsolutePath());
                Log.d("filemove", "sour:" + tempFile.getAbsolutePath());
                isSuccess = moved;

                // FILEDOWNLOADED carries 100 and the file name only after a successful move.
                if (handler != null && moved) {
                    // 通知应用程序文件下载完毕
                    msg = new Message();
                    msg.what = FILEDOWNLOADED;
                    Bundle b = new Bundle();
                    b.putInt(PERSENT_KEY, 100);
                    b.putString("fileName", fileName);
                    msg.setData(b);
                    handler.sendMessage(msg);
                }
                // Opening is skipped when the move fails; the getters in this class always pass
                // false.
                if (moved && openFlag) {
                    OpenFile.open(context, file);
                }
            } catch (Exception ex) {
                isSuccess = false;
                Log.e("tag", "error: " + ex.getMessage(), ex);
            }
        }
        return isSuccess;
    }

    /**
     * 
     * 从服务器上获取文件到本地 <br>
     * 
     * @param url
     * @param path
     * @param fileName
     * @return
     * @throws IOException
     */
    public boolean down_file(String url, String path, String fileName)
            throws IOException {
        // Same temp-then-rename copy as the Handler version, but with no messages and no opening
        // of the file.
        String tempPath = path + "temp" + File.separator;
        checkInsideDir(tempPath, fileName);
        checkInsideDir(path, fileName);

        URL myURL = new URL(url);
        URLConnection conn = myURL.openConnection();
        // 获取网络输入流
        conn.connect();
        InputStream is = HttpUtil.getInstance().getHttpResponseDataStream(url,
                new ArrayList(), context);

        long fileSize = conn.getContentLength();// 根据响应获取文件大小
        conn.getContentType();// 获得类型
        if (fileSize <= 0) {
            fileSize = 1;
        }
        if (is == null) {
            throw new RuntimeException("stream is null");
        }
        // 将临时文件进行写入
        new File(tempPath).mkdirs();
        File tempFile = new File(tempPath + fileName);
        FileOutputStream fos = new FileOutputStream(tempFile);
        // 创建一个Buffer字符串
        byte[] buf = new byte[1024];
        // 每次读取的字符串长度，如果为-1，代表全部读取完毕
        int numread = 0;
        // 下载文件大小
        long downLoadFileSize = 0;
        int count = 0;
        try {
            while ((numread = is.read(buf)) != -1) {
                count++;
                fos.write(buf, 0, numread);
                downLoadFileSize = downLoadFileSize + numread;
                // The percent is only logged here, every 50 reads.
                if (count % 50 == 0) {

                    float f = downLoadFileSize * 100;
                    f = (int) (f / fileSize);
                    int pst = (int) f;

                    Log.d("f", f + "");
                    Log.d("pst", pst + "");
                }
            }
        } finally {
            try {
                fos.close();
            } finally {
                is.close();
            }
        }

        // 是否下载成功
        boolean isSuccess = true;

        if (isSuccess) {
            try {
                // 将临时文件移动到有用的文件夹里面
                File file = new File(path + fileName);
                boolean moved = tempFile.renameTo(file);
                Log.d("filemove", moved + "");
                Log.d("filemove", "des:" + file.getAbsolutePath());
                Log.d("filemove", "sour:" + tempFile.getAbsolutePath());
                isSuccess = moved;
            } catch (Exception ex) {
                isSuccess = false;
                Log.e("tag", "error: " + ex.getMessage(), ex);
            }
        }
        return isSuccess;
    }

    /**
     * 确认文件位于指定目录之内
     */
    private static void checkInsideDir(String dir, String fileName)
            throws IOException {
        // Canonical paths resolve "..", "." and symbolic links before comparing.
        String basePath = new File(dir).getCanonicalPath();
        String targetPath = new File(dir + fileName).getCanonicalPath();
        // The separator is appended so "/a/bc" is not treated as inside "/a/b". Example: dir
        // "/d/", name "../x" gives "/x", which lacks the "/d/" prefix and throws.
        String prefix = basePath.endsWith(File.separator) ? basePath
                : basePath + File.separator;
        if (!targetPath.startsWith(prefix)) {
            throw new IOException("invalid file name: " + fileName);
        }
    }
}
