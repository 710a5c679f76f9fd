package app.ui.scan;

import com.ixnetia.cs.ncd.ui.scan.CertSealActivity;

import app.presenter.SignPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the @Inject fields of CertSealActivity from the providers passed to create.
 */
public final class CertSealActivity_MembersInjector implements MembersInjector<CertSealActivity> {
    public final Provider<SignPresenter> presenterProvider;

    public CertSealActivity_MembersInjector(Provider<SignPresenter> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<CertSealActivity> create(Provider<SignPresenter> presenterProvider) {
        return new CertSealActivity_MembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(CertSealActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.presenter = presenterProvider.get();
    }
}
