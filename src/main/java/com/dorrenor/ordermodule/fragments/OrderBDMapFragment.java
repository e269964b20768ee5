/*
 * Runs the order map screen. Each order detail passed to setOrderDetail is compared with the
 * previous status; the result decides whether navigation is restarted, the route redrawn, the
 * pickup arrival time shown and an automatic navigation start scheduled. OrderMapControl owns the
 * map and the navigation engine and reports back through onMapLoaded, onRouteCalculated and
 * onLocationChanged. OrderOperatePresenter owns the panel and receives order updates, route
 * arguments and ready signals. Statuses 1, 2 and 3 choose which leg is routed and which navigation
 * mode is used. The collaborators are created in onCreateView, so setOrderDetail and the click
 * handlers need the view to exist first.
 */
package com.dorrenor.ordermodule.fragments;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.blankj.utilcode.util.ConvertUtils;
import com.fenrano.api.DriverStateManager;
import com.fenrano.api.ContextProvider;
import com.fenrano.api.DialogHelper;
import com.fenrano.api.NaviConstants;
import com.fenrano.api.PointPair;
import com.torsavio.library.dmap.entity.NavBundleFactory;
import com.torsavio.library.dmap.entity.NavType;
import com.torsavio.library.dmap.entity.OrderSource;
import com.torsavio.library.dmap.DMapLog;
import com.torsavio.library.map.entity.LatLon;
import com.torsavio.library.map.entity.MapLocation;
import com.torsavio.library.map.entity.NavRoute;
import com.torsavio.module.basecommon.config.NavSettingConfig;
import com.torsavio.module.basecommon.event.IntPair;
import com.torsavio.module.basecommon.response.order.OrderDetail;
import com.dorrenor.ordermodule.OrderOperationActivity;
import com.dorrenor.ordermodule.R;
import com.dorrenor.ordermodule.contract.OrderMapListener;
import com.dorrenor.ordermodule.lifecycle.EventBusComponent;
import com.dorrenor.ordermodule.presenter.operate.OrderHelper;
import com.dorrenor.ordermodule.presenter.operate.OrderMapControl;
import com.dorrenor.ordermodule.presenter.operate.OrderOperatePresenter;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.uber.autodispose.AutoDispose;
import com.bralevex.library.baselibrary.base.BaseApplication;
import com.bralevex.library.baselibrary.utils.GlobalTool;
import com.bralevex.library.baselibrary.utils.JumpUtil;
import com.bralevex.library.location.common.entity.VenusLocation;
import com.bralevex.library.log.LogUtil;
import com.bralevex.library.util.app.ActivityLifecycleManager;
import com.bralevex.library.util.device.NetworkUtil;
import com.bralevex.library.util.storage.SPUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 订单地图
 */
