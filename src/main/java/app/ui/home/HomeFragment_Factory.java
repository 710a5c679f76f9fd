package app.ui.home;

import com.ixnetia.cs.ncd.ui.home.HomeFragment;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

/**
 * Builds a new HomeFragment on every get() and applies the stored membersInjector to it.
 */
public final class HomeFragment_Factory implements Factory<HomeFragment> {
    public final MembersInjector<HomeFragment> membersInjector;

    public HomeFragment_Factory(MembersInjector<HomeFragment> membersInjector) {
        this.membersInjector = membersInjector;
    }

    @Override
    public HomeFragment get() {
        return MembersInjectors.injectMembers(membersInjector, new HomeFragment());
    }

    public static Factory<HomeFragment> create(MembersInjector<HomeFragment> membersInjector) {
        return new HomeFragment_Factory(membersInjector);
    }
}
