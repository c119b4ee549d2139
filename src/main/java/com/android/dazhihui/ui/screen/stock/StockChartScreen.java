package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.android.dazhihui.StatisticsManager;
import com.android.dazhihui.push.PushService;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.screen.AdvertBaseActivity;
import com.android.dazhihui.ui.widget.stockchart.StockChartContainer;
import com.android.dazhihui.util.OrientationHelper;

public class StockChartScreen extends AdvertBaseActivity {

	private StockChartFragment chartFragment;
	private long lastResumeTime;
	private View contentView;
	private boolean autoRotate = true;
	private OrientationHelper orientationHelper;

	public StockChartScreen() {
		super();
		// Gives recordViewDuration a starting point before the first onResume, which resets it
		// anyway.
		this.lastResumeTime = SystemClock.uptimeMillis();
	}

	@Override
	protected void init(Bundle bundle) {
		// Habilitar modo pantalla completa si la orientación inicial es landscape
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.enableFullScreen();
		} else {
			this.disableFullScreen();
		}

		// Cargar datos favoritos si vacío
		if (SelfSelectedStockManager.getInstance().getSelfStockVec().size() <= 0) {
			SelfSelectedStockManager.getInstance().loadDataFromLocal();
		}

		// Inicializar la vista y configurar layout
		this.contentView = new FrameLayout(this);
		// The chart fragment is attached to this container by its id, so the id has to be fixed
		// and non-zero.
		this.contentView.setId(Integer.MAX_VALUE);
		this.setContentView(this.contentView);

		// Inicializar fragmento de gráfica si no está creado
		if (bundle == null) {
			this.chartFragment = new StockChartFragment();
			// Establecer argumentos de intent en fragmento
			if (this.getIntent() != null) {
				Bundle extras = this.getIntent().getExtras();
				this.chartFragment.setBundle(extras);
			}
			// Colocar el fragmento de gráfica en el contenedor
			this.getSupportFragmentManager().beginTransaction().add(this.contentView.getId(), this.chartFragment).commit();
		} else {
			this.chartFragment = (StockChartFragment) this.getSupportFragmentManager().findFragmentById(this.contentView.getId());
		}

		// Obtener instancia de helper para la orientación de pantalla
		this.orientationHelper = OrientationHelper.getInstance(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			Bundle extras = intent.getExtras();
			this.chartFragment.updateBundle(extras);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		this.lastResumeTime = SystemClock.uptimeMillis();
		// Si se desea rotacionar automáticamente
		if (this.autoRotate) {
			this.orientationHelper.enable(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		this.recordViewDuration();
		this.orientationHelper.disable();
		PushService.getInstance().clearRequests();
	}

	/**
	 * Método privado para registrar la duración de la vista
	 */
	private void recordViewDuration() {
		// uptimeMillis stops while the device is in deep sleep, so that time is not counted.
		long currentUptime = SystemClock.uptimeMillis();
		long stayTime = currentUptime - this.lastResumeTime;
		// Resetting here means a second pause without a resume only counts time since the first
		// pause.
		this.lastResumeTime = SystemClock.uptimeMillis();
		// Zero-length visits are not recorded.
		if (stayTime > 0) {
			StatisticsManager.getInstance().recordDuration(StatisticsManager.ScreenId.SCREEN_STOCKCHART, stayTime);
		}
	}

	@Override
	public void onBackPressed() {
		if (this.chartFragment != null && this.chartFragment.getStockChartContainer() != null) {
			StockChartContainer stockChartContainer = this.chartFragment.getStockChartContainer();
			// For these two stock types MORE is a sub-view: back returns to the minute chart and
			// keeps the screen open.
			if (stockChartContainer.getStockType() == StockChartFragment.StockType.OTHERS
					|| stockChartContainer.getStockType() == StockChartFragment.StockType.STOCKH) {
				if (stockChartContainer.getSwitchType() == StockChartContainer.ChartType.MORE) {
					stockChartContainer.switchTo(StockChartContainer.ChartType.MIN_CHART);
					return;
				}
			}
			super.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Obtener el fragmento de gráfica
	 *
	 * @return Fragmento de gráfica
	 */
	public StockChartFragment getChartFragment() {
		return this.chartFragment;
	}

	/**
	 * Establecer si se debe rotar automáticamente la pantalla
	 *
	 * @param autoRotate true para rotacion automática, false para deshabilitarla
	 */
	public void setAutoRotate(boolean autoRotate) {
		this.autoRotate = autoRotate;
		if (!autoRotate) {
			// 1 is the platform's portrait value: turning auto-rotate off locks portrait and stops
			// the helper.
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			this.orientationHelper.disable();
		} else {
			this.orientationHelper.enable(this);
			if (this.orientationHelper.getRotationSetting(this) == 1) {
				// -1 hands orientation back to the system, but only when getRotationSetting
				// returns 1; otherwise the requested orientation stays as it was.
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.orientationHelper.disable();
		// Cambiar a orientación vertical al destruir
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Añadir bandera para habilitar el modo de pantalla completa
	 */
	public void enableFullScreen() {
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Restablecer bandera para deshabilitar el modo de pantalla completa
	 */
	public void disableFullScreen() {
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		// Habilitar modo pantalla completa si la orientación es landscape
		if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.enableFullScreen();
		} else {
			this.disableFullScreen();
		}
	}
}
