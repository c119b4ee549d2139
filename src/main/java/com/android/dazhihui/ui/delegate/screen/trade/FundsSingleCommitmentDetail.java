package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.domain.FundCommitmentData;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fund.FundEntrust;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

public class FundsSingleCommitmentDetail extends DelegateBaseActivity
  implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener
{
  private DzhHeader header;
  private TextView titleView;
  private TextView contentView;
  private CheckBox agreeCheckBox;
  private WebView webView;
  private ScrollView contentScroll;
  private Button confirmButton;
  private boolean needSign;
  private String generalInfo;
  private String callArg;
  private String fundCode;
  private String qsCode;
  private String protocolId;
  private String signType;
  private int mark;
  private String accountId;
  private String accountType;
  private TradeRequest2 signRequest;
  private TradeRequest2 documentRequest;
  private TradeRequest2 confirmRequest;
  private TradeRequest2 protocolRequest;
  private String bankCardNo;
  private boolean electric;
  private int marketType;
  private int confirmCount = 1;

  FundsCommitmentDetail.CommitmentDocument document;

  protected void init(Bundle savedInstanceState)
  {
    super.init(savedInstanceState);
    setContentView(R.layout.funds_single_commitment_detail);

    bindViews();
    bindListeners();
    loadArguments();
  }

  private void bindViews()
  {
    header = ((DzhHeader)findViewById(R.id.header));
    titleView = ((TextView)findViewById(R.id.tv_title));
    contentView = ((TextView)findViewById(R.id.tv_content));
    agreeCheckBox = ((CheckBox)findViewById(R.id.checkbox));
    confirmButton = ((Button)findViewById(R.id.btn_confirm));
    webView = ((WebView)findViewById(R.id.webview));
    contentScroll = ((ScrollView)findViewById(R.id.scroll_content));
  }

