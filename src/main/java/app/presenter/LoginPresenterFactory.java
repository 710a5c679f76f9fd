/*
 * Dagger factory for LoginPresenter: get builds one with the no-argument constructor and runs the
 * stored members injector on it, returning a new instance on every call.
 */
package app.presenter;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class LoginPresenterFactory implements Factory<LoginPresenter> {
    public final MembersInjector<LoginPresenter> membersInjector;

    public LoginPresenterFactory(MembersInjector<LoginPresenter> membersInjector) {
        this.membersInjector = membersInjector;
    }

    public static Factory<LoginPresenter> create(MembersInjector<LoginPresenter> membersInjector) {
        return new LoginPresenterFactory(membersInjector);
    }

    @Override
    public LoginPresenter get() {
        return MembersInjectors.injectMembers(this.membersInjector, new LoginPresenter());
    }
}
