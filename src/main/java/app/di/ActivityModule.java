/*
 * Holds one BaseActivity and offers it through a provider method, so components listing this
 * module can supply it.
 */
package app.di;

import com.ixnetia.cs.ncd.base.BaseActivity;

import dagger.Module;
import dagger.Provides;

@Module
public class ActivityModule {
    public BaseActivity activity;

    public ActivityModule(BaseActivity activity) {
        this.activity = activity;
    }

    @Provides
    public BaseActivity provideActivity() {
        return activity;
    }
}
