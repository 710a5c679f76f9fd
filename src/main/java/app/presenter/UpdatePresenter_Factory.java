package app.presenter;

import dagger.MembersInjector;

/**
 * Builds a new UpdatePresenter on every get() and passes it, with the stored membersInjector, to
 * e.a.b_2.a.
 */
public final class UpdatePresenter_Factory implements e.a.a_2<UpdatePresenter> {
    public final MembersInjector<UpdatePresenter> membersInjector;

    public UpdatePresenter_Factory(MembersInjector<UpdatePresenter> membersInjector) {
        this.membersInjector = membersInjector;
    }

    @Override
    public UpdatePresenter get() {
        return e.a.b_2.a(membersInjector, new UpdatePresenter());
    }

    public static e.a.a_2<UpdatePresenter> create(MembersInjector<UpdatePresenter> membersInjector) {
        return new UpdatePresenter_Factory(membersInjector);
    }
}
