package com.solrabex.eba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.solrabex.eba.api.AuthRepository;
import com.solrabex.eba.ui.login.LoginActivity;
import com.solrabex.eba.ui.workflow.main.WorkflowManagementActivity;

import org.junit.Test;

public class LoginTest extends AppTest {
    @Test
    public void loginOpensTheHubWithTheSession() {
        LoginActivity login = openLogin();
        Intent next = typeAndLogin(login, "ayse", "ayse123");
        assertEquals(WorkflowManagementActivity.class.getName(), next.getComponent().getClassName());
        AuthRepository auth = AuthRepository.getInstance(login);
        assertTrue(auth.isLoggedIn());
        assertEquals("ayse", auth.getUsername());
        assertTrue(auth.getToken().idField.length() > 0);
    }
}
