package app.ui;

import com.ixnetia.cs.ncd.ui.MainActivity;
import com.ixnetia.cs.ncd.ui.home.HomeFragment;
import com.ixnetia.cs.ncd.ui.mine.MineFragment;

import app.presenter.CheckAccountPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the @Inject fields of MainActivity from the providers passed to create.
 */
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
    public final Provider<HomeFragment> homeFragmentProvider;
    public final Provider<MineFragment> mineFragmentProvider;
    public final Provider<CheckAccountPresenter> accountManagerProvider;

    public MainActivity_MembersInjector(Provider<HomeFragment> homeFragmentProvider, Provider<MineFragment> mineFragmentProvider, Provider<CheckAccountPresenter> accountManagerProvider) {
        this.homeFragmentProvider = homeFragmentProvider;
        this.mineFragmentProvider = mineFragmentProvider;
        this.accountManagerProvider = accountManagerProvider;
    }

    public static MembersInjector<MainActivity> create(Provider<HomeFragment> homeFragmentProvider, Provider<MineFragment> mineFragmentProvider, Provider<CheckAccountPresenter> accountManagerProvider) {
        return new MainActivity_MembersInjector(homeFragmentProvider, mineFragmentProvider, accountManagerProvider);
    }

    @Override
    public void injectMembers(MainActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.homeFragment = homeFragmentProvider.get();
        instance.mineFragment = mineFragmentProvider.get();
        instance.accountManager = accountManagerProvider.get();
    }
}
