/*
 * Implements ActivityComponent by wiring one graph of providers and members injectors in
 * initialize, then routing every inject overload to its prebuilt injector. Presenter providers are
 * built with no-op member injection and then shared. The login presenter provider feeds three
 * screens, the sign presenter provider feeds the three Cert activities, and the update presenter
 * provider feeds settings and launch. HomeFragment and MineFragment providers are built here so
 * the MainActivity injector can receive them. The graph is fixed once the constructor returns.
 */
package app.di;

import com.ixnetia.cs.ncd.ui.MainActivity;
import com.ixnetia.cs.ncd.ui.home.HomeFragment;
import com.ixnetia.cs.ncd.ui.home.PdfFormActivity;
import com.ixnetia.cs.ncd.ui.launch.LaunchActivity;
import com.ixnetia.cs.ncd.ui.launch.ResetGestureActivity;
import com.ixnetia.cs.ncd.ui.login.LoginActivity;
import com.ixnetia.cs.ncd.ui.mine.MineFragment;
import com.ixnetia.cs.ncd.ui.mine.setting.SettingActivity;
import com.ixnetia.cs.ncd.ui.mine.user.RevisePhoneActivity;
import com.ixnetia.cs.ncd.ui.mine.user.UserInfoActivity;
import com.ixnetia.cs.ncd.ui.scan.CertLoginActivity;
import com.ixnetia.cs.ncd.ui.scan.CertSealActivity;
import com.ixnetia.cs.ncd.ui.scan.CertSignActivity;

