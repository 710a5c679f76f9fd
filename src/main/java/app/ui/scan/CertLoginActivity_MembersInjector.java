package app.ui.scan;

import com.ixnetia.cs.ncd.ui.scan.CertLoginActivity;

import app.presenter.SignPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the @Inject fields of CertLoginActivity from the providers passed to create.
 */
public final class CertLoginActivity_MembersInjector implements MembersInjector<CertLoginActivity> {
    public final Provider<SignPresenter> presenterProvider;

    public CertLoginActivity_MembersInjector(Provider<SignPresenter> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<CertLoginActivity> create(Provider<SignPresenter> presenterProvider) {
        return new CertLoginActivity_MembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(CertLoginActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.presenter = presenterProvider.get();
    }
}
