package app.ui.mine.user;

import com.ixnetia.cs.ncd.ui.mine.user.UserInfoActivity;

import app.presenter.CheckAccountPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the @Inject fields of UserInfoActivity from the providers passed to create.
 */
public final class UserInfoActivity_MembersInjector implements MembersInjector<UserInfoActivity> {
    public final Provider<CheckAccountPresenter> presenterProvider;

    public UserInfoActivity_MembersInjector(Provider<CheckAccountPresenter> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<UserInfoActivity> create(Provider<CheckAccountPresenter> presenterProvider) {
        return new UserInfoActivity_MembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(UserInfoActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.presenter = presenterProvider.get();
    }
}
