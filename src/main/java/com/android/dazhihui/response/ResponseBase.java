/*
 * Base for response objects, carrying a caller-supplied extra data value alongside the result.
 */
package com.android.dazhihui.response;

public class ResponseBase {
   private Object extraData;

   public Object getExtraData() {
      return this.extraData;
   }

   public void setExtraData(Object extraData) {
      this.extraData = extraData;
   }
}
