/*
 * Lets the user time every configured server and switch to one of them. Each test round gives
 * every host its own ConnectionHandler and starts all connections at once. A successful connect
 * writes the elapsed milliseconds into that row. A timeout or network error writes a no-response
 * text instead. Connection callbacks hand their results to the main-thread handler as messages,
 * and the handler updates one row, moves the checkmark, or redraws the masked market and trade
 * addresses. pendingCount counts finished hosts, and a new round can start only once every host of
 * the previous round has answered or failed.
 */
package com.android.dazhihui.ui.screen.stock;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.AppConfig.HostEntry;
import com.android.dazhihui.R;
import com.android.dazhihui.network.ConnectionHandler;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.RequestTask;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DialogFactory;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.NoScrollListView;
import com.android.dazhihui.ui.widget.ToastMaker;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PermissionRequester;
import com.android.dazhihui.DispatchManager;

import java.util.List;

/**
 * Implements ResponseListener so that the test requests built in testAllHosts report their
 * responses, timeouts and errors back to this screen.
 */
public class SelectHostScreen extends BaseActivity implements ResponseListener, DzhHeader.HeaderListener {

    private Button testButton;
    private TextView curNetTypeText;
    private TextView marketIpText;
    private TextView tradeIpText;
    private NoScrollListView listView;
    private Dialog progressDialog;
    /**
     * One handler per host, at the same index as the host list; created on the first test round
     * and reused by later rounds.
     */
    private ConnectionHandler[] connectionHandlers;
    /**
     * Used only for switching hosts; created on the first switch and reused, so its success
     * callback is installed once.
     */
    ConnectionHandler connectionHandler;
    private DzhHeader header;
    private List<HostEntry> hosts;
    private String[] hostNames;
    private AppConfig appConfig;
    /**
     * Time at which each host's connect was started; onConnected subtracts it to get the speed
     * text.
     */
    private long[] sendTimes;
    private HostAdapter adapter;
    /**
     * Per-row speed text, null until the first round; rebuilt empty at the start of each round, so
     * old results are not shown.
     */
    private String[] speeds;
    /**
     * Number of hosts finished in the running round; any nonzero value makes testAllHosts return
     * without starting a new round.
     */
    private int pendingCount;// 收到响应的数量
    /**
     * Row matching the current address, -1 before any match; findSelectedIndex leaves it unchanged
     * when no host matches.
     */
    private int selectedIndex = -1;// 当前选中
    /**
     * When false, getView shows the no-response text on every row whatever speeds holds.
     */
    private boolean netAvailable = true;
    private final String noResponseText = "站点未响应";


