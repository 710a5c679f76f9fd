package app.ui.launch;

import com.ixnetia.cs.ncd.ui.launch.ResetGestureActivity;

import app.presenter.LoginPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the @Inject fields of ResetGestureActivity from the providers passed to create.
 */
public final class ResetGestureActivity_MembersInjector implements MembersInjector<ResetGestureActivity> {
    public final Provider<LoginPresenter> presenterProvider;

    public ResetGestureActivity_MembersInjector(Provider<LoginPresenter> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<ResetGestureActivity> create(Provider<LoginPresenter> presenterProvider) {
        return new ResetGestureActivity_MembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(ResetGestureActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.presenter = presenterProvider.get();
    }
}
