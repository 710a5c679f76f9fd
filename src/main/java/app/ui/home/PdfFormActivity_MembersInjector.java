package app.ui.home;

import com.ixnetia.cs.ncd.ui.home.PdfFormActivity;

import app.presenter.DocumentPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the @Inject fields of PdfFormActivity from the providers passed to create.
 */
public final class PdfFormActivity_MembersInjector implements MembersInjector<PdfFormActivity> {
    public final Provider<DocumentPresenter> presenterProvider;

    public PdfFormActivity_MembersInjector(Provider<DocumentPresenter> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<PdfFormActivity> create(Provider<DocumentPresenter> presenterProvider) {
        return new PdfFormActivity_MembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(PdfFormActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.presenter = presenterProvider.get();
    }
}
