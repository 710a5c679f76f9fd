/*
 * Holds one attached view for a presenter; getView throws NullPointerException while none is
 * attached, so attachView must come first.
 */
package app.presenter;

import app.view.contract.BaseView;

public class BasePresenter<T extends BaseView> implements Presenter<T> {

    public T view;

    public void attachView(T view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    public T getView() {
        if (view == null) {
            throw new NullPointerException("BaseMvpView Is Null!");
        }
        return view;
    }
}
