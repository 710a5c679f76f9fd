package app.ui.scan;

import com.ixnetia.cs.ncd.ui.scan.CertSignActivity;

import app.presenter.SignPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the @Inject fields of CertSignActivity from the providers passed to create.
 */
public final class CertSignActivity_MembersInjector implements MembersInjector<CertSignActivity> {
    public final Provider<SignPresenter> presenterProvider;

    public CertSignActivity_MembersInjector(Provider<SignPresenter> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<CertSignActivity> create(Provider<SignPresenter> presenterProvider) {
        return new CertSignActivity_MembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(CertSignActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.presenter = presenterProvider.get();
    }
}
