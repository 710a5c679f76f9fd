/*
 * Empty marker interface, typed by view, implemented by BasePresenter and so by every presenter
 * here.
 */
package app.presenter;

public interface Presenter<T> {

}
