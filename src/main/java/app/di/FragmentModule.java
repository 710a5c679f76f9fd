/*
 * Holds one BaseFragment and hands it out through a provider method for components that list this
 * module.
 */
package app.di;

import com.ixnetia.cs.ncd.base.BaseFragment;

import dagger.Module;
import dagger.Provides;

@Module
public class FragmentModule {
    public BaseFragment fragment;

    public FragmentModule(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Provides
    public BaseFragment provideFragment() {
        return fragment;
    }
}
