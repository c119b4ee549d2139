/*
 * Routes app audio either to a bound music-player service through FmPlayer or to a live audio room
 * run by an SDK, and keeps one play state that listeners observe. startLive initializes the SDK
 * controls and posts message 320, and the Handler then steps through it: start or restart the SDK
 * context, enter the room (321) under a 30-second timeout (322), then join the message group and
 * log in (339/323). Every failure path ends in exitRoom plus sendStoppedBroadcast, which sets the
 * state to IDLE. playInRoom queues its request until the service is bound, then plays through
 * FmPlayer and leaves any live room. setPlayState times each PLAYING interval and fans changes out
 * to every listener.
 */
package com.pelnotra;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.push.ActivityTracker;
import com.android.dazhihui.service.IMusicService;
import com.android.dazhihui.util.Functions;
import com.tencent.TIMCallBack;
import com.tencent.avsdk.LiveVideoInfo;
import com.tencent.avsdk.Model.CustomRspMsgVo;
import com.tencent.avsdk.UserInfo;
import com.tencent.avsdk.UserilvbManager;
import com.tencent.avsdk.Util;
import com.tencent.avsdk.control.AVRoomControl;
import com.tencent.avsdk.control.MessageControl;
import com.tencent.avsdk.control.QavsdkControl;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton. Its Handler is built without a Looper argument, so it uses the looper of whichever
 * thread first calls getInstance.
 */
public class FMAudioManager {
	/**
	 * isPlaying treats both PLAYING and LOADING as active.
	 */
	public static int STATE_PLAYING = 1;
	public static int STATE_PAUSED = 2;
	public static int STATE_IDLE = 0;
	public static int STATE_LOADING = 3;
	private static FMAudioManager instance;

	public interface UpdateListener {
		void onUpdate();

	}

	private PlayStateListener stateListener;
	private boolean stateSuspended;

	public interface PlayStateListener {
		void onStateChanged(boolean isSuspend, int state);
	}

	/**
	 * Holds the uptime at which the state last became PLAYING; zero means no interval is open, and
	 * reportPlayTime resets it to zero.
	 */
	private long playStartTime;
	private String account;
	LiveVideoInfo liveVideoInfo;
	private AVRoomControl roomControl;
	private QavsdkControl avControl;
	private UserInfo userInfo;
	private MessageControl messageControl;
	/**
	 * A value of zero makes step 321 fail through message 349 with its own text.
	 */
	private int roomId;
	/**
	 * Holds the result of startContext; the 349 branch reads it to pick the toast text.
	 */
	private int loginErrorCode = 0;

	private String groupId;
	/**
	 * Selects both the statistics counter used for clicks and whether stateListener sees the real
	 * state.
	 */
	private FmSource source = FmSource.FROM_WEB;

	public FmSource getSource() {
		return source;
	}

	private int playState = STATE_IDLE;// 现在的播放状态!
	/**
	 * Play durations are recorded only while this is not -1.
	 */
	private int currentFmId = -1;// 当前播放的FM的Id，用来统计点击次数
	UpdateListener updateListener;

	public enum FmSource {
		FROM_WEB, FROM_SPECIAL, FROM_NOTICE
	}

	public interface FmListener {
		void onChanged();
	}

