/*
 * Checks that FaqActivity shows the faq_que strings as groups of an expandable list, and that
 * clicking a group expands it to show the matching faq_ans answer directly below it. rowText
 * forces a layout so list children exist to be read.
 */
package com.quavoza.chatbin.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.quavoza.chatbin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaqActivityTest {
    /**
     * Views are not laid out by the test itself, so the list is measured and laid out at 480 by
     * 4000 pixels, tall enough for every row read here. getChildAt then counts from the first
     * visible row.
     */
    private static String rowText(ExpandableListView list, int row) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return ((TextView) list.getChildAt(row)).getText().toString();
    }

    @Test
    public void listsQuestionsAndOpensAnAnswer() {
        FaqActivity faq = Robolectric.buildActivity(FaqActivity.class).setup().get();
        String[] questions = faq.getResources().getStringArray(R.array.faq_que);
        String[] answers = faq.getResources().getStringArray(R.array.faq_ans);
        ExpandableListView list = faq.findViewById(R.id.faqExp);
        assertEquals(questions.length, list.getExpandableListAdapter().getGroupCount());
        assertEquals(questions[0], rowText(list, 0));
        assertEquals(questions[2], rowText(list, 2));

        // Once group 2 is expanded, its answer takes position 3 and pushes question 3 down to
        // position 4.
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        assertTrue(list.isGroupExpanded(2));
        assertEquals(answers[2], rowText(list, 3));
        assertEquals(questions[3], rowText(list, 4));
    }
}
