package com.evnedor.notebook.pro;
import com.evnedor.notebook.R;
import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import static org.junit.Assert.*;
@RunWith(RobolectricTestRunner.class)
public class SmokeProTest {
  @Test public void t() {
    Context c = RuntimeEnvironment.getApplication();
    System.out.println("PKG " + c.getPackageName() + " " + c.getString(R.string.app_name) + " " + c.getResources().getIdentifier(c.getPackageName()+":drawable/book_cover3", null, null) + " " + R.drawable.book_cover3);
  }
}
