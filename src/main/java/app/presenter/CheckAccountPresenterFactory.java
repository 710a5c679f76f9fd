/*
 * Dagger factory for CheckAccountPresenter: get builds one with the no-argument constructor and
 * runs the stored members injector on it before returning it, so every call yields a new instance.
 */
package app.presenter;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class CheckAccountPresenterFactory implements Factory<CheckAccountPresenter> {
    public final MembersInjector<CheckAccountPresenter> membersInjector;

    public CheckAccountPresenterFactory(MembersInjector<CheckAccountPresenter> membersInjector) {
        this.membersInjector = membersInjector;
    }

    public static Factory<CheckAccountPresenter> create(MembersInjector<CheckAccountPresenter> membersInjector) {
        return new CheckAccountPresenterFactory(membersInjector);
    }

    @Override
    public CheckAccountPresenter get() {
        return MembersInjectors.injectMembers(this.membersInjector, new CheckAccountPresenter());
    }
}
