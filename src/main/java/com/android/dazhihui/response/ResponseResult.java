/*
 * Outcome of a request as an integer code, plus either an exception or a TradeResult, depending on
 * the constructor. The request's tag is stored as extra data from ResponseBase.
 */
package com.android.dazhihui.response;

import com.android.dazhihui.ui.delegate.model.TradeResult;

public class ResponseResult extends ResponseBase {
   private int code;
   private String message;
   private TradeResult dataHolder;
   private Exception exception;

   public ResponseResult(int code, Object extraData) {
      this.code = code;
      this.setExtraData(extraData);
   }

   public ResponseResult(int code, Exception exception, Object extraData) {
      this.code = code;
      this.exception = exception;
      this.setExtraData(extraData);
   }

   public ResponseResult(int code, TradeResult dataHolder, Object extraData) {
      this.code = code;
      // The message is copied once at construction; a null holder leaves the message null.
      this.message = dataHolder != null?dataHolder.getMessage():null;
      this.dataHolder = dataHolder;
      this.setExtraData(extraData);
   }

   public TradeResult getDataHolder() {
      return this.dataHolder;
   }

   /**
    * Leaves the code at 0 and every other value null.
    */
   public ResponseResult() {
   }

   public int getCode() {
      return this.code;
   }

   public String getMessage() {
      return this.message;
   }
}
