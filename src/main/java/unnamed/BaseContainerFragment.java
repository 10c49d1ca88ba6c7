/*
 * Runs a stack of child fragments in one frame. The root from createRootFragment is added without
 * a back stack entry, and later fragments replace whatever is shown. Each tag is "TAG_" plus the
 * child back stack count at the moment the transaction is built. getTopFragment looks up the tag
 * numbered one less than the current count.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellalin.app.android.R;

import java.lang.reflect.Field;

/**
 * Hosts a stack of child fragments in R.id.main_frame
 */
public abstract class BaseContainerFragment extends Fragment {

    protected Fragment currentFragment;

    private String makeTag(int index) {
        return "TAG_" + index;
    }

    /**
     * Returns null while the back stack is empty, so at the root getTopFragment returns null
     * rather than looking up TAG_-1.
     */
    public Fragment getFragmentAt(int index) {
        if (getBackStackCount() > 0) {
            return getChildFragmentManager().findFragmentByTag(makeTag(index));
        } else {
            return null;
        }
    }

    public void pushFragment(Fragment fragment) {
        replaceFragment(fragment, true);
    }

    public void replaceFragment(Fragment fragment, boolean pushToBackstack) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // The tag uses the count before this entry is added: the root and the first pushed
        // fragment both get TAG_0, so after one push the count is 1 and getTopFragment looks up
        // TAG_0.
        String tag = makeTag(getBackStackCount());
        ft.replace(R.id.main_frame, fragment, tag);
        if (pushToBackstack) {
            ft.addToBackStack(tag);
        }
        ft.commit();
    }

    protected abstract Fragment createRootFragment();

    public void addFragment(Fragment fragment) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        String tag = makeTag(getBackStackCount());
        ft.add(R.id.main_frame, fragment, tag);
        ft.commit();
    }

    protected int getBackStackCount() {
        return getChildFragmentManager().getBackStackEntryCount();
    }

    public Fragment getTopFragment() {
        return getFragmentAt(getBackStackCount() - 1);
    }

    public void popFragment() {
        // Pops every child; the root was added without the back stack, so it stays
        getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_container, container,
                false);
        currentFragment = createRootFragment();
        addFragment(currentFragment);
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        try {
            // Sets Fragment's private child fragment manager field to null by reflection after
            // detach; if the field is absent or inaccessible, the exception is rethrown as a
            // RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
