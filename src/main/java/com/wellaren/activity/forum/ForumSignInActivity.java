/*
 * Collects a user name and password, checks the required fields, then runs SignInTask. Off the
 * main thread the task calls beforeSignIn, then AccountRepository's saveCredentials and
 * saveAccount. On success the same credentials go into the CredentialStore under this module's
 * account and the activity finishes with RESULT_OK; a refusal or an exception is shown as a toast.
 * ForumSignUpActivity reuses this flow through requiredFields and beforeSignIn.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.all.sure.odds.daily.tips.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumAccount;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.manager.AccountRepository;
import com.wellaren.util.AppAsyncTask;

/**
 * Signs in to the forum of ARG_MODULE_ID: the credentials are kept in the CredentialStore and the
 * result is RESULT_OK; a refusal shows the server's message.
 */
public class ForumSignInActivity extends AppCompatActivity {
	/**
	 * These protected fields are set in onCreate, and ForumSignUpActivity uses them after
	 * super.onCreate.
	 */
	protected ApplicationContext appContext;
	protected long moduleId;
	protected EditText userNameField;
	protected EditText passwordField;
	/**
	 * Looked up on every screen, but only the sign-up screen makes it visible and required.
	 */
	protected EditText emailField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_sign_in);
		appContext = (ApplicationContext) getApplicationContext();
		moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
		userNameField = (EditText) findViewById(R.id.user_name);
		passwordField = (EditText) findViewById(R.id.password);
		emailField = (EditText) findViewById(R.id.email);
		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				submit();
			}
		});
	}

	/** The fields that must not be empty. */
	protected EditText[] requiredFields() {
		return new EditText[] { userNameField, passwordField };
	}

	/** Runs before the sign-in, on the background thread; a refusal stops the sign-in. */
	protected AccountRepository.ApiResult<?> beforeSignIn(String userName, String password) throws Exception {
		// Null means there is nothing to check, and the sign-in goes on.
		return null;
	}

	private void submit() {
		// The first empty field stops the submit with a single toast, and nothing is sent.
		for (EditText field : requiredFields()) {
			if (TextUtils.isEmpty(field.getText())) {
				Toast.makeText(this, R.string.field_required, Toast.LENGTH_LONG).show();
				return;
			}
		}
		// The text is copied now, so edits made while the task runs don't change what is sent.
		new SignInTask(userNameField.getText().toString(), passwordField.getText().toString()).execute();
	}

	private final class SignInTask extends AppAsyncTask {
		private final String userName;
		private final String password;

		SignInTask(String userName, String password) {
			this.userName = userName;
			this.password = password;
		}

		@Override
		protected Object doInBackground() {
			try {
				AccountRepository.ApiResult<?> result = beforeSignIn(userName, password);
				// Only a result with success false stops here; it goes on to onPostExecute, which
				// shows its message.
				if (result != null && !result.success) {
					return result;
				}
				// The repository keeps a single user name and password for all modules, and
				// saveAccount signs in with the pair set here.
				appContext.accountRepository.saveCredentials(userName, password);
				return appContext.accountRepository.saveAccount(moduleId);
			} catch (Exception e) {
				ErrorLogger.log(e);
				AccountRepository.ApiResult<Void> failure = new AccountRepository.ApiResult<Void>();
				// An exception becomes a failed result whose message is the exception's text, so
				// onPostExecute still receives an ApiResult.
				failure.message = e.toString();
				return failure;
			}
		}

		@Override
		protected void onPreExecute() {
			// Disabled while the task runs so a second tap can't start a second sign-in;
			// onPostExecute enables it again.
			findViewById(R.id.submit).setEnabled(false);
		}

		@Override
		protected void onPostExecute(Object data) {
			AccountRepository.ApiResult<?> result = (AccountRepository.ApiResult<?>) data;
			findViewById(R.id.submit).setEnabled(true);
			if (result.success) {
				// getAccount returns the account that saveAccount just filled, so the credentials
				// are kept under this module's keys.
				ForumAccount account = appContext.accountRepository.getAccount(moduleId);
				appContext.credentialStore.setUserName(account, userName);
				appContext.credentialStore.setPassword(account, password);
				setResult(RESULT_OK);
				finish();
			} else {
				Toast.makeText(ForumSignInActivity.this, result.message, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onCancelled() {
		}
	}
}
