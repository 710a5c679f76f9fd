package app.presenter;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

/**
 * Builds a new UpdatePresenter on every get() and passes it, with the stored membersInjector, to
 * MembersInjectors.injectMembers.
 */
public final class UpdatePresenter_Factory implements Factory<UpdatePresenter> {
    public final MembersInjector<UpdatePresenter> membersInjector;

    public UpdatePresenter_Factory(MembersInjector<UpdatePresenter> membersInjector) {
        this.membersInjector = membersInjector;
    }

    @Override
    public UpdatePresenter get() {
        return MembersInjectors.injectMembers(membersInjector, new UpdatePresenter());
    }

    public static Factory<UpdatePresenter> create(MembersInjector<UpdatePresenter> membersInjector) {
        return new UpdatePresenter_Factory(membersInjector);
    }
}
