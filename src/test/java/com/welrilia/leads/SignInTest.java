/*
 * Covers the start and sign-in. Without a session the launcher lands on GetSettingActivity.
 * Signing in as BRUNO stores the user, a goal of 25 and a non-empty access token in PrefManager
 * before MainActivity opens.
 */
package com.welrilia.leads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welrilia.leads.data.PrefManager;
import com.welrilia.leads.ui.activity.GetSettingActivity;
import com.welrilia.leads.ui.activity.MainActivity;

import org.junit.Test;

/** Jobs 1 to 4: start, event code, deep link, sign in. */
public class SignInTest extends AppTest {

    @Test
    public void startWithoutSignInOpensTheEventCodeScreen() throws Exception {
        startFromLauncher(GetSettingActivity.class);
    }

    @Test
    public void signInStoresTokenUserAndGoalThenOpensMain() throws Exception {
        signIn(BRUNO, MainActivity.class);
        assertEquals("Bruno", PrefManager.getUser(mApp).getFirstname());
        assertEquals(25, PrefManager.getLeadGoal(mApp));
        assertTrue(PrefManager.getAuth(mApp).getAccessToken().length() > 0);
    }
}
