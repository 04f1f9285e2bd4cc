/*
 * Adds an email field to the sign-in screen and makes it required. It registers the member through
 * AccountRepository.signUp before the inherited sign-in runs; a refused sign-up stops there and
 * shows the server's message.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.wellaren.manager.AccountRepository;

/** Registers a new member at the forum of ARG_MODULE_ID, then signs in as it. */
public class ForumSignUpActivity extends ForumSignInActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		emailField.setVisibility(View.VISIBLE);
	}

	@Override
	protected EditText[] requiredFields() {
		return new EditText[] { userNameField, passwordField, emailField };
	}

	@Override
	protected AccountRepository.ApiResult<?> beforeSignIn(String userName, String password) throws Exception {
		return appContext.accountRepository.signUp(moduleId, userName, password, emailField.getText().toString());
	}
}
