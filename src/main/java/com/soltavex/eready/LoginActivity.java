/*
 * Sends an already logged-in user straight to MainActivity, and otherwise shows LoginFragment in
 * activity_login_fl.
 */
package com.soltavex.eready;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.soltavex.eready.manager.UserInfoManager;
import com.soltavex.eready.view.login.LoginFragment;

public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing here takes this screen off the back stack, so Back from MainActivity does not
        // return to it, and the return skips setContentView.
        if (UserInfoManager.getInstance().isLoggedIn(this)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        // On recreation the fragment manager restores LoginFragment by itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.activity_login_fl, LoginFragment.newInstance(), LoginFragment.TAG).commit();
        }
    }
}