	/**
	 * Created on first addListener; duplicates are allowed and null entries are skipped when
	 * notifying.
	 */
	private List<FmListener> listeners;
	/**
	 * 直播SDK各步骤的消息处理Handler
	 * */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			// 启动SDK请求
			if (msg.what == 320) {
				Functions.logDebug("ilvb", "FMAudoModelManager SDK_PROCESS_1_START_CONTEXT_REQUEST");
				// Dropping queued copies keeps the delayed retries from stacking into several
				// parallel passes.
				handler.removeMessages(320);

				String account = UserilvbManager.getInstance().getUserName();
				String token = UserilvbManager.getInstance().getToken();
				String name = UserilvbManager.getInstance().getNickName();
				if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(token)) {
					Functions.logDebug("ilvb", "FMAudoModelManager SDK_PROCESS_1_START_CONTEXT_REQUEST" + " userName=" + account
							+ " nickName=" + name + " userSig=" + token);

					boolean isUserIdChange = false; // 是否用户修改了
					// Compares against the values stored on the previous pass; userInfo must have
					// been set by initSdk before this runs.
					if (account.equals(userInfo.getUserPhone()) && token.equals(userInfo.getUsersig())) {
						isUserIdChange = false;
					} else {
						isUserIdChange = true;
					}

					userInfo.setUserPhone(account);
					userInfo.setUsersig(token);

					userInfo.setUserName(name);
					String imageUrl = UserManager.getInstance().getUserImgUrl();
					userInfo.setHeadImagePath(imageUrl);

					// With no context yet, a nonzero startContext result is raised as 349 with the
					// code in arg1; a zero result waits for the SDK to report back through this
					// handler.
					if (!avControl.hasAVContext()) {
						Functions.logDebug("ilvb", "FMAudoModelManager 启动SDK系统" + " phone=" + userInfo.getUserPhone() + "  Usersig="
								+ userInfo.getUsersig());

						loginErrorCode = avControl.startContext(userInfo.getUserPhone(), userInfo.getUsersig());
						if (loginErrorCode != 0) {
							Log.e("ilvb", "FMAudoModelManager 启动SDK系统错误" + " mLoginErrorCode " + "  " + loginErrorCode);
							Message loginErrorMessage = handler.obtainMessage(349);
							loginErrorMessage.arg1 = loginErrorCode;
							loginErrorMessage.sendToTarget();
						} else {
							Functions.logDebug("ilvb", "FMAudoModelManager 启动SDK系统... 请等待返回结果");
						}
					} else {
						String mCurUserId = avControl.getAVContextUser();
						String mCurRoomUserSig = avControl.getAVContextUserSig();
						boolean isSDKStart = true;
						// Example: the context runs as user "A" while the current account is "B",
						// so isSDKStart becomes false and the context is restarted.
						if (TextUtils.isEmpty(mCurUserId) || !mCurUserId.equals(userInfo.getUserPhone())) {
							isSDKStart = false;
						}

						if (TextUtils.isEmpty(mCurRoomUserSig) || !mCurRoomUserSig.equals(userInfo.getUsersig())) {
							isSDKStart = false;
						}

						if (isUserIdChange || (!isSDKStart)) {
							Log.i("ilvb", "FMAudoModelManager SDK系统上次已经启动 " + "强制要求 重启SDK系统......");
							if (messageControl != null) {
								messageControl.destroy();
								messageControl = null;
							}

							if (roomControl.getmRoomState() != AVRoomControl.RoomState.ROOM_EXIT_OK) {
								roomControl.exitRoom();
							}

							// After stopContext, 320 is re-posted in 1000 ms so the next pass
							// finds no context and starts a fresh one.
							avControl.stopContext();
							handler.sendEmptyMessageDelayed(320, 1000);
						} else {
							// user没有变化
							// 处理上次房间没有退出来问题
							if (roomControl.getmRoomState() != AVRoomControl.RoomState.ROOM_EXIT_OK) {
								Log.i("ilvb", "FMAudoModelManager SDK系统上次已经启动 " + "user 没有变化 但是上次房间没有退出");
								roomControl.exitRoom();
								handler.sendEmptyMessageDelayed(320, 1000);
							} else {
								// 上次房间和user都没有变化，进行下一步
								Log.i("ilvb", "FMAudoModelManager SDK系统上次已经启动 user 没有变化 next enter room");
								handler.sendEmptyMessage(321);
							}
						}
					}
				} else {
					// Missing credentials only get logged, so the state stays LOADING until
					// something else changes it.
					if (TextUtils.isEmpty(account)) {
						Log.e("ilvb", "FMAudoModelManager ilvb account为空");
					} else {
						Log.e("ilvb", "FMAudoModelManager ilvb token 为空");
					}
				}
			}
			// 启动SDK出错
			else if (msg.what == 349) {
				// Text precedence: the timeout text by default, the other-device text when
				// loginErrorCode is 6208, and any non-empty String in obj overrides both (the
				// zero-roomId path uses this).
				Functions.logDebug("ilvb", "FMAudoModelManager mHandler SDK_PROCESS_1_START_CONTEXT_ERROR");
				handler.removeMessages(349);

				String showInfo = "进入直播超时，请退出后重新进入!";
				if (loginErrorCode == 6208) {
					showInfo = "您的账号先前在另一设备登录过，请确认后重新进入!";
				}

				if (msg.obj != null && msg.obj instanceof String) {
					String message = (String) msg.obj;
					if (!TextUtils.isEmpty(message)) {
						showInfo = message;
					}
				}
				Functions.logDebug("ilvb", showInfo);
				Toast.makeText(DzhApplication.getInstance(), showInfo, Toast.LENGTH_SHORT).show();
				// Leaves the room, then broadcasts the stop and sets IDLE.
				exitRoom();

				sendStoppedBroadcast();
			}
			// 进入房间请求
			else if (msg.what == 321) {
				// Step 321 waits for a previous room to exit by re-posting itself every 1000 ms;
				// without network it re-posts every 5000 ms until stopLive removes it.
				Functions.logDebug("ilvb", "FMAudoModelManager SDK_PROCESS_2_ENTER_ROOM_REQUEST");
				handler.removeMessages(321);
				if (roomControl.getmRoomState() != AVRoomControl.RoomState.ROOM_EXIT_OK) {
					Log.i("ilvb", "FMAudoModelManager 上次房间没有退出 等待上次房间退出成功再进");
					roomControl.exitRoom();
					handler.sendEmptyMessageDelayed(321, 1000);
				} else {
					if (NetworkManager.getInstance().isNetworkAvailable()) {
						if (roomId != 0) {
							Functions.logDebug("ilvb", "FMAudoModelManager 正在进入直播中..." +"  roomid=" + roomId + " mGroupId=" + groupId);
							roomControl.enterRoom(roomId);
							// Arms the 30-second enter timeout, which the 339 branch cancels.
							handler.sendEmptyMessageDelayed(322, 30000);
						} else {
							Message enterRoomErrorMessage = handler.obtainMessage(349);
							enterRoomErrorMessage.obj = "进入直播间房间号为空, 请退出重进!";
							enterRoomErrorMessage.sendToTarget();
						}
					} else {
						Log.e("ilvb", "没有网络");
						handler.sendEmptyMessageDelayed(321, 5000);
					}

				}
			}
			// 进入房间超时
			else if (msg.what == 322) {
				handler.removeMessages(322);
				Log.e("ilvb", "FMAudoModelManager mHandler SDK_PROCESS_2_ENTER_ROOM_TIMEOUT" + ", 进入房间超时!");
				exitRoom();

				sendStoppedBroadcast();
			}
			// 进入房间返回(339)，或直接请求进入消息系统(323)
			else if (msg.what == 339 || msg.what == 323) {
				if (msg.what == 339) {
					handler.removeMessages(322);

					// Puts the room audio in silent mode when it arrives in the normal state.
					if (AVRoomControl.getInstance().getAudioState() == AVRoomControl.AudioState.AUDIO_NORMAL) {
						AVRoomControl.getInstance().setAudioSilent();
					}

					int errorCode = msg.arg1;
					if (errorCode == 0) {
						Functions.logDebug("ilvb", "FMAudoModelManager mHandler 进入房间成功");
					} else {
						Log.e("ilvb", "FMAudoModelManager mHandler 进入房间失败" + " ErrorCode=" + errorCode);
						exitRoom();

						sendStoppedBroadcast();
						return false;
					}
				}

				// 第三步进入消息系统
				handler.removeMessages(323);
				Functions.logDebug("ilvb", "FMAudoModelManager mHandler SDK_PROCESS_3_JOIN_MSG_GROUP_REQUEST");
				handler.sendEmptyMessageDelayed(334, 1000);
				if (messageControl != null) {
					messageControl.destroy();
					messageControl = null;
				}
				// Any earlier message control is destroyed first, then the shared instance is
				// re-initialized with this handler and groupId.
				messageControl = MessageControl.getInstance();
				messageControl.init(handler, groupId);
				messageControl.initJoinGroup(new TIMCallBack() {
					@Override
					public void onError(int i, String s) {
						// Error code 10013 is handled like success and goes on to the login; any
						// other error leaves the room and stops.
						if (i == 10013) {
							Functions.logDebug("ilvb", "initJoinGroup onSuccess" + " i=" + i + " " + s);

							messageControl.sendLogin(loginListener);
						} else {
							Log.e("ilvb", "进入聊天失败:" + i + " " + s);
							exitRoom();

							sendStoppedBroadcast();
						}
					}

					@Override
					public void onSuccess() {
						Functions.logDebug("ilvb", "initJoinGroup onSuccess");

						messageControl.sendLogin(loginListener);
					}
				});
				// Updates the network type right after the join starts.
				handler.sendEmptyMessage(335);
			}
			// 更新网络类型
			else if (msg.what == 335) {
				handler.removeMessages(335);

				// The network type is only read when an activity is being tracked, because Util
				// needs a context.
				if (ActivityTracker.getInstance().getCurrentActivity() != null) {
					int netType = Util.getNetWorkType(ActivityTracker.getInstance().getCurrentActivity());
					Functions.logDebug("ilvb",
							"FMAudoModelManager mHandler {NETTYPE_WIFI = 2" + " NETTYPE_3G = 3" + " NETTYPE_2G = 4"
									+ " NETTYPE_4G = 5} netType=" + " " + netType);
					if (roomControl != null) {
						roomControl.setNetType(netType);
					}
				}
			}
			// 账号在另一设备登录
			else if (msg.what == 290) {
				// The dialog cannot be cancelled, so only its button exits and stops; if no
				// activity is tracked, nothing happens.
				if (ActivityTracker.getInstance().getCurrentActivity() != null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ActivityTracker.getInstance().getCurrentActivity(), R.style.dialog);
					builder.setMessage("您的账号在另一设备登录，请确认后重新进入!");
					builder.setCancelable(false);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							exitRoom();

							sendStoppedBroadcast();
						}
					});
					builder.show();
				}
			}
			// 被踢出房间
			else if (msg.what == 284) {
				// Text precedence: the default kick text, then the string form of obj when it is
				// non-empty, and arg1 equal to 10 overrides both.
				String showInfo = "你已经被踢出房间!";
				if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
					showInfo = msg.obj.toString();
				}

				if (msg.arg1 == 10) {
					showInfo = "你被禁止加入该房间";
				}

				if (ActivityTracker.getInstance().getCurrentActivity() != null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ActivityTracker.getInstance().getCurrentActivity(), R.style.dialog);
					builder.setMessage(showInfo);
					builder.setCancelable(false);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							exitRoom();

							sendStoppedBroadcast();
						}
					});
					builder.show();
				}
			}
			// 退出房间并停止播放
			else if (msg.what == 263) {
				// Message 263 exits and stops right away, with no dialog.
				exitRoom();

				sendStoppedBroadcast();
			}
			// 发送ping
			else if (msg.what == 258) {
				// The ping goes out only while a message control exists.
				Functions.logDebug("ilvb", "handler SENDPING " + String.valueOf(messageControl));
				if (messageControl != null) {
					messageControl.sendPing();

				}
			}
			return false;
		}
	});
	/**
	 * 登录群通知监听器
	 * */
	MessageControl.OnLoginLinstener loginListener = new MessageControl.OnLoginLinstener() {
		@Override
		public void login(CustomRspMsgVo.LoginRsp rsp, boolean isError, String errString) {

			Functions.logDebug("ilvb", "LoginControl OnLoginLinstener isError=" + isError);
			if (isError) {
				Functions.logDebug("ilvb", "FMAudoModelManager 登录消息系统失败");
				return;
			}
			if (rsp.Result.equals("0")) {
				Functions.logDebug("ilvb", "FMAudoModelManager 允许免费登录");
			} else if (rsp.Result.equals("1")) {
				Functions.logDebug("ilvb", "FMAudoModelManager 收费登录");
			} else if (rsp.Result.equals("2")) {
				Functions.logDebug("ilvb", "FMAudoModelManager 该房间人数已满！ 禁止登录");
			} else if (rsp.Result.equals("3")) {
				Functions.logDebug("ilvb", "FMAudoModelManager 禁止登陆，页面跳转");
			}
		}
	};
	private ServiceConnection serviceConnection;
	private FmPlayer.ServiceBinding serviceBinding;
	private String pendingName;
	private int pendingRoomId;
	private String pendingExtra;
	private String tag;
	private boolean suspended;
	private FMAudioManager() {
		playState = STATE_IDLE;
		suspended = false;
		currentFmId = -1;
	}

	/**
	 * Lazily creates the one instance, with a lock around a second null check.
	 */
	public static FMAudioManager getInstance() {
		if (instance == null) {
			synchronized (FMAudioManager.class) {
				if (instance == null) {
					instance = new FMAudioManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Binds the SDK singletons to this handler so that their callbacks arrive as the messages
	 * handled above; must run before 320 is posted.
	 */
	private void initSdk() {
		roomControl = AVRoomControl.getInstance().init(handler);// 房间控制类
		roomControl.setAudioCat(2);
		avControl = QavsdkControl.getInstance().init(handler);// sdk开关控制
		userInfo = UserInfo.getInstance();// 用户信息获取
		userInfo.setIsCreater(false);

	}


	/**
	 * Detaches the context from the handler and drops all references, after which exitRoom falls
	 * back to the AVRoomControl singleton.
	 */
	private void releaseSdk() {
		if (avControl != null) {
			avControl.init(null);
		}

		roomControl = null;
		avControl = null;
		userInfo = null;
		messageControl = null;

	}

	/**
	 * Binds only when there is no binding yet. On connect it publishes the service to
	 * FmPlayer.service and replays a stored playInRoom request if a name was saved.
	 */
	public void bindService() {
		if (serviceBinding == null) {
			serviceConnection = new ServiceConnection() {

				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					FmPlayer.service = IMusicService.Stub.asInterface(service);
					if (!TextUtils.isEmpty(pendingName)) {
						playInRoom(pendingName, pendingRoomId, pendingExtra);
					}
				}

				@Override
				public void onServiceDisconnected(ComponentName name) {
					FmPlayer.service = null;
				}
			};

			serviceBinding = FmPlayer.bind(DzhApplication.getInstance(), serviceConnection);
		}
	}

	/**
	 * Stops the player and any live session before unbinding; returns whether a binding existed.
	 */
	public boolean unbindService() {
		if (serviceBinding != null) {
			stopPlayerAndLeave();
			FmPlayer.unbind(serviceBinding);
			serviceBinding = null;
			return true;
		}
		return false;
	}

	/**
	 * The order matters: leave any old room, re-init the SDK, store the room and group ids, post
	 * 320, show LOADING, then stop FmPlayer so that only the live audio is heard.
	 */
	public void startLive(String account, int liveRoomId, String userName, String userSig, String groupId, String ilvbBackImgUrl, int ilvbSoundMode, int currentLiveId) {
		currentFmId = currentLiveId;
		exitRoom();// 先退出一次。
		// 每次开始直播的时候，都要去初始化、destroy--->sdk控制类。
		initSdk();
		UserilvbManager.getInstance().setIlvbSoundMode(liveRoomId, userName, userSig, groupId, ilvbBackImgUrl, ilvbSoundMode);
		this.account = account;
		roomId = liveRoomId;
		this.groupId = groupId;
//		允许播放
		handler.sendEmptyMessage(320);
		setPlayState(STATE_LOADING);
		UserilvbManager.getInstance().clearIlvbOnlySound();
		FmPlayer.stop();			//停止其他声音的播放
	}

	/**
	 * Removing messages 320 to 323 halts the retry loops before the room is left and the SDK
	 * released; LOADING falls back to IDLE, while PLAYING and PAUSED are left unchanged.
	 */
	public void stopLive() {
		handler.removeMessages(320);
		handler.removeMessages(321);
		handler.removeMessages(322);
		handler.removeMessages(323);
		exitRoom();// 退出当前直播间
		releaseSdk();
		if (playState == STATE_LOADING) {
			setPlayState(STATE_IDLE);
		}
	}

	public void setSuspended(boolean suspended) {
		this.suspended = suspended;
		notifyListeners();
	}

	public boolean isSuspended() {
		return suspended;
	}

	/**
	 * Setting a tag also makes sure the service is bound.
	 */
	public void setTag(String tag) {
		this.tag = tag;
		bindService();
	}

	public String getTag() {
		return tag;
	}


	/**
	 * Example: the state becomes PLAYING at uptime 1000 and PAUSED at 4000, so 3000 ms is added
	 * under currentFmId. Entering PLAYING while an interval is open reports that interval first.
	 * Every call clears the pending request.
	 */
	private void setPlayState(int state) {
		if (state == STATE_PLAYING) {
			if (playStartTime != 0) {
				reportPlayTime();
			}
			playStartTime = SystemClock.uptimeMillis();
		}
		if (playState == STATE_PLAYING && state != STATE_PLAYING) {
			reportPlayTime();
		}
		playState = state;
		notifyListeners();
		clearPending();
	}

	public int getCurrentFmId() {
		return currentFmId;
	}


	private void clearPending() {
		pendingName = null;
		pendingExtra = null;
		pendingRoomId = -1;
	}

	/**
	 * Stops current playback first when it belongs to another source, then marks the source as
	 * web.
	 */
	public void playFromWeb(String name, int roomId, String extra) {
		if (FmPlayer.isPlaying() && source != FmSource.FROM_WEB) {
			FmPlayer.stop();
		}
		source = FmSource.FROM_WEB;
		playInRoom(name, roomId, extra);
	}

	/**
	 * Without a binding, the request is stored and replayed from onServiceConnected. Once bound,
	 * it counts a click under the source's counter id, starts a new stream only when the name
	 * differs, and resumes when the same name is paused. name must be non-null.
	 */
	public void playInRoom(String name, int roomId, String extra) {
		if (serviceBinding == null) {
			pendingName = name;
			pendingExtra = extra;
			pendingRoomId = roomId;
			bindService();
			return;
		}
		// 统计fm点击！
		if (source == FmSource.FROM_NOTICE) {
			Functions.statisticsCount(String.valueOf(roomId), 20388);
		} else if (source == FmSource.FROM_SPECIAL) {
			Functions.statisticsCount(String.valueOf(roomId), 20387);
		} else if (source == FmSource.FROM_WEB) {
			Functions.statisticsCount(String.valueOf(roomId), 20386);
		}

		clearPending();
		if (!name.equals(FmPlayer.getPlayingName())) {
			FmPlayer.play(name, extra);
		} else if (!FmPlayer.isPlaying()) {
			FmPlayer.play();
		}
		// Runs before currentFmId changes, so any open interval is charged to the previous id.
		reportPlayTime();
		currentFmId = roomId;
		UserilvbManager.getInstance().clearIlvbOnlySound();		//声音播放之后 清空语视频播放数据;
		exitRoom();	//退出语视频房间;
	}

	/**
	 * Example: start 10000, now 12500, so 2500 ms is added for the current id; nothing is added
	 * when the id is -1 or the duration is zero, yet the start is still reset.
	 */
	private void reportPlayTime() {
		if (playStartTime > 0) {
			long duration = SystemClock.uptimeMillis() - playStartTime;
			if (duration > 0 && currentFmId != -1) {
				AppConfig.getInstance().addFmPlayDuration(String.valueOf(currentFmId), duration);
			}
			playStartTime = 0;
		}
	}

	public void pause() {
		FmPlayer.pause();
	}

	/**
	 * Counts a click only when playback starts, using the current id and the source's counter.
	 */
	public void playOrPause(Context context) {

		Functions.logDebug("mediaPlayer", "FMAudoModelManager  playOrPauseFM");
		if (FmPlayer.isPlaying()) {
			FmPlayer.pause();
		} else {
			// 统计fm点击！
			if (source == FmSource.FROM_NOTICE) {
				Functions.statisticsCount(String.valueOf(currentFmId), 20388);
			} else if (source == FmSource.FROM_SPECIAL) {
				Functions.statisticsCount(String.valueOf(currentFmId), 20387);
			} else if (source == FmSource.FROM_WEB) {
				Functions.statisticsCount(String.valueOf(currentFmId), 20386);
			}
			FmPlayer.play();
		}
	}

	private void stopPlayerAndLeave() {
		FmPlayer.stop();
		stopLive();
	}

	/**
	 * Notifies the FmListeners in insertion order, then stateListener, then updateListener. The
	 * size is read once before the loop.
	 */
	public void notifyListeners() {
		Functions.logDebug("ilvb", "FMAudoModelManager updateFMPlayState");
		if (listeners != null) {
			int len = listeners.size();
			for (int i = 0; i < len; i++) {
				FmListener listener = listeners.get(i);
				if (listener != null) {
					listener.onChanged();
				}
			}
		}
		notifyStateListener();
		if (updateListener != null) {
			updateListener.onUpdate();
		}
	}

	public int getPlayState() {
		return playState;
	}

	public boolean isPlaying() {
		return playState == STATE_PLAYING || playState == STATE_LOADING;
	}


	public void addListener(FmListener listener) {
		if (listeners == null) {
			listeners = new ArrayList<FmListener>();
		}
		listeners.add(listener);
	}

	public void setLiveVideoInfo(LiveVideoInfo liveVideoInfo) {
		this.liveVideoInfo = liveVideoInfo;
	}

	public LiveVideoInfo getLiveVideoInfo() {
		return liveVideoInfo;
	}

	public void setIdle() {
		setPlayState(STATE_IDLE);
	}

	/**
	 * Only PLAYING moves to PAUSED here, whereas pausePlayback pauses from any state.
	 */
	public void pauseIfPlaying() {
		if (playState == STATE_PLAYING) {
			setPlayState(STATE_PAUSED);
		}
	}
	public void pausePlayback(){
		setPlayState(STATE_PAUSED);
	}

	/**
	 * setPlayState reports time under the old id before the id is cleared.
	 */
	public void reset() {
		setPlayState(STATE_IDLE);
		currentFmId = -1;
	}

	public void resume() {
		setPlayState(STATE_PLAYING);
	}

	/**
	 * Sends the app's MUSIC broadcast with status 5, then sets IDLE, which also closes any timed
	 * interval.
	 */
	private void sendStoppedBroadcast() {
		Intent intent = new Intent("com.android.dazhihui.MUSIC");
		intent.putExtra("status", 5);
		DzhApplication.getInstance().sendBroadcast(intent);
		setPlayState(STATE_IDLE);
	}


	/**
	 * 退出房间
	 */
	private void exitRoom() {
		// A room that has not exited is exited and its reference dropped; when the reference is
		// already null, the singleton is told to exit instead. The message control is destroyed
		// either way.
		Functions.logDebug("ilvb", "exitRoom");
		if (roomControl != null && roomControl.getmRoomState() != AVRoomControl.RoomState.ROOM_EXIT_OK) {
			roomControl.exitRoom();
			roomControl = null;
		} else if (roomControl == null) {
			AVRoomControl.getInstance().exitRoom();
		}

		if (messageControl != null) {
			messageControl.destroy();
			messageControl = null;
		}
	}

	/**
	 * Only the SPECIAL source passes the real playState; every other source reports IDLE.
	 */
	private void notifyStateListener() {
		if (stateListener != null) {
			if (source == FmSource.FROM_SPECIAL) {
				stateListener.onStateChanged(stateSuspended, playState);
			} else {
				stateListener.onStateChanged(stateSuspended, FMAudioManager.STATE_IDLE);
			}
		}
	}

}
