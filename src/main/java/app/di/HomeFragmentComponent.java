/*
 * Declares a Dagger component whose only job is injecting HomeFragment.
 */
package app.di;

import com.ixnetia.cs.ncd.ui.home.HomeFragment;

import dagger.Component;

@Component(modules = FragmentModule.class)
public interface HomeFragmentComponent {

    void inject(HomeFragment homeFragment);
}
