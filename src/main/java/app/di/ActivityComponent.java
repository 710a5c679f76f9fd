/*
 * Declares the Dagger component that fills injected fields for eleven activity types, with one
 * inject overload per screen class, and names ActivityModule as its module. Callers build an
 * implementation and pass each activity to the matching overload. Java picks the overload from the
 * argument's static type, so a subclass passed as its parent type gets only the parent's
 * injection.
 */
package app.di;

import com.ixnetia.cs.ncd.ui.MainActivity;
import com.ixnetia.cs.ncd.ui.home.PdfFormActivity;
import com.ixnetia.cs.ncd.ui.launch.LaunchActivity;
import com.ixnetia.cs.ncd.ui.launch.ResetGestureActivity;
import com.ixnetia.cs.ncd.ui.login.LoginActivity;
import com.ixnetia.cs.ncd.ui.mine.setting.SettingActivity;
import com.ixnetia.cs.ncd.ui.mine.user.RevisePhoneActivity;
import com.ixnetia.cs.ncd.ui.mine.user.UserInfoActivity;
import com.ixnetia.cs.ncd.ui.scan.CertLoginActivity;
import com.ixnetia.cs.ncd.ui.scan.CertSealActivity;
import com.ixnetia.cs.ncd.ui.scan.CertSignActivity;

import dagger.Component;

@Component(modules = ActivityModule.class)
public interface ActivityComponent {

    void inject(MainActivity mainActivity);

    void inject(LoginActivity loginActivity);

    void inject(RevisePhoneActivity revisePhoneActivity);

    void inject(SettingActivity settingActivity);

    void inject(LaunchActivity launchActivity);

    void inject(ResetGestureActivity resetGestureActivity);

    void inject(UserInfoActivity userInfoActivity);

    void inject(CertLoginActivity certLoginActivity);

    void inject(CertSealActivity certSealActivity);

    void inject(CertSignActivity certSignActivity);

    void inject(PdfFormActivity pdfFormActivity);

}
