/*
 * Shows a dialog that lists stored user agent profiles, where each row has a radio button to
 * choose the active profile and a checkbox to mark a default. showAgentPicker inflates the list
 * and fills it through loadAgents. On confirm it writes selectedAgent to UserAgentManager and
 * saves defaultAgent's id when one is set. The adapter's view holders write the outer fields
 * selectedAgent, defaultAgent and checkedPosition, so row taps decide what confirm commits. An add
 * form, opened from the picker, saves a new agent and reloads the list; it relies on agentList,
 * which showAgentPicker assigns first.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.RecyclerView;

import com.gardelia.video.castitall.R;
import com.gardelia.video.castitall.UserAgentManager;
import com.gardelia.video.castitall.db.CastDatabase;
import com.gardelia.video.castitall.db.Session2;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.DialogUtils;
import com.garvelin.android.utils.widgets.RecyclerViewLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class UserAgentDialog {

    private final Context context;
    private RecyclerView agentList;
    /**
     * Starts as the profile that is current when the dialog object is built. It changes only when
     * a row's radio button becomes checked, and it is committed on confirm.
     */
    private Session2 selectedAgent;
    /**
     * Null means no default has been chosen in this dialog, so the rows fall back to the stored
     * default id. Confirm saves it only when it is non-null.
     */
    private Session2 defaultAgent;
    /**
     * Adapter position of the last row checked in this dialog, or -1 before any. It lets the next
     * check refresh the old row so that row's radio button clears.
     */
    private int checkedPosition = -1;

    public interface ConfirmListener {
        void onConfirm();
    }


    public UserAgentDialog(Context context) {
        this.selectedAgent = UserAgentManager.getCurrentProfile();
        this.defaultAgent = null;
        this.context = context;
    }

    /**
     * Offers a name and string form whose spinner can prefill both fields from a saved agent. The
     * add button saves only when both fields are non-empty; otherwise the form closes with nothing
     * stored.
     */
    private void showAddDialog() {
        final View layout = LayoutInflater.from(context).inflate(R.layout.user_agent_add, null);
        final AppCompatSpinner spinner = layout.findViewById(R.id.user_agent_spinner);

        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        builder.setCancelable(true);
        builder.setTitle(R.string.add_user_agent_dialog_title);
        builder.setView(layout);

        final TextView name = layout.findViewById(R.id.user_agent_name);
        final TextView string = layout.findViewById(R.id.user_agent_string);

        builder.setPositiveButton(R.string.add_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!TextUtils.isEmpty(name.getText()) && !TextUtils.isEmpty(string.getText())) {
                    CastDatabase.saveUserAgent(name.getText().toString(), string.getText().toString(), true);
                    // Replaces the picker's adapter, so the new agent appears as a row.
                    loadAgents();
                }
            }
        });

        builder.setNegativeButton(com.connectsdk.R.string.cancel_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Kept final so the spinner listener maps positions back to the same list that produced
        // the labels.
        final List<Session2> savedAgents = CastDatabase.getUserAgents();
        List<String> agents = new ArrayList<String>();
        agents.add("None");

        for (Session2 agent : savedAgents) {
            agents.add(agent.getTitle());
        }

        ArrayAdapter<String> dataAdapter =
                new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, agents);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // the first entry is the "None" placeholder, saved agents follow it
                if (position == 0) {
                    // Choosing the placeholder blanks both fields, so the add button saves nothing
                    // unless the user types values.
                    name.setText(null);
                    string.setText(null);
                } else {
                    // Positions are shifted by one for the placeholder. For example, position 3
                    // reads savedAgents.get(2), the third saved agent.
                    Session2 agent = savedAgents.get(position - 1);
                    name.setText(agent.getTitle());
                    string.setText(agent.getUrl());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        builder.create().show();
    }

    /**
     * Only a check event changes the selection. An uncheck leaves selectedAgent as it was, so a
     * row losing its mark never clears the choice.
     */
    private void selectAgent(Session2 agent, boolean selected) {
        if (selected) {
            selectedAgent = agent;
        }
    }

    /**
     * When Session2.getInstance() is non-null it goes at position 0, ahead of the saved agents.
     * Each call builds a new adapter, which rereads the stored default id.
     */
    private void loadAgents() {
        List<Session2> agents = CastDatabase.getUserAgents();
        Session2 instance = Session2.getInstance();

        if (instance != null) {
            agents.add(0, instance);
        }

        agentList.setAdapter(new UserAgentAdapter(agents));
    }

    public void showAgentPicker(final ConfirmListener listener) {
        final View layout = LayoutInflater.from(context).inflate(R.layout.user_agent_layout, null);
        // Must be assigned before loadAgents runs, here or from the add form's save.
        agentList = layout.findViewById(R.id.user_agent_list);

        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        builder.setCancelable(true);
        builder.setView(layout);

        agentList.setLayoutManager(new RecyclerViewLinearLayout(context));

        layout.findViewById(R.id.add_user_agent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDialog();
            }
        });

        // Runs after the layout manager is set, so the list has its layout manager before it gets
        // its adapter.
        loadAgents();

        builder.setPositiveButton(com.connectsdk.R.string.confirm_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Commits whatever row was last checked, or the profile read at construction if no
                // row was checked. Cancel skips this, leaving UserAgentManager unchanged.
                UserAgentManager.setCurrentProfile(selectedAgent);
                // A non-null default comes from a checkbox toggled in this dialog, or from the
                // instance fallback after unchecking the current default.
                if (defaultAgent != null) {
                    UserAgentManager.saveUserAgentId(context, defaultAgent.getId());
                }
                // Runs after the profile and default are stored, so the listener sees the new
                // values.
                listener.onConfirm();
            }
        });

        builder.setNegativeButton(com.connectsdk.R.string.cancel_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        Dialog dialog = builder.create();
        // The width is applied before show so the dialog opens at that size.
        DialogUtils.setDefaultDialogWidth(dialog);

        dialog.show();
    }

    private class UserAgentAdapter extends RecyclerView.Adapter<UserAgentAdapter.UserAgentViewHolder> {

        private List<Session2> agents;
        /**
         * Stored default id, read once when the adapter is built and compared with each row's id
         * during binding.
         */
        private long defaultAgentId = -1;

        public UserAgentAdapter(List<Session2> agents) {
            this.agents = agents;
            defaultAgentId = UserAgentManager.getUserAgentId(context);
        }

        private Session2 getItem(int position) {
            return agents.get(position);
        }

        @Override
        public void onBindViewHolder(UserAgentViewHolder holder, int position) {
            Session2 agent = getItem(position);
            holder.selectorButton.setTag(agent);

            if (agent == null) {
                AppSupport.logException(new Exception("Agent is null but shouldn't be. Position " + position + " and items " + getItemCount()));
            }
            // Only the row equal to selectedAgent is checked and shows its default area, so the
            // default checkbox is visible on that one row.
            if (agent != null && agent.equals(selectedAgent)) {
                holder.selectorButton.setChecked(true);
                holder.defaultLayout.setVisibility(View.VISIBLE);
            } else {
                holder.selectorButton.setChecked(false);
                holder.defaultLayout.setVisibility(View.GONE);
            }

            holder.nameText.setText(agent.getTitle());

            // a default picked in this dialog overrides the stored default
            if (agent.getId() == defaultAgentId && defaultAgent == null) {
                holder.defaultCheckBox.setChecked(true);
            } else if (defaultAgent != null && defaultAgent.equals(agent)) {
                holder.defaultCheckBox.setChecked(true);
            } else {
                // Both branches set the checkbox explicitly because recycled holders keep the
                // state of the row they last showed.
                holder.defaultCheckBox.setChecked(false);
            }

        }

        @Override
        public int getItemCount() {
            return agents.size();
        }

        @Override
        public UserAgentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the item layout is not attached to the list here.
            View layout = LayoutInflater.from(context).inflate(R.layout.user_agent_item, null);
            return new UserAgentViewHolder(layout);
        }

        public class UserAgentViewHolder extends RecyclerView.ViewHolder {
            private final TextView nameText;
            private final RadioButton selectorButton;
            private final CheckBox defaultCheckBox;
            private final View selectorLayout;
            private final View defaultLayout;

            public UserAgentViewHolder(View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.user_agent_name);
                selectorButton = itemView.findViewById(R.id.user_agent_selector);
                defaultCheckBox = itemView.findViewById(R.id.user_agent_default);
                selectorLayout = itemView.findViewById(R.id.user_agent_selector_layout);
                defaultLayout = itemView.findViewById(R.id.default_layout);

                selectorButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, final boolean checked) {
                        // Read when the event fires, so the agent matches the row the holder shows
                        // now.
                        final int position = getAdapterPosition();
                        selectAgent(getItem(position), checked);
                        // refresh the previously and newly checked rows after the current layout pass
                        buttonView.post(new Runnable() {
                            @Override
                            public void run() {
                                // Only a check refreshes rows. The uncheck that follows a rebind
                                // does nothing, which keeps the refresh from repeating. For
                                // example, if checkedPosition is 0 and row 2 is checked, rows 0
                                // and 2 rebind, row 0 clears because it no longer equals
                                // selectedAgent, and checkedPosition becomes 2.
                                if (checked) {
                                    if (checkedPosition >= 0) {
                                        notifyItemChanged(checkedPosition);
                                    }
                                    notifyItemChanged(position);
                                    checkedPosition = position;
                                }
                            }
                        });
                    }
                });
                // Tapping the row area or the name only checks the button and never unchecks it,
                // so tapping the selected row again changes nothing.
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectorButton.setChecked(true);
                    }
                };
                selectorLayout.setOnClickListener(clickListener);
                nameText.setOnClickListener(clickListener);
                // Checking a box makes that row the pending default. Unchecking the current
                // default falls back to Session2.getInstance(), which confirm saves if non-null.
                // Unchecking any other row leaves defaultAgent as it is.
                defaultCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Session2 agent = getItem(getAdapterPosition());
                        if (isChecked) {
                            defaultAgent = agent;
                        } else {
                            if (agent.equals(defaultAgent)) {
                                defaultAgent = Session2.getInstance();
                            }
                        }
                    }
                });
            }
        }
    }
}
