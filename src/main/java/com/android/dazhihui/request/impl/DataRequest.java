package com.android.dazhihui.request.impl;

import android.text.TextUtils;

import com.android.dazhihui.base.view.BaseModel;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.push.ActivityTracker;
import com.android.dazhihui.request.BaseRequest;
import com.android.dazhihui.request.Disposable;
import com.android.dazhihui.request.ErrorListener;
import com.android.dazhihui.request.FinishListener;
import com.android.dazhihui.request.ParsedListener;
import com.android.dazhihui.request.ResponseListener;
import com.android.dazhihui.response.ResponseParser;
import com.android.dazhihui.response.ResponseResult;
import com.android.dazhihui.response.binding.ParsedResponse;
import com.android.dazhihui.response.binding.ReflectParser;
import com.android.dazhihui.ui.delegate.DelegateManager;
import com.android.dazhihui.ui.delegate.model.PacketBuilder;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.thread.ThreadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DataRequest extends BaseRequest implements Disposable, DelegateManager.ReloginListener {
   private TradeRequest2 request = null;
   private ResponseParser parser = null;
   private byte[] retryData;
   private HashMap<String, String> params;
   private TradeRequest2 retryRequest;
   private Class responseClass;
   private boolean showToast;
   private StringBuffer payload;
   private String branch;
   private boolean local = false;

   private DataRequest() {
   }

   @Override
   protected void startRequest() {
      if(TradeManager.isLoggedIn() && this.requestId > 0 && (this.parsers != null && !this.parsers.isEmpty() || this.responseClass != null)) {
         TradeResult result;
         if(this.local) {
            result = new TradeResult(String.valueOf(this.requestId));
         } else {
            result = TradeManager.createRequest(String.valueOf(this.requestId));
         }

         if(this.params != null && !this.params.isEmpty()) {
            for(Map.Entry<String, String> entry : this.params.entrySet()) {
               result.put(entry.getKey(), Functions.encodeValue(entry.getValue()));
            }
         }

         if(!TextUtils.isEmpty(this.branch)) {
            result.setBranch(this.branch);
         }

         TradePacket[] packets;
         if(!TextUtils.isEmpty(this.payload)) {
            result.setContent(this.payload);
            packets = new TradePacket[]{new TradePacket(result.toContentBytes())};
         } else {
            packets = new TradePacket[]{new TradePacket(result.toBytes())};
         }

         this.request = new TradeRequest2(packets);
         this.request.setTag(this.extraData);
         this.registRequestListener(this.request);
         this.dispatchRequest(this.request);
      } else {
         this.finishRequest();
      }

   }

   private void dispatchRequest(Request request) {
      boolean isTrade = request instanceof TradeRequest2;
      if(isTrade) {
         TradeRequest2 tradeRequest = (TradeRequest2)request;
         String text = PacketBuilder.decode(tradeRequest.getPackets()[0].getPayload());
         // Value of field 21004 in the packet text
         int index = text.indexOf("21004=");
         String functionId = text.substring(index + 6, text.indexOf("\u0001", index));
         if(TradeManager.isLoggedIn() && isTrade && TradeManager.isRetryFunction(functionId)) {
            // Kept so the request can be sent again after re-login
            DelegateManager.getInstance().setReloginListener(this);
            this.retryRequest = tradeRequest;
            this.retryData = tradeRequest.getPackets()[0].getPayload();
         }

         if(DelegateManager.getInstance().getState() != 5 && NetworkManager.getInstance().isNetworkAvailable() && TradeManager.isLoggedIn()) {
            this.removeRequest(request);
            DelegateManager.getInstance().relogin();
            if(!TradeManager.isRetryFunction(functionId)) {
               this.finishRequest();
            }
            return;
         }
      }

      this.sendRequest(request);
      if(this.loading && this.model != null) {
         this.model.showLoading();
      }

   }

   @Override
   public void retry() {
      if(this.retryRequest != null && this.retryData != null) {
         TradePacket[] packets = new TradePacket[]{new TradePacket(this.retryData)};
         this.retryRequest.setPackets(packets);
         this.registRequestListener(this.retryRequest);
         this.sendRequest(this.retryRequest);
      }
   }

   @Override
   public void handleResponse(Request request, Response response) {
      if(this.model == null) {
         return;
      }

      if(response == null) {
         this.finishRequest();
         return;
      }

      TradePacket packet = ((PacketResponse2)response).getPacket();
      if(TradePacket.checkResponse(packet, ActivityTracker.getInstance().getCurrentActivity())) {
         TradeResult result = TradeResult.parse(packet.getPayload());
         String text = PacketBuilder.decode(packet.getPayload());
         if(text != null) {
            result.setRawText(text);
         }

         if(!result.isSuccess()) {
            if(this.model != null) {
               if(this.showDialog) {
                  this.model.displayDialog(result.getMessage());
               } else if(this.showToast) {
                  this.model.showMsg(result.getMessage());
               }
            }

            if(this.responseListener != null) {
               this.responseListener.onResponse(new ResponseResult(3, result, request.getTag()));
            }
         } else if(result.getRowCount() > 0) {
            if(this.parsers != null && !this.parsers.isEmpty()) {
               this.parser = this.parsers.get(0);
            } else {
               this.parser = new ReflectParser<>(this.responseClass);
            }

            // Parsing runs in the background, the listener is called on the main thread
            ThreadManager.getInstance().getWorkerExecutor().execute(() -> {
               ParsedResponse parsed;

               try {
                  parsed = (ParsedResponse)this.parser.parse(result);
               } catch (Exception e) {
                  ThreadManager.getInstance().getMainExecutor().execute(() -> {
                     if(this.responseListener != null) {
                        this.responseListener.onResponse(new ResponseResult(5, result, request.getTag()));
                     }

                     this.finishRequest();
                  });
                  return;
               }

               if(parsed != null) {
                  parsed.setExtraData(request.getTag());
                  parsed.setDataHolder(result);
               }

               ThreadManager.getInstance().getMainExecutor().execute(() -> {
                  if(parsed != null && this.parsedListener != null) {
                     this.parsedListener.onParsed(parsed);
                  }

                  this.finishRequest();
               });

            });
            return;
         } else if(this.responseListener != null) {
            this.responseListener.onResponse(new ResponseResult(4, result, request.getTag()));
         }
      }

      this.finishRequest();
   }

   protected void applyBuilder(DataRequest.Builder builder) {
      this.model = builder.model;
      this.loading = builder.loading;
      this.showMsg = builder.showMsg;
      this.showDialog = builder.showDialog;
      this.finishListener = builder.finishListener;
      this.responseListener = builder.responseListener;
      this.dataListener = builder.dataListener;
      this.extraData = builder.extraData;
      this.parsers = builder.parsers;
      this.requestId = builder.requestId;
      this.parsedListener = builder.parsedListener;
      this.params = builder.params;
      this.responseClass = builder.responseClass;
      this.showToast = builder.showToast;
      this.payload = builder.payload;
      this.local = builder.local;
      this.branch = builder.branch;
   }

   @Override
   public void release() {
      this.released = true;
      this.model = null;
      this.finishListener = null;
      this.responseListener = null;
      this.dataListener = null;
      this.extraData = null;
      this.parsers = null;
      this.parsedListener = null;
      this.params = null;
      this.retryData = null;
      this.retryRequest = null;
      this.responseClass = null;
      this.payload = null;
      this.branch = null;
      this.parser = null;
      this.request = null;
      if(DelegateManager.getInstance().isReloginListener(this)) {
         DelegateManager.getInstance().setReloginListener((DelegateManager.ReloginListener)null);
      }

   }

   @Override
   public void cancel() {
      if(DelegateManager.getInstance().isReloginListener(this)) {
         DelegateManager.getInstance().setReloginListener((DelegateManager.ReloginListener)null);
      }

   }

   public static <R> DataRequest.Builder<R> newBuilder() {
      return new DataRequest.Builder<R>().setLoading(true).setShowMsg(true).setShowDialog(true);
   }

   public static class Builder<R> implements Disposable {
      private BaseModel model;
      private HashMap<String, String> params;
      private Class responseClass;
      private boolean loading;
      private boolean showMsg;
      private boolean showDialog;
      private boolean showToast;
      private Object extraData;
      private FinishListener finishListener;
      private ResponseListener responseListener;
      private ErrorListener dataListener;
      private ArrayList<ResponseParser> parsers;
      private int requestId;
      private ParsedListener<R> parsedListener;
      private StringBuffer payload;
      private boolean local = false;
      private String branch;
      private DataRequest dataRequest;

      public DataRequest.Builder<R> setShowDialog(boolean showDialog) {
         this.showDialog = showDialog;
         return this;
      }

      public DataRequest.Builder<R> putParam(String key, String value) {
         this.ensureParams();
         this.params.put(key, value);
         return this;
      }

      public DataRequest.Builder<R> applyTo(RequestPreset preset) {
         this.ensureParams();
         preset.apply(this);
         return this;
      }

      public DataRequest.Builder<R> putAllParams(HashMap<String, String> params) {
         this.ensureParams();
         this.params.putAll(params);
         return this;
      }

      public DataRequest.Builder<R> replaceParams(HashMap<String, String> params) {
         this.ensureParams();
         this.params.clear();
         this.params.putAll(params);
         return this;
      }

      public DataRequest.Builder<R> putIntParam(String key, int value) {
         this.ensureParams();
         this.params.put(key, String.valueOf(value));
         return this;
      }

      public HashMap<String, String> getParams() {
         return this.params;
      }

      public DataRequest.Builder<R> setResponseClass(Class responseClass) {
         this.responseClass = responseClass;
         return this;
      }

      private void ensureParams() {
         if(this.params == null) {
            this.params = new HashMap<>();
         }

      }

      public DataRequest.Builder<R> setParsedListener(ParsedListener<R> parsedListener) {
         this.bindParsedListener(parsedListener);
         return this;
      }

      public DataRequest.Builder<R> configure(ParsedListener<R> parsedListener, ResponseListener responseListener, ErrorListener dataListener, FinishListener finishListener) {
         this.bindParsedListener(parsedListener);
         this.setResponseListener(responseListener);
         this.setDataListener(dataListener);
         this.setFinishListener(finishListener);
         return this;
      }

      private void bindParsedListener(ParsedListener parsedListener) {
         this.parsedListener = parsedListener;
      }

      public DataRequest.Builder<R> setRequestId(int requestId) {
         this.requestId = requestId;
         return this;
      }

      public DataRequest.Builder<R> setModel(BaseModel model) {
         this.model = model;
         return this;
      }

      public DataRequest.Builder<R> setShowToast(boolean showToast) {
         this.showToast = showToast;
         return this;
      }

      public DataRequest.Builder<R> setLoading(boolean loading) {
         this.loading = loading;
         return this;
      }

      public DataRequest.Builder<R> setShowMsg(boolean showMsg) {
         this.showMsg = showMsg;
         return this;
      }

      public DataRequest.Builder<R> setExtraData(Object extraData) {
         this.extraData = extraData;
         return this;
      }

      protected void setFinishListener(FinishListener finishListener) {
         this.finishListener = finishListener;
      }

      protected void setResponseListener(ResponseListener responseListener) {
         this.responseListener = responseListener;
      }

      protected void setDataListener(ErrorListener dataListener) {
         this.dataListener = dataListener;
      }

      public DataRequest.Builder<R> build() {
         if(this.dataRequest != null) {
            this.dataRequest.release();
            this.dataRequest = null;
         }

         this.dataRequest = new DataRequest();
         this.dataRequest.applyBuilder(this);
         this.dataRequest.startRequest();
         return this;
      }

      @Override
      public void release() {
         if(this.dataRequest != null) {
            this.dataRequest.release();
            this.dataRequest = null;
         }

         this.model = null;
         this.finishListener = null;
         this.responseListener = null;
         this.dataListener = null;
         this.extraData = null;
         this.parsers = null;
         this.parsedListener = null;
         this.params = null;
         this.responseClass = null;
         this.payload = null;
         this.branch = null;
      }

      @Override
      public void cancel() {
         if(this.dataRequest != null) {
            this.dataRequest.cancel();
         }

      }
   }
}
