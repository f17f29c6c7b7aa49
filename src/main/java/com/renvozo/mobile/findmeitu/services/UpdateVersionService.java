/*
 * Downloads an installer package from the URL in the start intent into FileUtils.updateFile,
 * showing progress in an ongoing notification and replacing it with a tap-to-install notification
 * when done. onStartCommand reads the extras, builds the notification and then starts a worker
 * thread. The worker writes progress straight into mContentView and mNotification and posts
 * DOWN_OK or DOWN_ERROR to the handler, which builds the final notification and stops the service.
 * Every notify call uses mNotificationId 0, so each one replaces the last.
 */
package com.renvozo.mobile.findmeitu.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.renvozo.mobile.findmeitu.data.UpdateVersionConstant;
import com.renvozo.mobile.findmeituphone.R;
import com.renvozo.mobile.findmeituphone.utils.FileUtils;
import com.renvozo.mobile.findmeituphone.utils.Log;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载并安装最新版本
 */
public class UpdateVersionService extends Service {

    private final static String LOG_TAG = UpdateVersionService.class.getSimpleName() + "--->"; // log tag
    private String mDownUrl; // 下载安装包的网络路径
    private String mAppName; // 应用的名称
    private NotificationManager mNotificationManager; // 通知栏
    private Notification mNotification; // 显示通知
    private Intent mUpdateIntent; // 更新apk事件
    private PendingIntent mPendingIntent; // 更新操作事件
    private final static int TIMEOUT = 10000; // 连接服务器的超时时间
    private final static int DOWN_ERROR = 0; // 下载失败
    private final static int DOWN_OK = 1; // 下载完成
    private int mNotificationId = 0; // notification 的id
    private RemoteViews mContentView; // 通知显示视图

    @Override
    public void onCreate() {
        mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no intent there are no extras to download from, so nothing starts;
        // START_REDELIVER_INTENT asks the system to redeliver the original intent if it restarts
        // the service.
        if (intent == null) {
            return START_REDELIVER_INTENT;
        }
        mAppName = intent.getStringExtra(UpdateVersionConstant.APP_NAME);
        mDownUrl = intent.getStringExtra(UpdateVersionConstant.APP_DOWNLOAD_URL);
        // 创建视图并下载
        FileUtils.createFileIfNotExist(mAppName);
        // The notification must exist before the thread starts, because downloadUpdateFile writes
        // its progress into mContentView and mNotification.
        createNotification();
        beginDownload();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 开始下载
     */
    public void beginDownload() {
        // Network I/O runs off the main thread; any exception, including the one thrown for a 404,
        // becomes a DOWN_ERROR message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    downloadUpdateFile(mDownUrl, FileUtils.updateFile.toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    handler.sendEmptyMessage(DOWN_ERROR);
                }
            }
        }).start();
    }

    /**
     * 发送处理消息
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_OK:
                    // 下载完成，点击安装
                    Uri uri = Uri.fromFile(FileUtils.updateFile);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    // Tapping the final notification opens the downloaded file with the
                    // package-archive MIME type so the installer handles it; the DOWN_ERROR branch
                    // passes the same mPendingIntent field.
                    mPendingIntent = PendingIntent.getActivity(UpdateVersionService.this, 0, intent, 0);
                    mNotification.setLatestEventInfo(UpdateVersionService.this, mAppName, getString(R.string.app_download_success), mPendingIntent);
                    mNotificationManager.notify(mNotificationId, mNotification);
                    // The finished notification stays posted after the service stops, because it
                    // belongs to the NotificationManager.
                    stopSelf();
                    break;
                case DOWN_ERROR:
                    mNotification.setLatestEventInfo(UpdateVersionService.this, mAppName, getString(R.string.app_download_fail), mPendingIntent);
                    mNotificationManager.notify(mNotificationId, mNotification);
                    stopSelf();
                    break;
                // Only DOWN_OK and DOWN_ERROR are sent in this class; any other value just stops
                // the service.
                default:
                    // Stop the service
                    if (mUpdateIntent != null)
                        stopService(mUpdateIntent);
                    stopSelf();
                    break;
            }
        }
    };

    /**
     * 创建通知
     */
    @SuppressWarnings("deprecation")
    public void createNotification() {
        // 设置消息栏（通知）
        int icon = R.drawable.icon_findmeitu_blue;
        CharSequence tickerText = "";
        long when = System.currentTimeMillis();
        // Uses the deprecated constructor with an empty ticker text; the layout is set through
        // contentView below.
        mNotification = new Notification(icon, tickerText, when);
        // 设置为持续通知
        mNotification.flags = Notification.FLAG_ONGOING_EVENT;
        // 自定义通知栏样式
        mContentView = new RemoteViews(getPackageName(), R.layout.update_app_notification_item);
        mContentView.setTextViewText(R.id.notificationTitle, getString(R.string.app_downloading));
        mContentView.setTextViewText(R.id.notificationPercent, UpdateVersionConstant.APP_DOWNLOAD_PERCENT_ONSTART);
        // A maximum of 100 lets the progress value be the percentage itself.
        mContentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
        mNotification.contentView = mContentView;
        // 发出通知
        mNotificationManager.notify(mNotificationId, mNotification);
    }

    /**
     * 下载应用的安装包
     *
     * @param down_url 下载链接
     * @param file     存放的文件名称
     * @return 已下载的字节数
     * @throws Exception
     */
    public long downloadUpdateFile(String down_url, String file) throws Exception {
        Log.d(LOG_TAG + "downloadUpdateFile()...");
        // With a step of 5 the notification is redrawn at most at 5, 10, 15 and so on up to 100
        // percent.
        int down_step = 5;// 提示step（例如：下载的百分比为：5, 10, 15）
        int totalSize;// 更新包文件大小
        int downloadCount = 0;// 已经下载的文件大小
        int updateCount = 0;// 已经显示的下载百分比
        URL url = new URL(down_url);

        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        httpURLConnection.setConnectTimeout(TIMEOUT);
        httpURLConnection.setReadTimeout(TIMEOUT);
        // 获取下载文件的size
        totalSize = httpURLConnection.getContentLength();
        int responseCode = httpURLConnection.getResponseCode();
        // Only 404 is rejected here; other error statuses make getInputStream throw, which also
        // ends in DOWN_ERROR.
        if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
            throw new Exception("fail!");
        }

        InputStream inputStream = httpURLConnection.getInputStream();
        OutputStream outputStream = new FileOutputStream(file, false);// 文件存在则覆盖掉

        try {
            int readsize = 0;
            byte[] buffer = new byte[1024];
            while ((readsize = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, readsize);
                downloadCount += readsize;// 时时获取下载到的大小

                // 每增加down_step百分比更新一次通知（一次读取可跨过多个step）
                while (updateCount == 0 || (downloadCount * 100L / totalSize - down_step) >= updateCount) {
                    updateCount += down_step;
                    // 修改通知栏进度
                    mContentView.setTextViewText(R.id.notificationPercent, updateCount + "%");
                    mContentView.setProgressBar(R.id.notificationProgress, 100, updateCount, false);
                    mNotificationManager.notify(mNotificationId, mNotification);
                    // 下载完成通知安装
                    if (updateCount == 100) {
                        handler.sendEmptyMessage(DOWN_OK);
                    }
                    Log.d(LOG_TAG + "downloadUpdateFile():" + updateCount);
                }
            }
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            inputStream.close();
            outputStream.close();
        }
        // 服务器未给出文件大小时，下载完成也通知安装
        if (updateCount < 100) {
            handler.sendEmptyMessage(DOWN_OK);
        }
        return downloadCount;
    }
}