import app.presenter.CheckAccountPresenter;
import app.presenter.CheckAccountPresenterFactory;
import app.presenter.DocumentPresenter;
import app.presenter.DocumentPresenterFactory;
import app.presenter.IdentityVerifyPresenter;
import app.presenter.IdentityVerifyPresenterFactory;
import app.presenter.LoginPresenter;
import app.presenter.LoginPresenterFactory;
import app.presenter.SignPresenter;
import app.presenter.SignPresenter_Factory;
import app.presenter.UpdatePresenter;
import app.presenter.UpdatePresenter_Factory;
import app.ui.MainActivity_MembersInjector;
import app.ui.home.HomeFragment_Factory;
import app.ui.home.HomeFragment_MembersInjector;
import app.ui.home.PdfFormActivity_MembersInjector;
import app.ui.launch.LaunchActivity_MembersInjector;
import app.ui.launch.ResetGestureActivity_MembersInjector;
import app.ui.login.LoginActivity_MembersInjector;
import app.ui.mine.MineFragment_Factory;
import app.ui.mine.setting.SettingActivity_MembersInjector;
import app.ui.mine.user.RevisePhoneActivity_MembersInjector;
import app.ui.mine.user.UserInfoActivity_MembersInjector;
import app.ui.scan.CertLoginActivity_MembersInjector;
import app.ui.scan.CertSealActivity_MembersInjector;
import app.ui.scan.CertSignActivity_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerActivityComponent implements ActivityComponent {
  /**
   * The HomeFragment injector below reads this field, so initialize assigns it first.
   */
  public Provider<IdentityVerifyPresenter> identityVerifyPresenterProvider;

  /**
   * Injects HomeFragment instances made by homeFragmentProvider; this component has no
   * HomeFragment inject overload of its own.
   */
  public MembersInjector<HomeFragment> homeFragmentInjector;

  public Provider<HomeFragment> homeFragmentProvider;

  /**
   * It is given MembersInjectors.noOp(), so this graph performs no member injection on the
   * MineFragment instances it supplies.
   */
  public Provider<MineFragment> mineFragmentProvider;

  public Provider<CheckAccountPresenter> checkAccountPresenterProvider;

  /**
   * Takes three providers, so it can only be built after all of them exist.
   */
  public MembersInjector<MainActivity> mainActivityInjector;

  /**
   * A single provider object passed to three separate activity injectors.
   */
  public Provider<LoginPresenter> loginPresenterProvider;

  public MembersInjector<LoginActivity> loginActivityInjector;

  public MembersInjector<RevisePhoneActivity> revisePhoneActivityInjector;

  /**
   * Shared by the settings and launch injectors.
   */
  public Provider<UpdatePresenter> updatePresenterProvider;

  public MembersInjector<SettingActivity> settingActivityInjector;

  public MembersInjector<LaunchActivity> launchActivityInjector;

  public MembersInjector<ResetGestureActivity> resetGestureActivityInjector;

  public MembersInjector<UserInfoActivity> userInfoActivityInjector;

  /**
   * Shared by all three Cert activity injectors.
   */
  public Provider<SignPresenter> signPresenterProvider;

  public MembersInjector<CertLoginActivity> certLoginActivityInjector;

  public MembersInjector<CertSealActivity> certSealActivityInjector;

  public MembersInjector<CertSignActivity> certSignActivityInjector;

  /**
   * Used only by the PdfFormActivity injector.
   */
  public Provider<DocumentPresenter> documentPresenterProvider;

  public MembersInjector<PdfFormActivity> pdfFormActivityInjector;

  /**
   * Runs initialize from the constructor, so all fields are assigned before build returns the
   * component.
   */
  public DaggerActivityComponent(ActivityComponentBuilder builder) {  initialize(builder);
  }

  /**
   * Call builder(), optionally activityModule, then build().
   */
  public static ActivityComponentBuilder builder() {
    return new ActivityComponentBuilder();
  }

  /**
   * Assigns every provider before the injectors that take it, because each create call receives
   * the field's value at that moment, which is still null if not yet assigned. The builder
   * argument is not read.
   */
  @SuppressWarnings("unchecked")
  public final void initialize(final ActivityComponentBuilder builder) {    this.identityVerifyPresenterProvider = IdentityVerifyPresenterFactory.create(MembersInjectors.noOp());
    // homeFragmentProvider wraps homeFragmentInjector, which takes identityVerifyPresenterProvider,
    // so these three lines must stay in this sequence.
    this.homeFragmentInjector = HomeFragment_MembersInjector.create(identityVerifyPresenterProvider);
    this.homeFragmentProvider =
        HomeFragment_Factory.create(homeFragmentInjector);
    this.mineFragmentProvider = MineFragment_Factory.create(MembersInjectors.noOp());
    this.checkAccountPresenterProvider = CheckAccountPresenterFactory.create(MembersInjectors.noOp());
    // MainActivity receives both fragment providers and the CheckAccountPresenter provider.
    // UserInfoActivity reuses the same checkAccountPresenterProvider.
    this.mainActivityInjector =
        MainActivity_MembersInjector.create(homeFragmentProvider, mineFragmentProvider, checkAccountPresenterProvider);
    // Built before the login, phone-revision and gesture-reset injectors, which all receive this
    // same provider object.
    this.loginPresenterProvider = LoginPresenterFactory.create(MembersInjectors.noOp());
    this.loginActivityInjector = LoginActivity_MembersInjector.create(loginPresenterProvider);
    this.revisePhoneActivityInjector = RevisePhoneActivity_MembersInjector.create(loginPresenterProvider);
    // Assigned before the settings and launch injectors that both take it.
    this.updatePresenterProvider = UpdatePresenter_Factory.create(MembersInjectors.noOp());
    this.settingActivityInjector = SettingActivity_MembersInjector.create(updatePresenterProvider);
    this.launchActivityInjector = LaunchActivity_MembersInjector.create(updatePresenterProvider);
    this.resetGestureActivityInjector = ResetGestureActivity_MembersInjector.create(loginPresenterProvider);
    this.userInfoActivityInjector = UserInfoActivity_MembersInjector.create(checkAccountPresenterProvider);
    // Must precede the three Cert injectors that receive it.
    this.signPresenterProvider = SignPresenter_Factory.create(MembersInjectors.noOp());
    this.certLoginActivityInjector = CertLoginActivity_MembersInjector.create(signPresenterProvider);
    this.certSealActivityInjector = CertSealActivity_MembersInjector.create(signPresenterProvider);
    this.certSignActivityInjector = CertSignActivity_MembersInjector.create(signPresenterProvider);
    // Must precede the PdfFormActivity injector.
    this.documentPresenterProvider = DocumentPresenterFactory.create(MembersInjectors.noOp());
    this.pdfFormActivityInjector = PdfFormActivity_MembersInjector.create(documentPresenterProvider);
  }

  /**
   * Every inject overload follows this pattern: at call time no work happens beyond running the
   * injector built in initialize.
   */
  @Override
  public void inject(MainActivity mainActivity) {
    mainActivityInjector.injectMembers(mainActivity);
  }

  @Override
  public void inject(LoginActivity loginActivity) {
    loginActivityInjector.injectMembers(loginActivity);
  }

  @Override
  public void inject(RevisePhoneActivity revisePhoneActivity) {
    revisePhoneActivityInjector.injectMembers(revisePhoneActivity);
  }

  @Override
  public void inject(SettingActivity settingActivity) {
    settingActivityInjector.injectMembers(settingActivity);
  }

  @Override
  public void inject(LaunchActivity launchActivity) {
    launchActivityInjector.injectMembers(launchActivity);
  }

  @Override
  public void inject(ResetGestureActivity resetGestureActivity) {
    resetGestureActivityInjector.injectMembers(resetGestureActivity);
  }

  @Override
  public void inject(UserInfoActivity userInfoActivity) {
    userInfoActivityInjector.injectMembers(userInfoActivity);
  }

  @Override
  public void inject(CertLoginActivity certLoginActivity) {
    certLoginActivityInjector.injectMembers(certLoginActivity);
  }

  @Override
  public void inject(CertSealActivity certSealActivity) {
    certSealActivityInjector.injectMembers(certSealActivity);
  }

  @Override
  public void inject(CertSignActivity certSignActivity) {
    certSignActivityInjector.injectMembers(certSignActivity);
  }

  @Override
  public void inject(PdfFormActivity pdfFormActivity) {
    pdfFormActivityInjector.injectMembers(pdfFormActivity);
  }

  public static final class ActivityComponentBuilder {
    public ActivityComponentBuilder() {}

    /**
     * Each build call creates a new component with its own freshly wired providers and injectors.
     */
    public ActivityComponent build() {
      return new DaggerActivityComponent(this);
    }

    /**
     * @deprecated The module instance is not used by this component; it is only checked for null.
     */

    @Deprecated
    public ActivityComponentBuilder activityModule(ActivityModule activityModule) {
      // Returns this so the call chains into build().
      Preconditions.checkNotNull(activityModule);
      return this;
    }
  }
}
