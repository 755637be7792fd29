/*
 * Fragment helpers that fall back to the application-wide context when no activity is attached,
 * look up views only once the fragment has a view, and show short toasts from a resource id or
 * text.
 */
package net.daum.android.pix2.fragment.base;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import net.daum.android.pix2.MainApplication;

public class BaseFragment extends Fragment {

    protected Context getContext() {
        // Both branches return an application context, never the activity itself.
        return getActivity() != null ? getActivity().getApplicationContext() : MainApplication.getInstance().getApplicationContext();
    }

    protected View findViewById(int id) {
        return getView() == null ? null : getView().findViewById(id);
    }

    protected void toast(int resId) {
        toast(getContext().getString(resId));
    }

    protected void toast(CharSequence text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

}
