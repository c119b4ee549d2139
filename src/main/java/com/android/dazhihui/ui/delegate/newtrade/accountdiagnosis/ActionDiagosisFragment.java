package com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.widget.RadoView;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.util.Functions;

import java.util.LinkedHashMap;

/**
 * 行为诊断
 * 
 */
public class ActionDiagosisFragment extends DelegateBaseFragment{
	private View rootView = null;
	private RadoView radarView;
	private RatingBar ratingBar;
	private TextView monthScoreText,threeMonthScoreText;
	private TextView[] itemTexts = new TextView[5];
	
	private TradeRequest2 diagnosisRequest = null;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.action_diagosis_fragment, container, false);
		
		findViews();
		setupListeners();
		setupData();
		requestData();
		return rootView;
	}

	@Override
	public void show() {
		super.show();
		if (!isAdded()) {
			return;
		}
		requestData();

	}


	/**
	 * 查找view
	 */
	private void findViews(){
		radarView = (RadoView) rootView.findViewById(R.id.radio);
		ratingBar = (RatingBar) rootView.findViewById(R.id.rating);
		monthScoreText = (TextView) rootView.findViewById(R.id.tv_month_tc);
		threeMonthScoreText = (TextView) rootView.findViewById(R.id.tv_3month_tc);
		itemTexts[0] = (TextView) rootView.findViewById(R.id.tv_td1);
		itemTexts[1] = (TextView) rootView.findViewById(R.id.tv_td2);
		itemTexts[2] = (TextView) rootView.findViewById(R.id.tv_td3);
		itemTexts[3] = (TextView) rootView.findViewById(R.id.tv_td4);
		itemTexts[4] = (TextView) rootView.findViewById(R.id.tv_td5);
	}

	/**
	 * 网络请求
	 */
	private void requestData(){
		TradeResult tradeResult = TradeManager.createRequest("");
		tradeResult.put("", "");
		TradePacket[] tp = {new TradePacket(tradeResult.toBytes())};
		diagnosisRequest = new TradeRequest2(tp);
		registRequestListener(diagnosisRequest);
		sendRequest(diagnosisRequest,true);
	}
	@Override
	public void handleResponse(Request request, Response response) {
		super.handleResponse(request, response);
		TradePacket packet = ((PacketResponse2) response).getPacket();
		if(!TradePacket.checkResponse(packet,getActivity()))
			return;
		byte[] payload = packet.getPayload();
		TradeResult result = TradeResult.parse(payload);
		if (request == diagnosisRequest) {
			if(result==null || !result.isSuccess()){
				showShortToast(result.getMessage());
				return;
			}
			int rowCount = result.getRowCount();
			if(rowCount == 0) return;
			int totalScore = result.getInt(0, "");
			int score1 = result.getInt(0, "");
			int score2 = result.getInt(0, "");
			int score3 = result.getInt(0, "");
			int score4 = result.getInt(0, "");
			String tip = Functions.toSafeString(result.getString(0, ""));
			String actionTip = Functions.toSafeString(result.getString(0, ""));

			int[] axisScores = new int[]{totalScore,score1,score2,score3,score4};
			
			LinkedHashMap<String, Integer> map = new LinkedHashMap<String, Integer>();
			map.put("", totalScore);
			map.put("", score1);
			map.put("", score4);
			map.put("", score3);
			map.put("", score2);


			
			radarView.setMap(map);
			int totalAverageScore = averageScore(axisScores);
			radarView.setScore(totalAverageScore);
			ratingBar.setRating(Functions.divide(totalAverageScore+"", "", 1).floatValue());
			
			// items are separated by the control character 0x02
			String sep = String.valueOf('\u0002');
			String[] tipItemStr = tip.split(sep+"");
			if(tipItemStr!=null && tipItemStr.length>0)
				monthScoreText.setText(tipItemStr[0]);
			if(tipItemStr!=null && tipItemStr.length>1)
			threeMonthScoreText.setText(tipItemStr[1]);
			
			tipItemStr = actionTip.split(sep+"");
			for(int i=0;i<5;i++){
				if(tipItemStr!=null && tipItemStr.length>i && !tipItemStr[i].equals("")){
					itemTexts[i].setText(tipItemStr[i]);
					itemTexts[i].setVisibility(View.VISIBLE);
				}else{
					itemTexts[i].setVisibility(View.GONE);
				}
			}
			
		}
	}
	
	@Override
	public void netException(Request request, Exception e) {
		super.netException(request, e);
	}
	
	@Override
	public void handleTimeout(Request request) {
		super.handleTimeout(request);
		promptError(1);
	}
	private int averageScore(int[] axisScores) {
		int totalScore = 0;
		for(int axisScore:axisScores){
			totalScore+=axisScore;
		}
		return totalScore/5;
	}

	@Override
	public void refresh() {
		requestData();
	}

	private void setupListeners(){
	}

	private void setupData(){

	}

}
