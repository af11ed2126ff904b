/*
 * Shows a device event log screen backed by a local database table that works as a cache.
 * handleIntent picks a device id, where null means every device in the family, and
 * requestInitialLogs fetches a first page from the family service or the device cloud service,
 * clears the table, stores the page and posts message 1 so the handler runs loadLocalLogs.
 * loadLocalLogs reads the table back, groups rows by day through groupLogsByDay and formatTime,
 * and either shows them or pages further with requestLogs. Pull gestures, the empty-view tap and
 * the filter dialog all change or reuse deviceId, deviceName and logGroups, then reload through
 * these same methods.
 */
package com.cydalin.ui.device.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.cydalin.R;
import app.base.BasePresenter;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.device.DeviceFactory;
import com.cydalin.business.device.interfaces.IDeviceCloudService;
import com.cydalin.business.family.FamilyFactory;
import com.cydalin.business.family.bean.FamilyDevLog;
import com.cydalin.business.family.bean.FamilyDevLogList;
import com.cydalin.business.family.interfaces.IFamilyManager;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.coredev.product.ProductInfo;
import com.cydalin.spotmau.coredev.product2.ProductManager;
import com.cydalin.common.OnCallback;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.core.db.bean.DBFamilyDevLog;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.device.adapter.DeviceLogAdapter;
import com.cydalin.ui.view.DevFilterDialog;
import com.cydalin.ui.view.OnFilterSelectListener;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DeviceLogActivity extends BaseSpotmauActivity {
	private ImageView backButton;
	private LinearLayout filterLayout;
	private TextView titleText;
	PullToRefreshExpandableListView refreshList;// 记录刷新Listview
	ExpandableListView logListView;
	/**
	 * Day groups currently shown, rebuilt from the database after every load; it is null when the
	 * query returns nothing.
	 */
	List<FamilyDevLogList> logGroups;
	DeviceLogAdapter logAdapter;
	LinearLayout emptyLayout;
	TextView emptyText;
	String deviceId;
	String deviceName;
	private IFamilyManager familyService;
	private IDeviceCloudService deviceService;
	/**
	 * Array copy of filterNames, built when the handler receives message 0.
	 */
	String[] filterItems;
	List<String> filterNames = new ArrayList<String>();
	DevFilterDialog filterDialog;
	List<Device> devices;
	LoadingDialog loadingDialog2;
	/**
	 * Product of the selected device, recomputed on each filter tap and passed to the filter
	 * dialog; it stays 0 when no device is selected or the id is unknown.
	 */
	int productId = 0;
	/**
	 * Paging cursor set by requestLogs: the ctime of the last entry in the last group. Only the
	 * single-device request sends it.
	 */
	private String lastCtime;
	/**
	 * Message 0 copies filterNames into filterItems; message 1 reloads from the database with
	 * needRefresh true, so the first group is expanded.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case 0:
					if (filterNames != null) {
						filterItems = new String[filterNames.size()];
						filterItems = filterNames.toArray(filterItems);
						Logger.info("DeviceLogActivity", "testFilterData:" + filterItems);
					}
					break;
				case 1:
					loadLocalLogs(true);
					break;
				}
			}
		};
	};

	@Override
	public int getLayoutId() {
		return R.layout.activity_device_log;
	}

	@Override
	public BasePresenter getPresenter() {
		return null;
	}

	/**
	 * handleIntent also starts a fresh initial request; titleText is already set because initViews
	 * has run.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
		titleText.setText(deviceName);
	}

	@Override
	public void initViews() {
		// The dialog and both services must exist before handleIntent, because requestInitialLogs
		// uses them straight away. Its callbacks use logListView and emptyLayout, which are
		// assigned later in this method, so they rely on the reply arriving after initViews
		// returns.
		loadingDialog2 = new LoadingDialog(this);
		familyService = FamilyFactory.getFamilyManager();
		deviceService = DeviceFactory.getDeviceCloudBusiness();
		logGroups = new ArrayList<FamilyDevLogList>();
		handleIntent(this.getIntent());
		loadFilterOptions();
		backButton = (ImageView) this.findViewById(R.id.log_back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		filterLayout = (LinearLayout) this.findViewById(R.id.log_filter_layout);
		titleText = (TextView) this.findViewById(R.id.log_filter_text);
		titleText.setText(deviceName);
		filterLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selection is recomputed on every tap, so the dialog always opens on the
				// current deviceId.
				productId = 0;
				if (deviceId != null) {
					Device device = DeviceCenter.getInstance().getDeviceById(deviceId);
					if (device != null) {
						productId = device.productId;
					}
				}
				// The dialog is built once and reused; refresh passes it the current product and
				// device for each showing.
				if (filterDialog == null) {
					filterDialog = new DevFilterDialog(DeviceLogActivity.this, 2131230732, productId, deviceId);
					filterDialog.setOnFilterSelectListener(new OnFilterSelectListener() {
						@Override
						public void onTypeSelected(int index, String name) {
							Logger.info("DeviceLogActivity", "onTypeSelectChanged:" + index + " " + name);
							// A type choice clears the device id, so later requests take the
							// family path, and the chosen name becomes the title.
							deviceName=name;
							deviceId=null;
							applyFilter();
						}

						@Override
						public void onDevTypeSelected(int index, String name, String namePro, String nameDev) {
							Logger.info("DeviceLogActivity", "onDevTypeSelectChanged: " + nameDev);
							deviceName=nameDev;
							// namePro becomes the device id used for requests, and nameDev becomes
							// the title.
							deviceId=namePro;
							applyFilter();
						}
					});
				}
				filterDialog.refresh(productId, deviceId);
				filterDialog.show();
			}
		});
		refreshList = (PullToRefreshExpandableListView) this.findViewById(R.id.pull_refresh_list);
		refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				// Pull down passes false, so lastCtime and the family time are null and the newest
				// page is requested.
				requestLogs(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				// Pull up passes true, so paging continues after the last shown entry.
				requestLogs(true);
			}
		});
		logListView = refreshList.getRefreshableView();
		logListView.setGroupIndicator(null);
		refreshList.setMode(PullToRefreshBase.Mode.BOTH);
		logAdapter = new DeviceLogAdapter(this, logGroups);
		logListView.setAdapter(logAdapter);
		logListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// When the checks pass, the entry is taken from the group's data list at
				// childPosition.
				if (childPosition != -1 && logAdapter != null && childPosition < logAdapter.getChildrenCount(groupPosition) + 1) {
					FamilyDevLog data = ((FamilyDevLogList) logAdapter.getGroup(groupPosition)).data.get(childPosition);
					Logger.info("DeviceLogActivity", "onItemClick:" + childPosition + " data:" + data);
					// Only entries that report isIpcItemClickAble open the capture screen.
					if (data != null && data.isIpcItemClickAble()) {// 日志可点击
						Intent intent = new Intent(DeviceLogActivity.this, IPCDetectCaptureActivity.class);
						ArrayList<String> urls = null;
						ProductInfo product = ProductManager.getInstance().getProductInfo(data.product_id);
						if (product != null) {
							// The product category chooses the image list and title. IPC products
							// use the motion-detect images; doorbells choose by action path. For
							// any other category, action or unknown product, urls stays null and
							// the activity still starts without a title extra.
							if (product.getCategory_id() == CategoryType.IPC.id) {// IPC移动侦测
								urls = (ArrayList<String>) data.getIPCIconUrl();
								intent.putExtra("title", "移动侦测照片");
							} else if (product.getCategory_id() == CategoryType.Doorbell.id) {// 门铃事件
								if ("/event/motion_detect".equals(data.action)) {// 门铃移动侦测
									urls = (ArrayList<String>) data.getBellDetectIconUrl();
									intent.putExtra("title", "门铃移动侦测照片");
								} else if ("/event/ringing_bell".equals(data.action)) {// 按铃呼叫事件
									urls = (ArrayList<String>) data.getBellRingIconUrl();
									intent.putExtra("title", "按铃呼叫照片");
								}
							}
						}
						intent.putStringArrayListExtra("ipc_url", urls);
						intent.putExtra("productId", data.product_id);
						startActivity(intent);
					}
				}
				// Returning true marks every child click as handled, even when nothing is opened.
				return true;
			};
		});
		emptyLayout = (LinearLayout) this.findViewById(R.id.empty_layout);
		emptyText = (TextView) this.findViewById(R.id.empty_text);
		emptyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the empty view shows the refresh indicator and asks for the next page,
				// which re-renders the list when it returns.
				refreshList.setRefreshing();
				requestLogs(true);
			}
		});
	}

	/**
	 * A null intent or a missing "device_id" extra both select all devices. An id not found in
	 * DeviceCenter keeps the previous deviceName. Every path ends by starting a new initial
	 * request.
	 */
	private void handleIntent(Intent intent) {
		if (intent == null) {
			deviceId = null;
			deviceName = ResourceUtils.getString(R.string.filter_all);
		} else {
			deviceId = intent.getStringExtra("device_id");
		}
		if (deviceId != null) {
			if(DeviceCenter.getInstance().getDeviceById(deviceId)!=null){
				deviceName =DeviceCenter.getInstance().getDeviceById(deviceId).name;	
			}
		} else {
			deviceName = ResourceUtils.getString(R.string.filter_all);
		}
		Logger.info("DeviceLogActivity", "Devid:" + deviceId);
		requestInitialLogs();
	}

	/**
	 * Relies on the input order. Each entry joins the last group when the first 10 characters of
	 * its formatted time match that group's time. Those 10 characters are the 4-digit year plus 年,
	 * two-digit month plus 月 and two-digit day plus 日, so entries from the same day share a group.
	 * Only adjacent entries merge, so the same day appearing again after another day starts a new
	 * group. An unparsable ctime gives a group whose time is null, and the next entry then always
	 * starts a new group. Null or empty input returns null, not an empty list.
	 */
	private List<FamilyDevLogList> groupLogsByDay(List<FamilyDevLog> logs) {
		List<FamilyDevLogList> groupList = null;
		if (logs == null || logs.isEmpty()) {
			return groupList;
		}
		groupList = new ArrayList<FamilyDevLogList>();
		for (int i = 0; i < logs.size(); i++) {
			if (i == 0) {
				FamilyDevLogList groupData = new FamilyDevLogList();
				groupData.time = formatTime(logs.get(0).ctime);
				groupData.data = new ArrayList<FamilyDevLog>();
				groupData.data.add(logs.get(0));
				groupList.add(groupData);
			} else {
				FamilyDevLog data = logs.get(i);
				String ctime = formatTime(data.ctime);
				if (ctime != null && groupList.get(groupList.size() - 1).time != null && ctime.substring(0, 10).equals(groupList.get(groupList.size() - 1).time.substring(0, 10))) {
					if (groupList.get(groupList.size() - 1).data == null) {
						groupList.get(groupList.size() - 1).data = new ArrayList<FamilyDevLog>();
					}
					groupList.get(groupList.size() - 1).data.add(data);
				} else {
					FamilyDevLogList groupData = new FamilyDevLogList();
					groupData.time = formatTime(data.ctime);
					groupData.data = new ArrayList<FamilyDevLog>();
					groupData.data.add(data);
					groupList.add(groupData);
				}
			}
		}
		return groupList;
	}

	/**
	 * Parsing with a ParsePosition returns null instead of throwing on a bad or null string. In
	 * that case this method returns null, and callers must handle it.
	 */
	private String formatTime(String ctime) {
		String str = null;
		Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(ctime, new ParsePosition(0));
		if (date != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			String month = "";
			String day = "";
			String hour = "";
			String minute = "";
			// Calendar months start at 0, so index 2 becomes 3 and is padded to "03月". Day, hour
			// and minute are padded the same way, for example hour 9 becomes "09". Seconds are
			// dropped, giving the fixed-width form groupLogsByDay slices.
			if (calendar.get(Calendar.MONTH) + 1 >= 10) {
				month = (calendar.get(Calendar.MONTH) + 1) + "月";
			} else {
				month = "0" + (calendar.get(Calendar.MONTH) + 1) + "月";
			}
			if (calendar.get(Calendar.DAY_OF_MONTH) >= 10) {
				day = calendar.get(Calendar.DAY_OF_MONTH) + "日";
			} else {
				day = "0" + calendar.get(Calendar.DAY_OF_MONTH) + "日";
			}
			if (calendar.get(Calendar.HOUR_OF_DAY) >= 10) {
				hour = calendar.get(Calendar.HOUR_OF_DAY) + "";
			} else {
				hour = "0" + calendar.get(Calendar.HOUR_OF_DAY);
			}
			if (calendar.get(Calendar.MINUTE) >= 10) {
				minute = calendar.get(Calendar.MINUTE) + "";
			} else {
				minute = "0" + calendar.get(Calendar.MINUTE);
			}
			str = calendar.get(Calendar.YEAR) + "年" + month + day + hour + ":" + minute;
		}
		return str;
	}

	/**
	 * Reads every cached row for the device, or every row when deviceId is null, and groups them.
	 * More than 10 groups are shown at once with no network call. Otherwise nothing is shown here:
	 * requestLogs fetches another page and its callback renders the list and dismisses the loading
	 * dialog.
	 */
	private void loadLocalLogs(boolean needRefresh) {
		Logger.info("DeviceLogActivity", "device:" + deviceId);
		if (null == deviceId) {
			logGroups = groupLogsByDay(DBFamilyDevLog.getInstance().queryDevLog((String) null));
		} else {
			logGroups = groupLogsByDay(DBFamilyDevLog.getInstance().queryDevLog(deviceId));
		}
		if (logGroups != null && logGroups.size() > 10) {
			loadingDialog2.dismiss();
			logAdapter.setData(logGroups);// 超过10组日志时不再请求新数据
		} else {
			if (needRefresh && logGroups != null) {
				// needRefresh is true only for the handler-driven reload after the initial fetch.
				logListView.expandGroup(0);
			}
			requestLogs(true);
		}
	}

	/**
	 * Loads one more page of 10 entries and rebuilds the whole list from the database. The family
	 * path takes its cursor from getFamilyLogLastTime; the single-device path uses lastCtime. With
	 * next false, both cursors are null and the newest page is requested.
	 */
	final void requestLogs(final boolean next) {
		// An empty or null logGroups leaves lastCtime null, so paging restarts from the newest
		// entry.
		if (logGroups != null && logGroups.size() > 0) {
			if (next) {
				List<FamilyDevLog> data = logGroups.get(logGroups.size() - 1).data;
				lastCtime = data.get(data.size() - 1).ctime;
			} else {
				lastCtime = null;
			}
		} else {
			lastCtime = null;
		}
		if (deviceId == null) {
			/********************全部日志，使用家庭接口获取******************************/
			String time = null;
			if (next) {
				time = DBFamilyDevLog.getInstance().getFamilyLogLastTime();
			} else {
				time = null;
			}
			familyService.getDeviceLog("getDevLog", FamilyStorage.getFamilyId(), time, null, 10, -1, null, -1, null, new OnCallback() {
				public void onLogsLoaded(int resultCode, List<FamilyDevLog> list) {
					refreshList.onRefreshComplete();
					loadingDialog2.dismiss();
					// Results are stored only for code 200 with a list. The table is re-read in
					// every case, so a failed request still shows cached rows, and the empty text
					// tells "no logs" from "failed" by the result code.
					if (200 == resultCode && list != null) {
						for (int i = 0; i < list.size(); i++) {
							FamilyDevLog tmpData = list.get(i);
							// Only entries with a device id and no name are named. The product
							// name is the fallback and a non-empty device name wins; a device
							// missing from DeviceCenter leaves the name empty.
							if (tmpData != null && !StringUtils.isEmpty(tmpData.device_id) && StringUtils.isEmpty(tmpData.name)) {
								Device device = DeviceCenter.getInstance().getDeviceById(tmpData.device_id);
								if (device != null) {
									String defaultName = "";
									ProductInfo productInf = ProductManager.getInstance()
											.getProductInfo(device.productId);
									if (productInf != null) {
										defaultName = productInf.getName();
									}
									String deviceName = device.name;
									if (!StringUtils.isEmpty(deviceName)) {
										defaultName = deviceName;
									}
									tmpData.name = defaultName;
								}
							}
						}
						DBFamilyDevLog.getInstance().insertDevLog(list);
					}
					// deviceId is null on this path, so the query returns every device's rows.
					logGroups = groupLogsByDay(DBFamilyDevLog.getInstance().queryDevLog(deviceId));
					if (logGroups == null || logGroups.isEmpty()) {
						logListView.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.VISIBLE);
						if (200 == resultCode) {
							emptyText.setText("暂无日志");
						} else {
							emptyText.setText("获取日志失败");
						}
					} else {
						logAdapter.setData(logGroups);
						logListView.setVisibility(View.VISIBLE);
						emptyLayout.setVisibility(View.GONE);
					}
				}

				@Override
				public void onResultCallback(int resultCode, Object result) {
					onLogsLoaded(resultCode, (List<FamilyDevLog>) result);
				}
			});
		} else {
			/*****************选择某单个设备时，获取该设备日志******************************/
			deviceService.getDeviceLog("getDevLog", deviceId, lastCtime, null, 10, -1, null, -1, null, new OnCallback() {
				public void onLogsLoaded(int resultCode, List<FamilyDevLog> list) {
					refreshList.onRefreshComplete();
					loadingDialog2.dismiss();
					if (200 == resultCode && list != null) {
						for (FamilyDevLog tmpData : list) {
							// Every entry is stamped with the current title name, which is the
							// device name or the label chosen in the filter dialog.
							tmpData.name = deviceName;
						}
						DBFamilyDevLog.getInstance().insertDevLog(list, 1);
					}
					logGroups = groupLogsByDay(DBFamilyDevLog.getInstance().queryDevLog(deviceId));
					if (logGroups == null || logGroups.isEmpty()) {
						logListView.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.VISIBLE);
						if (200 == resultCode) {
							emptyText.setText("暂无日志");
						} else {
							emptyText.setText("获取日志失败");
						}
					} else {
						logAdapter.setData(logGroups);
						logListView.setVisibility(View.VISIBLE);
						emptyLayout.setVisibility(View.GONE);
					}
				}

				@Override
				public void onResultCallback(int resultCode, Object result) {
					onLogsLoaded(resultCode, (List<FamilyDevLog>) result);
				}
			});
		}
	}

	/**
	 * 当过滤器选项改变时需要重新请求数据
	 */
	final void applyFilter() {
		// Clears no cached rows. loadLocalLogs either shows cached groups or calls requestLogs,
		// and either path dismisses the loading dialog. needRefresh false skips expanding the
		// first group.
		loadingDialog2.show(ResourceUtils.getString(R.string.loading_hint));
		titleText.setText(deviceName);
		loadLocalLogs(false);
	}

	/**
	 * Runs on each new intent. The family path asks for 20 entries and the device path for 10. On
	 * code 200 the whole local log table is emptied before the new page is inserted, so the cache
	 * then holds only this page. On failure the table is left untouched and only the error view is
	 * shown.
	 */
	private void requestInitialLogs() {
		loadingDialog2.show(ResourceUtils.getString(R.string.loading_hint));
		if (null == deviceId) {// 获取全部日志
			/**************全部日志，使用家庭接口获取*************************************/
			familyService.getDeviceLog("getDevLog", FamilyStorage.getFamilyId(), null, null, 20, -1, null, -1, null, new OnCallback() {
				public void onLogsLoaded(int resultCode, List<FamilyDevLog> list) {
					if (200 == resultCode) {
						// delAll runs on every code-200 reply, even an empty one, so an empty
						// reply also leaves the cache empty.
						DBFamilyDevLog.getInstance().delAll();
						if (list == null || list.isEmpty()) {
							loadingDialog2.dismiss();
							loadingDialog2.showHint(ResourceUtils.getString(R.string.now_no_log));
							logListView.setVisibility(View.GONE);
							emptyLayout.setVisibility(View.VISIBLE);
							emptyText.setText("暂无日志");
						} else {
							for (int i = 0; i < list.size(); i++) {
								FamilyDevLog tmpData = list.get(i);
								// Same naming rule as in requestLogs: the device name wins over
								// the product name, and entries that already have a name are kept.
								if (tmpData != null && !StringUtils.isEmpty(tmpData.device_id) && StringUtils.isEmpty(tmpData.name)) {
									Device device = DeviceCenter.getInstance().getDeviceById(tmpData.device_id);
									if (device != null) {
										String defaultName = "";
										ProductInfo productInf = ProductManager.getInstance()
												.getProductInfo(device.productId);
										if (productInf != null) {
											defaultName = productInf.getName();
										}
										String deviceName = device.name;
										if (!StringUtils.isEmpty(deviceName)) {
											defaultName = deviceName;
										}
										tmpData.name = defaultName;
									}
								}
							}
							DBFamilyDevLog.getInstance().insertDevLog(list);
							// The reload runs as a later handler message rather than inside this
							// callback, and it dismisses the loading dialog through the
							// requestLogs reply.
							handler.sendEmptyMessage(1);
							logListView.setVisibility(View.VISIBLE);
							emptyLayout.setVisibility(View.GONE);
						}
					} else {
						loadingDialog2.dismiss();
						loadingDialog2.showHint(ResourceUtils.getString(R.string.hint_load_log_fail));
						logListView.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.VISIBLE);
						emptyText.setText("获取日志失败");
					}
				}

				@Override
				public void onResultCallback(int resultCode, Object result) {
					onLogsLoaded(resultCode, (List<FamilyDevLog>) result);
				}
			});
		} else {// 获取指定设备的日志
			/*******************选择某单个设备时，获取该设备日志**********************************/
			deviceService.getDeviceLog("getDevLog", deviceId, null, null, 10, -1, null, -1, null, new OnCallback() {
				public void onLogsLoaded(int resultCode, List<FamilyDevLog> list) {
					if (200 == resultCode) {
						DBFamilyDevLog.getInstance().delAll();
						if (list == null || list.isEmpty()) {
							loadingDialog2.dismiss();
							loadingDialog2.showHint(ResourceUtils.getString(R.string.now_no_log));
							logListView.setVisibility(View.GONE);
							emptyLayout.setVisibility(View.VISIBLE);
							emptyText.setText("暂无日志");
						} else {
							// The single-device reply is named by the same rule as the family
							// reply.
							for (int i = 0; i < list.size(); i++) {
								FamilyDevLog tmpData = list.get(i);
								if (tmpData != null && !StringUtils.isEmpty(tmpData.device_id) && StringUtils.isEmpty(tmpData.name)) {
									Device device = DeviceCenter.getInstance().getDeviceById(tmpData.device_id);
									if (device != null) {
										String defaultName = "";
										ProductInfo productInf = ProductManager.getInstance()
												.getProductInfo(device.productId);
										if (productInf != null) {
											defaultName = productInf.getName();
										}
										String deviceName = device.name;
										if (!StringUtils.isEmpty(deviceName)) {
											defaultName = deviceName;
										}
										tmpData.name = defaultName;
									}
								}
							}
							DBFamilyDevLog.getInstance().insertDevLog(list);
							// Same deferred reload as the family path, so rendering and paging
							// follow the same route.
							handler.sendEmptyMessage(1);
							logListView.setVisibility(View.VISIBLE);
							emptyLayout.setVisibility(View.GONE);
						}
					} else {
						loadingDialog2.dismiss();
						loadingDialog2.showHint(ResourceUtils.getString(R.string.hint_load_log_fail));
						logListView.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.VISIBLE);
						emptyText.setText("获取日志失败");
					}
				}

				@Override
				public void onResultCallback(int resultCode, Object result) {
					onLogsLoaded(resultCode, (List<FamilyDevLog>) result);
				}
			});
		}
	}

	/**
	 * 加载过滤选项：第一项为“全部”，其后为各设备名称
	 */
	private void loadFilterOptions() {
		// filterNames is only appended to, so each call adds "all" again in front of the existing
		// entries; initViews calls this once.
		filterNames.add(0, ResourceUtils.getString(R.string.filter_all));
		ArrayList<Device> devicesListTmp = (ArrayList<Device>) DeviceCenter.getInstance().getDeviceList();
		if (devicesListTmp != null && devicesListTmp.size() > 0) {
			devices = devicesListTmp;
			for (int i = 0; i < devices.size(); i++) {
				// Null devices are skipped. An empty device name falls back to the product name,
				// or to an empty string when the product is unknown.
				if (devices.get(i) != null) {
					String defaultName = "";
					ProductInfo productInf = ProductManager.getInstance().getProductInfo(devices.get(i).productId);
					if (productInf != null) {
						defaultName = productInf.getName();
					}
					String devName = devices.get(i).name;
					filterNames.add(StringUtils.isEmpty(devName) ? defaultName : devices.get(i).name);
				}
			}
		}
		// The array copy is made on the handler's queue after all names have been added.
		handler.sendEmptyMessage(0);
	}
}
