/*
 * Hosts a LoginFragment in layout_holder beneath a title bar whose back button finishes the
 * activity.
 */
package com.renvomex.videostore.act;

import android.os.Bundle;
import android.view.View;

import com.renvomex.videostore.R;
import com.renvomex.videostore.fragment.LoginFragment;

// Login screen that hosts the LoginFragment, with a back button in the title bar
public class LoginAct extends BaseAct implements View.OnClickListener {
    private LoginFragment loginFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of the saved state restores no fragments, so each creation adds
        // exactly one fresh LoginFragment, and commitAllowingStateLoss lets the add go ahead even
        // after state was saved.
        super.onCreate(null);
        setContentView(R.layout.act_login);
        findViewById(R.id.ib_back).setOnClickListener(this);

        loginFragment = new LoginFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.layout_holder, loginFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ib_back:
            finish();
        break;
        default:
        break;
    }
    }
}
