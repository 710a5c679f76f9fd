package app.presenter;

import dagger.MembersInjector;

/**
 * Builds a new SignPresenter on every get() and passes it, with the stored membersInjector, to
 * e.a.b_2.a.
 */
public final class SignPresenter_Factory implements e.a.a_2<SignPresenter> {
    public final MembersInjector<SignPresenter> membersInjector;

    public SignPresenter_Factory(MembersInjector<SignPresenter> membersInjector) {
        this.membersInjector = membersInjector;
    }

    @Override
    public SignPresenter get() {
        return e.a.b_2.a(membersInjector, new SignPresenter());
    }

    public static e.a.a_2<SignPresenter> create(MembersInjector<SignPresenter> membersInjector) {
        return new SignPresenter_Factory(membersInjector);
    }
}
