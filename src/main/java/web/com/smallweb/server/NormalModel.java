/*
 * Wraps Bmob backend calls for sign-in, registration, SMS codes, record fetches and record
 * updates, and turns each SDK callback into the app's own success and failure listeners. Each
 * method builds its request, calls the SDK and reports only from the SDK callback, so results
 * arrive through the listener and never as a return value. Registration and the loginWithOther
 * path save the username and password in SharePreUtils. A plain login does not save them; instead
 * it hands the returned user to UpdateApp, which refreshes the cached web and buy ids.
 */
package web.com.smallweb.server;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobSMS;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import web.com.smallweb.R;
import web.com.smallweb.activity.LoginActivity;
import web.com.smallweb.javabean.Card;
import web.com.smallweb.javabean.Menu;
import web.com.smallweb.javabean.Shop;
import web.com.smallweb.javabean.User;
import web.com.smallweb.javabean.WebPerson;
import web.com.smallweb.listener.OnParamListener;
import web.com.smallweb.listener.OnQueryListener;
import web.com.smallweb.listener.OnThreeParamsListener;
import web.com.smallweb.utils.SharePreUtils;
import web.com.smallweb.view.StandardToast;

public class NormalModel {

    /**
     * Shared instance created by getInstance; the constructor is public, so other instances can
     * also exist.
     */
    private static NormalModel normalModel;

    /**
     * Creates the shared instance lazily; the context from the first call is kept, and the
     * argument of any later call is ignored.
     */
    public static NormalModel getInstance(Context context) {
        if (normalModel == null) {
            normalModel = new NormalModel(context);
        }
        return normalModel;
    }

    private Context context;

    public NormalModel(Context context) {
        this.context = context;
    }


    /**
     * Signs in with a username and password, and a null listener is allowed here. On success the
     * listener fires first, and then UpdateApp re-reads the user's web and buy ids into
     * preferences. Unlike the other sign-in paths, this one does not store the credentials
     * locally.
     */
    public void login(String username, String password, final OnParamListener listener) {
        User user = new User();
        user.setUsername(username);
        user.setPassword(password);
        user.login(new SaveListener<User>() {
            @Override
            public void done(User bmobUser, BmobException e) {
                if (e != null) {
                    if (listener != null) {
                        listener.onFail();
                    }
                } else {
                    if (listener != null) {
                        listener.onSucess();
                    }
                    //更新本地缓存的数据
                    new UpdateApp(context).updateData(bmobUser);
                }
            }
        });
    }

    /**
     * Creates an account with no phone number, a nick taken from a string resource and sex "未知".
     * On success the password and username are saved locally before onSucess runs. The listener is
     * dereferenced without a null check, so it must not be null.
     */
    public void registerOther(final String strPhone, final String strPwd, final OnParamListener listener) {
        User user = new User();
        user.setUsername(strPhone);
        user.setPassword(strPwd);
        user.setNick(context.getString(R.string.no_name));
        user.setSex("未知");
        user.signUp(new SaveListener<User>() {
            @Override
            public void done(User bmobUser, BmobException e) {
                if (e == null) {
                    SharePreUtils utils = SharePreUtils.instance(context);
                    utils.setPassWord(strPwd);
                    utils.setUserName(strPhone);
                    listener.onSucess();
                } else {
                    listener.onFail();
                }
            }
        });
    }

    /**
     * Signs in with the username also copied into the other field. If the SDK returns no user,
     * registerOther creates the account, and when that succeeds this method runs again with the
     * same arguments and listener; a registration failure reports onFail. Because the null-user
     * check comes before the error check, a failed login that yields no user takes the
     * registration path, not the error branch.
     */
    public void loginWithOther(final String username, final String password, final OnParamListener listener) {
        User user = new User();
        user.setUsername(username);
        user.setPassword(password);
        user.setOther(username);
        user.login(new SaveListener<User>() {
            @Override
            public void done(User bmobUser, BmobException e) {
                if (bmobUser == null) {
                    registerOther(username, password, new OnParamListener() {
                        @Override
                        public void onSucess() {
                            loginWithOther(username, password, listener);
                        }

                        @Override
                        public void onFail() {
                            listener.onFail();
                        }
                    });
                    return;
                }
                if (e != null) {
                    if (listener != null) {
                        listener.onFail();
                    }
                } else {
                    if (listener != null) {
                        listener.onSucess();
                    }
                    // Credentials are stored only after the listener has been told of success.
                    SharePreUtils utils = SharePreUtils.instance(context);
                    utils.setUserName(username);
                    utils.setPassWord(password);
                }
            }
        });
    }

    /**
     * Registers with the phone number used as username, mobile number and nick. Like
     * registerOther, it saves the credentials locally on success and needs a non-null listener.
     */
    public void register(final String strPhone, final String strPwd, final OnParamListener listener) {
        User user = new User();
        user.setUsername(strPhone);
        user.setPassword(strPwd);
        user.setMobilePhoneNumber(strPhone);
        user.setNick(strPhone);
        user.setSex("未知");
        user.signUp(new SaveListener<User>() {
            @Override
            public void done(User bmobUser, BmobException e) {
                if (e == null) {
                    SharePreUtils utils = SharePreUtils.instance(context);
                    utils.setPassWord(strPwd);
                    utils.setUserName(strPhone);
                    listener.onSucess();
                } else {
                    listener.onFail();
                }
            }
        });
    }


