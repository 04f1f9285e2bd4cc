/*
 * Hosts the app's one level of navigation. The module list fragment fills the content view, and
 * openModule swaps in a module's screen on the fragment back stack. The back stack listener and
 * the Up button together restore the title and hide the Up arrow when the list comes back. Results
 * of the forum sign-in and sign-up screens return to this activity and are passed on to the forum
 * account screen while it is showing.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.all.sure.odds.daily.tips.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.web.WebFragment;

/**
 * The launcher: lists the configured modules; a tap shows the module's screen here, and back or
 * Up returns to the list.
 */
public class MainActivity extends AppCompatActivity implements FragmentManager.OnBackStackChangedListener {
	private ApplicationContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (ApplicationContext) getApplicationContext();
		// The theme colour string from the bundled configuration is parsed here; a value
		// Color.parseColor can't read throws and stops the activity from starting.
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(appContext.preferences.theme.ActionBarBgColor)));
		getSupportFragmentManager().addOnBackStackChangedListener(this);
		// After recreation the fragment manager restores the list, or the module screen, by
		// itself, so adding the list again would put a second list on top.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ModuleListFragment()).commit();
		}
	}

	/** Shows a module's screen: WebFragment for a web module, ForumAccountFragment for a forum module. */
	public void openModule(Module module) {
		// Forum and web screens read the module id under different argument keys, ARG_MODULE_ID
		// and ModuleId, so each branch puts it under its own key.
		Bundle arguments = new Bundle();
		Fragment fragment;
		if (Module.KIND_FORUM.equals(module.getKind())) {
			fragment = new ForumAccountFragment();
			arguments.putLong("ARG_MODULE_ID", module.getId());
		} else {
			fragment = new WebFragment();
			arguments.putLong("ModuleId", module.getId());
		}
		fragment.setArguments(arguments);
		// The module's title and the Up arrow are set here; onBackStackChanged undoes both once
		// the list is back.
		getSupportActionBar().setTitle(module.getTitle());
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// addToBackStack lets back, and Up through onBackPressed, pop this screen and show the
		// list again.
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).addToBackStack(null).commit();
	}

	public void onBackStackChanged() {
		// This runs on every back stack change, but the app name and the hidden Up arrow come back
		// only once the stack is empty.
		if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
			getSupportActionBar().setTitle(R.string.app_name);
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up acts like back: it pops the module screen, and with nothing left to pop it leaves the
		// activity as back does.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** The forum account screen signed out: it loads again. */
	public void onSignedOut() {
		reloadAccount();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 3: sign-in, 7: sign-up, both started by the forum account screen
		if (requestCode == 3 || requestCode == 7) {
			reloadAccount();
		}
	}

	private void reloadAccount() {
		// Only the fragment now in the content view is checked; if the user has left the forum
		// screen, nothing is reloaded.
		Fragment shown = getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (shown instanceof ForumAccountFragment) {
			// The reload goes through the fragment's own onActivityResult with request code 111,
			// RESULT_OK and null data, so what happens depends on how ForumAccountFragment handles
			// code 111.
			shown.onActivityResult(111, RESULT_OK, null);
		}
	}

	/** The list of the configured modules. */
	public static class ModuleListFragment extends ListFragment {
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			ApplicationContext appContext = (ApplicationContext) getActivity().getApplicationContext();
			// Each row shows Module.toString, which is the title; the adapter holds the
			// repository's own module list.
			setListAdapter(new ArrayAdapter<Module>(getActivity(), android.R.layout.simple_list_item_1,
					appContext.dataRepository.getModules()));
		}

		@Override
		public void onListItemClick(ListView list, View view, int position, long id) {
			((MainActivity) getActivity()).openModule((Module) list.getItemAtPosition(position));
		}
	}
}
