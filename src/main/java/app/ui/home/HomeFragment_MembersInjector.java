package app.ui.home;

import com.ixnetia.cs.ncd.ui.home.HomeFragment;

import app.presenter.IdentityVerifyPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the @Inject fields of HomeFragment from the providers passed to create.
 */
public final class HomeFragment_MembersInjector implements MembersInjector<HomeFragment> {
    public final Provider<IdentityVerifyPresenter> presenterProvider;

    public HomeFragment_MembersInjector(Provider<IdentityVerifyPresenter> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<HomeFragment> create(Provider<IdentityVerifyPresenter> presenterProvider) {
        return new HomeFragment_MembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(HomeFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.presenter = presenterProvider.get();
    }
}