    @Override
    protected void init(Bundle savedInstanceState) {
        // loadHostData must run before refresh, because refresh uses the adapter, progress dialog,
        // appConfig and host list that it sets up.
        setContentView(R.layout.select_host_activity);
        testButton = (Button) findViewById(R.id.btn_test);
        listView = (NoScrollListView) findViewById(R.id.listView);
        header = (DzhHeader) findViewById(R.id.customHeader);
        header.setup(this, this);
        curNetTypeText = (TextView) findViewById(R.id.tvCurNetType);
        marketIpText = (TextView) findViewById(R.id.tvMarketIp);
        tradeIpText = (TextView) findViewById(R.id.tvTradeIp);

        testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        loadHostData();
        refresh();

        // 显示当前正在使用的ip
        showCurrentIps();

        // 网络监听
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // On each connectivity change only the network label is updated; hosts are not retested
        // until the user presses the test button.
        networkReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mobNetInfo = connectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiNetInfo = connectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if ((mobNetInfo == null || !mobNetInfo.isConnected())
                        && (wifiNetInfo == null || !wifiNetInfo.isConnected())) {// 既不是手机网络也不是wifi网络
                    curNetTypeText.setText("无网络");
                } else {
                    updateNetworkType();
                }
            }
        };
        registerReceiver(networkReceiver, filter);

        // Taps do nothing while offline or on the row already selected; with an active trade login
        // the switch first needs confirmation.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!NetworkManager.getInstance().isNetworkAvailable()) {
                    ToastMaker.showToast(SelectHostScreen.this, "请检查您的网络");
                    return;
                }
                if (selectedIndex == position) {
                    return;
                }
                if (TradeManager.isLoggedIn()) {
                    confirmSwitch(position);
                } else {
                    connectToHost(hosts.get(position));
                }
            }
        });
    }


    /**
     * Reads both addresses from AppConfig each time, so the labels show whatever the last switch
     * stored.
     */
    private void showCurrentIps() {
        final String marketIp = AppConfig.getInstance().getMarketAddress();// 行情
        final String tradeIp = AppConfig.getInstance().getTradeAddress();// 交易
        marketIpText.setText(maskIp(marketIp));
        tradeIpText.setText(maskIp(tradeIp));
    }

    private void resetIpDisplay() {
        marketIpText.setText("--");
        tradeIpText.setText("--");
    }

    /**
     * For an address shaped like a.b.c.d:port, splitting on ":" gives two parts, and the result is
     * "***.**.c.d" with the port dropped. With more than three colon parts the last two parts are
     * kept, joined by a dot.
     */
    private String maskIp(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return "--";
        }
        String[] parts = ip.split(":");
        // 多于3段视为IPv6地址
        if (parts.length > 3) {
            return "***.**.**.**.**.**." + parts[parts.length - 2] + "." + parts[parts.length - 1];
        }
        String[] ips = parts[0].split("\\.");
        return "***.**." + ips[2] + "." + ips[3];
    }


    // 刷新
    private void refresh() {
        // Offline, only the rows and the label change; the rows show the no-response text through
        // netAvailable.
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            netAvailable = false;
            adapter.notifyDataSetChanged();
            curNetTypeText.setText("无网络");
        } else {
            // The selection is found again before testing because a switch may have changed the
            // current address since the list was built.
            findSelectedIndex();
            netAvailable = true;
            testAllHosts();
            updateNetworkType();
        }
    }

    /**
     * A Wi-Fi link that is connected or still connecting counts as Wi-Fi. Otherwise the
     * phone-state permission is requested. Both grant and denial go through onGranted, so the
     * label is always set, with an unknown-network text when no carrier is found.
     */
    public void updateNetworkType() {
        if (isWifiConnected()) {
            curNetTypeText.setText("Wifi网络");
        } else {
            permissionUtil = new PermissionRequester(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    new PermissionRequester.Callback() {
                        @Override
                        public void onGranted(boolean alwaysDenied, int permissionId) {
                            String value = getCarrierName(SelectHostScreen.this);
                            if (value == null) {
                                value = "未知网络";
                            }
                            curNetTypeText.setText(value);
                        }

                        @Override
                        public void onDenied(List<String> deniedPermissions) {
                            onGranted(true, permissionUtil.requestCode);
                        }
                    }
            );
            permissionUtil.request();
        }
    }

    private boolean isWifiConnected() {
        ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetInfo != null) {
            NetworkInfo.State wifi = wifiNetInfo.getState();
            if (wifi != null && (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING)) {
                return true;
            }
        }
        return false;
    }

    //获取运营商名称  null未识别到运营商信息
    private String getCarrierName(Context ctx) {
        String CarrierName = null;
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            String IMSI = tm.getSubscriberId();
            if (IMSI == null) {
                if (TelephonyManager.SIM_STATE_READY == tm.getSimState()) {
                    String networkOperator = tm.getSimOperator();
                    if (networkOperator != null) {
                        if (networkOperator.equals("46000") || networkOperator.equals("46002") || networkOperator.equals("46007")) {
                            CarrierName = "移动网络";
                        } else if (networkOperator.equals("46001")) {
                            CarrierName = "联通网络";
                        } else if (networkOperator.equals("46003")) {
                            CarrierName = "电信网络";
                        }
                    }
                }
            } else {

                if (IMSI.startsWith("46000") || IMSI.startsWith("46002") || IMSI.startsWith("46007")) {
                    CarrierName = "移动网络";
                } else if (IMSI.startsWith("46001")) {
                    CarrierName = "联通网络";
                } else if (IMSI.startsWith("46003")) {
                    CarrierName = "电信网络";
                }
            }

        } catch (Exception e) {
            //应该记一个日志
            Functions.printException(e);
        }
        return CarrierName;
    }

    // 连接到一个服务器
    private void connectToHost(final HostEntry entry) {
        appConfig.prepareHostSwitch();

        RequestTask task = appConfig.createRequest(entry);
        Message uMsg = Message.obtain();
        uMsg.what = 0;
        // bindMessage gets the tag the task had before it is renamed on the next line, so the
        // bound message keeps the original tag.
        task.bindMessage(uMsg, task.getTag());
        task.setTag("change_host");  // 切换服务器
        if (connectionHandler == null) {
            // 建立连接
            connectionHandler = new ConnectionHandler(SelectHostScreen.this) {
                @Override
                protected void onConnectFailed(Exception e) {
                    // 连接失败
                    super.onConnectFailed(e);
                }
            };
            connectionHandler.setCallback(new ConnectionHandler.ResultCallback() {
                @Override
                public boolean onConnected(String host, int port) {
                    if (isFinishing()) {
                        return false;
                    }
                    //连接成功
                    ScrectScreen.currentAddress = host + (host.contains(":") ? "/" : ":") + port;
                    Message msg = Message.obtain();
                    msg.what = 2;
                    // The callback posts messages instead of touching views, so list and label
                    // updates happen in the handler.
                    handler.sendMessage(msg);// 更新列表选中状态
                    // 更新Ip显示
                    Message msg2 = Message.obtain();
                    msg2.what = 3;
                    handler.sendMessageDelayed(msg2, 300);
                    return true;
                }
            });
        }
        connectionHandler.setRequest(task);
        String[] sip = Functions.splitAddress(entry);
        connectionHandler.setAddress(sip[0].trim(), Integer.parseInt(sip[1].trim()));
        connectionHandler.connect();
        // 切换ip后，重置Ip数据
        resetIpDisplay();
    }

    // 测试所有地址
    public void testAllHosts() {
        if (pendingCount != 0) {
            return;
        }
        progressDialog.show();
        List<HostEntry> hList = appConfig.getHostList();
        sendTimes = new long[hList.size()];
        speeds = new String[hList.size()];
        if (connectionHandlers == null) {
            // The handler array is sized from the host list of the first round and then reused.
            connectionHandlers = new ConnectionHandler[hList.size()];
            for (int i = 0; i < hList.size(); i++) {
                connectionHandlers[i] = new ConnectionHandler(SelectHostScreen.this) {
                    @Override
                    protected void onConnectFailed(Exception e) {
                        super.onConnectFailed(e);
                    }
                };
                connectionHandlers[i].setCallback(new ConnectionHandler.ResultCallback() {
                    @Override
                    public boolean onConnected(String host, int port) {
                        if (isFinishing()) {
                            return false;
                        }
                        //连接成功
                        int size = connectionHandlers.length;
                        for (int j = 0; j < size; j++) {
                            ConnectionHandler handler = connectionHandlers[j];
                            // A callback does not know its own index, so the row is found by
                            // matching host and port against every handler.
                            if (handler.host.equals(host) && handler.port == port) {
                                // This measures connect time only. The later response, timeout or
                                // error is what onHostTested counts.
                                speeds[j] = (System.currentTimeMillis() - sendTimes[j]) + "ms";
                                // 更新测试速度
                                Message msg = Message.obtain();
                                msg.what = 1;
                                msg.obj = j + "," + speeds[j];
                                SelectHostScreen.this.handler.sendMessage(msg);
                                break;
                            }
                        }
                        return true;
                    }
                });
            }
        }
        // 发送请求
        for (int i = 0; i < hList.size(); i++) {
            RequestTask task = appConfig.createRequest(hList.get(i));
            task.setResponseListener(this);
            task.setTag(hList.get(i).address.trim());
            connectionHandlers[i].setRequest(task);
        }
        // 建立连接
        for (int i = 0; i < hList.size(); i++) {
            String[] sip = Functions.splitAddress(hList.get(i));
            connectionHandlers[i].setAddress(sip[0].trim(), Integer.parseInt(sip[1].trim()));
            connectionHandlers[i].connect();

            // The start time is recorded after connect() returns, and the speed is measured from
            // that point.
            sendTimes[i] = System.currentTimeMillis();
        }
    }


    /**
     * Builds the dialog and adapter that refresh needs. hosts and appConfig both come from
     * AppConfig.getInstance().
     */
    private void loadHostData() {
        hosts = AppConfig.getInstance().getHostList();
        hostNames = DispatchManager.getInstance().getDispatchNames();
        progressDialog = DialogFactory.createDialog(this, DialogFactory.DialogStyle.COMMON);
        progressDialog.setCanceledOnTouchOutside(false);
        findSelectedIndex();
        adapter = new HostAdapter(this);
        listView.setAdapter(adapter);
        appConfig = AppConfig.getInstance();
    }

    /**
     * Compares the stored current address with each trimmed host address; the first match wins.
     */
    private void findSelectedIndex() {
        for (int i = 0; i < hosts.size(); i++) {
            if (ScrectScreen.currentAddress != null && ScrectScreen.currentAddress.equals(hosts.get(i).address.trim())) {
                selectedIndex = i;
                break;
            }
        }
    }

    /**
     * Confirming logs out of trade and clears its state before connecting. Cancel has no listener
     * and changes nothing.
     */
    private void confirmSwitch(final int index) {
        BaseDialog dialog = new BaseDialog();
        dialog.setTitle(getString(R.string.warn));
        dialog.setContentText("您已登录交易，切换站点会退出交易，确认切换站点？");
        dialog.setRightButton(getString(R.string.confirm), new BaseDialog.DialogListener() {

            @Override
            public void onListener() {
                TradeManager.logout();
                TradeManager.clear();
                connectToHost(hosts.get(index));
            }
        });
        dialog.setLeftButton(getString(R.string.cancel), null);
        dialog.showInActivity(this);
    }

    /**
     * Unregisters the receiver registered in init and dismisses the dialog so neither outlives the
     * screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
    }

    /**
     * A timeout marks the row as not responding and still counts toward ending the round.
     */
    @Override
    public void handleTimeout(Request request) {
        super.handleTimeout(request);
        if (isFinishing()) {
            return;
        }
        markHostFailed(request);
        onHostTested();
    }

    /**
     * The request address is split on ":" into host and port. For "h:80" the host is "h" and the
     * port 80, and the handler with the same pair gets the no-response text.
     */
    private void markHostFailed(Request request) {
        String urlhost[] = request.getAddress().toString().split(":");
        int size = connectionHandlers.length;
        for (int j = 0; j < size; j++) {
            ConnectionHandler handler = connectionHandlers[j];
            if (handler.host.equals(urlhost[0]) && handler.port == Integer.valueOf(urlhost[1])) {
                speeds[j] = noResponseText;// 标示站点未响应
                // 更新测试速度
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = j + "," + speeds[j];
                this.handler.sendMessage(msg);
                break;
            }
        }
    }

    /**
     * A response only counts toward the round; the row keeps the time written by onConnected.
     */
    @Override
    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        if (isFinishing()) {
            return;
        }
        onHostTested();
    }

    /**
     * A network error is handled the same way as a timeout: the row is marked and the host is
     * counted.
     */
    @Override
    public void netException(Request request, Exception e) {
        super.netException(request, e);
        if (isFinishing()) {
            return;
        }
        markHostFailed(request);
        onHostTested();
    }

    /**
     * This counts timeouts, network errors and responses alike. When the count reaches the host
     * count the round is over. The count returns to zero, and the progress dialog is dismissed
     * if it was still showing.
     */
    private void onHostTested() {
        pendingCount++;
        if (pendingCount == hosts.size()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            pendingCount = 0;
        }
    }

    @Override
    public void getTitle(DzhHeader header) {

    }



    private BroadcastReceiver networkReceiver = null;

    /**
     * Message 1 carries "index,text"; for "2,35ms" row 2 shows "35ms". Message 2 recomputes the
     * selection and redraws the list. Message 3 redraws the masked addresses.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String[] sss = ((String) msg.obj).split(",");
                    adapter.setSpeedText(Integer.valueOf(sss[0]), sss[1]);
                    break;
                case 2:
                    findSelectedIndex();
                    adapter.notifyDataSetChanged();
                    break;
                case 3:
                    showCurrentIps();
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public void createTitleObj(Context context, final DzhHeader.TitleConfig config) {
        // The style value is passed to DzhHeader unchanged.
        config.style = 0x1128;
        config.title = "站点选择";
        config.listener = new DzhHeader.ChildClickListener() {

            @Override
            public boolean OnChildClick(View view) {
                // A view tagged 0 closes the screen. Every click returns true, so no click is
                // passed on.
                if ((Integer) view.getTag() == 0) {
                    finish();
                }
                return true;
            }
        };
    }

    @Override
    protected void changeLookFace(ThemeMode mode) {
        super.changeLookFace(mode);
        header.changeLookFace();
    }

    /**
     * Rows are drawn from the screen's hosts, hostNames, speeds, netAvailable and selectedIndex;
     * getItem and getItemId carry no data.
     */
    private class HostAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public HostAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return hosts.size();
        }


        // 更新速度数据
        public void setSpeedText(int index, String t) {

            // Only a row on screen is redrawn here. With first visible position 3, index 5 is
            // child 2. Rows off screen pick up the value from speeds in their next getView.
            int first = listView.getFirstVisiblePosition();
            int last = listView.getLastVisiblePosition();
            if (index >= first && index <= last) {
                HostViewHolder holder = (HostViewHolder) listView.getChildAt(index - first).getTag();
                holder.speedText.setText(t);
            }
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HostViewHolder holder;
            View view;
            if (convertView == null) {
                holder = new HostViewHolder();
                view = inflater.inflate(R.layout.select_host_item, null);
                holder.nameText = (TextView) view.findViewById(R.id.tv_host);
                holder.speedText = (TextView) view.findViewById(R.id.tv_speed);
                holder.stateIcon = (ImageView) view.findViewById(R.id.img_state);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (HostViewHolder) view.getTag();
            }

            // Names are used only when their count equals the host count. With three hosts and two
            // names, the rows read "主站1" to "主站3".
            if (hostNames == null || hostNames.length != hosts.size()) {
                holder.nameText.setText("主站" + (position + 1));
            } else {
                holder.nameText.setText(hostNames[position].trim());
            }
            if (netAvailable) {
                // Before the first round speeds is null and the speed text is left as it is; a
                // reused view can therefore keep text from another row.
                if (speeds != null && speeds.length > 0) {
                    holder.speedText.setText(speeds[position]);
                }
            } else {
                holder.speedText.setText(noResponseText);
            }
            // Only the row at selectedIndex shows the state icon; -1 hides it on every row.
            if (position == selectedIndex) {
                holder.stateIcon.setVisibility(View.VISIBLE);
            } else {
                holder.stateIcon.setVisibility(View.GONE);
            }
            return view;
        }
    }

    private class HostViewHolder {
        TextView nameText;
        TextView speedText;
        ImageView stateIcon;
    }
}
