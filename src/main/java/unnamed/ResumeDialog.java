package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.tallavan.latestvideoplayer.R;

/**
 * Asks whether to resume the video named in "video_title" or start it over. Each button and the
 * remember box go to the host's onClicked; closing the dialog goes to its onDialogResult.
 */
public class ResumeDialog extends DialogFragment implements View.OnClickListener {

    public interface ClickListener {
        void onClicked(View view);
    }

    public interface ResultListener {
        void onDialogResult(String from);
    }

    /** The alert dialog theme the app's other dialogs use, for their width. */
    @Override
    public int getTheme() {
        return R.style.ThemeOverlay_MaterialComponents_Dialog_Alert;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_resume, container, false);
        ((TextView) view.findViewById(R.id.tv_title_resume_dialog)).setText(getArguments().getString("video_title"));
        view.findViewById(R.id.tv_res_resume_dialog).setOnClickListener(this);
        view.findViewById(R.id.tv_start_resume_dialog).setOnClickListener(this);
        view.findViewById(R.id.cb_resume_dialog).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        ((ClickListener) getActivity()).onClicked(view);
        if (view.getId() != R.id.cb_resume_dialog) {
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getActivity() instanceof ResultListener) {
            ((ResultListener) getActivity()).onDialogResult("resume_dialog");
        }
    }
}
