/*
 * Implements the HomeFragment component by building a small graph once at construction: an
 * IdentityVerifyPresenter provider, then a HomeFragment injector that wraps it. The inject method
 * reuses that injector for every fragment passed in. This graph is separate from
 * DaggerActivityComponent's, so the two never share providers.
 */
package app.di;

import com.ixnetia.cs.ncd.ui.home.HomeFragment;

import app.presenter.IdentityVerifyPresenter;
import app.presenter.IdentityVerifyPresenterFactory;
import app.ui.home.HomeFragment_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerHomeFragmentComponent implements HomeFragmentComponent {
  public Provider<IdentityVerifyPresenter> identityVerifyPresenterProvider;

  public MembersInjector<HomeFragment> homeFragmentInjector;

  public DaggerHomeFragmentComponent(HomeFragmentComponentBuilder builder) {  initialize(builder);
  }

  public static HomeFragmentComponentBuilder builder() {
    return new HomeFragmentComponentBuilder();
  }

  @SuppressWarnings("unchecked")
  public final void initialize(final HomeFragmentComponentBuilder builder) {    this.identityVerifyPresenterProvider = IdentityVerifyPresenterFactory.create(MembersInjectors.noOp());
    // Must follow the provider assignment, since create receives the field's current value and
    // would otherwise get null.
    this.homeFragmentInjector = HomeFragment_MembersInjector.create(identityVerifyPresenterProvider);
  }

  @Override
  public void inject(HomeFragment homeFragment) {
    homeFragmentInjector.injectMembers(homeFragment);
  }

  public static final class HomeFragmentComponentBuilder {
    public HomeFragmentComponentBuilder() {}

    /**
     * The builder holds no state, so each build makes a fresh, independent graph.
     */
    public HomeFragmentComponent build() {
      return new DaggerHomeFragmentComponent(this);
    }

    /**
     * @deprecated The module instance is not used by this component; it is only checked for null.
     */

    @Deprecated
    public HomeFragmentComponentBuilder fragmentModule(FragmentModule fragmentModule) {
      Preconditions.checkNotNull(fragmentModule);
      return this;
    }
  }
}
