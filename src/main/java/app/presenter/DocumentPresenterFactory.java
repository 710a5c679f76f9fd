package app.presenter;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

/**
 * Supplies DocumentPresenter instances for injection.
 */
public final class DocumentPresenterFactory implements Factory<DocumentPresenter> {
    public final MembersInjector<DocumentPresenter> membersInjector;

    public DocumentPresenterFactory(
            MembersInjector<DocumentPresenter> membersInjector) {
        this.membersInjector = membersInjector;
    }

    public static Factory<DocumentPresenter> create(MembersInjector<DocumentPresenter> membersInjector) {
        return new DocumentPresenterFactory(membersInjector);
    }

    @Override
    public DocumentPresenter get() {
        // Returns a new presenter each time, after membersInjector has been applied to it.
        return MembersInjectors.injectMembers(this.membersInjector, new DocumentPresenter());
    }
}
