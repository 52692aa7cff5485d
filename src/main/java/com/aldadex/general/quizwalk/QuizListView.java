/*
 * Shows the quiz walk questions held in the Global application state as a list and lets the user
 * edit each answer in a dialog. It then uploads all answers to the project's server as a plist
 * form. Tapping a row opens the edit dialog, whose save button writes the answer into both the
 * QuizAnswer and appState. Sending first validates the answers and converts them to form objects.
 * A background thread then writes the plist file and posts it as multipart data. A boolean in this
 * activity's private preferences records a successful upload and drives the button label and the
 * resend prompt.
 */
package com.aldadex.general.quizwalk;

import com.aldadex.general.constant.Constant;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.formView.FormPlistCreater;
import com.aldadex.general.formView.formObjects.FormObject;
import com.aldadex.general.formView.formObjects.FormObjectPersonal;
import com.aldadex.general.global.Global;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

public class QuizListView extends Activity{
	
	/**
	 * Obtained from appState and handed to the adapter; cellOnClick indexes it by the tapped
	 * view's id.
	 */
	private ArrayList<QuizAnswer> quizAnswersList;
	private QuizTableAdapter adapter;
	private Button uploadButton;
	/**
	 * dialog and dialogText hold the most recently opened edit dialog and its text field. The save
	 * and cancel listeners read them when clicked, not when created.
	 */
	private AlertDialog dialog;
	private Global appState;
	private EditText dialogText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.quiz_list_view);
		appState = (Global) getApplicationContext();
		
		Bundle receiveBundle = this.getIntent().getExtras();
		TextView titleView = (TextView) findViewById(R.id.titleTextView);		
		if(receiveBundle != null && receiveBundle.containsKey("title")){
			titleView.setText(receiveBundle.getString("title"));
		}else{
			titleView.setText(R.string.quiz_walk);
		}
		uploadButton = (Button) findViewById(R.id.quiz_list_upload_button);
		
		// getPreferences returns preferences private to this activity class. The same key is read
		// and written in sendQuizOnClick.
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		boolean formUploaded = preferences.getBoolean("form_uploaded_quiz_walk", false);
		if(formUploaded){
			uploadButton.setText(getString(R.string.sent_in));
		}else{
			uploadButton.setText(getString(R.string.send_in));
		}
		
		quizAnswersList = appState.getQuizWalkAnswers();
		
		adapter = new QuizTableAdapter(this, R.id.text, quizAnswersList);
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
		// FOCUS_AFTER_DESCENDANTS lets the list take focus only when none of its child views wants
		// it.
		listView.setDescendantFocusability(ListView.FOCUS_AFTER_DESCENDANTS);

	}
	
	@Override
	public void onPause(){
		super.onPause();
		Global appState = (Global) getApplicationContext();
		// onResume compares against this timestamp to decide whether the app was away long enough
		// to reload.
		appState.setLatestPause(System.currentTimeMillis());
	}
	
	@Override
	public void onResume(){
		super.onResume();

		Global appState = (Global) getApplicationContext();
		// Example: if getSplashTime returns 60000, resuming 90 s after the last pause restarts the
		// splash screen or background loading, while resuming after 30 s does neither.
		if(System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime()){
			//start background thread
			if(appState.getCL().isUseSplash()){
				Intent intent = new Intent(this, SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
			}else{
				BackgroundThread backgroundThread = new BackgroundThread(getBaseContext(), appState);
				backgroundThread.start();
			}
		}	
		// Redraws rows so answers changed while the activity was paused are shown.
		adapter.notifyDataSetChanged();
	}

	public void cellOnClick(View v){
		// The row's view id must equal its position in quizAnswersList; an id outside the list's
		// range throws IndexOutOfBoundsException.
		final QuizAnswer qa = quizAnswersList.get(v.getId());
		showQuizModal(qa);
	}
	
	private void showQuizModal(final QuizAnswer qa) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = getLayoutInflater().inflate(R.layout.dialog_quiz, null);
		view.setMinimumWidth(400);
		
		Button saveButton = (Button) view.findViewById(R.id.dialog_quiz_save);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The answer is read from the dialog's field at click time and stored on qa, then
				// handed to appState through addQuizWalkAnswer before the list is redrawn.
				qa.setAnswer(dialogText.getText().toString());
				appState.addQuizWalkAnswer(qa);
				dialog.dismiss();
				adapter.notifyDataSetChanged();
			}
		});
		
		Button cancelButton = (Button) view.findViewById(R.id.dialog_quiz_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		TextView titleText = (TextView) view.findViewById(R.id.dialog_quiz_title);
		titleText.setText(getString(R.string.quiz_walk));
		
		TextView titleUnderText = (TextView) view.findViewById(R.id.dialog_quiz_title_under);
		titleUnderText.setText(qa.getTitle());
		
		dialogText = (EditText) view.findViewById(R.id.dialog_quiz_edit_text);
		dialogText.setText(qa.getAnswer());
		
		
		dialog = builder.create();	
		
		// Zero spacing places the inflated layout flush against the dialog's edges.
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();		
	}

	/**
	 * When an upload is already recorded, a new one needs confirmation. Confirming clears the flag
	 * and calls this method again, which then takes the validate-and-send path.
	 */
	public void sendQuizOnClick(View v){
		final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		boolean formUploaded = preferences.getBoolean("form_uploaded_quiz_walk", false);
		
		if(formUploaded){
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(getString(R.string.sent_in));
			alert.setMessage(getString(R.string.choose_send_new));
			
			alert.setPositiveButton(getString(R.string.send_new), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					SharedPreferences.Editor editor = preferences.edit();					
					editor.putBoolean("form_uploaded_quiz_walk", false);						
					editor.commit();
					
					uploadButton.setText(getString(R.string.send_in));
					// sendQuizOnClick never reads its View argument, so a fresh empty View only
					// satisfies the signature.
					sendQuizOnClick(new View(getBaseContext()));
				}
			});
			alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});

			alert.show();
			
		}else{
			if(isFormValid()){
				// The form list is built before the thread starts, so answers edited during the
				// upload do not change what is sent.
				final ArrayList<FormObject> forms = getFormList();
				Thread thread = new Thread(){
					@Override
					public void run(){
						try {
							// The plist is written to form_upload.plist in storage first, then
							// that same file is posted as the report part.
							File file = new File(appState.getStoragePath(), "form_upload.plist");
							FormPlistCreater fpc = new FormPlistCreater(file, forms);
							fpc.createAndWritePlistToDisk();
						
							HttpClient httpclient = new DefaultHttpClient();
							httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
						
							HttpPost httppost = new HttpPost(Constant.baseUrlServers + appState.getProjectName() + "/upload_form.php");
						
							MultipartEntity mpEntity = new MultipartEntity();
							ContentBody fileBody = new FileBody(file);
							// Example: with a click counter id of 42 the server receives the
							// filename android_formReply_42_quiz_walk.plist.
							ContentBody filenameBody = new StringBody("android_formReply_" + appState.getClickCounter().getId() + "_quiz_walk" + ".plist");
							mpEntity.addPart("report", fileBody);
							mpEntity.addPart("filename", filenameBody);
						
							httppost.setEntity(mpEntity);
						
							HttpResponse response = httpclient.execute(httppost);
							HttpEntity resEntity = response.getEntity();
							if(response.getStatusLine() != null){						
								// Only a 200 status marks the upload as done. Any other status
								// leaves the flag false, so the next send skips the resend prompt.
								if(response.getStatusLine().getStatusCode() == 200){
									SharedPreferences.Editor editor = preferences.edit();
									editor.putBoolean("form_uploaded_quiz_walk", true);						
									editor.commit();
									
									// Button and toast changes are posted with runOnUiThread
									// because this code runs on the worker thread.
									runOnUiThread(new Runnable() {										
										@Override
										public void run() {
											uploadButton.setText(getString(R.string.sent_in));
											Toast.makeText(getApplicationContext(), getString(R.string.thanks_for_your_answer), Toast.LENGTH_LONG).show();
										}
									});
								}else{
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(getApplicationContext(), "Det uppstod ett problem med inskickingen", Toast.LENGTH_LONG).show();
										}
									});
								}
							}
							// Consuming the response body and shutting down the connection manager
							// release the connection held by this one-off client.
							if (resEntity != null) {
								resEntity.consumeContent();
							}
							httpclient.getConnectionManager().shutdown();					
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(), "Det uppstod ett problem med inskickingen", Toast.LENGTH_LONG).show();
								}
							});
						} catch (ClientProtocolException e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(), "Det uppstod ett problem med inskickingen", Toast.LENGTH_LONG).show();
								}
							});
						} catch (IOException e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(), "Det uppstod ett problem med inskickingen", Toast.LENGTH_LONG).show();
								}
							});
						}
					}
				};
				thread.start();
			}
		}
	}
	
	/**
	 * Each answer becomes a FormObjectPersonal whose form id is form0, form1 and so on by
	 * position, with the answer's id as question id. Only the answer whose id equals
	 * QuizAnswer.EMAIL_ID gets the email field type.
	 */
	private ArrayList<FormObject> getFormList() {
		ArrayList<FormObject> list = new ArrayList<FormObject>();
		for(int i = 0; i < quizAnswersList.size(); i++){
			QuizAnswer qa = quizAnswersList.get(i);
			FormObject fo = new FormObjectPersonal();
			fo.setTitle(qa.getTitle());
			fo.setAnswer(qa.getAnswer());
			if(qa.getId().equals(QuizAnswer.EMAIL_ID)){
				fo.setType("UITextFieldEmail");
			}else{
				fo.setType("UITextFieldSimple");
			}
			fo.setFormId("form" + i);
			fo.setQuestionId(qa.getId());
			fo.setRequired(qa.isRequired());
			list.add(fo);
		}
		
		return list;
	}
	
	/**
	 * Checks fields in list order and stops at the first required one that fails, showing a toast
	 * that names it. Optional fields are never checked. The casts hold because getFormList creates
	 * only FormObjectPersonal objects.
	 */
	private boolean isFormValid(){
		boolean valid = false;
		
		ArrayList<FormObject> forms = getFormList();
		for(FormObject fo : forms){
			if(fo.getType().equals("UITextFieldEmail") ){
				FormObjectPersonal fop = (FormObjectPersonal) fo;
				if(fop.isRequired()){
					if(!checkEmailValid(fop.getAnswer())){
						Toast.makeText(getApplicationContext(), "Vänligen fyll i giltlig " + fop.getTitle(), Toast.LENGTH_LONG).show();
						return valid;
					}
				}
			}
			
			if(fo.getType().equals("UITextFieldSimple")){
				FormObjectPersonal fop = (FormObjectPersonal) fo;
				if(fop.isRequired()){
					if(fop.getAnswer().equals("")){
						Toast.makeText(getApplicationContext(), "Vänligen fyll i " + fop.getTitle(), Toast.LENGTH_LONG).show();
						return valid;
					}
				}
			}
		}
		
		valid = true;
		return valid;
	}
	
	private boolean checkEmailValid(String email){
		boolean valid = false;
		
		String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
		            
		Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		Matcher matcher = pattern.matcher(email);
		
		valid = matcher.matches();
		
		return valid;
	}
	
}