public class OrderBDMapFragment extends BaseMapFragment
        implements OrderOperatePresenter.OperateListener, OrderMapControl.ControlListener, OrderMapListener, OrderMapListener.RouteGuard {
    /**
     * createFragment compares against this tag to choose this class.
     */
    public static final String TAG = "OrderBDMapFragment";
    //比较前的状态
    private int lastOrderStatus = -1;
    //已安排自动导航的状态标记
    private int stepFlags = 0;
    /**
     * Set when the driver taps start navigation and cleared whenever navigation is re-initialised;
     * while it is set, a pending automatic start does nothing.
     */
    private boolean isNavStarted;
    /**
     * False from the moment showRoute requests a draw until onRouteCalculated receives a non-null
     * route; while it is false, startNavigation shows a toast and stops.
     */
    private boolean routeSuccess;
    /**
     * Holds the result of the last startNav callback; when true, the next navigation init calls
     * prepareNav first.
     */
    private boolean navReady;
    /**
     * Read once in onCreateView from stored settings and false when no config exists; when true,
     * startNavigation also waits silently for the map and the route.
     */
    private boolean autoOpenNav;//是否自动开启导航
    /**
     * The delayed tasks posted here (automatic start, bounds fit, delayed redraw, recentering) are
     * all removed in onDestroy.
     */
    private final Handler mainHandler = GlobalTool.INSTANCE.getMainHandler();
    /**
     * Set in onRouteCalculated and never reset, so the fragment switch happens at most once per
     * instance.
     */
    private boolean navOpened;//订单打开后显示路径到目的地，只显示一次。
    private OrderOperatePresenter presenter;
    /**
     * The same object as mapControl, kept under the listener interface so that onRouteEvent can
     * forward events to it.
     */
    private OrderMapListener mapListener;
    private OrderHelper orderHelper;
    private OrderMapControl mapControl;
    /**
     * The latest detail applied; delayed tasks read this field when they run, not the value from
     * when they were posted.
     */
    private OrderDetail orderDetail;
    private OrderMapListener.RouteGuard routeCallback;

    /**
     * Checks the preconditions in order, then shows a loading dialog while mapControl checks the
     * route status. The presenter is told the route is ready only when that check reports open,
     * and the dialog closes whatever the result.
     */
    private void startNavigation() {
        if (autoOpenNav) {
            if (!mapControl.isMapLoaded() || !mapControl.isRouteReady()) {
                return;
            }
        }
        if (!routeSuccess) {
            LogUtil.e(TAG, "算路结果未返回");
            com.dorrenor.widget.toast.ToastUtil.show(getString(R.string.str_route_plan_un_success));
            return;
        }

        if (getActivity() == null || mapControl == null) return;

        showLoadingDialog();
        mapControl.checkRouteStatus(getActivity(), isOpen -> {
            dismissLoading();
            if (isOpen) {
                presenter.onRouteReady();
            }
            return null;
        });
    }

    /**
     * Posts an automatic start 3 seconds ahead. It fires only if the order is still in the status
     * it was scheduled for and no manual start happened. Example: scheduled for status 1, then the
     * status becomes 2 within 3 s; 1 != 2, so nothing runs.
     */
    private void scheduleNavigation(int startStatus) {
        if (!autoOpenNav) {
            return;
        }
        if (getActivity() == null || getView() == null) return;
        if (mainHandler != null) {
            // 自动导航
            mainHandler.postDelayed(() -> {
                // A missing detail or status reads as -1, which never matches a scheduled status.
                int orderStatus = this.orderDetail != null && this.orderDetail.getOrderStatus() != null ? this.orderDetail.getOrderStatus() : -1;
                if (startStatus == orderStatus && !isNavStarted) {
                    getActivity().runOnUiThread(this::startNavigation);
                }
            }, 3000);
        }
    }

    public static OrderBDMapFragment newInstance() {
        return new OrderBDMapFragment();
    }

    /**
     * Schedules an automatic start at most once per status, recorded in stepFlags: status 1 sets
     * value 1, and status 3 sets values 1 and 2 together. With flags at 1, a status-3 update still
     * goes ahead (1 & 3 = 1, not 3) and leaves flags at 3, after which both statuses return early.
     * Other statuses do nothing.
     */
    private void markStep(int currentStatus) {
        if (currentStatus == 1) {
            if ((stepFlags & 1) == 0x01) {
                return;
            }

            //已完成第一个操作节点，
            stepFlags |= 1;
            scheduleNavigation(1);
            return;
        }

        if (currentStatus == 3) {
            if (((stepFlags & 3) == 3)) {
                return;
            }

            stepFlags |= 3;
            scheduleNavigation(3);
            return;
        }
    }

    /**
     * Only status 2 shows the driver's arrival time at the pickup point; every other status clears
     * it. The pickup coordinate strings go through Double.parseDouble, so they must hold numbers.
     */
    private void updateMapRoute(int currentStatus) {
        // 在上车点显示到达时间
        if (currentStatus == 2) {
            mapControl.showArrival(new LatLon(Double.parseDouble(orderDetail.getStartLat()),
                            Double.parseDouble(orderDetail.getStartLon())),
                    orderDetail.getDriverArriveTime());
        } else {
            mapControl.clearArrival();
        }
    }

    /**
     * Shows a retry/exit confirmation over the top activity of the lifecycle stack, using texts
     * from this fragment's context; exit goes to the main activity.
     */
    private void showOrderErrorDialog() {
        Context activity = ActivityLifecycleManager.INSTANCE.getActivityStack().peek();
        String body = mContext.getString(R.string.str_order_info_error_and_finish);
        String btnPositive = mContext.getString(R.string.btn_retry);
        String btnNegative = mContext.getString(R.string.btn_exit);
        DialogHelper.Companion.showConfirm(activity, body,
                btnPositive,
                btnNegative,
                () -> {
                    // Retry feeds the same order detail back through setOrderDetail as on opening:
                    // with the status reset, navigation is set up and the route drawn again.
                    lastOrderStatus = -1;
                    setOrderDetail(orderDetail);
                    return null;
                },
                () -> {
                    JumpUtil.INSTANCE.gotoMainActivity();
                    return null;
                });
    }

    /**
     * Compares against the status saved at the end of the previous setOrderDetail, so it has to
     * run before lastOrderStatus is updated.
     */
    private boolean isStatusChanged(int currOrderStatus) {
        return lastOrderStatus != currOrderStatus;
    }

    /**
     * True for the first detail (-1) or when the status has just changed to 3, since && binds
     * tighter than ||. Examples: -1→1 true, 1→2 false, 2→3 true, 3→3 false.
     */
    private boolean shouldInitNav(int currOrderStatus) {
        return lastOrderStatus == -1 || lastOrderStatus != currOrderStatus && currOrderStatus == 3;
    }

    /**
     * Restarts the navigation engine for the new status; without mapControl it can only show the
     * error dialog.
     */
    private void setupNavigation(int currOrderStatus) {
        if (mapControl == null) {
            showOrderErrorDialog();
            return;
        }
        // A refresh in the same status leaves running guidance as it is.
        if (mapControl.isNavigating() && isStatusChanged(currOrderStatus)) {
            mapControl.stopNav();
        }

        if (shouldInitNav(currOrderStatus)) {
            DMapLog.debug(TAG + "#setupNavigation() need Init Nav");
            if (navReady) {
                mapControl.prepareNav();
            }
            // Status 3 uses mode 4 and every other status uses mode 1. For example, a first detail
            // at status 1 gives mode 1, and a later change to 3 gives mode 4.
            int navMode = currOrderStatus == 3 ? 4 : 1;
            // 进入导航
            String accountNumber = DriverStateManager.getInstance().getUser().getUid();
            // Source 1 selects the non-THIRD constant; any other value, including a null source
            // read as -1, selects THIRD.
            OrderSource source = 1 == (orderDetail.getSource() == null ? -1 : orderDetail.getSource().intValue())
                    ? OrderSource.DIDI : OrderSource.THIRD;
            // The user's uid fills both of the first two bundle arguments.
            Bundle bundle = NavBundleFactory.INSTANCE.create(accountNumber, accountNumber,
                             orderDetail.getProviderOrderNo(),
                             orderDetail.getOrderNo(),
                             navMode,
                             source,
                             NavType.NavTypeOrder);
            mapControl.startNav(bundle, success -> {
                navReady = success;
                return null;
            });
            // Clearing the manual flag lets the automatic start, which markStep schedules later in
            // the same update, fire.
            isNavStarted = false;
        }
    }

    /**
     * After 10 seconds, recentres the map unless navigation is running or the activity is gone.
     * The timer is disposed when the fragment reaches ON_DESTROY, and the check runs on the main
     * thread.
     */
    private void scheduleLocationCheck() {
        Observable.timer(10, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(aLong -> {
                    if (!mapControl.isNavigating() && getActivity() != null &&
                            !getActivity().isDestroyed()) {
                        recenterMap();
                    }
                });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    /**
     * Builds the collaborators from the inflated layout: the presenter gets the whole root, and
     * the map control gets only the mapViewRoot container. The application context is used when
     * the fragment has none yet.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.order_map_operation_fragment, container, false);
        ViewGroup mapRoot = root.findViewById(R.id.mapViewRoot);

        Context context = getContext() == null ? BaseApplication.appContext : getContext();
        orderHelper = new OrderHelper(context);
        presenter = new OrderOperatePresenter(context, root);
        presenter.setListener(this);
        mapControl = new OrderMapControl(context, mapRoot);
        mapControl.init();
        mapControl.setListener(this);
        //地图事件
        mapListener = mapControl;
        // Both objects are registered as lifecycle observers, so they follow this fragment's
        // lifecycle.
        getLifecycle().addObserver(mapControl);
        getLifecycle().addObserver(new EventBusComponent(this));

        // autoOpenNav stays fixed for the life of the view.
        final NavSettingConfig navSettingConfig = SPUtil.INSTANCE.getObject(NaviConstants.PreferenceKeys.NAV_SETTING_CONFIG, NavSettingConfig.class);
        autoOpenNav = navSettingConfig != null && navSettingConfig.isAutoOpenNavigation();
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any delayed tasks still pending so they cannot use mapControl or the activity
        // after destruction.
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Delivered on the main thread. A null pair is ignored; otherwise route arguments built from
     * the current detail go to the presenter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveRouteLine(IntPair pair) {
        if (pair != null) {
            presenter.updateRoute(orderHelper.buildRouteArgs(orderDetail, pair));
        }
    }

    /**
     * Applies one order update, and the order of the steps matters. hasStatusChanged is taken
     * before setupNavigation, and lastOrderStatus is written last, because isStatusChanged,
     * shouldInitNav and getMapPadding all read the previous status during the update.
     */
    @Override
    public void setOrderDetail(@NonNull OrderDetail orderDetail) {
        // The lock is the class object, so updates are serialised across every instance.
        synchronized (OrderBDMapFragment.class) {
            // Without a network connection the update is dropped whole, and neither the detail nor
            // lastOrderStatus changes.
            if (!NetworkUtil.isNetworkAvailable(ContextProvider.of(this))) {
                return;
            }
            // A null status leaves the screen; the code goes to the main activity when the
            // fragment has no activity.
            if (orderDetail.getOrderStatus() == null) {
                // 订单状态为空，退出当前页面
                if (getActivity() == null) {
                    JumpUtil.INSTANCE.gotoMainActivity();
                } else {
                    getActivity().finish();
                }
                return;
            }

            this.orderDetail = orderDetail;
            final int currOrderStatus = orderDetail.getOrderStatus();
            boolean hasStatusChanged = isStatusChanged(currOrderStatus);
            setupNavigation(currOrderStatus);
            presenter.update(this.orderDetail);
            // The route is redrawn only on a status change, so repeated status-2 refreshes keep
            // the route already drawn. Retry resets the status to -1, which forces a redraw.
            if (hasStatusChanged) {
                showRoute(this.orderDetail);
            }

            updateMapRoute(currOrderStatus);
            markStep(currOrderStatus);

            lastOrderStatus = currOrderStatus;
        }
    }

    /**
     * One second later, fits the map to the current detail's two route points with the
     * status-based padding. It is skipped when the fragment is detached or no points can be built.
     */
    private void scheduleRouteRefresh() {
        if (mainHandler == null || isDetached()) return;

        mainHandler.postDelayed(
                () -> {
                    PointPair pair = buildRoutePoints(orderDetail);
                    if (pair == null) {
                        return;
                    }
                    mapControl.fitBounds(pair.getFirst(), pair.getSecond(), getMapPadding());
                }, 1000);
    }

    /**
     * Status 1 frames the leg from the driver's last location to the pickup, status 3 from the
     * last location to the destination, and any other status from pickup to destination. It
     * returns null for a missing detail or status, or when status 1 or 3 has no last location.
     */
    private PointPair buildRoutePoints(OrderDetail orderDetail) {
        if (orderDetail == null || orderDetail.getOrderStatus() == null) return null;

        int orderStatus = orderDetail.getOrderStatus();
        String latFinish = orderStatus == 1 ? orderDetail.getStartLat() : orderDetail.getEndLat();
        String lonFinish = orderStatus == 1 ? orderDetail.getStartLon() : orderDetail.getEndLon();
        LatLon taxiStart;
        if (1 != orderStatus && 3 != orderStatus) {
            taxiStart = new LatLon(Double.parseDouble(orderDetail.getStartLat()),
                    Double.parseDouble(orderDetail.getStartLon()));
        } else {
            VenusLocation location = DriverStateManager.getInstance().getLastLocation();
            if (location == null) {
                return null;
            }

            taxiStart = new LatLon(location.getLatitude(), location.getLongitude());
        }
        LatLon taxiFinish = new LatLon(Double.parseDouble(latFinish), Double.parseDouble(lonFinish));
        return new PointPair(taxiStart, taxiFinish);
    }

    public void refreshMapView() {
        mapControl.refresh();
    }

    /**
     * Recentring works by re-applying the padding, which is null from status 3 on.
     */
    private void recenterMap() {
        mapControl.setPadding(getMapPadding());
    }

    /**
     * Below status 3, including -1, the padding is 100 px per side plus 120 dp at the bottom; at
     * 3x density the bottom is 360 + 100 = 460 px. Otherwise it returns null.
     */
    private Rect getMapPadding() {
        Rect rect = null;
        if (lastOrderStatus < 3) {
            rect = new Rect(100, 100, 100, ConvertUtils.dp2px(120.0F) + 100);
        }
        return rect;
    }

    /**
     * Presenter errors show the same retry/exit dialog.
     */
    @Override
    public void onError() {
        showOrderErrorDialog();
    }

    public void setTrafficEnabled(boolean enable) {
        if (mapControl != null) {
            mapControl.setTrafficEnabled(enable);
        }
    }

    /**
     * Passes the current guard from setRouteCallback to mapControl before forwarding the event to
     * it.
     */
    @Override
    public void onRouteEvent(int type, int code) {
        mapControl.setRouteGuard(routeCallback);
        mapListener.onRouteEvent(type, code);
    }

    /**
     * 显示路线
     */
    private void showRoute(OrderDetail orderDetail) {
        // A missing status, points that cannot be built or a zero coordinate each end in the error
        // dialog instead of a draw.
        if (orderDetail == null || orderDetail.getOrderStatus() == null) {
            showOrderErrorDialog();
            return;
        }

        int routeType = orderHelper.getRouteType(orderDetail);
        PointPair routePoint = buildRoutePoints(orderDetail);
        if (routePoint == null) {
            showOrderErrorDialog();
            return;
        }
        LatLon start = routePoint.getFirst();
        LatLon finish = routePoint.getSecond();
        if (start.isZero() || finish.isZero()) {
            showOrderErrorDialog();
            return;
        }

        // The route stays pending until onRouteCalculated, so a start tap in the meantime shows
        // the not-ready toast.
        routeSuccess = false;

        // During guidance the draw waits 500 ms; start and finish are captured now, so a later
        // update does not change this draw.
        if (mapControl.isNavigating()) {
            // 导航中延迟绘制路线
            if (mainHandler == null) return;
            mainHandler.postDelayed(() -> mapControl.drawRoute(routeType, start, finish), 500);
        } else {
            mapControl.drawRoute(routeType, start, finish);
        }
    }

    /**
     * Toggle states are dispatched by view id; other ids are ignored.
     */
    @Override
    public void onToggleChecked(@NonNull View v, int state) {
        int viewId = v.getId();
        if (viewId == R.id.toggle_road_type) {
            mapControl.toggleRoadType(state);
        } else if (viewId == R.id.toggle_bridge) {
            mapControl.toggleBridge(state);
        }
    }

    @Override
    public void onClick(@NonNull View v) {
        if (getActivity() == null) return;

        int id = v.getId();
        if (id == R.id.iv_call || id == R.id.iv_call_fll_nav) {
            orderHelper.callPassenger(getActivity(), orderDetail);
        } else if (id == R.id.tv_menu) {
            orderHelper.showMenu(getActivity(), orderDetail);
        } else if (id == R.id.gps_point) {
            recenterMap();
        } else if (id == R.id.toggle_nav_route) {
            mapControl.toggleNavRoute();
        } else if (id == R.id.toggle_traffic) {
            // A view with this id that is not a CheckBox fails the cast and counts as unchecked.
            boolean isChecked;
            try {
                isChecked = ((CheckBox) v).isChecked();
            } catch (Exception e) {
                isChecked = false;
            }
            mapControl.setTraffic(isChecked);
        } else if (id == R.id.rl_start_nav) {
            // The flag is set first so that a pending automatic start does not fire as well.
            isNavStarted = true;
            startNavigation();
        }
    }

    /**
     * Once the map is loaded, the bounds fit is scheduled and the presenter is told.
     */
    @Override
    public void onMapLoaded() {
        scheduleRouteRefresh();
        presenter.onMapReady();
    }

    @Override
    public void setPanelVisible(boolean visible) {
        presenter.setPanelVisible(visible);
    }

    /**
     * A null route counts as an error. Otherwise the route is marked successful, the map is
     * recentred after 100 ms and a 10 s location check is scheduled. At status 3 the host, which
     * must be an OrderOperationActivity, switches fragment with the route points.
     */
    @Override
    public void onRouteCalculated(NavRoute navRoute) {
        if (navRoute == null) {
            onError();
            return;
        }

        routeSuccess = true;
        if (mainHandler != null) mainHandler.postDelayed(this::recenterMap, 100);

        scheduleLocationCheck();
        if (!navOpened && getActivity() != null && lastOrderStatus == 3) {
            ((OrderOperationActivity) getActivity()).switchFragment(navRoute.getPoints());
            navOpened = true;
        }
    }

    /**
     * Ignored until onCreateView has created the presenter.
     */
    @Override
    public void onLocationChanged(@NonNull MapLocation location) {
        if (presenter != null) presenter.onLocationChanged(location);
    }

    /**
     * isRouteAllowed dereferences this value, so it must be set before that call.
     */
    public void setRouteCallback(RouteGuard callback) {
        routeCallback = callback;
    }

    @Override
    public boolean isRouteAllowed(int type, int code) {
        return routeCallback.isRouteAllowed(type, code);
    }
}
