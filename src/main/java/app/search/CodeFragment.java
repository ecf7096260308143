/*
 * Shows the enter-a-code page, where a typed six-character code picks a sink to cast to.
 * onViewCreated wires the guide text and the cast button to CodeClickListener, and the input to
 * CodeTextWatcher. onResume re-checks the current text and registers an AppBroadcastReceiver for
 * local cast start, stop and cast-code change. onPause unregisters it, so these broadcasts reach
 * the page only between resume and pause.
 */
package app.search;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.dlna.AppBroadcastReceiver;

import com.bluberry.screengo.R;
import com.fenvinia.model.SinkMgr;
import com.fenvinia.settings.Setting;
import com.fenvinia.util.Action;

public class CodeFragment extends Fragment {

    /**
     * Set in onAttach and read by the listeners for resources and messages; it is null before the
     * fragment is attached.
     */
    public Context context;
    public TextView offlineText;
    public EditText codeInput;
    /**
     * Created with the fragment and reused for each resume and pause pair, so registration and
     * unregistration act on the same instance.
     */
    public final AppBroadcastReceiver receiver = new AppBroadcastReceiver(1, this);
    public Button castButton;

    public final void onAttach(Context context) {
        Log.d("CodeFragment", "onAttach()  ");
        super.onAttach(context);
        this.context = context;
    }

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("CodeFragment", "onCreateView()   ");
        return inflater.inflate(R.layout.app_code_cast_fragment, container, false);
    }

    public final void onDestroy() {
        Log.d("CodeFragment", "onDestroy() called");
        super.onDestroy();
    }

    public final void onPause() {
        Log.d("CodeFragment", "onPause() ");
        // Pairs with the registration in onResume; without it the receiver would keep acting on a
        // page that is off screen.
        LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this.receiver);
        super.onPause();
    }

    public final void onResume() {
        Log.d("CodeFragment", "onResume() called");
        super.onResume();
        // The text watcher's rule: six characters, not this device's own code, of a known sink.
        String code = codeInput.getText().toString();
        // Only ever enables: a text that fails the check leaves the button as it was. Example: a
        // known sink's code still in the box re-enables a button disabled by an earlier cast
        // request.
        if (code.length() == 6 && !code.equals(Setting.getInstance().getCastCode())
                && SinkMgr.get().getSinkByCode(code) != null) {
            castButton.setEnabled(true);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Action.LOCAL_CAST_STARTED);
        intentFilter.addAction(Action.LOCAL_CAST_STOPPED);
        intentFilter.addAction(Action.CAST_CODE_CHANGED);
        LocalBroadcastManager.getInstance(this.context).registerReceiver(this.receiver, intentFilter);
    }

    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d("CodeFragment", "onViewCreated() called ");
        this.offlineText = view.findViewById(R.id.tv_offline);
        this.castButton = view.findViewById(R.id.cast_start_btn);
        TextView myCodeText = view.findViewById(R.id.tv_mycode);
        this.codeInput = view.findViewById(R.id.et_code);
        ((TextView) view.findViewById(R.id.cast_guide)).setOnClickListener(new CodeClickListener(this,0));
        this.castButton.setOnClickListener(new CodeClickListener(this,1));
        this.codeInput.addTextChangedListener(new CodeTextWatcher(this));
    }
}
