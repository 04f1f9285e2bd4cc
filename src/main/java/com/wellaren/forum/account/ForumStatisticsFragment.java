/*
 * Shows one forum account's statistics as a list card, loading them off the main thread.
 * onActivityCreated reads the account id from the arguments, hides both the card and the empty
 * view, and starts a StatisticsLoadTask. The task fetches the account's forum configuration if it
 * is missing, then requests the statistics. On the main thread it turns each non-null counter into
 * a row and shows either the card or the empty view. The refresh menu item and an activity result
 * with request code 111 start new loads, and the theme's PrimaryBgColor chooses dark or light
 * layouts throughout.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.Toast;

import com.all.sure.odds.daily.tips.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.AccountRepository;
import com.wellaren.entity.StatisticItem;
import com.wellaren.entity.forum.ForumAccount;
import com.wellaren.entity.forum.ForumStatistics;
import com.wellaren.helper.ColorUtil;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.util.AppAsyncTask;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {
	/**
	 * Set in onCreate; every later callback reads it, so it must not be used before onCreate runs.
	 */
	protected ApplicationContext appContext;
	protected long moduleId;
	private ForumAccount moduleData;
	private CardViewNative statsCard;
	private TextView emptyView;
	/**
	 * Holds the most recent load; the refresh handler checks its status so that a new load starts
	 * only after the previous one has finished.
	 */
	private StatisticsLoadTask loadTask;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		appContext = (ApplicationContext) this.getActivity()
				.getApplicationContext();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the exact value "DARK" selects the dark layout; any other value, including an
		// unknown one, falls back to the light layout.
		if (appContext.preferences.theme.PrimaryBgColor.equals("DARK"))
			return inflater.inflate(R.layout.forum_statistics_dark, null);
		else
			return inflater.inflate(R.layout.forum_statistics_light, null);
	}
	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The fragment has to be created with an arguments bundle; if the key is missing,
		// Bundle.getLong returns 0.
		moduleId = getArguments().getLong("ARG_MODULE_ID");
		moduleData = appContext.accountRepository.getAccount(moduleId);
		// These views are looked up through the activity, which works only because onCreateView
		// has already put this layout into the hierarchy.
		statsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
		// Both views stay hidden until the first result decides which one to show.
		statsCard.setVisibility(View.GONE);
		
		emptyView = (TextView) getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);

		loadTask = new StatisticsLoadTask();
		loadTask.execute();
	}
	
	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_statistics_option_menu, menu);
		
		try {
			MenuItem refreshMenuItem = menu.findItem(R.id.menu_refresh);
			// If the stored color string cannot be parsed, the exception is logged and the icon
			// keeps whatever the inflated menu gave it.
			int actionBarBgColor = Color.parseColor(appContext.preferences.theme.ActionBarBgColor);
			// The icon follows the contrast color, so a dark action bar whose contrast color is
			// white gets the white icon, and any other case gets the black one.
			if (ColorUtil.getContrastColor(actionBarBgColor) == Color.WHITE) {
				refreshMenuItem.setIcon(R.drawable.ic_refresh_white_24dp);
			} else {
				refreshMenuItem.setIcon(R.drawable.ic_refresh_black_24dp);
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// A tap while a load is still running is ignored, so two tasks never run from this
			// path.
			if (loadTask == null || loadTask.status == AppAsyncTask.TaskStatus.FINISHED) {
				loadTask = new StatisticsLoadTask();
				loadTask.execute();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// This reloads for request code 111 whatever the result code is, and it does not check
		// whether a load is already running.
		case 111:
			loadTask = new StatisticsLoadTask();
			loadTask.execute();
			break;
		}
	}
	
	/**
	 * Its items field must be assigned before init(), because initChildren iterates it.
	 */
	public final class StatisticsCard extends CardWithList {
		List<StatisticItem> items;
		private List<CardWithList.ListObject> rows;
		
		public StatisticsCard(Context context) {
			super(context);
		}

		@Override
		protected final CardHeader initCardHeader() {
			StatisticsCardHeader header = new StatisticsCardHeader(getContext());
			header.setTitle(getString(R.string.statistics));
			return header;
		}

		@Override
		protected final void initCard() {
			a(false);
		}

		@Override
		protected final List<CardWithList.ListObject> initChildren() {
			// The rows are rebuilt from items on each call, and every row gets the same list icon.
			rows = new ArrayList<CardWithList.ListObject>();
			for (StatisticItem item : items) {
				StatisticsRow row = new StatisticsRow(this);
				row.label = item.label;
				row.value = item.value;
				row.iconRes = R.drawable.ic_view_list_grey600_18dp;
				rows.add(row);
			}
			return rows;
		}

		@Override
		public final View setupChildView(CardWithList.ListObject row, View view) {
			TextView label = (TextView) view.findViewById(R.id.row_label);
			TextView value = (TextView) view.findViewById(R.id.row_value);
			ImageView iconView = (ImageView) view.findViewById(R.id.icon);
			
			StatisticsRow item = (StatisticsRow) row;
			label.setText(item.label);
			// Long values are cut to their first 19 characters plus "...", so a 25-character value
			// shows as 22 characters. Tapping the row still shows the full text through the row's
			// toast.
			if (item.value.length() > 20) {
				value.setText(item.value.substring(0, 19) + "...");
			} else {
				value.setText(item.value);
			}
			iconView.setImageResource(item.iconRes);
			// Every icon gets a fixed blue tint with alpha 200 of 255, so it is slightly
			// translucent in either theme.
			iconView.setColorFilter(Color.argb(200, 60, 178, 239));
			return view;
		}

		@Override
		public final int getChildLayoutId() {
			// The same theme rule as onCreateView keeps the rows consistent with the surrounding
			// layout.
			if (appContext.preferences.theme.PrimaryBgColor.equals("DARK"))
				return R.layout.forum_statistics_cardwithlist_item_dark;
			else
				return R.layout.forum_statistics_cardwithlist_item_light;
		}
		
	    /**
	     * Clicking a row shows its full value as a long toast, which reveals text that
	     * setupChildView may have truncated.
	     */
	    public final class StatisticsRow extends CardWithList.DefaultListObject {
			public String label;
			public String value;
			public int iconRes;
			
			public StatisticsRow(Card card) {
				super(card);
				
				setOnItemClickListener(new CardWithList.OnItemClickListener() {
					@Override
					public final void onItemClick(CardWithList.ListObject cardRow) {
						StatisticsRow row = (StatisticsRow) cardRow;
						Toast.makeText(appContext, row.value, Toast.LENGTH_LONG).show();
					}
				});
			}
	    }
	    
	    public final class StatisticsCardHeader extends CardHeader {
			public String imageUrl;

			public StatisticsCardHeader(Context context) {
				super(context, R.layout.forum_statistics_cardwithlist_header_info);
			}

			@Override
			public final void setupInnerViewElements(View view) {
				if (view != null) {
					SimpleDraweeView iconView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (iconView != null) {
						// A null or empty URL hides the header icon entirely instead of leaving an
						// empty placeholder.
						if (TextUtils.isEmpty(imageUrl)) {
							iconView.setVisibility(View.GONE);
						} else {
							try {
								// Passing the old controller lets Fresco reuse it. If the URI or
								// request cannot be built, the error is logged and the view is
								// left unchanged.
								iconView.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build())
										.setOldController(iconView.getController()).build());
							} catch (Exception e) {
								ErrorLogger.log(e);
							}
						}
					}

					TextView titleView = (TextView) view.findViewById(R.id.card_header_title);
					if (titleView != null) {
						// mTitle holds the text passed to setTitle in initCardHeader.
						titleView.setText(mTitle);
						// change theme
						if (appContext.preferences.theme.PrimaryBgColor.equals("DARK"))
							titleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						else
							titleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
					}
				}
			}
	    }
	}
	
	final class FadeOutListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public FadeOutListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public final void onAnimationEnd(Animation animation) {
			// Change visibility of the loading indicator after the
			// fade-out animation has finished
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public final void onAnimationRepeat(Animation animation) {
		}

		@Override
		public final void onAnimationStart(Animation animation) {
		}
	}
	
	private final class StatisticsLoadTask extends
			AppAsyncTask {
		@Override
		protected final void onPreExecute() {
			try {
				// Before the fragment's view exists, getView is null; the resulting exception is
				// logged and the load still proceeds without a spinner.
				ProgressBar progressBar = (ProgressBar) getView()
						.findViewById(R.id.progress);
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected final Object doInBackground() {
			return loadStatistics();
		}

		/**
		 * Any exception is logged and turned into null, which onPostExecute treats the same way as
		 * an unsuccessful response.
		 */
		private AccountRepository.ApiResult<ForumStatistics> loadStatistics() {
			try {
				// The forum configuration has to be loaded before the statistics can be requested
				if (moduleData.forum == null) {
					appContext.accountRepository.fetchAccount(moduleId);
				}
				return appContext.accountRepository.getStatistics(moduleId);
			} catch (final Exception ex) {
				ErrorLogger.log(ex);
				return null;
			}
		}

		@Override
		@SuppressWarnings("unchecked")
		protected final void onPostExecute(Object data) {
			// The cast is unchecked because doInBackground is declared to return Object;
			// loadStatistics is the only producer of this value.
			AccountRepository.ApiResult<ForumStatistics> statistics = (AccountRepository.ApiResult<ForumStatistics>) data;
			// If the fragment was detached while loading, the result is dropped, since getString
			// and getActivity need an attached fragment. The spinner is not faded in that case.
			if (!isAdded())
				return;
			// There are three failure cases: no result, success false, or no data. Each one shows
			// the empty view, and a toast appears only when the message is non-empty.
			if (statistics == null || !statistics.success
					|| statistics.data == null) {
				statsCard.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				if (statistics != null && statistics.message != null
						&& statistics.message.length() > 0) {
					Toast.makeText(getActivity(), statistics.message,
							Toast.LENGTH_LONG).show();
				}
			} else {
				// The default DecimalFormat groups digits by the device locale, so 12345 becomes
				// "12,345" under an English locale.
				DecimalFormat formatter = new DecimalFormat();
				StatisticsCard card;
				List<StatisticItem> items = new ArrayList<StatisticItem>();
				StatisticItem item;
				
				// Counters are added only when non-null, in the fixed order threads, posts,
				// members, active members, online, guests, so the card has between one and six
				// rows.
				if (statistics.data.totalThreads != null) {
					item = new StatisticItem();
					item.label = getString(R.string.total_threads);
					item.value = formatter.format(statistics.data.totalThreads);
					items.add(item);
				}

				if (statistics.data.totalPosts != null) {
					item = new StatisticItem();
					item.label = getString(R.string.total_posts);
					item.value = formatter.format(statistics.data.totalPosts);
					items.add(item);
				}

				if (statistics.data.totalMembers != null) {
					item = new StatisticItem();
					item.label = getString(R.string.total_members);
					item.value = formatter.format(statistics.data.totalMembers);
					items.add(item);
				}
				
				if (statistics.data.activeMembers != null) {
					item = new StatisticItem();
					item.label = getString(R.string.active_members);
					item.value = formatter.format(statistics.data.activeMembers);
					items.add(item);
				}
				
				if (statistics.data.totalOnline != null) {
					item = new StatisticItem();
					item.label = getString(R.string.total_online);
					item.value = formatter.format(statistics.data.totalOnline);
					items.add(item);
				}
				
				if (statistics.data.guestOnline != null) {
					item = new StatisticItem();
					item.label = getString(R.string.guest_online);
					item.value = formatter.format(statistics.data.guestOnline);
					items.add(item);
				}
				
				// A successful response with all six counters null still ends on the empty view.
				if (items.size() > 0) {
					card = new StatisticsCard(appContext);
					// Items must be set before the rows are built, because initChildren() iterates them and
					// would throw on null.
					card.items = items;
					card.init();

					// The card is attached to the view once; later loads hand the new card to
					// replaceCard instead of setCard.
					if (statsCard.getCard() == null) {
						statsCard.setCard(card);
					} else {
						statsCard.replaceCard(card);
					}

					statsCard.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				} else {
					statsCard.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
			}
			// Remove the loading indicator
			try {
				// Without a view there is no progress bar to fade, so this step is skipped.
				if (getView() != null) {
					ProgressBar progressBar = (ProgressBar) getView()
							.findViewById(R.id.progress);
					// Fade out the progress bar
					Animation fadeOut = AnimationUtils.loadAnimation(
							getActivity(), R.anim.fade_out_fast);
					// The listener hides the bar when the fade ends; otherwise it would snap back
					// to full opacity once the animation finishes.
					fadeOut.setAnimationListener(new FadeOutListener(
							progressBar));
					progressBar.startAnimation(fadeOut);
				}
			} catch (final Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected final void onCancelled() {
		}
	}
}
