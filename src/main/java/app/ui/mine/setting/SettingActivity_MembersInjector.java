package app.ui.mine.setting;

import com.ixnetia.cs.ncd.ui.mine.setting.SettingActivity;

import app.presenter.UpdatePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the @Inject fields of SettingActivity from the providers passed to create.
 */
public final class SettingActivity_MembersInjector implements MembersInjector<SettingActivity> {
    public final Provider<UpdatePresenter> presenterProvider;

    public SettingActivity_MembersInjector(Provider<UpdatePresenter> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<SettingActivity> create(Provider<UpdatePresenter> presenterProvider) {
        return new SettingActivity_MembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(SettingActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.presenter = presenterProvider.get();
    }
}
