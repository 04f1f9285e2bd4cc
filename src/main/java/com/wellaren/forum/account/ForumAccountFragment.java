/*
 * Shows a forum account screen as two cards: an account card (sign in, sign up, messages,
 * conversations, profile, sign out) and a forum card (people, statistics). onActivityCreated reads
 * the module id, takes the account from the repository, hides both cards and starts
 * LoadAccountTask. In the background that task fills in missing forum data and saves the account.
 * On the UI thread it then builds fresh cards from the account's current state, shows them,
 * rebuilds the options menu and fades out the progress bar. The refresh menu item and a result
 * with request code 111 rerun the same load. Signing out clears the user and stored credentials at
 * once, then SignOutTask clears the repository in the background.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.all.sure.odds.daily.tips.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumAccount;
import com.wellaren.helper.ColorUtil;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.manager.AccountRepository;
import com.wellaren.util.AppAsyncTask;
import com.wellaren.web.BaseFragment;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
	/**
	 * Read from the arguments under "ARG_MODULE_ID" and passed under the same key to every
	 * activity this fragment starts.
	 */
	protected long moduleId;
	/**
	 * The load currently in flight or last run; refresh checks its status so that two loads never
	 * run at once from that menu item.
	 */
	private LoadAccountTask loadTask;
	/**
	 * Taken once in onActivityCreated and never reassigned; the menu, both cards and the click
	 * handlers read its state when they run, and sign-out sets its user to null.
	 */
	private ForumAccount account;
	/**
	 * Looked up in the activity's view tree; the first load calls setCard and later loads call
	 * replaceCard.
	 */
	private CardViewNative accountCard;
	private CardViewNative forumCard;
	/**
	 * Stays null until the options menu is created; onQueryTextSubmit collapses it after starting
	 * a search.
	 */
	protected MenuItem searchItem = null;
	private SearchView searchView;
	protected ApplicationContext appContext;

	public ForumAccountFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
		// The application object supplies the theme preferences, accountRepository and
		// credentialStore used throughout the fragment.
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = null;
		// Only the exact value "DARK" picks the dark layout; any other theme value falls back to
		// the light layout.
		if (appContext.preferences.theme.PrimaryBgColor.equals("DARK")) {
			rootView = inflater.inflate(R.layout.forum_account_dark, null);
		} else {
			rootView = inflater.inflate(R.layout.forum_account_light, null);
		}

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Bundle.getLong returns 0 when the key is absent, so the fragment must be created with
		// this argument set.
		moduleId = getArguments().getLong("ARG_MODULE_ID");

		account = appContext.accountRepository.getAccount(moduleId);

		// Both cards stay hidden until LoadAccountTask's onPostExecute fills and shows them, so a
		// failed or slow load never shows an empty card.
		accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
		accountCard.setVisibility(View.GONE);

		forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
		forumCard.setVisibility(View.GONE);

		// Every time the activity is created, a fresh load starts, even if an earlier task from
		// this fragment is still running.
		loadTask = new LoadAccountTask();
		loadTask.execute();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_browse_option_menu, menu);
		try {
			MenuItem refreshMenuItem = menu.findItem(R.id.menu_refresh);
			searchItem = menu.findItem(R.id.menu_search);
			// Search is shown only when the account can search or is signed in and the host is
			// MainActivity. onPostExecute invalidates the menu, so this check runs again after
			// each load.
			if ((account.canSearch() || account.isSignedIn()) && this.getActivity() instanceof MainActivity) {
				searchItem.setVisible(true);
				searchView = (SearchView) searchItem.getActionView();
				// A failure while setting up the search view is logged here, so the icon tinting
				// below still runs.
				try {
					searchView.setIconifiedByDefault(true);
					searchView.setQueryHint(getString(R.string.search_hint));
					SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
					// Searchable info is attached only when the search service is available; the
					// listeners are registered either way.
					if (null != searchManager) {
						SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
						searchView.setSearchableInfo(info);
					}
					searchView.setOnQueryTextListener(this);
					searchView.setOnCloseListener(this);
				} catch (Exception ex) {
					ErrorLogger.logException(ex);
				}
				// Icons are chosen to contrast with the action bar colour: a white contrast colour
				// gives white icons, otherwise black. If Color.parseColor rejects the theme
				// string, the outer catch logs it and the icons keep their menu defaults.
				int actionBarBgColor = Color.parseColor(appContext.preferences.theme.ActionBarBgColor);
				if (ColorUtil.getContrastColor(actionBarBgColor) == Color.WHITE) {
					refreshMenuItem.setIcon(R.drawable.ic_refresh_white_24dp);
					searchItem.setIcon(R.drawable.ic_search_white_24dp);
				} else {
					refreshMenuItem.setIcon(R.drawable.ic_refresh_black_24dp);
					searchItem.setIcon(R.drawable.ic_search_black_24dp);
				}
			} else {
				// In this branch the refresh item keeps whatever icon the menu resource gives it.
				searchItem.setVisible(false);
			}
		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// A refresh tap during a running load is ignored. The call still falls through to
			// super, whatever item was chosen.
			if (loadTask == null || loadTask.status == AppAsyncTask.TaskStatus.FINISHED) {
				loadTask = new LoadAccountTask();
				loadTask.execute();
			}
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 111 triggers a reload. Sign-in and sign-up below are started through
		// the host activity, so their results go to the activity's own onActivityResult.
		if (requestCode == 111) {
			loadTask = new LoadAccountTask();
			loadTask.execute();
		}
	}

	/**
	 * Returning true tells the SearchView that the query was handled, so it skips its default
	 * search intent. The search activity gets the module id and the raw query.
	 */
	public boolean onQueryTextSubmit(String query) {
		Intent intent = new Intent(appContext, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		startActivity(intent);
		searchItem.collapseActionView();
		return true;
	}

	/**
	 * Returning false lets the SearchView do its default close.
	 */
	public boolean onClose() {
		return false;
	}

	/**
	 * Returning false leaves text changes to the SearchView; nothing is filtered while typing.
	 */
	public boolean onQueryTextChange(String newText) {
		return false;
	}

	/**
	 * Removes the progress bar from the layout once its fade-out finishes, so the bar does not
	 * stay in place after the animation.
	 */
	final class FadeOutListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public FadeOutListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * doInBackground reports success as a Boolean, but onPostExecute ignores it and rebuilds the
	 * cards whether the load worked or not.
	 */
	private final class LoadAccountTask extends AppAsyncTask {
		@Override
		protected Object doInBackground() {
			return loadAccount();
		}

		private Boolean loadAccount() {
			try {
				// Forum data is fetched only when missing. The account is saved only when no user
				// is loaded; before that, the stored user name and password are copied into the
				// repository if it has none. Any exception is logged and gives false.
				if (account.forum == null) {
					appContext.accountRepository.fetchAccount(moduleId);
				}
				if (account.user == null) {
					if (!appContext.accountRepository.hasCredentials()) {
						String userName = appContext.credentialStore.getUserName(account);
						String password = appContext.credentialStore.getPassword(account);
						appContext.accountRepository.saveCredentials(userName, password);
					}
					appContext.accountRepository.saveAccount(moduleId);
				}
				return true;
			} catch (Exception ex) {
				ErrorLogger.logException(ex);
			}
			return false;
		}

		@Override
		protected void onPreExecute() {
			try {
				// If the fragment has no view yet, getView is null; the resulting exception is
				// caught and logged, and the load goes on without a visible progress bar.
				View rootView = getView();
				final ProgressBar prgBar = (ProgressBar) rootView.findViewById(R.id.progress);
				prgBar.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				ErrorLogger.logException(e);
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			// The task can finish after the fragment is detached, when getString and getActivity
			// are no longer usable, so all UI work is skipped then.
			if (isAdded() == false) {
				return;
			}

			// A new card is built on each load so that its header and rows reflect the account as
			// it is now.
			AccountCard newAccountCard = new AccountCard(appContext);
			newAccountCard.init();

			if (accountCard.getCard() == null) {
				accountCard.setCard(newAccountCard);
			} else {
				accountCard.replaceCard(newAccountCard);
			}
			accountCard.setVisibility(View.VISIBLE);

			ForumCard forumCard = new ForumCard(appContext);
			forumCard.init();

			// The local forumCard hides the field of the same name, so the field must be reached
			// through ForumAccountFragment.this.
			if (ForumAccountFragment.this.forumCard.getCard() == null) {
				ForumAccountFragment.this.forumCard.setCard(forumCard);
			} else {
				ForumAccountFragment.this.forumCard.replaceCard(forumCard);
			}
			ForumAccountFragment.this.forumCard.setVisibility(View.VISIBLE);
			// The search item follows the loaded account, so the menu is built again.
			getActivity().supportInvalidateOptionsMenu();

			try {
				// The fade runs only while the view still exists. FadeOutListener then sets the
				// bar to GONE.
				if (getView() != null) {
					View rootView = getView();
					final ProgressBar prgBar = (ProgressBar) rootView.findViewById(R.id.progress);
					Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
					anim.setAnimationListener(new FadeOutListener(prgBar));
					prgBar.startAnimation(anim);
				}
			} catch (Exception e) {
				ErrorLogger.logException(e);
			}
		}

		@Override
		protected void onCancelled() {
		}
	}

	public final class AccountCard extends CardWithList {
		private List<CardWithList.ListObject> items;

		public AccountCard(Context context) {
			super(context);
		}

		@Override
		protected CardHeader initCardHeader() {
			AccountCardHeader header = new AccountCardHeader(getContext());
			// The user name and avatar appear only when the user is signed in and the name is not
			// empty. Otherwise the generic title is shown and avatarUrl stays null, which makes
			// the header show the default avatar.
			if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)) {
				header.setTitle(account.user.userName);
				header.avatarUrl = account.user.avatarUrl;
			} else {
				header.setTitle(getString(R.string.account));
			}
			return header;
		}

		@Override
		protected void initCard() {
			a(false);
		}

		@Override
		protected List<CardWithList.ListObject> initChildren() {
			items = new ArrayList<CardWithList.ListObject>();

			// Rows are added in this fixed order: sign in, sign up, messages, conversations,
			// profile, sign out. For example, a signed-in account with canMessage true and
			// canConversation false shows Messages, Profile, Sign Out.
			if (!account.isSignedIn()) {
				// Sign In
				AccountCardItem cardItem = new AccountCardItem(this);
				cardItem.label = getString(R.string.sign_in);
				cardItem.action = "SIGNIN";
				cardItem.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(cardItem);
			}

			// The sign-up flag is compared as the string "1"; a missing forum or a null flag
			// leaves the row out.
			if (!account.isSignedIn() && account.forum != null && account.forum.signUpEnabled != null
					&& account.forum.signUpEnabled.equals("1")) {
				// Sign Up
				AccountCardItem signUpItem = new AccountCardItem(this);
				signUpItem.label = getString(R.string.sign_up);
				signUpItem.action = "SIGNUP";
				signUpItem.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(signUpItem);
			}

			if (account.isSignedIn() && account.canMessage()) {
				// Message
				AccountCardItem messagesItem = new AccountCardItem(this);
				messagesItem.label = getString(R.string.messages);
				messagesItem.action = "MESSAGE";
				messagesItem.iconRes = R.drawable.ic_message_grey600_18dp;
				items.add(messagesItem);
			}

			if (account.isSignedIn() && account.canConversation()) {
				// Conversation
				AccountCardItem conversationsItem = new AccountCardItem(this);
				conversationsItem.label = getString(R.string.conversations);
				conversationsItem.action = "CONVERSATION";
				conversationsItem.iconRes = R.drawable.ic_message_grey600_18dp;
				items.add(conversationsItem);
			}

			if (account.isSignedIn()) {
				// Profile
				AccountCardItem profileItem = new AccountCardItem(this);
				profileItem.label = getString(R.string.profile);
				profileItem.action = "PROFILE";
				profileItem.iconRes = R.drawable.ic_account_circle_grey600_48dp;
				items.add(profileItem);
			}

			if (account.isSignedIn()) {
				// Sign Out
				AccountCardItem signOutItem = new AccountCardItem(this);
				signOutItem.label = getString(R.string.sign_out);
				signOutItem.action = "SIGNOUT";
				signOutItem.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(signOutItem);
			}

			return items;
		}

		@Override
		public View setupChildView(CardWithList.ListObject row, View convertView) {
			// Binds one row. value is never assigned in this file, so row_value gets null. Each
			// icon is tinted with the fixed ARGB colour (200, 60, 178, 239).
			TextView title = (TextView) convertView.findViewById(R.id.row_label);
			TextView value = (TextView) convertView.findViewById(R.id.row_value);
			ImageView ico = (ImageView) convertView.findViewById(R.id.icon);

			AccountCardItem cardItem = (AccountCardItem) row;
			title.setText(cardItem.label);
			value.setText(cardItem.value);
			ico.setImageResource(cardItem.iconRes);
			ico.setColorFilter(Color.argb(200, 60, 178, 239));

			return convertView;
		}

		@Override
		public int getChildLayoutId() {
			int layout;
			// Row layouts follow the same "DARK" theme check as the fragment's root layout.
			if (appContext.preferences.theme.PrimaryBgColor.equals("DARK")) {
				layout = R.layout.forum_account_cardwithlist_item_dark;
			} else {
				layout = R.layout.forum_account_cardwithlist_item_light;
			}
			return layout;
		}

		/**
		 * action selects what a click does. Each item registers its own listener, which casts the
		 * clicked row back to this type.
		 */
		public final class AccountCardItem extends CardWithList.DefaultListObject {
			public String label;
			public String value;
			public int iconRes;
			public String action;

			public AccountCardItem(Card card) {
				super(card);

				setOnItemClickListener(new CardWithList.OnItemClickListener() {

					@Override
					public void onItemClick(CardWithList.ListObject row) {
						AccountCardItem cardItem = (AccountCardItem) row;
						if (cardItem.action.equals("MESSAGE")) {
							Intent intent = new Intent(appContext, ForumMessageActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							ForumAccountFragment.this.startActivity(intent);
						} else if (cardItem.action.equals("CONVERSATION")) {
							Intent intent = new Intent(appContext, ForumConversationActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							ForumAccountFragment.this.startActivity(intent);
						} else if (cardItem.action.equals("SETTINGS")) {
							Intent intent = new Intent(appContext, ForumSettingsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							ForumAccountFragment.this.startActivity(intent);
						} else if (cardItem.action.equals("PEOPLE")) {
							Intent intent = new Intent(appContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							ForumAccountFragment.this.startActivity(intent);
						} else if (cardItem.action.equals("PROFILE")) {
							// Sign-in is checked again here because account.user may have been
							// cleared since the card was built.
							if (account.isSignedIn()) {
								Intent intent = new Intent(appContext, ForumProfileActivity.class);
								intent.putExtra("ARG_MODULE_ID", moduleId);
								intent.putExtra("ARG_USER_NAME", account.user.userName);
								intent.putExtra("ARG_USER_ID", account.user.userId);
								ForumAccountFragment.this.startActivity(intent);
							}
						} else if (cardItem.action.equals("SIGNIN")) {
							Intent intent = new Intent(appContext, ForumSignInActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							// Started through the host activity with request codes 3 (sign-in) and
							// 7 (sign-up).
							getActivity().startActivityForResult(intent, 3);
						} else if (cardItem.action.equals("SIGNUP")) {
							Intent intent = new Intent(appContext, ForumSignUpActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivityForResult(intent, 7);
						} else if (cardItem.action.equals("SIGNOUT")) {
							// Sign-out asks for confirmation; the "no" button has no listener, so
							// it only dismisses the dialog.
							AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
									.setIcon(android.R.drawable.ic_dialog_alert).setMessage(getString(R.string.sign_out_prompt))
									.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// The in-memory user and stored credentials are
											// cleared before the background task starts, so the
											// sign-out takes effect at once. The host must be a
											// MainActivity for the onSignedOut call.
											account.user = null;
											appContext.credentialStore.setUserName(account, null);
											appContext.credentialStore.setPassword(account, null);

											SignOutTask task = new SignOutTask();
											task.execute();

											((MainActivity) getActivity()).onSignedOut();
										}
									}).setNegativeButton(getString(R.string.no), null).show();
						}
					}
				});
			}
		}

		public final class AccountCardHeader extends CardHeader {
			public String avatarUrl;

			public AccountCardHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public void setupInnerViewElements(View view) {
				// An empty avatarUrl loads the bundled default avatar for the current theme;
				// anything else is parsed as a URI. Passing the old controller lets Fresco reuse
				// it. Image errors are logged and the title is still set.
				if (view != null) {
					SimpleDraweeView iconView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (iconView != null) {
						try {
							if (TextUtils.isEmpty(avatarUrl)) {
								if (appContext.preferences.theme.PrimaryBgColor.equals("DARK")) {
									iconView.setController(Fresco.newDraweeControllerBuilder()
											.setImageRequest(ImageRequestBuilder.newBuilderWithSource(UriUtil.getUriForResourceId(R.drawable.default_avatar_dark)).build())
											.setOldController(iconView.getController()).build());
								} else {
									iconView.setController(Fresco.newDraweeControllerBuilder()
											.setImageRequest(ImageRequestBuilder.newBuilderWithSource(UriUtil.getUriForResourceId(R.drawable.default_avatar_light)).build())
											.setOldController(iconView.getController()).build());
								}
							} else {
								iconView.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build())
										.setOldController(iconView.getController()).build());
							}
						} catch (Exception e) {
							ErrorLogger.logException(e);
						}
					}

					TextView txtTitle = (TextView) view.findViewById(R.id.card_header_title);
					if (txtTitle != null) {
						// mTitle is the CardHeader field filled by setTitle in initCardHeader.
						txtTitle.setText(mTitle);

						if (appContext.preferences.theme.PrimaryBgColor.equals("DARK")) {
							txtTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						} else {
							txtTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}
	}

	/**
	 * Clears the account on the repository side in the background. onPostExecute only checks
	 * isAdded and does no UI work.
	 */
	private final class SignOutTask extends AppAsyncTask {
		private boolean signedOut;

		@Override
		protected Object doInBackground() {
			// The repository's user name and password are cleared after signOut, so a later
			// LoadAccountTask finds no credentials there and copies them again from
			// credentialStore, which the dialog has already set to null.
			signedOut = appContext.accountRepository.signOut(moduleId);
			AccountRepository repository = appContext.accountRepository;
			repository.userName = null;
			repository.password = null;
			return null;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Object param) {
			try {
				if (isAdded() == false) {
					return;
				}
			} catch (Exception e) {
				ErrorLogger.logException(e);
				return;
			}
		}

		@Override
		protected void onCancelled() {
		}
	}

	public final class ForumCard extends CardWithList {
		private List<CardWithList.ListObject> items;

		public ForumCard(Context context) {
			super(context);
		}

		@Override
		protected CardHeader initCardHeader() {
			ForumCardHeader header = new ForumCardHeader(getContext());
			header.setTitle(getString(R.string.forum));
			return header;
		}

		@Override
		protected void initCard() {
			a(false);
		}

		@Override
		protected List<CardWithList.ListObject> initChildren() {
			items = new ArrayList<CardWithList.ListObject>();

			// This local copy hides the fragment field; both point to the same account object.
			ForumAccount account = ForumAccountFragment.this.account;
			boolean displayPeople = false;
			// People is hidden when there is no forum data or the account is restricted. Otherwise
			// it appears when peopleEnabled is "1" or the user is signed in. For example: forum
			// present, not restricted, peopleEnabled "0", signed in gives shown; the same but
			// signed out gives hidden.
			if (account.forum == null) {
				displayPeople = false;
			} else {
				if (account.isRestricted() == true) {
					displayPeople = false;
				} else {
					if (account.forum.peopleEnabled != null && account.forum.peopleEnabled.equals("1")) {
						displayPeople = true;
					}
					if (account.isSignedIn() == true) {
						displayPeople = true;
					}
				}
			}

			if (displayPeople) {
				// People
				ForumCardItem cardItem = new ForumCardItem(this);
				cardItem.label = getString(R.string.people);
				cardItem.action = "PEOPLE";
				cardItem.iconRes = R.drawable.ic_group_grey600_48dp;
				items.add(cardItem);
			}
			
			// Statistics
			ForumCardItem cardItem = new ForumCardItem(this);
			cardItem.label = getString(R.string.statistics);
			cardItem.action = "STATISTICS";
			cardItem.iconRes = R.drawable.ic_view_list_grey600_18dp;
			items.add(cardItem);

			return items;
		}

		@Override
		public View setupChildView(CardWithList.ListObject row, View convertView) {
			TextView title = (TextView) convertView.findViewById(R.id.row_label);
			TextView value = (TextView) convertView.findViewById(R.id.row_value);
			ImageView ico = (ImageView) convertView.findViewById(R.id.icon);

			ForumCardItem cardItem = (ForumCardItem) row;
			title.setText(cardItem.label);
			value.setText(cardItem.value);
			ico.setImageResource(cardItem.iconRes);
			ico.setColorFilter(Color.argb(200, 60, 178, 239));

			return convertView;
		}

		@Override
		public int getChildLayoutId() {
			int layout;
			if (appContext.preferences.theme.PrimaryBgColor.equals("DARK")) {
				layout = R.layout.forum_account_cardwithlist_item_dark;
			} else {
				layout = R.layout.forum_account_cardwithlist_item_light;
			}
			return layout;
		}

		public final class ForumCardItem extends CardWithList.DefaultListObject {
			public String label;
			public String value;
			public int iconRes;
			public String action;

			/**
			 * Clicks dispatch on action; only "STATISTICS" and "PEOPLE" start an activity.
			 */
			public ForumCardItem(Card card) {
				super(card);

				setOnItemClickListener(new CardWithList.OnItemClickListener() {

					@Override
					public void onItemClick(CardWithList.ListObject row) {
						ForumCardItem cardItem = (ForumCardItem) row;
						if (cardItem.action.equals("STATISTICS")) {
							Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							ForumAccountFragment.this.startActivity(intent);
						} else if (cardItem.action.equals("PEOPLE")) {
							Intent intent = new Intent(appContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							ForumAccountFragment.this.startActivity(intent);
						}
					}
				});
			}
		}

		public final class ForumCardHeader extends CardHeader {
			public String avatarUrl;

			public ForumCardHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public void setupInnerViewElements(View view) {
				if (view != null) {
					SimpleDraweeView iconView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (iconView != null) {
						// Unlike the account header, an empty URL hides the icon view instead of
						// showing a default avatar.
						if (TextUtils.isEmpty(avatarUrl)) {
							iconView.setVisibility(View.GONE);
						} else {
							try {
								iconView.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build())
										.setOldController(iconView.getController()).build());
							} catch (Exception e) {
								ErrorLogger.logException(e);
							}
						}
					}

					TextView txtTitle = (TextView) view.findViewById(R.id.card_header_title);
					if (txtTitle != null) {
						txtTitle.setText(mTitle);

						if (appContext.preferences.theme.PrimaryBgColor.equals("DARK")) {
							txtTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						} else {
							txtTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}
	}
}
