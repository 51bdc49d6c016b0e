/*
 * Gives screens one way to ask for runtime permissions. requestPermission answers at once when
 * every permission is already held or the system is older than Android 6.0, and otherwise asks the
 * system and answers from onRequestPermissionsResult. Only the latest listener is kept, so a
 * second request before the first answer takes over its callback.
 */
package web.com.smallweb.formj;

import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

/**
 * The base of the web-mode screens: asks for permissions and reports the answer.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Results are matched by this code; those with another code are left to super.
     */
    private static final int REQUEST_CODE_PERMISSION = 0x00099;

    //权限申请结果回调
    public interface OnPermissionResponseListener {
        void onSuccess(String[] permissions);

        void onFail();
    }

    private OnPermissionResponseListener onPermissionResponseListener;

    /**
     * 请求权限：已有时直接回调 onSuccess，否则向系统申请
     */
    public void requestPermission(OnPermissionResponseListener listener, String... permissions) {
        // A null listener is allowed: it is stored, and the result callback then does nothing.
        onPermissionResponseListener = listener;
        if (checkPermissions(permissions)) {
            if (listener != null) {
                listener.onSuccess(permissions);
            }
        } else {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_PERMISSION);
        }
    }

    private boolean checkPermissions(String... permissions) {
        // Below Android 6.0 permissions are granted at install, so nothing is asked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSION && onPermissionResponseListener != null) {
            if (verifyPermissions(grantResults)) {
                // onSuccess gets the permissions array the system returns; onFail is told nothing
                // of which one was denied.
                onPermissionResponseListener.onSuccess(permissions);
            } else {
                onPermissionResponseListener.onFail();
            }
        }
    }

    private boolean verifyPermissions(int[] grantResults) {
        // One denial is enough to fail the whole request.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
