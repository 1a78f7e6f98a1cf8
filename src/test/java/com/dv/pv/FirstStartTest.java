package com.dv.pv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import com.dv.database.DefaultData;
import com.dv.database.Record;
import com.dv.pv.activity.RecordsListActivity;
import com.dv.pv.activity.WebViewActivity;
import com.gs.saveit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

   @Test
   public void termsThenSampleRecordsSortedByName() {
      AppHost host = new AppHost();
      Activity terms = host.launch();
      assertEquals(WebViewActivity.class, terms.getClass());

      terms.findViewById(R.id.accept).performClick();
      Activity list = host.settle();
      assertEquals(RecordsListActivity.class, list.getClass());

      ListView records = list.findViewById(android.R.id.list);
      String[] shown = new String[records.getAdapter().getCount()];
      for (int i = 0; i < shown.length; i++) {
         shown[i] = ((Record) records.getAdapter().getItem(i)).name;
      }
      String[] expected = DefaultData.cardTitles.clone();
      Arrays.sort(expected, String.CASE_INSENSITIVE_ORDER);
      assertArrayEquals(expected, shown);
   }
}