    /**
     * Sends an SMS code only to a phone that no user has yet. A count above zero reports onOther
     * and sends nothing, while a count of zero requests the code. If the count itself fails, error
     * code 9015 still leads to a code request, and any other error reports onFail. For example,
     * count 1 gives onOther, and count 0 followed by a successful request gives onSucess.
     */
    public void getSmsCode(final String strPhone, final OnThreeParamsListener listener) {
        BmobQuery<User> query = new BmobQuery<>();
        query.addWhereEqualTo("mobilePhoneNumber", strPhone);
        query.count(User.class, new CountListener() {
            @Override
            public void done(Integer count, BmobException e) {
                if (e == null) {
                    if (count > 0) {
                        listener.onOther();
                    } else {
                        BmobSMS.requestSMSCode(strPhone, "smallweb", new QueryListener<Integer>() {
                            @Override
                            public void done(Integer smsId, BmobException e) {
                                if (e == null) {
                                    listener.onSucess();
                                } else {
                                    listener.onFail();
                                }
                            }
                        });
                    }
                } else {
                    if (e.getErrorCode() == 9015) {
                        BmobSMS.requestSMSCode(strPhone, "smallweb", new QueryListener<Integer>() {
                            @Override
                            public void done(Integer smsId, BmobException e) {
                                if (e == null) {
                                    listener.onSucess();
                                } else {
                                    listener.onFail();
                                }
                            }
                        });
                    } else {
                        listener.onFail();
                    }
                }
            }
        });
    }

    /**
     * Asks Bmob to check the code for this phone and maps the outcome to onSucess or onFail.
     */
    public void verifySmsCode(String phone, String code, final OnParamListener listener) {
        BmobSMS.verifySmsCode(phone, code, new UpdateListener() {
            @Override
            public void done(BmobException e) {
                if (e == null) {
                    listener.onSucess();
                } else {
                    listener.onFail();
                }
            }
        });
    }


    /**
     * Clears the Bmob session, closes the given activity, opens LoginActivity and sets the logout
     * flag, in that order. The flag is written through the activity, not through the stored
     * context.
     */
    public void logout(Activity activity) {
        User.logOut();
        activity.finish();
        activity.startActivity(new Intent(activity, LoginActivity.class));
        SharePreUtils.instance(activity).setLogout(true);
    }


    /**
     * Fetches one Shop by objectId. On failure, onFail runs before a load-failure toast is shown
     * through the stored context. The listener is a raw OnQueryListener, so callers receive the
     * Shop as an unchecked value.
     */
    public void queryShop(String objectId, final OnQueryListener listener) {
        BmobQuery<Shop> query = new BmobQuery<>();
        query.getObject(objectId, new QueryListener<Shop>() {
            @Override
            public void done(Shop shop, BmobException e) {
                if (e == null) {
                    listener.onSucess(shop);
                } else {
                    listener.onFail();
                    StandardToast.showToast(context, R.string.tip_load_fail);
                }
            }
        });
    }

    /**
     * Same fetch-and-toast pattern as queryShop, for a Card.
     */
    public void queryCard(String objectId, final OnQueryListener listener) {
        BmobQuery<Card> query = new BmobQuery<>();
        query.getObject(objectId, new QueryListener<Card>() {
            @Override
            public void done(Card card, BmobException e) {
                if (e == null) {
                    listener.onSucess(card);
                } else {
                    listener.onFail();
                    StandardToast.showToast(context, R.string.tip_load_fail);
                }
            }
        });
    }


    /**
     * Same fetch-and-toast pattern as queryShop, for a WebPerson.
     */
    public void queryWebPerson(String objectId, final OnQueryListener listener) {
        BmobQuery<WebPerson> query = new BmobQuery<>();
        query.getObject(objectId, new QueryListener<WebPerson>() {
            @Override
            public void done(WebPerson webPerson, BmobException e) {
                if (e == null) {
                    listener.onSucess(webPerson);
                } else {
                    listener.onFail();
                    StandardToast.showToast(context, R.string.tip_load_fail);
                }
            }
        });
    }


    /**
     * Same fetch-and-toast pattern as queryShop, for a Menu.
     */
    public void queryMenu(String objectId, final OnQueryListener listener) {
        BmobQuery<Menu> query = new BmobQuery<>();
        query.getObject(objectId, new QueryListener<Menu>() {
            @Override
            public void done(Menu menu, BmobException e) {
                if (e == null) {
                    listener.onSucess(menu);
                } else {
                    listener.onFail();
                    StandardToast.showToast(context, R.string.tip_load_fail);

                }
            }
        });
    }


    /**
     * Saves the given User's fields to the row named by its own objectId, so the object must
     * already carry an objectId, such as one fetched from the backend.
     */
    public void updateMe(User user, final OnParamListener listener) {
        user.update(user.getObjectId(), new UpdateListener() {
            @Override
            public void done(BmobException e) {
                if (e == null) {
                    listener.onSucess();
                } else {
                    listener.onFail();
                }
            }
        });
    }

    /**
     * Same update as updateMe, applied to a WebPerson record by its objectId.
     */
    public void updateWebPerson(WebPerson webPerson, final OnParamListener listener) {
        webPerson.update(webPerson.getObjectId(), new UpdateListener() {
            @Override
            public void done(BmobException e) {
                if (e == null) {
                    listener.onSucess();
                } else {
                    listener.onFail();
                }
            }
        });
    }
}
