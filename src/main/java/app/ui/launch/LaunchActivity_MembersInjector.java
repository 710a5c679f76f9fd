package app.ui.launch;

import com.ixnetia.cs.ncd.ui.launch.LaunchActivity;

import app.presenter.UpdatePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the @Inject fields of LaunchActivity from the providers passed to create.
 */
public final class LaunchActivity_MembersInjector implements MembersInjector<LaunchActivity> {
    public final Provider<UpdatePresenter> launchPresenterProvider;

    public LaunchActivity_MembersInjector(Provider<UpdatePresenter> launchPresenterProvider) {
        this.launchPresenterProvider = launchPresenterProvider;
    }

    public static MembersInjector<LaunchActivity> create(Provider<UpdatePresenter> launchPresenterProvider) {
        return new LaunchActivity_MembersInjector(launchPresenterProvider);
    }

    @Override
    public void injectMembers(LaunchActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.launchPresenter = launchPresenterProvider.get();
    }
}
