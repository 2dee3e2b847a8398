/*
 * Checks a server for an app update, prompts the user, and downloads the APK in a resumable
 * background thread with a progress notification. checkUpdate either fetches or reuses an
 * UpdateInfo and then, by update type and the status AppUtils reports for the APK file, offers an
 * install, starts an UpdateApkThread, or shows a prompt through showDialog. Each UpdateApkThread
 * writes the file named by getApkFileName under APK_DIR, while a Timer posts progress messages to
 * a Handler that redraws a RemoteViews notification. On success the notification gets an install
 * intent; on failure it gets a retry broadcast, which downloadReceiver handles. The singleton's
 * isDownloading, totalSize, updateInfo and updateThread fields are shared between the UI thread
 * and the download thread, and checkUpdate must run before any download because it sets the
 * activity and the updateInfo the thread relies on.
 */
package com.renvomex.videostore.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.view.CustomAlertDialog;
import com.renvomex.videostore.view.LoadingDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public final class AppUpdateManager {
    /**
     * Evaluated once at class load, so a storage path that changes later is not picked up; every
     * download, status check and install in this class resolves the APK inside this directory.
     */
    public static final String APK_DIR = Environment.getExternalStorageDirectory().getPath() + "/soku/apkpath/";
    /**
     * Set by the download thread and read by the dialogs on the UI thread to decide whether to
     * start a new download or reuse the running one.
     */
    public boolean isDownloading;
    /**
     * Registered once on the application context by the first UpdateApkThread, so it outlives the
     * activity that started the update.
     */
    public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        public final void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("appupdate")) {
                if (CommonUtil.isNetworkAvailable()) {
                	
                	// Takes the resume offset from AppUtils.getApkFileSize, so a retry after a
                	// partial download continues from the bytes already on disk rather than from
                	// zero.
                	AppUtils.getApkStatus(context, APK_DIR + getApkFileName());
                    updateThread = new UpdateApkThread(context, updateInfo, true, AppUtils.getApkFileSize());
                    updateThread.start();
                    updateStarted = true;
                } else {
                    CommonUtil.showToast("更新失败，请检查网络，稍后再试");
                }
            }
        }
    };
    /**
     * Set once any update prompt or result has been shown, and showUpdateDialog uses it to avoid
     * showing a second prompt.
     */
    boolean dialogShown = false;
    /**
     * Guards against registering downloadReceiver more than once when several threads are created.
     */
    private boolean receiverRegistered;

    UpdateInfo updateInfo;
    /**
     * True only when the download was started with a visible notification, meaning a user action,
     * a retry or a promoted background download; silent Wi-Fi downloads leave it false.
     */
    boolean updateStarted;
    UpdateApkThread updateThread;
    /**
     * Assigned by checkUpdate and used by UpdateApkThread.run to post its failure toast, so run
     * relies on checkUpdate having been called first.
     */
    private Activity activity;
    private static AppUpdateManager instance;
    /**
     * Byte count written so far, including any resumed offset; the download thread writes it and
     * the progress handler reads it through getTotalSize.
     */
    private long totalSize = 0;
    
    
    /**
     * UpdateApkThread turns each error into a DOWNLOAD_ERROR message so it is handled on the
     * handler's thread.
     */
    public interface ErrorCallback {
        void onError(String message);
    }

    /**
     * Filled from the server's "data" object; updateType 0 is treated as up to date, 1 offers a
     * dismissable prompt, and 2 shows a single-button prompt that cannot be cancelled.
     */
    public static final class UpdateInfo {
        public String downloadUrl;
        public String message;
        public int updateType;
        public int versionCode;
        public String versionName;
        public UpdateInfo() {
        }
    }
    /**
     * Downloads appInfo.downloadUrl into the APK file, resuming at downloadSize, and when
     * mIsShowNotification is set reports progress, success or failure through one notification
     * with id NOTIFICATION_ID.
     */
    public class UpdateApkThread extends Thread {
        private static final int NOTIFICATION_ID = 1;
        /** 更新进度 */
        private static final int UPDATE_PROGRESS = 1;
        /** 下载成功 */
        private static final int DOWNLOAD_SUCCESS = 2;
        /** 下载失败 */
        private static final int DOWNLOAD_ERROR = 3;
        /** 更新任务 */
        private Handler handler = new Handler() {
            // Runs on the looper of the thread that constructed this UpdateApkThread, not on the
            // download thread, because the no-argument Handler binds to the creating thread's
            // looper at field initialisation.
            public void handleMessage(android.os.Message message) {
                // Every message, including the error toast, is ignored while the notification is
                // hidden, so a silent background download fails without any visible sign.
                if (UpdateApkThread.this.mIsShowNotification) {
                    if (message.what == UPDATE_PROGRESS) {
                        long totalLength = UpdateApkThread.this.getRealSize();
                        long totalReadedLength = UpdateApkThread.this.getTotalSize();
                        // Skips the redraw until the server length and some bytes are known, and
                        // stops once isDownloading clears so a late tick cannot overwrite the
                        // final state.
                        if (totalReadedLength > 0 && totalLength > 0 && isDownloading) {
                            // For example, with 3,000 bytes resumed and a 7,000-byte response,
                            // realSize is 10,000; at totalSize 5,000 this gives 50.0, truncated to
                            // 50%.
                            float downloadRate = totalReadedLength * 100.0F / totalLength;
                            int progress = (int) downloadRate;
                            notificationViews.setTextViewText(R.id.download_notify_state, "正在下载   " + progress + "%");
                            notificationViews.setProgressBar(R.id.download_notify_progressbar, 100, progress,
                                    false);
                            notification.contentView = notificationViews;
                            try {
                                notificationManager.notify(NOTIFICATION_ID, notification);
                            } catch (Exception e) {
                            }
                        }
                    } else if (message.what == DOWNLOAD_SUCCESS) {
                        isDownloading = false;
                        // Lets a tap remove the notification once the install screen opens.
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                        notificationViews.setTextViewText(R.id.download_notify_state, "下载完成，点击安装");
                        notificationViews.setProgressBar(R.id.download_notify_progressbar, 100, 100, false);
                        notification.contentView = notificationViews;
                        // Stops the 500 ms progress ticks so no queued UPDATE_PROGRESS redraw
                        // replaces the completed state.
                        if (timer != null && task != null) {
                            timer.cancel();
                            task.cancel();
                            timer = null;
                            task = null;
                        }
                        File apkfile = new File(APK_DIR, getApkFileName());
                        Uri uri = Uri.fromFile(apkfile);
                        Intent installIntent = new Intent(Intent.ACTION_VIEW);
                        installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                        // Tapping the notification opens the package installer on the downloaded
                        // file through a file URI.
                        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, installIntent, 0);
                        notification.contentIntent = contentIntent;
                        try {
                            notificationManager.notify(NOTIFICATION_ID, notification);
                        } catch (Exception e) {
                        }
                    } else if (message.what == DOWNLOAD_ERROR) {
                        Toast.makeText(context, (String) message.obj, Toast.LENGTH_SHORT).show();
                        if (timer != null && task != null) {
                            timer.cancel();
                            task.cancel();
                            timer = null;
                            task = null;
                        }
                        // Keeps the failed notification pinned so the user can tap it to retry.
                        notification.flags |= Notification.FLAG_INSISTENT;
                        notification.flags |= Notification.FLAG_ONGOING_EVENT;
                        notificationViews.setTextViewText(R.id.download_notify_state, "下载失败，点击重新下载");
                        notification.contentView = notificationViews;
                        PendingIntent contentIntent;
                        // Tapping sends the "appupdate" broadcast, which downloadReceiver turns
                        // into a fresh thread resuming from the current file size;
                        // FLAG_UPDATE_CURRENT reuses the same pending intent on repeated failures.
                        Intent retryIntent = new Intent("appupdate");
                        contentIntent = PendingIntent.getBroadcast(context, 0, retryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        notification.contentIntent = contentIntent;
                        try {
                            notificationManager.notify(NOTIFICATION_ID, notification);
                        } catch (Exception e) {

                        }
                    }
                }
            }
        };
        private Notification notification;
        private RemoteViews notificationViews;
        private Context context;
        private NotificationManager notificationManager;
        private UpdateInfo appInfo;
        /**
         * Can be switched on while the download runs via setIsShowNotification, which makes the
         * next timer tick start updating the notification.
         */
        private boolean mIsShowNotification;
        /**
         * Byte offset to resume from; downloadUpdateFile resets it to 0 when the server does not
         * answer with a partial response.
         */
        private long downloadSize;
        private Timer timer;
        private TimerTask task;
        /**
         * Expected final file length, set once the response headers arrive; run compares the
         * returned size against it to detect a complete download.
         */
        private long realSize = 0;

        /**
         * Converts download errors into handler messages so the toast and notification update
         * happen on the handler's looper thread.
         */
        private ErrorCallback callback = new ErrorCallback() {
            public void onError(String message) {
                android.os.Message msg = new android.os.Message();
                msg.obj = message;
                msg.what = DOWNLOAD_ERROR;
                handler.sendMessage(msg);
                return;
            }
        };

        public UpdateApkThread(Context context, UpdateInfo appInfo, boolean showNotification, long downloadSize) {
            this.appInfo = appInfo;
            this.context = context;
            this.mIsShowNotification = showNotification;
            this.downloadSize = downloadSize;
            // Seeds the shared progress counter with the resume offset so the first tick reflects
            // bytes already on disk.
            totalSize = downloadSize;
            // The failure notification retries through the "appupdate" broadcast.
            if (!receiverRegistered) {
                context.getApplicationContext().registerReceiver(downloadReceiver, new IntentFilter("appupdate"));
                receiverRegistered = true;
            }

        }

        /**
         * The notification and progress timer are set up before the blocking download; success is
         * signalled only when the returned length matches realSize and is non-zero, so a 404, a
         * missing file or a stream cut off mid-way (which returns fewer bytes) never reaches
         * DOWNLOAD_SUCCESS.
         */
        public void run() {
            super.run();
            try {
                initNofication();
                handlerTask();
                long fileSize = downloadUpdateFile(this.appInfo.downloadUrl, callback);
                if (fileSize == getRealSize() && fileSize != 0L) {
                    if (this.mIsShowNotification)
                        this.handler.sendEmptyMessage(DOWNLOAD_SUCCESS);
                    // After a complete download, deletes every other file in APK_DIR so older
                    // versions do not stay on storage.
                    getFiles(APK_DIR, appInfo);
                }
            } catch (Exception e) {
                // Catches failures that escape downloadUpdateFile, such as an IOException from
                // closing streams, and reports them through the activity instead of the
                // notification.
                isDownloading = false;
                if (this.mIsShowNotification) {
                    AppUpdateManager.this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtil.showToast("更新失败，请检查网络或sd卡，请稍后再试");
                        }
                    });
                }
            } finally {
                // Always stops the timer thread, even when the handler never received a success or
                // error message, as happens for silent downloads.
                Timer t = timer;
                if (t != null)
                    t.cancel();
            }
        }

        /** 初始化通知 */
        private void initNofication() {
            // Builds the notification's initial 0% state; each later message edits
            // notificationViews and reassigns it as contentView before notify.
            notificationManager = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            notification = new Notification();
            notification.icon = R.drawable.logo;
            notification.tickerText = SokuApp.getInstance().getText(R.string.app_name);
            notification.flags |= Notification.FLAG_INSISTENT;
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notificationViews = new RemoteViews(context.getPackageName(),
                    R.layout.act_download_notify);
            notificationViews.setImageViewResource(R.id.download_notify_icon, R.drawable.logo);
            notificationViews.setTextViewText(R.id.download_notify_text, notification.tickerText);
            notificationViews.setTextViewText(R.id.download_notify_state, "正在下载   " + 0 + "%");
            notificationViews.setProgressBar(R.id.download_notify_progressbar, 100, 0, false);
        }

        /** 设置计时执行刷新界面的任务 */
        private void handlerTask() {
            // Starts ticking after 500 ms and then every 500 ms, so progress redraws are throttled
            // independently of the read loop's speed.
            timer = new Timer();
            task = new TimerTask() {
                public void run() {
                    if (mIsShowNotification)
                        handler.sendEmptyMessage(UPDATE_PROGRESS);
                }
            };
            timer.schedule(task, 500, 500);
        }

        /** 移除通知 */
        public void removeNotification() {
            // Uses the same id 1 as NOTIFICATION_ID, so it removes this download's notification.
            android.app.NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNM.cancel(1);
        }

        /**
         * Returns the outer manager's shared totalSize, not a per-thread value, so only one
         * thread's progress can be shown correctly at a time.
         */
        public long getTotalSize() {
            return totalSize;
        }

        public long getRealSize() {
            return realSize;
        }

        public void setIsShowNotification(boolean showNotification) {
            mIsShowNotification = showNotification;
        }

        /**
         * Returns the bytes on disk after the transfer (resume offset plus bytes read), or 0 when
         * the file cannot be created or the server answers 404; other failures are reported
         * through callback and still return the partial count.
         */
        @SuppressWarnings("resource")
		public long downloadUpdateFile(String fileUrl, ErrorCallback callback) throws IOException {
            File file = null;
            InputStream input = null;
            RandomAccessFile output = null;
            BufferedInputStream bufferInput = null;
            HttpURLConnection con = null;

            // A null file means the storage directory could not be prepared, which is reported and
            // ends the download at once.
            file = getApkFile();
            if (file == null) {
                callback.onError("更新失败，请检查网络或sd卡，请稍后再试");
                return 0;
            }
            long totalBytes = 0;
            long readBytes = 0;
            isDownloading = true;
            try {
                URL url = new URL(fileUrl);
                con = (HttpURLConnection) url.openConnection();
                con.setRequestProperty("User-Agent", "Net");
                // Asks for the rest of the file from downloadSize; for example, with 3,000 bytes
                // on disk it requests "bytes=3000-".
                con.setRequestProperty("Range", "bytes=" + downloadSize + "-");
                con.setConnectTimeout(10000);
                con.setReadTimeout(10000);
                con.connect();
                int resCode = con.getResponseCode();
                // Only 404 is treated as fatal here; other error codes fall through and fail when
                // the input stream is opened.
                if (resCode == 404) {
                    isDownloading = false;
                    con.disconnect();
                    callback.onError("网络请求失败");
                    return 0;
                }

                // A 200 reply carries the whole file, so the offset drops to 0 and the file is
                // overwritten from the start instead of being appended to.
                if (resCode != HttpURLConnection.HTTP_PARTIAL)
                    downloadSize = 0;
                // Content length is the size of this response only, so the resumed offset is added
                // to get the full file size.
                realSize = downloadSize + con.getContentLength();
                input = con.getInputStream();
                bufferInput = new BufferedInputStream(input);
                byte[] b = new byte[4096];
                output = new RandomAccessFile(file, "rw");
                // Writes continue at the resume point; on a full restart this is position 0, over
                // any old bytes.
                output.seek(downloadSize);
                totalBytes = downloadSize;
                totalSize = totalBytes;
                try {
                    // Each chunk updates the shared totalSize right after it is written, which is
                    // what the progress timer reads.
                    while ((readBytes = input.read(b)) != -1) {
                        output.write(b, 0, (int) readBytes);
                        totalBytes += readBytes;
                        totalSize = totalBytes;
                    }
                } catch (Exception ex) {
                    // A read failure is reported, but the method still returns the partial count,
                    // which run then finds smaller than realSize.
                    callback.onError("更新失败，请检查网络或sd卡，请稍后再试");
                }
                
                isDownloading = false;

            } catch (Exception ex) {
                isDownloading = false;
                callback.onError("更新失败，请检查网络或sd卡，请稍后再试");
            } finally {
                // Clears the flag on every exit path so the dialogs start a new download next time
                // instead of waiting on a dead one.
                isDownloading = false;
                if (output != null) {
                    output.close();
                }
                if (bufferInput != null) {
                    bufferInput.close();
                }
                if (input != null) {
                    input.close();
                }
                if (con != null)
                    con.disconnect();
            }

            // Returns the shared counter, which holds the full file length when a resumed or fresh
            // download completes.
            return totalSize;
        }

        /**
         * Walks filePath recursively and deletes every plain file whose absolute path is not the
         * current APK; directories themselves are kept.
         */
        private void getFiles(String filePath, UpdateInfo appInfo) {
            File root = new File(filePath);
            File[] files = root.listFiles();
            for (File file : files) {
                if (file.isDirectory()) { // 判断是否为文件夹
                    getFiles(file.getAbsolutePath(), appInfo);
                } else {
                    if (!file.getAbsolutePath().equals(APK_DIR + getApkFileName())) { // 判断是否为指定的文件
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            }
        }

    }

    public final UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    /**
     * Turns a literal backslash followed by n from the server message into a real line break, so
     * "a\nb" with a backslash displays on two lines.
     */
    static String formatMessage(String message) {
        return message.replaceAll("\\\\n", "\n");
    }

    public final boolean getUpdateStarted() {
        return updateStarted;
    }

    /**
     * Synchronized lazy creation, so all callers share one manager and its download state.
     */
    public static synchronized AppUpdateManager getInstance() {
        if (instance == null) {
            instance = new AppUpdateManager();
        }
        return instance;
    }

    /**
	 * 检查更新
	 * @param context  上下文
	 * @param loadingDialog  进度条
	 * @param userClick  是否用户主动点的(true是，false否)
	 */
	public final void checkUpdate(final Context context, final LoadingDialog loadingDialog, final boolean userClick) {
		// Stored for later failure toasts, so context must be an Activity or this cast throws.
		activity = (Activity) context;
		if (userClick) { // 手动更新
			// A manual check reuses the UpdateInfo from an earlier response and sends no new
			// request.
			if (updateInfo != null) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				// Type 0 only reports being up to date; type 1 shows a dismissable prompt; type 2
				// shows the single-button prompt, because showDialog receives a null negativeText.
				switch (updateInfo.updateType) {
				case 0:
					dialogShown = true;
					CommonUtil.showToast("当前已经是最新版本");
					break;
				case 1:
					dialogShown = true;
					byte apkStatus1 = AppUtils.getApkStatus(context, APK_DIR + getApkFileName());
                    if (apkStatus1 == 2)
                        showDialog(context, updateInfo, "暂不更新", "立即更新");
                    else
                        showDialog(context, updateInfo, "暂不更新", "立即更新");
					break;
				case 2:
					AppUtils.getApkStatus(context, APK_DIR + getApkFileName());
                    showDialog(context, updateInfo, null, "立即更新");
					break;
				}
			} else {
				// The response is cast to a fastjson JSONObject and the UpdateInfo fields are
				// filled from its "data" object whenever "code" is 1.
				com.android.volley.toolbox.d request = new com.android.volley.toolbox.d(
						SokuApi.checkUpdateUrl(),
						new com.android.volley.Response.Listener() {
							@Override
							public void onResponse(Object result) {
								JSONObject response = (JSONObject) result;
								if (loadingDialog != null) {
									loadingDialog.dismiss();
								}
								if (response.getIntValue("code") == 1) {
									JSONObject data = response.getJSONObject("data");
									dialogShown = true;
									updateInfo = new UpdateInfo();
									updateInfo.updateType = data.getIntValue("update");
									updateInfo.message = data.getString("msg");
									updateInfo.downloadUrl = data.getString("url");
									updateInfo.versionCode = data.getIntValue("verCode");
									updateInfo.versionName = data.getString("verName");
									switch (updateInfo.updateType) {
									case 0:
										CommonUtil.showToast("当前已经是最新版本");
										break;
									case 1:
										byte apkStatus1 = AppUtils.getApkStatus(context, APK_DIR + getApkFileName());
										if (apkStatus1 == 2)
											showDialog(context, updateInfo, "暂不更新", "立即更新");
										else 
										    showDialog(context, updateInfo, "暂不更新", "立即更新");
										break;
									case 2:
										AppUtils.getApkStatus(context, APK_DIR + getApkFileName());
                                        showDialog(context, updateInfo, null, "立即更新");
										break;
									}
								} else {
									// When the server answers without code 1, the toast tells a
									// data error apart from a missing network.
									if (CommonUtil.isNetworkAvailable()) {
										Toast.makeText(context, R.string.toast_network_data_error, Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(context, R.string.toast_network_unavailable, Toast.LENGTH_SHORT).show();
									}
								}
							}
						}, new com.android.volley.Response.ErrorListener() {
							@Override
							public void onErrorResponse(com.android.volley.VolleyError error) {
								if (loadingDialog != null) {
									loadingDialog.dismiss();
								}
								if (CommonUtil.isNetworkAvailable()) {
									Toast.makeText(context, R.string.toast_network_instable, Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(context, R.string.toast_network_unavailable, Toast.LENGTH_SHORT).show();
								}
							}
						}, (byte) 0);
				RequestManager.getInstance().addToQueue(request);
			}
		} else { // 自动更新
			// An automatic check always asks the server and shows nothing on a request error; its
			// response handler only acts on types 1 and 2.
			com.android.volley.toolbox.d request = new com.android.volley.toolbox.d(SokuApi.checkUpdateUrl(), new com.android.volley.Response.Listener() {
				@Override
				public void onResponse(Object result) {
					JSONObject response = (JSONObject) result;
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					// A null response is ignored so an automatic check stays silent.
					if (response == null)
						return;
					if (response.getIntValue("code") == 1) {
						JSONObject data = response.getJSONObject("data");
						updateInfo = new UpdateInfo();
						updateInfo.updateType = data.getIntValue("update");
						updateInfo.message = data.getString("msg");
						updateInfo.downloadUrl = data.getString("url");
						updateInfo.versionCode = data.getIntValue("verCode");
						updateInfo.versionName = data.getString("verName");
						switch (updateInfo.updateType) {
						case 1: {
							byte apkStatus = AppUtils.getApkStatus(context, APK_DIR + getApkFileName());
							// Status 2 is treated as an APK that is already downloaded, so the
							// prompt installs it directly.
							if (apkStatus == 2) { //已经下载好
							    new CustomAlertDialog.CustomAlertDialogBuilder(context)
		                        .withTitle(context.getResources().getString(R.string.update_title, updateInfo.versionName))
		                        .withMessage(formatMessage(updateInfo.message))
								.withPositiveButton("暂不更新", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogComm, int which) {
										dialogComm.dismiss();
									}
								})
		                        .withNegativeButton("立即更新", new DialogInterface.OnClickListener() {
		                            @Override
		                            public void onClick(DialogInterface dialog, int which) {
		                                dialog.dismiss();
		                                AppUtils.installApk(context, new File(APK_DIR, getApkFileName()));
		                            }
		                        }).withCancelable(false).show();
								dialogShown = true;
							} else {
								// On Wi-Fi the APK downloads silently without a notification;
								// other networks get a prompt before any data is used.
								if (CommonUtil.isWifiConnected()) {
								    updateThread = new UpdateApkThread(context, updateInfo, false, AppUtils.getApkFileSize());
                                    updateThread.start();
                                    // Stays false because this download is not user-visible;
                                    // showDialog can later promote it with setIsShowNotification.
                                    updateStarted = false;
								} else {
									showDialog(context, updateInfo, "暂不更新", "立即更新");
								}
							}
							break;
						}
						case 2: {
							byte apkStatus = AppUtils.getApkStatus(context, APK_DIR + getApkFileName());
							// For a forced update with the file present, the install button does
							// not dismiss the dialog and it cannot be cancelled, so the prompt
							// stays until the app is replaced.
							if (apkStatus == 2) {
							    new CustomAlertDialog.CustomAlertDialogBuilder(context)
		                        .withTitle(context.getResources().getString(R.string.update_title, updateInfo.versionName))
		                        .withMessage(formatMessage(updateInfo.message))
		                        .withNegativeButton("立即更新", new DialogInterface.OnClickListener() {
		                            @Override
		                            public void onClick(DialogInterface dialog, int which) {
		                                AppUtils.installApk(context, new File(APK_DIR, getApkFileName()));
		                            }
		                        }).withCancelable(false).show();
							} else {
								if (CommonUtil.isWifiConnected()) {
								    updateThread = new UpdateApkThread(context, updateInfo, false, AppUtils.getApkFileSize());
                                    updateThread.start();
                                    updateStarted = false;
								} else {
									showDialog(context, updateInfo, "暂不更新", "立即更新");
								}
							}
							break;
						}
						}
					}
				}
			}, new com.android.volley.Response.ErrorListener() {
				@Override
				public void onErrorResponse(com.android.volley.VolleyError error) {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
				}
			}, (byte) 0);
			RequestManager.getInstance().addToQueue(request);
		}
	}

    /**
     * Shows an install prompt only when an update exists, no prompt has been shown yet, and
     * AppUtils reports the APK as downloaded (status 2).
     */
    public final void showUpdateDialog(final Context context, UpdateInfo updateInfo) {
        if (updateInfo == null || updateInfo.updateType == 0 || dialogShown)
            return;
        switch (updateInfo.updateType) {
        case 1:
            byte apkStatus1 = AppUtils.getApkStatus(context, APK_DIR + getApkFileName());
            if (apkStatus1 == 2) {
                new CustomAlertDialog.CustomAlertDialogBuilder(context)
                .withTitle(context.getResources().getString(R.string.update_title, updateInfo.versionName))
                .withMessage(formatMessage(updateInfo.message))
        		.withPositiveButton("暂不更新", new DialogInterface.OnClickListener() {
        			@Override
        			public void onClick(DialogInterface dialogComm, int which) {
        				dialogComm.dismiss();
        			}
        		})
                .withNegativeButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AppUtils.installApk(context, new File(APK_DIR, getApkFileName()));
                    }
                }).withCancelable(false).show();
                dialogShown = true;
            }
            break;
        case 2:
            byte apkStatus2 = AppUtils.getApkStatus(context, APK_DIR + getApkFileName());
            if (apkStatus2 == 2) {
                new CustomAlertDialog.CustomAlertDialogBuilder(context)
                .withTitle(context.getResources().getString(R.string.update_title, updateInfo.versionName))
                .withMessage(formatMessage(updateInfo.message))
                .withNegativeButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.installApk(context, new File(APK_DIR, getApkFileName()));
                    }
                }).withCancelable(false).show();
            }
        }
    }

    /**
     * A null negativeText produces a single-button dialog that never dismisses itself; otherwise a
     * two-button dialog whose first button only closes it. The title uses the updateInfo argument,
     * while the message always comes from the manager's own updateInfo field.
     */
    final void showDialog(final Context context, UpdateInfo updateInfo, String negativeText, String positiveText) {
        if (negativeText == null) {
            new CustomAlertDialog.CustomAlertDialogBuilder(context)
            .withTitle(context.getResources().getString(R.string.update_title, updateInfo.versionName))
            .withMessage(formatMessage(this.updateInfo.message))
            .withNegativeButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Status is re-read on each tap because a background download may have
                    // finished since the dialog opened.
                    byte apkStatus = AppUtils.getApkStatus(context, APK_DIR + getApkFileName());
                    if (apkStatus == 2) { // 已经下载好
                        AppUtils.installApk(context, new File(APK_DIR, getApkFileName()));
                    } else {
                        if (isDownloading) {
                            // With status 0 while a download is flagged as running, a new thread
                            // is started with a visible notification.
                            if (apkStatus == 0) {
                                updateThread = new UpdateApkThread(context, AppUpdateManager.this.updateInfo, true, AppUtils.getApkFileSize());
                                updateThread.start();
                                updateStarted = true;
                            } else if (apkStatus == 1) {
                                // With status 1, the running thread is reused and only made
                                // visible, so no second download writes to the same file.
                                if (updateThread != null) {
                                    updateThread.setIsShowNotification(true);
                                    updateStarted = true;
                                }
                            }
                        } else { // 下载
                            // With no download running, a new thread resumes from the file's
                            // current size and shows progress in a notification.
                            updateThread = new UpdateApkThread(context, AppUpdateManager.this.updateInfo, true, AppUtils.getApkFileSize());
                            updateThread.start();
                            updateStarted = true;
                        }
                    }
                }
            }).withCancelable(false).show();
        } else {
            // This dismissable variant is the one for optional updates and for automatic checks
            // off Wi-Fi.
            new CustomAlertDialog.CustomAlertDialogBuilder(context)
            .withTitle(context.getResources().getString(R.string.update_title, updateInfo.versionName))
            .withMessage(formatMessage(this.updateInfo.message))
            .withPositiveButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .withNegativeButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    byte apkStatus = AppUtils.getApkStatus(context, APK_DIR + getApkFileName());
                    if (apkStatus == 2) { // 已经下载好
                        AppUtils.installApk(context, new File(APK_DIR, getApkFileName()));
                    } else {
                        if (isDownloading) {
                            if (apkStatus == 0) {
                                updateThread = new UpdateApkThread(context, AppUpdateManager.this.updateInfo, true, AppUtils.getApkFileSize());
                                updateThread.start();
                                updateStarted = true;
                            } else if (apkStatus == 1) {
                                if (updateThread != null) {
                                    updateThread.setIsShowNotification(true);
                                    updateStarted = true;
                                }
                            }
                        } else { // 下载
                            updateThread = new UpdateApkThread(context, AppUpdateManager.this.updateInfo, true, AppUtils.getApkFileSize());
                            updateThread.start();
                            updateStarted = true;
                        }
                    }
                }
            }).withCancelable(false).show();
            // Set only for the dismissable dialog, so showUpdateDialog is still allowed to show
            // its prompt after a single-button dialog.
            dialogShown = true;
        }
    }


    /**
     * Creates APK_DIR if needed and returns the target file, or null only if an exception is
     * thrown while preparing it.
     */
    private File getApkFile() {
        File getFiles = null;
        try {
            File root = new File(APK_DIR);
            // The mkdirs result is not checked, so a failure here only surfaces later when the
            // file is opened for writing.
            if (!root.exists())
                root.mkdirs();
            String stringName = APK_DIR;
            getFiles = new File(stringName, getApkFileName());
        } catch (Exception ex) {
        }
        return getFiles;
    }

    /**
     * Builds the name from a fixed prefix, updateInfo.versionName and ".apk", so each version has
     * its own file; updateInfo must be set first or this throws.
     */
    final String getApkFileName() {
        String apkName = null;
            apkName = "soku_" + updateInfo.versionName + ".apk";
        return apkName;
    }

}
