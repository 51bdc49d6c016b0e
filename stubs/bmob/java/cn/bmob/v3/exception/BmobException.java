// Stand-in for Bmob's Android SDK (cn.bmob.v3): the error every listener receives (null on
// success).
// The real SDK is only a client of Bmob's cloud, which can't be reached from here and whose
// protocol is not public, so this stand-in replaces SDK and cloud together (see Bmob.java).
package cn.bmob.v3.exception;

public class BmobException extends Exception {

    private int errorCode;

    public BmobException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
