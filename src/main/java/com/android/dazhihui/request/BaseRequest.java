/*
 * Shared base for a network request tied to a UI model. Network callbacks arrive through the
 * adapter, which passes them on to handleResponse, netException or handleTimeout only while the
 * request is not released. Exceptions and timeouts end the same way: an optional message on the
 * model, a ResponseResult for the error listener, then finishRequest, which hides the loading view
 * and calls the finish listener. Subclasses build and send their request in startRequest, using
 * the register, send and remove methods here, each of which forwards to the adapter.
 */
package com.android.dazhihui.request;

import com.android.dazhihui.R;
import com.android.dazhihui.base.view.BaseModel;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.response.ResponseParser;
import com.android.dazhihui.response.ResponseResult;
import com.android.dazhihui.ui.model.IRequestAdapterListener;
import com.android.dazhihui.ui.model.RequestAdapter;

import java.util.ArrayList;

public abstract class BaseRequest implements com.android.dazhihui.network.protocol.ResponseListener, IRequestAdapterListener {
   protected ArrayList<ResponseParser> parsers;
   protected boolean loading;
   protected boolean showMsg;
   protected boolean showDialog;
   protected int requestId;
   protected FinishListener finishListener;
   protected ResponseListener responseListener;
   protected ErrorListener dataListener;
   protected ParsedListener parsedListener;
   protected Object extraData;
   protected BaseModel model;
   /**
    * Set on release; once true, the adapter drops every callback, so no model or listener is
    * touched afterwards.
    */
   protected boolean released = false;
   protected RequestAdapter adapter = new RequestAdapter() {
      @Override
      public void handleResponseEx(Request request, Response response) {
         if(!BaseRequest.this.released) {
            BaseRequest.this.handleResponse(request, response);
         }

      }

      @Override
      public void netExceptionEx(Request request, Exception exception) {
         if(!BaseRequest.this.released) {
            BaseRequest.this.netException(request, exception);
         }

      }

      @Override
      public void handleTimeoutEx(Request request) {
         if(!BaseRequest.this.released) {
            BaseRequest.this.handleTimeout(request);
         }

      }
   };

   @Override
   public void netException(Request request, Exception exception) {
      // With no model nothing runs here, including finishRequest, so the finish listener is not
      // called for this failure.
      if(this.model != null) {
         if(this.showMsg && this.model != null) {
            this.model.showMsg(R.string.request_data_exception);
         }

         if(this.dataListener != null) {
            // Code 1 marks a network exception; handleTimeout uses code 2 and no exception. The
            // request's tag is passed along as extra data.
            this.dataListener.onError(new ResponseResult(1, exception, request.getTag()));
         }

         this.finishRequest();
      }
   }

   @Override
   public void handleTimeout(Request request) {
      if(this.model != null) {
         if(this.showMsg && this.model != null) {
            this.model.showMsg(R.string.request_data_timeout);
         }

         if(this.dataListener != null) {
            this.dataListener.onError(new ResponseResult(2, request.getTag()));
         }

         this.finishRequest();
      }
   }

   /**
    * Common exit for a request: hides the loading view only if loading was enabled and a model is
    * still set, then notifies the finish listener.
    */
   protected void finishRequest() {
      if(this.loading && this.model != null) {
         this.model.hideLoading();
      }

      if(this.finishListener != null) {
         this.finishListener.onFinish();
      }

   }

   protected abstract void startRequest();

   @Override
   public void registRequestListener(Request request) {
      this.adapter.registRequestListener(request);
   }

   @Override
   public void sendRequest(Request request) {
      this.adapter.sendRequest(request);
   }

   @Override
   public void removeRequest(Request request) {
      this.adapter.removeRequest(request);
   }

   @Override
   public void setAutoRequest(Request request) {
      this.adapter.setAutoRequest(request);
   }

   @Override
   public void setAutoRequestPeriod(long period) {
      this.adapter.setAutoRequestPeriod(period);
   }
}
