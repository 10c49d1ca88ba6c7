/*
 * Hosts the favorites list as the root of a child fragment stack, and sends search text and reload
 * requests either to that root list or to the child on top. When the attaching context implements
 * ChildManagerListener, it is told of every change to the child back stack.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.wellalin.app.android.R;

public class FavoritesFragment extends BaseContainerFragment implements TitledScreen, StringCallback {
	private ChildManagerListener managerListener;
	@Override
	public String getTitle() {
		return getString(R.string.favorites_title);
	}
	public void onResult(String search) {
		// With nothing pushed above the root, currentFragment is taken to be the
		// FavoritesListFragment from createRootFragment. A pushed child gets the text only if it
		// implements StringCallback.
		Fragment current = getTopFragment();
		if (current == null) {
			// this is root fragment
			FavoritesListFragment favFragment = (FavoritesListFragment) currentFragment;
			favFragment.search(search);
			return;
		}
		if (current instanceof StringCallback) {
			((StringCallback) current).onResult(search);
		} else {
			Log.d(getClass().getSimpleName(), "Do nothing");
		}
	}
	@Override
	protected Fragment createRootFragment() {
		return new FavoritesListFragment().setContainer(this);
	}
	public void reloadFavorites() {
		// Reloads only while the root list is on top; with a child pushed, the call has no effect.
		Fragment top = getTopFragment();
		if (top == null) {
			FavoritesListFragment listFragment = (FavoritesListFragment) currentFragment;
			listFragment.reload();
		}
	}
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Registers for back stack changes only when the context implements the interface, so
		// other hosts get no callbacks.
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
