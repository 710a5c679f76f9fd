package app.ui.mine.user;

import com.ixnetia.cs.ncd.ui.mine.user.RevisePhoneActivity;

import app.presenter.LoginPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the @Inject fields of RevisePhoneActivity from the providers passed to create.
 */
public final class RevisePhoneActivity_MembersInjector implements MembersInjector<RevisePhoneActivity> {
    public final Provider<LoginPresenter> presenterProvider;

    public RevisePhoneActivity_MembersInjector(Provider<LoginPresenter> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<RevisePhoneActivity> create(Provider<LoginPresenter> presenterProvider) {
        return new RevisePhoneActivity_MembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(RevisePhoneActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.presenter = presenterProvider.get();
    }
}
