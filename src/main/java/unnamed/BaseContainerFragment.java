package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

    public Fragment getFragmentAt(int index) {
        if (getBackStackCount() > 0) {
            return getChildFragmentManager().a(makeTag(index));
        } else {
            return null;
        }
    }

    public void pushFragment(Fragment fragment) {
        replaceFragment(fragment, true);
    }

    public void replaceFragment(Fragment fragment, boolean pushToBackstack) {
        android.support.v4.app.z ft = getChildFragmentManager().a();
        String tag = makeTag(getBackStackCount());
        ft.a(R.id.main_frame, fragment, tag);
        if (pushToBackstack) {
            ft.a(tag);
        }
        ft.b();
    }

    protected abstract Fragment createRootFragment();

    public void addFragment(Fragment fragment) {
        android.support.v4.app.z ft = getChildFragmentManager().a();
        String tag = makeTag(getBackStackCount());
        ft.b(R.id.main_frame, fragment, tag);
        ft.b();
    }

    protected int getBackStackCount() {
        return getChildFragmentManager().d();
    }

    public Fragment getTopFragment() {
        return getFragmentAt(getBackStackCount() - 1);
    }

    public void popFragment() {
        // 1 pops the back stack inclusively
        getChildFragmentManager().a(null, 1);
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
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
