/*
 * Shows a screen of frequently asked questions as an expandable list. onCreate sets up the toolbar
 * with an up arrow, a white background and a title, then calls loadFaqData to fill questions and
 * questionAnswerMap from string arrays. FaqListAdapter is built from those two fields, so
 * loadFaqData must finish first. Errors are logged through ExceptionLogger rather than thrown.
 */
package com.quavoza.chatbin.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.ErrorContext;

import app.logging.ExceptionLogger;
import app.chat.ui.FaqListAdapter;

import com.quavoza.chatbin.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class FaqActivity extends AppCompatActivity {

    /**
     * Each element is a one-item list holding a single answer string, index-aligned with
     * questions.
     */
    public List<List> answers;
    public HashMap<String, List<String>> questionAnswerMap;
    public List<String> questions;
    public ErrorContext logger;

    public ExpandableListView expandableList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
        actionBar.setTitle("FAQ");

        // Created before loadFaqData runs so that its catch block has a logger to pass.
        logger = new ErrorContext(this);
        expandableList = findViewById(R.id.faqExp);

        try {
            loadFaqData();

            FaqListAdapter faqListAdapter = new FaqListAdapter(this, questions, questionAnswerMap);
            expandableList.setAdapter(faqListAdapter);

            // Returning false keeps the list's default expand and collapse on a group tap.
            this.expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    return false;
                }
            });

            this.expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                public void onGroupExpand(int groupPosition) {
                }
            });

            this.expandableList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
                public void onGroupCollapse(int groupPosition) {
                }
            });

            // Returning false leaves child taps unconsumed.
            this.expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                public boolean onChildClick(ExpandableListView parent, View v,
                                            int groupPosition, int childPosition, long id) {
                    return false;
                }
            });
        } catch (Exception ex) {
            // The logged line number is read from the current thread's stack, not from the
            // exception.
            int lineNum = Thread.currentThread().getStackTrace()[2].getLineNumber();
            ExceptionLogger.logException(ex, new StringBuilder().append(this.getClass().getSimpleName())
                    .append(":: Line no.").append(lineNum).append("::"), logger);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items, so the options menu is empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate arrives as android.R.id.home and just closes this
            // screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Pairs questions and answers by index: questions [Q1, Q2] with answers [A1, A2] give Q1 to
     * [A1] and Q2 to [A2]. Extra answers are ignored. Fewer answers than questions makes
     * answers.get throw, which is caught and logged, leaving the map filled only up to that index.
     * A repeated question keeps one map entry holding its later answer, while questions lists it
     * twice.
     */
    public final void loadFaqData() {
        try {
            // All three collections are replaced on each call, so a second call rebuilds them
            // rather than appending.
            questions = new ArrayList<>();
            questionAnswerMap = new HashMap<String, List<String>>();
            answers = new ArrayList<List>();

            String[] stringArray = getResources().getStringArray(R.array.faq_que);
            for (String question : stringArray) {
                questions.add(question);
            }

            String[] answersArray = getResources().getStringArray(R.array.faq_ans);
            for (String answer : answersArray) {
                List<String> answerSet = new ArrayList<String>();
                answerSet.add(answer);
                answers.add(answerSet);
            }

            for (int i = 0; i < questions.size(); i++) {
                questionAnswerMap.put(questions.get(i), answers.get(i));
            }
        } catch (Exception ex) {
            int lineNum = Thread.currentThread().getStackTrace()[2].getLineNumber();
            ExceptionLogger.logException(ex, new StringBuilder().append(this.getClass().getSimpleName())
                    .append(":: Line no.").append(lineNum).append("::"), logger);
        }
    }
}
