package app.presenter;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

/**
 * Builds a new SignPresenter on every get() and passes it, with the stored membersInjector, to
 * MembersInjectors.injectMembers.
 */
public final class SignPresenter_Factory implements Factory<SignPresenter> {
    public final MembersInjector<SignPresenter> membersInjector;

    public SignPresenter_Factory(MembersInjector<SignPresenter> membersInjector) {
        this.membersInjector = membersInjector;
    }

    @Override
    public SignPresenter get() {
        return MembersInjectors.injectMembers(membersInjector, new SignPresenter());
    }

    public static Factory<SignPresenter> create(MembersInjector<SignPresenter> membersInjector) {
        return new SignPresenter_Factory(membersInjector);
    }
}
