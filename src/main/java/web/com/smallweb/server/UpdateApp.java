/*
 * Downloads an update package while showing a progress notification. It opens the system installer
 * only when the package's name and signatures match the installed app. It also refreshes the lists
 * of web and buy ids kept in SharePreUtils, querying records whose userId equals the given user's
 * objectId. showNotify sets the notification manager and builder, and updateNotify and
 * cancelNotify reuse them, so showNotify must run first. Each instance keeps its own retry
 * counters for the two id queries.
 */
package web.com.smallweb.server;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import web.com.smallweb.R;
import web.com.smallweb.constant.FileConstant;
import web.com.smallweb.javabean.Buy;
import web.com.smallweb.javabean.User;
import web.com.smallweb.javabean.WebPerson;
import web.com.smallweb.utils.SharePreUtils;
import web.com.smallweb.view.StandardToast;

public class UpdateApp {

    private Context context;
    /**
     * Set by showNotify; both stay null until a download starts, and cancelNotify and updateNotify
     * depend on them.
     */
    private NotificationManager notifyManager;
    private NotificationCompat.Builder builder;
    /**
     * Failure counters for queryWeb and queryBuy. They start at zero for each instance and are
     * never reset, so each query gets at most three retries over the life of the instance.
     */
    private int webRetries, buyRetries;

    public UpdateApp(Context context) {
        this.context = context;
    }


    /**
     * Downloads the file at url into the update folder as smallweb.apk and updates the
     * notification as bytes arrive. On success the notification is removed and the package is
     * checked by isSameSigner, and only a match launches the installer. A download error removes
     * the notification and shows a failure toast.
     */
    public void updateApp(String url) {
        showNotify();
        File file = new File(FileConstant.UPDATE_FILE_PATH);
        if (!file.exists()) {
            // Creates the folder, including missing parents, so the download has somewhere to be
            // saved.
            file.mkdirs();
        }
        final File saveFile = new File(FileConstant.UPDATE_FILE_PATH, "smallweb.apk");
        RequestParams requestParams = new RequestParams(url);
        requestParams.setSaveFilePath(saveFile.getAbsolutePath());
        requestParams.setAutoRename(true);
        x.http().get(requestParams, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File file) {
                cancelNotify();
                // A package that fails the signature check is not installed; the user sees the
                // same toast as for a failed download.
                if (!isSameSigner(file)) {
                    StandardToast.showToast(context, R.string.msg_down_fail);
                    return;
                }
                Intent intent;

                try {
                    intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // 清单文件中FileProvider配置的authorities
                        uri = FileProvider.getUriForFile(context, "web.com.smallweb.fileprovider", file);
                    } else {
                        uri = Uri.parse("file://" + file.toString());
                    }
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    // NEW_TASK is needed because the stored context may not be an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Grants the installer access to the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                cancelNotify();
                StandardToast.showToast(context, R.string.msg_down_fail);
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Converts the bytes received into a percent: 512 of 2048 gives 0.25 × 100 = 25.
                // The double cast avoids integer division, which would give 0 until the last byte.
                updateNotify((int) ((double) current / total * 100));
            }
        });

    }


    /**
     * Returns true only when four conditions hold: the archive can be parsed, it has signatures,
     * it declares this app's package name, and its signature array equals the installed app's,
     * element by element. If the installed package is not found, it returns false.
     */
    private boolean isSameSigner(File apk) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return archive != null && archive.signatures != null
                    && context.getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void showNotify() {
        notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new NotificationCompat.Builder(context).setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.msg_download_package))
                .setAutoCancel(false)
                .setTicker(context.getString(R.string.msg_download_package))
                .setProgress(100, 0, false);
        // The fixed id 2 is what lets updateNotify replace this notification and cancelNotify
        // remove it.
        notifyManager.notify(2, builder.build());
    }

    private void cancelNotify() {
        notifyManager.cancel(2);
    }

    /**
     * @param num 更新进度条
     */
    private void updateNotify(int num) {
        builder.setProgress(100, num, false);
        notifyManager.notify(2, builder.build());
    }

    /**
     * Starts both id queries at once; they finish independently and each writes its own preference
     * list.
     */
    public void updateData(final User user) {
        queryWeb(user);
        queryBuy(user);
    }

    /**
     * Collects the webDemoId of every WebPerson whose userId is the user's objectId and stores the
     * list; a user with no records stores an empty list.
     */
    private void queryWeb(final User user) {
        final List<String> webIds = new ArrayList<>();
        BmobQuery<WebPerson> query = new BmobQuery<>();
        query.addWhereEqualTo("userId", user.getObjectId());
        query.findObjects(new FindListener<WebPerson>() {
            @Override
            public void done(List<WebPerson> list, BmobException e) {
                if (e == null) {
                    for (WebPerson webPerson : list) {
                        webIds.add(webPerson.getWebDemoId());
                    }
                    SharePreUtils.instance(context).setWebIds(webIds);
                } else if (webRetries++ < 3) {
                    queryWeb(user);
                }
            }
        });
    }


    /**
     * Same as queryWeb for Buy records, storing each record's webId.
     */
    private void queryBuy(final User user) {
        final List<String> buyIds = new ArrayList<>();
        BmobQuery<Buy> query = new BmobQuery<>();
        query.addWhereEqualTo("userId", user.getObjectId());
        query.findObjects(new FindListener<Buy>() {
            @Override
            public void done(List<Buy> list, BmobException e) {
                if (e == null) {
                    for (Buy buy : list) {
                        buyIds.add(buy.getWebId());
                    }
                    SharePreUtils.instance(context).setBuyIds(buyIds);
                } else if (buyRetries++ < 3) {
                    queryBuy(user);
                }
            }
        });
    }
}
