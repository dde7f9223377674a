/*
 * Returns unique view ids, using the platform generator where available.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil;

import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewIdGenerator {
  private static final AtomicInteger idCounter = new AtomicInteger(1);
  
  public static int generateId(){
    // On older versions a compare-and-set loop retries if another thread moved the counter, and
    // wraps past 0x00FFFFFF back to 1.
    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1){
      int result, newValue;
      do {
        result = idCounter.get();
        newValue = result + 1;
        if (newValue > 0x00FFFFFF) newValue = 1;
      } while (!idCounter.compareAndSet(result, newValue));
      return result;
    } else{
      return View.generateViewId();
    }
  }
}
