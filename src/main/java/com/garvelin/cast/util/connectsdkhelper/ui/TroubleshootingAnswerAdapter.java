/*
 * Lists troubleshooting answers as rows in a RecyclerView shown inside a dialog. The keys of the
 * answers map are string resource ids used as row text. They are copied once into answerIds in the
 * map's iteration order, and each row position indexes that list. Tapping a row dismisses the
 * dialog, then passes the listener the dialog and the value mapped to that row's key.
 */
package com.garvelin.cast.util.connectsdkhelper.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvelin.android.utils.DialogUtils;

import java.util.ArrayList;
import java.util.Map;

import unnamed.ResourceLayouts;
import unnamed.ViewIds;

class TroubleshootingAnswerAdapter extends RecyclerView.Adapter<TroubleshootingAnswerAdapter.AnswerViewHolder>
{
	private final Activity activity;
	private final Map<Integer, Integer> answers;
	private final ArrayList<Integer> answerIds;
	private final TroubleshooterDialogs.AnswerListener listener;
	private final Dialog dialog;
	
	public TroubleshootingAnswerAdapter (Activity activity, Dialog dialog, TroubleshooterDialogs.AnswerListener _listener, Map<Integer, Integer> _answers)
	{
		this.activity = activity;
		answers = _answers;
		// This is a snapshot, so keys added to or removed from the map later are not shown.
		answerIds = new ArrayList<>(answers.keySet());
		listener = _listener;
		this.dialog = dialog;
	}
	
	@Override
	public void onBindViewHolder(TroubleshootingAnswerAdapter.AnswerViewHolder holder, int position)
	{
		// setText with an int treats the key as a string resource id.
		holder.answerText.setText(answerIds.get(position));
	}
	
	@Override
	public int getItemCount()
	{
		return answerIds.size();
	}
	
	@Override
	public TroubleshootingAnswerAdapter.AnswerViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return new AnswerViewHolder(activity.getLayoutInflater().inflate(ResourceLayouts.connect_troubleshooting_answer_item, parent, false));
	}
	class AnswerViewHolder extends RecyclerView.ViewHolder
	{
		private final TextView answerText;
		public AnswerViewHolder (View view)
		{
			super(view);
			answerText = (TextView)view.findViewById(ViewIds.answer_text);
			view.setOnClickListener(new View.OnClickListener(){
				
				@Override
				public void onClick(View v)
				{
					// The dialog is dismissed before onSelect, so the listener receives an already
					// dismissed dialog.
					DialogUtils.dismissDialog(dialog);
					// The holder's current position is mapped back through answerIds to its key,
					// and then to the key's value in answers.
					listener.onSelect(dialog, answers.get(answerIds.get(getAdapterPosition())));
				}
			});
		}
	}
}
