/*
 * Shows intruder photos as grid rows grouped by day in an expandable list, with an empty page that
 * offers a camera-access button and a menu for settings and clearing all. On create it subscribes
 * once to an AppLockerEvent, then starts an async refresh in PhotoLockManager; when the event
 * arrives, the records are read, their file names parsed as millisecond timestamps, sorted,
 * grouped by dd/MM/yyyy and bound to the adapter. Two more subscribers remove a photo or mark it
 * read by path, changing the shared groups list that the adapter reads. IntruderPathStore mirrors
 * the displayed paths, and onDestroy relocks photos and unregisters the subscribers.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrevex.security.R;
import com.elrevex.security.activity.view.ProgressWheel;
import com.elrevex.security.application.SecurityApplication;
import com.elrevex.security.common.ui.CommonTitle;
import com.elrevex.security.common.ui.floatlistview.FloatingGroupExpandableListView;
import com.elrevex.security.function.applock.intruder.IntruderSingleSettingActivity;
import com.elrevex.security.function.clean.file.FileType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

//主界面
public class IntruderMainFragment extends BaseFragment implements View.OnClickListener{

	private RelativeLayout allowContainer;
	private ProgressWheel progressWheel;
	private CommonTitle titleBar;
	private RelativeLayout noContentLayout;
	private LinearLayout menuLayout;
	private TextView settingItem;
	private TextView clearAllItem;
	private FloatingGroupExpandableListView listView;
	private IntruderPhotoAdapter adapter;
	private EventSubscriber photoDeleteSubscriber;
	private EventSubscriber photoReadSubscriber;
	private CameraAccessChecker cameraAccessChecker;
	private CameraLockHelper cameraLockHelper;
    /**
     * While isElapsed is false, a click on allowContainer does not check the camera and instead
     * falls through to the menu-statistics branch of onClick.
     */
    private Throttle clickThrottle = new Throttle(10000L);
    /**
     * Set once the allow button has led to a camera check; onDestroy reports it as tab 1,
     * otherwise 0.
     */
    private Boolean allowClicked = false;
    /**
     * Set by updateEmptyState when the empty page shows without camera access; onDestroy reports
     * lock_empty_allow only when this is true.
     */
    private Boolean pendingEmptyAllow = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration comes before the refresh starts, so any AppLockerEvent posted as a result
		// of the refresh finds the subscriber in place.
		SecurityApplication.getEventBus().register(recordsLoadedSubscriber);
		PhotoLockManager.getInstance(getActivity()).refreshLockedAsync();
	}

	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
		View root = pInflater.inflate(R.layout.fragment_intruder_main,
				pContainer, false);

		menuLayout = (LinearLayout) root.findViewById(R.id.intruder_main_menu);
		menuLayout.setOnClickListener(this);

		settingItem = (TextView) root.findViewById(R.id.intruder_main_menu_setting);
		settingItem.setOnClickListener(this);
		settingItem.setBackgroundResource(R.drawable.applock_click_bg);

		clearAllItem = (TextView) root.findViewById(R.id.intruder_main_menu_clear_all);
		clearAllItem.setOnClickListener(this);
		clearAllItem.setBackgroundResource(R.drawable.applock_click_bg);

		titleBar = (CommonTitle) root.findViewById(R.id.intruder_main_title);
		titleBar.setTitleName(R.string.app_lock_setting_reveal_intruder);
		titleBar.setExtraBtn(R.drawable.btn_menu);
		titleBar.setOnBackListener(new CommonTitle.OnBackListener() {
			@Override
			public void onBack() {
				getActivity().finish();
			}
		});
		titleBar.setOnExtraListener(new CommonTitle.OnHeadLayoutExtraBtnListener() {
			@Override
			public void onExtraBtn() {
				menuLayout.setVisibility(View.VISIBLE);
			}
		});


		ViewEffectUtil.applyInsets(menuLayout);

		noContentLayout = (RelativeLayout) root.findViewById(R.id.intruder_main_no_content);
		listView = (FloatingGroupExpandableListView) root.findViewById(R.id.intruder_main_listview);
		progressWheel = (ProgressWheel) root.findViewById(R.id.intruder_main_progress_wheel);
		progressWheel.setBarColor(0xff85c443);
		progressWheel.startSpinning();

		allowContainer = (RelativeLayout) root.findViewById(R.id.intruder_mian_no_content_allow_btn);
		allowContainer.setOnClickListener(this);

		ConfigManager pref = AppComponents.getInstance().getConfigManager();
		// Marks that the intruder page has been entered; the flag is only ever set to true here.
		if (!pref.getBoolean("key_is_enter_intruder_show_page", false)) {
			pref.putBoolean("key_is_enter_intruder_show_page", true);

		}

		// Receives the path of a deleted photo and removes it from the list, the lock manager and
		// the path store.
		photoDeleteSubscriber = new EventSubscriber<RefreshEvent>() {
			@Override
			public void onEventMainThread(RefreshEvent event) {
				Logger.debug(loggingTag, "receive refresh event: " + event.getPath());

				removePhoto(event.getPath());
			}
		};

		SecurityApplication.getEventBus().register(photoDeleteSubscriber);

		// The event's text is treated as a photo path, and the matching photo loses its unread
		// badge.
		photoReadSubscriber = new EventSubscriber<TextHolder>() {
			@Override
			public void onEventMainThread(TextHolder event) {
				Logger.debug(loggingTag, "receive refresh event: " + event.getText());

				markPhotoRead(event.getText());
			}
		};

		SecurityApplication.getEventBus().register(photoReadSubscriber);

		cameraAccessChecker = new CameraAccessChecker(getActivity());
		cameraLockHelper = CameraLockHelper.getInstance(getActivity());

		return root;
	}

	/**
	 * Loads and shows the records on the first AppLockerEvent only, then unregisters itself.
	 */
	private final Object recordsLoadedSubscriber = new Object() {
		public void onEventMainThread(AppLockerEvent event) {
			PhotoLockManager lockManager = PhotoLockManager.getInstance(getActivity());
			records = lockManager.getAllItems();

			Logger.debug(loggingTag, "read size:" + records.size());
			displayRecords(records);

			// displayRecords appends to groups, so this self-unregister keeps the list from being
			// built a second time by a later event.
			SecurityApplication.getEventBus().unregister(this);
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();

		Logger.debug(loggingTag, "onDestroy");

		// Calls lockAll when the page is destroyed; clearAllRecords calls unlockAll before
		// deleting.
		PhotoLockManager.getInstance(getActivity()).lockAll();
		SecurityApplication.getEventBus().unregister(photoDeleteSubscriber);
		SecurityApplication.getEventBus().unregister(photoReadSubscriber);
        // The loading subscriber may already have unregistered itself after its first event, so it
        // is unregistered here only if it is still registered.
        if (SecurityApplication.getEventBus().isRegistered(recordsLoadedSubscriber)) {
            SecurityApplication.getEventBus().unregister(recordsLoadedSubscriber);
        }

        // Reported only if the empty page was shown without camera access; tab is 1 if the allow
        // button was used, else 0.
        if (pendingEmptyAllow) {
            Statistics101Bean bean = Statistics101Bean.create();
            bean.operateId = "lock_empty_allow";
            bean.tab = String.valueOf(allowClicked ? 1 : 0);
            StatisticsReporter.report(bean);
        }
	}

	@Override
	public void onPause() {
		super.onPause();

		// The checker is released on every pause; handleCameraAccessResult also releases it after
		// each check.
		cameraAccessChecker.release();
	}

	@Override
    public void onClick(View pV) {
        // Only a throttle-passing click on the allow button checks the camera; every other click,
        // including a throttled allow click, is counted as a menu click.
        if (pV.equals(allowContainer) && clickThrottle.isElapsed()) {
            allowClicked = true;
            checkCameraAccess();
        } else {
            Statistics101Bean bean = Statistics101Bean.create();
            bean.operateId = "lock_menu_cli";
            // The tab ends as 1 for the setting item, 2 for clear all and 3 for any other view: a
            // non-setting view first sets 3, and clear all then overwrites it with 2.
            int checkBoxValue = 1;
            // A click on the menu's own backdrop just closes the menu.
            if (pV.equals(menuLayout)) {
                menuLayout.setVisibility(View.GONE);
            }

            if (pV.equals(settingItem)) {
                Logger.debug(loggingTag, "setting");
                menuLayout.setVisibility(View.GONE);
                Intent intent = new Intent(getActivity(), IntruderSingleSettingActivity.class);
                startActivity(intent);
            } else {
                checkBoxValue = 3;
            }
            if (pV.equals(clearAllItem)) {
                menuLayout.setVisibility(View.GONE);
                Logger.debug(loggingTag, "clear all");
                clearAllRecords();
                checkBoxValue = 2;
            }

            bean.tab = String.valueOf(checkBoxValue);
            StatisticsReporter.report(bean);
        }
	}

    @Override
    protected boolean hideMenu() {
		if (menuLayout != null && menuLayout.getVisibility() == View.VISIBLE) {
			menuLayout.setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	/**
	 * Swaps the list for the empty page and hides clear all and the progress wheel; it does not
	 * clear groups or records.
	 */
	private void updateEmptyState() {
		listView.setVisibility(View.GONE);
		noContentLayout.setVisibility(View.VISIBLE);
		clearAllItem.setVisibility(View.GONE);
		progressWheel.stopSpinning();
		progressWheel.setVisibility(View.GONE);

        // The allow button stays visible only while camera access is not stored as allowed, and
        // only that case arms the onDestroy statistic.
        if (AppLockConfig.getInstance().isCameraAccessAllowed()) {
            allowContainer.setVisibility(View.GONE);
        } else {
            pendingEmptyAllow = true;
        }
	}

	/**
	 * Scans groups in order and stops after the first group holding the path; every photo in that
	 * group with the path is marked read, then the whole adapter is refreshed.
	 */
	private void markPhotoRead(String pPath) {
		outter: for (IntruderDayGroup bean : groups) {
			boolean delete = false;
			for (IntruderPhoto photoDayBean : (List<IntruderPhoto>) bean.getSubList()) {
				if (photoDayBean.getPath().equals(pPath)) {
					photoDayBean.setReaded(true);
					delete = true;
				}
			}
			if (delete) {
				break outter;
			}
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * Removes one photo by path from the path store, its day group, PhotoLockManager and records,
	 * then drops an emptied group and switches to the empty page when nothing is left.
	 */
	private void removePhoto(String pPath) {

		IntruderPathStore.getInstance().removePath(pPath);

		IntruderDayGroup temp = null;
		IntruderPhoto ph = null;
		// Finds the first photo with the path and keeps its group in temp; both stay null when
		// nothing matches, and then only the empty check below runs.
		outter: for (IntruderDayGroup bean : groups) {
			boolean delete = false;
			for (IntruderPhoto photoDayBean : (List<IntruderPhoto>) bean.getSubList()) {
				if (photoDayBean.getPath().equals(pPath)) {
					ph = photoDayBean;
					delete = true;
					temp = bean;
					break;
				}
			}
			if (delete) {
				break outter;
			}
		}

		if (ph != null) {
			temp.getSubList().remove(ph);

            // The record with the same path is passed to PhotoLockManager.removeItem inside the
            // loop, but is taken out of records only after the loop ends, so the list is not
            // changed while it is being iterated.
            IntruderRecord record = null;
            for (IntruderRecord r : records) {
                if (r.getPath().equals(ph.getPath())) {
                    record = r;
                    // remove locked photo

                    PhotoLockManager.getInstance(getActivity()).removeItem(r);

                    Logger.debug(loggingTag, "tell data to delete:" + r.toString());

                    break;
                }
            }

            if (record != null) {
                records.remove(record);
            }
		}
		// A group left with no photos is removed, so no empty date header remains.
		if (temp != null) {
			if (temp.getSubList().size() == 0) {
				groups.remove(temp);
			}
		}
		// With no groups left, the empty page replaces the list; otherwise the adapter, which
		// holds this same groups list, is told to redraw.
		if (groups.size() == 0) {
			updateEmptyState();
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Samples camera access at once; when the app lock is enabled the result is handled after a
	 * 1000 delay and reported as tab 2, otherwise it is handled immediately with tab 1 or 0.
	 */
	private void checkCameraAccess() {
        final boolean intruderEnabled = AppLockManager.getInstance().isEnabled();
        final long startTime = System.currentTimeMillis();
        // Sampled before any delay, so the delayed handler reports this value rather than a later
        // one.
        final boolean hasAccess = cameraAccessChecker.hasCameraAccess();

        if (intruderEnabled) {
            SecurityApplication.postToMainDelayed(new Runnable() {
                @Override
                public void run() {
                    handleCameraAccessResult(startTime, hasAccess, true);
                }
            }, 1000L);
        } else {
            handleCameraAccessResult(startTime, hasAccess, false);
        }
	}

	/**
	 * Releases the checker and the lock helper before reporting, so both are freed on either
	 * outcome.
	 */
	private void handleCameraAccessResult(long startTime, boolean hasAccess, boolean autoRecovery) {
        cameraAccessChecker.release();
        cameraLockHelper.release();

        Statistics101Bean bean = new Statistics101Bean("lock_cam_aut");
        bean.entrance = "0";

        if (autoRecovery) {
            bean.tab = "2";
        } else {
            bean.tab = hasAccess ? "1" : "0";
        }

        // Milliseconds since checkCameraAccess began, e.g. about 1000 or more on the delayed path
        // and near 0 otherwise.
        bean.remark = "" + (System.currentTimeMillis() - startTime);
        StatisticsReporter.report(bean);

        // Only a granted result hides the allow button and stores the permission, which later lets
        // updateEmptyState keep the button hidden.
        if (hasAccess) {
            allowContainer.setVisibility(View.GONE);
            AppLockConfig.getInstance().setCameraAccessAllowed(hasAccess);
            Toast.makeText(SecurityApplication.getAppContext(), R.string.app_lock_camera_access_tips_suc, Toast.LENGTH_SHORT).show();
        } else {
            Toast
                    .makeText(SecurityApplication.getAppContext(), R.string.app_lock_camera_access_tips_fail, Toast.LENGTH_SHORT)
                    .show();
        }
	}

    /**
     * Clears the path store, shows the empty page, unlocks all photos through PhotoLockManager,
     * and then deletes the image files in a BackgroundTask.
     */
    private void clearAllRecords() {
        IntruderPathStore.getInstance().clearPaths();

		// The paths are copied into a new list of strings, so the task works on a snapshot that is
		// not tied to groups.
		final ArrayList<String> paths = new ArrayList<String>();
		for (final IntruderDayGroup dayBean : groups) {
			for (final IntruderPhoto photoDayBean : (List<IntruderPhoto>) dayBean.getSubList()) {
				paths.add(photoDayBean.getPath());
			}
		}

		updateEmptyState();

		PhotoLockManager.getInstance(getActivity()).unlockAll();

		new BackgroundTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... pParams) {
                for (String path : paths) {
                    Logger.error("IntruderMainFragment", "delete: " + path + " " + FileChecker.getFileInfo(path));
                }

                // Any exception from the deletion is caught and printed, so the task still returns
                // and onPostExecute still logs.
                try {
                    MediaStoreCleaner.getInstance().deleteFiles(FileType.IMAGE, paths);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void pAux) {
                super.onPostExecute(pAux);
                Logger.debug(loggingTag, "all deleted");
            }
        }.execute();
	}

    private final String loggingTag = "IntruderMainFragment";
    /**
     * The day groups that the adapter shows; the adapter holds this same list, so changes here
     * appear after notifyDataSetChanged.
     */
    private List<IntruderDayGroup> groups = new ArrayList<IntruderDayGroup>();
    /**
     * The records loaded from PhotoLockManager; removePhoto matches them by path to remove the
     * locked item.
     */
    List<IntruderRecord> records = new ArrayList<IntruderRecord>();

    /**
     * Expects IntruderRecord items whose file names, minus a four-character extension, are
     * millisecond timestamps; an empty or null list only shows the empty page.
     */
    public void displayRecords(List pRocords) {
        if (pRocords == null || pRocords.size() == 0) {
            updateEmptyState();
            return;
        }

        progressWheel.stopSpinning();
        progressWheel.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

        String item = null;
        for (Iterator iterator = pRocords.iterator(); iterator.hasNext();) {
            IntruderRecord r = (IntruderRecord) iterator.next();
            String path = r.getPath();

            IntruderPathStore.getInstance().addPath(path);

            // Takes the text between the last slash and the final four characters, e.g.
            // "/x/1500000000000.jpg" gives "1500000000000".
            item = path.substring(path.lastIndexOf("/") + 1, path.length() - 4);

            // Long.valueOf throws NumberFormatException when a file name is not a plain number,
            // which ends the loading.
            r.setTime(Long.valueOf(item).longValue());
        }

        // The list is sorted in the reverse of RecordTimeComparator's order, after the time has
        // been set on every record.
        Collections.sort(pRocords, Collections.reverseOrder(new RecordTimeComparator()));

        DateFormat format = new SimpleDateFormat("dd/MM/yyyy");

        Calendar calendar = Calendar.getInstance();

        ArrayList temp = new ArrayList<IntruderPhoto>();

        for (Iterator iterator = pRocords.iterator(); iterator.hasNext();) {
            IntruderRecord bean = (IntruderRecord) iterator.next();
            String path = bean.getPath();
            item = path.substring(path.lastIndexOf("/") + 1, path.length() - 4);

            // The same timestamp is turned into a dd/MM/yyyy title, so photos taken at two times
            // on one day share a title and therefore a group.
            calendar.setTimeInMillis(Long.parseLong(item));
            IntruderPhoto photo = new IntruderPhoto(path, format.format(calendar.getTime()));
            Logger.debug(loggingTag, "antiPeep: " + bean.toString());
            photo.setReaded(bean.isReaded());
            temp.add(photo);
			Logger.debug(loggingTag, photo.toString());
		}
        for (Iterator iterator1 = temp.iterator(); iterator1.hasNext();) {
            IntruderPhoto photoDayBean = (IntruderPhoto) iterator1.next();
            boolean append = false;
            // Titles are unique within groups because a new group is created only when none
            // matched, so at most one group takes each photo.
            for (Iterator iterator2 = groups.iterator(); iterator2.hasNext();) {
                IntruderDayGroup bean = (IntruderDayGroup) iterator2.next();
                if (bean.getTimeTitle().equals(photoDayBean.getDate())) {
                    bean.addItem(photoDayBean);
                    append = true;
                    Logger.debug(loggingTag, "continue size :" + bean.getSubList().size());
                }
			}
			if (!append) {
				Logger.debug(loggingTag, "add new bean");
				IntruderDayGroup bean = new IntruderDayGroup(photoDayBean.getDate(), new ArrayList<IntruderPhoto>());
				bean.addItem(photoDayBean);
				groups.add(bean);
			}
		}
		Logger.debug(loggingTag, "Display bean list size: " + groups.size());
		listView.setGroupIndicator(null);
		// A new adapter is built on each call and shares the groups list by reference.
		adapter = new IntruderPhotoAdapter(groups, getActivity());
		ExpandableAdapterWrapper wrapper = new ExpandableAdapterWrapper(adapter);
		listView.setAdapter(wrapper);
	}

	/**
	 * Shows each day group as a header followed by rows of up to three square thumbnails.
	 */
	public class IntruderPhotoAdapter extends GroupedListAdapter {
		private Context context;
		private List groups;
		/**
		 * Row height for three square cells, e.g. a screen width of 1080 gives 360.
		 */
		private int width;

		public IntruderPhotoAdapter(List pDupPhotoBeanList, Context pContext) {
			super(pDupPhotoBeanList, pContext);
			groups = pDupPhotoBeanList;
			context = pContext;
			width = ScreenUtils.screenWidth / 3;
		}

		/**
		 * Reads only the image bounds and divides the smaller side by pExpectSize, e.g. 1080x1920
		 * with 360 gives 3; any result below 1 becomes 1.
		 */
		private int computeSampleSize(IntruderPhoto pPhotoDayBean, int pExpectSize) {
			BitmapFactory.Options photoOption = new BitmapFactory.Options();
			photoOption.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(pPhotoDayBean.getPath(), photoOption);
			int height = photoOption.outWidth;
			if (height >= photoOption.outHeight) {
				height = photoOption.outHeight;
			}
			if ((height /= pExpectSize) >= 1) {
				return height;
			}
			return 1;
		}

		@Override
		public View createChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			PhotoRowHolder rowHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.fragment_duplicate_photo_child_item, parent, false);
				rowHolder = new PhotoRowHolder(convertView);
                convertView.setTag(rowHolder);
			} else {
                rowHolder = (PhotoRowHolder) convertView.getTag();
			}

			IntruderDayGroup parentItem = (IntruderDayGroup) groups.get(groupPosition);
			List childList = parentItem.getSubList();
			List photos = new ArrayList<IntruderPhoto>();
			int maxPhotos = childList.size();

            for (int i = childPosition * 3; i < maxPhotos && i < childPosition * 3 + 3; i++) {
                photos.add(childList.get(i));
            }

            // The last row of a group is 16dp taller and has 18dp of bottom padding, which spaces
            // it from the next header; other rows get 2dp.
            if (isLastChild) {
                ViewGroup.LayoutParams layoutParams = rowHolder.rowLayout.getLayoutParams();
                layoutParams.height = width + ScreenUtils.dpToPx(16.0F);
                rowHolder.rowLayout.setLayoutParams(layoutParams);

                rowHolder.rowLayout.setPadding(0, 0, 0, ScreenUtils.dpToPx(18.0F));
            } else {
                ViewGroup.LayoutParams layoutParams = rowHolder.rowLayout.getLayoutParams();
                layoutParams.height = width;
                rowHolder.rowLayout.setLayoutParams(layoutParams);

                rowHolder.rowLayout.setPadding(0, 0, 0, ScreenUtils.dpToPx(2.0F));
            }

            rowHolder.bindPhotos(photos);
			return convertView;
		}

		@Override
		public View createGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHeaderHolder groupHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.fragment_duplicate_photo_parent_item, parent, false);
                groupHolder = new GroupHeaderHolder(convertView);
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupHeaderHolder) convertView.getTag();
            }
			((ExpandableListView) parent).expandGroup(groupPosition);
            groupHolder.titleText.setText(((IntruderDayGroup) groups.get(groupPosition)).getTimeTitle());

			return convertView;
		}

		class GroupHeaderHolder {
            public TextView titleText;
            public LinearLayout topSpacer;

            public GroupHeaderHolder(View pRoot) {
                titleText = (TextView) pRoot.findViewById(R.id.duplicate_photo_parent_list_title);
                topSpacer = (LinearLayout) pRoot.findViewById(R.id.duplicate_photo_parent_list_top_blank);
            }
        }

		/**
		 * Holds the three cells of one row and sizes the row to a third of the screen width.
		 */
		class PhotoRowHolder extends BaseViewHolder {
			private final PhotoCellHolder[] cells = new PhotoCellHolder[3];

			public LinearLayout rowLayout;

			public PhotoRowHolder(View pRoot) {
                setRootView(pRoot);

                rowLayout = (LinearLayout) findView(R.id.fragment_duplicate_child_root);
                int cellSize = ScreenUtils.screenWidth / 3;
                ViewGroup.LayoutParams rowLayoutParams = rowLayout.getLayoutParams();
                rowLayoutParams.height = cellSize;
                rowLayout.setLayoutParams(rowLayoutParams);

                for (int i = 0; i < cells.length; i++) {
                    // Cell views are found by building the names
                    // fragment_duplicate_child_img_block_0 to _2 and resolving them as ids at
                    // runtime.
                    String viewIdName = "fragment_duplicate_child_img_block_" + i;
                    int viewId = pRoot.getResources().getIdentifier(viewIdName, "id",
                            pRoot.getContext().getPackageName());
                    View cellView = findView(viewId);
                    cells[i] = new PhotoCellHolder(cellView);
                    cells[i].thumbnail.setMaxWidth(cellSize);
                    cells[i].thumbnail.setMaxHeight(cellSize);
                }
            }

            /**
             * Cells past the end of pPhotos are made INVISIBLE rather than GONE, so a partial row
             * keeps its cells in their columns.
             */
            public void bindPhotos(List pPhotos) {
                for (int i = 0; i < cells.length; i++) {
                    if (pPhotos.isEmpty() || i >= pPhotos.size()) {
                        cells[i].setVisibility(View.INVISIBLE);
                    } else {
                        IntruderPhoto photoDayBean = (IntruderPhoto) pPhotos.get(i);
                        cells[i].setVisibility(View.VISIBLE);
                        cells[i].bind(photoDayBean);
                    }
                }
            }
        }

		/**
		 * Binds one thumbnail with its unread badge and opens the pager at this photo when
		 * clicked.
		 */
		class PhotoCellHolder extends BaseViewHolder implements View.OnClickListener {
			private IntruderPhoto photo;

			public ImageView thumbnail;
			public ImageView unreadBadge;

			public PhotoCellHolder(View pRoot) {
                setRootView(pRoot);

                thumbnail = (ImageView) findView(R.id.fragment_duplicate_child_img);
                unreadBadge = (ImageView) findView(R.id.fragment_duplicate_child_img_unread);
                findView(R.id.fragment_duplicate_child_img_check).setVisibility(View.GONE);
                findView(R.id.fragment_duplicate_child_img_cover).setVisibility(View.GONE);
                getRootView().setOnClickListener(this);
            }

            public void bind(IntruderPhoto pPhotoDayBean) {
                photo = pPhotoDayBean;
                int maxSize = ScreenUtils.screenWidth / 3;
				
				// The sample size is worked out from the file's bounds on every bind, before the
				// image is loaded.
				ImageLoader.getInstance(context).loadImage(photo.getPath(), thumbnail,
                        computeSampleSize(photo, maxSize));
                if (pPhotoDayBean.isReaded()) {
                    unreadBadge.setVisibility(View.GONE);
                } else {
                    unreadBadge.setVisibility(View.VISIBLE);
                }
			}

			@Override
            public void onClick(View pV) {
                if (pV.equals(getRootView())) {
                    // E.g. with groups of 3 and 2 photos, clicking the second photo of the second
                    // group gives position 4.
                    int position = 0;
                    Iterator iterator = groups.iterator();

                    label: while (iterator.hasNext()) {
                        IntruderDayGroup dayBean = (IntruderDayGroup) iterator.next();
                        Iterator iterator1 = dayBean.getSubList().iterator();

                        while (iterator1.hasNext()) {
                            IntruderPhoto photoDayBean = (IntruderPhoto) iterator1.next();
                            if (photo.equals(photoDayBean)) {
                                break label;
                            }
                            position += 1;
                        }
                    }
                    Logger.debug("jdoe", "click img position in total: " + position);

                    final ArrayList paths = new ArrayList<String>();
                    Iterator iterator2 = groups.iterator();
                    while (iterator2.hasNext()) {
                        IntruderDayGroup dayBean = (IntruderDayGroup) iterator2.next();
                        Iterator iterator3 = dayBean.getSubList().iterator();
                        while (iterator3.hasNext()) {
                            IntruderPhoto photoDayBean = (IntruderPhoto) iterator3.next();
                            paths.add(photoDayBean.getPath());
                        }
                    }

                    Statistics101Bean bean = Statistics101Bean.create();
                    bean.operateId = "lock_pic_cli";
                    bean.entrance = "1";
                    StatisticsReporter.report(bean);

                    // Hands the full path list and the clicked position to
                    // ImageSharePagerFragment's arguments.
                    switchFragment(ImageSharePagerFragment.class,
                            ImageSharePagerFragment.createArguments(paths, position, true));

                    return;
                }
            }
        }
    }
}
