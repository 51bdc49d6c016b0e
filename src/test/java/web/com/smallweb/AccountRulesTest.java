/*
 * Checks the rules the account screens and helpers enforce: phone number format, date comparison
 * and display, per-user preferences, and the order and outcome of the register, log-in and
 * suggestion form checks. Form errors are read from the latest dialog's message view. Some server
 * failures are read from the last toast, with breakTable used to make the server refuse a save.
 */
package web.com.smallweb;

import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;

import cn.bmob.v3.BmobUser;
import web.com.smallweb.activity.LoginActivity;
import web.com.smallweb.activity.RegisterActivity;
import web.com.smallweb.activity.SuggestActivity;
import web.com.smallweb.javabean.User;
import web.com.smallweb.utils.FormatUtils;
import web.com.smallweb.utils.SharePreUtils;
import web.com.smallweb.utils.TimeUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the account and Me jobs rest on: phone numbers, dates, each user's preferences, the register, log-in and suggestion forms. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest extends TestKit {

    /**
     * Form errors appear as a dialog; this returns the text of the newest dialog's message view.
     */
    private static String shownMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_msg)).getText().toString();
    }

    /**
     * Types all four fields, empty strings included, then presses register.
     */
    private static void registerWith(RegisterActivity screen, String phone, String code, String pwd, String pwd2) {
        type(screen, R.id.register_et_phone, phone);
        type(screen, R.id.register_et_code, code);
        type(screen, R.id.register_et_pwd, pwd);
        type(screen, R.id.register_et_pwd2, pwd2);
        click(screen, R.id.register_btn_register);
    }

    @Test
    public void mobileNumbersAreElevenDigitsStartingWith13To19() {
        // Accepted numbers have 11 digits, a leading 1 and a second digit from 3 to 9. Null,
        // empty, a second digit of 2, a leading 2, 10 or 12 digits, and a letter are all rejected.
        assertTrue(FormatUtils.isMobileNum("13812345678"));
        assertTrue(FormatUtils.isMobileNum("15012345678"));
        assertTrue(FormatUtils.isMobileNum("18912345678"));
        assertTrue(FormatUtils.isMobileNum("14712345678") && FormatUtils.isMobileNum("17712345678") && FormatUtils.isMobileNum("19912345678"));
        assertFalse(FormatUtils.isMobileNum(null));
        assertFalse(FormatUtils.isMobileNum(""));
        assertFalse(FormatUtils.isMobileNum("12812345678"));
        assertFalse(FormatUtils.isMobileNum("23812345678"));
        assertFalse(FormatUtils.isMobileNum("1381234567"));
        assertFalse(FormatUtils.isMobileNum("138123456789"));
        assertFalse(FormatUtils.isMobileNum("1381234567a"));
    }

    @Test
    public void sameDateComparesYearMonthAndDayOnly() {
        String pattern = TimeUtil.FORMAT_DATE_TIME;
        // The first and last second of one day match; one second across midnight does not, and
        // neither does the same day and time in another month or year.
        assertTrue(TimeUtil.isSameDate(TimeUtil.stringToDate("2020-06-17 00:00:00", pattern), TimeUtil.stringToDate("2020-06-17 23:59:59", pattern)));
        assertFalse(TimeUtil.isSameDate(TimeUtil.stringToDate("2020-06-17 23:59:59", pattern), TimeUtil.stringToDate("2020-06-18 00:00:00", pattern)));
        assertFalse(TimeUtil.isSameDate(TimeUtil.stringToDate("2020-06-17 10:00:00", pattern), TimeUtil.stringToDate("2020-07-17 10:00:00", pattern)));
        assertFalse(TimeUtil.isSameDate(TimeUtil.stringToDate("2020-06-17 10:00:00", pattern), TimeUtil.stringToDate("2021-06-17 10:00:00", pattern)));
    }

    @Test
    public void shownTimesCountCalendarDaysAndMonthDistancesRunFromStartToEnd() {
        // Today's date from getNowTime at 10:30, moved back one day, so it shows as 昨天 10:30.
        Calendar day = TimeUtil.stringToCanlendar(TimeUtil.getNowTime() + " 10:30:00");
        day.add(Calendar.DATE, -1);
        assertEquals("昨天 10:30", TimeUtil.formatTime(TimeUtil.longToString(day.getTimeInMillis())));
        day.add(Calendar.DATE, 1);
        day.add(Calendar.YEAR, -1);
        String lastYear = TimeUtil.longToString(day.getTimeInMillis());
        // A time one year back shows as the full string from its third through its sixteenth
        // character.
        assertEquals(lastYear.substring(2, 16), TimeUtil.formatTime(lastYear));

        // Nov 5 to Feb 5 across a year end counts 3; Feb 1 to Feb 20 inside one month counts 1.
        assertEquals(3, TimeUtil.getTimeDistance("2023-11-05 00:00:00", "2024-02-05 00:00:00"));
        assertEquals(1, TimeUtil.getTimeDistance("2024-02-01 00:00:00", "2024-02-20 00:00:00"));
    }

    @Test
    public void eachUserKeepsTheirOwnPreferences() throws Exception {
        signIn("13600001111", "pass11");
        // A buy id saved by the first user must not show up for the second user.
        SharePreUtils.instance(app()).addBuyIds("page1");
        BmobUser.logOut();
        signIn("13600002222", "pass22");
        assertNull(SharePreUtils.instance(app()).getBuyIds());
    }

    @Test
    public void theRegisterFormNamesEachEmptyOrWrongField() throws Exception {
        RegisterActivity register = start(RegisterActivity.class);
        // Asking for a code with no phone number fails at once.
        click(register, R.id.register_tv_code);
        assertEquals(register.getString(R.string.phone_null), shownMessage());
        // Each step fills one more field, which fixes the order of the checks: phone present,
        // password present, code present, passwords match, and only then the phone format.
        registerWith(register, "", "", "", "");
        assertEquals(register.getString(R.string.phone_null), shownMessage());
        registerWith(register, "13812345678", "", "", "");
        assertEquals(register.getString(R.string.pwd_null), shownMessage());
        registerWith(register, "13812345678", "", "abc123", "abc123");
        assertEquals(register.getString(R.string.code_null), shownMessage());
        registerWith(register, "13812345678", "123456", "abc123", "abc124");
        assertEquals(register.getString(R.string.pwd_not_same), shownMessage());
        registerWith(register, "12812345678", "123456", "abc123", "abc123");
        assertEquals(register.getString(R.string.phone_wrong), shownMessage());
        // A complete form whose code was never sent is rejected only after the server answers, and
        // no user is saved.
        registerWith(register, "13812345678", "123456", "abc123", "abc123");
        settle();
        assertEquals(register.getString(R.string.code_wrong), shownMessage());
        assertEquals(0, table("_User").length());

        // With the phone number already taken, asking for a code reports it as registered and logs
        // no new SMS.
        seed("_User", "taken", new JSONObject().put("username", "13812345678").put("mobilePhoneNumber", "13812345678"));
        int sent = ShadowLog.getLogsForTag("BmobSMS").size();
        click(register, R.id.register_tv_code);
        settle();
        assertEquals(register.getString(R.string.msg_registered), shownMessage());
        assertEquals(sent, ShadowLog.getLogsForTag("BmobSMS").size());
    }

    @Test
    public void aRegistrationTheServerRefusesAfterTheCodeSaysSoAndHidesTheProgress() throws Exception {
        RegisterActivity register = start(RegisterActivity.class);
        type(register, R.id.register_et_phone, "13812345678");
        click(register, R.id.register_tv_code);
        settle();
        String sms = ShadowLog.getLogsForTag("BmobSMS").get(ShadowLog.getLogsForTag("BmobSMS").size() - 1).msg;
        // The code was sent, so only the save can fail; the table is broken after the code step.
        breakTable("_User");
        registerWith(register, "13812345678", sms.substring(sms.length() - 6), "abc123", "abc123");
        settle();
        assertEquals(register.getString(R.string.register_wrong), lastToast());
        // The progress indicator must be hidden once the failure is shown.
        assertFalse(progressShowing());
    }

    @Test
    public void theLogInFormWantsBothFieldsAndAWrongPasswordFails() throws Exception {
        signIn("13500001111", "right1");
        BmobUser.logOut();
        LoginActivity login = start(LoginActivity.class);
        // An empty phone number is reported first, then an empty password.
        type(login, R.id.login_user_edit, "");
        type(login, R.id.login_pwd_edit, "right1");
        click(login, R.id.login_login_btn);
        assertEquals(login.getString(R.string.phone_null), shownMessage());
        type(login, R.id.login_user_edit, "13500001111");
        type(login, R.id.login_pwd_edit, "");
        click(login, R.id.login_login_btn);
        assertEquals(login.getString(R.string.pwd_null), shownMessage());

        type(login, R.id.login_pwd_edit, "wrong1");
        click(login, R.id.login_login_btn);
        settle();
        assertEquals(login.getString(R.string.login_wrong), lastToast());
        // A wrong password starts no screen, signs nobody in and leaves the form open.
        assertNull(nextStarted());
        assertNull(BmobUser.getCurrentUser(User.class));
        assertFalse(login.isFinishing());
    }

    @Test
    public void anEmptySuggestionIsNotSentAndOneTheServerRefusesSaysSo() throws Exception {
        signIn("13500002222", "right1");
        SuggestActivity suggest = start(SuggestActivity.class);
        // Submitting with no text shows a tip and writes no row.
        click(suggest, R.id.suggest_tv_submit);
        assertEquals(suggest.getString(R.string.tip_suggest_content), shownMessage());
        assertEquals(0, table("Suggest").length());
        assertFalse(suggest.isFinishing());

        breakTable("Suggest");
        type(suggest, R.id.suggest_et, "希望多些模板");
        click(suggest, R.id.suggest_tv_submit);
        settle();
        // A refused upload shows a failure tip and keeps the screen open.
        assertEquals(suggest.getString(R.string.tip_upload_fail), shownMessage());
        assertFalse(suggest.isFinishing());
    }
}
