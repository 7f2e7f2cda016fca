package m.jcclouds.com.security.account;

import org.junit.Test;

import m.jcclouds.com.security.AppTestBase;
import m.jcclouds.com.security.R;
import m.jcclouds.com.security.activity.MainActivity;
import m.jcclouds.com.security.utils.UserInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTestBase {
    @Test
    public void newUserRegistersAndLogsIn() throws Exception {
        MainActivity main = signIn();
        assertTrue(UserInfo.bLogined());
        assertTrue(UserInfo.bSet);
        assertEquals(main.getString(R.string.user) + UserInfo.username, text(main, R.id.tv_username));
    }
}
