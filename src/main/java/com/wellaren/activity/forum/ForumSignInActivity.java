/*
 * Reads a user name and password from the sign-in form and checks them with the forum server on a
 * BaseAsyncTask, off the main thread. The background step only reports success or failure. The
 * main-thread step then either shows a toast and stays open, or saves both values in Preferences
 * under the module and finishes. Nothing is saved when sign-in fails, so values stored earlier are
 * left as they were.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.infos.sports.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumModuleEntity;
import com.wellaren.helper.ErrorReporter;
import com.wellaren.util.BaseAsyncTask;

/**
 * Signs in to the forum module in ARG_MODULE_ID and stores the user name and password for it, so
 * that later loads sign in again. Finishes with RESULT_OK once signed in.
 */
public class ForumSignInActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_sign_in);
        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are read when the button is clicked, so each click sends what is
                // typed at that moment.
                signIn(text(R.id.user_name), text(R.id.password));
            }
        });
    }

    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString();
    }

    private void signIn(final String userName, final String password) {
        final ApplicationContext appContext = (ApplicationContext) getApplicationContext();
        new BaseAsyncTask() {
            @Override
            protected Object doInBackground() {
                try {
                    appContext.forumManager.signIn(userName, password);
                    return true;
                } catch (Exception ex) {
                    ErrorReporter.log(ex);
                    return false;
                }
            }

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected void onPostExecute(Object result) {
                if (!(Boolean) result) {
                    Toast.makeText(ForumSignInActivity.this, R.string.sign_in_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The values are stored under the module named by ARG_MODULE_ID, so later loads of
                // that module sign in again with them.
                ForumModuleEntity module = appContext.forumManager.getModule(getIntent().getLongExtra("ARG_MODULE_ID", 0));
                appContext.preferences.setForumUserName(module, userName);
                appContext.preferences.setForumPassword(module, password);
                // RESULT_OK is what makes the caller reload; MainActivity reloads for request
                // codes 3 and 7.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            protected void onCancelled() {
            }
        }.execute();
    }
}
