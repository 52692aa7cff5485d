/*
 * Binds a list of QuizAnswer objects to recycled slide_option_cell rows, with each row's image and
 * progress bar hidden. Each row shows the answer's title and its current answer text. Clicks go to
 * the adapter's context, which must be a QuizListView or the cast in the listener throws.
 */
package com.aldadex.general.quizwalk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.aldadex.general.R;

import java.util.ArrayList;

/**
 * One row per quiz answer: the question title and the answer given so far. The row id is the
 * position, which QuizListView.cellOnClick reads.
 */
public class QuizTableAdapter extends ArrayAdapter<QuizAnswer> {

	private ArrayList<QuizAnswer> quizAnswersList;

	public QuizTableAdapter(Context context, int textViewResourceId, ArrayList<QuizAnswer> quizAnswersList) {
		super(context, textViewResourceId, quizAnswersList);
		this.quizAnswersList = quizAnswersList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.slide_option_cell, parent, false);
			convertView.findViewById(R.id.slide_option_cell_image).setVisibility(View.GONE);
			convertView.findViewById(R.id.progressBar).setVisibility(View.GONE);
			// Attached only once, when the row is first inflated. Because the click hands over the
			// view itself, a recycled row still reports the position it was last bound to.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((QuizListView) getContext()).cellOnClick(v);
				}
			});
		}
		QuizAnswer qa = quizAnswersList.get(position);
		((TextView) convertView.findViewById(R.id.slide_option_cell_title)).setText(qa.getTitle());
		((TextView) convertView.findViewById(R.id.slide_option_cell_sub_title)).setText(qa.getAnswer());

		// Set on every call, including on recycled rows, so the id always matches the answer just
		// shown.
		convertView.setId(position);
		return convertView;
	}
}
