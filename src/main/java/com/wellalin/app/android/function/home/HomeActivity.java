/*
 * Runs the main screen: a toolbar with a navigation drawer, the top-level screens, the options
 * menu and the Cast hooks. onCreate sets up the toolbar before the drawer, because the drawer
 * toggle is built on it. It then either creates every screen or re-caches the ones the fragment
 * manager restored. Drawer taps go through selectNavigationItem to showFragment, and
 * invalidateOptionsMenu then leads to onPrepareOptionsMenu and updateMenuItems, which read
 * currentFragmentClass. Back presses, the edit and add items and search text are all dispatched by
 * that same class to the cached fragment, so the class key and the cached instance must match.
 * Cast listeners are added in onResume and removed in onPause.
 */
package com.wellalin.app.android.function.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.IntroductoryOverlay;
import com.wellalin.app.android.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.BaseCastActivity;
import unnamed.BaseCastFragment;
import unnamed.BaseContainerFragment;
import unnamed.CastAvailability;
import unnamed.DownloadFragment;
import unnamed.FavoritesFragment;
import unnamed.ManageChannelsFragment;
import unnamed.SettingsFragment;
import unnamed.StringCallback;
import unnamed.TitledScreen;

/**
 * Hosts the top-level screens. Each fragment class gets one instance, kept in fragmentCache and
 * switched by showFragment. This activity also passes search text to the visible screen and
 * updates the title and options menu when a child back stack changes.
 */
