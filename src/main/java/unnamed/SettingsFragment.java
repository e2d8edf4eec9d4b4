/*
 * Shows a list of four player settings and opens a dialog for whichever row is tapped. Each dialog
 * writes the choice to PlayerPreferences and confirms it with a snackbar. onCreateView wires the
 * screen in a fixed order: views are bound and preferences created first, because the later steps
 * read those fields. A banner ad is loaded only when the device reports a connection. The resume
 * setting is stored as "resume", "start" or "Ask" and mirrored in resumeIndex, which picks the
 * checked option in the resume dialog.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.tallavan.latestvideoplayer.R;

public class SettingsFragment extends Fragment {
    public FrameLayout adContainer;
    /**
     * Row order must match the positions tested in setupListClicks: 0 resume, 1 orientation, 2
     * brightness, 3 auto play.
     */
    public String[] settingsItems = {"Resume Video", "Video Orientation", "Remember Brightness", "Auto Play Next Video"};
    /**
     * Indices match resumeIndex: 0 "Yes" stores "resume", 1 "No" stores "start", 2 "Ask Me First"
     * stores "Ask".
     */
    public CharSequence[] resumeOptions = {" Yes", " No", " Ask Me First"};
    public ImageView backButton;
    public PlayerPreferences preferences;
    public String resumeMode;
    /**
     * Starts at 0, so "Yes" is pre-checked when the stored mode matches none of the three strings.
     */
    public int resumeIndex;
    /**
     * Kept as fields so that click listeners, created before their dialog exists, can dismiss the
     * dialog once create has assigned it.
     */
    public AlertDialog resumeDialog;
    public AlertDialog orientationDialog;
    public ListView settingsList;

    public void showAutoPlayDialog() {
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.auto_play);
            // The message reports the setting currently stored, not the one about to be chosen.
            builder.setMessage(this.preferences.isAutoPlay() ? R.string.cur_set_y : R.string.cur_set_n);
            // Each button saves at once; AlertDialog closes itself after a button press.
            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SettingsFragment.this.preferences.setAutoPlay(true);
                    SettingsFragment.this.showSavedToast();
                }
            });
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SettingsFragment.this.preferences.setAutoPlay(false);
                    SettingsFragment.this.showSavedToast();
                }
            });
            builder.create().show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here because the fragment manager adds the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        // Setup steps share one try, so a failure skips every later step; for example, an
        // exception in setupAdapter leaves the resume mode unloaded and rows without click
        // handling. The view is still returned.
        try {
            bindViews(rootView);
            createSettings();
            setupBackButton();
            setupAdapter();
            loadResumeMode();
            setupListClicks();
            this.adContainer = (FrameLayout) rootView.findViewById(R.id.hscrollContainer);
            // No network means no ad request; the container just stays empty.
            if (DeviceUtils.isConnected(getActivity())) {
                BannerAdLoader.load(getActivity(), this.adContainer, AdUnitIds.BANNER);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    public final void setupListClicks() {
        this.settingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions are compared against the order of settingsItems; any other position is
                // ignored.
                if (i == 0) {
                    SettingsFragment.this.showResumeDialog(view);
                } else if (i == 1) {
                    SettingsFragment.this.showOrientationDialog();
                } else if (i == 2) {
                    SettingsFragment.this.showBrightnessDialog();
                } else if (i == 3) {
                    SettingsFragment.this.showAutoPlayDialog();
                }
            }
        });
    }

    public void showBrightnessDialog() {
        // Exceptions while building or showing the dialog are printed and not passed on.
        try {
            if (getActivity() != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Remember Brightness of Video?");
                builder.setMessage(this.preferences.getRememberBrightness() ? "Current setting is YES" : "Current setting is NO");
                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SettingsFragment.this.preferences.setRememberBrightness(true);
                        SettingsFragment.this.showSavedToast();
                    }
                });
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SettingsFragment.this.preferences.setRememberBrightness(false);
                        SettingsFragment.this.showSavedToast();
                    }
                });
                builder.create().show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Maps the stored resume mode to the checked item of the resume dialog; unknown modes leave it unchanged
    public final void parseResumeMode() {
        // Matching ignores case, so a stored "ASK" still gives index 2. If getResumeMode returns
        // null, this call throws, and the catch in onCreateView then skips setupListClicks.
        if (this.resumeMode.equalsIgnoreCase("start")) {
            this.resumeIndex = 1;
        } else if (this.resumeMode.equalsIgnoreCase("Ask")) {
            this.resumeIndex = 2;
        } else if (this.resumeMode.equalsIgnoreCase("resume")) {
            this.resumeIndex = 0;
        }
    }

    /**
     * Must run after createSettings, since it reads preferences.
     */
    public final void loadResumeMode() {
        this.resumeMode = this.preferences.getResumeMode();
        parseResumeMode();
    }

    public final void setupAdapter() {
        // Skipped while detached; the list then has no adapter.
        if (getActivity() != null) {
            this.settingsList.setAdapter(new ArrayAdapter(getActivity(), R.layout.list_item, this.settingsItems));
        }
    }

    public final void setupBackButton() {
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back is delegated to the hosting activity, and a tap after detaching does
                // nothing.
                if (SettingsFragment.this.getActivity() != null) {
                    SettingsFragment.this.getActivity().onBackPressed();
                }
            }
        });
    }

    public final void createSettings() {
        // Must run before loadResumeMode and before any dialog opens, because all of them read
        // preferences.
        this.preferences = new PlayerPreferences(getActivity());
    }

    public void showResumeDialog(View view) {
        try {
            // Takes its context from the tapped row's view rather than from getActivity.
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setTitle("Resume");
            // resumeIndex pre-checks the current option. A tap saves and closes the dialog at
            // once, with no confirm button.
            builder.setSingleChoiceItems(this.resumeOptions, this.resumeIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int witch) {
                    // For example, tapping "No" (index 1) stores "start" and sets resumeIndex to
                    // 1, so reopening the dialog shows "No" checked.
                    if (witch == 0) {
                        SettingsFragment.this.preferences.setResumeMode("resume");
                        SettingsFragment.this.resumeIndex = 0;
                    } else if (witch == 1) {
                        SettingsFragment.this.preferences.setResumeMode("start");
                        SettingsFragment.this.resumeIndex = 1;
                    } else if (witch == 2) {
                        SettingsFragment.this.preferences.setResumeMode("Ask");
                        SettingsFragment.this.resumeIndex = 2;
                    }
                    // resumeDialog is assigned before show, so it is set by the time any tap
                    // arrives.
                    SettingsFragment.this.resumeDialog.dismiss();
                }
            });
            this.resumeDialog = builder.create();
            this.resumeDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void bindViews(View rootView) {
        this.settingsList = (ListView) rootView.findViewById(R.id.lv_setting);
        this.backButton = (ImageView) rootView.findViewById(R.id.img_back_settings);
    }

    public void showOrientationDialog() {
        if (getActivity() != null) {
            // Inflated with no parent because the dialog becomes its host.
            View inflate = getLayoutInflater().inflate(R.layout.orientation_dialog, null);
            TextView textView = (TextView) inflate.findViewById(R.id.tv_orDialog_landscape);
            TextView textView2 = (TextView) inflate.findViewById(R.id.tv_orDialog_current);
            TextView textView3 = (TextView) inflate.findViewById(R.id.tv_orDialog_automatic);
            textView3.setText(R.string.or_auto);
            textView.setText(R.string.or_land);
            // Only a stored value equal to "landscape" picks the first text; any other value, such
            // as "automatic", picks the second.
            textView2.setText(this.preferences.getOrientation().equals("landscape") ? R.string.land_ori : R.string.land_or);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(inflate);
            // Each option stores its value, dismisses the dialog, and anchors a confirmation
            // snackbar to the settings list.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingsFragment.this.preferences.setOrientation("landscape");
                    // orientationDialog is assigned before show, so it is non-null when a tap
                    // arrives.
                    SettingsFragment.this.orientationDialog.dismiss();
                    ToastUtils.showSnackbar(SettingsFragment.this.getActivity(), SettingsFragment.this.settingsList, SettingsFragment.this.getString(R.string.landscape_or_selected));
                }
            });
            textView3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingsFragment.this.preferences.setOrientation("automatic");
                    SettingsFragment.this.orientationDialog.dismiss();
                    ToastUtils.showSnackbar(SettingsFragment.this.getActivity(), SettingsFragment.this.settingsList, SettingsFragment.this.getString(R.string.automatic_or_selected));
                }
            });
            this.orientationDialog = builder.create();
            this.orientationDialog.show();
        }
    }

    public void showSavedToast() {
        // Anchored to settingsList, so it appears over this fragment's list.
        ToastUtils.showSnackbar(getActivity(), this.settingsList, getString(R.string.sett_saved));
    }
}
