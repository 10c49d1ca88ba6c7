/*
 * Container fragment for the settings tab: it gives the toolbar title from the settings string and
 * uses AboutFragment as its root. When attached to a host that implements ChildManagerListener, it
 * reports every change of its child back stack to that host.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.wellalin.app.android.R;

/**
 * Container of the settings tab; its root is the about page.
 */
public class SettingsFragment extends BaseContainerFragment implements TitledScreen {
	private ChildManagerListener managerListener;
	@Override
	public String getTitle() {
		return getString(R.string.action_settings);
	}
	@Override
	protected Fragment createRootFragment() {
		return new AboutFragment();
	}
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A host that doesn't implement the interface gets no back-stack reports, and nothing
		// fails.
		if (context instanceof ChildManagerListener) {
			this.managerListener = (ChildManagerListener) context;
			getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
				public void onBackStackChanged() {
					managerListener.onChildBackStackChanged(getChildFragmentManager());
				}
			});
		}
	}
	public interface ChildManagerListener {
		void onChildBackStackChanged(FragmentManager manager);
	}
}
