/*
 * Base for classes filled by ReflectParser; besides ResponseBase's extra data, it keeps the
 * TradeResult the response was parsed from.
 */
package com.android.dazhihui.response.binding;

import com.android.dazhihui.response.ResponseBase;
import com.android.dazhihui.ui.delegate.model.TradeResult;

public class ParsedResponse extends ResponseBase {
   private TradeResult dataHolder;

   public TradeResult getDataHolder() {
      return this.dataHolder;
   }

   public void setDataHolder(TradeResult dataHolder) {
      this.dataHolder = dataHolder;
   }
}