  private void bindListeners() {
    confirmButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) {
        if ((!agreeCheckBox.isChecked()) && (needSign)) {
          promptTrade("\t\t请仔细阅读并接受相关条款");
          return;
        }
        if (!needSign) {
          finish();
        }
        else if (mark == 12376)
        {
          requestBankOpen(bankCardNo);
        } else {
          requestConfirm();
        }
      }
    });
    webView.setWebViewClient(new WebViewClient()
    {
      public boolean shouldOverrideUrlLoading(WebView view, String url)
      {
        if (url.contains("download")) {
          Uri uri = Uri.parse(url);
          Intent intent = new Intent("android.intent.action.VIEW", uri);
          startActivity(intent);
        }
        else {
          view.loadUrl(url);
        }
        return true;
      }
    });
    webView.setWebChromeClient(new WebChromeClient()
    {
      public void onProgressChanged(WebView view, int newProgress) {
        setProgress(newProgress * 100);
      }
    });
    webView.getSettings().setDefaultTextEncodingName("UTF-8");
    webView.setScrollBarStyle(33554432);

    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setBuiltInZoomControls(true);
    webView.getSettings().setSupportZoom(true);
    webView.removeJavascriptInterface("searchBoxJavaBridge_");
    webView.removeJavascriptInterface("accessibility");
    webView.removeJavascriptInterface("accessibilityTraversal");
    webView.getSettings().setSavePassword(false);
  }

  private void loadArguments()
  {
    Bundle bd = getIntent().getExtras();
    if (bd != null) {
      needSign = bd.getBoolean("isneedsign", true);
      FundCommitmentData fcd = (FundCommitmentData)bd.getSerializable("data");
      if (fcd != null) {
        generalInfo = fcd.getGeneralInfo();
        callArg = fcd.getCallArg();
        qsCode = fcd.getQsCode();
        fundCode = fcd.getFundCode();
      }
      protocolId = bd.getString("id_protocol");
      signType = bd.getString("id_signtype");
      mark = bd.getInt("id_Mark");
      accountId = bd.getString("id_account");
      accountType = bd.getString("id_accounttype");
      bankCardNo = bd.getString("str6225");
      electric = bd.getBoolean("iselectric", false);
      marketType = bd.getInt("sh_sz_type");
      document = ((FundsCommitmentDetail.CommitmentDocument)bd.getSerializable("document"));
      if (document == null)
        if (!TextUtils.isEmpty(generalInfo)) {
          document = parseDocument(generalInfo);
        } else {
          boolean noProtocol = ((AppConfig.getAppCode() == 8659) || (AppConfig.getAppCode() == 8664)) && (mark == 12376);
          if (noProtocol) {
            String errMsg = marketType == 0 ? "无相关协议，不能正常开通沪港通权限。" : "无相关协议，不能正常开通深港通权限。";
            showMessage(errMsg, true);
            return;
          }
        }
      if (document != null) {
        titleView.setText(document.title);
      }
      if (document == null) {
        // no document available to display
      }
      else if (document.type.equals("0")) {
        if (mark == 12376) {
          requestProtocolSign(document);
        }
        else {
          requestDocument(document);
        }

      }
      else if (document.type.equals("1")) {
        contentScroll.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        boolean sh2 = (TextUtils.isEmpty(document.url)) && (AppConfig.getAppCode() == 8659) && (mark == 12376);
        if (sh2) {
          String msg = marketType == 0 ? "无相关协议，不能正常开通沪港通权限。" : "无相关协议，不能正常开通深港通权限。";
          showMessage(msg, true);
        }
        else {
          webView.loadUrl(document.url);
        }
      }
    }
    if (!needSign) {
      agreeCheckBox.setVisibility(View.GONE);
    }
    header.setup(this, this);
  }

  // Fields are separated by '\u0002': title, code, type, url
  private static FundsCommitmentDetail.CommitmentDocument parseDocument(String docStr)
  {
    String[] strs = docStr.split("\\" + String.valueOf('\002'), -1);
    FundsCommitmentDetail.CommitmentDocument document = new FundsCommitmentDetail.CommitmentDocument();
    document.title = strs[0];
    document.code = strs[1];
    document.type = strs[2];
    document.url = strs[3];
    return document;
  }

  private void requestDocument(FundsCommitmentDetail.CommitmentDocument document)
  {
    String funcNum = String.valueOf(12384);
    String fundCodeValue = Functions.toSafeString(fundCode);
    String qsCodeValue = Functions.toSafeString(qsCode);
    String idValue = Functions.toSafeString(document.code);
    String callArgValue = Functions.toSafeString(callArg);
    TradeResult result = TradeManager.createRequest(funcNum).put("1090", fundCodeValue).put("1115", qsCodeValue).put("1868", idValue).put("1800", callArgValue);

    TradePacket[] packets = { new TradePacket(result.toBytes()) };
    signRequest = new TradeRequest2(packets);
    registRequestListener(signRequest);
    sendRequest(signRequest, true);
  }

  private void requestConfirm()
  {
    String funcNum = String.valueOf(12386);
    String fundCodeValue = Functions.toSafeString(fundCode);
    String qsCodeValue = Functions.toSafeString(qsCode);
    String callArgValue = Functions.toSafeString(callArg);
    TradeResult result = TradeManager.createRequest(funcNum).put("1090", fundCodeValue).put("1115", qsCodeValue).put("1026", "0").put("1800", callArgValue).put("1396", confirmCount);

    TradePacket[] packets = { new TradePacket(result.toBytes()) };
    confirmRequest = new TradeRequest2(packets);
    registRequestListener(confirmRequest);
    sendRequest(confirmRequest, true);
  }

  private void handleConfirmResponse(TradeResult result) {
    String message = result.getString(0, "1208");
    String warn = result.getString(0, "1947");
    if ((warn == null) || (TextUtils.isEmpty(warn.trim()))) {
      if (message != null)
        if (!TextUtils.isEmpty(message.trim()))
          showMessage(message, true);
        else
          showMessage("电子产品开通成功!", true);
      else
        showMessage("电子产品开通成功!", true);
    }
    else {
      BaseDialog dialog = new BaseDialog();
      dialog.setContentText(warn);
      dialog.setRightButton(getString(R.string.confirm), new BaseDialog.DialogListener()
      {
        public void onListener() {
          confirmCount += 1;
          requestConfirm();
        }
      });
      dialog.setLeftButton(getString(R.string.cancel), new BaseDialog.DialogListener()
      {
        public void onListener() {
          confirmCount = 1;
        }
      });

      dialog.setDismissListener(new BaseDialog.DialogListener()
      {
        public void onListener() {
          confirmCount = 1;
        }
      });

      dialog.showInActivity(this);
    }
  }

  private void requestProtocolSign(FundsCommitmentDetail.CommitmentDocument document) {
    String funcNum = String.valueOf(12378);
    String protocolValue = Functions.toSafeString(protocolId);
    String idValue = Functions.toSafeString(document.code);
    String callArgValue = Functions.toSafeString(callArg);
    TradeResult result = TradeManager.createRequest(funcNum).put("1864", protocolValue).put("1868", idValue).put("1800", callArgValue);

    TradePacket[] packets = { new TradePacket(result.toBytes()) };
    protocolRequest = new TradeRequest2(packets);
    registRequestListener(protocolRequest);
    sendRequest(protocolRequest, true);
  }

  private void requestBankOpen(String bankCardNo) {
    String funcNum = String.valueOf(12380);
    String protocolValue = Functions.toSafeString(protocolId);
    String signTypeValue = Functions.toSafeString(signType);
    String callArgValue = Functions.toSafeString(callArg);
    String accountTypeValue = accountType;
    String accountIdValue = accountId;
    TradeResult result = TradeManager.createRequest(funcNum).put("1864", protocolValue).put("1026", "0").put("1021", accountTypeValue + "").put("1019", accountIdValue + "").

      put("1800", callArgValue);
    if (bankCardNo != null) {
      result.put("6225", bankCardNo);
    }
    TradePacket[] packets = { new TradePacket(result.toBytes()) };
    documentRequest = new TradeRequest2(packets);
    registRequestListener(documentRequest);
    sendRequest(documentRequest, true);
  }

  public void handleResponse(Request request, Response response)
  {
    super.handleResponse(request, response);
    TradePacket packet = ((PacketResponse2)response).getPacket();
    if (TradePacket.checkResponse(packet, this)) {
      if ((request == protocolRequest) || (request == signRequest)) {
        TradeResult result = TradeResult.parse(packet.getPayload());
        if (!result.isSuccess()) {
          promptTrade(result.getMessage());
          return;
        }
        String message = result.getString(0, "1208");
        contentView.setText(message);
      } else if (request == confirmRequest) {
        TradeResult result = TradeResult.parse(packet.getPayload());
        if (!result.isSuccess()) {
          promptTrade(result.getMessage());
          return;
        }
        handleConfirmResponse(result);
      }
      else if (request == documentRequest) {
        TradeResult result = TradeResult.parse(packet.getPayload());
        if (!result.isSuccess()) {
          promptTrade(result.getMessage());
          return;
        }
        String message = result.getString(0, "1208");
        BaseDialog dialog = new BaseDialog();
        dialog.setTitle(getResources().getString(R.string.warn));
        dialog.setContentText(message);
        dialog.setCancelable(false);
        dialog.setRightButton(getResources().getString(R.string.confirm), new BaseDialog.DialogListener()
        {
          public void onListener() {
            if (electric)
              setResult(2);
            else {
              setResult(3);
            }
            finish();
          }
        });
        dialog.showInActivity(this);
      }
    }
  }

  public void handleTimeout(Request request)
  {
    super.handleTimeout(request);
  }

  public void onBackPressed()
  {
    FundEntrust.backFlag = 1;
    finish();
  }

  public boolean OnChildClick(View v) {
    int id = ((Integer)v.getTag()).intValue();
    switch (id) {
    case 0:
      FundEntrust.backFlag = 1;
      finish();
    }
    return false;
  }

  public void createTitleObj(Context context, DzhHeader.TitleConfig config)
  {
    config.style = 40;
    config.title = "协议";
    config.listener = this;
  }

  public void getTitle(DzhHeader mHeader)
  {
    header = mHeader;
  }
}
