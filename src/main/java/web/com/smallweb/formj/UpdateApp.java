/*
 * Downloads an APK from a given URL into an UpdateApp folder on external storage, shows the
 * download as a progress notification and, when the file arrives, opens the system package
 * installer on it. One updateApp call creates the notification, then the xUtils callback pushes
 * each percentage to both the optional listener and the notification, and removes the notification
 * on success or error. The notification manager and builder are fields filled by showNotify, so
 * the update and cancel helpers work only after it has run, which updateApp ensures by calling it
 * first.
 */
package web.com.smallweb.formj;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import web.com.smallweb.R;

public class UpdateApp {

    private Context context;
    private NotificationManager notifyManager;
    private NotificationCompat.Builder builder;

    public UpdateApp(Context context){
        this.context=context;
    }

    //更新apk
    public void updateApp(String url, final OnUpdateProgressListener onUpdateProgressListener){
        showNotify();
        File destDir = new File(Environment.getExternalStorageDirectory()+"/UpdateApp/");
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        final File saveFile = new File(Environment.getExternalStorageDirectory()+"/UpdateApp/" + "app.apk");
        RequestParams httpRequest= new RequestParams(url);
        httpRequest.setSaveFilePath(saveFile.getAbsolutePath());
        httpRequest.setAutoRename(true);
        x.http().get(httpRequest, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Whole-number percentage of bytes received, truncated by the int cast; for
                // example 512 of 2048 bytes gives 25.
                int percentage= (int) ((double)current/(double)total*100);
                if (onUpdateProgressListener!=null) onUpdateProgressListener.onProgress(percentage);
                updateNotify(percentage);
            }

            @Override
            public void onSuccess(File result) {
                cancelNotify();
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(context, "web.com.smallweb.fileprovider", result) : Uri.parse("file://"+result.toString()),
                            "application/vnd.android.package-archive");
                    // setFlags replaces all flags, so it runs before the grant flags are added;
                    // NEW_TASK is needed because the context may not be an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                cancelNotify();
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void showNotify(){
        notifyManager= (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        builder=new NotificationCompat.Builder(context)

                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("APP更新")

                .setAutoCancel(false)

                .setTicker("APP下载中...")
                .setProgress(100,0,false);
        // Id 2 is shared by show, update and cancel, so each call replaces or removes this same
        // notification.
        notifyManager.notify(2,builder.build());
    }
    private void cancelNotify(){
        notifyManager.cancel(2);
    }
    private void updateNotify(int progress){
        builder.setProgress(100,progress,false);
        notifyManager.notify(2,builder.build());
    }

    public interface OnUpdateProgressListener{
        void onProgress(int progress);
    }
}
