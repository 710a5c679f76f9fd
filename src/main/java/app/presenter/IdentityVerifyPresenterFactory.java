/*
 * Dagger factory for IdentityVerifyPresenter: get constructs a new presenter with the no-argument
 * constructor, passes it through the stored members injector and returns it, giving a separate
 * instance per call.
 */
package app.presenter;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class IdentityVerifyPresenterFactory implements Factory<IdentityVerifyPresenter> {
    public final MembersInjector<IdentityVerifyPresenter> membersInjector;

    public IdentityVerifyPresenterFactory(MembersInjector<IdentityVerifyPresenter> membersInjector) {
        this.membersInjector = membersInjector;
    }

    public static Factory<IdentityVerifyPresenter> create(MembersInjector<IdentityVerifyPresenter> membersInjector) {
        return new IdentityVerifyPresenterFactory(membersInjector);
    }

    @Override
    public IdentityVerifyPresenter get() {
        return MembersInjectors.injectMembers(this.membersInjector, new IdentityVerifyPresenter());
    }
}
