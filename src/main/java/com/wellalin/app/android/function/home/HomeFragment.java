/*
 * Holds the home tab's child stack under a HomeChannelsFragment root and passes search text and
 * the edit and add actions on to that root. The inherited currentFragment is cast to
 * HomeChannelsFragment for this. The edit and add actions reach it only while no child screen is
 * stacked. Child stack changes are reported to the host activity through ChildManagerListener.
 */
package com.wellalin.app.android.function.home;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.wellalin.app.android.R;
import com.wellalin.app.android.entry.Channel;

import unnamed.BaseContainerFragment;
import unnamed.StringCallback;
import unnamed.TitledScreen;

/**
 * Container for the home tab with HomeChannelsFragment as root. Search text goes to the top child if
 * there is one, otherwise to the root.
 */
public class HomeFragment extends BaseContainerFragment implements
		TitledScreen,
		StringCallback {
	/**
	 * The root gets this container as its callback.
	 */
	@Override
    protected Fragment createRootFragment() {
        return new HomeChannelsFragment().setCallback(this);
    }
	@Override
	public String getTitle() {
		return this.getString(R.string.home_title);
	}
	@Override
	public void onResult(String query) {
		Fragment topFragment = this.getTopFragment();
		if (topFragment == null) {
			((HomeChannelsFragment) currentFragment).onResult(query);
		} else {
			// A top child that does not implement StringCallback leaves the text unused, apart
			// from a debug log.
			if (topFragment instanceof StringCallback) {
				StringCallback callback = (StringCallback) topFragment;
				callback.onResult(query);
			} else {
				Log.d(this.getClass().getSimpleName(), "Do nothing");
			}
		}
	}
	public interface ChildManagerListener {
		void onChildBackStackChanged(FragmentManager backStackManager);
	}
	private ChildManagerListener childListener;
	/**
	 * Registers the stack listener only when the host implements ChildManagerListener, which
	 * HomeActivity does.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof ChildManagerListener) {
			this.childListener = (ChildManagerListener) context;
			this.getChildFragmentManager()
					.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
						@Override
						public void onBackStackChanged() {
							HomeFragment.this.childListener
									.onChildBackStackChanged(HomeFragment.this.getChildFragmentManager());
						}
					});
		}
	}
	/**
	 * reloadContent and reloadChannels do nothing unless this returns true, meaning getBackStackEntryCount() is 0.
	 */
	public boolean isTopLevel() {
        return this.getChildFragmentManager().getBackStackEntryCount() == 0;
    }
	/**
	 * Called for the edit item. It toggles the root's edit mode.
	 */
	public void reloadContent() {
        if (!isTopLevel()) {
            return;
        }
        ((HomeChannelsFragment) currentFragment).toggleEditMode();
    }
	public void reloadChannels(boolean showDefaultLink, Channel channel) {
		if (!isTopLevel()) {
			return;
		}
		((HomeChannelsFragment) currentFragment).showAddChannelDialog(showDefaultLink, channel);
	}
}
