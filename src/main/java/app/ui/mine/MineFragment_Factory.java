package app.ui.mine;

import com.ixnetia.cs.ncd.ui.mine.MineFragment;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

/**
 * Builds a new MineFragment on every get() and applies the stored membersInjector to it.
 */
public final class MineFragment_Factory implements Factory<MineFragment> {
    public final MembersInjector<MineFragment> membersInjector;

    public MineFragment_Factory(MembersInjector<MineFragment> membersInjector) {
        this.membersInjector = membersInjector;
    }

    @Override
    public MineFragment get() {
        return MembersInjectors.injectMembers(membersInjector, new MineFragment());
    }

    public static Factory<MineFragment> create(MembersInjector<MineFragment> membersInjector) {
        return new MineFragment_Factory(membersInjector);
    }
}