public class HomeActivity extends BaseCastActivity implements FavoritesFragment.ChildManagerListener, SettingsFragment.ChildManagerListener,
		NavigationView.OnNavigationItemSelectedListener, SearchView.OnQueryTextListener,
		HomeFragment.ChildManagerListener {
	/**
	 * Returns true for every item. That includes choosing the current screen again, which
	 * selectNavigationItem answers by popping children.
	 */
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		selectNavigationItem(item);
		return true;
	}
	/**
	 * Runs on every keystroke, so filtering is live. Only a current screen that implements
	 * StringCallback receives the text, and HomeFragment passes it on to its top child or its
	 * root. Screens that do not implement it get nothing.
	 */
	@Override
	public boolean onQueryTextChange(String newText) {
		Fragment fragment = fragmentCache.get(currentFragmentClass);
		if (fragment instanceof StringCallback) {
			((StringCallback) fragment).onResult(newText);
		}
		return true;
	}

	/**
	 * Submitting adds nothing because filtering already followed each change. Returning true tells
	 * the SearchView the query was handled, so it skips its default action.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		return true;
	}

	private DrawerLayout drawerLayout;
    private android.support.design.widget.NavigationView navigationView;
	private ActionBarDrawerToggle drawerToggle;
	/**
	 * Non-null while the contextual action mode runs. onCreateActionMode sets it and
	 * onDestroyActionMode clears it.
	 */
	private ActionMode actionMode;
	/**
	 * Created only by initCast when Cast is available, like castContext. The add and remove
	 * methods repeat that check before using either one.
	 */
	private CastStateListener castStateListener;
    /**
     * Set by onCreate, to Home on a fresh start or to the restored screen that is shown, and by
     * selectNavigationItem.
     */
    private Class<? extends Fragment> currentFragmentClass = null;
    /**
     * At most one fragment per class. The key set is also the list of screens that showFragment
     * passes through transaction.hide.
     */
    private Map<Class<? extends Fragment>, Fragment> fragmentCache = new HashMap<>();
	/**
	 * Registered on the activity's own fragment manager in setupDrawer. Its body is empty, so
	 * top-level back stack changes update nothing here; the title and menu follow child stacks
	 * through onChildBackStackChanged.
	 */
	private FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
		@Override
		public void onBackStackChanged() {
		}
	};

	/**
	 * Must run before setupDrawer, which passes this.toolbar to the drawer toggle. Enabling the
	 * home button lets android.R.id.home reach onOptionsItemSelected.
	 */
	private void setupToolbar() {
		setTitle(this.getString(R.string.home_titile));
		this.toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(this.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);

        }
	}

	/**
	 * Holds the screen last passed to showFragment or found visible on restore, and
	 * updateMenuItems reads it for Home. Several methods declare a local variable with the same
	 * name, which hides this field.
	 */
	private Fragment currentFragment;

    /**
     * Returns the cached instance without touching the transaction. Otherwise it builds one with
     * the class's no-arg constructor, passes it to transaction.add and caches it before the
     * transaction is committed, so a second call in the same transaction reuses it. If
     * instantiation fails it returns null and caches nothing.
     */
    private Fragment obtainFragment(FragmentTransaction transaction, Class<? extends Fragment> cls) {

		if (fragmentCache.containsKey(cls)) {
			return fragmentCache.get(cls);
		}
		try {
            Fragment instance = cls.newInstance();
			transaction.add(R.id.frameLayoutContainer, instance);
			fragmentCache.put(cls, instance);
			return instance;
		} catch (InstantiationException | IllegalAccessException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The target is already in fragmentCache, so it goes through transaction.hide in the loop and
	 * then through transaction.show. The loop must come before show. If obtainFragment returned null,
	 * temp and currentFragment are null.
	 */
	public void showFragment(Class<? extends Fragment> cls) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment temp = obtainFragment(transaction, cls);
        for (Fragment cached : fragmentCache.values()) {
            transaction.hide(cached);
        }
		currentFragment = temp;
        transaction.show(temp);
        transaction.commit();
	}

	/**
	 * The Cast button is set up only when Cast is available. Otherwise mediaRouteMenuItem keeps
	 * its earlier value, and showCastIntroOverlay shows nothing while it is null or hidden. The
	 * search field's text and hint are recolored through its inner search_src_text view before
	 * this activity becomes its query listener.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.menu_home, menu);
        if (CastAvailability.isAvailable(this)) {
            this.mediaRouteMenuItem = CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
        }
		showCastIntroOverlay();
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_item_search));
		if (searchView != null) {
			EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
			if (searchEditText != null) {
                searchEditText.setTextColor(getResources().getColor(R.color.white));
                searchEditText.setHintTextColor(getResources().getColor(R.color.white));
			}
			searchView.setOnQueryTextListener(this);
		}
		return true;
	}

    /**
     * Picks the layout with the same CastAvailability check that guards the Cast setup, so the two
     * stay consistent.
     */
    @Override
    public int getLayoutResId() {
        return CastAvailability.isAvailable(this)?R.layout.activity_home:R.layout.activity_home_without_cast;
    }

    /**
     * Called from onCreate with the saved state, which is passed on to the Cast context's
     * lifecycle registration.
     */
    public void initCast(Bundle bundle) {
        if (!CastAvailability.isAvailable(this)) {
            return;
        }
        castStateListener = new CastStateListener() {
            @Override
            public void onCastStateChanged(int state) {
                // Any cast state other than NO_DEVICES_AVAILABLE tries the intro overlay again.
                if (state != CastState.NO_DEVICES_AVAILABLE) {
                    showCastIntroOverlay();
                }
            }
        };
        castContext = CastContext.getSharedInstance(this);
        castContext.registerLifecycleCallbacksBeforeIceCreamSandwich(this, bundle);
    }

	/**
	 * Unknown ids, and the Home item itself, fall into the default branch and map to HomeFragment.
	 */
	private void selectNavigationItem(MenuItem item) {
		Class newFragmentClass;
		switch (item.getItemId()) {
        case R.id.nav_favorites:
            newFragmentClass = FavoritesFragment.class;
            break;
        case R.id.nav_download:
            newFragmentClass = DownloadFragment.class;
            break;
        case R.id.nav_channels:
            newFragmentClass = ManageChannelsFragment.class;
            break;
        case R.id.nav_settings:
            newFragmentClass = SettingsFragment.class;
            break;
		default:
            newFragmentClass = HomeFragment.class;
		}

		// Choosing the current screen again does not switch screens. A container screen instead
		// pops its children back to the root.
		if (newFragmentClass == currentFragmentClass) {
			Fragment currentFragment = fragmentCache.get(currentFragmentClass);
            if (currentFragment instanceof BaseContainerFragment) {
                BaseContainerFragment containerFragment = (BaseContainerFragment) currentFragment;
                containerFragment.popFragment();
            }

            drawerLayout.closeDrawers();
			return;
		}

		// Example: on Home, tapping the downloads item sets the class to DownloadFragment, shows
		// that screen, rebuilds the menu, checks the item, takes its title and closes the drawer.
		// The class is stored before invalidateOptionsMenu because updateMenuItems reads it.
		currentFragmentClass = newFragmentClass;

		showFragment(currentFragmentClass);
		invalidateOptionsMenu();

		item.setChecked(true);
		setTitle(item.getTitle());
		drawerLayout.closeDrawers();
        // For an added container, updateTitleForBackStack then replaces the menu item's title and
        // sets the drawer indicator from that screen's child stack. If the fragment is not added,
        // the item's title stays.
        if (fragmentCache.get(currentFragmentClass).isAdded()) {
            this.updateTitleForBackStack(fragmentCache.get(currentFragmentClass)
                    .getChildFragmentManager());
        }
	}

	/**
	 * Needs toolbar from setupToolbar. The drawer listener rebuilds the options menu on every open
	 * and close.
	 */
	public void setupDrawer() {
		this.drawerLayout = (DrawerLayout) this.findViewById(R.id.drawer_layout);
		this.navigationView = (android.support.design.widget.NavigationView) this.findViewById(R.id.nav_view);
		assert this.navigationView != null;
		this.navigationView.setNavigationItemSelectedListener(this);

        drawerToggle = new ActionBarDrawerToggle(this, this.drawerLayout,
				this.toolbar, R.string.navigation_drawer_open,
				R.string.navigation_drawer_close) {
			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				invalidateOptionsMenu();
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
                // Opening the drawer turns the indicator back on, even when a child screen had
                // disabled it.
                drawerToggle.setDrawerIndicatorEnabled(true);
				invalidateOptionsMenu();
			}

			@Override
			public boolean onOptionsItemSelected(MenuItem item) {
				return super.onOptionsItemSelected(item);
			}
		};
        // The toggle calls this listener when its indicator is disabled, that is, inside a child
        // screen. With the drawer closed, toggleDrawer runs onBackPressed and pops that child.
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDrawer();
            }
        });
		this.drawerLayout.addDrawerListener(this.drawerToggle);
        getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
		// Aligns the indicator with the drawer's current open or closed state once setup is done.
		this.drawerToggle.syncState();
	}

	/**
	 * Runs only on a fresh start. All five screens are created, added and cached in one
	 * transaction, so the showFragment call that follows reuses them and only hides and shows.
	 */
	private void addFragments() {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        obtainFragment(fragmentTransaction, HomeFragment.class);
        obtainFragment(fragmentTransaction, ManageChannelsFragment.class);
        obtainFragment(fragmentTransaction, FavoritesFragment.class);
        obtainFragment(fragmentTransaction, DownloadFragment.class);
        obtainFragment(fragmentTransaction, SettingsFragment.class);
		fragmentTransaction.commit();
	}

	/**
	 * The drawer is locked closed while the action mode runs. onPrepareActionMode returns false,
	 * so the menu is not updated after creation, and no item click is handled.
	 */
	private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

		@Override
		public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
			actionMode = mode;
			mode.getMenuInflater().inflate(R.menu.context_menu, menu);
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
			return false;
		}

		@Override
		public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
			switch (item.getItemId()) {

			}
			return false;
		}

		// Called when the user exits the action mode
		@Override
		public void onDestroyActionMode(final ActionMode mode) {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			Fragment currentFragment = fragmentCache.get(currentFragmentClass);
            // actionMode is still set at this point, so updateFragmentActions flips the current
            // screen's toggle back without starting a new action mode. Clearing it first would
            // start another mode at once.
            updateFragmentActions(currentFragment);
			actionMode = null;
		}
	};

	/**
	 * Called both when entering via the edit item and when the action mode ends, so each toggle
	 * flips twice per session. The casts hold because fragment comes from fragmentCache under the
	 * same class key.
	 */
	private void updateFragmentActions(Fragment fragment) {
		if (fragment != null) {
			// startSupportActionMode calls onCreateActionMode, which also stores the mode.
			if (actionMode == null) {
				actionMode = startSupportActionMode(actionModeCallback);
			}
			if (currentFragmentClass == ManageChannelsFragment.class) {
				ManageChannelsFragment manageFragment = (ManageChannelsFragment) fragment;
				manageFragment.toggleEditMode();
			} else if (currentFragmentClass == FavoritesFragment.class) {
				FavoritesFragment favoritesFragment = (FavoritesFragment) fragment;
				favoritesFragment.reloadFavorites();
			} else if (currentFragmentClass == DownloadFragment.class) {
				DownloadFragment downloadFragment = (DownloadFragment) fragment;
				downloadFragment.toggleEditMode();
			} else if (currentFragmentClass == HomeFragment.class) {
				HomeFragment homeFragment = (HomeFragment) fragment;
				homeFragment.reloadContent();
			}
		}
	}

	/**
	 * Handles the add item. Manage Channels opens its channel dialog with edit off and no channel.
	 * Home asks its root for the add dialog, which HomeFragment shows only at top level. Other
	 * screens do nothing.
	 */
	private void reloadFragment(Fragment fragment) {
		if (fragment != null) {
			if (currentFragmentClass == ManageChannelsFragment.class) {
				ManageChannelsFragment manageFragment = (ManageChannelsFragment) fragment;
				boolean isEdit = false;
				manageFragment.showChannelDialog(isEdit, null);
			} else if (currentFragmentClass == HomeFragment.class) {
				HomeFragment homeFragment = (HomeFragment) fragment;
                homeFragment.reloadChannels(false, null);
            }
		}
	}

	@Override
	public void onBackPressed() {
		DrawerLayout drawer = (DrawerLayout) this.findViewById(R.id.drawer_layout);
		assert drawer != null;
		// The drawer check comes first. After that, a container with a non-empty child stack gets
		// popBackStack() on its child manager. With an empty stack, Home asks before exiting, Favorites and
		// Settings return to the first drawer item, and every other screen goes there directly.
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			Fragment currentFragment = fragmentCache.get(currentFragmentClass);
			if (currentFragmentClass == HomeFragment.class) {
				HomeFragment homeFragment = (HomeFragment) currentFragment;
				if (currentFragmentClass == HomeFragment.class) {
					if (homeFragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
						FragmentManager childManager = homeFragment.getChildFragmentManager();
						childManager.popBackStack();
					} else {
						showExitDialog();
					}
				}
			} else if (currentFragmentClass == FavoritesFragment.class) {
				FavoritesFragment favoritesFragment = (FavoritesFragment) currentFragment;
				if (favoritesFragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
					FragmentManager childManager = favoritesFragment.getChildFragmentManager();
					childManager.popBackStack();
				} else {
					selectFirstNavItem();
				}
			} else if (currentFragmentClass == SettingsFragment.class) {
				SettingsFragment settingsFragment = (SettingsFragment) currentFragment;
				if (settingsFragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
					FragmentManager childManager = settingsFragment.getChildFragmentManager();
					childManager.popBackStack();
				} else {
					selectFirstNavItem();
				}
			} else {
				selectFirstNavItem();
			}
		}
	}

	private void selectFirstNavItem() {
		// Item 0 is mapped through selectNavigationItem by id. If it is already the current
		// screen, that screen pops its children instead of switching.
		MenuItem item = this.navigationView.getMenu().getItem(0);
		selectNavigationItem(item);
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		android.widget.AdapterView.AdapterContextMenuInfo info = (android.widget.AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {

		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Toolbar and drawer come first because the drawer uses the toolbar. initCast must run before
	 * addCastListener in onResume.
	 */
	@Override
	protected void onCreate(final Bundle state) {
		super.onCreate(state);
        setupToolbar();
		setupDrawer();
		initCast(state);
		if (state == null) {
			addFragments();
            currentFragmentClass = HomeFragment.class;
            showFragment(currentFragmentClass);
		} else {
			// The fragment manager has restored the screens: cache them again, the shown one as
			// the current screen.
			for (Fragment restored : getSupportFragmentManager().getFragments()) {
				// Keys use the runtime class, as obtainFragment does, so later calls reuse the
				// restored instances instead of adding duplicates. If every restored screen is
				// hidden, currentFragmentClass stays null.
				fragmentCache.put(restored.getClass(), restored);
				if (!restored.isHidden()) {
					currentFragmentClass = restored.getClass();
					currentFragment = restored;
				}
			}
		}
	}

	/**
	 * Each branch hands the current cached screen to a helper. The add case falls through to the
	 * break in default, and the superclass result is returned in every case.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		Fragment fragment = fragmentCache.get(currentFragmentClass);

		switch (id) {
			case android.R.id.home:
				toggleDrawer();
				break;
			case R.id.menu_item_edit:
            	updateFragmentActions(fragment);
				break;
			case R.id.menu_item_add:
            	reloadFragment(fragment);
			default:
				break;

		}
		return super.onOptionsItemSelected(item);
	}

    /**
     * A closed drawer is not opened here. The back logic runs instead, so a child screen is
     * popped, and on Home's root the exit dialog appears.
     */
    private void toggleDrawer() {
        if (this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            this.drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            onBackPressed();
        }
    }

    /**
     * Only the positive button finishes the activity. The negative button has no listener and just
     * dismisses the dialog.
     */
    private void showExitDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(R.string.exit_app_msg);
		dialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
                            DialogInterface dialog, int which) {
						finish();
					}
				});
		dialog.setNegativeButton(R.string.cancel, null);
		dialog.create().show();
	}

	/**
	 * Pairs with addCastListener in onResume, so the Cast listeners are attached only between
	 * resume and pause.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		removeCastListener();
	}

	/**
	 * Containers invoke this when their child stack changes; HomeFragment registers it from
	 * onAttach. The title is fixed first, then the menu rebuild recomputes which items are
	 * visible.
	 */
	@Override
	public void onChildBackStackChanged(final FragmentManager backStackManager) {
		this.updateTitleForBackStack(backStackManager);
		invalidateOptionsMenu();
	}

	@Override
	protected void onResume() {
		super.onResume();
		invalidateOptionsMenu();
		addCastListener();
	}

    /**
     * castSession is filled from the session manager only when it is still null.
     */
    private void addCastListener() {
        if (!CastAvailability.isAvailable(this)) {
            return;
        }
        castContext.addCastStateListener(castStateListener);
        castContext.getSessionManager().addSessionManagerListener(castSessionListener, CastSession.class);
        if (castSession == null) {
            castSession = CastContext
                    .getSharedInstance(this)
                    .getSessionManager()
                    .getCurrentCastSession();
        }
    }

    private void removeCastListener() {
        if (!CastAvailability.isAvailable(this)) {
            return;
        }
        castContext.removeCastStateListener(castStateListener);
        castContext.getSessionManager().removeSessionManagerListener(castSessionListener, CastSession.class);
    }

	private void updateTitleForBackStack(FragmentManager backStackManager) {
		int backStackCount = backStackManager.getBackStackEntryCount();
		// The drawer indicator is shown only when backStackCount is 0. The title comes from the top child when
		// that child is a BaseCastFragment. Otherwise it comes from the container, which must then
		// implement TitledScreen.
		drawerToggle.setDrawerIndicatorEnabled(backStackCount == 0);
		// Example: Home with one EntryListFragment child gives a count of 1. The back arrow
		// replaces the drawer icon, and the child's channel name becomes the title.
		Fragment fragment = fragmentCache.get(currentFragmentClass);
		if (fragment instanceof BaseContainerFragment) {
			Fragment topFragment = ((BaseContainerFragment) fragment).getTopFragment();
			if (topFragment instanceof BaseCastFragment) {
				this.setTitle(((BaseCastFragment) topFragment).getTitle());
			} else {
				this.setTitle(((TitledScreen) fragment).getTitle());
			}
		}
	}

	private void showCastIntroOverlay() {
		// Any earlier overlay goes through remove() before a new one is built. The dismiss listener
		// clears the field, so a null field means none is pending.
		if (introOverlay != null) {
			introOverlay.remove();
		}
        // Posting defers the build until the current message finishes. setSingleTime marks the
        // overlay to be shown only once.
        if (this.mediaRouteMenuItem != null && this.mediaRouteMenuItem.isVisible()) {
			new Handler().post(new Runnable() {
			
				@Override
				public void run() {
					introOverlay = new IntroductoryOverlay.Builder(HomeActivity.this, mediaRouteMenuItem)
							.setTitleText(HomeActivity.this.getString(R.string.home_titile))
                            .setOverlayColor(R.color.white)
                            .setSingleTime()
                            .setOnOverlayDismissedListener(new IntroductoryOverlay.OnOverlayDismissedListener() {
                                @Override
                                public void onOverlayDismissed() {
                                    introOverlay = null;
                                }
					        })
                            .build();
                    introOverlay.show();
				}
			});
		}
	}

	/**
	 * Each screen class sets its own mix of search, edit and add, so menu_home must contain all
	 * three items. Home hides edit and add inside a child screen, and it reads the currentFragment
	 * field to decide.
	 */
	public void updateMenuItems(Menu menu) {
		if (currentFragmentClass == HomeFragment.class) {
			menu.findItem(R.id.menu_item_search).setVisible(true);
			menu.findItem(R.id.menu_item_edit).setVisible(true);
			menu.findItem(R.id.menu_item_add).setVisible(true);
			if (currentFragment != null && currentFragment instanceof HomeFragment) {
				HomeFragment homeFragment = (HomeFragment) currentFragment;
				if (!homeFragment.isTopLevel()) {
					menu.findItem(R.id.menu_item_edit).setVisible(false);
					menu.findItem(R.id.menu_item_add).setVisible(false);
				} else {
					menu.findItem(R.id.menu_item_edit).setVisible(true);
					menu.findItem(R.id.menu_item_add).setVisible(true);
				}
			}
		} else if (currentFragmentClass == ManageChannelsFragment.class) {
			menu.findItem(R.id.menu_item_edit).setVisible(true);
			menu.findItem(R.id.menu_item_add).setVisible(true);
			menu.findItem(R.id.menu_item_search).setVisible(true);
	    } else if (currentFragmentClass == FavoritesFragment.class) {
			menu.findItem(R.id.menu_item_add).setVisible(false);
            FavoritesFragment favoritesFragment = (FavoritesFragment) fragmentCache.get(currentFragmentClass);
			// editing is only offered while no child screen is open
			menu.findItem(R.id.menu_item_edit).setVisible(favoritesFragment.getTopFragment() == null);
			menu.findItem(R.id.menu_item_search).setVisible(true);
	    } else if (currentFragmentClass == SettingsFragment.class) {
			menu.findItem(R.id.menu_item_edit).setVisible(false);
			menu.findItem(R.id.menu_item_add).setVisible(false);
			menu.findItem(R.id.menu_item_search).setVisible(false);
	    } else if (currentFragmentClass == DownloadFragment.class) {
			menu.findItem(R.id.menu_item_add).setVisible(false);
			menu.findItem(R.id.menu_item_edit).setVisible(true);
			menu.findItem(R.id.menu_item_search).setVisible(true);
    	}
    }

	/**
	 * Uses the same context_menu resource as the action mode.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        this.getMenuInflater().inflate(R.menu.context_menu, menu);
    }

    /**
     * Runs after each invalidateOptionsMenu. This class calls that on screen switches, drawer open
     * and close, resume and child stack changes.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        updateMenuItems(menu);
        return true;
    }
}
